package com.ai.browserui.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Show animations of the search bar. An onAnimationStart that answers true takes over showing the
 * view; false lets the animation make it visible. onFinish follows onAnimationEnd (a cancelled
 * animation also ends).
 */
public class AnimationUtil {
    public static final int ANIMATION_DURATION_MEDIUM = 400;

    public interface AnimationListener {
        boolean onAnimationStart(View view);

        boolean onAnimationEnd(View view);

        boolean onAnimationCancel(View view);

        void onFinish();
    }

    /**
     * Circular reveal from the right end of the view's middle line, growing to cover the view.
     */
    public static void reveal(final View view, final AnimationListener listener) {
        int cx = view.getWidth();
        int cy = view.getHeight() / 2;
        float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius);
        anim.setDuration(ANIMATION_DURATION_MEDIUM);
        anim.addListener(adapter(view, listener));
        anim.start();
    }

    public static void fadeInView(View view, int duration, AnimationListener listener) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).setListener(adapter(view, listener));
    }

    private static AnimatorListenerAdapter adapter(final View view, final AnimationListener listener) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!listener.onAnimationStart(view)) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(view);
                listener.onFinish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(view);
            }
        };
    }
}
