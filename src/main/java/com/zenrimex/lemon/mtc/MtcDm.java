/*
 * Exposes a native device management module to Java through static native methods and path
 * constants, with no Java-side state. The methods cover the module's lifecycle (init, start, stop,
 * setDmOn, setDmOff), its configuration (paths, server address, credentials, port, mode, current
 * version) and reports of upgrade and log upload results. Every method except getDmUsageFlag
 * returns an int. getParm and getAutoLogUploadUrl also take a String array so the native side can
 * hand back a string next to that int. The string constants have the type the item argument of
 * getParm and regParmChangeNotif expects.
 */
package com.zenrimex.lemon.mtc;

/**
 * All members are static, so callers never need an instance. No static block here loads the native
 * library, so it must be loaded before the first call, or the JVM throws UnsatisfiedLinkError.
 */
public class MtcDm {
    //
    // -- RUN STATE --
    //

    /**
     * Starts device management module
     */
    public static native int start();
    /**
     * Stops device management module
     */
    public static native int stop();


    //
    // -- CONFIG --
    //

    /**
     * Creates device management module
     */
    public static native int init();

    /**
     * Gets the device management usage flag.
     */
    public static native boolean getDmUsageFlag();

    /**
     * Sets the work path.
     */
    public static native int setWorkPath(String workPath);

    /**
     * Sets the resource path.
     */
    public static native int setResourcePath(String resPath);

    /**
     * Sets the DM server url.
     */
    public static native int setSrvUrl(String srvUrl);

    /**
     * Sets user name.
     */
    public static native int setUsername(String usrname);

    /**
     * Sets password.
     */
    public static native int setPassword(String passwd);

    /**
     * Sets the dm https config server address.
     *
     * @param serverUrl  config server base url
     * @param httpsPort  server https port
     */
    public static native int setSrvAddr(String serverUrl,long httpsPort);

    /**
     * Sets https port
     *
     * @param port  https port
     */
    public static native int setHttpsPort(long port);

    /**
     * Gets parameter value.
     */
    public static native int getParm(String item, String[] valueRtn);

    /**
     * Registers for change notification of a parameter.
     */
    public static native int regParmChangeNotif(String item);

    /**
     * Set dm mode.
     */
    public static native int setDmMode(int dmMode);

    /**
     * Get dm mode.
     */
    public static native int getDmMode();

    /**
     * Set dm off.
     */
    public static native int setDmOff();

    /**
     * Set dm on.
     */
    public static native int setDmOn();

    /**
     * get auto upload url.
     */
    public static native int getAutoLogUploadUrl(String[] url);

    /**
     * post upgrade result.
     */
    public static native int upgradeResult(int error);

    /**
     * post upload log result.
     */
    public static native int uploadLogResult(int error);

    /**
     * dm upgrade.
     */
    public static native int upgrade();

    /**
     * set current version
     */
    public static native int setCurVersion(String ver);

