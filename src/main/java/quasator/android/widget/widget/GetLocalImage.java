/*
 * Gets a picture by starting the camera, the gallery, or a file chooser for the activity, and
 * remembers which request is pending. The activity passes its result back through
 * onActivityResult. A camera shot is read from the cache file made beforehand; a picked image is
 * first copied into a new cache file. The file is decoded at reduced size and handed to the view
 * with its path, and the view's error method gets the request code and a message on any failure.
 */
package quasator.android.widget.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the camera or the gallery. The activity gets the result under the request
 * codes 3021 (camera), 3023 (gallery) or 3025 (file chooser) and hands it to onActivityResult;
 * the picture, as a bitmap and a local file path, then goes to the view's setLocalImgV.
 */
public class GetLocalImage {
    public static final int PHOTO_CAMERA = 3021;
    public static final int PHOTO_PICK = 3023;
    public static final int PHOTO_FILE = 3025;

    private final Activity mAct;
    private final ISetLocalLargeImgView<Bitmap, String> mView;
    /**
     * The cache file that the camera writes to, replaced on each doTakePhoto.
     */
    private File mFile;
    /**
     * The request code still waiting for an answer, or 0 when none is.
     */
    private int mRequest;

    public GetLocalImage(Activity act, ISetLocalLargeImgView<Bitmap, String> view) {
        mAct = act;
        mView = view;
    }

    public void doTakePhoto() {
        mFile = newFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(mAct, mAct.getPackageName() + ".fileprovider", mFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, PHOTO_CAMERA);
    }

    public void doPickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(mAct.getPackageManager()) != null) {
            start(intent, PHOTO_PICK);
        } else {
            start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PHOTO_FILE);
        }
    }

    private void start(Intent intent, int requestCode) {
        try {
            mAct.startActivityForResult(intent, requestCode);
            // The code is recorded only after the start succeeds, so a failed start leaves no
            // pending request to match.
            mRequest = requestCode;
        } catch (ActivityNotFoundException e) {
            mView.error(requestCode, "没有可用的相机或相册");
        }
    }

    /** Takes only the answer to this object's own request. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequest) return;
        // The pending code is cleared before anything else, so a cancelled result or a repeated
        // delivery of the same code is ignored later.
        mRequest = 0;
        if (resultCode != Activity.RESULT_OK) return;
        // The camera writes straight into mFile. Gallery and chooser results are copied from their
        // URI, and a missing intent or URI gives null, which leads to the read error.
        File file = requestCode == PHOTO_CAMERA ? mFile : copy(data == null ? null : data.getData());
        Bitmap bitmap = file == null || !file.exists() ? null : decode(file.getAbsolutePath());
        if (bitmap == null) {
            mView.error(requestCode, "图片读取失败");
        } else {
            mView.setLocalImgV(bitmap, file.getAbsolutePath());
        }
    }

    private File newFile() {
        File dir = new File(mAct.getCacheDir(), "photos");
        dir.mkdirs();
        return new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
    }

    private File copy(Uri uri) {
        if (uri == null) return null;
        File file = newFile();
        try (InputStream in = mAct.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // The loop copies 8192 bytes at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return file;
        } catch (Exception e) {
            // Any failure to open, read or write gives null, and the caller reports it as a read
            // error.
            return null;
        }
    }

    /** Decodes the file at no more than about 1280 pixels a side. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles while the longer side divided by it exceeds 1280. For 4000×3000,
        // the sizes 1 and 2 give 4000 and 2000, and 4 gives 1000, so the picture decodes at about
        // 1000×750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
