/*
 * Holds one contact record and moves it between a database row and ContentValues, deriving
 * pinyin-based sort and search keys from the name on the way. The Cursor constructor reads each
 * stored column and turns empty or literal "NULL" timestamp text into null dates. toContentValues
 * writes the full row, while toContentValuesForNAB writes only columns that carry a value. Both
 * writers first run initAndroidContact, which fills blank sortName and searchName through
 * setSortName(2) and setSearchName(2), recomputes the character index names from the name and
 * supplies a default ringtone, so calling either writer changes the object. Identity for equals
 * and hashCode is the id alone.
 */
package com.chinamobile.cmi.jego.bean.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.app.contact.NABManager;
import com.chinamobile.cmi.jego.util.HanziToPinyin;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Random;

/**
 * 联系人。
 */
public class ContactInfo implements Serializable {
    /** 该类日志TAG */
    private static final String TAG = "ContactInfo";
    
    private static final long serialVersionUID = -1933297077641499259L;
    
    /**
     * 联系人id
     */
    private long id = -1;
    
    /**
     * 联系人所属组id
     */
    private long fkGroup = 1L;
    
    /**
     * 联系人姓名
     */
    private String name = "";
    
    /**
     * Written to PREFIX_NAME by both export methods and used in none of the derived keys.
     */
    private String prefixName = "";
    
    /**
     * Name parts default to empty. setLastName and setFirstName keep lastName and firstName
     * non-null, which setSearchName(2) depends on when it decides whether to combine the two
     * parts.
     */
    private String lastName = "";
    
    private String middleName = "";
    
    private String firstName = "";
    
    private String suffixName = "";
    
    /**
     * 联系人昵称
     */
    private String nickName = "";
    
    /**
     * Stored in the COOKIE column by toContentValues only; toContentValuesForNAB never includes
     * it.
     */
    private long cookie;
    
    /**
     * 电话所属人备注
     */
    private String memo = "";
    
    /**
     * 生日
     */
    private Date birthday;
    
    /**
     * 是否支持im
     */
    private boolean im;
    
    /**
     * Defaults to 1 and is written by both export methods with no empty check.
     */
    private int flag = 1;
    
    /**
     * Kept in memory only: neither the Cursor constructor nor either export method reads or writes
     * it.
     */
    private boolean shareFile;
    
    /**
     * Persisted as 1 or 0 and read back as true only for 1.
     */
    private boolean imported;
    
    /**
     * 是否是黑名单
     */
    private boolean blacked;
    
    /**
     * Kept in memory only, like shareFile.
     */
    private boolean revoked;
    
    /**
     * Kept in memory only and appears in toString, but not in any ContentValues.
     */
    private int oper;
    
    /**
     * 联系人铃声文件路径
     */
    private String ringtonePath = "";
    
    /**
     * 联系人头像文件路径
     */
    private String iconPath = "";
    
    private String accountName = "";
    
    /**
     * 用于排序
     */
    private String sortName = "";
    
    /**
     * 用于搜索
     */
    private String searchName = "";
    
    private String internetCall = "";
    
    /**
     * 全拼索引
     */
    private String fullCharIndexName  = "";
    
    /**
     * 全拼加简拼索引
     */
    private String fullCharIndexSearchName  = "";
    
    /**
     * 简拼索引
     */
    private String simpleCharIndexName = "";
    
    /**
     * 公司name
     */
    private String company = "";
    
    /**
     * Zero counts as unset in toContentValuesForNAB, which then leaves SYNCID out of the map.
     */
    private long syncid;
    
    /**
     * 版本号
     */
    private int version;
    
    /**
     * 删除标记
     */
    private int deleteFlag;
    
    /**
     * 是否有RCS能力
     */
    private boolean hasRCSCapability;
    
    /**
     * 上次检查RCS能力的时间
     */
    private Date lastRCSCheckTime;
    
    /**
     * 本地UID
     */
    private int luid;
    
    /**
     * 联系人的未知人脉数
     */
    private int mayKnowContactCount;
    
    
    /** <默认构造函数> */
    public ContactInfo() {
    
    }
    
