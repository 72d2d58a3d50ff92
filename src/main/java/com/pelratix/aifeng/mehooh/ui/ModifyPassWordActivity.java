/*
 * Changes the logged-in user's password. The submit handler trims and validates three password
 * fields in turn. getData sends the user id with the old and new password as JSON through
 * HttpUtil.goRequest, which reports back through the handler. A message with what 1104 reaches
 * setData, which on return code 1 stores the new password encrypted in shared preferences and
 * exits. The request handle is kept so onDestroy can cancel it.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.utils.AES;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_modify_password)
public class ModifyPassWordActivity extends BaseActivity {
    private static final String TAG = "ModifyPassWordActivity";
    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @ViewInject(R.id.old_password_et)
    private EditText oldPasswordEt;

    @ViewInject(R.id.new_password_et)
    private EditText newPasswordEt;

    @ViewInject(R.id.sure_password_et)
    private EditText surePasswordEt;


    /**
     * Handle returned by goRequest, kept so onDestroy can cancel a request still in flight.
     */
    private Callback.Cancelable cancelable;

    private Context context = this;

    /**
     * Captured when the user submits and read later by getData and setData. newPassword is what
     * gets saved once the server confirms.
     */
    private String oldPassword;
    private String newPassword;
    private String surePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before initView, which uses the title view.
        x.view().inject(this);
        initView();

    }

    @Override
    protected void initView() {
        titleTv.setText(R.string.modify_password);
        // This dialog is handed to goRequest along with each request.
        loadingDialog = createLoadingDialog(this, "");
        userBean = SqlUtil.getUser();
        // Without a stored user it shows a toast, opens the login screen and finishes this one.
        if (userBean == null) {
            ToastUtils.showToast(getString(R.string.unlogin_hint));
            enterActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back_iv, R.id.sure_btn})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.sure_btn:
                // Trimming means input of only spaces counts as empty. Checks stop at the first
                // failure. A new password of "abc12" (5 chars) is too short and one of 17 chars is
                // too long. It must also pass Tool.isLetterDigit and match the confirmation field.
                oldPassword = oldPasswordEt.getText().toString().trim();
                newPassword = newPasswordEt.getText().toString().trim();
                surePassword = surePasswordEt.getText().toString().trim();
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.showToast(getString(R.string.old_password_empty_hint));
                    return;
                }
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.showToast(getString(R.string.new_password_empty_hint));
                    return;
                }
                if (TextUtils.isEmpty(surePassword)) {
                    ToastUtils.showToast(getString(R.string.sure_password_empty_hint));
                    return;
                }
                if (newPassword.length() > 16) {
                    ToastUtils.showToast(getString(R.string.new_password_too_long_hint));
                    return;
                }
                if (newPassword.length() < 6) {
                    ToastUtils.showToast(getString(R.string.new_password_too_short_hint));
                    return;
                }

                if (!Tool.isLetterDigit(newPassword)) {
                    ToastUtils.showToast(getString(R.string.new_password_error_hint));

                    return;
                }
                if (!newPassword.equals(surePassword)) {
                    ToastUtils.showToast(getString(R.string.new_password_unsame_hint));
                    return;
                }
                // Reached only after every check has passed.
                getData();
                break;
        }

    }

    /**
     * 发送修改密码的请求
     */
    private void getData() {
        // Without a network only a toast is shown and nothing is sent.
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject jsonObject = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                jsonObject.put("id", userBean.getId());
                jsonObject.put("pass", oldPassword);
                jsonObject.put("newpass", newPassword);
                params = Tool.getParams(jsonObject.toString(), context, "https://www.api-host.example/rest/user/updatePass.cs");
                // Logs the user id only, never the password values.
                MyLog.d(TAG, "update password request, id=" + userBean.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The response arrives as a Message to handler rather than through a callback here.
            cancelable = HttpUtil.goRequest(context, params, loadingDialog, handler);
        }
    }

    private void setData(String data) {
        MyLog.e(TAG, data);
        // A null bean means the response could not be parsed. Otherwise the server message is
        // shown whatever the return code.
        BaseBean baseBean = BaseBean.praseJSONObject(data);
        if (baseBean != null) {
            ToastUtils.showToast(baseBean.getMsg());
            if (baseBean.getRet() == 1) {
                // The password is stored only on return code 1. If encryption throws, the error is
                // printed and the screen still exits.
                try {
                    // Kept only in the encrypted form that the login request carries.
                    Tool.setStringShared(context, "password", AES.Encrypt2(newPassword, AES.sKey));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                exitActivity();
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }

    }

    /**
     * Created during construction on the main thread and bound to that thread's looper, so setData
     * runs on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 1104 are handled; others pass to the default handling
            // untouched.
            if (msg.what == 1104) {
                setData(msg.obj.toString());
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no request was ever sent, for example when the network was down.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
