/*
 * Application class that sets up process-wide services at start and tracks when the app as a whole
 * moves between foreground and background. onCreate runs in every process: it stores the instance
 * that getContext returns, initializes xUtils, creates the image and emoji directories, and
 * configures the video player and crash reporting. Outside the main process it stops there. The
 * main process then initializes the chat UI kit, registers an IM listener that clears the stored
 * user and broadcasts on forced logout, registers the push service for the device brand, and
 * installs the lifecycle callback that reports foreground and background to the IM SDK.
 */
package com.pelratix.aifeng.mehooh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.huawei.android.hms.agent.HMSAgent;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMBackgroundParam;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.session.SessionWrapper;
import com.tencent.imsdk.utils.IMFunc;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.helper.ConfigHelper;
import com.pelratix.aifeng.mehooh.ui.MainActivity;
import com.pelratix.aifeng.mehooh.utils.Constants;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;

import java.io.File;

import org.xutils.ex.DbException;
import org.xutils.x;

public class App extends MultiDexApplication {
    private static final String TAG = "App";
    /**
     * Set at the very start of onCreate, so App.getContext returns this instance for every call
     * made later in onCreate.
     */
    private static App app;
    /**
     * Static and written only through setCurrentContext, so it is null until that setter is called
     * and is shared by all instances.
     */
    private static Context currentContext;

