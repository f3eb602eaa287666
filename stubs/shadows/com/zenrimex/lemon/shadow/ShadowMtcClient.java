/*
 * Replaces static Mtc natives under Robolectric, and each shadow method reads and writes SdkCore's
 * store instead of reaching a server. Setters write a key through put, and getters read it back
 * through cfg with a fixed default, so a value one method writes is what later getters return; for
 * example, the registration state written by login and logout is what getRegState reports. Users
 * and push tokens are kept as SdkCore records through find, add, remove and at, where an id of
 * zero means no record. Events go out through post, which names a callback: login posts cliCbRegOk
 * and then cliCbLoginOk before it returns ZOK. Both createUser and existUser (when the name is
 * found) set curUser, which getCurUser reads.
 */
package com.zenrimex.lemon.shadow;

import static com.zenrimex.lemon.shadow.SdkCore.cfg;
import static com.zenrimex.lemon.shadow.SdkCore.post;
import static com.zenrimex.lemon.shadow.SdkCore.put;

import com.zenrimex.lemon.mtc.MtcCallCfg;
import com.zenrimex.lemon.mtc.MtcCallDb;
import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcCliCfg;
import com.zenrimex.lemon.mtc.MtcCliDb;
import com.zenrimex.lemon.mtc.MtcDm;
import com.zenrimex.lemon.mtc.MtcMwi;
import com.zenrimex.lemon.mtc.MtcProf;
import com.zenrimex.lemon.mtc.MtcPush;
import com.zenrimex.lemon.mtc.MtcUri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stands in for the native client's registration, settings database, user profiles, device
 * management (DM), push and voice-mail natives. The registrar accepts every login.
 */
public class ShadowMtcClient {

    /** MtcCli: login, relogin and logout, answered by the registrar. */
    @Implements(value = MtcCli.class, isInAndroidSdk = false)
    public static class Cli {
        @Implementation
        protected static int login() {
            put("reg", MtcCli.MTC_REG_STATE_REGED);
            post("cliCbRegOk");
            post("cliCbLoginOk");
            return MtcCli.ZOK;
        }

        @Implementation
        protected static int relogin() {
            return login();
        }

        /** A deregistration ends with the registration event "deactivated" (21). */
        @Implementation
        protected static int logout() {
            put("reg", MtcCli.MTC_REG_STATE_IDLE);
            post("cliCbServLogout", 21, 0L);
            return MtcCli.ZOK;
        }

        @Implementation
        protected static int getRegState() {
            return cfg("reg", MtcCli.MTC_REG_STATE_IDLE);
        }
    }

    /** MtcCliDb: the settings the app reads back. */
    @Implements(value = MtcCliDb.class, isInAndroidSdk = false)
    public static class CliDb {
        @Implementation
        protected static int setSipRegRealm(String realm) {
            return put("realm", realm);
        }

        @Implementation
        protected static String getSipRegRealm() {
            return cfg("realm", null);
        }

        @Implementation
        protected static int setNickName(String name) {
            return put("nickName", name);
        }

        @Implementation
        protected static String getNickName() {
            return cfg("nickName", null);
        }

        @Implementation
        protected static int setLogOpen(boolean enable) {
            return put("logOpen", enable);
        }

        @Implementation
        protected static boolean getLogOpen() {
            return cfg("logOpen", false);
        }

        @Implementation
        protected static int setLogLevel(long level) {
            return put("logLevel", level);
        }

        @Implementation
        protected static long getLogLevel() {
            return cfg("logLevel", 0L);
        }

        @Implementation
        protected static int setCustomPara(long para, String value) {
            return put("para." + para, value);
        }

        @Implementation
        protected static String getCustomPara(long para) {
            return cfg("para." + para, "");
        }
    }

    @Implements(value = MtcCliCfg.class, isInAndroidSdk = false)
    public static class CliCfg {
        @Implementation
        protected static int setWifiOnlyFlag(boolean flag) {
            return put("wifiOnly", flag);
        }

        @Implementation
        protected static boolean getWifiOnlyFlag() {
            return cfg("wifiOnly", false);
        }
    }

    @Implements(value = MtcCallDb.class, isInAndroidSdk = false)
    public static class CallDb {
        @Implementation
        protected static int setVideoCodecSet(int round) {
            return put("videoCodec", round);
        }

