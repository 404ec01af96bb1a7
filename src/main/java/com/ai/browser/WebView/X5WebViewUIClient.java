package com.ai.browser.WebView;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ai.browser.Enum.NdkEnum;
import com.ai.browser.JsInterface.JsInterface;
import com.ai.browser.Ndk.ndk;
import com.ai.browser.Utils.StringUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;

class X5WebViewUIClient extends WebViewClient {
    IWebview mIWebview;
    JsInterface mJsInterface;

    X5WebViewUIClient(IWebview webview, JsInterface jsInterface) {
        mIWebview = webview;
        mJsInterface = jsInterface;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

            if (mIWebview.getListener() != null)
                mIWebview.getListener().onPageFinished(mIWebview, url);
    }

    /**
     * 页面加载开始时调用。
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mJsInterface.onLoadPage(url);
        if (this.mIWebview.getListener() != null) {
            this.mIWebview.getListener().onPageStarted(this.mIWebview, url);
        }
    }

    public String getStrFromInputStream(InputStream inputStream, String charsetName) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        return outStream.toString(charsetName);
    }

    @Nullable
    private WebResourceResponse _getWebResourceResponse(WebResourceRequest request, String _url, String cookies, String replace, String nextPostData, int dep) {
        WebResourceResponse webResourceResponse = null;
        try {
            URL url = new URL(_url);
            Map<String, String> headerMap = request.getRequestHeaders();
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15 * 1000);
            urlConnection.setReadTimeout(15 * 1000);
            urlConnection.setDoInput(true);
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if (cookies != null && !cookies.isEmpty()) {
                urlConnection.setRequestProperty("Cookie", cookies);
            }
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Cache-Control", "max-age=0");
            urlConnection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.9");
            urlConnection.setRequestMethod(request.getMethod());
            if (request.getMethod().equalsIgnoreCase("POST")) {
                urlConnection.setDoOutput(true);
                PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                out.write(nextPostData);
                out.flush();
                out.close();
            }
            int code = urlConnection.getResponseCode();
            Map<String, List<String>> _responseHeaderMap = urlConnection.getHeaderFields();
            Map<String, String> responseHeaderMap = new HashMap<>();
            for (Map.Entry<String, List<String>> header : _responseHeaderMap.entrySet()) {
                responseHeaderMap.put(header.getKey(), TextUtils.join(", ", header.getValue()));
            }
            responseHeaderMap.remove("Content-Encoding");

            String contentEncoding = urlConnection.getContentEncoding();
            String encoding = null;
            String contentType = urlConnection.getContentType();
            if (code != 200) {
                if (code == 301 || (code == 302 && dep==0)) {
                    String new_url = responseHeaderMap.get("Location");
                    if ( new_url != null) {
                        Uri uri = Uri.parse(new_url);
                        String htmlcontent = ndk.ioctrl(NdkEnum.Ndk_GetHtmlContent, uri.getHost());
                        String setCookie = responseHeaderMap.get("Set-Cookie");
                        return _getWebResourceResponse(request, new_url, setCookie, htmlcontent, nextPostData,1);
                    }
                }
                String reason = urlConnection.getResponseMessage();
                webResourceResponse = new WebResourceResponse("text/plain", "UTF-8", code, reason == null || reason.trim().isEmpty() ? String.valueOf(code) : reason, responseHeaderMap, null);
            } else {
                String result;

                if (contentType != null) {
                    String[] contentTypeArray = contentType.split(";");
                    contentType = contentTypeArray[0].trim();
                    if (contentTypeArray.length > 1 && contentTypeArray[1].toLowerCase().indexOf("charset=") > -1) {
                        encoding = contentTypeArray[1].toLowerCase().split("=")[1].trim();
                    }
                }
                // The body is read and written back in the page's charset, UTF-8 when it names none.
                String charset = encoding != null ? encoding : "UTF-8";
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    result = getStrFromInputStream(new GZIPInputStream(urlConnection.getInputStream()), charset);
                } else {
                    result = getStrFromInputStream(urlConnection.getInputStream(), charset);
                }
                //头部添加packet包数据
                result = result.replaceFirst("<head>", "<head>" + Matcher.quoteReplacement(replace));
                if (responseHeaderMap.get("Content-Length") != null)
                    responseHeaderMap.remove("Content-Length");

                if (responseHeaderMap.get("Content-Type") != null)
                    responseHeaderMap.remove("Content-Type");

                String resEncode = responseHeaderMap.get("Content-Encoding");
                if (resEncode != null && resEncode.equals("gzip")) {
                    responseHeaderMap.remove("Content-Encoding");
                }
                InputStream localCopy = new ByteArrayInputStream(result.getBytes(charset));

                urlConnection.disconnect();
                webResourceResponse = new WebResourceResponse(contentType, encoding, localCopy);
                webResourceResponse.setResponseHeaders(responseHeaderMap);
            }

        } catch (Exception e) {

            e.printStackTrace();
            webResourceResponse = null;
        }
        return webResourceResponse;
    }


    //每次请求资源或这网络时回调
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response;
        String url = request.getUrl().toString();

        byte[] buffer = ndk.ioctrl(NdkEnum.Ndk_GetAiResource.ordinal(), url, "");
        if (buffer!=null) {
            mIWebview.getWebViewLayer().setIsInjectHtml(true);
            byte[] statbuffer = "$ai$404^ai^".getBytes();
            if (StringUtils.compareByteArray(buffer,statbuffer)) {
                response = new WebResourceResponse("text/plain", "UTF-8", null);
            } else {
                String path = url.split("[?#]")[0];
                String extension = path.substring(path.lastIndexOf(".") + 1);
                String contentType = "text/html";
                if (extension.equals("css"))
                    contentType = "text/css";
                InputStream localCopy = new ByteArrayInputStream(buffer);
                response = new WebResourceResponse(contentType, "UTF-8", localCopy);
                response.setResponseHeaders(TWebview.mResponseHeaders);
            }

        }

        else if (request != null && request.getUrl() != null) {
            boolean isPatch = false;
            if (url.equals(mIWebview.getWebViewLayer().getInjectHtmlUrl())) {
                isPatch = true;
            } else {
                String acc = request.getRequestHeaders().get("Accept");
                if (acc != null && acc.indexOf("text/html,application") == 0) {
                    isPatch = true;
                }
            }
            if (isPatch) {
                if (request.getMethod().equalsIgnoreCase("get")
                        || ((request.getMethod().equalsIgnoreCase("post") && !mIWebview.getWebViewLayer().getNextPostData().isEmpty()))) {
                    Uri uri = request.getUrl();
                    String htmlcontent = ndk.ioctrl(NdkEnum.Ndk_GetHtmlContent, uri.getHost());
                    if (htmlcontent.length() > 0) {
                        String cookies = "";
                        if (CookieManager.getInstance().hasCookies()) {
                            cookies = CookieManager.getInstance().getCookie(url);
                        }
                        response = _getWebResourceResponse(request, url, cookies, htmlcontent, mIWebview.getWebViewLayer().getNextPostData(),0);
                        if (response != null) {
                            return response;
                        }
                    }
                }

            }
            response = super.shouldInterceptRequest(view, request);

        } else {
            response = super.shouldInterceptRequest(view, request);
        }
        return response;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame() && mIWebview.getListener() != null) {
            mIWebview.getListener().onRecvError(mIWebview, request.getUrl().toString());
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return (this.mIWebview.getListener() != null ? this.mIWebview.getListener().onShouldOverrideUrlLoading(this.mIWebview, url) : super.shouldOverrideUrlLoading(view, url));
    }

}
