/*
 * Static helpers with no state of their own beyond constants: they read ContactManager,
 * ConfigurationManager, ClientManager, AbilityManager and the content resolver, and turn the
 * results into display names, heads, status icons, error texts and started screens. Contact
 * actions go through excuteOperatorWithType, which settles on a number and an operator type and
 * then hands off to the private excute, which either places a call through CallUtil or opens
 * MessageActivity. The action dialogs are built on the outermost parent activity, while their
 * intents start from the activity passed in. The nested classes are plain holders of list-row
 * views; only ContactItemHolder is read here, by hideDelBtn.
 */
package com.chinamobile.cmi.jego.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ParticipantStatus;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.activity.AddToContactsActivity;
import com.chinamobile.cmi.jego.ui.activity.BaseActivity;
import com.chinamobile.cmi.jego.ui.activity.BrowseFileActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactEditorActivity;
import com.chinamobile.cmi.jego.ui.activity.MessageActivity;
import com.chinamobile.cmi.jego.ui.activity.StrangerDetailEditActivity;
import com.chinamobile.cmi.jego.ui.widget.EntryIMAdapterCursor;
import com.chinamobile.cmi.jego.ui.widget.ListViewDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.zenrimex.lemon.mtc.MtcRpg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by screens and services: display names, heads and status icons, dialogs, the
 * screens opened for a contact or number, and the view holders of the list adapters.
 */
public class UIUtity {

    /** Request code under which detail screens receive the file picked in BrowseFileActivity. */
    private static final int REQUEST_CODE_FILE = 10;

    /**
     * Serves both as the preferences file name and as the boolean key inside it.
     */
    private static final String FIRST_RUN = "first_run";

    /** Buddy (presence) features are off when the presence module is. */
    public static boolean isShieldBubBuddy() {
        // The result is inverted: true means the buddy features are hidden, because AbilityManager
        // reports no presence module service.
        return !AbilityManager.isHaveRcsModuleService(Const.RCS_PRESENCE_MODULE);
    }

    /** Capability queries and buddy operations need a login and a network. */
    public static boolean enabledOperation() {
        // Both must hold; && stops at a missing login without asking about the network.
        return ConfigurationManager.isHasLogined() && AbilityManager.isNetwortAvailable();
    }

    /**
     * Reads the stored configuration flag on every call, so a change is seen at once.
     */
    public static boolean isFirstAutoAddBuddy() {
        return ConfigurationManager.getInstance().getFirstAutoAddBuddy();
    }

    /** Contact name of the participant's number, else its friendly name, else the number. */
    public static String getParticipantDisplayName(ParticipantInfo participant) {
        // The URI is reduced to a bare number so that the contact lookup can match it; that number
        // is also the last fallback.
        String number = URIHelper.parseUriPhoneNumber(participant.getURI());
        String name = ContactManager.getInstance().getDisplayNameByPhoneNumber(number);
        // A null or empty contact name falls through to the friendly name; an unknown number with
        // no friendly name ends up showing the number itself.
        if (TextUtils.isEmpty(name)) {
            name = participant.getFriendlyName();
        }
        return TextUtils.isEmpty(name) ? number : name;
    }

    /** Returns "" instead of null when the URI has no number. */
    public static String getPhoneNumberFromParticipantInfo(ParticipantInfo participant) {
        // Delegates to the adapter's parser, so lists and this helper get the number from a URI in
        // the same way.
        return EntryIMAdapterCursor.getPhoneNumberFromParticipantInfo(participant);
    }

    /** A group keeps its stored name; otherwise the participants' names are shown. */
    public static String getConversationDipName(MessageConversationInfo conversation) {
        // Only a 1-to-N session with a non-empty stored name uses it; an unnamed group falls back
        // to its joined participant names.
        if (isGroupConversation(conversation) && !TextUtils.isEmpty(conversation.getDisplayName())) {
            return conversation.getDisplayName();
        }
        return getConversationDipName(conversation.getParticipants());
    }

    public static String getConversationDipName(List<ParticipantInfo> participants) {
        // Exactly one participant gives that participant's name; zero or several go to the joined
        // form, so an empty list yields "".
        return participants.size() == 1 ? getParticipantDisplayName(participants.get(0))
                : getConversationDipName4One2NChat(participants);
    }

