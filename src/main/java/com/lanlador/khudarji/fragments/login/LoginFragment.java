/*
 * Handles the login form. The login button runs the empty-field error step and then, only when the
 * check passes, sends the phone and password as a JSON body to APIConstants.login_user. A progress
 * dialog is shown before the request and dismissed in every callback. A false "status" shows the
 * server "message", and transport failures go to SettingsUtils.showInternetError. On success the
 * token and user data are written to Hawk before MainActivity is started, so they are stored by
 * the time it opens.
 */
package com.lanlador.khudarji.fragments.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone and password sign-in. A successful login stores "access_token", "is_login" and
 * "user_data", then opens MainActivity; skip opens MainActivity as a guest.
 */
public class LoginFragment extends Fragment {

    //Views
    private EditText et_phone;
    private EditText et_password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        et_phone = rootView.findViewById(R.id.et_phone);
        et_password = rootView.findViewById(R.id.et_password);

        rootView.findViewById(R.id.btn_login).setOnClickListener(view -> {
            SettingsUtils.setEditTextEmptyError(requireActivity(), et_phone, et_password);
            // The request is sent only when checkViewEmptyValue returns true for both fields;
            // otherwise the click ends after the error step above.
            if (SettingsUtils.checkViewEmptyValue(et_phone, et_password)) {
                // Only the phone is trimmed. The password is sent exactly as typed, so leading or
                // trailing spaces stay part of it.
                login(et_phone.getText().toString().trim(), et_password.getText().toString());
            }
        });

        // Skip writes nothing to Hawk, so this screen leaves "is_login" unset for a guest.
        rootView.findViewById(R.id.btn_skip).setOnClickListener(view -> openMainActivity());

        return rootView;
    }

    private void login(String phone, String password) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpRequestHeader(client);
        // put can throw JSONException, so the body is built inside the try. If that happens, the
        // dialog is dismissed and no request is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);
            // Encoding the StringEntity as UTF-8 keeps non-ASCII characters intact in the body,
            // and APIConstants.Content_Type gives the content type sent with it.
            client.post(requireActivity(), APIConstants.login_user, new StringEntity(jsonObject.toString(), "UTF-8"), APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    sweetAlertDialog.dismiss();
                    MyLog.debug("login_user", response.toString());
                    try {
                        // message is read first, so a response without it ends in the catch even
                        // when status is true.
                        String message = response.getString("message");
                        if (response.getBoolean("status")) {
                            JSONObject data = response.getJSONObject("data");
                            // If "user" is missing, the access token is already stored when
                            // getJSONObject throws, but user_data and is_login are not.
                            Hawk.put("access_token", data.getString("access_token"));
                            // The user object is kept as its JSON text.
                            Hawk.put("user_data", data.getJSONObject("user").toString());
                            // Written last, after the two values it goes with.
                            Hawk.put("is_login", true);
                            openMainActivity();
                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the user stays on this screen with no
                        // message.
                        MyLog.debug("login_user", "catch");
                    }
                }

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
        } catch (JSONException e) {
            // Reached only if building the JSON fails. The dialog shown above is dismissed so it
            // does not stay on screen.
            sweetAlertDialog.dismiss();
        }
    }

    private void openMainActivity() {
        startActivity(new Intent(requireActivity(), MainActivity.class));
        // Finishing the hosting activity after starting MainActivity means back from MainActivity
        // does not return to this screen.
        requireActivity().finish();
    }
}
