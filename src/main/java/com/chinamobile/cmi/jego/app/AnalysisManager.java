/*
 * Routes analytics calls to Umeng (MobclickAgent), Flurry (FlurryAgent), both or neither, chosen
 * by the shared static AnalysisType. The mode is set by init, setAnalysisType or
 * initAnalysisFromDM, which reads an index from ConfigurationManager. Flurry sessions open and
 * close through onAnalysisStart and onAnalysisStop. Umeng is driven by onAnalysisResume and
 * onAnalysisPause, which also keep the Context that the Umeng event calls use. sendAnalysisEvent
 * forwards an event id, optionally with a label, to whichever libraries the mode selects, and the
 * nested classes hold the event id strings grouped by screen.
 */
package com.chinamobile.cmi.jego.app;

import android.content.Context;

import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalysisManager {
    private final static String TAG = "AnalysisManager";
    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance, and getInstance returns it.
     */
    private static AnalysisManager mInstance = new AnalysisManager();
    /**
     * Set by onAnalysisResume and cleared by onAnalysisPause; it is the Context passed to
     * MobclickAgent.onEvent, so an event sent before the first resume or after a pause passes
     * null.
     */
    private Context mContext;
    /**
     * Passed as the session key to FlurryAgent.onStartSession.
     */
    private static final String FLURRY_APPK_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Declaration order matters: initAnalysisFromDM maps an integer to a constant by its ordinal,
     * so 0 is ANALYSIS_NONE and 3 is ANALYSIS_UMENG_AND_FLURRY; reordering or inserting constants
     * changes what a stored number means.
     */
    public enum Analysis_Supported_Type {
        /**
         * No switch in this class has a case for this value, so every call falls to default and
         * does nothing.
         */
        ANALYSIS_NONE,
        ANALYSIS_FLURRY_ONLY,
        ANALYSIS_UMENG_ONLY,
        ANALYSIS_UMENG_AND_FLURRY,
    }

    /**
     * Public and static, so every caller shares it and can write it directly, bypassing the Flurry
     * setup in setAnalysisType; every dispatch method reads it at call time.
     */
    public static Analysis_Supported_Type AnalysisType = Analysis_Supported_Type.ANALYSIS_UMENG_AND_FLURRY;

    private AnalysisManager(){}

    public static AnalysisManager getInstance() {
        return mInstance;
    }

    /**
     * Always selects both libraries and ignores any configured type; initAnalysisFromDM is the
     * path that uses the configured value.
     */
    public void init() {
        setAnalysisType(Analysis_Supported_Type.ANALYSIS_UMENG_AND_FLURRY);
    }
    /**
     * Only the modes that include Flurry change library state, by turning on Flurry's uncaught
     * exception capture. Switching later to a mode without Flurry does not turn it off here, and
     * the Umeng-only mode needs no setup.
     */
    public void setAnalysisType(Analysis_Supported_Type type) {
        AnalysisType = type;
        switch (AnalysisType) {
        case ANALYSIS_UMENG_ONLY:
            break;
        case ANALYSIS_FLURRY_ONLY:
            FlurryAgent.setCaptureUncaughtExceptions(true);
            break;
        case ANALYSIS_UMENG_AND_FLURRY:
            FlurryAgent.setCaptureUncaughtExceptions(true);
            break;
        default:
            break;
        }
    }

    /**
     * Opens a Flurry session with the stored key in the two Flurry modes; the Umeng-only mode and
     * ANALYSIS_NONE do nothing, and onAnalysisStop closes the session this opens.
     */
    public void onAnalysisStart(Context context) {
        switch (AnalysisType) {
        case ANALYSIS_UMENG_ONLY:
            break;
        case ANALYSIS_FLURRY_ONLY:
            FlurryAgent.onStartSession(context, FLURRY_APPK_KEY);
            break;
        case ANALYSIS_UMENG_AND_FLURRY:
            FlurryAgent.onStartSession(context, FLURRY_APPK_KEY);
            break;
        default:
            break;
        }
    }
    /**
     * Stores the Context first so that later events reach Umeng with it, then reports the resume
     * to Umeng in the Umeng modes; the Flurry-only mode has no case and only updates the stored
     * Context.
     */
    public void onAnalysisResume(Context context) {
        mContext = context;
        switch (AnalysisType) {
        case ANALYSIS_UMENG_ONLY:
            MobclickAgent.onResume(context);
            break;
        case ANALYSIS_UMENG_AND_FLURRY:
            MobclickAgent.onResume(context);
            break;
        default:
            break;
        }
    }
    /**
     * Clears the stored Context before the switch in every mode, so events sent after this and
     * before the next resume pass a null Context to Umeng; the given Context, not the stored one,
     * goes to MobclickAgent.onPause.
     */
    public void onAnalysisPause(Context context) {
        mContext= null;
        switch (AnalysisType) {
        case ANALYSIS_UMENG_ONLY:
            MobclickAgent.onPause(context);
            break;
        case ANALYSIS_UMENG_AND_FLURRY:
            MobclickAgent.onPause(context);
            break;
        default:
            break;
        }
    }
    /**
     * Closes the Flurry session opened by onAnalysisStart in the Flurry modes; Umeng is not
     * touched here.
     */
    public void onAnalysisStop(Context context) {
        switch (AnalysisType) {
        case ANALYSIS_UMENG_ONLY:
            break;
        case ANALYSIS_FLURRY_ONLY:
            FlurryAgent.onEndSession(context);
            break;
        case ANALYSIS_UMENG_AND_FLURRY:
            FlurryAgent.onEndSession(context);
            break;
        default:
            break;
        }
    }

    public void initAnalysisFromDM() {
        // The configured integer is used directly as an ordinal into
        // Analysis_Supported_Type.values(): for example 2 gives ANALYSIS_UMENG_ONLY, and a value
        // below 0 or above 3 throws ArrayIndexOutOfBoundsException before the type changes.
        int dmType = ConfigurationManager.getInstance().getAnalysisLibType();
        setAnalysisType(Analysis_Supported_Type.values()[dmType]);
        // Logs both the raw integer and the resulting mode, so a mismatch between the configured
        // number and the chosen libraries shows in the log.
        LoggerUtil.d(TAG, "initAnalysisFromDM  dmType："+dmType+" AnalysisType:"+AnalysisType );
    }
    /**
     * Logs the event and mode first, then sends the id to Umeng with the stored Context, to
     * Flurry, or to both; with ANALYSIS_NONE only the log line is written.
     */
    public void sendAnalysisEvent(String analysisEventId) {
        LoggerUtil.d(TAG, "analysisEventId:"+analysisEventId+" AnalysisType:"+AnalysisType );
        switch (AnalysisType) {
           case ANALYSIS_UMENG_ONLY:
               MobclickAgent.onEvent(mContext, analysisEventId);
               break;
           case ANALYSIS_FLURRY_ONLY:
               FlurryAgent.logEvent(analysisEventId);
               break;
           case ANALYSIS_UMENG_AND_FLURRY:
               MobclickAgent.onEvent(mContext, analysisEventId);
               FlurryAgent.logEvent(analysisEventId);
               break;
           default:
               break;
           }
    }
    /**
     * Umeng receives the label as its own argument, while Flurry receives a one-entry parameter
     * map keyed by the event id itself: sending btn_dialpad_call with label x logs the Flurry
     * event btn_dialpad_call with parameters {btn_dialpad_call=x}.
     */
    public void sendAnalysisEvent(String analysisEventId,String eventParamlabel) {
        LoggerUtil.d(TAG, "analysisEventId:"+analysisEventId+" eventParamlabel:"+eventParamlabel+" AnalysisType:"+AnalysisType );
        switch (AnalysisType) {
              case ANALYSIS_UMENG_ONLY:
                  MobclickAgent.onEvent(mContext, analysisEventId, eventParamlabel);
                  break;
              // The braces give this map its own scope, which lets the next case declare a
              // variable with the same name; without them the second declaration would not
              // compile.
              case ANALYSIS_FLURRY_ONLY:{
                  HashMap<String, String> map = new HashMap<>();
                  map.put(analysisEventId, eventParamlabel);
                  FlurryAgent.logEvent(analysisEventId, map);
                  break;
              }
              case ANALYSIS_UMENG_AND_FLURRY:
                  MobclickAgent.onEvent(mContext, analysisEventId, eventParamlabel);
                  // Built anew on each call, like the Flurry-only branch, with the same single
                  // entry.
                  HashMap<String, String> map = new HashMap<>();
                  map.put(analysisEventId, eventParamlabel);
                  FlurryAgent.logEvent(analysisEventId, map);
                  break;
              default:
                  break;
              }
       }
    /**
     * Event id strings for the settings screens: ids without the btn_ prefix name pages, and
     * btn_setting_ ids name controls. These are non-static inner classes, but their compile-time
     * constant fields are read through the class name without an AnalysisManager instance.
     */
    public class EventSetting {
        static public final String PAGE_SETTING = "setting";
        static public final String PAGE_SETTING_INVITE = "setting_invite";
        static public final String PAGE_SETTING_INVITE_SMS = "setting_invitesms";
        static public final String PAGE_SETTING_INVITE_EMAIL = "setting_inviteemail";
        static public final String PAGE_SETTING_ACCOUNT = "setting_account";
        static public final String PAGE_SETTING_PRICE= "setting_price";
        static public final String PAGE_SETTING_MESSAGE= "setting_message";
        static public final String PAGE_SETTING_CONTACTUS = "setting_contactus";
        static public final String PAGE_SETTING_HELP= "setting_help";
        static public final String PAGE_SETTING_HELP_FAQ= "setting_helpfaq";
        static public final String PAGE_SETTING_HELP_NC= "setting_helptnc";
        static public final String PAGE_SETTING_ABOUT = "setting_about";
        static public final String PAGE_SETTING_ABOUT_NEW = "setting_aboutnew";
        static public final String PAGE_SETTING_ABOUT_VERSION = "setting_aboutversion";
        static public final String PAGE_SETTING_JEGOMGR = "setting_jegomgr";
        static public final String JEGOMGR_ACTIVATE = "btn_setting_jegomgr_activate";
        static public final String JEGOMGR_DEACTIVATE = "btn_setting_jegomgr_deactivate";
        static public final String MESSAGE_POPUP_ON = "btn_setting_message_popup_on";
        static public final String MESSAGE_POPUP_OFF = "btn_setting_message_popup_off";
        static public final String MESSAGE_SOUND_ON = "btn_setting_message_sound_on";
        static public final String MESSAGE_SOUND_OFF = "btn_setting_message_sound_off";
        static public final String MESSAGE_VIBRATE_ON = "btn_setting_message_vibrate_on";
        static public final String MESSAGE_VIBRATE_OFF = "btn_setting_message_vibrate_off";
        static public final String MESSAGE_READONTICE_ON = "btn_setting_message_readnotice_on";
        static public final String MESSAGE_READONTICE_OFF = "btn_setting_message_readnotice_off";
        static public final String MESSAGE_MSGNOTIFY_ON = "btn_setting_message_msgnotify_on";
        static public final String MESSAGE_MSGNOTIFY_OFF = "btn_setting_message_msgnotify_off";
        static public final String MESSAGE_CLEAR_ALL = "btn_setting_message_clearall";
        static public final String MESSAGE_CLEAR_ALL_CANCEL = "btn_setting_message_clearallcancel";
        static public final String MESSAGE_CLEAR_ALL_CONFIRM = "btn_setting_message_clearallconfirm";
        static public final String ABOUT_CHECK_UPDATE = "btn_setting_about_checkupdate";
    }
    /**
     * Ids for the conversation screen, the message list and the new-message search; the page ids
     * are message, messagelist and createmessagesearch, and each button id is btn_ followed by its
     * page id.
     */
    public class EventMessage {
        static public final String PAGE_MESSAGE = "message";
        static public final String PAGE_MESSAGE_LIST = "messagelist";
        static public final String MESSAGE_TEXTMODE = "btn_message_textmode";
        static public final String MESSAGE_CALL = "btn_message_call";
        static public final String MESSAGE_PAIDCALL = "btn_message_paidcall";
        static public final String MESSAGE_VIDEOCALL= "btn_message_videocall";
        static public final String MESSAGE_JEGOCALL= "btn_message_jegocall";
        static public final String MESSAGE_VOICEMSGMODE= "btn_message_voicemsgmode";
        static public final String MESSAGE_PHOTOLIB= "btn_message_photolib";
        static public final String MESSAGE_CAMERA= "btn_message_camera";
        static public final String MESSAGE_SENDPHOTO= "btn_message_sendphoto";
        static public final String MESSAGE_PREVIEWPHOTO= "btn_message_previewphoto";
        static public final String MESSAGE_SAVE_PHOTO= "btn_message_savephoto";
        static public final String MESSAGE_CONTACT= "btn_message_contact";
        static public final String MESSAGE_SENDMESSAGE= "btn_message_sendmessage";
        static public final String MESSAGE_COPY= "btn_message_copy";
        static public final String MESSAGE_RETRY= "btn_message_retry";
        static public final String MESSAGE_FOWARD= "btn_message_forward";
        static public final String MESSAGE_DELETE= "btn_message_delete";
        static public final String MESSAGE_CANCELCALL= "btn_message_cancelcall";
        static public final String MESSAGE_LIST_ADD = "btn_messagelist_add";
        static public final String MESSAGE_LIST_DELETE = "btn_messagelist_delete";
        static public final String MESSAGE_LIST_DETAILS = "btn_messagelist_details";
        static public final String PAGE_CREATE_MESSAGE_SEARCH= "createmessagesearch";
        static public final String CREATE_MESSAGE_SEARCH_CREATE= "btn_createmessagesearch_create";
        static public final String CREATE_MESSAGE_SEARCH_CANCEL_SEARCH= "btn_createmessagesearch_cancelsearch";
        static public final String CREATE_MESSAGE_SEARCH_CANCEL= "btn_createmessagesearch_cancel";
    }
    /**
     * Call log ids: the all and missed tabs each have a page id and parallel button sets for
     * details, contact, the three call kinds, clear, cancel and the clear confirmation; CONTACT
     * belongs to the call log page itself.
     */
    public class EventCall {
        static public final String PAGE_CALL_RECORD = "callrecord";
        static public final String PAGE_ALL = "callrecordall";
        static public final String PAGE_MISSED = "callrecordmissed";
        static public final String ALL_DETAILS = "btn_callrecordall_details";
        static public final String ALL_CONTACT = "btn_callrecordall_contact";
        static public final String ALL_PAIDCALL = "btn_callrecordall_paidcall";
        static public final String ALL_VIDEOCALL = "btn_callrecordall_videocall";
        static public final String ALL_JEGOCALL = "btn_callrecordall_jegocall";
        static public final String ALL_CLEAR = "btn_callrecordall_clear";
        static public final String ALL_CANCEL = "btn_callrecordall_cancel";
        static public final String ALL_CLEARCONFIRM = "btn_callrecordall_clearconfirm";
        static public final String ALL_CLEARCANCEL = "btn_callrecordall_clearcancel";
        /**
         * The missed-tab button ids use callrecordmissed, matching PAGE_MISSED; the string, not
         * the constant name, is the event id.
         */
        static public final String MESSED_DETAILS = "btn_callrecordmissed_details";
        static public final String MESSED_CONTACT = "btn_callrecordmissed_contact";
        static public final String MESSED_PAIDCALL = "btn_callrecordmissed_paidcall";
        static public final String MESSED_VIDEOCALL = "btn_callrecordmissed_videocall";
        static public final String MESSED_JEGOCALL = "btn_callrecordmissed_jegocall";
        static public final String MESSED_CLEAR = "btn_callrecordmissed_clear";
        static public final String MESSED_CANCEL = "btn_callrecordmissed_cancel";
        static public final String MESSED_CLEARCONFIRM = "btn_callrecordmissed_clearconfirm";
        static public final String MESSED_CLEARCANCEL = "btn_callrecordmissed_clearcancel";
        static public final String CONTACT = "btn_callrecord_contact";
    }

    /**
     * Ids for the contact details page and its edit page; call and message buttons use the
     * btn_contactdetails_ prefix, and edit-page buttons use btn_contactedit_.
     */
    public class EventContactDetails {
        static public final String PAGE_CONTACTDETAILS = "contactdetails";
        static public final String PAGE_CONTACTEDIT = "contactedit";
        static public final String REGULARCALL = "btn_contactdetails_regularcall";
        static public final String PAIDCALL = "btn_contactdetails_paidcall";
        static public final String VIDOCALL = "btn_contactdetails_videocall";
        static public final String JEGOCALL = "btn_contactdetails_jegocall";
        static public final String MESSAGE = "btn_contactdetails_message";
        static public final String EDIT = "btn_contactdetails_edit";
        static public final String EDIT_DELETE= "btn_contactedit_delete";
        static public final String EDIT_CANCEL= "btn_contactedit_cancel";
        static public final String EDIT_DONE = "btn_contactedit_done";
    }

    /**
     * Dialpad page id plus one id per control, all prefixed btn_dialpad_; there is a single
     * NUMBERS id rather than one per digit.
     */
    public class EventDialpad {
        static public final String PAGE = "dialpad";
        static public final String NUMBERS = "btn_dialpad_numbers";
        static public final String CURSORCHANGE = "btn_dialpad_cursorchange";
        static public final String BACKSPACE = "btn_dialpad_backspace";
        static public final String HASH= "btn_dialpad_hash";
        static public final String VIDEOCALL = "btn_dialpad_videocall";
        static public final String JEGOCALL = "btn_dialpad_jegocall";
        static public final String PAIDCALL = "btn_dialpad_paidcall";
        static public final String REGULARCALL = "btn_dialpad_regularcall";
        static public final String ADDCONTACT= "btn_dialpad_addcontact";
        static public final String CALL = "btn_dialpad_call";
        static public final String LASTDIALED = "btn_dialpad_lastdialed";
        static public final String CCODEPLUS= "btn_dialpad_ccodeplus";
        static public final String START = "btn_dialpad_star";
        static public final String EXPAND= "btn_dialpad_expand";
        static public final String COLLAPSE= "btn_dialpad_collapse";
    }

    /**
     * Three page ids (contact, jegocontact, contactsearch), with button ids prefixed btn_contact_
     * or btn_contactsearch_.
     */
    public class EventContact {
        static public final String PAGE_CONTACTPAGE = "contact";
        static public final String PAGE_JEGOCONTACT = "jegocontact";
        static public final String PAGE_CONTACT_SEARCH = "contactsearch";
        static public final String SEARCHBAR = "btn_contact_searchbar";
        static public final String DETAILS = "btn_contact_details";
        static public final String ADDCONTACT = "btn_contact_addcontact";
        static public final String CONTACTSEARCH_DETAILS = "btn_contactsearch_details";
        static public final String CONTACTSEARCH_CANCEL = "btn_contactsearch_cancel";
    }

    /**
     * Registration flow ids: five page ids all beginning with reg, and button ids made of
     * btn_reg_, then the page, then the action, such as btn_reg_vcode_retry.
     */
    public class EventReg {
        static public final String PAGE_PHONENO = "reg_phoneno";
        static public final String PAGE_EMAIL = "reg_email";
        static public final String PAGE_VCODE= "reg_vcode";
        static public final String PAGE_CONFPHONENO = "reg_confphoneno";
        static public final String PAGE_REG = "reg";
        static public final String PHONENO_NEXT= "btn_reg_phoneno_next";
        static public final String CONFPHONENO_OK= "btn_reg_confphoneno_ok";
        static public final String CONFPHONENO_EDIT = "btn_reg_confphoneno_edit";
        static public final String PHONENO_COUNTRY = "btn_reg_phoneno_country";
        static public final String VCODE_NEXT = "btn_reg_vcode_next";
        static public final String VCODE_RETRY = "btn_reg_vcode_retry";
        static public final String VCODE_BACK = "btn_reg_vcode_back";
        static public final String EMAIL_NEXT = "btn_reg_email_next";
        static public final String EMAIL_CS = "btn_reg_email_cs";
    }
}
