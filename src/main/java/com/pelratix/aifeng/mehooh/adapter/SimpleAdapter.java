/*
 * Shows home-feed videos in a RecyclerView grid, each tile with the uploader's avatar and name, a
 * square cover, a title and a VIP badge, backed by the caller's list. Tapping the avatar opens
 * NameCardActivity for the uploader. Tapping the tile opens TikTok2Activity at that position with
 * the whole list, gated by the user from SqlUtil. With no user the unlogin_hint toast shows.
 * Otherwise the result of Tool.isVip chooses unlimited viewing, a capped set of viewed video ids
 * kept in shared preferences under "video", or a message to the supplied Handler.
 */
package com.pelratix.aifeng.mehooh.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.HomeVideo;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.ui.NameCardActivity;
import com.pelratix.aifeng.mehooh.ui.TikTok2Activity;
import com.pelratix.aifeng.mehooh.utils.GlideCircleTransform;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.io.Serializable;
import java.util.List;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleAdapterViewHolder> {


    private List<HomeVideo> list;
    private Context context;
    /**
     * Receives message 1 or 2 when a tile tap does not open the player; what happens next is up to
     * the owner of this Handler.
     */
    private Handler handler;

    public SimpleAdapter(List<HomeVideo> data, Context context, Handler handler) {
        list = data;
        this.context = context;
        this.handler = handler;
    }

    /**
     * position must be from 0 to the list size inclusive, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void insert(HomeVideo homeVideo, int position) {
        list.add(position, homeVideo);
        notifyItemInserted(position);
    }

    /**
     * Adds the items in their order starting at position, so data.get(i) ends up at position + i.
     */
    public void insert(List<HomeVideo> data, int position) {
        for (int i = 0; i < data.size(); i++) {
            list.add(position + i, data.get(i));
            notifyItemInserted(position);
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final SimpleAdapterViewHolder viewHolder, int position) {
        final HomeVideo video = list.get(position);
        // Shows the nickname, or the idcode when the nickname is null or empty.
        if (!TextUtils.isEmpty(video.getNick())) {
            viewHolder.nameTv.setText(video.getNick());
        } else {
            viewHolder.nameTv.setText(video.getIdcode());
        }

        Glide.with(context).load(video.getAvatar()).placeholder(R.mipmap.default_avatar_ic).error(R.mipmap.default_avatar_ic)
                .transform(new GlideCircleTransform(context)).into(viewHolder.avatarIv);
        ViewGroup.LayoutParams layoutParams = viewHolder.topLayout.getLayoutParams();
        // Makes the cover area square, each side half of the window width less
        // Tool.dip2px(context, 24); a width of 1080 and a dip2px result of 72 give 504.
        layoutParams.width = layoutParams.height = (Tool.getwindowWidth(context) - Tool.dip2px(context, 24)) / 2;
        viewHolder.topLayout.setLayoutParams(layoutParams);
        Glide.with(context).load(video.getVideocover()).placeholder(R.mipmap.default_video_ic).error(R.mipmap.default_video_ic).centerCrop().into(viewHolder.videoIv);
        viewHolder.descTv.setText(video.getTitle());

        // No badge for a null, empty or "0" grade. Grade "2" shows home_vip_ic, and any other
        // value shows my_vip_ic.
        if (TextUtils.isEmpty(video.getGrade()) || video.getGrade().equals("0")) {
            viewHolder.vipIv.setVisibility(View.GONE);
        } else {
            viewHolder.vipIv.setVisibility(View.VISIBLE);
            if (video.getGrade().equals("2")) {
                viewHolder.vipIv.setImageResource(R.mipmap.home_vip_ic);
            } else {
                viewHolder.vipIv.setImageResource(R.mipmap.my_vip_ic);
            }
        }
        viewHolder.avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NameCardActivity.class);
                intent.putExtra("id", video.getUserid());
                context.startActivity(intent);
            }
        });
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows above may have been inserted since this row was bound.
                int position = viewHolder.getAdapterPosition();
                UserBean userBean = SqlUtil.getUser();
                if (userBean != null) {
                    // A result of 2 opens the player with no limit, 1 goes through the capped path
                    // below, and any other result sends message 1.
                    if (Tool.isVip(userBean.getEnddate(), userBean.getVipenddate()) == 2) {
                        Intent intent = new Intent(context, TikTok2Activity.class);
                        intent.putExtra("index", position);
                        // The cast needs the list to implement Serializable, or a
                        // ClassCastException is thrown here, and the HomeVideo items must
                        // serialize as well.
                        intent.putExtra("videoList", (Serializable) list);
                        context.startActivity(intent);
                    } else if (Tool.isVip(userBean.getEnddate(), userBean.getVipenddate()) == 1) {
                        //判定今天是否已经看过视频了
                        if (Tool.isToday(context)) {
                            // When Tool.isToday is true, the stored value is read as
                            // comma-separated video ids.
                            String viewedVideos = Tool.getStringShared(context, "video");
                            // Allows the tap while fewer than six comma-separated pieces are
                            // stored, or when this id is already in the string. For example
                            // "a,b,c" has three pieces and passes, while "a,b,c,d,e,f" has six and
                            // passes only for an id already present.
                            if (viewedVideos.split(",").length < 6 || viewedVideos.contains(list.get(position).getId())) {
                                if (!viewedVideos.contains(list.get(position).getId())) {
                                    //存未观看过的视频ID
                                    String viewed = viewedVideos + "," + list.get(position).getId();
                                    Tool.setStringShared(context, "video", viewed);
                                }
                                Intent intent = new Intent(context, TikTok2Activity.class);
                                intent.putExtra("index", position);
                                intent.putExtra("videoList", (Serializable) list);
                                context.startActivity(intent);
                            } else {
                                // The cap is reached, so the player does not open and message 2
                                // goes to the handler.
                                handler.sendEmptyMessage(2);
                            }

                        } else {
                            // When Tool.isToday is false, the stored value is replaced by this id
                            // alone, so counting starts again at one piece.
                            Tool.setStringShared(context, "video", list.get(position).getId());
                            Intent intent = new Intent(context, TikTok2Activity.class);
                            intent.putExtra("index", position);
                            intent.putExtra("videoList", (Serializable) list);
                            context.startActivity(intent);

                        }

                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    ToastUtils.showToast(R.string.unlogin_hint);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns null at or past the end, but a negative position still throws from List.get.
     */
    public HomeVideo getItem(int position) {
        if (position < list.size()) {
            return list.get(position);
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public SimpleAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //新建一个视图
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_recylerview, parent, false);
        return new SimpleAdapterViewHolder(view, true);
    }

    public class SimpleAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public ImageView avatarIv;
        public ImageView videoIv;
        public RelativeLayout topLayout;
        public TextView descTv;
        public ImageView vipIv;
        public View rootView;

        /**
         * With init false every field stays null, so such a holder cannot be bound by
         * onBindViewHolder.
         */
        public SimpleAdapterViewHolder(@NonNull View itemView, boolean init) {
            super(itemView);
            if (init) {
                nameTv = itemView.findViewById(R.id.name_tv);
                avatarIv = itemView.findViewById(R.id.avatar_iv);
                vipIv = itemView.findViewById(R.id.vip_iv);
                videoIv = itemView.findViewById(R.id.video_iv);
                topLayout = itemView.findViewById(R.id.top_layout);
                descTv = itemView.findViewById(R.id.desc_tv);
                rootView = itemView.findViewById(R.id.card_view);
            }
        }
    }
}
