package com.zenrimex.lemon.shadow;

import static com.zenrimex.lemon.shadow.SdkCore.add;
import static com.zenrimex.lemon.shadow.SdkCore.addMsg;
import static com.zenrimex.lemon.shadow.SdkCore.post;
import static com.zenrimex.lemon.shadow.SdkCore.put;
import static com.zenrimex.lemon.shadow.SdkCore.set;
import static com.zenrimex.lemon.shadow.SdkCore.str;

import com.zenrimex.lemon.shadow.ShadowMtcCall.Call;
import com.zenrimex.lemon.shadow.ShadowMtcMessaging.Partp;
import com.zenrimex.lemon.shadow.ShadowMtcMessaging.Sess;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the far side of the IMS network: what peers, the operator's servers and the DM
 * server send to this client. A run or a test calls these to raise what the network would deliver;
 * each raises the client's callbacks through MtcCli's bridges on the main Looper, as the native
 * client does. Peers are named by URI or number.
 */
public final class MtcPeer {

    private MtcPeer() {
    }

    /** A page-mode message; raises imCbPMsgRecvMsg. Returns the message id. */
    public static long pageMessage(String from, String text) {
        long msg = addMsg("msg", from, true, "content", text);
        post("imCbPMsgRecvMsg", msg);
        return msg;
    }

    /** A shared location (the content as the app sends it); raises imCbPMsgRecvLocalInfo. */
    public static long locationMessage(String from, String content) {
        long msg = addMsg("msg", from, true, "content", content);
        post("imCbPMsgRecvLocalInfo", msg);
        return msg;
    }

    /**
     * A chat message, encoded as the app encodes its own. In the open one-to-one session with the
     * peer it raises imCbSessMsgRecvMsg; otherwise it opens a session with it (imCbSessRecvIvt).
     * Returns the message id.
     */
    public static long sessionMessage(String from, String text) {
        String content = "Content-Type:text/plain;charset=UTF-8\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n"
                + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        long sess = 0;
        for (long id : SdkCore.ids("sess", "type", 0)) {
            if (Sess.IsSessionExist(id)
                    && SdkCore.eq(SdkCore.user(from), SdkCore.user(str(id, "peer")))) {
                sess = id;
            }
        }
        boolean invite = sess == 0;
        if (invite) {
            sess = add("sess", "peer", from, "name", "", "type", 0);
        }
        long msg = addMsg("msg", from, true, "content", content, "sess", sess);
        if (invite) {
            set(sess, "ivt", msg);
            post("imCbSessRecvIvt", sess);
        } else {
            post("imCbSessMsgRecvMsg", sess, msg);
        }
        return msg;
    }

    /** The peer's device got the message; raises imCbPMsgDeliverOK (also for chat messages). */
    public static boolean delivered(String globalMsgId) {
        return report("imCbPMsgDeliverOK", globalMsgId);
    }

    /** The peer read the message; raises imCbSessMsgDisplayOk. */
    public static boolean displayed(String globalMsgId) {
        return report("imCbSessMsgDisplayOk", globalMsgId);
    }

    private static boolean report(String bridge, String globalMsgId) {
        long msg = SdkCore.find("msg", "gid", globalMsgId);
        if (msg != 0) {
            post(bridge, str(msg, "peer"), globalMsgId);
        }
        return msg != 0;
    }

    /** An incoming voice or video call; raises callCbIncoming. Returns the call id. */
    public static long call(String from, boolean video) {
        long sess = add("call", "peer", from, "name", "", "peerVideo", video);
        post("callCbIncoming", sess);
        return sess;
    }

    /** The peer hangs up; raises callCbTermed with reason BYE (21). */
    public static void hangUp(long call) {
        Call.end(call);
    }

    /** The network refuses to hold the call: each hold raises callCbHoldFailed. */
    public static void refuseHold(long call) {
        set(call, "refuseHold", true);
    }

    /** The peer asks to add video to the call; raises callCbAddVideoReq. */
    public static void addVideo(long call) {
        set(call, "peerVideo", true);
        post("callCbAddVideoReq", call);
    }

    /** The peer shares its camera; raises vShrCbIncoming. Returns the share id. */
    public static long videoShare(String from) {
        return videoShare(from, 0);
    }

    /** The same with the share's type: 0 live camera, any other a video file. */
    public static long videoShare(String from, int type) {
        long id = add("vshr", "peer", from, "type", type);
        post("vShrCbIncoming", id);
        return id;
    }

    /** The peer offers the file at path; raises imCbFileRecvIvt. Returns the transfer id. */
    public static long file(String from, String path, String mime) {
        return offer("File", from, path, mime);
    }

    /** The peer's push-to-talk voice clip at path, seconds long; raises imCbFileRecvIvt. */
    public static long pushToTalk(String from, String path, long seconds) {
        long id = offer("File", from, path, "audio/amr");
        set(id, "ptt", true, "len", seconds);
        return id;
    }

    /** The peer shares the image at path (an image type of the app); raises imCbIShareRecvIvt. */
    public static long image(String from, String path, int type) {
        return offer("IShare", from, path, type);
    }

    /** Whether the app rejected the image the peer shared. */
    public static boolean imageRejected(long share) {
        return SdkCore.flag(share, "rejected");
    }

    private static long offer(String kind, String from, String path, Object type) {
        long id = ShadowMtcTransfer.addTrsf(from, path, type, "src", path);
        post("imCb" + kind + "RecvIvt", id);
        return id;
    }

