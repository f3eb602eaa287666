/*
 * Reads and writes share (file and image transfer) records through the content provider at
 * RCSTables.TShare.CONTENT_URI. Rows become objects through ShareInfo's cursor constructor, and
 * objects become rows through toContentValues. Queries select rows by transfer status, by owning
 * message id, or by transfer id plus peer URI. add stores the provider-assigned row id on the
 * object, and modify and remove then match rows on that _id.
 */
package com.chinamobile.cmi.jego.dao;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareDAO {
	private static final String TAG = "ShareDAO";

	/**
	 * 传入传输状态值来生成不同的查询语句
	 */
	public List<ShareInfo> getShareInfosByStatus(int[] statuses)
			throws RCSException {
		// Results are collected before the query runs. If the query or a ShareInfo constructor
		// throws, the exception is logged and the rows read up to that point are still returned; a
		// null cursor ends the same way, as an empty list.
		List<ShareInfo> shareinfos = new ArrayList<ShareInfo>();
		Cursor cursor = null;
		try {

			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TShare.CONTENT_URI,
							null,
							getShareByTypeStr(statuses),
							null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ShareInfo shareinfo = new ShareInfo(cursor);
				shareinfos.add(shareinfo);
				cursor.moveToNext();
			}
		} catch (Exception e) {
		    LoggerUtil.e("FT", TAG, "getShareInfosByStatus", e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return shareinfos;
	}

	/**
	 * Builds an SQL IN clause from the status codes. For {3, 5} the loop writes "(3,5,", the
	 * trailing comma is deleted and ")" is appended, giving " TRANSFERSTATUS IN (3,5)". A null
	 * array is logged and returns a null selection.
	 */
	public String getShareByTypeStr(int[] statuses) {
		String selection = null;

		if (statuses == null) {
			LoggerUtil.d("FT", TAG, "getShareByTypeStr", "statuses is null");
		}
		else {
			LoggerUtil.d("FT", TAG, "getShareByTypeStr", "statuses=" + Arrays.toString(statuses));
			StringBuilder statebuilder = new StringBuilder();
			statebuilder.append("(");
			for (int status : statuses) {
				statebuilder.append(status);
				statebuilder.append(",");
			}
			statebuilder.deleteCharAt(statebuilder
					.lastIndexOf(","));
			statebuilder.append(")");
			selection = " TRANSFERSTATUS IN " + statebuilder.toString();

		}

		return selection;
	}

	/**
	 * Takes the new row id from the last path segment of the URI returned by the insert and writes
	 * it into the same object, so later modify or remove calls can target that row by _id.
	 */
	public ShareInfo add(ShareInfo object) throws RCSException {
		Uri uri = RCSApplication
				.getInstance()
				.getContentResolver()
				.insert(RCSTables.TShare.CONTENT_URI,
						object.toContentValues());
		long id = ContentUris.parseId(uri);
		object.setId(id);
		return object;
	}

	/**
	 * 查找该消息所有的相关文件传输操作
	 * 
	 * @param msgId
	 * @return null if msgId is -1 or 0
	 */
	public List<ShareInfo> getShareInfosByMessageId(long msgId) {
		LoggerUtil.d("FT", TAG, "getShareInfosByMessageId", "msgId=" + msgId);
		// Returns null for 0 and -1 but an empty list for a valid id with no matching rows, so
		// callers can tell "no message" apart from "no shares".
		if (msgId == -1 || msgId == 0) {
			return null;
		}
		Cursor cursor = null;
		List<ShareInfo> shares = new ArrayList<ShareInfo>();
		try {

			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TShare.CONTENT_URI,
							null,
							"MESSAGEINFOID = " + msgId,
							null, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					shares.add(new ShareInfo(cursor));
					cursor.moveToNext();
				}
			}
			return shares;
		} catch (Exception e) {
		    LoggerUtil.e("FT", TAG, "getShareInfosByMessageId", e.toString());
		    
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return shares;
	}

	public ShareInfo getDuplicateShareInfo(ShareInfo newShareInfo) {
		Cursor cursor = null;
		// When no row matches, the caller gets this fresh, unpopulated ShareInfo rather than null;
		// only the first matching row is ever used.
		ShareInfo shareInfo = new ShareInfo();
		// 该所有相关流程中 0状态并不考虑
		String where = "FILETRANSFERIDSTR =? AND "
				+ "PEER_URI =? AND "
				+ "TRANSFERSTATUS IN (?,?,?,?,?,?)";
		// Binds the incoming share's transfer id and peer URI plus the completed and cancelled
		// receive statuses for files and images, so a match means this transfer from this peer
		// already reached one of those states.
		String[] selectionArgs = { newShareInfo.getFileTransferIDStr(), newShareInfo.getPeerUri(),
				String.valueOf(TransferStatus.FILE_RECEIVE_COMPLETE),
				String.valueOf(TransferStatus.FILE_CANCEL_RECEIVE_INVITE),
				String.valueOf(TransferStatus.FILE_CANCEL_RECEIVING),
				String.valueOf(TransferStatus.IMAGE_RECVICER_RECEIVE_COMPLETE),
				String.valueOf(TransferStatus.IMAGE_RECVICER_CANCEL_INVITE),
				String.valueOf(TransferStatus.IMAGE_RECVICER_CANCEL_RECEIVING) };

		cursor = RCSApplication.getInstance().getContentResolver()
				.query(RCSTables.TShare.CONTENT_URI, null, where, selectionArgs, null);
		
		if (cursor != null) {
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				shareInfo = new ShareInfo(cursor);
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return shareInfo;
	}

	public ShareInfo getInvalidShareInfo(ShareInfo newShareInfo) {

		Cursor cursor = null;
		// Same lookup by transfer id and peer URI as getDuplicateShareInfo, but over the invite,
		// accepted and receiving statuses; an empty ShareInfo comes back when nothing matches.
		ShareInfo shareInfo = new ShareInfo();
		// 该所有相关流程中 0状态并不考虑
		String where = "FILETRANSFERIDSTR =? AND "
				+ "PEER_URI =? AND "
				+ "TRANSFERSTATUS IN (?,?,?,?,?,?)";
		String[] selectionArgs = { newShareInfo.getFileTransferIDStr(),
				newShareInfo.getPeerUri(),
				String.valueOf(TransferStatus.FILE_RECEIVE_INVITE),
				String.valueOf(TransferStatus.FILE_ACCEPT_RECEIVE_INVITE),
				String.valueOf(TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE),
				String.valueOf(TransferStatus.IMAGE_RECVICER_ACCEPT_INVITE),
				String.valueOf(TransferStatus.FILE_RECEIVING),
				String.valueOf(TransferStatus.IMAGE_RECVICER_RECEIVING) };
		cursor = RCSApplication.getInstance().getContentResolver()
				.query(RCSTables.TShare.CONTENT_URI, null, where, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				shareInfo = new ShareInfo(cursor);
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return shareInfo; 
	}

	public ShareInfo modify(ShareInfo shareInfo) {
		RCSApplication
				.getInstance()
				.getContentResolver()
				.update(RCSTables.TShare.CONTENT_URI,
						shareInfo.toContentValues(),
						"_id = " + shareInfo.getId(), null);
		return shareInfo;
	}

	public void remove(ShareInfo object) {
		RCSApplication
				.getInstance()
				.getContentResolver()
				.delete(RCSTables.TShare.CONTENT_URI,
						"_id = " + object.getId(), null);
	}
}
