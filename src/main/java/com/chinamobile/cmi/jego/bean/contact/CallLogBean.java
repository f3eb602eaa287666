/*
 * Represents one call-log entry that is either read from a Cursor row or filled through setters,
 * and is written back by toContentValues using the same column names. setNumber keeps number and
 * rcsNum paired by deriving rcsNum through ValidateUtil, while the Cursor constructor reads both
 * columns as stored. compareTo orders entries by date. isVoiceMail checks the type code, and
 * strangerValues builds a value set that holds only the number.
 */
package com.chinamobile.cmi.jego.bean.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.util.ValidateUtil;

import java.io.Serializable;

public class CallLogBean implements Serializable, Comparable<CallLogBean> {
    private static final long serialVersionUID = -4132035119243030059L;

    /**
     * Type codes for the type field.
     */
    public static final int INCOMINGCALL = 1;// 接入
    public static final int OUTGOINGCALL = 2;// 拨出
    public static final int MISSEDCALL = 3;// 未接
    public static final int MISVOICEMAIL = 4;

    private long id;
    private String number = "";
    /**
     * setNumber derives this from number. The Cursor constructor instead reads RCS_NUMBER, so
     * after a load it is only as consistent as the stored row.
     */
    private String rcsNum = "";
    private String name = "";
    private String icon_path = "";
    private int rcs_state;
    private int missed_flag;
    private int call_log_type;
    private int type; // 0 全部；1 接入； 2 拨出； 3 未接；4 未接语音信箱
    private long date;
    private int duration;
    private int numberType;
    /**
     * This value is not read from a cursor and not written by toContentValues, so it exists only
     * in memory.
     */
    private int count;
    /**
     * Both constructors leave this null; only setUri_type fills it.
     */
    private String uri_type;// 计费标签：sms,chat,call,gc

    public CallLogBean() {

    }

    /**
     * Reads the row at the cursor's current position. RCS_STATE, MISSED_FLAG and URI_TYPE are not
     * read: the first two are set to 0 even though toContentValues writes them, and uri_type stays
     * null.
     */
    public CallLogBean(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.number = cursor.getString(cursor.getColumnIndex("NUMBER"));
        this.rcsNum = cursor.getString(cursor.getColumnIndex("RCS_NUMBER"));
        this.name = cursor.getString(cursor.getColumnIndex("NAME"));
        this.icon_path = cursor.getString(cursor.getColumnIndex("ICON_PATH"));
        this.rcs_state = 0;
        this.missed_flag = 0;
        this.call_log_type = cursor.getInt(cursor.getColumnIndex("CALL_LOG_TYPE"));
        this.type = cursor.getInt(cursor.getColumnIndex("TYPE"));
        this.date = cursor.getLong(cursor.getColumnIndex("DATE"));
        this.duration = cursor.getInt(cursor.getColumnIndex("DURATION"));
        this.numberType = cursor.getInt(cursor.getColumnIndex("NUMBER_TYPE"));
    }

    public int getRcs_state() {
        return rcs_state;
    }

    public void setRcs_state(int rcs_state) {
        this.rcs_state = rcs_state;
    }

    public int getMissed_flag() {
        return missed_flag;
    }

    public void setMissed_flag(int missed_flag) {
        this.missed_flag = missed_flag;
    }

    public int getCall_log_type() {
        return call_log_type;
    }

    public void setCall_log_type(int call_log_type) {
        this.call_log_type = call_log_type;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public String getNumber() {
        return number;
    }

    public String getRCSNumber() {
        return rcsNum;
    }

    /**
     * Also recomputes rcsNum from the new number, replacing its previous value.
     */
    public void setNumber(String number) {
        this.number = number;
        this.rcsNum = ValidateUtil.getNumberStandard(number);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Negative durations are clamped, so -5 is stored as 0 and 30 stays 30.
     */
    public void setDuration(int duration) {
        if (duration < 0) {
            this.duration = 0;
        } else {
            this.duration = duration;
        }
    }

    public String getUri_type() {
        return uri_type;
    }

    public void setUri_type(String uri_type) {
        this.uri_type = uri_type;
    }

    /**
     * Orders by date, oldest first: dates 100 and 200 give -1, and equal dates give 0. Comparing
     * the values instead of subtracting them avoids narrowing a long difference to an int.
     */
    @Override
    public int compareTo(CallLogBean another) {
        if (this.getDate() == another.getDate()) {
            return 0;
        } else {
            return this.getDate() > another.getDate() ? 1 : -1;
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Writes every column the Cursor constructor knows except _id, and adds RCS_STATE, MISSED_FLAG
     * and URI_TYPE. count is not included.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("NUMBER", number);
        values.put("RCS_NUMBER", rcsNum);
        values.put("NAME", name);
        values.put("ICON_PATH", icon_path);
        values.put("RCS_STATE", rcs_state);
        values.put("MISSED_FLAG", missed_flag);
        values.put("CALL_LOG_TYPE", call_log_type);
        values.put("TYPE", type);
        values.put("DATE", date);
        values.put("DURATION", duration);
        values.put("NUMBER_TYPE", numberType);
        values.put("URI_TYPE", uri_type);

        return values;
    }

    /**
     * 转换成陌生人号码
     */
    public static ContentValues strangerValues(CallLogBean callLogBean) {
        // Only NUMBER is set; every other column is absent from the returned values.
        ContentValues values = new ContentValues();
        values.put("NUMBER", callLogBean.getNumber());

        return values;
    }

    /**
     * 判断是否是语音信箱
     */
    public boolean isVoiceMail() {
        // True only when type equals the action code of Const.CallAction.MISVIOCEMAIL; any other
        // type gives false.
        if (Const.CallAction.MISVIOCEMAIL.getAction() == this.getType()) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String number = "  NUMBER:" + getNumber();
        String name = "  NAME:" + getName();
        String icon = "  ICON_PATH:" + getIcon_path();
        String rcsState = "  RCS_STATE:" + getRcs_state();
        String missedFlag = "  MISSED_FLAG:" + getMissed_flag();
        String callLogType = "  CALL_LOG_TYPE:" + getCall_log_type();
        String type = "  TYPE:" + getType();
        String date = "  DATE:" + getDate();
        String duration = "  DURATION:" + getDuration();
        String numberType = "  NUMBER_TYPE:" + getNumberType();
        String uriType = "  URI_TYPE:" + getUri_type();

        // Builds one line with a marker at each end. id, rcsNum and count are not part of the
        // dump.
        sb.append("########### Dump CallLogBean ############" + number + name + icon + rcsState + missedFlag + callLogType + type + date + duration
                + numberType + uriType).append("########### Dump CallLogBean ############");

        return sb.toString();
    }
}
