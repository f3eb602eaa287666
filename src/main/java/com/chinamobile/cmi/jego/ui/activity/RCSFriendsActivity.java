/*
 * Shows the user's buddies, meaning contacts whose phone row has IS_RCSE_FRIEND = 1 and whose FLAG
 * is not 2, in a sorted list with a letter index bar and a search box. Queries run asynchronously
 * through QueryBuddyHandler. startAsyncQuery builds the projection and selection for a token, and
 * onQueryComplete puts the returned cursor into BuddyCursorAdapter and rebuilds its letter index.
 * onResume and the content observer on the phone table both choose the same way: a filtered search
 * when mFilterKey is non-empty, otherwise the full buddy query, but only when the framework type
 * is 1. The text watcher keeps mFilterKey up to date, and getFileterWhere turns it into SQL LIKE
 * clauses.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.view.ContactAzBar;
import com.chinamobile.cmi.jego.ui.view.NoBuddyView;
import com.chinamobile.cmi.jego.ui.view.NoContactView;
import com.chinamobile.cmi.jego.ui.widget.BuddyCursorAdapter;
import com.chinamobile.cmi.jego.ui.widget.ContactPhotoLoader;
import com.chinamobile.cmi.jego.util.ContactQueryHandler;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * List of RCS buddies with an a-z index bar and search.
 */
