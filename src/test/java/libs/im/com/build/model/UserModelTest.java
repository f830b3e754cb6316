/*
 * Robolectric tests of UserModel's saved session and its VIP rule, with users built from lenient
 * JSON by Gson.
 */
package libs.im.com.build.model;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import libs.im.com.build.utils.AbSharedUtil;
import plugin.im.entity.entity.data.entity.UserEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserModelTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UserModel model = UserModel.getInstance();

    private UserEntity user(String json) {
        return new Gson().fromJson(json, UserEntity.class);
    }

    @Test
    public void theSavedSessionComesBackUntilLogout() {
        // Gson's fromJson(String) parses leniently, which accepts the single quotes and unquoted
        // names in these strings.
        model.setUserInfo(context, user("{id:'2120009',token:'t1',rc_token:'rc1',gender:0}"));
        model.setInfoReady(false);
        // With the ready flag cleared, a saved session with an IM token reads back as present.
        assertTrue(model.getLocalUserInfo(context));
        assertEquals("2120009", model.getUid());
        assertEquals("rc1", model.getRcToken());

        model.logOut(context);
        assertFalse(model.getLocalUserInfo(context));
        // After logout there is no session, the default room is "50", and the last account id is
        // still kept under LoginAccount.
        assertEquals("50", model.getDefaultRoom());
        assertEquals("2120009", AbSharedUtil.getString(context, "LoginAccount"));
    }

    @Test
    public void aSessionWithoutItsImTokenIsNoSession() {
        model.setUserInfo(context, user("{id:'2120010',token:'t2',gender:1}"));
        model.setInfoReady(false);
        // The same kind of save without rc_token gives no session.
        assertFalse(model.getLocalUserInfo(context));
    }

    @Test
    public void vipIsAPaidTermForMenAndVerificationForWomen() {
        // Expiry times are in seconds, so now ± 3600 is an hour ahead or an hour ago.
        long now = System.currentTimeMillis() / 1000;
        model.setUserInfo(context, user("{id:'1',gender:1,vip_expire_time:" + (now + 3600) + "}"));
        assertTrue(model.isVip());
        model.setUserInfo(context, user("{id:'1',gender:1,vip_expire_time:" + (now - 3600) + "}"));
        assertFalse(model.isVip());
        // For gender 1, vip_level 999 counts as VIP without an expiry time.
        model.setUserInfo(context, user("{id:'1',gender:1,vip_level:999}"));
        assertTrue(model.isVip());
        model.setUserInfo(context, user("{id:'2',gender:0,auth_status:1}"));
        assertTrue(model.isVip());
        // For gender 0 only auth_status decides: status -1 with vip_level 999 is still not VIP.
        model.setUserInfo(context, user("{id:'2',gender:0,auth_status:-1,vip_level:999}"));
        assertFalse(model.isVip());
    }
}
