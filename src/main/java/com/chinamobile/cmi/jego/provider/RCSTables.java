/*
 * Defines the schema of a content provider's SQLite database as string constants. Each nested
 * table class holds its column names, a CREATE TABLE statement, a content URI under one shared
 * authority, a default ORDER BY clause and a projection map. The join classes reuse those names to
 * build LEFT JOIN clauses and table-qualified column names. Child tables point at a parent only
 * through plain INTEGER columns such as FK_CONTACT, FK_CONVERSATION and MESSAGEINFOID, which the
 * join strings tie together; no CREATE statement has a REFERENCES clause. Every value is final
 * except the contents of each projectionMap, a public HashMap that every caller shares.
 */
package com.chinamobile.cmi.jego.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 *<p>表定义类</p>
 */
public class RCSTables {
    public static final String AUTHORITY = "com.chinamobile.cmi.jego";
    
    /***联系人表***/
    public static class TContact {
    	
        /**
         * These strings are the literal column names SQL sees; CREATE_TABLE_SQL, projectionMap and
         * the join classes are all built from them, so renaming a value renames the column
         * throughout this class, while a table already created from the old statement keeps the
         * old name.
         */
        public static final String ID = "_id";
        public static final String NAME = "NAME";
        public static final String PREFIX_NAME = "PREFIX_NAME";
        public static final String FAMILY_NAME = "FAMILY_NAME";
        public static final String MIDDLE_NAME = "MIDDLE_NAME";
        public static final String GIVEN_NAME = "GIVEN_NAME";
        public static final String SUFFIX_NAME = "SUFFIX_NAME";
        public static final String NICK_NAME = "NICK_NAME";
        public static final String SORT_NAME = "SORT_NAME";
        public static final String COOKIE = "COOKIE";
        public static final String COMPANY = "COMPANY";
        public static final String DEPARTMENT = "DEPARTMENT";
        public static final String TITLE = "TITLE";
        public static final String MEMO = "MEMO";
        public static final String BIRTHDAY = "BIRTHDAY";
        public static final String IMPORTED = "IMPORTED";
        public static final String BLACKED = "BLACKED";
        public static final String RINGTONE_PATH = "RINGTONE_PATH";
        public static final String ICON_PATH = "ICON_PATH";
        public static final String FK_GROUP = "FK_GROUP";
        public static final String SYNCID = "SYNCID";
        public static final String VERSION = "VERSION";
        public static final String DELETEFLAG = "DELETEFLAG";
        public static final String HASRCSCAPABILITY = "HASRCSCAPABILITY";
        public static final String LAST_RCS_CHECK_TIME = "LAST_RCS_CHECK_TIME";
        public static final String FLAG = "FLAG";
        public static final String LUID = "LUID";        
        public static final String INTERNETCALL = "INTERNETCALL";
        public static final String ACCOUNTNAME = "ACCOUNTNAME";
        /**
         * The Java name and the stored name differ: the column is SEARCHNAME with no underscore,
         * so hand-written SQL must use that spelling, while code that goes through this constant
         * is unaffected.
         */
        public static final String SEARCH_NAME = "SEARCHNAME";
        public static final String FULL_CHAR_INDEX_NAME = "FULL_CHAR_INDEX_NAME";//查询名字拼音全拼组合
        public static final String SIMPLE_CHAR_INDEX_NAME = "SIMPLE_CHAR_INDEX_NAME"; //查询名字拼音首字母组合
        public static final String FULL_CHAR_INDEX_SEARCH_NAME = "FULL_CHAR_INDEX_SEARCH_NAME";//名字全拼索引组合
        
        /**
         * Serves as the table in CREATE_TABLE_SQL, as the last path segment of CONTENT_URI and as
         * the prefix of qualified names such as T_CONTACT.NAME in the join classes.
         */
        public static final String TABLE_NAME = "T_CONTACT";

        /**
         * Unlike the string constants, this is not a compile-time constant: Uri.parse runs when
         * TContact is first initialized, together with the static block that fills projectionMap.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        /**
         * SQLite assigns column affinity here, not strict types. varchar(255) gets TEXT affinity
         * and its length is not enforced, so a 300-character NAME is stored whole. TINYINT(1) gets
         * INTEGER affinity and holds any integer, not only 0 or 1, and DATE gets NUMERIC affinity.
         * Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite never reuses the id of a
         * deleted row. The column order differs from the declarations above, which matters only to
         * SELECT * and to inserts that list no columns.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + NAME + " varchar(255),"
                        + PREFIX_NAME + " varchar(255),"
                        + FAMILY_NAME + " varchar(255),"
                        + MIDDLE_NAME + " varchar(255),"
                        + GIVEN_NAME + " varchar(255),"
                        + SUFFIX_NAME + " varchar(255),"
                        + NICK_NAME + " varchar(255),"
                        + SORT_NAME + " varchar(255),"
                        + COOKIE + " INTEGER,"
                        + COMPANY + " varchar(255),"
                        + DEPARTMENT + " varchar(255),"
                        + TITLE + " varchar(255),"
                        + MEMO + " varchar(255),"
                        + BIRTHDAY + " DATE,"
                        + IMPORTED + " TINYINT(1),"
                        + BLACKED + " TINYINT(1),"
                        + RINGTONE_PATH + " varchar(255),"
                        + ICON_PATH + " varchar(255),"
                        + FK_GROUP + " INTEGER,"
                        + SYNCID + " INTEGER,"
                        + VERSION + " INTEGER,"
                        + DELETEFLAG + " TINYINT(1),"
                        + HASRCSCAPABILITY + " TINYINT(1),"
                        + FLAG + " INTEGER,"
                        + INTERNETCALL + " varchar(255),"
                        + ACCOUNTNAME + " varchar(255),"
                        + LAST_RCS_CHECK_TIME + " DATE,"
                        + SEARCH_NAME + " varchar(255),"
                        + LUID + " INTEGER,"
                        + FULL_CHAR_INDEX_NAME + " varchar(255),"
                        + SIMPLE_CHAR_INDEX_NAME + " varchar(255),"
                        + FULL_CHAR_INDEX_SEARCH_NAME +" varchar(255)"
                        + ")";
        
        /**
         * Sorts by SORT_NAME with SQLite's default BINARY collation, since the column declares no
         * COLLATE, so byte order decides and rows whose SORT_NAME is NULL come first.
         */
        public static final String DEFAULT_SORT_ORDER = SORT_NAME + " asc";
        
        /**
         * Keys are the column names a caller may ask for and values are the SQL text selected for
         * them; here all 33 entries map a name to itself, one per column of CREATE_TABLE_SQL. The
         * field is public and not final, so any code can add or replace entries, and every later
         * user sees the change.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            // The map is declared above this block and Java runs static initializers in text
            // order, so the map exists when these puts run; with the block placed above the field,
            // the code would not compile, because a static block may not read a field declared
            // after it by simple name.
            projectionMap.put(ID, ID);
            projectionMap.put(NAME, NAME);
            projectionMap.put(PREFIX_NAME, PREFIX_NAME);
            projectionMap.put(FAMILY_NAME, FAMILY_NAME);
            projectionMap.put(MIDDLE_NAME, MIDDLE_NAME);
            projectionMap.put(GIVEN_NAME, GIVEN_NAME);
            projectionMap.put(SUFFIX_NAME, SUFFIX_NAME);
            projectionMap.put(NICK_NAME, NICK_NAME);
            projectionMap.put(SORT_NAME, SORT_NAME);
            projectionMap.put(COOKIE, COOKIE);
            projectionMap.put(COMPANY, COMPANY);
            projectionMap.put(DEPARTMENT, DEPARTMENT);
            projectionMap.put(TITLE, TITLE);
            projectionMap.put(MEMO, MEMO);
            projectionMap.put(BIRTHDAY, BIRTHDAY);
            projectionMap.put(IMPORTED, IMPORTED);
            projectionMap.put(BLACKED, BLACKED);
            projectionMap.put(RINGTONE_PATH, RINGTONE_PATH);
            projectionMap.put(ICON_PATH, ICON_PATH);
            projectionMap.put(FK_GROUP, FK_GROUP);
            projectionMap.put(SYNCID, SYNCID);
            projectionMap.put(VERSION, VERSION);
            projectionMap.put(DELETEFLAG, DELETEFLAG);
            projectionMap.put(HASRCSCAPABILITY, HASRCSCAPABILITY);
            projectionMap.put(LAST_RCS_CHECK_TIME, LAST_RCS_CHECK_TIME);
            projectionMap.put(FLAG, FLAG);
            projectionMap.put(LUID, LUID);            
            projectionMap.put(INTERNETCALL, INTERNETCALL);
            projectionMap.put(ACCOUNTNAME, ACCOUNTNAME);
            projectionMap.put(SEARCH_NAME, SEARCH_NAME);
            projectionMap.put(FULL_CHAR_INDEX_NAME, FULL_CHAR_INDEX_NAME);
            projectionMap.put(FULL_CHAR_INDEX_SEARCH_NAME, FULL_CHAR_INDEX_SEARCH_NAME);
            projectionMap.put(SIMPLE_CHAR_INDEX_NAME, SIMPLE_CHAR_INDEX_NAME);
        }
    }
    
    /**
     * NAME is UNIQUE, so under SQLite's default conflict handling, inserting a second group with
     * an existing name fails with a constraint error, while any number of rows may hold a NULL
     * NAME because UNIQUE treats NULLs as distinct.
     */
    public static class TContactGroup {
        public static final String ID = "_id";
        public static final String NAME = "NAME";
        public static final String ISDEFAULT = "ISDEFAULT";
        public static final String COOKIE = "COOKIE";

