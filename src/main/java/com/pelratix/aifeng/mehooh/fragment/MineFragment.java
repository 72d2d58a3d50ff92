/*
 * Shows the signed-in user's profile screen and sends taps on its rows to other screens. On each
 * resume it reads the stored user from the local database and goes to login if there is none.
 * Otherwise it fills the screen from that copy right away, then asks the server for a fresh
 * profile and repaints when one parses. The userBean field is read by initView and onBtnClick and
 * is replaced by the server reply, so the screen shows whichever copy was set last. Logout deletes
 * the local user, removes any third-party login account, signs out of the IM service and opens the
 * login screen.
 */
package com.pelratix.aifeng.mehooh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.ui.ChatActivity;
import com.pelratix.aifeng.mehooh.ui.EditSelfInfoActivity;
import com.pelratix.aifeng.mehooh.ui.FeedBackActivity;
import com.pelratix.aifeng.mehooh.ui.LoginActivity;
import com.pelratix.aifeng.mehooh.ui.MyDynamicActivity;
import com.pelratix.aifeng.mehooh.ui.MyEmojActivity;
import com.pelratix.aifeng.mehooh.ui.MyFriendActivity;
import com.pelratix.aifeng.mehooh.ui.MyGallaryActivity;
import com.pelratix.aifeng.mehooh.ui.MyGameActivity;
import com.pelratix.aifeng.mehooh.ui.MyGiftActivity;
import com.pelratix.aifeng.mehooh.ui.MySafeActivity;
import com.pelratix.aifeng.mehooh.ui.MyTranslateActivity;
import com.pelratix.aifeng.mehooh.ui.MyVideoActivity;
import com.pelratix.aifeng.mehooh.ui.RechargeCoinActivity;
import com.pelratix.aifeng.mehooh.ui.UpdateVipActivity;
import com.pelratix.aifeng.mehooh.ui.VisitorListActivity;
import com.pelratix.aifeng.mehooh.utils.GlideCircleTransform;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * 我的
 * */
@ContentView(R.layout.tab_mine_fragment_layout)
public class MineFragment extends BaseFragment {

