/*
 * Caches the child views of one inflated row so that repeated binds skip findViewById, and gives
 * typed setters for subclasses of AAComAdapter to call from convert.
 */
package com.pelratix.aifeng.mehooh.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views of an AAComAdapter, looked up once by id; position is the row's current position.
 */
public class AAViewHolder {
    private final Context context;
    private final View convertView;
    /**
     * Maps a view id to its found view.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Package-private; AAComAdapter sets it before each convert call.
     */
    int position;

    AAViewHolder(Context context, View convertView) {
        this.context = context;
        this.convertView = convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // Only the first request for an id searches the row.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public ImageView getImage(int viewId) {
        // Throws ClassCastException if the id names a view that is not an ImageView.
        return (ImageView) getView(viewId);
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    /**
     * colorResId is a color resource id resolved through the context's resources, not a color
     * value.
     */
    public void setTextColor(int viewId, int colorResId) {
        ((TextView) getView(viewId)).setTextColor(context.getResources().getColor(colorResId));
    }

    public void setImgResourceId(int viewId, int resId) {
        getImage(viewId).setImageResource(resId);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setVisiable(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }
}