    public static String getConversationDipName4One2NChat(List<ParticipantInfo> participants) {
        // Names are joined by a bare comma with no space, e.g. participants shown as Li and Wang
        // give "Li,Wang"; the comma goes before every name but the first.
        StringBuilder name = new StringBuilder();
        for (ParticipantInfo participant : participants) {
            if (name.length() > 0) {
                name.append(',');
            }
            name.append(getParticipantDisplayName(participant));
        }
        return name.toString();
    }

    public static int getConversationSizeOnLine(List<ParticipantInfo> participants) {
        int size = 0;
        for (ParticipantInfo participant : participants) {
            // Only the Online status counts; every other status, null included, is skipped.
            if (participant.getStatus() == ParticipantStatus.Online) {
                size++;
            }
        }
        return size;
    }

    public static boolean isGroupConversation(MessageConversationInfo conversation) {
        // Only MessageSessionType.OnetoN counts as a group; every other type is treated as
        // one-to-one.
        return conversation.getType() == MessageSessionType.OnetoN;
    }

    /** True when the number is the logged-in account. */
    public static boolean isPhoneNumberMatch(String number) {
        // The number is normalised by ValidateUtil before the exact string comparison, so the same
        // account written in another number format can still match.
        return ValidateUtil.getNumberStandard(number).equals(ClientManager.getInstance().getAccount());
    }

    /** Class name of the topmost screen of the app that is not stopped, or "". */
    public static String getCurrentActivityName() {
        // Walks ActUtil.contexts from the end, so the most recently added qualifying context wins;
        // contexts that are not a BaseActivity are skipped, and a status below 4 qualifies.
        for (int i = ActUtil.contexts.size() - 1; i >= 0; i--) {
            Context context = ActUtil.contexts.get(i);
            if (context instanceof BaseActivity && ((BaseActivity) context).getStatus() < 4) {
                return context.getClass().getName();
            }
        }
        return "";
    }

    /** Blacklist check of a plain number. */
    public static boolean checkPhoneIsBlack(String number) {
        // Looks up the normalised number among rows with IS_BLACK=1; only the ID is projected,
        // since all that matters is whether a row exists.
        Cursor cursor = RCSApplication.getInstance().getContentResolver().query(RCSTables.TPhone.CONTENT_URI,
                new String[] { RCSTables.TPhone.ID }, RCSTables.TPhone.RCS_NUMBER + "=? AND "
                        + RCSTables.TPhone.IS_BLACK + "=1",
                new String[] { ValidateUtil.getNumberStandard(number) }, null);
        // A null cursor counts as not blacklisted; the cursor is closed before returning in both
        // cases.
        boolean isBlack = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return isBlack;
    }

    public static long getAbilityByPhoneNumber(String number) {
        return ContactManager.getInstance().getRCSAbilityByPhoneNumber(number);
    }

    public static Status getStatusByNumIncStranger(String number) {
        return ContactManager.getInstance().getRCSStatusByNumIncStranger(number);
    }

    /** Capability bits: 1 IM, 2 file, 4 image share, 8 video share. */
    public static boolean hasIMAbility(long ability) {
        // Each check masks a single bit, so several abilities can be set at once: 13 (1+4+8)
        // passes the IM, image share and video share checks but lacks the file bit 2.
        return (ability & 1) != 0;
    }

    public static boolean hasISAbility(long ability) {
        return (ability & 4) != 0;
    }

    public static boolean hasVSAbility(long ability) {
        return (ability & 8) != 0;
    }

    /** Asks RCSService to query the capabilities of the URI's number. */
    public static void sendBroadCastToOptionQuery(String uri) {
        // Sent from the application context, so it works without a live screen; the URI travels in
        // the "uri" extra of the Const.ACTION_OPTIONQUERY broadcast.
        RCSApplication.getInstance().sendBroadcast(new Intent(Const.ACTION_OPTIONQUERY).putExtra("uri", uri));
    }

    /** Passes the stored RPG (boss) and call redirect servers to the client. */
    public static void setRpgAddress() {
        // Ports are stored as strings and read with Long.parseLong, so an empty or non-numeric
        // port throws NumberFormatException out of this method before or between the two calls.
        ConfigurationManager config = ConfigurationManager.getInstance();
        // The boss server address goes out with the stored RPG server port.
        MtcRpg.setBossSrvAddr(config.getBossServerAddress(), Long.parseLong(config.getRpgServerPort()));
        // The RPG server address goes out with the call redirect port.
        MtcRpg.setSrvAddr(config.getRpgServerAddress(), Long.parseLong(config.getCallRedirctServerPort()));
    }

