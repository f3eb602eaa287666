/*
 * Serves one SQLite database per logged-in number to other components through a content provider,
 * naming the file after the last-login number plus "RCS.db". A static UriMatcher turns each URI
 * path into an integer code: a table path, the same path with a numeric row id, a few join paths,
 * and one path answered by raw SQL. query, insert, bulkInsert, update and delete each switch on
 * that code to choose a table and where clause; the write methods then notify observers of the
 * URI. All access goes through the static dbHelper, set in onCreate and swapped by changeDatabase
 * when the login changes.
 */
package com.chinamobile.cmi.jego.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.dao.DatabaseManager;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;

/**
 * Instance methods and the static changeDatabase share the static dbHelper, so a database switch
 * made through changeDatabase is seen by every later call on the provider.
 */
public class RCSProvider extends ContentProvider {
	private static final String TAG = "RCSProvider";
	private static final String AUTHORITY = "com.chinamobile.cmi.jego";
	/**
	 * Match codes only need to be distinct within the matcher; a table path and its "/#" row path
	 * get separate codes so each method can tell a whole-table request from a single-row one.
	 */
	private static final int ADDRESS = 1;
	private static final int ADDRESS_ID = 2;
	private static final int ORGANIZATION = 29;
	private static final int ORGANIZATION_ID = 30;
	private static final int BLACKPHONE = 3;
	private static final int BLACKPHONE_ID = 4;
	private static final int CALLLOG = 5;
	private static final int CALLLOG_ID = 6;
	private static final int CONTACT = 7;
	private static final int CONTACT_ID = 8;
	private static final int CONTACTGROUP = 9;
	private static final int CONTACTGROUP_ID = 10;
	private static final int CONVERSATION = 11;
	private static final int CONVERSATION_ID = 12;
	private static final int MAIL = 13;
	private static final int MAIL_ID = 14;
	private static final int MESSAGE = 15;
	private static final int MESSAGE_ID = 16;
	private static final int PARTICIPANT = 17;
	private static final int PARTICIPANT_ID = 18;
	private static final int PHONE = 19;
	private static final int PHONE_ID = 20;
	private static final int SHARE = 21;
	private static final int SHARE_ID = 22;
	private static final int STRANGER = 23;
	private static final int STRANGER_ID = 24;
	private static final int WEB = 25;
	private static final int WEB_ID = 26;
	private static final int FILE_TRANS_RECORD = 27;
	private static final int FILE_TRANS_RECORD_ID = 28;
	private static final int IMINFO = 31;
	private static final int IMINFO_ID = 32;
	/**
	 * Built once in the static block and only read afterwards, so all instances and the static
	 * getSortOrder lookups share the same mapping.
	 */
	private static UriMatcher matcher;

	/**
	 * Package-visible so other classes in this package can reach the helper directly; it stays
	 * null until onCreate or changeDatabase assigns it.
	 */
	static RCSDataBaseHelper dbHelper;
	/**
	 * These join and raw-query codes are handled only by query; insert, bulkInsert, update and
	 * delete fall to their default branch and throw IllegalArgumentException for them.
	 */
	private static final int CONVERSATION_PARTICIPANT = 33;
	private static final int TCONTACT_WITH_TPHONE = 34;
	private static final int TPHONE_WITH_TCONTACT = 35;
	private static final int TMAIL_WITH_TCONTACT = 36;
	private static final int TCONVERSATION_WITH_PAR_MSG = 37;
	private static final int TMESSAGE_WITH_TSHAREINFO = 38;

