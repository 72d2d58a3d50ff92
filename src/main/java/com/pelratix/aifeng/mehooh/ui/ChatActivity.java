/*
 * Puts a ChatFragment into the empty_view container and hands it the whole extras bundle, so it
 * can read "chatInfo". commitAllowingStateLoss lets the change commit even after state has been
 * saved.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.fragment.ChatFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 聊天页面: hosts ChatFragment with the "chatInfo" extra as its argument.
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction()
                .replace(R.id.empty_view, chatFragment)
                .commitAllowingStateLoss();
    }
}
