/*
 * Lists the user's orders under two tabs, current and previous, loading them page by page from the
 * server, with pull-to-refresh. setTabClick resets the list, cancels pending requests on the
 * shared client and loads page 1 through getMyOrders. Each successful page appends to
 * orderArrayList and installs a scroll listener that requests the next page URL once the list is
 * idle at the bottom. selected_tab tells a refresh which endpoint to reload, and isRequestRunning
 * keeps a second page request from starting while one is pending.
 */
package com.lanlador.khudarji.fragments.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.order.MyOrdersRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.models.order.Order;
import com.lanlador.khudarji.models.order.OrdersResponse;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rv_orders;
    private TextView tv_empty;
    private MyOrdersRecycleAdapter adapter;
    private ArrayList<Order> orderArrayList;
    private ProgressBar progress_load_more;
    /**
     * One client serves every request, so setTabClick can cancel the other tab's pending pages.
     */
    AsyncHttpClient asyncHttpClient;
    /**
     * Latest page's metadata (current page, last page, next page URL, first row index), read by
     * the scroll listener.
     */
    private OrdersResponse ordersResponse;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 0 for current orders and 1 for previous orders; refreshOrders uses it to pick the endpoint.
     */
    private int selected_tab = 0;
    /**
     * Set before each request and cleared in every success or failure callback, so the scroll
     * listener cannot start a second page while one is pending.
     */
    private boolean isRequestRunning = false;

    public MyOrdersFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);
        rv_orders = view.findViewById(R.id.rv_orders);
        tv_empty = view.findViewById(R.id.tv_empty);
        progress_load_more = view.findViewById(R.id.progress_load_more);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        // The tabs are added in this order, so positions 0 and 1 in the listener below mean
        // current and previous orders.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.current_orders)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.prev_orders)));
        // The list stays hidden until the first callback calls setProgressVisibility.
        rv_orders.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        rv_orders.setLayoutManager(layoutManager);
        orderArrayList = new ArrayList<>();
        adapter = new MyOrdersRecycleAdapter(requireActivity(), orderArrayList);
        rv_orders.setAdapter(adapter);
        asyncHttpClient = new AsyncHttpClient();
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Swipe-to-refresh calls refreshOrders directly, the same method onRefresh uses.
        swipeRefreshLayout.setOnRefreshListener(this::refreshOrders);
        // Loads page 1 of current orders; the tag is used only for logging and is passed on to
        // later page requests.
        setTabClick("new_orders", APIConstants.my_orders);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab reloads it from page 1; onTabReselected is empty, so tapping the
                // selected tab again does nothing.
                switch (tab.getPosition()) {
                    case 0:
                        selected_tab = 0;
                        setTabClick("my_orders", APIConstants.my_orders);
                        break;
                    case 1:
                        selected_tab = 1;
                        setTabClick("my_old_orders", APIConstants.my_old_orders);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.replaceFragmentWithBackStack(requireActivity(),
                        new HomeFragment(), R.id.content_frame);
            }
        });
        return view;
    }

    private void setTabClick(String tag, String url) {
        tv_empty.setVisibility(View.GONE);
        setProgressVisibility(View.VISIBLE, View.GONE);
        // A new list replaces the old one, so later appends never mix with the previous tab's
        // orders.
        orderArrayList = new ArrayList<>();
        orderArrayList.clear();
        adapter.refreshList(orderArrayList);
        rv_orders.setAdapter(adapter);
        // Passing true allows running requests to be interrupted, which keeps pages of the other
        // tab from arriving late.
        asyncHttpClient.cancelAllRequests(true);
        // Always starts at page 1; for example, the previous-orders URL gets "?page=1" appended.
        getMyOrders(tag, url + "?page=1");

    }

    private void getMyOrders(String tag, String url) {
        isRequestRunning = true;
        progress_load_more.setVisibility(View.VISIBLE);
        AppRepeatedRequest.setUpAuthorizationRequestHeader(asyncHttpClient);
        MyLog.debug(tag, url);
        asyncHttpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Runs before the isAdded check, so the progress bar is hidden even when the
                // screen has been left.
                setProgressVisibility(View.GONE, View.VISIBLE);
                isRequestRunning = false;
                if (!isAdded()) return; // the user has left this screen
                MyLog.debug(tag, response.toString());
                try {
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");
                    if (status) {
                        ordersResponse = null;
                        // "data" is read as a string and parsed by Gson into the paging response,
                        // whose getData list is appended.
                        ordersResponse = GsonTransformer.transform(response.getString("data"),
                                OrdersResponse.class);
                        orderArrayList.addAll(ordersResponse.getData());
                        adapter.refreshList(orderArrayList);
                        // Scrolls to the first row of the new page; for example, a page starting
                        // at item 11 scrolls to index 10.
                        rv_orders.scrollToPosition(ordersResponse.getFrom() - 1);
                        // The listener is replaced after every successful page. It reads the
                        // ordersResponse field, so it checks the latest page.
                        rv_orders.clearOnScrollListeners();
                        rv_orders.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // canScrollVertically(1) is false only when the list cannot move
                                // further down, that is, at its end.
                                if (!recyclerView.canScrollVertically(1)) {
                                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                        // A page is requested only if a next URL exists, the
                                        // current page is below the last page and no request is
                                        // running.
                                        if (ordersResponse.getNextPageUrl() != null)
                                            if (ordersResponse.getCurrentPage() < ordersResponse.getLastPage())
                                                if (!isRequestRunning)
                                                    getMyOrders(tag, ordersResponse.getNextPageUrl());
                                    }
                                }
                            }
                        });
                        // Checked after appending, so the empty text shows only when every loaded
                        // page was empty.
                        if (orderArrayList.isEmpty())
                            tv_empty.setVisibility(View.VISIBLE);
                        else
                            tv_empty.setVisibility(View.GONE);
                    } else {
                        // A false status shows the server's message in an error dialog; a JSON
                        // error is ignored silently.
                        DialogUtils.ShowSweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
                super.onFailure(statusCode, headers, responseString, t);
                MyLog.debug(tag, t.toString() + "reeee");
                setProgressVisibility(View.GONE, View.VISIBLE);
                isRequestRunning = false;
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug(tag, throwable.toString() + "reeee");
                setProgressVisibility(View.GONE, View.VISIBLE);
                isRequestRunning = false;
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }
        });
        // Runs as soon as the request is queued, not when it completes, so the refresh spinner
        // stops at once and progress_load_more shows loading instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Both views are set together so the list and the progress bar do not appear at the same time.
     */
    private void setProgressVisibility(int progressVisibility, int listVisibility) {

        progress_load_more.setVisibility(progressVisibility);
        rv_orders.setVisibility(listVisibility);
    }

    @Override
    public void onRefresh() {
        refreshOrders();
    }

    /**
     * Reloads the tab chosen in selected_tab from page 1, with the same tags as the tab listener.
     */
    private void refreshOrders() {
        if (selected_tab == 0)
            setTabClick("my_orders", APIConstants.my_orders);
        else
            setTabClick("my_old_orders", APIConstants.my_old_orders);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.requireView().setFocusableInTouchMode(true);
        this.requireView().requestFocus();
        this.requireView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Unlike the back icon, which replaces this screen, the back key adds a
                    // HomeFragment over it.
                    FragmentUtils.addFragment(requireActivity(), new HomeFragment(), R.id.content_frame);
                    return true;
                }
                return false;
            }
        });
    }
}
