/*
 * Base activity for the app's screens. On creation it hides the soft keyboard, gets the Firebase
 * Analytics instance and sets the locale to Arabic, after attachBaseContext has already wrapped
 * the base context through LocaleUtils. Each touch closes the keyboard before normal dispatch, and
 * back pops a fragment entry or finishes.
 */
package com.lanlador.khudarji.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanlador.khudarji.tools.utils.LocaleUtils;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        FirebaseAnalytics.getInstance(this);
        LocaleUtils.setLocale(this, "ar");


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Toast.makeText(this, "Low Memory", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // This runs before any view receives the touch, so the keyboard closes even when another
        // field is tapped; the event is still dispatched afterwards.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputManager!=null)
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent( ev );
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.onAttach(base));
    }


    @Override
    public void onBackPressed() {
        // Back undoes one fragment transaction at a time, and the activity closes only when the
        // stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }else{
            finish();
        }
    }
}
