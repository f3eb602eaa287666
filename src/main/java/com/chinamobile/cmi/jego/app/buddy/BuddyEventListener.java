/*
 * Callbacks for buddy and group operations: each method reports the outcome of one load, upload,
 * search, add, remove, modify or icon load, mostly with a success flag plus the id, URI, phone or
 * group needed to match it to its request.
 */
package com.chinamobile.cmi.jego.app.buddy;

import com.chinamobile.cmi.jego.bean.buddy.BuddyGroupInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;

/**
 * 【联系人】监听器
 *
 */
public interface BuddyEventListener {

    public void onBuddyLoadFinish(boolean success);

    public void onBuddyStatusChanged(long id, String status);

    public void onBuddyUploadFinish(boolean success);

    /**
     *
     * @param keyword 搜索关键字
     */
    public void onBuddySearchFinish(boolean success, String keyword);

    /**
     *
     * @param buddyUri 添加的联系人URI
     */
    public void onBuddyAddFinish(boolean success, long groupId, String buddyUri);

    public void onBuddyRemoveFinish(boolean success, String buddyUri);

    /**
     *
     * @param phone 修改联系人信息
     */
    public void onBuddyModifyFinish(boolean success, Phone phone);

    public void onGroupAddFinish(boolean success, BuddyGroupInfo group);

    public void onGroupStateChanged(long status, String groupName, long groupId);

    public void onGroupRemoveFinish(boolean success, BuddyGroupInfo group);

    public void onGroupModifyFinish(boolean success, BuddyGroupInfo group);

    /**
     *
     * @param Id buddyId
     * @param path iconPath 联系人头像地址
     */
    public void onBuddyIconLoadFinish(boolean success,long Id,String uri,String path);
}