        @Implementation
        protected static int getVideoCodecSet() {
            return cfg("videoCodec", 0);
        }
    }

    @Implements(value = MtcCallCfg.class, isInAndroidSdk = false)
    public static class CallCfg {
        @Implementation
        protected static int setCameraRotate(short rotate) {
            return put("cameraRotate", (long) rotate);
        }

        @Implementation
        protected static long getCameraRotate() {
            return cfg("cameraRotate", 0L);
        }
    }

    /** MtcProf: the user profiles; the last one opened is the current user. */
    @Implements(value = MtcProf.class, isInAndroidSdk = false)
    public static class Prof {
        @Implementation
        protected static boolean existUser(String user) {
            boolean exists = SdkCore.find("user", "name", user) != 0;
            if (exists) {
                put("curUser", user);
            }
            return exists;
        }

        @Implementation
        protected static int createUser(String user) {
            if (SdkCore.find("user", "name", user) == 0) {
                SdkCore.add("user", "name", user);
            }
            return put("curUser", user);
        }

        @Implementation
        protected static int deleteUser(String user) {
            long id = SdkCore.find("user", "name", user);
            SdkCore.remove(id);
            return id == 0 ? MtcCli.ZFAILED : MtcCli.ZOK;
        }

        @Implementation
        protected static int getUserSize() {
            return SdkCore.ids("user", null, null).size();
        }

        @Implementation
        protected static String getUser(int index) {
            return SdkCore.str(SdkCore.at("user", index), "name");
        }

        @Implementation
        protected static String getCurUser() {
            return cfg("curUser", null);
        }
    }

    @Implements(value = MtcUri.class, isInAndroidSdk = false)
    public static class Uri {
        /** sip:number@domain; null when there is no domain to format with. */
        @Implementation
        protected static String format(String phone, String domain, boolean inVweToVwe) {
            return phone == null || domain == null || domain.isEmpty() ? null
                    : "sip:" + phone + "@" + domain;
        }

        @Implementation
        protected static String adjust(String uri) {
            return uri;
        }
    }

    /** MtcDm: device management; parameters are those the DM server provisioned (MtcPeer.dm). */
    @Implements(value = MtcDm.class, isInAndroidSdk = false)
    public static class Dm {
        @Implementation
        protected static int start() {
            post("dmCbPostStart", 0);
            return MtcCli.ZOK;
        }

        @Implementation
        protected static int getParm(String item, String[] value) {
            return SdkCore.out(value, (Object) cfg("dm." + item, null));
        }

        @Implementation
        protected static int setCurVersion(String version) {
            return put("dmVersion", version);
        }

        /** Reports the offered version, or the running one when nothing newer is offered. */
        @Implementation
        protected static int upgrade() {
            List<Object> offer = cfg("dmOffer", null);
            if (offer == null) {
                post("dmCbPostUpgrade", cfg("dmVersion", ""), "", "", "", "", 0);
            } else {
                post("dmCbPostUpgrade", offer.toArray());
            }
            return MtcCli.ZOK;
        }

        /** The server keeps the last upgrade or log-upload result the app reports. */
        @Implementation
        protected static int upgradeResult(int error) {
            return put("dmReport", error);
        }

        @Implementation
        protected static int uploadLogResult(int error) {
            return put("dmReport", error);
        }

        @Implementation
        protected static int getAutoLogUploadUrl(String[] url) {
            return SdkCore.out(url, (Object) cfg("dmLogUrl", null));
        }
    }

    @Implements(value = MtcPush.class, isInAndroidSdk = false)
    public static class Push {
        @Implementation
        protected static long pushUnPush(short lan, String token) {
            long id = SdkCore.add("push", "token", token);
            post("pushCbUnPush", id, 0L);
            return id;
        }
    }

    /** MtcMwi: the voice-mail count the network reported (MtcPeer.voiceMail). */
    @Implements(value = MtcMwi.class, isInAndroidSdk = false)
    public static class Mwi {
        @Implementation
        protected static int getMessageWait() {
            return cfg("voiceMail", 0) > 0 ? 1 : 0;
        }

        @Implementation
        protected static int getVoiceMessageCount(int[] count) {
            count[0] = cfg("voiceMail", 0);
            return MtcCli.ZOK;
        }
    }
}
