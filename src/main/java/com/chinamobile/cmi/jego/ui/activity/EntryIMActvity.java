/*
 * Shows the list of IM conversations, one row per conversation with its latest message, and keeps
 * that list current. onCreate registers the network-state receiver, creates the async query
 * handler and attaches an initially empty cursor adapter. onStart registers one content observer
 * on the conversation, message and blacked-contact URIs and runs the query; every observer change
 * runs the query again, and onQueryComplete swaps the new cursor into the adapter and chooses
 * between the list and the empty view. A banner shows the connection failure reason, read in
 * onResume and updated by the receiver, and tapping it starts a login path. Long-pressing a row
 * opens a dialog to delete the conversation and, for an unknown one-to-one number, to add it to
 * contacts.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.BaseListener;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.CachedContact;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.file.FileTransMsgManager;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.widget.EntryIMAdapterCursor;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;
import com.chinamobile.cmi.jego.ui.widget.ListViewDialog;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.List;

public class EntryIMActvity extends SkinableActivity implements View.OnClickListener, BaseListener,
        View.OnLongClickListener, CachedContact.UpdateListener {

    private static final String TAG = "EntryIMActvity";

    private ListView mListView;

    private LinearLayout mListNoDataView;

    private EntryIMAdapterCursor mAdapter;

    /**
     * Token for the conversation-list query; cancelOperation and onQueryComplete match on it, so
     * it must stay distinct from DELETE_CONVERSATION_TOKEN.
     */
    private static final int CONVERSATION_LIST_QUERY_TOKEN = 1701;

    public static final int DELETE_CONVERSATION_TOKEN = 1801;
    
    public static final String READED_MSG_COUNT = "readed_count";

    public static final String SNEDER_NAME_COUNT = "sender_name_count";

    /**
     * The *_INDEX constants and LAST_MSG_STATE are cursor column positions and follow the order of
     * the projection array: 0 is T_CONVERSATION._ID and 7 is T_MESSAGE.STATE. Reordering the
     * projection means updating these constants.
     */
    public static final int CONVERSATION_ID_INDEX = 0;

    public static final int CONVERSATION_TYPE_INDEX = 1;

    public static final int LAST_MSG_ID_INDEX = 2;

    public static final int LAST_MSG_CONTENT_INDEX = 3;

    public static final int LAST_MSG_TYPE_INDEX = 4;

    public static final int LAST_MSG_TIME_INDEX = 5;

    public static final int LAST_MSG_SEND_NAME_INDEX = 6;
    
    public static final int LAST_MSG_STATE = 7;
    

    /**
     * 无网络提示
     */
    private LinearLayout mNetStateLinearLayout;

    /**
     * 无可用网络提示内容
     */
    private TextView mNetStateTextView;

    private NetStateChangeReceiver mNetStateChangeReceiver;

    private View newSessionBtn;

    /**
     * Created while the activity is constructed on the main thread, so the observer's onChange,
     * and the query it starts, run on the main thread.
     */
    private Handler mContentObserverHandler = new Handler();

    private ConversationListQueryHandler mQueryHandler = null;

    private MessageLogManager msgLogManager;

    /**
     * Ignores selfChange and which URI fired; any change to the watched tables re-runs the full
     * conversation-list query.
     */
    private ContentObserver mConversationContentObserver = new ContentObserver(mContentObserverHandler)
    {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            
            startAsyncQuery(null, CONVERSATION_LIST_QUERY_TOKEN);

        }
    };

    /**
     * Columns are table-qualified because the query targets the conversation-message join URI,
     * where _ID and TYPE exist in both tables.
     */
    private String[] projection = new String[]
            {
                    "T_CONVERSATION._ID",
                    "T_CONVERSATION.TYPE",
                    "T_MESSAGE._ID",
                    "T_MESSAGE.CONTENT",
                    "T_MESSAGE.TYPE",
                    "T_MESSAGE.DATE_TIME",
                    "T_MESSAGE.SENDER_NAME", "T_MESSAGE.STATE"
            };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerUtil.d("GEN", TAG, "onCreate", null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_entry_list);
        // The receiver is registered before the banner views are looked up. This is harmless
        // because broadcasts with a null scheduler are delivered on the main thread, which is busy
        // until onCreate returns.
        registerNetReceiver();


        mQueryHandler = new ConversationListQueryHandler(getContentResolver());

        msgLogManager = MessageLogManager.getInstance();
        mNetStateLinearLayout = (LinearLayout)findViewById(R.id.im_netState);
        mNetStateLinearLayout.setOnClickListener(this);
        mNetStateTextView = (TextView)findViewById(R.id.im_netStateTextView);

        // initView must run before initListAdapter, because the adapter is attached to mListView,
        // which initView finds.
        initView();
        initListAdapter();



    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggerUtil.d("GEN", TAG, "onStart", null);
        // Observers and the contact listener are added here and removed in onStop, so no queries
        // run while the screen is hidden. The explicit query below catches up on changes missed
        // while stopped.
        registerCursorObserver();

        CachedContact.addListener(this);

        startAsyncQuery(null, CONVERSATION_LIST_QUERY_TOKEN);
    }

    @Override
    protected void onResume() {
        LoggerUtil.d("GEN", TAG, "onResume", null);
        super.onResume();

        GuideBarWidget.setImActivityVisible(true);

        // Both notifications redraw the existing rows, for example names that changed in the
        // contact cache while paused, without querying again.
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
        // This activity becomes the notify target of three managers while it is in the foreground;
        // onPause clears all three.
        MessageManager.getInstance().setOnNotify(this);

        ImImageShareManager.getInstance().setOnNotify(this);

        FileTransMsgManager.getInstance().setOnNotify(this);
        GuideBarWidget.stopBlink();
        if (null != RCSApplication.mHomeActivty) {
            if (RCSApplication.mHomeActivty.getGuideBarVisibity() != View.VISIBLE) {
                RCSApplication.mHomeActivty.setGuideBarVisibity(View.VISIBLE);
            }
            GuideBarWidget.setIMSelected();
        }
        // When the network is unavailable the banner follows the failure reason: -1 hides it, 0, 3
        // and 4/6 each show their own string, and any other value leaves the banner as it was.
        if (ConnectManager.getInstance().isNetAvailable())
        {
            mNetStateLinearLayout.setVisibility(View.GONE);
        }else {
            int failReason = ConnectManager.getInstance().getFailReason();
            switch (failReason)
            {
                case -1:
                    mNetStateLinearLayout.setVisibility(View.GONE);
                    break;
                case 0:
                    mNetStateTextView.setText(getString(R.string.network_unavailable));
                    mNetStateLinearLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mNetStateTextView.setText(getString(R.string.server_connecting));
                    mNetStateLinearLayout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                case 6:
                    mNetStateTextView.setText(getString(R.string.server_disconnected));
                    mNetStateLinearLayout.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

        }

        // The screen must be hosted inside the home activity group. If it was started directly, it
        // relaunches itself through HomeGroupActivity and finishes. onKeyDown depends on getParent
        // being non-null.
        if (null == RCSApplication.mHomeActivty
                || getParent() == null) {
            HomeGroupActivity.startIMList(this);
            finish();
        }
    }

    @Override
    protected void onPause() {
        LoggerUtil.d("GEN", TAG, "onPause", null);

        // Mirrors onResume: the manager callbacks are cleared so they no longer reach this
        // activity while it is paused.
        MessageManager.getInstance().cleanOnNotify();
        ImImageShareManager.getInstance().cleanOnNotify();
        FileTransMsgManager.getInstance().cleanOnNotify();
        GuideBarWidget.setImActivityVisible(false);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStop() {
        LoggerUtil.d("GEN", TAG, "onStop", null);
        // Removes the single observer that covers all three URIs and the contact listener, pairing
        // with onStart.
        unregisterCursorObserver();
        CachedContact.removeListener(this);

        super.onStop();
    }

    /**
     * Three actions are registered, but onReceive only reacts to network_resume and
     * no_available_network; a server_busy intent changes nothing. The permission argument limits
     * delivery to senders holding Const.PERMISSION_INTERNAL_BROADCAST.
     */
    private void registerNetReceiver()
    {
        mNetStateChangeReceiver = new NetStateChangeReceiver();

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.chinamobile.cmi.jego.server_busy");
        localIntentFilter.addAction("com.chinamobile.cmi.jego.no_available_network");
        localIntentFilter.addAction("com.chinamobile.cmi.jego.network_resume");
        registerReceiver(mNetStateChangeReceiver, localIntentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
    }

    /**
     * Called from onDestroy. The null check covers the case where registration never happened.
     */
    public void unRegNetReceiver()
    {
        if (mNetStateChangeReceiver != null) {
            unregisterReceiver(mNetStateChangeReceiver);
        }
    }

    /**
     * Starts with a null cursor; the first onQueryComplete provides the data. The activity is
     * passed as both listener arguments.
     */
    private void initListAdapter()
    {
        mAdapter = new EntryIMAdapterCursor(this, R.layout.im_msg_history_item, null, false);
        mAdapter.setListener(this,this);
        mListView.setAdapter(mAdapter);

    }

    /**
     * Shows the list and scrolls to the first row, where the newest conversation sits because of
     * the descending sort. Exceptions are logged and swallowed.
     */
    private void refreshView()
    {
        LoggerUtil.d("GEN", TAG, "refreshView", null);
        try
        {
            mListView.setVisibility(View.VISIBLE);
            mListView.setSelectionFromTop(0, 0);
        } catch (Exception localException)
        {
            LoggerUtil.e("GEN", TAG, "refreshView", localException.toString());
        }
    }

    @Override
    public void onClick(View paramView)
    {
        // Handles three views: the new-session button, the network banner and a conversation row,
        // whose data is stored as a view tag.
        int vId = paramView.getId();
        switch (vId) {
            case R.id.im_new_session:
                // Without a network the new-session button only shows a toast and stops there.
                // Otherwise it opens friend selection with im_from_where set to 3 and member
                // display off.
                if (!ConnectManager.getInstance().isNetAvailable()) {
                    LoggerUtil.e("GEN", TAG, "onClick",
                            "Click im_new_session, but net is not available");
                    ConnectManager.getInstance().showNetworkToast();
                    break;
                }
                
                AnalysisManager.getInstance().sendAnalysisEvent("messagelist", "btn_messagelist_add");

                Intent selectintent = new Intent(this, IMSelectFriendActivity.class);
                selectintent.putExtra("im_from_where", 3);
                selectintent.putExtra("key_show_member", false);
                startActivity(selectintent);
                break;
            case R.id.im_netState:
                // Reasons 4 and 5 switch to relogin mode and start a follow login. Reason 6 starts
                // a normal login when no logged-in account is recorded, and a follow login
                // otherwise.
                int restrainReason = ConnectManager.getInstance().getFailReason();
                if (restrainReason == 4
                        || restrainReason == 5) {
                    ConfigurationManager.setReloginMode(true);
                    LoginLogic.getInstance().startFollowLogin();
                }

                if (restrainReason == 6) {
                    String lastAccount = LoginLogic.getInstance().isHasLoginedAccount();
                    if (TextUtils.isEmpty(lastAccount)) {
                        ConfigurationManager.setReloginMode(true);
                        String userContrycode = LoginLogic.getInstance().getCountryCode();
                        String userName = LoginLogic.getInstance().getPhoneNumber();
                        // The account is country code followed by phone number, e.g. "1" and
                        // "5550100" give "15550100"; the country code is also passed on its own.
                        String account = userContrycode + userName;
                        String password = LoginLogic.getInstance().getPassword();
                        LoginLogic.getInstance().startNormalLogin(this, account, password,
                                userContrycode);
                    } else {
                        LoginLogic.getInstance().startFollowLogin();
                    }

                }
                // Whatever the reason, the stored failure reason is reset to -1 and a state
                // broadcast with 0 is sent after any login attempt.
                ConnectManager.getInstance().setFailReason(-1);
                ClientManager.getInstance().sendNetStateBroad(0);
                break;
            case R.id.im_list_relativeLayout:
                EntryIMAdapterCursor.ConversationData messageConversation = 
                                        (EntryIMAdapterCursor.ConversationData) paramView.getTag(R.id.im_list_relativeLayout);
                
                // Rows without a tag or with a non-positive id are ignored. A BuddyFound
                // conversation opens its own list; every other type opens the message screen.
                if ((messageConversation == null) || (messageConversation.conversationId <= 0L)) {
                    LoggerUtil.d("GEN", TAG, "onClick", "messageConversation is null");
                    break;
                }

                //需要区分类型跳转到对应的session列表
                AnalysisManager.getInstance().sendAnalysisEvent("messagelist", "btn_messagelist_details");
                if (MessageSessionType.BuddyFound == messageConversation.conversationType) {
                    mAdapter.swtichToBuddyFoundListActivity(messageConversation.conversationId);
                } else {
                    mAdapter.swtichToMessageActivity(messageConversation.conversationId);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flage = false;
        // Back and menu are forwarded to the hosting parent activity so the group handles them;
        // other keys get default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU))
        {
            return getParent().onKeyDown(keyCode, event);
        }else
        {
            flage = super.onKeyDown(keyCode, event);
        }
        return flage;
    }

    private void initView()
    {
        LoggerUtil.d("GEN", TAG, "initView", null);
        mListView = (ListView)findViewById(R.id.im_listview_all);
        // The list is hidden and then shown again, so it ends visible. onQueryComplete later
        // decides between the list and the empty view.
        mListView.setVisibility(View.GONE);
        mListNoDataView = (LinearLayout)findViewById(R.id.im_list_no_data_view);
        mListView.setVisibility(View.VISIBLE);
        newSessionBtn = findViewById(R.id.im_new_session);
        newSessionBtn.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LoggerUtil.d("GEN", TAG, "onNewIntent", null);
        
        // A new intent re-runs the query with no id filter, the same as a content change.
        startAsyncQuery(null, CONVERSATION_LIST_QUERY_TOKEN);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        // Returns true without changing the menu.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onNotify(Object parameter) {

    }

    @Override
    protected void onDestroy() {
        LoggerUtil.d("GEN", TAG, "onDestroy", null);
        // Detaches the cursor before teardown. The receiver registered in onCreate is removed
        // after super.onDestroy.
        mAdapter.changeCursor(null);
        super.onDestroy();
        unRegNetReceiver();
    }

    @Override
    public void onNewMessage(Object newMessage) {
        // Message callbacks may come from any thread, so refreshView is posted to the UI thread,
        // where view changes must happen.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                refreshView();
                
            }
        });
    }

    @Override
    public void onSendFailed(Object message) {

    }

    @Override
    public void onPlayFinished(boolean playResult) {

    }

    @Override
    public void updateProgress(Object message) {

    }

    @Override
    public void onParticipantChange(long conversationId, String addString, String quitString) {

    }

    private void registerCursorObserver()
    {
        // Conversation and message URIs are observed with descendants, so a change to any row
        // triggers a refresh. The blacked-contact URI is matched exactly. All three share one
        // observer, so one unregister call removes them all.
        getContentResolver().registerContentObserver(RCSTables.TConversation.CONTENT_URI, true,
                mConversationContentObserver);
        getContentResolver()
                .registerContentObserver(Uri.parse(RCSTables.TMessage.CONTENT_URI.toString()),
                        true, mConversationContentObserver);
        getContentResolver().registerContentObserver(
                Uri.parse(RCSTables.TContact.CONTENT_URI.toString() + "/BLACKED"), false,
                mConversationContentObserver);

    }

    private void unregisterCursorObserver()
    {
        getContentResolver().unregisterContentObserver(mConversationContentObserver);
    }

    private void startAsyncQuery(List<Long> contactId, int type)
    {

        // Only CONVERSATION_LIST_QUERY_TOKEN builds a query; other tokens are ignored.
        switch (type) {
            case CONVERSATION_LIST_QUERY_TOKEN:

                try
                {

                    String whereSql = "";

                    // Every call in this class passes null, so the "0=0" branch is taken.
                    if (contactId != null && !contactId.isEmpty()) {
                        whereSql = "T_CONVERSATION._ID" + getQueryWhere(contactId)
                                + " GROUP BY (" + "T_CONVERSATION._ID";
                    } else {
                        // The parentheses are left unbalanced on purpose. The text is written to
                        // be enclosed in parentheses by the receiving side, so " 0=0 ) GROUP BY
                        // (T_CONVERSATION._ID" becomes "( 0=0 ) GROUP BY (T_CONVERSATION._ID)",
                        // one row per conversation.
                        whereSql = " 0=0 ) GROUP BY (" + "T_CONVERSATION._ID";
                    }

                    // Cancelling the pending query first means rapid observer changes deliver only
                    // the newest result, not a queue of old cursors.
                    mQueryHandler.cancelOperation(CONVERSATION_LIST_QUERY_TOKEN);
                    mQueryHandler.startQuery(CONVERSATION_LIST_QUERY_TOKEN, null,
                            RCSTables.TConversationJoinMsg.CONTENT_URI, projection, whereSql, null,
                            "T_MESSAGE.DATE_TIME" + " desc");
                } catch (SQLiteException e)
                {
                    LoggerUtil.e("GEN", "TAG", "startAsyncQuery", e.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the id condition for a list of row ids through MessageLogManager; it is appended
     * directly after the column name.
     */
    private String getQueryWhere(List<Long> rowIdList)
    {
        return MessageLogManager.getWhereClause(false, rowIdList);
    }

    @Override
    public boolean onLongClick(View paramView)
    {
        boolean bool = false;
        EntryIMAdapterCursor.ConversationData messageConversation = 
                            (EntryIMAdapterCursor.ConversationData) paramView.getTag(R.id.im_list_relativeLayout);

        // The event is consumed only when the row carries a valid conversation; otherwise false
        // lets default handling proceed.
        if ((messageConversation != null) && (messageConversation.conversationId > 0L))
        {
            bool = true;
            boolean needAddToContact = false;
            String title = getString(R.string.please_select);
            
            // Adding to contacts is offered only for one-to-one conversations whose non-empty
            // number has no contact entry, and not when the number equals the configured,
            // non-empty Rico number.
            if (messageConversation.conversationType == MessageSessionType.OnetoOne)
            {
                String participantNumber = messageConversation.parNumber;
                if ((participantNumber.length() != 0)
                        && (ContactManager.getInstance().getOlderVersionContactInfoByNumber(
                                participantNumber) == null))
                {
                    needAddToContact = true;
                    
                    if ((participantNumber.equals(""+ConfigurationManager.getInstance().getRicoNumber())) 
                            && (!TextUtils.isEmpty(ConfigurationManager.getInstance().getRicoNumber()))) {
                        needAddToContact = false;                        
                    }
                    
                }
            }
            
            LoggerUtil.d("IM", TAG, "EntryIMAdapterCursor.OnItemLongClickListener", " needAddToContact:"
                    + needAddToContact);
            
            DialogInterface.OnClickListener mListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface paramDialogInterface, int paramInt)
                {
                    // Positions: 0 deletes the conversation, 1 opens a new-contact editor with the
                    // number, and 2 adds the number to an existing contact. Numbers that are null
                    // or empty do nothing.
                    switch (paramInt)
                    {
                        default:
                            break;
                        case 0:
                            try
                            {
                                LoggerUtil.d("IM", TAG, "DialogInterface.OnClickListener",
                                        "messageConversation.getId():" + messageConversation.conversationId);

                                // A failing delete is only printed; the analytics event is sent
                                // only when removal does not throw.
                                msgLogManager.removeConversation(messageConversation.conversationId);
                                

                                AnalysisManager.getInstance().sendAnalysisEvent("messagelist", "btn_messagelist_delete");
                            } catch (RCSException e)
                            {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            String number = messageConversation.parNumber;
                            LoggerUtil.d("IM", TAG, "DialogInterface.OnClickListener 1",
                                    "participant number:" + number);
                            if ((number != null) && (number.length() > 0))
                            {
                                Intent newContactIntent = new Intent(EntryIMActvity.this,
                                        ContactEditorActivity.class);
                                newContactIntent.putExtra("is_new_contact",
                                        true);
                                newContactIntent.putExtra(
                                        "is_add_new_phone_number", number);
                                newContactIntent.setAction("com.chinamobile.cmi.jego.contact_add_other");
                                startActivity(newContactIntent);
                            }
                            break;
                        case 2:
                            String phoneNum = messageConversation.parNumber;
                            LoggerUtil.d("IM", TAG, "DialogInterface.OnClickListener 2",
                                    "participant number:" + phoneNum);
                            if ((phoneNum != null) && (phoneNum.length() > 0))
                            {
                                Intent newIntent = new Intent(EntryIMActvity.this,
                                        AddToContactsActivity.class);
                                newIntent.putExtra("key_phone", phoneNum);
                                newIntent.putExtra("is_new_contact", false);
                                startActivity(newIntent);
                            }
                            break;
                    }
                }
            };
            // The dialog's item array depends on needAddToContact; both arrays use the same
            // listener and the position mapping above.
            if (needAddToContact) {
                (new ListViewDialog(this, title, R.array.del_or_add_to_contacts, mListener))
                        .showDialog();
            } else {
                (new ListViewDialog(this, title, R.array.just_del_session, mListener)).showDialog();
            }
        }
        return bool;
    }

    @Override
    public void onUpdate(final CachedContact updated) {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                
            }
        });
    }

    

    /*
     * 用来查询会话列表的ASt
     */

    private final class ConversationListQueryHandler extends AsyncQueryHandler
    {
        /**
         * AsyncQueryHandler runs operations on a worker thread and delivers the completion
         * callbacks on the thread that created it, the UI thread in onCreate, so the callbacks
         * below may touch views.
         */
        public ConversationListQueryHandler(ContentResolver cr)
        {
            super(cr);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result)
        {
            // A delete completed with DELETE_CONVERSATION_TOKEN triggers a fresh list query; other
            // tokens are ignored.
            switch (token)
            {
                case DELETE_CONVERSATION_TOKEN:
                    startAsyncQuery(null, CONVERSATION_LIST_QUERY_TOKEN);
                    break;

                default:
                    break;
            }
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c)
        {
            switch (token)
            {
                case CONVERSATION_LIST_QUERY_TOKEN:
                    // changeCursor replaces the adapter's cursor. A null or empty cursor shows the
                    // no-data view instead of the list.
                    mAdapter.changeCursor(c);

                    if ((c != null) && (c.getCount() > 0)) {
                        mListView.setVisibility(View.VISIBLE);
                        mListNoDataView.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.GONE);
                        mListNoDataView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    // Other tokens are logged as errors and the adapter is left unchanged.
                    LoggerUtil.e("GEN", "TAG", "onQueryComplete",
                            "onQueryComplete called with unknown token " + token);
                    break;
            }

        }
    }

    /**
     * 网络状态广播，处理不同情况下的UI状态和对应行为
     * 
     */
    private class NetStateChangeReceiver extends BroadcastReceiver
    {
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            // network_resume hides the banner. no_available_network reads the reason, defaulting
            // to -1, and maps it the same way onResume does: -1 hides, 4/6, 0 and 3 show their
            // strings, and any other value, including 5, leaves the banner unchanged.
            String str = paramIntent.getAction();
            if ("com.chinamobile.cmi.jego.network_resume".equals(str))
            {
                mNetStateLinearLayout.setVisibility(View.GONE);
            } else if ("com.chinamobile.cmi.jego.no_available_network".equals(str))
            {
                int failReason = paramIntent.getIntExtra("network_restrain_reason",
                        -1);
                switch (failReason)
                {
                    case -1:
                        mNetStateLinearLayout.setVisibility(View.GONE);
                        break;
                    case 6:
                    case 4:
                        mNetStateLinearLayout.setVisibility(View.VISIBLE);
                        mNetStateTextView.setText(getResources()
                                .getText(R.string.server_disconnected));
                        break;
                    case 0:
                        mNetStateLinearLayout.setVisibility(View.VISIBLE);
                        mNetStateTextView.setText(getResources().getText(
                                R.string.network_unavailable));
                        break;
                    case 3:
                        mNetStateLinearLayout.setVisibility(View.VISIBLE);
                        mNetStateTextView.setText(getResources().getText(
                                R.string.server_connecting));
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
