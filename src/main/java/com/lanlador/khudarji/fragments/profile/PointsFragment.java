/*
 * Shows the user's point total, a horizontal list of redeemable point packages and a list of point
 * records, all from one authenticated GET request. Tapping a package opens a confirmation dialog.
 * Its OK button calls exchangePoints, which POSTs the package id as JSON. A successful exchange
 * closes the dialog and calls getMyPoints again, so the total and both lists are rebuilt from
 * fresh server data. Each request shows a progress dialog that its callbacks dismiss. A key
 * listener sends the hardware back key to AccountMenuFragment.
 */
package com.lanlador.khudarji.fragments.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.points.PointsPackageRecycleAdapter;
import com.lanlador.khudarji.adapters.points.PointsRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.fragments.home.AccountMenuFragment;
import com.lanlador.khudarji.interfaces.OnItemClickListener;
import com.lanlador.khudarji.models.points.PointPackage;
import com.lanlador.khudarji.models.points.PointResponse;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsFragment extends Fragment {

    //Views
    private TextView tv_points_total, tv_point_txt;
    /**
     * rv_points_packages scrolls horizontally and rv_points vertically. Both get new adapters on
     * every getMyPoints call.
     */
    private RecyclerView rv_points, rv_points_packages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_points, container, false);

        //Views
        tv_points_total = rootView.findViewById(R.id.tv_points_total);
        // A label for the package list. getMyPoints hides it when the server returns no packages.
        tv_point_txt = rootView.findViewById(R.id.tv_point_txt);
        rv_points = rootView.findViewById(R.id.rv_points);
        rv_points_packages = rootView.findViewById(R.id.rv_points_packages);

        // get my points
        getMyPoints();

        //Listeners
        rootView.findViewById(R.id.imv_back).setOnClickListener(v -> FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new AccountMenuFragment(), R.id.content_frame));

        return rootView;
    }

    // region Get Methods
    private void getMyPoints() {

        // A progress dialog per call, so a reload after an exchange shows its own spinner.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        AsyncHttpClient client = new AsyncHttpClient();
        // A new client for each request, given the authorization header before use.
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        String url = APIConstants.points;
        MyLog.debug("points", url);

        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("points", response.toString());

                try {

                    String message = response.getString("message");
                    if (response.getBoolean("status")) {

                        // "data" is parsed from its string form into PointResponse, which supplies
                        // the total, the packages and the point records.
                        PointResponse pointResponse = GsonTransformer.transform(response.getString("data"), PointResponse.class);

                        //Update The View
                        tv_points_total.setText(pointResponse.getTotal()+ " "+getResources().getString(R.string.point));

                        // A horizontal layout. The click listener passes the tapped PointPackage
                        // to showPointExchangeDialog.
                        rv_points_packages.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
                        rv_points_packages.setAdapter(new PointsPackageRecycleAdapter(requireActivity(), pointResponse.getaPointPackages(), new OnItemClickListener<PointPackage>() {
                            @Override
                            public void onItemClick(PointPackage v) {
                                showPointExchangeDialog(v);
                            }
                        }));

                        // With no packages the label is hidden. This code only ever hides it.
                        if(pointResponse.getaPointPackages().isEmpty()){
                            tv_point_txt.setVisibility(View.GONE);
                        }

                        rv_points.setLayoutManager(new LinearLayoutManager(requireActivity()));
                        rv_points.setAdapter(new PointsRecycleAdapter(requireActivity(), pointResponse.getPoints()));
                        // Nested scrolling is turned off, so this list does not run its own nested
                        // scroll inside its parent.
                        rv_points.setNestedScrollingEnabled(false);


                    } else {
                        // A false status shows the server message, and no view is updated.
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException e) {
                    // Unlike the other handlers here, the exception message is logged.
                    MyLog.debug("points", "catch: " + e.getMessage());
                }
            }

            // Handles failures whose body is not JSON. The next overload handles a JSON error
            // body, and both close the spinner and show the network error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("points", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("points", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }
        });
    }

    /**
     * Builds the confirmation dialog for one package. The dialog and package id are handed to
     * exchangePoints so the dialog can be closed on success.
     */
    private void showPointExchangeDialog(final PointPackage pointPackage) {
        Dialog dialog = DialogUtils.setupCustomDialog(requireActivity(), R.layout.dialog_points_exchange);

        TextView tv_package_name = dialog.findViewById(R.id.tv_package_name);
        TextView tv_package_points = dialog.findViewById(R.id.tv_package_points);

        tv_package_name.setText(pointPackage.getName());
        // For a package worth 200 points this reads "<exchange_your_points> 200 <point>", from
        // string resources.
        tv_package_points.setText(getResources().getString(R.string.exchange_your_points)
                + " " + pointPackage.getPointsAmount()+ " "+getResources().getString(R.string.point));

        //Listeners
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> exchangePoints(dialog, pointPackage.getId()));

        // Closing sends nothing and leaves the point data as it is.
        dialog.findViewById(R.id.imv_close).setOnClickListener(v -> dialog.dismiss());
    }
    // endregion

    // region Post Methods
    private void exchangePoints(Dialog dialog, int packageId) {

        // The spinner is shown before the body is built. Any exception in the try block below is
        // swallowed silently.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);

        String url = APIConstants.exchange_points;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);

        try {

            JSONObject jsonParams = new JSONObject();
            // The request body is a single field; package id 7 gives {"package_id":7}.
            jsonParams.put("package_id", packageId);

            // The JSON text is wrapped as a UTF-8 entity so it can be posted with the content type
            // from APIConstants.
            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
            MyLog.debug("exchange_points", jsonParams.toString());

            // This overload of post takes the activity as context, along with the entity and an
            // explicit content type.
            client.post(requireActivity(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    sweetAlertDialog.dismiss();
                    MyLog.debug("exchange_points", response.toString());
                    try {
                        String message = response.getString("message");
                        if (response.getBoolean("status")) {
                            // On success the server message is toasted, the dialog closed and the
                            // point total and lists reloaded.
                            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            // Reloading replaces the total text and both adapters with the
                            // server's updated values.
                            getMyPoints();
                        } else
                            DialogUtils.ShowSweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE, message);

                    } catch (JSONException ignored) {
                    }
                }

                // A failed exchange leaves the dialog open, so the user can retry or close it.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("exchange_points", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("exchange_points", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }
            });
        } catch (Exception ignored) {
        }
    }
    // endregion

    // ---------- System Methods ----------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Focus in touch mode is needed, or the key listener below receives no key events.
        requireView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-up of the back key is consumed and returns true. Every other key
                // event returns false for normal handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    FragmentUtils.replaceFragmentWithBackStack(getActivity(), new AccountMenuFragment(), R.id.content_frame);
                    return true;
                }

                return false;
            }
        });
    }
}
