// Stands in for me.shaohui.shareutil.share.SharePlatform (the ShareUtil library, not served): the
// platforms offered, with each one's name and the package of its app.
package me.shaohui.shareutil.share;

public class SharePlatform {
    public static final int QQ = 1;
    public static final int WEIBO = 3;
    public static final int WX = 4;

    public static final int[] ALL = {QQ, WEIBO, WX};
    private static final String[] NAMES = {"QQ", "微博", "微信"};
    private static final String[] PACKAGES = {"com.tencent.mobileqq", "com.sina.weibo", "com.tencent.mm"};

    public static String getName(int platform) {
        int i = indexOf(platform);
        return i < 0 ? String.valueOf(platform) : NAMES[i];
    }

    public static String getPackage(int platform) {
        int i = indexOf(platform);
        return i < 0 ? null : PACKAGES[i];
    }

    private static int indexOf(int platform) {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i] == platform) {
                return i;
            }
        }
        return -1;
    }
}
