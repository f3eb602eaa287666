/*
 * Keeps the app's own contact store in step through the ContentResolver and the RCSTables URIs:
 * contacts with their phones, mails, webs, addresses and organizations, plus call logs, contact
 * groups, stranger rows and may-know rows. One shared instance comes from getInstance, and
 * registerApplicationContext must run before any method that goes through appContext. A contact
 * edit clears and reinserts its child rows; then phones that left a contact become stranger rows
 * through addStranger, RCS friends held nowhere else become may-know rows, and newly added numbers
 * lose their stranger rows and may raise buddy-found messages. The contact FLAG column drives
 * sync: this class writes 0 for rows that came from NAB, 1 for local inserts, 3 for local edits
 * and 2 for deletions still to be synced, and several lookups by id or number skip FLAG 2 rows.
 * Unread missed calls are counted by an asynchronous query, kept in unReadMissedCallCount and
 * pushed to the registered RefreshMissedCall listeners.
 */
package com.chinamobile.cmi.jego.app.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.capacity.AsyncLoader;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.bean.contact.Address;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactGroupInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Mail;
import com.chinamobile.cmi.jego.bean.contact.Organization;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.contact.Web;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.provider.RCSProvider;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.widget.EntryIMAdapterCursor;
import com.chinamobile.cmi.jego.util.DateUtil;
import com.chinamobile.cmi.jego.util.HanziToPinyin;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NumberNormalizerAndMatching;
import com.chinamobile.cmi.jego.util.ValidateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The instance is created eagerly during class initialization, together with missedCallHandler.
 * AsyncQueryHandler is a Handler bound to the Looper of the thread that constructs it, so the
 * class must first be loaded on a thread that has a Looper, and missed-call results are delivered
 * on that same thread.
 */
public class ContactManager {
	private static final String TAG = ContactManager.class.getName();

	/**
	 * Ties the request made by startQuery to the branch in onQueryComplete. startQuery also
	 * cancels any still-pending request carrying this token, so only the newest request reports a
	 * count.
	 */
	private static final int MISSEDCALL_TOKEN = 10;

	/**
	 * Largest number of may-know phones handed to a single bulk insert. batchAddMayKnowPeople
	 * splits longer lists into slices of this size.
	 */
	private static final int MAX_PROCESS_SIXE = 200;

	/**
	 * Alias given to the COUNT(*) entry at the end of CALL_LOG_PROJECTION.
	 */
	private static String CALLS_COUNT = "calls_count";
	/**
	 * Position of the COUNT(*) entry in CALL_LOG_PROJECTION, which has 14 entries counted from 0.
	 * Adding or removing a column before it moves the count to another index, and
	 * getMissedCallLogs would then read the wrong column.
	 */
	private static final int COUNT_INDEX = 13;

	/**
	 * Columns for getMissedCallLogs, ending with a row count. That count gives calls per number
	 * only because the method's selection adds GROUP BY NUMBER; without the grouping it would
	 * collapse the result into one row.
	 */
	private static final String[] CALL_LOG_PROJECTION = {
			"_id", "NUMBER",
			"RCS_NUMBER", "NAME",
			"ICON_PATH",
			"RCS_STATE", "MISSED_FLAG",
			"MISSED_FLAG", "CALL_LOG_TYPE",
			"TYPE", "DATE",
			"DURATION",
			"NUMBER_TYPE",
			"COUNT(*) AS " + CALLS_COUNT };

	/**
	 * Set by registerApplicationContext and null until then. In that state
	 * getPhoneByNumIncStranger catches the failure, logs it and returns null, while
	 * saveStrangerByNumber and updatePhone throw.
	 */
	private Context appContext;

	/**
	 * The one shared instance, built during class initialization and returned by getInstance.
	 */
	private final static ContactManager contactAccessManager = new ContactManager();

	/**
	 * Last unread missed-call count delivered by MissedCallHandler. It stays 0 until a query has
	 * completed, so isUnreadMissedCallEmpty reports true before the first result arrives.
	 */
	private int unReadMissedCallCount = 0;

	/**
	 * Listeners told of each new missed-call count. It is a plain ArrayList without locking, and
	 * onQueryComplete iterates it; a listener that registers or unregisters from inside
	 * setMissedCall changes the list during that iteration, and the Java iterator then throws
	 * ConcurrentModificationException.
	 */
	private List<RefreshMissedCall> callBackList = new ArrayList<RefreshMissedCall>();

	/**
	 * Built with the application's resolver when the singleton is created. Its query callbacks run
	 * on the Looper of that thread.
	 */
	private MissedCallHandler missedCallHandler = new MissedCallHandler(
			RCSApplication.getInstance().getContentResolver());

	/**
	 * Private, so the static instance stays the only one.
	 */
	private ContactManager() {
		LoggerUtil.d("GRP", TAG, "ContactAccessManager",
				"ContactAccessManager() Access");
	}

	/**
	 * Stores the context used by getPhoneByNumIncStranger, saveStrangerByNumber,
	 * checkAndUpdatePhoneByNum, checkStrangerByNum and updatePhone. Call it before any of them.
	 */
	public void registerApplicationContext(Context context) {
		appContext = context;
	}

	public static ContactManager getInstance() {
		return contactAccessManager;
	}

	// Contact Base BEG
	public ContactInfo getContactInfoById(long contactId, Context context) {
		// Reads one contact row by id through the given context. Rows flagged 2 are filtered out,
		// so a contact waiting for its deletion to be synced yields null exactly like a missing
		// one. A failed query, including a null cursor, is printed and also yields null.
		ContactInfo contactInfo = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					RCSTables.TContact.CONTENT_URI, null,
					"_id=" + contactId
							+ " AND T_CONTACT.FLAG!=2", null, null);

			if (cursor.moveToFirst()) {
				contactInfo = new ContactInfo(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return contactInfo;

	}

	public String getSysContactDisplayName(long rawContactId) {
		// Reads the display name from the platform's RawContacts table, not from the app's own
		// store. Every returned row is walked and the last display_name wins. With no row, a
		// failed query or a missing contacts permission (the SecurityException is caught), the
		// result stays the empty string.
		Uri rawContactUri = ContentUris.withAppendedId(
				ContactsContract.RawContacts.CONTENT_URI, rawContactId);
		Cursor c = null;
		String displayName = "";
		try {
			c = RCSApplication.getInstance()
					.getContentResolver()
					.query(rawContactUri, null, null, null,
							"_id");
			while (c != null && c.moveToNext()) {
				displayName = c.getString(c.getColumnIndex("display_name"));
			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getSysContactDisplayName",
					e.getMessage());
		} finally {
			closeCursor(c);
		}
		
		return displayName;
	}

	public void updateCallLogsBySelection(String selection, String name) {

		// Writes name into NAME on every call log row that matches selection. The selection is raw
		// SQL built by the caller, and remove and updateContactReferenceInfos pass an empty name
		// to strip a contact's name from its calls. Errors are printed and not rethrown.
		LoggerUtil.d("GRP", TAG, "updateCallLogs",
				"String selection:" + selection + ",String name:" + name);
		try {
			ContentValues values = new ContentValues();
			values.put("NAME", name);
			RCSApplication
					.getInstance()
					.getContentResolver()
					.update(RCSTables.TCallLog.CONTENT_URI, values, selection,
							null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Phone getRevokePhoneByNum(String phoneNumber) {
		// Finds a phone row that belongs to no contact (FK_CONTACT 0), has presence relation 4 or
		// 5, and whose RCS number equals the standardized form of phoneNumber. With several
		// matches the first row the provider returns is used. No match or an error gives null.
		Cursor cursor = null;
		Phone phone = null;
		String where = "BUDDY_PRES_RELATION IN (4,5)"
				+ " AND FK_CONTACT = 0 AND "
				+ "RCS_NUMBER = "
				+ quote(ValidateUtil.getNumberStandard(phoneNumber));
		try {

			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, null, where, null,
							null);

			if (cursor != null && cursor.moveToFirst()) {

				phone = new Phone(cursor);
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getRevokePhoneByNum",
					e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return phone;
	}

	public List<Phone> getAllRevoke() {
		// Uses the same filter as getRevokePhoneByNum, without the number, and returns every
		// match. The returned list is never null: it is empty when nothing matches or the query
		// fails before the first row.
		LoggerUtil.i("PRES", TAG, "getAllRevoke", "");
		List<Phone> revokes = new ArrayList<Phone>();
		Cursor cursor = null;
		String where = "BUDDY_PRES_RELATION"
				+ " IN (4,5) AND "
				+ "FK_CONTACT = 0";
		try {
			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, null, where, null,
							null);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					Phone phone = new Phone(cursor);
					revokes.add(phone);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getAllRevoke",
					"Exception = " + e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return revokes;
	}

	public void deleteContactInfoFromDB(long contactInfoId) {
		// Deletes only the contact row by id. Unlike remove, it changes no child rows here, sets
		// no sync flag and creates no stranger or may-know rows.
		RCSApplication
				.getInstance()
				.getContentResolver()
				.delete(RCSTables.TContact.CONTENT_URI,
						"_id=" + contactInfoId, null);
	}

	public ContactInfo getOlderVersionContactInfoByNumber(String number) {
		LoggerUtil.d("GRP", TAG, "getOlderVersionContactInfoByNumber",
				"String number:" + number);
		// Empty or null numbers short-circuit to null. Anything else goes through
		// getContactByPhoneNumber, which standardizes the number and skips contacts flagged 2.
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		return getContactByPhoneNumber(number);
	}

	// Contact Base END
	public void addMayKnowPeople(Phone phone) {
		// Inserts one phone row and writes the new row id, parsed from the last path segment of
		// the returned URI, back into phone. The catch block ends before the broadcast, so
		// ACTION_MAY_KNOW_PEOPLE_UPDATE goes out even when the insert or the id parsing failed.
		LoggerUtil.d("GRP", TAG, "addMayKnowPeople", "phone：" + phone);
		try {
			ContentValues value = phone.toContentValues();
			Uri uri = RCSApplication.getInstance().getContentResolver()
					.insert(RCSTables.TPhone.CONTENT_URI, value);
			long id = Long.parseLong(uri.getLastPathSegment());
			phone.setId(id);
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "addMayKnowPeople", e.getMessage());
		}
		Intent intent = new Intent();
		intent.setAction("ACTION_MAY_KNOW_PEOPLE_UPDATE");
		RCSApplication.getInstance().sendBroadcast(intent);

	}

	public void deleteMayKnowPeople(Phone phone) {
		// Deletes by the phone's id, so phone must already carry the id of its stored row; an
		// unset id matches nothing. The may-know update is broadcast afterwards in every case.
		LoggerUtil.d("GRP", TAG, "deleteMayKnowPeople", "phone:"
				+ phone);
		RCSApplication
				.getInstance()
				.getContentResolver()
				.delete(RCSTables.TPhone.CONTENT_URI,
						"_id=" + phone.getId(), null);
		Intent intent = new Intent();
		intent.setAction("ACTION_MAY_KNOW_PEOPLE_UPDATE");
		RCSApplication.getInstance().sendBroadcast(intent);
	}

	public void deleteMayKnowPeople(List<String> numList) {

	}

	public ContactInfo getMayKnowContactInfo(int count) {
		// Builds an unsaved ContactInfo that carries the may-know entry for contact lists; nothing
		// is written to the store. The first name comes from the may_know_people string, sort and
		// search name are set to 0, and count is stored as its may-know contact count.
		ContactInfo info = new ContactInfo();
		info.setFirstName(RCSApplication.getInstance().getString(
				R.string.may_know_people));
		info.setSortName(0);
		info.setSearchName(0);
		info.setMayKnowContactCount(count);
		return info;
	}

	public void batchAddMayKnowPeople(List<Phone> pList) {
		// A null or empty list returns before anything is written or broadcast.
		if (pList == null || pList.isEmpty()) {
			return;
		}
		LoggerUtil.d("GRP", TAG, "batchAddMayKnowPeople",
				"batchAddMayKnowPeople: " + pList.size() + pList);
		// insert in chunks of MAX_PROCESS_SIXE
		while (pList.size() > MAX_PROCESS_SIXE) {
			// Each pass inserts the first MAX_PROCESS_SIXE phones and narrows pList to the rest.
			// For 450 phones that is 200, then 200, and the last 50 are inserted after the loop.
			// The slices are subList views of the caller's list, so that list must not be resized
			// while this runs.
			List<Phone> processList = pList.subList(0, MAX_PROCESS_SIXE);
			doBatchAddMayKnowPeople(processList);
			LoggerUtil.d("GRP", TAG, "afer subist",
					"afer subist: " + pList.size());
			pList = pList.subList(MAX_PROCESS_SIXE, pList.size());
		}
		if (!pList.isEmpty()) {
			doBatchAddMayKnowPeople(pList);
		}
		// One broadcast covers the whole batch and is sent after every slice has been attempted,
		// whether or not each slice succeeded.
		Intent intent = new Intent();
		intent.setAction("ACTION_MAY_KNOW_PEOPLE_UPDATE");
		RCSApplication.getInstance().sendBroadcast(intent);
	}

	private void doBatchAddMayKnowPeople(List<Phone> cacheList) {
		// Inserts one slice through bulkOfPhoneInsert. A failure is logged and swallowed, so
		// batchAddMayKnowPeople still tries its later slices and still sends the final broadcast.
		LoggerUtil.d("GRP", TAG, "doBatchAddMayKnowPeople",
				"phoneList: " + cacheList.size() + cacheList);
		try {
			bulkOfPhoneInsert(cacheList, RCSTables.TPhone.CONTENT_URI,
					"_id");

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "doBatchAddMayKnowPeople",
					"Exception = " + e.getMessage());

		}
	}

	// Information of known people BEG
	public Phone getPhoneByPhoneId(long phoneId) {

		// Looks up a phone row by primary key alone. Strangers and may-know rows qualify because
		// no other filter is applied. Returns null when the row is absent or the query fails.
		LoggerUtil.d("GRP", TAG, "getPhoneById",
				"long phoneId:" + phoneId);
		Cursor cursor = null;
		Phone phone = null;

		try {

			cursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, null,
							"_id=" + phoneId, null, null);

			if (cursor != null && cursor.moveToFirst()) {

				phone = new Phone(cursor);
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getFirstNotHasAddedPhoneFlag",
					e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return phone;
	}

	private List<ContactAllInfo> bulkOfContactInfoInsert(
			List<ContactAllInfo> cacheList, Uri uri, String id,
			boolean isFromNAB) {
		// Prepares and bulk-inserts the contact rows of cacheList. A LUID is generated only where
		// the current one is 0, and FLAG becomes 0 for rows from NAB and 1 otherwise. After
		// bulkInsert each contact id is read back from that contact's own ContentValues under the
		// key id, so it is whatever the provider stored into those objects. addBatchContactInfo
		// uses these ids to link phones, mails and addresses.
		LoggerUtil.d("GRP", TAG, "bulkOfContactInfoInsert",
				"List<ContactInfo> cacheList:" + cacheList + ",Uri uri:"
						+ uri + ",String id:" + id + ",boolean isFromNAB:"
						+ isFromNAB);
		int length = cacheList.size();

		ContentValues[] values = new ContentValues[length];
		for (int i = 0; i < length; ++i) {
			if (cacheList.get(i).getContactInfo().getLuid() == 0) {
				cacheList.get(i).getContactInfo().generateLuid();
			}
			if (isFromNAB) {
				cacheList.get(i).getContactInfo().setFlag(0);
			} else {
				cacheList.get(i).getContactInfo().setFlag(1);
			}
			values[i] = cacheList.get(i).getContactInfo().toContentValues();

		}
		RCSApplication.getInstance().getContentResolver()
				.bulkInsert(uri, values);
		for (int i = 0; i < length; i++) {
			cacheList.get(i).getContactInfo()
					.setId((Long) values[i].get(id));
		}

		return cacheList;
	}

	public List<Phone> bulkOfPhoneInsert(List<Phone> cacheList, Uri uri,
			String id) {
		// Builds one ContentValues per phone up front, bulk-inserts them, then reads each row id
		// back from the same ContentValues under the key id and sets it on the matching phone. The
		// phones' fields must therefore be final before the call. The same list object is
		// returned.
		LoggerUtil.d("GRP", TAG, "bulkOfPhoneInsert",
				"List<ContactInfo> cacheList:" + cacheList + ",Uri uri:"
						+ uri + ",String id:" + id);
		int length = cacheList.size();
		ContentValues[] values = new ContentValues[length];
		for (int i = 0; i < length; ++i) {
			values[i] = cacheList.get(i).toContentValues();
		}
		RCSApplication.getInstance().getContentResolver()
				.bulkInsert(uri, values);
		for (int i = 0; i < length; i++) {
			cacheList.get(i).setId((Long) values[i].get(id));
		}
		return cacheList;
	}

	public List<Mail> bulkOfMailInsert(List<Mail> cacheList, Uri uri, String id) {
		// Same build, insert and read-back scheme as bulkOfPhoneInsert, applied to mail rows.
		LoggerUtil.d("GRP", TAG, "bulkOfMailInsert",
				"List<ContactInfo> cacheList:" + cacheList + ",Uri uri:"
						+ uri + ",String id:" + id);
		int length = cacheList.size();
		ContentValues[] values = new ContentValues[length];
		for (int i = 0; i < length; ++i) {
			values[i] = cacheList.get(i).toContentValues();
		}
		RCSApplication.getInstance().getContentResolver()
				.bulkInsert(uri, values);
		for (int i = 0; i < length; i++) {
			cacheList.get(i).setId((Long) values[i].get(id));
		}
		return cacheList;
	}

	public List<Address> bulkOfAddressInsert(List<Address> cacheList, Uri uri,
			String id) {
		// Same build, insert and read-back scheme as bulkOfPhoneInsert, applied to address rows.
		LoggerUtil.d("GRP", TAG, "bulkOfAddressInsert",
				"List<ContactInfo> cacheList:" + cacheList + ",Uri uri:"
						+ uri + ",String id:" + id);
		int length = cacheList.size();
		ContentValues[] values = new ContentValues[length];
		for (int i = 0; i < length; ++i) {
			values[i] = cacheList.get(i).toContentValues();
		}
		RCSApplication.getInstance().getContentResolver()
				.bulkInsert(uri, values);
		for (int i = 0; i < length; i++) {
			cacheList.get(i).setId((Long) values[i].get(id));
		}
		return cacheList;
	}

	public List<String> getAllRCSEPhones() {
		// Collects the RCS number of every phone row marked IS_RCSE_FRIEND, whether it belongs to
		// a contact, is a stranger or belongs to neither; addBatchContactInfo tests new phones
		// against this list. Duplicates are kept, and an error returns whatever was read before
		// it.
		List<String> rcsePhone = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI,
							new String[] { "RCS_NUMBER" },
							"IS_RCSE_FRIEND =1", null,
							null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String rcsPhoneString = cursor.getString(cursor
						.getColumnIndex("RCS_NUMBER"));
				rcsePhone.add(rcsPhoneString);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getAllRCSEPhone",
					"" + e.getMessage());

		} finally {
			closeCursor(cursor);
		}

		return rcsePhone;
	}

	public void addBatchContactInfo(List<ContactAllInfo> contactInfoList,
			boolean isFromNAB) {
		// Imports many contacts at once. Contact rows are inserted first so their ids exist; then
		// phones, mails and addresses are linked to those ids; then stranger rows are cleaned up
		// for the new numbers. A null list does nothing.
		LoggerUtil.d("GRP", TAG, "addBatchContactInfo",
				"List<ContactInfo> contactInfoList,thread is:"
						+ Thread.currentThread().getName());
		if (null != contactInfoList) {
			LoggerUtil
					.d("GRP",
							TAG,
							"addBatchContactInfo",
							"List<ContactInfo> contactInfoList:"
									+ contactInfoList.size()
									+ ",boolean isFromNAB:" + isFromNAB);

			// Read before the transaction starts, so the RCSE check below sees the state stored
			// before this import.
			List<String> allRCSEPhones = getAllRCSEPhones();
			SQLiteDatabase db = null;
			try {
				// A transaction is opened on the provider's writable database and marked
				// successful only if every step below finishes without an exception;
				// endTransaction in finally closes it either way. The writes inside go through the
				// ContentResolver.
				db = RCSProvider.getSQLiteOpenHelper()
						.getWritableDatabase();
				db.beginTransaction();

				// Must come first, because it fills the ContactInfo ids that the loop below copies
				// into phones, mails and addresses.
				bulkOfContactInfoInsert(contactInfoList,
						RCSTables.TContact.CONTENT_URI, "_id",
						isFromNAB);

				List<String> rcsNum = new ArrayList<String>();
				List<Phone> phoneList = new ArrayList<Phone>();
				List<Mail> mailList = new ArrayList<Mail>();
				List<Address> addList = new ArrayList<Address>();
				for (ContactAllInfo contactinfo : contactInfoList) {
					List<Phone> templist = contactinfo.getPhones();
					if (null != templist && !templist.isEmpty()) {

						for (Phone phone : templist) {
							if (null != phone) {
								// A number already known as an RCSE friend keeps its buddy,
								// capability and RCSE state: those fields are copied from the
								// stored row onto the new phone before the phone is inserted.
								if (allRCSEPhones.contains(phone
										.getRCSNumber())) {
									Phone oldPhone = getPhoneByNumIncStranger(phone
											.getRCSNumber());
									getInstance().copyRCSUserInfo(phone,
											oldPhone);

								}
								rcsNum.add(phone.getRCSNumber());
								phone.setContactId(contactinfo.getContactInfo()
										.getId());

							}
						}
					}
					if (null != templist) {
						phoneList.addAll(templist);
					}
					List<Mail> mList = contactinfo.getMails();
					if (mList != null && mList.size() > 0) {
						for (Mail m : mList) {
							m.setFkContactId(contactinfo.getContactInfo()
									.getId());
						}
						mailList.addAll(mList);
					}

					List<Address> aList = contactinfo.getAddresses();
					if (aList != null && aList.size() > 0) {
						for (Address add : aList) {
							add.setFkContactId(contactinfo.getContactInfo()
									.getId());
						}
						addList.addAll(aList);
					}

				}

				// bulk delete may know people
				getInstance().deleteMayKnowPeople(rcsNum);

				// Phones are inserted only after the loop has set their contact ids, so each row
				// is stored with the right FK_CONTACT.
				bulkOfPhoneInsert(phoneList, RCSTables.TPhone.CONTENT_URI,
						"_id");

				bulkOfMailInsert(mailList, RCSTables.TMail.CONTENT_URI,
						"_id");

				bulkOfAddressInsert(addList, RCSTables.TAddress.CONTENT_URI,
						"_id");
				// remove stranger rows for the numbers now saved in contacts
				getInstance().deleteStrangerWhenAddContact(phoneList);
				// Reached only when every insert and the stranger cleanup returned normally.
				db.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db) {
					db.endTransaction();
				}

			}
		}

	}

	public List<Long> getDeletedNotSyncContactIds() {
		// Ids of contacts flagged 2, whose deletion still has to be synced. addStranger uses them
		// to ignore those contacts' phone rows when it decides which numbers are still in use.
		List<Long> ids = new ArrayList<Long>();
		Cursor c = null;
		try {
			c = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TContact.CONTENT_URI,
							new String[] { "_id" },
							"FLAG=2", null, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ids.add(c.getLong(0));
				c.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getDeletedNotSyncContacts",
					e.getMessage());
		} finally {
			closeCursor(c);
		}

		return ids;

	}

