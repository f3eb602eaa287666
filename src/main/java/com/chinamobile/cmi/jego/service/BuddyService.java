/*
 * Runs as a background service that listens for buddy-list, presence and revoke-list callbacks and
 * turns them into UI prompts, broadcasts and buddy-list updates. Most callbacks only build a Task
 * and queue it on the TaskManager singleton, whose single worker thread handles tasks one at a
 * time in arrival order. Buddy icon results go instead to a looper thread that saves the icon path
 * and broadcasts the change. Incoming friend requests are handled inline in onWinFoUpdated, where
 * the static RCSApplication.buddyUris map records which requester URIs have already been shown a
 * prompt.
 */
package com.chinamobile.cmi.jego.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyEventListener;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.buddy.RevokeListEventListener;
import com.chinamobile.cmi.jego.app.buddy.RevokeManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.presence.PresenceEventListener;
import com.chinamobile.cmi.jego.app.client.presence.PresenceManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.bean.buddy.BuddyGroupInfo;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.ui.activity.ReceiverBuddyDailogActivity;
import com.chinamobile.cmi.jego.ui.activity.RejectBuddyDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.RemoveBuddyDialogActivity;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcBuddy;
import com.zenrimex.lemon.mtc.MtcBuddys;
import com.zenrimex.lemon.mtc.MtcBuddysRvk;
import com.zenrimex.lemon.mtc.MtcPartp;
import com.zenrimex.lemon.mtc.MtcPresPerm;
import com.zenrimex.lemon.mtc.MtcPresWinfo;

import java.util.ArrayList;

/**
 * Registers itself with BuddyManager, RevokeManager and PresenceManager in onCreate and
 * unregisters in onDestroy, so every callback below arrives only while the service is alive.
 */
