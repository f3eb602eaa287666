/*
 * Declares the int codes and native entry points for account provisioning: registration, password
 * reset and change, CLNG and CFD settings, group registration, and package and balance queries.
 * Each operation is a static native call that returns an int. Results that carry several values
 * are read back through companion getters that write into array parameters the caller supplies.
 * The class has no mutable fields, and Java does not restrict int arguments to the constants
 * declared here.
 */
package com.zenrimex.lemon.mtc;

/**
 * Every field is a static final int, so callers inline the value at compile time, and changing a
 * number here needs those callers recompiled. RPG_OP_TYPE_REGISTER and RPG_OP_SUCCESS are both 0,
 * so operation types and result codes must not be compared across domains.
 */
public class MtcRpg {
    // 注册
    public static final int RPG_OP_TYPE_REGISTER = 0;
    // 重置密码
    public static final int RPG_OP_TYPE_RESETPWD = 1;
    // 修改密码
    public static final int RPG_OP_TYPE_CHANGEPWD = 2;
    // 查询网内
    public static final int RPG_OP_TYPE_QUERYCLNGS = 3;
    // 修改网内
    public static final int RPG_OP_TYPE_CHANGECLNGS = 4;
    // 查询无条件呼叫转移
    public static final int RPG_OP_TYPE_QUERYCFD = 5;
    // 修改无条件呼叫转移
    public static final int RPG_OP_TYPE_CHANGECFD = 6;
    // 集团注册
    public static final int RPG_OP_TYPE_REGISTERWITHBOSS = 7;
    // 查询用户存在哪些已经订购的套餐
    public static final int RPG_OP_TYPE_QUERYUSERPACKAGES = 8;
    // 查询余额
    public static final int RPG_OP_TYPE_QUERYBALANCE = 9;
    // 查询系统支持的套餐
    public static final int RPG_OP_TYPE_QUERYPACKAGES = 10;
    // 查询余额及详细信息
    public static final int RPG_OP_TYPE_QUERYBALANCEWITHDETAIL = 11;

    //通用操作成功
    public static final int RPG_OP_SUCCESS = 0;

    //apk激活用户重复注册
    public static final int RPG_OP_SUCCESS_FOR_ACTIVEUSER = 1;

    //重复注册
    public static final int RPG_OP_DUPLICATE_REGISTER = 201;

    //无效的验证码
    public static final int RPG_OP_WRONG_VERIFY_CODE = 202;

    //原始密码错误
    public static final int RPG_OP_WRONG_ORIGINAL_PWD = 203;

    //无效请求
    public static final int RPG_OP_INVALID_REQUEST = 204;

    //过期的验证码
    public static final int RPG_OP_OUTDATED_VERIFY_CODE = 205;

    //服务器响应错误
    public static final int RPG_OP_SERVER_ERROR = 206;

    //认证用户名格式不正确
    public static final int RPG_OP_WRONG_USERNAME_FORMAT = 207;

    //请求验证码失败
    public static final int RPG_OP_REQUEST_VERIFY_CODE_FAILED = 208;

    //请求修改的用户不存在
    public static final int RPG_OP_REQUEST_USER_NOT_EXISTED	= 209;

    //重置密码失败
    public static final int RPG_OP_FAILED_RESET_PWD = 210;

    //用户未开通网内服务
    public static final int RPG_OP_ONECLNG_SERVICE_NOT_PROVISIONED = 211;

    //用户未开通无条件转移服务
    public static final int RPG_OP_CFD_SERVICE_NOT_PROVISIONED = 212;

    //用户没有开通网内,不能进行无条件转移
    public static final int RPG_OP_CFD_SERVICE_FORBIDDENED_INLOCAL = 215;

    //服务器忙,无法处理客户端请求
    public static final int RPG_OP_SERVER_BUSY = 503;

    //验证码必须
    public static final int RPG_OP_VERIFY_CODE_MISSED = 402;

