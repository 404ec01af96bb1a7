/*
 * Splash screen that initializes the native bridge, tells it the splash is active and then hands
 * off to MainActivity through a Handler message. The handler copies any data URI from the launch
 * intent onto the MainActivity intent and finishes the splash, so it leaves the back stack.
 */
package com.ai.browser.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.ai.browser.Enum.NdkEnum;
import com.ai.browser.Ndk.ndk;
import com.ai.browser.R;

public class LauncherActivity extends Activity {

    public  final int MSG_FINISH_LAUNCHERACTIVITY      = 500;

    @Override
    public void onCreate(Bundle savedInstanceState)    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_launcher);
        ndk.InitNdk(this.getApplicationContext());
        ndk.ioctrl(NdkEnum.Ndk_SetActivity, "splash");


        // Posting with a 1 ms delay lets onCreate return before the handoff runs on the main
        // looper.
        this.mHandler.sendEmptyMessageDelayed(MSG_FINISH_LAUNCHERACTIVITY, 1);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so no key, back included, goes
        // through Activity's default handling while the splash is up.
        return false;
    }

    //handle all UI message
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH_LAUNCHERACTIVITY:
                    //Splash completed. and then go to MainActivity
                        Intent i   = getIntent();
                        Intent intent   = new Intent(LauncherActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                        if(i.getData()!=null) {
                            //客户端网址传参.
                            String strUrl   = i.getDataString();
                            // The launcher's data string is re-parsed into a URI, so MainActivity
                            // opens with the same address the launcher was given.
                            intent.setData(Uri.parse(strUrl));
                        }
                        LauncherActivity.this.startActivity(intent);
                        LauncherActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };
}
