/*
 * Drives a checkout screen that gathers a delivery address, a day and time slot, a floor, an
 * optional coupon and a payment method into fields, then posts them as one JSON order. When the
 * view is created it loads saved addresses, which may pick the default address as address_id. It
 * also prefills recipient data from the stored user and requests the price totals, which are
 * fetched again after a coupon is accepted or a floor is confirmed. Every server call shows a
 * progress dialog, adds the authorization header, and dismisses the progress dialog in both
 * success and failure. Most replies are read through their "status" and "message" keys, with a
 * false status shown as an error. The day and time lookup needs an address first; after a
 * successful order the screen moves to the orders list and, for card payments, opens the payment
 * screen with the returned order.
 */
package com.lanlador.khudarji.fragments.orders;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.address.SelectOrderAddressRecycleAdapter;
import com.lanlador.khudarji.adapters.order.OrderDayRecycleAdapter;
import com.lanlador.khudarji.adapters.order.OrderStairCostRecycleAdapter;
import com.lanlador.khudarji.adapters.order.OrderTimeRecycleAdapter;
import com.lanlador.khudarji.adapters.order.OrderTotalRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.databinding.FragmentCompleteOrderBinding;
import com.lanlador.khudarji.databinding.RowPaymentMethodsOrderBinding;
import com.lanlador.khudarji.fragments.home.MyOrdersFragment;
import com.lanlador.khudarji.fragments.profile.MyAddressFragment;
import com.lanlador.khudarji.interfaces.OnItemClickListener;
import com.lanlador.khudarji.models.Address;
import com.lanlador.khudarji.models.User;
import com.lanlador.khudarji.models.order.Order;
import com.lanlador.khudarji.models.order.OrderTotalsResponse;
import com.lanlador.khudarji.models.order.StairCost;
import com.lanlador.khudarji.models.product.Day;
import com.lanlador.khudarji.models.product.Time;
import com.lanlador.khudarji.payment.HyperPayMethod;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteOrderFragment extends Fragment {
    /**
     * View binding for the whole screen, set in onCreateView and read by every click handler and
     * network callback, so those must only run while the view exists.
     */
    private FragmentCompleteOrderBinding binding;
    /**
     * Binding of the included payment-method layout; its clickable rows are the view ids used as
     * keys in paymentMethodsIdHash.
     */
    private RowPaymentMethodsOrderBinding bindingPayment;
    /**
     * Replaced wholesale by getMyAddresses on each successful load and handed to the address
     * dialog; it stays empty until the first reply arrives, so the dialog opened earlier shows no
     * rows.
     */
    ArrayList<Address> addressArrayList;

    /**
     * Order state sent to the server, all kept as strings: an empty string means nothing chosen
     * yet, ids are stored as their decimal text, and stair_num "0" is shown as the
     * elevator/ground-floor label. copoun_code holds only a code the server has accepted.
     */
    private String address_id = "",
            delivery_date = "", delivery_time = "",
            copoun_code = "", payment_type = "cash",
            stair_num = "0";

    /**
     * Maps each payment row id to its payment code. Only the key set is read, to clear every row's
     * highlight. Visa and Mastercard share "credit_cards", so the code alone cannot tell which of
     * the two rows was picked; the row id passed with it does that.
     */
    private HashMap<Integer, String> paymentMethodsIdHash = new HashMap<Integer, String>() {{
        put(R.id.linear_cash, "cash");
        put(R.id.linear_mada, "mada");
        put(R.id.linear_stc_pay, "stc_pay");
        put(R.id.linear_visa, "credit_cards");
        put(R.id.linear_mastercard, "credit_cards");
        put(R.id.linear_mada_online, "mada_online");
        put(R.id.linear_wallet, "wallet");
    }};

    /**
     * List index of the address whose id equals address_id, or -1 when none matched. It is set
     * only while addresses load; tapping another address in the dialog changes address_id but not
     * this index.
     */
    int selected_position = -1;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so state
     * is kept in fields rather than passed in here.
     */
    public CompleteOrderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_complete_order, container, false);
        binding = FragmentCompleteOrderBinding.inflate(inflater, container, false);
        bindingPayment = binding.layoutPaymentMethods;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh empty list means the address button works, showing no rows, even before the
        // address request returns.
        addressArrayList = new ArrayList<>();

        // Runs asynchronously; the rest of the setup below does not wait for it.
        getMyAddresses();

        binding.btnSelectOrderAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lambda reads the fields when clicked, so it sees the list and index as last
                // set by getMyAddresses, not their values at setup time.
                showOrderAddressDialog(addressArrayList, selected_position);
            }
        });

        binding.btnAddNewAddress.setOnClickListener(view1 -> {

            // Puts the address management screen in content_frame on the back stack, so the user
            // can come back here.
            FragmentUtils.replaceFragmentWithBackStack(requireActivity(),
                    new MyAddressFragment(),
                    R.id.content_frame);

        });

        // Each row passes the root view so setPaymentMethodSelected can look up every row by id.
        // Visa and Mastercard send the same code but different ids, so the right row is
        // highlighted.
        bindingPayment.linearWallet.setOnClickListener(view1 -> setPaymentMethodSelected(binding.getRoot(), "wallet", R.id.linear_wallet));
        bindingPayment.linearCash.setOnClickListener(view1 -> setPaymentMethodSelected(binding.getRoot(), "cash", R.id.linear_cash));
        bindingPayment.linearMada.setOnClickListener(view1 -> setPaymentMethodSelected(binding.getRoot(), "mada", R.id.linear_mada));
        bindingPayment.linearStcPay.setOnClickListener(view1 -> setPaymentMethodSelected(binding.getRoot(), "stc_pay", R.id.linear_stc_pay));
        bindingPayment.linearVisa.setOnClickListener(view1 -> setPaymentMethodSelected(binding.getRoot(), "credit_cards", R.id.linear_visa));
        bindingPayment.linearMastercard.setOnClickListener(view1 -> setPaymentMethodSelected(binding.getRoot(), "credit_cards", R.id.linear_mastercard));
        bindingPayment.linearMadaOnline.setOnClickListener(view1 -> setPaymentMethodSelected(binding.getRoot(), "mada_online", R.id.linear_mada_online));

        binding.btnAddCoupon.setOnClickListener(view1 -> showCouponDialog());

        binding.btnSelectOrderDayTime.setOnClickListener(view1 -> {

            // The time lookup posts address_id, so it is blocked with a toast while no address has
            // been picked and no default was found.
            if (!address_id.equals(""))
                getOrderDayTime();
            else
                Toast.makeText(requireActivity(), getResources().getString(R.string.please_select_address), Toast.LENGTH_SHORT).show();
        });


        // A click on the floor field asks the server for stair options; the floor then reaches the
        // field only through that dialog's yes button.
        binding.etFloorNum.setOnClickListener(view1 -> checkStairAvailable());


        // user_data is kept in Hawk as a JSON string of a User. When it exists, the recipient
        // fields and the STC number are prefilled with its name and phone; otherwise they keep
        // their layout values.
        if (Hawk.contains("user_data")) {
            User user = GsonTransformer.transform(Hawk.get("user_data").toString(), User.class);
            binding.etRecipientName.setText(user.getName());
            binding.etRecipientPhone.setText(user.getPhone());
            binding.etStcNumber.setText(user.getPhone());
        }


        // First totals request, sent with an empty coupon and stair_num "0".
        getOrderTotals();

        binding.btnSendOrder.setOnClickListener(view1 -> {

            // Only STC Pay needs an extra field: the number field is flagged when empty, and the
            // order is built only when SettingsUtils.checkViewEmptyValue returns true. Address,
            // date and time are not checked here, so unset ones go out as empty strings.
            if (payment_type.equals("stc_pay")) {
                SettingsUtils.setEditTextEmptyError(requireActivity(), binding.etStcNumber);
                if (SettingsUtils.checkViewEmptyValue(binding.etStcNumber))
                    setNewOrderParameters();
            } else {
                setNewOrderParameters();
            }
        });


        // The back button does not pop the stack; it places a new orders screen in content_frame
        // on the back stack.
        binding.imvBack.setOnClickListener(view1 -> FragmentUtils.replaceFragmentWithBackStack(requireActivity(),
                new MyOrdersFragment(),
                R.id.content_frame));


    }

    /**
     * The request body is built from the fields at send time: the chosen address, date, time id,
     * payment code, floor and accepted coupon. The recipient fields and notes are sent as typed.
     */
    private void setNewOrderParameters() {

        // If building the body throws, the exception is dropped with no message and addNewOrder is
        // never called.
        try {
            JSONObject object = new JSONObject();
            // Ids are sent as strings, e.g. an address with id 42 is sent as "42".
            object.put("address_id", address_id);
            object.put("delivery_date", delivery_date);
            object.put("delivery_time", delivery_time);
            object.put("payment_method", payment_type);
            // "0" unless a floor was confirmed in the stair dialog.
            object.put("stair_no", stair_num);

            object.put("recipient_name", binding.etRecipientName.getText().toString());
            object.put("recipient_phone", binding.etRecipientPhone.getText().toString());
            object.put("user_notes", binding.etNote.getText().toString());

            // Empty unless checkCoupon saw the server accept a code, so a typed but rejected code
            // is never sent.
            object.put("copoun_code", copoun_code);

            // The STC Pay number is added only for that payment method; other methods omit the key
            // entirely.
            if (payment_type.equals("stc_pay")) {
                object.put("stc_pay_number", binding.etStcNumber.getText().toString());
            }
            object.put("platform", "android");
            MyLog.debug("new_order", object.toString());

            // Posts asynchronously; the reply decides navigation and any online payment.
            addNewOrder(object);
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the payment code, then makes the chosen row the only highlighted one. The STC number
     * panel is hidden first and shown again only for stc_pay, so switching to another method hides
     * it. Every id in paymentMethodsIdHash must exist under the given view, because each lookup is
     * used without a null check.
     */
    private void setPaymentMethodSelected(View view, String payment_type, int layout_id) {
        binding.viewStcPay.setVisibility(View.GONE);
        this.payment_type = payment_type;
        MyLog.debug("payment_type", payment_type);

        // Clearing all rows before highlighting one keeps exactly one row marked, including the
        // case where the same row is tapped twice.
        for (int key : paymentMethodsIdHash.keySet()) {
            LinearLayout layout = view.findViewById(key);
            layout.setBackground(null);
        }

        if (this.payment_type.equals("stc_pay"))
            binding.viewStcPay.setVisibility(View.VISIBLE);

        LinearLayout layout = view.findViewById(layout_id);
        layout.setBackground(getResources().getDrawable(R.drawable.stork_round_rect_green_8dp));

    }


    /**
     * Fetches the stair options with GET. On a true status it builds a list headed by a zero entry
     * and opens the stair dialog; on a false status it shows the server message as an error.
     */
    private void checkStairAvailable() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);

        //api url
        String check_stair_available = APIConstants.check_stair_available;
        // A new client per request, with the authorization header added before the call.
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);

        client.get(requireActivity(), check_stair_available, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("check_stair_available", response.toString());
                sweetAlertDialog.dismiss();

                try {
                    // Get the 'message' value
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");

                    if (status) {
                        JSONArray dataArray = response.getJSONArray("data");
                        ArrayList<StairCost> stairCostArrayList = new ArrayList<>();
                        // An entry built from zeros goes first, so the list always offers a zero
                        // choice even when data is empty; a stair number of 0 is later shown as
                        // the elevator/ground-floor label.
                        stairCostArrayList.add(new StairCost(0, 0, "0"));

                        for (int i = 0; i < dataArray.length(); i++) {

                            // Each element of data is mapped to a StairCost through its JSON text.
                            StairCost stairCost = GsonTransformer.transform(
                                    dataArray.getJSONObject(i).toString(),
                                    StairCost.class);

                            stairCostArrayList.add(stairCost);
                        }

                        // The dialog opens even when the server sent no entries, with only the
                        // zero row in it.
                        showOrderStairCostDialog(stairCostArrayList);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the progress dialog was already dismissed
                    // above.
                    MyLog.debug("check_stair_available", "catch");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("check_stair_available", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("check_stair_available", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }

        });

    }


    /**
     * A row tap changes stair_num at once, before any confirmation. Yes writes it into the floor
     * field and refetches totals. No and the close button rebuild stair_num from the field text,
     * which drops the unconfirmed tap.
     */
    private void showOrderStairCostDialog(List<StairCost> stairCostList) {
        Dialog popupView = DialogUtils.setupCustomDialog(requireActivity(), R.layout.dialog_order_stair_cost);

        RecyclerView rv_order_stair_cost = popupView.findViewById(R.id.rv_stairs);

        Button btn_yes = popupView.findViewById(R.id.btn_yes);
        Button btn_no = popupView.findViewById(R.id.btn_no);

        OrderStairCostRecycleAdapter mAdapter = new OrderStairCostRecycleAdapter(requireActivity(), stairCostList, stairCost -> {
            // Stored as the decimal text of the stair number, e.g. 3 becomes "3".
            stair_num = stairCost.getStairNo() + "";
            MyLog.debug("stair_num", stair_num);
        });

        rv_order_stair_cost.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rv_order_stair_cost.setAdapter(mAdapter);


        btn_yes.setOnClickListener(view -> {

            // "0" is shown as the localized elevator/ground-floor text; any other value is shown
            // as the number itself.
            if (stair_num.equals("0"))
                binding.etFloorNum.setText(getResources().getString(R.string.elevator_ground_floor));
            else
                binding.etFloorNum.setText(stair_num);

            MyLog.debug("stair_num YES", stair_num);
            popupView.dismiss();
            // Totals are fetched again because that request carries stair_no, so the floor can
            // change the price.
            getOrderTotals();
        });


        btn_no.setOnClickListener(view -> {
            String current_stair = binding.etFloorNum.getText().toString();

            // Reads the confirmed value back from the field. For example, with the field showing
            // "3", tapping the row for 5 and then no sets stair_num back to "3"; an empty field or
            // the elevator label gives "0".
            if (current_stair.isEmpty() || current_stair.equals(getResources().getString(R.string.elevator_ground_floor)))
                stair_num = "0";
            else
                stair_num = current_stair;
            MyLog.debug("stair_num NO", stair_num);
            popupView.dismiss();
        });

        // Closing undoes an unconfirmed row tap, as no does.
        popupView.findViewById(R.id.dismiss).setOnClickListener(view -> btn_no.performClick());

    }

    //<editor-fold desc="Order Day Time Start">
    private void showOrderDayTimeDialog(ArrayList<Day> dayArrayList) {
        // Builds a full-screen dialog with a transparent window background. All three buttons only
        // close it, so a time already tapped stays chosen even after no.
        Dialog popupView = new Dialog(requireContext());
        popupView.setContentView(R.layout.dialog_order_day_time);
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //show popup
        popupView.show();

        // Days are listed horizontally; times for the selected day are shown in the second list,
        // which is refilled on each day tap.
        RecyclerView rv_delivery_days = popupView.findViewById(R.id.rv_delivery_days);
        RecyclerView rv_delivery_times = popupView.findViewById(R.id.rv_delivery_times);

        Button btn_yes = popupView.findViewById(R.id.btn_yes);
        Button btn_no = popupView.findViewById(R.id.btn_no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.dismiss();
            }
        });

        popupView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupView.dismiss();
            }
        });

        // The first day is selected when the dialog opens, so the times list is filled at once.
        // delivery_date and delivery_time change only when a time row is tapped.
        if (dayArrayList.size() > 0)
            setDaySelected(dayArrayList.get(0), rv_delivery_times);

        // set days adapter to RecycleView//////////////////////
        OrderDayRecycleAdapter mAdapter = new OrderDayRecycleAdapter(requireActivity(), dayArrayList, new OnItemClickListener<Day>() {
            @Override
            public void onItemClick(Day day) {

                setDaySelected(day, rv_delivery_times);

            }
        });

        rv_delivery_days.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_delivery_days.setAdapter(mAdapter);
    }

    /**
     * Builds a new times adapter for the given day each call, replacing the previous one. The day
     * is captured by the listener, so a tapped time is always paired with that day's date.
     */
    private void setDaySelected(Day day, RecyclerView rv_delivery_times) {
        List<Time> timeArrayList = day.getTimes();
        // set times adapter to RecycleView//////////////////////
        OrderTimeRecycleAdapter mAdapter = new OrderTimeRecycleAdapter(requireActivity(), timeArrayList, new OnItemClickListener<Time>() {
            @Override
            public void onItemClick(Time time) {
                // The date is sent as the server gave it, and the time as its id; e.g. a time with
                // id 7 gives delivery_time "7".
                delivery_date = day.getDate();
                delivery_time = String.valueOf(time.getId());
                // The summary reads as day name, date, " - ", then the time text.
                binding.tvOrderDateTime.setText(day.getDay() + " " + day.getDate() + " - " + time.getTime());
                binding.tvOrderDateTime.setVisibility(View.VISIBLE);
                // Padding values are in pixels, since View.setPadding takes pixels.
                binding.btnSelectOrderDayTime.setPadding(8, 8, 8, 8);
            }
        });

        rv_delivery_times.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_delivery_times.setAdapter(mAdapter);
    }

    /**
     * Posts address_id to get the available delivery days. Days with an empty date are dropped; an
     * empty result shows the no-available-time error, otherwise the day/time dialog opens.
     */
    private void getOrderDayTime() {

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);

        AsyncHttpClient client = new AsyncHttpClient();
        String check_available_order_time = APIConstants.check_available_order_time;
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        MyLog.debug("check_available_order_time", check_available_order_time);
        try {
            JSONObject jsonObject = new JSONObject();
            // Slots depend on the address, which is why the send button's caller requires one
            // first.
            jsonObject.put("address_id", address_id);

            MyLog.debug("check_available_order_time", jsonObject.toString());

            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");

            client.post(requireActivity(), check_available_order_time, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("check_available_order_time", response.toString());
                    sweetAlertDialog.dismiss();

                    try {
                        // Get the 'message' value
                        String message = response.getString("message");
                        boolean status = response.getBoolean("status");

                        if (status) {
                            JSONArray dataArray = response.getJSONArray("data"); // Get the 'data' JSON array

                            ArrayList<Day> dayArrayList = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {

                                Day day = GsonTransformer.transform(
                                        dataArray.getJSONObject(i).toString(),
                                        Day.class);

                                // Only days with a non-empty date are kept; a null date would
                                // throw here, and the catch below would then skip the whole list.
                                if (day.getDate().length() > 0)
                                    dayArrayList.add(day);
                            }
                            // Reached when data is empty or every day lacked a date.
                            if (dayArrayList.isEmpty()) {
                                DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE,
                                        getResources().getString(R.string.no_company_available_time));

                            } else {
                                showOrderDayTimeDialog(dayArrayList);
                            }

                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception e) {
                        MyLog.debug("check_available_order_time", "catch");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("check_available_order_time", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("check_available_order_time", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

            });
        } catch (Exception e) {
        }
    }
    //</editor-fold>

    //<editor-fold desc="Discount coupon Start">
    private void showCouponDialog() {

        // A full-screen dialog for typing a coupon; it closes only on no, on dismiss, or when the
        // server accepts the code.
        Dialog popupView = new Dialog(requireContext());
        popupView.setContentView(R.layout.dialog_discount_coupon);
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //show popup
        popupView.show();

        EditText et_coupon = popupView.findViewById(R.id.et_coupon);

        Button btn_yes = popupView.findViewById(R.id.btn_yes);
        Button btn_no = popupView.findViewById(R.id.btn_no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is flagged when empty, and no request is made until some text is
                // typed.
                SettingsUtils.setEditTextEmptyError(requireActivity(), et_coupon);
                if (!TextUtils.isEmpty(et_coupon.getText().toString())) {
                    checkCoupon(popupView, et_coupon.getText().toString());
                }
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.dismiss();
            }
        });

        popupView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupView.dismiss();
            }
        });

    }

    /**
     * Posts the typed code. On acceptance it closes the coupon dialog, stores the code, shows the
     * server message and refetches totals. On rejection the dialog stays open for another try, and
     * any earlier accepted code stays in copoun_code.
     */
    private void checkCoupon(Dialog popupView, String coupon_code) {

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);

        //api url
        String check_coupon = APIConstants.check_coupon;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        MyLog.debug("check_coupon", check_coupon);
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("copoun_code", coupon_code);
            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

            client.post(requireActivity(), check_coupon, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("check_coupon", response.toString());
                    sweetAlertDialog.dismiss();
                    try {
                        String message = response.getString("message");
                        boolean status = response.getBoolean("status");

                        if (status) {
                            popupView.dismiss();
                            // The only place copoun_code is set, so only accepted codes reach
                            // totals and the order.
                            copoun_code = coupon_code;
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
                            // Totals are fetched again so they include the coupon now sent in
                            // their request.
                            getOrderTotals();
                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception e) {
                        MyLog.debug("check_coupon", "catch");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("check_coupon", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("check_coupon", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

            });
        } catch (Exception e) {
        }
    }
    //</editor-fold>

    //<editor-fold desc="Select Address Start">
    private void getMyAddresses() {

        // Loads the saved addresses, rebuilds the list, chooses the default address when none is
        // picked, and records the matching index and label. It also switches between the
        // no-address text and the select button.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);

        String my_addresses = APIConstants.my_addresses;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);

        // This call uses the overload without a context, unlike the other requests here.
        client.get(my_addresses, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("my_addresses", response.toString());

                try {
                    // Get the 'message' value
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");

                    if (status) {
                        JSONArray dataArray = response.getJSONArray("data"); // Get the 'data' JSON array

                        // A new list on every load keeps repeated loads from duplicating rows.
                        addressArrayList = new ArrayList<>();

                        for (int i = 0; i < dataArray.length(); i++) {

                            Address address = GsonTransformer.transform(
                                    dataArray.getJSONObject(i).toString(),
                                    Address.class);

                            addressArrayList.add(address);

                            // A default is chosen only while nothing is picked, and the first
                            // default wins. For example, with ids 4 (not default), 9 (default) and
                            // 12 (default), address_id becomes "9" and stays so for 12.
                            if (address_id.equals("")) {
                                if (address.getIsDefault() == 1) {
                                    address_id = String.valueOf(address.getId());
                                    MyLog.debug("address_id", address_id);
                                }
                            }
                            // This records the list index of whichever address matches address_id,
                            // so the address dialog can preselect it, and shows it again when the view is
                            // made anew. If nothing matches, selected_position keeps its earlier
                            // value, which starts at -1.
                            if (address_id.equals("" + address.getId())) {
                                selected_position = i;
                                binding.tvOrderAddress.setVisibility(View.VISIBLE);
                                binding.tvOrderAddress.setText(address.getName() + "\n" + address.getDescription());
                            }
                        }

                        // With no saved addresses the select button is hidden and the no-address
                        // text is shown instead; the add-address button is left as it is.
                        if (addressArrayList.isEmpty()) {
                            binding.tvNoAddressSaved.setVisibility(View.VISIBLE);
                            binding.btnSelectOrderAddress.setVisibility(View.GONE);
                        } else {
                            binding.tvNoAddressSaved.setVisibility(View.GONE);
                            binding.btnSelectOrderAddress.setVisibility(View.VISIBLE);
                        }


                    } else {
                        // A false status shows the server message, and the earlier list stays in
                        // place.
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                    }


                } catch (JSONException e) {
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("my_addresses", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("my_addresses", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }

        });
    }

    /**
     * The parameters shadow the fields of the same names. A tap sets address_id and the label at
     * once; yes and no both just close the dialog. A delivery date and time chosen for the earlier
     * address stay set.
     */
    private void showOrderAddressDialog(ArrayList<Address> addressArrayList, int selected_position) {
        Dialog popupView = DialogUtils.setupCustomDialog(requireActivity(), R.layout.dialog_order_select_address);

        RecyclerView rv_my_addresses = popupView.findViewById(R.id.rv_my_addresses);

        // set address adapter to RecycleView
        SelectOrderAddressRecycleAdapter adapter = new SelectOrderAddressRecycleAdapter(requireActivity(), addressArrayList, new OnItemClickListener<Address>() {
            @Override
            public void onItemClick(Address address) {
                address_id = String.valueOf(address.getId());
                binding.tvOrderAddress.setText(address.getName() + "\n" + address.getDescription());
                binding.tvOrderAddress.setVisibility(View.VISIBLE);
                MyLog.debug("address_id", address_id);
            }
        });

        rv_my_addresses.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rv_my_addresses.setAdapter(adapter);

        // The adapter is asked to preselect a row only when a matching index is known.
        if (selected_position != -1) {
            adapter.setSelectedAddress(selected_position);
        }

        popupView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.dismiss();
            }
        });

        popupView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.dismiss();
            }
        });

    }
    //</editor-fold>

    //<editor-fold desc="New Order Start">
    private void addNewOrder(JSONObject jsonParams) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        //api url
        String create_new_order = APIConstants.create_new_order;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        MyLog.debug("create_new_order", create_new_order);
        MyLog.debug("create_new_order", jsonParams.toString());
        try {
            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
            client.post(requireActivity(), create_new_order, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("create_new_order", response.toString());
                    sweetAlertDialog.dismiss();
                    try {
                        String message = response.getString("message");
                        boolean status = response.getBoolean("status");

                        if (status) {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
                            FragmentUtils.replaceFragmentWithBackStack(requireActivity(),
                                    new MyOrdersFragment(),
                                    R.id.content_frame);

                            // Only these two codes open the online payment screen; cash, wallet,
                            // mada and stc_pay finish here.
                            if (payment_type.equals("credit_cards") || payment_type.equals("mada_online")) {

                                // Needs a data object in the reply; without one the exception is
                                // only logged, after navigation has already happened.
                                Order order = GsonTransformer.transform(
                                        response.getJSONObject("data").toString(),
                                        Order.class);

                                HyperPayMethod.openOrderPaymentActivity(requireActivity(), order);
                            }

                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception e) {
                        MyLog.debug("create_new_order", "catch");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("create_new_order", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("create_new_order", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }
            });
        } catch (Exception e) {
        }

    }
    //</editor-fold>

    private void getOrderTotals() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        //api url
        String get_total_price = APIConstants.get_total_price;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        MyLog.debug("get_total_price", get_total_price);
        try {

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("copoun_code", copoun_code);
            jsonParams.put("stair_no", stair_num);
            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
            client.post(requireActivity(), get_total_price, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    sweetAlertDialog.dismiss();
                    MyLog.debug("get_total_price", response.toString());

                    OrderTotalsResponse totalsResponse = GsonTransformer.transform(
                            response.toString(),
                            OrderTotalsResponse.class);

                    // A new layout manager and adapter on every call replace the previous rows
                    // instead of adding to them.
                    binding.rvOrderTotals.setLayoutManager(new LinearLayoutManager(requireActivity()));
                    binding.rvOrderTotals.setAdapter(new OrderTotalRecycleAdapter(requireActivity(), totalsResponse.getTotalPrices()));
                    binding.rvOrderTotals.setNestedScrollingEnabled(false);

                    // Built from localized parts, e.g. a balance of 120 gives the you_have text, "
                    // 120 ", then the SAR text.
                    bindingPayment.tvWalletBalance.setText(getResources().getString(R.string.you_have) + " " + totalsResponse.getWalletBalance() + " " +
                            getResources().getString(R.string.SAR));

                    // A zero cashback hides the list; any other value shows it filled from
                    // getCasbackValues.
                    if (totalsResponse.getCasbackValue() == 0) {
                        binding.rvCasbackValues.setVisibility(View.GONE);
                    } else {
                        binding.rvCasbackValues.setVisibility(View.VISIBLE);
                        binding.rvCasbackValues.setLayoutManager(new LinearLayoutManager(requireActivity()));
                        binding.rvCasbackValues.setAdapter(new OrderTotalRecycleAdapter(requireActivity(), totalsResponse.getCasbackValues()));
                        binding.rvCasbackValues.setNestedScrollingEnabled(false);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("get_total_price", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("get_total_price", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }
            });
        } catch (Exception e) {
        }

    }


}
