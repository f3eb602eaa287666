/*
 * Callbacks for pushing new messages, send failures, playback results, progress, notifications and
 * call participant changes to a listener.
 */
package com.chinamobile.cmi.jego.app;

public interface BaseListener {
    void onNewMessage(Object message);
    void onSendFailed(Object message);
    void onPlayFinished(boolean succ);
    void updateProgress(Object message);
    void onNotify(Object message);
    void onParticipantChange(long imid, String callId, String status);
}
