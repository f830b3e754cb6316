package plugin.im.entity.entity.data.struct;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.rong.imlib.model.UserInfo;

/**
 * The JSON extra of a chat message: the user a message is shown as, and the pay type of a
 * payment notice.
 */
public class ExtraInfo {
    public String id;
    private String name;
    private String portrait;
    private String pay_type;

    public ExtraInfo(UserInfo userInfo) {
        id = userInfo.getUserId();
        name = userInfo.getName();
        portrait = userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString();
    }

    public String getJsonString() {
        return new Gson().toJson(this);
    }

    public UserInfo getUseInfo() {
        return new UserInfo(id, name, TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
    }

    public String getPayType() {
        return pay_type;
    }
}
