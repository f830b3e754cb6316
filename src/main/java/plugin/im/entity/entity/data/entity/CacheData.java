/*
 * Caches three pools: user items, video name/url pairs and description words. No method here
 * assigns them, so they must be filled before use. Each lookup by id scans the items in order and
 * takes the first match. setNewItem uses up one word for each user it adds, and getCall uses up
 * one video on each call, so both pools only shrink.
 */
package plugin.im.entity.entity.data.entity;

import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import libs.im.com.build.model.UpPicManager;

public class CacheData {

    /**
     * Each Item keeps a user id in its item field, together with that user's profile data.
     */
    private List<Item> list;
    private List<Vedio> call;
    private List<String> words;

    private int status = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the ids in list order. When the list was never set it returns null, not an empty
     * list.
     */
    public List<String> getItems() {
        List<String> list = null;
        if (this.list != null) {
            list = new ArrayList<>();
            for (Item item : this.list) {
                list.add(item.item);
            }
        }

        return list;
    }

    public boolean containUser(String id) {
        if (this.list != null && !TextUtils.isEmpty(id)) {
            for (Item item : list) {
                if (TextUtils.equals(item.item, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only an item with a non-empty avatar counts as found. A matching id whose avatar is empty is
     * skipped, and the method can return null. An avatar that does not start with "http" is
     * resolved through UpPicManager.getPicUrl, and the result replaces the Uri set in the
     * constructor.
     */
    public UserInfo getUser(String id) {

        if (this.list != null && !TextUtils.isEmpty(id)) {
            for (Item item : list) {
                if (TextUtils.equals(item.item, id) && !TextUtils.isEmpty(item.avatar)) {
                    UserInfo user = new UserInfo(item.item, item.name, Uri.parse(item.avatar));
                    if (!item.avatar.startsWith("http")){
                        user.setPortraitUri(Uri.parse(UpPicManager.getPicUrl(item.avatar)));
                    }
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same match rule and avatar resolution as getUser. It copies name, age, height and
     * interest into a new UserEntity instead of building a UserInfo.
     */
    public UserEntity getUserEntity(String id) {
        if (this.list != null && !TextUtils.isEmpty(id)) {
            for (Item item : list) {
                if (TextUtils.equals(item.item, id) && !TextUtils.isEmpty(item.avatar)) {
                    UserEntity user = new UserEntity();
                    user.setId(id);
                    user.setName(item.name);
                    user.setPortrait(item.avatar);
                    if (!item.avatar.startsWith("http")){
                        user.setPortrait(UpPicManager.getPicUrl(item.avatar));
                    }
                    user.setAge(item.age);
                    user.setHeight(item.height);
                    user.setInsterest(item.interest);

                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Matches whether or not the avatar is set. It returns null both for an unknown id and for an
     * item whose des is null.
     */
    public String getDes(String id){
        if (this.list != null && !TextUtils.isEmpty(id)) {
            for (Item item : list) {
                if (TextUtils.equals(item.item, id)) {
                    return item.des;
                }
            }
        }
        return null;
    }

    /**
     * Adds the entity only when its id is new and at least one word is left. words and list must
     * be non-null, or size() or add will throw.
     */
    public void setNewItem(InfoEntity entity){
        if (!this.containUser(entity.getId()) && words.size()>0){
            Item item = new Item();
            item.item = entity.getId();
            // The word is removed at index minute % size, so each added user gets a different
            // word. At minute 47 with 10 words, index 7 is taken and 9 words remain.
            item.des = words.remove( Calendar.getInstance().get(Calendar.MINUTE) % words.size());
            item.name = entity.getName();
            item.avatar = entity.getPortrait();
            item.age = entity.getAge();
            item.height = entity.getHeight();
            item.interest = entity.getInsterest();
            this.list.add(item);
        }
    }

    /**
     * Removes one video and returns its name and url as {name, url}. It returns null when the pool
     * is empty or unset.
     */
    public  String[]  getCall(){
        if (call != null && call.size() > 0){
            Vedio item ;
            // With 8 or 7 entries the head is taken; any other size picks at random. A pool of 8
            // gives its entries 0 and 1 in order on the first two calls, and then a random one of
            // the 6 left.
            if(call.size()==8){
                 item = call.remove(0);;
            }else if (call.size()==7)
                {
                  item = call.remove(0);
            }
                else{
                int index = new Random().nextInt(call.size());
                 item = call.remove(index);
            }

            String[] temp = new String[2];
            temp[0] = item.name;
            temp[1] = item.url;
            return temp;
        }else {
            return null;
        }
    }

    private class Item {
        String item;
        String des;
        String age;
        String name;
        String avatar;
        String interest;
        int height;
    }

    /**
     * Pairs a video's display name with its url, as read by getCall.
     */
    private class Vedio{
        String name;
        String url;
    }


}
