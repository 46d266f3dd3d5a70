/*
 * Shows the signed-in user's wallet balance and recent transactions, and starts a wallet top-up.
 * When the view is created, getMyWallet sends one authenticated GET request and fills the balance
 * text and transaction list from the JSON reply. The charge button opens an amount dialog. Its
 * confirm button calls getWalletCheckoutId, which asks the server for a checkout id for that
 * amount and then hands the amount and id to the payment screen. Each request shows its own
 * progress dialog, which every success and failure callback dismisses.
 */
package com.lanlador.khudarji.fragments.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.WalletTransactionRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.fragments.home.AccountMenuFragment;
import com.lanlador.khudarji.models.wallet.MyWallet;
import com.lanlador.khudarji.models.wallet.WalletCheckout;
import com.lanlador.khudarji.payment.HyperPayMethod;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletFragment extends Fragment {

    /**
     * Bound in onCreateView and written only later, from getMyWallet's success callback.
     */
    private TextView tv_wallet_balance, tv_transactions_count;
    private RecyclerView rv_my_wallet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_wallet, container, false);
        //Views
        tv_wallet_balance = rootView.findViewById(R.id.tv_wallet_balance);
        tv_transactions_count = rootView.findViewById(R.id.tv_transactions_count);
        // These lookups must happen before getMyWallet is called, because its callback writes into
        // these fields when the reply arrives.
        rv_my_wallet = rootView.findViewById(R.id.rv_my_wallet);

        //View State
        getMyWallet();

        //Listeners
        rootView.findViewById(R.id.btn_charge_wallet).setOnClickListener(view -> {
            // Each tap builds a new amount dialog through showChargeWalletDialog.
            showChargeWalletDialog();
        });

        // Uses replaceFragment rather than the back-stack variant that the other profile screens
        // use.
        rootView.findViewById(R.id.imv_back).setOnClickListener(v ->
                FragmentUtils.replaceFragment(requireActivity(), new AccountMenuFragment(), R.id.content_frame));

        return rootView;
    }

    // region Get Methods
    private void getMyWallet() {
        // Kept as a local so the anonymous handler below can dismiss it in each success and
        // failure callback.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        AsyncHttpClient client = new AsyncHttpClient();
        // Each request creates its own client, so the authorization header has to be set on this
        // instance before the call.
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        String url = APIConstants.my_wallet;
        MyLog.debug("my_wallet", url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("my_wallet", response.toString());

                try {

                    // "message" is read before "status". A reply without "message" throws
                    // JSONException and skips the view update, even when status is true.
                    String message = response.getString("message");
                    if (response.getBoolean("status")) {

                        // "data" is taken as a string and parsed by Gson, so it must hold a JSON
                        // object shaped like MyWallet.
                        MyWallet myWallet = GsonTransformer.transform(response.getString("data"), MyWallet.class);

                        //Update the view
                        tv_wallet_balance.setText(myWallet.getTotal()+" "+getResources().getString(R.string.SAR));
                        // With null transactions the list and count are left untouched. A non-null
                        // list of 5 gives "( <last> 5 <transactions> )", and an empty one gives a
                        // count of 0.
                        if(myWallet.getTransactions() != null) {
                            rv_my_wallet.setLayoutManager(new LinearLayoutManager(requireActivity()));
                            WalletTransactionRecycleAdapter adapter = new WalletTransactionRecycleAdapter(requireActivity(), myWallet.getTransactions());
                            rv_my_wallet.setAdapter(adapter);

                            tv_transactions_count.setText("( "+getResources().getString(R.string.last)+
                                    " " + myWallet.getTransactions().size() + " " +
                                    getResources().getString(R.string.transactions)+" )");
                        }

                    } else {
                        // A false status shows the server's own message in an error dialog, and
                        // the balance is not changed.
                        DialogUtils.ShowSweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException ignored) {
                    // Parse errors are only logged and the user sees nothing. The progress dialog
                    // has already been dismissed above.
                    MyLog.debug("my_wallet", "catch");
                }
            }

            // The library calls this overload when the error body is not JSON. The next one
            // handles a JSON error body, and both react in the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("my_wallet", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("my_wallet", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }
        });
    }

    private void showChargeWalletDialog() {

        // The dialog is built by DialogUtils from the charge layout. The dialog object is passed
        // on so it can be closed only after checkout succeeds.
        Dialog dialog = DialogUtils.setupCustomDialog(requireActivity(), R.layout.dialog_change_wallet);

        EditText et_amount = dialog.findViewById(R.id.et_amount);

        dialog.findViewById(R.id.btn_go_to_payment).setOnClickListener(v -> {
            // The empty-field error is applied first, and the value is parsed only if
            // checkViewEmptyValue then allows it.
            SettingsUtils.setEditTextEmptyError(requireActivity(), et_amount);
            if (SettingsUtils.checkViewEmptyValue(et_amount)) {
                // Input such as "50" becomes 50.0, and "12.5" becomes 12.5.
                double amount = Double.parseDouble(et_amount.getText().toString());
                getWalletCheckoutId(dialog, amount);
            }
        });

        // Closing discards the entered amount and sends no request.
        dialog.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Fetches a checkout id for the given amount and opens the payment screen with it. The charge
     * dialog is passed in so it stays open on any error.
     */
    private void getWalletCheckoutId(Dialog dialog, double amount) {

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);

        // The double is appended to the URL as is, so an amount of 50 gives a URL ending in
        // "50.0".
        String url = APIConstants.get_wallet_checkout + amount;

        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);

        MyLog.debug("get_wallet_checkout", url);

        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                sweetAlertDialog.dismiss();
                MyLog.debug("get_wallet_checkout", response.toString());

                try {

                    String message = response.getString("message");
                    if (response.getBoolean("status")) {

                        JSONObject data = response.getJSONObject("data");
                        // The checkout sits one level down, under data.checkout, and is parsed
                        // from its string form into WalletCheckout.
                        WalletCheckout walletCheckout = GsonTransformer.transform(data.getString("checkout"), WalletCheckout.class);

                        // The amount dialog closes only after a valid checkout is parsed. If the
                        // status is false or the request fails, it stays open so the user can
                        // retry.
                        dialog.dismiss();

                        MyLog.debug("checkout", walletCheckout.getId());
                        // The same amount that was sent to the server is passed along with the
                        // checkout id.
                        HyperPayMethod.openWalletPaymentActivity(requireActivity(), amount, walletCheckout.getId());

                    } else {
                        DialogUtils.ShowSweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE, message);
                    }

                } catch (JSONException ignored) {
                }
            }

            // Network or non-JSON failures close the progress dialog and leave the amount dialog
            // open.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("get_wallet_checkout", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("get_wallet_checkout", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }
        });
    }
    // endregion
}
