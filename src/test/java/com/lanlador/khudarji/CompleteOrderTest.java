/*
 * Drives the order-completion screen end to end under Robolectric. Each test opens the screen from
 * a cart built through CartTest and works its widgets and dialogs. It then checks both the shown
 * text and what the backend holds, reading the backend through call. Private helpers share the
 * steps: openCompleteOrder reaches a settled screen, dialogWith waits for a showing dialog holding
 * a given view, and pickDayTime fills the day and time picker. sendWithVisa or chargeWallet start
 * a payment, and checkout carries it through the started checkout activity and back. The static
 * approvePayments flag on CheckoutActivity outlives each test, so the test that sets it restores
 * it in a finally block.
 */
package com.lanlador.khudarji;

import static com.lanlador.khudarji.CartTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.fragments.home.MyOrdersFragment;
import com.lanlador.khudarji.fragments.orders.CompleteOrderFragment;
import com.lanlador.khudarji.fragments.profile.MyAddressFragment;
import com.lanlador.khudarji.payment.activity.CheckoutUIActivity;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Complete order, then payment (CheckoutUIActivity, HyperPayMethod). Cart: product 1 (20 SAR) x2, delivery 10. */
public class CompleteOrderTest extends AppTest {

    /**
     * The totals trace as 40.00 for two units plus 10.00 delivery, giving 50.00, and the cashback
     * row shows 2% of that, 1.00. After floor 2 adds a 10.00 fee the total becomes 60.00, which is
     * the figure the sent order must carry.
     */
    @Test
    public void sendCreatesTheOrderFromTheCartEmptiesItAndLeadsToTheOrders() throws Exception {
        MainActivity main = openCompleteOrder();
        View view = currentFragment(main).requireView();
        assertEquals("المنزل\nالرياض، حي النرجس، شارع الأمير سلطان", text(view, R.id.tv_order_address));
        assertEquals(List.of("سعر المنتجات", "40.00 ر.س", "رسوم التوصيل", "10.00 ر.س", "الإجمالي", "50.00 ر.س"), totals(view));
        assertEquals(List.of("استرداد نقدي 2.00%", "1.00 ر.س"), texts(view.findViewById(R.id.rv_casback_values)));
        assertEquals("لديك 150.0 ر.س", text(view, R.id.tv_wallet_balance));

        // Posting just an address id to the create endpoint answers with delivery days in data.
        // Index 1 is the same day that row 1 of the picker shows, so its day and date build the
        // expected label.
        JSONObject day = call("POST", "users/orders/create", "{\"address_id\":1}").getJSONArray("data").getJSONObject(1);
        pickDayTime(view, 1, 1);
        assertEquals(day.getString("day") + " " + day.getString("date") + " - 12:00 - 15:00", text(view, R.id.tv_order_date_time));
        click(view, R.id.btn_select_order_day_time); // another day looked at, and no time taken
        Dialog days = dialogWith(R.id.rv_delivery_days);
        rows(days.findViewById(R.id.rv_delivery_days)).get(2).performClick();
        // Cancelling with btn_no after tapping another day must leave the earlier choice in place,
        // as the order's delivery date checked below proves.
        days.findViewById(R.id.btn_no).performClick();
        click(view, R.id.et_floor_num);
        Dialog floors = dialogWith(R.id.rv_stairs);
        rows(floors.findViewById(R.id.rv_stairs)).get(2).performClick();
        // Row 2 is floor 2. Confirming asks the server again, so the wait lasts until the 10.00
        // floor fee lifts the total to 60.00.
        floors.findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> totals(view).contains("60.00 ر.س"));
        click(view, R.id.et_floor_num); // another floor tapped, and the dialog closed
        floors = dialogWith(R.id.rv_stairs);
        rows(floors.findViewById(R.id.rv_stairs)).get(3).performClick();
        // Closing with dismiss must drop the row 3 tap, so the order below still carries a 10.00
        // stair cost.
        floors.findViewById(R.id.dismiss).performClick();
        click(view, R.id.btn_send_order);
        waitUntil(() -> currentFragment(main) instanceof MyOrdersFragment);

