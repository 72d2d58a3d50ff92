/*
 * List adapter that shows one card per encounter user. Each row is built in getView, its avatar is
 * sized as a square whose side is computed once in the constructor, and every text or icon falls
 * back to a placeholder string or image when the matching field is empty.
 */
package com.pelratix.aifeng.mehooh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.pelratix.aifeng.mehooh.App;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.EncounterUserBean;
import com.pelratix.aifeng.mehooh.utils.GlideRoundTransform;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.util.List;

public class EncounterAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; getCount and getView read it directly, so callers change rows
     * by editing it and notifying the adapter.
     */
    public List<EncounterUserBean> list;
    private Context context;
    /**
     * Avatar side in pixels: window width minus Tool.dip2px(context, 20); e.g. a 1080 px window
     * with dip2px giving 60 yields 1020.
     */
    private int width = 0;

    public EncounterAdapter(Context context, List<EncounterUserBean> list) {
        this.context = context;
        this.list = list;
        width = Tool.getwindowWidth(context) - Tool.dip2px(context, 20);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is replaced by a newly inflated row on every call rather than reused.
        convertView = layoutInflater.inflate(R.layout.encounter_item_layout, parent, false);

        ImageView head_iv = convertView.findViewById(R.id.head_iv);
        TextView nick_tv = convertView.findViewById(R.id.nick_tv);
        ImageView vip_iv = convertView.findViewById(R.id.vip_iv);
        TextView age_tv = convertView.findViewById(R.id.age_tv);
        TextView state_tv = convertView.findViewById(R.id.state_tv);
        TextView country_tv = convertView.findViewById(R.id.country_tv);
        TextView sign_tv = convertView.findViewById(R.id.sign_tv);
        ImageView gender_iv = convertView.findViewById(R.id.gender_iv);
        LinearLayout gender_layout = convertView.findViewById(R.id.gender_layout);

        EncounterUserBean encounterUserBean = list.get(position);
        // The cast requires head_iv's parent in the layout to be a RelativeLayout; both sides get
        // the same value to keep the image square.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) head_iv.getLayoutParams();
        layoutParams.height = width;
        layoutParams.width = width;
        head_iv.setLayoutParams(layoutParams);
        head_iv.requestLayout();
        // The application context ties the request to the app rather than the hosting screen; the
        // image is center-cropped, then rounded with radius 10, and default_image shows while
        // loading and on error.
        Glide.with(App.getContext())
                .load(encounterUserBean.getAvatar())
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .transform(new CenterCrop(App.getContext()), new GlideRoundTransform(App.getContext(), 10))
                .into(head_iv);


        // With no nickname, the user's idcode is shown instead.
        if (TextUtils.isEmpty(encounterUserBean.getNick())) {
            nick_tv.setText(encounterUserBean.getIdcode());
        } else {
            nick_tv.setText(encounterUserBean.getNick());
        }

        if (TextUtils.isEmpty(encounterUserBean.getBirthday())) {
            age_tv.setText(context.getString(R.string.unset));
        } else {
            age_tv.setText(Tool.getAge(encounterUserBean.getBirthday()) + "");
        }

        if (TextUtils.isEmpty(encounterUserBean.getCountry())) {
            country_tv.setText(context.getString(R.string.unknown_country));
        } else {
            country_tv.setText(encounterUserBean.getCountry());
        }

        if (TextUtils.isEmpty(encounterUserBean.getSignature())) {
            sign_tv.setText(context.getString(R.string.sign) + ": " + context.getString(R.string.unset_signature));
        } else {
            sign_tv.setText(context.getString(R.string.sign) + ": " + encounterUserBean.getSignature());
        }

        // Every row is marked online with a yellow background, whatever the user data says.
        state_tv.setText(context.getString(R.string.on_line));
        state_tv.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));//设置为在线状态
        // A sex of "1" selects the man color and icon; any other value, including an empty one,
        // selects the woman style.
        if (encounterUserBean.getSex().equals("1")) {
            gender_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.man_color));
            gender_iv.setImageResource(R.mipmap.man_ic);
        } else {
            gender_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.women_color));
            gender_iv.setImageResource(R.mipmap.woman_ic);
        }


        // Empty or "0" hides the badge, "1" and "2" pick different icons, and any other value
        // leaves the badge as the layout inflated it.
        if (TextUtils.isEmpty(encounterUserBean.getGrade()) || encounterUserBean.getGrade().equals("0")) {
            vip_iv.setVisibility(View.GONE);
        } else {
            if (encounterUserBean.getGrade().equals("1")) {
                vip_iv.setVisibility(View.VISIBLE);
                vip_iv.setImageResource(R.mipmap.my_vip_ic);
            } else if (encounterUserBean.getGrade().equals("2")) {
                vip_iv.setVisibility(View.VISIBLE);
                vip_iv.setImageResource(R.mipmap.home_vip_ic);
            }
        }
        return convertView;
    }
}
