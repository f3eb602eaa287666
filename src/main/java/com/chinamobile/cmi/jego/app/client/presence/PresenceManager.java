/*
 * Manages the user's own presence through the MtcPres family of native calls: it loads presence
 * server data, publishes the status held in the current ClientContext, subscribes to buddy and
 * watcher information, and imports, exports and uploads the profile icon and permission fields.
 * The single instance is built at class load and registers itself with EventDispatcher; accept
 * limits it to presence codes, and onEvent turns each code into a PresenceEventListener callback
 * made on the proxy from listenerProxy. Several handlers also record the outcome in BuddyManager.
 * During calls, setCallingStatus shows Busy and later restores the status saved through
 * setOldStatus.
 */
package com.chinamobile.cmi.jego.app.client.presence;

import android.text.TextUtils;

import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ResourceType;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcPres;
import com.zenrimex.lemon.mtc.MtcPresPerm;
import com.zenrimex.lemon.mtc.MtcPresRule;
import com.zenrimex.lemon.mtc.MtcPresSrv;
import com.zenrimex.lemon.mtc.MtcPresWinfo;

import java.io.File;

public class PresenceManager implements RCSEventListener {

	private static final String TAG = "PresenceManager";
	/**
	 * Created in the static block below, so getInstance never returns null once the class is
	 * loaded.
	 */
	private static PresenceManager presenceManager;
	/**
	 * Holds the registered listeners; addEventListener and removeEventListener change its
	 * contents.
	 */
	private final ListenerProxy<PresenceEventListener> listenerProxy;
	/**
	 * Proxy created once from listenerProxy; onEvent makes every callback on it, so callers only
	 * need to register with addEventListener.
	 */
	private final PresenceEventListener presenceEventListener;
	/**
	 * Status written back when the last call ends; set only through setOldStatus and null until
	 * then.
	 */
	private Status oldStatus = null;

    /**
     * setCallingStatus copies this value into the PresenceInfo when the last active call ends, so
     * it should hold the status to show after calls.
     */
    public void setOldStatus(Status oldStatus) {
        this.oldStatus = oldStatus;
    }

    /**
     * One flag per call kind, so a CS call and a PS call can overlap and Busy stays until both
     * have ended.
     */
    private boolean isVoCSCalling = false;
	private boolean isVoPSCalling = false;

	static {
		// Built eagerly; because the constructor registers with EventDispatcher, presence events
		// are routed here from the first use of the class.
		presenceManager = new PresenceManager();
	}

	private PresenceManager() {
		this.listenerProxy = new ListenerProxy<PresenceEventListener>(PresenceEventListener.class);
		this.presenceEventListener = this.listenerProxy.createProxyListener();
		LoggerUtil.d("PRES", TAG, "PresenceManager", "PresenceManager() Access");
		// Registration happens once, here, and nothing in this class removes it; accept decides
		// which event codes this listener takes.
		EventDispatcher.getInstance().registerEventDispatcher(this);
	}

	public static PresenceManager getInstance() {
		return presenceManager;
	}

	/**
	 * Starts the server data load; its outcome is handled in onEvent under MTC_PRES_CB_SRV_LOAD_OK
	 * or MTC_PRES_CB_SRV_LOAD_FAILED.
	 */
	public void startInitialize() throws RCSException {
		LoggerUtil.d("PRES", TAG, "startInitialize", "startInitialize() Access");
		// Only a return value of 1 counts as failure and raises RCSException; any other value is
		// logged as success.
		if (MtcPresSrv.load() == 1) {
			throw new RCSException("Presence Server infomation init failed!");
		} else {
			LoggerUtil.d("PRES", TAG, "startInitialize", "PresenceManager.MtcPresSrv.load().Access");
		}
	}

