// Stand-in for TUIKit's TUIKit: the kit's entry; logs in and out of the in-process IM stand-in.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

/**
 * init ignores sdkAppId and starts no SDK, unlike TUIKit, whose init initialises the IM SDK with
 * it; the event listener only ever hears onForceOffline.
 */
public class TUIKit {
    private static Context appContext;
    private static TUIKitConfigs configs = TUIKitConfigs.getConfigs();
    private static IMEventListener imEventListener;

    public static void init(Context context, int sdkAppId, TUIKitConfigs kitConfigs) {
        appContext = context.getApplicationContext();
        if (kitConfigs != null) configs = kitConfigs;
        TIMManager.getInstance().setUserStatusListener(() -> {
            if (imEventListener != null) imEventListener.onForceOffline();
        });
    }

    public static void login(String userId, String userSig, IUIKitCallBack callBack) {
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError("TUIKit", code, desc);
            }

            @Override
            public void onSuccess() {
                ConversationManagerKit.getInstance().loadConversation(null);
                callBack.onSuccess(null);
            }
        });
    }

    public static void unInit() {
        ConversationManagerKit.getInstance().destroyConversation();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static TUIKitConfigs getConfigs() {
        return configs;
    }

    public static void setIMEventListener(IMEventListener listener) {
        imEventListener = listener;
    }
}
