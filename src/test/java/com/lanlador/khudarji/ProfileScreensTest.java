/*
 * Each test reaches its screen through open, which signs in once into the shared main field and
 * taps an entry of the profile tab. The test then waits for rows with list, lays them out with
 * row, acts, and checks both the screen and the backend through AppTest's call. The address tests
 * also rely on the PlacesGeocoder shadow, installed for the whole class by @Config, whose static
 * places list decides what Geocoder finds by position or by name. They also use Robolectric's
 * location manager with fine location granted. A test that needs another account sets main before
 * calling open.
 */
package com.lanlador.khudarji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.payment.activity.CheckoutUIActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Favourites, my addresses, wallet and points, each reached from the profile tab. */
@Config(shadows = ProfileScreensTest.PlacesGeocoder.class)
public class ProfileScreensTest extends AppTest {

    /**
     * The activity every helper acts on. It is null until the first open or signIn, and a test
     * signing in as another user must set it before open.
     */
    private MainActivity main;

    @Test
    public void favouritesListedRemovedOnServerAndAddedToServersCart() throws Exception {
        // The two favourites come in this order, water first and rice second.
        RecyclerView rv = list(open(R.id.tv_favorites), R.id.rv_favorite, 2);
        assertEquals("مياه الندى 330 مل", text(row(rv, 0), R.id.tv_product_name));
        assertEquals("أرز بسمتي 5 كجم", text(row(rv, 1), R.id.tv_product_name));

        row(rv, 0).findViewById(R.id.imv_add_cart).performClick();
        // Adding from favourites puts product 1 into the server cart with quantity 1; the
        // condition reads the backend, not the screen.
        waitUntil(() -> call("GET", "users/cart", null).optJSONArray("data").length() == 1);
        JSONObject line = call("GET", "users/cart", null).getJSONArray("data").getJSONObject(0);
        assertEquals(1, line.getLong("id"));
        assertEquals(1, line.getInt("quantity"));

        // Deleting the second favourite removes it from the list and from the server wishlist,
        // leaving only product 1.
        row(rv, 1).findViewById(R.id.imv_delete).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("مياه الندى 330 مل", text(row(rv, 0), R.id.tv_product_name));
        JSONArray wishlist = call("GET", "users/wishlist", null).getJSONArray("data");
        assertEquals(1, wishlist.length());
        assertEquals(1, wishlist.getJSONObject(0).getLong("id"));
    }