        public static final String TABLE_NAME = "T_CONTACT_GROUP";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        /**
         * ISDEFAULT has INTEGER affinity and no DEFAULT clause, so a row inserted without it
         * stores NULL rather than 0, and code reading it must allow for both.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + NAME + " varchar(255) UNIQUE,"
                        + ISDEFAULT + " TINYINT(1),"
                        + COOKIE + " INTEGER)";

        /**
         * Ascending _id gives insertion order, because AUTOINCREMENT ids only grow.
         */
        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
        /**
         * Four identity entries, one per column.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(NAME, NAME);
            projectionMap.put(ISDEFAULT, ISDEFAULT);
            projectionMap.put(COOKIE, COOKIE);
        }
    }
    
    
    /***聊天文件数据表***/
    public static class TShare {
    	
        /**
         * MESSAGEINFOID holds the _id of a T_MESSAGE row, the value TMessageJoinTShareInfo joins
         * on; nothing in the schema checks that the referenced message exists.
         */
        public static final String ID = "_id";
        public static final String FILE_NAME= "FILE_NAME";
        public static final String FILE_SIZE = "FILE_SIZE";
        /**
         * The transfer id is kept in two separate columns, as an INTEGER here and as text in
         * FILETRANSFERIDSTR, and nothing in the schema keeps the two in step.
         */
        public static final String FILETRANSFERID = "FILETRANSFERID";
        public static final String FILETRANSFERIDSTR = "FILETRANSFERIDSTR";
        public static final String FILE_TYPE = "FILE_TYPE";
        public static final String TRANSFERSTATUS = "TRANSFERSTATUS";
        public static final String TRANSFERPROGRESS = "TRANSFERPROGRESS";
        public static final String FILE_PATH = "FILE_PATH";
        public static final String PEER_NAME = "PEER_NAME";
        public static final String PEER_URI = "PEER_URI";
        public static final String MESSAGEINFOID = "MESSAGEINFOID";
        public static final String FILE_DURATION = "FILE_DURATION";
        
        public static final String TABLE_NAME = "T_SHARE";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        /**
         * FILE_SIZE, TRANSFERPROGRESS and FILE_DURATION are INTEGER columns with no default, so
         * omitting them on insert stores NULL, and code that reads them as numbers must allow for
         * that.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + "("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + FILE_NAME + " VARCHAR(255), "
                        + FILE_SIZE + " INTEGER, "
                        + FILETRANSFERID + " INTEGER,"
                		+ FILETRANSFERIDSTR + " VARCHAR(255), "
                        + FILE_TYPE + " VARCHAR(255), "
                        + TRANSFERSTATUS + " INTEGER, "
                        + TRANSFERPROGRESS + " INTEGER, "
                        + FILE_PATH + " VARCHAR(255), "
                        + PEER_NAME + " VARCHAR(255), "
                        + PEER_URI + " VARCHAR(255), "
                        + MESSAGEINFOID + " INTEGER,"
                        + FILE_DURATION + " INTEGER" + ")";
        
        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
        /**
         * Thirteen identity entries, one for each column of CREATE_TABLE_SQL.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(FILE_NAME, FILE_NAME);
            projectionMap.put(FILE_SIZE, FILE_SIZE);
            projectionMap.put(FILETRANSFERID, FILETRANSFERID);
            projectionMap.put(FILETRANSFERIDSTR, FILETRANSFERIDSTR);
            projectionMap.put(FILE_TYPE, FILE_TYPE);
            projectionMap.put(TRANSFERSTATUS, TRANSFERSTATUS);
            projectionMap.put(TRANSFERPROGRESS, TRANSFERPROGRESS);
            projectionMap.put(FILE_PATH, FILE_PATH);
            projectionMap.put(PEER_NAME, PEER_NAME);
            projectionMap.put(PEER_URI, PEER_URI);
            projectionMap.put(MESSAGEINFOID, MESSAGEINFOID);
            projectionMap.put(FILE_DURATION, FILE_DURATION);
        }
    }
    
    
    /***消息表***/
    public static class TMessage {
        /**
         * FK_CONVERSATION holds a T_CONVERSATION _id, the link TConversationJoinMsg joins on, and
         * this table's _id is what T_SHARE.MESSAGEINFOID points back to.
         */
        public static final String ID = "_id";
        public static final String CONTENT = "CONTENT";
        public static final String GLOBALMESSAGEID = "GLOBALMESSAGEID";
        public static final String GLOBALMESSAGEDATETIME = "GLOBALMESSAGEDATETIME";
        /**
         * TYPE is a TEXT column here, while TPhone.TYPE and TCallLog.TYPE are INTEGER, so the same
         * Java name stands for different stored types in different tables.
         */
        public static final String TYPE = "TYPE"; 
        public static final String DATE_TIME = "DATE_TIME";
        public static final String HAS_RECEIVED = "HAS_RECEIVED";
        public static final String STATE = "STATE";
        public static final String SENDSUCCESS = "SENDSUCCESS";
        public static final String MESSAGEID = "MESSAGEID";
        public static final String HAS_READ = "HAS_READ";
        public static final String SENDER_NAME = "SENDER_NAME";
        public static final String FK_CONVERSATION = "FK_CONVERSATION";
        public static final String RECEIPTSTATE = "RECEIPTSTATE";
        public static final String MESSAGEIDS = "MESSAGEIDS";
        public static final String GLOBALMESSAGEIDS = "GLOBALMESSAGEIDS";
        public static final String SESSIONID = "SESSIONID";
        public static final String PNEEDDISP = "PNEEDDISP";
        public static final String NICKNAME = "NICKNAME";
        public static final String FK_SENDER = "FK_SENDER";
        public static final String RECEIPTMSGSTATE = "RECEIPTMSGSTATE";
        /**
         * The stored name is receiptMsgId in mixed case, unlike every other column; SQLite matches
         * column names without regard to ASCII case, so RECEIPTMSGID in hand-written SQL still
         * finds this column.
         */
        public static final String RECEIPTMSGID = "receiptMsgId";
        public static final String CONTACTID = "CONTACTID";
        public static final String CONTACTNAME = "CONTACTNAME";
        public static final String PHONENUMBER = "PHONENUMBER";
        public static final String PHONEID = "PHONEID";
        
