/*
 * Loads the user's notifications once, when the view is created, and shows them in a vertical
 * list. getMyNotifications sends an authenticated GET request under a progress dialog. It converts
 * each element of the reply's "data" array into a Notification and sets a new adapter over the
 * result. onActivityCreated makes the root view focusable so that its key listener receives the
 * hardware back key.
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
import com.lanlador.khudarji.fragments.home.AccountMenuFragment;
import com.lanlador.khudarji.adapters.NotificationRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.models.Notification;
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
 * Lists the user's notifications. Both the on-screen back icon and the hardware back key return to
 * AccountMenuFragment.
 */
public class NotificationsFragment extends Fragment {

    //Views
    private RecyclerView rv_notifications;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        //Views
        rv_notifications = rootView.findViewById(R.id.rv_notifications);

        // get My Notifications
        getMyNotifications();

        //Listeners
        rootView.findViewById(R.id.imv_back).setOnClickListener(view -> {
            // Uses the back-stack variant of the fragment replace helper.
            FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new AccountMenuFragment(), R.id.content_frame);
        });

        return rootView;
    }

    // region Get Methods
    private void getMyNotifications() {
        // A local progress dialog that the handler dismisses in success and in both failure
        // callbacks.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        AsyncHttpClient client = new AsyncHttpClient();
        // Each call builds a fresh client, so the authorization header is added here every time.
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        String url = APIConstants.notifications;
        MyLog.debug("notifications", url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("notifications", response.toString());

                try {

                    // "message" must be present even on success; without it the parse jumps to the
                    // catch block.
                    String message = response.getString("message");
                    if (response.getBoolean("status")) {

                        // "data" must be an array here. An empty array produces an empty list and
                        // an adapter with no rows.
                        JSONArray data = response.getJSONArray("data");

                        ArrayList<Notification> notifications = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            // Each element is turned back into a JSON string, because
                            // GsonTransformer takes a string, not a JSONObject.
                            Notification notification = GsonTransformer.transform(jsonObject.toString(), Notification.class);
                            notifications.add(notification);
                        }

                        //Update the view
                        rv_notifications.setLayoutManager(new LinearLayoutManager(getContext()));
                        // Each load builds a new adapter over a new list, so there is no stale
                        // state from an earlier call.
                        NotificationRecycleAdapter adapter = new NotificationRecycleAdapter(requireActivity(), notifications);
                        rv_notifications.setAdapter(adapter);

                    } else {
                        // A false status shows the server message, and the list is left as it was.
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException ignored) {
                    // A malformed reply is only logged, and the list stays empty.
                    MyLog.debug("notifications", "catch");
                }
            }

            // This covers failures with a plain-text body, and the overload below covers a JSON
            // error body. Both dismiss the progress dialog and show the network error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("notifications", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("notifications", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }
        });
    }
    // endregion

    // ---------- System Methods ----------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view needs focus in touch mode, or the key listener below would not receive key
        // events.
        requireView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-up of the back key is consumed. Returning true stops the default
                // back handling, and every other event returns false and is passed on.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    FragmentUtils.replaceFragmentWithBackStack(getActivity(), new AccountMenuFragment(), R.id.content_frame);
                    return true;
                }

                return false;
            }
        });
    }
}
