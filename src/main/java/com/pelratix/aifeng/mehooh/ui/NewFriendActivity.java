/*
 * Shows the signed-in user's pending friend requests in a list. onCreate injects the views with
 * xUtils and then calls initView, which binds the adapter to the list field before initPendency
 * asks the IM SDK for the first page of requests. The callback refills that same list and tells
 * the adapter to redraw, so the adapter and the list have to stay the same objects. Because
 * initPendency is public, it can be run again to reload the rows. xUtils binds the back icon's
 * click to onBtnClick through @Event, and onBtnClick leaves the activity.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.NewFriendListAdapter;
import com.pelratix.aifeng.mehooh.bean.TIMFriendItem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendPendencyItem;
import com.tencent.imsdk.friendship.TIMFriendPendencyRequest;
import com.tencent.imsdk.friendship.TIMFriendPendencyResponse;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 新的朋友: the pending friend requests, to agree or refuse.
 */
@ContentView(R.layout.activity_new_friend)
public class NewFriendActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.listview)
    private ListView listView;
    /**
     * Owned by this activity and handed to the adapter. onSuccess clears and refills it in place
     * and the field is never reassigned, so the adapter always sees the current rows.
     */
    private List<TIMFriendItem> list = new ArrayList<>();
    private NewFriendListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView dereferences titleTv and listView, so injection has to happen before it is
        // called.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.new_friend);
        adapter = new NewFriendListAdapter(this, R.layout.new_friend_item_layout, list);
        listView.setAdapter(adapter);
        initPendency();
    }

    /**
     * Reloads the pending requests, as MessageFragment.initPendency asks for them.
     */
    public void initPendency() {
        TIMFriendPendencyRequest request = new TIMFriendPendencyRequest();
        // Asks for one page of up to 10 requests from the start, with sequence 0 and timestamp 0;
        // the pendency type is passed as 1.
        request.setTimPendencyGetType(1);
        request.setSeq(0);
        request.setTimestamp(0);
        request.setNumPerPage(10);
        TIMFriendshipManager.getInstance().getPendencyList(request, new TIMValueCallBack<TIMFriendPendencyResponse>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "getPendencyList err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(TIMFriendPendencyResponse result) {
                // Clearing first makes a reload replace the rows instead of appending duplicates.
                // A null item list leaves the screen empty.
                list.clear();
                if (result.getItems() != null) {
                    for (TIMFriendPendencyItem item : result.getItems()) {
                        // The face URL comes from the profile the SDK already knows locally. When
                        // it has no profile for this identifier, the row gets a null avatar.
                        TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(item.getIdentifier());
                        list.add(new TIMFriendItem(item.getIdentifier(), item.getNickname(),
                                profile == null ? null : profile.getFaceUrl(), item.getAddWording(), item.getType()));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Event(value = {R.id.back_iv})
    private void onBtnClick(View v) {
        exitActivity();
    }
}
