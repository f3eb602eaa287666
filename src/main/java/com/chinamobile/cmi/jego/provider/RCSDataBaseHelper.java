/*
 * Creates and migrates the app's local SQLite database on top of the platform's SQLiteOpenHelper.
 * For a new file, onCreate builds every table at its current layout, then the per-row cleanup
 * triggers, the indexes and two default contact groups. For an older file, onUpgrade walks
 * numbered steps from the first version above the stored one up to 36, each inside its own
 * transaction, and most column-adding steps read a table's column list first so that an ALTER
 * TABLE runs only for a column that is missing. Inside the steps most errors are caught and logged
 * so the step still commits, while an exception that escapes a step is rethrown and ends the whole
 * upgrade. addStrangerPhone and addBlackPhone serve only the step that folds two legacy number
 * tables into T_PHONE.
 */
package com.chinamobile.cmi.jego.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.util.URIHelper;

import java.util.Date;

/**
 * Helper for one database file. The constructor fixes the file name and the target version, and
 * the platform runs onCreate or onUpgrade on the first getWritableDatabase or getReadableDatabase
 * call, never from the constructor.
 */
public class RCSDataBaseHelper extends SQLiteOpenHelper {
    /**
     * database name.
     */
    public static String DATABASE_NAME = "RCS.db";

    /**
     * when you update database,version number must increase.
     */
    public static final int DATABASE_VERSION = 36;

    private static final String TAG = "RCSDataBaseHelper";
    /**
     * Reassigned by every getInstance call, so it holds the most recently built helper rather than
     * one shared helper.
     */
    private static RCSDataBaseHelper sSingleton = null;

    /**
     * Has the same value DATABASE_NAME starts with, but the constructor passes DATABASE_NAME, so
     * changing this constant alone does not change which file opens.
     */
    public static final String DATABASE_NAME_ROOT = "RCS.db";
    public static final String DATABASE_NAME_ROOT_NEW = "RCS_n.db";

    /**
     * The null cursor factory gives the platform's default cursors. Passing DATABASE_VERSION here
     * is what triggers onCreate on a file without a version and onUpgrade when the stored version
     * is below 36. Raising the number without adding a matching block in onUpgrade leaves existing
     * files at their old layout while their stored version moves up.
     */
    private RCSDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns a new helper on each call and only records it in sSingleton, so two callers hold
     * separate helper objects, each opening its own handle on the same file. The synchronized
     * keyword orders the assignments to sSingleton, not the later use of the returned objects.
     */
    public static synchronized RCSDataBaseHelper getInstance(Context context) {
        sSingleton = new RCSDataBaseHelper(context);
        return sSingleton;
    }

    /**
     * Synchronized on this helper, so two threads asking for the database at once wait for the
     * first open, which is when onCreate or onUpgrade runs. The handle returned is whatever the
     * superclass yields.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        return db;
    }

    /**
     * Table names used when SQL is built in Java. The trigger, index and migration strings below
     * spell several of these names out literally, so a rename here must be repeated in those
     * strings as well.
     */
    class Table {
        public static final String T_ADDRESS = "T_ADDRESS";
        /**
         * The Java name and the SQL name differ: the table is T_CALLLOG, which is the spelling the
         * CALLLOG_DATE index uses.
         */
        public static final String T_CALL_LOG = "T_CALLLOG";
        public static final String T_CONTACT = "T_CONTACT";
        /**
         * Stored as T_CONTACT_GROUP. delete_group_trigger names that table directly, and contacts
         * point at its rows through T_CONTACT.FK_GROUP.
         */
        public static final String T_GROUP = "T_CONTACT_GROUP";
        public static final String T_CONVERSATION = "T_CONVERSATION";
        public static final String T_IMINFO = "T_IMINFO";
        public static final String T_MAIL = "T_MAIL";
        public static final String T_MESSAGE = "T_MESSAGE";
        public static final String T_ORGANIZATION = "T_ORGANIZATION";
        public static final String T_PARTICIPANT = "T_PARTICIPANT";
        public static final String T_PHONE = "T_PHONE";
        public static final String T_WEB = "T_WEB";
        public static final String T_SHARE = "T_SHARE";
        /**
         * Stored as T_FILETRANSRECORD. upgradeToVersion23 drops and recreates the table under this
         * same name.
         */
        public static final String T_FILETRANSFERRECORD = "T_FILETRANSRECORD";
    }

    class View {
        public static final String CONVERSATION_SEARCH_VIEW = "view_conversation";
    }

    /**
     * Complete CREATE INDEX statements run by createIndex. Each index name must also appear in a
     * DROP INDEX IF EXISTS there, because a plain CREATE INDEX fails when an index of that name
     * already exists.
     */
    class Index {
        public static final String CALLLOG_DATE_INDEX = "CREATE INDEX CALLLOG_DATE ON T_CALLLOG(DATE)";
        public static final String TPARTICIPANT_FKCONVERSAION_INDEX =
            "CREATE INDEX TPARTICIPANT_FKCONVERSAION ON T_PARTICIPANT(FK_CONVERSATION)";
        public static final String TCONVERSATION_ID_INDEX =
            "CREATE INDEX TCONVERSATION_ID ON T_CONVERSATION(_id)";
        public static final String TMESSAGE_FK_CONVERSATION_INDEX =
            "CREATE INDEX TMESSAGE_FK_CONVERSATION ON T_MESSAGE(FK_CONVERSATION)";
        /**
         * Indexes T_CONTACT._id under the name TCONTACT_ID, which is the name createIndex drops,
         * whatever the constant itself is called.
         */
        public static final String TCONTACT_NUMBER_INDEX = "CREATE INDEX TCONTACT_ID ON T_CONTACT(_id)";
        public static final String TPHONE_FKCONTACT_INDEX =
            "CREATE INDEX TPHONE_FKCONTACT ON T_PHONE(FK_CONTACT)";
        public static final String TPHONE_NUMBER_INDEX = "CREATE INDEX TPHONE_NUMBER ON T_PHONE(NUMBER)";
    }

    /**
     * The same literal that addSystemGroup inserts. NAME is UNIQUE in T_CONTACT_GROUP, so this
     * string identifies exactly one group row.
     */
    public final static String DEFAULT_GROUP_CONTACT = "CONTACT";
    /**
     * Name of the second default group, which addSystemGroup also inserts with ISDEFAULT 1.
     */
    public final static String DEFAULT_GROUP_STARANGER = "STRANGER";

