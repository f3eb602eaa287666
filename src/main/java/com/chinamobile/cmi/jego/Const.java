/*
 * Collects the app's shared constants in one holder: broadcast action strings, intent-extra and
 * preference keys, numeric codes for modules, call kinds, statuses and request codes, file paths,
 * and size and time limits. Most members are static final primitives or Strings with compile-time
 * constant values, so the compiler copies each value into every class that uses it, and changing
 * one means recompiling those users. Four operator-type codes are instead computed when the class
 * initializes, from MessageType ordinals. A group of non-final static fields acts as mutable state
 * shared by the whole process. Two nested enums, CallType and CallAction, pair each constant with
 * a fixed int code.
 */
package com.chinamobile.cmi.jego;

import com.chinamobile.cmi.jego.bean.message.MessageType;

/**
 * Every member is static: constant fields, a few mutable static fields, and two nested enums,
 * which are implicitly static. No constructor is declared, so the compiler supplies a public
 * no-argument one, but no member reads instance state.
 */
public class Const {

    /**
     * Each of these six keys holds a value identical to its own field name, so the name in code
     * and the stored key read the same.
     */
    public static final String ACCOUNT_PACKAGELIST = "ACCOUNT_PACKAGELIST";

    public static final String ACCOUNT_BUNDLE_PACKAGELIST = "ACCOUNT_BUNDLE_PACKAGELIST";

    public static final String ACCOUNT_PACKAGEINFO = "ACCOUNT_PACKAGEINFO";

    public static final String ACCOUNT_BUNDLE_PACKAGEINFO = "ACCOUNT_BUNDLE_PACKAGEINFO";

    public static final String QUERY_ALL_PACKAGES = "QUERY_ALL_PACKAGES";

    public static final String QUERY_USER_PACKAGES = "QUERY_USER_PACKAGES";

    /**
     * Not final, unlike the keys around it, so any class can reassign it at run time and every
     * reader in the process sees the change; callers read it from this class instead of having the
     * value copied into them.
     */
    public static String PRICE_PLANS_VERSION = "pricePlansVersion";

    /**
     * Signature permission (declared and held in the manifest) that receivers of the app's own broadcast actions
     * require of the sender, so that only this app can send them those actions.
     */
    public static final String PERMISSION_INTERNAL_BROADCAST = "com.chinamobile.cmi.jego.permission.INTERNAL_BROADCAST";

    /**
     * Action strings from here on mostly share the com.chinamobile.cmi.jego prefix; intent filters
     * match the action text exactly, so sender and receiver must both use the same constant.
     */
    public static final String ACTION_LOGIN_START = "com.chinamobile.cmi.jego.login.start";

    public static final String ACTION_LOGIN_SUCCESS = "com.chinamobile.cmi.jego.login.success";

    public static final String ACTION_LOGIN_FINISH = "com.chinamobile.cmi.jego.login.finish";

    public static final String ACTION_LOGOUT = "com.chinamobile.cmi.jego.logout.success";

    public static final String ACTION_OPTIONQUERY = "com.chinamobile.cmi.jego.action_sharefile_optionquery";

    public static final String ACTION_PRECENSE_INTIALIZE_FINISH = "com.chinamobile.cmi.jego.precense_intialize_finish";

    public static final String URL_DATA_STRING = "URL_DATA_STRING";

    public static final String ACTION_REG_FAILED = "com.chinamobile.cmi.jego.reg.failed";

    public static final String ACTION_APPLY_ADD_BUDDY = "com.chinamobile.cmi.jego.apply_add_buddy";

    public static final String ACTION_ADD_BUDDY_FINISH = "com.chinamobile.cmi.jego.add_buddy_finish";

    public static final String ACTION_ADD_BLACK_FINISH = "com.chinamobile.cmi.jego.add_black_finish";

    public static final String ACTION_REMOVE_BUDDY_FINISH = "com.chinamobile.cmi.jego.remove_buddy_finish";

    public static final String ACTION_CHANGE_BUDDY_FINISH = "com.chinamobile.cmi.jego.change_buddy_finish";

    public static final String ACTION_REMOVE_BLACK_FINISH = "com.chinamobile.cmi.jego.remove_black_finish";

    public static final String ACTION_LOAD_BLACK_FINISH = "com.chinamobile.cmi.jego.load_black_finish";

    public static final String ACTION_LOAD_BUDDY_FINISH = "com.chinamobile.cmi.jego.load_buddy_finish";

    public static final String ACTION_FINISH_LOGINACTIVITY = "com.chinamobile.cmi.jego.finish.loginactivity";

    public static final String ACTION_FINISH_LOGOACTIVITY = "com.chinamobile.cmi.jego.finish.logoactivity";

    public static final String REMOVE_BUDDY_NAME = "remove_buddy_name";

    public static final String NETWORK_RESTRAIN_REASON = "network_restrain_reason";

    public static final String LOGIN_FAILED = "login_failed";

    public static final String START_FROM_PREFERENCE = "START_FROM_PREFERENCE";

    /**
     * Unlike the prefixed actions around them, these two values carry no package prefix; each
     * value is just its own field name.
     */
    public static final String ACTION_STRANGER_UPDATE = "ACTION_STRANGER_UPDATE";

    public static final String ACTION_MAY_KNOW_PEOPLE_UPDATE = "ACTION_MAY_KNOW_PEOPLE_UPDATE";

    public static final String ACTION_SERVICE_BUSY = "com.chinamobile.cmi.jego.server_busy";

    public static final String ACTION_SERVICE_RETURN_CODE = "com.chinamobile.cmi.jego.service_return_code";

    public static final String ACTION_NETWORK_RESUME = "com.chinamobile.cmi.jego.network_resume";

    public static final String ACTION_SHOW_PROGRESS_DIALOG = "com.chinamobile.cmi.jego.show_progress_dialog";

    public static final String ACTION_DISMISS_PROGRESS_DIALOG = "com.chinamobile.cmi.jego.dismiss_progress_dialog";

    public static final String ACTION_TERM_CALL = "com.chinamobile.cmi.jego.action_term_call";

    public static final String ACTION_ICON_CHANGE = "com.chinamobile.cmi.jego.icon_change";

    public static final String ACTION_ADD_BUDDY_MESSAGE_SEND_OK = "com.chinamobile.cmi.jego.action_add_buddy_message_send_ok";

    public static final String ACTION_CONTACT_ENTERED = "com.chinamobile.cmi.jego.contact.entered";

    public static final String ACTION_CONTACT_LIST_ADD = "com.chinamobile.cmi.jego.contact_list_add";

    public static final String ACTION_CONTACT_ADD = "com.chinamobile.cmi.jego.contact_add";

    public static final String ACTION_CONTACT_ADD_OTHER = "com.chinamobile.cmi.jego.contact_add_other";

    public static final String ACTION_REJECT_BUDDY_OK = "com.chinamobile.cmi.jego.action_reject_buddy_ok";

    public static final String ACTION_REMOVE_BUDDY_OK = "com.chinamobile.cmi.jego.action_remove_buddy_ok";

    public static final String STOP_VIDEO_SHARE = "com.chinamobile.cmi.jego.action_STOP_VIDEO_SHARE";

    public static final String IMAGE_SHOW = "com.chinamobile.cmi.jego.share.image";

    public static final String LOCATION_SHOW = "com.chinamobile.cmi.jego.share.location";