        public static final String TABLE_NAME = "T_MESSAGE";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        /**
         * CONTENT is VARCHAR(512) and GLOBALMESSAGEIDS is VARCHAR(1024), but with TEXT affinity
         * SQLite enforces neither length, so longer text is stored whole. INT(4) gives INTEGER
         * affinity, not a four-digit limit. DATETIME gives NUMERIC affinity: a value that reads as
         * a number is stored as one, and any other string stays text.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + CONTENT + " VARCHAR(512),"
                        + GLOBALMESSAGEID + " VARCHAR(255),"
                        + GLOBALMESSAGEDATETIME + " VARCHAR(255),"
                        + TYPE + " TEXT,"
                        + DATE_TIME + " DATETIME,"
                        + HAS_RECEIVED + " TINYINT(1),"
                        + STATE + " INT(4),"
                        + SENDSUCCESS + " TINYINT(1),"
                        + MESSAGEID + " INTEGER,"
                        + HAS_READ + " TINYINT(1),"
                        + SENDER_NAME + " VARCHAR(255),"
                        + FK_CONVERSATION + " INTEGER,"
                        + RECEIPTSTATE + " INT(4),"
                        + MESSAGEIDS + " VARCHAR(512),"
                        + GLOBALMESSAGEIDS + " VARCHAR(1024),"
                        + SESSIONID + " INTEGER,"
                        + PNEEDDISP + " TINYINT(1),"
                        + NICKNAME + " VARCHAR(255),"
                        + FK_SENDER + " INTEGER,"
                        + RECEIPTMSGSTATE + " INT(4),"
                        + RECEIPTMSGID + " INTEGER,"
                        + CONTACTNAME + " VARCHAR(255),"
                        + CONTACTID + " INTEGER,"
                        + PHONENUMBER + " varchar(255),"
                        + PHONEID + " INTEGER)";

        /**
         * Ascending _id gives insertion order, because AUTOINCREMENT ids only grow; it does not
         * look at DATE_TIME, so a message stored later with an earlier DATE_TIME still sorts after
         * the earlier rows.
         */
        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
        /**
         * Twenty-six identity entries, one for each column of CREATE_TABLE_SQL.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(CONTENT, CONTENT);
            projectionMap.put(GLOBALMESSAGEID, GLOBALMESSAGEID);
            projectionMap.put(GLOBALMESSAGEDATETIME, GLOBALMESSAGEDATETIME);
            projectionMap.put(TYPE, TYPE);
            projectionMap.put(DATE_TIME, DATE_TIME);
            projectionMap.put(HAS_RECEIVED, HAS_RECEIVED);
            projectionMap.put(STATE, STATE);
            projectionMap.put(SENDSUCCESS, SENDSUCCESS);
            projectionMap.put(MESSAGEID, MESSAGEID);
            projectionMap.put(HAS_READ, HAS_READ);
            projectionMap.put(SENDER_NAME, SENDER_NAME);
            projectionMap.put(FK_CONVERSATION, FK_CONVERSATION);
            projectionMap.put(RECEIPTSTATE, RECEIPTSTATE); 
            projectionMap.put(MESSAGEIDS,MESSAGEIDS);
            projectionMap.put(GLOBALMESSAGEIDS,GLOBALMESSAGEIDS);
            projectionMap.put(SESSIONID,SESSIONID);
            projectionMap.put(PNEEDDISP,PNEEDDISP);
            projectionMap.put(NICKNAME,NICKNAME);
            projectionMap.put(FK_SENDER,FK_SENDER);
            projectionMap.put(RECEIPTMSGSTATE,RECEIPTMSGSTATE);
            projectionMap.put(RECEIPTMSGID,RECEIPTMSGID);
            projectionMap.put(CONTACTNAME,CONTACTNAME);
            projectionMap.put(CONTACTID,CONTACTID);
            projectionMap.put(PHONENUMBER,PHONENUMBER);
            projectionMap.put(PHONEID,PHONEID);
        }
    }
    
    
    /***电话号码表***/
    public static class TPhone {
    	
        /**
         * Several rows may belong to one contact: FK_CONTACT holds the owner's T_CONTACT _id, and
         * both join classes pair phones with contacts through it.
         */
        public static final String ID = "_id";
        public static final String FK_CONTACT = "FK_CONTACT";
        public static final String NUMBER = "NUMBER";
        public static final String RCS_NUMBER = "RCS_NUMBER";
        public static final String TYPE = "TYPE";
        public static final String RCSCAPABILITY = "RCSCAPABILITY";
        public static final String IS_RCSE_FRIEND = "IS_RCSE_FRIEND";
        public static final String IS_RCS_ADDED = "IS_RCS_ADDED";
        /**
         * Same column name as TContact.LAST_RCS_CHECK_TIME, so in a query over both tables an
         * unqualified reference is ambiguous and must carry the table name.
         */
        public static final String LAST_RCS_CHECK_TIME = "LAST_RCS_CHECK_TIME";
        public static final String FAVORITE = "FAVORITE";
        public static final String OPTIONS_COMPLETE = "OPTIONS_COMPLETE";
        public static final String IS_BLACK = "IS_BLACK";
        public static final String IS_STRANGER = "IS_STRANGER";
        public static final String STATUS = "STATUS";
        public static final String IS_RCS_USER = "IS_RCS_USER";
        public static final String BUDDY_ID = "BUDDY_ID";
        public static final String BUDDY_COOKIE = "BUDDY_COOKIE";
        public static final String BUDDY_URI = "BUDDY_URI";
        public static final String BUDDY_DISPLAY_NAME = "BUDDY_DISPLAY_NAME";
        public static final String BUDDY_ICON_PATH = "BUDDY_ICON_PATH";
        public static final String BUDDY_NOTE = "BUDDY_NOTE";
        public static final String BUDDY_HOME_PAGE = "BUDDY_HOME_PAGE";
        public static final String BUDDY_PRES_RELATION = "BUDDY_PRES_RELATION";
        public static final String BUDDY_CAPABILITY = "BUDDY_CAPABILITY";
        public static final String BUDDY_STATUS = "BUDDY_STATUS";
        public static final String ETAG = "ETAG";
        public static final String MAY_KNOW_TYPE = "MAY_KNOW_TYPE";
        public static final String DATE = "DATE";
        
        public static final String TABLE_NAME = "T_PHONE";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        /**
         * Columns with DEFAULT 0 (IS_BLACK, IS_STRANGER, STATUS, MAY_KNOW_TYPE and the integer
         * BUDDY_ columns) read 0 when an insert leaves them out; the others, such as IS_RCS_USER
         * or RCSCAPABILITY, read NULL, so code testing them must handle NULL as well as 0. A
         * default applies only when the column is omitted, not when NULL is passed explicitly.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + FK_CONTACT + " INTEGER,"
                        + NUMBER + " varchar(255) ,"
                        + RCS_NUMBER + " varchar(255),"
                        + TYPE + " INTEGER,"
                        + RCSCAPABILITY + " INTEGER,"
                        + IS_RCSE_FRIEND + " INTEGER,"
                        + IS_RCS_ADDED + " INTEGER,"
                        + LAST_RCS_CHECK_TIME + " DATE,"
                        + FAVORITE + " TINYINT(1),"
                        + OPTIONS_COMPLETE + " INTEGER,"
                        + IS_BLACK + " INTEGER DEFAULT 0,"
                        + IS_STRANGER + " INTEGER DEFAULT 0,"
                        + STATUS + " INTEGER DEFAULT 0,"
                        + IS_RCS_USER + " INTEGER,"
                        + BUDDY_ID + " INTEGER DEFAULT 0,"
                        + BUDDY_COOKIE + " INTEGER DEFAULT 0,"
                        + BUDDY_URI + " varchar(255),"
                        + BUDDY_DISPLAY_NAME + " varchar(255),"
                        + BUDDY_ICON_PATH + " varchar(255),"
                        + BUDDY_NOTE + " varchar(255),"
                        + BUDDY_HOME_PAGE + " varchar(255),"
                        + BUDDY_PRES_RELATION + " INTEGER DEFAULT 0,"
                        + BUDDY_CAPABILITY + " INTEGER DEFAULT 0,"
                        + BUDDY_STATUS + " INTEGER DEFAULT 0,"
                        + ETAG + " varchar(255),"
                        + DATE + " INTEGER,"
                        + MAY_KNOW_TYPE + " INTEGER DEFAULT 0" + ")";

        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
        /**
         * Twenty-eight identity entries, one per column of CREATE_TABLE_SQL.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(FK_CONTACT, FK_CONTACT);
            projectionMap.put(NUMBER, NUMBER);
            projectionMap.put(RCS_NUMBER, RCS_NUMBER);
            projectionMap.put(TYPE, TYPE);
            projectionMap.put(RCSCAPABILITY, RCSCAPABILITY);
            projectionMap.put(IS_RCSE_FRIEND, IS_RCSE_FRIEND);
            projectionMap.put(IS_RCS_ADDED, IS_RCS_ADDED);
            projectionMap.put(LAST_RCS_CHECK_TIME, LAST_RCS_CHECK_TIME);
            projectionMap.put(FAVORITE, FAVORITE);
            projectionMap.put(OPTIONS_COMPLETE, OPTIONS_COMPLETE);
            projectionMap.put(IS_BLACK, IS_BLACK);
            projectionMap.put(IS_STRANGER, IS_STRANGER);
            projectionMap.put(STATUS, STATUS);
            projectionMap.put(IS_RCS_USER, IS_RCS_USER);
            projectionMap.put(BUDDY_ID, BUDDY_ID);
            projectionMap.put(BUDDY_COOKIE, BUDDY_COOKIE);
            projectionMap.put(BUDDY_URI, BUDDY_URI);
            projectionMap.put(BUDDY_DISPLAY_NAME, BUDDY_DISPLAY_NAME);
            projectionMap.put(BUDDY_ICON_PATH, BUDDY_ICON_PATH);
            projectionMap.put(BUDDY_NOTE, BUDDY_NOTE);
            projectionMap.put(BUDDY_HOME_PAGE, BUDDY_HOME_PAGE);
            projectionMap.put(BUDDY_PRES_RELATION, BUDDY_PRES_RELATION);
            projectionMap.put(BUDDY_CAPABILITY, BUDDY_CAPABILITY);
            projectionMap.put(BUDDY_STATUS, BUDDY_STATUS);
            projectionMap.put(ETAG, ETAG);
            projectionMap.put(MAY_KNOW_TYPE, MAY_KNOW_TYPE);
            projectionMap.put(DATE, DATE);
        }
    }
    
    
	/***T_CONTACT %s join  %s on %s = %s***/
    public static class TContactJoinTPhone{
    	