    private String TAG = "MineFragment";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView, fills the @ViewInject fields and wires
        // the @Event handler. Until this runs, the view fields are null and initView cannot touch
        // them.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e(TAG,"here is onResume");
        // Reading the stored user on every resume means changes saved to the database while
        // another screen was on top show up when the user returns here.
        userBean = SqlUtil.getUser();
        MyLog.e(TAG,"here is userBean"+(userBean!=null));
        if(userBean==null){
            // With no stored user there is no profile to show or id to request, so nothing else
            // runs.
            goLogin();
        }else {
            // The stored copy is painted first, so the screen is filled before the network reply
            // arrives.
            initView();
            getData();
        }
    }

    private void getData() {
        // Without a connection the request is skipped and the screen keeps the stored values
        // painted in onResume.
        if (!HttpUtil.isNetworkConnected(getContext())){
            noNetError();
            return;
        }
        // Checked again because the request body needs the user's id.
        if(userBean==null){
            goLogin();
            return;
        }
        // The request body carries only the user's id, for example {"id": ...}.
        JSONObject object = new JSONObject();
        try {
            object.put("id", userBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.e("ssss","herer is ob==="+">"+object.toString());
        // Tool.getParams wraps the JSON body, the context and the endpoint into xUtils request
        // parameters for the POST below.
        RequestParams params = Tool.getParams(object.toString(),getContext(), "https://www.app-backend.example/rest/user/getUserinfo.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG,"result ===>"+result);
                // A reply that comes after the fragment has left its activity has no screen to
                // fill.
                if(!isAdded()){
                    return;
                }
                // A null result from praseJSONObject is treated as an unreadable reply and
                // reported as a data error, leaving the stored user in place.
                BaseBean base = BaseBean.praseJSONObject(result);
                if(base!=null){
                    // The profile JSON sits in the reply's data part and is mapped onto UserBean
                    // by Gson.
                    UserBean user = new Gson().fromJson(base.getData(),UserBean.class);
                    if (user!=null){
                        userBean = user;
                        try {
                            // Dropping the table before saving leaves it holding just this one
                            // user row instead of adding a second one.
                            SqlUtil.db.dropTable(UserBean.class);
                            SqlUtil.db.save(userBean);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // The view is refreshed only after a non-null parse; on a failed parse the
                        // screen and userBean keep the stored user read in onResume.
                        initView();
                    }else{
                        ToastUtils.showToast(R.string.no_data);
                    }
                }else{
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e("TAG","minefargment");
                ex.printStackTrace();
                // Errors are shown only while the fragment is still attached; otherwise they are
                // only logged.
                if(isAdded()){
                    httpError(ex);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @ViewInject(R.id.head_iv)
    private ImageView headIv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.sex_iv)
    private ImageView sexIv;
    @ViewInject(R.id.vip_iv)
    private ImageView vipIv;
    @ViewInject(R.id.id_tv)
    private TextView idTv;
    @ViewInject(R.id.sign_tv)
    private TextView signTv;
    @ViewInject(R.id.visitor_num_tv)
    private TextView visitorNumTv;
    @ViewInject(R.id.photo_num_tv)
    private TextView photoNumTv;
    @ViewInject(R.id.gift_num_tv)
    private TextView giftNumTv;

    /**
     * Requires a non-null userBean and injected views. Every field is written on each call except
     * the name, so repeated calls simply overwrite what the last call painted.
     */
    private void initView() {
        Glide.with(getContext()).load(userBean.getAvatar())
                .placeholder(R.mipmap.default_avatar_ic)
                .error(R.mipmap.default_avatar_ic)
                .transform(new GlideCircleTransform(getContext()))
                .into(headIv);
        // An empty nick leaves the name view with whatever text it already had.
        if (!TextUtils.isEmpty(userBean.getNick())){
            nameTv.setText(userBean.getNick());
        }
        // Only sex "1" shows the man icon; any other value shows the woman icon.
        if(userBean.getSex().equals("1")){
            sexIv.setImageResource(R.mipmap.mine_man_ic);
        }else{
            sexIv.setImageResource(R.mipmap.mine_women_ic);
        }
        // Grade "0" hides the VIP badge. Grade "2" shows home_vip_ic, and any other value shows
        // my_vip_ic. For example, grade "1" gives a visible my_vip_ic badge.
        if(userBean.getGrade().equals("0")){
            vipIv.setVisibility(View.GONE);
        }else{
            vipIv.setVisibility(View.VISIBLE);
            if(userBean.getGrade().equals("2")){
                vipIv.setImageResource(R.mipmap.home_vip_ic);
            }else{
                vipIv.setImageResource(R.mipmap.my_vip_ic);
            }
        }
        idTv.setText("ID: "+userBean.getIdcode());
        // A missing signature shows the label followed by the unset-signature text, so the line is
        // never left blank.
        if(!TextUtils.isEmpty(userBean.getSignature()))
            signTv.setText(getString(R.string.sign)+": "+userBean.getSignature());
        else
            signTv.setText(getString(R.string.sign)+": "+getString(R.string.unset_signature));
        // Joining with an empty string turns the count into text whatever its type. A bare int
        // passed to setText would be read as a string resource id.
        visitorNumTv.setText(""+userBean.getVisitornum());
        photoNumTv.setText(""+userBean.getAlbumnum());
        giftNumTv.setText(""+userBean.getGiftnum());
    }

    /**
     * Each count and its hint label are both registered, so tapping either one opens the same
     * screen.
     */
    @Event({R.id.info_layout,R.id.photo_num_hint_tv,R.id.gift_num_tv,R.id.visitor_num_tv,
            R.id.gift_num_hint_tv,R.id.photo_num_tv,R.id.visitor_num_hint_tv,
            R.id.my_dynamic_layout,R.id.my_game_layout,R.id.my_video_layout
                ,R.id.my_emoj_layout,R.id.my_translate_layout,R.id.recharge_coin_layout
                ,R.id.update_vip_layout,R.id.my_friend_layout,R.id.my_safe_layout
                ,R.id.feed_back_layout,R.id.customer_service_layout,R.id.logout_btn})
    private void onBtnClick(View view){
        // Each registered view id maps to one action. Most actions just open a screen through
        // enterActivity, and no case consumes any result.
        switch (view.getId()){
            case R.id.visitor_num_tv:
            case R.id.visitor_num_hint_tv:
                enterActivity(new Intent(context, VisitorListActivity.class));
                break;
            case R.id.photo_num_tv:
            case R.id.photo_num_hint_tv:
                enterActivity(new Intent(context, MyGallaryActivity.class));
                break;
            case R.id.gift_num_tv:
            case R.id.gift_num_hint_tv:
                enterActivity(new Intent(context, MyGiftActivity.class));
                break;
            case R.id.my_dynamic_layout:
                Intent intent = new Intent(context, MyDynamicActivity.class);
                // The dynamic screen gets the user id and a display name, which falls back to the
                // idcode when the nick is empty.
                intent.putExtra("userId",userBean.getId());
                intent.putExtra("name",TextUtils.isEmpty(userBean.getNick())?userBean.getIdcode():userBean.getNick());
                enterActivity(intent);
                break;
            case R.id.my_emoj_layout:
                enterActivity(new Intent(context, MyEmojActivity.class));
                break;
            case R.id.my_friend_layout:
                enterActivity(new Intent(context, MyFriendActivity.class));
                break;
            case R.id.my_game_layout:
                enterActivity(new Intent(context, MyGameActivity.class));
                break;
            case R.id.my_translate_layout:
                enterActivity(new Intent(context, MyTranslateActivity.class));
                break;
            case R.id.my_video_layout:
                enterActivity(new Intent(context, MyVideoActivity.class));
                break;
            case R.id.info_layout:
                enterActivity(new Intent(context, EditSelfInfoActivity.class));
                break;
//充值金币
            case R.id.recharge_coin_layout:
                enterActivity(new Intent(context, RechargeCoinActivity.class));
                break;
//升级会员
            case R.id.update_vip_layout:
                enterActivity(new Intent(context, UpdateVipActivity.class));
                break;
            case R.id.my_safe_layout:
                enterActivity(new Intent(context, MySafeActivity.class));
                break;
//            帮助与反馈
            case R.id.feed_back_layout:
                enterActivity(new Intent(context, FeedBackActivity.class));
                break;

//            联系客服
            case R.id.customer_service_layout: {
                // Builds a one-to-one chat with the fixed support account id and opens
                // ChatActivity with it. Unlike the other rows, it starts the activity directly
                // rather than through enterActivity.
                ChatInfo contact = new ChatInfo();
                contact.setType(TIMConversationType.C2C);
                contact.setId("tim_support_account");
                contact.setChatName(getString(R.string.customer_service));

                Intent i = new Intent(getActivity(), ChatActivity.class);
                i.putExtra("chatInfo", contact);
                // NEW_TASK starts the chat activity in a new task when needed rather than stacking
                // it in the caller's task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            }
            case R.id.logout_btn:
                // A confirmation dialog 75% of the screen wide, closable by back or an outside
                // tap. Only the positive button logs the user out.
                new TUIKitDialog(getActivity())
                        .builder()
                        .setCancelable(true)
                        .setCancelOutside(true)
                        .setTitle(getString(R.string.are_you_logout))
                        .setDialogWidth(0.75f)
                        .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The local user row is removed before any remote sign-out, so
                                    // a failed IM logout still leaves no stored user behind.
                                    SqlUtil.db.delete(userBean);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // The saved thirdLoginName names a ShareSDK platform. When it is
                                // set, that platform's stored account is removed so the next login
                                // does not reuse it.
                                if (!TextUtils.isEmpty(Tool.getStringShared(getContext(),"thirdLoginName"))) {
                                    ShareSDK.getPlatform(Tool.getStringShared(getContext(),"thirdLoginName"))
                                            .removeAccount(true);

                                }

                                // Both outcomes of the IM logout drop the user table and move to
                                // the login screen. Only success also calls TUIKit.unInit.
                                TIMManager.getInstance().logout(new TIMCallBack() {
                                    @Override
                                    public void onError(int code, String desc) {
                                        // A failure shows the code and description, then continues
                                        // leaving the app as on success.
                                        ToastUtil.toastLongMessage("logout fail: " + code+"="+desc);
                                        try {
                                            SqlUtil.db.dropTable(UserBean.class);
                                            Intent intent = new Intent(getContext(),LoginActivity.class);
                                            startActivity(intent);
                                            // Finishing the host activity stops the back button
                                            // from returning to this signed-out screen.
                                            getActivity().finish();
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    @Override
                                    public void onSuccess() {
                                        // Tears down the chat UI kit only once the IM session has
                                        // really ended.
                                        TUIKit.unInit();
                                        try {
                                            SqlUtil.db.dropTable(UserBean.class);
                                            Intent intent = new Intent(getContext(),LoginActivity.class);
                                            startActivity(intent);
                                            getActivity().finish();
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                            // Cancel takes no further action, and the user stays logged in.
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
                break;
        }

    }
}