    /** 从数据库游标构造 */
    public ContactInfo(Cursor cursor) {
        // Assumes the cursor is already positioned on a row and that every column below exists in
        // its projection. The fields im, shareFile, revoked, oper and mayKnowContactCount are not
        // read and keep their defaults.
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.name = cursor.getString(cursor.getColumnIndex("NAME"));
        this.prefixName = cursor.getString(cursor.getColumnIndex("PREFIX_NAME"));
        this.lastName = cursor.getString(cursor.getColumnIndex("FAMILY_NAME"));
        this.middleName = cursor.getString(cursor.getColumnIndex("MIDDLE_NAME"));
        this.firstName = cursor.getString(cursor.getColumnIndex("GIVEN_NAME"));
        this.suffixName = cursor.getString(cursor.getColumnIndex("SUFFIX_NAME"));
        this.nickName = cursor.getString(cursor.getColumnIndex("NICK_NAME"));
        this.sortName = cursor.getString(cursor.getColumnIndex("SORT_NAME"));
        this.cookie = cursor.getLong(cursor.getColumnIndex("COOKIE"));
        this.memo = cursor.getString(cursor.getColumnIndex("MEMO"));
        String birth = cursor.getString(cursor.getColumnIndex("BIRTHDAY"));
        // Dates are stored as millisecond text. Empty text or the literal "NULL" that
        // toContentValues writes for a null date becomes null, while any other non-numeric text
        // makes Long.parseLong throw NumberFormatException out of the constructor.
        this.birthday = (TextUtils.isEmpty(birth) || "NULL".equals(birth)) ? null : new Date(Long.parseLong(birth));
        // Boolean columns are stored as integers, and only the value 1 counts as true; 0 or any
        // other number gives false.
        this.imported = (cursor.getInt(cursor.getColumnIndex("IMPORTED")) == 1);
        this.blacked = (cursor.getInt(cursor.getColumnIndex("BLACKED")) == 1);
        this.ringtonePath = cursor.getString(cursor.getColumnIndex("RINGTONE_PATH"));
        this.accountName = cursor.getString(cursor.getColumnIndex("ACCOUNTNAME"));
        this.iconPath = cursor.getString(cursor.getColumnIndex("ICON_PATH"));
        this.syncid = cursor.getLong(cursor.getColumnIndex("SYNCID"));
        this.version = cursor.getInt(cursor.getColumnIndex("VERSION"));
        this.deleteFlag = cursor.getInt(cursor.getColumnIndex("DELETEFLAG"));
        this.fkGroup = cursor.getLong(cursor.getColumnIndex("FK_GROUP"));
        this.hasRCSCapability = (cursor.getInt(cursor.getColumnIndex("HASRCSCAPABILITY")) == 1);
        String time = cursor.getString(cursor.getColumnIndex("LAST_RCS_CHECK_TIME"));
        // Decoded the same way as BIRTHDAY above.
        this.lastRCSCheckTime = (TextUtils.isEmpty(time) || "NULL".equals(time)) ? null : new Date(Long.parseLong(time));
        this.luid = cursor.getInt(cursor.getColumnIndex("LUID"));
        this.flag = cursor.getInt(cursor.getColumnIndex("FLAG"));
        this.internetCall = cursor.getString(cursor.getColumnIndex("INTERNETCALL"));
        this.searchName = cursor.getString(cursor.getColumnIndex("SEARCHNAME"));
        this.fullCharIndexName = cursor.getString(cursor.getColumnIndex("FULL_CHAR_INDEX_NAME"));
        this.fullCharIndexSearchName = cursor.getString(
        		cursor.getColumnIndex("FULL_CHAR_INDEX_SEARCH_NAME"));
        this.simpleCharIndexName = cursor.getString(
        		cursor.getColumnIndex("SIMPLE_CHAR_INDEX_NAME"));
        this.company = cursor.getString(cursor.getColumnIndex("COMPANY"));
    }
    
    /**
     * @return 返回 flag
     */
    public int getFlag() {
        return flag;
    }
    
    /**
     * @param flag 要设置的 flag
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }
    
    /**
     * @return 返回 im
     */
    public boolean isIm() {
        return im;
    }
    
    /**
     * @param im 要设置的 im
     */
    public void setIm(boolean im) {
        this.im = im;
    }
    
    /**
     * @return 返回 shareFile
     */
    public boolean isShareFile() {
        return shareFile;
    }
    
