/*
 * Takes the old, new and confirmation password from three input fields and posts them as a JSON
 * body with an authorization header, showing a progress dialog while the request runs. The done
 * button only starts the request once none of the fields is empty. When the server answers with a
 * true status, a success dialog shows the server's message and the screen is replaced; a false
 * status shows that message as an error. Failures of either kind close the progress dialog and go
 * to the shared internet-error handler.
 */
package com.lanlador.khudarji.fragments.profile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.fragments.home.AccountMenuFragment;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

/**
 * Screen for changing the account password. It sends the old password, the new password and its
 * confirmation to the change_password endpoint. Both the back arrow and the hardware back key lead
 * to AccountMenuFragment.
 */
public class ChangePasswordFragment extends Fragment {



    public ChangePasswordFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_change_password, container, false);

        // The fields are effectively final locals, so the anonymous click listener below can read
        // them without fields on the fragment.
        EditText et_old_password=view.findViewById(R.id.et_old_password);
        EditText et_new_password=view.findViewById(R.id.et_new_password);
        EditText et_confirm_new_password=view.findViewById(R.id.et_confirm_new_password);

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error marking runs before the emptiness check and gets all three fields, so
                // every empty field is flagged at once, not just the first.
                SettingsUtils.setEditTextEmptyError(requireActivity(),et_old_password,et_new_password,et_confirm_new_password);
                if (SettingsUtils.checkViewEmptyValue(et_old_password,et_new_password,et_confirm_new_password)){
                    // The values are trimmed before sending, so spaces typed at either end are not
                    // part of the submitted password. Whether the new password and its
                    // confirmation match is not checked here; both are sent as typed.
                    changePassword(et_old_password.getText().toString().trim(),et_new_password.getText().toString().trim(),et_confirm_new_password.getText().toString().trim());
                }
            }
        });

        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragmentWithBackStack(getActivity(),new AccountMenuFragment(),R.id.content_frame);
            }
        });

        return view;
    }

    /**
     * Each call builds its own progress dialog and HTTP client. The dialog is dismissed in
     * whichever callback the client runs: success or one of the two failure overloads.
     */
    private void changePassword(String old_password,String password,String c_password) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        String url = APIConstants.change_password;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        try {
            JSONObject params = new JSONObject();
            params.put("old_password", old_password);
            params.put("password", password);
            params.put("password_confirmation", c_password);
            // The JSON text is encoded as UTF-8, so passwords with non-ASCII characters reach the
            // server unchanged.
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            client.post(requireActivity(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                    super.onSuccess(statusCode, headers, responseObject);
                    MyLog.debug("change_password", responseObject.toString());
                    sweetAlertDialog.dismiss();
                    try {
                        // getString and getBoolean throw if "message" or "status" is missing or of
                        // the wrong type. The catch below only logs, so the progress dialog closes
                        // and no message is shown.
                        String message = responseObject.getString("message");
                        boolean isSuccess = responseObject.getBoolean("status");
                        if (isSuccess) {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
                            // Navigation happens right after the success dialog is shown, so the
                            // dialog appears over the account menu screen.
                            FragmentUtils.replaceFragmentWithBackStack(getActivity(),new AccountMenuFragment(),R.id.content_frame);
                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception e) {
                        MyLog.debug("change_password", "catch");
                    }
                }

                // JsonHttpResponseHandler calls this overload when the error body is not valid
                // JSON, and the JSONObject overload below when it is. Both are handled the same
                // way.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("change_password", throwable.toString()+"reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(),throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("change_password", throwable.toString()+"reeee");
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

        // A view gets key events only while it holds focus, so it is made focusable in touch mode
        // and given focus before the listener is attached.
        requireView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means one press of the back key navigates once, not
                // once for the down event and again for the up event.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        FragmentUtils.replaceFragmentWithBackStack(getActivity(),new AccountMenuFragment(),R.id.content_frame);
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
