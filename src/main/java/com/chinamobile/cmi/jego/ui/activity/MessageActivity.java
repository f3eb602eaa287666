/*
 * Runs the chat screen for one conversation: it reads the launching intent to find or build the
 * conversation, shows its messages, and lets the user send text or IP SMS, images, files,
 * locations and push-to-talk voice clips. The message list is filled by MessageListQueryHandler,
 * and the content observers on the message and share tables start that query again on every
 * change. The lifecycle methods split the work. onCreate builds views and reads the intent.
 * onStart reloads contact data and queries the list and draft. onResume re-reads the conversation
 * from the store and registers listeners, receivers and observers, and onPause removes most of
 * them. Shared fields such as conversationInfo, lstParticipantInfo, phoneNum, isUseSMS and
 * isOnPushToTalk decide which input bar is shown and which checks each send path applies. Voice
 * recording is driven by mHandler runnables and the mContinueRecord flag, with a once-a-second
 * timer that stops at 60 seconds.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.BaseListener;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityNotifyListener;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.file.FileTransMsgManager;
import com.chinamobile.cmi.jego.app.file.FileTransUtils;
import com.chinamobile.cmi.jego.app.file.FileTransferImpl;
import com.chinamobile.cmi.jego.app.image.CameraAdapter;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.message.ConversationListener;
import com.chinamobile.cmi.jego.app.message.MessageEventListener;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.app.message.Session;
import com.chinamobile.cmi.jego.app.message.SessionCacheOne2One;
import com.chinamobile.cmi.jego.app.message.SessionManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.app.pushtotalk.PushToTalkAdapterNew;
import com.chinamobile.cmi.jego.app.pushtotalk.PushToTalkManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.message.ImTypeEnum;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInputType;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ParticipantStatus;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.skin.Skin;
import com.chinamobile.cmi.jego.ui.view.PttVoiceView;
import com.chinamobile.cmi.jego.ui.view.SlideUpLinearLayout;
import com.chinamobile.cmi.jego.ui.view.SlideUpRelativeLayout;
import com.chinamobile.cmi.jego.ui.widget.GridViewFaceAdpater;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;
import com.chinamobile.cmi.jego.ui.widget.IPopupMenu;
import com.chinamobile.cmi.jego.ui.widget.ImMsgAdapterCursor;
import com.chinamobile.cmi.jego.ui.widget.ListViewDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.AnimationController;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NewFaceUtil;
import com.chinamobile.cmi.jego.util.ThreadUtils;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcImSess;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MessageActivity extends SkinableActivity implements
		MessageEventListener, ConversationListener, BaseListener,
		AbilityNotifyListener, View.OnTouchListener {
	/**
	 * Milliseconds. stopRecordNew throws away a recording held for less than this. On ACTION_UP, a
	 * vertical move of more than 30 px within this time counts as a swipe that cancels the
	 * recording.
	 */
	private static final long ACCEPTABLE_HOLD_TIME = 300;

	/**
	 * Token for delete operations. onDeleteComplete runs the list query again only when the
	 * completed delete carries this token.
	 */
	public static final int DELETE_Message_TOKEN = 2801;

	/**
	 * Value of dailogType that locationDialog maps to the location source settings screen.
	 */
	static final int DIALOG_TYPE_LOCATION_SETTINGS = 0;

	/**
	 * Value of dailogType that locationDialog maps to the wireless settings screen.
	 */
	static final int DIALOG_TYPE_WIRELESS_SETTINGS = 1;

	/**
	 * Token under which onQueryComplete reads a cursor as the stored draft text.
	 */
	private static final int DRAFT_QUERY_TOKEN = 2702;

	/**
	 * Token for the message list query. startAsyncQuery cancels any pending query with this token
	 * before it starts a new one, so only the newest result reaches the adapter.
	 */
	private static final int Message_LIST_QUERY_TOKEN = 2701;

	protected static final int ONOPTIONCALLBACK = 6;

	protected static final int REFRESHVIEW = 7;

	/**
	 * What-code for callBackHandler. onQueryComplete sends it 200 ms after the list grows, to move
	 * the selection to the last row a second time.
	 */
	private static final int SCROLL_TO_BOTTOM = 8;

	public static final String TAG = "MessageActivity";

	/**
	 * Set when the user leaves for a contact editor or contact detail screen. reloadContactInfo in
	 * onStart reads mContactInfo again only while this is true, then clears it.
	 */
	private boolean isContactInfoInvalid = false;

	/**
	 * Peer number. For a group conversation it is the first participant's number. It keys drafts,
	 * session lookups, capability queries and calls.
	 */
	private String phoneNum = "";
	private String displayName = "";

	private View seeContactNotice;

	private EditText etvImMsg;

	private HeadsetStateReceiver mHeadsetStateReceiver;

	private ImageView ivImPTT, ivImFace, ivImPic;

	private GridView gvFace;

	private ListView lvMsgRecord;

	private TextView contactNotice;
	private TextView tvEndTime;

	private TextView ivImMsgSend;

	private TextView tvContactName, tvContactNum;

	private LinearLayout pttBg;

	private ImageView sendImageOrBreakRecord = null;

	private PttVoiceView mPttWaterView;

	private Button imCall, btnRecord;

	private ClipboardManager mClipBoard;

	private ImMsgAdapterCursor msgAdapter;

	private LinearLayout listFooterView;

	private SlideUpLinearLayout mBottomLayout;

	private SlideUpRelativeLayout pttBottomView;

	private GridViewFaceAdpater gridViewFaceAdpater;

	private MessageManager mMsgManager;

	private SessionManager mSessionManager;

	private MessageConversationInfo conversationInfo;

	private MessageListQueryHandler mQueryHandler;

	private MessageInfo messageInfo;

	/**
	 * True once the conversation is known to exist in the store. saveConversation writes the
	 * conversation only while this is false.
	 */
	private boolean isCreatConversation;

	/**
	 * True when a draft for phoneNum has been loaded or kept. removeDraft deletes the stored draft
	 * only in that case, so an ordinary keystroke does not touch the store each time.
	 */
	private boolean hasDraft = false;

	/**
	 * Value of the "im_from_where" extra. initDateWithIntent treats -1 (missing) as invalid and
	 * closes the screen. 0, 1, 2 and 3 select the contact, existing-conversation, add-participant
	 * and new-entry paths named in its log lines.
	 */
	private int imFrom;

	private Handler callBackHandler;

	/**
	 * Current participants. Several paths replace this reference with the conversation's own list
	 * (refreshConversation, onParticipantChange, initDateWithIntent), so changes to it can also
	 * show up in conversationInfo.
	 */
	private List<ParticipantInfo> lstParticipantInfo = new ArrayList<ParticipantInfo>();

	private static final String FIRST_TIME_USE_SMS = "firstTimeUseSms";

	private static final String EN_LANGUAGE = "en";

	private ImageView ivIsPaied;

	private MessageSendProcessor messageSendProcessor = null;

	private RCSProgressDialog mDialog = null;

	/**
	 * True right after updateDataSet empties the input. While it is set, onTextChanged sends no
	 * typing state for that programmatic clear. reallySendMessage sets it back to false.
	 */
	private boolean cleared = false;

	/**
	 * A message made only of single-byte characters fits in one IP SMS up to 160 characters.
	 */
	private static final int IP_SMS_ONLY_SINGLE_BYTE_LIMIT = 160;

	/**
	 * One-message limit when any character needs more than one UTF-8 byte.
	 */
	private static final int IP_SMS_NOT_ONLY_SINGLE_BYTE_LIMIT = 70;

	/**
	 * Characters per part once a single-byte message exceeds 160. Three parts allow 153 * 3 = 459
	 * characters.
	 */
	private static final int IP_SMS_ONLY_SINGLE_BYTE_SPLIT = 153;

	/**
	 * Characters per part for text with multi-byte characters. Three parts allow 67 * 3 = 201
	 * characters.
	 */
	private static final int IP_SMS_NOT_ONLY_SINGLE_BYTE_SPLIT = 67;

	/**
	 * When true, the input is sent as an IP SMS instead of an IM message. setIvImMsgSendDisplay
	 * forces it to false when the SMS option is off.
	 */
	private boolean isUseSMS;

	private static final String IS_FIRST_TIME_USE_SMS = "IsfirstTimeUseSms";


	private static final int IP_SMS_COUNT_LIMIT = 3;

	private static final int IP_SMS_ITEM_COUNT_DEFAULT = 1;

	private static final int IP_SMS_ITEM_COUNT_TWO = 2;

	private static final int IP_SMS_ITEM_COUNT_THREE = 3;

	/**
	 * Counter text used when there is no content: 160 characters left in 1 message.
	 */
	private static final String IP_SMS_ONLY_SINGLE_BYTE_DEFAULT = "160(1)";

	private static final int IP_SMS_TOAST_TIME = 3000;

	/**
	 * Vertical dp offset for the "needs payment" popup shown under ivIsPaied.
	 */
	private static final int IP_SMS_NEED_PAY_YFFSET = 81;

	/**
	 * Horizontal dp offset used when the default locale language is English.
	 */
	private static final int IP_SMS_NEED_PAY_EN_XFFSET = 142;

	/**
	 * Horizontal dp offset used for every other language.
	 */
	private static final int IP_SMS_NEED_PAY_ZH_XFFSET = 115;

	/**
	 * The IP SMS counter appears only once the input grows beyond this many lines.
	 */
	private static final int MSG_LINE_COUNT = 2;

	ArrayList<String> mNewPhoneList = new ArrayList<String>();

	/**
	 * True while the push-to-talk bar is shown. It decides the input type stored by
	 * updateConversationInputType and which bottom bar initializeMsgDataByConversation shows.
	 */
	private boolean isOnPushToTalk = false;

	private boolean hasImAbility;

	/**
	 * Prevents a second UnReadMsgFetchTask from starting in onResume while one is still running.
	 */
	private boolean isGettingUnreadMsg = false;

	/**
	 * Capability value for the peer. isPhoneOnline and checkOperate treat a value of 0 together
	 * with an unknown status as offline.
	 */
	private long ability = 0;

	/**
	 * Raw Y position captured on ACTION_DOWN. ACTION_UP compares it with the release position to
	 * detect a swipe.
	 */
	private int y_down = 0;

	/**
	 * Time of the last ACTION_DOWN on the record button. It is used to measure how quickly a swipe
	 * happened.
	 */
	long downTime = 0;

	private boolean isRCSUser = false;


	private AnimationController animationController = new AnimationController();

	private LinearLayout mTip;

	private LinearLayout mSMSTip;

	/**
	 * Read from configuration once in onCreate. When false, SMS mode is unavailable and the
	 * paid/free icon is hidden.
	 */
	private boolean isIPSMSOptionsOpen = false;

	private IPopupMenu popupWin = null;

	/**
	 * What-code 1 is a 60-second marker posted by onTextChanged. While it is pending, further
	 * keystrokes do not send the typing state again. When it fires, the typing state is sent once
	 * more. The same handler also runs mInputRunnable and mReceiveRunnable.
	 */
	private Handler mInputHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sendIsTypingState();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Hides the peer's typing indicator. It is posted 70 s after a composing notification, so the
	 * indicator disappears even if no "stopped" notice arrives.
	 */
	private Runnable mReceiveRunnable = new Runnable() {

		@Override
		public void run() {
			inputingTips.hideLayout();
		}
	};

	/**
	 * Posted 15 s after the last text change. It tells the peer composing has stopped, through
	 * page mode or session mode depending on the configured IM mode. It also drops the pending 60
	 * s marker so the next keystroke announces typing again at once.
	 */
	private Runnable mInputRunnable = new Runnable() {

		@Override
		public void run() {

			if (ConfigurationManager.getInstance().getImModeType() == ImTypeEnum.PAGE_IM_VIA_RCS
					.ordinal()) {
				String pageUri = null;
				try {
					// An empty participant list throws here. The exception is logged and pageUri
					// stays null, so nothing is sent.
					pageUri = conversationInfo.getParticipants().get(0)
							.getURI();
				} catch (Exception e) {
					LoggerUtil
							.e("GEN", TAG,
									"mInputRunnable.run()", e.toString());
				}
				if (pageUri != null) {
					mMsgManager.msgPageSendCompStat(0, pageUri, false);
					if (mInputHandler.hasMessages(1))
						mInputHandler.removeMessages(1);
				}
			} else if (ConfigurationManager.getInstance().getImModeType() == ImTypeEnum.SESSION
					.ordinal()) {
				Session session = null;
				try {
					// Without a connected session for phoneNum nothing is sent, because session
					// mode needs a session id.
					session = SessionCacheOne2One.getInstance()
							.getConnectedSession(phoneNum);
				} catch (Exception e) {
					LoggerUtil
							.e("GEN", TAG,
									"mInputRunnable.run()", e.toString());
				}
				if (session != null) {
					long sessId = SessionCacheOne2One.getInstance()
							.getConnectedSession(phoneNum).getId();
					mSessionManager.msgSendCompStat(sessId, false);
					LoggerUtil
							.d("GEN", TAG,
									"mInputRunnable.run()",
									"msgSendCompStat false");
					if (mInputHandler.hasMessages(1))
						mInputHandler.removeMessages(1);
				}
			}

		}
	};

	/**
	 * Sessions accepted elsewhere need no handling on this screen.
	 */
	@Override
	public void onAccept(long converstaionId) {
	}

	/**
	 * Opens a file message on tap. A received file whose display receipt has not been sent (state
	 * 0) first gets the receipt sent and recorded. The file is then opened when it was fully
	 * received or the message has no sender name.
	 */
	private ImMsgAdapterCursor.OnItemClickListener fileListener = new ImMsgAdapterCursor.OnItemClickListener() {
		@Override
		public void onClick(final MessageInfo msgInfo) {
			// Every item handler closes the attachment popup first, so it does not stay open over
			// the dialog or viewer that follows.
			popupWin.close();
			ShareInfo shareInfo = msgInfo.getShareInfo();
			// Receipt state 0 means no display receipt has gone out yet. updateMsgInfoReceiptMsg
			// stores the new state, so the receipt is sent only once per message.
			if (TransferStatus.FILE_RECEIVE_COMPLETE == shareInfo
					.getTransferStatus()
					&& msgInfo.getReceiptMsgState() == 0) {
				Utils.sendFailedMsgDisplay(msgInfo.getConversationId());
				Utils.sendMsgDisplay(msgInfo);
				Utils.updateMsgInfoReceiptMsg(msgInfo);
			}

			if (TransferStatus.FILE_RECEIVE_COMPLETE == shareInfo
					.getTransferStatus() || msgInfo.getSenderName() == null) {
				String filePath = shareInfo.getFilePath();
				FileViewerActivity.FileType filetype = FileViewerActivity.getFileType(shareInfo
						.getFileName());
				// Pictures open in the image viewer and are counted for analytics. Any other type
				// goes to FileTransUtils.openFile.
				if (filetype == FileViewerActivity.FileType.pic) {
					AnalysisManager.getInstance().sendAnalysisEvent("message",
							"btn_message_previewphoto");
					FileTransUtils.displayImage(MessageActivity.this, filePath,
							msgInfo.getId(), msgInfo.getConversationId());
				} else {
					FileTransUtils.openFile(MessageActivity.this, filePath);
				}
			}
		}
	};

	/**
	 * Long-press menu for file, image and voice messages. The entries depend on whether the local
	 * file exists, whether the message has a sender name, and its transfer state. Each dialog's
	 * "which" index must match the order of items in the string array it loads.
	 */
	private ImMsgAdapterCursor.OnItemClickListener onShareLongClickListener = new ImMsgAdapterCursor.OnItemClickListener() {
		public void onClick(final MessageInfo msgInfo) {
			popupWin.close();
			MessageType messageType = msgInfo.getType();
			if (messageType == MessageType.Share
					|| messageType == MessageType.ImageShare) {
				ShareInfo shareInfo = msgInfo.getShareInfo();
				String filePath = shareInfo.getFilePath();
				boolean fileEixt = new File(filePath).exists();

				// A missing local file or a message flagged as damaged offers only delete, since
				// retrying or forwarding would need the file.
				if (!fileEixt || msgInfo.isHasDamaged()) {
					new ListViewDialog(MessageActivity.this,
							R.string.choose_action, R.array.image_damaged,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										itemLongClickDelete(msgInfo);
										break;
									}
								}
							}).showDialog();

				} else {
					// A message without a sender name whose image is still sending or waiting can
					// only be cancelled while the transfer runs.
					if ((msgInfo.getSenderName() == null)
							&& (shareInfo.getTransferStatus() == TransferStatus.IMAGE_SENDER_SENDING || shareInfo
									.getTransferStatus() == TransferStatus.IMAGE_SENDER_WAIT)) {
						new ListViewDialog(MessageActivity.this,
								R.string.choose_action, R.array.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											itemLongClickCancel(msgInfo);
											break;
										}
									}
								}).showDialog();

					} else {
						// This branch covers a message without a sender name whose transfer is in
						// none of the sending, waiting or sent states. It gets retry, delete and
						// forward.
						if (((msgInfo.getSenderName() == null)
								&& (shareInfo.getTransferStatus() != TransferStatus.FILE_SEND_COMPLETE)
								&& (shareInfo.getTransferStatus() != TransferStatus.FILE_SENDING) && (shareInfo
								.getTransferStatus() != TransferStatus.FILE_SEND_WAIT))
								&& (shareInfo.getTransferStatus() != TransferStatus.IMAGE_SENDER_SENDING)
								&& (shareInfo.getTransferStatus() != TransferStatus.IMAGE_SENDER_SEND_COMPLETE)
								&& (shareInfo.getTransferStatus() != TransferStatus.IMAGE_SENDER_WAIT)) {
							new ListViewDialog(MessageActivity.this,
									R.string.choose_action, R.array.retry,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												itemLongClickRetry(msgInfo);
												break;
											case 1:
												itemLongClickDelete(msgInfo);
												break;
											case 2:
												forwardMsginfo(msgInfo);
												break;
											}
										}
									}).showDialog();
						} else {
							// Every other state offers delete and forward.
							new ListViewDialog(MessageActivity.this,
									R.string.choose_action, R.array.del,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												itemLongClickDelete(msgInfo);
												break;
											case 1:
												forwardMsginfo(msgInfo);
												break;
											}
										}
									}).showDialog();
						}

					}
				}
			}
			else if (messageType == MessageType.PUSH_TO_TALK) {
				ShareInfo shareInfo = msgInfo.getShareInfo();
				String filePath = shareInfo.getFilePath();
				boolean fileEixt = new File(filePath).exists();
				// A voice clip offers retry only when its file exists, it has no sender name, and
				// it is not sent, sending or waiting. Otherwise only delete is offered.
				if (fileEixt && (msgInfo.getSenderName() == null)
						&& (shareInfo.getTransferStatus() != TransferStatus.FILE_SEND_COMPLETE)
						&& (shareInfo.getTransferStatus() != TransferStatus.FILE_SENDING)
						&& (shareInfo.getTransferStatus() != TransferStatus.FILE_SEND_WAIT)) {
					new ListViewDialog(MessageActivity.this,
							R.string.choose_action, R.array.retry_or_delete,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										itemLongClickRetry(msgInfo);
										break;
									case 1:
										itemLongClickDelete(msgInfo);
										break;
									}
								}
							}).showDialog();
				} else {
					new ListViewDialog(MessageActivity.this,
							R.string.choose_action, R.array.delete,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										itemLongClickDelete(msgInfo);
										break;
									}
								}
							}).showDialog();
				}
			}
		}

	};

	/**
	 * Opens a location message. The text after the maps URL prefix is split at the comma: the
	 * first number is used as longitude and the second as latitude. For example "...?q=116.3,39.9"
	 * gives latitude 39.9 and longitude 116.3.
	 */
	private ImMsgAdapterCursor.OnItemClickListener onMapClickListener = new ImMsgAdapterCursor.OnItemClickListener() {
		@Override
		public void onClick(final MessageInfo msgInfo) {
			popupWin.close();
			String messageContent = msgInfo.getContent();
			if (null != messageContent
					&& messageContent.startsWith("http://maps.google.com/?q=")) {
				String nauticaStr = messageContent.replace(
						"http://maps.google.com/?q=", "");
				double[] nautica = new double[2];
				try {
					String[] parts = nauticaStr.split(",");
					nautica[0] = Double.parseDouble(parts[0]);
					nautica[1] = Double.parseDouble(parts[1]);
				} catch (Exception e) {
					e.printStackTrace();
					nautica[0] = 0;
					nautica[1] = 0;
				}

				// When checkMapActivity reports true, the in-app location screen opens in view
				// mode. Otherwise the message manager shows the point itself.
				if (mMsgManager.checkMapActivity()) {
					Intent intent = new Intent();
					intent.setClass(MessageActivity.this,
							SelectLocationActivity.class);
					intent.putExtra("is_location_view", true);
					intent.putExtra("latitude", nautica[1]);
					intent.putExtra("longitude", nautica[0]);
					startActivity(intent);
				} else {
					mMsgManager.getLocationOnMap(nautica[1], nautica[0]);
				}
			}
		}
	};

	/**
	 * Opens the image viewer when the image was fully received, when the message has no sender
	 * name, or when the share's file type is "iconfile".
	 */
	private ImMsgAdapterCursor.OnItemClickListener imageListener = new ImMsgAdapterCursor.OnItemClickListener() {
		@Override
		public void onClick(final MessageInfo msgInfo) {
			popupWin.close();
			ShareInfo shareInfo = msgInfo.getShareInfo();
			if (TransferStatus.IMAGE_RECVICER_RECEIVE_COMPLETE == shareInfo
					.getTransferStatus()
					|| msgInfo.getSenderName() == null
					|| (!TextUtils.isEmpty(shareInfo.getFileType()) && shareInfo
							.getFileType().equals("iconfile")))
				FileTransUtils.displayImage(MessageActivity.this,
						shareInfo.getFilePath(), msgInfo.getId(),
						msgInfo.getConversationId());
		}
	};

	/**
	 * Stored (id != 0) text, SMS and location messages get a menu, except while the adapter is in
	 * delete mode. States 3, 8 and 11 add a resend entry. Copy replaces "&nbsp;" with a space.
	 */
	private ImMsgAdapterCursor.OnItemClickListener itemLongClickListener = new ImMsgAdapterCursor.OnItemClickListener() {
		public void onClick(final MessageInfo msgInfo) {
			popupWin.close();
			final long msgId = msgInfo.getId();
			final MessageType messageType = msgInfo.getType();
			// States 3, 8 and 11 select the menu that includes resend, so its entries shift: 0
			// copy, 1 delete, 2 resend, 3 forward. The other menu is 0 copy, 1 delete, 2 forward.
			boolean isSendSuccess = msgInfo.getstate() != 3
					&& msgInfo.getstate() != 8
					&& msgInfo.getstate() != 11;
			// Messages with id 0 have no stored row yet, so copy and delete would have nothing to
			// act on. Delete mode in the adapter suppresses the menu.
			if (!msgAdapter.ismIsInDelView() && msgId != 0
					&& (messageType == MessageType.IM
					|| messageType == MessageType.SMS
					|| messageType == MessageType.GEOGRAPHY)) {
				if (isSendSuccess) {
					new ListViewDialog(MessageActivity.this,
							R.string.choose_action, R.array.del_or_copy,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										LoggerUtil
												.d("GEN",
														TAG,
														"itemLongClickListener.onClick()",
														"case 0copy msgId:"
																+ msgId);
										mClipBoard.setText(msgInfo
												.getContent().replace("&nbsp;",
														" "));
										break;
									case 1:
										itemLongClickDelete(msgInfo);
										break;
									case 2:
										forwardMsginfo(msgInfo);
										break;
									}
								}
							}).showDialog();

				} else {
					new ListViewDialog(MessageActivity.this,
							R.string.choose_action,
							R.array.del_or_copy_or_resend,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										AnalysisManager
												.getInstance()
												.sendAnalysisEvent(
														"message",
														"btn_message_copy");

										mClipBoard.setText(msgInfo
												.getContent().replace("&nbsp;",
														" "));
										break;
									case 1:
										itemLongClickDelete(msgInfo);
										break;
									case 2:
										// Resending into a group chat over IM uses the same rules
										// as sendMsg. At least one participant must be online and
										// the group session must be connected, otherwise a toast
										// explains why and nothing is sent.
										if (conversationInfo.getType() == MessageSessionType.OnetoN
												&& !isUseSMS) {
											boolean hasOneOnline = false;
											for (int i = 0; i < lstParticipantInfo
													.size(); i++) {
												if ((lstParticipantInfo.get(i)
														.getStatus() == ParticipantStatus.Online)) {
													hasOneOnline = true;
													LoggerUtil
															.d("GEN",
																	TAG,
																	"itemLongClickListener.DialogInterface.OnClickListener.onClick()",
																	"sendMsg Participant:"
																			+ lstParticipantInfo
																					.get(i));
													break;
												}
											}
											if (!hasOneOnline) {
												Toast toast = RCSToast
														.makeText(
																MessageActivity.this,
																R.string.im_group_no_participant_online,
																Toast.LENGTH_LONG);
												toast.setGravity(
														Gravity.BOTTOM
																| Gravity.CENTER_HORIZONTAL,
														0, 120);
												toast.show();
												return;
											}
										}
										if (!mSessionManager
												.isSessionConnected(conversationInfo)
												&& conversationInfo.getType() == MessageSessionType.OnetoN
												&& !isUseSMS) {
											LoggerUtil
													.d("GEN",
															TAG,
															"itemLongClickListener.DialogInterface.OnClickListener.onClick()",
															"sendMsg Session is not Connected");
											Toast toast = RCSToast
													.makeText(
															MessageActivity.this,
															R.string.im_group_chat_session_realse,
															Toast.LENGTH_LONG);
											toast.setGravity(
													Gravity.BOTTOM
															| Gravity.CENTER_HORIZONTAL,
													0, 120);
											toast.show();
											return;
										}
										// Resend hands the existing MessageInfo back to the send
										// processor instead of building a new message.
										messageSendProcessor.reSendMsg(msgInfo,
												conversationInfo);
										AnalysisManager
												.getInstance()
												.sendAnalysisEvent(
														"message",
														"btn_message_retry");
										break;
									case 3:
										forwardMsginfo(msgInfo);
										break;
									}
								}
							}).showDialog();
				}
			}
		}
	};

	/**
	 * Starts the friend picker with the message to forward. IM and SMS pass their text, images
	 * pass the file path, and voice clips pass the path and duration. Other types carry no content
	 * extra. Without network only a toast is shown.
	 */
	private void forwardMsginfo(MessageInfo msgInfo) {
		if (ConnectManager.getInstance().isNetAvailable()) {
			AnalysisManager.getInstance().sendAnalysisEvent(
					"message", "btn_message_forward");
			// Empties the participant list before leaving. onResume's refreshConversation loads it
			// again from the store when the user comes back.
			lstParticipantInfo.clear();
			Intent selectintent = new Intent(MessageActivity.this,
					IMSelectFriendActivity.class);
			selectintent.putExtra("IM_FOWARD_MSG_TYPE", msgInfo.getType());
			selectintent.putExtra("IM_FOWARD_CURRENT_PEER_NUMBER", phoneNum);
			if (msgInfo.getType() == MessageType.IM) {
				selectintent
						.putExtra("IM_FOWARD_MSG_CONTENT", msgInfo.getContent());
			} else if (msgInfo.getType() == MessageType.ImageShare) {
				selectintent.putExtra("IM_FOWARD_MSG_CONTENT", msgInfo
						.getShareInfo().getFilePath());
			} else if (msgInfo.getType() == MessageType.PUSH_TO_TALK) {
				selectintent.putExtra("IM_FOWARD_MSG_CONTENT", msgInfo
						.getShareInfo().getFilePath());
				selectintent.putExtra("IM_FOWARD_PTT_DURATION", msgInfo
						.getShareInfo().getFileDuration());
			} else if (msgInfo.getType() == MessageType.SMS) {
				selectintent
						.putExtra("IM_FOWARD_MSG_CONTENT", msgInfo.getContent());
			}
			selectintent.putExtra("im_from_where", 4);
			selectintent.putExtra("key_show_member", false);
			startActivity(selectintent);
		} else {
			ConnectManager.getInstance().showNetworkToast();
		}
	}

	/**
	 * Retries a failed file, image or voice transfer. It needs network and the local file. The
	 * retry goes to the manager that owns the message type, and other types are ignored.
	 */
	private void itemLongClickRetry(MessageInfo msgInfo) {
		if (msgInfo != null) {
			AnalysisManager.getInstance().sendAnalysisEvent(
					"message", "btn_message_retry");
			if (!ConnectManager.getInstance().isNetAvailable()) {
				Toast toast = RCSToast.makeText(MessageActivity.this,
						R.string.im_network_unavailable, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);
				toast.show();
			} else {
				ShareInfo shareInfo = msgInfo.getShareInfo();
				String filePath = shareInfo.getFilePath();
				boolean fileEixt = new File(filePath).exists();
				if (!fileEixt) {
					Toast toast = RCSToast.makeText(MessageActivity.this,
							R.string.im_imageshare_notexit, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 120);
					toast.show();

				} else if (msgInfo.getType() == MessageType.ImageShare) {
					ImImageShareManager.getInstance().retry(msgInfo);
				} else if (msgInfo.getType() == MessageType.Share) {
					FileTransMsgManager.getInstance().retry(msgInfo);
				} else if (msgInfo.getType() == MessageType.PUSH_TO_TALK) {
					PushToTalkManager.getInstance().retry(msgInfo);
				}
			}
		}
	}

	/**
	 * Type-specific cleanup runs first. The file and image managers delete their share records,
	 * and a voice clip is stopped through the adapter. The message row is then deleted by id, and
	 * the content observers refresh the list.
	 */
	private void itemLongClickDelete(MessageInfo msgInfo) {
		AnalysisManager.getInstance().sendAnalysisEvent(
				"message", "btn_message_delete");

		if (msgInfo != null) {
			if (msgInfo.getType() == MessageType.Share) {
				FileTransMsgManager.getInstance().deleteMessage(msgInfo);
			} else if (msgInfo.getType() == MessageType.ImageShare) {
				ImImageShareManager.getInstance().deleteMessage(msgInfo);
			} else if (msgInfo.getType() == MessageType.PUSH_TO_TALK) {
				msgAdapter.onDelete(msgInfo);
			}
			mMsgManager.delMsgById(msgInfo.getId());
		}
	}

	/**
	 * Cancels an outgoing image only while it is still sending or waiting. The state is checked
	 * again because the transfer may have finished between showing the menu and the tap.
	 */
	private void itemLongClickCancel(MessageInfo msgInfo) {
		if (msgInfo != null) {
			if (msgInfo != null) {
				ShareInfo shareInfo = msgInfo.getShareInfo();
				if ((shareInfo.getTransferStatus() != TransferStatus.IMAGE_SENDER_SENDING)
						&& (shareInfo.getTransferStatus() != TransferStatus.IMAGE_SENDER_WAIT)) {
					LoggerUtil.d("IM", TAG,
							"itemLongClickCancel",
							"Image transferStatus :"
									+ shareInfo.getTransferStatus());
					return;
				}
			}

			if (msgInfo.getType() == MessageType.ImageShare) {
				ImImageShareManager.getInstance().cancelSendingMessage(msgInfo);
			}
		}
	}

	private View.OnClickListener onClick_Camera = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			AnalysisManager.getInstance().sendAnalysisEvent(
					"message", "btn_message_camera");

			openCamera();
		}

	};
	private View.OnClickListener onClick_Photo = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			AnalysisManager.getInstance().sendAnalysisEvent(
					"message", "btn_message_photolib");
			sharePicture();
		}
	};

	/**
	 * Request codes: 15 camera capture (openCamera), 14 gallery pick (sharePicture), 18 confirmed
	 * image path, 17 location, 10 file name, 12 video URI. A cancelled or failed camera capture
	 * clears the camera adapter's pending state.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LoggerUtil.d("IM", TAG,
				"onActivityResult", "requestCode=" + requestCode
						+ " resultCode=" + resultCode);
		if (resultCode != RESULT_OK) {
			if (15 == requestCode) {
				camerAdapter.clear();
			}
		} else {
			switch (requestCode) {
			case 18:
				if (data != null) {
					String imageConfirmedPath = data
							.getStringExtra("imageConfirmedPath");
					// saveConversation runs before every media send so a new conversation is
					// stored, and gets its id, before the message refers to it.
					saveConversation();
					ImImageShareManager.getInstance().sendImage(
							conversationInfo, imageConfirmedPath, false);
				}
				break;
			case 15:
				// The camera result is read from camerAdapter rather than the intent. Its URI
				// survives recreation through onSaveInstanceState and onRestoreInstanceState.
				String imagePath = camerAdapter.getImagePath();
				if (imagePath == null) {
					Toast toast = RCSToast.makeText(getApplicationContext(),
							getString(R.string.get_iamge_failed),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 120);
					toast.show();
				} else {
					saveConversation();
					ImImageShareManager.getInstance().sendImage(
							conversationInfo, imagePath, true);
				}
				break;
			case 14:
				if (data == null) {
					Toast toast = RCSToast.makeText(getApplicationContext(),
							getString(R.string.get_iamge_failed),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 120);
					toast.show();
					break;
				}

				if (data.getData() != null) {
					imageUri = data.getData();
					String dataType = getContentResolver().getType(imageUri);
					// Accepted: a MIME type containing "image/" but not "image/gif", or a null or
					// non-gif type whose URI string FileTransUtils.isImageFile accepts.
					// "image/png" passes and "image/gif" is rejected with the wrong-type toast.
					if ((dataType != null && dataType.contains("image/") && !dataType
							.contains("image/gif"))
							|| ((dataType == null || !dataType.contains("image/gif"))
							&& FileTransUtils.isImageFile(imageUri.toString()))) {

						String realPath = UIUtity.getPath(this, imageUri);
						File file = new File(realPath);
						boolean exists = file.exists();
						LoggerUtil.d("IS", TAG, "onActivityResult", "imageUri="
								+ imageUri + ",exists=" + exists);
						// The content URI must resolve to an existing local path, because the
						// transfer managers work on file paths.
						if (TextUtils.isEmpty(realPath) || !exists) {
							Toast toast = RCSToast.makeText(
									getApplicationContext(),
									getString(R.string.get_iamge_failed),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.BOTTOM
									| Gravity.CENTER_HORIZONTAL, 0, 120);
							toast.show();
							break;
						}
						// A file still being received by either transfer manager is refused, so a
						// partial file is not sent.
						if (FileTransMsgManager.getInstance()
								.checkFileIsReceiving(realPath)
								|| ImImageShareManager.getInstance()
										.checkFileIsReceiving(realPath)) {
							Toast toast = RCSToast
									.makeText(
											this,
											realPath
													+ " "
													+ getString(R.string.file_is_receiving_not_complete),
											Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.BOTTOM
									| Gravity.CENTER_HORIZONTAL, 0, 120);
							toast.show();
							break;
						}
						// The picked image is handed to confirmImage instead of being sent
						// directly.
						FileTransUtils
								.confirmImage(MessageActivity.this, realPath);
					} else {
						Toast toast = RCSToast.makeText(
								getApplicationContext(),
								getString(R.string.type_wrong),
								Toast.LENGTH_LONG);
						toast.setGravity(
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
								120);
						toast.show();
						break;
					}
				} else {
					Toast toast = RCSToast
							.makeText(getApplicationContext(),
									getString(R.string.get_iamge_failed),
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 120);
					toast.show();
					break;

				}
				break;
			case 17:
				if (data == null) {
					Toast toast = RCSToast.makeText(getApplicationContext(),
							getString(R.string.get_location_failed),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 120);
					toast.show();
					break;
				}
				String locationContent = data
						.getStringExtra("ShareLocationContent");
				LoggerUtil.d("Location", TAG, "onActivityResult",
						"REQUEST_CODE_LOCATION locationContent="
								+ locationContent);
				// A null location string sends nothing.
				if (locationContent == null) {
				} else {
					// The location goes out as a GEOGRAPHY message whose text is the maps URL
					// prefix plus the returned content. onMapClickListener parses that same format
					// back.
					messageInfo = new MessageInfo();
					messageInfo = new MessageInfo(new Date(), "");
					messageInfo.setType(MessageType.GEOGRAPHY);
					messageInfo.setConversationId(conversationInfo.getId());
					messageSendProcessor.sendLocation(conversationInfo,
							MessageType.GEOGRAPHY,
							"http://maps.google.com/?q=" + locationContent,
							messageInfo);
				}
				break;
			case 10:
				if (data == null) {
					Toast toast = RCSToast.makeText(getApplicationContext(),
							getString(R.string.get_file_failed),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 120);
					toast.show();
					break;
				}
				String fileName = data.getStringExtra("fileName");
				// A missing "fileName" extra sends nothing, and no toast is shown for it.
				if (fileName != null) {
					saveConversation();
					FileTransUtils.prepareSendFile(MessageActivity.this,
							conversationInfo, fileName);
				}
				break;
			case 12:
				if (data != null) {
					Uri uri = data.getData();
					// A video URI that does not resolve to a path sends nothing.
					String videoPath = UIUtity.getRealPathFromURI(this, uri);
					if (videoPath != null) {
						saveConversation();
						FileTransUtils.prepareSendFile(MessageActivity.this,
								conversationInfo, videoPath);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Hands a recorded clip and its duration in seconds to FileTransUtils for sending in the given
	 * conversation.
	 */
	private void sendPushToTalk(MessageConversationInfo conversationInfo,
			String fileName, long fileDuration) {
		LoggerUtil.d("GEN", TAG,
				"sendPushToTalk()", "conversationInfo=" + conversationInfo
						+ ",fileName=" + fileName + ",fileDuration="
						+ fileDuration);
		FileTransUtils.prepareSendPushToTalk(conversationInfo, fileName,
				fileDuration);
	}

	@Override
	public void onCancel(long sessionId) {
	}

	/**
	 * The order matters. camerAdapter must exist before onRestoreInstanceState runs. Views and
	 * messageSendProcessor must exist before initDateWithIntent, which can call openTalk and use
	 * the processor. ability is read only after initDateWithIntent has set phoneNum.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtil.d("GEN", TAG, "onCreate()",
				null);
		super.onCreate(savedInstanceState);
		camerAdapter = new CameraAdapter(MessageActivity.this);
		setContentView(R.layout.contact_message);
		mQueryHandler = new MessageListQueryHandler(getContentResolver());
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		isIPSMSOptionsOpen = ConfigurationManager.getInstance()
				.isSupportSMS();
		initChatMenu();
		findViews();
		initPTTViews();
		initIsPaidPopupWindow();
		initIsPaidSharedPreferences();
		initMessageSendProcessor();
		initDateWithIntent();
		setSeeContactNotice();
		setImCall();
		ability = UIUtity.getAbilityByPhoneNumber(phoneNum);
		mContentResolver = getContentResolver();

		setView();
		initTip();
		setListener();

		// InputingTips looks up its views when constructed, so it must come after setContentView.
		inputingTips = new InputingTips();

		messageSendProcessor.updateImAbility();

		mAbilityManager = AbilityManager.getInstance(getApplicationContext());
		registCallReceiver();
		mAbilityManager.addNotifyListener(this);
		PushToTalkManager.getInstance().addEventListener(msgAdapter);

		messageSendProcessor.doSearchAblility(null, false);

		popupWin = new IPopupMenu(this);

		// Headset plug changes are forwarded to the push-to-talk adapter for as long as the
		// activity exists. onDestroy unregisters the receiver.
		mHeadsetStateReceiver = new HeadsetStateReceiver();
		registerReceiver(mHeadsetStateReceiver, new IntentFilter(
				"android.intent.action.HEADSET_PLUG"));
	}

	private void initChatMenu()
	{
	}

	public void initMessageSendProcessor() {
		messageSendProcessor = new MessageSendProcessor(this);
	}

	/**
	 * Returns false when the peer's status is Offline, or when the status is unknown and ability
	 * is 0. Every other case, including an unknown status with a nonzero ability, counts as
	 * online.
	 */
	private boolean isPhoneOnline() {
		com.chinamobile.cmi.jego.bean.buddy.Status status = UIUtity.getStatusByNumIncStranger(phoneNum);
		LoggerUtil.e("GEN", TAG,
				"isPhoneOnline()", "isPhone OnLine status=" + status);
		if (status == com.chinamobile.cmi.jego.bean.buddy.Status.Offline
				|| (status == null && ability == 0)) {
			return false;
		}
		return true;
	}

	/**
	 * An incoming VoIP or CS call broadcast posts what-code 0 (STOP_PTT_WHAT) to mHandler, which
	 * stops a running recording and sends it. The permission limits which senders can deliver
	 * these broadcasts.
	 */
	private void registCallReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cienet.voip.incomingcall");
		intentFilter.addAction("com.cienet.cs.incomingcall");
		registerReceiver(callReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
	}

	/**
	 * Switches to the push-to-talk bar. The peer must be an RCS user, checkOperate must allow
	 * PUSH_TO_TALK, and an SD card must be present. During a call only a toast is shown. On
	 * success the emoji grid and keyboard are hidden and the input type is stored as VOICE_CHAT.
	 */
	private void openTalk() {
		if (isRCSUser
				&& checkOperate(MessageType.PUSH_TO_TALK) && hasSDcard()) {
			
			if (ImImageShareManager.getInstance().isOnCalling()) {
				Toast toast = RCSToast.makeText(MessageActivity.this, getResources().getString(R.string.im_ptt_oncalling),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,120);
				toast.show();
			} else {
				if (gvFace.isShown()) {
					gvFace.setVisibility(View.GONE);
				}
				PushToTalkManager.getInstance().setOnNotify(this);
				isOnPushToTalk = true;
				animTopToBottom(mBottomLayout);
				animBottomToTop(pttBottomView);
				UIUtity.hideSoftInputMethod(MessageActivity.this);
				updateConversationInputType();
			}

		}
	}
	
	
	private BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LoggerUtil.d("GEN", TAG,
					"callReceiver.onReceive()", "action=" + action);
			if ("com.cienet.voip.incomingcall".equals(action)
					|| "com.cienet.cs.incomingcall".equals(action)) {
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	private InputingTips inputingTips;

	private Uri imageUri;

	private AbilityManager mAbilityManager;

	private int msgType;

	private TextView tvMsgUnreadCountShower;

	private int mUnreadMsgCount;

	/**
	 * Static, so the last menu-key time is shared by every instance. The first press only records
	 * the time. A later press more than 200 ms after the recorded time is consumed. A quicker
	 * press restarts the timer. The menu key is not passed to super here.
	 */
	private static long timer = 0;

	private static final long LONG_PRESS_TIME = 200;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		popupWin.close();
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (timer == 0) {
				timer = System.currentTimeMillis();
			} else {
				if (System.currentTimeMillis() - timer > LONG_PRESS_TIME) {
					result = true;
				} else {
					timer = System.currentTimeMillis();

				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK && gvFace.isShown()) {
			gvFace.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Menu key-up is reported as unhandled without reaching super, matching onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			result = false;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		item.getItemId();
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * The button labelled "yes" is set as the negative button and opens settings for dailogType 0
	 * (location) or 1 (wireless). The "no" button only cancels the dialog.
	 */
	public void locationDialog(String message, final int dailogType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = getApplicationContext()
				.getString(R.string.map_title);
		String yes = getApplicationContext().getString(R.string.yes);
		String no = getApplicationContext().getString(R.string.no);

		builder.setMessage(message)
				.setTitle(title)
				.setNegativeButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (dailogType == 0) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						} else if (dailogType == 1) {
							Intent intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
						}
					}
				})
				.setPositiveButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Sends a GEOGRAPHY message with empty text through the send processor for the current
	 * conversation.
	 */
	public void sendLocation() {
		messageInfo = new MessageInfo();
		messageInfo = new MessageInfo(new Date(), "");
		messageInfo.setType(MessageType.GEOGRAPHY);
		messageInfo.setConversationId(conversationInfo.getId());
		messageSendProcessor.sendMsg(messageInfo, conversationInfo);
	}

	/**
	 * The progress dialog is created once and reused. Cancelling it also stops the location lookup
	 * in messageSendProcessor.
	 */
	public void showLocProgressDialog() {
		if (mDialog == null) {
			mDialog = new RCSProgressDialog(MessageActivity.this);
			mDialog.setMessage(getString(R.string.message_location_obtaining));
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
					messageSendProcessor.stopLocation();
				}
			});
		}
		if (!mDialog.isShowing())
			mDialog.show();
	}

	public void dismissProgressDialog() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	/**
	 * Shows the no-SD-card toast when storage is missing and returns false.
	 */
	private boolean hasSDcard() {
		boolean isHasSDcard = true;
		if (!FileUtils.isHasSDCard()) {
			isHasSDcard = false;
			Toast toast = RCSToast.makeText(MessageActivity.this,
					R.string.noSDcard, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
			toast.show();
		}
		return isHasSDcard;
	}

	/**
	 * Opens the system content picker for images. The result returns under request code 14.
	 */
	public void sharePicture() {
		if (checkOperate(MessageType.ImageShare)) {

			if (!FileUtils.isHasSDCard()) {
				Toast toast = RCSToast.makeText(MessageActivity.this,
						R.string.noSDcard, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);
				toast.show();
			} else {

				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 14);
			}
		}
	}

	/**
	 * Builds participants from phone numbers and appends them to lstParticipantInfo. Numbers with
	 * no URI are skipped and duplicates by URI are added once. More than one participant makes a
	 * group conversation. For example ["a", "a"] yields one participant and a one-to-one
	 * conversation.
	 */
	private void addConversation(List<String> lstPhoneNum) {

		displayName = "";
		String contactImUri = "";
		for (String tempPhoneNum : lstPhoneNum) {
			contactImUri = URIHelper.genertateAUri(tempPhoneNum);
			if (contactImUri == null || "".equals(contactImUri)) {
				continue;
			}
			LoggerUtil.d("GEN", TAG,
					"addConversation()", "contactImUri = " + contactImUri);
			String contactName = ContactManager.getInstance()
					.getDisplayNameByPhoneNumber(tempPhoneNum);

			ParticipantInfo participantInfo = new ParticipantInfo(
					contactImUri, contactName);
			boolean isExist = false;
			if (lstParticipantInfo.size() > 0) {
				for (int j = 0; j < lstParticipantInfo.size(); j++) {
					if (participantInfo.getURI().equals(
							lstParticipantInfo.get(j).getURI())) {
						isExist = true;
						break;
					}
				}
			}
			if (!isExist) {
				lstParticipantInfo.add(participantInfo);
			}

		}

		conversationInfo = new MessageConversationInfo(
				lstParticipantInfo.size() > 1 ? MessageSessionType.OnetoN
						: MessageSessionType.OnetoOne);
		conversationInfo.setParticipants(lstParticipantInfo);
		conversationInfo.setDisplayName("");
		displayName = UIUtity.getConversationDipName(lstParticipantInfo);

	}

	private void addToContact() {
		if (phoneNum != null && phoneNum.length() > 0) {
			Intent newContactIntent = new Intent(MessageActivity.this,
					ContactEditorActivity.class);
			newContactIntent.putExtra("is_new_contact", true);
			newContactIntent.putExtra("is_add_new_phone_number", phoneNum);
			newContactIntent
					.setAction("com.chinamobile.cmi.jego.contact_add_other");
			startActivity(newContactIntent);
			isContactInfoInvalid = true;
		}
	}

	/**
	 * Cancels the status-bar notification only when it belongs to this conversation, so
	 * notifications for other chats stay.
	 */
	private void cancelNotification() {
		if (RCSApplication.getCurrentNotifyConversationId() == conversationInfo
				.getId()) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(RCSApplication.getCurrentNotifyId());
		}
	}

	/**
	 * Builds a single-participant list for phoneNum and asks the message manager for the matching
	 * conversation. The locally built conversationInfo is then replaced by the manager's result.
	 * The service number gets the localized service name as its display name.
	 */
	private void getConversationByPhone() {


		if (lstParticipantInfo.size() != 0) {
			lstParticipantInfo.clear();
		}
		String contactImUri = URIHelper.genertateAUri(phoneNum);
		if (phoneNum.equals("" + ConfigurationManager.getInstance().getRicoNumber())
				&& !TextUtils.isEmpty(ConfigurationManager.getInstance().getRicoNumber())) {
			displayName = RCSApplication.getInstance().getString(
					R.string.rico_service);
		}
		ParticipantInfo participantInfo = new ParticipantInfo(contactImUri,
				displayName);
		lstParticipantInfo.add(participantInfo);
		conversationInfo = new MessageConversationInfo(
				lstParticipantInfo.size() > 1 ? MessageSessionType.OnetoN
						: MessageSessionType.OnetoOne);
		conversationInfo.setParticipants(lstParticipantInfo);
		conversationInfo.setDisplayName("");
		conversationInfo = mMsgManager
				.getMessageConversationInfo(lstParticipantInfo);
		// The conversation returned by the manager is treated as stored, so saveConversation will
		// not add it again.
		isCreatConversation = true;
		LoggerUtil.d("GEN", TAG,
                "getConversationByPhone()", " conversationInfo :"+
		conversationInfo.getId());
	}

	public ListView getListView() {
		return lvMsgRecord;
	}

	public ImMsgAdapterCursor getListViewAdapter() {
		return msgAdapter;
	}

	public MessageConversationInfo getMessageConversationInfo() {
		return conversationInfo;
	}

	private PopupWindow mTimerPopupWin;

	/**
	 * Longest recording in seconds. mRunnable stops and sends the clip once the counter reaches
	 * it.
	 */
	private static final short MAX_RECORD_DURATION = 60;

	private View tvBackToList;

	private boolean mCancelRecord = false;

	private long mRecordDuration;

	private String mRecordFilePath;

	/**
	 * Touch handling for the record button. Down starts recording when the network is available.
	 * Move updates the cancel icon and mCancelRecord. Up discards, swipes back or sends. It
	 * returns false so the button's own handling still runs.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			popupWin.close();
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (checkNetwork()) {
					startRecordNew();
					y_down = (int) event.getRawY();
					downTime = System.currentTimeMillis();
				}
				break;

			case MotionEvent.ACTION_MOVE: {
				LoggerUtil.d("PTT", TAG, "mOnTouchListener.onTouch()",
						"MotionEvent.ACTION_MOVE");
				// Moves are only tracked while a recording is running.
				if (mContinueRecord) {
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					int[] location = new int[2];
					btnRecord.getLocationOnScreen(location);
					int width = btnRecord.getWidth();
					int height = btnRecord.getHeight();
					// The cancel icon is highlighted when the finger is more than 10 px right of
					// the button's right edge and vertically between 35 px below its top and its
					// bottom.
					if (x > location[0] + width + 10 && y < location[1] + height
							&& y > location[1] + 35) {
						sendImageOrBreakRecord
								.setImageResource(R.drawable.d_black_im_cancel_send_ptt_pressed);
					} else {
						sendImageOrBreakRecord
								.setImageResource(R.drawable.d_black_im_cancel_send_ptt_selector);
					}
					sendImageOrBreakRecord.getLocationOnScreen(location);
					width = sendImageOrBreakRecord.getWidth();
					height = sendImageOrBreakRecord.getHeight();
					// mCancelRecord is true only while the finger is inside the cancel icon's
					// bounds, which makes updateTime show the cancel text and background.
					if (x < location[0] + width && x > location[0]
							&& y < location[1] + height && y > location[1]) {
						mCancelRecord = true;
					} else {
						mCancelRecord = false;
					}
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				mCancelRecord = false;
				pttText.setText(R.string.im_talk_push_to_record);
				sendImageOrBreakRecord
						.setImageResource(R.drawable.d_black_im_picture_selector);
				LoggerUtil.d("PTT", TAG, "mOnTouchListener.onTouch()",
						"===============MotionEvent.ACTION_UP in PTT,mRecordDuration: "
								+ mRecordDuration);
				int posX = (int) event.getRawX();
				int posY = (int) event.getRawY();
				int[] outLoc = new int[2];
				sendImageOrBreakRecord.getLocationOnScreen(outLoc);
				int width = sendImageOrBreakRecord.getWidth();
				int height = sendImageOrBreakRecord.getHeight();
				long touchInterval = (System.currentTimeMillis() - downTime);
				// Releasing inside the cancel icon discards the recording.
				if (posX < outLoc[0] + width && posX > outLoc[0]
						&& posY < outLoc[1] + height && posY > outLoc[1]) {
					breakRecordNew();
				} else if (Math.abs(y_down - posY) > 30
						&& touchInterval < ACCEPTABLE_HOLD_TIME) {
					// a quick vertical swipe cancels the recording and goes back to text input
					breakRecordNew();
					back2Chat();
				} else {
					// Any other release sends the clip, subject to the minimum hold and duration
					// checks in stopRecordNew.
					stopRecordNew();
				}
				break;
			}
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Returns from push-to-talk to text input: swaps the bottom bars, stops the voice animation,
	 * shows the keyboard and stores the new input type.
	 */
	private void back2Chat() {
		animTopToBottom(pttBottomView);
		animBottomToTop(mBottomLayout);
		stopPttVoiceView();
		onSwitchToTextClicked();
		updateConversationInputType();

	}

	/**
	 * Hides the view at once, without any animation.
	 */
	private void animTopToBottom(View view) {
		view.setVisibility(View.GONE);

	}

	private void animBottomToTop(View view) {
		view.setVisibility(View.VISIBLE);
	}

	private boolean mContinueRecord = false;

	private static final int STOP_PTT_WHAT = 0;

	private static final long UPDATE_TIME_INTERVAL = 1000;

	private TextView pttText;

	/**
	 * Starts one recording. The mContinueRecord check stops a second start while one is running.
	 * The clip is written as "<current ms>.amr" under the configured storage folder's Push_To_Talk
	 * directory.
	 */
	private void startRecordNew() {
		if (hasSDcard()) {
			if (ImImageShareManager.getInstance().isOnCalling()) {
				Toast toast = RCSToast.makeText(MessageActivity.this,
						getResources().getString(R.string.im_ptt_oncalling),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);
				toast.show();
			} else {
				if (mContinueRecord == false) {
					mRecordDuration = 0;
					mTouchHoldTime = System.currentTimeMillis();
					msgAdapter.stopAllPtt(true);
					mContinueRecord = true;
					String fileName = Long.toString(System.currentTimeMillis())
							+ ".amr";
					mRecordFilePath = ConfigurationManager.getInstance()
							.getFileStoredLocation()
							+ File.separator
							+ "Push_To_Talk"
							+ File.separator + fileName;
					File file = new File(mRecordFilePath);
					// A missing directory is created through FileUtils.createNoMediaFile before
					// the recorder writes into it.
					if (!file.getParentFile().exists()) {
						FileUtils.createNoMediaFile(file.getParentFile());
					}
					mRecordDuration = 0;
					// Removing pending ticks before posting keeps a single tick chain running.
					mHandler.removeCallbacks(mRunnable);
					PushToTalkAdapterNew.getInstance().rec4PttStart(
							mRecordFilePath);
					mHandler.postDelayed(showPopoWin, 0);
					// The first tick comes 1300 ms after the press, then one every 1000 ms. A
					// release before the first tick leaves mRecordDuration at 0.
					mHandler.postDelayed(mRunnable, 1300);
				}
			}
		}
	}

	/**
	 * Prepares the timer popup on the UI thread: resets the counter text, switches the icon to
	 * cancel and starts the voice animation.
	 */
	private Runnable showPopoWin = new Runnable() {
		@Override
		public void run() {
			tvEndTime.setText("0''");
			pttText.setText(R.string.im_talk_recording);
			sendImageOrBreakRecord
					.setImageResource(R.drawable.d_black_im_cancel_send_ptt_selector);
			RCSToast.cancelVoiceChatText();
			mPttWaterView.startBlink();
			mTimerPopupWin.showAtLocation(
					(View) findViewById(R.id.contact_message_layout_root),
					Gravity.CENTER, 0, 19);
		}
	};

	/**
	 * Each tick adds one second while recording and below 60. Tick 60 shows the "exceeds" text.
	 * The next tick sees 60, so the clip is stopped and sent about 61.3 s after the press.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (mContinueRecord == true && mRecordDuration < MAX_RECORD_DURATION) {
				mRecordDuration++;
				updateTime(mRecordDuration);
				mHandler.postDelayed(mRunnable, UPDATE_TIME_INTERVAL);
			} else if (mRecordDuration >= MAX_RECORD_DURATION) {
				mHandler.removeCallbacks(mRunnable);
				LoggerUtil
						.d("PTT",
								TAG,
								"mRunnable.run()",
								"===============mRecordDuration >= MAX_RECORD_DURATION in PTT mRecordDuration: "
										+ mRecordDuration);

				pttText.setText(R.string.im_talk_push_to_record);
				sendImageOrBreakRecord
						.setImageResource(R.drawable.d_black_im_picture_selector);
				stopRecordNew();

			} else {
				// Recording has ended (mContinueRecord false), so the chain stops.
				mHandler.removeCallbacks(mRunnable);
			}
		}
	};

	private long mTouchHoldTime;

	/**
	 * Resets the popup background on every tick. For 1 to 60 it shows the cancel text, the
	 * "exceeds" text at 60, or "N''". Any other value dismisses the popup.
	 */
	private void updateTime(long secondCount) {
		pttBg.setBackgroundResource(R.drawable.sh_im_talk_bg);
		if (secondCount > 0 && secondCount <= MAX_RECORD_DURATION) {
			if (mCancelRecord == true) {
				pttBg.setBackgroundResource(R.drawable.sh_im_talk_bg_cancel);
				tvEndTime.setText(getString(R.string.im_talk_cancel_txt));
			} else {
				if (MAX_RECORD_DURATION == secondCount) {
					tvEndTime.setText(getString(R.string.im_talk_exceeds));
				} else {
					tvEndTime.setText(secondCount + "''");
				}
			}
		} else {
			if (mTimerPopupWin.isShowing()) {
				stopPttVoiceView();
				mTimerPopupWin.dismiss();
			}
		}
	}

	/**
	 * UI-thread handler for recording. What-code 0, sent by callReceiver on an incoming call,
	 * stops the running recording and sends it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case STOP_PTT_WHAT: {
				pttText.setText(R.string.im_talk_push_to_record);
				sendImageOrBreakRecord
						.setImageResource(R.drawable.d_black_im_picture_selector);
				stopRecordNew();
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Discards the current recording: stops the recorder, cancels pending ticks and deletes the
	 * file. It does nothing when no recording is running.
	 */
	private void breakRecordNew() {
		LoggerUtil.d("PTT", TAG, "breakRecordNew()", null);
		pttText.setText(R.string.im_talk_push_to_record);
		if (mContinueRecord == false) {
			LoggerUtil.d("PTT", TAG, "breakRecordNew()", "mContinueRecord="
					+ mContinueRecord);
			return;
		} else {
			stopPttVoiceView();
			mTimerPopupWin.dismiss();
			mHandler.removeCallbacks(showPopoWin);
			mHandler.removeCallbacks(mRunnable);
			mContinueRecord = false;
			if (mTimerPopupWin.isShowing()) {
				stopPttVoiceView();
				mTimerPopupWin.dismiss();
			}
			PushToTalkAdapterNew.getInstance().rec4PttStop();
			FileUtils.deleteFile(mRecordFilePath);
		}
	}

	/**
	 * Ends the recording and decides whether to send it. mTouchHoldTime becomes the press length
	 * in ms. A press under 300 ms or a duration under 1 s is dropped with a toast and its file
	 * deleted. For example, releasing at 1.0 s gives duration 0 and is dropped, while releasing at
	 * 2.5 s sends a 2-second clip.
	 */
	private void stopRecordNew() {
		LoggerUtil.d("PTT", TAG, "stopRecordNew()", "mRecordDuration="
				+ mRecordDuration + ",mRecordFilePath=" + mRecordFilePath);
		if (mContinueRecord == false) {
			LoggerUtil.d("PTT", TAG, "stopRecordNew()",
					"stopRecordNew mContinueRecord=" + mContinueRecord);
			return;
		}
		// The flag is cleared first so mRunnable and later stop or cancel calls see the recording
		// as ended.
		mContinueRecord = false;
		mHandler.removeCallbacks(showPopoWin);
		mHandler.removeCallbacks(mRunnable);

		mTouchHoldTime = System.currentTimeMillis() - mTouchHoldTime;

		if (mTimerPopupWin.isShowing()) {
			stopPttVoiceView();
			mTimerPopupWin.dismiss();
		}

		PushToTalkAdapterNew.getInstance().rec4PttStop();
		if (mTouchHoldTime < ACCEPTABLE_HOLD_TIME || mRecordDuration < 1) {
			Toast toast = RCSToast.makeVoiceChatText(
					this.getApplicationContext(),
					getString(R.string.keep_pressed_state),
					R.drawable.im_ptt_short_time, Toast.LENGTH_SHORT);
			toast.show();
			FileUtils.deleteFile(mRecordFilePath);
		} else {
			if (mRecordFilePath != null) {
				onSendPushTalk(mRecordFilePath, mRecordDuration);
			}
		}
		mRecordDuration = 0;
		// Leaves placeholder text; showPopoWin sets "0''" when the next recording starts.
		tvEndTime.setText("1");
	}

	/**
	 * Builds the full-width timer popup shown while recording and wires the record and
	 * back-to-text buttons.
	 */
	private void initPTTViews() {

		View timerView = getLayoutInflater().inflate(
				R.layout.layout_im_talk_timer, null);

		pttBg = (LinearLayout) timerView.findViewById(R.id.im_talk_bg);
		tvEndTime = (TextView) timerView.findViewById(R.id.im_talk_end_time);

		mTimerPopupWin = new PopupWindow(timerView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		btnRecord = (Button) findViewById(R.id.black_im_talk_record);
		btnRecord.setLongClickable(true);
		btnRecord.setClickable(true);
		btnRecord.setOnTouchListener(mOnTouchListener);

		pttText = (TextView) findViewById(R.id.black_im_talk_text);
		View chatButton = findViewById(R.id.talk_switcher);
		chatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWin.close();
				back2Chat();
				AnalysisManager.getInstance().sendAnalysisEvent(
						"message", "btn_message_textmode");
			}
		});
	}

	/**
	 * Watches the message and share tables, including descendant URIs. Any change runs
	 * startAsyncQuery again. unregisterCursorObserver removes both observers in onPause.
	 */
	private void registerSimChangeObserver() {
		mContentResolver.registerContentObserver(
				RCSTables.TMessage.CONTENT_URI, true, mObserver);
		mContentResolver.registerContentObserver(RCSTables.TShare.CONTENT_URI,
				true, shareObserver);
	}

	private boolean isInNewIntent = false;

	private ContentResolver mContentResolver;

	/**
	 * isInNewIntent stops callBackHandler from scrolling while the screen reinitialises. The
	 * previous conversation is checked for deletion first. With no extras the current conversation
	 * stays.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		LoggerUtil.d("GEN", TAG, "onNewIntent",
				null);
		isInNewIntent = true;
		super.onNewIntent(intent);
		checkMessageAndDelConversation();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			isInNewIntent = false;
		} else {
			setIntent(intent);
			initMessageSendProcessor();
			initDateWithIntent();
			setSeeContactNotice();
			setImCall();
			messageSendProcessor.updateImAbility();
			messageSendProcessor.doSearchAblility(null, false);
			isInNewIntent = false;
			initTip();
		}

	}

	/**
	 * Runs on a new thread and only for a stored conversation (id > 0). The id is copied first, so
	 * a later change to conversationInfo does not affect the check.
	 */
	private void checkMessageAndDelConversation() {
		if (conversationInfo != null &&conversationInfo.getId()>0) {
			final long conversationId = conversationInfo.getId();
			new Thread() {
				public void run() {
					MessageLogManager.getInstance()
							.checkMessageAndDelConversation(conversationId);
				}
			}.start();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMessageRead(long messageInfoKey) {
	}

	@Override
	public void onMessageRecieved(long messageInfoKey) {
	}

	@Override
	public void onMessageSendFail(long messageInfoKey) {
	}

	@Override
	public void onMessageSendSuccess(long messageInfoKey) {
	}

	/**
	 * Only changes for the open conversation apply. The participant list is replaced, the display
	 * name rebuilt and the header shows the online count.
	 */
	@Override
	public void onParticipantChange(long conversationId,
			List<ParticipantInfo> participantInfos) {
		if (conversationInfo.getId() == conversationId) {
			LoggerUtil.d("IM", MessageActivity.TAG,
					"onParticipantChange", "conversationId=" + conversationId
							+ ",participantInfos=" + participantInfos);
			lstParticipantInfo = participantInfos;
			conversationInfo.setParticipants(lstParticipantInfo);
			displayName = UIUtity
					.getConversationDipName4One2NChat(participantInfos);
			System.out.println("displayName=" + displayName);
			// The literal name "RCS Service" is swapped for its localized string.
			if (displayName.equals("RCS Service")) {
				displayName = getString(R.string.rico_service);
			}
			conversationInfo.setDisplayName(displayName);
			int _size = UIUtity.getConversationSizeOnLine(lstParticipantInfo);
            LoggerUtil.d("IM", MessageActivity.TAG,
                    "onParticipantChange", "onParticipantChange size:"+_size);
			showDisplayName(_size);
		}
	}

	/**
	 * Undoes what onResume set up: notify callbacks, listeners, the broadcast receiver and content
	 * observers. It also saves the input type and stops any playing voice clip.
	 */
	@Override
	protected void onPause() {
		LoggerUtil.d("GEN", TAG, "onPause", null);
		popupWin.close();
		updateConversationInputType();
		if (mMsgManager != null) {
			mMsgManager.cleanOnNotify();
		}
		FileTransMsgManager.getInstance().cleanOnNotify();
		ImImageShareManager.getInstance().cleanOnNotify();
		if (msgAdapter != null) {
			msgAdapter.removeControlFileListener();
			msgAdapter.removeControlImageListener();
		}
		mSessionManager.unregisterListener(this);
		mMsgManager.removeListener(this);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		// -1 clears the global key that initializeMsgDataByConversation and saveConversation set
		// to this conversation's id.
		RCSApplication.conversantionKey = (long) -1;
		if (conversationInfo != null) {

			LoggerUtil.d("GEN", TAG, "onPause",
					"conversationInfo != null");

		} else {
			LoggerUtil.d("GEN", TAG, "onPause",
					"conversationInfo == null");
		}

		unregisterCursorObserver();
		if (msgAdapter != null) {
			msgAdapter.stopAllPtt(true);
		}
		GuideBarWidget.setImActivityVisible(false);
		super.onPause();
	}

	/**
	 * super.onBackPressed is wrapped in try so the draft is still saved and the list still opened
	 * if it throws.
	 */
	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		saveDraftContent();
		String draftStr = null;
		LoggerUtil.d("GEN", TAG,
                "onBackPressed", "draftStr="+draftStr+",conversation="+conversationInfo);

		if ((conversationInfo != null && (
		(null == draftStr || "".equals(draftStr))))) {
			MessageLogManager.getInstance().checkMessageAndDelConversation(
					conversationInfo.getId());

		}
		HomeGroupActivity.startIMList(this);
	}

	@Override
	public void onReady(long conversationId) {

	}

	@Override
	public void onReject(long conversationId) {
	}

	/**
	 * When the group session is released, every participant is marked offline and the header is
	 * rebuilt with 0 online. This applies only to this group conversation outside SMS mode.
	 */
	@Override
	public void onRelease(long conversationId) {
		LoggerUtil.d("IM", MessageActivity.TAG, "onRelease",
				"conversationId=" + conversationId + ",type="
						+ conversationInfo.getType()+",isUseSMS="+isUseSMS);
		if (conversationId == conversationInfo.getId()
				&& conversationInfo.getType() == MessageSessionType.OnetoN && !isUseSMS) {
			for (int i = 0; i < lstParticipantInfo.size(); i++) {
				lstParticipantInfo.get(i).setStatus(
						ParticipantStatus.Offline);
			}
			displayName = UIUtity
					.getConversationDipName4One2NChat(lstParticipantInfo);
			System.out.println("displayName=" + displayName);
			if (displayName.equals("RCS Service")) {
				displayName = getString(R.string.rico_service);
			}
			conversationInfo.setDisplayName(displayName);
			int _size = UIUtity.getConversationSizeOnLine(lstParticipantInfo);
            LoggerUtil.d("IM", MessageActivity.TAG,
                    "onRelease", "onRelease size:"+_size);
			showDisplayName(_size);
		}

	}

	/**
	 * Listeners and receivers are registered before the conversation is re-read from the store. A
	 * conversation missing from the store ends the screen with a toast.
	 */
	@Override
	protected void onResume() {
		LoggerUtil
				.d("GEN", TAG, "onResume", null);
		super.onResume();
		mMsgManager.setOnNotify(this);
		ImImageShareManager.getInstance().setOnNotify(this);
		msgAdapter.setControlFileListener(FileTransMsgManager.getInstance());
		msgAdapter.setControlImageListener(ImImageShareManager.getInstance());
		GuideBarWidget.stopBlink();
		FileTransMsgManager.getInstance().setOnNotify(mFileTransferImpl);
		mSessionManager.registerListener(this);
		mMsgManager.addListener(this);
		createAndregisterReceiver();
		if (conversationInfo != null) {
			cancelNotification();
			long conversationID = conversationInfo.getId();
			if (!refreshConversation(conversationID)) {
				LoggerUtil.d("GEN", TAG,
						"onResume",
						"the conversation are don't exist in db conversationId="
								+ conversationID);
				Toast toast = RCSToast.makeText(MessageActivity.this,
						R.string.im_conversation_are_not_exist,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);
				toast.show();
				finish();
			} else {

				// On success the header and input mode are refreshed, unread counts fetched,
				// display receipts sent in the background and the observers registered.
				initializeMsgDataByConversation();

				if (!isGettingUnreadMsg) {
					new UnReadMsgFetchTask().execute();
				}

				new SessionSendDisplayTask().execute();
				registerSimChangeObserver();

				GuideBarWidget.setImActivityVisible(true);
				
				initPopupWin();
			    if (isUseSMS) {
					// Delayed 300 ms so the EditText has been laid out and getLineCount reflects
					// the loaded text before the SMS counter is shown.
					etvImMsg.postDelayed(new Runnable() {
						@Override
						public void run() {
							showOrHideIPSMSView(isUseSMS);
						}
					}, 300);
				}
			}

		} else {
			LoggerUtil.d("GEN", TAG, "onResume",
					"MessageActivity conversation are null");
			finish();
		}

	}


	/**
	 * Id 0 means the conversation was never stored, so it counts as refreshed without a lookup. A
	 * stored id returns false when the store has no row or the lookup throws.
	 */
	private boolean refreshConversation(long conversationID) {
		boolean refreshed = false;
		if (conversationID != 0) {
			try {
				conversationInfo = MessageLogManager.getInstance()
						.getMessageConversationsById(conversationID);
				if (conversationInfo == null) {
					return refreshed;
				}
				lstParticipantInfo = conversationInfo.getParticipants();
			} catch (Exception e) {
				e.printStackTrace();
				return refreshed;
			}
		}

		refreshed = true;
		return refreshed;

	}

	/**
	 * Registers five actions with the internal-broadcast permission. receiver acts only on
	 * "received_current_contact_msg" and "received_others_msg"; the others are only logged.
	 */
	private void createAndregisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("received_current_contact_msg");
		filter.addAction("received_others_msg");
		filter.addAction("received_current_contact_file_msg");
		filter.addAction("received_current_contact_image_msg");
		filter.addAction("received_others_file_invite");
		registerReceiver(receiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
	}

	/**
	 * Saves the camera output URI so a capture result that arrives after the activity was
	 * recreated can still find the photo.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LoggerUtil.d("GEN", TAG,
				"onSaveInstanceState", null);
		if (camerAdapter != null) {
			if (camerAdapter.getImageUri() != null) {
				String uri = camerAdapter.getImageUri().toString();
				outState.putString("key_camera_adapter", uri);
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Puts the saved camera URI back into camerAdapter, which onCreate has already rebuilt.
		String uri = savedInstanceState.getString("key_camera_adapter");
		LoggerUtil.d("GEN", TAG,
				"onRestoreInstanceState", "uri=" + uri);
		if (camerAdapter != null) {
			if (uri != null && !"".equals(uri)) {
				camerAdapter.setImageUri(Uri.parse(uri));
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onTimeout(long conversationId) {

	}

	@Override
	public void updateProgress(Object message) {
	}

	/**
	 * Sends a forwarded item into this conversation. IM text goes through the send processor, a
	 * voice clip needs a path and a nonzero duration, and an image needs a path. Any other type is
	 * not sent here.
	 */
	private void fowardAllMsg(MessageType msgType, String msgContent,
			long msgPTTduration) {
		if (msgType == MessageType.IM) {
			messageInfo = new MessageInfo(new Date(), msgContent);
			messageInfo.setType(MessageType.IM);
			messageInfo.setConversationId(conversationInfo.getId());
			messageSendProcessor.sendMsg(messageInfo, conversationInfo);
		} else if (msgType == MessageType.PUSH_TO_TALK) {
			if (msgContent != null && msgPTTduration != 0) {
				FileTransUtils.prepareSendPushToTalk(this, conversationInfo,
						msgContent, msgPTTduration, true);
			}
		} else if (msgType == MessageType.ImageShare) {
			if (msgContent != null) {
				ImImageShareManager.getInstance().sendImage(conversationInfo,
						msgContent, true);
			}
		}
	}

	/**
	 * Sends the text in the input. A group chat over IM needs at least one online participant and
	 * a connected session. Text over the three-part SMS limit is cut to it first. An IM to the
	 * user's own number is refused.
	 */
	private void sendMsg(int msgType) {
		LoggerUtil.d("GEN", TAG, "sendMsg",
				"msgType=" + msgType);

		if (conversationInfo.getType() == MessageSessionType.OnetoN
				&& !isUseSMS) {
			boolean hasOneOnline = false;
			for (int i = 0; i < lstParticipantInfo.size(); i++) {
				if ((lstParticipantInfo.get(i).getStatus() == ParticipantStatus.Online)) {
					hasOneOnline = true;
					LoggerUtil.d("GEN", TAG,
							"sendMsg", "sendMsg Participant:"
									+ lstParticipantInfo.get(i));
					break;
				}
			}
			if (!hasOneOnline) {
				Toast toast = RCSToast.makeText(MessageActivity.this,
						R.string.im_group_no_participant_online,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);
				toast.show();
				return;
			}
		}
		if (!mSessionManager.isSessionConnected(conversationInfo)
				&& conversationInfo.getType() == MessageSessionType.OnetoN
				&& !isUseSMS) {
			LoggerUtil.d("GEN", TAG, "sendMsg",
					"sendMsg Session is not Connected");
			Toast toast = RCSToast.makeText(MessageActivity.this,
					R.string.im_group_chat_session_realse, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
			toast.show();
			return;
		}


		String content = etvImMsg.getText().toString();
		if (checkIpSmsOverLimit(content)) {
			content = GetLessThanThreeMessage(content);
		}
		messageInfo = new MessageInfo(new Date(), content);
		if (isUseSMS) {
			messageInfo.setType(MessageType.SMS);
		} else {
			messageInfo.setType(MessageType.IM);
			if (conversationInfo.getType() == MessageSessionType.OnetoOne
					&& UIUtity
							.isPhoneNumberMatch(ValidateUtil.getNumberStandard(phoneNum))) {
				Toast toast = RCSToast.makeText(MessageActivity.this,
						R.string.forbit_sending_to_yourself, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);
				toast.show();
				return;
			}
		}
		messageInfo.setConversationId(conversationInfo.getId());
		messageSendProcessor.sendMsg(messageInfo, conversationInfo);
		AnalysisManager.getInstance().sendAnalysisEvent(
				"message", "btn_message_sendphoto");
	}

	/**
	 * Decides the input mode from the peer's RCS status. An RCS peer gets voice and picture
	 * enabled and SMS mode from the stored input type. A non-RCS peer is forced into SMS. When the
	 * SMS option is off, SMS is turned off again, and a non-RCS peer then gets a disabled input
	 * with a hint.
	 */
	void setIvImMsgSendDisplay() {
		Phone phone = ContactManager.getInstance().getPhoneByNumIncStranger(
				phoneNum);
		isRCSUser = ContactManager.getInstance().isRCSUser(phone);
		LoggerUtil.d("GEN", TAG, "setIvImMsgSendDisplay",
                "isRCSUser = "+isRCSUser);
		if (isRCSUser) {
			ivImPTT.setEnabled(true);
			ivImPic.setEnabled(true);

			isUseSMS = MessageInputType.IPSMS == conversationInfo
					.getInputType();
		} else {
			ivImPTT.setEnabled(false);
			ivImPic.setEnabled(false);
			ivImMsgSend.setVisibility(View.VISIBLE);
			ivImPic.setVisibility(View.GONE);
			isUseSMS = true;
		}
		if (!isIPSMSOptionsOpen) {
			isUseSMS = false;
			ivIsPaied.setVisibility(View.GONE);
		}else {
			ivIsPaied.setVisibility(View.VISIBLE);
		}
		etvImMsg.setHint(isUseSMS ? R.string.sms_mode : R.string.im_mode);
		ivIsPaied.setImageResource(isUseSMS ? R.drawable.im_ip_sms_paied
				: R.drawable.im_ip_sms_free);
		if (!isIPSMSOptionsOpen && !isRCSUser) {
			ivImPTT.setEnabled(false);
			ivImPic.setEnabled(false);
			ivImPic.setVisibility(View.VISIBLE);
			ivImMsgSend.setVisibility(View.GONE);
			etvImMsg.setHint(R.string.not_support_im_hint);
			etvImMsg.setEnabled(false);
		}


		// Group chats also refresh the title and the online participant count here.
		if (conversationInfo.getType() == MessageSessionType.OnetoN) {
			displayName = UIUtity
					.getConversationDipName4One2NChat(lstParticipantInfo);
			if (displayName.equals("RCS Service")) {
				displayName = getString(R.string.rico_service);
			}
			conversationInfo.setDisplayName(displayName);
			int _size = UIUtity.getConversationSizeOnLine(lstParticipantInfo);
			showDisplayName(_size);
		}
	}

	/**
	 * Converts dp to pixels, rounding to the nearest whole pixel. At density 1.5, 115 dp gives 115
	 * * 1.5 + 0.5 = 173.
	 */
	private int dip2px(float dpValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Shows the "needs payment" popup above the paid/free icon only on first use. The flag is
	 * committed right away, so it appears once for as long as these preferences last.
	 */
	private void noticeNeedPaied() {
		boolean isfirstTimeUseSms = sharedPreferences.getBoolean(
				IS_FIRST_TIME_USE_SMS, true);
		showOrHideIPSMSView(isUseSMS);
		if (isfirstTimeUseSms) {
			int x_offset = IP_SMS_NEED_PAY_ZH_XFFSET;
			if (EN_LANGUAGE.equals(Locale.getDefault().getLanguage())) {
				x_offset = IP_SMS_NEED_PAY_EN_XFFSET;
			}
			pwIsPaied.showAsDropDown(ivIsPaied, -dip2px(x_offset),
					-dip2px(IP_SMS_NEED_PAY_YFFSET));
			firstTimeUseSmsEditor.putBoolean(IS_FIRST_TIME_USE_SMS, false);
			firstTimeUseSmsEditor.commit();
		}
	}

	/**
	 * The first tap shows the SMS tip until it has been acknowledged. After that an RCS peer
	 * toggles between SMS and IM, while a non-RCS peer stays in SMS and only sees the payment
	 * notice.
	 */
	private View.OnClickListener OnClickListener_isPaid = new View.OnClickListener() {
		public void onClick(View paramView) {
			if (!ConfigurationManager.getInstance().getIMSMSTip()) {
				initSmsTip();
			}else 
			if (isRCSUser) {
			isUseSMS = !isUseSMS;
			if (isUseSMS) {
				etvImMsg.setHint(R.string.sms_mode);
				noticeNeedPaied();
				String content = etvImMsg.getText().toString();
				// Setting the same text again runs textWatcher, which now counts the text as SMS
				// and trims it to the three-part limit. The trimmed text is read back to put the
				// cursor at its end.
				if (checkIpSmsOverLimit(content)) {
					etvImMsg.setText(content);
					content = etvImMsg.getText().toString();
					etvImMsg.setSelection(content.length());
				}
				ivIsPaied.setImageResource(R.drawable.im_ip_sms_paied);
			} else {
				etvImMsg.setHint(R.string.im_mode);
				showOrHideIPSMSView(false);
				ivIsPaied.setImageResource(R.drawable.im_ip_sms_free);
			}
		} else {
			noticeNeedPaied();
			ivIsPaied.setImageResource(R.drawable.im_ip_sms_paied);
		}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every button except the picture and cancel-record buttons closes the attachment
			// popup. Those two open it instead.
			switch (view.getId()) {
			case R.id.im_pic:
			case R.id.break_ptt_record:
				break;
			default:
				popupWin.close();
				break;
			}
			switch (view.getId()) {
			case (R.id.im_ptt):
				AnalysisManager.getInstance().sendAnalysisEvent(
						"message",
						"btn_message_voicemsgmode");

				openTalk();
				break;
			case (R.id.im_face):
				if (gvFace.isShown()) {
					gvFace.setVisibility(View.GONE);
				} else {
					// The emoji grid is shown after the keyboard is gone. If the helper reports
					// the keyboard was hidden, the ResultReceiver callback shows the grid on the
					// UI thread. Otherwise it is shown at once.
					boolean hideIME = UIUtity.hideSoftInputMethod(
							MessageActivity.this, new ResultReceiver(null) {
								@Override
								protected void onReceiveResult(int resultCode,
										Bundle resultData) {
									super.onReceiveResult(resultCode,
											resultData);
									MessageActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													gvFace.setVisibility(View.VISIBLE);
												}
											});
								}
							});
					if (!hideIME) {
						gvFace.setVisibility(View.VISIBLE);
					}

				}
				break;

			case (R.id.im_msg_send):
				// A multi-message SMS asks for confirmation first, unless the user has opted out
				// of that prompt.
				if (isNeedShowDialog()) {
					ShowDialogForTooLargeIpSms();
				} else {
					reallySendMessage();
				}
				break;
			case (R.id.im_pic):

				popupWin.show(view);
				
				break;

			// Leaving through the header resets the unread badge count, opens the list, saves the
			// draft, asks the store to check the conversation for deletion and closes the screen.
			case (R.id.im_back_to_history):
				AnalysisManager.getInstance().sendAnalysisEvent(
						"message", "btn_message_cancelcall");
				mUnreadMsgCount=0;
				HomeGroupActivity.startIMList(MessageActivity.this);
				saveDraftContent();
				String draftStr = null;
				if ((conversationInfo != null && (

				(null == draftStr || "".equals(draftStr))))) {
					MessageLogManager.getInstance()
							.checkMessageAndDelConversation(
									conversationInfo.getId());
				} else {
					LoggerUtil.e("GEN", TAG,
							"clickListener.onClick()",
							"MessasgeActivity.onBackPressed() conversationInfo==null");
				}
				finish();

				break;
			case R.id.im_msg:
				gvFace.setVisibility(View.GONE);
				showSendMsgView();
				break;
			case R.id.see_contact_close:
				seeContactNotice.setVisibility(View.GONE);
				ProfileInfo profileInfo = ClientManager.getInstance()
						.getProfileManager().getCurrentProfile();
				// Closing the notice turns it off for friends or for strangers, depending on
				// whether the peer is a stored contact.
				if (mContactInfo != null && mContactInfo.getId() > 0) {
					profileInfo.setImSeeFriendNotice(false);
				} else {
					profileInfo.setImSeeStrangerNotice(false);
				}
				break;
			case (R.id.tv_contact_name):
				// Only one-to-one chats react to a tap on the name. A known contact opens its
				// detail screen. Otherwise a dialog offers adding a new contact or adding to an
				// existing one.
				if (conversationInfo == null
						|| conversationInfo.getType() != MessageSessionType.OnetoOne) {
					break;
				}
				if (mContactInfo != null && mContactInfo.getId() > 0) {
					AnalysisManager.getInstance().sendAnalysisEvent(
							"message",
							"btn_message_contact");
					UIUtity.startContactDetailActivity(mContactInfo.getId(),
							MessageActivity.this, true, phoneNum);

					isContactInfoInvalid = true;
				} else {
					new ListViewDialog(MessageActivity.this,
							R.string.choose_action,
							R.array.add_as_contact,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										addToContact();
										break;
									case 1:
										addToExistContact();
										break;
									}
									dialog.dismiss();
								}

							}).showDialog();
				}

				break;
			case (R.id.im_call):
				AnalysisManager.getInstance().sendAnalysisEvent(
                        "message", "btn_message_call");
				CallUtil.cMICall(phoneNum, MessageActivity.this, false,null,displayName);


				break;
			case R.id.break_ptt_record:
				popupWin.show(view);
				break;
			case R.id.contact_message_tip:
				// Tapping a tip fades it out and stores it as seen, so initTip or the paid icon
				// will not show it again.
				animationController.fadeOut(mTip, 200, 200);
				ConfigurationManager.getInstance().setIMTip(true);
				break;
				case R.id.im_sms_tip:
					animationController.fadeOut(mSMSTip, 200, 200);
					ConfigurationManager.getInstance().setIMSMSTip(true);
					break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Popup items: 0 takes a photo, 1 picks from the gallery.
	 */
	private IPopupMenu.OnItemClick onItemClick = new IPopupMenu.OnItemClick() {
		public void onClick(int id) {
			switch (id) {
			case 0: 
				AnalysisManager.getInstance().sendAnalysisEvent(
						"message", "btn_message_camera");
				openCamera();
				break;
			case 1:
				AnalysisManager.getInstance().sendAnalysisEvent(
						"message", "btn_message_photolib");
				sharePicture();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The prompt is needed only in SMS mode, when the text spans more than one message and the
	 * profile has not stored "don't ask again".
	 */
	private boolean isNeedShowDialog() {
		boolean notNoticeIpSmsOverAgain = ClientManager.getInstance()
				.getProfileManager().getCurrentProfile()
				.getNotNoticeIpSmsOverAgain();
		boolean ipSmsOverLimit = checkIpSmsMoreThanOne(etvImMsg.getText()
				.toString());
		return !notNoticeIpSmsOverAgain && isUseSMS && ipSmsOverLimit;
	}

	/**
	 * True when the text needs more than one SMS. For example, 161 single-byte characters gives
	 * true. 70 characters with one multi-byte character gives false, and 71 gives true.
	 */
	private boolean checkIpSmsMoreThanOne(String content) {
		boolean moreThanOne = true;
		int charCount = content.length();
		boolean isContainDoubleByteChar = isContainDoubleByteChar(content);
		if (isContainDoubleByteChar) {
			if (IP_SMS_NOT_ONLY_SINGLE_BYTE_LIMIT >= charCount) {
				moreThanOne = false;
			}
		} else {
			if (IP_SMS_ONLY_SINGLE_BYTE_LIMIT >= charCount) {
				moreThanOne = false;
			}
		}
		return moreThanOne;
	}

	/**
	 * Pending typing timers are dropped before sending, so no late "typing" or "stopped" notice
	 * follows the sent message.
	 */
	private void reallySendMessage() {
		if (mInputHandler.hasMessages(1)) {
			mInputHandler.removeMessages(1);
		}
		mInputHandler.removeCallbacks(mInputRunnable);
		sendMsg(0);
		cleared = false;
	}

	/**
	 * The button labelled cancel is set as positive and only dismisses. The button labelled send
	 * sends and stores the checkbox as the "don't ask again" choice. The English string takes the
	 * message count twice.
	 */
	private void ShowDialogForTooLargeIpSms() {
		RCSAlertDialog.Builder b = new RCSAlertDialog.Builder(this);
		b.setPositiveButtonBg(R.drawable.d_dialog_button_positive);
		b.setNegativeButtonBg(R.drawable.d_dialog_button_negative);

		View layout = LayoutInflater.from(this).inflate(
				R.layout.voip_trafic_fee_prompt_dialog, null);

		TextView promptText = (TextView) layout.findViewById(R.id.prompt_text);
		int tooLargeSMSCount = getTooLargeSMSCount(etvImMsg.getText()
				.toString());
		if (EN_LANGUAGE.equals(Locale.getDefault().getLanguage())) {
			promptText
					.setText(getResources().getString(
							R.string.im_ip_sms_over_limit_send,
							tooLargeSMSCount, tooLargeSMSCount));
		} else {
			promptText.setText(getResources().getString(
					R.string.im_ip_sms_over_limit_send, tooLargeSMSCount));
		}
		b.setView(layout);
		final CheckBox remberCheck = (CheckBox) layout
				.findViewById(R.id.cb_rember_prompt);
		b.setPositiveButton(R.string.comm_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		b.setNegativeButton(R.string.common_send,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reallySendMessage();
						ClientManager
								.getInstance()
								.getProfileManager()
								.getCurrentProfile()
								.setNotNoticeIpSmsOverAgain(
										remberCheck.isChecked());
					}
				});
		b.create().show();
	}

	/**
	 * Only SMS mode has a limit. Text longer than three parts, 459 single-byte or 201 otherwise,
	 * is over. For example 460 ASCII characters are over, and 201 characters containing one
	 * multi-byte character are not.
	 */
	private boolean checkIpSmsOverLimit(String content) {
		boolean overLimit = false;
		if (content != null) {
			int charCount = content.length();
			boolean isContainDoubleByteChar = isContainDoubleByteChar(content);
			int limitCount = IP_SMS_ONLY_SINGLE_BYTE_SPLIT
					* IP_SMS_ITEM_COUNT_THREE;
			if (isContainDoubleByteChar) {
				limitCount = IP_SMS_NOT_ONLY_SINGLE_BYTE_SPLIT
						* IP_SMS_ITEM_COUNT_THREE;
			}
			if (isUseSMS && (limitCount < charCount)) {
				overLimit = true;
			}
		}
		return overLimit;
	}

	/**
	 * Opens the add-to-existing-contact screen for phoneNum and marks contact data for reloading
	 * in onStart.
	 */
	private void addToExistContact() {
		Intent newIntent = new Intent(this, AddToContactsActivity.class);

		newIntent.putExtra("key_phone", phoneNum);
		newIntent.putExtra("is_new_contact", false);
		startActivity(newIntent);
		isContactInfoInvalid = true;
	}

	/**
	 * May be called off the UI thread, so UI work goes through runOnUiThread. A message for this
	 * conversation stops the guide bar blinking. Any other message raises the unread badge. The
	 * peer's typing indicator is hidden in every case.
	 */
	@Override
	public void onNewMessage(Object newMessage) {
		MessageInfo messageInfo = (MessageInfo) newMessage;
		LoggerUtil.d("IM", MessageActivity.TAG, "onNewMessage",
                "messageInfo="+messageInfo);
		if (messageInfo != null) {

			if (conversationInfo.getId() == messageInfo.getConversationId()) {
				notifyDataSetAndListViewOnUiThread();
			} else {
				addOneUnreadMsgAddShowCount();
			}
		}
		hideInputTipsOnUiThread();
	}

	private void hideInputTipsOnUiThread() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				inputingTips.isShowing = false;
				inputingTips.hideLayout();
			}

		});
	}

	private void notifyDataSetAndListViewOnUiThread() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GuideBarWidget.stopBlink();

			}
		});

	}

	/**
	 * Stores a new conversation once so it gets an id. The flag and the global key are set even
	 * when the store throws, using whatever id conversationInfo then holds.
	 */
	private void saveConversation() {
		if (!isCreatConversation) {
			try {
				conversationInfo = MessageLogManager.getInstance()
						.addConversation(conversationInfo);
			} catch (RCSException e) {
				LoggerUtil.d("GEN", TAG,
				        "saveConversation", e.toString());
			}
			isCreatConversation = true;
			RCSApplication.conversantionKey = conversationInfo.getId();
		}
	}

	@Override
	public void onSendFailed(Object message) {

	}

	@Override
	public void onPlayFinished(boolean playResult) {
	}

	@Override
	public void onParticipantChange(long conversationId, String addString,
			String quitString) {
	}

	/**
	 * Sends display receipts for one-to-one chats. It runs in SessionSendDisplayTask off the UI
	 * thread and is skipped while a call is in the foreground. Every message is marked read first,
	 * then each message that needs a receipt gets one by its type. Other conversation types are
	 * only marked read.
	 */
	private void sessionSendDisplay() {
		if (CallStateManager.getInstance().hasActiveFgCall()) {
			LoggerUtil.d("IM", TAG, "sessionSendDisplay",
					"hasActiveFgCall");
		} else if (conversationInfo != null
				&& conversationInfo.getType() == MessageSessionType.OnetoOne) {
			try {
				List<MessageInfo> messageInfos = MessageLogManager
						.getInstance().getMessageDAO()
						.getSessionMessagesByState(false, true,
								conversationInfo);
				MessageLogManager.getInstance()
						.setAllMsgReadedByConversationId(
								conversationInfo.getId());
				Session session = null;
				try {
					session = SessionCacheOne2One.getInstance()
							.getConnectedSession(phoneNum);
				} catch (Exception e) {
					LoggerUtil.d("IM", TAG,
                            "sessionSendDisplay", e.toString());
				}
				for (MessageInfo messageInfo : messageInfos) {
					MessageType msgType = messageInfo.getType();
					boolean pNeedDisp = messageInfo.isPneeddisp();
					LoggerUtil.d("IM", TAG,
							"sessionSendDisplay",
							"messageInfo msgType:" + msgType + " pNeedDisp:"
									+ pNeedDisp + " messageInfo:" + messageInfo);
					if (pNeedDisp) {
						if (msgType == MessageType.IM) {
							// An IM message with a connected session gets its receipt through the
							// session layer directly. A result of 0 is logged as success and
							// stored as state 1, anything else as state 2.
							if (session != null
									&& session.getState() == Session.State.CONNECTED) {
								long sessionId = session.getId();
								String sGlobalMsgId = messageInfo
										.getGlobalMessageId();
								String sMsgDateTime = messageInfo
										.getGlobalMessageDateTime();

								Utils.sendFailedMsgDisplay(messageInfo
										.getConversationId());
									if (0 == MtcImSess.msgSendDisplay(sessionId,
											sGlobalMsgId, sMsgDateTime)) {
									LoggerUtil.d("IM", TAG,
													"sessionSendDisplay",
									        "MtcIm.msgSendDisplay ZOK");
									messageInfo.setReceiptMsgState(1);
									Utils.updateMsgInfoReceiptMsg(messageInfo);
								} else {
									LoggerUtil.e("IM", TAG,
						                    "sessionSendDisplay",
										    "MtcIm.msgSendDisplay  ZFail");
									messageInfo.setReceiptMsgState(2);
									Utils.updateMsgInfoReceiptMsg(messageInfo);
								}
							} else {
								// With no connected session the receipt goes through the generic
								// Utils path instead.
								if (session != null) {
									LoggerUtil.d("IM",
											TAG,
			                                "sessionSendDisplay",
							                "session state:"
							                        + session.getState());
								}
								Utils.sendFailedMsgDisplay(messageInfo
										.getConversationId());
								Utils.sendMsgDisplay(messageInfo);
								Utils.updateMsgInfoReceiptMsg(messageInfo);
							}
						} else if (msgType == MessageType.ImageShare
								|| msgType == MessageType.GEOGRAPHY
								|| msgType == MessageType.GEOGRAPHY_SHARE) {
							Utils.sendFailedMsgDisplay(messageInfo
									.getConversationId());
							Utils.sendMsgDisplay(messageInfo);
							Utils.updateMsgInfoReceiptMsg(messageInfo);
						}

						else if (msgType == MessageType.Share) {
							ShareInfo shareInfo = messageInfo.getShareInfo();
							if (shareInfo == null) {
								shareInfo = MessageLogManager.getInstance()
										.getWrapperShareInfo(messageInfo);
							}

							if (shareInfo != null) {
								FileViewerActivity.FileType filetype = FileViewerActivity
										.getFileType(shareInfo.getFileName());
								if (filetype == FileViewerActivity.FileType.pic
										&& TransferStatus.FILE_RECEIVE_COMPLETE == shareInfo
												.getTransferStatus()) {

									Utils.sendFailedMsgDisplay(messageInfo
											.getConversationId());
									Utils.sendMsgDisplay(messageInfo);
									Utils.updateMsgInfoReceiptMsg(messageInfo);
								}
							}
						}
					}
				}
			} catch (RCSException e) {
                LoggerUtil.e("IM", TAG,
                        "sessionSendDisplay", e.toString());
			}
		} else {
            LoggerUtil.d("IM", TAG,
                    "sessionSendDisplay", "conversationInfo == null or not OnetoOne");
			if (conversationInfo != null) {
				MessageLogManager.getInstance().setAllMsgReadedByConversationId(
						conversationInfo.getId());
			}
		}
	}

	/**
	 * Only a composing notice for the peer's connected session in a one-to-one IM chat is shown.
	 * Composing shows the indicator and schedules its hiding after 70 s. A stop notice hides it at
	 * once.
	 */
	@Override
	public void onSessMsgRecvComposingStat(long sessionId, final boolean isPutInOut) {
		LoggerUtil.d("IM", TAG,
                "onSessMsgRecvComposingStat", "sessId=" + sessionId + ",isPutInOut="
                        + isPutInOut);
		Session curSess = SessionCacheOne2One.getInstance().getConnectedSession(
				phoneNum);
		if (curSess == null || curSess.getId() != sessionId || isUseSMS
				|| conversationInfo.getType() != MessageSessionType.OnetoOne) {
			LoggerUtil.d("IM", TAG,
                    "onSessMsgRecvComposingStat", "not for current friend");
			return;
		}

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isPutInOut) {
						inputingTips.showLayout();
						mInputHandler.removeCallbacks(mReceiveRunnable);
						mInputHandler.postDelayed(mReceiveRunnable, 10000 * 7);
					} else {
						inputingTips.hideLayout();
					}
				}
			});

	}

	/**
	 * Page-mode variant: applies when uri is null or names phoneNum, and only in one-to-one IM
	 * mode.
	 */
	@Override
	public void onPageMsgRecvComposingStat(long dwMsgId, final boolean bIsComposing,
			String uri) {
		LoggerUtil
				.d("IM", TAG,
                        "onPageMsgRecvComposingStat", "dwMsgId=" + dwMsgId + ",bIsComposing="
						+ bIsComposing + ",uri=" + uri);
		if (conversationInfo.getType() != MessageSessionType.OnetoOne || isUseSMS) {
			return;
		}
		String participantNum = URIHelper.parseUriPhoneNumber(uri);
		if (uri != null && !participantNum.equals(phoneNum)) {
		} else {
			this.runOnUiThread(new Runnable() {
				public void run() {
					if (bIsComposing) {
						inputingTips.showLayout();
						mInputHandler.removeCallbacks(mReceiveRunnable);
						mInputHandler.postDelayed(mReceiveRunnable, 10000 * 7);
					} else {
						inputingTips.hideLayout();
					}
				}
			});
		}

	}

	/**
	 * Empties the input after a send and removes the stored draft. cleared stops that programmatic
	 * change from being announced as typing.
	 */
	public void updateDataSet() {
		cleared = true;
		etvImMsg.setText("");
		removeDraft();
	}

    private void removeDraft() {
        if(hasDraft){
            MessageLogManager.getInstance().removeDraft(phoneNum);
            hasDraft = false;
        }
    }

	/**
	 * After a location send the input text is kept, because a location message does not use it.
	 */
	public void updateDataSet(MessageInfo messageInfo) {
		if (messageInfo.getType() != MessageType.GEOGRAPHY) {
			etvImMsg.setText("");
            removeDraft();
		}
	}


	public List<ParticipantInfo> getParticipantInfo() {
		return lstParticipantInfo;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Leaves push-to-talk: shows the keyboard and send button and stops push-to-talk callbacks to
	 * this screen.
	 */
	void onSwitchToTextClicked() {
		showInputAndHidePic();
		PushToTalkManager.getInstance().cleanOnNotify();
		isOnPushToTalk = false;
	}

	void showInputAndHidePic() {
		UIUtity.showSoftInputMethod(etvImMsg, MessageActivity.this);
		showSendMsgView();
	}

	private void showSendMsgView() {
		ivImMsgSend.setVisibility(View.VISIBLE);
		ivImPic.setVisibility(View.GONE);
		showOrHideIPSMSView(isUseSMS);
	}

	/**
	 * The counter shows only in SMS mode once the input has more than two lines. Otherwise it is
	 * emptied and hidden.
	 */
	private void showOrHideIPSMSView(boolean needShow) {
		int lineCount = etvImMsg.getLineCount();
		if (!needShow || MSG_LINE_COUNT >= lineCount) {
			tvIpSmsCount.setText(null);
			tvIpSmsCount.setVisibility(View.GONE);
		} else {
			tvIpSmsCount.setVisibility(View.VISIBLE);
			tvIpSmsCount.setText(obtainIPSMSDispaly(etvImMsg.getText()
					.toString()));
		}
	}

	/**
	 * Formats "characters left(messages)". 100 ASCII characters gives "60(1)". 200 ASCII
	 * characters uses 153-character parts and gives "106(2)". 80 characters containing a
	 * multi-byte one uses 67-character parts and gives "54(2)".
	 */
	private String obtainIPSMSDispaly(String content) {

		String display;
		if (content == null) {
			display = IP_SMS_ONLY_SINGLE_BYTE_DEFAULT;
		} else {
			int contentCount = content.length();
			boolean isContainDoubleByteChar = isContainDoubleByteChar(content);
			int limt;
			if (isContainDoubleByteChar) {
				limt = IP_SMS_NOT_ONLY_SINGLE_BYTE_LIMIT;
				if (contentCount > IP_SMS_NOT_ONLY_SINGLE_BYTE_LIMIT) {
					display = obtainIPSMSOverLimitDispaly(contentCount,
							IP_SMS_NOT_ONLY_SINGLE_BYTE_SPLIT);
				} else {
					display = obtainIPSMSNotOverLimitDispaly(contentCount, limt);
				}
			} else {
				limt = IP_SMS_ONLY_SINGLE_BYTE_LIMIT;
				if (contentCount > IP_SMS_ONLY_SINGLE_BYTE_LIMIT) {
					display = obtainIPSMSOverLimitDispaly(contentCount,
							IP_SMS_ONLY_SINGLE_BYTE_SPLIT);
				} else {
					display = obtainIPSMSNotOverLimitDispaly(contentCount, limt);
				}
			}

		}
		return display;
	}

	/**
	 * Number of SMS messages the text needs, from 1 to 3. For example, 200 ASCII characters needs
	 * 2 and 320 needs 3. Empty or null text counts as 1.
	 */
	private int getTooLargeSMSCount(String content) {

		int smsCount = IP_SMS_ITEM_COUNT_DEFAULT;
		if (content == null || "".equals(content)) {
			return smsCount;
		}
		boolean isContainDoubleByteChar = isContainDoubleByteChar(content);
		int contentCount = content.length();
		if (isContainDoubleByteChar) {
			if (contentCount > IP_SMS_NOT_ONLY_SINGLE_BYTE_LIMIT) {
				smsCount = getCount(contentCount,
						IP_SMS_NOT_ONLY_SINGLE_BYTE_SPLIT);
			}
		} else {
			if (contentCount > IP_SMS_ONLY_SINGLE_BYTE_LIMIT) {
				smsCount = getCount(contentCount, IP_SMS_ONLY_SINGLE_BYTE_SPLIT);
			}
		}

		return smsCount;
	}

	/**
	 * 2 parts up to twice the split size, 3 beyond. With split 153, 306 characters give 2 and 307
	 * give 3.
	 */
	private int getCount(int contentCount, int split) {

		return contentCount > (split * IP_SMS_ITEM_COUNT_TWO) ? IP_SMS_ITEM_COUNT_THREE
				: IP_SMS_ITEM_COUNT_TWO;
	}

	/**
	 * Keeps the first 459 characters, or 201 when any multi-byte character is present. Callers use
	 * it only when checkIpSmsOverLimit has found the text longer than that.
	 */
	private String GetLessThanThreeMessage(String content) {
		int needCount;
		if (isContainDoubleByteChar(content)) {
			needCount = (IP_SMS_NOT_ONLY_SINGLE_BYTE_SPLIT * IP_SMS_ITEM_COUNT_THREE);
		} else {
			needCount = (IP_SMS_ONLY_SINGLE_BYTE_SPLIT * IP_SMS_ITEM_COUNT_THREE);
		}
		return content.substring(0, needCount);
	}

	/**
	 * A string has a multi-byte character when its UTF-8 byte length differs from its char count.
	 * "abc" gives 3 and 3, so false. "é" gives 2 bytes for 1 char, so true.
	 */
	private boolean isContainDoubleByteChar(String content) {
		boolean containsDouble = false;
		if (content != null) {
			try {
				int byteCount = content.getBytes("UTF-8").length;
				int charCount = content.length();
				if (byteCount != charCount) {
					containsDouble = true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return containsDouble;
	}

	/**
	 * Rounds the part count up and reports the room left in the last part. 200 characters with
	 * split 153 gives 1 full part plus 47, so 2 parts and 306 - 200 = 106 left.
	 */
	private String obtainIPSMSOverLimitDispaly(int count, int limt) {

		int itemCount = count / limt;
		int ipSmsCurrentAlreadyInputCount = count % limt;
		if (ipSmsCurrentAlreadyInputCount > 0) {
			itemCount++;
		}
		int ipSmsCurrentCanInputCount = (itemCount * limt) - count;
		return ipSmsCurrentCanInputCount + "(" + itemCount + ")";
	}

	/**
	 * Single message: characters left before the limit, always shown with "(1)".
	 */
	private String obtainIPSMSNotOverLimitDispaly(int count, int limt) {
		return (limt - count) + "(1)";
	}

	void onSendPushTalk(String recordFilePath, long duration) {
		LoggerUtil.d("PTT", TAG, "onSendPushTalk()", "recordFilePath="
				+ recordFilePath + ",duration=" + duration);
		sendPushToTalk(conversationInfo, recordFilePath, duration);
	}

	/**
	 * Capability search results update ability only for a one-participant chat whose number is in
	 * the returned map.
	 */
	@Override
	public void onstartSearchFinish(Map<String, Long> phoneCapMap) {
		LoggerUtil.d("OPT", TAG, "onstartSearchFinish()",
				"phoneCapMap=" + phoneCapMap);
		List<ParticipantInfo> lstParticipantInfo = getParticipantInfo();
		if (lstParticipantInfo.size() == 1) {
			String phoneNumTemp = URIHelper.parseUriPhoneNumber(lstParticipantInfo.get(0).getURI());
			if (!TextUtils.isEmpty(phoneNumTemp)
					&& phoneCapMap.keySet().contains(phoneNumTemp)) {
				ability = phoneCapMap.get(phoneNumTemp);
			}
		}
	}

	/**
	 * Animated "typing" indicator with three dot views filled one after another. A worker thread
	 * drives the timing and passes each view change to the UI thread through the two handlers,
	 * since the views may only be touched there. isShowing keeps a second worker from starting
	 * while one runs.
	 */
	class InputingTips {
		private volatile boolean isInputingTipsImageDone = false;
		private volatile boolean isShowing = false;
		private LinearLayout imInputingLayout;
		private ImageView imInputingImageView;
		private ImageView imInputingImageView2;
		private ImageView imInputingImageView3;
		private volatile ImageView imInputingTemp;
		private ImageView imInputingImageBG;
		private LinearLayout isTypingLayout;

		InputingTips() {
			isTypingLayout = (LinearLayout) findViewById(R.id.isTyping);
			imInputingImageView = (ImageView) findViewById(R.id.iv_im_inputing_tips);
			imInputingImageView2 = (ImageView) findViewById(R.id.iv_im_inputing_tips2);
			imInputingImageView3 = (ImageView) findViewById(R.id.iv_im_inputing_tips3);
			imInputingLayout = (LinearLayout) findViewById(R.id.im_bottom_inputing_tips);
			imInputingImageBG = (ImageView) findViewById(R.id.im_bottom_inputing_tips_bg);
			imInputingLayout.setVisibility(View.GONE);
			imInputingImageBG.setVisibility(View.GONE);
		}

		/**
		 * Moves the active dot forward: none → first, first → second, second → third. Each dot it
		 * leaves is set to the plain point image. Once on the third dot it stays there.
		 */
		private void getNextView() {
			if (imInputingTemp == null) {
				imInputingTemp = imInputingImageView;
			} else if (imInputingTemp.equals(imInputingImageView)) {
				imInputingTemp
						.setImageResource(Skin.drawable
								.load(R.drawable.black_composing_write_point));
				imInputingTemp = imInputingImageView2;
			} else if (imInputingTemp.equals(imInputingImageView2)) {
				imInputingTemp
						.setImageResource(Skin.drawable
								.load(R.drawable.black_composing_write_point));
				imInputingTemp = imInputingImageView3;
			}
		}

		/**
		 * Runs on the UI thread and sets the active dot to animation frame 1, 2 or 3 by what-code.
		 * It is skipped when hideLayout has cleared the active dot.
		 */
		private final Handler inputingTipsHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (imInputingTemp != null) {
					try {
						switch (msg.what) {
						case 1:
							imInputingTemp
									.setImageResource(Skin.drawable
											.load(R.drawable.black_composing_write01));
							break;
						case 2:
							imInputingTemp
									.setImageResource(Skin.drawable
											.load(R.drawable.black_composing_write02));
							break;
						case 3:
							imInputingTemp
									.setImageResource(Skin.drawable
											.load(R.drawable.black_composing_write03));
							break;

						default:
							break;
						}
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			}
		};

		/**
		 * Advances the dot on the UI thread, makes it visible and sets the done flag the worker
		 * waits for.
		 */
		private final Handler inputingTipsImageHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				getNextView();
				if (imInputingTemp == null) {
					inputingTips.hideLayout();
					isInputingTipsImageDone = true;
				} else {
					imInputingTemp.setVisibility(View.VISIBLE);
					isInputingTipsImageDone = true;
				}
			}
		};

		/**
		 * Worker loop of 15 rounds, each about 1.6 s of frames (1000, 300 and 300 ms), so about 24
		 * s in all. Each round waits in 50 ms sleeps until the UI thread has advanced the dot
		 * before posting frames.
		 */
		private final Runnable runnable = new Runnable() {
			public void run() {
				if (isShowing) {
					isShowing = true;

					for (int i = 0; i < 15; i++) {
						isInputingTipsImageDone = false;
						inputingTipsImageHandler
								.sendMessage(new android.os.Message());
						try {
							while (!isInputingTipsImageDone) {
								Thread.sleep(50);
							}
							if (imInputingTemp != null) {
								android.os.Message msgMessage1 = new android.os.Message();
								msgMessage1.what = 1;
								inputingTipsHandler.sendMessage(msgMessage1);
								Thread.sleep(1000);
								android.os.Message msgMessage2 = new android.os.Message();
								msgMessage2.what = 2;
								inputingTipsHandler.sendMessage(msgMessage2);
								Thread.sleep(300);
								android.os.Message msgMessage3 = new android.os.Message();
								msgMessage3.what = 3;
								inputingTipsHandler.sendMessage(msgMessage3);
								Thread.sleep(300);
							}
						} catch (InterruptedException e) {
                            LoggerUtil.d("IM", TAG,
                                    "InputingTips.runnable.run()", e.toString());
						}
					}
					// Clearing isShowing lets the next showLayout start a new worker.
					isShowing = false;
				}
			}
		};

		/**
		 * Shows the indicator and starts the worker only if none is running.
		 */
		public void showLayout() {
			isTypingLayout.setVisibility(View.VISIBLE);
			imInputingLayout.setVisibility(View.VISIBLE);
			imInputingImageBG.setVisibility(View.VISIBLE);
			if (!isShowing) {
                isShowing = true;
                ThreadUtils.execute(runnable);
			}

		}

		/**
		 * Clearing the active dot makes the next showLayout start again from the first dot and
		 * makes pending frame messages do nothing.
		 */
		public void hideLayout() {
			imInputingTemp = null;
			isTypingLayout.setVisibility(View.GONE);
			imInputingImageBG.setVisibility(View.GONE);
			imInputingLayout.setVisibility(View.GONE);
			imInputingImageView.setVisibility(View.GONE);
			imInputingImageView2.setVisibility(View.GONE);
			imInputingImageView3.setVisibility(View.GONE);
		}
	}

	/**
	 * Tells the peer the user is typing, to the first participant's URI in page mode or through
	 * the connected session in session mode. Any other configured mode is only logged.
	 */
	private void sendIsTypingState() {
		LoggerUtil
				.d("IM", TAG,
						"sendIsTypingState()", "in 60s time");
		if (ConfigurationManager.getInstance().getImModeType() == ImTypeEnum.PAGE_IM_VIA_RCS
				.ordinal()) {
			String pageUri = null;
			try {
				pageUri = conversationInfo.getParticipants().get(0).getURI();
			} catch (Exception e) {
                LoggerUtil.e("IM", TAG,
                        "sendIsTypingState()", e.toString());
			}
			if (pageUri != null) {
				mMsgManager.msgPageSendCompStat(0, pageUri, true);
				LoggerUtil.d("IM", TAG,
						"sendIsTypingState()",
						"msgPageSendCompStat true");
			}
		} else if (ConfigurationManager.getInstance().getImModeType() == ImTypeEnum.SESSION
				.ordinal()) {
			Session session = null;
			try {
				session = SessionCacheOne2One.getInstance().getConnectedSession(
						phoneNum);
			} catch (Exception e) {
                LoggerUtil.d("IM", TAG,
                        "sendIsTypingState()", e.toString());
			}
			if (session != null) {
				long sessId = session.getId();
				mSessionManager.msgSendCompStat(sessId, true);
				LoggerUtil.d("IM", TAG,
						"sendIsTypingState()",
						"msgSendCompStat true");
			}
		} else {
			LoggerUtil
			        .d("IM", TAG,
				                "sendIsTypingState()", "ConfigurationManager.DM_IM_TYPE error");

		}
	}

	/**
	 * The "state" extra of the headset-plug broadcast is nonzero when a headset is plugged in. The
	 * value is passed on to the push-to-talk adapter.
	 */
	class HeadsetStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				boolean isplugined = (intent.getIntExtra("state", 0) != 0) ? true
						: false;
				PushToTalkAdapterNew.getInstance().onHeadsetPlugChanged(
						isplugined);
			}
		}
	}

	/**
	 * Stops the list from jumping to new rows, used while the user reads older messages.
	 */
	public void disabledTranscript() {
		if (lvMsgRecord.getTranscriptMode() == ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
			lvMsgRecord.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		}
	}

	/**
	 * Keeps the list pinned to the newest row as items arrive.
	 */
	public void enabledTranscript() {
		if (lvMsgRecord.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
			lvMsgRecord.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
	}

	/**
	 * Most buttons share clickListener, which dispatches on view id.
	 */
	private void setListener() {
		ivImPTT.setOnClickListener(clickListener);
		ivImFace.setOnClickListener(clickListener);
		ivImMsgSend.setOnClickListener(clickListener);
		ivImPic.setOnClickListener(clickListener);
		gvFace.setOnItemClickListener(itemClickListener);
		etvImMsg.setOnClickListener(clickListener);
		etvImMsg.addTextChangedListener(textWatcher);
		tvBackToList.setOnClickListener(clickListener);
		imCall.setOnClickListener(clickListener);
		findViewById(R.id.see_contact_close).setOnClickListener(clickListener);
		tvContactName.setOnClickListener(clickListener);
		sendImageOrBreakRecord.setOnClickListener(clickListener);
		mTip.setOnClickListener(clickListener);
		mSMSTip.setOnClickListener(clickListener);
	}

	/**
	 * The first-use tip fades in until it has been seen, except in system conversations.
	 */
	private void initTip() {
		if (!ConfigurationManager.getInstance().getIMTip()) {
			if(conversationInfo!=null&&conversationInfo.getType()==MessageSessionType.SystemIM){
				mTip.setVisibility(View.GONE);
			}else {
				animationController.fadeIn(mTip, 200, 200);
			}
		} else {
			mTip.setVisibility(View.GONE);
		}

	}

	private void initSmsTip() {
		animationController.fadeIn(mSMSTip, 200, 200);
	}

	private void unregisterCursorObserver() {
		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);
		}
		if (shareObserver != null) {
			getContentResolver().unregisterContentObserver(shareObserver);
		}
	}

	private InputMethodManager imm;

	/**
	 * Both observers are built with a Handler created on the UI thread, so onChange and the query
	 * start run there.
	 */
	private final ContentObserver mObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfUpdate) {
			startAsyncQuery();
		}
	};

	private final ContentObserver shareObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfUpdate) {
			startAsyncQuery();
		}
	};

	private LayoutInflater layoutInflater;

	private PopupWindow pwIsPaied;

	private TextView tvIsPaied;

	private SharedPreferences sharedPreferences;

	private SharedPreferences.Editor firstTimeUseSmsEditor;

	/**
	 * Sliding up on the text input bar opens push-to-talk. Any slide turns auto-scroll back on.
	 */
	SlideUpLinearLayout.OnSlideUpListener slideUpLinearLayoutListener = new SlideUpLinearLayout.OnSlideUpListener() {
		public void onSlideUp(View v) {
			switch (v.getId()) {
			case R.id.im_bottom_layout:
				openTalk();
				break;
			default:
				break;
			}
		}

		@Override
		public void onSlide() {
			enabledTranscript();
		}
	};

	/**
	 * The first-use flag lives in its own private preferences file, so noticeNeedPaied reads and
	 * writes it independently of other settings.
	 */
	private void initIsPaidSharedPreferences() {
		sharedPreferences = getSharedPreferences(FIRST_TIME_USE_SMS,
				MODE_PRIVATE);
		firstTimeUseSmsEditor = sharedPreferences.edit();
	}

	/**
	 * The popup takes focus. A background drawable is set so touches outside it dismiss it.
	 */
	private void initIsPaidPopupWindow() {
		layoutInflater = LayoutInflater.from(this);

		tvIsPaied = (TextView) layoutInflater.inflate(
				R.layout.ip_sms_need_paied, null);
		tvIsPaied.setText(R.string.im_need_paid);
		pwIsPaied = new PopupWindow(tvIsPaied, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		pwIsPaied.setBackgroundDrawable(new BitmapDrawable());
		pwIsPaied.setOutsideTouchable(true);
	}

	/**
	 * Enforces the SMS length limit and drives the typing notices. A toast appears only on the
	 * change into the over-limit state. Trimmed text is set back into the field, which runs the
	 * watcher again with text that is no longer over.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		boolean isOverLimit = false;

		public void afterTextChanged(Editable e) {
			boolean isIpSmsOverLimit = checkIpSmsOverLimit(e.toString());
			if (isOverLimit) {
				if (!isIpSmsOverLimit) {
					isOverLimit = false;
				}
			} else {
				if (isIpSmsOverLimit) {
					isOverLimit = true;
					RCSToast.makeText(MessageActivity.this, R.string.im_ip_sms_over_limit,
							IP_SMS_TOAST_TIME).show();
				}
			}
			if (isIpSmsOverLimit) {
				String tempStr = GetLessThanThreeMessage(e.toString());
				etvImMsg.setText(tempStr);
				etvImMsg.setSelection(tempStr.length());
			}
			showSendMsgView();

			// In a one-to-one IM chat with an online peer, any non-empty text posts mInputRunnable
			// for 15 s later (10000 * 3 / 2 ms), which sends "stopped typing" unless another edit
			// comes first.
			if (!isUseSMS
					&& conversationInfo.getType() == MessageSessionType.OnetoOne
					&& isPhoneOnline() && !etvImMsg.getText().toString().equals("")) {
				mInputHandler.postDelayed(mInputRunnable, 10000 * 3 / 2);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit discards the stored draft for this number. The text itself is saved again
			// as a draft on leaving.
			removeDraft();

			if (conversationInfo.getType() != MessageSessionType.OnetoOne
					|| isUseSMS || !isPhoneOnline() || cleared) {
				return;
			} else {
				// The pending "stopped" notice is dropped on each edit. Typing is announced at
				// once and then at most once per 60 s (10000 * 6 ms) while the marker message is
				// pending.
				mInputHandler.removeCallbacks(mInputRunnable);
				if (mInputHandler.hasMessages(1)) {
					return;
				} else {
					mInputHandler.sendEmptyMessageDelayed(1, 10000 * 6);
                    sendIsTypingState();
				}
			}
		}
	};

	private TextView tvIpSmsCount;

	/**
	 * The footer is added as not selectable. The adapter starts without a cursor, and
	 * startAsyncQuery in onStart fills it.
	 */
	private void setView() {

		gridViewFaceAdpater = new GridViewFaceAdpater(this);
		gvFace.setAdapter(gridViewFaceAdpater);


		listFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.im_list_footer_view, null);
		lvMsgRecord.addFooterView(listFooterView, null, false);

		msgAdapter = new ImMsgAdapterCursor(this, null,
				getWindowManager().getDefaultDisplay());
		msgAdapter.setFileListener(fileListener);
		msgAdapter.setOnShareLongClickListener(onShareLongClickListener);
		msgAdapter.setItemLongClickListener(itemLongClickListener);
		msgAdapter.setImageListener(imageListener);
		msgAdapter.setOnMapClickListener(onMapClickListener);
		msgAdapter.setControlFileListener(FileTransMsgManager.getInstance());

		lvMsgRecord.setAdapter(msgAdapter);

		mFileTransferImpl = new FileTransferImpl(this);
	}

	/**
	 * Only logs image transfer progress. List updates come from the content observers, not from
	 * here.
	 */
	@Override
	public void onNotify(Object parameter) {
		LoggerUtil.d("GEN", TAG, "onNotify", null);
		if (parameter != null && parameter instanceof MessageInfo) {
			MessageInfo msgInfo = (MessageInfo) parameter;
			ShareInfo shareInfo = ((MessageInfo) parameter).getShareInfo();
			LoggerUtil.d("GEN", TAG, "onNotify",
					"before null == shareInfo");
			if (shareInfo != null) {
				if (msgAdapter.getCount() < 1) {
					LoggerUtil.d("GEN", TAG,
							"onNotify", "msgAdapter.getCount()<1");
				} else if (MessageType.ImageShare == msgInfo.getType()) {
					if (shareInfo.getTransferStatus() == TransferStatus.IMAGE_SENDER_SEND_COMPLETE
							|| shareInfo.getTransferStatus() == TransferStatus.IMAGE_RECVICER_RECEIVE_COMPLETE) {
						LoggerUtil
								.d("GEN", TAG,
										"onNotify",
										"MessageType.ImageShare == msgInfo.getType()");
						MessageInfo lastInfo = msgAdapter.getItem(msgAdapter
								.getCount() - 1);
						if (lastInfo != null && lastInfo.getId() == msgInfo.getId()) {
							LoggerUtil.d("GEN", TAG,
									"onNotify", "notifyDataSetChanged");
						}
					} else {
						LoggerUtil.d("GEN", TAG,
								"onNotify",
								"shareInfo.getTransferStatus()="
										+ shareInfo.getTransferStatus());
					}
				}
			}
		}

	}

	private FileTransferImpl mFileTransferImpl;

	/**
	 * Inserts the emoji symbol text at the cursor. It is turned into an image only when the cursor
	 * was at the end and the filter kept the whole symbol. For example, with "hello" and a 4-char
	 * symbol at position 5, 5 + 4 = 9 equals the new length, so the span is set. At position 2, 6
	 * ≠ 9, so the symbol stays as plain text.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int cursor = etvImMsg.getSelectionEnd();

			String s = NewFaceUtil.mFaceSymbol[position];

			int filterBeforeLen = cursor + s.length();
			etvImMsg.getText().insert(cursor, s);
			int filterEndLen = etvImMsg.getText().length();
			SpannableString ss = new SpannableString(etvImMsg.getText());
			// The adapter's item id for this position is the drawable resource id.
			Drawable d = getResources().getDrawable(
					(int) parent.getAdapter().getItemId(position));
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			if (filterBeforeLen == filterEndLen) {
				ss.setSpan(span, cursor, cursor + s.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				etvImMsg.setText(ss);
				etvImMsg.setSelection(cursor + s.length());
			}

			if (gvFace.isShown()) {
				gvFace.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * A message from the current peer on the connected session hides the typing indicator. A
	 * message from anyone else raises the unread badge.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LoggerUtil.d("GEN", TAG,
                    "receiver.onReceive()", "action=" + action);
			if (action.equals("received_current_contact_msg")) {
				long msgId = intent.getLongExtra("message_id", 0);


				MessageInfo msgInfo = mMsgManager.getMsgInfoById(msgId);
				if (msgInfo != null
						&& msgInfo.getType() == MessageType.IM) {

					hasImAbility = true;
					LoggerUtil.d("GEN", TAG,
							"receiver.onReceive()", "hasImAbility :"
									+ hasImAbility);
				}
				// Without a connected session the lookup throws and sessId stays 0, so only a
				// message with session id 0 would match.
				long sessId = 0;
				try {
					sessId = SessionCacheOne2One.getInstance().getConnectedSession(
							phoneNum).getId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (msgInfo != null && sessId == msgInfo.getSessionId()) {
					inputingTips.hideLayout();

				}
			} else if (action.equals("received_others_msg")) {
				addOneUnreadMsgAddShowCount();
				
			}

		}

	};

	/**
	 * Shows the friend or stranger notice according to the profile's flags. It is always hidden
	 * for system conversations or when there is no conversation.
	 */
	private void setSeeContactNotice() {
		if (conversationInfo==null||conversationInfo.getType() == MessageSessionType.SystemIM) {
			seeContactNotice.setVisibility(View.GONE);
			return;
		}

		ProfileInfo profileInfo = ClientManager.getInstance()
				.getProfileManager().getCurrentProfile();
		if (mContactInfo != null && mContactInfo.getId() > 0) {
			if (profileInfo.isImSeeFriendNotice()) {
				seeContactNotice.setVisibility(View.VISIBLE);
				contactNotice.setText(getString(R.string.see_buddy_notice_text));
			} else {
				seeContactNotice.setVisibility(View.GONE);
			}
		} else {
			if (profileInfo.isImSeeStrangerNotice()) {
				seeContactNotice.setVisibility(View.VISIBLE);
				contactNotice.setText(getString(R.string.see_stranger_notice_text));
				
			} else {
				seeContactNotice.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * Can be called from any thread and updates the badge on the UI thread. Counts of 100 or more
	 * show "...".
	 */
	public void setMsgUnreadCountTextView() {
        LoggerUtil.d(
                "IM",
                MessageActivity.TAG,
                "setMsgUnreadCountTextView", "imFrom:"+imFrom+" mUnreadMsgCount:"+mUnreadMsgCount);
		runOnUiThread(new Runnable() {
			public void run() {
				if (mUnreadMsgCount > 0) {
					tvMsgUnreadCountShower.setVisibility(View.VISIBLE);
					if (mUnreadMsgCount < 100) {
						tvMsgUnreadCountShower.setText(String
								.valueOf(mUnreadMsgCount));
					} else {
						tvMsgUnreadCountShower.setText("...");
					}
				} else {
					tvMsgUnreadCountShower.setVisibility(View.GONE);
				}
			}
		});

	}
	
	/**
	 * Adds one to the unread count and shows the new value.
	 */
	public void addOneUnreadMsgAddShowCount() {
		mUnreadMsgCount++;
		setMsgUnreadCountTextView();
	}

	private ContactInfo mContactInfo;

	/**
	 * Picks the header name. One-to-one uses the contact name, then the name known for the number,
	 * then the number itself. A system chat uses the first participant's friendly name or its URI.
	 * A group uses the conversation's generated name.
	 */
	private void refreshDisplayNameAndChatMode() {
	    if (conversationInfo.getType() == MessageSessionType.OnetoOne) {
		if (mContactInfo != null && mContactInfo.getId() > 0) {
			displayName = mContactInfo.getName();
		} else {
			displayName = ContactManager.getInstance()
					.getDisplayNameByPhoneNumber(phoneNum);
			if (TextUtils.isEmpty(displayName)) {
			displayName = phoneNum;
			}
		}
	    } else if (conversationInfo.getType() == MessageSessionType.SystemIM) {
	        displayName = lstParticipantInfo.get(0).getFriendlyName();
	        if (displayName == null || "".equals(displayName)) {
                displayName = lstParticipantInfo.get(0).getURI();
            }
	    } else {
		displayName = UIUtity.getConversationDipName(conversationInfo);
	    }
		if ("RCS Service".equals(displayName)) {
			displayName = getString(R.string.rico_service);
		}
        LoggerUtil.d("IM", MessageActivity.TAG,
                "refreshDisplayNameAndChatMode", "type=" + conversationInfo.getType()+","+"imfrom="+imFrom+",displayName="+displayName);
		conversationInfo.setDisplayName(displayName);
		tvContactName.setText(displayName);
		tvContactNum.setText("");
		setIvImMsgSendDisplay();
	}

	/**
	 * For group IM chats the number line shows the online count when the session is connected. The
	 * name falls back to the group label when no one is online. A disconnected group shows the
	 * label and 0.
	 */
	private void showDisplayName(int lstSize) {
		boolean isGroup = UIUtity.isGroupConversation(conversationInfo);
		String showName = displayName;
		String showNum = "";
		if (isGroup && !isUseSMS) {
			if (mSessionManager.isSessionConnected(conversationInfo)) {
				if (lstSize == 0) {
					showName = getString(R.string.im_list_group_chat);
				}
				String titleFormat = getString(R.string.im_title_group_chat);
				showNum = String.format(titleFormat, lstSize);
			} else {
				showName = getString(R.string.im_list_group_chat);
				String titleFormat = getString(R.string.im_title_group_chat);
				showNum = String.format(titleFormat, 0);
			}
		}
		tvContactName.setText(showName);
		tvContactNum.setText(showNum);
	}

	/**
	 * Refreshes the header and input mode, sets the adapter to group layout when there is more
	 * than one participant, and picks the bottom bar: none for system chats, push-to-talk when
	 * active, text otherwise.
	 */
	private void initializeMsgDataByConversation() {
		LoggerUtil.d("GEN", TAG,
				"initializeMsgDataByConversation()", "conversationInfo="
						+ conversationInfo);

		etvImMsg.requestFocus();
		refreshDisplayNameAndChatMode();


		msgAdapter.setSessionType(conversationInfo.getType());
		if (lstParticipantInfo.size() > 1) {
			msgAdapter.setSessionType(MessageSessionType.OnetoN);
		}

		if (conversationInfo.getType() == MessageSessionType.SystemIM) {
			mBottomLayout.setVisibility(View.GONE);
		    pttBottomView.setVisibility(View.GONE);
		} else if (isOnPushToTalk) {
			pttBottomView.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.GONE);
		} else {
			mBottomLayout.setVisibility(View.VISIBLE);
			pttBottomView.setVisibility(View.GONE);
		}
		RCSApplication.conversantionKey = conversationInfo.getId();

	}

	/**
	 * Builds the conversation from the intent according to imFrom. Any exception, including the
	 * RCSException thrown for a missing conversation or number, closes the screen and opens the
	 * conversation list.
	 */
	private void initDateWithIntent() {
		try {
			Intent intent = getIntent();
			imFrom = intent.getIntExtra("im_from_where", -1);
			LoggerUtil.d("GEN", MessageActivity.TAG,
					"initDateWithIntent()", "imFrom=" + imFrom);
			if (-1 == imFrom) {
				HomeGroupActivity.startIMList(MessageActivity.this);
				finish();
			} else {
				ArrayList<String> newPhoneList = intent
						.getStringArrayListExtra("key_new_phones_number");
				if (newPhoneList == null) {
					newPhoneList = new ArrayList<String>();
				}
				ArrayList<String> phoneList = intent
						.getStringArrayListExtra("key_phones");
				if (phoneList == null) {
					phoneList = new ArrayList<String>();
				}
				LoggerUtil.d("GEN",
						MessageActivity.TAG, "initDateWithIntent()",
						"phoneList :" + phoneList.toString()
								+ "|newPhoneList" + newPhoneList.toString());
				switch (imFrom) {
				case 1:
					// An existing conversation is already stored, and the processor is told so.
					isCreatConversation = true;
					messageSendProcessor.setmIsFromExistConversation(true);
					long conversationId = intent.getLongExtra(
							"conversation_id", 0);
					conversationInfo = mMsgManager
							.getConversationById(conversationId);

					LoggerUtil.d("GEN", MessageActivity.TAG, "initDateWithIntent()",
							"case im_from_exist_conversation msgType="
									+ this.msgType + ",conversationInfo="
									+ conversationInfo);

					if (conversationInfo == null) {
						throw new RCSException(String.valueOf(getClass())
								+ " conversationInfo is null.");
					}
					for (ParticipantInfo part : conversationInfo
							.getParticipants()) {
						LoggerUtil.d("GEN",
								MessageActivity.TAG, "initDateWithIntent()",
								"part uri : " + part.getURI());
					}
					lstParticipantInfo = conversationInfo.getParticipants();
					if (lstParticipantInfo != null
							&& lstParticipantInfo.size() != 0) {
						// One participant makes phoneNum that participant's number and looks up
						// its contact. A group keeps the first participant's number and clears the
						// contact.
						if (lstParticipantInfo.size() == 1) {
							phoneNum = URIHelper
									.parseUriPhoneNumber(lstParticipantInfo
											.get(0).getURI());
							LoggerUtil.d(
									"GEN",
									TAG,
									"initDateWithIntent()",
									"1-1 phoneNum:" + phoneNum == null ? "NULL"
											: phoneNum);
							mContactInfo = ContactManager.getInstance()
									.getContactByPhoneNumber(phoneNum);
						} else {
							phoneNum = URIHelper
									.parseUriPhoneNumber(lstParticipantInfo
											.get(0).getURI());
							mContactInfo = null;
							LoggerUtil.d("GEN",
									TAG, "initDateWithIntent()", "1-N lstParticipantInfo:" + lstParticipantInfo.toString());
						}
						ContactManager.getInstance().checkAndUpdatePhoneByNum(
								phoneNum);
					}
					break;
				case 0:
					// The contact path normalises the number and rejects an empty one.
					phoneNum = intent.getStringExtra("key_operator_phone");
					phoneNum = ValidateUtil.getNumberStandard(phoneNum);
					if (phoneNum == null || phoneNum.length() == 0) {
						throw new RCSException(String.valueOf(getClass())
								+ " phoneNum is null or length is 0.");
					}
					this.msgType = intent.getIntExtra("key_operator_type",
							MessageType.SMS.ordinal());
					LoggerUtil.d("GEN",
							MessageActivity.TAG,
                            "initDateWithIntent()", "case im_from_contact phoneNum="
									+ phoneNum + ",msgType=" + this.msgType);
					long contactId = intent.getLongExtra("key_contact_id", 0);
					mContactInfo = ContactManager.getInstance()
							.getContactInfoById(contactId, this);
					getConversationByPhone();
					break;
				case 2:
					LoggerUtil.d("GEN", MessageActivity.TAG, "initDateWithIntent()",
							"im_from_add_participant ");
					long oldConversationId = getIntent().getLongExtra(
							"conversation_id", 0);
					// Adding participants needs at least one new number. The first new number
					// becomes phoneNum.
					if (newPhoneList != null && newPhoneList.size() != 0) {
						phoneNum = newPhoneList.get(0);
						processAddParticipant(phoneList, newPhoneList,
								oldConversationId);
						if (phoneNum != null || "".equals(phoneNum)) {

							ability = UIUtity
									.getAbilityByPhoneNumber(phoneNum);

						}
					}
					break;
				case 3:
					LoggerUtil
							.d("GEN",
									MessageActivity.TAG,
                                    "initDateWithIntent()", "IM_FROM_CONVERSATION_ADD_ENTRY phoneList="+phoneList);
					MessageType msgType = (MessageType) intent
							.getSerializableExtra("IM_FOWARD_MSG_TYPE");
					String msgContent = intent
							.getStringExtra("IM_FOWARD_MSG_CONTENT");
					long msgPTTduration = intent.getLongExtra(
							"IM_FOWARD_PTT_DURATION", 0);
					// An empty phone list makes get(0) throw, which the outer catch turns into
					// closing the screen.
					if (phoneList != null) {
						phoneNum = phoneList.get(0);
						if (phoneList.size() == 1) {
							addConversation(phoneList);
							conversationInfo = mMsgManager
									.getMessageConversationInfo(
											lstParticipantInfo, true);
							mContactInfo = ContactManager.getInstance()
									.getContactByPhoneNumber(phoneNum);

							fowardAllMsg(msgType, msgContent, msgPTTduration);
						} else if (phoneList.size() > 1) {
							// Several numbers start a new group conversation with an empty list.
							// The session manager sets up the group session with the given
							// numbers.
							lstParticipantInfo.clear();
							conversationInfo = mMsgManager
									.creat12NConversation(lstParticipantInfo);
							mSessionManager.estab12NSession(conversationInfo,
									phoneList);
						}
						isCreatConversation = true;
						phoneList.clear();
					}
					break;
				default:
					break;
				}
				if (newPhoneList != null) {
					newPhoneList.clear();
				}
				if (phoneList != null) {
					phoneList.clear();
				}
				isOnPushToTalk = false;


				// A conversation last left in voice mode reopens push-to-talk. The RCS check is
				// kept only for existing conversations; other entry paths assume an RCS peer.
				if (conversationInfo != null
						&& conversationInfo.getInputType() == MessageInputType.VOICE_CHAT) {
					isRCSUser = imFrom != 1
							|| ContactManager.getInstance().isRCSUser(
									ContactManager.getInstance()
											.getPhoneByNumIncStranger(phoneNum));
					openTalk();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
            LoggerUtil.d("GEN", MessageActivity.TAG,
                    "initDateWithIntent()", e.toString());
			finish();
			HomeGroupActivity.startIMList(MessageActivity.this);

		}
	}

	/**
	 * True only when the number equals the configured service number exactly.
	 */
	private boolean checkNicoSerNum(String tempPhoneNum) {
		boolean result = false;
		String ricoNumber = ConfigurationManager.getInstance().getRicoNumber();
		if (ricoNumber != null && tempPhoneNum != null
				&& ricoNumber.equals(tempPhoneNum)) {
			result = true;
		}
		return result;
	}

	/**
	 * conversationInfo must already be set when this runs, since its type is read first. A
	 * one-to-one chat is replaced by a new, stored, empty group conversation, and the old one is
	 * checked for deletion. The session manager then adds both lists of numbers to the group
	 * session.
	 */
	private void processAddParticipant(ArrayList<String> phoneList,
			ArrayList<String> newPhoneList, long conversationId) {
		LoggerUtil.d("GEN", MessageActivity.TAG,
				"processAddParticipant()", ("phoneList=" + phoneList)
						+ (",newPhoneList=" + newPhoneList)
						+ (",conversationId=" + conversationId));

		if (conversationInfo.getType() == MessageSessionType.OnetoOne) {
			Session session = SessionCacheOne2One.getInstance()
					.getConnectedSession(phoneNum);
			if (conversationInfo != null)
				MessageLogManager.getInstance()
						.checkMessageAndDelConversation(conversationInfo.getId());
			conversationInfo = new MessageConversationInfo(
					MessageSessionType.OnetoN);
			// The connected one-to-one session is pointed at the new group conversation so its
			// events land there.
			if (session != null) {
				session.setConversation(conversationInfo);
			}
			lstParticipantInfo.clear();
			conversationInfo.setParticipants(lstParticipantInfo);
			try {
				MessageLogManager.getInstance().addConversation(
						conversationInfo);
			} catch (RCSException e) {
				e.printStackTrace();
			}
		}
		RCSApplication.conversantionKey = conversationInfo.getId();
		conversationInfo.setType(MessageSessionType.OnetoN);
		displayName = UIUtity.getConversationDipName(conversationInfo);
		System.out.println("displayName processAddParticipant :" + displayName);
		if (displayName.equals("RCS Service")) {
			displayName = getString(R.string.rico_service);
		}
		conversationInfo.setDisplayName(displayName);
		int _size = UIUtity.getConversationSizeOnLine(lstParticipantInfo);
        LoggerUtil.d("GEN", MessageActivity.TAG,
                "processAddParticipant()", "processAddParticipant size:"+_size);
		showDisplayName(_size);
		mSessionManager.addParticaipantsSession(conversationInfo, phoneList,
				newPhoneList);
	}

	private void findViews() {

		initRcseHeader();


		mBottomLayout = (SlideUpLinearLayout) findViewById(R.id.im_bottom_layout);
		mBottomLayout.setSlideUpListener(slideUpLinearLayoutListener);

		contactNotice = (TextView) findViewById(R.id.see_contact_notice_text);

		pttBottomView = (SlideUpRelativeLayout) findViewById(R.id.push_talk_bottom_bg);

		mPttWaterView = (PttVoiceView) findViewById(R.id.ptt_voice_bg);
		seeContactNotice = findViewById(R.id.layout_see_contact_notice);
		ivImPTT = (ImageView) findViewById(R.id.im_ptt);
		ivImFace = (ImageView) findViewById(R.id.im_face);
		ivImMsgSend = (TextView) findViewById(R.id.im_msg_send);
		tvIpSmsCount = (TextView) findViewById(R.id.tv_ip_sms_count);
		ivIsPaied = (ImageView) findViewById(R.id.iv_is_paied);
		ivImPic = (ImageView) findViewById(R.id.im_pic);
		etvImMsg = (EditText) findViewById(R.id.im_msg);
		sendImageOrBreakRecord = (ImageView) findViewById(R.id.break_ptt_record);
		mTip = (LinearLayout) findViewById(R.id.contact_message_tip);
		mSMSTip = (LinearLayout) findViewById(R.id.im_sms_tip);

		// trims the input so the whole text stays within 10000 bytes in GBK
		etvImMsg.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				try {
					boolean more = false;
					// Each pass rebuilds the text that would result and drops the last inserted
					// character until the GBK size is at most 10000 bytes. For example, with 9999
					// bytes already present, pasting "ab" gives 10001, so "b" is dropped and "a"
					// is kept.
					do {
						SpannableStringBuilder builder = new SpannableStringBuilder(
								dest).replace(dstart, dend,
								source.subSequence(start, end));
						if (builder.toString().getBytes("GBK").length > 10000) {
							more = true;
							end--;
							source = source.subSequence(start, end);
						} else {
							more = false;
						}
					} while (more);
				} catch (UnsupportedEncodingException e) {

                        LoggerUtil.e("IM", TAG,
                                "filter", "source="+source+",start="+start+",end="+end+",dest="+dest+",dstart="+dstart+",dend="+dend);
                        LoggerUtil.e("IM", TAG,
                                "filter", e.getMessage());

				}

				return source;
			}
		} });

		gvFace = (GridView) findViewById(R.id.grid_view_face);
		lvMsgRecord = (ListView) findViewById(R.id.lv_msg_record);
		lvMsgRecord.setOnTouchListener(this);
		// When scrolling stops at the last row, auto-scroll is turned on. Anywhere else it is
		// turned off, so new messages do not pull the user away from older ones.
		lvMsgRecord.setOnScrollListener(new AbsListView.OnScrollListener() {

			boolean isLastRow = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isLastRow) {
						enabledTranscript();
					} else {
						disabledTranscript();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
				} else {
					isLastRow = false;
				}
			}

		});
		mClipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		mMsgManager = MessageManager.getInstance();
		mSessionManager = SessionManager.getInstance();

		// Delayed scroll to the last row, ignored while onNewIntent is reinitialising the screen.
		callBackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (!isInNewIntent) {
					switch (msg.what) {
					case SCROLL_TO_BOTTOM:
						lvMsgRecord.setSelection(msgAdapter.getCount());
						break;
					default:
						break;
					}
				}
			}
		};
		ivIsPaied.setOnClickListener(OnClickListener_isPaid);
	}

	private void initRcseHeader() {
		tvContactName = (TextView) findViewById(R.id.tv_contact_name);
		tvContactNum = (TextView) findViewById(R.id.tv_contact_num);
		tvMsgUnreadCountShower = (TextView) findViewById(R.id.im_unread_msg_count_show);
		setMsgUnreadCountTextView();
		tvBackToList = findViewById(R.id.im_back_to_history);
		imCall = (Button) findViewById(R.id.im_call);
	}

	/**
	 * Receives async query results on the UI thread and swaps them into the adapter.
	 */
	private final class MessageListQueryHandler extends AsyncQueryHandler {
		public MessageListQueryHandler(ContentResolver contentResolver) {
			super(contentResolver);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case Message_LIST_QUERY_TOKEN:
				int oldCount = msgAdapter.getCount();
				// The list follows new rows when the count grew, or when it is unchanged and the
				// last row was visible. For example 10 → 11 scrolls, and 10 → 10 scrolls only if
				// position 9 was the last visible row.
				if (cursor.getCount() > oldCount || (cursor.getCount() == oldCount&&lvMsgRecord.getLastVisiblePosition()==oldCount-1)) {
					enabledTranscript();
				}
				msgAdapter.changeCursor(cursor);
				
				
				// The selection is set at once and again 200 ms later through callBackHandler.
				if (cursor.getCount() > oldCount || (cursor.getCount() == oldCount&&lvMsgRecord.getLastVisiblePosition()==oldCount-1)) {
					lvMsgRecord.setSelection(cursor.getCount());
					callBackHandler.sendEmptyMessageDelayed(SCROLL_TO_BOTTOM,
							200);
				}
				break;
			case DRAFT_QUERY_TOKEN:
				// The draft cursor's CONTENT column fills the input and the cursor is closed here,
				// since this result is not handed to the adapter.
				if (cursor!=null&&cursor.moveToFirst()) {
					String content = cursor.getString(cursor.getColumnIndex("CONTENT"));	
					etvImMsg.setText(content);
					etvImMsg.setSelection(content.length());
					hasDraft = true;
				}
				if (cursor!=null&&!cursor.isClosed()) {
					cursor.close();
				}
				break;
			default:
				LoggerUtil.e("GEN", TAG,
						"stopRecordNew",
						"onQueryComplete called with unknown token " + token);
			}
		}


		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			switch (token) {
			// A finished delete refreshes the list.
			case DELETE_Message_TOKEN:
				startAsyncQuery();
				break;

			default:
				break;
			}
		}
	}

	private void unCallReceiver() {
		if (callReceiver != null) {
			unregisterReceiver(callReceiver);
		}
	}

	/**
	 * INVISIBLE instead of GONE keeps the header layout unchanged for system conversations.
	 */
	private void setImCall() {
		if (conversationInfo == null
				|| conversationInfo.getType() == MessageSessionType.SystemIM) {
			imCall.setVisibility(View.INVISIBLE);
		} else {
			imCall.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Calls the first participant with type code 3. Nothing happens for an empty participant list.
	 */
	protected void videoShare() {

		List<ParticipantInfo> parts = conversationInfo.getParticipants();
		LoggerUtil.d("GEN", TAG, "videoShare",
                "parts="+parts);
		if (!parts.isEmpty()) {
			ParticipantInfo peer = parts.get(0);
			CallUtil.callByTypeWithoutUnify(
					URIHelper.parseUriPhoneNumber(peer.getURI()), this, 3);			
		}
	}

	/**
	 * Calls the first participant with type code 2. Nothing happens for an empty participant list.
	 */
	protected void callByVoip() {

		List<ParticipantInfo> parts = conversationInfo.getParticipants();
		LoggerUtil.d("GEN", TAG, "callByVoip",
                "parts=" + parts);
		if (!parts.isEmpty()) {
			ParticipantInfo peer = parts.get(0);
			CallUtil.callByTypeWithoutUnify(
					URIHelper.parseUriPhoneNumber(peer.getURI()), this,
					2);
		}
	}

	/**
	 * Calls the first participant through CallUtil.voCSCall. Nothing happens for an empty
	 * participant list.
	 */
	protected void callByCS() {

		List<ParticipantInfo> parts = conversationInfo.getParticipants();
		LoggerUtil.d("GEN", TAG, "callByCS",
                "parts=" + parts);
		if (!parts.isEmpty()) {
			ParticipantInfo peer = parts.get(0);
			String phoneNum = URIHelper.parseUriPhoneNumber(peer.getURI());
			CallUtil.voCSCall(phoneNum, this);
		}

	}

	/**
	 * Resets the unread count and then adds the store's result for getUnReadableMsgCountExclude
	 * with this conversation's id. Broadcasts handled while the task runs also add to the count.
	 */
	public class UnReadMsgFetchTask extends AsyncTask<Void, Integer, Long> {
		@Override
		protected void onPreExecute() {
			isGettingUnreadMsg = true;
			mUnreadMsgCount = 0;
		}

		@Override
		protected Long doInBackground(Void... params) {
			return (long) MessageLogManager.getInstance()
					.getUnReadableMsgCountExclude(conversationInfo.getId());
		}

		@Override
		protected void onPostExecute(Long result) {
			isGettingUnreadMsg = false;
			mUnreadMsgCount += result.intValue();
			setMsgUnreadCountTextView();
			super.onPostExecute(result);
		}
	}

	/**
	 * Moves sessionSendDisplay off the UI thread, since it queries the store and sends receipts.
	 */
	private class SessionSendDisplayTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			sessionSendDisplay();
			return null;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {

			super.onPostExecute(resultCode);
		}
	}

	/**
	 * Loads the conversation's messages from the joined message/share table, leaving out DRAFT and
	 * BuddyFound rows. With no conversation the screen closes and the list opens.
	 */
	private void startAsyncQuery() {
		LoggerUtil.d("GEN", TAG,
				"startAsyncQuery", "conversationInfo="+conversationInfo);
		if(mQueryHandler==null){	
			mQueryHandler=new MessageListQueryHandler(getContentResolver());
		}
		mQueryHandler.cancelOperation(Message_LIST_QUERY_TOKEN);
		if (conversationInfo==null) {
			HomeGroupActivity.startIMList(MessageActivity.this);
		finish();
		}else {
		mQueryHandler.startQuery(Message_LIST_QUERY_TOKEN, null,
				RCSTables.TMessageJoinTShareInfo.CONTENT_URI, null, 
				"FK_CONVERSATION"
						+ " = " + conversationInfo.getId()+" and "+"TYPE"+" NOT IN ("+MessageType.DRAFT.ordinal()+","+MessageType.BuddyFound.ordinal()+")",
						null, null);
		}
	}

	/**
	 * Loads the draft for phoneNum synchronously. cleared is raised while the text is set so the
	 * watcher sends no typing state. hasDraft is set afterwards so the watcher's removeDraft does
	 * not delete the draft it just loaded.
	 */
	private void startAsyncQueryDraft() {
		LoggerUtil.d("GEN", TAG,
				"startAsyncQueryDraft", "conversationInfo="+conversationInfo);

		String draftContent = MessageLogManager.getInstance().getDraft(phoneNum);
		if(!TextUtils.isEmpty(draftContent)) {
			boolean wasCleared = cleared;
			cleared = true;
			etvImMsg.setText(draftContent);
			cleared = wasCleared;
			etvImMsg.setSelection(draftContent.length());
			hasDraft = true;
		} else {
			hasDraft = false;
		}

	}

	/**
	 * Decides whether a send type is allowed, showing a toast when it is not. The checks run in
	 * this order: own number, group IM, network, service number (text only), then the peer's
	 * status and capability.
	 */
	private boolean checkOperate(MessageType checkType) {
		boolean allowed;
		if ((checkType == MessageType.IM || checkType == MessageType.PUSH_TO_TALK || checkType == MessageType.ImageShare)
				&& UIUtity.isPhoneNumberMatch(ValidateUtil
						.getNumberStandard(phoneNum))) {
			Toast toast = RCSToast.makeText(MessageActivity.this,
					R.string.forbit_sending_to_yourself, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
			toast.show();
			allowed = false;
		} else if (conversationInfo.getType() == MessageSessionType.OnetoN
				&& !isUseSMS) {
			Toast toast = RCSToast.makeText(MessageActivity.this,
					R.string.temporary_information, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
			toast.show();
			allowed = false;

		} else if (!checkNetwork()) {
			allowed = false;
		} else if (checkNicoSerNum(phoneNum)) {
			if (checkType == MessageType.IM) {
				allowed = true;
			} else {
				Toast toast = RCSToast.makeText(MessageActivity.this,
						R.string.temporary_information, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);
				toast.show();
				allowed = false;
			}

		} else {
			// A fresh capability search is started, and the status and ability stored for the
			// number are read right after.
			messageSendProcessor.doSearchAblility(phoneNum, true);
			com.chinamobile.cmi.jego.bean.buddy.Status status = UIUtity.getStatusByNumIncStranger(phoneNum);
			long selectPhoneAbility = UIUtity
					.getAbilityByPhoneNumber(phoneNum);
			LoggerUtil.d("GEN", TAG,
					"checkOperate",
					"phoneNum=" + phoneNum + ",status=" + status
							+ ",selectPhoneAbility=" + selectPhoneAbility);
			if (checkType == MessageType.Share
					|| checkType == MessageType.ImageShare
					|| checkType == MessageType.PUSH_TO_TALK) {
				boolean isOnly2GOrNoNetAvailable =  AbilityManager.isOnly2GOrNoNetAvailable();
				boolean imEnableFiletrfor2g = ConfigurationManager.IM_ENABLEFILETRFOR2G;
				// Files, images and voice clips are refused on 2G-only or no network unless the
				// configuration allows transfer over 2G.
				if(isOnly2GOrNoNetAvailable && !imEnableFiletrfor2g){
					Toast toast = RCSToast.makeText(MessageActivity.this,
							getString(R.string.net_work_2g_can_not_transfiles),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,120);
					toast.show();
					return false;
				}
				// An offline peer is refused unless file transfer is configured as always on. An
				// unknown status with ability 0 also needs an earlier IM or file record in this
				// conversation.
				if (status == com.chinamobile.cmi.jego.bean.buddy.Status.Offline) {
					if (!AbilityManager.IsFtCapAlwaysOn()) {
						Toast toast = RCSToast.makeText(MessageActivity.this,
								R.string.peer_offline, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 120);
						toast.show();
						return false;
					}
				} else if (status == null) {
					if (ability == 0) {
						boolean hasImFtReceord = mMsgManager
								.hasImFtRecord(conversationInfo.getId());
						if (!hasImFtReceord
								|| !AbilityManager.IsFtCapAlwaysOn()) {
							Toast toast = RCSToast.makeText(
									MessageActivity.this, R.string.peer_offline,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.BOTTOM
									| Gravity.CENTER_HORIZONTAL, 0, 120);
							toast.show();
							return false;
						}
					}
				}
			} else if (checkType == MessageType.IM
					|| checkType == MessageType.GEOGRAPHY) {
				// Text and location follow the same rule, using the always-on IM setting.
				if (status == com.chinamobile.cmi.jego.bean.buddy.Status.Offline) {
					if (!AbilityManager.IsImCapAlwaysOn()) {
						Toast toast = RCSToast.makeText(MessageActivity.this,
								R.string.peer_offline, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 120);
						toast.show();
						return false;
					}
				} else if (status == null) {
					LoggerUtil
							.d("GEN", TAG,
									"checkOperate",
									" checkOperate GEOGRAPHY ability:"
											+ ability);
					if (ability == 0) {
						boolean hasImFtReceord = mMsgManager
								.hasImFtRecord(conversationInfo.getId());
						if (!hasImFtReceord
								|| !AbilityManager.IsImCapAlwaysOn()) {
							Toast toast = RCSToast.makeText(
									MessageActivity.this, R.string.peer_offline,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.BOTTOM
									| Gravity.CENTER_HORIZONTAL, 0, 120);
							toast.show();
							return false;
						}
					}

				}
			}
			allowed = true;
		}
		return allowed;
	}

	private boolean checkNetwork() {
		boolean hasNet = true;
		if (!ConnectManager.getInstance().isNetAvailable()) {
			hasNet = false;
			Toast toast = RCSToast.makeText(MessageActivity.this,
					R.string.im_network_unavailable, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
			toast.show();
		}
		return hasNet;
	}

	/**
	 * Touching the message list hides the keyboard, shows the picture button instead of send,
	 * hides the SMS counter and closes the popup. Returning false lets the list scroll as usual.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				ivImMsgSend.setVisibility(View.GONE);
				ivImPic.setVisibility(View.VISIBLE);
				showOrHideIPSMSView(false);
				popupWin.close();
			}
		}
        return false;
    }

	/**
	 * Shows or hides the full-screen black view by the flag.
	 */
	public void enableBlackScreen(boolean paramBoolean) {
		LoggerUtil.d("CALL", MessageActivity.TAG,
				"enableBlackScreen()", "paramBoolean:" + paramBoolean);
		View blackScreen = findViewById(R.id.blackScreen);
		if (paramBoolean) {
			blackScreen.setVisibility(View.VISIBLE);
		} else {
			blackScreen.setVisibility(View.GONE);
		}
	}

	public void closePopupWin() {
		if (popupWin != null) {
			popupWin.close();
		}
	}

	/**
	 * Resets the cancel flag and popup background and stops the voice animation. Every path that
	 * ends a recording uses it.
	 */
	private void stopPttVoiceView() {
        mCancelRecord = false;
        pttBg.setBackgroundResource(R.drawable.sh_im_talk_bg);
        mPttWaterView.stopBlink();
	}
	
	/**
	 * Voice takes priority over SMS, and SMS over text. The store is written only when the type
	 * changes.
	 */
	private void updateConversationInputType() {
		MessageInputType type = null;
		if (isOnPushToTalk) {
			type = MessageInputType.VOICE_CHAT;
		} else {
			if (isUseSMS) {
				type = MessageInputType.IPSMS;
			} else {
				type = MessageInputType.TEXT;
			}
		}
		if (conversationInfo != null
				&& conversationInfo.getInputType() != type) {
			conversationInfo.setInputType(type);
			MessageLogManager.getInstance().updateConversationInputType(
					conversationInfo);
		}
	}

	/**
	 * The old draft is removed first and non-empty text is saved under phoneNum, so an empty input
	 * leaves no draft.
	 */
	private void saveDraftContent() {

		String draftStr = etvImMsg.getText().toString();
		LoggerUtil.d("GEN", TAG,
                "saveDraftContent", "draftStr="+draftStr+",hasDraft="+hasDraft);
		if(hasDraft) {
            MessageLogManager.getInstance().removeDraft(phoneNum);
        }
		if (draftStr != null && !"".equals(draftStr)) {
			MessageLogManager.getInstance().putDraft(phoneNum, draftStr);
		}
	}
	
	private void initPopupWin() {
		popupWin.setOnItemClick(onItemClick);
	}

	/**
	 * Runs before onResume, so the list and draft load each time the screen becomes visible.
	 * Reloading contact data first lets the notice reflect edits made on the contact screens.
	 */
	@Override
	protected void onStart() {
		LoggerUtil.d("GEN", TAG,
                "onStart()", "conversation=" + conversationInfo);
		super.onStart();
		reloadContactInfo();
		registerSkinManager((ViewGroup) findViewById(R.id.contact_message_layout_root));
		startAsyncQuery();
		startAsyncQueryDraft();
		msgAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs only after a contact screen was opened. It keeps the stored contact if it still owns
	 * phoneNum, otherwise looks the contact up by number, then refreshes the notice.
	 */
	private void reloadContactInfo() {
		if (isContactInfoInvalid) {
			if (mContactInfo != null && mContactInfo.getId() > 0
					&& ContactManager.getInstance().isExistPhoneNumberByContactId(
							mContactInfo.getId(), phoneNum)) {
				mContactInfo = ContactManager.getInstance().getContactInfoById(
						mContactInfo.getId(), this);
				if (mContactInfo == null) {
					mContactInfo = ContactManager.getInstance()
							.getContactByPhoneNumber(phoneNum);
				}
			} else {
				mContactInfo = ContactManager.getInstance()
						.getContactByPhoneNumber(phoneNum);
			}
			isContactInfoInvalid = false;
			setSeeContactNotice();
		}
	}

	@Override
	protected void onStop() {
		LoggerUtil.d("GEN", TAG,
                "onStop()", null);
		IntentDataBinder.getInstance().setContactData(null);
		super.onStop();
	}

	/**
	 * Releases what onCreate set up: popup, progress dialog, bitmap cache, listeners, receivers
	 * and the adapter's cursor. popupWin becomes null, which closePopupWin checks for.
	 */
	@Override
	protected void onDestroy() {
		LoggerUtil.d("GEN", TAG,
                "onDestroy", null);
		super.onDestroy();
		popupWin.close();
		popupWin = null;
		dismissProgressDialog();
		if (msgAdapter != null) {
			msgAdapter.clearBitMapCache();
		}
		if (mAbilityManager != null) {
			mAbilityManager.removeNotifyListner(this);
		}
		PushToTalkManager.getInstance().removeEventListener(msgAdapter);
		unCallReceiver();
		if (mHeadsetStateReceiver != null) {
			unregisterReceiver(mHeadsetStateReceiver);
			mHeadsetStateReceiver = null;
		}
		if (msgAdapter != null) {
			msgAdapter.changeCursor(null);
		}
		checkMessageAndDelConversation();
	}

	private CameraAdapter camerAdapter;

	/**
	 * Takes a photo under request code 15 once checkOperate allows images and an SD card is
	 * present.
	 */
	private void openCamera() {
		if (checkOperate(MessageType.ImageShare)) {
			if (hasSDcard()) {
				camerAdapter.takeCapture(15);
			} else {
				Toast toast = RCSToast.makeText(this,
						getResources().getString(R.string.no_sdcard),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);
				toast.show();
			}
		}
	}
}
