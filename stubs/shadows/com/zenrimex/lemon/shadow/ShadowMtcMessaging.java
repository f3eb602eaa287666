/*
 * Robolectric uses these shadows in place of the methods of MtcIm, MtcImLMsg, MtcImSess and
 * MtcPartp. Messages, sessions and participant lists become records in the SdkCore store, and each
 * success callback is posted by name instead of coming from the library.
 */
package com.zenrimex.lemon.shadow;

import static com.zenrimex.lemon.shadow.SdkCore.add;
import static com.zenrimex.lemon.shadow.SdkCore.addMsg;
import static com.zenrimex.lemon.shadow.SdkCore.cfg;
import static com.zenrimex.lemon.shadow.SdkCore.flag;
import static com.zenrimex.lemon.shadow.SdkCore.get;
import static com.zenrimex.lemon.shadow.SdkCore.has;
import static com.zenrimex.lemon.shadow.SdkCore.num;
import static com.zenrimex.lemon.shadow.SdkCore.ok;
import static com.zenrimex.lemon.shadow.SdkCore.out;
import static com.zenrimex.lemon.shadow.SdkCore.post;
import static com.zenrimex.lemon.shadow.SdkCore.put;
import static com.zenrimex.lemon.shadow.SdkCore.set;
import static com.zenrimex.lemon.shadow.SdkCore.str;

import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcIm;
import com.zenrimex.lemon.mtc.MtcImLMsg;
import com.zenrimex.lemon.mtc.MtcImSess;
import com.zenrimex.lemon.mtc.MtcPartp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native client's messaging natives: page and large messages (MtcIm,
 * MtcImLMsg), chat sessions (MtcImSess) and participant lists (MtcPartp). The network accepts
 * every message and session; delivery and display reports come from the peer (MtcPeer).
 */
public class ShadowMtcMessaging {

    /** A page message sent as (cookie, peer URI, content, need display, ...). */
    static long sendPage(long cookie, String uri, String content, boolean needDisplay) {
        long id = addMsg("msg", uri, needDisplay, "content", content, "cookie", cookie);
        post("imCbPMsgSendOk", id);
        return id;
    }

    @Implements(value = MtcIm.class, isInAndroidSdk = false)
    public static class Im {
        @Implementation
        protected static long pMsgSend(long cookie, String uri, String content, boolean needDisplay,
                boolean needConfig) {
            return sendPage(cookie, uri, content, needDisplay);
        }

        /** Called as (cookie, URI, content, OMA IM, OMA RCS, SMS indication, CPIM). */
        @Implementation
        protected static long pMsgSendX(long cookie, String uri, String content, boolean needDisplay,
                boolean needConfig, boolean isDeliReq, boolean isHwDisp) {
            long id = sendPage(cookie, uri, content, needDisplay);
            set(id, "sms", isDeliReq);
            return id;
        }

        /** True for a message that went out as an SMS. */
        @Implementation
        protected static boolean pMsgHasRcsSms(long msg) {
            return flag(msg, "sms");
        }

        /** A resend keeps the message's global id. */
        @Implementation
        protected static long pMsgSendGlobleMsgID(long cookie, String uri, String content,
                boolean needDisplay, boolean needConfig, String globalMsgId) {
            long id = sendPage(cookie, uri, content, needDisplay);
            set(id, "gid", globalMsgId);
            return id;
        }

        @Implementation
        protected static long pMsgSendLocPos(long cookie, String uri, String content) {
            return sendPage(cookie, uri, content, false);
        }

        /** A display report for a received message; its id is the report's. */
        @Implementation
        protected static long pMsgSendDisplay(long sess, String uri, String globalMsgId,
                String dateTime) {
            return add("report", "peer", uri, "gid", globalMsgId);
        }

        @Implementation
        protected static String pMsgGetContent(long msg) {
            return str(msg, "content");
        }

        @Implementation
        protected static long pMsgGetCookie(long msg) {
            return num(msg, "cookie");
        }

        @Implementation
        protected static int pMsgGetPartp(long msg, String[] partp) {
            return SdkCore.partp(msg, partp);
        }

        @Implementation
        protected static int pMsgGetGlobalMsgId(long msg, String[] globalMsgId) {
            return out(globalMsgId, get(msg, "gid"));
        }

        @Implementation
        protected static int pMsgGetGlobalMsgDateTime(long msg, String[] dateTime) {
            return has(msg) ? out(dateTime, SdkCore.dateTime(msg)) : MtcCli.ZFAILED;
        }

