/*
 * Defines the browser-view contract the rest of the app drives, plus the listener through which a
 * view reports page, script, scroll, touch and download events. A host installs a WebviewListener
 * with setListener, and the client classes read it back through getListener on each callback, so a
 * null listener drops those events. Navigation, reload and script calls go through the view. The
 * listener's boolean returns decide whether the host handles a URL load, an alert or a confirm.
 */
package com.ai.browser.WebView;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.JsResult;

public interface IWebview {

    interface WebviewListener {
        void onPageStarted(IWebview view, String url);

        void onPageFinished(IWebview view, String url);

        void onProgressChanged(IWebview iWebview, int newProgress);

        void onRecvError(IWebview iWebview, String url);

        void onRecvTitle(IWebview iWebview, String title);

        void onFullscreen(IWebview webview, boolean fullscreen);

        boolean onJsAlert(IWebview iWebview, String url, String message, JsResult result);

        boolean onJsConfirm(IWebview iWebview, String url, String message, JsResult result);

        void onScrollChanged(View view, int dx, int dy);

        void onDownload(IWebview iWebview, String url, String userAgent, String mimetype, long contentLength);

        String onNavigateToUrl(String url);

        /**
         * Returning true tells the WebView client to skip loading the URL itself; false lets the
         * WebView load it.
         */
        boolean onShouldOverrideUrlLoading(IWebview iWebview, String url);

        boolean onImageClick(String url);

        void onTouchEvent(View view, MotionEvent evt);
    }

    void setListener(WebviewListener listener);

    void initSetting();

    void onReload();

    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    void reload();

    void onDestroy();

    void onShow();

    void onHide();

    boolean onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void clearFullScreen();

    void clearNavigationHistory();

    void removeAllViews();

    void destroy();

    void navigateToUrl(String url);

    void navigateToUrl(String url, boolean stoploding);

    void runJs(String jscode);

    /**
     * WebViewImpl compares this value with ViewType ordinals, so setViewType should receive an
     * ordinal.
     */
    int getViewType();

    void setViewType(int viewtype);

    void setVisibility(int visibility);

    String getUrl();

    WebviewListener getListener();

    String getTitle();

    void resumeTimers();

    void pauseTimers();

    void setWebViewLayer(WebViewLayer webviewLayerAt);

    WebViewLayer getWebViewLayer();

    void setBlockNetworkImage(boolean blockNetworkImage);

    boolean IsClientView();
}
