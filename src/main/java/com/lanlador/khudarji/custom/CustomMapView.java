/*
 * A MapView that keeps a scrolling parent from taking map gestures. When a touch starts, it asks
 * the parent to stop intercepting touch events, and when the finger lifts, it lets the parent
 * intercept again. The parent asked is the one given through setViewParent, or the direct parent
 * when none was set.
 */
package com.lanlador.khudarji.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class CustomMapView extends MapView {
    /**
     * When null, getParent() is used instead, so only the direct parent is toggled.
     */
    private ViewParent mViewParent;

    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int theme) {
        super(context, attrs, theme);
    }

    public CustomMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    public void setViewParent(ViewParent parent) {
        this.mViewParent = parent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:

                //get your parent viewgroup of the map and disable its touch interceptor


                if (this.mViewParent == null) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    this.mViewParent.requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:

//now enable the disabled parent
                if (this.mViewParent == null) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    this.mViewParent.requestDisallowInterceptTouchEvent(false);
                }

                break;

            default:

                break;
        }


        // Only the parent's interception is toggled; the map's own interception still follows
        // MapView.
        return super.onInterceptTouchEvent(ev);
    }

}
