package com.ai.browser.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ai.browser.Activity.WebViewActivity;
import com.ai.browser.Enum.ViewType;
import com.ai.browser.JsInterface.X5JsInterface;
import com.ai.browser.Ndk.ndkcb;
import com.ai.browser.Utils.StringUtils;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5WebViewImpl extends WebView implements IWebview {
    public WebviewListener mListener = null;
    private WebViewLayer mWebViewLayer = null;
    WebViewActivity mActivity;
    int  mViewType;

    public X5WebViewImpl(Context context) {
        this(context, null);

        setBackgroundColor(0x00014e75);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (WebViewActivity) context;
        initSetting();
        getView().setClickable(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void initSetting() {

        WebSettings webSetting = getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        //设置是否开启应用缓存功能
        webSetting.setAppCacheEnabled(true);
        // 设置是否开启DOM存储功能
        webSetting.setDomStorageEnabled(true);
        //允许执行JavaScript脚本
        webSetting.setJavaScriptEnabled(true);
        //是否使能地理定位
        webSetting.setGeolocationEnabled(true);
        //设置应用缓存的最大尺寸
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置应用缓存内容的访问路径
        webSetting.setAppCachePath(this.mActivity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        //设置数据库缓存路径
        webSetting.setDatabasePath(this.mActivity.getDir("databases", Context.MODE_PRIVATE).getPath());
        //设置地理定位信息缓存路径
        webSetting.setGeolocationDatabasePath(this.mActivity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        //是否开启远程调试
        if (ndkcb.isApkInDebug()) {
            this.setWebContentsDebuggingEnabled(true);
        }
        //允许加载插件
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        final X5JsInterface jsInterface = new X5JsInterface(this);
        //设置javascript接口
        this.addJavascriptInterface(jsInterface, "aiapi");
        this.setWebChromeClient(new X5WebViewResourceClient(this));
        this.setWebViewClient(new X5WebViewUIClient(this, jsInterface));
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (mListener != null)
                    mListener.onDownload(X5WebViewImpl.this, url, userAgent, mimetype, contentLength);
            }
        });
        //同步cookie
        CookieSyncManager.createInstance(this.mActivity);
        CookieSyncManager.getInstance().sync();
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 长按图片时交给监听器处理
                boolean result = false;
                WebView.HitTestResult hitTestResult = getHitTestResult();
                if (null != hitTestResult) {
                    switch (hitTestResult.getType()) {
                        case WebView.HitTestResult.IMAGE_TYPE:
                            if (mListener != null)
                                result = mListener.onImageClick(hitTestResult.getExtra());
                            break;
                    }
                }
                return result;
            }
        });
        this.setVisibility(View.VISIBLE);
    }

    public void setListener(WebviewListener listener) {
        mListener = listener;
    }

    public void setWebViewLayer(WebViewLayer mWebViewLayer) {
        this.mWebViewLayer = mWebViewLayer;
    }

    public WebViewLayer getWebViewLayer() {
        return mWebViewLayer;
    }

    public void setBlockNetworkImage(boolean bEnable) {
        getSettings().setBlockNetworkImage(bEnable);
    }

    public WebviewListener getListener(){
        return mListener;
    }

    public void onReload() {
        super.reload();
    }

    public boolean canGoBack() {
        return super.canGoBack();
    }

    public boolean canGoForward() {
        return super.canGoForward();
    }

    public void goBack() {
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                X5WebViewImpl.super.goBack();
            }
        });
    }

    public void goForward() {
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                X5WebViewImpl.super.goForward();
            }
        });
    }

    public void reload() {
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                X5WebViewImpl.super.reload();
            }
        });
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public void onDestroy() {
    }

    public void onShow() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void onHide() {

    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void clearFullScreen() {

    }
    public void clearNavigationHistory() {
        super.clearHistory();
    }

    public void removeAllViews() {
        super.removeAllViews();
    }
    public void destroy(){
        super.destroy();
    }
    public void navigateToUrl(final String url) {
        if (!StringUtils.isEmpty(url)) {
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    X5WebViewImpl.this.loadUrl(url);
                }
            });
        }
    }

    @Override
    public void navigateToUrl(final String url, final boolean isStopLoading) {
        if (!StringUtils.isEmpty(url)) {
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (isStopLoading)
                        X5WebViewImpl.this.stopLoading();
                    X5WebViewImpl.this.loadUrl(url);
                }
            });
        }
    }

    public void runJs(String strJs) {
        navigateToUrl("javascript:" + strJs);
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public String getUrl() {
        return super.getUrl();
    }

    public String getTitle() {
        return super.getTitle();
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int type) {
        mViewType = type;
    }

    public boolean IsClientView() {
        if(ViewType.View_Client.ordinal()==mViewType)
            return true;
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(this, l - oldl, t - oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        boolean bRet = super.onTouchEvent(evt);
        if (mListener != null) {
            mListener.onTouchEvent(this, evt);
        }
        return bRet;
    }
}