    	/**
    	 * A contact with no phone still yields one row, with NULL in its T_PHONE columns; a
    	 * contact with three phones yields three rows, so the result has one row per contact-phone
    	 * pair, not one per contact. _ID in the condition matches the _id column because SQLite
    	 * compares column names without regard to case.
    	 */
    	public static final String TABLE_NAME_CONTACT_JOIN_PHONE =
    			TContact.TABLE_NAME + " LEFT JOIN " + TPhone.TABLE_NAME + 
    			" ON (" + TContact.TABLE_NAME + "._ID = " + TPhone.TABLE_NAME + "." + TPhone.FK_CONTACT + ")";
    	
    	/**
    	 * Same link read from the phone side: every T_PHONE row appears once, and a row whose
    	 * FK_CONTACT matches no contact, or is NULL, gets NULL in all T_CONTACT columns.
    	 */
    	public static final String TABLE_NAME_PHONE_JOIN_CONTACT =
    			TPhone.TABLE_NAME + " LEFT JOIN " + TContact.TABLE_NAME +
    			" ON (" + TPhone.TABLE_NAME + "." + TPhone.FK_CONTACT + " = " + TContact.TABLE_NAME + "._ID)";
    	
    	/**
    	 * These are path segments for the two join URIs below, not table names; the SQL for each
    	 * join is in the TABLE_NAME_ strings above.
    	 */
    	public static final String TCONTACT_JOIN_TPHONE = "TCONTACT_WITH_TPHONE";
    	public static final String TPHONE_JOIN_TCONTACT = "TPHONE_WITH_CONTACT";
    	
    	/**
    	 * Names are qualified with the table because both tables define _id and
    	 * LAST_RCS_CHECK_TIME, so a bare name could be ambiguous; each string is the literal SQL,
    	 * such as T_CONTACT.NAME.
    	 */
    	public static final String TCONTACT_ID =  TContact.TABLE_NAME + "._ID";
    	public static final String TPHONE_ID =  TPhone.TABLE_NAME + "._ID";
    	public static final String TCONTACT_NAME =  TContact.TABLE_NAME + "." + TContact.NAME;
    	public static final String TCONTACT_FLAG =  TContact.TABLE_NAME + "." + TContact.FLAG;
    	public static final String TCONTACT_SORT_NAME =  TContact.TABLE_NAME + "." + TContact.SORT_NAME;
    	public static final String TCONTACT_SEARCH_NAME =  TContact.TABLE_NAME + "." + TContact.SEARCH_NAME;
    	public static final String TCONTACT_ICON_PATH = TContact.TABLE_NAME + "." + TContact.ICON_PATH;
    	public static final String TCONTACT_SYNCID = TContact.TABLE_NAME + "." + TContact.SYNCID;
    	public static final String TCONTACT_FULL_CHAR_INDEX_NAME = TContact.TABLE_NAME + "." + TContact.FULL_CHAR_INDEX_NAME;
    	public static final String TCONTACT_FULL_CHAR_INDEX_SEARCH_NAME = TContact.TABLE_NAME + "." + TContact.FULL_CHAR_INDEX_SEARCH_NAME;
    	public static final String TCONTACT_SIMPLE_CHAR_INDEX_NAME = TContact.TABLE_NAME + "." + TContact.SIMPLE_CHAR_INDEX_NAME;
    	public static final String TCONTACT_COMPANY = TContact.TABLE_NAME + "." + TContact.COMPANY;
    	
    	public static final String TPHONE_NUMBER =  TPhone.TABLE_NAME + "." + TPhone.NUMBER;
    	public static final String TPHONE_RCS_NUMBER =  TPhone.TABLE_NAME + "." + TPhone.RCS_NUMBER;
    	public static final String TPHONE_IS_RCSE_FRIEND =  TPhone.TABLE_NAME + "." + TPhone.IS_RCSE_FRIEND;
    	public static final String TPHONE_BUDDY_PRES_RELATION =  TPhone.TABLE_NAME + "." + TPhone.BUDDY_PRES_RELATION;
    	public static final String TPHONE_BUDDY_DISPLAY_NAME = TPhone.TABLE_NAME + "." + TPhone.BUDDY_DISPLAY_NAME;
    	public static final String TPHONE_BUDDY_ICON_PATH = TPhone.TABLE_NAME + "." + TPhone.BUDDY_ICON_PATH;
    	
    	public static final String TPHONE_FK_CONTACT = TPhone.TABLE_NAME + "." + TPhone.FK_CONTACT;
    	
        /**
         * Parsed when the class initializes; the two join URIs differ only in their last path
         * segment, which is what tells them apart.
         */
        public static final Uri CONTENT_URI_CONTACT_JOIN_PHONE = Uri.parse("content://" +
                AUTHORITY + "/" + TCONTACT_JOIN_TPHONE);
        
        /**
         * With DEFAULT_SORT_ORDER below (T_CONTACT._ID asc), the phone-first join lists phones
         * without a contact first, because their T_CONTACT._ID is NULL and SQLite sorts NULL
         * before any value in ascending order.
         */
        public static final Uri CONTENT_URI_PHONE_JOIN_CONTACT = Uri.parse("content://" +
                AUTHORITY + "/" + TPHONE_JOIN_TCONTACT);
        
        //排列顺序
        public static final String DEFAULT_SORT_ORDER = TContact.TABLE_NAME + "._ID asc";
        
