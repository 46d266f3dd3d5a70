/*
 * Robolectric tests of signing in against the backend served by AppTest's server. A correct phone
 * and password lead to MainActivity's home and leave the login flag, the user JSON and the access
 * token in Hawk. A wrong password, a blank field and the skip button each leave their own traces.
 * Assertions read the shown fragment, the next started activity, SweetAlert dialogs caught by
 * ShadowDialog, and Hawk's keys. fillLogin types into the form and submits it, while get reads the
 * backend directly with a token to confirm what the app stored.
 */
package com.lanlador.khudarji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lanlador.khudarji.activities.LoginActivity;
import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.fragments.login.LoginFragment;
import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class LoginTest extends AppTest {

    @Test
    public void rightPhoneAndPasswordOpenHomeAndStoreTheLogin() throws Exception {
        MainActivity main = signIn();

        assertTrue(currentFragment(main) instanceof HomeFragment);
        assertEquals(true, Hawk.get("is_login"));
        // The stored user is read back through toString and parsed as JSON, so its fields can be
        // compared one by one.
        JSONObject user = new JSONObject(Hawk.get("user_data").toString());
        assertEquals("أحمد محمد", user.getString("name"));
        assertEquals("0500000001", user.getString("phone"));
        // the stored token is one the server gave user 1
        JSONObject profile = new JSONObject(get("users/profile", Hawk.get("access_token")));
        // The profile answer wraps the user in a data object; a phone that matches the signed-in
        // number shows the token belongs to that account.
        assertEquals("0500000001", profile.getJSONObject("data").getString("phone"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() {
        LoginActivity login = fillLogin("0500000001", "999999");

        // The error dialog comes only after the network answer, so the test waits for a SweetAlert
        // of ERROR_TYPE; a SweetAlert of any other type does not satisfy the check.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() == SweetAlertDialog.ERROR_TYPE);
        assertEquals("رقم الجوال أو كلمة المرور غير صحيحة", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertTrue(currentFragment(login) instanceof LoginFragment);
        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither key may exist after a rejected sign-in, so the device stays logged out.
        assertFalse(Hawk.contains("is_login") || Hawk.contains("access_token"));
    }

    @Test
    public void emptyFieldShowsItsErrorAndSendsNothing() {
        // The password is a single space, and the test expects the form to treat it as empty: the
        // error goes on the password field only, and the phone field has none.
        LoginActivity login = fillLogin("0500000001", " ");

        assertEquals(login.getString(R.string.required_field), ((EditText) login.findViewById(R.id.et_password)).getError());
        assertNull(((EditText) login.findViewById(R.id.et_phone)).getError());
        // No dialog at all shows the form stopped before sending, since a request would have
        // opened one.
        assertNull("a request was sent", ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void skipEntersAsGuestAndTheAccountTabsShowTheLoginScreen() {
        LoginActivity login = startLoginActivity();
        click(login.getWindow().getDecorView(), R.id.btn_skip);
        MainActivity main = startNext(login, MainActivity.class);

        assertTrue(login.isFinishing());
        assertTrue(currentFragment(main) instanceof HomeFragment);
        // For a guest, each account tab (cart, orders and profile) must show LoginFragment instead
        // of its own screen.
        for (int tab : new int[]{R.id.bottombar_item_cart, R.id.bottombar_item_orders, R.id.bottombar_item_profile}) {
            click(main.getWindow().getDecorView(), tab);
            assertTrue("tab " + tab, currentFragment(main) instanceof LoginFragment);
        }
        // Entering as a guest stores no access token.
        assertFalse(Hawk.contains("access_token"));
    }

    @Test
    public void appUpdateCheckFindsNoUpdateAndTheAppGoesOn() {
        MainActivity main = signIn();

        // onStart ran the check against the update stand-in: nothing was started or shown, and the
        // home screen goes on to load its products
        waitUntil(() -> texts(main.findViewById(R.id.content_frame)).toString().contains("أرز بسمتي 5 كجم"));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(currentFragment(main) instanceof HomeFragment);
    }

    /**
     * Starts LoginActivity, types both fields and presses login. It returns right after the click,
     * so callers wait on their own for any answer.
     */
    private static LoginActivity fillLogin(String phone, String password) {
        LoginActivity login = startLoginActivity();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        return login;
    }

    /**
     * Sends the given value as the raw Authorization header, with no scheme added, and returns the
     * body as UTF-8. getInputStream throws for an HTTP error status, so a refused token fails the
     * calling test.
     */
    private static String get(String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "api/" + path).openConnection();
        connection.setRequestProperty("Authorization", token);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
