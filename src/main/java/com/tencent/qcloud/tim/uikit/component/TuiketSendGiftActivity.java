/*
 * Shows a paged grid of gifts fetched from a remote goods list and buys the gift the user taps for
 * the receiver whose id comes in the launching intent's "id" extra. Pull-to-refresh and load-more
 * both go through getData, which posts the current page, unwraps the reply with BaseBean and
 * DragBaseBean, then replaces or extends the shared list and hands it to the adapter. A tapped
 * cell is stored in selected, which the adapter reads to draw the check mark. The send button
 * posts a purchase for selected; on success it returns the gift's cover URL with result code 1 and
 * closes.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.GiftBean;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.TUIKitTool;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.qcloud.tim.uikit.utils.TuikitSqlUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TuiketSendGiftActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "TuiketSendGiftActivity";
    private GridView gridView;
    private GiftAdapter adapter;
    private ArrayList<GiftBean> list = new ArrayList<>();
    private TwinklingRefreshLayout refreshLayout;
    /**
     * page holds the page last requested or reported by the server; totalPage comes from the
     * server and decides whether load-more fetches anything.
     */
    private int page = 1, totalPage = 1;
    /**
     * Stays null until a cell is tapped; getView matches it by id, so the mark survives a reload
     * that brings back an item with the same id.
     */
    public GiftBean selected;
    private String receiverId;
    private TextView titleTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuikit_activity_send_gift);
        initView();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redrawing the whole grid is what moves the check mark from the old cell to the
                // new one.
                selected = adapter.getItem(position);
                adapter.notifyDataSetChanged();
            }
        });

    }

    protected void initView(){
        gridView = findViewById(R.id.grid_view);
        refreshLayout = findViewById(R.id.refresh);
        titleTv = findViewById(R.id.title_tv);
        titleTv.setText(R.string.file);
        ImageView back = findViewById(R.id.back_iv);
        Button sendBtn = findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        receiverId = getIntent().getStringExtra("id");
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always goes back to page 1, so onSuccess replaces the list instead of
                // appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // A fetch happens only while the server reports more pages. Otherwise the spinner
                // is stopped here, because no request will reach onFinished to stop it.
                if ( page < totalPage ) {
                    page++;
                    getData();
                }else{
                    refreshLayout.finishLoadmore();
                }
            }
        });
        // The adapter starts empty; onSuccess later points it at the loaded list.
        adapter = new GiftAdapter(this,new ArrayList<GiftBean>());
        gridView.setAdapter(adapter);
        // startRefresh fires onRefresh, so the first page loads as soon as the view is built.
        refreshLayout.startRefresh();
    }

    private void getData() {
        JSONObject json = new JSONObject();
        try {
            // Asks for 10 gifts per page of the current page number, with type "2" sent as a
            // string.
            json.put("page", page);
            json.put("pageSize", 10);
            json.put("type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = TUIKitTool.getParams(json.toString(), getApplicationContext(),
                "https://shop.example/app/rest/goods/getlist.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    if (baseBean.getRet() == 1) {
                        DragBaseBean bean = DragBaseBean.PraseJSONObject(baseBean.getData());
                        // The server's page values overwrite the local counters, so load-more
                        // continues from what was actually returned. For example, a reply of page
                        // 2 with totalPage 5 allows three more fetches (pages 3, 4 and 5), after
                        // which 5 < 5 fails.
                        totalPage = bean.getTotalPage();
                        page = bean.getPage();
                        Gson gson = new Gson();
                        ArrayList<GiftBean> newList = new ArrayList<>();
                        // The TypeToken keeps the generic element type, so Gson builds GiftBean
                        // objects. A null list string makes fromJson return null, which leaves the
                        // current list as it is.
                        Type type = new TypeToken<ArrayList<GiftBean>>() {
                        }.getType();
                        newList =
                                gson.fromJson(bean.getList(), type);
                        if ( newList != null  ) {
                            // Page 1 replaces the list and later pages append to it.
                            if ( page == 1 ) {
                                list = newList;
                            } else {
                                list.addAll(newList);
                            }
                        }
                        // After page 1 the adapter and the activity share one list object, so the
                        // addAll on later pages is what the adapter shows.
                        adapter.list = list;
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so both spinners stop whichever
                // gesture started the request.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * Posts a purchase of one unit of the selected gift for receiverId, identifying the sender by
     * its stored TIM identifier.
     */
    private void sendGift(){
        JSONObject json = new JSONObject();
        try {
            json.put("timId", TuikitSqlUtil.getUser().getTimIdentifier());
            json.put("id",selected.getId());
            json.put("num","1");
            json.put("type","2");
            json.put("giveuserid",receiverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        TUIKitLog.e("ssss","herer is ob===>" + json.toString());
        RequestParams params = TUIKitTool.getParams(json.toString(), this,
                "https://shop.example/app/rest/goods/bugGoods.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                TUIKitLog.e(TAG, "result ===>" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if ( bean != null ) {
                    // The server's message is shown whatever ret is; only a ret of 1 returns to
                    // the caller.
                    ToastUtil.toastShortMessage(bean.getMsg());
                    if ( bean.getRet() == 1 ) {
                        Intent data = new Intent();
                        data.putExtra("url",selected.getCover());
                        // The caller gets result code 1 and the chosen gift's cover under "url".
                        setResult(1,data);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.back_iv ) {
            finish();
        } else if ( v.getId() == R.id.send_btn ) {
            // Sending needs a selection; without one a toast is shown and no request is made.
            if ( selected != null )
                sendGift();
            else
                ToastUtil.toastShortMessage(getString(R.string.please_choose_gift));
        }
    }

    /**
     * This is an inner class, so getView reads the activity's selected field directly.
     */
    public class GiftAdapter extends BaseAdapter {
        /**
         * Kept public so onSuccess can swap in the loaded list.
         */
        public ArrayList<GiftBean> list;
        private Context context;

        public GiftAdapter(Context context, ArrayList<GiftBean> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public GiftBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so the click listener goes by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view reuses the holder stored in its tag, so the findViewById lookups
            // happen only when a cell is first inflated.
            if (convertView == null) {
                viewHolder = new ListViewItem();
                convertView = LayoutInflater.from(context).inflate(R.layout.tuikit_gift_item_layout, null);
                viewHolder.select_iv = convertView.findViewById(R.id.select_iv);
                viewHolder.image = convertView.findViewById(R.id.image);
                viewHolder.gift_num_tv = convertView.findViewById(R.id.gift_num_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListViewItem) convertView.getTag();
            }
            GiftBean bean = list.get(position);
            Glide.with(context).load(bean.getCover()).into(viewHolder.image);
            // The price is turned into text by concatenation, so setText does not treat a number
            // as a resource id.
            viewHolder.gift_num_tv.setText("" + bean.getPrice());
            if (selected != null && selected.getId().equals(bean.getId())) {
                viewHolder.select_iv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.select_iv.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * The holder is a single shared field, and it is only meaningful within the current
         * getView call.
         */
        private ListViewItem viewHolder;

        public class ListViewItem {
            private ImageView image;
            private ImageView select_iv;
            private TextView gift_num_tv;
        }
    }
}
