/*
 * Shows the signed-in user's received gifts in a three-column grid, paged ten at a time from the
 * user gift list endpoint with type "2". The refresh listener sets page and calls getData. getData
 * checks network and login, then posts the request. Its callback stores the server's page and
 * totalPage, then replaces list on page 1 or appends to it. Each request's onFinished closes the
 * refresh indicators and the loading dialog, and initView starts the first load by calling
 * startRefresh last.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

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
import com.pelratix.aifeng.mehooh.bean.MyGiftBean;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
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

/**
 * 我的礼物
 */
@ContentView(R.layout.activity_my_gift)
public class MyGiftActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.grid_view)
    private GridView gridView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Rows the adapter shows. A first-page answer replaces the reference, and later pages are
     * appended.
     */
    private List<MyGiftBean> list =new ArrayList<>();

    private AAComAdapter<MyGiftBean> adapter;

    /**
     * Page last confirmed by the server. A pull sets it to 1 before getData sends it.
     */
    private int page =1;
    /**
     * Starts at 1, so a load-more before the first answer only shows the no-more toast instead of
     * asking for page 2.
     */
    private int totalPage=1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.my_gift);
        userBean = getUserBean();
        loadingDialog =createLoadingDialog(context,null);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull restarts from page 1, so its answer replaces the whole list.
                page=1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // At the last page no request is sent, so the load-more indicator is closed here.
                if(page<totalPage){
                    page++;
                    getData();
                    // The request has taken the next page. Only its answer moves page on, so a
                    // failed load-more asks for the same page again.
                    page--;
                }else {
                    ToastUtils.showToast(R.string.no_more);
                    refreshLayout.finishLoadmore();
                }
            }
        });


        adapter =new AAComAdapter<MyGiftBean>(context,R.layout.my_gift_item_layout) {
            @Override
            public void convert(AAViewHolder holder, MyGiftBean item) {
                ViewGroup.LayoutParams layoutParams = holder.getImage(R.id.image).getLayoutParams();
                // Three square cells share the window width minus 32 dp. For example, a 1080 px
                // window where 32 dp is 96 px gives (1080 - 96) / 3 = 328 px for both sides.
                layoutParams.width=(Tool.getwindowWidth(context)-Tool.dip2px(context,32))/3;
                layoutParams.height=(Tool.getwindowWidth(context)-Tool.dip2px(context,32))/3;
                holder.getImage(R.id.image).setLayoutParams(layoutParams);

                Glide.with(context).load(item.getGifturl()).into(holder.getImage(R.id.image));

                // The count is shown with an X prefix, so a count of 5 reads "X5".
                holder.setText(R.id.gift_num_tv,"X"+item.getGiftnum());

            }
        };

        adapter.setNotShowNoData();
        gridView.setAdapter(adapter);
        // Called after the listener and adapter are set, so onRefresh loads page 1 into a ready
        // grid.
        refreshLayout.startRefresh();


    }

    @Event(type = View.OnClickListener.class,value = {R.id.back_iv})
    private void onClick(View view){
        switch (view.getId())
        {
            case R.id.back_iv:
                exitActivity();
                break;
        }
    }

    private void getData(){
        // Both early returns close the indicators themselves, since no request callback will run.
        if(!HttpUtil.isNetworkConnected(context)){
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            noNetError();
            return;
        }

        if(userBean == null ){
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            goLogin();
            return;
        }
        dialogShow();
        JSONObject object =new JSONObject();
        try {
            // Always the signed-in user's id. This screen reads no user id from the intent.
            object.put("userid",userBean.getId());
            object.put("page",page);
            object.put("pageSize",10);
            // Sent as the string "2" on every request, next to the fixed pageSize of 10.
            object.put("type","2");
        }catch (JSONException e){
            e.printStackTrace();
        }

        RequestParams params = Tool.getParams(object.toString(),context,"https://www.vlog-api.example/rest/user/getUserGiftlist.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功","成功"+result);
                BaseBean baseBean =BaseBean.praseJSONObject(result);
                if(baseBean != null){
                    // A ret of 1 marks success. Any other value only shows the server's msg.
                    if(baseBean.getRet() == 1){
                        DragBaseBean dragBaseBean =DragBaseBean.PraseJSONObject(baseBean.getData());
                        totalPage=dragBaseBean.getTotalPage();
                        // The server's page replaces the local one and picks the branch below:
                        // page 1 replaces list, and any other page appends to it.
                        page = dragBaseBean.getPage();

                        Gson gson =new Gson();
                        List<MyGiftBean> infoList =new ArrayList<>();
                        Type type =new TypeToken<ArrayList<MyGiftBean>>(){}.getType();
                        infoList=gson.fromJson(dragBaseBean.getList(),type);

                        // A null parse keeps the current list, but the adapter is still reset and
                        // redrawn.
                        if(infoList != null ){
                            if(page==1){
                                list =infoList;
                            }else {
                                list.addAll(infoList);
                            }
                        }

                        adapter.resetData(list);
                        adapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                }else {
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
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                dialogDismiss();
            }
        });

    }
}
