/*
 * Sells coin packs through Google Play Billing and records each purchase with the app's server,
 * for the user or for a chosen friend. Setup connects a BillingClient, loads five products into a
 * price-sorted grid and replays unfinished purchases. The buy button creates a server order, then
 * launches the billing flow. Results reach handlePurchase, which acknowledges, then consumes, then
 * lets goUpdateOrder report the token and refresh the stored user. The fields selected, orderBean,
 * purchase and friendsId carry one transaction across these asynchronous callbacks and are cleared
 * together only after the server update succeeds.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.AAComAdapter;
import com.pelratix.aifeng.mehooh.adapter.AAViewHolder;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.OrderBean;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 充值
 */
@ContentView(R.layout.activity_recharge_coin)
public class RechargeCoinActivity extends BaseActivity implements PurchasesUpdatedListener {

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.my_coin_num_layout)
    private RelativeLayout myCoinNumLayout;
    @ViewInject(R.id.my_coin_num_tv)
    private TextView muCoinNumTv;
    @ViewInject(R.id.grid_view)
    private GridView gridView;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.recharge_for_friends_layout)
    private LinearLayout rechargeForFriendsLayout;
    @ViewInject(R.id.friends_choose_tv)
    private TextView friendsChooseTv;

    /**
     * Product details shown in the grid; replaced wholesale by the query result in checkGoodList
     * rather than appended to.
     */
    private List<SkuDetails> list = new ArrayList<>();

    private AAComAdapter<SkuDetails> adapter;
    /**
     * Product the user last tapped in the grid; createOrder and pay both read it, and the buy
     * button refuses to proceed while it is null.
     */
    private SkuDetails selected;
    /**
     * Set by the radio group; when false the buy button requires friendsId and createOrder adds it
     * to the order body.
     */
    private boolean isSelf = true;
    private CharSequence friendsId;//选中的好友的ID
    /**
     * Latest PURCHASED purchase seen by handlePurchase; its presence together with orderBean makes
     * the buy button retry the server report instead of paying again.
     */
    private Purchase purchase;
    /**
     * Server order returned by createOrder; non-null means an order exists for the current
     * transaction, and the consume listener reports to the server only while it is set.
     */
    private OrderBean orderBean;

    /**
     * Created in initPay and rebuilt on each disconnect; stays null if initView sent the user to
     * login before reaching initPay, which checkPurchases guards against.
     */
    private BillingClient billingClient;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onResume() {
        // Replays purchases on every return to the screen, so a payment finished while the
        // activity was in the background still gets acknowledged, consumed and reported.
        checkPurchases();
        super.onResume();
    }

    private void checkPurchases(){
        if (billingClient == null) {
            return;
        }
        // queryPurchases answers synchronously from the client's cache, so each owned purchase is
        // handed to handlePurchase on this thread.
        Purchase.PurchasesResult purchasesResult =billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if(purchasesResult.getPurchasesList()!=null){
            Log.e(TAG, "here is billing resume list size===>"+purchasesResult.getPurchasesList().size() );
            for (int i=0;i<purchasesResult.getPurchasesList().size();i++){
                Log.e(TAG, "here is purchaseslist size===>"
                        + purchasesResult.getPurchasesList().size());
                handlePurchase(purchasesResult.getPurchasesList().get(i));
            }
        }else {
            // Only a null list dismisses the loading dialog here; otherwise the dialog is left to
            // the acknowledge or consume callbacks started by handlePurchase.
            dialogDismiss();
        }
    }
    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.my_recharge_coin);
        loadingDialog = createLoadingDialog(context, null);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // radio_01 recharges the user's own balance and shows it; radio_02 hides the
                // balance and shows the friend chooser instead.
                switch (i){
                    case R.id.radio_01:
                        isSelf = true;
                        myCoinNumLayout.setVisibility(View.VISIBLE);
                        rechargeForFriendsLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio_02:
                        isSelf = false;
                        myCoinNumLayout.setVisibility(View.GONE);
                        rechargeForFriendsLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        userBean = getUserBean();//获取用户信息
        // Returning here leaves adapter and billingClient null, so no billing work is started for
        // a logged-out user.
        if (userBean == null) {
            goLogin();
            return;
        }
        muCoinNumTv.setText(userBean.getAmount());

        adapter = new AAComAdapter<SkuDetails>(context,R.layout.recharge_translate_item) {
            @Override
            public void convert(AAViewHolder holder, SkuDetails skuDetails) {
                // Strips a fixed tag from the store title and shows the localized price string
                // from Play.
                holder.setText(R.id.recharge_name_tv, skuDetails.getTitle().replace("(coinshop)", ""));
                holder.setText(R.id.recharge_hint_tv, skuDetails.getPrice());
                // Compares SKU ids rather than object references, so the highlight survives the
                // list being replaced by a new query result.
                if (selected!=null && selected.getSku().equals(skuDetails.getSku())) {
                    holder.setTextColor(R.id.recharge_name_tv, R.color.blue);
                    holder.setTextColor(R.id.recharge_hint_tv, R.color.blue);
                    holder.setImgResourceId(R.id.item_bg, R.drawable.blue_rechage_item_bg);
                } else {
                    holder.setTextColor(R.id.recharge_name_tv, R.color.black);
                    holder.setTextColor(R.id.recharge_hint_tv, R.color.gray_line);
                    holder.setImgResourceId(R.id.item_bg, R.drawable.gray_rechage_item_bg);
                }
                // The listener is rebound on every bind; a tap stores this product and redraws the
                // grid so the highlight moves to it.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selected = skuDetails;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        gridView.setAdapter(adapter);
        // Called last because the billing callbacks write into the adapter created above.
        initPay();
    }
//初始化google pay
    private void initPay(){
        // Purchase results from this client are delivered to onPurchasesUpdated because the
        // activity registers itself as the listener.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                MyLog.e(TAG, "here is billing result==>"+billingResult.getResponseCode());
                // Only a successful connection loads products and replays purchases; a failed
                // setup shows a toast and does not retry.
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                    checkGoodList();
                    checkPurchases();
                }else {
                    ToastUtils.showToast(R.string.billing_connected_error);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects by building a fresh client, replacing the field, so later calls use
                // the new connection.
                initPay();
            }
        });
    }
    //获取google pay 商品列表
    private void checkGoodList(){
        // Play returns details only for ids configured for the app, so the grid may show fewer
        // than these five.
        List<String> goodList = new ArrayList<>();
        goodList.add("201");
        goodList.add("202");
        goodList.add("203");
        goodList.add("204");
        goodList.add("205");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(goodList)
                .setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                MyLog.e(TAG, "here is billing result==>"+billingResult.getResponseCode());
                MyLog.e(TAG, "here is billing list==>"+(skuDetailsList == null ? 0 : skuDetailsList.size()));
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && skuDetailsList!=null){
                    list = skuDetailsList;
                    // Sorts by price in micros, so 990000 comes before 4990000; List.sort needs
                    // API 24, so older devices keep the order Play returned.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                        list.sort(Comparator.comparingLong(SkuDetails::getPriceAmountMicros));
                    }
                    adapter.resetData(list);
                    adapter.notifyDataSetChanged();
                }else {
                    ToastUtils.showToast(R.string.get_google_pay_info_error);
                }
            }
        });
    }


    @Event(type = View.OnClickListener.class, value = {
            R.id.back_iv, R.id.buy_btn, R.id.friends_choose_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.buy_btn://购买
                // A friend recharge cannot start until onActivityResult has filled friendsId.
                if (!isSelf && TextUtils.isEmpty(friendsId)) {
                    ToastUtils.showLongToast(R.string.please_choose_friend);
                    return;
                }
                if (selected != null) {
                    // No order yet: create one, and createOrder launches payment on success. Order
                    // and purchase both held: payment went through but the server report did not,
                    // so retry it. Order without purchase: relaunch billing for the existing
                    // order.
                    if (orderBean == null) {
                        createOrder();
                    } else {
                        if (purchase != null) {
                            goUpdateOrder();
                        } else {
                            pay();
                        }

                    }

                } else {
                    ToastUtils.showToast(R.string.please_choose_number);

                }
                break;
            case R.id.friends_choose_tv://选择好友
                Intent intent = new Intent(context, MyFriendActivity.class);
                // Request code 101 is matched in onActivityResult to read the chosen friend's id
                // and nickname.
                intent.putExtra("type", 1);
                enterActivity(intent, 101);
                break;
        }
    }

    /**
     * 订单生成
     */
    private void createOrder() {
        // Assumes selected is non-null, which the buy button checks before calling.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        userBean = getUserBean();
        if (userBean == null) {
            goLogin();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userBean.getId());
            jsonObject.put("code", selected.getSku());
            // A JSONException below is only printed, so the request is still sent with whatever
            // fields were added before it.
            jsonObject.put("type", "2");
            jsonObject.put("paytype", "1");
            if(!isSelf){
                jsonObject.put("timids",friendsId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request===>" + jsonObject.toString());
        RequestParams requestParams = Tool.getParams(jsonObject.toString(), context,
                "https://www.coinshop.example/rest/order/add.cs");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    Gson gson = new Gson();
                    // Payment starts only when the response data parses into an order; otherwise
                    // the server's message is shown and orderBean stays null, so the next tap
                    // creates a new order.
                    orderBean = gson.fromJson(baseBean.getData(), OrderBean.class);
                    if (orderBean != null) {
                        pay();
                    }else {
                        ToastUtils.showToast(baseBean.getMsg());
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
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the loading dialog is closed on every
                // outcome of the request.
                dialogDismiss();
            }
        });
    }

    //Google支付
    private void pay(){
        // Uses the currently selected product; the result arrives later in onPurchasesUpdated, not
        // as a return value.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(selected).build() ;
        billingClient.launchBillingFlow(this,billingFlowParams);
    }

    /**
     * 服务器记录订单支付情况
     */
    private void goUpdateOrder() {
        // Reached from the consume callback with the loading dialog open, so every early exit
        // closes it; expects orderBean and purchase to be non-null.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            dialogDismiss();
            return;
        }
        userBean = getUserBean();
        if (userBean == null) {
            dialogDismiss();
            goLogin();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderNo", orderBean.getOrderno());
            jsonObject.put("status", "1");//1：支付成功
            // The purchase token and Play order id tie the server order to the consumed Play
            // purchase.
            jsonObject.put("token", purchase.getPurchaseToken());//google支付的凭证
            jsonObject.put("payNo", purchase.getOrderId());//谷歌平台支付订单号码
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request===>" + jsonObject.toString());
        RequestParams requestParams = Tool.getParams(jsonObject.toString(), context,
                "https://www.coinshop.example/rest/order/updateOrder.cs");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    ToastUtils.showToast(baseBean.getMsg());
                    Gson gson = new Gson();
                    // The response carries the updated user, which replaces the single stored row
                    // by dropping the table and saving it, then refreshes the balance shown.
                    userBean = gson.fromJson(baseBean.getData(), UserBean.class);
                    if (userBean != null) {
                        //保存用户信息
                        try {
                            SqlUtil.db.dropTable(UserBean.class);
                            SqlUtil.db.save(userBean);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        muCoinNumTv.setText(userBean.getAmount());
                    }
                    //将参数设为null
                    orderBean = null;
                    purchase = null;
                    friendsId = null;
                    friendsChooseTv.setText("");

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
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    /**
     * google支付的结果监听器
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        MyLog.e(TAG, "here is result ==>"+ billingResult.getDebugMessage());
        // OK with purchases hands each to handlePurchase. A user cancel drops orderBean so the
        // next tap creates a new order. Any other error re-queries purchases to finish anything
        // still owned.
        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && list != null){
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }else if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.USER_CANCELED){//用户取消支付
            ToastUtils.showToast(R.string.cancel_buy);
            orderBean = null;
        }else {
            MyLog.e(TAG, "here is pay error code==>"+billingResult.getResponseCode());
            checkPurchases();
            ToastUtils.showToast(R.string.buy_error);
        }
    }

    //确认google支付
    private void handlePurchase(Purchase purchase){
        Log.e(TAG, "here is purchase state ==>"+ purchase.getPurchaseState());
        // A paid purchase goes through two passes: first it is acknowledged, and the acknowledge
        // listener re-queries purchases so the same purchase returns here acknowledged and is
        // consumed, which lets the product be bought again.
        if(purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED){//已支付
            this.purchase = purchase;
            if(!purchase.isAcknowledged()){
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        acknowledgePurchaseResponseListener);

            }else {//已确认的购买先消耗，消耗成功后在服务器端上传支付成功凭证
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .setDeveloperPayload(purchase.getDeveloperPayload())
                                .build();
                billingClient.consumeAsync(consumeParams,consumeResponseListener);
            }

        }else if(purchase.getPurchaseState()==Purchase.PurchaseState.PENDING){//等待用户支付
            // A pending payment is not stored or consumed; it is picked up by a later purchase
            // update or the re-query on resume.
            dialogDismiss();
            ToastUtils.showToast(R.string.please_pay_for_the_order);
        }else {//状态未知
            Log.e(TAG, " here is go fee");
            // Any other state is consumed without being stored in the purchase field.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .setDeveloperPayload(purchase.getDeveloperPayload())
                            .build();
            billingClient.consumeAsync(consumeParams,consumeResponseListener);
        }
    }

    //用户对google支付确认的回调监听器
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
            new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // On success the dialog is shown and purchases re-queried, which sends the
                    // now-acknowledged purchase to the consume branch; a failed acknowledgement
                    // does nothing further here.
                    if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                        dialogShow();
                        checkPurchases();
                    }
                }
            };


    private ConsumeResponseListener consumeResponseListener =
            new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    Log.e(TAG, "here is pur consume==>" +billingResult.getDebugMessage());
                    if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                        // With an order in memory the consumed purchase is reported to the server;
                        // without one, as for a purchase replayed with no order open, it is
                        // consumed but not reported and only the held purchase is cleared.
                        if(orderBean!=null){
                            goUpdateOrder();
                        }else {
                            purchase = null;
                            dialogDismiss();
                        }
                    }else {
                        ToastUtils.showToast(billingResult.getDebugMessage());
                        dialogDismiss();
                    }
                }
            };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 101 is the friend chooser launched from friends_choose_tv; on success it returns the
            // friend's id and nickname as the "id" and "nick" extras.
            case 101:
                if (resultCode == RESULT_OK) {
                    friendsId = data.getStringExtra("id");
                    friendsChooseTv.setText(data.getStringExtra("nick"));
                }
                break;
        }
    }
}
