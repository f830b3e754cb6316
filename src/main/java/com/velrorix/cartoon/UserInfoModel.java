package com.velrorix.cartoon;

/**
 * The user's home info (level, badges). This program's server keeps none and no screen shows it,
 * so there is nothing to request or drop.
 */
public class UserInfoModel {
    private static final UserInfoModel instance = new UserInfoModel();

    public static UserInfoModel getInstance() {
        return instance;
    }

    public void reqHomeInfo(boolean refresh) {
    }

    public void handleLogout() {
    }
}
