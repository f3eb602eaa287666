/*
 * Keeps the app's own contact tables (RCSTables) and the Android system address book in step in
 * both directions. On the read side, syncAddressBook compares system raw contacts that have a
 * phone row against the stored SYNCID/VERSION pairs. It then inserts new contacts in timed passes
 * through bulkInsertAndroidContact, removes deleted ones or turns their numbers into may-know
 * entries, and rebuilds modified ones through convertAndroidContact and ContactManager. On the
 * write side, the syncRcsContact* methods and batchSyncRcsContactAdd push app-side adds, edits and
 * deletes into ContactsContract, then copy the raw contact id and VERSION back so the next
 * comparison sees them as unchanged. One shared instance holds the pending-add list, the timer,
 * the executor and the isBatchSyncing flag, which the executor thread, the Timer thread and an
 * AsyncTask all use; the main sync and contact-write methods lock that instance.
 */
package com.chinamobile.cmi.jego.app.contact;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.client.profile.ResourceType;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.bean.contact.Address;
import com.chinamobile.cmi.jego.bean.contact.AddressType;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Mail;
import com.chinamobile.cmi.jego.bean.contact.MailType;
import com.chinamobile.cmi.jego.bean.contact.Organization;
import com.chinamobile.cmi.jego.bean.contact.OrganizationType;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.contact.PhoneType;
import com.chinamobile.cmi.jego.provider.RCSProvider;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.service.AbilityQueryService;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.ValidateUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通讯录同步管理类
 */
public class AndroidContactSyncManager {

    /**
     * 同步进度回调接口
     */
    public interface SyncListener {

        ProgressDialog getProgressDialog();

        void onEnd();

        void onPrepare();

        void onProgress(int progress);

        void onStart(int total);
    }

    public interface CallBack {
        void callback();
    }

    /**
     * Log tag passed to LoggerUtil and Log in every method of the class.
     */
    private final static String TAG = AndroidContactSyncManager.class
            .getSimpleName();

    /**
     * Upper bound for values given to BatchSyncProCallbak. Chunks report at most 99, and only the
     * end of batchSyncRcsContactAdd reports the full 100.
     */
    private static final int INSERT_ALL_PROGRESS = 100;
    /** 单个自动发现好友上限 */
    public static final int AUTO_DISCOVERY_BUDDY_SIZE = 20;

    /**
     * Most pending raw contact ids that processTimeCost inserts in one pass; for example, 450
     * pending ids are handled as passes of 200, 200 and 50.
     */
    private static final int ONCE_SIZE = 200;
    /**
     * Contacts per applyBatch call in batchSyncRcsContactAdd; for example, a list of 120 contacts
     * is written as chunks of 50, 50 and 20.
     */
    private static final int MAX_PROCESS_SIXE = 50;

    // 批量入库进度条回调接口
    public interface BatchSyncProCallbak {
        /**
         * Receives the running progress, capped at INSERT_ALL_PROGRESS; the value may stay
         * unchanged between calls when a chunk fails.
         */
        void progressChanged(int progress);
    }

    // 调用后更新好友列表页面
    public static final String REFRESH_DATA = "com.huawei.refresh_data"; // 发广播刷新好友列表UI

    /**
     * Delay in milliseconds before each follow-up insert pass that processTimeCost schedules on
     * mTimer.
     */
    private static final int DURATION = 1000;
    /**
     * Raw contact ids found modified by the latest syncAddressBook run that passed the permission
     * check; each such run replaces the list rather than merging into it.
     */
    public List<Long> modifyList;
    /**
     * Raw contact ids treated as deleted by the latest syncAddressBook run, including stored sync
     * ids that no longer exist on the system side.
     */
    public List<Long> deleteList;
    // 刷新好友列表界面
    public interface RefreshCallBack {
        void refreshCallBack();
    }

    /**
     * Called on the executor thread after each sync started by excuteSync or execute; when it is
     * null, no one is notified.
     */
    private RefreshCallBack refreshCallBack;

    /**
     * True only between stopAbilityQuery pausing a running options query and startAbilityQuery
     * resuming it, so a resume is sent only for a pause this class made.
     */
    private boolean isOnPauseOption = false;

    /**
     * Private so that ins, returned by getInstance, is the only instance, and all shared sync
     * state lives on it.
     */
    private AndroidContactSyncManager() {
    }

    public void setRefreshCallBack(RefreshCallBack refreshCallBack) {
        this.refreshCallBack = refreshCallBack;
    }

    public void setDeleteList(List<Long> deleteList) {
        this.deleteList = deleteList;

    }

    public List<Long> getDeleteList() {
        return deleteList;
    }

    public void setModifyList(List<Long> modifyList) {
        this.modifyList = modifyList;
    }

    public List<Long> getModifyList() {
        return modifyList;
    }

    /**
     * Only home, mobile and work are mapped; any other system phone type, such as a work fax or a
     * custom type, becomes TYPE_OTHER.
     */
    private static PhoneType androidPhoneType2RcsPhoneType(final int androidPhoneType) {
        PhoneType result = PhoneType.TYPE_OTHER;

        switch (androidPhoneType) {

        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
            result = PhoneType.TYPE_HOME;
            break;

        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
            result = PhoneType.TYPE_MOBILE;
            break;
        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            result = PhoneType.TYPE_WORK;
            break;

        default:
            break;
        }

        return result;
    }