    /**
     * @param shareFile 要设置的 shareFile
     */
    public void setShareFile(boolean shareFile) {
        this.shareFile = shareFile;
    }
    
    /**
     * Builds the key lazily when the field is null or empty: pinyin data, a bar, then the pinyin
     * key, uppercased, so data D and key K give "D|K". The result is cached in searchName, so a
     * later initAndroidContact sees it as set and skips the richer setSearchName(2) form.
     */
    public String getSearchName(){
        if(searchName == null || searchName.length() == 0){
            StringBuffer name = new StringBuffer();
            HanziToPinyin.PinYin py = HanziToPinyin.getPinYinKey(getName());
            name.append(py.pinyindata);
            name.append("|");
            name.append(py.pinyinkey);
            searchName = name.toString().toUpperCase();
        }
        return searchName;
    }
    
    /**
     * Types 0 and 1 store fixed markers, and type 2 derives a bar-separated list of name variants
     * so one stored string matches full pinyin, initials, swapped orders and the raw characters.
     */
    public void setSearchName(int type) {
        String searchname = "";
        switch (type) {
            case 0://MAYKNOWCONTACT
                searchname = "MAY_KNOW_CONTACT_SEARCH_NAME";
                break;
            case 1://rcskefu
                searchname = "RCSKEFU";
                break;
            case 2:
                try {
                    // A null or empty name has no pinyin to derive, so it files under "#".
                    if(name == null || "".equals(name)){
                        searchname = "#";
                    }else{
                        String lastNamePinyin = HanziToPinyin.getLastNamePinyin(name);
                        StringBuffer str = new StringBuffer();
                        if(lastNamePinyin != null){
                            // A comma in the surname lookup result marks a two-part surname. Its
                            // pieces become values[0] and values[1], and the first two characters
                            // of the name are treated as the surname.
                            if(lastNamePinyin.contains(",")){
                                String[] values = lastNamePinyin.split(",");
                                str.append(values[0]);
                                str.append(values[1]);
                                // With surname parts A and B (first letters a and b) and
                                // given-name pinyin data D and key K, this builds
                                // "ABD|abK|DAB|Kab|<given><surname>|<name>", covering full,
                                // initial and given-first orders.
                                if(name.length() > 2){
                                    HanziToPinyin.PinYin py = HanziToPinyin.getPinYinKey(name.substring(2));
                                    str.append(py.pinyindata);str.append("|");
                                    str.append(values[0].charAt(0));str.append(values[1].charAt(0));
                                    str.append(py.pinyinkey);str.append("|");
                                    str.append(py.pinyindata);str.append(values[0]);str.append(values[1]);
                                    str.append("|");str.append(py.pinyinkey);str.append(values[0].charAt(0));
                                    str.append(values[1].charAt(0));
                                    str.append("|");
                                    str.append(name.substring(2));
                                    str.append(name.substring(0, 2));
                                    str.append("|");
                                    str.append(name);
                                }else{
                                    str.append("|");str.append(values[0].charAt(0));
                                    str.append(values[1].charAt(0));
                                    str.append("|");
                                    str.append(name);
                                }
                            }else{
                                str.append(lastNamePinyin);
                                // With a one-character surname of pinyin L (first letter l) and
                                // given-name data D and key K, the result is
                                // "LD|lK|DL|Kl|<given><surname>|<name>".
                                if(name.length() > 1){
                                    HanziToPinyin.PinYin py = HanziToPinyin.getPinYinKey(name.substring(1));
                                    str.append(py.pinyindata);
                                    str.append("|");
                                    str.append(lastNamePinyin.charAt(0));
                                    str.append(py.pinyinkey);
                                    str.append("|");
                                    str.append(py.pinyindata);
                                    str.append(lastNamePinyin);
                                    str.append("|");
                                    str.append(py.pinyinkey);
                                    str.append(lastNamePinyin.charAt(0));
                                    str.append("|");
                                    str.append(name.substring(1));
                                    str.append(name.substring(0, 1));
                                    str.append("|");
                                    str.append(name);
                                }else{
                                    str.append("|");
                                    str.append(lastNamePinyin.charAt(0));
                                    str.append("|");
                                    str.append(name);
                                }
                            }
                        }else{
                            // No surname match. If either stored family or given name is empty,
                            // the whole name is converted at once into "D|K|<name>". Otherwise,
                            // with family data Ld and key Lk and given data Gd and key Gk, the
                            // result is "LdGd|LkGk|<family><given>|GdLd|GkLk|<given><family>".
                            if("".equals(lastName) || "".equals(firstName)){
                                HanziToPinyin.PinYin py = HanziToPinyin.getPinYinKey(getName());
                                str.append(py.pinyindata);
                                str.append("|");
                                str.append(py.pinyinkey);
                                str.append("|");
                                str.append(name);
                            }else{
                                HanziToPinyin.PinYin py1 = HanziToPinyin.getPinYinKey(firstName);
                                HanziToPinyin.PinYin py2 = HanziToPinyin.getPinYinKey(lastName);
                                str.append(py2.pinyindata);str.append(py1.pinyindata);str.append("|");
                                str.append(py2.pinyinkey);str.append(py1.pinyinkey);str.append("|");
                                str.append(lastName);str.append(firstName);str.append("|");
                                str.append(py1.pinyindata);str.append(py2.pinyindata);str.append("|");
                                str.append(py1.pinyinkey);str.append(py2.pinyinkey);str.append("|");
                                str.append(firstName);str.append(lastName);
                            }
                        }
                        // Spaces are stripped from every variant, and the assignment below
                        // upper-cases all letters, so stored keys contain no spaces.
                        searchname = str.toString().replace(" ", "");
                    }
                } catch (Exception e) {
                    LoggerUtil.e("GRP", TAG, "setSortName", "Exception " + e.getMessage() + "name " + getName());
                    // Any exception during derivation, including index errors on short pinyin
                    // strings, falls back to "#" so the contact still gets a key.
                    searchname = "#";
                }
                break;

            default:
                break;
        }
        // Types other than 0, 1 and 2 reach here with an empty string, which overwrites any
        // earlier key.
        this.searchName = searchname.toUpperCase();
    }

