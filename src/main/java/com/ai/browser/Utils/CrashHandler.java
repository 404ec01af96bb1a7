/*
 * Records crashes and then lets the app die as it would have. The single instance is installed by
 * init as the process-wide default uncaught-exception handler, and init also keeps whatever
 * handler was there before. On a crash it writes a text file to a dump folder on external storage:
 * a timestamp, the device information from AppUtil, and the stack trace. It then passes the crash
 * to the earlier handler, or kills the process if there was none. init must run before any crash,
 * because the dump needs the stored context.
 */
package com.ai.browser.Utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * Lazily created the first time getInstance is called, then returned on every later call.
     */
    private static CrashHandler crashHandler;
    /**
     * Handler that was in place before init, so crashes still reach it after they are dumped.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Holds the application context, not the one passed in, so this long-lived singleton does not
     * keep an Activity alive.
     */
    private Context context;

    private CrashHandler(){

    }

    public static CrashHandler getInstance(){
        if(crashHandler == null){
            crashHandler = new CrashHandler();
        }
        return crashHandler;
    }

    /**
     * The old default must be read before this handler replaces it. In the other order it would
     * store itself and call itself without end.
     */
    public void init(Context cxt){
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        context = cxt.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The dump is written first, while the process is still alive, and only then is the crash
        // handed on.
        dumpExceptionToSDCard(ex);
        ex.printStackTrace();
        if(defaultExceptionHandler != null) {
            defaultExceptionHandler.uncaughtException(thread, ex);
        }else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void dumpExceptionToSDCard(Throwable ex) {
        // When external storage is not mounted, nothing is written and the crash is only logged
        // and handed on.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Log.w(TAG, "SDCard unmounted!");
            return;
        }

        String dumpPath = Environment.getExternalStorageDirectory().toString() + "/dump";
        File dir = new File(dumpPath);
        // mkdir creates only the last folder level, which is enough because the storage root
        // already exists.
        if(!dir.exists())
            dir.mkdir();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(System.currentTimeMillis()));

        // The name is the crash time to the second, so two crashes in the same second share one
        // file, and FileWriter overwrites it.
        File file = new File(dir, date + ".txt");
        BufferedWriter bufferedWriter = null;
        PrintWriter printWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file));
            printWriter = new PrintWriter(bufferedWriter);

            // The date and the device info are written with no separator, followed by the stack
            // trace.
            printWriter.write(date);
            AppUtil dinfo = new AppUtil(context);
            String device_info = dinfo.getPhoneInfoToCrash();
            printWriter.write(device_info);
            ex.printStackTrace(printWriter);
            printWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(bufferedWriter != null)
                    bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(printWriter != null)
                printWriter.close();
        }
    }
}
