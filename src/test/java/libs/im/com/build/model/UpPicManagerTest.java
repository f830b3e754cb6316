package libs.im.com.build.model;

import android.content.Context;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import apiserver.Host;
import libs.im.com.build.utils.AbSharedUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpPicManagerTest {

    @BeforeClass
    public static void server() {
        Host.server();
    }

    private static ResponseInfo upload(String path, String key) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        UpPicManager manager = UpPicManager.getInstance();
        manager.updateToken(context);
        Host.until(() -> !AbSharedUtil.getString(context, "MarkToken").isEmpty());
        final AtomicReference<ResponseInfo> done = new AtomicReference<>();
        manager.uploadImage(path, key, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                done.set(info);
            }
        });
        Host.until(() -> done.get() != null);
        return done.get();
    }

    @Test
    public void anUploadedPictureComesBackAtItsUrl() throws Exception {
        File file = File.createTempFile("pic", ".jpg");
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 7);
        Files.write(file.toPath(), data);
        String key = UpPicManager.getInstance().getAvatarKey("2121001");
        assertTrue(upload(file.getPath(), key).isOK());
        try (InputStream in = new URL(UpPicManager.getPicUrl(key)).openStream()) {
            assertArrayEquals(data, ApiServer.readAll(in));
        }
    }

    @Test
    public void aTakenKeyIsRefusedWith614() throws Exception {
        File file = File.createTempFile("pic", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        upload(file.getPath(), "taken");
        assertEquals(614, upload(file.getPath(), "taken").statusCode);
    }
}
