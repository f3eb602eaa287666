/*
 * Watches one image share id while registered with ShareImageManager as a ShareImageEventListener.
 * The constructor that takes an id registers at once. A matching rejection, send success, send
 * failure, finished receive, receive cancel or release event resets the id to -1 and unregisters;
 * so does an explicit unlock. isLocked and lockOn read -1 as the unlocked state. The no-argument
 * constructor starts unlocked and does not register.
 */
package com.chinamobile.cmi.jego.app.image;

import com.chinamobile.cmi.jego.util.LoggerUtil;

public class ImageLocker implements ShareImageEventListener
{
	private static final String TAG = "ImageLocker";

	/**
	 * -1 means nothing is held; any other value is the share being watched.
	 */
	private long shareId;

	public ImageLocker(long shareId)
	{
		this.shareId = shareId;
		lock();
	}

	public ImageLocker()
	{
		super();
		this.shareId = -1;
	}

	public boolean lockOn(long shareId)
	{
		LoggerUtil.d("IS", TAG, "lockOn", ""+shareId);
		// With 7 held, lockOn(7) is true and lockOn(8) is false. With -1 held, even lockOn(-1) is
		// false.
		return -1 == this.shareId ? false : this.shareId == shareId;
	}

	public boolean isLocked()
	{
		LoggerUtil.d("IS", TAG, "isLocked", ""+shareId);
		return -1 == shareId ? false : true;
	}

	/**
	 * Called from unlock and from each matching end-of-share callback. It clears the id and
	 * unregisters, so later events no longer reach this object.
	 */
	private void release()
	{
		LoggerUtil.d("IS", TAG, "release", null);
		shareId = -1;
		ShareImageManager.getInstance().removeEventListener(this);
	}
	
	/**
	 * Acceptance, invite and progress callbacks only log; the lock stays until a share ends.
	 */
	@Override
	public void onImageAcpted(long dwShareId)
	{
        LoggerUtil.d("IS", TAG, "onImageAcpted", "dwShareId="+dwShareId);
	}

	@Override
	public void onImageRejected(long dwShareId)
	{
		LoggerUtil.d("IS", TAG, "onImageRejected", "dwShareId="+dwShareId);
		if (shareId == dwShareId)
		{
			release();
		}
	}

	@Override
	public void onImageSending(long dwShareId, long dwSentSize, long dwTotalSize)
	{
		LoggerUtil.d("IS", TAG, "onImageSending", "dwShareId=" + dwShareId
				+ ",dwSentSize=" + dwSentSize + ",dwTotalSize=" + dwTotalSize);
	}

	@Override
	public void onImageSendOK(long dwShareId, long dwSentSize, long dwTotalSize)
	{
		LoggerUtil.d("IS", TAG, "onImageSendOK", "dwShareId=" + dwShareId
				+ ",dwSentSize=" + dwSentSize + ",dwTotalSize=" + dwTotalSize);
		if (shareId == dwShareId)
		{
			release();
		}
	}

	@Override
	public void onImageSendFailed(long dwShareId, long dwStatCode)
	{
		LoggerUtil.d("IS", TAG, "onImageSendFailed", "dwShareId=" + dwShareId
				+ ",dwStatCode=" + dwStatCode);
		if (shareId == dwShareId)
		{
			release();
		}
	}

	@Override
	public void onFileRecvInvite(long dwShareId)
	{
		LoggerUtil.d("IS", TAG, "onFileRecvInvite", "dwShareId=" + dwShareId);
	}

	@Override
	public void onImageRecvDone(long dwShareId, long dwRecvSize, long dwTotalSize)
	{
        LoggerUtil.d("IS", TAG, "onImageRecvDone", "dwShareId=" + dwShareId
                + ",dwRecvSize=" + dwRecvSize + ",dwTotalSize=" + dwTotalSize);
		if (shareId == dwShareId)
		{
			release();
		}
	}

	@Override
	public void onImageRecving(long dwShareId, long dwRecvSize, long dwTotalSize)
	{
        LoggerUtil.d("IS", TAG, "onImageRecving", "dwShareId=" + dwShareId
                + ",dwRecvSize=" + dwRecvSize + ",dwTotalSize=" + dwTotalSize);
	}

	@Override
	public void onImageRecvCancel(Long dwShareId)
	{
		LoggerUtil.d("IS", TAG, "onImageRecvCancel", "dwShareId="+dwShareId);
		// dwShareId is a Long here, so the comparison unboxes it, and a null value would throw a
		// NullPointerException.
		if (shareId == dwShareId)
		{
			release();
		}
	}

    @Override
    public void onImageReleased(long dwShareId, long dwStatCode)
    {
        LoggerUtil.d("IS", TAG, "onImageReleased", "dwShareId=" + dwShareId
                + ",dwStatCode=" + dwStatCode);
        if (shareId == dwShareId)
        {
            release();
        }
    }

	/**
	 * The end-of-share callbacks reach this object only through this registration; without it the
	 * id stays set until unlock.
	 */
	private void lock()
	{
		LoggerUtil.d("IS", TAG, "lock", ""+shareId);
		ShareImageManager.getInstance().addEventListener(this);
	}

	/**
	 * Runs release whatever the current id is, so it also unregisters an instance that was never
	 * locked.
	 */
	public void unlock()
	{
		release();
	}

}