	/**
     * parameter paths
     */
	public static final String SUBSCRIBE = "./HuaweiExt/Common/SubForRegOn";
	/**
	 * These constants are plain strings and nothing here checks them. A change to spelling, letter
	 * case or spacing yields a different path rather than an error.
	 */
	public static final String VERS_VERSION = "./HuaweiExt/VERS/version";
	/**
	 * Sits in the Common extension node like SUBSCRIBE above, although its name has no COMMON_
	 * prefix.
	 */
	public static final String ANDROIDUPDATEURL = "./HuaweiExt/Common/AndroidUpdateURL";
	/**
	 * The two aggregation proxy constants point at differently named leaves: URI for the first,
	 * and a BackupURI1 leaf deeper under XDM/RCS/Ext for the second. The digit in the constant
	 * name is therefore not part of the path.
	 */
	public static final String XDM_AUTHTYPE = "./XDM/RCS/AAUTHTYPE";
	public static final String XDM_AUTHUSERNAME = "./XDM/RCS/AAUTHNAME";
	public static final String XDM_AUTHPASSWORD = "./XDM/RCS/AAUTHSECRET";
	public static final String XDM_REVOKETIMER = "./XDM/RCS/Ext/RCS/RevokeTimer";
	public static final String XDM_AGGREGATIONPROXY1 = "./XDM/RCS/URI";
	public static final String XDM_AGGREGATIONPROXY2 = "./XDM/RCS/Ext/Huawei/BackupURI1";
	/**
	 * The COMMON_ group shares the Common extension node. The batchCapabilityMsgFrequence leaf
	 * starts in lower case while its neighbours start in upper case, and the path keeps that.
	 */
	public static final String COMMON_DTMFTYPE = "./HuaweiExt/Common/DTMFType";
	public static final String COMMON_LOCAL_RBT = "./HuaweiExt/Common/LocalRBT";
	public static final String COMMON_CALLERSENDMEDIADELAYTIMER = "./HuaweiExt/Common/CallerSendMediaDelayTimer";
	public static final String COMMON_CALLEESENDMEDIADELAYTIMER = "./HuaweiExt/Common/CalleeSendMediaDelayTimer";
	public static final String COMMON_REINVITETIMER = "./HuaweiExt/Common/ReInviteTimer";
	public static final String COMMON_SIPSESSIONINTERVAL = "./HuaweiExt/Common/SIPSessionInterval";
	public static final String COMMON_SIPMINSESSIONEXPIRE = "./HuaweiExt/Common/SIPMinSessionExpire";
	public static final String COMMON_SIPSERVERREDUNDANCYMODE = "./HuaweiExt/Common/SipServerRedundancyMode";
	public static final String COMMON_PACKETLOSSTHRESHOLD = "./HuaweiExt/Common/PacketlossThreshold";
	public static final String COMMON_RCSMODULES = "./HuaweiExt/Common/RCSModules";
	public static final String COMMON_RCSFRAMEWORK = "./HuaweiExt/Common/RCSFramework";
	public static final String COMMON_REMESSAGETIMER = "./HuaweiExt/Common/ReMessageTimer";
	public static final String COMMON_BATCHCAPABILITYPERIOD = "./HuaweiExt/Common/BatchCapabilityPeriod";
	public static final String COMMON_BATCHCAPABILITYMSGFREQUENCE = "./HuaweiExt/Common/batchCapabilityMsgFrequence";
	public static final String COMMON_SUPPORTPUSH = "./HuaweiExt/Common/SupportPUSH";
	public static final String COMMON_NABSERVERURL = "./HuaweiExt/Common/NabServerUrl";
	public static final String COMMON_NABDBNAME = "./HuaweiExt/Common/NabDBName";
	public static final String COMMON_GROUPSERVER1 = "./HuaweiExt/Common/GroupServer1";
	public static final String COMMON_GROUPSERVER2 = "./HuaweiExt/Common/GroupServer2";
	public static final String COMMON_PHONE_NETMODEL_WIFI = "./HuaweiExt/Common/Phone_NetModel_Wifi";
	public static final String COMMON_PHONE_NETMODEL_3G = "./HuaweiExt/Common/Phone_NetModel_3G";
	/**
	 * IMS_SMSPREFERREDOVERIP maps to the SMS_Over_IP_Networks_Indication leaf, so searching for
	 * the constant's words will not find the leaf.
	 */
	public static final String IMS_SMSPREFERREDOVERIP = "./3GPP_IMS/RCS/SMS_Over_IP_Networks_Indication";
	/**
	 * List entries are addressed by an index inside the path, as in Public_user_identity_List/1
	 * and LBO_P-CSCF_Address/1 and /2. An ADDRESS and an ADDRESSTYPE constant with the same digit
	 * belong to the same list item.
	 */
	public static final String IMS_IMPU1 = "./3GPP_IMS/RCS/Public_user_identity_List/1/Public_user_identity";
	public static final String IMS_PCSCFADDRESS1 = "./3GPP_IMS/RCS/LBO_P-CSCF_Address/1/Address";
	public static final String IMS_PCSCFADDRESS2 = "./3GPP_IMS/RCS/LBO_P-CSCF_Address/2/Address";
	public static final String IMS_PCSCFADDRESSTYPE1 = "./3GPP_IMS/RCS/LBO_P-CSCF_Address/1/AddressType";
	public static final String IMS_PCSCFADDRESSTYPE2 = "./3GPP_IMS/RCS/LBO_P-CSCF_Address/2/AddressType";
	public static final String IMS_DOMAIN = "./3GPP_IMS/RCS/Home_network_domain_name";
	/**
	 * UserName, UserPwd, Realm and AuthType sit under Ext/RCS, one level deeper than the other
	 * 3GPP_IMS/RCS leaves.
	 */
	public static final String IMS_USERNAME = "./3GPP_IMS/RCS/Ext/RCS/UserName";
	public static final String IMS_USERPASSWORD = "./3GPP_IMS/RCS/Ext/RCS/UserPwd";
	public static final String IMS_REALM = "./3GPP_IMS/RCS/Ext/RCS/Realm";
	public static final String IMS_AUTHTYPE = "./3GPP_IMS/RCS/Ext/RCS/AuthType";
	public static final String IMS_KEEPALIVEENABLED = "./3GPP_IMS/RCS/Keep_Alive_Enabled";
	public static final String IMS_MAXSIZEIMAGESHARE = "./3GPP_IMS/RCS/MaxSizeImageShare";
	/**
	 * Private_user_identity is a direct leaf of 3GPP_IMS/RCS, a sibling of the public identity
	 * list rather than an entry in it.
	 */
	public static final String DM_IMS_IMPI = "./3GPP_IMS/RCS/Private_user_identity";
	/**
	 * The path contains a literal space in "IMS conferencing". Any code that splits paths on
	 * whitespace would cut it in two.
	 */
	public static final String IMSCONFERENCING_AGGREGATIONPROXY = "./IMS conferencing/RCS/Conf_Factory_URI";
	/**
	 * IM keys are split between the ./IM/RCS subtree and the IM node of the extension subtree. The
	 * IM_ prefix alone does not tell which one a constant uses.
	 */
	public static final String IM_CONFFACTORYURI = "./IM/RCS/CONF-FCTY-URI";
	public static final String IM_MAXSIZEFILETR = "./IM/RCS/Ext/RCS/MaxSizeFileTr";
	public static final String IM_DEFERREDMSGURI = "./IM/RCS/DEFERRED-MSG-FUNC-URI";
	public static final String DM_IM_SUPPORTICON = "./HuaweiExt/IM/SupportIcon";
	public static final String IM_MAXMESSAGESIZE = "./HuaweiExt/IM/MaxMessageSize";
	public static final String DM_IM_SUPPORTRESOURCELIST = "./HuaweiExt/IM/SupportResourceList";
	public static final String IM_ENABLEFILETRFOR2G = "./HuaweiExt/IM/EnableFileTrFor2G";
	/**
	 * SOURCE-THROTTLE-PUBLISH, the subscription limit, CLIENT-OBJ-DATA-LIMIT and
	 * SERVICE-URI-TEMPLATE are direct leaves of ./OMA_PRESENCE/RCS. The rest sit under Ext/RCS or
	 * Ext/RCS-e, and ServCapWatch, ServCapPresentity and FavLink add one more level.
	 */
	public static final String PRESENCE_SOURCETHROTTLEPUBLISH = "./OMA_PRESENCE/RCS/SOURCE-THROTTLE-PUBLISH";
	public static final String PRESENCE_MAXSUBSCRIPTIONSINPRESENCELIST = "./OMA_PRESENCE/RCS/MAX-NUMBER-OF-SUBSCRIPTIONS-IN-PRESENCE-LIST";
	public static final String PRESENCE_CLIENTOBJDATALIMIT = "./OMA_PRESENCE/RCS/CLIENT-OBJ-DATA-LIMIT";
	public static final String PRESENCE_PUBLISHTIMER = "./OMA_PRESENCE/RCS/Ext/RCS/PublishTimer";
	public static final String PRESENCE_ICONMAXSIZE = "./OMA_PRESENCE/RCS/Ext/RCS/IconMaxSize";
	public static final String PRESENCE_NOTEMAXSIZE = "./OMA_PRESENCE/RCS/Ext/RCS/NoteMaxSize";
	public static final String PRESENCE_CONTACTCAPPRESAUT = "./OMA_PRESENCE/RCS/Ext/RCS/ServCapWatch/ContactCapPresAut";
	public static final String PRESENCE_FETCHAUTH = "./OMA_PRESENCE/RCS/Ext/RCS/ServCapWatch/FetchAuth";
	public static final String PRESENCE_AVAILABILITYAUTH = "./OMA_PRESENCE/RCS/Ext/RCS/AvailabilityAuth";
	public static final String PRESENCE_WATCHERFETCHAUTH = "./OMA_PRESENCE/RCS/Ext/RCS/ServCapPresentity/WatcherFetchAuth";
	public static final String PRESENCE_FAVLINKAUTMA = "./OMA_PRESENCE/RCS/Ext/RCS/FavLink/AutMa";
	public static final String PRESENCE_USEPRESENCE = "./OMA_PRESENCE/RCS/Ext/RCS-e/usePresence";
	public static final String PRESENCE_PRESENCEPRFL = "./OMA_PRESENCE/RCS/Ext/RCS-e/presencePrfl";
	public static final String PRESENCE_SERVICEURITEMPLATE = "./OMA_PRESENCE/RCS/SERVICE-URI-TEMPLATE";
	/**
	 * Both log settings sit under UPMO/LogSetting. AUTOENABLED maps to the AutoFlag leaf.
	 */
	public static final String LOGSETTING_AUTOENABLED = "./HuaweiExt/UPMO/LogSetting/AutoFlag";
	public static final String LOGSETTING_PRINTABLE = "./HuaweiExt/UPMO/LogSetting/Printable";
	/**
	 * Each AUDIOCALL_ constant is a separate leaf of the AudioCall node. Because
	 * regParmChangeNotif takes one item, watching all of them needs one registration per constant.
	 */
	public static final String AUDIOCALL_PTIME = "./HuaweiExt/AudioCall/Ptime";
	public static final String AUDIOCALL_ENABLECNR = "./HuaweiExt/AudioCall/EnableCNR";
	public static final String AUDIOCALL_ENABLEAGC = "./HuaweiExt/AudioCall/EnableAGC";
	public static final String AUDIOCALL_ENABLEVAD = "./HuaweiExt/AudioCall/EnableVAD";
	public static final String AUDIOCALL_ENABLEAEC = "./HuaweiExt/AudioCall/EnableAEC";
	public static final String AUDIOCALL_RTPBREAKTIMER = "./HuaweiExt/AudioCall/RTPBreakTimer";
	public static final String AUDIOCALL_ALLOWEDFORGPRS = "./HuaweiExt/AudioCall/AllowedForGPRS";
	/**
	 * Capability discovery keys live under Ext/RCS-e. TYPE, MSG and QUERYPERIOD map to the
	 * querytype, querymsg and queryingPeriod leaves.
	 */
	public static final String CAPDISCOVERY_POLLINGPERIOD = "./CapDiscovery/Ext/RCS-e/pollingPeriod";
	public static final String CAPDISCOVERY_TYPE = "./CapDiscovery/Ext/RCS-e/querytype";
	public static final String CAPDISCOVERY_MSG = "./CapDiscovery/Ext/RCS-e/querymsg";
	public static final String CAPDISCOVERY_CAPINFOEXPIRY = "./CapDiscovery/Ext/RCS-e/capInfoExpiry";
	public static final String CAPDISCOVERY_PRESENCEDISC = "./CapDiscovery/Ext/RCS-e/presenceDisc";
	public static final String CAPDISCOVERY_QUERYPERIOD = "./CapDiscovery/Ext/RCS-e/queryingPeriod";
	public static final String BUDDYMANAGEMENT_DISCOVERYPERIOD = "./HuaweiExt/BuddyManagement/DiscoveryPeriod";
	public static final String BUDDYMANAGEMENT_DISCOVERYMODE = "./HuaweiExt/BuddyManagement/DiscoveryMode";
	public static final String BUDDYMANAGEMENT_PUBLISHPERIOD = "./HuaweiExt/BuddyManagement/PublishPeriod";
	/**
	 * The prefixes come in activate/deactivate pairs that differ only in the
	 * PrefixForActivateService or PrefixForDeactivateService node. The last segment (CFNRy, CFU,
	 * CFB, CFNRc, CWT, CLIP, CLIR) is the same in both halves of a pair.
	 */
	public static final String SupplementaryService_PrefixForActivateCFNRy = "./HuaweiExt/SupplementaryService/PrefixForActivateService/CFNRy";
	public static final String SupplementaryService_PrefixForActivateCFU = "./HuaweiExt/SupplementaryService/PrefixForActivateService/CFU";
	public static final String SupplementaryService_PrefixForActivateCFB = "./HuaweiExt/SupplementaryService/PrefixForActivateService/CFB";
	public static final String SupplementaryService_PrefixForActivateCFNRc = "./HuaweiExt/SupplementaryService/PrefixForActivateService/CFNRc";
	public static final String SupplementaryService_PrefixForDeactivateCFNRy = "./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CFNRy";
	public static final String SupplementaryService_PrefixForDeactivateCFU = "./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CFU";
	public static final String SupplementaryService_PrefixForDeactivateCFB = "./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CFB";
	public static final String SupplementaryService_PrefixForDeactivateCFNRc = "./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CFNRc";
	public static final String SupplementaryService_PrefixForActivateCWT = "./HuaweiExt/SupplementaryService/PrefixForActivateService/CWT";
	public static final String SupplementaryService_PrefixForDeactivateCWT = "./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CWT";
	public static final String SupplementaryService_PrefixForActivateCLIP = "./HuaweiExt/SupplementaryService/PrefixForActivateService/CLIP";
	public static final String SupplementaryService_PrefixForDeactivateCLIP = "./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CLIP";
	public static final String SupplementaryService_PrefixForActivateCLIR = "./HuaweiExt/SupplementaryService/PrefixForActivateService/CLIR";
	public static final String SupplementaryService_PrefixForDeactivateCLIR = "./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CLIR";
	/**
	 * Unlike the pairs above, the voice mail prefix is a single leaf directly under
	 * SupplementaryService.
	 */
	public static final String SupplementaryService_PrefixForVoiceMail = "./HuaweiExt/SupplementaryService/PrefixForVoiceMail";
	public static final String SUPPLEMENTARYSERVICE_CONFERENCEMODE = "./HuaweiExt/SupplementaryService/ConferenceMode";
	/**
	 * Maps to the SupportDisplayVoucher leaf, whose name has one more word than the constant.
	 */
	public static final String DM_COMMON_SUPPORTVOUCHER = "./HuaweiExt/Common/SupportDisplayVoucher";
	public static final String DM_COMMON_VOUCHERHEADURL = "./HuaweiExt/Common/VoucherHeadURL";
	public static final String OTHER_CONTENTFORINVITINGBUDDY = "./HuaweiExt/Other/ContentForInvitingBuddy";
	public static final String OTHER_CONTENTFORRECOMMENDINGSERVICE = "./HuaweiExt/Other/ContentForRecommendingService";
	public static final String OTHER_DISPLAYHOTAPPINDICATION = "./HuaweiExt/Other/DisplayHotAppIndication";
	public static final String OTHER_SENDBSIDANDMSID = "./HuaweiExt/Other/SendBSIDAndMSID";
	/**
	 * Both APN keys sit under the Ext/RCS-e node of ./APN.
	 */
	public static final String APN_RCSEONLYAPN = "./APN/Ext/RCS-e/rcseOnlyAPN";
	public static final String APN_ENABLERCSESWITCH = "./APN/Ext/RCS-e/enableRcseSwitch";
	/**
	 * Uses the ./OTHER root, a different node from the Other node of the extension subtree that
	 * the other OTHER_ constants use.
	 */
	public static final String OTHER_ENDUSERCONFREQID = "./OTHER/Ext/RCS-e/endUserConfReqId";
	/**
	 * These three IM keys follow the ./IM/RCS/Ext/RCS-e layout, not the IM extension node.
	 */
	public static final String IM_FILECAPALWAYSON = "./IM/RCS/Ext/RCS-e/fileCapAlwaysON";
	public static final String IM_IMCAPALWAYSON = "./IM/RCS/Ext/RCS-e/imCapAlwaysON";
	public static final String IM_IMWARNSF = "./IM/RCS/Ext/RCS-e/imWarnSF";
	
