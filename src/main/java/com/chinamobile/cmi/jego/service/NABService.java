/*
 * Synchronizes the local contact table with a network address book session run through MtcNab
 * callbacks. syncByType registers this object as the MtcNab callback, resets the counters and asks
 * NABManager for a slow, two-way or client sync. The library then calls SyncNextData once per
 * contact to upload rows from RCSTables.TContact, SyncUpdateData to pull server changes, and
 * SyncOK or SyncFail to finish. Server changes are buffered in syncDoneList and add2DBContactList
 * and written to the provider and Android contacts in background tasks. A shown progress value,
 * lastTimeProgress, is stepped toward the computed nabProgress by a ProgressThread or a chain of
 * TimerTasks, and syncEnd reports completion once both reach 99 and Const.isSyncOK is set.
 */
package com.chinamobile.cmi.jego.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.client.profile.ProfileManager;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.contact.NABManager;
import com.chinamobile.cmi.jego.bean.contact.Address;
import com.chinamobile.cmi.jego.bean.contact.AddressType;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Mail;
import com.chinamobile.cmi.jego.bean.contact.MailType;
import com.chinamobile.cmi.jego.bean.contact.Organization;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.contact.PhoneType;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.util.HanziToPinyin;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.zenrimex.lemon.mtc.MtcNab;
import com.zenrimex.lemon.mtc.MtcNabCb;
import com.zenrimex.lemon.mtc.MtcNabReturn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds all per-session state in instance fields, so one instance is meant to serve one sync at a
 * time; initNABLoadParam resets the counters but not the cursor, the buffers or the timing list.
 */
public class NABService implements MtcNabCb.Callback {
    private static final String TAG = "NABService";
    private Context mContext;
    public static final String NAB_TYPE = "type";
    /**
     * Number of server updates handled in SyncUpdateData; it is the numerator of getProgress, and
     * compareProgress treats zero as "nothing received yet".
     */
    private int mSyncCountIndex = 0;
    /**
     * Position of the next local row in updateCursor; zero means the cursor must be (re)queried on
     * the next SyncNextData call.
     */
    private int mUploadIndex = 0;
    /**
     * Set once every local row has been handed to the library; it switches getProgress and
     * SyncUpdateData from the upload formula to the download formula.
     */
    private boolean mUploadSuccess = false;
    /**
     * Progress shown to the UI through NABManager.notifyProgress; it is advanced one step at a
     * time by the timer tasks or ProgressThread rather than jumping to nabProgress.
     */
    private int lastTimeProgress = 0;
    /**
     * Progress computed from real work: getProgress during updates, 100 when only sync-done rows
     * remain, or the batch-add callback in SyncOK.
     */
    private int nabProgress = 0;
    /**
     * Last value returned by getProgress; SyncOK and SyncFail pass it to batchSyncRcsContactAdd as
     * its starting progress.
     */
    private int mCurrentProgress;
    private Timer mTimer;
    /**
     * Ids of contacts the server reported as already in sync (oper 0); bulkUpdateSyncDone sets
     * their FLAG to 0 in one update and clears the list.
     */
    private ArrayList<Long> syncDoneList = new ArrayList();
    /**
     * Contacts the server asked to add (oper 1), kept until SyncOK or SyncFail hands them to
     * AndroidContactSyncManager in one batch.
     */
    private ArrayList<ContactAllInfo> add2DBContactList = new ArrayList();
    private static final int ONE_TIME_SYNC = 200;
    private static final int mSyncUploadMax = 100;
    private static final int mSyncDownloadMax = 50;
    private int mErrorCount = 0;
    /**
     * Cursor over the rows to upload, opened when mUploadIndex is zero and read across many
     * SyncNextData calls; SyncOK, SyncFail and the SyncNextData error path close it.
     */
    private Cursor updateCursor = null;
    /**
     * Wall-clock time at the first SyncNextData call after each SyncUpdateData; recordFillDataTime
     * measures from here.
     */
    private long start = 0L;
    /**
     * Counts SyncNextData calls since the last SyncUpdateData; only its zero value is used, to
     * decide when to reset start.
     */
    private int nextDataIndex = 0;
    /**
     * Measured upload batch durations in whole seconds, kept sorted ascending so dealFillDataTime
     * can read the shortest from index 0.
     */
    private ArrayList<Integer> timeList = new ArrayList();
    /**
     * Sleep between ProgressThread steps in milliseconds; static, recomputed by refUIProgress and
     * reset to 30 when the download phase starts.
     */
    private static long progressSpaces = 30L;
    private ProgressThread progressThread = null;
    /**
     * Handle returned by CreateContact for the contact being filled; every FillContactElement call
     * for that contact passes it back.
     */
    private long contactid;
    /**
     * Result of compareProgress: 0 means the shown progress is ahead and must wait, 1 or 2 let
     * updateProgress advance it by one.
     */
    private int equalValue;
    /**
     * Set when the upload query finds no local rows; ProgressTimerTask then runs the whole bar to
     * 100 on its own in upload mode.
     */
    private boolean noContacts;

    public NABService(Context context) {
        this.mContext = context;
    }

    /**
     * Type 0 runs a slow sync and marks the session as a download, type 1 a two-way sync and type
     * 2 a client sync, both marked as upload; any other type only resets the state. The callback
     * must be registered before NABManager starts the session because results arrive through it.
     */
    public void syncByType(int type) {
        MtcNabCb.setCallback(this);
        initNABLoadParam();
        switch (type) {
            case 0:
                Const.isNABUpload = false;
                Const.isNABDownload = true;
                NABManager.getInstance().slowSyncNBAlist();
                break;
            case 1:
                Const.isNABDownload = false;
                Const.isNABUpload = true;
                NABManager.getInstance().twowaySyncNBAlist();
                break;
            case 2:
                Const.isNABDownload = false;
                Const.isNABUpload = true;
                NABManager.getInstance().clientSyncNBAlist();
        }

    }

