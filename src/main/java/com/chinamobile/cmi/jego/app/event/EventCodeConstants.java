package com.chinamobile.cmi.jego.app.event;

/**
 * Codes are grouped by module in bands of 1000. Call is 1000–2000, buddy 2000–3000, CLI 3000–4000,
 * conf 4000–5000, IM 5000–6000, MWI 6000–7000, presence 7000–8000, capq 8000–9000 and vshr
 * 9000–10000. Each MIN/MAX pair bounds the real codes of its group. Neighbouring groups share a
 * bound value, for example MTC_CLI_CB_MAX and MTC_CONF_CB_MIN are both 4000. So a bound is never
 * itself an event in the groups that use this layout. The DM codes 9100–9103 fall inside the vshr
 * band, so a test against the vshr bounds alone also matches them. PTT and RPG use six-digit codes
 * above every band.
 */
public class EventCodeConstants {

	/**
	 * This value and the next are paired result strings for search callbacks. The literal text is
	 * "FAILD", so any comparison against it must use that exact spelling, not "FAILED".
	 */
	public static final String CALL_BACK_SEARCH_FIALD_MSG = "FAILD";

	public static final String CALL_BACK_SEARCH_SUCCESS_MSG = "OK";

	/**
	 * MAP_KEY_ONE to MAP_KEY_THREE are plain integer keys 1–3. They are not event codes and lie
	 * below every MIN bound in this class.
	 */
	public static final int MAP_KEY_ONE = 1;
	public static final int MAP_KEY_TWO = 2;
	public static final int MAP_KEY_THREE = 3;

	/**
	 * MWI owns the band 6000–7000 but defines only one event, 6001.
	 */
	public static class MtcMwiCb {

		/**
		 * This equals MTC_IM_CB_MAX (6000), so 6000 belongs to neither group as an event.
		 */
		public static final int MTC_MWI_CB_MIN = 6000;

		/**
		 * This equals MTC_PRES_CB_MIN (7000). The bands touch but no code is shared.
		 */
		public static final int MTC_MWI_CB_MAX = 7000;

		/**
		 * 有新消息到达 #epCfg
		 */
		public static final int MTC_MWI_CB_INCOMING = 6001;
	}

	/**
	 * MtcCliCallback event id
	 * 
	 */
	public static class MtcCliCb {

		/**
		 * min event
		 */
		public static final int MTC_CLI_CB_MIN = 3000;

		/**
		 * should print system #mtcPrintInfo
		 */
		public static final int MTC_CLI_CB_PRINT = 3001;

	   /**
		 * network unavailable
		 */
		public static final int MTC_CLI_CB_NET_UNAVAILABLE = 3002;

		/**
		 * network changed #cliNetInfo
		 */
		public static final int MTC_CLI_CB_NET_CHANGED = 3003;

		/**
		 *  #cliRegInfo
		 */
		public static final int MTC_CLI_CB_REG_OK = 3004;

		/**
		 * register failed #cliRegInfo
		 */
		public static final int MTC_CLI_CB_REG_FAILED = 3005;

		/**
		 *  #cliLoginInfo
		 */
		public static final int MTC_CLI_CB_LOGIN_OK = 3006;

		/**
		 *  #cliLoginInfo
		 */
		public static final int MTC_CLI_CB_LOGIN_FAILED = 3007;

		/**
		 * local logout
		 */
		public static final int MTC_CLI_CB_LCL_LOGOUT = 3008;

		/**
		 * server logout
		 */
		public static final int MTC_CLI_CB_SERV_LOGOUT = 3009;

		/**
		 *  MTC_CLIRes_str
		 */
		public static final int MTC_CLI_CB_RESTRAIN_OPERATION = 3011;

		/**
		 *  MTC_CLIRes_str
		 */
		public static final int MTC_CLI_CB_RESUME_OPERATION = 3012;

		/**
		 *  MtcCliExitCode
		 */
		public static final int MTC_CLI_CB_STOP_OPERATION = 3013;

		/**
		 * the log file has been closed by module
		 */
		public static final int MTC_CLI_CB_LOG_FILE_CLOSED = 3014;

		/**
		 * max event
		 */
		public static final int MTC_CLI_CB_MAX = 4000;

	}

	/**
	 * MtcConfCallback structure
	 * 
	 */
	public static class MtcConfCb {

		/**
		 * min event
		 */
		public static final int MTC_CONF_CB_MIN = 4000;

		/**
		 * incoming a conf #mtcConfInfo
		 */
		public static final int MTC_CONF_CB_INCOMING = 4001;

