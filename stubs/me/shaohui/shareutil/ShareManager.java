// Stands in for me.shaohui.shareutil.ShareManager (the ShareUtil library, not served): keeps the
// config and the listener that the share dialog reports a platform pick to.
package me.shaohui.shareutil;

import me.shaohui.shareutil.share.ShareListener;

public class ShareManager {
    private static ShareConfig sConfig;
    private static ShareListener sListener;

    public static void init(ShareConfig config, ShareListener listener) {
        sConfig = config;
        sListener = listener;
    }

    public static ShareListener getListener() {
        return sListener;
    }
}
