/*
 * Receiver for two DownloadManager broadcasts. When a download completes, it resolves the file
 * through WebViewActivity.queryDownloadedApk and opens it with FileUtils. When the download
 * notification is clicked, it forwards the clicked ids to MainActivity.
 */
package com.ai.browser.Broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.browser.Activity.MainActivity;
import com.ai.browser.Activity.WebViewActivity;
import com.ai.browser.Utils.FileUtils;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // -1 is the fallback when the extra is absent, and it is passed unchanged to the
            // lookup.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            File downloadFile = WebViewActivity.queryDownloadedApk(context, manager, downId);
            // A null result means there is no file to open, so the broadcast is ignored.
            if (downloadFile != null) {
                FileUtils.openFile(context, downloadFile, "");
            }
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            Intent i = new Intent(context, MainActivity.class);
            // Tags the intent with msg download.stop and the clicked ids for the receiving
            // activity to read.
            i.putExtra("msg", "download.stop");
            i.putExtra("ids", ids);
            // NEW_TASK is required because a receiver's context is not an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