    /**
     * Menu item ids run 10000 here, then 10001 for IM_ADD_CHAT_MENU and 10002 for
     * IM_DELETE_CHAT_MENU further down, so a single switch on the item id can tell them apart.
     */
    public static final int ID_MENU_SETTING = 10000;

    /**
     * In both frame sizes the width is below the height (288 by 352, and 240 by 320), so each pair
     * describes a portrait frame; swapping the values of a pair rotates any size built from it.
     */
    public static final int CIF_WIDTH = 288;

    public static final int CIF_HEIGHT = 352;

    public static final int QVGA_WIDTH = 240;

    public static final int QVGA_HEIGHT = 320;

    public static final int VIDEO_PREFER_SIZE = 2;

    public static final String BUSINESS_REG = "REG";

    public static final String BUSINESS_IM = "IM";

    public static final String BUSINESS_CALL = "CALL";

    public static final String BUSINESS_PRES = "PRES";

    public static final String BUSINESS_BDY = "BDY";

    public static final String BUSINESS_GEN = "GEN";

    public static final String BUSINESS_VS = "VS";

    public static final String BUSINESS_FT = "FT";

    public static final String BUSINESS_OPT = "OPT";

    public static final String BUSINESS_PTT = "PTT";

    public static final String BUSINESS_GRP = "GRP";

    public static final String BUSINESS_LOCATION = "Location";

    public static final String BUSINESS_IS = "IS";
    
	public static final String KEY_CALLLOG_DETAIL_FLAG = "key_calllog_detail_flag";
	
	public static final String KEY_MISSEDCALL_FLAG = "key_missedCall_flag";

    /**
     * VELOCITY_X (a float) and DISTANCE_X (an int) are not final, so any class can change them at
     * run time and the change is seen process-wide; they are read from this class each time
     * instead of being copied into callers.
     */
    public static float VELOCITY_X = 50;

    public static int DISTANCE_X = 20;

    /**
     * Module codes run from 0 to 17 with no gaps or repeats, so each one can index an 18-entry
     * array or serve as a switch label.
     */
    public static final int RCS_VOCS_MODULE = 0;

    public static final int RCS_VOIP_MODULE = 1;

    public static final int RCS_VIDEO_OVER_IP_MODULE = 2;

    public static final int RCS_PRESENCE_MODULE = 3;

    public static final int RCS_SHARE_ALONE_MODULE = 4;

    public static final int RCS_SHARE_BASE_IM_MODULE = 5;

    public static final int RCS_SHARE_BASE_CALL_MODULE = 6;

    public static final int RCS_IM_MODULE = 7;

    public static final int RCS_SMS_MODULE = 8;

    public static final int RCS_FT_MODULE = 9;

    public static final int RCS_LS_MODULE = 10;

    public static final int RCS_NAB_MODULE = 11;

    public static final int RCS_VOPS_MODULE = 12;

    public static final int RCS_CROSS_DOMAIN_CALL = 13;

    public static final int RCS_IN_DOMAIN_CALL = 14;

    public static final int RCS_IN_DOMAIN_CALLIN = 15;

    public static final int RCS_CROSS_DOMAIN_CALLIN = 16;

    public static final int RCS_VIDEO_OVER_IP_CALLIN = 17;

    /**
     * AUDIO_CALL and VIDEO_CALL equal the codes of CallType.AUDIO and CallType.VIDEO, so ints from
     * either source compare equal; CallType.CS (3) has no matching int constant here.
     */
    public static final int AUDIO_CALL = 1;

    public static final int VIDEO_CALL = 2;

    public static final String OTHER_CONTENTFORRECOMMENDINGSERVICE = "app";

    /**
     * Not compile-time constants: ordinal() runs when Const is initialized, so the value follows
     * the declaration order of MessageType and shifts if its constants are reordered. For the same
     * reason these four fields cannot serve as switch case labels, and initializing Const also
     * initializes MessageType.
     */
    public static final int OPERATOR_TYPE_IM = MessageType.IM.ordinal();

    public static final int OPERATOR_TYPE_MSG = MessageType.SMS.ordinal();

    /**
     * These fixed codes, 13 to 18, sit in the same OPERATOR_TYPE group as the ordinal-based codes.
     * Unlike those, they are constant expressions and can serve as case labels.
     */
    public static final int OPERATOR_TYPE_CALL = 13;

    public static final int OPERATOR_TYPE_FAVORITE = 14;

    public static final int OPERATOR_TYPE_IMAGE_SHARE = 15;

    public static final int OPERATOR_TYPE_VIDEO_SHARE = 16;

    public static final int OPERATOR_TYPE_IP_CALL = 17;

    public static final int OPERATOR_TYPE_V_CALL = 18;

    public static final int OPERATOR_TYPE_FILE_TRANSFER = MessageType.Share.ordinal();

    public static final int OPERATOR_TYPE_IMAGE_SHARE_TRANSFER = MessageType.ImageShare.ordinal();

    public static final int RCS_NOTIFYCATION_ID = 8888;

    public static final int Notification_UPGRADE_ID = 10;

    public static final int SHWO_TIMER = 11111;

    /**
     * The three image-source codes (1, 2, 3) are not final, so they are not constant expressions:
     * any class can reassign them, and they cannot serve as case labels.
     */
    public static int IMAGE_FROM_VOCS = 1;

    public static int IMAGE_FROM_VOPS = 2;

    public static int IMAGE_FROM_IM = 3;

    public static final int MAX_MISSED_NUMBER = 99;

    /**
     * Gives each call kind an int code that does not depend on declaration order. getType()
     * returns the code, and valueOf(int) maps a code back to its constant.
     */
    public enum CallType {
        AUDIO(1), VIDEO(2), CS(3);

        /**
         * Assigned by the constructor for each constant; for example, VIDEO stores 2, which
         * getType() then returns.
         */
        int type;

        private CallType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with a lookup by code; for example, 3
         * returns CS. Any code other than 1, 2 or 3 reaches the default branch, and the method
         * returns null instead of throwing, so callers must check for null before using the
         * result.
         */
        public static CallType valueOf(int type) {
            CallType t = null;
            switch (type) {
            case 1:
                t = CallType.AUDIO;
                break;
            case 2:
                t = CallType.VIDEO;
                break;
            case 3:
                t = CallType.CS;
                break;
            default:
                break;
            }
            return t;
        }
    }

    /**
     * Pairs each call direction or outcome with an int code from 1 to 4. Unlike CallType, it has
     * no lookup from code back to constant, so turning a stored int into a CallAction means
     * scanning values().
     */
    public enum CallAction {
        INCOMING(1), OUTGOING(2), MISSEDCall(3), MISVIOCEMAIL(4);

        private int action;

        private CallAction(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }
    }

    public final static String KEY_CALLLOG = "key_calllog";

    public final static String KEY_CALLLOG_COUNT = "key_calllog_count";

    public final static String KEY_CALLLOG_CUR_CONTACT_NAME = "key_calllog_cur_contact_name";

    public final static String KEY_CALLLOG_DATE = "key_calllog_date";

    public final static String KEY_IM_CONTACT = "key_im_content_info";

    public final static String KEY_CONTACT = "key_content_info";

    public final static String KEY_BUDDY = "key_buddy_info";

    public final static String KEY_PHONE = "key_phone";

    public final static String KEY_PHONES = "key_phones";

    public final static String KEY_IS_NEW_CONTACT = "is_new_contact";

    public final static String KEY_VOICE_MAIL_NUM = "key_voice_mail_num";
    
    public static final String KEY_CONTACT_ID="key_contact_id";

