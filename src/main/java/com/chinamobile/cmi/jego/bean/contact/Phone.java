/*
 * Holds one phone number of a contact together with its RCS and buddy presence state, and maps it
 * to and from a database row. The Cursor constructor reads each column by name, and
 * toContentValues writes the same column names back, with enums stored as ordinals and booleans as
 * 1 or 0. setNumber keeps rcsNum derived from number, and setRcsCapability filters the capability
 * against that number. The relation constants classify buddyPresRelation, and the is…People and
 * is…Friend predicates test it, some together with fkContactId. clearFriendInfo returns the RCS
 * and buddy state to defaults but keeps number, rcsNum, type, id, fkContactId, favorite and
 * location.
 */
package com.chinamobile.cmi.jego.bean.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.util.ValidateUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * Phone information
 */
public class Phone implements Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 8948920603710985260L;
    /**
     * Defaults to "".
     */
    private String number = "";
    /**
     * Normalized form of number, recomputed by setNumber; the two-argument and Cursor constructors
     * assign it directly, without normalizing.
     */
    private String rcsNum = "";
    /**
     * Dereferenced by toContentValues(), so it must not be set to null.
     */
    private PhoneType type = PhoneType.TYPE_MOBILE;
    private boolean favorite;
    /**
     * Id of the owning local contact; isMayKnowPeople and isRevokePeople treat zero or a negative
     * value as a phone with no local contact.
     */
    private long fkContactId;

    /**
     * the capability of RCS.
     */
    private long rcsCapability;

    /**
     * Persisted as IS_RCSE_FRIEND, 1 for true and 0 for false; on reading, only a stored 1 gives
     * true.
     */
    private boolean isRcseFriend;

    private boolean isRcsAdded;

    /**
     * if true, this is a Stranger to the local contact clients
     */
    private boolean isStranger;

    /**
     * the local id of this phone
     */
    private long id;

    /**
     * the last check time of RCS
     */
    private Date lastRCSCheckTime;

    /**
     * Persisted as OPTIONS_COMPLETE (1 or 0) and reset to false by clearFriendInfo.
     */
    private boolean optionsComplete;

    private boolean isBlack;

    private boolean isRcsUser;

    /**
     * Persisted as the Status ordinal; toContentValues writes 0 when this is null.
     */
    private Status status;

    /**
     * Neither read by the Cursor constructor nor written by toContentValues, so it lives only in
     * memory, yet equals compares it.
     */
    private int location;

    private long buddyId;

    private long buddyCookie;

    private String buddyUri;

    private String buddyDisplayName;

    private String buddyIconPath;

    private String buddyNote;

    private String buddyHomePage;

    /**
     * Holds one of the relation constants below; the predicate methods compare it against them,
     * and clearFriendInfo sets it to 0 (ORDINARY_USER).
     */
    private int buddyPresRelation;

    private long buddyCapability;

    /**
     * toContentValues calls ordinal() on this without a null check, so it must not be set to null.
     */
    private Status buddyStatus;

    /**
     * geteTag and seteTag turn null into "", so callers always get a non-null string from the
     * getter.
     */
    private String eTag;

    private int mayKnowType;

    /**
     * Persisted as the DATE column and set to 0 by clearFriendInfo.
     */
    private long date;

    /**
     * Values of buddyPresRelation 0 to 5; isOrdinaryUser, isRcsFriend, isRcsRealFriend, the
     * revoked checks and the people checks compare against these.
     */
    public static final int ORDINARY_USER = 0;// do not pres or any thing
    public static final int ONE_WAY_BUDDY = 1;// it is a buddy,but not add him to my buddy

    public static final int REAL_BUDDY = 2; // normal, full bi-direction buddy status
    public static final int MAY_KNOW = 3; // may know type friend

    public static final int REVOKED_ONE_WAY_BUDDY = 4; // revoked one-way
    public static final int REVOKED_REAL_BUDDY = 5; // revoked normal, full bi-direction buddy status
    
    public static final int HAS_YOUR_PHONE_NUMBER = 0;
    public static final int USED_TO_BE_PHONE_NUMBER = 1;
    
    /**
     * Both statuses start as Offline and the string buddy fields as "", so toContentValues can
     * call buddyStatus.ordinal() on a fresh object; number and rcsNum start as "" and type as
     * TYPE_MOBILE.
     */
    public Phone() {
        this.status = Status.Offline;
        this.buddyUri = "";
        this.buddyDisplayName = "";
        this.buddyIconPath = "";
        this.buddyNote = "";
        this.buddyHomePage = "";
        this.buddyStatus = Status.Offline;
        this.eTag = "";
    }
    
    /**
     * Stores rcsNum as given and leaves number as "", so getNumber and getRCSNumber differ until
     * setNumber is called.
     */
    public Phone(String rcsNum, boolean isRcseFriend) {
        this.status = Status.Offline;
        this.rcsNum = rcsNum;
        this.isRcseFriend = isRcseFriend;
        this.buddyUri = "";
        this.buddyDisplayName = "";
        this.buddyIconPath = "";
        this.buddyNote = "";
        this.buddyHomePage = "";
        this.buddyStatus = Status.Offline;
        this.eTag = "";
    }

    /**
     * Constructor of Phone
     * 
     * @param cursor Cursor
     */
    public Phone(Cursor cursor) {
        // Defaults are set first so that if a STATUS or BUDDY_STATUS index cannot be mapped, the
        // catch below leaves the Offline value in place.
        this.status = Status.Offline;
        this.buddyUri = "";
        this.buddyDisplayName = "";
        this.buddyIconPath = "";
        this.buddyNote = "";
        this.buddyHomePage = "";
        this.buddyStatus = Status.Offline;
        this.eTag = "";
        // The cursor must be positioned on a row that contains every column named in this
        // constructor.
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        fkContactId = cursor.getLong(cursor.getColumnIndex("FK_CONTACT"));
        number = cursor.getString(cursor.getColumnIndex("NUMBER"));
        rcsNum = cursor.getString(cursor.getColumnIndex("RCS_NUMBER"));
        String strType = cursor.getString(cursor.getColumnIndex("TYPE"));
        // TYPE is parsed as an int and mapped by PhoneType.valueOf; for example "2" gives
        // TYPE_WORK, while null, "abc" or "42" give TYPE_OTHER.
        type = PhoneType.valueOfString(strType);
        rcsCapability = cursor.getLong(cursor.getColumnIndex("RCSCAPABILITY"));
        // Only a stored value of exactly 1 counts as true; 0, 2 or any other number reads as
        // false.
        isRcseFriend = (cursor.getLong(cursor.getColumnIndex("IS_RCSE_FRIEND")) == 1) ? true : false;
        isRcsAdded = (cursor.getLong(cursor.getColumnIndex("IS_RCS_ADDED")) == 1) ? true : false;
        String lastTime = cursor.getString(cursor.getColumnIndex("LAST_RCS_CHECK_TIME"));
        try {
            // toContentValues writes "NULL" for a missing time, so parseLong throws here, the
            // exception is ignored and lastRCSCheckTime stays null; "1500" becomes a Date 1500 ms
            // after the epoch.
            long lt = Long.parseLong(lastTime);
            lastRCSCheckTime = new Date(lt);
        } catch (Exception e) {
        }
        favorite = (cursor.getInt(cursor.getColumnIndex("FAVORITE")) == 1);
        optionsComplete = (cursor.getInt(cursor.getColumnIndex("OPTIONS_COMPLETE")) == 1);
        isBlack = (cursor.getLong(cursor.getColumnIndex("IS_BLACK")) == 1) ? true : false;
        isStranger = (cursor.getLong(cursor.getColumnIndex("IS_STRANGER")) == 1) ? true : false;
        int statusInt = cursor.getInt(cursor.getColumnIndex("STATUS"));
        try {
            // An ordinal outside Status.values(), such as a negative number, throws
            // ArrayIndexOutOfBoundsException, which is caught, leaving status at Offline.
            status = Status.values()[statusInt];
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRcsUser = (cursor.getLong(cursor.getColumnIndex("IS_RCS_USER")) == 1) ? true : false;

        // parse the buddy info
        buddyId = cursor.getLong(cursor.getColumnIndex("BUDDY_ID"));
        buddyCookie = cursor.getLong(cursor.getColumnIndex("BUDDY_COOKIE"));
        buddyUri = cursor.getString(cursor.getColumnIndex("BUDDY_URI"));
        buddyDisplayName = cursor.getString(cursor.getColumnIndex("BUDDY_DISPLAY_NAME"));
        buddyIconPath = cursor.getString(cursor.getColumnIndex("BUDDY_ICON_PATH"));
        buddyNote = cursor.getString(cursor.getColumnIndex("BUDDY_NOTE"));
        buddyHomePage = cursor.getString(cursor.getColumnIndex("BUDDY_HOME_PAGE"));
        buddyPresRelation = cursor.getInt(cursor.getColumnIndex("BUDDY_PRES_RELATION"));
        buddyCapability = cursor.getLong(cursor.getColumnIndex("BUDDY_CAPABILITY"));
        int buddyStatusInt = cursor.getInt(cursor.getColumnIndex("BUDDY_STATUS"));
        try {
            buddyStatus = Status.values()[buddyStatusInt];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value read here may be null; geteTag replaces a null with "" when it is next read.
        eTag = cursor.getString(cursor.getColumnIndex("ETAG"));
        mayKnowType = cursor.getInt(cursor.getColumnIndex("MAY_KNOW_TYPE"));
        date = cursor.getLong(cursor.getColumnIndex("DATE"));
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    /**
     * is Rcs Added Friend
     * 
     * @return boolean
     */
    public boolean isRcsAdded() {
        return isRcsAdded;
    }

    /**
     * set Rcs Added Friend
     * 
     * @param isRcsAdded boolean
     */
    public void setRcsAdded(boolean isRcsAdded) {
        this.isRcsAdded = isRcsAdded;
    }

    /**
     * is Rcse Friend
     * 
     * @return boolean
     */
    public boolean getIsRcseFriend() {
        return isRcseFriend;
    }

    /**
     * set is Rcse Friend
     * 
     * @param isRcseFriend boolean
     */
    public void setIsRcseFriend(boolean isRcseFriend) {
        this.isRcseFriend = isRcseFriend;
    }

    /**
     * if current phone is a Ordinary Contact
     * 
     * @return true if the current phone is a Ordinary Contact
     */
    public boolean isOrdinaryUser() {
        return buddyPresRelation == ORDINARY_USER;
    }

    /**
     * set number
     * 
     * @param number String
     */
    public void setNumber(String number) {
        this.number = number;
        // Every number change recomputes rcsNum through ValidateUtil, so the two stay consistent
        // only when numbers are set through this method.
        this.rcsNum = ValidateUtil.getNumberStandard(number);
    }

    /**
     * get number
     * 
     * @return String
     */
    public String getNumber() {
        return number;
    }

    /**
     * get RCS number
     * 
     * @return String
     */
    public String getRCSNumber() {
        return rcsNum;
    }

    /**
     * set RCS Capability
     * 
     * @param rcsCapability long
     */
    public void setRcsCapability(long rcsCapability) {
        // The stored capability is first passed through AbilityManager.cancelMyselfCap with the
        // current number, so set the number before the capability; a later setNumber does not
        // re-filter it.
        this.rcsCapability = AbilityManager.cancelMyselfCap(getNumber(), rcsCapability);
    }

    /**
     * get RCS Capability
     * 
     * @return long
     */
    public long getRcsCapability() {
        return rcsCapability;
    }

    /**
     * set Last Check Time of RCS
     * 
     * @param lastCheckTime Date
     */
    public void setLastRCSCheckTime(Date lastCheckTime) {
        this.lastRCSCheckTime = lastCheckTime;
    }

    /**
     * get Last Check Time of RCS
     * 
     * @return Date
     */
    public Date getLastRCSCheckTime() {
        return lastRCSCheckTime;
    }

    /**
     * set Type
     * 
     * @param type PhoneType
     */
    public void setType(PhoneType type) {
        this.type = type;
    }

    /**
     * get Type
     * 
     * @return PhoneType
     */
    public PhoneType getType() {
        return type;
    }

    /**
     * set Phone Id
     * 
     * @param id long
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * get Phone Id
     * 
     * @return long
     */
    public long getId() {
        return id;
    }

    /**
     * set is favorite
     * 
     * @param favorite boolean
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * is or not favorite
     * 
     * @return boolean
     */
    public boolean getFavorite() {
        return favorite;
    }

    /**
     * get Contact Id
     * 
     * @return long
     */
    public long getContactId() {
        return fkContactId;
    }

    /**
     * set contact id
     * 
     * @param cId long
     */
    public void setContactId(long cId) {
        this.fkContactId = cId;
    }

    /**
     * @return the optionsComplete
     */
    public boolean isOptionsComplete() {
        return optionsComplete;
    }

    /**
     * @param optionsComplete the optionsComplete to set
     */
    public void setOptionsComplete(boolean optionsComplete) {
        this.optionsComplete = optionsComplete;
    }

    @Override
    public String toString() {
        // Lists almost every field for debugging; getPrintString gives a shorter subset.
        final StringBuffer sb = new StringBuffer();
        sb.append("Phone [number=");
        sb.append(number);
        sb.append(", rcsNum=");
        sb.append(rcsNum);
        sb.append(", type=");
        sb.append(type);
        sb.append(", id=");
        sb.append(id);
        sb.append(", fkContactId=");
        sb.append(fkContactId);
        sb.append(", lastRCSCheckTime=");
        sb.append(lastRCSCheckTime);
        sb.append(", rcsCapability=");
        sb.append(rcsCapability);
        sb.append(", isRcseFriend=");
        sb.append(isRcseFriend);
        sb.append(", isRcsAdded=");
        sb.append(isRcsAdded);
        sb.append(", isStranger=");
        sb.append(isStranger);
        sb.append(", status=");
        sb.append(status);
        sb.append(", location=");
        sb.append(location);
        sb.append(", buddyId=");
        sb.append(buddyId);
        sb.append(", buddyCookie=");
        sb.append(buddyCookie);
        sb.append(", buddyUri=");
        sb.append(buddyUri);
        sb.append(", buddyDisplayName=");
        sb.append(buddyDisplayName);
        sb.append(", buddyIconPath=");
        sb.append(buddyIconPath);
        sb.append(", buddyNote=");
        sb.append(buddyNote);
        sb.append(", buddyHomePage=");
        sb.append(buddyHomePage);
        sb.append(", mayKnowType=");
        sb.append(mayKnowType);
        sb.append(", buddyPresRelation=");
        sb.append(buddyPresRelation);
        sb.append(", isRcsUser=");
        sb.append(isRcsUser);
        sb.append(", buddyCapability=");
        sb.append(buddyCapability);
        sb.append(", buddyStatus=");
        sb.append(buddyStatus);
        sb.append(", eTag=");
        sb.append(eTag);
        sb.append("]");
        return sb.toString();
    }

    /**
     * If p equals this, return true; or if p and this have the same non-zero id, or the same id &
     * number & location. Otherwise, return false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (!(obj instanceof Phone)) {
            result = false;
        } else {
            final Phone p = (Phone) obj;

            // A shared non-zero id alone decides equality: phones with id 5 are equal whatever
            // their numbers. With id 0, both numbers must be non-null and equal, and the locations
            // must match: two phones with id 0, number "123" and location 0 are equal, but "123"
            // and "124" are not.
            if (p.getId() == getId() && getId() != 0) {
                result = true;
            } else if (null != p.number && null != number && p.number.equals(number) && p.getId() == getId()
                    && p.getLocation() == getLocation()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Hashes only the id, the one field every pair that equals() accepts shares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // XOR-ing the upper 32 bits into the lower folds the long id into an int; result is 17 +
        // 31*17 + fold = 544 + fold, so id 5 hashes to 549, and phones equal by equals always
        // share an id and therefore a hash.
        result += prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    /**
     * get Content Values
     * 
     * @return ContentValues
     */
    public ContentValues toContentValues() {
        final ContentValues vaules = new ContentValues();
        // A null number or rcsNum is written as the text "NULL", not as SQL null, so it is read
        // back as that four-letter string.
        vaules.put("NUMBER", (null == number) ? "NULL" : number);
        vaules.put("RCS_NUMBER", (null == rcsNum) ? "NULL" : rcsNum);
        // Each PhoneType ordinal matches its declared int value, so the Cursor constructor maps
        // the stored value back to the same constant, for example TYPE_WORK to 2 and back to
        // TYPE_WORK.
        vaules.put("TYPE", type.ordinal());
        vaules.put("FAVORITE", (favorite) ? 1 : 0);
        vaules.put("FK_CONTACT", fkContactId);
        vaules.put("RCSCAPABILITY", rcsCapability);
        vaules.put("IS_RCSE_FRIEND", (isRcseFriend) ? 1 : 0);
        vaules.put("IS_RCS_ADDED", (isRcsAdded) ? 1 : 0);
        // The time is stored as a decimal string of epoch milliseconds; the "NULL" placeholder
        // fails to parse in the Cursor constructor, so a null time reads back as null.
        vaules.put("LAST_RCS_CHECK_TIME", (null == lastRCSCheckTime) ? "NULL" : ""
                + lastRCSCheckTime.getTime());
        vaules.put("OPTIONS_COMPLETE", (optionsComplete) ? 1 : 0);
        vaules.put("IS_BLACK", (isBlack) ? 1 : 0);
        vaules.put("IS_STRANGER", (isStranger) ? 1 : 0);
        // A null status is stored as 0, which the Cursor constructor turns back into the first
        // Status constant.
        vaules.put("STATUS", (status != null) ? status.ordinal() : 0);
        vaules.put("IS_RCS_USER", (isRcsUser) ? 1 : 0);
        // the content values about Buddy
        vaules.put("BUDDY_ID", buddyId);
        vaules.put("BUDDY_COOKIE", buddyCookie);
        vaules.put("BUDDY_URI", buddyUri);
        vaules.put("BUDDY_DISPLAY_NAME", buddyDisplayName);
        vaules.put("BUDDY_ICON_PATH", buddyIconPath);
        vaules.put("BUDDY_NOTE", buddyNote);
        vaules.put("BUDDY_HOME_PAGE", buddyHomePage);
        vaules.put("BUDDY_PRES_RELATION", buddyPresRelation);
        vaules.put("BUDDY_CAPABILITY", buddyCapability);
        // Throws NullPointerException if buddyStatus was set to null.
        vaules.put("BUDDY_STATUS", buddyStatus.ordinal());
        vaules.put("ETAG", eTag);
        vaules.put("MAY_KNOW_TYPE", mayKnowType);
        // id and location are not included, so writing these values never changes the row's _id
        // and location is not persisted.
        vaules.put("DATE", date);
        return vaules;
    }

    /**
     * Print String
     * 
     * @return String
     */
    public String getPrintString() {
        // Joins a subset of the fields with " || ", leaving out the buddy fields.
        return id + " || " + number + " || " + rcsNum + " || " + type + " || " + favorite + " || " + fkContactId
                + " || " + rcsCapability + " || " + lastRCSCheckTime + " || " + status;

    }

    public void setBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }

    public boolean isBlack() {
        return isBlack;
    }

    public void setStranger(boolean isStranger) {
        this.isStranger = isStranger;
    }

    public boolean isStranger() {
        return isStranger;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getBuddyId() {
        return buddyId;
    }

    public void setBuddyId(long buddyId) {
        this.buddyId = buddyId;
    }

    public long getBuddyCookie() {
        return buddyCookie;
    }

    public void setBuddyCookie(long buddyCookie) {
        this.buddyCookie = buddyCookie;
    }

    public String getBuddyUri() {
        return buddyUri;
    }

    public void setBuddyUri(String buddyUri) {
        this.buddyUri = buddyUri;
    }

    public String getBuddyDisplayName() {
        return buddyDisplayName;
    }

    public void setBuddyDisplayName(String buddyDisplayName) {
        this.buddyDisplayName = buddyDisplayName;
    }

    public String getBuddyIconPath() {
        return buddyIconPath;
    }

    public void setBuddyIconPath(String buddyIconPath) {
        this.buddyIconPath = buddyIconPath;
    }

    public String getBuddyNote() {
        return buddyNote;
    }

    public void setBuddyNote(String buddyNote) {
        this.buddyNote = buddyNote;
    }

    public String getBuddyHomePage() {
        return buddyHomePage;
    }

    public void setBuddyHomePage(String buddyHomePage) {
        this.buddyHomePage = buddyHomePage;
    }

    public long getBuddyCapability() {
        return buddyCapability;
    }

    public void setBuddyCapability(long buddyCapability) {
        this.buddyCapability = buddyCapability;
    }

    public Status getBuddyStatus() {
        return buddyStatus;
    }

    public void setBuddyStatus(Status buddyStatus) {
        this.buddyStatus = buddyStatus;
    }

    /**
     * rcsCapability is zeroed directly here rather than through setRcsCapability, so no capability
     * filtering takes place.
     */
    public void clearFriendInfo() {
        buddyId = 0;
        buddyCookie = 0;
        buddyUri = "";
        buddyDisplayName = "";
        buddyIconPath = "";
        buddyNote = "";
        buddyHomePage = "";
        buddyPresRelation = 0;
        buddyCapability = 0l;
        buddyStatus = Status.Offline;
        isRcseFriend = false;
        isRcsUser = false;
        eTag = "";
        lastRCSCheckTime = null;
        rcsCapability = 0l;
        isRcsAdded = false;
        isBlack = false;
        isStranger = false;
        optionsComplete = false;
        status = Status.Offline;
        mayKnowType = 0;
        date = 0;
    }

    public int getBuddyPresRelation() {
        return buddyPresRelation;
    }

    public void setBuddyPresRelation(int buddyPresRelation) {
        this.buddyPresRelation = buddyPresRelation;
    }

    /**
     * is real (bi-direction) or one-way rcs friend status.
     * 
     * @return boolean
     */
    public boolean isRcsFriend() {
        // True only for relations 1 and 2; MAY_KNOW (3) and the revoked values 4 and 5 give false.
        return (buddyPresRelation == REAL_BUDDY || buddyPresRelation == ONE_WAY_BUDDY);
    }

    public boolean isRcsRealFriend() {
        return buddyPresRelation == REAL_BUDDY;
    }
    
    /**
     * is normal, full bi-direction rcs has revoked status.
     * 
     * @return boolean
     */
    public boolean isRvokedRealFriend() {
        return buddyPresRelation == REVOKED_REAL_BUDDY;
    }
    /**
     * is one-way rcs has revoked status.
     * 
     * @return boolean
     */
    public boolean isRvokedOneWayBuddy() {
        return buddyPresRelation == REVOKED_ONE_WAY_BUDDY;
    }
    public boolean isRcsUser() {
        return isRcsUser;
    }

    public void setRcsUser(boolean isRcsUser) {
        this.isRcsUser = isRcsUser;
    }

    /**
     * made easier way to judge, exclude true contacts, 'may know people' check.
     * 
     * @return true if it is 'may know people'.
     */
    public boolean isMayKnowPeople() {
        // For example, fkContactId 0 with relation 3 gives true, but fkContactId 12 with relation
        // 2 gives false because the phone belongs to a local contact.
        return fkContactId <= 0
                && (buddyPresRelation == ONE_WAY_BUDDY || buddyPresRelation == REAL_BUDDY || buddyPresRelation == MAY_KNOW);
    }

    /**
     * made easier way to judge, exclude true contacts, 'revoked people' check.
     * 
     * @return true if it is a revoked buddy.
     */
    public boolean isRevokePeople() {
        // True only when the phone has no local contact (fkContactId of 0 or less) and the
        // relation is 4 or 5.
        return fkContactId <= 0
                && (buddyPresRelation == REVOKED_ONE_WAY_BUDDY || buddyPresRelation == REVOKED_REAL_BUDDY );
    }
    
    public String geteTag() {
        // Replaces a null, such as one read from the cursor, on first read, so later reads skip
        // this branch.
        if (eTag == null) {
            eTag = "";
        }
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = (eTag == null) ? "" : eTag;
    }

    public int getMayKnowType() {

        return mayKnowType;
    }

    public void setMayKnowType(int mayKnowType) {

        this.mayKnowType = mayKnowType;
    }

}
