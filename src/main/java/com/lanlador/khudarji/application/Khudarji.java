/*
 * Initialises Hawk key-value storage and ActiveAndroid once, when the application process starts.
 */
package com.lanlador.khudarji.application;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.orhanobut.hawk.Hawk;

public class Khudarji extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        ActiveAndroid.initialize(this);
    }
}
