/*
 * Lets the user pick one gift from a paged grid and send it to the user whose id arrived in the
 * intent. initView reads the receiver and the current user, builds the grid and starts a refresh,
 * which loads page 1 through getData; load-more appends later pages. Tapping a tile stores it in
 * selected and redraws the grid so only that tile is marked. The send button checks selected
 * against the user's coin balance, then either sendGift posts the purchase and closes the screen
 * on success, or a dialog offers a recharge.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.AAComAdapter;
import com.pelratix.aifeng.mehooh.adapter.AAViewHolder;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.tencent.qcloud.tim.uikit.component.DragBaseBean;
import com.pelratix.aifeng.mehooh.bean.GiftBean;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tuikit_activity_send_gift)
public class SendGiftActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.grid_view)
    private GridView gridView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;


    private AAComAdapter<GiftBean> adapter;
    /**
     * Gift rows shown in the grid; a page-1 reply swaps this reference for the parsed list, which
     * is why the adapter is reset to it after every load.
     */
    private List<GiftBean> list = new ArrayList<>();
    /**
     * Next page to request; each successful reply overwrites it and totalPage.
     */
    private int page = 1;
    private int totalPage = 1;


    /**
     * Recipient's user id from the intent extra "id", sent with the purchase as giveuserid.
     */
    private String receiverId;
    /**
     * Gift currently chosen; it is null until a tile is tapped, and the send button refuses to
     * continue while it is.
     */
    private GiftBean selected;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }


    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.gift);
        loadingDialog = createLoadingDialog(context, null);
        receiverId = getIntent().getStringExtra("id");

        // getData and sendGift both read userBean and send the user to login when it is null.
        userBean = getUserBean();
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always reloads from the first page.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Past the last page no request is made, so the footer is closed here with the
                // no-more hint.
                if (page < totalPage) {
                    page++;
                    getData();
                    // The request has taken the next page. Only its answer moves page on, so a
                    // failed load-more asks for the same page again.
                    page--;
                } else {
                    refreshLayout.finishLoadmore();
                    ToastUtils.showToast(R.string.no_more);
                }
            }
        });

        adapter = new AAComAdapter<GiftBean>(context, R.layout.tuikit_gift_item_layout) {
            @Override
            public void convert(AAViewHolder holder, GiftBean bean) {
                ViewGroup.LayoutParams params = holder.getImage(R.id.image).getLayoutParams();
                // Three square cells share the screen width minus 32dp; on a 1080px screen at
                // density 3 that is (1080 - 96) / 3 = 328px.
                int iw = (Tool.getwindowWidth(context) - Tool.dip2px(context, 32)) / 3;
                params.width = iw;
                params.height = iw;
                holder.getImage(R.id.image).setLayoutParams(params);
                Glide.with(context).load(bean.getCover())
                        .placeholder(R.mipmap.default_image_ic)
                        .error(R.mipmap.default_image_ic)
                        .into(holder.getImage(R.id.image));
                // The price is shown as a bare number.
                holder.setText(R.id.gift_num_tv, "" + bean.getPrice());

                // Selection is matched by gift id, not by object, so the mark survives a reload
                // that brings new GiftBean instances for the same gifts.
                if (selected != null && selected.getId().equals(bean.getId())) {
                    holder.setVisiable(R.id.select_iv, View.VISIBLE);
                } else {
                    holder.setVisiable(R.id.select_iv, View.GONE);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Redrawing every cell clears the mark from the previously chosen gift.
                        selected = bean;
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        };
        gridView.setAdapter(adapter);
        // Turns off the adapter's own empty view.
        adapter.setNotShowNoData();
        // Starts a refresh from code so the first page loads through onRefresh without a pull.
        refreshLayout.startRefresh();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // On both the offline and the logged-out path the indicators are closed here, since no
        // request is sent and onFinished never runs.
        if (!HttpUtil.isNetworkConnected(context)) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            noNetError();
            return;
        }
        if (userBean == null) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            goLogin();
            return;
        }

        dialogShow();
        JSONObject ob = new JSONObject();
        try {
            ob.put("page", page);
            ob.put("pageSize", 10);
            // The list is requested with type "2", the same type sendGift sends with the purchase.
            ob.put("type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams requestParams = Tool.getParams(ob.toString(), context,
                "https://www.app-server.example/rest/goods/getlist.cs");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    if (baseBean.getRet() == 1) {
                        DragBaseBean bean = DragBaseBean.PraseJSONObject(baseBean.getData());
                        totalPage = bean.getTotalPage();
                        page = bean.getPage();

                        Gson gson = new Gson();
                        ArrayList<GiftBean> list2 = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<GiftBean>>() {
                        }.getType();
                        list2 = gson.fromJson(bean.getList(), type);
                        // A null list leaves the current rows in place, but the adapter is still
                        // reset and redrawn.
                        if (list2 != null) {
                            if (page == 1) {
                                list = list2;
                            } else {
                                list.addAll(list2);
                            }
                        }
                        adapter.resetData(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // For any ret other than 1 the server's message is shown and the grid is
                        // left as it was.
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    // A reply that cannot be parsed shows the data-error notice.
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
                // Runs after success, error or cancel, so the indicators and dialog are closed on
                // every path.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                dialogDismiss();
            }
        });
    }


    @Event(type = View.OnClickListener.class, value = {R.id.back_iv, R.id.send_btn})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;

            case R.id.send_btn:
                if (selected != null) {
                    // The balance string is parsed as an integer and must be strictly greater than
                    // the price; with an amount of "50" and a price of 50 the recharge dialog
                    // appears instead of sending.
                    if (Integer.valueOf(userBean.getAmount()) > selected.getPrice()) {
                        sendGift();
                    } else {
                        Tool.createNoticeDialog(this, getString(R.string.notice), getString(R.string.no_enough_coin), new Handler() {
                            @Override
                            public void handleMessage(@NonNull Message msg) {
                                super.handleMessage(msg);
                                // Message 101 from the notice dialog opens the coin recharge
                                // screen; other messages are ignored here.
                                if (msg.what == 101) {
                                    Intent i = new Intent(context, RechargeCoinActivity.class);
                                    enterActivity(i);
                                }
                            }
                        });
                    }
                } else {
                    ToastUtils.showToast(R.string.please_choose_gift);
                }
                break;
        }
    }


    private void sendGift() {
        // Network and login are checked again because this posts its own request.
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
            ob.put("timId", userBean.getTimIdentifier());
            ob.put("id", selected.getId());
            // Sends one unit of the selected gift to receiverId, tagged with the sender's IM
            // identifier.
            ob.put("num", "1");
            ob.put("type", "2");
            ob.put("giveuserid", receiverId);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        RequestParams requestParams = Tool.getParams(ob.toString(), this,
                "https://www.app-server.example/rest/goods/bugGoods.cs");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "result ===>" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // The server's message is shown on either outcome; only ret 1 closes the
                    // screen.
                    ToastUtils.showToast(bean.getMsg());
                    if (bean.getRet() == 1){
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
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Only the dialog needs closing, since this request does not use the refresh
                // layout.
                dialogDismiss();
            }
        });
    }
}
