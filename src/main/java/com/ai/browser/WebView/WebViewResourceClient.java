/*
 * Handles WebChromeClient callbacks for an IWebview. Titles, progress, and JavaScript alerts and
 * confirms go to the view's current listener, geolocation requests are answered through a dialog,
 * and file-choose requests go to a PickPhotoUtil. Each callback reads the listener again, so a
 * listener swapped in with setListener takes effect on the next event.
 */
package com.ai.browser.WebView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ai.browser.Utils.PickPhotoUtil;

class WebViewResourceClient extends WebChromeClient {

    IWebview mIWebview;
    PickPhotoUtil mPickPhotoUtil;

    WebViewResourceClient(IWebview mWebView) {
        this.mIWebview = mWebView;
        mPickPhotoUtil = new PickPhotoUtil();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (mIWebview.getListener() != null) {
            mIWebview.getListener().onRecvTitle(mIWebview, title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (mIWebview.getListener() != null) {
            mIWebview.getListener().onProgressChanged(mIWebview, newProgress);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        // With no listener, returning false leaves the alert to the WebView's own handling; with a
        // listener, its return value decides.
        if (mIWebview.getListener() != null) {
            return mIWebview.getListener().onJsAlert(mIWebview, url, message, x5Result(result));
        }
        return false;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        if (mIWebview.getListener() != null) {
            return mIWebview.getListener().onJsConfirm(mIWebview, url, message, x5Result(result));
        }
        return false;
    }

    /** Hands the page's result to the listener under the X5 interface that it takes. */
    private static com.tencent.smtt.export.external.interfaces.JsResult x5Result(final JsResult result) {
        return new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void cancel() { result.cancel(); }
            public void confirm() { result.confirm(); }
        };
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

        // The dialog needs a Context taken from the view, so an implementation that is not a View
        // gets an immediate denial instead.
        if (!(mIWebview instanceof View)) {
            callback.invoke(origin, false, false);
            return;
        }

        // The dialog shows the requesting origin: OK grants access, while Cancel or dismissing the
        // dialog denies it. The false retain flag means the answer is not remembered for later
        // requests.
        new AlertDialog.Builder(((View) mIWebview).getContext())
                .setMessage(origin)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();

        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // The chooser callback is stored in a static PickPhotoUtil field shared by every client,
        // so a newer request replaces any callback still pending. Returning true tells the WebView
        // that the request has been taken over and that the callback will be invoked later.
        super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        mPickPhotoUtil.promptDialog();
        PickPhotoUtil.mFilePathCallback = filePathCallback;
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mPickPhotoUtil.openFileManager();
        PickPhotoUtil.mFilePathCallback4 = uploadMsg;
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        mPickPhotoUtil.promptDialog();
        PickPhotoUtil.mFilePathCallback4 = uploadMsg;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mPickPhotoUtil.promptDialog();
        PickPhotoUtil.mFilePathCallback4 = uploadMsg;
    }

}
