// Stand-in for TUIKit's ConversationListLayout: a list of conversations (title, last message, unread count), built in code.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView with a built-in adapter, whereas TUIKit's ConversationListLayout is a RecyclerView
 * that is given its adapter by the caller.
 */
public class ConversationListLayout extends ListView {
    private final List<ConversationInfo> data = new ArrayList<>();
    private final ArrayAdapter<ConversationInfo> adapter = new ArrayAdapter<ConversationInfo>(getContext(), 0, data) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConversationInfo info = data.get(position);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(30, 25, 30, 25);
            row.setBackgroundColor(info.isTop() ? 0xFFF0F0F0 : 0xFFFFFFFF);
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(info.getTitle());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            TextView last = new TextView(getContext());
            last.setText(info.getLastMessage());
            last.setSingleLine(true);
            texts.addView(title);
            texts.addView(last);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (info.getUnRead() > 0) {
                TextView unread = new TextView(getContext());
                unread.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
                unread.setTextColor(0xFFFFFFFF);
                unread.setBackgroundColor(0xFFE53935);
                unread.setPadding(12, 2, 12, 2);
                row.addView(unread);
            }
            return row;
        }
    };

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo messageInfo);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setData(List<ConversationInfo> list) {
        data.clear();
        data.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(view, position, data.get(position)));
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        super.setOnItemLongClickListener((parent, view, position, id) -> {
            listener.OnItemLongClick(view, position, data.get(position));
            return true;
        });
    }
}
