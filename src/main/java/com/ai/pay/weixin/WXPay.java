/*
 * Starts a WeChat Pay request from a JSON order, through a process-wide instance that init must
 * create first. doPay checks that WeChat is installed and new enough, then builds a PayReq from
 * seven required keys and hands it to the SDK. Only failures to start are reported here, through
 * onError; this class does not call onSuccess or onCancel.
 */
package com.ai.pay.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 * payParam is the JSON order: appid, partnerid, prepayid, package, noncestr, timestamp, sign.
 */
public class WXPay {
    public static final int NO_OR_LOW_WX = 1;     //未安装微信或微信版本过低
    public static final int ERROR_PAY_PARAM = 2;  //支付参数错误
    public static final int ERROR_PAY = 3;        //支付失败

    /**
     * Null until init runs; each init replaces the instance.
     */
    private static WXPay mWXPay;
    private final IWXAPI mWXApi;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code, String msg);

        void onCancel();
    }

    private WXPay(Context context, String wx_appid) {
        mWXApi = WXAPIFactory.createWXAPI(context, wx_appid, true);
        // Registers the app id with WeChat so that it accepts requests from this app.
        mWXApi.registerApp(wx_appid);
    }

    public static void init(Context context, String wx_appid) {
        mWXPay = new WXPay(context, wx_appid);
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public void doPay(String pay_param, WXPayResultCallBack callback) {
        // Checked before parsing, so a bad order on a device without WeChat still reports
        // NO_OR_LOW_WX.
        if (!mWXApi.isWXAppInstalled() || mWXApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            callback.onError(NO_OR_LOW_WX, "未安装微信或微信版本过低");
            return;
        }
        PayReq req = new PayReq();
        try {
            // Any missing or non-string key throws JSONException, so a partly filled request is
            // never sent.
            JSONObject param = new JSONObject(pay_param);
            req.appId = param.getString("appid");
            req.partnerId = param.getString("partnerid");
            req.prepayId = param.getString("prepayid");
            req.packageValue = param.getString("package");
            req.nonceStr = param.getString("noncestr");
            req.timeStamp = param.getString("timestamp");
            req.sign = param.getString("sign");
        } catch (JSONException e) {
            callback.onError(ERROR_PAY_PARAM, e.getMessage());
            return;
        }
        // false only means the request could not be handed to WeChat; the payment outcome is not
        // known here.
        if (!mWXApi.sendReq(req)) {
            callback.onError(ERROR_PAY, "调起微信支付失败");
        }
    }
}
