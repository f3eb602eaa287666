package com.chinamobile.cmi.jego.app.calls.conference;

/**
 * Callbacks for conference engine events, one per event kind. Each takes the conference id, and
 * some take extra data. ConferenceManager calls them through a proxy built over its added
 * listeners; Conference implements them and returns 0 from each.
 */
public interface ConferenceEventListener {
    int onConferenceIncoming(long dwConfId);

    int onConferenceOutgoing(long dwConfId);

    int onConferenceAlert(long dwConfId);

    int onConferenceConnected(long dwConfId);

    int onConferenceDisconnected(long dwConfId);

    int onConferenceAcptIvt(long dwConfId);

    int onConferenceRemoved(long dwConfId);

    int onConferenceMemberSatUpdate(long dwConfId, String pcUri, long dwState);

    int onConferencePeerAcptMdy(long dwConfId);

    int onConferencePeerModifyed(long dwConfId);

    int onConferenceHoldOk(long dwConfId);

    int onConferenceHoldFailed(long dwConfId);

    int onConferenceUnholdOk(long dwConfId);

    int onConferenceUnholdFailed(long dwConfId);

    int onConferenceError(long dwConfId, long dwStatCode);

    int onConferencePeerHold(long dwConfId);

    int onConferencePeerUnhold(long dwConfId);
}