    /**
     * Uses the same type values as setSearchName but builds a single space-separated key that
     * interleaves pinyin with the original characters and is not upper-cased. Types other than 0,
     * 1 and 2 store an empty string.
     */
    public void setSortName(int type) {
        String sortname = "";
        switch (type) {
            case 0://MAYKNOWCONTACT
                sortname = "MAYKNOWCONTACT";
                break;
            case 1://rcskefu
                sortname = "RCSKEFU";
                break;
            case 2:
                try {
                    if(name == null || "".equals(name)){
                        sortname = "#";
                    }else{
                        String lastNamePinyin = HanziToPinyin.getLastNamePinyin(name);
                        if(lastNamePinyin != null){
                            StringBuffer str = new StringBuffer();
                            // For a two-part surname with pieces A and B, the key is "A c1 B c2
                            // <sort key of the rest>", where c1 and c2 are the first two
                            // characters of the name. A one-character name makes name.charAt(1)
                            // throw, and the catch stores "#".
                            if(lastNamePinyin.contains(",")){
                                String[] values = lastNamePinyin.split(",");
                                str.append(values[0]);str.append(' ');
                                str.append(name.charAt(0));str.append(' ');
                                str.append(values[1]);str.append(' ');
                                str.append(name.charAt(1));
                                if(name.length() > 2){
                                    str.append(' ');
                                    str.append(HanziToPinyin.getSortKey(name.substring(2)));
                                }
                            }else{
                                // For a single surname with pinyin L, the key is "L c1 <sort key
                                // of the rest>", so string ordering compares the surname pinyin
                                // first and then the surname character.
                                str.append(lastNamePinyin);str.append(' ');str.append(name.charAt(0));
                                if(name.length() > 1){
                                    str.append(' ');str.append(HanziToPinyin.getSortKey(name.substring(1)));
                                }
                            }
                            sortname = str.toString();
                        }else{
                            // No surname match: the whole name goes through getSortKey unchanged.
                            sortname = HanziToPinyin.getSortKey(getName());
                        }
                    }
                } catch (Exception e) {
                    LoggerUtil.e("GRP", TAG, "setSortName", "Exception " + e.getMessage() + "name " + getName());
                    sortname = "#";
                }
                break;

            default:
                break;
        }
        this.sortName = sortname;
    }

