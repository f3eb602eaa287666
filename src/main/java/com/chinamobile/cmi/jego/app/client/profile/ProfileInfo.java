/*
 * Keeps one account's settings and storage folders. Each instance opens a private
 * SharedPreferences file named from the account and creates a profile directory with one subfolder
 * per ResourceType. Getters read straight from the preferences, each with a fixed default. Setters
 * write through a single Editor created in the constructor and shared by all of them: setOrder and
 * setCFDEnable call commit themselves, and the rest hand the editor to SharedPrefenceUtil. The
 * stored order value drives compareTo, which ProfileManager uses to sort profiles, while the
 * folder helpers build paths under the app's private profiles directory.
 */
package com.chinamobile.cmi.jego.app.client.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.util.EntryUtil;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;

import java.io.File;
import java.io.IOException;

public class ProfileInfo implements Comparable<ProfileInfo> {
    public static final String NEW_MESSAGE_NOTIFY = "new_message_notify";
    public static final String NEW_MESSAGE_VIBRATOR = "new_message_vibrator";
    public static final String NEW_MESSAGE_RING = "new_message_ring";
    public static final String FRIEND_NEW_MESSAGE_RING = "friend_new_message_ring";
    public static final String FRIEND_NEW_MESSAGE_VIBRATOR = "friend_new_message_vibrator";
    private static final String AUTO_LOGIN = "auto_login";
    private static final String NICK_NAME = "nick_NAME";
    private static final String INPUT_NUMBER = "input_number";
    private static final String PASSWORD = "password";
    private static final String IS_SYNC_NETWORK_CONTACTS = "is_sync_network_contacts";
    private static final String IS_TWOWAY_SYNC = "is_twoway_sync";
    private static final String IS_SYNC_CONTACTHEADIMAGE = "is_sync_contactheadimage";
    private static final String SAVE_PASSWORD = "save_password";
    private static final String ORDER = "order";
    private static final String SIM_NUMBER = "sim_number";
    private static final String IMSI = "imsi";
    private static final String USER_STATUS = "user_status";
    private static final String NOTIFY_REMAIN = "notify_remain";
    private static final String RECE_GROUP_NEWS = "rece_group_news";
    private static final String VIEW_GROUP = "group";
    private static final String SYNC_TIME_STAMP = "syncTimeStamp";
    /**
     * Returned by getSyncTimeStamp when no stamp has been stored, so the first read on a fresh
     * profile gives "0".
     */
    private static final String DEFAULT_SYNC_TIME_STAMP = "0";

    private static final String CONFIG_VOICE_MAIL_SHOW_RECORD = "config_voice_mail_show_record";
    private static final String CONFIG_VOICE_MAIL_LATEST_TIME = "config_voice_mail_latest_time";
    private static final String CONFIG_VOICE_MAIL_NEW_MESSAGE_CUNT = "config_voice_mail_new_message_cunt";
    private static final String CONFIG_VOICE_MAIL_NEW_NO_MESSAGE_CUNT = "config_voice_mail_new_no_message_cunt";
    private static final String CONFIG_VOICE_MAIL_ERGENCY_MESSAGE_CUNT = "config_voice_mail_ergency_message_cunt";
    private static final String CONFIG_VOICE_MAIL_MESSAGE_CUNT = "config_voice_mail_message_count";
    private static final String CONFIG_VOIP_TRAFIC_FEE_PROMPT = "config_voip_trafic_fee_prompt";
    private static final String CONFIG_NOT_NOTICE_IP_SMS_OVER_AGAIN = "config_not_notice_ip_sms_over_again";
    private static final String SEE_FRIEND_NOTICE = "see_friend_notice";
    private static final String SEE_STRANGER_NOTICE = "see_stranger_notice";
    private static final String TAG = "ProfileInfo";

    private static final String CALL_FORWARD_AWLAYS_NUMBER = "call_forward_awlays_number";
    private static final String CALL_FORWARD_NO_ANSWER_NUMBER = "call_forward_no_answer_number";
    private static final String CALL_FORWARD_BUSY_NUMBER = "call_forward_busy_number";
    private static final String CALL_FORWARD_UNREACH_NUMBER = "call_forward_unreach_number";
    private static final String IS_CALL_WAITING = "is_call_waiting";
    private static final String IS_CFD_ENABLE = "is_cfd_enable";
    private static final String IS_CALL_SHOW_ID = "is_call_show_id";

