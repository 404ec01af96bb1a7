package com.ai.browser.Utils;

import com.ai.browser.Activity.ClientActivity;

import java.io.File;

public class IOUtils {

    /** The web view's cache folder in the app's cache dir, created when missing; null if it can't be. */
    public static File getWebCacheFolder() {
        File dir = new File(ClientActivity.getContext().getCacheDir(), "webcache");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
