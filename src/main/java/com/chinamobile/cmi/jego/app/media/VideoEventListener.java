/*
 * Callback interface for video session events: every method gets a session id, and three also get
 * a code.
 */
package com.chinamobile.cmi.jego.app.media;

public interface VideoEventListener
{
    public abstract void inTermetedFinish(long dwSessionId, long dwErrCode);

    public void onVshrCbError(long dwSessionId, long dwErrCode);

    public void onTalkingFinish(long dwSessionId);

    public void onVshrCbRtpEvent(long dwSessionId, long dwRtpEvent);
}
