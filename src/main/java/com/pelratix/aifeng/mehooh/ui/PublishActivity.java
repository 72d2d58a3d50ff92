/*
 * Lets the user write a text post, attach picked images or one recorded video, upload that media
 * to OSS object storage, and then send the text with the resulting file URLs to the server. On
 * creation it requests temporary credentials from the server, and createSaveSpace builds the OSS
 * client from them; no upload can start before that. Tapping publish uploads files one at a time,
 * with each upload's success callback starting the next, and the last one calls publish with all
 * collected URLs. The shared path list feeds both the grid adapter and the picker config, and may
 * hold the literal entry "add" that marks the add tile.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.CannedAccessControlList;
import com.alibaba.sdk.android.oss.model.CreateBucketRequest;
import com.alibaba.sdk.android.oss.model.CreateBucketResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.AAComAdapter;
import com.pelratix.aifeng.mehooh.adapter.AAViewHolder;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.pelratix.aifeng.mehooh.bean.Token;
import com.pelratix.aifeng.mehooh.utils.GlideImageLoader;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;
import com.tencent.qcloud.tim.uikit.utils.TUIKitTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_publish)
public class PublishActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @ViewInject(R.id.content_edit)
    private EditText contentEdit;

    @ViewInject(R.id.add_layout)
    private LinearLayout add_layout;

    @ViewInject(R.id.xiangce)
    private ImageView xiangce;

    @ViewInject(R.id.take_photo)
    private ImageView takePhoto;

    @ViewInject(R.id.video_layout)
    private FrameLayout video_layout;

    @ViewInject(R.id.cover_img)
    private ImageView cover_img;

    @ViewInject(R.id.grid_view)
    private GridView gridView;

    private GalleryConfig galleryConfig;
    private IHandlerCallBack iHandlerCallBack;
    /**
     * Picked image paths in grid order, plus at most one literal "add" entry at the end while
     * fewer than four images are picked; this same list object is handed to both the picker config
     * and the adapter.
     */
    private List<String> path = new ArrayList<>();
    private AAComAdapter mPicAdapter;
    /**
     * Request code passed with each storage or camera permission request made by initPermissions.
     */
    private final int PERMISSIONS_REQUEST_CODE = 8;
    /**
     * This stays null until the token request succeeds and createSaveSpace runs. Until then
     * uploadFile uploads nothing: it asks for a new token and the user publishes again.
     */
    private OSS oss;
    /**
     * Public URLs of the files uploaded during the current publish, in upload order; publish joins
     * them into the imgs field.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();
    /**
     * Position in path of the image being uploaded; it is compared with path.size() to detect the
     * last upload.
     */
    private int imgIndex;
    /**
     * Set from the recorder's result; while it is non-empty, publishing uploads only this video
     * and ignores the picked images.
     */
    private String videoPath;
    /**
     * Bound to the thread that creates the activity; onActivityResult posts the cover-frame work
     * through it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        titleTv.setText(R.string.publish);
        loadingDialog = createLoadingDialog(this, "");
        // The token is requested at once so that the OSS client can be built before the user taps
        // publish.
        getToken();
        // initGallery must run before the builder below, because the builder captures the
        // iHandlerCallBack field as it is at build time; building first would hand the picker a
        // null callback.
        initGallery();
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .provider("com.pelratix.aifeng.mehooh.fileprovider")
                .pathList(path)
                .multiSelect(true)
                .multiSelect(true, 9)
                .maxSize(4)
                .crop(false)
                .crop(false, 1, 1, 500, 500)
                .isShowCamera(true)
                .filePath("/Gallery/Pictures")
                .build();

        mPicAdapter = new AAComAdapter<String>(this, R.layout.img_item, path) {

            @Override
            public void convert(AAViewHolder holder, final String t) {
                ImageView image = holder.getImage(R.id.img);
                ImageView deleteIv = holder.getImage(R.id.delete_iv);
                // Tiles are square and about a third of the screen width: with screenWidth 1080
                // and dip2px returning 60, each side is 360 - 60 = 300 pixels.
                final int height = screenWidth / 3 - Tool.dip2px(PublishActivity.this, 20);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, height);
                image.setLayoutParams(params);
                // The "add" entry renders as the add icon with no delete button; every other entry
                // is a file path that Glide loads.
                if (t.equals("add")) {
                    deleteIv.setVisibility(View.GONE);
                    Glide.with(PublishActivity.this).load(R.mipmap.add_img).into(image);
                } else {
                    deleteIv.setVisibility(View.VISIBLE);
                    Glide.with(PublishActivity.this).load(t).into(image);
                }

                // The delete button carries its own path as a tag, so a click removes the entry
                // this view was last bound to.
                deleteIv.setTag(t);
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String p = (String) v.getTag();
                        path.remove(p); //删除
                        // Size 1 here means only the "add" entry is left: for [img, add], removing
                        // img leaves [add], so the grid is hidden and the large add layout
                        // returns.
                        if (path.size() == 1) {
                            gridView.setVisibility(View.GONE);
                            add_layout.setVisibility(View.VISIBLE);
                        } else {
                            // Removing one image from a full list of four leaves three with no add
                            // tile, so the tile is appended back.
                            if (!path.contains("add")) {
                                path.add("add");    //添加
                            }
                        }
                        mPicAdapter.mDatas = path;
                        mPicAdapter.notifyDataSetChanged();
                    }
                });

            }
        };
        gridView.setAdapter(mPicAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String p = (String) mPicAdapter.getItem(position);
                // Only the "add" entry itself is the add tile; image paths never equal it.
                if (p.equals("add")) {
                    // The add tile is dropped before the picker opens, so its config receives only
                    // real file paths; onSuccess appends a new tile afterwards if fewer than four
                    // images come back.
                    path.remove("add");    //删除
                    galleryConfig.getBuilder().pathList(path).build();
                    initPermissions();
                }
            }
        });
    }


    @Event(type = View.OnClickListener.class, value = {R.id.back_iv, R.id.xiangce,
    R.id.take_photo, R.id.delete_iv, R.id.publish})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.publish:
                // An empty or all-whitespace post is refused before any upload starts.
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(R.string.please_input_content);
                    return;
                }
                loadingDialog.show();
                // Each publish starts over, so a retry after a failed post uploads from the first file
                // again and posts each URL once.
                imgIndex = 0;
                uploadedUrls.clear();

                // A video takes precedence: when one is set, only it is uploaded, and its success
                // callback calls publish directly.
                if (!TextUtils.isEmpty(videoPath)) {
                    uploadFile(videoPath);
                } else {
                    // The "add" entry must leave the list before its size is checked and before
                    // uploading. Otherwise it would be treated as a file path, and the final count
                    // compared with imgIndex would be one too high.
                    if (path.contains("add")) {
                        path.remove("add");
                    }
                    // Uploads begin with path[0], and each success starts the next, so files go up
                    // one at a time in grid order. With no images, the text is posted at once.
                    if (path.size() > 0) {
                        uploadFile(path.get(imgIndex));
                    } else {
                        publish(content);
                    }
                }
                break;
            case R.id.take_photo:
                // The recorder is started with request code 101, which onActivityResult matches
                // when it reads the video path.
                startActivityForResult(new Intent(this, VideoRecordActivity.class), 101);
                break;
            case R.id.xiangce:
                // Same steps as tapping the add tile: strip the "add" entry, rebuild the picker
                // config from path, then check permissions.
                path.remove("add");
                galleryConfig.getBuilder().pathList(path).build();
                initPermissions();
                break;
            case R.id.delete_iv:
                // Clearing videoPath makes the next publish fall back to the picked images.
                video_layout.setVisibility(View.GONE);
                add_layout.setVisibility(View.VISIBLE);
                videoPath = null;
                break;
        }
    }

    private void initPermissions() {
        // Storage is checked first, then camera, and each call asks only for the first missing
        // permission; the picker opens only on a call where both are already granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_CODE);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CODE);
            }

        } else {
            // Opens the picker with the config most recently built from path.
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);

        }
    }

    private void initGallery() {
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                // The picker returns the whole selection, so path is rebuilt from it rather than
                // appended to: three photos give [p1, p2, p3, "add"], and four photos get no add
                // tile.
                path.clear();
                for (String p : photoList) {
                    path.add(p);
                }
                // Any selection, even an empty one, swaps the large add layout for the grid; an
                // empty result leaves the grid showing only the add tile.
                add_layout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                if (path.size() < 4) {
                    path.add("add");
                }
                mPicAdapter.mDatas = path;
                mPicAdapter.notifyDataSetChanged();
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
     * 获取token
     */
    private void getToken() {
        // Without a network no request is made, and oss stays null.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // dialogShow here is matched by dialogDismiss in onFinished, which closes the dialog
        // whether the request succeeded or failed.
        dialogShow();
        JSONObject ob = new JSONObject();
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        String url = "https://api.publisher.example/rest/aliyun/getToken.cs";
        RequestParams params = Tool.getParams(ob.toString(), this, url);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // the response carries temporary credentials, so it is not logged
                MyLog.e(TAG, "token result received");
                Token token = new Gson().fromJson(result, Token.class);
                // Only a parsed token builds the client; a null parse shows a data error and
                // leaves oss null, so the next upload attempt requests a token again.
                if (token != null) {
                    createSaveSpace(token.getAccessKeyId(), token.getAccessKeySecret(), token.getSecurityToken());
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

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }


    private void createSaveSpace(String accessKeyId, String accessKeySecret, String token) {
        //  防止被攻击，最好从服务器上获取key，设置时一定要注意时间
        OSSCredentialProvider ossCredentialProvider = new OSSStsTokenCredentialProvider(
                accessKeyId, accessKeySecret, token);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        // oss is assigned before the bucket request below completes, so uploads can start as soon
        // as this method returns, whatever that request's outcome.
        oss = new
                OSSClient(getApplicationContext(), TUIKitTool.serverUrl("https://oss-cn-beijing.aliyuncs.com"),
                ossCredentialProvider, conf);

        //创建bucket
        CreateBucketRequest createBucketRequest = new
                CreateBucketRequest("demo-bucket");
        createBucketRequest.setBucketACL(CannedAccessControlList.PublicRead);
        createBucketRequest.setLocationConstraint("oss-cn-beijing");

        // The bucket request's outcome is only logged on either path, and nothing else reads it.
        oss.asyncCreateBucket(createBucketRequest, new OSSCompletedCallback<CreateBucketRequest,
                CreateBucketResult>() {
            @Override
            public void onSuccess(CreateBucketRequest createBucketRequest,
                                  CreateBucketResult createBucketResult) {
                Log.d("locationConstraint",
                        createBucketRequest.getLocationConstraint());
            }

            @Override
            public void onFailure(CreateBucketRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // Request exception
                if (clientException != null) {
                    // Client side exception，such as network exception.
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // Service side exception
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }


    //上传文件到服务端
    private void uploadFile(String uploadfilePath) {

        // The loading dialog shown by the publish tap is closed here, because nothing will be
        // uploaded on this tap.
        if (oss == null) {
            dialogDismiss();
            ToastUtils.showToast(R.string.token_null);
            getToken();
            return;
        }

        // A random part before the file name keeps files that share a name, from different folders
        // or users, from overwriting each other.
        String objectKey = "mehooh/" + UUID.randomUUID() + "_" + new File(uploadfilePath).getName();

        // The local file is sent under objectKey, and the same key later forms the public URL.
        PutObjectRequest put = new
                PutObjectRequest("demo-bucket", objectKey,
                uploadfilePath);
        // Upload progress is only logged and is not shown to the user.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        oss.asyncPutObject(put, new
                OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        Log.d("PutObject",
                                "UploadSuccess");

                        Log.d("ETag", result.getETag());
                        Log.d("RequestId", result.getRequestId());
                        // The URL is built from the bucket host and objectKey rather than read
                        // from the result.
                        String fileUrl = "https://demo-bucket.oss.example/" + objectKey;
                        uploadedUrls.add(fileUrl);

                        // For a video this single upload is the whole job, so the post goes out at
                        // once with its one URL.
                        if (!TextUtils.isEmpty(videoPath)) {
                            // The text is read again at this point, so edits made while the
                            // uploads ran are the ones that get posted.
                            String content = contentEdit.getText().toString().trim();
                            publish(content);
                        } else {
                            // With two images, the first success sets imgIndex to 1 and uploads
                            // path[1]; the second sets it to 2, which equals path.size(), so
                            // publish runs with both URLs.
                            imgIndex++;
                            if (imgIndex == path.size()) {
                                String content = contentEdit.getText().toString().trim();
                                publish(content);
                            } else {
                                uploadFile(path.get(imgIndex));
                            }
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException
                            clientException, ServiceException serviceException) {
                        // The failure path moves the dialog and toast onto the UI thread with
                        // runOnUiThread. The chain stops here, and the next publish tap starts
                        // over from the first file.
                        runOnUiThread(() -> {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(R.string.ali_http_error);
                        });
                        // Request exception
                        if (clientException != null) {
                            // Client side exception, such as network exception
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            // Service side exception
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                        }
                    }
                });
    }

    /**
     * 发布动态
     */
    private void publish(String content) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        JSONObject ob = new JSONObject();
        try {
            // The user id comes from SqlUtil.getUser(); any exception while the object is built is
            // printed, and the request is still sent with whatever fields were set.
            ob.put("userid", SqlUtil.getUser().getId());
            ob.put("content", content);
            // imgs is sent only when uploads produced URLs, as one comma-joined string: [u1, u2]
            // gives "u1,u2" with no trailing comma.
            if (uploadedUrls.size() > 0) {
                StringBuffer imgs = new StringBuffer();
                for (int i = 0; i < uploadedUrls.size(); i++) {
                    String img = uploadedUrls.get(i);
                    imgs.append(img);
                    if (i < uploadedUrls.size() - 1) {
                        imgs.append(",");
                    }
                }
                ob.put("imgs", imgs.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        String url = "https://api.publisher.example/rest/trends/add.cs";
        RequestParams params = Tool.getParams(ob.toString(), this, url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "result ===>" + result);
                loadingDialog.dismiss();
                // ret 1 means success: the message is shown, result code 1 is set for the caller
                // and the activity closes. Any other ret shows the message and keeps the screen
                // open so the user can try again.
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    if (baseBean.getRet() == 1) {
                        ToastUtils.showToast(baseBean.getMsg());
                        setResult(1);
                        finish();
                    } else {
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished also closes the dialog, so the dialog closes on every outcome of the
                // post.
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with code 1 from the recorder that take_photo started is handled; the
        // video path is read from the "videoPath" extra.
        if (requestCode == 101 && resultCode == 1) {
            videoPath = data.getExtras().getString("videoPath");

            // A frame from the video is read in a posted runnable and shown as the cover, while
            // the layouts switch from the add area to the video area.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(videoPath);
                    Bitmap bitmap = media.getFrameAtTime();
                    try {
                        media.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    add_layout.setVisibility(View.GONE);
                    video_layout.setVisibility(View.VISIBLE);
                    cover_img.setImageBitmap(bitmap);
                }
            });

        }
    }

}
