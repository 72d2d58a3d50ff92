/*
 * Shows account safety and app settings: links to password change, about and terms screens, plus a
 * cache clearing action. initView sets the title and fills storageTv with the current total cache
 * size. clearStorage empties the cache and shows a loading dialog for one second through a
 * Handler. Then it shows a toast, closes the dialog and measures the cache again.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.utils.DataCleanManager;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 安全管理
 */
@ContentView(R.layout.activity_my_safe)
public class MySafeActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.storage_tv)
    private TextView storageTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(getString(R.string.my_safe));
        setCacheSize();
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back_iv,R.id.modify_password_layout,R.id.about_us_layout,
    R.id.use_terms_layout,R.id.clear_storage_layout,R.id.add_group_layout})
    private void onBtnClick(View view){
        switch (view.getId())
        {
            case R.id.back_iv:
                exitActivity();
                break;

            case R.id.modify_password_layout:
                enterActivity(new Intent(context,ModifyPassWordActivity.class));
                break;

            case R.id.about_us_layout:
                enterActivity(new Intent(context,AboutUsActivity.class));
                break;

            case R.id.use_terms_layout:
                Intent intent =new Intent(context,TextShowActivity.class);
                // Sends the integer 2 under "type" to TextShowActivity.
                intent.putExtra("type",2);
                enterActivity(intent);
                break;

            case  R.id.clear_storage_layout:
                clearStorage();
                break;

        }
    }

    /**
     * Any exception while measuring the cache is only logged, and the label keeps its previous
     * text.
     */
    private void setCacheSize(){
        try {
            storageTv.setText(DataCleanManager.getTotalCacheSize(context));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void clearStorage(){
        // The dialog is built here with the clearing message, so it exists before dialogShow
        // below.
        loadingDialog =createLoadingDialog(context,getString(R.string.clear_loading));
        // The cache is cleared before the dialog appears. The one-second delay only keeps the
        // dialog on screen before the new size is read.
        DataCleanManager.clearAllCache(context);
        Handler handler =new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ToastUtils.showToast(R.string.clear_success);
                dialogDismiss();
                setCacheSize();
                super.handleMessage(msg);
            }
        };
        dialogShow();
        // After 1000 ms handleMessage shows the toast, closes the dialog and refreshes storageTv.
        // The message value 1 is not read there.
        handler.sendEmptyMessageDelayed(1,1000);
    }
}
