package com.pelratix.aifeng.mehooh.helper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.pelratix.aifeng.mehooh.R;
import com.tencent.qcloud.tim.uikit.component.TuiketSendGiftActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * Customises the chat: a gift action in the input's "+" panel opens TuiketSendGiftActivity for the
 * chat peer, and the gift picture it returns (result 1, extra "url") is sent into the chat.
 */
public class ChatLayoutHelper {
    private static final int REQUEST_GIFT = 1001;

    public static void customizeChatLayout(final Activity activity, final ChatLayout layout) {
        InputMoreActionUnit gift = new InputMoreActionUnit();
        gift.setTitleId(R.string.gift);
        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftResultFragment fragment = new GiftResultFragment();
                fragment.layout = layout;
                activity.getFragmentManager().beginTransaction().add(fragment, "gift").commitNow();
                Intent intent = new Intent(activity, TuiketSendGiftActivity.class);
                intent.putExtra("id", layout.getChatInfo().getId());
                fragment.startActivityForResult(intent, REQUEST_GIFT);
            }
        });
        layout.getInputLayout().addAction(gift);
    }

    /**
     * Invisible fragment that takes the gift screen's result, then removes itself.
     */
    public static class GiftResultFragment extends Fragment {
        ChatLayout layout;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_GIFT && resultCode == 1 && data != null && layout != null) {
                layout.sendMessage(MessageInfo.buildImageMessage(data.getStringExtra("url")), false);
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
