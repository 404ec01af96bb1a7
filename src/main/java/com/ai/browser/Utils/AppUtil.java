/*
 * Builds a plain-text block of app version and device details from the Context passed to the
 * constructor, for crash dumps.
 */
package com.ai.browser.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;

public class AppUtil {

    private Context mContext;

    public AppUtil(Context context) {
        mContext = context;
    }

    /** The app and device lines written at the top of a crash dump. */
    public String getPhoneInfoToCrash() {
        // The leading newline separates the block from any text it is appended to.
        StringBuilder sb = new StringBuilder("\n");
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("App Version: ").append(pi.versionName).append('_').append(pi.versionCode).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package still gives a complete block instead of failing.
            sb.append("App Version: unknown\n");
        }
        sb.append("OS Version: ").append(Build.VERSION.RELEASE).append('_').append(Build.VERSION.SDK_INT).append('\n');
        sb.append("Vendor: ").append(Build.MANUFACTURER).append('\n');
        sb.append("Model: ").append(Build.MODEL).append('\n');
        // Lists every ABI the device supports, in the form [arm64-v8a, armeabi-v7a].
        sb.append("CPU ABI: ").append(Arrays.toString(Build.SUPPORTED_ABIS)).append('\n');
        return sb.toString();
    }
}
