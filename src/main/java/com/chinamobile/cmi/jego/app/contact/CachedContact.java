/*
 * Caches contact details per RCS number: display name, icon path, contact id and presence fields
 * from the joined contact and phone tables. Entries are created on demand and start stale. A get
 * either runs the lookup at once on the caller's thread or queues it on one worker thread. When
 * the looked-up data differs from the cached data, the entry is overwritten in place and every
 * registered UpdateListener is called. Changes to either table mark all entries stale. init must
 * run before any other static method, and it also prefills the cache from group participants and
 * call-log numbers.
 */
package com.chinamobile.cmi.jego.app.contact;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CachedContact {
	private static final String TAG = "CachedContact";

	/**
	 * Stays null until init runs, so get, invalidateCache and dump fail with a
	 * NullPointerException before then.
	 */
	static private ContactsCache sContactCache;

	/**
	 * Shared by both table registrations in init; any change only marks entries stale, and the
	 * next get reloads them.
	 */
	private static final ContentObserver sPresenceObserver = new ContentObserver(
			new Handler()) {
		public void onChange(boolean selfUpdate) {
			invalidateCache();
		}
	};

	/**
	 * True from the moment a lookup is scheduled until updateContact finishes; immediate gets wait
	 * on the entry's monitor while it is set.
	 */
	private boolean mQueryPending;

	/**
	 * Set when the cached data may be out of date; get clears it when it schedules a lookup, so
	 * only one lookup is started per stale period.
	 */
	private boolean mIsStale;

	private String mName = "";
	/**
	 * 0 when no joined row matched, because getContactInfo leaves the default; getName and
	 * getIconPath treat 0 and -1 as "no stored contact".
	 */
	private long mContactId;
	private String mRCSNumber;
	private String mIconPath;
	private boolean mIsRcseFriend;
	private String mBuddyDisplayName;
	private String mBuddyIconPath;
	private int mBuddyPresRelation;

	/**
	 * Static, so listeners hear about updates to every cached contact, not just one entry.
	 */
	private static final HashSet<UpdateListener> mListeners = new HashSet<UpdateListener>();

	/**
	 * Entries start stale so that their first get triggers a lookup, including entries prefilled
	 * from the database.
	 */
	private CachedContact(String rcsNumber) {
		mRCSNumber = rcsNumber;
		mIsStale = true;
	}

	/**
	 * Returns the shared cached instance at once; with immediateRequest false its fields may be
	 * filled later by the worker thread.
	 */
	public static CachedContact get(String number, boolean immediateRequest) {
		return sContactCache.get(number, immediateRequest);

	}

	public static void invalidateCache() {
		sContactCache.invalidate();
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Forces a queued lookup even if the entry is not stale; the number is read under the lock but
	 * the cache call is made outside it.
	 */
	public void reload() {
		String number;
		synchronized (this) {
			mIsStale = true;
			number = mRCSNumber;
		}
		sContactCache.get(number, false);
	}

	public synchronized String getRCSNumber() {
		return mRCSNumber;
	}

	/**
	 * Example: contact id 0 with relation 2 returns the buddy display name; contact id 0 with
	 * relation 5 returns "".
	 */
	public synchronized String getName() {
		if (mContactId == -1 || mContactId == 0) {
			return isMayKnowPeople() ? mBuddyDisplayName : "";
		}
		return mName;
	}

	public synchronized String getIconPath() {
		if (mContactId == -1 || mContactId == 0) {
			return isMayKnowPeople() ? mBuddyIconPath : "";
		}
		return mIconPath;
	}

	// Not a stored contact, but related to the user through presence (relation 1, 2 or 3)
	private boolean isMayKnowPeople() {
		return (mContactId == -1 || mContactId == 0)
				&& (mBuddyPresRelation == 1
						|| mBuddyPresRelation == 2 || mBuddyPresRelation == 3);
	}

	/**
	 * Interface to allow objects to get notified when a CachedContact is
	 * updated.
	 */
	public interface UpdateListener {
		public void onUpdate(CachedContact c);
	}

	/**
	 * Subscribes to be notified when a CachedContact is updated with new
	 * data.
	 * 
	 * @param l
	 *            Listener to notify.
	 */
	public static void addListener(UpdateListener l) {
		synchronized (mListeners) {
			mListeners.add(l);
		}
	}

	/**
	 * Removes a listener from the list of objects that are notified each time a
	 * CacheContact is updated.
	 * 
	 * @param l
	 *            Listener to remove.
	 */
	public static void removeListener(UpdateListener l) {
		synchronized (mListeners) {
			mListeners.remove(l);
		}
	}

	public static void dumpListeners() {
		synchronized (mListeners) {
			int i = 0;
			Log.i(TAG, "[Contact] dumpListeners; size=" + mListeners.size());
			for (UpdateListener listener : mListeners) {
				Log.i(TAG, "[" + i++ + "]" + listener);
			}
		}
	}

	/**
	 * Uses the application context so the cache does not hold on to the caller. The prefill query
	 * runs on its own thread, so gets made meanwhile may create entries first, and the prefill
	 * then keeps those entries.
	 */
	public static void init(final Context context) {

		sContactCache = new ContactsCache(context.getApplicationContext());

		// Invalidate the cache whenever the contact or phone tables change.

		context.getContentResolver().registerContentObserver(
				RCSTables.TContact.CONTENT_URI, true, sPresenceObserver);
		context.getContentResolver().registerContentObserver(
				RCSTables.TPhone.CONTENT_URI, true, sPresenceObserver);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				sContactCache.initialParticipantsAndCallLog();
			}
		});
		thread.start();

	}

	protected static void fillImParticipations() {
	}

	public static void dump() {
		sContactCache.dump();
	}

	private static class ContactsCache {
		private static final int CONTACT_NAME_COLUMN = 0;
		private static final int CONTACT_ICON_PATH_COLUMN = 1;
		private static final int TCONTACT_ID_COLUMN = 2;
		private static final int PHONE_BUDDY_PRES_RELATION_COLUMN = 3;
		private static final int PHONE_BUDDY_DISPLAY_NAME_COLUMN = 4;
		private static final int PHONE_BUDDY_ICON_PATH_COLUMN = 5;
		private static final int PHONE_IS_RCSE_FRIEND_COLUMN = 6;
		private static final int TPHONE_RCS_NUMBER_COLUMN = 7;

		/**
		 * Column order must match the *_COLUMN indices above, since fillContact reads by position.
		 */
		private static final String[] CALLER_ID_PROJECTION = new String[] {
				"T_CONTACT.NAME",
				"T_CONTACT.ICON_PATH",
				"T_CONTACT._ID",
				"T_PHONE.BUDDY_PRES_RELATION",
				"T_PHONE.BUDDY_DISPLAY_NAME",
				"T_PHONE.BUDDY_ICON_PATH",
				"T_PHONE.IS_RCSE_FRIEND",
				"T_PHONE.RCS_NUMBER"
		};

		private final Context mContext;
		/**
		 * Its worker thread starts as soon as the cache is constructed and runs for the life of
		 * the process.
		 */
		private final TaskStack mTaskQueue = new TaskStack();
		private final HashMap<String, CachedContact> mContactsHash = new HashMap<String, CachedContact>();

		/**
		 * Tasks are taken from the front of the list, so they run in the order they were pushed,
		 * one at a time on mWorkerThread.
		 */
		private static class TaskStack {
			private final ArrayList<Runnable> mThingsToLoad;
			Thread mWorkerThread;

			public TaskStack() {
				mThingsToLoad = new ArrayList<Runnable>();
				mWorkerThread = new Thread(new Runnable() {
					public void run() {

						while (true) {
							Runnable r = null;
							synchronized (mThingsToLoad) {
								// After a wake-up or interrupt the size is checked again, so the
								// loop just goes round if the list is still empty.
								if (mThingsToLoad.size() == 0) {
									try {
										mThingsToLoad.wait();
									} catch (InterruptedException ex) {
										// nothing to do
									}
								}

								if (mThingsToLoad.size() > 0) {
									r = mThingsToLoad.remove(0);
								}
							}
							if (r != null) {
								r.run();
							}
						}
					}
				});
				mWorkerThread.start();
			}

			/**
			 * notify wakes the worker if it is waiting on the empty list.
			 */
			public void push(Runnable r) {
				synchronized (mThingsToLoad) {
					mThingsToLoad.add(r);
					mThingsToLoad.notify();
				}
			}
		}

		private ContactsCache(Context context) {
			mContext = context;
		}

		void dump() {
			synchronized (this) {
				Log.d(TAG, "**** Contact cache dump ****");
				for (String r : mContactsHash.keySet()) {
					CachedContact contact = mContactsHash.get(r);
					Log.d(TAG, r + " ==> " + contact.toString());
				}
			}
		}

		public void pushTask(Runnable r) {
			mTaskQueue.push(r);
		}

		public CachedContact get(String number, boolean immediateRequest) {
			// Null and empty numbers share one entry under the key "".
			number = TextUtils.isEmpty(number) ? "" : number;
			final CachedContact c = get(number);
			Runnable request = null;
			synchronized (c) {
				// wait for any outstanding requests to finish
				// we don't want multiple threads asking for the same contact
				while (immediateRequest && c.mQueryPending) {
					try {
						c.wait();
					} catch (InterruptedException ie) {
						// Ignore and check mQueryPending.
					}
				}

				// Example: a stale entry with no pending query is marked not stale and pending; a
				// second get before the lookup ends starts nothing new.
				if (c.mIsStale && !c.mQueryPending) {
					// And kick the request off if necessary
					c.mIsStale = false;
					final CachedContact contact = c;
					request = new Runnable() {
						public void run() {
							updateContact(contact);
						}
					};
					c.mQueryPending = true;
				}
			}
			// The request runs outside the entry lock; updateContact takes that lock itself once
			// the query returns.
			if (request != null) {
				if (immediateRequest) {
					request.run();
				} else {
					pushTask(request);
				}
			}
			return c;
		}

		/**
		 * Checks whether any cached field differs between the two contacts.
		 * 
		 * @param orig
		 *            The currently cached contact.
		 * @param newContactData
		 *            The new contact data to compare to.
		 */
		private boolean contactChanged(CachedContact orig,
				CachedContact newContactData) {
			// Compare the name.
			String origName = emptyIfNull(orig.mName);
			String newName = emptyIfNull(newContactData.mName);
			boolean nameChanged = !origName.equals(newName);

			// Compare the icon paths and the buddy display name.
			String origIconPath = emptyIfNull(orig.mIconPath);
			String newIconPath = emptyIfNull(newContactData.mIconPath);
			boolean iconPathChanged = !origIconPath.equals(newIconPath);

			String origBuddyIconPath = emptyIfNull(orig.mBuddyIconPath);
			String newBuddyIconPath = emptyIfNull(newContactData.mBuddyIconPath);
			boolean buddyIconPathChanged = !origBuddyIconPath
					.equals(newBuddyIconPath);

			String origBuddyDisplayName = emptyIfNull(orig.mBuddyDisplayName);
			String newBuddyDisplayName = emptyIfNull(newContactData.mBuddyDisplayName);
			boolean buddyDisplayNameChanged = !origBuddyDisplayName
					.equals(newBuddyDisplayName);

			// Compare the contact id, the rcse friend flag and the buddy pres relation.
			boolean contactIdChanged = orig.mContactId != newContactData.mContactId;
			boolean isRcseFriendChanged = orig.mIsRcseFriend != newContactData.mIsRcseFriend;
			boolean buddyPresRelationChanged = orig.mBuddyPresRelation != newContactData.mBuddyPresRelation;

			// The RCS number is not compared, and null and "" count as equal, so a lookup that
			// only turns null into "" fires no listeners.
			return (contactIdChanged
					|| nameChanged
					|| iconPathChanged
					|| isRcseFriendChanged
					|| buddyPresRelationChanged
					|| buddyDisplayNameChanged || buddyIconPathChanged);
		}

		/**
		 * The database query runs before the entry lock is taken; only the compare, copy and
		 * notify happen under it.
		 */
		private void updateContact(CachedContact c) {
			if (c == null)
				return;

			final CachedContact entry = getContactInfo(c.mRCSNumber);
			synchronized (c) {
				// A lookup that finds no row yields id 0 and null strings, so a contact deleted
				// from the tables is reset to those values here.
				if (contactChanged(c, entry)) {
					c.mName = entry.mName;
					c.mRCSNumber = entry.mRCSNumber;
					c.mIconPath = entry.mIconPath;
					c.mContactId = entry.mContactId;
					c.mBuddyIconPath = entry.mBuddyIconPath;
					c.mBuddyDisplayName = entry.mBuddyDisplayName;
					c.mBuddyPresRelation = entry.mBuddyPresRelation;
					c.mIsRcseFriend = entry.mIsRcseFriend;
					// Listeners are called on a copy, so they may add or remove listeners during
					// onUpdate; they run while the entry lock is still held.
					HashSet<UpdateListener> listeners;
					synchronized (mListeners) {
						listeners = (HashSet<UpdateListener>) mListeners.clone();
					}

					for (UpdateListener listener : listeners) {
						listener.onUpdate(c);
					}
				}
				// Runs whether or not data changed, releasing callers blocked in get.
				synchronized (c) {
					c.mQueryPending = false;
					c.notifyAll();
				}
			}
		}

		/**
		 * Builds a fresh unshared entry; rows with T_CONTACT.FLAG 2 are excluded.
		 */
		private CachedContact getContactInfo(String rcsnumber) {

			CachedContact contact = new CachedContact(rcsnumber);
			Cursor cursor = mContext.getContentResolver().query(
					RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE,
					CALLER_ID_PROJECTION,
					"T_PHONE.RCS_NUMBER = ? AND T_CONTACT.FLAG!=2",
					new String[] { rcsnumber }, "T_CONTACT._ID ASC");

			if (cursor != null) {
				try {
					// Only the first row is used, which is the lowest contact id because of the
					// ascending sort.
					if (cursor.moveToFirst()) {
						synchronized (contact) {
							fillContact(cursor, contact);
						}
					}
				} finally {
					cursor.close();
				}
			}

			return contact;
		}

		/**
		 * Creates entries on demand; nothing in this class removes them.
		 */
		public CachedContact get(String rcsnumber) {
			synchronized (this) {
				CachedContact value = mContactsHash.get(rcsnumber);
				if (value == null) {
					value = new CachedContact(rcsnumber);
					mContactsHash.put(rcsnumber, value);
				}
				return value;
			}
		}

		/**
		 * Locks the cache and then each entry, the same order as get, so marking stale cannot
		 * interleave with an entry being added.
		 */
		void invalidate() {
			// Mark every entry in the contact cache as stale
			synchronized (this) {
				for (CachedContact c : mContactsHash.values()) {
					synchronized (c) {
						c.mIsStale = true;
					}
				}
			}
		}

		/**
		 * Three queries: distinct participant numbers, distinct call-log numbers, then contact
		 * data for all of them in one IN clause. A failure in one step is logged and the next step
		 * still runs with what was gathered.
		 */
		protected void initialParticipantsAndCallLog() {
				StringBuilder selecBuilder = new StringBuilder(" IN (");
				ArrayList<String> selectionArgs = new ArrayList<String>();
				Cursor cursor = null;
				try {
					String[] participantProjection = { "URI" };
					// The selection closes the WHERE parenthesis and adds GROUP BY, so each URI is
					// returned once.
					cursor = mContext.getContentResolver()
							.query(RCSTables.TParticipant.CONTENT_URI,
									participantProjection, " 0=0 ) GROUP BY (URI",
									null, null);
					cursor.moveToFirst();
					// collect the phone numbers of all participants
					while (!cursor.isAfterLast()) {
						String participantuUriString = cursor
								.getString(cursor
										.getColumnIndex("URI"));
						String validePhoneString = URIHelper
								.parseUriPhoneNumber(participantuUriString);

						// One placeholder is appended per argument, keeping the "?" count equal to
						// selectionArgs.size().
						selecBuilder.append("?").append(",");
						selectionArgs.add(String.valueOf(ValidateUtil
								.getNumberStandard(validePhoneString)));
						cursor.moveToNext();
					}

				} catch (Exception e) {
					LoggerUtil.e("GRP", TAG,
							"getMissedCallLogs", e.getMessage());

				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				try {
					String[] projection = { "RCS_NUMBER" };
					cursor = mContext.getContentResolver().query(
							RCSTables.TCallLog.CONTENT_URI,
							projection,
							" 0=0 ) GROUP BY (RCS_NUMBER",
							null, null);

					cursor.moveToFirst();
					// collect the numbers from the call log
					while (!cursor.isAfterLast()) {
						String valideNumberString = cursor
								.getString(cursor
										.getColumnIndex("RCS_NUMBER"));

						if (!TextUtils.isEmpty(valideNumberString)) {
							selecBuilder.append("?").append(",");
							selectionArgs.add(valideNumberString);
						}
						cursor.moveToNext();

					}

				} catch (Exception e) {
					LoggerUtil.e("GRP", TAG,
							"getMissedCallLogs", e.getMessage());

				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				// Example: two numbers give " IN (?,?," and then " IN (?,?)"; with no numbers
				// there is no comma to trim, and the clause becomes " IN ()".
				String num = selecBuilder.toString();
				if (num.contains(",")) {
					num = num.substring(0, num.length() - 1);
				}
				num += ")";

				Cursor cacheContactcursor = null;
				try {
					cacheContactcursor = mContext.getContentResolver().query(
							RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE,
							CALLER_ID_PROJECTION,
							"T_CONTACT.FLAG!=2 AND T_PHONE.RCS_NUMBER" + num,
							selectionArgs.toArray(new String[selectionArgs.size()]),
							"T_CONTACT._ID ASC");

					cacheContactcursor.moveToFirst();
					while (!cacheContactcursor.isAfterLast()) {
						final String phone = cacheContactcursor
								.getString(TPHONE_RCS_NUMBER_COLUMN);
						final CachedContact entry = new CachedContact(phone);
						fillContact(cacheContactcursor, entry);
						// Numbers already cached are left as they are. When one number has several
						// rows, the first one, with the lowest contact id, is kept. Prefilled
						// entries stay stale from the constructor, so the first get queries again.
						synchronized (this) {
							if (!mContactsHash.containsKey(phone)) {
								mContactsHash.put(phone, entry);
							}
						}
						cacheContactcursor.moveToNext();
					}

				} catch (Exception e) {
					LoggerUtil.e("GRP", TAG,
							"initialParticipantsAndCallLog", e.getMessage());

				} finally {
					if (cacheContactcursor != null) {
						cacheContactcursor.close();
					}
				}
		}

		private void fillContact(Cursor cacheContactcursor, CachedContact entry) {

			entry.mName = cacheContactcursor.getString(CONTACT_NAME_COLUMN);
			entry.mIconPath = cacheContactcursor
					.getString(CONTACT_ICON_PATH_COLUMN);
			entry.mContactId = cacheContactcursor.getLong(TCONTACT_ID_COLUMN);
			entry.mBuddyPresRelation = cacheContactcursor
					.getInt(PHONE_BUDDY_PRES_RELATION_COLUMN);
			entry.mBuddyDisplayName = cacheContactcursor
					.getString(PHONE_BUDDY_DISPLAY_NAME_COLUMN);
			entry.mBuddyIconPath = cacheContactcursor
					.getString(PHONE_BUDDY_ICON_PATH_COLUMN);
			// Only a stored value of exactly 1 counts as a friend; any other value means false.
			entry.mIsRcseFriend = cacheContactcursor
					.getLong(PHONE_IS_RCSE_FRIEND_COLUMN) == 1 ? true : false;
		}

	}

}
