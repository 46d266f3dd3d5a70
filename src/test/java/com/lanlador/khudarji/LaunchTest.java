package com.lanlador.khudarji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlador.khudarji.activities.LoginActivity;
import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.fragments.khudarji.SplashScreenFragment;
import com.lanlador.khudarji.fragments.login.LoginFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LaunchTest extends AppTest {

    @Test
    public void splashThenLoginScreenWithoutStoredLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(currentFragment(activity) instanceof SplashScreenFragment);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(currentFragment(activity) instanceof LoginFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedLoginOpensMainActivityWithHome() {
        Hawk.put("is_login", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(activity.isFinishing());
        MainActivity main = startNext(activity, MainActivity.class);
        assertTrue(currentFragment(main) instanceof HomeFragment);
        assertEquals(R.id.bottombar_item_home, MainActivity.bottomNavigationView.getSelectedItemId());
    }
}
