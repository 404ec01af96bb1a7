/*
 * Builds the headers attached to locally served resources; call Init first, because the map is
 * null until then.
 */
package com.ai.browser.WebView;

import java.util.HashMap;
import java.util.Map;

public class TWebview {
    
    static Map<String, String> mResponseHeaders;

    public static void Init(){
        mResponseHeaders = new HashMap<>();
        mResponseHeaders.put("Cache-Control", "no-cache");
        mResponseHeaders.put("Expires", "-1");
    }
    
}