    /**
     * Clears the direction flags and every progress and counter field; called at the start of each
     * sync and again after syncEnd or a failure so the next session starts from zero.
     */
    public void initNABLoadParam() {
        LoggerUtil.d("GRP", "NABService", "initNABLoadParam", "Enter initNABLoadParam method.");
        Const.isNABUpload = false;
        Const.isNABDownload = false;
        this.mSyncCountIndex = 0;
        this.mUploadIndex = 0;
        this.mUploadSuccess = false;
        this.lastTimeProgress = 0;
        this.nabProgress = 0;
        this.mCurrentProgress = 0;
        this.mErrorCount = 0;
    }

    /**
     * Called by the library when the session succeeds. The cursor is closed first because no more
     * upload rows will be requested. The buffered work runs off the main thread, and the timestamp
     * update and the end check run afterwards on the main thread.
     */
    public void SyncOK(long dwSessId, final String strLastAnchor) {
        LoggerUtil.d("GRP", "NABService", "SyncOK", "dwSessId: " + dwSessId + "strLastAnchor : " + strLastAnchor);
        Const.isSyncOK = true;
        if (this.updateCursor != null) {
            this.updateCursor.close();
        }
        (new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
            }

            protected Void doInBackground(Void... params) {
                try {
                    // A download with nothing to apply locally has no work to track, so a fresh
                    // timer runs ProgressTimerTask in serverNoContacts mode, which ticks the bar
                    // to 100 every 30 ms and ends the sync there.
                    if (Const.isNABDownload && (NABService.this.syncDoneList == null || NABService.this.syncDoneList.isEmpty()) && (NABService.this.add2DBContactList == null || NABService.this.add2DBContactList.isEmpty())) {
                        NABService.this.closeTimer();
                        if (NABService.this.mTimer == null) {
                            NABService.this.mTimer = new Timer();
                        }

                        NABService.this.mTimer.schedule(new NABService.ProgressTimerTask(true), 0L);
                    }

                    // Rows with FLAG 2 are removed from the local table once the server has
                    // accepted the session; the upload query for a full sync skipped them.
                    NABService.this.mContext.getContentResolver().delete(RCSTables.TContact.CONTENT_URI, "FLAG = " + 2, (String[]) null);
                    if (NABService.this.syncDoneList.size() > 0) {
                        LoggerUtil.d("GRP", "NABService", "doInBackground", "bulkUpdateSyncDone in sync ok: " + NABService.this.syncDoneList.size());
                        NABService.this.bulkUpdateSyncDone();
                        // With no pending additions, the sync-done flush is the last piece of
                        // work, so the computed progress is set to 100 to let the shown progress
                        // finish.
                        if (NABService.this.add2DBContactList == null || NABService.this.add2DBContactList.isEmpty()) {
                            NABService.this.nabProgress = 100;
                        }
                    }

                    if (NABService.this.add2DBContactList.size() > 0) {
                        LoggerUtil.d("GRP", "NABService", "doInBackground", "add2DBContactList in sync ok: " + NABService.this.add2DBContactList.size());
                        // The callback keeps nabProgress in step with the batch add, starting from
                        // mCurrentProgress, so ProgressThread can keep advancing the shown bar
                        // while contacts are written.
                        AndroidContactSyncManager.getInstance().batchSyncRcsContactAdd(NABService.this.add2DBContactList, NABService.this.mContext, true, new AndroidContactSyncManager.BatchSyncProCallbak() {
                            public void progressChanged(int progress) {
                                NABService.this.nabProgress = progress;
                            }
                        }, NABService.this.mCurrentProgress);
                        // Cleared after the batch so a later SyncOK or SyncFail does not add the
                        // same contacts twice.
                        NABService.this.add2DBContactList.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                LoggerUtil.d("GRP", "NABService", "SyncOK", "onPostExecute  mCurrentProgress : " + NABService.this.mCurrentProgress + " nabProgress :" + NABService.this.nabProgress + " lastTimeProgress : " + NABService.this.lastTimeProgress);
                // The server anchor is stored on the current profile so the next sync can resume
                // from it.
                NABService.this.updateSyncTimeStamp(strLastAnchor);
                // Only ends here when both values are already at 99 or more; otherwise the running
                // ProgressThread or timer calls syncEnd when the shown progress catches up.
                if (NABService.this.lastTimeProgress >= 99 && NABService.this.nabProgress >= 99) {
                    NABService.this.syncEnd();
                }

            }
        }).execute(new Void[0]);
    }

