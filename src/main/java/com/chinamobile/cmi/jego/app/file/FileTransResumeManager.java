/*
 * Persists, through FileTransRecordDAO, the link between a local file message id and the resume
 * reference the SDK reports, with transfer progress, so an interrupted transfer can be continued.
 * The local id is stored as the decimal string shareId and the SDK reference as dwtrsfid. Records
 * are queried by either key and removed by shareId.
 */
package com.chinamobile.cmi.jego.app.file;

import android.text.TextUtils;

import com.chinamobile.cmi.jego.bean.message.FileTransRecord;
import com.chinamobile.cmi.jego.dao.FileTransRecordDAO;
import com.chinamobile.cmi.jego.util.LoggerUtil;

/**
 * 文件传输恢复管理类
 * 
 */
public class FileTransResumeManager {
	public static final String TAG = FileTransResumeManager.class.getSimpleName();

	private static final FileTransResumeManager model = new FileTransResumeManager();

	public static FileTransResumeManager getInstance() {
		return model;
	}

	/**
	 * 记录ref 数据
	 * @param dwTrsfId  当前的transId
	 * @param trsfID    sdk回调过来的ref，用于sdk的恢复，也即：文件续传
	 */
	public void record(long dwTrsfId, String trsfID){
		LoggerUtil.d("FT",TAG,"record", "dwTrsfId=" + dwTrsfId + ",trsfID=" + trsfID);
		FileTransRecord record = new FileTransRecord();
		record.setDwtrsfid(trsfID);  //trsfID
		// The long becomes its decimal string, e.g. 42 becomes "42". getTransId and clear convert
		// the same way, so the keys match.
		record.setShareId(dwTrsfId+"");  // 文件msgId
		// Adds unconditionally, with no check for an existing record for this shareId.
		FileTransRecordDAO.getInstance().add(record);
	}
	/**
	 * 收到邀请时，记录ref 数据
	 * @param dwTrsfId  当前的transId
	 * @param trsfID    sdk回调过来的ref，用于sdk的恢复，也即：文件续传
     */
	public void recordOnRevInvite(long dwTrsfId, String trsfID,long progress){
		LoggerUtil.d("FT",TAG,"recordOnRevInvite", "dwTrsfId=" + dwTrsfId + ",trsfID=" + trsfID+ ",progress=" + progress);
		FileTransRecord record = new FileTransRecord();
		record.setProgress(progress);
		record.setDwtrsfid(trsfID);  //trsfID
		record.setShareId(dwTrsfId+"");  // 文件msgId
		record(record);
	}
	/**
	 * 集合record数据
	 * @param record record
	 */
	public void record(FileTransRecord record){
		FileTransRecordDAO.getInstance().add(record);
	}

	/**
	 * 更新数据
	 * @param dwTrsfId  当前的transId
	 * @param trsfID    sdk回调过来的ref，用于sdk的恢复，也即：文件续传
	 */
	public void record(long dwTrsfId, String trsfID,long progress){
		LoggerUtil.d("FT",TAG,"record", "dwTrsfId=" + dwTrsfId + ",trsfID=" + trsfID+ ",progress=" + progress);
		// A null or empty reference writes nothing.
		if(!TextUtils.isEmpty(trsfID)) {
			FileTransRecord record = new FileTransRecord();
			record.setProgress(progress);
			record.setDwtrsfid(trsfID);  //trsfID
			record.setShareId(dwTrsfId + "");  // 文件msgId
			// Insert-or-update: adds when no record has this shareId and otherwise updates the
			// existing one.
			if(getTransId(dwTrsfId)==null){
				record(record);
			}else {
				FileTransRecordDAO.getInstance().updateRecord(record);
			}
		}
	}

	/**
	 * 通过shareId获得记录
	 * @param shareId  msgId
	 * @return  返回FileTransRecord
     */
	public FileTransRecord getTransId(long shareId){
		FileTransRecord record = new FileTransRecord();
		// A probe record holding only the shareId serves as the query.
		record.setShareId(shareId + "");
		return FileTransRecordDAO.getInstance().getByShareID(record);
	}
	/**
	 * 通过transId获得记录
	 * @param trsId  sdk回调过来的ref
	 * @return  返回FileTransRecord
	 */
	public FileTransRecord getTransByTransId(String trsId,boolean isSender){
		FileTransRecord record = new FileTransRecord();
		record.setDwtrsfid(trsId);
		return FileTransRecordDAO.getInstance().getByDwtrsfid(record);
	}

	/**
	 * clear record
	 *
	 * @param  dwTrsId 文件msgId
	 */
	public void clear(long dwTrsId){
		FileTransRecord record = new FileTransRecord();
		record.setShareId("" + dwTrsId);
		// Deletes by shareId, the same key that record() stores.
		FileTransRecordDAO.getInstance().removeByTransId(record);
	}
}
