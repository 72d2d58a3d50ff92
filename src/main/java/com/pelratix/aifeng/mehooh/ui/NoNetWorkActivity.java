/*
 * Shows the no-network screen from its layout, which xUtils injects in onCreate; it adds nothing
 * beyond BaseActivity's own setup.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_no_netword)
public class NoNetWorkActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }
}
