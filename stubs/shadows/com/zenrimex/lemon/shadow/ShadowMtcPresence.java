/*
 * Robolectric uses these shadows in place of the methods of the buddy, revoke-list, presence and
 * capability-query classes. Entries and settings are kept in the SdkCore store, and each success
 * callback is posted by name as soon as the call is made. A capability query reports an RCS user
 * only for a URI registered under "rcs" in that store.
 */
package com.zenrimex.lemon.shadow;

import static com.zenrimex.lemon.shadow.SdkCore.cfg;
import static com.zenrimex.lemon.shadow.SdkCore.num;
import static com.zenrimex.lemon.shadow.SdkCore.post;
import static com.zenrimex.lemon.shadow.SdkCore.put;
import static com.zenrimex.lemon.shadow.SdkCore.str;

import com.zenrimex.lemon.mtc.MtcBuddy;
import com.zenrimex.lemon.mtc.MtcBuddyRvk;
import com.zenrimex.lemon.mtc.MtcBuddys;
import com.zenrimex.lemon.mtc.MtcBuddysRvk;
import com.zenrimex.lemon.mtc.MtcCapq;
import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcPres;
import com.zenrimex.lemon.mtc.MtcPresPerm;
import com.zenrimex.lemon.mtc.MtcPresRule;
import com.zenrimex.lemon.mtc.MtcPresSrv;
import com.zenrimex.lemon.mtc.MtcPresWinfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native client's buddy list, revoke list, presence and capability-query
 * natives and the presence/XDM servers behind them. The servers accept every request; a buddy's
 * presence, a friend request and a peer's capabilities come from the peer (MtcPeer).
 */
public class ShadowMtcPresence {

    /** Capability status of an RCS user and of a number that is not one. */
    static final long RCS_USER = 0xF001;
    static final long NOT_RCS_USER = 0xF003;

    private static int ok(String bridge) {
        post(bridge);
        return MtcCli.ZOK;
    }

    /** Removes a list entry and reports its URI through the bridge; ZFAILED for an unknown entry. */
    static int remove(long id, String bridge) {
        String uri = str(id, "peer");
        if (uri == null) {
            return MtcCli.ZFAILED;
        }
        SdkCore.remove(id);
        post(bridge, uri);
        return MtcCli.ZOK;
    }

    /** MtcBuddys: called as addBuddy(0, number, URI, priority, relation), rmvBuddy(id, kind). */
    @Implements(value = MtcBuddys.class, isInAndroidSdk = false)
    public static class Buddys {
        @Implementation
        protected static int load() {
            return ok("buddyCbAllLoadOk");
        }

        @Implementation
        protected static long addBuddy(long grp, String number, String uri, int priority,
                int relation) {
            long id = SdkCore.add("buddy", "peer", SdkCore.uri(number), "relation", (long) relation,
                    "status", -1);
            post("buddyCbBuddyAddOk", id, str(id, "peer"));
            return id;
        }

        @Implementation
        protected static int rmvBuddy(long id, int kind) {
            return remove(id, "buddyCbBuddyRmvOk");
        }

        @Implementation
        protected static long findBuddy(String uri) {
            return SdkCore.findUser("buddy", uri);
        }

        @Implementation
        protected static long searchBuddy(String uri) {
            return SdkCore.findUser("buddy", uri);
        }

        @Implementation
        protected static int getBuddySize() {
            return SdkCore.ids("buddy", null, null).size();
        }

        @Implementation
        protected static long getBuddy(int index) {
            return SdkCore.at("buddy", index);
        }
    }

    /** MtcBuddy: a buddy's URI, relation and the presence its owner published. */
    @Implements(value = MtcBuddy.class, isInAndroidSdk = false)
    public static class Buddy {
        @Implementation
        protected static String getUri(long id) {
            return str(id, "peer");
        }

        @Implementation
        protected static long getPresRelation(long id) {
            return num(id, "relation");
        }

        @Implementation
        protected static int getPresStatus(long id) {
            return (int) num(id, "status");
        }

        @Implementation
        protected static String getPresDispName(long id) {
            return str(id, "dispName");
        }

        @Implementation
        protected static String getPresNote(long id) {
            return str(id, "note");
        }

        @Implementation
        protected static String getPresHomePage(long id) {
            return str(id, "homePage");
        }

        /** State of the subscription to the buddy's presence: 2 once terminated. */
        @Implementation
        protected static int getPresSubState(long id) {
            return (int) num(id, "subState");
        }

        /** Why the subscription terminated. */
        @Implementation
        protected static int getPresSubTermReason(long id) {
            return (int) num(id, "subTerm");
        }
    }

    /** MtcBuddysRvk: called as addBuddy(0, number, URI, priority), rmvBuddy(id, kind). */
    @Implements(value = MtcBuddysRvk.class, isInAndroidSdk = false)
    public static class BuddysRvk {
        @Implementation
        protected static long addBuddy(long grp, String number, String uri, int priority) {
            long id = SdkCore.add("rvk", "peer", SdkCore.uri(number),
                    "mdfy", System.currentTimeMillis() / 1000);
            post("buddyCbRvkBuddyAddOk", id, str(id, "peer"));
            return id;
        }

        @Implementation
        protected static int rmvBuddy(long id, int kind) {
            return remove(id, "buddyCbRvkBuddyRmvOk");
        }

        @Implementation
        protected static long findBuddy(String uri) {
            return SdkCore.findUser("rvk", uri);
        }

        @Implementation
        protected static int getBuddySize() {
            return SdkCore.ids("rvk", null, null).size();
        }

