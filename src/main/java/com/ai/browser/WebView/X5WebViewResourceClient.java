package com.ai.browser.WebView;

import android.net.Uri;

import com.ai.browser.Utils.PickPhotoUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

class X5WebViewResourceClient extends WebChromeClient {
    IWebview mIWebview;
    PickPhotoUtil mPickPhotoUtil ;
    X5WebViewResourceClient(IWebview webview) {
        mIWebview = webview;
        mPickPhotoUtil = new PickPhotoUtil();
    }
    @Override
    public void onReceivedTitle(final WebView view, String title) {
        super.onReceivedTitle(view, title);

            if (mIWebview.getListener() != null)
                mIWebview.getListener().onRecvTitle(mIWebview, title);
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
        return this.mIWebview.getListener() != null ? this.mIWebview.getListener().onJsAlert(this.mIWebview, url, message, result) : false;
    }
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return this.mIWebview.getListener() != null ? this.mIWebview.getListener().onJsConfirm(this.mIWebview, url, message, result) : false;
    }
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        mPickPhotoUtil.promptDialog();
        PickPhotoUtil.mFilePathCallback =  filePathCallback;
        return true;
    }
    //旧版WebView的文件选择回调
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        mPickPhotoUtil.openFileManager();
        PickPhotoUtil.mFilePathCallback4 = filePathCallback;
    }
    public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
        mPickPhotoUtil.promptDialog();
        PickPhotoUtil.mFilePathCallback4 = filePathCallback;
    }
    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        mPickPhotoUtil.promptDialog();
        PickPhotoUtil.mFilePathCallback4 = filePathCallback;
    }
}
