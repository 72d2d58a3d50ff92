/*
 * Shows one emoji item passed in by the launching Intent: its cover, title, introduction, a price
 * on the buy button, and a four-column grid of its images loaded with Glide. onCreate injects the
 * views, then initView reads the "bean" and "list" extras and fills them in. The buy button is
 * hidden when the item's id is in the passed list; otherwise it opens PayGoldCoinActivity with
 * request code 101, and a RESULT_OK from there closes this screen. buy() posts a purchase request
 * and closes the screen when the server answers with ret 1.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.AAComAdapter;
import com.pelratix.aifeng.mehooh.adapter.AAViewHolder;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.EmojItemBean;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_emoj_detail)
public class EmojDetailActivity extends BaseActivity {


    @ViewInject(R.id.emoj_head_iv)
    private ImageView topIv;

    @ViewInject(R.id.desc_tv)
    private TextView descTv;

    @ViewInject(R.id.name_tv)
    private TextView nameTv;

    @ViewInject(R.id.grid_view)
    private GridView gridView;

    @ViewInject(R.id.buy_btn)
    private Button buyBtn;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    /**
     * Item taken from the "bean" extra; every text, the price and the image URL list come from it,
     * so initView throws if the extra is absent.
     */
    private EmojItemBean bean1;

    /**
     * Image URLs split from the item, backing the grid adapter.
     */
    private List<String> list = new ArrayList<>();
    private AAComAdapter<String> adapter;
    /**
     * Side in pixels of each square grid cell, set in initView before the adapter is built and
     * read in convert.
     */
    private int width = 0;
    /**
     * Ids from the "list" extra; this becomes null when that extra is missing, which the
     * visibility check allows for.
     */
    private List<String> myList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @Event handlers, which initView needs before it writes
        // into the views.
        x.view().inject(this);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        bean1 = (EmojItemBean) getIntent().getSerializableExtra("bean");
        myList = (List<String>) getIntent().getSerializableExtra("list");

        loadingDialog = createLoadingDialog(context, null);
        userBean = getUserBean();

        titleTv.setText(bean1.getTitle());
        Glide.with(context).load(bean1.getCover()).into(topIv);
        nameTv.setText(bean1.getTitle());
        descTv.setText(bean1.getIntroduction());
        // The price is joined to the localized buy suffix by string concatenation.
        buyBtn.setText(bean1.getPrice() + getString(R.string.emoj_price_buy));
        // Buying is hidden when the caller's id list already holds this item's id.
        if (myList != null && myList.contains(bean1.getId())) {
            buyBtn.setVisibility(View.GONE);
        } else {
            buyBtn.setVisibility(View.VISIBLE);
        }

        // Splitting on commas gives one grid cell per URL: "a,b" yields two cells, and
        // String.split drops trailing empty pieces.
        String[] temp = bean1.getImgurls().split(",");
        for (int i = 0; i < temp.length; i++) {
            list.add(temp[i]);
        }

        // four square cells per row
        width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 64)) / 4;
        // With a 1080 px window and 64 dp converting to 192 px, each cell is (1080 - 192) / 4 =
        // 222 px, used below for both width and height.
        adapter = new AAComAdapter<String>(context, R.layout.my_emoj_item, list) {
            @Override
            public void convert(AAViewHolder holder, final String Item) {
                // The item layout's delete and play controls are hidden, leaving only the image.
                holder.setVisiable(R.id.delete_iv, View.GONE);
                holder.setVisiable(R.id.play_btn, View.GONE);
                holder.getImage(R.id.cover_iv).setScaleType(ImageView.ScaleType.CENTER);
                // The cast requires cover_iv to sit in a RelativeLayout; setting width and height
                // to the same value keeps each cell square.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getImage(R.id.cover_iv).getLayoutParams();
                layoutParams.width = layoutParams.height = width;
                holder.getImage(R.id.cover_iv).setLayoutParams(layoutParams);
                // The placeholder shows while loading, and the same image replaces a URL that
                // fails to load.
                Glide.with(context)
                        .load(Item)
                        .placeholder(R.mipmap.default_image_ic)
                        .error(R.mipmap.default_image_ic)
                        .into(holder.getImage(R.id.cover_iv));

            }
        };
        gridView.setAdapter(adapter);

    }

    @Event(type = View.OnClickListener.class, value = {R.id.back_iv, R.id.buy_btn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.buy_btn:
                Intent intent = new Intent(context,PayGoldCoinActivity.class);
                intent.putExtra("bean",bean1);
                // Request code 101 is matched in onActivityResult to close this screen after
                // payment.
                enterActivity(intent,101);
                break;
        }
    }

    /**
     * Checks network first and login second; each failed check returns before the loading dialog
     * is shown, so no dialog is left open.
     */
    private void buy() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        if (userBean == null) {
            goLogin();
            return;
        }

        dialogShow();

        // Asks for one unit of this item (num 1, type 1), with the logged-in user as giveuserid.
        JSONObject ob = new JSONObject();
        try {
            ob.put("timId", userBean.getTimIdentifier());
            ob.put("id", bean1.getId());
            ob.put("num", "1");
            ob.put("type", "1");
            ob.put("giveuserid", userBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyLog.e("ssss", "herer is ob===>" + ob.toString());

        x.http().post(Tool.getParams(ob.toString(), this, "https://www.app-server.example/rest/goods/bugGoods.cs"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "result ===>" + result);
                // A null parse result means the body was not usable and is reported through
                // httpDataError.
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    ToastUtils.showToast(baseBean.getMsg());
                    // Only ret 1 closes the screen; any other ret just shows the server message.
                    if (baseBean.getRet() == 1) {
                        exitActivity();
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success or error, so the loading dialog is dismissed in one
                // place.
                dialogDismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pay screen returning RESULT_OK means the purchase went through, so this screen
        // closes as well.
        if(requestCode == 101 && resultCode == RESULT_OK){
            exitActivity();
        }
    }
}