		/**
		 * outgoing a conf #mtcConfInfo
		 */
		public static final int MTC_CONF_CB_OUTGOING = 4002;

		/**
		 * notify alert
		 */
		public static final int MTC_CONF_CB_ALERTED = 4003;

		/**
		 * conf is talking
		 */
		public static final int MTC_CONF_CB_CONNED = 4004;

		/**
		 * conf released #mtcConfTermInfo
		 */
		public static final int MTC_CONF_CB_DISCED = 4005;

		/**
		 * invite accepted #mtcGeneralInfo
		 */
		public static final int MTC_CONF_CB_IVT_ACPT = 4006;

		/**
		 * kick accepted #mtcGeneralInfo
		 */
		public static final int MTC_CONF_CB_KICK_ACPT = 4007;

		/**
		 * participant update #mtcConfPtptUptInfo
		 */
		public static final int MTC_CONF_CB_PTPT_UPDT = 4008;

		/**
		 * request modify accepted #mtcConfInfo
		 */
		public static final int MTC_CONF_CB_MDFY_ACPT = 4009;

		/**
		 * modify accepted 
		 */
		public static final int MTC_CONF_CB_MDFYED = 4010;

		/**
		 * hold accepted 
		 */
		public static final int MTC_CONF_CB_HOLD_OK = 4011;

		/**
		 * hold failed 
		 */
		public static final int MTC_CONF_CB_HOLD_FAILED = 4012;

		/**
		 * unhold accepted
		 */
		public static final int MTC_CONF_CB_UNHOLD_OK = 4013;

		/**
		 * unhold failed 
		 */
		public static final int MTC_CONF_CB_UNHOLD_FAILED = 4014;

		/**
		 * held 
		 */
		public static final int MTC_CONF_CB_HELD = 4015;

		/**
		 * unheld unhold
		 */
		public static final int MTC_CONF_CB_UNHELD = 4016;

		/**
		 * err #mtcMcuErrInfo
		 */
		public static final int MTC_CONF_CB_ERROR = 4017;

		/**
		 * max event
		 */
		public static final int MTC_CONF_CB_MAX = 5000;

	}

	/**
	 * mtc event define
	 */
	public static class MtcCallCb {

		/**
		 * min event
		 */
		public static final int MTC_CALL_CB_MIN = 1000;

		/**
		 * incoming a call #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_INCOMING = 1001;

		/**
		 * outgoing a call #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_OUTGOING = 1002;

		/**
		 * notify alerted #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_ALERTED = 1003;

		/**
		 * notify talking #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_TALKING = 1004;

		/**
		 * call released #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_TERMED = 1005;

		/**
		 * accpted request modify #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_MDFY_ACPT = 1006;

		/**
		 * accepted modify #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_MDFYED = 1007;

		/**
		 * request modify #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_MDFY_REQ = 1008;

		/**
		 * accepted hold #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_HOLD_OK = 1009;

		/**
		 * Failed hold #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_HOLD_FAILED = 1010;

		/**
		 * accepted unhold #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_UNHOLD_OK = 1011;

		/**
		 * Failed unhold #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_UNHOLD_FAILED = 1012;

		/**
		 * held call #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_HELD = 1013;

		/**
		 * unheld call #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_UNHELD = 1014;

		/**
		 * accpted add audio #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_ADD_AUDIO_OK = 1015;

		/**
		 * failed add audio #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_ADD_AUDIO_FAILED = 1016;

		/**
		 * accpted remove audio #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_RMV_AUDIO_OK = 1017;

		/**
		 * failed remove audio #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_RMV_AUDIO_FAILED = 1018;

		/**
		 * request add audio
		 */
		public static final int MTC_CALL_CB_ADD_AUDIO_REQ = 1019;

		/**
		 * accpted add video #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_ADD_VIDEO_OK = 1020;

		/**
		 * failed add video #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_ADD_VIDEO_FAILED = 1021;

		/**
		 * accpted remove video #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_RMV_VIDEO_OK = 1022;

		/**
		 * failed remove video #mtcGeneralInfo
		 */
		public static final int MTC_CALL_CB_RMV_VIDEO_FAILED = 1023;

		/**
		 * request add video
		 */
		public static final int MTC_CALL_CB_ADD_VIDEO_REQ = 1024;

		/**
		 * refered #mtcCallReferInfo
		 */
		public static final int MTC_CALL_CB_REFERED = 1025;

		/**
		 * trsf accepted #mtcCallTrsfInfo
		 */
		public static final int MTC_CALL_CB_TRSF_ACPT = 1026;

