package com.im.basemng;

import com.velrorix.DB.DBInterface;

/**
 * The conversation targets' info that the app keeps (the info table).
 */
public class InfoManager {
    private static final InfoManager instance = new InfoManager();

    public static InfoManager getInstance() {
        return instance;
    }

    /** Drops the stored info, which belongs to the user logging out. */
    public void handleLogout() {
        DBInterface db = DBInterface.instance();
        for (String id : db.getInfo(null).keySet()) db.deleteInfoConEntity(id);
    }
}