	static {
		// With NO_MATCH as the root code, any unregistered path makes match return -1, which lands
		// in the default branch of every switch below and throws.
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, "T_ADDRESS", ADDRESS);
		// "#" matches only a segment of digits, so T_ADDRESS/42 maps to ADDRESS_ID while
		// T_ADDRESS/abc matches nothing and is rejected.
		matcher.addURI(AUTHORITY, "T_ADDRESS/#", ADDRESS_ID);
		matcher.addURI(AUTHORITY, "T_ORGANIZATION", ORGANIZATION);
		matcher.addURI(AUTHORITY, "T_ORGANIZATION", ORGANIZATION);
		matcher.addURI(AUTHORITY, "T_ORGANIZATION/#",
				ORGANIZATION_ID);
		matcher.addURI(AUTHORITY, "T_BLACKPHONE", BLACKPHONE);
		matcher.addURI(AUTHORITY, "T_BLACKPHONE/#", BLACKPHONE_ID);
		matcher.addURI(AUTHORITY, "T_CALLLOG", CALLLOG);
		matcher.addURI(AUTHORITY, "T_CALLLOG/#", CALLLOG_ID);
		matcher.addURI(AUTHORITY, "T_CONTACT", CONTACT);
		matcher.addURI(AUTHORITY, "T_CONTACT/#", CONTACT_ID);
		matcher.addURI(AUTHORITY, "T_CONTACT_GROUP", CONTACTGROUP);
		matcher.addURI(AUTHORITY, "T_CONTACT_GROUP/#",
				CONTACTGROUP_ID);
		matcher.addURI(AUTHORITY, "T_CONVERSATION", CONVERSATION);
		matcher.addURI(AUTHORITY, "T_CONVERSATION/#",
				CONVERSATION_ID);
		matcher.addURI(AUTHORITY, "T_MAIL", MAIL);
		matcher.addURI(AUTHORITY, "T_MAIL/#", MAIL_ID);
		matcher.addURI(AUTHORITY, "T_MESSAGE", MESSAGE);
		matcher.addURI(AUTHORITY, "T_MESSAGE/#", MESSAGE_ID);
		matcher.addURI(AUTHORITY, "T_PARTICIPANT", PARTICIPANT);
		matcher.addURI(AUTHORITY, "T_PARTICIPANT/#",
				PARTICIPANT_ID);
		matcher.addURI(AUTHORITY, "T_PHONE", PHONE);
		matcher.addURI(AUTHORITY, "T_PHONE/#", PHONE_ID);
		matcher.addURI(AUTHORITY, "T_SHARE", SHARE);
		matcher.addURI(AUTHORITY, "T_SHARE/#", SHARE_ID);
		matcher.addURI(AUTHORITY, "T_STRANGER", STRANGER);
		matcher.addURI(AUTHORITY, "T_STRANGER/#", STRANGER_ID);
		matcher.addURI(AUTHORITY, "T_WEB", WEB);
		matcher.addURI(AUTHORITY, "T_WEB/#", WEB_ID);
		matcher.addURI(AUTHORITY, "T_FILETRANSRECORD",
				FILE_TRANS_RECORD);
		matcher.addURI(AUTHORITY, "T_FILETRANSRECORD/#",
				FILE_TRANS_RECORD_ID);
		matcher.addURI(AUTHORITY, "T_IMINFO", IMINFO);
		matcher.addURI(AUTHORITY, "T_IMINFO/#", IMINFO_ID);
		// Unlike the table paths, this one carries its inputs as query parameters
		// ("participantUri" and "type") rather than as a selection.
		matcher.addURI(AUTHORITY, "conversation_participant",
				CONVERSATION_PARTICIPANT);
		// Join paths are read-only views; each pairs a path string with a code whose case in query
		// sets a multi-table FROM clause.
		matcher.addURI(AUTHORITY, "TCONTACT_WITH_TPHONE", TCONTACT_WITH_TPHONE);
		// The path string here is "TPHONE_WITH_CONTACT", so callers must use that exact spelling
		// to reach the TPHONE_WITH_TCONTACT case.
		matcher.addURI(AUTHORITY, "TPHONE_WITH_CONTACT", TPHONE_WITH_TCONTACT);
		// This path reaches the TMAIL_WITH_TCONTACT case, which joins mail, contact and phone
		// tables together.
		matcher.addURI(AUTHORITY, "TCONTACT_JOIN_TPHONE_JOIN_TMAIL", TMAIL_WITH_TCONTACT);
		matcher.addURI(AUTHORITY, "TCONVERSATION_JOIN_TPAR_JOIN_TMSG", TCONVERSATION_WITH_PAR_MSG);
		matcher.addURI(AUTHORITY, "TMESSAGE_JOIN_TSHAREINFO", TMESSAGE_WITH_TSHAREINFO);
	}

	/**
	 * Returns whatever helper is current; it is null before onCreate runs, and changeDatabase
	 * closes the previous helper before replacing it, so callers should fetch it again after a
	 * switch rather than keep it.
	 */
	public static SQLiteOpenHelper getSQLiteOpenHelper() {
		return dbHelper;
	}
	@Override
	public boolean onCreate() {
		// Reads the last login number from the "areacode" preferences, falling back to "" when
		// none is stored; changeDatabase repeats the same lookup.
		String userNumber = SharedPrefenceUtil.getString(getContext()
				.getSharedPreferences("areacode",Context.MODE_PRIVATE), "key_last_login", "");
		// The file name is assigned before getInstance is called, e.g. a stored number "123" gives
		// "123RCS.db", so each login number gets its own file.
		RCSDataBaseHelper.DATABASE_NAME=userNumber+"RCS.db";
		dbHelper = RCSDataBaseHelper.getInstance(getContext());
		// Returns true whatever the stored number is; the database itself is opened lazily by the
		// first getWritableDatabase or getReadableDatabase call.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// A fresh builder per call, so the tables, projection map and row filter set by one case
		// never leak into another query.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Each case sets the FROM clause and, for table paths, a projection map that limits which
		// column names a caller may request.
		switch (matcher.match(uri)) {
		case ADDRESS:
			qb.setTables("T_ADDRESS");
			qb.setProjectionMap(RCSTables.TAddress.projectionMap);
			break;
		case ORGANIZATION:
			qb.setTables("T_ORGANIZATION");
			qb.setProjectionMap(RCSTables.TOrganization.projectionMap);
			break;
		case ADDRESS_ID:
			qb.setTables("T_ADDRESS");
			qb.setProjectionMap(RCSTables.TAddress.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case ORGANIZATION_ID:
			qb.setTables("T_ORGANIZATION");
			qb.setProjectionMap(RCSTables.TOrganization.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case BLACKPHONE:
			qb.setTables("T_BLACKPHONE");
			qb.setProjectionMap(RCSTables.TBlackPhone.projectionMap);
			break;
		case BLACKPHONE_ID:
			qb.setTables("T_BLACKPHONE");
			qb.setProjectionMap(RCSTables.TBlackPhone.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case CALLLOG:
			qb.setTables("T_CALLLOG");
			qb.setProjectionMap(RCSTables.TCallLog.projectionMap);
			break;
		case CALLLOG_ID:
			qb.setTables("T_CALLLOG");
			qb.setProjectionMap(RCSTables.TCallLog.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case CONTACT:
			qb.setTables("T_CONTACT");
			qb.setProjectionMap(RCSTables.TContact.projectionMap);
			break;
		case CONTACT_ID:
			qb.setTables("T_CONTACT");
			qb.setProjectionMap(RCSTables.TContact.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case CONTACTGROUP:
			qb.setTables("T_CONTACT_GROUP");
			qb.setProjectionMap(RCSTables.TContactGroup.projectionMap);
			break;
		case CONTACTGROUP_ID:
			qb.setTables("T_CONTACT_GROUP");
			qb.setProjectionMap(RCSTables.TContactGroup.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case CONVERSATION:
			qb.setTables("T_CONVERSATION");
			qb.setProjectionMap(RCSTables.TConversation.projectionMap);
			break;
		case CONVERSATION_ID:
			qb.setTables("T_CONVERSATION");
			qb.setProjectionMap(RCSTables.TConversation.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case MAIL:
			qb.setTables("T_MAIL");
			qb.setProjectionMap(RCSTables.TMail.projectionMap);
			break;
		case MAIL_ID:
			qb.setTables("T_MAIL");
			qb.setProjectionMap(RCSTables.TMail.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case MESSAGE:
			qb.setTables("T_MESSAGE");
			qb.setProjectionMap(RCSTables.TMessage.projectionMap);
			break;
		case MESSAGE_ID:
			qb.setTables("T_MESSAGE");
			qb.setProjectionMap(RCSTables.TMessage.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case PARTICIPANT:
			qb.setTables("T_PARTICIPANT");
			qb.setProjectionMap(RCSTables.TParticipant.projectionMap);
			break;
		case PARTICIPANT_ID:
			qb.setTables("T_PARTICIPANT");
			qb.setProjectionMap(RCSTables.TParticipant.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case PHONE:
			qb.setTables("T_PHONE");
			qb.setProjectionMap(RCSTables.TPhone.projectionMap);
			break;
		case PHONE_ID:
			qb.setTables("T_PHONE");
			qb.setProjectionMap(RCSTables.TPhone.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case SHARE:
			qb.setTables("T_SHARE");
			qb.setProjectionMap(RCSTables.TShare.projectionMap);
			break;
		case SHARE_ID:
			qb.setTables("T_SHARE");
			qb.setProjectionMap(RCSTables.TShare.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case STRANGER:
			qb.setTables("T_STRANGER");
			qb.setProjectionMap(RCSTables.TStranger.projectionMap);
			break;
		case STRANGER_ID:
			qb.setTables("T_STRANGER");
			qb.setProjectionMap(RCSTables.TStranger.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case WEB:
			qb.setTables("T_WEB");
			qb.setProjectionMap(RCSTables.TWeb.projectionMap);
			break;
		case WEB_ID:
			qb.setTables("T_WEB");
			qb.setProjectionMap(RCSTables.TWeb.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case FILE_TRANS_RECORD:
			qb.setTables("T_FILETRANSRECORD");
			qb.setProjectionMap(RCSTables.TFileTransRecord.projectionMap);
			break;
		case FILE_TRANS_RECORD_ID:
			qb.setTables("T_FILETRANSRECORD");
			qb.setProjectionMap(RCSTables.TFileTransRecord.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case IMINFO:
			qb.setTables("T_IMINFO");
			qb.setProjectionMap(RCSTables.TImInfo.projectionMap);
			break;
		case IMINFO_ID:
			qb.setTables("T_IMINFO");
			qb.setProjectionMap(RCSTables.TImInfo.projectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;

			
		// Returns straight from the switch, so the caller's projection, selection, selection
		// arguments and sort order are all ignored for this path.
		case CONVERSATION_PARTICIPANT: {
			String participantUri = uri.getQueryParameter("participantUri");
			String type = uri.getQueryParameter("type");
			// A URI missing either query parameter passes null into the bind arguments of
			// queryConversation.
			return queryConversation(participantUri, type);
		}
		


		case TCONTACT_WITH_TPHONE:{
			// A LEFT JOIN keeps contacts that have no phone (their phone columns come back null),
			// while a contact with two phones appears on two rows.
			qb.setTables("T_CONTACT LEFT JOIN T_PHONE ON (T_CONTACT._ID = T_PHONE.FK_CONTACT)");
			qb.setProjectionMap(RCSTables.TContactJoinTPhone.projectionMap);
		    break;
		}
		case TPHONE_WITH_TCONTACT:{
			// Same pair of tables, driven from the phone side: every phone row appears, with null
			// contact columns when FK_CONTACT matches no contact.
			qb.setTables("T_PHONE LEFT JOIN T_CONTACT ON (T_PHONE.FK_CONTACT = T_CONTACT._ID)");
			qb.setProjectionMap(RCSTables.TContactJoinTPhone.projectionMap);
		    break;
		}
		case TMAIL_WITH_TCONTACT:{
			// Each mail row is repeated once per phone of its contact, and a mail whose contact
			// has no phones still appears once with null phone columns.
			qb.setTables("T_MAIL LEFT JOIN T_CONTACT ON (T_MAIL.FK_CONTACT = T_CONTACT._ID) LEFT JOIN T_PHONE ON (T_CONTACT._ID = T_PHONE.FK_CONTACT)");
			qb.setProjectionMap(RCSTables.TContactJoinTMail.projectionMap);
		    break;
		}
		case TCONVERSATION_WITH_PAR_MSG:{
			// No projection map is set here, so requested column names reach SQL as given and the
			// caller must qualify any column both tables share, such as _ID.
			qb.setTables("T_CONVERSATION LEFT JOIN T_MESSAGE ON (T_MESSAGE.FK_CONVERSATION= T_CONVERSATION._ID)");
		    break;
		}
		case TMESSAGE_WITH_TSHAREINFO:{
			// Each message is joined to its share rows by MESSAGEINFOID; a message with several
			// shares yields several rows and one with none yields one row with null share columns.
			qb.setTables("T_MESSAGE LEFT JOIN T_SHARE ON  (T_MESSAGE._ID = T_SHARE.MESSAGEINFOID)");
			qb.setProjectionMap(RCSTables.TMessageJoinTShareInfo.projectionMap);
			break;
		}
		
		
		default:
			throw new IllegalArgumentException("Unknow uri: " + uri);
		}
		String orderBy;
		// TextUtils.isEmpty treats both null and "" as missing, and in either case the default
		// order for the URI is used.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = getSortOrder(uri, sortOrder);
		} else {
			orderBy = sortOrder;
		}
		// Reads also go through the writable handle, so the database is opened for writing on the
		// first query.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Grouping and having are not used; the builder combines its appended _id filter with the
		// caller's selection using AND.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		return c;
	}
	/**
	 * Lists conversations of a given type in which a participant with the given URI takes part,
	 * using bound placeholders rather than string concatenation for both inputs.
	 */
	private Cursor queryConversation(String participantUri, String type) {
		String sql = "select c._id,c.DISPLAY_NAME,c.FK_LAST_MESSAGE,c.TYPE,c.INPUT_TYPE," +
				"p._id,p.FRIENDLY_NAME,p.STATUS,p.FK_CONVERSATION,p.URI,p.NUMBER" +
				" from T_PARTICIPANT p inner join T_CONVERSATION c on c._id=p.FK_CONVERSATION" +
				" where p.URI=? and c.TYPE=?";
		System.out.println(sql);
		// The order matches the placeholders: the first ? is p.URI and the second is c.TYPE, both
		// bound as strings.
		String[] selectionArgs={participantUri,type};
		// The cursor has two columns named _id, the conversation's at index 0 and the
		// participant's at index 5, so callers should read them by position rather than by name.
		Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
		return c;
	}

	/**
	 * Builds a row filter for single-row deletes, e.g. id "5" with selection "NAME=?" gives "_id=5
	 * AND (NAME=?)"; the parentheses keep an OR inside the caller's selection from widening the
	 * match beyond row 5.
	 */
	private String whereWithId(String id, String selection) {
		StringBuilder sb = new StringBuilder();
		sb.append("_id=");
		sb.append(id);
		// With a null selection the result is just "_id=5", matching only that row.
		if (selection != null) {
			sb.append(" AND (");
			sb.append(selection);
			sb.append(')');
		}
		return sb.toString();
	}

	/**
	 * The result depends only on the URI's code; the sort argument does not affect it.
	 */
	private String getSortOrder(Uri uri, String sort) {
		String sortOrder = null;
		switch (matcher.match(uri)) {
		case ADDRESS:
		case ADDRESS_ID:
			sortOrder = "_id asc";
			break;
		case BLACKPHONE:
		case BLACKPHONE_ID:
			sortOrder = "_id asc";
			break;
		case CALLLOG:
		case CALLLOG_ID:
			// Call log rows are ordered by their DATE column, oldest first.
			sortOrder = "DATE asc";
			break;
		case CONTACT:
		case CONTACT_ID:
			// Contacts are ordered by SORT_NAME, not by row id like most other tables.
			sortOrder = "SORT_NAME asc";
			break;
		case CONTACTGROUP:
		case CONTACTGROUP_ID:
			sortOrder = "_id asc";
			break;
		case CONVERSATION:
		case CONVERSATION_ID:
			sortOrder = "_id asc";
			break;
		case MAIL:
		case MAIL_ID:
			sortOrder = "_id asc";
			break;
		case MESSAGE:
		case MESSAGE_ID:
			sortOrder = "_id asc";
			break;
		case PARTICIPANT:
		case PARTICIPANT_ID:
			sortOrder = "_id asc";
			break;
		case PHONE:
		case PHONE_ID:
			sortOrder = "_id asc";
			break;
		case SHARE:
		case SHARE_ID:
			sortOrder = "_id asc";
			break;
		case STRANGER:
		case STRANGER_ID:
			sortOrder = "_id asc";
			break;
		case WEB:
		case WEB_ID:
			sortOrder = "_id asc";
			break;
		case FILE_TRANS_RECORD:
		case FILE_TRANS_RECORD_ID:
			sortOrder = "_id asc";
			break;
		case ORGANIZATION:
		case ORGANIZATION_ID:
			sortOrder = "_id asc";
			break;
		case IMINFO:
		case IMINFO_ID:
			sortOrder = "_id asc";
			break;
		case TCONTACT_WITH_TPHONE:
			// Join orders qualify the column with a table name because both joined tables have an
			// _ID column and an unqualified name would be ambiguous.
			sortOrder = "T_CONTACT._ID asc";
			break;
		case TPHONE_WITH_TCONTACT:
			sortOrder = "T_CONTACT._ID asc";
			break;
		case TMAIL_WITH_TCONTACT:
			sortOrder = "T_CONTACT._ID asc";
			break;
		case TCONVERSATION_WITH_PAR_MSG:
			sortOrder = "T_CONVERSATION._ID asc";
			break;
		case TMESSAGE_WITH_TSHAREINFO:
			sortOrder = "_id asc";
			break;
			
		// query throws for unknown codes before calling here and returns early for
		// CONVERSATION_PARTICIPANT, so this branch is reached only if a new code is added to query
		// without one here.
		default:
			throw new IllegalArgumentException("Unknow uri: " + uri);
		}
		return sortOrder;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table = "";
		int count = 0;
		switch (matcher.match(uri)) {
		case ADDRESS:
			table = "T_ADDRESS";
			break;
		case MESSAGE:
			table = "T_MESSAGE";
			break;
		case CONVERSATION:
			table = "T_CONVERSATION";
			break;
		case CONTACT:
			table = "T_CONTACT";
			break;
		case CONTACTGROUP:
			table = "T_CONTACT_GROUP";
			break;
		case PHONE:
			table = "T_PHONE";
			break;
		case BLACKPHONE:
			table = "T_BLACKPHONE";
			break;
		case SHARE:
			table = "T_SHARE";
			break;
		case MAIL:
			table = "T_MAIL";
			break;
		case WEB:
			table = "T_WEB";
			break;
		case CALLLOG:
			table = "T_CALLLOG";
			break;
		case FILE_TRANS_RECORD:
			table = "T_FILETRANSRECORD";
			break;
		case STRANGER:
			table = "T_STRANGER";
			break;
		case PARTICIPANT:
			table = "T_PARTICIPANT";
			break;
		case ORGANIZATION:
			table = "T_ORGANIZATION";
			break;
		case IMINFO:
			table = "T_IMINFO";
		    break;
		default:
			throw new IllegalArgumentException("Unknow uri: " + uri);
		}
		// The helper reads the table's columns once, and every branch below reuses it for all rows
		// of the batch.
		DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(
				db, table);
		// Contact, phone, mail and message rows go through methods that look up column indexes
		// once and bind values per row; every other table uses the generic ContentValues insert.
		if (table.equals("T_CONTACT")) {
			count = optimizeContactInfoBulkInsert(values, count, inserter);
		}else if (table.equals("T_PHONE")) {
			count = optimizePhoneBulkInsert(values, count, inserter);
		}else if (table.equals("T_MAIL")) {
			count = optimizeMailBulkInsert(values, count, inserter);
		}else if (table.equals("T_MESSAGE")) {
			count = optimizeMessageBulkInsert(values, count, inserter);
		}else{
			// All rows of the generic path are committed together when endTransaction runs after
			// setTransactionSuccessful.
			db.beginTransaction();
			for (ContentValues conventValues : values) {
				// insert returns the new row id, or -1 if the row could not be written; that value
				// is put back into the caller's ContentValues under "_id", and the count goes up
				// for each row either way.
				conventValues.put("_id",inserter.insert(conventValues));
				count++;
			}
			Log.v(TAG, "bulk insert count:" + count);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		// One notification covers the whole batch rather than one per row.
		getContext().getContentResolver().notifyChange(uri, null);
		if (inserter != null) {
			inserter.close();
		}
		// When no exception is thrown, the count equals values.length, since every branch adds one
		// per array element.
		return count;
	}

	/**
	 * Binds each message row column by column; count is the starting value passed in (0 from
	 * bulkInsert), and the result is that value plus values.length.
	 */
	private int optimizeMessageBulkInsert(ContentValues[] values, int count,
			DatabaseUtils.InsertHelper inserter) {
		// Every listed column must exist in T_MESSAGE, or getColumnIndex throws before any row is
		// inserted.
		final int contentIdx = inserter.getColumnIndex("CONTENT");
		final int dateTimeIdx = inserter.getColumnIndex("DATE_TIME");
		final int golbalMessageDateIdx = inserter.getColumnIndex("GLOBALMESSAGEDATETIME");
		final int golbalMessageIdIdx = inserter.getColumnIndex("GLOBALMESSAGEID");
		final int globalMessageIdsIdx = inserter.getColumnIndex("GLOBALMESSAGEIDS");
		final int hasReadIdx = inserter.getColumnIndex("HAS_READ");
		final int hasReceivedIdx = inserter.getColumnIndex("HAS_RECEIVED");
		final int messageIdIdx = inserter.getColumnIndex("MESSAGEID");
		final int messageIdsIdx= inserter.getColumnIndex("MESSAGEIDS");
		final int nickNameIdx=inserter.getColumnIndex("NICKNAME");
		final int pneeddispIdx=inserter.getColumnIndex("PNEEDDISP");
		final int receiptStateIdx=inserter.getColumnIndex("RECEIPTSTATE");
		final int senderNameIdx=inserter.getColumnIndex("SENDER_NAME");
		final int sendSuccessIdx=inserter.getColumnIndex("SENDSUCCESS");
		final int sessionIdIdx=inserter.getColumnIndex("SESSIONID");
		final int stateIdx=inserter.getColumnIndex("STATE");
		final int typeIdx=inserter.getColumnIndex("TYPE");
		final int fkSenderIdx=inserter.getColumnIndex("FK_SENDER");
		final int fkConversationIdx=inserter.getColumnIndex("FK_CONVERSATION");
		final int receiptmsgStateIdx=inserter.getColumnIndex("RECEIPTMSGSTATE");
		final int receiptmsgidIdx=inserter.getColumnIndex("receiptMsgId");
		final int contactIdIdx=inserter.getColumnIndex("CONTACTID");
		final int contactNameIdx=inserter.getColumnIndex("CONTACTNAME");
		final int phoneNumberIdx=inserter.getColumnIndex("PHONENUMBER");
		final int phoneIdIdx=inserter.getColumnIndex("PHONEID");		
		for (ContentValues conventValues : values) {
			// Clears the bindings left by the previous row, so a column not bound for this row is
			// not filled with the last row's value.
			inserter.prepareForInsert();
			// String values go through bind(int, String), which binds NULL when the key is absent
			// from the row.
			inserter.bind(contentIdx, conventValues.getAsString("CONTENT"));
			inserter.bind(dateTimeIdx, conventValues.getAsString("DATE_TIME"));
			inserter.bind(golbalMessageDateIdx, conventValues.getAsString("GLOBALMESSAGEDATETIME"));
			inserter.bind(golbalMessageIdIdx, conventValues.getAsString("GLOBALMESSAGEID"));
			inserter.bind(globalMessageIdsIdx, conventValues.getAsString("GLOBALMESSAGEIDS"));
			// getAsInteger returns an Integer that is unboxed for bind(int, int), so every integer
			// key used here (HAS_READ, MESSAGEID, STATE and the rest) must be present in each row
			// or a NullPointerException stops the batch.
			inserter.bind(hasReadIdx, conventValues.getAsInteger("HAS_READ"));
			inserter.bind(hasReceivedIdx, conventValues.getAsInteger("HAS_RECEIVED"));
			inserter.bind(messageIdIdx, conventValues.getAsInteger("MESSAGEID"));
			inserter.bind(messageIdsIdx, conventValues.getAsString("MESSAGEIDS"));
			inserter.bind(nickNameIdx, conventValues.getAsString("NICKNAME"));
			inserter.bind(pneeddispIdx, conventValues.getAsInteger("PNEEDDISP"));
			inserter.bind(receiptStateIdx, conventValues.getAsInteger("RECEIPTSTATE"));
			inserter.bind(senderNameIdx, conventValues.getAsString("SENDER_NAME"));
			inserter.bind(sendSuccessIdx, conventValues.getAsInteger("SENDSUCCESS"));
			inserter.bind(sessionIdIdx, conventValues.getAsInteger("SESSIONID"));
			inserter.bind(stateIdx, conventValues.getAsInteger("STATE"));
			// TYPE is read and bound as a string for messages, while the mail and phone paths bind
			// TYPE as an integer.
			inserter.bind(typeIdx, conventValues.getAsString("TYPE"));
			inserter.bind(fkSenderIdx, conventValues.getAsInteger("FK_SENDER"));
			inserter.bind(fkConversationIdx, conventValues.getAsInteger("FK_CONVERSATION"));
			inserter.bind(receiptmsgStateIdx, conventValues.getAsInteger("RECEIPTMSGSTATE"));
			inserter.bind(receiptmsgidIdx, conventValues.getAsInteger("receiptMsgId"));
			inserter.bind(contactIdIdx, conventValues.getAsInteger("CONTACTID"));
			inserter.bind(contactNameIdx, conventValues.getAsString("CONTACTNAME"));
			inserter.bind(phoneNumberIdx, conventValues.getAsString("PHONENUMBER"));
			inserter.bind(phoneIdIdx, conventValues.getAsInteger("PHONEID"));
			// execute returns the new row id, which is written back into the caller's
			// ContentValues so the array carries each row's id after the call.
			conventValues.put("_id", inserter.execute());
			count++;
		}
		return count;
	}

	/**
	 * Mail rows bind only four columns; FK_CONTACT, TYPE and DATA_ID are unboxed integers and must
	 * be present in every row, while ADDRESS may be absent and is bound as NULL.
	 */
	private int optimizeMailBulkInsert(ContentValues[] values, int count,
			DatabaseUtils.InsertHelper inserter) {
		final int fkContactIdx = inserter.getColumnIndex("FK_CONTACT");
		final int addressIdx = inserter.getColumnIndex("ADDRESS");
		final int typeIdx = inserter.getColumnIndex("TYPE");
		final int dataIdIdx = inserter.getColumnIndex("DATA_ID");
		for (ContentValues conventValues : values) {
			inserter.prepareForInsert();
			inserter.bind(fkContactIdx, conventValues.getAsInteger("FK_CONTACT"));
			inserter.bind(addressIdx, conventValues.getAsString("ADDRESS"));
			inserter.bind(typeIdx, conventValues.getAsInteger("TYPE"));
			inserter.bind(dataIdIdx, conventValues.getAsInteger("DATA_ID"));
			conventValues.put("_id", inserter.execute());
			count++;
		}
		return count;
	}

	private int optimizePhoneBulkInsert(ContentValues[] values, int count,
			DatabaseUtils.InsertHelper inserter) {
		// Each index is fixed for the whole batch, so a column renamed in T_PHONE makes this
		// lookup throw before the loop starts.
		final int numIdx = inserter.getColumnIndex("NUMBER");
		final int rcsNumIdx = inserter.getColumnIndex("RCS_NUMBER");
		final int fkContactIdx = inserter.getColumnIndex("FK_CONTACT");
		final int typeIdx = inserter.getColumnIndex("TYPE");
		final int rcsCapIdx = inserter.getColumnIndex("RCSCAPABILITY");
		final int isrcsFriendIdx = inserter.getColumnIndex("IS_RCSE_FRIEND");
		final int isrcsAddedIdx = inserter.getColumnIndex("IS_RCS_ADDED");
		final int favoriteIdx = inserter.getColumnIndex("FAVORITE");
		final int opsCmp = inserter.getColumnIndex("OPTIONS_COMPLETE");
		final int isBlackIdx = inserter.getColumnIndex("IS_BLACK");
		final int isStrangerIdx = inserter.getColumnIndex("IS_STRANGER");
		final int statusIdx = inserter.getColumnIndex("STATUS");
		final int lastrcsCheckTime = inserter.getColumnIndex("LAST_RCS_CHECK_TIME");
		final int isRcsUserIdx = inserter.getColumnIndex("IS_RCS_USER");
		final int buddyIdIdx = inserter.getColumnIndex("BUDDY_ID");
		final int buddyCookieIdx = inserter.getColumnIndex("BUDDY_COOKIE");
		final int buddyUriIdx= inserter.getColumnIndex("BUDDY_URI");
		final int buddyDisplayNameIdx=inserter.getColumnIndex("BUDDY_DISPLAY_NAME");
		final int buddyIconPathIdx=inserter.getColumnIndex("BUDDY_ICON_PATH");
		final int buddyNoteIdx=inserter.getColumnIndex("BUDDY_NOTE");
		final int buddyHomePageIdx=inserter.getColumnIndex("BUDDY_HOME_PAGE");
		final int buddyPresRelationIdx=inserter.getColumnIndex("BUDDY_PRES_RELATION");
		final int buddyCapabilityIdx=inserter.getColumnIndex("BUDDY_CAPABILITY");
		final int buddyStatusIdx=inserter.getColumnIndex("BUDDY_STATUS");
		final int eTag=inserter.getColumnIndex("ETAG");
		final int mayKnowTypeIdx = inserter.getColumnIndex("MAY_KNOW_TYPE");
		// Integer keys such as FK_CONTACT, TYPE, IS_BLACK, STATUS, BUDDY_ID and MAY_KNOW_TYPE are
		// unboxed and must be present in each row; string keys such as ETAG may be missing.
		for (ContentValues conventValues : values) {
			inserter.prepareForInsert();
			inserter.bind(numIdx, conventValues.getAsString("NUMBER"));
			inserter.bind(rcsNumIdx, conventValues.getAsString("RCS_NUMBER"));
			inserter.bind(fkContactIdx, conventValues.getAsInteger("FK_CONTACT"));
			inserter.bind(typeIdx, conventValues.getAsInteger("TYPE"));
			inserter.bind(rcsCapIdx, conventValues.getAsInteger("RCSCAPABILITY"));
			inserter.bind(isrcsFriendIdx, conventValues.getAsInteger("IS_RCSE_FRIEND"));
			inserter.bind(isrcsAddedIdx, conventValues.getAsInteger("IS_RCS_ADDED"));
			inserter.bind(favoriteIdx, conventValues.getAsInteger("FAVORITE"));
			inserter.bind(opsCmp, conventValues.getAsInteger("OPTIONS_COMPLETE"));
			inserter.bind(isBlackIdx, conventValues.getAsInteger("IS_BLACK"));
			inserter.bind(isStrangerIdx, conventValues.getAsInteger("IS_STRANGER"));
			inserter.bind(statusIdx, conventValues.getAsInteger("STATUS"));
			// LAST_RCS_CHECK_TIME is bound as a string, not as a number.
			inserter.bind(lastrcsCheckTime, conventValues.getAsString("LAST_RCS_CHECK_TIME"));
			inserter.bind(isRcsUserIdx, conventValues.getAsInteger("IS_RCS_USER"));
			inserter.bind(buddyIdIdx, conventValues.getAsInteger("BUDDY_ID"));
			inserter.bind(buddyCookieIdx, conventValues.getAsInteger("BUDDY_COOKIE"));
			inserter.bind(buddyUriIdx, conventValues.getAsString("BUDDY_URI"));
			inserter.bind(buddyDisplayNameIdx, conventValues.getAsString("BUDDY_DISPLAY_NAME"));
			inserter.bind(buddyIconPathIdx, conventValues.getAsString("BUDDY_ICON_PATH"));
			inserter.bind(buddyNoteIdx, conventValues.getAsString("BUDDY_NOTE"));
			inserter.bind(buddyHomePageIdx, conventValues.getAsString("BUDDY_HOME_PAGE"));
			inserter.bind(buddyPresRelationIdx, conventValues.getAsString("BUDDY_PRES_RELATION"));
			inserter.bind(buddyCapabilityIdx, conventValues.getAsString("BUDDY_CAPABILITY"));
			inserter.bind(buddyStatusIdx, conventValues.getAsInteger("BUDDY_STATUS"));
			inserter.bind(eTag, conventValues.getAsString("ETAG"));
			inserter.bind(mayKnowTypeIdx, conventValues.getAsInteger("MAY_KNOW_TYPE"));
			conventValues.put("_id", inserter.execute());
			count++;
		}
		return count;
	}

	/**
	 * Contact rows bind 23 columns; FK_GROUP, SYNCID, VERSION, DELETEFLAG, HASRCSCAPABILITY and
	 * FLAG are unboxed integers and must be present in every row, while the string columns may be
	 * absent.
	 */
	private int optimizeContactInfoBulkInsert(ContentValues[] values,
			int count, DatabaseUtils.InsertHelper inserter) {
		final int nameIdx = inserter.getColumnIndex("NAME");
		final int firstNameIdx = inserter.getColumnIndex("GIVEN_NAME");
		final int lastNameIdx = inserter.getColumnIndex("FAMILY_NAME");
		final int nickNameIdx = inserter.getColumnIndex("NICK_NAME");
		final int sortNameIdx = inserter.getColumnIndex("SORT_NAME");
		final int cmyIdx = inserter.getColumnIndex("COMPANY");
		final int dptIdx = inserter.getColumnIndex("DEPARTMENT");
		final int titleIdx = inserter.getColumnIndex("TITLE");
		final int memoIdx = inserter.getColumnIndex("MEMO");
		final int iconPathIdx = inserter.getColumnIndex("ICON_PATH");
		final int fkGroupIdx = inserter.getColumnIndex("FK_GROUP");
		final int syncIdIdx = inserter.getColumnIndex("SYNCID");
		final int versionIdx = inserter.getColumnIndex("VERSION");
		final int accountNameIdx=inserter.getColumnIndex("ACCOUNTNAME");
		final int deleteIdx=inserter.getColumnIndex("DELETEFLAG");
		final int hasrcsCapIdx=inserter.getColumnIndex("HASRCSCAPABILITY");
		final int flagIdx=inserter.getColumnIndex("FLAG");
		final int internetCallIdx=inserter.getColumnIndex("INTERNETCALL");
		final int luidIdx=inserter.getColumnIndex("LUID");
		final int searchIdx=inserter.getColumnIndex("SEARCHNAME");
		final int fullCharIndexNameIdx = inserter.getColumnIndex("FULL_CHAR_INDEX_NAME");
		final int fullCharIndexSearchNameIdx = inserter.getColumnIndex("FULL_CHAR_INDEX_SEARCH_NAME");
		final int simpleCharIndexNameIdx = inserter.getColumnIndex("SIMPLE_CHAR_INDEX_NAME");
		
		
		for (ContentValues conventValues : values) {
			inserter.prepareForInsert();
			inserter.bind(nameIdx, conventValues.getAsString("NAME"));
			inserter.bind(firstNameIdx, conventValues.getAsString("GIVEN_NAME"));
			inserter.bind(lastNameIdx, conventValues.getAsString("FAMILY_NAME"));
			inserter.bind(nickNameIdx, conventValues.getAsString("NICK_NAME"));
			inserter.bind(sortNameIdx, conventValues.getAsString("SORT_NAME"));
			// Bindings go by column index, so binding SEARCHNAME here, in a different order from
			// the index lookups, has no effect on which column receives it.
			inserter.bind(searchIdx, conventValues.getAsString("SEARCHNAME"));
			inserter.bind(cmyIdx, conventValues.getAsString("COMPANY"));
			inserter.bind(dptIdx, conventValues.getAsString("DEPARTMENT"));
			inserter.bind(titleIdx, conventValues.getAsString("TITLE"));
			inserter.bind(memoIdx, conventValues.getAsString("MEMO"));
			inserter.bind(iconPathIdx, conventValues.getAsString("ICON_PATH"));
			inserter.bind(fkGroupIdx, conventValues.getAsInteger("FK_GROUP"));
			inserter.bind(syncIdIdx, conventValues.getAsInteger("SYNCID"));
			inserter.bind(versionIdx, conventValues.getAsInteger("VERSION"));
			inserter.bind(deleteIdx, conventValues.getAsInteger("DELETEFLAG"));
			inserter.bind(accountNameIdx, conventValues.getAsString("ACCOUNTNAME"));
			inserter.bind(hasrcsCapIdx, conventValues.getAsInteger("HASRCSCAPABILITY"));
			inserter.bind(flagIdx, conventValues.getAsInteger("FLAG"));
			inserter.bind(internetCallIdx, conventValues.getAsString("INTERNETCALL"));
			inserter.bind(luidIdx, conventValues.getAsString("LUID"));
			inserter.bind(fullCharIndexNameIdx, conventValues.getAsString("FULL_CHAR_INDEX_NAME"));
			inserter.bind(fullCharIndexSearchNameIdx, conventValues.getAsString("FULL_CHAR_INDEX_SEARCH_NAME"));
			inserter.bind(simpleCharIndexNameIdx, conventValues.getAsString("SIMPLE_CHAR_INDEX_NAME"));
			// The row id from execute is stored under "_id" in the caller's ContentValues, as in
			// the other bind-per-column paths.
			conventValues.put("_id", inserter.execute());
			count++;
		}
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table;
		// Set only for SHARE, so only share inserts also notify observers of the owning message.
		boolean notifyMessge = false;
		switch (matcher.match(uri)) {
		case ADDRESS:
			table = "T_ADDRESS";
			break;
		case CONVERSATION:
			table = "T_CONVERSATION";
			break;
		case CONTACT:
			table = "T_CONTACT";
			break;
		case CONTACTGROUP:
			table = "T_CONTACT_GROUP";
			break;
		case MESSAGE:
			table = "T_MESSAGE";
			break;
		case PHONE:
			table = "T_PHONE";
			break;
		case BLACKPHONE:
			table = "T_BLACKPHONE";
			break;
		case SHARE:
			table = "T_SHARE";
			notifyMessge = true;
			break;
		case MAIL:
			table = "T_MAIL";
			break;
		case WEB:
			table = "T_WEB";
			break;
		case CALLLOG:
			table = "T_CALLLOG";
			break;
		case FILE_TRANS_RECORD:
			table = "T_FILETRANSRECORD";
			break;
		case STRANGER:
			table = "T_STRANGER";
			break;
		case PARTICIPANT:
			table = "T_PARTICIPANT";
			break;
		case ORGANIZATION:
			table = "T_ORGANIZATION";
			break;
		case IMINFO:
			table = "T_IMINFO";
			break;
		default:
			throw new IllegalArgumentException("Unknow uri: " + uri);
		}
		ContentValues v;
		// The caller's values are copied before the insert, and a null argument becomes an empty
		// row.
		if (values != null) {
			v = new ContentValues(values);
		} else {
			v = new ContentValues();
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// SQLiteDatabase uses the "NULL" argument as the column to set only when v is empty, and
		// returns -1 if the insert fails.
		long rowId = db.insert(table, "NULL", v);
		if (rowId > 0) {
			Uri ret = ContentUris.withAppendedId(uri, rowId);
			// Share inserts must carry MESSAGEINFOID, because getAsLong's result is unboxed into
			// the message URI's id.
			if(notifyMessge){
				// a new share row also changes the message it belongs to
				getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(RCSTables.TMessage.CONTENT_URI, values.getAsLong("MESSAGEINFOID")), null);
			}
			// Observers of the table URI are notified after the row is written, and only on
			// success.
			getContext().getContentResolver().notifyChange(uri, null);
			return ret;
		}
		// A failed insert throws instead of returning null, so no notification is sent for it.
		throw new RuntimeException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String rowId;
		// Starts at -1, but every case that does not throw overwrites it with the delete result.
		int count = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (matcher.match(uri)) {
		case ADDRESS:
			count = db.delete("T_ADDRESS", selection,
					selectionArgs);
			break;
		case ORGANIZATION:
			count = db.delete("T_ORGANIZATION", selection,
					selectionArgs);
			break;
		case ADDRESS_ID:
			// The id is inlined into the where text instead of becoming a ?, so the caller's
			// selectionArgs still line up with the placeholders in their own selection.
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_ADDRESS",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case ORGANIZATION_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_ORGANIZATION",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case BLACKPHONE:
			count = db.delete("T_BLACKPHONE", selection,
					selectionArgs);
			break;
		case BLACKPHONE_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_BLACKPHONE",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case CALLLOG:
			count = db.delete("T_CALLLOG", selection,
					selectionArgs);
			break;
		case CALLLOG_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_CALLLOG",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case CONTACT:
			count = db.delete("T_CONTACT", selection,
					selectionArgs);
			break;
		case CONTACT_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_CONTACT",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case CONTACTGROUP:
			count = db.delete("T_CONTACT_GROUP", selection,
					selectionArgs);
			break;
		case CONTACTGROUP_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_CONTACT_GROUP",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case CONVERSATION:
			count = db.delete("T_CONVERSATION", selection,
					selectionArgs);
			break;
		case CONVERSATION_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_CONVERSATION",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case MAIL:
			count = db.delete("T_MAIL", selection,
					selectionArgs);
			break;
		case MAIL_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_MAIL",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case MESSAGE:
			count = db.delete("T_MESSAGE", selection,
					selectionArgs);
			break;
		case MESSAGE_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_MESSAGE",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case PARTICIPANT:
			count = db.delete("T_PARTICIPANT", selection,
					selectionArgs);
			break;
		case PARTICIPANT_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_PARTICIPANT",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case PHONE:
			count = db.delete("T_PHONE", selection,
					selectionArgs);
			break;
		case PHONE_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_PHONE",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case SHARE:
			count = db.delete("T_SHARE", selection,
					selectionArgs);
			break;
		case SHARE_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_SHARE",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case STRANGER:
			count = db.delete("T_STRANGER", selection,
					selectionArgs);
			break;
		case STRANGER_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_STRANGER",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case WEB:
			count = db.delete("T_WEB", selection,
					selectionArgs);
			break;
		case WEB_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_WEB",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case FILE_TRANS_RECORD:
			count = db.delete("T_FILETRANSRECORD", selection,
					selectionArgs);
			break;
		case FILE_TRANS_RECORD_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_FILETRANSRECORD",
					whereWithId(rowId, selection), selectionArgs);
			break;
		case IMINFO:
			count = db.delete("T_IMINFO", selection,
					selectionArgs);
			break;
		case IMINFO_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete("T_IMINFO",
					whereWithId(rowId, selection), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknow uri: " + uri);
		}
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = -1;
		long rowId;
		switch (matcher.match(uri)) {
		case ADDRESS:
			count = db
					.update("T_ADDRESS", values, selection,
							selectionArgs);
			break;
		case ORGANIZATION:
			count = db
					.update("T_ORGANIZATION", values,
							selection, selectionArgs);
			break;
		case ADDRESS_ID:
			// Row-id updates use only "_id=<id>" and pass null arguments, ignoring the caller's
			// selection and selectionArgs, unlike delete, which ANDs them; e.g. T_PHONE/9 updates
			// the row where _id=9.
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			// parseLong accepts the digits matched by "#", but a number too large for a long
			// throws NumberFormatException.
			count = db.update("T_ADDRESS", values, "_id="
					+ rowId, null);
			break;
		case ORGANIZATION_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_ORGANIZATION", values, "_id="
					+ rowId, null);
			break;
		case BLACKPHONE:
			count = db.update("T_BLACKPHONE", values,
					selection, selectionArgs);
			break;
		case BLACKPHONE_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_BLACKPHONE", values, "_id="
					+ rowId, null);
			break;
		case CALLLOG:
			count = db.update("T_CALLLOG", values, selection,
					selectionArgs);
			break;
		case CALLLOG_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_CALLLOG", values, "_id="
					+ rowId, null);
			break;
		case CONTACT:
			count = db
					.update("T_CONTACT", values, selection,
							selectionArgs);
			break;
		case CONTACT_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_CONTACT", values, "_id="
					+ rowId, null);
			break;
		case CONTACTGROUP:
			count = db.update("T_CONTACT_GROUP", values,
					selection, selectionArgs);
			break;
		case CONTACTGROUP_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_CONTACT_GROUP", values, "_id="
					+ rowId, null);
			break;
		case CONVERSATION:
			count = db.update("T_CONVERSATION", values,
					selection, selectionArgs);
			break;
		case CONVERSATION_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_CONVERSATION", values, "_id="
					+ rowId, null);
			break;
		case MAIL:
			count = db.update("T_MAIL", values, selection,
					selectionArgs);
			break;
		case MAIL_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_MAIL", values, "_id="
					+ rowId, null);
			break;
		case MESSAGE:
			count = db.update("T_MESSAGE", values, selection,
					selectionArgs);
			break;
		case MESSAGE_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_MESSAGE", values, "_id="
					+ rowId, null);
			break;
		case PARTICIPANT:
			count = db.update("T_PARTICIPANT", values,
					selection, selectionArgs);
			break;
		case PARTICIPANT_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_PARTICIPANT", values,
					"_id=" + rowId, null);
			break;
		case PHONE:
			count = db.update("T_PHONE", values, selection,
					selectionArgs);
			break;
		case PHONE_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_PHONE", values, "_id="
					+ rowId, null);
			break;
		case SHARE:
			count = db.update("T_SHARE", values, selection,
					selectionArgs);
			break;
		case SHARE_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_SHARE", values, "_id="
					+ rowId, null);
			break;
		case STRANGER:
			count = db.update("T_STRANGER", values,
					selection, selectionArgs);
			break;
		case STRANGER_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_STRANGER", values, "_id="
					+ rowId, null);
			break;
		case WEB:
			count = db.update("T_WEB", values, selection,
					selectionArgs);
			break;
		case WEB_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_WEB", values, "_id="
					+ rowId, null);
			break;
		case FILE_TRANS_RECORD:
			count = db.update("T_FILETRANSRECORD", values,
					selection, selectionArgs);
			break;
		case FILE_TRANS_RECORD_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_FILETRANSRECORD", values,
					"_id=" + rowId, null);
			break;
		case IMINFO:
			count = db.update("T_IMINFO", values,
					selection, selectionArgs);
			break;
		case IMINFO_ID:
			rowId = Long.parseLong(uri.getPathSegments().get(1));
			count = db.update("T_IMINFO", values,
					"_id=" + rowId, null);
			break;
		default:
			throw new IllegalArgumentException("Unknow uri: " + uri);
		}
		// The notification goes out for the URI as given, whether or not any row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	/**
	 * Switches the provider to the database of the number saved as last login; it refreshes the
	 * contacts-permission flag, reopens the helper, hands it to DatabaseManager, and resets buddy
	 * sync state, in that order.
	 */
	public static void changeDatabase(){
		// Uses the application context rather than the provider's, since this static method has no
		// provider instance.
		String userNumber = SharedPrefenceUtil.getString(RCSApplication
				.getInstance().getApplicationContext()
				.getSharedPreferences("areacode",Context.MODE_PRIVATE), "key_last_login", "");
		Log.i(TAG, "changeDatabase num:" + userNumber);
		// The global contacts-permission flag is set from the stored per-number check, so it
		// always reflects the number being switched to.
		if (ConfigurationManager.getInstance().hasContactsPermission(userNumber)) {
			ConfigurationManager.getInstance().setContactsPermission(true);
		}else{
			ConfigurationManager.getInstance().setContactsPermission(false);
		}
		// The name has to be assigned before getInstance below, so the helper obtained there is
		// for the new number's file, e.g. "123RCS.db".
		RCSDataBaseHelper.DATABASE_NAME=userNumber+"RCS.db";
		// The previous helper is closed before it is replaced; code still holding it afterwards
		// holds a closed helper.
		if(dbHelper!=null){
			dbHelper.close();
		}
		dbHelper = RCSDataBaseHelper.getInstance(RCSApplication.getInstance().getApplicationContext());
		// Passes the new helper to DatabaseManager's helper so that code path works on the same
		// per-user database as the provider.
		DatabaseManager.getInstance(RCSApplication.getInstance().getApplicationContext()).getSQLBDHelper().update(dbHelper);
		// Runs last, after the new database is in place, so buddy sync starts over against the new
		// user's data.
		cleanRCSBuddy();
	}
	/**
	 * Clears three sync markers: contact sync done, buddy-list subscription done, and buddy update
	 * status (set to 0).
	 */
	private static void cleanRCSBuddy(){
		ConfigurationManager.setContactSyncOK(false);
		AutoAddBuddyManager.getInstance().setbSubsBuddyLstOK(false);
		BuddyManager.getInstance().setUpdateBuddyStatus(0);
	}
}
