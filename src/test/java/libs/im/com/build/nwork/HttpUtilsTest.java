/*
 * Checks that HttpUtils.get reports a request it cannot complete through the callback's onFailure.
 * onSuccess is left empty, and the test ends once failed holds an exception.
 */
package libs.im.com.build.nwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import apiserver.Host;
import plugin.im.entity.entity.data.struct.PushResult;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void anUnreachableServerReachesOnFailure() throws Exception {
        final AtomicReference<Exception> failed = new AtomicReference<>();
        HttpUtils.get("http://127.0.0.1:1/api/v1/user/recommend", new ResultCallback<PushResult>() {
            @Override
            public void onSuccess(PushResult response) {
            }

            @Override
            public void onFailure(Exception e) {
                failed.set(e);
            }
        });
        // The condition handed to Host.until is met only after onFailure has stored an exception.
        Host.until(() -> failed.get() != null);
    }
}
