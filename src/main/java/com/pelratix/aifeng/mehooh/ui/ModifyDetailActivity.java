/*
 * Lets the logged-in user edit one profile field, chosen by the "type" intent extra, and saves it
 * to the server and to the local user record. initView fills the text box from the stored user
 * according to type. The save button checks the input for that type, and a nickname is first
 * pushed to the IM SDK profile. goUpdate then posts the field and user id as JSON. On a server
 * return code of 1 it copies the value into the cached user, writes it to the database, sets
 * RESULT_OK and exits. type and newValue are shared by the click handlers and the asynchronous
 * callbacks.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_modify_detail)
public class ModifyDetailActivity extends BaseActivity {
    private static final String TAG = "ModifyDetailActivity";

    @ViewInject(R.id.back_iv)
    private ImageView backIv;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @ViewInject(R.id.right_tv)
    private TextView saveTv;

    @ViewInject(R.id.edit_tv)
    private EditText editText;

    @ViewInject(R.id.lsit_view)
    private ListView listView;

    private Callback.Cancelable cancelable;

    /**
     * The activity itself, passed wherever a Context is needed for network checks and request
     * building.
     */
    private Context context = this;
    //传递进来的类型,主要是nick名,age年龄,city城市,sign签名
    private String type = "";

    /**
     * Value being saved, taken from the text box on save or from chooseList on a list tap. The
     * server callback reads it again to update the local user, so it must not change while a
     * request is running.
     */
    private String newValue;

    /**
     * 列表中可选择的值
     */
    private String[] chooseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView, which reads and configures them.
        x.view().inject(this);
        // Read before initView because every branch there depends on it.
        type = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    protected void initView() {
        // A null user from the local database means nobody is logged in, so the rest of the setup
        // is skipped.
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            goLogin();
            return;
        }
        // Created once here, before any save can start a request that shows it.
        loadingDialog = createLoadingDialog(context, null);
        if (type.equals("nick")) {
            setEditTextVisible();
            titleTv.setText(getString(R.string.nick));
            editText.setText(userBean.getNick());
            // Moves the cursor to the end of the prefilled text so typing appends.
            editText.setSelection(editText.getText().length());
        } else if (type.equals("sign")) {
            setEditTextVisible();
            titleTv.setText(getString(R.string.sign));
            // An empty or missing signature shows the hint instead of blank text.
            if (!TextUtils.isEmpty(userBean.getSignature())) {
                editText.setText(userBean.getSignature());
                editText.setSelection(editText.getText().length());
            } else {
                editText.setHint(R.string.sign_hint);
            }
        } else if (type.equals("city")) {
            setEditTextVisible();
            titleTv.setText(getString(R.string.city));
            // String concatenation turns whatever getCity returns into text for the box.
            editText.setText("" + userBean.getCity());
            editText.setSelection(editText.getText().length());
        }
        // A list tap skips the text checks in onBtnClick and sends the tapped entry straight to
        // goUpdate.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                newValue = chooseList[position];
                goUpdate();
            }
        });

    }

    /**
     * Text-edit mode and list mode are exclusive: the save button only appears together with the
     * text box.
     */
    private void setEditTextVisible() {
        saveTv.setVisibility(View.VISIBLE);
        editText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void setListViewVisible() {
        saveTv.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back_iv, R.id.right_tv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.right_tv:
                // Checks run in order, and the first failure shows a toast and returns without any
                // request. A nick of "A" (1 char) fails the 2–15 rule, while "Alice" passes. An
                // age must parse to 18–80 inclusive, so "17" is rejected and "18" accepted. A sign
                // must be 2–100 chars.
                newValue = editText.getText().toString();
                if ((type.equals("nick") || type.equals("age")) && TextUtils.isEmpty(newValue)) {
                    ToastUtils.showToast(getString(R.string.empty_hint));
                    return;
                }
                if (type.equals("nick") && (newValue.length() < 2 || newValue.length() > 15)) {
                    ToastUtils.showToast(getString(R.string.nick_not_right));
                    return;
                }
                if (type.equals("age") && (!(18 <= Integer.valueOf(newValue)) || !(Integer.valueOf(newValue) <= 80))) {
                    ToastUtils.showToast(getString(R.string.age_error));
                    return;
                }
                if (type.equals("sign") && (newValue.length() < 2 || newValue.length() > 100)) {
                    ToastUtils.showToast(getString(R.string.sign_not_right));
                    return;
                }
                // The server update starts only in onSuccess. If the SDK call fails, the server
                // and local record stay unchanged and the SDK's description is shown.
                if (type.equals("nick")) {
                    HashMap<String, Object> profileParams = new HashMap<String, Object>();
                    profileParams.put("Tag_Profile_IM_Nick", newValue);
                    TIMFriendshipManager.getInstance().modifySelfProfile(profileParams, new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.e("", "modifySelfProfile failed: " + code + " desc" + desc);
                            ToastUtils.showToast(desc);
                        }

                        @Override
                        public void onSuccess() {
                            Log.e("", "modifySelfProfile success");
                            goUpdate();
                        }
                    });
                } else {
                    // Other types have no SDK step and go straight to the server.
                    goUpdate();
                }
                break;
        }

    }


    @Override
    public void onBackPressed() {
        exitActivity();
        super.onBackPressed();
    }

    /**
     * 修改完成后发送请求
     */
    private void goUpdate() {
        // Order matters: network first, then a logged-in user, and only then a request.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
        } else if (userBean == null) {
            goLogin();
        } else {
            // The dialog shown here is dismissed in onFinished, which runs after success or error.
            dialogShow();
            JSONObject jsonObject = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // The JSON key follows type: nick → "nick", sign → "signature", city → "city". The
                // user id is added in every case.
                if (type.equals("nick")) {
                    jsonObject.put("nick", newValue);
                } else if (type.equals("sign")) {
                    jsonObject.put("signature", newValue);
                } else if (type.equals("city")) {
                    jsonObject.put("city", newValue);
                }
                jsonObject.put("id", userBean.getId());
                params = Tool.getParams(jsonObject.toString(), context, "https://www.api-host.example/rest/user/updateUserinfo.cs");
                MyLog.e(TAG, "here is request--->" + jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    // A null bean means the response could not be parsed. Otherwise the server
                    // message is shown whatever the return code.
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    if (baseBean != null) {
                        ToastUtils.showToast(baseBean.getMsg());
                        if (baseBean.getRet() == 1) {
                            // Mirrors the saved value into the cached user so the local record
                            // matches the server.
                            if (type.equals("nick")) {
                                userBean.setNick(newValue);
                            } else if (type.equals("sign")) {
                                userBean.setSignature(newValue);
                            } else if (type.equals("city")) {
                                userBean.setCity(newValue);
                            }
                            try {
                                // RESULT_OK is set and the screen closed only after the database
                                // write succeeds. A DbException leaves the screen open.
                                SqlUtil.db.update(userBean);
                                setResult(RESULT_OK);
                                exitActivity();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                // Runs after onSuccess or onError, so the loading dialog closes on both paths.
                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }


}
