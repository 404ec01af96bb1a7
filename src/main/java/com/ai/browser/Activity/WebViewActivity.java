package com.ai.browser.Activity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ai.browser.R;
import com.ai.browser.Utils.CrashHandler;
import com.ai.browser.Utils.PickPhotoUtil;

import java.io.File;

/*****
 * 网页Activity
 * 启动参数、加载遮罩、下载、扫码与文件选择的结果；网页组件由子类(BrowserActivity)创建
 */
public class WebViewActivity extends ClientActivity {

    public static final int REQUEST_QRCODE = 0x5201;

    /** The first page to open; set from the launch intent before the web view is created. */
    public String mStartUrl;

    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed first, so a crash anywhere in the start is dumped too; once per process, so the
        // handler it passes on to is never itself.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            CrashHandler.getInstance().init(this);
        }
        super.onCreate(savedInstanceState);
        this.setStatusStyle();
    }

    /** Creates the web view; BrowserActivity does it. */
    protected void onInitWebview(boolean bX5) {
    }

    /** Opens sUrl (converted first when isNavigate); BrowserActivity does it. */
    public void navigateToUrl(String sUrl, boolean isNavigate) {
    }

    /** A scanned QR text is opened like typed input. */
    public void onQRCodeScan(String sUrl) {
        this.navigateToUrl(sUrl, true);
    }

    /**
     * The intent's parameters: the downloads a notification click names are stopped; a link (the
     * intent's data) is the start page on the first call and is opened on later ones (onNewIntent).
     */
    @Override
    protected void onProcessParam(boolean bFirst) {
        Intent intent = getIntent();
        if (intent == null) return;
        if ("download.stop".equals(intent.getStringExtra("msg"))) {
            long[] ids = intent.getLongArrayExtra("ids");
            if (ids != null && ids.length > 0) {
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                manager.remove(ids);
            }
            return;
        }
        String url = intent.getDataString();
        if (url == null || url.length() == 0) return;
        if (bFirst) {
            this.mStartUrl = url;
        } else {
            this.navigateToUrl(url, true);
        }
    }

    /******
     * 加载遮罩: covers the page between the top and bottom margins while it loads
     */
    public void showLoading(int top, int bottom) {
        if (mLoadingView == null) {
            FrameLayout layout = new FrameLayout(this);
            layout.setBackgroundColor(Color.WHITE);
            // Touches on the overlay do not reach the page under it.
            layout.setClickable(true);
            ProgressBar progress = new ProgressBar(this);
            layout.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) findViewById(R.id.web_view_client).getParent()).addView(layout);
            mLoadingView = layout;
        }
        // Placed as the page is in its layout, the margins being the page's own.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (RelativeLayout.LayoutParams) findViewById(R.id.web_view_client).getLayoutParams());
        params.topMargin = top;
        params.bottomMargin = bottom;
        mLoadingView.setLayoutParams(params);
        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.bringToFront();
    }

    /** Hides the overlay, fading it out when bAnim. */
    public void hideLoading(boolean bAnim) {
        if (!isShowLoading()) return;
        if (bAnim) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            mLoadingView.startAnimation(fade);
        }
        mLoadingView.setVisibility(View.GONE);
    }

    public boolean isShowLoading() {
        return mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE;
    }

    /******
     * 下载: the system DownloadManager saves the file in the public Downloads folder
     */
    public void StartDownload(String url, String userAgent, String mimetype, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (userAgent != null && userAgent.length() > 0) {
            request.addRequestHeader("User-Agent", userAgent);
        }
        request.setMimeType(mimetype);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /** The file of a download that finished successfully, or null. */
    public static File queryDownloadedApk(Context context, DownloadManager manager, long id) {
        File file = null;
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor != null) {
            if (cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (localUri != null) {
                    file = new File(Uri.parse(localUri).getPath());
                }
            }
            cursor.close();
        }
        return file;
    }

    /******
     * 扫码: a scanner app reads the code and returns its text
     */
    public void scanQRCode() {
        // The bridge calls this from the page's script thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                try {
                    startActivityForResult(intent, REQUEST_QRCODE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(WebViewActivity.this, "未安装扫码应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QRCODE) {
            if (resultCode == RESULT_OK && data != null) {
                String text = data.getStringExtra("SCAN_RESULT");
                if (text != null && text.length() > 0) {
                    this.onQRCodeScan(text);
                }
            }
        } else {
            PickPhotoUtil.onActivityResult(requestCode, resultCode, data);
        }
    }
}
