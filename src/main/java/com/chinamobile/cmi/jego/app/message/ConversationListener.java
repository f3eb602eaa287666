/*
 * Callbacks for the life of an IM group conversation, each identified by imGroupId: readiness,
 * participant status changes, timeout, accept, reject, cancel and release.
 */
package com.chinamobile.cmi.jego.app.message;

import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;

import java.util.List;

public interface ConversationListener {
    public void onReady(long imGroupId);

    public void onParticipantChange(long imGroupId,
            List<ParticipantInfo> statusChangedParticipants);

    public void onTimeout(long imGroupId);

    public void onAccept(long imGroupId);

    public void onReject(long imGroupId);

    public void onCancel(long imGroupId);

    public void onRelease(long imGroupId);


}
