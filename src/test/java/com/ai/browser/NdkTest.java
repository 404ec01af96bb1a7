/*
 * Drives the app's page bridge (aiapi), its request interception and its local-server features
 * from a started MainActivity. The tests check what pages may do and what the app serves. Helpers
 * open typed text or URLs and replay their page loads, call the web view client's
 * shouldInterceptRequest directly with hand-built requests, and read response bodies. Tests that
 * need network content write files under a temporary folder and start AppServer on the port taken
 * from the boot config's server.url; the server is stopped after each test. Which bridge calls
 * answer depends on the last loaded page: the app's own pages get real answers, while the ordinary
 * web pages shown here get empty ones.
 */
package com.ai.browser;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.ai.browser.Activity.MainActivity;
import com.ai.browser.Enum.NdkEnum;
import com.ai.browser.JsInterface.JsInterface;
import com.ai.browser.Ndk.ndk;
import com.ai.browser.WebView.WebViewLayer;
import com.ai.server.AppServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NdkTest {
    /**
     * This is the search prefix the tests expect when typed text is not an address; the words are
     * form-encoded, so a space becomes +.
     */
    private static final String SEARCH = "https://m.baidu.com/s?wd=";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;

    @After
    public void stopServer() {
        // Only tests that call serve() have a server to stop.
        if (server != null) server.stop(0);
    }

    @Test
    public void typedTextOpensAddressOrSearch() {
        MainActivity a = AppDriver.start();
        assertEquals("http://news.example/a", open(a, "news.example/a", true, null));
        assertEquals("https://x.example/p?q=1", open(a, " https://x.example/p?q=1 ", true, null));
        assertEquals(SEARCH + "hello+world", open(a, "hello world", true, null));
        assertEquals("hello world", api(a).GetSearchWord());
    }

    @Test
    public void ownPagesHavePermissionAndConfigWebPagesAreRefused() {
        MainActivity a = AppDriver.start();
        JsInterface api = api(a);
        // These calls run while the start page, one of the app's own pages, is loaded, so the
        // bridge answers them.
        assertEquals("1", api.GetBootConfig("default.browsermodel"));
        assertEquals("", api.GetBootConfig("no.such.key"));
        api.SetConfig("color", "red");
        assertEquals("red", api.GetConfig("color"));
        // Host settings are kept per host whatever the scheme: a value set under https is read
        // back under http.
        api.SetConfigByHost("https", "news.example", "k", "v");
        assertEquals("v", api.GetConfigByHost("http", "news.example", "k"));
        open(a, "http://news.example/", false, "News");
        // Loading an ordinary web page drops mPermission to 0, after which the config and SQL
        // calls below answer an empty string.
        assertEquals(0, api.mPermission);
        assertEquals("", api.GetBootConfig("default.browsermodel"));
        assertEquals("", api.GetConfig("k"));
        assertEquals("", api.Sql("select * from ai_config"));
    }

    @Test
    public void historyBookmarksAndPrivateMode() {
        MainActivity a = AppDriver.start();
        WebViewLayer layer = a.getWebView().getWebViewLayer();
        open(a, "http://news.example/1", false, "One");
        // addFav bookmarks page One while private mode is still off, and that bookmark is found
        // later as typeid=1.
        layer.addFav();
        // changePrivate toggles the mode and returns the new state, so page Two is loaded while
        // private mode is on.
        assertTrue(WebViewLayer.changePrivate());
        assertTrue(WebViewLayer.getPrivate());
        open(a, "http://news.example/2", false, "Two");
        // Sql answers only from an own page, so the favourites page is opened first; typeid=2 rows
        // are the visited pages, and page Two left none.
        open(a, "http://sys.fav.aibrowser/?type=2", false, null);
        assertEquals("[]", api(a).Sql("select title from ai_urlrecord where typeid=2 and url like 'http://news%'"));
        // Private mode is turned off before page Three, so Three is recorded; the JSON answer
        // escapes the slashes in its URL.
        assertFalse(WebViewLayer.changePrivate());
        open(a, "http://news.example/3", false, "Three");
        open(a, "http://sys.fav.aibrowser/", false, null);
        assertEquals("[{\"title\":\"Three\",\"url\":\"http:\\/\\/news.example\\/3\"}]",
                api(a).Sql("select title, url from ai_urlrecord where typeid=2 and url like 'http://news%'"));
        assertEquals("[{\"title\":\"One\"}]", api(a).Sql("select title from ai_urlrecord where typeid=1"));
        // A delete answers the number of rows removed, here the single bookmark.
        assertEquals("1", api(a).Sql("delete from ai_urlrecord where typeid=1"));
        // changeNoImage also toggles and returns the new state, and the test ends with it off.
        assertTrue(WebViewLayer.changeNoImage());
        assertTrue(WebViewLayer.getNoImage());
        assertFalse(WebViewLayer.changeNoImage());
    }

    @Test
    public void ownPagesServedMissingOnes404WebPagesFallThrough() throws IOException {
        MainActivity a = AppDriver.start();
        // Each own page is served by the app, and each is recognised by a bridge call it contains.
        assertTrue(body(intercept(a, "http://sys.home.aibrowser/")).contains("aiapi.Search"));
        assertTrue(body(intercept(a, "http://sys.fav.aibrowser/?type=2")).contains("aiapi.Sql"));
        assertTrue(body(intercept(a, "ai://ai/pageError/main.html")).contains("aiapi.Reload"));
        WebResourceResponse missing = intercept(a, "ai://nosuch/x.html");
        assertEquals("text/plain", missing.getMimeType());
        assertNull(missing.getData());
        // Ordinary web URLs return null, which leaves the load to the web view.
        assertNull(intercept(a, "https://news.example/index.html"));
    }

    @Test
    public void pageSettingsDriveModelAndOrientation() {
        MainActivity a = AppDriver.start();
        // The settings are stored under http but the page is opened over https; model 3 with
        // orientation 1 gives landscape.
        api(a).SetConfigByHost("http", "game.example", "model", "3");
        api(a).SetConfigByHost("http", "game.example", "orientation", "1");
        open(a, "https://game.example/play", false, null);
        WebViewLayer layer = a.getWebView().getWebViewLayer();
        assertEquals(3, layer.mModel);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // A host with no settings returns the layer to model 1 and to portrait.
        open(a, "http://news.example/", false, null);
        assertEquals(1, layer.mModel);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void aiAppAddedFromServerServedAndRemoved() throws Exception {
        // An app is a zip holding index.html, placed under aiapp/ in the folder the server serves.
        File zip = file("aiapp/demo.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("index.html"));
        out.write("<p>demo</p>".getBytes("UTF-8"));
        out.close();
        MainActivity a = AppDriver.start();
        serve();
        JsInterface api = api(a);
        // AddAiApp downloads in the background, and CheckAppIsUpdating answers 1 until it
        // finishes; the loop polls up to 100 times at 50 ms each.
        assertEquals("1", api.AddAiApp("demo"));
        for (int i = 0; i < 100 && "1".equals(api.CheckAppIsUpdating("demo")); i++) Thread.sleep(50);
        assertEquals("0", api.CheckAppIsUpdating("demo"));
        assertEquals("<p>demo</p>", body(intercept(a, "ai://demo/")));
        assertTrue(api.QueryDir(new File(a.getFilesDir(), "aiapp").getPath()).contains("\"name\":\"demo\""));
        assertEquals("/data/data/com.ai.browser", api.GetFilesDir());
        assertEquals("1", api.RemoveAiApp("demo"));
        // After removal the app's page has no body, and a second removal of the same app answers
        // 0.
        assertNull(intercept(a, "ai://demo/").getData());
        assertEquals("0", api.RemoveAiApp("demo"));
    }

    @Test
    public void updateOfferedFromServerAndInstalled() throws Exception {
        // The support FileProvider keeps each authority's folders for the whole JVM; this test's app has new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is read reflectively: setAccessible opens it whatever its modifier, and get(null)
        // reads it as a static field.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The server offers version 22, one above the 21 that GetVer answers, so the app finds an
        // update.
        Files.write(file("update/version.txt").toPath(), "22\n".getBytes("UTF-8"));
        Files.write(file("update/aibrowser.apk").toPath(), "APK".getBytes("UTF-8"));
        ndk.InitNdk(RuntimeEnvironment.getApplication());
        // The server is started before the app, so the update check that follows start already
        // finds it.
        serve();
        MainActivity a = AppDriver.start();
        AlertDialog dialog = awaitDialog();
        assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("有新版本发布"));
        // Accepting the offer saves the apk as update/aibrowser-22.apk under the files dir and
        // starts a VIEW intent with the package-archive MIME type.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent install = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("APK", new String(Files.readAllBytes(new File(a.getFilesDir(), "update/aibrowser-22.apk").toPath()), "UTF-8"));
        // A second check after the wait must not raise another dialog, so the latest dialog is
        // still the first one.
        ndk.ioctrl(NdkEnum.Ndk_CheckUpdate);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noServerNoUpdate() throws Exception {
        AppDriver.start();
        // With no server, the start-up check finds nothing, and after half a second and an idle no
        // dialog has appeared.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void injectedHtmlPutAfterHead() throws Exception {
        Files.write(file("page.html").toPath(), "<html><head><title>P</title></head><body>x</body></html>".getBytes("UTF-8"));
        MainActivity a = AppDriver.start();
        serve();
        api(a).SetConfigByHost("http", "127.0.0.1", "html", "<script>$('#x');var injected=1;</script>");
        // Fetching through intercept makes the app load the page from the server itself and
        // rewrite it before returning it.
        String page = body(intercept(a, ndk.ioctrl(NdkEnum.Ndk_GetBootConfig, "server.url") + "/page.html"));
        assertEquals("<html><head><script>$('#x');var injected=1;</script><title>P</title></head><body>x</body></html>", page);
        server.createContext("/book", ex -> {
            // The handler answers with the method and the first line of the request body, so the
            // page shows exactly what the app sent.
            String form = new BufferedReader(new InputStreamReader(ex.getRequestBody(), "UTF-8")).readLine();
            byte[] answer = ("<html><head></head><body>" + ex.getRequestMethod() + " " + form + "</body></html>").getBytes("UTF-8");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        // setNextPostData gives the body the app sends when it fetches the next intercepted POST.
        api(a).setNextPostData("city=Lucerne&guests=3");
        String base = ndk.ioctrl(NdkEnum.Ndk_GetBootConfig, "server.url");
        assertEquals("<html><head><script>$('#x');var injected=1;</script></head><body>POST city=Lucerne&guests=3</body></html>",
                body(intercept(a, base + "/book", "POST")));
        server.createContext("/gbk", ex -> {
            byte[] answer = "<html><head></head><body>天气</body></html>".getBytes("GBK");
            // Two Set-Cookie headers and a GBK body check that headers are merged and that the
            // text is decoded in its own charset.
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=GBK");
            ex.getResponseHeaders().add("Set-Cookie", "a=1");
            ex.getResponseHeaders().add("Set-Cookie", "b=2");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        WebResourceResponse gbk = intercept(a, base + "/gbk", "GET");
        // The charset is reported in lower case, and body() decodes the text with it.
        assertEquals("gbk", gbk.getEncoding());
        assertEquals("<html><head><script>$('#x');var injected=1;</script></head><body>天气</body></html>",
                body(gbk));
        // The two cookies come back joined by a comma and a space under Set-cookie, in either
        // order.
        assertEquals(new HashSet<>(Arrays.asList("a=1", "b=2")),
                new HashSet<>(Arrays.asList(gbk.getResponseHeaders().get("Set-cookie").split(", "))));
        // Server errors are passed through with their status and reason rather than as null.
        WebResourceResponse missing = intercept(a, base + "/nosuch.html", "GET");
        assertEquals(404, missing.getStatusCode());
        assertEquals("Not Found", missing.getReasonPhrase());
    }

    @Test
    public void navigationCalls() {
        MainActivity a = AppDriver.start();
        JsInterface api = api(a);
        api.Search("hello world");
        assertEquals(SEARCH + "hello+world", AppDriver.finishPage(a, "results"));
        assertEquals("hello world", api.GetSearchWord());
        // GetSearchUrl form-encodes the word, so & becomes %26.
        assertEquals(SEARCH + "a%26b", api.GetSearchUrl("a&b"));
        // GetDomain answers the host of the current page.
        assertEquals("m.baidu.com", api.GetDomain());
        api.setHideUrl(true);
        api.setNextPostData("a=1");
        WebViewLayer layer = a.getWebView().getWebViewLayer();
        assertTrue(layer.isHideUrl());
        assertEquals("a=1", layer.getNextPostData());
        // With canGoBack set, GoBack and Reload each reach the web view exactly once.
        AppDriver.shadow(a).setCanGoBack(true);
        api.GoBack();
        api.Reload();
        assertEquals(1, AppDriver.shadow(a).getGoBackInvocations());
        assertEquals(1, AppDriver.shadow(a).getReloadInvocations());
        // The results page is an ordinary web page, so a Search from it is refused and the last
        // URL stays that of the first search.
        api.Search("no permission");
        assertEquals(SEARCH + "hello+world", AppDriver.shadow(a).getLastLoadedUrl());
    }

    @Test
    public void deviceCalls() {
        MainActivity a = AppDriver.start();
        JsInterface api = api(a);
        // Until the six permissions are granted, CheckPermission answers false and GetGpsPostion
        // answers a JSON result of false.
        assertFalse(api.CheckPermission(false));
        assertTrue(api.GetGpsPostion().contains("\"result\":false"));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        assertTrue(api.CheckPermission(false));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(120.25);
        LocationManager lm = (LocationManager) a.getSystemService(LocationManager.class);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The same fix is set for both the GPS and the network provider, so whichever one the
        // bridge reads gives 31.5, 120.25.
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        assertTrue(api.GetGpsPostion().contains("\"coords\":{\"latitude\":31.5,\"longitude\":120.25}"));
        open(a, "http://news.example/", false, "News");
        // From an ordinary web page the location call answers an empty string.
        assertEquals("", api.GetGpsPostion());
        // CallPhone opens the dialer with a tel: URI rather than placing the call.
        api.CallPhone("10086");
        Intent dial = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void infoCalls() {
        MainActivity a = AppDriver.start();
        JsInterface api = api(a);
        String guid = api.getGuid();
        // The guid has the 36-character length of a UUID string and stays the same between calls.
        assertEquals(36, guid.length());
        assertEquals(guid, api.getGuid());
        assertEquals("ai", api.GetAppHead());
        assertEquals(21, api.GetVer());
    }

    private static JsInterface api(MainActivity a) {
        return (JsInterface) AppDriver.shadow(a).getJavascriptInterface("aiapi");
    }

    /** Opens text as the search bar does (navigate) or a URL as is, plays its load; answers the loaded URL. */
    private static String open(MainActivity a, String text, boolean navigate, String title) {
        a.navigateToUrl(text, navigate);
        return AppDriver.finishPage(a, title);
    }

    private File file(String path) {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        return f;
    }

    private void serve() throws IOException {
        ndk.InitNdk(RuntimeEnvironment.getApplication());
        // The port comes from the boot config's server.url, which needs InitNdk first; the server
        // then serves the temporary folder.
        int port = Uri.parse(ndk.ioctrl(NdkEnum.Ndk_GetBootConfig, "server.url")).getPort();
        server = AppServer.start(port, tmp.getRoot());
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // Polls up to 100 times at 50 ms each, idling each time so a dialog posted from a
        // background check can appear; it returns null if none appears.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static WebResourceResponse intercept(MainActivity a, String url) {
        return intercept(a, url, "GET");
    }

    private static WebResourceResponse intercept(MainActivity a, final String url, final String method) {
        // The request is built by hand as a main-frame GET or POST with an HTML Accept header, so
        // the client sees the kind of request a page load makes.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() {
                return Collections.singletonMap("Accept", "text/html,application/xhtml+xml");
            }
        };
        // The app's WebViewClient is called directly, and a null answer means the app leaves the
        // request to the web view.
        return AppDriver.shadow(a).getWebViewClient().shouldInterceptRequest(AppDriver.sysView(a), request);
    }

    static String body(WebResourceResponse response) throws IOException {
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        // Reads the whole body and decodes it with the response's encoding, or with UTF-8 when
        // none is given; the response must carry data.
        return out.toString(response.getEncoding() == null ? "UTF-8" : response.getEncoding());
    }
}
