/*
 * Holds one conversation participant and moves it between a database row, ContentValues, a Parcel
 * and Java serialization. For non-system participants the URI setters go through normalizeUri,
 * which sets number and uRI together. It uses the contact's RCS number when ContactManager has
 * one, and otherwise a standardized number. equals treats two participants as the same when their
 * ids match, when one number of at least six characters is a tail of the other, or when their URIs
 * are equal. The Parcel form carries only name, id, URI and number, so after unparcelling status
 * is Offline and conversationId is 0.
 */
package com.chinamobile.cmi.jego.bean.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;

import java.io.Serializable;

/**
 * 描述：所有参加人员
 */

public class ParticipantInfo implements Serializable,Parcelable{

    private static final long serialVersionUID = 3571538357516184930L;

    public ParticipantInfo(){}
    /**
     * Reads columns by name, so the cursor must contain _id, FRIENDLY_NAME, STATUS,
     * FK_CONVERSATION, URI and NUMBER. STATUS must hold a ParticipantStatus constant name, as
     * written by toContentValues, or valueOf throws. The stored URI is kept as read, without
     * normalization.
     */
    public ParticipantInfo(Cursor cursor){
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.friendlyName = cursor.getString(cursor.getColumnIndex("FRIENDLY_NAME"));
        this.status = ParticipantStatus.valueOf(cursor.getString(cursor.getColumnIndex("STATUS")));
        this.conversationId = cursor.getLong(cursor.getColumnIndex("FK_CONVERSATION"));
        this.uRI = cursor.getString(cursor.getColumnIndex("URI"));
        this.number = cursor.getString(cursor.getColumnIndex("NUMBER"));
    }

    /**详见枚举解释*/
    private ParticipantStatus status = ParticipantStatus.Offline;
    /**所有者的URI*/
    private String uRI;
    /**友好的名称*/
    private String friendlyName;
    /** 因为从数据库中从表中取出该字段为一个ID值*/
    private long conversationId;
    /**
     * Selects whether the URI setters store the URI verbatim (true) or normalize it; it is neither
     * persisted nor parcelled.
     */
    private boolean isSystem = false;
    private String number;

    /**
     * Only affects later URI setters, because setURI checks the flag at the moment it is called.
     */
    public void setSystem(boolean isSystem){
        this.isSystem = isSystem;
    }

    private String onOrOffLine;

    public String getOnOrOffLine() {
        return onOrOffLine;
    }

    public void setOnOrOffLine(String onOrOffLine) {
        this.onOrOffLine = onOrOffLine;
    }

    /**
     * isSystem is still false when this constructor body runs, so this path always normalizes the
     * URI.
     */
    public ParticipantInfo(String uri, String rcsNameParam) {
        this.friendlyName = rcsNameParam;
        if(isSystem){
            this.uRI = uri;
        }else{
            normalizeUri(uri);
        }
    }

    /**
     * The number parsed from the URI is replaced by the contact's RCS number when that exists and
     * is non-blank, otherwise by ValidateUtil's standard form. The URI is then regenerated from
     * the chosen number, so number and uRI stay consistent.
     */
    private void normalizeUri(String uri){
        String number = URIHelper.parseUriPhoneNumber(uri);
        Phone phone = ContactManager.getInstance().getPhoneByPhoneNumber(number);
        String rcsNumber = null;
        if(phone!=null){
            rcsNumber = phone.getRCSNumber();
        }
        // A whitespace-only RCS number counts as missing and falls through to the standardized
        // number.
        if(rcsNumber==null || "".equals(rcsNumber.trim())){
            number = ValidateUtil.getNumberStandard(number);

        }else{
            number = rcsNumber;
        }
        this.number = number;
        this.uRI = URIHelper.genertateAUri(number);
    }

    public void setStatus(ParticipantStatus status) {
        this.status = status;
    }

    public ParticipantStatus getStatus() {
        return status;
    }

    public String getURI() {
        return uRI;
    }

