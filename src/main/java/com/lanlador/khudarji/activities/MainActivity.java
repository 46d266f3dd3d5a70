/*
 * Hosts the main screens in R.id.content_frame, switched by the bottom navigation bar. Home and
 * search open for anyone. Cart, orders and profile go through checkUserLogin, which shows
 * LoginFragment instead when the Hawk flag "is_login" is missing or false. Every tab choice
 * replaces the content and adds a back-stack entry, which back pops until the stack is empty. Each
 * onStart also begins an app update check whose callbacks only log.
 */
package com.lanlador.khudarji.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlador.khudarji.R;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.fragments.home.AccountMenuFragment;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.fragments.home.MyCartFragment;
import com.lanlador.khudarji.fragments.home.MyOrdersFragment;
import com.lanlador.khudarji.fragments.home.SearchFragment;
import com.lanlador.khudarji.fragments.login.LoginFragment;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.orhanobut.hawk.Hawk;
import com.sanojpunchihewa.updatemanager.UpdateManager;

public class MainActivity extends BaseActivity {

    int duple_press = 0;



    /**
     * setUpUpdateApp rebuilds this on every onStart, so it always refers to the latest update
     * check.
     */
    UpdateManager mUpdateManager;

    /**
     * Public and static, so it can be reached without a MainActivity reference; it holds the bar
     * of the most recently created instance.
     */
    public static BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigationView = findViewById(R.id.bottom_bar_main);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true shows the tapped item as selected; an id not listed returns false
                // and the bar keeps its previous selection.
                switch (item.getItemId()){
                    case R.id.bottombar_item_cart :
                        checkUserLogin(new MyCartFragment());
                        return true;
                    case R.id.bottombar_item_home :
                        FragmentUtils.replaceFragmentWithBackStack(MainActivity.this, new HomeFragment(), R.id.content_frame);
                        return true;
                    case R.id.bottombar_item_orders :
                        checkUserLogin(new MyOrdersFragment());
                        return true;
                    case R.id.bottombar_item_profile :
                        checkUserLogin(new AccountMenuFragment());
                        return true;
                    case R.id.bottombar_item_search :
                        FragmentUtils.replaceFragmentWithBackStack(MainActivity.this, new SearchFragment(), R.id.content_frame);
                        return true;
                }
                return false;
            }
        });

        // Home is the starting screen. It is added with addFragment, not the back-stack replace
        // used by the tabs. A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null)
            FragmentUtils.addFragment(MainActivity.this,new HomeFragment(), R.id.content_frame);
        // This is called on every creation, including recreation after a configuration change,
        // unlike the Home fragment add above it.
        AppRepeatedRequest.getLookUpData();

    }


    /**
     * Both Hawk checks must pass. A missing key or a stored false shows LoginFragment, and the
     * requested fragment is dropped. Either way the result goes on the back stack, so back returns
     * to the previous screen.
     */
    private void checkUserLogin(Fragment fragment) {
        if (Hawk.contains("is_login") && Hawk.get("is_login",false)) {
            FragmentUtils.replaceFragmentWithBackStack(MainActivity.this, fragment, R.id.content_frame);
        }else{
            FragmentUtils.replaceFragmentWithBackStack(MainActivity.this, new LoginFragment(), R.id.content_frame);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Since this runs in onStart, returning from the background starts another check and
        // registers listeners on a new manager.
        setUpUpdateApp();
    }

    protected void setUpUpdateApp(){
        mUpdateManager = UpdateManager.Builder(this).mode(0);
        mUpdateManager.start();

        // The listeners only log: the version code and staleness days from the check, and flexible
        // download progress as bytes so far and total bytes.
        mUpdateManager.addUpdateInfoListener(
                new UpdateManager.UpdateInfoListener() {
                    @Override
                    public void onReceiveVersionCode(int code) {
                        MyLog.debug("onReceiveVersionCode","onReceiveVersionCode:====== " + code);

                    }

                    @Override
                    public void onReceiveStalenessDays(int days) {
                        MyLog.debug("onReceiveVersionCode","onReceiveVersionCod==== " + days);

                    }
                }
        );
        mUpdateManager.addFlexibleUpdateDownloadListener(
                (bytesDownloaded, totalBytes) ->
                        Log.d("onReceiveVersionCode", "onCreate: " + bytesDownloaded + " --- " + totalBytes));
    }

    @Override
    public void onBackPressed() {
        // With an empty stack the task moves to the background instead of finishing, so the
        // activity and its fragments stay alive.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }else{
            moveTaskToBack(true);
        }
    }


}
