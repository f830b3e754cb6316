package com.im.entity;

import com.velrorix.JsonBean.FG_GroupJsonBean;

import java.util.List;

/**
 * user/friend/list: the user's friend groups with their members.
 */
public class EnResultFriends extends EnResultBase {
    public List<FG_GroupJsonBean> friendgroups;
}
