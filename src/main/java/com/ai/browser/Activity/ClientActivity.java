/*
 * Base activity that connects an Android activity to the native ndk bridge and keeps state that
 * the rest of the app reads statically. onCreate first stores the application context and the
 * activity in static fields. It then initializes ndk, caches the protocol head string, registers
 * itself as the static NetEvent sink and reads the current network state. Network updates arrive
 * through inspectNet or onNetChange, and both store the state code before calling the
 * onUpdateNetStat hook. The window helpers change bar and orientation flags, while
 * SelfPermissionGranted, showUpdaterDialog and installNewApk handle runtime permissions and the
 * update install.
 */
package com.ai.browser.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.view.WindowManager;

import com.ai.browser.Broadcast.NetBroadcastReceiver;
import com.ai.browser.Enum.NdkEnum;
import com.ai.browser.Ndk.ndk;
import com.ai.browser.Utils.NetUtil;
import com.ai.browser.Utils.SystemBarTintManager;

import java.io.File;

/**
 * Base activity for the browser: native bridge setup, network state, window flags, runtime
 * permissions and update install. Subclasses fill in the empty hooks onUpdateNetStat,
 * onProcessParam and onCheckPermission.
 */
public class ClientActivity extends FragmentActivity implements NetBroadcastReceiver.NetEvent {

    /**
     * Holds the application context rather than the activity and is shared by every instance, so
     * each onCreate overwrites it.
     */
    private static Context          mContext;
    /**
     * Set in onCreate through a cast to MainActivity, so any subclass that is not a MainActivity
     * throws ClassCastException on create; the most recently created instance wins.
     */
    private static MainActivity     mInstance;

    private String          mAppProtHead;
    /**
     * Set by showUpdaterDialog and read by installNewApk, so the dialog must be shown before an
     * install can find the file.
     */
    private String          mApkPath = "";

    //0 and 1: connected
    //-1: disconnected
    private int             mNetMobile;


    /**
     * Static NetEvent slot that onCreate points at the latest created activity.
     */
    public static NetBroadcastReceiver.NetEvent        mEvent;

    //实现获取上下文
    public static Context getContext(){
        return ClientActivity.mContext;
    }

    public static MainActivity getInstance() {
        return ClientActivity.mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClientActivity.mContext    = this.getApplicationContext();
        ClientActivity.mInstance   = (MainActivity) this;

        ndk.InitNdk(this);
        // Read after InitNdk and cached; getAppProt returns this value without calling the bridge
        // again.
        this.mAppProtHead   = ndk.ioctrl(NdkEnum.Ndk_GetAppProtHead);

        ClientActivity.mEvent   = this;

        // Reads the state once at start, so mNetMobile and the hook are current before any change
        // event arrives.
        this.inspectNet();
    }

    public int getNetMobile() {
        return mNetMobile;
    }

    /*判断网络是否在链接状态中*/
    public boolean inspectNet() {
        // The code is stored first so that the hook and isNetConnect both see the fresh value.
        this.mNetMobile = NetUtil.getNetWorkState(this);
        this.onUpdateNetStat();
        return this.isNetConnect();
    }

    @Override
    public void onNetChange(int netMobile) {
        this.mNetMobile   = netMobile;
        this.isNetConnect();
        this.onUpdateNetStat();
    }

    public void onUpdateNetStat() {
    };

