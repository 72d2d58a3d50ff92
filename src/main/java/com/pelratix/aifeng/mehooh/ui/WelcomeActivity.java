/*
 * Runs the launch screen: it checks storage, location, camera and phone-state permissions one
 * after another, then signs the stored user in to TUIKit or sends them to login. Each check either
 * moves to the next one, asks the system, or shows a notice that can open the app's permission
 * page. onRequestPermissionsResult continues the chain from whichever request answered, and
 * onResume restarts it from storage unless the answered flag shows that a system prompt has just
 * closed. Once all four are granted, the next step runs after 500 ms, or at once from the skip
 * button, which cancels the pending delay.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.utils.PermissionPageUtils;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.Tool;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.x;

public class WelcomeActivity extends BaseActivity {

    private PermissionPageUtils utils;
    /**
     * Each request code tells onRequestPermissionsResult which step of the chain answered.
     */
    private final int PERMISSIONS_REQUEST_CODE = 8;
        private final int PERMISSIONS_REQUEST_GPS = 101;
    private final int PERMISSIONS_REQUEST_CAMERA = 102;
    private final int PERMISSIONS_REQUEST_PHONE_INFO = 103;
    private Handler mHandler=new Handler();
    /**
     * Set when a system permission prompt has answered. The resume that follows the prompt's
     * closing then skips the chain.
     */
    private boolean answered;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, so it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chain is restarted in onResume so it runs again after returning from the settings
        // page. Permissions already granted pass straight through. The resume that follows a
        // system prompt skips it: onRequestPermissionsResult has already gone on with the chain.
        if (!answered) {
            init();
        }
        answered = false;
    }

    private void init(){
        // utils is created here before any check runs, so goOpenPermission can always use it.
        utils = new PermissionPageUtils(this);
        initPermissions();
    }

    @Event(value = R.id.jump_btn)
    private void onBtnClick(View v){
        if(v.getId() == R.id.jump_btn){
            // Removing the callback pending from goNext keeps goNext2 from running a second time
            // after the skip.
            mHandler.removeCallbacksAndMessages(null);
            goNext2();
        }
    }

    private void initPermissions() {
        int hasStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When the system says a rationale should be shown, the user has refused before, so the
        // notice pointing to settings is shown instead of a new prompt.
        if (hasStorage != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                goOpenPermission("存储");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_CODE);
            }
        }else{
            initGPSPermissions();
        }
    }

    private void initGPSPermissions(){
        int hasGPS=ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
        if(hasGPS!=PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)){
                goOpenPermission("定位");
            }else{
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},PERMISSIONS_REQUEST_GPS);
            }
        }else{
            initCameraPermissions();
        }
    }

    private void initCameraPermissions(){
        int hasCamera=ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
        if(hasCamera!=PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)){
                goOpenPermission("相机");
            }else{
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},PERMISSIONS_REQUEST_CAMERA);
            }
        }else{
            initPhoneInfoPermissions();
        }
    }
    private void initPhoneInfoPermissions(){
        int hasPhoneInfo=ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);
        if(hasPhoneInfo!=PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_PHONE_STATE)){
                goOpenPermission("读取手机信息");
            }else{
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},PERMISSIONS_REQUEST_PHONE_INFO);
            }
        }else{
            goNext();
        }
    }

    private void goNext(){
        // The next step waits 500 ms; the skip button can jump ahead by removing this callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goNext2();
            }
        },500);
    }
    private void goNext2(){
        // A stored user is signed in to TUIKit with its saved identifier and signature; with no
        // stored user the login screen opens instead.
        userBean=SqlUtil.getUser();
        if(userBean!=null){
            TUIKit.login(userBean.getTimIdentifier(),
                    userBean.getTimSigature(), new IUIKitCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            //登录成功
                            try{
                                // Dropping the table before saving leaves this user as the only
                                // UserBean row stored.
                                SqlUtil.db.dropTable(UserBean.class);
                                SqlUtil.db.save(userBean);
                            }catch (DbException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(String module, final int code, final String desc) {
                            //登录失败。
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.toastLongMessage("登录失败, errCode = " + code + ", errInfo = " + desc);
                                }
                            });

                        }
                    });
        }else{
            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Setting the flag here lets the next onResume skip init, since this method already
        // carries the chain on.
        answered = true;
        if(requestCode==PERMISSIONS_REQUEST_CODE){
            // An empty result array counts as a refusal, the same as a denied grant.
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Log.e(TAG,"同意授权");
                initGPSPermissions();
            }else{
                Log.e(TAG,"拒绝授权");
                goOpenPermission("存储");
            }
        }else if(requestCode==PERMISSIONS_REQUEST_GPS){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Log.e(TAG,"同意授权");
                initCameraPermissions();
            }else{
                Log.e(TAG,"拒绝授权");
                goOpenPermission("定位");
            }
        }else if(requestCode==PERMISSIONS_REQUEST_CAMERA){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Log.e(TAG,"同意授权");
                initPhoneInfoPermissions();
            }else{
                Log.e(TAG,"拒绝授权");
                goOpenPermission("拍照");
            }
        }else if(requestCode==PERMISSIONS_REQUEST_PHONE_INFO){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Log.e(TAG,"同意授权");
                goNext();
            }else{
                Log.e(TAG,"拒绝授权");
                goOpenPermission("读取手机信息");
            }
        }
    }

    private void goOpenPermission(String permissionName){
        // The notice's Handler gets message 101 to open the permission page and 102 to close this
        // screen; these numbers are dialog message codes and not the permission request codes.
        Tool.createNoticeDialog(this, getString(R.string.notice), "请在 设置-应用管理 中开启此应用的"+permissionName+"授权。", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 101:
                    utils.jumpPermissionPage();
                    break;
                    case 102:
                        finish();
                        break;
                }
            }
        });
    }
}
