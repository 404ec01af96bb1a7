/*
 * Sends an order string to the Alipay SDK's PayTask on a new worker thread, because payV2 blocks
 * until the payment flow ends. The result map is then posted to the main looper, and its
 * resultStatus is mapped to exactly one callback. The callback therefore always runs on the UI
 * thread, whichever thread calls doPay.
 */
package com.ai.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付
 * Runs the order through PayTask off the UI thread and reports its resultStatus on the UI thread.
 */
public class Alipay {
    public static final int ERROR_RESULT = 1;   //支付结果解析错误
    public static final int ERROR_PAY = 2;      //支付失败
    public static final int ERROR_NETWORK = 3;  //网络连接错误

    private final PayTask mPayTask;
    /**
     * The signed order string, passed to payV2 unchanged.
     */
    private final String mParams;
    private final AlipayResultCallBack mCallback;

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code, String msg);

        void onCancel();
    }

    public Alipay(Activity activity, String params, AlipayResultCallBack callback) {
        mParams = params;
        mCallback = callback;
        mPayTask = new PayTask(activity);
    }

    public void doPay() {
        // The handler is bound to the main looper, not to the calling thread's looper, so posting
        // works even from a thread without one.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until the SDK returns.
                final Map<String, String> result = mPayTask.payV2(mParams, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    private void onResult(Map<String, String> result) {
        // A null map gives a null status, which matches no branch and ends in ERROR_RESULT.
        String status = result == null ? null : result.get("resultStatus");
        String memo = result == null ? null : result.get("memo");
        // Equals is called on the constant so that a null status cannot throw.
        if ("9000".equals(status)) {
            mCallback.onSuccess();
        } else if ("8000".equals(status) || "6004".equals(status)) {
            //支付结果确认中
            mCallback.onDealing();
        } else if ("6001".equals(status)) {
            mCallback.onCancel();
        } else if ("6002".equals(status)) {
            mCallback.onError(ERROR_NETWORK, memo);
        } else if ("4000".equals(status)) {
            mCallback.onError(ERROR_PAY, memo);
        } else {
            // Any unlisted or missing status goes here, with the SDK's memo as the message (it may
            // be null).
            mCallback.onError(ERROR_RESULT, memo);
        }
    }
}
