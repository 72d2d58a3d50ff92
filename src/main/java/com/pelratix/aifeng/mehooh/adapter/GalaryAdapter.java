/*
 * Shows albums as square tiles in a RecyclerView, each with a cover image, a name and a photo
 * count. The adapter edits the caller's list in place: insert and clear change it and then notify
 * the RecyclerView so the rows match. onBindViewHolder sizes and fills each tile and sets a click
 * that opens PhotosListActivity for that album.
 */
package com.pelratix.aifeng.mehooh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.GalaryBean;
import com.pelratix.aifeng.mehooh.ui.PhotosListActivity;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.util.List;

public class GalaryAdapter extends RecyclerView.Adapter<GalaryAdapter.GalaryAdapterViewHolder> {


    /**
     * The caller's list is held directly, so changes made to it outside this adapter appear only
     * after a notify call.
     */
    private List<GalaryBean> list;
    private Context context;
    public GalaryAdapter(List<GalaryBean> data, Context context){
        list=data;
        this.context=context;
    }
    /**
     * position must be from 0 to the list size inclusive, or List.add throws
     * IndexOutOfBoundsException before any notification is sent.
     */
    public void insert(GalaryBean galaryBean,int position){
        list.add(position,galaryBean);
        notifyItemInserted(position);
    }
    public void clear(){
       list.clear();
       notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(@NonNull final GalaryAdapterViewHolder viewHolder, int position) {
        final GalaryBean galaryBean=list.get(position);
        viewHolder.nameTv.setText(galaryBean.getName());
       viewHolder.descTv.setText(galaryBean.getNum()+context.getString(R.string.photo_number));
        ViewGroup.LayoutParams layoutParams= viewHolder.videoIv.getLayoutParams();
        // Makes the cover square, each side half of the window width less Tool.dip2px(context,
        // 24); a width of 1080 and a dip2px result of 72 give (1080 - 72) / 2 = 504.
        layoutParams.width=layoutParams.height=(Tool.getwindowWidth(context)-Tool.dip2px(context,24))/2;
        viewHolder.videoIv.setLayoutParams(layoutParams);
        // Glide loads the cover at 500 by 500, crops it to fill the view, and shows man_normal_ic
        // if loading fails.
        Glide.with(context).load(galaryBean.getCover()).override(500,500).centerCrop().error(R.mipmap.man_normal_ic).into(viewHolder.videoIv);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotosListActivity.class);
                // PhotosListActivity is opened with the album name as the "name" extra, read from
                // the list at the row's position at the moment of the click.
                intent.putExtra("name", list.get(viewHolder.getAdapterPosition()).getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Returns null at or past the end instead of throwing, but a negative position still reaches
     * List.get and throws.
     */
    public GalaryBean getItem(int position){
        if(position<list.size()){
            return list.get(position);
        }else{
            return null;
        }
    }
    @NonNull
    @Override
    public GalaryAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //新建一个视图
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.galary_item_recylerview, parent, false);
        return new GalaryAdapterViewHolder(view,true);
    }

    public class GalaryAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public ImageView videoIv;
        public TextView descTv;
        public View rootView;
        /**
         * With init false every view field stays null, so only holders built with true, as
         * onCreateViewHolder builds them, can be bound.
         */
        public GalaryAdapterViewHolder(@NonNull View itemView, boolean init) {
            super(itemView);
            if(init) {
                nameTv = itemView.findViewById(R.id.name_tv);
                videoIv = itemView.findViewById(R.id.video_iv);
                descTv = itemView.findViewById(R.id.desc_tv);
                rootView = itemView.findViewById(R.id.card_view);
            }
        }
    }
}
