/*
 * Builds the home screen: it marks the home tab, then picks its start-up requests by whether an
 * access token is stored in Hawk. With a token it loads the default address, registers the
 * messaging token and may prompt about disabled notifications. When the user is also flagged as
 * logged in, it fetches the cart into cart_hashMap before loading home data. Home data fills the
 * auto-scrolling slider and the category strip, then loads all products. Tapping a category
 * reloads the two-column product grid, and each product's cart quantity is read from cart_hashMap,
 * which cart-change callbacks keep current. The back key must be pressed twice within two seconds
 * to send the task to the background.
 */
package com.lanlador.khudarji.fragments.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanlador.khudarji.R;
import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.adapters.home.CategoryRecycleAdapter;
import com.lanlador.khudarji.adapters.home.SliderViewPagerAdapter;
import com.lanlador.khudarji.adapters.products.ProductRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.custom.CartOperation;
import com.lanlador.khudarji.fragments.khudarji.OffersFragment;
import com.lanlador.khudarji.fragments.profile.MyAddressFragment;
import com.lanlador.khudarji.interfaces.GetMyCartListener;
import com.lanlador.khudarji.interfaces.OnCartChangeListener;
import com.lanlador.khudarji.interfaces.OnCartItemClickListener;
import com.lanlador.khudarji.interfaces.OnItemClickListener;
import com.lanlador.khudarji.models.Address;
import com.lanlador.khudarji.models.cart.Cart;
import com.lanlador.khudarji.models.home.Category;
import com.lanlador.khudarji.models.home.HomeData;
import com.lanlador.khudarji.models.home.offer.Data;
import com.lanlador.khudarji.models.home.offer.Offer;
import com.lanlador.khudarji.models.product.Product;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.make.dots.dotsindicator.DotsIndicator;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager;

/**
 * Holds the views found in onCreateView plus the product list and cart map that the asynchronous
 * HTTP callbacks read and replace, so each callback first checks isAdded before touching views.
 */