    public static void setLanguage() {
        // Sends the default locale's language and country codes, e.g. "zh" and "CN", as they are
        // at the time of the call.
        Locale locale = Locale.getDefault();
        MtcRpg.setLang(locale.getLanguage(), locale.getCountry());
    }

    /** Language parameter of the help and terms pages: en, zh (traditional) or gb. */
    public static String dealUrlLanguage() {
        // Any non-Chinese locale keeps "en"; for zh, TW or HK gives "zh" and any other country,
        // e.g. CN, gives "gb", so the result reads like "?LangId=gb".
        String language = "en";
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            language = isTraditionalChinese() ? "zh" : "gb";
        }
        return "?LangId=" + language;
    }

    public static boolean isTraditionalChinese() {
        Locale locale = Locale.getDefault();
        // Only the TW and HK countries count; zh with any other country, e.g. zh_SG, is treated as
        // simplified.
        return "zh".equals(locale.getLanguage())
                && ("TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()));
    }

    /** Text for a MtcRpg result code, "" when the code has none. */
    public static String getErrorMessageByReturnCode(Context context, String returnCode) {
        // resId stays 0 when the code is not a number, so a malformed code is logged and gives ""
        // rather than throwing.
        int resId = 0;
        try {
            resId = getErrorStringId(Integer.parseInt(returnCode));
        } catch (NumberFormatException e) {
            LoggerUtil.e("REG", "UIUtity", "getErrorMessageByReturnCode", "returnCode:" + returnCode);
        }
        // 0 means the code has no message, e.g. a numeric code not listed in getErrorStringId.
        return resId == 0 ? "" : context.getString(resId);
    }

    /**
     * Unlike getErrorMessageByReturnCode this never yields 0: an unmapped status falls back to the
     * unknown-error string.
     */
    public static int setErrorNotice(int status) {
        int resId = getErrorStringId(status);
        return resId == 0 ? R.string.common_unknown_error : resId;
    }

    /**
     * Maps the known MtcRpg operation results to message ids; 0 marks "no message" and is replaced
     * by callers with "" or the unknown-error id.
     */
    private static int getErrorStringId(int code) {
        switch (code) {
        case MtcRpg.RPG_OP_WRONG_VERIFY_CODE:
            return R.string.common_verification_code_incorrect;
        case MtcRpg.RPG_OP_WRONG_ORIGINAL_PWD:
            return R.string.old_password_incorrect;
        case MtcRpg.RPG_OP_OUTDATED_VERIFY_CODE:
            return R.string.common_verification_code_outdated;
        case MtcRpg.RPG_OP_WRONG_USERNAME_FORMAT:
            return R.string.common_phone_number_format_incorrect;
        case MtcRpg.RPG_OP_REQUEST_VERIFY_CODE_FAILED:
            return R.string.common_request_verification_code_failed;
        case MtcRpg.RPG_OP_REQUEST_USER_NOT_EXISTED:
            return R.string.common_phone_number_not_exist;
        case MtcRpg.RPG_OP_FAILED_RESET_PWD:
            return R.string.common_reset_password_error;
        case MtcRpg.RPG_OP_INCORRECT_EMAIL_ADDR:
            return R.string.common_email_address_error;
        case MtcRpg.RPG_OP_SERVER_BUSY:
            return R.string.common_server_busy;
        case MtcRpg.RPG_OP_REQUEST_TIMEOUT:
            return R.string.common_request_timeout;
        case MtcRpg.RPG_OP_SERVER_UNREACHABLE:
            return R.string.common_network_unavailable_requery;
        case MtcRpg.RPG_OP_INTERNAL_ERROR:
            return R.string.common_interal_error;
        case MtcRpg.RPG_OP_UNKNOWN_ERROR:
            return R.string.common_unknown_error;
        default:
            return 0;
        }
    }

    public static boolean isFirstRun(Context context) {
        // Defaults to true, so a fresh install with no preferences file reports a first run.
        return context.getSharedPreferences(FIRST_RUN, Context.MODE_PRIVATE).getBoolean(FIRST_RUN, true);
    }

    public static void clearFristRun(Context context) {
        // commit writes before returning; its success result is not checked.
        context.getSharedPreferences(FIRST_RUN, Context.MODE_PRIVATE).edit().putBoolean(FIRST_RUN, false).commit();
    }

    /** Asks the launcher for a home-screen shortcut to this screen; it keeps no duplicates. */
    public static void setupShortcut(Activity activity) {
        // The launch intent targets the calling screen's class through the MAIN/LAUNCHER path, so
        // the shortcut reopens that same screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(activity, activity.getClass());
        // The launcher's install-shortcut broadcast; sendBroadcast reports nothing back, so
        // whether a shortcut appears is up to the launcher.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
        shortcut.putExtra("duplicate", false);
        activity.sendBroadcast(shortcut);
    }

    public static void showMessageDialog(Context context, String message) {
        // Shown on the given context as it is, unlike the action dialogs below that climb to the
        // top activity.
        new RCSAlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.common_ok_button, null).show();
    }

    /** Offers to add the number as a new contact or to an existing one. */
    public static void addContactDialog(final Activity activity, final String number) {
        // The dialog sits on the top activity, but the chosen screen is started from the activity
        // passed in.
        new ListViewDialog(topActivity(activity), R.string.choose_action, R.array.suggestion_add_contact,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // Item 0 of suggestion_add_contact opens the editor for a new contact with
                        // the number filled in; any other item adds the number to an existing
                        // contact.
                        if (which == 0) {
                            intent = new Intent(activity, ContactEditorActivity.class);
                            intent.putExtra(Const.KEY_IS_NEW_CONTACT, true);
                            intent.putExtra("is_add_new_phone_number", number);
                            intent.setAction("com.chinamobile.cmi.jego.contact_add_other");
                        } else {
                            intent = new Intent(activity, AddToContactsActivity.class);
                            intent.putExtra(Const.KEY_PHONE, number);
                            intent.putExtra(Const.KEY_IS_NEW_CONTACT, false);
                        }
                        activity.startActivity(intent);
                    }
                }).showDialog();
    }

    public static void deleteContact(ContactAllInfo contact) {
        ContactManager.getInstance().remove(contact, false);
    }

    /** Opens the details of a stored contact, or of the number as a stranger when id is 0 or less. */
    public static void startContactDetailActivity(long id, Context context, boolean fromIm, String number) {
        Intent intent;
        // A positive id means a stored contact; 0 or a negative id takes the stranger path, which
        // always hands the editor a non-null Phone.
        if (id > 0) {
            intent = new Intent(context, ContactDetailActivity.class);
            intent.putExtra(Const.VIEW_CONTACT_DETAIL_ID, id);
            intent.putExtra(Const.VIEW_FROM_IM, fromIm);
            intent.putExtra(Const.VIEW_PHONE_NUMBER, number);
        } else {
            Phone phone = ContactManager.getInstance().getPhoneByNumIncStranger(number);
            // No Phone is known for the number, so a new Phone that carries only the number is
            // passed instead.
            if (phone == null) {
                phone = new Phone();
                phone.setNumber(number);
            }
            intent = new Intent(context, StrangerDetailEditActivity.class);
            intent.putExtra(Const.VIEW_STRANGER_DETAIL, phone);
        }
        context.startActivity(intent);
    }

    /** Opens the conversation with the number; operatorType is a Const.OPERATOR_TYPE_* value. */
    public static void startMessageActvity(long contactId, int operatorType, String number, Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        // Every launch from here is tagged as coming from a contact, including the file and list
        // paths.
        intent.putExtra(Const.IM_FROM_WHERE, Const.IM_FROM_CONTACT);
        intent.putExtra(Const.KEY_OPERATOR_PHONE, number);
        intent.putExtra(Const.KEY_OPERATOR_TYPE, operatorType);
        intent.putExtra(Const.KEY_CONTACT_ID, contactId);
        context.startActivity(intent);
    }

    /** Opens the conversation in which the file, already handed to the sender, shows up. */
    public static void startMessageActvityWithFile(ContactInfo info, String number, String filePath,
            Activity activity) {
        LoggerUtil.d("FT", "UIUtity", "startMessageActvityWithFile", "filePath:" + filePath);
        // The path is only logged and not put in the intent; a null info sends contact id 0.
        startMessageActvity(info != null ? info.getId() : 0, Const.OPERATOR_TYPE_FILE_TRANSFER, number, activity);
    }

    /**
     * From a detail screen: a file transfer lets the user pick the file, which comes back to the
     * screen's onActivityResult; the other types go on as for a list entry.
     */
    public static void excuteOperatorWithType(String number, ContactInfo info, int operatorType, Activity activity) {
        // A file transfer only starts the picker and returns; no message screen opens until the
        // caller's onActivityResult handles the picked file.
        if (operatorType == Const.OPERATOR_TYPE_FILE_TRANSFER) {
            activity.startActivityForResult(new Intent(activity, BrowseFileActivity.class), REQUEST_CODE_FILE);
        } else {
            // A null info gives contact id 0.
            excute(number, info != null ? info.getId() : 0, operatorType, activity);
        }
    }

    public static void excuteOperatorWithType(Phone phone, int operatorType, Activity activity) {
        // Goes straight to excute with the phone's own number and contact id, without any number
        // choice.
        excute(phone.getNumber(), phone.getContactId(), operatorType, activity);
    }

    /**
     * For a contact of a list. A call type of 1, 2 or 3 makes OPERATOR_TYPE_CALL a CS, IP or
     * video call. A contact with several numbers lets the user pick one.
     */
    public static void excuteOperatorWithType(final ContactInfo info, int operatorType, final Activity activity,
            int callType) {
        // Only OPERATOR_TYPE_CALL is remapped: callType 2 makes it IP_CALL, 3 makes it V_CALL, and
        // 1 or any other value leaves a CS call; other operators ignore callType.
        if (operatorType == Const.OPERATOR_TYPE_CALL && callType == 2) {
            operatorType = Const.OPERATOR_TYPE_IP_CALL;
        } else if (operatorType == Const.OPERATOR_TYPE_CALL && callType == 3) {
            operatorType = Const.OPERATOR_TYPE_V_CALL;
        }
        // Copied into a final local so the click listener below can use it.
        final int type = operatorType;
        List<Phone> phones = ContactManager.getInstance().getPhoneListByContactId(info.getId());
        final String[] numbers = new String[phones.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = phones.get(i).getNumber();
        }
        // One number acts at once, several open a picker, and a contact with no numbers does
        // nothing.
        if (numbers.length == 1) {
            excute(numbers[0], info.getId(), type, activity);
        } else if (numbers.length > 1) {
            // The picker lists the raw numbers, and the clicked index points back into the same
            // array.
            new AlertDialog.Builder(topActivity(activity)).setTitle(R.string.please_select)
                    .setItems(numbers, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            excute(numbers[which], info.getId(), type, activity);
                        }
                    }).show();
        }
    }

    private static void excute(String number, long contactId, int operatorType, Activity activity) {
        // CS calls use voCSCall; IP and video calls use callByTypeWithoutUnify with types 2 and 3;
        // every other operator opens the message screen with that type.
        if (operatorType == Const.OPERATOR_TYPE_CALL) {
            CallUtil.voCSCall(number, activity);
        } else if (operatorType == Const.OPERATOR_TYPE_IP_CALL) {
            CallUtil.callByTypeWithoutUnify(number, activity, 2);
        } else if (operatorType == Const.OPERATOR_TYPE_V_CALL) {
            CallUtil.callByTypeWithoutUnify(number, activity, 3);
        } else {
            startMessageActvity(contactId, operatorType, number, activity);
        }
    }

    /** Dialogs of a screen inside a tab need the window of the hosting activity. */
    private static Activity topActivity(Activity activity) {
        // Climbs getParent to the outermost activity; an activity with no parent is returned as it
        // is.
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }

    /** Hides the input method; the result says whether the request was handled. */
    public static boolean hideSoftInputMethod(Context context) {
        // A context that is not an Activity returns false without touching the input method.
        return context instanceof Activity && hideSoftInputMethod((Activity) context, null);
    }

    public static boolean hideSoftInputMethod(Activity activity, ResultReceiver resultReceiver) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // No focused view means no window token and a false result; otherwise the
        // InputMethodManager answer is returned, and resultReceiver, when non-null, hears the
        // outcome.
        return focus != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0, resultReceiver);
    }

    public static void showSoftInputMethod(EditText editText, Activity activity) {
        // Focus comes first so that showSoftInput targets this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static void forbidEnterKey(EditText editText) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes every Enter key event, down and up, so the field never receives Enter;
                // other keys are passed on.
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    /** Shows or hides the delete button of a row tagged with a ContactItemHolder. */
    public static void hideDelBtn(View row, boolean hide) {
        // Rows whose tag is not a ContactItemHolder, untagged rows included, are left as they are;
        // GONE also frees the button's space.
        if (row.getTag() instanceof ContactItemHolder) {
            ((ContactItemHolder) row.getTag()).del.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public static int getDeviceWidth(Context context) {
        // Pixels of the current display metrics, which follow the orientation, so width and height
        // swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Where the gallery picker looks for images. */
    public static Uri getPhotoUri() {
        // Always the external-storage images table.
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /** File path of a picked file or media item, or null when it has none. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // A file URI gives its path directly; any other URI is queried for the DATA column, and a
        // provider without that column or row gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
                null, null, null);
        if (cursor != null) {
            // Only the first row is read.
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /** As getRealPathFromURI, but "" instead of null. */
    public static String getPath(Context context, Uri uri) {
        String path = getRealPathFromURI(context, uri);
        return path == null ? "" : path;
    }

    /** Time of a conversation's last message, as the lists show it. */
    public static String getMsgDateString(long millis, Context context) {
        // toString drops any styling of the sequence DateUtil returns.
        return DateUtil.getDateTimeString(millis, context).toString();
    }

    public static CharSequence getMsgFormatDate(Date date, Context context) {
        return DateUtil.getPrefixDateTimeString(date.getTime(), context);
    }

    /** A time line goes between messages more than Const.MIN_MSG_INTERVAL apart. */
    public static boolean needMsgTimestamp(Date lastDate, Date newDate) {
        // abs makes the order of the two dates irrelevant; a gap of exactly MIN_MSG_INTERVAL adds
        // no time line.
        return Math.abs(newDate.getTime() - lastDate.getTime()) > Const.MIN_MSG_INTERVAL;
    }

    /** True if the file at the path decodes as an image. */
    public static boolean getIconSuccessByIconPath(String iconPath) {
        // An empty path, a missing file or a directory gives false without decoding.
        return decodeFile(iconPath) != null;
    }

    /** The image as PNG bytes, or null when the path holds no image. */
    public static byte[] bitmapToBytes(String iconPath) {
        Bitmap bitmap = decodeFile(iconPath);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored; the bytes can be larger than the
        // source file, e.g. for a JPEG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap decodeFile(String path) {
        // The path must name an existing regular file before decoding; BitmapFactory gives null
        // for data it cannot decode, and that null is passed on.
        return TextUtils.isEmpty(path) || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
    }

    /** The image at the path, or null. */
    public static Drawable getImage(String path) {
        Bitmap bitmap = decodeFile(path);
        // Wrapped with the application resources so the drawable is scaled for the display
        // density.
        return bitmap == null ? null : new BitmapDrawable(RCSApplication.getInstance().getResources(), bitmap);
    }

    private static Drawable getImage(String path, int defaultResId) {
        Drawable image = getImage(path);
        // The default resource is used whenever the path yields no image.
        return image != null ? image : RCSApplication.getInstance().getResources().getDrawable(defaultResId);
    }

    public static int getDefaultHeadId() {
        return R.drawable.d_contact_list_head;
    }

    public static Drawable getHeadeImage(ContactInfo info, boolean isListItem) {
        // List rows and detail screens have different default heads; the contact's own icon, when
        // it decodes, is used in both.
        return getImage(info.getIconPath(), isListItem ? R.drawable.d_contact_list_head : R.drawable.d_contact_detail_head);
    }

    public static Drawable getHeadeImage(Phone phone, boolean isListItem) {
        // Phones use the buddy icon path rather than a contact icon.
        return getImage(phone.getBuddyIconPath(),
                isListItem ? R.drawable.d_contact_list_head : R.drawable.d_contact_detail_head);
    }

    public static Drawable getHeadeImageForEditor(ContactInfo info) {
        // The editor has a default head of its own.
        return getImage(info.getIconPath(), R.drawable.d_contact_editor_head);
    }

    /** The user's own head; without one the default head of the preference screen. */
    public static Drawable getPresenceHeadeImage(PresenceInfo info, boolean isListItem) {
        return getImage(info.getIconPath(), R.drawable.def_ic_head_02);
    }

    /** Only the offline state has an icon; 0 clears it. */
    public static int getRCSStatusImage(Status status) {
        // Every other status, null included, maps to 0.
        return status == Status.Offline ? R.drawable.def_ic_offline : 0;
    }

    public static int getRCSStatusImage(Status status, boolean isListItem) {
        if (status != Status.Offline) {
            return 0;
        }
        // Offline has separate icons for list rows and detail screens; any other status gives 0 in
        // both.
        return isListItem ? R.drawable.def_ic_offline_list_item : R.drawable.def_ic_offline_detail;
    }

    public static String getRCSStatusTxt(Status status) {
        // Starts as the online text, so any status not tested below, null included, reads as
        // online.
        int resId = R.string.contact_list_state_on;
        if (status == Status.Busy) {
            resId = R.string.contact_list_state_busy;
        } else if (status == Status.Away) {
            resId = R.string.contact_list_state_away;
        } else if (status == Status.CALLING) {
            resId = R.string.contact_list_state_calling;
        } else if (status == Status.Offline) {
            resId = R.string.contact_list_state_off;
        }
        return RCSApplication.getInstance().getString(resId);
    }

    /** The RCS icon of a phone row: shown for RCS and RCS-e friends, 0 otherwise. */
    public static int getPhoneRelationIconResource(Phone phone) {
        // Either flag is enough for the icon.
        return phone.isRcsFriend() || phone.getIsRcseFriend() ? R.drawable.rico : 0;
    }

    /** A buddy in the presence framework (type 0). */
    public static boolean isRCSFriend(Phone phone, int rcsFrameworkType) {
        // The framework type must match as well as the flag; a null phone always gives false.
        return phone != null && rcsFrameworkType == 0 && phone.isRcsFriend();
    }

    /** A friend found by capability discovery (type 1). */
    public static boolean isRCSEFriend(Phone phone, int rcsFrameworkType) {
        return phone != null && rcsFrameworkType == 1 && phone.getIsRcseFriend();
    }

    public static boolean isRCSEFriend(ContactAllInfo contact) {
        if (contact != null) {
            // True at the first phone that is an RCS-e friend; a null contact gives false.
            for (Phone phone : contact.getPhones()) {
                if (phone.getIsRcseFriend()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Views of one contact list row kept together; the 128-char buffers are of the type
     * Cursor.copyStringToBuffer fills, so a name can be copied out without a new String.
     */
    public static class ContactListItemCache {
        public ImageView head;
        public TextView name;
        public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
        public ImageView rcsRelation;
        public TextView seprater;
        public TextView sign;
        public LinearLayout signLayout;
        public ImageView status;
        public LinearLayout layoutDrawer;
        public LinearLayout layoutRoot;
    }

    /**
     * Views of one conversation list row.
     */
    public static class IMConversationListItemHolder {
        public ImageView imHeader;
        public TextView imName;
        public TextView imCount;
        public TextView imGroupName;
        public TextView imContent;
        public TextView imTime;
        public TextView imDraft;
        public ViewGroup mIMList;
        public ViewGroup headerLayout;
    }

    /**
     * Views of one call log row.
     */
    public static class CalllogItemHolder {
        public View mLeftHotpiont;
        public View mEntryDetail;
        public ImageView mImageView;
        public TextView mName;
        public TextView mCount;
        public TextView mDate;
        public TextView mNumType;
    }

    /**
     * Views of one selectable row with a check box, and buffers for its name and number or mail.
     */
    public static class UnbuddyItemHolder {
        public CheckBox checkBox;
        public ImageView head;
        public TextView info;
        public TextView name;
        public TextView seprater;
        public ViewGroup item;
        public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
        public CharArrayBuffer numberOrMailBuffer = new CharArrayBuffer(128);
    }

    /**
     * Views of one row in the friend picker, with buffers for the name and the number.
     */
    public static class IMSelectFriendItemCache {
        public CheckBox checkBox;
        public ImageView head;
        public TextView name;
        public TextView number;
        public TextView seprater;
        public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
        public CharArrayBuffer numberBuffer = new CharArrayBuffer(128);
    }

    /**
     * The tag type that hideDelBtn looks for; del is the row's delete button.
     */
    public static class ContactItemHolder {
        public Button del;
    }
}