        @Implementation
        protected static int pMsgGetSecondOfDateTime(long msg, long[] second) {
            second[0] = num(msg, "time");
            return ok(msg);
        }

        @Implementation
        protected static int pMsgGetDateTime(long msg, short[] dateTime) {
            return SdkCore.dateTime(msg, dateTime);
        }

        @Implementation
        protected static int pMsgGetIfNeedDisplay(long msg, boolean[] need) {
            need[0] = flag(msg, "disp");
            return ok(msg);
        }

        @Implementation
        protected static int pMsgGetIfSystemIm(long msg, boolean[] isSystemIm) {
            isSystemIm[0] = false;
            return ok(msg);
        }
    }

    /** MtcImLMsg: large messages, records like page messages. */
    @Implements(value = MtcImLMsg.class, isInAndroidSdk = false)
    public static class LMsg {
        @Implementation
        protected static long send(long cookie, String to, String content, int contentType) {
            long id = addMsg("msg", to, true, "content", content, "cookie", cookie);
            post("imCbLMsgSendOk", id);
            return id;
        }

        @Implementation
        protected static String getContent(long msg) {
            return str(msg, "content");
        }

        @Implementation
        protected static long getCookie(long msg) {
            return num(msg, "cookie");
        }

        @Implementation
        protected static int getPartp(long msg, String[] partp) {
            return SdkCore.partp(msg, partp);
        }

        @Implementation
        protected static int getDateTime(long msg, short[] dateTime) {
            return SdkCore.dateTime(msg, dateTime);
        }

        @Implementation
        protected static int getGlobalMsgId(long msg, String[] globalMsgId) {
            return Im.pMsgGetGlobalMsgId(msg, globalMsgId);
        }

        @Implementation
        protected static int getGlobalMsgDateTime(long msg, String[] dateTime) {
            return Im.pMsgGetGlobalMsgDateTime(msg, dateTime);
        }

        @Implementation
        protected static int getIfNeedDisplay(long msg, boolean[] need) {
            return Im.pMsgGetIfNeedDisplay(msg, need);
        }
    }

    /**
     * MtcImSess: chat sessions. A session holds its peer (one-to-one, type 0) or its own
     * participant list (group, type 2), and the message that opened it.
     */
    @Implements(value = MtcImSess.class, isInAndroidSdk = false)
    public static class Sess {
        /** A group session over a copy of the list, accepted, then its participants reported. */
        private static long group(long lst) {
            long sess = add("sess", "type", 2, "lst", Partp.lstClone(lst));
            post("imCbSessAcpted", sess);
            post("imCbSessPartpUpted", sess, num(sess, "lst"));
            return sess;
        }

        /** Called as (cookie, subject, peer URI). */
        @Implementation
        protected static long estab(long cookie, String subject, String uri) {
            long sess = add("sess", "peer", uri, "name", "", "type", 0, "cookie", cookie);
            post("imCbSessAcpted", sess);
            return sess;
        }

        /** Called as (0, "", peer URI, session id out, first message, message id out). */
        @Implementation
        protected static int estabM(long account, String recver, String uri, long[] sessOut,
                String content, long[] msgOut) {
            long sess = add("sess", "peer", uri, "name", "", "type", 0);
            long msg = addMsg("msg", uri, true, "content", content, "sess", sess);
            set(sess, "ivt", msg);
            sessOut[0] = sess;
            msgOut[0] = msg;
            post("imCbSessAcpted", sess);
            return MtcCli.ZOK;
        }

        @Implementation
        protected static long estabU(long cookie, String subject, long lst) {
            return group(lst);
        }

        /** Called as (cookie, session, list): a group session of the old peer and the list. */
        @Implementation
        protected static long extend(long cookie, long sess, long lst) {
            long all = Partp.lstClone(lst);
            if (str(sess, "peer") != null) {
                Partp.lstAddPartp(all, str(sess, "name"), str(sess, "peer"));
            }
            long group = group(all);
            Partp.lstDelete(all);
            return group;
        }

        /** The client's setting: refuse to send display reports for received messages. */
        @Implementation
        protected static void cfgSetIsRefuseSentDisp(boolean isRefuse) {
            put("refuseDisp", isRefuse);
        }

        /** Whether the client last set refusing to send display reports. */
        public static boolean refusesDisplay() {
            return cfg("refuseDisp", false);
        }

        @Implementation
        protected static int addPartp(long sess, String uri) {
            long lst = num(sess, "lst");
            if (lst == 0) {
                return MtcCli.ZFAILED;
            }
            Partp.lstAddPartp(lst, "", uri);
            post("imCbSessPartpUpted", sess, lst);
            return MtcCli.ZOK;
        }