	public static final String REGISTRATION_REGISTERPEROID = "./HuaweiExt/Registration/RegisterPeroid";
	public static final String REGISTRATION_MAXRETRYTIMES = "./HuaweiExt/Registration/MaxRetryTimes";
	public static final String REGISTRATION_REREGISTERTIMER = "./HuaweiExt/Registration/ReRegisterTimer";
	/**
	 * OTHER_TEMRSOFSERVICE maps to the TermsOfService leaf, so search by the path text rather than
	 * the constant name.
	 */
	public static final String OTHER_TEMRSOFSERVICE = "./HuaweiExt/Other/TermsOfService";
	public static final String OTHER_SERVICENUMBER = "./HuaweiExt/Other/ServiceNumber";
	public static final String OTHER_USERSUPPORT = "./HuaweiExt/Other/UserSupport";
	public static final String OTHER_FAQ = "./HuaweiExt/Other/FAQ";
	/**
	 * The two DISABLELOCALCOPY constants map to DisableLocalCopyStrategyFor leaves. The path
	 * carries the word Strategy, which the names leave out.
	 */
	public static final String OTHER_DISABLELOCALCOPYFORBLUETOOTH = "./HuaweiExt/Other/DisableLocalCopyStrategyForBluetooth";
	public static final String OTHER_DISABLELOCALCOPYFORWIFI = "./HuaweiExt/Other/DisableLocalCopyStrategyForWIFI";
	/**
	 * DM_COMMON_SUPPORTSMS is listed with the SMS keys, but it sits in the Common node while they
	 * sit in the SMS node.
	 */
	public static final String SMS_DELIVERYNOTIFICATION = "./HuaweiExt/SMS/DeliveryNotification";
	public static final String SMS_MODETYPE = "./HuaweiExt/SMS/ModeType";
	public static final String DM_COMMON_SUPPORTSMS = "./HuaweiExt/Common/SupportSMS";
	public static final String SMS_REVEIVETIMER = "./HuaweiExt/SMS/ReveiveTimer";

