/*
 * Shows a paged grid of photo albums, either the signed-in user's or those of the user whose id
 * arrives in the "userId" extra. The refresh listener sets page and calls getData, which posts
 * that page to the album list endpoint. The callback then replaces or extends list from the
 * server's answer and hands it to the adapter. page and totalPage are shared between the listener
 * and that callback, and each request's onFinished closes the refresh indicators and the loading
 * dialog. Returning with RESULT_OK from an album or from album creation starts a fresh refresh.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.pelratix.aifeng.mehooh.bean.GalaryBean;
import com.pelratix.aifeng.mehooh.utils.GlideRoundTransform;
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
 * 我的相册
 */
@ContentView(R.layout.activity_my_gallary)
public class MyGallaryActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.grid_view)
    private GridView gridView;
    /**
     * Built in initView before the first refresh starts, because the request callback calls
     * resetData on it.
     */
    private AAComAdapter<GalaryBean> adapter;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Rows the adapter shows. A first-page answer replaces this reference with the parsed list,
     * and later pages are appended to it.
     */
    private List<GalaryBean> list =new ArrayList<>();
    /**
     * Page last confirmed by the server. A pull sets it to 1, and getData sends it in the request.
     */
    private int page = 1;
    /**
     * Starts at 10, so load-more is allowed before any answer arrives. Each successful answer
     * replaces it with the server's total.
     */
    private int totalPage = 10;

    @ViewInject(R.id.right_iv)
    private ImageView rightIv;

    /**
     * Null or empty means the signed-in user's own albums. Otherwise it is sent as the request's
     * userid and passed on to the photo list.
     */
    private String userId;
    private StaggeredGridLayoutManager layoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(getString(R.string.gallery));
        userBean = getUserBean();
        rightIv.setImageResource(R.mipmap.add_ic);
        userId = getIntent().getStringExtra("userId");

        // The add button only appears when no other user's id was given.
        if(TextUtils.isEmpty(userId)){
            rightIv.setVisibility(View.VISIBLE);
        }else {
            rightIv.setVisibility(View.GONE);
        }

        // Created once here and reused by dialogShow and dialogDismiss around every request.
        loadingDialog =createLoadingDialog(context,null);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull always restarts from page 1, so its answer replaces the whole list.
                page =1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // When page has reached totalPage, no request is sent, so the load-more indicator
                // has to be closed here.
                if(page< totalPage){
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

        adapter =new AAComAdapter<GalaryBean>(context,R.layout.galary_item_recylerview) {
            @Override
            public void convert(AAViewHolder holder, GalaryBean item) {
                ViewGroup.LayoutParams layoutParams = holder.getView(R.id.cover_layout).getLayoutParams();
                // Two square columns share the window width minus 30 dp. For example, a 1080 px
                // window where 30 dp is 90 px gives (1080 - 90) / 2 = 495 px per cover.
                int itemWidth = (Tool.getwindowWidth(context) - Tool.dip2px(context, 30)) / 2;
                layoutParams.width=itemWidth;
                layoutParams.height=itemWidth;
                holder.getView(R.id.cover_layout).setLayoutParams(layoutParams);


                Glide.with(context).load(item.getCover()).placeholder(R.mipmap.default_image_ic).error(R.mipmap.default_image_ic).transform(new GlideRoundTransform(context)).into(holder.getImage(R.id.video_iv));
                holder.setText(R.id.name_tv,item.getName());
                holder.setText(R.id.desc_tv,item.getNum()+getString(R.string.photo_number));

                // Only the value "2" shows the lock. Any other value hides it, which resets a
                // reused item view.
                if(item.getIsPublic().equals("2")){
                    holder.setVisiable(R.id.lock_iv,View.VISIBLE);
                }else {
                    holder.setVisiable(R.id.lock_iv,View.GONE);
                }


                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =new Intent(context,PhotosListActivity.class);
                        intent.putExtra("id",item.getId());
                        intent.putExtra("name",item.getName());
                        intent.putExtra("userId",userId);
                        // Request code 101 lets onActivityResult refresh the grid when the photo
                        // list finishes with RESULT_OK.
                        enterActivity(intent,101);
                    }
                });

            }
        };


        adapter.setNotShowNoData();
        gridView.setAdapter(adapter);
        // Runs only after the listener and adapter are set, so the onRefresh above performs the
        // first load of page 1.
        refreshLayout.startRefresh();
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back_iv,R.id.right_iv})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.right_iv:
                // Uses the same request code 101, so a newly created album also triggers a refresh
                // on return.
                enterActivity(new Intent(context,AddAlbumActivity.class),101);
                break;
        }
    }

    private void getData(){
        // Both early returns close the load-more and refresh indicators themselves, because no
        // request callback will run to do it.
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
            // A non-empty userId extra takes priority over the signed-in user's id.
            object.put("userid",!TextUtils.isEmpty(userId)?userId:userBean.getId());
            object.put("page",page);
            object.put("pageSize",10);
        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(object.toString(),context, "https://www.vlog-api.example/rest/album/getlist.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功","成功"+result);
                BaseBean baseBean =BaseBean.praseJSONObject(result);
                if(baseBean != null){
                    // A ret of 1 marks success. Any other value shows the server's msg and leaves
                    // list and the page counters unchanged.
                    if(baseBean.getRet() == 1){
                        DragBaseBean dragBaseBean =DragBaseBean.PraseJSONObject(baseBean.getData());
                        totalPage=dragBaseBean.getTotalPage();
                        // The server's page overrides the local one and decides the branch below.
                        // Page 1 replaces list, while for example page 3 appends ten more albums
                        // to it.
                        page = dragBaseBean.getPage();

                        Gson gson =new Gson();
                        List<GalaryBean> infoList =new ArrayList<>();
                        Type type =new TypeToken<ArrayList<GalaryBean>>(){}.getType();
                        infoList=gson.fromJson(dragBaseBean.getList(),type);

                        // A null parse leaves list as it was, but the adapter is still redrawn.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 with RESULT_OK reloads. startRefresh goes through onRefresh and so
        // starts again from page 1.
        if(requestCode==101 && resultCode== RESULT_OK){
            refreshLayout.startRefresh();
        }
    }
}