    /**
     * 获取Mobile联系人个数
     */
    public static int getAndroidContactsCount(ContentResolver contactResolver) {
        LoggerUtil.d("GRP", TAG, "getAndroidContactsCount", "getAndroidContactsCount");
        int mobileContactsCount = 0;
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        Cursor cursor = contactResolver.query(contactUri, null, null, null, null);
        if (cursor != null) {
            try {
                mobileContactsCount = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        if (hasIccCard()) {
            Uri simContactUri = Uri.parse("content://icc/adn");
            cursor = contactResolver.query(simContactUri, null, null, null, null);
            if (cursor != null) {
                try {
                    mobileContactsCount += cursor.getCount();
                } finally {
                    cursor.close();
                }
            }

        }
        return mobileContactsCount;
    }

    /**
     * 判断是否有SIM卡
     * @return true 有，false 没有
     */
    public static boolean hasIccCard() {
        LoggerUtil.d("GRP", TAG, "hasIccCard", "hasIccCard");
        // Uses the application context from RCSApplication directly, so it does not depend on
        // getInstance having set aContext.
        TelephonyManager mTelephonyManager = (TelephonyManager)
                RCSApplication.getInstance().getApplicationContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyManager.hasIccCard();
    }
    
    /**
     * 判断是否存在Mobile联系人
     */
    public static boolean hasAndroidContact(ContentResolver contactResolver) {
        LoggerUtil.d("GRP", TAG, "hasAndroidContact", "hasAndroidContact() Access");
        boolean hasContact = false;
        // Only DISPLAY_NAME is projected because only the row count is used: the result is true
        // when at least one aggregated contact exists.
        String[] projection = {ContactsContract.Contacts.DISPLAY_NAME};
        Cursor cursor = contactResolver.query(ContactsContract.Contacts.CONTENT_URI, projection,
                null, null, null);
        try {
            if (cursor.getCount() > 0) {
                hasContact = true;
            } else {
                hasContact = false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasContact;
    }

    private static int rcsPhoneType2AndroidPhoneType(final PhoneType rcsPhoneType) {
        LoggerUtil.d("GRP", TAG, "rcsPhoneType2AndroidPhoneType",
                "rcsPhoneType2AndroidPhoneType() Access");
        // Inverse of androidPhoneType2RcsPhoneType for home, work and mobile; every other value,
        // TYPE_OTHER included, maps to the system TYPE_OTHER.
        int androidPhoneType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;

        switch (rcsPhoneType) {

        case TYPE_HOME:
            androidPhoneType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
            break;
        case TYPE_WORK:

            androidPhoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
            break;
        case TYPE_MOBILE:
            androidPhoneType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            break;

        default:
            break;
        }

        return androidPhoneType;
    }

    private static int rcsMailTypeToAndroidMailType(final MailType mailType) {
        LoggerUtil.d("GRP", TAG, "rcsMailTypeToAndroidMailType",
                "rcsMailTypeToAndroidMailType() Access");
        // Home, work, mobile and other map one to one; any other value falls back to
        // Email.TYPE_OTHER.
        int androidMailType = Email.TYPE_OTHER;

        switch (mailType) {

        case TYPE_HOME:
            androidMailType = Email.TYPE_HOME;
            break;
        case TYPE_WORK:
            androidMailType = Email.TYPE_WORK;
            break;
        case TYPE_MOBILE:
            androidMailType = Email.TYPE_MOBILE;
            break;
        case TYPE_OTHER:
            androidMailType = Email.TYPE_OTHER;
            break;

        default:
            break;
        }

        return androidMailType;
    }

    private static MailType androidMailTypeToRcsMailType(final int mailType) {
        LoggerUtil.d("GRP", TAG, "androidMailTypeToRcsMailType", "int mailType:" + mailType);
        // Custom or unknown system email types become MailType.TYPE_OTHER, so a custom label on
        // the system side is not carried into the app.
        MailType androidMailType = MailType.TYPE_OTHER;

        switch (mailType) {

        case Email.TYPE_HOME:
            androidMailType = MailType.TYPE_HOME;
            break;
        case Email.TYPE_WORK:
            androidMailType = MailType.TYPE_WORK;
            break;
        case Email.TYPE_MOBILE:

            androidMailType = MailType.TYPE_MOBILE;
            break;
        case Email.TYPE_OTHER:
            androidMailType = MailType.TYPE_OTHER;
            break;
        default:
            break;
        }

        return androidMailType;
    }

    private static AddressType androidAddressTypeToRCSAddressType(final int addressType) {
        LoggerUtil.d("GRP", TAG, "androidAddressTypeToRCSAddressType", "int addressType:"
                + addressType);
        // System TYPE_WORK becomes Office; custom and unknown postal types become Other.
        AddressType androidAddressType = AddressType.Other;

        switch (addressType) {

        case StructuredPostal.TYPE_HOME:
            androidAddressType = AddressType.Home;
            break;
        case StructuredPostal.TYPE_WORK:
            androidAddressType = AddressType.Office;
            break;
        case StructuredPostal.TYPE_OTHER:
            androidAddressType = AddressType.Other;
            break;

        default:
            break;
        }

        return androidAddressType;
    }

    private static int rcsAddressTypeToAndroidAddressType(final AddressType addressType) {
        LoggerUtil.d("GRP", TAG, "rcsAddressTypeToAndroidAddressType",
                "rcsAddressTypeToAndroidAddressType() Access");
        // Reverse of androidAddressTypeToRCSAddressType: Office goes back to TYPE_WORK and
        // anything unmatched to TYPE_OTHER.
        int androidAddressType = StructuredPostal.TYPE_OTHER;

        switch (addressType) {

        case Office:
            androidAddressType = StructuredPostal.TYPE_WORK;
            break;
        case Home:
            androidAddressType = StructuredPostal.TYPE_HOME;
            break;
        case Other:
            androidAddressType = StructuredPostal.TYPE_OTHER;
            break;

        default:
            break;
        }

        return androidAddressType;
    }

    private static int rcsOrgTypeToAndroidOrgType(final OrganizationType organizationType) {
        LoggerUtil
                .d("GRP", TAG, "rcsOrgTypeToAndroidOrgType", "rcsOrgTypeToAndroidOrgType() Access");
        // Only TYPE_WORK has its own system value; every other organization type is stored as the
        // system TYPE_OTHER.
        int androidOrgType = ContactsContract.CommonDataKinds.Organization.TYPE_OTHER;
        switch (organizationType) {

        case TYPE_WORK:
            androidOrgType = ContactsContract.CommonDataKinds.Organization.TYPE_WORK;
            break;

        case TYPE_OTHER:
            androidOrgType = ContactsContract.CommonDataKinds.Organization.TYPE_OTHER;
            break;

        default:
            break;

        }
        return androidOrgType;
    }

    /**
     * Created eagerly at class load, so getInstance never builds a second instance.
     */
    private static AndroidContactSyncManager ins = new AndroidContactSyncManager();

    /**
     * Application context refreshed by every getInstance call. Instance methods read it, and they
     * can only be reached through getInstance, so it is set before they run.
     */
    private static Context aContext = null;

    public static AndroidContactSyncManager getInstance() {
        aContext = RCSApplication.getInstance();
        return ins;
    }

    /**
     * Public entry to cancelSync; notSyncWhenLogout calls it before shutting down the executor.
     */
    public void recyle() {
        cancelSync();
    }

    private void cancelSync() {
        LoggerUtil.d("GRP", TAG, "cancelSync", "CancelSync() Access");

        // cancel(false) does not interrupt a running doInBackground, so a sync already inside
        // syncAddressBook finishes; as AsyncTask defines, a cancelled task gets onCancelled
        // instead of onPostExecute, so updateCallback is not called.
        if (updateSyncTask != null) {
            updateSyncTask.cancel(false);
        }
        // isSyncing and updateSyncTask are reset together, so a later startUpdateSyncTask starts
        // from a clean state.
        isSyncing = false;
        updateSyncTask = null;
    }

    private void deleteAndroidContactByRawId(final long androidRawContactId,
            final Context mContext) {
        LoggerUtil.d("GRP", TAG, "deleteAndroidContactByRawId",
                "AndroidContactSyncManager deleteAndroidContactByRawId() Access");
        // Resolves the raw contact to its aggregated CONTACT_ID and then deletes every raw contact
        // joined to that contact, not only the one given.
        Cursor cursor = null;

        try {
            cursor = mContext.getContentResolver().query(
                    RawContacts.CONTENT_URI,
                    new String[] {
                        RawContacts.CONTACT_ID
                    }, RawContacts._ID + " = " + androidRawContactId, null, null);
            if (cursor.moveToFirst()) {
                long contactID = cursor.getLong(cursor.getColumnIndex(RawContacts.CONTACT_ID));
                Uri uri = RawContacts.CONTENT_URI;
                // With the sync-adapter flag, the contacts provider removes the rows at once
                // instead of only setting DELETED, so getAndroidRawContact will not list them
                // later as deleted raw contacts.
                uri = uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                        .build();
                mContext.getContentResolver().delete(uri, RawContacts.CONTACT_ID + " = " +
                        contactID, null);
            }
        } catch (Exception e) {
            // Any failure, including a raw contact that no longer exists, is logged and no delete
            // is done; nothing is thrown to the caller.
            LoggerUtil.d("GRP", TAG, "deleteAndroidContactByRawId", "Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void deleteAndroidContactPhonesByRawId(final long rawContactId,
            final Context mContext) {
        LoggerUtil.d("GRP", TAG, "deleteAndroidContactPhonesByRawId",
                "AndroidContactSyncManager deleteAndroidContactPhonesByRawId() Access");

        // Zero is the value getAndroidFirstRawContactIdByName and syncRcsContactModify use for "no
        // raw contact", so it is refused with IllegalArgumentException before any delete runs.
        if (rawContactId == 0l) {
            throw new IllegalArgumentException("Can not delele android contact with rawContactId("
                    + rawContactId + ") and null context");
        }
        // Removes every phone row of the raw contact with bound arguments; syncRcsContactModify
        // then inserts the current phone list again.
        mContext.getContentResolver().delete(
                Data.CONTENT_URI,
                Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[] {
                        rawContactId + "",
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                });
    }

    private void deleteAndroidNoteByRawId(final long rawContactId, final Context mContext) {
        LoggerUtil.d("GRP", TAG, "deleteAndroidNoteByRawId", "deleteAndroidNoteByRawId");

        // Deletes all note rows of the raw contact; syncRcsContactModify adds the memo back
        // afterwards only when it is non-empty.
        mContext.getContentResolver().delete(
                Data.CONTENT_URI,
                Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[] {
                        String.valueOf(rawContactId),
                        Note.CONTENT_ITEM_TYPE
                });
    }

    private void deleteAndroidCompanyByRawId(final long rawContactId, final Context mContext) {
        LoggerUtil.d("GRP", TAG, "deleteAndroidNoteByRawId", "deleteAndroidNoteByRawId");
        // Deletes every Organization row of the raw contact, whatever its company, department or
        // title.
        mContext.getContentResolver().delete(
                Data.CONTENT_URI,
                Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[] {
                        String.valueOf(rawContactId),
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                });

    }

    /**
     * Fallback when no sync id is stored. Single quotes are doubled for the SQL literal, so O'Neil
     * becomes 'O''Neil'. Only the first matching contact is used, and the result stays 0 when
     * there is no match or the cursor has no raw_contact_id column.
     */
    private long getAndroidFirstRawContactIdByName(final String name, final Context mContext) {
        LoggerUtil.d("GRP", TAG, "getAndroidFirstRawContactIdByName",
                "AndroidContactSyncManager getAndroidFirstRawContactIdByName() Access");
        long rawContactId = 0;

        Cursor cur = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " = '" + name.replaceAll("'", "''") + "'",
                null, null);

        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    int index = cur.getColumnIndex("raw_contact_id");
                    if (index != -1) {
                        rawContactId = cur.getInt(index);
                    }
                }
            } finally {
                cur.close();
            }
        }

        return rawContactId;
    }

    public synchronized void syncRcsContactDelete(final ContactInfo contactInfo,
            final Context context) {
        LoggerUtil.d("GRP", TAG, "syncRcsContactDelete", "syncRcsContactDelete");
        // Acts only on a stored contact, meaning id 1 or more. It removes the linked system
        // contact by sync id and then the message history for that contact id.
        if (contactInfo != null && contactInfo.getId() >= 1) {
            // The system delete runs between startOperation(7) and startOperation(8); while
            // isBatchSyncing is set, the closing call is left to the batch flow.
            LoginLogic.getInstance().startOperation(7);
            deleteAndroidContactByRawId(contactInfo.getSyncid(), context);

            ArrayList<Long> ids = new ArrayList<Long>();
            ids.add(contactInfo.getId());

            // 删除与该联系人相关的消息记录
            MessageLogManager.getInstance().deleteMessageByContactId(ids);

            if (!isBatchSyncing) {
                LoginLogic.getInstance().startOperation(8);
            }

        }
    }

    /**
     * Pushes an app-side edit into the linked system raw contact. Name, phones, note and company
     * are deleted and inserted again, and the photo is updated or inserted. The first mail,
     * address and organization are inserted, updated or deleted by comparing them with the first
     * entry of originalContactInfo. The raw contact's new VERSION is then written back to
     * T_CONTACT.
     */
    public synchronized void syncRcsContactModify(final ContactAllInfo contactInfo,
            final Context context, final ContactAllInfo originalContactInfo) {
        LoggerUtil.d("GRP", TAG, "syncRcsContactModify", "syncRcsContactModify");
        if (contactInfo != null && originalContactInfo != null
                && contactInfo.getContactInfo().getId() >= 1) {
            String rawContactId = null;
            long syncId = contactInfo.getContactInfo().getSyncid();

            // A zero sync id means no link is stored, so the first system contact with the same
            // display name is used. If none is found, rawContactId stays null and no system row is
            // written.
            if (syncId == 0) {
                syncId = getAndroidFirstRawContactIdByName(contactInfo.getContactInfo().getName(),
                        context);
            }
            if (syncId != 0) {
                rawContactId = Long.toString(syncId);
            }
            // Data rows are queried only to check that the raw contact still has data; id, read
            // from the first row, is that same raw contact id and is used in the photo update
            // selection.
            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.RawContacts.Data.RAW_CONTACT_ID + "='" + syncId + "'",
                    null, null);
            try {
                LoginLogic.getInstance().startOperation(7);

                if (cursor != null && cursor.moveToFirst()) {

                    String id = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.RawContacts.Data.RAW_CONTACT_ID));
                    ContentValues values = new ContentValues();

                    if (rawContactId != null) {
                        // Only a photo update on an existing row is queued here; every other
                        // change is written right away through insert, update or delete, and this
                        // batch is applied near the end.
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                        String where = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                + ContactsContract.Data.MIMETYPE + " = ?";

                        String[] whereParameters = new String[] {
                                rawContactId,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        };

                        // The structured name is replaced rather than updated: all name rows are
                        // deleted, then one row is inserted with the new family and given names.
                        context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, where,
                                whereParameters);

                        values
                                .clear();
                        values.put(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

                        values
                                .put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                                        contactInfo.getContactInfo().getLastName());
                        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                contactInfo.getContactInfo().getFirstName());
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                                values);

                        // The icon path is passed to UIUtity.bitmapToBytes, and the returned bytes
                        // are written to Photo.PHOTO; an empty or null path leaves the system
                        // photo as it is.
                        String modifyHeadPhoneNum = contactInfo.getContactInfo().getIconPath();
                        // 如果设置了头像，则更新或插入系统联系人头像
                        if (!TextUtils.isEmpty(modifyHeadPhoneNum)) {
                            byte[] photo = UIUtity.bitmapToBytes(modifyHeadPhoneNum);

                            Cursor photoCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                    new String []{ContactsContract.CommonDataKinds.Photo.PHOTO},
                                    ContactsContract.RawContacts.Data.RAW_CONTACT_ID + "='" + syncId
                                    + "' AND " + ContactsContract.Data.MIMETYPE + " = '"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                    + "'", null, null);
                            try {
                            // An existing photo row is updated through the ops batch; when there
                            // is none, a new photo row is inserted straight away with the same raw
                            // contact id.
                            if (photoCursor != null && photoCursor.moveToFirst()) {
                                ops.add(ContentProviderOperation
                                        .newUpdate(ContactsContract.Data.CONTENT_URI)
                                        .withSelection(
                                                ContactsContract.RawContacts.Data.RAW_CONTACT_ID + "= ?"
                                                        + " AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                                new String[] {
                                                        String.valueOf(id),
                                                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                                })
                                        .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)
                                        .build());
                            } else {
                                values.clear();
                                values.put(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

                                values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
                                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                                        values);
                            }
                            } finally {
                                if (photoCursor != null) {
                                    photoCursor.close();
                                }
                            }

                        }

                        // 操作手机号码
                        deleteAndroidContactPhonesByRawId(syncId, context);
                        // The phone list is rebuilt from scratch after the delete above. Empty
                        // numbers are skipped, and each type goes through
                        // rcsPhoneType2AndroidPhoneType.
                        List<Phone> phones = contactInfo.getPhones();
                        if (phones != null && phones.size() > 0) {
                            for (Phone phone : phones) {
                                String phoneNum = phone.getNumber();
                                if (phoneNum.length() > 0) {
                                    values.clear();
                                    values.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNum);
                                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            rcsPhoneType2AndroidPhoneType(phone.getType()));

                                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);

                                    context.getContentResolver().insert(
                                            ContactsContract.Data.CONTENT_URI, values);
                                }
                            }

                        }
                        List<Mail> mails = contactInfo.getMails();
                        if (mails != null && mails.size() > 0) {
                            // Only the first mail is synced. If the original had no mail, or its
                            // first address was empty, a non-empty new address is inserted.
                            // Otherwise an empty new address deletes the Data row with the stored
                            // dataId, and a non-empty one updates that row in place.
                            Mail mail = mails.get(0);

                            String mailAddress = mail.getAddress();
                            // dataId is taken from the edited entry and names the system Data row
                            // recorded when the mail was read by populateContactInfo or inserted
                            // by insertMailToSysContact.
                            int dataId = mail.getDataId();
                            int mailType = rcsMailTypeToAndroidMailType(mail.getType());

                            List<Mail> preMails = originalContactInfo.getMails();
                            if (preMails == null || preMails.size() == 0
                                    || (preMails.size() > 0 && preMails.get(0).getAddress().length() == 0)) {
                                if (mailAddress.length() > 0) {
                                    insertMailToSysContact(context, mailAddress, mailType, rawContactId,
                                            contactInfo.getContactInfo().getId());

                                }
                            } else {
                                if (mailAddress.length() > 0) {
                                    updateSysContactMail(dataId, context, mailAddress, mailType);
                                } else {
                                    Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                                    context.getContentResolver().delete(uri, null, null);
                                }
                            }
                        }
                        List<Address> addressList = contactInfo.getAddresses();
                        if (addressList != null && addressList.size() > 0) {
                            // Same insert, update or delete rule as the mail above, applied to the
                            // first address and its location text.
                            Address address = addressList.get(0);
                            String addressString = address.getLocation();
                            int dataId = address.getDataId();
                            int addressType = rcsAddressTypeToAndroidAddressType(address.getType());
                            List<Address> preAddresses = originalContactInfo.getAddresses();
                            if (preAddresses == null || preAddresses.size() == 0 ||
                                    (preAddresses.size() > 0 && preAddresses.get(0).getLocation().length() == 0)) {
                                if (addressString.length() > 0) {
                                    insertAddressToSysContact(context, addressString, addressType, rawContactId,
                                            contactInfo.getContactInfo().getId());
                                }
                            } else {

                                if (addressString.length() > 0) {

                                    updateSysContactAddress(dataId, context, addressString, addressType);
                                } else {
                                    Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                                    context.getContentResolver().delete(uri, null, null);
                                }

                            }

                        }

                        List<Organization> organizationList = contactInfo.getOrganizations();
                        if (organizationList != null && organizationList.size() > 0) {
                            // The organization counts as empty only when company, department and
                            // title are all empty; for example, an original with just a title
                            // counts as present, so the new values update its row.
                            Organization organization = organizationList.get(0);
                            int dataId = organization.getDataId();

                            String company = organization.getCompany();
                            String department = organization.getDepartment();
                            String title = organization.getTitle();

                            int orgaType = rcsOrgTypeToAndroidOrgType(organization.getType());
                            List<Organization> preOrgas = originalContactInfo.getOrganizations();
                            if (preOrgas == null || preOrgas.size() == 0
                                    || (preOrgas.size() > 0
                                            && preOrgas.get(0).getCompany().length() == 0
                                            && preOrgas.get(0).getDepartment().length() == 0
                                            && preOrgas.get(0).getTitle().length() == 0)) {
                                if (company.length() > 0 || department.length() > 0
                                        || title.length() > 0) {
                                    insertOrgToSysContact(context, company, department, title,
                                            rawContactId, orgaType, contactInfo.getContactInfo().getId());
                                }
                            } else {
                                if (company.length() > 0 || department.length() > 0
                                        || title.length() > 0) {

                                    updateSysContactOrg(
                                            dataId, context, company, department, title, orgaType);
                                } else {
                                    Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                                    context.getContentResolver().delete(uri, null, null);
                                }

                            }

                        }

                        // 操作备注
                        deleteAndroidNoteByRawId(syncId, context);
                        // The note is replaced: all note rows were just deleted, and one is
                        // inserted only when the memo is non-null and non-empty.
                        String note = contactInfo.getContactInfo().getMemo();
                        if (note != null && note.length() > 0) {
                            values.clear();
                            values.put(Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                            values.put(ContactsContract.CommonDataKinds.Note.NOTE, note);
                            values.put(Data.RAW_CONTACT_ID, rawContactId);
                            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                                    values);
                        }

                        // 操作公司
                        deleteAndroidCompanyByRawId(syncId, context);
                        // The company field of ContactInfo is written as its own Organization row,
                        // inserted only when it is non-null and non-empty.
                        String companyName = contactInfo.getContactInfo().getCompany();
                        if (companyName != null && companyName.length() > 0) {
                            values.clear();
                            values.put(
                                    Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY,
                                    companyName);
                            values.put(Data.RAW_CONTACT_ID, rawContactId);
                            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                                    values);
                        }

                        // A failure applying the queued photo update is logged; the other writes
                        // above have already been committed by then.
                        try {
                            context.getContentResolver()
                                    .applyBatch(ContactsContract.AUTHORITY, ops);
                        } catch (Exception e) {
                            LoggerUtil.e("GRP", TAG, "syncRcsContactModify", "Exception : "
                                    + e.getMessage());
                        }
                        if (!isBatchSyncing) {
                            LoginLogic.getInstance().startOperation(8);
                        }
                        // Reading VERSION after all writes and storing it in T_CONTACT.VERSION
                        // keeps getAndroidChangedContacts from listing this contact as modified
                        // next time; for example, a provider version of 7 is copied, so both sides
                        // hold 7.
                        Cursor versionCursor = context.getContentResolver().query(
                                ContactsContract.RawContacts.CONTENT_URI,
                                new String[] {
                                    ContactsContract.RawContacts.VERSION
                                },
                                ContactsContract.RawContacts._ID + "='" + syncId
                                        + "'",
                                null, null);
                        if (versionCursor != null && versionCursor.moveToFirst()) {
                            int version = versionCursor
                                    .getInt(versionCursor
                                            .getColumnIndex(ContactsContract.RawContacts.VERSION));
                            values = new ContentValues();
                            values.put("VERSION", version);
                            context.getContentResolver().update(RCSTables.TContact.CONTENT_URI, values,
                                    "SYNCID='" + syncId + "'", null);
                        }

                        // The version cursor is closed here only on the normal path; the outer
                        // finally closes the Data cursor.
                        if (versionCursor != null) {
                            versionCursor.close();
                        }

                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Overwrites the address and type of the single Data row whose _id is dataId; the parameter
     * names say address, but the values are the mail address and mail type.
     */
    private void updateSysContactMail(int dataId, Context context, String addressString, int addressType) {
        LoggerUtil.d("GRP", TAG, "updateSysContactMail", "updateSysContactMail");
        ContentValues values = new ContentValues();

        values.put(Email.DATA, addressString);
        values.put(Email.TYPE, addressType);
        context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, "_id = " + dataId, null);

    }

    /**
     * Writes FORMATTED_ADDRESS and TYPE on the one Data row named by dataId, leaving the other
     * postal columns as they are.
     */
    private void updateSysContactAddress(int dataId, Context context, String addressString, int addressType) {
        LoggerUtil.d("GRP", TAG, "updateSysContactAddress", "updateSysContactAddress");
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, addressString);
        values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addressType);

        context.getContentResolver()
                .update(ContactsContract.Data.CONTENT_URI, values, "_id = " + dataId, null);

    }

    /**
     * Writes all four organization columns, empty strings included, onto the one Data row named by
     * dataId.
     */
    private void updateSysContactOrg(int dataId, Context context, String company, String department, String title, int orgaType) {
        LoggerUtil.d("GRP", TAG, "updateSysContactOrg", "updateSysContactOrg");
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
        values.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department);
        values.put(ContactsContract.CommonDataKinds.Organization.TITLE, title);
        values.put(ContactsContract.CommonDataKinds.Organization.TYPE, orgaType);
        context.getContentResolver()
                .update(ContactsContract.Data.CONTENT_URI, values, "_id = " + dataId, null);
    }

    /**
     * Inserts an email row, then reads back an id and stores it as DATA_ID on the T_MAIL rows of
     * mailContactId, so that later edits can target that system row.
     */
    private void insertMailToSysContact(Context context, final String mailAddress,
            final int mailType, final String rawContactId, final long mailContactId) {
        LoggerUtil.d("GRP", TAG, "insertMailToSysContact", "insertMailToSysContact");
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        values.put(Email.DATA, mailAddress);
        values.put(Email.TYPE, mailType);
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        // The read-back query selects every Data row of the raw contact with no sort order, and
        // the _id of the last row returned is the one stored.
        Cursor emailCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{Email._ID},
                Data.RAW_CONTACT_ID + "='" + rawContactId + "'", null, null);
        try {
            if (emailCursor != null && emailCursor.moveToLast()) {
                int newID = emailCursor.getInt(emailCursor.getColumnIndex(Email._ID));
                ContentValues contentValuesEmail = new ContentValues();
                contentValuesEmail.put("DATA_ID", newID);
                context.getContentResolver().update(RCSTables.TMail.CONTENT_URI, contentValuesEmail,
                        "FK_CONTACT=" + mailContactId, null);
            }
        } finally {
            if (emailCursor != null) {
                emailCursor.close();
            }
        }

    }

    private void insertAddressToSysContact(Context context, final String addressString,
            final int addressType, final String rawContactId, final long contactInfoId) {
        LoggerUtil.d("GRP", TAG, "insertAddressToSysContact", "insertAddressToSysContact");
        // Empty locations are ignored here as well as by the caller; the id read back the same way
        // as for mail is stored on T_ADDRESS.
        if (addressString.length() > 0) {

            ContentValues values = new ContentValues();
            values.put(Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                    addressString);
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                    addressType);
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            Cursor addressCursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.StructuredPostal._ID},
                    Data.RAW_CONTACT_ID + "='" + rawContactId + "'", null, null);
            try {
            if (addressCursor != null && addressCursor.moveToLast()) {
                int addressID = addressCursor
                        .getInt(addressCursor.getColumnIndex(StructuredPostal._ID));

                ContentValues contentValuesAddress = new ContentValues();
                contentValuesAddress.put("DATA_ID", addressID);
                context.getContentResolver().update(RCSTables.TAddress.CONTENT_URI,
                        contentValuesAddress,
                        "FK_CONTACT=" + contactInfoId, null);

            }
            } finally {
                if (addressCursor != null) {
                    addressCursor.close();
                }
            }
        }

    }

    /**
     * Inserts an Organization row and stores a read-back id as DATA_ID on T_ORGANIZATION;
     * StructuredPostal._ID is the shared _id column of Data, so the query works for any mime type.
     */
    private void insertOrgToSysContact(Context context, final String company,
            final String department, final String title,
            final String rawContactId, final int orgaType, final long contactInfoId) {
        LoggerUtil.d("GRP", TAG, "insertOrgToSysContact", "insertOrgToSysContact");
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
        values.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department);
        values.put(ContactsContract.CommonDataKinds.Organization.TITLE, title);
        values.put(ContactsContract.CommonDataKinds.Organization.TYPE, orgaType);
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        Cursor addressCursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.StructuredPostal._ID},
                Data.RAW_CONTACT_ID + "='" + rawContactId + "'", null, null);
        try {
            if (addressCursor != null && addressCursor.moveToLast()) {
                int addressID = addressCursor
                        .getInt(addressCursor.getColumnIndex(StructuredPostal._ID));

                ContentValues contentValuesAddress = new ContentValues();
                contentValuesAddress.put("DATA_ID", addressID);
                context.getContentResolver().update(RCSTables.TOrganization.CONTENT_URI,
                        contentValuesAddress,
                        "FK_CONTACT=" + contactInfoId, null);

            }
        } finally {
            if (addressCursor != null) {
                addressCursor.close();
            }
        }

    }

    public void excuteSync() {

        // A new single-thread executor is made when none exists or it was shut down, for example
        // after notSyncWhenLogout, so runs are queued one after another.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // Runs syncAddressBook off the caller's thread and then calls refreshCallBack, if one is
        // set, on that same executor thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("excuteSync");
                syncAddressBook();

                if (refreshCallBack != null) {
                    refreshCallBack.refreshCallBack();
                }

            }
        });

    }

    /**
     * Does nothing when the contacts permission is off. Otherwise it compares system and stored
     * contacts, queues additions for timed insert passes, handles deletions according to the
     * framework type, and rebuilds modified contacts. It then broadcasts REFRESH_DATA and may
     * start buddy discovery for new numbers.
     */
    public synchronized void syncAddressBook() {
        // 如果通讯录权限用户手动关闭，不再继续同步通讯录
        if (ConfigurationManager.getInstance().hasContactsPermission()) {
            LoggerUtil.d("GRP", TAG, "syncAddressBook", "invoke syncAddressBook: ");

            // Pending timed passes are dropped and rawAddlist is cleared; ids not yet inserted are
            // still missing from T_CONTACT, so the new comparison below lists them as additions
            // again.
            clearSyncTimer(true);

            if (rawAddlist == null) {
                rawAddlist = new ArrayList<Long>();
            }

            // 将增加/删除/更新分类添加到三个List中
            Map<Integer, List<Long>> rawMap = getAndroidChangedContacts(aContext);
            // Keys 0, 1 and 2 hold the add, delete and modify lists that getAndroidChangedContacts
            // builds.
            List<Long> addList = rawMap.get(0);
            List<Long> deleteList = rawMap.get(1);
            List<Long> modifyList = rawMap.get(2);

             // Collects RCS numbers that are new to the app, from inserts and from modified
             // contacts; it is passed to processTimeCost and later to autoDiscoveryBuddy.
             List<String> phones = new ArrayList<String>();

            rawAddlist.addAll(addList);
            // The first insert pass runs here on the calling thread; processTimeCost then
            // schedules further passes on mTimer every DURATION ms until rawAddlist is empty.
            if (!rawAddlist.isEmpty()) {
                if (mTimer == null) {
                    mTimer = new Timer();
                }
                LoggerUtil.d("GRP", TAG, "syncAddressBook","cList: " + rawAddlist.size()+ " invoke processTimeCost ");
                processTimeCost(phones);
            } else {
                LoggerUtil.d("GRP", TAG, "syncAddressBook","cList: " + rawAddlist.size()+ "not invoke processTimeCost ");
                // With nothing to add, a batch sync ends here. The flag is cleared before
                // excuteSync queues one more full sync, so that follow-up run does not take this
                // branch again.
                if (isBatchSyncing) {
                    isBatchSyncing = false;
                    LoggerUtil.d("GRP", TAG, "syncAddressBook",
                            "excuteSync in syncAddressBook isUpdateSyncing:" + isBatchSyncing);
                    AndroidContactSyncManager.getInstance().excuteSync();
                    LoginLogic.getInstance().startOperation(8);
                    AbilityManager.getInstance(aContext).startAbilityQueryService(aContext, true);
                }
            }
            // 有删除的联系人时暂停api能力查询
            if (deleteList.size() > 0) {
                // 停止api能力查询
                stopAbilityQuery();
            }

            // For example, deleted ids 12 and 40 give " IN (12,40,0)", and no deletions give " IN
            // (0)"; the result is appended to SYNCID in both branches below.
            String rawIdDeleteSelection = getDeletedRawIdsSelection(deleteList);
            LoggerUtil.d("GRP", TAG, "syncAddressBook",
                    "rawIdSelection: " + rawIdDeleteSelection);

            int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
            LoggerUtil.d("GRP", TAG, "syncAddressBook", "rcsFrameworkType: " + rcsFrameworkType);

            // For framework types 0 and 2, the code only fetches phones of the deleted contacts
            // whose BUDDY_PRES_RELATION is 1 or 2, and passes those not used by any other contact
            // to batchAddMayKnowPeople. Every other type removes the T_CONTACT rows with the
            // deleted SYNCIDs.
            switch (rcsFrameworkType) {
            case 0:
            case 2:
                String idDeleteSelection = getIdSelectionByRawIds(aContext, rawIdDeleteSelection);
                LoggerUtil.d("GRP", TAG, "syncAddressBook", "idSelection: " + idDeleteSelection);

                // For stored rows 5 and 9 the selection becomes "_id IN (5,9) and
                // BUDDY_PRES_RELATION in  (2,1)".
                List<Phone> phonesToDelete = ContactManager.getInstance()
                        .getPhoneListBySelection("_id"
                                .concat(idDeleteSelection).concat(" and ")
                                .concat("BUDDY_PRES_RELATION")
                                .concat(" in  (")
                                .concat(String.valueOf(2))
                                .concat(",")
                                .concat(String.valueOf(1))
                                .concat(")"));
                ContactManager.getInstance().batchAddMayKnowPeople(
                        filterMayKnowLitWhenDelete(phonesToDelete));
                break;
            default:
                ContactManager.getInstance().batchRemoveBySelection(
                        "T_CONTACT.SYNCID".concat(rawIdDeleteSelection));
                break;
            }

            if (deleteList.size() > 0) {
                // 开始api能力查询
                startAbilityQuery();
            }

            // 更新好友操作
            LoggerUtil.d("GRP", TAG, "syncAddressBook", "modifyList: " + modifyList.size());

            // Each modified raw contact is rebuilt from the system data and merged with the
            // identity and buddy state already stored for it.
            for (int i = 0; i < modifyList.size(); i++) {
                long mRawId = modifyList.get(i);
                // RCS库中该联系人的属性
                RCSAttribute rcsAtt = getRcsContributes(aContext, mRawId);
                // android系统联系人改变后的信息
                ContactAllInfo contactInfo = convertAndroidContact(aContext, mRawId);
                // A null result means the raw contact could not be read, and the entry is skipped.
                // Otherwise the stored id, Luid and flag replace the freshly generated ones, so
                // the rebuilt contact carries the stored row's identity into
                // ContactManager.modify.
                if (contactInfo != null) {
                    contactInfo.getContactInfo()
                            .setId(rcsAtt.rcsId);
                    contactInfo.getContactInfo().setLuid(rcsAtt.Luid);
                    contactInfo.getContactInfo().setFlag(rcsAtt.nabFlag);

                    // Copies buddy and RCS state from stored phones that have the same number;
                    // numbers with no stored match are added to phones for discovery.
                    copyContactPhones(contactInfo, phones);
                    // 删除原始头像
                    if (!TextUtils.isEmpty(rcsAtt.iconPath)) {
                        // convertAndroidContact has already saved a fresh icon file under a new
                        // timestamped name when the system contact has a photo, so the previous
                        // file is removed.
                        File oldIconFile = new File(rcsAtt.iconPath);
                        oldIconFile.delete();
                    }
                    ContactManager.getInstance().modify(contactInfo, false);
                }
            }

            // Exposes this run's lists through getDeleteList and getModifyList.
            setDeleteList(deleteList);
            setModifyList(modifyList);

            // 删除或修改好友后通知更新好友列表
            if (deleteList.size() > 0 || modifyList.size() > 0) {
                // REFRESH_DATA is sent only when something was deleted or modified; additions do
                // not trigger it here.
                Intent intent = new Intent();
                intent.setAction(REFRESH_DATA);
                aContext.sendBroadcast(intent);
            }

            // Runs with the numbers gathered so far, from the first insert pass and the modify
            // loop; numbers from later timer passes are added to the same list after this call.
            if (ConfigurationManager.isContactSyncOK()) {
                autoDiscoveryBuddy(phones);
            }
            LoggerUtil.d("GRP", TAG, "syncAddressBook", "invoke processTimeCost end ");
        }
    }

    /**
     * Takes the first min(size, ONCE_SIZE) pending ids, inserts them, removes them from rawAddlist
     * and schedules itself again after DURATION. Once the list is empty, it calls
     * clearSyncTimer(false). Example: 450 ids run as 200, 200 and 50, and a fourth pass finds the
     * list empty.
     */
    private synchronized void processTimeCost(final List<String> phones) {
        LoggerUtil.d("GRP", TAG, "processTimeCost", "processTimeCost");

        try {
            if (rawAddlist.size() > 0) {
                int thisProcessNumber = 0;
                List<Long> removeRawIdList = new ArrayList<Long>();
                if (rawAddlist.size() <= ONCE_SIZE) {
                    thisProcessNumber = rawAddlist.size();
                } else {
                    thisProcessNumber = ONCE_SIZE;
                }
                for (int i = 0; i < thisProcessNumber; i++) {
                    Long rawId = rawAddlist.get(i);
                    // The ids are copied into a separate list, so rawAddlist can be shortened with
                    // removeAll after the insert without changing the list being iterated.
                    removeRawIdList.add(rawId);
                }
                // 一次最多处理ONCE_SIZE条联系人信息
                bulkInsertAndroidContact(aContext, removeRawIdList, phones);
                // 一次入库后移除已经入库的rawID
                rawAddlist.removeAll(removeRawIdList);
                removeRawIdList.clear();

                try {
                    // mTimer is null after clearSyncTimer or logout, and then the chain stops; the
                    // scheduled task re-enters this synchronized method on the Timer thread.
                    if (mTimer != null) {
                        mTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                Thread.currentThread().setName("processTimeCost");
                                processTimeCost(phones);
                            }

                        }, DURATION);
                    }

                } catch (Exception e) {
                    // Scheduling on a cancelled Timer throws IllegalStateException; it is logged,
                    // and no further pass follows.
                    LoggerUtil.e("GRP", TAG, "processTimeCost", e.getMessage());
                }

            } else {
                clearSyncTimer(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 清除timer及rawAddlist中的rawID
    private synchronized void clearSyncTimer(boolean isCloseContactObserver) {
        // true (start of a sync, logout) only resets the list and the timer; false (end of the
        // timed passes) also finishes a running batch sync first.
        LoggerUtil.d("GRP", TAG, "clearSyncTimer", "clearSyncTimer");
        int size = 0;
        try {
            if (isBatchSyncing && !isCloseContactObserver) {
                LoggerUtil.d("GRP", TAG, "clearSyncTimer", "excuteSync in clearSyncTimer:");
                // This method and syncAddressBook both lock the instance, so the sync queued by
                // excuteSync cannot start before this call returns, and by then isBatchSyncing is
                // false.
                AndroidContactSyncManager.getInstance().excuteSync();
                LoginLogic.getInstance().startOperation(8);
                AbilityManager.getInstance(aContext).startAbilityQueryService(aContext, true);
                isBatchSyncing = false;
            }
            if (rawAddlist != null) {
                size = rawAddlist.size();
            }
            LoggerUtil.d("GRP", TAG, "clearSyncTimer", "clearSyncTimer,rawAddlist size: " + size);

            if (rawAddlist != null) {
                rawAddlist.clear();
            }

            if (mTimer != null) {
                // cancel stops any future pass and purge drops cancelled tasks; the next
                // syncAddressBook that has ids to add makes a fresh Timer.
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops all syncing at logout: cancels the update task, shuts down the executor and clears the
     * timer and the pending ids.
     */
    public void notSyncWhenLogout() {
        // 登出时终止通讯录同步
        LoginLogic.getInstance().startOperation(7);
        recyle();

        if (executor != null) {
            // shutdownNow interrupts a running task and discards queued ones; a later excuteSync
            // creates a new executor.
            executor.shutdownNow();
            executor = null;
        }

        // clearSyncTimer needs the instance lock, which a running sync may still hold, so it runs
        // on its own thread and this call returns at once.
        new Thread() {

            @Override
            public void run() {
                clearSyncTimer(true);
            }

        }.start();
    }

    /**
     * Reads the stored T_CONTACT row whose SYNCID equals rawId. When there is no row, or the query
     * throws, every field keeps its default of 0 or null.
     */
    private RCSAttribute getRcsContributes(Context context, long rawId) {
        LoggerUtil.d("GRP", TAG, "getRcsContributes", "getRcsContributes");
        Cursor c = null;
        RCSAttribute rcsAtt = new RCSAttribute();
        try {
            c = context.getContentResolver().query(RCSTables.TContact.CONTENT_URI,
                    new String[] {
                            "_id", "LUID", "ICON_PATH", "FLAG"
                    }, "SYNCID=" + rawId, null, null);

            if (c.moveToNext()) {
                rcsAtt.rcsId = c.getLong(c.getColumnIndex("_id"));
                rcsAtt.Luid = c.getInt(c.getColumnIndex("LUID"));
                rcsAtt.iconPath = c.getString(c.getColumnIndex("ICON_PATH"));
                rcsAtt.nabFlag = c.getInt(c.getColumnIndex("FLAG"));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rcsAtt;
    }

    // 删除的rawID查询条件，始终包含0
    private String getDeletedRawIdsSelection(List<Long> deletedRawIdList) {
        // The extra 0 makes sure the list is never empty and always ends with a comma to trim:
        // [12, 40] builds " IN (12,40,0," and returns " IN (12,40,0)".
        StringBuilder whereBuilder = new StringBuilder(" IN (");
        if (!deletedRawIdList.isEmpty()) {
            for (long rawId : deletedRawIdList) {
                whereBuilder.append(rawId).append(",");
            }
        }
        whereBuilder.append("0").append(",");
        String whereString = whereBuilder.toString();
        if (whereString.contains(",")) {
            whereString = whereString.substring(0, whereString.length() - 1);
        }
        return whereString + ")";
    }

    // 根据rawID查询条件获取RCS联系人ID的查询条件
    private String getIdSelectionByRawIds(Context context, String deletedRawIds) {
        // Turns a SYNCID selection into an _id selection on T_CONTACT; for example, SYNCID IN
        // (12,40,0) matching rows 5 and 9 gives " IN (5,9)", and with no match there is no comma
        // to trim, so the result is " IN ()".
        LoggerUtil.d("GRP", TAG, "getRcsContributes", "getRcsContributes");
        Cursor c = null;
        StringBuilder whereBuilder = new StringBuilder(" IN (");
        try {
            c = context.getContentResolver().query(RCSTables.TContact.CONTENT_URI,
                    new String[] {
                        "_id"
                    }, "SYNCID" + deletedRawIds, null, null);

            while (c.moveToNext()) {
                whereBuilder.append(c.getLong(c.getColumnIndex("_id"))).append(",");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        String whereString = whereBuilder.toString();
        if (whereString.contains(",")) {
            whereString = whereString.substring(0, whereString.length() - 1);
        }
        return whereString + ")";
    }

    /**
     * Lists system raw contacts that belong to an aggregated contact and have at least one phone
     * row, mapping each _id to its VERSION and DELETED flag; contacts without a phone number are
     * left out of the comparison entirely.
     */
    private Map<Long, VersionDeleteFlagValue> getAndroidRawContact(Context context) {
        LoggerUtil.d("GRP", TAG, "getAndroidRawContact", "getAndroidRawContacts");
        Cursor cursor = null;
        String[] project = {
                RawContacts._ID,
                RawContacts.VERSION,
                RawContacts.DELETED
        };
        String where = new StringBuilder(RawContacts.CONTACT_ID).append("!= 0").toString();
        // getHasPhoneContact returns ids such as 4,7,9; when there are none, the filter becomes
        // _id IN() and matches no raw contact.
        String filterNoNumberContact = new StringBuilder(RawContacts._ID)
                .append(" IN(").append(getHasPhoneContact().toString()).append(")").toString();
        Map<Long, VersionDeleteFlagValue> retValue = new HashMap<Long, VersionDeleteFlagValue>();
        try {
            cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, project,
                    where + " AND " + filterNoNumberContact, null, null);

            while (cursor.moveToNext()) {
                VersionDeleteFlagValue value = new VersionDeleteFlagValue();

                value.setVersion(cursor.getInt(cursor.getColumnIndex(RawContacts.VERSION)));
                value.setDeleteFlag(cursor.getInt(cursor
                        .getColumnIndex(RawContacts.DELETED)));

                retValue.put(cursor.getLong(cursor
                        .getColumnIndex(RawContacts._ID)), value);
            }
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                LoggerUtil.e("GRP", TAG, "getAndroidRawContact", e.getMessage());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retValue;
    }

    private Map<Long, VersionDeleteFlagValue> getRcsRawContact(Context context) {
        LoggerUtil.d("GRP", TAG, "getRcsRawContact", "getRcsRawContact");
        // Maps every T_CONTACT SYNCID to its stored VERSION and DELETEFLAG; rows that share a
        // SYNCID collapse to the last one read.
        Map<Long, VersionDeleteFlagValue> rawContactIdVersionPair =
                new HashMap<Long, VersionDeleteFlagValue>();
        Cursor c = null;
        String[] projections = new String[] {
                "SYNCID",
                "VERSION",
                "DELETEFLAG"
        };

        try {

            c = context.getContentResolver().query(
                    RCSTables.TContact.CONTENT_URI, projections, null, null, null);

            while (c.moveToNext()) {
                VersionDeleteFlagValue value = new VersionDeleteFlagValue();
                value.setVersion(c
                        .getInt(c.getColumnIndex("VERSION")));
                value.setDeleteFlag(c.getInt(c
                        .getColumnIndex("DELETEFLAG")));
                rawContactIdVersionPair.put(
                        c.getLong(c.getColumnIndex("SYNCID")), value);
            }

        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                LoggerUtil.e("GRP", TAG, "getRcsRawContact", e.getMessage());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rawContactIdVersionPair;
    }

    /**
     * Version number and deleted flag for one raw contact, used for either side of the comparison.
     */
    class VersionDeleteFlagValue {
        private int version;

        public void setVersion(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

        private int deleteFlag;

        public void setDeleteFlag(int flag) {
            deleteFlag = flag;
        }

        public int getDeleteFlag() {
            return deleteFlag;
        }
    }

    /**
     * A raw contact flagged deleted goes to delete, one missing from T_CONTACT goes to add, one
     * with a different version goes to modify, and an equal version means unchanged. Stored sync
     * ids left after all four lists are removed are also deleted. Example: system {1:v3, 2:v1,
     * 3:deleted} and stored {1:v2, 4:v1} give add [2], modify [1], delete [3, 4].
     */
    public Map<Integer, List<Long>> getAndroidChangedContacts(final Context context) {
        LoggerUtil.d("GRP", TAG, "getAndroidChangedContacts",
                "getAndroidChangedContacts");
        Map<Integer, List<Long>> raw = new HashMap<Integer, List<Long>>();
        List<Long> addList = new ArrayList<Long>();
        List<Long> deleteList = new ArrayList<Long>();
        List<Long> modifyList = new ArrayList<Long>();
        List<Long> unchangedList = new ArrayList<Long>();

        Map<Long, VersionDeleteFlagValue> androidRawContactPair =
                getAndroidRawContact(context);

        Map<Long, VersionDeleteFlagValue> rcsRawContactPair = getRcsRawContact(context);

        for (Map.Entry<Long, VersionDeleteFlagValue> entry : androidRawContactPair
                .entrySet()) {
            long rawId = entry.getKey();
            VersionDeleteFlagValue value = entry.getValue();
            if (value.getDeleteFlag() == 1) {
                // 如果值为1，这说明相应的联系人已经被删除
                deleteList.add(rawId);
            }
            else if (rcsRawContactPair.get(rawId) == null) {

                // android联系人有，但是RCS联系人无，说明增加
                addList.add(rawId);
            }
            else if (rcsRawContactPair.get(rawId).getVersion() != value.getVersion()) {
                // android联系人与RCS联系人version不同，说明被修改
                modifyList.add(rawId);
            }
            else if (rcsRawContactPair.get(rawId).getVersion() == value.getVersion()) {
                unchangedList.add(rawId);
            }
        }

        // keySet is a view of the local stored map, so the removals below only trim that map,
        // which is not used afterwards.
        Set<Long> rawSet = rcsRawContactPair.keySet();
        rawSet.removeAll(deleteList);
        rawSet.removeAll(addList);
        rawSet.removeAll(modifyList);
        rawSet.removeAll(unchangedList);

        deleteList.addAll(rawSet);

        raw.put(0, addList);
        raw.put(1, deleteList);
        raw.put(2, modifyList);

        return raw;
    }

    /**
     * Builds a ContactAllInfo from one system raw contact: header fields come from RawContacts,
     * then data rows come through populateContactInfo. The result is null when the row is missing
     * or any step throws.
     */
    public ContactAllInfo convertAndroidContact(Context context, long rawId) {
        LoggerUtil.d("GRP", TAG, "convertAndroidContact", "convertAndroidContact");
        Cursor c = null;
        ContactAllInfo inn;
        try {
            c = context.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI, null,
                    ContactsContract.RawContacts._ID + "=" + rawId, null, null);

            if (c.moveToNext()) {
                String displayName = c
                        .getString(c
                                .getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
                String accountName = c
                        .getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                int version = c.getInt(c.getColumnIndex(ContactsContract.RawContacts.VERSION));
                int delete = c.getInt(c.getColumnIndex(ContactsContract.RawContacts.DELETED));
                inn = ContactAllInfo.create();
                ContactInfo contact = inn.getContactInfo();
                contact.setSyncid(rawId);
                contact.setVersion(version);
                contact.setDeleteFlag(delete);
                contact.setAccountName(accountName);
                contact.setName(displayName);
                populateContactInfo(inn, context, rawId);
            } else {
                return null;
            }
        } catch (Exception e) {
            LoggerUtil.e("GRP", TAG, "convertAndroidContact", e.getMessage());
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return inn;
    }

    private Bitmap copyHeadIconToRcs(InputStream in) {
        LoggerUtil.d("GRP", TAG, "copyHeadIconToRcs", "copyHeadIconToRcs");
        BitmapFactory.Options factory = new BitmapFactory.Options();
        factory.inJustDecodeBounds = true;
        factory.inJustDecodeBounds = false;
        int sampe = (int) (factory.outHeight / 100f);

        if (sampe <= 0) {
            sampe = 1;
        }
        factory.inSampleSize = sampe;
        // The decoded photo is passed on to imageScale, which produces a square icon.
        Bitmap selectedImage = BitmapFactory.decodeStream(in, new Rect(-1, -1, -1, -1), factory);
        int iconSize;
        try {
            // The target edge is the icon_size dimension in pixels, or 300 when that resource
            // cannot be found.
            iconSize = (int) ConfigurationManager.getInstance().getContext().getResources()
                    .getDimension(R.dimen.icon_size);
        } catch (Resources.NotFoundException e) {
            iconSize = 300;
            LoggerUtil.d("GRP", TAG, "copyHeadIconToRcs", "NotFoundException icon_size not found");
            e.printStackTrace();
        }

        Bitmap bitmap = imageScale(selectedImage, iconSize, iconSize);
        return bitmap;
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept; for example, 600x400 to
     * 300x300 uses scale_w 0.5 and scale_h 0.75.
     */
    private Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) {
        LoggerUtil.d("GRP", TAG, "imageScale", "imageScale");
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        float scale_w = (float) dst_w / src_w;
        float scale_h = (float) dst_h / src_h;
        Matrix matrix = new Matrix();

        matrix.postScale(scale_w, scale_h);
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, src_w,

                src_h, matrix, true);
        return dstbmp;

    }

    /**
     * Writes the bitmap as PNG into the current profile's icon resources, using a file name made
     * from phoneNum with slashes removed, the millisecond clock and .png. It returns null at once
     * for an empty name or a null bitmap.
     */
    private String saveMyBitmap(String phoneNum, Bitmap bitmap) {
        LoggerUtil.d("GRP", TAG, "saveMyBitmap", "saveMyBitmap");
        if ((phoneNum == null) || (phoneNum.length() == 0) || (bitmap == null)) {
            return null;
        }
        File f = null;
        ProfileInfo profile = null;
        profile = ClientManager.getInstance().getProfileManager().getCurrentProfile();
        FileOutputStream fOut = null;
        try {
            f = profile.retrieveResource(ResourceType.Icon, phoneNum
                    .replace("/", "") + System.currentTimeMillis() + ".png");
            fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (FileNotFoundException e) {
            LoggerUtil.e("GRP", TAG, "saveMyBitmap", e.getMessage());
        } catch (Exception e) {
            LoggerUtil.e("GRP", TAG, "saveMyBitmap", e.getMessage());
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    LoggerUtil.e("GRP", TAG, "saveMyBitmap", e.getMessage());
                }
            }
        }
        return f == null ? null : f.getAbsolutePath();
    }

    public void populateContactInfo(ContactAllInfo contactAllInfo, Context context, long rawContactId) {
        // A fresh Luid is generated first; callers that update an existing row, such as
        // syncAddressBook, overwrite it with the stored one.
        contactAllInfo.getContactInfo().generateLuid();
        Cursor c = null;
        Uri rawContactUri = ContentUris
                .withAppendedId(RawContacts.CONTENT_URI, rawContactId);
        Uri entityUri = Uri
                .withAppendedPath(rawContactUri, ContactsContract.Contacts.Entity.CONTENT_DIRECTORY);

        final String sDataId = ContactsContract.Contacts.Entity.DATA_ID;
        final String sMimeType = ContactsContract.Contacts.Entity.MIMETYPE;
        final String sPhoneNumber = ContactsContract.CommonDataKinds.Phone.NUMBER;
        final String sPhoneType = ContactsContract.CommonDataKinds.Phone.TYPE;

        List<Phone> phones = new ArrayList<Phone>();
        List<Mail> mailList = new ArrayList<Mail>();
        List<Address> addressList = new ArrayList<Address>();
        try {

            // The entity directory lists the raw contact joined with each of its data rows in _id
            // order; a row with a null data_id carries no data and is skipped.
            c = context.getContentResolver().query(entityUri, null, null, null,
                    "_id");

            if (c != null) {
                while (c.moveToNext()) {
                    if (!c.isNull(c.getColumnIndex(sDataId))) {
                        // Data values
                        String mimeType = c.getString(c.getColumnIndex(sMimeType));

                        // Every phone row is kept in order, with its number passed through
                        // StringUtil.getFilterString and its type mapped.
                        if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            String phoneNumber = c.getString(c
                                    .getColumnIndex(sPhoneNumber));
                            int phoneType = c.getInt(c.getColumnIndex(sPhoneType));
                            Phone phone = new Phone();
                            phone.setType(androidPhoneType2RcsPhoneType(phoneType));
                            phone.setNumber(StringUtil.getFilterString(phoneNumber));
                            phones.add(phone);
                            contactAllInfo.setPhones(phones);

                        }
                        // A photo blob is decoded, scaled, saved to a file named after the raw id,
                        // and only that file path is stored on the contact.
                        if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {

                            byte[] data = c.getBlob(c.getColumnIndex(Photo.PHOTO));
                            if (data != null) {
                                InputStream in = null;
                                in = new ByteArrayInputStream(data);
                                if (in != null) {
                                    Bitmap bitmap = copyHeadIconToRcs(in);
                                    String iconPath = saveMyBitmap(rawContactId + "", bitmap);
                                    contactAllInfo.getContactInfo().setIconPath(iconPath);
                                }
                            }
                        }

                        if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                            String sAddress = Email.DATA;
                            String sType = Email.TYPE;

                            int type = c.getInt(c.getColumnIndex(sType));
                            String mailAddress = c.getString(c.getColumnIndex(sAddress));
                            Mail mail = new Mail();

                            mail.setType(androidMailTypeToRcsMailType(type));
                            mail.setAddress(mailAddress);
                            mail.setDataId(c.getInt(c.getColumnIndex(sDataId)));
                            mailList.add(mail);
                            contactAllInfo.setMails(mailList);
                        }
                        if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                            String sAddress = StructuredPostal.FORMATTED_ADDRESS;
                            String sType = StructuredPostal.TYPE;

                            int type = c.getInt(c.getColumnIndex(sType));
                            String addressString = c.getString(c.getColumnIndex(sAddress));
                            // Only the first postal row in _id order is kept; any later address is
                            // ignored.
                            if (addressList.size() == 0) {
                                Address address = new Address();
                                address.setType(androidAddressTypeToRCSAddressType(type));
                                address.setLocation(addressString);
                                address.setDataId(c.getInt(c.getColumnIndex(sDataId)));
                                addressList.add(address);

                            }
                            contactAllInfo.setAddresses(addressList);
                        }

                        if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                            String note = c.getString(c.getColumnIndex(Note.NOTE));
                            contactAllInfo.getContactInfo().setMemo(note);
                        }

                        if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                            String lastName = c
                                    .getString(c.getColumnIndex(StructuredName.FAMILY_NAME));
                            String firstName = c
                                    .getString(c.getColumnIndex(StructuredName.GIVEN_NAME));

                            String middleName = c
                                    .getString(c.getColumnIndex(StructuredName.MIDDLE_NAME));
                            String suffix = c
                                    .getString(c.getColumnIndex(StructuredName.SUFFIX));
                            // Middle, given and suffix names are joined with no separator; for
                            // example, middle J, given Ann and suffix Jr give JAnnJr as the first
                            // name, and the family name becomes the last name.
                            StringBuilder builder = new StringBuilder();
                            if (!TextUtils.isEmpty(middleName)) {
                                builder.append(middleName);
                            }
                            if (!TextUtils.isEmpty(firstName)) {
                                builder.append(firstName);
                            }
                            if (!TextUtils.isEmpty(suffix)) {
                                builder.append(suffix);
                            }
                            contactAllInfo.getContactInfo().setFirstName(builder.toString());
                            contactAllInfo.getContactInfo().setLastName(lastName);
                        }
                        // 操作公司信息
                        if (mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                            // Only the company is read from the Organization row; department and
                            // title are not copied here.
                            String company = c.getString(c.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Organization.COMPANY));
                            contactAllInfo.getContactInfo().setCompany(company);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtil.e("GRP", TAG, "populateContactInfo", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Created at class load; excuteSync replaces it after a shutdown, while execute uses whatever
     * instance is current.
     */
    private static ExecutorService executor = Executors
            .newSingleThreadExecutor();

    /**
     * Public static flag; the only write in this class is the reset to false in cancelSync.
     */
    public static boolean isSyncing = false;

    /**
     * Does the same work as excuteSync but submits to the current executor without creating a new
     * one.
     */
    public void execute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LoggerUtil.d("GRP", TAG, "execute", " SyncTask start sync");
                Thread.currentThread().setName("execute");
                syncAddressBook();
                if (refreshCallBack != null) {
                    refreshCallBack.refreshCallBack();
                }

            }
        });

    }

    // 正在执行options时暂停api能力查询
    private void stopAbilityQuery() {
        // Pauses only when an options run is active, and records the pause in isOnPauseOption.
        LoggerUtil.d("GRP", TAG, "stopAbilityQuery", "stopAbilityQuery");
        if (ConfigurationManager.getInstance().isRunOptions()) {
            isOnPauseOption = true;
            AbilityManager.getInstance(aContext).onPauseOptionOperate();
        }
    }

    // 恢复被暂停的api能力查询
    private void startAbilityQuery() {
        // Resumes only a pause that stopAbilityQuery made, then clears the record of it.
        LoggerUtil.d("GRP", TAG, "startAbilityQuery", "startAbilityQuery");
        if (isOnPauseOption) {
            isOnPauseOption = false;
            AbilityManager.getInstance(aContext).onResumeOptionOperate();
        }
    }

    /**
     * Unlike cancelSync, this keeps the task reference and isSyncing as they are.
     */
    public void cancelUpdateSyncTask() {
        if (updateSyncTask != null) {
            updateSyncTask.cancel(false);
        }
    }

    /**
     * The most recent update task; it is replaced by startUpdateSyncTask and cleared by
     * cancelSync.
     */
    UpdateContactSyncTask updateSyncTask;

    /**
     * The previous task is cancelled without interruption; if its syncAddressBook is still
     * running, it finishes, and the new task's sync waits for the instance lock.
     */
    public void startUpdateSyncTask() {
        AndroidContactSyncManager.getInstance().cancelUpdateSyncTask();
        updateSyncTask = new UpdateContactSyncTask();
        updateSyncTask.execute();
    }

    /**
     * Told on the main thread when an update task completes normally; it is not called for a
     * cancelled task.
     */
    private UpdateSyncCallback updateCallback;

    public void setUpdateSyncCallback(UpdateSyncCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public interface UpdateSyncCallback {
        void onSyncFinish();
    }

    /**
     * Background sync started by startUpdateSyncTask; it marks the run as a batch sync so that
     * system writes during it skip startOperation(8).
     */
    class UpdateContactSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            LoggerUtil.d("GRP", TAG, "doInBackground",
                    " start syncTask in UpdateContactSyncTask ========= ");
            Thread.currentThread().setName("UpdateContactSyncTask");
            // The flag is set before the sync starts; syncAddressBook clears it when nothing is
            // left to add, or clearSyncTimer(false) clears it after the last timed pass.
            isBatchSyncing = true;
            AndroidContactSyncManager.getInstance().syncAddressBook();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once syncAddressBook returns, which may be before later
            // timed insert passes have finished.
            if (updateCallback != null) {
                updateCallback.onSyncFinish();
            }
        }

    }

    /**
     * volatile because it is read and written from the executor thread, the Timer thread, the
     * AsyncTask thread and callers of setIsBatchSyncing.
     */
    private volatile boolean isBatchSyncing = false;

    public void setIsBatchSyncing(
            boolean isBatchSyncing) {
        this.isBatchSyncing = isBatchSyncing;
    }

    /**
     * Drives the follow-up insert passes; it is null whenever no pass is pending.
     */
    private Timer mTimer;
    /**
     * Raw contact ids still waiting to be inserted. syncAddressBook fills it, processTimeCost
     * drains it ONCE_SIZE at a time, and clearSyncTimer empties it.
     */
    private List<Long> rawAddlist;

    /**
     * Writes app contacts into the system address book in chunks of MAX_PROCESS_SIXE and reports
     * progress through sCallback. Empty or null input only logs a message.
     */
    public synchronized void batchSyncRcsContactAdd(List<ContactAllInfo> contactList, final Context context,
            final boolean isCloseObserver, BatchSyncProCallbak sCallback, int initialPro) {

        if (!(contactList == null || contactList.isEmpty())) {
            LoggerUtil.d("GRP", TAG, "batchsyncRcsContactAdd", "batchsyncRcsContactAdd: "
                    + contactList.size());
            if (sCallback != null) {
                // One point is added before any writing, so the caller sees movement at once; the
                // value is capped at 100.
                initialPro += 1;
                sCallback.progressChanged(initialPro > INSERT_ALL_PROGRESS ? INSERT_ALL_PROGRESS :
                        initialPro);
            }

            // Progress per chunk. Example: 100 contacts give index 5, raised to the floor of 10,
            // so timeStep = (int)(50.0 / 100 * 10) = 5. 1000 contacts give index 50 and timeStep =
            // (int)(2.5) = 2 across 20 chunks.
            int timeStepLimit = 10;
            int index = contactList.size() / AUTO_DISCOVERY_BUDDY_SIZE;
            if (index < timeStepLimit) {
                index = timeStepLimit;
            }
            int timeStep = (int) (50.0 / contactList.size() * index);

            // Each pass writes the first 50 contacts and keeps the rest as a subList view; the
            // loop stops at 50 or fewer, and the remainder is written below.
            while (contactList.size() > MAX_PROCESS_SIXE) {
                List<ContactAllInfo> subList = contactList.subList(0, MAX_PROCESS_SIXE);
                initialPro = doBatchSync(subList, context, isCloseObserver, sCallback, timeStep, initialPro);
                contactList = contactList.subList(MAX_PROCESS_SIXE, contactList.size());
                LoggerUtil.d("GRP", TAG, "afer subist", "afer subist: " + contactList.size());
            }

            // Only the last chunk is followed by the final 100 report; any earlier chunk reports
            // at most 99.
            if (!contactList.isEmpty()) {
                doBatchSync(contactList, context, isCloseObserver, sCallback, timeStep, initialPro);
                if (sCallback != null) {
                    sCallback.progressChanged(INSERT_ALL_PROGRESS);
                }
            }
        }
        else {
            LoggerUtil.d("GRP", TAG, "batchsyncRcsContactAdd",
                    "batchsyncRcsContactAdd,contactList.isEmpty ");
        }
    }

    /**
     * Builds one applyBatch of inserts for every contact in the list, applies it, and, when
     * isCloseObserver is true, reads the new raw contact ids and versions back and stores the
     * contacts in the app database. It returns the advanced progress value.
     */
    private int doBatchSync(final List<ContactAllInfo> contactList, final Context context,
            final boolean isCloseObserver, BatchSyncProCallbak sCallback,
            int timeStep, int initialPro) {
        LoggerUtil.d("GRP", TAG, "doBatchSync", "doBatchSync: " + contactList.size());

        int rawContactInsertIndex;
        ContentProviderResult[] results;

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < contactList.size(); i++) {
            ContactAllInfo contactInfo = contactList.get(i);
            // Back references point at this contact's RawContacts insert. For example, if the
            // first contact adds 4 operations, the second contact's raw insert sits at index 4 and
            // all of its data rows refer to 4.
            rawContactInsertIndex = ops.size();
            // Yield points let the provider commit and release its lock between operations in a
            // long batch.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .withYieldAllowed(true).build());

            String sName;
            String FirstName;
            String LastName;

            sName = contactInfo.getContactInfo().getName();
            FirstName = contactInfo.getContactInfo().getFirstName();
            LastName = contactInfo.getContactInfo().getLastName();
            // The name row is written only when the display name is non-empty; null first or last
            // names are stored as empty strings.
            if (sName.length() > 0) {
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.DISPLAY_NAME, sName)
                        .withValue(StructuredName.GIVEN_NAME,
                                FirstName == null ? "" : FirstName)
                        .withValue(
                                StructuredName.FAMILY_NAME,
                                LastName == null ? "" : LastName)
                        .withYieldAllowed(true).build());
            }

            List<Phone> phones = contactInfo.getPhones();
            if (phones != null && phones.size() > 0) {
                for (Phone phone : phones) {
                    String phoneNum = phone.getNumber();
                    if (phoneNum.length() > 0) {
                        int type = rcsPhoneType2AndroidPhoneType(phone.getType());
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNum)
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                                .withYieldAllowed(true).build());
                    }
                }
            }

            List<Mail> mailList = contactInfo.getMails();
            if (mailList != null && mailList.size() > 0) {

                for (Mail mail : mailList) {
                    String mailAddress = mail.getAddress();
                    if (mailAddress.length() > 0) {
                        int mailType = rcsMailTypeToAndroidMailType(mail.getType());

                        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                                .withValue(Email.DATA, mailAddress)
                                .withValue(Email.TYPE, mailType)
                                .withYieldAllowed(true).build());
                    }
                }
            }

            List<Address> addresses = contactInfo.getAddresses();
            if (addresses != null && addresses.size() > 0) {
                for (Address address : addresses) {
                    String addressString = address.getLocation();
                    if (addressString.length() > 0) {
                        int addressType = rcsAddressTypeToAndroidAddressType(address.getType());
                        ops.add(ContentProviderOperation
                                .newInsert(Data.CONTENT_URI)
                                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                                .withValue(StructuredPostal.STREET, addressString)
                                .withValue(StructuredPostal.TYPE, addressType)
                                .withYieldAllowed(true)
                                .build());
                    }
                }
            }

            List<Organization> organzationList = contactInfo.getOrganizations();
            if (organzationList != null && organzationList.size() > 0) {
                Organization organization = organzationList.get(0);
                String company = organization.getCompany();
                String position = organization.getTitle();
                String department = organization.getDepartment();
                // Only the first organization is written, and only when its company is non-empty;
                // the type is always TYPE_WORK, whatever the stored type is.
                if (company.length() > 0) {
                    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                            .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, position)
                            .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department)
                            .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                                    ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                            .withYieldAllowed(true)
                            .build());
                }
            }

            String memo = contactInfo.getContactInfo().getMemo();
            // The memo is written as a Note row when it is non-empty.
            if (memo.length() > 0) {
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                        .withValue(Note.NOTE, memo)
                        .withYieldAllowed(true)
                        .build());
            }

            // A photo row is added only when an icon path is set and UIUtity.bitmapToBytes returns
            // bytes for it.
            if (contactInfo.getContactInfo().getIconPath() != null
                    && contactInfo.getContactInfo().getIconPath().length() > 0) {
                byte[] photo = UIUtity.bitmapToBytes(contactInfo.getContactInfo()
                        .getIconPath());

                if (photo != null) {
                    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                            .withValue(Photo.PHOTO, photo)
                            .withYieldAllowed(true)
                            .build());
                }
            }

        }

        try {
            // startOperation(7) is called only when the caller asked for observer handling; the
            // matching startOperation(8) comes after the app-side store below.
            if (isCloseObserver) {
                LoginLogic.getInstance().startOperation(7);
            }
            results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

            if (sCallback != null) {
                initialPro += timeStep;
                LoggerUtil.d("GRP", TAG, "doBatchSync", "initialProgress: " + initialPro + ",step:"
                        + timeStep);
                // Capped at 99, so that 100 is reported only once batchSyncRcsContactAdd has
                // finished the last chunk.
                sCallback.progressChanged(initialPro >= INSERT_ALL_PROGRESS ? INSERT_ALL_PROGRESS - 1 :
                    initialPro);
            }

            // Only with isCloseObserver are the new rows read back and stored in the app database;
            // otherwise the system insert is the whole job.
            if (isCloseObserver) {

                StringBuilder builder = new StringBuilder();
                builder.append(RawContacts._ID + " IN (");

                for (ContentProviderResult res : results) {
                    // Result URIs from raw contact inserts contain raw_contacts, while data row
                    // results do not; for example, new raw ids 101 and 102 give _id IN
                    // ('101','102') .
                    if (res.uri.toString().contains("raw_contacts")) {
                        long rawID = ContentUris.parseId(res.uri);
                        builder.append("'" + rawID + "'").append(",");
                    }

                }
                String sIdString = builder.toString();

                if (sIdString.contains(",")) {
                    sIdString = sIdString.substring(0, sIdString.length() - 1);
                }
                sIdString += ") ";

                Cursor cursor = null;
                try {
                    cursor = context
                            .getContentResolver()
                            .query(ContactsContract.RawContacts.CONTENT_URI, null, sIdString,
                                    null,
                                    null);
                    cursor.moveToFirst();
                    int index = 0;
                    // Rows are paired with contactList by position: the nth returned row sets the
                    // version and sync id of the nth contact.
                    while (!cursor.isAfterLast()) {

                        int version = cursor.getInt(cursor
                                .getColumnIndex(ContactsContract.RawContacts.VERSION));
                        long rawId = cursor.getLong(cursor
                                .getColumnIndex(ContactsContract.RawContacts._ID));

                        contactList.get(index).getContactInfo().setVersion(version);
                        contactList.get(index).getContactInfo().setSyncid(rawId);

                        index = index + 1;
                        cursor.moveToNext();
                    }

                } catch (Exception e1) {
                    LoggerUtil.e("GRP", TAG, "query RawContacts",
                            "Exception = " + e1.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Stored with the provider's sync id and version, so the next
                // getAndroidChangedContacts finds these contacts unchanged.
                ContactManager.getInstance().addBatchContactInfo(contactList, true);

                if (!isBatchSyncing) {
                    LoginLogic.getInstance().startOperation(8);
                }

            }
        } catch (Exception e) {
            // An applyBatch failure is logged and the progress value is returned without the
            // chunk's step.
            LoggerUtil.e("GRP", TAG, "syncRcsContactAdd", "Exception = " + e.getMessage());
        }
        return initialPro;
    }

    /**
     * Matches the rebuilt contact's phones against the phones stored for its contact id, copies
     * buddy and RCS state onto the matches, and appends the RCS form of every unmatched number to
     * phones.
     */
    private void copyContactPhones(ContactAllInfo contactAllInfo, final List<String> phones) {
        List<Phone> tempPhoneList = ContactManager.getInstance()
                .getPhoneListByContactId(contactAllInfo.getContactInfo().getId());

        List<Phone> addPhoneLis = contactAllInfo.getPhones();

        for (int i = 0; i < addPhoneLis.size(); i++) {
            boolean isAddPhone = true;
            Phone phone = addPhoneLis.get(i);
            for (int j = 0; j < tempPhoneList.size(); j++) {
                Phone tempPhone = tempPhoneList.get(j);
                // A number matches when it equals the stored number as given, or after
                // ValidateUtil.getNumberStandard; the stored type also replaces the system type on
                // a match.
                if (phone.getNumber().equals(tempPhone.getNumber())
                        || ValidateUtil.getNumberStandard(phone.getNumber())
                                .equals(tempPhone.getNumber())) {
                    phone.setBuddyDisplayName(tempPhone.getBuddyDisplayName());
                    phone.setBuddyHomePage(tempPhone.getBuddyHomePage());
                    phone.setBuddyIconPath(tempPhone.getBuddyIconPath());
                    phone.setBuddyNote(tempPhone.getBuddyNote());
                    phone.setBuddyPresRelation(tempPhone.getBuddyPresRelation());
                    phone.setBuddyStatus(tempPhone.getBuddyStatus());
                    phone.setBuddyUri(tempPhone.getBuddyUri());
                    phone.setBuddyCapability(tempPhone.getBuddyCapability());
                    phone.setBuddyCookie(tempPhone.getBuddyCookie());
                    phone.seteTag(tempPhone.geteTag());
                    phone.setIsRcseFriend(tempPhone.getIsRcseFriend());
                    phone.setLastRCSCheckTime(tempPhone.getLastRCSCheckTime());
                    phone.setOptionsComplete(tempPhone.isOptionsComplete());
                    phone.setRcsAdded(tempPhone.isRcsAdded());
                    phone.setRcsCapability(tempPhone.getRcsCapability());
                    phone.setRcsUser(tempPhone.isRcsUser());
                    phone.setStatus(tempPhone.getStatus());
                    phone.setType(tempPhone.getType());
                    phone.setBuddyId(tempPhone.getBuddyId());
                    isAddPhone = false;
                }
            }

            // A number with no stored match is treated as new and becomes a candidate for buddy
            // discovery.
            if (isAddPhone) {
                phones.add(phone.getRCSNumber());
            }
        }
    }

    /**
     * Inserts one app contact into the system address book, then stores it in the app database
     * with the new raw contact id and version. A null contact does nothing.
     */
    public synchronized void syncRcsContactAddContact(final ContactAllInfo contactAllInfo, final Context context,
            final boolean isNeedCloseObserver) {
        LoggerUtil.d("GRP", TAG, "syncRcsContactAdd", "syncRcsContactAdd:" + contactAllInfo);
        if (contactAllInfo != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // AGGREGATION_MODE_SUSPENDED keeps the provider from joining this raw contact with
            // other contacts automatically.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_SUSPENDED)
                    .build());

            String last = contactAllInfo.getContactInfo().getLastName();
            String first = contactAllInfo.getContactInfo().getFirstName();
            // The structured name is always the second operation, index 1; the id read back below
            // depends on that position.
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.FAMILY_NAME, last == null ? "" : last)
                    .withValue(StructuredName.GIVEN_NAME, first == null ? "" : first)
                    .build());

            // 手机号码
            List<Phone> phones = contactAllInfo.getPhones();
            if (phones != null && phones.size() > 0) {
                for (Phone phone : phones) {
                    String phoneNum = phone.getNumber();
                    if (phoneNum.length() > 0) {
                        int type = rcsPhoneType2AndroidPhoneType(phone.getType());
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNum)
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                                .build());
                    }
                }
            }

            // mail
            List<Mail> mailList = contactAllInfo.getMails();
            if (mailList != null && mailList.size() > 0) {

                for (Mail mail : mailList) {
                    String mailAddress = mail.getAddress();
                    if (mailAddress.length() > 0) {
                        int mailType = rcsMailTypeToAndroidMailType(mail.getType());

                        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                                .withValue(Email.DATA, mailAddress)
                                .withValue(Email.TYPE, mailType)
                                .build());
                    }
                }
            }

            // address
            List<Address> addresses = contactAllInfo.getAddresses();
            if (addresses != null && addresses.size() > 0) {
                for (Address address : addresses) {
                    String addressString = address.getLocation();
                    if (addressString.length() > 0) {
                        int addressType = rcsAddressTypeToAndroidAddressType(address.getType());
                        ops.add(ContentProviderOperation
                                .newInsert(Data.CONTENT_URI)
                                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                                .withValue(StructuredPostal.STREET, addressString)
                                .withValue(StructuredPostal.TYPE, addressType)
                                .build());
                    }
                }
            }

            // organization
            List<Organization> organzationList = contactAllInfo.getOrganizations();
            if (organzationList != null && organzationList.size() > 0) {
                Organization organization = organzationList.get(0);
                String company = organization.getCompany();
                String position = organization.getTitle();
                String department = organization.getDepartment();
                if (company.length() > 0) {
                    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                            .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                            .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, position)
                            .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department)
                            .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                                    ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                            .build());
                }
            }

            // 备注
            String memo = contactAllInfo.getContactInfo().getMemo();
            if (memo.length() > 0) {
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                        .withValue(Note.NOTE, memo)
                        .build());
            }
            if (contactAllInfo.getContactInfo().getIconPath() != null
                    && contactAllInfo.getContactInfo().getIconPath().length() > 0) {
                byte[] photo = UIUtity.bitmapToBytes(contactAllInfo.getContactInfo().getIconPath());
                if (photo != null) {
                    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                            .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                            .withValue(Photo.PHOTO, photo)
                            .build());
                }
            }

            try {
                if (isNeedCloseObserver) {
                    LoginLogic.getInstance().startOperation(7);
                }
                ContentProviderResult[] result = context.getContentResolver().applyBatch(
                        ContactsContract.AUTHORITY, ops);
                // The closing startOperation(8) is skipped during a batch sync, as elsewhere in
                // the class.
                if (isNeedCloseObserver && !isBatchSyncing) {
                    LoginLogic.getInstance().startOperation(8);
                }
                // result[1] is the name Data row; its raw_contact_id column gives the new raw
                // contact id.
                long rawDataId = ContentUris.parseId(result[1].uri);
                Cursor cursor = context
                        .getContentResolver()
                        .query(ContentUris.withAppendedId(
                                ContactsContract.Data.CONTENT_URI,
                                rawDataId),
                                null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        long rawId = cursor
                                .getLong(cursor
                                        .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                        // The version is read after the batch, so the app row stores the same
                        // VERSION the provider holds and the next comparison sees no change.
                        Cursor versionCursor = context.getContentResolver().query(
                                ContactsContract.RawContacts.CONTENT_URI,
                                new String[] {
                                    ContactsContract.RawContacts.VERSION
                                },
                                ContactsContract.RawContacts._ID + "='" + rawId
                                        + "'",
                                null, null);
                        if (versionCursor != null && versionCursor.moveToFirst()) {
                            int version = versionCursor.getInt(versionCursor
                                    .getColumnIndex(ContactsContract.RawContacts.VERSION));
                            contactAllInfo.getContactInfo().setSyncid(rawId);
                            contactAllInfo.getContactInfo().setVersion(version);

                            ContactManager.getInstance().add(contactAllInfo, false);
                        }
                        if (versionCursor != null) {
                            versionCursor.close();
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                LoggerUtil.e("GRP", TAG, "syncRcsContactAdd", "Exception = " + e.getMessage());
            }
        }

    }

    /**
     * Reacts to numbers new to the app. With more than AUTO_DISCOVERY_BUDDY_SIZE numbers, it may
     * start a full auto-add and a batch OPTIONS service; with fewer, it handles just those
     * numbers. An empty list does nothing.
     */
    private void autoDiscoveryBuddy(List<String> phones) {
        LoggerUtil.d("BDY", TAG, "autoDiscoveryBuddy", "phones.size():" + phones.size());
        if (phones.size() != 0) {
            LoggerUtil.d("BDY", TAG, "autoDiscoveryBuddy", "isHasLogined():" + ConfigurationManager
                    .isHasLogined());
            // The threshold is strict: 25 new numbers take this branch, while exactly 20 take the
            // smaller per-number path below.
            if (phones.size() > AUTO_DISCOVERY_BUDDY_SIZE) {
                if (!UIUtity.isFirstAutoAddBuddy()) {
                    if (ConfigurationManager.isHasLogined()) {

                        // 自动上传为好友
                        if (!UIUtity.isShieldBubBuddy()) {
                            AutoAddBuddyManager.getInstance()
                                    .startAutoAddBuddy(
                                            AutoAddBuddyManager.AutoAddBuddyFrom.FROM_SYNC_CONTACT);
                        }

                    } else {
                        // When the user is not logged in, the discovery is only recorded in
                        // configuration instead of being started.
                        ConfigurationManager.getInstance().setConfigBuddyDiscoveryDuring(true);
                    }
                }

                // 判断是否完成首次options
                if (ConfigurationManager.getInstance().isFirstOptionsDone()
                        && UIUtity.enabledOperation()
                        && 1 == AbilityManager
                                .getRcsFrameworkType()) {
                    // 新增号码较多时，发起批量OPTIONS
                    Intent intent = new Intent(aContext, AbilityQueryService.class);
                    // The batch OPTIONS service starts only for framework type 1, after the first
                    // options run, and only when UIUtity.enabledOperation allows it.
                    intent.putExtra("isFromSetting", true);
                    aContext.startService(intent);
                }
            } else {
                // The per-number path needs a login; auto-add is skipped when buddy adding is
                // shielded, and capability queries run only for framework type 1.
                if (ConfigurationManager.isHasLogined()) {

                    if (!UIUtity.isShieldBubBuddy()) {
                        AutoAddBuddyManager.getInstance().autoAddBuddyAfterModify(phones);
                    }

                    if (1 == AbilityManager.getRcsFrameworkType()) {
                        AbilityManager.getInstance(aContext).capQueryNewContact(
                                phones);
                    }
                }
            }
        }
    }
    
    /**
     * Sets a new icon path on the stored contact of the phone. When the contacts permission is on,
     * it also pushes the picture into the linked system contact. A null phone, or one with contact
     * id 0, is ignored.
     */
    public void modifyContactHead(Phone phone, String headpicturePath) {
        LoggerUtil.d("GRP", TAG, "modify", "modifyHeadphone = " + phone + "path = "
                + headpicturePath);

        if (phone != null && phone.getContactId() > 0) {
            ContactInfo info = ContactManager.getInstance().getContactInfoById(
                    phone.getContactId(), aContext);

            info.setIconPath(headpicturePath);
            // The path is saved to T_CONTACT.ICON_PATH before the system write, so the app keeps
            // the icon even without permission.
            String where = "_id=" + info.getId();
            ContentValues values = new ContentValues();
            values.put("ICON_PATH", headpicturePath);
            aContext.getContentResolver().update(
                    RCSTables.TContact.CONTENT_URI, values, where, null);
            // 当修改头像的时候，将修改的头像同步到系统通讯录中.
            if(ConfigurationManager.getInstance().hasContactsPermission()) {
                modifySysContactHead(info, aContext);
            }
        }
    }
    private void modifySysContactHead(ContactInfo contactInfo, Context mContext) {
        LoggerUtil.d("GRP", TAG, "modifySysContactHead", "contactInfo.getIconPath():"
                + contactInfo.getIconPath() + "rawContactId:" + contactInfo.getSyncid());

        // The photo is replaced, not updated: every photo row of the raw contact is deleted, then
        // one row is inserted with the bytes read from the icon path.
        byte[] photo = UIUtity.bitmapToBytes(contactInfo.getIconPath());
        long rawContactId = contactInfo.getSyncid();
        String where = Data.RAW_CONTACT_ID + " = '" + rawContactId + "' AND " + Data.MIMETYPE
                + " = '" + Photo.CONTENT_ITEM_TYPE + "'";
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        values.put(Photo.PHOTO, photo);
        values.put(Data.RAW_CONTACT_ID, rawContactId);

        // Written between startOperation(7) and startOperation(8), and the closing call is skipped
        // while a batch sync runs.
        LoginLogic.getInstance().startOperation(7);

        mContext.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, where, null);
        mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        if (!isBatchSyncing) {
            LoginLogic.getInstance().startOperation(8);
        }

    }
    
    //移除mayknow中的数据
    private List<Phone> filterMayKnowLitWhenDelete(List<Phone> phonesToDelete) {
        // Keeps only phones whose number no other stored contact still uses, marking them as
        // may-know entries (type 1) with no contact id; the phone objects passed in are changed in
        // place.
        LoggerUtil.d("GRP", TAG, "filterMayKnowLitWhenDelete",
                "phonesToDelete:" + phonesToDelete.size());
        List<Phone> phoneList = new ArrayList<Phone>();
        for (int i = 0; i < phonesToDelete.size(); i++) {
            Phone phone = phonesToDelete.get(i);
            // 如果删除的电话号码不属于任何其他联系人则保存。
            if (!ContactManager.getInstance().isPhoneExisted(phone.getNumber())) {
                phone.setMayKnowType(1);
                phone.setContactId(0);
                phoneList.add(phone);
            }
        }
        return phoneList;
    }
    
    /**
     * Stored identity of a contact found by SYNCID: row id, Luid, icon path and flag; all stay 0
     * or null when no row matched.
     */
    public class RCSAttribute {
        public long rcsId;
        public int Luid;
        public String iconPath;
        public int nabFlag;
    }
    
    /**
     * Inserts one pass of new system raw contacts into the app tables. Header fields come from
     * RawContacts, name, note, photo and company from one Data query, and the contact rows are
     * bulk-inserted. Phones, mails and addresses follow, linked to the new row ids.
     */
    private void bulkInsertAndroidContact(Context context, List<Long> rawIdList,
            List<String> phones) {
        Cursor rawCursor = null;
        Map<Long, ContactInfo> contactMaps = new HashMap<Long, ContactInfo>();
        List<ContactInfo> contactLists = new ArrayList<ContactInfo>();
        String selection = getInsertRawIdsSelection(rawIdList);
        String where = RawContacts._ID + selection;

        try {
            rawCursor = context
                    .getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
                            where, null, null);

            // Each raw contact row yields one ContactInfo, kept both in a map by raw id for the
            // data pass and in a list for the bulk insert.
            rawCursor.moveToFirst();
            while (!rawCursor.isAfterLast()) {
                ContactInfo contactInfo = new ContactInfo();

                long rawId = rawCursor.getLong(rawCursor
                        .getColumnIndex(ContactsContract.RawContacts._ID));
                String displayName = rawCursor
                        .getString(rawCursor
                                .getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
                String accountName = rawCursor
                        .getString(rawCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                int version = rawCursor.getInt(rawCursor
                        .getColumnIndex(ContactsContract.RawContacts.VERSION));
                int delete = rawCursor.getInt(rawCursor
                        .getColumnIndex(ContactsContract.RawContacts.DELETED));

                contactInfo.setSyncid(rawId);
                contactInfo.setVersion(version);
                contactInfo.setDeleteFlag(delete);
                contactInfo.setAccountName(accountName);
                contactInfo.setName(displayName);

                contactMaps.put(rawId, contactInfo);
                contactLists.add(contactInfo);
                rawCursor.moveToNext();
            }

            SQLiteDatabase mDb = null;
            try {
                // The RCS database transaction wraps all three steps; the provider calls inside
                // run on the same helper's database.
                mDb = RCSProvider.getSQLiteOpenHelper().getWritableDatabase();
                mDb.beginTransaction();
                bulkInsertAndroidContactData(context, selection, contactMaps);

                Map<Long, Long> rawIds = new HashMap<Long, Long>();
                // The third argument names the key whose new row id is read back into rawIds,
                // which maps each sync id to its T_CONTACT _id.
                bulkOfContactInfoInsert(contactLists, RCSTables.TContact.CONTENT_URI,
                        "_id", false, rawIds);

                // Must run after the contact insert, because phones, mails and addresses take
                // their foreign key from rawIds.
                bulkInsertAndroidContactOtherData(context, selection, rawIds, phones);

            } catch (Exception e) {
                LoggerUtil.d("GRP", TAG, "insert database", "Exception" + e.getMessage());
            }

            finally {
                // The transaction is marked successful in finally, so rows written before an
                // exception are committed as well.
                if (mDb != null) {
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();
                }
            }

        } catch (Exception e) {
            LoggerUtil.d("GRP", TAG, "bulkInsertAndroidContact", "Exception" + e.getMessage());
        } finally {
            closeCursor(rawCursor);
        }

    }

    // 批量查询联系人手机号码、邮箱、地址并入库
    private void bulkInsertAndroidContactOtherData(Context context, String selection,
            Map<Long, Long> rawIds, List<String> phones) {
        // Second data pass: reads every data row of the raw contacts except note, name and photo;
        // phones, emails and postal addresses become app rows linked to their new contact ids.
        Cursor dataCursor = null;
        String where = Data.RAW_CONTACT_ID
                + selection
                + " and "
                + Data.MIMETYPE
                + " not in ('"
                + Note.CONTENT_ITEM_TYPE
                + "' , '"
                + StructuredName.CONTENT_ITEM_TYPE
                + "' , '"
                + Photo.CONTENT_ITEM_TYPE
                + "')";

        // Numbers already known as RCS users are looked up once, so that a matching phone can copy
        // the stored RCS state instead of being treated as new.
        List<String> allRCSEPhones = ContactManager.getInstance().getAllRCSEPhones();
        List<Phone> phones2 = new ArrayList<Phone>();
        List<Mail> mails = new ArrayList<Mail>();
        List<Address> addresses = new ArrayList<Address>();
        List<Long> haveAddedMail = new ArrayList<Long>();
        List<Long> haveAddedAddress = new ArrayList<Long>();

        try {
            dataCursor = context
                    .getContentResolver().query(Data.CONTENT_URI, null, where, null, null);

            dataCursor.moveToFirst();
            while (!dataCursor.isAfterLast()) {
                String mimeType = dataCursor.getString(dataCursor
                        .getColumnIndex(ContactsContract.Data.MIMETYPE));

                Long rawId = dataCursor.getLong(dataCursor
                        .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));

                if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    String phoneNumber = dataCursor
                            .getString(dataCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int phoneType = dataCursor.getInt(dataCursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.TYPE));

                    Phone phone = new Phone();
                    phone.setType(androidPhoneType2RcsPhoneType(phoneType));
                    phone.setNumber(StringUtil.getFilterString(phoneNumber));
                    phone.setContactId(rawIds.get(rawId));

                    // A known RCS number copies the user info from the existing phone, strangers
                    // included; any other number is added to phones for buddy discovery.
                    if (allRCSEPhones.contains(phone.getRCSNumber())) {
                        Phone oldPhone = ContactManager.getInstance().getPhoneByNumIncStranger(
                                phone.getRCSNumber());
                        ContactManager.getInstance().copyRCSUserInfo(phone, oldPhone);
                    } else {
                        phones.add(phone.getRCSNumber());
                    }
                    phones2.add(phone);
                }

                if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                    String mailColumn = Email.DATA;
                    String sType = Email.TYPE;

                    int type = dataCursor.getInt(dataCursor.getColumnIndex(sType));
                    String mailAddress = dataCursor.getString(dataCursor
                            .getColumnIndex(mailColumn));
                    Mail mail = new Mail();

                    mail.setType(androidMailTypeToRcsMailType(type));
                    mail.setAddress(mailAddress);
                    mail.setDataId(dataCursor.getInt(dataCursor
                            .getColumnIndex(Data._ID)));
                    // The foreign key comes from rawIds; a raw id without an inserted contact row
                    // leaves it null.
                    mail.setFkContactId(rawIds.get(rawId));

                    mails.add(mail);
                    haveAddedMail.add(rawId);
                }
                // 每个联系人只保存第一个地址
                if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)
                        && !haveAddedAddress.contains(rawId)) {
                    // Only the first postal row of each raw contact is kept; haveAddedAddress
                    // records which raw contacts already have one.
                    String sAddress = StructuredPostal.FORMATTED_ADDRESS;
                    String sType = StructuredPostal.TYPE;

                    int type = dataCursor.getInt(dataCursor.getColumnIndex(sType));
                    String addressString = dataCursor.getString(dataCursor
                            .getColumnIndex(sAddress));
                    Address address = new Address();
                    address.setType(androidAddressTypeToRCSAddressType(type));
                    address.setLocation(addressString);
                    address.setDataId(dataCursor.getInt(dataCursor.getColumnIndex(Data._ID)));
                    address.setFkContactId(rawIds.get(rawId));

                    addresses.add(address);
                    haveAddedAddress.add(rawId);
                }

                dataCursor.moveToNext();
            }
        } catch (Exception e) {
            LoggerUtil.d("GRP", TAG, "bulkInsertAndroidContactOtherData", "Exception"
                    + e.getMessage());
        } finally {
            closeCursor(dataCursor);
        }
        // The three bulk inserts run after the cursor is closed, including when reading stopped
        // early on an exception.
        ContactManager.getInstance().bulkOfPhoneInsert(phones2, RCSTables.TPhone.CONTENT_URI,
                "_id");
        ContactManager.getInstance().bulkOfMailInsert(mails, RCSTables.TMail.CONTENT_URI,
                "_id");

        ContactManager.getInstance().bulkOfAddressInsert(addresses, RCSTables.TAddress.CONTENT_URI,
                "_id");

        // Stranger entries whose numbers now belong to a contact are cleared through
        // ContactManager.
        ContactManager.getInstance().deleteStrangerWhenAddContact(phones2);
    }

    // 批量查询联系人头像、备注、姓名、公司
    private void bulkInsertAndroidContactData(Context context, String selection,
            Map<Long, ContactInfo> contactMaps) {
        // First data pass: fills name, note, photo path and company on the ContactInfo objects in
        // contactMaps before they are bulk-inserted.
        Cursor dataCursor = null;
        String where = Data.RAW_CONTACT_ID
                + selection
                + " and "
                + Data.MIMETYPE
                + " in ('"
                + Note.CONTENT_ITEM_TYPE
                + "' , '"
                + StructuredName.CONTENT_ITEM_TYPE + "' , '"
                + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "' , '"
                + Photo.CONTENT_ITEM_TYPE
                + "')";
        try {
            dataCursor = context
                    .getContentResolver().query(Data.CONTENT_URI, null, where, null, null);

            dataCursor.moveToFirst();
            while (!dataCursor.isAfterLast()) {
                String mimeType = dataCursor.getString(dataCursor
                        .getColumnIndex(ContactsContract.Data.MIMETYPE));

                Long rawId = dataCursor.getLong(dataCursor
                        .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));

                if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                    byte[] data = dataCursor.getBlob(dataCursor.getColumnIndex(Photo.PHOTO));
                    if (data != null) {
                        InputStream in = null;
                        in = new ByteArrayInputStream(data);
                        if (in != null) {
                            Bitmap bitmap = copyHeadIconToRcs(in);
                            String iconPath = saveMyBitmap(rawId + "", bitmap);
                            // The photo is scaled and saved to a file named after the raw id, and
                            // only the path is kept on the contact.
                            contactMaps.get(rawId).setIconPath(iconPath);
                        }
                    }
                }

                if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                    String note = dataCursor.getString(dataCursor.getColumnIndex(Note.NOTE));
                    contactMaps.get(rawId).setMemo(note);
                }

                if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {

                    String lastName = dataCursor
                            .getString(dataCursor.getColumnIndex(StructuredName.FAMILY_NAME));
                    String firstName = dataCursor.getString(dataCursor
                            .getColumnIndex(StructuredName.GIVEN_NAME));

                    String middleName = dataCursor
                            .getString(dataCursor.getColumnIndex(StructuredName.MIDDLE_NAME));
                    String suffix = dataCursor
                            .getString(dataCursor.getColumnIndex(StructuredName.SUFFIX));
                    StringBuilder builder = new StringBuilder();
                    if (!TextUtils.isEmpty(middleName)) {
                        builder.append(middleName);
                    }
                    if (!TextUtils.isEmpty(firstName)) {
                        builder.append(firstName);
                    }
                    if (!TextUtils.isEmpty(suffix)) {
                        builder.append(suffix);
                    }

                    // Middle, given and suffix names are joined with no separator into the first
                    // name, the same rule as in populateContactInfo.
                    contactMaps.get(rawId).setFirstName(builder.toString());
                    contactMaps.get(rawId).setLastName(lastName);

                }
                if (mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                    String company = dataCursor.getString(dataCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));

                    contactMaps.get(rawId).setCompany(company);

                }

                dataCursor.moveToNext();
            }
        } catch (Exception e) {
            LoggerUtil.d("GRP", TAG, "bulkInsertAndroidContactData", "Exception" + e.getMessage());
        } finally {
            closeCursor(dataCursor);
        }

    }

    /**
     * Unlike getDeletedRawIdsSelection, no 0 is appended: [3, 7] gives " IN (3,7)", and an empty
     * list gives " IN ()".
     */
    private String getInsertRawIdsSelection(List<Long> rawIdList) {
        StringBuilder whereBuilder = new StringBuilder(" IN (");
        if (!rawIdList.isEmpty()) {
            for (long rawId : rawIdList) {
                whereBuilder.append(rawId).append(",");
            }
        }
        String whereString = whereBuilder.toString();
        if (whereString.contains(",")) {
            whereString = whereString.substring(0, whereString.length() - 1);
        }
        return whereString + ")";
    }

    /**
     * Assigns a Luid where none is set, sets the flag to 0 or 1 from bSetFlag, and bulk-inserts
     * all rows. It then reads each new row id back from the same ContentValues under the key id
     * and records it in rawIds keyed by sync id.
     */
    private List<ContactInfo> bulkOfContactInfoInsert(List<ContactInfo> cacheList, Uri uri,
            String id, boolean bSetFlag, Map<Long, Long> rawIds) {
        int count = cacheList.size();
        ContentValues[] values = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            if (cacheList.get(i).getLuid() == 0) {
                cacheList.get(i).generateLuid();
            }
            if (bSetFlag) {
                cacheList.get(i).setFlag(0);
            } else {
                cacheList.get(i).setFlag(1);
            }
            values[i] = cacheList.get(i).toContentValues();
        }

        // The id read-back below depends on the provider's bulkInsert storing each new row id
        // under that key in the ContentValues it was given.
        RCSApplication.getInstance().getContentResolver()
                .bulkInsert(uri, values);

        for (int i = 0; i < count; i++) {
            rawIds.put(cacheList.get(i).getSyncid(), (Long) values[i].get(id));
        }
        return cacheList;
    }

    /**
     * Closes a cursor that is non-null and still open, logging any error from close instead of
     * throwing.
     */
    private void closeCursor(Cursor cur) {
        if (cur != null && !cur.isClosed()) {
            try {
                cur.close();
            } catch (Exception e) {
                LoggerUtil.e("GRP", TAG, "closeCursor", "closeCursor exception");
            }
        }
    }
    
    /**
     * Builds a comma-separated list of distinct raw contact ids that own at least one phone row;
     * for example, phone rows for raw ids 4, 4 and 9 give "4,9". An error or an empty result gives
     * an empty buffer.
     */
    private StringBuffer getHasPhoneContact() {
        LoggerUtil.d("GRP", TAG, "getHasPhoneContact", "getHasPhoneContact");
        Cursor cursor = null;
        ArrayList<Long> rawIdList = new ArrayList<Long>();
        StringBuffer buffer = new StringBuffer();
        try {
            cursor = aContext
                    .getContentResolver().query(Data.CONTENT_URI,
                            new String[] { ContactsContract.Data.RAW_CONTACT_ID },
                            ContactsContract.Data.MIMETYPE + " ='"
                                    + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
                            null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Long rawId = cursor.getLong(cursor
                        .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));

                if (!rawIdList.contains(rawId)) {
                    if (buffer.length() > 0) {
                        buffer.append(",");
                    }
                    buffer.append(rawId);
                    rawIdList.add(rawId);
                }

                cursor.moveToNext();
            }

        } catch (Exception e) {
            LoggerUtil.e("GRP", TAG, "getHasPhoneContact", "" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return buffer;
    }
}
