/*
 * Builds each page of a video pager in code: a black FrameLayout stacking a cover image, an empty
 * player view with the id R.id.video_view, a title at the bottom and a "<" control at the top
 * left. The player is only created here; it gets no source and is not started. Each page's tag is
 * a ViewHolder that records its position. The back control only sends an empty message with what 0
 * to the handler it was given.
 */
package com.pelratix.aifeng.mehooh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.player.VideoView;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.HomeVideo;

import java.util.List;

/**
 * Pages of the vertical video pager: the player (R.id.video_view) over the cover, the title, and a
 * back control that sends what 0 to the handler. Each page's tag is its ViewHolder.
 */
public class Tiktok2Adapter extends PagerAdapter {
    /**
     * May be null, which getCount treats as no pages.
     */
    private List<HomeVideo> mVideoList;
    private final Handler handler;

    public Tiktok2Adapter(List<HomeVideo> videoList, Handler handler) {
        mVideoList = videoList;
        this.handler = handler;
    }

    public void setData(List<HomeVideo> videoList) {
        // Does not call notifyDataSetChanged.
        mVideoList = videoList;
    }

    @Override
    public int getCount() {
        return mVideoList == null ? 0 : mVideoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        // Every page is built new each time, so nothing from a destroyed page is reused.
        HomeVideo video = mVideoList.get(position);
        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(Color.BLACK);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide shows the default video image until the cover loads.
        Glide.with(context).load(video.getVideocover()).placeholder(R.mipmap.default_video_ic).into(cover);
        // Children stack in the order they are added: the player lies over the cover, and the
        // title and back control lie over the player.
        page.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        VideoView videoView = new VideoView(context);
        // The fixed id lets findViewById find the player inside the page.
        videoView.setId(R.id.video_view);
        page.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(context);
        title.setText(video.getTitle());
        title.setTextColor(Color.WHITE);
        // Padding values are in pixels.
        title.setPadding(40, 40, 40, 80);
        page.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        TextView back = new TextView(context);
        back.setText("<");
        // This overload takes the size in sp.
        back.setTextSize(28);
        back.setTextColor(Color.WHITE);
        back.setPadding(40, 40, 40, 40);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends what 0 with no data; what back means is left to the handler's owner.
                handler.sendEmptyMessage(0);
            }
        });
        page.addView(back, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        ViewHolder holder = new ViewHolder();
        holder.mPosition = position;
        // The tag pairs the page with the position it was built for.
        page.setTag(holder);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page that instantiateItem returned.
        container.removeView((View) object);
    }

    /**
     * Holds only the page's position, set once when the page is created.
     */
    public static class ViewHolder {
        public int mPosition;
    }
}
