/*
 * Session helpers backed by Hawk storage: a login check, a push-token upload and a logout. Login
 * state is the "is_login" flag, which the cart helpers also read. Logout clears every Hawk entry,
 * which drops that flag and any stored cart company, then returns to LoginActivity.
 */
package com.lanlador.khudarji.custom;

import android.app.Activity;
import android.content.Intent;

import com.lanlador.khudarji.activities.LoginActivity;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class UserOperation {

    /**
     * True only when "is_login" exists and holds true. The default false covers a stored key
     * without a value.
     */
    public static boolean isUserLogin() {
        return Hawk.contains("is_login") && Hawk.get("is_login", false);
    }


    public static void update_token(final Activity context, final String token) {
        String url = APIConstants.update_token;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        try {
            final JSONObject jsonObject = new JSONObject();
            // The token goes in android_token, and ios_token is sent empty. The reply and any
            // failure are only logged, so a failed upload is neither retried nor reported to the
            // caller.
            jsonObject.put("android_token", token);
            jsonObject.put("ios_token", "");
            MyLog.debug("update_token", jsonObject.toString());
            client.post(context, url, new StringEntity(jsonObject.toString(), "UTF-8"), APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("update_token", response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("update_token", throwable.toString() + "reeee");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("update_token", throwable.toString() + "reeee");
                }
            });
        } catch (Exception e) {

        }
    }


    public static void logoutUser(Activity context) {
        // deleteAll wipes every stored key, not just the login ones. finish then closes the
        // calling activity, so pressing back after logout does not return to it.
        Hawk.deleteAll();
        context.startActivity(new Intent(context, LoginActivity.class));
        context.finish();
    }

}
