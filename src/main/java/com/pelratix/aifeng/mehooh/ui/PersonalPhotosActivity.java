/*
 * Shows a pull-to-refresh grid of placeholder photo cells that are built locally, with no network
 * request. A refresh resets page to 1, and getData then rebuilds the list with ten empty
 * PersonPhotoBean entries. The only per-cell work is setting the blur view's radius to 0. Because
 * totalPage is 1 and page is still 1 whenever load-more runs, load-more always shows the no-more
 * toast and never adds entries.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mmin18.widget.RealtimeBlurView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.AAComAdapter;
import com.pelratix.aifeng.mehooh.adapter.AAViewHolder;
import com.pelratix.aifeng.mehooh.bean.PersonPhotoBean;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_photos)
public class PersonalPhotosActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.grid_view)
    private GridView gridView;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;

    private List<PersonPhotoBean> list = new ArrayList<>();

    private AAComAdapter<PersonPhotoBean> adapter;

    private int page = 1;
    /**
     * With totalPage fixed at 1, the check in onLoadMore never passes, so page is never
     * incremented.
     */
    private int totalPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.person_photo);
        adapter = new AAComAdapter<PersonPhotoBean>(context, R.layout.person_photo_item_layout) {
            @Override
            public void convert(AAViewHolder holder, PersonPhotoBean itemBean) {
                RealtimeBlurView blurView = (RealtimeBlurView) holder.getView(R.id.blurview);
                blurView.setBlurRadius(0);
            }
        };

        gridView.setAdapter(adapter);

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
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    refreshLayout.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }
        });

        // startRefresh triggers onRefresh, so the first ten cells appear through getData exactly
        // as they do on a manual pull-down.
        refreshLayout.startRefresh();

    }

    private void getData() {
        // Each call adds ten blank PersonPhotoBean entries to the list. A refresh sets page back
        // to 1, which starts the list over.
        if (page == 1) {
            list.clear();
        }
        for (int i = 0; i < 10; i++) {
            list.add(new PersonPhotoBean());
        }
        adapter.resetData(list);
        adapter.notifyDataSetChanged();
        // Both indicators are stopped here because the list is filled synchronously; there is no
        // callback to wait for, so either spinner would otherwise keep running.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefreshing();
    }

}
