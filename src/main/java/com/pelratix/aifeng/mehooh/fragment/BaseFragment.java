/*
 * Shared base for the app's own fragments: it records the screen size when created, opens
 * activities with the app's enter and exit animations, turns HTTP failures into toasts, and
 * builds, shows and hides a loading dialog. createLoadingDialog only returns a dialog, while
 * dialogShow and dialogDismiss act on the loadingDialog field, so a subclass stores the returned
 * dialog there before calling them. The context field is filled in onResume and goLogin reads it,
 * so login navigation relies on the fragment having been resumed at least once.
 */
package com.pelratix.aifeng.mehooh.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.ui.LoginActivity;
import com.pelratix.aifeng.mehooh.ui.NoNetWorkActivity;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;

import java.net.SocketTimeoutException;

import org.xutils.ex.HttpException;

public class BaseFragment extends Fragment {
    /**
     * Pixel size of the default display, set only in onCreate and not refreshed later by this
     * class.
     */
    public int screenWidth, screenHeight; //屏幕宽度，高度
    Context context;
    public Dialog loadingDialog;
    /**
     * Frame animation started by the most recent createLoadingDialog call; each call replaces it.
     */
    private AnimationDrawable anim ;
    int dialogType = 0; //0 表示默认对话框，1：可定制对话框
    UserBean userBean;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /***
     * 进入新的Activity
     */
    protected void enterActivity(Intent intent) {
        startActivity(intent);
        // overridePendingTransition has to follow the start call so the custom animations apply to
        // that transition.
        getActivity().overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    /***
     * 进入新的Activity并返回结果
     */
    protected void enterActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    /**
     * http请求失败处理
     */
    public void httpError(Throwable ex) {
        // An HttpException carries a status code, which is appended to the message: a 404 shows
        // the http_error_2 text followed by 404. Timeouts get their own text, and any other
        // throwable falls back to http_error_4.
        if (ex instanceof HttpException) { // 网络错误
            HttpException httpEx = (HttpException) ex;
            int responseCode = httpEx.getCode();
            ToastUtils.showToast(getString(R.string.http_error_2) + responseCode);
        } else {
            if(ex instanceof SocketTimeoutException){
                ToastUtils.showToast(getString(R.string.http_error_3));
            }else {
                ToastUtils.showToast(getString(R.string.http_error_4));
            }
        }
    }

    /**
     * http返回data为空
     */
    public void httpDataError() {
        ToastUtils.showToast(getString(R.string.http_error_5));
    }

    public void noNetError() {
        Intent in = new Intent(getActivity(), NoNetWorkActivity.class);
        getActivity().startActivity(in);
    }

    /**
     * 创建加载框
     * */
    public Dialog createLoadingDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.get_data_progressbar, null);// 得到加载view
        TextView tipTextView = v.findViewById(R.id.tip_tv);// 提示文字
        ImageView loadingImageView = v.findViewById(R.id.progressbar);// 加载动画

        // If loading the animation frames runs out of memory, the error is only printed and the
        // dialog is still built, just without a running animation.
        try {
            loadingImageView.setBackgroundResource(R.drawable.drop_down_move_1);
            // 使用ImageView显示动画
            anim = (AnimationDrawable) loadingImageView.getBackground();
            anim.setOneShot(false);
            anim.start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // With dialogType at its initial 0 the msg argument is ignored and the loading_hint string
        // is shown; any other value shows msg.
        if (dialogType == 0) {
            tipTextView.setText(getString(R.string.loading_hint));
        } else {
            tipTextView.setText(msg);// 设置加载信息
        }
        // This local dialog shadows the loadingDialog field, which this method leaves unchanged.
        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);// 创建自定义样式dialog
        loadingDialog.setCancelable(true);// 可以用"返回键"取消
        loadingDialog.setContentView(v);// 设置布局
        return loadingDialog;
    }

    /**
     * 等待页面消失
     **/
    public void dialogDismiss() {
        // Both dismiss and show do nothing while no dialog has been stored, and skip the call when
        // the dialog is already in the wanted state.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 显示等待页面
     **/
    public void dialogShow() {
        if(loadingDialog!=null){
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }
    }


    @Override
    public void onResume() {
        // Refreshed from the host activity on every resume; goLogin builds its intent with it.
        context = getActivity();
        super.onResume();
    }

    /**
     * 跳转登录页面
     */
    public void goLogin() {
        MyLog.e(getClass().getName(), "here is go Login");
        enterActivity(new Intent(context, LoginActivity.class));
    }
}