        @Implementation
        protected static int addPartpU(long sess, long lst) {
            int size = Partp.lstGetSize(lst);
            String[] p = new String[2];
            for (int i = 0; i < size; i++) {
                Partp.lstGetPartp(lst, i, p);
                addPartp(sess, p[1]);
            }
            return size > 0 ? MtcCli.ZOK : MtcCli.ZFAILED;
        }

        @Implementation
        protected static long msgSend(long sess, String content, int contentType) {
            if (!IsSessionExist(sess)) {
                return 0;
            }
            long msg = addMsg("msg", str(sess, "peer"), true, "content", content, "sess", sess);
            post("imCbSessMsgSendOk", sess, msg);
            return msg;
        }

        private static int close(long sess) {
            set(sess, "closed", true);
            return ok(sess);
        }

        @Implementation
        protected static int leave(long sess) {
            return close(sess);
        }

        @Implementation
        protected static int cancel(long sess) {
            return close(sess);
        }

        @Implementation
        protected static int reject(long sess) {
            return close(sess);
        }

        @Implementation
        protected static int decline(long sess) {
            return close(sess);
        }

        @Implementation
        protected static boolean IsSessionExist(long sess) {
            return has(sess) && !flag(sess, "closed");
        }

        @Implementation
        protected static int getPartp(long sess, String[] partp) {
            return SdkCore.partp(sess, partp);
        }

        @Implementation
        protected static int getOrigPartp(long sess, String[] partp) {
            return SdkCore.partp(sess, partp);
        }

        @Implementation
        protected static int getPartpType(long sess) {
            return (int) num(sess, "type");
        }

        @Implementation
        protected static long getPartpLstId(long sess) {
            return num(sess, "lst");
        }

        @Implementation
        protected static int getIvtMsg(long sess, long[] msg) {
            msg[0] = num(sess, "ivt");
            return msg[0] == 0 ? MtcCli.ZFAILED : MtcCli.ZOK;
        }

        @Implementation
        protected static long getStatusCode(long sess) {
            return num(sess, "status");
        }

        @Implementation
        protected static String msgGetContent(long sess, long msg) {
            return str(msg, "content");
        }

        @Implementation
        protected static int msgGetPartp(long sess, long msg, String[] partp) {
            return SdkCore.partp(msg, partp);
        }

        @Implementation
        protected static int msgGetGlobalMsgId(long sess, long msg, String[] globalMsgId) {
            return Im.pMsgGetGlobalMsgId(msg, globalMsgId);
        }

        @Implementation
        protected static int msgGetGlobalMsgDateTime(long sess, long msg, String[] dateTime) {
            return Im.pMsgGetGlobalMsgDateTime(msg, dateTime);
        }

        @Implementation
        protected static int msgGetIfNeedDisp(long sess, long msg, boolean[] need) {
            return Im.pMsgGetIfNeedDisplay(msg, need);
        }
    }

    /** MtcPartp: participant lists; each participant has its own id and is online (stat 0). */
    @Implements(value = MtcPartp.class, isInAndroidSdk = false)
    public static class Partp {
        @SuppressWarnings("unchecked")
        static List<Long> items(long lst) {
            return (List<Long>) get(lst, "items");
        }

        @Implementation
        protected static long lstCreate(int type) {
            return add("lst", "type", type, "items", new ArrayList<Long>());
        }

        @Implementation
        protected static long lstClone(long lst) {
            long copy = lstCreate((int) num(lst, "type"));
            if (items(lst) != null) {
                items(copy).addAll(items(lst));
            }
            return copy;
        }

        /** Called as (list, name, URI). */
        @Implementation
        protected static long lstAddPartp(long lst, String name, String uri) {
            if (items(lst) == null) {
                return 0;
            }
            long p = add("partp", "name", name, "peer", uri, "stat", 0);
            items(lst).add(p);
            return p;
        }

        @Implementation
        protected static int lstDelete(long lst) {
            SdkCore.remove(lst);
            return MtcCli.ZOK;
        }

        @Implementation
        protected static int lstGetSize(long lst) {
            return items(lst) == null ? 0 : items(lst).size();
        }

        @Implementation
        protected static long lstGetPartp(long lst, int index, String[] partp) {
            if (index < 0 || index >= lstGetSize(lst)) {
                return 0;
            }
            long p = items(lst).get(index);
            SdkCore.partp(p, partp);
            return p;
        }

        @Implementation
        protected static int getStat(long partp) {
            return (int) num(partp, "stat");
        }
    }
}
