/*
 * Answer with a UserEntity list next to the BaseResult status; the list is null when the key is
 * absent.
 */
package plugin.im.entity.entity.data.struct;

import java.util.List;

import plugin.im.entity.entity.data.entity.UserEntity;

public class GuideResult extends BaseResult {
    private List<UserEntity> list;

    public List<UserEntity> getList() {
        return list;
    }
}
