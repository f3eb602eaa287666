/*
 * Defines the listener interface for instant-messaging events and a static slot that holds one
 * listener. Each interface method carries an event code through CallbackMethodAnnotation, and the
 * class declares the range 5000 to 6000. Every code shown lies inside that range, and no code is
 * used twice. setCallback stores the listener in the package-private field mCallback and replaces
 * any earlier one; nothing in this class reads that field. The error constants name the integer
 * codes 0 to 12.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackClassAnnotation;
import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

/**
 * The range bounds every eventCode in the interface below, so a new callback needs an unused code
 * between 5000 and 6000.
 */
@CallbackClassAnnotation(codeRangeBegin = 5000, codeRangeEnd = 6000)
public class MtcImCb {

	/**
	 * Contiguous codes 0 to 12. The failure callbacks pass errCode as a long, and comparing it
	 * with these int constants widens them automatically.
	 */
	public static final int MTC_IM_ERR_NO = 0;
	public static final int MTC_IM_ERR_AUTH_FAILED = 1;
	public static final int MTC_IM_ERR_SESS_TMR = 2;
	public static final int MTC_IM_ERR_FORBIDDEN = 3;
	public static final int MTC_IM_ERR_NOT_FOUND = 4;
	public static final int MTC_IM_ERR_NOT_ACPTED = 5;
	public static final int MTC_IM_ERR_TEMP_UNAVAIL = 6;
	public static final int MTC_IM_ERR_REQ_TERMED = 7;

	public static final int MTC_IM_ERR_INTERNAL_ERR = 8;
	public static final int MTC_IM_ERR_SRV_UNAVAIL = 9;
	public static final int MTC_IM_ERR_TIMEOUT = 10;
	public static final int MTC_IM_ERR_OFFLINE = 11;
	public static final int MTC_IM_ERR_OTHER = 12;

	/**
	 * Codes are unique but not declared in order: 5102 follows 5006, and 5105 and 5104 come before
	 * 5064. Scan the whole interface before you pick a new code.
	 */
	public interface Callback {

		@CallbackMethodAnnotation(eventCode = 5001)
		void mtcImCbPMsgRecvMsg(long msgId);

		@CallbackMethodAnnotation(eventCode = 5003)
		void mtcImCbPMsgRecvSmsInfo(long msgId);

		@CallbackMethodAnnotation(eventCode = 5004)
		void mtcImCbPMsgSendOk(long msgId);

		/**
		 * The failure event has the success event's msgId plus an errCode.
		 */
		@CallbackMethodAnnotation(eventCode = 5005)
		void mtcImCbPMsgSendFailed(long msgId, long errCode);

		/**
		 * Delivery events name the message by participant and global message id strings, not by
		 * the long value that the send calls return.
		 */
		@CallbackMethodAnnotation(eventCode = 5006)
		void mtcImCbPMsgDeliverOK(String partpId, String globleMsgId);

		@CallbackMethodAnnotation(eventCode = 5102)
		void mtcImCbPMsgDeliverFailed(String partpId, String globleMsgId);

		@CallbackMethodAnnotation(eventCode = 5007)
		void mtcImCbLMsgRecvMsg(long msgId);

		@CallbackMethodAnnotation(eventCode = 5013)
		void mtcImCbLMsgSendOk(long msgId);

		@CallbackMethodAnnotation(eventCode = 5014)
		void mtcImCbLMsgSendFailed(long msgId, long errCode);

		@CallbackMethodAnnotation(eventCode = 5015)
		void mtcImCbSessRecvIvt(long msgId);

		@CallbackMethodAnnotation(eventCode = 5019)
		void mtcImCbSessAcpted(long sessId);

		@CallbackMethodAnnotation(eventCode = 5020)
		void mtcImCbSessRejected(long sessId);

		@CallbackMethodAnnotation(eventCode = 5021)
		void mtcImCbSessCanceled(long sessId);

		@CallbackMethodAnnotation(eventCode = 5022)
		void mtcImCbSessReleased(long sessId, long errCode);

		@CallbackMethodAnnotation(eventCode = 5023)
		void mtcImCbSessPartpAddOk(long sessId, long partpId);

		@CallbackMethodAnnotation(eventCode = 5024)
		void mtcImCbSessPartpAddFailed(long sessId, long partpId, long errCode);

		@CallbackMethodAnnotation(eventCode = 5025)
		void mtcImCbSessPartpEplOk(long sessId, long partpId);

		@CallbackMethodAnnotation(eventCode = 5026)
		void mtcImCbSessPartpEplFailed(long sessId, long partpId, long errCode);

		@CallbackMethodAnnotation(eventCode = 5031)
		void mtcImCbFileAcpted(long fileId);

		@CallbackMethodAnnotation(eventCode = 5032)
		void mtcImCbFileRejected(long fileId);

		@CallbackMethodAnnotation(eventCode = 5033)
		void mtcImCbFileCanceled(long fileId);

		@CallbackMethodAnnotation(eventCode = 5034)
		void mtcImCbFileReleased(long fileId, long errCode);

