/*
 * Shows a vertical, full-screen pager of videos passed in through the launching Intent, starting
 * at the page given by "index", and plays the video on the selected page. Whether a page may play
 * depends on Tool.isVip: a result of 2 always plays, a result of 1 plays up to six distinct video
 * ids per day tracked in the shared string "video", and anything else asks the user to open VIP.
 * Pull-to-refresh is enabled only on the first page and load-more only on the last. getData
 * fetches a page from the server and either replaces the list (page 1) or appends to it, then
 * pushes it to the adapter. The Handler below carries dialog and navigation events from the
 * adapter, from Tool.createNoticeDialog and from this class.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.dueeeke.videoplayer.util.L;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.Tiktok2Adapter;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.tencent.qcloud.tim.uikit.component.DragBaseBean;
import com.pelratix.aifeng.mehooh.bean.HomeVideo;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;
import com.pelratix.aifeng.mehooh.utils.cache.PreloadManager;
import com.pelratix.aifeng.mehooh.widget.VerticalViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_tiktok2)
public class TikTok2Activity extends BaseActivity {

    private VerticalViewPager mViewPager;
    private Tiktok2Adapter mTiktok2Adapter;
    /**
     * Page to show and play first; decremented when a leading entry without id is dropped, so it
     * still points at the same video.
     */
    private int index=0;
    private List<HomeVideo> mVideoList;
    /**
     * 滚动的方向
     */
    private boolean mIsReverseScroll;
    /**
     * 当前选中页面的位置
     */
    private int mCurrentPosition;
    private TwinklingRefreshLayout refreshLayout;
    private   PreloadManager mPreloadManager;
    /**
     * Page whose video was last started by startPlay; compared against new positions to find
     * scroll direction and to skip restarting the current video.
     */
    private int mPlayingPosition;
    /**
     * page starts at 1 and totalPage at 2, so the first load-more is allowed before any server
     * reply has set the real total.
     */
    private int page=1;
    private int totalPage=2;
    private String userId;
    private String search;
    /**
     * Message codes: 0 and 102 close this screen, 101 opens UpdateVipActivity, 1 and 2 show notice
     * dialogs. The dialogs receive this same handler, so their answers can come back here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                exitActivity();
            }else if (msg.what==1) {
                Tool.createNoticeDialog(TikTok2Activity.this, getString(R.string.notice), getString(R.string.vip_video_hint_2), handler);
                return;
            }else if (msg.what==2) {
                Tool.createNoticeDialog(TikTok2Activity.this, getString(R.string.open_vip), getString(R.string.vip_video_hint), handler);
                return;
            }else if (msg.what==101) {
                Intent intent = new Intent(TikTok2Activity.this, UpdateVipActivity.class);
                enterActivity(intent);
                return;
            }else if (msg.what==102) {
                exitActivity();
                return;
            }
        }
    };
    /**
     * Selects the list filter in getData: 1 filters by userId, 2 by the search title, 0 sends no
     * filter.
     */
    private int type = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        userBean=getUserBean();
        // Without a logged-in user the VIP checks in onPageSelected cannot run, so the screen
        // sends the user to log in and closes.
        if (userBean==null){
            goLogin();
            exitActivity();
            return;
        }
        mVideoList= (List<HomeVideo>) getIntent().getSerializableExtra("videoList");
        type = getIntent().getIntExtra("type",0);
        userId=getIntent().getStringExtra("userId");
        search=getIntent().getStringExtra("search");
         index=getIntent().getIntExtra("index",0);
        // Only the first entry is checked; a list whose first item has an empty id loses that
        // item, and index shifts down by one to match.
        if (mVideoList!=null&&mVideoList.size()!=0&&TextUtils.isEmpty(mVideoList.get(0).getId())){
            mVideoList.remove(0);
            index--;
        }
        initViewPager();
        refreshLayout=findViewById(R.id.refresh);
        mPreloadManager=PreloadManager.getInstance(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Here page is still the last page the server confirmed, so page < totalPage means
                // more pages exist.
                if (page < totalPage) {
                    page++;
                    getData();
                    // The request has taken the next page. Only its answer moves page on, so a
                    // failed load-more asks for the same page again.
                    page--;

                } else {
                    refreshLayout.setEnableLoadmore(false);
                    refreshLayout.setEnableOverScroll(false);
                    refreshLayout.finishLoadmore();
                    ToastUtils.showToast(R.string.no_more);
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Without a network both refresh indicators are stopped here, because onFinished will not
        // run when no request is sent.
        if (!HttpUtil.isNetworkConnected(context)) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            noNetError();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            // Fixed page size of 10; the server's reply sets page and totalPage.
            jsonObject.put("pageSize", 10);
            if (type == 1) {
                jsonObject.put("userid", userId);
            }else if (type == 2) {
                jsonObject.put("title", search);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(jsonObject.toString(), context,"https://api.example/rest/video/getlist.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.e("请求成功",  "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    // ret == 1 is treated as success; any other ret shows the server's msg and
                    // leaves the list unchanged.
                    if (baseBean.getRet() == 1) {
                        DragBaseBean dragBaseBean = DragBaseBean.PraseJSONObject(baseBean.getData());
                          totalPage = dragBaseBean.getTotalPage();
                         page = dragBaseBean.getPage();
                        Gson gson = new Gson();
                        List<HomeVideo> dataList = new ArrayList<>();
                        // This local Type named type hides the int field type inside this
                        // callback.
                        Type type = new TypeToken<ArrayList<HomeVideo>>() {
                        }.getType();
                        dataList = gson.fromJson(dragBaseBean.getList(), type);
                        if (dataList != null) {
                            // page now comes from the server, so a page-1 answer (refresh)
                            // replaces the whole list while later pages are appended.
                            if (page == 1) {
                                mVideoList = dataList;
                            } else {
                                mVideoList.addAll(dataList);
                            }
                        }
                        mTiktok2Adapter.setData(mVideoList);
                        mTiktok2Adapter.notifyDataSetChanged();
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                dialogDismiss();
            }
        });
    }


    private void initViewPager() {
        mViewPager = findViewById(R.id.vvp);
        // Keeps four pages on each side attached, so startPlay can find the view for a nearby
        // position among the pager's children.
        mViewPager.setOffscreenPageLimit(4);
        mTiktok2Adapter = new Tiktok2Adapter(mVideoList,handler);
        mViewPager.setAdapter(mTiktok2Adapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setCurrentItem(index);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Direction is judged against the playing page, not the previous scroll position;
                // when both are equal the last direction is kept.
                if (position > mPlayingPosition) {
                    mIsReverseScroll = false;
                } else if (position < mPlayingPosition) {
                    mIsReverseScroll = true;
                }
                //下拉刷新
                if (position==0) {
                    refreshLayout.setEnableRefresh(true);
                }else {
                    refreshLayout.setEnableRefresh(false);
                }
                //上拉加载更多
                if (position==mVideoList.size()-1) {
                    refreshLayout.setEnableLoadmore(true);//开启上拉加载更多
                    refreshLayout.setEnableOverScroll(true);//开启上拉越界回滚
                }else {
                    refreshLayout.setEnableLoadmore(false);//禁用上拉加载更多
                    refreshLayout.setEnableOverScroll(false);//禁用上拉越界回滚
                }
            }

            @Override
            public void onPageSelected(int position) {
                //新选中的索引和正在播放的索引不相等时才播放
                super.onPageSelected(position);
                mCurrentPosition = position;
                // Returns early when the selected page is already playing, e.g. selecting page 0
                // at start while mPlayingPosition is still 0.
                if (position == mPlayingPosition) {
                    return;
                }
                // Tool.isVip is evaluated twice, once per branch, with the same end dates.
                if (Tool.isVip(userBean.getEnddate(),userBean.getVipenddate())==2){
                    startPlay(position);
                    return;
                }else  if (Tool.isVip(userBean.getEnddate(),userBean.getVipenddate())==1){
                    if (Tool.isToday(context)){
                        String s=Tool.getStringShared(context,"video");
                        // Example: s = "a,b,c,d,e" splits into 5 parts, so new id f is appended
                        // giving "a,b,c,d,e,f"; a later id g then finds 6 parts and is not
                        // contained, so message 1 shows the limit dialog. Ids already in s still
                        // play.
                        if (s.split(",").length<6){
                            if (!s.contains(mVideoList.get(position).getId())){
                                s=s+","+mVideoList.get(position).getId();
                                Tool.setStringShared(context,"video",s);
                            }
                            startPlay(position);
                            return;
                        }else {
                            if (s.contains(mVideoList.get(position).getId())){
                                startPlay(position);
                                return;
                            }else {
                                handler.sendEmptyMessage(1);
                                return;
                            }
                        }
                    }else {
                        // On a new day the stored string is reset to just this video's id,
                        // starting the daily count again.
                        Tool.setStringShared(context,"video",mVideoList.get(position).getId());
                        startPlay(position);
                        return;
                    }
                }else {
                    handler.sendEmptyMessage(2);
                    return;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Preloading is paused while the user drags and resumed when the pager settles,
                // but only while the selected page differs from the playing one.
                if (mCurrentPosition == mPlayingPosition) return;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadManager.resumePreload(mCurrentPosition, mIsReverseScroll);
                } else {
                    mPreloadManager.pausePreload(mCurrentPosition, mIsReverseScroll);
                }
            }
        });
        // Posted so it runs after the pager has laid out its pages; startPlay only searches
        // attached child views, and before layout it would find none and play nothing.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                startPlay(index);
            }
        });
    }

    /**
     * 开始播放
     * Start playing
     *
     * @param position 列表位置
     */
    private void startPlay(int position) {
        // Finds the attached page whose ViewHolder position matches; if none matches, nothing
        // plays and mPlayingPosition stays unchanged.
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPager.getChildAt(i);
            Tiktok2Adapter.ViewHolder viewHolder = (Tiktok2Adapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition != position) continue;
            VideoView videoView = itemView.findViewById(R.id.video_view);
            HomeVideo tiktokBean = mVideoList.get(position);
            // The URL is passed through PreloadManager so that playback goes through its preload
            // cache handling.
            String playUrl = mPreloadManager.getPlayUrl(tiktokBean.getVideourl());
            L.i("startPlay: " + "position: " + position + "  url: " + playUrl);
            videoView.setUrl(playUrl);
            videoView.start();
            mPlayingPosition = position;
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the video player through VideoViewManager's shared instance while the screen is
        // hidden; onResume resumes it.
        VideoViewManager.instance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoViewManager.instance().resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and cancels every pending preload task so nothing keeps loading
        // after the screen is gone.
        VideoViewManager.instance().release();
        if (mPreloadManager != null) {
            mPreloadManager.removeAllPreloadTask();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
