/*
 * Singleton that links file-transfer engine callbacks and user actions on transfers to the message
 * and share records kept by MessageLogManager and the share content provider. Outgoing files enter
 * through sendFile and addSendMessage, and incoming invites through onFileRecvInvite and
 * addRecvMessage. Both add the message to an in-memory map keyed by the engine's numeric transfer
 * id. Progress and status callbacks all go through changeMessage, which updates the ShareInfo
 * unless it already holds a finished status, and then persists it. Accept, reject and cancel calls
 * read that map without a null check, so the transfer must have been registered first.
 * FileTransResumeManager records pair each share id with the engine's string transfer id so that
 * retry and later invites can resume; completion clears them.
 */
package com.chinamobile.cmi.jego.app.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.BaseManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.message.ImWifiManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.app.pushtotalk.PushToTalkAdapterNew;
import com.chinamobile.cmi.jego.app.pushtotalk.PushToTalkManager;
import com.chinamobile.cmi.jego.bean.message.FileTransRecord;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ParticipantStatus;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.dao.ShareDAO;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.activity.FileViewerActivity;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcImFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements both the engine-event side (FileEventListener) and the UI-control side
 * (ControlFileListener), so both kinds of call act on the same map of MessageInfo objects.
 */
public class FileTransMsgManager extends BaseManager implements FileEventListener, ControlFileListener {
	/**
	 * Caches the resume manager; addSendMessage, delAllMessageByConversation and deleteMessage use
	 * this cached reference, while other methods call FileTransResumeManager.getInstance()
	 * directly.
	 */
	private FileTransMsgManager() {
		fileTransResume = FileTransResumeManager.getInstance();
	}

	/**
	 * Creates an instance only if the static field is null; because that field is also set by its
	 * initializer when the class loads, this normally returns that eager instance.
	 */
	public static FileTransMsgManager getInstance() {
		if (mInstanse == null) {
			mInstanse = new FileTransMsgManager();
		}
		return mInstanse;
	}
	/**
	 * Builds the message and share record for an outgoing transfer that the engine has already
	 * started. The message is PUSH_TO_TALK when the push-to-talk adapter owns the transfer id,
	 * otherwise Share. It starts in FILE_SEND_WAIT with progress 0, is stored, mapped by transfer
	 * id, recorded for resume, and finally announced to the UI.
	 */
	public void addSendMessage(MessageConversationInfo conversationInfo,final long transferId,final String filePath) {
		MessageInfo messageInfo = new MessageInfo();
        boolean isPtt = PushToTalkAdapterNew.getInstance().isPttTrs(transferId);
		messageInfo.setConversationId(conversationInfo.getId());
		if(isPtt){
			messageInfo.setType(MessageType.PUSH_TO_TALK);
		}else{
			messageInfo.setType(MessageType.Share);
		}
		
		
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setFileTransferID(transferId);//设置文件传输ID
		Date date = new Date();
		messageInfo.setDateTime(date);
		shareInfo.setTransDate(date.getTime());
		shareInfo.setFilePath(filePath);
		// Takes the text after the last separator, e.g. "/sdcard/docs/a.pdf" gives "a.pdf"; with
		// no separator lastIndexOf returns -1, so the whole path is used.
		shareInfo.setFileName(filePath.substring(filePath.lastIndexOf(File.separator)+1));
		// File.length returns 0 for a missing file, so the stored size is then 0.
		shareInfo.setFileSize(new File(filePath).length());
		shareInfo.setTransferStatus(TransferStatus.FILE_SEND_WAIT);
		
		// The participant is dereferenced a few lines below, so the adapter must already know this
		// transfer id.
		ParticipantInfo participant = FileTransferAdapter.getInstance().getParticipantInfo(transferId);
		shareInfo.setTransferProgress(0);
		String peerName = UIUtity.getParticipantDisplayName(participant);
		shareInfo.setPeerName(peerName);//停的的显示名称
		shareInfo.setPeerUri(participant.getURI());
		messageInfo.setShareInfo(shareInfo);
		
		// Runs before the insert, so whatever this sets on messageInfo is included in the stored
		// row.
		FileTransferAdapter.setFileGlobalArributes(transferId,messageInfo,false);//设置全局消息属性
		
		// Insert failures are swallowed, so the map entry, the resume record and the UI notice
		// still happen after a failed insert.
		addSendMessageIntoDB(messageInfo);
		mMapMessageInfo.put(transferId, messageInfo);
		
		// Pairs the share id with the engine's string transfer id; retry later looks this record
		// up by share id to choose between a fresh send and a resumed send.
		fileTransResume.record(shareInfo.getId(),FileTransferAdapter.getInstance().getTrsfID(transferId));
		sendNewMessage(conversationInfo.getId(), messageInfo);
	}

