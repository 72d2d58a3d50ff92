/*
 * Shows the user's contacts by placing a ContactFragment into empty_view. The title reads "my
 * friends" when the "type" extra is 0 or absent, and "choose friend" otherwise. The right icon
 * switches the fragment into selection mode. Tapping it again collects the selected friends and
 * deletes them through the IM SDK's friendship manager. On success, conversations of deleted
 * friends are removed and the fragment reloads.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.fragment.ContactFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的好友
 */
@ContentView(R.layout.activity_my_friend)
public class MyFriendActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.right_iv)
    private ImageView rightIv;
    private ContactFragment contactFragment;
    /**
     * False while browsing and true while friends are being picked for deletion.
     */
    private boolean delete;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Must run first because initView creates contactFragment, which the next lines use.
        initView();
        contactFragment.setArguments(savedInstanceState);
        // commitAllowingStateLoss lets the transaction go through even if the activity's state has
        // already been saved.
        getFragmentManager().beginTransaction()
                .replace(R.id.empty_view, contactFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void initView() {
        super.initView();
        if(getIntent().getIntExtra("type",0)==0){
            titleTv.setText(R.string.my_friends);
        }else{
            titleTv.setText(R.string.choose_friend);
        }
        rightIv.setImageResource(R.mipmap.delete_ic);
        rightIv.setVisibility(View.VISIBLE);
        contactFragment=new ContactFragment();
    }

    @Event(type= View.OnClickListener.class,value = {R.id.back_iv,R.id.right_iv})
    private void onClick(View v){
        int id=v.getId();
        if(id==R.id.back_iv){
            exitActivity();
        }else if(id==R.id.right_iv){
            // toggles selection mode; leaving it deletes the selected friends
            delete=!delete;
            contactFragment.setOnSelectChangeListener(delete);
            contactFragment.refreshData();
            if(!delete){
                List<String> identifierList = new ArrayList<>();
                // The id list is rebuilt from the fragment's current selection each time selection
                // mode is left.
                for (int i = 0; i< contactFragment.getDeleteFriendList().size(); i++) {
                    identifierList.add(contactFragment.getDeleteFriendList().get(i).getId());
                }
                delete(identifierList);
            }
        }
    }

    private void delete(List<String> identifiers) {
        // The callback reports one result per identifier; onError receives a code and description,
        // which are logged and shown in a toast.
        TIMFriendshipManager.getInstance().deleteFriends(identifiers, 2, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String s) {
                TUIKitLog.e(TAG, "deleteFriends err code = " + code + ", desc = " + s);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + s);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> results) {
                TUIKitLog.i(TAG, "deleteFriends success");
                // Each identifier whose result code is 0 (deleted) also has its conversation
                // removed, then the contact list is reloaded.
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i).getResultCode() != 0) {
                        continue;
                    }
                    String id = results.get(i).getIdentifier();
                    ConversationManagerKit.getInstance().deleteConversation(id, false);
                }
                contactFragment.refreshData();
            }
        });
    }

}