    /**
     * May be null: folder naming then falls back to "unknown", while string concatenation turns
     * the preference file name into "null_preference" before encryptAccount is applied.
     */
    private final String account;
    private final SharedPreferences sharedPreferences;
    /**
     * Assigned once by initFolders during construction; retrieveResource and getCurrentIconFolder
     * resolve their paths against it.
     */
    private File profileDir;
    /**
     * One editor is shared by every setter, so writes from different setters collect in the same
     * pending batch until something commits it.
     */
    private SharedPreferences.Editor preferencesEdit;

    ProfileInfo(String account) {
        this.account = account;
        this.sharedPreferences = ConfigurationManager.getInstance().getContext()
                .getSharedPreferences(EntryUtil.encryptAccount(account + "_preference"),
                        Context.MODE_PRIVATE);
        // initFolders must run here because profileDir is only assigned there; the editor is
        // obtained afterwards and reused for the whole life of the object.
        initFolders();
        this.preferencesEdit = sharedPreferences.edit();
    }

    public String getAccount() {
        return account;
    }

    public void setNumber(String number) {
        SharedPrefenceUtil.putString(preferencesEdit, INPUT_NUMBER, number);
    }

    public String getNumber() {
        // With no stored number the account string itself is returned, so a fresh profile reports
        // its account as its number.
        return SharedPrefenceUtil.getString(sharedPreferences, INPUT_NUMBER, account);
    }

    public SharedPreferences getSharedPreferences() {

        return sharedPreferences;
    }

    /**
     * 根据资源类型和缓存名字来获得缓存的文件
     */
    public File retrieveResource(ResourceType type, String resourceName) {
        LoggerUtil.d("REG", TAG, "retrieveResource", "ResourceType type:" + type
                + ",String resourceName:" + resourceName);
        // The path is profileDir/<enum name>, e.g. type PNG resolves to the PNG subfolder made by
        // initFolders; the file inside it comes from FileUtils.getNewFile.
        File resourceDir = new File(profileDir, type.name());
        return FileUtils.getNewFile(resourceDir, resourceName);
    }

    /**
     * 获取当前用户的头像文件夹
     */
    public File getCurrentIconFolder() {
        LoggerUtil.d("REG", TAG, "getCurrentUserFile", "getCurrentUserFile:");
        // Only builds the path; the folder already exists because initFolders creates a subfolder
        // for every ResourceType.
        return new File(profileDir, ResourceType.Icon.name());
    }