    /** The peer asks to become a buddy (a new pending watcher); raises presCbWinfoUpdated. */
    public static void buddyRequest(String from, String name) {
        long watcher = add("watcher", "peer", from, "dispName", name, "status", 0, "event", 0);
        long lst = Partp.lstCreate(0);
        Partp.lstAddPartp(lst, name, String.valueOf(SdkCore.ids("watcher", null, null)
                .indexOf(watcher)));
        post("presCbWinfoUpdated", lst);
    }

    /**
     * A buddy publishes presence (status 0..4 as the app's Status), as it does once it has accepted
     * the user as a friend (relation 1); raises buddyCbBuddyStatChged. False when the URI is not on
     * the buddy list.
     */
    public static boolean presence(String uri, int status, String name, String note,
            String homePage) {
        long buddy = SdkCore.findUser("buddy", uri);
        if (buddy != 0) {
            set(buddy, "status", status, "dispName", name, "note", note, "homePage", homePage,
                    "relation", 1L);
            post("buddyCbBuddyStatChged", buddy, str(buddy, "peer"));
        }
        return buddy != 0;
    }

    /**
     * The buddy ends the relation: the subscription to its presence terminates for the reason (2
     * rejected or removed); raises buddyCbGrpStaChged with a list holding the buddy. False when the
     * URI is not on the buddy list.
     */
    public static boolean unsubscribe(String uri, int reason) {
        long buddy = SdkCore.findUser("buddy", uri);
        if (buddy != 0) {
            set(buddy, "subState", 2, "subTerm", reason);
            long lst = Partp.lstCreate(0);
            Partp.lstAddPartp(lst, "", String.valueOf(buddy));
            post("buddyCbGrpStaChged", 0L, "", lst);
        }
        return buddy != 0;
    }

    /** Makes the peer an RCS user with these capability bits; capability queries answer so. */
    public static void capabilities(String uri, long cap) {
        long id = SdkCore.findUser("rcs", uri);
        set(id == 0 ? add("rcs", "peer", uri) : id, "cap", cap);
    }

    /** The verification code the provisioning server texted to this number, or null. */
    public static String verifyCode(String countryCode, String number) {
        return SdkCore.cfg("code." + countryCode + number, null);
    }

    /** Subscribes the account to a package: items by MtcRpg item tag, rows and footer params. */
    public static long userPackage(Map<Integer, String> items, List<String[]> rows,
            List<String[]> params) {
        return add("userPackage", "items", items, "rows", rows, "params", params);
    }

    /** Offers a package in the operator's catalogue; items by MtcRpg item tag. */
    public static long offerPackage(Map<Integer, String> items) {
        return add("package", "items", items);
    }

    /** Sets the account's balance. */
    public static void balance(String payment, String paymentExpiry, String free,
            String freeExpiry) {
        put("balance", new String[] {payment, paymentExpiry, free, freeExpiry});
    }

    /** Adds a number the user may show as caller id. */
    public static void clng(String number) {
        add("clng", "number", number);
    }

    /** Adds a call-forwarding number with its status. */
    public static void cfd(String number, int status) {
        add("cfd", "number", number, "status", status);
    }

    /** Provisions a DM parameter (read by MtcDm.getParm). */
    public static void dm(String key, String value) {
        put("dm." + key, value);
    }

    /** Offers an upgrade that the next MtcDm.upgrade reports. */
    public static void offerUpgrade(String version, String url, String md5, String url2,
            String md52, int force) {
        put("dmOffer", Arrays.asList(version, url, md5, url2, md52, force));
    }

    /** The last upgrade or log-upload result code the app reported to the server, or 0. */
    public static int dmReport() {
        return SdkCore.cfg("dmReport", 0);
    }

    /** The URL the DM server gives for log uploads. */
    public static void logUploadUrl(String url) {
        put("dmLogUrl", url);
    }

    /** Voice mails waiting; raises mwiCbIncoming. */
    public static void voiceMail(int count) {
        put("voiceMail", count);
        post("mwiCbIncoming");
    }

    /** A contact added on the address-book server (element code to value); sent at next sync. */
    public static long nabContact(Map<Integer, String> elements) {
        return nabContact(1, elements);
    }

    /**
     * A contact changed on the address-book server (element code to value, with its LUID under
     * 50331648); sent at next sync.
     */
    public static long nabChange(Map<Integer, String> elements) {
        return nabContact(3, elements);
    }

    private static long nabContact(int oper, Map<Integer, String> elements) {
        List<Object[]> list = new ArrayList<>();
        for (Map.Entry<Integer, String> e : elements.entrySet()) {
            list.add(new Object[] {e.getKey(), e.getValue()});
        }
        return add("nabContact", "oper", oper, "elements", list);
    }

    /** How many contacts the last address-book sync uploaded to the server. */
    public static int nabUploaded() {
        List<Long> syncs = SdkCore.ids("nab", null, null);
        return syncs.isEmpty() ? 0 : ((List<?>) SdkCore.get(syncs.get(syncs.size() - 1), "uploaded")).size();
    }

    /**
     * Any other network event, by MtcCli bridge name and arguments, e.g. ("cliCbRestrainOperation",
     * 27), ("cliCbServLogout", 21, 0L), ("dmCbParmChanged", key, value).
     */
    public static void raise(String bridge, Object... args) {
        post(bridge, args);
    }
}