    /**
     * These three values repeat the codes of CallAction INCOMING, OUTGOING and MISSEDCall (1, 2,
     * 3), so ints from either source compare equal.
     */
    public static final int INCOMING_CALL = 1;

    public static final int OUTGOING_CALL = 2;

    public static final int MISSING_CALL = 3;

    public static final int MISSING_UNREAD = 0;

    /**
     * Lifecycle markers increase in the order Android calls the activity callbacks, from onCreate
     * (0) to onDestroy (5), with -1 before any of them. Because of this, states can be compared by
     * order; for example, a value of at least ACTIVITY_PAUSE (3) lies past the resumed state.
     */
    public static final int ACTIVITY_DEFAULT = -1;

    public static final int ACTIVITY_CREATE = 0;

    public static final int ACTIVITY_START = 1;

    public static final int ACTIVITY_RESUME = 2;

    public static final int ACTIVITY_PAUSE = 3;

    public static final int ACTIVITY_STOP = 4;

    public static final int ACTIVITY_DESTROY = 5;

    public static final String SYSTEM_CONTACT_PHONE = "+8675500000000";

    public static final String MAY_KNOW_CONTACT = "MAYKNOWCONTACT";

    public static final String MAY_KNOW_CONTACT_SEARCH_NAME = "MAY_KNOW_CONTACT_SEARCH_NAME";

    public static final int FROM_MAY_KNOW_PEOPLE = 1;

    public static final String SYSTEM_CONTACT_NAME = "RCS Service";

    public static final String CALL_ANONYMOUS_INVALID = "Anonymous@Anonymous.invalid";

    public static final String GROUP_NAME_STRANGER = "STRANGER";

    public static final int STRANGER_CONTACT_ID = -1;

    /**
     * Origins 0 to 3 here continue with IM_FROM_FOWARD_MSG (4) further down, so a new origin needs
     * a value not yet used in that run.
     */
    public static final int IM_FROM_CONTACT = 0;

    public static final int IM_FROM_EXIST_CONVERSATION = 1;

    public static final int IM_FROM_ADD_PARTICIPANT = 2;

    public static final int IM_FROM_CONVERSATION_ADD_ENTRY = 3;

    public static final String IM_FROM_WHERE = "im_from_where";

    public static final String IM_IS_TRASH_TAG = "im_isTrash_tag";

    public static final String KEY_PARTICIPANT_ARRAY = "key_participant_array";

    public static final String TYPE_SMS = "type_sms";

    public static final int INIT_SIZE = 200;

    public static final int ALTER_MULTIPLE = 7;

    /**
     * These fifteen int codes are used as given. All of them differ from one another, and ORG_NAME
     * is the only small one.
     */
    public static final int NAME_FULL = 83886080;

    public static final int LUID = 50331648;

    public static final int I_OPER = 33554432;

    public static final int EMAIL_WORK = 167772162;

    public static final int TEL_CELL = 134217730;

    public static final int TEL_VIDEO = 134217732;

    public static final int TEL_FAX = 134217736;

    public static final int TEL_WORK = 134217744;

    public static final int TEL_HOME = 134217760;

    public static final int ORG_NAME = 1;

    public static final int ORG_UNIT = 201326594;

    public static final int TITLE = 218103808;

    public static final int BIRTHDAY = 150994945;

    public static final int ADDRESS_STREET = 117440528;

    public static final int ADDRESS_HOME = 117440768;

    // version

    public static final String CUR_VERSION = "V0.1.6.3-02230011";

    public static final String ABOUT_VERSION = "Ver 1.6.3";

    public static final String INTERNAL_VERSION = "V100R003C00LHK160B025";

    public static final String DEFAULT_VERSION = "V1.2.1.25-00000000";

    public static final String SHORTCUT_VERSION = "V1.5.0.0-02230015";

    /**
     * Belongs to the FROMWORK group declared further down, where it fills the gap between
     * FROMWORK_RCS_AND_RCS_E (2) and FROMWORK_MAX (4).
     */
    public static final int FROMWORK_VOBB = 3;

    /**
     * 5060 is the standard SIP port. The field is a long, so assigning it to an int needs an
     * explicit cast.
     */
    public static final long DefaultSipPort = 5060;

    /**
     * These flags are compile-time constant booleans, so the compiler folds them into every class
     * that uses them, and a branch guarded by one is decided at build time. Flipping a flag takes
     * effect only after its users are recompiled.
     */
    public static final boolean bOmaRcs = false;

    public static final boolean bOmaIm = true;

    public static final boolean bCpim = false;

    public static final boolean bSmsInd = false;

    public static final boolean isShowMemoryInfo = false;

    public static final boolean isSingleVOPS = true;

    public static final boolean isUseNickName = false;

    /**
     * 10 * 60 * 1000 gives 600000 milliseconds, which is ten minutes.
     */
    public static final int AUTO_PRINT_MEMORYINFO_TIME = 10 * 60 * 1000;

    public static final String accountSharedPreName = "account";

    public static final String accountShowEdit = "useraccount";

    public static final String areacodeSharedPreName = "code";

    public static final String loginSharedPreName = "areacode";

    public static final String loginCountry = "loginCountry";

    public static final String loginCountryAbbre = "loginContryAbbre";

    public static final String loginCountryInt = "countryint";

    /**
     * Digit and sign strings used to build or strip number prefixes; '+' and '00' are the two
     * common spellings of the international prefix. PLUS and ADD_SIGN further down hold the same
     * '+'.
     */
    public static final String zero = "0";

    public static final String plus = "+";

    public static final String doubleZero = "00";

    public static final int CONT_PER_PAGE = 50;

    public static final String CHINA_COUNTRY_CODE = "+86";

    /**
     * Milliseconds: 180 * 1000 gives 180000, three minutes, the same number MIN_MSG_INTERVAL holds
     * as an int. The long type keeps arithmetic with System.currentTimeMillis() in long.
     */
    public static final long KEEP_ALIVE_CIRCLE = 180 * 1000;

    public static final int MIN_MSG_INTERVAL = 180000;

    // seconds of one day

    public static final long ONE_DAY_TIME = 24 * 60 * 60;

    /**
     * Counted in seconds (60 * 60 = 3600), like ONE_DAY_TIME above (24 * 60 * 60 = 86400), and
     * unlike the millisecond values KEEP_ALIVE_CIRCLE and AUTO_PRINT_MEMORYINFO_TIME. Both
     * products are computed as ints and then widened to long.
     */
    public static final long ONE_HOUR_TIME = 60 * 60;

    public static final boolean isRCSIM = false;

    /**
     * CONF_PATH is declared further down, and a forward reference by simple name would not
     * compile, so it is written as Const.CONF_PATH. CONF_PATH is a constant expression, so the
     * value is fixed at compile time: WORK_PATH + '/' + ASSETS_DIR + '/param' gives
     * data/data/com.chinamobile.cmi.jego/conf/param.
     */
    public static final String PARAM_PATH = Const.CONF_PATH + "/param";

    /**
     * Written out as a literal instead of being built from CONF_PATH, so a change to WORK_PATH or
     * ASSETS_DIR does not carry over to this path.
     */
    public static final String PARAM_PLIST_PATH = "data/data/com.chinamobile.cmi.jego/conf/param.plist";

    public static final String KEEPALIVE = "keepalive";

    public static final String SERVICE_RETURN_CODE = "register_return_code";

    public static final String SERVICE_RETURN_MSG = "register_return_msg";

