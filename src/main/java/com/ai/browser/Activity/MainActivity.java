/*
 * Main screen that sets its layout, then calls onInit so that ClientActivity processes the launch
 * intent. It also fills the permission hook, which runs on every focus gain, by checking and
 * requesting the location and storage permissions unless the boot config turns the check off.
 */
package com.ai.browser.Activity;

import android.Manifest;
import android.os.Bundle;

import com.ai.browser.Enum.NdkEnum;
import com.ai.browser.Ndk.ndk;
import com.ai.browser.R;

public class MainActivity extends BrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.onInit();
    }

    protected void onCheckPermission() {
        super.onCheckPermission();
        // Any value other than "1", an empty one included, runs the check and requests what is
        // missing; only "1" skips it.
        if(!"1".equals(ndk.ioctrl(NdkEnum.Ndk_GetBootConfig, "permission.h5check"))) {
            this.checkSelfPermission(true);
        }
    }

    /**
     * Checks all five permissions without stopping at the first failure, so each missing one is
     * requested in its own requestPermissions call with code 0; it returns true only when all five
     * are granted.
     */
    public boolean  checkSelfPermission(boolean bReq) {
        boolean bSucc    = true;
        if(!SelfPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, bReq)) {
            bSucc  = false;
        }
        if(!SelfPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, bReq)) {
            bSucc  = false;
        }
        if(!SelfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, bReq)) {
            bSucc  = false;
        }
        if(!SelfPermissionGranted(Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, bReq)) {
            bSucc  = false;
        }

        if(!SelfPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, bReq)) {
            bSucc  = false;
        }

        return bSucc;
    }
}