		/**
		 * trsf terminated #mtcCallTrsfInfo
		 */
		public static final int MTC_CALL_CB_TRSF_TERM = 1027;

		/**
		 * trsf failed #mtcCallTrsfInfo
		 */
		public static final int MTC_CALL_CB_TRSF_FAILED = 1028;

		/**
		 * redirected #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_REDIRECT = 1029;

		/**
		 * replaced #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_REPLACE = 1030;

		/**
		 * error #mtcCallErrInfo
		 */
		public static final int MTC_CALL_CB_ERROR = 1031;

		/**
		 * call log added #mtcCallLogInfo
		 */
		public static final int MTC_CALL_CB_LOG_ADDED = 1032;

		/**
		 * rtp event #mtcCallRtpEvInfo
		 */
		public static final int MTC_CALL_CB_RTP_EVENT = 1033;

		/**
		 * provisional response acknowledged #mtcCallInfo
		 */
		public static final int MTC_CALL_CB_PRACKED = 1034;

		/**
		 * quality #mtcCallNetQtyInfo
		 */
		public static final int MTC_CALL_CB_NETQTY = 1040;

		/**
		 * quality #mtcCallLackOfSignal
		 */
		public static final int MTC_CALL_CB_TIMEOUT_NO_SIGNAL = 1041;

		/**
		 * max event
		 */
		public static final int MTC_CALL_CB_MAX = 2000;

	}
	
	/**
	 * MtcBuddyCallback structure
	 * 
	 */
	public static class MtcBuddyCb {

		/**
		 * min event
		 */
		public static final int BUDDY_CB_MIN = 2000;

		/**
		 * load all #mtcBuddyInfo
		 */
		public static final int BUDDY_CB_ALL_LOAD_OK = 2001;

		/**
		 * load all failed
		 */
		public static final int BUDDY_CB_ALL_LOAD_FAILD = 2002;

		/**
		 * add group #mtcBuddyGrpInfo
		 */
		public static final int BUDDY_CB_GRP_ADD_OK = 2003;

		/**
		 * add group failed
		 */
		public static final int BUDDY_CB_GRP_ADD_FAILD = 2004;

		/**
		 * remove group #mtcBuddyGrpInfo
		 */
		public static final int BUDDY_CB_GRP_RMV_OK = 2005;

		/**
		 * remove group failed
		 */
		public static final int BUDDY_CB_GRP_RMV_FAILD = 2006;

		/**
		 * modify group #mtcBuddyGrpInfo
		 */
		public static final int BUDDY_CB_GRPMDFY_OK = 2007;

		/**
		 * modify group failed
		 */
		public static final int BUDDY_CB_GRPMDFY_FAILD = 2008;

		/**
		 * group state changed #mtcBuddyGrpInfo
		 */
		public static final int BUDDY_CB_GRP_STA_CHGED = 2009;

		/**
		 * add buddy #mtcBuddyInfo
		 */
		public static final int BUDDY_CB_BUDDY_ADD_OK = 2010;

		/**
		 * add buddy failed
		 */
		public static final int BUDDY_CB_BUDDY_ADD_FAILD = 2011;

		/**
		 * remove buddy #mtcBuddyInfo
		 */
		public static final int BUDDY_CB_BUDDY_RMV_OK = 2012;

		/**
		 * remove buddy failed
		 */
		public static final int BUDDY_CB_BUDDY_RMV_FAILD = 2013;

		/**
		 * modify buddy #mtcBuddyInfo
		 */
		public static final int BUDDY_CB_BUDDY_MDFY_OK = 2014;

		/**
		 * modify buddy failed
		 */
		public static final int BUDDY_CB_BUDDY_MDFY_FAILD = 2015;

		/**
		 * buddy state changed #mtcBuddyInfo
		 */
		public static final int BUDDY_CB_BUDDY_STAT_CHGED = 2016;

		/**
		 * loaded black all #mtcBlkBuddyInfo
		 */
		public static final int BUDDY_CB_BLK_ALL_LOAD_OK = 2017;

		/**
		 * load black all failed
		 */
		public static final int BUDDY_CB_BLK_ALL_LOAD_FAILD = 2018;

		/**
		 * add black #mtcBuddyGrpInfo
		 */
		public static final int BUDDY_CB_BLK_BUDDY_ADD_OK = 2019;

		/**
		 * add black failed
		 */
		public static final int BUDDY_CB_BLK_BUDDY_ADD_FAILD = 2020;

		/**
		 * remove black #mtcBuddyGrpInfo
		 */
		public static final int BUDDY_CB_BLK_BUDDY_RMV_OK = 2021;

