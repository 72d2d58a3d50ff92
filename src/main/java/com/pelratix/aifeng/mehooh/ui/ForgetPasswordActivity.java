/*
 * Lets a user set a new password through an emailed verification code, in two steps. The send-code
 * button checks the typed email, disables itself, starts mCodeTimer and posts the account to
 * getCode.cs. On a ret of 1 the reply's data is kept in getCodeStr, while mCodeHandler shows the
 * timer's text on the button and re-enables it when the timer ends. The commit button checks the
 * entered code against getCodeStr and validates both password fields. goReset then posts the
 * account, the encrypted password and the code to forgetPwd.cs, and closes the page when the
 * server answers with ret 1.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.utils.AES;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.RegisterCodeTimer;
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

/**
 *  类的功能描述 忘记密码页面
 **/
@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity {
    @ViewInject(R.id.pwd_et)
    private EditText pwdEt;
    @ViewInject(R.id.sure_pwd_et)
    private EditText surePwdEt;
    @ViewInject(R.id.code_et)
    private EditText codeEt;
    @ViewInject(R.id.send_code_btn)
    private Button sendCodeBtn;
    @ViewInject(R.id.email_et)
    private EditText emailEt;
    /**
     * Built in initView with 60000, 1000 and mCodeHandler, and it drives the button label through
     * IN_RUNNING and END_RUNNING messages.
     */
    private RegisterCodeTimer mCodeTimer;
    /**
     * Set when the code is requested, so goReset sends this account even if the email field was
     * edited afterwards.
     */
    private String sendCodeAccount; //获取验证码的账号
    /**
     * Stays null until a getCode.cs reply with ret 1 arrives; until then any typed code fails the
     * equals check in the commit branch and shows code_error.
     */
    private String getCodeStr; //获取验证码的值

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
        mCodeTimer = new RegisterCodeTimer(context, 60000, 1000, mCodeHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCodeTimer is always set by initView, which onCreate calls, so it is non-null when the
        // page is destroyed.
        mCodeTimer.cancel();
    }

    /**
     * Created during activity construction, so it is bound to the main thread's looper and may
     * touch sendCodeBtn directly; only the END_RUNNING branch re-enables the button.
     */
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 倒计时进行中
            if (msg.what == RegisterCodeTimer.IN_RUNNING) {
                sendCodeBtn.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                sendCodeBtn.setEnabled(true);
                sendCodeBtn.setText(msg.obj.toString());
            }
        }
    };


    @Event(value = {R.id.back_iv, R.id.send_code_btn, R.id.commit_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        String pwd;
        String surePwd;
        String code;
        switch (v.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;

            case R.id.commit_btn:
                code = codeEt.getText().toString().trim();
                pwd = pwdEt.getText().toString().trim();
                surePwd = surePwdEt.getText().toString().trim();
                // Checks run in this order and stop at the first failure, so only one toast shows;
                // for example, an empty code with mismatched passwords reports code_hint, not
                // pwd_not_same.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(R.string.code_hint);
                } else if (!code.equals(getCodeStr)) {
                    ToastUtils.showToast(R.string.code_error);
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showToast(R.string.pwd_hint);
                } else if (TextUtils.isEmpty(surePwd)) {
                    ToastUtils.showToast(R.string.sure_password_hint);
                } else if ((pwd.length() > 16 || pwd.length() < 6) || !Tool.isLetterDigit(pwd)) {
                    ToastUtils.showToast(getString(R.string.new_password_error_hint));
                } else if (!pwd.equals(surePwd)) {
                    ToastUtils.showToast(R.string.pwd_not_same);
                } else {
                    goReset(code,pwd);
                }
                break;

            case R.id.send_code_btn:
                sendCodeAccount = emailEt.getText().toString().trim();
                if (TextUtils.isEmpty(sendCodeAccount)) {
                    //未输入邮箱
                    ToastUtils.showToast(R.string.email_hint);
                } else if (!Tool.isEmail(sendCodeAccount)) {
                    //邮箱格式错误
                    ToastUtils.showToast(R.string.email_error);
                } else {
                    // Disabled before the request so that a second tap cannot start another timer;
                    // only the END_RUNNING message enables it again.
                    sendCodeBtn.setEnabled(false);
                    mCodeTimer.start();
                    // Passes 2 as the type field of the request.
                    sendCode(sendCodeAccount, 2);
                }

                break;
        }
    }
    //提交重置
    private void goReset(String code,String pwd){
        // Without a network the call ends here, before any dialog is shown.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject ob = new JSONObject();
        try {
            ob.put("account",sendCodeAccount);
            // The password is encrypted with AES.Encrypt2 under AES.sKey; if that or a put throws,
            // the trace is printed and the request still goes out with the fields added so far.
            ob.put("passwd", AES.Encrypt2(pwd, AES.sKey));
            ob.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = Tool.getParams(ob.toString(),this, "https://api.example/rest/user/forgetPwd.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MyLog.e(TAG,"result ===>"+s);
                BaseBean baseBean = BaseBean.praseJSONObject(s);
                if (baseBean != null) {
                    // The server message is toasted for any reply that parses, whether or not it
                    // succeeded.
                    ToastUtils.showToast(baseBean.getMsg());
                    if(baseBean.getRet() == 1){
                        exitActivity();
                    }
                } else {
                    // Reached when the reply cannot be parsed into a BaseBean.
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                httpError(throwable);
                dialogDismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the loading dialog closes on every path
                // that started a request.
                dialogDismiss();
            }
        });
    }

    //获取验证码
    private void sendCode(String account, int type) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject ob = new JSONObject();
        try {
            ob.put("account",account);
            ob.put("type", type);
            ob.put("language",Tool.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyLog.e("ssss","herer is ob===>"+ob.toString());

        RequestParams params = Tool.getParams(ob.toString(),this, "https://api.example/rest/user/getCode.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                BaseBean baseBean = BaseBean.praseJSONObject(s);
                if (baseBean != null) {
                    if(baseBean.getRet() == 1){
                        // The commit branch compares the typed code against this value; a failed
                        // reply leaves any earlier value in place.
                        getCodeStr = baseBean.getData();
                    } else {
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                httpError(throwable);
                dialogDismiss();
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
}
