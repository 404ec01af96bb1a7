/*
 * Builds the browser screen on top of WebViewActivity. onInit creates the WebView layer, then
 * wires the search view, bottom button bar, nav bar, drop-down menu and share listeners, and keeps
 * the main layout hidden until the first page finishes loading. Taps on the bars and menus route
 * into WebViewLayer (back, forward, history, favorites, private and no-image modes) or into
 * navigateToUrl, which can convert user input through ndk.ioctrl before loading. WebView callbacks
 * push the URL, title and search word back into the search view and nav bar, and show or hide the
 * bars by model. The share fields are filled by setShareInfo just before a share dialog opens, and
 * the share listener's onShareClick reads them.
 */
package com.ai.browser.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ai.browser.Enum.NdkEnum;
import com.ai.browser.Ndk.ndk;
import com.ai.browser.R;
import com.ai.browser.WebView.IWebview;
import com.ai.browser.WebView.WebViewLayer;
import com.ai.browserui.BottomBar.BtnBar;
import com.ai.browserui.BottomBar.NavBar;
import com.ai.browserui.Menu.BottomMenu;
import com.ai.browserui.SearchView.BrowserSearchView;
import com.ai.browserui.SearchView.EventSearchView;
import com.skydoves.customs.adapters.IconMenuAdapter;
import com.skydoves.customs.items.IconPowerMenuItem;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;

import java.util.Objects;

import me.shaohui.shareutil.ShareConfig;
import me.shaohui.shareutil.ShareManager;
import me.shaohui.shareutil.ShareUtil;
import me.shaohui.shareutil.dialog.ShareBottomDialog;
import me.shaohui.shareutil.share.ShareListener;

/*****
 * 浏览器Activity
 * 基于WebViewActivity，增加了WebView组件的加载
 */
public class BrowserActivity extends WebViewActivity {

    /********
     * 私有成员
     * mWebViewLayer:WebView组建
     * mBtnBar:底部功能栏
     * mNavBar:导航栏
     * mPowerMenu:功能菜单
     * mDensity:当前设备的缩放倍率
     */
    private BtnBar mBtnBar;
    private NavBar mNavBar;
    private CustomPowerMenu mPowerMenu;
    private WebViewLayer mWebViewLayer;
    /**
     * Pixels per density-independent unit, read from the display metrics in onCreate; initWebview
     * multiplies it by 48 to size the bars, so a density of 3.0 gives 144 pixels.
     */
    float mDensity = 0;
    /**
     * Set to true by the first onPageFinished, so the one-time reveal of the browser layout runs
     * only once.
     */
    public boolean mIsInitBrowser = false;
    public BrowserSearchView mBrowserSearchView;
    /**
     * Root layout of the browser UI; it is made invisible at the end of onInit and becomes visible
     * on the first finished page.
     */
    RelativeLayout mBrowserLayout;

    /*******
     ****** 分享相关的功能
     ****** 用于保存当前的分享内容
     ****** setShareInfo为分享信息的填充
     */
    public String mShare_url, mShare_img, mShare_sum, mShare_title;
    /**
     * Stores the four values that onShareClick later passes to ShareUtil.shareMedia; the parameter
     * order here is title, summary, url, image, which differs from the field declaration order.
     */
    public void setShareInfo(String title, String sum, String url, String img)
    {
        this.mShare_title = title;
        this.mShare_sum = sum;
        this.mShare_url = url;
        this.mShare_img = img;
    }
    /**
     * Fills the share fields from the current page: the fixed app recommendation is used when
     * there is no URI, when the URI has no scheme, or when isAiApp accepts the page's scheme and
     * host; any other page shares its own title and URL with a fixed summary.
     */
    public void setShareInfo ()
    {
        // The null check has to come first, because the next branch calls getScheme on mUri.
        if (mWebViewLayer.mUri == null)
        {
            this.setShareInfo("给你推荐一个有趣的浏览器",
                    "AI浏览器，一个有趣的浏览器",
                    "http://www.app-site.example",
                    "http://www.app-site.example/icon.jpg");
        }
        else if (mWebViewLayer.mUri.getScheme() == null)
        {
            this.setShareInfo("给你推荐一个有趣的浏览器",
                    "AI浏览器，一个有趣的浏览器",
                    "http://www.app-site.example",
                    "http://www.app-site.example/icon.jpg");
        }
        else if (mWebViewLayer.isAiApp(mWebViewLayer.getScheme(), mWebViewLayer.getHost()))
        {
            this.setShareInfo("给你推荐一个有趣的浏览器",
                    "AI浏览器，一个有趣的浏览器",
                    "http://www.app-site.example",
                    "http://www.app-site.example/icon.jpg");
        }
        else
        {
            // Only this branch shares page data, taking the title and URL from the layer's client
            // rather than from mUri.
            this.setShareInfo(mWebViewLayer.getClientTitle(),
                    "推荐使用“AI浏览器”打开这个链接",
                    mWebViewLayer.getClientUrl(),
                    "http://www.app-site.example/icon.jpg");
        }
    }

