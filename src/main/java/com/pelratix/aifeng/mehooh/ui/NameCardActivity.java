/*
 * Shows another user's profile card, opened with either a server user id ("id") or an IM
 * identifier ("tid") from the intent. initView checks for a logged-in user, then getData posts to
 * one of two backend endpoints. On success the JSON is parsed into cardBean, and setData fills the
 * views and builds the dynamic-photo strip. setData then either hides the add-friend button for
 * the viewer's own card or asks the IM friendship service whether the two users are friends. The
 * click handlers (trends, gift, chat, album, add friend) all read cardBean and do nothing until a
 * load has succeeded. Chat is also gated on the viewer's VIP dates, with a VIP-upgrade round trip
 * that refreshes userBean in onActivityResult.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMCheckFriendResult;
import com.tencent.imsdk.friendship.TIMFriendCheckInfo;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.NameCardBean;
import com.pelratix.aifeng.mehooh.utils.GlideCircleTransform;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_name_card)
public class NameCardActivity extends BaseActivity {

    @ViewInject(R.id.head_iv)
    private ImageView headIv;

    @ViewInject(R.id.name_tv)
    private TextView nameTv;

    @ViewInject(R.id.nick_tv)
    private TextView nickTv;

    @ViewInject(R.id.sex_iv)
    private ImageView sexIv;

    @ViewInject(R.id.sign_tv)
    private TextView signTv;

    @ViewInject(R.id.id_tv)
    private TextView idTv;

    @ViewInject(R.id.id2_tv)
    private TextView id2Tv;

    @ViewInject(R.id.birthday_tv)
    private TextView birthdayTv;

    @ViewInject(R.id.height_tv)
    private TextView heightTv;

    @ViewInject(R.id.gender_tv)
    private TextView genderTv;

    @ViewInject(R.id.language_tv)
    private TextView languageTv;

    @ViewInject(R.id.country_tv)
    private TextView countryTv;

    @ViewInject(R.id.area_tv)
    private TextView areaTv;

    @ViewInject(R.id.add_friend_btn)
    private Button addFriendBtn;

    @ViewInject(R.id.dynamic_photo_layout)
    private LinearLayout dynamicPhotoLayout;

    @ViewInject(R.id.dynamic_title_tv)
    private TextView dynamicTitleTv;


    /**
     * Server-side user id from the "id" extra; it is used only when tid is empty.
     */
    private String id;

    /**
     * Null until a getData response with ret == 1 parses; the click handlers and setData rely on
     * it being set.
     */
    private NameCardBean cardBean;

    /**
     * IM identifier from the "tid" extra; when non-empty it takes priority over id and selects the
     * lookup-by-IM endpoint.
     */
    private String tid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because the request started there ends in setData,
        // which writes to the injected views.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        id = getIntent().getStringExtra("id");
        tid = getIntent().getStringExtra("tid");
        loadingDialog = createLoadingDialog(context, null);
        userBean = getUserBean();
        // Without a logged-in user no request is made; getData needs userBean's id as the visitor
        // id.
        if (userBean == null) {
            goLogin();
            return;
        }
        getData();

    }

    /**
     * Bound by xUtils to every listed view id; each branch that needs profile data checks cardBean
     * first.
     */
    @Event(value = {R.id.back_iv, R.id.dynamic_title_layout, R.id.gift_ll, R.id.chat_ll,
            R.id.personal_photo_ll, R.id.add_friend_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.dynamic_title_layout:
                if (cardBean != null) {
                    intent = new Intent(context, MyDynamicActivity.class);
                    intent.putExtra("userId", cardBean.getUser().getId());
                    // The title falls back to the id code when the nick is empty.
                    intent.putExtra("name", TextUtils.isEmpty(cardBean.getUser().getNick()) ?
                            cardBean.getUser().getIdcode() : cardBean.getUser().getNick());
                    enterActivity(intent);
                }
                break;
            case R.id.gift_ll:
                if (cardBean != null) {
                    intent = new Intent(context, SendGiftActivity.class);
                    // The gift screen gets the IM identifier, not the server user id used by the
                    // trends and album screens.
                    intent.putExtra("id", cardBean.getUser().getTimIdentifier());
                    enterActivity(intent);
                }
                break;
            case R.id.chat_ll:
                // The VIP check runs before the cardBean check, so a non-VIP viewer sees the
                // notice even before the card has loaded. If the dialog's handler gets message
                // 101, UpdateVipActivity opens with request code 101, which onActivityResult
                // matches.
                if (Tool.isVip(userBean.getEnddate(), userBean.getVipenddate()) == 0) {
                    Tool.createNoticeDialog(NameCardActivity.this, getString(R.string.open_vip),
                            getString(R.string.vip_chat_hint), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 101) {
                                        Intent intent = new Intent(context, UpdateVipActivity.class);
                                        enterActivity(intent, 101);
                                    }
                                }
                            });
                    return;
                }
                if (cardBean != null) {
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.setType(TIMConversationType.C2C);
                    chatInfo.setId(cardBean.getUser().getTimIdentifier());
                    // The chat title uses the nick when set, otherwise the IM identifier.
                    chatInfo.setChatName(!TextUtils.isEmpty(cardBean.getUser().getNick()) ?
                            cardBean.getUser().getNick() : cardBean.getUser().getTimIdentifier());
                    intent = new Intent(NameCardActivity.this, ChatActivity.class);
                    intent.putExtra("chatInfo", chatInfo);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.personal_photo_ll:
                if (cardBean != null) {
                    intent = new Intent(context, PeopleAlbumActivity.class);
                    intent.putExtra("userId", cardBean.getUser().getId());
                    enterActivity(intent);
                }
                break;
            case R.id.add_friend_btn:
                if (cardBean != null) {
                    addFriend(cardBean.getUser().getTimIdentifier());
                }
                break;
        }
    }

    private void getData() {
        // When offline it returns before dialogShow, so no loading dialog is left open.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        if (userBean == null) {
            goLogin();
            return;
        }
        // Paired with dialogDismiss in onFinished below, which closes the dialog whichever way the
        // request ends.
        dialogShow();
        JSONObject object = new JSONObject();
        RequestParams params = new RequestParams();
        try {
            // The endpoint is chosen by tid. With tid empty the body is {"id": id, "visuserid":
            // viewer} posted to getUserSpace. Otherwise it is {"timId": tid, "visuserid": viewer}
            // posted to getUserByTim.
            if (TextUtils.isEmpty(tid)) {
                object.put("id", id);
                object.put("visuserid", userBean.getId());
                params = Tool.getParams(object.toString(), context, "https://www.app-backend.example/rest/user/getUserSpace.cs");
            } else {
                object.put("timId", tid);
                object.put("visuserid", userBean.getId());
                params = Tool.getParams(object.toString(), context, "https://www.app-backend.example/rest/user/getUserByTim.cs");
            }

            MyLog.e(TAG, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                // There are three outcomes. ret == 1 parses data into cardBean and fills the
                // screen. Any other ret shows the server's msg. An unparsable body goes to
                // httpDataError.
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        Gson gson = new Gson();
                        cardBean = gson.fromJson(bean.getData(), NameCardBean.class);
                        if (cardBean != null) {
                            setData();
                        }
                    } else {
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                httpError(throwable);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    private void setData() {
        // Flattens every trend's comma-separated image list into one thumbnail list. For example,
        // trends with imgs "a.jpg,b.jpg" and "c.jpg" give [a.jpg, b.jpg, c.jpg]. If the trends
        // list is null or empty, the strip is left as it was.
        if (cardBean.getTrendsList() != null && cardBean.getTrendsList().size() != 0) {
            List<String> list = new ArrayList<>();
            String[] strings;
            for (int i = 0; i < cardBean.getTrendsList().size(); i++) {
                // A text-only trend (no imgs) adds no thumbnail.
                if (TextUtils.isEmpty(cardBean.getTrendsList().get(i).getImgs())) {
                    continue;
                }
                strings = cardBean.getTrendsList().get(i).getImgs().split(",");
                for (int i1 = 0; i1 < strings.length; i1++) {
                    list.add(strings[i1]);
                }
            }
            // This can be an empty list when every trend is text-only; initDynamic then just
            // clears the strip.
            initDynamic(list);
        }

        // The avatar is drawn circular, and the default avatar stands in while loading and on
        // failure.
        Glide.with(context).load(cardBean.getUser().getAvatar())
                .placeholder(R.mipmap.default_avatar_ic)
                .error(R.mipmap.default_avatar_ic)
                .transform(new GlideCircleTransform(context))
                .into(headIv);
        if (!TextUtils.isEmpty(cardBean.getUser().getNick())) {
            nameTv.setText(cardBean.getUser().getNick());
            nickTv.setText(cardBean.getUser().getNick());
        } else {
            nameTv.setText(R.string.unset);
            nickTv.setText(R.string.unset);
        }
        // Only the value "1" picks the male icon; any other value shows the female icon. The same
        // rule picks the gender text below.
        if (cardBean.getUser().getSex().equals("1")) {
            sexIv.setImageResource(R.mipmap.mine_man_ic);
        } else {
            sexIv.setImageResource(R.mipmap.mine_women_ic);

        }
        idTv.setText("ID: " + cardBean.getUser().getIdcode());
        id2Tv.setText(cardBean.getUser().getIdcode());

        if (!TextUtils.isEmpty(cardBean.getUser().getSignature())) {
            signTv.setText(getString(R.string.sign) + ": " + cardBean.getUser().getSignature());
        } else {
            signTv.setText(getString(R.string.sign) + ": " + getString(R.string.unset_signature));
        }
        // The birthday number is turned into a string and then formatted as yyyy-MM-dd by
        // Tool.longToString.
        birthdayTv.setText(Tool.longToString(cardBean.getUser().getBirthday() + "", "yyyy-MM-dd"));

        if (!TextUtils.isEmpty(cardBean.getUser().getHeight())) {
            heightTv.setText(cardBean.getUser().getHeight());
        } else {
            heightTv.setText(R.string.unset);
        }
        genderTv.setText(getString(cardBean.getUser().getSex().equals("1") ? R.string.man : R.string.woman));
        if (!TextUtils.isEmpty(cardBean.getUser().getLanguage())) {
            languageTv.setText(cardBean.getUser().getLanguage());
        } else {
            languageTv.setText(R.string.unset);
        }

        if (!TextUtils.isEmpty(cardBean.getUser().getCountry())) {
            countryTv.setText(cardBean.getUser().getCountry());
        } else {
            countryTv.setText(R.string.unset);
        }

        if (!TextUtils.isEmpty(cardBean.getUser().getCity())) {
            areaTv.setText(cardBean.getUser().getCity());
        } else {
            areaTv.setText(R.string.unset);
        }

        // The count comes from the server's total, not from the number of thumbnails built above.
        dynamicTitleTv.setText(getString(R.string.dynamic) + "(" + cardBean.getTotal() + ")");

        // On the viewer's own card the button is hidden without any friendship check. Otherwise
        // checkFriends decides its visibility asynchronously.
        if (cardBean.getUser().getId().equals(userBean.getId())) {
            addFriendBtn.setVisibility(View.GONE);
        } else {
            checkFriends();
        }
    }

    private void initDynamic(final List<String> images) {
        // Clearing first keeps a repeat call from appending a second set of thumbnails.
        dynamicPhotoLayout.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = new ImageView(context);
            // The view is added before getLayoutParams, because adding it is what gives it
            // LinearLayout.LayoutParams. Before that the call returns null and the cast and
            // assignments would fail.
            dynamicPhotoLayout.addView(imageView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Each thumbnail is a 100dp square, converted to pixels for the current screen
            // density.
            layoutParams.width = layoutParams.height = Tool.dip2px(context, 100);
            imageView.setLayoutParams(layoutParams);
            Glide.with(context).load(images.get(i))
                    .placeholder(R.mipmap.default_image_ic)
                    .error(R.mipmap.default_image_ic)
                    .centerCrop()
                    .into(imageView);

            // A final copy of i for the listener. It is the position in the full flattened list,
            // so the pager opens at the tapped image.
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {  //点击图片后的查看详情
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NameCardActivity.this, ViewPagerActivity.class);
                    // The cast holds because setData builds the list as an ArrayList.
                    intent.putStringArrayListExtra("img", (ArrayList<String>) images);
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
            });
        }
    }

    private void checkFriends() {
        TIMFriendCheckInfo info = new TIMFriendCheckInfo(); //传入双向检查类型判断是否是好友
        info.setCheckType(2);
        List<String> users = new ArrayList<>();
        users.add(cardBean.getUser().getTimIdentifier()); //判断哪个用户是不是好友
        info.setUsers(users);
        // Errors are ignored, so the button keeps whatever visibility the layout gave it.
        TIMFriendshipManager.getInstance().checkFriends(info, new TIMValueCallBack<List<TIMCheckFriendResult>>() {   //获得返回结果
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMCheckFriendResult> result) {
                if (result != null) {
                    // Only one user was queried, so only the first result is read. A result type
                    // of 0 shows the add button, and any other type hides it.
                    if (result.get(0).getResultType() == 0) {
                        addFriendBtn.setVisibility(View.VISIBLE);
                    } else {
                        addFriendBtn.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * Sends an IM friend request for the given identifier, and ignores an empty one. The outcome
     * is reported only by toasts.
     */
    public void addFriend(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        TIMFriendRequest friendRequest = new TIMFriendRequest(userId);
        // The request is tagged with the source string "android".
        friendRequest.setAddSource("android");

        TIMFriendshipManager.getInstance().addFriend(friendRequest, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onError(int error, String errorMessage) {
                Log.e(TAG, "addFriend err code = " + error + ", desc = " + errorMessage);
                ToastUtil.toastShortMessage("Error code = " + error + ", desc = " + errorMessage);
            }

            @Override
            public void onSuccess(TIMFriendResult friendResult) {
                Log.i(TAG, "addFriend success result = " + friendResult.toString());
                int resultCode = friendResult.getResultCode();
                // Each known result code maps to its own toast. Code 30001 is split by its result
                // info. With "Err_SNS_FriendAdd_Friend_Exist" it shows the already-a-friend
                // message. With any other info it falls through to the branch shared with 30010.
                // That order matters: if the 30010/30001 branch came first, the already-a-friend
                // case would never be reached. Unknown codes show the raw code and info in a long
                // toast.
                if (resultCode == 0) {
                    ToastUtil.toastShortMessage("成功");

                } else if (resultCode == 30539) {
                    ToastUtil.toastShortMessage("等待好友审核同意");
                } else if (resultCode == 30515) {
                    ToastUtil.toastShortMessage("被加好友在自己的黑名单中");
                } else if (resultCode == 30516) {
                    ToastUtil.toastShortMessage("对方已禁止加好友");
                } else if (resultCode == 30014) {
                    ToastUtil.toastShortMessage("对方的好友数已达系统上限");
                } else if (resultCode == 30525) {
                    ToastUtil.toastShortMessage("您已被被对方设置为黑名单");
                } else if (resultCode == 30001
                        && TextUtils.equals(friendResult.getResultInfo(), "Err_SNS_FriendAdd_Friend_Exist")) {
                    ToastUtil.toastShortMessage("对方已是您的好友");
                } else if (resultCode == 30010 || resultCode == 30001) {
                    ToastUtil.toastShortMessage("您的好友数已达系统上限");
                } else {
                    ToastUtil.toastLongMessage(friendResult.getResultCode() + " " + friendResult.getResultInfo());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful VIP upgrade, userBean is reloaded so the next chat tap passes the
        // Tool.isVip check with the new end dates.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            userBean = getUserBean();
        }
    }
}
