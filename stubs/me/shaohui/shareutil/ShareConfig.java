// Stands in for me.shaohui.shareutil.ShareConfig (the ShareUtil library, not served): holds the
// share platforms' app ids.
package me.shaohui.shareutil;

public class ShareConfig {
    public String qqId;
    public String weiboId;
    public String wxId;

    public static ShareConfig instance() {
        return new ShareConfig();
    }

    public ShareConfig qqId(String id) {
        qqId = id;
        return this;
    }

    public ShareConfig weiboId(String id) {
        weiboId = id;
        return this;
    }

    public ShareConfig wxId(String id) {
        wxId = id;
        return this;
    }
}
