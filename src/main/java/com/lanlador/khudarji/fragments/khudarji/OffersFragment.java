/*
 * Shows the offer categories. On view creation it shows a progress dialog and requests
 * APIConstants.offers with the app's shared headers. When the response's "status" is true, each
 * element of "data" becomes an offer Category, and the list goes to OfferCategoryRecycleAdapter. A
 * false status shows the server's "message" in an error dialog, and HTTP or network failures go to
 * SettingsUtils.showInternetError. Each callback dismisses the progress dialog first. The back
 * button replaces this screen with a new HomeFragment and adds a back-stack entry rather than
 * popping.
 */
package com.lanlador.khudarji.fragments.khudarji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.offer.OfferCategoryRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.models.home.offer.Category;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current offers, one section per offer category. Back returns to home.
 */
public class OffersFragment extends Fragment {

    //Views
    private RecyclerView rv_offers;
    /**
     * Made visible only when a successful response carries an empty data array.
     */
    private TextView tv_no_offers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offers, container, false);

        rv_offers = rootView.findViewById(R.id.rv_offers);
        tv_no_offers = rootView.findViewById(R.id.tv_no_offers);

        // Runs each time the view is created, so coming back to this screen through the back stack
        // fetches the offers again.
        getOffers();

        rootView.findViewById(R.id.imv_back).setOnClickListener(view ->
                FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new HomeFragment(), R.id.content_frame));

        return rootView;
    }

    private void getOffers() {
        // One dialog per request, captured by the handler below so every callback dismisses this
        // same instance.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpRequestHeader(client);
        client.get(APIConstants.offers, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("offers", response.toString());
                try {
                    // message is read before status, so a response without "message" throws
                    // JSONException and ends in the catch even when status is true.
                    String message = response.getString("message");
                    if (response.getBoolean("status")) {
                        JSONArray data = response.getJSONArray("data");
                        ArrayList<Category> categories = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            // Each element is turned back into a string and parsed by Gson into
                            // the offer Category, not the home Category of the same simple name.
                            categories.add(GsonTransformer.transform(data.getJSONObject(i).toString(), Category.class));
                        }
                        // For example, a data array of length 0 shows the empty text, and the list
                        // still gets an adapter with zero rows.
                        tv_no_offers.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
                        // The layout manager and adapter are set only here, after a successful
                        // response; until then the RecyclerView has neither and shows nothing.
                        rv_offers.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_offers.setAdapter(new OfferCategoryRecycleAdapter(requireActivity(), categories));
                    } else {
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the dialog is already dismissed and the
                    // screen keeps whatever it showed before.
                    MyLog.debug("offers", "catch");
                }
            }

            // The two onFailure overloads cover an error body that is not JSON and one that is;
            // both react the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }
        });
    }
}
