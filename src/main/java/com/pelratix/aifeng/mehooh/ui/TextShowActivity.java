/*
 * Shows one titled text page; the int extra "type" picks the content, and 2 puts the terms of use
 * into both title views and the body.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelratix.aifeng.mehooh.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_text_show)
public class TextShowActivity extends BaseActivity {
    @ViewInject(R.id.title1_tv)
    private TextView title1Tv;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.text_view)
    private TextView contentTv;

    private int type = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        // A missing extra reads as 1, and any value other than 2 leaves the layout's own texts in
        // place.
        type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            titleTv.setText(getString(R.string.use_terms));
            title1Tv.setText(getString(R.string.use_terms));
            contentTv.setText(getString(R.string.use_terms_content));
        }
    }

    /**
     * xUtils binds the back arrow here, and it closes the page.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back_iv})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
        }
    }
}
