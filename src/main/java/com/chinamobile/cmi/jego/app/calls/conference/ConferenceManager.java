/*
 * Bridges the conference engine and the app in both directions. Inbound, the lazily created
 * singleton registers with the event dispatcher. It accepts codes strictly between the
 * conference-callback bounds, plus the call-terminated code. Each conference code becomes the
 * matching ConferenceEventListener call on one proxy. Outbound, thin wrappers call MtcConf and map
 * a result of 0 to true and anything else to false. setUpConference instead returns an id, and the
 * URI getters pass the caller's array straight through.
 */
package com.chinamobile.cmi.jego.app.calls.conference;

import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcConf;
import com.zenrimex.lemon.mtc.MtcConfDb;

public class ConferenceManager implements RCSEventListener {

    private final static String TAG = "ConferenceManager";
    /**
     * Created on the first getInstance call; creation registers with the dispatcher, so that first
     * call has this side effect.
     */
    private static ConferenceManager confManager = null;

    private final ListenerProxy<ConferenceEventListener> listener = new ListenerProxy<ConferenceEventListener>(
            ConferenceEventListener.class);
    /**
     * onEvent calls only this proxy and never an added listener directly.
     */
    private final ConferenceEventListener conferenceListener = listener.createProxyListener();

    private ConferenceManager() {
        EventDispatcher.getInstance().registerEventDispatcher(this);
    }

    public static ConferenceManager getInstance() {
        if (confManager == null) {
            confManager = new ConferenceManager();
        }
        return confManager;
    }

