/*
 * Binds a list of items to an AdapterView through one inflated row layout, and the subclass fills
 * each row in convert. getCount, getItem, getItemViewType and getView all check noDataRow first.
 * An empty or null list therefore gives exactly one centred text row of view type 1. Real rows use
 * type 0 and are recycled through an AAViewHolder stored as the row's tag. resetData swaps the
 * list and setNotShowNoData turns the placeholder off, and both redraw.
 */
package com.pelratix.aifeng.mehooh.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelratix.aifeng.mehooh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List/grid adapter over one row layout; subclasses fill each row in convert. An empty list shows
 * a single "no data" row unless setNotShowNoData was called.
 */
public abstract class AAComAdapter<T> extends BaseAdapter {
    protected Context context;
    private final int layoutId;
    /**
     * Public and replaceable; it may be null, which size() treats as empty.
     */
    public List<T> mDatas;
    /**
     * Starts true, so an empty list shows the placeholder row until setNotShowNoData is called.
     */
    private boolean showNoData = true;

    public AAComAdapter(Context context, int layoutId) {
        // Starts with an empty mutable list rather than null.
        this(context, layoutId, new ArrayList<T>());
    }

    public AAComAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.mDatas = data;
    }

    public abstract void convert(AAViewHolder holder, T item);

    public void resetData(List<T> data) {
        // The list is kept by reference, so later changes to it show only after another
        // notifyDataSetChanged.
        mDatas = data;
        notifyDataSetChanged();
    }

    public void setNotShowNoData() {
        showNoData = false;
        notifyDataSetChanged();
    }

    private int size() {
        return mDatas == null ? 0 : mDatas.size();
    }

    private boolean noDataRow() {
        return showNoData && size() == 0;
    }

    @Override
    public int getCount() {
        // Example: an empty list gives a count of 1 with the placeholder on and 0 with it off.
        return noDataRow() ? 1 : size();
    }

    @Override
    public T getItem(int position) {
        // Returns null at the placeholder position; otherwise position must be a valid index of
        // mDatas.
        return noDataRow() ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the placeholder TextView from coming back as convertView for a real row,
        // whose tag must be an AAViewHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return noDataRow() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder is built anew each time, and convert is never called for it.
        if (noDataRow()) {
            TextView tv = new TextView(context);
            tv.setText(R.string.no_data);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 40, 0, 40);
            return tv;
        }
        AAViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new AAViewHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (AAViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled holder may have served another position.
        holder.position = position;
        convert(holder, getItem(position));
        return convertView;
    }
}
