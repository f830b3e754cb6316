/*
 * Answer with a list of strings under photos, next to the BaseResult status.
 */
package plugin.im.entity.entity.data.struct;

import java.util.ArrayList;

public class PhotoResult extends BaseResult {
    private ArrayList<String> photos;

    public ArrayList<String> getPhotos() {
        return photos;
    }
}