    /**
     * After each T_CONTACT row is deleted, removes its T_IMINFO rows, meaning those whose
     * FK_CONTACT equals the old _id. Both onCreate and createNewTables run it, and createNewTables
     * does so during the version 25 step, so that step needs the trigger to be absent.
     */
    private static final String DELETE_IMINFO_TRIGGER =
        "CREATE TRIGGER delete_iminfo_trigger AFTER DELETE ON T_CONTACT for each row "
        + "BEGIN  DELETE FROM T_IMINFO WHERE FK_CONTACT=OLD._id; END;";

    /**
     * Same per-row cleanup for T_ORGANIZATION. For example, deleting contact 12 removes every
     * organization row with FK_CONTACT 12.
     */
    private static final String DELETE_ORGANIZATION_TRIGGER =
        "CREATE TRIGGER delete_organization_trigger AFTER DELETE ON T_CONTACT for each row "
        + "BEGIN  DELETE FROM T_ORGANIZATION WHERE FK_CONTACT=OLD._id; END;";

    // UPDATE_CALLLOG_TRIGGER updata callLog when delete phone information
    private static final String UPDATE_CALLLOG_TRIGGER =
            "CREATE TRIGGER update_callLog_trigger AFTER DELETE ON T_PHONE FOR EACH ROW "
            + " BEGIN UPDATE T_CALLLOG SET NAME=NUMBER WHERE NUMBER=NUMBER; END;";

    /**
     * Removes a deleted contact's phone rows, matched on FK_CONTACT against the old contact _id.
     */
    private static final String delete_phone_trigger =
        "CREATE TRIGGER delete_phone_trigger AFTER DELETE ON T_CONTACT for each row "
        + "BEGIN  DELETE FROM T_PHONE WHERE FK_CONTACT=OLD._id; END;";

    /**
     * Address rows follow the same rule: they last only as long as the contact whose _id their
     * FK_CONTACT holds.
     */
    private static final String delete_address_trigger =
        "CREATE TRIGGER delete_address_trigger AFTER DELETE ON T_CONTACT for each row "
        + "BEGIN  DELETE FROM T_ADDRESS WHERE FK_CONTACT=OLD._id; END;";

    /**
     * Mail rows are removed along with their contact, matched on FK_CONTACT.
     */
    private static final String delete_mail_trigger =
        "CREATE TRIGGER delete_mail_trigger AFTER DELETE ON T_CONTACT for each row "
        + "BEGIN  DELETE FROM T_MAIL WHERE FK_CONTACT=OLD._id; END;";

    /**
     * Web rows are removed along with their contact, matched on FK_CONTACT.
     */
    private static final String delete_web_trigger =
        "CREATE TRIGGER delete_web_trigger AFTER DELETE ON T_CONTACT for each row "
        + "BEGIN  DELETE FROM T_WEB WHERE FK_CONTACT=OLD._id; END;";

    /**
     * Deleting a group deletes its contacts, and each of those T_CONTACT deletes then fires the
     * phone, address, organization, mail, web and IM triggers. For example, removing group 2 that
     * holds contacts 5 and 9 also removes every detail row whose FK_CONTACT is 5 or 9.
     */
    private static final String delete_group_trigger =
            "CREATE TRIGGER delete_group_trigger AFTER DELETE ON T_CONTACT_GROUP for each row "
            + "BEGIN  DELETE FROM T_CONTACT WHERE FK_GROUP=OLD._id; END;";

    /**
     * Deleting a conversation deletes its messages. Each message delete then fires
     * delete_share_trigger, so the share rows tied to those messages go as well.
     */
    private static final String delete_message_trigger =
            "CREATE TRIGGER delete_message_trigger AFTER DELETE ON T_CONVERSATION for each row "
            + "BEGIN  DELETE FROM T_MESSAGE WHERE FK_CONVERSATION=OLD._id; END;";

    /**
     * The participants of a deleted conversation are removed by FK_CONVERSATION, in the same
     * statement that removes its messages.
     */
    private static final String delete_participation_trigger =
            "CREATE TRIGGER delete_participation_trigger AFTER DELETE ON T_CONVERSATION for each row "
            + "BEGIN  DELETE FROM T_PARTICIPANT WHERE FK_CONVERSATION=OLD._id; END;";

    /**
     * The trigger's SQL name has a double underscore, delete_share__trigger, so any DROP TRIGGER
     * must use that exact spelling. Rows are matched on MESSAGEINFOID against the deleted
     * message's _id.
     */
    private static final String delete_share_trigger =
            "CREATE TRIGGER delete_share__trigger AFTER DELETE ON T_MESSAGE for each row "
            + "BEGIN  DELETE FROM T_SHARE WHERE MESSAGEINFOID=OLD._id; END;";

    /**
     * Fires on every insert into T_MESSAGE and sets the owning conversation's FK_LAST_MESSAGE to
     * the new row's _id. For example, inserting message 57 with FK_CONVERSATION 3 points
     * conversation 3 at 57, whatever that message's DATE_TIME is. No trigger here changes the
     * pointer when a message is updated or deleted. upgradeToVersion22 drops the trigger by this
     * name before creating it again.
     */
    private static final String update_conversation__lastMessageId =
            "CREATE TRIGGER update_conversation__lastMessageId AFTER INSERT ON T_MESSAGE "
            + "BEGIN UPDATE  T_CONVERSATION set FK_LAST_MESSAGE=NEW._id WHERE _id=NEW.FK_CONVERSATION; END;";

    /**
     * Takes the same lookup-or-insert path as addStrangerPhone with isStranger false, so IS_BLACK
     * is set instead of IS_STRANGER.
     */
    private void addBlackPhone(SQLiteDatabase db, String numberFull) {
        addStrangerPhone(db, numberFull, false);
    }

