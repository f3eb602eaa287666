/*
 * Keeps the buddy list held by the MtcBuddys layer in step with the local contact store, and turns
 * buddy callbacks into calls on BuddyEventListener. The single instance registers with
 * EventDispatcher when it is built, takes only buddy callback codes, and forwards them to
 * listeners while the user is logged in. Add, accept, cancel and revoke requests first normalize
 * the number into a buddy URI. They then change the buddy or revoke list, while
 * addBuddyToBuddyList, batchAddBuddy and removeBuddyFromBuddyList write relation, status and icon
 * data back to Phone rows. A failed load or subscription step is stored in updateBuddyStatus and
 * retried once by a timer.
 */
package com.chinamobile.cmi.jego.app.buddy;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.LogoutManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.contact.PhoneType;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcBuddy;
import com.zenrimex.lemon.mtc.MtcBuddys;
import com.zenrimex.lemon.mtc.MtcBuddysRvk;
import com.zenrimex.lemon.mtc.MtcPres;
import com.zenrimex.lemon.mtc.MtcPresRule;
import com.zenrimex.lemon.mtc.MtcPresSrv;
import com.zenrimex.lemon.mtc.MtcPresWinfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BuddyManager implements RCSEventListener {
	
	/**
	 * Extra key under which both buddy broadcasts carry the buddy URI.
	 */
	public static final String ADD_BUDDY = "AddBuddy";
	private static final String TAG = "BuddyManager";

	private static BuddyManager buddyManager = null;
	
	/**
	 * Listeners added through addEventListener and removed through removeEventListener are kept by
	 * this proxy; onEvent calls the single proxy listener built from it.
	 */
	private final ListenerProxy<BuddyEventListener> listenerProxy = new ListenerProxy<BuddyEventListener>(BuddyEventListener.class);
	private final BuddyEventListener listener = listenerProxy.createProxyListener(); 
	private final RevokeManager revokeManager;
	
	public static final int LOAD_BUDDY_OK_TYPE = 0;
	public static final int ADD_BUDDY_OK_TYPE = 1;
	public static final int GROUP_STATUS_CHANGE_OK_TYPE = 2;
	public static final int BUDDY_STATUS_CHANGE_OK_TYPE = 3;
	public static final int BATCH_LOAD_BUDDY_OK = 4;
	public static final int ON_REVOKE_ADD_OK =5;
	public static final int REMOVE_BUDDY_OK = 6;
	public static final String APPLY_BUDDY = "BuddyApply";
	public static final String REJECT_BUDDY = "RejectBuddy";
	public static final String BUDDY_ICON_CHANGE = "BuddyIconChange";
	public static final String REMOVE_BUDDY = "RemoveBuddy";
	public static final String BLACK_BUDDY = "BlackBuddy";
	/**
	 * Private so that getInstance holds the only instance; registering here means callbacks start
	 * arriving as soon as the first getInstance call returns.
	 */
	private BuddyManager() {
		LoggerUtil.d("BDY", TAG, "BuddyManager()", "BuddyManager()");
		revokeManager = RevokeManager.getInstance();
		EventDispatcher.getInstance().registerEventDispatcher(this);
	}
	
	/**
	 * Lazily creates the instance under the class lock, so concurrent first calls cannot register
	 * two dispatch targets.
	 */
	public static synchronized BuddyManager getInstance() {
		if (buddyManager == null) {
			buddyManager = new BuddyManager();
		}
		return buddyManager;
	}
	
	/**
	 * Releases the revoke manager and then stops the retry timer, which also clears the stored
	 * failure code and the subscription flag.
	 */
	public void recyle() {
		LoggerUtil.d("BDY", TAG, "recyle()", "recyle()");
		revokeManager.recyle();
		stopUpdateBuddyInfoTimer();
	}
	
	public int getUpdateBuddyStatus() {
		LoggerUtil.d("BDY", TAG, "getUpdateBuddyStatus", "updateBuddyStatus:" + updateBuddyStatus);
		return updateBuddyStatus;
	}

	/**
	 * Records which step failed, as an event code, or 0 for success. While the network is down the
	 * code is forced to 0 and any pending timer is left alone, so no retry is queued offline.
	 * Otherwise any pending retry is cancelled first, so at most one timer is live. For example, a
	 * BUDDY_CB_ALL_LOAD_FAILD code cancels the old timer, broadcasts the failure and schedules
	 * updateBuddyInfoAgain, while 0 only cancels.
	 */
	public synchronized void setUpdateBuddyStatus(int updateBuddyStatus) {
		LoggerUtil.d("BDY", TAG, "setUpdateBuddyStatus", "updateBuddyStatus:" + updateBuddyStatus);

		if (!ConnectManager.getInstance().isNetAvailable()) {
			LoggerUtil.d("BDY", TAG, "setUpdateBuddyStatus", "is net available.");
			this.updateBuddyStatus = 0;
		} else {
			this.updateBuddyStatus = updateBuddyStatus;
			if (mTimer != null) {
				mTimer.cancel();
			}

			if (updateBuddyStatus != 0) {
				Intent intent = new Intent();
				intent.setAction("ACTION_UPDATE_BUDDY_INFO_FAILED");
				RCSApplication.getInstance().sendBroadcast(intent);

				// retry the failed update after five minutes
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					public void run() {
						updateBuddyInfoAgain();
						Intent intent = new Intent();
						intent.setAction("ACTION_UPDATE_BUDDY_INFO_AGAIN");
						RCSApplication.getInstance().sendBroadcast(intent);
					}
				}, 5 * 60 * 1000);
			}
		}
	}

	
	public RevokeManager getRevokeManager() {
		return revokeManager;
	}

	/**
	 * Throws RCSException on any nonzero return from MtcBuddys.load.
	 */
	public synchronized void load() throws RCSException {
		LoggerUtil.d("BDY", TAG, "load()", "load()");
		if (MtcBuddys.load() != 0) {
			LoggerUtil.d("BDY", TAG, "load()", "load()");
			throw new RCSException("Load buddy list failed!");
		}
	}
	
	public void upload() {
		LoggerUtil.d("BDY", TAG, "upload()", "upload()");
		MtcBuddys.upload();
	}
	
	/**
	 * Looks the URI up in both the revoke list and the buddy list and removes each hit, treating
	 * an id above 0 as found. Exceptions are printed and swallowed, and the method returns 1 in
	 * every case, so callers always go on to add.
	 */
	private int removeIfExist(String uri) {
		LoggerUtil.d("BDY", TAG, "removeIfExist", "String uri:" + uri);

		long buddyId = findBuddyInXml(uri);
		long rvkBuddyId = revokeManager.findBuddyInXml(uri);
		try {
			if (rvkBuddyId > 0) {
				MtcBuddysRvk.rmvBuddy(rvkBuddyId, 2);
			}
			if (buddyId > 0) {
				MtcBuddys.rmvBuddy(buddyId, 2);
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}
	
	/**
	 * Rebuilds the URI from the parsed and standardized number, so differently formatted inputs
	 * for the same number map to one URI before the old entry is dropped and re-added.
	 */
	private int addBuddy(long buddyId, String buddyName, String uri) {
		LoggerUtil.d("BDY", TAG, "addBuddy", "long cookie:" + buddyId + ",String displayName:" + buddyName + ",String phoneNum:" + uri);

		String buddyNumber = URIHelper.parseUriPhoneNumber(uri);
		
		buddyNumber = ValidateUtil.getNumberStandard(buddyNumber);
		String buddyUri = URIHelper.genertateAUri(buddyNumber);

		int ret = removeIfExist(buddyUri);
		if (ret > 0) {
			MtcBuddys.addBuddy(0, buddyNumber, buddyUri, 0, 2);
		}

		return ret;
	}
	/**
	 * Same normalize, remove and re-add sequence as the private addBuddy, but it passes 1 instead
	 * of 0 and the caller's presRelation instead of the fixed 2 to MtcBuddys.addBuddy.
	 */
	public int acceptFriendApply(long buddyId, String buddyName, String uri,int presRelation) {
		LoggerUtil.d("BDY", TAG, "acceptFriendApply", "long cookie:" + buddyId + ",String displayName:" + buddyName + ",String uri:" + uri);

		String buddyNumber = URIHelper.parseUriPhoneNumber(uri);
		
		buddyNumber = ValidateUtil.getNumberStandard(buddyNumber);
		String buddyUri = URIHelper.genertateAUri(buddyNumber);
		
		LoggerUtil.d("BDY", TAG, "acceptFriendApply", "acceptFriendApply uriStr:" + buddyUri);
		int ret = removeIfExist(buddyUri);
		if (ret > 0) {
			MtcBuddys.addBuddy(0, buddyNumber, buddyUri, 1, presRelation);
		}

		return ret;
	}

	/**
	 * Manual adds (auto false) need the buddy list subscription to be confirmed and show a failure
	 * toast otherwise; automatic adds skip that check.
	 */
	public void addBuddy(long buddyId, String buddyName, String uri,boolean auto) {
		LoggerUtil.d("BDY", TAG, "addBuddy", "long cookie:" + buddyId
				+ ",String displayName:" + buddyName + ",String phoneNum:" + uri + ",boolean auto:" + auto);

		if (!auto) {
			if (!AutoAddBuddyManager.getInstance().isbSubsBuddyLstOK()) {
				LoggerUtil.d("BDY", TAG, "addBuddy", "is sub buddy lst false");
				Toast.makeText(RCSApplication.getInstance(), R.string.add_rcs_friend_failed, 0).show();
			} else {
				addBuddy(buddyId, buddyName, uri);
			}
		} else {
			addBuddy(buddyId, buddyName, uri);
		}
	}

	/**
	 * Needs a confirmed subscription. It first resets the matching local Phone rows through
	 * removeBuddyFromBuddyList. If the buddy is still listed and MtcBuddy reports relation 1, the
	 * number is also put on the revoke list before the buddy entry is removed.
	 */
	public void cancelBuddy(String number) {
		LoggerUtil.d("BDY", TAG, "cancelBuddy", "String number:" + number);

		if (!AutoAddBuddyManager.getInstance().isbSubsBuddyLstOK()) {
			LoggerUtil.d("BDY", TAG, "cancelBuddy", "is sub buddy lst false");
			Toast.makeText(RCSApplication.getInstance(), R.string.cancel_rcs_friend_failed, 0).show();
		} else {
			String phoneNum = ValidateUtil.getNumberStandard(number);
			String uriStr = URIHelper.genertateAUri(phoneNum);

			removeBuddyFromBuddyList(uriStr, true);
			long buddyId = getInstance().searchBuddyInXml(uriStr);
			if (buddyId > 0) {
				int Relation = (int) MtcBuddy.getPresRelation(buddyId);

				if (1 == Relation) {
					MtcBuddysRvk.addBuddy(0, phoneNum, uriStr, 2);
					}
				MtcBuddys.rmvBuddy(buddyId, 2);
			}
		}
	}

	/**
	 * Takes the number as given, without standardizing it, and removes the buddy only when
	 * searchBuddyInXml returns an id above 0.
	 */
	public void removeBuddyFromRCSList(String rcsNumber) {
		String uriStr = URIHelper.genertateAUri(rcsNumber);
		long buddyId = getInstance().searchBuddyInXml(uriStr);
		if (buddyId > 0) {
			LoggerUtil.i("PRES", TAG, "removeBuddyFromRCSList", "  rcsNumber:" + rcsNumber + " uriStr:" + uriStr + " buddyId:" + buddyId);

			MtcBuddys.rmvBuddy(buddyId, 0);
		}
	}

	public long findBuddyInXml(String uri) {
		LoggerUtil.d("BDY", TAG, "findBuddyInXml", "String uri:" + uri);
		return MtcBuddys.findBuddy(uri);
	}

	public long searchBuddyInXml(String uri) {
		return MtcBuddys.searchBuddy(uri);
	}
	
	/**
	 * Returns the ability value from AbilityManager.getLocalCapAbility only when ContactManager
	 * reports the number as a real RCS friend, and 0 otherwise.
	 */
	public long getRCSAbilityByPhoneNumber(String phoneNum) {
		LoggerUtil.d("BDY", TAG, "getRCSAbilityByPhoneNumber", "String phoneNum:" + phoneNum);
		long ability = 0;
		ContactManager contactManager = ContactManager.getInstance();
		if(contactManager.isRcsRealFriend(phoneNum)){
		     AbilityManager abilityManager = AbilityManager.getInstance(
					RCSApplication.getInstance().getApplicationContext());
		     ability = abilityManager.getLocalCapAbility();
		}
		LoggerUtil.d("BDY", TAG, "getRCSAbilityByPhoneNumber", "getRCSAbilityByPhoneNumber:" + ability);
		return ability;
	}
 
	@Override
	public void onEvent(RCSEvent evt) {
		if(ConfigurationManager.isHasLogined()){
			Object[] args = evt.getParameters();
			switch (evt.getEventCode())
			{
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_ALL_LOAD_OK:
				// Success clears the stored failure code and cancels any pending retry through
				// setUpdateBuddyStatus.
				getInstance().setUpdateBuddyStatus(0);
				listener.onBuddyLoadFinish(true);
				LoggerUtil.d("BDY", TAG, "onBuddyLoadFinish", "buddyCbAllLoadOk()");

				break;
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_ALL_LOAD_FAILD:
				// Storing the failure code makes updateBuddyInfoAgain call MtcBuddys.load again
				// when the timer fires.
				getInstance().setUpdateBuddyStatus(EventCodeConstants.MtcBuddyCb.BUDDY_CB_ALL_LOAD_FAILD);
				listener.onBuddyLoadFinish(false);
				LoggerUtil.d("BDY", TAG, "onBuddyLoadFinish", "buddyCbAllLoadFaild()");
				break;
				
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_GRP_ADD_OK:

				LoggerUtil.d("BDY", TAG, "onGroupAddFinish", "buddyCbGrpAddOk()");
				break;
				
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_GRP_ADD_FAILD:
				LoggerUtil.d("BDY", TAG, "onGroupAddFinish", "buddyCbGrpAddFaild()");
				break;
					
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_GRP_RMV_OK:
				LoggerUtil.d("BDY", TAG, "onGroupRemoveFinish", "buddyCbGrpRmvOk()");
				break;
				
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_GRP_RMV_FAILD:
				LoggerUtil.d("BDY", TAG, "onGroupRemoveFinish", "buddyCbGrpRmvFaild()");
				break;
			
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_GRPMDFY_OK:

				LoggerUtil.d("BDY", TAG, "onGroupModifyFinish", "buddyCbGrpmdfyOk()");
				break;
				
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_GRPMDFY_FAILD:
				LoggerUtil.d("BDY", TAG, "onGroupModifyFinish", "buddyCbGrpmdfyFaild()");
				break;
			
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_GRP_STA_CHGED:
				listener.onGroupStateChanged((Long)args[0],(String)args[1], (Long)args[2]);
				LoggerUtil.d("BDY", TAG, "onGroupStateChanged", "buddyCbGrpStaChged()");
				break;
	
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_BUDDY_ADD_OK:
				listener.onBuddyAddFinish(true,(Long)args[0],(String)args[1]);
			    LoggerUtil.d("BDY", TAG, "onBuddyAddFinish", "id ["+String.format("%d", args[0])+"] uri ["+String.format("%s", args[1])+"]");
				break;
			    
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_BUDDY_ADD_FAILD:
				listener.onBuddyAddFinish(false,(Long)args[1],(String)args[0]);
				LoggerUtil.d("BDY", TAG, "onBuddyAddFinish", "id ["+String.format("%d", args[1])+"] uri ["+String.format("%s", args[0])+"]");
				break;
				
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_BUDDY_RMV_OK:
				listener.onBuddyRemoveFinish(true,(String)args[0]);
				LoggerUtil.d("BDY", TAG, "onBuddyRemoveFinish", "uri ["+String.format("%s", args[0])+"]");
				break;
				
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_BUDDY_RMV_FAILD:
				listener.onBuddyRemoveFinish(false,(String)args[1]);
				LoggerUtil.d("BDY", TAG, "onBuddyRemoveFinish", "buddyCbBuddyRmvFaild uri ["+String.format("%s", args[1])+"]");
				break;
			
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_BUDDY_MDFY_OK:
				
				LoggerUtil.d("BDY", TAG, "buddyCbBuddyMdfyOk()", "buddyCbBuddyMdfyOk");
				break;

			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_BUDDY_MDFY_FAILD:
				LoggerUtil.d("BDY", TAG, "buddyCbBuddyMdfyFaild", "buddyCbBuddyMdfyFaild");

				break;
				
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_BUDDY_STAT_CHGED:
				listener.onBuddyStatusChanged((Long)args[0],(String)args[1]);
				LoggerUtil.d("BDY", TAG, "buddyCbBuddyStatChged", "buddyId ["+String.format("%d", args[0])+"] uri ["+String.format("%s", args[1])+"]");
				break;
				
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_SEARCH_RET_OK:
				listener.onBuddySearchFinish(true,"OK");
				LoggerUtil.d("BDY", TAG, "buddyCbSearchRetOk", "resultUri ["+String.format(String.valueOf("OK"),"%s")+"]");
				break;
				
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_SEARCH_RET_FAILD:
				listener.onBuddySearchFinish(false,"FAILD");
				LoggerUtil.d("BDY", TAG, "buddyCbSearchRetFaild", "resultUri ["+String.format(String.valueOf("FAILD"),"%s")+"]");
	
				break;
				
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_ICON_LOAD_OK:
				listener.onBuddyIconLoadFinish(true,(Long)args[0],(String)args[1],(String)args[2]);
				LoggerUtil.d("BDY", TAG, "buddyCbIconLoadOk", "buddyId ["+String.format("%d", args[0])+"] uri ["+String.format("%s", args[1])+"]");
	
				break;
			}
		}
	}

	@Override
	public boolean accept(int eventCode) {
		return eventCode > EventCodeConstants.MtcBuddyCb.BUDDY_CB_MIN && eventCode < EventCodeConstants.MtcBuddyCb.BUDDY_CB_MAX;
	}
	
	public void addEventListener(BuddyEventListener listener) {
		listenerProxy.add(listener);
	}
	
	public void removeEventListener(BuddyEventListener listener) {
		listenerProxy.remove(listener);
	}
	
	/**
	 * Standardizes the number, then reports true if the phone table query returns at least one
	 * row. Query exceptions are logged and give false, and the cursor is closed in every case.
	 */
	public boolean isRCSFriendNumber(String phonenumebr){
		LoggerUtil.d("BDY", TAG, "isRCSFriendNumber", "String phonenumebr:" + phonenumebr);
		String vNum = ValidateUtil.getNumberStandard(phonenumebr);
		Cursor phoneCursor = null;
		boolean flag = false;
		try {
			String[] projection = new String[] { "_id" };
			ContentResolver cr = RCSApplication.getInstance()
					.getApplicationContext().getContentResolver();
			String selection = "NUMBER = ? or RCS_NUMBER = ? and BUDDY_PRES_RELATION IN (4,5)";
			phoneCursor = cr.query(RCSTables.TPhone.CONTENT_URI, projection, selection,
					new String[] { vNum, vNum }, null);
			if(phoneCursor.getCount()>0){
				flag=true;
			}
		} catch (Exception e) {
			LoggerUtil.d("GRP", TAG, "getPhoneListBySelection", "Exception "+e.getMessage());
		} finally {
			if (phoneCursor != null) {
				if (!phoneCursor.isClosed()) {
					phoneCursor.close();
				}
			}
		}	
		return flag;
	}

	/**
	 * Unlike the other add paths, the number is not standardized here and no existing entry is
	 * removed first; null or empty numbers are ignored.
	 */
	public void addBuddy(String phoneNumer, int presRelation) {

		if (phoneNumer != null && !"".equals(phoneNumer)) {
			String buddyUri = URIHelper.genertateAUri(phoneNumer);		
			MtcBuddys.addBuddy(0, phoneNumer, buddyUri, 0, presRelation);		
		}
	}
	/**
	 * Looks the number up in the buddy list through searchBuddyInXml; null or empty input gives
	 * false.
	 */
	public boolean findBuddyInRcs(String phoneNumer) {
		long ret = 0;
		if (phoneNumer != null && !"".equals(phoneNumer)) {
			String buddyUri = URIHelper.genertateAUri(phoneNumer);		
			ret =  buddyManager.searchBuddyInXml(buddyUri);
		}
		return ret>0?true:false;
	}
	/**
	 * Same check against the revoke list, using the revoke manager's findBuddyInXml.
	 */
	public boolean findBuddyInRvk(String phoneNumer) {
		long ret = 0;
		if (phoneNumer != null && !"".equals(phoneNumer)) {
			String buddyUri = URIHelper.genertateAUri(phoneNumer);		
			ret =  revokeManager.findBuddyInXml(buddyUri);
		}
		return ret>0?true:false;
	}
	public boolean findBuddyInBlk(String phoneNumer) {
		long ret = 0;
		if (phoneNumer != null && !"".equals(phoneNumer)) {
			URIHelper.genertateAUri(phoneNumer);		
		}
		return ret>0?true:false;
	}
	/**
	 * Maps the buddy's icon type 1, 2 or 3 to a gif, jpg or png file in the current profile. The
	 * icon is exported to that file and then clrPresIconData is called, so the export has to come
	 * first. Any other type, or no current context, returns the empty string without writing a
	 * file.
	 */
	public String getBuddyIconPath(String buddyUri, long buddyId) throws RCSException {

		 ClientManager clientMngr = ClientManager.getInstance();
	     ClientContext ctx=clientMngr.getCurrentContext();
		 String path = "";
		 String buddyNumber = URIHelper.parseUriPhoneNumber(buddyUri);
		 int type = MtcBuddy.getPresIconType(buddyId);
		 LoggerUtil.i("PRES", TAG, "getBuddyIconPath", " buddyId:" + buddyId + "  uri:" + buddyUri + "  type:" + type);
		 String strType = null;
		 switch (type) {
			 case 1:
				 {
				    strType = "gif";
				 }
				 break;
			 case 2:
				 {
				    strType = "jpg";
				 }
				 break;
			 case 3:
				 {
				    strType = "png";
				 }
				 break;
		 }

		 if ((strType != null) && (ctx != null)) {
			    File file = ctx.getProfile().getSaveIconPath(buddyNumber, strType);
			    path = file.getAbsolutePath();
				 MtcBuddy.exportPresIcon(buddyId, path);
				 LoggerUtil.i("PRES", TAG, "getBuddyIconPath", " iconPath:" + path);
				 MtcBuddy.clrPresIconData(buddyId);
			 }

		 return path;
	}

	/**
	 * Applies only to phones marked as RCS friends. The path is always stored, but the eTag is
	 * kept only when UIUtity reports the icon at that path as good; otherwise a blank eTag is
	 * saved. Each phone is then saved and its head image pushed to the system contact. Failures
	 * are printed per phone, so one bad row does not stop the rest.
	 */
	public void saveBuddyIconPath(String buddyUri, String path, String etag) {
		String buddyNumber = URIHelper.parseUriPhoneNumber(buddyUri);	
		LoggerUtil.i("PRES", TAG, "saveBuddyIconPath", "buddyUri:" + buddyUri + "  buddyNumber:" + buddyNumber + "  iconPath:" + path);

		List<Phone> phoneList = ContactManager.getInstance().getPhoneListByNumber(buddyNumber);
		LoggerUtil.i("PRES", TAG, "saveBuddyIconPath", "phoneList:" + phoneList);
		if (phoneList.size() > 0) {
			for (Phone phone : phoneList) {
				if (phone != null && phone.isRcsFriend()) {
					if (UIUtity.getIconSuccessByIconPath(path)) {
						phone.seteTag(etag);
					} else {
						phone.seteTag("");
					}
					phone.setBuddyIconPath(path);
					try {
						ContactManager.getInstance().modifyPhone(phone);
						AndroidContactSyncManager.getInstance().modifyContactHead(phone, path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * Three outcomes per matching phone. A contact-linked RCS friend is reset to relation 0,
	 * Offline, with the given rcsUser flag. A may-know or revoked entry that is not such a friend
	 * is deleted through deleteMayKnowPeople. Any other row is left as is.
	 */
	public void removeBuddyFromBuddyList(String buddyUri, boolean isRcsUser) {
		String buddyNumber = URIHelper.parseUriPhoneNumber(buddyUri);	
		LoggerUtil.i("PRES", TAG, "removeBuddyFromBuddyList", "buddyUri:" + buddyUri + "  buddyNumber:" + buddyNumber);
			List<Phone> phoneList = ContactManager.getInstance().getPhoneListByNumber(buddyNumber);
			if (phoneList.size() > 0) {
				for (Phone phone : phoneList) {
					if (phone != null && phone.getContactId()>0 && phone.isRcsFriend()) {
						phone.setRcsUser(isRcsUser);
						phone.setBuddyPresRelation(0);
						phone.setBuddyStatus(Status.Offline);
						try {
							ContactManager.getInstance().modifyPhone(phone);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (phone != null && phone.isMayKnowPeople()) {
						try {
							ContactManager.getInstance().deleteMayKnowPeople(phone);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (phone != null && phone.isRevokePeople()) {
							try {
								ContactManager.getInstance().deleteMayKnowPeople(phone);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
			}
	}


	/**
	 * Does nothing after logout or while the app is exiting, and refuses the user's own account.
	 * When phone rows match the number, each non-revoked row is updated and a change broadcast is
	 * sent. When none match, a new may-know Phone is stored and an add broadcast is sent.
	 */
	public synchronized void addBuddyToBuddyList(long buddyId, String buddyUri, 
			int presRelation) {
		if(ConfigurationManager.isHasLogined()&&!LogoutManager.isExitApp){
				String buddyNumber = URIHelper.parseUriPhoneNumber(buddyUri);	
				LoggerUtil.i("PRES", TAG, "addBuddyToBuddyList", "buddyUri:" + buddyUri + "  buddyNumber:" + buddyNumber + "  addType:" + presRelation);
	
				try {
					String account = ClientManager.getInstance().getAccount();
					if (account != null && account.equals(buddyNumber)) {
						LoggerUtil.i("PRES", TAG, "addBuddyToBuddyList", "can not add self to buddy.");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				boolean isFound = false;
				String eTag = "";
	
	
				List<Phone> phoneList = ContactManager.getInstance().getPhoneListByNumber(buddyNumber);
				if (phoneList.size() > 0) {
	
					LoggerUtil.i("PRES", TAG, "addBuddyToBuddyList", "has contact not should new contact.");
	
					for (int i = 0; i < phoneList.size(); i++) {
						Phone phone = phoneList.get(i);
						if (phone != null && !phone.isRevokePeople()) {
							switch (presRelation) {
							case 0:
								if (!phone.isRcsFriend()) {
									phone.setBuddyUri(buddyUri);
									// Example: with presRelation 0, a reported relation of 1
									// stores relation 2 and any other value stores 1; rows already
									// marked as RCS friends keep their values.
									int Relation = (int) MtcBuddy.getPresRelation(buddyId);
									if (1 == Relation) {
										phone.setBuddyPresRelation(2);
									} else {
										phone.setBuddyPresRelation(1);
									}
									phone.setBuddyStatus(Status.Offline);
								}
								break;
							case 1:
								if (!phone.isRcsFriend()) {
									phone.setBuddyUri(buddyUri);
									phone.setBuddyPresRelation(1);
									phone.setBuddyStatus(Status.Offline);
								}
								break;
							case 2:
								if (!phone.isRcsFriend()) {
									phone.setBuddyUri(buddyUri);
									phone.setBuddyStatus(Status.Offline);
								}
								// Unlike cases 0 and 1, relation 2 is set even on phones already
								// marked as friends.
								phone.setBuddyPresRelation(2);
								break;
							case 3:
								if (phone.isRcsRealFriend()) {
									// Only the first real friend row supplies the eTag, and it is
									// used only if that row's stored icon loads, so a broken icon
									// is fetched again in full.
									if (!isFound) {
										isFound = true;
										if (UIUtity.getIconSuccessByIconPath(phone.getBuddyIconPath())) {
											eTag = phone.geteTag();
										} else {
											eTag = "";
										}
									}
								}
								phone.setBuddyUri(buddyUri);
								// Copies display name, home page, note and status from the
								// presence data onto the row before saving.
								phone = getBuddyPresInfoById(phone, buddyId);
								phone.setBuddyPresRelation(2);
								break;
							default:
								break;
							}
							try {
								ContactManager.getInstance().modifyPhone(phone);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					sendBuddyChangeBroadcast(buddyUri);
				} else {
					LoggerUtil.i("PRES", TAG, "addBuddyToBuddyList", "no contact should add to may know people");
					Phone phone = new Phone();
					phone.setNumber(buddyNumber);
					phone.setType(PhoneType.TYPE_MOBILE);
					phone.setBuddyUri(buddyUri);
					phone.setMayKnowType(1);
					switch (presRelation) {
					case 0:
						phone = getBuddyRelationById(phone, buddyId);
						phone.setBuddyStatus(Status.Offline);
						break;
					case 1:
						phone.setBuddyPresRelation(1);
						phone.setBuddyStatus(Status.Offline);
						break;
					case 2:
						phone.setBuddyStatus(Status.Offline);
						phone.setBuddyPresRelation(2);
						break;
					case 3:
						phone = getBuddyPresInfoById(phone, buddyId);
						phone.setBuddyPresRelation(2);
						break;
					default:
						break;
					}
					ContactManager.getInstance().addMayKnowPeople(phone);
					sendBuddyAddBroadcast(buddyUri);
				}
	
				// Only case 3 requests the icon; it runs after every row is saved and uses the
				// eTag collected in the loop, which is blank when none was found.
				if (3 == presRelation) {
					MtcBuddy.loadPresIcon(buddyId, 1, eTag);
				}
		}else{
			LoggerUtil.i("PRES", TAG, "addBuddyToBuddyList", "not login ");
		}
	}

	/**
	 * A negative presence status means Offline. Any other value is used as an index into
	 * Status.values(), so it must be below the number of Status constants.
	 */
	private Phone getBuddyPresInfoById(Phone phone, long buddyId) {
		phone.setBuddyDisplayName(MtcBuddy.getPresDispName(buddyId));
		phone.setBuddyHomePage(MtcBuddy.getPresHomePage(buddyId));
		phone.setBuddyNote(MtcBuddy.getPresNote(buddyId));

		Status status = Status.Offline;
		int presStatus = MtcBuddy.getPresStatus(buddyId);
		if (presStatus >= 0) {
			status = Status.values()[presStatus];
		}
		phone.setBuddyStatus(status);
		return phone;
	}
	/**
	 * Reported relation 1 is stored as local relation 2; every other value is stored as 1.
	 */
	private Phone getBuddyRelationById(Phone phone, long buddyId) {

		int Relation = (int) MtcBuddy.getPresRelation(buddyId);

		if (1 == Relation) {
			phone.setBuddyPresRelation(2);
		} else {
			phone.setBuddyPresRelation(1);
		}
	
		return phone;
	}
	
	/**
	 * Walks index 0 to getBuddySize() - 1, sorting matched contact rows into the three lists and
	 * collecting new may-know Phones for unmatched numbers. The lists are then written in one bulk
	 * relation update and one batch insert instead of per row. Bulk update exceptions are printed
	 * and do not stop the may-know insert.
	 */
	public synchronized void batchAddBuddy() {
		int buddySize = MtcBuddys.getBuddySize();
		Log.i(TAG, "batchAddBuddy buddySize: " + buddySize);
		List<Phone> addPhoneList = new ArrayList<Phone>();
		List<Phone> realBuddyList = new ArrayList<Phone>();
		List<Phone> oneWayBuddyList = new ArrayList<Phone>();
		List<Phone> allBuddyList = new ArrayList<Phone>();
		for(int index = 0;index<buddySize;index++) {
			Phone phone = null;
			long buddyId = MtcBuddys.getBuddy(index);
			String buddyUri = MtcBuddy.getUri(buddyId);
			
			phone = wrapContactInfoByByddyInfo(buddyId, buddyUri, realBuddyList, oneWayBuddyList, allBuddyList);
			if(phone != null){
				addPhoneList.add(phone);
			}
		}
		try {
			ContactManager.getInstance().bulkModifyRelation(realBuddyList, oneWayBuddyList, allBuddyList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!addPhoneList.isEmpty()){
			ContactManager.getInstance().batchAddMayKnowPeople(addPhoneList);
		}
		
	}
	
	/**
	 * Returns a new Phone only when no contact row matches the number. It returns null after
	 * logout, for the user's own account, or when matches exist; in that last case the matches are
	 * added to the caller's lists instead. Example: two non-revoked rows with reported relation 1
	 * both get relation 2 and go into allBuddyList and realBuddyList.
	 */
	private Phone wrapContactInfoByByddyInfo(long buddyId, String buddyUri, List<Phone> realBuddyList
			, List<Phone> oneWayBuddyList, List<Phone> allBuddyList) {
		Phone phone = null;
		if(ConfigurationManager.isHasLogined()&&!LogoutManager.isExitApp){
			String buddyNumber = URIHelper.parseUriPhoneNumber(buddyUri);	
			LoggerUtil.i("PRES", TAG, "wrapContactInfoByByddyInfo", "buddyUri:" + buddyUri + "  buddyNumber:" + buddyNumber);
			try {
				String account = ClientManager.getInstance().getAccount();
				if (account != null && account.equals(buddyNumber)) {
					LoggerUtil.i("PRES", TAG, "wrapContactInfoByByddyInfo", "can not add self to buddy.");
					return phone;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			List<Phone> phoneList = ContactManager.getInstance().getPhoneListByNumber(buddyNumber);
			if (phoneList.size() > 0) {
	
				LoggerUtil.i("PRES", TAG, "wrapContactInfoByByddyInfo", "has contact not should new contact.");
	
				for (int i = 0; i < phoneList.size(); i++) {
					Phone phone1 = phoneList.get(i);
					if (phone1 != null && !phone1.isRevokePeople()) {
						allBuddyList.add(phone1);
						int Relation = (int) MtcBuddy.getPresRelation(buddyId);
						if (1 == Relation) {
							phone1.setBuddyPresRelation(2);
							LoggerUtil.i("PRES", TAG, "wrapContactInfoByByddyInfo", "REAL_BUDDY phone = "+phone1);
							realBuddyList.add(phone1);
						} else {
							phone1.setBuddyPresRelation(1);
							LoggerUtil.i("PRES", TAG, "wrapContactInfoByByddyInfo", "ONE_WAY_BUDDY phone = "+phone1);
							oneWayBuddyList.add(phone1);
						}
					}
				}
			} else {
				LoggerUtil.i("PRES", TAG, "wrapContactInfoByByddyInfo", "no contact should add to may know people");
				phone = new Phone();
				phone.setNumber(buddyNumber);
				phone.setType(PhoneType.TYPE_MOBILE);
				phone.setBuddyUri(buddyUri);
				phone = getBuddyRelationById(phone, buddyId);
				phone.setBuddyStatus(Status.Offline);
				phone.setMayKnowType(1);
			}
		}else{
			LoggerUtil.i("PRES", TAG, "wrapContactInfoByByddyInfo", "not login ");
		}
		return phone;
	}
	
	private void sendBuddyChangeBroadcast(String buddyUri){
		Intent intent = new Intent();
		intent.setAction("com.chinamobile.cmi.jego.change_buddy_finish");
		intent.putExtra(ADD_BUDDY, buddyUri);
		RCSApplication.getInstance().sendBroadcast(intent);
	}
	
	private void sendBuddyAddBroadcast(String buddyUri){
		Intent intent = new Intent();
		intent.setAction("com.chinamobile.cmi.jego.add_buddy_finish");
		intent.putExtra(ADD_BUDDY, buddyUri);
		RCSApplication.getInstance().sendBroadcast(intent);
	}	
	
	/**
	 * With a confirmed subscription, a listed buddy is removed, and first added to the revoke list
	 * when the reported relation is 1. An unlisted real friend is only deleted from may-know
	 * people and the method returns early. Other unlisted numbers are added to the revoke list.
	 * Whatever the subscription state, the phone is then detached from its contact, set to
	 * relation 5 for a real friend or 4 otherwise, marked Offline and saved. Those two values are
	 * the ones isRCSFriendNumber queries.
	 */
	public void revokeMayKnowPeople(Phone phone) {
		LoggerUtil.i("PRES", TAG, "revokeMayKnowPeople", "phone:" + phone);
		ContactManager contactManager = ContactManager.getInstance();
		if (AutoAddBuddyManager.getInstance().isbSubsBuddyLstOK()) {
				String uriStr = URIHelper.genertateAUri(phone.getRCSNumber());
				long buddyId = getInstance().searchBuddyInXml(uriStr);

				if (buddyId > 0) {
					int Relation = (int) MtcBuddy.getPresRelation(buddyId);

					if (1 == Relation) {
						MtcBuddysRvk.addBuddy(0, phone.getRCSNumber(), uriStr, 1);
						}
					MtcBuddys.rmvBuddy(buddyId, 1);
				} else {
					if (phone.isRcsRealFriend()) {
						contactManager.deleteMayKnowPeople(phone);
						return;
					}
					MtcBuddysRvk.addBuddy(0, phone.getRCSNumber(), uriStr, 2);
					}
			}

		if (phone.isRcsRealFriend()) {
			phone.setBuddyPresRelation(5);
		} else {
			phone.setBuddyPresRelation(4);
		}
		phone.setContactId(0);
		phone.setRcsUser(true);
		phone.setBuddyStatus(Status.Offline);
		try {
			ContactManager.getInstance().modifyPhone(phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the same revoke-list sync as revokeMayKnowPeople for every stored revoked phone on an
	 * AsyncTask worker thread. It checks the subscription for each phone, so phones after a lost
	 * subscription are skipped. Unlisted revoked real friends are deleted; other unlisted ones go
	 * on the revoke list. The local rows are not changed here.
	 */
	public void handlerRevokePhone() {
		LoggerUtil.i("PRES", TAG, "handlerRevokePhone", "");
		AsyncTask<Void, Void, Void> revokeBuddyManager =  new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ContactManager contactManager = ContactManager.getInstance();
				List<Phone> revokeList = contactManager.getAllRevoke();
				for (int i = 0; i < revokeList.size(); i++) {
					Phone phone = revokeList.get(i);
					if (AutoAddBuddyManager.getInstance().isbSubsBuddyLstOK()) {
						String uriStr = URIHelper.genertateAUri(phone.getRCSNumber());
						long buddyId = getInstance().searchBuddyInXml(uriStr);
		
						if (buddyId > 0) {
							int Relation = (int) MtcBuddy.getPresRelation(buddyId);
		
							if (1 == Relation) {
								MtcBuddysRvk.addBuddy(0, phone.getRCSNumber(), uriStr, 1);
								}
							MtcBuddys.rmvBuddy(buddyId, 1);
						} else {
							if (phone.isRvokedRealFriend()) {
								contactManager.deleteMayKnowPeople(phone);
							} else {
								MtcBuddysRvk.addBuddy(0, phone.getRCSNumber(), uriStr, 1);
							}
						}
					}
				}
				return null;
			}
		};
		revokeBuddyManager.execute();
	}


	/**
	 * Event code of the last failed load or subscription step, or 0 when nothing needs retrying.
	 */
	public int updateBuddyStatus = 0;
	/**
	 * Retry timer; setUpdateBuddyStatus cancels and replaces it, and stopUpdateBuddyInfoTimer
	 * cancels it.
	 */
	private Timer mTimer;

	/**
	 * Takes and clears the stored code under the instance lock, so a code set during the retry is
	 * not lost. The matching request is then reissued outside the lock. Codes without a case,
	 * including 0, do nothing.
	 */
	public void updateBuddyInfoAgain() {
		int status;
		synchronized (this) {
			status = getUpdateBuddyStatus();
			updateBuddyStatus = 0;
		}
		LoggerUtil.d("BDY", TAG, "updateBuddyInfoAgain", "status:" + status);
		switch (status) {
			case EventCodeConstants.MtcBuddyCb.BUDDY_CB_ALL_LOAD_FAILD:
				MtcBuddys.load();
				break;
			case EventCodeConstants.MtcPressCb.MTC_PRES_CB_SUBS_BUDDY_LST_FAILED:
				MtcPres.subsBuddyLst();
				break;
			case EventCodeConstants.MtcPressCb.MTC_PRES_CB_SUBS_WINFO_FAILED:
				MtcPresWinfo.subs();
				break;
			case EventCodeConstants.MtcPressCb.MTC_PRES_CB_RULE_LOAD_FAILED:
				MtcPresRule.load();
				break;
			case EventCodeConstants.MtcPressCb.MTC_PRES_CB_SRV_LOAD_FAILED:
				MtcPresSrv.load();
				break;
		}
	}

	/**
	 * Besides cancelling the timer and clearing the failure code, it marks the buddy list
	 * subscription as not confirmed. Manual add and cancel then show failure toasts until the flag
	 * is set again.
	 */
	public void stopUpdateBuddyInfoTimer() {
		LoggerUtil.d("BDY", TAG, "stopUpdateBuddyInfoTimer", "null");
		if (mTimer != null) {
			mTimer.cancel();
		}
		updateBuddyStatus = 0;
		AutoAddBuddyManager.getInstance().setbSubsBuddyLstOK(false);
	}
}
