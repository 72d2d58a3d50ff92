/*
 * Shows a swipeable stack of recommended user cards loaded from the server, with buttons to open
 * the liked-people list, messages, a chat with the top card's user, or to dismiss or like that
 * card. Each resume posts the stored user's sex and a limit of 10, and the returned users replace
 * `been`, which backs a new EncounterAdapter. The fling listener removes index 0 of `been` when a
 * card leaves, so `been.get(0)` is always the card the chat button targets. A right exit sends a
 * like request, and a nearly empty stack triggers another load. `userBean` is read once in
 * initView and reloaded after a VIP upgrade returns OK.
 */
package com.pelratix.aifeng.mehooh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.pelratix.aifeng.mehooh.App;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.EncounterAdapter;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.EncounterUserBean;
import com.pelratix.aifeng.mehooh.flingswipe.SwipeFlingAdapterView;
import com.pelratix.aifeng.mehooh.ui.ChatActivity;
import com.pelratix.aifeng.mehooh.ui.LikePersonListActivity;
import com.pelratix.aifeng.mehooh.ui.MessageActivity;
import com.pelratix.aifeng.mehooh.ui.NameCardActivity;
import com.pelratix.aifeng.mehooh.ui.UpdateVipActivity;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tab_encounter_fragment_layout)
public class EncounterFragment extends BaseFragment {
    @ViewInject(R.id.main)
    private View mainView;
    @ViewInject(R.id.like_iv)
    private ImageView likeIv;
    @ViewInject(R.id.swipview)
    private SwipeFlingAdapterView flingContainer;

    private static final String TAG = "EncounterFragment";
    private EncounterAdapter adapter;
    String[] images = new String[]{
            "http://cn.bing.com/az/hprichbg/rb/AvalancheCreek_ROW11173354624_1920x1080.jpg",
            "http://pic22.nipic.com/20120725/9676681_001949824394_2.jpg",
            "http://pic26.nipic.com/20121221/9252150_142515375000_2.jpg",
            "http://photocdn.sohu.com/20120625/Img346436473.jpg",
            "http://b-ssl.duitang.com/uploads/blog/201312/04/20131204184148_hhXUT.jpeg",
            "http://pic26.nipic.com/20130121/9252150_101440518391_2.jpg",
            "http://pic39.nipic.com/20140321/18063302_210604412116_2.jpg"
    };

    /**
     * Cards in display order; index 0 is the top card. A successful load swaps in a new list, and
     * each card exit removes the head.
     */
    private List<EncounterUserBean> been = new ArrayList<>();

