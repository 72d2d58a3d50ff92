// Stand-in for TUIKit's MessageLayout: the chat's message list (text and image), with long-click and avatar-click, built in code.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.component.CircleImageView;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

/** List positions count a header row, so message i is at position i + 1. */
public class MessageLayout extends ListView {
    private final List<MessageInfo> data = new ArrayList<>();
    private OnItemClickListener listener;
    private final ArrayAdapter<MessageInfo> adapter = new ArrayAdapter<MessageInfo>(getContext(), 0, data) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageInfo info = data.get(position);
            TIMMessage m = info.getTIMMessage();
            LinearLayout row = new LinearLayout(getContext());
            row.setPadding(20, 15, 20, 15);
            row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
            CircleImageView avatar = new CircleImageView(getContext(), null);
            avatar.setBackgroundColor(0xFFCCCCCC);
            TIMUserProfile p = TIMFriendshipManager.getInstance().queryUserProfile(m.getSender());
            if (p != null && !TextUtils.isEmpty(p.getFaceUrl())) Glide.with(getContext()).load(p.getFaceUrl()).into(avatar);
            avatar.setOnClickListener(v -> {
                if (listener != null) listener.onUserIconClick(v, position + 1, info);
            });
            View bubble;
            if (m.getImageUrl() != null) {
                ImageView image = new ImageView(getContext());
                image.setLayoutParams(new LinearLayout.LayoutParams(300, 300));
                Glide.with(getContext()).load(m.getImageUrl()).into(image);
                bubble = image;
            } else {
                TextView text = new TextView(getContext());
                text.setText(m.getText());
                text.setTextSize(16);
                text.setPadding(25, 15, 25, 15);
                text.setBackgroundColor(info.isSelf() ? 0xFF9EEA6A : 0xFFFFFFFF);
                bubble = text;
            }
            row.addView(avatar, new LinearLayout.LayoutParams(90, 90));
            row.addView(bubble, info.isSelf() ? 0 : 1);
            return row;
        }
    };

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeaderView(new View(context), null, false);
        setAdapter(adapter);
        setDivider(null);
        setOnItemLongClickListener((parent, view, position, id) -> {
            if (listener != null && position > 0) listener.onMessageLongClick(view, position, data.get(position - 1));
            return true;
        });
    }

    public void setData(List<MessageInfo> list) {
        data.clear();
        data.addAll(list);
        adapter.notifyDataSetChanged();
        setSelection(data.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** A menu by {@code view} to copy (text only) or delete message {@code index}. */
    public void showItemPopMenu(int index, MessageInfo messageInfo, View view) {
        List<PopMenuAction> actions = new ArrayList<>();
        TIMMessage m = messageInfo.getTIMMessage();
        PopMenuAction copy = new PopMenuAction(), delete = new PopMenuAction();
        copy.setActionName("Copy");
        copy.setActionClickListener((position, data) -> {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("message", m.getText()));
        });
        delete.setActionName("Delete");
        delete.setActionClickListener((position, data) -> {
            m.remove();
            this.data.remove(messageInfo);
            adapter.notifyDataSetChanged();
            ConversationManagerKit.getInstance().loadConversation(null);
        });
        if (m.getText() != null) actions.add(copy);
        actions.add(delete);
        ListView list = new ListView(getContext());
        PopDialogAdapter popAdapter = new PopDialogAdapter();
        list.setAdapter(popAdapter);
        popAdapter.setDataSource(actions);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        PopupWindow pop = PopWindowUtil.popupWindow(list, this, at[0], at[1]);
        list.setOnItemClickListener((parent, v, position, id) -> {
            actions.get(position).getActionClickListener().onActionClick(index, messageInfo);
            pop.dismiss();
        });
    }
}
