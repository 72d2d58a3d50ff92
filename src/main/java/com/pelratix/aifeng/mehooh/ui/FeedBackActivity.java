/*
 * Collects free-text feedback and posts it with the user's id to the server. onCreate injects
 * views and runs initView, which loads the stored user and builds the loading dialog that commit
 * shows. A tap on the commit button checks the text before commit checks network and login and
 * sends it. The screen closes when the server returns ret 1.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {

    @ViewInject(R.id.edit)
    private EditText editView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        // Read here because commit sends the user to login when this is null.
        userBean = getUserBean();
        loadingDialog = createLoadingDialog(context, null);

    }

    @Event(type = View.OnClickListener.class, value = {R.id.back_iv, R.id.commit_btn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.commit_btn:
                // TextUtils.isEmpty treats null and zero-length text alike; text made only of
                // spaces passes.
                if(TextUtils.isEmpty(editView.getText())){
                    ToastUtils.showToast(R.string.feed_back_hint);
                }else{
                    // The limit counts characters: 200 passes, 201 shows the too-long message.
                    if(editView.getText().toString().length()>200){
                        ToastUtils.showToast(R.string.too_more_byte);
                    }else{
                        commit();
                    }
                }
                break;
        }
    }



    /**
     * Network is checked before login, so an offline guest sees the network error first.
     */
    private void commit() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        if (userBean == null) {
            goLogin();
            return;
        }

        dialogShow();

        JSONObject ob = new JSONObject();
        try {
            ob.put("id", userBean.getId());
            // The text is sent as typed, without trimming.
            ob.put("content", editView.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyLog.e("ssss", "herer is ob===>" + ob.toString());

        x.http().post(Tool.getParams(ob.toString(), this, "https://www.app-server.example/rest/user/addFeedback.cs"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "result ===>" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    ToastUtils.showToast(baseBean.getMsg());
                    // Only ret 1 closes the screen; otherwise the typed text stays for another
                    // try.
                    if (baseBean.getRet() == 1) {
                        exitActivity();
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                dialogDismiss();

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after either success or error, closing the dialog opened in commit.
                dialogDismiss();
            }
        });
    }

}
