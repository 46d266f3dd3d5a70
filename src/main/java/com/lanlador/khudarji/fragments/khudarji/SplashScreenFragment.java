/*
 * Inflates the static splash layout and nothing more. It holds no state and registers no
 * listeners, so any timing or routing is done by whoever shows it.
 */
package com.lanlador.khudarji.fragments.khudarji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanlador.khudarji.R;

/**
 * The logo shown while LoginActivity waits before routing the user.
 */
public class SplashScreenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_screen, container, false);
    }
}
