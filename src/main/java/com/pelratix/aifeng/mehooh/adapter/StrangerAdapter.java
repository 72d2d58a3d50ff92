/*
 * Shows people in a RecyclerView list with one inflated row each, binding nick, country, age, a
 * gender icon, a VIP badge and a circle-cropped avatar loaded by Glide. Empty fields fall back to
 * the idcode or to string resources. A tap on a row starts NameCardActivity with the person's id
 * as the "id" extra. insert and clear change the shared list in place and tell the view exactly
 * what changed.
 */
package com.pelratix.aifeng.mehooh.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.StrangerBean;
import com.pelratix.aifeng.mehooh.ui.NameCardActivity;
import com.pelratix.aifeng.mehooh.utils.GlideCircleTransform;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.util.List;

/**
 * The "meet" list of people on the home tab; a tap opens the person's card.
 */
public class StrangerAdapter extends RecyclerView.Adapter<StrangerAdapter.Holder> {
    /**
     * The caller's list, kept by reference and changed in place by insert and clear.
     */
    private final List<StrangerBean> list;
    private final Context context;

    public StrangerAdapter(List<StrangerBean> data, Context context) {
        list = data;
        this.context = context;
    }

    public void insert(List<StrangerBean> data, int position) {
        // Null adds nothing and sends no notification.
        if (data == null) return;
        // position must lie in 0..size. The range notice then matches the inserted block:
        // inserting 5 items at 0 reports positions 0 to 4.
        list.addAll(position, data);
        notifyItemRangeInserted(position, data.size());
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context; the stored context serves strings, Glide and the
        // tap.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.like_person_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final StrangerBean person = list.get(position);
        // Example: an empty nick shows the idcode instead.
        holder.nick.setText(TextUtils.isEmpty(person.getNick()) ? person.getIdcode() : person.getNick());
        holder.country.setText(TextUtils.isEmpty(person.getCountry()) ? context.getString(R.string.unknown_country) : person.getCountry());
        // The age text comes from Tool.getAge on the stored birthday; an empty birthday shows the
        // "unset" string.
        holder.age.setText(TextUtils.isEmpty(person.getBirthday()) ? context.getString(R.string.unset) : Tool.getAge(person.getBirthday()));
        // Only "1" shows the man icon; any other value, null included, shows the woman icon.
        holder.gender.setImageResource("1".equals(person.getSex()) ? R.mipmap.man_ic : R.mipmap.woman_ic);
        String grade = person.getGrade();
        // Hidden for an empty grade or "0"; any other grade shows the badge.
        holder.vip.setVisibility(TextUtils.isEmpty(grade) || grade.equals("0") ? View.GONE : View.VISIBLE);
        // "2" picks the home VIP icon and any other value the other icon; the image is set even
        // when the badge is hidden.
        holder.vip.setImageResource("2".equals(grade) ? R.mipmap.home_vip_ic : R.mipmap.my_vip_ic);
        // The default avatar shows while loading and again on failure; the transform crops the
        // image to a circle.
        Glide.with(context).load(person.getAvatar()).placeholder(R.mipmap.default_avatar_ic).error(R.mipmap.default_avatar_ic)
                .transform(new GlideCircleTransform(context)).into(holder.head);
        // A new listener on each bind captures this row's person, so a recycled row opens the
        // right card.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NameCardActivity.class);
                intent.putExtra("id", person.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Finds the row's views once, when the holder is created.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView head, gender, vip;
        final TextView nick, country, age;

        Holder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.head_iv);
            gender = itemView.findViewById(R.id.gender_iv);
            vip = itemView.findViewById(R.id.vip_iv);
            nick = itemView.findViewById(R.id.nick_tv);
            country = itemView.findViewById(R.id.country_tv);
            age = itemView.findViewById(R.id.age_tv);
        }
    }
}