		/**
		 * remove black failed
		 */
		public static final int BUDDY_CB_BLK_BUDDY_RMV_FAILD = 2022;

		/**
		 * modify black #mtcBuddyGrpInfo
		 */
		public static final int BUDDY_CB_BLK_BUDDY_MDFY_OK = 2023;

		/**
		 * modify black failed
		 */
		public static final int BUDDY_CB_BLK_BUDDY_MDFY_FAILD = 2024;

		/**
		 * revoke min
		 */
		public static final int BUDDY_CB_RVK_MIN = 2025;

		/**
		 * revoke all load #mtcRvkBuddyInfo
		 */
		public static final int BUDDY_CB_RVK_ALL_LOAD_OK = 2025;

		/**
		 * revoke all load failed
		 */
		public static final int BUDDY_CB_RVK_ALL_LOAD_FAILED = 2026;

		/**
		 * add revoke #mtcRvkBuddyInfo
		 */
		public static final int BUDDY_CB_RVK_ADD_OK = 2027;

		/**
		 * add revoke failed
		 */
		public static final int BUDDY_CB_RVK_ADD_FAILED = 2028;

		/**
		 * remove revoke #mtcRvkBuddyInfo
		 */
		public static final int BUDDY_CB_RVK_RMV_OK = 2029;

		/**
		 * remove revoke failed
		 */
		public static final int BUDDY_CB_RVK_RMV_FAILED = 2030;

		/**
		 * revoke max
		 */
		public static final int BUDDY_CB_RVK_MAX = 2030;
 
		
		
		

		/**
		 * search return buddy info #BuddyPointer
		 */
		public static final int BUDDY_CB_SEARCH_RET_OK = 2033;

		/**
		 * search failed
		 */

		public static final int BUDDY_CB_SEARCH_RET_FAILD = 2034;
	    

		/**
		 * get icon buddy info #findexpire
		 */
		public static final int BUDDY_CB_ICON_LOAD_OK = 2037;
		

		/**
		 * get icon return failed
		 */
		public static final int BUDDY_CB_ICON_LOAD_FAILED = 2038;
		
		

		/**
		 * max event
		 */
		public static final int BUDDY_CB_MAX = 3000;

	}
	
	/**
	 * MtcImCallback structure
	 * 
	 */
	public static class MtcImCb {

		/**
		 * min event
		 */
		public static final int MTC_IM_CB_MIN = 5000;

		/**
		 * page message received #mtcImPagerMessageInfo
		 */
		public static final int MTC_IM_CB_PMSG_RECV_MSG = 5001;

		/**
		 * message report received #mtcImPagerReportInfo
		 */
		public static final int MTC_IM_CB_PMSG_RECV_REPORT = 5002;

		/**
		 * sms info received #mtcImSysInfo
		 */
		public static final int MTC_IM_CB_PMSG_RECV_SMS_INFO = 5003;

		/**
		 * message sent succeed #mtcImPagerReportInfo
		 */
		public static final int MTC_IM_CB_PMSG_SEND_OK = 5004;

		/**
		 * message sent failed #mtcImPagerReportInfo
		 */
		public static final int MTC_IM_CB_PMSG_SEND_FAILED = 5005;

		/**
		 * message deliver received #mtcImPagerReportInfo
		 */
		public static final int MTC_IM_CB_PMSG_DELIVER_SUCCEED = 5006;

		/**
		 * large message received #mtcImLmsgInfo
		 */
		public static final int MTC_IM_CB_LMSG_RECV_MSG = 5007;

		/**
		 * large message report received #mtcImLmsgInfo
		 */
		public static final int MTC_IM_CB_LMSG_RECV_REPORT = 5008;

		/**
		 * large message accepted #mtcImLmsgInfo
		 */
		public static final int MTC_IM_CB_LMSG_ACPTED = 5009;

		/**
		 * large message rejected #mtcImLmsgInfo
		 */
		public static final int MTC_IM_CB_LMSG_REJECTED = 5010;

		/**
		 * large message canceled #mtcImLmsgInfo
		 */
		public static final int MTC_IM_CB_LMSG_CANCELED = 5011;

		/**
		 * large message released #mtcImLmsgInfo
		 */
		public static final int MTC_IM_CB_LMSG_RELEASED = 5012;

		/**
		 * large message sent succeed #mtcImLmsgInfo
		 */
		public static final int MTC_IM_CB_LMSG_SEND_OK = 5013;