	public static final String OTHER_CUSTOMAPN1 = "./HuaweiExt/Other/Other_CustomAPN1";
	public static final String OTHER_CUSTOMAPN2 = "./HuaweiExt/Other/Other_CustomAPN2";
	/**
	 * IM_MODETYPE and SMS_MODETYPE share the ModeType leaf name under different parents, so only
	 * the full path tells them apart.
	 */
	public static final String IM_MODETYPE = "./HuaweiExt/IM/ModeType";


	/**
	 * Lives under ./IM/RCS/Ext/RCS-e like the IM_ keys near the APN group, despite its DM_ prefix.
	 */
	public static final String DM_IM_FTWARNSIZE = "./IM/RCS/Ext/RCS-e/ftWarnSize";

	/**
	 * The SVN node holds a support flag, a server list, authentication settings and certificate
	 * fields, all reached through the constants below.
	 */
	public static final String SVN_SUPPORTED = "./HuaweiExt/SVN/Supported";
	
	/**
	 * The server list has four indexed slots, 1 to 4, each with an Address and a Port leaf.
	 * Reaching a fifth slot would take two new constants.
	 */
	public static final String SVN_ADDRESS1 = "./HuaweiExt/SVN/ServerList/1/Address";
	public static final String SVN_PORT1 = "./HuaweiExt/SVN/ServerList/1/Port";