        /**
         * Keys and values are the qualified names themselves, so a caller must request
         * T_CONTACT.NAME rather than NAME. One entry is an aggregate, which makes sense with a
         * GROUP BY: grouped by T_CONTACT._ID, a contact whose two phone rows hold 1 and 0 gives 1,
         * and a contact with no phone gives NULL, since SUM over only NULL values is NULL. Without
         * grouping, the aggregate folds every row into one.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
        	projectionMap.put(TCONTACT_ID, TCONTACT_ID);
        	projectionMap.put(TPHONE_ID, TPHONE_ID);
        	projectionMap.put(TCONTACT_NAME, TCONTACT_NAME);
        	projectionMap.put(TCONTACT_FLAG, TCONTACT_FLAG);
        	projectionMap.put(TCONTACT_SORT_NAME, TCONTACT_SORT_NAME);
        	projectionMap.put(TCONTACT_SEARCH_NAME, TCONTACT_SEARCH_NAME);
        	projectionMap.put(TCONTACT_ICON_PATH, TCONTACT_ICON_PATH);
        	projectionMap.put(TCONTACT_SYNCID, TCONTACT_SYNCID);
        	projectionMap.put(TCONTACT_FULL_CHAR_INDEX_NAME, TCONTACT_FULL_CHAR_INDEX_NAME);
        	projectionMap.put(TCONTACT_FULL_CHAR_INDEX_SEARCH_NAME, TCONTACT_FULL_CHAR_INDEX_SEARCH_NAME);
        	projectionMap.put(TCONTACT_SIMPLE_CHAR_INDEX_NAME, TCONTACT_SIMPLE_CHAR_INDEX_NAME);
        	
        	projectionMap.put(TPHONE_NUMBER, TPHONE_NUMBER);
        	projectionMap.put(TPHONE_RCS_NUMBER, TPHONE_RCS_NUMBER);
        	projectionMap.put(TPHONE_IS_RCSE_FRIEND, TPHONE_IS_RCSE_FRIEND);
        	projectionMap.put(TPHONE_BUDDY_PRES_RELATION, TPHONE_BUDDY_PRES_RELATION);
        	projectionMap.put(TPHONE_RCS_NUMBER, TPHONE_RCS_NUMBER);
        	// The key is the whole aggregate expression, so a caller must pass exactly this text,
        	// with the same case and spacing, for the map to match it.
        	projectionMap.put("sum(" + TPHONE_IS_RCSE_FRIEND + ")", "sum(" + TPHONE_IS_RCSE_FRIEND + ")");
        	projectionMap.put(TPHONE_BUDDY_DISPLAY_NAME,TPHONE_BUDDY_DISPLAY_NAME);
        	projectionMap.put(TPHONE_BUDDY_ICON_PATH,TPHONE_BUDDY_ICON_PATH);
        	
        	projectionMap.put(TPHONE_FK_CONTACT, TPHONE_FK_CONTACT);
        }
    }
    
    
	/***T_MAIL关联T_CONTACT关联T_PHONE表***/
    public static class TContactJoinTMail {

    	/**
    	 * T_MAIL comes first. Each join carries its own link condition, mail to contact and then
    	 * contact to phone.
    	 */
    	public static final String TABLE_NAME =
    			TMail.TABLE_NAME + " LEFT JOIN "  + TContact.TABLE_NAME
                + " ON (" + TMail.TABLE_NAME + "." + TMail.FK_CONTACT + " = " + TContact.TABLE_NAME + "._ID)"
                + " LEFT JOIN " + TPhone.TABLE_NAME
                + " ON (" + TContact.TABLE_NAME + "._ID = " + TPhone.TABLE_NAME + "." + TPhone.FK_CONTACT + ")";  
  
    	/**
    	 * Only a URI path segment; the SQL for the join is in TABLE_NAME above.
    	 */
    	public static final String TCONTACT_JOIN_TMAIL = "TCONTACT_JOIN_TPHONE_JOIN_TMAIL";
  
    	/**
    	 * With three tables chained, one mail row whose contact has two phones yields two rows,
    	 * and a mail whose FK_CONTACT matches no contact yields one row with NULL contact and
    	 * phone columns, because the second ON then compares against a NULL T_CONTACT._ID and
    	 * never matches.
    	 */
    	public static final String TMAIL_ID = TMail.TABLE_NAME + "._ID";
    	public static final String TMAIL_ADDRESS = TMail.TABLE_NAME + "." + TMail.ADDRESS;
    	public static final String TCONTACT_ID =  TContact.TABLE_NAME + "._ID";
    	public static final String TCONTACT_NAME =  TContact.TABLE_NAME + "." + TContact.NAME;
    	public static final String TCONTACT_ICONPATH =  TContact.TABLE_NAME + "." + TContact.ICON_PATH;
    	public static final String TCONTACT_SORT_NAME =  TContact.TABLE_NAME + "." + TContact.SORT_NAME;
    	public static final String TPHONE_IS_RCSE_FRIEND =  TPhone.TABLE_NAME + "." + TPhone.IS_RCSE_FRIEND;
    	
        /**
         * TABLE_NAME refers to TMail, which is declared further down; this works because these
         * strings are compile-time constants, so the order of the nested classes in the file does
         * not matter, while this Uri itself is parsed at class initialization.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TCONTACT_JOIN_TMAIL);
        
        //排列顺序
        public static final String DEFAULT_SORT_ORDER =
        		TContact.TABLE_NAME + "._ID asc";
    	
        /**
         * Seven qualified identity entries with no aggregate; the sort order above uses
         * T_CONTACT._ID, so mails that match no contact have a NULL id there and sort first.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
        	projectionMap.put(TCONTACT_ID, TCONTACT_ID);
        	projectionMap.put(TCONTACT_ICONPATH, TCONTACT_ICONPATH);
        	projectionMap.put(TCONTACT_NAME, TCONTACT_NAME);
        	projectionMap.put(TCONTACT_SORT_NAME, TCONTACT_SORT_NAME);
        	projectionMap.put(TPHONE_IS_RCSE_FRIEND, TPHONE_IS_RCSE_FRIEND);
        	projectionMap.put(TMAIL_ADDRESS, TMAIL_ADDRESS);
        	projectionMap.put(TMAIL_ID, TMAIL_ID);
        }   	
    }
    
    
	/***T_CONVERSATION表***/
    public static class TConversation {
        /**
         * T_MESSAGE.FK_CONVERSATION and T_PARTICIPANT.FK_CONVERSATION each hold an _id from this
         * table.
         */
        public static final String ID = "_id";
        public static final String DISPLAY_NAME = "DISPLAY_NAME";
        /**
         * A plain INTEGER with no constraint tying it to T_MESSAGE, so its value is whatever the
         * writer stores.
         */
        public static final String FK_LAST_MESSAGE = "FK_LAST_MESSAGE";
        public static final String TYPE = "TYPE";
        public static final String INPUT_TYPE = "INPUT_TYPE";

        public static final String TABLE_NAME = "T_CONVERSATION";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        /**
         * Only a URI segment: no CREATE_TABLE_SQL or projection map goes with it, and the URI is
         * built from it the same way as the table URIs.
         */
        public static final String CONVERSATION_PARTICIPANT_NAME = "conversation_participant";
        public static final Uri CONVERSATION_PARTICIPANT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + CONVERSATION_PARTICIPANT_NAME);
        
        /**
         * An insert that omits INPUT_TYPE stores the string TEXT; TYPE and INPUT_TYPE are TEXT
         * columns, so their values compare as strings.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + DISPLAY_NAME + " varchar(255),"
                        + FK_LAST_MESSAGE + " INTEGER,"
                        + TYPE + " TEXT,"
                        + INPUT_TYPE + " TEXT DEFAULT 'TEXT'" + ")";

        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(DISPLAY_NAME, DISPLAY_NAME);
            projectionMap.put(FK_LAST_MESSAGE, FK_LAST_MESSAGE);
            projectionMap.put(TYPE, TYPE);
            projectionMap.put(INPUT_TYPE, INPUT_TYPE);
        }
    }
    
    
	/***T_CONVERSATION关联T_MESSAGE表***/
    public static class TConversationJoinMsg {
    	
    	/**
    	 * Each message of a conversation gives its own row, so a conversation with five messages
    	 * gives five rows, and one with none gives a single row whose T_MESSAGE columns are NULL;
    	 * the join does not pick one message per conversation.
    	 */
    	public static final String TABLE_NAME =
    			TConversation.TABLE_NAME + " LEFT JOIN " + 
    			TMessage.TABLE_NAME + " ON (" +
    			TMessage.TABLE_NAME + "." + TMessage.FK_CONVERSATION + "= " +
    			TConversation.TABLE_NAME + "._ID)";
    	