    /**
     * Codes 0 and 1 count as connected; -1 and any other value count as disconnected, e.g. a code
     * of 2 returns false.
     */
    public boolean isNetConnect()
    {
        if(this.mNetMobile==0) {
            return  true;
        } else if(this.mNetMobile==1) {
            return  true;
        } else if(this.mNetMobile==-1) {
            return false;
        } else {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent() inside onProcessParam returns this new intent.
        // bFirst is false here and true only from onInit.
        setIntent(intent);
        this.onProcessParam(false);
    }

    protected void onProcessParam(boolean bFirst) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window regains focus, so the permission check repeats after a dialog
        // or another app is dismissed, not only at start.
        if(hasFocus) {
            this.onCheckPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setStatusBarVisibility(boolean isVisible) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if(isVisible) {
            // OR sets the bit and AND with the complement clears it, leaving every other window
            // flag untouched.
            lp.flags    = lp.flags | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        } else {
            lp.flags    = lp.flags & (~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        getWindow().setAttributes(lp);
        // Cleared after the attributes are applied, so the window is kept inside screen bounds
        // whichever way the flag went.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public void  setFullScreen(boolean isFull) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if(isFull) {
            lp.flags    = lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            lp.flags    = lp.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public void setScreenOrientation(int orientation){
        // Requests only on a change, so repeated calls with the same value do nothing.
        if(getRequestedOrientation()!=orientation)
        {
            this.setRequestedOrientation(orientation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called by MainActivity.onCreate after its layout is set, so onProcessParam runs once for the
     * launch intent.
     */
    protected  void onInit() {
        this.onProcessParam(true);
    }
    public void onInitCompleted() {
        // Tells the native side the main screen is active, then asks it to check for an update.
        ndk.ioctrl(NdkEnum.Ndk_SetActivity, "main");
        ndk.ioctrl(NdkEnum.Ndk_CheckUpdate);
    }

    protected void onCheckPermission() {
    }

    protected void setStatusStyle() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Tinting needs KitKat, so on older releases this method changes nothing.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            String sAlpha    = ndk.ioctrl(NdkEnum.Ndk_GetBootConfig, "tint.alpha");
            float fAlpha    = 0.5f;
            // An empty config string keeps the 0.5 default; a non-numeric value makes parseFloat
            // throw NumberFormatException.
            if(!sAlpha.equals("")) {
                fAlpha  = Float.parseFloat(sAlpha);
            }
            String sColor   = "#999999";
            String sTint    = ndk.ioctrl(NdkEnum.Ndk_GetBootConfig, "tint.color");
            if(!sTint.equals("")) {
                sColor  = sTint;
            }
            // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
            // on a value it does not recognize.
            tintManager.setTintColor(Color.parseColor(sColor));
            tintManager.setStatusBarAlpha(fAlpha);
        }
    }

    //权限检查.
    public boolean  SelfPermissionGranted(String strPermission, boolean bReq) {

        boolean result = true;
        // Stays 0 if the package lookup fails, which sends devices on M and later to the
        // PermissionChecker branch.
        int targetSdkVersion = 0;

        try {
            final PackageInfo info = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Below M, permissions are granted at install, so result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For example, an API 28 device with target 26 uses checkSelfPermission and may
            // prompt, while the same device with target 22 uses PermissionChecker and never
            // prompts.
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                //check permission
                result  = (this.checkSelfPermission(strPermission) == PackageManager.PERMISSION_GRANTED);
                // The request is asynchronous and uses request code 0, so the false returned here
                // reflects the state before the user answers.
                if(!result && bReq) {
                    //request permission
                    this.requestPermissions(new String[]{strPermission}, 0);
                }
            } else {
                result = (PermissionChecker.checkSelfPermission(this.getApplicationContext(), strPermission) == PackageManager.PERMISSION_GRANTED);
            }
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public  void showUpdaterDialog(String strApkPath, String strVer)
    {
        this.mApkPath   = strApkPath;

        AlertDialog.Builder builder = new AlertDialog.Builder(ClientActivity.this);
        builder.setTitle("更新通知");
        String str  = "有新版本发布，是否" + "1" + "秒更新到最新版本？";
        builder.setMessage(str);
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                installNewApk();
            }
        });
        // The negative button only closes the dialog.
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * 安装新版本
     */
    private void installNewApk() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From N, a file URI handed to another app throws FileUriExposedException, so the APK is
        // shared as a content URI through FileProvider with a read grant; the authority string
        // must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            // setFlags replaces the flags rather than adding to them, so this branch carries only
            // the read grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(this, "com.ai.browser.fileprovider", new File(this.mApkPath));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(this.mApkPath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            startActivity(intent);
            // Reported only if startActivity returns; if no app handles the intent, the exception
            // is caught and logged and completion is not reported.
            ndk.ioctrl(NdkEnum.Ndk_SetUpdaterCompleted);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public String getAppProt() {
        return mAppProtHead;
    }
}