	public static final String SVN_ADDRESS2 = "./HuaweiExt/SVN/ServerList/2/Address";
	public static final String SVN_PORT2 = "./HuaweiExt/SVN/ServerList/2/Port";

	public static final String SVN_ADDRESS3 = "./HuaweiExt/SVN/ServerList/3/Address";
	public static final String SVN_PORT3 = "./HuaweiExt/SVN/ServerList/3/Port";

	public static final String SVN_ADDRESS4 = "./HuaweiExt/SVN/ServerList/4/Address";
	public static final String SVN_PORT4 = "./HuaweiExt/SVN/ServerList/4/Port";

	public static final String SVN_AUTHMETHOD = "./HuaweiExt/SVN/AuthMethod";
	public static final String SVN_AUTHUSERNAME = "./HuaweiExt/SVN/AuthUsername";
	public static final String SVN_AUTHPASSWORD = "./HuaweiExt/SVN/AuthPassword";
	public static final String SVN_CERTAPPMODE = "./HuaweiExt/SVN/CertAppMode";
	public static final String SVN_ROOTCERTNAME = "./HuaweiExt/SVN/RootCertName";
	public static final String SVN_USERCERTTYPE = "./HuaweiExt/SVN/UserCertType";

	/**
	 * The five leaves from CountryName to OrganizationUnitName carry the subject attribute names
	 * of an X.509 distinguished name, and the constants shorten them, for example STAORPROVNAME
	 * for StateOrProvinceName.
	 */
	public static final String SVN_ROOTCERTTYPE = "./HuaweiExt/SVN/RootCertType";
	public static final String SVN_COUNTRYNAME = "./HuaweiExt/SVN/CountryName";
	public static final String SVN_STAORPROVNAME = "./HuaweiExt/SVN/StateOrProvinceName";
	public static final String SVN_LOCALITYNAME = "./HuaweiExt/SVN/LocalityName";
	public static final String SVN_ORGNAME = "./HuaweiExt/SVN/OrganizationName";
	public static final String SVN_ORGUNITNAME = "./HuaweiExt/SVN/OrganizationUnitName";