    @Override
    public void onCreate() {
        app = this;
        super.onCreate();
        x.Ext.init(app);
        MultiDex.install(this);
        init();
        initVideoPlayer();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // Crash reports carry the IM SDK's version string as the app version, not the package
        // version name.
        strategy.setAppVersion(TIMManager.getInstance().getVersion());
        //初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "", true, strategy);


        // ipc 和 后台进程不需要执行代码，同时也避免后台进程启动导致程序初始化两次崩溃
        if (!SessionWrapper.isMainProcess(getApplicationContext())) {
            return;
        }

        //腾讯云SDK初始化
        TUIKit.init(this, 0, new ConfigHelper().getConfigs());
        //IM事件监听，被踢下线时清除用户并广播通知
        TUIKit.setIMEventListener(new IMEventListener() {

            @Override
            public void onForceOffline() {
                super.onForceOffline();
                try {
                    // Dropping the whole UserBean table removes the stored login, so later reads
                    // find no user; a database error is only printed and the broadcast below is
                    // still sent.
                    SqlUtil.db.dropTable(UserBean.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                // Any receiver registered for this action is notified of the forced logout.
                intent.setAction("com.ecgvlog.offline");
                sendBroadcast(intent);
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
            }

            @Override
            public void onConnected() {
                super.onConnected();
            }

            @Override
            public void onDisconnected(int code, String desc) {
                super.onDisconnected(code, desc);
                //网络异常
            }
        });


        // 按手机品牌注册离线推送
        if (IMFunc.isBrandXiaoMi()) {
            // Only the first matching brand is registered, checked in the order Xiaomi, Huawei,
            // Meizu, Vivo; other devices register no vendor push here.
            MiPushClient.registerPush(this, "", "");
        } else if (IMFunc.isBrandHuawei()) {
            HMSAgent.init(this);
        } else if (MzSystemUtils.isBrandMeizu(this)) {
            PushManager.register(this, "", "");
        } else if (IMFunc.isBrandVivo()) {
            PushClient.getInstance(getApplicationContext()).initialize();
        }


        // Registered last and only in the main process, so foreground and background reporting to
        // the IM SDK happens only there.
        registerActivityLifecycleCallbacks(new StatisticActivityLifecycleCallback());
    }

    /**
     * Returns the instance stored by onCreate; if called before onCreate has run, it constructs a
     * bare App and stores that instead.
     */
    public synchronized static App getInstance() {
        if (app == null) {
            app = new App();
        }
        return app;
    }

    private void init() {
        // mkdirs also creates missing parent directories; its boolean result is not checked for
        // either directory.
        File file = new File(Constants.IMAGE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        File emoj = new File(Constants.EMOJ_PATH);
        if (!emoj.exists()) {
            emoj.mkdirs();
        }
    }

    public static Context getContext() {
        return app;
    }

    public static Context getCurrentContext() {
        return currentContext;
    }

    /**
     * Writes the shared static field, so calling it on any instance changes what getCurrentContext
     * returns everywhere.
     */
    public void setCurrentContext(Context currentContext) {
        this.currentContext = currentContext;
    }

    private void initVideoPlayer() {

        // Set globally through VideoViewManager, so every video view created afterwards uses
        // IjkPlayer with logging off.
        VideoViewConfig config = VideoViewConfig.newBuilder()
                .setLogEnabled(false)
                //使用IjkPlayer解码
                .setPlayerFactory(IjkPlayerFactory.create())
                .build();
        VideoViewManager.setConfig(config);
    }

    @SuppressLint("NewApi")
    class StatisticActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        /**
         * Number of activities between onStart and onStop; 0 means no activity of the app is
         * visible.
         */
        private int foregroundActivities = 0;
        /**
         * Set in onActivityStopped when the stopping activity is being recreated for a
         * configuration change, and cleared after the next start, so that start is not reported as
         * entering the foreground.
         */
        private boolean isChangingConfiguration;
        /**
         * False only until the first activity of this process has been created.
         */
        private boolean activityCreated;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            MyLog.i(TAG, "onActivityCreated bundle: " + savedInstanceState);
            // A non-null bundle on the process's first activity means the system is restoring after
            // the process was killed; the app restarts from MainActivity instead. Later bundles
            // come from recreations such as a rotation.
            if (savedInstanceState != null && !activityCreated) {
                // 若 APP 长期在后台时，由于系统资源紧张或其他原因，APP 会被系统回收。
                // 当 APP 再次回到前台时，系统会自动恢复已经被回收的 Activity，但是所有 Activity 均会走到该函数中。
                // 此处是处理 APP 被后台回收后 Crash 的问题。
                Intent intent = new Intent(activity, MainActivity.class);
                // NEW_TASK is required because startActivity is called here on the Application
                // context, not on an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            activityCreated = true;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            //应用running Activity计数增加1，当计数从0变为1时，表示有Activity处于前台，应用切换到前台
            foregroundActivities++;

            // Example: with one activity open, a rotation stops it (count 1 to 0, flag set, no
            // background call), then starts it again (count 0 to 1, flag set so no foreground
            // call, then cleared).
            if (foregroundActivities == 1 && !isChangingConfiguration) {
                MyLog.i(TAG, "application enter foreground");
                TIMManager.getInstance().doForeground(new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        MyLog.e(TAG, "doForeground err = " + code + ", desc = " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        MyLog.i(TAG, "doForeground success");

                    }
                });
            }
            isChangingConfiguration = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @SuppressLint("NewApi")
        @Override
        public void onActivityStopped(Activity activity) {
            //应用running Activity计数减1，当计数从1变为0时，表示所有Activity处于后台，应用切换到后台
            foregroundActivities--;
            // Reaching 0 while the activity is not being recreated means the last visible activity
            // has gone away.
            if (foregroundActivities == 0 && !activity.isChangingConfigurations()) {
                MyLog.i(TAG, "application enter background");

                int c2cUnread = 0;
                // Unread counts of all conversations are summed for the background state, e.g.
                // conversations with 2 and 3 unread give 5.
                for (TIMConversation timConversation : TIMManager.getInstance().getConversationList()) {
                    c2cUnread += timConversation.getUnreadMessageNum();
                }
                TIMBackgroundParam param = new TIMBackgroundParam();
                param.setC2cUnread(c2cUnread);
                TIMManager.getInstance().doBackground(param, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        MyLog.e(TAG, "doBackground err = " + code + ", desc = " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        MyLog.i(TAG, "doBackground success");
                    }
                });
            }
            isChangingConfiguration = activity.isChangingConfigurations();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
