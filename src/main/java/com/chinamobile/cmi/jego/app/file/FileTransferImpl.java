/*
 * Bridges file-transfer events into a MessageActivity's message list. The constructor caches the
 * activity's list adapter, ListView and conversation info, so it has to run after the activity has
 * created them. updateProgressForCurrentTransfer copies fresh progress from FileTransMsgManager
 * into the ShareInfo objects the list already holds. mHandler then either scrolls to the newest
 * row or redraws the rows. Of the BaseListener callbacks, only onNewMessage does any work.
 */
package com.chinamobile.cmi.jego.app.file;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.chinamobile.cmi.jego.app.BaseListener;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.ui.activity.MessageActivity;
import com.chinamobile.cmi.jego.ui.widget.ImMsgAdapterCursor;

import java.util.List;

public class FileTransferImpl implements BaseListener {

	private MessageActivity mMessageActivity;
	private MessageConversationInfo mConversationInfo;
	private ImMsgAdapterCursor mImMsgAdapter;
	private ListView mListView;
	
	/**
	 * Message.what codes dispatched by mHandler: 0 scrolls to the last row and 1 redraws the list.
	 */
	private final int MSG_UPDATE_UI_TO_LAST = 0;
	private final int MSG_UPDATE_CURRENT_UI = 1;
	
	public FileTransferImpl(MessageActivity messageActivity) {
		mMessageActivity = messageActivity;
		mImMsgAdapter = messageActivity.getListViewAdapter();
		mListView = messageActivity.getListView();
		mConversationInfo = messageActivity.getMessageConversationInfo();
	}
	
	/***************Message Activity***************************start*********/

	/**
	 * 更新当前发送的文件的传输进度
	 */
	public void updateProgressForCurrentTransfer(List<MessageInfo> listMessageInfos) {
		// A null or empty list returns at once with nothing changed.
		if(listMessageInfos == null || listMessageInfos.isEmpty()) {
			return;
		}
	
		int size = listMessageInfos.size();
		for(int i = 0; i < size; i++) {
			MessageInfo messageInfo = listMessageInfos.get(i);
			// Null entries and non-Share messages carry no transfer and are skipped.
			if(messageInfo == null || MessageType.Share != messageInfo.getType()) {
				continue;
			}
			
			ShareInfo shareInfo = messageInfo.getShareInfo();
			if(shareInfo == null) {
				continue;
			}
			
			int transferStatus = shareInfo.getTransferStatus();
			// Only in-progress transfers are refreshed; finished ones keep the progress already
			// stored. The value is written into the existing ShareInfo, so the list shows it only
			// after the adapter is notified.
			if(TransferStatus.FILE_RECEIVING == transferStatus || TransferStatus.FILE_SENDING == transferStatus) {
				//需要更新传输进度
				MessageInfo newMessageInfo = FileTransMsgManager.getInstance().getMessageInfoByTransferId(shareInfo.getFileTransferID());
				if(newMessageInfo != null) {
					ShareInfo newShareInfo = newMessageInfo.getShareInfo();
					if(newShareInfo != null) {
						shareInfo.setTransferProgress(newShareInfo.getTransferProgress());
					}
				}
			}
		}
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs this object, so both
	 * list updates run on that thread.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			
			switch(msg.what) {
			case MSG_UPDATE_UI_TO_LAST:
				updateListViewTOLastPostion();
				break;
			case MSG_UPDATE_CURRENT_UI:
				updateListViewForCurrentPostion();
				break;
			default:
				break;
			}
			
		};
	};
	
	/**
	 * 将列表滚动至最新消息
	 */
	private void updateListViewTOLastPostion() {
		if(mListView == null) {
			return;
		}

		// The last index is count minus one; with zero rows this passes -1.
		mListView.setSelection(mListView.getCount() - 1);
	}
	
	/**
	 * 刷新列表以显示当前文件传输进度
	 */
	private void updateListViewForCurrentPostion() {
		if(mImMsgAdapter == null) {
			return;
		}
		// Makes the ListView rebind its visible rows, which is how progress copied in by
		// updateProgressForCurrentTransfer becomes visible.
		mImMsgAdapter.notifyDataSetChanged();
	}
	
	/***************Message Activity***************************end**********/
	
	@Override
	public void onNotify(Object para) {
		
	}
	@Override
	public void updateProgress(Object status) {
	}

	@Override
	public void onNewMessage(Object newMessageInfo) {
		// instanceof also rejects null. The conversation info is fetched again here when it was
		// still null at construction time, since the activity may have created it since then.
		if(newMessageInfo instanceof MessageInfo && mMessageActivity != null) {
			//接收到了新消息，调用MessageActivity的方法
			mMessageActivity.onNewMessage(newMessageInfo);
			if(mConversationInfo == null) {
				mConversationInfo = mMessageActivity.getMessageConversationInfo();
			}
		}
	}

	/**
	 * Send failures, participant changes and playback completion are ignored by this listener.
	 */
	@Override
	public void onSendFailed(Object failedMessageInfo) {
		
	}
	
	@Override
	public void onParticipantChange(long conversationId, String addString, String quitString) {
	}
	
	@Override
	public void onPlayFinished(boolean isSuccess) {
	
	}
}