	/**
	 * The sync server 1 address, ports and database URI come from AppAddr/1 and Resource/1. Only
	 * the first address entry and the first resource are reachable through these constants.
	 */
	public static final String DM_DS_SERVER1ADDR = "./DS/SyncAgent1Huawei/SyncServer1/AppAddr/1/Addr";
	public static final String DM_DS_SERVER1HTTPPORT = "./DS/SyncAgent1Huawei/SyncServer1/AppAddr/1/Port/HTTP/PortNbr";
	public static final String DM_DS_SERVER1HTTPSPORT = "./DS/SyncAgent1Huawei/SyncServer1/AppAddr/1/Port/HTTPS/PortNbr";
	public static final String DM_DS_SERVER1DBNAME = "./DS/SyncAgent1Huawei/SyncServer1/Resource/1/URI";
	/**
	 * The automatic contact upload settings exist only for server 1. Server 2 below has no
	 * matching constants.
	 */
	public static final String DM_DS_SERVER1_CHARGEDNETWORKUPLOADPERIOD = "./DS/SyncAgent1Huawei/SyncServer1/Ext/1/AutomaticUploadContacts/ChargedNetworkUploadPeriod";
	public static final String DM_DS_SERVER1_WIFIUPLOADPERIOD = "./DS/SyncAgent1Huawei/SyncServer1/Ext/1/AutomaticUploadContacts/WifiUploadPeriod";
	public static final String DM_DS_SERVER1_UPLOADINTERVAL = "./DS/SyncAgent1Huawei/SyncServer1/Ext/1/AutomaticUploadContacts/UploadInterval";
	public static final String DM_DS_SERVER1_FAILRETRYTIMES = "./DS/SyncAgent1Huawei/SyncServer1/Ext/1/AutomaticUploadContacts/FailRetryTimes";
	public static final String DM_DS_SERVER1_SERVERVERSION = "./DS/SyncAgent1Huawei/SyncServer1/Ext/1/ServerVersion";
	public static final String DM_DS_SERVER1_CONNECTIONTYPE = "./DS/SyncAgent1Huawei/SyncServer1/Ext/1/ConnectionType";
	
