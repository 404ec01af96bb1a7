package com.ai.browser.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens the Alipay client on a payment code without any SDK.
 */
public class AlipayZeroSdk {

    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipayClient(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE_NAME, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the client's scan page on the payment code https://qr.alipay.com/{code}. */
    public static void startAlipayClient(Activity activity, String code) {
        String qrcode = Uri.encode("https://qr.alipay.com/" + code + "?_s=web-other");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + qrcode));
        intent.setPackage(ALIPAY_PACKAGE_NAME);
        activity.startActivity(intent);
    }
}