    	/**
    	 * Qualified because both tables have _id and TYPE; the LAST_MSG_ names refer to the
    	 * T_MESSAGE columns of whichever message row the join produced.
    	 */
    	public static final String TMESSAGE_ID = TMessage.TABLE_NAME + "._ID";
    	public static final String T_CONVERSATION_ID =
    			TConversation.TABLE_NAME + "._ID";
    	public static final String LAST_MSG_CONTENT = TMessage.TABLE_NAME + "." + TMessage.CONTENT;
    	public static final String LAST_MSG_TIME = TMessage.TABLE_NAME + "." + TMessage.DATE_TIME;
    	public static final String LAST_MSG_TYPE = TMessage.TABLE_NAME + "." + TMessage.TYPE;
    	public static final String T_CONVERSATION_TYPE =
    			TConversation.TABLE_NAME + "." + TConversation.TYPE;
    	public static final String TMESSAGE_SEND_NAME = TMessage.TABLE_NAME + "." + TMessage.SENDER_NAME;
    	public static final String TMESSAGE_HAS_READ = TMessage.TABLE_NAME + "." + TMessage.HAS_READ;
    	public static final String TMESSAGE_STATE = TMessage.TABLE_NAME + "." + TMessage.STATE;
    	/**
    	 * Only a URI path segment; the join SQL above covers T_CONVERSATION and T_MESSAGE.
    	 */
    	public static final String TCONVER_JOIN_TPARJMSG = "TCONVERSATION_JOIN_TPAR_JOIN_TMSG";
    	public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TCONVER_JOIN_TPARJMSG);
    	/**
    	 * Newest DATE_TIME comes first, and conversations with no message have NULL there, which
    	 * SQLite places after all values in descending order. DATE_TIME has NUMERIC affinity, so
    	 * values stored as numbers compare numerically, values stored as text compare as text, and
    	 * numbers sort before text.
    	 */
    	public static final String DEFAULT_SORT_ORDER = 
    			TMessage.TABLE_NAME + "." + TMessage.DATE_TIME + " desc";
    	
    }

    
	/***T_ORGANIZATION表***/
    public static class TOrganization {
    	
        /**
         * FK_CONTACT holds the owning T_CONTACT _id. COMPANY, DEPARTMENT and TITLE here are
         * separate from the same-named columns in T_CONTACT, and nothing in the schema keeps the
         * two in step.
         */
        public static final String ID = "_id";
        public static final String FK_CONTACT = "FK_CONTACT";
        public static final String COMPANY = "COMPANY";
        public static final String DEPARTMENT = "DEPARTMENT";
        public static final String TITLE = "TITLE";
        /**
         * Spelled DATA_ID here and in T_ADDRESS and T_MAIL, but DATAID in T_IMINFO and T_WEB, so
         * each table must be addressed through its own class's constant.
         */
        public static final String DATA_ID = "DATA_ID";
        public static final String TYPE = "TYPE";

        public static final String TABLE_NAME = "T_ORGANIZATION";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + FK_CONTACT + " INTEGER,"
                        + COMPANY + " varchar(255),"
                        + DEPARTMENT + " varchar(255),"
                        + TITLE + " varchar(255),"
                        + DATA_ID + " INTEGER,"
                        + TYPE + " INTEGER)";

        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
        /**
         * Seven identity entries, one per column.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(FK_CONTACT, FK_CONTACT);
            projectionMap.put(COMPANY, COMPANY);
            projectionMap.put(DEPARTMENT, DEPARTMENT);
            projectionMap.put(TITLE, TITLE);
            projectionMap.put(TYPE, TYPE);
            projectionMap.put(DATA_ID, DATA_ID);
        }
    }  
    	
    
	/***T_ADDRESS表***/
    public static class TAddress {
        /**
         * Several rows may belong to one contact through FK_CONTACT; each address part is its own
         * varchar(255) column, and none is NOT NULL.
         */
        public static final String ID = "_id";
        public static final String FK_CONTACT = "FK_CONTACT";
        public static final String LOCATION = "LOCATION";
        public static final String POBOX = "POBOX";
        public static final String NEIGHBORHOOD = "NEIGHBORHOOD";
        public static final String CITY = "CITY";
        public static final String REGION = "REGION";
        public static final String POSTCODE = "POSTCODE";
        public static final String COUNTRY = "COUNTRY";
        public static final String DATA_ID = "DATA_ID";
        public static final String TYPE = "TYPE";

        public static final String TABLE_NAME = "T_ADDRESS";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        /**
         * TYPE and DATA_ID are plain INTEGER columns with no default, so a row inserted without
         * them stores NULL.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + FK_CONTACT + " INTEGER,"
                        + LOCATION + " varchar(255),"
                        + POBOX + " varchar(255),"
                        + NEIGHBORHOOD + " varchar(255),"
                        + CITY + " varchar(255),"
                        + REGION + " varchar(255),"
                        + POSTCODE + " varchar(255),"
                        + COUNTRY + " varchar(255),"
                        + DATA_ID + " INTEGER,"
                        + TYPE + " INTEGER)";

        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(FK_CONTACT, FK_CONTACT);
            projectionMap.put(LOCATION, LOCATION);
            projectionMap.put(POBOX, POBOX);
            projectionMap.put(NEIGHBORHOOD, NEIGHBORHOOD);
            projectionMap.put(CITY, CITY);
            projectionMap.put(REGION, REGION);
            projectionMap.put(POSTCODE, POSTCODE);
            projectionMap.put(COUNTRY, COUNTRY);
            projectionMap.put(TYPE, TYPE);
            projectionMap.put(DATA_ID, DATA_ID);
        }
    }
    
    
	/***T_IMINFO表***/
    public static class TImInfo {
        /**
         * FK_CONTACT links each row to a contact; the data id column is DATAID without an
         * underscore.
         */
        public static final String ID = "_id";
        public static final String FK_CONTACT = "FK_CONTACT";
        public static final String CONTENT = "CONTENT";
        public static final String DATAID = "DATAID";
        public static final String TYPE = "TYPE";

        public static final String TABLE_NAME = "T_IMINFO";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        /**
         * Same layout as T_MAIL and T_WEB: an id, an owning contact, one text value, an integer
         * data id and an integer type.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + FK_CONTACT + " INTEGER,"
                        + CONTENT + " varchar(255),"
                        + DATAID + " INTEGER,"
                        + TYPE + " INTEGER)";

        /**
         * Five identity entries, one per column.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(FK_CONTACT, FK_CONTACT);
            projectionMap.put(CONTENT, CONTENT);
            projectionMap.put(TYPE, TYPE);
            projectionMap.put(DATAID, DATAID);
        }
    }  
    
	/***T_CALLLOG表***/
    public static class TCallLog {
        /**
         * Rows carry NAME and ICON_PATH themselves and have no FK_CONTACT, so no column ties a
         * call record to T_CONTACT.
         */
        public static final String ID = "_id";
        public static final String NAME = "NAME";
        public static final String NUMBER = "NUMBER";
        public static final String RCS_NUMBER = "RCS_NUMBER";
        public static final String ICON_PATH = "ICON_PATH";
        public static final String RCS_STATE = "RCS_STATE";
        public static final String CALL_LOG_TYPE = "CALL_LOG_TYPE";
        public static final String MISSED_FLAG = "MISSED_FLAG";
        public static final String TYPE = "TYPE";
        public static final String DATE = "DATE";
        public static final String DURATION = "DURATION";
        public static final String NUMBER_TYPE = "NUMBER_TYPE";
        public static final String URI_TYPE = "URI_TYPE";

