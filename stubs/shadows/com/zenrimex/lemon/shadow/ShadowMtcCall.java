/*
 * Each native here reads or writes the call's record in SdkCore and queues its callbacks on the
 * main Looper instead of calling them directly. sessCall queues outgoing, then alerted, then
 * (through talk) talking, in that order. The conference natives keep no state beyond the record
 * that create adds, and hold and term return ZOK for any id.
 */
package com.zenrimex.lemon.shadow;

import static com.zenrimex.lemon.shadow.SdkCore.flag;
import static com.zenrimex.lemon.shadow.SdkCore.has;
import static com.zenrimex.lemon.shadow.SdkCore.ok;
import static com.zenrimex.lemon.shadow.SdkCore.post;
import static com.zenrimex.lemon.shadow.SdkCore.set;

import com.zenrimex.lemon.mtc.MtcCall;
import com.zenrimex.lemon.mtc.MtcCallCb;
import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcConf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native client's voice/video call and conference natives. The called peer
 * rings and answers with the media offered; hold (unless refused, MtcPeer.refuseHold), mute and
 * video changes take effect at once.
 */
public class ShadowMtcCall {

    @Implements(value = MtcCall.class, isInAndroidSdk = false)
    public static class Call {
        @Implementation
        protected static long sessCall(String uri, long cookie, boolean audio, boolean video) {
            long sess = SdkCore.add("call", "peer", uri, "name", "", "cookie", cookie,
                    "video", video, "peerVideo", video);
            post("callCbOutgoing", sess);
            post("callCbAlerted", sess, MtcCallCb.MTC_CALL_ALERT_RING);
            talk(sess);
            return sess;
        }

        static void talk(long sess) {
            SdkCore.run(() -> {
                set(sess, "talk", true);
                SdkCore.call("callCbTalking", sess);
            });
        }

        @Implementation
        protected static int sessAnswer(long sess, long cookie, boolean audio, boolean video) {
            set(sess, "cookie", cookie, "video", video && flag(sess, "peerVideo"));
            talk(sess);
            return ok(sess);
        }

        @Implementation
        protected static int sessTerm(long sess, long reason) {
            if (!has(sess) || flag(sess, "ended")) {
                return MtcCli.ZFAILED;
            }
            end(sess);
            return MtcCli.ZOK;
        }

        /** The call ends: no longer talking, ended, callCbTermed raised with reason BYE. */
        static void end(long sess) {
            set(sess, "talk", false, "ended", true);
            post("callCbTermed", sess, (long) MtcCallCb.MTC_CALL_TERM_BYE);
        }

        @Implementation
        protected static int sessHold(long sess) {
            if (flag(sess, "refuseHold")) {
                post("callCbHoldFailed", sess);
                return ok(sess);
            }
            set(sess, "hold", true);
            post("callCbHoldOk", sess);
            return ok(sess);
        }

        @Implementation
        protected static int sessUnhold(long sess) {
            set(sess, "hold", false);
            post("callCbUnHoldOk", sess);
            return ok(sess);
        }

        /** Starting video on a call without it adds the video stream. */
        @Implementation
        protected static int sessStartVideo(long sess, long view, long exPara, short x, short y,
                int width, int height, short w, short h, int width2, int height2) {
            if (has(sess) && !flag(sess, "video")) {
                set(sess, "video", true);
                post("callCbAddVideoOk", sess);
            }
            return ok(sess);
        }

        @Implementation
        protected static int sessStopVideo(long sess) {
            if (flag(sess, "video")) {
                set(sess, "video", false);
                post("callCbRmvVideoOk", sess);
            }
            return ok(sess);
        }

        /** The answer to the peer's request to add video (MtcPeer.addVideo). */
        @Implementation
        protected static int sessUpdateRsp(long sess, boolean audio, boolean video) {
            set(sess, "video", video);
            return ok(sess);
        }

        @Implementation
        protected static int sessSetMicMute(long sess, boolean mute) {
            set(sess, "mic", mute);
            return ok(sess);
        }

        @Implementation
        protected static boolean sessGetMicMute(long sess) {
            return flag(sess, "mic");
        }

        @Implementation
        protected static int sessSetSpkMute(long sess, boolean mute) {
            set(sess, "spk", mute);
            return ok(sess);
        }

        @Implementation
        protected static boolean sessGetSpkMute(long sess) {
            return flag(sess, "spk");
        }

        @Implementation
        protected static boolean sessHasHold(long sess) {
            return flag(sess, "hold");
        }

        @Implementation
        protected static boolean sessHasTalk(long sess) {
            return flag(sess, "talk");
        }

        @Implementation
        protected static boolean sessHasVideo(long sess) {
            return flag(sess, "video");
        }

        @Implementation
        protected static boolean sessPeerOfferVideo(long sess) {
            return flag(sess, "peerVideo");
        }

        @Implementation
        protected static boolean sessPeerOfferAudio(long sess) {
            return has(sess);
        }

        @Implementation
        protected static int sessGetPeerUri(long sess, String[] peer) {
            return SdkCore.partp(sess, peer);
        }

        @Implementation
        protected static int sessGetPeerId(long sess, String[] peer) {
            return SdkCore.partp(sess, peer);
        }

        @Implementation
        protected static long sessGetCookie(long sess) {
            return SdkCore.num(sess, "cookie");
        }
    }

    /** MtcConf: conferences set up on the conference factory; invited calls join at once. */
    @Implements(value = MtcConf.class, isInAndroidSdk = false)
    public static class Conf {
        @Implementation
        protected static long create() {
            return SdkCore.add("conf");
        }

        @Implementation
        protected static int setup(long conf, long call) {
            post("confCbOutgoing", conf);
            post("confCbConned", conf);
            return ok(conf);
        }

        @Implementation
        protected static int ivtSess(long conf, long call) {
            post("confCbIvtAcpt", conf);
            return ok(conf);
        }

        @Implementation
        protected static int hold(long conf, boolean isHold) {
            post(isHold ? "confCbHoldOk" : "confCbUnHoldOk", conf);
            return MtcCli.ZOK;
        }

        @Implementation
        protected static int term(long conf, long call) {
            post("confCbDisced", conf);
            return MtcCli.ZOK;
        }
    }
}
