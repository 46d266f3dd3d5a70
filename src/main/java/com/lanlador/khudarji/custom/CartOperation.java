/*
 * Wraps the cart REST calls behind static helpers: fetch, add or subtract one unit, delete a
 * product and empty the cart. Each helper builds its own AsyncHttpClient, sets up the
 * authorization header, sends the request and handles the JSON reply in the callback. Replies
 * carry a boolean "status", with "message" and "data" read as needed. Results go back through
 * listener interfaces, and the add/subtract helpers also update the caller's list and adapter in
 * place. Hawk holds the login flag "is_login" and the cart's company under "company_id" and
 * "company"; setFirstProductAdd sets these two keys and emptyCart clears them.
 */
package com.lanlador.khudarji.custom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.cart.CartRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.fragments.home.MyCartFragment;
import com.lanlador.khudarji.fragments.khudarji.OffersFragment;
import com.lanlador.khudarji.interfaces.GetMyCartListener;
import com.lanlador.khudarji.interfaces.OnCartChangeListener;
import com.lanlador.khudarji.interfaces.OnProcessDoneListener;
import com.lanlador.khudarji.models.Company;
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
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartOperation {

    /**
     * Log tag shared by the add, subtract and delete requests. Each addSubCartProduct call
     * overwrites it before sending, and deleteCartProduct logs under whatever value it holds at
     * that moment.
     */
    private static String TAG = "add_cart_product";

    /**
     * Fetches the cart with a GET. Only when the reply's status is true does the listener receive
     * the "data" array. A false status, a JSON error or a network failure is only logged, so in
     * those cases the listener is never called.
     */
    public static void getMyCart(final GetMyCartListener getMyCartListener) {

        String my_cart = APIConstants.my_cart;
        AsyncHttpClient client = new AsyncHttpClient();
        // Every request in this class builds a fresh client and sets up the authorization header
        // on it before sending.
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        MyLog.debug("my_cart", my_cart);
        client.get(my_cart, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("my_cart", response.toString());
                try {
                    // getBoolean throws JSONException when "status" is missing or not a boolean;
                    // that goes to the catch below and skips the listener.
                    boolean status = response.getBoolean("status");
                    if (status) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        if (getMyCartListener != null) {
                            getMyCartListener.getMyCart(jsonArray);
                        }
                    }
                } catch (JSONException e) {
                    MyLog.debug("my_cart", "catch: " + e.getMessage());
                }
            }

            // loopj calls this overload when the error body cannot be parsed as JSON and the one
            // below when it is a JSON object. Here both only log.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("my_cart", throwable.toString() + "reeee");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("my_cart", throwable.toString() + "reeee");
            }
        });
    }


    /*
    if type == 0 it means add product
    if type == 1 it means subtract product
    */
    public static void addSubCartProduct(final Activity context, int type, final ArrayList<Product> productArrayList,
                                         final RecyclerView.Adapter mAdapter, final int product_index, final String product_id,
                                         final OnCartChangeListener mListener) {
        // The request is sent only for a logged-in user; otherwise a login toast is shown. The
        // product id is posted to the add endpoint, or to the subtract endpoint when type is 1.
        // Any other type value uses the add endpoint.
        if (Hawk.contains("is_login") && Hawk.get("is_login", false)) {
            AsyncHttpClient client = new AsyncHttpClient();
            AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
            try {
                final JSONObject jsonObject = new JSONObject();
                // The id goes out as a JSON string. The reply's cart ids are compared with it
                // further down as decimal text.
                jsonObject.put("product_id", product_id);
                String url = APIConstants.add_cart_product;
                TAG = "add_cart_product";
                if (type == 1) {
                    url = APIConstants.sub_cart_product;
                    TAG = "sub_cart_product";
                }
                MyLog.debug(TAG, url);

                MyLog.debug(TAG, "" + product_id + " :ProductID");
                // The body is the JSON text in UTF-8 with the content type from APIConstants. The
                // call returns at once, and the handler runs later when the reply arrives.
                client.post(context, url, new StringEntity(jsonObject.toString(), "UTF-8"), APIConstants.Content_Type, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        MyLog.debug(TAG, response.toString());
                        try {
                            String message = response.getString("message");
                            boolean status = response.getBoolean("status");
                            // With status true, a reply that has "data" lists the cart's current
                            // entries. A reply without it is treated as the product leaving the
                            // cart, so the listener gets onItemDeletedListener with the id parsed
                            // as a Long.
                            if (status) {
                                if (response.has("data")) {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    // Collects every returned entry keyed by its id. After the
                                    // loop, the map goes to onProductsChangeListener together with
                                    // the whole product list, even when no entry matched.
                                    HashMap<Long, Cart> cartHashMap = new HashMap<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Cart cart = GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Cart.class);
                                        cartHashMap.put(cart.getId(), cart);
                                        // Precondition: product_index is the position of
                                        // product_id in productArrayList. Only the matching entry
                                        // updates the list, and only that row is redrawn. Example:
                                        // for product_id "15", an entry with id 15 and quantity 3
                                        // sets amount 3 on the product at product_index.
                                        if (product_id.equals("" + cart.getId())) {
                                            productArrayList.get(product_index).setAmount(cart.getQuantity());
                                            mAdapter.notifyItemChanged(product_index);
                                            MyLog.debug(TAG, productArrayList.get(product_index).getAmount() + " :Amount");
                                            MyLog.debug(TAG, cart.getQuantity() + " :Quantity");
                                        }
                                    }
                                    if (mListener != null) {
                                        mListener.onProductsChangeListener(cartHashMap, productArrayList);
                                    }
                                } else {
                                    if (mListener != null) {
                                        // A non-numeric id makes Long.valueOf throw; the catch
                                        // below then only logs.
                                        mListener.onItemDeletedListener(Long.valueOf(product_id));
                                    }
                                }
                            } else if (type == 0) {
                                showErrorCartDialog(context, productArrayList.get(product_index), false);
                            }
                        } catch (Exception e) {
                            MyLog.debug(TAG, "catch");
                        }
                    }

                    // Both failure callbacks log and then pass the throwable to
                    // SettingsUtils.showInternetError on the given activity.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        MyLog.debug(TAG, throwable.toString() + "reeee");
                        SettingsUtils.showInternetError(context, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        MyLog.debug(TAG, throwable.toString() + "reeee");
                        SettingsUtils.showInternetError(context, throwable);
                    }
                });
            } catch (Exception e) {

            }
        } else {
            // Reached when "is_login" is absent or false, so no request is sent.
            Toast.makeText(context, context.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
        }
    }


    /*
   if type == 0 it means add product
   if type == 1 it means subtract product
   */
    public static void addSubCartProduct(final Activity context, int type, final ArrayList<Cart> cartArrayList,
                                         final CartRecycleAdapter mAdapter, final int product_index, final String product_id,
                                         final OnCartChangeListener mListener) {
        // Cart-list variant of the same request, with the same login check and type rule. From the
        // matching server entry it copies both quantity and reward into cartArrayList at
        // product_index, then reports the whole list. Unlike the product variant, a successful
        // reply without "data" does nothing here.
        if (Hawk.contains("is_login") && Hawk.get("is_login", false)) {
            // Sending and failure handling follow the product variant above.
            AsyncHttpClient client = new AsyncHttpClient();
            AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("product_id", product_id);
                String url = APIConstants.add_cart_product;
                TAG = "add_cart_product";
                if (type == 1) {
                    url = APIConstants.sub_cart_product;
                    TAG = "sub_cart_product";
                }
                MyLog.debug(TAG, "" + product_id + " :ProductID");
                client.post(context, url, new StringEntity(jsonObject.toString(), "UTF-8"), APIConstants.Content_Type, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        MyLog.debug(TAG, response.toString());
                        try {
                            String message = response.getString("message");
                            boolean status = response.getBoolean("status");
                            // A false status also ends silently here: even a refused add shows no
                            // error dialog.
                            if (status) {
                                if (response.has("data")) {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Cart cart = GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Cart.class);
                                        // Precondition: the entry for product_id sits at
                                        // product_index in cartArrayList. Its quantity and reward
                                        // are copied in and only that row is redrawn. The other
                                        // returned entries are not kept, unlike in the product
                                        // variant.
                                        if (product_id.equals("" + cart.getId())) {
                                            cartArrayList.get(product_index).setQuantity(cart.getQuantity());
                                            cartArrayList.get(product_index).setReward(cart.getReward());
                                            mAdapter.notifyItemChanged(product_index);
                                            // Logs the matched entry's quantity, price and their
                                            // product. Example: quantity 2 and price 5 log 10;
                                            // nothing derived from the price is stored.
                                            MyLog.debug(TAG, cart.getQuantity() + "**" + cart.getPrice());
                                            MyLog.debug(TAG, "product: " + cart.getQuantity() * cart.getPrice());
                                        }
                                    }
                                    // Called whenever "data" is present, even if no entry matched
                                    // product_id.
                                    if (mListener != null) {
                                        mListener.onCartProductsChangeListener(cartArrayList);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            MyLog.debug(TAG, "catch");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        MyLog.debug(TAG, throwable.toString() + "reeee");
                        SettingsUtils.showInternetError(context, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        MyLog.debug(TAG, throwable.toString() + "reeee");
                        SettingsUtils.showInternetError(context, throwable);
                    }
                });
            } catch (Exception e) {

            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Removes a product with an HTTP DELETE whose JSON body holds the id, under the same login
     * check as the add/subtract calls. onSuccessListener runs only on a true status. On a false
     * status, the server message appears as an error dialog only when a company is stored in Hawk;
     * otherwise the refusal is silent.
     */
    public static void deleteCartProduct(final Activity context, final Long product_id, final OnProcessDoneListener mListener) {
        if (Hawk.contains("is_login") && Hawk.get("is_login", false)) {
            AsyncHttpClient client = new AsyncHttpClient();
            AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
            try {
                final JSONObject jsonObject = new JSONObject();
                // product_id is a Long here, so it goes out as a JSON number, not as a string as
                // in addSubCartProduct.
                jsonObject.put("product_id", product_id);
                String url = APIConstants.delete_cart_product;

                MyLog.debug(TAG, "" + product_id + " :ProductID");
                // This delete overload carries an entity, so the id travels in the request body
                // rather than the URL.
                client.delete(context, url, new StringEntity(jsonObject.toString(), "UTF-8"), APIConstants.Content_Type, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        MyLog.debug(TAG, response.toString());
                        try {
                            String message = response.getString("message");
                            boolean status = response.getBoolean("status");
                            if (status) {
                                if (mListener != null)
                                    mListener.onSuccessListener();
                            } else {
                                if (Hawk.contains("company")) {
                                    DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE, message);
                                }
                            }
                        } catch (Exception e) {
                            MyLog.debug(TAG, "catch: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        MyLog.debug(TAG, throwable.toString() + "reeee");
                        SettingsUtils.showInternetError(context, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        MyLog.debug(TAG, throwable.toString() + "reeee");
                        SettingsUtils.showInternetError(context, throwable);
                    }
                });
            } catch (Exception ex) {

            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Decides whether a product may be added, based on the company stored in Hawk. When no
     * company_id is stored, the product's company id and its company as JSON are saved. A product
     * of the stored company passes, and a product of any other company is refused. On success the
     * add button is hidden, the plus/minus control is shown and the amount is set to 1, returning
     * true; a refusal changes nothing and returns false.
     */
    public static boolean setFirstProductAdd(View add_product, View add_sub_product, Product productModel) {
        if (!Hawk.contains("company_id")) {
            Hawk.put("company_id", productModel.getCompany().getId());
            Hawk.put("company", new Gson().toJson(productModel.getCompany()));
            add_product.setVisibility(View.GONE);
            add_sub_product.setVisibility(View.VISIBLE);
            productModel.setAmount(1);
            return true;
        } else if (Hawk.contains("company_id") && Hawk.get("company_id").equals(productModel.getCompany().getId())) {
            add_product.setVisibility(View.GONE);
            add_sub_product.setVisibility(View.VISIBLE);
            productModel.setAmount(1);
            return true;
        } else if (Hawk.contains("company_id") && !Hawk.get("company_id").equals(productModel.getCompany().getId())) {
            return false;
        }
        return false;
    }

    /**
     * Shows a warning dialog with two choices. Confirm opens MyCartFragment in the content frame
     * with a back stack entry. Cancel empties the server cart through emptyCart for the product's
     * company. from_offers is only passed on, to choose where emptyCart navigates afterwards.
     */
    public static void showErrorCartDialog(final Activity context, final Product productModel, final boolean from_offers) {
        final SweetAlertDialog error_dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        error_dialog.setTitleText(context.getResources().getString(R.string.empty_cart_or_order));
        error_dialog.setCancelText(context.getResources().getString(R.string.empty_cart2));
        error_dialog.setConfirmText(context.getResources().getString(R.string.complete_order));
        error_dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Each button dismisses the dialog itself, because a custom click listener takes
                // the place of the dialog's default dismissal.
                error_dialog.dismiss();
                FragmentUtils.replaceFragmentWithBackStack(context, new MyCartFragment(), R.id.content_frame);
            }
        });
        error_dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                error_dialog.dismiss();
                emptyCart(context, productModel.getCompany(), from_offers);
            }
        });
        error_dialog.show();
    }


    /**
     * Posts an empty form to the empty-cart endpoint without any login check. On a true status it
     * navigates: to OffersFragment when from_offers is true, otherwise to a HomeFragment that
     * receives company_active under "company". A success dialog with the server message follows. A
     * false status shows the message as an error dialog instead.
     */
    private static void emptyCart(final Activity context, final Company company_active, final boolean from_offers) {
        String url = APIConstants.empty_cart;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        RequestParams params = new RequestParams();
        client.post(context, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("empty_cart", response.toString());
                try {
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // Clearing both keys resets the company rule. setFirstProductAdd checks
                        // only company_id, so its next call accepts any company. deleteCartProduct
                        // checks "company" before showing refusals.
                        Hawk.delete("company");
                        Hawk.delete("company_id");
                        if (from_offers)
                            FragmentUtils.replaceFragmentWithBackStack(context, new OffersFragment(), R.id.content_frame);
                        else {
                            HomeFragment homeFragment = new HomeFragment();
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("company", company_active);
                            homeFragment.setArguments(mBundle);
                            FragmentUtils.replaceFragmentWithBackStack(context, homeFragment, R.id.content_frame);
                        }
                        DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE, message);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (Exception e) {
                    MyLog.debug("empty_cart", "catch");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("empty_cart", throwable.toString() + "reeee");
                SettingsUtils.showInternetError(context, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("empty_cart", throwable.toString() + "reeee");
                SettingsUtils.showInternetError(context, throwable);
            }
        });
    }

}
