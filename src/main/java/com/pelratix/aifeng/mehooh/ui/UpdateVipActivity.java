/*
 * Sells memberships through the billing library and records each sale on the shop server. Two
 * banner pages show the user's two membership end dates, one radio group picks which product list
 * is shown, and a second picks whether the purchase is for the user or for a chosen friend. Buying
 * first creates a server order, then launches the billing flow; each purchased result is
 * acknowledged, then consumed, and a consume with an order present sends the token and order id to
 * the server, whose returned user is saved and redrawn. The fields selected, orderBean, purchase,
 * isGet and isSelf carry state between these asynchronous callbacks.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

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
import com.pelratix.aifeng.mehooh.adapter.MyPagerAdapter;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.OrderBean;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.text.DecimalFormat;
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

@ContentView(R.layout.activity_update_vip)
public class UpdateVipActivity extends BaseActivity implements PurchasesUpdatedListener {

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    private final static int SET_VIEWPAGER = 3;
    private int viewPagerCount = 0;
    @ViewInject(R.id.scrollimg)
    private ViewPager banner;
    private MyPagerAdapter mPagerAdapter;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.radiogroup1)
    private RadioGroup radioGroup1;
    @ViewInject(R.id.recharge_for_friends_layout)
    private LinearLayout rechargeForFriendsLayout;
    @ViewInject(R.id.vip_update_item_4_tv)
    private TextView vipUpdateItem4Tv;
    @ViewInject(R.id.sku_layout)
    private LinearLayout skuLayout;
    @ViewInject(R.id.vip_update_right_6)
    private RelativeLayout vipUpdateRight6;
    /**
     * The product passed to both createOrder and pay. It stays null until the product query
     * succeeds, then holds the first card of the shown list or the last card tapped.
     */
    private SkuDetails selected;
    private BillingClient billingClient;
    /**
     * After the product query this holds every returned product except "102" and "1021", which are
     * moved into list2; the first radio button shows list, the second shows list2.
     */
    private List<SkuDetails> list = new ArrayList<>();
    private List<SkuDetails> list2 = new ArrayList<>();
    /**
     * Banner page index of the chosen tier, used to move the banner back to that page after the
     * pages are rebuilt on a successful update.
     */
    private int current = 0;
    @ViewInject(R.id.buy_btn)
    private Button buyBtn;
    /**
     * Server order for the current attempt. While it is non-null the buy button retries with this
     * order instead of creating a new one.
     */
    private OrderBean orderBean;
    /**
     * Last purchase seen in the PURCHASED state; goUpdateOrder reads its token and order id from
     * here.
     */
    private Purchase purchase;
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    @ViewInject(R.id.friends_choose_tv)
    private TextView friendsChooseTv;
    private String friendsId;
    /**
     * Acknowledging is the first of two steps. On the OK code (0) the purchase list is queried
     * again, and that pass finds the purchase acknowledged and consumes it. The dialog shown here
     * is closed later by goUpdateOrder or the consume listener.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == 0) {
                dialogShow();
                checkPurchases();
            }
        }
    };
    /**
     * A consume with an order present reports the sale to the server. Without an order, as for a
     * leftover purchase found on resume, the purchase is dropped and nothing is reported. Any
     * non-zero code shows the library's debug message.
     */
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            Log.e(TAG, "here is pur consume==>" + billingResult.getDebugMessage());
            if (billingResult.getResponseCode() == 0) {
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
     * True buys for the logged-in user; false needs friendsId set before the buy button will
     * proceed.
     */
    private boolean isSelf = true;
    /**
     * Set only when the product query succeeds; the buy button refuses to act until then.
     */
    private boolean isGet = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onResume() {
        // billingClient already exists here because onCreate builds it in initPay, so this
        // re-check picks up purchases finished while the screen was away.
        checkPurchases();
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.update_vip);
        // Must be read before InitTopNewsImages, which builds the banner pages from this user's
        // end dates.
        userBean = getUserBean();
        InitTopNewsImages(banner);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The banner and this group drive each other: onPageSelected checks a button, and
                // this listener moves the banner only when it is not already on the matching page.
                // Until products arrive both lists are empty and the cards are left untouched.
                switch (checkedId) {
                    case R.id.radio_01:
                        current = 0;
                        if (banner.getCurrentItem() != 0) {
                            banner.setCurrentItem(0, true);
                        }
                        if (list != null && list.size() != 0) {
                            selected = list.get(0);
                            initSkuLayout(list);
                        }
                        vipUpdateRight6.setVisibility(View.GONE);
                        vipUpdateItem4Tv.setText(R.string.vip_update_item_4_1);
                        break;
                    case R.id.radio_02:
                        current = 1;
                        if (banner.getCurrentItem() != 1) {
                            banner.setCurrentItem(1, true);
                        }
                        if (list2 != null && list2.size() != 0) {
                            selected = list2.get(0);
                            initSkuLayout(list2);
                        }
                        // Only the second tier shows the extra item and the alternate fourth line
                        // of text.
                        vipUpdateRight6.setVisibility(View.VISIBLE);
                        vipUpdateItem4Tv.setText(R.string.vip_update_item_4_2);
                        break;
                }
            }
        });

        // The friend picker is shown only for radio_2; the picked id is sent as timids by
        // createOrder.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_1:
                        isSelf = true;
                        rechargeForFriendsLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio_2:
                        isSelf = false;
                        rechargeForFriendsLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        initPay();
    }

    private void initPay() {
        // This activity is the purchase listener, so every result of launchBillingFlow arrives in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        //建立链接
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                MyLog.e(TAG, "here is billing result==>" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == 0) {
                    //连接成功之后，去获取商品列表
                    checkGoodList();
                    //获取是否有正在进行中的交易
                    checkPurchases();
                } else {
                    ToastUtils.showToast(R.string.billing_connected_error);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnecting calls initPay again, which builds a new client; each successful
                // connection re-queries both products and purchases.
                initPay();
            }
        });
    }

    /**
     * Queries a fixed set of SKU ids as one-time products and splits them into the two tier lists.
     */
    private void checkGoodList() {
        //查询的商品列表数据
        List<String> skuIds = new ArrayList<>();
        skuIds.add("101");
        skuIds.add("1011");
        skuIds.add("1012");
        skuIds.add("1014");
        skuIds.add("102");
        skuIds.add("1021");
        //设置查询参数
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        //设置查询类型为消耗性
        builder.setSkusList(skuIds).setType("inapp");
        //查询商品列表
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                MyLog.e(TAG, "here is billing result==>" + billingResult.getResponseCode());
                MyLog.e(TAG, "here is billing list==>" + (skuDetailsList == null ? 0 : skuDetailsList.size()));
                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                    // The response list itself becomes the first tier. For a response of 101, 102,
                    // 1011, list2 gets 102 and removeAll leaves 101, 1011 in list.
                    list = skuDetailsList;
                    list2.clear();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getSku().equals("102") || list.get(i).getSku().equals("1021")) {
                            list2.add(list.get(i));
                        }
                    }
                    list.removeAll(list2);
                    //按价格从低到高排序
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        list.sort(Comparator.comparingLong(SkuDetails::getPriceAmountMicros));
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        list2.sort(Comparator.comparingLong(SkuDetails::getPriceAmountMicros));
                    }
                    // A fresh product list always shows the first tier with its cheapest card
                    // selected on API 24 and above.
                    selected = list.get(0);
                    vipUpdateRight6.setVisibility(View.GONE);
                    vipUpdateItem4Tv.setText(R.string.vip_update_item_4_1);
                    initSkuLayout(list);
                    isGet = true;
                } else {
                    ToastUtils.showToast(R.string.get_google_pay_info_error);
                    isGet = false;
                }
            }
        });
    }

    /**
     * Rebuilds every card from skus. The card whose SKU equals selected is drawn in blue, so
     * selected must be non-null, and tapping a card changes selected and rebuilds the whole row.
     */
    private void initSkuLayout(List<SkuDetails> skus) {
        skuLayout.removeAllViews();
        for (int i = 0; i < skus.size(); i++) {
            View view = View.inflate(context, R.layout.sku_item_layout, null);
            LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every card gets a 10dp left margin and the last also a 10dp right margin, giving
            // even 10dp gaps and edges.
            if (i != skus.size() - 1) {
                LayoutParams.setMargins(Tool.dip2px(context, 10), 0, 0, 0);
            } else {
                LayoutParams.setMargins(Tool.dip2px(context, 10), 0, Tool.dip2px(context, 10), 0);
            }
            view.setLayoutParams(LayoutParams);
            LinearLayout sku_center = view.findViewById(R.id.sku_center);
            TextView month_num_tv = view.findViewById(R.id.month_num_tv);
            TextView price_per_month_tv = view.findViewById(R.id.price_per_month_tv);
            TextView save_tv = view.findViewById(R.id.save_tv);
            TextView price_tv = view.findViewById(R.id.price_tv);
            month_num_tv.setText(skus.get(i).getTitle().replace("(ecgvlog)", ""));
            price_tv.setText(getString(R.string.member_vip_price, skus.get(i).getPrice()));
            // The saving text is the part of the description after its first comma with "save"
            // removed, so each description needs at least one comma; "x,save 20%" gives " 20%".
            save_tv.setText(getString(R.string.member_save, skus.get(i).getDescription().split(",")[1].replace("save", "")));
            String price = skus.get(i).getPrice();
            // Tool.getPrice derives a per-month amount from the price and title, which "0.00"
            // formats to two places, so 3.3333 becomes "3.33".
            String perMonth = decimalFormat.format(Tool.getPrice(skus.get(i).getPrice(), skus.get(i).getTitle()));
            // Removing the part Tool.getNum finds in the price keeps the remaining characters of
            // the price string in front of the per-month amount.
            price_per_month_tv.setText(price.replace(Tool.getNum(price), "") + perMonth);
            if (selected.getSku().equals(skus.get(i).getSku())) {
                sku_center.setBackgroundResource(R.drawable.blue_rechage_item_bg);
                month_num_tv.setTextColor(getResources().getColor(R.color.blue));
                price_per_month_tv.setTextColor(getResources().getColor(R.color.blue));
                save_tv.setTextColor(getResources().getColor(R.color.blue));
                price_tv.setTextColor(getResources().getColor(R.color.blue));
            }
            // A per-iteration copy of i so each click listener keeps its own card index.
            int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = skus.get(index);
                    initSkuLayout(skus);
                }
            });
            skuLayout.addView(view);
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back_iv, R.id.buy_btn, R.id.friends_choose_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.buy_btn:
                // The checks run in order: products must be loaded, then a friend must be picked
                // when buying for a friend.
                if (!isGet) {
                    ToastUtils.showToast(R.string.un_get_good_info);
                    return;
                }
                if (!isSelf && TextUtils.isEmpty(friendsId)) {
                    ToastUtils.showLongToast(R.string.please_choose_friend);
                    return;
                }
                // No order: createOrder, which calls pay on success. Order and purchase both set:
                // the server update failed, so it is retried. Order without purchase: the billing
                // flow is launched again for the existing order.
                if (orderBean == null) {
                    createOrder();
                } else {
                    if (purchase != null) {
                        goUpdateOrder();
                    } else {
                        pay();
                    }
                }
                break;
            case R.id.friends_choose_tv:
                Intent intent = new Intent(context, MyFriendActivity.class);
                intent.putExtra("type", 1);
                // Request code 101 is the one onActivityResult reads the friend's id and nickname
                // from.
                enterActivity(intent, 101);
                break;
        }
    }

    /**
     * Builds two banner pages, page 0 from getEnddate and page 1 from getVipenddate. A new adapter
     * is set on each call, which is why goUpdateOrder restores the current page afterwards.
     */
    protected void InitTopNewsImages(ViewPager adv) {
        List<View> advPageList = new ArrayList<>();
        mPagerAdapter = new MyPagerAdapter(advPageList);
        adv.setAdapter(mPagerAdapter);
        adv.setOnPageChangeListener(new MyHeadViewOnPageChangeListener());
        try {
            for (int i = 0; i < 2; i++) {
                View advPage = getLayoutInflater().inflate(R.layout.vip_update_banner_layout, null);
                ImageView famousImg = advPage.findViewById(R.id.famousImg);
                TextView title_tv = advPage.findViewById(R.id.title_tv);
                TextView vip_state_tv = advPage.findViewById(R.id.vip_state_tv);
                TextView vip_end_time_tv = advPage.findViewById(R.id.vip_end_time_tv);
                if (i == 0) {
                    famousImg.setImageResource(R.mipmap.vip1_bg_ic);
                    title_tv.setText(R.string.vip1);
                    // End dates are millisecond timestamps as strings: later than now reads as in
                    // use, earlier as out of date, empty as unopened. A non-numeric date or a null
                    // userBean throws inside the try, and the remaining pages are not added.
                    if (!TextUtils.isEmpty(userBean.getEnddate())) {
                        if (System.currentTimeMillis() > Long.valueOf(userBean.getEnddate())) {
                            vip_state_tv.setText(R.string.out_of_date);
                        } else {
                            vip_state_tv.setText(R.string.using);
                        }
                        vip_end_time_tv.setText(getString(R.string.end_time) + Tool.getDateFormLong(userBean.getEnddate()));
                    } else {
                        vip_state_tv.setText(R.string.unopen);
                        vip_end_time_tv.setText(getString(R.string.end_time) + getString(R.string.nothing));
                    }
                } else {
                    famousImg.setImageResource(R.mipmap.vip2_bg_ic);
                    title_tv.setText(R.string.vip2);
                    if (!TextUtils.isEmpty(userBean.getVipenddate())) {
                        if (System.currentTimeMillis() > Long.valueOf(userBean.getVipenddate())) {
                            vip_state_tv.setText(R.string.out_of_date);
                        } else {
                            vip_state_tv.setText(R.string.using);
                        }
                        vip_end_time_tv.setText(getString(R.string.end_time) + Tool.getDateFormLong(userBean.getVipenddate()));
                    } else {
                        vip_state_tv.setText(R.string.unopen);
                        vip_end_time_tv.setText(getString(R.string.end_time) + getString(R.string.nothing));
                    }
                }
                advPageList.add(advPage);
            }
            // advPageList was handed to the adapter while still empty, so the adapter is told to
            // refresh after both pages are added.
            mPagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Page 0 checks radio_01 and any other page radio_02, which runs the tier listener in
            // initView.
            if (i == 0) {
                radioGroup.check(R.id.radio_01);
            } else {
                radioGroup.check(R.id.radio_02);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * queryPurchases is synchronous and each returned purchase goes through handlePurchase. When
     * the list is null no callback follows, so the dialog is closed here.
     */
    private void checkPurchases() {
        //获取是否存在正在进行的或者还未告知平台的订单
        Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
        if (result.getPurchasesList() != null) {
            Log.e(TAG, "here is billing resume list size===>" + result.getPurchasesList().size());
            for (int i = 0; i < result.getPurchasesList().size(); i++) {
                Log.e(TAG, "here is purchaseslist size===>" + result.getPurchasesList().size());
                handlePurchase(result.getPurchasesList().get(i));
            }
        } else {
            dialogDismiss();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        MyLog.e(TAG, "here is result ==>" + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 1) {
            ToastUtils.showToast(R.string.cancel_buy);
            orderBean = null;
        } else {
            checkPurchases();
            ToastUtils.showToast(R.string.buy_error);
        }
    }

    /**
     * Routes a purchase by state. A PURCHASED purchase is stored, then acknowledged if it is not
     * yet, otherwise consumed. PENDING only prompts the user. Every other state is consumed so the
     * product can be bought again.
     */
    private void handlePurchase(Purchase purchase) {
        //如果已经完成支付，那么就去确认交易
        Log.e(TAG, "here is purchase state ==>" + purchase.getPurchaseState());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //根据返回的信息，更新订单以及用户资料
            this.purchase = purchase;
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).setDeveloperPayload(purchase.getDeveloperPayload()).build();
                billingClient.consumeAsync(params, consumeResponseListener);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            //如果交易还在等待中，提示用户完成付款
            dialogDismiss();
            ToastUtils.showToast(R.string.please_pay_for_the_order);
        } else {
            //如果未付款，那么需要让用户重新付款
            Log.e(TAG, " here is go fee");
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).setDeveloperPayload(purchase.getDeveloperPayload()).build();
            billingClient.consumeAsync(params, consumeResponseListener);
        }
    }

    /**
     * Requires a network and a logged-in user, and shows the dialog that onFinished closes after
     * success or error. The request carries the selected SKU with fixed count, type and paytype
     * values, and the friend id only when not buying for self.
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
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userBean.getId());
            jsonObject.put("code", selected.getSku());
            jsonObject.put("count", "1");
            jsonObject.put("type", "1");
            jsonObject.put("paytype", "1");
            if (!isSelf) {
                jsonObject.put("timids", friendsId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request===>" + jsonObject.toString());
        RequestParams params = Tool.getParams(jsonObject.toString(), context, "https://www.shop-api.example/rest/order/add.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    Gson gson = new Gson();
                    // This is the only place orderBean is set. Until goUpdateOrder gets ret 1 or
                    // the payment is cancelled, it stays set and the buy button follows the retry
                    // paths.
                    orderBean = gson.fromJson(baseBean.getData(), OrderBean.class);
                    // The billing flow starts only once the server has returned an order, which
                    // ties the purchase to that order.
                    if (orderBean != null) {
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

    /**
     * Uses whatever product is selected when called; the outcome arrives in onPurchasesUpdated.
     */
    private void pay() {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(selected)
                .build();
        billingClient.launchBillingFlow(UpdateVipActivity.this, flowParams);
    }

    /**
     * Needs both orderBean and purchase set. Its early returns close the dialog themselves because
     * no HTTP callback will. The request carries the order number, a status of "1", and the
     * purchase's token and order id.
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
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderNo", orderBean.getOrderno());
            jsonObject.put("status", "1");
            jsonObject.put("token", purchase.getPurchaseToken());
            jsonObject.put("payNo", purchase.getOrderId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request===>" + jsonObject.toString());
        RequestParams params = Tool.getParams(jsonObject.toString(), context, "https://www.shop-api.example/rest/order/updateOrder.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    ToastUtils.showToast(baseBean.getMsg());
                    // orderBean and purchase are cleared when ret is 1 (orderBean also on a
                    // cancelled payment). After any other result they stay set, so the buy
                    // button can retry the update.
                    if (baseBean.getRet() == 1) {
                        // On ret 1 the data is the updated user. Dropping the table before saving
                        // leaves this user as the only stored copy.
                        userBean = new Gson().fromJson(baseBean.getData(), UserBean.class);
                        if (userBean != null) {
                            try {
                                SqlUtil.db.dropTable(UserBean.class);
                                SqlUtil.db.save(userBean);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // Tells the calling screen that the membership changed, then rebuilds
                            // the banner from the new dates.
                            setResult(RESULT_OK);
                            InitTopNewsImages(banner);
                            banner.setCurrentItem(current);
                        }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the friend picker started with request code 101 and returning RESULT_OK sets
        // friendsId and shows the friend's nickname.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            friendsId = data.getStringExtra("id");
            friendsChooseTv.setText(data.getStringExtra("nick"));
        }
    }
}
