/*
 * Wraps the native MtcImFile file-transfer calls behind the ShareAdapter interface and hands out
 * one lazily created shared instance. Most methods pass their arguments to a single MtcImFile
 * call, log the call and its result through LoggerUtil under the "FT" tag, then return that result
 * or drop it. A transfer is addressed by a long handle that accept, reject, cancel, release and
 * the getters all take. Values the native layer writes back come through one- or two-element
 * arrays created here or by the caller. The static setFileGlobalArributes works from a message id
 * and fills a MessageInfo.
 */
package com.chinamobile.cmi.jego.app.file;

import com.chinamobile.cmi.jego.app.share.ShareAdapter;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcImFile;

import java.util.Date;

public class FileTransferAdapter implements ShareAdapter {

	private static final String TAG = "FileTransferAdapter";
	/**
	 * Shared instance, created by the first getInstance call and never reset afterwards.
	 */
	private static FileTransferAdapter mFileTransferAdapter;
	
	/***************get instance**start************************/
	
	public static FileTransferAdapter getInstance() {
		// Only the first call constructs the object; every later call gets the same one back.
		if(mFileTransferAdapter == null) {
			mFileTransferAdapter = new FileTransferAdapter();
		}
		return mFileTransferAdapter;
	}

	/***************get instance**end************************/
	
	/**
	 * 文件传输功能
	 * @param dwCookie
	 * @param pcUri
	 * @param pcFileName
	 * @param pcFileType
	 * @return 文件传输ID
	 */
	public long trsf(long dwCookie, String pcUri, String pcFileName,
			String pcFileType) {
		// The native result is returned unchanged, and the log line comes after the call so that
		// it can record that result.
		long ret = MtcImFile.trsf(dwCookie, pcUri, pcFileName, pcFileType);
		LoggerUtil.d("FT", "MtcImFile", "trsf", "(dwCookie=" + dwCookie + ",pcUri=" + pcUri +
				",pcFileName=" + pcFileName + ",pcFileType=" + pcFileType + ")=" + ret);
		return ret;
	}
	
	/**
	 * 接受
	 */
	@Override
	public void accept(long dwTrsfId, String pcFileName) {
		// The native status code is only logged, not returned, so callers of accept cannot see
		// whether it failed.
		int ret = MtcImFile.accept(dwTrsfId, pcFileName);
		LoggerUtil.d("FT", "MtcImFile", "accept", "(dwTrsfId=" + dwTrsfId + ",pcFileName="
				+ pcFileName + ")=" + ret);
	}
	
	/**
	 * 拒绝
	 */
	@Override
	public void reject(long dwTrsfId) {
		int ret = MtcImFile.reject(dwTrsfId);
		LoggerUtil.d("FT", "MtcImFile", "reject", "(dwTrsfId=" + dwTrsfId + ")=" + ret);
	}
	
	/**
	 * Uses its own native call, separate from reject, and is not part of ShareAdapter, so only
	 * callers holding this concrete class can reach it.
	 */
	public void transferReject(long dwTrsfId) {
		int ret = MtcImFile.transferReject(dwTrsfId);
		LoggerUtil.d("FT", "MtcImFile", "transferReject", "(dwTrsfId=" + dwTrsfId + ")=" + ret);
	}
	
	/**
	 * 释放
	 */
	@Override
	public void release(long dwTrsfId) {
		int ret = MtcImFile.release(dwTrsfId);
		LoggerUtil.d("FT", "MtcImFile", "release", "(dwTrsfId=" + dwTrsfId + ")=" + ret);
	}
	
	/**
	 * 取消
	 */
	@Override
	public void cancel(long dwTrsfId) {
		int ret = MtcImFile.cancel(dwTrsfId);
		LoggerUtil.d("FT", "MtcImFile", "cancel", "(dwTrsfId=" + dwTrsfId + ")=" + ret);
	}
	
	/**
	 * 获取文件类型
	 */
	public String getFileType(long dwTrsfId) {
		String ret = MtcImFile.getType(dwTrsfId);
		LoggerUtil.d("FT", "MtcImFile", "getType", "(dwTrsfId=" + dwTrsfId + ")=" + ret);
		return ret;
	}
	
