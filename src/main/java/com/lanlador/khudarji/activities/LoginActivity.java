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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The splash fragment stays for 3000 ms before the login state is checked.
        FragmentUtils.addFragment(LoginActivity.this, new SplashScreenFragment(), R.id.content_frame);
        new Handler().postDelayed(new Runnable(){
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
            }
        }, 3000);

    }

    @Override
    public void onBackPressed() {
        // Back always sends the task to the background. Fragments here are never popped by back.
        moveTaskToBack(true);
    }
}
