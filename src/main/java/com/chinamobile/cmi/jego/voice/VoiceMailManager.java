/*
 * Tracks the voicemail waiting indication and keeps its counts in the current profile's
 * configuration. As a singleton registered with EventDispatcher, it accepts only incoming MWI
 * callbacks. Each callback stamps the time, turns the voicemail display flag on, and then either
 * zeroes all counts or rebuilds them from MtcMwi's counts plus a locally incremented NNMsg
 * counter. After every count change, the single RefreshVoiceMail listener, if registered, is told
 * to refresh. It also decides whether a call log entry is voicemail, either by its number or by
 * the entry's own flag.
 */
package com.chinamobile.cmi.jego.voice;

import com.chinamobile.cmi.jego.app.BaseManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileManager;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcMwi;

public class VoiceMailManager extends BaseManager implements RCSEventListener {
    
    /**
     * The one UI listener, notified after any count change.
     */
    public interface RefreshVoiceMail {
        void notifiedRefresh();
    }
    
    private final String TAG = "VoiceMailManager";
    
    /**
     * Created lazily by getInstance.
     */
    private static VoiceMailManager instance = null;
    
    private RefreshVoiceMail mRefreshVoiceMail;
    
    
    /**
     * Set true only when an MWI "on" callback arrives but the server reports no new or emergency
     * messages; every other count update clears it.
     */
    private boolean mIsNewNMessage = false;
    
    /**
     * Every config getter and setter here goes through its current profile, so stored counts
     * belong to whichever profile is current at the time of the call.
     */
    ProfileManager profileManager;
    
    private VoiceMailManager() {
        // Needs ClientManager to be ready. Because registration happens here, listening starts
        // with the first getInstance call.
        profileManager = ClientManager.getInstance().getProfileManager();
        EventDispatcher.getInstance().registerEventDispatcher(this);
        LoggerUtil.d("CALL", TAG, "VoiceMailManager()", "[registerEventDispatcher secceed]");
    }
    
    public static synchronized VoiceMailManager getInstance() {
        // Synchronized lazy creation, so all callers share one instance.
        if (instance == null) {
            instance = new VoiceMailManager();
        }
        return instance;
    }

    @Override
    public boolean accept(int evnetCode) {
        
        // Only incoming MWI callbacks are routed to onEvent.
        return evnetCode == EventCodeConstants.MtcMwiCb.MTC_MWI_CB_INCOMING;
    }

    
    /**
     * receive
     * @param e
     * void
     */

    @Override
    public void onEvent(RCSEvent e) {
        switch (e.getEventCode()) {
        case EventCodeConstants.MtcMwiCb.MTC_MWI_CB_INCOMING:
            LoggerUtil.d("CALL", TAG, "onEvent()", "[receive the voicemail callback]");
            LoggerUtil.d("CALL", TAG, "onEvent()", "[getMessageWait:" + getMessageWait() + "]");
            
            // The time and show flag are updated on every incoming callback, before the counts are
            // refreshed.
            setLatestVoicemailTime(System.currentTimeMillis());
            setConfigShowVoicemail(true);        
            
            // getMessageWait queries MtcMwi on each call: 1 means messages are waiting and 0 means
            // none. Any other value updates no counts.
            if (1 == getMessageWait()) {
                getVoiceMailCount(false);
            }
            
            if (getMessageWait() == 0) {
                getVoiceMailCount(true);
            }
            
            break;

        default:
            break;
        }

    }
    
    /**
     * 
     * getVoiceMailCount()   
     * @param isCloseMsg boolean
     */

    private void getVoiceMailCount(boolean isCloseMsg) {
        if (isCloseMsg) {
            // Indicator off: every count is zeroed, including the locally kept NNMsg count.
            mIsNewNMessage = false;
            // close nmsg, clear the count values.
            setConfigVoicemailNMsgCount(0);
            setConfigVoicemailEMsgCount(0);
            setConfigVoicemailCount(0);
            setConfigVoicemailNNMsgCount(0);
            refreshData();
            
        } else {
            if (isNewMessage()) {
                mIsNewNMessage = false;
                // Only slots 0 (new) and 2 (emergency) of the four that MtcMwi fills are used.
                int[] count = new int[4];
                MtcMwi.getVoiceMessageCount(count);
                int nNMsgCount = getConfigVoicemailNNMsgCount();
                setConfigVoicemailNMsgCount(count[0]);
                setConfigVoicemailEMsgCount(count[2]);
                // The local NNMsg count is added but not reset. For example, 2 new, 1 emergency
                // and NNMsg 3 give a total of 6.
                int logMsgCount = count[0] + count[2] + nNMsgCount;
                setConfigVoicemailCount(logMsgCount);
                LoggerUtil.d("CALL", TAG, "getVoiceMailCount()", "[nNMsgCount:" + nNMsgCount 
                        + ", NMsgCount:" + count[0]
                        + ", EMsgCount:" + count[2]
                        + ", logMsgCount:" + logMsgCount
                        + "]");
                
                
                // ref UI
                refreshData();
            } else {
                // MWI is on but the server counts are zero, so the local NNMsg counter is bumped
                // instead.
                mIsNewNMessage = true;
                int nNMsgCount = getConfigVoicemailNNMsgCount();
                setConfigVoicemailNNMsgCount(++nNMsgCount);
                // Uses the counts stored by the last server read, not a fresh query.
                int logMsgCount = getNewMessageCount() + getNewEmergencyMessageCount();
                
                LoggerUtil.d("CALL", TAG, "getVoiceMailCount()", "[nNMsgCount:" + nNMsgCount
                        + ", old logMsgCount:" +  logMsgCount
                        + "]");
                // For example, stored 2 new and 0 emergency, with NNMsg going from 1 to 2, gives a
                // total of 4. With nothing stored, the total is just 2.
                if (logMsgCount > 0) {
                    logMsgCount = logMsgCount + nNMsgCount;
                    setConfigVoicemailCount(logMsgCount);  
                } else {
                    setConfigVoicemailCount(nNMsgCount);
                }

                LoggerUtil.d("CALL", TAG, "getVoiceMailCount()", "[nNMsgCount:" + nNMsgCount 
                        + ", logMsgCount:" + logMsgCount
                        + "]");
                
                
                
                // ref UI
                refreshData();
            }
            
            
        }
        
    }
    /*
     * judge the voicemail is new or old file
     */
    private boolean isNewMessage() {
        // Queries MtcMwi afresh, separately from the later read in getVoiceMailCount; returns true
        // when slot 0 or slot 2 is positive.
        int[] count = new int[4];
        MtcMwi.getVoiceMessageCount(count);
        if (count[0] > 0 ||  count[2] > 0) {
            return true;
        }
        return false;
    }
    /**
     * getMessageWait : 1 =on ; 0 = off
     * @return int
     */
    public int getMessageWait() {
        return MtcMwi.getMessageWait();
    }
    
