/*
 * Runs the dial pad screen. Key presses build a phone number in an edit field, which keeps a
 * single space after the configured country code, play DTMF tones and drive an incremental contact
 * search. Every text change goes through executeTextChange, which strips the country code and a
 * leading plus and passes the rest to startAsyncQuery. DialQueryHandler's worker thread runs two
 * contact queries, merges them and returns the cursor to onQueryComplete, which feeds the list
 * adapter. The tone generator is created in onResume and released in onPause and onDestroy under
 * one lock. Intent extras read in onCreate or onNewIntent are applied in the following onResume.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.ParamType;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.widget.DialSearchAdapter;
import com.chinamobile.cmi.jego.ui.widget.DialSearchListView;
import com.chinamobile.cmi.jego.ui.widget.WrappingSlidingDrawer;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.ContactSortCursor;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * Acts as the click, long-click, text and list item listener for its own views and receives client
 * status changes. It runs inside a parent activity, to which it forwards the menu key.
 */
public class DialActivity extends SkinableActivity implements View.OnClickListener,
        View.OnLongClickListener, TextWatcher, AdapterView.OnItemClickListener, ClientManager.StatusCallBack {

    private static final String TAG = "DialActivity";

    /**
     * Intent extra holding a number to load into the field for editing before calling; onCreate
     * and onNewIntent read it and then remove it from the intent.
     */
    public static final String KEY_PHONE_NUMBER = "number";
    /**
     * Intent extra flag. When it is true and the number extra is non-empty, onResume passes that
     * number to CallUtil.editBeforeCall.
     */
    public static final String KEY_EDIT_BEFORE_CALL = "iseditbeorecall";

    /**
     * Length in milliseconds and relative volume (0 to 100 for ToneGenerator) of each key's DTMF
     * tone. Tones go to the music stream, which onResume also binds to the volume keys.
     */
    private static final int TONE_LENGTH_MS = 150;
    private static final int TONE_RELATIVE_VOLUME = 50;
    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;

    /**
     * Token that tags the contact search with the async query handler. It selects the cancel in
     * startAsyncQuery and the custom branches in the worker and completion handlers.
     */
    private static final int SEARCH_LIST_SEARCH_TOKEN = 1700;

    /**
     * Dialog ids passed to showDialog; showClipboard chooses one from whether the field has text
     * and whether the clipboard has text.
     */
    private static final int CLIPBOARD_DIALOG_COPY = 0;
    private static final int CLIPBOARD_DIALOG_PASTE = 1;
    private static final int CLIPBOARD_DIALOG_COPY_PASTE = 2;

    /**
     * Item positions within each clipboard dialog's string array. The combined dialog lists copy
     * at position 0 and paste at position 1.
     */
    private static final int CLIPBOARD_DIALOG_PASTE_ITEM_PASTE = 0;

    private static final int CLIPBOARD_DIALOG_COPY_ITEM_COPY = 0;

    private static final int CLIPBOARD_DIALOG_COPY_PASTE_ITEM_COPY = 0;
    private static final int CLIPBOARD_DIALOG_COPY_PASTE_ITEM_PASTE = 1;

    /**
     * Time in milliseconds at which the latest search query was started.
     */
    long start;

    /**
     * Number field. onCreate preloads it with the country code, and keyPressed keeps one space
     * between that code and the rest.
     */
    private EditText mTeleNumber = null;

    private ImageButton mButton0 = null;
    private ImageButton mButton1 = null;
    private ImageButton mButton2 = null;
    private ImageButton mButton3 = null;
    private ImageButton mButton4 = null;
    private ImageButton mButton5 = null;
    private ImageButton mButton6 = null;
    private ImageButton mButton7 = null;
    private ImageButton mButton8 = null;
    private ImageButton mButton9 = null;
    private ImageButton mButton10 = null;
    private ImageButton mButton11 = null;

    private ImageButton mButtonAdd = null;

    private ImageButton mButtonCall = null;
    private ImageButton mButtonDel = null;

    /**
     * Search result list; tapping a row calls that contact's number through onItemClick.
     */
    private DialSearchListView resultList = null;

    private DialSearchAdapter mAdapter = null;

    /**
     * Runs contact searches off the UI thread; its worker replaces the plain query with a two-part
     * merged query.
     */
    private DialQueryHandler mQueryHandler;

    private WrappingSlidingDrawer mDrawer = null;

    private ClipboardManager mClipBoard;

    /**
     * True while the home guide bar is hidden for a menu; hideMenu and the back key clear it.
     */
    private boolean isShowMenu = false;

    /**
     * Mirrors the system dial tone setting and is re-read on each onResume; playTone does nothing
     * while it is false.
     */
    private boolean mDTMFToneEnabled;

    private ToneGenerator mToneGenerator;
    /**
     * Guards creation, use and release of mToneGenerator. The generator exists only between
     * onResume and onPause, and stays null if creation failed.
     */
    private Object mToneGeneratorLock = new Object();
    private HapticFeedback mHaptic = new HapticFeedback();

    /**
     * Set from intent extras and consumed once by onResume, which then clears both fields so the
     * edit is not applied again on a later resume.
     */
    private boolean isFromEditBeforeCall = false;

    private String editCallNumber;

    /**
     * True when a new intent arrives while the field already holds text. onResume then keeps the
     * current cursor position instead of moving it to the end, and resets the flag.
     */
    private boolean isFromOtherPage = false;

    /**
     * Set in onDestroy so that a query finishing afterwards closes its cursor instead of handing
     * it to the adapter.
     */
    private boolean mDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerUtil.d("CALL", TAG, "onCreate()", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dial);

        mTeleNumber = (EditText) findViewById(R.id.telenumber);
        resultList = (DialSearchListView) findViewById(R.id.search_phone);
        resultList.setOnItemClickListener(this);
        mButton0 = (ImageButton) findViewById(R.id.dialbutton0);
        mButton1 = (ImageButton) findViewById(R.id.dialbutton1);
        mButton2 = (ImageButton) findViewById(R.id.dialbutton2);
        mButton3 = (ImageButton) findViewById(R.id.dialbutton3);
        mButton4 = (ImageButton) findViewById(R.id.dialbutton4);
        mButton5 = (ImageButton) findViewById(R.id.dialbutton5);
        mButton6 = (ImageButton) findViewById(R.id.dialbutton6);
        mButton7 = (ImageButton) findViewById(R.id.dialbutton7);
        mButton8 = (ImageButton) findViewById(R.id.dialbutton8);
        mButton9 = (ImageButton) findViewById(R.id.dialbutton9);
        mButton10 = (ImageButton) findViewById(R.id.dialbutton10);
        mButton11 = (ImageButton) findViewById(R.id.dialbutton11);

        mButtonAdd = (ImageButton) findViewById(R.id.dialbuttonadd);

        mButtonCall = (ImageButton) findViewById(R.id.dialbuttoncall);
        mButtonDel = (ImageButton) findViewById(R.id.dialbuttondel);

        mDrawer = (WrappingSlidingDrawer) findViewById(R.id.slidingdrawer);

        mButton0.setOnClickListener(this);
        mButton0.setOnLongClickListener(this);
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton3.setOnClickListener(this);
        mButton4.setOnClickListener(this);
        mButton5.setOnClickListener(this);
        mButton6.setOnClickListener(this);
        mButton7.setOnClickListener(this);
        mButton8.setOnClickListener(this);
        mButton9.setOnClickListener(this);
        mButton10.setOnClickListener(this);
        mButton11.setOnClickListener(this);

        mButtonAdd.setOnClickListener(this);

        mButtonCall.setOnClickListener(this);
        mButtonDel.setOnClickListener(this);
        mButtonDel.setOnLongClickListener(this);

        // Registers for client status changes so that a country code change resets the field;
        // onNewIntent registers again.
        ClientManager.getInstance().setStatusCallBack(this);

        // The text is set before the text watcher is attached, so this initial value triggers no
        // search; onResume runs the first search through executeTextChange.
        mTeleNumber.setText(ConfigurationManager.getInstance().getCountryCode());
        mTeleNumber.setOnClickListener(this);
        mTeleNumber.setLongClickable(true);
        mTeleNumber.setOnLongClickListener(this);
        mTeleNumber.addTextChangedListener(this);

        // The field was just filled with the country code, so this is only true when the
        // configured code is empty.
        if (isTelNumEmpty()) {
            mButtonDel.setEnabled(false);
            mButtonAdd.setEnabled(false);
        }

        // Passes the event to the field's own handling so the cursor still moves, and opens the
        // drawer on touch down. Returning true stops any other touch handling.
        mTeleNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTeleNumber.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN && !mDrawer.isOpened()) {
                    mDrawer.animateOpen();
                }
                return true;
            }
        });

        mTeleNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !mDrawer.isOpened()) {
                    mDrawer.animateOpen();
                }
            }
        });

        mHaptic.init(this, true);
        resultList.addSidingDrawer(mDrawer);
        // The open and close listeners set the same handle image, so the handle looks the same in
        // both states.
        mDrawer.setOnDrawerOpenListener(new WrappingSlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                ((ImageView) mDrawer.getHandle())
                        .setImageResource(R.drawable.dial_slidingdrawer_drag);
            }
        });
        mDrawer.setOnDrawerCloseListener(new WrappingSlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                ((ImageView) mDrawer.getHandle())
                        .setImageResource(R.drawable.dial_slidingdrawer_drag);
            }
        });

        // Extras are copied to fields and removed, and the stripped intent is stored back, so a
        // later getIntent no longer carries them; onResume applies the copied values.
        Intent intent = getIntent();
        if (intent != null) {
            isFromEditBeforeCall = intent.getBooleanExtra(KEY_EDIT_BEFORE_CALL, false);
            editCallNumber = intent.getStringExtra(KEY_PHONE_NUMBER);
            intent.removeExtra(KEY_EDIT_BEFORE_CALL);
            intent.removeExtra(KEY_PHONE_NUMBER);
            setIntent(intent);
        }
        // The adapter starts without a cursor; the first search result supplies one through
        // onQueryComplete.
        mAdapter = new DialSearchAdapter(this, R.layout.dial_search_row, null);
        mQueryHandler = new DialQueryHandler(getContentResolver());
        resultList.setAdapter(mAdapter);

        mClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Handles every dial pad button and the number field. Each press vibrates, logs an analytics
     * event and updates the number or starts an action; afterwards the menu is hidden if it is
     * shown.
     */
    @Override
    public void onClick(View v) {

        LoggerUtil.d("CALL", TAG, "onClick()", "[onClick access]");
        int id = v.getId();

        mHaptic.vibrate();

        switch (id) {
            case R.id.telenumber:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_cursorchange");
                if (!isTelNumEmpty()) {
                    mTeleNumber.setCursorVisible(true);
                }
                break;
            // Each digit plays the ToneGenerator DTMF constant with the same value (0 to 9), then
            // types the digit through keyPressed.
            case R.id.dialbutton1:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_numbers");
                playTone(1);
                keyPressed(KeyEvent.KEYCODE_1);
                break;
            case R.id.dialbutton2:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_numbers");
                playTone(2);
                keyPressed(KeyEvent.KEYCODE_2);
                break;
            case R.id.dialbutton3:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_numbers");
                playTone(3);
                keyPressed(KeyEvent.KEYCODE_3);
                break;
            case R.id.dialbutton4:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_numbers");
                playTone(4);
                keyPressed(KeyEvent.KEYCODE_4);
                break;
            case R.id.dialbutton5:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_numbers");
                playTone(5);
                keyPressed(KeyEvent.KEYCODE_5);
                break;
            case R.id.dialbutton6:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_numbers");
                playTone(6);
                keyPressed(KeyEvent.KEYCODE_6);
                break;
            case R.id.dialbutton7:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_numbers");
                playTone(7);
                keyPressed(KeyEvent.KEYCODE_7);
                break;
            case R.id.dialbutton8:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_numbers");
                playTone(8);
                keyPressed(KeyEvent.KEYCODE_8);
                break;
            case R.id.dialbutton9:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_numbers");
                playTone(9);
                keyPressed(KeyEvent.KEYCODE_9);
                break;
            // Tone values 10 and 11 are ToneGenerator's star and pound DTMF tones.
            case R.id.dialbutton10:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_star");
                playTone(10);
                keyPressed(KeyEvent.KEYCODE_STAR);
                break;
            case R.id.dialbutton0:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_numbers");
                playTone(0);
                keyPressed(KeyEvent.KEYCODE_0);
                break;
            case R.id.dialbutton11:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_hash");
                playTone(11);
                keyPressed(KeyEvent.KEYCODE_POUND);
                break;
            case R.id.dialbuttonadd:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_addcontact");
                // Only a non-empty trimmed number opens the add-contact dialog.
                String number = mTeleNumber.getText().toString().trim();
                if (number != null && number.length() > 0) {
                    UIUtity.addContactDialog(this, number);
                }
                break;
            case R.id.dialbuttoncall:
                // When the field is empty or holds only the country code, the button does not
                // call. Instead it fills the field with the last number called out and puts the
                // cursor at the end, so a second press calls it. If there is no such number,
                // nothing changes.
                if (isTelNumEmpty()
                        || mTeleNumber.getText().toString()
                                .equals(ConfigurationManager.getInstance().getCountryCode())) {
                    AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_lastdialed");
                    String lastestNumber = CallManager.getInstance().getLastestCalloutNumber();
                    if (!TextUtils.isEmpty(lastestNumber)) {
                        mTeleNumber.setText(lastestNumber);
                        setSelection(mTeleNumber.getText().length(), mTeleNumber);
                        mTeleNumber.setCursorVisible(true);
                        mTeleNumber.requestFocus();
                    }
                } else {
                    AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_call");
                    String callNumber = mTeleNumber.getText().toString().trim();
                    if (!TextUtils.isEmpty(callNumber)) {
                        // Spaces and dashes are removed, so "+44 20-7" is dialled as "+44207".
                        callNumber = callNumber.replaceAll(" ", "");
                        callNumber = callNumber.replaceAll("-", "");
                    }
                    CallUtil.startCMICall(callNumber, this, mTeleNumber, null);
                }
                break;
            case R.id.dialbuttondel:
                AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_backspace");
                keyPressed(KeyEvent.KEYCODE_DEL);
                break;

        }
        hideMenu();
    }

    /**
     * Restores the home screen's guide bar if a menu was marked as shown; otherwise it does
     * nothing.
     */
    private void hideMenu() {
        if (isShowMenu) {
            if (RCSApplication.mHomeActivty != null) {
                RCSApplication.mHomeActivty.setGuideBarVisibity(View.VISIBLE);
            }
            isShowMenu = false;
        }
    }

    /**
     * Feeds a key to the number field as if typed, then restores the single space after the
     * country code. With country code +44 and the cursor at the end of "+44", pressing 5 first
     * types a space and then 5, giving "+44 5". In text that does not start with the code, the
     * first space is removed instead.
     */
    private void keyPressed(int keyCode) {
        mHaptic.vibrate();
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);

        String preText = mTeleNumber.getText().toString();
        String countryCode = ConfigurationManager.getInstance().getCountryCode();
        // When the text is just the country code and the cursor is at its end, typing a character
        // first inserts the separating space.
        if (preText.equals(countryCode) && keyCode != KeyEvent.KEYCODE_DEL
                && preText.length() == mTeleNumber.getSelectionStart()) {
            mTeleNumber.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_SPACE));
        }

        // If the text is the code plus a trailing space, a delete removes that space with an extra
        // delete, so the normal delete below then removes a real character: "+44 " becomes "+4".
        if (preText.startsWith(countryCode) && preText.endsWith(" ")
                && keyCode == KeyEvent.KEYCODE_DEL) {
            mTeleNumber.onKeyDown(keyCode, event);
        }

        mTeleNumber.onKeyDown(keyCode, event);

        String postText = mTeleNumber.getText().toString();
        if (postText.length() > countryCode.length()) {
            int spaceIndex = postText.indexOf(" ");
            
            // Without a leading country code no separator belongs, so the first space found is
            // removed.
            if (!postText.startsWith(countryCode)) {
                if (spaceIndex != -1) {
                    mTeleNumber.getText().delete(spaceIndex, spaceIndex + 1);
                }
            } else if (!postText.startsWith(countryCode + " ")
                    && (keyCode != KeyEvent.KEYCODE_DEL || !preText.startsWith(countryCode + " "))) {
                // The text starts with the code but no space follows it, for example after a paste
                // or an edit in the middle. Any stray space is moved to right after the code. This
                // branch is skipped when the user deleted that space, so a backspace over it is
                // not undone.
                if (spaceIndex != -1) {
                    mTeleNumber.getText().delete(spaceIndex, spaceIndex + 1);
                }
                spaceIndex = countryCode.length();
                // If the cursor sits exactly at the insertion point, the space is typed so the
                // cursor lands after it; otherwise it is inserted directly into the text at that
                // index.
                if (mTeleNumber.getSelectionStart() == spaceIndex
                        && mTeleNumber.getSelectionEnd() == spaceIndex) {
                    mTeleNumber.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, new KeyEvent(
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
                } else {
                    mTeleNumber.getText().insert(spaceIndex, " ");
                }
            }
        }
    }

    /**
     * Back hides a shown menu. Otherwise it reopens the call screen when a foreground or
     * background call is active, then finishes this activity. Back returns false in both cases.
     * The menu key goes to the parent activity, and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isShowMenu) {
                hideMenu();
            } else {
                if (CallStateManager.getInstance().hasActiveBgCall()
                        || CallStateManager.getInstance().hasActiveFgCall()) {
                    Intent intent = new Intent(this, CallActivity.class);
                    intent.setAction("com.huawei.voip.jumpBackCallscreen");
                    startActivity(intent);
                }

                finish();
            }
            return handled;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            handled = getParent().onKeyDown(keyCode, event);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Trims the key and starts a search with it. If nothing is left after trimming, the worker
     * returns a null result, which clears the list.
     */
    private void doFuzzyMatch(String key) {
        String filter = key.trim();
        startAsyncQuery(SEARCH_LIST_SEARCH_TOKEN, filter);
    }

    @Override
    protected void onStart() {
        // The skin manager is registered with the root layout before the base onStart runs.
        registerSkinManager((ViewGroup) findViewById(R.id.dial));
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dial tone setting counts as on (1) when it is absent.
        mDTMFToneEnabled = Settings.System.getInt(getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        mHaptic.checkSystemSetting();

        // Created on each resume because onPause releases it. If creation fails it stays null, and
        // playTone then only logs.
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                try {
                    mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE,
                            TONE_RELATIVE_VOLUME);
                    // The volume keys then adjust the music stream that the tones use.
                    setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
                } catch (RuntimeException e) {
                    LoggerUtil
                            .e("CALL",
                                    TAG,
                                    "onResume()",
                                    "[Exception caught while creating local tone generator: " + e
                                            + "]");
                    mToneGenerator = null;
                }
            }
        }

        // Re-runs the search and button state for the current text; this also covers the first
        // display after onCreate.
        executeTextChange();

        if (!mDrawer.isOpened()) {
            mDrawer.animateOpen();
        }

        // Applies a number handed in for editing once, then clears it.
        if (isFromEditBeforeCall && !TextUtils.isEmpty(editCallNumber)) {
            CallUtil.editBeforeCall(editCallNumber, mTeleNumber, mDrawer);
            isFromEditBeforeCall = false;
            editCallNumber = null;
        }

        // Keeps the cursor where it was when returning from another page with text already in the
        // field; otherwise moves it to the end.
        if (!TextUtils.isEmpty(mTeleNumber.getText().toString())) {
            if (isFromOtherPage) {
                setSelection(mTeleNumber.getSelectionStart(), mTeleNumber);
                mTeleNumber.setCursorVisible(true);
                mTeleNumber.requestFocus();
                mTeleNumber.postInvalidate();
                isFromOtherPage = false;
            } else {
                setSelection(mTeleNumber.getText().length(), mTeleNumber);
            }
        }
        // This screen needs the home activity and a parent. If either is missing, it is relaunched
        // through HomeGroupActivity and this instance finishes.
        if (RCSApplication.mHomeActivty == null || getParent() == null) {
            HomeGroupActivity.startDial(this);
            finish();
        }
    }

    /**
     * Re-registers for status callbacks and stores the new intent's edit extras for onResume,
     * noting whether the field already had text.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ClientManager.getInstance().setStatusCallBack(this);
        if (intent != null) {
            if (TextUtils.isEmpty(mTeleNumber.getText().toString())) {
                isFromOtherPage = false;
            } else {
                isFromOtherPage = true;
            }
            isFromEditBeforeCall = intent.getBooleanExtra(KEY_EDIT_BEFORE_CALL, false);
            editCallNumber = intent.getStringExtra(KEY_PHONE_NUMBER);
            intent.removeExtra(KEY_EDIT_BEFORE_CALL);
            intent.removeExtra(KEY_PHONE_NUMBER);
            setIntent(intent);
        }
    }

    /**
     * Releases the tone generator while the screen is not in front; onResume creates a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }

    }

    /**
     * Marks the activity destroyed before detaching the adapter's cursor, so late query results
     * are closed rather than shown. It then releases the tone generator if onPause did not.
     */
    @Override
    protected void onDestroy() {
        LoggerUtil.d("GRP", TAG, "onDestroy", "DialActivityis onDestroy");
        mDestroyed = true;
        mAdapter.changeCursor(null);
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
        super.onDestroy();
    }

    /**
     * A long press on the field opens the clipboard dialog, on 0 types a plus, and on delete
     * clears the number. Every case returns true, so the long press is consumed and no click
     * follows.
     */
    @Override
    public boolean onLongClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.telenumber:
                mTeleNumber.setCursorVisible(!isTelNumEmpty());
                showClipboard();
                break;
            case R.id.dialbutton0:
                // If a range is selected, the whole number is cleared before the plus is typed,
                // not only the selection.
                if (mTeleNumber.getSelectionStart() < mTeleNumber.getSelectionEnd()) {
                    mTeleNumber.setText("");
                }
                // The plus is typed only while the number is shorter than 40 characters.
                if (mTeleNumber.getText().length() < 40) {
                    keyPressed(KeyEvent.KEYCODE_PLUS);

                    AnalysisManager.getInstance().sendAnalysisEvent("dialpad", "btn_dialpad_ccodeplus");
                }
                break;
            case R.id.dialbuttondel:
                // A null filter makes the worker return no cursor, which empties the result list
                // before the text is cleared.
                startAsyncQuery(SEARCH_LIST_SEARCH_TOKEN, null);
                mTeleNumber.getText().clear();
                setAddDelBtn(false, 0);
                break;

        }
        return true;
    }

    /**
     * Empty means no characters at all; a field holding only the country code is not empty.
     */
    private boolean isTelNumEmpty() {
        return mTeleNumber.length() == 0 ? true : false;
    }

    /**
     * Calls the number in the tapped result row. The contact name is passed as the display name,
     * or the number itself when the name is empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        String callNum = cursor
                .getString(cursor.getColumnIndex("NUMBER"));
        String name = cursor
                .getString(cursor.getColumnIndex("NAME"));
        if (TextUtils.isEmpty(name)) {
            name = callNum;
        }

        CallUtil.startCMICall(callNum, this, mTeleNumber, name);
    }

    /**
     * Either enables the add-contact button and restores its selector background, or disables it.
     */
    private void setAddBtnState(boolean isNewPhone) {
        if (isNewPhone) {
            mButtonAdd.setEnabled(true);
            mButtonAdd.setBackgroundResource(R.drawable.d_selector_dial_add);
        } else {
            mButtonAdd.setEnabled(false);
        }
    }

    /**
     * Enables delete only for a positive length; when delete is disabled, its pressed state is
     * also cleared.
     */
    private void setDelBtnState(int len) {
        if (len > 0) {
            mButtonDel.setEnabled(true);
            mButtonDel.setBackgroundResource(R.drawable.d_selector_dial_del);
        } else {
            mButtonDel.setEnabled(false);
            mButtonDel.setPressed(false);
        }
    }

    private void setAddDelBtn(boolean isNewPhone, int len) {
        setAddBtnState(isNewPhone);
        setDelBtnState(len);
    }

    /**
     * Plays a DTMF tone of TONE_LENGTH_MS only when the dial tone setting is on, the ringer is in
     * normal mode and a tone generator exists.
     */
    void playTone(int tone) {
        if (!mDTMFToneEnabled) {
            return;
        }

        // Also do nothing if the phone is in silent mode.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Vibrate mode is treated the same as silent.
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                LoggerUtil.i("CALL", TAG, "playTone()",
                        "[playTone: mToneGenerator == null, tone: " + tone + "]");
                return;
            }
            mToneGenerator.startTone(tone, TONE_LENGTH_MS);
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        executeTextChange();
    }

    /**
     * Derives the search key from the field and updates the search and the buttons. With country
     * code +44, "+44 12" gives the key " 12", which doFuzzyMatch trims to "12". "+12" gives "12"
     * once the leading plus is dropped. An empty field clears the results and disables both
     * buttons. Exactly "+44" gives an empty key that still goes to the search, which returns no
     * cursor, while the buttons stay enabled.
     */
    private void executeTextChange() {
        String input = mTeleNumber.getText().toString();
        String countryCode = ConfigurationManager.getInstance().getCountryCode();
        String key;
        // the search key is the input without the leading country code
        if (!TextUtils.isEmpty(input) && input.startsWith(countryCode)) {
            key = input.substring(countryCode.length(), input.length());
        } else {
            key = input;
        }
        // This branch runs only for an empty field, because text equal to the country code is
        // excluded.
        if (TextUtils.isEmpty(key) && !input.equals(countryCode)) {
            mTeleNumber.setCursorVisible(false);
            setAddDelBtn(false, 0);
            startAsyncQuery(SEARCH_LIST_SEARCH_TOKEN, null);
        } else {
            if (key.startsWith("+")) {
                key = key.substring(1, key.length());
            }
            doFuzzyMatch(key);
            mTeleNumber.setCursorVisible(true);
            // The delete button follows the whole text length, country code included, so it stays
            // enabled while only the code remains.
            setAddDelBtn(true, input.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Chooses the dialog from two facts. Copy and paste are offered when both the field and the
     * clipboard have text, paste only when the field is empty, and copy only when the clipboard is
     * empty; with neither, no dialog appears.
     */
    private void showClipboard() {
        if (!isTelNumEmpty() && mClipBoard.hasText()) {
            showDialog(CLIPBOARD_DIALOG_COPY_PASTE);
        } else if (isTelNumEmpty() && mClipBoard.hasText()) {
            showDialog(CLIPBOARD_DIALOG_PASTE);
        } else if (!isTelNumEmpty() && !mClipBoard.hasText()) {
            showDialog(CLIPBOARD_DIALOG_COPY);
        }
    }

    /**
     * Inserts clipboard text at the cursor, or replaces the selected range with it; the text
     * watcher then re-runs the search.
     */
    private void paste() {
        int selectionStart = mTeleNumber.getSelectionStart();
        int selectionEnd = mTeleNumber.getSelectionEnd();
        if (selectionStart == selectionEnd) {
            mTeleNumber.getText().insert(selectionStart, mClipBoard.getText());
        } else {
            mTeleNumber.getText().replace(selectionStart, selectionEnd, mClipBoard.getText());
        }
    }

    /**
     * Copies the whole number, regardless of any selection, and confirms with a toast.
     */
    private void copy() {
        mClipBoard.setText(mTeleNumber.getText());
        Toast.makeText(this, R.string.dialpad_copy_tips, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the clipboard dialog for the given id; each item listener maps the tapped position to
     * copy or paste. An unknown id gives a dialog with only a title.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialpad_clipboard_title);
        switch (id) {
            case CLIPBOARD_DIALOG_PASTE:
                builder.setItems(R.array.dialpad_paste, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case CLIPBOARD_DIALOG_PASTE_ITEM_PASTE:
                                paste();
                                break;
                        }
                    }
                });
                break;
            case CLIPBOARD_DIALOG_COPY:
                builder.setItems(R.array.dialpad_copy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case CLIPBOARD_DIALOG_COPY_ITEM_COPY:
                                copy();
                                break;
                        }
                    }
                });

                break;
            case CLIPBOARD_DIALOG_COPY_PASTE:
                builder.setItems(R.array.dialpad_copy_paste, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case CLIPBOARD_DIALOG_COPY_PASTE_ITEM_COPY:
                                copy();
                                break;
                            case CLIPBOARD_DIALOG_COPY_PASTE_ITEM_PASTE:
                                paste();
                                break;
                        }
                    }
                });
                break;
            default:
                break;
        }
        // show() displays the dialog at once as well as returning it to the activity's dialog
        // handling.
        return builder.show();
    }

    @Override
    public void statusOffline() {

    }

    @Override
    public void statusRestore() {

    }

    /**
     * On a country code change, the field is reset to just the new code and any typed number is
     * discarded.
     */
    @Override
    public void statusParamChanged(ParamType param) {
        switch (param) {
            case COUNTRY_CODE:
                if (mTeleNumber != null) {
                    mTeleNumber.setText(ConfigurationManager.getInstance().getCountryCode());
                }
                break;

            default:
                break;
        }

    }

    /**
     * Starts the contact search for a filter. Any search still waiting in the handler is cancelled
     * first, so fast typing runs only the latest one. The filter travels in the selection slot,
     * where IMWorkerHandler reads it as a raw keyword rather than SQL; a null or empty filter
     * produces a null result.
     */
    private void startAsyncQuery(int queryType, String filer) {
        start = System.currentTimeMillis();
        switch (queryType) {

            case SEARCH_LIST_SEARCH_TOKEN:
                try {
                    mQueryHandler.cancelOperation(SEARCH_LIST_SEARCH_TOKEN);
                    mAdapter.setKeywork(filer);
                    // Columns are qualified with their table names because the content URI joins
                    // the contact and phone tables.
                    String[] projection = new String[] { "T_PHONE._ID",
                            "T_CONTACT._ID",
                            "T_CONTACT.NAME",
                            "T_PHONE.NUMBER",
                            "T_CONTACT.FULL_CHAR_INDEX_NAME",
                            "T_CONTACT.SIMPLE_CHAR_INDEX_NAME",
                            "T_CONTACT.FULL_CHAR_INDEX_SEARCH_NAME",
                            "T_CONTACT.SORT_NAME"
                    };
                    mQueryHandler.startQuery(SEARCH_LIST_SEARCH_TOKEN, null,
                            RCSTables.TContactJoinTPhone.CONTENT_URI_PHONE_JOIN_CONTACT,
                            projection, filer, null,
                            "T_CONTACT.SORT_NAME ASC");
                } catch (SQLiteException e) {
                    LoggerUtil.e("GEN", "TAG", "startAsyncQuery",
                            e.toString());
                }
                break;
        }
    }

    /**
     * Async query handler whose worker thread builds the merged search cursor. Its completion
     * callback hands the cursor to the adapter on the thread that created the handler.
     */
    private final class DialQueryHandler extends AsyncQueryHandler {

        public DialQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Runs on the UI thread. After onDestroy the cursor is closed here, since nothing else
         * would take it.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            if (mDestroyed) {
                if (c != null) {
                    c.close();
                }
                return;
            }
            switch (token) {
                case SEARCH_LIST_SEARCH_TOKEN:

                    mAdapter.changeCursor(c);
                    break;
                default:
                    LoggerUtil.e("GEN", "TAG", "onQueryComplete",
                            "onQueryComplete called with unknown token " + token);
            }
        }

        /**
         * Supplies a custom worker handler so search queries go through IMWorkerHandler instead of
         * the default query handling.
         */
        @Override
        protected Handler createHandler(
                android.os.Looper looper) {
            return new IMWorkerHandler(looper);
        }

        protected class IMWorkerHandler extends
                android.content.AsyncQueryHandler.WorkerHandler {
            public IMWorkerHandler(Looper looper) {
                super(looper);
            }

            /**
             * For the search token, runs the queries on the worker thread, stores the cursor in
             * args.result and posts the args back with the same token and arg1, as the default
             * worker does. Other operations fall through to the default handling.
             */
            @Override
            public void handleMessage(Message msg) {

                AsyncQueryHandler.WorkerArgs args = (AsyncQueryHandler.WorkerArgs) msg.obj;

                int token = msg.what;

                switch (token) {
                    case SEARCH_LIST_SEARCH_TOKEN:
                        if (!TextUtils.isEmpty(args.selection)) {
                            Cursor sortNameCursor = null;
                            Cursor phoneNumCursor = null;

                            ContactSortCursor sortCursor = null;

                            // quotes are doubled so the typed text stays inside the LIKE literals
                            String keyword = args.selection.replace("'", "''");

                            // 姓名、简拼
                            try {
                                // First query: contacts not flagged 2 whose full or short index
                                // name starts with the keyword.
                                String nameSelection = "T_CONTACT.FLAG!=2 and ("
                                        + "T_CONTACT.FULL_CHAR_INDEX_NAME"
                                        + " like '" + keyword + "%' or "
                                        + "T_CONTACT.SIMPLE_CHAR_INDEX_NAME"
                                        + " like '" + keyword + "%')";

                                sortNameCursor = getContentResolver().query(args.uri,
                                        args.projection, nameSelection,
                                        args.selectionArgs, args.orderBy);
                                // getCount makes the cursor run its query here on the worker
                                // thread rather than later on the UI thread.
                                if (sortNameCursor != null) {
                                    sortNameCursor.getCount();
                                }

                            } catch (Exception e) {
                                LoggerUtil.e("IM", "IMWorkerHandler",
                                        "handleMessage", e.getMessage());
                            }

                            // 其他
                            try {
                                // Second query: numbers containing the keyword anywhere, excluding
                                // contacts already matched by name, so no row appears in both
                                // parts.
                                String selection = "T_CONTACT.FLAG!=2 and "
                                        + "T_CONTACT.FULL_CHAR_INDEX_NAME"
                                        + " not like '"
                                        + keyword
                                        + "%' and "
                                        + "T_CONTACT.SIMPLE_CHAR_INDEX_NAME"
                                        + " not like '"
                                        + keyword
                                        + "%' and "
                                        + "T_PHONE.NUMBER"
                                        + " like '%" + keyword + "%'";

                                phoneNumCursor = getContentResolver().query(args.uri,
                                        args.projection, selection,
                                        args.selectionArgs, args.orderBy);
                                if (phoneNumCursor != null) {
                                    phoneNumCursor.getCount();
                                }

                            } catch (Exception e) {
                                LoggerUtil.e("IM", "IMWorkerHandler",
                                        "handleMessage", e.getMessage());
                            }

                            // Name matches are wrapped in ContactSortCursor, keyed on SORT_NAME.
                            if (sortNameCursor != null) {
                                sortCursor = new ContactSortCursor(sortNameCursor,
                                        "SORT_NAME");
                            }

                            // The result lists name matches first, then number matches. If the
                            // name query failed, only the number cursor is returned, which may
                            // itself be null. MergeCursor skips a null part.
                            Cursor newCursor = phoneNumCursor;
                            if (sortCursor != null) {
                                Cursor[] cursors = new Cursor[] { sortCursor, phoneNumCursor };
                                MergeCursor mergeCursor = new MergeCursor(cursors);
                                mergeCursor.getCount();
                                newCursor = mergeCursor;
                            }

                            args.result = newCursor;
                        } else {

                            // An empty keyword gives a null result, which clears the adapter.
                            args.result = null;
                        }

                        // Posting the reply to args.handler delivers onQueryComplete on the UI
                        // thread.
                        Message reply = args.handler.obtainMessage(token);
                        reply.obj = args;
                        reply.arg1 = msg.arg1;

                        reply.sendToTarget();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }

    /**
     * Moves the cursor only when the index is within the text, since EditText.setSelection throws
     * for an index past the end.
     */
    private void setSelection(int selection, EditText textView) {
        if (textView != null && textView.getText().length() >= selection) {
            textView.setSelection(selection);
        }
    }

}
