/*
 * Stores a contact's company, department and title and converts them between a database row and
 * ContentValues that share the same column names. TYPE is kept as the OrganizationType ordinal.
 * FK_CONTACT ties the row to its contact and is set only through setFkContactId or the Cursor
 * constructor.
 */
package com.chinamobile.cmi.jego.bean.contact;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class Organization implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private long fkContactId;

    private String company = ""; // 公司名
    private String department = "";// 部门名称
    private String title = ""; // 头衔
    private OrganizationType type = OrganizationType.TYPE_OTHER; // 工作组织或其他
    private int dataId;

    public Organization() {
    }

    /**
     * TYPE is read as the OrganizationType ordinal. NULL text columns give
     * null instead of the empty defaults.
     */
    public Organization(Cursor cursor) {
        // Columns are looked up by name, so their order in the table does not matter, but the
        // cursor must already be on a row.
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.company = cursor.getString(cursor.getColumnIndex("COMPANY"));
        this.department = cursor.getString(cursor.getColumnIndex("DEPARTMENT"));
        this.title = cursor.getString(cursor.getColumnIndex("TITLE"));
        this.fkContactId = cursor.getLong(cursor.getColumnIndex("FK_CONTACT"));
        this.dataId = cursor.getInt(cursor.getColumnIndex("DATA_ID"));
        this.type = OrganizationType.values()[cursor.getInt(cursor.getColumnIndex("TYPE"))];

    }

    /**
     * _id is not among the values. TYPE_WORK is written as 0 and TYPE_OTHER as 1, which the Cursor
     * constructor maps back by index through values().
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("TYPE", type.ordinal());
        values.put("COMPANY", company);
        values.put("DEPARTMENT", department);
        values.put("TITLE", title);
        values.put("FK_CONTACT", fkContactId);
        values.put("DATA_ID", dataId);
        return values;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public OrganizationType getType() {
        return type;
    }

    public void setType(OrganizationType type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFkContactId() {
        return fkContactId;
    }

    public void setFkContactId(long fkContactId) {
        this.fkContactId = fkContactId;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

}
