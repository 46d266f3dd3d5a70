/*
 * Shows one product's details screen and lets the user change its cart quantity and wishlist
 * state. The product id and starting quantity come from the fragment arguments. A logged-in user's
 * cart is fetched first into cart_hashMap, and then the product details request runs, so related
 * products can show their cart quantities; guests go straight to the details request. The details
 * response binds the name, image, prices and related list, and registers the favourite, add, plus
 * and minus handlers. Those handlers send JSON bodies with the product id to the wishlist and cart
 * endpoints, and cart replies overwrite the shown quantity.
 */
package com.lanlador.khudarji.fragments.orders;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.products.RelatedProductsRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.custom.CartOperation;
import com.lanlador.khudarji.databinding.FragmentProductDetailsBinding;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.interfaces.GetMyCartListener;
import com.lanlador.khudarji.interfaces.OnCartItemClickListener;
import com.lanlador.khudarji.models.cart.Cart;
import com.lanlador.khudarji.models.product.Product;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects arguments holding product_id and amount; without a bundle nothing is loaded and the back
 * arrow gets no click handler.
 */
public class ProductDetailsFragment extends Fragment {

    /**
     * Set in onCreateView and read later inside network callbacks to update the views.
     */
    private FragmentProductDetailsBinding binding;
    /**
     * Read from the arguments and appended to the product_details URL.
     */
    private Long product_id;
    /**
     * Starting cart quantity from the arguments; 0 means the product is not in the cart, so the
     * add-to-cart button stays visible.
     */
    private int amount = 0;
    /**
     * Built in the details success callback and handed to CartOperation so it can refresh related
     * rows after a change.
     */
    private RelatedProductsRecycleAdapter related_adapter;
    /**
     * Cart entries keyed by cart id, which is matched against product pId; it stays empty for
     * guests, so related products keep their own amounts.
     */
    private HashMap<Long, Cart> cart_hashMap;
    /**
     * Set again each time the view is made, so the cart-then-product load runs once per view.
     */
    private boolean first_open = true;
    /**
     * Reassigned on every addSubCartProduct call; callbacks read the field when the response
     * arrives, so overlapping requests log under the most recent tag.
     */
    private String TAG = "add_cart_product";

