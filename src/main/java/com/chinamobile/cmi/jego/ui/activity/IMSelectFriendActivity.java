/*
 * Lets the user pick one RCSE friend from a searchable, A–Z indexed list, then either opens a new
 * conversation with that number or, when started for forwarding, confirms and forwards the carried
 * message to it. Lists come from asynchronous queries on the contact–phone join through
 * QueryBuddyHandler. onResume, the text watcher, the clear button and a content observer on the
 * phone table all go through startAsyncQuery with a token. onQueryComplete then routes each
 * returned cursor by that token into the adapter or the empty-state views. mFilterKey decides
 * between the search query and the full friends query, and mDestroyed makes late results close
 * their cursors instead of touching the torn-down views.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.view.ContactAzBar;
import com.chinamobile.cmi.jego.ui.view.NoBuddyView;
import com.chinamobile.cmi.jego.ui.view.NoContactView;
import com.chinamobile.cmi.jego.ui.widget.ContactPhotoLoader;
import com.chinamobile.cmi.jego.ui.widget.IMSelectFriendCursorAdapter;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.ContactQueryHandler;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.ArrayList;
import java.util.List;

public class IMSelectFriendActivity extends SkinableActivity implements
        View.OnClickListener, TextWatcher,
        ContactAzBar.OnCharTouchListener, AdapterView.OnItemClickListener {
    private static final String TAG = "IMSelectFriendActivity";
    /**
     * Tokens tag each asynchronous query so onQueryComplete can tell results apart; only the two
     * RCSE tokens hand cursors to the adapter, while results for the two RCS tokens are closed
     * without being displayed.
     */
    private static final int QUERY_RCS_SEARCH_BUDDY_TOKEN = 2001;
    private static final int QUERY_RCSE_SEARCH_BUDDY_TOKEN = 2002;
    private static final int QUERY_RCS_BUDDY_TOKEN = 2003;
    private static final int QUERY_RCSE_BUDDY_TOKEN = 2004;
    private EditText mSearchEdit;
    private ListView mListView;
    private IMSelectFriendCursorAdapter mAdapter = null;
    private ImageView cleanSearch;
    /**
     * Trimmed search text set in afterTextChanged; when non-empty, resumes and contact changes run
     * the search query instead of the full friends list.
     */
    private String mFilterKey;
    private ContactPhotoLoader mPhotoLoader;
    private QueryBuddyHandler mQueryHandler;
    private Button tvCancelSelectBtn;
    private TextView mAzTitle;
    private ContactAzBar friendAzBar;
    List<ParticipantInfo> partInfo = new ArrayList<ParticipantInfo>();
    private LinearLayout searchHeaderView;
    private ViewGroup imFriendsAzList;
    private NoBuddyView imNoFriendsView;
    private NoContactView imNoContactView;
    // 转发消息相关
    private MessageType msgType = null;
    private String msgContent = null;
    private String currentPeerNumber = null;
    private long msgPTTduration = 0;
    private TextView guideView;
    /**
     * Caller-supplied mode read from the im_from_where extra in onResume; 4 turns a row tap into
     * forwarding, and any other value opens a new conversation.
     */
    private int imFromWhere = 0;
    /**
     * Both flags are refreshed in onResume; when both are false the no-contact view is chosen over
     * the no-friends view.
     */
    private boolean hasPermission;
    private boolean hasContact;
    /**
     * Set first in onDestroy; query callbacks arriving afterwards only close their cursor.
     */
    private boolean mDestroyed = false;
    /**
     * Re-runs whichever query matches the current search state whenever the phone table reports a
     * change, so the list follows contact edits.
     */
    private ContentObserver mContactContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!TextUtils.isEmpty(mFilterKey)) {
                startAsyncQuery(QUERY_RCSE_SEARCH_BUDDY_TOKEN);
            } else {
                startAsyncQueryBuddy();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerUtil.d("GEN", TAG, "onCreate", null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_select_friend);
        // The handler must exist before the observer is registered, because onChange calls
        // startAsyncQuery, which uses mQueryHandler.
        mQueryHandler = new QueryBuddyHandler(getContentResolver());
        registerCursorObserver();
        mPhotoLoader = new ContactPhotoLoader(this, UIUtity.getDefaultHeadId());
        tvCancelSelectBtn = (Button) findViewById(R.id.im_cancel_select);
        tvCancelSelectBtn.setOnClickListener(this);
        imFriendsAzList = (ViewGroup) findViewById(R.id.im_friends_az_list);
        imFriendsAzList.setVisibility(View.VISIBLE);

        imNoFriendsView = (NoBuddyView) findViewById(R.id.im_no_friend_view);
        imNoFriendsView.setVisibility(View.GONE);

        imNoContactView = (NoContactView) findViewById(R.id.im_no_contact_view);

        // 选择列表相关
        mListView = (ListView) findViewById(R.id.im_listview_select);
        // 搜索相关
        searchHeaderView = (LinearLayout) findViewById(R.id.im_seacrh_layout_view);
        cleanSearch = (ImageView) searchHeaderView
                .findViewById(R.id.clean_search);
        cleanSearch.setOnClickListener(this);
        cleanSearch.setVisibility(View.GONE);

        mSearchEdit = (EditText) searchHeaderView
                .findViewById(R.id.search_edit1);
        mSearchEdit.addTextChangedListener(this);

        mAzTitle = (TextView) findViewById(R.id.im_list_az_tv);
        friendAzBar = (ContactAzBar) findViewById(R.id.im_list_az_bar);
        friendAzBar.setOnCharTouchListener(this);
        int deviceWidth = UIUtity.getDeviceWidth(this);
        // The index bar takes one thirteenth of the screen width, for example 83 px on a 1080 px
        // wide screen, and is pinned to the right edge.
        int right = deviceWidth / 13;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(right,
                FrameLayout.LayoutParams.MATCH_PARENT);

        lp.gravity = Gravity.RIGHT;
        lp.topMargin = 2;

        int deviceHeight = UIUtity.getDeviceHeight(this);
        int margingtop = (int) getResources().getDimension(
                R.dimen.contactaz_topmargin);
        int titleViewhegiht = (int) getResources().getDimension(
                R.dimen.title_tv_height);
        // Bar height is the screen height minus the top-margin and title-height resources, e.g.
        // 1920 − 100 − 150 = 1670 px, so it spans the area below the title.
        int contactazheigh = deviceHeight - margingtop - titleViewhegiht;
        lp.height = contactazheigh;
        friendAzBar.setLayoutParams(lp);

        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Photo loading pauses during a fling and resumes on any other scroll state, so
                // fast scrolling does not start a load for every passing row.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mPhotoLoader.pause();
                } else {
                    mPhotoLoader.resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The floating letter is hidden at the top; otherwise it shows the first character
                // of the top row's SORT_NAME, e.g. "Zhang" gives Z, while an empty sort name or
                // one starting with a non-letter such as "3D" gives #.
                if (firstVisibleItem == 0) {
                    mAzTitle.setVisibility(View.INVISIBLE);
                } else {
                    if (mAdapter.getItem(firstVisibleItem) != null) {
                        char azTitle = '#';
                        Cursor cursor = (Cursor) mAdapter
                                .getItem(firstVisibleItem);
                        String sortName = cursor.getString(cursor
                                .getColumnIndex("SORT_NAME"));
                        if (!TextUtils.isEmpty(sortName)) {
                            String name = sortName;
                            azTitle = name.charAt(0);
                        }

                        if (!Character.isLetter(azTitle)) {
                            azTitle = '#';
                        }
                        mAzTitle.setText(String.valueOf(azTitle));
                        mAzTitle.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        guideView = (TextView) findViewById(R.id.guide);
        initAdapter();
    }

    @Override
    protected void onStart() {
        LoggerUtil.d("GEN", TAG, "onStart", null);
        super.onStart();
    }

    /**
     * The no-contact placeholder appears only when the contacts permission is missing and no
     * contact exists; either one being true hides it.
     */
    private void showOrHideNoContactView() {
        LoggerUtil.d("IM", TAG, "showOrHideNoContactView", " hasPermission is : " + hasPermission + " hasContact is : " + hasContact);
        if (!hasPermission && !hasContact) {
            imNoContactView.setVisibility(View.VISIBLE);
        } else {
            imNoContactView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        LoggerUtil.d("GEN", TAG, "onResume", null);
        // Forwarding extras are re-read on every resume, so an intent delivered through
        // onNewIntent takes effect here; missing extras leave msgType and msgContent null, which
        // makes fowardMsg do nothing.
        Intent intent = getIntent();
        intent.removeExtra("key_show_member");
        msgType = (MessageType) intent
                .getSerializableExtra("IM_FOWARD_MSG_TYPE");
        msgContent = intent.getStringExtra("IM_FOWARD_MSG_CONTENT");
        currentPeerNumber = intent.getStringExtra("IM_FOWARD_CURRENT_PEER_NUMBER");
        msgPTTduration = intent.getLongExtra("IM_FOWARD_PTT_DURATION", 0);
        imFromWhere = intent.getIntExtra("im_from_where", 0);
        mPhotoLoader.resume();
        // Restores whichever list matches the search box: the search query when a filter is set,
        // otherwise the full friends query chosen by framework type.
        if (!TextUtils.isEmpty(mFilterKey)) {
            startAsyncQuery(QUERY_RCSE_SEARCH_BUDDY_TOKEN);
        } else {
            startAsyncQueryBuddy();
        }
        // onQueryComplete also reads these flags when it picks an empty view for a result with no
        // rows.
        hasPermission = ConfigurationManager.getInstance().hasContactsPermission();
        hasContact = ContactManager.getInstance().hasContact();
        showOrHideNoContactView();
        super.onResume();
    }

    private void initAdapter() {
        LoggerUtil.d("GEN", TAG, "initAdapter", null);
        // The adapter starts with no cursor; rows appear once a query result is passed to
        // changeCursor.
        mAdapter = new IMSelectFriendCursorAdapter(this,
                R.layout.unbuddy_item, null, mPhotoLoader);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LoggerUtil.d("GEN", TAG, "onNewIntent", null);
        // Storing the new intent makes the following onResume read its forwarding extras instead
        // of those of the launch intent.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_search:
                AnalysisManager.getInstance()
                        .sendAnalysisEvent("createmessagesearch",
                                "btn_createmessagesearch_cancelsearch");
                cleanSearch.setVisibility(View.GONE);
                // setText fires afterTextChanged, which clears mFilterKey and already starts a
                // search; the call below cancels and reissues the same token, so the unfiltered
                // friends list comes back under the search token.
                mSearchEdit.setText("");
                startAsyncQuery(QUERY_RCSE_SEARCH_BUDDY_TOKEN);
                break;
            case R.id.im_cancel_select:
                AnalysisManager.getInstance().sendAnalysisEvent("createmessagesearch", "btn_createmessagesearch_cancel");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        LoggerUtil.d("GEN", TAG, "onPause", null);
        super.onPause();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Because of trim, a box holding only spaces counts as empty: the clear icon hides and the
        // search runs without a filter, listing every friend.
        mFilterKey = s.toString().trim();
        if (!(mFilterKey == null) && mFilterKey.length() > 0) {
            cleanSearch.setVisibility(View.VISIBLE);
            mSearchEdit.requestFocus();
        }else{
            cleanSearch.setVisibility(View.GONE);
        }
        // Every edit, including clearing, uses the search token; its result is shown only while
        // the friends list is visible, as onQueryComplete checks.
        startAsyncQuery(QUERY_RCSE_SEARCH_BUDDY_TOKEN);
    }

    @Override
    protected void onStop() {
        LoggerUtil.d("IM", TAG, "onStop", null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Raised before cancelling and detaching so any query that still completes closes its
        // cursor rather than refilling the adapter.
        mDestroyed = true;
        mQueryHandler.cancelOperation(QUERY_RCSE_BUDDY_TOKEN);
        mQueryHandler.cancelOperation(QUERY_RCSE_SEARCH_BUDDY_TOKEN);
        mAdapter.changeCursor(null);
        unregisterCursorObserver();
        mSearchEdit.removeTextChangedListener(this);
        mPhotoLoader.stop();
        super.onDestroy();
    }

    @Override
    public void onCharTouch(String value) {
        LoggerUtil.d("IM", TAG, "onCharTouch", "String value:" + value);
        // Lifting the finger hides the letter bubble, "top" jumps to the first row, and any other
        // value shows that letter and scrolls to the row after the position positionTo reports,
        // leaving the list where it is when that returns -1.
        if (friendAzBar.ACTION_UP.equals(value)) {
            guideView.setVisibility(View.GONE);
        } else if (value.equals("top")) {
            mListView.setSelectionFromTop(0, 0);
        } else {
            guideView.setVisibility(View.VISIBLE);
            guideView.setText(value);
            int postion = mAdapter.positionTo(value);
            if (postion != -1) {
                mListView.setSelectionFromTop(postion + 1, -1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View listItem, int position, long id) {
        // The tapped row's RCS_NUMBER becomes a one-element list, passed as both key_phones and
        // key_new_phones_number.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        String number = cursor.getString(cursor.getColumnIndex("RCS_NUMBER"));
        ArrayList<String> phoneNumber = new ArrayList<>();
        phoneNumber.add(number);
        switch (imFromWhere) {
            // forwarding an existing message
            case 4:
                // In forwarding mode a number that UIUtity.isPhoneNumberMatch accepts only raises
                // a short toast; other numbers go to the confirmation dialog.
                if (UIUtity.isPhoneNumberMatch(number)) {
                    Toast toast = RCSToast.makeText(this,
                            R.string.forbit_sending_to_yourself,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(81, 0, 120);
                    toast.show();
                } else {
                    fowardMsg(phoneNumber);
                }
                break;
            default:
                AnalysisManager.getInstance().sendAnalysisEvent("createmessagesearch", "btn_createmessagesearch_create");
                Intent intent = new Intent(this, MessageActivity.class);
                intent.putExtra("key_phones",
                        phoneNumber);
                intent.putExtra("key_new_phones_number",
                        phoneNumber);
                intent.putExtra("im_from_where", 3);
                // finish runs before startActivity so this picker is gone when MessageActivity
                // opens, and MessageActivity receives im_from_where 3.
                finish();
                startActivity(intent);
                break;
        }
    }

    private void fowardMsg(final ArrayList<String> phoneNumber) {
        // Does nothing unless both forwarding extras were present. IM and SMS are both sent on as
        // IM; a type other than the four checked leaves stringID at 0 for setMessage.
        if (msgType != null && msgContent != null) {
            int stringID = 0;
            if (msgType == MessageType.IM || msgType == MessageType.SMS) {
                msgType = MessageType.IM;
                stringID = R.string.im_is_foward_msg_im;
            } else if (msgType == MessageType.PUSH_TO_TALK) {
                stringID = R.string.im_is_foward_msg_ptt;
            } else if (msgType == MessageType.ImageShare) {
                stringID = R.string.im_is_foward_msg_iamgeshare;
            }
            new RCSAlertDialog.Builder(this).setMessage(stringID)
                    .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(IMSelectFriendActivity.this,
                                    MessageActivity.class);
                            intent.putExtra("IM_FOWARD_MSG_TYPE", msgType);
                            intent.putExtra("IM_FOWARD_MSG_CONTENT",
                                    msgContent);
                            intent.putExtra("IM_FOWARD_PTT_DURATION",
                                    msgPTTduration);
                            intent.putExtra("key_phones",
                                    phoneNumber);
                            intent.putExtra("key_new_phones_number",
                                    phoneNumber);
                            intent.putExtra("im_from_where", 3);
                            finish();
                            startActivity(intent);
                        }
                    }).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).create().show();
        }
    }


    private void startAsyncQueryBuddy() {
        // Framework type 0 runs the RCS friends query, whose cursor is only closed, and 1 runs the
        // RCSE query that fills the list; any other type starts nothing and leaves the current
        // list as it is.
        int rcsFramework = AbilityManager.getRcsFrameworkType();
        switch (rcsFramework) {
            case 0:
                startAsyncQuery(QUERY_RCS_BUDDY_TOKEN);
                break;
            case 1:
                startAsyncQuery(QUERY_RCSE_BUDDY_TOKEN);
                break;
            default:
                break;
        }
    }

    // Escapes single quotes so the value can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text "null", so with no current peer the exclusion
        // compares against that word; each quote is doubled, e.g. O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    private void startAsyncQuery(int token) {
        switch (token) {
            case QUERY_RCSE_BUDDY_TOKEN:
                // cancelOperation on the same token runs before each startQuery, so a repeated
                // request replaces one still pending under that token.
                mQueryHandler.cancelOperation(QUERY_RCSE_BUDDY_TOKEN);
                String[] peopleRCSEProjection = new String[]{
                        "T_CONTACT._ID",
                        "T_CONTACT.ICON_PATH",
                        "T_CONTACT.NAME",
                        "T_CONTACT.SORT_NAME",
                        "T_PHONE.NUMBER",
                        "T_PHONE.IS_RCSE_FRIEND",
                        "T_PHONE.RCS_NUMBER",
                };
                // Matches RCSE friends other than the current peer, sorted by SORT_NAME; the text
                // closes one parenthesis and opens another around T_PHONE._ID, so it is only valid
                // SQL when the receiving side wraps it in a pair of parentheses, and the GROUP BY
                // then keeps one row per phone.
                String selection = "T_PHONE.IS_RCSE_FRIEND = 1" +
                        " and T_PHONE.RCS_NUMBER != '" + escapeSql(currentPeerNumber) + "') " +
                        "GROUP BY (T_PHONE._ID";
                mQueryHandler.startQuery(QUERY_RCSE_BUDDY_TOKEN, null, RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE, peopleRCSEProjection, selection,null, "T_CONTACT.SORT_NAME ASC");
                break;
            case QUERY_RCSE_SEARCH_BUDDY_TOKEN:
                mQueryHandler.cancelOperation(QUERY_RCSE_SEARCH_BUDDY_TOKEN);
                String[] peopleSearchRCSEProjection = new String[]{
                        "T_CONTACT._ID",
                        "T_CONTACT.ICON_PATH",
                        "T_CONTACT.NAME",
                        "T_CONTACT.SORT_NAME",
                        "T_PHONE.NUMBER",
                        "T_PHONE.IS_RCSE_FRIEND",
                        "T_PHONE.RCS_NUMBER",
                };
                String selectionTmp = "";
                // Each field is matched against both the typed key and the key with spaces
                // removed, so "Li Ming" also finds a name or number stored as "LiMing"; both forms
                // go through escapeSql first.
                if (!TextUtils.isEmpty(mFilterKey)) {
                    String filterKey = escapeSql(mFilterKey);
                    String temp = escapeSql(mFilterKey.replaceAll(" ", ""));
                    selectionTmp = "T_PHONE.IS_RCSE_FRIEND = 1  and T_PHONE.RCS_NUMBER != '" + escapeSql(currentPeerNumber)
                            + "' and (T_CONTACT.NAME like '%" + filterKey + "%' or T_CONTACT.SEARCHNAME like '%"
                            + filterKey + "%' or T_PHONE.NUMBER like '%" + filterKey
                            + "%' or T_CONTACT.NAME like '%" + temp + "%' or T_CONTACT.SEARCHNAME like '%"
                            + temp + "%' or T_PHONE.NUMBER like '%" + temp + "%')) " +
                            "GROUP BY (T_PHONE._ID";
                } else {
                    // With no filter, the search token returns the same rows as the full RCSE
                    // query.
                    selectionTmp = "T_PHONE.IS_RCSE_FRIEND = 1" +
                            " and T_PHONE.RCS_NUMBER != '" + escapeSql(currentPeerNumber) + "') " +
                            "GROUP BY (T_PHONE._ID";
                }

                mQueryHandler.startQuery(QUERY_RCSE_SEARCH_BUDDY_TOKEN, null,
                        RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE,
                        peopleSearchRCSEProjection, selectionTmp, null,
                        "T_CONTACT.SORT_NAME ASC");
                break;
            default:
                break;
        }
    }

    private void registerCursorObserver() {
        // Passing true also reports changes to URIs below the phone table's URI.
        getContentResolver().registerContentObserver(RCSTables.TPhone.CONTENT_URI,
                true, mContactContentObserver);
    }

    private void unregisterCursorObserver() {
        getContentResolver().unregisterContentObserver(mContactContentObserver);
    }

    private final class QueryBuddyHandler extends ContactQueryHandler {
        public QueryBuddyHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // After onDestroy the adapter has been detached, so the cursor is closed here because
            // nothing else will take it.
            if (mDestroyed) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            switch (token) {
                case QUERY_RCS_BUDDY_TOKEN:
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                case QUERY_RCSE_BUDDY_TOKEN:
                    // A non-empty result replaces the adapter cursor and rebuilds its letter
                    // index; an empty or null result is closed, hides the list and shows the
                    // no-contact view (no permission and no contacts) or else the no-friends view.
                    if (cursor != null && cursor.getCount() > 0) {
                        mAdapter.changeCursor(cursor);
                        mAdapter.updateIndex(cursor);
                        imFriendsAzList.setVisibility(View.VISIBLE);
                        imNoFriendsView.setVisibility(View.GONE);
                        imNoContactView.setVisibility(View.GONE);
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        imFriendsAzList.setVisibility(View.GONE);
                        if ((!hasPermission) && (!hasContact)) {
                            imNoContactView.setVisibility(View.VISIBLE);
                            imNoFriendsView.setVisibility(View.GONE);
                        } else {
                            imNoFriendsView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case QUERY_RCS_SEARCH_BUDDY_TOKEN:
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                case QUERY_RCSE_SEARCH_BUDDY_TOKEN:
                    // Search results are applied only while the list is visible; if the full query
                    // found no friends, the search cursor is closed and the empty view stays.
                    if (imFriendsAzList.getVisibility() == View.VISIBLE) {
                        mAdapter.changeCursor(cursor);
                        mAdapter.updateIndex(cursor);
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
