/*
 * Shows the app's contacts as a list sorted by name, with a letter side bar and a text search.
 * Every query goes through an asynchronous query handler, and its result is handed to the list
 * adapter when it completes. The search text (mFilterKey) and the visibility of the A-Z container
 * decide which query runs. That choice is made in onStart, and also by a content observer on the
 * contact and phone tables that is registered only between onStart and onStop. On each start with
 * contacts permission, a background task checks whether the system address book is empty, and if
 * so flags or deletes the local contacts and clears messages. The activity expects to run inside a
 * parent host: onResume reopens it through HomeGroupActivity when it is not hosted, and the back
 * and menu keys go to the parent.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LogoutManager;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.view.ContactAzBar;
import com.chinamobile.cmi.jego.ui.view.NoContactView;
import com.chinamobile.cmi.jego.ui.widget.ContactCursorAdapter;
import com.chinamobile.cmi.jego.ui.widget.ContactPhotoLoader;
import com.chinamobile.cmi.jego.util.ContactQueryHandler;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * Handles list item taps, the clear-search button, search text edits and letter touches from the
 * side bar; each of these ends in a query, a screen launch or a scroll.
 */
public class ContactListActvity extends SkinableActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher,
        ContactAzBar.OnCharTouchListener
{

    private static final String TAG = "ContactListActvity";
    public static boolean firstLoad = true;

    /**
     * Query tokens identify each request to the query handler, so cancelOperation and
     * onQueryComplete can tell them apart; only their distinctness matters here.
     */
    private static final int CONTACT_LIST_QUERY_TOKEN = 0x6a5;

    private static final int CONTACT_LIST_SEARCH_TOKEN = 0x6a4;

    private static final int GROUP_LIST_QUERY_TOKEN = 0x709;

    /**
     * Public so other code can issue deletes on this handler; its completion clears the search and
     * reloads the full list.
     */
    public static final int DELETE_CONTACT_TOKEN = 0x76d;

    /**
     * Shared across instances: it is set false when the empty-address-book check starts in the
     * background and true again when that check finishes, and checkDeleteRCSContact only starts a
     * new check while it is true.
     */
    private static boolean checkSysContact = true;

    /**
     * The last column is an aggregate over the joined phone rows, so the query relies on the GROUP
     * BY per contact id that is appended to the selection string in startAsyncQuery.
     */
    public static final String[] JOINPROJECTION = {
            "T_CONTACT._ID",
            "T_CONTACT.NAME",
            "T_CONTACT.SORT_NAME",
            "T_CONTACT.ICON_PATH",
            "sum(T_PHONE.IS_RCSE_FRIEND)" };

    /**
     * Position of the sum(T_PHONE.IS_RCSE_FRIEND) column in JOINPROJECTION: elements 0 to 3 are
     * the contact columns, so the sum is at index 4.
     */
    public static final int RCSE_FRIEND_SUM_INDEX = 4;

    private EditText mSearchEdit;

    private LinearLayout searchLayout;

    private ListView mAzListView;

    /**
     * Container for the letter list; its visibility decides whether observer and search results
     * are applied to the adapter at all.
     */
    private FrameLayout mAzView;

    /**
     * Floating section header that shows the letter of the first visible row while scrolling the
     * unfiltered list.
     */
    private TextView mAzTitle;

    private ContactCursorAdapter mAdapter;

    private ImageView cleanSearch;

    /**
     * Trimmed search text from afterTextChanged; empty means the full list is shown, non-empty
     * means the search query is used.
     */
    private String mFilterKey;

    private ContactPhotoLoader mPhotoLoader;

    private ContactListQueryHandler mQueryHandler;

    /**
     * Compared with 2 in afterTextChanged to pick between the contact list and the group query;
     * nothing shown here changes it from 1.
     */
    private int currentView = 1;

    private ContactAzBar contactAzBar;

    private TextView guideView;

    /**
     * Set at the start of every startAsyncQuery call.
     */
    long startTime;

    Uri imageUri = null;

    /**
     * ContentObserver 通讯录数据变化监听
     */
    private ContentObserver mContactContentObserver = new ContentObserver(null)
    {
        // With a null Handler, onChange runs on the thread that delivers the notification rather
        // than the main thread; it only starts a query, and the result arrives through the query
        // handler.
        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            // A non-empty search key takes priority, so an active search is refreshed with the
            // same filter instead of being replaced by the full list; with no key and the A-Z view
            // hidden, nothing is re-queried.
            if (!TextUtils.isEmpty(mFilterKey))
            {
                startAsyncQuery(CONTACT_LIST_SEARCH_TOKEN);
            }
            else if (mAzView.getVisibility() == View.VISIBLE)
            {
                startAsyncQuery(CONTACT_LIST_QUERY_TOKEN);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LoggerUtil.d("GRP", TAG, "onCreate", "onCreate");
        setContentView(R.layout.contact_list);

        mPhotoLoader = new ContactPhotoLoader(ContactListActvity.this,
                UIUtity.getDefaultHeadId());

        contactAzBar = (ContactAzBar) this.findViewById(R.id.contact_list_az_bar);
        contactAzBar.setOnCharTouchListener(this);

        // The side bar is one fifteenth of the screen width, for example 1080 / 15 = 72 px on a
        // 1080 px wide device.
        int width = UIUtity.getDeviceWidth(this) / 15;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                FrameLayout.LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.RIGHT;
        params.topMargin = 2;
        params.bottomMargin = (int) getResources().getDimension(R.dimen.contactaz_topmargin);
        params.rightMargin = (int) getResources()
                .getDimension(R.dimen.contactaz_right_margin);
        // The bar height is the screen height minus the top margin, the title bar and the bottom
        // guide bar, so it fits between them.
        params.height = UIUtity.getDeviceHeight(this)
                - (int) getResources().getDimension(R.dimen.contactaz_topmargin)
                - (int) getResources().getDimension(R.dimen.title_tv_height)
                - (int) getResources().getDimension(R.dimen.guide_bar_height);
        contactAzBar.setLayoutParams(params);

        mAzView = (FrameLayout) findViewById(R.id.contact_list_az_list);
        mAzListView = (ListView) mAzView.findViewById(R.id.contact_list_az_lv);

        mAzTitle = (TextView) mAzView.findViewById(R.id.contact_list_az_tv);

        searchLayout = (LinearLayout) findViewById(R.id.seacrh_layout_view);
        cleanSearch = (ImageView) searchLayout.findViewById(R.id.clean_search);
        cleanSearch.setVisibility(View.GONE);
        cleanSearch.setOnClickListener(this);

        mAzTitle.setBackgroundResource(R.drawable.d_contact_a_zbar_bg);
        mSearchEdit = (EditText) searchLayout.findViewById(R.id.search_edit1);
        mSearchEdit.addTextChangedListener(this);

        // The adapter starts with no cursor; rows appear only after the first
        // CONTACT_LIST_QUERY_TOKEN result in onQueryComplete.
        mAdapter = new ContactCursorAdapter(this, R.layout.def_list_raw_buddy,
                null, mPhotoLoader);
        mQueryHandler = new ContactListQueryHandler(getContentResolver());

        mAzListView.setAdapter(mAdapter);
        mAzListView.setOnItemClickListener(this);
        mAzListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            /**
             * 滑动列表中当前状态的回调
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // 0 未滑动
                // 1 触摸滑动
                // 2 惯性滑动
                if (2 == scrollState)
                {
                    // 惯性滑动时暂停加载头像
                    mPhotoLoader.pause();
                }
                else
                {
                    // Touch scrolling (1) and idle (0) both let photo loading run again; only
                    // fling (2) pauses it.
                    mPhotoLoader.resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
                String filterKey = mSearchEdit.getEditableText().toString()
                        .trim();
                // The header is hidden at the very top of the list and while a filter is typed,
                // because filtered results are not shown as letter sections.
                if ((firstVisibleItem != 0)
                        && (filterKey == null || filterKey.length() <= 0))
                {
                    int section = mAdapter
                            .getSectionForPosition(firstVisibleItem);
                    // Section numbers index this 27-character string: section 0 gives 'A', 25
                    // gives 'Z' and 26 gives '#'.
                    char ch = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".charAt(section);
                    mAzTitle.setText(String.valueOf(ch));
                    mAzTitle.setVisibility(View.VISIBLE);
                }
                else
                {
                    mAzTitle.setVisibility(View.INVISIBLE);
                }
            }
        });
        Intent intent = new Intent();
        // Announces that the contact list has been entered, using an app-defined broadcast action.
        intent.setAction("com.chinamobile.cmi.jego.contact.entered");
        sendBroadcast(intent);
        guideView = (TextView) findViewById(R.id.guide);

        if (ConfigurationManager.getInstance().hasContactsPermission())
        {
            AndroidContactSyncManager.getInstance().startUpdateSyncTask();
        }
        // 将最后登录的账号标记为 true
        SharedPreferences sp = getSharedPreferences("areacode", MODE_PRIVATE);
        // The account stored under "key_last_login" is itself used as the preference key, and a
        // true value is written under that key with the same editor.
        String last_login = SharedPrefenceUtil.getString(sp, "key_last_login", "");
        SharedPreferences.Editor edit = sp.edit();
        SharedPrefenceUtil.putBoolean(edit, last_login, true);

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The check runs before the observer is registered and the list is queried, but it works
        // in a background task, so the query below does not wait for it.
        checkDeleteRCSContact();
        registerCursorObserver();
        // On return to the screen, an active search is re-run with its key, so the filtered result
        // is kept rather than reset to the full list.
        if (mAzView.getVisibility() == View.VISIBLE)
        {
            if (!TextUtils.isEmpty(mFilterKey))
            {
                startAsyncQuery(CONTACT_LIST_SEARCH_TOKEN);
            }
            else
            {
                startAsyncQuery(CONTACT_LIST_QUERY_TOKEN);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LoggerUtil.d("GRP", TAG, "onResume", "onResume");
        mSearchEdit.clearFocus();
        // 没有通话时显示底部导航栏
        if (!CallManager.getInstance().hasCall()
                && RCSApplication.mHomeActivty != null)
        {
            RCSApplication.mHomeActivty.setGuideBarVisibity(View.VISIBLE);
        }

        // During a call the letter list is forced visible, so observer and search results are
        // applied to it.
        if (CallManager.getInstance().hasCall())
        {
            mAzView.setVisibility(View.VISIBLE);
        }

        mPhotoLoader.resume();
        // 不在宿主页面中时，通过 HomeGroupActivity 重新打开
        if (RCSApplication.mHomeActivty == null || getParent() == null)
        {
            HomeGroupActivity.startContactList(this);
            finish();
            return;
        }

    }

    /**
     * 没有通讯录权限且列表为空时，显示无联系人界面
     */
    private void checkHasContacts()
    {
        NoContactView view = (NoContactView) findViewById(R.id.contact_no_data_view);
        boolean hasPermission = ConfigurationManager.getInstance()
                .hasContactsPermission();
        // The empty view appears only when permission is missing and there are no rows; with
        // permission, an empty list still hides it.
        if (!hasPermission
                && (mAdapter.getCursor() == null || mAdapter.getCursor()
                        .getCount() == 0))
        {
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Unregistering here pairs with the registration in onStart, so the observer is never
        // registered twice and no reloads run while the screen is stopped.
        unregisterCursorObserver();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        LoggerUtil.d("GRP", TAG, "onDestroy", "onDestroy");
        // Detaches the adapter's cursor before the activity goes away.
        mAdapter.changeCursor(null);

        unregisterForContextMenu(mAzListView);
        mSearchEdit.removeTextChangedListener(this);

        // The client is torn down only when the whole app is exiting, not on an ordinary close of
        // this screen.
        if (LogoutManager.isExitApp)
        {
            ClientManager.getInstance().uninitialize();
        }

        mPhotoLoader.stop();
        super.onDestroy();

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        LoggerUtil.d("GRP", TAG, "onClick", "int id:" + id);
        switch (id)
        {
            // 清除搜索
            case R.id.clean_search:
                AnalysisManager.getInstance().sendAnalysisEvent("contactsearch",
                        "btn_contactsearch_cancel");
                cleanSearch.setVisibility(View.GONE);
                // Clearing the text fires afterTextChanged, which already starts a list query; the
                // explicit query below cancels that pending one through cancelOperation and
                // replaces it.
                mSearchEdit.setText("");
                startAsyncQuery(CONTACT_LIST_QUERY_TOKEN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        LoggerUtil.d("GRP", TAG, "onItemClick",
                " onItemClick() Access");
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        // Rows whose _id is 0 or -1 are not treated as contacts, so a tap on them does nothing.
        long successItemID = cursor.getLong(cursor.getColumnIndex("_id"));

        if (0 != successItemID && -1 != successItemID)
        {
            // During a call when Const.isFromPanelAdd is set, the tapped contact goes to
            // UIUtity.excuteOperatorWithType instead of opening the detail screen.
            if (CallStateManager.getInstance().hasCall()
                    && Const.isFromPanelAdd)
            {
                UIUtity.excuteOperatorWithType(ContactManager.getInstance()
                        .getContactInfoById(successItemID, this),
                        13, this, 2);
            }
            else
            {
                AnalysisManager.getInstance().sendAnalysisEvent("contact",
                        "btn_contact_details");
                UIUtity.startContactDetailActivity(successItemID, this, false,
                        "");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // 将输入框内容变化之后查询数据库，更新界面
        LoggerUtil.d("GRP", TAG, "afterTextChanged",
                "afterTextChanged");
        // trim never returns null, so the length test alone decides between search and full list.
        mFilterKey = s.toString().trim();
        if (mFilterKey != null && mFilterKey.length() > 0)
        {
            cleanSearch.setVisibility(View.VISIBLE);
            startAsyncQuery(CONTACT_LIST_SEARCH_TOKEN);
        }
        else
        {
            cleanSearch.setVisibility(View.GONE);

            // For currentView 2 the A-Z view is hidden; startAsyncQuery has no branch for
            // GROUP_LIST_QUERY_TOKEN, so only the visibility change takes effect.
            if (2 == currentView)
            {
                mAzView.setVisibility(View.GONE);
                startAsyncQuery(GROUP_LIST_QUERY_TOKEN);
            }
            else
            {
                mAzView.setVisibility(View.VISIBLE);
                startAsyncQuery(CONTACT_LIST_QUERY_TOKEN);
            }

        }
        // Focus is requested now and again after the current message, so it is re-applied once the
        // visibility changes above have been processed.
        mSearchEdit.requestFocus();
        mSearchEdit.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSearchEdit.requestFocus();

            }
        });
    }

    @Override
    public void onCharTouch(String value)
    {
        LoggerUtil.d("GRP", TAG, "onCharTouch", "String value:"
                + value);
        // Finger release hides the letter popup; the "top" value jumps to the first row without
        // showing the popup.
        if (contactAzBar.ACTION_UP.equals(value))
        {
            guideView.setVisibility(View.GONE);
        }
        else if (value.equals("top"))
        {
            mAzListView.setSelectionFromTop(0, 0);
        }
        else
        {
            guideView.setVisibility(View.VISIBLE); // 关键代码，把弹出框显示出来
            guideView.setText(value); // 关键代码，把字母表值传到弹出框上

            // positionTo returns -1 when no row exists for the letter, in which case the popup
            // shows but the list does not move; otherwise the row one past the returned position
            // is selected.
            int postion = mAdapter.positionTo(value);
            if (postion != -1)
            {
                mAzListView.setSelectionFromTop(postion + 1, -1);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 返回键和菜单键交给父 Activity 处理
        LoggerUtil.d("GRP", TAG, "onKeyDown", "int keyCode:"+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
        {
            // getParent is assumed non-null here, which holds while hosted, since onResume
            // finishes the activity when there is no parent.
            return getParent().onKeyDown(keyCode, event);
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

   

    public void setImageUri(Uri imageuri)
    {
        this.imageUri = imageuri;
    }

    /**
     * 检查系统通讯录为空时是否需要清除 RCS 联系人
     */
    private void checkDeleteRCSContact()
    {
        LoggerUtil.d("GRP", TAG, "checkDeleteRCSContact", "checkSysContact:"+checkSysContact);
        boolean hasContactsPermission = ConfigurationManager.getInstance()
                .hasContactsPermission();
        if (checkSysContact && hasContactsPermission)
        {
            new CheckRCSContactTask().execute();
        }
    }

    private class CheckRCSContactTask extends AsyncTask<Void, Void, Integer>
    {

        @Override
        protected Integer doInBackground(Void... params)
        {
            // The flag is cleared on the worker thread and restored in onPostExecute, so while a
            // check runs, checkDeleteRCSContact starts no other one.
            checkSysContact = false;
            // 判断系统是否有通讯录
            Cursor cursor = getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts._ID }, null, null,
                    null);
            try
            {
                // 系统通讯录为空时清除联系人和消息
                if (cursor != null && !cursor.moveToFirst())
                {
                    // 有 NAB 模块时只标记删除，否则直接删除
                    ConfigurationManager.HasModule hasNAB = ConfigurationManager
                            .getInstance().isHasModuleService(Const.RCS_NAB_MODULE);
                    LoggerUtil.d("GRP", TAG, "CheckRCSContactTask", "has NAB module : "+hasNAB);
                    // Any module state other than FALSE, including an unknown one, leads to
                    // flagging rather than deleting the contacts.
                    if (hasNAB != ConfigurationManager.HasModule.FALSE)
                    {
                        ContactManager.getInstance()
                                .updateAllContactsToDeleteFlag();
                    }
                    else
                    {
                        ContactManager.getInstance().deleteAllContacts();
                    }
                    // Messages are deleted in both branches once the address book is found empty.
                    MessageLogManager.getInstance().deleteAllMessageByType();
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            checkSysContact = true;
            super.onPostExecute(result);
        }
    }

    /**
     * Each branch first cancels a pending query with the same token, so only the newest request of
     * that kind can deliver a result; SQLiteException is logged and the list is left unchanged.
     */
    private void startAsyncQuery(int token)
    {
        startTime = System.currentTimeMillis();
        switch (token)
        {
            case CONTACT_LIST_SEARCH_TOKEN:
                try
                {
                    mQueryHandler.cancelOperation(CONTACT_LIST_SEARCH_TOKEN);

                    StringBuilder buffer = new StringBuilder();
                    if (!TextUtils.isEmpty(mFilterKey))
                    {
                        String inputFiter = getFileterWhere();
                        // The selection is unbalanced on purpose: it depends on being wrapped in
                        // parentheses by the query path. The leading ')' closes that wrapper, and
                        // the final '(' is closed by it, giving WHERE (T_CONTACT.FLAG!=2) and
                        // (filter) GROUP BY (T_CONTACT._ID). One row per contact is what the sum
                        // column needs.
                        buffer.append("T_CONTACT.FLAG!=2) and ");
                        buffer.append(inputFiter);
                        buffer.append(" GROUP BY (T_CONTACT._ID");

                    }
                    else
                    {
                        // Reached only if mFilterKey was cleared between the caller's check and
                        // here; it is the unfiltered selection with the same parenthesis layout.
                        buffer.append("T_CONTACT.FLAG!=2) GROUP BY (T_CONTACT._ID");
                    }
                    mQueryHandler.startQuery(
                            CONTACT_LIST_SEARCH_TOKEN,
                            null,
                            RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE,
                            JOINPROJECTION, buffer.toString(), null,
                            "T_CONTACT.SORT_NAME ASC");
                }
                catch (SQLiteException e)
                {
                    LoggerUtil.e("GEN", "TAG", "startAsyncQuery",
                            e.toString());
                }
                break;
            case CONTACT_LIST_QUERY_TOKEN:
                try
                {

                    mQueryHandler.cancelOperation(CONTACT_LIST_QUERY_TOKEN);
                    mQueryHandler.startQuery(
                            CONTACT_LIST_QUERY_TOKEN,
                            null,
                            RCSTables.TContactJoinTPhone.CONTENT_URI_CONTACT_JOIN_PHONE,
                            JOINPROJECTION,
                            "T_CONTACT.FLAG!=2) GROUP BY (T_CONTACT._ID", null,
                            "T_CONTACT.SORT_NAME ASC");
                }
                catch (SQLiteException e)
                {
                    LoggerUtil.e("GEN", "TAG", "startAsyncQuery",
                            e.toString());                }
                break;
            default:
                break;
        }

    }

    private String getFileterWhere()
    {
        // Runs of spaces collapse to one, so "li   138" splits into exactly two keys, "li" and
        // "138".
        String inputFiter = mFilterKey.trim().replaceAll(" +", " ");
        String[] keys = null;
        if (inputFiter.length() < 1)
        {
            keys = new String[] { "" };
        }
        else
        {
            keys = inputFiter.split(" ");
        }

        StringBuffer buffer = new StringBuffer();
        // "1 = 1 and" lets every key group be appended with the same shape; groups are joined by
        // "and", so a contact must match every key, each key in any one field.
        buffer.append("( 1 = 1 and ");
        for (int i = 0; i < keys.length; i++)
        {
            // 转义单引号，避免拼接进 SQL 时破坏语句
            String key = keys[i].replace("'", "''");
            buffer.append("( ");
            buffer.append("T_CONTACT.NAME like '%" + key + "%'");
            buffer.append(" or ");
            buffer.append("T_CONTACT.SEARCHNAME like '%" + key + "%'");
            buffer.append(" or ");
            buffer.append("T_PHONE.NUMBER like '%" + key + "%'");
            buffer.append(" or ");
            buffer.append("T_CONTACT.COMPANY like '%" + key + "%'");
            buffer.append(" or ");
            // Mail addresses are matched through a subquery on T_MAIL, so a contact also matches
            // when any of its mail addresses contains the key.
            buffer.append("T_CONTACT._ID in ");
            buffer.append("( ");
            buffer.append(" select FK_CONTACT _id from T_MAIL");
            buffer.append(" where ADDRESS like '%" + key + "%'");
            buffer.append(" )");
            buffer.append(" )");
            // "and" goes between groups only, so two keys give ( 1 = 1 and ( ... ) and ( ... ) ).
            if (i != keys.length - 1)
            {
                buffer.append(" and ");
            }
        }
        buffer.append(" )");
        return buffer.toString();
    }

    /**
     * 注册数据变化监听
     */
    private void registerCursorObserver()
    {
        // Both tables share one observer, so a change to either runs the same re-query logic; true
        // also reports changes under descendant URIs.
        getContentResolver().registerContentObserver(
                RCSTables.TContact.CONTENT_URI, true, mContactContentObserver);
        getContentResolver().registerContentObserver(
                RCSTables.TPhone.CONTENT_URI, true, mContactContentObserver);
    }

    /**
     * 解除数据监听
     */
    private void unregisterCursorObserver()
    {
        // One call removes the observer from both URIs registered above.
        getContentResolver().unregisterContentObserver(mContactContentObserver);
    }

    /**
     * AsycQuery Handler
     */
    private final class ContactListQueryHandler extends ContactQueryHandler
    {
        public ContactListQueryHandler(ContentResolver cr)
        {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            switch (token)
            {
                case CONTACT_LIST_QUERY_TOKEN:
                    // Only the full-list result refreshes the empty-contacts view; search results
                    // do not call checkHasContacts.
                    mAdapter.changeCursor(cursor);
                    mAdapter.updateIndex(cursor);
                    checkHasContacts();
                    break;
                case CONTACT_LIST_SEARCH_TOKEN:
                    // A search result that arrives while the A-Z view is hidden is not shown, and
                    // its cursor is closed here so it is not left open.
                    if (mAzView.getVisibility() == View.VISIBLE)
                    {
                        mAdapter.changeCursor(cursor);
                        mAdapter.updateIndex(cursor);
                    }
                    else
                    {
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                        break;
                    }
                    break;

                case GROUP_LIST_QUERY_TOKEN:
                    // Group results are not shown by this screen, so the cursor is only closed.
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    break;
                default:
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    LoggerUtil.e("GEN", "TAG", "onQueryComplete",
                            "onQueryComplete called with unknown token " + token);
                    break;
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result)
        {
            switch (token)
            {
                case DELETE_CONTACT_TOKEN:
                    // Clearing the search text triggers afterTextChanged, and the query that
                    // follows cancels its pending full-list query and reloads the list without the
                    // deleted contact.
                    mSearchEdit.getText().clear();
                    startAsyncQuery(CONTACT_LIST_QUERY_TOKEN);
                    break;
            }
        }
    }
}