    /**
     * Unlike the Cursor constructor and CREATOR, which copy the URI as stored, this setter
     * normalizes non-system URIs.
     */
    public void setURI(String uri) {
        if(isSystem){
            this.uRI = uri;
        }else{
            normalizeUri(uri);
        }
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String rcsNameParam) {
        this.friendlyName = rcsNameParam;
    }

    private long id;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Status is printed through toString, so it must be non-null; friendlyName, number and
     * conversationId are not shown.
     */
    public String toString() {
        StringBuilder strB = new StringBuilder();
        strB.append("messageConversationInfo:");
        strB.append("|");
        strB.append("participantInfo:" + id);
        strB.append("|");
        strB.append("uRI:");
        if (null == uRI) {
            strB.append("null");
        } else {
            strB.append(uRI);
        }
        strB.append("|");
        strB.append("status:" + status.toString());
        return strB.toString();

    }


    /**
     * Checks run in order: same object, same id, phone-number tail match, then exact URI equality;
     * the first hit returns true.
     */
    public boolean equals(Object obj){
        if(obj==null)return false;
        boolean b;
        if(obj instanceof ParticipantInfo){
            if(obj==this){
                return true;
            }
            ParticipantInfo uu = (ParticipantInfo) obj;
            // Equal ids match regardless of URI, so two participants that both still have the
            // default id 0 compare equal.
            if(this.getId()==uu.getId()){
                return true;
            }
            String phone1 = URIHelper.parseUriPhoneNumber(uu.getURI());
            String phone2 = URIHelper.parseUriPhoneNumber(this.getURI());

            // 号码尾部匹配，不匹配时再比较完整URI
            if(phone1!=null&&phone1.length()>=6 && phone1.length()<=phone2.length()){
                // Compares the last phone1.length() characters of phone2 with phone1. For example,
                // phone1 "123456789" and phone2 "86123456789" are compared from offset 2 and
                // match.
                if(phone2.regionMatches(phone2.length()-phone1.length(), phone1, 0, phone1.length())){
                    return true;
                }
            }else if(phone1!=null&& phone2!=null && phone2.length()>=6 && phone2.length()<=phone1.length()){
                if(phone1.regionMatches(phone1.length()-phone2.length(), phone2, 0, phone2.length())){
                    return true;
                }
            }
            // Last resort when the numbers are shorter than six characters or differ, e.g. two
            // system URIs with no phone part.
            if(uu.getURI()!=null && uu.getURI().equals(this.getURI())){
                return true;
            }
        }else{
            return false;
        }

        return false;
    }
    /**
     * Folds the 64-bit id into an int and adds the URI's hash; getURI() must be non-null here.
     */
    public int hashCode(){
        return (int) (getId()^(getId()>>>32))+getURI().hashCode();
    }




    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in CREATOR: friendlyName, id, uRI, number.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.friendlyName);
        dest.writeLong(this.id);
        dest.writeString(this.uRI);
        dest.writeString(this.number);
    }

    public static final Parcelable.Creator<ParticipantInfo> CREATOR = new Parcelable.Creator<ParticipantInfo>() {
        public ParticipantInfo createFromParcel(Parcel source) {
            // Sets fields directly rather than through setURI, so the parcelled URI is kept
            // unchanged.
            ParticipantInfo mi = new ParticipantInfo();
            mi.friendlyName = source.readString();
            mi.id          = source.readLong();
            mi.uRI         = source.readString();
            mi.number      = source.readString();
            return mi;
        }        public ParticipantInfo[] newArray(int size) {
            return new ParticipantInfo[size];
        }
    };
    /**
     * @return the conversationId
     */
    public long getConversationId() {
        return conversationId;
    }
    /**
     * @param conversationId the conversationId to set
     */
    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }
    
    /**
     * Uses the same column names the Cursor constructor reads, without _id; status is stored as
     * its enum name.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("FRIENDLY_NAME", this.friendlyName);
        cv.put("STATUS", this.status.toString());
        cv.put("FK_CONVERSATION", this.conversationId);
        cv.put("URI", this.uRI);
        cv.put("NUMBER", this.number);
        return cv;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
