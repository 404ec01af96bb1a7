package com.ai.browser.WebView;

import java.util.HashMap;
import java.util.Map;

public class TWebview {
    
    static Map<String, String> mResponserHeader;

    public static void Init(){
        mResponserHeader = new HashMap<>();
        mResponserHeader.put("Cache-Control", "no-cache");
        mResponserHeader.put("Expires", "-1");
    }
    
}
