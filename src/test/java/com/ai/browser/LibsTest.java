/*
 * Exercises the browser's drop-down and bottom menus, its pay bridge and its share dialog through
 * a fully started MainActivity. It clicks real views and reads back what Robolectric recorded: the
 * last URL the web view loaded, the latest toast or popup, the shown fragment or the started
 * intent. Each test starts from AppDriver.start(), and the helpers idle the main looper after a
 * click so that posted work and fragment transactions have run before anything is checked. Pay
 * answers reach the page as javascript: URLs, so pay() detects an answer by the last loaded URL
 * changing.
 */
package com.ai.browser;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ai.browser.Activity.MainActivity;
import com.ai.browser.JsInterface.X5JsInterface;
import com.ai.browser.WebView.WebViewLayer;
import com.ai.browserui.Menu.BottomMenu;
import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import me.shaohui.shareutil.dialog.ShareBottomDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The outside libraries' stand-ins and the pay wrappers, driven through the running app (J12, J13, J27, J28). */
@RunWith(RobolectricTestRunner.class)
public class LibsTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppDriver.start();
    }

    @After
    public void tearDown() {
        // Clears the answer set through PayTask's static setter so a later test starts without
        // one; with none set, j27 expects the ali path to answer cancel.
        PayTask.setAnswerForTest(null);
    }

    private String lastUrl() {
        return AppDriver.shadow(activity).getLastLoadedUrl();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Idling first commits pending fragment transactions, so a dialog that was just opened or
        // dismissed is seen in its current state. It returns null when no added fragment of the
        // type exists.
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private PopupWindow openDropDown() {
        activity.findViewById(R.id.action_menu_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The drop-down is a PopupWindow rather than a view of the activity, so it is found as the
        // latest popup the shadow application recorded.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private void pickDropDown(int position) {
        ListView list = (ListView) openDropDown().getContentView();
        // performItemClick needs a row view, so one is built from the adapter at the same
        // position, and the position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void j12DropDownMenuItemsAndBackKey() {
        PopupWindow popup = openDropDown();
        ListView list = (ListView) popup.getContentView();
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        assertEquals("历史/书签", ((TextView) row.getChildAt(1)).getText().toString());
        // A second click on the same button closes the open drop-down.
        activity.findViewById(R.id.action_menu_btn).performClick();
        assertFalse(popup.isShowing());

        // Item 0 opens the share dialog and closes the popup, item 1 loads the favourites page at
        // type=2, and item 2 shows the 添加成功 toast.
        pickDropDown(0);
        assertNotNull(shown(ShareBottomDialog.class));
        assertFalse(popup.isShowing());
        shown(ShareBottomDialog.class).dismiss();

        pickDropDown(1);
        assertEquals("http://sys.fav.aibrowser/?type=2", lastUrl());

        pickDropDown(2);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        popup = openDropDown();
        // Toasts are cleared after the popup opens, so the null check below proves that Back only
        // closed the popup and showed no toast.
        ShadowToast.reset();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(popup.isShowing());
        assertNull(ShadowToast.getLatestToast());
    }

    private View bottomMenu() {
        activity.findViewById(R.id.bar_nav_menu).performClick();
        // BottomMenu is a fragment, so it is looked up through shown() after the nav-bar menu
        // button is clicked; its root view holds the items.
        BottomMenu menu = shown(BottomMenu.class);
        assertNotNull(menu);
        return menu.getView();
    }

    private void clickBottom(int id) {
        bottomMenu().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shown(BottomMenu.class));
    }

    private void assertItem(int id, String text, int icon) {
        View item = bottomMenu().findViewById(id);
        // Each item holds its label and its icon as children tagged text and image. The icon is
        // checked by the resource id its drawable was created from.
        assertEquals(text, ((TextView) item.findViewWithTag("text")).getText().toString());
        ImageView image = (ImageView) item.findViewWithTag("image");
        assertEquals(icon, Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());
        item.getRootView().findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void j13BottomMenuItems() {
        clickBottom(R.id.menu_bottom_private);
        assertEquals("已开启无痕模式", ShadowToast.getTextOfLatestToast());
        // Once private mode is on, the same item shows the closing label and the _d icon.
        assertItem(R.id.menu_bottom_private, "关闭无痕", R.drawable.menu_bottom_private_d);
        clickBottom(R.id.menu_bottom_private);
        assertEquals("无痕模式已关闭", ShadowToast.getTextOfLatestToast());

        clickBottom(R.id.menu_bottom_noimage);
        assertEquals("已开启智能无图模式", ShadowToast.getTextOfLatestToast());
        // Smart no-image mode blocks network images only when getNetMobile() returns 0, so the
        // expected block state follows that value instead of being fixed.
        assertEquals(activity.getNetMobile() == 0, WebViewLayer.hasBlockNetworkImage());
        assertItem(R.id.menu_bottom_noimage, "关闭无图", R.drawable.menu_bottom_noimage_d);
        clickBottom(R.id.menu_bottom_noimage);
        assertEquals("智能无图模式已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(WebViewLayer.hasBlockNetworkImage());

        clickBottom(R.id.menu_bottom_history);
        assertEquals("http://sys.fav.aibrowser/?type=2", lastUrl());
        clickBottom(R.id.menu_bottom_fav);
        assertEquals("http://sys.fav.aibrowser/", lastUrl());
        clickBottom(R.id.menu_bottom_home);
        assertEquals("http://sys.home.aibrowser/", lastUrl());
        // The reload count is compared with its value before the click, so reloads made during
        // start do not matter.
        int reloads = AppDriver.shadow(activity).getReloadInvocations();
        clickBottom(R.id.menu_bottom_refash);
        assertEquals(reloads + 1, AppDriver.shadow(activity).getReloadInvocations());
        ShadowToast.reset();
        clickBottom(R.id.menu_bottom_addfav);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        clickBottom(R.id.menu_bottom_share);
        assertNotNull(shown(ShareBottomDialog.class));
    }

    private X5JsInterface bridge() {
        return (X5JsInterface) AppDriver.shadow(activity).getJavascriptInterface("aiapi");
    }

    /** DoPay as a page calls it; waits for the answer the pay wrapper sends back on the UI thread. */
    private String pay(String type, String param) throws InterruptedException {
        String before = lastUrl();
        bridge().DoPay(type, "wx0123456789", param);
        // Polls up to 500 times at 10 ms each, about five seconds, idling the main looper each
        // time so the answer posted from the pay wrapper can run. If the URL never changes, the
        // old URL is returned.
        for (int i = 0; i < 500 && before.equals(lastUrl()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return lastUrl();
    }

    @Test
    public void j27DoPayAnswersReachThePage() throws Exception {
        String order = "{\"appid\":\"wx0123456789\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}";
        // No app for the wx path is installed, so that path answers an error with the shown
        // message.
        assertEquals("javascript:myPay.payCompleted('error', '未安装微信或微信版本过低')", pay("wx", order));
        // With no answer set, the ali path answers cancel; with resultStatus 9000 it answers succ.
        assertEquals("javascript:myPay.payCompleted('cancel')", pay("ali", "app_id=2015052600090779&biz_content=%7B%7D&sign=x"));
        PayTask.setAnswerForTest(Collections.singletonMap("resultStatus", "9000"));
        assertEquals("javascript:myPay.payCompleted('succ')", pay("ali", "app_id=2015052600090779&biz_content=%7B%7D&sign=x"));

        bridge().GoToPay("{\"subject\":\"Book\",\"amount\":\"9.90\",\"wx\":" + order + "}");
        assertEquals("javascript:window.location='ai://pay/?p={\"subject\":\"Book\",\"amount\":\"9.90\",\"wx\":" + order + "}'", lastUrl());
        String page = NdkTest.body(NdkTest.intercept(activity, "ai://pay/?p=%7B%22subject%22%3A%22Book%22%7D"));
        assertTrue(page.contains("aiapi.DoPay('wx', p.wx.appid, JSON.stringify(p.wx))"));
        assertTrue(page.contains("aiapi.DoPay('ali', '', p.ali)"));
        assertTrue(page.contains("payCompleted: function (status, msg)"));
    }

    @Test
    public void alipayResultStatusesMapToTheirAnswers() throws Exception {
        String[][] cases = {
                {"4000", "javascript:myPay.payCompleted('error', '支付错误:支付码支付失败')"},
                {"6002", "javascript:myPay.payCompleted('error', '支付失败:网络连接错误')"},
                {"not a status", "javascript:myPay.payCompleted('error', '支付失败:支付结果解析错误')"},
        };
        for (String[] c : cases) {
            // Each status is set as the only entry of the map; the third case shows that text
            // which is not a status answers the parse error.
            PayTask.setAnswerForTest(Collections.singletonMap("resultStatus", c[0]));
            assertEquals(c[1], pay("ali", "order"));
        }
        // A payment still being confirmed sends nothing to the page.
        PayTask.setAnswerForTest(Collections.singletonMap("resultStatus", "8000"));
        // Status 8000 posts no answer, so pay() polls for its full five seconds and returns the
        // unchanged URL, which is still the previous case's parse-error answer.
        assertEquals(cases[2][1], pay("ali", "order"));
    }

    private void pickPlatform(int position) {
        // A row is picked from the share dialog's list, and the dialog is expected to close after
        // the pick.
        ShareBottomDialog dialog = shown(ShareBottomDialog.class);
        ListView list = (ListView) dialog.getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
        assertNull(shown(ShareBottomDialog.class));
    }

    @Test
    public void j28PlatformPickSharesStoredInfoOrReportsMissingApp() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering com.tencent.mm with the shadow package manager makes the platform at
        // position 2 count as installed.
        Shadows.shadowOf(activity.getPackageManager()).installPackage(wechat);

        bridge().share("A title", "A summary", "http://example.com/a", "http://example.com/a.png");
        pickPlatform(2);
        Intent sent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("A title", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The sent text joins the summary and the link with a newline; the image URL is not part
        // of EXTRA_TEXT.
        assertEquals("A summary\nhttp://example.com/a", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        bridge().share("A title", "A summary", "http://example.com/a", "http://example.com/a.png");
        pickPlatform(0);
        // Position 0 needs an app that is not installed, so nothing is started and a failure toast
        // is shown instead.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals("分享失败:未安装QQ", ShadowToast.getTextOfLatestToast());
    }
}