    @Test
    public void addressesListedWithDefaultCheckedAndRadioMakesDefaultOnServer() throws Exception {
        RecyclerView rv = list(open(R.id.tv_my_addresses), R.id.rv_my_addresses, 2);
        // The description shows the address name and its text joined by a newline.
        assertEquals("المنزل\nالرياض، حي النرجس، شارع الأمير سلطان", text(row(rv, 0), R.id.tv_address_desc));
        assertTrue(radio(rv, 0).isChecked());
        assertFalse(radio(rv, 1).isChecked());

        // Tapping a row reveals its edit and delete bar.
        row(rv, 1).performClick();
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.linear_edit_delete).getVisibility());
        // The default change is detected by a new adapter instance replacing this one, which is
        // why the old adapter is kept for the comparison.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        ((View) radio(rv, 1)).performClick();
        waitUntil(() -> rv.getAdapter() != before);

        assertFalse(radio(rv, 0).isChecked());
        assertTrue(radio(rv, 1).isChecked());
        JSONArray onServer = call("GET", "users/addresses", null).getJSONArray("data");
        // After the switch, only the second address is the default on the server.
        assertEquals(0, onServer.getJSONObject(0).getInt("is_default"));
        assertEquals(1, onServer.getJSONObject(1).getInt("is_default"));
    }

    @Test
    public void deletingTheOnlyAddressShowsNoAddressTextAndAddingOneShowsTheListAgain() throws Exception {
        // User 2 has a single address, so deleting it leaves the list empty.
        main = signIn("0500000002", "222222");
        View screen = open(R.id.tv_my_addresses);
        RecyclerView rv = list(screen, R.id.rv_my_addresses, 1);
        // Tapping the row first brings up its delete action.
        row(rv, 0).performClick();
        row(rv, 0).findViewById(R.id.tv_delete_address).performClick();
        waitUntil(() -> screen.findViewById(R.id.tv_no_address).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(0, call("GET", "users/addresses", null).getJSONArray("data").length());

        // Granting the permission, enabling the network provider and giving it a last known
        // location lets the add panel open. That location has no coordinates set, so it sits at
        // 0,0.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
        click(screen, R.id.tv_add_new_address);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) panel.findViewById(R.id.et_address_name)).setText("المنزل");
        // Only the name is typed; the rest of the address comes from the panel itself.
        click(panel, R.id.btn_add_address);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_address).getVisibility());
    }

    @Test
    public void newAddressTakesTheMapCentreFromMyLocationOrASearchedPlace() throws Exception {
        // The geocoder list is static and kept between tests, so it is cleared before this test
        // adds its two places.
        PlacesGeocoder.places.clear();
        PlacesGeocoder.places.add(place("شارع التحلية، حي العليا، الرياض، السعودية", 24.7136, 46.6753));
        PlacesGeocoder.places.add(place("الكورنيش، جدة، السعودية", 21.5433, 39.1728));
        View screen = open(R.id.tv_my_addresses);
        RecyclerView rv = list(screen, R.id.rv_my_addresses, 2);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(24.7136);
        here.setLongitude(46.6753);
        location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // The provider is not enabled yet, so the first tap shows the gps_disabled alert instead
        // of the panel.
        click(screen, R.id.tv_add_new_address);
        assertEquals(main.getString(R.string.gps_disabled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(screen, R.id.tv_add_new_address);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View panel = dialog.getWindow().getDecorView();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) panel.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera starts at the last known location. The shown text is reverse-geocoded from
        // exactly those coordinates, and the four-part address line appears as its first three
        // parts in reverse order, without the last one.
        assertEquals(new LatLng(24.7136, 46.6753), map[0].getCameraPosition().target);
        assertEquals("الرياض، حي العليا، شارع التحلية", shown(panel));

        ((EditText) panel.findViewById(R.id.et_search_address)).setText("جدة");
        // Searching the word matches the second place by substring, and the camera moves to it;
        // its three-part line shows as its first two parts reversed.
        click(panel, R.id.imv_search);
        assertEquals(new LatLng(21.5433, 39.1728), map[0].getCameraPosition().target);
        assertEquals("جدة، الكورنيش", shown(panel));
        // The my-location button returns the camera and the text to the last known position.
        click(panel, R.id.imv_my_location);
        assertEquals(new LatLng(24.7136, 46.6753), map[0].getCameraPosition().target);
        assertEquals("الرياض، حي العليا، شارع التحلية", shown(panel));

        // Adding without a name sets the required_field error and adds nothing.
        click(panel, R.id.btn_add_address);
        EditText name = panel.findViewById(R.id.et_address_name);
        assertEquals(main.getString(R.string.required_field), name.getError().toString());
        name.setText("الاستراحة");
        click(panel, R.id.btn_add_address);
        // The third row appears and the panel closes. The server's third address holds the name,
        // the panel's address text and the map centre's coordinates.
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);

        assertFalse(dialog.isShowing());
        JSONObject added = call("GET", "users/addresses", null).getJSONArray("data").getJSONObject(2);
        assertEquals("الاستراحة", added.getString("name"));
        // The description matches the panel text only trimmed, before shown evens its inner
        // spacing.
        assertEquals(text(panel, R.id.tv_full_address).trim(), added.getString("description"));
        assertEquals(24.7136, added.getDouble("latitude"), 0);
        assertEquals(46.6753, added.getDouble("longitude"), 0);
    }

    @Test
    public void walletShowsBalanceAndTransactionsAndChargeGoesToPaymentWithTheCheckoutId() {
        View screen = open(R.id.tv_my_wallet);
        RecyclerView rv = list(screen, R.id.rv_my_wallet, 4);
        assertEquals("150.0 ر.س", text(screen, R.id.tv_wallet_balance));
        // The count text reports the four transactions the list holds.
        assertEquals("( آخر 4 عمليات )", text(screen, R.id.tv_transactions_count));
        assertEquals("استرداد نقدي", text(row(rv, 0), R.id.tv_reason));
        assertEquals("90.0 ر.س", text(row(rv, 0), R.id.tv_amount));

        click(screen, R.id.btn_charge_wallet);
        Dialog charge = ShadowDialog.getLatestDialog();
        EditText amount = charge.findViewById(R.id.et_amount);
        // Without an amount, go to payment marks the field as required and starts nothing. peek
        // leaves the started-intent queue as it is, so later checks still see it.
        click(charge.getWindow().getDecorView(), R.id.btn_go_to_payment);
        assertEquals(main.getString(R.string.required_field), amount.getError().toString());
        assertNull(shadowOf(main).peekNextStartedActivity());

        amount.setText("75");
        click(charge.getWindow().getDecorView(), R.id.btn_go_to_payment);
        // A payment activity is started only after the server answers with a checkout. It must
        // carry from "wallet", the amount 75.0 and a non-empty checkoutId, and the charge dialog
        // must be closed.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent payment = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckoutUIActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("wallet", payment.getStringExtra("from"));
        assertEquals(75.0, payment.getDoubleExtra("amount", 0), 0);
        assertFalse(payment.getStringExtra("checkoutId").isEmpty());
        assertFalse(charge.isShowing());
    }

    @Test
    public void exchangingAPackageSpendsItsPointsOnServerAndShowsTheNewFigures() throws Exception {
        View screen = open(R.id.tv_points);
        list(screen, R.id.rv_points, 3);
        assertEquals("500 نقطة", text(screen, R.id.tv_points_total));

        // Package 0 costs 100 points: confirming drops the total from 500 to 400 and puts a -100
        // entry at the top of a four-row history. The server wallet then reads 160.0.
        View confirm = choosePackage(screen, 0);
        assertEquals("باقة 100 نقطة", text(confirm, R.id.tv_package_name));
        assertEquals("استبدل 100 نقطة", text(confirm, R.id.tv_package_points));
        click(confirm, R.id.btn_ok);
        waitUntil(() -> text(screen, R.id.tv_points_total).equals("400 نقطة"));

        assertFalse(confirm.isShown());
        RecyclerView history = list(screen, R.id.rv_points, 4);
        assertEquals("-100", text(row(history, 0), R.id.tv_point_amount));
        assertEquals(400, call("GET", "users/points", null).getJSONObject("data").getInt("total"));
        assertEquals(160.0, call("GET", "users/wallet", null).getJSONObject("data").getDouble("total"), 0);
    }

    @Test
    public void tooFewPointsShowsTheServersMessageAndKeepsThePoints() throws Exception {
        View screen = open(R.id.tv_points);
        list(screen, R.id.rv_points, 3);
        // The server refuses package 2. Its error text is shown in an error SweetAlert, and the
        // points total stays 500.
        click(choosePackage(screen, 2), R.id.btn_ok);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() == SweetAlertDialog.ERROR_TYPE);

        assertEquals("رصيد النقاط غير كافٍ لهذه الباقة", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertEquals(500, call("GET", "users/points", null).getJSONObject("data").getInt("total"));
    }

    /** Android's Geocoder over a fixed list of places: by exact position, or by a word of the address. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static, so the tests and every shadow instance share it. A test fills it before the
         * screen asks, and it lasts between tests unless cleared.
         */
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Matching uses exact double equality, and max is not applied, so every place at
            // exactly that position is returned; any other position gives an empty list.
            List<Address> out = new ArrayList<>();
            for (Address a : places) if (a.getLatitude() == lat && a.getLongitude() == lng) out.add(a);
            return out;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> out = new ArrayList<>();
            for (Address a : places) if (a.getAddressLine(0).contains(name)) out.add(a);
            return out;
        }
    }

    private static Address place(String line, double lat, double lng) {
        Address a = new Address(new Locale("ar"));
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    @Test
    public void favouritesAndAddressesAnsweredAfterTheirScreenIsGoneLeaveTheAppRunning() throws Exception {
        // For each entry, the screen is opened, its request left pending, and the activity
        // recreated before the answer arrives. answersCome delivers it to the screen that is gone,
        // and the test passes only if nothing throws. The first pass signs in, and the second
        // builds a fresh MainActivity on the stored login.
        for (int entry : new int[]{R.id.tv_favorites, R.id.tv_my_addresses}) {
            main = main == null ? signIn() : Robolectric.buildActivity(MainActivity.class).setup().get();
            // The profile tab is chosen through MainActivity's static bottomNavigationView, then
            // the looper is drained so the tab's fragment is in place before the entry is tapped.
            MainActivity.bottomNavigationView.setSelectedItemId(R.id.bottombar_item_profile);
            shadowOf(Looper.getMainLooper()).idle();
            currentFragment(main).requireView().findViewById(entry).performClick();
            currentFragment(main); // the screen has asked for its list
            main.recreate(); // the device turned, say, before the answer
            answersCome();
            // The recreated activity's old instance, which main still holds, must be destroyed.
            assertTrue(main.isDestroyed());
        }
    }

    /** Signs in (as user 1 unless a test did), opens the profile tab and taps the entry. */
    private View open(int entry) {
        // A test that signed in beforehand keeps its own account.
        if (main == null) main = signIn();
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.bottombar_item_profile);
        // The tab is chosen through the static bottomNavigationView. The returned view belongs to
        // whatever fragment the entry opened.
        click(currentFragment(main).requireView(), entry);
        return currentFragment(main).requireView();
    }

    /**
     * Waits for an adapter that holds exactly rows items; an adapter not yet set, or any other
     * count, keeps the wait going.
     */
    private static RecyclerView list(View screen, int id, int rows) {
        RecyclerView rv = screen.findViewById(id);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    /**
     * Unlike MyOrdersTest's row, this does not scroll, so only rows within the 1280 px height get
     * holders; the width is 1440.
     */
    private static View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1440, 1280);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The row's default-address control as a Checkable, so tests can read whether it is checked.
     */
    private static Checkable radio(RecyclerView rv, int position) {
        return row(rv, position).findViewById(R.id.radio_default_address);
    }

    /**
     * Taps a row of the packages list, not the history list, and returns the decor view of the
     * confirmation dialog it opens.
     */
    private static View choosePackage(View screen, int position) {
        row(screen.findViewById(R.id.rv_points_packages), position).performClick();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }


    /** The map's address text with its spacing evened out (the app keeps the blank after each comma). */
    private static String shown(View panel) {
        // After trimming, every run of whitespace, newlines included, becomes one space, so the
        // comparison ignores the panel's spacing.
        return text(panel, R.id.tv_full_address).trim().replaceAll("\\s+", " ");
    }
}
