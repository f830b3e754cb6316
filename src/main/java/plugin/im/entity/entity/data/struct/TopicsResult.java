/*
 * Answer with a TopicInfo list next to the BaseResult status; the list is null when the key is
 * absent.
 */
package plugin.im.entity.entity.data.struct;

import java.util.List;

import plugin.im.entity.entity.data.entity.TopicInfo;

public class TopicsResult extends BaseResult {
    private List<TopicInfo> list;

    public List<TopicInfo> getList() {
        return list;
    }
}
