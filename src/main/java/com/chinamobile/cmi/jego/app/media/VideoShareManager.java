/*
 * Bridges video sharing between the app and the native MtcVshr layer. Outgoing actions (starting,
 * answering, sending, receiving and ending a share, and setting the view or bitmap target) are
 * thin calls keyed by a session id. Incoming native callbacks arrive through the EventDispatcher.
 * The inner RCSEventListener is registered when the single instance is built. It picks out the
 * video-share event codes, unpacks their parameters and forwards them to the listener proxy, which
 * stands for the VideoEventListeners added through addListener.
 */
package com.chinamobile.cmi.jego.app.media;

import android.graphics.Bitmap;
import android.util.Log;

import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.Logger;
import com.zenrimex.lemon.mtc.MtcVshr;

public class VideoShareManager {
	/**
	 * Holds the lazily built single instance; getInstance creates it on first use, and that is
	 * also when event registration happens.
	 */
	public static VideoShareManager vsManager = null;
	public final ListenerProxy<VideoEventListener> proxy = new ListenerProxy<VideoEventListener>
	(VideoEventListener.class);
	/**
	 * The event handler calls this object rather than each listener directly; it comes from proxy,
	 * the same object that addListener and removeListner change.
	 */
	public VideoEventListener listener = proxy.createProxyListener();
	
	
	
	public void addListener(VideoEventListener listener)
	{
		proxy.add(listener);
	}
	
	public void removeListner(VideoEventListener listener)
	{
		proxy.remove(listener);
	}
	
	
	private String TAG = "VideoShareManager";
	
	/**
	 * Private so instances come only from getInstance; registering here means the manager receives
	 * dispatcher events as soon as it exists.
	 */
	private VideoShareManager()
	{
		registerEventDispatcher();
	}
	
	public static VideoShareManager getInstance()
	{
		if(vsManager == null)
			vsManager = new VideoShareManager();
		
		return vsManager;
	}
	
