/*
 * Keeps an in-memory copy of the user's grouped friend list as one shared instance.
 * getFriendListWithGroupOK fetches the list over HTTP through ClientManager, parses it with Gson
 * and replaces the shared group list. The query methods read that list. The edit methods change it
 * in place and then post a REFRESH FriendGroupEvent on the default EventBus, so subscribers can
 * reload. Friends are matched by user id across groups, and groups are matched by group id.
 */
package com.im.basemng;

import android.os.Handler;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.entity.EnResultFriends;
import com.im.utils.FriendGroupEvent;
import com.squareup.okhttp.Request;
import com.velrorix.DB.entity.ApplyFriendEntity;
import com.velrorix.JsonBean.FG_FriendJsonBean;
import com.velrorix.JsonBean.FG_GroupJsonBean;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组管理器
 */

public class FriendGroupManager {
    private static FriendGroupManager instance = null;
    /**
     * Shared by every public method and empty until a fetch succeeds; each successful fetch
     * replaces it wholesale, so local edits made earlier are not kept.
     */
    private List<FG_GroupJsonBean> group = new ArrayList<FG_GroupJsonBean>();
    /**
     * Reused by getNum, so a list returned earlier changes on the next call.
     */
    private List<Integer> num = new ArrayList<Integer>();

    public static FriendGroupManager getInstance() {
        if (instance == null) {
            synchronized (FriendGroupManager.class) {
                if (instance == null) {
                    instance = new FriendGroupManager();
                }
            }
        }

        return instance;
    }

    private FriendGroupManager() {
    }