    //已达到验证码的最大请求次数
    public static final int RPG_OP_MAX_VERIFY_CODE_RETRYS = 460;

    //该集团没有可用的套餐
    public static final int RPG_OP_NOT_SERVICE_PACKAGE_FOUND = 461;

    //邮箱地址不合法
    public static final int RPG_OP_INCORRECT_EMAIL_ADDR = 462;

    //获取用户订购套餐信息错误
    public static final int RPG_OP_USER_PACKAGE_QUERY_FAILED = 463;

    //解密用户订购套餐页面密码错误
    public static final int RPG_OP_USER_PACKAGE_INCORRECT_PWD = 464;

    //请求超时
    public static final int RPG_OP_REQUEST_TIMEOUT = 900;

    //服务器不可达
    public static final int RPG_OP_SERVER_UNREACHABLE = 901;

    //内部错误
    public static final int RPG_OP_INTERNAL_ERROR = 902;

    //未知错误
    public static final int RPG_OP_UNKNOWN_ERROR = 999;

    //套餐信息Tag
    public static final int RPG_SERVICE_PACKAGE_ITEM_STATUS = 0;
    /**
     * Package item tags start at RPG_SERVICE_PACKAGE_ITEM_STATUS = 0 and run without gaps to 16,
     * which gives 17 item types. A loop from 0 to RPG_SERVICE_PACKAGE_ITEM_FOOTER_HREF_VALUE
     * inclusive visits each one once. The balance, row and verification tags below reuse the same
     * small numbers, so a tag means something only to the getter it is passed to.
     */
    public static final int RPG_SERVICE_PACKAGE_ITEM_CODE = 1;
    public static final int RPG_SERVICE_PACKAGE_ITEM_NAME = 2;
    public static final int RPG_SERVICE_PACKAGE_ITEM_DESC = 3;
    public static final int RPG_SERVICE_PACKAGE_ITEM_BINDINGDN = 4;
    public static final int RPG_SERVICE_PACKAGE_ITEM_SUBTIME = 5;
    public static final int RPG_SERVICE_PACKAGE_ITEM_EFFECTIVEDATE = 6;
    public static final int RPG_SERVICE_PACKAGE_ITEM_EXPIRYDATE = 7;
    public static final int RPG_SERVICE_PACKAGE_ITEM_AUTOREVIEW = 8;
    public static final int RPG_SERVICE_PACKAGE_ITEM_KEEPBINDING = 9;
    public static final int RPG_SERVICE_PACKAGE_ITEM_VALIDITY_PERIOD = 10;
    public static final int RPG_SERVICE_PACKAGE_ITEM_VALIDITY_UNIT = 11;
    public static final int RPG_SERVICE_PACKAGE_ITEM_BINDINGDN_TYPE = 12;
    public static final int RPG_SERVICE_PACKAGE_ITEM_HEADER = 13;
    public static final int RPG_SERVICE_PACKAGE_ITEM_FOOTER_VALUE = 14;
    public static final int RPG_SERVICE_PACKAGE_ITEM_FOOTER_HREF_FLAG = 15;
    public static final int RPG_SERVICE_PACKAGE_ITEM_FOOTER_HREF_VALUE = 16;

    //余额信息Tag
    public static final int RPG_SERVICE_BALANCE_ITEM_PAYMENTTOKEN = 0;
    public static final int RPG_SERVICE_BALANCE_ITEM_PAYMENTEXPIRYDATE = 1;
    public static final int RPG_SERVICE_BALANCE_FREETOKEN = 2;
    public static final int RPG_SERVICE_BALANCE_FREEEXPIRYDATE = 3;

    //Web Detail信息
    public static final int RPG_SERVICE_ROW_ITEM_NAME = 0;
    /**
     * Row item codes run 0 to 3. getNextUserRow and getNextUserParam hand back only name, value
     * and href flag, each in its own array. getUserRowItem instead takes one type code and one
     * String[] holder.
     */
    public static final int RPG_SERVICE_ROW_ITEM_VALUE = 1;
    public static final int RPG_SERVICE_ROW_ITEM_HREF_FALG = 2;
    public static final int RPG_SERVICE_ROW_ITEM_HREF_VALUE = 3;

