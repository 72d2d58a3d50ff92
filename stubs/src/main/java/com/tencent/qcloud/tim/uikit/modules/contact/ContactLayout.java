// Stand-in for TUIKit's ContactLayout: the login user's friends from the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class ContactLayout extends FrameLayout {
    private final ContactListView list;

    public ContactLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ContactListView(context, null);
        addView(list);
    }

    public ContactListView getContactListView() {
        return list;
    }

    /** (Re)loads the friend list. */
    public void initDefault() {
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                List<ContactItemBean> beans = new ArrayList<>();
                for (TIMUserProfile p : profiles) beans.add(new ContactItemBean(p.getIdentifier(), p.getNickName(), p.getFaceUrl()));
                list.setData(beans);
            }
        });
    }
}
