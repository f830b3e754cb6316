/*
 * Robolectric test that uploads the same small file twice in a row through UpPicManager and
 * expects both uploads to succeed. The upload token is fetched first and the test waits for it to
 * be stored under MarkToken in shared preferences. The second upload starts only after the first
 * has called back.
 */
package libs.im.com.build.model;

import android.content.Context;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.Host;
import libs.im.com.build.utils.AbSharedUtil;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpPicManagerTest {

    @Test
    public void twoPhotosUploadedOneAfterTheOtherAreBothKept() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        String uid = Host.server().newUser().id;
        UpPicManager up = UpPicManager.getInstance();
        up.updateToken(app);
        Host.until(() -> !AbSharedUtil.getString(app, "MarkToken").isEmpty());
        File photo = new File(app.getCacheDir(), "photo.png");
        // A three-byte file is enough, since only the upload answers are checked.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        final List<ResponseInfo> answers = new ArrayList<>();
        UpCompletionHandler done = (key, info, response) -> answers.add(info);
        up.uploadImage(photo.getPath(), up.getPhotoKey(uid), done);
        Host.until(() -> answers.size() == 1);
        // Started only after the first answer arrived, so the two uploads run one after the other.
        up.uploadImage(photo.getPath(), up.getPhotoKey(uid), done);
        Host.until(() -> answers.size() == 2);
        assertTrue(answers.get(0).isOK() && answers.get(1).isOK());
    }
}