public class HomeFragment extends Fragment {
    /**
     * Replaced on every product load; the cart listener reads this field when a button is tapped,
     * so it always refers to the adapter currently attached to rv_home_products.
     */
    private ProductRecycleAdapter productAdapter;
    /**
     * Shown together with wormDotsIndicator for the "All" category and hidden in favour of
     * imv_category_banner for any specific category, see setBannerVisibility.
     */
    private AutoScrollViewPager sliderShow;
    private DotsIndicator wormDotsIndicator;
    private TextView tv_default_address;
    private RecyclerView rv_categories;
    private RecyclerView rv_home_products;
    private int currentPage = 0;
    /**
     * Cart entries stored under Cart.getId() by getMyCart and looked up by Product.getPId() when a
     * product list is built; created in onCreateView before any request so callbacks never see it
     * null.
     */
    private HashMap<Long, Cart> cart_hashMap;
    /**
     * A fresh list per load; the same instance is handed to the adapter and to
     * CartOperation.addSubCartProduct so both operate on the rows being displayed.
     */
    private ArrayList<Product> productArrayList;
    /**
     * Made visible instead of the slider when a category is picked; it only gets a new image when
     * that category has a non-empty banner URL, otherwise it keeps whatever was loaded last.
     */
    private ImageView imv_category_banner;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout and fires the start-up requests; all results arrive later in callbacks,
     * so the returned view is initially empty of data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_home, container, false);

        // bottomNavigationView is a static field on MainActivity, so it is checked for null before
        // the home item is checked and the bar is shown.
        if (MainActivity.bottomNavigationView != null) {
            MainActivity.bottomNavigationView.getMenu().findItem(R.id.bottombar_item_home).setChecked(true);
            MainActivity.bottomNavigationView.setVisibility(View.VISIBLE);
        }

        imv_category_banner = fragmentView.findViewById(R.id.imv_category_banner);
        sliderShow = fragmentView.findViewById(R.id.slider);
        wormDotsIndicator = fragmentView.findViewById(R.id.custom_indicator);
        tv_default_address = fragmentView.findViewById(R.id.tv_default_address);
        LinearLayout linearDefaultAddress = fragmentView.findViewById(R.id.linear_default_address);
        rv_categories = fragmentView.findViewById(R.id.rv_categories);
        rv_home_products = fragmentView.findViewById(R.id.rv_home_products);

        // Must exist before getMyCart or either product loader run, because both write to and read
        // from it.
        cart_hashMap = new HashMap<>();
        // Presence of the stored access token decides the authenticated path; without it only
        // public home data is requested.
        if (Hawk.contains("access_token")) {
            getMyAddresses();
            linearDefaultAddress.setVisibility(View.VISIBLE);
            linearDefaultAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the address list on the back stack in content_frame, so back returns
                    // here.
                    FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new MyAddressFragment(), R.id.content_frame);
                }
            });

            // Both the key must exist and its value must be true; in that case getHomeData is
            // called from inside the cart callback, so products are built only after cart
            // quantities are known.
            if (Hawk.contains("is_login") && Hawk.get("is_login", false)) {
                getMyCart();
            } else {
                getHomeData();
            }
            getFCMToken();
            // The alert is built on every onCreateView while notifications stay disabled, since
            // declining is not remembered.
            if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
                buildAlertMessageNoNotifications();
            }
        } else {
            getHomeData();
        }

        return fragmentView;
    }

    /**
     * Requests the messaging token asynchronously and forwards a non-null successful result to
     * AppRepeatedRequest.update_token; an unsuccessful task is ignored, and the catch only logs
     * exceptions thrown while starting the request.
     */
    private void getFCMToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(final Task<String> task) {
                            if (!isAdded()) return; // the user has left this screen
                            if (task.isSuccessful() && task.getResult() != null) {
                                String token = task.getResult();
                                AppRepeatedRequest.update_token(requireActivity(), token);
                            }
                        }
                    });
        } catch (Exception e) {
            MyLog.debug("FirebaseInstanceId", e.getMessage());
        }
    }

    /**
     * Shows a progress dialog, GETs the home endpoint with the standard request headers, and on
     * success builds the slider and category strip and starts getAllProducts.
     */
    private void getHomeData() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireContext(), sweetAlertDialog);

        String url = APIConstants.home;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpRequestHeader(client);
        MyLog.debug("home", url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("home", response.toString());
                // Dismissed before the isAdded check so the loading dialog closes even when the
                // fragment has already been detached.
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                try {
                    // When status is false nothing is shown, and a JSONException from any field is
                    // caught silently, leaving the slider and category strip empty.
                    boolean status = response.getBoolean("status");

                    if (status) {
                        // The same "data" object is read twice: once through Gson into HomeData,
                        // and once as raw JSON so the slider adapter also gets the sliders array.
                        HomeData homeData = GsonTransformer.transform(response.getString("data"), HomeData.class);

                        JSONArray sliderJsonArray = response.getJSONObject("data").getJSONArray("sliders");
                        SliderViewPagerAdapter sliderViewPagerAdapter = new SliderViewPagerAdapter(requireActivity(), homeData.getSliders(),
                                sliderJsonArray, null);
                        sliderShow.setAdapter(sliderViewPagerAdapter);
                        // Auto-scroll starts first and the interval is then set to 5000 ms, i.e.
                        // one slide change every five seconds.
                        sliderShow.startAutoScroll();
                        sliderShow.setInterval(5000);
                        wormDotsIndicator.setViewPager(sliderShow);

                        // The strip is ordered as: "All" with id 0 and the app logo, then an
                        // offers entry with id -1 only when offers exist and have at least one
                        // category, then the server categories. Example: offers with 3 categories
                        // and 5 server categories gives 7 entries.
                        List<Category> categories = new ArrayList<>();
                        categories.add(new Category(0, getResources().getString(R.string.all), R.drawable.logo));

                        Offer offers = homeData.getOffers();
                        if (offers != null && offers.getCategories().size() > 0) {
                            Data data = offers.getData();
                            categories.add(new Category(-1, data.getTitle(), offers.getLogo()));
                        }
                        categories.addAll(homeData.getCategories());
                        // Loads the unfiltered product grid right away so the screen matches the
                        // "All" entry that heads the strip; it runs its own request and dialog.
                        getAllProducts();
                        CategoryRecycleAdapter categoryAdapter = new CategoryRecycleAdapter(requireActivity(), categories, new OnItemClickListener<Category>() {
                            @Override
                            public void onItemClick(Category category) {
                                // The click handler dispatches on these reserved ids, so a server
                                // category carrying id 0 or -1 would be handled as "All" or
                                // offers.
                                if (category.getId() == 0) {
                                    getAllProducts();
                                    setBannerVisibility(true);
                                } else if (category.getId() == -1) {
                                    // Offers open as a separate fragment on the back stack instead
                                    // of filtering the grid.
                                    FragmentUtils.replaceFragmentWithBackStack(
                                            getActivity(), new OffersFragment(),
                                            R.id.content_frame);
                                } else {
                                    getCategoryProducts(category.getSlug());
                                    setBannerVisibility(false);

                                    // A missing or empty banner URL skips loading, yet the banner
                                    // view has already been made visible above.
                                    if (category.getBannerImage() != null && !category.getBannerImage().equals("")) {
                                        SettingsUtils.loadImage(requireActivity(), category.getBannerImage(), imv_category_banner, null);
                                    }
                                }
                            }
                        });
                        // Horizontal list; the layout manager is set here because the adapter only
                        // exists once home data has arrived.
                        rv_categories.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
                        rv_categories.setAdapter(categoryAdapter);

                    }

                } catch (JSONException e) {
                }
            }


            // Covers failures with a non-JSON body; the overload below covers JSON error bodies,
            // and both dismiss the dialog and show the same network error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("home", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("home", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(), throwable);

            }
        });
    }

    /**
     * Switches between the two header modes: slider with dots for "All", single category banner
     * otherwise; exactly one mode is visible after each call.
     */
    private void setBannerVisibility(boolean showBanner) {
        if (showBanner) {
            sliderShow.setVisibility(View.VISIBLE);
            wormDotsIndicator.setVisibility(View.VISIBLE);
            imv_category_banner.setVisibility(View.GONE);
        } else {
            sliderShow.setVisibility(View.GONE);
            wormDotsIndicator.setVisibility(View.GONE);
            imv_category_banner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the authorization header and shows no loading dialog; a server error message is shown
     * as an alert, while network failures are only logged.
     */
    private void getMyAddresses() {

        String url = APIConstants.my_addresses;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!isAdded()) return; // the user has left this screen
                MyLog.debug("my_addresses", response.toString());
                try {
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");

                    if (status) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            Address address = GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Address.class);
                            // Every address with isDefault equal to 1 overwrites the label, so the
                            // last default in the array wins; with none, the layout's initial text
                            // stays.
                            if (address != null && address.getIsDefault() == 1) {
                                tv_default_address.setText(address.getName());
                            }
                        }
                    } else {
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                    }

                } catch (JSONException e) {
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("my_addresses", throwable.toString() + "reeee");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("my_addresses", throwable.toString() + "reeee");

            }
        });
    }


    /**
     * Fills cart_hashMap from the cart returned by CartOperation, then calls getHomeData;
     * getHomeData runs only if every item parses without throwing.
     */
    private void getMyCart() {
        CartOperation.getMyCart(new GetMyCartListener() {
            @Override
            public void getMyCart(JSONArray jsonArray) {

                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Cart cart = GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Cart.class);
                        // A repeated id overwrites the earlier entry, so the map holds one Cart
                        // per id.
                        cart_hashMap.put(cart.getId(), cart);
                    }
                    getHomeData();
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * GETs every product, rebuilds productArrayList with cart quantities applied, and attaches a
     * new grid adapter; errors go to an alert or the network error helper.
     */
    private void getAllProducts() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = APIConstants.all_products;
        MyLog.debug("all_products", url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen

                MyLog.debug("all_products", response.toString());


                try {
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");

                    if (status) {

                        // Products are nested two levels deep, under data then data again.
                        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("data");

                        // A new list is allocated, so an adapter from an earlier load keeps its
                        // own list; the clear acts on the empty new list.
                        productArrayList = new ArrayList<>();
                        productArrayList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            Product product = GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Product.class);
                            // Example: if cart_hashMap has key 42 with quantity 3, the product
                            // whose pId is 42 gets amount 3; products not in the map keep their
                            // parsed amount.
                            if (!cart_hashMap.isEmpty()) {
                                if (cart_hashMap.containsKey(product.getPId())) {
                                    Cart cartItem = cart_hashMap.get(product.getPId());
                                    product.setAmount(cartItem.getQuantity());
                                }
                            }
                            productArrayList.add(product);
                        }

                        // The tap handler reads productArrayList and productAdapter fields at
                        // click time, passing the product id as a string and the tapped position
                        // to CartOperation.
                        productAdapter = new ProductRecycleAdapter(requireActivity(), productArrayList, new OnCartItemClickListener() {
                            @Override
                            public void onAddSubProductClick(int type, int position, Product model) {
                                CartOperation.addSubCartProduct(requireActivity(), type, productArrayList, productAdapter, position, String.valueOf(model.getPId()), new OnCartChangeListener() {
                                    @Override
                                    public void onCartProductsChangeListener(ArrayList<Cart> cart) {

                                    }

                                    @Override
                                    public void onProductsChangeListener(HashMap<Long, Cart> cart_List, ArrayList<Product> home_products) {
                                        // A full cart update replaces the map contents rather than
                                        // merging, so later loads use exactly the server-side
                                        // cart.
                                        cart_hashMap.clear();
                                        cart_hashMap.putAll(cart_List);
                                    }

                                    @Override
                                    public void onItemDeletedListener(Long id) {
                                        // Removes a single entry by id so a later load shows that
                                        // product with its parsed amount again.
                                        cart_hashMap.remove(id);
                                    }
                                });
                            }
                        });
                        // Two columns; the layout manager is reset on every load along with the
                        // adapter.
                        rv_home_products.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
                        rv_home_products.setAdapter(productAdapter);

                    } else {
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                    }

                } catch (JSONException e) {
                    MyLog.debug("all_products", "catch");
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("all_products", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(), throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("all_products", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(), throwable);

            }
        });
    }

    /**
     * Appends the slug directly to the category_product URL and otherwise mirrors getAllProducts:
     * same parsing, quantity matching, adapter and grid setup.
     */
    private void getCategoryProducts(String categorySlug) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = APIConstants.category_product + categorySlug;
        MyLog.debug("getCategoryProducts", url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen

                MyLog.debug("getCategoryProducts", response.toString());


                try {
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");

                    if (status) {

                        // Same nested data.data layout as the all-products response.
                        JSONArray productsArray = response.getJSONObject("data").getJSONArray("data");
                        productArrayList = new ArrayList<>();
                        productArrayList.clear();
                        for (int i = 0; i < productsArray.length(); i++) {

                            Product product = GsonTransformer.transform(productsArray.getJSONObject(i).toString(), Product.class);
                            if (!cart_hashMap.isEmpty()) {
                                if (cart_hashMap.containsKey(product.getPId())) {
                                    Cart cartItem = cart_hashMap.get(product.getPId());
                                    product.setAmount(cartItem.getQuantity());
                                }
                            }
                            productArrayList.add(product);
                        }
                        productAdapter = new ProductRecycleAdapter(requireActivity(), productArrayList, new OnCartItemClickListener() {
                            @Override
                            public void onAddSubProductClick(int type, int position, Product model) {
                                // Cart updates from a filtered grid update the shared map too, so
                                // switching back to "All" shows the new quantities.
                                CartOperation.addSubCartProduct(requireActivity(), type, productArrayList, productAdapter, position, String.valueOf(model.getPId()), new OnCartChangeListener() {
                                    @Override
                                    public void onCartProductsChangeListener(ArrayList<Cart> cart) {

                                    }

                                    @Override
                                    public void onProductsChangeListener(HashMap<Long, Cart> cart_List, ArrayList<Product> home_products) {
                                        cart_hashMap.clear();
                                        cart_hashMap.putAll(cart_List);
                                    }

                                    @Override
                                    public void onItemDeletedListener(Long id) {
                                        cart_hashMap.remove(id);
                                    }
                                });
                            }
                        });
                        // Replaces the adapter shown by getAllProducts, so the grid holds only
                        // this category.
                        rv_home_products.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
                        rv_home_products.setAdapter(productAdapter);

                    } else {
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                    }

                } catch (JSONException e) {
                    MyLog.debug("getCategoryProducts", "catch");
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("getCategoryProducts", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(), throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("getCategoryProducts", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(), throwable);

            }
        });
    }


    /**
     * Shows a non-cancelable dialog, so the user must pick yes or no; yes opens the system
     * settings screen for this app.
     */
    private void buildAlertMessageNoNotifications() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.your_notifications_disabled))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                Intent intent;
                                // From Android 8.0 the per-app notification settings screen exists
                                // and takes the package as an extra; older versions open the app
                                // details screen via a package: URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Declining just closes the dialog; nothing is stored, so it
                                // reappears on the next onCreateView.
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Counts back-key releases; reset to 0 two seconds after a first press.
     */
    int duple_press = 0;

    /**
     * Makes the root view focusable and focused so its key listener receives the back key while
     * this fragment is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requireView().setFocusableInTouchMode(true);
        requireView().requestFocus();
        requireView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP counts, so one physical press increments once; the event is
                // consumed and other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    duple_press += 1;
                    // Example: press at 0 s gives count 1, a toast, and a reset at 2 s; a second
                    // press at 1.5 s makes count 2 and moveTaskToBack(true) backgrounds the task
                    // without finishing it; a press at 2.5 s starts again at 1.
                    if (duple_press == 2) {
                        getActivity().moveTaskToBack(true);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.press_twice), Toast.LENGTH_SHORT).show();
                        // The no-argument Handler binds to the current thread's looper, here the
                        // main thread, so the reset runs on the UI thread.
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                duple_press = 0;
                            }
                        };
                        handler.postDelayed(runnable, 2000);
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
