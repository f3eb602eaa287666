/*
 * Central entry point for the message module. It is a lazily created singleton that subscribes
 * itself to EventDispatcher when constructed. It sends chat-session, page (PT or LT) and operator
 * IP or circuit-switched SMS messages, and it turns IM-layer callbacks delivered to onEvent into
 * database state changes, listener calls and user alerts. Outgoing paths first save or update a
 * MessageInfo, then record the IM-layer message ids and global message ids on it, so that later
 * send, delivery and display callbacks can find the same record again. Incoming IP SMS fragments
 * are buffered in three maps keyed by reference number and merged when all parts arrive or when a
 * per-reference timer fires. Every received message ends in handlerReceiverIPSMS.
 */
package com.chinamobile.cmi.jego.app.message;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.BaseManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.dao.MessageDAO;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.receiver.SmsSentStateReceiver;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NotificationUtil;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcIm;
import com.zenrimex.lemon.mtc.MtcImLMsg;
import com.zenrimex.lemon.mtc.MtcImSess;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息功能管理类，提供消息相关业务功能，对外唯一消息模块入口。
 * 
 */
public class MessageManager extends BaseManager implements RCSEventListener {

	private static final String TAG = "MessageManager";
	/**
	 * Single shared instance, created on the first getInstance call and never cleared in this
	 * class.
	 */
	private static MessageManager msgManager = null;
	
	/**
	 * Platform SMS manager used only by the circuit-switched branch of sendMessage, to split text
	 * and send multipart SMS.
	 */
	private final SmsManager sms;
	
	/**
	 * Id handed to getDeferMessages when a deferred-retrieve success event arrives; nothing in
	 * this class assigns it, so it keeps its initial -1 here.
	 */
	private static long deferedId = -1;
	
	//IpSms状态信息与常量
	//---------------------------------------------------------------------------------------//
	private Map<Long ,ArrayList<Object []>> ipSmsRefBodyMap = new HashMap<Long,ArrayList<Object []>>();//运营商IP短信的 refNum --> MessageInfo映射
	/**
	 * Together with ipSmsRefBodyMap and ipSmsRefCurrentSeqNumMap, keyed by the same reference
	 * number. The three maps are filled by insertIpSmsToMap and updateIpSmsSplitInfo, and emptied
	 * for a reference only by refIpSmsDate.
	 */
	private Map<Long,Long> ipSmsRefTotalNumMap = new HashMap<Long,Long>();//运营商IP短信的refNum --> TotalNum 映射
	/**
	 * Counts fragments received so far for a reference. It starts at 1 for the first part, and
	 * refIpSmsDate compares it with the total to decide between merging and per-part delivery.
	 */
	private Map<Long,Long> ipSmsRefCurrentSeqNumMap = new HashMap<Long,Long>();//运营商IP短信的refNum --> CurrentSeqNum 映射
	/**
	 * Rolling counter behind getImdnMessageId; it cycles through 0..255 and then wraps to 0.
	 */
	private int imdnMessageId = 0;//消息序列号
	/**
	 * When true, setIPSMSState also sets receipt state 6, and structureMessageBody adds a
	 * positive/negative delivery disposition header.
	 */
	private boolean smsDeliveryNotification;//运营商IP短信发送的回调true;
	/**
	 * Delay in milliseconds before integrateIPSMSTimer forces refIpSmsDate for a fragment
	 * reference; 0 fires as soon as the timer thread runs.
	 */
	private int smsReveivetimer;//短信接收超时时间   单位毫秒
    /**
     * Only the value 1 changes behaviour here: it enables the LTE IP SMS send path and multi-id
     * tracking in the send callbacks.
     */
    private int ipSmsModeType;//终端模式类型 0表示不发不收，1表示选择性发送，2表示只收不发
    /**
     * sendMessage takes the LTE IP SMS path only when this is 1 and ipSmsModeType is 1; any other
     * value sends through the platform SMS manager.
     */
    private int csorps = 1;//1为LTE短信优先；2为CS短信优先
    //---------------------------------------------------------------------------------------//
	
	private static final int BALANCE_IS_LOW = 4012;//余额不足
	/**
	 * Status codes from the page-message send-failed callback that processImCbPmsgSendFailed maps
	 * to specific string resources; any other code gets the default failure text.
	 */
	private static final int NO_DIAL_NUMBER = 5003;
	private static final int ACCOUNT_ANOMALY = 5030;//用户铭账户异常
	private static final int CALLED_NO_TARIFF = 5031;//被叫号码未计费
	private static final int INTERNAL_FAULT = 3002;//内部错误
	private static final int NO_ENOUGH_MONEY = 16;
	MessageConversationInfo messageConversationInfo = null;
	
	/**
	 * Registration runs during construction, so the first getInstance call, including the one
	 * inside the static structureMessageBody, already subscribes this object to IM events.
	 */
	private MessageManager() {
		// 注册事件监听器
		registerEventDispatcher();
		sms = SmsManager.getDefault();
	}
	
	public int getCsorps() {
        return csorps;
    }

