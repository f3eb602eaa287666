/*
 * Creates and caches ProfileInfo objects for accounts known to MtcProf. One current profile is
 * cached: selectProfile replaces it, getCurrentProfile fills it lazily from MtcProf.getCurUser,
 * getProfile returns it when the account matches, and deleteProfile clears it after a successful
 * delete. Every other lookup builds a fresh ProfileInfo, which reopens that account's preferences
 * and folders.
 */
package com.chinamobile.cmi.jego.app.client.profile;

import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcProf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileManager {
    private ProfileInfo currentProfile;

    public ProfileInfo selectProfile(ClientContext clientContext) {
        LoggerUtil.d("PRES", "ProfileManager", "selectProfile",
                "ProfileManager selectProfile() Access");
        currentProfile = new ProfileInfo(clientContext.getAccount());

        return currentProfile;
    }

    public ProfileInfo getCurrentProfile() {
        LoggerUtil.d("PRES", "ProfileManager", "getCurrentProfile",
                "ProfileManager getCurrentProfile() Access");
        if (currentProfile == null) {
            String account=MtcProf.getCurUser();
            currentProfile = new ProfileInfo(account);
        }
        return currentProfile;
    }

    public List<ProfileInfo> listAllProfiles() {
        long userSize = MtcProf.getUserSize();

        // The long count is cast to int only for the initial capacity. The loop then covers
        // indexes 0 to userSize-1, and the result is sorted by each profile's stored order,
        // highest first.
        List<ProfileInfo> allProfiles = new ArrayList<ProfileInfo>((int) userSize);
        for (int i = 0; i < userSize; i++) {
            String user = MtcProf.getUser(i);
            allProfiles.add(new ProfileInfo(user));

        }
        Collections.sort(allProfiles);

        return allProfiles;
    }

    public ProfileInfo getProfile(String account) throws RCSException {

        // A matching cached profile skips the MtcProf check. Otherwise a missing user is created,
        // and a non-zero createUser result raises RCSException. The fresh instance returned is not
        // stored as current.
        if (currentProfile != null && account.equals(currentProfile.getAccount())) {
            return currentProfile;
        } else {
            if (!MtcProf.existUser(account)) {
                int createUserResult = MtcProf.createUser(account);
                if (createUserResult != 0) {
                    throw new RCSException(String.format("create profile with user:%s failed!",
                            account));
                }
            }
        }
        return new ProfileInfo(account);
    }

    public boolean deleteProfile(String account) {
        LoggerUtil
        .d("PRES", "ProfileManager", "deleteProfile",
                "String account:" + account);
        boolean deleted = MtcProf.deleteUser(account) == 0;
        // MtcProf.deleteUser reports success as 0, and only then is a matching cached profile
        // dropped, so the next getCurrentProfile rebuilds it from MtcProf.getCurUser.
        if (deleted && currentProfile != null && account.equals(currentProfile.getAccount())) {
            currentProfile = null;
        }
        return deleted;
    }
}