public class RCSFriendsActivity extends SkinableActivity implements ContactAzBar.OnCharTouchListener,
        TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "RCSFriendsActivity";

    /**
     * Query tokens. Each startQuery and cancelOperation call is keyed by one of them, and
     * onQueryComplete uses the token to decide how to apply the cursor.
     */
    private static final int QUERY_RCS_BUDDY_TOKEN = 1;

    private static final int QUERY_RCSE_BUDDY_TOKEN = 2;

    private static final int BUDDY_LIST_SEARCH_TOKEN = 3;

    private QueryBuddyHandler mQueryHandler;

    private ContactAzBar contactAzBar;

    private TextView guideView;

    private TextView mAzTitle;

    private ListView mAzListView;

    private EditText mSearchEdit;

    private FrameLayout mAzView;

    private ImageView cleanSearch;

    /**
     * Trimmed search text written by afterTextChanged. When it is empty, onResume and the observer
     * run the full buddy query instead of the search.
     */
    private String mFilterKey;

    private ContactPhotoLoader mPhotoLoader;

    private BuddyCursorAdapter buddyCursorAdapter;

    private LinearLayout searchLayout;

    private NoContactView noContactView;

    /**
     * Both flags are refreshed in every onResume and read by showOrHideNoContactView and
     * onQueryComplete. Only when both are false does the no-contact view show.
     */
    private boolean hasPermission;

    private boolean hasContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerUtil.d("BDY", TAG, "onCreate", "get a-z start");
        setContentView(R.layout.contact_list);

        // The handler is created before the observer is registered, because the observer's
        // onChange calls startAsyncQuery, which uses mQueryHandler.
        mQueryHandler = new QueryBuddyHandler(getContentResolver());
        registerCursorObserver();

        mPhotoLoader = new ContactPhotoLoader(this, UIUtity.getDefaultHeadId());

        contactAzBar = (ContactAzBar) findViewById(R.id.contact_list_az_bar);
        contactAzBar.setOnCharTouchListener(this);

        // The index bar is one fifteenth of the screen width, for example 72 px on a screen 1080
        // px wide.
        int barWidth = UIUtity.getDeviceWidth(this) / 15;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(barWidth,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        params.topMargin = 2;
        params.bottomMargin = (int) getResources().getDimension(R.dimen.contactaz_topmargin);
        params.rightMargin = (int) getResources().getDimension(R.dimen.contactaz_right_margin);
        // The bar height is the screen height minus the top margin, title and guide bar
        // dimensions, for example 1920 - 40 - 120 - 100 = 1660 px.
        params.height = UIUtity.getDeviceHeight(this)
                - (int) getResources().getDimension(R.dimen.contactaz_topmargin)
                - (int) getResources().getDimension(R.dimen.title_tv_height)
                - (int) getResources().getDimension(R.dimen.guide_bar_height);
        contactAzBar.setLayoutParams(params);

        mAzView = (FrameLayout) findViewById(R.id.contact_list_az_list);
        mAzListView = (ListView) mAzView.findViewById(R.id.contact_list_az_lv);
        mAzTitle = (TextView) mAzView.findViewById(R.id.contact_list_az_tv);

        searchLayout = (LinearLayout) findViewById(R.id.seacrh_layout_view);
        mSearchEdit = (EditText) searchLayout.findViewById(R.id.search_edit1);
        mSearchEdit.addTextChangedListener(this);
        cleanSearch = (ImageView) searchLayout.findViewById(R.id.clean_search);
        cleanSearch.setVisibility(View.GONE);
        cleanSearch.setOnClickListener(this);
        // The adapter starts with no cursor. Rows appear only after onQueryComplete calls
        // changeCursor.
        buddyCursorAdapter = new BuddyCursorAdapter(this, R.layout.def_list_raw_buddy, null,
                mPhotoLoader);
        mAzListView.setAdapter(buddyCursorAdapter);
        mAzListView.setOnItemClickListener(this);
        mAzListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Photo loading pauses only during a fling. It resumes for both the idle and
                // touch-scroll states.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mPhotoLoader.pause();
                } else {
                    mPhotoLoader.resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The floating letter header is hidden while the first row is at the top.
                // Otherwise it shows the section letter of the first visible row.
                if (firstVisibleItem == 0) {
                    mAzTitle.setVisibility(View.INVISIBLE);
                } else {
                    int section = buddyCursorAdapter.getSectionForPosition(firstVisibleItem);
                    // The section number indexes a 27-character string: 0 gives 'A', 25 gives 'Z'
                    // and 26 gives '#'.
                    char indexChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".charAt(section);
                    mAzTitle.setText(String.valueOf(indexChar));
                    mAzTitle.setVisibility(View.VISIBLE);
                }
            }
        });
        // The invite button is handled in onClick, which opens SettingTellFriendActivity.
        findViewById(R.id.invite_buddy_btn).setOnClickListener(RCSFriendsActivity.this);

        guideView = (TextView) findViewById(R.id.guide);

        noContactView = (NoContactView) findViewById(R.id.contact_no_data_view);
    }
    /**
     * Set to the current time in milliseconds each time startAsyncQuery runs.
     */
    long start;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With search text present, the search is rerun so its results reflect any changes.
        // Without it, the full buddy query starts only for framework type 1, and other types start
        // no query here.
        if (!TextUtils.isEmpty(mFilterKey)) {
            startAsyncQuery(BUDDY_LIST_SEARCH_TOKEN);
        } else {
            int rcsType = AbilityManager.getRcsFrameworkType();
            switch (rcsType) {
            case 1:
                startAsyncQuery(QUERY_RCSE_BUDDY_TOKEN);
                break;
            default:
                break;
            }
        }
        mSearchEdit.clearFocus();
        // The home activity's guide bar is made visible only when no call is in progress.
        if (!CallManager.getInstance().hasCall() && RCSApplication.mHomeActivty != null) {
            RCSApplication.mHomeActivty.setGuideBarVisibity(View.VISIBLE);
        }

        mPhotoLoader.resume();
        // The activity must run inside a parent activity while the home activity exists. If either
        // is missing, it opens the contact list through HomeGroupActivity and finishes, though the
        // rest of onResume still runs.
        if (RCSApplication.mHomeActivty == null || getParent() == null) {
            HomeGroupActivity.startContactList(this);
            finish();
        }

        hasPermission = ConfigurationManager.getInstance().hasContactsPermission();
        hasContact = ContactManager.getInstance().hasContact();

        showOrHideNoContactView();
    }

    /**
     * The no-contact view is shown only when contacts permission is missing and there are no
     * contacts. Any other combination hides it.
     */
    private void showOrHideNoContactView() {
        LoggerUtil.d("IM", TAG, "showOrHideNoContactView", " hasPermission is : " + hasPermission
                + " hasContact is : " + hasContact);
        if (!hasPermission && !hasContact) {
            noContactView.setVisibility(View.VISIBLE);
        } else {
            noContactView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The adapter gets a null cursor so it drops the current result, then the observer is
        // removed and photo loading stops before the superclass teardown.
        buddyCursorAdapter.changeCursor(null);
        unregisterCursorObserver();
        unregisterForContextMenu(mAzListView);
        mPhotoLoader.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu presses go to the parent activity, and its result is returned. This relies
        // on getParent() being non-null, which onResume enforces by finishing otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return getParent().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onCharTouch(String word) {
        LoggerUtil.d("BDY", TAG, "onCharTouch", "on touch char :" + word);

        // The index bar sends ACTION_UP when released, which hides the overlay letter, and "top",
        // which scrolls to the first row. Any other value is a letter: it is shown in the overlay,
        // and the list jumps to the first row that positionTo finds, staying put when that returns
        // -1.
        if (contactAzBar.ACTION_UP.equals(word)) {
            guideView.setVisibility(View.GONE);
        } else if (word.equals("top")) {
            mAzListView.setSelectionFromTop(0, 0);
        } else {
            guideView.setVisibility(View.VISIBLE);
            guideView.setText(word);

            int postion = buddyCursorAdapter.positionTo(word);

            if (postion != -1) {
                mAzListView.setSelectionFromTop(postion, -1);
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming turns whitespace-only input into an empty key, which hides the clear button and
        // makes the search query return all buddies.
        mFilterKey = s.toString().trim();
        if (mFilterKey != null && mFilterKey.length() > 0) {
            cleanSearch.setVisibility(View.VISIBLE);
            // The list container is made visible because onQueryComplete applies search results
            // only while mAzView is visible and closes them otherwise.
            mAzView.setVisibility(View.VISIBLE);
            mSearchEdit.requestFocus();
        } else {
            cleanSearch.setVisibility(View.GONE);
        }

        // Every edit starts a search. startAsyncQuery first cancels any search still pending, so
        // an older result does not arrive after a newer request.
        startAsyncQuery(BUDDY_LIST_SEARCH_TOKEN);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnalysisManager.getInstance().sendAnalysisEvent("jegocontact", "btn_contact_details");
        // getItem returns the cursor positioned on the clicked row. Its _id column is the contact
        // id passed to ContactDetailActivity.
        Cursor cursor = (Cursor) buddyCursorAdapter.getItem(position);

        final long contactId = cursor.getLong((cursor.getColumnIndex("_id")));

        Intent rcsContactIntent = new Intent(this, ContactDetailActivity.class);
        rcsContactIntent.putExtra("Previous", "Contact");
        rcsContactIntent.putExtra("view_contact_detail_id", contactId);
        startActivity(rcsContactIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clean_search:
            AnalysisManager.getInstance().sendAnalysisEvent("contactsearch",
                    "btn_contactsearch_cancel");
            cleanSearch.setVisibility(View.GONE);
            // Clearing the text triggers afterTextChanged, which empties mFilterKey and already
            // starts a search. The next line starts it once more.
            mSearchEdit.setText("");
            startAsyncQuery(BUDDY_LIST_SEARCH_TOKEN);
            break;
        case R.id.invite_buddy_btn:
            startActivity(new Intent(this, SettingTellFriendActivity.class));
            break;
        default:
            break;
        }
    }

    private void startAsyncQuery(int token) {
        start = System.currentTimeMillis();
        switch (token) {
        case QUERY_RCSE_BUDDY_TOKEN: {
            // A pending query with the same token is cancelled before a new one starts.
            mQueryHandler.cancelOperation(QUERY_RCSE_BUDDY_TOKEN);
            String[] PROJECTION_BUDDY = new String[] {
                    "T_CONTACT._ID", "T_CONTACT.ICON_PATH",
                    "T_CONTACT.NAME", "T_CONTACT.SORT_NAME",
                    "T_PHONE.NUMBER", "T_PHONE.IS_RCSE_FRIEND"
            };
            // the selection closes the provider's WHERE parenthesis to append a GROUP BY
            String selection = "T_CONTACT.FLAG!=2 AND T_PHONE.IS_RCSE_FRIEND = 1) GROUP BY (T_CONTACT._ID";

            // Results are joined from the contact and phone tables and sorted by SORT_NAME in
            // ascending order.
            mQueryHandler.startQuery(QUERY_RCSE_BUDDY_TOKEN, null,
                    RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE, PROJECTION_BUDDY,
                    selection, null, "T_CONTACT.SORT_NAME ASC");

        }
            break;
        case BUDDY_LIST_SEARCH_TOKEN: {
            mQueryHandler.cancelOperation(BUDDY_LIST_SEARCH_TOKEN);
            String[] PROJECTION_BUDDY = new String[] {
                    "T_CONTACT._ID", "T_CONTACT.ICON_PATH",
                    "T_CONTACT.NAME", "T_CONTACT.SORT_NAME",
                    "T_PHONE.NUMBER", "T_PHONE.IS_RCSE_FRIEND"
            };
            String selection = "";
            // With a key, the filter group is appended after the closing parenthesis, giving "...
            // IS_RCSE_FRIEND = 1 ) and ( 1 = 1 and ( ... ) ) GROUP BY (T_CONTACT._ID". Without a
            // key, the selection is the same as the full buddy query.
            if (!TextUtils.isEmpty(mFilterKey)) {
                selection = getFileterWhere();
                selection = "T_CONTACT.FLAG!=2 AND T_PHONE.IS_RCSE_FRIEND = 1 ) and " + selection
                        + " GROUP BY (T_CONTACT._ID";

            } else {
                selection = "T_CONTACT.FLAG!=2 AND T_PHONE.IS_RCSE_FRIEND = 1) GROUP BY (T_CONTACT._ID";
            }


            mQueryHandler.startQuery(BUDDY_LIST_SEARCH_TOKEN, null,
                    RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE, PROJECTION_BUDDY,
                    selection, null, "T_CONTACT.SORT_NAME ASC");
        }
            break;
        default:
            break;
        }
    }

    private final class QueryBuddyHandler extends ContactQueryHandler {
        public QueryBuddyHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The superclass handling runs first, then the token picks how the cursor is applied.
            super.onQueryComplete(token, cookie, cursor);
            switch (token) {
            case QUERY_RCSE_BUDDY_TOKEN: {
                NoBuddyView noBuddyLayout = (NoBuddyView) findViewById(R.id.buddy_no_data_view);
                // A null or empty cursor replaces what the adapter had, so no stale rows remain.
                // The no-contact view takes priority over the no-buddy view.
                if (cursor == null || cursor.getCount() <= 0) {
                    buddyCursorAdapter.changeCursor(cursor);
                    if (null != cursor) {
                        buddyCursorAdapter.updateIndex(cursor);
                    }
                    // Here the cursor is null or empty. Which empty view shows depends on the
                    // permission and contact flags from the last onResume.
                    if (!hasPermission && !hasContact) {
                        noBuddyLayout.setVisibility(View.GONE);
                        noContactView.setVisibility(View.VISIBLE);
                    } else {
                        noBuddyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With rows, both empty views are hidden before the cursor and its letter
                    // index are swapped in.
                    noBuddyLayout.setVisibility(View.GONE);
                    noContactView.setVisibility(View.GONE);
                    buddyCursorAdapter.changeCursor(cursor);
                    buddyCursorAdapter.updateIndex(cursor);
                }
            }
                break;
            case BUDDY_LIST_SEARCH_TOKEN:
                // Search results are applied only while the list container is visible. Otherwise
                // the cursor is closed here, because no adapter takes it.
                if (mAzView.getVisibility() == View.VISIBLE) {
                    buddyCursorAdapter.changeCursor(cursor);
                    buddyCursorAdapter.updateIndex(cursor);
                } else {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Collapses runs of spaces and splits the key into words. Each word becomes an OR group that
     * matches name, search name, number, company or mail address, and the groups are joined with
     * AND so every word must match. For example, "li 138" gives "( 1 = 1 and ( ...'%li%'... ) and
     * ( ...'%138%'... ) )".
     */
    private String getFileterWhere() {
        String filterKey = mFilterKey.trim().replaceAll(" +", " ");
        String[] keys = null;
        // An empty key becomes one empty word, whose pattern '%%' matches any non-null value.
        if (filterKey.length() < 1) {
            keys = new String[1];
            keys[0] = "";
        } else {
            keys = filterKey.split(" ");
        }
        StringBuffer builder = new StringBuffer();
        builder.append("( ");
        // The constant true term is ANDed with the word groups, so it does not change which rows
        // match.
        builder.append("1 = 1 ");
        builder.append("and ");
        for (int i = 0; i < keys.length; i++) {
            // escape quotes so the key stays inside the SQL literal
            String key = keys[i].replace("'", "''");
            builder.append("( ");

            builder.append("T_CONTACT.NAME like '%" + key + "%'");

            builder.append(" or ");

            builder.append("T_CONTACT.SEARCHNAME like '%" + key + "%'");

            builder.append(" or ");

            builder.append("T_PHONE.NUMBER like '%" + key + "%'");
            builder.append(" or ");

            // COMPANY
            builder.append("T_CONTACT.COMPANY like '%" + key + "%'");
            builder.append(" or ");

            builder.append("T_CONTACT._ID");
            builder.append(" in ");
            builder.append("( ");
            // The subquery selects the contact ids of mail rows whose address contains the word.
            builder.append(" select FK_CONTACT _id from T_MAIL");
            builder.append(" where ADDRESS like '%" + key + "%'");
            builder.append(" )");

            builder.append(" )");
            // " and " goes only between word groups, never after the last one.
            if (i != keys.length - 1) {
                builder.append(" and ");
            }
        }
        builder.append(" )");
        return builder.toString();
    }

    /**
     * Observes the phone table URI and its descendants. Any change there reruns the current query
     * through mContactContentObserver.
     */
    private void registerCursorObserver() {
        this.getContentResolver().registerContentObserver(RCSTables.TPhone.CONTENT_URI, true,
                mContactContentObserver);
    }

    private void unregisterCursorObserver() {
        this.getContentResolver().unregisterContentObserver(mContactContentObserver);
    }

    /**
     * Created with no Handler. onChange makes the same search-or-full-list choice as onResume.
     */
    private ContentObserver mContactContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!TextUtils.isEmpty(mFilterKey)) {
                startAsyncQuery(BUDDY_LIST_SEARCH_TOKEN);
            } else {
                int rcsType = AbilityManager.getRcsFrameworkType();
                switch (rcsType) {
                case 1:
                    startAsyncQuery(QUERY_RCSE_BUDDY_TOKEN);
                    break;
                default:
                    break;
                }
            }
        }
    };
}
