/*
 * Shows the game screen from its layout, with the view fields injected after the base setup.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 我的游戏
 */
@ContentView(R.layout.activity_my_game)
public class MyGameActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }
}
