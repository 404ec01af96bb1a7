// Stands in for me.shaohui.shareutil.share.ShareListener (the ShareUtil library, not served), with
// the app's onShareClick for a platform picked in the share dialog.
package me.shaohui.shareutil.share;

public interface ShareListener {
    void shareSuccess();

    void shareFailure(Exception e);

    void shareCancel();

    void onShareClick(int platform);
}
