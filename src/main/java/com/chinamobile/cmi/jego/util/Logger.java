package com.chinamobile.cmi.jego.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * 
 * @Class Name Logger
 * @Description the class is a utility class for output Android log message
 * 
 */
public class Logger {

    /**
     * The Constant TAG.
     */
    private static final String TAG = "RCS";

    /**
     * The Constant TIMESTAMP.
     */
    private static final boolean TIMESTAMP = false;

    /**
     * set the output log file path
     */
    public static final String filePath = "/mnt/sdcard/zos.log";

    /**
     * set the output log file name
     */
    public final static String fileName = "zos.log";

    /**
     * The DEBUGGABLE.
     */
    private static boolean DEBUGGABLE = false;

    /**
     * The VERBOSE.
     */
    private static boolean VERBOSE = false;

    /**
     * The start time.
     */
    private static long startTime = System.currentTimeMillis();

    /**
     * The end time.
     * 
     */
    private static long endTime = System.currentTimeMillis();

    /**
     * Whether log messages are also written to the log file.
     */
    private static boolean WRITETOFILE = false;

    /**
     * Write string log to file.
     * 
     * @param tag the tag
     * @param string the string
     */
    private static void writeToFile(String tag, String string) {
        // The file line is "TAG: <tag> <string>" when a tag is given, otherwise just the string;
        // for example, tag "Call" and "ok" give "TAG: Call ok".
        String msg = null;
        if (tag != null && !"".equals(tag)) {
            msg = "TAG: " + tag + " " + string;
        } else {
            msg = string;
        }
        try {
            // Each call reopens the fixed path in append mode and closes it again, so earlier
            // lines are kept and no writer stays open between calls.
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedWriter output = new BufferedWriter(new FileWriter(file, true));
            output.write(msg + "\n");
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is to get this check whether DEBUGGABLE or INDEBUGABLE.
     * 
     * @return DEBUGGABLE DEBUGGABLE or INDEBUGABLE.
     */
    public static boolean isDEBUGGABLE() {
        return DEBUGGABLE;
    }

    /**
     * This function is to set the switch of the DEBUG log.
     * 
     * @param dEBUGGABLE the new dEBUGGABLE
     */
    public static void setDEBUGGABLE(boolean dEBUGGABLE) {
        DEBUGGABLE = dEBUGGABLE;
    }

    /**
     * This function is to get the switch flag of the log output.
     * 
     * @return the VERBOSE
     */
    public static boolean isVERBOSE() {
        return VERBOSE;
    }

    /**
     * This function is to set the switch of the VERBOSE log.
     * 
     * @param vERBOSE the new vERBOSE
     */
    public static void setVERBOSE(boolean vERBOSE) {
        VERBOSE = vERBOSE;
    }

    /**
     * This method the log uses Log.v.
     * 
     * @param msg
     */
    public static void v(String msg) {
        // Verbose output goes only to logcat and never to the file, unlike the other levels.
        if (VERBOSE) {
            Log.v(TAG, msg);
        }
    }

    /**
     * This method the log uses Log.v.
     * 
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg) {
        if (VERBOSE) {
            // An empty or null tag falls back to the default TAG "RCS" through v(msg).
            if (tag != null && !"".equals(tag)) {
                Log.v(tag, msg);
            } else {
                v(msg);
            }
        }
    }

    /**
     * This method the log uses Log.d.
     * 
     * @param msg
     */
    public static void d(String msg) {
        // The logcat switch and the file switch are checked separately, so either one can be on
        // without the other.
        if (DEBUGGABLE) {
            Log.d(TAG, msg);
        }
        if (WRITETOFILE) {
            writeToFile(TAG, msg);
        }
    }

    /**
     * This method the log uses Log.d.
     * 
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        // The file write below is outside the DEBUGGABLE check, so it happens even when logcat
        // output is off.
        if (DEBUGGABLE) {
            if (tag != null && !"".equals(tag)) {
                Log.d(tag, msg);
            } else {
                d(msg);
            }
        }
        if (WRITETOFILE) {
            writeToFile(tag, msg);
        }
    }

    /**
     * This method the log uses Log.i.
     * 
     * @param msg
     */
    public static void i(String msg) {
        if (DEBUGGABLE) {
            Log.i(TAG, msg);
        }
        if (WRITETOFILE) {
            writeToFile(TAG, msg);
        }
    }

    /**
     * This method the log uses Log.i.
     * 
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        if (DEBUGGABLE) {
            if (tag != null && !"".equals(tag)) {
                Log.i(tag, msg);
            } else {
                i(msg);
            }
        }
        if (WRITETOFILE) {
            writeToFile(tag, msg);
        }
    }

    /**
     * This method the log uses Log.w.
     * 
     * @param msg
     */
    public static void w(String msg) {
        if (DEBUGGABLE) {
            Log.w(TAG, msg);
        }
        if (WRITETOFILE) {
            writeToFile(TAG, msg);
        }
    }

    /**
     * This method the log uses Log.w.
     * 
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        if (DEBUGGABLE) {
            if (tag != null && !"".equals(tag)) {
                Log.w(tag, msg);
            } else {
                w(msg);
            }
        }
        if (WRITETOFILE) {
            writeToFile(tag, msg);
        }
    }

    /**
     * This method the log uses Log.e.
     * 
     * @param msg
     */
    public static void e(String msg) {
        if (DEBUGGABLE) {
            Log.e(TAG, msg);
        }
        if (WRITETOFILE) {
            writeToFile(TAG, msg);
        }
    }

    /**
     * This method the log uses Log.e.
     * 
     * @param t
     */
    public static void e(Throwable t) {
        // The file line uses "" + message, so a throwable with no message is written as the text
        // "null".
        if (DEBUGGABLE) {
            Log.e(TAG, t.getLocalizedMessage(), t);
        }
        if (WRITETOFILE) {
            String msg = "" + t.getLocalizedMessage();
            writeToFile(TAG, msg);
        }
    }

    /**
     * This method the log uses Log.e.
     * 
     * @param msg
     * @param t
     */
    public static void e(String msg, Throwable t) {
        if (DEBUGGABLE) {
            // The message and the throwable text are joined with no separator; "failed" and
            // "timeout" log as "failedtimeout".
            Log.e(TAG, msg + t.getLocalizedMessage(), t);
        }
        if (WRITETOFILE) {
            msg = msg + t.getLocalizedMessage().toString();
            writeToFile(TAG, msg);
        }
    }

    /**
     * This method the log uses Log.e.
     * 
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        if (DEBUGGABLE) {
            if (tag != null && !"".equals(tag)) {
                Log.e(tag, msg);
            } else {
                e(msg);
            }
        }
        if (WRITETOFILE) {
            writeToFile(tag, msg);
        }
    }

    /**
     * This method the log uses Log.e.
     * 
     * @param tag
     * @param msg
     * @param throwable
     */
    public static void e(String tag, String msg, Throwable throwable) {
        if (DEBUGGABLE) {
            if (tag != null && !"".equals(tag)) {
                Log.e(tag, msg, throwable);
            } else {
                e(msg, throwable);
            }
        }
        if (WRITETOFILE) {
            msg = msg + throwable.getLocalizedMessage().toString();
            writeToFile(tag, msg);
        }
    }

    /**
     * This method TIMESTAMP.
     * 
     * @param message
     */
    public static void timeStamp(String message) {
        // TIMESTAMP is a false constant, so this branch never runs until that constant is changed.
        if (TIMESTAMP) {
            Logger.d(TAG, "timestamp: " + message + " " + System.currentTimeMillis());
        }
    }

}
