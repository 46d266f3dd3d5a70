/*
 * Robolectric tests of the My orders tab: current and old orders under a TabLayout share one
 * RecyclerView, each row shows up to four status steps, scrolling to the end loads another page,
 * and a tap opens OrderDetailsFragment. The static helpers openOrders, row and steps are also used
 * by OrderDetailsTest. openOrders reaches a tab and waits for its first page. row forces a layout
 * so a holder exists for a position. steps turns each visible status image back into its drawable
 * resource name.
 */
package com.lanlador.khudarji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.fragments.home.MyOrdersFragment;
import com.lanlador.khudarji.fragments.orders.OrderDetailsFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersTest extends AppTest {

    /**
     * Drawable entry names that steps reports for a status image: done, success and waiting.
     */
    private static final String DONE = "ic_status_done", OK = "ic_status_success", WAIT = "ic_status_waiting";

    @Test
    public void currentOrdersShowStatusStepsAndTapOpensTheOrder() {
        MainActivity main = signIn();
        RecyclerView rv = openOrders(main, 0, 2);

        View first = row(rv, 0);
        assertTrue(texts(first).containsAll(List.of("#1009", "العمل")));
        // The date depends on the data, so only its shape is matched; the 18:00 - 21:00 slot is
        // fixed text.
        assertTrue(text(first, R.id.tv_order_time).matches("\\d{4}-\\d\\d-\\d\\d 18:00 - 21:00"));
        // A current order shows all four steps: the first three carry the success icon, and the
        // delivery step is still waiting.
        assertEquals(List.of("تم استلام الطلب=" + OK, "تم قبول الطلب=" + OK, "الطلب مع المندوب=" + OK,
                "تم التوصيل=" + WAIT), steps(first));
        assertEquals("#1008", text(row(rv, 1), R.id.tv_order_id));
        // The second order has not yet reached the driver, so its third step still shows waiting.
        assertEquals("الطلب مع المندوب=" + WAIT, steps(row(rv, 1)).get(2));

        row(rv, 0).performClick();
        Fragment details = currentFragment(main);
        assertTrue(details instanceof OrderDetailsFragment);
        // The details screen fills in its order id only once its own request answers, so the test
        // waits for it.
        waitUntil(() -> text(details.requireView(), R.id.tv_order_id).equals("#1009"));
    }

    @Test
    public void oldOrdersShowDoneAndCancelledMessagesAndScrollingToTheEndLoadsTheNextPage() {
        MainActivity main = signIn();
        openOrders(main, 0, 2);
        RecyclerView rv = openOrders(main, 1, 5); // the current orders are dropped, not kept

        View cancelled = row(rv, 0);
        assertEquals("#1007", text(cancelled, R.id.tv_order_id));
        // A cancelled order shows only two steps, received and cancelled with its own icon; its
        // two message lines hold the cancel note and the reason.
        assertEquals(List.of("تم استلام الطلب=" + OK, "تم إلغاء الطلب=ic_status_cancel"), steps(cancelled));
        assertEquals("تم إلغاء طلبك", text(cancelled, R.id.tv_order_msg_one));
        assertEquals("طلبت بالخطأ", text(cancelled, R.id.tv_order_msg_two));
        View done = row(rv, 1);
        // A delivered order's fourth step uses the done icon, not the success icon.
        assertEquals("تم التوصيل=" + DONE, steps(done).get(3));
        assertEquals("تم توصيل طلبك", text(done, R.id.tv_order_msg_one));
        assertEquals("شكرا لطلبك", text(done, R.id.tv_order_msg_two));

        // Laying out the fifth row and then scrolling 5000 px further reaches the end of the list,
        // which asks for the next page; the adapter grows from 5 to 7 rows.
        row(rv, 4);
        rv.smoothScrollBy(0, 5000);
        waitUntil(() -> rv.getAdapter().getItemCount() == 7);
        // Row 4 still holds the same order and rows 5 and 6 hold two older ones, so the second
        // page is added after the first rather than replacing it.
        assertEquals("#1003", text(row(rv, 4), R.id.tv_order_id));
        assertEquals("#1001", text(row(rv, 6), R.id.tv_order_id));
    }

    @Test
    public void ordersLeftByBackBeforeTheirAnswerLeaveTheAppRunning() throws Exception {
        MainActivity main = signIn();
        Hawk.put("access_token", "not-a-token"); // the orders' answer is an error
        main.findViewById(R.id.bottombar_item_orders).performClick();
        assertTrue(currentFragment(main) instanceof MyOrdersFragment); // it has asked for its first page
        // Back removes the orders screen while its request is still open. answersCome then
        // delivers the error answer after the screen has left, and the test passes only if nothing
        // throws and home is shown.
        main.onBackPressed();
        answersCome();
        assertTrue(currentFragment(main) instanceof HomeFragment);
    }

    /** Taps the orders tab of the bottom bar (once), picks the given tab and waits for its first page. */
    static RecyclerView openOrders(MainActivity main, int tab, int count) {
        // The bottom bar is tapped only when orders are not already shown, so a second call
        // switches tabs inside the same screen instead of reopening it.
        if (!(currentFragment(main) instanceof MyOrdersFragment))
            click(main.getWindow().getDecorView(), R.id.bottombar_item_orders);
        View root = currentFragment(main).requireView();
        RecyclerView rv = root.findViewById(R.id.rv_orders);
        waitUntil(() -> rv.getVisibility() == View.VISIBLE); // the open tab's first page has come
        TabLayout tabs = root.findViewById(R.id.tabLayout);
        // Selecting the tab already chosen would count as a reselect, not a new selection, so only
        // a different position is selected. The wait then needs the list visible with exactly
        // count rows.
        if (tab != tabs.getSelectedTabPosition()) tabs.getTabAt(tab).select();
        waitUntil(() -> rv.getVisibility() == View.VISIBLE && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /**
     * Scrolls the position into range and drains the main looper. The explicit measure and layout
     * pass at 720 by 1280 then binds holders for the rows in view, so
     * findViewHolderForAdapterPosition can return the one asked for.
     */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }


    /** The shown status steps, as "label=icon". */
    static List<String> steps(View root) {
        int[] images = {R.id.imv_status1, R.id.imv_status2, R.id.imv_status3, R.id.imv_status4};
        int[] labels = {R.id.tv_status1, R.id.tv_status2, R.id.tv_status3, R.id.tv_status4};
        List<String> out = new ArrayList<>();
        // The four image and label slots are read in order, and any slot whose image is not
        // VISIBLE is skipped, so a cancelled order yields two entries, not four. Each icon is
        // named by the resource id the drawable's shadow records it was created from.
        for (int i = 0; i < 4; i++) {
            ImageView image = root.findViewById(images[i]);
            if (image.getVisibility() != View.VISIBLE) continue;
            out.add(text(root, labels[i]) + "="
                    + root.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));
        }
        return out;
    }
}
