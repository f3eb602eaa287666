/*
 * Holds one file-transfer progress row: local id, share id, transfer-service id and progress
 * count. A record is built empty or from a Cursor row read by column name, and written back
 * through toContentValues. The id is loaded but not written, so callers handle the row key
 * themselves.
 */
package com.chinamobile.cmi.jego.bean.message;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * 传文件进度记录数据
 * 
 */
public class FileTransRecord implements Serializable
{
	/** 序列化Id */
	private static final long serialVersionUID = -8290796167484954815L;

	/** 唯一id */
	private long id;
	/** 共享ID */
	private String shareId = null;
	/** 传文件服务传送id */
	private String dwtrsfid = "0";
	/** 文件传送进度 */
	private long progress;

	/**
	 * 生成{@code FileTransRecord}的一个实例
	 * 
	 */
	public FileTransRecord()
	{
		progress = 0;
	}
	
	/**
	 * Columns are looked up by name, so the query behind the cursor must include _id, SHARE_ID,
	 * DWTRSFID and PROGRESS; each value read replaces the field's default.
	 */
	public FileTransRecord(Cursor cursor)
	{
		progress = 0;
		this.id = cursor.getInt(cursor.getColumnIndex("_id"));
		this.shareId = cursor.getString(cursor.getColumnIndex("SHARE_ID"));
		this.dwtrsfid = cursor.getString(cursor.getColumnIndex("DWTRSFID"));
		this.progress = cursor.getLong(cursor.getColumnIndex("PROGRESS"));
		
	}

	/**
	 * 获取本地唯一id
	 * 
	 * @return
	 */
	public long getId()
	{
		return id;
	}

	/**
	 * 设置本地唯一id
	 * 
	 * @param id
	 */
	public void setId(long id)
	{
		this.id = id;
	}

	/**
	 * 获取传文件进度
	 * 
	 * @return
	 */
	public long getProgress()
	{
		return progress;
	}
	/**
	 * 设置传文件进度。
	 * 
	 * @param progress
	 */
	public void setProgress(long progress)
	{
		this.progress = progress;
	}
	/**
	 * 获取传文件服务传送id
	 * 
	 * @return
	 */
	public String getDwtrsfid()
	{
		return this.dwtrsfid;
	}

	/**
	 * 设置传文件服务传送id
	 * 
	 * @param id
	 *            传文件服务传送id
	 */
	public void setDwtrsfid(String id)
	{
		this.dwtrsfid = id;
	}
	
	/**
	 * 获取传文件共享id
	 * 
	 * @return
	 */
	public String getShareId()
	{
		return this.shareId;
	}

	/**
	 * 设置传文件共享id
	 * 
	 * @param filename
	 *            共享id
	 */
	public void setShareId(String filename)
	{
		this.shareId = filename;
	}
	
	/**
	 * 把bean信息转换为ContentValues
	 * 
	 * @return 返回ContentValues
	 */
	@SuppressWarnings("boxing")
	public ContentValues toContentValues()
	{
		// Keys are the same column names the Cursor constructor reads, so a record written here
		// loads back the same way; _id is left out.
		ContentValues values = new ContentValues();
		values.put("DWTRSFID", dwtrsfid);
		values.put("SHARE_ID", shareId);
		values.put("PROGRESS", progress);

		return values;
	}

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // Fields are appended without separators, e.g. a fresh record gives
        // id=0dwtrsfid=0shareId=nullprogress=0.
        StringBuilder content = new StringBuilder();
        content.append("id=");
        content.append(id);
        content.append("dwtrsfid=");
        content.append(dwtrsfid);
        content.append("shareId=");
        content.append(shareId);
        content.append("progress=");
        content.append(progress);
        return content.toString();
    }


    
}
