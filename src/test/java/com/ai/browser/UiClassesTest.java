/*
 * Robolectric tests of browser UI classes: search suggestions fetched from a local HTTPS server,
 * JavaScript alert and confirm dialogs, and the download question dialog. startSuggestServer
 * builds a self-signed key with keytool, serves suggestions encoded in GB2312 and points
 * HttpsURLConnection's JVM-wide defaults at that key; tearDown puts the old defaults back.
 * jsDialog and close share the results list and the last JsResult. jsDialog raises a page dialog
 * through the WebChromeClient, and close dismisses it and reports what the page would have
 * received.
 */
package com.ai.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.browser.Activity.MainActivity;
import com.ai.browser.Enum.NdkEnum;
import com.ai.browser.Ndk.ndk;
import com.common.design.R;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class UiClassesTest {
    /**
     * Collects each JsResult's answer in callback order; close clears the list before dismissing a
     * dialog.
     */
    private final List<Boolean> results = new ArrayList<>();
    /**
     * The JsResult behind the newest dialog. When no answer is recorded, it shows whether the
     * result was cancelled instead.
     */
    private JsResult last;
    private HttpsServer server;
    private SSLSocketFactory oldFactory;
    private HostnameVerifier oldVerifier;

    @After
    public void tearDown() {
        // The old SSL defaults exist only if the server was started, so the defaults are restored
        // only in that case.
        if (server != null) {
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
        }
    }

    /** A local HTTPS suggestion server (self-signed key made now) answering wd+"预报", wd+"查询" in GB2312. */
    private int startSuggestServer() throws Exception {
        File ks = File.createTempFile("uikeys", ".jks");
        // The temp file is removed so keytool writes a new keystore at that path instead of
        // finding an empty file there.
        ks.delete();
        ks.deleteOnExit();
        char[] pw = "secret".toCharArray();
        // Runs the keytool of the JDK running the tests. The key is for localhost (both CN and
        // SAN) and is valid for one day, which is enough for a single run.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", ks.getPath(), "-storetype", "JKS", "-storepass", "secret", "-keypass", "secret",
                "-alias", "t", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "1").redirectErrorStream(true).start();
        // Exit code 0 is required; with stderr merged, any keytool error is part of the same
        // output.
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the trust store, so clients trust the self-signed certificate.
        tmf.init(store);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 lets the operating system pick a free port; the real port is returned at the end.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/su", ex -> {
            // Skips the first three characters of the raw query, such as "wd=", so the query must
            // start with that one parameter. For example, "wd=%E5%A4%A9" decodes to "天".
            String wd = URLDecoder.decode(ex.getRequestURI().getRawQuery().substring(3), "UTF-8");
            // The body is encoded in GB2312, so the client must decode it in GB2312 for the
            // Chinese assertions to match.
            byte[] body = ("window.baidu.sug({q:\"" + wd + "\",p:false,s:[\"" + wd + "预报\",\"" + wd + "查询\"]});")
                    .getBytes("GB2312");
            // The length comes from the encoded bytes, not from the string's length.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // Changes the defaults for every HttpsURLConnection in the JVM: connections use this key
        // and accept only the host name localhost.
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "localhost".equals(host));
        return server.getAddress().getPort();
    }

    // J7: typed text first, then the fetched suggestions; a newer keystroke drops them; a tap submits.
    @Test
    public void suggestionsListedAndTapSubmits() throws Exception {
        int port = startSuggestServer();
        MainActivity a = AppDriver.start();
        a.mBrowserSearchView.setSearchUrl("https://localhost:" + port + "/su");
        a.mBrowserSearchView.showSuggestions();
        ListView list = (ListView) a.mBrowserSearchView.findViewById(com.ai.browserui.R.id.suggestion_list);
        ListAdapter adapter = list.getAdapter();

        // The typed text is listed at once as the only row, before any network answer arrives.
        a.mBrowserSearchView.mSearchSrcTextView.setText("天气");
        assertEquals(1, adapter.getCount());
        // Polls for up to 200 × 50 ms = 10 s, idling the main looper so the fetched suggestions
        // are posted into the adapter.
        for (int i = 0; i < 200 && adapter.getCount() < 3; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, adapter.getCount());
        assertEquals("天气", adapter.getItem(0));
        assertEquals("天气预报", adapter.getItem(1));
        // Checks the row view itself, so the rendered text must match the adapter item.
        View row = adapter.getView(2, null, list);
        assertEquals("天气查询", ((TextView) row.findViewById(com.ai.browserui.R.id.suggestion_text)).getText().toString());

        a.mBrowserSearchView.mSearchSrcTextView.setText("天");
        // The newer keystroke replaces the list with the new text alone, dropping the earlier
        // suggestions.
        assertEquals(1, adapter.getCount());
        assertEquals("天", adapter.getItem(0));
        for (int i = 0; i < 200 && adapter.getCount() < 3; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The second row comes from the new query, which shows that the newer request's answer was
        // applied.
        assertEquals("天预报", adapter.getItem(1));

        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        ShadowLooper.idleMainLooper();
        // The expected URL is built through the same ndk call the activity uses for a submitted
        // search.
        assertEquals(ndk.ioctrl(NdkEnum.Ndk_GetUrl, "天预报"), AppDriver.shadow(a).getLastLoadedUrl());
        assertEquals(View.GONE, list.getVisibility());
    }

    private JsResult jsResult() {
        // The callback records getResult when the dialog confirms or cancels through it. The
        // result is stored in last so close can inspect it.
        last = new JsResult(r -> results.add(r.getResult()));
        return last;
    }

    private Dialog jsDialog(MainActivity a, boolean confirm, String msg) {
        WebView sys = AppDriver.sysView(a);
        String url = AppDriver.shadow(a).getLastLoadedUrl();
        if (confirm) {
            // Returning true means the client handles the dialog itself rather than leaving it to
            // the WebView.
            assertTrue(AppDriver.shadow(a).getWebChromeClient().onJsConfirm(sys, url, msg, jsResult()));
        } else {
            assertTrue(AppDriver.shadow(a).getWebChromeClient().onJsAlert(sys, url, msg, jsResult()));
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The page's message must appear in the dialog's message view.
        assertEquals(msg, ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        return d;
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Closes the dialog by a button (or, with 0, as the back key does) and answers the page's first result
     * (the engine takes only the first); Robolectric's JsResult records a cancel instead of delivering it.
     */
    private boolean close(Dialog d, int button) {
        results.clear();
        if (button == 0) {
            // cancel() behaves like the back key: it dismisses the dialog without pressing a
            // button.
            d.cancel();
        } else {
            d.findViewById(button).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        if (results.isEmpty()) {
            // No answer reached the callback, so the shadow must have recorded a cancel; this is
            // reported as false.
            assertTrue(Shadows.shadowOf(last).wasCancelled());
            return false;
        }
        return results.get(0);
    }

    // J16: alert confirms on OK and on dismiss; confirm confirms on OK, cancels on cancel and on dismiss.
    @Test
    public void alertAndConfirmOnOwnPage() {
        MainActivity a = AppDriver.start();
        Dialog d = jsDialog(a, false, "hello");
        assertEquals("信息提示", title(d));
        // An alert has no negative button.
        assertEquals(View.GONE, d.findViewById(R.id.btn_negative).getVisibility());
        assertTrue(close(d, R.id.btn_positive));
        // Dismissing an alert still confirms it, so the page always gets true.
        assertTrue(close(jsDialog(a, false, "again"), 0));

        d = jsDialog(a, true, "sure?");
        assertEquals("确认提示", title(d));
        assertEquals("取消", ((TextView) d.findViewById(R.id.btn_negative)).getText().toString());
        assertEquals("确定", ((TextView) d.findViewById(R.id.btn_positive)).getText().toString());
        assertTrue(close(d, R.id.btn_positive));
        assertFalse(close(jsDialog(a, true, "sure?"), R.id.btn_negative));
        assertFalse(close(jsDialog(a, true, "sure?"), 0));
    }

    @Test
    public void dialogsOnOtherPagesNameTheSite() {
        MainActivity a = AppDriver.start();
        // Port 9 is never contacted; only the host part of the URL is used for the dialog title.
        a.navigateToUrl("http://127.0.0.1:9/page.html", false);
        AppDriver.finishPage(a, "Page");
        assertEquals("来自网站 127.0.0.1", title(jsDialog(a, false, "hi")));
        assertEquals("来自网站 127.0.0.1", title(jsDialog(a, true, "ok?")));
        a.navigateToUrl("about:blank", false);
        AppDriver.finishPage(a, "Local");
        // about:blank has no host, so the title ends with the prefix and an empty host.
        assertEquals("来自网站 ", title(jsDialog(a, false, "hi")));
    }

    // J17's question uses the plain cancel button (setNegativeButton(null)): it only closes the dialog.
    @Test
    public void downloadQuestionPlainCancelCloses() {
        MainActivity a = AppDriver.start();
        // The file name in the question comes from the last path segment, so "/f/app.zip" gives
        // "app.zip".
        AppDriver.shadow(a).getDownloadListener().onDownloadStart("http://127.0.0.1:9/f/app.zip", "ua", "", "application/zip", 2048);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.tv_message)).getText().toString().startsWith("是否要下载 app.zip ？"));
        d.findViewById(R.id.btn_negative).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        // Cancelling must not start a download, so the "downloading" toast must not be the latest
        // one.
        assertNotEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
    }
}
