// Stand-in for the hedgehog RatingBar widget: a row of 5 tappable text stars that keeps its
// rating and reports taps to a listener; not the real library.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RatingBar extends LinearLayout {

    /** Told the new rating when the user taps a star. */
    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STAR_COUNT = 5;
    private static final String FILLED = "\u2605";
    private static final String EMPTY = "\u2606";
    private static final int FILLED_COLOR = Color.rgb(0xFF, 0xB3, 0x00);
    private static final int EMPTY_COLOR = Color.GRAY;

    private final TextView[] stars = new TextView[STAR_COUNT];
    private float rating;
    private boolean clickable = true;
    private OnRatingChangeListener listener;

    public RatingBar(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet goes only to LinearLayout, so the library's own XML attributes (star count,
     * star images, image size) are not read here and the bar always has 5 text stars.
     */
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            final int position = i;
            TextView star = new TextView(context);
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            star.setGravity(Gravity.CENTER);
            star.setContentDescription("Star " + (i + 1));
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStarTapped(position);
                }
            });
            stars[i] = star;
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        render();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the given rating (clamped to 0..5, drawn rounded to whole stars); no listener call. */
    public void setStar(float starCount) {
        if (Float.isNaN(starCount) || starCount < 0) {
            starCount = 0;
        }
        rating = Math.min(starCount, STAR_COUNT);
        render();
    }

    /** Whether taps change the rating (true by default). */
    public void setmClickable(boolean clickable) {
        this.clickable = clickable;
        for (TextView star : stars) {
            star.setClickable(clickable);
        }
    }

    private void onStarTapped(int position) {
        if (!clickable) {
            return;
        }
        rating = position + 1;
        render();
        if (listener != null) {
            listener.onRatingChange(rating);
        }
    }

    private void render() {
        int filled = Math.round(rating);
        for (int i = 0; i < STAR_COUNT; i++) {
            boolean on = i < filled;
            stars[i].setText(on ? FILLED : EMPTY);
            stars[i].setTextColor(on ? FILLED_COLOR : EMPTY_COLOR);
            stars[i].setSelected(on);
        }
    }
}