		/**
		 * large message sent failed #mtcImLmsgInfo
		 */
		public static final int MTC_IM_CB_LMSG_SEND_FAILED = 5014;

		/**
		 * session receive invite
		 */
		public static final int MTC_IM_CB_SESS_RECV_IVT = 5015;

		/**
		 * session accepted #mtcImSessInfo
		 */
		public static final int MTC_IM_CB_SESS_ACPTED = 5019;

		/**
		 * session rejected #mtcImSessInfo
		 */
		public static final int MTC_IM_CB_SESS_REJECTED = 5020;

		/**
		 * session canceled #mtcImSessInfo
		 */
		public static final int MTC_IM_CB_SESS_CANCELED = 5021;

		/**
		 * session released #mtcImSessInfo
		 */
		public static final int MTC_IM_CB_SESS_RELEASED = 5022;

		/**
		 * session add participant OK #mtcImSessInfo
		 */
		public static final int MTC_IM_CB_SESS_PARTP_ADD_OK = 5023;

		/**
		 * session add participant failed #mtcImSessInfo
		 */
		public static final int MTC_IM_CB_SESS_PARTP_ADD_FAILED = 5024;

		/**
		 * session eliminate participant OK #mtcImSessInfo
		 */
		public static final int MTC_IM_CB_SESS_PARTP_EPL_OK = 5025;

		/**
		 * session eliminate participant failed #mtcImSessInfo
		 */
		public static final int MTC_IM_CB_SESS_PARTP_EPL_FAILED = 5026;

		/**
		 * session message received #mtcImSessMsgInfo
		 */
		public static final int MTC_IM_CB_SESS_MSG_RECV_MSG = 5057;

		/**
		 * share shouted #mtcImShareInfo
		 */
		public static final int MTC_IM_CB_SHARE_RECVING = 5058;

		/**
		 * share received #mtcImShareInfo
		 */
		public static final int MTC_IM_CB_SHARE_RECVDONE = 5059;

		/**
		 * session participant update #mtcImSessPtptInfo
		 */
		public static final int MTC_IM_CB_SESS_PARTP_UPTED = 5060;

		/**
		 * session message sent succeed #mtcImSessMsgReportInfo
		 */
		public static final int MTC_IM_CB_SESS_MSG_SEND_OK = 5061;

		/**
		 * session message sent failed #mtcImSessMsgReportInfo
		 */
		public static final int MTC_IM_CB_SESS_MSG_SEND_FAILED = 5062;

		/**
		 * session message deliver notification received #mtcImSessMsgReportInfo
		 */
		public static final int MTC_IM_CB_SESS_MSG_DELIVER_OK = 5063;

		/**
		 * session message displayed notification received
		 * #mtcImSessMsgReportInfo
		 */
		public static final int MTC_IM_CB_SESS_MSG_DISPLAY_OK = 5064;

		/**
		 * idle message composing received #mtcImSessMsgComposeInfo
		 */
		public static final int MTC_IM_CB_SESS_MSG_RECV_COMPOSING = 5065;

		/**
		 * idle message composing received #mtcImPagerComposeInfo
		 */
		public static final int MTC_IM_CB_PAGE_MSG_RECV_COMPOSING = 5066;

		/**
		 * session ringing #mtcImSessInfo
		 */
		public static final int MTC_IM_CB_SESS_RINGING = 5067;

		/**
		 * file request coming #mtcImFileReqInfo
		 */
		public static final int MTC_IM_CB_FILE_RECV_IVT = 5038;

		/**
		 * accept session coming #mtcImFileInfo
		 */
		public static final int MTC_IM_CB_FILE_ACPTED = 5031;

		/**
		 * reject session coming #mtcImFileInfo
		 */
		public static final int MTC_IM_CB_FILE_REJECTED = 5032;

		/**
		 * cancel session coming #mtcImFileInfo
		 */
		public static final int MTC_IM_CB_FILE_CANCELED = 5033;

		/**
		 * release session coming #mtcImFileInfo
		 */
		public static final int MTC_IM_CB_FILE_RELEASED = 5034;

		/**
		 * file sending coming #mtcImFileDataInfo
		 */
		public static final int MTC_IM_CB_FILE_SENDING = 5035;

		/**
		 * file send sucess coming #mtcImFileInfo
		 */
		public static final int MTC_IM_CB_FILE_SEND_OK = 5036;
		
		
        /**
         * This code and the 5101–5105 codes below sit in a separate 5100 block, outside the main
         * IM numbering. They are still below MTC_IM_CB_MAX, so a range check still classifies them
         * as IM. Declaration order does not follow numeric order here. The file codes run
         * 5031–5040 and are declared after 5067.
         */
        public static final int MTC_IM_CB_FILE_SEND_LAST = 5100;

