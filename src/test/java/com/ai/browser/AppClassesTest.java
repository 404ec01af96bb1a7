/*
 * Robolectric tests that start MainActivity and drive it through the shadowed system WebView and
 * the app's receivers. They cover link intents, the loading overlay, the no-image rule on network
 * changes, downloads, image saving, the file chooser and QR scanning. Each test replays engine
 * callbacks by hand on the shadow's clients, then drains the main looper so that posted work runs
 * before it asserts. ShadowDialog and ShadowToast give the latest dialog and toast, and the shadow
 * application records started activities and sent broadcasts.
 */
package com.ai.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.ai.browser.Activity.MainActivity;
import com.ai.browser.Broadcast.DownloadReceiver;
import com.ai.browser.JsInterface.X5JsInterface;
import com.ai.browser.WebView.WebViewLayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;

/** The jobs of WebViewActivity, NetBroadcastReceiver, the Utils and ActionSheetDialog, through the started app. */
@RunWith(RobolectricTestRunner.class)
public class AppClassesTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Plays a page start on url (the engine's first event of a load). */
    private static void startPage(MainActivity a, String url) {
        WebView sys = AppDriver.sysView(a);
        // A null favicon is passed, as the engine might pass it before any icon is known.
        Shadows.shadowOf(sys).getWebViewClient().onPageStarted(sys, url, null);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the row of the latest ActionSheetDialog that reads text. */
    private static void clickSheet(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) d.findViewById(R.id.actionsheet_content);
        // Starts from the cancel row, so asking for its own text finds it when no content row
        // matches.
        TextView row = (TextView) d.findViewById(R.id.actionsheet_cancel);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A later match overrides an earlier one, so with duplicate texts the last row wins.
            if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) row = (TextView) rows.getChildAt(i);
        }
        // Fails when neither a content row nor the cancel row carries the text.
        assertEquals(text, row.getText().toString());
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchUrlIsFirstPageAndLaterLinkOpens() {
        MainActivity a = AppDriver.launch("https://example.com/first");
        // The launch intent's URL must be the first page loaded.
        assertEquals("https://example.com/first", AppDriver.shadow(a).getLastLoadedUrl());
        AppDriver.finishPage(a, "First");
        // A VIEW intent delivered to the running activity must load its URL in place.
        AppDriver.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/later")));
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.org/later", AppDriver.shadow(a).getLastLoadedUrl());
    }

    @Test
    public void loadingOverlayCoversBaiduPageUntilProgress() {
        MainActivity a = AppDriver.start();
        startPage(a, "https://m.baidu.com/s?word=x");
        // A page start on this host turns the overlay on.
        assertTrue(a.isShowLoading());
        WebView sys = AppDriver.sysView(a);
        Shadows.shadowOf(sys).getWebChromeClient().onProgressChanged(sys, 50);
        // The overlay stays at progress 50 and is gone at 61, so the boundary lies above 50 and at
        // most 61.
        assertTrue(a.isShowLoading());
        Shadows.shadowOf(sys).getWebChromeClient().onProgressChanged(sys, 61);
        assertFalse(a.isShowLoading());
        // A page start on another host does not bring the overlay back.
        startPage(a, "https://example.com/");
        assertFalse(a.isShowLoading());
    }

    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of the given type; the broadcast then
        // lets the app's receiver read the new state.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void networkChangeReappliesNoImageRule() {
        AppDriver.start();
        // Toggled only when off, so the test runs in no-image mode whatever state earlier code
        // left.
        if (!WebViewLayer.getNoImage()) WebViewLayer.changeNoImage();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Mobile data with no-image mode on blocks network images; wifi lifts the block.
        assertTrue(WebViewLayer.hasBlockNetworkImage());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertFalse(WebViewLayer.hasBlockNetworkImage());
    }

    @Test
    public void downloadAskedEnqueuedOpenedAndStopped() throws Exception {
        // As on a device, the public folders lie in external storage (the FileProvider's external-path).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots of an earlier test's folders in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection is needed to clear it.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        MainActivity a = AppDriver.start();
        ShadowWebView sw = AppDriver.shadow(a);
        // An empty content disposition leaves the URL's last path segment, app.apk, as the file
        // name shown in the prompt.
        sw.getDownloadListener().onDownloadStart("http://127.0.0.1/files/app.apk", "UA", "",
                "application/vnd.android.package-archive", 2048);
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        String msg = ((TextView) ask.findViewById(com.common.design.R.id.tv_message)).getText().toString();
        assertTrue(msg, msg.startsWith("是否要下载 app.apk ？"));
        // Confirming must queue the download and show the in-progress toast.
        ask.findViewById(com.common.design.R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());

        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, Shadows.shadowOf(dm).getRequestCount());
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        File file = new File(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
        c.close();
        // The target file goes to the public Downloads folder, which the FileProvider's
        // external-path root covers.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());

        // Not finished yet: nothing is opened.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // The request has no successful status yet, so the receiver must not start any activity.
        new DownloadReceiver().onReceive(app(), done);
        assertNull(Shadows.shadowOf(app()).getNextStartedActivity());

        // The file must exist before the app can open it; the status then marks the download done.
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        Shadows.shadowOf(Shadows.shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        new DownloadReceiver().onReceive(app(), done);
        // Opening goes through a FileProvider content URI with the package MIME type, not a file
        // URI.
        Intent view = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("com.ai.browser.fileprovider", view.getData().getAuthority());

        new DownloadReceiver().onReceive(app(), new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{id}));
        // The notification click starts an activity; handing its intent back to MainActivity must
        // remove the download, leaving no requests.
        Intent click = Shadows.shadowOf(app()).getNextStartedActivity();
        AppDriver.controller.newIntent(click);
        assertEquals(0, Shadows.shadowOf(dm).getRequestCount());
    }

    @Test
    public void longPressOnImageOffersSaveAndSavesIt() throws Exception {
        // A short fixed body; only its length is checked against the saved file.
        final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(png);
            }
        });
        server.start();
        try {
            MainActivity a = AppDriver.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            startPage(a, base + "/page.html");
            WebView sys = AppDriver.sysView(a);
            ShadowWebView sw = Shadows.shadowOf(sys);
            // Makes the next long press land on an image with this URL, as if the page were
            // hit-tested there.
            sw.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "/img.png"));
            // The shadowed engine does not dispatch long presses itself: play it to the view's listener.
            assertTrue(sw.getOnLongClickListener().onLongClick(sys));
            clickSheet("保存图片");
            // The save finishes asynchronously, so the test polls for up to 200 × 20 ms = 4 s,
            // idling the looper each time so that posted results can run.
            for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
            // The last broadcast must be a media scan of the saved file, whose size must match the
            // served body.
            Intent scan = Shadows.shadowOf(app()).getBroadcastIntents().get(Shadows.shadowOf(app()).getBroadcastIntents().size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(png.length, new File(scan.getData().getPath()).length());
        } finally {
            // Runs even when an assertion fails, so the port is freed.
            server.stop(0);
        }
    }

    private static Uri[][] chooseFile(MainActivity a) {
        // Uri.EMPTY marks "not answered yet", so a null answer after cancelling can be told apart
        // from no answer at all.
        final Uri[][] got = {{Uri.EMPTY}};
        WebView sys = AppDriver.sysView(a);
        // Only the callback matters to the app here; the params are a minimal image-only
        // single-file chooser.
        Shadows.shadowOf(sys).getWebChromeClient().onShowFileChooser(sys, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        ShadowLooper.idleMainLooper();
        return got;
    }

    @Test
    public void fileChoiceReachesPageAndCancelAnswersNull() {
        MainActivity a = AppDriver.start();
        Uri[][] got = chooseFile(a);
        clickSheet("从相册选择");
        ShadowActivity sa = Shadows.shadowOf(a);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The result goes through the activity's onActivityResult, and the page callback must get
        // a one-element array with the chosen URI.
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(1, got[0].length);
        assertEquals(chosen, got[0][0]);

        got = chooseFile(a);
        // The cancel row must answer the page with null, not an empty array.
        clickSheet("取消");
        assertNull(got[0]);
    }

    @Test
    public void scanResultOpens() {
        MainActivity a = AppDriver.start();
        ((X5JsInterface) AppDriver.shadow(a).getJavascriptInterface("aiapi")).scanQRCode();
        ShadowLooper.idleMainLooper();
        ShadowActivity sa = Shadows.shadowOf(a);
        Intent scan = sa.getNextStartedActivityForResult().intent;
        // The scan is requested through the ZXing scan intent action.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scanned text is treated as a URL and loaded.
        sa.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.com/qr"));
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.com/qr", AppDriver.shadow(a).getLastLoadedUrl());

        // Robolectric now fails startActivity when no activity resolves the intent, so the app
        // must fall back to its "no scanner installed" toast.
        Shadows.shadowOf(app()).checkActivities(true);
        ((X5JsInterface) AppDriver.shadow(a).getJavascriptInterface("aiapi")).scanQRCode();
        ShadowLooper.idleMainLooper();
        assertEquals("未安装扫码应用", ShadowToast.getTextOfLatestToast());
    }
}
