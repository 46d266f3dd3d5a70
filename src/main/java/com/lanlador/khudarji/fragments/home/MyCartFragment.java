/*
 * Shows the user's cart as fetched from the server, totals it, and lets the user change
 * quantities, delete items, empty the cart or go on to complete the order. onCreateView binds the
 * views and calls getMyCart at once. That call's success handler fills cartList, sets total_cart
 * and min_amount, and builds the adapter. The adapter's callbacks send changes through
 * CartOperation and back into calculateCartTotal. The complete-order click reads total_cart and
 * min_amount, so its check reflects the latest fetch or recalculation. Emptying goes through a
 * confirmation dialog and a POST, and on success replaces this screen with a fresh instance that
 * fetches again.
 */
package com.lanlador.khudarji.fragments.home;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.cart.CartRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.custom.CartOperation;
import com.lanlador.khudarji.fragments.orders.CompleteOrderFragment;
import com.lanlador.khudarji.interfaces.OnCartChangeListener;
import com.lanlador.khudarji.interfaces.OnProcessDoneListener;
import com.lanlador.khudarji.models.cart.Cart;
import com.lanlador.khudarji.models.product.Product;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCartFragment extends Fragment {
    private RecyclerView rv_cart;
    /**
     * Clickable container that opens order completion; getMyCart and showCartEmptyView disable it
     * and dim it to half opacity when the cart has no items.
     */
    private LinearLayout tv_complete_order;
    private TextView tv_empty_cart, tv_cart_total, tv_min_amount;
    /**
     * Filled only by getMyCart's success handler, then handed to the adapter and to
     * CartOperation.addSubCartProduct, which report changes back through the callbacks.
     */
    private ArrayList<Cart> cartList;
    private CartRecycleAdapter adapter;
    private TextView tv_company_name;
    private LinearLayout linear_free_delivery;
    private TextView tv_free_msg;
    private ProgressBar progressBar;
    private int max_progress = 0;
    /**
     * Sum of price times quantity over the cart, kept unrounded; getMyCart and calculateCartTotal
     * each rebuild it from 0, and only the displayed text is rounded.
     */
    private double total_cart = 0.0;
    /**
     * Minimum order total read from the server's "min_amount" field; it stays 0.0 until a
     * successful fetch, so before that only the empty-list check blocks ordering.
     */
    private double min_amount = 0.0;

    public MyCartFragment() {
        // Required empty public constructor
    }

    /**
     * cartList is created here before getMyCart runs, so the asynchronous response appends to a
     * new empty list each time the view is made.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_cart, container, false);
        tv_complete_order = view.findViewById(R.id.tv_complete_order);
        tv_cart_total = view.findViewById(R.id.tv_cart_total);
        tv_min_amount = view.findViewById(R.id.tv_min_amount);
        tv_company_name = view.findViewById(R.id.tv_company_name);
        cartList = new ArrayList<>();
        tv_empty_cart = view.findViewById(R.id.tv_empty_cart);
        rv_cart = view.findViewById(R.id.rv_cart);
        // The request runs asynchronously, so the listeners below are attached before any cart
        // data arrives.
        getMyCart();
        tv_complete_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loaded cart whose total equals the minimum is accepted; a cart not loaded
                // yet, or a smaller total, shows the error toast.
                if (!cartList.isEmpty() && total_cart >= min_amount)
                    FragmentUtils.replaceFragmentWithBackStack(requireActivity(),
                            new CompleteOrderFragment(), R.id.content_frame);
                else
                    Toast.makeText(requireActivity(), getResources().getString(R.string.error_less_min_amount), Toast.LENGTH_SHORT).show();
            }
        });
        // The back icon pushes a new HomeFragment onto the back stack rather than popping this
        // screen.
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.replaceFragmentWithBackStack(requireActivity(),
                        new HomeFragment(), R.id.content_frame);
            }
        });
        // Nothing is removed here; removal waits for the yes button in the confirmation dialog.
        view.findViewById(R.id.imv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteCartDialog();
            }
        });
        return view;
    }

    /**
     * Asks for confirmation before emptying the cart
     */
    private void showDeleteCartDialog() {
        // The dialog fills the screen with a transparent window background, so only its layout's
        // own drawing is visible.
        Dialog popupView = new Dialog(requireContext());
        popupView.setContentView(R.layout.dialog_delete_cart_product);
        // requireNonNull throws if the dialog has no window, which would otherwise fail on the
        // setLayout call below.
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.show();
        Button btn_yes = popupView.findViewById(R.id.btn_yes);
        Button btn_no = popupView.findViewById(R.id.btn_no);
        // Yes closes the dialog before starting the POST; no and the dismiss view only close it.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.dismiss();
                emptyCart();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.dismiss();
            }
        });
        popupView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.dismiss();
            }
        });
    }

    /**
     * Retrieve user Cart
     */
    private void getMyCart() {
        // A progress dialog is shown before the request, and each callback dismisses it.
        SweetAlertDialog dialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), dialog);
        String tag = "my_cart";
        String url = APIConstants.my_cart;
        AsyncHttpClient client = new AsyncHttpClient();
        // Adds the authorization header to this client, which is used for just this request.
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        MyLog.debug(tag, url);
        // JsonHttpResponseHandler calls onSuccess for a JSON object body, the String failure
        // overload for a non-JSON body or a network error, and the JSONObject failure overload for
        // a JSON error body.
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Dismissed before parsing, so the dialog closes even when the JSON below is
                // malformed.
                dialog.dismiss();
                MyLog.debug(tag, response.toString());
                try {
                    // message is read before status, so a response without "message" goes to the
                    // catch, and no error dialog appears.
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // The number is parsed for the comparison, while the label below shows the
                        // server's raw string.
                        min_amount = response.getDouble("min_amount");
                        tv_min_amount.setText(getResources().getString(R.string.min_amount_products) + " " +
                                response.getString("min_amount") + " " + getResources().getString(R.string.SAR));
                        JSONArray listMyCart = response.getJSONArray("data");
                        // cartList.get(i) is the cart just added, because the list starts empty in
                        // onCreateView and this loop is what fills it. For example, price 12.5
                        // with quantity 3 adds 37.5. The total starts again from 0 each time the
                        // view is made.
                        total_cart = 0;
                        for (int i = 0; i < listMyCart.length(); i++) {
                            Cart cart = GsonTransformer.transform(listMyCart.getJSONObject(i).toString(),
                                    Cart.class);
                            cartList.add(cart);
                            total_cart += (cartList.get(i).getPrice() *
                                    cartList.get(i).getQuantity());
                        }

                        // Shows the total rounded by roundDoubleNumber followed by the currency
                        // label; total_cart itself keeps full precision.
                        tv_cart_total.setText(AppRepeatedRequest.roundDoubleNumber(total_cart) + " " +
                                getResources().getString(R.string.SAR));
                        // The adapter gets the same cartList that was just filled, and its
                        // callbacks update the total and the empty view.
                        adapter = new CartRecycleAdapter(requireActivity(), cartList,
                                new CartRecycleAdapter.OnItemClickListener() {
                                    @Override
                                    public void onAddSubProductClick(int action, int position, Cart cart) {
                                        // CartOperation receives the list, the adapter and the row
                                        // position and reports the changed list back, which is
                                        // then totalled again.
                                        CartOperation.addSubCartProduct(requireActivity(), action, cartList, adapter,
                                                position, String.valueOf(cart.getId()), new OnCartChangeListener() {
                                                    @Override
                                                    public void onProductsChangeListener(HashMap<Long, Cart> cartMapperList, ArrayList<Product> productList) {

                                                    }

                                                    @Override
                                                    public void onCartProductsChangeListener(ArrayList<Cart> cartList) {
                                                        calculateCartTotal(cartList);
                                                    }

                                                    @Override
                                                    public void onItemDeletedListener(Long id) {

                                                    }
                                                });
                                    }

                                    @Override
                                    public void onDeleteProduct(int position, Cart cart) {
                                        // The server delete runs first; the row is removed from
                                        // the adapter only in the success callback.
                                        CartOperation.deleteCartProduct(requireActivity(), cart.getId(), new OnProcessDoneListener() {
                                            @Override
                                            public void onSuccessListener() {
                                                adapter.removeAt(position);
                                                // Totals cartList again once the adapter has removed
                                                // the row, using the position captured when the
                                                // delete was clicked.
                                                calculateCartTotal(cartList);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onEmptyCart() {
                                        // The adapter reports an emptied cart, and the same
                                        // disabled state as an empty fetch is applied.
                                        showCartEmptyView();
                                    }
                                });
                        rv_cart.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_cart.setAdapter(adapter);
                        // An empty "data" array still installs an adapter, then shows the empty
                        // message and blocks ordering.
                        if (cartList.isEmpty()) {
                            tv_empty_cart.setVisibility(View.VISIBLE);
                            tv_complete_order.setEnabled(false);
                            tv_complete_order.setAlpha(0.5f);
                        }
                    } else
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                } catch (JSONException e) {
                    // Parsing errors are only logged; the progress dialog has already been
                    // dismissed.
                    MyLog.debug(tag, "catch: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
                super.onFailure(statusCode, headers, responseString, t);
                MyLog.debug(tag, t.toString() + "reeee");
                dialog.dismiss();
                // Both failure overloads dismiss the progress dialog and show the internet error
                // for the throwable.
                SettingsUtils.showInternetError(requireActivity(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug(tag, throwable.toString() + "reeee");
                dialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }
        });
    }

    /**
     * Rebuilds total_cart from 0 over the given list and refreshes the label. For example, items
     * (10.0, quantity 2) and (4.5, quantity 0) give 20.0, since zero-quantity rows are skipped.
     */
    private void calculateCartTotal(ArrayList<Cart> cartList) {
        total_cart = 0;
        for (int i = 0; i < cartList.size(); i++) {
            Cart cart = cartList.get(i);
            if (cart.getQuantity() != 0)
                total_cart += (cart.getPrice() * cart.getQuantity());
        }
        tv_cart_total.setText(AppRepeatedRequest.roundDoubleNumber(total_cart) + " " +
                getResources().getString(R.string.SAR));
        MyLog.debug("total_cart", total_cart + " ** ");
    }

    /**
     * Shows the empty message and disables and dims the complete-order control; the list view
     * itself stays as it is.
     */
    private void showCartEmptyView() {
        tv_empty_cart.setVisibility(View.VISIBLE);
        tv_complete_order.setEnabled(false);
        tv_complete_order.setAlpha(0.5f);
    }

    /**
     * empty cart
     */
    private void emptyCart() {
        // Posts with empty params to clear the server cart, with no progress dialog shown.
        String tag = "empty_cart";
        String url = APIConstants.empty_cart;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        RequestParams params = new RequestParams();
        client.post(requireActivity(), url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug(tag, response.toString());
                try {
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // A new MyCartFragment runs getMyCart in its onCreateView, so the screen
                        // shows the cart as the server now holds it.
                        FragmentUtils.replaceFragmentWithBackStack(requireActivity(),
                                new MyCartFragment(), R.id.content_frame);
                    } else
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                } catch (Exception e) {
                    // Any exception, JSON or not, is only logged here, so the user sees nothing.
                    MyLog.debug(tag, "catch");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
                super.onFailure(statusCode, headers, responseString, t);
                MyLog.debug(tag, t.toString() + "reeee");
                SettingsUtils.showInternetError(requireActivity(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug(tag, throwable.toString() + "reeee");
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }
        });
    }

    /**
     * The root view must be focusable in touch mode and hold focus, or it receives no key events
     * and the listener never fires.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.requireView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of the back key acts, so one press replaces the screen once;
                // returning true stops the default back handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentUtils.replaceFragmentWithBackStack(getActivity(), new HomeFragment(), R.id.content_frame);
                    return true;
                }
                return false;
            }
        });
    }
}
