/*
 * Adapts the update library's HttpManager to xUtils. asyncGet and asyncPost both build their
 * request with build, which sends params as query-string parameters for GET and as body parameters
 * for POST. Both route the result through callback, which hands the library's callback the
 * response body on success or the error's message on failure and ignores cancel and finish.
 */
package com.pelratix.aifeng.mehooh.utils;

import com.tencent.qcloud.tim.uikit.utils.TUIKitTool;
import com.vector.update_app.HttpManager;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The update checker's HTTP bridge over xUtils; the URL goes through TUIKitTool.serverUrl.
 */
public class UpdateAppHttpUtil implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        x.http().get(build(url, params, false), callback(callBack));
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
        x.http().post(build(url, params, true), callback(callBack));
    }

    private static RequestParams build(String url, Map<String, String> params, boolean body) {
        RequestParams rp = new RequestParams(TUIKitTool.serverUrl(url));
        // params must be non-null; an empty map sends the bare URL.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body) rp.addBodyParameter(e.getKey(), e.getValue());
            else rp.addQueryStringParameter(e.getKey(), e.getValue());
        }
        return rp;
    }

    private static org.xutils.common.Callback.CommonCallback<String> callback(final Callback callBack) {
        return new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a missing message into the text "null" instead of passing
                // null on.
                callBack.onError(String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
    }
}
