package scratchshell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.Gson;

import apiserver.ApiServer;
import apiserver.Host;
import libs.im.com.build.model.UserModel;
import plugin.im.entity.entity.data.entity.UserEntity;
import quasator.android.acts.Acts.MomoAct;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void twoTabs() throws Exception {
        Host.server();
        ApiServer.User user = Host.server().newUser();
        user.token = "t"; user.rc_token = "rcx"; user.gender = 1;
        UserModel.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(Host.server().json(user), UserEntity.class));
        ActivityController<MomoAct> a = Robolectric.buildActivity(MomoAct.class).setup();
        ActivityController<MomoAct> b = Robolectric.buildActivity(MomoAct.class).setup();
        a.pause().stop().destroy();
        b.pause().stop().destroy();
    }
}
