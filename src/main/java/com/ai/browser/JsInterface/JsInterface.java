/*
 * Carries out the calls that page script makes on the browser: config reads and writes, searching
 * and navigation, native queries, directory listing, payment, sharing and QR scanning. onLoadPage
 * asks the native layer, through ndk.ioctrl, for a permission level and a key for the loaded URL
 * and stores both. Many methods return an empty string or do nothing unless that level is at least
 * 100. Config keys are namespaced with the stored key, or with a key derived from a scheme and
 * host. Work that touches views, such as the share dialog and search suggestions, is posted to the
 * UI thread of the activity singleton.
 */
package com.ai.browser.JsInterface;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ai.browser.Activity.MainActivity;
import com.ai.browser.Enum.NdkEnum;
import com.ai.browser.Ndk.ndk;
import com.ai.browser.Utils.AlipayZeroSdk;
import com.ai.browser.Utils.DeviceUtils;
import com.ai.browser.Utils.SdkUtil;
import com.ai.browser.WebView.IWebview;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.shaohui.shareutil.dialog.ShareBottomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsInterface{
	/**
	 * Page host used by GoToPay and by the post-data and hide-URL setters, which reach its web
	 * view layer.
	 */
	IWebview mView;
	/**
	 * Captured once in the constructor, so MainActivity.getInstance() must already return the live
	 * activity when a bridge is built.
	 */
	MainActivity mMainActivity;
	/**
	 * Namespace prefix for SetConfig and GetConfig, filled by onLoadPage.
	 */
	String mKey;
	/**
	 * Stays 0 until onLoadPage parses a level, so every call gated at 100 fails before the first
	 * page load.
	 */
	public int mPermission;
	public JsInterface(IWebview view) {
		mView = view;
		mMainActivity = MainActivity.getInstance();
	}
	/**
	 * Expects JSON such as {"permission":100,"key":"abc"}; on a parse failure or a null result the
	 * error is only printed and the fields keep their earlier values, and if the permission parses
	 * but the key is missing, only mPermission changes.
	 */
	public void onLoadPage(String url) {
		String result = ndk.ioctrl(NdkEnum.Ndk_GetJsPermission, url);
		try {
			JSONObject jsonObj = new JSONObject(result);
			mPermission = jsonObj.getInt("permission");
			mKey = jsonObj.getString("key");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Passes when the stored level meets the required one, e.g. 100 passes a check for 100 while
	 * 99 fails.
	 */
	private boolean checkPermission(int funcPermission)
	{
		if(mPermission >= funcPermission)
			return true;
		return false;
	}

	public String GetBootConfig(String key) {
		if (!checkPermission(100)) return "";
		return ndk.ioctrl(NdkEnum.Ndk_GetBootConfig, key);
	}

	public void SetConfig(String key, String val) {
		if (!checkPermission(100)) return;
		// An empty key is rejected before any native call; a null key throws NullPointerException
		// at isEmpty.
		if (key.isEmpty()) {
			return;
		}
		// With mKey "abc" and key "theme" the native key is "abc.theme".
		ndk.ioctrl(NdkEnum.Ndk_SetConfig, mKey + "." + key, val);
	}

	public String GetConfig(String key) {
		if (!checkPermission(100)) return "";
		if (key.isEmpty()) {
			return "";
		}
		return ndk.ioctrl(NdkEnum.Ndk_GetConfig, mKey + "." + key);
	}

	public void SetConfigByHost(String scheme, String host, String key, String val){
		if (!checkPermission(100)) return;
		if (key.isEmpty()) {
			return;
		}
		// The prefix comes from the native layer for the given scheme and host instead of from
		// mKey, so a page can address another host's namespace.
		String headkey = ndk.ioctrl(NdkEnum.Ndk_GetKey,scheme,host);
		ndk.ioctrl(NdkEnum.Ndk_SetConfig, headkey + "." + key, val);
	}

	/**
	 * Delegates to the activity and does not look at mPermission, unlike the private
	 * checkPermission.
	 */
	public boolean CheckPermission(boolean isRequest)
	{
		return MainActivity.getInstance().checkSelfPermission(isRequest);
	}

	public String GetConfigByHost(String scheme, String host, String key){
		if (!checkPermission(100)) return "";
		if (key.isEmpty()) {
			return  "";
		}
		String headkey = ndk.ioctrl(NdkEnum.Ndk_GetKey,scheme,host);
		return ndk.ioctrl(NdkEnum.Ndk_GetConfig, headkey + "." + key);
	}

    public void Search(final String wd) {
        if (!checkPermission(100)) return;
        mMainActivity.navigateToUrl(wd, true);
    }

	public String GetAppHead() {
		return mMainActivity.getAppProt();
	}

	public void GoBack() {
		mMainActivity.getWebView().goBack();
	}

	public void GoForward() {
		mMainActivity.getWebView().goForward();
	}

	public void Reload() {
		mMainActivity.getWebView().reload();
	}

	public String GetSearchWord() {
		return ndk.ioctrl(NdkEnum.Ndk_GetWebViewSearchWord);
	}

	public String GetDomain() {
		return ndk.ioctrl(NdkEnum.Ndk_GetDomain);
	}

	public String Sql(String sqlstr) {
		if (!checkPermission(100)) return "";
		return ndk.ioctrl(NdkEnum.Ndk_Sql, sqlstr);
	}

	public String GetSearchUrl(String wd) {
		return ndk.ioctrl(NdkEnum.Ndk_GetSearchUrl, wd);
	}

	public String AddAiApp(String appid) {
		if (!checkPermission(100)) return "";
		return ndk.ioctrl(NdkEnum.Ndk_AddAiApp, appid);
	}

	public String GetGpsPostion() {
		if (!checkPermission(100)) return "";
		return DeviceUtils.GetGpsPostion();
	}

	public String RemoveAiApp(String appid) {
		if (!checkPermission(100)) return "";
		return ndk.ioctrl(NdkEnum.Ndk_RemoveAiApp, appid);
	}

	public String CheckAppIsUpdating(String appid) {
		if (!checkPermission(100)) return "";
		return ndk.ioctrl(NdkEnum.Ndk_CheckAppIsUpdating, appid);
	}

	public String GetFilesDir() {
		if (!checkPermission(100)) return "";
		// Built from the package name rather than asked from the Context.
		return "/data/data/" + mMainActivity.getPackageName();
	}

	/**
	 * Returns a JSON array with one object per entry, e.g. a subdirectory "img" gives
	 * {"name":"img","size":...,"type":true}, since "type" holds isDirectory(); a missing directory
	 * gives "[]", and a JSONException from put reaches the caller.
	 */
	public String QueryDir(String path) throws JSONException {
		if (!checkPermission(100)) return "";
		JSONArray jsonArray = new JSONArray();
		File[] files = new File(path).listFiles();
		// listFiles() yields null for a missing or unreadable directory
		if (files != null) {
			for (File file : files) {
				JSONObject tmpObj = new JSONObject();
				tmpObj.put("name", file.getName());
				tmpObj.put("size", file.length());
				tmpObj.put("type", file.isDirectory());
				jsonArray.put(tmpObj);
			}
		}
		return jsonArray.toString();
	}

	public void CallPhone(String phoneNum){
		DeviceUtils.CallPhone(phoneNum);
	}

	public void GoToPay(String jsonParam){
		try {
			mView.navigateToUrl("javascript:window.location='ai://pay/?p="+jsonParam + "'");
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Only "wx" and "ali" are acted on and other types are ignored; appid is used only for the
	 * "wx" path, and a null payType throws at equals.
	 */
	public void DoPay(String payType,String appid,String payParamStr)
	{
		if(payType.equals("wx"))
		{
			SdkUtil.doWXPay(appid,payParamStr);
		}
		else if(payType.equals("ali"))
		{
			SdkUtil.doAlipay(payParamStr);
		}
	}
	/**
	 * Version number fixed at 21.
	 */
	public int GetVer()
	{
		return  21;
	}

	public String getVerType()
	{
		return "platform";
	}

	public String getGuid()
	{
		return ndk.ioctrl(NdkEnum.Ndk_GetGuid);
	}

	public String getBuildType()
	{
		return "release";
	}

	public void share(String title,String content,String url,String imgUrl){
		// The share info is stored on the activity before the dialog is posted, so it is in place
		// when the dialog is shown.
		mMainActivity.setShareInfo(title,content,url,imgUrl);
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShareBottomDialog dialog = new ShareBottomDialog();
				dialog.show(mMainActivity.getSupportFragmentManager());
			}
		});
	}

	public void scanQRCode(){
		mMainActivity.scanQRCode();
	}

	public void goAlipay(String appid, String code) {
		try {
			if (AlipayZeroSdk.hasInstalledAlipayClient(mMainActivity)) {
				if (!appid.isEmpty()) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?appId=" + appid + "&url=" + URLEncoder.encode(code, "UTF-8")));
					mMainActivity.startActivity(intent);
				} else {
					AlipayZeroSdk.startAlipayClient(mMainActivity, code);
				}
			} else {
				Toast.makeText(mMainActivity, "您没有安装支付宝客户端", Toast.LENGTH_SHORT).show();
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	public void setNextPostData(String postData)
	{
		mView.getWebViewLayer().setNextPostData(postData);
	}

	public void setHideUrl(boolean enable){
		mView.getWebViewLayer().setIsHideUrl(enable);
	}

	public void openSearch(){
		// Touches the search view, so it runs on the UI thread rather than the calling thread.
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMainActivity.mBrowserSearchView.showSuggestions();
			}
		});
	}

	public String getLang(){
		return "zh-CN";
	}
}
