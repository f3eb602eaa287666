/*
 * Holds the SQL text used to read messages, conversations, participants and contacts; each "?" is
 * bound by the caller in the order it appears. The conversation queries split conversations into
 * normal and trash by checking participant numbers against phones or contacts flagged as
 * blacklisted.
 */
package com.chinamobile.cmi.jego.util;

public class SQLHelper {

	/**
	 * Upper bound on how many "?" variables a caller should bind into a single statement.
	 */
	public static final int SQLITE_LIMIT_VARIABLE_NUMBER = 500;

	/**
	 * Binds message type first, then conversation id; the inner join drops messages whose
	 * contactid has no t_contact row.
	 */
	public static final String GET_MESSAGE_BY_CONVERSATIONID_SQL = "SELECT contact.name, message._id, message.fk_conversation, message.type, message.phonenumber, message.contactid, message.phoneid,message.has_read,message.date_time "
			+ "from t_message message inner join t_contact contact on message.contactid = contact._id "
			+ "and type = ? and fk_conversation = ?";

	/**
	 * Groups by conversation and, through SQLite's bare-column rule for min(), keeps the number of
	 * the participant with the lowest _id. A conversation passes if it has no participant
	 * (p_number is NULL) or that number is not blacklisted by phone.is_black or contact.blacked.
	 */
	public static final String GET_NORMAL_CONVERSATION_SQL = "SELECT id,min( p_id ) , p_number FROM ( "
			+ " SELECT conversation._id id ,participant.p_id , participant.p_number FROM t_conversation conversation LEFT JOIN "
			+ "    ( "
			+ "      SELECT fk_conversation p_conversationid ,_id p_id, number p_number FROM t_participant "
			+ "    ) participant ON id = participant.p_conversationid ) "
			+ "GROUP BY id HAVING p_number IS NULL OR p_number NOT IN ( "
			+ "SELECT phone.number number FROM t_phone phone LEFT JOIN t_contact contact ON phone.fk_contact = contact._id WHERE "
			+ "( phone.is_black = 1 OR contact.blacked = 1 ) ) ";

	/**
	 * Inverse of the normal query: only conversations whose chosen participant number is
	 * blacklisted; a NULL number never satisfies IN, so conversations without participants are
	 * excluded.
	 */
	public static final String GET_TRASH_CONVERSATION_SQL = "SELECT id,min( p_id ) , p_number FROM ( "
			+ " SELECT conversation._id id ,participant.p_id, participant.p_number FROM t_conversation conversation LEFT JOIN "
			+ "    ( "
			+ "      SELECT fk_conversation p_conversationid ,_id p_id, number p_number FROM t_participant "
			+ "    ) participant ON id = participant.p_conversationid ) "
			+ "GROUP BY id HAVING p_number IN ( "
			+ "SELECT phone.number number FROM t_phone phone LEFT JOIN t_contact contact ON phone.fk_contact = contact._id WHERE "
			+ "( phone.is_black = 1 OR contact.blacked = 1 ) ) ";

	/**
	 * One row per matching participant, so a conversation can appear more than once;
	 * conversationId > 0 skips rows with zero or negative conversation ids.
	 */
	public static final String GET_CONVERSATION_IDS_BLACK_PHONE = "SELECT "
			+ "participant.fk_conversation conversationId "
			+ "FROM t_participant participant JOIN t_phone phone "
			+ "ON participant.number = phone.number "
			+ "WHERE phone.is_black = 1 "
			+ "AND conversationId > 0 ";

	/**
	 * The single "?" inside IN takes exactly one bound value, so as written this matches one
	 * conversation id.
	 */
	public static final String GET_CONVERSATION_IDS_BLACK_PHONE_IN = "SELECT "
			+ "participant.fk_conversation conversationId "
			+ "FROM t_participant participant JOIN t_phone phone "
			+ "ON participant.number = phone.number "
			+ "WHERE phone.is_black = 1 "
			+ "AND conversationId IN (?) ";

	/**
	 * Numbers absent from t_phone are dropped by the inner join, so only phones explicitly stored
	 * with is_black = 0 count.
	 */
	public static final String GET_CONVERSATION_IDS_WITHOUT_BLACK_PHONE = "SELECT "
			+ "participant.fk_conversation conversationId "
			+ "FROM t_participant participant JOIN t_phone phone "
			+ "ON participant.number = phone.number "
			+ "WHERE phone.is_black = 0 "
			+ "AND conversationId > 0 ";

	public static final String GET_CONVERSATION_IDS_WITHOUT_BLACK_PHONE_IN = "SELECT "
			+ "participant.fk_conversation conversationId "
			+ "FROM t_participant participant JOIN t_phone phone "
			+ "ON participant.number = phone.number "
			+ "WHERE phone.is_black = 0 "
			+ "AND conversationId IN (?) ";

	public static final String GET_CONTACTNAME_BY_CONTACTID_SQL = "SELECT "
			+ "contact.name " + "FROM t_contact contact "
			+ "WHERE contact._id = ?";

}
