/*
 * Lists pending friend requests in a ListView from TIMFriendItem entries and lets the user accept
 * or reject them. getView reuses rows through a ViewHolder stored as the view tag. It shows the
 * avatar, the nickname or identifier and the request wording, and chooses the buttons by item
 * type. The button handlers send a TIMFriendResponse through TIMFriendshipManager. On success the
 * button text changes and the context is cast to NewFriendActivity to call initPendency, so the
 * adapter must be built with that activity as its context, or the cast throws at that point.
 */
package com.pelratix.aifeng.mehooh.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.TIMFriendItem;
import com.pelratix.aifeng.mehooh.ui.NewFriendActivity;

import java.util.List;

public class NewFriendListAdapter extends ArrayAdapter<TIMFriendItem> {

    private static final String TAG = NewFriendListAdapter.class.getSimpleName();
    /**
     * mView and mViewHolder refer only to the row from the latest getView call, and each call sets
     * both before using them.
     */
    private View mView;
    private ViewHolder mViewHolder;
    /**
     * The layout inflated for new rows must contain the avatar, name, description, agree and
     * refused views looked up below.
     */
    private int mResourceId;
    private Context context;

    public NewFriendListAdapter(Context context, int resourceId, List<TIMFriendItem> data){
        super(context, resourceId, data);
        mResourceId = resourceId;
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TIMFriendItem data = getItem(position);

        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
        // for each inflated row.
        if (convertView != null) {
            mView = convertView;
            mViewHolder = (ViewHolder) mView.getTag();
        } else {
            // Inflated with a null parent, so the ListView does not apply the layout params of the
            // layout's root view.
            mView = LayoutInflater.from(getContext()).inflate(mResourceId, null);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mViewHolder = new ViewHolder();

            mViewHolder.avatar = mView.findViewById(R.id.avatar);
            mViewHolder.name = mView.findViewById(R.id.name);
            mViewHolder.des = mView.findViewById(R.id.description);
            mViewHolder.agree = mView.findViewById(R.id.agree);
            mViewHolder.refused= mView.findViewById(R.id.refused);
            mView.setTag(mViewHolder);
        }

        Resources res = getContext().getResources();

        Glide.with(getContext()).load(data.getAvatar()).into(mViewHolder.avatar);
        // Uses the identifier when the nickname is null or empty.
        mViewHolder.name.setText(TextUtils.isEmpty(data.getNickname()) ? data.getIdentifier() : data.getNickname());
        mViewHolder.des.setText(data.getAddWording());

        // Only case 1 shows both buttons and attaches the listeners; cases 2 and 3 hide them, so a
        // recycled row keeps no button of another request. Other type values change neither
        // button.
        switch (data.getType()){
            case 1:
                mViewHolder.agree.setText(res.getString(R.string.request_agree));
                mViewHolder.agree.setVisibility(View.VISIBLE);
                mViewHolder.refused.setVisibility(View.VISIBLE);
                mViewHolder.agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doResponse((TextView) v, data);
                    }
                });
                mViewHolder.refused.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doRejectResponse((TextView) v, data);
                    }
                });
                break;
            case 2:
                mViewHolder.agree.setText(res.getString(R.string.request_waiting));
                mViewHolder.agree.setVisibility(View.GONE);
                mViewHolder.refused.setVisibility(View.GONE);
                break;
            case 3:
                mViewHolder.agree.setText(res.getString(R.string.request_accepted));
                mViewHolder.agree.setVisibility(View.GONE);
                mViewHolder.refused.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return mView;
    }

    /**
     * Sends response type 1 for the request's identifier. On success the clicked button shows the
     * accepted string and the activity reloads its requests. On error the code and description are
     * logged and shown in a short toast, and the row stays as it was.
     */
    private void doResponse (final TextView view, final TIMFriendItem item){
        TIMFriendResponse response = new TIMFriendResponse();
        response.setIdentifier(item.getIdentifier());
        response.setResponseType(1);

        TIMFriendshipManager.getInstance().doResponse(response, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "deleteFriends err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(TIMFriendResult result) {
                Log.i(TAG, "deleteFriends success");
                view.setText(getContext().getResources().getString(R.string.request_accepted));
                ((NewFriendActivity)context).initPendency();
            }
        });

    }

    /**
     * Works like doResponse but sends response type 2 and shows the rejected string on success.
     */
    private void doRejectResponse (final TextView view, final TIMFriendItem item){
        TIMFriendResponse response = new TIMFriendResponse();
        response.setIdentifier(item.getIdentifier());
        response.setResponseType(2);

        TIMFriendshipManager.getInstance().doResponse(response, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "deleteFriends err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(TIMFriendResult result) {
                Log.i(TAG, "deleteFriends success");
                view.setText(getContext().getResources().getString(R.string.request_rejected));
                ((NewFriendActivity)context).initPendency();
            }
        });

    }

    /**
     * The holder is kept in the row's tag. Its package-visible fields are filled once, when the
     * row is first inflated.
     */
    public class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView des;
        Button agree;
        Button refused;
    }

}