    /**
     * The Handler gets message 0 after each success callback, even when parsing threw or the
     * result was not OK, so the message marks completion rather than a new list; the error and
     * failure callbacks send nothing.
     */
    public void getFriendListWithGroupOK(final Handler observer) {
        ClientManager.getInstance().get("http://star.app.example/api/v3/user/friend/list", new ClientManager.ClientResponse<String>() {
            @Override
            public Type getType() {
                return String.class;
            }

            @Override
            public void onError(int errcode, String errinfo) {
            }

            @Override
            public void onSucess(String jsonString) {
                try {
                    EnResultFriends enResultFriends = new Gson().fromJson(jsonString, EnResultFriends.class);
                    if (enResultFriends.isResultOk()) {
                        group = enResultFriends.friendgroups;

                        // 从好友列表中移除用户1000004
                        for (FG_GroupJsonBean g : group){
                            // Only the first matching member per group is removed; the break right
                            // after remove leaves the for-each before its iterator advances again,
                            // which would throw ConcurrentModificationException.
                            for (FG_FriendJsonBean f : g.groupmembers) {
                                if (f.getUserid().equals("1000004")) {
                                    g.groupmembers.remove(f);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
                if (observer != null) {
                    observer.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailed(Request request, IOException e) {

            }

        });
    }

    public List<FG_GroupJsonBean> getGroup() {
        return group;
    }

    /**
     * Counts are in group order, matching the indices of getGroupNameList and getGroupIdList; for
     * example, groups holding 3 and 0 friends give [3, 0].
     */
    public List<Integer> getNum() {
        num.clear();
        for (FG_GroupJsonBean g : group) {
            num.add(g.groupmembers.size());
        }
        return num;
    }

    public List<String> getGroupNameList() {
        List<String> name_list = new ArrayList<String>();
        for (int i = 0; i < group.size(); i++) {
            name_list.add(group.get(i).getGroupname());
        }
        return name_list;
    }

    public List<String> getGroupIdList() {
        List<String> groupId_list = new ArrayList<String>();
        for (int i = 0; i < group.size(); i++) {
            groupId_list.add(group.get(i).getGroupid());
        }
        return groupId_list;
    }

    //通过UserId 获取群组
    public FG_GroupJsonBean getGroupByUid(String uid) {
        // Scans groups in list order and returns the first one holding the uid, or null when none
        // does.
        for (FG_GroupJsonBean g : group) {
            for (FG_FriendJsonBean f : g.groupmembers) {
                if (f.getUserid().equals(uid)) {
                    return g;
                }
            }

        }
        return null;
    }

    //通过UserId 获取好友昵称
    public String getNickNameByUid(String uid) {
        // Returns the mark name, not the real name, so a friend added by addFriend yields "", the
        // same result as an unknown uid.
        for (FG_GroupJsonBean g : group) {
            for (FG_FriendJsonBean f : g.groupmembers) {
                if (f.getUserid().equals(uid)) {
                    return f.getMarkname();
                }
            }

        }
        return "";
    }

    //移动好友 uid 好友Uid oid 原组Id nid目标组Id
    public void changeGroup(String uid, String oid, String nid) {
        // The friend is looked up only in the group with id oid; if nothing is found, nothing
        // moves, but the REFRESH event is still posted.
        FG_FriendJsonBean fg_friendJsonBean = null;
        for (FG_GroupJsonBean g : group) {
            if (g.getGroupid().equals(oid)) {
                for (FG_FriendJsonBean f : g.groupmembers) {
                    if (f.getUserid().equals(uid)) {
                        fg_friendJsonBean = f;
                        g.groupmembers.remove(fg_friendJsonBean);
                        break;
                    }
                }
                // Stops at the first group with id oid whether or not the friend was in it.
                break;
            }
        }

        // If nid matches no group, the friend has already been taken out of oid and is not
        // re-added anywhere.
        if (fg_friendJsonBean != null) {
            for (FG_GroupJsonBean g : group) {
                if (g.getGroupid().equals(nid)) {
                    g.groupmembers.add(fg_friendJsonBean);
                    break;
                }
            }
        }
        triggerEvent();
    }

    //删除好友
    public void deleteFriend(String uid) {
        // Removes the uid from each group that holds it, once per group; the break again keeps the
        // iterator from advancing after a removal.
        for (int i = 0; i < group.size(); i++) {
            for (FG_FriendJsonBean f : group.get(i).groupmembers) {
                if (f.getUserid().equals(uid)) {
                    group.get(i).groupmembers.remove(f);
                    break;
                }
            }
        }
        triggerEvent();
    }

    //新增好友
    public void addFriend(ApplyFriendEntity applyFriendEntity) {
        // Skips uids already listed and the logged-in user's own uid. New friends always go into
        // the first group, so at least one group must exist, or get(0) throws.
        if (!isFriend(applyFriendEntity.getUid())) {
            FG_FriendJsonBean fg_friendJsonBean = new FG_FriendJsonBean();
            fg_friendJsonBean.setUserid(applyFriendEntity.getUid());
            fg_friendJsonBean.setGender(applyFriendEntity.getGender());
            fg_friendJsonBean.setPortrait(applyFriendEntity.getUserAvatar());
            fg_friendJsonBean.setMarkname("");
            fg_friendJsonBean.setRealname(applyFriendEntity.getUserName());

            group.get(0).groupmembers.add(fg_friendJsonBean);
            triggerEvent();
        }

    }

    //修改好友分组名称
    public void changeGroupNameByGroupId(String groupId, String newName) {
        // Renames every group with that id, not only the first.
        for (FG_GroupJsonBean fg_groupJsonBean : group) {
            if (fg_groupJsonBean.getGroupid().equals(groupId)) {
                fg_groupJsonBean.setGroupname(newName);
            }
        }
        triggerEvent();
    }

    //通过分组ID删除分组
    public void deleteGroupByGroupId(String groupId) {
        // Only the first matching group is removed, together with its members, and the event is
        // posted only when a group was removed.
        for (FG_GroupJsonBean g : group) {
            if (g.getGroupid().equals(groupId)) {
                group.remove(g);
                triggerEvent();
                break;
            }
        }
    }

    //添加新的分组
    public void addNewGroup(FG_GroupJsonBean fg_groupJsonBean) {
        // Any members already on the passed group are discarded and replaced with an empty list.
        fg_groupJsonBean.groupmembers = new ArrayList<FG_FriendJsonBean>();
        group.add(fg_groupJsonBean);
        triggerEvent();
    }

    private void triggerEvent() {
        FriendGroupEvent friendGroupEvent = new FriendGroupEvent();
        friendGroupEvent.event = FriendGroupEvent.Event.REFRESH;
        EventBus.getDefault().post(friendGroupEvent);
    }

    public boolean isFriend(String uid) {
        // The logged-in user counts as a friend, which keeps addFriend from adding oneself; uid
        // must be non-null.
        if (uid.equals(LoginManager.getInstance().getLoginUid(null))) {
            return true;
        }
        for (FG_GroupJsonBean g : group) {
            for (FG_FriendJsonBean f : g.groupmembers) {
                if (f.getUserid().equals(uid)) {
                    return true;
                }
            }
        }
        return false;
    }
}
