/*
 * Drives a screen that creates a new contact or edits an existing one, keeping a single
 * ContactAllInfo model in mAllInfo. parseIntent fills that model from the intent: a blank contact,
 * a blank contact with one supplied number, or a stored contact loaded by ID and optionally
 * prefilled from a "may know" phone. onResume copies the model into the name fields and the phone
 * editor, and text watchers write name edits back into it. Save checks the input, then runs
 * saveContact on a background task that normalizes phones, keeps or clears RCS friend data, stores
 * the contact and opens the detail screen. Delete goes through a confirmation dialog and its own
 * background task, while isEditChange drives the save prompt on Back.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.contact.PhoneType;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.view.ContactDetailInfoEditor;
import com.chinamobile.cmi.jego.ui.widget.ListViewDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.HanziToPinyin;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.ValidateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactEditorActivity extends SkinableActivity implements ContactDetailInfoEditor.ContactEditedListener {

    private static final String TAG = "ContactEditorActivity";

    /**
     * Phones that saveContact reports as new for this contact. autoAddBuddy reads them, and they
     * are passed to the detail screen as "new_phone_list" after an edit.
     */
    private ArrayList<String> newPhoneList = new ArrayList<String>();

    /**
     * Bundle key under which onSaveInstanceState stores mAllInfo and onCreate restores it.
     */
    private static final String CONTACT_INFO = "contact_info";

    /**
     * Bundle key for mCurrentPhotoFile across instance-state save and restore.
     */
    private static final String CONTACT_HEAD_FILE = "contact_head_file";

    /**
     * Dialog ID shared by the delete button's showDialog call and onCreateDialog.
     */
    private static final int DIALOG_ID_DEL_CONTACT = 11;

    /**
     * 联系人ID的intent参数名
     */
    public static final String CONTACT_ID = "contact_id";

    /**
     * Set when the intent carries is_new_contact with an action. It chooses add over modify in
     * saveContact and decides whether the detail screen gets the modify extras.
     */
    private boolean mNewContact = false;

    private RCSProgressDialog mDialog = null;

    /**
     * Number passed in "key_phone" and appended to the loaded contact as an extra phone. A
     * non-empty value makes Back ask to save even when nothing was typed.
     */
    private String newContactPhonenumber = null;

    /**
     * Only saved to and restored from the instance-state bundle here.
     */
    private File mCurrentPhotoFile;

    private ContactDetailInfoEditor mEditor;// 编辑器

    private ImageView mHead;// 头像

    private EditText mFirstName;

    private EditText mLastName;

    private EditText mCompany;

    private Button mSave;

    private Button mCancel;

    private Button btnDeleteContact;

    private TextView mTitle;

    private ContactAllInfo mAllInfo;

    /**
     * Icon path of the stored contact at load time. onKeyDown compares the current icon path with
     * it to detect a head change.
     */
    private String oldFilePth = "";

    /**
     * Dirty flag. The activity-level text callback, otherEdited and an icon-path change set it;
     * onCreate clears it.
     */
    private boolean isEditChange;

    /**
     * Snapshot taken at load, keyed by RCS number, of each phone that had both an RCS number and a
     * number. It holds the id, the number and the copied RCS user info, and saveContact uses it to
     * carry friend data over to edited phones.
     */
    private Map<String, Phone> mOldPhones;

    /**
     * Phone looked up from KEY_MAY_KNOW_PEOPLE_ID. Its buddy icon and display name prefill the
     * contact in parseIntent.
     */
    private Phone mayKnowPhone = null;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        LoggerUtil.d("GRP", TAG, "onCreateDialog", " onCreateDialog() Access" + " int id:" + id);
        Dialog diaRet;
        switch (id) {
            case DIALOG_ID_DEL_CONTACT:
                diaRet = new RCSAlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                                                         .setTitle(R.string.comm_del)
                                                         .setMessage(getString(R.string.contact_list_diag_msg_del,
                                                                 mAllInfo.getContactInfo().getName()))
                                                         .setNegativeButton(getString(R.string.comm_ok),
                                                                 new DialogInterface.OnClickListener() {

                                                                     @Override
                                                                     public void onClick(DialogInterface dialog,
                                                                             int which) {
                                                                         showProgressDialog(getString(R.string.contact_detail_delete_contact));
                                                                         new DeleteAsynTask().execute();
                                                                     }

                                                                 })
                                                         .setPositiveButton(getString(R.string.comm_cancel), null)
                                                         .create();
                break;
            default:
                diaRet = super.onCreateDialog(id);
                break;
        }
        return diaRet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerUtil.d("GRP", TAG, "onCreate",
                " onCreate() Access" + " savedInstanceState" + savedInstanceState);
        isEditChange = false;
        // The restored model makes parseIntent skip reloading, because it only loads while
        // mAllInfo is null. Edits made before the activity was recreated are therefore kept.
        if (savedInstanceState != null) {
            mAllInfo = (ContactAllInfo) savedInstanceState.getSerializable(CONTACT_INFO);
            mCurrentPhotoFile = (File) savedInstanceState.getSerializable(CONTACT_HEAD_FILE);
            LoggerUtil.d("GRP", TAG, "onCreate", " mInfo" + mAllInfo);

        }
        setContentView(R.layout.def_contact_detail_editor);

        // initViews must come first: parseIntent writes mTitle, and both methods read the launch
        // intent.
        initViews();
        parseIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing the model and its related state makes parseIntent rebuild everything from the
        // new intent instead of keeping the previous contact. onResume then refills the views.
        mAllInfo = null;
        mayKnowPhone = null;
        mNewContact = false;
        newContactPhonenumber = null;
        mEditor.setmNewPhone(null);
        parseIntent(intent);
    }

    @Override
    protected void onResume() {
        LoggerUtil.d("GRP", TAG, "onResume", " onResume() Access");
        // The views are refilled from mAllInfo on every resume, and mAllInfo holds the latest
        // edits through the name watchers. The activity listener is attached only after this, so
        // the setText calls here do not set isEditChange.
        initData(mAllInfo);
        addTextChangedListener((LinearLayout) findViewById(R.id.contact_editer_layout_root), this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        LoggerUtil.d("GRP", TAG, "onPause", " onPause() Access");
        // Detaching on pause pairs with the attach in onResume, so the activity is never
        // registered twice on the same fields.
        removeTextChangedListener((LinearLayout) findViewById(R.id.contact_editer_layout_root), this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LoggerUtil.d("GRP", TAG, "onDestroy", " onDestroy() Access");
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * 为每个有子节点的view添加textChangedListener
     * 
     * @param view
     * @param watcher
     */
    private void addTextChangedListener(View view, ContactDetailInfoEditor.ContactEditedListener watcher) {
        // Walks the view tree recursively and registers the activity on every EditText. A
        // ContactDetailInfoEditor gets the listener through its own method, and if it is also a
        // ViewGroup its children are walked as well.
        LoggerUtil.d("GRP", TAG, "addTextChangedListener",
                " addTextChangedListener(View view,TextWatcher watcher) Access " + " ");
        if (view instanceof EditText) {
            ((EditText) view).addTextChangedListener(watcher);
        }
        if (view instanceof ContactDetailInfoEditor) {
            ((ContactDetailInfoEditor) view).addTextChangedListener(watcher);
        }
        if (view instanceof ViewGroup) {
            int nChildCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < nChildCount; i++) {
                addTextChangedListener(((ViewGroup) view).getChildAt(i), watcher);
            }
        }
    }

    private void removeTextChangedListener(View view, ContactDetailInfoEditor.ContactEditedListener watcher) {
        // Mirrors addTextChangedListener over the same tree, so every registration made on resume
        // is undone.
        LoggerUtil.d("GRP", TAG, "removeTextChangedListener",
                " addTextChangedListener(View view,TextWatcher watcher) Access " + " ");
        if (view instanceof EditText) {
            ((EditText) view).removeTextChangedListener(watcher);
        }
        if (view instanceof ContactDetailInfoEditor) {
            ((ContactDetailInfoEditor) view).removeTextChangedListener(watcher);
        }
        if (view instanceof ViewGroup) {
            int nChildCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < nChildCount; i++) {
                removeTextChangedListener(((ViewGroup) view).getChildAt(i), watcher);
            }
        }
    }

    /**
     * 初始化变量
     */
    private void initViews() {
        LoggerUtil.d("GRP", TAG, "initReference", " initReference() Access");
        mHead = (ImageView) findViewById(R.id.contact_detail_title_head);
        mFirstName = (EditText) findViewById(R.id.contact_edit_first_name);
        mLastName = (EditText) findViewById(R.id.contact_edit_last_name);
        mCompany = (EditText) findViewById(R.id.contact_edit_company);
        mEditor = (ContactDetailInfoEditor) findViewById(R.id.contact_detail_editor);
        mSave = (Button) findViewById(R.id.contact_detail_save);
        mCancel = (Button) findViewById(R.id.contact_detail_cancel);
        btnDeleteContact = (Button) findViewById(R.id.delete_contact);

        mTitle = (TextView) findViewById(R.id.comm_title);
        // The delete button is hidden for the two "add" actions, since no stored contact exists
        // yet to delete.
        if (getIntent() != null && getIntent().getAction() != null
                && (getIntent().getAction().equals("com.chinamobile.cmi.jego.contact_list_add") || getIntent().getAction()
                                                                                                        .equals("com.chinamobile.cmi.jego.contact_add_other"))) {
            btnDeleteContact.setVisibility(View.GONE);
        }
        registClickListener();
    }

    /**
     * 初始化数据
     * 
     * @param info 联系人数据
     */
    private void initData(ContactAllInfo info) {
        LoggerUtil.d("GRP", TAG, "initData", " initData() Access");
        // Needs a non-null info, which parseIntent guarantees unless it already called finish().
        mHead.setImageDrawable(UIUtity.getHeadeImageForEditor(info.getContactInfo()));

        mFirstName.setText(info.getContactInfo().getFirstName());
        mLastName.setText(info.getContactInfo().getLastName());
        mCompany.setText(info.getContactInfo().getCompany());

        mEditor.initData(info);
    }

    /**
     * 传递意图
     * 
     * @param fromIntent
     */
    private void parseIntent(Intent fromIntent) {
        // Loading runs only when no model exists yet, so a model restored from saved state wins
        // over the intent.
        if (mAllInfo == null && fromIntent != null) {
            // The default 0 means the extra is absent; only positive IDs are looked up.
            long mayKnowPhoneID = fromIntent.getLongExtra("KEY_MAY_KNOW_PEOPLE_ID", 0L);
            if (mayKnowPhoneID > 0L) {
                mayKnowPhone = ContactManager.getInstance().getPhoneByPhoneId(mayKnowPhoneID);
            }
            if (fromIntent.getBooleanExtra("is_new_contact", false)
                    && fromIntent.getAction() != null) {
                if (fromIntent.getAction().equals("com.chinamobile.cmi.jego.contact_list_add")) {
                    mAllInfo = ContactAllInfo.create();
                } else if (fromIntent.getAction().equals("com.chinamobile.cmi.jego.contact_add_other")) {
                    mAllInfo = ContactAllInfo.create();
                    // The number from "is_add_new_phone_number" becomes the only phone of the new
                    // contact, with no type set.
                    String phoneNumber = fromIntent.getStringExtra("is_add_new_phone_number");
                    Phone phone = new Phone();
                    phone.setNumber(phoneNumber);
                    List<Phone> listPhone = new ArrayList<Phone>();
                    listPhone.add(phone);
                    mAllInfo.setPhones(listPhone);
                }
                mNewContact = true;
                mTitle.setText(R.string.add_contact_title);
            }
            else {
                // Not a new-contact intent, so the contact is loaded by CONTACT_ID (default 0). If
                // nothing is found the activity finishes and returns before any further setup.
                mAllInfo = ContactAllInfo.getContactEditBeanByContactId(getContentResolver(),
                        fromIntent.getLongExtra(CONTACT_ID, 0L));
                if (mAllInfo == null) {
                    finish();
                    return;
                }
                newContactPhonenumber = fromIntent.getStringExtra("key_phone");
                // 如果在详情界面输入框中的内容传到了该界面，则在界面上在展现添加一个新的电话号码
                if (!TextUtils.isEmpty(newContactPhonenumber)) {
                    Phone phone = new Phone();
                    // An optional leading plus followed by digits only counts as mobile. For
                    // example "+12345" becomes TYPE_MOBILE, while "123 45" or "12-345" becomes
                    // TYPE_OTHER.
                    phone.setType(newContactPhonenumber.matches("^[+]?[0-9]+") ? PhoneType.TYPE_MOBILE
                            : PhoneType.TYPE_OTHER);
                    phone.setNumber(newContactPhonenumber);
                    mAllInfo.getPhones().add(phone);
                }
                oldFilePth = mAllInfo.getContactInfo().getIconPath();
                mTitle.setText(UIUtity.isRCSEFriend(mAllInfo) ? R.string.contact_detail_friend_edit
                        : R.string.contact_detail_edit);
            }
        }
        // The snapshot is rebuilt on every call, including when mAllInfo came from saved state.
        // Two phones with the same RCS number keep only the later one.
        mOldPhones = new HashMap<String, Phone>();
        List<Phone> phones = mAllInfo.getPhones();
        for (Phone phone : phones) {
            // 记录原有的RCS号码及其好友信息
            if (phone != null && phone.getRCSNumber() != null && phone.getNumber() != null) {
                Phone p = new Phone();
                p.setId(phone.getId());
                p.setNumber(phone.getNumber());
                ContactManager.getInstance().copyRCSUserInfo(p, phone);
                mOldPhones.put(p.getRCSNumber(), p);
            }
        }
        // A buddy icon always replaces the contact icon. The name is filled only when the contact
        // has none, using the buddy display name or, failing that, the raw number.
        if (mayKnowPhone != null) {
            if (!TextUtils.isEmpty(mayKnowPhone.getBuddyIconPath())) {
                mAllInfo.getContactInfo().setIconPath(mayKnowPhone.getBuddyIconPath());
            }

            if (TextUtils.isEmpty(mAllInfo.getContactInfo().getName())) {
                if (!TextUtils.isEmpty(mayKnowPhone.getBuddyDisplayName())) {
                    mAllInfo.getContactInfo().setFirstName(mayKnowPhone.getBuddyDisplayName());
                }
                else {
                    mAllInfo.getContactInfo().setFirstName(mayKnowPhone.getNumber());
                }

            }
        }
    }

    /**
     * 保存联系人
     * 
     * @return 1:成功
     */
    private int saveContact() {

        LoggerUtil.d("GRP", TAG, "saveContact", " saveContact() Access");
        // Runs on the SaveContactAsyncTask background thread. Blank numbers are removed in place,
        // and i is decremented so the element shifted into slot i is checked. For example, with
        // [A, "  ", B], the blank is removed at i=1, i returns to 0 and then 1, and B is checked
        // next. Phones with a null number are left untouched.
        List<Phone> phones = mEditor.getEditPhones();
        List<String> tempnumber = new ArrayList<String>();
        if (phones != null) {
            for (int i = 0; i < phones.size(); i++) {
                Phone phone = phones.get(i);
                if (phone != null && phone.getNumber() != null) {
                    if (phone.getNumber().trim().length() == 0) {
                        phones.remove(phone);
                        i--;
                    }
                    else {
                        // 过滤号码
                        phone.setNumber(StringUtil.getFilterString(phone.getNumber()));
                        tempnumber.add(phone.getRCSNumber());
                        ContactManager.getInstance().modifyPhoneDataField(phone);
                    }
                }
            }
        }

        // Every remaining phone is tied to this contact's id. A phone whose RCS number was not in
        // the load-time snapshot loses its friend info. A phone that matches but now has a
        // different phone id gets the snapshot's RCS user info copied in.
        for (int i = 0; i < mEditor.getEditPhones().size(); i++) {
            Phone phone = (Phone) mEditor.getEditPhones().get(i);
            phone.setContactId(mAllInfo.getContactInfo().getId());
            if (!mOldPhones.containsKey(phone.getRCSNumber())) {
                phone.clearFriendInfo();
            }
            else {
                Phone p = mOldPhones.get(phone.getRCSNumber());
                if (phone.getId() != p.getId()) {
                    ContactManager.getInstance().copyRCSUserInfo(phone, p);
                }
            }
        }
        mAllInfo.setPhones(mEditor.getEditPhones());

        // Computed from the edited phones before the contact is written below.
        newPhoneList = ContactManager.getInstance().getNewPhoneList(mAllInfo.getContactInfo().getId(),
                mAllInfo.getPhones());

        // Without contacts permission the display name is built locally. With permission,
        // updateName later reads it back from the system contact after the sync.
        if (!ConfigurationManager.getInstance().hasContactsPermission()) {
            setContactDisplayName(mAllInfo);
        }

        // An id of -1 is also treated as unsaved, so such a contact is added rather than modified.
        if (mNewContact || mAllInfo.getContactInfo().getId() == -1L) {
            if (ConfigurationManager.getInstance().hasContactsPermission()) {
                AndroidContactSyncManager.getInstance().syncRcsContactAddContact(mAllInfo,
                        ContactEditorActivity.this, true);
                updateName(mAllInfo); // 添加联系人后，更新拼音表和搜索名
            }
            else {
                ContactManager.getInstance().add(mAllInfo, false);
            }
        }
        else {
            // The stored version is read before modify() overwrites it, so the sync call gets both
            // the previous and the new state.
            ContactAllInfo preContact = ContactAllInfo.getContactEditBeanByContactId(getContentResolver(), mAllInfo
                    .getContactInfo().getId());
            ContactManager.getInstance().modify(mAllInfo, false);
            if (ConfigurationManager.getInstance().hasContactsPermission()) {
                AndroidContactSyncManager.getInstance().syncRcsContactModify(mAllInfo, getApplicationContext(),
                        preContact);
                updateName(mAllInfo); // 修改联系人后，更新拼音表和搜索名
            }
        }

        // 非屏蔽气泡时
        if (!UIUtity.isShieldBubBuddy()) {
            // 添加自动添加好友功能
            autoAddBuddy();
        }

        // Every path through the method that returns a value returns 1, which dealSaveContact
        // treats as success.
        return 1;
    }

    /**
     * 设置联系人显示名称
     * 
     * @param contactInfo
     */
    private void setContactDisplayName(ContactAllInfo contactInfo) {
        // If the last name contains Hanzi, the name is last name plus first name with no space:
        // "王" and "小明" give "王小明". Otherwise it is "first last": "Ann" and "Lee" give "Ann Lee".
        if (HanziToPinyin.containsHanzi(contactInfo.getContactInfo().getLastName())) {
            contactInfo.getContactInfo().setName(
                    contactInfo.getContactInfo().getLastName() + contactInfo.getContactInfo().getFirstName());
        }
        else {
            contactInfo.getContactInfo().setName(
                    contactInfo.getContactInfo().getFirstName() + " " + contactInfo.getContactInfo().getLastName());
        }
    }

    private void updateName(ContactAllInfo allinfo) {
        String displayName;
        String fullCharIndexName = "";
        String fullCharIndexSearchName = "";
        String simpleCharIndexName = "";

        ContactInfo info = allinfo.getContactInfo();

        // The display name is taken from the system contact matched by syncid, and then the search
        // and index fields are derived from it.
        displayName = ContactManager.getInstance().getSysContactDisplayName(info.getSyncid());
        info.setName(displayName);

        info.setSortName(2);
        if (null != displayName) {
            info.setSearchName(2);
            fullCharIndexName = HanziToPinyin.getFullNameIndex(displayName);
            info.setFullCharIndexName(fullCharIndexName);
            // Spaces are dropped and each remaining character is indexed on its own. The first
            // character uses the true flag and the others use false, with a space after each
            // result. "Ann Lee" therefore yields six space-separated entries.
            String temp = displayName.replace(" ", "");
            char[] nameChars = temp.toCharArray();
            if (null != nameChars && nameChars.length > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < nameChars.length; i++) {
                    if (i == 0) {
                        sb.append(HanziToPinyin.getFullNameIndex(String.valueOf(nameChars[i]), true) + " ");
                    }
                    else {
                        sb.append(HanziToPinyin.getFullNameIndex(String.valueOf(nameChars[i]), false) + " ");
                    }
                }
                fullCharIndexSearchName = sb.toString();
                info.setFullCharIndexSearchName(fullCharIndexSearchName);
            }
            simpleCharIndexName = HanziToPinyin.getSimpleNameIndex(displayName);
            info.setSimpleCharIndexName(simpleCharIndexName);
        }

        // 在改动联系人时也对相应的拼音名进行改动
        ContentValues values = new ContentValues();
        // Writes the name and index fields to every TContact row whose SYNCID matches. When
        // displayName is null the three index strings stay empty.
        values.put("NAME", displayName);
        values.put("SORT_NAME", info.getSortName());
        values.put("SEARCHNAME", info.getSearchName());
        values.put("FULL_CHAR_INDEX_NAME", fullCharIndexName);
        values.put("FULL_CHAR_INDEX_SEARCH_NAME", fullCharIndexSearchName);
        values.put("SIMPLE_CHAR_INDEX_NAME", simpleCharIndexName);
        getContentResolver().update(RCSTables.TContact.CONTENT_URI, values, "SYNCID=" + info.getSyncid(), null);
    }

    /**
     * 添加自动好友
     */
    private void autoAddBuddy() {
        LoggerUtil.d("GRP", TAG, "autoAddBuddy", "autoAddBuddy");
        // 添加自动添加好友功能
        BuddyManager buddyManager = BuddyManager.getInstance();
        boolean isBlackContact = false;
        // If any one number, after getNumberStandard normalization, is found in the block list,
        // auto-add is skipped for all of the contact's numbers.
        List<Phone> phones = mAllInfo.getPhones();
        // 黑名单状态时，不执行添加自动好友
        for (Phone phone : phones) {
            String phoneNumer = ValidateUtil.getNumberStandard(phone.getNumber());
            if (buddyManager.findBuddyInBlk(phoneNumer)) {
                isBlackContact = true;
                break;
            }
        }
        // 非黑名单状态时,执行AutoAddBuddy
        if (!isBlackContact && newPhoneList != null) {
            AutoAddBuddyManager.getInstance().autoAddBuddyAfterModify(newPhoneList);
        }
    }

    /**
     * 创建保存联系人异步操作类
     */
    private void createSaveContactAsyncTask() {

        LoggerUtil.d("GRP", TAG, "createSaveContactAsyncTask", "createSaveContactAsyncTask");
        if (mAllInfo != null) {
            // At least one of first and last name must be non-empty, checked against the model
            // that the watchers keep trimmed. On failure the user sees a toast and the editor's
            // phone state is rolled back with removeEditPhones.
            if (TextUtils.isEmpty(mAllInfo.getContactInfo().getFirstName())
                    && TextUtils.isEmpty(mAllInfo.getContactInfo().getLastName())) {
                Toast toast = RCSToast.makeText(getApplicationContext(), R.string.please_input_contact_name,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                toast.show();
                mEditor.removeEditPhones();
            }
            else {
                List<Phone> phones = mEditor.getEditPhones();
                boolean flg = true;
                // flg stays true when the list is null, empty, or holds only null or empty
                // numbers. Whitespace-only numbers pass this check and are stripped later in
                // saveContact.
                if (phones != null && !phones.isEmpty()) {
                    for (Phone phone : phones) {
                        String number = phone.getNumber();
                        if (number != null && number.length() > 0) {
                            flg = false;
                            break;
                        }
                    }
                }
                if (flg) {
                    Toast toast = RCSToast.makeText(getApplicationContext(), R.string.no_phone_number,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                    toast.show();
                }
                else {
                    showProgressDialog(getString(R.string.contact_detail_savingcontact));
                    new SaveContactAsyncTask().execute();
                }
            }

        }
    }

    /**
     * 处理保存联系人
     * 
     * @param result 保存结果
     */
    private void dealSaveContact(int result) {
        LoggerUtil.d("GRP", TAG, "dealSaveContact", " dealSaveContact() Access" + " int result:" + result);
        stopProgressDialog();
        // Any result other than 1 rolls back the editor phones. Only 1 has a case, and it
        // broadcasts success, shows a toast, finishes and opens the detail screen for the saved
        // contact's id.
        if (1 != result) {
            mEditor.removeEditPhones();
        }
        switch (result) {
            case 1:
                sendBroadcast(new Intent("ADD_CONTACT_SUCCESS_RECEIVER"));
                Toast toast = RCSToast.makeText(getApplicationContext(), R.string.save_ContactPreferenceEdit,
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                toast.show();
                finish();
                Intent intent = new Intent(ContactEditorActivity.this, ContactDetailActivity.class);
                if (!mNewContact) {
                    intent.putExtra("modify_contact", true);
                    intent.putStringArrayListExtra("new_phone_list", newPhoneList);
                }
                intent.putExtra("view_contact_detail_id", mAllInfo.getContactInfo().getId());
                startActivity(intent);
                break;
        }
    }

    /**
     * 添加联系人
     */
    private void addContact() {
        LoggerUtil.d("GRP", TAG, "addContact", " addContact() Access");
        // Any number still pending in the editor is moved into its list first, so validation and
        // saving include it.
        mEditor.addPhoneToList();
        createSaveContactAsyncTask();
    }

    /**
     * 注册事件
     */
    private void registClickListener() {
        LoggerUtil.d("GRP", TAG, "registEvent", " registEvent() Access");

        mFirstName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LoggerUtil.d("GRP", TAG, "onTextChanged", " onTextChanged() Access");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LoggerUtil.d("GRP", TAG, "beforeTextChanged", " beforeTextChanged() Access");
            }

            @Override
            public void afterTextChanged(Editable s) {
                LoggerUtil.d("GRP", TAG, "afterTextChanged", " afterTextChanged() Access");
                String name = s.toString().trim();
                // The name watchers copy trimmed text into the model on every change, including
                // the setText calls made by initData.
                if (mAllInfo.getContactInfo() != null) {
                    mAllInfo.getContactInfo().setFirstName(name);
                }
            }
        });

        mLastName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LoggerUtil.d("GRP", TAG, "onTextChanged", " onTextChanged() Access");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LoggerUtil.d("GRP", TAG, "beforeTextChanged", " beforeTextChanged() Access");
            }

            @Override
            public void afterTextChanged(Editable s) {
                LoggerUtil.d("GRP", TAG, "afterTextChanged", " afterTextChanged() Access");
                String name = s.toString().trim();
                if (mAllInfo.getContactInfo() != null) {
                    mAllInfo.getContactInfo().setLastName(name);
                }
            }
        });

        mCompany.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LoggerUtil.d("GRP", TAG, "onTextChanged", " onTextChanged() Access");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LoggerUtil.d("GRP", TAG, "beforeTextChanged", " beforeTextChanged() Access");
            }

            @Override
            public void afterTextChanged(Editable s) {
                LoggerUtil.d("GRP", TAG, "afterTextChanged", " afterTextChanged() Access");
                String name = s.toString().trim();
                if (mAllInfo.getContactInfo() != null) {
                    mAllInfo.getContactInfo().setCompany(name);
                }
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtil.d("GRP", TAG, "onClick", " onClick() Access");
                AnalysisManager.getInstance().sendAnalysisEvent("contactedit", "btn_contactedit_done");
                addContact();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtil.d("GRP", TAG, "onClick", " onClick() Access");
                AnalysisManager.getInstance().sendAnalysisEvent("contactedit", "btn_contactedit_cancel");
                finish();
            }
        });

        mHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The ContactInfo object travels to ChooseHeadActivity through the
                // IntentDataBinder singleton rather than as an intent extra.
                IntentDataBinder.getInstance().setContactData(mAllInfo.getContactInfo());
                intent.putExtra("is_new_contact", mNewContact);
                intent.setClass(ContactEditorActivity.this, ChooseHeadActivity.class);
                startActivity(intent);
            }
        });
        btnDeleteContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing the cached dialog first forces onCreateDialog to rebuild it, so the
                // message shows the contact's current name.
                removeDialog(DIALOG_ID_DEL_CONTACT);
                showDialog(DIALOG_ID_DEL_CONTACT);
                AnalysisManager.getInstance().sendAnalysisEvent("contactedit", "btn_contactedit_delete");
            }

        });
    }

    /**
     * 删除联系人异步操作类
     */
    private class DeleteAsynTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only a stored contact with a positive id is deleted. The deletion uses a fresh read
            // from the store, not the edited model, and is then mirrored to the Android contacts
            // sync.
            if (mAllInfo.getContactInfo().getId() > 0L) {
                UIUtity.deleteContact(ContactAllInfo.getContactEditBeanByContactId(getContentResolver(), mAllInfo
                        .getContactInfo().getId()));
                AndroidContactSyncManager.getInstance().syncRcsContactDelete(mAllInfo.getContactInfo(),
                        getApplicationContext());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. It finishes the screen and shows the toast even when nothing
            // was deleted because the id was not positive.
            stopProgressDialog();
            ContactEditorActivity.this.finish();
            Toast toast = RCSToast.makeText(getApplicationContext(), getString(R.string.contact_list_del_successful,
                    mAllInfo.getContactInfo().getName()), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
            toast.show();
        }

    }

    private final android.content.DialogInterface.OnClickListener saveChooseListener =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoggerUtil.d("GRP", TAG, "onClick", " onClick() Access");
                    // which is the row index in R.array.Save_or_not: 0 saves through addContact, 1
                    // discards by finishing, and any other index does nothing.
                    switch (which) {
                        case 0:
                            addContact();
                            break;
                        case 1:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A change of icon path since load counts as an edit.
        if (mAllInfo.getContactInfo() != null && oldFilePth != null
                && !oldFilePth.equals(mAllInfo.getContactInfo().getIconPath())) {
            isEditChange = true;
        }
        // Back shows the save-or-discard list when there are edits or an injected "key_phone"
        // number, and consumes the key. All other cases fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (isEditChange || newContactPhonenumber != null
                && !"".equals(newContactPhonenumber))) {
            new ListViewDialog(ContactEditorActivity.this, getResources().getString(R.string.save_notice),
                    R.array.Save_or_not, saveChooseListener).showDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called for every text change in the fields registered in onResume, and marks the screen
        // dirty.
        isEditChange = true;

    }

    public void afterTextChanged(Editable s) {

    }

    @Override
    public void otherEdited() {
        // Callback from ContactDetailInfoEditor for changes that are not plain text edits; these
        // also mark the screen dirty.
        isEditChange = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the whole edited model, so onCreate can restore it and parseIntent keeps it.
        outState.putSerializable(CONTACT_INFO, mAllInfo);

        outState.putSerializable(CONTACT_HEAD_FILE, mCurrentPhotoFile);
        super.onSaveInstanceState(outState);
    }

    /**
     * 保存联系人异步操作类
     */
    private class SaveContactAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            LoggerUtil.d("GRP", TAG, "doInBackground", " doInBackground() Access");
            return saveContact();
        }

        @Override
        protected void onPostExecute(Integer result) {
            dealSaveContact(result);
        }
    }

    private void showProgressDialog(String message) {
        LoggerUtil.d("GRP", TAG, "showProgressDialog", " showProgressDialog() Access");
        mDialog = new RCSProgressDialog(this);
        mDialog.setMessage(message);
        mDialog.setIndeterminate(true);
        // The dialog cannot be cancelled. The key listener also consumes the SEARCH key, and every
        // other key is passed on. Each call creates a new dialog and replaces the reference in
        // mDialog.
        mDialog.setCancelable(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }

        });
        mDialog.show();
    }

    private void stopProgressDialog() {
        LoggerUtil.d("GRP", TAG, "stopProgressDialog", " stopProgressDialog() Access");
        // Only the dialog last stored in mDialog is dismissed. onDestroy also calls this, so a
        // dialog still showing when the activity is destroyed gets closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
