/*
 * Checks the home screen, product rows, product details and offers under Robolectric against the
 * backend reached through server and send. Tests arrange backend state before or after signing in.
 * addToCart fills the cart through direct API calls, while seed and field use reflection to read
 * or move values no endpoint exposes, such as offer end times or a user's push token. The screens
 * are then driven through row, which lays a RecyclerView out so that a given position has a view.
 * Results are checked through texts and through ids, which reads the signed-in user's cart or
 * wishlist back from the server.
 */
package com.lanlador.khudarji;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.fragments.khudarji.OffersFragment;
import com.lanlador.khudarji.fragments.orders.ProductDetailsFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/** Home, adding from product rows, product details and offers. */
public class HomeTest extends AppTest {

    /**
     * Two units of product 1 are placed before signing in, so row 0 already shows an amount of 2.
     * The test then checks the slider's three dots, its move to item 1 after five idle seconds,
     * the category and product lists, and the default address.
     */
    @Test
    public void homeShowsSlidersCategoriesProductsAndCategoryBanner() {
        addToCart(1, 2);
        View home = home(signIn());
        ViewPager slider = home.findViewById(R.id.slider);
        ViewGroup dots = home.findViewById(R.id.custom_indicator);
        assertEquals(3, dots.getChildCount());
        idleFor(5);
        assertTrue(slider.getCurrentItem() == 1 && dots.getChildAt(1).isSelected());
        RecyclerView categories = home.findViewById(R.id.rv_categories);
        row(categories, 0);
        assertEquals(List.of("الكل", "العروض", "مياه", "مواد غذائية", "منظفات"), texts(categories));
        RecyclerView grid = home.findViewById(R.id.rv_home_products);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals(List.of("مياه الندى 330 مل", "20.0 ر.س", "25.0", "20.0%", "+", "2 * 40 عبوة", "-"), texts(row(grid, 0)));
        assertEquals("المنزل", text(home, R.id.tv_default_address));

        // Filtering by the category in row 2 narrows the grid to 4 products and swaps the slider
        // for the category banner. Tapping row 0 restores all 9 products and the slider.
        row(categories, 2).performClick();
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, slider.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imv_category_banner).getVisibility());
        row(categories, 0).performClick();
        waitUntil(() -> grid.getAdapter().getItemCount() == 9);
        assertEquals(View.VISIBLE, slider.getVisibility());

        // After sign-in, the app's push token must reach the first seeded user, whose token is
        // read here by reflection. No alert dialog appears while notifications are on.
        String pushToken = FirebaseMessaging.getInstance().getToken().getResult();
        waitUntil(() -> pushToken.equals(field(seed("users").get(0), "androidToken")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noOffersNoEntryNotificationsOffPromptSliderOpensItsProductTwoBacksLeave() {
        // Ending every offer a minute ago removes the offers category, leaving four names.
        for (Object offer : seed("offers")) field(offer, "endTime", LocalDateTime.now().minusMinutes(1));
        notificationsOff();
        MainActivity main = signIn();
        View home = home(main);
        RecyclerView categories = home.findViewById(R.id.rv_categories);
        row(categories, 0);
        assertEquals(List.of("الكل", "مياه", "مواد غذائية", "منظفات"), texts(categories));
        // With notifications off, the app shows a prompt about them after sign-in.
        assertEquals(main.getString(R.string.your_notifications_disabled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // One back press, then a three-second idle, then a second press does not leave, so the
        // first press has lapsed. The third press, coming right after the second, moves the task
        // to the back.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        idleFor(3);
        home.dispatchKeyEvent(back);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        home.dispatchKeyEvent(back);
        assertTrue(shadowOf(main).isTaskMovedToBack());

        ViewPager slider = home.findViewById(R.id.slider);
        ((View) slider.getAdapter().instantiateItem(slider, 2)).findViewById(R.id.image).performClick();
        assertEquals("مسحوق غسيل 3 كجم", text(details(main), R.id.tv_product_name));
    }

    @Test
    public void addPlusAndMinusOnAProductRowChangeTheServerCart() {
        // Each tap on row 0 goes to the server. shows waits for the row to redraw, and ids then
        // reads the cart back as product 1 with quantity 1, then 2, then 1.
        RecyclerView grid = home(signIn()).findViewById(R.id.rv_home_products);
        click(row(grid, 0), R.id.linear_cart);
        shows(grid, 0, "1 * 40 عبوة");
        assertEquals("1x1", ids("users/cart"));
        click(row(grid, 0), R.id.tv_plus);
        shows(grid, 0, "2 * 40 عبوة");
        assertEquals("1x2", ids("users/cart"));
        click(row(grid, 0), R.id.tv_minus);
        shows(grid, 0, "1 * 40 عبوة");
        assertEquals("1x1", ids("users/cart"));
    }

    @Test
    public void productDetailsFromARowShowsItAndChangesCartAndWishlist() {
        // Product 9 has two units in the cart, so the details opened from row 8 show an amount of
        // 2. Plus and minus move it to 3 and back.
        addToCart(9, 2);
        MainActivity main = signIn();
        row(home(main).findViewById(R.id.rv_home_products), 8).performClick();
        View details = details(main);
        assertEquals(List.of("رجوع", "مسحوق غسيل 3 كجم", "المفضلة", "مسحوق غسيل 3 كجم", "29.0 ر.س", "35.0", "17.1%", "+", "2 * 3 كجم", "-",
                "منتجات ذات صلة", "سائل غسيل الصحون 1 لتر", "11.0 ر.س", "أضف للسلة"), texts(details));
        click(details, R.id.tv_plus);
        waitUntil(() -> "3 * 3 كجم".equals(text(details, R.id.et_amount)));
        click(details, R.id.tv_minus);
        waitUntil(() -> "2 * 3 كجم".equals(text(details, R.id.et_amount)));
        RecyclerView related = details.findViewById(R.id.rv_related_products);
        // Adding a related product keeps the first cart line and appends the new one, so the cart
        // reads back as 9x2,8x1.
        click(row(related, 0), R.id.linear_cart);
        shows(related, 0, "1 * 1 لتر");
        assertEquals("9x2,8x1", ids("users/cart"));

        // The favourite box toggles the product in the server's wishlist, which starts with
        // products 1 and 5.
        click(details, R.id.chx_favorite);
        waitUntil(() -> ids("users/wishlist").equals("1,5,9"));
        click(details, R.id.chx_favorite);
        waitUntil(() -> ids("users/wishlist").equals("1,5"));
    }

    @Test
    public void addInProductDetailsShowsTheAmountInPlaceOfTheAddButton() {
        MainActivity main = signIn();
        row(home(main).findViewById(R.id.rv_home_products), 4).performClick();
        View details = details(main);
        // Adding hides the add button and shows the amount row in its place, with quantity 1 on
        // the server.
        click(details, R.id.linear_cart);
        waitUntil(() -> details.findViewById(R.id.linear_add_cart).getVisibility() == View.VISIBLE);
        assertEquals("1 * 5 كجم", text(details, R.id.et_amount));
        assertEquals(View.GONE, details.findViewById(R.id.linear_cart).getVisibility());
        assertEquals("5x1", ids("users/cart"));

        click(main.getWindow().getDecorView(), R.id.bottombar_item_search);
        main.onBackPressed(); // the same details screen, its view made again
        // The name on the old details view is compared with the name on the rebuilt one, so going
        // back must return to the same product.
        assertEquals(text(details, R.id.tv_product_name), text(details(main), R.id.tv_product_name));
    }

    @Test
    public void addingAnotherShopsProductOffersToEmptyTheCartAfterWhichItAdds() {
        // Product 7 in the cart before sign-in makes adding product 1 ask to empty the cart first.
        // The cart stays as it was until cancel_button is tapped; after that the cart is empty and
        // the add goes through.
        addToCart(7, 1);
        MainActivity main = signIn();
        click(row(home(main).findViewById(R.id.rv_home_products), 0), R.id.linear_cart);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.empty_cart_or_order), dialog.getTitleText());
        assertEquals("7x1", ids("users/cart"));
        click(dialog.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.cancel_button);
        waitUntil(() -> ids("users/cart").isEmpty());
        RecyclerView grid = home(main).findViewById(R.id.rv_home_products);
        click(row(grid, 0), R.id.linear_cart);
        shows(grid, 0, "1 * 40 عبوة");
        assertEquals("1x1", ids("users/cart"));
    }

    @Test
    public void guestHasNoAddressNorPromptAndEveryAddAsksToLogin() {
        // A guest skips login, so there is no default address row and no notification prompt, even
        // with notifications off. Adds from home and from offers only show the login toast.
        notificationsOff();
        Activity login = startLoginActivity();
        click(login.getWindow().getDecorView(), R.id.btn_skip);
        MainActivity main = startNext(login, MainActivity.class);
        View home = home(main);
        assertEquals(View.GONE, home.findViewById(R.id.linear_default_address).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(row(home.findViewById(R.id.rv_home_products), 0), R.id.linear_cart);
        assertEquals(main.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts lets the second check see only the toast from the offers screen.
        ShadowToast.reset();
        row(home.findViewById(R.id.rv_categories), 1).performClick();
        click(row(offers(main, 0), 0), R.id.linear_cart);
        assertEquals(main.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Native graphics mode gives TextView real text measuring, so getLineCount can show that each
     * section's countdown fits on one line.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offersFromHomeShowEachSectionAndChangeTheCart() {
        MainActivity main = signIn();
        row(home(main).findViewById(R.id.rv_categories), 1).performClick();
        RecyclerView first = offers(main, 0), second = offers(main, 1);
        for (RecyclerView section : List.of(first, second)) {
            TextView countdown = section.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_timer);
            assertEquals(1, countdown.getLineCount());
        }
        // The timer is read first and reused in the expected list because it changes with the
        // clock. It must read within 600 seconds under 48 hours.
        String timer = text(row(first, 0), R.id.tv_timer);
        assertEquals(List.of("مياه الندى 1.5 لتر", "ينتهي العرض خلال: ", timer, "13.0 ر.س", "18.0 ر.س", "أضف للسلة"), texts(row(first, 0)));
        assertTrue(48 * 3600 - seconds(timer) < 600);
        assertEquals("مسحوق غسيل 3 كجم", text(row(second, 0), R.id.tv_product_name));

        // With two sections, a tap in the first refreshes the first's row.
        click(row(first, 0), R.id.linear_cart);
        // Offer rows show the bare quantity, unlike the unit text on home rows, and each tap
        // changes product 3's quantity on the server.
        shows(first, 0, "1");
        assertEquals("3x1", ids("users/cart"));
        click(row(first, 0), R.id.tv_plus);
        shows(first, 0, "2");
        assertEquals("3x2", ids("users/cart"));
        click(row(first, 0), R.id.tv_minus);
        shows(first, 0, "1");
        assertEquals("3x1", ids("users/cart"));
    }

    @Test
    public void offerCountsDownToItsEndInThe12OClockHourAndOffersLeaveOneAfterAnother() {
        MainActivity main = signIn();
        View home = home(main);
        // An end at 12:30 tomorrow puts 12 in the countdown's hour field. Products 3 and 4 are set
        // to end 60 and 62 seconds from now.
        LocalDateTime noonHour = LocalDate.now().plusDays(1).atTime(12, 30);
        for (Object offer : seed("offers")) {
            long product = (long) field(offer, "productId");
            if (product == 9) field(offer, "endTime", noonHour);
            if (product == 3) field(offer, "endTime", LocalDateTime.now().plusSeconds(60));
            if (product == 4) field(offer, "endTime", LocalDateTime.now().plusSeconds(62));
        }
        row(home.findViewById(R.id.rv_categories), 1).performClick();
        RecyclerView first = offers(main, 0), second = offers(main, 1);
        // The second section's timer must be within a minute of the real time left until 12:30.
        long left = Duration.between(LocalDateTime.now(), noonHour).getSeconds();
        assertTrue(Math.abs(seconds(text(row(second, 0), R.id.tv_timer)) - left) < 60);
        assertEquals(2, first.getAdapter().getItemCount());
        idleFor(63); // the first row's offer has ended, then the second's old end has passed
        // Of the two rows the first section had, only one remains after the 63 seconds, and it
        // must carry the expected product name.
        assertEquals(1, first.getAdapter().getItemCount());
        assertEquals("جالون مياه 5 لتر", text(row(first, 0), R.id.tv_product_name));
    }

    @Test
    public void anOfferThatEndedBeforeItsRowWasShownLeavesTheList() throws Exception {
        MainActivity main = signIn();
        View home = home(main);
        // Product 4's offer is set to end two seconds from now, so it is still live when the
        // offers are asked for.
        for (Object offer : seed("offers"))
            if ((long) field(offer, "productId") == 4) field(offer, "endTime", LocalDateTime.now().plusSeconds(2));
        row(home.findViewById(R.id.rv_categories), 1).performClick();
        currentFragment(main); // the offers screen has asked for its offers
        Thread.sleep(3000); // the server's answer waits on the main looper while the offer ends
        RecyclerView first = offers(main, 0);
        // Once the delayed reply is handled, the list must drop the ended offer, leaving one row.
        waitUntil(() -> first.getAdapter().getItemCount() == 1);
        assertEquals("مياه الندى 1.5 لتر", text(row(first, 0), R.id.tv_product_name));
    }

    /**
     * Asserts that the home fragment is current and waits for its product grid to get an adapter,
     * so callers can read rows from it.
     */
    private static View home(MainActivity main) {
        assertTrue(currentFragment(main) instanceof HomeFragment);
        View home = currentFragment(main).requireView();
        waitUntil(() -> ((RecyclerView) home.findViewById(R.id.rv_home_products)).getAdapter() != null);
        return home;
    }

    /**
     * Waits until the product name is filled, so that texts read afterwards come from the loaded
     * product.
     */
    private static View details(MainActivity main) {
        assertTrue(currentFragment(main) instanceof ProductDetailsFragment);
        View details = currentFragment(main).requireView();
        waitUntil(() -> text(details, R.id.tv_product_name).length() > 0);
        return details;
    }

    /**
     * The offers list holds one row per section. The outer list is laid out, and the nested
     * product list of the given section is returned.
     */
    private static RecyclerView offers(MainActivity main, int section) {
        assertTrue(currentFragment(main) instanceof OffersFragment);
        RecyclerView rv = currentFragment(main).requireView().findViewById(R.id.rv_offers);
        waitUntil(() -> rv.getAdapter() != null);
        return row(rv, section).findViewById(R.id.rv_products);
    }

    /**
     * Turns notifications off in the shadow NotificationManager, so the app sees them as disabled.
     */
    private static void notificationsOff() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    }

    /** Lays the list out at full height. */
    static View row(RecyclerView rv, int position) {
        // Idling the main looper first lets pending adapter changes apply. An exact 720-pixel
        // width with an unspecified height gives every row a view. A position past the end returns
        // null, and the call then throws.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the row shows the amount in place of its add button. */
    static void shows(RecyclerView rv, int position, String amount) {
        // row is called again on each poll, so the row is looked up afresh after every layout.
        waitUntil(() -> row(rv, position).findViewById(R.id.linear_add_cart).getVisibility() == View.VISIBLE
                && amount.equals(text(row(rv, position), R.id.et_amount)));
    }


    /** "dd:hh:mm:ss" in seconds. */
    private static long seconds(String timer) {
        // For example, "01:23:59:50" gives ((1·24+23)·60+59)·60+50 = 172790 seconds, which is ten
        // seconds under 48 hours.
        String[] p = timer.split(":");
        return ((Long.parseLong(p[0]) * 24 + Long.parseLong(p[1])) * 60 + Long.parseLong(p[2])) * 60 + Long.parseLong(p[3]);
    }

    private static JsonObject api(String token, String method, String path, String body) {
        // The reply from send is parsed as a JSON object.
        return JsonParser.parseString(send(token, method, path, body)).getAsJsonObject();
    }

    private static void addToCart(long product, int times) {
        // Signs in the seeded user directly on the backend and posts the product once per unit, so
        // the cart is ready before the app signs in.
        String token = api(null, "POST", "users/login", "{\"phone\":\"0500000001\",\"password\":\"123456\"}")
                .getAsJsonObject("data").get("access_token").getAsString();
        for (int i = 0; i < times; i++) api(token, "POST", "users/cart", "{\"product_id\":" + product + "}");
    }

    /** The signed-in user's list as "id" or "idxquantity". */
    static String ids(String path) {
        List<String> ids = new ArrayList<>();
        // Uses the token the app stored in Hawk, so the list belongs to whoever the app signed in.
        for (JsonElement e : api(Hawk.get("access_token"), "GET", path, null).getAsJsonArray("data")) {
            JsonObject o = e.getAsJsonObject();
            // Gson prints a number element as its digits, so a cart line with id 9 and quantity 2
            // gives 9x2. Wishlist entries have no quantity and give just the id, and an empty list
            // gives an empty string.
            ids.add(o.get("id") + (o.has("quantity") ? "x" + o.get("quantity") : ""));
        }
        return String.join(",", ids);
    }

    /** The backend's state where no endpoint shows or sets it. */
    private static Object field(Object o, String name, Object... value) {
        // With a value, the field is set and then read back; without one, it is only read.
        // getDeclaredField finds fields of the object's own class only, and any reflection failure
        // becomes a RuntimeException.
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            if (value.length > 0) f.set(o, value[0]);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<?> seed(String list) {
        // Walks from server to its store field, then to its s field, and returns the named list.
        // That list is the backend's own object, so setting fields on its elements changes the
        // backend's data.
        return (List<?>) field(field(field(server, "store"), "s"), list);
    }
}
