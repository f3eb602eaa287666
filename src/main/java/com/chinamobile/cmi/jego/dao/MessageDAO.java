/*
 * Reads, counts, updates and deletes message rows through the application's content resolver,
 * mostly against the message table URI and, for the unsent-message scan, a message-share join URI.
 * Each query builds a SQL selection, walks the cursor into MessageInfo objects and closes the
 * cursor in a finally block. Most readers log and swallow exceptions, returning null, an empty
 * MessageInfo, zero or a possibly partial list. Single-message finders pass their result to
 * findMessageShare, which attaches share data for Share and ImageShare types. Constructing an
 * instance starts a thread that moves rows with a null SENDER_NAME, IM type and state 0 or 1 to
 * state 3, concurrently with the caller.
 */
package com.chinamobile.cmi.jego.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no per-instance state; every method fetches the resolver from RCSApplication on each call,
 * so instances are interchangeable apart from the reset thread each one starts.
 */
public class MessageDAO {
	private static final String TAG = "MessageDAO";

	/**
	 * A new thread runs the reset for each instance, so creating several DAOs repeats the same
	 * update, and queries made right after construction may still see rows in state 0 or 1.
	 */
	public MessageDAO() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				setUnSendMessageStateToFailed();
			}
		}).start();
	}

	/**
	 * Passes localId as the URI's appended id and filters on MESSAGEID; only the first row is
	 * read, and null is returned when the cursor is empty or the query throws.
	 */
	public MessageInfo findByMessageAndLocalId(long msgid, long localId) {
		LoggerUtil.d("IM", TAG, "findByMessageAndLocalId", "msgid="+msgid+",localId="+localId);
        Cursor cursor=null;
        MessageInfo messageinfo=null;
        MessageLogManager manager = MessageLogManager.getInstance();
        try {
        	Uri uri = ContentUris.withAppendedId(RCSTables.TMessage.CONTENT_URI, localId);
            cursor=RCSApplication.getInstance().getContentResolver().query(uri,
                    null," MESSAGEID ="+msgid,null,null);
            // The count is checked before moveToFirst so an empty result leaves messageinfo null
            // instead of building it from a cursor with no current row.
            if (cursor.getCount()>0){
            	cursor.moveToFirst();
                messageinfo=new MessageInfo(cursor);
                findMessageShare(cursor, messageinfo, manager);
            }
        }catch (Exception e){
            LoggerUtil.d("IM", TAG, "findByMessageAndLocalId", e.toString());
        }finally {
            if(cursor!=null&&(!cursor.isClosed()))cursor.close();
        }
		return messageinfo;
	}

	/**
	 * The selection uses only msgId; serverSessionId is written to the log and not to the query,
	 * so the first row carrying that MESSAGEID is returned. Null comes back on no match or error.
	 */
	public MessageInfo findByMessageAndSessionId(long msgId, long serverSessionId) {
		LoggerUtil.d("IM", TAG, "findByMessageAndSessionId", "msgId="+msgId+",serverSessionId="+serverSessionId);
		Cursor cursor=null;
		MessageInfo messageinfo=null;
		MessageLogManager manager = MessageLogManager.getInstance();
		try {
			cursor=RCSApplication.getInstance().getContentResolver().query(RCSTables.TMessage.CONTENT_URI,
					null, " MESSAGEID ="+msgId, null, null);
			if (cursor.getCount()>0) {
				cursor.moveToFirst();
				messageinfo=new MessageInfo(cursor);
				findMessageShare(cursor, messageinfo, manager);
			}
		} catch (Exception e) {
			LoggerUtil.d("IM", TAG, "findByMessageAndSessionId", e.toString());
		} finally {
			if(cursor!=null&&(!cursor.isClosed()))cursor.close();
		}
		return messageinfo;
	}

    /**
     * Starts from a new empty MessageInfo, so callers get a non-null object even on no match or
     * error. The LIKE '%msgids%' test is a text containment check: msgids 12 matches a MESSAGEIDS
     * value containing 512 or 120.
     */
    public MessageInfo findByMessageIds(long msgids, long localId) {
        LoggerUtil.d("IM", TAG, "findByMessageIds", "msgids=" + msgids + ",localId=" + localId);
        Cursor cursor = null;
        MessageInfo messageinfo = new MessageInfo();
        MessageLogManager manager = MessageLogManager.getInstance();
        try {
            Uri uri = ContentUris.withAppendedId(RCSTables.TMessage.CONTENT_URI, localId);
            cursor = RCSApplication.getInstance().getContentResolver()
                    .query(uri, null, " MESSAGEIDS LIKE '%" + msgids + "%'", null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                messageinfo = new MessageInfo(cursor);
                findMessageShare(cursor, messageinfo, manager);
            }
        } catch (Exception e) {
            LoggerUtil.e("IM", TAG, "findByMessageIds", e.toString());
        } finally {
            if (cursor != null && (!cursor.isClosed()))
                cursor.close();
        }
        return messageinfo;
    }

    /**
     * Returns an empty MessageInfo rather than null when nothing matches. Single quotes are
     * doubled so the id fits inside the quoted literal, e.g. a'b becomes 'a''b'. A null id becomes
     * the text 'NULL', which compares as a string, not as SQL NULL.
     */
    public MessageInfo findByglobalMessageId(String globalMessageId) {
        LoggerUtil.d("IM", TAG, "findByglobalMessageId", "globalMessageId=" + globalMessageId);
        Cursor cursor = null;
        MessageInfo messageinfo = new MessageInfo();
        MessageLogManager manager = MessageLogManager.getInstance();
        try {
            cursor = RCSApplication.getInstance().getContentResolver()
                    .query(RCSTables.TMessage.CONTENT_URI,
                            null, " GLOBALMESSAGEID ='" + (globalMessageId == null ? "NULL" : globalMessageId.replaceAll("'", "''")) + "'", null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                messageinfo = new MessageInfo(cursor);
                findMessageShare(cursor, messageinfo, manager);
            }
        } catch (Exception e) {
            LoggerUtil.e("IM", TAG, "findByglobalMessageId", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return messageinfo;
    }

	/**
	 * The pattern goes in as a bound argument, so quotes need no escaping, but % or _ in the input
	 * still act as LIKE wildcards. An empty MessageInfo is returned when nothing matches.
	 */
	public MessageInfo findByglobalMessageIds(String globalmessageids) {
		LoggerUtil.d("IM", TAG, "findByglobalMessageIds", "globalmessageids="+globalmessageids);
		Cursor cursor = null;
		MessageInfo messageinfo = new MessageInfo();
		MessageLogManager manager = MessageLogManager.getInstance();
		try {
			cursor=RCSApplication.getInstance().getContentResolver().query(RCSTables.TMessage.CONTENT_URI,
					null, " GLOBALMESSAGEIDS LIKE ?", new String[]{"%" + globalmessageids + "%"}, null);
			
			if (cursor.getCount()>0) {
				cursor.moveToFirst();
				messageinfo = new MessageInfo(cursor);
				findMessageShare(cursor, messageinfo, manager);
			}
		} catch (Exception e) {
			LoggerUtil.e("IM", TAG, "findByglobalMessageIds", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return messageinfo;
	}
	
	/**
	 * Returns the first row with the given RECEIPTMSGID, with share data attached, or null on no
	 * match or error.
	 */
	public MessageInfo findByReceiptMsgId(long receiptMsgId) {
		LoggerUtil.d("IM", TAG, "findByReceiptMsgId", "receiptMsgId="+receiptMsgId);
        Cursor cursor=null;
        MessageInfo messageinfo=null;
        MessageLogManager manager = MessageLogManager.getInstance();
        try {
            cursor=RCSApplication.getInstance().getContentResolver().query(RCSTables.TMessage.CONTENT_URI,
                    null," RECEIPTMSGID ="+receiptMsgId,null,null);
            if (cursor.getCount()>0){
            	cursor.moveToFirst();
                messageinfo=new MessageInfo(cursor);
                findMessageShare(cursor, messageinfo, manager);
            }
        }catch (Exception e){
            LoggerUtil.e("IM", TAG, "findByReceiptMsgId", e.toString());
        }finally {
            if(cursor!=null&&(!cursor.isClosed()))cursor.close();
        }
		return messageinfo;
	}

	/**
	 * Ids -1 and 0 are rejected before any query and give null. Unlike the other finders, no share
	 * info is attached and exceptions are printed rather than logged.
	 */
	public MessageInfo findById(long id) {
        MessageInfo msgInfo = null;
        Cursor resutlCursor = null;
        if (id == -1 || id == 0) {
        	return msgInfo;
		}
        try {
			resutlCursor = RCSApplication.getInstance().getContentResolver()
					.query(RCSTables.TMessage.CONTENT_URI,null,"_id=" + id,null,null);
			if (resutlCursor.moveToFirst()) {
				msgInfo = new MessageInfo(resutlCursor);
				LoggerUtil.d("IM", TAG, "findById", "findById msgInfo:"+msgInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (resutlCursor != null && (!resutlCursor.isClosed())) {
				resutlCursor.close();
			}
		}
        if(msgInfo!=null){
            msgInfo.setConversationId(msgInfo.getConversationId());
        }
		return msgInfo;
	}
	
	// 分享类消息附带其第一条分享信息
	private void findMessageShare(Cursor cursor, MessageInfo messageinfo,
			MessageLogManager manager) throws Exception {
		if (messageinfo.getType() == MessageType.Share ||messageinfo.getType() == MessageType.ImageShare) {
			List<ShareInfo> list = manager.getShareDAO().getShareInfosByMessageId(messageinfo.getId());
            if(list!=null&&list.size()>0){
            	list.get(0).setMessageInfoId(messageinfo.getId());
                messageinfo.setShareInfo(list.get(0));
            }
		}
	}

    /**
     * Counts unread rows in one conversation by fetching all columns and taking the cursor size.
     * SENDER_NAME IS NOT NULL leaves out the null-sender rows that the send-state methods below
     * select. Any error is logged and 0 returned.
     */
    public int getUnReadableMsgCount(long conversationId){
        Cursor cursor=null;
        int count = 0;
        try {
            cursor=RCSApplication.getInstance().getContentResolver().query(RCSTables.TMessage.CONTENT_URI,
                    null," FK_CONVERSATION ="+conversationId+" AND HAS_READ = 0 AND SENDER_NAME IS NOT NULL",null,null);
            if(cursor.getCount()>0){
                count = cursor.getCount();
            }
        }catch (Exception e){
            LoggerUtil.d("IM", TAG, "findById", e.toString());
        }finally {
            if(cursor!=null)cursor.close();
        }
        return count;
    }

    /**
	 * 统计指定会话外的未读消息总数
	 * 
	 * @return 未读数量
	 */
	public int getUnReadableMsgCountExclude(long conversationId) {
		LoggerUtil.d("IM", TAG, "getUnReadableMsgCountExclude", "conversationId:" + conversationId);
		Cursor cursor = null;
		int count = 0;
		try {
			String[] cols = {"_id"};
			cursor = RCSApplication.getInstance().getContentResolver()
					.query(RCSTables.TMessage.CONTENT_URI, cols,
							" FK_CONVERSATION !=" + conversationId + " AND HAS_READ = 0 AND SENDER_NAME IS NOT NULL",
							null, null);
			if (cursor.getCount() > 0) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			LoggerUtil.d("IM", TAG, "getUnReadableMsgCountExclude", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Counts unread rows with a sender name across all conversations; 0 on error.
	 */
	public int getAllUnreadMsgCount() {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = RCSApplication.getInstance().getContentResolver()
					.query(RCSTables.TMessage.CONTENT_URI, null, "HAS_READ = 0 AND SENDER_NAME IS NOT NULL", null, null);
			if (cursor.getCount() > 0) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			LoggerUtil.d("IM", TAG, "getAllUnreadMsgCount", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Joins the ids with commas into an IN list, e.g. [3, 7] gives FK_CONVERSATION IN(3,7). An
	 * empty list yields IN(), and the method returns 0 whether the database matches nothing or
	 * rejects the clause. A null list throws before the try block.
	 */
	public int getUnReadableMsgCount(List<Long> conversationIdList){
		StringBuilder conversationIdLists = new StringBuilder();
		for(Long i:conversationIdList){
			if(conversationIdLists.length()>0){
				conversationIdLists.append(",");
			}
			conversationIdLists.append(i);
		}
	    Cursor cursor=null;
	    int count = 0;
	    try {
	        cursor=RCSApplication.getInstance().getContentResolver().query(RCSTables.TMessage.CONTENT_URI,
	    			  null," FK_CONVERSATION IN("+conversationIdLists.toString()+") AND HAS_READ = 0 AND SENDER_NAME IS NOT NULL",null,null);
	        if(cursor.getCount()>0){
	            count = cursor.getCount();
	        }
	    }catch (Exception e){
	        LoggerUtil.d("IM", TAG, "getUnReadableMsgCount", e.toString());
	    }finally {
	        if(cursor!=null)cursor.close();
	    }
	    return count;
	}

	/**
	 * Ids -1 and 0 are skipped silently; nothing is caught, so a resolver failure reaches the
	 * caller unwrapped.
	 */
	public void removeMessage(long id) throws RCSException {
	    if(id!=-1&&id!=0)RCSApplication.getInstance().getContentResolver()
	            .delete(RCSTables.TMessage.CONTENT_URI,"_id="+id,null);
	}

	/**
	 * Deletes every message row of the conversation; a failure is logged and rethrown wrapped in
	 * RCSException.
	 */
	public void removeMessagesByConversationId(long conversationid) throws RCSException {
		LoggerUtil.d("IM", TAG, "removeMessagesByConversationId", "conversationId="+conversationid);
		try {
		    RCSApplication.getInstance().getContentResolver()
		            .delete(RCSTables.TMessage.CONTENT_URI,"FK_CONVERSATION = " + conversationid, null);
		} catch (Exception e) {
			LoggerUtil.d("IM", TAG, "removeMessagesByConversationId", e.toString());
		    throw new RCSException(e);
		}
	}

	/**
	 * Quotes are doubled, the text is passed through StringUtil.rTrim, and it is wrapped in %...%
	 * so a match can sit anywhere in CONTENT. A null content throws inside the try and gives an
	 * empty list. No share data is attached to these results.
	 */
	public List<MessageInfo> searchMessagesByContent(String content) {
		LoggerUtil.d("IM", TAG, "searchMessagesByContent", "content="+content);
		Cursor cursor = null;
		List<MessageInfo> messages=new ArrayList<MessageInfo>();
		try {
		    cursor = RCSApplication.getInstance().getContentResolver()
		            .query(RCSTables.TMessage.CONTENT_URI, null, "CONTENT LIKE '%" + StringUtil.rTrim(content.replaceAll("'", "''")) + "%'", null, null);
		    // On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
		    // never runs.
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	MessageInfo messasgeinfo=new MessageInfo(cursor);
		    	messages.add(messasgeinfo);
		    	cursor.moveToNext();
		    }
		} catch (Exception e) {
			LoggerUtil.d("IM", TAG, "searchMessagesByContent", e.toString());
		} finally {
			if(cursor!=null&&(!cursor.isClosed())){
				cursor.close();				
			}			
		}
		return messages;
	}

	/**
	 * Unlike most readers here, failures are rethrown as RCSException; a null conversation raises
	 * a NullPointerException inside the try and is wrapped the same way.
	 */
	public List<MessageInfo> getMessagesByState(int state, MessageConversationInfo conversation) throws RCSException {
		Cursor cursor = null;
		List<MessageInfo> messages = new ArrayList<MessageInfo>();
		try {
		    cursor = RCSApplication.getInstance().getContentResolver().query(
		    		RCSTables.TMessage.CONTENT_URI, 
		    		null, " FK_CONVERSATION =" + conversation.getId() + " AND STATE =" + state, null, null);
		    cursor.moveToFirst();
		    while (! cursor.isAfterLast()) {
		    	MessageInfo messasgeinfo = new MessageInfo(cursor);
		    	messages.add(messasgeinfo);
		    	cursor.moveToNext();
		    }
		} catch (Exception e) {
			LoggerUtil.d("IM", TAG, "getMessagesByState", e.toString());
			throw new RCSException(e);
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return messages;
	}
	
	// 获取准备发送的消息
	public List<MessageInfo> getReadyMessage(List<Long> sentLocalId, long conversationId) {
		StringBuilder selectionBuilder = new StringBuilder("_id");
		selectionBuilder.append(" IN (");
		if (sentLocalId != null) {
			for (Long id : sentLocalId) {
				selectionBuilder.append(id).append(",");
			}
			// Removes the trailing comma left by the loop, turning "_id IN (4,9," into "_id IN
			// (4,9"; it is guarded because an empty list leaves only the opening parenthesis.
			if (sentLocalId.size() > 0) {
				selectionBuilder.deleteCharAt(selectionBuilder.length() - 1);
			}
		}
		selectionBuilder.append(") AND ");
		Cursor cursor = null;
		List<MessageInfo> messages = new ArrayList<MessageInfo>();
		try {
			selectionBuilder.append("STATE").append(" IN (?,?,?) AND ")
							.append("TYPE").append(" = ? AND ")
							.append("FK_CONVERSATION").append(" = ? AND  ")
							.append("SENDER_NAME").append(" IS NULL");
			String selection = selectionBuilder.toString();
			LoggerUtil.d("IM", TAG, "getReadyMessage", "selection="+selection);
			// The arguments must follow placeholder order: the three states, then the IM type
			// ordinal, then the conversation id.
			String[] selectionArgs = new String[] {
					String.valueOf(0),
					String.valueOf(1),
					String.valueOf(6),
					String.valueOf(MessageType.IM.ordinal()),
					String.valueOf(conversationId)
			};
			cursor = RCSApplication.getInstance().getContentResolver().query(
					RCSTables.TMessage.CONTENT_URI,
					null,
					selection,
					selectionArgs, 
					null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MessageInfo messasgeinfo = new MessageInfo(cursor);
				messages.add(messasgeinfo);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LoggerUtil.d("IM", TAG, "getMessagesReadyMessage", e.toString());
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return messages;
	}

    /**
     * 获取未发送的即时消息查询条件
     *
     * @param states   状态数组
     * @param msgTypes 消息类型数组
     * @return 查询条件，状态数组为空时返回null
     */
    private String getUnSendIMMsgSeleStr(int[] states, int[] msgTypes) {
        StringBuilder stateBuilder = new StringBuilder();
        StringBuilder msgTypBuilder = new StringBuilder();
        String stateStr = null;
        String msgTypStory = null;
        String sql = null;
        if (states != null && states.length != 0) {
            if (msgTypes != null && msgTypes.length != 0) {
                for (int msgType : msgTypes) {
                    msgTypBuilder.append(msgType).append(",");
                }
                // lastIndexOf finds the comma the loop appended after the final type.
                msgTypBuilder.deleteCharAt(msgTypBuilder.lastIndexOf(","));
                msgTypStory = msgTypBuilder.toString();
            }
            stateBuilder.append("(");
            for (int state : states) {
                stateBuilder.append(state).append(",");
            }
            stateBuilder.deleteCharAt(stateBuilder.lastIndexOf(","));
            stateBuilder.append(")");
            stateStr = stateBuilder.toString();
            // The builder is cleared and reused for the full clause; the parenthesised list was
            // copied to stateStr first so it survives the clear.
            stateBuilder.delete(0, stateBuilder.length());
            stateBuilder.append(" STATE")
                    .append(" IN ").append(stateStr);
            if (msgTypStory != null) {
                stateBuilder.append(" AND ").append("SENDER_NAME")
                        .append(" is null AND ")
                        .append("TYPE").append(" IN (")
                        .append(msgTypBuilder.toString()).append(")");
            }
            sql = stateBuilder.toString();
			LoggerUtil.d("IM", TAG, "getUnSendIMMsgSeleStr", "sql="+sql);
        }
        return sql;
    }

    /**
     * 将未发送成功的消息状态设置为失败
     */
    public void setUnSendMessageStateToFailed() {
        String where = getUnSendIMMsgSeleStr(new int[]{
                0,
                1
        }, new int[]{MessageType.IM.ordinal()});
        ContentValues contentValues = new ContentValues();
        contentValues.put("STATE", 3);
        RCSApplication.getInstance().getContentResolver()
                .update(RCSTables.TMessage.CONTENT_URI, contentValues, where, null);
    }

	/**
	 * Returns early for a null message or a Share, ImageShare or PUSH_TO_TALK type. Otherwise it
	 * sets STATE 5 and HAS_READ 1 on rows in the same conversation with STATE 2 or 4, TYPE 0, 7 or
	 * 8, and DATE_TIME strictly inside the 24 hours before this message. For a message at
	 * 100,000,000 ms that covers 13,600,001 to 99,999,999, so the message itself is excluded by
	 * the strict "<".
	 */
	public void setHasReadForMsgsBefore(MessageInfo messageInfo) {
		if(messageInfo==null||messageInfo.getType()==MessageType.Share || messageInfo.getType() == MessageType.ImageShare || MessageType.PUSH_TO_TALK == messageInfo.getType()){
			LoggerUtil.e("IM", TAG, "setHasReadForMsgsBefore", "messageInfo=null or not im");
			return;
		}
		long mConversationId = messageInfo.getConversationId();
		long mDateTime = messageInfo.getDateTime().getTime();
		// 24 hours in milliseconds is 86,400,000, which fits in int, so the int product is exact
		// before it is widened to long.
		long mDateBefore = 24 * 60 * 60 * 1000;
		LoggerUtil.d("IM", TAG, "setHasReadForMsgsBefore", "mConversationId="+mConversationId+",mDateTime="+mDateTime);
		String where = "FK_CONVERSATION =" + mConversationId + " AND "+
				"DATE_TIME <" + mDateTime +" AND " + 
				"DATE_TIME >" + (mDateTime - mDateBefore)+
				" AND STATE IN (2,4)"+
				" AND TYPE IN (0,7,8)";

        ContentValues contentValues = new ContentValues();
        contentValues.put("STATE", 5);
		contentValues.put("HAS_READ", 1);
        RCSApplication.getInstance().getContentResolver().update(RCSTables.TMessage.CONTENT_URI, contentValues, where, null);
	}
	
	/**
	 * 按已读标志和显示标志查找会话中的消息
	 * 
	 * @param hasRead 是否已读
	 * @param pneeddisp 是否需要显示
	 * @param conversation 会话，为null时返回空列表
	 * @return 消息列表
	 */
	public List<MessageInfo> getSessionMessagesByState(boolean hasRead,boolean pneeddisp, MessageConversationInfo conversation) throws RCSException {
		Cursor cursor = null;
		List<MessageInfo> messages = new ArrayList<MessageInfo>();
		if(conversation!=null){			
			try {
			    cursor = RCSApplication.getInstance().getContentResolver().query(RCSTables.TMessage.CONTENT_URI,
			    		null, " FK_CONVERSATION =" + conversation.getId() + " AND HAS_READ =" + (hasRead?1:0) + " AND PNEEDDISP =" + (pneeddisp?1:0), null, null);
			    cursor.moveToFirst();
			    while (!cursor.isAfterLast()) {
			    	MessageInfo messasgeinfo = new MessageInfo(cursor);
			    	messages.add(messasgeinfo);
			    	cursor.moveToNext();
			    }
			} catch (Exception e) {
				LoggerUtil.e("IM", TAG, "getSessionMessagesByState", e.toString());
			} finally {
				if (cursor != null && (!cursor.isClosed())) {
					cursor.close();
				}			
			}
		}
	
		return messages;
	}

	/**
	 * Overwrites the row with the message's _id using every value from toContentValues, then, if a
	 * share is attached, updates the share table row by the share's own id. Nothing is caught, and
	 * the same object passed in is returned.
	 */
	public MessageInfo modify(MessageInfo msgInfo) {
		RCSApplication.getInstance().getContentResolver().update(RCSTables.TMessage.CONTENT_URI,
				msgInfo.toContentValues(), "_id=" + msgInfo.getId(), null);
		ShareInfo share = msgInfo.getShareInfo();
		if (share != null) {
			RCSApplication.getInstance().getContentResolver().update(
					RCSTables.TShare.CONTENT_URI, share.toContentValues() , "_id = "+share.getId(), null);
			LoggerUtil.d("IM", TAG, "addMessageInfo", "share="+share);
		}
		return msgInfo;
	}
	
	/**
	 * Ids -1 and 0 are skipped, as in removeMessage; a null msgInfo throws.
	 */
	public void remove(MessageInfo msgInfo) {
        if(msgInfo.getId()!=-1&&msgInfo.getId()!=0)RCSApplication.getInstance().getContentResolver()
                .delete(RCSTables.TMessage.CONTENT_URI,"_id="+msgInfo.getId(),null);
    }

	/**
	 * Writes only the receipt id and receipt state to the row with the message's _id; other
	 * columns are left as stored.
	 */
	public void updateMsgInfoReceiptMsg(MessageInfo message){
	    ContentValues values=new ContentValues();
	    values.put("receiptMsgId",message.getReceiptMsgId());
	    values.put("RECEIPTMSGSTATE",message.getReceiptMsgState());
	    RCSApplication.getInstance().getContentResolver().update(RCSTables.TMessage.CONTENT_URI,values,"_id="+message.getId(),null);
	}

    /*将处于发送状态(1,0,14)的己方消息状态更新为3*/
    public void updateSengingMsgState() {
        String where = "STATE in (?,?,?) and SENDER_NAME is null";
        ContentValues value = new ContentValues();
        value.put("STATE", 3);
        String[] selectionArgs = new String[]{String.valueOf(1), String.valueOf(0), String.valueOf(14)};
        RCSApplication.getInstance().getContentResolver().update(RCSTables.TMessage.CONTENT_URI, value, where, selectionArgs);
    }

	/**
	 * 获取所有未发送出去的己方消息(包括即时消息、图片分享及对讲消息中传输未完成的)。
	 */
	public List<MessageInfo> getAllUnsentMsgs(){
		Cursor cursor=null;
		List<MessageInfo> list = new ArrayList<>();
        final StringBuffer selectionBuilder = new StringBuffer();
        selectionBuilder.append("(");
        selectionBuilder.append("(");
        selectionBuilder.append("TYPE");
        selectionBuilder.append("=");
        selectionBuilder.append(MessageType.IM.ordinal());
        selectionBuilder.append(" AND ");
        selectionBuilder.append("STATE");
        selectionBuilder.append(" IN(?,?,?)");
        selectionBuilder.append(")");
        selectionBuilder.append(" OR ");
        selectionBuilder.append("(");
        selectionBuilder.append("TYPE");
        selectionBuilder.append("=");
        selectionBuilder.append(MessageType.ImageShare.ordinal());
        selectionBuilder.append(" AND ");
        selectionBuilder.append("TRANSFERSTATUS");
        selectionBuilder.append(" IN(?,?)");
        selectionBuilder.append(")");
        selectionBuilder.append(" OR ");
        selectionBuilder.append("(");
        selectionBuilder.append("TYPE");
        selectionBuilder.append("=");
        selectionBuilder.append(MessageType.PUSH_TO_TALK.ordinal());
        selectionBuilder.append(" AND ");
        selectionBuilder.append("TRANSFERSTATUS");
        selectionBuilder.append(" IN(?,?)");
        selectionBuilder.append(")");
        // Closing the OR group before AND ties SENDER_NAME IS NULL to all three branches; without
        // the outer parentheses it would bind only to the PUSH_TO_TALK branch.
        selectionBuilder.append(") AND ");
        selectionBuilder.append("SENDER_NAME");
        selectionBuilder.append(" IS NULL");

        // The seven values fill the placeholders left to right: 1, 0 and 14 for the IM states, the
        // two image-send statuses for ImageShare, then the two file-send statuses for
        // PUSH_TO_TALK.
        final String[] selectionArgs = new String[] {
                String.valueOf(1),
                String.valueOf(0),
                String.valueOf(14),
                String.valueOf(TransferStatus.IMAGE_SENDER_WAIT),
                String.valueOf(TransferStatus.IMAGE_SENDER_SENDING),
                String.valueOf(TransferStatus.FILE_SEND_WAIT),
                String.valueOf(TransferStatus.FILE_SENDING)
        };
        String selection = selectionBuilder.toString();
        try {
        	cursor = RCSApplication.getInstance().getContentResolver().query(RCSTables.TMessageJoinTShareInfo.CONTENT_URI,
                    null, selection, selectionArgs, null);
            // moveToNext from the starting position before the first row visits every row,
            // including the first; an empty cursor skips the loop.
            while (cursor.moveToNext()) {
        		MessageInfo msg = new MessageInfo(cursor, true);
        		list.add(msg);
        	}		
        } catch (Exception e) {
			LoggerUtil.e("IM", TAG, "getAllUnsentMsgs", e.toString());
			e.printStackTrace();
		} finally {
        	if(cursor!=null&&(!cursor.isClosed()))cursor.close();
		}
		return list;
	}
}
