/*
 * Robolectric tests of the launch path through LoginActivity. A splash fragment shows first. Once
 * the main looper is advanced three seconds, it gives way to the login fragment, or, when Hawk
 * holds "is_login" as true, to MainActivity on its home fragment. Each test moves time forward
 * itself with idleFor, so the delayed switch runs only when the test calls it. Helpers such as
 * currentFragment and startNext are inherited from AppTest.
 */
package com.lanlador.khudarji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.lanlador.khudarji.activities.LoginActivity;
import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.fragments.khudarji.SplashScreenFragment;
import com.lanlador.khudarji.fragments.login.LoginFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LaunchTest extends AppTest {

    @Test
    public void splashThenLoginScreenWithoutStoredLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(currentFragment(activity) instanceof SplashScreenFragment);

        // Three seconds of main-looper time lets the splash's delayed step run; the next assertion
        // checks that it replaced the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(currentFragment(activity) instanceof LoginFragment);
        // With no stored login, no activity is started, so the app stays on LoginActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leftDuringTheSplashTheLoginScreenWaitsForTheReturn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // The activity is paused, saves its state and stops before the delay runs out, so the
        // delayed step comes while it is in the background; the splash must still be showing
        // afterwards.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(currentFragment(controller.get()) instanceof SplashScreenFragment);

        // Bringing the activity back and advancing time again lets the held-back switch to the
        // login fragment take place.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(currentFragment(controller.get()) instanceof LoginFragment);
    }

    @Test
    public void storedLoginOpensMainActivityWithHome() {
        // This Hawk flag sends the launch to MainActivity instead of the login screen.
        Hawk.put("is_login", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // LoginActivity finishes itself, so back from MainActivity does not return to it.
        assertTrue(activity.isFinishing());
        MainActivity main = startNext(activity, MainActivity.class);
        assertTrue(currentFragment(main) instanceof HomeFragment);
        assertEquals(R.id.bottombar_item_home, MainActivity.bottomNavigationView.getSelectedItemId());

        // A separate MainActivity is recreated so that its saved fragments are restored; exactly
        // one HomeFragment must remain, not a restored one plus a newly added one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        long homes = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof HomeFragment).count();
        assertEquals(1, homes);
    }
}
