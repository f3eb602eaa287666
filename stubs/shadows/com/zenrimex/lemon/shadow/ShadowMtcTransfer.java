/*
 * Imitates the file transfer, image share, push-to-talk and video share natives on records kept by
 * SdkCore. send stores a transfer record for the peer and at once posts the accepted, half-sent,
 * sent and released callbacks in that order; Ptt sends through it as a "File" transfer marked ptt
 * with its length. accept needs a record with a src path: it posts a half-received callback, then
 * inside SdkCore.run copies src to dest (or into dest under the same name if dest is a folder) and
 * calls RecvDone, or Released with 1 if the copy throws. Video share calls add a vshr record and
 * post outgoing, alerted and talking.
 */
package com.zenrimex.lemon.shadow;

import static com.zenrimex.lemon.shadow.SdkCore.add;
import static com.zenrimex.lemon.shadow.SdkCore.addMsg;
import static com.zenrimex.lemon.shadow.SdkCore.flag;
import static com.zenrimex.lemon.shadow.SdkCore.get;
import static com.zenrimex.lemon.shadow.SdkCore.has;
import static com.zenrimex.lemon.shadow.SdkCore.num;
import static com.zenrimex.lemon.shadow.SdkCore.ok;
import static com.zenrimex.lemon.shadow.SdkCore.post;
import static com.zenrimex.lemon.shadow.SdkCore.str;

import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcImFile;
import com.zenrimex.lemon.mtc.MtcImIShare;
import com.zenrimex.lemon.mtc.MtcImPtt;
import com.zenrimex.lemon.mtc.MtcVshr;
import com.zenrimex.lemon.shadow.ShadowMtcMessaging.Im;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stands in for the native client's file transfer, image share, push-to-talk and video share
 * natives. The peer accepts every transfer, which then runs to completion; a received file is
 * copied from the file the peer offered (MtcPeer.file, MtcPeer.image) to the path the app accepts
 * it to.
 */
public class ShadowMtcTransfer {

    /** A transfer record of the file at path with the peer: its name, size and type, then kv. */
    static long addTrsf(String peer, String path, Object type, Object... kv) {
        File f = new File(path);
        long id = addMsg("trsf", peer, true, "file", f.getName(), "size", f.length(),
                "type", type);
        SdkCore.set(id, "trsfId", "trsf-" + id);
        SdkCore.set(id, kv);
        return id;
    }

    /** Sends a file as kind "File" or "IShare": accepted, sending, sent, released. */
    static long send(String kind, long cookie, String uri, String path, Object type,
            Object... kv) {
        long id = addTrsf(uri, path, type, "path", path, "cookie", cookie);
        SdkCore.set(id, kv);
        long size = num(id, "size");
        post("imCb" + kind + "Acpted", id);
        post("imCb" + kind + "Sending", id, size / 2, size);
        post("imCb" + kind + "SendOk", id, size, size);
        post("imCb" + kind + "Released", id, 0L);
        return id;
    }