	/**
	 * Server 2 mirrors server 1 with SyncServer2 in place of SyncServer1 and the same inner
	 * layout, minus the upload settings.
	 */
	public static final String DM_DS_SERVER2ADDR = "./DS/SyncAgent1Huawei/SyncServer2/AppAddr/1/Addr";
	public static final String DM_DS_SERVER2HTTPPORT = "./DS/SyncAgent1Huawei/SyncServer2/AppAddr/1/Port/HTTP/PortNbr";
	public static final String DM_DS_SERVER2HTTPSPORT = "./DS/SyncAgent1Huawei/SyncServer2/AppAddr/1/Port/HTTPS/PortNbr";
	public static final String DM_DS_SERVER2DBNAME = "./DS/SyncAgent1Huawei/SyncServer2/Resource/1/URI";
	public static final String DM_DS_SERVER2_SERVERVERSION = "./DS/SyncAgent1Huawei/SyncServer2/Ext/1/ServerVersion";
	public static final String DM_DS_SERVER2_CONNECTIONTYPE = "./DS/SyncAgent1Huawei/SyncServer2/Ext/1/ConnectionType";
	
	/**
	 * The marketing page, IAP URL and analysis library keys are all in the Common node, alongside
	 * the COMMON_ keys.
	 */
	public static final String DM_COMMON_SUPPORTDISPLAYMARKETINGPAGE = "./HuaweiExt/Common/SupportDisplayMarketingPage";
	public static final String DM_COMMON_MARKETINGPAGEVERSION = "./HuaweiExt/Common/MarketingPageVersion";
	public static final String DM_COMMON_MARKETINGPAGEURL = "./HuaweiExt/Common/MarketingPageURL";
	public static final String DM_COMMON_ANDROIDIAPURL = "./HuaweiExt/Common/AndroidIAPURL";
	public static final String DM_COMMON_ANALYSISLIBTYPE = "./HuaweiExt/Common/AnalysisLibType";

}