	public List<Phone> getPhoneListByContactId(long contactId) {
		// FK_CONTACT 0 matches phones tied to no contact, so passing 0 returns rows stored with
		// contact id 0, such as the may-know rows that remove and updateContactReferenceInfos
		// create.
		String where = "FK_CONTACT=" + contactId;
		return getPhoneListBySelection(where);
	}

	public Phone getPhoneByPhoneNumber(String number) {
		// Matches the standardized number against RCS_NUMBER and skips stranger rows. When the
		// number sits on several contacts, the first row returned wins. getPhoneByNumIncStranger
		// is the variant that also sees strangers.
		LoggerUtil.d("GRP", TAG, "getPhoneByPhoneNumber",
				"String number:" + number);
		Cursor cursor = null;
		Phone phone = null;

		try {

			cursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI,
							null,
							"RCS_NUMBER"
									+ "="
									+ quote(ValidateUtil
											.getNumberStandard(number))
									+ " AND "
									+ "IS_STRANGER = 0",
							null, null);

			if (cursor != null && cursor.moveToFirst()) {

				phone = new Phone(cursor);
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getPhoneByNumber",
					e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return phone;
	}

	public boolean isExistPhoneNumberByContactId(long contactId, String number) {
		// True only when the query returns at least one row with that standardized number under
		// that contact id. A null cursor, zero rows or an error all give false.
		LoggerUtil.d("GRP", TAG, "isExistPhoneNumberByContactId",
				"String number:" + number + " contactId:" + contactId);
		Cursor cursor = null;
		try {

			cursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI,
							null,
							"RCS_NUMBER="
									+ quote(ValidateUtil.getNumberStandard(number))
									+ " AND FK_CONTACT="
									+ contactId,
							null, null);

			if (cursor == null) {
				return false;
			}
			if (cursor.getCount() <= 0) {
				return false;
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG,
					"isExistPhoneNumberByContactId", e.getMessage());
			return false;
		} finally {
			closeCursor(cursor);
		}

		return true;
	}

