/*
 * Shows the signed-in user's own videos in a two-column grid, loaded ten at a time from the server
 * through pull-to-refresh and load-more. The first cell is always an id-less HomeVideo that opens
 * the publishing screen; the rest play in TikTok2Activity. The title-bar button toggles an edit
 * mode that shows per-cell delete icons, and a successful delete reloads page 1. The shared list,
 * page counters and edit flag are read by the adapter, the refresh listener and the network
 * callbacks, all from this one activity.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelratix.aifeng.mehooh.App;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.AAComAdapter;
import com.pelratix.aifeng.mehooh.adapter.AAViewHolder;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.tencent.qcloud.tim.uikit.component.DragBaseBean;
import com.pelratix.aifeng.mehooh.bean.HomeVideo;
import com.pelratix.aifeng.mehooh.utils.GlideRoundTransform;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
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

/**
 * 我的视频-
 * * 可以删除视频-
 * * 点击可以播放   列表视频播放->       第一个是发布视频
 */

@ContentView(value = R.layout.activity_my_video)
public class MyVideoActivity extends BaseActivity {

    @ViewInject(value = R.id.right_tv)
    private TextView rightTv;
    @ViewInject(value = R.id.title_tv)
    private TextView titleTv;
    @ViewInject(value = R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(value = R.id.grid_view)
    private GridView gridView;
    /**
     * Backing data for the grid; index 0 holds the placeholder entry once page 1 has loaded, so
     * real videos start at index 1.
     */
    private List<HomeVideo> list = new ArrayList<>();
    private AAComAdapter<HomeVideo> adapter;
    /**
     * Page to request next; replaced by the page number the server reports on each successful
     * load.
     */
    private int page = 1;
    /**
     * Last page the server reports; load-more only requests while page is below it.
     */
    private int totalPage = 1;
    /**
     * Edit mode flag read by convert on every rebind to show or hide delete icons.
     */
    private boolean isDelete = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event click handler; it must run before initView,
        // which dereferences titleTv, rightTv and refreshLayout.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.my_video);
        rightTv.setText(R.string.edit);
        // Cached here because getData and delete send the user's id and send the user to login
        // when this is null.
        userBean = getUserBean();
        loadingDialog = createLoadingDialog(this, "");
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts from page 1, whose response clears the list and
                // re-adds the placeholder.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With page 1 of 3 this requests page 2; with page 3 of 3 it only shows the
                // no-more toast and stops the load-more animation.
                if (page < totalPage) {
                    page++;
                    getData();
                    // The request has taken the next page. Only its answer moves page on, so a
                    // failed load-more asks for the same page again.
                    page--;
                } else {
                    ToastUtils.showToast(R.string.no_more);
                    refreshLayout.finishLoadmore();
                }
            }
        });
        adapter = new AAComAdapter<HomeVideo>(context, R.layout.my_video_item) {
            @Override
            public void convert(AAViewHolder holder, final HomeVideo homeVideo) {
                ViewGroup.LayoutParams lp = holder.getImage(R.id.cover_iv).getLayoutParams();
                // Two equal columns from the window width less 30 dp of spacing, e.g. a 1080 px
                // window with 90 px of spacing gives (1080 - 90) / 2 = 495 px; height copies width
                // to keep covers square.
                lp.width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 30)) / 2;
                lp.height = lp.width;
                holder.getImage(R.id.cover_iv).setLayoutParams(lp);
                // A null id marks the placeholder entry added at the head of the list.
                if (homeVideo.getId() != null) {
                    Glide.with(context).load(homeVideo.getVideocover())
                            .placeholder(R.mipmap.default_video_ic)
                            .error(R.mipmap.default_video_ic)
                            .transform(new CenterCrop(App.getContext()),
                                    new GlideRoundTransform(App.getContext(), 10))
                            .into(holder.getImage(R.id.cover_iv));
                    // Set on every bind because grid cells are reused, so a recycled cell must not
                    // keep an earlier visibility.
                    if (isDelete) {
                        holder.setVisiable(R.id.delete_iv, View.VISIBLE);
                    } else {
                        holder.setVisiable(R.id.delete_iv, View.GONE);
                    }
                    holder.setVisiable(R.id.play_btn, View.VISIBLE);
                } else {
                    // empty item without id is the entry for recording a new video
                    holder.setImgResourceId(R.id.cover_iv, R.mipmap.record_video_ic);
                    holder.setVisiable(R.id.delete_iv, View.GONE);
                    holder.setVisiable(R.id.play_btn, View.GONE);
                }
                // Attached on every cell, but the icon is only visible on real videos in edit
                // mode.
                holder.getImage(R.id.delete_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delete(homeVideo);
                    }
                });
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (homeVideo.getId() != null) {
                            Intent intent = new Intent(context, TikTok2Activity.class);
                            // The position counts the placeholder, and the list passed next
                            // includes it too, so the index and the list line up.
                            intent.putExtra("index", holder.getPosition());
                            intent.putExtra("videoList", (Serializable)list);
                            intent.putExtra("type", 1);
                            intent.putExtra("userId", userBean.getId());
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, PublishVideoActivity.class);
                            // Request code 101 is what onActivityResult checks to reload after
                            // publishing.
                            enterActivity(intent, 101);
                        }
                    }
                });

            }
        };
        gridView.setAdapter(adapter);
        refreshLayout.startRefresh();
    }

    /**
     * Posts the video id to the delete endpoint; the loading dialog covers the request and is
     * dismissed in onFinished whatever the outcome.
     */
    private void delete(final HomeVideo homeVideo) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // Without a signed-in user there is no session to delete under, so the user is sent to
        // login instead.
        if (userBean == null) {
            goLogin();
            return;
        }
        dialogShow();
        JSONObject ob = new JSONObject();
        try {
            ob.put("id", homeVideo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + ob.toString());

        RequestParams requestParams =
                Tool.getParams(ob.toString(), this, "https://www.videoapp.example/rest/video/delVideo.cs");
        x.http().post(requestParams,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MyLog.e(TAG, "result ===>" + s);
                BaseBean baseBean = BaseBean.praseJSONObject(s);
                if (baseBean != null) {
                    ToastUtils.showToast(baseBean.getMsg());
                    // A ret of 1 is taken as success; the server message is toasted either way.
                    if(baseBean.getRet()==1){
                        // Tells the activity that opened this screen that its data changed.
                        setResult(RESULT_OK);
                        // Runs the refresh listener, which resets page to 1 and reloads, so the
                        // deleted video disappears.
                        refreshLayout.startRefresh();
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                httpError(throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    @Event(value = {R.id.back_iv, R.id.right_tv},type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.right_tv:
                // Flipping the flag alone changes nothing on screen; notifyDataSetChanged rebinds
                // the cells so convert applies it.
                isDelete = !isDelete;
                if (isDelete) {
                    rightTv.setText(R.string.finish);
                } else {
                    rightTv.setText(R.string.edit);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void getData() {
        // Both refresh animations are stopped on early exits, because onFinished never runs when
        // no request is sent.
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
        JSONObject object = new JSONObject();
        try {
            object.put("userid", userBean.getId());
            // Sent before onLoadMore steps page back, so a load-more request carries the
            // incremented value.
            object.put("page", page);
            // Fixed page size of ten; totalPage from the server is assumed to use the same size.
            object.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(object.toString(), context, "https://www.videoapp.example/rest/video/getlist.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("请求成功", "成功" + s);
                final BaseBean baseBean = BaseBean.praseJSONObject(s);
                if (baseBean != null) {
                    if (baseBean.getRet() == 1) {
                        // The response data holds paging fields plus a JSON string of videos that
                        // Gson parses separately below.
                        DragBaseBean bean = DragBaseBean.PraseJSONObject(baseBean.getData());
                        totalPage = bean.getTotalPage();
                        page = bean.getPage();
                        Gson gson = new Gson();
                        List<HomeVideo> videoList = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<HomeVideo>>() {
                        }.getType();
                        videoList = gson.fromJson(bean.getList(), type);
                        if (videoList != null) {
                            // Page 1 replaces the list, clearing old entries and putting the
                            // placeholder first; later pages are appended.
                            if (page == 1) {
                                list.clear();
                                list.add(new HomeVideo());
                                list.addAll(videoList);
                            } else {
                                list.addAll(videoList);
                            }
                        }else{
                            // An empty or missing video list on page 1 still leaves the
                            // placeholder so the user can publish.
                            if(page==1){
                                list.clear();
                                list.add(new HomeVideo());
                            }
                        }
                        // Also runs for a null list on a later page, leaving the shown data
                        // unchanged.
                        adapter.resetData(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                httpError(throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh and load-more animations and
                // the dialog always end.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                dialogDismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when PublishVideoActivity, started with request code 101, reports
        // RESULT_OK.
        if(requestCode==101&&resultCode==RESULT_OK){
            refreshLayout.startRefresh();
        }
    }
}
