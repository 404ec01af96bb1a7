/*
 * Handles WebViewClient callbacks for an IWebview: page start and finish, main-frame errors and
 * URL overrides go to the view's listener, and each page start also notifies the JsInterface.
 * Every resource request is first offered to ndk.ioctrl. A non-null buffer is served locally,
 * either as an empty text response when it matches a fixed marker or as CSS or HTML otherwise,
 * while a null buffer falls through to normal loading.
 */
package com.ai.browser.WebView;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.browser.Enum.NdkEnum;
import com.ai.browser.JsInterface.JsInterface;
import com.ai.browser.Ndk.ndk;
import com.ai.browser.Utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class WebViewUIClient extends WebViewClient {

    IWebview mIWebview;
    JsInterface mJsInterface;

    WebViewUIClient(IWebview mWebView, JsInterface jsInterface) {
        this.mIWebview = mWebView;
        this.mJsInterface = jsInterface;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if( mIWebview.getListener()!=null){
            mIWebview.getListener().onPageFinished(mIWebview, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, final Bitmap favicon) {

        super.onPageStarted(view, url, favicon);

        // This runs before the listener hears of the page, and it runs even when no listener is
        // set.
        mJsInterface.onLoadPage(url);

        if( mIWebview.getListener()!=null){
            mIWebview.getListener().onPageStarted(mIWebview, url);
        }
    }

    //处理静态文件
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response;
        // Called for every request the WebView makes, subresources included.
        byte[] buffer = ndk.ioctrl(NdkEnum.Ndk_GetAiResource.ordinal(), url, "");

        if (null != buffer) {
            // A buffer equal to this marker yields a text/plain response with no body stream.
            byte[] statbuffer = "$ai$404^ai^".getBytes();
            if (StringUtils.compareByteArray(buffer, statbuffer)) {
                response = new WebResourceResponse("text/plain", "UTF-8", null);
            } else {
                String path = url.split("[?#]")[0];
                String prefix = path.substring(path.lastIndexOf(".") + 1);
                if(prefix.equals("css"))
                    prefix="text/css";
                else
                    prefix="text/html";

                InputStream localCopy = new ByteArrayInputStream(buffer);
                response =  new WebResourceResponse(prefix, "UTF-8", localCopy);
            }
        }else{
            response = super.shouldInterceptRequest(view, url);
        }

        return response;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response;
        String url = request.getUrl().toString();
        byte[] buffer = ndk.ioctrl(NdkEnum.Ndk_GetAiResource.ordinal(), url, "");
        if (null != buffer) {
            byte[] statbuffer = "$ai$404^ai^".getBytes();
            if (StringUtils.compareByteArray(buffer, statbuffer)) {
                response = new WebResourceResponse("text/plain", "UTF-8", null);
            } else {
                String path = url.split("[?#]")[0];
                String prefix = path.substring(path.lastIndexOf(".") + 1);
                if(prefix.equals("css"))
                    prefix="text/css";
                else
                    prefix="text/html";

                InputStream localCopy = new ByteArrayInputStream(buffer);
                response = new WebResourceResponse(prefix, "UTF-8", localCopy);
                // Only this overload adds the headers from TWebview, so TWebview.Init must have
                // run first; the older String overload serves local data without them.
                response.setResponseHeaders(TWebview.mResponseHeaders);
            }
        }else{
            //本地不存在
            response = super.shouldInterceptRequest(view, request);
        }

        return response;

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        super.onReceivedError(view, errorCode, description, failingUrl);
    }


    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Subresource failures are not reported, so one broken image does not mark the page as
        // failed; the older four-argument callback reports nothing at all.
        if (request.isForMainFrame()) {
            if (mIWebview.getListener() != null) {
                mIWebview.getListener().onRecvError(mIWebview, request.getUrl().toString());
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        // The listener's answer is final: true keeps the WebView from loading the URL and false
        // lets it load, while with no listener the default applies.
        if( mIWebview.getListener()!=null ){
            return mIWebview.getListener().onShouldOverrideUrlLoading(mIWebview, request.getUrl().toString());
        }
        else{
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if( mIWebview.getListener()!=null ){
            return mIWebview.getListener().onShouldOverrideUrlLoading(mIWebview, url);
        }
        else{
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