    //验证信息格式
    public static final int RPG_VERIFICATION_INFO_TYPE_CODE = 0;
    public static final int RPG_VERIFICATION_INFO_TYPE_EMAIL	= 1;


    //*** User-Agent ***
    public static final int MAX_RPG_USERNAME_STR_LEN = 128;
    /**
     * No Java code here checks these limits, so a user name longer than 128 reaches the native
     * call unchanged.
     */
    public static final int MAX_RPG_USERPWD_STR_LEN = 64;
    public static final int MAX_RPG_SRVADDR_STR_LEN = 64;
    public static final int MAX_RPG_LANGCODE_STR_LEN = 8;
    public static final int MAX_RPG_REGIONCODE_STR_LEN = 8;

    //result data
    public static final int MAX_RPG_RESULTDATA_STR_LEN = 1024;

    //*** CLNGS ***
    public static final int MAX_RPG_CC_STR_LEN = 8;
    public static final int MAX_RPG_ACTSTATUS_STR_LEN = 8;
    public static final int MAX_RPG_RELATIVENUM_STR_LEN = 32;
    public static final int MAX_RPG_VERIFYCODE_STR_LEN = 32;
    public static final int MAX_RPG_EMAILADDR_STR_LEN = 128;

    //*** CFD ***
    public static final int MAX_RPG_CFDNUM_STR_LEN = 32;

    //*** User-Package ***
    public static final int MAX_RPG_PACKAGE_CODE_STR_LEN = 50;
    public static final int MAX_RPG_PACKAGE_NAME_STR_LEN = 200;
    /**
     * At 5000, the package description limit is the largest cap in the class, nearly five times
     * MAX_RPG_RESULTDATA_STR_LEN (1024).
     */
    public static final int MAX_RPG_PACKAGE_DESC_STR_LEN = 5000;
    public static final int MAX_RPG_PACKAGE_BINDINGDN_STR_LEN = 20;
    public static final int MAX_RPG_PACKAGE_SUBTIME_STR_LEN = 20;
    public static final int MAX_RPG_PACKAGE_EFFECTIVETIME_STR_LEN = 20;
    public static final int MAX_RPG_PACKAGE_EXPIREDTIME_STR_LEN = 20;
    public static final int MAX_RPG_PACKAGE_AUTORENEW_STR_LEN = 5;
    public static final int MAX_RPG_PACKAGE_KEEPBINDING_STR_LEN = 5;
    public static final int MAX_RPG_PACKAGE_STATUS_STR_LEN = 20;
    public static final int MAX_RPG_PACKAGE_VALIDITY_PERIOD_STR_LEN = 8;
    public static final int MAX_RPG_PACKAGE_VALIDITY_UNIT_STR_LEN = 8;
    public static final int MAX_RPG_STATUS_STR_LEN = 16;


    //*** BALANCE ***
    public static final int MAX_RPG_DISPLAYNUM_STR_LEN = 32;
    public static final int MAX_RPG_BALANCE_STR_LEN = 32;
    public static final int MAX_RPG_MSISDN_STR_LEN = 32;
    //*** WEB DETAIL PAGAE MESSAGE ***
    public static final int MAX_RPG_SHOW_MSG_STR_LEN = 128;

    //////////////////////////////////////////////////////////////////////////////////////////
    // externs
    //////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 设置SRV地址
     */
    public static native int setSrvAddr(String srvAddr ,long srvPort);

    public static native int setBossSrvAddr(String srvAddr ,long srvPort);

    public static native int setLang(String szLangCode ,String szRegionCode);

    //注册网元
    public static native int requestVeriyCodeForRegister(String szAppId);

