/*
 * Collects a title, a cover image and a video, stores both files in OSS object storage, and then
 * posts a publish request whose body carries their remote URLs. A commit runs as a chain: the
 * cover is uploaded first, and its success sends message 101 to the handler. That message starts
 * the video upload, whose success sends 102, which calls publishVideo. coverPath and videoPath are
 * the state shared along the chain; each holds a local file path until its upload succeeds and is
 * then rewritten to a URL under the media prefix, so a retried commit skips what is already
 * stored. The OSS client is built from temporary credentials that getToken fetches when the view
 * is set up, and it stays null until that reply arrives.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.Token;
import com.pelratix.aifeng.mehooh.utils.GlideImageLoader;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the xUtils annotation, and each field marked with ViewInject is filled
 * only once x.view().inject runs in onCreate.
 */
@ContentView(R.layout.activity_publish_video)
public class PublishVideoActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.video_name_et)
    private EditText videoNameEt;
    @ViewInject(R.id.cover_iv)
    private ImageView coverIv;

    private GalleryConfig galleryConfig;//相册配置
    private IHandlerCallBack iHandlerCallBack;//相册回调
    /**
     * The same list instance is handed to the gallery config as its record of chosen images, and
     * the gallery callback clears and refills it, so it holds only the latest pick.
     */
    private List<String> path = new ArrayList<>();
    /**
     * One request code serves both the storage permission request and the camera permission
     * request.
     */
    private final int PERMISSIONS_REQUEST_CODE = 0x08;
    /**
     * Empty until a cover is picked or taken from the video thumbnail. It is a local path until
     * uploadCover succeeds, then a URL with the media prefix, which is what the commit checks.
     */
    private String coverPath;
    /**
     * Set from the recorder's result; it stays local until uploadVideo succeeds and is then
     * rewritten to the media URL.
     */
    private String videoPath;

    /**
     * Null until getToken's reply builds it; both upload methods test it and, when it is null, ask
     * for a fresh token instead of uploading.
     */
    private OSS oss;

    @ViewInject(R.id.video_iv)
    private ImageView videoIv;
    @ViewInject(R.id.video_cover_iv)
    private ImageView videoCoverIv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView, which sets text on titleTv; before it the injected
        // views are still null.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.publish_video);

        // publishVideo reads userBean and sends the user to login when it is null.
        userBean = getUserBean();

        // The callback must exist before the builder below takes it; building the config first
        // would hand it a null listener.
        initGallery();
        // The config asks for single selection and a square 500 by 500 crop, and pathList gives
        // the gallery the shared path list as its record of what was chosen.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // 图片加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .provider("com.pelratix.aifeng.mehooh.fileprovider")   // provider
                .pathList(path)                         // 记录已选的图片
                .multiSelect(false)                      // 是否多选
                .multiSelect(false, 9)                   // 配置是否多选的同时 配置多选数量
                .maxSize(9)                             // 配置多选时 的多选数量
                .crop(true)                             // 开启裁剪功能
                .crop(true, 1, 1, 500, 500)             // 配置裁剪功能的参数，裁剪比例 1:1
                .isShowCamera(true)                     // 是否显示相机按钮
                .filePath("/Gallery/Pictures")          // 图片存放路径
                .build();

        // Fetched up front so the OSS client is ready by the time the user commits; a commit
        // before the reply arrives lands in the null-client branch of the upload methods.
        getToken();
    }

    /**
     * xUtils binds this private method as the click listener of the four listed views during
     * injection.
     */
    @Event(type = View.OnClickListener.class, value = {
            R.id.back_iv, R.id.commit_btn, R.id.cover_iv, R.id.video_iv
    })
    private void onBtnClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back_iv://返回
                exitActivity();
                break;
            case R.id.cover_iv://选择图片
                galleryConfig.getBuilder()
                        .isOpenCamera(false)    // 不直接开启相机
                        .build();
                // The gallery opens only if storage and camera permissions are already granted;
                // otherwise this tap only asks for one of them.
                initPermissions();
                break;
            case R.id.video_iv://选择视频文件
                // Request code 101 is the one onActivityResult matches to read back the recorded
                // video's path.
                intent = new Intent(context, VideoRecordActivity.class);
                enterActivity(intent, 101);
                break;
            case R.id.commit_btn://提交按钮
                // The checks run in the order title, cover, video, and the first one that fails
                // shows its message and stops the commit.
                if (TextUtils.isEmpty(videoNameEt.getText())) {
                    ToastUtils.showToast(R.string.no_video_name);
                    return;
                }
                if (TextUtils.isEmpty(coverPath)) {
                    ToastUtils.showToast(R.string.please_choose_cover);
                    return;
                }
                if (TextUtils.isEmpty(videoPath)) {
                    ToastUtils.showToast(R.string.please_choose_video);
                    return;
                }
                // Only one upload starts per tap. A local cover is uploaded first and the method
                // returns here; the video upload and the publish follow through the handler.
                // Example: with both paths local, the tap runs uploadCover, message 101 runs
                // uploadVideo, and message 102 runs publishVideo.
                if (!coverPath.startsWith("https://media.example/")) {
                    uploadCover(coverPath);
                    return;
                }
                // Reached with the cover already remote, as after a commit whose cover upload
                // worked but whose video upload failed; then only the video is uploaded, or
                // nothing is uploaded when the video is remote too.
                if (!videoPath.startsWith("https://media.example/")) {
                    uploadVideo(videoPath);
                } else {
                    publishVideo();
                }
                break;
        }
    }

    /**
     * Every path that reaches here, from the commit or from the handler, arrives with both
     * coverPath and videoPath holding media URLs.
     */
    private void publishVideo() {
        if (!HttpUtil.isNetworkConnected(this)) {//判断有没有网络
            noNetError();
            return;
        }
        if (userBean == null) {//未登录
            goLogin();
            return;
        }

        dialogType = 0;
        loadingDialog = createLoadingDialog(context, null);
        dialogShow();

        // The title is sent trimmed and status is fixed at 1; a JSONException is only printed, and
        // the request still goes out with the fields that were put.
        JSONObject ob = new JSONObject();
        try {
            ob.put("userid", userBean.getId());
            ob.put("title", videoNameEt.getText().toString().trim());
            ob.put("videocover", coverPath);
            ob.put("videourl", videoPath);
            ob.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        x.http().post(Tool.getParams(ob.toString(), this, "https://api.example/rest/video/pubVideo.cs"), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "result ===>" + result);

                // The server's msg is shown for any reply that parses, but only ret == 1 closes
                // the screen with RESULT_OK so the caller can tell a publish happened. Any other
                // ret keeps the form open for another try.
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    ToastUtils.showToast(baseBean.getMsg());
                    if (baseBean.getRet() == 1) {
                        setResult(RESULT_OK);
                        exitActivity();
                    }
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
            public void onCancelled(CancelledException cex) {
            }

            // onFinished runs after success, error or cancel, so the loading dialog closes on
            // every outcome.
            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }


    //上传视频
    private void uploadVideo(String srcPath) {
        // The video upload uses a progress dialog with a percentage, unlike the cover's plain
        // loading dialog.
        dialogType = 1;
        initProgressDialog();

        final File file = new File(srcPath);
        // A random part before the file name keeps files that share a name from overwriting each
        // other.
        final String key = "mehooh/" + UUID.randomUUID() + "_" + file.getName();
        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest("example-bucket", key, srcPath);

        // 异步上传时可以设置进度回调。
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // This callback runs on the OSS worker thread, so the progress dialog opened for
                // this upload is updated on the main thread.
                String str = getString(R.string.uploading_video);


                // An integer percent of the bytes sent: for example, 2,500,000 of 10,000,000 bytes
                // gives 250,000,000 / 10,000,000 = 25. Multiplying before dividing keeps the value
                // from truncating to 0 until the upload ends.
                long progress = currentSize * 100 / totalSize;
                Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                runOnUiThread(() -> {
                    progressDialog.setMessage(str + progress + "%");
                    progressDialog.setProgress((int) progress);
                });
            }
        });

        // Without a client the upload does not start; a new token is requested, and the user must
        // tap commit again once it arrives.
        if (oss != null) {
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.e("PutObject", "UploadSuccess");

                    Log.d("ETag", result.getETag());
                    Log.d("RequestId", result.getRequestId());
                    // Rewriting videoPath to the remote URL marks the video as uploaded, so a
                    // later commit goes straight to publishVideo instead of uploading again. The
                    // URL names the object uploaded under key.
                    videoPath = "https://media.example/" + key;
                    // The next step goes through the handler because this callback runs on the OSS
                    // thread and publishVideo creates and shows a dialog.
                    handler.sendEmptyMessage(102);
                    progressDialogDismiss();
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // On failure videoPath stays local, so the chain stops here; the next commit
                    // skips the already stored cover and retries only the video.
                    progressDialogDismiss();
                    // Every failed upload is told; the branches below only log it.
                    runOnUiThread(() -> ToastUtils.showToast(R.string.ali_http_error));
                    // 请求异常。
                    if (clientException != null) {
                        // 本地异常如网络异常等。
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常。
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

    //上传图片
    private void uploadCover(String srcPath) {
        // The cover upload shows a loading dialog with a fixed message and no percentage; its
        // progress callback below only logs.
        dialogType = 1;
        loadingDialog = createLoadingDialog(context, getString(R.string.uploading_video_cover));
        dialogShow();

        final File file = new File(srcPath);
        // A random part before the file name keeps files that share a name from overwriting each
        // other.
        final String key = "mehooh/" + UUID.randomUUID() + "_" + file.getName();
        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest("example-bucket", key, srcPath);

        // 异步上传时可以设置进度回调。
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // As with the video, a null client stops here: the dialog is closed, a token is fetched
        // again, and the user has to commit again.
        if (oss != null) {
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    dialogDismiss();
                    Log.e("PutObject", "UploadSuccess");

                    Log.d("ETag", result.getETag());
                    Log.d("RequestId", result.getRequestId());
                    // The URL is built from the same key that was uploaded: the media prefix
                    // followed by mehooh/, a random UUID, an underscore and the file name.
                    coverPath = "https://media.example/" + key;
                    // Message 101 continues the chain on the handler's thread with the video step.
                    handler.sendEmptyMessage(101);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // On failure coverPath stays local, so no video upload starts and the next
                    // commit begins again with the cover.
                    dialogDismiss();
                    // Every failed upload is told; the branches below only log it.
                    runOnUiThread(() -> ToastUtils.showToast(R.string.ali_http_error));

                    // 请求异常。
                    if (clientException != null) {
                        // 本地异常如网络异常等。
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常。
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        } else {
            dialogDismiss();
            ToastUtils.showToast(R.string.token_null);
            getToken();
        }
    }

    /**
     * Asks for storage first and camera second, one permission per call, and either rationale
     * branch makes the same request. Only when both are granted does the gallery open with the
     * current config.
     */
    private void initPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_CODE);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);


            }
        } else {
            // The config is set again on each open, so the isOpenCamera change made in the click
            // handler applies.
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
        }
    }

    /**
     * Builds the listener that the gallery config holds. Only onSuccess does work; start, cancel,
     * finish and error are ignored and leave the previous cover as it was.
     */
    private void initGallery() {
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                // Clearing first makes the shared list reflect only this pick. With several
                // results, each is loaded into the cover view in turn and the last one becomes the
                // cover.
                path.clear();
                for (String item : photoList) {
                    path.add(item);
                    Glide.with(PublishVideoActivity.this).load(item).placeholder(R.mipmap.add_photo_ic).error(R.mipmap.add_photo_ic).into(coverIv);
                    coverPath = item;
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


    /**
     * Asks the backend for temporary OSS credentials with an empty JSON body and builds the OSS
     * client from the reply; a successful reply replaces any earlier client.
     */
    private void getToken() {
        if (!HttpUtil.isNetworkConnected(this)) {//判断有没有网络
            noNetError();
            return;
        }

        // Without a network connection the method returns before this point, so the dialog is not
        // shown and oss stays as it was.
        dialogShow();

        JSONObject ob = new JSONObject();
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        x.http().post(Tool.getParams(ob.toString(), this, "https://api.example/rest/aliyun/getToken.cs"), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 返回内容含临时凭证，不写入日志
                MyLog.e(TAG, "token result received");

                Gson gson = new Gson();
                // Gson returns null for an empty reply, which is reported as a data error; a reply
                // with missing fields still yields a Token and is used as it is.
                Token token = gson.fromJson(result, Token.class);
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
            public void onCancelled(CancelledException cex) {
            }

            // As in publishVideo, the dialog closes whatever the outcome.
            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    // 101: 封面上传完成后上传视频；102: 视频上传完成后发布
    private Handler handler = new Handler() {
        // Runs on the thread that created the activity, because the Handler is built without a
        // Looper during field initialization. That lets each step the upload callbacks post here
        // touch views and dialogs.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    // A video uploaded by an earlier commit is not uploaded again.
                    if (videoPath.startsWith("https://media.example/")) {
                        publishVideo();
                    } else {
                        uploadVideo(videoPath);
                    }
                    break;
                // 102 is sent only after a video upload succeeds, and that upload starts only once
                // the cover is remote, so both URLs are in place here.
                case 102:
                    publishVideo();
                    break;
            }
        }
    };

    /**
     * The recorder reports success with result code 1, not RESULT_OK, and any other code leaves
     * both paths unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == 1) {
            videoPath = data.getStringExtra("videoPath");
            MyLog.e(TAG, "here is video path==>" + videoPath);
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtils.showToast(R.string.video_path_error);
            } else {
                // The thumbnail is saved as an image file, so it can serve as a cover path that
                // uploadCover can send like a picked image.
                Bitmap bitmap = Tool.getVideoThumb(videoPath);
                // With no cover picked yet, the saved thumbnail also becomes the cover and fills
                // both views; a cover chosen earlier is kept, and the thumbnail fills only the
                // video button. Picking a cover afterwards replaces it through the gallery
                // callback.
                if (TextUtils.isEmpty(coverPath)) {
                    coverPath = Tool.saveImageToGallery(context, bitmap);
                    Glide.with(context).load(coverPath).centerCrop().into(videoIv);
                    Glide.with(context).load(coverPath).centerCrop().into(coverIv);
                } else {
                    String thumbPath = Tool.saveImageToGallery(context, bitmap);
                    Glide.with(context).load(thumbPath).centerCrop().into(videoIv);
                }
                // Shown only after a non-empty video path arrives; nothing in this screen hides it
                // again.
                videoCoverIv.setVisibility(View.VISIBLE);
            }
        }
    }
}
