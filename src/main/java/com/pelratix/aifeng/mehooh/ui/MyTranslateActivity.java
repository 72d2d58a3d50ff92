/*
 * Sells character packs through Google Play Billing and records each sale with the app's server.
 * The activity loads six in-app products into a grid and lets the user pick one. It then creates a
 * server order for that product and launches the billing flow. Purchases from the billing callback
 * or from a purchase query go through handlePurchase, which acknowledges them and then consumes
 * them. After a successful consume the order is confirmed to the server, and the returned user
 * record replaces the stored one. The orderBean and purchase fields carry state between these
 * asynchronous steps and decide what the buy button does next.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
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

@ContentView(R.layout.activity_my_translate)
public class MyTranslateActivity extends BaseActivity implements PurchasesUpdatedListener {

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.my_byte_num_tv)
    private TextView myByteNumTv;
    @ViewInject(R.id.grid_view)
    private GridView gridView;
    /**
     * Renders the SkuDetails returned by the product query and highlights the one held in
     * selected.
     */
    private AAComAdapter<SkuDetails> adapter;
    /**
     * Created in initPay and replaced with a new client each time initPay runs again after a
     * disconnect.
     */
    private BillingClient billingClient;
    /**
     * Set by createOrder and cleared after the server confirms the order update or the payment
     * is cancelled.
     */
    private OrderBean orderBean;
    /**
     * Latest PURCHASED purchase seen by handlePurchase; goUpdateOrder sends its token and order id
     * to the server. When both this and orderBean are non-null, the buy button resends the update
     * instead of paying again.
     */
    private Purchase purchase;
    /**
     * The product the user last tapped. createOrder and pay read it without a null check, so
     * onClick refuses to buy while it is null.
     */
    private SkuDetails selected;

    /**
     * Replaced by the list from querySkuDetailsAsync and sorted in place.
     */
    private List<SkuDetails> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onResume() {
        // Queries owned purchases on every resume, so a purchase finished while the activity was
        // in the background still gets acknowledged, consumed and sent to the server.
        checkPurchases();
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.my_translate);
        loadingDialog = createLoadingDialog(context, null);
        userBean = getUserBean();
        // Without a logged-in user this returns before the adapter and billing client are created.
        if (userBean == null) {
            goLogin();
            return;
        }
        myByteNumTv.setText(userBean.getCharacters());
        adapter = new AAComAdapter<SkuDetails>(context, R.layout.recharge_translate_item) {
            @Override
            public void convert(final AAViewHolder holder, final SkuDetails skuDetails) {
                // Drops that literal text from the store title; the price is the formatted price
                // string from the billing library.
                holder.setText(R.id.recharge_name_tv, skuDetails.getTitle().replace("(exampleapp)", ""));
                holder.setText(R.id.recharge_hint_tv, skuDetails.getPrice());
                // Compares by sku rather than by reference, so the highlight still matches after
                // the product list is reloaded with new objects.
                if (selected != null && selected.getSku().equals(skuDetails.getSku())) {
                    holder.setTextColor(R.id.recharge_name_tv, R.color.blue);
                    holder.setTextColor(R.id.recharge_hint_tv, R.color.blue);
                    holder.setImgResourceId(R.id.item_bg, R.drawable.blue_rechage_item_bg);
                } else {
                    holder.setTextColor(R.id.recharge_name_tv, R.color.black);
                    holder.setTextColor(R.id.recharge_hint_tv, R.color.gray_line);
                    holder.setImgResourceId(R.id.item_bg, R.drawable.gray_rechage_item_bg);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selected = skuDetails;
                        // Redraws the whole grid so the previously highlighted item is reset to
                        // gray.
                        adapter.notifyDataSetChanged();
                    }
                });
            }

        };
        gridView.setAdapter(adapter);
        // Runs last so the adapter already exists when the product query result calls resetData on
        // it.
        initPay();
    }

    /**
     * Needs selected to be non-null. Posts the user id and the selected sku with fixed type and
     * paytype values, and on success stores the returned order and starts payment.
     */
    private void createOrder() {
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        if (userBean == null) {
            goLogin();
            return;
        }
        // Dismissed in onFinished, which runs after either onSuccess or onError.
        dialogShow();
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userBean.getId());
            json.put("code", selected.getSku());
            json.put("type", "3");
            json.put("paytype", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request===>" + json.toString());
        RequestParams params = Tool.getParams(json.toString(), context, "https://www.exampleapp.example/rest/order/add.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                // A null BaseBean means the response could not be parsed. A null OrderBean means
                // the server returned no order, and its message is shown instead.
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    Gson gson = new Gson();
                    orderBean = gson.fromJson(baseBean.getData(), OrderBean.class);
                    if (orderBean != null) {
                        // Payment starts only after the server order exists, so goUpdateOrder
                        // later has an order number to confirm.
                        pay();
                    } else {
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
                dialogDismiss();
            }
        });
    }

    private void pay() {
        // The outcome arrives in onPurchasesUpdated, because this activity is the client's
        // purchases listener.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(selected).build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Runs from the consume listener while the dialog from the acknowledge listener is still
     * showing, or from the buy button. The early returns dismiss that dialog themselves because no
     * request, and so no onFinished, follows. Needs orderBean and purchase to be non-null.
     */
    private void goUpdateOrder() {
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            dialogDismiss();
            return;
        }
        if (userBean == null) {
            dialogDismiss();
            goLogin();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // Links the server order to the billing purchase through its token and its billing
            // order id.
            json.put("orderNo", orderBean.getOrderno());
            json.put("status", "1");
            json.put("token", purchase.getPurchaseToken());
            json.put("payNo", purchase.getOrderId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request===>" + json.toString());
        RequestParams params = Tool.getParams(json.toString(), context, "https://www.exampleapp.example/rest/order/updateOrder.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    ToastUtils.showToast(baseBean.getMsg());
                    // Only ret == 1 counts as success; any other value shows the server message
                    // and leaves orderBean and purchase in place.
                    if (baseBean.getRet() == 1) {
                        Gson gson = new Gson();
                        userBean = gson.fromJson(baseBean.getData(), UserBean.class);
                        if (userBean != null) {
                            try {
                                // Dropping the table before saving leaves the returned user as the
                                // only stored record.
                                SqlUtil.db.dropTable(UserBean.class);
                                SqlUtil.db.save(userBean);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // Shows the character balance sent back by the server after the
                            // purchase.
                            myByteNumTv.setText(userBean.getCharacters());
                        }
                        // Both are cleared when the server returns ret == 1 (orderBean also on a
                        // cancelled payment), so the next buy creates a new order. On failure they
                        // stay set and the buy button retries goUpdateOrder.
                        orderBean = null;
                        purchase = null;
                    } else {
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
                dialogDismiss();
            }
        });
    }

    /**
     * Builds the client with this activity as the purchases listener and enables pending
     * purchases, so PENDING purchases reach handlePurchase. After a successful setup it loads the
     * products and handles any purchases already owned.
     */
    private void initPay() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                MyLog.e(TAG, "here is billing result==>" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    checkGoodList();
                    checkPurchases();
                } else {
                    ToastUtils.showToast(R.string.billing_connected_error);
                }
            }

            // Each call to initPay builds a new BillingClient and overwrites the field before
            // connecting it.
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away when the billing service drops.
                initPay();
            }
        });
    }

    /**
     * Queries six fixed in-app product ids. The list shows whatever the billing library returns
     * for them, and a failed query or a null list only shows a toast.
     */
    private void checkGoodList() {
        List<String> skuList = new ArrayList<>();
        skuList.add("301");
        skuList.add("302");
        skuList.add("303");
        skuList.add("304");
        skuList.add("305");
        skuList.add("306");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     @Nullable List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        MyLog.e(TAG, "here is billing result==>" + billingResult.getResponseCode());
                        MyLog.e(TAG, "here is billing list==>" + (skuDetailsList == null ? null : skuDetailsList.size()));
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            list = skuDetailsList;
                            // List.sort and Comparator.comparingLong are available from API 24, so
                            // on older devices the list keeps the library's order. For example,
                            // prices of 4.99 and 0.99 (4990000 and 990000 micros) sort with 0.99
                            // first.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                list.sort(Comparator.comparingLong(SkuDetails::getPriceAmountMicros));
                            }
                            adapter.resetData(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(R.string.get_google_pay_info_error);
                        }
                    }
                });
    }

    /**
     * The buy button picks the next step from the state fields. With no order it creates one. With
     * an order but no purchase, the payment did not complete, so it pays again under the same
     * order. With both set, the server update failed, so it is resent.
     */
    @Event(value = {R.id.back_iv, R.id.buy_btn}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.buy_btn:
                if (selected != null) {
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
        }
    }

    /**
     * Synchronous query of owned in-app purchases, each passed to handlePurchase. A null list
     * dismisses the dialog, because no listener will run to do it.
     */
    private void checkPurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getPurchasesList() != null) {
            Log.e(TAG, "here is billing resume list size===>" + purchasesResult.getPurchasesList().size());
            for (int i = 0; i < purchasesResult.getPurchasesList().size(); i++) {
                Log.e(TAG, "here is purchaseslist size===>" + purchasesResult.getPurchasesList().size());
                handlePurchase(purchasesResult.getPurchasesList().get(i));
            }
        } else {
            dialogDismiss();
        }
    }

    /**
     * After a successful acknowledge it shows the dialog and queries purchases again. The purchase
     * then comes back acknowledged, so handlePurchase consumes it. A failed acknowledge does
     * nothing.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //上传服务器
                dialogShow();
                checkPurchases();
            }
        }
    };

    /**
     * Receives the result of launchBillingFlow. On USER_CANCELED the order is dropped so the next
     * buy creates a new one. On any other error the owned purchases are queried, so purchases
     * still owned go through handlePurchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        MyLog.e(TAG, "here is result ==>" + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            ToastUtils.showToast(R.string.cancel_buy);
            orderBean = null;
        } else {
            // Handle any other error codes.
            checkPurchases();
            ToastUtils.showToast(R.string.buy_error);
        }
    }

    /**
     * After a successful consume, an existing order is confirmed through goUpdateOrder. With no
     * order, the purchase came from an earlier session or another path, so it is cleared and the
     * dialog closed. A failed consume shows the library's message and closes the dialog.
     */
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            Log.e(TAG, "here is pur consume==>" + billingResult.getDebugMessage());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (orderBean != null) {
                    goUpdateOrder();
                } else {
                    purchase = null;
                    dialogDismiss();
                }
            } else {
                ToastUtils.showToast(billingResult.getDebugMessage());
                dialogDismiss();
            }
        }
    };


    /**
     * Routes one purchase by state. PURCHASED is acknowledged if needed, otherwise consumed.
     * PENDING only informs the user. Any other state is consumed straight away.
     */
    private void handlePurchase(Purchase fasPurchase) {
        Log.e(TAG, "here is purchase state ==>" + fasPurchase.getPurchaseState());
        if (fasPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Acknowledge the purchase if it hasn't already been acknowledged.
            //保持票据
            purchase = fasPurchase;
            if (!fasPurchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(fasPurchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                // An already acknowledged purchase is consumed, which lets the same product be
                // bought again.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(fasPurchase.getPurchaseToken())
                                .setDeveloperPayload(fasPurchase.getDeveloperPayload())
                                .build();
                billingClient.consumeAsync(consumeParams, consumeResponseListener);
            }
        } else if (fasPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Nothing is stored for a pending purchase. It is handled once it reaches PURCHASED,
            // either through onPurchasesUpdated or a later checkPurchases.
            dialogDismiss();
            ToastUtils.showToast(R.string.please_pay_for_the_order);

            // Here you can confirm to the user that they've started the pending
            // purchase, and to complete it, they should follow instructions that
            // are given to them. You can also choose to remind the user in the
            // future to complete the purchase if you detect that it is still
            // pending.
        } else {
            Log.e(TAG, " here is go fee");
            // Uses the same consume call as an acknowledged purchase, so the consume listener
            // handles both alike.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(fasPurchase.getPurchaseToken())
                            .setDeveloperPayload(fasPurchase.getDeveloperPayload())
                            .build();
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        }
    }


}
