/*
 * Hands video capture to a camera app and returns the recording's path to the caller. onCreate
 * checks the CAMERA permission and either records at once or asks for it;
 * onRequestPermissionsResult then records or exits depending on the answer. record creates the
 * target file in the cache folder and exposes it to the camera app through a FileProvider URI.
 * onActivityResult sets result 1 with the path only when the capture succeeded and the file is
 * non-empty, and it closes the activity in every case.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.pelratix.aifeng.mehooh.R;
import com.pelratix.aifeng.mehooh.utils.ToastUtils;

import java.io.File;

/**
 * 录制视频: records through the system camera app into a file and returns result code 1 with
 * "videoPath".
 */
public class VideoRecordActivity extends BaseActivity {
    private File file;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            record();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    private void record() {
        // Named by the current epoch millisecond and kept in the internal cache directory, so
        // DataCleanManager.clearAllCache also deletes it.
        file = new File(getCacheDir(), System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, "com.pelratix.aifeng.mehooh.fileprovider", file));
        // The camera app writes into this app's private file, so it needs the write grant on the
        // content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no app can handle the capture intent, the user gets a toast and the activity closes
        // instead of waiting for a result that never comes.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.showToast(R.string.no_camera_app);
            exitActivity();
            return;
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as after an interrupted request, counts as a refusal and closes
        // the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            record();
        } else {
            exitActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // file.length() > 0 keeps a cancelled or failed capture from returning an empty file.
        // requestCode is not checked because request 1 is the only one started here.
        if (resultCode == RESULT_OK && file != null && file.length() > 0) {
            setResult(1, new Intent().putExtra("videoPath", file.getAbsolutePath()));
        }
        exitActivity();
    }
}
