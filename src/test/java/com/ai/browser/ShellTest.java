/*
 * Robolectric tests that drive the browser shell from launch onward. They cover the launcher
 * forwarding its link to MainActivity, the layout appearing after the first page, titles in the
 * search and nav bars, the injected error page, floating navigation buttons chosen by a stored bar
 * style, the order of back-key handling, permission requests gated by a boot setting, the
 * crash-dump handler and two helper utilities. Most tests start MainActivity through AppDriver and
 * read the WebView's shadow for recorded loads and goBack calls. Work the activity posts runs only
 * when the main looper is idled, so an assertion made before an idle sees only the immediate
 * effect.
 */
package com.ai.browser;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.ai.browser.Activity.LauncherActivity;
import com.ai.browser.Activity.MainActivity;
import com.ai.browser.Utils.HttpUtils;
import com.ai.pay.PayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J1, J3, J5, J8, J9, J10, J31, J32, J33: the shell of the browser as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Builds a minimal WebResourceRequest for feeding WebViewClient callbacks directly. Only the
     * URL and the main-frame flag vary; the method is always GET, it is never a redirect or
     * gesture, and each call gets a fresh empty header map.
     */
    static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    @Test
    public void launcherHandsTheLinkToMainActivityAndFinishes() {
        // A VIEW intent carrying a link; setup() runs the launcher through create, start and
        // resume before the handoff is checked.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a"))).setup().get();
        // Advances the main looper clock by 10 ms so any forwarding the launcher posted has run
        // before the started intent is read.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/a", next.getDataString());
        // The launcher must close itself after the handoff so it does not stay on the back stack.
        assertTrue(launcher.isFinishing());

        // With a plain MAIN intent there is no link, so the forwarded intent must carry null data
        // rather than an empty URI.
        launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertNull(Shadows.shadowOf(launcher).getNextStartedActivity().getData());
    }

    @Test
    public void layoutShowsAfterFirstPageWithNavBarItems() {
        // Before any page finishes, the home URL is the only load and the browser container stays
        // INVISIBLE; it turns VISIBLE only after the first finished page.
        MainActivity a = AppDriver.launch(null);
        assertEquals("http://sys.home.aibrowser/", AppDriver.shadow(a).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.broswer).getVisibility());
        AppDriver.finishPage(a, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.broswer).getVisibility());
        for (int id : new int[]{R.id.search_view, R.id.web_view_client, R.id.bar_nav_view,
                R.id.bar_nav_back, R.id.bar_nav_forward, R.id.bar_nav_home, R.id.bar_nav_menu}) {
            // isShown needs the view and every ancestor to be visible. The resource entry name is
            // the failure message, so a failing id is named in the report.
            assertTrue(a.getResources().getResourceEntryName(id), a.findViewById(id).isShown());
        }
        // The stop button must be hidden once the page has finished loading.
        assertFalse(a.findViewById(R.id.bar_nav_stop).isShown());
    }

    @Test
    public void pageTitleAndUrlShowInSearchBarAndNavBar() {
        MainActivity a = AppDriver.start();
        TextView nav = (TextView) a.findViewById(R.id.bar_nav_search);
        a.navigateToUrl("https://example.org/page", false);
        AppDriver.finishPage(a, "Example Page");
        assertEquals("Example Page", a.mBrowserSearchView.getBrowserTitle());
        assertEquals("https://example.org/page", a.mBrowserSearchView.getBrowserUrl());
        // The nav bar text shows the page title, not the URL, whenever a title is present.
        assertEquals("Example Page", nav.getText().toString());

        // a title that is itself an address is dropped
        a.navigateToUrl("https://example.org/other", false);
        AppDriver.finishPage(a, "example.org/other");
        assertEquals("", a.mBrowserSearchView.getBrowserTitle());
    }

    @Test
    public void mainFrameErrorShowsTheErrorPage() {
        MainActivity a = AppDriver.start();
        ShadowWebView sw = AppDriver.shadow(a);
        // The error is reported for the main frame, so the activity replaces the page instead of
        // ignoring it as it might for a subresource.
        sw.getWebViewClient().onReceivedError(AppDriver.sysView(a), request("https://nowhere.example/", true),
                new WebResourceError() {
                    public int getErrorCode() { return -2; }
                    public CharSequence getDescription() { return "host lookup"; }
                });
        // The first, synchronous step only blanks the body. The error markup arrives after looper
        // time passes.
        assertEquals("javascript:document.body.innerHTML=''", sw.getLastLoadedUrl());
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        String js = sw.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:document.body.innerHTML=\""));
        // Reads the expected error page through the same ndk resource call, so the test does not
        // depend on the page's exact content.
        String page = new String(com.ai.browser.Ndk.ndk.ioctrl(com.ai.browser.Enum.NdkEnum.Ndk_GetAiResource.ordinal(),
                "ai://ai/pageError/main.html", ""));
        // The markup is escaped the way the injected string literal must be. Quotes and slashes
        // get a backslash, and CR and LF become spaces, so <a href="/x"> becomes <a href=\"\/x\">.
        // Backslashes are not escaped, so the replacement order does not matter.
        assertTrue(js.contains(page.replace("\"", "\\\"").replace("\n", " ").replace("\r", " ").replace("/", "\\/")));
    }

    @Test
    public void storedBarStyleShowsFloatingButtonsAndTheyNavigate() {
        MainActivity a = AppDriver.start();
        // The page-side API is registered on the WebView under the name "aiapi". SetConfig stores
        // the value, and the bar style takes effect on the next finished page.
        com.ai.browser.JsInterface.JsInterface api = (com.ai.browser.JsInterface.JsInterface) AppDriver.shadow(a).getJavascriptInterface("aiapi");
        api.SetConfig("barStyle", "1");
        a.navigateToUrl("http://sys.home.aibrowser/", false);
        AppDriver.finishPage(a, null);
        assertTrue(a.findViewById(R.id.BtnHome).isShown());
        assertTrue(a.findViewById(R.id.BtnBack).isShown());
        assertTrue(a.findViewById(R.id.BtnForward).isShown());

        ShadowWebView sw = AppDriver.shadow(a);
        // Without canGoBack the back buttons would not call goBack, and the counter would stay at
        // 0.
        sw.setCanGoBack(true);
        a.findViewById(R.id.BtnBack).performClick();
        assertEquals(1, sw.getGoBackInvocations());
        a.findViewById(R.id.bar_nav_back).performClick();
        // The floating back button and the nav bar back button both reach the same WebView, so one
        // counter goes from 1 to 2.
        assertEquals(2, sw.getGoBackInvocations());
        a.navigateToUrl("https://example.org/", false);
        a.findViewById(R.id.BtnHome).performClick();
        // The home button loads the home URL even after another page has been opened.
        assertEquals("http://sys.home.aibrowser/", sw.getLastLoadedUrl());

        // Style "2" keeps only the floating home button.
        api.SetConfig("barStyle", "2");
        a.navigateToUrl("http://sys.home.aibrowser/", false);
        AppDriver.finishPage(a, null);
        assertTrue(a.findViewById(R.id.BtnHome).isShown());
        assertFalse(a.findViewById(R.id.BtnBack).isShown());
        assertFalse(a.findViewById(R.id.BtnForward).isShown());
    }

    @Test
    public void backKeyClosesSuggestionsThenMenuThenGoesBackThenHints() {
        MainActivity a = AppDriver.start();
        ShadowWebView sw = AppDriver.shadow(a);
        sw.setCanGoBack(true);
        a.mBrowserSearchView.showSuggestions();
        a.findViewById(R.id.action_menu_btn).performClick();
        // The menu opens through a posted step, so the looper is idled before the back key is
        // tested.
        ShadowLooper.idleMainLooper();

        // onKeyDown returns true on every press, so the key never falls through to the default
        // handling that would finish the activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, a.findViewById(R.id.suggestion_list).getVisibility());
        assertEquals(0, sw.getGoBackInvocations());
        // The second press closes the menu. goBack is still not called, which shows that menus are
        // closed before history is used.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, sw.getGoBackInvocations());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, sw.getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());

        // With no history left, a single press only shows the exit hint toast; the activity stays
        // open.
        sw.setCanGoBack(false);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次返回键可退出应用!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void focusRequestsMissingPermissionsUnlessBootConfigSkipsIt() throws Exception {
        MainActivity a = AppDriver.start();
        // Location is granted up front so the only missing permission is storage, which makes the
        // requested array exact.
        Shadows.shadowOf(a).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the shipped boot.cfg has permission.h5check=0; the boot settings as the ndk holds them
        java.lang.reflect.Field boot = com.ai.browser.Ndk.ndk.class.getDeclaredField("sBoot");
        boot.setAccessible(true);
        ((java.util.Properties) boot.get(null)).setProperty("permission.h5check", "1");
        a.onWindowFocusChanged(true);
        assertNull(Shadows.shadowOf(a).getLastRequestedPermission());

        ((java.util.Properties) boot.get(null)).setProperty("permission.h5check", "0");
        a.onWindowFocusChanged(true);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                Shadows.shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // checkSelfPermission(false) still reports false, because the request is only shown and
        // not answered.
        assertFalse(a.checkSelfPermission(false));
    }

    @Test
    public void crashWritesDumpWithDeviceInfoThenPassesOn() throws Exception {
        final Throwable[] passed = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The recorder is installed before the app starts, so the handler the app installs during
        // start passes crashes on to it. The assertSame below proves that the same exception
        // object arrives.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
        try {
            AppDriver.start();
            // The dump is written under external storage, so the storage must read as mounted.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, passed[0]);
            File[] dumps = new File(Environment.getExternalStorageDirectory(), "dump").listFiles();
            // Reads the first dump file found in the dump folder; the test expects exactly this
            // run's crash to be there.
            String dump = new String(Files.readAllBytes(dumps[0].toPath()), "UTF-8");
            assertTrue(dump, dump.contains("App Version: 1.0.21_21") && dump.contains("java.lang.RuntimeException: boom"));
        } finally {
            // Restores the previous default handler so later tests in the same JVM do not report
            // crashes to this recorder.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void utilitiesForCallers() {
        // The MIME type is chosen from the file extension at the end of the URL path.
        assertEquals("text/javascript", HttpUtils.getMimeType("http://a.example/x.js"));
        assertEquals("application/font-woff2", HttpUtils.getMimeType("http://a.example/f.woff2"));
        assertEquals("image/png", HttpUtils.getMimeType("http://a.example/x.png"));
        String ip = PayUtils.getIpAddress();
        // A null address is accepted (for example when no network is up). Otherwise the value must
        // be dotted IPv4 and not loopback. The regex checks only the shape, not the octet ranges.
        assertTrue(String.valueOf(ip), ip == null || (!ip.startsWith("127.") && ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")));
    }
}
