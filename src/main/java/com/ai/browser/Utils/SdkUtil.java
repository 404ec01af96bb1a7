/*
 * Starts Alipay or WXPay payments with MainActivity as host and reports each outcome back to the
 * loaded page. It does so by navigating to "javascript:myPay.payCompleted(...)". The first
 * argument is 'succ', 'error' or 'cancel', and errors carry a second message argument. The page's
 * myPay object must exist for these reports to reach it.
 */
package com.ai.browser.Utils;

import com.ai.browser.Activity.MainActivity;
import com.ai.pay.alipay.Alipay;
import com.ai.pay.weixin.WXPay;

public class SdkUtil {

    /**
     * 执行支付宝支付
     */
    public static void doAlipay(String pay_param){
        // pay_param is passed to Alipay unchanged. The callback turns each result into one
        // payCompleted call, and navigateToUrl is called with false every time.
        Alipay alpay = new Alipay(MainActivity.getInstance(), pay_param, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                MainActivity.getInstance().navigateToUrl("javascript:myPay.payCompleted('succ')",false);
            }

            @Override
            public void onDealing() {

            }

            @Override
            public void onError(int error_code,String msg) {
                // Codes 1 to 3 each get their own message, and any other code gets a generic error
                // text, so every error reaches the page.
                switch (error_code){
                    case 1:
                        //支付结果解析错误
                        MainActivity.getInstance().navigateToUrl("javascript:myPay.payCompleted('error', '支付失败:支付结果解析错误')",false);
                        break;
                    case 2:
                        //支付码支付失败
                        MainActivity.getInstance().navigateToUrl("javascript:myPay.payCompleted('error', '支付错误:支付码支付失败')",false);
                        break;
                    case 3:
                        //网络连接错误
                        MainActivity.getInstance().navigateToUrl("javascript:myPay.payCompleted('error', '支付失败:网络连接错误')",false);
                        break;
                    default:
                        MainActivity.getInstance().navigateToUrl("javascript:myPay.payCompleted('error', '支付错误')",false);
                        break;
                }
            }

            @Override
            public void onCancel() {
                MainActivity.getInstance().navigateToUrl("javascript:myPay.payCompleted('cancel')",false);
            }
        });
        // The callback above fires only after doPay starts the payment.
        alpay.doPay();
    }


    //执行微信支付
    public static void doWXPay(String appid,String pay_param){
        // The SDK is initialised with this app id on every call, before getInstance is used.
        //初始化微信SDK
        WXPay.init(MainActivity.getInstance().getApplicationContext(), appid);
        //执行微信支付
        WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                // Reports success in the same form as the Alipay path, so the page handles both
                // alike.
                MainActivity.getInstance().navigateToUrl("javascript:myPay.payCompleted('succ')",false);
            }
            @Override
            public void onError(int error_code, String msg) {
                // Unlike the Alipay path, an unknown code falls to default and sends nothing to
                // the page.
                switch (error_code) {
                    case 1:
                        MainActivity.getInstance().navigateToUrl("javascript:myPay.payCompleted('error', '未安装微信或微信版本过低')",false);
                        break;
                    case 2:
                        MainActivity.getInstance().navigateToUrl("javascript:myPay.payCompleted('error', '参数错误')",false);
                        break;
                    case 3:
                        //msg 为错误描述
                        MainActivity.getInstance().navigateToUrl("javascript:myPay.payCompleted('error', '支付失败 "+msg+"')",false);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onCancel() {
                MainActivity.getInstance().navigateToUrl("javascript:myPay.payCompleted('cancel')",false);
            }
        });
    }
}