		/**
		 * Progress is reported as an amount so far and a total. A percentage is sentSize * 100 /
		 * totalSize, for example 512 of 2048 gives 25. Check for a totalSize of 0 before dividing.
		 */
		@CallbackMethodAnnotation(eventCode = 5035)
		void mtcImCbFileSending(long fileId, long sentSize, long totalSize);

		/**
		 * The success event carries status and desc longs rather than an error code.
		 */
		@CallbackMethodAnnotation(eventCode = 5036)
		void mtcImCbFileSendOk(long fileId, long status, long desc);

		@CallbackMethodAnnotation(eventCode = 5037)
		void mtcImCbFileSendFailed(long fileId, long errCode);

		@CallbackMethodAnnotation(eventCode = 5038)
		void mtcImCbFileRecvIvt(long fileId);

		@CallbackMethodAnnotation(eventCode = 5039)
		void mtcImCbFileRecving(long fileId, long recvSize, long totalSize);

		@CallbackMethodAnnotation(eventCode = 5040)
		void mtcImCbFileRecvDone(long fileId, long status, long ifileId);

		@CallbackMethodAnnotation(eventCode = 5042)
		void mtcImCbIShareRecvIvt(long shareId);

		@CallbackMethodAnnotation(eventCode = 5043)
		void mtcImCbIShareAcpted(long shareId);

		@CallbackMethodAnnotation(eventCode = 5044)
		void mtcImCbIShareRejected(long shareId);

		@CallbackMethodAnnotation(eventCode = 5045)
		void mtcImCbIShareCanceled(long shareId);

		@CallbackMethodAnnotation(eventCode = 5046)
		void mtcImCbIShareReleased(long shareId, long errCode);

		@CallbackMethodAnnotation(eventCode = 5047)
		void mtcImCbIShareSending(long shareId, long sentSize, long totalSize);

		@CallbackMethodAnnotation(eventCode = 5048)
		void mtcImCbIShareSendOk(long shareId, long status, long desc);

		@CallbackMethodAnnotation(eventCode = 5049)
		void mtcImCbIShareSendFailed(long shareId, long errCode);

		@CallbackMethodAnnotation(eventCode = 5057)
		void mtcImCbSessMsgRecvMsg(long sessId, long msgId);

		@CallbackMethodAnnotation(eventCode = 5058)
		void mtcImCbIShareRecving(long shareId, long recvSize, long totalSize);

		@CallbackMethodAnnotation(eventCode = 5059)
		void mtcImCbIShareRecvDone(long shareId, long status, long ifileId);

		@CallbackMethodAnnotation(eventCode = 5060)
		void mtcImCbSessPartpUpted(long sessId, long partpId);

		@CallbackMethodAnnotation(eventCode = 5061)
		void mtcImCbSessMsgSendOk(long sessId, long msgId);

		@CallbackMethodAnnotation(eventCode = 5062)
		void mtcImCbSessMsgSendFailed(long sessId, long msgId, long errCode);

		/**
		 * This event and the three after it have the same two-string signature; only the codes
		 * 5063, 5105, 5104 and 5064 tell them apart.
		 */
		@CallbackMethodAnnotation(eventCode = 5063)
		void mtcImCbSessMsgDeliverOk(String globleMsgId, String accept);

		@CallbackMethodAnnotation(eventCode = 5105)
		void mtcImCbSetSessMsgDisplayOk(String globleMsgId, String accept);

		@CallbackMethodAnnotation(eventCode = 5104)
		void mtcImCbSetPMsgDeliverOk(String globleMsgId, String accept);

		@CallbackMethodAnnotation(eventCode = 5064)
		void mtcImCbSessMsgDisplayOk(String globleMsgId, String accept);

		@CallbackMethodAnnotation(eventCode = 5065)
		void mtcImCbSessMsgRecvComposingStat(long sessId, boolean isComposing);

		@CallbackMethodAnnotation(eventCode = 5066)
		void mtcImCbPMsgRecvComposingStat(long msgId, boolean isComposing);

		@CallbackMethodAnnotation(eventCode = 5067)
		void mtcImCbSessRinging(long sessHdl);

		/**
		 * The SendLast events for files and image shares have the same parameters as the matching
		 * SendOk events but their own codes, 5100 and 5101.
		 */
		@CallbackMethodAnnotation(eventCode = 5100)
		void mtcImCbFileSendLast(long fileId, long status, long desc);

		@CallbackMethodAnnotation(eventCode = 5101)
		void mtcImCbIShareSendLast(long shareId, long status, long desc);

		@CallbackMethodAnnotation(eventCode = 5103)
		void mtcImCbPMsgRecvLocalInfo(long msgId);

		@CallbackMethodAnnotation(eventCode = 5051)
		void mtcImCbDeferRetrieveOk(long defers);

		@CallbackMethodAnnotation(eventCode = 5052)
		void mtcImCbDeferRetrieveFailed(long defers, long errCode);

	}
	/**
	 * The field is static and package-private, so one listener serves the whole process and any
	 * class in this package can read it. A null passed to setCallback is stored as is.
	 */
	static Callback mCallback;

	/**
	 * Overwrites the field with no null check and no synchronization, so the last call wins.
	 * Without some other ordering, a write made on one thread may not be seen on another thread.
	 */
	public static void setCallback(Callback callback) {
		mCallback = callback;
	}
}