		/**
		 * file send failed coming #mtcImFileErrDataInfo
		 */
		public static final int MTC_IM_CB_FILE_SEND_FAILED = 5037;

		/**
		 * file receiving coming #mtcImFileDataInfo
		 */
		public static final int MTC_IM_CB_FILE_RECVING = 5039;

		/**
		 * file receive done
		 */
		public static final int MTC_IM_CB_FILE_RECV_DONE = 5040;

		/**
		 * iShareInvite receive
		 */
		public static final int MTC_IM_CB_ISHARE_RECV_IVT = 5042;

		/**
		 * accept session coming #mtcImISCSInfo
		 */
		public static final int MTC_IM_CB_ISHARE_ACPTED = 5043;

		/**
		 * reject session coming #mtcImISCSInfo
		 */
		public static final int MTC_IM_CB_ISHARE_REJECTED = 5044;

		/**
		 * cancel session coming #mtcImISCSInfo
		 */
		public static final int MTC_IM_CB_ISHARE_CANCELED = 5045;

		/**
		 * The iShare run is 5042–5049, with 5041 left unassigned between the file and iShare
		 * codes. "Released" ends the session, as opposed to the earlier accept, reject and cancel
		 * outcomes.
		 */
		public static final int MTC_IM_CB_ISHARE_RELEASED = 5046;

		/**
		 * iShare sending coming #mtcImISCSInfo
		 */
		public static final int MTC_IM_CB_ISHARE_SENDING = 5047;
		
		
        /**
         * This value, 5101, belongs to the 5100 block and not to the 5042–5049 iShare run, even
         * though it is declared between SENDING (5047) and SEND_OK (5048).
         */
        public static final int MTC_IM_CB_ISHARE_SENDLAST = 5101;

		/**
		 * iShare send sucess coming #mtcImISCSInfo
		 */
		public static final int MTC_IM_CB_ISHARE_SEND_OK = 5048;

		/**
		 * iShare send failed coming #mtcImISDataErrInfo
		 */
		public static final int MTC_IM_CB_ISHARE_SEND_FAILED = 5049;

		/**
		 * DEFER_RECV starts the deferred-message trio 5050–5052. Its retrieve result follows as OK
		 * (5051) or FAILED (5052).
		 */
		public static final int MTC_IM_CB_DEFER_RECV = 5050;

		/**
		 * This is the success outcome of a deferred retrieve. It pairs with 5052.
		 */
		public static final int MTC_IM_CB_DEFER_RETRIVE_OK = 5051;

		/**
		 * This is the failure outcome of a deferred retrieve. It pairs with 5051.
		 */
		public static final int MTC_IM_CB_DEFER_RETRIVE_FAILED = 5052;

		/**
		 * The publish-setting result is either 5053 (OK) or 5054 (FAILED). The unpublish pair
		 * follows at 5055/5056.
		 */
		public static final int MTC_IM_CB_PUB_SETTING_OK = 5053;

		/**
		 * publish setting failed #mtcImPubSetFailedInfo
		 */
		public static final int MTC_IM_CB_PUB_SETTING_FAILED = 5054;

		/**
		 * This is the unpublish success code. It pairs with 5056 below, mirroring the publish pair
		 * 5053/5054.
		 */
		public static final int MTC_IM_CB_UNPUB_SETTING_OK = 5055;

		/**
		 * unpublish setting failed #mtcImPubSetFailedInfo
		 */
		public static final int MTC_IM_CB_UNPUB_SETTING_FAILED = 5056;
		
		/**
		 * The 5102–5105 codes extend the 5100 block. This one is the failure counterpart of
		 * MTC_IM_CB_PMSG_DELIVER_SUCCEED (5006), which sits in the main numbering.
		 */
		public static final int MTC_IM_CB_PMSG_DELIVER_FAILED = 5102;
		
		/**
		 * This is part of the 5100 block, so it is numbered apart from the other PMSG codes
		 * (5001–5006) while staying inside the IM band.
		 */
		public static final int MTC_IM_CB_PMSG_RECVLOCAL_INFO = 5103;
		
		/**
		 * This is part of the 5100 block. It is the last-but-one value before MTC_IM_CB_MAX is
		 * ever approached; the block uses only 5100–5105.
		 */
		public static final int MTC_IM_CB_SET_PMSG_DELIVER_OK = 5104;
		
