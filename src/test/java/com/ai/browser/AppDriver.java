package com.ai.browser;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ai.browser.Activity.LauncherActivity;
import com.ai.browser.Activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the app as the launcher does and plays the web engine's page-load events.
 */
public final class AppDriver {

    public static ActivityController<MainActivity> controller;

    private AppDriver() {
    }

    /** Starts LauncherActivity (with a VIEW link when url is not null), follows it to MainActivity. */
    public static MainActivity launch(String url) {
        Intent launch = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        // suggestions are fetched from this machine only; a test that needs them starts its own server
        controller.get().mBrowserSearchView.setSearchUrl("https://localhost:9/su");
        return controller.get();
    }

    /** Starts the app and finishes its first page. */
    public static MainActivity start() {
        MainActivity activity = launch(null);
        finishPage(activity, null);
        return activity;
    }

    public static WebView sysView(MainActivity activity) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) activity.getWebView()).getView();
    }

    public static ShadowWebView shadow(MainActivity activity) {
        return Shadows.shadowOf(sysView(activity));
    }

    /** Plays the events of a load of the last loaded URL: started, progress, title (when given), finished. */
    public static String finishPage(MainActivity activity, String title) {
        WebView sys = sysView(activity);
        ShadowWebView sw = Shadows.shadowOf(sys);
        String url = sw.getLastLoadedUrl();
        sw.getWebViewClient().onPageStarted(sys, url, null);
        sw.getWebChromeClient().onProgressChanged(sys, 100);
        if (title != null) {
            sw.getWebChromeClient().onReceivedTitle(sys, title);
        }
        sw.getWebViewClient().onPageFinished(sys, url);
        ShadowLooper.idleMainLooper();
        return url;
    }
}