    /******
     * 效果:创建Activity
     * 作用:获取当前设备的缩放倍率
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is read once here and kept in mDensity for sizing the WebView bars.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mDensity = displayMetrics.density;
    }

    @Override
    protected void onInit ()
    {
        // Parent initialization runs before any of the browser views are looked up.
        super.onInit();
        // The WebView layer is created first, with X5 requested, because the listeners installed
        // by the following init steps call into mWebViewLayer.
        this.onInitWebview(true);
        mBrowserLayout = (RelativeLayout)this.findViewById(R.id.broswer);
        // Initialization order: search view, bottom button bar, nav bar, drop-down menu, then the
        // share callbacks.
        initSearchView ();
        initBtnBar ();
        initNavBar ();
        initPowerMenu ();
        initShare ();
        // Hidden until onPageFinished reveals it after the first page loads.
        mBrowserLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onInitWebview(boolean bX5)
    {
        this.initWebview (bX5);
    }


    /**
     * Images are blocked only when no-image mode is on and getNetMobile returns 0; for example,
     * no-image on with getNetMobile returning 1 unblocks, and no-image off always unblocks
     * whatever the network value.
     */
    @Override
    public void onUpdateNetStat()
    {
        //网络改变时
        //设置是否需要拦截网络图片
        if (this.mWebViewLayer.getNoImage())
        {
            if (this.getNetMobile() == 0)
            {
                this.mWebViewLayer.setHasBlockNetworkImage(true);
            }
            else
            {
                this.mWebViewLayer.setHasBlockNetworkImage(false);
            }
        }
        else
        {
            this.mWebViewLayer.setHasBlockNetworkImage(false);
        }
    }

    @Override
    public void onQRCodeScan (String sUrl)
    {
        // Scanned text is handled like typed input, so it goes through the ndk conversion in
        // navigateToUrl.
        BrowserActivity.this.navigateToUrl(sUrl, true);
    }