        JSONObject order = order();
        assertEquals(1, order.getJSONObject("address").getInt("id"));
        // Date and time are joined with a space so that one assertion covers both fields against
        // the picked day and the row 1 slot.
        assertEquals(day.getString("date") + " 12:00 - 15:00", order.getString("delivery_date") + " " + order.getString("delivery_time"));
        // No payment method was tapped, so cash is expected. Quantity 2 and the total of 60.0 come
        // from the cart and the floor fee.
        assertEquals("cash 2 60.0 10.0", order.getString("payment_method") + " " + order.getInt("quantity") + " "
                + order.getDouble("total_price") + " " + order.getDouble("stair_cost"));
        // Sending an order must also leave the server-side cart empty.
        assertEquals(0, call("GET", "users/cart", null).getJSONArray("data").length());
    }

    /**
     * Floor and coupon are applied by the server, so totals are read from the list after each
     * reply. Labels and values alternate, so subList(4, 6) is the third pair, the floor fee.
     */
    @Test
    public void floorAndCouponChangeTheServerTotals() {
        View view = currentFragment(openCompleteOrder()).requireView();
        click(view, R.id.et_floor_num);
        Dialog dialog = dialogWith(R.id.rv_stairs);
        List<View> rows = rows(dialog.findViewById(R.id.rv_stairs));
        // Rows 0 and 4 are the first and last entries of the floor list; their labels are joined
        // so that one assertion checks both.
        assertEquals("الدور الأرضي / مصعد الدور 4 فأعلى", text(rows.get(0), R.id.tv_stair) + " " + text(rows.get(4), R.id.tv_stair));
        rows.get(2).performClick();
        dialog.findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> totals(view).contains("60.00 ر.س"));
        assertEquals("2", text(view, R.id.et_floor_num));
        assertEquals(List.of("رسوم الدور", "10.00 ر.س"), totals(view).subList(4, 6));

        click(view, R.id.btn_add_coupon);
        dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.et_coupon);
        // An empty code must be refused on the field itself, before any request is made.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("هذا الحقل مطلوب", code.getError().toString());
        code.setText("WRONG");
        dialog.findViewById(R.id.btn_yes).performClick();
        // A wrong code reaches the server, and its refusal shows in a dialog, read through alert.
        waitUntil(() -> alert().contains("كود الخصم غير صحيح"));
        code.setText("SAVE10");
        dialog.findViewById(R.id.btn_yes).performClick();
        // With the coupon the figures hang together: 60.00 less 4.00 gives 56.00, and the cashback
        // row's 1.12 is 2% of 56.00.
        waitUntil(() -> totals(view).containsAll(List.of("خصم الكوبون", "-4.00 ر.س", "56.00 ر.س")));
        assertEquals(List.of("استرداد نقدي 2.00%", "1.12 ر.س"), texts(view.findViewById(R.id.rv_casback_values)));
    }

    /**
     * Leaving for the address screen and coming back must keep the default address. The address
     * dialog marks the current entry in dark_blue, and picking row 1 switches to the second
     * address, which appears as id 2 in the sent order.
     */
    @Test
    public void chosenAddressAndPaymentGoIntoTheOrderAndStcPayAsksForItsNumber() throws Exception {
        MainActivity main = openCompleteOrder();
        click(currentFragment(main).requireView(), R.id.btn_add_new_address);
        assertTrue(currentFragment(main) instanceof MyAddressFragment);
        waitUntil(AppTest::settled);
        main.onBackPressed();
        waitUntil(() -> currentFragment(main) instanceof CompleteOrderFragment && settled());
        View view = currentFragment(main).requireView();
        assertEquals("المنزل\nالرياض، حي النرجس، شارع الأمير سلطان", text(view, R.id.tv_order_address));
        click(view, R.id.btn_select_order_address);
        List<View> rows = rows(dialogWith(R.id.rv_my_addresses).findViewById(R.id.rv_my_addresses));
        assertEquals(main.getColor(R.color.dark_blue), ((TextView) rows.get(0).findViewById(R.id.tv_address)).getCurrentTextColor());
        rows.get(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("العمل\nالرياض، حي العليا، طريق الملك فهد", text(view, R.id.tv_order_address));

        // Each method is tapped in turn, and only the tapped one may have a background. The loop
        // ends on stc_pay, the last entry, so its number field is showing afterwards.
        int[] methods = {R.id.linear_wallet, R.id.linear_cash, R.id.linear_mada, R.id.linear_visa,
                R.id.linear_mastercard, R.id.linear_mada_online, R.id.linear_stc_pay};
        for (int chosen : methods) {
            click(view, chosen);
            for (int id : methods) assertEquals(id == chosen, view.findViewById(id).getBackground() != null);
        }
        assertEquals(View.VISIBLE, view.findViewById(R.id.view_stc_pay).getVisibility());
        pickDayTime(view, 0, 0);
        EditText number = view.findViewById(R.id.et_stc_number);
        // An empty number must block sending and set an error on the field. The send that follows
        // with a number goes through.
        number.setText("");
        click(view, R.id.btn_send_order);
        assertEquals("هذا الحقل مطلوب", number.getError().toString());
        number.setText("0511111111");
        click(view, R.id.btn_send_order);
        waitUntil(() -> currentFragment(main) instanceof MyOrdersFragment);
        assertEquals("2 stc_pay", order().getJSONObject("address").getInt("id") + " " + order().getString("payment_method"));
    }

    /** The checkout stand-in answers unpaid unless test code sets it to paid. */
    @Test
    public void orderPaymentAndWalletChargeLeftUnpaidShowTransactionCancelled() throws Exception {
        // With approvePayments left false, both the order payment and the wallet charge end with
        // the checkout screen finishing and a cancel toast. The order stays waiting for payment
        // and unpaid, and the wallet stays at 150.0.
        MainActivity main = openCompleteOrder();
        assertTrue(sendWithVisa(main).isFinishing());
        assertEquals("transaction cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("waiting_for_payment 0", order().getString("status") + " " + order().getInt("is_paid"));

        // The toast record is cleared so that the next read can only see the wallet flow's toast,
        // not the one left by the order.
        ShadowToast.reset();
        assertTrue(chargeWallet(main).isFinishing());
        assertEquals("transaction cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(150.0, call("GET", "users/wallet", null).getJSONObject("data").getDouble("total"), 0);
    }

    @Test
    public void paidCheckoutPaysTheOrderOnTheServerAndChargesTheWallet() throws Exception {
        // The flag is static and outlives this test, so the finally block puts it back to false
        // for the tests that expect the unpaid answer.
        CheckoutActivity.approvePayments = true;
        try {
            MainActivity main = openCompleteOrder();
            sendWithVisa(main);
            waitUntil(() -> alert().contains("تم دفع الطلب بنجاح"));
            assertEquals("pending 1", order().getString("status") + " " + order().getInt("is_paid"));

            chargeWallet(main);
            waitUntil(() -> alert().contains("تم شحن المحفظة بمبلغ 50.00 ريال"));
            // The 50 typed in chargeWallet is added to the 150.0 the wallet starts with, giving
            // 200.0.
            assertEquals(200.0, call("GET", "users/wallet", null).getJSONObject("data").getDouble("total"), 0);
        } finally {
            CheckoutActivity.approvePayments = false;
        }
    }

    /**
     * Opens the cart with CartTest.openCart(1, 1) and moves on to the order screen. It waits until
     * that screen is current and settled, so its totals and address are filled before any
     * assertion.
     */
    private static MainActivity openCompleteOrder() {
        MainActivity main = CartTest.openCart(1, 1);
        click(currentFragment(main).requireView(), R.id.tv_complete_order);
        waitUntil(() -> currentFragment(main) instanceof CompleteOrderFragment && settled());
        return main;
    }

    /**
     * Waits for the latest dialog to be showing and to contain the given view, so a dialog still
     * on its way, or an earlier one left over, is not used.
     */
    private static Dialog dialogWith(int id) {
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> totals(View view) {
        return texts(view.findViewById(R.id.rv_order_totals));
    }

    /**
     * Opens the day and time dialog, taps the given day row and then the given time row, and
     * confirms with btn_yes.
     */
    private static void pickDayTime(View view, int day, int time) {
        click(view, R.id.btn_select_order_day_time);
        Dialog dialog = dialogWith(R.id.rv_delivery_days);
        rows(dialog.findViewById(R.id.rv_delivery_days)).get(day).performClick();
        rows(dialog.findViewById(R.id.rv_delivery_times)).get(time).performClick();
        dialog.findViewById(R.id.btn_yes).performClick();
    }

    /** The new order (1011) as the server holds it. */
    private static JSONObject order() {
        return call("POST", "users/orders/show", "{\"order_id\":1011}").optJSONObject("data");
    }

    /**
     * Collects every text in the latest dialog's window, so a message can be matched whatever view
     * holds it.
     */
    private static List<String> alert() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Chooses visa, picks the first day and time, and sends, which starts a payment. It returns
     * the checkout screen once that screen has had its answer.
     */
    private static CheckoutUIActivity sendWithVisa(MainActivity main) {
        View view = currentFragment(main).requireView();
        click(view, R.id.linear_visa);
        pickDayTime(view, 0, 0);
        click(view, R.id.btn_send_order);
        return checkout(main);
    }

    /**
     * Goes to the profile tab, opens the wallet, asks to charge it and enters 50 before heading to
     * payment, which hands the same checkout path the wallet amount.
     */
    private static CheckoutUIActivity chargeWallet(MainActivity main) {
        main.findViewById(R.id.bottombar_item_profile).performClick();
        click(currentFragment(main).requireView(), R.id.tv_my_wallet);
        click(currentFragment(main).requireView(), R.id.btn_charge_wallet);
        Dialog dialog = dialogWith(R.id.et_amount);
        ((EditText) dialog.findViewById(R.id.et_amount)).setText("50");
        dialog.findViewById(R.id.btn_go_to_payment).performClick();
        return checkout(main);
    }

    /** Runs the checkout stand-in that the started CheckoutUIActivity opens and hands back its answer. */
    private static CheckoutUIActivity checkout(Activity from) {
        // The checkout screen is started only after a reply, so the wait lasts until a started
        // activity is queued.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        CheckoutUIActivity ui = startNext(from, CheckoutUIActivity.class);
        // The intent the checkout screen started is used to build a CheckoutActivity, and setup
        // runs it so that it sets its result.
        Intent request = shadowOf(ui).getNextStartedActivity();
        Activity stand = Robolectric.buildActivity(CheckoutActivity.class, request).setup().get();
        // Handing that result code and data back makes the checkout screen react as if the payment
        // screen had returned.
        shadowOf(ui).receiveResult(request, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
        waitUntil(() -> true);
        return ui;
    }
}
