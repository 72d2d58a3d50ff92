/*
 * Shows a fixed title and the installed version name, read from the package manager and formatted
 * through version_format; the back button closes the screen.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 关于我们: the app's name and version.
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.version_tv)
    private TextView versionTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        titleTv.setText(R.string.about_us);
        try {
            // Looks up this app's own package. If NameNotFoundException is thrown, it is only
            // logged and the version field keeps the text from its layout.
            versionTv.setText(getString(R.string.version_format,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Event(value = {R.id.back_iv})
    private void onBtnClick(View v) {
        exitActivity();
    }
}
