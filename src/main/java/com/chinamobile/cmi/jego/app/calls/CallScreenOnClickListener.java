/*
 * Actions the call screen's buttons trigger, including ending the foreground call by session id
 * with a choice whether to play the end tone.
 */
package com.chinamobile.cmi.jego.app.calls;

/**
 * On call screen, the listeners for buttons
 */
public interface CallScreenOnClickListener {

    public void onCallDailerClicked();

    public void termFgCall(long callSessId, boolean needPlayTermtone);

    public void onHoldClicked();

    public void onMuteClicked();

    public void onSpeakerClicked();

    public void onSwapCallClicked();

    public void onMergeCallClicked();

    public void onAddCallClicked();

}
