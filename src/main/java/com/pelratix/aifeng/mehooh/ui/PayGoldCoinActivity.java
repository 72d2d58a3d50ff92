/*
 * Lets a signed-in user buy one emoji item with gold coins. It shows the coin balance of the
 * locally stored user and the price of the item passed in the "bean" extra. When the buy button is
 * pressed, it posts a purchase request. On a ret 1 response it subtracts the price from the stored
 * balance, saves the user through SqlUtil, returns RESULT_OK so the calling screen can refresh,
 * and closes. With no stored user the screen goes to login instead of showing any values.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.EmojItemBean;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay_gold_coin)
public class PayGoldCoinActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.my_coin_num_tv)
    private TextView myCoinNumTv;
    @ViewInject(R.id.pay_coin_num_tv)
    private TextView payCoinNumTv;
    @ViewInject(R.id.coin_num_tv_1)
    private TextView coinNumTv1;

    /**
     * Item being bought, read from the intent in initView; buy() receives it as bean1 and the
     * callback later reads its price from there.
     */
    private EmojItemBean bean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.buy_emoj_pay);
        bean = (EmojItemBean)getIntent().getSerializableExtra("bean");
        // userBean is shared with buy() and its response callback, so it is loaded before anything
        // is shown; a null user sends the screen to login and leaves the coin labels unset.
        userBean = SqlUtil.getUser();
        if(userBean==null){
            goLogin();
            return;
        }

        myCoinNumTv.setText(""+userBean.getAmount());
        payCoinNumTv.setText(""+bean.getPrice());
        // The second price label shows the price as a deduction, e.g. a price of 30 is shown as
        // "-30".
        coinNumTv1.setText("-"+bean.getPrice());
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back_iv,R.id.buy_btn})
    private void onClick(View view){
        switch(view.getId()){
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.buy_btn:
                // 购买
                buy(bean);
                break;
        }
    }

    /**
     * Posts one purchase of bean1 and, on success, updates the cached balance. A loading dialog is
     * shown before the request and dismissed in onFinished, which runs after both success and
     * error.
     */
    private void buy(EmojItemBean bean1){
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        if(userBean==null){
            goLogin();
            return;
        }

        dialogShow();
        JSONObject obj = new JSONObject();
        try {
            // The buyer's TIM identifier is sent both as the buyer and as "giveuserid", so the
            // item goes to the user's own account; quantity and type are sent as strings.
            obj.put("timId", userBean.getTimIdentifier());
            obj.put("id",bean1.getId());
            obj.put("num","1");
            obj.put("type","1");
            obj.put("giveuserid",userBean.getTimIdentifier());

        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        MyLog.e("ssss","herer is ob===>"+obj.toString());
        RequestParams params = Tool.getParams(obj.toString(), this,
                "https://api.app.example/rest/goods/bugGoods.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                arg0.printStackTrace();
                httpError(arg0);
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }

            @Override
            public void onSuccess(String arg0) {
                MyLog.e(TAG, "result ===>" + arg0);
                // Any parsed response shows its message as a toast whether or not ret is 1; only a
                // body that cannot be parsed goes to httpDataError.
                BaseBean bean = BaseBean.praseJSONObject(arg0);
                if (bean != null) {
                    ToastUtils.showToast(bean.getMsg());
                    if(bean.getRet()==1){
                        //更新數據庫用戶金幣餘額
                        int last = Integer.valueOf(userBean.getAmount());
                        // The balance is kept as a string, so it is parsed, reduced and written
                        // back as text: a balance of "120" and a price of 30 becomes "90".
                        userBean.setAmount(""+(last-bean1.getPrice()));

                        try {
                            // Saving the changed user keeps the stored balance in step with the
                            // purchase; a DbException is only logged, and the screen still returns
                            // RESULT_OK and closes.
                            SqlUtil.db.saveOrUpdate(userBean);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        setResult(RESULT_OK); //更新之前页面
                        exitActivity();
                    }

                } else {
                    httpDataError();
                }
            }

        });

    }
}