        @Implementation
        protected static long getBuddy(int index) {
            return SdkCore.at("rvk", index);
        }
    }

    @Implements(value = MtcBuddyRvk.class, isInAndroidSdk = false)
    public static class BuddyRvk {
        /** Seconds since the epoch of the entry's last change. */
        @Implementation
        protected static long getLastMdfy(long id) {
            return num(id, "mdfy");
        }
    }

    @Implements(value = MtcPres.class, isInAndroidSdk = false)
    public static class Pres {
        @Implementation
        protected static int subsBuddyLst() {
            return ok("presCbSubsBuddyLstOk");
        }

        @Implementation
        protected static int unSubsBuddyLst() {
            return ok("presCbUnSubsBuddyLstOk");
        }

        @Implementation
        protected static int pubStatus() {
            return ok("presCbPubStatusOk");
        }

        @Implementation
        protected static int unPubStatus() {
            return ok("presCbUnPubStatusOk");
        }
    }

    /** MtcPresPerm: the user's own permanent presence (nick name, home page, note, icon). */
    @Implements(value = MtcPresPerm.class, isInAndroidSdk = false)
    public static class PresPerm {
        @Implementation
        protected static int load() {
            return ok("presCbPermLoadOk");
        }

        @Implementation
        protected static int upload(int type) {
            return ok("presCbPermUploadOk");
        }

        @Implementation
        protected static int setNickName(String nickName) {
            return put("perm.nickName", nickName);
        }

        @Implementation
        protected static String getNickName() {
            return cfg("perm.nickName", null);
        }

        @Implementation
        protected static int setHomePage(String homePage) {
            return put("perm.homePage", homePage);
        }

        @Implementation
        protected static String getHomePage() {
            return cfg("perm.homePage", null);
        }

        @Implementation
        protected static int setNote(String note) {
            return put("perm.note", note);
        }

        @Implementation
        protected static String getNote() {
            return cfg("perm.note", null);
        }

        @Implementation
        protected static int setIconType(short type) {
            return put("perm.iconType", type);
        }

        @Implementation
        protected static short getIconType() {
            return cfg("perm.iconType", (short) 0);
        }

        @Implementation
        protected static int importIconFile(String file) {
            return put("perm.icon", file);
        }

        @Implementation
        protected static boolean hasIconData() {
            return cfg("perm.icon", null) != null;
        }

        @Implementation
        protected static int clrIconData() {
            return put("perm.icon", null);
        }

        /** The server keeps the icon under a new entity tag. */
        @Implementation
        protected static int uploadIcon() {
            if (!hasIconData()) {
                return MtcCli.ZFAILED;
            }
            long etag = SdkCore.add("icon", "file", cfg("perm.icon", null));
            post("presCbStatIconUploadOk", "etag-" + etag);
            return MtcCli.ZOK;
        }
    }

    @Implements(value = MtcPresSrv.class, isInAndroidSdk = false)
    public static class PresSrv {
        @Implementation
        protected static int load() {
            return ok("presCbSrvLoadOk");
        }
    }

    @Implements(value = MtcPresRule.class, isInAndroidSdk = false)
    public static class PresRule {
        @Implementation
        protected static int load() {
            return ok("presCbRuleLoadOk");
        }
    }

    /** MtcPresWinfo: the watchers of the user's presence; a friend request is a new watcher. */
    @Implements(value = MtcPresWinfo.class, isInAndroidSdk = false)
    public static class PresWinfo {
        @Implementation
        protected static int subs() {
            return ok("presCbSubsWinfoOk");
        }

        @Implementation
        protected static int unSubs() {
            return ok("presCbUnSubsWinfoOk");
        }

        /** Watcher index: [status, event] and [display name, URI]. */
        @Implementation
        protected static int getOne(int index, long[] watcher, String[] info) {
            long id = SdkCore.at("watcher", index);
            if (id == 0) {
                return MtcCli.ZFAILED;
            }
            watcher[0] = num(id, "status");
            watcher[1] = num(id, "event");
            return SdkCore.out(info, str(id, "dispName"), str(id, "peer"));
        }
    }

    /** MtcCapq: capability queries, answered from the capabilities peers registered. */
    @Implements(value = MtcCapq.class, isInAndroidSdk = false)
    public static class Capq {
        private static int query(String uri, long[] ret, String bridge) {
            long rcs = SdkCore.findUser("rcs", uri);
            ret[0] = SdkCore.add("capq", "peer", uri, "status", rcs == 0 ? NOT_RCS_USER : RCS_USER,
                    "cap", num(rcs, "cap"));
            post(bridge, ret[0]);
            return MtcCli.ZOK;
        }

        @Implementation
        protected static int mtcCapQQuery(String uri, long reserved, long[] ret) {
            return query(uri, ret, "capQCbNotify");
        }

        @Implementation
        protected static int mtcCapQQueryEx(String uri, long reserved, String tags, long[] ret) {
            return query(uri, ret, "capQCbNotifyEx");
        }

        @Implementation
        protected static int mtcCapQGetStatCode(long query, long[] ret) {
            ret[0] = num(query, "status");
            return SdkCore.ok(query);
        }

        @Implementation
        protected static int mtcCapQGetPeerCap(long query, long[] ret) {
            ret[0] = num(query, "cap");
            return SdkCore.ok(query);
        }

        /** [0] is the queried URI. */
        @Implementation
        protected static int mtcCapQGetPartp(long query, String[] ret) {
            return SdkCore.out(ret, str(query, "peer"));
        }
    }
}
