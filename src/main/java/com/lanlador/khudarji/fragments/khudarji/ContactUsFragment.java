/*
 * A support-message form. The name and mobile fields are prefilled from the user stored in Hawk
 * under "user_data", and the send button posts name, phone, title and message as JSON to the
 * supports endpoint. A true status shows the server message and rebuilds this screen; a false
 * status shows the same message as an error. A separate view passes a fixed contact number to
 * IntentUtils. The back button goes to AccountMenuFragment, while the hardware back key goes to
 * HomeFragment.
 */
package com.lanlador.khudarji.fragments.khudarji;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.fragments.home.AccountMenuFragment;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.models.User;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.IntentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class ContactUsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        final EditText et_name = view.findViewById(R.id.et_name);
        final EditText et_mobile = view.findViewById(R.id.et_mobile);
        final EditText et_msg_title = view.findViewById(R.id.et_msg_title);
        final EditText et_msg_content = view.findViewById(R.id.et_msg_content);

        /* get user data */
        if (Hawk.contains("user_data")) {
            User user_data = GsonTransformer.transform(Hawk.get("user_data").toString(), User.class);

            // Prefill only: the user can edit both fields, and the stored user data is not changed
            // here.
            et_name.setText(user_data.getName());
            et_mobile.setText(user_data.getPhone());
        }

        /*
         * Send Message Listener
         * */
        view.findViewById(R.id.btn_send_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only title and content are checked, and the request is sent only when
                // checkViewEmptyValue accepts both. Name and phone are sent as typed, even when
                // blank.
                SettingsUtils.setEditTextEmptyError(requireActivity(), et_msg_title, et_msg_content);

                if (SettingsUtils.checkViewEmptyValue(et_msg_title, et_msg_content)) {
                    sendSupportMessage(et_name.getText().toString(), et_mobile.getText().toString(),
                            et_msg_title.getText().toString(), et_msg_content.getText().toString());
                }
            }
        });

        /*
         * What's up Listener
         * */
        view.findViewById(R.id.view_whatsup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is a fixed string passed unchanged to IntentUtils.
                IntentUtils.openWhatsappIntent(requireActivity(), "+966 50 000 0000");
            }
        });

        /*
         * Back Button Listener
         * */
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new AccountMenuFragment(), R.id.content_frame);
            }
        });

        return view;
    }

    /**
     * Shows a progress dialog, then posts the four fields as a UTF-8 JSON body with the plain
     * request header. Every response path dismisses the dialog before showing anything else. In
     * onSuccess, the dialog calls sit inside the catch, so a missing field or any exception there
     * is only logged as "catch".
     */
    private void sendSupportMessage(String username, String phone, String title, String content) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), pDialog);

        String support_url = APIConstants.supports;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpRequestHeader(client);
        try {
            JSONObject params = new JSONObject();
            params.put("name", username);
            params.put("phone", phone);
            params.put("title", title);
            params.put("message", content);

            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            client.post(requireActivity(), support_url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("supports", response.toString());
                    pDialog.dismiss();
                    try {

                        String msg = response.getString("message");
                        if (response.getBoolean("status")) {

                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, msg);
                            // Replacing the screen with a new ContactUsFragment resets the name
                            // and mobile fields to the stored user data and empties the title and
                            // message.
                            FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new ContactUsFragment(), R.id.content_frame);

                        } else {

                            /***** show failure with message *****/
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, msg);
                        }
                    } catch (Exception ignored) {
                        MyLog.debug("supports", "catch");
                    }
                }

                // A non-JSON failure body and a JSON error body are handled the same way: log,
                // dismiss the dialog, show the network error.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    MyLog.debug("supports", t.toString() + "reeee");
                    pDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), t);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errObj) {
                    super.onFailure(statusCode, headers, t, errObj);
                    MyLog.debug("supports", t.toString() + "reeee");
                    pDialog.dismiss();

                    SettingsUtils.showInternetError(requireActivity(), t);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Focusing the root view lets its key listener catch the back key. The listener acts only on
     * ACTION_UP and consumes that event.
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
