/*
 * Only the distance and velocity thresholds are read from SlidrConfig; the real library also
 * honours the config's slide position, edge-only setting, scrim colour and listener, none of which
 * this stub uses.
 */
package com.r0adkll.slidr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;

/**
 * Stand-in for the Slidr library (com.r0adkll:slidr is not served): swipe-back from the left edge.
 * attach moves the activity's content views into a panel; a horizontal drag that starts within
 * EDGE_DP of the left edge moves them with the finger. On release the activity finishes when the
 * content is past distanceThreshold x width or the fling is faster than velocityThreshold (px/s);
 * otherwise the content slides back. While locked no drag starts.
 */
public final class Slidr {
    private static final int EDGE_DP = 32;
    private static final long SETTLE_MS = 200;

    private Slidr() {
    }

    /** Call after setContentView: wraps the current content of android.R.id.content. */
    public static SlidrInterface attach(Activity activity, SlidrConfig config) {
        // The real Slidr wraps the first child of the window's decor view, while this stub moves
        // only the children of android.R.id.content into its panel.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        Panel panel = new Panel(activity, config);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            panel.addView(child);
        }
        content.addView(panel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return panel;
    }

    static final class Panel extends FrameLayout implements SlidrInterface {
        private final Activity activity;
        private final SlidrConfig config;
        private final int touchSlop;
        private final float edgeSize;
        private boolean locked;
        private boolean tracking;
        private boolean dragging;
        private float downX;
        private float downY;
        private VelocityTracker velocity;

        Panel(Activity activity, SlidrConfig config) {
            super(activity);
            this.activity = activity;
            this.config = config;
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            edgeSize = EDGE_DP * activity.getResources().getDisplayMetrics().density;
        }

        @Override
        public void lock() {
            locked = true;
        }

        @Override
        public void unlock() {
            locked = false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return handle(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            handle(ev);
            return tracking || dragging;
        }

        /** Returns whether this panel owns the gesture (the content is being dragged). */
        private boolean handle(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    stop();
                    downX = ev.getX();
                    downY = ev.getY();
                    // A drag can start only within EDGE_DP of the left edge here, whereas by
                    // default the real library lets a slide start anywhere on the screen.
                    tracking = !locked && downX <= edgeSize;
                    if (tracking) {
                        velocity = VelocityTracker.obtain();
                        velocity.addMovement(ev);
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking) {
                        return false;
                    }
                    velocity.addMovement(ev);
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    if (!dragging) {
                        if (locked || dy > touchSlop && dy >= dx) {
                            stop();
                            return false;
                        }
                        if (dx > touchSlop && dx > dy) {
                            dragging = true;
                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                    if (dragging) {
                        move(Math.max(0f, dx));
                    }
                    return dragging;
                case MotionEvent.ACTION_UP:
                    boolean owned = dragging;
                    if (dragging) {
                        velocity.addMovement(ev);
                        velocity.computeCurrentVelocity(1000);
                        float offset = offset();
                        boolean done = offset > config.getDistanceThreshold() * getWidth()
                                || velocity.getXVelocity() > config.getVelocityThreshold();
                        settle(done ? getWidth() : 0f, done);
                    }
                    stop();
                    return owned;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        settle(0f, false);
                    }
                    stop();
                    return false;
                default:
                    return dragging;
            }
        }

        private void stop() {
            tracking = false;
            dragging = false;
            if (velocity != null) {
                velocity.recycle();
                velocity = null;
            }
        }

        private float offset() {
            return getChildCount() == 0 ? 0f : getChildAt(0).getTranslationX();
        }

        private void move(float x) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setTranslationX(x);
            }
        }

        private void settle(float target, final boolean finish) {
            ValueAnimator animator = ValueAnimator.ofFloat(offset(), target);
            animator.setDuration(SETTLE_MS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    move((Float) animation.getAnimatedValue());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (finish) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                }
            });
            animator.start();
        }
    }
}
