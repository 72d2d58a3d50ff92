/*
 * Searches videos by title and shows the results in a two-column grid with pull-to-refresh and
 * load-more. A keyboard search stores the query in key, resets page to 1 and calls getData.
 * getData posts the query and the current page, then replaces or extends the shared list based on
 * the page number the server sends back. Refresh and load-more reuse key and page, so they depend
 * on an earlier search. Tapping a tile passes the whole list, the tapped position and key to the
 * video player for VIP users; other users reach an upgrade prompt through handler.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.pelratix.aifeng.mehooh.bean.HomeVideo;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.utils.GlideCircleTransform;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.io.Serializable;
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

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {
    @ViewInject(R.id.search_et)
    private EditText searchEt;
    @ViewInject(R.id.listview)
    private GridView listView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.null_layout)
    private LinearLayout nullLayout;

    private AAComAdapter<HomeVideo> adapter;

    /**
     * Backing store for the grid, also passed whole to the player so it can move through the same
     * results; a first-page answer clears it and later pages append to it.
     */
    private List<HomeVideo> list = new ArrayList<>();
    /**
     * Page to request next; getData sets it from the server's reply rather than counting it
     * locally.
     */
    private int page = 1;
    /**
     * Page count from the last successful reply; load-more stops once page reaches it.
     */
    private int totalPage = 1;


    /**
     * Last non-empty query; it stays null until the first search, so a refresh before then only
     * shows a hint.
     */
    private String key;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields, which initView uses, so it has to run first.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // getData shows and dismisses this dialog around every request.
        loadingDialog = createLoadingDialog(context, null);

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled; returning false for any other
                // action lets the editor's default handling run.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // The key is stored after the empty check, so an empty submission keeps the key
                    // of the results still on screen for refresh, load-more and the player.
                    if (TextUtils.isEmpty(searchEt.getText().toString())) {
                        ToastUtils.showToast(R.string.search_null_hint);
                        return true;
                    }
                    key = searchEt.getText().toString();
                    // A new query restarts at the first page so its results replace the list
                    // instead of extending it.
                    page = 1;
                    getData(key);
                    hideKeyBoard();
                    return true;
                }
                return false;
            }
        });

        adapter = new AAComAdapter<HomeVideo>(context, R.layout.home_item_recylerview) {
            @Override
            public void convert(AAViewHolder holder, HomeVideo bean) {
                // Falls back to the id code when the nickname is empty, so the name line is never
                // left blank.
                if (!TextUtils.isEmpty(bean.getNick())) {
                    holder.setText(R.id.name_tv, bean.getNick());
                } else {
                    holder.setText(R.id.name_tv, bean.getIdcode());
                }
                Glide.with(context).load(bean.getAvatar())
                        .placeholder(R.mipmap.default_avatar_ic)
                        .error(R.mipmap.default_avatar_ic)
                        .transform(new GlideCircleTransform(context))
                        .into(holder.getImage(R.id.avatar_iv));

                // 设置宽高
                ViewGroup.LayoutParams lp = holder.getView(R.id.top_layout).getLayoutParams();
                // Two square tiles per row share the screen width minus 24dp of spacing; on a
                // 1080px screen at density 3 that is (1080 - 72) / 2 = 504px for both width and
                // height.
                int iw = (Tool.getwindowWidth(context) - Tool.dip2px(context, 24)) / 2;
                lp.width = iw;
                lp.height = iw;
                holder.getView(R.id.top_layout).setLayoutParams(lp);
                Glide.with(context).load(bean.getVideocover())
                        .placeholder(R.mipmap.default_video_ic)
                        .error(R.mipmap.default_video_ic)
                        .centerCrop()
                        .into(holder.getImage(R.id.video_iv));
                holder.setText(R.id.desc_tv, bean.getTitle());
                // An empty or "0" grade hides the badge; "2" shows the home VIP icon and any other
                // grade the other VIP icon. Both branches set visibility because grid views are
                // recycled.
                if (!TextUtils.isEmpty(bean.getGrade()) && !bean.getGrade().equals("0")) {
                    holder.setVisiable(R.id.vip_iv, View.VISIBLE);
                    if (bean.getGrade().equals("2")) {
                        holder.setImgResourceId(R.id.vip_iv, R.mipmap.home_vip_ic);
                    } else {
                        holder.setImgResourceId(R.id.vip_iv, R.mipmap.my_vip_ic);
                    }
                } else {
                    holder.setVisiable(R.id.vip_iv, View.GONE);
                }
                // Tapping the avatar opens that user's name card, separate from the tile tap
                // below.
                holder.getView(R.id.avatar_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, NameCardActivity.class);
                        i.putExtra("id", bean.getUserid());
                        context.startActivity(i);
                    }
                });
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback needs a stored logged-in user; Tool.isVip returning 0 sends
                        // message 1, which shows the upgrade prompt instead.
                        UserBean user = SqlUtil.getUser();
                        if (user != null) {
                            int vip = Tool.isVip(user.getEnddate(), user.getVipenddate());
                            if (vip != 0) {
                                Intent i = new Intent(context, TikTok2Activity.class);
                                // The player gets the full list, the tapped position, type 2 and
                                // the query, so it can carry on with the same search.
                                i.putExtra("index", holder.getPosition());
                                i.putExtra("videoList", (Serializable) list);
                                i.putExtra("type", 2);
                                i.putExtra("search", key);
                                context.startActivity(i);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            ToastUtils.showToast(R.string.unlogin_hint);
                        }
                    }
                });
            }
        };
        // Turns off the adapter's own empty view; getData shows nullLayout instead.
        adapter.setNotShowNoData();
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts at page 1, even when it stops early because there is
                // no key.
                page = 1;
                if (TextUtils.isEmpty(key)) {
                    ToastUtils.showToast(R.string.search_null_hint);
                    refreshLayout.finishRefreshing();
                } else {
                    getData(key);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more runs only while the last reply reported more pages. Past the end no
                // request is made, so the footer is closed here.
                if (page < totalPage) {
                    page++;
                    getData(key);
                    // The request has taken the next page. Only its answer moves page on, so a
                    // failed load-more asks for the same page again.
                    page--;
                } else {
                    ToastUtils.showToast(R.string.no_more);
                    refreshLayout.finishLoadmore();
                }
            }
        });

    }


    /**
     * 隐藏键盘
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called right after a keyboard search while the keyboard is showing, so the toggle closes
        // it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * xUtils binds this method to the back button's click through the annotation, so initView sets
     * no listener for it.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back_iv})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
        }
    }


    /**
     * 获取数据
     */
    private void getData(String key) {
        // Offline, both indicators are closed here because no request is sent and onFinished never
        // runs.
        if (!HttpUtil.isNetworkConnected(context)) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            noNetError();
            return;
        }
        dialogShow();
        JSONObject ob = new JSONObject();
        try {
            // Request body: title filter, the current page and a fixed page size of 10.
            ob.put("title", key);
            ob.put("page", page);
            ob.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams requestParams = Tool.getParams(ob.toString(), context,
                "https://www.app-server.example/rest/video/getlist.cs");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {

                    if (baseBean.getRet() == 1) {
                        DragBaseBean bean = DragBaseBean.PraseJSONObject(baseBean.getData());
                        // The server's page and total page overwrite the local values, so a
                        // successful load-more moves page forward here.
                        totalPage = bean.getTotalPage();
                        page = bean.getPage();

                        Gson gson = new Gson();
                        ArrayList<HomeVideo> videoList = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<HomeVideo>>() {
                        }.getType();
                        videoList = gson.fromJson(bean.getList(), type);
                        // An empty answer on page 1 clears the grid and swaps in the empty layout;
                        // an empty later page leaves the shown results unchanged.
                        if (videoList == null || videoList.size() == 0) {
                            if (page == 1) {
                                list.clear();
                                adapter.resetData(list);
                                adapter.notifyDataSetChanged();
                                nullLayout.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        } else {
                            nullLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            // Page 1 replaces the contents and later pages append, always in the
                            // same list instance.
                            if (page == 1) {
                                list.clear();
                                list.addAll(videoList);
                            } else {
                                list.addAll(videoList);
                            }
                            adapter.resetData(list);
                            adapter.notifyDataSetChanged();

                        }
                    } else {
                        // For any ret other than 1 the server's message is shown and the current
                        // list is kept.
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    // A reply that cannot be parsed shows the data-error notice and the empty
                    // layout.
                    httpDataError();
                    nullLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                // A failed request also shows the empty layout; the list is left untouched.
                nullLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the refresh header,
                // load-more footer and loading dialog are closed on every path.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                dialogDismiss();
            }
        });
    }


    /**
     * 开通会员提示及跳转升级页面
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 1 opens the membership notice dialog, which receives this same handler;
            // message 101 opens the VIP upgrade screen.
            switch (msg.what) {
                case 1:
                    Tool.createNoticeDialog(SearchActivity.this, getString(R.string.open_vip), getString(R.string.vip_video_hint), handler);
                    break;
                case 101:
                    Intent i = new Intent(SearchActivity.this, UpdateVipActivity.class);
                    enterActivity(i);
                    break;
            }
        }
    };
}