	private final RCSEventListener rcsEventListener = new RCSEventListener()
	{
		
		// Video share events are numbered between 9000 and 10000
		@Override
		public boolean accept(int eventCode)
		{
			// Both bounds are exclusive, so the MIN and MAX codes themselves are not accepted.
			return eventCode > EventCodeConstants.MtcVshrCb.MTC_VSHR_CB_MIN 
				&& eventCode < EventCodeConstants.MtcVshrCb.MTC_VSHR_CB_MAX;
		}

		@Override
		public void onEvent(RCSEvent rcsEvent)
		{
			
			// Each case reads its values from getParameters() by position and casts them to Long;
			// a wrong type or missing slot in the listener call throws inside the try and is only
			// logged, so later events are still handled. Codes without a case reach default and
			// are ignored.
			switch (rcsEvent.getEventCode())
			{
				case EventCodeConstants.MtcVshrCb.MTC_VSHR_CB_TALKING:
						try
						{
							listener.onTalkingFinish((Long)rcsEvent.getParameters()[0]);
							Log.i(TAG,"VideoShareManager inTermetedFinish ok");
						}catch(Exception e)
						{
							Log.i(TAG,"VideoShareManager inTermetedFinish error");
							e.printStackTrace();
						}
						
					break;			
				case EventCodeConstants.MtcVshrCb.MTC_VSHR_CB_TERMED:
						Log.i(TAG,"inTermetedFinish resson="+rcsEvent.getParameters()[1]);
	
						try
						{
							// Slot 0 and slot 1 are passed in that order; slot 1 is the value the
							// line above logs as the reason.
							listener.inTermetedFinish((Long)rcsEvent.getParameters()[0],(Long)rcsEvent.getParameters()[1]);
							Logger.d("OK  EventCodeConstants.MtcVshrCb.MTC_VSHR_CB_TERMED");
						}catch(Exception e)
						{
							e.printStackTrace();
							Logger.d("ERROR EventCodeConstants.MtcVshrCb.MTC_VSHR_CB_TERMED");
						}
						
					break;				
				case EventCodeConstants.MtcVshrCb.MTC_VSHR_CB_ERROR:
						Log.i(TAG,"onVshrCbError resson="+rcsEvent.getParameters()[1]);
						try
						{
							listener.onVshrCbError((Long)rcsEvent.getParameters()[0],(Long)rcsEvent.getParameters()[1]);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
								
					break;	
				case EventCodeConstants.MtcVshrCb.MTC_VSHR_CB_RTP_EVENT:
					Log.i(TAG,"rtp arrived");
					try
					{
						listener.onVshrCbRtpEvent((Long)rcsEvent.getParameters()[0],(Long)rcsEvent.getParameters()[1]);

					}catch(Exception e)
					{
						e.printStackTrace();
					}
								
				break;	
				
				default:
					break;
			}
		}
	};
	
	public void registerEventDispatcher() {
		EventDispatcher.getInstance().registerEventDispatcher(rcsEventListener);
	}

	public void unregisterEventDispatcher() {
		EventDispatcher.getInstance().unregisterEventDispatcher(rcsEventListener);
	}

	public long startVideo(String pcUri)
	{
		Log.i("call_video","VideoShareManager startVideo");
		long[] dwASessId = {0};
		// The one-element array is an out-parameter: the result is whatever mtcVShrCall leaves in
		// slot 0, which stays 0 if nothing is written.
		MtcVshr.mtcVShrCall(pcUri, 0, dwASessId);
		return dwASessId[0];
	}
	
	public void sendVideo(long dwSessId, long hWnd, short u16Offset, short u16RtpPort, short u16Width, short u16Heigh)
	{
		Log.i("call_video","VideoShareManager sendVideo");
		MtcVshr.mtcVShrStartSendVideo(dwSessId, hWnd, u16Offset, u16RtpPort, u16Width, u16Heigh);
		
	}
	
	public void answerVideo(long dwSessId)
	{
		Log.i("call_video","VideoShareManager answerVideo");
		MtcVshr.mtcVShrAnswer(dwSessId, 0);
	}
	public void receiveVideo(long dwSessId, long hWnd, short u16Offset, short u16RtpPort, short u16Width, short u16Heigh)
	{
		Log.i("call_video","VideoShareManager receiveVideo");
		MtcVshr.mtcVShrStartRecvVideo(dwSessId, hWnd, u16Offset, u16RtpPort, u16Width, u16Heigh);
	}
	
	public void stopVideo(long dwSessId)
	{
		Log.i("call_video","VideoShareManager stopVideo");
		// stopVideo, cancelVideo and rejectVideo all end the session through mtcVShrTerm and
		// differ only in the code passed as the second argument.
		MtcVshr.mtcVShrTerm(dwSessId, 61456L);
	}
	
	public void rejectVideo(long dwSessId)
	{
		Log.i("call_video","VideoShareManager rejectVideo");
		Log.d("RCS", "run in the mtcVShrTerm function,the decline value is:61460");
		MtcVshr.mtcVShrTerm(dwSessId, 61460L);
	}
	
	public void cancelVideo(long dwSessionId)
	{
		Log.i("call_video","VideoShareManager cancelVideo");
		MtcVshr.mtcVShrTerm(dwSessionId, 61457L);
	}
	
	public long sendVideoShareReq(String sFileName, String sPeerUri)
	{
		long[] lASessId = {0};
		// Same out-parameter pattern as startVideo: the file-share session id is read back from
		// slot 0.
		MtcVshr.mtcVShrFile(sFileName, sPeerUri, 0, lASessId);
		return lASessId[0];
	}

	public long mtcVShrGetPeerUri(long dwSessId, String[] sADispName, String[] sAUri)
	{
		Log.i("call_video","VideoShareManager mtcVShrGetPeerUri");
		long[] lASessId = {0};
		// The peer's display name and URI are written into the caller's arrays, so the caller
		// reads them from there.
		MtcVshr.mtcVShrGetPeerUri(dwSessId, sADispName, sAUri);
		return lASessId[0];
	}
	
	public boolean getBitmap(long dwSessId,byte[] byteBitmap,long byteBitmapLen,long dsLen){
		return true;
	}
	
	public int renderBitmap(long dwSessId)
	{
		// Returns the native call's int status unchanged.
		return MtcVshr.mtcRenderBitmap(dwSessId);
	}
	
	public void setVideoView(long dwSessId, Object wId)
	{
		MtcVshr.mtcSetWinId(dwSessId,wId);
	}

	public void setBmpId(long dwSessId,Bitmap bmp)
	{
		MtcVshr.mtcSetBmpId(dwSessId,bmp);
	}
}