    /** Receives an offered file to dest (a file path, or a folder to keep its name in). */
    static int accept(String kind, long id, String dest) {
        if (!has(id) || str(id, "src") == null) {
            return MtcCli.ZFAILED;
        }
        long size = num(id, "size");
        File to = new File(dest);
        File target = to.isDirectory() ? new File(to, str(id, "file")) : to;
        post("imCb" + kind + "Recving", id, size / 2, size);
        SdkCore.run(() -> {
            try {
                target.getParentFile().mkdirs();
                Files.copy(new File(str(id, "src")).toPath(), target.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                SdkCore.set(id, "path", target.getPath());
                SdkCore.call("imCb" + kind + "RecvDone", id, size, size);
            } catch (IOException e) {
                SdkCore.call("imCb" + kind + "Released", id, 1L);
            }
        });
        return MtcCli.ZOK;
    }

    /** MtcImFile: called as trsf(cookie, peer URI, path, MIME type). */
    @Implements(value = MtcImFile.class, isInAndroidSdk = false)
    public static class ImFile {
        @Implementation
        protected static long trsf(long cookie, String uri, String path, String mime) {
            return send("File", cookie, uri, path, mime);
        }

        @Implementation
        protected static int accept(long file, String dest) {
            return ShadowMtcTransfer.accept("File", file, dest);
        }

        @Implementation
        protected static int cancel(long file) {
            post("imCbFileCanceled", file);
            return MtcCli.ZOK;
        }

        @Implementation
        protected static String getName(long file) {
            return str(file, "file");
        }

        @Implementation
        protected static String getType(long file) {
            return (String) get(file, "type");
        }

        @Implementation
        protected static int getSize(long file) {
            return (int) num(file, "size");
        }

        @Implementation
        protected static String getTrsfID(long file) {
            return str(file, "trsfId");
        }

        @Implementation
        protected static int getPartp(long file, String[] partp) {
            return SdkCore.partp(file, partp);
        }

        @Implementation
        protected static int getOrigPartp(long file, String[] partp) {
            return SdkCore.partp(file, partp);
        }

        @Implementation
        protected static int getSecondOfDateTime(long file, long[] second) {
            return Im.pMsgGetSecondOfDateTime(file, second);
        }

        @Implementation
        protected static int getIfNeedDisplay(long file, boolean[] need) {
            return Im.pMsgGetIfNeedDisplay(file, need);
        }

        @Implementation
        protected static int getGlobalMsgId(long file, String[] globalMsgId) {
            return Im.pMsgGetGlobalMsgId(file, globalMsgId);
        }

        @Implementation
        protected static int getGlobalMsgDateTime(long file, String[] dateTime) {
            return Im.pMsgGetGlobalMsgDateTime(file, dateTime);
        }
    }

    /** MtcImIShare: called as send(cookie, peer URI, path, image type). */
    @Implements(value = MtcImIShare.class, isInAndroidSdk = false)
    public static class IShare {
        @Implementation
        protected static long send(long cookie, String uri, String path, int type) {
            return ShadowMtcTransfer.send("IShare", cookie, uri, path, type);
        }

        @Implementation
        protected static long sendX(long cookie, String uri, String path, int type, String icon) {
            return ShadowMtcTransfer.send("IShare", cookie, uri, path, type, "icon", icon);
        }

        @Implementation
        protected static int accept(long share, String dest) {
            return ShadowMtcTransfer.accept("IShare", share, dest);
        }

        @Implementation
        protected static int reject(long share) {
            SdkCore.set(share, "rejected", true);
            return ok(share);
        }

        @Implementation
        protected static int cancel(long share) {
            post("imCbIShareCanceled", share);
            return MtcCli.ZOK;
        }

        @Implementation
        protected static long getCookie(long share) {
            return num(share, "cookie");
        }

        @Implementation
        protected static int setCookie(long share, long cookie) {
            SdkCore.set(share, "cookie", cookie);
            return ok(share);
        }

        @Implementation
        protected static String getName(long share) {
            return str(share, "file");
        }

        @Implementation
        protected static int getType(long share) {
            return get(share, "type") == null ? MtcCli.ZFAILED : (Integer) get(share, "type");
        }

        @Implementation
        protected static int getSize(long share) {
            return (int) num(share, "size");
        }

        @Implementation
        protected static String getTrsfID(long share) {
            return str(share, "trsfId");
        }

        @Implementation
        protected static int getPartp(long share, String[] partp) {
            return SdkCore.partp(share, partp);
        }

        @Implementation
        protected static int getOrigPartp(long share, String[] partp) {
            return SdkCore.partp(share, partp);
        }

        @Implementation
        protected static int getSecondOfDateTime(long share, long[] second) {
            return Im.pMsgGetSecondOfDateTime(share, second);
        }

        @Implementation
        protected static int getIfNeedDisplay(long share, boolean[] need) {
            return Im.pMsgGetIfNeedDisplay(share, need);
        }

        @Implementation
        protected static int getGlobalMsgId(long share, String[] globalMsgId) {
            return Im.pMsgGetGlobalMsgId(share, globalMsgId);
        }

        @Implementation
        protected static int getGlobalMsgDateTime(long share, String[] dateTime) {
            return Im.pMsgGetGlobalMsgDateTime(share, dateTime);
        }
    }

    /** MtcImPtt: a voice clip goes as a file transfer, called as (cookie, peer URI, path, length). */
    @Implements(value = MtcImPtt.class, isInAndroidSdk = false)
    public static class Ptt {
        @Implementation
        protected static long sndPtt(long cookie, String uri, String path, long time) {
            return send("File", cookie, uri, path, "audio/amr", "ptt", true, "len", time);
        }

        @Implementation
        protected static boolean isPttTrs(long file) {
            return flag(file, "ptt");
        }

        @Implementation
        protected static long getPttTimeLen(long file) {
            return num(file, "len");
        }
    }

    /** MtcVshr: video share sessions, answered by the peer. */
    @Implements(value = MtcVshr.class, isInAndroidSdk = false)
    public static class Vshr {
        private static int call(String uri, long[] id) {
            id[0] = add("vshr", "peer", uri);
            post("vShrCbOutgoing", id[0]);
            post("vShrCbAlerted", id[0]);
            post("vShrCbTalking", id[0]);
            return MtcCli.ZOK;
        }

        @Implementation
        protected static int mtcVShrCall(String uri, long tunnelCookie, long[] id) {
            return call(uri, id);
        }

        /** Called as (file, peer URI, tunnel cookie, id out). */
        @Implementation
        protected static int mtcVShrFile(String file, String uri, long tunnelCookie, long[] id) {
            return call(uri, id);
        }

        @Implementation
        protected static int mtcVShrGetType(long id) {
            return (int) num(id, "type");
        }

        @Implementation
        protected static int mtcVShrAnswer(long id, long tunnelCookie) {
            post("vShrCbTalking", id);
            return MtcCli.ZOK;
        }

        /** Called as (session, reason). */
        @Implementation
        protected static int mtcVShrTerm(long id, long reason) {
            post("vShrCbTermed", id, reason);
            return MtcCli.ZOK;
        }
    }
}
