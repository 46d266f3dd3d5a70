/*
 * Robolectric tests of the order details screen reached from My orders. They cover its dates,
 * products, totals and status steps, the map marker, cancelling with a reason, the bill and rating
 * of a delivered order, paying or changing the payment of an unpaid card order, and support and
 * driver contact. Each test signs in, opens an order through openOrder, which reuses
 * MyOrdersTest's openOrders and row, and acts on the screen or its dialogs. It then reads the
 * backend's copy of the order through order and api, so both the screen and the server state are
 * checked. Order ids and list positions are the ones the tests expect from the backend's data.
 */
package com.lanlador.khudarji;

import static com.lanlador.khudarji.MyOrdersTest.openOrders;
import static com.lanlador.khudarji.MyOrdersTest.row;
import static com.lanlador.khudarji.MyOrdersTest.steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.fragments.home.MyOrdersFragment;
import com.lanlador.khudarji.payment.activity.CheckoutUIActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailsTest extends AppTest {

    /**
     * Icon name of a completed step, the same name MyOrdersTest uses.
     */
    private static final String OK = "ic_status_success";

    @Test
    public void showsTheOrderWithItsProductsTotalsStepsAndMapMarker() throws Exception {
        MainActivity main = signIn();
        View screen = openOrder(main, 0, 2, 0, 1009);
        JSONObject order = order(1009);

        // Both dates are compared with the backend's own values rather than fixed text, so the
        // check holds for whatever dates the data carries.
        assertEquals("تاريخ الطلب: " + order.getString("created_at"), text(screen, R.id.tv_order_date_time));
        assertEquals("التوصيل: " + order.getString("delivery_date") + " 18:00 - 21:00",
                text(screen, R.id.tv_order_delivery_time));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_order_products)).getAdapter().getItemCount());
        // Products 98.00 (two at 49.0, as the more-products dialog shows) plus 15.00 delivery
        // gives the total of 113.00.
        assertEquals(List.of("سعر المنتجات", "98.00 ر.س", "رسوم التوصيل", "15.00 ر.س", "الإجمالي", "113.00 ر.س"),
                texts(screen.findViewById(R.id.rv_order_totals)));
        assertEquals(List.of("تم استلام الطلب=" + OK, "تم قبول الطلب=" + OK, "الطلب مع المندوب=" + OK,
                "تم التوصيل=ic_status_waiting"), steps(screen));
        // A current order can still be cancelled and cannot yet be rated.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_cancel_order).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_rate).getVisibility());

        // The one-slot array lets the callback hand out the map it receives; idling the looper
        // runs that callback.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) screen.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // GoogleMap has no public call that lists markers, so the private markers field is read by
        // reflection. The first marker must sit at the order's coordinates, and the camera's
        // latitude must equal it exactly.
        Field markers = GoogleMap.class.getDeclaredField("markers"); // the stand-in's markers
        markers.setAccessible(true);
        LatLng marker = ((List<Marker>) markers.get(map[0])).get(0).getPosition();
        assertEquals(List.of(24.6905, 46.6853), List.of(marker.latitude, marker.longitude));
        assertEquals(marker.latitude, map[0].getCameraPosition().target.latitude, 0);

        click(screen, R.id.tv_more_order_products);
        RecyclerView more = ShadowDialog.getLatestDialog().findViewById(R.id.rv_order_more_products);
        // A row of the more-products dialog shows the name, quantity times unit price, and the
        // line total.
        assertEquals(List.of("أرز بسمتي 5 كجم", "2 * 49.0", "98.0 ر.س"), texts(row(more, 0)));
    }

    @Test
    public void cancelAsksForAReasonFromTheServerListAndTheServerCancelsTheOrder() throws Exception {
        MainActivity main = signIn();
        View screen = openOrder(main, 0, 2, 1, 1008);
        click(screen, R.id.btn_cancel_order);
        // The reasons come from the server, so the test waits until the dialog holds the list
        // before reading it.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reasons_list) != null);
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ListView reasons = dialog.findViewById(R.id.reasons_list);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) shown.add(reasons.getAdapter().getItem(i));
        assertEquals(List.of("تأخر موعد التوصيل", "طلبت بالخطأ", "أرغب في تغيير المنتجات", "سبب آخر"), shown);

        // Confirming with no reason chosen must show the prompt alert and leave the order approved
        // on the server.
        click(dialog, R.id.btn_yes); // no reason chosen
        waitUntil(() -> alertText().equals("يرجى اختيار سبب الإلغاء"));
        assertEquals("approved", order(1008).getString("status"));

        // Position 2 picks the third reason, which is copied into the dialog's reason text. The
        // server then records reason id 3 for it.
        reasons.performItemClick(null, 2, 2);
        assertEquals("أرغب في تغيير المنتجات", text(dialog, R.id.tv_cancel_reason));
        click(dialog, R.id.btn_yes);
        // After the cancel succeeds, the app returns to My orders and shows the success alert.
        waitUntil(() -> currentFragment(main) instanceof MyOrdersFragment);
        assertEquals("تم إلغاء الطلب بنجاح", alertText());
        JSONObject order = order(1008);
        assertEquals("cancelled_by_user", order.getString("status"));
        assertEquals(3, order.getJSONObject("cancel_reason").getInt("id"));
    }

    @Test
    public void cancelledOrderShowsOnlyItsStepsAndTheReason() throws Exception {
        // The old-orders tab holds five rows, and its first row is the cancelled order 1007.
        View screen = openOrder(signIn(), 1, 5, 0, 1007);
        assertEquals(List.of("تم استلام الطلب=" + OK, "تم إلغاء الطلب=ic_status_cancel"), steps(screen));
        assertEquals("طلبت بالخطأ", text(screen, R.id.tv_order_msg_two));
    }

    @Test
    public void doneOrderShowsItsBillAndItsRatingReachesTheServer() throws Exception {
        MainActivity main = signIn();
        // Order 1006, the second old order, was delivered, so its cancel button is hidden.
        View screen = openOrder(main, 1, 5, 1, 1006);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_cancel_order).getVisibility());
        assertEquals("تم توصيل طلبك", text(screen, R.id.tv_order_msg_one));

        click(screen, R.id.btn_print_order_bill);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.webview) != null);
        WebView bill = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // The invoice is fetched from the backend by the order's slug. The web view must have
        // received exactly that HTML through loadDataWithBaseURL.
        String html = api("users/orders/invoice/" + order(1006).getString("slug"), null);
        assertEquals(html, shadowOf(bill).getLastLoadDataWithBaseURL().data);
        assertTrue(html.contains("فاتورة الطلب رقم 1006") && html.contains("#eeeeee"));

        click(screen, R.id.btn_rate);
        View rate = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) rate.findViewById(R.id.rb_service_rate)).getChildAt(3).performClick();
        ((ViewGroup) rate.findViewById(R.id.rb_driver_rate)).getChildAt(4).performClick();
        click(rate, R.id.btn_yes);
        // The rate button is hidden once the server has accepted the rating.
        waitUntil(() -> screen.findViewById(R.id.btn_rate).getVisibility() == View.GONE);
        JSONObject order = order(1006);
        assertEquals("rated", order.getString("status"));
        assertEquals(4.0, order.getDouble("user_rate_service"), 0);
        assertEquals(5.0, order.getDouble("user_rate_driver"), 0);
    }

    @Test
    public void unpaidCardOrderGoesToPaymentOrChangesItsPaymentMethod() throws Exception {
        MainActivity main = signIn();
        // Adding product 1 twice gives the cart quantity 2. An order paid by credit card is then
        // placed for tomorrow on address 1 and slot 1, and it becomes the first of three current
        // orders, with id 1011.
        api("users/cart", "{\"product_id\":1}");
        api("users/cart", "{\"product_id\":1}");
        JSONObject made = new JSONObject(api("users/orders/store", "{\"address_id\":1,\"delivery_time\":1,\"payment_method\":\"credit_cards\","
                + "\"delivery_date\":\"" + LocalDate.now().plusDays(1) + "\"}")).getJSONObject("data");
        View screen = openOrder(main, 0, 3, 0, 1011);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_visa).getVisibility());

        // Pay now starts CheckoutUIActivity with the new order's checkout_id as the checkoutId
        // extra.
        click(screen, R.id.btn_pay_now);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckoutUIActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(made.getString("checkout_id"), pay.getStringExtra("checkoutId"));

        // Choosing cash in the change dialog and saving it hides pay now, swaps the card block for
        // the cash block, and leaves the server order as cash with status pending.
        click(screen, R.id.btn_change_payment_method);
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        click(dialog, R.id.linear_cash);
        click(dialog, R.id.btn_edit);
        waitUntil(() -> screen.findViewById(R.id.btn_pay_now).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_cash).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linear_visa).getVisibility());
        JSONObject order = order(1011);
        assertEquals(List.of("cash", "pending"), List.of(order.getString("payment_method"), order.getString("status")));
    }

    @Test
    public void supportChatOpensItsPageAndTheDriverButtonCallsTheDriverOrSaysThereIsNone() throws Exception {
        MainActivity main = signIn();
        View screen = openOrder(main, 0, 2, 0, 1009);
        click(screen, R.id.btn_support_chat);
        WebView chat = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("https://shop.example/api/mobile_support", shadowOf(chat).getLastLoadedUrl());

        // With a driver assigned, the driver button opens the dialer on the driver's phone number
        // from the backend.
        click(screen, R.id.btn_driver_chat);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + order(1009).getJSONObject("driver").getString("phone"), call.getDataString());

        // Back returns to My orders. Order 1008 has no driver, so the same button only shows a
        // toast and starts nothing.
        click(screen, R.id.imv_back);
        click(openOrder(main, 0, 2, 1, 1008), R.id.btn_driver_chat);
        assertEquals("لم يتم تعيين سائق بعد", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the order at the given row of the given My orders tab (holding count orders), as a person would. */
    private static View openOrder(MainActivity main, int tab, int count, int position, long id) {
        // The wait on tv_order_id makes sure the details request has answered before the caller
        // reads the screen.
        RecyclerView rv = openOrders(main, tab, count);
        row(rv, position).performClick();
        View screen = currentFragment(main).requireView();
        waitUntil(() -> text(screen, R.id.tv_order_id).equals("#" + id));
        return screen;
    }

    /**
     * Reads the order's current state from the backend's show endpoint and returns its data
     * object.
     */
    private static JSONObject order(long id) throws Exception {
        return new JSONObject(api("users/orders/show", "{\"order_id\":" + id + "}")).getJSONObject("data");
    }

    /**
     * Reads the message text of the latest SweetAlert from the library's own content_text view.
     */
    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    /** Calls the backend with the signed-in user's token: a GET without a body, else a POST. */
    private static String api(String path, String body) {
        return send(body == null ? "GET" : "POST", path, body);
    }
}
