/*
 * Base for managers that hold at most one BaseListener and forward events to it; setOnNotify
 * replaces any earlier listener, and cleanOnNotify removes it.
 */
package com.chinamobile.cmi.jego.app;

public abstract class BaseManager {
    protected BaseListener mListener = null;
    public void setOnNotify(BaseListener listener) {
        mListener = listener;
    }

    public void cleanOnNotify() {
        mListener = null;
    }

    /**
     * Each send method checks for null first, so events raised while no listener is registered are
     * dropped, not queued.
     */
    public void sendNotifyToActivity(Object message) {
        if (mListener != null)
            mListener.onNotify(message);
    }

    public void sendNewMessageToActivity(Object NewMessage) {
        if (mListener != null) {
            mListener.onNewMessage(NewMessage);
        }
    }

    public void sendFailedToActivity(Object message) {
        if (mListener != null)
            mListener.onSendFailed(message);
    }

    public void sendPlayFinishedToActivity(boolean succ) {
        if (mListener != null)
            mListener.onPlayFinished(succ);
    }

    public void sendUpdateProgressToActivity(Object Message) {
        if (mListener != null) {
            mListener.updateProgress(Message);
        }
    }

}
