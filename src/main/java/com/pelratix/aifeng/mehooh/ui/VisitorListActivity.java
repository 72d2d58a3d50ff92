/*
 * Shows the signed-in user's visitors in a paged, pull-to-refresh list and opens a visitor's name
 * card on tap. A pull down or the first automatic refresh loads page 1, and a pull up asks for the
 * next page while page is below totalPage. getData posts the user id, page and a page size of 10,
 * then takes the server's page and totalPage from the answer. A page-1 answer replaces the shown
 * list and any later page is appended to it.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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
import com.pelratix.aifeng.mehooh.bean.VistorBean;
import com.pelratix.aifeng.mehooh.utils.GlideCircleTransform;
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

@ContentView(R.layout.activity_visitor_list)
public class VisitorListActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    /**
     * Every row in list is drawn by the adapter; the list is handed over again after each answer,
     * since a page-1 answer swaps in a new list object.
     */
    private AAComAdapter<VistorBean> adapter;
    private List<VistorBean> list = new ArrayList<>();
    private int page = 1;
    /**
     * This starting value only allows pull-ups until the first answer, which overwrites it with
     * the server's total.
     */
    private int totalPage = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which uses titleTv, listView and refreshLayout;
        // without it those fields would still be null.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(getString(R.string.visitor));

        // getData checks this user and sends to login instead of requesting when it is null.
        userBean=getUserBean();
        loadingDialog= createLoadingDialog(context,null);

        adapter=new AAComAdapter<VistorBean>(context,R.layout.like_person_list_item_layout) {
            @Override
            public void convert(AAViewHolder holder, final VistorBean visitor) {
                Glide.with(VisitorListActivity.this.context)
                        .load(visitor.getAvatar())
                        .placeholder(R.mipmap.default_avatar_ic)
                        .error(R.mipmap.default_avatar_ic)
                        .transform(new GlideCircleTransform(VisitorListActivity.this.context))
                        .into(holder.getImage(R.id.head_iv));
                // An empty or null country shows the unknown-country text instead.
                if(!TextUtils.isEmpty(visitor.getCountry())){
                    holder.setText(R.id.country_tv,visitor.getCountry());
                }else{
                    holder.setText(R.id.country_tv,getString(R.string.unknown_country));
                }
                // With no nick, the visitor's idcode is shown as the name.
                if(TextUtils.isEmpty(visitor.getNick())){
                    holder.setText(R.id.nick_tv,visitor.getIdcode());
                }else{
                    holder.setText(R.id.nick_tv,visitor.getNick());
                }
                // An empty grade or "0" hides the VIP badge; "2" gets home_vip_ic and any other
                // value, for example "1", gets my_vip_ic.
                if(TextUtils.isEmpty(visitor.getGrade())||visitor.getGrade().equals("0")){
                    holder.setVisiable(R.id.vip_iv,View.GONE);
                }else{
                    holder.setVisiable(R.id.vip_iv,View.VISIBLE);
                    if(visitor.getGrade().equals("2")){
                        holder.setImgResourceId(R.id.vip_iv,R.mipmap.home_vip_ic);
                    }else{
                        holder.setImgResourceId(R.id.vip_iv,R.mipmap.my_vip_ic);
                    }
                }
                if(TextUtils.isEmpty(visitor.getGrade())||visitor.getGrade().equals("0")){
                    holder.setVisiable(R.id.vip_iv, View.GONE);
                }else{
                    holder.setVisiable(R.id.vip_iv, View.VISIBLE);
                }
                // Only "1" shows the man icon; every other value shows the woman icon.
                if(visitor.getSex().equals("1")){
                    holder.setImgResourceId(R.id.gender_iv,R.mipmap.man_ic);
                }else{
                    holder.setImgResourceId(R.id.gender_iv,R.mipmap.woman_ic);
                }
                // With no birthday the age field shows the unset text, otherwise the age
                // Tool.getAge works out.
                if(TextUtils.isEmpty(visitor.getBirthday())){
                    holder.setText(R.id.age_tv,getString(R.string.unset));
                }else{
                    holder.setText(R.id.age_tv,Tool.getAge(visitor.getBirthday()));
                }
                // A row tap passes the visitor's id under the key "id" to NameCardActivity.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(VisitorListActivity.this.context,NameCardActivity.class);
                        intent.putExtra("id",visitor.getId());
                        enterActivity(intent);
                    }
                });
           }
      };
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to page 1 makes the answer replace the list rather than append to it.
                page=1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With page 3 and totalPage 3 nothing is requested; the pull-up indicator is
                // closed and a no-more toast shown.
                if(page<totalPage){
                    page+=1;
                    getData();
                    // The request has taken the next page. Only its answer moves page on, so a
                    // failed load-more asks for the same page again.
                    page-=1;
                }else{
                    refreshLayout.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }
        });
        // Starting a refresh by code sends the first load through the same onRefresh path as a
        // pull down.
        refreshLayout.startRefresh();
    }
    private void getData() {
        // Both indicators are closed because either a refresh or a load-more may have led here.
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
        // The page value is read into the body now, so a load-more's raised page is sent before
        // onLoadMore lowers it again.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("userid",userBean.getId());
            jsonObject.put("page",page);
            jsonObject.put("pageSize",10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = Tool.getParams(jsonObject.toString(), context,
                "https://www.visitorapp.example/rest/user/getVisitorlist.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean  bean=BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // Only ret 1 counts as success; any other value shows the server's message and
                    // leaves the list as it is.
                    if (bean.getRet() == 1) {
                        DragBaseBean dragBean = DragBaseBean.PraseJSONObject(bean.getData());
                        // Page and totalPage are overwritten with the server's values, so page
                        // moves on only when a page has come.
                        totalPage = dragBean.getTotalPage();
                        page=dragBean.getPage();
                        Gson gson=new Gson();
                        List<VistorBean> visitorList=new ArrayList<>();
                        Type type=new TypeToken<ArrayList<VistorBean>>(){}.getType();
                        visitorList=gson.fromJson(dragBean.getList(),type);
                        // A null list leaves the current rows in place, though the adapter is
                        // still given them again.
                        if (visitorList != null) {
                            if (page == 1) {
                                list = visitorList;
                            } else {
                                // For example, page 2 with 10 rows is added after the 10 rows of
                                // page 1, giving 20.
                                list.addAll(visitorList);
                            }
                        }
                        adapter.resetData(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // An error leaves list, page and totalPage unchanged; onFinished still closes the
                // indicators and the dialog.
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

    @Event(value = {R.id.back_iv})
    private void onBtnClick(View v){
        if(v.getId()==R.id.back_iv){
            exitActivity();
        }
    }

}