    public static final String REGISTER_LAST_USER_NAME = "register_last_user_name";

    public static final String REGISTER_USER_NAME = "register_user_name";

    public static final String RESET_USER_NAME = "reset_user_name";

    public static final String REGISTER_LAST_USER_COUNTRY_CODE = "register_last_user_countrycode";

    public static final String REGISTER_LAST_USER_COUNTRY_CODE_ABBRE = "register_last_user_countrycode_abbre";

    public static final String REGISTER_USER_COUNTRYCODE = "register_user_countrycode";

    public static final String REGISTER_USER_COUNTRYCODE_ABBRE = "regsiter_countrycode_abbre";

    public static final String REGISTER_USER_PASSWORD = "register_user_password";

    public static final String CHANGE_PASSWORD_ACCOUNT = "change_password_account";

    public static final String RESET_USER_PASSWORD = "reset_user_password";

    public static final String EXPERIENCE_REGISTER_ACCOUNT = "experience_account";

    public static final String EXPERIENCE_REGISTER_COUNTRYCODE = "experience_countrycode";

    public static final String EXPERIENCE_REGISTER_COUNTRYCODE_ABBRE = "experience_countrycode_abbre";

    public static final String IS_FROM_REGISTER = "is_from_register";

    public static final int NO_MODE = -1;

    /**
     * Read flags are 0 for unread and 1 for read, matching MISSING_UNREAD (0) above; NO_MODE (-1)
     * lies outside both.
     */
    public static final int UN_READ = 0;

    public static final int IS_READ = 1;

    /**
     * Holds the same text as KEY_IS_SENDER further down, so both names address the same entry in
     * any Bundle or preferences map.
     */
    public static final String IS_SENDER = "is_sender";

    public static final String CONVERSATION_ID = "conversation_id";

    public static final String MESSAGE_ID = "message_id";

    public static final String SENDERURI = "senderuri";

    /**
     * A header line followed by CRLF CRLF. The empty line ends the header block, so text appended
     * directly after it forms the body.
     */
    public static final String CONTENTTYPE = "Content-Type: text/plain\r\n\r\n";

    // HOMEPAGE related Data
    public static final int HOMEPAGE_DELETE_NUMBER = 150;

    public static final int HOMEPAGE_LAST_NUMBER = 10;

    /**
     * Sync mode codes are not contiguous (200, 201, 203), so they cannot index an array by offset.
     */
    public static final int CLIENT_SYNCH = 203;

    public static final int TWO_WAY = 200;

    public static final int SLOW_SYNCH = 201;

    public static final String TYPE_MSG = "msg";

    public static final String TYPE_IM = "im";

    /**
     * List operation codes run from 0 to 3. TYPE_IM_ADDTO (3) further down has the same value as
     * TYPE_TRUSH, so one switch cannot use both as case labels.
     */
    public static final int TYPE_ADDTO = 0;

    public static final int TYPE_DISPLAY = 1;

    public static final int TYPE_REMOVEFROM = 2;

    public static final int TYPE_TRUSH = 3;

    /**
     * ADD, DELETE and MODIFY (0, 1, 2) form their own set; ADD_NEW_CONTACT and ADD_EXIST_CONTACT
     * just below reuse 0 and 1.
     */
    public static final int ADD = 0;

    public static final int DELETE = 1;

    public static final int MODIFY = 2;

    public static final int ADD_NEW_CONTACT = 0;

    public static final int ADD_EXIST_CONTACT = 1;

    public static final String ADDED_INVITE_CONTACT = "added_invited_contact";

    public static final String ADDED_INVITE_ID = "added_invited_id";

    public static final String ADDED_INVITE_BUNDLE_ID = "added_invited_bundle_id";

    /**
     * This action and the two PROMPTSYNC actions use a package prefix other than the app's own, so
     * their receivers must register exactly these strings.
     */
    public static final String UPDATE_BROADCASTRECEIVER = "com.archermind.contactslist.Update";

    public static final String ACTION_DM_CANCEL_UPGRADE = "com.chinamobile.cmi.jego.dm_cancel_upgrade";

    public static final String PROMPTSYNC_OK = "com.archermind.contactslist.promptsync_ok";

    public static final String PROMPTSYNC_FAIL = "com.archermind.contactslist.promptsync_fail";

    /**
     * The int results 301 and 302 pair with the PROMPTSYNC_OK and PROMPTSYNC_FAIL action strings
     * above.
     */
    public static final int PROMPT_SYNC_OK = 301;

    public static final int PROMPT_SYNC_FAIL = 302;

    public static final String CONTACT_ID = "contact_id";

    public static final String CONTACT_URI = "contact_uri";

    public static final String FRIEND_URI = "friend_uri";

    public static final String DEVICE_U8800 = "u8800";

    public static final String BUILD_MODEL_MI_3 = "MI 3";

    public static final String EXTRA_RPG_CB_CODE = "com.chinamobile.cmi.jego.rpg_cb_code";

    public static final int FLAG_RPG_ACCESS_FROM_QUERY = 1;

    public static final String EXTRA_CFDS = "com.chinamobile.cmi.jego.cfds";

    public static final String EXTRA_SELECTED_CFDS = "com.chinamobile.cmi.jego.selected_cfds";

    public static final String EXTRA_CLNGS = "com.chinamobile.cmi.jego.clngs";

    public static final String EXTRA_CURRENT_CLNG = "com.chinamobile.cmi.jego.current_clng";

    public static final String EXTRA_TEMP_CFDS = "com.chinamobile.cmi.jego.temp_cfds";

    public static final String EXTRA_EFFECTIVE_CLNG = "com.chinamobile.cmi.jego.effective_clng";

    public static final String ACTION_QUERY_CFD = "com.chinamobile.cmi.jego.query_cfd";

    public static final String ACTION_CHANGE_CFD = "com.chinamobile.cmi.jego.change_cfd";

    public static final String ACTION_QUERY_CLNG = "com.chinamobile.cmi.jego.query_clng";

    public static final String ACTION_CHANGE_CLNG = "com.chinamobile.cmi.jego.change_clng";

    public static final String ACTION_FINISH_ABILITYQUERYSERVICE = "com.chinamobile.cmi.jego.finishAbilityQueryservice";

    // DM
    public static final int DM_MODE_CLOSE = 0;

    /**
     * DM modes: DM_MODE_CLOSE (0) just above, then OMA (1) and HTTP (2).
     */
    public static final int DM_MODE_OMA = 1;

    public static final int DM_MODE_HTTP = 2;

    /**
     * DM_NO_NEED_UPGRADE_FLAG and DM_NON_FORCE_UPGRADE_FLAG both hold 0, so a flag of 0 matches
     * either one; only DM_FORCE_UPGRADE_FLAG (1) stands apart.
     */
    public static final int DM_NO_NEED_UPGRADE_FLAG = 0;

    public static final int DM_NON_FORCE_UPGRADE_FLAG = 0;

    public static final int DM_FORCE_UPGRADE_FLAG = 1;

    public static final String RCS_SERVICE_EMAIL = "service@mail.example";

    public static final String RCS_SERVICE_PHONE = "+86 755 00000000";

    public static final String BOSS_SERVER_ADDRESS = "www.boss-server.example";

    /**
     * DM start results: 0 for success, 1 for a parameter error, and failures in the 400 to 499
     * band, with 499 for an unknown error. A range check of 400 to 499 covers every failure except
     * DM_FAILED_INIT_PARAM_ERROR.
     */
    public static final int DM_START_SUCCESS = 0;