    /**
     * @return 返回 sortName
     */
    public String getSortName() {
        return sortName;
    }
    
    /**
     * @param ringpath 要设置的铃声路径
     */
    public void setRingtonePath(String ringpath) {
        this.ringtonePath = ringpath;
    }
    
    /**
     * @return 返回 ringtonePath
     */
    public String getRingtonePath() {
        return ringtonePath;
    }
    
    /**
     * @param path 要设置的头像路径
     */
    public void setIconPath(String path) {
        this.iconPath = path;
    }
    
    /**
     * @return 返回 iconPath
     */
    public String getIconPath() {
        return iconPath;
    }
    
    /**
     * @return 返回 id
     */
    public long getId() {
        return id;
    }
    
    /**
     * @param id 要设置的 id
     */
    public void setId(long id) {
        this.id = id;
    }
    
    /**
     * @return the syncid
     */
    public long getSyncid() {
        return syncid;
    }
    
    /**
     * @param syncid the syncid to set
     */
    public void setSyncid(long syncid) {
        this.syncid = syncid;
    }
    
    /**
     * @return 返回 cookie
     */
    public long getCookie() {
        return cookie;
    }
    
    /**
     * @param cookie 要设置的 cookie
     */
    public void setCookie(long cookie) {
        this.cookie = cookie;
    }
    
    /**
     * @return 返回 name
     */
    public String getName() {
        return name;
    }
    
    /**
     * @param name 要设置的 name
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * @return 返回 nickName
     */
    public String getNick_Name() {
        return nickName;
    }
    
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    
    /**
     * @return 返回 memo
     */
    public String getMemo() {
        return memo;
    }
    
    /**
     * @param memo 要设置的 memo
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }
    
    /**
     * @return 返回 birthday
     */
    public Date getBirthday() {
        return birthday;
    }
    