	/**
	 * 获取参与人类型
	 * @param dwTrsfId
	 */
	public long getParticipantType(long dwTrsfId) {
		long ret = MtcImFile.getPartpType(dwTrsfId);
		LoggerUtil.d("FT", "MtcImFile", "getPartpType", "(dwTrsfId=" + dwTrsfId + ")=" + ret);
		return ret;
	}
	
	/**
	 * 获取参与人信息
	 */
	@Override
	public ParticipantInfo getParticipantInfo(long dwTrsfId) {
		LoggerUtil.d("FT", TAG, "getParticipantInfo", "dwTrsfId=" + dwTrsfId);
    	// getPartp fills slot 0 with the display name and slot 1 with the URI. Its return value is
    	// ignored, so an unfilled slot stays null and is stored as null.
    	String[] sA = new String[2];
    	MtcImFile.getPartp(dwTrsfId, sA);
    	ParticipantInfo participant = new ParticipantInfo();
    	participant.setFriendlyName(sA[0]);
    	participant.setURI(sA[1]);
    	// The number is parsed out of the URI slot rather than being read from the native layer.
    	participant.setNumber(URIHelper.parseNumberFromUri(sA[1]));
    	LoggerUtil.d("FT", TAG, "getParticipantInfo", "ret participant=" + participant);
		return participant;
	}
	
	/**
	 * 获取发起者信息，结果写入sA（名称、URI）
	 * @param dwTrsfId
	 */
	public void getInitiatorInfo(long dwTrsfId, String[] sA) {
		LoggerUtil.d("FT", TAG, "getInitiatorInfo", "dwTrsfId=" + dwTrsfId);
		MtcImFile.getOrigPartp(dwTrsfId, sA);
		LoggerUtil.d("FT", "MtcImFile", "getOrigPartp", "ret name=" + sA[0] + ",uri=" + sA[1]);
	}
	
	/**
	 * 获取文件名
	 */
	@Override
	public String getFileName(long dwTrsfId) {
		LoggerUtil.d("FT", TAG, "getFileName", "dwTrsfId=" + dwTrsfId);
		String ret = MtcImFile.getName(dwTrsfId);
		LoggerUtil.d("FT", TAG, "getFileName", "ret " + ret);
		return ret;
	}
	
	/**
	 * 获取文件的大小
	 */
	@Override
	public int getFileSize(long dwTrsfId) {
		int ret = MtcImFile.getSize(dwTrsfId);
		LoggerUtil.d("FT", "MtcImFile", "getSize", "(dwTrsfId=" + dwTrsfId + ")=" + ret);
		return ret;
	}
	
	/**
	 * 获取文件的时间
	 * @param dwTrsfId
	 */
	public Date getDateTime(long dwTrsfId) {
		// One-element array that receives the time in seconds. It is scaled to milliseconds for
		// Date, so 60 seconds becomes 60000 ms.
		long[] lASec = new long[1];
		int ret = MtcImFile.getSecondOfDateTime(dwTrsfId, lASec);
		LoggerUtil.d("FT", "MtcImFile", "getDateTime", "(dwTrsfId=" + dwTrsfId + ")=" + ret);
		// new Date() starts at the current time, and it is kept for any nonzero result. A failed
		// lookup therefore returns "now" rather than null.
		Date date = new Date();
		if(ret == 0) {
			date.setTime(lASec[0] * 1000);
		} else if(1 == ret) {
			// Only a result of 1 is logged; other nonzero codes fall through silently.
			LoggerUtil.d("IS", TAG, "getImageRecvDate", "getDateTime fail ret = " + " MtcCli.ZFAILED");
		}
		
		return date;
	}
	
	/**
	 * 获取参与人列表ID
	 * @param dwTrsfId
	 */
	public long getParticipantListID(long dwTrsfId) {
		long ret = MtcImFile.getPartpLstId(dwTrsfId);
		LoggerUtil.d("FT", "MtcImFile", "getPartpLstId", "(dwTrsfId)=" + ret);
		return ret;
	}
	
