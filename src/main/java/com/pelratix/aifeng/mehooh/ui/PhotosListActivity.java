/*
 * Shows one photo album as a square two-column grid, pages it in from the server, and lets the
 * album's owner add and delete photos. initView reads the album id, name and optional userId from
 * the intent, builds the picker config and the grid adapter, then fetches storage credentials and
 * starts a refresh that runs getData. Adding runs this chain: tap the add cell, initPermissions,
 * the GalleryPick picker, iHandlerCallBack.onSuccess, then uploadFile for each path. Each
 * successful upload sets cover and posts message 101, the handler calls commit, and commit
 * registers the URL with the server and refreshes. The methods share list, page/totalPage,
 * isShowDelete, oss and cover; an upload works only after getToken has set oss.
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
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.pelratix.aifeng.mehooh.App;
import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.adapter.AAComAdapter;
import com.pelratix.aifeng.mehooh.adapter.AAViewHolder;
import com.pelratix.aifeng.mehooh.bean.BaseBean;
import com.tencent.qcloud.tim.uikit.component.DragBaseBean;
import com.pelratix.aifeng.mehooh.bean.Token;
import com.pelratix.aifeng.mehooh.bean.UserPhotoBean;
import com.pelratix.aifeng.mehooh.utils.GlideImageLoader;
import com.pelratix.aifeng.mehooh.utils.GlideRoundTransform;
import com.pelratix.aifeng.mehooh.utils.HttpUtil;
import com.pelratix.aifeng.mehooh.utils.MyLog;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;
import com.pelratix.aifeng.mehooh.utils.Tool;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_photo_list)
public class PhotosListActivity extends BaseActivity {
    @ViewInject(R.id.grid_view)
    private GridView gridView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.right_iv)
    private ImageView rightIv;
    @ViewInject(R.id.right_tv)
    private TextView rightTv;
    /**
     * Items shown in the grid. When userId is empty, index 0 is a bean with a null id that stands
     * for the "add photo" cell, so server photos start at index 1.
     */
    private List<UserPhotoBean> list = new ArrayList<>();
    private AAComAdapter<UserPhotoBean> adapter;
    /**
     * The request sends page, and the server's reply then replaces it. Load-more advances only
     * while page < totalPage: at page 2 of 3 it asks for page 3, and at 3 of 3 it shows "no more".
     */
    private int page = 1;
    private int totalPage = 1;
    private String name = "";
    /**
     * Album id, sent as albumid by getData and commit.
     */
    private String id = "";
    /**
     * An empty or missing userId means the album belongs to the logged-in user, which enables the
     * delete button and the add cell; otherwise that user's album is only viewed.
     */
    private String userId;
    /**
     * Read by the adapter on every bind to decide whether each photo shows its delete icon.
     */
    private boolean isShowDelete = false;
    private GalleryConfig galleryConfig;
    private IHandlerCallBack iHandlerCallBack;
    /**
     * Passed to the picker as its path list; cleared and refilled with each picked selection.
     */
    private List<String> path = new ArrayList<>();
    private final int PERMISSIONS_REQUEST_CODE = 8;
    /**
     * Stays null until getToken's response arrives; uploadFile checks it before uploading.
     */
    private OSS oss;
    /**
     * A Handler made with no arguments binds to the looper of the thread that creates it, here the
     * activity's main thread, so message 101 from the upload callback runs commit on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 101 is the only message this handler acts on, and only uploadFile's success callback
            // sends it.
            if (msg.what == 101) {
                commit();
            }
        }
    };
    /**
     * URL of the most recently uploaded object; each successful upload overwrites it before commit
     * reads it.
     */
    private String cover;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView uses the injected views.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        loadingDialog = createLoadingDialog(context, null);
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        userId = getIntent().getStringExtra("userId");
        userBean = getUserBean();
        // Must come before the builder below, which captures iHandlerCallBack; built the other way
        // round, the config would hold a null callback and picked photos would never be uploaded.
        initGallery();
        // Single selection, cropped to a 1:1 square output of 500x500, with a camera entry in the
        // picker.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader()).iHandlerCallBack(iHandlerCallBack)
                .provider("com.pelratix.aifeng.mehooh.fileprovider")
                .pathList(path)
                .multiSelect(false).multiSelect(false, 9)
                .maxSize(9)
                .crop(true).crop(true, 1, 1, 500, 500)
                .isShowCamera(true).filePath("/Gallery/Pictures").build();
        titleTv.setText(name);
        rightIv.setImageResource(R.mipmap.delete_ic);
        // Only the owner of the album gets the delete-mode button.
        if (TextUtils.isEmpty(userId)) {
            rightIv.setVisibility(View.VISIBLE);
        } else {
            rightIv.setVisibility(View.GONE);
        }
        rightTv.setVisibility(View.GONE);
        rightTv.setText(R.string.finish);

        adapter = new AAComAdapter<UserPhotoBean>(context, R.layout.photo_list_item_layout) {
            @Override
            public void convert(AAViewHolder holder, final UserPhotoBean itemBean) {
                ViewGroup.LayoutParams params = holder.getImage(R.id.video_iv).getLayoutParams();
                // Square cells: (window width − 24 dp) / 2. With a 1080 px window where 24 dp is
                // 72 px, each cell is (1080 − 72) / 2 = 504 px on each side.
                params.width = params.height = (Tool.getwindowWidth(context) - Tool.dip2px(context, 24)) / 2;
                holder.getImage(R.id.video_iv).setLayoutParams(params);
                // A null id marks the add cell, which gets the add icon and never a delete icon.
                if (itemBean.getId() != null) {
                    Glide.with(context).load(itemBean.getPhotourl()).placeholder(R.mipmap.default_image_ic).error(R.mipmap.default_image_ic).transform(new CenterCrop(App.getContext()), new GlideRoundTransform(App.getContext(), 10)).error(R.mipmap.man_normal_ic).into(holder.getImage(R.id.video_iv));
                    if (isShowDelete) {
                        holder.setVisiable(R.id.delete_iv, View.VISIBLE);
                    }else{
                        holder.setVisiable(R.id.delete_iv, View.GONE);
                    }
                }else{
                    holder.setImgResourceId(R.id.video_iv,R.mipmap.add_photo_ic);
                    holder.setVisiable(R.id.delete_iv, View.GONE);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL list is built from the whole of list, so holder.getPosition()
                        // indexes the same entry in the viewer. In the owner's album that includes
                        // the add cell's entry at index 0.
                        if (itemBean.getId() != null) {
                            List<String> imgList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                imgList.add(list.get(i).getPhotourl());
                            }
                            Intent intent = new Intent(context, ViewPagerActivity.class);
                            intent.putExtra("img", (Serializable) imgList);
                            intent.putExtra("type", 0);
                            intent.putExtra("index", holder.getPosition());
                            enterActivity(intent);
                        }else{
                            // Rebuilds the shared config so the picker opens on the gallery
                            // instead of going straight to the camera.
                            galleryConfig.getBuilder().isOpenCamera(false).build();
                            // Opens the picker only once both permissions are granted.
                            initPermissions();
                        }
                    }
                });
                holder.getView(R.id.delete_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures this cell's photo id; the delete icon is visible only in delete
                        // mode.
                        delete(itemBean.getId());
                    }
                });
            }
        };
        // Prevents the adapter's empty-data view, so an empty album shows an empty grid.
        adapter.setNotShowNoData();
        gridView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes getData clear list and rebuild it instead of appending.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (page < totalPage) {
                    page += 1;
                    getData();
                } else {
                    refreshLayout.finishLoadmore();
                    ToastUtils.showToast(R.string.no_more);
                }
            }
        });
        // Runs at the same time as the first refresh, so oss may still be null if the user picks a
        // photo before the token reply lands.
        getToken();
        refreshLayout.startRefresh();
    }

    /**
     * Asks the server to remove one photo by id. On ret == 1 it marks the result as RESULT_OK so
     * the caller can tell the album changed, then reloads from page 1. The progress dialog closes
     * in onFinished whatever the outcome.
     */
    private void delete(String photoId) {
        if (!HttpUtil.isNetworkConnected(PhotosListActivity.this)) {
            noNetError();
            return;
        }
        // No logged-in user means no session to delete under, so the user is sent to log in
        // instead.
        if (userBean == null) {
            goLogin();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", photoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + jsonObject.toString());
        RequestParams requestParams = Tool.getParams(jsonObject.toString(), PhotosListActivity.this, "https://api.photoalbum.example/rest/album/delPhoto.cs");
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "result ===>" + result);
                // A null bean means the body could not be parsed; the server's message is shown
                // for both success and refusal.
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    ToastUtils.showToast(bean.getMsg());
                    if (bean.getRet() == 1) {
                        PhotosListActivity.this.setResult(RESULT_OK);
                        refreshLayout.startRefresh();
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                PhotosListActivity.this.httpError(ex);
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

    @Event(type = View.OnClickListener.class, value = {R.id.back_iv, R.id.right_iv, R.id.right_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.right_iv:
                // Entering delete mode swaps the icon for the "finish" text; right_tv below
                // reverses it. notifyDataSetChanged rebinds every cell so the delete icons appear
                // or disappear at once.
                if (!isShowDelete) {
                    isShowDelete = true;
                    rightIv.setVisibility(View.GONE);
                    rightTv.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.right_tv:
                if (isShowDelete) {
                    isShowDelete = false;
                    rightIv.setVisibility(View.VISIBLE);
                    rightTv.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Fetches one page of 10 photos for the album. Page 1 replaces list; later pages append to it.
     * Both early exits stop the refresh and load-more animations, which would otherwise keep
     * spinning since no callback will end them.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(context)) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            noNetError();
            return;
        }
        if (userBean == null) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            goLogin();
            return;
        }
        dialogShow();

        JSONObject jsonObject = new JSONObject();
        try {
            // The owner's own id when viewing their album, otherwise the viewed user's id from the
            // intent.
            jsonObject.put("userid", TextUtils.isEmpty(userId) ? userBean.getId() : userId);
            jsonObject.put("albumid", id);
            jsonObject.put("page", page);
            jsonObject.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams requestParams = Tool.getParams(jsonObject.toString(), context, "https://api.photoalbum.example/rest/album/getPhotolist.cs");
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        DragBaseBean dragBaseBean = DragBaseBean.PraseJSONObject(bean.getData());
                        // The server's page and totalPage replace the local ones, so a page the
                        // server corrects stays in step with load-more.
                        totalPage = dragBaseBean.getTotalPage();
                        page = dragBaseBean.getPage();
                        Gson gson = new Gson();
                        List<UserPhotoBean> photoList = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<UserPhotoBean>>() {
                        }.getType();
                        // fromJson returns null for null or empty input; the else branch still
                        // resets page 1 so the add cell survives an empty album.
                        photoList = gson.fromJson(dragBaseBean.getList(), type);
                        if (photoList != null) {
                            // Example: the owner's album whose first page holds 10 photos gives
                            // list size 11, with the add cell at 0. A second page adds its photos
                            // after those.
                            if (page == 1) {
                                list.clear();
                                if(TextUtils.isEmpty(userId)){
                                    UserPhotoBean addPhotoBean = new UserPhotoBean();
                                    list.add(addPhotoBean);
                                }
                                list.addAll(photoList);
                            } else {
                                list.addAll(photoList);
                            }
                        } else {
                            if (page == 1) {
                                list.clear();
                                // the "add photo" cell only belongs in the user's own album
                                if(TextUtils.isEmpty(userId)){
                                    UserPhotoBean addPhotoBean = new UserPhotoBean();
                                    list.add(addPhotoBean);
                                }
                            }
                        }
                        // The tag holds the URLs in the same order as list, add cell included.
                        List<String> imgList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            imgList.add(list.get(i).getPhotourl());
                        }
                        gridView.setTag(imgList);
                        adapter.resetData(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(bean.getMsg());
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

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so both animations always stop here.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                dialogDismiss();
            }
        });
    }

    /***
     * 授权
     */
    private void initPermissions() {
        // Checks storage first, then camera, and requests at most one permission per tap; the
        // picker opens only when both are already granted.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            }
        } else if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
            }
        } else {
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
        }
    }

    /**
     * Only onSuccess acts. Each picked path is stored and uploaded on its own, and each upload
     * leads to its own commit.
     */
    private void initGallery() {
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                path.clear();
                for (String s : photoList) {
                    path.add(s);
                    uploadFile(s);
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
     * Gets temporary storage credentials with an empty JSON body. The reply is parsed straight
     * into Token, not through BaseBean, and turned into the OSS client that uploadFile needs.
     */
    private void getToken() {
        if (!HttpUtil.isNetworkConnected(PhotosListActivity.this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        MyLog.e("ssss", "herer is ob===>" + jsonObject.toString());
        RequestParams requestParams = Tool.getParams(jsonObject.toString(), this, "https://api.photoalbum.example/rest/aliyun/getToken.cs");
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // the response carries storage credentials, so it is not logged
                MyLog.e(TAG, "token response received");
                Gson gson = new Gson();
                Token token = gson.fromJson(result, Token.class);
                // Gson gives null for an empty body, which is treated as a data error.
                if (token != null) {
                    oss = Tool.createSaveSpace(getApplicationContext(), token.getAccessKeyId(), token.getAccessKeySecret(), token.getSecurityToken());
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                PhotosListActivity.this.httpError(ex);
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


    /**
     * Uploads one local file to the "photo-bucket" bucket; "IMG_1.jpg" becomes the key
     * "mehooh/<random UUID>_IMG_1.jpg". The success path hands off to commit through the handler.
     */
    private void uploadFile(String path) {
        final File file = new File(path);
        // A random part before the file name keeps files that share a name from overwriting each
        // other. The URL set in onSuccess names the same key.
        final String key = "mehooh/" + UUID.randomUUID() + "_" + file.getName();
        PutObjectRequest put = new PutObjectRequest("photo-bucket", key, path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // Without a client this file is not queued; the token is requested again and the photo has
        // to be picked again once it arrives.
        if (oss != null) {
            dialogShow();
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // Dialog calls and the toast are the only UI work in these callbacks; the list
                    // update is sent to the main thread through message 101.
                    dialogDismiss();
                    Log.e("PutObject", "UploadSuccess");
                    Log.d("ETag", result.getETag());
                    Log.d("RequestId", result.getRequestId());
                    // Must name the same object as the key built in uploadFile. The field is read
                    // later by commit() when message 101 is handled.
                    cover = "https://photo-bucket.oss.example/" + key;
                    // commit does the server call from the handler's thread, not from this
                    // callback.
                    handler.sendEmptyMessage(101);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    dialogDismiss();
                    // Every failed upload is told; the branches below only log it.
                    runOnUiThread(() -> ToastUtils.showToast(R.string.ali_http_error));
                    // 请求异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
                    // Holds the server-side error details; the client exception above covers local
                    // failures such as network errors.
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
     * Registers the uploaded URL in cover as a new photo of this album. It uses the logged-in
     * user's id, which matches the album owner because uploads start only from the add cell, and
     * that cell exists only when userId is empty.
     */
    private void commit() {
        if (!HttpUtil.isNetworkConnected(PhotosListActivity.this)) {
            noNetError();
            return;
        }
        if (userBean == null) {
            goLogin();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        try {
            // Reads cover as it stands when message 101 is handled, so two uploads finishing close
            // together can both commit the later URL.
            jsonObject.put("userid", userBean.getId());
            jsonObject.put("albumid", id);
            jsonObject.put("photourl", cover);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + jsonObject.toString());
        RequestParams requestParams = Tool.getParams(jsonObject.toString(), PhotosListActivity.this, "https://api.photoalbum.example/rest/album/addphoto.cs");
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "result ===>" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    ToastUtils.showToast(bean.getMsg());
                    // A refresh reloads page 1 so the new photo appears; RESULT_OK tells the
                    // caller the album changed.
                    if (bean.getRet() == 1) {
                        refreshLayout.startRefresh();
                        PhotosListActivity.this.setResult(RESULT_OK);
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                PhotosListActivity.this.httpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Closes the dialog that commit opened, on every outcome.
                dialogDismiss();
            }
        });
    }
}
