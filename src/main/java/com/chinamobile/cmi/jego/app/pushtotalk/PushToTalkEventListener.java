/*
 * Callback told when push-to-talk playback finishes or fails.
 */
package com.chinamobile.cmi.jego.app.pushtotalk;

public interface PushToTalkEventListener {

    public void onPttPlayFinish();
}
