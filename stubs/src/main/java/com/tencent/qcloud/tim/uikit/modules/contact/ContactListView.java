// Stand-in for TUIKit's ContactListView: the friend list with item clicks and a select mode, built in code.
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactListView extends ListView {
    private final List<ContactItemBean> data = new ArrayList<>();
    private final Set<String> selected = new HashSet<>();
    private OnSelectChangedListener selectListener;
    private OnItemClickListener itemListener;
    private final ArrayAdapter<ContactItemBean> adapter = new ArrayAdapter<ContactItemBean>(getContext(), 0, data) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactItemBean bean = data.get(position);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(30, 30, 30, 30);
            if (selectListener != null) {
                CheckBox box = new CheckBox(getContext());
                box.setChecked(selected.contains(bean.getId()));
                box.setClickable(false);
                box.setFocusable(false);
                row.addView(box);
            }
            TextView name = new TextView(getContext());
            name.setTextSize(16);
            name.setText(bean.getNickname().isEmpty() ? bean.getId() : bean.getNickname());
            row.addView(name);
            return row;
        }
    };

    public interface OnSelectChangedListener {
        void onSelectChanged(ContactItemBean contact, boolean selected);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ContactItemBean contact);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        super.setOnItemClickListener((parent, view, position, id) -> {
            ContactItemBean bean = data.get(position);
            if (selectListener != null) {
                boolean on = selected.add(bean.getId()) || !selected.remove(bean.getId());
                adapter.notifyDataSetChanged();
                selectListener.onSelectChanged(bean, on);
            } else if (itemListener != null) {
                itemListener.onItemClick(position, bean);
            }
        });
    }

    public void setData(List<ContactItemBean> list) {
        data.clear();
        data.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /** A listener turns the select mode on (ticks shown, taps select); null turns it off. */
    public void setOnSelectChangeListener(OnSelectChangedListener listener) {
        selectListener = listener;
        selected.clear();
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }
}