	/**
	 * get Phone by number and include strangers
	 * 
	 * @param number
	 * @return
	 */
	public Phone getPhoneByNumIncStranger(String number) {
		// Same lookup as getPhoneByPhoneNumber without the IS_STRANGER filter, so any row with the
		// standardized number qualifies and the first one returned wins. It goes through
		// appContext, so registerApplicationContext must have run; if it has not, the failure is
		// caught and null is returned.
		Cursor cursor = null;

		Phone phone = null;
		try {
			cursor = appContext
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI,
							null,
							"RCS_NUMBER"
									+ "="
									+ quote(ValidateUtil
											.getNumberStandard(number)),
							null, null);
			if (cursor != null && cursor.moveToFirst()) {
				phone = new Phone(cursor);
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getPhoneByNumber",
					e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		LoggerUtil.d("GRP", TAG, "getPhoneByNumIncStranger",
				" number" + number + " phone=" + phone);
		return phone;
	}

	public List<Phone> getPhoneListByPhoneNumber(String number) {
		// Returns every row carrying the standardized number, including stranger and may-know
		// rows, not just the first.
		String where = "RCS_NUMBER="
				+ quote(ValidateUtil.getNumberStandard(number));
		return getPhoneListBySelection(where);
	}
	public void modifyPhoneDataField(Phone phone) {
		// Sets the phone's date to the most recent outgoing call logged under either its dialled
		// number or its RCS number. Rows are sorted by DATE descending and only the first is read.
		// The change is made on the object only and nothing is written; with no such call the date
		// stays as it was.
		Cursor cursor = null;
		try {
			String where = "(NUMBER = "+ quote(phone.getNumber()) + " OR "
					+ "NUMBER = "+ quote(phone.getRCSNumber()) + ") AND "
					+ "TYPE = '"+Const.CallAction.OUTGOING.getAction()+"'";
			cursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TCallLog.CONTENT_URI, new String[]{"DATE"}, where, null, "DATE DESC");
			if (cursor.moveToFirst()) {
			   long date = cursor.getLong(cursor
						.getColumnIndex("DATE"));
				phone.setDate(date);
	        }
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "modifyPhoneData",
					e.getMessage());
			return;
		} finally {
			closeCursor(cursor);
		}
		
		
	}

	public void modifyPhone(Phone phone) {

		if (null != phone) {
			LoggerUtil.d("GRP", TAG, "modifyPhone",
					"phone" + phone.getId());
			if (phone.getId() > 0) {
				RCSApplication
						.getInstance()
						.getApplicationContext()
						.getContentResolver()
						.update(RCSTables.TPhone.CONTENT_URI,
								phone.toContentValues(),
								"_id=" + phone.getId(),
								null);
			}
		}

	}

	public ContactAllInfo add(ContactAllInfo contactAllInfo, boolean fromNab) {
		// Stores a new contact: it marks it FLAG 1, gives it a fresh LUID, inserts it and takes
		// the new id from the returned URI. The id must be set before updateContactReferenceInfos,
		// which attaches phones, mails, webs, addresses and organizations by FK_CONTACT. Unless
		// the call came from NAB, a two-way sync task is submitted when two-way sync is on. A null
		// argument returns null.
		LoggerUtil.d("GRP", TAG, "add", "add");
		if (null == contactAllInfo) {
			contactAllInfo = null;
		} else {
			
			contactAllInfo.getContactInfo().setFlag(1);
			contactAllInfo.getContactInfo().generateLuid();
			Uri uri = RCSApplication
					.getInstance()
					.getContentResolver()
					.insert(RCSTables.TContact.CONTENT_URI,
							contactAllInfo.getContactInfo().toContentValues());

			contactAllInfo.getContactInfo().setId(
					Long.parseLong(uri.getLastPathSegment()));

			updateContactReferenceInfos(contactAllInfo);

			if (!fromNab && NABManager.getInstance().isTwoWaySync()) {
				NABManager.getInstance().submit(NABManager.SyncTask.TWO_WAY);
			}

		}
		return contactAllInfo;
	}

	public void remove(ContactAllInfo contactAllInfo, boolean fromNab) {

		// Removes a contact and redistributes its numbers to stranger and may-know rows. The phone
		// snapshots are taken before any row changes, because later steps delete or hide the rows
		// they were read from.
		LoggerUtil.d("GRP", TAG, "remove", "boolean fromNab:"
				+ fromNab);
		if (null != contactAllInfo) {

			// Keeps only the RCS number and RCSE flag of each phone, which is all addStranger
			// needs once the phone rows are gone.
			List<Phone> convertPhones = convertPhones(contactAllInfo.getPhones());
			List<Phone> mayKnowList = new ArrayList<Phone>();
			List<Phone> phones = contactAllInfo.getPhones();
			// Each phone is reported to the capability module while options are running. RCS
			// friends whose number is held by no other row become may-know candidates with contact
			// id 0.
			for (Phone p:phones) {
				if (null != p ) {
					if(null != p && ConfigurationManager.getInstance()
							.isRunOptions()){
						AbilityManager
						.getInstance(RCSApplication.getInstance())
						.syncConactByDelete(p);
					}
 				
					// add phone to mayKnowList,if i'm RCSE UE AND this phone
					// not appeared in other contact;
					if (p.isRcsFriend() && !isPhoneRepeat(p.getRCSNumber())) {
						// isPhoneRepeat counts this contact's own row too, so it is true only when
						// at least one other row also holds the number. Example: the number stored
						// on this contact and on one stranger row gives 2 rows, so the phone is
						// not offered as may-know.
						p.setMayKnowType(1);
						p.setContactId(0);
						mayKnowList.add(p);
					}
				} 
			}
			// clear name in call logs
			updateCallLogsBySelection(
					getPhoneNumbersSelection("RCS_NUMBER",
							phones), "");
			long contactId = contactAllInfo.getContactInfo().getId();

			// if run in auto mode,need trigger save to NAB again
			if (!fromNab && NABManager.getInstance().isTwoWaySync()) {
				NABManager.getInstance().submit(NABManager.SyncTask.TWO_WAY);
			}
			// delete old icon,anyway!
			File oldIconFile = new File(contactAllInfo.getContactInfo().getIconPath());
			// The icon file is deleted before any row changes and regardless of the branch that
			// follows; the result is only logged.
			boolean deleteResult = oldIconFile.delete();
			LoggerUtil.d("GRP", TAG, "remove", "Delete old icon:"
					+ deleteResult);

			// A contact without a stored id (0 or less) has already had its call log names cleared
			// and icon deleted, but no row, stranger or may-know change follows.
			if (contactId > 0) {

				// contacts with FLAG 1 are removed outright; others are marked
				// with FLAG 2 so the deletion can be synced
				if (!fromNab
						&& contactAllInfo.getContactInfo().getFlag() != 1) {

					ContentValues values = new ContentValues();
					values.put("FLAG", 2);
					RCSApplication
							.getInstance()
							.getContentResolver()
							.update(RCSTables.TContact.CONTENT_URI, values,
									"_id=" + contactId,
									null);

				} else {

					RCSApplication
							.getInstance()
							.getContentResolver()
							.delete(RCSTables.TContact.CONTENT_URI,
									"_id=" + contactId,
									null);

				}

				// Runs after the contact row was deleted or flagged 2. addStranger's in-use check
				// ignores phone rows of flag-2 contacts, so these numbers can come back as
				// strangers unless another row still holds them.
				addStranger(convertPhones);
				if (!mayKnowList.isEmpty()) {
					getInstance().batchAddMayKnowPeople(mayKnowList);
				}

			}

		}
	}

	private boolean isPhoneRepeat(String number) {
		// True when more than one phone row carries the standardized number. One row, none, a null
		// cursor or an error give false. Callers ask before the contact's own rows are deleted, so
		// a count of 2 or more means some other row also has the number.
		LoggerUtil.d("GRP", TAG, "isPhoneRepeat",
				"String number:" + number);
		Cursor cursor = null;
		try {
			cursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI,
							null,
							"RCS_NUMBER"
									+ "="
									+ quote(ValidateUtil
											.getNumberStandard(number)),
							null, null);
			if (cursor == null) {
				return false;
			}
			if (cursor.getCount() <= 1) {
				return false;
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getPhoneByNumber",
					e.getMessage());
			return false;
		} finally {
			closeCursor(cursor);

		}

		return true;
	}

	public boolean modify(ContactAllInfo contactAllInfo, boolean fromNab) {

		LoggerUtil.d("GRP", TAG, "modify", "modify contact:"
				+ contactAllInfo + ",boolean fromNab:" + fromNab);

		boolean isSuccess = true;

		if (null != contactAllInfo
				&& contactAllInfo.getContactInfo().getId() >= 1) {

			// The phones stored before this edit are read first. They feed addStranger, so numbers
			// dropped in the edit become strangers, and deleteBuddyMessageWhenEditContact, which
			// removes the messages of dropped numbers.
			List<Phone> convertPhones = getPhoneListByContactId(contactAllInfo
					.getContactInfo().getId());
			contactAllInfo.getContactInfo().setSortName(2);
			contactAllInfo.getContactInfo().setSearchName(2);
			// A contact still flagged 1 keeps that flag, so a later remove or batch removal still
			// deletes it outright; any other local edit marks it 3. An edit coming from NAB resets
			// the flag to 0, overriding both cases.
			if (contactAllInfo.getContactInfo().getFlag() != 1) {
				contactAllInfo.getContactInfo().setFlag(3);
			}
			if (fromNab) {
				contactAllInfo.getContactInfo().setFlag(0);
			}

			int columId = RCSApplication
					.getInstance()
					.getContentResolver()
					.update(RCSTables.TContact.CONTENT_URI,
							contactAllInfo.getContactInfo().toContentValues(),
							"_id="
									+ contactAllInfo.getContactInfo().getId(),
							null);

			// Only -1 is treated as failure; an update that matched 0 rows still goes on to
			// rewrite the child rows.
			if (-1 != columId) {

				updateContactReferenceInfos(contactAllInfo);

				// Must follow updateContactReferenceInfos. By then the kept numbers are stored
				// again under this contact, so addStranger drops them from its list and only the
				// numbers removed in the edit become strangers.
				addStranger(convertPhones);
				if (!fromNab && NABManager.getInstance().isTwoWaySync()) {
					NABManager.getInstance().submit(NABManager.SyncTask.TWO_WAY);
				}
				// delete the messages of numbers removed from the contact
				deleteBuddyMessageWhenEditContact(convertPhones, contactAllInfo);
			} else {
				isSuccess = false;
			}

		} else {
			LoggerUtil.d("GRP", TAG, "modify",
					"the contactinfo is null!");
			isSuccess = false;

		}

		return isSuccess;

	}

	private void deleteBuddyMessageWhenEditContact(List<Phone> oldPhones,
			ContactAllInfo contactAllInfo) {
		List<String> removePhones = getRemovePhoneNumberByUIPhone(oldPhones,
				contactAllInfo.getPhones());

		LoggerUtil.d("GRP", TAG, "saveContact",
				" removePhones size is : " + removePhones.size());

		if (!removePhones.isEmpty()) {
			MessageLogManager
					.getInstance()
					.deleteMessageByContactIdAndNumber(
							new long[] { contactAllInfo.getContactInfo()
									.getId() }, removePhones);
		}

	}

	private List<String> getRemovePhoneNumberByUIPhone(List<Phone> oldPhones,
			List<Phone> modifyPhones) {
		// Returns the dialled numbers in oldPhones that no phone in modifyPhones has, comparing
		// NUMBER with exact string equality rather than the standardized RCS number. Example: old
		// 111 and 222 against new 222 and 333 gives [111]. If either list is null, the result is
		// empty.
		List<String> removePhones = new ArrayList<String>();
		if (oldPhones != null && modifyPhones != null) {

			for (int i = 0; i < oldPhones.size(); i++) {

				boolean isExist = false;
				Phone phone = oldPhones.get(i);
				for (Phone modifyPhone : modifyPhones) {
					if (modifyPhone.getNumber().equals(phone.getNumber())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					removePhones.add(phone.getNumber());
				}

			}

		}
		return removePhones;
	}

	private boolean isSameNumber(Phone firstPhone, Phone secondPhone) {
		// Compares standardized RCS numbers with equals, so firstPhone needs a non-null RCS
		// number.
		return firstPhone.getRCSNumber().equals(secondPhone.getRCSNumber());
	}

	private void updateContactReferenceInfos(ContactAllInfo contactAllInfo) {
		// Replaces every child row of a stored contact with the lists held in contactAllInfo; each
		// table is cleared by FK_CONTACT and then refilled. Phones get extra handling so that
		// stranger, may-know and buddy state follow the numbers that were added or dropped. The
		// contact id must already be set, as add and modify do before calling.
		LoggerUtil.d("GRP", TAG, "updateContactReferenceInfos",
				"final ContactInfo contactinfo:" + contactAllInfo);
		List<Phone> tempList = contactAllInfo.getPhones();

		List<String> rcsNum = new ArrayList<String>();

		List<Phone> mayKnowList = new ArrayList<Phone>();

		List<Phone> newAddedList = new ArrayList<Phone>();

		// The phones stored before this call. They are read before the delete below, because they
		// are needed to find dropped and newly added numbers.
		List<Phone> phones = getPhoneListByContactId(contactAllInfo
				.getContactInfo().getId());
		// Each old phone is reported to the capability module while options run. RCS friends held
		// by no other row are kept as may-know candidates and are dropped from that list again if
		// the new phone list still contains their number.
		for (Phone phone : phones) {
			if (null != phone) {
				if (null != phone && ConfigurationManager.getInstance().isRunOptions()) {
					AbilityManager.getInstance(RCSApplication
							.getInstance().getApplicationContext())
							.syncConactByDelete(phone);
				}

				// add phone to mayKnowList,if i'm RCSE UE AND this phone not
				// appeared in other contact;
				if (phone.isRcsFriend() && !isPhoneRepeat(phone.getRCSNumber())) {
					mayKnowList.add(phone);
				}
			} 
		}
		// clear name in call logs
		updateCallLogsBySelection(
				getPhoneNumbersSelection("RCS_NUMBER", phones),
				"");

		// Old phone rows are deleted before the new ones are inserted, so the contact never ends
		// up holding both sets.
		RCSApplication
				.getInstance()
				.getContentResolver()
				.delete(RCSTables.TPhone.CONTENT_URI,
						"FK_CONTACT="
								+ contactAllInfo.getContactInfo().getId(), null);

		for (Phone phone : tempList) {

			phone.setContactId(contactAllInfo.getContactInfo().getId());

			// Looked up by dialled number after the old rows are gone, so the buddy data copied
			// here comes from whatever row still holds that number, such as a stranger or another
			// contact's phone.
			Phone oldPhone = getPhoneByNumIncStranger(phone.getNumber());
			if (null != oldPhone) {
				copyRCSUserInfo(phone, oldPhone);
			}

			RCSApplication.getInstance().getContentResolver()
					.insert(RCSTables.TPhone.CONTENT_URI, phone.toContentValues());

			rcsNum.add(phone.getRCSNumber());

			// A candidate whose number is still on the contact is removed from the list, so it
			// does not become a may-know row.
			for (int i = 0; i < mayKnowList.size(); i++) {
				Phone mayKnowPhone = mayKnowList.get(i);
				if (phone.getRCSNumber().equals(mayKnowPhone.getRCSNumber())) {
					mayKnowList.remove(mayKnowPhone);
				}
			}

			// A number absent from the old phone list is new to this contact. Its stranger row is
			// removed, and it may produce a buddy-found message, through
			// deleteStrangerWhenAddContact.
			boolean isSamePhone = false;
			for (Phone oldContactPhone : phones) {

				if (isSameNumber(oldContactPhone, phone)) {
					isSamePhone = true;
				}
			}
			if (!isSamePhone) {
				newAddedList.add(phone);
			}

		}

		deleteStrangerWhenAddContact(newAddedList);

		// The candidates left over were dropped from the contact. They are stored again as
		// may-know rows with type 1 and contact id 0.
		if (!mayKnowList.isEmpty()) {
			for (int i = 0; i < mayKnowList.size(); i++) {
				Phone p = mayKnowList.get(i);
				p.setMayKnowType(1);
				p.setContactId(0);
			}
			getInstance().batchAddMayKnowPeople(mayKnowList);

		}
		getInstance().deleteMayKnowPeople(rcsNum);

		// Mails, webs, addresses and organizations follow the same clear-and-reinsert pattern. An
		// insert that throws is logged and the loop moves on, so one bad entry does not stop the
		// rest.
		RCSApplication
				.getInstance()
				.getContentResolver()
				.delete(RCSTables.TMail.CONTENT_URI,
						"FK_CONTACT="
								+ contactAllInfo.getContactInfo().getId(), null);

		List<Mail> mlist = contactAllInfo.getMails();
		if (mlist != null && mlist.size() > 0) {

			for (Mail m : mlist) {
				try {
					m.setFkContactId(contactAllInfo.getContactInfo().getId());
					RCSApplication.getInstance().getContentResolver()
							.insert(RCSTables.TMail.CONTENT_URI, m.toContentValues());
				} catch (Exception e) {

					LoggerUtil
							.e("GRP", TAG,
									"updateContactReferenceInfos",
									"alread has the mail in RCS database.");

				}
			}
		}

		RCSApplication
				.getInstance()
				.getContentResolver()
				.delete(RCSTables.TWeb.CONTENT_URI,
						"FK_CONTACT="
								+ contactAllInfo.getContactInfo().getId(), null);

		List<Web> wlist = contactAllInfo.getWebs();
		if (wlist != null && wlist.size() > 0) {
			LoggerUtil.d("GRP", TAG, "updateContactReferenceInfos",
					"wlist" + wlist.get(0));
			for (Web web : wlist) {
				try {
					web.setFkContactId(contactAllInfo.getContactInfo().getId());
					RCSApplication.getInstance().getContentResolver()
							.insert(RCSTables.TWeb.CONTENT_URI, web.toContentValues());

				} catch (Exception e) {
					LoggerUtil
							.e("GRP", TAG,
									"updateContactReferenceInfos",
									"alread has the web in RCS database.");

				}
			}
		}

		RCSApplication
				.getInstance()
				.getContentResolver()
				.delete(RCSTables.TAddress.CONTENT_URI,
						"FK_CONTACT"
								+ "="
								+ contactAllInfo.getContactInfo().getId(), null);

		List<Address> alist = contactAllInfo.getAddresses();
		if (alist != null && alist.size() > 0) {
			LoggerUtil.d("GRP", TAG,
					"updateContactReferenceInfos", "alist "
							+ alist.get(0).getLocation());
			for (Address add : alist) {
				try {
					add.setFkContactId(contactAllInfo.getContactInfo().getId());
					RCSApplication.getInstance().getContentResolver()
							.insert(RCSTables.TAddress.CONTENT_URI, add.toContentValues());
				} catch (Exception e) {
					LoggerUtil
							.e("GRP", TAG,
									"updateContactReferenceInfos",
									"alread has the address in RCS database.");
				}
			}
		}
		//organization
		
		RCSApplication.getInstance().getContentResolver()
				.delete(RCSTables.TOrganization.CONTENT_URI,
						"FK_CONTACT="
								+ contactAllInfo.getContactInfo().getId(), null);

		List<Organization> organizationList
		 = contactAllInfo.getOrganizations();
		if (organizationList != null && organizationList.size() > 0) {
			for (Organization organization : organizationList) {
				try {
					organization.setFkContactId(contactAllInfo.getContactInfo().getId());
					RCSApplication.getInstance().getContentResolver()
							.insert(RCSTables.TOrganization.CONTENT_URI, organization.toContentValues());
				} catch (Exception e) {
					LoggerUtil
							.e("GRP", TAG,
									"updateContactReferenceInfos",
									"alread has the address in RCS database.");
				}
			}
		}
	}

	private String getPhoneNumbersSelection(String field, List<Phone> phones) {
		// Builds a clause of the form field IN (...) from the quoted RCS numbers of phones. A
		// comma is appended after each number and the last character is cut. Example: numbers 111
		// and 222 give RCS_NUMBER IN ('111','222'); an empty list gives RCS_NUMBER IN ().
		StringBuilder whereBuilder = new StringBuilder(field).append(" IN (");
		if (!phones.isEmpty()) {

			for (Phone phone : phones) {
				whereBuilder.append(quote(phone.getRCSNumber()))
						.append(",");
			}
		}
		String whereString = whereBuilder.toString();
		if (whereString.contains(",")) {
			whereString = whereString.substring(0, whereString.length() - 1);
		}
		return whereString + ")";
	}

	private void closeCursor(Cursor cursor) {
		// Null and already closed cursors are skipped, and an exception from close is logged
		// instead of thrown, so this can sit in finally blocks without replacing the method's
		// result.
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				LoggerUtil.e("GRP", TAG, "closeCursor",
						"closeCursor exception");
			}
		}
	}

	private static String quote(String value) {
		// Turns value into an SQL string literal with DatabaseUtils.sqlEscapeString, which wraps
		// it in single quotes and doubles any inner quote: a'b becomes 'a''b'. A null value
		// becomes the text null through String.valueOf, so it matches the literal 'null', not SQL
		// NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public void bulkModifyRelation(List<Phone> realBuddyList,
			List<Phone> oneWayBuddyList, List<Phone> buddyList) {
		LoggerUtil.i("PRES", TAG, "wrapContactInfoByByddyInfo",
				"oneWayBuddyList " + oneWayBuddyList);
		LoggerUtil.i("PRES", TAG, "wrapContactInfoByByddyInfo",
				"realBuddyList " + realBuddyList);
		LoggerUtil.i("PRES", TAG, "wrapContactInfoByByddyInfo", "buddyList "
				+ buddyList);

		// Real buddies get BUDDY_PRES_RELATION 2 and one-way buddies get 1, each list applied as
		// one update keyed on the phone ids.
		bulkModifyRelation(realBuddyList,
				2);
		bulkModifyRelation(oneWayBuddyList, 1);
		List<Phone> ordinaryList = new ArrayList<Phone>();
		List<String> DeleteList = new ArrayList<String>();
		LoggerUtil.i("PRES", TAG, "wrapContactInfoByByddyInfo", "ordinaryList "
				+ ordinaryList);
		if (!ordinaryList.isEmpty()) {
			bulkModifyRelation(ordinaryList,
					0);
		}

		if (!DeleteList.isEmpty()) {
			getInstance().deleteMayKnowPeople(DeleteList);
		}

	}

	private void bulkModifyRelation(List<Phone> phoneList, int relation) {

		// Null or empty lists write nothing. Ids are quoted one by one into the IN list: ids 12
		// and 15 give _id IN ('12','15'), with the trailing comma cut before the closing
		// parenthesis. Each phone must carry its stored id.
		if (null != phoneList && !phoneList.isEmpty()) {
			StringBuilder updateBuilder = new StringBuilder("_id")
					.append(" IN (");
			for (int i = 0; i < phoneList.size(); i++) {
				updateBuilder.append("'" + phoneList.get(i).getId() + "'")
						.append(",");
			}
			String updateWhere = updateBuilder.toString();
			if (updateWhere.contains(",")) {
				updateWhere = updateWhere.substring(0, updateWhere.length() - 1);

			}
			updateWhere = updateWhere + ")";

			ContentValues values = new ContentValues();
			values.put("BUDDY_PRES_RELATION", relation);

			RCSApplication
					.getInstance()
					.getContentResolver()
					.update(RCSTables.TPhone.CONTENT_URI, values, updateWhere,
							null);

		}

	}

	public List<ContactGroupInfo> getAllContactGroups(Context context) {
		// Reads every contact group row in provider order. An empty result, a null cursor or a
		// failed query gives an empty list.
		ArrayList<ContactGroupInfo> groupInfoList = new ArrayList<ContactGroupInfo>();
		Cursor cursor = null;

		try {

			cursor = context.getContentResolver().query(
					RCSTables.TContactGroup.CONTENT_URI, null, null, null, null);

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ContactGroupInfo ci = new ContactGroupInfo(cursor);
					groupInfoList.add(ci);
					cursor.moveToNext();
				}

			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "queryContactInfo",
					e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return groupInfoList;
	}

	public ContactGroupInfo getGroupInfoById(long groupId, Context context) {
		// Returns null when no group has that id or the query fails.
		ContactGroupInfo groupInfo = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					RCSTables.TContactGroup.CONTENT_URI, null, "_id"
							+ "=" + groupId, null, null);

			if (cursor.moveToFirst()) {
				groupInfo = new ContactGroupInfo(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return groupInfo;
	}

	// TPhone BEG
	public long getRCSAbilityByPhoneNumber(String number) {
		// Returns RCSCAPABILITY of the first row with the standardized number, strangers included.
		// A null or empty number, no matching row, or an error gives 0.
		LoggerUtil.d("GRP", TAG, "getRCSAbilityByPhoneNumber",
				"String number:" + number);
		long ab = 0;
		String vNum = ValidateUtil.getNumberStandard(number);
		if (number == null || number.equals("")) {
			return ab;
		}
		Cursor cursor = null;

		try {
			String[] projection = { "RCSCAPABILITY" };
			cursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, projection,
							"RCS_NUMBER=" + quote(vNum), null, null);
			if (cursor != null && cursor.moveToFirst()) {
				ab = cursor.getLong(cursor
						.getColumnIndex("RCSCAPABILITY"));

			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getFirstNotHasAddedPhoneFlag",
					e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return ab;
	}

	/**
	 * Collects the contact phones that need a capability check:<br>
	 * 1. non-RCSE phones; before the first options round only those whose
	 * options are not complete<br>
	 * 2. RCSE phones whose last check is older than the configured expiry<br>
	 * 
	 * @param firstOptionsDone
	 * @return the phones that need an options check
	 */
	public List<AsyncLoader.AsyncLoaderPhone> getNoRCSAbilityPhoneNumbers(
			boolean firstOptionsDone) {
		// Only phones tied to a contact are scanned. Non-RCSE phones need a non-empty RCS number.
		// RCSE phones whose LAST_RCS_CHECK_TIME is missing or not a number are left out rather
		// than rechecked.
		LoggerUtil.d("GRP", TAG, "getNoRCSAbilityPhoneNumbers",
				"boolean firstOptionsDone:" + firstOptionsDone);

		ArrayList<AsyncLoader.AsyncLoaderPhone> list = new ArrayList<AsyncLoader.AsyncLoaderPhone>();

		Date oldDate;
		Date newDate = new Date();
		// The expiry is read once, and now is fixed before the loop, so every row is compared
		// against the same values.
		long configParam = getConfigParam();
		Cursor c = null;
		try {

			String[] projection = { "_id",
					"RCS_NUMBER", "IS_RCSE_FRIEND",
					"OPTIONS_COMPLETE",
					"LAST_RCS_CHECK_TIME" };

			c = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, projection,
							"FK_CONTACT != 0", null, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				// The wrapper takes the projected row; OPTIONS_COMPLETE and LAST_RCS_CHECK_TIME
				// are also read straight from the cursor below.
				AsyncLoader.AsyncLoaderPhone p = new AsyncLoader.AsyncLoaderPhone(c);
				if (null != p) {
					String number = p.getRCSNumber();
					if (!p.isRCSEFriend()) {
						if (!firstOptionsDone) {
							if (!TextUtils.isEmpty(number)
									&& c.getInt(c
											.getColumnIndex("OPTIONS_COMPLETE")) != 1) {
								list.add(p);
							}
						} else {
							if (!TextUtils.isEmpty(number)) {
								list.add(p);
							}
						}
					} else {
						Date lastRCSCheckTime = null;
						String checkTime = c.getString(c
								.getColumnIndex("LAST_RCS_CHECK_TIME"));
						long lt;
						try {
							// The column holds milliseconds since the epoch as text. A parse
							// failure, including a null value, leaves lastRCSCheckTime null and
							// the phone is skipped.
							lt = Long.parseLong(checkTime);
							lastRCSCheckTime = new Date(lt);
						} catch (Exception e) {
							lastRCSCheckTime = null;
						}
						if (lastRCSCheckTime != null) {
							oldDate = lastRCSCheckTime;
							long disTime = configParam;
							// Example: with the one-week default, a last check 8 days ago is older
							// than the expiry and the phone is queued, while a check 6 days ago is
							// not.
							if ((newDate.getTime() - oldDate.getTime()) >= disTime) {
								list.add(p);
							}
						}

					}
				}

				c.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG,
					"getNoRCSAbilityPhoneNumbers", e.getMessage());
		} finally {
			closeCursor(c);
		}

		return list;
	}

	private long getConfigParam() {
		// Turns the configured capability expiry from seconds into milliseconds: 86400 becomes
		// 86,400,000. A null, empty or unparseable setting falls back to
		// DateUtil.WEEK_TO_MILLISECONDS.
		LoggerUtil.d("GRP", TAG, "getConfigParam", "getConfigParam");
		String config = ConfigurationManager.getInstance().getCapDiscoveryCapInfoExpiry();
		long configParam = 0;
		if (!(null == config || config.length() <= 0)) {
			try {
				configParam = Long.parseLong(config) * 1000;
			} catch (NumberFormatException e) {
				Log.e(TAG, e.getMessage());
				configParam = DateUtil.WEEK_TO_MILLISECONDS;
			}
		} else {
			configParam = DateUtil.WEEK_TO_MILLISECONDS;
		}

		return configParam;
	}

	// TPhone END
	// TCall Base BEG
	public ArrayList<CallLogBean> getCallLogs(String number) {
		// Returns every call log row whose NUMBER equals number exactly, newest first. The number
		// is bound as an argument and not standardized, so it must be in the same form the log
		// stored.
		LoggerUtil.d("GRP", TAG, "getAllCallLogs", "String number"
				+ number);
		ArrayList<CallLogBean> list = new ArrayList<CallLogBean>();

		Cursor c = null;
		try {

			c = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TCallLog.CONTENT_URI, null,
							"NUMBER = ?", new String[] { number },
							"DATE DESC");
			c.moveToFirst();
			while (!c.isAfterLast()) {
				CallLogBean bean = new CallLogBean(c);
				list.add(bean);
				c.moveToNext();

			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getAllCallLogs",
					e.getMessage());
		} finally {
			closeCursor(c);
		}

		return list;
	}

	public ArrayList<CallLogBean> getNotMissedCallLogs(String number) {
		// Same as getCallLogs but excludes TYPE 3, the type that the missed-call queries in this
		// class select.
		LoggerUtil.d("GRP", TAG, "getAllCallLogs", "String number"
				+ number);
		ArrayList<CallLogBean> list = new ArrayList<CallLogBean>();

		Cursor c = null;
		try {

			c = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TCallLog.CONTENT_URI, null,
							"NUMBER = ? AND TYPE != 3", new String[] { number },
							"DATE DESC");
			c.moveToFirst();
			while (!c.isAfterLast()) {
				CallLogBean bean = new CallLogBean(c);
				list.add(bean);
				c.moveToNext();

			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getAllCallLogs",
					e.getMessage());
		} finally {
			closeCursor(c);
		}

		return list;
	}

	// TCall Base END
	// TCall Extend BEG

	public ArrayList<CallLogBean> getMissedCallLogs() {
		// Returns one entry per number for TYPE 3 calls, with the number of calls in that group
		// set as the count. The selection's unbalanced parentheses only form valid SQL when
		// wrapped in an outer pair, which turns the text into TYPE = 3 followed by GROUP BY
		// NUMBER. The groups are then sorted by DATE descending.
		LoggerUtil.d("GRP", TAG, "getMissedCallLogs",
				"getMissedCallLogs");
		// missed calls grouped by number
		String selection = "TYPE = 3) GROUP BY (NUMBER";

		ArrayList<CallLogBean> list = new ArrayList<CallLogBean>();

		Cursor c = null;
		try {

			c = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TCallLog.CONTENT_URI, CALL_LOG_PROJECTION,
							selection, null,
							"DATE DESC");
			c.moveToFirst();
			while (!c.isAfterLast()) {

				CallLogBean bean = new CallLogBean(c);
				// The count is read at COUNT_INDEX because CALL_LOG_PROJECTION is passed
				// explicitly; getColumnIndex is not used for it.
				bean.setCount(c.getInt(COUNT_INDEX));
				list.add(bean);
				c.moveToNext();

			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getMissedCallLogs",
					e.getMessage());
		} finally {
			closeCursor(c);
		}

		return list;
	}

	public ArrayList<CallLogBean> getMissedCallLogsByNumber(String number) {
		// Every TYPE 3 row for one exact number, newest first, without grouping.
		LoggerUtil.d("GRP", TAG, "getMissedCallLogsByNumber",
				"String number" + number);
		// here get the missed call from the TCallLog
		String where = "TYPE = 3 and NUMBER = ?";

		ArrayList<CallLogBean> list = new ArrayList<CallLogBean>();

		Cursor c = null;
		try {

			c = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TCallLog.CONTENT_URI, null, where,
							new String[] { number },
							"DATE DESC");
			c.moveToFirst();
			while (!c.isAfterLast()) {

				CallLogBean bean = new CallLogBean(c);
				list.add(bean);
				c.moveToNext();

			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getMissedCallLogsByNumber",
					e.getMessage());
		} finally {
			closeCursor(c);
		}

		return list;
	}

	/**
	 * register the missed call callback
	 * 
	 * @param callBack
	 */
	public void registerMissedCall_CallBack(RefreshMissedCall callBack) {
		// Adds a listener once; registering the same object again is ignored.
		if (!callBackList.contains(callBack)) {
			callBackList.add(callBack);
		}

	}

	/**
	 * unregister the missed call callback
	 * 
	 * @param callBack
	 */
	public void unregisterMissedCall_CallBack(RefreshMissedCall callBack) {
		// Removing a listener that was never registered does nothing.
		if (callBackList.contains(callBack)) {
			callBackList.remove(callBack);
		}
	}

	/**
	 * start querying the unread missed calls from the TCallLog
	 */
	public void startQuery() {
		// Cancels any pending query with MISSEDCALL_TOKEN before starting a new one, so rapid
		// calls end with one result for the newest request. The query selects TYPE 3 rows whose
		// MISSED_FLAG is 0. The count arrives later through onQueryComplete, not as a return
		// value.
		missedCallHandler.cancelOperation(MISSEDCALL_TOKEN);
		missedCallHandler.startQuery(
				MISSEDCALL_TOKEN,
				null,
				RCSTables.TCallLog.CONTENT_URI,
				null,
				"TYPE= ? AND "
						+ "MISSED_FLAG= ?", new String[] {
						String.valueOf(3),
						String.valueOf(0) }, null);
	}

	/**
	 * Counts call log rows synchronously: all rows, or only TYPE 3 rows when isMissed is set,
	 * regardless of MISSED_FLAG. Returns 0 on error.
	 */
	public int getCallLogCount(boolean isMissed) {
		String where = null;
		int missedCalls = 0;
		if (isMissed) {
			where = "TYPE = 3";
		}
		Cursor c = null;
		try {
			c = RCSApplication.getInstance().getContentResolver()
					.query(RCSTables.TCallLog.CONTENT_URI, null, where, null, null);
			if (null != c) {
				missedCalls = c.getCount();
			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getMissedCallLogsByNumber",
					e.getMessage());
		} finally {
			closeCursor(c);
		}
		return missedCalls;

	}

	/**
	 * Counts the unread missed calls and passes the count to the registered
	 * callbacks.
	 */
	private class MissedCallHandler extends AsyncQueryHandler {

		public MissedCallHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Runs on the Looper thread that built the handler. It stores the row count in
		 * unReadMissedCallCount before notifying, so isUnreadMissedCallEmpty agrees with what the
		 * listeners receive, and it closes the cursor in finally. A null cursor returns early and
		 * leaves the previous count in place.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case MISSEDCALL_TOKEN:
				int missedCallCount;
				try {
					if (null == cursor) {
						return;
					}
					missedCallCount = cursor.getCount();
					unReadMissedCallCount = missedCallCount;
					LoggerUtil.d("GRP", TAG, "onQueryComplete",
							"call back is null!");
					if (callBackList != null && !callBackList.isEmpty()) {
						LoggerUtil.d("GRP", TAG, "onQueryComplete",
								"call back list size is " + callBackList.size());
						for (RefreshMissedCall callBack : callBackList) {
							callBack.setMissedCall(missedCallCount);
						}
					} else {
						LoggerUtil.d("GRP", TAG, "onQueryComplete",
								"call back is null!");
					}
				} catch (Exception e) {
					LoggerUtil.e("GRP", TAG, "onQueryComplete",
							e.getMessage());
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
				break;

			default:
				break;
			}

		}

	}

	/**
	 * delete all the call logs from the TCallLog
	 */
	public void deleteCallLogs() {
		// This also removes the rows that unReadMissedCallCount was counted from, but the stored
		// count changes only after the next startQuery completes.
		RCSApplication.getInstance().getContentResolver()
				.delete(RCSTables.TCallLog.CONTENT_URI, null, null);
	}

	/**
	 * delete all the missed call logs from the TCallLog
	 */
	public void deleteMissCallLogs() {
		RCSApplication.getInstance().getContentResolver()
				.delete(RCSTables.TCallLog.CONTENT_URI, "TYPE=3", null);
	}

	/**
	 * delete a single call log from the TCallLog
	 * 
	 * @param calllog
	 */
	public void deleteSingleCallLogs(CallLogBean calllog) {
		// Deletes by the bean's id; a null bean does nothing.
		if (calllog != null) {
			RCSApplication
					.getInstance()
					.getContentResolver()
					.delete(RCSTables.TCallLog.CONTENT_URI,
							"_id=" + calllog.getId(),
							null);
		}
	}

	/**
	 * delete the call logs of a number, or only its missed calls
	 * 
	 * @param number
	 * @param mIsMissedCall
	 */
	public void deleteCallLogs(String number, boolean mIsMissedCall) {
		// The number is matched exactly against NUMBER, not standardized. A null number deletes
		// nothing.
		LoggerUtil.d("GRP", TAG, "deleteCallLogs", "String number"
				+ number);
		if (null != number && number.length() >= 0) {
			if (mIsMissedCall) {
				RCSApplication
						.getInstance()
						.getContentResolver()
						.delete(RCSTables.TCallLog.CONTENT_URI,
								"NUMBER=? AND TYPE = 3",
								new String[] { number });
			} else {
				RCSApplication
						.getInstance()
						.getContentResolver()
						.delete(RCSTables.TCallLog.CONTENT_URI,
								"NUMBER=?",
								new String[] { number });
			}
		}
	}

	/**
	 * Inserts a call log and returns its id, parsed from the returned URI. Returns -1 when the
	 * bean is null or the id cannot be parsed.
	 */
	public long addCallLogs(CallLogBean bean) {
		LoggerUtil.d("GRP", TAG, "addCallLogs",
				"CallLogBean bean:" + bean);
		long id = -1;
		if (null != bean) {
			Uri uri = RCSApplication
					.getInstance()
					.getContentResolver()
					.insert(RCSTables.TCallLog.CONTENT_URI,
							bean.toContentValues());

			try {
				id = Long.parseLong(uri.getLastPathSegment());
			} catch (Exception e) {
				LoggerUtil.e("GRP", TAG, "addCallLogs",
						e.getMessage());
			}

			// 拨出电话，更新最后联系时间：
			if (bean.getType() == Const.CallAction.OUTGOING.getAction()) {

				// For an outgoing call, the call's DATE is also written to every phone row with
				// the same RCS number, contacts and strangers alike. modifyPhoneDataField reads
				// the same outgoing dates back from the log.
				ContentValues values = new ContentValues();
				values.put("DATE", bean.getDate());
				String where = "RCS_NUMBER = "
						+ quote(bean.getRCSNumber());
				RCSApplication
						.getInstance()
						.getContentResolver()
						.update(RCSTables.TPhone.CONTENT_URI,
								values, where, null);
			}

		}
		return id;
	}

	// TCall Extend END
	public void addStranger(CallLogBean bean, boolean isRcseFriend) {
		// Inserts a new stranger phone for the bean's number without checking for an existing row;
		// isStrangerExist is the method that checks. An RCSE friend also gets its last check time
		// set to now.
		LoggerUtil.d("GRP", TAG, "addStranger", "CallLogBean bean"
				+ bean);
		Phone phone = new Phone();
		phone.setNumber(bean.getNumber());
		phone.setStranger(true);
		if (isRcseFriend) {
			phone.setIsRcseFriend(true);
			phone.setLastRCSCheckTime(new Date());
		}

		ContentValues value = phone.toContentValues();
		RCSApplication.getInstance().getContentResolver()
				.insert(RCSTables.TPhone.CONTENT_URI, value);

	}

	/**
	 * True when a stranger row's NUMBER matches the standardized number or a shortened form of it.
	 * A null cursor, zero rows or an error give false.
	 */
	public boolean isStrangerExist(String number) {
		LoggerUtil.d("GRP", TAG, "isStrangerExist", "String number"
				+ number);
		String countryCode = NumberNormalizerAndMatching.nationaal;
		String areaCode = NumberNormalizerAndMatching.areaCode;
		String standardNumber = ValidateUtil.getNumberStandard(number);
		String where = "(NUMBER = "
				+ quote(standardNumber);
		// A number that starts with the national prefix is also tried without that prefix.
		if (standardNumber.startsWith(countryCode)) {
			String standardNumber2 = standardNumber.substring(countryCode
					.length());
			where += " or NUMBER = "
					+ quote(standardNumber2);
		}
		// A number that starts with the national prefix plus the area code is also tried without
		// both. Up to three alternatives are joined with OR inside the parentheses, and
		// IS_STRANGER then applies to all of them.
		if (standardNumber.startsWith(countryCode + areaCode)) {
			String standardNumber2 = standardNumber
					.substring((countryCode + areaCode).length());
			where += " or NUMBER = "
					+ quote(standardNumber2);
		}
		where += ") AND IS_STRANGER= 1";

		Cursor cursor = null;
		try {

			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, null, where, null, null);

			if (cursor == null) {
				return false;
			}
			if (cursor.getCount() <= 0) {
				return false;
			}

		} catch (Exception e) {
			LoggerUtil
					.e("GRP", TAG, "isStrangerExist",
							e.getMessage());
			return false;
		} finally {
			closeCursor(cursor);
		}

		return true;
	}

	/**
	 * Hands out the first contact phone whose IS_RCS_ADDED is 0 and marks that row 1, so repeated
	 * calls walk through the contact phones one by one until null. clearAddedPhoneFlagToDB resets
	 * every row to start the walk again. The returned object was read before the update and still
	 * holds the old flag.
	 */
	public Phone getFirstNotHasAddedPhoneFlag() {
		Cursor cursor = null;
		Phone phone = null;
		String where = "FK_CONTACT >0 AND IS_RCS_ADDED =0";

		try {

			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, null, where, null, null);
			if (cursor != null && cursor.moveToFirst()) {

				phone = new Phone(cursor);

				try {
					long phoneId = cursor.getLong(cursor
							.getColumnIndex("_id"));

					ContentValues values = new ContentValues();

					values.put("IS_RCS_ADDED", 1);

					RCSApplication
							.getInstance()
							.getContentResolver()
							.update(RCSTables.TPhone.CONTENT_URI,
									values, "_id=" + phoneId,
									null);
				} catch (Exception e) {
					LoggerUtil.e("GRP", TAG,
							"getFirstNotHasAddedPhoneFlag", e.getMessage());
				}
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getFirstNotHasAddedPhoneFlag",
					e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return phone;
	}

	/**
	 * Resets IS_RCS_ADDED to 0 on every phone row, strangers included.
	 */
	public void clearAddedPhoneFlagToDB() {
		LoggerUtil.d("GRP", TAG, "clearAddedPhoneFlagToDB",
				"clearAddedPhoneFlagToDB");
		ContentValues values = new ContentValues();
		values.put("IS_RCS_ADDED", 0);
		RCSApplication.getInstance().getContentResolver()
				.update(RCSTables.TPhone.CONTENT_URI, values, null, null);
	}

	/**
	 * True when some contact not flagged 2 owns the standardized number, as found by
	 * getContactByPhoneNumber.
	 */
	public boolean existInContact(String number) {
		LoggerUtil.d("GRP", TAG, "existInContact",
				"String number:" + number);
		boolean flag = false;
		ContactInfo contactInfo = getContactByPhoneNumber(number);
		if (contactInfo != null) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Deletes every phone row with the standardized number, whether it belongs to a contact, is a
	 * stranger or belongs to neither. No stranger or may-know row is created in its place.
	 */
	public void removePhoneNumber(String phonenumber) {
		LoggerUtil.d("GRP", TAG, "removePhoneNumber",
				"String phonenumber:" + phonenumber);
		String where = "RCS_NUMBER = "
				+ quote(ValidateUtil.getNumberStandard(phonenumber));
		RCSApplication.getInstance().getContentResolver()
				.delete(RCSTables.TPhone.CONTENT_URI, where, null);

	}

	// If the phone number is exist, then return the contact else return null
	public ContactInfo getContactByPhoneNumber(String number) {
		// Works in two steps: it finds the owning contact id through the phone-contact join, then
		// loads that contact row, again excluding FLAG 2. Ids 0 and -1 both mean the number has no
		// owner.
		ContactInfo info = null;
		Cursor cursor = null;
		long contactId = getContactIdByPhoneValidNumber(ValidateUtil
				.getNumberStandard(number));
		if (contactId != -1 && contactId != 0) {
			try {

				cursor = RCSApplication
						.getInstance()
						.getApplicationContext()
						.getContentResolver()
						.query(ContentUris.withAppendedId(
								RCSTables.TContact.CONTENT_URI, contactId), null,
								"T_CONTACT.FLAG!=2", null, null);
				if (cursor != null && cursor.moveToFirst()) {

					info = new ContactInfo(cursor);
				}

			} catch (Exception e) {
				LoggerUtil.e("GRP", TAG, "getContactByPhoneNumber",
						e.getMessage());
			} finally {
				closeCursor(cursor);
			}
		}
		return info;
	}

	/**
	 * Returns the first non-zero contact id, in ascending order, that owns the
	 * number; -1 if none.
	 * 
	 * @param standardNumer
	 * @return the contact id
	 */
	private long getContactIdByPhoneValidNumber(String standardNumer) {
		// If rows exist but all carry FK_CONTACT 0, the loop leaves the last value read, 0, in
		// contactId. That is why getContactByPhoneNumber rejects 0 as well as -1.
		Cursor cursor = null;
		long contactId = -1;
		try {
			String[] projection = { "T_PHONE.FK_CONTACT" };
			cursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TContactJoinTPhone.CONTENT_URI_PHONE_JOIN_CONTACT,
							projection,
							"RCS_NUMBER=" + quote(standardNumer)
									+ " AND "
									+ "T_CONTACT.FLAG!=2",
							null, "FK_CONTACT ASC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				contactId = cursor.getLong(cursor
						.getColumnIndex("FK_CONTACT"));
				if (contactId != 0 && contactId != -1) {
					return contactId;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getFirstNotHasAddedPhoneFlag",
					e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return contactId;

	}

	/**
	 * Same result as getContactByPhoneNumber.
	 */
	public ContactInfo getContactByPhone(String phoneNum) {
		return getContactByPhoneNumber(phoneNum);
	}

	/**
	 * Copies the RCS and buddy fields of oldPhone into phone.
	 * 
	 * @param phone
	 * @param oldPhone
	 */
	public void copyRCSUserInfo(Phone phone, Phone oldPhone) {
		// Nothing happens when either phone is null. The number, id and contact id of phone are
		// left as they are, so the target keeps its own identity while taking over presence,
		// capability, RCSE, status and type data.
		if (null == phone || null == oldPhone) {
			return;
		}
		phone.setBuddyDisplayName(oldPhone.getBuddyDisplayName());
		phone.setBuddyHomePage(oldPhone.getBuddyHomePage());
		phone.setBuddyIconPath(oldPhone.getBuddyIconPath());
		phone.setBuddyNote(oldPhone.getBuddyNote());
		phone.setBuddyPresRelation(oldPhone.getBuddyPresRelation());
		phone.setBuddyStatus(oldPhone.getBuddyStatus());
		phone.setBuddyUri(oldPhone.getBuddyUri());
		phone.setBuddyCapability(oldPhone.getBuddyCapability());
		phone.setBuddyCookie(oldPhone.getBuddyCookie());
		phone.seteTag(oldPhone.geteTag());
		phone.setIsRcseFriend(oldPhone.getIsRcseFriend());
		phone.setLastRCSCheckTime(oldPhone.getLastRCSCheckTime());
		phone.setOptionsComplete(oldPhone.isOptionsComplete());
		phone.setRcsAdded(oldPhone.isRcsAdded());
		phone.setRcsCapability(oldPhone.getRcsCapability());
		phone.setRcsUser(oldPhone.isRcsUser());
		phone.setStatus(oldPhone.getStatus());
		phone.setType(oldPhone.getType());
		phone.setBuddyId(oldPhone.getBuddyId());

	}

	/**
	 * Returns the empty string when there is no client context or profile, or when the context
	 * lookup throws RCSException. Otherwise it returns whatever the profile reports as its
	 * account.
	 */
	public String getMyAccount() {
		String account = "";
		try {
			ClientContext context = ClientManager.getInstance()
					.getCurrentContext();

			if (null == context) {
				return "";
			}
			ProfileInfo profileInfo = context.getProfile();

			if (null == profileInfo) {

				return "";
			}
			account = profileInfo.getAccount();
		} catch (RCSException e1) {
			e1.printStackTrace();
		}

		return account;
	}

	/**
	 * With syncAll it reads every contact row. Otherwise it reads only rows whose FLAG is not 0,
	 * which covers the values this class writes for local adds, edits and deletions.
	 */
	public ArrayList<ContactInfo> getSyncContactInfos(boolean syncAll) {
		LoggerUtil.d("GRP", TAG, "getSyncContactInfos",
				"boolean syncAll:" + syncAll);
		ArrayList<ContactInfo> rList = new ArrayList<ContactInfo>();
		String where = "";
		if (!syncAll) {
			where = "FLAG != 0";
		}
		Cursor cursor = null;
		try {
			cursor = RCSApplication.getInstance().getContentResolver()
					.query(RCSTables.TContact.CONTENT_URI, null, where, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					rList.add(new ContactInfo(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getSyncContactInfos",
					e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return rList;
	}

	/**
	 * Fills id, sync id and icon path of the contact with the same LUID.
	 * 
	 * @param contactInfo
	 */
	public void fillContactByLuid(ContactInfo contactInfo) {
		// Copies id, sync id and icon path from the first row with the same LUID into contactInfo.
		// Without a match the object is left unchanged. Rows flagged 2 are included.
		LoggerUtil.d("GRP", TAG, "fillContactIdByLuid",
				"contactInfo:" + contactInfo);
		Cursor c = null;

		try {
			c = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TContact.CONTENT_URI, new String[] {
									"_id",
									"SYNCID",
									"ICON_PATH" },
							"LUID=" + contactInfo.getLuid(), null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					contactInfo.setId(c.getLong(c
							.getColumnIndex("_id")));
					contactInfo.setSyncid(c.getLong(c
							.getColumnIndex("SYNCID")));
					contactInfo.setIconPath(c.getString(c
							.getColumnIndex("ICON_PATH")));
				}
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "fillContactIdByLuid",
					e.getMessage());
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * Marks the phone as added both in memory and in its row by id. The row update runs even when
	 * the object already said added.
	 */
	public void setPhoneAdded(Phone phone) {
		if (null != phone) {
			try {
				if (phone.isRcsAdded() == false) {
					phone.setRcsAdded(true);
				}
				ContentValues values = new ContentValues();
				values.put("IS_RCS_ADDED", 1);
				RCSApplication.getInstance().getContentResolver()
						.update(RCSTables.TPhone.CONTENT_URI, values, "_id=" + phone.getId(), null);

			} catch (Exception e) {
				LoggerUtil.e("GRP", TAG, "getFirstNotHasAddedPhoneFlag",
						e.getMessage());
			}
		}

	}



	/**
	 * True as soon as at least one contact-owned mail row has a non-empty address; it does not
	 * check each contact separately.
	 */
	public boolean allContactIsHaveEmail() {
		LoggerUtil.d("GRP", TAG, "commonContactIsHaveEmail",
				"ContactManager commonContactIsHaveEmail() Access");
		String where = "FK_CONTACT!=0 and ADDRESS !=''";
		Cursor cursor = null;
		try {
			cursor = RCSApplication.getInstance().getContentResolver()
					.query(RCSTables.TMail.CONTENT_URI, null, where, null, null);
			if (cursor == null) {
				return false;
			}
			if (cursor.getCount() <= 0) {
				return false;
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "allContactIsHaveEmail",
					"Exception = " + e.getMessage());
			return false;
		} finally {
			closeCursor(cursor);
		}

		return true;
	}

	/**
	 * The same test, limited to one contact id.
	 */
	public boolean contactIsHaveEmail(long contactId) {
		LoggerUtil.d("GRP", TAG, "contactIsHaveEmail",
				"ContactManager contactIsHaveEmail() Access");
		Cursor cursor = null;
		String where = "FK_CONTACT = " + contactId + " and ADDRESS !=''";
		try {
			cursor = RCSApplication.getInstance().getContentResolver()
					.query(RCSTables.TMail.CONTENT_URI, null, where, null, null);
			if (cursor == null) {
				return false;
			}
			if (cursor.getCount() <= 0) {
				return false;
			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "contactIsHaveEmail",
					e.getMessage());

			return false;
		} finally {
			closeCursor(cursor);
		}

		return true;
	}

	/**
	 * Returns the UI numbers not yet stored on the contact, compared as raw NUMBER strings. For an
	 * id of 0 or -1 nothing counts as stored, so every UI number comes back, and a duplicated UI
	 * number is returned twice.
	 */
	public ArrayList<String> getNewPhoneList(long contactId,
			List<Phone> uiPhones) {
		ArrayList<String> numberList = new ArrayList<String>();
		ArrayList<String> exsitedNums = getPhoneNumbersByContactId(contactId);

		for (int i = 0; i < uiPhones.size(); i++) {
			String phoneNumber = uiPhones.get(i).getNumber();
			if (!exsitedNums.contains(phoneNumber)) {
				numberList.add(phoneNumber);
			}
		}

		return numberList;
	}

	/**
	 * Dialled numbers of one contact's phones. Empty for ids 0 and -1, so rows tied to no contact
	 * are never returned.
	 */
	private ArrayList<String> getPhoneNumbersByContactId(long contactId) {
		LoggerUtil.d("GRP", TAG, "getPhoneByContactId",
				"long contactId:" + contactId);
		Cursor phoneCursor = null;
		ArrayList<String> phoneList = new ArrayList<String>();
		if (0 == contactId || -1 == contactId) {
			return phoneList;
		}
		try {
			String[] projection = new String[] { "NUMBER" };
			phoneCursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, projection,
							"FK_CONTACT=" + contactId,
							null, null);
			phoneCursor.moveToFirst();
			while (!phoneCursor.isAfterLast()) {
				phoneList.add(phoneCursor.getString(phoneCursor
						.getColumnIndex("NUMBER")));
				phoneCursor.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "getPhoneByContactId",
					"Exception " + e.getMessage());

		} finally {
			closeCursor(phoneCursor);
		}

		return phoneList;
	}

	/**
	 * Returns the phone's status only for a non-stranger row marked RCSE friend; otherwise null.
	 */
	public Status getRCSEStatusByPhoneNumber(String number) {
		LoggerUtil.d("GRP", TAG, "getRCSEStatusByPhoneNumber",
				"String number:" + number);
		Status status = null;
		Phone phone = getPhoneByPhoneNumber(number);
		if (null != phone) {
			if (phone.getIsRcseFriend()) {
				status = phone.getStatus();
			}
		}

		return status;
	}

	/**
	 * include strangers
	 * 
	 * @param number
	 * @return
	 */

	public Status getRCSEStatusByNumIncStranger(String number) {
		// Same rule as getRCSEStatusByPhoneNumber, but the lookup also accepts stranger rows.
		LoggerUtil.d("GRP", TAG, "getRCSEStatusByPhoneNumber",
				"String number:" + number);
		Status status = null;
		String vNum = ValidateUtil.getNumberStandard(number);
		Phone phone = getPhoneByNumIncStranger(vNum);
		if (null != phone) {
			if (phone.getIsRcseFriend()) {
				status = phone.getStatus();
			}
		}
		return status;
	}

	/**
	 * include strangers
	 * 
	 * @param number
	 * @return
	 */

	public Status getRCSStatusByNumIncStranger(String number) {

		// Returns the buddy status, not the plain status, when the phone is not an ordinary user
		// or is an RCS user. Returns null otherwise or when no row exists; stranger rows are
		// accepted.
		Status status = null;
		String vNum = ValidateUtil.getNumberStandard(number);

		Phone phone = getPhoneByNumIncStranger(vNum);
		if (null != phone) {
			if (phone.isOrdinaryUser() == false || phone.isRcsUser()) {
				status = phone.getBuddyStatus();
			}

		}
		return status;
	}

	/**
	 * Non-stranger variant of getRCSStatusByNumIncStranger, with the same rule.
	 */
	public Status getRCSStatusByPhoneNumber(String number) {

		Status status = null;
		Phone phone = getPhoneByPhoneNumber(number);
		if (null != phone) {
			if (phone.isOrdinaryUser() == false || phone.isRcsUser()) {
				status = phone.getBuddyStatus();
			}

		}
		return status;
	}

	/**
	 * Resolves a name through the contact-phone join, skipping flag-2 contacts and taking the row
	 * with the lowest contact _id. Relation 3 picks the buddy's display name and anything else the
	 * contact name. The configured rico number always shows the rico_service string, and an empty
	 * result falls back to the number. With no row, or on error, the empty string is returned.
	 */
	public String getDisplayNameByPhoneNumber(String RCSNumber) {
		Cursor cursor = null;
		String where = "T_PHONE.RCS_NUMBER = "
				+ quote(ValidateUtil.getNumberStandard(RCSNumber)) + " AND "
				+ "T_CONTACT.FLAG!=2";
		String displayName = "";
		try {

			String[] projectionStrings = new String[] {
					"T_CONTACT.NAME",
					"T_PHONE.BUDDY_PRES_RELATION",
					"T_PHONE.BUDDY_DISPLAY_NAME" };

			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE,
							projectionStrings, where, null,
							"T_CONTACT._ID ASC");

			if (cursor != null && cursor.moveToFirst()) {

				int buddyPresRelation = cursor.getInt(cursor
						.getColumnIndex("BUDDY_PRES_RELATION"));
				if (buddyPresRelation == 3) {
					displayName = cursor.getString(cursor
							.getColumnIndex("BUDDY_DISPLAY_NAME"));
				} else {
					displayName = cursor.getString(cursor
							.getColumnIndex("NAME"));
				}
				// Compared with the raw argument, not the standardized form used in the query.
				if (RCSNumber.equals(ConfigurationManager
						.getInstance().getRicoNumber())) {
					displayName = RCSApplication.getInstance()
							.getString(R.string.rico_service);
				}

				if (TextUtils.isEmpty(displayName)) {
					displayName = RCSNumber;
				}

			}

		} catch (Exception e) {

			LoggerUtil.e("GRP", TAG, "getDisplayNameByPhoneNumber",
					e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return displayName;

	}

	/**
	 * Fills the contact name and icon path of the number into base.
	 * 
	 * @param base
	 * @param RCSNumber
	 */
	public void getContactBaseByPhoneNumber(EntryIMAdapterCursor.ContactBase base,
			String RCSNumber) {
		// Fills base in place using the same relation-3 rule as getDisplayNameByPhoneNumber, so
		// name and icon come from the same source. Unlike that method, flag-2 contacts are not
		// excluded. The rico override changes only the name, and with no row base is left
		// untouched.
		Cursor cursor = null;
		String where = "T_PHONE.RCS_NUMBER = " +
				quote(ValidateUtil.getNumberStandard(RCSNumber));
		String[] projectionStrings = new String[] {
				"T_CONTACT.NAME",
				"T_PHONE.BUDDY_PRES_RELATION",
				"T_PHONE.BUDDY_DISPLAY_NAME",
				"T_CONTACT.ICON_PATH",
				"T_PHONE.BUDDY_ICON_PATH" };
		try {
			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE,
							projectionStrings, where, null,
							"T_CONTACT._ID ASC");
			if (cursor != null && cursor.moveToFirst()) {
				int buddyPresRelation = cursor
						.getInt(cursor
								.getColumnIndex("BUDDY_PRES_RELATION"));
				if (buddyPresRelation == 3) {
					base.contactName = cursor
							.getString(cursor
									.getColumnIndex("BUDDY_DISPLAY_NAME"));
					base.iconPath = cursor
							.getString(cursor
									.getColumnIndex("BUDDY_ICON_PATH"));
				} else {
					base.contactName = cursor
							.getString(cursor
									.getColumnIndex("NAME"));
					base.iconPath = cursor
							.getString(cursor
									.getColumnIndex("ICON_PATH"));
				}
				if (RCSNumber.equals(ConfigurationManager
						.getInstance().getRicoNumber())) {
					base.contactName = RCSApplication.getInstance().getString(
							R.string.rico_service);
				}
				if (TextUtils.isEmpty(base.contactName)) {
					base.contactName = RCSNumber;
				}
			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG,
					"getDisplayNameByPhoneNumber", e.getMessage());
		} finally {
			closeCursor(cursor);
		}

	}

	/**
	 * A real RCS friend reports its buddy status; otherwise an RCSE friend reports its plain
	 * status. Any other phone, or no phone, gives null. Strangers are not looked up.
	 */
	public Status getFriendStatusByPhoneNumber(String number) {

		Status status = null;
		Phone phone = getPhoneByPhoneNumber(number);
		if (null != phone) {
			if (phone.isRcsRealFriend()) {
				status = phone.getBuddyStatus();
			} else if (phone.getIsRcseFriend()) {
				status = phone.getStatus();
			}

		}
		return status;
	}

	/**
	 * Full ContactInfo rows for contacts flagged 2. getDeletedNotSyncContactIds reads only the ids
	 * of the same rows.
	 */
	public ArrayList<ContactInfo> getDeletedNotSyncContacts() {
		LoggerUtil.d("GRP", TAG, "getDeletedNotSyncContacts",
				"getDeletedNotSyncContacts");
		ArrayList<ContactInfo> deletedContactInfoList = new ArrayList<ContactInfo>();
		Cursor c = null;
		try {
			c = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TContact.CONTENT_URI,
							null,
							"FLAG=2",
							null, null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ContactInfo ci = new ContactInfo(c);
					deletedContactInfoList.add(ci);
					c.moveToNext();
				}

			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getDeletedNotSyncContacts",
					e.getMessage());
		} finally {
			closeCursor(c);
		}

		return deletedContactInfoList;

	}

	/**
	 * Deletes every contact row at once, without the per-contact steps that remove performs.
	 */
	public void deleteAllContacts() {

		// Read before the delete, so the list reflects the contacts as they were.
		List<Phone> phones = getAllRCSEPhone();

		RCSApplication
				.getInstance()
				.getContentResolver()
				.delete(RCSTables.TContact.CONTENT_URI, null,
						null);
		// NAME is blanked in every call log row, because none of them belongs to a contact any
		// more.
		ContentValues values = new ContentValues();
		values.put("NAME", "");
		RCSApplication
				.getInstance()
				.getContentResolver()
				.update(RCSTables.TCallLog.CONTENT_URI, values, null, null);
		// Only the RCSE-friend phones read above are passed on to become strangers.
		addStranger(phones);
		// clear the icon folder
		File file = ClientManager.getInstance().getProfileManager()
		.getCurrentProfile().getCurrentIconFolder();
		// File.delete removes a directory only when it is empty, so the logged result shows
		// whether the folder actually went away; its files are not deleted one by one here.
		long fileLength = file.length();
		boolean deleteResult = file.delete();
		LoggerUtil.d("GRP", TAG, "deleteAllContacts", "fileLength:"+fileLength +" deleteResult"+deleteResult);

	}

	/**
	 * Sync-aware variant of deleteAllContacts. Contacts still flagged 1 are deleted outright and
	 * every remaining contact is flagged 2 so the deletions can be synced. Call log names,
	 * strangers and the icon folder are then handled as in deleteAllContacts.
	 */
	public void updateAllContactsToDeleteFlag() {
		List<Phone> phones = getAllRCSEPhone();
		RCSApplication.getInstance().getContentResolver()
				.delete(RCSTables.TContact.CONTENT_URI, "FLAG=1", null);
		ContentValues contactValues = new ContentValues();
		contactValues.put("FLAG", 2);
		RCSApplication.getInstance()
				.getContentResolver()
				.update(RCSTables.TContact.CONTENT_URI, contactValues, null, null);
		ContentValues values = new ContentValues();
		values.put("NAME", "");
		RCSApplication.getInstance().getContentResolver()
				.update(RCSTables.TCallLog.CONTENT_URI, values, null, null);
		addStranger(phones);
		// clear the icon folder
		File file = ClientManager.getInstance().getProfileManager()
		.getCurrentProfile().getCurrentIconFolder();
		long fileLength = file.length();
		boolean deleteResult = file.delete();
		LoggerUtil.d("GRP", TAG, "deleteAllContacts", "fileLength:"+fileLength +" deleteResult"+deleteResult);
	}

	/**
	 * Returns false when no non-stranger row has the number.
	 */
	public boolean isRcsRealFriend(String phoneNum) {
		Phone phone = getPhoneByPhoneNumber(phoneNum);
		if (null != phone) {
			return phone.isRcsRealFriend();
		}

		return false;
	}

	/**
	 * First phone row whose BUDDY_URI equals the argument exactly, strangers included; null
	 * otherwise.
	 */
	public Phone getBuddyByBuddyUri(String BuddyUri) {
		Cursor cursor = null;
		Phone phone = null;
		try {

			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, null,
							"BUDDY_URI=?", new String[] { BuddyUri },
							null);

			if (cursor != null && cursor.moveToFirst()) {
				phone = new Phone(cursor);
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getBuddyByBuddyUri",
					e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return phone;

	}

	/**
	 * First row with the standardized number that shows any RCS trait: a nonzero presence
	 * relation, the RCSE flag or the RCS user flag.
	 */
	public Phone getRCSUserByRcsNumber(String rcsNum) {
		Cursor cursor = null;
		Phone phone = null;
		String where = "RCS_NUMBER = "
				+ quote(ValidateUtil.getNumberStandard(rcsNum)) + " AND "
				+ "(BUDDY_PRES_RELATION != 0"
				+ " OR IS_RCSE_FRIEND =1"
				+ " OR IS_RCS_USER =1)";

		try {

			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, null, where, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				phone = new Phone(cursor);

			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getRCSUserByRcsNumber",
					e.getMessage());
		} finally {
			closeCursor(cursor);

		}

		return phone;

	}

	/**
	 * Listeners for call termination, held in a plain list. A listener must not register or
	 * unregister from inside callTermed while notifyCallTermed is iterating the list.
	 */
	List<CallTermedCallback> list = new ArrayList<CallTermedCallback>();

	public void registerCallback(CallTermedCallback callTermedCallback) {
		if (!list.contains(callTermedCallback)) {
			list.add(callTermedCallback);
		}
	}

	public void unregisterCallback(CallTermedCallback callTermedCallback) {
		if (list.contains(callTermedCallback)) {
			list.remove(callTermedCallback);
		}
	}

	/**
	 * Calls each listener in registration order on the caller's thread.
	 */
	public void notifyCallTermed() {
		for (CallTermedCallback callTermedCallback : list
				) {
			callTermedCallback.callTermed();
		}
	}

	/**
	 * Removes every contact whose joined phone rows match selection, doing for many contacts what
	 * remove does for one. Icon files are deleted and call log names cleared, capability sync is
	 * told, contacts flagged 1 are deleted and the rest flagged 2, their phones are dropped,
	 * numbers become strangers and messages are deleted. The join yields one row per phone, so a
	 * contact id can appear several times in the IN lists.
	 */
	public void batchRemoveBySelection(String selection) {
		StringBuilder nabDeleteBuilder = new StringBuilder("_id").append(" IN (");
		StringBuilder nabUpdateBuilder = new StringBuilder("_id").append(" IN (");
		StringBuilder callLogbuilder = new StringBuilder("RCS_NUMBER")
				.append(" IN (");
		ArrayList<Phone> phoneList = new ArrayList<Phone>();
		ArrayList<Long> contactIds = new ArrayList<Long>();
		String[] projection = new String[] {
				"T_CONTACT._ID",
				"T_CONTACT.FLAG",
				"T_PHONE.RCS_NUMBER",
				"T_CONTACT.ICON_PATH",
		};
		Cursor cursor = null;
		try {
			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE,
							projection, selection, null,
							"T_CONTACT.SORT_NAME ASC");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// contacts with FLAG 1 are deleted, the others are marked
					long contactId = cursor.getInt(0);
					// Flag-1 contacts go to the delete list and all others to the update list, as
					// in remove. The id is read from a joined row, one per phone.
					if (cursor.getInt(1) == 1) {
						nabDeleteBuilder.append(contactId).append(",");
					} else {
						nabUpdateBuilder.append(contactId).append(",");
					}

					callLogbuilder.append(quote(cursor.getString(2))).append(",");
					if (!contactIds.contains(contactId)) {
						contactIds.add(contactId);
					}

					String iconPath = cursor.getString(3);
					if (!TextUtils.isEmpty(iconPath)) {
						File iconFile = new File(iconPath);
						boolean deleteResult = iconFile.delete();
						LoggerUtil.d("GRP", TAG,
								"batchRemoveBySelection", "deleteResult:"
										+ deleteResult);

					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "batchRemove contacts",
					"Exception " + e.getMessage());

		} finally {
			closeCursor(cursor);
		}
		// Taken before any row changes, because these number and RCSE snapshots feed addStranger
		// after the phones are deleted.
		List<Phone> deletePhones = getDeletePhone(contactIds);

		// Example: numbers 111 and 222 give RCS_NUMBER IN ('111','222'); with no rows the text is
		// RCS_NUMBER IN ().
		String CallLogWhere = callLogbuilder.toString();
		if (CallLogWhere.contains(",")) {
			CallLogWhere = CallLogWhere.substring(0, CallLogWhere.length() - 1);
		}
		CallLogWhere = CallLogWhere + ")";

		try {
			ContentValues values = new ContentValues();
			values.put("NAME", "");
			RCSApplication
					.getInstance()
					.getContentResolver()
					.update(RCSTables.TCallLog.CONTENT_URI, values,
							CallLogWhere, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The phone lists for capability sync are read here, before the phone rows are deleted
		// below.
		if (ConfigurationManager.getInstance().isRunOptions()) {
			for (Long id : contactIds) {
				phoneList.addAll(getPhoneListByContactId(id));
			}
			AbilityManager.getInstance(RCSApplication.getInstance())
					.syncConactsByDelete(phoneList);
		}

		String nabDeleteWhere = nabDeleteBuilder.toString();
		if (nabDeleteWhere.contains(",")) {
			nabDeleteWhere = nabDeleteWhere.substring(0, nabDeleteWhere.length() - 1);

		}

		nabDeleteWhere = nabDeleteWhere + ")";

		String nabUpdateWhere = nabUpdateBuilder.toString();
		if (nabUpdateWhere.contains(",")) {
			nabUpdateWhere = nabUpdateWhere.substring(0, nabUpdateWhere.length() - 1);
		}

		nabUpdateWhere = nabUpdateWhere + ")";

		try {
			RCSApplication
					.getInstance()
					.getContentResolver()
					.delete(RCSTables.TContact.CONTENT_URI, nabDeleteWhere, null);
			ContentValues values = new ContentValues();
			values.put("FLAG", 2);
			RCSApplication
					.getInstance()
					.getContentResolver()
					.update(RCSTables.TContact.CONTENT_URI, values, nabUpdateWhere,
							null);
			// Reuses the update list for phones: _id IN (5,7) loses its _id and becomes FK_CONTACT
			// IN (5,7). Only the phones of flagged contacts are deleted explicitly here.
			String deletePhoneWhere = nabUpdateWhere.replace("_id", "");
			RCSApplication
					.getInstance()
					.getContentResolver()
					.delete(RCSTables.TPhone.CONTENT_URI,
							"FK_CONTACT" + deletePhoneWhere, null);

			// Follows the flag update, so addStranger's in-use check ignores the flagged contacts'
			// rows.
			addStranger(deletePhones);
			MessageLogManager.getInstance().deleteMessageByContactId(
					contactIds);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Snapshots the RCS number and RCSE flag of every phone of the given contacts. The ids are
	 * quoted, so ids 5 and 7 give FK_CONTACT IN ('5','7'); an empty list gives FK_CONTACT IN ().
	 */
	private List<Phone> getDeletePhone(ArrayList<Long> contactIds) {
		StringBuilder whereBuilder = new StringBuilder("FK_CONTACT")
				.append(" IN (");
		for (Long contatId : contactIds) {
			whereBuilder.append("'").append(contatId).append("'").append(",");
		}
		String whereString = whereBuilder.toString();
		if (whereString.contains(",")) {
			whereString = whereString.substring(0, whereString.length() - 1);
		}
		whereString = whereString + ")";
		List<Phone> deletePhones = new ArrayList<Phone>();
		Cursor phoneCursor = null;
		try {
			phoneCursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI,
							new String[] { "RCS_NUMBER",
									"IS_RCSE_FRIEND" },
							whereString, null, null);
			phoneCursor.moveToFirst();
			while (!phoneCursor.isAfterLast()) {
				String rcsNumber = phoneCursor.getString(phoneCursor
						.getColumnIndex("RCS_NUMBER"));
				boolean isRcseFriend = phoneCursor.getLong(phoneCursor
						.getColumnIndex("IS_RCSE_FRIEND")) == 1;
				Phone phone = new Phone(rcsNumber, isRcseFriend);
				deletePhones.add(phone);
				phoneCursor.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "batchRemoveBySelection",
					"Exception " + e.getMessage());

		} finally {
			closeCursor(phoneCursor);
		}

		return deletePhones;
	}

	// return the phones matching the selection
	public List<Phone> getPhoneListBySelection(String selection) {
		// Runs the caller's raw SQL selection on the phone table and wraps every row. The
		// selection is not escaped here, so callers quote string values, as the methods in this
		// class do with quote. Errors return the rows read so far.
		LoggerUtil.d("GRP", TAG, "getPhoneListBySelection",
				"selection:" + selection);
		Cursor phoneCursor = null;
		List<Phone> phoneList = new ArrayList<Phone>();

		try {

			phoneCursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, null, selection, null,
							null);

			phoneCursor.moveToFirst();
			while (!phoneCursor.isAfterLast()) {
				phoneList.add(new Phone(phoneCursor));
				phoneCursor.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "getPhoneListBySelection",
					"Exception " + e.getMessage());

		} finally {
			closeCursor(phoneCursor);
		}

		return phoneList;
	}

	/**
	 * Matches the number as given, without standardizing it, against both RCS_NUMBER and NUMBER.
	 */
	public List<Phone> getPhoneListByNumber(String number) {
		return getPhoneListBySelection("RCS_NUMBER ="
				+ quote(number) + " or NUMBER ="
				+ quote(number));

	}

	/**
	 * Same double match using bound arguments. True when any row, stranger or not, has the number.
	 */
	public boolean isPhoneExisted(String number) {
		LoggerUtil.d("GRP", TAG, "isPhoneExisted", "isPhoneExisted:"
				+ number);
		Cursor phoneCursor = null;
		boolean flag = false;

		try {
			String[] projection = new String[] { "_id" };
			phoneCursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, projection,
							"NUMBER = ? or RCS_NUMBER = ?",
							new String[] { number, number }, null);
			if (phoneCursor.getCount() > 0)
				flag = true;

		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "getPhoneListBySelection",
					"Exception " + e.getMessage());

		} finally {
			closeCursor(phoneCursor);
		}

		return flag;
	}

	public List<Mail> getMailListByContactId(long contactId) {
		String where = "FK_CONTACT=" + contactId;
		return getMailListBySelection(where);
	}

	/**
	 * Runs a raw selection on the mail table and wraps every row; errors return the rows read so
	 * far.
	 */
	public List<Mail> getMailListBySelection(String selection) {
		LoggerUtil.d("GRP", TAG, "getMailListBySelection",
				"long contactId:" + selection);
		Cursor mailCursor = null;
		List<Mail> mailList = new ArrayList<Mail>();

		try {

			mailCursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TMail.CONTENT_URI, null, selection, null,
							null);
			mailCursor.moveToFirst();
			while (!mailCursor.isAfterLast()) {
				mailList.add(new Mail(mailCursor));
				mailCursor.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "getMailListBySelection",
					"Exception " + e.getMessage());

		} finally {
			closeCursor(mailCursor);
		}

		return mailList;
	}

	/**
	 * Like getMailListBySelection but returns only the ADDRESS strings.
	 */
	public List<String> getMailAddressListBySelection(String selection) {
		LoggerUtil.d("GRP", TAG, "getMailAddressListBySelection",
				"long contactId:" + selection);
		Cursor mailCursor = null;
		List<String> mailList = new ArrayList<String>();

		try {
			String[] projection = { "ADDRESS"};
			mailCursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TMail.CONTENT_URI, projection, selection, null,
							null);
			mailCursor.moveToFirst();
			while (!mailCursor.isAfterLast()) {
				String mailAddress = mailCursor.getString(mailCursor
						.getColumnIndex("ADDRESS"));
				mailList.add(mailAddress);
				mailCursor.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "getMailAddressListBySelection",
					"Exception " + e.getMessage());

		} finally {
			closeCursor(mailCursor);
		}

		return mailList;
	}

	/**
	 * Addresses of one contact, by FK_CONTACT; empty when there are none or on error.
	 */
	public List<Address> getAddressListByContactId(long contactId) {
		LoggerUtil.d("GRP", TAG, "getAddressListByContactId",
				"long contactId:" + contactId);
		Cursor addressCursor = null;
		List<Address> mailList = new ArrayList<Address>();

		try {

			addressCursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TAddress.CONTENT_URI, null,
							"FK_CONTACT=" + contactId, null, null);
			addressCursor.moveToFirst();
			while (!addressCursor.isAfterLast()) {
				mailList.add(new Address(addressCursor));
				addressCursor.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "getAddressListByContactId",
					"Exception " + e.getMessage());

		} finally {
			closeCursor(addressCursor);
		}

		return mailList;
	}

	//organization
	public List<Organization> getOrgListByContactId(long contactId) {
		// Organizations of one contact, by FK_CONTACT; empty when there are none or on error.
		LoggerUtil.d("GRP", TAG, "getOrgListByContactId",
				"long contactId:" + contactId);
		Cursor OrganizationCursor = null;
		List<Organization> mailList = new ArrayList<Organization>();

		try {

			OrganizationCursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TOrganization.CONTENT_URI, null,
							"FK_CONTACT=" + contactId, null, null);
			OrganizationCursor.moveToFirst();
			while (!OrganizationCursor.isAfterLast()) {
				mailList.add(new Organization(OrganizationCursor));
				OrganizationCursor.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "getOrgListByContactId",
					"Exception " + e.getMessage());

		} finally {
			closeCursor(OrganizationCursor);
		}

		return mailList;
	}
	
	public List<String> getNumberListBySelection(String selection) {
		// Dialled NUMBER of every phone row that matches a raw selection.
		LoggerUtil.d("GRP", TAG, "getNumberListBySelection",
				"selection:" + selection);
		Cursor phoneCursor = null;
		List<String> phoneList = new ArrayList<String>();

		try {
			String[] projection = new String[] { "NUMBER" };
			phoneCursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, projection, selection, null,
							null);
			phoneCursor.moveToFirst();
			while (!phoneCursor.isAfterLast()) {
				phoneList.add(phoneCursor.getString(phoneCursor
						.getColumnIndex("NUMBER")));
				phoneCursor.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "getNumberListBySelection",
					"Exception " + e.getMessage());

		} finally {
			closeCursor(phoneCursor);
		}

		return phoneList;
			
			
		}
	public void addGroup(ContactGroupInfo groupinfo){
		// Inserts the group and copies the new id from the returned URI into groupinfo. A null
		// group does nothing.
		LoggerUtil.d("GRP", TAG, "addGroup", "addGroup");

		if (null != groupinfo) {
			Uri uri = RCSApplication
					.getInstance()
					.getContentResolver()
					.insert(RCSTables.TContactGroup.CONTENT_URI,
							groupinfo.toContentValues());

			groupinfo.setId(Long.parseLong(uri.getLastPathSegment()));
		}
	}
	
	
	public void modifyGroup(ContactGroupInfo groupinfo){
		// Rewrites a stored group by id; null groups and ids below 1 are ignored.
		if (null != groupinfo
				&& groupinfo.getId() >= 1) {
			LoggerUtil.d("GRP", TAG, "modifyGroup",
					"info remove group " + groupinfo.getName() + "id : "
							+ groupinfo.getId() + groupinfo);
			RCSApplication
					.getInstance()
					.getContentResolver()
					.update(RCSTables.TContactGroup.CONTENT_URI,
							groupinfo.toContentValues(),
							"_id=" + groupinfo.getId(),
							null);
		}
	}
	
 
	public void removeGroup(long groupid){
		// Moves the group's contacts to the default group before deleting the group row, so no
		// contact is left pointing at a missing group. Ids below 1 are ignored.
		LoggerUtil.d("GRP", TAG, "removeGroup", "long groupid:"
				+ groupid);
		if (groupid >= 1) {
			ContentValues values = new ContentValues();
			values.put("FK_GROUP",
					getDefaultContactGroupId());
			RCSApplication
					.getInstance()
					.getContentResolver()
					.update(RCSTables.TContact.CONTENT_URI, values,
							"FK_GROUP = " + groupid, null);
			RCSApplication
					.getInstance()
					.getContentResolver()
					.delete(RCSTables.TContactGroup.CONTENT_URI,
							"_id=" + groupid, null);

		}
	}
	
	private long getDefaultContactGroupId() {
		// Finds the group with ISDEFAULT 1 and NAME CONTACT. Id 1 is returned when no such group
		// exists or the cursor is null.
		LoggerUtil.d("GRP", TAG, "getDefaultContactGroupId",
				"getDefaultContactGroupId");
		long groupId = 1;
		String where = "ISDEFAULT = 1 and NAME= 'CONTACT'";
		Cursor c = RCSApplication
				.getInstance()
				.getContentResolver()
				.query(RCSTables.TContactGroup.CONTENT_URI, null, where,
						null, null);
		if (c != null && c.moveToFirst()) {
			groupId = c.getLong(c
					.getColumnIndex("_id"));
		}
		closeCursor(c);

		return groupId;
	}
	
	public void updateContactLuid(ContactInfo contactInfo) {
		// Writes only the LUID column of the contact row with contactInfo's id.
		LoggerUtil.d("GRP", TAG, "updateContactLuid",
				"updateContactLuid:" + contactInfo);
		ContentValues values = new ContentValues();
		values.put("LUID", contactInfo.getLuid());

		RCSApplication
				.getInstance()
				.getContentResolver()
				.update(RCSTables.TContact.CONTENT_URI, values,
						"_id=" + contactInfo.getId(), null);
	}
	public boolean hasContact() {
		// True when any contact row exists, including rows flagged 2.
		LoggerUtil.d("GRP", TAG, "hasContact", "hasContact:");
		Cursor cursor = null;
		boolean flag = false;

		try {
			String[] projection = new String[] { "_id" };
			cursor = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TContact.CONTENT_URI, projection, null,
							null, null);
			if (cursor.getCount() > 0)
				flag = true;

		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "getPhoneListBySelection",
					"Exception " + e.getMessage());

		} finally {
			closeCursor(cursor);
		}

		return flag;
	}

	public String getNumbersSelection(String field, List<String> numbers) {
		// Builds field IN (...) from the quoted numbers, cutting the trailing comma; an empty list
		// gives field IN ().
		StringBuilder whereBuilder = new StringBuilder(field)
				.append(" IN (");
		for (String number : numbers) {
			whereBuilder.append(quote(number)).append(",");
		}
		String whereString = whereBuilder.toString();
		if (whereString.contains(",")) {
			whereString = whereString.substring(0, whereString.length() - 1);
		}
		return whereString + ")";
	}
	
	/**
	 * get all mobiles of contacts,not just RCSE users
	 * <p>key:rcsNumber</p>
	 * @param phoneNumberList
	 * @return
	 */
	public Map<String,BuddyDiscoverInfo> getbuddyDiscoverInfos(List<String> phoneNumberList) {
		// Maps each requested RCS number to one non-stranger phone from the contact-phone join,
		// ordered by contact _id. The first row seen for a number is kept unless a later row for
		// that number is an RCSE friend and the kept one is not; then the later row replaces it.
		// Example: contact 3 has the number as a plain phone and contact 8 as an RCSE friend, so
		// the entry ends up pointing at contact 8.
		Cursor cursor = null;
		Map<String,BuddyDiscoverInfo> buddyDiscoverMap = new HashMap<String,BuddyDiscoverInfo>();
		String where = getNumbersSelection("RCS_NUMBER",phoneNumberList)
				+ " and IS_STRANGER !=1";

		String[] projectionStrings = new String[] {
				"T_CONTACT._ID",
				"T_CONTACT.NAME",
				"T_PHONE._ID",
				"T_PHONE.RCS_NUMBER",
				"T_PHONE.IS_RCSE_FRIEND",
				"T_PHONE.NUMBER" };

		try {
			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE,
							projectionStrings, where, null,
							"T_CONTACT._ID ASC");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Column 0 is T_CONTACT._ID, the first entry of the projection.
				long contacId = cursor.getLong(0);
				long phoneId = cursor.getLong(cursor
						.getColumnIndex("_id"));
				String contactName = cursor.getString(cursor
						.getColumnIndex("NAME"));
				String phoneNumber = cursor.getString(cursor
						.getColumnIndex("NUMBER"));
				String rcsNumber = cursor.getString(cursor
						.getColumnIndex("RCS_NUMBER"));
				boolean isRcsEUser;
				if (cursor.getLong(cursor
						.getColumnIndex("IS_RCSE_FRIEND")) == 1) {
					isRcsEUser = true;
				} else {
					isRcsEUser = false;
				}
				
				if(!buddyDiscoverMap.containsKey(rcsNumber)){
					BuddyDiscoverInfo info = new BuddyDiscoverInfo(phoneId,
							contacId, contactName, phoneNumber, isRcsEUser);
					buddyDiscoverMap.put(rcsNumber, info);
				}else {
				    if(isRcsEUser){
				    	BuddyDiscoverInfo esistInfo = buddyDiscoverMap.get(rcsNumber);
				    	if(null != esistInfo && !esistInfo.isRCSEUser()){
				    		BuddyDiscoverInfo info = new BuddyDiscoverInfo(phoneId,
									contacId, contactName, phoneNumber, isRcsEUser);
				    		buddyDiscoverMap.put(rcsNumber, info);
				    	}
				    }
				}
				
				
				LoggerUtil
						.d("GEN", TAG, "getbuddyDiscoverInfos",
								"contacId: " + contacId
								+" phoneId = "+phoneId
								+" contactName = "+contactName
								+" phoneNumber = "+phoneNumber
								+" rcsNumber = "+rcsNumber
										+ " isRcsEUser = " + isRcsEUser
										);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "getPhoneMaps", "Exception "
					+ e.getMessage());

		} finally {
			closeCursor(cursor);
		}
		return buddyDiscoverMap;
	}

	public void saveStrangerByNumber(String phoneNumber) {
		// Stores the number as a stranger that is not an RCS user.
		saveStrangerByNumber(phoneNumber, false);
	}

	/**
	 * 
	 * @param phoneNumber
	 *            存为陌生人
	 * @param isRcsUser
	 *            是否RCSE用户
	 * @return 陌生人Phone bean
	 */
	public Phone saveStrangerByNumber(String phoneNumber, boolean isRcsUser) {
		// Inserts a stranger row for the number with its check time set to now. The RCS flag goes
		// into IS_RCS_USER when the framework type is 0, into IS_RCSE_FRIEND when it is 1, and
		// nowhere for other types. No duplicate check is made, and the returned phone does not
		// carry the new row id.
		LoggerUtil.d("GRP", TAG, "saveStrangerByNumber",
				"phoneNumber=" + phoneNumber + ",isRcsUser=" + isRcsUser);
		Phone phone = new Phone();
		phone.setNumber(phoneNumber);
		phone.setLastRCSCheckTime(new Date());
		phone.setStranger(true);
		int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
		switch (rcsFrameworkType) {
		case 0:
			phone.setRcsUser(isRcsUser);
			break;
		case 1:
			phone.setIsRcseFriend(isRcsUser);
			break;
		default:
			break;
		}

		appContext.getContentResolver().insert(RCSTables.TPhone.CONTENT_URI,
				phone.toContentValues());
		return phone;
	}

	public void checkAndUpdatePhoneByNum(String phoneNum) {
		
		// An unknown number is first saved as a non-RCS stranger. Then an unknown number, or a
		// stored stranger that isRCSUser rejects, is sent a SIP message through AbilityManager.
		// Contact phones and RCS strangers are left alone.
		Phone phone = getPhoneByNumIncStranger(phoneNum);
		if (null == phone
				|| (phone.isStranger() && !isRCSUser(phone))) {
			if (null == phone) {
				saveStrangerByNumber(phoneNum);
			}
			AbilityManager.getInstance(appContext).sendSipMessage(phoneNum);
		}
	}

	/**
	 * Saves an unknown number as a stranger and sends it a capability check.
	 * 
	 * @param phoneNum
	 */
	public void checkStrangerByNum(String phoneNum) {
		LoggerUtil.d("IM", TAG, "checkStrangerByNum", "phoneNum="
				+ phoneNum);
		// Known numbers, strangers included, trigger nothing.
		Phone phone = getPhoneByNumIncStranger(phoneNum);
		if (null == phone) {
			saveStrangerByNumber(phoneNum);
			AbilityManager.getInstance(appContext).sendSipMessage(phoneNum);
		}
	}

	public void saveOrUpdateStrangerByNum(String phoneNum, boolean isRcsUser) {

		// An unknown number is inserted as a stranger marked as an RCS user. An existing row that
		// is a stranger, or is not yet an RCS user, is updated to RCS user through updatePhone
		// with 1.
		Phone phone = getPhoneByNumIncStranger(phoneNum);
		// 如果不存在该号码 则插入
		if (null == phone) {
			saveStrangerByNumber(phoneNum, true);
		} else if (phone.isStranger() || isRCSUser(phone) == false) {
			// 获取到了该phone 如果是stranger的话 将其更新为RCSE
			updatePhone(phone.getId(), 1);
		}
	}

	public void updatePhone(long id, int isRcsUser) {
		// Writes isRcsUser into the column that matches the framework type: IS_RCS_USER for 0 and
		// IS_RCSE_FRIEND for 1. For any other type no column is set.
		LoggerUtil.d("GRP", TAG, "updatePhone", "id=" + id
				+ ",isRcsUser=" + isRcsUser);

		ContentValues values = new ContentValues();

		int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
		switch (rcsFrameworkType) {
		case 0:
			values.put("IS_RCS_USER", isRcsUser);
			break;
		case 1:
			values.put("IS_RCSE_FRIEND", isRcsUser);
			break;
		default:
			break;
		}
		appContext.getContentResolver().update(RCSTables.TPhone.CONTENT_URI,
				values, "_id=" + id, null);
	}

	/**
	 * Judge whether an account is RCS user or not
	 * 
	 * @param phone
	 * @return
	 */
	public boolean isRCSUser(Phone phone) {

		// Type 0 accepts an RCS friend, a may-know person or an RCS user. Type 1 accepts only an
		// RCSE friend. Any other type, or a null phone, gives false.
		int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
		LoggerUtil.d("GEN", TAG, "isRCSUser",
				"phone: " + phone
						+ "rcsFrameworkType = " +  rcsFrameworkType);
		boolean retVaule = false;
		switch (rcsFrameworkType) {
		case 0:
			if (phone != null
					&& (phone.isRcsFriend() || phone.isMayKnowPeople() || phone
							.isRcsUser()))
				retVaule = true;
			break;
		case 1:
			if (null != phone && phone.getIsRcseFriend())
				retVaule = true;
			break;
		default:
			break;
		}

		LoggerUtil.d("GEN", TAG, "isRCSUser", "ret " + retVaule);
		return retVaule;
	}

	public List<Phone> getAllRCSENewPhone() {
		// Contact phones whose OPTIONS_COMPLETE is 0, whether they are RCSE or not.
		LoggerUtil.i("PRES", TAG, "getAllRCSENewPhone", "");
		List<Phone> newPhones = new ArrayList<Phone>();
		Cursor cursor = null;
		String where = "FK_CONTACT > 0"
				+ " AND "
				+ "OPTIONS_COMPLETE = 0";
		try {

			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, null, where, null, null);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					Phone phone = new Phone(cursor);
					newPhones.add(phone);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getAllRevoke",
					"Exception = " + e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return newPhones;
	}

	public List<Phone> getAllRCSEPhone() {
		// Contact phones marked RCSE friend. FK_CONTACT > 0 excludes strangers and rows tied to no
		// contact.
		LoggerUtil.i("PRES", TAG, "getAllRCSEPhone", "");
		List<Phone> phones = new ArrayList<Phone>();
		Cursor cursor = null;
		String where = "FK_CONTACT > 0"
				+ " AND "
				+ "IS_RCSE_FRIEND = 1";
				
		try {

			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, null, where, null, null);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					Phone phone = new Phone(cursor);
					phones.add(phone);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "getAllRevoke",
					"Exception = " + e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return phones;
	}

	public void deleteStrangerWhenAddContact(List<Phone> phones) {
		
		// Called when numbers join a contact; it removes their stranger rows. Example: numbers 111
		// and 222 give ('111','222'), and an empty list gives ().
		StringBuilder numberWhereBuilder = new StringBuilder("(");
		for (Phone phone : phones) {
			numberWhereBuilder.append(quote(phone.getRCSNumber())).append(",");
		}
		String numberWhereString = numberWhereBuilder.toString();
		if (numberWhereString.contains(",")) {
			numberWhereString = numberWhereString.substring(0, numberWhereString.length() - 1);
		}
		numberWhereString = numberWhereString + ")";
		
		
		boolean firstOptionsDone = ConfigurationManager.getInstance()
				.isFirstOptionsDone();
		LoggerUtil.d("GRP", TAG, "deleteStrangerWhenAddContact",
				"firstOptionsDone is : " + firstOptionsDone);

		// When the first options round is done or contacts permission is missing, stranger rows
		// already known as RCSE friends are collected first. That query has to run before the
		// delete below, which removes those rows.
		if (firstOptionsDone || !ConfigurationManager.getInstance().hasContactsPermission()) {
			Cursor cursor = null;
			String[] projection = {
					"RCS_NUMBER" };
			String where = "RCS_NUMBER IN "
					+ numberWhereString + " AND IS_STRANGER = 1"
					+ " AND IS_RCSE_FRIEND = 1";
			List<String> phoneRCSNumberList = new ArrayList<String>();
			try {
				cursor = RCSApplication
						.getInstance()
						.getContentResolver()
						.query(RCSTables.TPhone.CONTENT_URI, projection, where, null,
								null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String rcsNumber = cursor.getString(cursor
							.getColumnIndex("RCS_NUMBER"));
					phoneRCSNumberList.add(rcsNumber);
					cursor.moveToNext();
				}

			} catch (Exception e) {

				LoggerUtil.e("GRP", TAG,
						"deleteStrangerWhenAddContact",
						"Exception = " + e.getMessage());
			} finally {
				closeCursor(cursor);
			}

			// getbuddyDiscoverInfos looks the numbers up again as contact phones and skips
			// stranger rows, so the messages name the contact that now holds each number. The
			// phones must already be stored, as addBatchContactInfo and
			// updateContactReferenceInfos ensure before calling.
			addBuddyFoundInfo(phoneRCSNumberList, true);

		}

		String deleteStrangerWhere = "RCS_NUMBER IN "
				+ numberWhereString + " AND IS_STRANGER = 1";
		RCSApplication
				.getInstance()
				.getContentResolver()
				.delete(RCSTables.TPhone.CONTENT_URI, deleteStrangerWhere, null);

	}

	public void addBuddyFoundInfo(List<String> phoneRCSNumberList,
			boolean isStranger) {

		// Turns numbers into unread buddy-found messages in one shared conversation. With
		// isStranger true every number found on a contact gets a message; otherwise only numbers
		// whose contact phone is not an RCSE friend. Broadcasts, notifications and ring or
		// vibration happen only when at least one message was made.
		boolean firstOptionsDone = ConfigurationManager.getInstance()
				.isFirstOptionsDone();
		LoggerUtil.d("GRP", TAG, "addBuddyFoundInfo",

				"isStranger: " + isStranger + " firstOptionsDone is : "
						+ firstOptionsDone + " phoneNumberList is : "
						+ phoneRCSNumberList);

		String participantUri = "sip:buddyfound.com";
		MessageConversationInfo info = null;
		Map<String,BuddyDiscoverInfo> buddyDiscoverMap = ContactManager.getInstance()
				.getbuddyDiscoverInfos(phoneRCSNumberList);
		List<MessageInfo> messageList = new ArrayList<MessageInfo>();

		for (String key: buddyDiscoverMap.keySet()) {
			BuddyDiscoverInfo buddyDiscoverInfo = buddyDiscoverMap.get(key);
			if (isStranger || !buddyDiscoverInfo.isRCSEUser()) {
				// The conversation is fetched or created only once a message is actually needed,
				// so a call that produces no message leaves no empty conversation.
				if (null == info) {
					info = Utils.getOrCreateConversation(participantUri, "",
							MessageSessionType.BuddyFound);
				}
				MessageInfo message = new MessageInfo();
				message.setConversationId(info.getId());

				String contactName = buddyDiscoverInfo.getContactName();

				message.setPhoneNumber(buddyDiscoverInfo.getPhoneNumber());
				message.setContactName(contactName);
				message.setContactId(buddyDiscoverInfo.getContacId());
				message.setType(MessageType.BuddyFound);
				message.setDateTime(new Date());
				message.setHasRead(false);
				message.setPhoneId(buddyDiscoverInfo.getPhoneId());
				message.setSenderName(contactName);
				message.setContent(RCSApplication.getInstance().getString(R.string.buddy_found_row_title));

				messageList.add(message);
			}
		}

		// The messages are stored in bulk before the broadcasts and per-message notifications go
		// out.
		if (!messageList.isEmpty()) {
			MessageLogManager.getInstance().bulkAddMessageInfo(messageList);
			Intent intent = new Intent();
			intent.setAction("com.chinamobile.cmi.jego.refresh_guideBar");
			RCSApplication.getInstance().sendBroadcast(intent);

			Intent addUnreadMsgIntent = new Intent();
			addUnreadMsgIntent
					.setAction("received_others_msg");
			RCSApplication.getInstance().sendBroadcast(addUnreadMsgIntent);
			for (MessageInfo messageInfo : messageList) {
				Utils.receiveMsgNotify(messageInfo);
			}
			Utils.receiveFriendMsgRingVibrator();
		}

	}
	
	/**
	 * Read-only record of the phone that getbuddyDiscoverInfos picked for a number: phone id,
	 * contact id, contact name, dialled number and RCSE flag.
	 */
	public class BuddyDiscoverInfo{

		public boolean isRCSEUser() {
			return isRCSEUser;
		}

		public long getPhoneId() {
			return phoneId;
		}

		public long getContacId() {
			return contacId;
		}

		public String getContactName() {
			return contactName;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		private long phoneId;
		private long contacId;
		private String contactName;
		private String phoneNumber;
		private boolean isRCSEUser;
		public BuddyDiscoverInfo(long phoneId,
				long contacId, String contactName, String phoneNumber,
				boolean isRCSEUser) {
			this.phoneId = phoneId;
			this.contacId = contacId;
			this.contactName = contactName;
			this.phoneNumber = phoneNumber;
			this.isRCSEUser = isRCSEUser;
		}
		
	}

	private List<Phone> convertPhones(List<Phone> phones) {
		// Builds new Phone objects from only the RCS number and RCSE flag of each input, so the
		// result stays usable after the rows the inputs came from are deleted.
		List<Phone> phoneList = new ArrayList<Phone>();
		for (Phone phone : phones) {
			Phone convertPhone = new Phone(phone.getRCSNumber(), phone
					.getIsRcseFriend());
			phoneList.add(convertPhone);
		}
		return phoneList;
	}

	/**
	 * All the phones which disappeared from contact, just copy to STRANGER;<br>
	 * Exclude <b>have add back to contact</b>
	 * 
	 * @param phones
	 */
	private void addStranger(List<Phone> phones) {
		
		// An empty list returns at once. The map keeps one entry per RCS number; for duplicates
		// the last phone's RCSE flag wins.
		if(phones.size() ==0){
			return;
		}
		Map<String, Boolean> phoneMap = new HashMap<String, Boolean>();
		StringBuilder numberWhereBuilder = new StringBuilder("(");
		for (Phone phone : phones) {
			numberWhereBuilder.append(quote(phone.getRCSNumber())).append(",");
			phoneMap.put(phone.getRCSNumber(), phone.getIsRcseFriend());
		}
		String numberWhereString = numberWhereBuilder.toString();
		if (numberWhereString.contains(",")) {
			numberWhereString = numberWhereString.substring(0, numberWhereString.length() - 1);
		}
		numberWhereString = numberWhereString + ")";

		// Ids of contacts flagged 2, quoted: ids 4 and 9 give ('4','9'), and with none the text is
		// ().
		StringBuilder whereBuilder = new StringBuilder("(");
		List<Long> ids = getDeletedNotSyncContactIds();
		for (int i = 0; i < ids.size(); i++) {
			whereBuilder.append("'").append(ids.get(i)).append("'").append(",");

		}
		String whereString = whereBuilder.toString();
		if (whereString.contains(",")) {
			whereString = whereString.substring(0, whereString.length() - 1);
		}
		whereString = whereString + ")";
		
		
		Cursor cursor = null;
		String[] projection = {
				"NUMBER",
				"RCS_NUMBER" };
		// A number still present on any phone row outside the flagged contacts, whether another
		// contact, a stranger or a may-know row, is removed from the map, so it does not get a
		// second stranger row.
		String where = "RCS_NUMBER IN "
				+ numberWhereString + " AND FK_CONTACT NOT IN "
				+ whereString;

		try {
			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TPhone.CONTENT_URI, projection, where, null,
							null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String rcsNumber = cursor.getString(cursor
						.getColumnIndex("RCS_NUMBER"));
				phoneMap.remove(rcsNumber);
				cursor.moveToNext();
			}

		} catch (Exception e) {

			LoggerUtil.e("GRP", TAG, "dealStranger",
					"Exception = " + e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		// Each number left in the map becomes a new stranger row; RCSE friends also get a check
		// time of now.
		List<Phone> bulkPhones = new ArrayList<Phone>();
		for (String number:phoneMap.keySet()) {
			Phone phone = new Phone();
			phone.setNumber(number);
			phone.setIsRcseFriend(phoneMap.get(number));
			if(phoneMap.get(number)){
				phone.setLastRCSCheckTime(new Date());
			}
			phone.setStranger(true);
			bulkPhones.add(phone);
		}
		if (bulkPhones.size() > 0) {
			bulkOfPhoneInsert(bulkPhones, RCSTables.TPhone.CONTENT_URI,
					"_id");
		}

	}

	/**
	 * judge whether the unread missed call count is zero
	 * 
	 * @return
	 */
	public boolean isUnreadMissedCallEmpty() {
		// Reads the count kept by MissedCallHandler, which is only as fresh as the last completed
		// startQuery.
		if (unReadMissedCallCount == 0) {
			return true;
		}
		return false;
	}

	public String getSearchName(String name, String lastName, String firstName) {
		// Builds a name's search key from variants separated by pipes: full pinyin, pinyin
		// initials, the name itself, and the same with the given name before the surname. Spaces
		// are removed and the result is upper-cased. A null or empty name gives #, and an
		// exception keeps # and is only logged.
		String searchNameStr = "#";
		try {
			if (null == name || "".equals(name)) {
				searchNameStr = "#";
			} else {
				String lastNamePinyin = HanziToPinyin.getLastNamePinyin(name);
				StringBuffer str = new StringBuffer();
				if (null != lastNamePinyin) {
					// A comma in the surname pinyin is taken as a two-character surname with one
					// syllable on each side, so the given name starts at index 2.
					if (lastNamePinyin.contains(",")) {
						String[] values = lastNamePinyin.split(",");

						str.append(values[0]);
						str.append(values[1]);
						// For a name longer than two characters, with surname syllables p and q
						// and given-name data D and key K, the key is
						// pqD|PQK|Dpq|KPQ|given+surname|name, where P and Q are the first letters
						// of p and q.
						if (name.length() > 2) {

							HanziToPinyin.PinYin pinyin = HanziToPinyin.getPinYinKey(name.substring(2));
							str.append(pinyin.pinyindata);
							str.append("|");
							str.append(String.valueOf(values[0].charAt(0)));
							str.append(String.valueOf(values[1].charAt(0)));
							str.append(pinyin.pinyinkey);
							str.append("|");

							str.append(pinyin.pinyindata);
							str.append(values[0]);
							str.append(values[1]);
							str.append("|");
							str.append(pinyin.pinyinkey);
							str.append(String.valueOf(values[0].charAt(0)));
							str.append(String.valueOf(values[1].charAt(0)));
							str.append("|");

							str.append(name.substring(2));
							str.append(name.substring(0, 2));
							str.append("|");
							str.append(name);
						} else {
							// A name of exactly two characters gets only the two surname initials
							// and the name.
							str.append("|");
							str.append(values[0].charAt(0));
							str.append(values[1].charAt(0));
							str.append("|");
							str.append(name);
						}

					} else {
						// Single-character surname: the same layout, with the given name starting
						// at index 1.
						str.append(lastNamePinyin);
						if (name.length() > 1) {

							HanziToPinyin.PinYin pinyin = HanziToPinyin.getPinYinKey(name.substring(1));

							str.append(pinyin.pinyindata);
							str.append("|");
							str.append(lastNamePinyin.charAt(0));
							str.append(pinyin.pinyinkey);
							str.append("|");

							str.append(pinyin.pinyindata);
							str.append(lastNamePinyin);
							str.append("|");
							str.append(pinyin.pinyinkey);
							str.append(String.valueOf(lastNamePinyin.charAt(0)));
							str.append("|");

							str.append(name.substring(1));
							str.append(name.substring(0, 1));
							str.append("|");
							str.append(name);
						} else {
							str.append("|");
							str.append(lastNamePinyin.charAt(0));
							str.append("|");
							str.append(name);
						}
					}
				} else if (!"".equals(lastName) && !"".equals(firstName)) {
					HanziToPinyin.PinYin firstNameStr = HanziToPinyin.getPinYinKey(firstName);
					HanziToPinyin.PinYin lastNameStr = HanziToPinyin.getPinYinKey(lastName);
					str.append(lastNameStr.pinyindata);
					str.append(firstNameStr.pinyindata);
					str.append("|");
					str.append(lastNameStr.pinyinkey);
					str.append(firstNameStr.pinyinkey);
					str.append("|");
					str.append(lastName);
					str.append(firstName);
					str.append("|");

					str.append(firstNameStr.pinyindata);
					str.append(lastNameStr.pinyindata);
					str.append("|");
					str.append(firstNameStr.pinyinkey);
					str.append(lastNameStr.pinyinkey);
					str.append("|");
					str.append(firstName);
					str.append(lastName);
				} else {
					// Otherwise the whole name is converted as one unit, giving data|key|name.
					HanziToPinyin.PinYin pinyin = HanziToPinyin.getPinYinKey(name);
					str.append(pinyin.pinyindata);
					str.append("|");
					str.append(pinyin.pinyinkey);
					str.append("|");
					str.append(name);
				}
				searchNameStr = str.toString().replaceAll(" ", "");

			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "setSearchName", "Exception "
					+ e.getMessage() + "name " + name);
		}
		Log.e(TAG, "searchNameStr:" + searchNameStr);
		return searchNameStr.toUpperCase();
	}

	// Callback interfaces
	
	public interface CallTermedCallback{
		/**
		 * Called by notifyCallTermed on the thread that calls it.
		 */
		void callTermed();
	}

	/**
	 * Receives unread missed-call counts from MissedCallHandler on the handler's Looper thread.
	 */
	public interface RefreshMissedCall {
		/**
		 * refresh the call logs UI by the missed call count
		 * 
		 * @param missedCall
		 */
		void setMissedCall(int missedCall);
	}

}