    /**
     * refreshData()
     * void
     */

    public void refreshData() {
        // Does nothing until registerCallBack has been given a listener.
        if (mRefreshVoiceMail != null) {
            mRefreshVoiceMail.notifiedRefresh();
        }
    }
    

    public boolean isVoiceMail(CallLogBean calllog) {
        // An entry is voicemail if its number is "10086", or if it equals the configured voicemail
        // number when that number is non-empty. calllog and its number must be non-null.
        String voiceNumber = ConfigurationManager.getInstance().getVoiceMailNumber();
        return (calllog.getNumber().equals("10086") 
                || (!(voiceNumber == null 
                        || "".equalsIgnoreCase(voiceNumber)) 
                        && calllog.getNumber().equals(voiceNumber))) ? true : false;
    }
    
    /**
     * 
     * isVoiceMailByTag()
     * @param calllog
     * @return boolean
     */

    public boolean isVoiceMailByTag(CallLogBean calllog) {
        // Uses the flag already stored on the entry; a null entry gives false.
        return (calllog == null) ? false : calllog.isVoiceMail();
    }
    
    /**
     * get voicemail new message count
     * @return int
     */
    public int getNewMessageCount() {
        return getConfigVoicemailNMsgCount();

    }

    /**
     * get voicemail emergency count
     */
    public int getNewEmergencyMessageCount() {
        return getConfigVoicemailEMsgCount();
    }
    
    /** 
     * registerCallBack
     * @param refreshVoiceMail  void
     */
    public void registerCallBack(RefreshVoiceMail refreshVoiceMail) {
        // Replaces any earlier listener; passing null stops notifications.
        mRefreshVoiceMail = refreshVoiceMail;
    }

    public void handleResetCount() {
        // The same zeroing as the indicator-off path, for callers outside the MWI callback.
        mIsNewNMessage = false;
        setConfigVoicemailCount(0);
        setConfigVoicemailNMsgCount(0);
        setConfigVoicemailEMsgCount(0);
        setConfigVoicemailNNMsgCount(0);
        
        refreshData();        
    }
    public boolean isShowVoiceMail() {
        return getConfigShowVoicemail();
    }
    
    //show voicemail or not
    public void setConfigShowVoicemail(boolean isOpen) {
        profileManager.getCurrentProfile().setConfigShowVoicemail(isOpen);
    }
    
    public boolean getConfigShowVoicemail() {
        return profileManager.getCurrentProfile().getConfigShowVoicemail();
    }
    //voicemail count
    public void setConfigVoicemailCount(int count) {
        profileManager.getCurrentProfile().setConfigVoicemailCount(count);
    }
    
    public int getConfigVoicemailCount() {
        return profileManager.getCurrentProfile().getConfigVoicemailCount();
    }
    //latest voicemail time
    public void setLatestVoicemailTime(long latestReceiveVoicemailTime) {
        profileManager.getCurrentProfile().setLatestVoicemailTime(latestReceiveVoicemailTime);
    }
    
    public long getLatestVoicemailTime() {
        return profileManager.getCurrentProfile().getLatestVoicemailTime();
    }
    //new message count
    public void setConfigVoicemailNMsgCount(int count) {
        profileManager.getCurrentProfile().setConfigVoicemailNMsgCount(count);
    }
    
    public int getConfigVoicemailNMsgCount() {
        return profileManager.getCurrentProfile().getConfigVoicemailNMsgCount();
    }
    //new new message
    public void setConfigVoicemailNNMsgCount(int count) {
        profileManager.getCurrentProfile().setConfigVoicemailNNMsgCount(count);
    }
    
    public int getConfigVoicemailNNMsgCount() {
        return profileManager.getCurrentProfile().getConfigVoicemailNNMsgCount();
    }
    
    /***
     * set the emergency message count
     */
    
    public void setConfigVoicemailEMsgCount(int count) {
        profileManager.getCurrentProfile().setConfigVoicemailEMsgCount(count);
    }
    
    /**
     * get the emergency message count
     */
    
    public int getConfigVoicemailEMsgCount() {
        return profileManager.getCurrentProfile().getConfigVoicemailEMsgCount();
    }
    
    public boolean mIsNewNMessage() {
        // Reports whether the last count update came only from the local counter.
        return mIsNewNMessage;
    }
}
