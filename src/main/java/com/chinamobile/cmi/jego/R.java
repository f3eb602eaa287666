package com.chinamobile.cmi.jego;

public final class R {
    public static final class styleable {
        /**
         * Attributes that can be used with a OptionsMenuAdapter.
         * <p>
         * Includes the following attributes:
         * 
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #OptionsMenuAdapter_item_height com.chinamobile.cmi.jego:item_height}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #OptionsMenuAdapter_text_size com.chinamobile.cmi.jego:text_size}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #OptionsMenuAdapter_text_color com.chinamobile.cmi.jego:text_color}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #OptionsMenuAdapter_item_background com.chinamobile.cmi.jego:item_background}</code></td>
         * <td></td>
         * </tr>
         * </table>
         * 
         * @see #OptionsMenuAdapter_item_height
         * @see #OptionsMenuAdapter_text_size
         * @see #OptionsMenuAdapter_text_color
         * @see #OptionsMenuAdapter_item_background
         */
        public static final int[] OptionsMenuAdapter = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003 };
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#item_background}
         * attribute's value can be found in the {@link #OptionsMenuAdapter} array.
         */
        public static final int OptionsMenuAdapter_item_background = 3;
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#item_height}
         * attribute's value can be found in the {@link #OptionsMenuAdapter} array.
         */
        public static final int OptionsMenuAdapter_item_height = 0;
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#text_color}
         * attribute's value can be found in the {@link #OptionsMenuAdapter} array.
         */
        public static final int OptionsMenuAdapter_text_color = 2;
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#text_size}
         * attribute's value can be found in the {@link #OptionsMenuAdapter} array.
         */
        public static final int OptionsMenuAdapter_text_size = 1;
        /**
         * Attributes that can be used with a SlidingDrawer.
         * <p>
         * Includes the following attributes:
         * 
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #SlidingDrawer_handleline com.chinamobile.cmi.jego:handleline}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #SlidingDrawer_handle com.chinamobile.cmi.jego:handle}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #SlidingDrawer_content com.chinamobile.cmi.jego:content}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #SlidingDrawer_bottomOffset com.chinamobile.cmi.jego:bottomOffset}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #SlidingDrawer_topOffset com.chinamobile.cmi.jego:topOffset}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #SlidingDrawer_allowSingleTap com.chinamobile.cmi.jego:allowSingleTap}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #SlidingDrawer_animateOnClick com.chinamobile.cmi.jego:animateOnClick}</code></td>
         * <td></td>
         * </tr>
         * </table>
         * 
         * @see #SlidingDrawer_handleline
         * @see #SlidingDrawer_handle
         * @see #SlidingDrawer_content
         * @see #SlidingDrawer_bottomOffset
         * @see #SlidingDrawer_topOffset
         * @see #SlidingDrawer_allowSingleTap
         * @see #SlidingDrawer_animateOnClick
         */
        public static final int[] SlidingDrawer = { 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
                0x7f010009, 0x7f01000a };
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#allowSingleTap}
         * attribute's value can be found in the {@link #SlidingDrawer} array.
         */
        public static final int SlidingDrawer_allowSingleTap = 5;
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#animateOnClick}
         * attribute's value can be found in the {@link #SlidingDrawer} array.
         */
        public static final int SlidingDrawer_animateOnClick = 6;
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#bottomOffset}
         * attribute's value can be found in the {@link #SlidingDrawer} array.
         */
        public static final int SlidingDrawer_bottomOffset = 3;
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#content} attribute's
         * value can be found in the {@link #SlidingDrawer} array.
         */
        public static final int SlidingDrawer_content = 2;
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#handle} attribute's
         * value can be found in the {@link #SlidingDrawer} array.
         */
        public static final int SlidingDrawer_handle = 1;
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#handleline}
         * attribute's value can be found in the {@link #SlidingDrawer} array.
         */
        public static final int SlidingDrawer_handleline = 0;
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#topOffset} attribute's
         * value can be found in the {@link #SlidingDrawer} array.
         */
        public static final int SlidingDrawer_topOffset = 4;
        /**
         * Attributes that can be used with a rippleImageViewStyle.
         * <p>
         * Includes the following attributes:
         * 
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #rippleImageViewStyle_send com.chinamobile.cmi.jego:send}</code></td>
         * <td></td>
         * </tr>
         * </table>
         * 
         * @see #rippleImageViewStyle_send
         */
        public static final int[] rippleImageViewStyle = { 0x7f01000b };
        /**
         * <p>
         * This symbol is the offset where the {@link com.chinamobile.cmi.jego.R.attr#send} attribute's
         * value can be found in the {@link #rippleImageViewStyle} array.
         */
        public static final int rippleImageViewStyle_send = 0;
    }

    public static final class string {
        public static final int Call_error_internal_reasion = 2131296907;
        public static final int Call_error_reasion = 2131296906;
        public static final int Jego_service_email = 2131297066;
        public static final int OK = 2131296557;
        public static final int accept = 2131296635;
        public static final int accept_call_after = 2131296714;
        public static final int account_anomaly = 2131297330;
        public static final int account_manage = 2131296503;
        public static final int add_as_contact = 2131297203;
        public static final int add_contact = 2131297180;
        public static final int add_contact_title = 2131296880;
        public static final int add_new_contact = 2131297179;
        public static final int add_rcs_alert = 2131296590;
        public static final int add_rcs_back = 2131296591;
        public static final int add_rcs_button = 2131296549;
        public static final int add_rcs_friend_failed = 2131297187;
        public static final int add_to_contacts = 2131296881;
        public static final int add_to_new_contact = 2131297204;
        public static final int address_hint = 2131297317;
        public static final int airplane_mode = 2131296944;
        public static final int all = 2131296975;
        public static final int all_files = 2131296855;
        public static final int allow_popup_notify = 2131297048;
        public static final int answer_as_video = 2131296905;
        public static final int answer_as_voice = 2131296904;
        public static final int app_name = 2131296360;
        public static final int areacode_txt = 2131296391;
        public static final int auto_receive_pic = 2131296536;
        public static final int auto_run_rcse = 2131296535;
        public static final int back = 2131296271;
        public static final int back_camera = 2131296346;
        public static final int back_to_parent = 2131296643;
        public static final int back_to_sdcard = 2131296642;
        public static final int backup_contacts = 2131297084;
        public static final int balance_is_low = 2131297328;
        public static final int battery_low_information = 2131296842;
        public static final int battery_low_no = 2131296844;
        public static final int battery_low_title = 2131296841;
        public static final int battery_low_yes = 2131296843;
        public static final int blue_skin = 2131296960;
        public static final int browse_file = 2131296633;
        public static final int btn_add_rcs_friend = 2131296558;
        public static final int btn_cancel = 2131296965;
        public static final int btn_check_update = 2131296546;
        public static final int btn_feedback = 2131296508;
        public static final int btn_ok = 2131296964;
        public static final int btn_setting_about = 2131296506;
        public static final int btn_setting_default = 2131296538;
        public static final int btn_setting_recommend = 2131296977;
        public static final int btn_setting_version = 2131296507;
        public static final int buddy_add_back_message = 2131297057;
        public static final int buddy_circle = 2131296514;
        public static final int buddy_circle_1 = 2131296515;
        public static final int buddy_circle_2 = 2131296516;
        public static final int buddy_circle_3 = 2131296517;
        public static final int buddy_found_im_content = 2131297272;
        public static final int buddy_found_row_detail_button = 2131297228;
        public static final int buddy_found_row_title = 2131297227;
        public static final int buddy_found_row_unread = 2131297229;
        public static final int buddy_found_title = 2131297226;
        public static final int buddy_option = 2131296518;
        public static final int buddy_option_no = 2131297056;
        public static final int buddy_option_yes = 2131297055;
        public static final int buddy_phonebook_info = 2131296586;
        public static final int buddy_rcs_info = 2131296585;
        public static final int buddy_reject_ok = 2131297059;
        public static final int buddy_remove_ok = 2131297058;
        public static final int built_date = 2131296256;
        public static final int business_recommend_title = 2131296979;
        public static final int call = 2131297011;
        public static final int call_account_money = 2131297209;
        public static final int call_alert = 2131296953;
        public static final int call_anonymous = 2131297041;
        public static final int call_jego_free = 2131297210;
        public static final int call_log_view_all = 2131297202;
        public static final int call_out_type = 2131296858;
        public static final int call_process_status_call_ended = 2131297339;
        public static final int call_process_status_dialing = 2131296921;
        public static final int call_process_status_hanging_up = 2131296926;
        public static final int call_process_status_hold = 2131296925;
        public static final int call_process_status_incoming_call = 2131296923;
        public static final int call_process_status_qos_low = 2131296927;
        public static final int call_setting = 2131296793;
        public static final int call_setting_caller_display = 2131296815;
        public static final int call_setting_caller_display_context = 2131296817;
        public static final int call_setting_caller_display_sub = 2131296816;
        public static final int call_setting_callnameshow = 2131296808;
        public static final int call_setting_callnumbershow = 2131296807;
        public static final int call_setting_callwaiting = 2131296804;
        public static final int call_setting_dialog_cancel = 2131296811;
        public static final int call_setting_dialog_discard = 2131296810;
        public static final int call_setting_dialog_save = 2131296809;
        public static final int call_setting_forward = 2131296820;
        public static final int call_setting_forward_context = 2131296822;
        public static final int call_setting_forward_jump1 = 2131296827;
        public static final int call_setting_forward_jump2 = 2131296828;
        public static final int call_setting_forward_jump3 = 2131296829;
        public static final int call_setting_forward_noserver = 2131296825;
        public static final int call_setting_forward_note = 2131296826;
        public static final int call_setting_forward_sub = 2131296821;
        public static final int call_setting_forward_tip = 2131296830;
        public static final int call_setting_forwarding = 2131296803;
        public static final int call_setting_forwarding_always = 2131296797;
        public static final int call_setting_forwarding_busy = 2131296798;
        public static final int call_setting_forwarding_no_answer = 2131296799;
        public static final int call_setting_forwarding_noattach = 2131296806;
        public static final int call_setting_forwarding_noreplay = 2131296805;
        public static final int call_setting_forwarding_unreach = 2131296800;
        public static final int call_setting_no_data = 2131296823;
        public static final int call_setting_no_server = 2131296824;
        public static final int call_setting_option_caller_display = 2131296814;
        public static final int call_setting_option_forward = 2131296818;
        public static final int call_setting_redeem = 2131296819;
        public static final int call_setting_show_id = 2131296802;
        public static final int call_setting_sub_forwarding = 2131296796;
        public static final int call_setting_sub_show_id = 2131296801;
        public static final int call_setting_sub_waiting = 2131296794;
        public static final int call_setting_wait_text = 2131296813;
        public static final int call_setting_waiting = 2131296795;
        public static final int call_share_picture = 2131296757;
        public static final int call_state_active = 2131297167;
        public static final int call_state_dialing = 2131297170;
        public static final int call_state_disconnected = 2131297172;
        public static final int call_state_disconnecting = 2131297173;
        public static final int call_state_holding = 2131297168;
        public static final int call_state_idle = 2131297166;
        public static final int call_state_incoming = 2131297169;
        public static final int call_state_waiting = 2131297171;
        public static final int call_toast_silence_failed = 2131296935;
        public static final int call_toast_silence_recover_failed = 2131296934;
        public static final int call_toast_status_call_hold_failed = 2131296929;
        public static final int call_toast_status_call_hold_succeed = 2131296930;
        public static final int call_toast_status_call_unhold_failed = 2131296931;
        public static final int call_toast_status_call_video_limited = 2131296932;
        public static final int call_toast_status_call_voip_limited = 2131296933;
        public static final int call_toast_status_multicall_failed = 2131296928;
        public static final int call_video_not_support_noti = 2131296257;
        public static final int call_video_process_status_dialing = 2131296922;
        public static final int call_video_process_status_incoming_call = 2131296924;
        public static final int called_no_tariff = 2131297331;
        public static final int calling_add_call = 2131296707;
        public static final int calling_call_dialer = 2131296710;
        public static final int calling_call_redirect = 2131296711;
        public static final int calling_end_call_button = 2131296752;
        public static final int calling_hold_call = 2131296708;
        public static final int calling_merge_calls = 2131296900;
        public static final int calling_notification = 2131296744;
        public static final int calling_split_calls = 2131296901;
        public static final int calling_swap_calls = 2131296902;
        public static final int calling_unhold_call = 2131296709;
        public static final int calllog_clear = 2131297194;
        public static final int calllog_detail_connect_min = 2131296717;
        public static final int calllog_detail_connect_sec = 2131296718;
        public static final int calllog_detail_menu_add_contact = 2131296741;
        public static final int calllog_detail_menu_delete = 2131296743;
        public static final int calllog_detail_menu_share_photo = 2131296739;
        public static final int calllog_detail_menu_share_video = 2131296740;
        public static final int calllog_detail_menu_to_contacts = 2131296742;
        public static final int calllog_detail_minute = 2131296735;
        public static final int calllog_detail_miss = 2131296737;
        public static final int calllog_detail_second = 2131296736;
        public static final int calllog_detail_title = 2131296716;
        public static final int calllog_list_all_record = 2131296732;
        public static final int calllog_list_clear = 2131296734;
        public static final int calllog_list_dialog_message = 2131296721;
        public static final int calllog_list_dialog_message_single = 2131296723;
        public static final int calllog_list_dialog_missed_message = 2131296722;
        public static final int calllog_list_dialog_title = 2131296719;
        public static final int calllog_list_missed = 2131296733;
        public static final int calllog_list_time_days = 2131296725;
        public static final int calllog_list_time_last_weeks = 2131296726;
        public static final int calllog_list_time_weeks = 2131296727;
        public static final int calllog_list_time_yesterday = 2131296724;
        public static final int calllog_list_title = 2131296715;
        public static final int calllog_list_unknow = 2131296720;
        public static final int calllog_no_record = 2131297320;
        public static final int calllog_setting = 2131296738;
        public static final int calllog_title_all = 2131297192;
        public static final int calllog_title_missed = 2131297193;
        public static final int camera_no_found = 2131296788;
        public static final int camera_share_toast = 2131297063;
        public static final int can_not_open_file = 2131296988;
        public static final int cancel = 2131296637;
        public static final int cancel_blacklist_failed = 2131296971;
        public static final int cancel_rcs_friend_failed = 2131297188;
        public static final int cannot_get_map = 2131296760;
        public static final int change_old_password = 2131297092;
        public static final int change_password_msg_changing = 2131297102;
        public static final int change_password_title = 2131297090;
        public static final int change_skin = 2131296547;
        public static final int chbox_auto_login = 2131296401;
        public static final int chbox_auto_run = 2131296402;
        public static final int chbox_remeber_password = 2131296400;
        public static final int chbox_sound_remin = 2131296399;
        public static final int chbox_wifi_only = 2131297219;
        public static final int choose_action = 2131296548;
        public static final int choose_contact_title = 2131297222;
        public static final int choose_msg_se = 2131296550;
        public static final int choose_picture_from = 2131296783;
        public static final int choose_skin = 2131296958;
        public static final int choose_the_header_icon = 2131296491;
        public static final int clear_call_log_confirm = 2131297196;
        public static final int clear_message_records = 2131297054;
        public static final int cmi_call_item_pay_call = 2131297351;
        public static final int cmi_call_item_regular_call = 2131297350;
        public static final int cmi_call_prompt_goon = 2131297191;
        public static final int comm_add = 2131296363;
        public static final int comm_black_list = 2131296367;
        public static final int comm_black_list_cn = 2131296875;
        public static final int comm_black_list_en = 2131296877;
        public static final int comm_cancel = 2131296362;
        public static final int comm_del = 2131296364;
        public static final int comm_menu_setting = 2131296369;
        public static final int comm_ok = 2131296366;
        public static final int comm_phone_number_are_invalid = 2131296370;
        public static final int comm_save = 2131296365;
        public static final int comm_stranger_list = 2131296368;
        public static final int comm_yes = 2131296361;
        public static final int common_back = 2131297285;
        public static final int common_cancel_button = 2131297095;
        public static final int common_confirmPassword_error = 2131297105;
        public static final int common_confirm_password = 2131297094;
        public static final int common_country_code_error = 2131297107;
        public static final int common_email_address_error = 2131297290;
        public static final int common_interal_error = 2131297120;
        public static final int common_network_unavailable_requery = 2131297118;
        public static final int common_new_password = 2131297093;
        public static final int common_next_button = 2131297096;
        public static final int common_ok_button = 2131297099;
        public static final int common_phone_number = 2131297091;
        public static final int common_phone_number_error = 2131297106;
        public static final int common_phone_number_format_incorrect = 2131297113;
        public static final int common_phone_number_not_exist = 2131297115;
        public static final int common_refresh_button = 2131297324;
        public static final int common_request_timeout = 2131297117;
        public static final int common_request_verification_code_failed = 2131297114;
        public static final int common_reset_password_error = 2131297121;
        public static final int common_send = 2131297286;
        public static final int common_server_busy = 2131297116;
        public static final int common_submit_button = 2131297098;
        public static final int common_unknown_error = 2131297119;
        public static final int common_verification_code_error = 2131297108;
        public static final int common_verification_code_explain = 2131297103;
        public static final int common_verification_code_explain3 = 2131297104;
        public static final int common_verification_code_incorrect = 2131297110;
        public static final int common_verification_code_outdated = 2131297112;
        public static final int company = 2131297022;
        public static final int conf_Calling = 2131297038;
        public static final int conf_State = 2131297037;
        public static final int conf_calling_failed = 2131297039;
        public static final int config = 2131296513;
        public static final int config_allow_savefile = 2131296532;
        public static final int config_base = 2131296334;
        public static final int config_basic = 2131296529;
        public static final int config_call = 2131296338;
        public static final int config_call_sub1 = 2131296339;
        public static final int config_call_sub2 = 2131296340;
        public static final int config_change_account = 2131296528;
        public static final int config_commend = 2131296337;
        public static final int config_exit = 2131296527;
        public static final int config_info_mgr = 2131296505;
        public static final int config_logout = 2131296533;
        public static final int config_message = 2131296341;
        public static final int config_msg_option = 2131296531;
        public static final int config_my_profile = 2131297100;
        public static final int config_offline_sms = 2131296526;
        public static final int config_ring_notify = 2131296530;
        public static final int config_sysytem = 2131296342;
        public static final int contact_default_picture_save = 2131296498;
        public static final int contact_detail_activitytitle = 2131296347;
        public static final int contact_detail_addblacklist = 2131296294;
        public static final int contact_detail_addrcsfriend = 2131296295;
        public static final int contact_detail_address = 2131296319;
        public static final int contact_detail_addstrangerwarning = 2131296352;
        public static final int contact_detail_addtocontact = 2131296301;
        public static final int contact_detail_birthday = 2131296329;
        public static final int contact_detail_btn_cancel = 2131296278;
        public static final int contact_detail_btn_save = 2131296284;
        public static final int contact_detail_call = 2131296304;
        public static final int contact_detail_company = 2131296289;
        public static final int contact_detail_delete = 2131296349;
        public static final int contact_detail_delete_contact = 2131297275;
        public static final int contact_detail_delete_rcs = 2131296303;
        public static final int contact_detail_deleteblacklist = 2131296296;
        public static final int contact_detail_deletenewcontact = 2131296309;
        public static final int contact_detail_deletercs = 2131296353;
        public static final int contact_detail_department = 2131296328;
        public static final int contact_detail_edit = 2131296305;
        public static final int contact_detail_edit_rcs = 2131296302;
        public static final int contact_detail_email = 2131296320;
        public static final int contact_detail_emailformaterror = 2131296310;
        public static final int contact_detail_friend_edit = 2131296306;
        public static final int contact_detail_friend_title = 2131296348;
        public static final int contact_detail_group = 2131296299;
        public static final int contact_detail_home = 2131296290;
        public static final int contact_detail_home_fax = 2131296287;
        public static final int contact_detail_im = 2131296322;
        public static final int contact_detail_information = 2131296298;
        public static final int contact_detail_item_phone = 2131297274;
        public static final int contact_detail_memo = 2131296607;
        public static final int contact_detail_mobile = 2131296286;
        public static final int contact_detail_name = 2131296326;
        public static final int contact_detail_office = 2131296327;
        public static final int contact_detail_other = 2131296293;
        public static final int contact_detail_phone = 2131296285;
        public static final int contact_detail_phoneformaterror = 2131296316;
        public static final int contact_detail_phonesaveerror = 2131296317;
        public static final int contact_detail_releasercsfriend = 2131296350;
        public static final int contact_detail_remind = 2131296318;
        public static final int contact_detail_rico_number = 2131296315;
        public static final int contact_detail_ringtone = 2131296325;
        public static final int contact_detail_sameemailaddress = 2131296311;
        public static final int contact_detail_samename = 2131296312;
        public static final int contact_detail_samenumber = 2131296313;
        public static final int contact_detail_savingcontact = 2131296308;
        public static final int contact_detail_self = 2131296314;
        public static final int contact_detail_sendfile = 2131296323;
        public static final int contact_detail_set = 2131296330;
        public static final int contact_detail_share = 2131296307;
        public static final int contact_detail_shareimage = 2131296324;
        public static final int contact_detail_sharing = 2131296282;
        public static final int contact_detail_sms = 2131296321;
        public static final int contact_detail_soft_phone = 2131296292;
        public static final int contact_detail_strangerremainblack = 2131296351;
        public static final int contact_detail_videocall = 2131296276;
        public static final int contact_detail_voicecall = 2131296283;
        public static final int contact_detail_web_link = 2131296297;
        public static final int contact_detail_work = 2131296291;
        public static final int contact_detail_work_fax = 2131296288;
        public static final int contact_detault_group = 2131296300;
        public static final int contact_edit_remove_number_message = 2131296355;
        public static final int contact_edit_remove_number_title = 2131296354;
        public static final int contact_favorite_del = 2131296277;
        public static final int contact_favorite_noaddmodify = 2131296280;
    }

    public static final class style {
        public static final int CustomDialog = 2131361793;
        public static final int CustomProgressDialog = 2131361794;
        public static final int GreenFocusButton = 2131361821;
        public static final int GreenFocusListView = 2131361822;
        public static final int GreenTheme = 2131361823;
        public static final int IMSendingProgressBar = 2131361796;
        public static final int NickNameEdit = 2131361825;
        public static final int ProgressBar = 2131361795;
        public static final int UpgradeDialog = 2131361829;
        public static final int bklistDialog = 2131361792;
        public static final int black_setting_IM_Alias_text = 2131361807;
        public static final int black_setting_option_text = 2131361808;
        public static final int black_setting_package_detail_left = 2131361810;
        public static final int black_setting_package_detail_right = 2131361811;
        public static final int blue_style_im_file_name_text = 2131361819;
        public static final int call_log_detail_button = 2131361866;
        public static final int call_log_detail_number_style = 2131361857;
        public static final int call_regular_text_shadow = 2131361868;
        public static final int call_white_text_shadow = 2131361867;
        public static final int calllog_title_button_right_small = 2131361853;
        public static final int contact_detail_tip = 2131361870;
        public static final int contact_info_item_data = 2131361855;
        public static final int contact_info_item_name = 2131361854;
        public static final int contact_info_name = 2131361856;
        public static final int contact_list_tip = 2131361869;
        public static final int d_black_setting_button = 2131361814;
        public static final int d_black_setting_name_text = 2131361805;
        public static final int d_black_setting_number_text = 2131361806;
        public static final int d_black_setting_option_text = 2131361812;
        public static final int d_black_setting_option_text_black = 2131361813;
        public static final int dialog_item_text = 2131361800;
        public static final int fromwork_setting_option_text = 2131361809;
        public static final int function_button_bottom = 2131361865;
        public static final int function_button_top = 2131361864;
        public static final int im_pic_navigation = 2131361875;
        public static final int im_ptt_navigation = 2131361874;
        public static final int im_title_call_navigation = 2131361873;
        public static final int invite_buddy_button_style = 2131361860;
        public static final int list_title_shadow = 2131361835;
        public static final int login_style_chk_boxes = 2131361799;
        public static final int myDialog = 2131361824;
        public static final int my_listview_dialog = 2131361797;
        public static final int popupAnimation = 2131361828;
        public static final int progressBar = 2131361831;
        public static final int rcs_detail_head_style = 2131361863;
        public static final int rcs_detail_name_style = 2131361862;
        public static final int rcs_setting_detail_text = 2131361804;
        public static final int rcs_setting_sub_text = 2131361803;
        public static final int rcs_title_style = 2131361859;
        public static final int rcseTitleImage = 2131361827;
        public static final int registerServiceChk = 2131361834;
        public static final int register_button = 2131361877;
        public static final int register_option_text = 2131361798;
        public static final int relative_title = 2131361850;
        public static final int relative_title_button_left = 2131361849;
        public static final int relative_title_button_right = 2131361851;
        public static final int setting_btn_text = 2131361816;
        public static final int setting_call_forward_navigation = 2131361876;
        public static final int setting_item = 2131361858;
        public static final int setting_item_text = 2131361861;
        public static final int setting_option_text = 2131361801;
        public static final int setting_sub_text = 2131361802;
        public static final int setting_tip_down = 2131361872;
        public static final int setting_tip_up = 2131361871;
        public static final int setting_title_text = 2131361815;
        public static final int style_im_file_name_text = 2131361818;
        public static final int style_im_file_progress_text = 2131361820;
        public static final int style_im_file_title_text = 2131361817;
        public static final int tip_btn_shadow = 2131361836;
        public static final int tip_first_textview_style = 2131361839;
        public static final int tip_second_textview_style = 2131361840;
        public static final int tip_textview_layout_style = 2131361838;
        public static final int tip_title_shadow = 2131361837;
        public static final int title_button_left = 2131361841;
        public static final int title_button_right = 2131361846;
        public static final int title_button_right_small = 2131361852;
        public static final int title_call_button_right = 2131361847;
        public static final int title_call_button_right2 = 2131361848;
        public static final int title_image_button_left = 2131361843;
        public static final int title_image_button_right = 2131361845;
        public static final int title_image_no_arrow_button_left = 2131361844;
        public static final int title_no_arrow_button_left = 2131361842;
        public static final int transparentActivity = 2131361826;
        public static final int unbuddy_checkbox_style = 2131361830;
        public static final int unbuddy_list_user_number = 2131361833;
        public static final int unbuddy_list_username = 2131361832;
    }
}
