// Stand-in for the bottom-sheet library (com.flipboard.bottomsheet.BottomSheetLayout), written
// from its callers in this app: a small working bottom sheet over the layout's content.
package com.flipboard.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import flipboard.bottomsheet.BottomSheetBoolIds;
import flipboard.bottomsheet.BottomSheetDimenIds;

/**
 * Holds the screen's content and shows one sheet view at a time sliding up from the bottom. A
 * shown sheet first rests peeked (setPeekSheetTranslation says how much of it shows; 0 shows all
 * of it), can be dragged up to show all of it or down to dismiss it, and is dismissed by a tap
 * beside it. On tablets the sheet keeps the default sheet width and is centred.
 */
public class BottomSheetLayout extends FrameLayout {
    /**
     * Where the sheet is.
     */
    public enum State {
        /**
         * This stub's State has no PREPARING value, unlike the library's, so a state listener here
         * sees the sheet go straight from HIDDEN to PEEKED or EXPANDED after the first layout, and
         * back to HIDDEN only once a dismiss animation ends.
         */
        HIDDEN, PEEKED, EXPANDED
    }

    private static final long ANIMATION_DURATION = 300L;
    private static final float MAX_DIM = 0.7f;

    private final boolean isTablet;
    private final int defaultSheetWidth;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final View dimView;
    private View sheetView;
    private ViewTransformer viewTransformer;
    private OnSheetStateChangeListener stateChangeListener;
    private State state = State.HIDDEN;
    private float peekSheetTranslation;
    private boolean shouldDimContentView;
    private float sheetTranslation;
    private boolean pendingShow;
    private ValueAnimator animator;

    private VelocityTracker velocityTracker;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isTablet = getResources().getBoolean(BottomSheetBoolIds.bottomsheet_is_tablet);
        defaultSheetWidth = getResources().getDimensionPixelSize(BottomSheetDimenIds.bottomsheet_default_sheet_width);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        dimView = new View(context);
        dimView.setBackgroundColor(Color.BLACK);
        dimView.setAlpha(0f);
        dimView.setVisibility(View.GONE);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
    }

    public void setPeekSheetTranslation(float peekSheetTranslation) {
        this.peekSheetTranslation = peekSheetTranslation;
    }

    public void setShouldDimContentView(boolean shouldDimContentView) {
        this.shouldDimContentView = shouldDimContentView;
    }

    public void setOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public boolean isSheetShowing() {
        return state != State.HIDDEN;
    }

    public void showWithSheetView(View sheetView) {
        showWithSheetView(sheetView, null);
    }

    /**
     * Shows the view as the sheet; a sheet already showing is dismissed first. The transformer,
     * if any, is told every move of the sheet.
     */
    public void showWithSheetView(final View view, final ViewTransformer transformer) {
        if (sheetView != null) {
            dismissSheet(new Runnable() {
                @Override
                public void run() {
                    showWithSheetView(view, transformer);
                }
            });
            return;
        }
        sheetView = view;
        viewTransformer = transformer;
        LayoutParams params = new LayoutParams(isTablet ? defaultSheetWidth : LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dimView.setVisibility(View.VISIBLE);
        addView(view, params);
        sheetTranslation = 0;
        view.setVisibility(View.INVISIBLE);
        pendingShow = true;
        requestLayout();
    }

    public void dismissSheet() {
        dismissSheet(null);
    }

    /**
     * Slides the sheet away, removes it and then runs runAfterDismiss (which may be null).
     */
    public void dismissSheet(final Runnable runAfterDismiss) {
        if (sheetView == null) {
            if (runAfterDismiss != null) {
                runAfterDismiss.run();
            }
            return;
        }
        pendingShow = false;
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                removeView(sheetView);
                removeView(dimView);
                sheetView = null;
                viewTransformer = null;
                sheetTranslation = 0;
                setState(State.HIDDEN);
                if (runAfterDismiss != null) {
                    runAfterDismiss.run();
                }
            }
        });
    }

    private float maxSheetTranslation() {
        return sheetView == null ? 0 : Math.min(sheetView.getHeight(), getHeight());
    }

    private float peekTranslation() {
        float max = maxSheetTranslation();
        return peekSheetTranslation > 0 ? Math.min(peekSheetTranslation, max) : max;
    }

    private void setState(State newState) {
        if (state != newState) {
            state = newState;
            if (stateChangeListener != null) {
                stateChangeListener.onSheetStateChanged(newState);
            }
        }
    }

    private void setSheetTranslation(float translation) {
        sheetTranslation = translation;
        if (sheetView == null) {
            return;
        }
        sheetView.setTranslationY(sheetView.getHeight() - translation);
        float max = maxSheetTranslation();
        dimView.setAlpha(shouldDimContentView && max > 0 ? MAX_DIM * Math.min(1f, translation / peekTranslation()) : 0f);
        if (viewTransformer != null) {
            viewTransformer.transformView(translation, peekTranslation(), this, sheetView);
        }
    }

    private void animateTo(float target, final Runnable after) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(sheetTranslation, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSheetTranslation((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (!cancelled && after != null) {
                    after.run();
                }
            }
        });
        animator.start();
    }

    private void settle(final State target) {
        float to = target == State.EXPANDED ? maxSheetTranslation() : peekTranslation();
        animateTo(to, new Runnable() {
            @Override
            public void run() {
                setState(target);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (sheetView == null) {
            return;
        }
        if (pendingShow) {
            pendingShow = false;
            setSheetTranslation(0);
            sheetView.setVisibility(View.VISIBLE);
            settle(peekTranslation() >= maxSheetTranslation() ? State.EXPANDED : State.PEEKED);
        } else if (animator == null) {
            setSheetTranslation(Math.min(sheetTranslation, maxSheetTranslation()));
        }
    }

    private boolean onSheet(MotionEvent ev) {
        return sheetView != null && ev.getY() >= getHeight() - sheetTranslation
                && ev.getX() >= sheetView.getLeft() && ev.getX() <= sheetView.getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (sheetView == null || animator != null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downTranslation = sheetTranslation;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                boolean down = dy > touchSlop && !sheetView.canScrollVertically(-1);
                boolean up = dy < -touchSlop && state != State.EXPANDED;
                if (!dragging && onSheet(ev) && (down || up)) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sheetView == null || !dragging) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float translation = downTranslation - (ev.getY() - downY);
                setSheetTranslation(Math.max(0, Math.min(translation, maxSheetTranslation())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                float peek = peekTranslation();
                if (velocity > minFlingVelocity && sheetTranslation < peek || sheetTranslation < peek / 2) {
                    dismissSheet();
                } else if (velocity < -minFlingVelocity || sheetTranslation > (peek + maxSheetTranslation()) / 2) {
                    settle(State.EXPANDED);
                } else {
                    settle(State.PEEKED);
                }
                return true;
            default:
                return true;
        }
    }
}
