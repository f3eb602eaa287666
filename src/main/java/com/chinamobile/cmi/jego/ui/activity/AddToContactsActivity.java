/*
 * Lets the user pick an existing contact to receive a phone number. The launch intent supplies the
 * number, a new-contact flag and a may-know-people phone id. onStart closes the screen when the
 * number is empty, and it also starts an async query over the contact–phone join, whose result
 * ContactListQueryHandler hands to the cursor adapter. Search typing rebuilds the filter and
 * requeries, while the A–Z bar and the scroll listener jump to sections and label them. Tapping a
 * contact opens ContactEditorActivity with the saved extras. An ADD_CONTACT_SUCCESS_RECEIVER
 * broadcast closes this screen.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.view.ContactAzBar;
import com.chinamobile.cmi.jego.ui.widget.ContactCursorAdapter;
import com.chinamobile.cmi.jego.ui.widget.ContactPhotoLoader;
import com.chinamobile.cmi.jego.util.ContactQueryHandler;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * add to contact activity
 *
 */
public class AddToContactsActivity extends SkinableActivity implements View.OnClickListener, TextWatcher,
        ContactAzBar.OnCharTouchListener, AdapterView.OnItemClickListener, SkinManager.SkinChangeCallBack{

    /**
     * A single token both starts and cancels the search, and onQueryComplete matches on it.
     */
    private static final int CONTACT_LIST_SEARCH_TOKEN = 1700;


    private ContactPhotoLoader mPhotoLoader;
    private LayoutInflater mInflater;
    private ContactListQueryHandler mQueryHandler;
    private ContactCursorAdapter mAdapter;
    /**
     * Set in onDestroy and read by the query handler, so a result that arrives after teardown is
     * closed rather than given to the adapter.
     */
    private boolean mDestroyed = false;

    // UI的初始化
    private ContactAzBar contactAzBar;
    private TextView guideView;

    private LinearLayout searchLayout;
    private EditText mSearchEdit;
    private TextView mAzTitle;
    private ListView mAzListView;
    private FrameLayout mAzView;
    private ImageView cleanSearch;
    private TextView mTitle;
    private Button buttonCancel;

    /**
     * Holds the trimmed search text. When it is empty or null, the query lists all contacts not
     * flagged 2.
     */
    private String mFilterKey;
    /**
     * Read once in onCreate and then removed from the intent. onNewIntent does not refresh it, so
     * it keeps its first value.
     */
    private String number;
    private boolean isNew;
    /**
     * Resolved from KEY_MAY_KNOW_PEOPLE_ID. If it is null, onItemClick forwards 0 instead of its
     * id.
     */
    private Phone mayKnowPhone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerUtil.d("GRP", "AddToContactsActivity", "onCreate", "onCreate");
        setContentView(R.layout.calllog_detail_add_to_contacts);
        
        // 从Contact中读取Photo的Loader
        mPhotoLoader = new ContactPhotoLoader(this, UIUtity.getDefaultHeadId());

        // 联系人列表的初始化
        mInflater = getLayoutInflater();

        contactAzBar = (ContactAzBar) findViewById(R.id.add_to_contact_list_az_bar);
        contactAzBar.setOnCharTouchListener(this);
        
        int deviceHeight = UIUtity.getDeviceHeight(this);
        int deviceWidth = UIUtity.getDeviceWidth(this);
        // The A–Z bar is one fifteenth of the screen width; for example, a 1080 px wide screen
        // gives a 72 px bar.
        int mRelWidth = deviceWidth / 15;
        
        FrameLayout.LayoutParams azFl = new FrameLayout.LayoutParams(mRelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        azFl.gravity = Gravity.RIGHT;
        azFl.topMargin = 2;
        azFl.bottomMargin = (int) getResources().getDimension(R.dimen.contactaz_topmargin);
        azFl.rightMargin = (int) getResources().getDimension(R.dimen.contactaz_right_margin);
        // The bar's height is the screen height minus the contactaz_topmargin dimension and the
        // title height, so it fits below the title bar.
        azFl.height = deviceHeight - (int) getResources().getDimension(R.dimen.contactaz_topmargin) - (int) getResources().getDimension(R.dimen.title_tv_height);
        contactAzBar.setLayoutParams(azFl);

        mTitle = (TextView) findViewById(R.id.comm_title);
        mAzView = (FrameLayout) findViewById(R.id.add_to_contact_list_az_list);
        mAzListView = (ListView) mAzView.findViewById(R.id.add_to_contact_list_az_lv);
        mAzTitle = (TextView) mAzView.findViewById(R.id.add_to_contact_list_az_tv);
        searchLayout = (LinearLayout) findViewById(R.id.unbuddy_seacrh_layout_view);
        mSearchEdit = (EditText) searchLayout.findViewById(R.id.search_edit1);
        mSearchEdit.addTextChangedListener(this);
        mTitle.setText(R.string.contact_list_title);
        cleanSearch = (ImageView) searchLayout.findViewById(R.id.clean_search);
        cleanSearch.setVisibility(View.GONE);
        cleanSearch.setOnClickListener(this);

        initialListView();
        
        mQueryHandler = new ContactListQueryHandler(getContentResolver());

        Intent intent = getIntent();
        number = intent.getStringExtra("key_phone");
        isNew = intent.getBooleanExtra("is_new_contact", false);
        // The extras are removed after reading, so the kept intent no longer carries the number or
        // the flag.
        intent.removeExtra("key_phone");
        intent.removeExtra("is_new_contact");
        // This defaults to 0 when the extra is absent.
        long mayKnowPhoneID = getIntent().getLongExtra("KEY_MAY_KNOW_PEOPLE_ID", 0L);
        mayKnowPhone = ContactManager.getInstance().getPhoneByPhoneId(mayKnowPhoneID);
        guideView = (TextView) findViewById(R.id.guide);
        buttonCancel = (Button) findViewById(R.id.comm_button_cancel);
        buttonCancel.setOnClickListener(this);

        registerReceiver();
    }

    private void initialListView() {
        // The adapter starts with no cursor and is filled by the first query result.
        mAdapter = new ContactCursorAdapter(this, R.layout.def_list_raw_buddy, null, mPhotoLoader);
        mAzListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Photo loading pauses only during a fling and resumes on idle or touch scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mPhotoLoader.pause();
                } else {
                    mPhotoLoader.resume();
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                String filterKey = mSearchEdit.getEditableText().toString().trim();
                // The section label is hidden at the very top of the list and whenever a search
                // filter is active.
                if (firstVisibleItem == 0 || (filterKey != null && filterKey.length() > 0)) {
                    mAzTitle.setVisibility(View.INVISIBLE);
                    
                } else {
                    // Positions are shifted by one here and in onCharTouch (postion + 1), so the
                    // label is taken from the row before the first visible one.
                    int section = mAdapter.getSectionForPosition(firstVisibleItem - 1);
                    // Section indexes 0–25 map to A–Z and 26 maps to '#'; for example, section 2
                    // shows "C".
                    char sectionRelative = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".charAt(section);
                    mAzTitle.setText(String.valueOf(sectionRelative));
                    mAzTitle.setVisibility(View.VISIBLE);
                }
                
            }
        });
        mAzListView.setAdapter(mAdapter);
        mAzListView.setOnItemClickListener(this);
    }
    
    @Override
    protected void onResume() {
    	// Resumes photo loading in case a fling paused it before the screen was left.
    	mPhotoLoader.resume();
    	super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        
        long mayKnowPhoneID = getIntent().getLongExtra("KEY_MAY_KNOW_PEOPLE_ID", 0L);
        mayKnowPhone = ContactManager.getInstance().getPhoneByPhoneId(mayKnowPhoneID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggerUtil.d("GRP", "AddToContactsActivity","onStart","onStart");
        registerSkinManager((ViewGroup)findViewById(R.id.calllog_detail_add_to_contacts));
        setTheme();
        // finish() only schedules the close, so the query below still starts on this pass.
        if (TextUtils.isEmpty(number)) {
            finish();
        }
        // The query runs on every onStart, so the list is refreshed when returning from the
        // editor.
        startAsyncQuery(CONTACT_LIST_SEARCH_TOKEN);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
    	SkinManager.getInstance().removeDataChangeListener(this);
        // The flag is set before cancelling, so any result already on its way is closed on
        // arrival. Clearing the adapter cursor then releases the list's data.
        mDestroyed = true;
        mQueryHandler.cancelOperation(CONTACT_LIST_SEARCH_TOKEN);
        mAdapter.changeCursor(null);
        mPhotoLoader.stop();
        unRegisterReceiver();
        super.onDestroy();
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        mFilterKey = s.toString().trim();
        // Each edit cancels any pending search and starts a new one with the current text.
        cleanSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        mAzView.setVisibility(View.VISIBLE);
        startAsyncQuery(CONTACT_LIST_SEARCH_TOKEN);
        mSearchEdit.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_button_cancel:
                UIUtity.hideSoftInputMethod(this);
                finish();
                break;
                
            case R.id.clean_search:
                cleanSearch.setVisibility(View.GONE);
                mSearchEdit.setText("");
                mFilterKey = "";
                startAsyncQuery(CONTACT_LIST_SEARCH_TOKEN);
                break;
            default:
                break;
        }
    }

    /**
     * A-Z Ontouch监听
     */
    @Override
    public void onCharTouch(String value) {
        LoggerUtil.d("GRP", "AddToContactsActivity", "onCharTouch", "String value:" + value);
        // ACTION_UP hides the guide letter, and "top" scrolls to the first row. Any other value is
        // a letter that is shown in the guide and scrolled to. When positionTo returns -1 (no
        // contacts under that letter), the list stays where it is.
        if (contactAzBar.ACTION_UP.equals(value)) {
            guideView.setVisibility(View.GONE);
        } else if (value.equals("top")) {
            mAzListView.setSelectionFromTop(0, 0);
        } else {
            guideView.setVisibility(View.VISIBLE);
            guideView.setText(value);
            int postion = mAdapter.positionTo(value);
            if (postion != -1) {
                mAzListView.setSelectionFromTop(postion + 1, -1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        LoggerUtil.d("GRP", "AddToContactsActivity", "onItemClick", "onItemClick");
        // An id of 0 or -1 is treated as not being a contact row and is ignored.
        long contactId = mAdapter.getItemId(arg2);
        if (contactId != 0L && contactId != -1L) {
            // The number, the new-contact flag and the may-know phone id are passed along so the
            // editor can add the number to the chosen contact_id.
            Intent intent = new Intent(this, ContactEditorActivity.class);
            intent.putExtra("key_phone", number);
            intent.putExtra("is_new_contact", isNew);
            intent.putExtra("KEY_MAY_KNOW_PEOPLE_ID", mayKnowPhone == null ? 0L : mayKnowPhone.getId());
            intent.putExtra("is_new_contact", isNew);
            intent.putExtra("contact_id", contactId);
            startActivity(intent);
        }
    }
    
    private void setTheme() {
        findViewById(R.id.comm_title).setBackgroundResource(
                R.drawable.blue_main_bg2_title);
        findViewById(R.id.add_to_contact_list_az_list).setBackgroundResource(
                R.color.white);
    }

    @Override
    public void skinChanged() {
        contactAzBar.changeTheme();
    }
	
    /**
     * 处理异步查询结果的Handler
     *
     */
    private final class ContactListQueryHandler extends ContactQueryHandler {

        public ContactListQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A result that arrives after destroy is closed here, since the adapter has already
            // dropped its cursor.
            if (mDestroyed) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            switch (token) {
                case CONTACT_LIST_SEARCH_TOKEN:
                    // updateIndex rebuilds the letter index from the new cursor and runs only when
                    // there is one.
                    mAdapter.changeCursor(cursor);
                    if(cursor != null) {
                        mAdapter.updateIndex(cursor);
                    }
                    break;
                default:
                    LoggerUtil.e("GEN", "TAG", "onQueryComplete", "onQueryComplete called with unknown token " + token);
            }
        }
    }

    /**
     * 开始异步查询
     *
     * @param token 异步查询的Token ID，用于在查询完成后区分是哪个查询引起的
     */
    private void startAsyncQuery(final int token) {
        switch (token) {
            case CONTACT_LIST_SEARCH_TOKEN:
                try {
                    String where = "";
                    // Any earlier pending search is cancelled, so only the latest filter's result
                    // reaches the adapter.
                    mQueryHandler.cancelOperation(CONTACT_LIST_SEARCH_TOKEN);
                    if (!TextUtils.isEmpty(mFilterKey)) {
                        // 转义单引号，避免拼接出非法的SQL
                        String safeKey = mFilterKey.replace("'", "''");
                        // A second key with spaces removed lets "li si" also match "lisi" in name,
                        // search name or number.
                        String fileterKey = safeKey.replaceAll(" ", "");
                        where = "T_CONTACT.FLAG!=2) and ("
                                + "T_CONTACT.NAME like '%" + safeKey + "%'"
                                + " or T_CONTACT.SEARCHNAME like '%" + safeKey + "%'"
                                + " or T_PHONE.NUMBER like '%" + safeKey + "%'"
                                + " or T_CONTACT.NAME like '%" + fileterKey + "%'"
                                + " or T_CONTACT.SEARCHNAME like '%" + fileterKey + "%'"
                                + " or T_PHONE.NUMBER like '%" + fileterKey + "%')"
                                + " GROUP BY (T_CONTACT._ID";
                    } else {
                        where = "T_CONTACT.FLAG!=2) GROUP BY (T_CONTACT._ID";
                    }
                    // Rows are sorted by SORT_NAME ascending, the order that the A–Z index and
                    // section labels walk.
                    mQueryHandler.startQuery(CONTACT_LIST_SEARCH_TOKEN,
                            null, RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE,
                            ContactListActvity.JOINPROJECTION, where, null,
                            "T_CONTACT.SORT_NAME ASC");
                } catch (SQLiteException e) {
                    // A failed query is only logged, and the list keeps its previous cursor.
                    LoggerUtil.e("GEN","TAG","startAsyncQuery", e.toString());
                }
                break;
            default:
                break;
        }
    }

    private void registerReceiver() {
        addContactReceiver = new AddContactReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ADD_CONTACT_SUCCESS_RECEIVER");
        // The receiver is registered with the internal broadcast permission, so only senders that
        // hold it can close this screen.
        registerReceiver(addContactReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
    }

    private void unRegisterReceiver() {
        // The null check and reset make a second call do nothing.
        if (addContactReceiver != null) {
            unregisterReceiver(addContactReceiver);
            addContactReceiver = null;
        }
    }

    class AddContactReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action is ignored before the equals check.
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("ADD_CONTACT_SUCCESS_RECEIVER")) {
                finish();
            }
        }

    }

    private AddContactReceiver addContactReceiver;
}