public class BuddyService extends DefaultService implements
		BuddyEventListener, PresenceEventListener, RevokeListEventListener {

	private static final String TAG = "BuddyService";
	/**
	 * Static so that onSubsWinFoOk can read and set its login-subscription flag; it is assigned in
	 * onCreate, so callbacks that use it must not arrive before onCreate has run.
	 */
	private static AutoAddBuddyManager autoAddBuddyManager;
	private NetStateChangeReceiver mNetStateChangeReceiver;
	/**
	 * Guards mMessageCount; the callback thread and the icon thread both touch that list inside
	 * synchronized blocks on this object.
	 */
	private Object mLock = new Object();
	/**
	 * Pending icon jobs; a holder is added in onBuddyIconLoadFinish and removed by MessagesHandler
	 * after the job ends. Because ObjectHolder equality uses only buddyId, remove drops the first
	 * entry with the same id.
	 */
	private ArrayList<ObjectHolder> mMessageCount = new ArrayList<ObjectHolder>();
	/**
	 * Started once in onCreate and stopped through quit() in onDestroy; its handler exists only
	 * after run() has prepared the looper.
	 */
	IconExportThread mThread = new IconExportThread();

	/**
	 * Owns a Looper so icon jobs run one after another, off the thread that delivers the
	 * callbacks.
	 */
	private class IconExportThread extends Thread {

		private MessagesHandler mHandler;
		private Looper mLooper;
		/**
		 * Cleared by quit() before the looper is stopped, so the wait loop after Looper.loop()
		 * sees false once loop() returns.
		 */
		private boolean isRun = true;

		public MessagesHandler getHandler() {
			return mHandler;
		}

		@Override
		public void run() {
			// The looper and handler must be set up on this thread before Looper.loop() blocks;
			// getHandler() returns null until this point, and onBuddyIconLoadFinish checks for
			// that null.
			Looper.prepare();
			mLooper = Looper.myLooper();
			mHandler = new MessagesHandler(mLooper);
			// Blocks here and handles messages until quit() stops the looper; the code below runs
			// only after that.
			Looper.loop();
			while (isRun) {
				synchronized (mLock) {
					if (mMessageCount.isEmpty()) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Setting isRun first and then stopping the looper lets run() leave both Looper.loop() and
		 * the following while loop.
		 */
		public void quit() {
			isRun = false;
			if (mLooper != null) {
				mLooper.quit();
			}
		}
	}

	/**
	 * Handles one icon job per message: it resolves the icon path for the buddy, stores it with
	 * the etag, then tells listeners that the icon changed.
	 */
	private class MessagesHandler extends Handler {

		public MessagesHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is always the ObjectHolder built in onBuddyIconLoadFinish; the message what
			// value, 0, is not read.
			ObjectHolder holder = (ObjectHolder) msg.obj;
			String buddyUri = holder.getBuddyUri();
			long buddyId = holder.getBuddyId();
			String etag = holder.getEtag();
			LoggerUtil.i("PRES", TAG, "MessagesHandler", " buddyId:" + buddyId + "  buddyUri:" + buddyUri);
			try {
				BuddyManager buddyManager = BuddyManager.getInstance();
				String iconPath = buddyManager.getBuddyIconPath(buddyUri,
						buddyId);
				// The etag is stored together with the path, so a later icon load can be compared
				// against it.
				buddyManager.saveBuddyIconPath(buddyUri, iconPath, etag);
			} catch (RCSException e) {
				Log.e(TAG,
						"MessagesHandler#handlerMessage --> setIconForBuddy Failed!");
				e.printStackTrace();
			}
			// The icon_change broadcast is sent even when the RCSException branch ran, so
			// receivers are notified and reload whether or not the save worked.
			Intent intent = new Intent();
			intent.putExtra("BuddyIconChange", buddyUri);
			intent.setAction("com.chinamobile.cmi.jego.icon_change");
			sendBroadcast(intent);
			// Removing the holder under the same lock used by onBuddyIconLoadFinish keeps the list
			// consistent between the two threads.
			synchronized (mLock) {
				mMessageCount.remove(holder);
			}
		}
	}

	/**
	 * Carries the three arguments of one icon load from the callback thread to the handler thread.
	 */
	private class ObjectHolder {
		private String buddyUri;
		private long buddyId;
		private String etag;

		public ObjectHolder(String buddyUri, long buddyId, String etag) {
			this.buddyUri = buddyUri;
			this.buddyId = buddyId;
			this.etag = etag;
		}

		public String getEtag() {
			return etag;
		}

		public String getBuddyUri() {
			return buddyUri;
		}

		public long getBuddyId() {
			return buddyId;
		}

		/**
		 * Equality uses only buddyId; two holders with different URIs or etags but the same id,
		 * say 42, count as equal, which is what ArrayList.remove relies on.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean isEqual = false;
			if (obj != null && obj instanceof ObjectHolder) {
				ObjectHolder holder = (ObjectHolder) obj;
				long id = holder.getBuddyId();
				if (id == getBuddyId()) {
					isEqual = true;
				}
			}
			return isEqual;
		}

		@Override
		public int hashCode() {
			// Folds the 64-bit id into an int the same way Long.hashCode does: for id 5 the high
			// half is 0, so the result is 5; for 2^32 + 1 it is 1 ^ 1 = 0. This matches equals,
			// since equal ids give equal hashes.
			return (int) (getBuddyId() ^ (getBuddyId() >>> 32));
		}

		@Override
		public String toString() {
			return "ObjectHolder [buddyUri=" + buddyUri + ", buddyId=" + buddyId
					+ "]";
		}
	}

	/**
	 * The order matters: listeners are added before the icon thread starts and before the network
	 * receiver is registered. autoAddBuddyManager must be set here before any onSubsWinFoOk call.
	 */
	@Override
	public void onCreate() {
		LoggerUtil.d("BDY", TAG, "onCreate", "onCreate");
		super.onCreate();
		BuddyManager buddyManager = BuddyManager.getInstance();
		buddyManager.addEventListener(this);
		RevokeManager revokeManager = buddyManager.getRevokeManager();
		revokeManager.addEventListener(this);
		PresenceManager.getInstance().addEventListener(this);
		autoAddBuddyManager = AutoAddBuddyManager.getInstance();
		mThread.start();
		registerNetReceiver();
	}

	/**
	 * Clears the map of already-prompted requester URIs so the next session prompts again. It then
	 * stops the icon thread, detaches all three listeners and the network receiver, and only then
	 * calls super.onDestroy().
	 */
	@Override
	public void onDestroy() {
		LoggerUtil.d("BDY", TAG, "onDestroy", "BuddyService onDestroy() Access");
		RCSApplication.buddyUris.clear();
		mThread.quit();
		BuddyManager buddyManager = BuddyManager.getInstance();
		buddyManager.removeEventListener(this);
		RevokeManager revokeManager = BuddyManager.getInstance()
				.getRevokeManager();
		revokeManager.removeEventListener(this);
		PresenceManager.getInstance().removeEventListener(this);
		unRegNetReceiver();
		super.onDestroy();
	}

	/**
	 * After a successful load this clears the stored user etag when the current user's icon file
	 * cannot be found, then queues DEAL_BUDDY_LOAD_OK so the slower follow-up work runs on the
	 * TaskManager worker, not in this callback.
	 */
	@Override
	public void onBuddyLoadFinish(boolean sucess) {
		LoggerUtil.d("BDY", TAG, "onBuddyLoadFinish", "BuddyService onBuddyLoadFinish() Access");
		// Runs on both success and failure, so a reload always starts with no remembered request
		// prompts.
		RCSApplication.buddyUris.clear();
		if(sucess){
			LoggerUtil.d("BDY", TAG, "onBuddyLoadFinish", "Service load buddy finish");
			Boolean hasIcon = false;
			ClientContext context = ClientManager.getInstance().getCurrentContext();
			// With no current client context, hasIcon stays false and the etag is cleared.
			if (context != null) {
				PresenceInfo info = context.getPresenceInfo();
				hasIcon = UIUtity.getIconSuccessByIconPath(info.getIconPath());
			}
			if(!hasIcon){
				ConfigurationManager.getInstance().setUserEtag("");
			}
			Task task = new Task();
			task.setType(Task.DEAL_BUDDY_LOAD_OK);
			TaskManager.getInstance().addTask(task);
		} else {
			LoggerUtil.e("BDY", TAG, "onBuddyLoadFinish", "Buddy List Load Failed!");
		}
	}

	@Override
	public void onBuddyUploadFinish(boolean sucess) {
		LoggerUtil.d("BDY", TAG, "onBuddyUploadFinish", "BuddyService onBuddyUploadFinish() Access");
	}

	@Override
	public void onBuddySearchFinish(boolean sucess, String favLink) {
		LoggerUtil.d("BDY", TAG, "onBuddySearchFinish", "BuddyService onBuddySearchFinish() Access");
	}

	/**
	 * On success, queues the buddy-list insert and, if the URI is in RCSApplication.addBuddyMaps,
	 * shows a toast with the contact name (or the bare number when there is no named contact) and
	 * drops the URI from that map so the toast appears once.
	 */
	@Override
	public void onBuddyAddFinish(boolean success, long buddyId, String uri) {
		LoggerUtil.i("PRES", TAG, "onBuddyAddFinish", " sucess:" + success);
		if (success) {
			Task task = new Task();
			task.setType(Task.DEAL_ADD_BUDDY_OK);
			task.setBuddyId(buddyId);
			task.setBuddyUri(uri);
			TaskManager.getInstance().addTask(task);
			String buddyNumber = URIHelper.parseUriPhoneNumber(uri);
			// addBuddyMaps is keyed by the full URI, while the contact lookup below uses only the
			// phone number parsed from it.
			if (RCSApplication.addBuddyMaps.containsKey(uri)) {
				LoggerUtil.i("PRES", TAG, "onBuddyAddFinish", "add buddy finish callback.");
				ContactInfo contactInfo = ContactManager.getInstance()
						.getContactByPhoneNumber(buddyNumber);
				String name = buddyNumber;
				if (contactInfo != null && !TextUtils.isEmpty(contactInfo.getName())) {
					name = contactInfo.getName();
				}
				Toast.makeText(RCSApplication.getInstance(),
						getString(R.string.buddy_add_back_message, name),
						Toast.LENGTH_LONG).show();
				RCSApplication.addBuddyMaps.remove(uri);
			}
		}
	}

	/**
	 * Only a successful removal is queued; the worker then updates the list, forgets the URI in
	 * buddyUris and broadcasts remove_buddy_finish.
	 */
	@Override
	public void onBuddyRemoveFinish(boolean success, String uri) {
		LoggerUtil.i("PRES", TAG, "onBuddyRemoveFinish", "onBuddyRemoveFinish sucess:" + success);
		if (success) {
			LoggerUtil.i("PRES", TAG, "onBuddyRemoveFinish", "remove buddy:" + uri + "success!");
			Task task = new Task();
			task.setType(Task.DEAL_REMOVE_BUDDY_OK);
			task.setBuddyUri(uri);
			TaskManager.getInstance().addTask(task);
		}
	}

	@Override
	public void onBuddyModifyFinish(boolean sucess, Phone phone) {
	}

	/**
	 * Queued as DEAL_BUDDY_STATUS_CHANGE; the worker adds the buddy to the list with the value 3,
	 * where an added buddy gets 1.
	 */
	@Override
	public void onBuddyStatusChanged(long newBuddyId, String newBuddyUri) {
		LoggerUtil.i("PRES", TAG, "onBuddyStatusChanged", " buddyId:" + newBuddyId + "  uri:" + newBuddyUri);
		Task task = new Task();
		task.setType(Task.DEAL_BUDDY_STATUS_CHANGE);
		task.setBuddyId(newBuddyId);
		task.setBuddyUri(newBuddyUri);
		TaskManager.getInstance().addTask(task);
	}

	@Override
	public void onGroupRemoveFinish(boolean sucess, BuddyGroupInfo buddyGroupInfo) {
	}

	@Override
	public void onGroupAddFinish(boolean sucess, BuddyGroupInfo buddyGroupInfo) {
	}

	@Override
	public void onGroupModifyFinish(boolean sucess, BuddyGroupInfo buddyGroupInfo) {
	}

	/**
	 * Walks the watcher-info list named by dwLstId. For each entry it reads a pair of codes into
	 * winInfo and a display name and URI into buddyInfo, and then either handles an incoming
	 * friend request or a removal. winInfo and buddyInfo are reused across iterations.
	 */
	@Override
	public void onWinFoUpdated(long dwLstId) {
		LoggerUtil.d("BDY", TAG, "onWinFoUpdated",
				"BuddyService onWinFoUpdated() Access");
		long size = MtcPartp.lstGetSize(dwLstId);
		LoggerUtil.d("BDY", TAG, "onWinFoUpdated",
				"BuddyService WinFoUpdated size:" + size);
		long[] winInfo = new long[3];
		String[] buddyInfo = new String[2];
		String[] participant = new String[2];
		for (int i = 0; i < size; i++) {
			LoggerUtil.d("BDY", TAG, "onWinFoUpdated",
					"BuddyService WinFoUpdated index i" + i);
			MtcPartp.lstGetPartp(dwLstId, i, participant);
			try {
				// participant[1] is the index passed to MtcPresWinfo.getOne; when it cannot be
				// parsed, getOne is skipped and winInfo and buddyInfo keep whatever the previous
				// entry left there.
				int index = Integer.parseInt(participant[1]);
				MtcPresWinfo.getOne(index, winInfo, buddyInfo);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			LoggerUtil.d(
					"BDY", TAG,
					"onWinFoUpdated",
					"onWinFoUpdated index: " + i + " winInfo[0]: " + winInfo[0]
							+ " winInfo[1]: " + winInfo[1] + " buddyInfo[0]:"
							+ buddyInfo[0] + " buddyInfo[1]: " + buddyInfo[1]);
			// Only three code pairs start the friend-request path: (0,0), (2,5) and (0,5). For
			// example, winInfo {2,5} enters here, while {2,0} falls through to the removal test
			// below and, since winInfo[0] is not 3, does nothing.
			if ( ((0L == winInfo[0]) && (0L == winInfo[1])) || // 接受被拒绝的通讯录朋友申请
					((2 == winInfo[0]) && (5 == winInfo[1])) || // 接受非通讯录朋友的申请
					((0L == winInfo[0]) && (5 == winInfo[1])) // 接受通讯录朋友的申请
			) {
				// buddyInfo[1] is the requester URI; buddyInfo[0] is used below as the display
				// name.
				if (null != buddyInfo[1]) {
					long buddyId = BuddyManager.getInstance()
							.searchBuddyInXml(buddyInfo[1]);
					LoggerUtil.d("BDY", TAG, "onWinFoUpdated",
							"onWinFoUpdated buddyId is : " + buddyId);
					// A request is handled only if it was not already prompted in this session and
					// the URI is not already in the buddy list; searchBuddyInXml returning 0 or
					// less means it is absent.
					if (!RCSApplication.buddyUris.containsKey(buddyInfo[1])
							&& buddyId <= 0) { // 是否是新的申请信息，不是已经处理过的
						LoggerUtil.d("BDY", TAG, "onWinFoUpdated",
								"onWinFoUpdated some one want to add you as friends!");
						LoggerUtil.d("BDY", TAG, "onWinFoUpdated",
								"onWinFoUpdated buddyInfo[0] phone number is : "
										+ buddyInfo[0]);
						LoggerUtil
								.d("BDY", TAG, "onWinFoUpdated",
										"onWinFoUpdated buddyInfo[1] contactInfo uri is : "
												+ buddyInfo[1]);
						String phoneNumberStr = URIHelper
								.parseUriPhoneNumber(buddyInfo[1]);
						Phone phone = ContactManager.getInstance()
								.getPhoneByPhoneNumber(phoneNumberStr);
						// A requester that is not in the address book gets a new Phone built from
						// the request. With auto discovery on, it goes into the may-know list with
						// no prompt; otherwise the URI is recorded in buddyUris and the request
						// dialog opens.
						if (null == phone) {
							phone = new Phone();
							phone.setNumber(phoneNumberStr);
							phone.setBuddyDisplayName(buddyInfo[0]);
							phone.setBuddyUri(buddyInfo[1]);
							phone.setMayKnowType(0);
							phone.setBuddyPresRelation(1);
							phone.setRcsUser(true);
							if (AutoAddBuddyManager.getInstance()
									.isAutoDisoveryBuddy()){
								LoggerUtil.d("BDY", TAG, "onWinFoUpdated", "isAutoDisoveryBuddy....");
								ContactManager.getInstance().addMayKnowPeople(
										phone);
							} else {
								// Recording the URI before the dialog starts means a repeated
								// watcher-info update for the same requester is not prompted
								// twice.
								RCSApplication.buddyUris.put(buddyInfo[1],
										buddyInfo[0]);
								Intent intent = new Intent(this,
										ReceiverBuddyDailogActivity.class);
								// NEW_TASK is required because the activity is started from a
								// Service context; EXCLUDE_FROM_RECENTS keeps the dialog out of
								// the recent-apps list.
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION
										| Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								intent.putExtra("BuddyApply", phone);
								startActivity(intent);
							}
						} else {
							// Known numbers flagged as revoke people get neither a prompt nor an
							// automatic accept.
							if (!phone.isRevokePeople()) {
								if (AutoAddBuddyManager.getInstance()
										.isAutoDisoveryBuddy()) {
									LoggerUtil.d("BDY", TAG, "onWinFoUpdated", "isAutoDisoveryBuddy....");
									// Auto accept happens only for a phone tied to a stored
									// contact, contactId > 0. It first stores the relation value 1
									// on the phone; a failed modifyPhone is logged and the request
									// is still accepted.
									if (phone.getContactId() > 0) {
										phone.setBuddyPresRelation(1);
										try {
											ContactManager.getInstance()
													.modifyPhone(phone);
										} catch (Exception e) {
											e.printStackTrace();
										}
										BuddyManager.getInstance()
												.acceptFriendApply(0,
														buddyInfo[0],
														buddyInfo[1], 1);
									}
								} else {
									// The stored Phone gets the requester's display name and URI
									// so the dialog shows what the request carried.
									phone.setBuddyDisplayName(buddyInfo[0]);
									phone.setBuddyUri(buddyInfo[1]);
									RCSApplication.buddyUris.put(
											buddyInfo[1], buddyInfo[0]);
									Intent intent = new Intent(this,
											ReceiverBuddyDailogActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION
											| Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									intent.putExtra("BuddyApply", phone);
									startActivity(intent);
								}
							}
						}

					} else {
						LoggerUtil
								.d("BDY", TAG, "onWinFoUpdated",
										"onWinFoUpdated This request has accepted!");
					}
				}
			} else if ((3 == winInfo[0]) && (null != buddyInfo[1])
					&& (4 != winInfo[1]) ) { // 移除自己 或者 删除单项好友
				RevokeManager revokeManager = BuddyManager.getInstance()
						.getRevokeManager();
				// findBuddyInXml returns an id greater than 0 only when the URI is in the revoke
				// list, so rmvBuddy is called only for a real entry.
				long buddyId = revokeManager.findBuddyInXml(buddyInfo[1]);
				if (buddyId > 0) { // 在单项好友名单中
					MtcBuddysRvk.rmvBuddy(buddyId, 2);
					LoggerUtil.d("BDY", TAG, "onWinFoUpdated",
							"MtcBuddysRvk.rmvBuddy dwBuddyId ["
									+ String.format(String.valueOf(buddyId),
											"%d") + "]");
				}
				if(7 == winInfo[1]) {
					// The id passed to rmvBuddy comes from searchBuddyInXml, looked up by URI at
					// this moment.
					MtcBuddys.rmvBuddy(BuddyManager.getInstance()
					.searchBuddyInXml(buddyInfo[1]), 0);
				}
			}
		}
	}

	@Override
	public void onGroupStateChanged(long grpId, String grpName, long dwLstId) {
		LoggerUtil.d("BDY", TAG, "onGroupStateChanged",
				"BuddyService onGroupStateChanged() Access");
		// The callback's list is cloned so the queued task owns a copy that outlives this call.
		// dealGroupChange deletes the clone after use, and recyle deletes clones of tasks that
		// never ran.
		long newlst = MtcPartp.lstClone(dwLstId); // 保存指针
		Task task = new Task();
		task.setDwLstId(newlst);
		task.setType(Task.DEAL_GROUP_CHANGE);
		TaskManager.getInstance().addTask(task);
	}

	/**
	 * Each successful presence step starts the next: rules loaded leads to subscribing buddy
	 * presence, and that success leads to the watcher-info subscription. A failure at any step
	 * stops the chain.
	 */
	@Override
	public void onPresRuleLoadOk(boolean sucess) {
		LoggerUtil.d("BDY", TAG, "onPresRuleLoadOk",
				"BuddyService onPresRuleLoadOk" + sucess);
		if (sucess) {
			PresenceManager.getInstance().subscribeBuddiesPresence();
		}
	}

	@Override
	public void onSubscribeBuddiesPresenceFinish(boolean success) {
		LoggerUtil.d("BDY", TAG,
				"onSubscribeBuddiesPresenceFinish",
				"BuddyService SubscribeBuddiesPresence" + success);
		if (success) {
			MtcPresWinfo.subs();
		}
	}

	@Override
	public void onSubsWinFoOk(boolean sucess) {

		LoggerUtil.d("BDY", TAG, "onSubsWinFoOk",
				"BuddyService onSubsWinFoOk() success value is : " + sucess);

		// The auto-add and revoke handling below run only on the first successful subscription,
		// while the flag is false. The update broadcast is sent on every success.
		if (sucess) {
			if (!autoAddBuddyManager.isbSubsBuddyLstOK()) {
				autoAddBuddyManager.setbSubsBuddyLstOK(true);
				// The queried-number set is emptied before auto add starts, so the login pass
				// queries every number again.
				autoAddBuddyManager.queryNumberUris.clear();
				autoAddBuddyManager
						.startAutoAddBuddy(AutoAddBuddyManager.AutoAddBuddyFrom.FROM_LOGIN);
				BuddyManager.getInstance().handlerRevokePhone();
			}
			// SubsWinFo成功，更新ui
			Intent intent = new Intent();
			intent.setAction("ACTION_UPDATE_BUDDY_INFO_OK");
			RCSApplication.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * Jobs are accepted only when the load succeeded, the URI is non-empty and buddyId is
	 * positive. The holder is put in mMessageCount under the lock before the message is sent to
	 * the icon thread.
	 */
	@Override
	public void onBuddyIconLoadFinish(boolean success, long buddyId,
			String uri, String etag) {
		LoggerUtil.i("PRES", TAG, "onBuddyIconLoadFinish", " buddyId:" + buddyId + "  uri:" + uri);
		if (success && !TextUtils.isEmpty(uri) && buddyId > 0) {
			ObjectHolder objHolder = new ObjectHolder(uri, buddyId, etag);
			synchronized (mLock) {
				mMessageCount.add(objHolder);
				LoggerUtil.i("PRES", TAG, "onBuddyIconLoadFinish", " objHolder:" + objHolder + "  mMessageCount:" + mMessageCount);
				mLock.notify();
			}
			// Message.obtain accepts a null target. The message is sent only when the icon thread
			// has already created its handler.
			Message message = Message.obtain(mThread.getHandler(), 0, objHolder);
			if (mThread.getHandler() != null) {
				mThread.getHandler().sendMessage(message);
			}
		}
	}

	/**
	 * A process-wide single worker queue. addTask appends under mLock and wakes the worker; the
	 * worker takes tasks from the front, runs one handler per type, then sleeps 500 ms before the
	 * next.
	 */
	public static class TaskManager {
		private static TaskManager manager;
		private ArrayList<Task> list;
		/**
		 * Cleared by recyle to stop the worker loop; dealGroupChange also checks it so a long list
		 * stops early.
		 */
		private boolean running;
		/**
		 * Ensures only one worker thread is started per TaskManager instance, on the first
		 * addTask.
		 */
		private boolean isStart;
		private Object mLock = new Object();

		private TaskManager() {
			list = new ArrayList<Task>();
			running = true;
			isStart = false;
		}

		/**
		 * Synchronized so two threads calling it at once cannot each build a separate instance.
		 */
		public static synchronized TaskManager getInstance() {
			if (manager == null) {
				manager = new TaskManager();
			}
			return manager;
		}
		
		/**
		 * Stops the worker and drops all queued tasks. Native list clones held by pending
		 * DEAL_GROUP_CHANGE tasks are deleted first, since no handler will run to delete them.
		 */
		public void recyle(){
			running = false;
			synchronized (mLock) {
				for (Task task : list) {
					if (task.getType() == Task.DEAL_GROUP_CHANGE) {
						MtcPartp.lstDelete(task.getDwLstId());
					}
				}
				list.clear();
			}
		}
		
		/**
		 * Clears the singleton, so the next getInstance builds a fresh manager with an empty queue
		 * and its own worker.
		 */
		public static void setTaskManagerNull() {
			manager = null;
		}

		/**
		 * The task is added and the worker notified inside one synchronized block, so the worker
		 * cannot miss the wake-up between checking the list and calling wait.
		 */
		public void addTask(Task task) {
			LoggerUtil.i("PRES", TAG, "addTask",
					"addTask   task:" + task);
			synchronized (mLock) {
			list.add(task);
			if (isStart == false) {
				isStart = true;
				start();
			}
				mLock.notify();
			}
		}

		private void start() {
			new Thread() {

				@Override
				public void run() {
					// When the list is empty the worker waits and then goes back to the loop test,
					// so after recyle clears running and a notify arrives, the loop ends without
					// taking a task.
					while (running) {
						try {
							Task task;
							synchronized (mLock) {
								if (list.isEmpty()) { // 任务为空，则等待
								    try {
							            mLock.wait();
							        } catch (InterruptedException e) {
							            e.printStackTrace();
							        }
									continue;
								}
								// Tasks are taken from index 0, so they run in the same order the
								// callbacks queued them.
								task = list.remove(0);
							}
							LoggerUtil.i("PRES", TAG, "removeTask", "removeTask   task:" + task);
							switch (task.getType()) {
							case Task.DEAL_ADD_BUDDY_OK:
								dealAddBuddyOk(task.getBuddyId(),
										task.getBuddyUri());
								break;
							case Task.DEAL_GROUP_CHANGE:
								dealGroupChange(task.getDwLstId());
								break;
							case Task.DEAL_BUDDY_STATUS_CHANGE:
								dealBuddyStatusChange(task.getBuddyId(),
										task.getBuddyUri());
								break;
							case Task.DEAL_REVOKE_ADD_OK:
								dealRevokeAddOk(task.getBuddyId(),
										task.getBuddyUri());
								break;
							case Task.DEAL_REMOVE_BUDDY_OK:
								dealRemoveBuddyOk(task.getBuddyUri());
								break;
							case Task.DEAL_BUDDY_LOAD_OK:
								dealBuddyLoadOK();
								break;
							default:
								break;
							}
							// The 500 ms pause after each task spaces out the work; an exception
							// from any handler is logged and the loop goes on with the next task.
							sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}

		/**
		 * Shows the removed-by-buddy dialog with the contact name for the URI's number, or the
		 * bare number when there is no named contact. Nothing is shown when no number can be
		 * parsed from the URI.
		 */
		private void showRemoveMessageDialog(String dwBuddyUri) { // uri
			LoggerUtil
					.d("BDY", TAG, "showRemoveMessageDialog",
							"String uri" + dwBuddyUri);
			String buddyPhoneNumber = URIHelper
					.parseNumberFromUri(dwBuddyUri);
			if (!TextUtils.isEmpty(buddyPhoneNumber)) {
				ContactInfo contactInfo = ContactManager.getInstance()
						.getContactByPhoneNumber(buddyPhoneNumber);
				String showDisplayName = null;
				if (contactInfo != null) {
					showDisplayName = contactInfo.getName();
				}
				if (TextUtils.isEmpty(showDisplayName)) {
					showDisplayName = buddyPhoneNumber;
				}
				LoggerUtil.d("BDY", TAG, "showRemoveMessageDialog",
						"String name" + showDisplayName);
				Intent intent = new Intent(RCSApplication.getInstance(),
						RemoveBuddyDialogActivity.class);
				// NEW_TASK is required because the activity is started from the application
				// context, not from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("RemoveBuddy", showDisplayName); // DisplayName
				RCSApplication.getInstance().startActivity(intent);
			}
		}

		/**
		 * Same name lookup as showRemoveMessageDialog but opens the reject dialog, used when the
		 * relation value is 0.
		 */
		private void showRejectMessageDialog(String uri) {
			LoggerUtil.d("BDY", TAG, "showRejectMessageDialog",
					"String uri" + uri);
			String buddyPhoneNumber = URIHelper.parseNumberFromUri(uri);
			if (!TextUtils.isEmpty(buddyPhoneNumber)) {
				ContactInfo contactInfo = ContactManager.getInstance()
						.getContactByPhoneNumber(buddyPhoneNumber);
				String showDisplayName = null;
				if (contactInfo != null) {
					showDisplayName = contactInfo.getName();
				}
				if (TextUtils.isEmpty(showDisplayName)) {
					showDisplayName = buddyPhoneNumber;
				}
				LoggerUtil.d("BDY", TAG, "showRemoveMessageDialog",
						"String name" + showDisplayName);
				Intent intent = new Intent(RCSApplication.getInstance(),
						RejectBuddyDialogActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("RejectBuddy", showDisplayName); // DisplayName
				RCSApplication.getInstance().startActivity(intent);
			}
		}

		/**
		 * Runs after a successful buddy-list load: it clears revoked buddies, batch-adds buddies,
		 * starts presence initialization and broadcasts load_buddy_finish. The broadcast is sent
		 * even if startInitialize throws.
		 */
		private void dealBuddyLoadOK() {
			RevokeManager revokeManager = BuddyManager.getInstance()
					.getRevokeManager();
			revokeManager.removeRVKBuddys();
			BuddyManager.getInstance().batchAddBuddy();
			LoggerUtil.e("BDY", TAG, "onBuddyLoadFinish", "batchAddBuddy ok");
			try {
				PresenceManager.getInstance().startInitialize();
			} catch (RCSException e) {
				LoggerUtil.e("BDY", TAG, "onBuddyLoadFinish", e.getMessage());
			}
			// load buddy finish
			Intent intent = new Intent();
			intent.setAction("com.chinamobile.cmi.jego.load_buddy_finish");
			RCSApplication.getInstance().sendBroadcast(intent);
		}

		/**
		 * Acts only on a revoked phone marked as a one-way buddy: it removes it from the may-know
		 * list and then from the revoke list with mode 1.
		 */
		private void dealRevokeAddOk(long buddyId, String uri) {
			LoggerUtil.i("PRES", TAG, "dealRevokeAddOk",
					"dealRevokeAddOk   uri:" + uri);
			String buddyNumberStr = URIHelper.parseUriPhoneNumber(uri);
			Phone phone = ContactManager.getInstance().getRevokePhoneByNum(
					buddyNumberStr);
			if (phone != null) {
				if (phone.isRvokedOneWayBuddy()) {
					ContactManager.getInstance().deleteMayKnowPeople(phone);
					MtcBuddysRvk.rmvBuddy(buddyId, 1);
				}
			}
		}

		private void dealRemoveBuddyOk(String uri) {
			LoggerUtil.i("PRES", TAG, "dealRemoveBuddyOk",
					"dealRemoveBuddyOk   uri:" + uri);
			// The list entry is removed before the broadcast, so receivers of remove_buddy_finish
			// see the updated list.
			BuddyManager.getInstance().removeBuddyFromBuddyList(uri, true);
			if ((null != uri) && RCSApplication.buddyUris.containsKey(uri)) {
				RCSApplication.buddyUris.remove(uri);
			}
			Intent intent = new Intent();
			intent.setAction("com.chinamobile.cmi.jego.remove_buddy_finish");
			intent.putExtra("RemoveBuddy", uri);
			RCSApplication.getInstance().sendBroadcast(intent);
		}

		private void dealBuddyStatusChange(long newBuddyId, String newBuddyUri) {
			LoggerUtil.i("PRES", TAG,
					"dealBuddyStatusChange", "dealBuddyStatusChange   uri:" + newBuddyUri);
			BuddyManager.getInstance().addBuddyToBuddyList(newBuddyId,
					newBuddyUri, 3);
		}

		private void dealAddBuddyOk(long buddyId, String uri) {
			LoggerUtil.i("PRES", TAG, "dealAddBuddyOk", "dealAddBuddyOk   uri:" + uri);
			BuddyManager.getInstance().addBuddyToBuddyList(buddyId, uri, 1);
		}

		/**
		 * Checks each buddy in the cloned group list. A terminated subscription with reason 2
		 * removes the buddy and may show a remove or reject dialog; reasons 5 and 6 remove the
		 * buddy quietly. The clone is deleted at the end.
		 */
		private void dealGroupChange(long dwLstId) {
			try {
				LoggerUtil.d("BDY", TAG, "dealGroupChange", "mtcBuddyCbGrpStaChged dwLstId:" + dwLstId);
				int size = MtcPartp.lstGetSize(dwLstId);
				LoggerUtil.d("BDY", TAG, "dealGroupChange", "mtcBuddyCbGrpStaChged size:" + size);
				String[] participant = new String[2];
				long buddyId = 0;
				for (int i = 0; running && i < size; i++) {
					MtcPartp.lstGetPartp(dwLstId, i, participant);
					try {
						// The buddy id comes from the second participant field. If parsing fails,
						// buddyId keeps the previous entry's value, or 0 for the first entry,
						// which the check below skips.
						buddyId = Long.parseLong(participant[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String buddyUri = MtcBuddy.getUri(buddyId);
					LoggerUtil.d("BDY", TAG, "dealGroupChange",
							"mtcBuddyCbGrpStaChged buddyId:" + buddyId
									+ " buddyUri:" + buddyUri);
					if (buddyId > 0) {
						int subState = MtcBuddy.getPresSubState(buddyId); // 订阅状态
																			// 2
																			// 表示终止
						int subTerminate = MtcBuddy.getPresSubTermReason(buddyId);
						LoggerUtil.d("BDY", TAG, "dealGroupChange",
								"buddyId:" + buddyId + " subState: " + subState
										+ " subTerminate: " + subTerminate);
						if ((2 == subState) && (2 == subTerminate)) { // 发起删除好友操作，或回应删除好友操作
							int Relation = (int) MtcBuddy
									.getPresRelation(buddyId); // 好友关系 <=0:删除,
																// 1 2 互相是好友,
																// 其他：好友已申请
							LoggerUtil.d("BDY", TAG,
									"dealGroupChange",
									"getPresRelation Relation:" + Relation);
							// Relation 1 removes with mode 2 and shows the remove dialog; relation
							// 0 removes with mode 1 and shows the reject dialog. Any other
							// relation shows no dialog and skips rmvBuddy, but the list update and
							// broadcast below still happen.
							if (1 == Relation) {
								MtcBuddys.rmvBuddy(buddyId, 2);
								// 应该是被别人删除 only remove buddy than send notify .
								showRemoveMessageDialog(buddyUri);
							} else if (Relation == 0) {
								MtcBuddys.rmvBuddy(buddyId, 1);
								// 应该是主动拒绝别人
								showRejectMessageDialog(buddyUri);
							}

							BuddyManager.getInstance().removeBuddyFromBuddyList(
									buddyUri, true);
							Intent intent = new Intent();
							intent.setAction("com.chinamobile.cmi.jego.remove_buddy_finish");
							intent.putExtra("RemoveBuddy", buddyUri);
							RCSApplication.getInstance().sendBroadcast(intent);
						} else if (((2 == subState) && (5 == subTerminate))
								|| ((2 == subState) && (6 == subTerminate))) {
							// Unlike the reason-2 branch, the list entry is removed with false,
							// and the buddy is removed with mode 0 and no dialog.
							BuddyManager.getInstance().removeBuddyFromBuddyList(
									buddyUri, false);
							MtcBuddys.rmvBuddy(buddyId, 0); // only remove buddy
							Intent intent = new Intent();
							intent.setAction("com.chinamobile.cmi.jego.remove_buddy_finish");
							intent.putExtra("RemoveBuddy", buddyUri);
							RCSApplication.getInstance().sendBroadcast(intent);
						}
					}
				}
				// Deleting the clone here frees the copy made in onGroupStateChanged. An exception
				// before this line skips it and is only logged.
				MtcPartp.lstDelete(dwLstId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * One queued unit of work for TaskManager. type picks the handler, and only the fields that
	 * handler reads are set: ids and URIs for buddy tasks, dwLstId for group changes.
	 */
	class Task {
		public static final int DEAL_ADD_BUDDY_OK = 1;
		public static final int DEAL_GROUP_CHANGE = 2;
		public static final int DEAL_BUDDY_STATUS_CHANGE = 3;
		public static final int DEAL_BUDDY_LOAD_OK = 4;
		public static final int DEAL_REVOKE_ADD_OK = 5;
		public static final int DEAL_REMOVE_BUDDY_OK = 6;

		private int type;
		private long dwLstId;
		private String buddyUri;
		private long buddyId;

		public String getBuddyUri() {
			return buddyUri;
		}

		public void setBuddyUri(String buddyUri) {
			this.buddyUri = buddyUri;
		}

		public long getBuddyId() {
			return buddyId;
		}

		public void setBuddyId(long buddyId) {
			this.buddyId = buddyId;
		}

		public long getDwLstId() {
			return dwLstId;
		}

		public void setDwLstId(long dwLstId) {
			this.dwLstId = dwLstId;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return "Task [dwLstId=" + dwLstId + ", type=" + type
					+ ", buddyUri=" + buddyUri + ", buddyId=" + buddyId + "]";
		}

	}

	/**
	 * Queued whatever the value of success; dealRevokeAddOk then acts only on a revoked phone
	 * marked as a one-way buddy.
	 */
	@Override
	public void onRevokeAddOk(boolean success, long buddyId, String uri) {
		Task task = new Task();
		task.setBuddyId(buddyId);
		task.setBuddyUri(uri);
		task.setType(Task.DEAL_REVOKE_ADD_OK);
		TaskManager.getInstance().addTask(task);
	}

	@Override
	public void onRevokeListLoadOk(boolean success) {
		Log.i(TAG, "onRevokeListLoadOk success:" + success);
	}

	@Override
	public void onRevokeRemoveOk(boolean success, String uri) {
	}

	/**
	 * On success, copies the nickname, home page and note into the current user's presence info,
	 * asks for the user's icon to be loaded, and broadcasts precense_intialize_finish. The same
	 * broadcast is sent again from onPresStatIconLoadOk.
	 */
	@Override
	public void onPresPermsLoadOk(boolean success) {
		LoggerUtil.d("BDY", TAG, "onPresPermsLoadOk", "BuddyService onPresPermsLoadOk() success:" + success);
		if (success) {
			ClientContext context = ClientManager.getInstance()
					.getCurrentContext();
			if (context != null) {
				PresenceInfo info = context.getPresenceInfo();
				info.setDisplayName(MtcPresPerm.getNickName());
				info.setHomePage(MtcPresPerm.getHomePage());
				info.setNote(MtcPresPerm.getNote());
			}
			PresenceManager presenceManager = PresenceManager.getInstance();
			presenceManager.presPermIconLoad();

			Intent intent = new Intent();
			intent.setAction("com.chinamobile.cmi.jego.precense_intialize_finish");
			sendBroadcast(intent);
		}
	}

	/**
	 * Keeps the server etag only when the user's icon file is present. A missing file or an
	 * RCSException stores an empty etag instead, and the broadcast follows in every success case.
	 */
	@Override
	public void onPresStatIconLoadOk(boolean success, String etag) {
		LoggerUtil.d("BDY", TAG, "onPresStatIconLoadOk", "BuddyService onPresStatIconLoadOk() success:" + success + " etag:" + etag);
		if (success) {
			// 加载自己的头像
			try {
				PresenceManager presenceManager = PresenceManager.getInstance();
				presenceManager.presStatIconLoadfinish();
				Boolean hasIcon = false;
				ClientContext context = ClientManager.getInstance().getCurrentContext();
				if (context != null) {
					PresenceInfo info = context.getPresenceInfo();
					hasIcon = UIUtity.getIconSuccessByIconPath(info.getIconPath());
				}
				LoggerUtil.d("BDY", TAG, "onPresStatIconLoadOk", "BuddyService onPresStatIconLoadOk() hasIcon:" + hasIcon);
				if(hasIcon){
					ConfigurationManager.getInstance().setUserEtag(etag);
				} else {
					ConfigurationManager.getInstance().setUserEtag("");
				}
			} catch (RCSException e) {
				ConfigurationManager.getInstance().setUserEtag("");
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setAction("com.chinamobile.cmi.jego.precense_intialize_finish");
			sendBroadcast(intent);
		}
	}

	@Override
	public void onPresPermUploadFinish(boolean success) {
	}

	@Override
	public void onPresPubStatusFinish(boolean success) {
	}

	@Override
	public void onPermUploadIcon(boolean success, String etag) {
		LoggerUtil.d("BDY", TAG, "onPermUploadIcon",
				"BuddyService onPermUploadIcon() success:" + success + " etag:" + etag);
	}

	/**
	 * Receives only the no_available_network action, and only from senders holding
	 * Const.PERMISSION_INTERNAL_BROADCAST; a null handler means onReceive runs on the main thread.
	 */
	private void registerNetReceiver() {
		this.mNetStateChangeReceiver = new NetStateChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.chinamobile.cmi.jego.no_available_network");
		this.registerReceiver(this.mNetStateChangeReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
	}

	/**
	 * The null check skips unregistering when registerNetReceiver never ran.
	 */
	public void unRegNetReceiver() {
		if (mNetStateChangeReceiver != null)
			this.unregisterReceiver(this.mNetStateChangeReceiver);
	}

	private class NetStateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.chinamobile.cmi.jego.no_available_network".equals(action)) {
				// 无网络服务时关闭自动更新buddy信息定时器
				BuddyManager.getInstance().stopUpdateBuddyInfoTimer();
			}
		}

	}

}
