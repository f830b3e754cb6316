/*
 * Holds one topic post: author data, content, url, type, status and counters for reads and praise.
 * The counters shown are adjusted. getReadNum adds the last two digits of a numeric id, and
 * getPraiseNum works out a value from the read count plus a random amount when no praise is
 * stored. That value can differ from call to call. Identity follows the id, as in InfoEntity.
 */
package plugin.im.entity.entity.data.entity;

import android.text.TextUtils;

import java.util.Random;

public class TopicInfo implements Comparable<TopicInfo> {

    private String id;
    private String uid;
    private String portrait;
    private String name;
    private int age;
    private long created;
    private int height;

    private String content;
    private String url;
    private int type;
    private int status;
    private int readNum;
    private int praiseNum;
    private int isPraise;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return portrait;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public long getTime() {
        return created;
    }


    /**
     * With readNum 40 and id "1234", reads are 40 + 34 = 74. A random 5 then gives (74 + 5) / 3 =
     * 26. Each call draws again, so this case returns anything from 24 to 27.
     */
    public int getPraiseNum() {
        if (praiseNum == 0){
            return (getReadNum()+new Random().nextInt(8))/3;
        }else {
            return praiseNum;
        }
    }

    /**
     * A negative count is stored as 0. Storing 0 switches getPraiseNum back to its derived value.
     */
    public void setPraiseNum(int praiseNum) {
        if (praiseNum >= 0){
            this.praiseNum = praiseNum;
        }else {
            this.praiseNum = 0;
        }
    }


    /**
     * A null, non-numeric or out-of-range id makes Integer.valueOf throw, and the raw readNum is
     * returned. A negative id gives a negative remainder, so -105 adds -5.
     */
    public int getReadNum() {
        try {
            int adjust = Integer.valueOf(getId());
            return readNum + adjust%100;
        }catch (Exception e){
            return readNum;
        }
    }

    /**
     * Only the value 1 counts as praised; any other stored value reads as false.
     */
    public boolean isPraise() {
        return isPraise == 1;
    }

    public void setPraise(int praise) {
        isPraise = praise;
    }

    /**
     * Follows the same ordering as InfoEntity.compareTo. An argument that is null or has an empty
     * id returns 1, and if only this id is empty the result is -1.
     */
    @Override
    public int compareTo(TopicInfo topicInfo) {
        if (topicInfo == null || TextUtils.isEmpty(topicInfo.getId())){
            return 1;
        }else if (TextUtils.isEmpty(getId())) {
            return -1;
        }else {
            return getId().compareTo(topicInfo.getId());
        }
    }

    /**
     * Topics match by id, as compareTo does, so a feed finds the same topic again through contains.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof TopicInfo && compareTo((TopicInfo) o) == 0;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
    private class Pic{
        String id;
        String url;
    }

}
