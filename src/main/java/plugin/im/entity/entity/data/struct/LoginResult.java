/*
 * Answer carrying one UserEntity under info and a uid string, next to the BaseResult status.
 */
package plugin.im.entity.entity.data.struct;

import plugin.im.entity.entity.data.entity.UserEntity;

public class LoginResult extends BaseResult {
    private UserEntity info;
    private String uid;

    public UserEntity getInfo() {
        return info;
    }

    public String getUid() {
        return uid;
    }
}
