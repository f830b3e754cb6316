package com.velrorix.imservice.manager.http;

import com.im.basemng.CommentsManager;

/**
 * Counts of the app's data.
 */
public class DataManager {
    private static final DataManager instance = new DataManager();

    public static DataManager getInstance() {
        return instance;
    }

    /** The square's comment notices not read yet. */
    public long haveUnreadSquareNotice() {
        return CommentsManager.getInstance().getMsgCount();
    }
}
