/*
 * Lists contacts who are not yet friends, each row carrying a mail address or a phone number
 * depending on the "Tell Friend" extra (1 or 2), and sends the chosen ones to InviteBuddyActivity.
 * Each resume or search edit calls refreshUnBuddyList, which calls startAsyncQuery to build a
 * selection string. QueryBuddyHandler's worker then runs the query off the main thread and looks
 * for the first already-selected row. onQueryComplete swaps the adapter's cursor and may scroll to
 * that row. Selections and the target contact id live in the InviteBuddyManager singleton, whose
 * invite data is cleared in onDestroy.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.contact.InviteBuddyManager;
import com.chinamobile.cmi.jego.bean.InviteBuddyInfo;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.view.ContactAzBar;
import com.chinamobile.cmi.jego.ui.widget.ContactPhotoLoader;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.ui.widget.UnbuddyCursorAdapter;
import com.chinamobile.cmi.jego.util.ContactQueryHandler;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录添加好友页面
 * <ul>
 * <li>Contact
 * </ul>
 * 
 */
public class UnBuddyActivity extends SkinableActivity implements TextWatcher, View.OnClickListener,
        ContactAzBar.OnCharTouchListener {

    private static final String TAG = "UnBuddyActivity";

    /**
     * 非必填参数，邀请人类别 (1: mail, 2: phone)
     */
    private int extraType;
    private ListView mListView;
    private QueryBuddyHandler mQueryHandler;
    private UnbuddyCursorAdapter mAdapter;
    private EditText mSearchEdit;
    private LinearLayout searchLayout;
    /**
     * Trimmed search text, where empty means no filter. It is read on the main thread by
     * startAsyncQuery and on the query worker thread by getStepSelection.
     */
    private String mFilterKey;
    private ImageView cleanSearch;

    /**
     * Each token names one query kind, so startAsyncQuery can cancel a still-pending query of the
     * same kind before issuing a new one.
     */
    private static final int CONTACT_PHONE_QUERY_TOKEN = 1700;
    private static final int CONTACT_MAIL_QUERY_TOKEN = 1701;
    /* 右边A到Z的搜索框 */
    private ContactAzBar contactAzBar;
    /**
     * Stays -1 when the intent has no "contact_id", which lists all contacts. Any other value
     * limits the query to that one T_CONTACT row.
     */
    private long contactId;

    private TextView guideView;
    private ContactPhotoLoader mPhotoLoader;
    /**
     * Set when the search box is emptied, and reset after every query completion. Only the first
     * result after clearing can therefore scroll back to a selected contact.
     */
    private boolean needStepPosition = false;
    /**
     * Written on the worker thread and read on the main thread. It is only overwritten when a
     * match is found, so an older position survives a query that finds none.
     */
    private int stepPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unbuddy_list);
        initViews();
        mQueryHandler = new QueryBuddyHandler(getContentResolver());
        mPhotoLoader = new ContactPhotoLoader(this, UIUtity.getDefaultHeadId());
        // With the default -1, refreshUnBuddyList starts no query and submit does nothing, so the
        // list stays empty.
        extraType = getIntent().getIntExtra("Tell Friend", -1);
        // The adapter starts without a cursor; the first one arrives in onQueryComplete.
        mAdapter = new UnbuddyCursorAdapter(this, R.layout.unbuddy_item, null, mPhotoLoader,
                extraType);
        mListView.setAdapter(mAdapter);
        registerInviteContactReceiver();

        contactAzBar = (ContactAzBar) findViewById(R.id.contact_list_az_bar);
        contactAzBar.setOnCharTouchListener(this);
        // The A–Z bar is one fifteenth of the screen width, so a 1080 px wide screen gives a 72 px
        // bar. Its height is the screen height minus the top-margin and title-height dimensions.
        int width = UIUtity.getDeviceWidth(this) / 15;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        params.topMargin = 2;
        params.bottomMargin = (int) getResources().getDimension(R.dimen.contactaz_topmargin);
        params.rightMargin = (int) getResources().getDimension(R.dimen.contactaz_right_margin);
        params.height = UIUtity.getDeviceHeight(this) - (int) getResources().getDimension(R.dimen.contactaz_topmargin) - (int) getResources().getDimension(R.dimen.title_tv_height);
        contactAzBar.setLayoutParams(params);
        guideView = (TextView) findViewById(R.id.guide);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Photo loading pauses while the list flings, so no images load for rows that only
                // fly past. Idle and touch scrolling resume it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mPhotoLoader.pause();
                } else {
                    mPhotoLoader.resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        contactId = getIntent().getLongExtra("contact_id", -1);
        InviteBuddyManager.getInstance().setContactId(contactId);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reading the box and querying on every resume keeps the list current after returning
        // from another screen, such as InviteBuddyActivity.
        mFilterKey = mSearchEdit.getEditableText().toString().trim();
        refreshUnBuddyList();
        mPhotoLoader.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.unbuddy_list_az_lv);
        searchLayout = (LinearLayout) findViewById(R.id.unbuddy_seacrh_layout_view);
        mSearchEdit = (EditText) searchLayout.findViewById(R.id.search_edit1);
        mSearchEdit.addTextChangedListener(this);
        findViewById(R.id.unbuddy_list_btn_submit).setOnClickListener(this);
        findViewById(R.id.unbuddy_list_btn_cancel).setOnClickListener(this);
        cleanSearch = (ImageView) searchLayout.findViewById(R.id.clean_search);
        cleanSearch.setVisibility(View.GONE);
        cleanSearch.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The cursor is detached before destruction. The shared invite data is cleared because the
        // singleton outlives this screen, and the next visit would otherwise start with stale
        // selections.
        mAdapter.changeCursor(null);
        InviteBuddyManager.getInstance().getInviteData().clear();
        unRegisterInviteContactReceiver();
        mSearchEdit.removeTextChangedListener(this);
        mPhotoLoader.stop();
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit re-runs the query with the new key.
        mFilterKey = s.toString().trim();

        mSearchEdit.requestFocus();
        if (!TextUtils.isEmpty(mFilterKey)) {
            cleanSearch.setVisibility(View.VISIBLE);
        } else {
            // Emptying the search arms the scroll back to the first selected contact once the
            // unfiltered list returns.
            needStepPosition = true;
            cleanSearch.setVisibility(View.GONE);
        }

        refreshUnBuddyList();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 1 queries mail rows and 2 queries phone rows; any other type does nothing.
     */
    private void refreshUnBuddyList() {
        if (1 == extraType) {
            startAsyncQuery(CONTACT_MAIL_QUERY_TOKEN);
        } else if (2 == extraType) {
            startAsyncQuery(CONTACT_PHONE_QUERY_TOKEN);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.clean_search:
                // setText("") also fires afterTextChanged, which refreshes again. needStepPosition
                // is set here before any result can arrive, because onQueryComplete runs later on
                // this same main thread.
                cleanSearch.setVisibility(View.GONE);
                mSearchEdit.setText("");
                refreshUnBuddyList();
                needStepPosition = true;
                break;
            case R.id.unbuddy_list_btn_cancel:
                finish();
                break;
            // Submit needs at least one selection in the manager, otherwise a toast shows 120 px
            // above the bottom. The cast requires getInviteData to return an ArrayList.
            case R.id.unbuddy_list_btn_submit:
                if (1 == extraType) {
                    ArrayList<InviteBuddyInfo> inviteBuddyInfos = (ArrayList<InviteBuddyInfo>) InviteBuddyManager
                            .getInstance().getInviteData();

                    if (null == inviteBuddyInfos
                            || (null != inviteBuddyInfos && inviteBuddyInfos.isEmpty())) {
                        Toast toast = RCSToast.makeText(getApplicationContext(), R.string.select_contact_error,
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                        toast.show();
                    } else {

                        Bundle mBundle = new Bundle();
                        // Mail selections travel under "invite_contactIds", and phone selections
                        // under "invite_phoneIds" in the other branch, each with the type.
                        mBundle.putSerializable("invite_contactIds", inviteBuddyInfos);
                        mBundle.putInt("invite_buddy_type", extraType);
                        Intent intent = new Intent(this, InviteBuddyActivity.class);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                } else if (2 == extraType) {
                    ArrayList<InviteBuddyInfo> inviteBuddyInfos = (ArrayList<InviteBuddyInfo>) InviteBuddyManager
                            .getInstance().getInviteData();

                    if (null == inviteBuddyInfos
                            || (null != inviteBuddyInfos && inviteBuddyInfos.isEmpty())) {
                        Toast toast = RCSToast.makeText(getApplicationContext(), R.string.select_contact_error,
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                        toast.show();
                    } else {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("invite_phoneIds", inviteBuddyInfos);
                        mBundle.putInt("invite_buddy_type", extraType);
                        Intent intent = new Intent(this, InviteBuddyActivity.class);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onCharTouch(String value) {
        LoggerUtil.d("GRP", TAG, "onCharTouch", "String value:" + value);
        if (contactAzBar.ACTION_UP.equals(value)) {
            guideView.setVisibility(View.GONE);
        } else if (value.equals("top")) {
            mListView.setSelectionFromTop(0, 0);
        } else {
            guideView.setVisibility(View.VISIBLE);
            guideView.setText(value);

            int postion = mAdapter.positionTo(value);
            if (postion != -1) {
                mListView.setSelectionFromTop(postion, -1);
            }
        }
    }

    /**
     * Single quotes are doubled, so "O'Neil" becomes "O''Neil". A second key drops spaces: "Li
     * Ming" also matches as "LiMing", and "138 0013" matches the stored number "1380013". Both
     * selections exclude FLAG 2 contacts and rows already marked IS_RCSE_FRIEND 1.
     */
    private void startAsyncQuery(int token) {
        String where;
        String[] projection;
        switch (token) {
            case CONTACT_MAIL_QUERY_TOKEN:
                mQueryHandler.cancelOperation(CONTACT_MAIL_QUERY_TOKEN);
                projection = new String[] {"T_CONTACT._ID", "T_MAIL._ID",
                        "T_CONTACT.ICON_PATH", "T_CONTACT.NAME",
                        "T_CONTACT.SORT_NAME", "T_PHONE.IS_RCSE_FRIEND",
                        "T_MAIL.ADDRESS"};
                where = "";
                // The prefix ends in " and " so the clause that follows joins it.
                if (-1 != contactId) {
                    where = "T_CONTACT._ID = " + contactId + " and ";
                }
                // The mail selection closes a parenthesis it never opened and ends with an open
                // "GROUP BY (". It is only valid SQL if the provider wraps the selection in
                // parentheses. Grouping by T_MAIL._ID then gives one row per mail address, with an
                // empty address excluded.
                if (!TextUtils.isEmpty(mFilterKey)) {
                    // escape single quotes for the SQL literal
                    String searchKey = mFilterKey.replace("'", "''");
                    String fileterKey = searchKey.replaceAll(" ", "");
                    where += "T_CONTACT.FLAG!=2 and T_PHONE.IS_RCSE_FRIEND != 1  "
                            + "and (T_CONTACT.NAME like '%" + searchKey + "%' or "
                            + "T_CONTACT.SEARCHNAME like '%" + searchKey + "%' or "
                            + "T_MAIL.ADDRESS like '%" + searchKey + "%' or "
                            + "T_PHONE.NUMBER like '%" + fileterKey + "%' or "
                            + "T_CONTACT.NAME like '%" + fileterKey + "%' or "
                            + "T_CONTACT.SEARCHNAME like '%" + fileterKey + "%' or "
                            + "T_PHONE.NUMBER like '%" + fileterKey + "%') "
                            + "and T_MAIL.ADDRESS !='') GROUP BY ("
                            + "T_MAIL._ID";

                } else {
                    where += "T_CONTACT.FLAG!=2 and T_PHONE.IS_RCSE_FRIEND != 1 "
                            + "and T_MAIL.ADDRESS !='') GROUP BY ("
                            + "T_MAIL._ID";
                }


                // Ordering by SORT_NAME keeps rows alphabetical, which the A–Z index depends on.
                mQueryHandler.startQuery(CONTACT_MAIL_QUERY_TOKEN, null,
                        RCSTables.TContactJoinTMail.CONTENT_URI, projection, where, null,
                        "T_CONTACT.SORT_NAME ASC");
                break;
            case CONTACT_PHONE_QUERY_TOKEN:
                mQueryHandler.cancelOperation(CONTACT_PHONE_QUERY_TOKEN);
                projection = new String[] {"T_CONTACT._ID", "T_PHONE._ID",
                        "T_CONTACT.ICON_PATH", "T_CONTACT.NAME",
                        "T_CONTACT.SORT_NAME", "T_PHONE.NUMBER",
                        "T_PHONE.IS_RCSE_FRIEND"};
                where = "";
                if (-1 != contactId) {
                    where = "T_CONTACT._ID = " + contactId + " and ";
                }
                // Unlike the mail query, this one needs T_CONTACT._ID above zero. The FLAG check
                // is appended after either branch.
                if (!TextUtils.isEmpty(mFilterKey)) {
                    // escape single quotes for the SQL literal
                    String searchKey = mFilterKey.replace("'", "''");
                    String fileterKey = searchKey.replaceAll(" ", "");
                    where += "T_PHONE.IS_RCSE_FRIEND != 1 " + " and (T_CONTACT.NAME"
                            + " like '%" + searchKey + "%' or T_CONTACT.SEARCHNAME like '%"
                            + searchKey + "%' or T_PHONE.NUMBER like '%" + searchKey
                            + "%' or T_CONTACT.NAME like '%" + fileterKey + "%' or "
                            + "T_CONTACT.SEARCHNAME like '%" + fileterKey + "%' or "
                            + "T_PHONE.NUMBER like '%" + fileterKey + "%') and "
                            + "T_CONTACT._ID >0";
                } else {
                    where += "T_PHONE.IS_RCSE_FRIEND != 1 and T_CONTACT._ID"
                            + " >0";
                }
                where += " AND T_CONTACT.FLAG!=2";

                mQueryHandler.startQuery(CONTACT_PHONE_QUERY_TOKEN, null,
                        RCSTables.TContactJoinTPhone.CONTENT_URI_PHONE_JOIN_CONTACT, projection, where, null,
                        "T_CONTACT.SORT_NAME ASC");
                break;
        }

    }

    /**
     * Swaps in a custom worker handler, so the scan for a selected row runs on the query thread
     * before the cursor reaches the main thread.
     */
    private final class QueryBuddyHandler extends ContactQueryHandler {
        public QueryBuddyHandler(ContentResolver resolver) {
            super(resolver);
        }
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            mAdapter.changeCursor(cursor);
            // Rebuilding the letter index from the new cursor keeps positionTo in step with the
            // rows shown.
            mAdapter.updateIndex(cursor);

            // Scrolling needs four things: at least one selection, a found position, no filter,
            // and the armed flag. The 100 ms delay lets the list lay out the new cursor first. A
            // first match at row 4 selects row 5.
            if (InviteBuddyManager.getInstance().getInviteData().size() > 0 && -1 != stepPosition
                    && TextUtils.isEmpty(mFilterKey) && needStepPosition) {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        mListView.setSelection(stepPosition + 1);

                    }
                }, 100);

            }
            needStepPosition = false;
        }

        @Override
        protected Handler createHandler(Looper looper) {
            return new UnBuddyWorkerHandler(looper);
        }

        /**
         * Returns the cursor position of the first row whose "_id" is among the selected ids, or
         * -1. That covers a null cursor, an active filter, an unarmed flag, no selections or no
         * match. Both branches read the same "_id" column. The cursor is left at the match or past
         * the end.
         */
        private int getStepSelection(Cursor cursor) {
            int position = -1;
            if (null != cursor && TextUtils.isEmpty(mFilterKey) && needStepPosition) {
                List<InviteBuddyInfo> buddyInfos = InviteBuddyManager.getInstance().getInviteData();
                List<Long> ids = new ArrayList<Long>();
                for (InviteBuddyInfo buddyInfo : buddyInfos) {
                    ids.add(buddyInfo.getId());
                }
                if (ids.size() > 0) {

                    if (1 == extraType) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            long phoneId = cursor.getLong(cursor.getColumnIndex("_id"));
                            // contains is a linear search, so the cost grows with rows times
                            // selections.
                            if (ids.contains(phoneId)) {
                                position = cursor.getPosition();
                                return position;
                            } else {
                                cursor.moveToNext();
                            }
                        }

                    } else {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            long contactId = cursor.getLong(cursor.getColumnIndex("_id"));

                            if (ids.contains(contactId)) {
                                position = cursor.getPosition();
                                return position;
                            } else {
                                cursor.moveToNext();
                            }
                        }
                    }
                }
            }
            return position;
        }

        protected class UnBuddyWorkerHandler extends android.os.Handler {
            public UnBuddyWorkerHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Every message is handled as a query. msg.what carries the token, and arg1 is
                // copied back so the main-thread handler dispatches the reply as a query
                // completion.
                AsyncQueryHandler.WorkerArgs args = (AsyncQueryHandler.WorkerArgs) msg.obj;
                int token = msg.what;
                Cursor cursor = null;
                try {
                    // The query goes through the application context's resolver, so it does not
                    // depend on this activity staying alive.
                    cursor = RCSApplication.getInstance().getApplicationContext().getContentResolver()
                            .query(args.uri, args.projection, args.selection, args.selectionArgs,
                                    args.orderBy);
                    if (null != cursor) {
                        // fill the cursor window on the worker thread
                        cursor.getCount();
                    }
                } catch (Exception e) {
                    LoggerUtil.e("IM", "ContactWorkerHandler", "handleMessage cursor",
                            e.getMessage());
                    // If the query fails, args.result stays unset and a null cursor skips the
                    // position scan.
                    cursor = null;
                }
                // The scan runs here, before the reply, so stepPosition is set before
                // onQueryComplete reads it.
                int step = getStepSelection(cursor);
                if (-1 != step) {
                    stepPosition = step;
                }

                if (null != cursor) {
                    args.result = cursor;
                }

                // The reply goes to args.handler, which delivers the result to onQueryComplete on
                // the main thread.
                Message reply = args.handler.obtainMessage(token);
                reply.obj = args;
                reply.arg1 = msg.arg1;
                reply.sendToTarget();
            }
        }
    }
}
