/*
 * Static helpers that configure AsyncHttpClient instances and run fire-and-forget requests.
 * Results are written to Hawk storage or to the log, not returned. Two header set-ups exist: a
 * plain JSON one, and an authorised one that reads the "access_token" entry from Hawk. Hawk must
 * already be initialised, as the application class does in onCreate, before any helper that reads
 * or writes it runs. The file also formats product prices into the text views it is handed.
 */
package com.lanlador.khudarji.api;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.models.product.Product;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRepeatedRequest {
    /**
     * Sets JSON content type, one retry and a 15000 ms timeout, with no Authorization or language
     * header.
     */
    public static void setUpRequestHeader(AsyncHttpClient client) {
        client.addHeader("Content-Type", "application/json");
        client.setMaxRetriesAndTimeout(1, 15000);
    }

    /**
     * The "lang" header is fixed to "ar". The stored token is sent as the raw header value, with
     * no prefix added here. When no token is stored, the header is omitted and the request goes
     * out unauthenticated.
     */
    public static void setUpAuthorizationRequestHeader(AsyncHttpClient client) {
        client.addHeader("Content-Type", "application/json");
        client.addHeader("lang", "ar");
        if (Hawk.contains("access_token")) {
            client.addHeader("Authorization", Hawk.get("access_token").toString());
        }
        client.setMaxRetriesAndTimeout(1, 15000);
    }

    //------------------------------------------------- APP SETTINGS API  ---------------------------------------------------------------------//
    public static void getLookUpData() {
        // Requests the navbar settings endpoint with plain headers and caches the result in Hawk
        // for later reads.
        String url = APIConstants.navbar_settings;
        AsyncHttpClient client = new AsyncHttpClient();
        setUpRequestHeader(client);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MyLog.debug("lookupData", response.toString());
                try {
                    // The "data" field is cached as a string only when "status" is true. A false
                    // status or a JSON parse error leaves any previously cached "lookupData"
                    // unchanged.
                    if (response.getBoolean("status")){
                        Hawk.put("lookupData", response.getString("data"));
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject res) {
                super.onFailure(statusCode, headers, e, res);
                MyLog.debug("lookupData", e + "eeeeee");
            }
        });
    }


    /**
     * Posts the device push token to the authorised update_token endpoint, with "ios_token" always
     * sent empty.
     */
    public static void update_token(Activity activity, String android_token){
        String url = APIConstants.update_token;
        AsyncHttpClient client = new AsyncHttpClient();
        setUpAuthorizationRequestHeader(client);

        try {
            JSONObject jsonObjectPost = new JSONObject();
            jsonObjectPost.put("android_token", android_token);
            jsonObjectPost.put("ios_token", "");
            MyLog.debug("update_token", jsonObjectPost.toString());
            // The body is encoded as UTF-8. Any exception while building the JSON or the entity is
            // caught below, and then no request is sent.
            StringEntity entity = new StringEntity(jsonObjectPost.toString(), "UTF-8");
            // The activity is passed as the request context. Both success and failure only log, so
            // callers get no result.
            client.post(activity, url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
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
                    // The two onFailure overloads cover error bodies that arrive as plain text and
                    // those that parse as JSON.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        MyLog.debug("update_token",throwable.toString() + "reeee");
                    }
                });
        } catch (Exception e) {

        }
    }

    public static void computeProductDiscount(Activity activity, Product product,
                                              TextView mTextViewProductPrice, TextView mTextViewProductNewPrice,TextView mTextViewPercentage) {

        double old_price = product.getPrice();
        double new_price = product.getNewPrice();

        // The discount is a percentage of the old price. For example, old 200 and new 150 give 100
        // * 50 / 200 = 25.0, shown as "25.0%".
        double percentage = (100 * (old_price - new_price)) / old_price;
        mTextViewProductPrice.setText("" + old_price);
        mTextViewProductNewPrice.setText(new_price + " " + activity.getResources().getString(R.string.SAR));
        // The strike-through flag is OR-ed onto the existing paint flags. It is set even when the
        // view is about to be hidden.
        mTextViewProductPrice.setPaintFlags(mTextViewProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mTextViewPercentage.setText(String.format(Locale.US,"%.1f",percentage) + "%");
        // The test is exact equality, so only identical prices, such as 100 and 100, count as no
        // discount. The new-price label then shows the old price with the currency.
        if (percentage == 0) {
            mTextViewProductPrice.setVisibility(View.GONE);
            mTextViewPercentage.setVisibility(View.GONE);
            mTextViewProductNewPrice.setText(old_price+" " + activity.getResources().getString(R.string.SAR));
        } else {
            mTextViewProductPrice.setVisibility(View.VISIBLE);
            mTextViewPercentage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Locale.US keeps "." as the decimal separator whatever the device locale is. For example,
     * 12.34 gives "12.3".
     */
    public static String roundDoubleNumber(Double number) {
        return String.format(Locale.US,"%.1f",number);
    }

}
