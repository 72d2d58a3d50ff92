/*
 * Full-screen image viewer. Each URL in the "img" string-list extra becomes an ImageView loaded by
 * Glide, the views go into a MyPagerAdapter on the ViewPager, and the pager opens at the "index"
 * extra. Tapping any image closes the activity.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 查看大图: the pictures of "img" full screen, starting at "index"; a tap closes it.
 */
@ContentView(R.layout.activity_view_pager)
public class ViewPagerActivity extends BaseActivity {
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        List<View> views = new ArrayList<>();
        // If the "img" extra is missing, the pager simply has no pages rather than failing.
        ArrayList<String> imgs = getIntent().getStringArrayListExtra("img");
        if (imgs != null) {
            for (String url : imgs) {
                ImageView imageView = new ImageView(this);
                // The default image shows both while loading and when loading fails. fitCenter
                // keeps the whole picture visible inside the view.
                Glide.with(this).load(url).placeholder(R.mipmap.default_image_ic)
                        .error(R.mipmap.default_image_ic).fitCenter().into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitActivity();
                    }
                });
                views.add(imageView);
            }
        }
        viewPager.setAdapter(new MyPagerAdapter(views));
        // Defaults to page 0. ViewPager clamps an index past the last page to the last one.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