    public ProductDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the view binding; every later view access goes through binding.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentProductDetailsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Reads the arguments and picks the loading path by login state: cart then details, or details
     * alone.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getLong and getInt return 0 when a key is absent, so a missing id requests
            // product 0.
            product_id = bundle.getLong("product_id");
            amount = bundle.getInt("amount");
            // A fresh map per view keeps cart entries from an earlier view out of the
            // related-product quantities.
            cart_hashMap = new HashMap<>();
            first_open = true;
            // Hawk.contains plus the false default treat a missing flag as logged out; the
            // logged-in path reaches getProductDetails only through the getMyCart callback.
            if (Hawk.contains("is_login") && Hawk.get("is_login", false)) {
                if (first_open) getMyCart();
            } else {
                getProductDetails();
            }
            // Navigates by replacing the content frame with a new HomeFragment and adding to the
            // back stack, not by popping.
            binding.imvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new HomeFragment(), R.id.content_frame);
                }
            });
        }
    }

    /**
     * Shows a progress dialog, GETs the details URL, and dismisses the dialog in the success and
     * both failure callbacks. On success with status true it binds the product and wires all of
     * the product's handlers.
     */
    private void getProductDetails() {
        SweetAlertDialog dialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), dialog);
        // The id is concatenated directly, e.g. product_id 42 gives the product_details constant
        // followed by "42".
        String link = APIConstants.product_details + product_id;
        AsyncHttpClient client = new AsyncHttpClient();
        MyLog.debug("product_details", link);
        client.get(link, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dialog.dismiss();
                MyLog.debug("product_details", response.toString());
                try {
                    String message = response.getString("message");
                    // When status is false only the server's message is shown, in an error dialog,
                    // and no views are bound.
                    if (response.getBoolean("status")) {
                        Product product = GsonTransformer.transform(response.getString("data"), Product.class);
                        binding.tvTitle.setText(product.getName());
                        binding.tvProductName.setText(product.getName());
                        // Skips Glide for a null or empty image string, so imvProduct keeps
                        // whatever the layout gives it.
                        if (product.getImage() != null && !product.getImage().equals("")) {
                            Glide.with(requireActivity()).load(product.getImage())
                                    .placeholder(R.drawable.logo).into(binding.imvProduct);
                        }
                        // Set before the price computation and before the quantity check below,
                        // both of which read the product's amount.
                        product.setAmount(amount);
                        // The shared helper gets the three price views to fill for this product.
                        AppRepeatedRequest.computeProductDiscount(requireActivity(), product, binding.tvPrice, binding.tvPriceNew, binding.tvDiscount);
                        ArrayList<Product> featuredProducts = product.getFeaturedProducts();
                        // Hides the whole related section when the response has no featured
                        // products.
                        if (featuredProducts.isEmpty()) {
                            binding.linearRelatedProducts.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < featuredProducts.size(); i++) {
                                Product featuredProduct = featuredProducts.get(i);
                                // Copies cart quantities onto related items, e.g. a cart entry
                                // with id 7 and quantity 3 gives featured product 7 an amount of
                                // 3.
                                if (!cart_hashMap.isEmpty() && cart_hashMap.containsKey(featuredProduct.getPId())) {
                                    Cart cart = cart_hashMap.get(featuredProduct.getPId());
                                    featuredProduct.setAmount(cart.getQuantity());
                                }
                            }
                            // Related products scroll horizontally.
                            binding.rvRelatedProducts.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
                            related_adapter = new RelatedProductsRecycleAdapter(requireActivity(),
                                    featuredProducts, new OnCartItemClickListener() {
                                @Override
                                public void onAddSubProductClick(int type, int position, Product product) {
                                    // Passes the same list and adapter that the RecyclerView
                                    // shows, so the changed row can be refreshed in place.
                                    CartOperation.addSubCartProduct(requireActivity(), type, featuredProducts,
                                            related_adapter, position, String.valueOf(product.getPId()), null);
                                }
                            });
                            binding.rvRelatedProducts.setAdapter(related_adapter);
                        }
                        // Checking fires an add-to-wishlist request and unchecking fires a delete
                        // request, each with the product id as a string.
                        binding.chxFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                if (isChecked) {
                                    addToWishList(String.valueOf(product.getPId()));
                                } else {
                                    deleteFromWishList(String.valueOf(product.getPId()));
                                }
                            }
                        });
                        // Shows the quantity stepper instead of the add button, e.g. amount 2 and
                        // size "500g" display "2 * 500g".
                        if (product.getAmount() >= 1) {
                            binding.etAmount.setText(product.getAmount() + " * " + product.getSize());
                            binding.linearCart.setVisibility(View.GONE);
                            binding.linearAddCart.setVisibility(View.VISIBLE);
                        }
                        // Only this add button checks login; plus and minus sit in the stepper,
                        // which becomes visible only once the quantity is at least 1.
                        binding.linearCart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Hawk.contains("is_login") && Hawk.get("is_login", false)) {
                                    addSubCartProduct(0, product);
                                } else {
                                    Toast.makeText(requireActivity(), getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // State 0 selects the add endpoint; the displayed quantity changes only
                        // when the response arrives.
                        binding.tvPlus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addSubCartProduct(0, product);
                            }
                        });
                        binding.tvMinus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // At quantity 1 the local amount drops to 0 and the add button
                                // returns before the request is sent. Otherwise the amount is
                                // decremented locally, e.g. 3 becomes 2, and the server's reply
                                // then overwrites it.
                                if (product.getAmount() == 1) {
                                    product.setAmount(0);
                                    binding.linearCart.setVisibility(View.VISIBLE);
                                    binding.linearAddCart.setVisibility(View.GONE);
                                } else {
                                    product.setAmount(product.getAmount() - 1);
                                }
                                // State 1 selects the subtract endpoint.
                                addSubCartProduct(1, product);
                            }
                        });
                    } else {
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException ex) {

                }
            }

            // Handles a failure whose body is not JSON; it only dismisses the dialog and logs,
            // with no message shown to the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                MyLog.debug("product_details", throwable.toString() + "reeee");
            }

            // Handles a failure with a JSON error body, the same way as the other failure
            // callback.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dialog.dismiss();
                MyLog.debug("product_details", throwable.toString() + "reeee");
            }
        });
    }

    /**
     * Sends a DELETE with the JSON body {"product_id": id} and the authorization header. It shows
     * the server message as success or error, and on a network failure shows the shared internet
     * error.
     */
    private void deleteFromWishList(String productID) {
        SweetAlertDialog dialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), dialog);
        String link = APIConstants.add_delete_new_wishlist;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        try {
            JSONObject object = new JSONObject();
            object.put("product_id", productID);
            // The body is UTF-8 JSON, sent with the content type defined in APIConstants.
            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            client.delete(requireActivity(), link, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("add_delete_new_wishlist", response.toString());
                    dialog.dismiss();
                    try {
                        String message = response.getString("message");
                        if (response.getBoolean("status")) {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception ex) {
                        MyLog.debug("add_delete_new_wishlist", "catch");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("add_delete_new_wishlist", throwable.toString() + "reeee");
                    dialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    MyLog.debug("add_delete_new_wishlist", throwable.toString() + "reeee");
                    dialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the same endpoint, body and dialogs as deleteFromWishList; only the HTTP method
     * differs, POST here and DELETE there.
     */
    private void addToWishList(String productID) {
        SweetAlertDialog dialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), dialog);
        String link = APIConstants.add_delete_new_wishlist;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        try {
            JSONObject object = new JSONObject();
            object.put("product_id", productID);
            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            client.post(requireActivity(), link, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("add_delete_new_wishlist", response.toString());
                    dialog.dismiss();
                    try {
                        String message = response.getString("message");
                        if (response.getBoolean("status")) {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception ex) {
                        MyLog.debug("add_delete_new_wishlist", "catch");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("add_delete_new_wishlist", throwable.toString() + "reeee");
                    dialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    MyLog.debug("add_delete_new_wishlist", throwable.toString() + "reeee");
                    dialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Adds one unit (state 0) or removes one (state 1) through the cart endpoints, without a
     * progress dialog. The reply's data array is the cart; the entry whose id equals the product's
     * pId supplies the new quantity.
     */
    private void addSubCartProduct(int state, Product product) {
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        try {
            JSONObject object = new JSONObject();
            // Puts the id as a number, while the wishlist requests send it as a string.
            object.put("product_id", product.getPId());
            String link = APIConstants.add_cart_product;
            TAG = "add_cart_product";
            // Any state other than 1 falls through to the add endpoint and tag.
            if (state == 1) {
                link = APIConstants.sub_cart_product;
                TAG = "sub_cart_product";
            }
            MyLog.debug(TAG, product.getPId() + " :ProductID");
            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            client.post(requireActivity(), link, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug(TAG, response.toString());
                    try {
                        String message = response.getString("message");
                        if (response.getBoolean("status")) {
                            // A successful reply without data leaves the product and the views
                            // unchanged.
                            if (response.has("data")) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Cart cart = GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Cart.class);
                                    // Compares the Long ids with equals. If the product no longer
                                    // appears in the cart, for example after subtracting from 1,
                                    // nothing here changes, and the 0 set by the minus handler
                                    // stands.
                                    if (product.getPId().equals(cart.getId())) {
                                        product.setAmount(cart.getQuantity());
                                        binding.etAmount.setText(cart.getQuantity() + " * " + product.getSize());
                                        // Only switches to the stepper; switching back to the add
                                        // button is done by the minus handler.
                                        if (cart.getQuantity() >= 1) {
                                            binding.linearCart.setVisibility(View.GONE);
                                            binding.linearAddCart.setVisibility(View.VISIBLE);
                                        }
                                        MyLog.debug(TAG, product.getAmount() + " :Amount");
                                        MyLog.debug(TAG, cart.getQuantity() + " :Quantity");
                                    }
                                }
                            }
                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception ex) {
                        MyLog.debug(TAG, "catch");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug(TAG, throwable.toString() + "reeee");
                    // Both failure callbacks show the shared internet error; the local amount
                    // already changed by the minus handler is not restored.
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    MyLog.debug(TAG, throwable.toString() + "reeee");
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Asks CartOperation for the user's cart, fills cart_hashMap from the returned array, and on
     * the first callback starts the details request.
     */
    private void getMyCart() {
        CartOperation.getMyCart(new GetMyCartListener() {
            @Override
            public void getMyCart(JSONArray jsonArray) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is converted to a Cart and stored under its id; a
                        // duplicate id keeps the later entry.
                        Cart cart = GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Cart.class);
                        cart_hashMap.put(cart.getId(), cart);
                    }
                    // Runs after the map is filled, so related products see the cart quantities.
                    // Clearing the flag stops any later callback from reloading the details.
                    if (first_open) {
                        getProductDetails();
                        first_open = false;
                    }
                    MyLog.debug("product_jsonArray", jsonArray.toString());
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Makes the root view focusable in touch mode and gives it focus so that key events reach its
     * key listener.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requireView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so a back press, which delivers both down and up
                // events, navigates once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes the back key, so the activity's own back
                        // handling does not also run; every other key returns false and passes
                        // through.
                        FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new HomeFragment(), R.id.content_frame);
                        return true;
                    }

                }
                return false;
            }
        });
    }
}