    /**
     * @param birthday 要设置的 birthday
     */
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }
    
    /**
     * @return 返回 imported
     */
    public boolean isImported() {
        return imported;
    }
    
    /**
     * @param imported 要设置的 imported
     */
    public void setImported(boolean imported) {
        this.imported = imported;
    }
    
    /**
     * @return 返回 blacked
     */
    public boolean isBlacked() {
        return blacked;
    }
    
    /**
     * 参数被忽略，始终置为 false
     */
    public void setBlacked(boolean blacked) {
        this.blacked = false;
    }

    /**
     * @return the revoked
     */
    public boolean isRevoked() {
        return revoked;
    }

    /**
     * @param revoked the revoked to set
     */
    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    public void setHasRCSCapability(boolean hasRCSCapability) {
        this.hasRCSCapability = hasRCSCapability;
    }
    
    public boolean isHasRCSCapability() {
        return hasRCSCapability;
    }
    
    public Date getLastRCSCheckTime() {
        return lastRCSCheckTime;
    }
    
    public void setLastRCSCheckTime(Date lastRCSCheckTime) {
        this.lastRCSCheckTime = lastRCSCheckTime;
    }
    
    /**
     * Lists only identity, name, group, flag and sync fields; getPrintString shows a different,
     * wider set.
     */
    @Override
    public String toString() {
        return "ContactInfo [id=" + id + ", fkGroup=" + fkGroup
                + ", name=" + name + ", lastName=" + lastName + ", firstName=" + firstName + ", flag=" + flag + ", oper="
                + oper + ", blacked=" + blacked + ", luid=" + luid + ", syncid=" + syncid + ", version=" + version + "]";
    }
    
    /** 父类方法重写 */
    @Override
    public boolean equals(Object obj) {
        // Two contacts are equal exactly when their ids match, whatever their other fields hold.
        // Every contact still at the default id of -1 therefore equals every other such contact.
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof ContactInfo)) {
            return false;
        } else {
            ContactInfo ob = (ContactInfo) obj;
            
            if(ob.getId() != this.getId()){
            	return false;
            }
            return true;
        }
    }
    
    /**
     * 父类方法重写
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, then mixes it with 17,
        // so it agrees with equals. For example, id 5 gives 31*17+5 = 532, and id -1 folds to 0
        // and gives 527.
        int result = 17;
        result = 31 * result + (int)(id^(id>>>32));
        return result;
    }
    
    public long getGroupId() {
        return fkGroup;
    }
    
    public void setGoupId(long gId) {
        this.fkGroup = gId;
    }

    /**
     * Fills derived fields before a write. Blank or literal "NULL" keys are regenerated, while the
     * three index names are recomputed on every call whenever the name is non-null, overwriting
     * any values set through their setters.
     */
    private void initAndroidContact() {
        if(TextUtils.isEmpty(sortName) || "NULL".equals(sortName)){
            setSortName(2);//默认初始化sortname
        }
        if(TextUtils.isEmpty(searchName) || "NULL".equals(searchName)){
            setSearchName(2);//默认初始化searchname
        }
        if(getName() != null){
            this.fullCharIndexName = HanziToPinyin.getFullNameIndex(getName());
            // Spaces are removed before the name is split into characters. Each character is
            // converted separately, the first with the true flag and the rest with false, and each
            // result is followed by a space, so the string ends in one. A name of only spaces
            // leaves fullCharIndexSearchName unchanged.
            String temp = getName().replace(" ","");
            char[] nameChars = temp.toCharArray();
            if(nameChars != null && nameChars.length > 0){
                StringBuffer sb = new StringBuffer();
                for(int i=0; i<nameChars.length; i++){
                    if(i == 0){
                        sb.append(HanziToPinyin.getFullNameIndex(String.valueOf(nameChars[0]),true)+" ");
                    }else{
                        sb.append(HanziToPinyin.getFullNameIndex(String.valueOf(nameChars[i]),false)+" ");
                    }
                }
                this.fullCharIndexSearchName = sb.toString();
            }
            this.simpleCharIndexName = HanziToPinyin.getSimpleNameIndex(getName());
        }
        // A contact without a ringtone gets the fixed default path, so after either writer
        // ringtonePath is never blank.
        if(TextUtils.isEmpty(ringtonePath) || "NULL".equals(ringtonePath)){
            setRingtonePath("/system/media/audio/ringtones/Third_Eye.ogg");//默认设置铃声。
        }
    }
    
    /**
     * Writes every persisted column, including zero and false values. Nullable text such as memo,
     * nick name, sort name and paths, and the two dates, go in as the literal "NULL" when null,
     * which the Cursor constructor reads back as null dates. Name parts, account, internet call,
     * search and index names and company are put as they are. The id is not part of the map.
     */
    public ContentValues toContentValues() {
        initAndroidContact();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NAME", getName());
        contentValues.put("PREFIX_NAME", prefixName);
        contentValues.put("FAMILY_NAME", lastName);
        contentValues.put("MIDDLE_NAME", middleName);
        contentValues.put("GIVEN_NAME", firstName);
        contentValues.put("SUFFIX_NAME", suffixName);
        contentValues.put("NICK_NAME", (nickName == null) ? "NULL" : nickName);
        contentValues.put("COOKIE", cookie);
        contentValues.put("MEMO", (memo == null) ? "NULL" : memo);
        contentValues.put("BIRTHDAY", (birthday == null) ? "NULL" : (birthday.getTime() + ""));
        contentValues.put("SORT_NAME", (sortName == null) ? "NULL" : sortName);
        contentValues.put("IMPORTED", (imported ? 1 : 0));
        contentValues.put("BLACKED", (blacked ? 1 : 0));
        contentValues.put("RINGTONE_PATH", (ringtonePath == null) ? "NULL" : ringtonePath);
        contentValues.put("ICON_PATH", (iconPath == null) ? "NULL" : iconPath);
        contentValues.put("FK_GROUP", fkGroup);
        contentValues.put("SYNCID", syncid);
        contentValues.put("VERSION", version);
        contentValues.put("DELETEFLAG", deleteFlag);
        contentValues.put("ACCOUNTNAME", accountName);
        contentValues.put("HASRCSCAPABILITY", hasRCSCapability ? 1 : 0);
        contentValues.put("LAST_RCS_CHECK_TIME", (lastRCSCheckTime == null) ? "NULL" : (lastRCSCheckTime.getTime() + ""));
        contentValues.put("FLAG", flag);
        contentValues.put("LUID", luid);
        contentValues.put("INTERNETCALL", internetCall);
        contentValues.put("SEARCHNAME", searchName);
        contentValues.put("FULL_CHAR_INDEX_NAME", fullCharIndexName);
        contentValues.put("FULL_CHAR_INDEX_SEARCH_NAME", fullCharIndexSearchName);
        contentValues.put("SIMPLE_CHAR_INDEX_NAME", simpleCharIndexName);
        contentValues.put("COMPANY",company);
        return contentValues;
    }
    
    /**
     * Builds a partial map: text columns are added only when non-empty, SYNCID and DELETEFLAG only
     * when non-zero, and LAST_RCS_CHECK_TIME only when set. COOKIE, BIRTHDAY, IMPORTED, BLACKED,
     * FK_GROUP, VERSION, HASRCSCAPABILITY and COMPANY are never included, so an update with this
     * map leaves those columns as they are.
     */
    public ContentValues toContentValuesForNAB() {
        initAndroidContact();
        ContentValues contentValues = new ContentValues();
        if( ! TextUtils.isEmpty(getName())){
            contentValues.put("NAME", getName());
        }
        if( ! TextUtils.isEmpty(prefixName)){
            contentValues.put("PREFIX_NAME", prefixName);
        }
        if( ! TextUtils.isEmpty(lastName)){
            contentValues.put("FAMILY_NAME", lastName);
        }
        if( ! TextUtils.isEmpty(middleName)){
            contentValues.put("MIDDLE_NAME", middleName);
        }
        if( ! TextUtils.isEmpty(firstName)){
            contentValues.put("GIVEN_NAME", firstName);
        }
        if( ! TextUtils.isEmpty(suffixName)){
            contentValues.put("SUFFIX_NAME", suffixName);
        }
        if( ! TextUtils.isEmpty(nickName)){
            contentValues.put("NICK_NAME", nickName);
        }
       
        if( ! TextUtils.isEmpty(memo)){
            contentValues.put("MEMO", (memo == null) ? "NULL" : memo);
        }
        if( ! TextUtils.isEmpty(sortName)){
            contentValues.put("SORT_NAME", (sortName == null) ? "NULL" : sortName);
        }
        // initAndroidContact has already supplied a default ringtone, so this column is always
        // present here.
        if( ! TextUtils.isEmpty(ringtonePath)){
            contentValues.put("RINGTONE_PATH", (ringtonePath == null) ? "NULL" : ringtonePath);
        }
        if( ! TextUtils.isEmpty(iconPath)){
            contentValues.put("ICON_PATH", (iconPath == null) ? "NULL" : iconPath);
        }
        if( 0L != syncid){
            contentValues.put("SYNCID", syncid);
        }
        if(deleteFlag != 0){
            contentValues.put("DELETEFLAG", deleteFlag);
        }
        if( ! TextUtils.isEmpty(accountName)){
            contentValues.put("ACCOUNTNAME", accountName);
        }
        if(lastRCSCheckTime != null){
            contentValues.put("LAST_RCS_CHECK_TIME", (lastRCSCheckTime == null) ? "NULL" : (lastRCSCheckTime.getTime() + ""));
        }
        // FLAG and LUID are written unconditionally, so a luid of 0 is stored as 0 unless
        // generateLuid ran first.
        contentValues.put("FLAG", flag);
        contentValues.put("LUID", luid);
        if( !TextUtils.isEmpty(internetCall)){
            contentValues.put("INTERNETCALL", internetCall);
        }
        if( !TextUtils.isEmpty(searchName)){
            contentValues.put("SEARCHNAME", searchName);
        }
        
        if( ! TextUtils.isEmpty(fullCharIndexName)){
            contentValues.put("FULL_CHAR_INDEX_NAME", fullCharIndexName);
        }
        if( ! TextUtils.isEmpty(fullCharIndexSearchName)){
            contentValues.put("FULL_CHAR_INDEX_SEARCH_NAME", fullCharIndexSearchName);
        }
        if( ! TextUtils.isEmpty(simpleCharIndexName)){
            contentValues.put("SIMPLE_CHAR_INDEX_NAME", simpleCharIndexName);
        }
        return contentValues;
    }
    
    /**
     * @return 返回 oper
     */
    public int getOper() {
        return oper;
    }
    
    /**
     * @param oper 要设置的 oper
     */
    public void setOper(int oper) {
        this.oper = oper;
    }
    
    /**
     * Joins the stored values with " || " for logging; null fields print as "null".
     */
    public String getPrintString() {
        return id + " || " + name + " || " + nickName + " || " + cookie +
                " || " + memo + " || " + birthday + " || " + sortName + " || " + imported +
                " || " + blacked + " || " + ringtonePath + " || " + iconPath + " || " + fkGroup +
                " || " + syncid + " || " + hasRCSCapability + " || " + lastRCSCheckTime;
    }
    
    public int getLuid() {
        return luid;
    }

    public void setLuid(int luid) {
        this.luid = luid;
    }
    /**
     * @param version 要设置的 version
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * @return 返回 version
     */
    public int getVersion() {
        return version;
    }
    /**
     * @param deleteFlag 要设置的 deleteFlag
     */
    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    /**
     * @return 返回 deleteFlag
     */
    public int getDeleteFlag() {
        return deleteFlag;
    }
    /**
     * @param internetCall 要设置的 internetCall
     */
    public void setInternetCall(String internetCall) {
        this.internetCall = internetCall;
    }

    /**
     * @return 返回 internetCall
     */
    public String getInternetCall() {
        return internetCall;
    }
    /**
     * @return 返回 prefixName
     */
    public String getPrefixName() {
        return prefixName;
    }

    /**
     * @param prefixName 要设置的 prefixName
     */
    public void setPrefixName(String prefixName) {
        this.prefixName = prefixName;
    }

    /**
     * @return 返回 firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName 要设置的 firstName
     */
    public void setFirstName(String firstName) {
        // Null is stored as empty, which the "".equals test in setSearchName needs to treat a
        // missing given name as absent. The Cursor constructor assigns the column value directly,
        // without this step.
        if(firstName == null){
            this.firstName = "";
        }else{
            this.firstName = firstName;
        }
    }

    /**
     * @return 返回 middleName
     */
    public String getMiddleName() {
        return middleName;
    }

    /**
     * @param middleName 要设置的 middleName
     */
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * @return 返回 lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @param lastName 要设置的 lastName
     */
    public void setLastName(String lastName) {
        // Applies the same null-to-empty rule as setFirstName, for the family name that
        // setSearchName checks.
        if(lastName == null){
            this.lastName = "";
        }else{
            this.lastName = lastName;
        }
    }

    /**
     * @return 返回 suffixName
     */
    public String getSuffixName() {
        return suffixName;
    }

    /**
     * @param suffixName 要设置的 suffixName
     */
    public void setSuffixName(String suffixName) {
        this.suffixName = suffixName;
    }
    /**
     * 生成luid
     */
    public void generateLuid(){
        // Runs only while luid is still 0, so an existing value is kept. The candidate is the
        // id-based hashCode plus a random value in [0, LUID_RANDOM_RANGE) from a generator seeded
        // with the current time, passed through Math.abs. For example, id 5 (hash 532) and a draw
        // of 100 give 632.
        if(luid == 0){
            this.luid = Math.abs(this.hashCode() + new Random(System.currentTimeMillis()).nextInt(NABManager.LUID_RANDOM_RANGE));
        }
    }
    
    /**
     * @param accountName 要设置的 accountName
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
    /**
     * @return 返回 accountName
     */
    public String getAccountName() {
        return accountName;
    }
    /**
     * 获取未知人脉数量
     */
    public int getMayKnowContactCount() {
        return mayKnowContactCount;
    }
    /**
     * 设置未知人脉数量
     */
    public void setMayKnowContactCount(int mayKnowContactCount) {
        this.mayKnowContactCount = mayKnowContactCount;
    }

    /**
     * The three index name setters only take effect until the next export, because
     * initAndroidContact recomputes these fields from a non-null name.
     */
    public String getFullCharIndexName() {
        return fullCharIndexName;
    }

    public void setFullCharIndexName(String fullCharIndexName) {
        this.fullCharIndexName = fullCharIndexName;
    }

    public String getSimpleCharIndexName() {
        return simpleCharIndexName;
    }

    public void setSimpleCharIndexName(String simpleCharIndexName) {
        this.simpleCharIndexName = simpleCharIndexName;
    }
    public void setFullCharIndexSearchName(String fullCharIndexSearchName) {
        this.fullCharIndexSearchName = fullCharIndexSearchName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
