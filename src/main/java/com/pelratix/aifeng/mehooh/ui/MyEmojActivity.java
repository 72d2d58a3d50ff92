/*
 * Shows a paged catalogue of emoji packs and hides the buy button on packs the user already owns.
 * Each onResume runs getEmoj, which loads up to 50 owned items into myList and then starts a
 * pull-to-refresh. That refresh resets page to 1 and calls getData, which replaces or extends list
 * and redraws the adapter. The adapter binds each row and opens the payment or detail screen from
 * it. Separately, InitTopNewsImages builds banner pages and dot indicators from bannerList. A
 * timer sends SET_VIEWPAGER messages to handler to advance the pager, and the page-change listener
 * keeps the dots and viewPagerCount in step.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.AAComAdapter;
import com.pelratix.aifeng.mehooh.adapter.AAViewHolder;
import com.pelratix.aifeng.mehooh.adapter.MyPagerAdapter;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.tencent.qcloud.tim.uikit.component.DragBaseBean;
import com.pelratix.aifeng.mehooh.bean.EmojItemBean;
import com.pelratix.aifeng.mehooh.bean.HomeBanner;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的表情
 */
@ContentView(R.layout.activity_my_emoj)
public class MyEmojActivity extends BaseActivity {

    /**
     * Message code the timer task sends to handler; handleMessage acts on no other code.
     */
    private static final int SET_VIEWPAGER = 3;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.right_tv)
    private TextView rightTv;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.listview)
    private ListView listView;
    /**
     * Built in initView; getData hands it every new catalogue list.
     */
    private AAComAdapter<EmojItemBean> adapter;
    @ViewInject(R.id.scrollimg)
    private ViewPager banner;
    @ViewInject(R.id.pointline)
    private LinearLayout pointLineLayout;
    /**
     * Created at most once, by the first InitTopNewsImages call; the null check stops later calls
     * from scheduling a second repeating task.
     */
    private Timer timer;
    /**
     * Index of the next banner page the auto-advance will show; the page-change listener also
     * overwrites it after a swipe.
     */
    private int viewPagerCount = 0;
    private List<HomeBanner> bannerList = new ArrayList<HomeBanner>();
    private List<EmojItemBean> list = new ArrayList<EmojItemBean>();
    /**
     * Goods ids of packs the user owns, filled by getEmoj. The adapter compares each catalogue
     * item's getId() against it, and the detail screen receives it too.
     */
    private List<String> myList = new ArrayList<>();
    /**
     * page is the page sent in the next getData request and totalPage is the count reported by the
     * server. Load-more increments page only while page < totalPage, e.g. page 2 of 3 requests
     * page 3, and page 3 of 3 shows the no-more toast.
     */
    private int page=1;
    private int totalPage=1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView, which writes to titleTv, listView and
        // refreshLayout.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.my_emoj);
        // Read once here; getData and getEmoj send the user to login instead of requesting when it
        // is null.
        userBean=getUserBean();
        loadingDialog=createLoadingDialog(context,null);
         adapter=new AAComAdapter<EmojItemBean>(context,R.layout.emoj_item_layout) {
            @Override
            public void convert(AAViewHolder holder, final EmojItemBean item) {
                holder.setText(R.id.name_tv,item.getTitle());
                holder.setText(R.id.buy_num_tv,item.getNum()+getString(R.string.emoj_user_num));
                Glide.with(context).load(item.getCover()).into(holder.getImage(R.id.cover_iv));
                holder.setText(R.id.buy_btn,item.getPrice()+getString(R.string.emoj_price_buy));
                // Rows are recycled, so the visibility is set in both branches; otherwise a hidden
                // button could carry over to a pack the user does not own.
                if(myList!=null&&myList.contains(item.getId())){
                    holder.setVisiable(R.id.buy_btn,View.GONE);
                }else{
                    holder.setVisiable(R.id.buy_btn,View.VISIBLE);
                }
                // Set on every bind so a recycled row's button acts on the item it currently
                // shows.
                holder.getView(R.id.buy_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context,PayGoldCoinActivity.class);
                        intent.putExtra("bean",item);
                        // Opens the payment screen for this row's pack, with request code 101.
                        enterActivity(intent,101);
                    }
                });
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context,EmojDetailActivity.class);
                        intent.putExtra("bean",item);
                        // The cast is needed for putExtra; the list is created as an ArrayList,
                        // which is Serializable.
                        intent.putExtra("list", (Serializable) myList);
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
                // Pull-down always restarts at the first page, so getData replaces list instead of
                // appending.
                page=1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if(page<totalPage){
                    page+=1;
                    getData();
                }else{
                    // The loading footer must be closed here because no request runs whose
                    // onFinished would close it.
                    refreshLayout.finishLoadmore();
                    ToastUtils.showToast(R.string.no_more);
                }

            }
        });
        getBanner();
    }

    @Event(type= View.OnClickListener.class,value = {R.id.back_iv})
    private void onClick(View v){
        int id=v.getId();
        if(id==R.id.back_iv){
            exitActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again whenever the user returns to this screen, so owned packs
        // are re-read before the catalogue reloads.
        getEmoj();
    }

    /**
     * Both early exits close the refresh and load-more indicators themselves, because no request
     * runs and onFinished is never reached.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(context)) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            noNetError();
            return;
        }
        if(userBean==null){
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            goLogin();
            return;
        }

        // The dialog is closed in onFinished, which xUtils calls after success, error or
        // cancellation.
        dialogShow();
        JSONObject obj = new JSONObject();
        try {
            obj.put("page",page);
            // Ten items per page; page is the field set by refresh or load-more.
            obj.put("pageSize", 10);
            obj.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(obj.toString(), context,
                "https://www.api-server.example/rest/goods/getlist.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("\u8bf7\u6c42\u6210\u529f", "\u6210\u529f" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean
                                .getData());
                        // The server's page value overwrites the local one, so the next load-more
                        // increments from the page actually returned.
                        totalPage = bean1.getTotalPage();
                        page = bean1.getPage();
                        Gson gson = new Gson();
                        List<EmojItemBean> tlis = new ArrayList();
                        // A TypeToken is needed because the element type of a generic list is
                        // erased at runtime and Gson could not otherwise build EmojItemBean
                        // objects.
                        Type type = new TypeToken<ArrayList<EmojItemBean>>() {
                        }.getType();
                        tlis = (List<EmojItemBean>) gson.fromJson(bean1.getList(), type);
                        if (tlis != null) {
                            // Page 1 replaces the list and later pages append. When parsing yields
                            // null, list is left as it was but still re-bound below.
                            if (page == 1) {
                                list = tlis;
                            } else {
                                list.addAll(tlis);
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
                httpError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs on every outcome, so both pull indicators always stop here, whatever the
                // response.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                dialogDismiss();
            }
        });
    }


    /**
     * Reads only the first page of at most 50 owned items.
     */
    private void getEmoj(){
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        if(userBean==null){
            goLogin();
            return;
        }
        dialogShow();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid",userBean.getId());
            obj.put("page",1);
            obj.put("pageSize", 50);
            obj.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(obj.toString(), context,
                "https://www.api-server.example/rest/user/getUserGiftlist.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("\u8bf7\u6c42\u8868\u60c5\u6210\u529f", "\u6210\u529f" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean
                                .getData());
                        Gson gson = new Gson();
                        List<EmojItemBean> tlis = new ArrayList();
                        Type type = new TypeToken<ArrayList<EmojItemBean>>() {
                        }.getType();
                        tlis = (List<EmojItemBean>) gson.fromJson(bean1.getList(), type);
                        if (tlis != null) {
                            for(int i=0;i<tlis.size();i++){
                                // Owned entries are matched by getGoodsid(), the value the adapter
                                // compares with a catalogue item's getId().
                                myList.add(tlis.get(i).getGoodsid());
                            }
                        }
                        // Triggers onRefresh and so getData, which means the catalogue is drawn
                        // only after myList has been filled and the buy buttons are decided on it.
                        refreshLayout.startRefresh();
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
                httpError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }



    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try{
                if (msg.what == SET_VIEWPAGER) {
                    // While viewPagerCount is below the banner count it shows that page and counts
                    // up; once it reaches the count it jumps back to page 0 and resets, e.g. with
                    // two banners a count of 2 wraps to 0.
                    if (viewPagerCount < bannerList.size()) {
                        banner.setCurrentItem(viewPagerCount, true);
                        viewPagerCount++;
                    }else{
                        banner.setCurrentItem(0, true);
                        viewPagerCount = 0;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Builds one page view and one dot per banner in the same order, so dot index equals page
     * index; the first dot starts as selected (point0) and the rest as unselected (point1).
     */
    private void InitTopNewsImages(ViewPager scroll_image) {
        List<View> pageItems = new ArrayList<View>();
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(pageItems);
        scroll_image.setAdapter(pagerAdapter);
        scroll_image
                .setOnPageChangeListener(new MyHeadViewOnPageChangeListener(pointLineLayout));
        try {
            // Clears old dots so a second build does not leave extra indicators.
            pointLineLayout.removeAllViews();
            for (int l = 0; l < bannerList.size(); l++) {
                View view = getLayoutInflater().inflate(
                        R.layout.banner_layout, null);
                ImageView famousImg = view
                        .findViewById(R.id.famousImg);
                Glide.with(context).load(bannerList.get(l).getImgurl())
                        .error(R.mipmap.default_banner_image)
                        .into(famousImg);
                ImageView group_item_view = new ImageView(context);
                group_item_view.setPadding(Tool.dip2px(context, 4.0F), 0, 0, 0);

                if (l == 0) {
                    group_item_view.setImageResource(R.mipmap.point0);
                } else {
                    group_item_view.setImageResource(R.mipmap.point1);
                }
                // The tag records the dot's page index.
                group_item_view.setTag(l);
                pointLineLayout.addView(group_item_view);
                pageItems.add(view);
            }
            // The adapter was given pageItems while it was still empty, so it must be told that
            // pages were added.
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SET_VIEWPAGER);
            }
        };
        if (timer == null) {
            // A daemon timer does not keep the process alive on its own.
            timer = new Timer(true);
            timer.schedule(task, 1000, 4000); // 延时1000ms循环执行，4000ms执行一次
        }
    }

    /**
     * Highlights the dot of the selected page and records that page in viewPagerCount.
     */
    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private LinearLayout ll;

        public MyHeadViewOnPageChangeListener(LinearLayout ll) {
            this.ll = ll;
        }

        @Override
        public void onPageSelected(int arg0) {
            for (int i = 0; i < ll.getChildCount(); i++) {
                ImageView iv = (ImageView) ll.getChildAt(i);
                iv.setImageResource(R.mipmap.point1);
            }
            // Relies on the dots having been added in page order, one per page, so child arg0 is
            // the dot for page arg0.
            ImageView iv = (ImageView) ll.getChildAt(arg0);
            iv.setImageResource(R.mipmap.point0);
            // Auto-advance then continues from the page the user swiped to, not from where the
            // timer had reached.
            viewPagerCount = arg0;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    private void getBanner() {
    }


}
