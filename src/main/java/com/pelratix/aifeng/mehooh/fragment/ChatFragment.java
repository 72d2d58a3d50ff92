/*
 * Chat screen built on the IM UI kit: onCreateView reads a ChatInfo from the arguments under
 * "chatInfo", inflates the chat layout, lets ChatLayoutHelper customise it and hands it the chat
 * data, then wires title bar and message clicks to close the screen or open profile pages. It also
 * listens for "topup" broadcasts while its view exists. onPause stops any voice playback, and
 * onDestroy unregisters the receiver and leaves the chat. getData looks up the chat partner by IM
 * id on the server and puts their nickname, or their id code when the nickname is empty, in the
 * title.
 */
package com.pelratix.aifeng.mehooh.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.pelratix.aifeng.mehooh.App;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.NameCardBean;
import com.pelratix.aifeng.mehooh.helper.ChatLayoutHelper;
import com.pelratix.aifeng.mehooh.ui.FriendProfileActivity;
import com.pelratix.aifeng.mehooh.ui.MyTranslateActivity;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChatFragment extends com.tencent.qcloud.tim.uikit.base.BaseFragment
{
    
    private TitleBarLayout mTitleBar;
    
    /**
     * Set in initView; it stays null when no chat data arrived, and onDestroy uses that as its
     * signal.
     */
    private ChatLayout mChatLayout;
    
    private View mBaseView;
    
    private ChatInfo mChatInfo;

    /**
     * Opens MyTranslateActivity when a "topup" broadcast arrives. It is registered on the host
     * activity in onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver topupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only "topup", so this check matches every intent delivered
            // here.
            if(intent.getAction().equals("topup")) {
                Intent in = new Intent(getActivity(), MyTranslateActivity.class);
                startActivity(in);
            }
        }
    };

    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // 获取聊天页面数据
        mChatInfo = (ChatInfo) getArguments().getSerializable("chatInfo");
        // Without chat data the fragment has no view: nothing is inflated and no receiver is
        // registered.
        if (mChatInfo == null)
        {
            return null;
        }
        mBaseView  = inflater.inflate(R.layout.chat_fragment, container, false);
        initView();
        //注册广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("topup");
        // Registered on the host activity, so the receiver stays active until onDestroy removes it
        // from that same activity.
        getActivity().registerReceiver(topupReceiver, mFilter);
        return mBaseView;
    }
    
    private void initView()
    {
        mChatLayout = mBaseView.findViewById(R.id.chat_layout);
        // 单聊组聊块的默认 UI 和资源初始化
        mChatLayout.initDefault();
        // 传入 Activity 实例定制 ChatLayout
        ChatLayoutHelper.customizeChatLayout(getActivity(), mChatLayout);

        // 将获取到的聊天数据传递给 ChatLayout
        mChatLayout.setChatInfo(mChatInfo);
        mTitleBar = mChatLayout.getTitleBar();
        mTitleBar.setOnLeftClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back button finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        // Only one-to-one chats get the profile button. Other conversation types leave the right
        // click without a handler.
        if (mChatInfo.getType() == TIMConversationType.C2C) {
            mTitleBar.setOnRightClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The profile screen receives this chat's full ChatInfo under "content".
                    Intent intent = new Intent(App.getContext(), FriendProfileActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("content", mChatInfo);
                    startActivity(intent);
                }
            });
        }
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener()
            {
                    
                    @Override
                    public void onMessageLongClick(View view, int position, MessageInfo messageInfo)
                    {
                        // The pop-up menu is given the clicked position minus one, so a long click
                        // at position 3 opens the menu for item 2.
                        mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
                    }
                    
                    @Override
                    public void onUserIconClick(View view, int position, MessageInfo messageInfo)
                    {
                        // Clicks on items without an underlying IM message are ignored.
                        if (messageInfo == null || messageInfo.getTIMMessage()==null)
                        {
                            return;
                        }
                        // 跳转至发送者的资料页
                        ChatInfo chatInfo = new ChatInfo();
                        // Only the sender id is filled in, so the profile screen gets a ChatInfo
                        // with no name or type.
                        chatInfo.setId(messageInfo.getTIMMessage().getSender());
                        Intent intent = new Intent(App.getContext(), FriendProfileActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("content", chatInfo);
                        startActivity(intent);
                    }
                });
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // 退出聊天界面时关闭音频播放
        AudioPlayer.getInstance().stopPlayRecord();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Without chat data onCreateView built no layout and registered no receiver.
        if (mChatLayout != null) {
            getActivity().unregisterReceiver(topupReceiver);
            // 退出聊天
            mChatLayout.exitChat();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void getData() {
        // Offline, no request is sent and the title keeps whatever the chat layout set.
        if(!HttpUtil.isNetworkConnected(getContext())){
            return;
        }
        JSONObject obj = new JSONObject();
        RequestParams params = new RequestParams();

        //组装请求参数
        try {
            obj.put("timId", mChatInfo.getId());
            obj.put("visuserid", SqlUtil.getUser().getId());
            // If building the JSON fails, params stays the empty RequestParams created above and
            // the post is still sent.
            params = Tool.getParams(obj.toString(), getContext(), "https://www.app.example/rest/user/getUserByTim.cs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("请求成功", "成功"+s);
                // A null parse result leaves the screen unchanged; ret 1 means the data field
                // holds a name card, and any other ret shows the server's message as a toast.
                BaseBean baseBean = BaseBean.praseJSONObject(s);
                if(baseBean != null){
                    if(baseBean.getRet() == 1){
                        NameCardBean bean = new Gson().fromJson(baseBean.getData(), NameCardBean.class);
                        if(bean != null){
                            // For example, a user with an empty nickname and id code A1 gets the
                            // title A1.
                            if(!TextUtils.isEmpty(bean.getUser().getNick())){
                                mTitleBar.setTitle(bean.getUser().getNick(), ITitleBarLayout.POSITION.MIDDLE);
                            }else{
                                mTitleBar.setTitle(bean.getUser().getIdcode(), ITitleBarLayout.POSITION.MIDDLE);
                            }
                        }
                    }else{
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Request errors are only printed; the title is left as it was.
                throwable.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
