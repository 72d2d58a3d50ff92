package com.pelratix.aifeng.mehooh.ui;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.utils.TUIKitTool;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.face.CustomFace;
import com.tencent.qcloud.tim.uikit.component.face.CustomFaceGroup;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.utils.AppUpdateUtils;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.tencent.qcloud.tim.uikit.component.DragBaseBean;
import com.pelratix.aifeng.mehooh.bean.MyGiftBean;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.bean.VersionBean;
import com.pelratix.aifeng.mehooh.fragment.DynamicFragment;
import com.pelratix.aifeng.mehooh.fragment.EncounterFragment;
import com.pelratix.aifeng.mehooh.fragment.HomeFragment;
import com.pelratix.aifeng.mehooh.fragment.MessageFragment;
import com.pelratix.aifeng.mehooh.fragment.MineFragment;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;
import com.pelratix.aifeng.mehooh.utils.UpdateAppHttpUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主Activity 承载底部的5个Fragment
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements ConversationManagerKit.MessageUnreadWatcher{
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.rb_1)
    private RadioButton rb1;



    private FragmentManager fm;
    private HomeFragment homeFragment;
    private EncounterFragment encounterFragment;
    private DynamicFragment dynamicFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    private UserBean userBean;
    private List<MyGiftBean> list = new ArrayList<>();
    @ViewInject(R.id.conversation_unread)
    private TextView mMsgUnread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        ConversationManagerKit.getInstance().addUnreadWatcher(this);
        GroupChatManagerKit.getInstance();
        ConversationManagerKit.getInstance().loadConversation(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
        updateDiy();
    }

    @Override
    protected void initView() {
        super.initView();
        if(!isNotificationEnabled()){
            Tool.createNoticeDialog(this, getString(R.string.notice), "请打开本应用的全部消息通知，以免漏掉重要消息。", new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 101) {
                        gotoSet();
                    }
                }
            });
        }
        fm = getSupportFragmentManager();
        // After a recreation the fragment manager has restored the tabs' fragments; they are taken
        // up again, so no second copy is added over them.
        homeFragment = (HomeFragment) fm.findFragmentByTag("home");
        encounterFragment = (EncounterFragment) fm.findFragmentByTag("encounter");
        messageFragment = (MessageFragment) fm.findFragmentByTag("message");
        dynamicFragment = (DynamicFragment) fm.findFragmentByTag("dynamic");
        mineFragment = (MineFragment) fm.findFragmentByTag("mine");
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_1:
                        showFragment(0);
                        break;
                    case R.id.rb_2:
                        showFragment(1);
                        break;
                    case R.id.rb_3:
                        showFragment(2);
                        break;
                    case R.id.rb_4:
                        showFragment(3);
                        break;
                    case R.id.rb_5:
                        showFragment(4);
                        break;
                }
            }
        });
        showFragment(0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        getEmoj();
        getOpen();
    }


    // 远程开关：返回内容包含 "no" 时退出应用
    private void getOpen() {
        if(!HttpUtil.isNetworkConnected(context)){
            noNetError();
            return;
        }
        RequestParams params = new RequestParams(TUIKitTool.serverUrl("http://203.0.113.10/mobile-admin-manager/switch?name=ecgvlog"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                MyLog.e(TAG, "open==>" + result);

                if(result.contains("no")) {
                    finish();
                    System.exit(0);
                    MyLog.e(TAG, "finish");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e("TAG", "getopen");
                ex.printStackTrace();
                httpError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void showFragment(int position) {
        //获取开启事务
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hideFragment(fragmentTransaction);
        switch (position) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    fragmentTransaction.add(R.id.fragment_content, homeFragment, "home");
                } else {
                    fragmentTransaction.show(homeFragment);
                }
                break;
            case 1:
                if (encounterFragment == null) {
                    encounterFragment = new EncounterFragment();
                    fragmentTransaction.add(R.id.fragment_content, encounterFragment, "encounter");
                } else {
                    fragmentTransaction.show(encounterFragment);
                }
                break;
            case 2:
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    fragmentTransaction.add(R.id.fragment_content, messageFragment, "message");
                } else {
                    fragmentTransaction.show(messageFragment);
                }
                break;
            case 3:
                if (dynamicFragment == null) {
                    dynamicFragment = new DynamicFragment();
                    fragmentTransaction.add(R.id.fragment_content, dynamicFragment, "dynamic");
                } else {
                    fragmentTransaction.show(dynamicFragment);
                }
                break;
            case 4:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.fragment_content, mineFragment, "mine");
                } else {
                    fragmentTransaction.show(mineFragment);
                }
                break;
        }
        //提交事务（把修改提交到Activity中显示）
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void hideFragment(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (encounterFragment != null) {
            fragmentTransaction.hide(encounterFragment);
        }
        if (dynamicFragment != null) {
            fragmentTransaction.hide(dynamicFragment);
        }
        if (messageFragment != null) {
            fragmentTransaction.hide(messageFragment);
        }
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }
    }

    private void getData() {
        if(!HttpUtil.isNetworkConnected(context)){
            noNetError();
            return;
        }
        userBean = SqlUtil.getUser();
        if(userBean == null){
            goLogin();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userBean.getId());
            jsonObject.put("page", "1");
            jsonObject.put("pageSize", 10);
            jsonObject.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(jsonObject.toString(), context, "https://www.app-host.example/rest/user/getUserGiftlist.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                Log.e("请求成功", "成功" + result);
                //解析最外层的Json
                final BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    if(baseBean.getRet() == 1) {
                        DragBaseBean dragBaseBean = DragBaseBean.PraseJSONObject(baseBean.getData());


                        Gson gson = new Gson();
                        List<MyGiftBean> list = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<MyGiftBean>>(){}.getType();
                        list = gson.fromJson(dragBaseBean.getList(), type);

                    } else {
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e("TAG", "getData");
                ex.printStackTrace();
                httpError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getEmoj() {
        MyLog.e("请求表情", "getEmoj");
        if(!HttpUtil.isNetworkConnected(context)){
            noNetError();
            return;
        }
        userBean = SqlUtil.getUser();
        if(userBean == null){
            goLogin();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userBean.getId());
            jsonObject.put("page", 1);
            jsonObject.put("pageSize", 50);
            jsonObject.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e("请求表情", "data==>" + jsonObject.toString());
        RequestParams params = Tool.getParams(jsonObject.toString(), context, "https://www.app-host.example/rest/user/getUserGiftlist.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                MyLog.e("请求表情成功", "成功" + result);
                //解析最外层的Json
                final BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    if(baseBean.getRet() == 1) {
                        DragBaseBean dragBaseBean = DragBaseBean.PraseJSONObject(baseBean.getData());


                        Gson gson = new Gson();
                        List<MyGiftBean> list = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<MyGiftBean>>(){}.getType();
                        list = gson.fromJson(dragBaseBean.getList(), type);
                        MainActivity.this.list = list;
                        TUIKit.getConfigs().setCustomFaceConfig(initCustomFaceConfig());
                        FaceManager.loadFaceFiles();
                    } else {
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e("TAG", "getEmoj");
                ex.printStackTrace();
                httpError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    private CustomFaceConfig initCustomFaceConfig() {
        // 表情数据配置
        CustomFaceConfig customFaceConfig = new CustomFaceConfig();
        for (int j = 0; j < list.size(); j++) {
            CustomFaceGroup customFaceGroup = new CustomFaceGroup();
            customFaceGroup.setPageColumnCount(5);
            customFaceGroup.setPageRowCount(2);
            customFaceGroup.setFaceGroupId(j + 1);
            customFaceGroup.setFaceIconPath(list.get(j).getGifturl()); // 缩略图
            customFaceGroup.setFaceIconName(list.get(j).getGiftname());

            String[] faceNamesString = list.get(j).getImgurls().split(",");
            for (int i = 0; i < faceNamesString.length; i++) {
                CustomFace customFace = new CustomFace();
                // 单个表情配置
                String number = (i < 10 ? "0" + i : "" + i);
                customFace.setAssetPath(faceNamesString[i]); // 大图
                customFace.setFaceName("tt"+ number + "@2x");
                customFace.setFaceWidth(170);
                customFace.setFaceHeight(170);
                customFaceGroup.addCustomFace(customFace);
            }
            customFaceConfig.addFaceGroup(customFaceGroup);
        }
        return customFaceConfig;
    }

    private boolean isNotificationEnabled() {

        AppOpsManager mAppOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = getApplicationInfo();
        String pkg = getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int)opPostNotificationValue.get(Integer.class);
            return ((int)checkOpNoThrowMethod.invoke(mAppOps,value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }
    private void gotoSet() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);

        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * TUIKit的回调接口，返回未读消息数，根据未读消息数设置Tab红点
     */
    @Override
    public void updateUnread(int count) {
        if (count > 0) {
            mMsgUnread.setVisibility(View.VISIBLE);
        } else {
            mMsgUnread.setVisibility(View.GONE);
        }
        String unRead = count + "";
        if (count > 99) {
            unRead = "99+";
        }
        mMsgUnread.setText(unRead);
    }

    public void updateDiy() {
        String path = getCacheDir().getAbsolutePath();
        Map<String , String> map = new HashMap<>();
        map.put("plat","app");
        map.put("v",AppUpdateUtils.getVersionName(this));
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(this)
                //更新地址
                .setUpdateUrl("https://www.app-host.example/rest/version/checkVersion.cs")
                //实现httpManager接口的对象
                .setHttpManager(new UpdateAppHttpUtil())
                .setPost(false)
                .setParams(map).setTopPic(R.mipmap.top_9)
                .setThemeColor(getResources().getColor(R.color.blue)).setTargetPath(path).build()
                .checkNewApp(new UpdateCallback() {
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        BaseBean baseBean = BaseBean.praseJSONObject(json);
                        Log.d("SettingActivity", json);
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        if(baseBean != null) {
                            if(baseBean.getRet() == 1) {

                                VersionBean version = new Gson().fromJson(baseBean.getData(), VersionBean.class);
                                updateAppBean
                                        .setUpdate(version.isCompel()?"Yes" : "No")
                                        .setNewVersion(version.getVersion())
                                        .setApkFileUrl(version.getUrl())
                                        .setUpdateLog(version.getRemark())
                                        .setConstraint(version.isCompel())
                                ;
                                return updateAppBean;
                            }
                        }
                        return null;
                    }
                    @Override
                    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        updateAppManager.showDialogFragment();
                    }

                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }
}
