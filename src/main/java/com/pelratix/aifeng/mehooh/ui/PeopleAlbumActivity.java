/*
 * Shows the albums of the user named by the "userId" extra in a paged two-column grid and lets the
 * viewer open them. Pull-to-refresh and load-more both call getData, which posts the page number
 * and then replaces or extends the shared list. A tap opens PhotosListActivity directly for a free
 * album, an album already bought, or one the viewer owns. Otherwise isBuy asks the server, and if
 * the album is not bought, a dialog quoting the price from getPrice leads to buy. The grid reloads
 * from page 1 on every onResume and whenever the photo list or add-album screen returns RESULT_OK.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelratix.aifeng.mehooh.bean.PeopleGalaryBean;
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

@ContentView(R.layout.activity_my_gallary)
public class PeopleAlbumActivity extends BaseActivity {
    /**
     * Title-bar button on the right; a click on it opens AddAlbumActivity with request code 101.
     */
    @ViewInject(R.id.right_iv)
    private ImageView rightIv;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.grid_view)
    private GridView gridView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    private AAComAdapter<PeopleGalaryBean> adapter;
    /**
     * Backing list for the adapter. A page-1 response replaces it with the list Gson built; later
     * pages are appended to it.
     */
    private List<PeopleGalaryBean> list = new ArrayList<>();
    /**
     * Current page, shared by the refresh listener and getData; after each successful response it
     * is overwritten with the page number the server reports.
     */
    private int page = 1;
    /**
     * Starts at 10 so that load-more is allowed before the first response arrives; after that it
     * holds the server's total page count.
     */
    private int totalPage = 10;
    /**
     * Album price text from getPrice, inserted into the purchase confirmation message; it stays
     * null until that request returns ret 1.
     */
    private String price;
    /**
     * Id of the user whose albums are listed; it is compared with the viewer's own id to decide
     * whether a paid album is theirs, and it is passed on to the photo list.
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
        userId = getIntent().getStringExtra("userId");
        loadingDialog = createLoadingDialog(context,null);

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
                // Load-more asks for the next page only while the current page is below totalPage;
                // e.g. on page 3 of 3 it just shows the no-more toast and stops the spinner.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast(R.string.no_more);
                    refreshLayout.finishLoadmore();
                }
            }
        });

        adapter = new AAComAdapter<PeopleGalaryBean>(context, R.layout.galary_item_recylerview) {
            @Override
            public void convert(AAViewHolder holder, PeopleGalaryBean itemBean) {
                ViewGroup.LayoutParams params = holder.getView(R.id.cover_layout).getLayoutParams();
                // Each cell is made square, at half of the screen width minus 30dp of spacing. On
                // a 1080px screen at density 3, 30dp is 90px, which gives (1080 - 90) / 2 = 495px
                // per side.
                params.width = params.height = (Tool.getwindowWidth(context) - Tool.dip2px(context, 30)) / 2;

                holder.getView(R.id.cover_layout).setLayoutParams(params);
                Glide.with(context).load(itemBean.getCover()).placeholder
                        (R.mipmap.default_image_ic).error(R.mipmap.default_image_ic)
                        .transform(new GlideRoundTransform(context)).into(holder.getImage(R.id.video_iv));

                holder.setText(R.id.name_tv, itemBean.getName());
                holder.setText(R.id.desc_tv, itemBean.getNum() + getString(R.string.photo_number));
                // Here only isPublic "2" marks a paid album. Such albums always keep the lock
                // icon, and the blur is removed when the viewer has bought the album or owns it.
                // Any other value shows neither view. Both views are set in every branch because
                // grid cells are reused between items.
                if(itemBean.getIsPublic().equals("2")){
                    holder.setVisiable(R.id.lock_iv, View.VISIBLE);
                    holder.setVisiable(R.id.blur_view,View.VISIBLE);
                    if(itemBean.getIsPurchase()==0){//未购买
                        // 自己的相册不模糊
                        if(userId.equals(userBean.getId())){
                            holder.setVisiable(R.id.blur_view,View.GONE);
                        }
                    }else{ //已购买
                        holder.setVisiable(R.id.blur_view,View.GONE);
                    }
                }else{
                    holder.setVisiable(R.id.lock_iv, View.GONE);
                    holder.setVisiable(R.id.blur_view,View.GONE);
                }

                // The click path compares isPublic with "1", so any other value is handled as
                // paid. A paid album that the list data marks as not bought, and that the viewer
                // does not own, goes through isBuy, which checks with the server before offering
                // the purchase.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemBean.getIsPublic().equals("1")){ // 免费 直接进入
                            goPhotoList(itemBean);
                        }else{//付费
                            if(itemBean.getIsPurchase()==0){ //未购买
                                if(userId.equals(userBean.getId())){
                                    //自己查看
                                    goPhotoList(itemBean);
                                }else{
                                    isBuy(itemBean);
                                }
                            }else {// 已经购买  直接进入
                                goPhotoList(itemBean);
                            }
                        }

                    }
                });
            }
        };

        // startRefresh triggers the listener's onRefresh, so page 1 loads through the same path as
        // a manual pull-down; getPrice runs alongside so the price is ready for the purchase
        // dialog.
        adapter.setNotShowNoData();
        gridView.setAdapter(adapter);
        refreshLayout.startRefresh();
        getPrice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every time the screen comes back to the foreground, including right after
        // onCreate, so albums added or bought on other screens show up.
        refreshLayout.startRefresh();
    }

    /**
     * The notice dialog reports the user's choice through this Handler; only message 101 starts
     * the purchase, and any other message does nothing.
     */
    private void showBuyDiaolg(final PeopleGalaryBean bean){
        Tool.createNoticeDialog(this, getString(R.string.notice), getString(R.string.buy_photo,price), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==101){ //确定 pay
                    buy(bean);
                }
            }
        });
    }

    /**
     * Checks with the server whether the viewer has already bought this album before charging. A
     * ret 1 opens the photo list, any other ret shows the purchase dialog, and a body that cannot
     * be parsed goes to httpDataError.
     */
    private void isBuy(final PeopleGalaryBean bean){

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
            obj.put("goodsId", bean.getId());
            obj.put("userid", userBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(obj.toString(), context,
                "https://api.app.example/rest/album/judgePhoto.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                arg0.printStackTrace();
                httpError(arg0);
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }

            @Override
            public void onSuccess(String arg0) {
                Log.e("请求成功", "成功" + arg0);
                BaseBean bean1 = BaseBean.praseJSONObject(arg0);
                if (bean1 != null) {
                    if(bean1.getRet()==1){  //如果以购买，数据返回1
                        goPhotoList(bean);
                    }else{
                        showBuyDiaolg(bean);
                    }
                } else {
                    httpDataError();
                }
            }

        });
    }

    /**
     * Pays for the album. On ret 1 the photo list opens straight away; otherwise the server's
     * message is shown and the grid is left as it is.
     */
    private void buy(final PeopleGalaryBean bean){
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
            obj.put("alibumId", bean.getId());
            obj.put("userId", userBean.getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(obj.toString(), context,
                "https://api.app.example/rest/order/purchaseAlbum.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                arg0.printStackTrace();
                httpError(arg0);
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }

            @Override
            public void onSuccess(String arg0) {
                Log.e("请求成功", "成功" + arg0);
                BaseBean bean1 = BaseBean.praseJSONObject(arg0);
                if (bean1 != null) {
                    if(bean1.getRet()==1){  //付款成功  直接去图片列表页面
                        ToastUtils.showToast(R.string.pay_success);
                        goPhotoList(bean);
                    }else{
                        ToastUtils.showToast(bean1.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

        });
    }


    /**
     * Fetches the album price with an empty JSON body; the data string from a ret 1 response is
     * stored in price for the confirmation dialog.
     */
    private void getPrice(){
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
        RequestParams params = Tool.getParams(obj.toString(), context,
                "https://api.app.example/rest/album/getAlibumGold.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                arg0.printStackTrace();
                httpError(arg0);
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }

            @Override
            public void onSuccess(String arg0) {
                Log.e("请求成功", "成功" + arg0);
                BaseBean bean1 = BaseBean.praseJSONObject(arg0);
                if (bean1 != null) {
                    if(bean1.getRet()==1){
                        price = bean1.getData();
                    }else{
                        ToastUtils.showToast(bean1.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

        });
    }

    /**
     * Opens the photo list with request code 101, the code onActivityResult refreshes on, passing
     * the album id, the album name and the owner's userId.
     */
    private void goPhotoList(PeopleGalaryBean bean) {
        Intent intent = new Intent(context,PhotosListActivity.class);
        intent.putExtra("id",bean.getId());
        intent.putExtra("name",bean.getName());
        intent.putExtra("userId",userId);
        enterActivity(intent,101);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back_iv, R.id.right_iv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.right_iv:
                Intent intent = new Intent(context,AddAlbumActivity.class);
                enterActivity(intent,101);
                break;
        }
    }

    /**
     * Loads one page of albums for userId, as seen by the viewer, with ten albums per page.
     */
    private void getData() {

        // Both refresh indicators are stopped on the early returns because no request is made, so
        // onFinished will not run to stop them.
        if (!HttpUtil.isNetworkConnected(context)) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            noNetError();
            return;
        }

        if(userBean==null) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            goLogin();
            return;
        }

        dialogShow();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userBean.getId());
            obj.put("toUserid", userId);
            // The page sent is the current field value, which onLoadMore has already incremented
            // or onRefresh has reset to 1.
            obj.put("page",page);
            obj.put("pageSize",10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(obj.toString(), context,
                "https://api.app.example/rest/album/getListByUserId.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                arg0.printStackTrace();
                httpError(arg0);
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                dialogDismiss();
            }

            @Override
            public void onSuccess(String arg0) {
                Log.e("请求成功", "成功" + arg0);
                BaseBean bean = BaseBean.praseJSONObject(arg0);
                if (bean != null) {
                    if(bean.getRet()==1){
                        DragBaseBean base = DragBaseBean.PraseJSONObject(bean.getData());
                        // The server's page and total replace the local values, so the next
                        // load-more compares against what the server reported; e.g. a response
                        // with page 2 and totalPage 2 makes the next load-more stop.
                        totalPage = base.getTotalPage();
                        page = base.getPage();
                        Gson gson = new Gson();
                        List<PeopleGalaryBean> listBean = new ArrayList<>();
                        // A TypeToken keeps the generic element type past erasure, so Gson builds
                        // PeopleGalaryBean objects rather than plain maps.
                        Type type = new TypeToken<ArrayList<PeopleGalaryBean>>() {}.getType();
                        listBean = gson.fromJson(base.getList(), type);
                        if(listBean!=null){
                            // If Gson returns a null list, the current list is kept, but the
                            // adapter is still reset and redrawn below.
                            if(page==1){
                                list = listBean;
                            }else{
                                list.addAll(listBean);
                            }
                        }
                        adapter.resetData(list);
                        adapter.notifyDataSetChanged();
                    }else{
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // goPhotoList and the add-album button both use request code 101, so RESULT_OK from either
        // screen reloads the grid from page 1.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            refreshLayout.startRefresh();
        }
    }
}