    /**
     * Called by the library when the session fails. Error 508 restarts the session as a client
     * sync with upload direction and keeps all buffered state; any other error applies what was
     * already received and then reports the error and resets.
     */
    public void SyncFail(final long dwSessId, int iErrorType, final int iErrorCode) {
        LoggerUtil.d("GRP", "NABService", "SyncFail", "SyncFail iErrorType : " + iErrorType + "iErrorCode :" + iErrorCode);
        if (this.updateCursor != null) {
            this.updateCursor.close();
        }

        // Only the cursor is closed before the retry, so mUploadIndex keeps its value and the next
        // SyncNextData reads from it.
        if (iErrorCode == 508) {
            LoggerUtil.d("GRP", "NABService", "SyncFail", "switch to client sync");
            Const.isNABDownload = false;
            Const.isNABUpload = true;
            NABManager.getInstance().clientSyncNBAlist();
        } else {
            (new AsyncTask<Void, Void, Void>() {
                protected void onPreExecute() {
                }

                protected Void doInBackground(Void... params) {
                    try {
                        if (NABService.this.syncDoneList.size() > 0) {
                            LoggerUtil.d("GRP", "NABService", "doInBackground", "bulkUpdateSyncDone in sync SyncFail: " + NABService.this.syncDoneList.size());
                            NABService.this.bulkUpdateSyncDone();
                        }

                        if (NABService.this.add2DBContactList.size() > 0) {
                            LoggerUtil.d("GRP", "NABService", "doInBackground", "add2DBContactList in sync SyncFail: " + NABService.this.add2DBContactList.size());
                            // No progress callback here because the sync is ending with an error
                            // and the bar is not advanced further.
                            AndroidContactSyncManager.getInstance().batchSyncRcsContactAdd(NABService.this.add2DBContactList, NABService.this.mContext, true, (AndroidContactSyncManager.BatchSyncProCallbak) null, NABService.this.mCurrentProgress);
                            NABService.this.add2DBContactList.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                protected void onPostExecute(Void result) {
                    LoggerUtil.d("GRP", "NABService", "onPostExecute", " " + dwSessId + " iError:" + iErrorCode);
                    NABManager manager = NABManager.getInstance();
                    manager.syncFailed();
                    if (manager.getIsyncListener() != null) {
                        manager.getIsyncListener().onError(iErrorCode);
                        // The listener is cleared after one onError so a later event from this
                        // session does not report again.
                        manager.setSyncListner(null);
                    }

                    NABService.this.mErrorCount = 0;
                    // Stops both progress drivers before the reset so no timer task or thread
                    // keeps calling notifyProgress or syncEnd with the cleared values.
                    NABService.this.closeTimer();
                    NABService.this.stopProgressThread();
                    if (NABService.this.syncDoneList.size() > 0) {
                        NABService.this.syncDoneList.clear();
                    }
                    NABService.this.initNABLoadParam();
                }
            }).execute(new Void[0]);
        }

    }

    /**
     * Called by the library each time it wants the next local contact. Each call uploads one row
     * via fillOneContact; when the cursor is exhausted it tells the library the upload is
     * complete. Nothing happens while Const.isCancelNab is set.
     */
    public void SyncNextData(long dwSessId, int iType) {
        LoggerUtil.d("GRP", "NABService", "SyncNextData", "syncNextData:dwSessId : " + dwSessId + " iType : " + iType + " mUploadIndex : " + this.mUploadIndex + " nabIsBegin : " + Const.nabIsBegin + " isCancelNab" + Const.isCancelNab);
        if (!Const.isCancelNab) {
            // The first call after a SyncUpdateData marks the start of a new batch, which
            // recordFillDataTime later measures.
            if (this.nextDataIndex == 0) {
                this.start = System.currentTimeMillis();
                LoggerUtil.d("GRP", "NABService", "SyncNextData", "start : " + this.start);
            }

            int size;
            // The first call of a session starts the shown progress from the value saved in
            // ConfigurationManager rather than from zero.
            if (!Const.nabIsBegin) {
                Const.nabIsBegin = true;
                Const.isBeginProgress = true;
                this.lastTimeProgress = ConfigurationManager.getInstance().getNabProgress();
            }

            MtcNab mtcNab = new MtcNab();

            try {
                // Type 0 means a full upload: every row except those with FLAG 2 is sent.
                // Otherwise only rows whose FLAG is not 0 are sent, that is, changed rows. Rows
                // are sorted by SORT_NAME in both cases.
                boolean syncAll = iType == 0;
                if (this.mUploadIndex == 0) {
                    if (syncAll) {
                        this.updateCursor = this.mContext.getContentResolver().query(RCSTables.TContact.CONTENT_URI, (String[]) null, "FLAG!=2", (String[]) null, "SORT_NAME ASC");
                    } else {
                        this.updateCursor = this.mContext.getContentResolver().query(RCSTables.TContact.CONTENT_URI, (String[]) null, "FLAG!=0", (String[]) null, "SORT_NAME ASC");
                    }

                    LoggerUtil.d("GRP", "NABService", "SyncNextData", " getSyncContactInfos time is : " + (System.currentTimeMillis() - this.start));
                    if (this.updateCursor != null) {
                        LoggerUtil.d("GRP", "NABService", "SyncNextData", " updateCursor count : " + this.updateCursor.getCount());
                        this.updateCursor.moveToFirst();
                    }
                }

                if (this.updateCursor != null && this.updateCursor.getCount() != 0) {
                    size = this.updateCursor.getCount();
                    // Rows remain: one is filled and sent. Once mUploadIndex reaches the row count
                    // or the cursor passes its end, Sync(dwSessId, true) closes the upload and
                    // mUploadIndex goes back to 0 so a later session queries again.
                    if (this.mUploadIndex < size && !this.updateCursor.isAfterLast()) {
                        fillOneContact(dwSessId, mtcNab, syncAll, size);
                        refUIProgress(size);
                    } else {
                        mtcNab.Sync(dwSessId, true);
                        this.mUploadSuccess = true;
                        this.mUploadIndex = 0;
                    }
                } else {
                    LoggerUtil.d("GRP", "NABService", "SyncNextData", "local no contacts");
                    this.noContacts = true;
                    mtcNab.Sync(dwSessId, true);
                    this.uploadOk(dwSessId);
                }
            } catch (Exception e) {
                // On any exception the cursor is closed but mUploadIndex is left as it is, so the
                // next call only re-queries if the index is already 0.
                LoggerUtil.e("GRP", "NABService", "SyncNextData", " SyncNextData:" + e.getMessage());
                if (this.updateCursor != null) {
                    this.updateCursor.close();
                }
            }

            ++this.nextDataIndex;
        }

    }

    /**
     * Sends the contact under updateCursor to the library and then moves the cursor and
     * mUploadIndex one step on. At most one nameless row is skipped per call. When the row reached
     * is nameless and is the last one, the upload is closed instead of creating a contact.
     */
    private void fillOneContact(long dwSessId, MtcNab mtcNab, boolean currentSlowedSyncAll, int size) {
        ContactInfo contactInfo = new ContactInfo(this.updateCursor);
        // Skip a contact without any name unless it is the last one
        if (this.mUploadIndex < size - 1 && StringUtil.isEmpty(contactInfo.getName()) && StringUtil.isEmpty(contactInfo.getFirstName()) && StringUtil.isEmpty(contactInfo.getLastName())) {
            LoggerUtil.d("GRP", "NABService", "SyncNextData", " contact name is empty,ignore:" + contactInfo);
            ++this.mUploadIndex;
            this.updateCursor.moveToNext();
            contactInfo = new ContactInfo(this.updateCursor);
        }

        // Example: with 5 rows and mUploadIndex 4, a nameless fifth row ends the upload with
        // Sync(dwSessId, true) and resets the index, so nothing empty is created.
        if (StringUtil.isEmpty(contactInfo.getName()) && StringUtil.isEmpty(contactInfo.getFirstName()) && StringUtil.isEmpty(contactInfo.getLastName()) && this.mUploadIndex == size - 1) {
            LoggerUtil.d("GRP", "NABService", "SyncNextData", " No legal data to sync:" + contactInfo);
            mtcNab.Sync(dwSessId, true);
            this.mUploadSuccess = true;
            this.mUploadIndex = 0;
        } else {
            // A full sync creates every contact with flag 4; an incremental sync passes the row's
            // own FLAG to the library.
            MtcNabReturn iReturn = mtcNab.CreateContact(dwSessId, currentSlowedSyncAll ? 4 : contactInfo.getFlag());
            this.contactid = iReturn.i_Value;
            // A contact without a luid gets one generated and saved locally before it is sent, so
            // the luid element below and the server's later replies refer to a stored value.
            if (contactInfo.getLuid() == 0) {
                contactInfo.generateLuid();
                ContactManager.getInstance().updateContactLuid(contactInfo);
            }

            LoggerUtil.d("GRP", "NABService", "SyncNextData", " sync next data,iReturn: " + iReturn.iSuccess + "mUploadIndex: " + this.mUploadIndex + ",contactInfo:" + contactInfo);
            // Elements are filled only when CreateContact returned 0 and the contact has some name
            // part; otherwise only an error is logged and the row is still passed over below.
            if (iReturn.iSuccess == 0 && (!StringUtil.isEmpty(contactInfo.getName()) || !StringUtil.isEmpty(contactInfo.getFirstName()) || !StringUtil.isEmpty(contactInfo.getLastName()))) {
                // The luid is sent as a decimal string under the element code that
                // populateContactInfo parses back with Integer.valueOf.
                mtcNab.FillContactElement(dwSessId, this.contactid, 50331648, String.valueOf(contactInfo.getLuid()));
                String displayname;
                if (!StringUtil.isEmpty(contactInfo.getName())) {
                    // With a stored name, the display name is last name followed by first name
                    // without a space; the stored name is only used when that concatenation is
                    // empty.
                    displayname = contactInfo.getLastName() + contactInfo.getFirstName();
                    if (StringUtil.isEmpty(displayname)) {
                        displayname = contactInfo.getName();
                    }

                    mtcNab.FillContactElement(dwSessId, this.contactid, 83886080, displayname);
                } else {
                    // Without a stored name, the display name from the system contact for this
                    // sync id is used, and failing that it is built from the parts: Hanzi last
                    // names come first with no space, others as "first last".
                    displayname = ContactManager.getInstance().getSysContactDisplayName(contactInfo.getSyncid());
                    if (StringUtil.isEmpty(displayname)) {
                        if (HanziToPinyin.containsHanzi(contactInfo.getLastName())) {
                            displayname = contactInfo.getLastName() + contactInfo.getFirstName();
                        } else {
                            displayname = contactInfo.getFirstName() + " " + contactInfo.getLastName();
                        }
                    }

                    mtcNab.FillContactElement(dwSessId, this.contactid, 83886080, displayname);
                }

                if (!StringUtil.isEmpty(contactInfo.getFirstName())) {
                    mtcNab.FillContactElement(dwSessId, this.contactid, 67108866, contactInfo.getFirstName());
                }

                if (!StringUtil.isEmpty(contactInfo.getLastName())) {
                    mtcNab.FillContactElement(dwSessId, this.contactid, 67108865, contactInfo.getLastName());
                }

                List phoneList = ContactManager.getInstance().getPhoneListByContactId(contactInfo.getId());
                PhoneType phoneType;
                if (phoneList != null && !phoneList.isEmpty()) {
                    Iterator phoneIterator = phoneList.iterator();

                    while (phoneIterator.hasNext()) {
                        Phone phone = (Phone) phoneIterator.next();
                        if (!StringUtil.isEmpty(phone.getNumber())) {
                            LoggerUtil.d("GRP", "NABService", "SyncNextData", "phoneNumber:" + phone.getNumber());
                            phoneType = phone.getType();
                            // Only mobile, work, home and other numbers are sent, each under its
                            // own element code; a phone of any other type, or with an empty
                            // number, is left out.
                            if (phoneType == PhoneType.TYPE_MOBILE) {
                                mtcNab.FillContactElement(dwSessId, this.contactid, 134217730, phone.getNumber());
                            }

                            if (phoneType == PhoneType.TYPE_WORK) {
                                mtcNab.FillContactElement(dwSessId, this.contactid, 134217872, phone.getNumber());
                            }

                            if (phoneType == PhoneType.TYPE_HOME) {
                                mtcNab.FillContactElement(dwSessId, this.contactid, 134217888, phone.getNumber());
                            }

                            if (phoneType == PhoneType.TYPE_OTHER) {
                                mtcNab.FillContactElement(dwSessId, this.contactid, 134217856, phone.getNumber());
                            }
                        }
                    }
                }

                List mailList = ContactManager.getInstance().getMailListByContactId(contactInfo.getId());
                Iterator iterator;
                if (mailList != null && !mailList.isEmpty()) {
                    iterator = mailList.iterator();

                    // Skips mails with an empty address. Every type goes as the one e-mail element.
                    mailLoop:
                    while (true) {
                        Mail mail;
                        do {
                            if (!iterator.hasNext()) {
                                break mailLoop;
                            }

                            mail = (Mail) iterator.next();
                        } while (StringUtil.isEmpty(mail.getAddress()));

                        LoggerUtil.d("GRP", "NABService", "SyncNextData", " fill email:" + mail.getAddress() + ",contactInfo:" + contactInfo);
                        mtcNab.FillContactElement(dwSessId, this.contactid, 167772161, mail.getAddress());
                    }
                }

                List addressList = ContactManager.getInstance().getAddressListByContactId(contactInfo.getId());
                if (addressList != null && !addressList.isEmpty()) {
                    iterator = addressList.iterator();

                    while (iterator.hasNext()) {
                        Address address = (Address) iterator.next();
                        if (!StringUtil.isEmpty(address.getLocation())) {
                            // Each non-empty location is sent under one code regardless of its
                            // AddressType; FillContactAddressOK is then called once for the list,
                            // even when every location was empty.
                            mtcNab.FillContactElement(dwSessId, this.contactid, 117441040, address.getLocation());
                        }
                    }

                    mtcNab.FillContactAddressOK(dwSessId, this.contactid);
                }

                List orgList = ContactManager.getInstance().getOrgListByContactId(contactInfo.getId());
                if (orgList != null && !orgList.isEmpty()) {
                    Iterator orgIterator = orgList.iterator();

                    while (orgIterator.hasNext()) {
                        Organization organization = (Organization) orgIterator.next();
                        if (!StringUtil.isEmpty(organization.getCompany())) {
                            mtcNab.FillContactElement(dwSessId, this.contactid, 201326593, organization.getCompany());
                        }

                        // The department is sent whenever it is non-null, including an empty
                        // string, while company and title are sent only when non-empty.
                        if (organization.getDepartment() != null) {
                            mtcNab.FillContactElement(dwSessId, this.contactid, 201326594, organization.getDepartment());
                        }

                        if (!StringUtil.isEmpty(organization.getTitle())) {
                            mtcNab.FillContactElement(dwSessId, this.contactid, 218103808, organization.getTitle());
                        }
                    }
                }

                if (!StringUtil.isEmpty(contactInfo.getMemo())) {
                    mtcNab.FillContactElement(dwSessId, this.contactid, 234881024, contactInfo.getMemo());
                }

                // FillContactOK closes the contact in the library; it is reached only on the
                // success branch above.
                mtcNab.FillContactOK(dwSessId, this.contactid);
            } else {
                LoggerUtil.e("GRP", "NABService", "SyncNextData", " mtcNab.FillContact Failed,iReturn:" + iReturn.iSuccess + ",contactInfo:" + contactInfo);
            }

            // The cursor and index advance whether or not the contact was filled, so a failed row
            // is not retried in this session.
            this.updateCursor.moveToNext();
            ++this.mUploadIndex;
        }
    }

    /**
     * Stores the seconds from start to now, truncated, and re-sorts the list so the smallest value
     * is first; for example 2 700 ms since start adds 2.
     */
    private void recordFillDataTime() {
        long end = System.currentTimeMillis();
        int value = (int) ((end - this.start) / 1000L);
        this.timeList.add(Integer.valueOf(value));
        Collections.sort(this.timeList);
    }

    /**
     * Returns the shortest measured batch time in milliseconds, or 3000 before any batch was
     * measured; a batch shorter than one second gives 0.
     */
    private int dealFillDataTime() {
        int time = 3000;
        if (this.timeList != null && !this.timeList.isEmpty()) {
            time = ((Integer) this.timeList.get(0)).intValue() * 1000;
        }

        LoggerUtil.d("GRP", "NABService", "dealFillDataTime", "time is : " + time);
        return time;
    }

    /**
     * Called by the library when server changes are ready. Each update is read element by element,
     * given a display name if it has none, applied or buffered by updateContactInfo, and
     * acknowledged with DataUpdataOk carrying the luid and result. The loop ends when
     * GetContactUpdate returns 0.
     */
    public void SyncUpdateData(long dwSessId) {
        // Resetting nextDataIndex makes the next SyncNextData start a new timing batch;
        // recordFillDataTime closes the one that ends here.
        this.nextDataIndex = 0;
        this.recordFillDataTime();
        LoggerUtil.d("GRP", "NABService", "SyncUpdateData", "debug-SyncUpdateData-dwSessId: " + dwSessId + ", mSyncCountIndex:" + this.mSyncCountIndex);
        MtcNab mtcNab = new MtcNab();
        MtcNabReturn oReturn = mtcNab.GetContactUpdate(dwSessId);
        int count = 0;
        // The denominator for getProgress is the number of local upload rows while uploading or
        // before the upload finished, and the server's update count once the upload succeeded in a
        // download session.
        if (Const.isNABUpload) {
            count = this.updateCursor == null ? 0 : this.updateCursor.getCount();
        } else if (Const.isNABDownload && !this.mUploadSuccess) {
            count = this.updateCursor == null ? 0 : this.updateCursor.getCount();
        } else if (Const.isNABDownload && this.mUploadSuccess) {
            count = mtcNab.GetContactUpdateCount(dwSessId);
        }

        LoggerUtil.d("GRP", "NABService", "SyncUpdateData", "debug-SyncUpdateData-dwSessId:count " + count + "  oReturn.i_Value" + oReturn.i_Value);

        while ((long) oReturn.i_Value != 0L) {
            long contactUpdate = (long) oReturn.i_Value;
            ContactAllInfo info = ContactAllInfo.create();
            this.populateContactInfo(dwSessId, contactUpdate, info, mtcNab);
            // The server's display name element is not stored by populateContactInfo, so a name is
            // rebuilt from the parts using the same Hanzi rule as the upload side.
            if (StringUtil.isEmpty(info.getContactInfo().getName())) {
                if (HanziToPinyin.containsHanzi(info.getContactInfo().getLastName())) {
                    info.getContactInfo().setName(info.getContactInfo().getLastName() + info.getContactInfo().getFirstName());
                } else {
                    info.getContactInfo().setName(info.getContactInfo().getFirstName() + " " + info.getContactInfo().getLastName());
                }
            }

            LoggerUtil.d("GRP", "NABService", "SyncUpdateData", " update data in SyncUpdateData from server:" + info);
            boolean dataUpdataOk = this.updateContactInfo(info, info.getContactInfo().getId(), info.getContactInfo().getOper());
            LoggerUtil.d("GRP", "NABService", "SyncUpdateData", "DataUpdataOk:" + info + ",result: " + dataUpdataOk);
            // The acknowledgement reports whether the local change was applied, and the error
            // count is re-read after each one so syncEnd can report the final value.
            mtcNab.DataUpdataOk(dwSessId, contactUpdate, String.valueOf(info.getContactInfo().getLuid()), dataUpdataOk);
            this.mErrorCount = mtcNab.GetErrorCount(dwSessId);
            LoggerUtil.d("GRP", "NABService", "SyncUpdateData", " mErrorCount : " + this.mErrorCount);
            oReturn = mtcNab.GetContactUpdate(dwSessId);
            ++this.mSyncCountIndex;
            this.nabProgress = this.getProgress(this.mSyncCountIndex, count);
        }

    }

    /**
     * Sets equalValue to 1 before any server update was handled, to 0 when the shown progress is
     * ahead of the computed one, to 1 when it is behind and to 2 when they are equal.
     */
    private void compareProgress() {
        if (this.mSyncCountIndex <= 0) {
            this.equalValue = 1;
        } else if (this.lastTimeProgress > this.nabProgress) {
            this.equalValue = 0;
        } else if (this.lastTimeProgress < this.nabProgress) {
            this.equalValue = 1;
        } else if (this.lastTimeProgress == this.nabProgress) {
            this.equalValue = 2;
        }

        LoggerUtil.d("GRP", "NABService", "compareProgress", " nabProgress value is : " + this.nabProgress + " lastTimeProgress value is : " + this.lastTimeProgress + " equalValue value is : " + this.equalValue + " mSyncCountIndex is : " + this.mSyncCountIndex);
    }

    /**
     * Maps number of count handled items onto a progress range and stores it in mCurrentProgress.
     * Uploading scales to 0..100 and download before upload to 0..50, both offset by the saved
     * progress cur; download after upload maps to 50..60.
     */
    private int getProgress(int number, int count) {
        int progress = 0;
        int cur = ConfigurationManager.getInstance().getNabProgress();
        if (Const.isNABUpload) {
            if (count > 0) {
                // The saved percentage cur is converted into a head start of items so the bar does
                // not fall back; for example cur 20, count 100, number 10 gives a head start of 20
                // and (10 + 20) * 100 / (100 + 20) = 25.
                progress = (number + cur * count / 100) * 100 / (count + cur * count / 100);
            }

            if (progress > 100) {
                progress = 100;
            }
        } else if (Const.isNABDownload && !this.mUploadSuccess) {
            if (count > 0) {
                // Same scheme on a 50 scale; for example cur 10, count 100, number 30 gives a head
                // start of 20 and (30 + 20) * 50 / 120 = 20 after integer division.
                progress = (number + cur * count / 50) * 50 / (count + cur * count / 50);
            }

            if (progress > 50) {
                progress = 50;
            }
        } else if (Const.isNABDownload && this.mUploadSuccess) {
            if (count > 0) {
                // Download after upload adds at most ten points on top of 50; for example 5 of 10
                // updates gives 5 * 10 / 10 + 50 = 55, capped at 60.
                progress = number * 10 / count + 50;
            }

            if (progress > 60) {
                progress = 60;
            }

            // With no update count this returns 50 directly, leaving mCurrentProgress at its
            // previous value.
            if (count == 0) {
                return 50;
            }
        }

        LoggerUtil.d("GRP", "NABService", "getProgress", "progress:" + progress);
        this.mCurrentProgress = progress;
        return this.mCurrentProgress;
    }

    /**
     * Reads every element of one server update until GetContactElement returns a non-zero status,
     * copying each recognised code into info; unknown codes are ignored. The lists are attached
     * afterwards, and fillContactByLuid is then given the contact with the luid read from the
     * update.
     */
    private void populateContactInfo(long dwSessId, long contactUpdate, ContactAllInfo info, MtcNab mtcNab) {
        MtcNabReturn myReturn = mtcNab.GetContactElement(dwSessId, contactUpdate);
        ArrayList addressList = new ArrayList();
        ArrayList mailList = new ArrayList();
        ArrayList phoneList = new ArrayList();
        ArrayList webList = new ArrayList();
        ArrayList organizationList = new ArrayList();
        Organization organization = new Organization();

        for (; myReturn.iSuccess == 0; myReturn = mtcNab.GetContactElement(dwSessId, contactUpdate)) {
            String st = null;
            if (myReturn.s_Value != null) {
                // A null s_Value leaves st null, so setters below receive null for elements
                // without a string.
                st = new String(myReturn.s_Value);
            }

            switch (myReturn.i_Item) {
                case 33554432:
                    // The operation code read here decides in updateContactInfo whether the update
                    // is a sync-done, add, delete or modify.
                    info.getContactInfo().setOper(myReturn.i_Value);
                    break;
                case 50331648:
                    if (st != null) {
                        LoggerUtil.d("GRP", "NABService", "populateContactInfo", " sync next data,LUID:" + st);
                        info.getContactInfo().setLuid(Integer.valueOf(st));
                    }
                    break;
                case 67108865:
                    LoggerUtil.d("GRP", "NABService", "populateContactInfo", " sync next data,setLastName:" + st);
                    info.getContactInfo().setLastName(st);
                    break;
                case 67108866:
                    LoggerUtil.d("GRP", "NABService", "populateContactInfo", " sync next data,setFirstName:" + st);
                    info.getContactInfo().setFirstName(st);
                    break;
                case 83886080:
                    LoggerUtil.d("GRP", "NABService", "populateContactInfo", " sync next data,name:" + st);
                    break;
                // All three address codes produce an Address of type Other; any distinction
                // between them is lost.
                case 117440768:
                case 117441024:
                case 117441040:
                    Address address = new Address();
                    address.setType(AddressType.Other);
                    address.setLocation(st);
                    addressList.add(address);
                    break;
                case 134217730:
                    Phone mobilePhone = new Phone();
                    mobilePhone.setType(PhoneType.TYPE_MOBILE);
                    mobilePhone.setNumber(st);
                    phoneList.add(mobilePhone);
                    break;
                case 134217856:
                    Phone otherPhone = new Phone();
                    otherPhone.setType(PhoneType.TYPE_OTHER);
                    otherPhone.setNumber(st);
                    phoneList.add(otherPhone);
                    break;
                case 134217872:
                    Phone workPhone = new Phone();
                    workPhone.setType(PhoneType.TYPE_WORK);
                    workPhone.setNumber(st);
                    phoneList.add(workPhone);
                    break;
                case 134217888:
                    Phone homePhone = new Phone();
                    homePhone.setType(PhoneType.TYPE_HOME);
                    homePhone.setNumber(st);
                    phoneList.add(homePhone);
                    break;
                case 167772161:
                    Mail mail = new Mail();
                    mail.setType(MailType.TYPE_OTHER);
                    mail.setAddress(st);
                    mailList.add(mail);
                    break;
                case 201326593:
                    organization.setCompany(st);
                    break;
                case 201326594:
                    organization.setDepartment(st);
                    break;
                case 218103808:
                    organization.setTitle(st);
                    break;
                case 234881024:
                    info.getContactInfo().setMemo(st);
            }
        }

        // One Organization is always attached, even when no company, department or title arrived,
        // and the web list is always empty.
        organizationList.add(organization);
        info.setAddresses(addressList);
        info.setMails(mailList);
        info.setWebs(webList);
        info.setPhones(phoneList);
        info.setOrganizations(organizationList);
        ContactManager.getInstance().fillContactByLuid(info.getContactInfo());
    }

    /**
     * Applies one server update by its operation: 0 records the id for a FLAG reset, 1 queues a
     * new contact, 2 removes it locally, 3 modifies it locally and in Android contacts. Any other
     * code returns true without action.
     */
    private boolean updateContactInfo(ContactAllInfo info, long currentId, int currentOper) {
        boolean result = true;
        if (currentOper == 0) {
            LoggerUtil.d("GRP", "NABService", "updateContactInfo", "NAB sync done info:" + info);
            this.syncDone(info);
        } else if (currentOper == 1) {
            // An add is accepted only when some name part is present and the id is 0 or -1; its
            // luid is regenerated before it is queued, and that luid is what SyncUpdateData sends
            // back to the server.
            if (!StringUtil.isEmpty(info.getContactInfo().getName()) || !StringUtil.isEmpty(info.getContactInfo().getFirstName()) || !StringUtil.isEmpty(info.getContactInfo().getLastName())) {
                if (info.getContactInfo().getId() == 0L || info.getContactInfo().getId() == -1L) {
                    LoggerUtil.d("GRP", "NABService", "updateContactInfo", "NAB add info:" + info);
                    info.getContactInfo().generateLuid();
                    this.add2DBContactList.add(info);
                    result = true;
                    return result;
                }
            }

            LoggerUtil.e("GRP", "NABService", "updateContactInfo", "invalid add data from server info:" + info);
            result = false;
        } else if (currentOper == 2) {
            LoggerUtil.d("GRP", "NABService", "updateContactInfo", "NAB delete info:" + info);
            ContactManager.getInstance().remove(info, true);
        } else if (currentOper == 3) {
            LoggerUtil.d("GRP", "NABService", "updateContactInfo", "NAB modify info:" + info + ", id:" + currentId);
            if (!StringUtil.isEmpty(info.getContactInfo().getName()) || !StringUtil.isEmpty(info.getContactInfo().getFirstName()) || !StringUtil.isEmpty(info.getContactInfo().getLastName())) {
                // The previous state is read before modify so syncRcsContactModify receives both
                // old and new versions; it runs only when contacts permission is granted.
                ContactAllInfo preContact = ContactAllInfo.getContactEditBeanByContactId(RCSApplication.getInstance().getContentResolver(), info.getContactInfo().getId());
                result = ContactManager.getInstance().modify(info, true);
                if (ConfigurationManager.getInstance().hasContactsPermission()) {
                    AndroidContactSyncManager.getInstance().syncRcsContactModify(info, RCSApplication.getInstance(), preContact);
                }

                return result;
            }

            LoggerUtil.e("GRP", "NABService", "updateContactInfo", "invalid delete data from server info:" + info);
            result = false;
        }

        return result;
    }

    /**
     * Buffers the id of a contact the server reported as in sync. When the list already holds more
     * than 200 ids it is flushed first, so at most 201 ids are held at once.
     */
    private void syncDone(ContactAllInfo info) {
        if (info != null) {
            if (this.syncDoneList.size() > 200) {
                this.bulkUpdateSyncDone();
            }

            this.syncDoneList.add(Long.valueOf(info.getContactInfo().getId()));
        }

    }

    /**
     * Builds a selection such as "_id IN (5,9)" from the buffered ids, trimming the last comma,
     * and sets FLAG to 0 on those rows unless their FLAG is 2. Every caller checks that the list
     * is non-empty first.
     */
    private void bulkUpdateSyncDone() {
        ContentValues newValue = new ContentValues();
        newValue.put("FLAG", Integer.valueOf(0));
        StringBuilder where = new StringBuilder("_id").append(" IN (");
        Iterator iterator = this.syncDoneList.iterator();

        while (iterator.hasNext()) {
            long cid = ((Long) iterator.next()).longValue();
            where.append(cid).append(",");
        }

        String selection = where.toString();
        if (selection.contains(",")) {
            selection = selection.substring(0, selection.length() - 1);
        }

        selection = selection + ")";
        this.mContext.getContentResolver().update(RCSTables.TContact.CONTENT_URI, newValue, "FLAG != 2 AND " + selection, (String[]) null);
        this.syncDoneList.clear();
    }

    private void updateSyncTimeStamp(String strLastAnchor) {
        ProfileManager pManager = ClientManager.getInstance().getProfileManager();
        ProfileInfo pInfo = pManager.getCurrentProfile();
        pInfo.setSyncTimeStamp(strLastAnchor);
    }

    /**
     * close() stops the loop at its next check and interrupt() wakes it from sleep; both are
     * needed because the loop sleeps up to progressSpaces milliseconds.
     */
    public void stopProgressThread() {
        LoggerUtil.d("GRP", "NABService", "SyncOK", "stopProgressThread Enter stopProgressThread method, progressThread : " + this.progressThread);
        if (this.progressThread != null) {
            this.progressThread.close();
            this.progressThread.interrupt();
        }

    }

    /**
     * The timer is nulled after cancelling so later code creates a new one, and pending
     * ProgressTimerTasks, which check mTimer before rescheduling, stop their chain.
     */
    public void closeTimer() {
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer.purge();
            this.mTimer = null;
        }

    }

    /**
     * Does nothing unless SyncOK has set Const.isSyncOK. Otherwise it pushes 100 to the UI,
     * reports the error count to the listener once, stops both progress drivers and resets the
     * counters.
     */
    private void syncEnd() {
        LoggerUtil.d("GRP", "NABService", "syncEnd", "sync is done, isSyncOK : " + Const.isSyncOK);
        if (Const.isSyncOK) {
            NABManager mng = NABManager.getInstance();
            mng.notifyProgress(100);
            mng.syncOK();
            if (mng.getIsyncListener() != null) {
                mng.getIsyncListener().onEnd(this.mErrorCount);
                mng.setSyncListner(null);
            }

            this.mErrorCount = 0;
            this.closeTimer();
            this.stopProgressThread();
            this.initNABLoadParam();
        }
    }

    /**
     * Starts the timer chain at once with the session id; it drives the bar while no
     * ProgressThread is running, such as when no local contacts exist.
     */
    private void uploadOk(long dwSessId) {
        if (this.mTimer == null) {
            this.mTimer = new Timer();
        }

        this.mTimer.schedule(new ProgressTimerTask(dwSessId), 0L);
    }

    /**
     * Pushes the shown progress to the UI, then either ends the sync when both values reached 99
     * or advances the shown value by one while it is below 99 and not ahead of the computed one.
     */
    private void updateProgress() {
        NABManager.getInstance().notifyProgress(this.lastTimeProgress);
        if (this.lastTimeProgress >= 99 && this.nabProgress >= 99) {
            this.syncEnd();
        } else if (this.lastTimeProgress < 99) {
            LoggerUtil.d("GRP", "NABService", "uploadProgress", "equalValue is : " + this.equalValue);
            switch (this.equalValue) {
                case 0:
                    LoggerUtil.d("GRP", "NABService", "uploadProgress", "wait");
                    break;
                case 1:
                case 2:
                    ++this.lastTimeProgress;
            }
        }

    }

    /**
     * Estimates total upload time from the shortest measured batch and spreads it over the
     * remaining progress. For example, with no measurement: 3000 / 50 = 60 ms per contact, 100
     * contacts give 6000 ms, and with saved progress 30 the step is 6000 / 60 = 100 ms.
     */
    private void refUIProgress(int contactSize) {
        int onePersonTime = this.dealFillDataTime() / 50;
        int allPersonTime = onePersonTime * contactSize;
        int progress = ConfigurationManager.getInstance().getNabProgress();
        // Spread the remaining progress up to 90 over the estimated upload time, at least 30 ms per step
        progressSpaces = (long) (allPersonTime / (90 - progress));
        progressSpaces = progressSpaces >= 30L ? progressSpaces : 30L;
        boolean isUpload = Const.isNABUpload;
        LoggerUtil.d("GRP", "NABService", "refUIProgress", "contactSize : " + contactSize + " mUploadIndex : " + this.mUploadIndex + " progressSpaces : " + progressSpaces + " isUpload : " + isUpload);
        // The thread is started once per session, after the first contact was sent and
        // mUploadIndex became 1; later calls only update progressSpaces, which the running thread
        // reads on each loop.
        if (this.mUploadIndex == 1) {
            this.progressThread = new ProgressThread(contactSize);
            this.progressThread.start();
        }

    }

    /**
     * One tick of the timer-driven progress bar. Each run notifies the current value and schedules
     * a new task 30 ms later while there is room to grow, so the chain moves the bar by one per 30
     * ms.
     */
    private class ProgressTimerTask extends TimerTask {
        private boolean serverNoContacts;
        private long dwSessId;

        public ProgressTimerTask(long dwSessId) {
            this.dwSessId = dwSessId;
        }

        public ProgressTimerTask(boolean serverNoContacts) {
            this.serverNoContacts = serverNoContacts;
        }

        public ProgressTimerTask() {
        }

        /**
         * In download mode the chain ends the sync at 100 when the server had nothing to apply, or
         * otherwise climbs to 50 and hands over to a ProgressThread. In upload mode it only runs
         * when there were no local contacts and climbs to 100.
         */
        public void run() {
            LoggerUtil.d("GRP", "NABService", "ProgressTimerTask", " lastTimeProgress is : " + NABService.this.lastTimeProgress + " dwSessId is : " + this.dwSessId + " noContacts is : " + NABService.this.noContacts + " serverNoContacts is :" + this.serverNoContacts);
            NABManager.getInstance().notifyProgress(NABService.this.lastTimeProgress);
            if (Const.isNABDownload) {
                if (NABService.this.lastTimeProgress >= 100) {
                    NABService.this.syncEnd();
                }

                if (NABService.this.mTimer != null && this.serverNoContacts && NABService.this.lastTimeProgress < 100) {
                    NABService.this.mTimer.schedule(new ProgressTimerTask(true), 30L);
                    ++NABService.this.lastTimeProgress;
                } else if (NABService.this.mTimer != null && NABService.this.lastTimeProgress < 50) {
                    NABService.this.mTimer.schedule(new ProgressTimerTask(), 30L);
                    ++NABService.this.lastTimeProgress;
                } else if (NABService.this.lastTimeProgress == 50 && !this.serverNoContacts) {
                    NABService.this.mUploadSuccess = true;
                    NABService.this.closeTimer();
                    NABService.progressSpaces = 30L;
                    NABService.this.progressThread = new NABService.ProgressThread(0);
                    NABService.this.progressThread.start();
                }
            } else if (Const.isNABUpload && NABService.this.noContacts) {
                if (NABService.this.lastTimeProgress >= 100) {
                    NABService.this.syncEnd();
                }

                if (NABService.this.mTimer != null && NABService.this.lastTimeProgress < 100) {
                    NABService.this.mTimer.schedule(new ProgressTimerTask(this.dwSessId), 30L);
                    ++NABService.this.lastTimeProgress;
                }
            }

        }
    }

    /**
     * Background loop that calls compareProgress and updateProgress and then sleeps progressSpaces
     * milliseconds, until close() clears the flag.
     */
    private class ProgressThread extends Thread {
        private int contactSize;
        /**
         * Volatile because close() is called from another thread and the loop must see the change.
         */
        private volatile boolean isRun = true;

        public ProgressThread(int contactSize) {
            this.contactSize = contactSize;
        }

        public void close() {
            LoggerUtil.d("GRP", "NABService", "close", "stop ProgressThread.");
            this.isRun = false;
        }

        public void run() {
            while (this.isRun) {
                LoggerUtil.d("GRP", "NABService", "ProgressThread", "contactSize : " + this.contactSize + " isNABUpload : " + Const.isNABUpload + " lastTimeProgress : " + NABService.this.lastTimeProgress + " nabProgress : " + NABService.this.nabProgress + " progressSpaces : " + NABService.progressSpaces + " isRun : " + this.isRun);

                try {
                    NABService.this.compareProgress();
                    NABService.this.updateProgress();
                    sleep(NABService.progressSpaces);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