    public static final int DM_FAILED_INIT_PARAM_ERROR = 1;

    public static final int DM_FAILED_REG_FAILED = 400;

    public static final int DM_FAILED_CONN_DMS = 401;

    public static final int DM_FAILED_LOAG_CONF = 402;

    public static final int DM_FAILED_UNKNOWN_ERROR = 499;

    /**
     * Upload and observer command codes share one int space. The values 0, 1, 7, 8 and 9 are all
     * distinct, so one switch can dispatch them.
     */
    public static final int SERVER_UPLOAD = 0;

    public static final int START_LOG_UPLOAD = 9;

    public static final int START_RAWCONTACT_OBSERVER = 8;

    public static final int STOP_RAWCONTACT_OBSERVER = 7;

    public static final int AUTO_UPLOAD = 1;

    /**
     * DM_UPLOAD_MODE aliases SERVER_UPLOAD (0), and CRASH_UPLOAD_MODE aliases AUTO_UPLOAD (1).
     * Both are constant expressions, so callers receive the literal value at compile time.
     */
    public static final int DM_UPLOAD_MODE = SERVER_UPLOAD;

    public static final int CRASH_UPLOAD_MODE = AUTO_UPLOAD;

    /**
     * The upload outcomes 900, 902 and 952 differ from each other and from the DM start codes.
     */
    public static final int UPLOAD_SUCCESS = 900;

    public static final int UPLOAD_FAILED = 952;

    public static final int UPLOAD_LOG_CANCELED = 902;

    public static final int INSTALL_COMPLETE = 0;

    public static final String EXTRA_DM_START_STATUS = "extraDMStartStatus";

    public static final String EXTRA_DM_UPGRADE_INFO = "extraDmUpgradeInfo";

    public static final String EXTRA_DM_UPLOAD_LOG_URL = "extraDmUploadLogUrl";

    public static final String UPLOAD_NEED_FEEDBACK_FLAG = "upload_need_feedback_flag";

    /**
     * A mutable String that starts as '0'. Any class may replace it, and every reader in the
     * process then sees the new value.
     */
    public static String dmBACK = "0";

    public static final String UPLOAD_RESULT = "upload_result";

    public static final String UPLOAD_FLAG = "upload_flag";

    public static final String UPLOAD_REASON = "upload_reason";

    public static final String UPLOAD_TYPE = "extraUploadType";

    public static final String ACTION_DM_UPLOAD = "com.chinamobile.cmi.jego.dm_upload";

    public static final String ACTION_DM_PARAM_CHANGED = "com.chinamobile.cmi.jego.dm_param_changed";

    public static final String ACTION_UPLOAD_RESULT = "com.chinamobile.cmi.jego.upload.result";

    public static final String ACTION_DM_CANCEL_UPLOAD = "com.chinamobile.cmi.jego.dm_cancel_upload";

    public static final String ACTION_DM_NON_FORCE_UPGRADE = "com.chinamobile.cmi.jego.dm_need_upgrade";

    public static final String ACTION_DM_FORCE_UPGRADE = "com.chinamobile.cmi.jego.dm_force_upgrade";

    public static final String ACTION_DM_UPLOAD_LOG = "com.chinamobile.cmi.jego.dm_upload_log";

    /**
     * The only upload or DM action here whose package prefix is not com.chinamobile.cmi.jego, so
     * it has to be matched by its full string.
     */
    public static final String ACTION_UPLOAD_RESULT_UI_UPGRADE = "com.huawei.rcs.upload.result.ui.upgrade";

    public static final String ACTION_DM_NO_NEED_UPGRADE = "com.chinamobile.cmi.jego.dm_no_need_upgrade";

    public static final String ACTION_DM_START_FAILED = "com.chinamobile.cmi.jego.dm_start_failed";

    public static final String ACTION_FORCED_LOGOUT = "com.chinamobile.cmi.jego.forced_logout";

    public static final String ACTION_DM_START_SUCCESS = "com.chinamobile.cmi.jego.dm_start_success";

    public static final String ACTION_NO_AVAILABLE_NETWORK = "com.chinamobile.cmi.jego.no_available_network";

    public static final String CALL_FORWARD_NUMBER_DEFAULT = "Disabled";

    /**
     * Sizes in bytes: 20 * 1024 * 1024 gives 20971520 (20 MiB), and 5 * 1024 * 1024 gives 5242880
     * (5 MiB). Both products fit in an int before being widened to long.
     */
    public static final long DM_IM_FT_MAXSIZE = 20 * 1024 * 1024;

    public static final long DM_IM_FT_WARNSIZE = 5 * 1024 * 1024;

    public static final long DM_IM_SP_MAXSIZE = 0;

    /**
     * Each of the request codes 10 and 12 to 18 appears once, so onActivityResult can dispatch on
     * them; 11 is not used in this group.
     */
    public static final int REQUEST_CODE_RECORD = 13;

    public static final int REQUEST_CODE_BROWSEFILE = 10;

    public static final int REQUEST_CODE_IMAGE_CAMERA = 15;

    public static final int REQUEST_CODE_IMAGE_GALLERY = 14;

    public static final int REQUEST_CODE_IMAGE_CONFIRMED = 18;

    public static final int REQUEST_CODE_BROWSE_VIDEO = 12;

    public static final int REQUEST_CODE_VIDEO_SHARE = 16;

    public static final int REQUEST_CODE_LOCATION = 17;

    public static final String NAB_DOWN_LOAD = "NAB_DOWN_LOAD";

    public static final String NAB_UP_LOAD = "NAB_UP_LOAD";

    public static final String CURRENT_MONEY_RECEIVER = "CURRENT_MONEY_RECEIVER";

    public static final String CURRENT_PAY_FREE_MONEY_RECEIVER = "CURRENT_PAY_FREE_MONEY_RECEIVER";

    /**
     * A relative folder name. ASSETS_PARAM_DIR and CONF_PATH both build on it, so renaming it
     * moves both the asset lookup and the on-device conf path.
     */
    public static final String ASSETS_DIR = "conf";

    public static final String ASSETS_PARAM_DIR = ASSETS_DIR + "/param";

    public static final String WORK_PATH = "data/data/com.chinamobile.cmi.jego";

    /**
     * Evaluates to data/data/com.chinamobile.cmi.jego/conf, and PARAM_PATH earlier is built from
     * it.
     */
    public static final String CONF_PATH = WORK_PATH + "/" + ASSETS_DIR;

    public static final String SETTING_CONFIG_FLAG = "setting_config_flag";

    public static final String UPLOAD_CONFIG_FLAG = "upload_config_flag";

    public static final String EXCEPTION_LAUNCHED = "exception_launched";

    public static final String EXCEPTION_LAUNCHED_FLAG = "exception_launched_flag";

    public static final String NEED_DELETE_CONFIG_FLAG = "need_delete_config_flag";

    public static final String ASSETS_COUNTRY_CODE_SOURCE_PATH = "countrycodesource.txt";

    public static final String SETTING_PREFERENCE = "_preference";

    public static final String PROFILESBASEDIR = "profiles";

    /**
     * Evaluates to data/data/com.chinamobile.cmi.jego/app_profiles/provisions.xml. The app_ prefix
     * matches the folder Android's Context.getDir creates for the name PROFILESBASEDIR.
     */
    public static final String PROVISION_PATH = WORK_PATH + "/app_" + PROFILESBASEDIR + "/provisions.xml";

