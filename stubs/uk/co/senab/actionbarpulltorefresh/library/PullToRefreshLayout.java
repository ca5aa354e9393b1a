// Small replacement for ActionBar-PullToRefresh's PullToRefreshLayout (not served): pulling the content down from its top starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Starts a refresh when a touch begun with no descendant able to scroll up drags 64dp down; this
 * stub draws no header or progress bar, unlike the library, which shows one over the action bar.
 */
public class PullToRefreshLayout extends FrameLayout {

    private static final int PULL_DISTANCE_DP = 64;

    OnRefreshListener listener;
    private boolean refreshing;
    private float pullStartY = Float.NaN;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pull only counts when the content is already at its top.
                pullStartY = refreshing || canScrollUp(this) ? Float.NaN : event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - pullStartY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    pullStartY = Float.NaN;
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefreshStarted(this);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullStartY = Float.NaN;
                break;
        }
        // Keeps receiving the gesture while a pull may still start.
        return super.dispatchTouchEvent(event) || !Float.isNaN(pullStartY);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (canScrollUp(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
