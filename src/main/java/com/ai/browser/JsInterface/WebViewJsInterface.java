/*
 * Exposes part of JsInterface to a standard WebView by overriding those methods with
 * @JavascriptInterface, since on Android 4.2 and later targets only annotated methods can be
 * called from script. Each override forwards to super unchanged, so permission checks and behavior
 * stay in the base class. Base methods not redeclared here, such as share, scanQRCode, goAlipay,
 * getGuid, setNextPostData and openSearch, are therefore not callable from script through this
 * object. onLoadPage is not annotated either; it is meant to be called from the Java side.
 */
package com.ai.browser.JsInterface;

import android.webkit.JavascriptInterface;

import com.ai.browser.WebView.IWebview;

import org.json.JSONException;

public class WebViewJsInterface extends JsInterface {
    public WebViewJsInterface(IWebview view) {
        super(view);
    }
    /**
     * The annotation must be on this class's own method because the base method carries none.
     */
    @Override
    @JavascriptInterface
    public String GetBootConfig(String key) {
        return super.GetBootConfig(key);
    }

    @Override
    @JavascriptInterface
    public void Search(String wd) {
        super.Search(wd);
    }

    @Override
    @JavascriptInterface
    public String GetAppHead() {
        return super.GetAppHead();
    }

    @Override
    @JavascriptInterface
    public void GoBack() {
        super.GoBack();
    }

    @Override
    @JavascriptInterface
    public void GoForward() {
        super.GoForward();
    }

    @Override
    @JavascriptInterface
    public void Reload() {
        super.Reload();
    }

    @Override
    @JavascriptInterface
    public String GetSearchWord() {
        return super.GetSearchWord();
    }

    @Override
    @JavascriptInterface
    public String GetDomain() {
        return super.GetDomain();
    }

    @Override
    @JavascriptInterface
    public String Sql(String sqlstr) {
        return super.Sql(sqlstr);
    }

    @Override
    @JavascriptInterface
    public String GetSearchUrl(String wd) {
        return super.GetSearchUrl(wd);
    }

    @Override
    @JavascriptInterface
    public String AddAiApp(String appid) {
        return super.AddAiApp(appid);
    }


    @Override
    @JavascriptInterface
    public String RemoveAiApp(String appid) {
        return super.RemoveAiApp(appid);
    }

    @Override
    @JavascriptInterface
    public String GetFilesDir() {
        return super.GetFilesDir();
    }

    /**
     * A JSONException from the base listing propagates out of the bridge call instead of returning
     * a string.
     */
    @Override
    @JavascriptInterface
    public String QueryDir(String path) throws JSONException {
        return super.QueryDir(path);
    }

    @Override
    @JavascriptInterface
    public String GetConfig(String key) {
        return super.GetConfig(key);
    }

    @Override
    @JavascriptInterface
    public void SetConfig(String key, String val) {
        super.SetConfig(key,val);
    }

    @Override
    @JavascriptInterface
    public String GetConfigByHost(String scheme, String host, String key) {
        return super.GetConfigByHost(scheme,host,key);
    }


    @Override
    @JavascriptInterface
    public void SetConfigByHost(String scheme, String host, String key, String val) {
        super.SetConfigByHost(scheme,host,key,val);
    }

    @Override
    @JavascriptInterface
    public String CheckAppIsUpdating(String appid) {
        return super.CheckAppIsUpdating(appid);
    }

    /**
     * Not gated by the page's level; it only asks the activity.
     */
    @Override
    @JavascriptInterface
    public boolean  CheckPermission(boolean isRequest) {
        return  super.CheckPermission(isRequest);
    }

    @Override
    @JavascriptInterface
    public String GetGpsPostion(){
        return super.GetGpsPostion();
    }

    @Override
    @JavascriptInterface
    public void CallPhone(String phoneNum){
        super.CallPhone(phoneNum);
    }

    @Override
    @JavascriptInterface
    public void GoToPay(String jsonParam){
        super.GoToPay(jsonParam);
    }

    @Override
    @JavascriptInterface
    public void DoPay(String payType,String appid,String payParamStr)
    {
        super.DoPay(payType,appid,payParamStr);
    }

    /**
     * Returns the fixed base value 21.
     */
    @Override
    @JavascriptInterface
    public int GetVer(){
        return super.GetVer();
    }
}