        public static final String TABLE_NAME = "T_CALLLOG";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        /**
         * NUMBER and RCS_NUMBER are NOT NULL, so an insert that omits either, or passes NULL,
         * fails with a constraint error. CALL_LOG_TYPE defaults to 1 and MISSED_FLAG to 0 when
         * left out.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + NAME + " varchar(255),"
                        + NUMBER + " varchar(255) NOT NULL,"
                        + RCS_NUMBER + " varchar(255) NOT NULL,"
                        + ICON_PATH + " varchar(255),"
                        + RCS_STATE + " INTEGER,"
                        + CALL_LOG_TYPE + " INTEGER DEFAULT 1,"
                        + MISSED_FLAG + " INTEGER DEFAULT 0,"
                        + TYPE + " INTEGER,"
                        + DATE + " INTEGER,"
                        + DURATION + " INTEGER,"
                        + NUMBER_TYPE + " INTEGER,"
                        + URI_TYPE + " varchar(255) )";

        /**
         * Smallest DATE first; DATE is an INTEGER column, so numeric values compare as numbers,
         * and 99 sorts before 100.
         */
        public static final String DEFAULT_SORT_ORDER = DATE + " asc";
        
        /**
         * Thirteen identity entries covering every column of CREATE_TABLE_SQL.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(NAME, NAME);
            projectionMap.put(NUMBER, NUMBER);
            projectionMap.put(RCS_NUMBER, RCS_NUMBER);
            projectionMap.put(ICON_PATH, ICON_PATH);
            projectionMap.put(RCS_STATE, RCS_STATE);
            projectionMap.put(CALL_LOG_TYPE,CALL_LOG_TYPE);
            projectionMap.put(TYPE,TYPE);
            projectionMap.put(DATE, DATE);
            projectionMap.put(DURATION, DURATION);
            projectionMap.put(NUMBER_TYPE, NUMBER_TYPE);
            projectionMap.put(URI_TYPE, URI_TYPE);
            projectionMap.put(MISSED_FLAG, MISSED_FLAG);
        }
    }
    
    
	/***T_Mail表***/
    public static class TMail {
        /**
         * FK_CONTACT is the column TContactJoinTMail matches against T_CONTACT._ID.
         */
        public static final String ID = "_id";
        public static final String FK_CONTACT = "FK_CONTACT";
        public static final String ADDRESS = "ADDRESS";
        public static final String DATA_ID = "DATA_ID";
        public static final String TYPE = "TYPE";

        public static final String TABLE_NAME = "T_MAIL";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + FK_CONTACT + " INTEGER,"
                        + ADDRESS + " varchar(255),"
                        + DATA_ID + " INTEGER,"
                        + TYPE + " INTEGER)";

        /**
         * Ascending _id gives insertion order, because AUTOINCREMENT ids only grow.
         */
        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(FK_CONTACT, FK_CONTACT);
            projectionMap.put(ADDRESS, ADDRESS);
            projectionMap.put(TYPE, TYPE);
            projectionMap.put(DATA_ID, DATA_ID);
        }
    }
    
	/***T_Web表***/
    public static class TWeb {
        /**
         * Same layout as T_MAIL, with URL holding the address and the data id spelled DATAID
         * without an underscore.
         */
        public static final String ID = "_id";
        public static final String FK_CONTACT = "FK_CONTACT";
        public static final String URL = "URL";
        public static final String DATAID = "DATAID";
        public static final String TYPE = "TYPE";

        public static final String TABLE_NAME = "T_WEB";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + FK_CONTACT + " INTEGER,"
                        + URL + " varchar(255),"
                        + DATAID + " INTEGER,"
                        + TYPE + " INTEGER)";

        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(FK_CONTACT, FK_CONTACT);
            projectionMap.put(URL, URL);
            projectionMap.put(TYPE, TYPE);
            projectionMap.put(DATAID, DATAID);
        }
    }
    

    
	/***T_PARTICIPANT表***/
    public static class TParticipant {
        /**
         * FK_CONVERSATION holds the _id of the conversation; URI and NUMBER are separate text
         * columns, and STATUS is TEXT, not an integer.
         */
        public static final String ID = "_id";
        public static final String URI = "URI";
        public static final String NUMBER = "NUMBER";
        public static final String FRIENDLY_NAME = "FRIENDLY_NAME";
        public static final String STATUS = "STATUS";
        public static final String FK_CONVERSATION = "FK_CONVERSATION";

        public static final String TABLE_NAME = "T_PARTICIPANT";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + URI + " varchar(255),"
                        + NUMBER + " varchar(255),"
                        + FRIENDLY_NAME + " varchar(255),"
                        + STATUS + " TEXT,"
                        + FK_CONVERSATION + " INTEGER)";

        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(URI, URI);
            projectionMap.put(NUMBER, NUMBER);
            projectionMap.put(FRIENDLY_NAME, FRIENDLY_NAME);
            projectionMap.put(STATUS, STATUS);
            projectionMap.put(FK_CONVERSATION, FK_CONVERSATION);
        }
    }
    

    
	/***T_BLACKPHONE表***/
    public static class TBlackPhone {
        /**
         * NUMBER is UNIQUE, so under SQLite's default conflict handling, inserting a number
         * already present fails. The match is on exact text, so the same number written with and
         * without spaces counts as two distinct values.
         */
        public static final String ID = "_id";
        public static final String NUMBER = "NUMBER";

        public static final String TABLE_NAME = "T_BLACKPHONE";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + NUMBER + " varchar(255) UNIQUE)";
        
        
        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
      public static HashMap<String, String> projectionMap = new HashMap<String, String>();
      static {
          projectionMap.put(ID, ID);
          projectionMap.put(NUMBER, NUMBER);
      }
    }

    
	/***T_STRANGER表***/
    public static class TStranger {
        /**
         * Unlike T_BLACKPHONE, NUMBER here has no UNIQUE constraint, so one number can appear in
         * several rows, and the varchar(20) length is not enforced.
         */
        public static final String ID = "_id";
        public static final String NUMBER = "NUMBER";

        public static final String TABLE_NAME = "T_STRANGER";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + NUMBER + " varchar(20))";
        
        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
      public static HashMap<String, String> projectionMap = new HashMap<String, String>();
      static {
          projectionMap.put(ID, ID);
          projectionMap.put(NUMBER, NUMBER);
      }
    }
    
	/***T_FILETRANSRECORD表***/
    public static class TFileTransRecord implements BaseColumns{
        /**
         * Implementing BaseColumns brings in the _ID and _COUNT constants; ID reuses _ID, whose
         * value is _id, so the key column has the same name as in every other table here.
         */
        public static final String ID = BaseColumns._ID;
        public static final String SHARE_ID = "SHARE_ID";
        public static final String PROGRESS = "PROGRESS";
        public static final String DWTRSFID = "DWTRSFID";

        public static final String TABLE_NAME = "T_FILETRANSRECORD";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLE_NAME);

        /**
         * SHARE_ID, PROGRESS and DWTRSFID have TEXT affinity, so a progress stored as the number
         * 50 reads back as the string 50 and compares as text, where 9 sorts after 10.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + SHARE_ID + " varchar(255),"
                        + PROGRESS + " varchar(8) , "
                        + DWTRSFID + " varchar(30) )";

        public static final String DEFAULT_SORT_ORDER = ID + " asc";
        
        /**
         * Four identity entries, one per column.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
        static {
            projectionMap.put(ID, ID);
            projectionMap.put(SHARE_ID, SHARE_ID);
            projectionMap.put(DWTRSFID, DWTRSFID);
            projectionMap.put(PROGRESS, PROGRESS);
        }
    }
    
    
    //	***T_MESSAGE关联T_SHARE表***
    public static class TMessageJoinTShareInfo {
    	
    	/**
    	 * A message with no T_SHARE row still appears once, with NULL file columns; a message that
    	 * two T_SHARE rows point to through MESSAGEINFOID appears twice.
    	 */
    	public static final String TABLE_NAME =
    			TMessage.TABLE_NAME + " LEFT JOIN "  + TShare.TABLE_NAME
    			+" ON  (" + TMessage.TABLE_NAME + "._ID = "
    			+ TShare.TABLE_NAME +"."+ TShare.MESSAGEINFOID + ")";  
    	/**
    	 * Only a URI path segment; the join SQL is in TABLE_NAME above.
    	 */
    	public static final String TMESSAGE_JOIN_TSHAREINFO = "TMESSAGE_JOIN_TSHAREINFO";
  
