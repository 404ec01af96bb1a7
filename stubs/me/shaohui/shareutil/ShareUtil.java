// Stands in for me.shaohui.shareutil.ShareUtil (the ShareUtil library, not served). It does not
// rebuild the platforms' share services: it hands title, summary and link to the platform's app
// with ACTION_SEND when that app is installed, and reports a failure naming the app when it is not.
package me.shaohui.shareutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import me.shaohui.shareutil.share.ShareListener;
import me.shaohui.shareutil.share.SharePlatform;

public class ShareUtil {

    /** thumb (the image's URL) cannot go into a text share and is not sent. */
    public static void shareMedia(Activity activity, int platform, String title, String summary,
                                  String targetUrl, String thumb, ShareListener listener) {
        String pkg = SharePlatform.getPackage(platform);
        try {
            activity.getPackageManager().getPackageInfo(String.valueOf(pkg), 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.shareFailure(new Exception("未安装" + SharePlatform.getName(platform)));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(pkg);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, summary + "\n" + targetUrl);
        try {
            activity.startActivity(intent);
            listener.shareSuccess();
        } catch (ActivityNotFoundException e) {
            listener.shareFailure(e);
        }
    }
}
