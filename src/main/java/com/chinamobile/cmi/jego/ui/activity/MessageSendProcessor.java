/*
 * Sends a conversation's outgoing chat messages and finds the device location for location
 * messages. sendMsg and reSendMsg route SMS and IM bodies through paths chosen by configured mode
 * values, and location types through sendGeography, which takes a cached fix from getLocation or
 * runs a blocking lookup in an AsyncTask before sendLocation stores and sends one message per
 * participant. Tracking links addLocationPeriodListener, two listeners and mHandler through shared
 * cached fixes, bNetFirst and locationManager. The MessageActivity constructor fills the context
 * that the SMS, IM refresh and ability methods need, and the Context constructor serves
 * location-share sends.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.message.LocateUtils;
import com.chinamobile.cmi.jego.app.message.MessageAdapter;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.app.message.Session;
import com.chinamobile.cmi.jego.app.message.SessionCacheOne2One;
import com.chinamobile.cmi.jego.app.message.SessionManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.message.ImTypeEnum;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcIm;

import java.util.Date;
import java.util.List;

public class MessageSendProcessor {

	public static final int MSG_TEXT = 0;
	public static final int MSG_GEOGRAPHY = 1;

	MessageManager messageManager = MessageManager.getInstance();
	/**
	 * Set only by the MessageActivity constructor. The location paths null-check it, while the
	 * SMS, IM-session and ability methods expect it to be set.
	 */
	private MessageActivity context;
	/**
	 * Set only by the Context constructor, and used as the toast and lookup context for
	 * GEOGRAPHY_SHARE sends.
	 */
	private Context mContext;

	private static final String TAG = "MessageSendProcessor";
	AbilityManager mAbilityManager = null;

	/**
	 * Latest fix from the network listener. It is cleared when the network provider is disabled at
	 * registration time, and getLocation reads it.
	 */
	private Location mNetLocation = null;
	/**
	 * Latest fix from the GPS listener. It is cleared when GPS is disabled at registration time,
	 * and getLocation reads it.
	 */
	private Location mGpsLocation = null;
	/**
	 * Fix last used for a sent location. A new fix replaces it only when
	 * LocateUtils.isBetterLocation prefers the new one, or when it is still null.
	 */
	private Location mLastLocation = null;
	private LocationManager locationManager = null;
	/**
	 * True until the network listener has seen one fix in the current tracking round. Each handler
	 * event sets it back to true, so every round again skips its first network fix.
	 */
	private boolean bNetFirst = true;
	/**
	 * When set, the next updateImAbility pass may trigger one capability search, and the flag is
	 * then cleared.
	 */
	private boolean mIsFromExistConversation = false;

    public void setmIsFromExistConversation(boolean mIsFromExistConversation) {
		this.mIsFromExistConversation = mIsFromExistConversation;
	}

	private static final int EVENT_LOCATION_CHANGED = 1;
	private static final int EVENT_STOP_LOCATION = 2;
	private static final int EVENT_LOCATION_TIMEOUT = 3;
	/**
	 * Time in ms that tracking waits before asking the activity to send whatever fix getLocation
	 * can then find.
	 */
	private static final long LOCATION_TIMEOUT_TIME = 3000;
   	/**
   	 * With zero distance and a 200 ms interval, providers are asked for updates as often as they
   	 * will deliver them.
   	 */
   	private static final float minDistance = 0;
    private static final long minTime = 200;
	/**
	 * Network fixes trigger a send only from the second callback of a round onward, because the
	 * first callback just caches the fix.
	 */
	public final LocationListener mNetLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			LoggerUtil.d("Location", TAG,
					"mNetLocationListener.onLocationChanged",
					"MessageSendProcessor onLocationChanged Network");
			if (location != null) {
			    LoggerUtil.d("Location", TAG,
                        "mNetLocationListener.onLocationChanged",
                        location.getLatitude() + ","
                                + location.getLongitude() + ",time = "
                                + location.getTime() + ",bNetFirst = "
                                + bNetFirst);
				mNetLocation = location;
				// the first network fix is skipped
				if (!bNetFirst) {
					// Removing any pending event first collapses a burst of fixes into one queued
					// EVENT_LOCATION_CHANGED. Trace: callback 1 stores fix A and flips bNetFirst
					// to false, then callback 2 stores fix B and queues the event.
					mHandler.removeMessages(EVENT_LOCATION_CHANGED);
					mHandler.sendEmptyMessage(EVENT_LOCATION_CHANGED);
				}
				bNetFirst = false;
			} else {
				LoggerUtil.e("Location", TAG,
						"mNetLocationListener.onLocationChanged",
						"location==null");
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

	/**
	 * Unlike the network listener, every non-null GPS fix queues EVENT_LOCATION_CHANGED at once.
	 */
	public final LocationListener mGpsLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			LoggerUtil.d("Location", TAG,
					"mGpsLocationListener.onLocationChanged",
					"MessageSendProcessor onLocationChanged  GPS");
			if (location != null) {
			    LoggerUtil.d("Location", TAG,
                        "mGpsLocationListener.onLocationChanged",
                        location.getLatitude() + ","
                                + location.getLongitude() + ",time = "
                                + location.getTime());
				mGpsLocation = location;
				mHandler.removeMessages(EVENT_LOCATION_CHANGED);
				mHandler.sendEmptyMessage(EVENT_LOCATION_CHANGED);
			} else {
			    LoggerUtil.d("Location", TAG,
                        "mGpsLocationListener.onLocationChanged",
                        "location==null");
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Runs on the handler thread every 200 ms while tracking. It removes and re-registers the
	 * network listener, then reschedules itself through addListenerLooper, so the loop ends only
	 * when removeHandlerRunnable cancels it. It reads the locationManager field, so
	 * addLocationPeriodListener or getLocation must have assigned that field first.
	 */
	private final Runnable getLocationData = new Runnable() {

		@Override
		public void run() {
			LoggerUtil.d("Location", TAG,
					"getLocationData.run", "run getLocationData");
			if (LocateUtils.isProviderEnabled(locationManager,
					LocationManager.NETWORK_PROVIDER)) {
				locationManager.removeUpdates(mNetLocationListener);
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, minTime,
						minDistance, mNetLocationListener);
			}
			addListenerLooper();
		}
	};

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this processor. Each of the three events unregisters both listeners, stops the
	 * re-registration loop and resets bNetFirst.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			LoggerUtil.d("Location", TAG,
					"mHandler.handeMessage", "handlerMessage event:"
							+ msg.what);
			switch (msg.what) {
			// A fresh fix arrived. The pending timeout is dropped so the activity is asked to send
			// only once for this round.
			case EVENT_LOCATION_CHANGED:
				removeHandlerRunnable();
				releaseLocationListener();
				removeMessages(EVENT_LOCATION_TIMEOUT);
				bNetFirst = true;

				if (context != null) {
					context.sendLocation();
				}
				break;
			// Cancel path, with no send. The progress dialog is closed, and any queued change or
			// timeout is dropped so a late event cannot send after the stop.
			case EVENT_STOP_LOCATION:
				removeHandlerRunnable();
				releaseLocationListener();
				bNetFirst = true;
				if (context != null) {
					context.dismissProgressDialog();
				}
				this.removeMessages(EVENT_LOCATION_CHANGED);
				this.removeMessages(EVENT_LOCATION_TIMEOUT);
				break;
			// The deadline passed without a usable listener event, but the activity is still asked
			// to send, relying on cached or last-known fixes.
			case EVENT_LOCATION_TIMEOUT:
				removeHandlerRunnable();
				releaseLocationListener();
				bNetFirst = true;

				if (context != null) {
					context.sendLocation();
				}
				break;

			default:
				break;
			}
			LoggerUtil.d("Location", TAG, "mHandler.handeMessage",
					"end---" + msg.what);
		}

	};

	/**
	 * Leaves context and mAbilityManager null, so this instance suits only paths that null-check
	 * context, such as location-share sends.
	 */
	public MessageSendProcessor(Context context) {
		mContext = context;
	}

	/**
	 * Also fetches the ability manager, which doSearchAblility uses, from the application context.
	 */
	public MessageSendProcessor(MessageActivity context) {
		this.context = context;
		mAbilityManager = AbilityManager.getInstance(context.getApplicationContext());
	}

	/**
	 * Entry point for a new send. It stores the conversation id in
	 * RCSApplication.conversantionKey, then routes by message type. Text types need a network and
	 * must pass the length check, while location types skip both checks here.
	 */
	public void sendMsg(
			MessageInfo messageInfo,
			MessageConversationInfo conversationInfo) {
		String msgContent = messageInfo.getContent();
		MessageType messageType = messageInfo.getType();
		
		messageInfo.setContent(msgContent);

		RCSApplication.conversantionKey = conversationInfo.getId();

		if (messageType == MessageType.SMS) {
			if (!ConnectManager.getInstance().isNetAvailable()) {
				ConnectManager.getInstance().showNetworkToast();
			} else {
				if (getMessageStringAndShowLimitToast(
						messageInfo.getContent(), messageInfo.getType()) != null) {
					// sendSMS refreshes the list through the activity, so it runs only when this
					// instance was built with a MessageActivity.
					if (context != null) {
						sendSMS(messageInfo, conversationInfo, false);
					}
				}
			}
		} else if (messageType == MessageType.IM) {
			if (!ConnectManager.getInstance().isNetAvailable()) {
				ConnectManager.getInstance().showNetworkToast();
			} else {
				if (getMessageStringAndShowLimitToast(
						messageInfo.getContent(), messageInfo.getType()) != null) {
					sendIm(messageInfo,
							conversationInfo, false);
				}
			}
		} else if (messageType == MessageType.GEOGRAPHY) {
			sendGeography(conversationInfo, MessageType.GEOGRAPHY, messageInfo);
		} else if (messageType == MessageType.GEOGRAPHY_SHARE) {
			sendGeography(conversationInfo, MessageType.GEOGRAPHY_SHARE, messageInfo);
		}
	}

	/**
	 * A null conversation just closes the dialog. With a cached fix from getLocation the send
	 * happens at once. Otherwise a blocking lookup runs in an AsyncTask, and onPostExecute on the
	 * UI thread sends, shows the 2G dialog or shows a failure toast.
	 */
	private void sendGeography(MessageConversationInfo conversationInfo,
			MessageType type, MessageInfo messageInfo) {
	    LoggerUtil.d("Location", TAG,
                "sendGeography", "conversationInfo:"
                        + conversationInfo + "MessageType:"
                        + type + "MessageInfoId:" + messageInfo.getMessageId());
		if (conversationInfo == null) {
			if (context != null) {
 				context.dismissProgressDialog();
			}
			return;
		}
		Location l = getLocation();
		String content;
		if (l != null) {
			// The content is built from whichever of the new fix and mLastLocation is preferred,
			// with longitude first and then latitude after the map-query prefix. If mLastLocation
			// is still null, the else branch seeds it with the new fix so the string can still be
			// built.
			if (LocateUtils.isBetterLocation(l, mLastLocation)) {
				LoggerUtil.d("Location", TAG,
                        "sendGeography", "new location of getLocation is better");
				mLastLocation = l;
				content = "http://maps.google.com/?q=" + l.getLongitude()
						+ "," + l.getLatitude();
			} else {
				if (mLastLocation == null){
				    mLastLocation = l;
				}
                LoggerUtil.d("Location", TAG,
                        "sendGeography", "mLastLocation is better");
                content = "http://maps.google.com/?q=" + mLastLocation.getLongitude()
                        + "," + mLastLocation.getLatitude();
			}
			LoggerUtil.d("Location", TAG,
                    "sendGeography", "get from gps content=" + content);
			if (context != null) {
 				context.dismissProgressDialog();
			}
			sendLocation(conversationInfo, type, content, messageInfo);
		} else {
			// no cached fix: locate via wifi/cell tower in the background
			AsyncTask<Context, Integer, String> task = new AsyncTask<Context, Integer, String>() {
				@Override
				protected String doInBackground(Context... args) {
					// Runs on a worker thread because the lookup blocks; a null result marks
					// failure. The task argument is the activity for GEOGRAPHY and the plain
					// Context for GEOGRAPHY_SHARE.
					return getGegraphicalStringAndShowFailedToast(args[0]);
				}

				@Override
				protected void onPostExecute(String content) {
					super.onPostExecute(content);
					if (context != null) {
						context.dismissProgressDialog();
					}
					LoggerUtil
							.d("Location", TAG,
									"onPostExecute",
									"sendGeography.onPostExecute(content="
											+ content + ")");
					// Success is recognised by the map-query prefix that the lookup puts on every
					// non-null result. On failure, a 2G-only or offline network gets a dialog when
					// an activity is present, and anything else gets a toast.
					if (content != null
							&& content.startsWith("http://maps.google.com/?q=")) {
						sendLocation(conversationInfo, type, content, messageInfo);
					} else if (isOnly2GOrNoNetAvailable() && context != null) {
						String alter = context
								.getString(R.string.location_2g_alert);
						context.locationDialog(alter, 1);
					} else {
						Toast toast = null;
						if (type == MessageType.GEOGRAPHY) {
							toast = RCSToast.makeText(context, R.string.cannot_get_map,
									Toast.LENGTH_SHORT);
						} else {
							toast = RCSToast.makeText(mContext, R.string.cannot_get_map,
									Toast.LENGTH_SHORT);
						}

						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 120);
						toast.show();
					}
				}
			};

			// When called on the UI thread, execute starts the task before the dialog is shown,
			// and onPostExecute is queued to the same thread. The dismiss therefore cannot run
			// before the show.
			if (type == MessageType.GEOGRAPHY) {
				task.execute(context);
			} else {
				task.execute(mContext);
			}
			if (context != null) {
				context.showLocProgressDialog();
			}
		}
	}

	/**
	 * Sends the same location content to each participant of the conversation, storing a row first
	 * so its id can serve as the send cookie.
	 */
	public void sendLocation(MessageConversationInfo conversationInfo,
			MessageType type, String content, MessageInfo msgInfo) {
		for (int i = 0; i < conversationInfo.getParticipants().size(); i++) {
			MessageInfo messageInfo = null;
			long msgId = 0;

			// A positive id means the message row already exists, as on a resend. That row is
			// updated in place with state 1, the current time and the new content. Otherwise a new
			// row is saved, with type GEOGRAPHY when no type is given.
			if (msgInfo.getId()>0) {
			    messageInfo = msgInfo;
			    messageInfo.setState(1);
			    messageInfo.setDateTime(new Date());
				messageInfo.setContent(content);
				msgId = Utils.updateMsgInfo(messageInfo);
			} else {
				messageInfo = new MessageInfo(new Date(), "");
				if (type != null) {
					messageInfo.setType(type);
				} else {
					messageInfo.setType(MessageType.GEOGRAPHY);
				}
				messageInfo.setContent(content);
				messageInfo.setConversationId(conversationInfo.getId());
				msgId = Utils.saveMsgInfo(messageInfo);
			}

			// A zero id from the save or update skips sending to this participant. Otherwise the
			// row id is the cookie for pMsgSendLocPos, whose returned id is stored as messageId
			// and written back.
			if (msgId != 0) {
				long messageId = MtcIm.pMsgSendLocPos(msgId,
						conversationInfo.getParticipants().get(i).getURI(), content);
				messageInfo.setMessageId(messageId);
				MessageAdapter.setPMsgGlobalArributes(messageId, messageInfo,
						false);
				Utils.updateMsgInfo(messageInfo);
				// Location-share messages are not added to the activity's list.
				if (messageInfo.getType() != MessageType.GEOGRAPHY_SHARE && context != null) {
					context.updateDataSet(messageInfo);
				}
			}
		}
	}

	/**
	 * Routes an IM by conversation type and configured IM mode. One-to-one chats use page, session
	 * or MSX sending, and one-to-N chats always use a session.
	 */
	private void sendIm(
			MessageInfo messageInfo,
			MessageConversationInfo conversationInfo, boolean reSend) {
		LoggerUtil.d("IM", TAG,
                "sendIm", "on MessageSendProcessor's sendIm");
		if (messageInfo == null) {
			return;
		}
		
		// This local shadows the field. The page and session paths still use this.context, and
		// only the MSX refresh check looks at this local.
		Context context = null;
		if (MessageType.GEOGRAPHY_SHARE == messageInfo.getType()) {
			context = mContext;
		} else {
			context = this.context;
		}
		
		// The configured mode is an int compared with ImTypeEnum ordinals, so the enum order must
		// match the stored values. A mode that matches none of the three sends nothing for a
		// one-to-one chat.
		int dmImModeType = ConfigurationManager.getInstance().getImModeType();
		if (conversationInfo.getType() == MessageSessionType.OnetoOne) {
			if (dmImModeType == ImTypeEnum.PAGE_IM_VIA_RCS.ordinal()) {
	            LoggerUtil.d("IM", TAG, "sendIm", "send mode type:IM PAGE MODE");
				sendImPage(messageInfo, reSend);
				this.context.updateDataSet();
				} else if (dmImModeType == ImTypeEnum.SESSION.ordinal()) {
				    LoggerUtil.d("IM", TAG, "sendIm", "send mode type:IM Session MODE");
				sendImSession(messageInfo, conversationInfo, reSend);
			} else if (dmImModeType == ImTypeEnum.PAGE_IM_VIA_MSX.ordinal()) {
   	            LoggerUtil.d("IM", TAG, "sendIm", "send mode type:IM PAGE_IM_VIA_MSX MODE");
				String messageContent = messageInfo.getContent();
				String messageBody = null;
				// truncate the body to the network MTU
				if(messageContent.getBytes().length <= MessageManager.getInstance().getNetWorkMtu(messageInfo)) {
					messageBody = messageContent;
				} else {
					// The body is cut to at most mtu bytes in the default charset. end starts at
					// the lower of char count and mtu, then shrinks until the prefix fits.
					// Example: for 5 chars of three-byte text with mtu 10, end goes 5 (15 bytes),
					// 4 (12 bytes), 3 (9 bytes) and stops, giving 3 chars.
					int mtu = MessageManager.getInstance().getNetWorkMtu(messageInfo);
					int end = Math.min(messageContent.length(), mtu);
					while (end > 0 && messageContent.substring(0, end).getBytes().length > mtu) {
						end--;
					}
					// A high surrogate left as the last char would split a surrogate pair, so it
					// is dropped as well.
					if (end > 0 && Character.isHighSurrogate(messageContent.charAt(end - 1))) {
						end--;
					}
					messageBody = messageContent.substring(0, end);
				}
				
				List<ParticipantInfo> lstParticipantInfo = conversationInfo
				.getParticipants();
				for (ParticipantInfo participantInfo : lstParticipantInfo) {
					// Each participant gets its own row holding the truncated body, not the
					// caller's MessageInfo.
					MessageInfo msgInfo = new MessageInfo(new Date(), messageBody);
					msgInfo.setType(MessageType.IM);
					msgInfo.setConversationId(conversationInfo.getId());
					long msgId = 0;
					if (reSend) {
						msgId = Utils.updateMsgInfo(msgInfo);
					} else {
						msgId = Utils.saveMsgInfo(msgInfo);
					}
					if (msgId != 0) {
						// The row id is the cookie for pMsgSendX, and the flag values match the
						// log line below.
						long messageId = MtcIm.pMsgSendX(msgId,
								participantInfo.getURI(),messageBody, true, false, false, false);
						LoggerUtil.d("IM", "MtcIm", "pMsgSendX", "(dwCookie=" + msgId
                                + ",pcUri=" + participantInfo.getURI()
                                + ",pcMsg=" + messageBody
                                + ",bOmaIm=true,bOmaRcs=false,bSmsInd=false,bCpim=false)="
                                + messageId);
						msgInfo.setMessageId(messageId);
						// The list is refreshed only when the chosen context is a MessageActivity,
						// which excludes location-share sends made with a plain Context.
						if (context instanceof MessageActivity) {
							this.context.updateDataSet();
						}
					}
				}
				
			}

		} else if (conversationInfo.getType() == MessageSessionType.OnetoN) {
			LoggerUtil.d("IM", TAG, "sendIm", "send mode type:IM OnetoN MODE");
		    sendImSession(messageInfo, conversationInfo, reSend);
		} else {
	        LoggerUtil.e("IM", TAG, "sendIm", "Hello Test,good luck to you for find this trunk,pls contact robin");
		}
	}

	/**
	 * send page im
	 * 
	 * @param messageInfo
	 * @param reSend
	 */
	public static void sendImPage(MessageInfo messageInfo, boolean reSend) {
		messageInfo.setState(1);
		long messageId = MessageManager.getInstance().sendPageMessage(messageInfo, reSend);
		if (messageId != -1) { // send success
			messageInfo.setMessageId(messageId);
			Utils.updateMsgInfo(messageInfo);
		}
	}

	/**
	 * send session im
	 * 
	 * @param messageInfo
	 * @param conversationInfo
	 * @param hasExisted
	 */
	private void sendImSession(
			MessageInfo messageInfo,
			MessageConversationInfo conversationInfo, boolean hasExisted) {
		if (conversationInfo.getType() == MessageSessionType.OnetoOne) {
			String uri = conversationInfo.getParticipants().get(0).getURI();
			String phoneNum = URIHelper.parseNumberFromUri(uri);
			Session connectedSession = null;
			connectedSession = SessionCacheOne2One.getInstance()
					.getConnectedSession(phoneNum);
			LoggerUtil.d("GEN", TAG, "sendImSession",
					"connectedSession=" + connectedSession);
			if (connectedSession != null) {
				MessageManager.getInstance().sendSessionMessage(messageInfo,
						connectedSession.getId(), hasExisted);
				connectedSession.addSentLocalId(messageInfo.getId());
				
			} else {
				SessionManager.getInstance().estabM(uri, messageInfo, conversationInfo);
			}
		} else {
			boolean isSessionConnected = SessionManager.getInstance()
					.isSessionConnected(conversationInfo);
			if (!isSessionConnected) { // session not connected
			    LoggerUtil.d("IM", TAG,
                        "sendImSession", "session not connected");
				SessionManager.getInstance().estabWithMessage(conversationInfo,
						0L, "", messageInfo, hasExisted);
			} else { // session is connected
			    LoggerUtil.d("IM", TAG,
                        "sendImSession", "session is connected");
				long msgId = MessageManager.getInstance().sendMessage(messageInfo, hasExisted);
				messageInfo.setId(msgId);
				messageInfo.setMessageId(msgId);
			}
		}
		
		context.updateDataSet();
	}

	/**
	 * Branches on the csorps and IP SMS mode values. The first three branches apply only when
	 * csorps is 1, and any other combination falls through to one sendMessage call for the whole
	 * message. The per-participant branches copy the content into a fresh MessageInfo for each
	 * participant, so each participant gets its own id and list entry.
	 */
	private void sendSMS(
			MessageInfo messageInfo,
			MessageConversationInfo conversationInfo, boolean hasExisted) {
		List<ParticipantInfo> lstParticipantInfo = conversationInfo
				.getParticipants();
		int ipSmsModeType = MessageManager.getInstance().getIpSmsModeType();
		int csorps = MessageManager.getInstance().getCsorps();

		if (csorps == 1
				&& ipSmsModeType == 1) {
		    LoggerUtil.d("IM", TAG, "sendSMS", "send mode type:IPSMSMODETYPE_SMSOVERLTE");
			for (ParticipantInfo participantInfo : lstParticipantInfo) {
				messageInfo = new MessageInfo(new Date(), messageInfo.getContent());
				messageInfo.setType(MessageType.SMS);
				messageInfo.setConversationId(conversationInfo.getId());
				long msgId = MessageManager.getInstance().sendIPSMSOverLTE(participantInfo, messageInfo, hasExisted);
				messageInfo.setId(msgId);
				context.updateDataSet(messageInfo);
			}
		} else if (csorps == 1
				&& (ipSmsModeType == 0 || ipSmsModeType == 3)) {
			LoggerUtil.d("IM", TAG, "sendSMS", "send mode type:IPSMSMODETYPE_RCSSMS");
			for (ParticipantInfo participantInfo : lstParticipantInfo) {
				// On resend, the id of the message currently held is carried over to the fresh
				// copy, so sendIPRCSSMS sees an existing id. After the first participant, that is
				// the id returned for the previous copy.
				long tempId = -1;
				if(hasExisted) {
					tempId = messageInfo.getId();
				}
				
				messageInfo = new MessageInfo(new Date(), messageInfo.getContent());
				if(hasExisted) {
					messageInfo.setId(tempId);
				}
				
				messageInfo.setType(MessageType.SMS);
				messageInfo.setConversationId(conversationInfo.getId());
				long msgId = MessageAdapter.getInstance().sendIPRCSSMS(participantInfo, messageInfo, hasExisted);
				messageInfo.setId(msgId);
				Utils.updateMsgInfo(messageInfo);
				System.out.println(messageInfo.getContent());
				context.updateDataSet(messageInfo);
			}

		} else if (csorps == 1
				&& ipSmsModeType == 2) {
			LoggerUtil.d("IM", TAG, "sendSMS", "send mode type:IPSMSMODETYPE_SMSMSX");
			List<ParticipantInfo> participantInfoList = conversationInfo.getParticipants();
			// The content is captured once before the loop, because messageInfo is reassigned for
			// each participant.
			String messageBodyString = messageInfo.getContent();
			for (ParticipantInfo participantInfo : participantInfoList) {
				messageInfo = new MessageInfo(new Date(), messageBodyString);
				messageInfo.setType(MessageType.SMS);
				messageInfo.setConversationId(conversationInfo.getId());
				long msgId = 0;
				if (hasExisted) {
					msgId = Utils.updateMsgInfo(messageInfo);
				} else {
					msgId = Utils.saveMsgInfo(messageInfo);
				}
				if (msgId != 0) {
					// The participant's SIP URI is converted to a tel URI before pMsgSendX is
					// called.
					String uri = MessageManager.getInstance().sipUriConvertTelUri(participantInfo.getURI());
					long messageId = MtcIm.pMsgSendX(messageInfo.getId(), uri,
							messageInfo.getContent(), true, true, true, false);
					LoggerUtil.d("IM", "MtcIm", "pMsgSendX", "(dwCookie="
                            + messageInfo.getId() + ",pcUri=" + uri
                            + ",pcMsg=" + messageInfo.getContent()
                            + ",bOmaIm=true,bOmaRcs=true,bSmsInd=true,bCpim=false)="
                            + messageId);
					messageInfo.setMessageId(messageId);
					Utils.updateMsgInfo(messageInfo);
					context.updateDataSet(messageInfo);
				}
			}
		} else {
		    LoggerUtil.d("IM", "MtcIm", "pMsgSendX", "send mode type:CS mode type");
			// Fallback path: the caller's MessageInfo is sent once, and the id returned by
			// sendMessage is written into it.
			long msgId = MessageManager.getInstance().sendMessage(messageInfo, hasExisted);
			messageInfo.setId(msgId);
			context.updateDataSet();
		}
	}

	/**
	 * Blocking lookup called from the AsyncTask worker thread. It returns the map-query string, or
	 * null when the first LocateUtils.requestLocationUpdates call yields no fix. It shows no toast
	 * itself, leaving failure feedback to onPostExecute. It reads and writes mLastLocation from
	 * the worker thread.
	 */
	private String getGegraphicalStringAndShowFailedToast(Context context) {

		String msg = null;
		LoggerUtil.d("Location", TAG,
                "getGegraphicalStringAndShowFailedToast",
                "get location from gps fail ,so try to get location from wifi/cell_tower");

		// The start time is kept only to log how long the blocking lookup took.
		long startTime = System.currentTimeMillis();
		Location l = LocateUtils.requestLocationUpdates(context, 2);
		LoggerUtil.d("Location", TAG,
                "getGegraphicalStringAndShowFailedToast",
                "LocateUtils.requestLocationUpdates(context,LocateUtils.LOCATE_TYPE_ALL) cost time = "
                        + (System.currentTimeMillis() - startTime));

		if (l != null) {

			if (LocateUtils.isBetterLocation(l, mLastLocation)) {
                LoggerUtil.d("Location", TAG,
                        "getGegraphicalStringAndShowFailedToast",
                        "Gegraphical new is better");
				mLastLocation = l;
				msg = "http://maps.google.com/?q=" + l.getLongitude() + ","
						+ l.getLatitude();
			} else {
			    if (mLastLocation == null){
			        mLastLocation = l;
			    }
                LoggerUtil.d("Location", TAG,
                        "getGegraphicalStringAndShowFailedToast",
                        "Gegraphical mLastLocation is better");
				// When the cached fix is preferred, a second lookup is made and its result
				// replaces mLastLocation when it returns a fix.
				l = LocateUtils.requestLocationUpdates(context, 2);
				if (l != null) {
					mLastLocation = l;
				}
				msg = "http://maps.google.com/?q=" + mLastLocation.getLongitude() + ","
						+ mLastLocation.getLatitude();
			}
		} else {
            LoggerUtil.d("Location", TAG,
                    "getGegraphicalStringAndShowFailedToast",
                    "get location fail from wifi/cell_tower");
		}

		return msg;
	}

	private String getMessageStringAndShowLimitToast(String msgContent,
			MessageType messageType) {
		if (msgContent != null && !"".equals(msgContent)) {

			// Length is counted in default-charset bytes, not chars. The limit is 1024 bytes for
			// SMS and 10240 for other types. Example: 400 chars of three-byte text give 1200
			// bytes, which is rejected as SMS but accepted as IM.
			int length = msgContent.getBytes().length;
			if (length > ((messageType == MessageType.SMS) ? 1024
					: 10240)) {
				Toast toast = RCSToast.makeText(context, R.string.im_msg_lenght_more_limit,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 120);
				toast.show();
				msgContent = null;
			}
		} else {
			// Null and empty content both get the empty-message toast and a null result, which
			// callers treat as a refusal to send.
			Toast toast = RCSToast.makeText(context, R.string.send_msg_not_null,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 120);
			toast.show();
			msgContent = null;
		}

		return msgContent;
	}

	/**
	 * Walks the activity's participants, looking up each number's RCS ability by framework type.
	 * It may start a capability search or add a buddy along the way.
	 */
	public void updateImAbility() {
		List<ParticipantInfo> lstParticipantInfo = context.getParticipantInfo();
		String phoneNumTemp = null;

		boolean hasImAbilityTemp = true;
		boolean isRCSFriendNumberTemp = true;

		int ParticipantInfoSize = lstParticipantInfo.size();

		if (ParticipantInfoSize != 0) {

			for (int i = 0; i < ParticipantInfoSize; i++) {
				phoneNumTemp = URIHelper.parseUriPhoneNumber(lstParticipantInfo
						.get(i).getURI());

				// A participant without a parseable number makes both running flags false for the
				// rest of the pass.
				if (phoneNumTemp == null) {
					hasImAbilityTemp = false;
					isRCSFriendNumberTemp = false;
					continue;
				}

				long ability = 0;
				// Framework type 0 asks BuddyManager, and type 1 asks ContactManager. Type 2
				// prefers BuddyManager for RCS friends when the presence module service exists.
				// Any other value leaves ability at 0.
				int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
				switch (rcsFrameworkType) {
				case 0:
					ability = BuddyManager.getInstance()
							.getRCSAbilityByPhoneNumber(phoneNumTemp);
					break;

				case 1:
					ability = ContactManager.getInstance()
							.getRCSAbilityByPhoneNumber(phoneNumTemp);
					// Runs only on a pass after setmIsFromExistConversation(true). A zero ability
					// for a number with no contact triggers a capability search, and the flag is
					// cleared whether or not the search ran.
					if (ability == 0 && mIsFromExistConversation) {
						ContactInfo contactInfo = ContactManager.getInstance()
								.getContactByPhoneNumber(phoneNumTemp);
						if (contactInfo == null) {
							doSearchAblility(phoneNumTemp, true);
						}
						mIsFromExistConversation = false;
					}
					break;

				case 2:
					boolean hasBuddyService = AbilityManager
							.isHaveRcsModuleService(Const.RCS_PRESENCE_MODULE);
					if (hasBuddyService) {
						boolean isRcsFriend = BuddyManager.getInstance()
								.isRCSFriendNumber(phoneNumTemp);
						if (isRcsFriend) {
							ability = BuddyManager.getInstance()
									.getRCSAbilityByPhoneNumber(phoneNumTemp);
						} else {
							ability = ContactManager.getInstance()
									.getRCSAbilityByPhoneNumber(phoneNumTemp);
							// A non-friend whose ability is known from contacts is added as a
							// buddy.
							if (ability != 0) {
								BuddyManager.getInstance().addBuddy(0l,
										phoneNumTemp, phoneNumTemp, true);
							}
						}
					} else {
						ability = ContactManager.getInstance()
								.getRCSAbilityByPhoneNumber(phoneNumTemp);
					}
					break;
				}

				// Both flags are running ANDs over the participants, so once one participant
				// fails, later participants cannot set them back to true.
				if (hasImAbilityTemp == true
						&& UIUtity.hasIMAbility(ability) == true) {
					hasImAbilityTemp = true;
				} else {
					hasImAbilityTemp = false;
				}

				Phone phone = ContactManager.getInstance()
						.getPhoneByPhoneNumber(phoneNumTemp);
				if (isRCSFriendNumberTemp == true
						&& (BuddyManager.getInstance().isRCSFriendNumber(
								phoneNumTemp) || (phone != null && phone
								.getIsRcseFriend()))) {
					isRCSFriendNumberTemp = true;
				} else {
					isRCSFriendNumberTemp = false;
				}
			}
		}
	}

	/**
	 * Acts only when the activity has exactly one participant. isUsing picks the passed number
	 * instead of the participant's parsed URI, and a null or empty number returns early. Type 1
	 * searches when isNeedSearchCap says so. Type 2 does the same, but with the presence module
	 * service it skips numbers that are already RCS friends. Other types never search.
	 */
	public void doSearchAblility(String phoneNum, boolean isUsing) {
	    LoggerUtil.d("OPT", TAG,
                "doSearchAblility", "doSearchAblility(phoneNum=" + phoneNum+  ",isUsing=" + isUsing + ")");
		List<ParticipantInfo> lstParticipantInfo = context.getParticipantInfo();
		for (ParticipantInfo pt : lstParticipantInfo) {
		    LoggerUtil.d("OPT", TAG,
                    "doSearchAblility", "uri=" + pt.getURI());
		}
		int size = lstParticipantInfo.size();

		String phoneNumTemp;
		// only one participant's ability is searched
		if (size == 1) {
			if (isUsing) {
				phoneNumTemp = phoneNum;
			} else {
				phoneNumTemp = URIHelper.parseUriPhoneNumber(lstParticipantInfo.get(0).getURI());
			}
			if (phoneNumTemp == null || "".equals(phoneNumTemp)) {
				return;
			}
			int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
			if (rcsFrameworkType == 1) {
				boolean isNeedSearch = mAbilityManager
						.isNeedSearchCap(phoneNumTemp);
				if (isNeedSearch) {
					String[] nums = { phoneNumTemp };
					mAbilityManager.search(nums, false);
				}
			} else if (rcsFrameworkType == 2) {
				boolean hasBuddyService = AbilityManager
						.isHaveRcsModuleService(Const.RCS_PRESENCE_MODULE);
				if (hasBuddyService) {
					boolean isRcsFriend = BuddyManager.getInstance()
							.isRCSFriendNumber(phoneNumTemp);
					if (!isRcsFriend) {
						boolean isNeedSearch = mAbilityManager
								.isNeedSearchCap(phoneNumTemp);
						if (isNeedSearch) {
							String[] nums = { phoneNumTemp };
							mAbilityManager.search(nums, false);
						}
					}
				} else {
					boolean isNeedSearch = mAbilityManager
							.isNeedSearchCap(phoneNumTemp);
					if (isNeedSearch) {
						String[] nums = { phoneNumTemp };
						mAbilityManager.search(nums, false);
					}
				}
			}
		}
	}

	/**
	 * Returns false when Wi-Fi is connected, and true or false by subtype when only mobile data is
	 * connected. It returns true when neither is connected or the connectivity service is missing.
	 */
	private boolean isOnly2GOrNoNetAvailable() {
		boolean bRet = false;
		ConnectivityManager connect = (ConnectivityManager) RCSApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect != null) {
			NetworkInfo mobile = connect
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connect
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
				return false;
			} else if (mobile != null
					&& mobile.getState() == NetworkInfo.State.CONNECTED) {
				int netSubtype = mobile.getSubtype();
				// Subtypes below UMTS (unknown, GPRS, EDGE), CDMA, 1xRTT and iDEN count as 2G.
				if (netSubtype < TelephonyManager.NETWORK_TYPE_UMTS
						|| netSubtype == TelephonyManager.NETWORK_TYPE_CDMA
						|| netSubtype == TelephonyManager.NETWORK_TYPE_1xRTT
						|| netSubtype == TelephonyManager.NETWORK_TYPE_IDEN) {
					return true;
				} else {
					return false;
				}
			}
			bRet = true;
		} else {
			bRet = true;
		}

		return bRet;
	}

	/**
	 * Also stores the LocationManager in the field used by the loop and releaseLocationListener.
	 * It picks a source: network when only network is cached or it is at least as recent as GPS,
	 * and GPS when only GPS is cached or GPS is newer. The provider's last-known fix replaces the
	 * cached one only when isBetterLocation prefers it. With no cached listener fix at all it
	 * returns null, even if last-known fixes exist.
	 */
	public Location getLocation() {

		LoggerUtil.d("Location", TAG, "getLocation",
                "MessageSendProcessor.getLocation");

		Location loc = null;
		locationManager = (LocationManager) ConfigurationManager.getInstance()
				.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		
		Location netLoc = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gpsLoc = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		if (mGpsLocation == null && mNetLocation != null) {
			LoggerUtil.d("Location", TAG, "getLocation",
					"mGpsLocation == null mNetLocation != null");

			if (null != netLoc) {
                if (LocateUtils.isBetterLocation(netLoc, mNetLocation)) {
                    loc = netLoc;
                }
            }
			if (null == loc) {
			    loc = mNetLocation;
			}
		} else if (mGpsLocation != null && mNetLocation == null) {
			LoggerUtil.d("Location", TAG, "getLocation",
					"mGpsLocation != null mNetLocation == null");

			if (null != gpsLoc) {
                if (LocateUtils.isBetterLocation(gpsLoc, mGpsLocation)) {
                    loc = gpsLoc;
				}
            }
			
			if (null == loc) {
			    loc = mGpsLocation;
            }
		} else if (mGpsLocation != null
				&& mNetLocation != null
				&& mGpsLocation.getTime() <= mNetLocation.getTime()) {

			// Equal timestamps fall into this branch, so with both fixes at time 5000 the network
			// side is used.
			LoggerUtil.d("Location", TAG, "getLocation",
					"loc = mNetLocation");

			if (null != netLoc) {
                if (LocateUtils.isBetterLocation(netLoc, mNetLocation)) {
                    loc = netLoc;
                }
            }
			
			if (null == loc) {
			    loc = mNetLocation;
            }
		} else if (mGpsLocation != null
				&& mNetLocation != null
				&& mGpsLocation.getTime() > mNetLocation.getTime()) {
			LoggerUtil.d("Location", TAG, "getLocation",
					"loc= mGpsLocation");

			if (null != gpsLoc) {
			    if (LocateUtils.isBetterLocation(gpsLoc, mGpsLocation)) {
			        loc = gpsLoc;
                }
            }
			if (null == loc) {
			    loc = mGpsLocation;
			}
		} else {
			LoggerUtil.e("Location", TAG, "getLocation",
					"loc==null");
		}

		if (loc != null) {
            LoggerUtil.d("Location", TAG, "getLocation",
                    loc.getLatitude() + ","
                            + loc.getLongitude() + ",time = "
                            + loc.getTime());
        }

		return loc;
	}
	
	/**
	 * Starts a tracking round. It registers each enabled provider's listener, clears the cached
	 * fix of any disabled provider so getLocation cannot pick a stale value, and arms the timeout,
	 * returning true when any provider is on. Otherwise it does not track: with mobile data
	 * connected the activity is asked to send at once, without it the open-GPS dialog is shown,
	 * and it returns false.
	 */
	public boolean addLocationPeriodListener() {
        LoggerUtil.d("Location", TAG,
                "addLocationPeriodListener",
                "MessageSendProcessor.addLocationPeriodListener");
        boolean isNetProviderEnabled = false;
        boolean isGpsProviderEnabled = false;

        locationManager = (LocationManager) ConfigurationManager
                .getInstance().getContext()
                .getSystemService(Context.LOCATION_SERVICE);

        if (LocateUtils.isProviderEnabled(locationManager,
                LocationManager.NETWORK_PROVIDER)) {
            isNetProviderEnabled = true;
            LoggerUtil.d("Location", TAG,
                    "addLocationPeriodListener",
                    "requestLocationUpdates NETWORK_PROVIDER");
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, minTime, minDistance,
                    mNetLocationListener);
            // Only the network path starts the 200 ms re-registration loop; GPS is registered
            // once.
            addListenerLooper();
        } else {
            mNetLocation = null;
        }
        if (LocateUtils.isProviderEnabled(locationManager,
                LocationManager.GPS_PROVIDER)) {
            isGpsProviderEnabled = true;
            LoggerUtil.d("Location", TAG,
                    "addLocationPeriodListener",
                    "requestLocationUpdates GPS_PROVIDER");
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, minTime, minDistance,
                    mGpsLocationListener);
        } else {
            mGpsLocation = null;
        }

        if (isNetProviderEnabled || isGpsProviderEnabled) {
            // Re-arming replaces any earlier timeout, so repeated calls keep a single deadline
            // 3000 ms after the latest call.
            mHandler.removeMessages(EVENT_LOCATION_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(EVENT_LOCATION_TIMEOUT,
                    LOCATION_TIMEOUT_TIME);
            return true;
        } else {
            if (isMobileNetAvailable()) {
                if (context != null) {
                    context.sendLocation();
                }
            } else {
                if (context != null) {
                    String content = context.getString(R.string.open_the_gps_alert);
                    context.locationDialog(content, 0);
                }
            }
        }
        return false;
    }

	/**
	 * True only when Wi-Fi reports CONNECTED; a missing connectivity service gives false.
	 */
	private boolean isWifiNetAvailable() {
		boolean bRet = false;
		ConnectivityManager connect = (ConnectivityManager) RCSApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect != null) {
			NetworkInfo wifi = connect
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
				bRet = true;
			} else {
				bRet = false;
			}
		}
        LoggerUtil.d("Location", TAG, "isWifiNetAvailable", "ret " + bRet);
		return bRet;
	}

	/**
	 * True only when mobile data reports CONNECTED. addLocationPeriodListener uses this to decide
	 * on an immediate send when no provider is enabled.
	 */
	private boolean isMobileNetAvailable() {
		boolean bRet = false;
		ConnectivityManager connect = (ConnectivityManager) RCSApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect != null) {
			NetworkInfo mobile = connect
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (mobile != null
					&& mobile.getState() == NetworkInfo.State.CONNECTED) {
				bRet = true;
			} else {
				bRet = false;
			}
		}
		LoggerUtil.d("Location", TAG,
				"isMobileNetAvailable", "isMobileAvailable bRet = " + bRet);
		return bRet;
	}

	private void addListenerLooper() {
		LoggerUtil.d("Location", TAG, "addListenerLooper", null);
		// Cancelling any queued run first keeps at most one getLocationData pending, which is then
		// scheduled 200 ms ahead.
		removeHandlerRunnable();
		mHandler.postDelayed(getLocationData, 200);
	}

	private void removeHandlerRunnable() {
		mHandler.removeCallbacks(getLocationData);
	}

	/**
	 * Unregisters both listeners, logging and swallowing any exception from removeUpdates so the
	 * handler's cleanup continues. A null locationManager means neither getLocation nor
	 * addLocationPeriodListener has run, so there is nothing to remove.
	 */
	public void releaseLocationListener() {
		LoggerUtil.d("Location", TAG,
				"releaseLocationListener", null);
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(mNetLocationListener);
			}
			if (locationManager != null) {
				locationManager.removeUpdates(mGpsLocationListener);
			}
		} catch (Exception e) {
			LoggerUtil.e("Location", TAG,
					"releaseLocationListener", e.toString());
		}
	}

	/**
	 * Posts EVENT_STOP_LOCATION rather than cleaning up inline. The stop then runs on the
	 * handler's thread, after any events that were already queued.
	 */
	public void stopLocation() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(EVENT_STOP_LOCATION);
		}
	}

	/**
	 * Resend counterpart of sendMsg that passes true as the resend flag, so existing rows are
	 * updated. Its SMS branch goes straight to the length check, without the network test or
	 * activity check that sendMsg applies.
	 */
	public void reSendMsg(MessageInfo messageInfo,
			MessageConversationInfo conversationInfo) {
		String msgContent = messageInfo.getContent();
		MessageType messageType = messageInfo.getType();
		
		messageInfo.setContent(msgContent);

		RCSApplication.conversantionKey = conversationInfo.getId();

		if (messageType == MessageType.SMS) {
			if (getMessageStringAndShowLimitToast(
					messageInfo.getContent(), messageInfo.getType()) != null) {
				sendSMS(messageInfo, conversationInfo, true);
			}
		} else if (messageType == MessageType.IM) {
			if (!ConnectManager.getInstance().isNetAvailable()) {
				ConnectManager.getInstance().showNetworkToast();
			} else {
				if (getMessageStringAndShowLimitToast(
						messageInfo.getContent(), messageInfo.getType()) != null) {
					sendIm(messageInfo,
							conversationInfo, true);
				}
			}
		} else if (messageType == MessageType.GEOGRAPHY) {
			LoggerUtil.d("Location", TAG, "reSendMsg", "MessageType.GEOGRAPHY");
			sendGeography(conversationInfo, MessageType.GEOGRAPHY, messageInfo);
		} else if (messageType == MessageType.GEOGRAPHY_SHARE) {
			LoggerUtil.d("Location", TAG,
                    "reSendMsg", "MessageType.GEOGRAPHY_SHARE");
			sendGeography(conversationInfo, MessageType.GEOGRAPHY_SHARE, messageInfo);
		}
	}
}
