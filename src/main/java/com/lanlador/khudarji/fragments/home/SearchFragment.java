/*
 * Shows a product search screen: a list of earlier search terms kept in the local SearchProduct
 * table, a text box that runs a search, and a list of results from the products_search endpoint.
 * onCreateView wires the views, fills the saved-term list and starts getMyCart, which fills
 * cart_hashMap in the background. Each search posts the keyword and turns each returned item into
 * a Product; when the map already holds an entry under that product's id, its quantity is copied
 * into the item's amount. The result adapter hands add and remove taps to CartOperation along with
 * the same list it displays. The back button and the hardware back key both replace this screen
 * with HomeFragment.
 */
package com.lanlador.khudarji.fragments.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.products.SavedSearchProductRecycleAdapter;
import com.lanlador.khudarji.adapters.products.SearchProductRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.custom.CartOperation;
import com.lanlador.khudarji.interfaces.OnCartItemClickListener;
import com.lanlador.khudarji.interfaces.OnItemClickListener;
import com.lanlador.khudarji.models.cart.Cart;
import com.lanlador.khudarji.models.product.Product;
import com.lanlador.khudarji.models.product.SearchProduct;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    /**
     * Shown only when a successful search returns an empty array, and hidden again at the start of
     * every search.
     */
    private TextView tv_no_results;
    private RecyclerView rv_search_products;
    /**
     * Rebuilt for each successful search. The cart click callback is created before this field is
     * assigned, but it reads the field at tap time, so it always uses the adapter currently on
     * screen.
     */
    private SearchProductRecycleAdapter searchAdapter;

    /* Cart */
    private HashMap<Long, Cart> cart_hashMap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // A fresh map each time the view is built, so cart entries from an earlier view are
        // dropped before getMyCart refills it.
        cart_hashMap = new HashMap<>();

        final LinearLayout linear_last_search = view.findViewById(R.id.linear_last_search);
        RecyclerView rv_last_search = view.findViewById(R.id.rv_last_search);
        rv_search_products = view.findViewById(R.id.rv_search_products);
        tv_no_results = view.findViewById(R.id.tv_no_results);
        final EditText et_search_product = view.findViewById(R.id.et_search_product);


        // Fills the saved-term list before any search runs, so earlier terms are visible as soon
        // as the screen opens.
        setSavedSearchList(linear_last_search, rv_last_search, et_search_product);

        // Runs asynchronously. Quantities reach search results only if this response has filled
        // the map before a search response is handled.
        getMyCart();

        /*
         * On Search Listener
         * */
        et_search_product.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                SettingsUtils.setEditTextEmptyError(requireActivity(), et_search_product);

                // Returning false for a blank box or for any action other than search leaves the
                // event to the default editor handling. The empty-field hint has already been
                // applied above.
                if (TextUtils.isEmpty(et_search_product.getText().toString().trim()) || !(actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    return false;
                } else {

                    // Saving comes before rebuilding the saved list so a new term shows up at
                    // once. The untrimmed text is what gets saved and searched; only the trimmed
                    // text is tested for emptiness.
                    saveSearchProduct(et_search_product.getText().toString());
                    setSavedSearchList(linear_last_search, rv_last_search, et_search_product);

                    searchProduct(et_search_product.getText().toString());
                    return true;
                }
            }
        });

        /*
         * On Search Button Listener
         * */
        view.findViewById(R.id.imv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SettingsUtils.setEditTextEmptyError(requireActivity(), et_search_product);

                // Same path as the keyboard search, except that a tap on the icon needs no IME
                // action check.
                if (TextUtils.isEmpty(et_search_product.getText().toString().trim())) {
                    return;
                }

                saveSearchProduct(et_search_product.getText().toString());
                setSavedSearchList(linear_last_search, rv_last_search, et_search_product);

                searchProduct(et_search_product.getText().toString());
            }
        });

        /*
         * Delete Last Search Listener
         * */
        view.findViewById(R.id.imv_delete_last_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every saved term, then replaces this screen with a new SearchFragment so
                // the saved list is rebuilt from the now empty table and the results are cleared.
                new Delete().from(SearchProduct.class).execute();
                FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new SearchFragment(), R.id.content_frame);
            }
        });

        /*
         * Back Button Listener
         * */
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new HomeFragment(), R.id.content_frame);
            }
        });

        return view;
    }

    /**
     * Stores a term only if no row already has exactly that name, so repeating a search adds
     * nothing. The id falls in 1 to 9999: nextInt(9999) yields 0 to 9998, and one is added.
     */
    private void saveSearchProduct(String name) {
        if (!new Select().from(SearchProduct.class).where("name = ?", name).exists()) {
            int p_id = (new Random().nextInt(9999)) + 1;
            new SearchProduct(p_id, name).save();
        }
    }

    /**
     * Reads all saved terms and shows the container only when at least one exists. Tapping a saved
     * term puts it in the box and searches it directly, without saving it again. Each call
     * installs a new layout manager and adapter on the same RecyclerView.
     */
    private void setSavedSearchList(LinearLayout ll, RecyclerView rv, final EditText editText) {
        // get search list
        final List<SearchProduct> savedSearchList = new Select().distinct().from(SearchProduct.class).execute();

        // set visibility to last searches
        ll.setVisibility(View.VISIBLE);
        if (savedSearchList.isEmpty()) ll.setVisibility(View.GONE);

        // initiate adapter
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new SavedSearchProductRecycleAdapter(requireActivity(),
                savedSearchList, new OnItemClickListener<SearchProduct>() {
            @Override
            public void onItemClick(SearchProduct item) {
                editText.setText(item.getName());
                searchProduct(item.getName());
            }
        }));
    }

    /**
     * Shows a progress dialog, hides the empty-result label, then posts {"keyword": keyword} as a
     * UTF-8 JSON body. Every response path dismisses the dialog before checking isAdded, so the
     * dialog closes even after the user has left. Views and requireActivity are used only while
     * the fragment is attached, because requireActivity throws otherwise.
     */
    private void searchProduct(String keyword) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), pDialog);
        tv_no_results.setVisibility(View.GONE);

        String search_url = APIConstants.products_search;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpRequestHeader(client);
        try {
            JSONObject params = new JSONObject();
            params.put("keyword", keyword);
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            MyLog.debug("products_search", params.toString());

            client.post(requireActivity(), search_url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    pDialog.dismiss();
                    if (!isAdded()) return; // the user has left this screen
                    MyLog.debug("products_search", response.toString());
                    try {
                        // The message is read before the status so a false status can display it.
                        // A missing field throws into the catch below, and nothing is shown.
                        String msg = response.getString("message");
                        if (response.getBoolean("status")) {

                            // Items are read from the array nested at data.data, not from a
                            // top-level array.
                            JSONObject dataObj = response.getJSONObject("data");
                            JSONArray data = dataObj.getJSONArray("data");

                            final ArrayList<Product> searchProductArrayList = new ArrayList<>();
                            for (int c = 0; c < data.length(); c++) {
                                String product_str = data.getJSONObject(c).toString();
                                Product product = GsonTransformer.transform(product_str, Product.class);

                                // if product exist in cart get it's quantity, and set to current item
                                if (!cart_hashMap.isEmpty() && cart_hashMap.containsKey(product.getPId())) {
                                    product.setAmount(Objects.requireNonNull(cart_hashMap.get(product.getPId())).getQuantity());
                                }

                                searchProductArrayList.add(product);
                            }

                            // The callback passes CartOperation both the list and the adapter
                            // shown on screen, so both refer to the displayed data.
                            searchAdapter = new SearchProductRecycleAdapter(requireActivity(),
                                    searchProductArrayList, new OnCartItemClickListener() {
                                @Override
                                public void onAddSubProductClick(int type, int position, Product item) {
                                    CartOperation.addSubCartProduct(
                                            requireActivity(), type, searchProductArrayList, searchAdapter,
                                            position, String.valueOf(item.getPId()), null);
                                }
                            });

                            rv_search_products.setLayoutManager(new LinearLayoutManager(getContext()));
                            rv_search_products.setAdapter(searchAdapter);

                            // An empty array still installs an empty adapter, which clears older
                            // results, and then shows the label.
                            if (data.length() <= 0) tv_no_results.setVisibility(View.VISIBLE);

                        } else {

                            /***** show failure with message *****/
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, msg);
                        }
                    } catch (JSONException ignored) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    MyLog.debug("products_search", t.toString() + "reeee");
                    pDialog.dismiss();
                    if (!isAdded()) return; // the user has left this screen
                    SettingsUtils.showInternetError(requireActivity(), t);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errObj) {
                    super.onFailure(statusCode, headers, t, errObj);
                    MyLog.debug("products_search", t.toString() + "reeee");
                    pDialog.dismiss();
                    if (!isAdded()) return; // the user has left this screen

                    SettingsUtils.showInternetError(requireActivity(), t);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /*
     * request to get all cart items
     * */
    private void getMyCart() {
        // Uses the authorization header setup, whereas the search request uses the plain request
        // header.
        String request_url = APIConstants.my_cart;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);

        MyLog.debug("my_cart", request_url);
        client.get(request_url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("my_cart", response.toString());
                try {
                    // Only a true status fills the map. Each item is keyed by its id, so a
                    // repeated id keeps the last entry. On failure the handlers only log, leaving
                    // the map empty and search results without cart amounts.
                    boolean status = response.getBoolean("status");
                    if (status) {

                        JSONArray dataArray = response.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {

                            Cart cart = GsonTransformer.transform(dataArray.getJSONObject(i).toString(), Cart.class);
                            cart_hashMap.put(cart.getId(), cart);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                MyLog.debug("my_cart", t.toString() + "reeee");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errObj) {
                super.onFailure(statusCode, headers, t, errObj);
                MyLog.debug("my_cart", t.toString() + "reeee");
            }
        });
    }

    /**
     * Makes the root view focusable in touch mode and focused so its key listener receives the
     * hardware back key. Acting only on ACTION_UP gives one navigation per press, and returning
     * true consumes the event so default back handling does not also run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        requireView().setFocusableInTouchMode(true);
        requireView().requestFocus();

        requireView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    FragmentUtils.replaceFragmentWithBackStack(getActivity(), new HomeFragment(), R.id.content_frame);
                    return true;
                }
                return false;
            }
        });
    }
}
