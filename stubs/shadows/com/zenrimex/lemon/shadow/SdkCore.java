package com.zenrimex.lemon.shadow;

import android.os.Handler;
import android.os.Looper;

import com.zenrimex.lemon.mtc.MtcCli;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Stands in for the state of the native RCS client behind com.zenrimex.lemon.mtc and the IMS
 * network it talks to: fresh ids, stored settings, records (messages, sessions, calls, buddies,
 * lists...) keyed by id, and callbacks raised through MtcCli's private bridges on the main Looper.
 */
final class SdkCore {

    private static long lastId;
    private static final Map<Long, Map<String, Object>> RECS = new TreeMap<>();
    private static final Map<String, Object> CFG = new HashMap<>();

    private SdkCore() {
    }

    /** A new record of the given kind with the given key/value pairs; returns its id. */
    static synchronized long add(String kind, Object... kv) {
        long id = ++lastId;
        Map<String, Object> rec = new HashMap<>();
        rec.put("kind", kind);
        RECS.put(id, rec);
        set(id, kv);
        return id;
    }

    static synchronized void set(long id, Object... kv) {
        Map<String, Object> rec = RECS.get(id);
        for (int i = 0; rec != null && i < kv.length; i += 2) {
            rec.put((String) kv[i], kv[i + 1]);
        }
    }

    static synchronized Object get(long id, String key) {
        Map<String, Object> rec = RECS.get(id);
        return rec == null ? null : rec.get(key);
    }

    static synchronized boolean has(long id) {
        return RECS.containsKey(id);
    }

    /** ZOK when the record exists, else ZFAILED: what the natives return for an id. */
    static int ok(long id) {
        return has(id) ? MtcCli.ZOK : MtcCli.ZFAILED;
    }

    static synchronized void remove(long id) {
        RECS.remove(id);
    }

    static String str(long id, String key) {
        return (String) get(id, key);
    }

    static long num(long id, String key) {
        Object v = get(id, key);
        return v == null ? 0 : ((Number) v).longValue();
    }

    static boolean flag(long id, String key) {
        return Boolean.TRUE.equals(get(id, key));
    }

    /** Ids of the records of a kind, oldest first, optionally also matching key == value. */
    static synchronized List<Long> ids(String kind, String key, Object value) {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Object>> e : RECS.entrySet()) {
            Map<String, Object> rec = e.getValue();
            if (kind.equals(rec.get("kind")) && (key == null || eq(value, rec.get(key)))) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /** The first record of a kind whose key matches value, or 0. */
    static long find(String kind, String key, Object value) {
        List<Long> ids = ids(kind, key, value);
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    static long at(String kind, int index) {
        List<Long> ids = ids(kind, null, null);
        return index >= 0 && index < ids.size() ? ids.get(index) : 0;
    }

    /** Stores a setting and returns ZOK, as the client's setters do. */
    static synchronized int put(String key, Object value) {
        CFG.put(key, value);
        return 0;
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> T cfg(String key, T def) {
        return CFG.containsKey(key) ? (T) CFG.get(key) : def;
    }

    /** Fills an out array from the start and returns ZOK, or ZFAILED when there is no value. */
    static int out(Object[] arr, Object... values) {
        if (values.length == 0 || values[0] == null) {
            return 1;
        }
        System.arraycopy(values, 0, arr, 0, Math.min(arr.length, values.length));
        return 0;
    }

    /** [0] display name, [1] URI of a record's peer. */
    static int partp(long id, String[] arr) {
        return has(id) ? out(arr, str(id, "name"), str(id, "peer")) : 1;
    }

    /** A SIP URI built from a number and the registration realm, as MtcUri.format does. */
    static String uri(String number) {
        String realm = cfg("realm", null);
        if (number == null || number.contains(":") || realm == null || realm.isEmpty()) {
            return number;
        }
        return "sip:" + number + "@" + realm;
    }

    /** The first record of a kind whose peer has the same user part (number) as uri, or 0. */
    static long findUser(String kind, String uri) {
        for (long id : ids(kind, null, null)) {
            if (uri != null && uri.length() > 0 && eq(user(uri), user(str(id, "peer")))) {
                return id;
            }
        }
        return 0;
    }

    /** The user part of a URI (or the number itself). */
    static String user(String uri) {
        if (uri == null) {
            return null;
        }
        return uri.replaceFirst("^(sip|tel):", "").split("[@;]", 2)[0];
    }

    static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A message, file or share record: peer, time, global id and display request, then kv. */
    static long addMsg(String kind, String peer, boolean needDisplay, Object... kv) {
        long id = add(kind, "peer", peer, "name", "", "time", System.currentTimeMillis() / 1000,
                "disp", needDisplay);
        set(id, "gid", "imdn-" + id);
        set(id, kv);
        return id;
    }

    static String dateTime(long id) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(num(id, "time") * 1000);
    }

    static int dateTime(long id, short[] out) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(num(id, "time") * 1000);
        short[] v = {(short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1),
                (short) c.get(Calendar.DAY_OF_MONTH), (short) c.get(Calendar.HOUR_OF_DAY),
                (short) c.get(Calendar.MINUTE), (short) c.get(Calendar.SECOND)};
        System.arraycopy(v, 0, out, 0, Math.min(out.length, v.length));
        return has(id) ? 0 : 1;
    }

    /** Raises a client callback: posts MtcCli's private bridge on the main Looper. */
    static void post(String bridge, Object... args) {
        run(() -> call(bridge, args));
    }

    static void run(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void call(String bridge, Object... args) {
        for (Method m : MtcCli.class.getDeclaredMethods()) {
            if (m.getName().equals(bridge)) {
                try {
                    m.setAccessible(true);
                    m.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException
                            ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no bridge " + bridge);
    }
}