    	//TMessage
    	public static final String TM_ID = TMessage.ID;
    	/**
    	 * The TM_ and TS_ constants are bare column names, not qualified ones; that works because
    	 * the only name the two tables share is _id, which the projection map resolves with
    	 * aliases.
    	 */
    	public static final String TM_CONTENT = TMessage.CONTENT;
    	public static final String TM_GLOBALMESSAGEID = TMessage.GLOBALMESSAGEID;
    	public static final String TM_GLOBALMESSAGEDATETIME = TMessage.GLOBALMESSAGEDATETIME;
    	public static final String TM_TYPE = TMessage.TYPE;
    	public static final String TM_DATE_TIME = TMessage.DATE_TIME;
    	public static final String TM_HAS_RECEIVED = TMessage.HAS_RECEIVED;
    	public static final String TM_STATE = TMessage.STATE;
    	public static final String TM_SENDSUCCESS = TMessage.SENDSUCCESS;
    	public static final String TM_MESSAGEID = TMessage.MESSAGEID;
    	public static final String TM_HAS_READ = TMessage.HAS_READ;
    	public static final String TM_SENDER_NAME = TMessage.SENDER_NAME;
    	public static final String TM_FK_CONVERSATION = TMessage.FK_CONVERSATION;
    	public static final String TM_RECEIPTSTATE = TMessage.RECEIPTSTATE;
    	public static final String TM_MESSAGEIDS = TMessage.MESSAGEIDS;
    	public static final String TM_GLOBALMESSAGEIDS = TMessage.GLOBALMESSAGEIDS;
    	public static final String TM_SESSIONID = TMessage.SESSIONID;
    	public static final String TM_PNEEDDISP = TMessage.PNEEDDISP;
    	public static final String TM_NICKNAME = TMessage.NICKNAME;
    	public static final String TM_FK_SENDER = TMessage.FK_SENDER;
    	public static final String TM_RECEIPTMSGSTATE = TMessage.RECEIPTMSGSTATE;
    	public static final String TM_RECEIPTMSGID = TMessage.RECEIPTMSGID;
    	public static final String TM_CONTACTNAME = TMessage.CONTACTNAME;
    	public static final String TM_CONTACTID = TMessage.CONTACTID;
    	public static final String TM_PHONENUMBER = TMessage.PHONENUMBER;
    	public static final String TM_PHONEID = TMessage.PHONEID;
    	
    	//TShare
    	public static final String TS_ID = "TSAHRE_ID";
    	/**
    	 * TS_ID above is not a stored column but the alias under which the T_SHARE _id is
    	 * returned, which keeps it apart from the message's _id in the same result row.
    	 */
    	public static final String TS_FILE_NAME = TShare.FILE_NAME;
    	public static final String TS_FILE_SIZE = TShare.FILE_SIZE;
    	public static final String TS_FILETRANSFERID = TShare.FILETRANSFERID;
    	public static final String TS_FILETRANSFERIDSTR = TShare.FILETRANSFERIDSTR;
    	public static final String TS_FILE_TYPE = TShare.FILE_TYPE;
    	public static final String TS_TRANSFERSTATUS = TShare.TRANSFERSTATUS;
    	public static final String TS_TRANSFERPROGRESS = TShare.TRANSFERPROGRESS;
    	public static final String TS_FILE_PATH = TShare.FILE_PATH;
    	public static final String TS_PEER_NAME = TShare.PEER_NAME;
    	public static final String TS_PEER_URI = TShare.PEER_URI;
    	public static final String TS_MESSAGEINFOID = TShare.MESSAGEINFOID;
    	public static final String TS_FILE_DURATION = TShare.FILE_DURATION;
 
        /**
         * Parsed when the class initializes, like every other URI here.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TMESSAGE_JOIN_TSHAREINFO);
     
        /**
         * Bare _id: when the projection includes TM_ID, the result has a column aliased _id, and
         * SQLite matches an ORDER BY name to a result alias of that name, so rows sort by message
         * id.
         */
        public static final String DEFAULT_SORT_ORDER = TMessage.ID + " asc";
   	
        /**
         * In two entries the value is not the key: TM_ID maps to T_MESSAGE._id AS _id and TS_ID
         * maps to T_SHARE._id AS TSAHRE_ID. Asking for either therefore yields one result column
         * under that alias instead of an ambiguous _id. Every other entry maps a name to itself.
         */
        public static HashMap<String, String> projectionMap = new HashMap<String, String>();
           
        static {
        	//TMessage
    		projectionMap.put(TM_ID,TMessage.TABLE_NAME+ "." + TMessage.ID + " AS " + TMessage.ID );
    		// Plain names suffice from here on, because none of these T_MESSAGE columns exists in
    		// T_SHARE.
    		projectionMap.put(TM_CONTENT,TM_CONTENT);
    		projectionMap.put(TM_GLOBALMESSAGEID,TM_GLOBALMESSAGEID);
    		projectionMap.put(TM_GLOBALMESSAGEDATETIME,TM_GLOBALMESSAGEDATETIME);
    		projectionMap.put(TM_TYPE,TM_TYPE);
    		projectionMap.put(TM_DATE_TIME,TM_DATE_TIME);
    		projectionMap.put(TM_HAS_RECEIVED,TM_HAS_RECEIVED);
    		projectionMap.put(TM_STATE,TM_STATE);
    		projectionMap.put(TM_SENDSUCCESS,TM_SENDSUCCESS);
    		projectionMap.put(TM_MESSAGEID,TM_MESSAGEID);
    		projectionMap.put(TM_HAS_READ,TM_HAS_READ);
    		projectionMap.put(TM_SENDER_NAME,TM_SENDER_NAME);
    		projectionMap.put(TM_FK_CONVERSATION,TM_FK_CONVERSATION);
    		projectionMap.put(TM_RECEIPTSTATE,TM_RECEIPTSTATE);
    		projectionMap.put(TM_MESSAGEIDS,TM_MESSAGEIDS);
    		projectionMap.put(TM_GLOBALMESSAGEIDS,TM_GLOBALMESSAGEIDS);
    		projectionMap.put(TM_SESSIONID,TM_SESSIONID);
    		projectionMap.put(TM_PNEEDDISP,TM_PNEEDDISP);
    		projectionMap.put(TM_NICKNAME,TM_NICKNAME);
    		projectionMap.put(TM_FK_SENDER,TM_FK_SENDER);
    		projectionMap.put(TM_RECEIPTMSGSTATE,TM_RECEIPTMSGSTATE);
    		projectionMap.put(TM_RECEIPTMSGID,TM_RECEIPTMSGID);
    		projectionMap.put(TM_CONTACTNAME,TM_CONTACTNAME);
    		projectionMap.put(TM_CONTACTID,TM_CONTACTID);
    		projectionMap.put(TM_PHONENUMBER,TM_PHONENUMBER);
    		projectionMap.put(TM_PHONEID,TM_PHONEID);
    		
    		//TShare
    		projectionMap.put(TS_ID,TShare.TABLE_NAME+ "." + TShare.ID + " AS " + TS_ID );
    		// A message with no share row returns NULL in all of these columns and in the
    		// TSAHRE_ID alias, so code reading them must allow for NULL.
    		projectionMap.put(TS_FILE_NAME,TS_FILE_NAME);
    		projectionMap.put(TS_FILE_SIZE,TS_FILE_SIZE);
    		projectionMap.put(TS_FILETRANSFERID,TS_FILETRANSFERID);
    		projectionMap.put(TS_FILETRANSFERIDSTR,TS_FILETRANSFERIDSTR);
    		projectionMap.put(TS_FILE_TYPE,TS_FILE_TYPE);
    		projectionMap.put(TS_TRANSFERSTATUS,TS_TRANSFERSTATUS);
    		projectionMap.put(TS_TRANSFERPROGRESS,TS_TRANSFERPROGRESS);
    		projectionMap.put(TS_FILE_PATH,TS_FILE_PATH);  
    		projectionMap.put(TS_PEER_NAME,TS_PEER_NAME); 
    		projectionMap.put(TS_PEER_URI,TS_PEER_URI);  
    		projectionMap.put(TS_MESSAGEINFOID, TS_MESSAGEINFOID);
    		projectionMap.put(TS_FILE_DURATION, TS_FILE_DURATION);
        }

    }
    
    
}
