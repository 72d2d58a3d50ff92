/*
 * Shows short or long toasts centred on screen with the custom toast_layout view. The overloads
 * without a Context use App.getContext(), and the resource-id overloads resolve their text with
 * getString. Every text overload ends in showToast(Context, int, String), while showToastImage
 * builds an image-only toast on its own.
 */
package com.pelratix.aifeng.mehooh.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratix.aifeng.mehooh.App;
import com.pelratix.aifeng.mehooh.R;

public class ToastUtils {

    public static void showToast(int msgId) {
        showToast(App.getContext(), Toast.LENGTH_SHORT, msgId);
    }

    public static void showToast(String msg) {
        showToast(App.getContext(), Toast.LENGTH_SHORT, msg);
    }

    public static void showToast(Context c, int msgId) {
        showToast(c, Toast.LENGTH_SHORT, msgId);
    }

    public static void showToast(Context c, String msg) {
        showToast(c, Toast.LENGTH_SHORT, msg);
    }

    public static void showLongToast(Context c, int msgId) {
        showToast(c, Toast.LENGTH_LONG, msgId);
    }

    public static void showLongToast(int msgId) {
        showToast(App.getContext(), Toast.LENGTH_LONG, msgId);
    }

    public static void showLongToast(Context c, String msg) {
        showToast(c, Toast.LENGTH_LONG, msg);
    }

    public static void showLongToast(String msg) {
        showToast(App.getContext(), Toast.LENGTH_LONG, msg);
    }

    /**
     * Unlike the String overload, this calls c.getString before any null check, so c must not be
     * null here.
     */
    public static void showToast(Context c, int duration, int msgId) {
        showToast(c, duration, c.getString(msgId));
    }

    /**
     * Shows an empty-text default toast whose view background is replaced by the drawable resId.
     * If getView returns null, the plain empty toast still shows. The toast is returned so the
     * caller can cancel it.
     */
    public static Toast showToastImage(Context c, int resId) {
        Toast toast = Toast.makeText(c, "", Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            view.setBackgroundResource(resId);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    public static void showToast(Context c, int duration, String msg) {
        // A null Context shows nothing and raises no error.
        if (c == null) {
            return;
        }
        Toast toast = Toast.makeText(c, msg, duration);
        // The inflated layout replaces the default view, so the text only appears because it is
        // set on toast_name below; the msg passed to makeText is not what gets displayed.
        View view = View.inflate(c, R.layout.toast_layout, null);
        TextView toastTv = view.findViewById(R.id.toast_name);
        toast.setView(view);
        toastTv.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Posts the toast to the activity's UI thread, so background-thread callers can use it. A null
     * activity is silently ignored.
     */
    public static void showToastOnUiThread(final Activity activity, final String text) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(activity, text);
                }
            });
        }
    }
}
