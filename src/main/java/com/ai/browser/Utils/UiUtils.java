/*
 * Window and system-bar toggles, plus launching apps from "intent:" URLs. Each method works on the
 * Activity it is given. The bar toggles log any exception rather than throw it. startIntentUrl
 * reports with its boolean result whether an activity was started.
 */
package com.ai.browser.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import java.net.URISyntaxException;

public class UiUtils {
    //显示或隐藏虚拟导航栏
    public static void showNavigationBar(Activity activity, boolean show) {
        try {
            if (show) {
                // Setting only LAYOUT_STABLE clears the fullscreen, hide-navigation and immersive
                // flags that the hide branch sets.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                View decorView = activity.getWindow().getDecorView();
                // With IMMERSIVE_STICKY a swipe shows the bars only for a moment, and they hide
                // again without the app calling this method.
                int option = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(option);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示或隐藏状态栏
     * @param activity
     * @param show 是否显示状态栏
     */
    public static void setStatusBarVisible(Activity activity, boolean show) {
        try {
            if (show) {
                // FLAG_FULLSCREEN on the window hides or shows the status bar, separately from the
                // flags set in showNavigationBar.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开应用
     * @param activity
     * @param intentFullUrl
     * @return 是否成功启动
     */
    public static boolean startIntentUrl(Activity activity, String intentFullUrl) {
        boolean result;
        try {
            // URI_INTENT_SCHEME parses the full "intent:" form, with extras, package and action,
            // into an Intent.
            Intent intent = Intent.parseUri(intentFullUrl, Intent.URI_INTENT_SCHEME );
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // With BROWSABLE added and component and selector cleared, the URL cannot name an
            // exact target. Only activities that accept browsable intents can match.
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
            // true means an activity was started. A bad URL or no matching activity gives false
            // instead.
            result = true;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            result = false;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
