/*
 * Wraps the platform WebView as an IWebview, configures it in initSetting and wires up three
 * helpers. A WebViewResourceClient handles titles, progress, dialogs and file choosing, a
 * WebViewUIClient handles page events and resource interception, and a WebViewJsInterface is
 * exposed to pages. Those helpers and the view's own scroll, touch and download hooks all report
 * to the single mListener. Navigation calls are posted to the owning activity's UI thread, so
 * callers on any thread can use them, while queries such as canGoBack and getUrl call WebView
 * directly.
 */
package com.ai.browser.WebView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ai.browser.Activity.MainActivity;
import com.ai.browser.Activity.WebViewActivity;
import com.ai.browser.Enum.ViewType;
import com.ai.browser.JsInterface.WebViewJsInterface;
import com.ai.browser.Utils.IOUtils;
import com.ai.browser.Utils.StringUtils;

import java.io.File;

public class WebViewImpl extends WebView implements IWebview {

    /**
     * Both client objects read this through getListener on each callback; while it is null, events
     * are dropped.
     */
    public WebviewListener mListener = null;
    /**
     * Holds a ViewType ordinal and stays 0 until setViewType is called.
     */
    int mViewType;

    /**
     * Each constructor sets this by casting the context, so the view must be built with a
     * WebViewActivity context or construction throws ClassCastException; it is used to post
     * navigation to the UI thread.
     */
    WebViewActivity mActivity;

    private WebViewLayer mWebViewLayer = null;


    public WebViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActivity = (WebViewActivity) context;
    }

    public WebViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (WebViewActivity) context;
    }

    public WebViewImpl(Context context) {
        super(context);
        mActivity = (WebViewActivity) context;
    }

    @Override
    public void initSetting() {

        WebSettings settings = this.getSettings();

        settings.setAllowFileAccess(true);

        settings.setLoadsImagesAutomatically(true);

        //开启javscript
        settings.setJavaScriptEnabled(true);

        //存储
        settings.setDomStorageEnabled(true);

        //设置大小适配屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        //设置表单数据
        settings.setSaveFormData(true);

        //设置默认的缩放倍数ZoomDensity.MEDIUM
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        //设置UA
        settings.setUserAgentString("");

        //设置cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(false);

        this.setLongClickable(true);

        this.setScrollbarFadingEnabled(true);

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        this.setDrawingCacheEnabled(true);

        // Geolocation data goes in the app-private "database" directory;
        // MainActivity.getInstance() is dereferenced here, so it must return non-null by the time
        // initSetting runs.
        String dir = MainActivity.getInstance().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);
        // From Ice Cream Sandwich on, text zoom is fixed at 100 percent; older releases fall back
        // to the NORMAL text size.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setTextZoom(100);
        } else {
            settings.setTextSize(WebSettings.TextSize.NORMAL);
        }

        settings.setDatabaseEnabled(true);

        settings.setAppCacheEnabled(true);

        File cachefile = IOUtils.getWebCacheFolder();
        // When there is no cache folder, the database and app-cache paths keep their defaults.
        if (null != cachefile) {
            String cacheDirPath = cachefile.getAbsolutePath();
            settings.setDatabasePath(cacheDirPath);
            settings.setAppCachePath(cacheDirPath);
        }

        // The UI client gets this same object and calls onLoadPage on it at each page start, and
        // pages reach it as aiapi.
        WebViewJsInterface jsInterface = new WebViewJsInterface(this);

        this.setWebChromeClient(new WebViewResourceClient(this));

        this.setWebViewClient(new WebViewUIClient(this, jsInterface));

        this.addJavascriptInterface(jsInterface, "aiapi");

        this.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void fullscreen() {
            }
        }, "onClick");

        // Forwards downloads to the listener without the content-disposition value; with no
        // listener set, the download is ignored.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (mListener != null) {
                    mListener.onDownload(WebViewImpl.this, url, userAgent, mimetype, contentLength);
                }
            }
        });

        this.setVisibility(View.VISIBLE);
    }

    public void setListener(WebviewListener listener) {

        this.mListener = listener;
    }


    @Override
    public void setBlockNetworkImage(boolean blockNetworkImage) {
        getSettings().setBlockNetworkImage(blockNetworkImage);
    }

    public void setWebViewLayer(WebViewLayer layer) {
        mWebViewLayer = layer;
    }

    public WebViewLayer getWebViewLayer() {
        return mWebViewLayer;
    }

    public WebviewListener getListener() {
        return mListener;
    }

    @Override
    public void onReload() {
        // Unlike reload, this reloads at once on the calling thread instead of posting to the UI
        // thread.
        super.reload();
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return super.canGoForward();
    }

    @Override
    public void goBack() {
        // runOnUiThread runs this at once when already on the UI thread and queues it otherwise;
        // the super call goes straight to WebView and avoids recursing into this override.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewImpl.super.goBack();
            }
        });

    }

    @Override
    public void goForward() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewImpl.super.goForward();
            }
        });

    }

    @Override
    public void reload() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewImpl.super.reload();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onShow() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void clearFullScreen() {

    }

    @Override
    public void clearNavigationHistory() {
        super.clearHistory();
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void navigateToUrl(final String url) {

        // Empty URLs are ignored; any other URL loads on the UI thread, possibly after this method
        // has returned.
        if (!StringUtils.isEmpty(url)) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewImpl.this.loadUrl(url);
                }
            });
        }
    }

    @Override
    public void navigateToUrl(final String url, final boolean isStopLoading) {

        if (!StringUtils.isEmpty(url)) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Stopping first cancels any load in progress, in the same UI-thread step that
                    // starts the new URL.
                    if (isStopLoading) {
                        WebViewImpl.this.stopLoading();
                    }
                    WebViewImpl.this.loadUrl(url);
                }
            });
        }
    }

    @Override
    public void runJs(String jscode) {
        // Runs script by loading a javascript: URL, so it is asynchronous like navigateToUrl; for
        // example jscode "init()" loads "javascript:init()".
        navigateToUrl("javascript:" + jscode);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

    @Override
    public void setViewType(int viewtype) {
        mViewType = viewtype;
    }

    @Override
    public boolean IsClientView() {
        // True only when the stored type equals the ordinal of View_Client.
        return ViewType.View_Client.ordinal() == mViewType;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Reports deltas rather than positions: scrolling from top 100 to 160 gives dy 60, and
        // scrolling back up gives a negative value.
        if (mListener != null)
            mListener.onScrollChanged(WebViewImpl.this, l - oldl, t - oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // The WebView handles the touch first; the listener only observes the event and cannot
        // change the returned result.
        boolean bRet = super.onTouchEvent(evt);
        if (mListener != null) {
            mListener.onTouchEvent(this, evt);
        }

        return bRet;
    }


}