		/**
		 * This is the highest IM code, 5105. It leaves 5106–5999 free below MTC_IM_CB_MAX (6000).
		 */
		public static final int MTC_IM_CB_SET_SESS_MSG_DISPLAY_OK = 5105;

		/**
		 * max event
		 */
		public static final int MTC_IM_CB_MAX = 6000;

	}
	
	/**
	 * MtcImPttCallback enum define
	 * @details
	 * 
	 */
	public static class MtcImPttCb {
		 /** Current audio play finished. */
		public static final int  MTC_IM_CB_PTT_PLAY_FINISHED  = 100100;

	}
	
	/**
	 * MtcVshrCallback structure
	 * 
	 */
	public static class MtcVshrCb {

		/**
		 * min event
		 */
		public static final int MTC_VSHR_CB_MIN = 9000;

		/**
		 * vshr incoming #mtcVshrInfo
		 */
		public static final int MTC_VSHR_CB_INCOMING = 9001;

		/**
		 * vshr accepted #mtcVshrInfo
		 */
		public static final int MTC_VSHR_CB_OUTGOING = 9002;

		/**
		 * notify alert
		 */
		public static final int MTC_VSHR_CB_ALERTED = 9003;

		/**
		 * conf is talking
		 */
		public static final int MTC_VSHR_CB_TALKING = 9004;

		/**
		 * conf released #mtcGeneralStrInfo
		 */
		public static final int MTC_VSHR_CB_TERMED = 9005;

		/**
		 * error #mtcGeneralStrInfo
		 */
		public static final int MTC_VSHR_CB_ERROR = 9006;

		/**
		 * request input switch #mtcVshrInfo
		 */
		public static final int MTC_VSHR_CB_VIDEOINPUT = 9007;

		/**
		 * rtp event #mtcVshrRtpEvInfo
		 */
		public static final int MTC_VSHR_CB_RTP_EVENT = 9008;

		/**
		 * max event
		 */
		public static final int MTC_VSHR_CB_MAX = 10000;

	}
	
	/**
	 * Capq owns the band 8000–9000. MIN equals MTC_PRES_CB_MAX and MAX equals MTC_VSHR_CB_MIN, so
	 * the bands touch at 8000 and 9000. It defines two notify events, 8001 and 8002.
	 */
	public static class MtcCapq {

		/**
		 * min event
		 */
		public static final int MTC_CAPQ_CB_MIN = 8000;

		/**
		 * notify the capq
		 */
		public static final int MTC_CAPQ_CB_NOTIFY = 8001;

		/**
		 * notify the capq
		 */
		public static final int MTC_CAPQ_CB_NOTIFY_EX = 8002;

		/**
		 * max event
		 */
		public static final int MTC_CAPQ_CB_MAX = 9000;

	}
	
	/**
	 * MtcPressCallback structure
	 * 
	 */
	public static class MtcPressCb {

		/**
		 * min event
		 */
		public static final int MTC_PRES_CB_MIN = 7000;

		/**
		 * publish status success msg #mtcPresPubInfo
		 */
		public static final int MTC_PRES_CB_PUB_STATUS_OK = 7001;

		/**
		 * publish status failed msg #mtcPresPubFailedInfo
		 */
		public static final int MTC_PRES_CB_PUB_STATUS_FAILED = 7002;

		/**
		 * unpublish status success msg #mtcPresPubInfo
		 */
		public static final int MTC_PRES_CB_UNPUB_STATUS_OK = 7003;

		/**
		 * unpublish status failed msg #mtcPresPubFailedInfo
		 */
		public static final int MTC_PRES_CB_UNPUB_STATUS_FAILED = 7004;

		/**
		 * subscribe buddy list success msg #mtcPresPubInfo
		 */
		public static final int MTC_PRES_CB_SUBS_BUDDY_LST_OK = 7005;

		/**
		 * subscribe buddy list failed msg #mtcPresPubFailedInfo
		 */
		public static final int MTC_PRES_CB_SUBS_BUDDY_LST_FAILED = 7006;

		/**
		 * unsubscribe buddy list success msg #mtcPresPubInfo
		 */
		public static final int MTC_PRES_CB_UNSUBS_BUDDY_LST_OK = 7007;

		/**
		 * unsubscribe buddy list failed msg #mtcPresPubFailedInfo
		 */
		public static final int MTC_PRES_CB_UNSUBS_BUDDY_LST_FAILED = 7008;

		/**
		 * subscribe watch info success msg #mtcPresBuddyName
		 */
		public static final int MTC_PRES_CB_SUBS_WINFO_OK = 7009;

