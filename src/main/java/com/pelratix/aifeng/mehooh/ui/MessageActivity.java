package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

}