    /**
     * Counts cards removed since the fragment was created; nothing here resets it.
     */
    private int count = 0;
    /**
     * Reset to 1 before each refill, but getData never sends it to the server.
     */
    private int page = 1;
    private int totalPage = 1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils builds the layout named in @ContentView, fills the @ViewInject fields and binds
        // the @Event method, so the views exist only after this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the first onResume, so getData already sees the `userBean` loaded in
        // initView.
        initView();
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so coming back from chat or a profile replaces the current
        // stack with a fresh batch.
        getData();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        // context and userBean are read here; the chat button reads the stored user again at each
        // tap.
        context = getContext();
        userBean = SqlUtil.getUser();
        MyLog.e(TAG, "here is userBean" + (userBean != null));
        // The handler passed in is the field below, which adds nothing to the default message
        // handling.
        flingContainer.setHandler(handler);

        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                // The clicked card's data object is an EncounterUserBean, and only its id is
                // passed on as the "id" extra.
                EncounterUserBean user = (EncounterUserBean) dataObject;
                Intent intent = new Intent(getActivity(), NameCardActivity.class);
                intent.putExtra("id", user.getId());
                startActivity(intent);
            }
        });
    }


    /**
     * The xUtils annotation makes this method the click listener for all five ids, so a new button
     * needs its id listed here and a case below.
     */
    @Event(type = View.OnClickListener.class, value = {
            R.id.like_iv,
            R.id.message_iv,
            R.id.chat_btn,
            R.id.unlike_btn,
            R.id.like_btn})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.like_iv:
                enterActivity(new Intent(this.getContext(), LikePersonListActivity.class));
                break;
            case R.id.message_iv:
                enterActivity(new Intent(this.getContext(), MessageActivity.class));
                break;
            case R.id.chat_btn:
                // A result of 0 means the user is not a VIP; any other value allows direct chat.
                // With no stored user the tap goes to login, as in doLike.
                userBean = SqlUtil.getUser();
                if (userBean == null) {
                    goLogin();
                    break;
                }
                int i = Tool.isVip(userBean.getEnddate(), userBean.getVipenddate());
                if (i == 0) {//非vip
                    // The dialog reports its confirm action as message 101, which starts the
                    // upgrade screen with request code 101 so onActivityResult can reload the
                    // user.
                    Tool.createNoticeDialog(getActivity(), getString(R.string.open_vip), getString(R.string.vip_chat_hint), new Handler() {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 101://升级vip
                                    Intent intent1 = new Intent(getContext(), UpdateVipActivity.class);
                                    enterActivity(intent1, 101);
                                    break;
                            }
                        }
                    });
                } else {//是vip
                    // The chat goes to the user on the top card, and with an empty stack the tap
                    // does nothing. If the nickname is empty, the chat title falls back to the
                    // identifier, so nick "" with identifier "u42" shows "u42".
                    if (!been.isEmpty() && been.get(0) != null) {
                        Intent intent = new Intent(getContext(), ChatActivity.class);
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.setType(TIMConversationType.C2C);
                        chatInfo.setId(been.get(0).getTim_identifier());
                        String userInfo = been.get(0).getTim_identifier();
                        chatInfo.setChatName(!TextUtils.isEmpty(been.get(0).getNick()) ? been.get(0).getNick() : userInfo);
                        Intent intent2 = new Intent(App.getContext(), ChatActivity.class);
                        intent2.putExtra("chatInfo", chatInfo);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                    }
                }
                break;
            case R.id.unlike_btn:
                // Both buttons act on the top card through the container's card listener, not on
                // `been` directly.
                flingContainer.getTopCardListener().selectLeft();
                break;
            case R.id.like_btn:
                flingContainer.getTopCardListener().selectRight();
                break;
        }
    }


    //加载随机推荐的用户列表
    private void getData() {
        // The checks run before the loading dialog, so with no network or no stored user nothing
        // is shown and no request is sent.
        if (!HttpUtil.isNetworkConnected(getContext())) {// 判断网络是否可用
            noNetError();
            return;
        }
        if (userBean == null) {
            goLogin();
            return;
        }
        // onFinished dismisses this dialog after either success or error, so every path after this
        // line closes it.
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sex", userBean.getSex());
            // The server gets the viewer's own sex and a cap of 10 users per batch.
            jsonObject.put("limit", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(jsonObject.toString(), context, "https://www.server.example/rest/favorite/getRandList.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    // A ret of 1 means success, and any other value shows the server's message and
                    // leaves the stack as it was.
                    if (baseBean.getRet() == 1) {
                        Gson gson = new Gson();
                        List<EncounterUserBean> list = new ArrayList<EncounterUserBean>();
                        Type type = new TypeToken<ArrayList<EncounterUserBean>>() {
                        }.getType();
                        list = gson.fromJson(baseBean.getData(), type);
                        // Gson gives null for an empty or "null" data field. In that case the
                        // previous list is kept, but the adapter is still rebuilt around it.
                        if (list != null) {
                            been = list;
                        }
                        adapter = new EncounterAdapter(getActivity(), been);
                        flingContainer.setAdapter(adapter);//正在给容器中适配器，适配器中给容器中放item
                        adapter.notifyDataSetChanged();
                        // The fling listener is set again after each load, so it always refers to
                        // the current `adapter` field.
                        initFlingContainer();
                    } else {
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e("TAG", "encounterfargment");
                ex.printStackTrace();
                httpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    private void initFlingContainer() {
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                // this is the simplest way to delete an object from the Adapter (/AdapterView)
                Log.d("LIST", "removed object!");
                // The guard keeps an empty list from throwing when the container reports a
                // removal.
                if (been.size() > 0) {
                    been.remove(0);
                    adapter.notifyDataSetChanged();
                    count++;
                    flingContainer.setLimit(false);
                }
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                // a right swipe likes the user on the card
                EncounterUserBean user = (EncounterUserBean) dataObject;
                doLike(user.getId());
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                // Ask for more data here
                MyLog.e(TAG, "here is empty!!!!");
                page = 1;
                // This refills through the same path as onResume, replacing whatever cards remain
                // with a new random batch of up to 10.
                getData();
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                try {
                    View view = flingContainer.getSelectedView();
                    // Negative progress lights the right indicator and positive progress lights
                    // the left one, each by the magnitude. At -0.4 the right indicator is at alpha
                    // 0.4 and the left at 0. Any exception, such as a missing selected view, is
                    // logged and that frame is skipped.
                    view.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                    view.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posts the viewer's id and the liked user's id. A success is silent, and only a non-1 ret or
     * an unreadable reply shows a message.
     */
    private void doLike(String favoriteid) {
        if (!HttpUtil.isNetworkConnected(getContext())) {// 判断网络是否可用
            noNetError();
            return;
        }
        // With no stored user, a right swipe still removes the card but sends the viewer to login
        // instead of recording the like.
        if (userBean == null) {
            goLogin();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userBean.getId());
            jsonObject.put("favoriteid", favoriteid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(jsonObject.toString(), context, "https://www.server.example/rest/favorite/add.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    if (baseBean.getRet() != 1) {
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e("TAG", "encounterfargment");
                ex.printStackTrace();
                httpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    /**
     * Given to the fling container in initView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // After a confirmed upgrade, the stored user is read again so getData and doLike
                // use the new VIP dates. Any other result keeps the old user.
                if (resultCode == getActivity().RESULT_OK) {
                    userBean = SqlUtil.getUser();
                }
                break;
        }
    }


}
