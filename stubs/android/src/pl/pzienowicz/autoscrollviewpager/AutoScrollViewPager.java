// Stand-in for the AutoScrollViewPager widget: a ViewPager that turns to the next page (wrapping
// to the first) every interval while it is attached to a window; not the real library.
package pl.pzienowicz.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class AutoScrollViewPager extends ViewPager {

    private static final long DEFAULT_INTERVAL_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = DEFAULT_INTERVAL_MS;
    private boolean autoScroll;
    private boolean scheduled;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            if (!autoScroll || !isAttachedToWindow()) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = (getCurrentItem() + 1) % count;
                setCurrentItem(next, next != 0);
            }
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Milliseconds between page turns; applies from the next turn. */
    public void setInterval(long intervalMs) {
        if (intervalMs <= 0) {
            throw new IllegalArgumentException("interval must be > 0: " + intervalMs);
        }
        interval = intervalMs;
        if (scheduled) {
            handler.removeCallbacks(turnPage);
            scheduled = false;
            schedule();
        }
    }

    /** Starts turning pages; while detached it waits until attached. */
    public void startAutoScroll() {
        autoScroll = true;
        schedule();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(turnPage);
        scheduled = false;
    }

    private void schedule() {
        if (autoScroll && !scheduled && isAttachedToWindow()) {
            scheduled = true;
            handler.postDelayed(turnPage, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        scheduled = false;
        super.onDetachedFromWindow();
    }
}
