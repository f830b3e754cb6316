/*
 * Answer with an InfoEntity list next to the BaseResult status; the list is null when the key is
 * absent.
 */
package plugin.im.entity.entity.data.struct;

import java.util.List;

import plugin.im.entity.entity.data.entity.InfoEntity;

public class FirstResult extends BaseResult {
    private List<InfoEntity> list;

    public List<InfoEntity> getList() {
        return list;
    }
}