    public static final String skinConfigFileName = "skinconfig.xml";

    public static final long TIP_DELAY_MILLIS = 0;

    public static final long TIP_DURATION_MILLIS = 200;

    public static final String VERSION_TIP = "version_tip";

    public static final String VERSION = "tip_version";

    public static final String TIP_VERSION = "1.2.1.59";

    public static final String VIEW_CONTACT_DETAIL_ID = "view_contact_detail_id";

    public static final String VIEW_PHONE_NUMBER = "view_phone_number";

    public static final String VIEW_STRANGER_DETAIL = "view_stranger_detail_phone";

    public static final String VIEW_FROM_IM = "view_from_im";

    public static final String VIEW_TYPE_CONTACT_LIST = "contact_list";

    public static final String VIEW_TYPE_FAVOR = "favrorite";

    public static final String VIEW_TYPE_BLACK_LIST = "black_list";

    public static final String KEY_DATA = "key_data";

    public static final String KEY_VIEW_TYPE = "key_view";

    public static final String ACTION_UPDATE_BUDDY_INFO_FAILED = "ACTION_UPDATE_BUDDY_INFO_FAILED";

    public static final String ACTION_UPDATE_BUDDY_INFO_AGAIN = "ACTION_UPDATE_BUDDY_INFO_AGAIN";

    public static final String ACTION_UPDATE_BUDDY_INFO_OK = "ACTION_UPDATE_BUDDY_INFO_OK";

    // use for history login name
    public static String loginNameList = "loginNameList_history";

    public static final String PASSWORD = "password";

    /**
     * Password length bounds of 6 and 20; whether they are inclusive is decided by the code that
     * checks them.
     */
    public static final int MIN_LEN = 6;

    public static final int MAX_LEN = 20;

    public static final String CHECKED = "checked";

    public static final String UNCHECKED = "unchecked";

    public static final String INVITE_CONTACT = "invite_contact";

    public static final String KEY_IM_CHAT_PEOPLE = "key_im_chat_people";

    public static final String KEY_SHOW_IM_MEMBER_DETAIL = "key_im_member_detail";

    public static final String KEY_MSG_ID = "key_msg_id";

    public static final String KEY_MSG_TYPE = "key_msg_type";

    public static final String KEY_REMOVE_BLACK = "removeblack";

    public static final String KEY_NEW_PHONES_NUMBER = "key_new_phones_number";

    public static final String NEW_PHONE_LIST = "new_phone_list";

    public static final String KEY_IS_SENDER = "is_sender";

    public static final String KEY_IS_SENDER_OK = "is_sender_ok";

    public static final String KEY_IS_FROM = "is_from_progress";

    public static final String KEY_SHOW_MEMBER = "key_show_member";

    public static final String KEY_IMAGE_SHARE_FROM = "image_from";

    public static final String KEY_CAMERA_SHARE_FROM = "camera_from";

    public static final String KEY_CAMERA_ADAPTER = "key_camera_adapter";

    /**
     * A prefix to which a query value is appended; MAP_HEADER_AND_TAIL is a separate marker
     * string.
     */
    public static final String MAP_HEADER = "http://maps.google.com/?q=";

    public static final String MAP_HEADER_AND_TAIL = "@Loc:@";

    public static final int MAP_COUNT_DOWNLOAD = 10;

    public static final String KEY_LOCATION_CONTENT = "ShareLocationContent";

    public static final String KEY_IMAGE_NAME = "ShareImageFileName";
     

    /**
     * In the transfer event keys, KEY_SHAREID and KEY_IS_SHAREID both hold dwShareId, and
     * KEY_TOTAL_SIZE and KEY_TOTALSIZE both hold dwTotalSize, so each pair reads the same Bundle
     * entry. KEY_RECV_SIZE (recvSize) and KEY_RECVSIZE (dwRecvSize) are different keys.
     */
    public static final String KEY_SESS_ID = "sessId";

    public static final String KEY_STATUS_CODE = "dwStatCode";

    public static final String KEY_TRANSFERID = "dwTrsfId";

    public static final String KEY_SHAREID = "dwShareId";

    public static final String KEY_FILE_NAME = "fileName";

    public static final String KEY_EVENT_CODE = "eventCode";

    public static final String KEY_IS_PCURI = "pcUri";

    public static final String KEY_RECV_SIZE = "recvSize";

    public static final String KEY_RECVSIZE = "dwRecvSize";

    public static final String KEY_SENT_SIZE = "sentSize";

    public static final String KEY_IS_SHAREID = "dwShareId";

    public static final String KEY_TOTAL_SIZE = "dwTotalSize";

    public static final String KEY_TOTALSIZE = "dwTotalSize";

    public static final String KEY_OPERATOR_TYPE = "key_operator_type";

    public static final String KEY_OPERATOR_PHONE = "key_operator_phone";

    public static final String KEY_RECORD_NAME = "recordName";

    public static final String KEY_RECORD_DURATION = "recordDuration";

    public static final String KEY_IS_TRASH = "key_is_trash";

    public static final String KEY_CONVERSATION_CONTETN = "key_conversation_content";

    public static final String KEY_P_CONVERSATION = "messageConversationInfo";

    public static final String KEY_P_MESSAGES = "page_messages";

    public static final String KEY_LAST_LOGIN = "key_last_login";

    public static final String KEY_MAY_KNOW_PEOPLE_ID = "KEY_MAY_KNOW_PEOPLE_ID";

    public static final String IS_FROM_SETTING = "isFromSetting";

    public static final String IS_CRASHED_FLAG = "is_crashed_flag";

    public static final String EDIT_CONTACT_FROM_MENU = "edit_contact_from_menu";

    /**
     * Seconds: 7 * 24 * 3600 gives 604800, which is seven times ONE_DAY_TIME.
     */
    public static final long RCS_CHECK_INTERVAL = 7 * 24 * 3600;

    public static final String CONNECTIVITY_FAILED = "android.net.conn.CONNECTIVITY_FAILED";

    public static final String CONNECTIVITY_SUCCEED = "android.net.conn.CONNECTIVITY_SUCCEED";

    /**
     * Mode codes run from 0 to 3, with -1 for an error, so any value below zero can be tested as a
     * failure.
     */
    public static final int IPSMSMODETYPE_ERROR = -1;

    public static final int IPSMSMODETYPE_RCSSMS = 0;

    public static final int IPSMSMODETYPE_SMSOVERLTE = 1;

    public static final int IPSMSMODETYPE_SMSMSX = 2;

    public static final int IPSMSMODETYPE_SMSRCSE = 3;

    public static final int IM_SMS_MODETYPE_RCS_SMS = 0;

    public static final int IM_SMS_MODETYPE_IP_SMS = 1;

    /**
     * Header fragments for split messages. Each starts with CRLF so it can follow the previous
     * header line; for example, STR_TOTAL_NUM + 3 + STR_CURRENT_SEQ_NUM + 1 yields the lines
     * IPSMSExt.TotalNum: 3 and IPSMSExt.CurrentSeqNum: 1. STR_END_CURRENT_SEQ_NUM closes the block
     * with a blank line and a UTF-8 Content-Type line.
     */
    public static final String STR_TOTAL_NUM = "\r\nIPSMSExt.TotalNum: ";

    public static final String STR_CURRENT_SEQ_NUM = "\r\nIPSMSExt.CurrentSeqNum: ";

    public static final String STR_END_CURRENT_SEQ_NUM = "\r\n\r\nContent-Type: text/plain;charset=UTF-8\r\n";

