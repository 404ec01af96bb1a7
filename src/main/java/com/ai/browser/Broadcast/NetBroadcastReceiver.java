/*
 * On a connectivity broadcast, reads the current network state through NetUtil and passes it to
 * the listener held in the static ClientActivity.mEvent field; nothing happens while that field is
 * null.
 */
package com.ai.browser.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ai.browser.Activity.ClientActivity;
import com.ai.browser.Utils.NetUtil;

/**
 * Passes connectivity changes to the running activity (ClientActivity.mEvent).
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public interface NetEvent {
        /** netMobile: -1 none, 0 mobile, 1 wifi (NetUtil.getNetWorkState). */
        void onNetChange(int netMobile);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver ignores any other broadcast it gets.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int netMobile = NetUtil.getNetWorkState(context);
            if (ClientActivity.mEvent != null) {
                ClientActivity.mEvent.onNetChange(netMobile);
            }
        }
    }
}
