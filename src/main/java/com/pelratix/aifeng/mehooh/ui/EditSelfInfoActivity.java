/*
 * Shows the signed-in user's profile and lets them edit it, one field at a time. initView fills
 * the views from getUserBean; edits arrive from option and date pickers, a country chooser, a
 * detail-edit screen or a cropped gallery image. Each finished edit goes to ModifyData, which
 * posts the user id plus one field and, only when the server answers ret 1, copies the value into
 * userBean and the local database. An avatar takes a longer path: getToken builds the oss client
 * from temporary credentials, uploadFile stores the image under a random key, and the handler then
 * updates the IM profile image before calling ModifyData(avatar, 1). oss must exist before an
 * upload; if it does not, the upload is dropped and a new token is fetched.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.Token;
import com.pelratix.aifeng.mehooh.utils.GlideCircleTransform;
import com.pelratix.aifeng.mehooh.utils.GlideImageLoader;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_edit_self_info)
public class EditSelfInfoActivity extends BaseActivity {

    @ViewInject(R.id.head_iv)
    private ImageView headIv;
    @ViewInject(R.id.id_tv)
    private TextView idTv;
    @ViewInject(R.id.nick1_tv)
    private TextView nick1Tv;
    @ViewInject(R.id.vip_iv)
    private ImageView vipIv;
    @ViewInject(R.id.nick_tv)
    private TextView nickTv;
    @ViewInject(R.id.gender_tv)
    private TextView genderTv;
    @ViewInject(R.id.birthday_tv)
    private TextView birthdayTv;
    @ViewInject(R.id.sign_tv)
    private TextView signTv;
    @ViewInject(R.id.height_tv)
    private TextView heightTv;
    @ViewInject(R.id.language_tv)
    private TextView languageTv;
    @ViewInject(R.id.country_tv)
    private TextView countryTv;
    @ViewInject(R.id.city_tv)
    private TextView cityTv;
    /**
     * Birthday as "yyyy-MM-dd" text, set in initView only when a user is present, split back into
     * numbers by onYearMonthDayPicker and replaced whenever a date is picked.
     */
    private String birthday;

    private IHandlerCallBack iHandlerCallBack;

    /**
     * Passed to GalleryConfig through pathList, so the gallery sees the previous choice; onSuccess
     * clears and refills it.
     */
    private List<String> path = new ArrayList<>();

    private GalleryConfig galleryConfig;

    /**
     * Same request code for both the storage and the camera permission requests.
     */
    private final int PERMISSIONS_REQUEST_CODE = 8;
    /**
     * Null until a getToken reply yields credentials; uploadFile checks it before every upload.
     */
    private OSS oss;
    /**
     * Public URL of the last uploaded image, written in the upload callback and read by the
     * handler when message 1 arrives.
     */
    private String avatar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which writes into the bound views, and it also
        // registers onBtnClick for the listed ids.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // A null user sends the screen to login, but the gallery config and token fetch below
        // still run.
        userBean = getUserBean();
        if (userBean == null) {
            goLogin();
        } else {
            loadingDialog = createLoadingDialog(context, null);
            Glide.with(context).load(userBean.getAvatar())
                    .placeholder(R.mipmap.default_avatar_ic)
                    .error(R.mipmap.default_avatar_ic)
                    .transform(new GlideCircleTransform(context))
                    .into(headIv);
            if (!TextUtils.isEmpty(userBean.getNick())) {
                nick1Tv.setText(userBean.getNick());
                nickTv.setText(userBean.getNick());
            }
            idTv.setText(userBean.getIdcode());
            // Only "1" shows the man label; every other value shows woman.
            if (userBean.getSex().equals("1")) {
                genderTv.setText(R.string.man);
            } else {
                genderTv.setText(R.string.woman);
            }
            // Empty or "0" hides the badge; "2" uses home_vip_ic, and any other value, for example
            // "1", uses my_vip_ic.
            if (TextUtils.isEmpty(userBean.getGrade()) || userBean.getGrade().equals("0")) {
                vipIv.setVisibility(View.GONE);
            } else {
                vipIv.setVisibility(View.VISIBLE);
                if (userBean.getGrade().equals("2")) {
                    vipIv.setImageResource(R.mipmap.home_vip_ic);
                } else {
                    vipIv.setImageResource(R.mipmap.my_vip_ic);
                }
            }
            signTv.setText(userBean.getSignature());
            heightTv.setText(userBean.getHeight());
            languageTv.setText(userBean.getLanguage());
            countryTv.setText(userBean.getCountry());
            cityTv.setText(userBean.getCity());
            birthday = Tool.longToString(userBean.getBirthday(), "yyyy-MM-dd");
            birthdayTv.setText(birthday);
        }
        // initGallery must run first: the builder stores the current iHandlerCallBack value, so
        // building before it would register a null listener.
        initGallery();
        // Later builder calls replace earlier ones, so the effective setup is a single choice with
        // a 1:1 crop at 500 by 500 and a camera button.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口（必填）
                .provider("com.pelratix.aifeng.mehooh.fileprovider")   // provider (必填)
                .pathList(path)                         // 记录已选的图片
                .multiSelect(false)                      // 是否多选   默认：false
                .multiSelect(false, 9)   // 配置是否多选的同时 配置多选数量   默认：false ， 9
                .maxSize(9)                             // 配置多选时 的多选数量。    默认：9
                .crop(true)                             // 快捷开启裁切功能，仅当单选 或直接开启相机时有效
                .crop(true, 1, 1, 500, 500)             // 配置裁切功能的参数，   默认裁切比例 1:1
                .isShowCamera(true)                     // 是否现实相机按钮  默认：false
                .filePath("/Gallery/Pictures")          // 图片存放路径
                .build();
        // Runs on every initView, so coming back from the detail screen also fetches fresh upload
        // credentials.
        getToken();
    }

    private void initGallery() {
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                // Cleared so only the newest choice is kept and reused as the gallery's
                // preselection.
                path.clear();
                for (String mpath : photoList) {
                    path.add(mpath);
                    // The new picture is shown before the upload and profile update finish, so a
                    // failure anywhere later leaves it on screen while the stored avatar stays
                    // unchanged.
                    Glide.with(EditSelfInfoActivity.this).load(mpath)
                            .placeholder(R.mipmap.default_avatar_ic)
                            .error(R.mipmap.default_avatar_ic)
                            .transform(new GlideCircleTransform(context))
                            .into(headIv);
                    // Uploads the first stored path, which starts the OSS, IM profile and backend
                    // update chain.
                    uploadFile(path.get(0));
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError() {
            }
        };
    }

    @Event(type = View.OnClickListener.class, value = {R.id.head_iv, R.id.user_nick_layout
            , R.id.birthday_layout, R.id.country_layout, R.id.sign_layout
            , R.id.height_layout, R.id.language_layout, R.id.city_layout, R.id.back_iv})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.head_iv:
                // Rebuilds the config so the gallery opens on the picture list rather than
                // straight into the camera.
                galleryConfig.getBuilder().isOpenCamera(false).build();
                // The gallery opens only when both permissions are already granted; otherwise one
                // permission is requested and the user has to tap again.
                initPermissions();
                break;
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.user_nick_layout:
                goModify("nick");
                break;
            case R.id.birthday_layout:
                onYearMonthDayPicker();
                break;
            case R.id.country_layout:
                goChooseCountry();
                break;
            case R.id.sign_layout:
                goModify("sign");
                break;
            case R.id.height_layout:
                // The first argument picks the field: 1 for height, 2 for language, matching the
                // branches in onOptionPicker.
                onOptionPicker(1, getResources().getStringArray(R.array.height_array));
                break;
            case R.id.language_layout:
                onOptionPicker(2, getResources().getStringArray(R.array.language_array));
                break;
            case R.id.city_layout:
                goModify("city");
                break;
        }
    }

    /**
     * The detail screen is told which field to edit by the "type" string; its result is handled as
     * request 102.
     */
    private void goModify(String type) {
        Intent intent = new Intent(context, ModifyDetailActivity.class);
        intent.putExtra("type", type);
        enterActivity(intent, 102);
    }

    private void goChooseCountry() {
        Intent intent = new Intent(context, ChooseCountryActivity.class);
        // The country chooser gets an int type of 1 and is expected to return a "country" string
        // extra under request 101.
        intent.putExtra("type", 1);
        enterActivity(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 101 shows the chosen country and sends it as type 3; 102 re-runs initView to reload
        // everything from getUserBean; cancelled results change nothing.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            countryTv.setText(data.getStringExtra("country"));
            ModifyData(data.getStringExtra("country"), 3);
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            initView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选择身高或语种，选择条目不循环滚动
     *
     * @param type 1.身高 2.语种
     * @param data 选项数据
     */
    public void onOptionPicker(final int type, String[] data) {
        // The preselected entry comes from SqlUtil.getUser, not from userBean, and is matched
        // against the option strings by setSelectedItem.
        String temp;
        if (type == 1) {
            temp = SqlUtil.getUser().getHeight();
        } else {
            temp = SqlUtil.getUser().getLanguage();
        }
        OptionPicker picker = new OptionPicker(this, data);
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerRatio(0.0F);
        picker.setTextSize(16);
        picker.setShadowColor(0, 40);
        picker.setSelectedItem(temp);
        // Turning off cycling makes the list stop at its first and last entries instead of
        // wrapping.
        picker.setCycleDisable(true);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // The label changes before the server replies; height is sent as type 4 and
                // language as type 5.
                if (type == 1) {
                    heightTv.setText(item);
                    ModifyData(item, 4);
                } else if (type == 2) {
                    languageTv.setText(item);
                    ModifyData(item, 5);
                }
            }
        });
        picker.show();
    }

    public void onYearMonthDayPicker() {
        // For example "1995-07-23" splits into three parts, and Integer.valueOf turns them into
        // 1995, 7 and 23; any other number of parts falls back to 1990-01-01.
        final String[] tempArr = birthday.split("-");
        final DatePicker picker = new DatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(this, 10));
        // Selectable dates run from 1900-01-01 to 2020-01-01.
        picker.setRangeEnd(2020, 1, 1);
        picker.setRangeStart(1900, 1, 1);
        if (tempArr != null && tempArr.length == 3) {
            picker.setSelectedItem(Integer.valueOf(tempArr[0]), Integer.valueOf(tempArr[1]), Integer.valueOf(tempArr[2]));
        } else {
            picker.setSelectedItem(1990, 1, 1);
        }
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The string is rebuilt from the picker's parts and both shown and sent as type 2,
                // so the next opening of the picker starts from this date.
                birthday = year + "-" + month + "-" + day;
                birthdayTv.setText(birthday);
                ModifyData(birthday, 2);
            }

        });
        // While a wheel turns, the title shows the date being formed, mixing the turned wheel's
        // value with the current selection of the other two.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });
        picker.show();
    }

    private void initPermissions() {
        // Storage is checked before the camera, and each tap requests at most one permission; both
        // branches of each check make the same request.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_CODE);
            } else {

                // PERMISSIONS_REQUEST_CODE是自定义的常量
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CODE);
            }
        } else {
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
        }
    }

    //获取token
    private void getToken() {
        // Without a network the error is shown and oss stays null, so a later upload will trigger
        // another fetch.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject object = new JSONObject();
        MyLog.e("ssss", "herer is ob===>" + object.toString());
        RequestParams params = Tool.getParams(object.toString(), EditSelfInfoActivity.this
                , "https://www.app-backend.example/rest/aliyun/getToken.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 返回内容包含临时密钥，不写入日志
                MyLog.e(TAG, "result received");
                // The reply is parsed with Gson; a non-null token supplies the key id, secret and
                // security token that Tool.createSaveSpace turns into the oss client.
                Token token = new Gson().fromJson(result, Token.class);
                if (token != null) {
                    oss = Tool.createSaveSpace(getApplicationContext(), token.getAccessKeyId(), token.getAccessKeySecret(), token.getSecurityToken());
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success or error, so the loading dialog opened above is
                // closed either way.
                dialogDismiss();
            }
        });
    }

    /**
     * 更改用户信息
     *
     * @param data
     * @param type 1.更改头像 2.更改生日 3.更改国家4.身高 5.语种
     */
    private void ModifyData(final String data, final int type) {
        // The body is {"id": user id, field: data}; for example type 4 with "170" sends {"id":…,
        // "height":"170"}, and an unlisted type sends only the id.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        if (userBean == null) {
            goLogin();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("id", userBean.getId());
            if (type == 1) {
                object.put("avatar", data);
            } else if (type == 2) {
                object.put("birthday", data);
            } else if (type == 3) {
                object.put("country", data);
            } else if (type == 4) {
                object.put("height", data);
            } else if (type == 5) {
                object.put("language", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e(TAG, "here is request==>" + object.toString());
        RequestParams params = Tool.getParams(object.toString(), context, "https://www.app-backend.example/rest/user/updateUserinfo.cs");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                // The server message is shown whatever ret is, but only ret 1 changes the local
                // copy, so a rejected edit leaves userBean and the database as they were while the
                // view already shows the new value.
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    ToastUtils.showToast(bean.getMsg());
                    if (bean.getRet() == 1) {

                        if (type == 1) {
                            userBean.setAvatar(data);
                        }
                        if (type == 2) {
                            userBean.setBirthday(data);
                        }
                        if (type == 3) {
                            userBean.setCountry(data);
                        }
                        if (type == 4) {
                            userBean.setHeight(data);
                        }
                        if (type == 5) {
                            userBean.setLanguage(data);
                        }
                        try {
                            // Writes the changed bean back so the stored user record matches what
                            // the server accepted.
                            SqlUtil.db.update(userBean);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A reply that BaseBean cannot parse is reported as a data error.
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    /*
   进行对象的上传
    */
    private void uploadFile(String path) {
        // For example a file named IMG_1.jpg gets a key like "mehooh/<random id>_IMG_1.jpg".
        final File file = new File(path);
        // A random part before the file name keeps files that share a name from overwriting each
        // other.
        final String key = "mehooh/" + UUID.randomUUID() + "_" + file.getName();
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("app-bucket",
                key, path);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize,
                                   long totalSize) {
                // Progress is only logged; nothing on screen follows it.
                Log.e("PutObject", "currentSize: " + currentSize + " totalSize: "
                        + totalSize);
            }
        });
        // With no client the picked image is not kept for a retry: the user is told the token is
        // missing, a new token is requested, and they must pick the image again.
        if (oss != null) {
            oss.asyncPutObject(put,
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request,
                                              PutObjectResult result) {
                            Log.e("PutObject", "UploadSuccess");
                            Log.d("ETag", result.getETag());
                            Log.d("RequestId", result.getRequestId());
                            // The public URL is built from a fixed host plus the same key; the
                            // handler message moves the rest of the work onto the thread that
                            // created the handler.
                            avatar = "https://app-bucket.oss-cn-beijing.aliyuncs.com/" + key;
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onFailure(PutObjectRequest request,
                                              ClientException clientException,
                                              ServiceException serviceException) {
                            // Every failed upload is told; the branches below only log it.
                            runOnUiThread(() -> ToastUtils.showToast(R.string.ali_http_error));
                            // 请求异常
                            if (clientException != null) {
                                // 本地异常如网络异常等
                                clientException.printStackTrace();
                            }
                            if (serviceException != null) {
                                // 服务异常
                                Log.e("ErrorCode", serviceException.getErrorCode());
                                Log.e("RequestId", serviceException.getRequestId());
                                Log.e("HostId", serviceException.getHostId());
                                Log.e("RawMessage", serviceException.getRawMessage());
                            }
                        }
                    });
        } else {
            ToastUtils.showToast(R.string.token_null);
            getToken();
        }
    }

    /**
     * Created while the activity is constructed, so handleMessage runs on that thread's looper,
     * the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The IM profile is changed first; only its success saves the URL to the backend
                // as type 1, and on failure the IM error text is shown and the backend keeps the
                // old avatar.
                HashMap<String, Object> profileMap = new HashMap<>();
                profileMap.put("Tag_Profile_IM_Image", avatar);
                TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e("", "modifySelfProfile failed: " + code + " desc" + desc);
                        ToastUtils.showToast(desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.e("", "modifySelfProfile success");
                        ModifyData(avatar, 1);
                    }
                });
            }
        }
    };

}
