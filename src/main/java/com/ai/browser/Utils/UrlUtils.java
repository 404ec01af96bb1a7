package com.ai.browser.Utils;

import android.net.Uri;

public class UrlUtils {

    /** The last segment of the URL's path (decoded, without query or fragment), "" when it has none. */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }
}