    @Override
    public void onEvent(RCSEvent event) {
        LoggerUtil.d("CALL", TAG, "onEvent()", "[event.getEventCode():" + event.getEventCode() + "]");
        // Casting an Object to long unboxes through Long, so each id parameter must be a Long or
        // the cast throws. The call-terminated code passes accept but has no case, so it reaches
        // only the default log line.
        switch (event.getEventCode()) {
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_INCOMING:
            conferenceListener.onConferenceIncoming((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_OUTGOING:
            conferenceListener.onConferenceOutgoing((long) event.getParameters()[0]);

            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_ALERTED:
            conferenceListener.onConferenceAlert((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_CONNED:
            conferenceListener.onConferenceConnected((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_DISCED:
            conferenceListener.onConferenceDisconnected((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_IVT_ACPT:
            conferenceListener.onConferenceAcptIvt((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_KICK_ACPT:
            conferenceListener.onConferenceRemoved((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_PTPT_UPDT:
            // Member update expects three parameters: id as Long, peer URI as String, and state as
            // Long.
            conferenceListener.onConferenceMemberSatUpdate((long) event.getParameters()[0],
                    (String) event.getParameters()[1], (long) event.getParameters()[2]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_MDFY_ACPT:
            conferenceListener.onConferencePeerAcptMdy((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_MDFYED:
            conferenceListener.onConferencePeerModifyed((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_HOLD_OK:
            conferenceListener.onConferenceHoldOk((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_HOLD_FAILED:
            conferenceListener.onConferenceHoldFailed((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_UNHOLD_OK:
            conferenceListener.onConferenceUnholdOk((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_UNHOLD_FAILED:
            conferenceListener.onConferenceUnholdFailed((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_HELD:
            conferenceListener.onConferencePeerHold((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_UNHELD:
            conferenceListener.onConferencePeerUnhold((long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcConfCb.MTC_CONF_CB_ERROR:
            // Error expects two Long parameters: conference id and status code.
            conferenceListener.onConferenceError((long) event.getParameters()[0],
                    (long) event.getParameters()[1]);
            break;
        default:
            LoggerUtil.d("CALL", TAG, "onEvent()", "[Conference Event Default]");
            break;
        }
    }

    @Override
    public boolean accept(int eventCode) {
        // Both bounds are exclusive, so MIN and MAX themselves are rejected.
        return (eventCode > EventCodeConstants.MtcConfCb.MTC_CONF_CB_MIN && eventCode < EventCodeConstants.MtcConfCb.MTC_CONF_CB_MAX)
                || eventCode == EventCodeConstants.MtcCallCb.MTC_CALL_CB_TERMED;
    }

    public void addConferenceListener(ConferenceEventListener conf) {
        listener.add(conf);
    }

    public void removeConferenceListener(ConferenceEventListener conf) {
        listener.remove(conf);
    }

    /**
     * The factory URI is stored in MtcConfDb before setup runs. Example: create gives 5; setup
     * returning 1 makes this return 0, while any other setup result returns 5.
     */
    public long setUpConference(String factoryUri) {
        long confId = MtcConf.create();
        MtcConfDb.setFactUri(factoryUri);
        if (MtcConf.setup(confId, 0) == 1) {
            confId = 0;
        }
        return confId;
    }

    /**
     * Makes the same MtcConf.ivtSess call as userInviteSess.
     */
    public boolean inviteUserToConference(long confId, long sessionId) {
        boolean result = false;
        long retValue = MtcConf.ivtSess(confId, sessionId);
        if (retValue == 0) {
            result = true;
        }
        return result;
    }

    /**
     * retValue is passed to term as input and then overwritten with term's result. Only that
     * result decides the return: 0 gives true.
     */
    public boolean userTermConference(long cookie, long retValue) {
        boolean result = false;
        retValue = MtcConf.term(cookie, retValue);
        if (retValue == 0) {
            result = true;
        }
        return result;
    }

    public boolean userJoinConference(long sessId, long confId, String factoryUri) {
        boolean result = false;
        long retValue = MtcConf.join(sessId, confId, factoryUri);
        if (retValue == 0) {
            result = true;
        }
        return result;
    }

    public boolean alertIncomingInvite(long param, long cookie) {
        boolean result = false;
        long retValue = MtcConf.alert(param, cookie);
        if (retValue == 0) {
            result = true;
        }
        return result;
    }

    public boolean acptIncomingInvite(long param, long cookie) {
        boolean result = false;
        long retValue = MtcConf.acpt(param, cookie);
        if (retValue == 0) {
            result = true;
        }
        return result;
    }

    public boolean userHoldConference(long param, boolean isHold) {
        boolean result = false;
        long retValue = MtcConf.hold(param, isHold);
        if (retValue == 0) {
            result = true;
        }
        return result;
    }

    public boolean userSubsConference(long sessId) {
        boolean result = false;
        long retValue = MtcConf.subs(sessId);
        if (retValue == 0) {
            result = true;
        }
        return result;
    }

    public boolean userInviteSess(long confId, long sessId) {
        boolean result = false;
        long retValue = MtcConf.ivtSess(confId, sessId);
        if (retValue == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Returns the MtcConf cookie unchanged, with no success check.
     */
    public long userGetCookies(long confId) {
        return MtcConf.getCookie(confId);
    }

    /**
     * The array is handed to MtcConf as is; true only when the call returns 0.
     */
    public boolean userGetPeerUri(long dwIvtCookie, String[] pcPeerUri) {
        long retValue = 0;
        retValue = MtcConf.getPeerUri(dwIvtCookie, pcPeerUri);
        if (0 == retValue) {
            return true;
        } else {
            return false;
        }
    }

    public boolean userGetConfUri(long dwConfId, String[] pcConfUri) {
        long retValue = 0;
        retValue = MtcConf.getConfUri(dwConfId, pcConfUri);
        if (0 == retValue) {
            return true;
        } else {
            return false;
        }
    }

    public boolean userGetInitiatorUri(long dwConfId, String[] pcInitUri) {
        long retValue = 0;
        retValue = MtcConf.getInitiatorUri(dwConfId, pcInitUri);
        if (0 == retValue) {
            return true;
        } else {
            return false;
        }
    }
}
