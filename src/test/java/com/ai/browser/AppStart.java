/*
 * Runs the app once in a Robolectric host and reports what a user would see after the first page.
 * It launches through AppDriver, plays the page-load events, then prints the search bar, the nav
 * bar, the web view URL and which main views are shown. Finally it draws the window into
 * target/screen.png. It asserts nothing, and its only inputs are the url and title system
 * properties.
 */
package com.ai.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ai.browser.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host (README): mvn test -Dtest=AppStart [-Durl=https://...].
 * Launches as the launcher does, lets the first page load, prints the screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String url = System.getProperty("url");
        // An empty -Durl counts as no url, so the launcher gets a plain MAIN intent rather than a
        // VIEW intent with an empty link.
        MainActivity a = AppDriver.launch(url == null || url.isEmpty() ? null : url);
        AppDriver.finishPage(a, System.getProperty("title"));
        System.out.println("search bar: url=" + a.mBrowserSearchView.getBrowserUrl()
                + " title=" + a.mBrowserSearchView.getBrowserTitle()
                + " text=" + a.mBrowserSearchView.mSearchSrcTextView.getText());
        System.out.println("nav bar: " + ((android.widget.TextView) a.findViewById(R.id.bar_nav_search)).getText());
        System.out.println("web view url: " + a.getWebView().getUrl());
        for (int id : new int[]{R.id.broswer, R.id.search_view, R.id.bar_nav_view, R.id.BtnHome, R.id.BtnBack, R.id.BtnForward}) {
            View v = a.findViewById(id);
            System.out.println(a.getResources().getResourceEntryName(id) + ": " + (v.isShown() ? "visible" : "hidden"));
        }
        View root = a.getWindow().getDecorView();
        // NATIVE graphics mode lets draw() paint real pixels, and the decor view's laid-out size
        // sets the bitmap size.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen saved: " + out.getAbsolutePath());
    }
}
