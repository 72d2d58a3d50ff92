/*
 * Lists users linked to the signed-in user through favorites, in three tabs. Each tab has its own
 * endpoint and its own page and totalPage counters, and all three share one list and one adapter.
 * Choosing a radio button sets tag and starts a refresh; onRefresh resets that tab's page to 1,
 * and getData posts userid, page and a page size of 10 to getUrl(). Each reply goes through
 * setPage, which stores the server's page numbers and clears the list when page 1 comes back. The
 * new rows are then appended and the adapter is notified. Load-more requests the next page only
 * while page is below totalPage.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.pelratix.aifeng.mehooh.bean.LikePersonBean;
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

@ContentView(R.layout.activity_like_person_list)
public class LikePersonListActivity extends BaseActivity {

    /**
     * Selects the tab, with values 1, 2 or 3 matching radio_01 to radio_03; getUrl, getPage,
     * setPage and resetPage all switch on it.
     */
    private int tag = 1;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;

    private AAComAdapter<LikePersonBean> adapter;
    /**
     * Shared by all three tabs and emptied only when a reply for page 1 arrives, so after a tab
     * switch the old rows stay until the refresh answers.
     */
    private List<LikePersonBean> list = new ArrayList<>();

    /**
     * Each pair holds one tab's last page confirmed by the server and its total page count;
     * because both start at 1, load-more does nothing until the first reply arrives.
     */
    private int page1 = 1;
    private int totalPage1 = 1;

    private int page2 = 1;
    private int totalPage2 = 1;

    private int page3 = 1;
    private int totalPage3 = 1;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(getString(R.string.likely));
        // userBean is read once here; when it is null, getData opens the login screen instead of
        // sending a request.
        userBean = getUserBean();
        loadingDialog = createLoadingDialog(context, null);
        adapter = new AAComAdapter<LikePersonBean>(context, R.layout.like_person_list_item_layout) {
            @Override
            public void convert(AAViewHolder holder, LikePersonBean bean) {
                Glide.with(context).load(bean.getAvatar()).
                        placeholder(R.mipmap.default_avatar_ic).
                        error(R.mipmap.default_avatar_ic).
                        transform(new GlideCircleTransform(getApplicationContext()))
                        .into(holder.getImage(R.id.head_iv));
                if (!TextUtils.isEmpty(bean.getCountry())) {
                    holder.setText(R.id.country_tv, bean.getCountry());
                } else {
                    holder.setText(R.id.country_tv, getString(R.string.unknown_country));
                }

                if(!TextUtils.isEmpty(bean.getNick())){
                    holder.setText(R.id.nick_tv, bean.getNick());
                }else{
                    holder.setText(R.id.nick_tv, bean.getIdcode());
                }

                // A grade of "0" hides the VIP badge, "1" shows my_vip_ic, and any other value
                // shows home_vip_ic.
                if(bean.getGrade().equals("0")){
                    holder.setVisiable(R.id.vip_iv,View.GONE);
                }else{
                    holder.setVisiable(R.id.vip_iv,View.VISIBLE);
                    if(bean.getGrade().equals("1")){
                        holder.setImgResourceId(R.id.vip_iv,R.mipmap.my_vip_ic);
                    }else{
                        holder.setImgResourceId(R.id.vip_iv,R.mipmap.home_vip_ic);
                    }
                }

                // Only a sex of "1" gets the man color and icon; every other value, including an
                // empty one, takes the woman branch.
                if(bean.getSex().equals("1")){
                    holder.getView(R.id.gender_layout).setBackgroundColor(getResources().getColor(R.color.man_color));
                    holder.setImgResourceId(R.id.gender_iv, R.mipmap.man_ic);
                }else{
                    holder.getView(R.id.gender_layout).setBackgroundColor(getResources().getColor(R.color.women_color));
                    holder.setImgResourceId(R.id.gender_iv, R.mipmap.woman_ic);
                }
                if(TextUtils.isEmpty(bean.getBirthday())){
                    holder.setText(R.id.age_tv, getString(R.string.unset));
                }else{
                    holder.setText(R.id.age_tv, Tool.getAge(bean.getBirthday()));
                }

                // A new listener is set on each bind, so a recycled row always opens the card of
                // the bean it currently shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,NameCardActivity.class);
                        intent.putExtra("id",bean.getUserid());
                        enterActivity(intent);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.radio_01:
                        tag = 1;
                        break;
                    case R.id.radio_02:
                        tag = 2;
                        break;
                    case R.id.radio_03:
                        tag = 3;
                        break;
                    default:
                        break;
                }
                // The refresh runs through onRefresh, so the new tab restarts at page 1 and its
                // reply replaces the shared list.
                refreshLayout.startRefresh();
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Only the current tab's counter is reset; the other tabs keep their pages.
                resetPage();
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Each request takes the next page and the counter steps back at once. Only the
                // answer (setPage) moves it on, so a failed load-more asks for the same page again.
                switch (tag) {
                    case 1:
                        if ((page1 < totalPage1)) {
                            // getData reads the counter through getPage while it builds the JSON,
                            // before it returns, so the decrement right after does not change the
                            // page that was sent.
                            page1++;
                            getData();
                            page1--;
                        } else {
                            // At the last page no request is made, so the load-more indicator is
                            // closed here.
                            refreshLayout.finishLoadmore();
                            ToastUtils.showToast(getString(R.string.no_more));
                        }
                        break;
                    case 2:
                        if ((page2 < totalPage2)) {
                            // Example: with page2 at 1 and totalPage2 at 3, page 2 is requested
                            // and page2 drops back to 1; a reply carrying page 2 then sets it to 2
                            // through setPage, and the rows are appended.
                            page2++;
                            getData();
                            page2--;
                        } else {
                            refreshLayout.finishLoadmore();
                            ToastUtils.showToast(getString(R.string.no_more));
                        }
                        break;
                    case 3:
                        if ((page3 < totalPage3)) {
                            page3++;
                            getData();
                            page3--;
                        } else {
                            refreshLayout.finishLoadmore();
                            ToastUtils.showToast(getString(R.string.no_more));
                        }
                        break;
                }
            }
        });

        // The first refresh loads tab 1, because tag starts at 1.
        refreshLayout.startRefresh();
    }

    /**
     * 重置页码
     */
    private void resetPage() {
        // A tag outside 1 to 3 changes nothing; the radio listener only sets those three values.
        switch (tag) {
            case 1:
                page1 = 1;
                break;
            case 2:
                page2 = 1;
                break;
            case 3:
                page3 = 1;
                break;
        }
    }


    private void getData() {
        // Each early return closes both indicators, because either a refresh or a load-more may
        // have started this call.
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
            ob.put("userid", userBean.getId());
            ob.put("page", getPage());
            // Ten rows per page; the totalPage in the reply is what limits load-more.
            ob.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(ob.toString(), context, getUrl());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("请求成功", "成功" + s);
                BaseBean baseBean = BaseBean.praseJSONObject(s);
                if (baseBean != null) {
                    if (baseBean.getRet() == 1) {
                        DragBaseBean bean = DragBaseBean.PraseJSONObject(baseBean.getData());
                        // setPage runs before addAll, so a page-1 reply first clears the rows left
                        // from the previous load or tab.
                        setPage(bean);
                        Gson gson = new Gson();
                        List<LikePersonBean> dataList = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<LikePersonBean>>() {
                        }.getType();
                        // Gson returns null for a null or empty list string, and the check below
                        // then skips it, leaving the list unchanged.
                        dataList = gson.fromJson(bean.getList(), type);
                        if (dataList != null) {
                            list.addAll(dataList);
                        }
                        // The adapter is pointed at the shared list itself, so later changes to
                        // list appear after the next notify.
                        adapter.mDatas = list;
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                httpError(throwable);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Both indicators are closed on success, error or cancel, whichever one started
                // the call.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                dialogDismiss();
            }
        });
    }

    private String getUrl() {
        // Stays empty if tag is outside 1 to 3.
        String url = "";
        switch (tag) {
            case 1:
                url = "https://api.example/rest/favorite/getlist.cs";
                break;
            case 2:
                url = "https://api.example/rest/favorite/getFavoriteList.cs";
                break;
            case 3:
                url = "https://api.example/rest/favorite/getMutualFavoriteList.cs";
                break;
        }

        return url;
    }

    private void setPage(DragBaseBean bean) {
        switch (tag) {
            case 1:
                totalPage1 = bean.getTotalPage();
                page1 = bean.getPage();
                // The page in the reply, not the page requested, decides clearing: a reply with
                // page 1 empties the list, and any later page appends to it.
                if (page1 == 1) {
                    list.clear();
                }
                break;
            case 2:
                totalPage2 = bean.getTotalPage();
                page2 = bean.getPage();
                if(page2 == 1){
                    list.clear();
                }
                break;
            case 3:
                totalPage3 = bean.getTotalPage();
                page3 = bean.getPage();
                if(page3 == 1){
                    list.clear();
                }
                break;
        }
    }

    private int getPage() {
        // Defaults to 1 for a tag outside 1 to 3.
        int page = 1;
        switch (tag) {
            case 1:
                page = page1;
                break;
            case 2:
                page = page2;
                break;
            case 3:
                page = page3;
                break;
        }
        return page;
    }


    /**
     * Only the back arrow is bound here, and it closes the page.
     */
    @Event(value = R.id.back_iv, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;

        }
    }
}
