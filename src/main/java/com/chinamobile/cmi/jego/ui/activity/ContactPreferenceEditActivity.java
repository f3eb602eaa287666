/*
 * Save turns the changed form fields into a queue in mUploads. uploadNext sends only the head of
 * that queue. The presence callbacks onPresPermUploadFinish and onPermUploadIcon pass each answer
 * to uploadFinished, which removes and stores the head, then calls uploadNext again. The chain
 * ends in leave() once the queue is empty. The activity stays registered with PresenceManager from
 * onCreate to onDestroy, and every attempt arms a timeout message on mHandler that ends in the
 * retry prompt.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.presence.PresenceEventListener;
import com.chinamobile.cmi.jego.app.client.presence.PresenceManager;
import com.chinamobile.cmi.jego.app.client.profile.ResourceType;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Edits the own profile in one form: nickname, mood, homepage and a built-in head, chosen in
 * PreferenceGridActivity, whose picker returns it in "key_default_icon". Save uploads what changed,
 * one item after another, through PresenceManager; each is stored in the PresenceInfo once the
 * server confirms it. With no answer within 30 s, or on a failure, the user may retry. The form's
 * fields are optional, so a subclass can show a part of them.
 */
public class ContactPreferenceEditActivity extends SkinableActivity implements
        View.OnClickListener, PresenceEventListener {

    private static final String TAG = "ContactPreferenceEditActivity";

    /**
     * Request code for PreferenceGridActivity; onActivityResult checks it before reading the
     * chosen head.
     */
    private static final int REQ_CODE_PICK_IMAGE_DEFAULT = 3;
    /**
     * 30 000 ms. It is posted with each upload and removed by dismissUploadWaitDialog, so it fires
     * only when no answer came in time.
     */
    private static final long TIME_DURATION = 30 * 1000;
    private static final int ID_HANDLER_TIMEOUT = 0;

    /** The items that can be uploaded, in upload order. */
    private static final int ITEM_NICKNAME = 0;
    private static final int ITEM_NOTE = 1;
    private static final int ITEM_HOMEPAGE = 2;
    /**
     * The default branches of uploadNext and uploadFinished handle this key, so any key other than
     * the first three is treated as the head.
     */
    private static final int ITEM_ICON = 3;

    private EditText mNickName;
    private EditText mMood;
    private EditText mHomePage;
    private ImageView mHead;
    private PresenceInfo mInfo;
    /** Drawable id of the chosen built-in head, 0 while none is chosen. */
    private int mDefaultIcon = 0;
    /** Values still to upload by item; the first one is being uploaded. */
    private final Map<Integer, String> mUploads = new LinkedHashMap<Integer, String>();
    /**
     * Set after the first confirmed item, so the success toast appears only when something was
     * stored. A save with nothing changed closes silently.
     */
    private boolean mUploaded = false;
    private RCSProgressDialog mUploadWaitDialog;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ID_HANDLER_TIMEOUT) {
                showReuploadDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mNickName = (EditText) findViewById(R.id.preference_edit_nickname);
        mMood = (EditText) findViewById(R.id.preference_edit_mood);
        mHomePage = (EditText) findViewById(R.id.preference_weblink);
        mHead = (ImageView) findViewById(R.id.head);
        findViewById(R.id.contact_detail_save).setOnClickListener(this);
        findViewById(R.id.contact_detail_cancel).setOnClickListener(this);
        // A subclass layout may omit the head, just as it may omit the text fields, which setText
        // and getText skip when null.
        if (mHead != null) {
            mHead.setOnClickListener(this);
        }

        if (ClientManager.getInstance().getCurrentContext() != null) {
            mInfo = ClientManager.getInstance().getCurrentContext().getPresenceInfo();
        }
        // Without a current context the form starts empty and is compared against an empty
        // profile, so every filled field counts as changed.
        if (mInfo == null) {
            mInfo = new PresenceInfo();
        }
        setText(mNickName, mInfo.getDisplayName());
        setText(mMood, mInfo.getNote());
        setText(mHomePage, mInfo.getHomePage());
        // The callbacks below drive the upload chain; onDestroy removes this listener.
        PresenceManager.getInstance().addEventListener(this);
    }

    protected int getLayoutId() {
        return R.layout.def_contact_preference_editor;
    }

    /**
     * Leaves the editor. ContactPreferenceActivity closed itself when it opened this screen, so
     * it is opened again and reads the new profile.
     */
    protected void leave() {
        startActivity(new Intent(this, ContactPreferenceActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog also removes a pending timeout, so no retry prompt fires for a
        // destroyed activity.
        dismissUploadWaitDialog();
        PresenceManager.getInstance().removeEventListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head:
            Intent intent = new Intent(this, PreferenceGridActivity.class);
            intent.putExtra(ContactPreferenceActivity.TEMP_INFO, mInfo);
            startActivityForResult(intent, REQ_CODE_PICK_IMAGE_DEFAULT);
            break;
        case R.id.contact_detail_save:
            UIUtity.hideSoftInputMethod(this);
            save();
            break;
        case R.id.contact_detail_cancel:
            leave();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without the extra, keeps the current choice.
        if (requestCode == REQ_CODE_PICK_IMAGE_DEFAULT && resultCode == RESULT_OK && data != null
                && data.getSerializableExtra(ContactPreferenceActivity.KEY_DEFULT_ICON) != null) {
            // The value is a drawable id. It is shown at once but uploaded only on save.
            mDefaultIcon = (Integer) data.getSerializableExtra(ContactPreferenceActivity.KEY_DEFULT_ICON);
            mHead.setImageResource(mDefaultIcon);
        }
    }

    private void save() {
        String homePage = getText(mHomePage);
        // An empty homepage passes, and it is uploaded as an empty value when one was stored. Only
        // non-empty text must match Patterns.WEB_URL.
        if (homePage != null && homePage.length() > 0
                && !Patterns.WEB_URL.matcher(homePage).matches()) {
            Toast.makeText(this, R.string.invalidate_home_page, Toast.LENGTH_SHORT).show();
        } else if (!ConnectManager.getInstance().isNetAvailable()) {
            AbilityManager.getInstance(this).showNetworkUnavailableDialog(this);
        } else {
            // Rebuilt on every save in nickname, note, homepage, icon order; the LinkedHashMap
            // keeps that order as the upload order.
            mUploads.clear();
            putIfChanged(ITEM_NICKNAME, getText(mNickName), mInfo.getDisplayName());
            putIfChanged(ITEM_NOTE, getText(mMood), mInfo.getNote());
            putIfChanged(ITEM_HOMEPAGE, homePage, mInfo.getHomePage());
            if (mDefaultIcon != 0) {
                // saveIcon writes a new timestamped file on each save, so its path differs from
                // the stored one and a chosen head is queued. A null path from a failed write is
                // skipped by putIfChanged.
                putIfChanged(ITEM_ICON, saveIcon(mDefaultIcon), mInfo.getIconPath());
            }
            uploadNext();
        }
    }

    /**
     * A null old value counts as empty.
     */
    private void putIfChanged(int item, String value, String old) {
        // A nickname "Ann" against a stored "Ann" is not queued. A mood "hi" against a null note
        // is queued. An absent field gives a null value and is never queued.
        if (value != null && !value.equals(old == null ? "" : old)) {
            mUploads.put(item, value);
        }
    }

    /**
     * Uploads the first waiting item; with none left the editor closes.
     */
    private void uploadNext() {
        if (mUploads.isEmpty()) {
            if (mUploaded) {
                Toast.makeText(this, R.string.profile_upload_success, Toast.LENGTH_LONG).show();
            }
            leave();
            return;
        }
        showUploadWaitDialog();
        // Each attempt posts its own timeout, which is removed when an answer or the retry prompt
        // clears the wait dialog.
        mHandler.sendEmptyMessageDelayed(ID_HANDLER_TIMEOUT, TIME_DURATION);
        // The entry stays in the map until it is confirmed, so a retry through uploadNext resends
        // the same value.
        Map.Entry<Integer, String> upload = mUploads.entrySet().iterator().next();
        PresenceManager presenceManager = PresenceManager.getInstance();
        switch (upload.getKey()) {
        case ITEM_NICKNAME:
            presenceManager.uploadNickNamePerm(upload.getValue());
            break;
        case ITEM_NOTE:
            presenceManager.uploadNotePerm(upload.getValue());
            break;
        case ITEM_HOMEPAGE:
            presenceManager.uploadHomePagePerm(upload.getValue());
            break;
        default:
            presenceManager.uploadIcon(upload.getValue());
            break;
        }
    }

    /**
     * Stores the confirmed item and goes on with the next one.
     */
    private void uploadFinished(boolean success) {
        // An answer that arrives while nothing is queued is ignored, so callbacks after the chain
        // ended change nothing.
        if (mUploads.isEmpty()) {
            return;
        }
        LoggerUtil.d("PRES", TAG, "uploadFinished", "success:" + success);
        // A failure keeps the item at the head of the queue and offers to send it again.
        if (!success) {
            showReuploadDialog();
            return;
        }
        dismissUploadWaitDialog();
        Map.Entry<Integer, String> upload = mUploads.entrySet().iterator().next();
        // Removed before uploadNext runs, so the next call sees the following item or an empty
        // map.
        mUploads.remove(upload.getKey());
        switch (upload.getKey()) {
        case ITEM_NICKNAME:
            mInfo.setDisplayName(upload.getValue());
            break;
        case ITEM_NOTE:
            mInfo.setNote(upload.getValue());
            break;
        case ITEM_HOMEPAGE:
            mInfo.setHomePage(upload.getValue());
            break;
        default:
            mInfo.setIconPath(upload.getValue());
            break;
        }
        // Records that at least one item reached the server, so uploadNext shows the success toast
        // when the queue empties.
        mUploaded = true;
        uploadNext();
    }

    /**
     * Writes the built-in head to a file of the current profile, the form uploadIcon sends.
     * Returns the file's path, or null when it can't be written.
     */
    private String saveIcon(int drawableId) {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), drawableId);
        try {
            // The name gets a millisecond prefix, so each save writes a new file.
            File file = ClientManager.getInstance().getProfileManager().getCurrentProfile()
                    .retrieveResource(ResourceType.Icon, System.currentTimeMillis() + "A.png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LoggerUtil.e("PRES", TAG, "saveIcon", e.getMessage());
            return null;
        }
    }

    private void showUploadWaitDialog() {
        mUploadWaitDialog = new RCSProgressDialog(this);
        mUploadWaitDialog.setMessage(getString(R.string.profile_upload_wait));
        mUploadWaitDialog.setIndeterminate(true);
        // Backing out of the wait abandons the remaining items and leaves the editor. Items
        // already confirmed stay set in mInfo.
        mUploadWaitDialog.setCancelable(true);
        mUploadWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                leave();
            }
        });
        mUploadWaitDialog.show();
    }

    private void dismissUploadWaitDialog() {
        mHandler.removeMessages(ID_HANDLER_TIMEOUT);
        if (mUploadWaitDialog != null && mUploadWaitDialog.isShowing()) {
            mUploadWaitDialog.dismiss();
        }
    }

    /**
     * Asks whether to try the waiting item again; yes sits on the negative button, no leaves.
     */
    private void showReuploadDialog() {
        // Shared by the timeout and by a failure answer. Either way the wait dialog and any
        // pending timeout are cleared first.
        dismissUploadWaitDialog();
        new RCSAlertDialog.Builder(this).setMessage(R.string.update_timeout)
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resends the item that is still at the head of the queue.
                        uploadNext();
                    }
                }).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leave();
                    }
                }).show();
    }

    private static void setText(EditText edit, String text) {
        if (edit != null) {
            edit.setText(text);
        }
    }

    private static String getText(EditText edit) {
        // Trimmed, so surrounding spaces don't count as a change. A missing field gives null.
        return edit != null ? edit.getText().toString().trim() : null;
    }

    @Override
    public void onPresPermUploadFinish(boolean success) {
        uploadFinished(success);
    }

    @Override
    public void onPermUploadIcon(boolean success, String etag) {
        // The etag is stored only on success, before uploadFinished moves on to the next item.
        if (success) {
            ConfigurationManager.getInstance().setUserEtag(etag);
        }
        uploadFinished(success);
    }

    @Override
    public void onPresPubStatusFinish(boolean success) {
    }

    @Override
    public void onSubscribeBuddiesPresenceFinish(boolean success) {
    }

    @Override
    public void onSubsWinFoOk(boolean success) {
    }

    @Override
    public void onWinFoUpdated(long id) {
    }

    @Override
    public void onPresRuleLoadOk(boolean success) {
    }

    @Override
    public void onPresPermsLoadOk(boolean success) {
    }

    @Override
    public void onPresStatIconLoadOk(boolean success, String exportFile) {
    }
}