	/**
	 * Wraps the log manager insert so that any exception is printed and the caller keeps going.
	 */
	private void addSendMessageIntoDB(MessageInfo messageInfo) {
		
		try {
			MessageLogManager.getInstance().addMessageInfo(messageInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a short toast with a fixed string resource; the text does not include the file name.
	 */
	private void alertForInTraning(Context context, final String pcFileName){
		String sName = new File(pcFileName).getName();
		Toast.makeText(context, context.getString(R.string.file_cannot_be_insending), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resolves the conversation from a phone number and, if one is found, starts a separate
	 * transfer of the same file to each participant. Empty number or path, or no conversation for
	 * the number, returns without doing anything. A participant that already has this path in one
	 * of the statuses isInTransing checks gets a toast and no new transfer.
	 */
	public void sendFile(Context context, String number, final String pcFileName) {
		if (number == null || number.length() == 0) {
			return;
		}
		if (pcFileName == null || pcFileName.length() == 0) {
			return ;
		}
		MessageConversationInfo conversationInfo = ConversationUtils
				.getConversationByPhone(number);
		if (conversationInfo != null) {
			List<ParticipantInfo> listParticipantInfos = conversationInfo.getParticipants();
			int participantCount = listParticipantInfos.size();
			for (int i = 0; i < participantCount; i++) {
				ParticipantInfo participantInfo = listParticipantInfos.get(i);
				String pcUri = participantInfo.getURI();
				String pcFileType = FileTransUtils.getFileTypeFromFileName(pcFileName);
				if(isInTransing(conversationInfo, pcUri, pcFileName)){
					alertForInTraning(context,pcFileName);
				}else{
					// The engine returns a numeric transfer id; addSendMessage uses it as the map
					// key and as the share's transfer id.
					long dwTrsfId = FileTransferAdapter.getInstance().trsf(0, pcUri, pcFileName, pcFileType);
					addSendMessage(conversationInfo, dwTrsfId,pcFileName);
				}
			}
		}
	}
	

	/**
	 * Same loop as the phone-number overload, but for a conversation object the caller already
	 * holds; a null conversation or an empty path returns without doing anything.
	 */
	public void sendFile(Context context, MessageConversationInfo conversationInfo, final String pcFileName) {
		if (conversationInfo == null) {
			return;
		}
		if (pcFileName == null || pcFileName.length() == 0) {
			return ;
		}
		List<ParticipantInfo> listParticipantInfos = conversationInfo.getParticipants();
		int participantCount = listParticipantInfos.size();
		for (int i = 0; i < participantCount; i++) {
			ParticipantInfo participantInfo = listParticipantInfos.get(i);
			String pcUri = participantInfo.getURI();
			String pcFileType = FileTransUtils.getFileTypeFromFileName(pcFileName);
			if(isInTransing(conversationInfo, pcUri, pcFileName)){
				alertForInTraning(context,pcFileName);
			}else{
				long dwTrsfId = FileTransferAdapter.getInstance().trsf(0, pcUri, pcFileName, pcFileType);
				addSendMessage(conversationInfo, dwTrsfId,pcFileName);
			}
		}
	}

	/**
	 * 收到新消息，把消息插入Messageinfo数据库，并新增或更新发送者的参与者信息
	 * @param transferId
	 * @param message
	 */
	private void addRecvMessageIntoDB(long transferId,MessageInfo message) {
		// A null message is logged and skipped, so nothing is stored and no sender is set.
		if (message == null) {
			LoggerUtil.e("IM",TAG
					, "addRecvMessageIntoDB"
					, "addRecvMessageIntoDB message is null");
			return;
		}
		// The sender is taken from the engine by transfer id; its URI is used both to find a
		// stored participant and to fill in a new one.
		ParticipantInfo participant = FileTransferAdapter.getInstance().getParticipantInfo(transferId);
		// PUSH_TO_TALK messages come from addRecvMessage with a blank conversation object, so the
		// one-to-one conversation for the sender is looked up here. The message is marked read
		// when RCSApplication.isInRCS() holds and conversantionKey equals that conversation.
		if(message!=null&&message.getType() == MessageType.PUSH_TO_TALK){//如果为 NEW _PTT
			ArrayList<ParticipantInfo> listParticipantInfo = new ArrayList<ParticipantInfo>();
			listParticipantInfo.add(participant);	
			MessageConversationInfo p2pinfo=MessageManager.getInstance().getMessageConversationInfo(listParticipantInfo);
			if(RCSApplication.isInRCS() && RCSApplication.conversantionKey ==p2pinfo.getId()){
                message.setHasRead(true);
            }
			message.setConversationId(p2pinfo.getId());		
		}
		
		// Inserted before the participant work and outside a try block, so an exception here
		// leaves the method before any participant is added or modified.
		MessageLogManager.getInstance(). addMessageInfo(message);
		// Looks up the sender in this conversation by URI. If none exists, a new Online
		// participant is built and added, and the conversation's last message is set to this one.
		// Otherwise the stored participant is refreshed and modified.
		ParticipantInfo participantInfo =MessageLogManager.getInstance().getParticipantDAO().find(message.getConversationId(),participant.getURI());
		if(participantInfo==null) {
			participantInfo = new ParticipantInfo();
			participantInfo.setFriendlyName(participant.getFriendlyName());
			participantInfo.setURI(participant.getURI());
			participantInfo.setNumber(URIHelper.parseNumberFromUri(participant.getURI()));
			participantInfo.setStatus(ParticipantStatus.Online);
			participantInfo.setConversationId(message.getConversationId());
			String peerName = UIUtity.getParticipantDisplayName(participantInfo);
			// The display name falls back to the literal "unknow" when UIUtity yields null.
			message.setSenderName(peerName == null?"unknow":peerName);
			List<ParticipantInfo> participants;
			// Adds the new participant to the list the log manager returns for this conversation,
			// in addition to the DAO insert below.
			if((participants=MessageLogManager.getInstance().getParticipantionsByConversationId(message.getConversationId()))!=null) {
				participants.add(participantInfo);
			} else {
				List<ParticipantInfo> newParticipants = new ArrayList<ParticipantInfo>();
				newParticipants.add(participantInfo);
			}
			try {
				MessageLogManager.getInstance().getParticipantDAO().add(participantInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Failures while loading or saving the conversation are printed and do not stop
				// the method.
				MessageConversationInfo conversation = MessageLogManager.getInstance().getMessageConversationById(message.getConversationId());
				conversation.setLastMessageId(message.getId());
				MessageLogManager.getInstance().getConversationDAO().modify(conversation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			participantInfo.setFriendlyName(participant.getFriendlyName());
			participantInfo.setURI(participant.getURI());
			participant.setNumber(URIHelper.parseNumberFromUri(participant.getURI()));
			participantInfo.setStatus(ParticipantStatus.Online);
			participantInfo.setConversationId(message.getConversationId());
			String peerName = UIUtity.getParticipantDisplayName(participantInfo);
			message.setSenderName(peerName == null ? "unknow" : peerName);
			try {
				MessageLogManager.getInstance().getParticipantDAO().modify(participantInfo);
			} catch (RCSException e) {
				e.printStackTrace();
			}
		}
		// The sender is always the stored or newly built participant record, not the engine's
		// object.
		message.setSender(participantInfo);
	}

	/**
	 * Persists a message row; exceptions are printed and swallowed, so callers cannot tell whether
	 * the write happened.
	 */
	public void modifyMessageInDB(MessageInfo message) {
		try {
			MessageLogManager.getInstance().getMessageDAO().modify(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Persists a share row with the same swallow-and-continue handling as the MessageInfo
	 * overload.
	 */
	public void modifyMessageInDB(ShareInfo share) {
		try {
			MessageLogManager.getInstance().getShareDAO().modify(share);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes a share row; null is ignored and exceptions are printed.
	 */
	private void deleteMessageInDB(ShareInfo share){
		if(share != null) {
			try {
				MessageLogManager.getInstance().getShareDAO().remove(share);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes a message row; null is ignored and exceptions are printed.
	 */
	private void deleteMessageInDB(MessageInfo message){
		if(message != null) {
			try {
				MessageLogManager.getInstance().getMessageDAO().remove(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every engine callback funnels through here. Ids missing from the map are handed to
	 * PushToTalkManager. Otherwise only Share and PUSH_TO_TALK messages are touched, and only when
	 * the callback's id equals the share's current transfer id. After retry gives a share a new
	 * id, the old map key still points to it, so late callbacks on the old id fail this check and
	 * are dropped.
	 */
	public void changeMessage(long dwTrsfId, int trsfStatus, long statusCode, long trsfSize, long totalSize) {
		MessageInfo message = mMapMessageInfo.get(dwTrsfId);
		if(message == null){
			PushToTalkManager.getInstance().changeMessage(dwTrsfId, trsfStatus, statusCode, trsfSize, totalSize);
		}else if(message.getType() == MessageType.Share || message.getType() == MessageType.PUSH_TO_TALK){
			ShareInfo share = message.getShareInfo();
			if(share!=null){
					long oldTrsfID = share.getFileTransferID();
				if(dwTrsfId == oldTrsfID){
					int oldTransferStatus = share.getTransferStatus();
					int newTransferStatus = trsfStatus;
					// 已处于结束状态的传输不再更新
					if(TransferStatus.FILE_RECEIVE_COMPLETE != oldTransferStatus
							&& TransferStatus.FILE_RECEIVE_FAILED != oldTransferStatus
							&& TransferStatus.FILE_CANCEL_RECEIVE_INVITE != oldTransferStatus
							&& TransferStatus.FILE_PEER_CANCEL_RECEIVE_INVITE != oldTransferStatus
							&& TransferStatus.FILE_CANCEL_RECEIVING != oldTransferStatus
							&& TransferStatus.FILE_PEER_CANCEL_RECEIVING != oldTransferStatus
							&& TransferStatus.FILE_CANCEL_SEND != oldTransferStatus
							&& TransferStatus.FILE_SEND_COMPLETE != oldTransferStatus
							&& TransferStatus.FILE_SEND_FAILED != oldTransferStatus
							&& TransferStatus.FILE_PEER_CANCEL_SEND != oldTransferStatus
							&& TransferStatus.FILE_CANCEL_SENDING != oldTransferStatus
							&& TransferStatus.FILE_PEER_CANCEL_SENDING != oldTransferStatus){
						// flag controls the DB write. Status-only callbacks pass totalSize 0, so
						// flag stays true and the new status is stored. With sizes, the write
						// happens only if getFileProgress returns more than the stored progress:
						// stored 40, new 40 keeps the in-memory status and progress but skips the
						// write.
						boolean flag = true;
						if(0 < totalSize){
							long oldProgress = share.getTransferProgress();
							long newProgress = FileTransUtils.getFileProgress(trsfSize, totalSize) ;
							if(oldProgress< newProgress){
								flag = true;
							}else{
								flag = false;
							}
							share.setTransferProgress(newProgress);
						}

						// Only the two peer-cancel statuses store the engine status code.
						// PEER_CANCEL_SENDING also records progress so that a later invite or
						// retry can resume from it.
						if(TransferStatus.FILE_PEER_CANCEL_RECEIVING == newTransferStatus){
							share.setTransferStatusCode(statusCode);
						}

						if(TransferStatus.FILE_PEER_CANCEL_SENDING == newTransferStatus){
							share.setTransferStatusCode(statusCode);
							recordProgress(share, dwTrsfId);
						}

						share.setTransferStatus(newTransferStatus);
						if(flag){
							modifyMessageInDB(share);
						}

					}

				}
			}
		}
	}

	/**
	 * Saves the current progress against the share id and the engine's string id; getRevFileSize
	 * in addRecvMessage reads it back by that string id.
	 */
	private void recordProgress(ShareInfo share,long dwTrsfId) {
		String trsfID = FileTransferAdapter.getInstance().getTrsfID(dwTrsfId);
		FileTransResumeManager.getInstance().record(share.getId(),trsfID , share.getTransferProgress());
	}
	
	/**
	 * The peer accepted the invite, so the share moves to FILE_SENDING with no progress numbers.
	 */
	@Override
	public void onFileAcpted(long dwTrsfId) {
		LoggerUtil.d("FT",TAG,"onFileAcpted","dwTrsfId="+dwTrsfId);
		
		changeMessage(dwTrsfId, TransferStatus.FILE_SENDING, 0, 0, 0);
	}

	/**
	 * The peer cancelled; the wifi lock taken for the transfer is released before the status is
	 * stored.
	 */
	@Override
	public void onFileCanceled(long dwTrsfId) {//被取消
		LoggerUtil.d("FT",TAG,"onFileCanceled","dwTrsfId="+dwTrsfId);
		ImWifiManager.getInstance().releaseWifiLock();
		
		changeMessage(dwTrsfId, TransferStatus.FILE_PEER_CANCEL_SEND, 0, 0, 0);
	}

	/**
	 * Finishes a received file. PUSH_TO_TALK messages are stored and announced only now, because
	 * addRecvMessage does not insert them. Any message with a share then has its temp file moved
	 * to the final name, is marked complete, loses its resume record and gets its read state
	 * stored.
	 */
	@Override
	public void onFileRecvDone(long dwTrsfId) {
		LoggerUtil.d("FT",TAG,"onFileRecvDone","dwTrsfId="+dwTrsfId);
		
		MessageInfo messageInfo = mMapMessageInfo.get(dwTrsfId);
		if(messageInfo!=null&&messageInfo.getType() == MessageType.PUSH_TO_TALK){
			//接收到NEW_PTT的时候才需要添加数据库
			addRecvMessageIntoDB(dwTrsfId,messageInfo);
			sendNewMessage(messageInfo.getConversationId(), messageInfo);	
		}
		if(messageInfo!=null && messageInfo.getShareInfo() != null){
			ImWifiManager.getInstance().releaseWifiLock();
			
			ShareInfo shareinfo = messageInfo.getShareInfo();
			String filePath = shareinfo.getFilePath(); 
			File file = new File(filePath);
			// The final path uses the name fixed in addRecvMessage, e.g. storage "/x" and name
			// "a(1).jpg" give "/x/ReceivedFiles/a(1).jpg".
			String fileName = ConfigurationManager.getInstance().getFileStoredLocation() 
					+ File.separator + "ReceivedFiles" +File.separator +shareinfo.getFileName();
			FileUtils.fileToUnTemp(file, fileName);
			messageInfo.getShareInfo().setFilePath(fileName);
			
			// Runs after the path change; a status-only call always writes, so the new path is
			// persisted with the complete status.
			changeMessage(dwTrsfId, TransferStatus.FILE_RECEIVE_COMPLETE, 0, 0, 0);//完成
			
			// 清除断点续传记录
			FileTransResumeManager.getInstance().clear(shareinfo.getId());
			// If the conversation is open, a picture triggers the display-receipt callbacks and
			// the message is marked read; otherwise it is explicitly marked unread before being
			// saved.
			if(RCSApplication.isInRCS() && RCSApplication.conversantionKey ==messageInfo.getConversationId()){
				FileViewerActivity.FileType filetype = FileViewerActivity.getFileType(messageInfo.getShareInfo()
						.getFileName());
				if (filetype == FileViewerActivity.FileType.pic) {
					Utils.sendFailedMsgDisplay(messageInfo.getConversationId());// 发送失败回调消息
					Utils.sendMsgDisplay(messageInfo);//发送已阅图片回调
				}
				messageInfo.setHasRead(true);
			} else{
                messageInfo.setHasRead(false);
            }
			modifyMessageInDB(messageInfo);
		}
	}

	/**
	 * The engine reported an incoming transfer; addRecvMessage builds and registers it.
	 */
	@Override
	public void onFileRecvInvite(long dwTrsfId) {
		LoggerUtil.d("FT",TAG,"onFileRecvInvite","dwTrsfId="+dwTrsfId);
		addRecvMessage(dwTrsfId);
		
	}

	/**
	 * Progress for an incoming file; changeMessage writes it only when the computed progress
	 * increases.
	 */
	@Override
	public void onFileRecving(long dwTrsfId, long recvSize, long dwTotalSize) {
		LoggerUtil.d("FT",TAG,"onFileRecving","dwTrsfId="+dwTrsfId+",recvSize="+recvSize+",dwTotalSize="+dwTotalSize);
		changeMessage(dwTrsfId, TransferStatus.FILE_RECEIVING, 0, recvSize, dwTotalSize);
	}

	/**
	 * The peer refused our invite, so the share moves to FILE_PEER_CANCEL_RECEIVE_INVITE.
	 */
	@Override
	public void onFileRejected(long dwTrsfId) {
		LoggerUtil.d("FT",TAG,"onFileRejected","dwTrsfId="+dwTrsfId);
		changeMessage(dwTrsfId, TransferStatus.FILE_PEER_CANCEL_RECEIVE_INVITE, 0, 0, 0);
	}

	/**
	 * The engine released the transfer. The peer's URI is broadcast for an option query. The side
	 * decides the status: as sender the peer stopped receiving. As receiver the wifi lock is
	 * released and FILE_PEER_CANCEL_SENDING also records progress for resume.
	 */
	@Override
	public void onFileReleased(long dwTrsfId, long dwStatCode) {
		LoggerUtil.d("FT",TAG,"onFileReleased","dwTrsfId="+dwTrsfId+",dwStatCode="+dwStatCode);
		ParticipantInfo participantInfo = FileTransferAdapter.getInstance().getParticipantInfo(dwTrsfId);
		if(participantInfo != null) {
			UIUtity.sendBroadCastToOptionQuery(participantInfo.getURI());
		}
		if(ConversationUtils.isSender(dwTrsfId)){
			changeMessage(dwTrsfId, TransferStatus.FILE_PEER_CANCEL_RECEIVING, dwStatCode, 0, 0);//收到冻结
		}else{
			ImWifiManager.getInstance().releaseWifiLock();
			changeMessage(dwTrsfId, TransferStatus.FILE_PEER_CANCEL_SENDING, dwStatCode, 0, 0);//收到冻结
		}
	}

	/**
	 * changeMessage stores status codes only for the two peer-cancel states, so this code reaches
	 * only the log.
	 */
	@Override
	public void onFileSendFailed(long dwTrsfId, long dwStatCode) {
		LoggerUtil.d("FT",TAG,"onFileSendFailed","dwTrsfId="+dwTrsfId+",dwStatCode="+dwStatCode);
		
		changeMessage(dwTrsfId, TransferStatus.FILE_SEND_FAILED, dwStatCode, 0, 0);
	}

	/**
	 * Marks the send complete, then clears the resume record so a later retry starts a new
	 * transfer; the map entry is kept.
	 */
	@Override
	public void onFileSendOK(long dwTrsfId) {
		LoggerUtil.d("FT",TAG,"onFileSendOK","dwTrsfId="+dwTrsfId);
		changeMessage(dwTrsfId, TransferStatus.FILE_SEND_COMPLETE, 0, 0, 0);	
		
		// 清除断点续传记录
		MessageInfo messageInfo = mMapMessageInfo.get(dwTrsfId);
		if(messageInfo != null){
			ShareInfo share = messageInfo.getShareInfo();
			if(share != null){
				FileTransResumeManager.getInstance().clear(share.getId());
			}
		}

	}

	/**
	 * Progress for an outgoing file, handled like receive progress.
	 */
	@Override
	public void onFileSending(long dwTrsfId, long sentSize, long dwTotalSize) {
		LoggerUtil.d("FT",TAG,"onFileSending","dwTrsfId="+dwTrsfId+",sentSize="+sentSize+",dwTotalSize="+dwTotalSize);

		changeMessage(dwTrsfId, TransferStatus.FILE_SENDING, 0, sentSize, dwTotalSize);
	}

	/**
	 * Numeric engine transfer id to message. Entries are added by addSendMessage, addRecvMessage
	 * and retry, and removed by deleteMessage, delAllMessageByConversation and rejectAllMessage. A
	 * retried message can sit under both its old and new ids.
	 */
	private Map<Long, MessageInfo> mMapMessageInfo = new HashMap<Long,MessageInfo>();
	
	/**
	 * Returns null for an id that was never registered or has been removed.
	 */
	public MessageInfo getMessageInfoByTransferId(long trsfId){
		return mMapMessageInfo!=null ? mMapMessageInfo.get(trsfId) : null;
	}

	/**
	 * Accepts an incoming file after a free-space check. Example: 1000 free blocks of 4096 bytes
	 * give 4,096,000 bytes, so a 5,000,000-byte file is rejected with a toast. Otherwise the
	 * target directory is created and the engine receives into the temp path. Without external
	 * storage the invite is rejected. The status is then persisted and the UI notified.
	 */
	@Override
	public void acceptInvatation(long dwTrsfId) {
		LoggerUtil.d("FT",TAG,"acceptInvatation","dwTrsfId="+dwTrsfId);
		// The id must already be registered; messageInfo and its share are used without null
		// checks.
		MessageInfo messageInfo = mMapMessageInfo.get(dwTrsfId);
		ShareInfo shareInfo = messageInfo.getShareInfo();
		if (FileUtils.isHasSDCard()) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath()); 
			long availCount = sf.getAvailableBlocks(); 
			long blockSize = sf.getBlockSize();
			long availSize = availCount * blockSize;					
			if (availSize < shareInfo.getFileSize()) {
				Toast.makeText(ConfigurationManager.getInstance().getContext(),
						R.string.sdcard_low_memory,
						Toast.LENGTH_LONG).show();
				shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVE_INVITE);
				FileTransferAdapter.getInstance().reject(dwTrsfId);
			} else {
				String filePath = shareInfo.getFilePath();
				File file = new File(filePath);
				// Only the parent directory is created; the engine writes the temp file itself.
				if(!file.exists()) {
					file.getParentFile().mkdirs();
				}
				// Uses the share's transfer id, which addRecvMessage set to this same id.
				FileTransferAdapter.getInstance().accept(shareInfo.getFileTransferID(), filePath);
				shareInfo.setTransferStatus(TransferStatus.FILE_RECEIVING);
			}
		}else {
			// The toast is shown only when a context is available; the reject still happens.
			if(ConfigurationManager.getInstance().getContext() != null){
                Toast.makeText(ConfigurationManager.getInstance().getContext(), R.string.noSDcard,
                        Toast.LENGTH_LONG).show();
            }
			shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVE_INVITE);
			FileTransferAdapter.getInstance().reject(dwTrsfId);
		}
		modifyMessageInDB(shareInfo);
		sendNotify(messageInfo.getConversationId(),messageInfo);//接收文件 刷新文件接收人状态， 去掉button 显示
	}

	/**
	 * Declines an invite on user request: the status is persisted first, then progress is recorded
	 * for resume, then the engine rejects and the UI is notified.
	 */
	@Override
	public void rejectInvatation(long dwTrsfId) {
		LoggerUtil.d("FT",TAG,"rejectInvatation","dwTrsfId="+dwTrsfId);
		MessageInfo messageInfo = mMapMessageInfo.get(dwTrsfId);
		ShareInfo shareInfo = messageInfo.getShareInfo();
		shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVE_INVITE);//拒绝接收
		modifyMessageInDB(shareInfo);
		recordProgress(shareInfo,dwTrsfId);
		FileTransferAdapter.getInstance().reject(dwTrsfId);
		sendNotify(messageInfo.getConversationId(),messageInfo);
	}

	/**
	 * Cancels an outgoing file the peer has not yet accepted, using the engine's cancel rather
	 * than reject.
	 */
	@Override
	public void cancelSendWait(long dwTrsfId) {
		LoggerUtil.d("FT",TAG,"cancelSendWait","dwTrsfId="+dwTrsfId);
		MessageInfo messageInfo = mMapMessageInfo.get(dwTrsfId);
		ShareInfo shareInfo = messageInfo.getShareInfo();
		shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SEND);//取消
		modifyMessageInDB(shareInfo);
		FileTransferAdapter.getInstance().cancel(dwTrsfId);
		sendNotify(messageInfo.getConversationId(),messageInfo);//接收文件 刷新文件接收人状态， 去掉button 显示
	}

	/**
	 * Stops a file that is already being sent, using transferReject on the engine.
	 */
	@Override
	public void cancelSending(long dwTrsfId) {
		LoggerUtil.d("FT",TAG,"cancelSending","dwTrsfId="+dwTrsfId);
		MessageInfo messageInfo = mMapMessageInfo.get(dwTrsfId);
		ShareInfo shareInfo = messageInfo.getShareInfo();
		shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SENDING);//冻结
		modifyMessageInDB(shareInfo);
		FileTransferAdapter.getInstance().transferReject(dwTrsfId);
		sendNotify(messageInfo.getConversationId(),messageInfo);//接收文件 刷新文件接收人状态， 去掉button 显示
	}

	/**
	 * Stops an incoming file unless it already completed, in which case only a log line is
	 * written. Progress is recorded before the engine call so a later invite for the same string
	 * id can resume from it.
	 */
	@Override
	public void cancelReceiving(long dwTrsfId) {
		LoggerUtil.d("FT",TAG,"cancelReceiving","dwTrsfId="+dwTrsfId);
		MessageInfo messageInfo = mMapMessageInfo.get(dwTrsfId);
		ShareInfo shareInfo = messageInfo.getShareInfo();
		if(shareInfo.getTransferStatus() == TransferStatus.FILE_RECEIVE_COMPLETE){
			LoggerUtil.d("FT",TAG,"cancelReceiving","fail to cancel because TransferStatus = RECEIVE_COMPLETE");
		}else{
			long transferId = shareInfo.getFileTransferID();
			shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVING);//取消
			modifyMessageInDB(shareInfo);
			recordProgress(shareInfo,dwTrsfId);
			FileTransferAdapter.getInstance().transferReject(transferId);
			sendNotify(messageInfo.getConversationId(),messageInfo);//接收文件 刷新文件接收人状态， 去掉button 显示
		}

	}

	/**
	 * Marks a message read only if it is one of the map's values (a linear equals scan) and still
	 * unread; pictures also send a display receipt. The share is dereferenced without a null
	 * check.
	 */
	@Override
	public void readMessage(MessageInfo messageInfo) {
		LoggerUtil.d("FT",TAG,"readMessage","messageInfo="+messageInfo);
		boolean has = mMapMessageInfo.containsValue(messageInfo);
		if(has&&!messageInfo.isHasRead()){
				FileViewerActivity.FileType filetype = FileViewerActivity.getFileType(messageInfo.getShareInfo().getFileName());
				if (filetype == FileViewerActivity.FileType.pic) {
					Utils.sendMsgDisplay(messageInfo);
				}
				messageInfo.setHasRead(true);
				modifyMessageInDB(messageInfo);	
		}
	}

	/**
	 * If the current activity's name contains "MessageActivity", the UI is notified only when its
	 * open conversation matches; any other activity is always notified.
	 */
	private void sendNotify(long ConversationInfoid, MessageInfo messageInfo) {
		if(UIUtity.getCurrentActivityName().contains("MessageActivity")){
			if(RCSApplication.conversantionKey==ConversationInfoid){
				sendNotifyToActivity(messageInfo);  
			}
		}else{
			sendNotifyToActivity(messageInfo);  
		}
	}
	
	/**
	 * Forwards the message to sendNewMessageToActivity.
	 */
	private void sendNewMessage(long ConversationInfoid, MessageInfo messageInfo) {
		sendNewMessageToActivity(messageInfo);
	}
	
	/**
	 * Registers an incoming transfer. It builds the message and share with a renamed final name
	 * and a temp path, resumes progress from any record, and ensures the sender is a participant.
	 * Duplicates are rejected without a map entry. Other invites clear a stale invite, pick up
	 * global message data, and apply blacklist and space checks. Then they are mapped and take the
	 * wifi lock. PUSH_TO_TALK is auto-accepted unless rejected; Share is stored and may be
	 * auto-accepted.
	 */
	public void addRecvMessage( long trsfId) {
		MessageConversationInfo conversationInfo = null;
		boolean isPtt = PushToTalkAdapterNew.getInstance().isPttTrs(trsfId);
		if(isPtt){
			// A fresh conversation object stands in for push-to-talk; addRecvMessageIntoDB
			// replaces its id with the sender's one-to-one conversation when the file is done.
			conversationInfo = new MessageConversationInfo();
		}else{
			conversationInfo = ConversationUtils.getConversationInfoByTrsfId(trsfId);
		}
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.setConversationId(conversationInfo.getId());
		Log.i(TAG, "on file rece invite :is ptt:" + isPtt);
		if (isPtt) {
			messageInfo.setType(MessageType.PUSH_TO_TALK);
		} else {
			messageInfo.setType(MessageType.Share);
		}
			
		messageInfo.setHasReceived(true);
		
		messageInfo.updateForReceived();
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setFileTransferID(trsfId);
		Date date = FileTransferAdapter.getInstance().getDateTime(trsfId);
		messageInfo.setDateTime(date);
		shareInfo.setTransDate(date.getTime());
		if(isPtt){
			shareInfo.setFileDuration(PushToTalkAdapterNew.getInstance().getFileDuration(trsfId));
		}
		// Keeps only the last segment of the engine's name, e.g. "dir/a.jpg" gives "a.jpg"; a null
		// name stays null.
		String fileName = lastPathSegment(FileTransferAdapter.getInstance().getFileName(trsfId));
		String trsfIdStr=FileTransferAdapter.getInstance().getTrsfID(trsfId);
		shareInfo.setFileTransferIDStr(trsfIdStr);
		//如果已存在同名文件，得到重命名后的文件名
		String fileNewName=FileUtils.existThenRenameFile(ConfigurationManager.
				getInstance().getFileStoredLocation() 
				+ File.separator + "ReceivedFiles" +File.separator + fileName,trsfIdStr);
		
		//修改文件名并且转换成临时文件名
		String filePath=FileUtils.fileToTempName(ConfigurationManager.getInstance().
				getFileStoredLocation() 
				+ File.separator + "ReceivedFiles" +File.separator +fileName,trsfIdStr);
		// The share path is the temp name while receiving. The display name is the renamed form,
		// which onFileRecvDone reuses when it moves the finished file to ReceivedFiles.
		shareInfo.setFilePath(filePath);
		shareInfo.setFileName(fileNewName.substring(fileNewName.lastIndexOf(File.separator)+1));
		long totalSize=FileTransferAdapter.getInstance().getFileSize(trsfId);
		// Bytes already received under this string id; 0 when no resume record exists.
		long trsfSize = getRevFileSize(trsfIdStr);
		Log.d(TAG, "trsfSize:"+trsfSize+"totalSize:"+totalSize);
		shareInfo.setFileSize(totalSize);
		shareInfo.setTransferStatus(TransferStatus.FILE_RECEIVE_INVITE);
		shareInfo.setTransferProgress(trsfSize);
		
		ParticipantInfo sender = FileTransferAdapter.getInstance().getParticipantInfo(trsfId);
		// If the sender is not yet in this conversation, the engine's participant object itself is
		// marked Online and stored.
		ParticipantInfo participantInfo = MessageLogManager.getInstance().getParticipantDAO().find(conversationInfo.getId(), sender.getURI());
		if (participantInfo == null) {
			sender.setStatus(ParticipantStatus.Online);
			sender.setConversationId(conversationInfo.getId());
			MessageLogManager.getInstance().getParticipantDAO().add(sender);
			participantInfo = sender;
		}
		String peerName = UIUtity.getParticipantDisplayName(sender);
		shareInfo.setPeerName(peerName);
		shareInfo.setPeerUri(sender.getURI());
		messageInfo.setSender(participantInfo);
		// The sender name falls back to "unknown", while the share's peer name keeps a null
		// display name.
		peerName = peerName == null?"unknown" : peerName;
		messageInfo.setSenderName(peerName);
		
		messageInfo.setShareInfo(shareInfo);
		
		
		// A duplicate is rejected at once: no map entry, no DB row and no wifi lock.
		if(isDuplicateInvite(shareInfo)){
			FileTransferAdapter.getInstance().reject(trsfId);
		}else{
			releaseInvalidInvite(shareInfo);
	        // Single-element arrays act as out-parameters; MtcImFile fills element 0.
	        boolean[] pNeedDisp = new boolean[1];
	        String[] sGlobalMsgId = new String[1];
	        String[] sMsgDateTime = new String[1];

	        MtcImFile.getIfNeedDisplay(trsfId, pNeedDisp);
	        LoggerUtil.d("IM", "MtcImFile", "getIfNeedDisplay", "trsfId="+trsfId+",pNeedDisp[0]="+pNeedDisp[0]);
	        // Global id and date are copied only when the engine reports that the message needs
	        // display.
	        if(pNeedDisp[0])
	        {
	            // message info sender
	            MtcImFile.getGlobalMsgId(trsfId, sGlobalMsgId);
	            MtcImFile.getGlobalMsgDateTime(trsfId, sMsgDateTime);
	            messageInfo.setGlobalMessageId(sGlobalMsgId[0]);
	            messageInfo.setGlobalMessageDateTime(sMsgDateTime[0]);
	            messageInfo.setPneeddisp(pNeedDisp[0]);
	        }
	        
	        String phoneNumber = null;
	        phoneNumber = ConversationUtils.getPhoneNumberFromTransferId(trsfId);
	        // Any non-empty number is saved or updated as a stranger contact, before the blacklist
	        // check.
	        if(!TextUtils.isEmpty(phoneNumber)){
	        	ContactManager.getInstance().saveOrUpdateStrangerByNum(phoneNumber, true);
	        }
	     //拒绝黑名单
			if(phoneNumber !=null && UIUtity.checkPhoneIsBlack(phoneNumber)){
				// A blacklisted sender is rejected but processing continues, so a Share message is
				// still stored and shown with the cancelled status.
				shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVE_INVITE);
				FileTransferAdapter.getInstance().reject(shareInfo.getFileTransferID());
			}
			//存储控件不足
	        long availableBlocksSDCard = FileUtils.getInstance().getavailableBlocksSDCard();
            // The space check is independent of the blacklist result; it compares the engine's
            // file size with the value FileUtils reports for the SD card.
            if(FileTransferAdapter.getInstance().getFileSize(trsfId) > availableBlocksSDCard){
            	shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVE_INVITE);
    			FileTransferAdapter.getInstance().reject(shareInfo.getFileTransferID());
    			Toast.makeText(ConfigurationManager.getInstance().getContext(),
    					R.string.sdcard_low_memory, Toast.LENGTH_LONG).show();
    	    }
	        // The entry is added even for rejected invites, so status queries on this map see the
	        // cancelled state.
	        if(mMapMessageInfo != null && messageInfo != null){
	        	mMapMessageInfo.put(trsfId, messageInfo);
	        }
	        
			Log.i(TAG, "add new message type:" + messageInfo.getType());

			// The lock taken here is released in onFileRecvDone, onFileCanceled and the receiver
			// branch of onFileReleased.
			ImWifiManager.getInstance().acquireWifiLock();

	        // Push-to-talk files are accepted at once unless rejected above, and are stored only
	        // when the file is done.
	        if (isPtt) {
		       if (shareInfo.getTransferStatus() != TransferStatus.FILE_CANCEL_RECEIVE_INVITE) {
			       acceptInvatation(trsfId);
		       }
	        }else {
	        	//将接收到的文件添加到数据库并刷新显示在会话列表上
			   addRecvMessageIntoDB(trsfId, messageInfo);
			   // Runs after the insert, so the resume record uses whatever id the insert left on
			   // shareInfo, with the progress already found.
			   FileTransResumeManager.getInstance().recordOnRevInvite(shareInfo.getId(), trsfIdStr, trsfSize);
			   // Auto-accept happens only when the invite was not rejected above and the
			   // auto-receive setting is on.
			   if(shareInfo.getTransferStatus() != TransferStatus.FILE_CANCEL_RECEIVE_INVITE && ConfigurationManager.getInstance().getEnableConfigNameAutoReceiveFile()){
				   //自动接收文件
				   acceptInvatation(trsfId);
			   }
			   sendNewMessage(conversationInfo.getId(), messageInfo);
		    }
		}
	}

	/**
	 * The DAO returns a ShareInfo whose id is above 0 when a matching row already exists; that is
	 * treated as a duplicate.
	 */
	private boolean isDuplicateInvite(ShareInfo newShareInfo) {
		boolean res = false;
		ShareInfo duplicateShareInfo = MessageLogManager.getInstance().getShareDAO().getDuplicateShareInfo(newShareInfo);
		if(duplicateShareInfo.getId()  > 0){
			LoggerUtil.d("IS",TAG,"isDuplicateInvite","shareInfo="+duplicateShareInfo);
			return true;
		}
		return res;
	}

	/**
	 * Handles an older invite the DAO reports as no longer valid. If it is not in memory, its row
	 * becomes FILE_PEER_CANCEL_SENDING and the engine releases its id. Otherwise deleteMessage
	 * cancels it by status, drops it from the map and deletes its rows, and the message manager
	 * removes the message too.
	 */
	private void releaseInvalidInvite(ShareInfo newShareInfo) {
		ShareInfo shareInfo = MessageLogManager.getInstance().getShareDAO().getInvalidShareInfo(newShareInfo);
		if(shareInfo.getId() > 0){
			LoggerUtil.d("FT",TAG,"releaseInvalidInvite","shareInfo="+shareInfo);
			MessageInfo msgInfo = mMapMessageInfo.get(shareInfo.getFileTransferID());
			if(msgInfo == null){
				shareInfo.setTransferStatus(TransferStatus.FILE_PEER_CANCEL_SENDING);
				modifyMessageInDB(shareInfo);
				FileTransferAdapter.getInstance().release(shareInfo.getFileTransferID());
				LoggerUtil.d("FT",TAG,"releaseInvalidInvite","after release shareInfo="+shareInfo);
			}else{
				deleteMessage(msgInfo);
				MessageManager.getInstance().delMsgById(msgInfo.getId());
			}
			
		}
	}

	/**
	 * The record is looked up by the engine's string id; no record gives 0, so the transfer starts
	 * from the beginning.
	 */
	private long getRevFileSize(String dwTrsfId) {
		FileTransRecord record = FileTransResumeManager.getInstance().getTransByTransId(dwTrsfId, false);
		return record==null ? 0:record.getProgress();
	}

	/**
	 * Helper for addRecvMessage, returning only the final path segment.
	 */
	private static String lastPathSegment(String name) {
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}

	/**
	 * Removes every in-memory transfer of one conversation. Each match is stopped according to its
	 * status, a partly received file is deleted, its rows and resume record are removed, and the
	 * iteration restarts from the start after each removal. The loop ends after a pass with no
	 * match; conversation id 0 does nothing, and entries without a share stay.
	 */
	public void delAllMessageByConversation(long conversationId) {
		if(conversationId != 0){
			Iterator< Map.Entry<Long, MessageInfo>> iter = mMapMessageInfo.entrySet().iterator();   
			while (iter.hasNext()) {
			       Map.Entry<Long, MessageInfo>  entry = iter.next();   
			       MessageInfo messageInfo = entry.getValue(); 
			       if(messageInfo != null && messageInfo.getConversationId() == conversationId){
			    	   ShareInfo shareInfo = messageInfo.getShareInfo();
			   		if(shareInfo != null){
			   			int status = shareInfo.getTransferStatus();
			   			switch (status) {
						case TransferStatus.FILE_SEND_WAIT:
							FileTransferAdapter.getInstance().cancel(shareInfo.getFileTransferID());
							shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SEND);
							break;
						case TransferStatus.FILE_RECEIVE_INVITE:
							shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVE_INVITE);
							FileTransferAdapter.getInstance().reject(shareInfo.getFileTransferID());
							break;
						case TransferStatus.FILE_SENDING:
							shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SENDING);
							FileTransferAdapter.getInstance().release(shareInfo.getFileTransferID());
							break;
						case TransferStatus.FILE_ACCEPT_RECEIVE_INVITE:
						case TransferStatus.FILE_RECEIVING:	
							shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVING);
							FileUtils.deleteFile(shareInfo.getFilePath());
							FileTransferAdapter.getInstance().release(shareInfo.getFileTransferID());
							break;
						default:
							break;
						}
			   			deleteMessageInDB(messageInfo);
			   			deleteMessageInDB(shareInfo);
			   			fileTransResume.clear(shareInfo.getId());
						iter.remove();
						iter = mMapMessageInfo.entrySet().iterator();
			   		}
			       }
			}
		}
	}

	/**
	 * Same status transitions as delAllMessageByConversation, but rows and map entries are kept
	 * and updated instead of deleted, and partial files are left on disk.
	 */
	public void releaseAllMessageByConversation(long conversationId) {
		if(conversationId != 0){
			Iterator< Map.Entry<Long, MessageInfo>> iter = mMapMessageInfo.entrySet().iterator();   
			while (iter.hasNext()) {
			       Map.Entry<Long, MessageInfo>  entry = iter.next();   
			       MessageInfo messageInfo = entry.getValue(); 
			       if(messageInfo != null && messageInfo.getConversationId() == conversationId){
			    	   ShareInfo shareInfo = messageInfo.getShareInfo();
			   		if(shareInfo != null){
			   			int status = shareInfo.getTransferStatus();
			   			switch (status) {
						case TransferStatus.FILE_SEND_WAIT:
							FileTransferAdapter.getInstance().cancel(shareInfo.getFileTransferID());
							shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SEND);
							break;
						case TransferStatus.FILE_RECEIVE_INVITE:
							shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVE_INVITE);
							FileTransferAdapter.getInstance().reject(shareInfo.getFileTransferID());
							break;
						case TransferStatus.FILE_SENDING:
							shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SENDING);
							FileTransferAdapter.getInstance().release(shareInfo.getFileTransferID());
							break;
						case TransferStatus.FILE_ACCEPT_RECEIVE_INVITE:
						case TransferStatus.FILE_RECEIVING:	
							shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVING);
							FileTransferAdapter.getInstance().release(shareInfo.getFileTransferID());
							break;
						default:
							break;
						}
			   			
			   			modifyMessageInDB(messageInfo);
			   			modifyMessageInDB(shareInfo);
			   		}
			       }
			}
		}
	}

	/**
	 * Stops one message's transfer according to its status and deletes its message row, share row
	 * and resume record. Every branch, including finished statuses, drops the map entry keyed by
	 * the share's current transfer id. A null message or a message without a share does nothing.
	 */
	public void deleteMessage(MessageInfo messageInfo) {
		if(messageInfo != null){
			ShareInfo shareInfo = messageInfo.getShareInfo();
	   		if(shareInfo != null){
	   			int status = shareInfo.getTransferStatus();
	   			switch (status) {
				case TransferStatus.FILE_SEND_WAIT:
					FileTransferAdapter.getInstance().cancel(shareInfo.getFileTransferID());
					shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SEND);
					if(mMapMessageInfo.containsKey(shareInfo.getFileTransferID())){
						mMapMessageInfo.remove(shareInfo.getFileTransferID());
					}
					break;
				case TransferStatus.FILE_RECEIVE_INVITE:
					shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVE_INVITE);
					FileTransferAdapter.getInstance().reject(shareInfo.getFileTransferID());
					if(mMapMessageInfo.containsKey(shareInfo.getFileTransferID())){
						mMapMessageInfo.remove(shareInfo.getFileTransferID());
					}
					break;
				case TransferStatus.FILE_SENDING:
					shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SENDING);
					FileTransferAdapter.getInstance().release(shareInfo.getFileTransferID());
					if(mMapMessageInfo.containsKey(shareInfo.getFileTransferID())){
						mMapMessageInfo.remove(shareInfo.getFileTransferID());
					}
					break;
				case TransferStatus.FILE_ACCEPT_RECEIVE_INVITE:
				case TransferStatus.FILE_RECEIVING:	
					shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVING);
					FileUtils.deleteFile(shareInfo.getFilePath());
					FileTransferAdapter.getInstance().release(shareInfo.getFileTransferID());
					if(mMapMessageInfo.containsKey(shareInfo.getFileTransferID())){
						mMapMessageInfo.remove(shareInfo.getFileTransferID());
					}
					break;
				default:
					if(mMapMessageInfo.containsKey(shareInfo.getFileTransferID())){
						mMapMessageInfo.remove(shareInfo.getFileTransferID());
					}
					break;
				}
	   			deleteMessageInDB(messageInfo);
	   			deleteMessageInDB(shareInfo);
	   			fileTransResume.clear(shareInfo.getId());
	   		}
		}
	}
	/**
	 * Returns false in every case.
	 */
	public boolean checkImFileActive(){
		return false;
	}
	/**
	 * Stops every mapped transfer still in an active status, across all conversations, persisting
	 * the cancelled status and restarting the iteration after each removal. Entries in finished
	 * statuses stay in the map.
	 */
	public void rejectAllMessage(){
		Iterator< Map.Entry<Long, MessageInfo>> iter = mMapMessageInfo.entrySet().iterator();   
		while (iter.hasNext()) {
		       Map.Entry<Long, MessageInfo>  entry = iter.next();   
		       MessageInfo messageInfo = entry.getValue(); 
		       if(messageInfo != null ){
		    	   ShareInfo shareInfo = messageInfo.getShareInfo();
		   		if(shareInfo != null){
		   			int status = shareInfo.getTransferStatus();
		   			switch (status) {
					case TransferStatus.FILE_SEND_WAIT:
						FileTransferAdapter.getInstance().cancel(shareInfo.getFileTransferID());
						shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SEND);
						modifyMessageInDB(shareInfo);
	   			        iter.remove();
	   			        iter = mMapMessageInfo.entrySet().iterator();
						break;
					case TransferStatus.FILE_SENDING:
						shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SENDING);
						FileTransferAdapter.getInstance().release(shareInfo.getFileTransferID());
						modifyMessageInDB(shareInfo);
	   			        iter.remove();
	   			        iter = mMapMessageInfo.entrySet().iterator();
						break;
					case TransferStatus.FILE_RECEIVE_INVITE:
						shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVE_INVITE);
						FileTransferAdapter.getInstance().reject(shareInfo.getFileTransferID());
						modifyMessageInDB(shareInfo);
	   			        iter.remove();
	   			        iter = mMapMessageInfo.entrySet().iterator();
						break;
					case TransferStatus.FILE_ACCEPT_RECEIVE_INVITE:
					case TransferStatus.FILE_RECEIVING:	
						shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVING);
						FileTransferAdapter.getInstance().release(shareInfo.getFileTransferID());
						modifyMessageInDB(shareInfo);
	   			        iter.remove();
	   			        iter = mMapMessageInfo.entrySet().iterator();
						break;
					default:
						break;
					}
		   		}
		       }
		}
	}
	/**
	 * True only for a share in FILE_RECEIVING whose stored path matches ignoring case; while
	 * receiving, that stored path is the temp path from addRecvMessage.
	 */
	public boolean checkFileIsReceiving(String filePath){
		if(filePath != null){
			Iterator< Map.Entry<Long, MessageInfo>> iter = mMapMessageInfo.entrySet().iterator();   
			while (iter.hasNext()) {
			       Map.Entry<Long, MessageInfo>  entry = iter.next();   
			       MessageInfo messageInfo = entry.getValue(); 
			       if(messageInfo != null){
			    	   ShareInfo shareInfo = messageInfo.getShareInfo();
			   		if(shareInfo != null){
				   		int status = shareInfo.getTransferStatus();
				   		if(TransferStatus.FILE_RECEIVING == status && shareInfo.getFilePath().equalsIgnoreCase(filePath)){
				   			return true;
				   		}
			   		}
			       }
			}
		}
		return false;
	}
	
	/**
	 * Ids 0 and -1 are treated as no conversation. Otherwise returns true at the first mapped
	 * message of that conversation in one of the five active statuses.
	 */
	public boolean isHasTransferringInConversation(long conversationInfoId){
		boolean res = false;
		if(conversationInfoId  == 0 || conversationInfoId == -1){
			return false;
		}
		Iterator<Long> it = mMapMessageInfo.keySet().iterator();
		while(it.hasNext()){
			long key = it.next();
			MessageInfo messageInfo = mMapMessageInfo.get(key);
			if(messageInfo != null && messageInfo.getConversationId() == conversationInfoId ){
				ShareInfo shareInfo = messageInfo.getShareInfo();
		   		if(shareInfo != null){
		   			int status = shareInfo.getTransferStatus();
		   			switch (status) {
					case TransferStatus.FILE_SEND_WAIT:
					case TransferStatus.FILE_SENDING:
					case TransferStatus.FILE_RECEIVE_INVITE:
					case TransferStatus.FILE_ACCEPT_RECEIVE_INVITE:
					case TransferStatus.FILE_RECEIVING:	
						return true;
					default:
						break;
					}
		   		}
			}
			
		}
		return res;
		
	}
	
	/**
	 * Checks the share table rather than the map, passing the literal status list "0,3"; any
	 * matching row for this path and peer counts.
	 */
	public boolean isInTransing(MessageConversationInfo conversationInfo,String pcUri,String filepath){
		MessageInfo msg = query(conversationInfo,pcUri,filepath,"0,3");
		return msg != null;
	}
	
	/**
	 * Takes the first share row with exactly this path and loads its message by id; no row, or a
	 * null cursor, gives null. The cursor is closed on both branches.
	 */
	public MessageInfo query(String filePath){
		MessageInfo info = null;
		ContentResolver contentResolver = RCSApplication.getInstance().getContentResolver();
		Cursor shareCursor = contentResolver.query(RCSTables.TShare.CONTENT_URI, null, "FILE_PATH=?", new String[]{filePath}, null);
        if(shareCursor != null){
    		if(shareCursor.getCount() > 0){
    			shareCursor.moveToFirst();
    			ShareInfo shareInfo = new ShareInfo(shareCursor);
    			closeCursor(shareCursor);
    			info = MessageLogManager.getInstance().getMessageInfoById(shareInfo.getMessageInfoId());
    		}else{
    			closeCursor(shareCursor);
    		}
        }
		return info;
	}
	/**
	 * The status text is joined into the selection inside "in (...)", so callers pass
	 * comma-separated values; path and URI are bound as arguments.
	 */
	public MessageInfo query(MessageConversationInfo conversationInfo,String pcUri,String filepath,String status) {
		MessageInfo info = null;
		ContentResolver contentResolver = RCSApplication.getInstance().getContentResolver();
		Cursor shareCursor = contentResolver.query(RCSTables.TShare.CONTENT_URI, null, "FILE_PATH=? and PEER_URI=? and " 
		+ "TRANSFERSTATUS in (" + status+")", new String[]{filepath,pcUri}, null);
        if(shareCursor != null){
    		if(shareCursor.getCount() > 0){
    			shareCursor.moveToFirst();
    			ShareInfo shareInfo = new ShareInfo(shareCursor);
    			closeCursor(shareCursor);
    			info = MessageLogManager.getInstance().getMessageInfoById(shareInfo.getMessageInfoId());
    		}else{
    			closeCursor(shareCursor);
    		}
        }
		return info;
	
	}

	/**
	 * Closes only non-null cursors that are still open, so repeated calls are harmless.
	 */
	private void closeCursor(Cursor cursor) {
		if(cursor != null){
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
		
	}

	/**
	 * Rewrites every stored share in an active status to its cancelled counterpart, using the same
	 * mapping as the in-memory cleanups. The engine and the map are not touched. If the status
	 * query throws RCSException, the list stays null and the method returns.
	 */
	public void releaseAllInDB() {
		LoggerUtil.d("FT",TAG,"releaseAllInDB",null);
		ShareDAO shareDao = MessageLogManager.getInstance().getShareDAO();
		List<ShareInfo> shares = null;
		try {
			shares = shareDao.getShareInfosByStatus(new int[]{TransferStatus.FILE_SEND_WAIT
					,TransferStatus.FILE_SENDING
					,TransferStatus.FILE_RECEIVE_INVITE
					,TransferStatus.FILE_RECEIVING
					,TransferStatus.FILE_ACCEPT_RECEIVE_INVITE});
		} catch (RCSException e) {
			Log.d(TAG, e.getMessage());
		}
		if(null == shares){
			Log.d(TAG, "null == shares");
			return;
		}
		Log.d(TAG, "shares" + shares.size());
		for(ShareInfo shareInfo : shares){
			int status = shareInfo.getTransferStatus();
			Log.d(TAG, "oldstatus:" + status);
			switch (status) {
			case TransferStatus.FILE_SEND_WAIT:
				shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SEND);
				break;
			case TransferStatus.FILE_RECEIVE_INVITE:
				shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVE_INVITE);
				break;
			case TransferStatus.FILE_SENDING:
				shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_SENDING);
				break;
			case TransferStatus.FILE_ACCEPT_RECEIVE_INVITE:
			case TransferStatus.FILE_RECEIVING:	
				shareInfo.setTransferStatus(TransferStatus.FILE_CANCEL_RECEIVING);
				break;
			default:
				break;
			}
			Log.d(TAG, "newstatus:" + shareInfo.getTransferStatus());
			shareDao.modify(shareInfo);
		}
	}

	/**
	 * Sends a stored share again and returns true only when it resumed. With no resume record, or
	 * after the peer refused the invite, a new transfer and record are made. Otherwise the engine
	 * resumes with the stored string id and returns the new numeric id through pcSdpTrsfId.
	 * Example: record present and status FILE_PEER_CANCEL_SENDING resumes and returns true.
	 */
	public boolean retry(MessageInfo msgInfo) {
		// msgInfo and its share must be non-null; neither is checked.
		ShareInfo shareInfo = msgInfo.getShareInfo();
		int transferStatus = shareInfo.getTransferStatus();
		FileTransRecord record = FileTransResumeManager.getInstance().getTransId(shareInfo.getId());
		// The previous status is captured above before being overwritten, because the branch and
		// the return value depend on it.
		shareInfo.setTransferStatus(TransferStatus.FILE_SEND_WAIT);
		if(record==null || transferStatus == TransferStatus.FILE_PEER_CANCEL_RECEIVE_INVITE){//重启或重发
			long transId = FileTransferAdapter.getInstance().trsf(0, shareInfo.getPeerUri(), shareInfo.getFilePath(), FileTransUtils.getFileTypeFromFileName(shareInfo.getFileName()));
			shareInfo.setFileTransferID(transId);
			FileTransResumeManager.getInstance().record(shareInfo.getId(),FileTransferAdapter.getInstance().getTrsfID(transId));
		}else{//断点续传 发送文件
			long[] pcSdpTrsfId = new long[1];
			FileTransferAdapter.getInstance().resumeTrsf(0, shareInfo.getPeerUri(), shareInfo.getFilePath(),
					FileTransUtils.getFileTypeFromFileName(shareInfo.getFileName()),pcSdpTrsfId,record.getDwtrsfid());
			shareInfo.setFileTransferID(pcSdpTrsfId[0]);
			FileTransResumeManager.getInstance().record(shareInfo.getId(),record.getDwtrsfid());
		}
		// Registered under the new transfer id; any older key for this message stays in the map.
		mMapMessageInfo.put(shareInfo.getFileTransferID(), msgInfo);
		modifyMessageInDB(shareInfo);
		return record!=null && transferStatus != TransferStatus.FILE_PEER_CANCEL_RECEIVE_INVITE;
	}

	
	/**
	 * Set in the constructor to the shared resume manager.
	 */
	private FileTransResumeManager fileTransResume =null;
	/**
	 * Created when the class loads, so getInstance finds it already present.
	 */
	private static FileTransMsgManager mInstanse = new FileTransMsgManager();
	public long mTransferID = -1;
	/**
	 * Log tag taken from the class's simple name.
	 */
	private static String TAG =FileTransMsgManager.class.getSimpleName();
}
