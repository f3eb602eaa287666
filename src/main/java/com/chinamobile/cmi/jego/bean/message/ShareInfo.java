/*
 * Holds one shared file's metadata and transfer state, and maps it to and from database rows
 * through two Cursor constructors and toContentValues. The full constructor passes time, message
 * id and read status to BaseInfo and keeps the file and peer fields itself. The BaseInfo overrides
 * return constant values. fileTransferIDBack, transDate, shareStateCode, isloadimage and isSend
 * live only in memory, because no row mapping reads or writes them.
 */
package com.chinamobile.cmi.jego.bean.message;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.Date;

/**
 * 描述：分享的实体信息
 */

public class ShareInfo extends BaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 主键 */
	private long id;
	/** 文件传输标识 */
	private long fileTransferID;

	/**
	 * A second transfer id kept next to fileTransferID; held in memory only.
	 */
	private long fileTransferIDBack;

	// 文件传输标识字符串
	private String fileTransferIDStr;

    public long getFileDuration() {
        return fileDuration;
    }

    public void setFileDuration(long fileDuration) {
        this.fileDuration = fileDuration;
    }

    /** 文件名称 */
	private String fileName;
	/** 文件路径 */
	private String filePath;
	/** 文件大小 */
	private long fileSize;
	/** 文件格式 */
	private String fileType;
	/** 传输进度 */
	private long transferProgress = 0;

    /**
     * In-memory flag only; neither Cursor constructor nor toContentValues touches it.
     */
    private boolean isloadimage;

    public void setTransDate(long date) {
        this.transDate = date;
    }

	/**
	 * Not loaded or saved with the row, so it stays 0 unless setTransDate is called.
	 */
	private long transDate;
	/** 传输状态 */
	private int transferStatus;
	/** 状态码 */
	private long transferStatusCode;

    public void setShareStateCode(int shareStateCode) {
        this.shareStateCode = shareStateCode;
    }

    /**
     * In-memory only; it stays 0 unless set through setShareStateCode.
     */
    private int shareStateCode;
	/** MessageInfo表外键 */
	private long messageInfoId;
	/** 对等方用户名称 */
	private String peerName;
	/** 对等方 */
	private String peerUri;
    /** 时长 */
	private long fileDuration;



	public int getShareStateCode() {
		return shareStateCode;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFileTransferID() {
		return fileTransferID;
	}

	public void setFileTransferID(long trsfId) {
		this.fileTransferID = trsfId;
	}

	public long getFileTransferIDBack() {
		return fileTransferIDBack;
	}

	public void setFileTransferIDBack(long fileTransferIDBack) {
		this.fileTransferIDBack = fileTransferIDBack;
	}

	public String getFileTransferIDStr() {
		return fileTransferIDStr;
	}

	public void setFileTransferIDStr(String trsfIdStr) {
		this.fileTransferIDStr = trsfIdStr;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long size) {
		this.fileSize = size;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getTransferProgress() {
		return transferProgress;
	}

	public void setTransferProgress(long transferProgress) {
		this.transferProgress = transferProgress;
	}

	public long getTransDate() {
		return transDate;
	}

	public void setTransferStatus(int transferStatus) {
		this.transferStatus = transferStatus;
	}

	public int getTransferStatus() {
		return transferStatus;
	}

	public void setTransferStatusCode(long transferStatusCode) {
		this.transferStatusCode = transferStatusCode;
	}

	public long getTransferStatusCode() {
		return transferStatusCode;
	}

	public void setMessageInfoId(long messageInfoid) {
		this.messageInfoId = messageInfoid;
	}

	/**
	 * Autoboxes the primitive field, so the returned Long is never null and is 0 when unset.
	 */
	public Long getMessageInfoId() {
		return messageInfoId;
	}

	public void setPeerName(String participantName) {
		this.peerName = participantName;
	}

	public String getPeerName() {
		return peerName;
	}

	public void setPeerUri(String participantUri) {
		this.peerUri = participantUri;
	}

	public String getPeerUri() {
		return peerUri;
	}

	/**
	 * Returns 0 for every share, whatever fileType holds.
	 */
	@Override
	public int getType() {
		return 0;
	}

	@Override
	public boolean isTransfering() {
		return false;
	}

	@Override
	public void getView(View resourceView, ViewGroup root, Activity context,
						boolean isInDeleteMode) {
	}

	@Override
	public String getContent() {
		return null;
	}

	@Override
	public View initView(ViewGroup row, Activity context) {
		return null;
	}

	@Override
	public void click(Activity context, View view) {

	}

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean isSend) {
        this.isSend = isSend;
    }
    private boolean isSend;
	/**
	 * Relies on BaseInfo's no-argument constructor; the file fields start as null or 0.
	 */
	public ShareInfo(){
		transferProgress = 0;
	}

    public boolean isIsloadimage() {
        return isloadimage;
    }

    public void setIsloadimage(boolean isloadimage) {
        this.isloadimage = isloadimage;
    }

    /**
     * Sets only name, path and type; peer, size, ids and status keep their defaults.
     */
    public ShareInfo(String filename,String filePath,String fileType){
		this.fileName = filename;
		this.filePath = filePath;
		this.fileType = fileType;
		transferProgress = 0;
	}


	/**
	 * messageId goes to BaseInfo, not to the messageInfoId field, so messageInfoId stays 0 here.
	 * fileType, id and transfer status also keep their defaults.
	 */
	public ShareInfo(String fileNameParam, String filePathParam, String peerNameParam, String peerUriParam, Date time, long fileTransferIdParam, long fileSizeParam,
					 long fileDurationParam, long messageId, int readStatus) {
		super(time, messageId, readStatus);
		this.peerName           = peerNameParam;
		this.fileName           = fileNameParam;
		this.filePath           = filePathParam;
		this.fileTransferID     = fileTransferIdParam;
		this.fileSize           = fileSizeParam;
        this.fileDuration       = fileDurationParam;
		this.peerUri            = peerUriParam;
	}

	@Override
	public String toString() {
		// Omits fileTransferIDStr, fileTransferIDBack and isloadimage.
		return "ShareInfo [id=" + id + ", fileTransferID=" + fileTransferID
				+ ", fileName=" + fileName + ", filePath=" + filePath
				+ ", fileSize=" + fileSize + ", fileType=" + fileType
				+ ", transferProgress=" + transferProgress + ", transDate="
				+ transDate + ", transferStatus=" + transferStatus
				+ ", transferStatus=" + transferStatus + ", transferStatusCode="
				+ transferStatusCode + ", messageInfoId=" + messageInfoId
				+ ", peerName=" + peerName + ", peerUri=" + peerUri
                + ", fileDuration=" + fileDuration+", shareStateCode=" + shareStateCode + ", isSend=" + isSend + "]";
	}

	/**
	 * The cursor must contain all thirteen named columns, with the row key under _id. BaseInfo
	 * state and the in-memory fields are not filled.
	 */
	public ShareInfo(Cursor cursor){
		this.id = cursor.getLong(cursor.getColumnIndex("_id"));
		this.fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
		this.fileSize = cursor.getLong(cursor.getColumnIndex("FILE_SIZE"));
		this.fileTransferID = cursor.getLong(cursor.getColumnIndex("FILETRANSFERID"));
		this.fileTransferIDStr = cursor.getString(cursor.getColumnIndex("FILETRANSFERIDSTR"));
		this.fileType = cursor.getString(cursor.getColumnIndex("FILE_TYPE"));
		this.transferStatus = cursor.getInt(cursor.getColumnIndex("TRANSFERSTATUS"));
		this.transferProgress = cursor.getLong(cursor.getColumnIndex("TRANSFERPROGRESS"));
		this.filePath= cursor.getString(cursor.getColumnIndex("FILE_PATH"));
		this.peerName= cursor.getString(cursor.getColumnIndex("PEER_NAME"));
		this.peerUri= cursor.getString(cursor.getColumnIndex("PEER_URI"));
		this.messageInfoId = cursor.getLong(cursor.getColumnIndex("MESSAGEINFOID"));
		this.fileDuration = cursor.getLong(cursor.getColumnIndex("FILE_DURATION"));
	}
	/**
	 * Same mapping as the other Cursor constructor except that the id comes from the TSAHRE_ID
	 * column. The boolean only selects this overload and is never read.
	 */
	public ShareInfo(Cursor cursor,boolean isNewNew){
		this.id = cursor.getLong(cursor.getColumnIndex("TSAHRE_ID"));
		this.fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
		this.fileSize = cursor.getLong(cursor.getColumnIndex("FILE_SIZE"));
		this.fileTransferID = cursor.getLong(cursor.getColumnIndex("FILETRANSFERID"));
		this.fileTransferIDStr = cursor.getString(cursor.getColumnIndex("FILETRANSFERIDSTR"));
		this.fileType = cursor.getString(cursor.getColumnIndex("FILE_TYPE"));
		this.transferStatus = cursor.getInt(cursor.getColumnIndex("TRANSFERSTATUS"));
		this.transferProgress = cursor.getLong(cursor.getColumnIndex("TRANSFERPROGRESS"));
		this.filePath= cursor.getString(cursor.getColumnIndex("FILE_PATH"));
		this.peerName= cursor.getString(cursor.getColumnIndex("PEER_NAME"));
		this.peerUri= cursor.getString(cursor.getColumnIndex("PEER_URI"));
		this.messageInfoId = cursor.getLong(cursor.getColumnIndex("MESSAGEINFOID"));
		this.fileDuration = cursor.getLong(cursor.getColumnIndex("FILE_DURATION"));
	}

	/**
	 * Writes the twelve columns the Cursor constructors read besides the id column; BaseInfo
	 * fields and the in-memory fields are not included.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("FILE_NAME", this.fileName);
		cv.put("FILE_SIZE", this.fileSize);
		cv.put("FILETRANSFERID", this.fileTransferID);
		cv.put("FILETRANSFERIDSTR", this.fileTransferIDStr);
		cv.put("FILE_TYPE", this.fileType);
		cv.put("TRANSFERSTATUS", this.transferStatus);
		cv.put("TRANSFERPROGRESS", this.transferProgress);
		cv.put("FILE_PATH", this.filePath);
		cv.put("PEER_NAME", this.peerName);
		cv.put("PEER_URI", this.peerUri);
		cv.put("MESSAGEINFOID", this.messageInfoId);
		cv.put("FILE_DURATION", this.fileDuration);
		return cv;
	}

}
