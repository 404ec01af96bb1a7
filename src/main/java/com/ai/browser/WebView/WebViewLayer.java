/*
 * Hosts one page view inside a FrameLayout and turns that view's callbacks into browser UI state:
 * the current URL and title, the progress bar, layout margins, screen orientation, dialogs and
 * downloads. create() must run first, since it builds the view through createWebView and registers
 * a ClientWebViewListener. On each page start the listener records the URL, resets the per-page
 * flags and asks the native layer for five pipe-separated settings. It then applies them through
 * updateSize, updateBar and updateOrientation, in that order. The static methods flip the private
 * and no-image flags, which are stored in the native config under a key that the native layer also
 * supplies.
 */
package com.ai.browser.WebView;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ai.browser.Activity.BrowserActivity;
import com.ai.browser.Enum.NdkEnum;
import com.ai.browser.Ndk.ndk;
import com.ai.browser.R;
import com.ai.browser.Utils.AlipayZeroSdk;
import com.ai.browser.Utils.DeviceUtils;
import com.ai.browser.Utils.FileUtils;
import com.ai.browser.Utils.Md5Util;
import com.ai.browser.Utils.UiUtils;
import com.ai.browser.Utils.UrlUtils;
import com.ai.browser.View.Dialog.ActionSheetDialog;
import com.ai.browserui.UI.IBaseLayer;
import com.common.design.MaterialDialog;
import com.tencent.smtt.export.external.interfaces.JsResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewLayer  extends FrameLayout implements IBaseLayer{
    private String mHomeUrl = "";

    public int mModel = 0;


    private boolean mIsHideUrl=false;
    public boolean mIsHideProgress=false;
    private int mDisableScroll = 0;
    /**
     * Static, so every layer instance shares it; onPageStarted reads it to decide image blocking
     * for any page whose scheme is not ai.
     */
    private static boolean mHasBlockNetworkImage=false;
    private boolean mIsX5 =false; //是否X5内核

    private boolean mIsInjectHtml=false; //是否已注入html代码
    private String mInjectHtmlUrl;  //已注入html代码地址

    /**
     * Reset to "" in onPageFinished, so a value set here covers at most the load that is in
     * progress; the synchronized accessors allow it to be set from another thread.
     */
    private String mNextPostData=""; //下一次post的数据
    /**
     * Top margin recorded by the last model switch in updateSize; when the model stays the same,
     * updateSize writes this value back into the layout params.
     */
    private int mCurrClientTopMargin;

    public static boolean hasBlockNetworkImage()
    {
        return mHasBlockNetworkImage;
    }
    public static void setHasBlockNetworkImage(boolean b)
    {
        mHasBlockNetworkImage=b;
    }

    /**
     * Example: protocol "http" with host "sys.home.aibrowser" (18 chars, which is more than the 10
     * of ".aibrowser") has that suffix, so the result is true. Host "aibrowser" (9 chars) or
     * exactly ".aibrowser" fails the length check and returns false. Both arguments must be
     * non-null because they are dereferenced directly.
     */
    public boolean isAiApp(String protocol,String host)
    {
        if(protocol.equalsIgnoreCase("ai")) return true;
        if(host.length()<=".aibrowser".length()) return false;
        return ".aibrowser".equalsIgnoreCase(host.substring(host.length() - (".aibrowser").length(), host.length()));
    }

    public boolean getIsInjectHtml() {
        return mIsInjectHtml;
    }
    public void setIsInjectHtml(boolean b) {
        this.mIsInjectHtml = b;
    }
    public synchronized String getInjectHtmlUrl() { return mInjectHtmlUrl; }
    public synchronized void setInjectHtmlUrl(String s) {
        this.mInjectHtmlUrl =s;
    }

    public synchronized String  getNextPostData() { return  mNextPostData; }
    public synchronized void setNextPostData(String s) { this.mNextPostData=s;}



    /**
     * 是否隐藏地址栏
     */
    public boolean isHideUrl() {
        return mIsHideUrl;
    }

    public void setIsHideUrl(boolean isHideUrl) {
        this.mIsHideUrl = isHideUrl;
    }

    public WebViewLayer(Context context) {
        this(context,null);

    }
    public WebViewLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }
    private BrowserActivity mActivity;
    private Context mContext;
    /**
     * The context must be a BrowserActivity, or the cast throws ClassCastException; defStyleAttr
     * is accepted but not passed to super.
     */
    public WebViewLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        mContext = context;
        mActivity  = (BrowserActivity) context;
    }

    private IWebview mClientView;
    private ProgressBar mProgressBar;
    private int mClientTop;
    private int mClientBottom;
    /**
     * The four callbacks with empty bodies are hooks for subclasses. updateBar and updateSize call
     * onUpdateBar and onChangeModel through mListener, and onPageStarted calls the three-argument
     * overload last.
     */
    public class ClientWebViewListener implements IWebview.WebviewListener {
        @Override
        public void onScrollChanged(View view, int l, int t) {

        }

        public void onPageStarted(IWebview webview, String url, int isScrollBar) {

        }

        public void onUpdateBar(int dwBarStyle, int dwBarBottom) {

        }

        public void onChangeModel(int model) {

        }

        @Override
        public void onTouchEvent(View view, MotionEvent event) {
            // Touching is true from ACTION_DOWN to ACTION_UP; other actions leave it unchanged,
            // and on release the view takes focus again if it has lost it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setHasTouching(true);
                    break;
                case MotionEvent.ACTION_UP:
                    setHasTouching(false);
                    if (!view.hasFocus()) view.requestFocus();
                    break;
            }

        }

        @Override
        public void onPageStarted(IWebview webview, String url) {

            // Leaves full screen before the new page loads, so the previous page's full-screen
            // state does not carry over.
            if(mFullScreenListener.isFullScreen())
            {
                getWebView().clearFullScreen();
            }

            setCanHideSearchBar(false);
            // Must come before the host checks below, because they read mUri, which setClientUrl
            // rebuilds from this url.
            setClientUrl(url);
            setClientTitle("");
            setIsHideUrl(false);


            // For two fixed search hosts, a loading overlay is shown inside this layer's current
            // top and bottom margins; it is hidden again in onRecvTitle, in onPageFinished, or
            // once progress passes 60.
            if(  mUri.getHost()!=null && (mUri.getHost().equalsIgnoreCase("m.baidu.com") || mUri.getHost().equalsIgnoreCase("www.baidu.com")) )
            {
                ViewGroup.MarginLayoutParams param=((MarginLayoutParams)getLayoutParams());
                mActivity.showLoading(param.topMargin,param.bottomMargin);
            }else
            {
                mActivity.hideLoading(false);
            }


            // Pages with the ai scheme always load their images; all other pages follow the shared
            // static block flag.
            if(mUri.getScheme().equals("ai"))  webview.setBlockNetworkImage(false);
            else
                webview.setBlockNetworkImage(hasBlockNetworkImage());
            // Per-page flags start false on every navigation; onRecvTitle sets mIsRecvTitle again.
            mIsInjectHtml=false;
            mIsInjectJs =false;
            mIsRecvTitle=false;



            // The native reply must hold at least five integer fields, or an index or
            // number-format exception follows. Example: "3|1|0|0|1" gives model 3, landscape, bar
            // style 0, bar bottom 0 and scrolling disabled.
            String[] retStrArr = ndk.ioctrl(NdkEnum.Ndk_WebViewOnLoad, url).split("\\|");
            int dwBrowserModel = Integer.parseInt(retStrArr[0]);
            int orientation = Integer.parseInt(retStrArr[1]);
            int dwBarStyle = Integer.parseInt(retStrArr[2]);
            int dwBarBottom = Integer.parseInt(retStrArr[3]);
            int disableScroll = Integer.parseInt(retStrArr[4]);
            setDisableScroll(disableScroll);
            // Layout is resized before the bar callback and the hook below, so listeners see the
            // new mModel.
            updateSize(dwBrowserModel);
            updateBar(dwBarStyle, dwBarBottom);
            onPageStarted(webview,url,1);
            // Only 0 means portrait; any other value selects landscape.
            if(orientation == 0)
                updateOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else updateOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }
        @Override
        public void onRecvTitle(IWebview webview, String title) {
            mIsRecvTitle = true;
            if(!Patterns.WEB_URL.matcher(title).matches() && title.indexOf("ai://")!=0)setClientTitle(title);
            else setClientTitle("");
            if(mActivity.isShowLoading() &&  mUri.getHost()!=null && (mUri.getHost().equalsIgnoreCase("m.baidu.com") || mUri.getHost().equalsIgnoreCase("www.baidu.com")) )
            {
               mActivity.hideLoading(true);
            }


            // Passes the filtered title, not the raw one, to the native layer.
            ndk.ioctrl(NdkEnum.Ndk_OnSetTitle, getClientTitle());

        }
        @Override
        public void onPageFinished(IWebview webview, String url) {
            // Clears a title that only repeats the URL, then permits hiding the search bar and
            // drops any pending post data.
            if(getClientTitle().equals(url))
                setClientTitle("");
            setCanHideSearchBar(true);
            setNextPostData("");
            if(mActivity.isShowLoading() &&  mUri.getHost()!=null && (mUri.getHost().equalsIgnoreCase("m.baidu.com") || mUri.getHost().equalsIgnoreCase("www.baidu.com")) )
            {
                mActivity.hideLoading(false);
            }
        }
        @Override
        public void onRecvError(IWebview webview, String url) {
            // Fetches the built-in error page as bytes; if the native call returns null, the
            // failed page is left as it is.
            byte[] buff = ndk.ioctrl(NdkEnum.Ndk_GetAiResource.ordinal(), "ai://ai/pageError/main.html", "");
            if (buff != null) {
                // Escapes the HTML so that it fits inside a double-quoted JS string. Example: <a
                // href="/x"> becomes <a href=\"\/x\">, and line breaks become spaces so the
                // literal stays on one line.
                final String jsData = ((new String(buff)).replace("\"", "\\\"").replace("\n", " ").replace("\r", " ").replace("/", "\\/"));
                // The body is emptied first, and the error markup is written 50 ms later on this
                // thread's looper.
                webview.runJs("document.body.innerHTML=''");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        webview.runJs("document.body.innerHTML=\"" + jsData + "\"");
                    }
                }, 50);
            }
        }

        @Override
        public void onProgressChanged(IWebview webview, int progressInPercent) {
            // The search-host overlay is dropped once progress passes 60, even if no title or
            // finish event has come yet.
            if(progressInPercent>60 && mActivity.isShowLoading() &&  mUri.getHost()!=null && (mUri.getHost().equalsIgnoreCase("m.baidu.com") || mUri.getHost().equalsIgnoreCase("www.baidu.com")) )
            {
                mActivity.hideLoading(true);
            }

            // A change of orientation since the last progress event reloads the page, and
            // mPreOrientation is updated first so the reload does not trigger again.
            if(getOrientation() != mPreOrientation){
                mPreOrientation = getOrientation();
                webview.reload();
            }
            // Once progress passes 30, the search bar may hide before the page finishes.
            if(progressInPercent>30)setCanHideSearchBar(true);
            // No progress bar while mModel is 0 or below (before the first updateSize) or when the
            // boot config hides it.
            if (0 >= mModel || mIsHideProgress)
                return;
            if (100 == progressInPercent) {
                mProgressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == mProgressBar.getVisibility()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(progressInPercent);
            }
        }

        @Override
        public void onDownload(IWebview webview, final String url, final String userAgent, final String mimetype, final long contentLength) {
            // The name comes from the URL; if it has no extension, the MIME-derived extension is
            // appended as returned, so that value is expected to carry its own dot.
            String fileNameOrg = UrlUtils.getFileName(url);
            final String fileExt = FileUtils.getExtensionName(fileNameOrg);
            String fileExtWithDot = "";
            if(fileExt.equals(""))
            {
                fileExtWithDot = FileUtils.getExtensionByMIMEType(mimetype);
                fileNameOrg = fileNameOrg+fileExtWithDot;
            }
            else
            {
                fileExtWithDot = "."+fileExt;
            }
            // Names over 128 characters are replaced by their MD5 plus the extension, which keeps
            // the extension while shortening the name.
            if(fileNameOrg.length()>128) fileNameOrg = Md5Util.getMD5(fileNameOrg)+fileExtWithDot;
            final String fileName=fileNameOrg;

            new MaterialDialog.Builder(mActivity)
                    .setTitle("下载提示")
                    .setMessage("是否要下载 "+fileName+" ？\n文件大小："+ FileUtils.getFileSizeString(contentLength))
                    .setPositiveButton(new MaterialDialog.OnClickListener() {
                        @Override
                        public boolean onClick(DialogInterface dialog, int which) {
                            // Only the positive button starts the download; returning false leaves
                            // dismissal to the dialog.
                            if(which==DialogInterface.BUTTON_POSITIVE) {
                                mActivity.StartDownload(url,userAgent,mimetype,fileName);
                                Toast.makeText(mActivity,"正在下载中...", Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    })
                    .setNegativeButton(null)
                    .show();
        }

        @Override
        public boolean onShouldOverrideUrlLoading(IWebview view, String url) {
            // Records the target as the inject URL before deciding. Returning false lets the view
            // load http, https and ai itself; true swallows every other scheme.
            Uri uri = Uri.parse(url);
            setInjectHtmlUrl(url);
            if( uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https") || uri.getScheme().equalsIgnoreCase("ai"))
            {
                return false;
            }
            else if(uri.getScheme().equalsIgnoreCase("alipays") && isAiApp(getScheme(),getHost()))
            {
                if(AlipayZeroSdk.hasInstalledAlipayClient(mActivity)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                }else{
                    Toast.makeText(mActivity,"您没有安装支付宝客户端", Toast.LENGTH_SHORT).show();
                }

            }
            return true;
        }
        @Override
        public boolean onJsAlert(IWebview view, String url, final String message, final JsResult result) {
            if(message==null) return false;
            // Pages outside the ai app get a title naming their host, so a script alert shows
            // which site sent it.
            String title="信息提示";
            if(!isAiApp(getScheme(),getHost()))
            {
                title ="来自网站 "+getHost();
            }

            new MaterialDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(new MaterialDialog.OnClickListener() {
                        @Override
                        public boolean onClick(DialogInterface dialog, int which) {
                            // The result is confirmed both on the button and on dismissal, so the
                            // page's script never stays blocked waiting.
                            if(result!=null) result.confirm();
                            return false;
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(result!=null) result.confirm();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(IWebview view, String url, final String message, final JsResult result) {
            // A null message returns false, leaving the default handling; otherwise the dialog
            // owns the result.
            if(message==null) return false;
            String title="确认提示";
            if(!isAiApp(getScheme(),getHost()))
            {
                title ="来自网站 "+getHost();
            }

            new MaterialDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(new MaterialDialog.OnClickListener() {
                        @Override
                        public boolean onClick(DialogInterface dialog, int which) {
                            if(result!=null) result.confirm();
                            return false;
                        }
                    })
                    .setNegativeButton(new MaterialDialog.OnClickListener() {
                        @Override
                        public boolean onClick(DialogInterface dialog, int which) {
                            if(result!=null) result.cancel();
                            return false;
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissing without a choice counts as cancel, so the script's
                            // confirm() returns false.
                            if(result!=null) result.cancel();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public void onFullscreen(IWebview view, boolean fullscreen) {
           // Forwards full-screen changes; FullScreenListener here only holds state, so a subclass
           // supplies the behavior.
           mFullScreenListener.onChangeFullScreen(fullscreen);
        }

        @Override
        public String onNavigateToUrl(String url) {
            Uri uri = Uri.parse(url);
            // Only non-ai URLs whose host contains a dot are passed to the native host lookup; an
            // empty reply keeps the URL unchanged.
            if(!uri.getScheme().equals("ai") && uri.getHost()!=null && uri.getHost().length()>0 && uri.getHost().indexOf('.')!=-1)
            {
                String realhost =   ndk.ioctrl(NdkEnum.Ndk_Host_Decrypt, uri.getHost());
                if(realhost.length()>0)
                {
                    url = url.replaceFirst(uri.getHost(),realhost);
                }
            }
            return url;
        }
        /**
         * Rounds to the nearest pixel: density 1.5 with 3 dp gives 4.5 + 0.5 = 5.
         */
        public int dp2px(Context context, float dipValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dipValue * scale + 0.5f);
        }
        @Override
        public boolean onImageClick(final String imgurl) {
            // Uses the current page URL, not the image URL; ai pages get false, so the view
            // handles the click itself.
            Uri uri = Uri.parse(getClientUrl());
            if(isAiApp(uri.getScheme(),uri.getHost())) return false;

            // Storage permission is requested before the sheet appears, because SaveImage writes
            // to external storage.
            mActivity.SelfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE,true);
            ActionSheetDialog dialog = new ActionSheetDialog(mActivity)
                    .builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("保存图片",
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    new SaveImage().execute(imgurl);
                                }
                            });

            dialog.show();
            dialog.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                }
            });
                    // true tells the caller that the click was handled by the action sheet.
                    return true;
        }


    }

    /**
     * Downloads one image off the UI thread, saves it under external storage and returns a message
     * that onPostExecute shows as a toast.
     */
    private class SaveImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result;
            String imgurl = params[0];

            try {
                String picPath =  Environment.getExternalStorageDirectory().getAbsolutePath();
                // The extension is taken from the last dot anywhere in the URL. Example: "…/a.PNG"
                // becomes ".png", while "…/a.php?id=1" gives ".php?id=1", which is not in the list
                // and so becomes ".jpg".
                int idx = imgurl.lastIndexOf(".");
                String ext =  imgurl.substring(idx);
                if(ext.isEmpty())ext = ".jpg";
                else
                {
                    ext=ext.toLowerCase();
                    if(!ext.equals(".jpg") && !ext.equals(".png") && !ext.equals(".jpeg") && !ext.equals(".bmp") && !ext.equals(".gif") && !ext.equals(".webp")) ext = ".jpg";
                }
                // The millisecond timestamp in the name keeps saves in separate files.
                String fileName = "aibrowser_"+ System.currentTimeMillis() +ext;
                File file = new File(picPath,fileName);

                InputStream inputStream =null;
                //通过URL取得HttpURLConnection
                URL url=new URL(imgurl);
                HttpURLConnection conn=(HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                // Sends the image's own URL as Referer.
                conn.setRequestProperty("Referer", imgurl);
                //设置连接超时为20秒
                conn.setConnectTimeout(20000);
                //得到网络返回的输入流
                if(conn.getResponseCode()==200)
                    inputStream=conn.getInputStream();
                // Copies in 4096-byte chunks until read returns -1.
                byte[] buffer = new byte[2048*2];
                int len;
                FileOutputStream out = new FileOutputStream(file);
                while ((len = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                Uri uri = Uri.fromFile(file);
                // The media-scanner broadcast makes the saved file show up in gallery apps.
                mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                result = "图片已保存至相册";

            } catch (Exception e) {
                result = "保存失败！" + e.getLocalizedMessage();
            }

            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Tells whether a title has arrived for the current page; onPageStarted resets it.
     */
    private boolean mIsRecvTitle;
    public boolean hasRecvTitle(){
        return mIsRecvTitle;
    }

    private boolean mIsTouching = false;
    public boolean hasTouching() { return mIsTouching; }
    public void setHasTouching(boolean b)
    {
        mIsTouching=b;
    }
    public int getDisableScroll()
    {
        return mDisableScroll;
    }
    public void setDisableScroll(int n)
    {
        mDisableScroll=n;
    }


    private boolean mIsInjectJs = false;

    /**
     * False from page start until progress passes 30 or the page finishes.
     */
    private boolean mCanHideSearchBar = false;

    /**
     * 是否能隐藏顶部搜索状态栏
     */
    public boolean canHideSearchBar() {
        return mCanHideSearchBar;
    }

    public void setCanHideSearchBar(boolean mCanHideSearchBar) {
        this.mCanHideSearchBar = mCanHideSearchBar;
    }

    /**
     * Gives "" when there is no parsed URL or it has no host, so callers such as isAiApp never see
     * null from here.
     */
    public String getHost(){
        return  mUri == null || mUri.getHost() == null ? "" :mUri.getHost();
    }

    /**
     * Gives "" only when mUri is null; a URI without a scheme still yields Uri's own getScheme
     * result.
     */
    public String getScheme(){
        return  mUri == null ? "" : mUri.getScheme();
    }

    /**
     * 获取网页标题
     *
     * @return 网页标题
     */
    private String mTitle = "";
    public String getClientTitle() {
        // A null title set from outside reads back as "".
        return mTitle == null ? "" : mTitle;
    }

    /**
     * 设置网页标题
     *
     * @param title 网页标题
     */
    public void setClientTitle(String title) {
        mTitle = title;
    }

    /**
     * 获取当前网页Url
     *
     * @return 网页Url
     */
    private String mUrl = "";
    public String getClientUrl() {
        return mUrl;
    }

    /**
     * Always derived from mUrl by setClientUrl; assign both through that method so they stay in
     * sync.
     */
    public Uri mUri;
    /**
     * 设置当前网页Url
     *
     * @param url 网页Url
     */
    public void setClientUrl(String url) {
        mUrl = url;
        if(url!=null) mUri = Uri.parse(url);
        else mUri = null;
    }

    /**
     * 当前网页的方向
     */
    public int mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Comes from the boot config and is never below 1; it is stored here for callers.
     */
    public int mDefaultBrowserModel;
    /**
     * This must run before any listener callback or back/forward call, because it creates the web
     * view, the progress bar reference and the full-screen listener. When isX5 is true, the X5
     * implementation is used.
     */
    public void create(final boolean isX5,final int clientTop,final int clientBottom, final ClientWebViewListener listener)
    {
        mIsX5 =isX5;
        mProgressBar = (ProgressBar) mActivity.findViewById(R.id.myProgressBar);
        mProgressBar.setVisibility(View.INVISIBLE);
        mClientTop = clientTop;
        mClientBottom = clientBottom;
        mListener = listener;
        // Fixed home page, loaded when the activity has no start URL or an empty one.
        mHomeUrl="http://sys.home.aibrowser/";
        TWebview.Init();
        mClientView = createWebView(R.id.web_view_client, mListener);
        mClientView.initSetting();
        if(mActivity.mStartUrl!=null) {
            if(mActivity.mStartUrl.length()>0) mClientView.navigateToUrl(mActivity.mStartUrl);
            else
                mClientView.navigateToUrl(mHomeUrl,true);
        }else
            mClientView.navigateToUrl(mHomeUrl,true);
        // An empty setting falls back to "1", and any value of 0 or below is raised to 1; a
        // non-numeric value would throw.
        String dwBrowserModel =   ndk.ioctrl(NdkEnum.Ndk_GetBootConfig, "default.browsermodel");
        if(dwBrowserModel.equals("")) dwBrowserModel="1";
        mDefaultBrowserModel=Integer.parseInt(dwBrowserModel);

        if(mDefaultBrowserModel<=0) mDefaultBrowserModel=1;


        String hideProgress =   ndk.ioctrl(NdkEnum.Ndk_GetBootConfig, "progress.hide");
        // Any non-empty value, even "0", hides the progress bar.
        if(hideProgress.length() > 0) mIsHideProgress=true;


    }

    /**
     * Compared with mOrientation on each progress event to detect a rotation and reload.
     */
    public int mPreOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;//之前的方向

    /**
     * 改变网页的方向
     *
     * @param orientation 网页的方向
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public IWebview getWebView() {
        return mClientView;
    }


    /**
     * Also creates the FullScreenListener, which onPageStarted and onPressedBack dereference. The
     * view goes in at index 0 of the frame with the given id, so the frame's other children draw
     * above it.
     */
    private IWebview createWebView(int rid, IWebview.WebviewListener listener) {

        mFullScreenListener = new FullScreenListener();
        IWebview view;

        if(mIsX5)
        {
            view = new X5WebViewImpl(mContext,null);
        }
        else
        {

            view = new WebViewImpl(mContext);
        }
        view.setWebViewLayer(this);
        FrameLayout viewframe=(FrameLayout)findViewById(rid);
        viewframe.addView((View) view,0);
        viewframe.requestFocusFromTouch();
        view.setListener(listener);
        return view;
    }


    @Override
    public boolean onPressedBack(boolean isback) {
        // Back leaves full screen first, then goes back in history; with isback false it only
        // reports whether back would be handled.
        if(mFullScreenListener.isFullScreen()){
            getWebView().clearFullScreen();
            return true;
        }else if (getWebView().canGoBack()) {
            if( isback) getWebView().goBack();
            return true;
        }
        return false;
    }

    /**
     * Goes forward only when there is history to move to; false lets the caller handle the press.
     */
    public boolean onPressedForward() {
        if (getWebView().canGoForward()) {
            getWebView().goForward();
            return true;
        }
        return false;
    }


    public int mBarStyle = 0;
    public int mBarBottom = 0;
    /**
     * mListener is set in create, so this must not run before create.
     */
    public void updateBar(int dwBarStyle ,int dwBarBottom)
    {
        mBarStyle = dwBarStyle;
        mBarBottom = dwBarBottom;
        mListener.onUpdateBar(dwBarStyle,dwBarBottom);
    }

    public void updateOrientation(int orientation)
    {
        // Stores the orientation before asking the activity to rotate, so the next progress event
        // sees the change.
        setOrientation(orientation);
        mActivity.setScreenOrientation(orientation);
    }
    public boolean updateSize(int browserModel)
    {
        boolean isChanged=false;
        // Model 2 is treated as 1, so a page moving between them counts as no change. Example:
        // mModel 1 and browserModel 2 give model 1, the top margin is restored, and the method
        // returns false.
        final int model = browserModel == 2 ? 1 : browserModel;
        if(mModel==model)
        {
            ViewGroup.MarginLayoutParams param = ((MarginLayoutParams) getLayoutParams());
            if(param.topMargin!=mCurrClientTopMargin)
            {
                param.topMargin = mCurrClientTopMargin;
            }

        }else
        {
            isChanged=true;
            // mModel is updated at once, while the layout change runs later on the UI thread. A
            // model other than 1 or 3 still returns true but matches no case.
            mModel = model;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (model)
                    {
                        case 1:
                        case 2:
                        {
                            UiUtils.setStatusBarVisible( mActivity,true);
                            DeviceUtils.keepScreenLongLight(mActivity,false); //清除常亮状态
                            ViewGroup.MarginLayoutParams param = ((MarginLayoutParams) getLayoutParams());
                            param.topMargin = 0;
                            param.bottomMargin = mClientBottom;
                            mCurrClientTopMargin = param.topMargin;
                            // Setting Y to the layout top clears any vertical translation left
                            // from an earlier layout.
                            setY(getTop());
                            mProgressBar.setVisibility(View.INVISIBLE);
                            mListener.onChangeModel(model);
                            break;
                        }
                        case 3:
                        {
                            // Model 3 hides the status bar, keeps the screen on and removes both
                            // margins, so the page fills the screen.
                            UiUtils.setStatusBarVisible( mActivity,false);
                            DeviceUtils.keepScreenLongLight(mActivity,true); //设置常亮状态
                            ViewGroup.MarginLayoutParams param = ((MarginLayoutParams) getLayoutParams());
                            param.topMargin = 0;
                            param.bottomMargin = 0;
                            mCurrClientTopMargin = param.topMargin;
                            setY(getTop());
                            mProgressBar.setVisibility(View.INVISIBLE);
                            mListener.onChangeModel(model);
                            break;
                        }

                    }

                }
            });


        }
        return isChanged;
    }

    public FullScreenListener mFullScreenListener;
     /**
      * Holds state fields that this class does not read; isFullScreen reports mIsFullScreen, and
      * onChangeFullScreen is an empty hook.
      */
     public class FullScreenListener {

        public int mModel;
        public int mOrientation;
        public int mBarStyle;
        public int mBarBottom;
        private boolean mIsFullScreen = false;

        public boolean isFullScreen(){
            return mIsFullScreen;
        }
        public void onChangeFullScreen(boolean fullscreen) {
        }
    }



    public ClientWebViewListener mListener;


    public void addFav()
    {
        // Saves the title, or the URL when the title is empty.
        String fav=getClientTitle();
        if(fav.isEmpty()) fav=getClientUrl();
        ndk.ioctrl(NdkEnum.Ndk_AddFav,fav);

    }

    public void openFav()
    {
        getWebView().navigateToUrl("http://sys.fav.aibrowser/",true);
    }
    public void openHistory()
    {
        // Opens the same page as openFav with type=2, which selects the history view.
        getWebView().navigateToUrl("http://sys.fav.aibrowser/?type=2",true);
    }

    public   static boolean  changePrivate()
    {
        // The key prefix comes from the native layer. Any stored value other than "1", even an
        // empty one, counts as off, so the first call turns the mode on. Turning it on also
        // deletes the url records with typeid 2. The method returns the new state.
        boolean p;
        String headkey =   ndk.ioctrl(NdkEnum.Ndk_GetKey, "ai","ai");
        String data=ndk.ioctrl(NdkEnum.Ndk_GetConfig, headkey+".isPrivate");
        if(data.equals("1"))
        {
            ndk.ioctrl(NdkEnum.Ndk_SetConfig, headkey+".isPrivate", "0");
            p=false;
        }else
        {
            ndk.ioctrl(NdkEnum.Ndk_SetConfig, headkey+".isPrivate", "1");
            ndk.ioctrl(NdkEnum.Ndk_Sql, "delete from [ai_urlrecord]  where [typeid]=2");

            p=true;
        }
        return p;
    }

    public   static boolean  getPrivate()
    {
        String headkey =   ndk.ioctrl(NdkEnum.Ndk_GetKey, "ai","ai");
        String data=ndk.ioctrl(NdkEnum.Ndk_GetConfig, headkey+".isPrivate");
        return data.equals("1");
    }

    public   static boolean  changeNoImage()
    {
        boolean p;
        String headkey =   ndk.ioctrl(NdkEnum.Ndk_GetKey, "ai","ai");
        String data=ndk.ioctrl(NdkEnum.Ndk_GetConfig, headkey+".noImage");
        if(data.equals("1"))
        {
            ndk.ioctrl(NdkEnum.Ndk_SetConfig, headkey+".noImage", "0");
            p=false;
        }else
        {
            // Updates only the stored config; the static image-block flag is not changed here.
            ndk.ioctrl(NdkEnum.Ndk_SetConfig, headkey+".noImage", "1");

            p=true;
        }
        return p;
    }


    public   static boolean  getNoImage()
    {
        String headkey =   ndk.ioctrl(NdkEnum.Ndk_GetKey, "ai","ai");
        String data=ndk.ioctrl(NdkEnum.Ndk_GetConfig, headkey+".noImage");
        return data.equals("1");
    }


}
