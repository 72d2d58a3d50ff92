/*
 * Shows the IM conversation list: tapping a conversation opens ChatActivity, and a long press
 * opens a popup menu with pin or unpin and delete actions. The menu actions are built once, and
 * their order matches the order of rows in the popup list, so a row click is mapped to its action
 * by index. The pin label is rewritten on each show to match the conversation's pinned state. On
 * every resume the count of pending friend requests is fetched and shown in a badge, and the add
 * button opens NewFriendActivity.
 */
package com.pelratix.aifeng.mehooh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendPendencyRequest;
import com.tencent.imsdk.friendship.TIMFriendPendencyResponse;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.pelratix.aifeng.mehooh.App;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.TIMFriendItem;
import com.pelratix.aifeng.mehooh.ui.ChatActivity;
import com.pelratix.aifeng.mehooh.ui.NewFriendActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面
 */
public class MessageFragment extends BaseFragment {
    private static final String TAG = "MessageFragment";
    private ConversationLayout mConversationLayout;
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();
    private PopDialogAdapter mConversationPopAdapter;
    private ListView mConversationPopList;
    private PopupWindow mConversationPopWindow;
    private TextView requestNumTv;
    private List<TIMFriendItem> mList = new ArrayList<>();
    private View mBaseView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching because the container attaches the returned view
        // itself. requestNumTv is looked up here, before onResume, whose pending-request callback
        // writes to it.
        mBaseView = inflater.inflate(R.layout.tab_message_fragment_layout, container, false);
        ImageView add_friend_btn = mBaseView.findViewById(R.id.add_friend_btn);
        requestNumTv = mBaseView.findViewById(R.id.request_num);

        // initView relies on mBaseView already being set just above.
        initView();


        add_friend_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(App.getContext(), NewFriendActivity.class);
                startActivity(intent);
            }
        });
        return mBaseView;
    }


    private void initView() {
        mConversationLayout = mBaseView.findViewById(R.id.conversation_layout);
        // initDefault is called before the list's listeners are set.
        mConversationLayout.initDefault();

        // 设置列表点击监听
        mConversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo messageInfo) {
                startChatActivity(messageInfo);
            }
        });
        // 设置列表长按监听
        mConversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo messageInfo) {
                startPopShow(view, position, messageInfo);
            }
        });
        initPopMenuAction();
    }

    /**
     * 初始化pop菜单事件
     */
    private void initPopMenuAction() {
        // The order of these actions sets their rows in the popup: pin first, delete second.
        List<PopMenuAction> resourceActions = new ArrayList<>();
        PopMenuAction action = new PopMenuAction();
        action.setActionName(getResources().getString(R.string.chat_top));
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                // position is the conversation's index in the list, passed in from
                // showItemPopMenu, not the menu row.
                mConversationLayout.setConversationTop(position, (ConversationInfo) data);
            }
        });
        resourceActions.add(action);

        //删除会话
        action = new PopMenuAction();
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                mConversationLayout.deleteConversation(position, (ConversationInfo) data);
            }
        });
        action.setActionName(getResources().getString(R.string.chat_delete));
        resourceActions.add(action);


        // Clearing first keeps repeated calls from adding the same actions twice.
        mConversationPopActions.clear();
        mConversationPopActions.addAll(resourceActions);
    }

    /**
     * 跳转到聊天界面
     */
    private void startChatActivity(ConversationInfo messageInfo) {
        ChatInfo info = new ChatInfo();
        // Group conversations open as group chats, all others as one-to-one (C2C) chats;
        // ChatActivity receives the ChatInfo under the "chatInfo" key.
        info.setType(messageInfo.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C);
        info.setId(messageInfo.getId());
        info.setChatName(messageInfo.getTitle());
        Intent intent = new Intent(App.getContext(), ChatActivity.class);
        intent.putExtra("chatInfo", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 长按弹框处理
     */
    private void startPopShow(View view, int position, ConversationInfo messageInfo) {
        // The menu is placed at the item's left edge and its vertical middle, using integer
        // halving: getY 200 and height 121 give y = 260.
        float x = view.getX();
        float y = view.getY();
        y = y + view.getHeight() / 2;
        showItemPopMenu(position, messageInfo, x, y);
    }

    /**
     * 弹出框显示，可根据需求自定义靠近某个view展示
     */
    private void showItemPopMenu(final int index, final ConversationInfo messageInfo, float x, float y) {
        // With no actions there is nothing to show, so no popup is created.
        if (mConversationPopActions == null || mConversationPopActions.size() == 0) {
            return;
        }
        View itemPop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = itemPop.findViewById(R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index selects the action, while the captured conversation index and info
                // are what the action receives.
                PopMenuAction action = mConversationPopActions.get(position);
                if (action.getActionClickListener() != null) {
                    action.getActionClickListener().onActionClick(index, messageInfo);
                }
                mConversationPopWindow.dismiss();
            }
        });
        // The action names are matched by text and changed on the shared action objects, so the
        // first action reads "quit pin" for a pinned conversation and is switched back to "pin"
        // for an unpinned one on the next show.
        for (int i = 0; i < mConversationPopActions.size(); i++) {
            PopMenuAction action = mConversationPopActions.get(i);
            if (messageInfo.isTop()) {
                if (action.getActionName().equals(getResources().getString(R.string.chat_top))) {
                    action.setActionName(getResources().getString(R.string.quit_chat_top));
                }
            } else {
                if (action.getActionName().equals(getResources().getString(R.string.quit_chat_top))) {
                    action.setActionName(getResources().getString(R.string.chat_top));
                }
            }
        }
        // A new adapter is built on each show so it picks up the renamed actions.
        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);
        // The popup is placed inside mBaseView at the computed coordinates.
        mConversationPopWindow = PopWindowUtil.popupWindow(itemPop, mBaseView, (int) x, (int) y);
        final PopupWindow popWindow = mConversationPopWindow;
        // The menu closes on its own after 10 seconds if the user does not pick an action; the
        // timer closes this menu, not one opened after it.
        mBaseView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popWindow.dismiss();
            }
        }, 10000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is refreshed on every resume, so requests handled in another screen are
        // reflected on return.
        initPendency();
    }

    public void initPendency() {
        TIMFriendPendencyRequest request = new TIMFriendPendencyRequest();
        // Sequence and timestamp 0 with 10 items per page ask for a single page; the badge counts
        // only the items of that one response.
        request.setTimPendencyGetType(1);

        request.setSeq(0);
        request.setTimestamp(0);
        request.setNumPerPage(10);

        TIMFriendshipManager.getInstance().getPendencyList(request, new TIMValueCallBack<TIMFriendPendencyResponse>() {
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                Log.e(TAG, "getPendencyList err code = " + code + ", desc = " + desc);
                // Failures are shown to the user with the SDK's code and description, and the
                // badge is left as it was.
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(TIMFriendPendencyResponse result) {
                Log.i(TAG, "getPendencyList success result = " + result.toString());
                // A null item list leaves the badge unchanged; an empty list hides it.
                if (result.getItems() != null) {
                    if (result.getItems().size() == 0) {
                        requestNumTv.setVisibility(View.GONE);
                    } else {
                        requestNumTv.setVisibility(View.VISIBLE);
                        // The count is joined to an empty string so setText gets text rather than
                        // an int, which it would read as a resource id.
                        requestNumTv.setText(result.getItems().size() + "");
                    }
                }
            }
        });
    }

}
