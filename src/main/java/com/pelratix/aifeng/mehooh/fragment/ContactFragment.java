/*
 * Contact list screen whose behaviour depends on the "type" extra of the host activity's intent:
 * with 0, the default, tapping a contact opens its name card; with any other value the tapped
 * contact's nickname, or its id when the nickname is empty, and its id are returned as the
 * activity result and the activity finishes. When selection tracking is turned on, checked
 * contacts are gathered in a list that the host reads through getDeleteFriendList. Each onResume
 * resets the contact layout to its initial state.
 */
package com.pelratix.aifeng.mehooh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactLayout;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;
import com.pelratix.aifeng.mehooh.App;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.ui.NameCardActivity;

import java.util.ArrayList;

public class ContactFragment extends com.tencent.qcloud.tim.uikit.base.BaseFragment
{
    
    private static final String TAG = ContactFragment.class.getSimpleName();
    
    private ContactLayout mContactLayout;
    private int type = 0;
    /**
     * Returned by reference, so the host sees later changes; turning selection tracking off does
     * not clear it.
     */
    private ArrayList<ContactItemBean> deleteFriendList = new ArrayList<>();

    public ArrayList<ContactItemBean> getDeleteFriendList() {
        return deleteFriendList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.contact_fragment, container, false);
        initViews(view);
        return view;
    }

    /**
     * 设置选择监听事件
     */
    public void setOnSelectChangeListener(boolean b) {
        if(b){
            mContactLayout.getContactListView().setOnSelectChangeListener(new ContactListView.OnSelectChangedListener() {
                @Override
                public void onSelectChanged(ContactItemBean contact, boolean isSelected) {
                    if(isSelected){
                        deleteFriendList.add(contact);
                    }else{
                        deleteFriendList.remove(contact);
                    }
                }
            });
        }else{
            mContactLayout.getContactListView().setOnSelectChangeListener(null);
        }
    }

    private void initViews(final View view)
    {
        // Read once when the view is built; a later change to the intent does not affect an
        // existing view.
        type = getActivity().getIntent().getIntExtra("type", 0);
        mContactLayout = view.findViewById(R.id.contact_layout);
        mContactLayout.getContactListView().setOnItemClickListener(new ContactListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position, ContactItemBean contact)
            {
                if(type == 0){
                    Intent intent = new Intent(App.getContext(), NameCardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("tid", contact.getId());
                    startActivity(intent);
                }else {
                    //返回所选联系人
                    Intent in =new Intent();
                    // For example, a contact with id u7 and no nickname returns nick u7 and id u7.
                    in.putExtra("nick", TextUtils.isEmpty(contact.getNickname()) ? contact.getId() : contact.getNickname());
                    in.putExtra("id", contact.getId());
                    getActivity().setResult(Activity.RESULT_OK, in);
                    getActivity().finish();
                }

            }
        });
        
    }
    
    public void refreshData()
    {
        // 刷新标签界面为初始化状态
        mContactLayout.initDefault();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        Log.i(TAG, "onResume");
        // Runs on every resume, so the list is rebuilt each time the screen comes back.
        refreshData();
    }
}
