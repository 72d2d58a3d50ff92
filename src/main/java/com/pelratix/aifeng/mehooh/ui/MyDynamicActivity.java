/*
 * Shows one person's trend posts under a title taken from the "name" extra. The whole extras
 * bundle becomes the DynamicFragment's arguments. Its "userId" filters the feed, and the fragment
 * hides its own header, leaving this screen's title bar and back button.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.fragment.DynamicFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 某人的动态: the trends of "userId", titled with "name".
 */
@ContentView(R.layout.activity_my_dynamic)
public class MyDynamicActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        titleTv.setText(getIntent().getStringExtra("name"));
        DynamicFragment dynamicFragment = new DynamicFragment();
        dynamicFragment.setArguments(getIntent().getExtras());
        // commitAllowingStateLoss lets the fragment be added even if the activity's state was
        // already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, dynamicFragment)
                .commitAllowingStateLoss();
    }

    @Event(value = {R.id.back_iv})
    private void onBtnClick(View v) {
        exitActivity();
    }
}
