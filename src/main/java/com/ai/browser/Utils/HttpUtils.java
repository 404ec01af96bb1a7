/*
 * Gives the MIME type for a URL's file extension. The script, web-font and svg extensions have
 * fixed types, and every other extension is looked up in MimeTypeMap. The result is null when no
 * extension is found.
 */
package com.ai.browser.Utils;

import com.tencent.smtt.sdk.MimeTypeMap;

public class HttpUtils {
    /**
     * 根据URL的文件扩展名获取MimeType
     * @return 文件类型名
     */
    public static String getMimeType(String url) {
        // For a URL ending in "/fonts/icon.woff2" the extension is "woff2", which yields
        // "application/font-woff2".
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = null;
        if (ext == null)
            type = null;
        else if (ext.equals("js"))
            type = "text/javascript";
        else if (ext.equals("woff"))
            type = "application/font-woff";
        else if (ext.equals("woff2"))
            type = "application/font-woff2";
        else if (ext.equals("ttf"))
            type = "application/x-font-ttf";
        else if (ext.equals("eot"))
            type = "application/vnd.ms-fontobject";
        else if (ext.equals("svg"))
            type = "image/svg+xml";
        else
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        return type;
    }
}
