package com.ai.browser.Ndk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ai.browser.Activity.ClientActivity;
import com.ai.browser.Activity.MainActivity;
import com.ai.browser.Enum.NdkcbEnum;

/**
 * The ways from the ndk back into the app.
 */
public class ndkcb {

    /** Whether the installed app is debuggable. */
    public static boolean isApkInDebug() {
        Context ctx = ndk.getContext();
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** NdkCb_ShowUpdateTip(apkPath, version): offers the downloaded update on the main screen's UI thread. */
    static String callback(NdkcbEnum cb, final String... args) {
        switch (cb) {
            case NdkCb_ShowUpdateTip: {
                final MainActivity activity = ClientActivity.getInstance();
                if (activity == null) return "0";
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showUpdaterDialog(args[0], args[1]);
                    }
                });
                return "1";
            }
            default:
                return "";
        }
    }
}
