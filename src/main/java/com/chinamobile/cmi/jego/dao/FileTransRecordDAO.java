/*
 * Stores and reads file-transfer records through the application's content resolver, by share id
 * or by transfer id (DWTRSFID). A single eagerly built instance is shared. Insert sets the row id
 * on the record, lookups return the first matching row or null, and progress updates can only
 * raise the stored value.
 */
package com.chinamobile.cmi.jego.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.bean.message.FileTransRecord;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.util.LoggerUtil;

/*
 * FileTransRecordDAO implements data access object pattern for FileTransRecord entity
 */
public class FileTransRecordDAO {
	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private static FileTransRecordDAO model = new FileTransRecordDAO();

	private static final String TAG = "FileTransRecordDAO";

	private FileTransRecordDAO() {
	}

	public static FileTransRecordDAO getInstance() {
		return model;
	}

	public FileTransRecord add(FileTransRecord record) {
		LoggerUtil.d("FT", TAG, "add", "record=" + record);
		Uri uri = RCSApplication
				.getInstance()
				.getContentResolver()
				.insert(RCSTables.TFileTransRecord.CONTENT_URI,
						record.toContentValues());
		// The new row's id is the last segment of the returned URI, and it is written back onto
		// the passed record.
		long id = ContentUris.parseId(uri);
		record.setId(id);
		return record;
	}

	/*
	 * get FileTransRecord by share ID
	 */
	public FileTransRecord getByShareID(FileTransRecord object) {
		LoggerUtil.d("FT", TAG, "getByShareID", "object=" + object);
		Cursor cursor = null;
		FileTransRecord fileTransRecord = null;
		try {
		    cursor = RCSApplication
	                .getInstance()
	                .getContentResolver()
	                .query(RCSTables.TFileTransRecord.CONTENT_URI, null,
	                        "SHARE_ID=? ",
	                        new String[]{object.getShareId()}, null);
	        if (cursor != null) {
	            cursor.moveToFirst();

	            // The loop body breaks at once, so it acts as "if not empty": only the first row
	            // becomes the result.
	            while (!cursor.isAfterLast()) {
	                fileTransRecord = new FileTransRecord(cursor);
	                break;
	            }
	        }
		} catch (Exception e) {
		    // lookup failure yields null
		    LoggerUtil.e("FT", TAG, "getByShareID", e.toString());
		}finally{
		    if (cursor != null && !cursor.isClosed())
		        cursor.close();
		}
        
		// Null when there is no match or the query failed.
		return fileTransRecord;
	}

	/*
	 * get FileTransRecord by dwtrsfid
	 */
	public FileTransRecord getByDwtrsfid(FileTransRecord object) {
		LoggerUtil.d("FT", TAG, "getByDwtrsfid", "object=" + object);
		Cursor cursor = null;
		FileTransRecord fileTransRecord = null;
		try {
		    cursor = RCSApplication
	                .getInstance()
	                .getContentResolver()
	                .query(RCSTables.TFileTransRecord.CONTENT_URI, null,
	                        "DWTRSFID=?",
	                        new String[]{object.getDwtrsfid()},
	                        "PROGRESS");
	        if (cursor != null) {
	            cursor.moveToFirst();
	            
	            while (!cursor.isAfterLast()) {
	                fileTransRecord = new FileTransRecord(cursor);
	                break;
	            }
	        }
		} catch (Exception e) {
		    // lookup failure yields null
		    LoggerUtil.e("FT", TAG, "getByDwtrsfid", e.toString());
		}finally{
		    if (cursor != null && !cursor.isClosed())
		        cursor.close();
		}
	   
	    return fileTransRecord;
	}

	/*
	 * update progress
	 */
	public void updateRecord(FileTransRecord object) {
		LoggerUtil.d("FT", TAG, "getByDwtrsfid", "record=" + object);
		ContentValues values = new ContentValues();
		values.put("PROGRESS",
				Long.valueOf(object.getProgress()));
		RCSApplication
				.getInstance()
				.getContentResolver()
				.update(RCSTables.TFileTransRecord.CONTENT_URI,
						values,
						"DWTRSFID = ? and PROGRESS < ?",
						new String[] { String.valueOf(object.getDwtrsfid()),
								String.valueOf(object.getProgress()) });
	}

	/*
	 * Remove FileTransRecord by shareID
	 */
	public void removeByTransId(FileTransRecord record) {
		LoggerUtil.d("FT", TAG, "removeByTransId", "record=" + record);
		// Deletes every record with the given share id, even though the method name speaks of a
		// transfer id.
		RCSApplication.getInstance().getContentResolver()
				.delete(RCSTables.TFileTransRecord.CONTENT_URI,
						"SHARE_ID=?",
						new String[] { record.getShareId() });
	}
}
