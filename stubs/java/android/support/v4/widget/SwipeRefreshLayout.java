// Stand-in for the Android support library (android.support.v4.widget.SwipeRefreshLayout): a small
// working pull-to-refresh container showing a framework ProgressBar.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds one scrolling child. Pulling down while the child is scrolled to its top by more than the
 * trigger distance starts a refresh: the spinner shows and the OnRefreshListener is told. The
 * spinner stays until setRefreshing(false).
 */
public class SwipeRefreshLayout extends FrameLayout {
    /**
     * Told when the user pulled far enough to refresh.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar spinner;
    private final int touchSlop;
    private final float triggerDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * getResources().getDisplayMetrics().density;
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(spinner, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Only the first colour tints the spinner. The library's SwipeRefreshLayout cycles its
        // spinner through every colour given.
        if (colorResIds.length > 0) {
            spinner.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorResIds[0])));
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setTranslationY(0);
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        spinner.bringToFront();
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canStartPull() {
        View target = target();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canStartPull() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canStartPull();
            case MotionEvent.ACTION_MOVE:
                if (pulling || canStartPull()) {
                    pulling = true;
                    float pulled = Math.max(0, ev.getY() - downY);
                    spinner.setVisibility(View.VISIBLE);
                    spinner.bringToFront();
                    spinner.setTranslationY(Math.min(pulled, triggerDistance) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Compares the raw finger travel with the trigger distance. The library halves the
                // travel first, so there a refresh takes twice as long a pull.
                boolean trigger = pulling && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && ev.getY() - downY > triggerDistance;
                pulling = false;
                setRefreshing(trigger);
                // The listener is told at once, where the library tells it only after its
                // spinner's grow animation ends.
                if (trigger && listener != null) {
                    listener.onRefresh();
                }
                return true;
            default:
                return true;
        }
    }
}