    /**
     * commitRegister repeats the app id given to requestVeriyCodeForRegister and adds the
     * verification code and new password. Those two strings are declared up to 32 and 64 long by
     * MAX_RPG_VERIFYCODE_STR_LEN and MAX_RPG_USERPWD_STR_LEN.
     */
    public static native int commitRegister(String szAppId ,String szVerifyCode ,String szNewPwd);

    public static native int stopRegister();

    //重置密码网元
    public static native int requestVeriyCodeForResetPwd(String szAppId);

    public static native int commitResetPwd(String szAppId ,String szVerifyCode ,String szNewPwd);

    public static native int stopResetPwd();

    public static native int changePwd(String szAppID ,String szOldPwd ,String szNewPwd);

    public static native int stopChangePwd();

    //CLNGS--查询网内
    public static native int queryCLNGS(String szAppID ,String szPwd);

    /**
     * The int return leaves no room for a string, so the text comes back through the caller's
     * String[]. The caller reads that array after the call returns.
     */
    public static native int getNextCLNG(String[] szClng);

    public static native int getEffectiveCLNG(String[] szClng);

    //修改网内
    public static native int changeCLNG(String szAppID ,String szPwd ,String szClng);


    //----------CFD--查询无条件呼叫转移
    public static native int queryCFD(String szAppID ,String szPwd);

    /**
     * getNextCFD returns a CFD string and a restricted value through two arrays. changeCFD takes
     * the same pair as a plain int and String, so values read here can be passed back when
     * changing.
     */
    public static native int getNextCFD(String[] szCfd,int[] restrictedField);

    //修改无条件呼叫转移
    public static native int changeCFD(String szAppID ,String szPwd ,int restricted ,String szCfd);

    /**
     * Group registration starts from an enterprise id and a SIP account rather than an app id.
     * commitRegisterWithBoss then takes the enterprise id, the code, an int method and a new
     * password.
     */
    public static native int requestVeriyCodeForRegisterWithBoss(String szEnterpriseId ,String szPriSipAcc);

    public static native int commitRegisterWithBoss(String szEnterpriseId ,String szVerifyCode ,int iMethod ,String szNewPwd);

    /**
     * Unlike stopRegister, stopResetPwd and stopChangePwd, this takes the request type as an int
     * instead of having one method per operation.
     */
    public static native int stopOperation(int iReqType);

    /**
     * The password comes back through szRdmPwd. queryUserPackages, queryBalance and
     * queryBalanceWithDetail each take a password string as their second argument.
     */
    public static native int getPwdForRegisterWithBoss(String[] szRdmPwd);

    public static native int queryUserPackages(String szAppId ,String szRandomPwd);

    /**
     * getNextUserPackage writes an int into iViewOrder. getUserPackageItem reads one field at a
     * time, given an array index and a type such as RPG_SERVICE_PACKAGE_ITEM_NAME (2).
     */
    public static native int getNextUserPackage(int[] iViewOrder);

    public static native int getUserRowItem(int rowIndex ,int type ,String[] val);

    public static native int getNextUserRow(String[] name,String[] value,String[] hrefFlag);

    public static native int getNextUserParam(String[] name,String[] value,String[] hrefFlag);

    public static native int getUserPackageItem(int arrayIndex ,int type ,String[] val);


    //----------------------Balance--Query the balance
    public static native int queryBalance(String szAppId ,String szRdmPwd);

    public static native int getBalance(String[] szBalance);

    /**
     * getBalance returns a single string, while getBalanceItem picks one field by tag, for example
     * RPG_SERVICE_BALANCE_FREETOKEN (2).
     */
    public static native int getBalanceItem(int tag,String[] value);



    /**
     * Takes no account arguments, unlike queryUserPackages. Its results are walked with
     * getNextPackage and getPackageItem, whose first argument is the int view order.
     */
    public static native int queryPackages();

    public static native int getNextPackage(int[] iViewOrder);
    public static native int getPackageItem(int iViewOrder ,int type ,String[] val);

    public static native int queryBalanceWithDetail(String szAppId ,String szRdmPwd);


}