		/**
		 * subscribe watch info failed msg #mtcPresWinfoFailedInfo
		 */
		public static final int MTC_PRES_CB_SUBS_WINFO_FAILED = 7010;

		/**
		 * unsubscribe watch info success msg #mtcPresUnsubsWinfoInfo
		 */
		public static final int MTC_PRES_CB_UNSUBS_WINFO_OK = 7011;

		/**
		 * unsubscribe watch info failed msg #mtcPresUnsubsWinfoFailedInfo
		 */
		public static final int MTC_PRES_CB_UNSUBS_WINFO_FAILED = 7012;

		/**
		 * update watch info msg #mtcPresWinfoUptInfo
		 */
		public static final int MTC_PRES_CB_WINFO_UPDATED = 7013;

		/**
		 * rule load success msg #mtcPresRuleInfo
		 */
		public static final int MTC_PRES_CB_RULE_LOAD_OK = 7014;

		/**
		 * rule load failed msg mtcPresRuleInfo
		 */
		public static final int MTC_PRES_CB_RULE_LOAD_FAILED = 7015;

		/**
		 * rule upload success msg
		 */
		public static final int MTC_PRES_CB_RULE_UPLOAD_OK = 7016;

		/**
		 * rule upload failed msg #mtcPresRuleFailedInfo
		 */
		public static final int MTC_PRES_CB_RULE_UPLOAD_FAILED = 7017;

		/**
		 * service upload success msg #mtcPresSrvInfo
		 */
		public static final int MTC_PRES_CB_SRV_LOAD_OK = 7018;

		/**
		 * service upload failed msg #mtcPresSrvFailedInfo
		 */
		public static final int MTC_PRES_CB_SRV_LOAD_FAILED = 7019;

		/**
		 * permission service load success msg #mtcPresPermsInfo
		 */
		public static final int MTC_PRES_CB_PERMS_LOAD_OK = 7020;

		/**
		 * permission service load failed msg #mtcPresPermsFailedInfo
		 */
		public static final int MTC_PRES_CB_PERMS_LOAD_FAILED = 7021;

		/**
		 * permission service upload success msg #mtcPresPermsInfo
		 */
		public static final int MTC_PRES_CB_PERMS_UPLOAD_OK = 7022;

		/**
		 * permission service upload failed msg #mtcPresPermsFailedInfo
		 */
		public static final int MTC_PRES_CB_PERMS_UPLOAD_FAILED = 7023;

		/**
		 * presence state icon load success #mtcPresStIconInfo
		 */
		public static final int MTC_PRES_CB_STAT_ICON_LOAD_OK = 7024;

		/**
		 * presence state icon load failed #mtcPresStIconFailedInfo
		 */
		public static final int MTC_PRES_CB_STAT_ICON_LOAD_FAILED = 7025;

		/**
		 * presence state icon upload success #mtcGeneralInfo
		 */
		public static final int MTC_PRES_CB_STAT_ICON_UPLOAD_OK = 7026;

		/**
		 * presence state icon uplode failed #mtcPresStIconFailedInfo
		 */
		public static final int MTC_PRES_CB_STAT_ICON_UPLOAD_FAILED = 7027;

		/**
		 * max event
		 */
		public static final int MTC_PRES_CB_MAX = 8000;

	}
	
	/**
	 * MtcDmCallback structure
	 * 
	 */
	public static class MtcDmCb {

		/**
		 * min event
		 */
		public static final int MTC_DM_CB_MIN = 9099;

		/**
		 * upgrade #mtcCfgUpgDoInfo
		 */
		public static final int MTC_DM_CB_UPGRADE = 9100;

		/**
		 * request push start #mtcGeneralInfo
		 */
		public static final int MTC_DM_CB_START = 9101;

		/**
		 * config parm changed #mtcCfgPmcGeneralInfo
		 */
		public static final int MTC_DM_CB_PARM_CHANGED = 9102;

		/**
		 * request for posting log #mtcGeneralInfo
		 */
		public static final int MTC_DM_CB_POST_LOG = 9103;

		/**
		 * max event
		 */
		public static final int MTC_DM_CB_MAX = 9104;

	}
	
	/**
	 * Like MtcImPttCb, this group has no MIN/MAX pair. Its code, 100201, lies above every thousand
	 * band, so no range check on the other groups matches it.
	 */
	public static class MtcRpgCb {
		  /** A provsion call has finished. Use mtcGeneralIntStrInfo to get result. */
	     public static final int RPG_CB_POST_PROVSION_RESULT = 100201; 	
	}
	
}
