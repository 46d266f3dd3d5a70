package com.lanlador.khudarji.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.fragments.khudarji.SplashScreenFragment;
import com.lanlador.khudarji.fragments.login.LoginFragment;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.orhanobut.hawk.Hawk;

public class LoginActivity extends BaseActivity {

    private final Handler handler = new Handler();
    /**
     * The step after the splash. It is held back while the activity is stopped and cleared once
     * it has run.
     */
    private Runnable openNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The splash fragment stays for 3000 ms before the login state is checked.
        FragmentUtils.addFragment(LoginActivity.this, new SplashScreenFragment(), R.id.content_frame);
        handler.postDelayed(openNext = new Runnable(){
            @Override
            public void run() {
                // Only a stored true counts as logged in. A missing key leads to the login screen.
                if (Hawk.contains("is_login") && Hawk.get("is_login",false)) {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finished so that back from MainActivity does not return here.
                    finish();
                }else{
                    FragmentUtils.replaceFragmentWithBackStack(LoginActivity.this, new LoginFragment(), R.id.content_frame);
                }
                openNext = null;
            }
        }, 3000);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A fragment can't be committed once the state is saved, nor on a destroyed activity.
        handler.removeCallbacks(openNext);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (openNext != null) handler.postDelayed(openNext, 3000);
    }

    @Override
    public void onBackPressed() {
        // Back always sends the task to the background. Fragments here are never popped by back.
        moveTaskToBack(true);
    }
}
