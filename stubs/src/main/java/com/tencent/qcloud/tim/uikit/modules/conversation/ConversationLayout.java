// Stand-in for TUIKit's ConversationLayout: the login user's conversation list, kept up to date by ConversationManagerKit.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

/**
 * Holds only the list; TUIKit's ConversationLayout also puts a title bar above it.
 */
public class ConversationLayout extends FrameLayout {
    private final ConversationListLayout list;
    private final Runnable refresh;

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ConversationListLayout(context, null);
        addView(list);
        refresh = () -> list.setData(ConversationManagerKit.getInstance().getConversations());
    }

    public void initDefault() {
        ConversationManagerKit.getInstance().addChangeListener(refresh);
        ConversationManagerKit.getInstance().loadConversation(null);
    }

    public ConversationListLayout getConversationList() {
        return list;
    }

    public void setConversationTop(int position, ConversationInfo info) {
        ConversationManagerKit.getInstance().setConversationTop(info);
    }

    public void deleteConversation(int position, ConversationInfo info) {
        ConversationManagerKit.getInstance().deleteConversation(info.getId(), info.isGroup());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ConversationManagerKit.getInstance().addChangeListener(refresh);
        refresh.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ConversationManagerKit.getInstance().removeChangeListener(refresh);
    }
}
