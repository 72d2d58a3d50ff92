/*
 * Pages through trend posts from a server list endpoint and shows them in a pull-to-refresh list.
 * The refresh listener drives everything. Pull-down resets page to 1, pull-up advances it while
 * page is below totalPage, and both call getData, which posts the page, a page size of 10 and an
 * optional user id. The reply overwrites page and totalPage, then either replaces the rows (page
 * 1) or appends to them before the adapter is reset. The publish screen opened from the header
 * starts a fresh refresh when it returns result 1.
 */
package com.pelratix.aifeng.mehooh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.pelratix.aifeng.mehooh.bean.Trend;
import com.pelratix.aifeng.mehooh.ui.PublishActivity;
import com.pelratix.aifeng.mehooh.utils.GlideCircleTransform;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;
import com.tencent.qcloud.tim.uikit.component.DragBaseBean;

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
 * 动态: the trends feed, paged. With a "userId" argument (MyDynamicActivity) only that user's
 * trends show and the header with the publish button is hidden.
 */
@ContentView(R.layout.tab_dynamic_fragment_layout)
public class DynamicFragment extends BaseFragment {
    @ViewInject(R.id.title_layout)
    private View titleLayout;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.listview)
    private ListView listView;

    private AAComAdapter<Trend> adapter;
    /**
     * The rows behind the adapter; they are replaced outright on page 1 and appended to on later
     * pages.
     */
    private List<Trend> list = new ArrayList<>();
    /**
     * Null unless a "userId" argument was given; when null the request carries no "userid" key.
     */
    private String userId;
    /**
     * page and totalPage both start at 1, so a load-more that comes before the first reply finds
     * page not below totalPage and shows the no-more toast.
     */
    private int page = 1;
    private int totalPage = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout named in @ContentView and fills the @ViewInject fields, so those
        // views can be used from onActivityCreated on.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any argument bundle hides the header, even one without "userId"; in that case userId
        // stays null, the full feed loads, and there is no publish button.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            titleLayout.setVisibility(View.GONE);
        }
        // Assigned here so that dialogShow and dialogDismiss in getData have a dialog to act on.
        loadingDialog = createLoadingDialog(getContext(), null);
        adapter = new AAComAdapter<Trend>(getContext(), R.layout.dynamic_item_layout) {
            @Override
            public void convert(AAViewHolder holder, Trend trend) {
                Glide.with(getActivity())
                        .load(trend.getAvatar())
                        .placeholder(R.mipmap.default_avatar_ic)
                        .error(R.mipmap.default_avatar_ic)
                        .transform(new GlideCircleTransform(getActivity()))
                        .into(holder.getImage(R.id.head_iv));
                // Falls back to the id code when the nickname is empty or null.
                holder.setText(R.id.nick_tv, TextUtils.isEmpty(trend.getNick()) ? trend.getIdcode() : trend.getNick());
                holder.setText(R.id.content_tv, trend.getContent());
                LinearLayout imgLayout = (LinearLayout) holder.getView(R.id.img_layout);
                // Rows are recycled, so the image views added for an earlier trend must be cleared
                // before this trend's images are added.
                imgLayout.removeAllViews();
                if (!TextUtils.isEmpty(trend.getImgs())) {
                    int size = Tool.dip2px(getActivity(), 80);
                    // imgs is a comma-separated URL list: "a.jpg,b.jpg" gives two 80dp squares
                    // side by side, each with 8px of padding on the right.
                    for (String url : trend.getImgs().split(",")) {
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setPadding(0, 0, 8, 0);
                        imgLayout.addView(imageView, new LinearLayout.LayoutParams(size, size));
                        Glide.with(getActivity()).load(url).placeholder(R.mipmap.default_image_ic)
                                .error(R.mipmap.default_image_ic).into(imageView);
                    }
                }
            }
        };
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Reset before the call so the request asks for the first page and the reply
                // replaces the rows.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with totalPage 3, two pulls load pages 2 and 3, and a third pull
                // finishes at once with the no-more toast.
                if (page < totalPage) {
                    page += 1;
                    getData();
                } else {
                    refreshLayout.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }
        });
        // Starts the refresh animation, which calls onRefresh and so loads page 1.
        refreshLayout.startRefresh();
    }

    private void getData() {
        // With no network both indicators are stopped here, because no request is made and
        // onFinished never runs.
        if (!HttpUtil.isNetworkConnected(getContext())) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            noNetError();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            // Left out for the general feed, so the server filters by user only when a user id was
            // passed in.
            if (userId != null) {
                jsonObject.put("userid", userId);
            }
            jsonObject.put("page", page);
            jsonObject.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(jsonObject.toString(), getContext(),
                "https://api.publisher.example/rest/trends/getlist.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean == null) {
                    httpDataError();
                } else if (bean.getRet() != 1) {
                    ToastUtils.showToast(bean.getMsg());
                } else {
                    DragBaseBean dragBean = DragBaseBean.PraseJSONObject(bean.getData());
                    // The server's values win: page and totalPage come from the reply, not from
                    // what was requested.
                    totalPage = dragBean.getTotalPage();
                    page = dragBean.getPage();
                    List<Trend> trends = new Gson().fromJson(dragBean.getList(), new TypeToken<ArrayList<Trend>>() {
                    }.getType());
                    // A null list leaves the rows as they were, but the adapter is still reset and
                    // notified below.
                    if (trends != null) {
                        if (page == 1) {
                            list = trends;
                        } else {
                            list.addAll(trends);
                        }
                    }
                    adapter.resetData(list);
                    adapter.notifyDataSetChanged();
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
                // Runs after success, error or cancel. Both indicators are stopped because this
                // callback does not know whether a refresh or a load-more started the request.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                dialogDismiss();
            }
        });
    }

    @Event(value = {R.id.publish_tv})
    private void onBtnClick(View v) {
        // Request code 101 is matched in onActivityResult.
        enterActivity(new Intent(getActivity(), PublishActivity.class), 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the literal 1 (Activity.RESULT_FIRST_USER), not RESULT_OK, so the publish screen
        // must return exactly 1 for the list to reload.
        if (requestCode == 101 && resultCode == 1) {
            refreshLayout.startRefresh();
        }
    }
}