    /******
     * 效果:初始化弹窗菜单功能
     * 作用:在搜索栏下拉显示更多功能时使用
     */
    private void initPowerMenu ()
    {
        // The three items are added in order, so positions 0, 1 and 2 in the click switch mean
        // share, history and add bookmark.
        mPowerMenu = new CustomPowerMenu.Builder<>(this, new IconMenuAdapter())
                .addItem(new IconPowerMenuItem(getDrawable(R.mipmap.topright_share), "分享"))
                .addItem(new IconPowerMenuItem(getDrawable(R.mipmap.topright_history), "历史/书签"))
                .addItem(new IconPowerMenuItem(getDrawable(R.mipmap.topright_addfav), "加入书签"))
                .setAnimation(MenuAnimation.SHOWUP_TOP_RIGHT)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setBackgroundAlpha(0.3f)
                .setOnMenuItemClickListener(new OnMenuItemClickListener<IconPowerMenuItem>() {
                    @Override
                    public void onItemClick(int position, IconPowerMenuItem item) {
                        switch (position)
                        {
                            case 0:
                                // Share info must be refreshed from the current page before the
                                // dialog opens, since onShareClick reads the fields when a
                                // platform is picked.
                                setShareInfo ();
                                ShareBottomDialog dialog = new ShareBottomDialog();
                                dialog.show(getSupportFragmentManager());
                                break;
                            case 1:
                                mWebViewLayer.openHistory ();
                                break;
                            case 2:
                                mWebViewLayer.addFav();
                                Toast.makeText(BrowserActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        // The menu is dismissed after every click, including positions the switch
                        // does not handle.
                        mPowerMenu.dismiss();
                    }
                }).build();
    }


    /******
     * 效果:初始化主页/前进/后退/菜单栏功能
     * 作用:点击时响应的方法
     */
    private void initNavBar ()
    {
        mNavBar = (NavBar)this.findViewById(R.id.bar_nav_view);
        // NavItem is an inner class of NavBar, so each click handler is created against the nav
        // bar instance.
        mNavBar.createItem(R.id.bar_nav_back, true, Objects.requireNonNull(mNavBar).new NavItem() {
            @Override
            public void onClick(View view) {
                mWebViewLayer.onPressedBack(true);
            }
        });
        mNavBar.createItem(R.id.bar_nav_forward, true, Objects.requireNonNull(mNavBar).new NavItem() {
            @Override
            public void onClick(View view) {
                mWebViewLayer.onPressedForward();
            }
        });
        mNavBar.createItem(R.id.bar_nav_home, true, Objects.requireNonNull(mNavBar).new NavItem() {
            @Override
            public void onClick(View view) {
                goHome();
            }
        });
        mNavBar.createItem(R.id.bar_nav_menu, true, Objects.requireNonNull(mNavBar).new NavItem() {
            @Override
            public void onClick(View view)
            {
                // A new BottomMenu is built on each tap, and its onCreate hook relabels items to
                // match the current private and no-image state.
                BottomMenu dialog = new BottomMenu();
                dialog.setListener(new BottomMenu.BottomMenuListener() {
                    @Override
                    public void onClick(View view) {
                        int viewid = view.getId();
                        switch (viewid)
                        {
                            case R.id.menu_bottom_addfav:
                                mWebViewLayer.addFav ();
                                Toast.makeText(BrowserActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.menu_bottom_history:
                                mWebViewLayer.openHistory();
                                break;
                            case R.id.menu_bottom_fav:
                                mWebViewLayer.openFav();
                                break;
                            case R.id.menu_bottom_home:
                                goHome ();
                                break;
                            case R.id.menu_bottom_refash:
                                mWebViewLayer.getWebView().reload();
                                break;
                            case R.id.menu_bottom_share:
                                setShareInfo ();
                                ShareBottomDialog dialog = new ShareBottomDialog();
                                dialog.show(getSupportFragmentManager());
                                break;
                            case R.id.menu_bottom_private:
                                // changePrivate returns the state after toggling, and the toast
                                // reports that new state.
                                if (mWebViewLayer.changePrivate())
                                {
                                    Toast.makeText(BrowserActivity.this, "已开启无痕模式", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(BrowserActivity.this, "无痕模式已关闭", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.menu_bottom_noimage:
                                if (mWebViewLayer.changeNoImage())
                                {
                                    Toast.makeText(BrowserActivity.this, "已开启智能无图模式", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(BrowserActivity.this, "智能无图模式已关闭", Toast.LENGTH_SHORT).show();
                                }
                                // Re-running the network check makes the image-blocking setting
                                // follow the no-image toggle at once instead of waiting for the
                                // next network change.
                                onUpdateNetStat();
                                break;
                        }
                    }
                    @Override
                    public void onCreate (View view)
                    {
                        // Items keep their default labels unless a mode is on; when it is, the
                        // item shows the turn-off text and alternate icon.
                        if (mWebViewLayer.getPrivate())
                        {
                            dialog.setItemContent(view, R.id.menu_bottom_private, "关闭无痕", R.drawable.menu_bottom_private_d);
                        }
                        if (mWebViewLayer.getNoImage())
                        {
                            dialog.setItemContent(view, R.id.menu_bottom_noimage, "关闭无图", R.drawable.menu_bottom_noimage_d);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager());
            }
        });
        // The stop item is registered with false and an empty click handler.
        mNavBar.createItem(R.id.bar_nav_stop, false, Objects.requireNonNull(mNavBar).new NavItem() {
            @Override
            public void onClick(View view) {
            }
        });
        // Tapping the nav bar's edit field opens the search view's suggestions.
        mNavBar.setListener(new NavBar.EventListener() {
            @Override
            public void onEditClick() {
                mBrowserSearchView.showSuggestions();
            }
        });
    }

    /******
     * 效果:公用底部导航栏
     * 作用:响应用户操作
     */
    private void initBtnBar ()
    {
        mBtnBar = (BtnBar)this.findViewById(R.id.bar_bottom_view);
        // The bottom bar's home, back and forward buttons share the same actions as the nav bar
        // items.
        mBtnBar.setListener(new BtnBar.BarListener() {
            @Override
            public void onHome() {
                goHome();
            }

            @Override
            public void onBack() {
                mWebViewLayer.onPressedBack(true);
            }

            @Override
            public void onForward() {
                mWebViewLayer.onPressedForward();
            }
        });
    }

    /******
     * 效果:顶部Search View组建
     * 作用:响应用户操作
     */
    private void initSearchView ()
    {
        this.mBrowserSearchView = (BrowserSearchView)this.findViewById(R.id.search_view);
        // onInit is called on the search view before voice search, the suggestion URL and the
        // listener are set.
        mBrowserSearchView.onInit();
        mBrowserSearchView.setVoiceSearch(false);
        mBrowserSearchView.setSearchUrl("https://sp0.baidu.com/5a1Fazu8AA54nxGko9WTAnF6hhy/su");
        mBrowserSearchView.setListener(new EventSearchView.EventListener() {
            @Override
            public boolean onTextSubmit(String query) {
                // Submitted text goes through navigateToUrl with conversion enabled; the return
                // value is false.
                BrowserActivity.this.navigateToUrl(query, true);
                return false;
            }

            @Override
            public boolean onTextChange(String newText) {
                return false;
            }

            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
            }

            @Override
            public void onRefresh() {
                mWebViewLayer.getWebView().reload();
            }

            @Override
            public void onOpenMenu(View view) {
                // The same menu button toggles the drop-down: a second tap while it is showing
                // closes it.
                if (mPowerMenu.isShowing())
                {
                    mPowerMenu.dismiss();
                }
                else
                {
                    // Shown below the anchor view with a fixed horizontal offset of -370 and no
                    // vertical offset.
                    mPowerMenu.showAsDropDown(view, -370, 0);
                }
            }

            @Override
            public void onShowSuggestions(EventSearchView v) {
                // When the layer hides the URL, the edit box shows the page title instead.
                if (mWebViewLayer.isHideUrl())
                {
                    v.mSearchSrcTextView.setText(v.getBrowserTitle());
                }
                // The nav bar is hidden while suggestions are showing and restored by
                // onDismissSuggestions.
                mNavBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDismissSuggestions() {
                mNavBar.setVisibility(View.VISIBLE);
            }
        });
        mBrowserSearchView.setVisibility(View.VISIBLE);
    }


    /******
     * 效果:分享功能初始化
     * 作用:三大平台的分享消息(QQ/微博/微信)
     */
    protected void initShare ()
    {
        ShareConfig instance = ShareConfig.instance()
                .qqId("YOUR_QQ_APP_ID")
                .weiboId("YOUR_WEIBO_APP_ID")
                .wxId("YOUR_WX_APP_ID");
        // Result callbacks only show toasts; onShareClick does the actual sharing with the fields
        // set by setShareInfo.
        ShareManager.init(instance, new ShareListener() {
            @Override
            public void shareSuccess() {
                Toast.makeText(BrowserActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void shareFailure(Exception e) {
                // The failure toast includes the exception's message text.
                Toast.makeText(BrowserActivity.getContext(), "分享失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void shareCancel() {
                Toast.makeText(BrowserActivity.getContext(), "取消分享", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShareClick(int sharePlatform) {
                // The listener passes itself as the last argument, so the success, failure and
                // cancel toasts above report the outcome.
                ShareUtil.shareMedia(
                        BrowserActivity.this,
                        sharePlatform,
                        mShare_title,
                        mShare_sum,
                        mShare_url,
                        mShare_img,
                        this
                );
            }
        });
    }

    /******
     * 效果:初始化WebView组件
     * 作用:创建WebView并设置事件监听
     */
    protected void initWebview (boolean bX5)
    {
        //初始化整个WebView事件
        mWebViewLayer = (WebViewLayer)this.findViewById(R.id.web_view_client);
        //创建WebView，bX5决定是否使用X5内核
        mWebViewLayer.create(bX5, (int)(mDensity * 48), (int)(mDensity * 48), Objects.requireNonNull(mWebViewLayer).new ClientWebViewListener() {
            @Override
            public void onUpdateBar (int dwBarStyle, int dwBarBottom)
            {
                // The layer reports style then bottom, while setBar takes bottom then style, so
                // the arguments are swapped here on purpose to match.
                mBtnBar.setBar(dwBarBottom, dwBarStyle);
            }

            @Override
            public void onPageStarted(IWebview webview, String url, int isScrollBar) {
                // On each new page the search view is reset, given the new URL and a blank title
                // until onRecvTitle arrives, and the nav bar shows the URL.
                mBrowserSearchView.resetPosition();
                mWebViewLayer.requestLayout();
                mBrowserSearchView.setBrowserUrl(url);
                mBrowserSearchView.setBrowserTitle("");
                mNavBar.setTextEditor(url);
                // The search word for the page comes from the native layer, not from the URL
                // string.
                String searchWord = ndk.ioctrl(NdkEnum.Ndk_GetWebViewSearchWord);
                mBrowserSearchView.setBrowserWord(searchWord);
            }

            @Override
            public void onChangeModel (int model)
            {
                // Models 1 and 2 show the bars at once; model 3 hides them only after a 500 ms
                // delay.
                switch (model)
                {
                    case 1:
                    case 2:
                        mNavBar.showBar();
                        mBrowserSearchView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The model is rechecked when the delay ends, so if it changed
                                // away from 3 during the 500 ms the bars stay visible.
                                if (mWebViewLayer.mModel == 3)
                                {
                                    mNavBar.hideBar();
                                    mBrowserSearchView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 500);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrollChanged(View view, int scrollX, int scrollY)
            {
                // Scroll changes are ignored here.
                return ;
            }

            @Override
            public void onRecvTitle(IWebview webview, String title) {
                super.onRecvTitle (webview, title);
                // The displayed title and URL come from the layer's client, not from the title
                // argument.
                mBrowserSearchView.setBrowserTitle(mWebViewLayer.getClientTitle());
                mBrowserSearchView.setBrowserUrl(mWebViewLayer.getClientUrl());
                mNavBar.setTextEditor(mWebViewLayer.getClientTitle());
            }

            @Override
            public void onPageFinished(IWebview webview, String url) {
                super.onPageFinished(webview, url);
                // If no title arrived for this page, onRecvTitle is called with an empty title so
                // the bars still get the layer's current title and URL.
                if (!mWebViewLayer.hasRecvTitle())   //当前页面还没有收到标题
                {
                    this.onRecvTitle(webview, "");
                }
                // First finished page only: mark the browser initialized, clear mStartUrl, show
                // the layout, drop the window background and signal onInitCompleted.
                if (!mIsInitBrowser)
                {
                    mIsInitBrowser = true;
                    mStartUrl = "";
                    mBrowserLayout.setVisibility(View.VISIBLE);
                    mBrowserLayout.requestLayout();
                    getWindow().getDecorView().setBackground(null);
                    onInitCompleted();
                }
            }
        });
    }

    public void goHome ()
    {
        // The home page is loaded directly, without the ndk conversion that navigateToUrl applies.
        mWebViewLayer.getWebView().navigateToUrl("http://sys.home.aibrowser/", true);
    }


    /******
     * 效果:打开指定的地址
     * 作用:需要时先通过ndk转换用户输入的内容
     */
    @Override
    public void navigateToUrl (String sUrl, boolean isNavigate)
    {
        // With isNavigate true the input is converted by ndk.ioctrl before loading; with false it
        // is loaded exactly as given, and either way the WebView is told true.
        String url = sUrl;
        if (isNavigate)
        {
            url = ndk.ioctrl(NdkEnum.Ndk_GetUrl, sUrl);
        }
        mWebViewLayer.getWebView().navigateToUrl(url, true);
    }

    /******
     * 作用:返回创建的WebView对象
     */
    public IWebview getWebView ()
    {
        // Returns the WebView owned by the layer, the same one that navigation and reload calls
        // use.
        return mWebViewLayer.getWebView();
    }

    /******
     * 当用户点击Back的时候进行逻辑处理
     */
    private int mBackPressCount = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcess = true;
        if(keyCode == KeyEvent.KEYCODE_BACK )
        {
            // Short-circuit order: the search view gets the press first, then the drop-down menu,
            // then the WebView, and the first one that handles it stops the chain.
            if (!mBrowserSearchView.onPressedBack(true) && !mPowerMenu.onPressedBack(true) && !mWebViewLayer.onPressedBack(true))
            {
                isProcess = false;
                mBackPressCount++;
            }
            if (isProcess)
            {
                mBackPressCount = 0;
                return true;
            }
            // Worked trace: one unhandled press makes the count 1, shows the hint and consumes the
            // key; a second unhandled press makes it 2, shows a toast and calls System.exit.
            switch (mBackPressCount)
            {
                case 0:
                    break;
                case 1:
                    Toast.makeText(BrowserActivity.this, "再按一次返回键可退出应用!", Toast.LENGTH_SHORT).show();
                    return true;
                case 2:
                    Toast.makeText(this, "正在退出应用!", Toast.LENGTH_SHORT).show();
                    System.exit(0);
                    break;
            }
        }
        // Keys other than back, and back presses that reach no case in the switch, go to the
        // parent's handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Public flag for whether a jump to Alipay is allowed; it starts false and is not read
     * anywhere in this class.
     */
    public boolean canGoToalipay = false;   //是否可以跳转到支付宝
}
