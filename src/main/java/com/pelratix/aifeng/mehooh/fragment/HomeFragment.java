/*
 * Shows two switchable lists in one RecyclerView: a list of users fetched from the user search
 * endpoint (type 2, the default) and a two-column staggered grid of videos (type 1), each with its
 * own page counters, adapter and layout manager. The radio group sets type and then starts a
 * pull-to-refresh; the refresh listener uses type to pick getData1 or getData2. Each loader posts
 * a JSON page request through xUtils, and its callback overwrites the page and total-page counters
 * from the response, then either resets or appends the adapter. The Handler answers messages from
 * the video adapter and from notice dialogs.
 */
package com.pelratix.aifeng.mehooh.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.SimpleAdapter;
import com.pelratix.aifeng.mehooh.adapter.StrangerAdapter;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.tencent.qcloud.tim.uikit.component.DragBaseBean;
import com.pelratix.aifeng.mehooh.bean.HomeVideo;
import com.pelratix.aifeng.mehooh.bean.StrangerBean;
import com.pelratix.aifeng.mehooh.ui.SearchActivity;
import com.pelratix.aifeng.mehooh.ui.UpdateVipActivity;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SpacesItemDecoration;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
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

@ContentView(R.layout.tab_home_fragment_layout)
public class HomeFragment extends BaseFragment {
    @ViewInject(R.id.radio_group)
    private RadioGroup radioGroup;
    @ViewInject(R.id.rb_1)
    private RadioButton rb1;
    @ViewInject(R.id.rb_2)
    private RadioButton rb2;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshView;
    @ViewInject(R.id.recycleview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.search_iv)
    private ImageView searchIv;
    @ViewInject(R.id.search_layout)
    private View searchView;
    @ViewInject(R.id.search_et)
    private EditText searchEt;
    private StaggeredGridLayoutManager layoutManager1;
    private LinearLayoutManager layoutManager2;
    private SimpleAdapter adapter1;
    private StrangerAdapter adapter2;
    private List<HomeVideo> list = new ArrayList<>();
    private List<StrangerBean> list2 = new ArrayList<>();
    private int page1 = 1;
    private int totalPage1 = 10;
    private int page2 = 1;
    private int totalPage2 = 10;
    private int type = 2;//1是发现 2是遇见

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills every @ViewInject field and
        // @Event method here, so those fields stay null until this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingDialog = createLoadingDialog(getContext(), null);
        // Both layout managers and adapters are built once and kept, so switching tabs only swaps
        // them on the same RecyclerView and each tab's loaded items survive the switch.
        layoutManager1 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager1.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        layoutManager2 = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager2);//默认遇见
        SpacesItemDecoration decoration = new SpacesItemDecoration(8);
        // The spacing decoration is added once, so it applies to both the grid and the linear
        // list.
        recyclerView.addItemDecoration(decoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter1 = new SimpleAdapter(list, getActivity(), handler);
        adapter2 = new StrangerAdapter(list2, getActivity());
        // The initial adapter and layout manager match the initial type of 2, so the first refresh
        // fills the visible list.
        recyclerView.setAdapter(adapter2);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_1:
                        // type is set before startRefresh so that the refresh callback loads the
                        // list for the tab just chosen.
                        type = 2;
                        // The user tab shows the inline nick search field, and the video tab shows
                        // only the icon that opens SearchActivity.
                        searchIv.setVisibility(View.GONE);
                        searchView.setVisibility(View.VISIBLE);
                        // The checked tab gets the larger text, 18 against 14.
                        rb1.setTextSize(18);
                        rb2.setTextSize(14);
                        refreshView.startRefresh();
                        recyclerView.setLayoutManager(layoutManager2);
                        recyclerView.setAdapter(adapter2);
                        break;
                    case R.id.rb_2:
                        type = 1;
                        searchIv.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                        rb1.setTextSize(14);
                        rb2.setTextSize(18);
                        refreshView.startRefresh();
                        recyclerView.setLayoutManager(layoutManager1);
                        recyclerView.setAdapter(adapter1);
                        break;
                }
            }
        });


        //点击搜索
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; any other action
                // returns false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(v.getWindowToken(), 0);
                    refreshView.startRefresh();
                    return true;
                }
                return false;
            }
        });
        refreshView.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                if (type == 1) {
                    // A refresh always restarts from page 1, and a response reporting page 1
                    // clears that tab's adapter before the new items are added.
                    page1 = 1;
                    getData1();
                } else {
                    page2 = 1;
                    getData2();
                }

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (type == 1) {
                    // totalPage1 starts at 10 and is replaced by the server's value after each
                    // successful load. For example, with totalPage1 = 3 and page1 = 3 nothing is
                    // requested and the "no more" toast shows.
                    if (page1 < totalPage1) {
                        page1++;
                        getData1();
                        // The request has taken the next page. Only its answer moves page1 on, so a
                        // failed load-more asks for the same page again.
                        page1--;
                    } else {
                        // No request is sent on this branch, so the load-more indicator has to be
                        // stopped here rather than in a callback.
                        refreshView.finishLoadmore();
                        ToastUtils.showToast(R.string.no_more);
                    }
                } else {
                    if (page2 < totalPage2) {
                        page2++;
                        getData2();
                        // The request has taken the next page. Only its answer moves page2 on, so a
                        // failed load-more asks for the same page again.
                        page2--;
                    } else {
                        refreshView.finishLoadmore();
                        ToastUtils.showToast(R.string.no_more);
                    }
                }
            }
        });
    }

    @Event(value = {R.id.search_iv, R.id.search_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.search_iv:
                // Registered by the @Event annotation above, not by a setOnClickListener call.
                enterActivity(new Intent(context, SearchActivity.class));
                break;
            case R.id.search_tv:
                // In the user tab this reloads page 1 with the current text of searchEt as the
                // nick filter.
                refreshView.startRefresh();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every time the fragment resumes, page 1 of the current tab is reloaded.
        refreshView.startRefresh();
    }

    private void getData1() {
        Log.e("HomeFragment", "getData1");
        // Either a refresh or a load-more can lead here, so both indicators are stopped before
        // returning.
        if (!HttpUtil.isNetworkConnected(getContext())) {
            refreshView.finishLoadmore();
            refreshView.finishRefreshing();
            noNetError();
            return;
        }
        userBean = SqlUtil.getUser();
        // There is no logged-in user in the local database, so no request is sent and the
        // indicators are stopped here.
        if (userBean == null) {
            refreshView.finishLoadmore();
            refreshView.finishRefreshing();
            return;
        }
        // The dialog shown here is dismissed in onFinished.
        dialogShow();
        JSONObject object = new JSONObject();
        try {
            object.put("sex", userBean.getSex());
            object.put("page", page1);
            // Requests are for 10 items per page, matching the 10-item steps of the load-more
            // counter.
            object.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(object.toString(), context, "https://api.example/rest/video/getlist.cs");

        x.http().post(params, new Callback.CommonCallback<String>() {

            public void onSuccess(String result) {

                Log.e("请求成功", "成功" + result);
                // A null parse result is reported as a data error; a parsed reply with any ret
                // other than 1 shows the server's message instead.
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    switch (bean.getRet()) {
                        case 1:

                            DragBaseBean dragBean = DragBaseBean.PraseJSONObject(bean.getData());
                            // Both counters are overwritten from the response, so the server's
                            // page number, not the one requested, decides whether the adapter is
                            // reset.
                            totalPage1 = dragBean.getTotalPage();
                            page1 = dragBean.getPage();
                            if (page1 == 1) {
                                adapter1.clear();
                            }
                            Gson gson = new Gson();
                            List<HomeVideo> tempList = new ArrayList<HomeVideo>();
                            // A TypeToken is used because Gson cannot recover the element type of
                            // a generic list from a plain class.
                            Type type = new TypeToken<ArrayList<HomeVideo>>() {
                            }.getType();
                            tempList = gson.fromJson(dragBean.getList(), type);
                            if (tempList != null) {
                                if (page1==1) {
                                    // On page 1 the field is replaced by the new list; on later
                                    // pages the new items are appended to it.
                                    list = tempList;
                                }else{
                                    list.addAll(tempList);
                                }
                            }
                            // The new items are inserted after the adapter's current last item; on
                            // page 1 that is position 0 because the adapter was cleared just
                            // above.
                            adapter1.insert(tempList,adapter1.getItemCount());
                            adapter1.notifyDataSetChanged();
                            break;
                        default:
                            ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e("TAG", "homefargment");
                ex.printStackTrace();
                // httpError is given the exception; the indicators and dialog are still handled in
                // onFinished.
                httpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after the request ends whatever the outcome, so indicators and
                // the loading dialog are released here once for success, error or cancel.
                refreshView.finishLoadmore();
                refreshView.finishRefreshing();
                dialogDismiss();
            }
        });

    }

    private void getData2() {
        Log.e("HomeFragment", "getData2");
        if (!HttpUtil.isNetworkConnected(getContext())) {
            refreshView.finishLoadmore();
            refreshView.finishRefreshing();
            noNetError();
            return;
        }
        // As in getData1, no request is made without a locally stored user.
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            refreshView.finishLoadmore();
            refreshView.finishRefreshing();
            return;
        }
        dialogShow();
        JSONObject object = new JSONObject();
        try {
            // The nick filter is the current search text; an empty field sends an empty string.
            object.put("nick", searchEt.getText().toString());
            // The user's IM identifier is sent along with the nick filter and paging values.
            object.put("timId", userBean.getTimIdentifier());
            object.put("page", page2);
            object.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(object.toString(), context, "https://api.example/rest/user/search.cs");

        x.http().post(params, new Callback.CommonCallback<String>() {

            public void onSuccess(String result) {

                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    switch (bean.getRet()) {
                        case 1:

                            DragBaseBean dragBean = DragBaseBean.PraseJSONObject(bean.getData());
                            // Same flow as in getData1, applied to page2, totalPage2, list2 and
                            // adapter2.
                            totalPage2 = dragBean.getTotalPage();
                            page2 = dragBean.getPage();
                            if (page2 == 1) {
                                adapter2.clear();
                            }
                            Gson gson = new Gson();
                            List<StrangerBean> tempList = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<StrangerBean>>() {
                            }.getType();
                            tempList = gson.fromJson(dragBean.getList(), type);
                            if (tempList != null) {
                                if (page2==1) {
                                    list2 = tempList;
                                }else{
                                    list2.addAll(tempList);
                                }
                            }
                            // New users are inserted after the adapter's current last item.
                            adapter2.insert(tempList,adapter2.getItemCount());
                            adapter2.notifyDataSetChanged();
                            break;
                        default:
                            ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e("TAG", "homefargment");
                ex.printStackTrace();
                httpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, ending both indicators and the
                // dialog.
                refreshView.finishLoadmore();
                refreshView.finishRefreshing();
                dialogDismiss();
            }
        });

    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment. This handler is given to SimpleAdapter and to each notice dialog, so their
     * messages come back here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The same handler is passed to the dialog, so its confirm button reaches the
                    // case 101 branch below.
                    Tool.createNoticeDialog(getActivity(),getString(R.string.open_vip),getString(R.string.vip_video_hint),handler);
                    break;
                case 2:
                    Tool.createNoticeDialog(getActivity(),getString(R.string.notice),getString(R.string.vip_video_hint_2),handler);
                    break;
                case 101://dialog确定按钮
                    Intent intent1 = new Intent(getContext(), UpdateVipActivity.class);
                    enterActivity(intent1);
                    break;
            }
        }
    };
}
