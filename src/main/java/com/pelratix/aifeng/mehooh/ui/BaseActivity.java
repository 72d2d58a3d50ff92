/*
 * Gives subclasses shared screen plumbing. context and the screen size are set in onCreate, so
 * subclasses must call super.onCreate before using them. The offline receiver lives from onCreate
 * to onDestroy; when it fires it clears the task, opens login and finishes this screen. The
 * request helpers turn xUtils failures into toasts. The loading and progress dialogs are built on
 * demand and kept in public fields, and the show and dismiss methods check those fields for null
 * and for current state.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;

import java.net.SocketTimeoutException;

import org.xutils.ex.HttpException;

/**
 * Base for the app's activities, the activity twin of BaseFragment: screen size, the loading and
 * progress dialogs, request-failure toasts and screen changes. On the forced-logout broadcast
 * "com.ecgvlog.offline" it opens LoginActivity and closes. It sets no content view.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Holds the runtime class name, so log lines name the subclass.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Pixel sizes read from the display metrics once in onCreate and not updated afterwards.
     */
    public int screenWidth, screenHeight;
    protected Context context;
    public Dialog loadingDialog;
    public ProgressDialog progressDialog;
    private AnimationDrawable anim;
    /**
     * Only 0 is set here, and createLoadingDialog ignores msg unless a subclass changes this.
     */
    int dialogType = 0; //0 表示默认对话框，1：可定制对话框
    /**
     * Left null here; subclasses fill it from getUserBean.
     */
    UserBean userBean;

    private final BroadcastReceiver offlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            Intent login = new Intent(context, LoginActivity.class);
            // Clearing the task closes every screen beneath it, so login is left as the only
            // screen.
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        registerReceiver(offlineReceiver, new IntentFilter("com.ecgvlog.offline"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(offlineReceiver);
        super.onDestroy();
    }

    protected void initView() {
    }

    /**
     * The stored user, read again from the database on every call.
     */
    public UserBean getUserBean() {
        return SqlUtil.getUser();
    }

    /**
     * Each navigation helper applies the same slide animation right after starting or finishing.
     */
    protected void enterActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    protected void enterActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    public void exitActivity() {
        finish();
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    public void httpError(Throwable ex) {
        if (ex instanceof HttpException) {
            // HTTP errors add the status code to the toast, for example http_error_2 followed by
            // 404.
            ToastUtils.showToast(getString(R.string.http_error_2) + ((HttpException) ex).getCode());
        } else if (ex instanceof SocketTimeoutException) {
            ToastUtils.showToast(getString(R.string.http_error_3));
        } else {
            ToastUtils.showToast(getString(R.string.http_error_4));
        }
    }

    public void httpDataError() {
        ToastUtils.showToast(getString(R.string.http_error_5));
    }

    public void noNetError() {
        // Opens a separate screen rather than showing a toast; callers return without sending
        // their request.
        startActivity(new Intent(this, NoNetWorkActivity.class));
    }

    public void goLogin() {
        MyLog.e(TAG, "here is go Login");
        enterActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Builds the loading dialog; msg is shown only when dialogType is not 0. The caller assigns it.
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.get_data_progressbar, null);
        TextView tipTextView = v.findViewById(R.id.tip_tv);
        ImageView loadingImageView = v.findViewById(R.id.progressbar);
        try {
            // Decoding the frame animation can run out of memory. The error is caught, so the
            // dialog is still built, just without the animation.
            loadingImageView.setBackgroundResource(R.drawable.drop_down_move_1);
            // Overwritten by each call, so only the most recent dialog's animation is held here.
            anim = (AnimationDrawable) loadingImageView.getBackground();
            anim.setOneShot(false);
            anim.start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        tipTextView.setText(dialogType == 0 ? getString(R.string.loading_hint) : msg);
        Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
        // Back can cancel the dialog; dialogDismiss checks isShowing, so a cancelled dialog is not
        // dismissed again.
        dialog.setCancelable(true);
        dialog.setContentView(v);
        return dialog;
    }

    public void dialogDismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dialogShow() {
        // The isShowing checks make a second show or dismiss call do nothing.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Shows a horizontal progress dialog from 0 to 100; progressDialog.setProgress moves it.
     */
    public void initProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Not cancelable, so it stays on screen until progressDialogDismiss is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void progressDialogDismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