	/**
	 * send and getFileDuration return 0, and startPlay returns false, without touching the native
	 * layer.
	 */
	@Override
	public long send(long dwCookie, String pcUri, String pcFileName,
			long duration) {
		return 0;
	}
	
	@Override
	public long getFileDuration(long dwTrsfId) {
		return 0;
	}
	
	@Override
	public boolean startPlay(String pcFileName) {
		return false;
	}
	
	@Override
	public void stopPlay(boolean needAbandonAudioFocus) {
	
	}
	
	/**
	 * Returns the native layer's string for the given handle as-is, after logging it.
	 */
	public String getTrsfID(long dwTrsfId) {
		String ret = MtcImFile.getTrsfID(dwTrsfId);
		LoggerUtil.d("FT", "MtcImFile", "getTrsfID", "(dwTrsfId=" + dwTrsfId + ")=" + ret);
		return ret;
	}

	/**
	 * 恢复传输
	 */
	public int resumeTrsf(long dwCookie,
			String pcUri,
			String pcFileName,
			String pcFileType,
			long[] pdwTrsfId,
			String pcSdpTrsfId) {
		// Unlike trsf, this returns an int status code. pdwTrsfId is passed as an array so the
		// native call can write into it.
		int ret = MtcImFile.resumeTrsf(dwCookie,
				pcUri,
				pcFileName,
				pcFileType,
				pdwTrsfId,
				pcSdpTrsfId);
		LoggerUtil.d("FT", "MtcImFile", "resumeTrsf", "(dwCookie=" + dwCookie + ",pcUri=" + pcUri +
				",pcFileName=" + pcFileName + ",pcFileType=" + pcFileType + ",pcSdpTrsfId=" + pcSdpTrsfId + ")=" + ret);
		return ret;
	}
	
	/**
	 * Takes a message id, not a transfer handle, and copies the global id and time into
	 * messageInfo only when the condition below holds.
	 */
	public static void setFileGlobalArributes(long messageId, MessageInfo messageInfo,
			boolean isRecieving) {
		boolean[] pNeedDisp = new boolean[1];
		int ret = MtcImFile.getIfNeedDisplay(messageId, pNeedDisp);
		LoggerUtil.d("IM", "MtcImFile", "getIfNeedDisplay", "(dwMsgId=" + messageId + ")=" + ret);
		LoggerUtil.d("IM", "MtcImFile", "getIfNeedDisplay", "ret pNeedDisp=" + pNeedDisp[0]);
		// && binds tighter than ||, so sends always proceed. Receives proceed only if the lookup
		// returned 0 and the display flag is true; for example, receiving with ret 0 and flag
		// false skips the copy.
		if(!isRecieving || 0 == ret && pNeedDisp[0]) {
			String[] sGlobalMsgId = new String[1];
			String[] sMsgDateTime = new String[1];
			
			// The return codes are logged but not checked, so messageInfo is updated even when a
			// lookup fails, possibly with null.
			ret = MtcImFile.getGlobalMsgId(messageId, sGlobalMsgId);
			LoggerUtil.d("IM", "MtcImFile", "getGlobalMsgId", "(dwMsgId=" + messageId + ")=" + ret);
			LoggerUtil.d("IM", "MtcImFile", "getGlobalMsgId", "ret sGlobalMsgId=" + sGlobalMsgId[0]);
			
			ret = MtcImFile.getGlobalMsgDateTime(messageId, sMsgDateTime);
			LoggerUtil.d("IM", "MtcImFile", "getGlobalMsgDateTime", "(dwMsgId=" + messageId + ")=" + ret);
			LoggerUtil.d("IM", "MtcImFile", "getGlobalMsgDateTime", "ret sMsgDateTime=" + sMsgDateTime[0]);
			
			messageInfo.setGlobalMessageId(sGlobalMsgId[0]);
			messageInfo.setGlobalMessageDateTime(sMsgDateTime[0]);
		}
	}
	
}
