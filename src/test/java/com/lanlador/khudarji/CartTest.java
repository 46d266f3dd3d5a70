/*
 * Robolectric tests of the cart tab against the backend replacement. openCart signs in, adds
 * products to the server's cart through the HTTP API with the user's token, and opens the tab. The
 * tests then tap row and cart controls and compare the screen's texts with the server cart that
 * cart() reads back. rows lays the RecyclerView out first so that its row views exist.
 */
package com.lanlador.khudarji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.fragments.home.MyCartFragment;
import com.lanlador.khudarji.fragments.orders.CompleteOrderFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CartTest extends AppTest {

    /** Products 1 (20 SAR) x2 and 3 (offer 13 SAR) of company 1 (minimum 30): 53 SAR. */
    @Test
    public void cartTabShowsTheServerCartAndPlusMinusChangeIt() throws Exception {
        // Each POST adds one unit of a product, so passing id 1 twice gives that line a quantity
        // of 2.
        MainActivity main = openCart(1, 1, 3);
        View view = currentFragment(main).requireView();
        List<View> rows = rows(main);
        assertEquals(List.of("مياه الندى 330 مل", "2 * 20.0", "40.0 ر.س", "تحصل على 4 نقطة"), texts(rows.get(0)));
        assertEquals(List.of("مياه الندى 1.5 لتر", "1 * 13.0", "13.0 ر.س", "تحصل على 1 نقطة"), texts(rows.get(1)));
        // The product image arrives asynchronously, so the test waits for a drawable instead of
        // checking at once.
        waitUntil(() -> ((ImageView) rows.get(0).findViewById(R.id.imv_product)).getDrawable() != null);
        assertEquals("الحد الأدنى للطلب: 30.0 ر.س", text(view, R.id.tv_min_amount));
        assertEquals("53.0 ر.س", text(view, R.id.tv_cart_total));

        // Plus raises the first line to 3 units, so the total becomes 53 + 20 = 73, and the server
        // cart agrees.
        click(rows.get(0), R.id.imv_plus);
        waitUntil(() -> text(view, R.id.tv_cart_total).equals("73.0 ر.س"));
        assertEquals(3, cart().getJSONObject(0).getInt("quantity"));
        // Minus takes it back to 2 units and 53; the rows are read again to get the current row
        // views.
        click(rows(main).get(0), R.id.imv_minus);
        waitUntil(() -> text(view, R.id.tv_cart_total).equals("53.0 ر.س"));
        assertEquals(2, cart().getJSONObject(0).getInt("quantity"));

        click(view, R.id.tv_complete_order);
        assertTrue(currentFragment(main) instanceof CompleteOrderFragment);
        waitUntil(AppTest::settled);
        // Back makes the cart's view again: the total is summed anew, not added to the old one.
        main.onBackPressed();
        waitUntil(() -> rows(main).size() == 2);
        assertEquals("53.0 ر.س", text(currentFragment(main).requireView(), R.id.tv_cart_total));
    }

    @Test
    public void lineDeleteAsksThenRemovesItAndTheLastLeavesAnEmptyCart() throws Exception {
        MainActivity main = openCart(1, 3);
        View view = currentFragment(main).requireView();
        // Delete only asks at first: the server cart still has both lines until confirm is tapped.
        click(rows(main).get(0), R.id.imv_delete);
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("هل تريد حذف هذا المنتج من السلة؟", text(ask, cn.pedant.SweetAlert.R.id.content_text));
        assertEquals(2, cart().length());
        click(ask, cn.pedant.SweetAlert.R.id.confirm_button);
        waitUntil(() -> rows(main).size() == 1);
        assertEquals("13.0 ر.س", text(view, R.id.tv_cart_total));
        assertEquals(3, cart().getJSONObject(0).getInt("id"));

        // Deleting the last line empties the server cart, shows the empty-cart text and disables
        // complete order.
        click(rows(main).get(0), R.id.imv_delete);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.confirm_button);
        waitUntil(() -> rows(main).isEmpty());
        assertEquals(0, cart().length());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_empty_cart).getVisibility());
        assertFalse(view.findViewById(R.id.tv_complete_order).isEnabled());
    }

    @Test
    public void emptyCartButtonAsksFirstThenEmptiesTheServerCart() {
        MainActivity main = openCart(1, 3);
        // Found from the fragment's root, imv_delete here is the empty-cart button, whose custom
        // dialog has btn_no and btn_yes rather than SweetAlert buttons.
        click(currentFragment(main).requireView(), R.id.imv_delete);
        // No leaves both lines on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertEquals(2, cart().length());

        click(currentFragment(main).requireView(), R.id.imv_delete);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("هل تريد حذف جميع المنتجات من السلة؟"));
        ask.findViewById(R.id.btn_yes).performClick();
        // getView is checked first because requireView throws while the current fragment has no
        // view.
        waitUntil(() -> currentFragment(main).getView() != null
                && currentFragment(main).requireView().findViewById(R.id.tv_empty_cart).getVisibility() == View.VISIBLE);
        assertEquals(0, cart().length());
        assertFalse(currentFragment(main).requireView().findViewById(R.id.tv_complete_order).isEnabled());
    }

    /** Product 8 (11 SAR) of company 2, whose minimum is 50. */
    @Test
    public void completeOrderBelowTheMinimumShowsTheToastAndStays() {
        MainActivity main = openCart(8);
        click(currentFragment(main).requireView(), R.id.tv_complete_order);
        assertEquals("مجموع السلة أقل من الحد الأدنى للطلب", ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment(main) instanceof MyCartFragment);
    }

    /** Signs in, fills the server's cart with the user's token and opens the cart tab. */
    static MainActivity openCart(long... productIds) {
        MainActivity main = signIn();
        // call sends the access token that signIn stored in Hawk, so the products go to this
        // user's cart.
        for (long id : productIds) call("POST", "users/cart", "{\"product_id\":" + id + "}");
        main.findViewById(R.id.bottombar_item_cart).performClick();
        // Waits for at least one row, so callers must pass at least one product id or this times
        // out.
        waitUntil(() -> currentFragment(main) instanceof MyCartFragment && !rows(main).isEmpty());
        return main;
    }

    private static List<View> rows(MainActivity main) {
        return rows(currentFragment(main).requireView().findViewById(R.id.rv_cart));
    }

    /** A list's rows, after a layout pass. */
    static List<View> rows(RecyclerView rv) {
        // Exact 720x1280 specs give the list a size, so it lays out and attaches the rows that
        // fit; rows beyond that space are not in the result.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }


    /**
     * optJSONArray gives null when the answer has no data array, and the callers' length or
     * getJSONObject calls would then throw NullPointerException.
     */
    private static JSONArray cart() {
        return call("GET", "users/cart", null).optJSONArray("data");
    }
}
