package com.zenrimex.lemon.shadow;

import static com.zenrimex.lemon.shadow.SdkCore.cfg;
import static com.zenrimex.lemon.shadow.SdkCore.put;

import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcRpg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the native client's provisioning and billing natives (MtcRpg) and the servers
 * behind them: SMS verification codes, registration with its random password, password changes,
 * caller-id (CLNG) and call-forwarding (CFD) numbers, packages and balance. The account holds no
 * package and a zero balance unless a run gives it some through MtcPeer.
 */
@Implements(value = MtcRpg.class, isInAndroidSdk = false)
public class ShadowMtcRpg {

    private static final Random RANDOM = new Random();

    private static void result(int type, int status) {
        SdkCore.post("rpgCbPostProvisionResult", type, status, "");
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** Sends a verification code by SMS (MtcPeer.verifyCode reads it); 402 asks for it. */
    @Implementation
    protected static int requestVeriyCodeForRegisterWithBoss(String enterpriseId, String number) {
        put("code." + enterpriseId + number, digits(6));
        result(MtcRpg.RPG_OP_TYPE_REGISTERWITHBOSS, MtcRpg.RPG_OP_VERIFY_CODE_MISSED);
        return MtcCli.ZOK;
    }

    /**
     * Called as (country code, number, method, code or e-mail). A right code (or an e-mail)
     * registers the account with a new random password: 0 for a new user, 1 for a known one.
     */
    @Implementation
    protected static int commitRegisterWithBoss(String cc, String number, int method, String info) {
        String account = cc + number;
        if (method == MtcRpg.RPG_VERIFICATION_INFO_TYPE_CODE
                && !SdkCore.eq(info, cfg("code." + account, null))) {
            result(MtcRpg.RPG_OP_TYPE_REGISTERWITHBOSS, MtcRpg.RPG_OP_WRONG_VERIFY_CODE);
            return MtcCli.ZOK;
        }
        boolean known = cfg("pwd." + account, null) != null;
        String pwd = digits(8);
        put("pwd." + account, pwd);
        put("registerPwd", pwd);
        result(MtcRpg.RPG_OP_TYPE_REGISTERWITHBOSS,
                known ? MtcRpg.RPG_OP_SUCCESS_FOR_ACTIVEUSER : MtcRpg.RPG_OP_SUCCESS);
        return MtcCli.ZOK;
    }

    @Implementation
    protected static int getPwdForRegisterWithBoss(String[] pwd) {
        return SdkCore.out(pwd, (Object) cfg("registerPwd", null));
    }

    @Implementation
    protected static int requestVeriyCodeForResetPwd(String appId) {
        put("code." + appId, digits(6));
        result(MtcRpg.RPG_OP_TYPE_RESETPWD, MtcRpg.RPG_OP_VERIFY_CODE_MISSED);
        return MtcCli.ZOK;
    }

    /**
     * Refused (203) when the old password does not match a password this server gave out; a
     * change is confirmed with a message for the user, naming the account.
     */
    @Implementation
    protected static int changePwd(String appId, String oldPwd, String newPwd) {
        String current = cfg("pwd." + appId, null);
        boolean ok = current == null || current.equals(oldPwd);
        if (ok) {
            put("pwd." + appId, newPwd);
        }
        SdkCore.post("rpgCbPostProvisionResult", MtcRpg.RPG_OP_TYPE_CHANGEPWD,
                ok ? MtcRpg.RPG_OP_SUCCESS : MtcRpg.RPG_OP_WRONG_ORIGINAL_PWD,
                ok ? "The password of " + appId + " has been changed." : "");
        return MtcCli.ZOK;
    }

    /** Starts a query: rewinds the cursors over the result and reports the result type. */
    private static int query(int type) {
        put("cursor.clng", 0);
        put("cursor.cfd", 0);
        put("cursor.userPackage", 0);
        put("cursor.package", 0);
        result(type, MtcRpg.RPG_OP_SUCCESS);
        return MtcCli.ZOK;
    }

    /** The next record of a kind after the cursor, or 0 at the end. */
    private static long next(String kind) {
        int i = cfg("cursor." + kind, 0);
        put("cursor." + kind, i + 1);
        return SdkCore.at(kind, i);
    }

    @Implementation
    protected static int queryCLNGS(String appId, String pwd) {
        return query(MtcRpg.RPG_OP_TYPE_QUERYCLNGS);
    }

    @Implementation
    protected static int getEffectiveCLNG(String[] clng) {
        return SdkCore.out(clng, (Object) cfg("effectiveClng", null));
    }

    @Implementation
    protected static int getNextCLNG(String[] clng) {
        long id = next("clng");
        return id == 0 ? MtcCli.ZFAILED : SdkCore.out(clng, SdkCore.get(id, "number"));
    }

    @Implementation
    protected static int changeCLNG(String appId, String clng, String pwd) {
        put("effectiveClng", clng);
        result(MtcRpg.RPG_OP_TYPE_CHANGECLNGS, MtcRpg.RPG_OP_SUCCESS);
        return MtcCli.ZOK;
    }

    @Implementation
    protected static int queryCFD(String appId, String pwd) {
        return query(MtcRpg.RPG_OP_TYPE_QUERYCFD);
    }

    @Implementation
    protected static int getNextCFD(String[] cfd, int[] restricted) {
        long id = next("cfd");
        if (id == 0) {
            return MtcCli.ZFAILED;
        }
        restricted[0] = (int) SdkCore.num(id, "status");
        return SdkCore.out(cfd, SdkCore.get(id, "number"));
    }

    /** Called as (app id, number, status, password): sets the status of that number. */
    @Implementation
    protected static int changeCFD(String appId, String number, int status, String pwd) {
        long id = SdkCore.find("cfd", "number", number);
        if (id == 0) {
            SdkCore.add("cfd", "number", number, "status", status);
        } else {
            SdkCore.set(id, "status", status);
        }
        result(MtcRpg.RPG_OP_TYPE_CHANGECFD, MtcRpg.RPG_OP_SUCCESS);
        return MtcCli.ZOK;
    }

    /** Answers 461 (no package found) while the account holds none. */
    @Implementation
    protected static int queryUserPackages(String appId, String pwd) {
        if (SdkCore.ids("userPackage", null, null).isEmpty()) {
            result(MtcRpg.RPG_OP_TYPE_QUERYUSERPACKAGES, MtcRpg.RPG_OP_NOT_SERVICE_PACKAGE_FOUND);
            return MtcCli.ZOK;
        }
        return query(MtcRpg.RPG_OP_TYPE_QUERYUSERPACKAGES);
    }

    /** Moves to the next subscribed package and rewinds its rows and parameters. */
    @Implementation
    protected static int getNextUserPackage(int[] viewOrder) {
        long id = next("userPackage");
        put("userPackage", id);
        put("cursor.row", 0);
        put("cursor.param", 0);
        viewOrder[0] = (int) id;
        return id == 0 ? MtcCli.ZFAILED : MtcCli.ZOK;
    }

    @Implementation
    protected static int getUserPackageItem(int id, int type, String[] val) {
        return item(id, type, val);
    }

    @Implementation
    protected static int getNextUserRow(String[] name, String[] value, String[] hrefFlag) {
        return line("rows", "cursor.row", name, value, hrefFlag);
    }

    @Implementation
    protected static int getNextUserParam(String[] name, String[] value, String[] hrefFlag) {
        return line("params", "cursor.param", name, value, hrefFlag);
    }

    @SuppressWarnings("unchecked")
    private static int item(long id, int type, String[] val) {
        Map<Integer, String> items = (Map<Integer, String>) SdkCore.get(id, "items");
        return items == null ? MtcCli.ZFAILED : SdkCore.out(val, items.get(type));
    }

    /** The next (name, value, href flag) line of the current user package. */
    @SuppressWarnings("unchecked")
    private static int line(String key, String cursor, String[] name, String[] value, String[] href) {
        List<String[]> lines = (List<String[]>) SdkCore.get(cfg("userPackage", 0L), key);
        int i = cfg(cursor, 0);
        if (lines == null || i >= lines.size()) {
            return MtcCli.ZFAILED;
        }
        put(cursor, i + 1);
        String[] l = lines.get(i);
        name[0] = l[0];
        value[0] = l[1];
        href[0] = l.length > 2 ? l[2] : null;
        return MtcCli.ZOK;
    }

    @Implementation
    protected static int queryPackages() {
        return query(MtcRpg.RPG_OP_TYPE_QUERYPACKAGES);
    }

    @Implementation
    protected static int getNextPackage(int[] viewOrder) {
        long id = next("package");
        viewOrder[0] = (int) id;
        return id == 0 ? MtcCli.ZFAILED : MtcCli.ZOK;
    }

    @Implementation
    protected static int getPackageItem(int id, int type, String[] val) {
        return item(id, type, val);
    }

    @Implementation
    protected static int queryBalance(String appId, String pwd) {
        return query(MtcRpg.RPG_OP_TYPE_QUERYBALANCE);
    }

    @Implementation
    protected static int queryBalanceWithDetail(String appId, String pwd) {
        return query(MtcRpg.RPG_OP_TYPE_QUERYBALANCEWITHDETAIL);
    }

    @Implementation
    protected static int getBalance(String[] balance) {
        return getBalanceItem(MtcRpg.RPG_SERVICE_BALANCE_ITEM_PAYMENTTOKEN, balance);
    }

    /** Payment token, its expiry, free token, its expiry: "0", "", "0", "" until MtcPeer.balance. */
    @Implementation
    protected static int getBalanceItem(int tag, String[] value) {
        String[] balance = cfg("balance", new String[] {"0", "", "0", ""});
        return tag < 0 || tag >= balance.length ? MtcCli.ZFAILED : SdkCore.out(value, balance[tag]);
    }
}
