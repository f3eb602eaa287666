/*
 * Shows the app's call-log table as a list, either every call or only missed calls depending on
 * mFlag. Queries run through CallLogHandler off the main thread, and each result is merged by
 * number and copied into mCallLogs, the list that CallLogAdapter draws from. A new query starts on
 * resume, when either the system call log or the app's own call-log table changes, and after
 * missed calls are cleared. Contact cache updates only redraw the list. The activity is meant to
 * live inside a parent activity: it relaunches itself through HomeGroupActivity when it has none,
 * and it forwards Back and Menu keys to that parent.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.CachedContact;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.widget.CallLogAdapter;
import com.chinamobile.cmi.jego.util.Logger;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CallLogActivity extends SkinableActivity implements View.OnClickListener
		, CachedContact.UpdateListener {
	private static final String TAG = "CallLogActivity";
	private static final int DIALOG_ID_DELETE = 0;
	private static final int MISSED_CALL_LOG = 1;
	private static final int ALL_CALL_LOG = 2;
	private static final int CLEAR_MISSED_DIALOG = 3;

	private static String CALLS_COUNT = "calls_count";
	/**
	 * COUNT(*) is the 14th entry, so COUNT_INDEX must change if any column is added or removed
	 * before it.
	 */
	private static final String[] CALL_LOG_PROJECTION = new String[] {
		"_id",
		"NUMBER",
		"RCS_NUMBER",
		"NAME",
		"ICON_PATH",
		"RCS_STATE",
		"MISSED_FLAG",
		"MISSED_FLAG",
		"CALL_LOG_TYPE",
		"TYPE",
		"DATE",
		"DURATION",
		"NUMBER_TYPE",
		"COUNT(*) AS " + CALLS_COUNT
	};

	private static final int COUNT_INDEX = 13;

	private ListView mList = null;
	private CallLogAdapter mAdapter = null;

	/**
	 * The adapter holds this exact list, so refresUI refills it in place and never replaces it.
	 */
	private ArrayList<CallLogBean> mCallLogs = new ArrayList<CallLogBean>();

	/**
	 * True selects the missed-call query in refreshDatas; in this class only the clear-missed
	 * dialog sets it, and it sets it back to false.
	 */
	private boolean mFlag = false;

	private LinearLayout noCallLogLayout;

	private CallLogHandler call_log_handler = null;

	private CallLogObserver callContent;

	/**
	 * The unbalanced parenthesis is written for a builder that wraps the selection as WHERE
	 * (selection). The text closes that clause after TYPE = 3 and appends GROUP BY (NUMBER, and
	 * the builder's own closing parenthesis ends the group list. The result is one row per number,
	 * with COUNT(*) giving its number of missed calls.
	 */
	String aSelection ="TYPE = 3)"   
	                  +" GROUP BY (" 
	                  +"NUMBER" ;	
	
	/**
	 * Same trick as aSelection, with an always-true condition, so every row is grouped by number
	 * and then by type, giving one row per number and call type.
	 */
	String bSelection ="0"   
                      +"==0)"   
                      +" GROUP BY (" 
                      +"NUMBER" 
                      +"),(" 
                      +"TYPE";	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtil.d("GRP", TAG, "onCreate", "CallLogActivityis onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calllog_list);

		mList = (ListView)findViewById(R.id.calllog_listview);

		// One observer watches both URIs; onDestroy unregisters it once, which removes both
		// registrations.
		callContent = new CallLogObserver(this, new Handler());
		getContentResolver().registerContentObserver(
		        CallLog.Calls.CONTENT_URI, false, callContent);
		getContentResolver().registerContentObserver(
				RCSTables.TCallLog.CONTENT_URI, false, callContent);
		// Created here on the main thread so onQueryComplete also runs there and can touch the
		// views.
		call_log_handler = new CallLogHandler(getContentResolver());
		// The adapter must exist before onResume, because the first query result calls
		// notifyDataSetChanged on it.
		initAdapter();
		noCallLogLayout = (LinearLayout)findViewById(R.id.calllog_no_data_view);
	}

	@Override
	protected void onStart() {
		super.onStart();

		CachedContact.addListener(this);
	}

	private void refreshDatas() {
		if (mFlag) {
			startQuery(MISSED_CALL_LOG);
		} else {
			startQuery(ALL_CALL_LOG);
		}
	}

	/**
	 * bList must not be null on the ALL_CALL_LOG path, since addAll would throw. Missed results
	 * are merged a second time by number because grouping by number in SQL can still leave beans
	 * that the adapter treats separately.
	 */
	private void refresUI(int token, ArrayList<CallLogBean> bList) {
		if (bList != null && !bList.isEmpty()) {
			noCallLogLayout.setVisibility(View.GONE);
		} else {
			noCallLogLayout.setVisibility(View.VISIBLE);
		}
		mCallLogs.clear();
		if (token == MISSED_CALL_LOG) {
			mCallLogs.addAll(getMissedCallGroupByNumber(bList));
		}
		if (token == ALL_CALL_LOG) {
			mCallLogs.addAll(bList);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void startQuery(int token) {
		switch (token) {
		case MISSED_CALL_LOG:
			// Cancelling a pending query with the same token means only the latest request for
			// that mode delivers a result.
			call_log_handler.cancelOperation(MISSED_CALL_LOG);
			call_log_handler.startQuery(MISSED_CALL_LOG, null, RCSTables.TCallLog.CONTENT_URI, CALL_LOG_PROJECTION, aSelection, null,
					"DATE DESC");

			break;
		case ALL_CALL_LOG:
			call_log_handler.cancelOperation(ALL_CALL_LOG);
			call_log_handler.startQuery(ALL_CALL_LOG, null, RCSTables.TCallLog.CONTENT_URI, CALL_LOG_PROJECTION, bSelection, null,
					"DATE DESC");
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps the first bean seen per number, so with DATE DESC ordering the newest one, and sets
	 * its count to the sum of the counts of the beans sharing that number. Numbers A, B, A each
	 * with count 1 give [A count 2, B count 1].
	 * The beans passed in are modified.
	 */
	private ArrayList<CallLogBean> getMissedCallGroupByNumber(
			ArrayList<CallLogBean> origin) {
		ArrayList<CallLogBean> retVal = new ArrayList<CallLogBean>();
		Map<String, Integer> map = new HashMap<String, Integer>();

		Iterator<CallLogBean> iterator = origin.iterator();
		while (iterator.hasNext()) {
			CallLogBean oCallLog = iterator.next();
			String number = oCallLog.getNumber();
			// A null number is a valid HashMap key, so all beans without a number are merged into
			// one entry.
			if (map.keySet().contains(number)) {
				int count = map.get(number);
				map.put(number, count + oCallLog.getCount());
			} else {
				map.put(number, oCallLog.getCount());
				retVal.add(oCallLog);
			}
		}

		iterator = retVal.iterator();

		while (iterator.hasNext()) {
			CallLogBean iCallLog = iterator.next();
			Integer count = map.get(iCallLog.getNumber());
			if (count != null) {
				iCallLog.setCount(count);
			}
		}

		return retVal;
	}

	private void initAdapter() {
		mAdapter = new CallLogAdapter(this, mCallLogs);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mAdapter);
		mList.setOnItemLongClickListener(mAdapter);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDatas();
		// Without a parent or a home activity, the screen is shown on its own, so it is reopened
		// inside the home group and this stand-alone copy is closed.
		if (RCSApplication.mHomeActivty == null || getParent() == null) {
			HomeGroupActivity.startCallLog(this);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			// Back and Menu are handled by the hosting group activity, which owns tab navigation.
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Pairs with addListener in onStart so cache updates are not delivered while the activity
		// is stopped.
		CachedContact.removeListener(this);
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		Logger.v("CallLogActivityonClick access!");
		switch (v.getId()) {
		case R.id.calllog_netState:
			int failReason = ConnectManager.getInstance().getFailReason();
			// For fail reasons 4 or 5, tapping the network-state view starts a follow login in
			// relogin mode.
			if (failReason == 4
					|| failReason == 5) {
				ConfigurationManager.setReloginMode(true);
				LoginLogic.getInstance().startFollowLogin();
			}
			if (failReason == 6) {
				// 首先判断前面的窗口有没有已经删除了登录的账号信息
				String lastAccount = LoginLogic.getInstance().isHasLoginedAccount();
				// If no logged-in account is stored, a normal login is built from the saved
				// country code and phone number, for example country code 86 and number 1380000
				// give account 861380000.
				if (TextUtils.isEmpty(lastAccount)) {

					ConfigurationManager.setReloginMode(true);
					String userContrycode = LoginLogic.getInstance().getCountryCode();
					String userName = LoginLogic.getInstance().getPhoneNumber();
					String account = userContrycode + userName;
					String password = LoginLogic.getInstance().getPassword();
					LoginLogic.getInstance().startNormalLogin(this, account,
							password, userContrycode);
				} else {
					LoginLogic.getInstance().startFollowLogin();
				}
			}
			// The fail reason is reset and a state-0 broadcast is sent in every case, so the
			// network-state view updates even when no login started.
			ConnectManager.getInstance().setFailReason(-1);
			ClientManager.getInstance().sendNetStateBroad(0);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ev.getAction();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
       LoggerUtil.d("CALL", TAG, "onCreateDialog()", "[onCreateDialog access!]" );
		Activity topActivity = this;
		while( topActivity.getParent() != null) {
			topActivity = topActivity.getParent();
		}

		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_DELETE:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.calllog_list_dialog_title)
					.setMessage(
							R.string.calllog_list_dialog_message_single)

					.setNegativeButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ContactManager.getInstance().deleteSingleCallLogs(
											mCallLogBean);
									mAdapter.deleteCalllog(mCallLogBean);
								}
							})
					.setPositiveButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog(DIALOG_ID_DELETE);
								}
							}).create();
			break;
		case CLEAR_MISSED_DIALOG:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.calllog_list_dialog_title)
					.setMessage(R.string.calllog_list_dialog_missed_message)
					.setNegativeButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// After the missed calls are deleted, the list switches back
									// to all calls and requeries at once instead of waiting for
									// the observer.
									ContactManager.getInstance().deleteMissCallLogs();
									mFlag = false;

									refreshDatas();
								}
							})
					.setPositiveButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dismissDialog(CLEAR_MISSED_DIALOG);
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private CallLogBean mCallLogBean;

	@Override
	protected void onDestroy() {
		LoggerUtil.d("GRP", TAG, "onDestroy", "CallLogActivityis onDestroy");
		if (callContent != null) {
			getContentResolver().unregisterContentObserver(callContent);
		}
		super.onDestroy();
	}

	private class CallLogHandler extends AsyncQueryHandler {

		public CallLogHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case MISSED_CALL_LOG:
				try {
					ArrayList<CallLogBean> list = new ArrayList<CallLogBean>();

					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						CallLogBean bean = new CallLogBean(cursor);
						// Each row from the missed query is already one number group, so its
						// COUNT(*) becomes the bean's count directly.
						bean.setCount(cursor.getInt(COUNT_INDEX));
						list.add(bean);
						cursor.moveToNext();
					}

					refresUI(MISSED_CALL_LOG, list);
				} catch (Exception e) {
					LoggerUtil.e("CALL", TAG, "onQueryComplete", e.getMessage());
				} finally {
					// The cursor is closed in finally, so it is released even when building a bean
					// throws and only a log line is written.
					if (cursor != null) {
						cursor.close();
					}
				}
				break;
			case ALL_CALL_LOG:
				try {
					ArrayList<CallLogBean> calllogList = new ArrayList<CallLogBean>();
					HashMap<String, CallLogBean> map = new HashMap<String, CallLogBean>();

					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						CallLogBean newBean = new CallLogBean(cursor);
						int count = cursor.getInt(COUNT_INDEX);
						newBean.setCount(count);
						// Type 3 rows are missed calls; they are kept as separate entries. Other
						// rows are merged into the first bean seen for their number, which is the
						// newest one because results are in DATE DESC order. Rows for number A
						// with counts 2 and 1 become one entry with count 3.
						if ( newBean.getType() == 3 ) {
							calllogList.add(newBean); //未接电话不合并
						} else {
							CallLogBean cachedBean = map.get(newBean.getNumber());
							if (cachedBean == null) {
								map.put(newBean.getNumber(), newBean);
								calllogList.add(newBean);
							} else {
								cachedBean.setCount(cachedBean.getCount() + newBean.getCount());
							}
						}
						cursor.moveToNext();
					}

					refresUI(ALL_CALL_LOG, calllogList);
				} catch (Exception e) {
					LoggerUtil.e("CALL", TAG, "onQueryComplete", e.getMessage());
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				break;

			default:
				// Results for unknown tokens are discarded, but their cursor is still closed.
				if (cursor != null) {
					cursor.close();
				}
				break;
			}
		}
	}

	private class CallLogObserver extends ContentObserver {
		public CallLogObserver(Context mContext, Handler mHandler) {
			super(mHandler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any change to a watched URI reloads the current mode; the Handler passed in onCreate
			// delivers this on the main thread.
			refreshDatas();
		}
	}

	@Override
	public void onUpdate(CachedContact updated) {
		// Cache updates may arrive on another thread, so the redraw is posted to the UI thread.
		// Only row contents change, so no requery is needed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