    public static final int TYPE_SHOW_ALL = 1;

    public static final String IS_FROM_DETAIL = "is_from_detail";

    public static final String FILE_MUTI_CHOOSE = "file_muti_choose";

    public static final String FILE_PATH = "file_path";

    public static final String INVITE_BUDDY_TYPE = "invite_buddy_type";

    public static final int TYPE_IM_ADDTO = 3;

    public static final int TYPE_IM_ADDMEM = 4;

    /**
     * Has no leading CRLF, unlike STR_TOTAL_NUM and STR_CURRENT_SEQ_NUM, so the caller must supply
     * the line break before it.
     */
    public static final String STR_REF_NUM = "IPSMSExt.RefNum: ";

    public static final int NETWORK_MTU = 1200;

    public static final int IMS_SMSPREFERREDOVERIP_CS = 0;

    public static final int IMS_SMSPREFERREDOVERIP_IP = 1;

    public static final String IS_FROM_DM_CHANGE = "is_from_dm_change";

    public static final String INVITE_PHONEIDS = "invite_phoneIds";

    public static final String INVITE_CONTACTIDS = "invite_contactIds";

    public static final String IM_CONTATC = "im_contact";

    public static final String IM_CONTENT = "im_content";

    public static final String IM_NUMBER = "im_number";

    public static final String IM_DISPLAYNAME = "im_displayname";

    public static final String DETAIL_FRIEND_NUMBER = "DETAIL_FRIEND_ID";

    public static final String TERM_CALL_SESSION_ID = "term_call_session_id";

    /**
     * The valid values 0 to 3 (FROMWORK_VOBB, declared earlier, is 3) all lie below FROMWORK_MAX
     * (4); FROMWORK_INVALID (-1) falls outside that range.
     */
    public static final int FROMWORK_RCS = 0;

    public static final int FROMWORK_RCS_E = 1;

    public static final int FROMWORK_RCS_AND_RCS_E = 2;

    public static final int FROMWORK_MAX = 4;

    public static final int FROMWORK_INVALID = -1;

    public static final int RCS_FRIEND = 0;

    public static final int RCS_E_FRIEND = 1;

    /**
     * Under java.util.regex defaults, '.' does not match line terminators, so a tag pair spanning
     * lines matches only with DOTALL. The greedy .* also stretches from the first opening tag to
     * the last closing tag when one string holds several pairs.
     */
    public static final String HTC_MEMO_REGEX = "<HTCData>.*</HTCData>";

    /**
     * Anchored only at the start. With Matcher.find, '123abc' matches on its leading digits, while
     * String.matches requires the whole string to be digits and rejects it.
     */
    public static final String NUMBER_PATTERN = "^[0-9]+";

    /**
     * The four-letter text NULL, not a null reference; calling equals on it with a null argument
     * returns false.
     */
    public static final String NULL = "NULL";

    public static final String PLUS = "+";

    public static final String PREVIOUS = "Previous";

    /**
     * Held as the String '1', not as an int, so it is compared with equals.
     */
    public static final String AUTO_ADD_BUDDY = "1";

    public static final String ADD_RCS_FRIENDS_CONTACT = "add_rcs_friends_contact";

    public static final String SETTING_INPUT_NUMBER = "input_number";

    public static final String FRIEND_TYPE = "friendType";

    public static final String FRIEND_ID = "friendId";

    public static final int IM_ADD_CHAT_MENU = 10001;

    public static final int IM_DELETE_CHAT_MENU = 10002;

    public static final int SEND_SMS = 2;

    public static final int SEND_EMAIL = 1;

    public static final int DOMAINNAME_MULTIPLE = 7;

    // TO
    public static final int TO_URI_MULTIPLE = 3;

    // FROM
    public static final int FROM_URI_MULTIPLE = 4;

    /**
     * The parts of a SIP address: for example, URI_SIP + 'user' + URI_SIGN + 'host' gives
     * sip:user@host, while URI_TEL goes in front of a bare number.
     */
    public static final String URI_SIP = "sip:";

    public static final String URI_TEL = "tel:";

    public static final String URI_SIGN = "@";

    public static final String IM_VIEW_TYPE = "im_view_type";

    public static final int GUIDEBAR_TYPE_NONE = 2;

    public static final String LOG_TAG_UpgradeActivity = "UpgradeActivity";

    public static final String LOG_TAG_AppServerHandler = "AppServerHandler";

    public static final String LOG_TAG_UpgradeManager = "UpgradeManager";

    public static final String LOG_TAG_RCSApplication = "RCSApplication";

    /**
     * 10 * 1024 gives 10240, ten times SMS_MAX_LENGTH (1024).
     */
    public static final int IM_MAX_LENGTH = 10 * 1024;

    public static final int IM_MSG_LINEAR_HEIGHT = 50;

    public static final int SMS_MAX_LENGTH = 1024;

    /**
     * These old status codes 1 to 3 overlap StatusReadyToSend, StatusDeliver and StatusDisplay
     * below, so a stored 1, 2 or 3 does not show which set wrote it.
     */
    @Deprecated
    public static final int IM_STATUS_PREPARE = 1;

    @Deprecated
    public static final int IM_STATUS_SENT = 2;

    @Deprecated
    public static final int IM_STATUS_SEND_FAILED = 3;

    /**
     * Message statuses run from 1 to 8 with no gaps.
     */
    public static final int StatusReadyToSend = 1;

    public static final int StatusDeliver = 2;

    public static final int StatusDisplay = 3;

    public static final int StatusRead = 4;

    public static final int StatusUnread = 5;

    public static final int StatusSendOk = 6;

    public static final int StatusSendFailed = 7;

    public static final int StatusSended = 8;

    public static final String NEED_LOG_UPLOAD = "needUploadLog";

    public static final String FRIENDS = "Friends";

    public static final String CONTACT = "Contact";

    public static final String PACKAGE_ERROR_CODE = "PACKAGE_ERROR_CODE";

    public static final String PACKAGE_ERROR_MSG = "PACKAGE_ERROR_MSG";

    /**
     * Group names held as literal display text, so they match stored names only on exact text.
     */
    public static final String GROUP_NAME_MYFRIENDS = "My Friend";

    public static final String GROUP_NAME_BLACKLIST = "Black List";

    /**
     * Guide bar types: 0, 1, and GUIDEBAR_TYPE_NONE (2), declared earlier.
     */
    public static final int GUIDEBAR_TYPE_ALL = 0;
    
    public static final int GUIDEBAR_TYPE_NO_IM_AND_MORE = 1;

    public static final String TELL_FRIEND_TYPE = "tell_friend_type";

    public static final String TELL_FRIEND = "Tell Friend";

    /**
     * Mutable process-wide flags that start false; any class may set or clear them, and nothing
     * here resets them.
     */
    public static boolean isFromPanel = false;

    public static boolean isFromPanelAdd = false;

    public static boolean isSamsungI9000OrI909 = false;

    public static boolean isMB860OrG12 = false;

    public static final String BUILD_MODEL_LENOVO_K900 = "Lenovo K900";

    public static final String BUILD_MODEL_HUAWEI_P6 = "HUAWEI P6";

    /**
     * Launch commands: 0 does nothing, 1 to 6 cover login and exit cases in an order different
     * from declaration order (auto login is 1, normal login 2), and 10 and 11 are for stopping and
     * forced quit.
     */
    public static final int DO_NOTHING = 0;

    public static final int LAUNCH_NORMAL_LOGIN = 2;