    /**
     * Read by sendMessage at send time, so a change affects only later SMS sends.
     */
    public void setCsorps(int csorps) {
        this.csorps = csorps;
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances, each registering its
     * own event listener.
     */
    public static synchronized MessageManager getInstance() {
		if (msgManager == null) {
			msgManager = new MessageManager();
		}
		return msgManager;
	}
	
	/**IM层发送消息回调ok
	 * @param messageInfoOK
	 * @param isRcsSms
	 * @param messageId im层返回的db id
	 */
	private boolean onIpSmsSendOk(MessageInfo messageInfoOK,boolean isRcsSms,long messageId){
		// Returns true when the record reached the sent state; processImCbPmsgSendOk ignores the
		// value.
		boolean isNeedUpdate=false;
		
		// A split LTE IP SMS carries one IM message id per part in a semicolon list; the record
		// becomes sent (state 2) only after every part has confirmed.
		if(isRcsSms&&ipSmsModeType==1){
			//修改消息状态为发送成功：1.判断状态 2.更新发送成功状态
			//分割消息id
            String[] messageidsList=messageInfoOK.getMessageids().split(";");
            StringBuffer s=new StringBuffer();
            boolean isFirst=true;
            // Rebuilds the list without the confirmed id, for example "11;12;13" with messageId 12
            // gives "11;13"; an id that is not present leaves the list unchanged.
            for(int i=0;i<messageidsList.length;i++){
            	if(!messageidsList[i].equals(String.valueOf(messageId))){
            		s.append(isFirst?messageidsList[i]:";"+messageidsList[i]);
                    isFirst=false;
            	}
            }
            int length=s.length();
            // An empty remainder means the last outstanding part confirmed, so the id list is
            // cleared and state 2 is set.
            if(length==0){
            	messageInfoOK.setState(2);
                messageInfoOK.setMessageids(null);
                isNeedUpdate=true;
            }else{
            	 messageInfoOK.setMessageids(s.toString());
            	
            }
		}else{
			messageInfoOK.setState(2);
            isNeedUpdate=true;
		}	
		// Saves in both cases, so a partial confirmation still stores the shortened id list.
		Utils.updateMsgInfo(messageInfoOK);
		return isNeedUpdate;
	}
	
	/**IM层发送消息回调失败
	 * @param messageInfoFailed
	 * @param isRcsSms
	 */
	private void onIpSmsSendFailed(MessageInfo messageInfoFailed,boolean isRcsSms){
		messageInfoFailed.setMessageids(null);
		
		messageInfoFailed.setState(3);
    	
		Utils.updateMsgInfo(messageInfoFailed);
		
	}
	
	/**IM层送达报告回调ok
	 * @param messageInfo
	 * @param pdwGlobalMsgId
	 * @return
	 */
	private boolean onIpSmsReceiptOk(MessageInfo messageInfo,String pdwGlobalMsgId){
		// Same shrinking-list scheme as onIpSmsSendOk, applied to the global (IMDN) ids recorded
		// for each sent part; receipt state 9 is set only when none remain.
		boolean isNeedUpdate=false;
		
		//分割全局消息id
        String[] pdwGlobalMsgIdTempList=messageInfo.getGlobalmessageids().split(";");
        StringBuffer s=new StringBuffer();
        boolean isFirst=true;
        for(int i=0;i<pdwGlobalMsgIdTempList.length;i++){
        	if(!pdwGlobalMsgIdTempList[i].equals(pdwGlobalMsgId)){
        		s.append(isFirst?pdwGlobalMsgIdTempList[i]:";"+pdwGlobalMsgIdTempList[i]);
                isFirst=false;
        	}
        }
        int length=s.length();
        if(length==0){
            messageInfo.setReceiptstate(9);
            messageInfo.setGlobalmessageids(null);
            isNeedUpdate=true;
        }else{
           	 // Some parts are still awaiting delivery reports; only the remaining ids are stored.
           	 messageInfo.setGlobalmessageids(s.toString());
        }	
		Utils.updateMsgInfo(messageInfo);
		return isNeedUpdate;
	}
	
	private void onIpSmsReceiptFailed(MessageInfo messageInfo,String pdwGlobalMsgId){
		// A single failed delivery report marks the whole message as failed (receipt state 10) and
		// drops every outstanding global id, so later reports for other parts find nothing to
		// remove.
		messageInfo.setReceiptstate(10);
        messageInfo.setGlobalmessageids(null);
		Utils.updateMsgInfo(messageInfo);
		LoggerUtil.d("IM",TAG, "onIpSmsReceiptFailed",
				"msg=" + messageInfo);
	}
	/**
	 * 注册事件监听器
	 */
	private void registerEventDispatcher() {
		// 注册事件监听器
		EventDispatcher.getInstance().registerEventDispatcher(this);
	}

	/**
	 * 注销事件监听器
	 */
	public void unregisterEventDispatcher() {
		// After this call, onEvent stops receiving events, but the singleton remains and
		// getInstance does not register it again.
		EventDispatcher.getInstance().unregisterEventDispatcher(this);
	}

	@Override
	public boolean accept(int eventCode) {
		// Filter used by the dispatcher: only these IM callback codes reach onEvent, so a new case
		// added to the switch there also needs its code listed here.
		if (eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_SEND_OK
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_SEND_FAILED
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_DISPLAY_OK
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_DELIVER_OK
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_SEND_OK
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_SEND_FAILED
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_RECV_MSG
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_LMSG_ACPTED
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_LMSG_REJECTED
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_LMSG_SEND_OK
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_LMSG_SEND_FAILED
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_DELIVER_SUCCEED
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_DELIVER_FAILED
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_RECV_COMPOSING
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_PAGE_MSG_RECV_COMPOSING
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_LMSG_RECV_MSG
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_DEFER_RETRIVE_OK
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_DEFER_RETRIVE_FAILED
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_RECV_COMPOSING
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_RECVLOCAL_INFO
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_RINGING
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SET_PMSG_DELIVER_OK
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SET_SESS_MSG_DISPLAY_OK
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_RECV_SMS_INFO) {
			return true;
		}
		return false;
	}

	/**
	 * 添加消息监听器
	 * 
	 * @param event
	 *            监听器回调事件对象
	 */
	public void addListener(MessageEventListener event) {
		// Listeners are collected in proxy; events are delivered through msgEventListener, which
		// was created from that proxy.
		proxy.add(event);
	}

	/**
	 * 删除消息监听器
	 * 
	 * @param event
	 *            监听器回调事件对象
	 */
	public void removeListener(MessageEventListener event) {
		proxy.remove(event);
	}

	/**
	 * 监听器代理
	 */
	private final ListenerProxy<MessageEventListener> proxy = new ListenerProxy<MessageEventListener>(
			MessageEventListener.class);

	/**
	 * Proxy listener created from proxy; calling a method on it forwards the call to the
	 * registered MessageEventListener objects. It relies on proxy being initialised first, which
	 * the declaration order guarantees.
	 */
	MessageEventListener msgEventListener = proxy.createProxyListener();
	
	/**
	 * 根据数据库id删除该消息
	 * 
	 * @param msgId
	 */
	public void delMsgById(long msgId) {
		// Deletes by database id; an RCSException is only printed, so the caller gets no failure
		// signal.
		LoggerUtil.d("IM",TAG, "delMsgById", "msgId=" + msgId);
		try {
			MessageLogManager.getInstance().getMessageDAO().removeMessage(msgId);
		} catch (RCSException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据会话id，获取会话(整个会话信息)
	 * @param id
	 */
	public MessageConversationInfo getConversationById(long id) {
		MessageConversationInfo conversationInfo = null;
		// -1 is treated as "no conversation" and yields null without a lookup; lookup failures
		// also yield null.
		if (-1 != id) {
			try {
				conversationInfo = MessageLogManager.getInstance()
						.getMessageConversationsById(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return conversationInfo;
	}

	/**
	 * 根据会话，获取历史消息
	 * 
	 * @param conversation
	 */
	public Cursor getHistoryMsgs(MessageConversationInfo conversation) {
		// A null conversation queries with id 0, which selects messages whose FK_CONVERSATION is
		// 0.
		long conversationId = 0;
		if (conversation == null) {
			conversationId = 0;
		} else {
			conversationId = conversation.getId();
		}

		Cursor cursor = null;
		// The id is a long, so building the selection by concatenation adds only digits.
		String person = "FK_CONVERSATION = "
				+ conversationId;
		try {
			cursor = RCSApplication
					.getInstance()
					.getContentResolver()
					.query(RCSTables.TMessage.CONTENT_URI, null, person,
							null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the query throws; otherwise the caller owns the cursor and must close it.
		return cursor;
	}
	
	/**
	 * 根据坐标在谷歌地图上显示地理位置
	 * @param lat
	 * @param lon
	 */
	public void getLocationOnMap(double lat, double lon){
		LoggerUtil.d("Location",TAG,"getLocationOnMap","lat=" + lat + ",lon=" + lon);
		Intent intent;
		Uri uri;
		// With the maps app installed, a geo: URI at zoom 15 is opened; otherwise a static map
		// image URL at zoom 12 with a red marker on the same point is opened for viewing.
		if(checkGoogleMap()){
			uri = Uri.parse("geo:" + lat + "," + lon+"?z=15");
		}else {
			uri = Uri.parse("http://maps.google.com/maps/api/staticmap?center="
					+ lat + "," + lon
					+ "&zoom=12&size=512x512&maptype=roadmap&markers=color:red|label:@|"
					+ lat + "," + lon + "&sensor=false");
		}
		intent = new Intent(Intent.ACTION_VIEW, uri);
		// Lets startActivity work even when the context supplied by ConfigurationManager is not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ConfigurationManager.getInstance().getContext().startActivity(intent);
	}
	
	/**
	 * 新建1N会话消息
	 * @param lstParticipantInfo
	 * @return
	 */
	public synchronized MessageConversationInfo creat12NConversation(List<ParticipantInfo> lstParticipantInfo){
		// Always creates a new one-to-N conversation with an empty display name, without looking
		// for an existing one.
		LoggerUtil.d("IM",TAG, "creat12NConversation", "lstParticipantInfo=" + lstParticipantInfo);
		MessageConversationInfo conversation = new MessageConversationInfo(MessageSessionType.OnetoN);
		conversation.setParticipants(lstParticipantInfo);
		conversation.setDisplayName("");
		try {
			conversation = MessageLogManager.getInstance().addConversation(conversation);
		} catch (RCSException e) {
			// On failure the unsaved conversation object built above is returned rather than null.
			e.printStackTrace();
		}
		return conversation;
	}
	
	/**
	 * 根据联系人列表获取消息会话，并且设定强制新建会话
	 * @param lstParticipantInfo
	 * @param isNeedNewConversation
	 * @return
	 */
	public synchronized MessageConversationInfo getMessageConversationInfo(
			List<ParticipantInfo> lstParticipantInfo,boolean isNeedNewConversation) {
		LoggerUtil.d("IM",TAG, "getMessageConversationInfo",
				"lstParticipantInfo=" + lstParticipantInfo + "," + "isNeedNewConversation=" + isNeedNewConversation);
		MessageConversationInfo conversation = null;
		// Several participants means a one-to-N conversation; an existing one is reused unless the
		// caller forces a new one.
		if (lstParticipantInfo.size() > 1) {
			if (!isNeedNewConversation) {
				List<MessageConversationInfo> lstConversation = MessageLogManager
						.getInstance()
						.getConversationDAO()
						.checkConversationExist(lstParticipantInfo,
								MessageSessionType.OnetoN);
				if (lstConversation != null && lstConversation.size() > 0) {
					conversation = lstConversation.get(0);
				}
			}
		} else {
			// One participant, or an empty list, looks up a one-to-one conversation;
			// isNeedNewConversation is not consulted on this branch.
			List<MessageConversationInfo> lstConversation = MessageLogManager
					.getInstance()
					.getConversationDAO()
					.checkConversationExist(lstParticipantInfo,
							MessageSessionType.OnetoOne);
			if (lstConversation != null && lstConversation.size() > 0) {
				conversation = lstConversation.get(0);
			}
		}

		// No reusable conversation: a new one is created whose type follows the participant count,
		// for example three numbers give OnetoN and one gives OnetoOne.
		if (conversation == null) {
			conversation = new MessageConversationInfo(
					lstParticipantInfo.size() > 1 ? MessageSessionType.OnetoN
							: MessageSessionType.OnetoOne);
			conversation.setParticipants(lstParticipantInfo);
			conversation.setDisplayName("");
			try {
				conversation = MessageLogManager.getInstance()
						.addConversation(conversation);
			} catch (RCSException e) {
				// If saving fails, the caller still gets the new, unsaved conversation object
				// instead of null.
				e.printStackTrace();
			}
		}
		return conversation;
	}

	/**
	 * 根据联系人列表获取消息会话
	 * @param lstParticipantInfo
	 * @return
	 */
	public synchronized MessageConversationInfo getMessageConversationInfo(
			List<ParticipantInfo> lstParticipantInfo) {
		// Convenience form that reuses an existing conversation when one matches.
		return getMessageConversationInfo(lstParticipantInfo,false);
	}

	public MessageInfo getMsgInfoById(long msgId) {
		LoggerUtil.d("IM",TAG, "getMsgInfoById", "msgId=" + msgId);
		// Looks up by database id through the message DAO.
		return MessageLogManager.getInstance().getMessageDAO().findById(msgId);
	}

	/**
	 * 根据号码列表构造参与者
	 * @param lstPhoneNum
	 * @return
	 */
	public List<ParticipantInfo> getPartInfoByPhoneNum(
			List<String> lstPhoneNum) {
		// One participant per number, in input order; duplicate numbers produce duplicate
		// participants.
		List<ParticipantInfo> lstParticipantInfo = new ArrayList<ParticipantInfo>();
		for (String phoneNum : lstPhoneNum) {
			ContactInfo contactInfo = ContactManager.getInstance()
					.getContactByPhone(phoneNum);
			// The participant URI is built from the raw number, and the display name is the
			// contact name when the number matches a contact, otherwise the number itself.
			String contactImUri = URIHelper.genertateAUri(phoneNum);
			ParticipantInfo participantInfo = new ParticipantInfo(contactImUri,
				contactInfo != null ? contactInfo.getName() : phoneNum);
			lstParticipantInfo.add(participantInfo);
		}
		return lstParticipantInfo;
	}

	@Override
	public void onEvent(RCSEvent event) {
		// Each case unpacks the positional parameters of its event code; the casts depend on the
		// argument order produced by the IM layer for that code.
		LoggerUtil.d("IM",TAG, "onEvent", "eventCode=" + event.getEventCode());
		MessageDAO messageDAO = MessageLogManager.getInstance().getMessageDAO();
		Object [] args=event.getParameters();
		switch (event.getEventCode()) {
		// Deferred messages are stored and announced one by one; a failure on one is logged and
		// the loop continues, and the ring or vibration plays once after the loop.
		case EventCodeConstants.MtcImCb.MTC_IM_CB_DEFER_RETRIVE_OK:
			// 延迟消息
			List<MessageInfo> messageInfos = MessageAdapter.getInstance().getDeferMessages(deferedId);
			if (messageInfos != null && messageInfos.size() != 0) {
				for (MessageInfo messageInfo : messageInfos) {
					try {
						MessageLogManager.getInstance().addMessageInfo(messageInfo);
						handlerReceiverIPSMS(messageInfo);
					} catch (Exception e) {
						LoggerUtil.e("IM",TAG, "onEvent", e.toString());
					}
				}
				// 设置震动铃声
				Utils.receiveMsgRingVibrator();
			}
			break;
			
		case EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_SEND_OK:
			// Send-OK layout: [0] IM message id, [1] whether it was an operator IP SMS, [2] local
			// id.
			boolean isRcsSms=(Boolean) args[1];
			Long messageId=(Long) args[0];
			long localId=(Long)args[2];
			LoggerUtil.d("IM",TAG, "onEvent",
					"isRcsSms=" + isRcsSms + ",msgId=" + messageId);
			
			processImCbPmsgSendOk(messageDAO,messageId,isRcsSms,localId);

			break;
		// Long-message send success is handled exactly like a page-message success.
		case EventCodeConstants.MtcImCb.MTC_IM_CB_LMSG_SEND_OK:
			Long messageId5=(Long) args[0];
			boolean isRcsSms5=(Boolean) args[1];
			long localId5=(Long)args[2];
			processImCbPmsgSendOk(messageDAO,messageId5,isRcsSms5,localId5);
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_RECV_SMS_INFO:
			// Missed-call notification: [1] is a string array whose entries 2 and 3 are caller and
			// callee, and [3] is the time.
			Long messageId2=(Long) args[0];
			String caller=((String[])args[1])[2];
			String callee=((String[])args[1])[3];
			long date=(Long) args[3];
			// A missing or non-positive time is rebuilt from the short[] date fields in [2].
			if(date<=0){
				date=MessageAdapter.getInstance().mergeDate((short[]) args[2]);
			}
			processImCbPmsgMissedCall(messageId2,caller,callee,date);
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_SEND_FAILED:
			// Send-failed layout differs from send-OK: [1] is the status code, [2] the IP SMS flag
			// and [3] the local id.
			boolean isRcsSms1=(Boolean) args[2];
			Long messageId1=(Long) args[0];
			long dwStatCode=(Long)args[1];
			long localId1=(Long)args[3];
			LoggerUtil.d(
					LoggerUtil.formatLogmsg(1,
							"[IM]",
							" mtcImCbPMsgSendFailed ",
							"",new String[] {
									" messageId: "+String.format("" + messageId1 + "", "%d"),
									" dwStatCode: "+String.format("" + (Long)args[1] + "", "%d"),
									" isSms: "+((isRcsSms1)?" true ":" false ")}));
			processImCbPmsgSendFailed(messageDAO,isRcsSms1,messageId1,localId1,dwStatCode);
			
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_LMSG_SEND_FAILED:
			Long messageId6=(Long) args[0];
			boolean isRcsSms6=(Boolean) args[2];
			long localId6=(Long)args[3];
			// Long messages report no status code, so -1 selects the default failure text in
			// processImCbPmsgSendFailed.
			processImCbPmsgSendFailed(messageDAO,isRcsSms6,messageId6,localId6,-1);
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_LMSG_RECV_MSG:
			// The record is built from the long-message id; global id and time are copied from the
			// IM layer only when it asks for display reporting.
			MessageInfo lMessageInfo=MessageAdapter.getInstance().getLMessageInfoByMessageId((Long) args[0]);
			Long messageId4=(Long) args[0];
			boolean[] pNeedDisp=new boolean[1];
			String [] sGlobalMsgId=new String[1];
			String[]  sMsgDateTime=new String[1];
			// Out-parameter arrays of length 1 receive the IM layer's answers.
			MtcImLMsg.getIfNeedDisplay(messageId4, pNeedDisp);
			LoggerUtil.d("IM","MtcImLMsg", "getIfNeedDisplay",
					"messageId="+messageId4+",pNeedDisp[0]=" +pNeedDisp[0]);
			if(pNeedDisp[0]) {
				MtcImLMsg.getGlobalMsgId(messageId4,sGlobalMsgId);
				MtcImLMsg.getGlobalMsgDateTime(messageId4,sMsgDateTime);
				lMessageInfo.setGlobalMessageId(sGlobalMsgId[0]);
				lMessageInfo.setGlobalMessageDateTime(sMsgDateTime[0]);
				lMessageInfo.setPneeddisp(pNeedDisp[0]);
			}
			processImCbLmsgRecvMsg(lMessageInfo);
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_RECV_MSG:
			// Page-message receive layout: [1] body, [2] string array (friendly name, URI), [3]
			// long[] time in seconds, [4] IP SMS flag, [5] global id, [6] operator system-message
			// flag.
			Boolean isRcsSms2=(Boolean) args[4];
			String msgContent=(String) args[1];
			Boolean isSystemIm=(Boolean) args[6];//运营商系统消息
			// Copy of the first six arguments; the handlers below may overwrite [1] and [5] in
			// this copy.
			Object [] args1={
					args[0],args[1],args[2],args[3],args[4],args[5]
			};
			MessageInfo msgInfo =  MessageLogManager.getInstance().getMessageDAO()
					.findByglobalMessageId((String) args[5]);

			// A record already stored under this global id means a repeated delivery, which is
			// dropped.
			if (!(msgInfo.getId() > 0)) {
				if(isSystemIm){
					Long msgId = (Long) args1[0];
					String friendlyName = ((String[]) args1[2])[0];
					String participantUri = ((String[]) args1[2])[1];
					String gMsgId = (String) args1[5];
					// Seconds are turned into milliseconds, for example 1000 becomes 1000000.
					long dateMillSec = ((long[]) args1[3])[0] * 1000;
					processImCbPmsgRecvSystemIm(msgId,msgContent,friendlyName,participantUri,gMsgId,dateMillSec);
				}else{
					processImCbPmsgRecvMsg(args1, isRcsSms2, msgContent);
				}
			}
			
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_SEND_OK:
			// Session send-OK layout: [0] session id, [1] message id, [2] global id, which is the
			// value used for lookup.
			Long sessionId=(Long) args[0];
			Long messageId0=(Long) args[1];
			String globalMsgId=(String) args[2];
			processImCbSessMsgSendOk(sessionId, messageId0, globalMsgId);
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_SEND_FAILED:
			// In the failure layout the status code sits at [2] and the global id moves to [3].
			Long sessionId2=(Long) args[0];
			Long messageId3=(Long) args[1];
			String globalMsgId3=(String) args[3];
			LoggerUtil.i("Message","mtcImCbSessMsgSendFailed()"
					+ "sessionId: "+sessionId2
					+ " messageId: "
					+ " dwStatCode: "+args[2]);
			processImCbSessMsgSendFailed(sessionId2, messageId3, globalMsgId3);
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_DELIVER_OK:
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SET_PMSG_DELIVER_OK:
			args[1].toString();
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_DISPLAY_OK:
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SET_SESS_MSG_DISPLAY_OK:
			// Display reports for session messages and for page messages both go through the same
			// global-id lookup.
			String globalMessageId = args[1].toString();
			processImCbSessMsgDisplayOk(messageDAO, globalMessageId);
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_RECV_COMPOSING:
			// Composing state is forwarded to listeners only; nothing is stored.
			Long sessionId5 = (Long) args[0];
			boolean isPutInOut= (Boolean) args[1];
			msgEventListener.onSessMsgRecvComposingStat(sessionId5, isPutInOut);
			break;
			case EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_DELIVER_SUCCEED:
				// The plural lookup matches a record whose semicolon list of part global ids
				// contains this id; with no such record the report is treated as a delivery for a
				// single-id message.
				String pdwGlobalMsgId=(String) args[1];
				MessageInfo messageInfo1 = messageDAO.findByglobalMessageIds(pdwGlobalMsgId);
				LoggerUtil.d("IM",TAG, "onEvent",
						"MTC_IM_CB_PMSG_DELIVER_SUCCEED messageInfo=" + messageInfo1);
				if (messageInfo1 == null || messageInfo1.getId() == 0) {
					processImCbSessMsgDeliverOk(messageDAO, pdwGlobalMsgId);
				} else {
					processImCbPmsgDeliverSucceed(pdwGlobalMsgId,messageInfo1);
				}
				
				break;
				
			case EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_DELIVER_FAILED:
				// Failure reports use the same list lookup; the handler ignores a missing record.
				String pdwGlobalMsgId1=(String) args[1];
				MessageInfo messageInfo = messageDAO.findByglobalMessageIds(pdwGlobalMsgId1);
				processImCbPmsgDeliverFailed(pdwGlobalMsgId1, messageInfo);
			break;
			
		case EventCodeConstants.MtcImCb.MTC_IM_CB_PAGE_MSG_RECV_COMPOSING:
			// Page-mode composing state carries a cookie and the peer URI, and is forwarded to
			// listeners.
			Long dwCookie = (Long)args[0];
			boolean bIsComposing = (Boolean)args[1];
			String pcUri = (String)args[2];
			msgEventListener.onPageMsgRecvComposingStat(dwCookie, bIsComposing, pcUri);
			break;
		
	      case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_RINGING:
	    	  // Ringing is treated as a send success for the session message.
	    	  Long sessionId3 = (Long)args[0];
	    	  Long messageId8 = (Long)args[1];
	    	  String globalMsgId1= (String)args[2];
	    	  processImCbSessMsgSendOk(sessionId3, messageId8, globalMsgId1);
	      break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_RECVLOCAL_INFO:
			// Incoming location message: built from [0] id, [1] body, [2] participant array and
			// [3] date fields, then typed as geography.
			MessageInfo messageInfodw = MessageAdapter.getInstance().getMessageInfo((Long)args[0], 
					(String) args[1], (String[]) args[2], (short[]) args[3]);
			messageInfodw.setType(MessageType.GEOGRAPHY);
			
			LoggerUtil.d("IM",TAG, "onEvent", "content=" + messageInfodw.getContent());
			
			boolean[] pNeedDispdw=new boolean[1];
			String [] sGlobalMsgIddw=new String[1];
			String[]  sMsgDateTimedw=new String[1];
			MtcIm.pMsgGetIfNeedDisplay((Long) args[0], pNeedDispdw);
			LoggerUtil.d("IM","MtcIm", "pMsgGetIfNeedDisplay",
					"messageId="+(Long) args[0]+",pNeedDisp[0]=" +pNeedDispdw[0]);
			if(pNeedDispdw[0]) {
				MtcIm.pMsgGetGlobalMsgId((Long) args[0], sGlobalMsgIddw);
				MtcIm.pMsgGetGlobalMsgDateTime((Long) args[0], sMsgDateTimedw);
				messageInfodw.setGlobalMessageId(sGlobalMsgIddw[0]);
				messageInfodw.setGlobalMessageDateTime(sMsgDateTimedw[0]);
				messageInfodw.setPneeddisp(pNeedDispdw[0]);
			}
			// Storing must come first: the check below uses the database id, and a message that
			// was not stored produces no alert.
			try {
				MessageLogManager.getInstance().addMessageInfo(messageInfodw);
			} catch (Exception e) {
				LoggerUtil.e("IM",TAG, "onEvent", e.toString());
			}
			
			//位置消息未在通话中查看时，按普通接收消息处理
			if (messageInfodw.getId() != 0&&
					!GeoMessageManager.getInstance().seeLocMsgAtCall(ConfigurationManager.getInstance().getContext(), messageInfodw)) {      
				// Reached only when the message was stored and the in-call location viewer did not
				// handle it; such a message is treated like any other received message.
				LoggerUtil.d("Location", TAG, "onEvent", "dbId=" + messageInfodw.getId());
				// 更细自己消息，提示立马显示在会话窗口等动作
				handlerReceiverIPSMS(messageInfodw);
			}
			
			//保存陌生人
			String phoneNum = URIHelper.parseNumberFromUri(((String[])args[2])[1].trim());
			// The sender's number from participant entry [1] is saved or updated as a stranger
			// whether or not the message was shown.
			ContactManager.getInstance().saveOrUpdateStrangerByNum(phoneNum,true);
			
     	break;
		default:
			break;
		}
	}

	/**
	 * 设置Ip短信发送状态
	 * @param messageInfo
	 */
	private void setIPSMSState(MessageInfo messageInfo){
		// Sending state 1 is set in both cases; receipt state 6 is added only when delivery
		// notifications are on.
		if(smsDeliveryNotification){
			messageInfo.setState(1);
			messageInfo.setReceiptstate(6);
		}else{
			messageInfo.setState(1);
		}
	}
	
	/**
	 * 发送ip短信
	 * @param participant
	 * @param messageInfo
	 * @param hasExisted
	 * @return
	 */
	public long sendIPSMSOverLTE(ParticipantInfo participant, MessageInfo messageInfo,
			boolean hasExisted) {
		
		List<String> imdnList;
		List<String> messageList;
		long msgDbId;
		
		// A resend updates the existing record; a first send inserts one. Either way the state is
		// set before saving.
		if (hasExisted) {
			// update msg to userinterface
			setIPSMSState(messageInfo);
			msgDbId = Utils.updateMsgInfo(messageInfo);
		} else {
			// save msg to userinterface
			setIPSMSState(messageInfo);
			msgDbId = Utils.saveMsgInfo(messageInfo);
		}
		
		// A zero database id means saving failed, and nothing is sent.
		if (msgDbId != 0) {
			// Byte length in the platform default charset; content over 140 bytes is split into
			// parts with their own IMDN ids.
			if(messageInfo.getContent().getBytes().length>140){
				// 消息requestBody分割，并返回分割信息
				imdnList = new ArrayList<String>();
				// splitIPSMS fills imdnList with one IMDN id per part, and the loop counts parts
				// by that list, so the two lists must stay the same length.
				messageList=MessageAdapter.getInstance().splitIPSMS(messageInfo.getContent(), imdnList);
				
				for(int i=0;i<imdnList.size();i++)
				{
					// Each part goes to the same tel: form of the participant URI.
					String uri = sipUriConvertTelUri(participant.getURI());
					long messageId = sendMessageX(uri, messageList.get(i), messageInfo);
					// 修改消息字段并更新数据库
					String messageids=messageInfo.getMessageids();
					String globalmessageids=messageInfo.getGlobalmessageids();
		        	// Ids of the parts are appended in send order, for example "11", then "11;12";
		        	// the send and delivery callbacks later remove them one at a time.
		        	if(messageids==null)
		        		messageids=String.valueOf(messageId);
		        	else
		        		messageids=messageids+";"+String.valueOf(messageId);
		        	messageInfo.setMessageids(messageids);
		        	
		        	if(globalmessageids==null)
		        		globalmessageids=String.valueOf(imdnList.get(i));
		        	else
		        		globalmessageids=globalmessageids+";"+String.valueOf(imdnList.get(i));
		        	messageInfo.setGlobalmessageids(globalmessageids);
					
		        	// Saved after every part, so a callback that arrives for an early part can
		        	// already find its id.
		        	Utils.updateMsgInfo(messageInfo);
					
					// 封装日志
					LoggerUtil.d(
							LoggerUtil.formatLogmsg(1,
									"[IM]",
									" LTESMS ",
									" MtcIm.pMsgSendX ",
									new String[] {
											String.format(messageList.get(i) + "",
															"%s"),
											" msgId: "
													+ String.format(messageids + "", "%s"),
											" uri: "
													+ String.format(uri, "%s") }));
				}
			}
			else
			{
				// IPSMS短信处理
				String imdnMessageId = getImdnMessageId();
				// 构造IPSMS发送信息BODY内容
				String message = structureMessageBody(messageInfo.getContent(),imdnMessageId,false);
				
				// Receivers URI Convert
				String uri = sipUriConvertTelUri(participant.getURI());
				
				// Single-part message: one generated IMDN id, a header-built body and one send;
				// the id lists hold one entry each.
				long messageId = sendMessageX(uri, message, messageInfo);
				
				// 修改消息字段并更新数据库
	        	messageInfo.setMessageids(String.valueOf(messageId));
	        	// This IMDN id is what delivery reports return, and it is matched in
	        	// onIpSmsReceiptOk.
	        	messageInfo.setGlobalmessageids(imdnMessageId);
	        	Utils.updateMsgInfo(messageInfo);
				
				// 封装日志
				LoggerUtil.d(
						LoggerUtil.formatLogmsg(1,
								"[IM]",
								" LTESMS ",
								" MtcIm.pMsgSendX ",
								new String[] {
										String.format(message + "",
														"%s"),
										" msgId: "
												+ String.format(messageId + "", "%s"),
										" uri: "
												+ String.format(uri, "%s") }));
			}
		}
		
	    // The database id, or 0 when saving failed and nothing was sent.
	    return msgDbId;
	}
	
	/**
	 * 收到消息事件处理（包括文本，大小表情，图片等）
	 * @param messageInfo
	 */
	private void handlerReceiverIPSMS(MessageInfo messageInfo){
		// 自动回执
		if (RCSApplication.conversantionKey == messageInfo.getConversationId()) {
			// Only when the receiving conversation is the one currently open: the message is
			// marked read, and display receipts are sent for it and for earlier failed ones.
			messageInfo.setHasRead(true);
			// 判断自己接收对方消息的时候给对方发送已读消息，自己前面如果有发送错误的消息也需要告诉对方自己已经查看消息
			Utils.sendFailedMsgDisplay(messageInfo.getConversationId());
			Utils.sendMsgDisplay(messageInfo);
			Utils.updateMsgInfo(messageInfo);

		}
		//更细自己消息，提示立马显示在会话窗口等动作
		sendNewMessageToActivity(messageInfo);
		// 启动通知
		ProfileInfo profileInfo = ClientManager.getInstance().getProfileManager().getCurrentProfile();
		// Alerts are raised only when the app is not in the foreground and the current profile
		// allows new-message notices.
		if(!RCSApplication.isInRCS() && profileInfo.isNewMessageNotify()){
			boolean notifyRemianSets = profileInfo.getNotifyRemianSets();
			boolean isOnCalling = ImImageShareManager.getInstance().isOnCalling();
			// A dialog alert is used when the profile asks for it and no call is active; otherwise
			// a notification matching the message type is shown.
			if (notifyRemianSets&&!isOnCalling) {
				try {
					NotificationUtil.imDialogAlert(messageInfo,
							messageInfo.getSenderName(), ConfigurationManager.getInstance().getContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// IM and SMS show the unread count with HTML tags removed from the text; location
				// types show a share notice; other types only log.
				MessageType msgType = messageInfo.getType();
				if(msgType == MessageType.IM || msgType == MessageType.SMS){
					NotificationUtil.showNotification(ConfigurationManager
							.getInstance().getContext(), Utils.getUnreadMsgCount(),
							messageInfo.getSenderName(), Utils
							.filterHtmlTag(messageInfo.getContent()),
							messageInfo.getType());
				} else if(msgType == MessageType.GEOGRAPHY || msgType == MessageType.GEOGRAPHY_SHARE){
					NotificationUtil.sendShareNotification(messageInfo.getConversationId(),
						messageInfo.getSenderName(),R.string.share_geo_dialog_tips_up);
				} else{
					LoggerUtil.e("IM",TAG, "handlerReceiverIPSMS",
							"unknow MessageType="+msgType);
				}
			}
		}
		//震动铃声提示 
		GuideBarWidget.startBlink();
		// Blinking and ring or vibration run for every received message, even when no notification
		// was shown.
		Utils.receiveMsgRingVibrator();
	}

	/**
	 * 发送消息(区分消息发送方式)如IP短信，普通短信，chat消息
	 * @param messageInfo
	 * @return
	 */
	public long sendMessage(MessageInfo messageInfo,boolean hasExisted) {
		// Non-SMS types go through the chat session of the conversation; SMS goes over LTE IP SMS
		// or the platform SMS manager.
		MessageConversationInfo conversation = MessageLogManager.getInstance().getMessageConversationById(
						messageInfo.getConversationId());
		String msg = messageInfo.getContent();
		
		// 短信发送区分Ip短信还是自带短信发送
		boolean useSMS = (messageInfo.getType() == MessageType.SMS);
		long msgDbId;

		// Chat branch; a missing session raises a RuntimeException, while a failed lookup returns
		// 0.
		if (!useSMS) {//chat message
			Session session;
			try {
				session = SessionManager.getInstance().getSessionByConversationKey(conversation.getId());
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			if(session == null){
				throw new RuntimeException("Miss test,thank you for found this bug,pls clall taylor");
			}
			long sessionId = session.getId();
			// The content is Base64-encoded and prefixed with a plain-text UTF-8 Content-Type line
			// before being handed to the session.
			msg = Base64Util.encodeBase64(msg);
			msg="Content-Type:text/plain;charset=UTF-8\r\n" + msg;
			List<ParticipantInfo> parList = conversation.getParticipants();
			int parListSize = (parList == null) ? 0 : parList.size();
			// A zero return means the IM layer refused the message; this decides between the
			// saved-as-sending and failed paths.
			long messageSessionId = MtcImSess.msgSend(sessionId, msg,1);
			LoggerUtil.e("IM","MtcImSess", "msgSend", "(dwSessId=" + sessionId
					+ ",pcMsg=" + msg+",iMsgType="+1 + ")=" + messageSessionId);
			
			if (messageSessionId != 0 && session != null) {
				SessionManager.initIMMessageAttributes(sessionId, messageSessionId, messageInfo,false);
				// Global attributes are set in the one-to-one form only when the conversation has
				// exactly one participant and the session is one-to-one; otherwise the global id
				// is read from the session.
				if(parListSize == 1 && Utils.getSessionType(sessionId) == MessageSessionType.OnetoOne){
					SessionManager.set1V1MessageGlobalArributes(sessionId, messageSessionId, messageInfo,false);
				}else{
					String globalMessageId = SessionManager.getInstance().getGlobalMsgId(sessionId, messageSessionId);
					messageInfo.setGlobalMessageId(globalMessageId);
				}
				// Within this chat branch useSMS is false, so a new message is inserted and an
				// existing one is updated to state 1.
				if(useSMS || !hasExisted){
					msgDbId = Utils.saveMsgInfo(messageInfo);
				} else {
					messageInfo.setState(1);
					msgDbId = Utils.updateMsgInfo(messageInfo);
				}
				LoggerUtil.e("IM",TAG, "sendMessage", "content=" + messageInfo.getContent()
						+ ",GlobalMsgId=" + messageInfo.getGlobalMessageId());
			} else {
				// Send refused: an existing record is saved unchanged, while a new record is
				// inserted with state 3 and a send-failed broadcast is raised.
				if (hasExisted) {
					msgDbId = Utils.updateMsgInfo(messageInfo);
				} else {
					messageInfo.setState(3);
					msgDbId = Utils.saveMsgInfo(messageInfo);
					Utils.sendMessageSendFailIntent(ConfigurationManager.getInstance().getContext(),
							msgDbId);
				}
			}
		} else {
			List<ParticipantInfo> participants = conversation.getParticipants();
			// getCanSendIPSMS always returns true, so the choice rests on ipSmsModeType being 1
			// and csorps being 1; the LTE path sends only to the first participant.
			if(getCanSendIPSMS()&&ipSmsModeType==1&&csorps==1){//lte sms
				System.out.println("sendIPSMS------------");
				msgDbId=sendIPSMSOverLTE(participants.get(0), messageInfo,hasExisted);
			}else{//cs sms
				System.out.println("sendCSSMS------------");
				// 将短信拆分
				// 发送短信
				ArrayList<String> dividedMessage = sms.divideMessage(msg);
				// The platform splits the text into SMS-sized parts; one PendingIntent per part
				// comes from SmsSentStateReceiver, keyed by the database id.
				msgDbId = 0;
				// update msg to userinterface
				if (hasExisted) {

					// 状态为14的消息保持原状态
					if (messageInfo.getstate() != 14) {
						messageInfo.setState(1);
					}
					// A resend keeps a record in state 14 as it is; other records move to state 1.
					// The record is updated once before the loop.
					msgDbId = Utils.updateMsgInfo(messageInfo);
				}
				
				// One send per participant; for a new message saveMsgInfo is called again in each
				// iteration and msgDbId takes the latest result.
				for (int i = 0; i < participants.size(); i++) {// 逐个参与者发送短信
					// save msg to userinterface
					if (!hasExisted) {
						// 发送
						messageInfo.setState(1);
						msgDbId = Utils.saveMsgInfo(messageInfo);
					}

					if (msgDbId != 0) {
						// Built only when a database id exists, so the sent-status receiver can
						// update the right record.
						ArrayList<PendingIntent> sentIntents = SmsSentStateReceiver
								.getBroadcast(
										ConfigurationManager.getInstance()
												.getContext(), 0, msgDbId,
										dividedMessage);

						// 调用系统短信发送
						String destination;
						if (participants.get(i) != null) {
							try {
								destination = URIHelper
										.parseUriPhoneNumber(participants.get(i)
												.getURI());
								// Participants whose URI yields an empty number are skipped;
								// exceptions during sending are printed and the loop moves on.
								if (!destination.equals("")) {
									sms.sendMultipartTextMessage(destination,
											null, dividedMessage, sentIntents, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return msgDbId;
	}

	/**
	 * 会话消息
	 * @param messageInfo
	 * @param sessId
	 * @param hasExisted
	 * @return
	 */
	public long sendSessionMessage(MessageInfo messageInfo, long sessId, boolean hasExisted) {
		long msgDbId;

		// Null input returns -1 without contacting the IM layer.
		if (messageInfo == null) {
			return -1;
		}
		// Same encoding as the chat branch of sendMessage: Base64 body after a plain-text UTF-8
		// Content-Type line.
		String msg = messageInfo.getContent();
		msg = Base64Util.encodeBase64(msg);
		msg="Content-Type:text/plain;charset=UTF-8\r\n" + msg;
		long msgId = MtcImSess.msgSend(sessId, msg,1);
		LoggerUtil.e("IM","MtcImSess", "msgSend", "(dwSessId=" + sessId
				+ ",pcMsg=" + msg+",iMsgType="+1 + ")=" + msgId);
		
		// On acceptance, the global id comes from the one-to-one attribute setter or from the
		// session; only a new record is set to state 1 before insertion.
		if (msgId != 0) {
			SessionManager.initIMMessageAttributes(sessId, msgId, messageInfo,false);
			if(Utils.getSessionType(sessId) == MessageSessionType.OnetoOne){
				SessionManager.set1V1MessageGlobalArributes(sessId, msgId, messageInfo,false);
			}else{
				String globalMessageId = SessionManager.getInstance()
						.getGlobalMsgId(sessId, msgId);
				messageInfo.setGlobalMessageId(globalMessageId);
			}
			
			if (hasExisted) {
				msgDbId = Utils.updateMsgInfo(messageInfo);
			}else{
				messageInfo.setState(1);
				msgDbId = Utils.saveMsgInfo(messageInfo);
			}
		} else {
			// Refused: an existing record is left as it is; a new record is stored as failed
			// (state 3) and a send-failed broadcast is raised.
			if (hasExisted) {
				msgDbId = Utils.updateMsgInfo(messageInfo);
			} else {
				messageInfo.setState(3);
				msgDbId = Utils.saveMsgInfo(messageInfo);
				Utils.sendMessageSendFailIntent(ConfigurationManager
						.getInstance().getContext(), msgDbId);
			}
		}
		LoggerUtil.d("IM",TAG, "sendSessionMessage", "content=" + messageInfo.getContent()
				+ ",GlobalMsgId=" + messageInfo.getGlobalMessageId());
		return msgDbId;
	}


	/**
	 * 定向消息发送总接口，先将其保存到数据库（同时附上相关状态信息如成功，待发送，正在发送等状态）
	 * 如果sdk有回调或者append写入，同时更新UI
	 * @param messageInfo
	 * @param reSend 是否是第二次发送
	 * @return 返回数据库id
	 */
	public long sendPageMessage(MessageInfo messageInfo, boolean reSend) {
		// -1 is returned for null messages, null content or content of 5000 characters or more;
		// otherwise the result is whatever the adapter send returns.
		long result = -1;
		// 空消息或内容过长时不发送
		if(messageInfo==null||messageInfo.getContent()==null||(messageInfo.getContent().length()>=5000)){
			// The record is updated for a resend or inserted for a first send before any network
			// call, so the UI shows it at once.
			return result;
		}
		// update msg to userinterface
		if (reSend) {// 重发一般是失败的消息
			// 修改消息状态为正在发送
			Utils.updateMsgInfo(messageInfo);
		} else {
			// 保存新消息
			Utils.saveMsgInfo(messageInfo);
		}
		String body=messageInfo.getContent();
		// Re-creates the string through a default-charset byte round trip; on failure the original
		// body is kept.
		try {
			//进行转码，保证发送成功。
			body= new String(body.toString().getBytes(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.e("IM",TAG, "sendPageMessage", e.toString());
		}
		// 1、消息小于网络允许的长度时走PT
		if (body.getBytes().length < getNetWorkMtu(messageInfo)) {
			// A body smaller than the computed limit goes as a page message (PT); larger bodies go
			// as a large message (LT). Both send to the first participant of the conversation.
			String messageBody = Base64Util.encodeBase64(messageInfo
					.getContent());
			result = MessageAdapter.getInstance().sendMessage(MessageLogManager
					.getInstance()
					.getMessageConversationsById(
							messageInfo.getConversationId()).getParticipants()
					.get(0).getURI(), messageBody, messageInfo, reSend);
		} else {
			// 2、否则走LT
			String messageBody = Base64Util.encodeBase64(messageInfo
					.getContent());
			// Unlike the PT call, the LT send is not told whether this is a resend.
			result = MessageAdapter.getInstance().sendLMessage(
					MessageLogManager
							.getInstance()
							.getMessageConversationsById(
									messageInfo.getConversationId())
							.getParticipants().get(0).getURI(), messageBody,
					messageInfo);
		}
		return result;
	}
	
	/**
	 * 计算扣除From、To URI开销后消息允许的最大长度
	 * @param messageInfo
	 * @return
	 */
	public int getNetWorkMtu(MessageInfo messageInfo) {
		// Starts from the configured maximum IM size and subtracts an estimated cost for the From
		// and To URIs; any exception leaves the configured maximum unchanged.
		int maxLeng = ConfigurationManager.getInstance().getImMaxMessageSize();
		try {
			try {
				// 获取From,To(关注的是长度无论是什么字符都是一样的长度，只是换成不同语言带来格式串像%s占用的长度)
				String fromUri = ContactManager.getInstance().getMyAccount();
				 fromUri = URIHelper.genertateAUri(ValidateUtil
						.getNumberStandard(fromUri));
				// The own URI is split at its last '@' into user part and domain; only the user
				// part of the peer URI is counted.
				int endFrom = fromUri.lastIndexOf("@");
				String domainname = fromUri.substring(endFrom + 1);
				String domainname1 = new String(domainname.toString().getBytes(),"UTF-8");
				fromUri = fromUri.substring(0, endFrom);
				String fromUri1 = new String(fromUri.toString().getBytes(),"UTF-8");
				String toUri = MessageLogManager
						.getInstance()
						.getMessageConversationsById(
								messageInfo.getConversationId())
						.getParticipants().get(0).getURI();
				int endTo = toUri.lastIndexOf("@");
				toUri = toUri.substring(0, endTo);
				String toUri1 = new String(toUri.toString().getBytes(),"UTF-8");
				//随着语言变化，uri占用的字节数学不确定.utf8中基本上中文占用3个字节英文占用一个字节
				int fromtoUriLeng =fromUri1.getBytes().length * 4 + toUri1.getBytes().length *3 + domainname1.getBytes().length * 7
						+ 7;
				// Worked example: a 15-byte own user part, 15-byte peer user part and 10-byte
				// domain cost 15*4 + 15*3 + 10*7 + 7 = 182, so a configured 1300 becomes 1118.
				maxLeng = maxLeng - fromtoUriLeng;
			} catch (Exception e) {
				e.printStackTrace();

			}
		} catch (Throwable e) {
		}
		return maxLeng;
	}

	/**
	 * 通知sdk IpSm方案
	 * @param dwIpSmGwScheme
	 */
	public void setIpSmGwScheme(long dwIpSmGwScheme) {
		MessageAdapter.getInstance().setIpSmGwScheme(dwIpSmGwScheme);
	}

	/**
	 * 发送IpSms消息
	 * @param receiverUri
	 * @param messageBody
	 * @param messageInfo
	 * @return
	 */
	public long sendMessageX(String receiverUri, String messageBody,
			 MessageInfo messageInfo) {
		// Forwards to MessageAdapter and returns the IM-layer message id that sendIPSMSOverLTE
		// records on the message.
		return MessageAdapter.getInstance().sendMessageX(receiverUri,
				messageBody,messageInfo);
	}

	/**
	 * 查询消息是否为RCS短信
	 * @param dwMsgId
	 * @return
	 */
	public boolean getHasRcsSms(long dwMsgId) {
		// Asks MessageAdapter whether the IM-layer message is an operator IP SMS.
		return MessageAdapter.getInstance().getHasRcsSms(dwMsgId);
	}

	/**
	 * 拆分消息body
	 * @param messageBody
	 * @param imdnList
	 * @return
	 */
	public List<String> splitIPSMS(String messageBody ,List<String> imdnList){
		// Also fills imdnList with the IMDN ids of the parts.
		return MessageAdapter.getInstance().splitIPSMS(messageBody,imdnList);
	}


	/**
	 * 合并运营商IP短信body
	 * 
	 * @param messageBody
	 * @return
	 */
	public String integrateIPSMS(List<String> messageBody) {
		String s;
		try {
			// An IOException from merging is printed and the method returns null.
			s = MessageAdapter.getInstance().integrateIPSMS(messageBody);
		} catch (IOException e) {
			e.printStackTrace();
			s=null;
		}
		return s;
	}
	
	/**
	 * 生成IMDN-Message-ID
	 * 
	 * @return
	 */
	public String getImdnMessageId() {
		// Returns the current value and then advances it, so successive calls give 0, 1, and after
		// 255 go back to 0.
		int temp = imdnMessageId;
		if (imdnMessageId < 255) {
			imdnMessageId++;
		}else{
			imdnMessageId = 0;
		}

		String imdnMessageIdNum = "" + temp;
		// Pads to eight digits, for example 7 gives "00000007" and 255 gives "00000255"; values
		// stay within 0..255, so three digits at most.
		switch (imdnMessageIdNum.length()) {
		case 1:
			imdnMessageIdNum = "0000000" + imdnMessageIdNum;
			break;
		case 2:
			imdnMessageIdNum = "000000" + imdnMessageIdNum;
			break;
		case 3:
			imdnMessageIdNum = "00000" + imdnMessageIdNum;
			break;
		default:
			LoggerUtil.e("IM",TAG,"getImdnMessageId","create imdnMessageId error");
			break;
		}
		return imdnMessageIdNum;
	}

	/**
	 * 构造IPSMS发送信息
	 * 
	 * @param messageBody
	 * @param imdnMessageId
	 * @param isIPRCSSMS
	 * @return
	 */
	public static String structureMessageBody(String messageBody,
			String imdnMessageId,boolean isIPRCSSMS) {
		// Builds an IP SMS body: optional IMDN header fields, an optional delivery-notification
		// line, then a blank line, a plain-text UTF-8 Content-Type line and the Base64 text.
		String messageContent="";
		
		// The IMDN namespace, Message-ID and DateTime fields are added only when isIPRCSSMS is
		// false.
		if(!isIPRCSSMS){
			// 非CMCC_RCS IPSMS_HEADER Fields
			 messageContent = "NS: imdn <urn:ietf:params:imdn>\r\n"
					+ "imdn.Message-ID: " + imdnMessageId + "\r\n" + "DateTime: "
					+ getSystemDateTime() + "\r\n";
		}
		
		// Reads the singleton's delivery flag, so calling this static method creates and registers
		// the instance if none exists yet.
		if (getInstance().getSmsDeliverynotification())
			messageContent+= "imdn.Disposition-Notification: positive-delivery, negative-delivery\r\n";
		
		// cmcc_rcs ipsms body
        messageContent+= "\r\nContent-Type: text/plain;charset=UTF-8\r\n" + Base64Util.encodeBase64(messageBody);
		
		try {
			// Returns null when the charset round trip fails.
			messageContent= new String(messageContent.getBytes(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.e("IM",TAG, "structureMessageBody", e.toString());
			messageContent=null;
		}
		return messageContent;
	}

	/**
	 * 将sipUri转换成TelUri
	 * 
	 * @param sipUri
	 * @return
	 */
	public String sipUriConvertTelUri(String sipUri) {
		// Keeps the text between the first ':' and the first '@', for example "sip:alice@host"
		// gives "tel:alice". A URI with no ':' makes the index access throw.
		String telUri = "tel:" + sipUri.split(":")[1].split("@")[0];
		return telUri;
	}

	/**
	 * 获取系统当前时间，当前固定返回null
	 * 
	 * @return
	 */
	public static String getSystemDateTime() {
		return null;
	}

	/**
	 * 获取短信接收超时重置时间
	 * 
	 * @return smsReveivetimer
	 */
	public int getSmsReveivetimer() {
		return smsReveivetimer;
	}

	/**
	 * 设置短信接收超时时间
	 * 
	 * @param smsReveivetimer
	 *            设置短信接收超时时间
	 */
	public void setSmsReveivetimer(int smsReveivetimer) {
		this.smsReveivetimer = smsReveivetimer;
	}

	/**
	 * 获取ipSmsModel的类型
	 * 
	 * @return ipSmsModelType
	 */
	public int getIpSmsModeType() {
		return this.ipSmsModeType;
	}

	/**
	 * 设置ipSmsModel的类型
	 * 
	 * @param smsModeType
	 *            设置ipSmsModel的类型
	 */
	public void setIpSmsModeType(int smsModeType) {
		// Only the value 1 is checked by the send paths and the send callbacks.
		this.ipSmsModeType = smsModeType;
	}

	/**
	 * 设置短信送达类型
	 * 
	 * @param smsDeliverynotification
	 */
	public void setSmsDeliverynotification(boolean smsDeliverynotification) {
		// Affects only later calls to setIPSMSState and structureMessageBody.
		this.smsDeliveryNotification = smsDeliverynotification;
	}

	/**
	 * 获取短信发送接收状态
	 * 
	 * @return smsDeliverynotification 获取短信发送回调类型
	 */
	public boolean getSmsDeliverynotification() {
		return smsDeliveryNotification;
	}

	/**
	 * 获取是否可以发送IP短信
	 * 
	 * @return
	 */
	public boolean getCanSendIPSMS() {
		// isIpSmsModelType returns true, so this is always true.
		return isIpSmsModelType();
	}

	/**
	 * 是否是 IPSMS发送model
	 * 
	 * @return 当前固定返回true
	 */
	public boolean isIpSmsModelType() {
		return true;
	}
	
	/**
	 * 保存im层接收到的相同refId短信
	 * @param args
	 * @param refNum
	 * @param imdnList
	 */
	private void insertIpSmsToMap(Object [] args,long refNum,List<String> imdnList){
		//组装map结构
		ArrayList<Object []>argsList=new ArrayList<Object []>();
		// The first fragment of a reference starts a new list, a total taken from the header and a
		// received count of 1.
		argsList.add(args);

		// imdnList holds the parsed reference, total and sequence strings from getIpSmsSplitInfo,
		// so index 0 equals refNum.
		this.ipSmsRefBodyMap.put(Long.valueOf(imdnList.get(0)), argsList);
		this.ipSmsRefTotalNumMap.put(Long.valueOf(imdnList.get(0)), Long.valueOf(imdnList.get(1)));
		// The timeout is armed only here, when the first fragment of a reference arrives.
		this.ipSmsRefCurrentSeqNumMap.put(Long.valueOf(imdnList.get(0)), 1L);
		//将超时时间写入线程，超时触发刷新消息
		integrateIPSMSTimer(String.valueOf(refNum));
	}
	
	private void integrateIPSMSTimer(final String refNum){
		// When the delay ends, refIpSmsDate runs on the timer thread; if the reference was already
		// merged, it finds no entry and does nothing.
		TimerTask taskBackgroud = new TimerTask() {
			@Override
			public void run() {
				long refNemLong = Long.valueOf(refNum);
				refIpSmsDate(refNemLong);
			}
		};
		// A new Timer named after the reference is created for each fragmented message and
		// scheduled once.
		Timer timerBackGround = new Timer(refNum);
		timerBackGround.schedule(taskBackgroud, smsReveivetimer);
	}
	
	/**
	 * 获取消息body拆分信息
	 * @param messageBody
	 * @param imdnList
	 */
	private void getIpSmsSplitInfo(String messageBody ,List<String> imdnList){
		// Parses the fragment headers; for example "IPSMSExt.RefNum: 7\r\nIPSMSExt.TotalNum:
		// 3\r\nIPSMSExt.CurrentSeqNum: 2\r\n\r\nContent-Type: text/plain;charset=UTF-8\r\n" adds
		// "7", "3", "2".
		if (messageBody.contains("IPSMSExt.RefNum: ")) {
			int startRefNum = messageBody.indexOf("IPSMSExt.RefNum: ")
					+ "IPSMSExt.RefNum: ".length();
			int startTotalNum = messageBody.indexOf("\r\nIPSMSExt.TotalNum: ");
			int startCurrentSeqNum = messageBody
					.indexOf("\r\nIPSMSExt.CurrentSeqNum: ");
			int endCurrentSeqNum = messageBody
					.indexOf("\r\n\r\nContent-Type: text/plain;charset=UTF-8\r\n");

			// A missing marker gives -1 from indexOf and fails these order checks, so a malformed
			// header leaves imdnList empty and the message is treated as unsplit.
			if (startTotalNum < startRefNum
					|| startCurrentSeqNum < startTotalNum + "\r\nIPSMSExt.TotalNum: ".length()
					|| endCurrentSeqNum < startCurrentSeqNum + "\r\nIPSMSExt.CurrentSeqNum: ".length()) {
				LoggerUtil.e("IM",TAG, "getIpSmsSplitInfo", "invalid split header");
				return;
			}

			// 分割超长消息短信body字段（messageBody中包含的Content-Type字段）
			// 消息分割参数、组装IPSMS message数据结构，并准备存储
			String strRefNum1 = messageBody.substring(startRefNum,
					startTotalNum);
			// Each value lies between the end of its own label and the start of the next marker.
			String strTotalNum1 = messageBody.substring(
					startTotalNum + "\r\nIPSMSExt.TotalNum: ".length(),
					startCurrentSeqNum);
			String strCurrentSeqNum1 = messageBody.substring(
					startCurrentSeqNum
							+ "\r\nIPSMSExt.CurrentSeqNum: ".length(),
					endCurrentSeqNum);

			try {
				// Parsed only to reject non-numeric values; the strings themselves are stored.
				Long.parseLong(strRefNum1);
				Long.parseLong(strTotalNum1);
				Long.parseLong(strCurrentSeqNum1);
			} catch (NumberFormatException e) {
				LoggerUtil.e("IM",TAG, "getIpSmsSplitInfo", e.toString());
				return;
			}

			// 保存消息拆分信息
			imdnList.add(strRefNum1);
			// Order in the list is reference, total, sequence, which later readers index as 0, 1
			// and 2.
			imdnList.add(strTotalNum1);
			imdnList.add(strCurrentSeqNum1);
		}
	}
	
	/**
	 * 更新消息body拆分信息
	 * @param args
	 * @param imdnList
	 * @return true:need update  false:do nothing
	 */
	private boolean updateIpSmsSplitInfo(Object [] args,List<String> imdnList){
		// Returns true only for unsplit messages, which the caller stores itself; fragments are
		// stored later by refIpSmsDate.
		boolean isNeedUpdate=false;
		
		// No split header was found: the Base64 body is decoded in place so the caller can store
		// it as an ordinary message.
		if (imdnList.size() == 0) {
			//分割失败--->该条短信是普通短信直接处理
			args[1]=Base64Util.decodeBase64((String)args[1]);//message content
			isNeedUpdate=true;
		} else {//分割有效
			// Throws NumberFormatException only if the values were not numeric, which
			// getIpSmsSplitInfo already ruled out.
			long refNum=Long.valueOf(imdnList.get(0));
			// A later fragment of a buffered reference: the global-id slot is replaced by a
			// "seq/total" label such as "2/3".
			if (this.getIpSmsRefBodyMap().containsKey(refNum)) {
				//组装消息分割信息--->根据消息分割顺序(拼接IP短信时候记录顺序)
				args[5]=(String)imdnList.get(2) + "/" + (String)imdnList.get(1);
				
				// Fragments are appended in arrival order, not sorted by sequence number.
				ArrayList<Object []> argsList =getIpSmsRefBodyMap().get(refNum);
				if(argsList==null)argsList=new ArrayList<Object []>();
				//根据分割顺序插入消息
				argsList.add(args);
				// Re-inserts the list so that a missing entry is created; an existing list was
				// already changed in place.
				getIpSmsRefBodyMap().put(refNum,argsList);
				//更新拼接进度
				Long countTemp = ipSmsRefCurrentSeqNumMap.get(refNum);
				// Increments the received count, treating a missing count as 1.
				countTemp = (countTemp != null) ? Long.valueOf(countTemp + 1) : 1;
				ipSmsRefCurrentSeqNumMap.put(refNum,countTemp);
				
				Long totalNum = ipSmsRefTotalNumMap.get(refNum);
				// A missing total is filled from this fragment's header, but the check below still
				// sees null and merges at once.
				if(totalNum==null)
					ipSmsRefTotalNumMap.put(refNum, Long.valueOf(imdnList.get(1)));
				
				// Fewer parts than the total means waiting; reaching the total triggers the merge
				// before the timer fires.
				if (totalNum!=null&&countTemp<totalNum) { //等待消息继续拼接
					
				}else{ //消息可以进行拼接
					refIpSmsDate(refNum);
				}

			} else {//无此分割消息缓存保存第一条信息，并设置超时时间

				// First fragment of a new reference: labelled like the others, buffered, and the
				// timeout is started.
				args[5]=(String)imdnList.get(2) + "/" + (String)imdnList.get(1);
				insertIpSmsToMap(args,refNum,imdnList);
			}
		}
		return isNeedUpdate;
	}
	
	/**
	 * Synchronized on this object, the same lock refIpSmsDate holds.
	 */
	private synchronized Map<Long ,ArrayList<Object []>> getIpSmsRefBodyMap(){
		return ipSmsRefBodyMap;
	}
	
	/**
	 * 时间到达或者消息被拒绝
	 * @param refNem
	 */
	private synchronized void refIpSmsDate(long refNem){
		//保存指定键值
		ArrayList<Object []> refBodyList=getIpSmsRefBodyMap().get(refNem);

		// Runs at completion or at timeout; a reference already removed yields null and nothing
		// happens, which makes the later timer firing harmless.
		if (refBodyList != null) {
			//保存发送方发送短信消息快照，防止异步问题出现在发送方法中
			Long totalNum=ipSmsRefTotalNumMap.get(refNem);
			Long currentSeqNum=ipSmsRefCurrentSeqNumMap.get(refNem);

			// All parts present: the buffers are dropped first, so a timer firing afterwards finds
			// nothing, and then the bodies are merged in list order.
			if(totalNum!=null&&currentSeqNum!=null&&totalNum.equals(currentSeqNum)){
				//删除缓存内容
				getIpSmsRefBodyMap().remove(Long.valueOf(refNem));
				ipSmsRefTotalNumMap.remove(Long.valueOf(refNem));
				ipSmsRefCurrentSeqNumMap.remove(Long.valueOf(refNem));
				//拼接部分数据
				List<String> messageBody=new ArrayList<String>();
				Object [] args=null;
				// args ends as the last-arrived fragment, and its metadata and sender become those
				// of the merged message.
				for (int i=0;i<refBodyList.size();i++) {
					args=refBodyList.get(i);
					messageBody.add((String) args[1]);
				}
				
				try {
					// Merged text replaces that fragment's body; mergeMessageInfo then builds one
					// record from it.
					String messageBodyStr=MessageAdapter.getInstance().integrateIPSMS(messageBody);
					//组成完整信息
					args[1]=messageBodyStr;
						
					MessageInfo messageInfo =  MessageAdapter.getInstance().mergeMessageInfo(args);
					try {
						MessageLogManager.getInstance().addMessageInfo(
								messageInfo);
					} catch (Exception e) {
						LoggerUtil.e("IM",TAG, "refIpSmsDate", e.toString());
					}
					// Alerts run only when the merged message got a database id.
					if (messageInfo!=null&&messageInfo.getId() != 0) {
						LoggerUtil.d("IM",TAG, "refIpSmsDate",
								"msgId=" + messageInfo.getId());
						// 更细自己消息，提示立马显示在会话窗口等动作
						handlerReceiverIPSMS(messageInfo);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{//清空缓存，且将部分消息组装返回给UI
				//删除缓存内容
				getIpSmsRefBodyMap().remove(Long.valueOf(refNem));
				ipSmsRefTotalNumMap.remove(Long.valueOf(refNem));
				ipSmsRefCurrentSeqNumMap.remove(Long.valueOf(refNem));
				
				int leng= refBodyList.size();
				for (int i=0;i<leng;i++) {
					// Timeout with parts missing: each buffered part is stored and announced
					// separately, its decoded text prefixed by its label, for example "1/3"
					// followed by the text.
					Object [] args=refBodyList.get(i);
					//修改mtc给出来的content
					args[1]=(String) args[5]+Base64Util.decodeBase64((String)args[1]);//message content
					MessageInfo messageInfo =  MessageAdapter.getInstance().mergeMessageInfo(args);
					try {
						MessageLogManager.getInstance().addMessageInfo(
								messageInfo);
					} catch (Exception e) {
						LoggerUtil.e("IM",TAG, "refIpSmsDate", e.toString());
					}
					if (messageInfo!=null) {
						// 更细自己消息，提示立马显示在会话窗口等动作
						handlerReceiverIPSMS(messageInfo);
					}
				}
			}
		}
	}
	
	/**
	 * 会话消息发送成功
	 * @param sessionId
	 * @param messageId
	 * @param globalMsgId
	 */
	public void processImCbSessMsgSendOk(Long sessionId,Long messageId,String globalMsgId){
		LoggerUtil.d("IM",TAG, "processImCbSessMsgSendOk", "sessionId=" + sessionId + ","
				+ "messageId=" + messageId + "," + "globalMsgId=" + globalMsgId);
		// Session messages are matched only by global id; a record with no database id is ignored.
		MessageInfo mesg = MessageLogManager.getInstance().getMessageDAO().findByglobalMessageId(globalMsgId);
		if (mesg != null) {
			LoggerUtil.d("IM",TAG, "processImCbSessMsgSendOk", "msg=" + mesg);
			if (mesg.getId() > 0) {//数据库有保存过，不需要再保存
				int state = mesg.getstate();
				// Only records not already in state 2, 4 or 5 are moved to state 2 and saved.
				if (state != 4
						&& state != 5
						&& state != 2) {
					mesg.setState(2);

					Utils.updateMsgInfo(mesg);
				}
			}
		}else{
			LoggerUtil.e("IM",TAG, "processImCbSessMsgSendOk", "mesg==null");
		}
	}
	
	/**
	 * 会话消息发送失败
	 * @param sessionId
	 * @param messageId
	 * @param globalMsgId
	 */
	public void processImCbSessMsgSendFailed(Long sessionId,Long messageId,String globalMsgId){
		LoggerUtil.d("IM",TAG, "processImCbSessMsgSendFailed", "sessionId=" + sessionId + ","
				+ "messageId=" + messageId + "," + "globalMsgId=" + globalMsgId);
		// Same lookup as the success path; only states other than 2, 3, 4 and 5 become 3.
		MessageInfo mesg = MessageLogManager.getInstance().getMessageDAO().findByglobalMessageId(globalMsgId);
		if (mesg != null) {
			LoggerUtil.d("IM",TAG, "processImCbSessMsgSendFailed", "msg=" + mesg);
			if (mesg.getId() > 0) {
				int state = mesg.getstate();
				if (state != 4
						&& state != 5
						&& state != 2
						&& state != 3) {
					mesg.setState(3);
					// 更新失败状态
					Utils.updateMsgInfo(mesg);
					// The failure broadcast is sent only when the state actually changed, so
					// repeated failure callbacks do not raise it twice.
					Utils.sendMessageSendFailIntent(
							ConfigurationManager.getInstance().getContext(),
							mesg.getId());
				}
			}
		}else{
			LoggerUtil.d("IM",TAG, "processImCbSessMsgSendFailed", "mesg==null");
		}
	}
	
	/**
	 * 会话消息送达显示事件处理
	 * @param messageDAO
	 * @param globalMessageId
	 */
	private void processImCbSessMsgDisplayOk(MessageDAO messageDAO,String globalMessageId){
		LoggerUtil.d("IM",TAG, "processImCbSessMsgDisplayOk", "globalMessageId=" + globalMessageId);
		MessageInfo message = messageDAO.findByglobalMessageId(globalMessageId);
		LoggerUtil.d("IM",TAG, "processImCbSessMsgDisplayOk", "message=" + message);
		// --选择状态显示，防止有可能响应回来时候该消息已经被删除
		if (message != null && message.getId() > 0) {
			// Records in state 5 are not marked read; others are marked read, saved, and listeners
			// get onMessageRead.
			if(message.getstate()!=5){
				message.setHasRead(true);
				try {
					messageDAO.modify(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 刷新ui用
				msgEventListener.onMessageRead(message.getId());
			}
		}
	}
	
	/**
	 * 会话消息接收回调
	 * @param messageDAO
	 * @param globalMessageId
	 */
	private void processImCbSessMsgDeliverOk(MessageDAO messageDAO,String globalMessageId) {
		LoggerUtil.d("IM",TAG, "processImCbSessMsgDeliverOk", "globalMessageId=" + globalMessageId);
		// Marks the session message as received unless it is in state 4 or 5; a missing record is
		// ignored.
		MessageInfo message = messageDAO.findByglobalMessageId(globalMessageId);
		if(message!=null&&message.getId()>0){
			// --选择状态显示，防止有可能响应回来时候该消息已经被删除
			int state = message.getstate();
			// A save failure is printed, and listeners are notified anyway.
			if (state != 5
					&& state != 4) {
				message.setHasReceived(true);
				try {
					messageDAO.modify(message);
					LoggerUtil.d("IM",TAG, "processImCbSessMsgDeliverOk", "msg=" + message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 刷新ui用
				msgEventListener.onMessageRecieved(message.getId());
			}
		}
	}
	
	/**
	 * 定向消息发送回调成功
	 * @param messageDAO
	 * @param messageId
	 * @param isRcsSms
	 * @param localId
	 */
	private void processImCbPmsgSendOk(MessageDAO messageDAO,Long messageId,boolean isRcsSms,long localId){
		// 查询数据库获知该定向消息
		MessageInfo messageInfo ;

		// Split operator IP SMS records are found through their semicolon id list; others by the
		// pair of IM message id and local id.
		if (isRcsSms&&ipSmsModeType==1) {
			messageInfo=messageDAO.findByMessageIds(messageId,localId);
		} else {
			messageInfo = messageDAO.findByMessageAndLocalId(messageId,localId);
		}
		// Found as an ordinary message: location shares get a short success toast, then
		// onIpSmsSendOk updates the state.
		if (messageInfo != null && messageInfo.getId() != 0) {
			//更新数据库状态
			if(messageInfo.getType() == MessageType.GEOGRAPHY_SHARE){
				Toast toast = RCSToast.makeText(ConfigurationManager.getInstance().getContext(),
						R.string.send_geo_success, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
				toast.show();
			}
			// Passes messageId so the matching part id can be removed from the list.
			onIpSmsSendOk(messageInfo,isRcsSms,messageId);
		}else{
			//查询根据状态回调ID---透传消息的回调查询  
			messageInfo = messageDAO.findByReceiptMsgId(messageId);
			// Otherwise the id may belong to a receipt message; its receipt state becomes 1.
			LoggerUtil.d("IM",TAG, "processImCbPmsgSendOk","findByReceiptMsgId  messageInfo=" + messageInfo);
			//将透传消息的状态发出去
			if (messageInfo != null && messageInfo.getId() != 0) {
					//回复已发送
					messageInfo.setReceiptMsgState(1);
					Utils.updateMsgInfoReceiptMsg(messageInfo);
			}
		}
	}
	
	/**
	 * 定向消息发送回调失败
	 * @param messageDAO
	 * @param isRcsSms
	 * @param messageId
	 * @param localId
	 * @param dwStatCode
	 */
	private void processImCbPmsgSendFailed(MessageDAO messageDAO,boolean isRcsSms,Long messageId,long localId,long dwStatCode){
		// 查询数据库获知该定向消息
		MessageInfo messageInfo ;
		
		// Same lookup rule as processImCbPmsgSendOk.
		if (isRcsSms&&ipSmsModeType==1) {
			messageInfo=messageDAO.findByMessageIds(messageId,localId);
		} else {
			messageInfo = messageDAO.findByMessageAndLocalId(messageId,localId);
		}
		if (messageInfo != null && messageInfo.getId() != 0) {
			//更新数据库状态
			if(messageInfo.getType() == MessageType.GEOGRAPHY_SHARE){
				Toast toast = RCSToast.makeText(ConfigurationManager.getInstance().getContext(),
						R.string.send_geo_failed, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
				toast.show();
			}
			String errorMessage;
			// Maps the status code to a string resource; -1 from large messages and unknown codes
			// get the default text.
			switch((int) dwStatCode){
			case BALANCE_IS_LOW:
				errorMessage = RCSApplication.getInstance().getApplicationContext()
				.getString(R.string.balance_is_low);
				break;
			case ACCOUNT_ANOMALY:
				errorMessage = RCSApplication.getInstance().getApplicationContext()
				.getString(R.string.account_anomaly);
				break;
			case CALLED_NO_TARIFF:
				errorMessage = RCSApplication.getInstance().getApplicationContext()
				.getString(R.string.called_no_tariff);
				break;
			case INTERNAL_FAULT:
				errorMessage = RCSApplication.getInstance().getApplicationContext()
				.getString(R.string.internal_fault);
				break;
			case NO_DIAL_NUMBER:
				errorMessage = RCSApplication.getInstance().getApplicationContext()
				.getString(R.string.no_dial_number);
				break;
			default:
				errorMessage = RCSApplication.getInstance().getApplicationContext()
				.getString(R.string.ip_sms_send_failed_default);
				break;
			}
			// The error toast is shown only for SMS records.
			if(messageInfo.getType() == MessageType.SMS){
				Toast toast = RCSToast.makeText(ConfigurationManager
						.getInstance().getContext(),
						errorMessage,3000);
				toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,120);
				toast.show();
			}
			// Marks the record failed (state 3) and clears its part ids, whichever part failed.
			onIpSmsSendFailed(messageInfo, isRcsSms);
		}else{
			//查询根据状态回调ID---透传消息的回调查询  
			messageInfo = messageDAO.findByReceiptMsgId(messageId);
			LoggerUtil.d("IM",TAG, "processImCbPmsgSendFailed","findByReceiptMsgId  messageInfo=" + messageInfo);
			//将透传消息的状态发出去
			if (messageInfo != null && messageInfo.getId() != 0) {
					//回复发送失败
					messageInfo.setReceiptMsgState(2);
					// Receipt messages that failed to send get receipt state 2.
					Utils.updateMsgInfoReceiptMsg(messageInfo);
			}
		}
	}
	
	private void processImCbPmsgRecvMsg(Object [] args ,Boolean isRcsSms ,String msgContent){
		LoggerUtil.d("IM",TAG,"processImCbPmsgRecvMsg","isRcsSms="+isRcsSms+ ",msgContent="+msgContent);
		// The body is normalised first, so the Base64 and Content-Type checks below see canonical
		// markers.
		String s=normalizeMsgContent(msgContent);
		
		List<String> imdnList=new ArrayList<String>();
		// hasBaseContentType is checked only when no Base64 marker is present; the two are
		// exclusive.
		boolean hasBase64 = s == null ? false : s.contains(Base64Util.getBase64Flag());
		boolean hasBaseContentType = (!hasBase64) ? (s == null ? false : s
				.contains("Content-Type: text/plain\r\n\r\n")) : false;
		
		// Sender number from participant entry [1], used for stranger handling in both branches.
		String phoneNum = URIHelper.parseNumberFromUri(((String[])args[2])[1].trim());
		
		boolean isNeedUpdate;
		// 运营商IP短信的拆分与拼接处理
		if (isRcsSms&&hasBase64) {
			// Operator IP SMS with Base64: fragment headers are parsed, and the message is either
			// stored now or buffered for reassembly.
			getIpSmsSplitInfo(s, imdnList);
			isNeedUpdate=updateIpSmsSplitInfo(args,imdnList);
			//对短信做陌生人检测
			ContactManager.getInstance().checkStrangerByNum(phoneNum);
		} else {
			// 可能是短信自带的冗余标签，做个过滤
			if (hasBase64) {
				// Base64 without the IP SMS flag is decoded directly; a plain Content-Type header
				// is stripped instead.
				args[1]=Base64Util.decodeBase64(s);
			} else {
				// 去除Content-Type头
				if (hasBaseContentType) {
					args[1] = MessageAdapter.getContentType(s);
				}
			}
			// Non-fragmented messages are always stored, and the sender is saved or updated as a
			// stranger.
			isNeedUpdate=true;
			//保存并检查陌生人
			ContactManager.getInstance().saveOrUpdateStrangerByNum(phoneNum,true);
		}
		if(isNeedUpdate){
			// Builds the record from the possibly rewritten args.
			MessageInfo messageInfo =  MessageAdapter.getInstance().mergeMessageInfo(args);
			Long messageId=(Long) args[0];
			boolean[] pNeedDisp=new boolean[1];
			String [] sGlobalMsgId=new String[1];
			String[]  sMsgDateTime=new String[1];
			MtcIm.pMsgGetIfNeedDisplay(messageId, pNeedDisp);
			// The time array holds seconds; it is applied only when the IM layer asks for display
			// reporting, together with the global id.
			long dateMillSec = ((long[]) args[3])[0]*1000;
			LoggerUtil.d("IM","MtcIm", "pMsgGetIfNeedDisplay",
					"messageId="+messageId+",pNeedDisp[0]=" +pNeedDisp[0]);
			if(pNeedDisp[0]) {
				MtcIm.pMsgGetGlobalMsgId(messageId,sGlobalMsgId);
				MtcIm.pMsgGetGlobalMsgDateTime(messageId,sMsgDateTime);
				messageInfo.setGlobalMessageId(sGlobalMsgId[0]);
				messageInfo.setGlobalMessageDateTime(sMsgDateTime[0]);
				messageInfo.setPneeddisp(pNeedDisp[0]);
				messageInfo.setDateTime(new Date(dateMillSec));
			}
			try {
				MessageLogManager.getInstance().addMessageInfo(messageInfo);
			} catch (Exception e) {
				LoggerUtil.d("IM",TAG, "processImCbPmsgRecvMsg", e.toString());
			}
			// Alerts run only when storing produced a database id.
			if (messageInfo != null && messageInfo.getId() != 0) {
				LoggerUtil.d("IM",TAG, "processImCbPmsgRecvMsg",
						"msgId=" + messageInfo.getId());
				// 更细自己消息，提示立马显示在会话窗口等动作
				handlerReceiverIPSMS(messageInfo);
			}
		}
	}
	
	/**
	 * 规范化消息内容中的Base64标识与Content-Type头
	 */
	private String normalizeMsgContent(String msgContent){
		if(msgContent != null){
			// Rewrites every match of the adapter's Base64 marker pattern to the canonical marker.
			msgContent =  msgContent.replaceAll(Base64Util.getBase64FlagRegex(),Base64Util.getBase64Flag());
			LoggerUtil.d("IM",TAG, "normalizeMsgContent","msgContent="+msgContent);
			// Case-insensitive, with any spacing after the colon, so "content-type:text/plain"
			// becomes "Content-Type: text/plain".
			msgContent =  msgContent.replaceAll("(?i)(Content-Type:\\s{0,}text/plain)","Content-Type: text/plain");
			LoggerUtil.d("IM",TAG, "normalizeMsgContent","msgContent="+msgContent);
		}
		return msgContent;
	}
	
	public  void  processImCbPmsgRecvSystemIm(long msgId,String msgContent,String friendlyName,String participantUri,String gMsgId, long dateMillSec){
			// System messages go to a SystemIM conversation for the sender URI, created if
			// missing; its first participant is treated as the sender.
			String s = Base64Util.decodeBase64(msgContent);
			MessageConversationInfo conversationInfo = Utils.getOrCreateConversation(participantUri,
						friendlyName, MessageSessionType.SystemIM);
			ParticipantInfo participant = conversationInfo.getParticipants().get(0);

			// The stored participant name is updated only when a non-empty name differs from it.
			if (participant != null && friendlyName != null
					&& !"".equals(friendlyName)
					&& !friendlyName.equals(participant.getFriendlyName())) {
					participant.setFriendlyName(friendlyName);
					MessageLogManager.getInstance().updateParticipant(participant);
			}
			// 按IM消息保存系统消息
			MessageInfo messageInfo = new MessageInfo();
			messageInfo.setType(MessageType.IM);
			messageInfo.setContent(s);
			// A null sender name is stored as "unknown"; the message is saved as type IM.
			messageInfo.setSenderName(friendlyName == null ? "unknown" : friendlyName);
			messageInfo.setMessageId(msgId);
			messageInfo.setGlobalMessageId(gMsgId);
			messageInfo.setConversationId(conversationInfo.getId());
			messageInfo.setSender(participant);
			messageInfo.setDateTime(new Date(dateMillSec));

			// Saved without a duplicate check; onEvent checks the global id before calling this.
			Utils.saveMsgInfo(messageInfo);
			// 更细自己消息，提示立马显示在会话窗口等动作
			handlerReceiverIPSMS(messageInfo);
	}
	
	/**
	 * 定向消息送达成功
	 * @param pdwGlobalMsgId
	 * @param messageInfo
	 */
	private void processImCbPmsgDeliverSucceed(String pdwGlobalMsgId,MessageInfo messageInfo){
		// Ignores records with no database id.
		if (messageInfo!=null&&messageInfo.getId() != 0) {
			//处理送达等动作(分割和信息删除等)
			onIpSmsReceiptOk(messageInfo,pdwGlobalMsgId);
		}
	}
	
	
	/**
	 * 定向消息送达失败
	 * @param pdwGlobalMsgId
	 * @param messageInfo
	 */
	private void processImCbPmsgDeliverFailed(String pdwGlobalMsgId,MessageInfo messageInfo){
		// Ignores records with no database id; otherwise the whole message is marked as not
		// delivered.
		if (messageInfo!=null&&messageInfo.getId() != 0) {
			onIpSmsReceiptFailed(messageInfo,pdwGlobalMsgId);
		}
	}
	
	private void processImCbLmsgRecvMsg(MessageInfo lMessageInfo){
		try {
			// A storing failure is only logged, and the message is still passed to
			// handlerReceiverIPSMS.
			MessageLogManager.getInstance().addMessageInfo(
					lMessageInfo);
		} catch (Exception e) {
			LoggerUtil.d("IM",TAG, "processImCbLmsgRecvMsg", e.toString());
		}
		// 更细自己消息，提示立马显示在会话窗口等动作
		handlerReceiverIPSMS(lMessageInfo);
	}
	
	public void processImCbPmsgMissedCall(long messageId,String caller,String callee,long date) {
		LoggerUtil.d("CALL",TAG, "processImCbPmsgMissedCall", "messageId=" + messageId + "," +
				"caller=" + caller + "," + "callee=" + callee + "," + "date=" + date);
		// A caller equal to the number parsed from the callee is the own number, and no log entry
		// is made.
		if (caller != null
					&& caller.equals(URIHelper.parseUriPhoneNumber(callee))) {// 本人发送
				LoggerUtil.e("CALL",TAG, "processImCbPmsgMissedCall", "caller == callee abandon process");
		}else{
			CallLogBean callLogBean = new CallLogBean();
			// The stored number is parsed from the caller URI; the name falls back to that number
			// when no contact matches.
			String number = URIHelper.parseUriPhoneNumber(caller);
			callLogBean.setNumber(number);
			ContactInfo contactInfo = ContactManager.getInstance().getContactByPhone(
					number);
			LoggerUtil.d("IM",TAG, "processImCbPmsgMissedCall", "contactInfo=" + contactInfo);

			if (contactInfo == null) {
				callLogBean.setName(number);
			} else {
				callLogBean.setName(contactInfo.getName());
			}

			// Recorded as an audio call with type 3 and missed flag 0.
			callLogBean.setCall_log_type(Const.CallType.AUDIO.getType());
			callLogBean.setType(3);
			callLogBean.setMissed_flag(0);
			callLogBean.setDate(date);
			ContactManager.getInstance().addCallLogs(callLogBean);
		}
		
	}
	
	/**
	 * 设置输入框状态
	 * @param dwCookie
	 * @param pcUri 可以为空
	 * @param bIsComposing
	 */
	public long msgPageSendCompStat(long dwCookie,String pcUri,boolean bIsComposing){
			LoggerUtil.d("IM",TAG, "msgPageSendCompStat", "dwCookie=" + dwCookie + "," + "pcUri=" + pcUri + "," + "bIsComposing=" + bIsComposing);
		    // Forwards to the IM layer and returns its result; pcUri may be null.
		    return MtcIm.pMsgSendCompStat(dwCookie, pcUri, bIsComposing);
	}
	
	public boolean checkGoogleMap(){
		boolean isInstallGMap=false;
		// A null package list counts as empty, giving false.
		List<PackageInfo> packs = ConfigurationManager.getInstance().getContext().getPackageManager()
				.getInstalledPackages(0);
		int size = 0;
		if(packs != null){
			size = packs.size();
		}
		for (int i = 0; i < size; i++) {
			PackageInfo p = packs.get(i);
			// Matches the maps package name, and only for entries with a version name.
			if (p.versionName != null && "com.google.android.apps.maps".equals(p.packageName)) {
				isInstallGMap=true;
				break;
			}
		}
		return isInstallGMap;
	}
	
	public boolean checkMapActivity(){
		boolean hasMapActivity=false;
		try{
			// Only checks that the map activity class can be loaded; nothing is instantiated.
			Class.forName("com.google.android.maps.MapActivity");
			hasMapActivity=true;
		}catch(Exception e){
			LoggerUtil.d("IM",TAG, "checkMapActivity", "no MapActivity");
		}
		return hasMapActivity;
	}
	
	public boolean hasImFtRecord(long conversationId){
		// True when the conversation has at least one IM file-transfer record.
		return MessageLogManager.getInstance().getImFtRecordCount(conversationId) > 0;
	}
}
