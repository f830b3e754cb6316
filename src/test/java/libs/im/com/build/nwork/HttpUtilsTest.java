package libs.im.com.build.nwork;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.Host;
import plugin.im.entity.entity.data.struct.BaseResult;
import plugin.im.entity.entity.data.struct.PushResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @BeforeClass
    public static void server() {
        Host.server();
    }

    @Test
    public void getParsesTheAnswerIntoTheCallbacksType() throws Exception {
        final AtomicReference<PushResult> got = new AtomicReference<>();
        HttpUtils.get(String.format(RequestConfig.Url_Config, "test", "1.0"), new ResultCallback<PushResult>() {
            @Override
            public void onSuccess(PushResult response) {
                got.set(response);
            }
        });
        Host.until(() -> got.get() != null);
        assertTrue(got.get().isRequestOk());
        assertEquals(1, got.get().getPaySupport());
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() throws Exception {
        final AtomicReference<BaseResult> got = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "2120001");
        params.put("password", "wrong");
        HttpUtils.post(RequestConfig.Url_Login, new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                got.set(response);
            }
        }, params);
        Host.until(() -> got.get() != null);
        assertFalse(got.get().isRequestOk());
        assertEquals("账号或密码错误", got.get().getErr());
    }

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
        Host.until(() -> failed.get() != null);
    }
}
