/*
 * Network helpers over Android's connectivity service and xUtils. isNetworkConnected reports
 * whether an active network is connected. goRequest shows an optional progress dialog, posts the
 * params and delivers the raw response body to the caller's Handler; it toasts on failure and
 * dismisses the dialog once the request ends. The returned Cancelable lets the caller stop the
 * request, and a cancel does nothing beyond closing the dialog.
 */
package com.pelratix.aifeng.mehooh.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.pelratix.aifeng.mehooh.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Posts params with the dialog shown; a successful body goes to the handler as what 1104.
     * A failure toasts request_fail; the dialog is dismissed when the request ends.
     */
    public static Callback.Cancelable goRequest(Context context, RequestParams params, final Dialog dialog, final Handler handler) {
        if (dialog != null) dialog.show();
        return x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Callers match message what 1104 and read the body from obj. handler must be
                // non-null, or a successful response throws.
                handler.obtainMessage(1104, result).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e("HttpUtil", "request failed: " + ex);
                ToastUtils.showToast(R.string.request_fail);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error and cancel alike, so the dialog is
                // dismissed on every path. The isShowing check skips a dialog that is already
                // closed.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
        });
    }
}
