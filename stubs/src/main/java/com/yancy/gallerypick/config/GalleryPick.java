// Stand-in for GalleryPick's entry point: opens the system image picker, copies the picks to files and reports their paths.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryPick {
    private static final GalleryPick INSTANCE = new GalleryPick();
    private static final String TAG = "gallerypick";
    private GalleryConfig config;

    public static GalleryPick getInstance() {
        return INSTANCE;
    }

    public GalleryPick setGalleryConfig(GalleryConfig config) {
        this.config = config;
        return this;
    }

    public void open(Activity activity) {
        config.getBuilder().iHandlerCallBack.onStart();
        activity.getFragmentManager().beginTransaction().add(new PickFragment(), TAG).commitAllowingStateLoss();
    }

    /** Headless fragment that receives the system picker's result. */
    public static class PickFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                return;
            }
            // No cropping or camera step happens here, even when set; the library shows its own
            // picker screen that offers both.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, INSTANCE.config.getBuilder().multiSelect);
            try {
                startActivityForResult(intent, 1);
            } catch (RuntimeException e) {
                done(false);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            GalleryConfig.Builder b = INSTANCE.config.getBuilder();
            if (resultCode != Activity.RESULT_OK || data == null) {
                b.iHandlerCallBack.onCancel();
                done(true);
                return;
            }
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            List<String> paths = b.multiSelect ? new ArrayList<>(b.pathList) : new ArrayList<>();
            try {
                File dir = new File(getActivity().getFilesDir(), b.filePath);
                dir.mkdirs();
                for (int i = 0; i < uris.size() && paths.size() < (b.multiSelect ? b.maxSize : 1); i++) {
                    File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + i + ".jpg");
                    try (InputStream in = getActivity().getContentResolver().openInputStream(uris.get(i));
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    paths.add(file.getAbsolutePath());
                }
            } catch (IOException | RuntimeException e) {
                done(false);
                return;
            }
            b.iHandlerCallBack.onSuccess(paths);
            done(true);
        }

        private void done(boolean ok) {
            IHandlerCallBack callBack = INSTANCE.config.getBuilder().iHandlerCallBack;
            if (!ok) {
                callBack.onError();
            }
            callBack.onFinish();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