    /**
     * Works from the account argument rather than this object's account, so it can target another
     * profile's directory; for the same account it is the same folder as profileDir.
     */
    public File getSaveIconPath(String account, String resType) {
        LoggerUtil.d("REG", TAG, "getSaveIconPath", "String account:" + account
                + ",String resType:" + resType);
        File userDir = ConfigurationManager.getInstance().getContext()
                .getDir("profiles", Context.MODE_PRIVATE);
        File accountDir = new File(userDir, account != null ? EntryUtil.encryptAccount(account)
                : "unknown");

        // An existing account folder is emptied first: each direct entry goes to File.delete,
        // which cannot remove a non-empty directory, so loose files disappear but populated
        // subfolders stay.
        if (accountDir.exists()) {
            File[] files = accountDir.listFiles();

            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } else {
            accountDir.mkdirs();
        }
        File resultFile = new File(accountDir, resType);
        try {
            // A createNewFile failure is only printed and the File is returned anyway, so the
            // caller may receive a path that does not exist on disk.
            resultFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultFile;
    }

    private void initFolders() {
        LoggerUtil.d("REG", TAG, "initFolders", "ProfileInfo initFolders() Access");
        File userDir = ConfigurationManager.getInstance().getContext()
                .getDir("profiles", Context.MODE_PRIVATE);
        // Every null account maps to the same "unknown" folder, so such profiles share storage.
        profileDir = new File(userDir, (account != null ? EntryUtil.encryptAccount(account)
                : "unknown"));
        profileDir.mkdirs();
        // One subfolder per ResourceType constant; mkdirs does nothing for a folder that already
        // exists, so building a ProfileInfo again for the same account leaves existing contents in
        // place.
        for (ResourceType type : ResourceType.values()) {
            File resourceDir = new File(profileDir, type.name());
            resourceDir.mkdirs();
        }
    }

    /** * 是否同步網路通訊錄选项 */
    public boolean getIsSyncNetworkContacts() {
        return getBooleanSettings(IS_SYNC_NETWORK_CONTACTS);
    }

    /** * 是否双向同步 */
    public boolean isTwoWaySync() {
        return getBooleanSettings(IS_TWOWAY_SYNC);
    }

    /** * 是否同步联系人头像 */
    public boolean IsSyncContactHeadImage() {
        return getBooleanSettings(IS_SYNC_CONTACTHEADIMAGE);
    }

    /** * 消息提醒設置信息 */
    public boolean getNotifyRemianSets() {
        // Unset reads false here, while receiving group news below defaults to true.
        return getBooleanSettings(NOTIFY_REMAIN, false);
    }

    /** * 接收群组新闻设置信息 */
    public boolean getReceGroupNewsSets() {
        return getBooleanSettings(RECE_GROUP_NEWS, true);
    }

    /** * 自动登陆 */
    public boolean getAutoLoginSets() {
        // Auto login and saving the password both default to true when never set.
        return SharedPrefenceUtil.getBoolean(sharedPreferences, AUTO_LOGIN, true);
    }

    /** * 是否同步網路通訊錄选项 */
    public void setIsSyncNetworkContacts(boolean bool) {
        SharedPrefenceUtil.putBoolean(preferencesEdit, IS_SYNC_NETWORK_CONTACTS, bool);
    }

    /** * 是否双向同步 */
    public void setTwoWaySync(boolean bool) {
        SharedPrefenceUtil.putBoolean(preferencesEdit, IS_TWOWAY_SYNC, bool);
    }

    /** * 是否同步联系人头像 */
    public void setSyncContactHeadImage(boolean bool) {
        SharedPrefenceUtil.putBoolean(preferencesEdit, IS_SYNC_CONTACTHEADIMAGE, bool);
    }

    public boolean getSavePasswordSets() {
        return SharedPrefenceUtil.getBoolean(sharedPreferences, SAVE_PASSWORD, true);
    }

    /** * 消息提醒設置信息 */
    public void setNotifyRemianSets(boolean bool) {
        setBooleanSettings(NOTIFY_REMAIN, bool);
    }

    /** * 接收群组新闻设置信息 */
    public void setReceGroupNewsSets(boolean bool) {
        setBooleanSettings(RECE_GROUP_NEWS, bool);
    }

    /** * 自动登陆 */
    public void setAutoLoginSets(boolean bool) {
        // Goes through setBooleanSettings, which writes the same AUTO_LOGIN key that
        // getAutoLoginSets reads through SharedPrefenceUtil directly.
        setBooleanSettings(AUTO_LOGIN, bool);
    }

    public void setSavePasswordSets(boolean bool) {
        setBooleanSettings(SAVE_PASSWORD, bool);
    }

    /**
     * 密码
     */
    public String getPassword() {
        // The value comes from LoginLogic.isHasLoginedAccountPassword, not from the PASSWORD key
        // that setPassword and removePassword write.
        return LoginLogic.getInstance().isHasLoginedAccountPassword();
    }

    public void setPassword(String password) {
        SharedPrefenceUtil.putString(preferencesEdit, PASSWORD, password);
    }

    public void removePassword(String value) {
        SharedPrefenceUtil.remove(preferencesEdit, PASSWORD);
    }

    /**
     * 查询当前用户相关查询
     * 
     * @param key
     * @param defaultValue
     */
    public boolean getBooleanSettings(String key, boolean defaultValue) {
        // Public reader for any boolean key, including the public NEW_MESSAGE_ and FRIEND_
        // constants; the one-argument private overload below fixes the default at false.
        return SharedPrefenceUtil.getBoolean(sharedPreferences, key, defaultValue);
    }

    private boolean getBooleanSettings(String key) {
        return SharedPrefenceUtil.getBoolean(sharedPreferences, key, false);
    }

    public void setOrder(int order) {
        // Unlike most setters this writes through the Editor directly and commits at once, so the
        // next compareTo or sort already sees the new order.
        preferencesEdit.putInt(ORDER, order);
        preferencesEdit.commit();
    }

    public int getOrder() {
        // -1 marks a profile with no stored order.
        return sharedPreferences.getInt(ORDER, -1);
    }

    public void setImsi(String imsi) {
        SharedPrefenceUtil.putString(preferencesEdit, IMSI, imsi);
    }

    public String getImsi() {
        // IMSI, SIM number and user status all default to an empty string rather than null.
        return SharedPrefenceUtil.getString(sharedPreferences, IMSI, "");
    }

    public void setSim(String sim) {
        SharedPrefenceUtil.putString(preferencesEdit, SIM_NUMBER, sim);
    }

    public String getSim() {
        return SharedPrefenceUtil.getString(sharedPreferences, SIM_NUMBER, "");
    }

    public void setUserStatus(String status) {
        SharedPrefenceUtil.putString(preferencesEdit, USER_STATUS, status);
    }

    public String getUserStatus() {
        return SharedPrefenceUtil.getString(sharedPreferences, USER_STATUS, "");
    }

    public void setNickName(String nickName) {
        SharedPrefenceUtil.putString(preferencesEdit, NICK_NAME, nickName);
    }

    public String getNickName() {
        // Falls back to the account when no nick name is stored, as getNumber does.
        return SharedPrefenceUtil.getString(sharedPreferences, NICK_NAME, account);
    }

    /**
     * @param syncTimeStamp
     *            the syncTimeStamp to set
     */
    public void setSyncTimeStamp(String syncTimeStamp) {
        SharedPrefenceUtil.putString(preferencesEdit, SYNC_TIME_STAMP, syncTimeStamp);
    }

    /**
     * @return syncTimeStamp
     */
    public String getSyncTimeStamp() {
        return SharedPrefenceUtil.getString(sharedPreferences, SYNC_TIME_STAMP,
                DEFAULT_SYNC_TIME_STAMP);
    }

    /**
     * Generic boolean writer behind most boolean setters here; it uses the same shared editor as
     * every other setter.
     */
    public void setBooleanSettings(String key, boolean value) {
        SharedPrefenceUtil.putBoolean(preferencesEdit, key, value);
    }

    public void setConfigShowVoicemail(boolean isShow) {
        SharedPrefenceUtil.putBoolean(preferencesEdit, CONFIG_VOICE_MAIL_SHOW_RECORD, isShow);
    }

    public boolean getConfigShowVoicemail() {
        return SharedPrefenceUtil.getBoolean(sharedPreferences, CONFIG_VOICE_MAIL_SHOW_RECORD,
                false);
    }

    public void setLatestVoicemailTime(long time) {
        SharedPrefenceUtil.putLong(preferencesEdit, CONFIG_VOICE_MAIL_LATEST_TIME, time);
    }

    public long getLatestVoicemailTime() {
        // With no stored time the current clock value is returned, so an unset entry reads as now
        // and changes from call to call.
        return SharedPrefenceUtil.getLong(sharedPreferences, CONFIG_VOICE_MAIL_LATEST_TIME,
                System.currentTimeMillis());
    }

    public void setConfigVoicemailNMsgCount(int cunt) {
        SharedPrefenceUtil.putInt(preferencesEdit, CONFIG_VOICE_MAIL_NEW_MESSAGE_CUNT, cunt);
    }

    public int getConfigVoicemailNMsgCount() {
        // All four voicemail counters default to 0.
        return SharedPrefenceUtil.getInt(sharedPreferences, CONFIG_VOICE_MAIL_NEW_MESSAGE_CUNT, 0);
    }

    public void setConfigVoicemailNNMsgCount(int cunt) {
        SharedPrefenceUtil.putInt(preferencesEdit, CONFIG_VOICE_MAIL_NEW_NO_MESSAGE_CUNT, cunt);
    }

    public int getConfigVoicemailNNMsgCount() {
        return SharedPrefenceUtil.getInt(sharedPreferences, CONFIG_VOICE_MAIL_NEW_NO_MESSAGE_CUNT,
                0);
    }

    public void setConfigVoicemailEMsgCount(int cunt) {
        SharedPrefenceUtil.putInt(preferencesEdit, CONFIG_VOICE_MAIL_ERGENCY_MESSAGE_CUNT, cunt);
    }

    public int getConfigVoicemailEMsgCount() {
        return SharedPrefenceUtil.getInt(sharedPreferences, CONFIG_VOICE_MAIL_ERGENCY_MESSAGE_CUNT,
                0);
    }

    public void setConfigVoicemailCount(int cunt) {
        SharedPrefenceUtil.putInt(preferencesEdit, CONFIG_VOICE_MAIL_MESSAGE_CUNT, cunt);
    }

    public int getConfigVoicemailCount() {
        return SharedPrefenceUtil.getInt(sharedPreferences, CONFIG_VOICE_MAIL_MESSAGE_CUNT, 0);
    }

    @Override
    public int compareTo(ProfileInfo another) {
        int order = getOrder();
        int otherOrder = another.getOrder();
        // Sorts by descending order: with orders 5 and 2, the profile with 5 gets -1 and comes
        // first. A profile with no order reads -1 and sorts after any profile with a higher stored
        // value. Both values are read from preferences on each call.
        return order > otherOrder ? -1 : (order == otherOrder) ? 0 : 1;
    }

    public boolean isCallWaiting() {
        return SharedPrefenceUtil.getBoolean(sharedPreferences, IS_CALL_WAITING, false);
    }

    public void setCallWaiting(boolean isCallWaiting) {
        SharedPrefenceUtil.putBoolean(preferencesEdit, IS_CALL_WAITING, isCallWaiting);
    }

    public String getCallForwardAlwaysNumber() {
        // Each call-forward number defaults to the literal "Disabled" when unset, so callers see
        // that string rather than null.
        return SharedPrefenceUtil.getString(sharedPreferences, CALL_FORWARD_AWLAYS_NUMBER,
                "Disabled");
    }

    public void setCallForwardAlwaysNumber(String callForwardAlwaysNumber) {
        SharedPrefenceUtil.putString(preferencesEdit, CALL_FORWARD_AWLAYS_NUMBER,
                callForwardAlwaysNumber);
    }

    public String getCallForwardNoAnswerNumber() {
        return SharedPrefenceUtil.getString(sharedPreferences, CALL_FORWARD_NO_ANSWER_NUMBER,
                "Disabled");
    }

    public void setCallForwardNoAnswerNumber(String number) {
        SharedPrefenceUtil.putString(preferencesEdit, CALL_FORWARD_NO_ANSWER_NUMBER, number);
    }

    public String getCallForwardBusyNumber() {
        return SharedPrefenceUtil.getString(sharedPreferences, CALL_FORWARD_BUSY_NUMBER, "Disabled");
    }

    public void setCallForwardBusyNumber(String busyNumber) {
        SharedPrefenceUtil.putString(preferencesEdit, CALL_FORWARD_BUSY_NUMBER, busyNumber);
    }

    public String getCallForwardUnreachNumber() {
        return SharedPrefenceUtil.getString(sharedPreferences, CALL_FORWARD_UNREACH_NUMBER,
                "Disabled");
    }

    public void setCallForwardUnreachNumber(String unreachNumber) {
        SharedPrefenceUtil.putString(preferencesEdit, CALL_FORWARD_UNREACH_NUMBER, unreachNumber);
    }

    public boolean isCallShowId() {
        // Showing caller ID and CFD both default to true.
        return SharedPrefenceUtil.getBoolean(sharedPreferences, IS_CALL_SHOW_ID, true);
    }

    public void setCallShowId(boolean isCallShowId) {
        SharedPrefenceUtil.putBoolean(preferencesEdit, IS_CALL_SHOW_ID, isCallShowId);
    }

    public boolean isCFDEnable() {
        return sharedPreferences.getBoolean(IS_CFD_ENABLE, true);
    }

    public void setCFDEnable(boolean isCFDEnable) {
        // Commits immediately, which also writes any other edits still pending on the shared
        // editor.
        preferencesEdit.putBoolean(IS_CFD_ENABLE, isCFDEnable).commit();
    }

    public void setConfigVoIPTraficFeePrompt(boolean isPrompt) {
        SharedPrefenceUtil.putBoolean(preferencesEdit, CONFIG_VOIP_TRAFIC_FEE_PROMPT, isPrompt);
    }

    public void setNotNoticeIpSmsOverAgain(boolean isPrompt) {
        SharedPrefenceUtil.putBoolean(preferencesEdit, CONFIG_NOT_NOTICE_IP_SMS_OVER_AGAIN,
                isPrompt);
    }

    public boolean getConfigVoIPTraficFeePrompt() {
        // Both prompt flags default to false.
        return SharedPrefenceUtil.getBoolean(sharedPreferences, CONFIG_VOIP_TRAFIC_FEE_PROMPT,
                false);
    }

    public boolean getNotNoticeIpSmsOverAgain() {
        return SharedPrefenceUtil.getBoolean(sharedPreferences,
                CONFIG_NOT_NOTICE_IP_SMS_OVER_AGAIN, false);
    }

    /**
     * IM 新消息通知
     */
    public boolean isNewMessageNotify() {

        // IM notify, ring and vibrate default to true, while the friend-specific ring and vibrate
        // further down default to false.
        return getBooleanSettings(NEW_MESSAGE_NOTIFY, true);
    }

    /**
     * IM 新消息声音
     */
    public boolean isNewMessageRing() {
        return getBooleanSettings(NEW_MESSAGE_RING, true);
    }

    /**
     * IM 新消息震动
     */
    public boolean isNewMessageVibrator() {

        return getBooleanSettings(NEW_MESSAGE_VIBRATOR, true);
    }

    /**
     * IM 新消息通知
     * 
     * @param check
     */
    public void setNewMessageNotify(boolean check) {
        setBooleanSettings(NEW_MESSAGE_NOTIFY, check);
    }

    /**
     * IM 新消息声音
     * 
     * @param check
     */
    public void setNewMessageRing(boolean check) {
        setBooleanSettings(NEW_MESSAGE_RING, check);
    }

    /**
     * IM 新消息振动
     * 
     * @param check
     */
    public void setNewMessageVibrator(boolean check) {
        setBooleanSettings(NEW_MESSAGE_VIBRATOR, check);
    }

    /**
     * 查看好友请求
     */
    public boolean isImSeeFriendNotice() {
        // Friend and stranger request notices both default to true.
        return getBooleanSettings(SEE_FRIEND_NOTICE, true);
    }

    /**
     * 查看陌生人请求
     */
    public boolean isImSeeStrangerNotice() {

        return getBooleanSettings(SEE_STRANGER_NOTICE, true);
    }

    /**
     * 设置查看好友请求
     * 
     * @param check
     */
    public void setImSeeFriendNotice(boolean check) {
        setBooleanSettings(SEE_FRIEND_NOTICE, check);
    }

    /**
     * 设置查看陌生人请求
     * 
     * @param check
     */
    public void setImSeeStrangerNotice(boolean check) {
        setBooleanSettings(SEE_STRANGER_NOTICE, check);
    }

    /**
     * 好友新消息声音
     */
    public boolean isFriendNewMessageRing() {
        return getBooleanSettings(FRIEND_NEW_MESSAGE_RING, false);
    }

    /**
     * 好友新消息振动
     */
    public boolean isFriendNewMessageVibrator() {
        return getBooleanSettings(FRIEND_NEW_MESSAGE_VIBRATOR, false);
    }

    public void setFriendNewMessageRing(boolean check) {
        // Writes the key that isFriendNewMessageRing reads.
        setBooleanSettings(FRIEND_NEW_MESSAGE_RING, check);
    }

    public void setFriendNewMessageVibrator(boolean check) {
        setBooleanSettings(FRIEND_NEW_MESSAGE_VIBRATOR, check);
    }
}
