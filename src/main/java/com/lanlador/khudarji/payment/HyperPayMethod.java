/*
 * Drives card payment through the com.oppwa checkout SDK and reports the outcome to the app's
 * backend. openOrderPaymentActivity and openWalletPaymentActivity start CheckoutUIActivity with an
 * amount and a checkoutId, and openCheckoutUI builds the SDK's checkout Intent from
 * createCheckoutSettings. getPaymentResult maps the SDK's result code; on success, payOrder posts
 * the order id and resource path to pay_order and shows the server's message. All methods are
 * static and keep no state.
 */
package com.lanlador.khudarji.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.models.order.Order;
import com.lanlador.khudarji.payment.activity.CheckoutUIActivity;
import com.lanlador.khudarji.payment.receiver.CheckoutBroadcastReceiver;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;
import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.provider.Connect;
import com.oppwa.mobile.connect.provider.Transaction;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

public class HyperPayMethod {

    /**
     * The LinkedHashSet keeps VISA before MASTER, and these are the only two brands offered. LIVE
     * mode sends real transactions, not test ones, and the result URL is where the SDK returns to
     * the app after an external redirect.
     */
    public static CheckoutSettings createCheckoutSettings(String checkoutId) {

        Set<String> paymentBrands = new LinkedHashSet<>();
        paymentBrands.add("VISA");
        paymentBrands.add("MASTER");


        /* create checkout settings */
        CheckoutSettings checkoutSettings = new CheckoutSettings(checkoutId, paymentBrands,
                Connect.ProviderMode.LIVE);
        checkoutSettings.setShopperResultUrl("souqiakum://result");

        return checkoutSettings;
    }

    /**
     * Points the SDK at CheckoutBroadcastReceiver in this app's own package and only builds the
     * Intent; the caller must start it.
     */
    public static Intent openCheckoutUI(Activity activity,String checkoutId) {
        /* set componentName */
        ComponentName componentName = new ComponentName(activity.getPackageName(), CheckoutBroadcastReceiver.class.getName());


        /* set up the Intent and start the checkout activity */
        return createCheckoutSettings(checkoutId).createCheckoutActivityIntent(activity,componentName);
    }


    /**
     * The extra keys must match what CheckoutUIActivity reads: from is "order", plus order_id,
     * amount, numItems (the product count) and checkoutId. If checkoutId is null, no activity
     * starts and only a toast is shown.
     */
    public static void openOrderPaymentActivity(Activity activity, Order order) {
        Long orderId = order.getId();
        double amount = order.getTotalPrice();
        String checkoutId = order.getCheckoutId();
        if (checkoutId != null) {
            Intent i = new Intent(activity, CheckoutUIActivity.class);
            i.putExtra("from", "order");
            i.putExtra("order_id", orderId);
            i.putExtra("amount", amount);
            i.putExtra("numItems", order.getProducts().size());
            i.putExtra("checkoutId", checkoutId);
            activity.startActivity(i);

        } else {
            Toast.makeText(activity, "Null checkoutId", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the same extras except that from is "wallet" and there is no order_id or numItems, so
     * the receiving activity must branch on from before reading those.
     */
    public static void openWalletPaymentActivity(Context context, double amount, String checkoutId) {
        if (checkoutId != null) {
            Intent i = new Intent(context, CheckoutUIActivity.class);
            i.putExtra("from", "wallet");
            i.putExtra("amount", amount);
            i.putExtra("checkoutId", checkoutId);
            MyLog.debug("openWalletPaymentActivity",amount+"***"+checkoutId );
            context.startActivity(i);
        } else {
            Toast.makeText(context, "Null checkoutId", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * resultCode carries the checkout result. Codes other than 100 to 102 fall through and
     * nothing happens.
     */
    public static void getPaymentResult(Activity activity, Long orderId, int resultCode, Intent data) {

        // 100 = success, 101 = cancelled, 102 = error (checkout result codes)
        switch (resultCode) {
            case 100: {
                // Only the resource path is passed on; for example, result 100 for order 42 calls
                // payOrder(activity, 42, path).
                Transaction transaction = data.getParcelableExtra(CheckoutActivity.CHECKOUT_RESULT_TRANSACTION);
                String path = data.getStringExtra(CheckoutActivity.CHECKOUT_RESULT_RESOURCE_PATH);
                payOrder(activity, orderId, path);
                break;
            }
            case 101:
                Toast.makeText(activity, "transaction cancelled", Toast.LENGTH_SHORT).show();
                break;
            case 102: {
                // Shows the SDK's error info in an error dialog and logs both the message and the
                // info.
                PaymentError paymentError = data.getParcelableExtra(CheckoutActivity.CHECKOUT_RESULT_ERROR);
                MyLog.debug("CheckoutActivity", "error: " + paymentError.getErrorMessage() + "** " + paymentError.getErrorInfo());
                DialogUtils.ShowSweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE, paymentError.getErrorInfo());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog first and dismisses it in every callback. The authorization header
     * must be set before post, or the request goes out without it.
     */
    public static void payOrder(final Activity context, Long order_id, String response) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(context, sweetAlertDialog);
        String link = APIConstants.pay_order;
        AsyncHttpClient client = new AsyncHttpClient();

        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);

        try {
            final JSONObject requestObject = new JSONObject();
            // The body is {"order_id": id, "response": path}; because JSONObject.put removes a key
            // whose value is null, a null path leaves only order_id.
            requestObject.put("order_id", order_id);
            requestObject.put("response", response);

            MyLog.debug("pay_order", requestObject.toString());

            StringEntity stringEntity = new StringEntity(requestObject.toString(), "UTF-8");

            // The post is asynchronous and this method returns at once, so results arrive only
            // through the handler.
            client.post(context, link, stringEntity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("pay_order", response.toString());
                    sweetAlertDialog.dismiss();
                    try {

                        // The reply must carry message and status. For example,
                        // {"status":true,"message":"Paid"} shows a success dialog reading Paid,
                        // and status false shows the message as an error. A missing key throws
                        // into the catch, which only logs.
                        String message = response.getString("message");

                        boolean status = response.getBoolean("status");
                        if (status) {
                            DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE, message);
                        } else {

                            DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception c) {
                        MyLog.debug("check_available_order_time", "catch");
                    }
                }


                // This overload handles an error body that is not JSON, and the next handles a
                // JSON one; both dismiss the progress dialog and show the same connection error.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    sweetAlertDialog.dismiss();

                    MyLog.debug("pay_order", throwable.toString() + "reeee");

                    SettingsUtils.showInternetError(context, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    sweetAlertDialog.dismiss();

                    MyLog.debug("pay_order", throwable.toString() + "reeee");

                    SettingsUtils.showInternetError(context, throwable);
                }
            });

        } catch (Exception e) {

        }
    }


}
