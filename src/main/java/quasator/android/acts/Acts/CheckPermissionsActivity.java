package quasator.android.acts.Acts;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

import libs.im.com.build.model.MessageModel;
import libs.im.com.build.model.UserModel;

/**
 * Base of the screens that need runtime permissions: asks for location and storage when it is
 * created, and for the camera or the microphone when a page needs them (onPermissionSelect then
 * tells the screen that the permission was granted). While a screen shows, IM is connected with
 * the saved IM token. Also the progress dialog and the channel name.
 */
public class CheckPermissionsActivity extends BaseActivity {
    public static final int PERMISSION_START = 0;
    public static final int PERMISSION_CAMERA = 1;
    public static final int PERMISSION_AUDIO = 2;

    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMo();
        if (!isFinishing()) {
            checkPermissions(PERMISSION_START, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Hook for the screen's start work, run once the screen is created. */
    protected void initMo() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        logRongIm();
    }

    /** True when all are granted; else asks for the missing ones. */
    private boolean checkPermissions(int type, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), type);
        }
        return missing.isEmpty();
    }

    public boolean getCameraPermission() {
        return checkPermissions(PERMISSION_CAMERA, Manifest.permission.CAMERA);
    }

    public boolean getAudioPermission() {
        return checkPermissions(PERMISSION_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        if (grantResults.length > 0) onPermissionSelect(requestCode);
    }

    /** The permissions asked for under this type were granted. */
    protected void onPermissionSelect(int type) {
    }

    public void logRongIm() {
        String token = UserModel.getInstance().getRcToken();
        if (!TextUtils.isEmpty(token) && !MessageModel.getInstance().isIMConnect()) {
            MessageModel.getInstance().loginIM(token);
        }
    }

    public void exitRongIm() {
        MessageModel.getInstance().logoutIM();
    }

    /** The channel the build was made for: the UMENG_CHANNEL meta-data of the manifest. */
    protected String getManChannel() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    protected void showDialog(String title, String msg) {
        if (mDialog == null) mDialog = new ProgressDialog(this);
        mDialog.setTitle(title);
        mDialog.setMessage(msg);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    protected void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }
}
