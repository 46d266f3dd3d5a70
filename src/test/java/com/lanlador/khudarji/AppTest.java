package com.lanlador.khudarji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.activities.LoginActivity;
import com.lanlador.khudarji.activities.MainActivity;
import com.orhanobut.hawk.Hawk;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Base of the app's tests: the backend replacement runs on a free port of this machine and the
 * app's domain setting points at it; each test starts from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected static final ShopServer server = startServer();

    private static ShopServer startServer() {
        ShopServer shopServer = ShopServer.start(0);
        System.setProperty("khudarji.domain", shopServer.baseUrl() + "api/");
        return shopServer;
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /** Runs the main looper until the condition holds: the app's HTTP answers come from other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Runs the main looper for a second of real time, so that the answers asked for come in. */
    protected static void answersCome() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static void idleFor(int seconds) {
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** LoginActivity from the app's start, past its splash. */
    protected static LoginActivity startLoginActivity() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** Signs in through the login screen and returns the MainActivity that it opens. */
    protected static MainActivity signIn(String phone, String password) {
        LoginActivity login = startLoginActivity();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = startNext(login, MainActivity.class);
        // Home has loaded its products and the default address, as a person would see before going on.
        waitUntil(() -> settled() && ((RecyclerView) main.findViewById(R.id.rv_home_products)).getAdapter() != null
                && text(main.getWindow().getDecorView(), R.id.tv_default_address).length() > 0);
        return main;
    }

    protected static MainActivity signIn() {
        return signIn("0500000001", "123456");
    }

    /** Builds the activity that the given one started last. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        T next = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    protected static Fragment currentFragment(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No loading dialog is showing: the screen's requests have been answered. */
    protected static boolean settled() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.isShowing()
                && dialog instanceof SweetAlertDialog && ((SweetAlertDialog) dialog).getAlertType() == SweetAlertDialog.PROGRESS_TYPE);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The backend's HTTP API as the signed-in user (the app's stored token): the answer's text. */
    protected static String send(String method, String path, String body) {
        return send(Hawk.get("access_token"), method, path, body);
    }

    /** The backend's HTTP API with the given token (none for null): the answer's text. */
    protected static String send(String token, String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", token);
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static JSONObject call(String method, String path, String body) {
        try {
            return new JSONObject(send(method, path, body));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Every visible text below the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
