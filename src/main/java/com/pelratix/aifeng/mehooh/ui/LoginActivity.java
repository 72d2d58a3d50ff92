/*
 * Signs the user in two steps. First a server login with the e-mail and encrypted password, then
 * an instant-messaging login with credentials from the server's reply. The user in the reply
 * replaces the stored user table, which getUserBean reads later. MainActivity opens and this
 * screen finishes only after the messaging login succeeds; any failure leaves the user here with a
 * toast.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.utils.AES;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录页面: e-mail and password.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.email_et)
    private EditText emailEt;
    @ViewInject(R.id.pwd_et)
    private EditText pwdEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        loadingDialog = createLoadingDialog(context, null);
    }

    @Event(value = {R.id.login_btn, R.id.forget_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        // The forgotten-password link skips validation entirely.
        if (v.getId() == R.id.forget_tv) {
            enterActivity(new Intent(context, ForgetPasswordActivity.class));
            return;
        }
        String account = emailEt.getText().toString().trim();
        String pwd = pwdEt.getText().toString().trim();
        // Both fields are trimmed first, so a field of blanks counts as empty; the e-mail is
        // checked before the password.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(R.string.email_hint);
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(R.string.pwd_hint);
        } else {
            login(account, pwd);
        }
    }

    private void login(String account, String pwd) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject ob = new JSONObject();
        try {
            ob.put("account", account);
            // The password goes out only as the output of AES.Encrypt2. If that throws, the catch
            // lets the request go out without a "passwd" key.
            ob.put("passwd", AES.Encrypt2(pwd, AES.sKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(ob.toString(), this, "https://api.example/rest/user/login.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                BaseBean baseBean = BaseBean.praseJSONObject(s);
                if (baseBean == null) {
                    httpDataError();
                } else if (baseBean.getRet() != 1) {
                    ToastUtils.showToast(baseBean.getMsg());
                } else {
                    UserBean user = new Gson().fromJson(baseBean.getData(), UserBean.class);
                    try {
                        // Dropping the table first leaves the new user as the only stored row,
                        // which is the one getUserBean reads.
                        SqlUtil.db.dropTable(UserBean.class);
                        SqlUtil.db.save(user);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Called even if saving failed, since that exception is only logged.
                    loginIm(user);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                httpError(throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    private void loginIm(UserBean user) {
        // Uses the identifier and signature from the server's user data, not the typed e-mail.
        TUIKit.login(user.getTimIdentifier(), user.getTimSigature(), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                startActivity(new Intent(context, MainActivity.class));
                finish();
            }

            @Override
            public void onError(String module, final int code, final String desc) {
                // Posted to the UI thread, so the toast runs there whatever thread delivers this
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: code 12 with desc "timeout" shows the login_fail text followed
                        // by "12 timeout".
                        ToastUtils.showToast(getString(R.string.login_fail) + code + " " + desc);
                    }
                });
            }
        });
    }
}
