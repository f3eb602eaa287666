/*
 * Singleton that turns dispatched SDK file-transfer events into FileEventListener calls. Its
 * constructor registers it with EventDispatcher, and accept(int) limits it to codes strictly
 * inside the MtcImCb range. onEvent unpacks each event's parameter array by position and calls one
 * proxy listener from ListenerProxy. That proxy is shared with addEventListener and
 * removeEventListener.
 */
package com.chinamobile.cmi.jego.app.file;

import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.app.share.ShareManager;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;

/**
 * 文件传输接口管理器
 * 
 */
public final class FileManager extends ShareManager implements RCSEventListener {
	
	private static final String TAG = FileManager.class.getSimpleName();
	/**
	 * Fields initialize in source order, so this proxy must stay above mFileEventListener, which
	 * is created from it.
	 */
	private final ListenerProxy<FileEventListener> mListenerProxy = new ListenerProxy<FileEventListener>(FileEventListener.class);

	private FileEventListener mFileEventListener = mListenerProxy.createProxyListener();
	
	/**
	 * Created eagerly when the class loads, which also runs the dispatcher registration in the
	 * constructor.
	 */
	private static FileManager mFileManager = new FileManager();
	
	private FileManager() {
		super(FileTransferAdapter.getInstance());
		EventDispatcher.getInstance().registerEventDispatcher(this);
	}
	
	public static FileManager getInstance(){
		if(mFileManager == null){
			mFileManager = new FileManager();
		}
		return mFileManager;
	}
	
	public void onEvent(RCSEvent event) {
		LoggerUtil.d("FT",TAG,"onEvent", "eventCode=" + event.getEventCode());
	    // SDKCallbackImplProxy rebuilds arguments only for message and session codes, so these
	    // file events carry the SDK callback's own arguments, with the transfer id at index 0.
	    switch (event.getEventCode()) {
		  case EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_ACPTED:
		  {
			 // The Long is unboxed into the listener's long parameter, so a null at this index
			 // throws NullPointerException.
			 Long dwtrsfid = (Long ) event.getParameters()[0];
	    	 mFileEventListener.onFileAcpted(dwtrsfid);
			 break;
		  }
		  case EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_REJECTED:
		  {
			  Long dwtrsfid = (Long ) event.getParameters()[0]; 
			  mFileEventListener.onFileRejected(dwtrsfid);
			break;
		  }
		  case EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_CANCELED:
		  {
			  Long dwtrsfid = (Long ) event.getParameters()[0];
			  mFileEventListener.onFileCanceled(dwtrsfid);
			break;
		  }
		  case EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_RELEASED:
		  {
			  Long dwtrsfid = (Long ) event.getParameters()[0];
			  Long dwStatCode = (Long ) event.getParameters()[1];
			  LoggerUtil.d("FT",TAG,"onEvent", "dwStatCode=" + dwStatCode);
			  mFileEventListener.onFileReleased(dwtrsfid,dwStatCode);
			break;
		  }
			  // file transfer
		  case EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_SENDING:
		  {	 
			  Long dwtrsfid = (Long ) event.getParameters()[0];
	          // Index 1 is the size done so far and index 2 the total; both pass straight through
	          // with no percentage computed.
	          Long sendedSize = (Long) event.getParameters()[1];
			 Long dwTotalSize = (Long) event.getParameters()[2];
			  mFileEventListener.onFileSending(dwtrsfid,sendedSize,dwTotalSize);
			break;
		  }
		  case EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_SEND_OK:
		  {
			  Long dwtrsfid = (Long ) event.getParameters()[0];
			  mFileEventListener.onFileSendOK(dwtrsfid);
			break;
		  }
		  case EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_SEND_FAILED:
		  {
			  Long dwtrsfid = (Long ) event.getParameters()[0];
			  Long dwStatCode = (Long ) event.getParameters()[1];
			  mFileEventListener.onFileSendFailed(dwtrsfid,dwStatCode);
			break;
		  }
		  case EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_RECV_IVT:
		  {
			  Long dwtrsfid = (Long ) event.getParameters()[0];
			  mFileEventListener.onFileRecvInvite(dwtrsfid);
			break;
		  }
		  case EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_RECVING:
		  {
			  Long dwtrsfid = (Long ) event.getParameters()[0];
	          Long recvedSize = (Long) event.getParameters()[1];
			 Long dwTotalSize = (Long) event.getParameters()[2];
			  mFileEventListener.onFileRecving(dwtrsfid,recvedSize,dwTotalSize);
			break;
		  }
		  case EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_RECV_DONE:
		  {
			  Long dwtrsfid = (Long ) event.getParameters()[0];
			  mFileEventListener.onFileRecvDone(dwtrsfid);
			break;
		  }
		  case EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_SEND_LAST:
		  {
			  // The last-chunk event is reported through onFileSending like ordinary progress, so
			  // listeners see it as one more progress update.
			  Long dwtrsfid = (Long ) event.getParameters()[0];
	          Long sendedSize = (Long) event.getParameters()[1];
			 Long dwTotalSize = (Long) event.getParameters()[2];
			  mFileEventListener.onFileSending(dwtrsfid,sendedSize,dwTotalSize);
			break;
		  }
	      default:
	    	  // Any code inside the accepted range that is not listed above lands here and is only
	    	  // logged.
	    	  LoggerUtil.e("FT", TAG,"onEvent", "unknow eventCode");
	    }	
	}

	public boolean accept(int eventCode) {
		// Both bounds are exclusive, so MIN and MAX themselves are refused.
		return eventCode > EventCodeConstants.MtcImCb.MTC_IM_CB_MIN && eventCode < EventCodeConstants.MtcImCb.MTC_IM_CB_MAX;
	}

	public void accept(ShareInfo shareInfo) {
		
	}

	
	public void reject(ShareInfo shareInfo) {
		
	}

	public void cancel(ShareInfo shareInfo) {
		
	}

	public void release(ShareInfo shareInfo) {
		
	}

	/**
	 * 添加文件传输事件监听器
	 * 
	 * @param listener
	 *            文件传输事件监听器
	 */
	public void addEventListener(FileEventListener listener) {
		// Registration goes to the same ListenerProxy that backs mFileEventListener, which is how
		// onEvent reaches this listener.
		mListenerProxy.add(listener);
	}

	/**
	 * 移除文件传输事件监听器
	 * 
	 * @param listener
	 *            文件传输事件监听器
	 */
	public void removeEventListener(FileEventListener listener) {
		mListenerProxy.remove(listener);
	}
	

}
