/*
 * Lays a full-width coloured view over the status bar and, when there is one, the navigation bar,
 * inside the activity's decor view, so that a window with translucent bar flags shows a chosen
 * colour behind the bars. The constructor reads the window flags and the system bar heights once;
 * window flags changed later are not seen. The overlays are added hidden, so a caller must enable
 * each tint before its colour or alpha shows.
 */
package com.ai.browser.Utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the system bars of a window that has translucent status / navigation flags: a coloured view
 * is laid over the bar's area in the decor view.
 */
public class SystemBarTintManager {

    /**
     * Fixed at construction; each setter checks these before it touches a tint view.
     */
    private final boolean mStatusBarAvailable;
    private final boolean mNavBarAvailable;
    private View mStatusBarTintView;
    private View mNavBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int flags = activity.getWindow().getAttributes().flags;
        Resources res = activity.getResources();
        int statusHeight = getDimen(res, "status_bar_height");
        int navHeight = getDimen(res, "navigation_bar_height");
        mStatusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        // The navigation overlay also needs a positive height, because getDimen gives 0 when the
        // platform has no such dimen.
        mNavBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0 && navHeight > 0;
        if (mStatusBarAvailable) {
            // The view is added GONE and stays hidden until setStatusBarTintEnabled(true).
            mStatusBarTintView = addTintView(activity, decorView, statusHeight, Gravity.TOP);
        }
        if (mNavBarAvailable) {
            mNavBarTintView = addTintView(activity, decorView, navHeight, Gravity.BOTTOM);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        // The availability check keeps this off a null view, since a tint view is only created
        // when its bar was available.
        if (mStatusBarAvailable) mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (mNavBarAvailable) mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Colours both bars. */
    public void setTintColor(int color) {
        if (mStatusBarAvailable) mStatusBarTintView.setBackgroundColor(color);
        if (mNavBarAvailable) mNavBarTintView.setBackgroundColor(color);
    }

    public void setStatusBarAlpha(float alpha) {
        if (mStatusBarAvailable) mStatusBarTintView.setAlpha(alpha);
    }

    /**
     * Gravity only applies if the decor view lays children out as a FrameLayout, which the
     * FrameLayout params assume.
     */
    private static View addTintView(Activity activity, ViewGroup decorView, int height, int gravity) {
        View view = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = gravity;
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
        decorView.addView(view);
        return view;
    }

    private static int getDimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so a missing bar height becomes 0, not an
        // exception.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