    // add stranger Phone to T_PHONE
    private void addStrangerPhone(SQLiteDatabase db, String numberFull, boolean isStranger) {
        // Adds numberFull to T_PHONE with IS_STRANGER or IS_BLACK set. If a row with that number
        // already exists, that row is written back with the matching flag set and the method
        // returns. Errors are logged, not thrown, so a caller's loop goes on
        // with the next number.
        Cursor cursor = null;
        try {
            // NUMBER is matched exactly, through a bound argument, so the same number stored in
            // another format counts as new and gets its own row.
            cursor = db.query(Table.T_PHONE, null, "NUMBER= ?", new String[] {numberFull}, null, null,
                    null);
            Phone phoneBean = null;
            // On an empty result moveToFirst returns false and the insert path below runs. When
            // several rows share the number only the first is read, but the WHERE clause of the
            // update matches all of them.
            if (cursor != null && cursor.moveToFirst()) {
                // The existing row is read into a Phone bean and written back through
                // toContentValues with one flag set. Only one of the two setters is called.
                phoneBean = new Phone(cursor);
                if (isStranger) {
                    phoneBean.setStranger(true);
                } else {
                    phoneBean.setBlack(true);
                }
                db.update(Table.T_PHONE, phoneBean.toContentValues(), "NUMBER= ?",
                        new String[] {numberFull});
                // Returning here keeps a known number from gaining a second row. The finally block
                // still closes the cursor.
                return;
            }
            phoneBean = new Phone();
            phoneBean.setNumber(numberFull);
            // A new row gets the current time as its last RCS check time.
            phoneBean.setLastRCSCheckTime(new Date());
            if (isStranger) {
                phoneBean.setStranger(true);
            } else {
                phoneBean.setBlack(true);
            }
            ContentValues contentValues = phoneBean.toContentValues();
            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
            // that case never reaches the catch below.
            db.insert(Table.T_PHONE, null, contentValues);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The platform calls this only for a file that has no schema version yet. It runs inside a
     * transaction the platform opens and commits, and afterwards the platform stores version 36.
     * The layout built here already holds every column the upgrade steps add, so a new file never
     * runs onUpgrade, and a column added by a future step must also be added here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建地址表
        db.execSQL("CREATE TABLE " + Table.T_ADDRESS
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FK_CONTACT INTEGER,LOCATION varchar(255),"
                + "POBOX varchar(255),NEIGHBORHOOD varchar(255),"
                + "CITY varchar(255),REGION varchar(255),POSTCODE varchar(255),"
                + "COUNTRY varchar(255),DATA_ID INTEGER,TYPE INTEGER)");
        // createNewTables creates T_ORGANIZATION and T_IMINFO too, during the version 25 step, so
        // a column change to either table belongs in both places.
        db.execSQL("CREATE TABLE " + Table.T_ORGANIZATION
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FK_CONTACT INTEGER,COMPANY varchar(255),"
                + "DEPARTMENT varchar(255),TITLE varchar(255),"
                + "DATA_ID INTEGER,TYPE INTEGER)");
        // NUMBER and RCS_NUMBER are NOT NULL, so an insert that lacks either fails. CALL_LOG_TYPE
        // defaults to 1 and MISSED_FLAG to 0 when they are left out.
        db.execSQL("CREATE TABLE " + Table.T_CALL_LOG
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,NAME varchar(255),"
                + "NUMBER varchar(255) NOT NULL,RCS_NUMBER varchar(255) NOT NULL,"
                + "ICON_PATH varchar(255),RCS_STATE INTEGER,"
                + "CALL_LOG_TYPE INTEGER DEFAULT 1,MISSED_FLAG INTEGER DEFAULT 0,"
                + "TYPE INTEGER,DATE INTEGER,DURATION INTEGER,"
                + "NUMBER_TYPE INTEGER,URI_TYPE varchar(255) )");

        // 联系人表
        db.execSQL("CREATE TABLE " + Table.T_CONTACT
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,NAME varchar(255),"
                + "PREFIX_NAME varchar(255),FAMILY_NAME varchar(255),"
                + "MIDDLE_NAME varchar(255),GIVEN_NAME varchar(255),"
                + "SUFFIX_NAME varchar(255),NICK_NAME varchar(255),"
                + "SORT_NAME varchar(255),COOKIE INTEGER,"
                + "COMPANY varchar(255),DEPARTMENT varchar(255),TITLE varchar(255),"
                + "MEMO varchar(255),BIRTHDAY DATE,IMPORTED TINYINT(1),"
                + "BLACKED TINYINT(1),RINGTONE_PATH varchar(255),ICON_PATH varchar(255),"
                + "FK_GROUP INTEGER,SYNCID INTEGER,VERSION INTEGER,"
                + "DELETEFLAG TINYINT(1),HASRCSCAPABILITY TINYINT(1),"
                + "FLAG INTEGER,INTERNETCALL varchar(255),ACCOUNTNAME varchar(255),"
                + "LAST_RCS_CHECK_TIME DATE,"
                + "SEARCHNAME varchar(255),"
                + "LUID INTEGER,"
                + "FULL_CHAR_INDEX_NAME varchar(255),"
                + "SIMPLE_CHAR_INDEX_NAME varchar(255),"
                + "FULL_CHAR_INDEX_SEARCH_NAME varchar(255))");

        // 联系人分组表
        db.execSQL("CREATE TABLE " + Table.T_GROUP
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "NAME varchar(255) UNIQUE,ISDEFAULT TINYINT(1),COOKIE INTEGER)");

        // RCS会话表
        db.execSQL("CREATE TABLE " + Table.T_CONVERSATION
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "DISPLAY_NAME varchar(255),FK_LAST_MESSAGE INTEGER,TYPE TEXT,INPUT_TYPE TEXT DEFAULT 'TEXT')");

        // 联系人邮件表
        db.execSQL("CREATE TABLE " + Table.T_MAIL
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,FK_CONTACT INTEGER,"
                + "ADDRESS varchar(255),DATA_ID INTEGER,TYPE INTEGER)");

        // RCS消息表
        db.execSQL("CREATE TABLE " + Table.T_MESSAGE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "CONTENT VARCHAR(512),"
                + "GLOBALMESSAGEID VARCHAR(255),"
                + "GLOBALMESSAGEDATETIME VARCHAR(255)," + "TYPE TEXT,DATE_TIME DATETIME,"
                + "HAS_RECEIVED TINYINT(1),STATE INT(4),SENDSUCCESS TINYINT(1),"
                + "MESSAGEID INTEGER,HAS_READ TINYINT(1),"
                + "SENDER_NAME VARCHAR(255),FK_CONVERSATION INTEGER,RECEIPTSTATE INT(4),"
                + "MESSAGEIDS VARCHAR(512),GLOBALMESSAGEIDS VARCHAR(1024),"
                + "SESSIONID INTEGER," + "PNEEDDISP TINYINT(1),NICKNAME VARCHAR(255),"
                + "FK_SENDER INTEGER," + "RECEIPTMSGSTATE INT(4)," + "receiptMsgId INTEGER,"
                + "CONTACTNAME VARCHAR(255)," + "CONTACTID INTEGER," + "PHONENUMBER varchar(255),"
                + "PHONEID INTEGER)");

        // RCS参与者表
        db.execSQL("CREATE TABLE " + Table.T_PARTICIPANT
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,URI varchar(255),"
                + "NUMBER varchar(255),FRIENDLY_NAME varchar(255),STATUS TEXT,"
                + "FK_CONVERSATION INTEGER)");

        // 电话表
        db.execSQL("CREATE TABLE " + Table.T_PHONE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,FK_CONTACT INTEGER,"
                + "NUMBER varchar(255) ,RCS_NUMBER varchar(255),TYPE INTEGER,"
                + "RCSCAPABILITY INTEGER,IS_RCSE_FRIEND INTEGER,IS_RCS_ADDED INTEGER,"
                + "LAST_RCS_CHECK_TIME DATE,FAVORITE TINYINT(1),"
                + "OPTIONS_COMPLETE INTEGER,"
                + "IS_BLACK INTEGER DEFAULT 0,IS_STRANGER INTEGER DEFAULT 0,"
                + "STATUS INTEGER DEFAULT 0,"
                + "IS_RCS_USER INTEGER,BUDDY_ID INTEGER DEFAULT 0,BUDDY_COOKIE INTEGER DEFAULT 0,"
                + "BUDDY_URI varchar(255),BUDDY_DISPLAY_NAME varchar(255),"
                + "BUDDY_ICON_PATH varchar(255),"
                + "BUDDY_NOTE varchar(255),BUDDY_HOME_PAGE varchar(255),"
                + "BUDDY_PRES_RELATION INTEGER DEFAULT 0,BUDDY_CAPABILITY INTEGER DEFAULT 0,"
                + "BUDDY_STATUS INTEGER DEFAULT 0,ETAG varchar(255),DATE INTEGER,MAY_KNOW_TYPE INTEGER DEFAULT 0)");
        // 创建共享表
        db.execSQL("CREATE TABLE " + Table.T_SHARE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FILE_NAME VARCHAR(255), " + "FILE_SIZE INTEGER, " + "FILETRANSFERID INTEGER,"
                + "FILETRANSFERIDSTR VARCHAR(255), " + "FILE_TYPE VARCHAR(255), "
                + "TRANSFERSTATUS INTEGER, "
                + "TRANSFERPROGRESS INTEGER, " + "FILE_PATH VARCHAR(255), "
                + "PEER_NAME VARCHAR(255), " + "PEER_URI VARCHAR(255), "
                + "MESSAGEINFOID INTEGER," + "FILE_DURATION INTEGER)");

        // 联系人网址表
        db.execSQL("CREATE TABLE " + Table.T_WEB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FK_CONTACT INTEGER,URL varchar(255),DATAID INTEGER,TYPE INTEGER)");

        // 联系人IM
        db.execSQL("CREATE TABLE " + Table.T_IMINFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FK_CONTACT INTEGER,CONTENT varchar(255),DATAID INTEGER TYPE INTEGER)");

        // 文件传输表
        db.execSQL("CREATE TABLE " + Table.T_FILETRANSFERRECORD
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SHARE_ID varchar(255),PROGRESS varchar(8) , DWTRSFID varchar(30) )");

        // 删除分组触发器
        db.execSQL(delete_group_trigger);

        // 删除电话触发器
        db.execSQL(delete_phone_trigger);

        // 删除地址触发器
        db.execSQL(delete_address_trigger);

        // 删除组织触发器
        db.execSQL(DELETE_ORGANIZATION_TRIGGER);

        // 删除邮件触发器
        db.execSQL(delete_mail_trigger);

        // 删除网址触发器
        db.execSQL(delete_web_trigger);

        // 删除IM触发器
        db.execSQL(DELETE_IMINFO_TRIGGER);

        // 删除消息触发器
        db.execSQL(delete_message_trigger);

        // 删除参与者触发器
        db.execSQL(delete_participation_trigger);

        // 删除共享触发器
        db.execSQL(delete_share_trigger);

        // 更新会话触发器
        db.execSQL(update_conversation__lastMessageId);
        // The indexes go after the tables, since each CREATE INDEX needs its table to exist.
        createIndex(db);
        // The two default groups are inserted last, into an empty T_CONTACT_GROUP, so CONTACT gets
        // _id 1 and STRANGER gets _id 2.
        addSystemGroup(db);
    }

    /**
     * Runs each step from the first version above oldVersion up to 36, in ascending order. Each
     * step gets its own transaction, nested inside the one the platform opens around onUpgrade.
     * For example, a file at 33 skips every block up to 33 and runs the steps for 34, 35 and 36.
     * If a step throws, the exception propagates and the platform's transaction rolls back
     * everything done in this call. The stored version stays at the old value, so the next open
     * starts again from the same point.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 所有更新过程，都放在事务中执行
        if (oldVersion < 21) {
            // 将版本更新到21
            db.beginTransaction();
            try {
                upgradeToVersion21(db);
                // The counter moves up by one per step, not to the step's number. Starting from
                // 15, it is 16 after this block, which is still below 22. Each later condition
                // still holds when it is reached, so each later block runs once.
                oldVersion = oldVersion + 1;
                // Marks the step for commit only after it has returned. endTransaction in the
                // finally block then commits it, or rolls it back when this line was skipped.
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                // Rethrowing keeps the later blocks from running at all. The finally below ends
                // the step's transaction before the exception leaves onUpgrade.
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        // Files that have just run the version 21 step also reach this block. That step's call to
        // addMissedFlagForCallLong already added MISSED_FLAG, so the same call inside the version
        // 22 step finds the column and adds nothing.
        if (oldVersion < 22) {
            // 将版本更新到22
            db.beginTransaction();
            try {
                upgradeToVersion22(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        // The version 23 step drops T_FILETRANSRECORD, so its rows don't survive an upgrade that
        // crosses 23.
        if (oldVersion < 23) {
            // 将版本更新到23
            db.beginTransaction();
            try {
                upgradeToVersion23(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        if (oldVersion < 24) {
            // 将版本更新到24
            db.beginTransaction();
            try {
                upgradeToVersion24(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }
        // The version 25 step rebuilds T_PHONE with every column it has at 36. For files coming
        // from below 25, the column checks in the 27 and 28 steps then find nothing to add.
        if (oldVersion < 25) {
            // 将版本更新到25
            db.beginTransaction();
            try {
                upgradeToVersion25(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        // The version 26 step only adds the SEARCHNAME column. The version 35 step fills in the
        // values, and it runs later in this same pass when the file started below 35.
        if (oldVersion < 26) {
            // 将版本更新到26
            db.beginTransaction();
            try {
                upgradeToVersion26(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        if (oldVersion < 27) {
            // 将版本更新到27
            db.beginTransaction();
            try {
                upgradeToVersion27(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        if (oldVersion < 28) {
            // 将版本更新到28
            db.beginTransaction();
            try {
                upgradeToVersion28(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        if (oldVersion < 29) {
            // 将版本更新到29
            db.beginTransaction();
            try {
                upgradeToVersion29(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        if (oldVersion < 30) {
            // 将版本更新到30
            db.beginTransaction();
            try {
                upgradeToVersion30(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        // The version 31 step deletes contacts, which fires the contact triggers, so their detail
        // rows go in the same transaction.
        if (oldVersion < 31) {
            // 将版本更新到31
            db.beginTransaction();
            try {
                upgradeToVersion31(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        // The version 32 step runs no SQL. An exception from its one call still ends the upgrade
        // through the catch below.
        if (oldVersion < 32) {
            // 将版本更新到32
            db.beginTransaction();
            try {
                upgradeToVersion32(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        if (oldVersion < 33) {
            // 将版本更新到33
            db.beginTransaction();
            try {
                upgradeToVersion33(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        if (oldVersion < 34) {
            // 将版本更新到34
            db.beginTransaction();
            try {
                upgradeToVersion34(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        if (oldVersion < 35) {
            // 将版本更新到35
            db.beginTransaction();
            try {
                upgradeToVersion35(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }

        // The last block. A further version follows the same form: a new block here with the next
        // number, and DATABASE_VERSION raised to match.
        if (oldVersion < 36) {
            // 将版本更新到36
            db.beginTransaction();
            try {
                upgradeToVersion36(db);
                oldVersion = oldVersion + 1;
                db.setTransactionSuccessful();
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
                throw new RuntimeException(ex);
            } finally {
                // 无论执行成功与否，都结束事务
                db.endTransaction();
            }
        }
    }

    /**
     * Resets VERSION to 0 on contacts whose GIVEN_NAME and FAMILY_NAME are both empty strings and
     * whose NAME is not empty. A SQL comparison with NULL is never true, so a row with a NULL
     * GIVEN_NAME, FAMILY_NAME or NAME is left alone. For example, NAME 'abc' with GIVEN_NAME ''
     * and FAMILY_NAME '' gets VERSION 0, while the same row with GIVEN_NAME NULL keeps its
     * VERSION. Errors are logged and the step still commits.
     */
    private void upgradeToVersion36(SQLiteDatabase db) {
        Log.i(TAG, "upgradeToVersion36 start  ");

        try {
            ContentValues values = new ContentValues();
            values.put("VERSION", 0);
            db.update(Table.T_CONTACT, values, "GIVEN_NAME = '' AND FAMILY_NAME = '' AND NAME != ''", null);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        Log.i(TAG, "upgradeToVersion36 end");
    }

    /**
     * Adds INPUT_TYPE to T_CONVERSATION with the default 'TEXT', so SQLite then reads every
     * existing row's INPUT_TYPE as 'TEXT', the same default onCreate declares. The query spans the
     * whole table, but only its column metadata is used.
     */
    private void upgradeToVersion34(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_CONVERSATION, null, null, null, null, null, null);
            // 仅在列不存在时添加，多次调用无任何副作用
            if (cursor.getColumnIndex("INPUT_TYPE") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONVERSATION + " ADD "
                        + "INPUT_TYPE" + "  TEXT DEFAULT '" + "TEXT"
                        + "'" + ";");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Recomputes SEARCHNAME for every contact from NAME, FAMILY_NAME and GIVEN_NAME through
     * ContactManager.getSearchName, with one update per row keyed by _id.
     */
    private void upgradeToVersion35(SQLiteDatabase db) {
        Log.i(TAG, "upgradeToVersion35 start  ");
        Cursor cursor = null;

        try {
            cursor = db.query(Table.T_CONTACT, new String[] {
                    "_id", "NAME",
                    "FAMILY_NAME", "GIVEN_NAME" },
                    null, null, null, null, null);
            // On an empty table moveToFirst leaves the cursor past the last row, so the loop body
            // never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex("NAME"));
                String lastName = cursor.getString(cursor.getColumnIndex("FAMILY_NAME"));
                String firstName = cursor.getString(cursor.getColumnIndex("GIVEN_NAME"));
                Log.e(TAG, "name:" + name + " lastName:" + lastName + " firstName:" + firstName);
                ContentValues contentValues = new ContentValues();
                contentValues.put("SEARCHNAME",
                        ContactManager.getInstance().getSearchName(name, lastName, firstName));
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                // The id is a long read from the row, so putting it into the WHERE clause yields a
                // plain number, such as _id=42.
                db.update(Table.T_CONTACT, contentValues, "_id" + "=" + id, null);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            // An error stops the loop where it is. Rows already updated keep their new SEARCHNAME,
            // later rows keep the old value, and the step's transaction still commits.
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i(TAG, "upgradeToVersion35 end");
    }

    /**
     * Adds FILETRANSFERIDSTR to T_SHARE when it is missing. Existing share rows read NULL in it.
     */
    private void upgradeToVersion33(SQLiteDatabase db) {
        System.out.println("updateToVersition32");
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_SHARE, null, null, null, null, null, null);
            // 仅在列不存在时添加，多次调用无任何副作用
            if (cursor.getColumnIndex("FILETRANSFERIDSTR") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_SHARE + " ADD "
                        + "FILETRANSFERIDSTR" + "  varchar(255);");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Issues no SQL. The call is not inside a try, so anything it throws reaches onUpgrade's catch
     * and ends the upgrade.
     */
    private void upgradeToVersion32(SQLiteDatabase db) {
        ConfigurationManager.getInstance().upgradeContactsPermission();
    }

    /**
     * The correlated subquery lists the FK_CONTACT values equal to the outer contact's _id, so a
     * contact survives only if it has at least one T_PHONE row. For example, contact 8 with no
     * phone row whose FK_CONTACT is 8 is deleted, and the contact triggers then remove its
     * address, mail, web, organization and IM rows. There is no catch here, so a failure ends the
     * upgrade.
     */
    private void upgradeToVersion31(SQLiteDatabase db) {
        // 删除没有任何电话号码的联系人
        String deleteString = "DELETE FROM T_CONTACT WHERE T_CONTACT._id NOT IN (SELECT T_PHONE.FK_CONTACT"
                + " FROM T_PHONE WHERE T_CONTACT._id = T_PHONE.FK_CONTACT)";
        Log.i("tester", deleteString);
        db.execSQL(deleteString);
    }

    /**
     * Adds the three character-index name columns to T_CONTACT, each after its own check, so a
     * table that already has one or two of them gets only the rest.
     */
    private void upgradeToVersion30(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_CONTACT, null, null, null, null, null, null);
            // 仅在列不存在时添加，多次调用无任何副作用
            if (cursor.getColumnIndex("FULL_CHAR_INDEX_NAME") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "FULL_CHAR_INDEX_NAME" + "  varchar(255);");
            }
            if (cursor.getColumnIndex("SIMPLE_CHAR_INDEX_NAME") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "SIMPLE_CHAR_INDEX_NAME" + "  varchar(255);");
            }
            if (cursor.getColumnIndex("FULL_CHAR_INDEX_SEARCH_NAME") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "FULL_CHAR_INDEX_SEARCH_NAME" + "  varchar(255);");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds RECEIPTMSGSTATE and receiptMsgId to T_MESSAGE. Both default to 0, so existing messages
     * read 0 rather than NULL.
     */
    private void upgradeToVersion29(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_MESSAGE, null, null, null, null, null, null);
            // 仅在列不存在时添加，多次调用无任何副作用
            if (cursor.getColumnIndex("RECEIPTMSGSTATE") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_MESSAGE + " ADD "
                        + "RECEIPTMSGSTATE" + " INT(4) DEFAULT 0;");
            }
            if (cursor.getColumnIndex("receiptMsgId") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_MESSAGE + " ADD "
                        + "receiptMsgId" + " INTEGER DEFAULT 0;");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds the buddy columns and ETAG to T_PHONE, one check at a time. When the version 25 step
     * ran earlier in the same pass, T_PHONE already has all of them and no branch fires. Only a
     * T_PHONE that this pass did not rebuild gets new columns here.
     */
    private void upgradeToVersion27(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_PHONE, null, null, null, null, null, null);
            // 仅在列不存在时添加，多次调用无任何副作用
            if (cursor.getColumnIndex("IS_RCS_USER") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "IS_RCS_USER" + " varchar(255);");
            }
            if (cursor.getColumnIndex("BUDDY_ID") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "BUDDY_ID" + " INTEGER DEFAULT 0;");
            }
            if (cursor.getColumnIndex("BUDDY_COOKIE") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "BUDDY_COOKIE" + " INTEGER DEFAULT 0;");
            }
            if (cursor.getColumnIndex("BUDDY_URI") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "BUDDY_URI" + " varchar(255);");
            }
            if (cursor.getColumnIndex("BUDDY_DISPLAY_NAME") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "BUDDY_DISPLAY_NAME" + " varchar(255);");
            }
            if (cursor.getColumnIndex("BUDDY_ICON_PATH") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "BUDDY_ICON_PATH" + " varchar(255);");
            }
            if (cursor.getColumnIndex("BUDDY_NOTE") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "BUDDY_NOTE" + " varchar(255);");
            }
            if (cursor.getColumnIndex("BUDDY_HOME_PAGE") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "BUDDY_HOME_PAGE" + " varchar(255);");
            }
            if (cursor.getColumnIndex("BUDDY_PRES_RELATION") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "BUDDY_PRES_RELATION" + " INTEGER DEFAULT 0;");
            }
            if (cursor.getColumnIndex("BUDDY_CAPABILITY") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "BUDDY_CAPABILITY" + " INTEGER DEFAULT 0;");
            }
            if (cursor.getColumnIndex("BUDDY_STATUS") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "BUDDY_STATUS" + " INTEGER DEFAULT 0;");
            }
            if (cursor.getColumnIndex("ETAG") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "ETAG" + " varchar(255);");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds MAY_KNOW_TYPE with the default 0, so existing phone rows read 0.
     */
    private void upgradeToVersion28(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_PHONE, null, null, null, null, null, null);
            // 仅在列不存在时添加，多次调用无任何副作用
            if (cursor.getColumnIndex("MAY_KNOW_TYPE") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "MAY_KNOW_TYPE" + " INTEGER DEFAULT 0;");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds SEARCHNAME. Existing contacts read NULL in it until the version 35 step fills it.
     */
    private void upgradeToVersion26(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_CONTACT, null, null, null, null, null, null);
            // 仅在列不存在时添加，多次调用无任何副作用
            if (cursor.getColumnIndex("SEARCHNAME") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "SEARCHNAME" + " varchar(255);");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds LUID as a plain INTEGER column with no default, so existing contacts read NULL.
     */
    private void upgradeToVersion24(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_CONTACT, null, null, null, null, null, null);
            // 仅在列不存在时添加，多次调用无任何副作用
            if (cursor.getColumnIndex("LUID") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD " + "LUID"
                        + " INTEGER ;");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * recreate the T_FILETRANSRECORD table
     *
     * @param db SQLiteDatabase
     */
    private void upgradeToVersion23(SQLiteDatabase db) {
        // Dropping first lets the recreate work whether or not the table exists, and every row it
        // held is discarded. The column list matches the one in onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + Table.T_FILETRANSFERRECORD);
        db.execSQL("CREATE TABLE " + Table.T_FILETRANSFERRECORD
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SHARE_ID varchar(255),PROGRESS varchar(8) , DWTRSFID varchar(30) )");
    }

    /**
     * Inserts the CONTACT and STRANGER groups, both with ISDEFAULT 1 and COOKIE 1. Only onCreate
     * calls it. Because NAME is UNIQUE, running it against a table that already holds these names
     * would throw.
     */
    private void addSystemGroup(SQLiteDatabase db) {
        String groupContact =
                "insert into " + Table.T_GROUP
                + "(name,isdefault,cookie) values('CONTACT',1,1); ";
        String groupStranger = "insert into " + Table.T_GROUP
                + "(name,isdefault,cookie) values('STRANGER',1,1); ";
        db.execSQL(groupContact);
        db.execSQL(groupStranger);
    }

    /**
     * Drops each index by name before creating it, so running this again does not fail on an index
     * that already exists. Only onCreate calls it.
     */
    private static void createIndex(SQLiteDatabase db) {
        // 先全部drop，然后新建。
        db.execSQL("DROP INDEX IF EXISTS CALLLOG_DATE;");
        db.execSQL("DROP INDEX IF EXISTS TPARTICIPANT_FKCONVERSAION;");
        db.execSQL("DROP INDEX IF EXISTS TCONVERSATION_ID;");
        db.execSQL("DROP INDEX IF EXISTS TMESSAGE_FK_CONVERSATION;");
        db.execSQL("DROP INDEX IF EXISTS TCONTACT_ID;");
        db.execSQL("DROP INDEX IF EXISTS TPHONE_FKCONTACT;");
        db.execSQL("DROP INDEX IF EXISTS TPHONE_NUMBER");
        db.execSQL(Index.CALLLOG_DATE_INDEX);
        db.execSQL(Index.TPARTICIPANT_FKCONVERSAION_INDEX);
        db.execSQL(Index.TCONVERSATION_ID_INDEX);
        db.execSQL(Index.TMESSAGE_FK_CONVERSATION_INDEX);
        db.execSQL(Index.TCONTACT_NUMBER_INDEX);
        db.execSQL(Index.TPHONE_FKCONTACT_INDEX);
        db.execSQL(Index.TPHONE_NUMBER_INDEX);
    }

    /**
     * Adds STATUS to T_PHONE with the default 0, so existing phone rows read 0.
     */
    private void addStatusColumnForPhone(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_PHONE, null, null, null, null, null, null);
            // 仅在列不存在时添加，多次调用无任何副作用
            if (cursor.getColumnIndex("STATUS") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD " + "STATUS"
                        + " INTEGER DEFAULT 0;");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds IS_STRANGER and IS_BLACK to T_PHONE, then moves each number from the T_STRANGER and
     * T_BLACKPHONE tables into T_PHONE through addStrangerPhone and addBlackPhone. The columns
     * must be added first, because those helpers write the flags.
     */
    private void addBlackStrangerColumnForPhone(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_PHONE, null, null, null, null, null, null);
            // 仅在列不存在时添加，多次调用无任何副作用
            int index = cursor.getColumnIndex("IS_STRANGER");
            if (index < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "IS_STRANGER" + " INTEGER DEFAULT 0;");
            }
            index = cursor.getColumnIndex("IS_BLACK");
            if (index < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "IS_BLACK" + " INTEGER DEFAULT 0;");
            }

            // 遍历陌生人表所有数据，将之插入phone表
            cursor.close();
            // The previous cursor is closed before the variable is reused. A number already in
            // T_PHONE only gets its flag set, and a new number gets a row of its own.
            cursor = db.query("T_STRANGER", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                index = cursor.getColumnIndex("NUMBER");
                String numberFull = cursor.getString(index);
                addStrangerPhone(db, numberFull, true);
            }

            // 遍历黑名单表所有数据，将之插入phone表
            cursor.close();
            // The black list is processed after the stranger list. For a number on both lists, the
            // black pass finds the row the stranger pass left and updates it instead of inserting.
            cursor = db.query("T_BLACKPHONE", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                index = cursor.getColumnIndex("NUMBER");
                String numberFull = cursor.getString(index);
                addBlackPhone(db, numberFull);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            // The finally block drops both legacy tables whatever happened above, including when a
            // query or a copy threw partway. A later run therefore never reads these lists again.
            db.execSQL(" DROP TABLE IF EXISTS T_STRANGER");
            db.execSQL(" DROP TABLE IF EXISTS T_BLACKPHONE");
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds TYPE to T_PHONE with the default 0. Only SQLiteException is caught, and it is logged at
     * verbose level. Any other exception leaves this method and ends the upgrade.
     */
    private void addTypeColumnForPhone(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_PHONE, null, null, null, null, null, null);
            int index = cursor.getColumnIndex("TYPE");
            if (index < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PHONE + " ADD "
                        + "TYPE" + " INTEGER DEFAULT 0;");
            }
        } catch (SQLiteException ex) {
            Log.v(TAG, " database failed to upgrade to new version  " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds NUMBER to T_PARTICIPANT and then rewrites each row. FRIENDLY_NAME, STATUS,
     * FK_CONVERSATION and URI get the values just read, and NUMBER gets whatever
     * URIHelper.parseNumberFromUri returns for the URI.
     */
    private void addNumberColumnForParticipant(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_PARTICIPANT, null, null, null, null, null, null);
            int index = cursor.getColumnIndex("NUMBER");
            if (index < 0) {
                db.execSQL("ALTER TABLE " + Table.T_PARTICIPANT + " ADD "
                        + "NUMBER" + " TEXT;");
            }
            // This cursor was opened before the ALTER TABLE, so it carries the old column set. The
            // loop reads only columns the table already had, and NUMBER is written but never read.
            while (cursor.moveToNext()) {
                index = cursor.getColumnIndex("_id");
                int id = cursor.getInt(index);
                ContentValues contentValues = new ContentValues();
                contentValues.put("FRIENDLY_NAME", cursor
                        .getString(cursor.getColumnIndex("FRIENDLY_NAME")));
                contentValues.put("STATUS", cursor
                        .getString(cursor.getColumnIndex("STATUS")));
                contentValues.put("FK_CONVERSATION",
                        cursor.getInt(cursor
                                .getColumnIndex("FK_CONVERSATION")));
                String uri = cursor.getString(cursor
                        .getColumnIndex("URI"));
                contentValues.put("URI", uri);
                String number = URIHelper.parseNumberFromUri(uri);
                contentValues.put("NUMBER", number);
                // Each update is keyed by the row's _id through a bound argument, so one cursor
                // row maps to one table row.
                db.update(Table.T_PARTICIPANT, contentValues, "_id" + "=?",
                        new String[] {String.valueOf(id)});
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds MISSED_FLAG to T_CALLLOG with the default 0. The version 21 and version 22 steps both
     * call it, and the column check makes the second call a no-op.
     */
    private void addMissedFlagForCallLong(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_CALL_LOG, null, null, null, null, null, null);
            // 仅在列不存在时添加，多次调用无任何副作用
            if (cursor.getColumnIndex("MISSED_FLAG") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CALL_LOG + " ADD MISSED_FLAG INTEGER DEFAULT 0;");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the five migrations in this order. addTypeColumnForPhone catches only SQLiteException
     * and the others catch Exception, so most failures inside this step are logged and the step
     * still commits.
     */
    private void upgradeToVersion21(SQLiteDatabase db) {
        // 更新Participant表的number字段
        addNumberColumnForParticipant(db);
        // 更新Phone表的Status字段
        addStatusColumnForPhone(db);
        // 更新Phone表的Type字段
        addTypeColumnForPhone(db);
        // 更新Phone表的IsStranger和IsBack字段，并将数据由StrangerPhone和BlackPhone中移动到Phone中
        addBlackStrangerColumnForPhone(db);
        // 更新CallLog表的MissedFlag字段
        addMissedFlagForCallLong(db);
    }

    /**
     * Drops the last-message trigger by name before creating it again, because CREATE TRIGGER
     * without IF NOT EXISTS fails when a trigger of that name exists.
     */
    private void upgradeToVersion22(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS update_conversation__lastMessageId");
        db.execSQL(update_conversation__lastMessageId);
        addMissedFlagForCallLong(db);
    }

    /**
     * Brings the contact, address, mail, web and phone tables to their current layout and creates
     * T_ORGANIZATION and T_IMINFO. createNewTables and the rename, create and drop in
     * alterTableTPhone have no catch of their own, so an error there ends the upgrade. The other
     * alter helpers log their errors and carry on.
     */
    private void upgradeToVersion25(SQLiteDatabase db) {
        // 联系人表
        alterTContactTable(db);
        // 地址表
        alterAddressTable(db);
        // 添加新表
        createNewTables(db);
        // 邮件表
        alterTableTMail(db);
        // WEB表
        alterTableTWeb(db);
        // T_PHONE表重建
        alterTableTPhone(db);
    }

    /**
     * 为联系人表补充缺失的字段
     *
     * @param db SQLiteDatabase
     */
    private void alterTContactTable(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_CONTACT, null, null, null, null, null, null);
            // Every check uses the column list read once at the start. This is safe because each
            // branch names a different column, so an ALTER in one branch cannot change the outcome
            // of a later check.
            if (cursor.getColumnIndex("VERSION") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "VERSION" + " INTEGER;");
            }
            if (cursor.getColumnIndex("DELETEFLAG") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "DELETEFLAG" + " INTEGER;");
            }
            if (cursor.getColumnIndex("INTERNETCALL") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "INTERNETCALL" + " varchar(255);");
            }
            if (cursor.getColumnIndex("PREFIX_NAME") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "PREFIX_NAME" + " varchar(255);");
            }
            if (cursor.getColumnIndex("FAMILY_NAME") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "FAMILY_NAME" + " varchar(255);");
            }
            if (cursor.getColumnIndex("MIDDLE_NAME") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "MIDDLE_NAME" + " varchar(255);");
            }
            if (cursor.getColumnIndex("GIVEN_NAME") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "GIVEN_NAME" + " varchar(255);");
            }
            if (cursor.getColumnIndex("SUFFIX_NAME") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "SUFFIX_NAME" + " varchar(255);");
            }
            if (cursor.getColumnIndex("ACCOUNTNAME") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_CONTACT + " ADD "
                        + "ACCOUNTNAME" + " varchar(255);");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds DATA_ID to T_MAIL. Existing mail rows read NULL in it.
     */
    private void alterTableTMail(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_MAIL, null, null, null, null, null, null);

            if (cursor.getColumnIndex("DATA_ID") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_MAIL + " ADD "
                        + "DATA_ID" + " INTEGER;");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds DATAID, spelled without an underscore as in onCreate's T_WEB, unlike DATA_ID in T_MAIL
     * and T_ADDRESS.
     */
    private void alterTableTWeb(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_WEB, null, null, null, null, null, null);
            if (cursor.getColumnIndex("DATAID") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_WEB + " ADD "
                        + "DATAID" + " INTEGER;");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates T_ORGANIZATION and T_IMINFO along with their delete triggers. Nothing checks for
     * them first, so the step needs all four objects to be absent. If one exists, its CREATE
     * throws and ends the upgrade.
     */
    private void createNewTables(SQLiteDatabase db) {
        // 创建组织机构表
        db.execSQL("CREATE TABLE " + Table.T_ORGANIZATION
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FK_CONTACT INTEGER,COMPANY varchar(255),"
                + "DEPARTMENT varchar(255),TITLE varchar(255),"
                + "DATA_ID INTEGER,TYPE INTEGER)");
        // 删除组织触发器
        db.execSQL(DELETE_ORGANIZATION_TRIGGER);
        // 创建IM表
        db.execSQL("CREATE TABLE " + Table.T_IMINFO
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FK_CONTACT INTEGER,CONTENT varchar(255),DATAID INTEGER TYPE INTEGER)");
        // 删除IM触发器
        db.execSQL(DELETE_IMINFO_TRIGGER);
    }

    /**
     * Adds the detailed address columns to T_ADDRESS, each only if it is missing, so a partly
     * extended table gets completed.
     */
    private void alterAddressTable(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(Table.T_ADDRESS, null, null, null, null, null, null);

            if (cursor.getColumnIndex("POBOX") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_ADDRESS + " ADD "
                        + "POBOX" + " varchar(255);");
            }
            if (cursor.getColumnIndex("NEIGHBORHOOD") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_ADDRESS + " ADD "
                        + "NEIGHBORHOOD" + " varchar(255);");
            }
            if (cursor.getColumnIndex("CITY") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_ADDRESS + " ADD "
                        + "CITY" + " varchar(255);");
            }
            if (cursor.getColumnIndex("REGION") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_ADDRESS + " ADD "
                        + "REGION" + " varchar(255);");
            }
            if (cursor.getColumnIndex("POSTCODE") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_ADDRESS + " ADD "
                        + "POSTCODE" + " varchar(255);");
            }
            if (cursor.getColumnIndex("COUNTRY") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_ADDRESS + " ADD "
                        + "COUNTRY" + " varchar(255);");
            }
            if (cursor.getColumnIndex("DATA_ID") < 0) {
                db.execSQL("ALTER TABLE " + Table.T_ADDRESS + " ADD "
                        + "DATA_ID" + " INTEGER;");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds T_PHONE at its full layout. It renames the old table to T_PHONE_TMP and creates
     * T_PHONE anew. It then inserts each old row as the ContentValues that toContentValues returns
     * for the Phone bean built from it, and finally drops T_PHONE_TMP.
     */
    private void alterTableTPhone(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Table.T_PHONE + " RENAME TO " + Table.T_PHONE + "_TMP ");
        // 创建电话表
        db.execSQL("CREATE TABLE " + Table.T_PHONE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,FK_CONTACT INTEGER,"
                + "NUMBER varchar(255) ,RCS_NUMBER varchar(255),TYPE INTEGER,"
                + "RCSCAPABILITY INTEGER,IS_RCSE_FRIEND INTEGER,IS_RCS_ADDED INTEGER,"
                + "LAST_RCS_CHECK_TIME DATE,FAVORITE TINYINT(1),"
                + "OPTIONS_COMPLETE INTEGER,"
                + "IS_BLACK INTEGER DEFAULT 0,IS_STRANGER INTEGER DEFAULT 0,"
                + "STATUS INTEGER DEFAULT 0,"
                + "IS_RCS_USER INTEGER,BUDDY_ID INTEGER DEFAULT 0,BUDDY_COOKIE INTEGER DEFAULT 0,"
                + "BUDDY_URI varchar(255),BUDDY_DISPLAY_NAME varchar(255),"
                + "BUDDY_ICON_PATH varchar(255),"
                + "BUDDY_NOTE varchar(255),BUDDY_HOME_PAGE varchar(255),"
                + "BUDDY_PRES_RELATION INTEGER DEFAULT 0,BUDDY_CAPABILITY INTEGER DEFAULT 0,"
                + "BUDDY_STATUS INTEGER DEFAULT 0,ETAG varchar(255),DATE INTEGER,MAY_KNOW_TYPE INTEGER DEFAULT 0)");
        Cursor cursor = null;
        try {
            // An error during the copy is logged and ends the loop. The drop below runs either
            // way.
            cursor = db.query(Table.T_PHONE + "_TMP", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // The string "NULL" is the nullColumnHack argument, which insert uses only when
                // the ContentValues is empty.
                db.insert(Table.T_PHONE, "NULL", new Phone(cursor).toContentValues());
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            // isClosed is checked too, so close runs only on a cursor that is still open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        db.execSQL(" DROP TABLE " + Table.T_PHONE + "_TMP");
    }
}