    public static final int LAUNCH_AUTO_LOGIN = 1;

    public static final int LAUNCH_CHANGE_ACCOUNT = 3;

    public static final int LAUNCH_EXIT_APP = 4;

    public static final int LAUNCH_CANCEL_LOGIN = 6;

    public static final int LAUNCH_EXIT_ACCOUNT_DIRECT = 5;

    public static final int LAUNCH_STOP_APP = 10;

    public static final int FORCE_QUIT = 11;

    /**
     * Not part of the launch command run. It shares 3 with LAUNCH_CHANGE_ACCOUNT, so the two
     * cannot be told apart if stored in the same int.
     */
    public static final int FORCE_QUIT_REASON = 3;

    public static final String IS_Camera_Share = "isCameraShare";

    public static final String NEED_DELETE_RCS_PARAMS = "need_delete_rcs_params";

    public static final String IM_FOWARD_MSG_CONTENT = "IM_FOWARD_MSG_CONTENT";

    public static final String IM_FOWARD_PTT_DURATION = "IM_FOWARD_PTT_DURATION";

    public static final String IM_FOWARD_CURRENT_PEER_NUMBER = "IM_FOWARD_CURRENT_PEER_NUMBER";

    public static final String IM_FOWARD_MSG_TYPE = "IM_FOWARD_MSG_TYPE";

    /**
     * Continues the IM_FROM_* origins 0 to 3 declared earlier.
     */
    public static final int IM_FROM_FOWARD_MSG = 4;

    public static final String RICO_NAME = "RCSKEFU";

    public static final String CALL_STATE_OFFHOOK = "android.intent.action.CALL_STATE_OFFHOOK";

    /**
     * Mutable process-wide flags that all start false, as do the NAB flags further down; any class
     * can flip them at any time.
     */
    public static boolean dmStop = false;

    public static boolean imOfflineTimerRun = false;

    public static boolean hasRecImOnLogOn = false;

    public static final String SHENZHEN_AREA_CODE = "755";

    public static final String FROM_ACTIVITY = "FROM_ACTIVITY";

    public static final String IS_NEED_SHOW_ERROR_VIEW = "IS_NEED_SHOW_ERROR_VIEW";

    public static final String FROM_CONTACT_DEATAIL = "FROM_CONTACT_DEATAIL";

    public static final String FROM_BUDDY_DETAIL = "FROM_BUDDY_DETAIL";

    public static final String ADD_SIGN = "+";

    /**
     * 27 characters, A to Z followed by '#', so indexOf on this string maps a section letter to 0
     * to 26; for example, 'C' gives 2 and '#' gives 26, and a character not in the string gives
     * -1.
     */
    public static final String SORT_SECTION = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    public static final String ACTION_FORCED_LOGOUT_DIALOG = "com.chinamobile.cmi.jego.action_show_forced_logout_dialog";

    /**
     * Shortcut states run from 1 to 3; 0 is not used in this group.
     */
    public static final int SHORTCUT_EXIST = 1;

    public static final int SHORTCUT_NONE = 2;

    public static final int SHORTCUT_UNABLE = 3;

    public static boolean nabIsBegin = false;

    public static boolean isBeginProgress = false;

    public static boolean isCancelNab = false;

    public static boolean isNABUpload = false;

    public static boolean isNABDownload = false;

    public static boolean isSyncOK = false;

    public static boolean isLogoutCallback = false;

    /**
     * Status codes held as Strings and compared with equals: '0' and '1' mean success, and '402'
     * and '412' are the two missing-field cases.
     */
    public static final String RPG_OP_STATUS_SUCCESS = "0";

    public static final String RPG_OP_SUCCESS_FOR_ACTIVEUSER = "1";

    public static final String RPG_OP_STATUS_VERIFY_CODE_MISSED = "402";

    public static final String RPG_OP_STATUS_EMAIL_MISSED = "412";

    public static final String RPG_SERVER_ADDRESS = "203.0.113.10";

    /**
     * An int port, separate from RPG_SERVER_PORT below, which holds a different port as a String.
     */
    public static final int RPG_PORT = 8743;

    public static final int LOGIN_FAILED_REASON = 500;

    public static final String ADD_CONTACT_SUCCESS_RECEIVER = "ADD_CONTACT_SUCCESS_RECEIVER";

    public static final int SORT_NAME_TYPE_MAY_KNOW_CONTACT = 0;

    public static final int SORT_NAME_TYPE_RICO_SERVICE = 1;

    public static final int SORT_NAME_TYPE_NORMAL = 2;

    public static final String RPG_SERVER_PORT = "443";

    // Registration and password retrieval links
    public static final String REG_LINK_WEB = "portal.example/regist!showRegistPage";

    public static final String REPW_LINK_WEB = "portal.example/regist!showRetrievePassword";

    /**
     * Each query suffix begins with '?', so it expects a base that has no query string yet. Each
     * one repeats the matching LANGUAGE_* code; for example, LANGUAGE_URL_EN is '?lang=' followed
     * by LANGUAGE_EN.
     */
    public static final String LANGUAGE_URL_ZH = "?lang=zh";

    public static final String LANGUAGE_URL_EN = "?lang=en";

    public static final String LANGUAGE_URL_GB = "?lang=gb";

    public static final String LANGUAGE_ZH = "zh";

    public static final String LANGUAGE_EN = "en";

    public static final String LANGUAGE_GB = "gb";

    public static final String RECEIVED_OTHERS_MSG = "received_others_msg";

    public static final String RECEIVED_CURRENT_CONTACT_MSG = "received_current_contact_msg";

    public static final String RECEIVED_OTHERS_FILE_INVITE = "received_others_file_invite";
    
    public static final String RECEIVED_NOTIFICATION_FILE_INVITE = "received_notification_file_invite";

    public static final String RECEIVED_CURRENT_CONTACT_FILE_MSG = "received_current_contact_file_msg";

    public static final String RECEIVED_OTHERS_IMAGE_INVITE = "received_others_image_invite";

    public static final String RECEIVED_CURRENT_CONTACT_IMAGE_MSG = "received_current_contact_image_msg";

    public static final String BROADCAST_RECEIVE_MSG_CONVERSATION_ID = "broadcast_receive_msg_coversation_id";

    public static final String ACTION_RECEIVE_P_MESSAGE = "com.chinamobile.cmi.jego.receive_p_message";

    public static final String ACTION_REFRESH_GUIDEBAR = "com.chinamobile.cmi.jego.refresh_guideBar";

    public static final String RE_SEND_MESSAGE_BY_SMS = "re_send_message_by_sms";

    public static final String MODIFY_CONTACT = "modify_contact";

    public static final String KEY_TRANSFER_STATUS = "status";

    public static final String ACTION_START_CALL_LOG = "com.chinamobile.cmi.jego.start_call_log";

    public static final String KEY_VOICE_NUM = "10086";

    /**
     * A float fraction, 0.6, not an int count like IM_MAX_LENGTH and SMS_MAX_LENGTH.
     */
    public static final float NAME_MAX_LENGTH = 0.6f;

    public static final String KEY_ADD_NEW_PHONE_NUMBER = "is_add_new_phone_number";

    public static final String KEY_ADD_TO_CONTACTS = "add_to_contacts";

    /**
     * The key text isfrom differs from KEY_IS_FROM (is_from_progress) and from IS_FROM_REGISTER,
     * so each of the three names its own entry.
     */
    public static final String ISFROM = "isfrom";
}
