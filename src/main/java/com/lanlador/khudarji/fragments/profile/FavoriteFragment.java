/*
 * Fetches the user's wishlist when the view is created, turns each JSON entry into a Product with
 * Gson, and shows the products in a RecyclerView through FavoriteRecycleAdapter. The adapter's
 * delete callback sends a DELETE request with the product id. On success it calls getMyFavorite
 * again, which rebuilds the whole list and adapter from the server's data. The add-to-cart
 * callback hands the list, the current adapter and the item's position to CartOperation. The
 * rv_favorite field is shared between onCreateView and the asynchronous callbacks.
 */
package com.lanlador.khudarji.fragments.profile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.FavoriteRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.custom.CartOperation;
import com.lanlador.khudarji.fragments.home.AccountMenuFragment;
import com.lanlador.khudarji.models.product.Product;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps no product list of its own; each load creates a new list and adapter and puts
 * them on the RecyclerView.
 */
public class FavoriteFragment extends Fragment {

    /**
     * Assigned in onCreateView before the first request starts, so the response callback always
     * finds it set.
     */
    RecyclerView rv_favorite;


    public FavoriteFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_favorite, container, false);


        rv_favorite=view.findViewById(R.id.rv_favorite);
        // The request runs asynchronously, so the list is filled only after onCreateView has
        // returned the view.
        getMyFavorite();


        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragmentWithBackStack(requireActivity(),new AccountMenuFragment(),R.id.content_frame);
            }
        });


        return view;
    }

    private void getMyFavorite() {
        // A new progress dialog is created on every load, including the reload after a delete, and
        // closed in the callback that ends that load.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);

        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        String url = APIConstants.my_wishlist;
        MyLog.debug("my_wishlist", url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                super.onSuccess(statusCode, headers, responseObject);
                // The dialog is dismissed before the isAdded check, so it closes even when the
                // user has already left the screen.
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                MyLog.debug("my_wishlist", responseObject.toString());
                try {
                    String message = responseObject.getString("message");
                    boolean isSuccess = responseObject.getBoolean("status");
                    if (isSuccess) {

                        // Elements are converted in order, so list positions match the adapter
                        // positions. For example, the third JSON entry becomes index 2, which is
                        // what indexOf returns in the cart callback.
                        JSONArray jsonArray = responseObject.getJSONArray("data");
                        ArrayList<Product> favoriteArrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Product product = GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Product.class);
                            favoriteArrayList.add(product);
                        }

                        // The layout manager and adapter are set anew on each successful load, so
                        // after a delete the list shows exactly what the server returned.
                        rv_favorite.setLayoutManager(new LinearLayoutManager(getContext()));
                        FavoriteRecycleAdapter adapter=new FavoriteRecycleAdapter(requireActivity(),favoriteArrayList,new FavoriteRecycleAdapter.OnItemClickListener() {
                            @Override
                            public void onDeleteItemClick(Product model) {
                                // The product id is turned into a String by appending an empty
                                // string, because deleteFavorite takes a String.
                                deleteFavorite(model.getPId()+"");
                            }

                            @Override
                            public void onAddCartItemClick(Product model) {
                                // The position comes from indexOf on the same list the adapter
                                // shows, and getAdapter returns the adapter set in this load. The
                                // 0 and null arguments are passed as they are.
                                CartOperation.addSubCartProduct(requireActivity(), 0, favoriteArrayList, rv_favorite.getAdapter(),
                                        favoriteArrayList.indexOf(model), String.valueOf(model.getPId()), null);
                            }
                        });

                        rv_favorite.setAdapter(adapter);

                    } else {
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException e) {
                    MyLog.debug("my_wishlist", "catch");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("my_wishlist", throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(),throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("my_wishlist", throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(),throwable);
            }
        });
    }



    /**
     * Sends the product id as a JSON object in the body of a DELETE request. On success it
     * triggers a full reload, not a local removal.
     */
    private void deleteFavorite(String pId) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        String url = APIConstants.add_delete_new_wishlist;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        try {
            JSONObject params = new JSONObject();
            params.put("product_id", pId);
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            // This loopj delete overload takes a Context and an entity, so the JSON body and the
            // content type go with the request.
            client.delete(requireActivity(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                    super.onSuccess(statusCode, headers, responseObject);
                    MyLog.debug("add_delete_new_wishlist", responseObject.toString());
                    sweetAlertDialog.dismiss();
                    try {
                        String message = responseObject.getString("message");
                        boolean isSuccess = responseObject.getBoolean("status");
                        if (isSuccess) {
                            // The success dialog is shown before the reload starts, so the
                            // reload's progress dialog opens while this message is still on
                            // screen.
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
                            getMyFavorite();
                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception e) {
                        MyLog.debug("add_delete_new_wishlist", "catch");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("add_delete_new_wishlist", throwable.toString()+"reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(),throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("add_delete_new_wishlist", throwable.toString()+"reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(),throwable);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Focus is required for the key listener to receive the back key, as in the password
        // screen.
        requireView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The hardware back key leads to AccountMenuFragment, as the on-screen
                        // back arrow does.
                        FragmentUtils.replaceFragmentWithBackStack(getActivity(),new AccountMenuFragment(),R.id.content_frame);
                        return true;
                    }
                }
                // Every other key and the down event of back are left unhandled by returning
                // false.
                return false;
            }
        });
    }
}
