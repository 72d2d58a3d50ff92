/*
 * Shows a friend's profile, taken from the serializable "content" extra, inside
 * FriendProfileLayout and handles its two buttons. Starting a conversation opens ChatActivity with
 * a one-to-one ChatInfo, and deleting the friend returns to MainActivity.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.FriendProfileLayout;
import com.pelratix.aifeng.mehooh.App;
import com.pelratix.aifeng.mehooh.R;

public class FriendProfileActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_friend_profile_activity);
        FriendProfileLayout layout = findViewById(R.id.friend_profile);
        // Passed to initData as it is, with no type check.
        Object obj = getIntent().getSerializableExtra("content");
        layout.initData(obj);
        layout.setOnButtonClickListener(new FriendProfileLayout.OnButtonClickListener() {
            @Override
            public void onStartConversationClick(ContactItemBean contact) {
                ChatInfo chatInfo = new ChatInfo();
                // C2C marks a one-to-one conversation keyed by the contact's id.
                chatInfo.setType(TIMConversationType.C2C);
                chatInfo.setId(contact.getId());
                // The chat title falls back from remark to nickname to id; an empty remark with
                // the nickname "Ann" gives "Ann".
                String name = contact.getId();
                if (!TextUtils.isEmpty(contact.getRemark())) {
                    name = contact.getRemark();
                } else if (!TextUtils.isEmpty(contact.getNickname())) {
                    name = contact.getNickname();
                }
                chatInfo.setChatName(name);
                Intent in = new Intent(App.getContext(), ChatActivity.class);
                in.putExtra("chatInfo", chatInfo);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }

            @Override
            public void onDeleteFriendClick(String id) {
                // The id argument is not used; this only navigates.
                Intent in = new Intent(App.getContext(), MainActivity.class);
                startActivity(in);
            }
        });
    }
}
