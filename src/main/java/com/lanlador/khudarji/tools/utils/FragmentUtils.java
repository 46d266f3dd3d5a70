/*
 * Each helper begins a support-fragment transaction on the activity and commits it right away;
 * they differ only in add, replace, or replace with back stack.
 */
package com.lanlador.khudarji.tools.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Puts a fragment in the given container of the activity.
 */
public class FragmentUtils {

    public static void addFragment(Activity activity, Fragment fragment, int containerId) {
        // add keeps any fragment already in the container and places the new one over it.
        transaction(activity).add(containerId, fragment).commit();
    }

    public static void replaceFragment(Activity activity, Fragment fragment, int containerId) {
        transaction(activity).replace(containerId, fragment).commit();
    }

    /**
     * Back pops this replace and shows the previous screen again.
     */
    public static void replaceFragmentWithBackStack(Activity activity, Fragment fragment, int containerId) {
        transaction(activity).replace(containerId, fragment).addToBackStack(null).commit();
    }

    /**
     * The activity must be a FragmentActivity, or the cast throws ClassCastException.
     */
    private static FragmentTransaction transaction(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
    }
}