    /**
     * Starts the permission load and returns true only when MtcPresPerm.load returns 0; the
     * PERMS_LOAD_OK or PERMS_LOAD_FAILED case in onEvent reports to listeners.
     */
    public boolean  initPresenceLoad() {
        if (MtcPresPerm.load() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Asks for the icon, sending the stored eTag only when the current PresenceInfo points at a
     * usable icon file; otherwise the stored eTag is also cleared.
     */
    public void presPermIconLoad() {
        Boolean hasIcon = false;
        ClientContext context = ClientManager.getInstance().getCurrentContext();
        // With no current context hasIcon stays false, so the no-icon branch runs and clears the
        // stored eTag.
        if (context != null) {
            PresenceInfo presenceInfo = context.getPresenceInfo();
            String iconPath = presenceInfo.getIconPath();
            hasIcon = UIUtity.getIconSuccessByIconPath(iconPath);
        }
        LoggerUtil.d("BDY", TAG, "presPermIconLoad", "BuddyService presPermIconLoad() hasIcon:" + hasIcon);
        if (!hasIcon) {
            // 没有头像时 etag要赋成空
            MtcPresPerm.loadIcon("");
            ConfigurationManager.getInstance().setUserEtag("");
        } else {
            String eTag = ConfigurationManager.getInstance().getUserEtag();
            LoggerUtil.d("BDY", TAG, "presPermIconLoad", "BuddyService presPermIconLoad() eTag:" + eTag);

            // A null stored eTag becomes an empty string so loadIcon always gets a non-null
            // argument.
            if (eTag == null) {
                eTag = "";
            }
            MtcPresPerm.loadIcon(eTag);

        }
    }

	/**
	 * Ends the watcher subscription, the buddy-list subscription and the published status in that
	 * order; it does not wait for any event.
	 */
	public void uninitialize() {
		LoggerUtil.d("PRES", TAG, "uninitialize", "uninitialize() Access");
		MtcPresWinfo.unSubs();
		MtcPres.unSubsBuddyLst();
		MtcPres.unPubStatus();
	}

	/**
	 * Reads the status from the current ClientContext and publishes it; with no context or no
	 * PresenceInfo nothing is sent and no exception is thrown.
	 */
	public void publishClientPresence() throws RCSException {
		LoggerUtil.d("PRES", TAG, "publishClientPresence", "publishClientPresence........");
		ClientContext context = ClientManager.getInstance().getCurrentContext();
		if (context != null) {
			PresenceInfo presenceInfo = context.getPresenceInfo();
			LoggerUtil.d("PRES", TAG, "publishClientPresence", "presenceInfo:" + presenceInfo);
			if (presenceInfo != null) {
				// The code sent is the Status enum ordinal, so reordering the Status constants
				// changes what is published; for example the third constant goes out as 2.
				short PresenceInfoStatus = (short)presenceInfo.getStatus().ordinal();
				LoggerUtil.d("PRES", TAG, "publishClientPresence", "PresenceStatus = " + PresenceInfoStatus);

				// A nonzero setStatus result is only left unlogged; pubStatus still runs with
				// whatever status is then set.
				if (MtcPres.setStatus(PresenceInfoStatus) == 0) {
					LoggerUtil.d("PRES", TAG, "publishClientPresence", "MtcPres.setStatus OK");
				}
				MtcPres.pubStatus();
			}
		}
	}

    /**
     * Publishes the given status directly without changing PresenceInfo, using the same ordinal
     * mapping as publishClientPresence; null is ignored and the setStatus result is not checked.
     */
    public void publishClientStatus(Status mStatus) {
        LoggerUtil.d("PRES", TAG, "publishClientStatus", "mStatus:" + mStatus);
        if (mStatus != null) {
            short PresenceInfoStatus;
            PresenceInfoStatus = (short)mStatus.ordinal();
            MtcPres.setStatus(PresenceInfoStatus);
            MtcPres.pubStatus();
        }
    }

    /**
     * Only calls clrIconData; unlike uninitialize it does not unpublish the status.
     */
    public void cancelPublishClientPresence() {
        LoggerUtil.d("PRES", TAG, "cancelPublishClientPresence", "CancelPublishClientPresence() Access");
        MtcPresPerm.clrIconData();
    }

    /**
     * The outcome comes back as SUBS_BUDDY_LST_OK or SUBS_BUDDY_LST_FAILED in onEvent, which also
     * updates BuddyManager.
     */
    public void subscribeBuddiesPresence() {
        LoggerUtil.d("PRES", TAG, "subscribeBuddiesPresence", "SubscribeBuddiesPresence() Access");
        MtcPres.subsBuddyLst();
    }


    public void unsubscribeBuddiesPresence() {
        LoggerUtil.d("PRES", TAG, "unsubscribeBuddiesPresence", "PresenceManager unsubscribeBuddiesPresence() Access");
        MtcPres.unSubsBuddyLst();
    }

    @Override
    public void onEvent(RCSEvent event) {
        // Events arriving while not logged in are dropped entirely, failures included, so neither
        // listeners nor BuddyManager hear of them.
        if (ConfigurationManager.isHasLogined()) {
            // Parameters are read by position; only the WINFO_UPDATED and icon cases use args[0],
            // cast to Long or String, so the dispatcher must supply that type there.
            Object[] args = event.getParameters();
            // presence callback event codes
            switch (event.getEventCode()) {

                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_PUB_STATUS_OK:
                    this.presenceEventListener.onPresPubStatusFinish(true);
                    break;

                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_PUB_STATUS_FAILED:
                    this.presenceEventListener.onPresPubStatusFinish(false);
                    break;

                // Success cases store 0 in BuddyManager's update status, while failure cases store
                // the failing event code itself, so the value shows which step failed last.
                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_SUBS_BUDDY_LST_OK:
                    BuddyManager.getInstance().setUpdateBuddyStatus(0);
                    this.presenceEventListener.onSubscribeBuddiesPresenceFinish(true);
                    break;

                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_SUBS_BUDDY_LST_FAILED:
                    BuddyManager.getInstance().setUpdateBuddyStatus(EventCodeConstants.MtcPressCb.MTC_PRES_CB_SUBS_BUDDY_LST_FAILED);
                    this.presenceEventListener.onSubscribeBuddiesPresenceFinish(false);
                    break;

                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_SUBS_WINFO_OK:
                    LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.SUBS_WINFO_OK");
                    BuddyManager.getInstance().setUpdateBuddyStatus(0);
                    this.presenceEventListener.onSubsWinFoOk(true);
                    break;

                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_SUBS_WINFO_FAILED:
                    LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.SUBS_WINFO_FAILED");
                    BuddyManager.getInstance().setUpdateBuddyStatus(EventCodeConstants.MtcPressCb.MTC_PRES_CB_SUBS_WINFO_FAILED);
                    this.presenceEventListener.onSubsWinFoOk(false);
                    break;

                // args[0] must be a Long here; it is unboxed into the long passed to
                // onWinFoUpdated.
                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_WINFO_UPDATED:
                    LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.MTC_PRES_CB_WINFO_UPDATED");
                    this.presenceEventListener.onWinFoUpdated((Long) args[0]);
                    break;

                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_RULE_LOAD_OK:
                    LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.MTC_PRES_CB_RULE_LOAD_OK");
                    BuddyManager.getInstance().setUpdateBuddyStatus(0);
                    this.presenceEventListener.onPresRuleLoadOk(true);
                    break;

                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_RULE_LOAD_FAILED:
                    BuddyManager.getInstance().setUpdateBuddyStatus(EventCodeConstants.MtcPressCb.MTC_PRES_CB_RULE_LOAD_FAILED);
                    this.presenceEventListener.onPresRuleLoadOk(false);
                    break;

                // Once server data is loaded, rule loading starts here rather than in a caller,
                // and no listener is told; a failed start is only logged.
                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_SRV_LOAD_OK:
                    LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.MTC_PRES_CB_SRV_LOAD_OK");
                    BuddyManager.getInstance().setUpdateBuddyStatus(0);
                    if (MtcPresRule.load() == 0) {
                        LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.MtcPresRule.load().Access");
                    } else {
                        LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.MtcPresRule.load().Failed");
                    }
                    break;

                // This failure reaches BuddyManager only; no PresenceEventListener callback is
                // made for it.
                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_SRV_LOAD_FAILED:
                    LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.MtcPresSrv.load().Failed");
                    BuddyManager.getInstance().setUpdateBuddyStatus(EventCodeConstants.MtcPressCb.MTC_PRES_CB_SRV_LOAD_FAILED);
                    break;

                // Permission load and upload results go only to listeners and leave BuddyManager
                // untouched.
                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_PERMS_LOAD_OK:
                    LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.PERMS_LOAD_OK");
                    this.presenceEventListener.onPresPermsLoadOk(true);
                    break;

                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_PERMS_LOAD_FAILED:
                    this.presenceEventListener.onPresPermsLoadOk(false);
                    break;

                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_PERMS_UPLOAD_OK:
                    LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.MTC_PRES_CB_PERMS_UPLOAD_OK");
                    this.presenceEventListener.onPresPermUploadFinish(true);
                    break;

                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_PERMS_UPLOAD_FAILED:
                    this.presenceEventListener.onPresPermUploadFinish(false);
                    break;

                // args[0] is passed through unchanged as the exportFile argument.
                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_STAT_ICON_LOAD_OK:
                    LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.STAT_ICON_LOAD_OK");
                    this.presenceEventListener.onPresStatIconLoadOk(true,(String)args[0]);
                    break;
                // On upload success args[0] is forwarded as the icon path; the failure case below
                // passes null, so listeners should check the flag before using the path.
                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_STAT_ICON_UPLOAD_OK:
                    LoggerUtil.d("PRES", TAG, "onEvent", "PresenceManager.MTC_PRES_CB_STAT_ICON_UPLOAD_OK");
                    this.presenceEventListener.onPermUploadIcon(true,(String)args[0]);
                    break;
                case EventCodeConstants.MtcPressCb.MTC_PRES_CB_STAT_ICON_UPLOAD_FAILED:
                    this.presenceEventListener.onPermUploadIcon(false,null);
                    break;
                // Codes inside the accepted range but not listed above are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Null or empty paths are skipped; otherwise the icon type is set, the file imported and the
     * upload started, in that order.
     */
    public void uploadIcon(String iconPath) {
        LoggerUtil.d("PRES", TAG, "uploadIcon", "iconPath:" + iconPath);
        if (!TextUtils.isEmpty(iconPath)) {
            try {
                // 3: PNG icon type
                MtcPresPerm.setIconType((short)3);
                MtcPresPerm.importIconFile(iconPath);
                MtcPresPerm.uploadIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each permission upload method pairs its setter with a fixed argument to upload: 1 for the
     * note, 2 for the nickname and 3 for the home page.
     */
    public void uploadNickNamePerm(String nickName) {
        LoggerUtil.d("PRES", TAG, "uploadNickNamePerm", "nickName:" + nickName);
        try {
            MtcPresPerm.setNickName(nickName);
            MtcPresPerm.upload(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadHomePagePerm(String homePage) {
        LoggerUtil.d("PRES", TAG, "uploadHomePagePerm", "homePage:" + homePage);
        try {
            MtcPresPerm.setHomePage(homePage);
            MtcPresPerm.upload(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadNotePerm(String note) {
        LoggerUtil.d("PRES", TAG, "uploadNotePerm", "note:" + note);
        try {
            MtcPresPerm.setNote(note);
            MtcPresPerm.upload(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on file transfer, image share, video share and IM session through MtcPres setters;
     * this method itself calls no upload or publish method.
     */
    public void uploadRule() {
        LoggerUtil.d("PRES", TAG, "uploadRule", "PresenceManager uploadRule() Access");
        MtcPres.setSrvFileTrsf(true);
        MtcPres.setSrvImgShare(true);
        MtcPres.setSrvVideoShare(true);
        MtcPres.setSrvImSess(true);
        LoggerUtil.d("PRES", TAG, "uploadRule", "PresenceManager uploadRule() End");
    }

    /**
     * Writes received icon data to a profile file and records the path in PresenceInfo; it returns
     * true only when export and clear both complete without an exception, and false with no
     * context or no icon data.
     */
    public boolean presStatIconLoadfinish() throws RCSException {
        LoggerUtil.d("PRES", TAG, "initClientPresence", "PresenceManager initClientPresence() Access");
        ClientContext context = ClientManager.getInstance().getCurrentContext();
        PresenceInfo presenceInfo;
        if (context != null) {
            presenceInfo = context.getPresenceInfo();
            if (MtcPresPerm.hasIconData()) {
                ResourceType resType = null;
                String strName = null;
                // icon types: 1 GIF, 2 JPEG, 3 PNG
                switch (MtcPresPerm.getIconType()) {
                    case 1:
                        resType = ResourceType.GIF;
                        strName = "gif";
                        break;

                    case 2:
                        resType = ResourceType.JPEG;
                        strName = "jpg";
                        break;

                    case 3:
                        resType = ResourceType.PNG;
                        strName = "png";
                        break;

                    default:
                        break;
                }

                // An unknown icon type leaves strName null, so the icon path is not replaced and
                // the export below uses whatever path PresenceInfo already holds.
                if (strName != null) {
                    // The type and extension pick the profile file; for example icon type 3 gives
                    // ResourceType.PNG with the name png.
                    File file = context.getProfile().retrieveResource(resType, strName);
                    presenceInfo.setIconPath(file.getAbsolutePath());
                }

                // Icon data is cleared only after a successful export; if export throws, the data
                // stays and false is returned.
                try {
                    MtcPresPerm.exportIconFile(presenceInfo.getIconPath());
                    MtcPresPerm.clrIconData();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    return false;
    }

	@Override
	public boolean accept(int eventCode) {
		// Both bounds are exclusive: MIN and MAX themselves are rejected and only codes strictly
		// between them are taken.
		return ((eventCode > EventCodeConstants.MtcPressCb.MTC_PRES_CB_MIN) && (eventCode < EventCodeConstants.MtcPressCb.MTC_PRES_CB_MAX));
	}

	public void addEventListener(PresenceEventListener listener) {
		LoggerUtil.d("PRES", TAG, "addEventListener", "PresenceManager addEventListener() Access");
		this.listenerProxy.add(listener);
	}

	public void removeEventListener(PresenceEventListener listener) {
		LoggerUtil.d("PRES", TAG, "removeEventListener", "PresenceManager removeEventListener() Access");
		this.listenerProxy.remove(listener);
	}

	/**
	 * isVoPS picks which call flag changes and isRestore says whether a call starts or ends; a
	 * start sets Busy, an end restores oldStatus only when no other call is active, and both then
	 * publish.
	 */
	public void setCallingStatus(boolean isVoPS, boolean isRestore) {
		LoggerUtil.d("PRES", TAG, "setCallingStatus", "setCallingStatus isVoPS:" + isVoPS + " isRestore:" + isRestore);
		// When not logged in or when UIUtity.isShieldBubBuddy is true, the method returns at once,
		// so the call flags are not updated either.
		if (!ConfigurationManager.isHasLogined()|| UIUtity.isShieldBubBuddy()) {
			return;
		}

		PresenceInfo presenceInfo;
		ClientContext currentContext = ClientManager.getInstance().getCurrentContext();
		// With no context or no PresenceInfo the flags stay unchanged, but publishClientPresence
		// is still called and then sends nothing.
		if (currentContext != null && currentContext.getPresenceInfo() != null) {
			presenceInfo = currentContext.getPresenceInfo();
			if (!isRestore) {
				if (isVoPS) {
					this.isVoPSCalling = true;
				} else {
					this.isVoCSCalling = true;
				}
				presenceInfo.setStatus(Status.Busy);
				LoggerUtil.d("PRES", TAG, "setCallingStatus", "SetCallingStatus  CALLING");
			} else {
				if (isVoPS) {
					this.isVoPSCalling = false;
				} else {
					this.isVoCSCalling = false;
				}
				// Example: a CS call and a PS call overlap; ending the PS call clears
				// isVoPSCalling, but isVoCSCalling is still true, so the method returns here and
				// Busy stays published until the CS call ends.
				if (isVoCSCalling || isVoPSCalling) {
					return;
				}
				// The restored value comes from setOldStatus, not from whatever status was in
				// place just before Busy was set.
				presenceInfo.setStatus(this.oldStatus);
			}
		}
		// Publishing runs on every call start and on the final call end; RCSException is logged
		// rather than rethrown, so callers see no failure.
		try {
			publishClientPresence();
		} catch (RCSException e) {
			LoggerUtil.e("PRES", TAG, "setCallingStatus", e.getMessage());
		}
	}

}
