/*
 * Creates an album from a name and a free-or-paid choice by posting the signed-in user's id, the
 * name and an isPublic code to the album endpoint. onBtnClick checks the input, and addAlbum
 * checks the network and login state. On a reply with ret 1 the screen returns RESULT_OK and
 * closes, so the caller can reload.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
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
 * 新建相册: a name and free ("1") or paid ("2").
 */
@ContentView(R.layout.activity_add_album)
public class AddAlbumActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.name_et)
    private EditText nameEt;
    @ViewInject(R.id.paid_rb)
    private RadioButton paidRb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.add_album);
        // Read once here; addAlbum sends the user to login when this is null.
        userBean = getUserBean();
        loadingDialog = createLoadingDialog(context, null);
    }

    @Event(value = {R.id.back_iv, R.id.commit_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        if (v.getId() == R.id.back_iv) {
            exitActivity();
        } else if (TextUtils.isEmpty(nameEt.getText().toString().trim())) {
            ToastUtils.showToast(R.string.album_name_hint);
        } else {
            // A checked paid button gives "2"; anything else, including no selection, gives "1".
            addAlbum(nameEt.getText().toString().trim(), paidRb.isChecked() ? "2" : "1");
        }
    }

    private void addAlbum(String name, String isPublic) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // Checked after the network test, so with no network the no-network screen opens even when
        // nobody is logged in.
        if (userBean == null) {
            goLogin();
            return;
        }
        dialogShow();
        JSONObject ob = new JSONObject();
        try {
            ob.put("userid", userBean.getId());
            ob.put("name", name);
            ob.put("isPublic", isPublic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(ob.toString(), this, "https://www.vlog-api.example/rest/album/add.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                BaseBean baseBean = BaseBean.praseJSONObject(s);
                if (baseBean == null) {
                    httpDataError();
                    return;
                }
                // The server message is toasted whether or not the call succeeded; only ret 1 sets
                // the result and closes the screen.
                ToastUtils.showToast(baseBean.getMsg());
                if (baseBean.getRet() == 1) {
                    setResult(RESULT_OK);
                    exitActivity();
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
                // Runs on every outcome, so the dialog shown before the post is always dismissed.
                dialogDismiss();
            }
        });
    }
}
