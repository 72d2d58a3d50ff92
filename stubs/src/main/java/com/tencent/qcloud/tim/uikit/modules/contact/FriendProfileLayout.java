// Stand-in for TUIKit's FriendProfileLayout: a peer's image, nick and id with "send message" and "delete friend" buttons, built in code.
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.component.CircleImageView;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.Collections;
import java.util.List;

public class FriendProfileLayout extends LinearLayout {
    private final CircleImageView avatar;
    private final TextView nick, idView;
    private ContactItemBean contact;
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void onStartConversationClick(ContactItemBean contact);

        void onDeleteFriendClick(String id);
    }

    public FriendProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(40, 60, 40, 40);
        avatar = new CircleImageView(context, null);
        addView(avatar, new LayoutParams(200, 200));
        nick = new TextView(context);
        nick.setTextSize(20);
        addView(nick);
        idView = new TextView(context);
        addView(idView);
        Button chat = new Button(context), delete = new Button(context);
        chat.setText("Send Message");
        delete.setText("Delete Friend");
        addView(chat, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(delete, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        chat.setOnClickListener(v -> {
            if (listener != null && contact != null) listener.onStartConversationClick(contact);
        });
        delete.setOnClickListener(v -> deleteFriend());
    }

    /** Shows the peer of a ChatInfo or a ContactItemBean. */
    public void initData(Object data) {
        String id = data instanceof ChatInfo ? ((ChatInfo) data).getId() : data instanceof ContactItemBean ? ((ContactItemBean) data).getId() : null;
        if (id == null) return;
        TIMUserProfile p = TIMFriendshipManager.getInstance().queryUserProfile(id);
        contact = new ContactItemBean(id, p == null ? "" : p.getNickName(), p == null ? "" : p.getFaceUrl());
        nick.setText(TextUtils.isEmpty(contact.getNickname()) ? id : contact.getNickname());
        idView.setText("ID: " + id);
        if (!TextUtils.isEmpty(contact.getAvatarUrl())) Glide.with(getContext()).load(contact.getAvatarUrl()).into(avatar);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    private void deleteFriend() {
        if (contact == null) return;
        TIMFriendshipManager.getInstance().deleteFriends(Collections.singletonList(contact.getId()), 2, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> results) {
                if (listener != null) listener.onDeleteFriendClick(contact.getId());
            }
        });
    }
}
