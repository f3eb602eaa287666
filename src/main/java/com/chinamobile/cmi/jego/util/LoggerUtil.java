package com.chinamobile.cmi.jego.util;

import android.util.Log;

import com.zenrimex.lemon.mtc.MtcCliDb;
import com.zenrimex.lemon.mtc.MtcUtil;

/**
 * 
 * @Description the class is a utility class for output Android log message
 * 
 */
public class LoggerUtil {

	/**
	 * Log.e
	 */
	public static final int ERROR = 0;

	/**
	 * Log.i
	 */
	public static final int INFO = 1;
	/**
	 * LOG.d
	 */
	public static final int DEBUG = 2;

	/**
	 * The Constant TAG.
	 */
	private static final String TAG = "JEGO_FEATURE";

	/**
	 * The Constant TIMESTAMP.
	 */
	private static final boolean TIMESTAMP = false;

	/**
	 * The Constant isSdkOk.
	 */
	private static final boolean isSdkOk = true;

	/**
	 * set the output log file path
	 */
	public static final String mLogFilePath = "/mnt/sdcard/log/zos.log";

	/**
	 * set the output log file name
	 */
	public final static String mFilename = "zos.log";

	/**
	 * The LOG_PRINTABLE.
	 */
	private static boolean LOG_PRINTABLE = true;
	/**
	 * The DEBUGGABLE.
	 */
	private static boolean DEBUGGABLE = true;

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
	 */
	private static long endTime = System.currentTimeMillis();

	public static void setLogOpen(boolean bOpen) {
		MtcCliDb.setLogOpen(bOpen);
	}

	public static boolean getLogOpen() {
		return MtcCliDb.getLogOpen();
	}

	/**
	 * @return 0 : Log.e, 1: Log.i, 2: Log.d
	 */
	public static long getLogLevel() {
		// The level is held by MtcCliDb rather than by this class; 0, 1 and 2 match ERROR, INFO
		// and DEBUG.
		return MtcCliDb.getLogLevel();
	}

	/**
	 * @param dwLevel
	 *            : 0 : Log.e, 1: Log.i, 2: Log.d
	 */
	public static void setLogLevel(long dwLevel) {
		MtcCliDb.setLogLevel(dwLevel);
		Log.d("km", "Log level");
	}

	/**
	 * This method is to get this check whether DEBUGGABLE or INDEBUGABLE.
	 * 
	 * @return DEBUGGABLE DEBUGGABLE or INDEBUGABLE.
	 */
	public static boolean isDEBUGGABLE() {
		// This reads the MtcCliDb level, not the DEBUGGABLE field, so the two can disagree.
		return getLogLevel() == DEBUG;
	}

	/**
	 * This function is to set the switch of the DEBUG log.
	 * 
	 * @param dEBUGGABLE
	 *            the new dEBUGGABLE
	 */
	public static void setDEBUGGABLE(boolean dEBUGGABLE) {
		// Only the open switch is changed here; the level stays whatever MtcCliDb already holds.
		if (dEBUGGABLE) {
			if (!getLogOpen()) {

				setLogOpen(dEBUGGABLE);
				Log.d("km", "open lOG");
			} else {
				Log.d("km", "else open lOG");
			}
		} else {
			if (getLogOpen()) {
				setLogOpen(dEBUGGABLE);
			}
		}
	}

	/**
	 * This method is to get this check whether INFO Level or no.
	 * 
	 * @return DEBUGGABLE DEBUGGABLE or INDEBUGABLE.
	 */
	public static boolean isINFOABLE() {
		return getLogLevel() == INFO;
	}

	/**
	 * This function is to set the switch of the INFO log.
	 * 
	 * @param dEBUGGABLE
	 *            the new dEBUGGABLE
	 */
	public static void setINFOABLE(boolean dEBUGGABLE) {
		// Enabling opens logging if needed and then sets the level to INFO; disabling only closes
		// logging and leaves the level as it was.
		if (dEBUGGABLE) {
			if (!getLogOpen()) {
				setLogOpen(dEBUGGABLE);
			}
			setLogLevel(INFO);
		} else {
			if (getLogOpen()) {
				setLogOpen(dEBUGGABLE);
			}
		}
	}

	/**
	 * This function is to set the switch of the ERROR log.
	 * 
	 * @param dEBUGGABLE
	 *            the new dEBUGGABLE
	 */
	public static void setERRORABLE(boolean dEBUGGABLE) {
		// Same pattern as setINFOABLE, but enabling sets the level to ERROR.
		if (dEBUGGABLE) {
			if (!getLogOpen()) {
				setLogOpen(dEBUGGABLE);
			}
			setLogLevel(ERROR);
		} else {
			if (getLogOpen()) {
				setLogOpen(dEBUGGABLE);
			}
		}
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
	 * @param vERBOSE
	 *            the new vERBOSE
	 */
	public static void setVERBOSE(boolean vERBOSE) {
		VERBOSE = vERBOSE;
	}

	/**
	 * This method the log uses Log.d.
	 * 
	 * @param msg
	 */
	public static void d(String msg) {
		MtcUtil.logDbgStr(TAG, msg);
	}

	/**
	 * This method the log uses Log.d.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {

		// While DEBUGGABLE is true, the tag argument is dropped and output goes under TAG; logcat
		// with the given tag is used only when it is false.
		if (tag != null && !"".equals(tag)) {
			if (DEBUGGABLE) {
				MtcUtil.logDbgStr(TAG, "%s", msg);
			} else {
				Log.d(tag, msg);
			}

		} else {
			if (DEBUGGABLE) {
				MtcUtil.logDbgStr(TAG, msg);
			} else {
				// With no tag and DEBUGGABLE off, this falls through to Logger, which applies its
				// own switches.
				Logger.d(msg);
			}
		}
	}

	/**
	 * This method the log uses Log.i.
	 * 
	 * @param msg
	 */
	public static void i(String msg) {
		if (DEBUGGABLE) {
			MtcUtil.logInfoStr(TAG, msg);
		} else {
			Log.i(TAG, msg);
		}
	}

	/**
	 * This method the log uses Log.i.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {

		if (tag != null && !"".equals(tag)) {
			// Unlike d and e, this keeps the caller's tag when one is given.
			MtcUtil.logInfoStr(tag, msg);
		} else {
			MtcUtil.logInfoStr(TAG, msg);
		}
	}

	/**
	 * This method the log uses Log.e.
	 * 
	 * @param msg
	 */
	public static void e(String msg) {
		MtcUtil.logErrStr(TAG, "%s", msg);
	}

	/**
	 * This method the log uses Log.e.
	 * 
	 * @param t
	 */
	public static void e(Throwable t) {
		// Throwable overloads go straight to logcat and bypass MtcUtil and its level switches.
		Log.e(TAG, t.getLocalizedMessage(), t);
	}

	/**
	 * This method the log uses Log.e.
	 * 
	 * @param msg
	 * @param t
	 */
	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg + t.getLocalizedMessage(), t);
	}

	/**
	 * This method the log uses Log.e.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (tag != null && !"".equals(tag)) {
			// Both branches log under TAG, so the tag argument has no effect here.
			MtcUtil.logErrStr(TAG, msg);
		} else {
			MtcUtil.logErrStr(TAG, msg);
		}
	}

	/**
	 * This method the log uses Log.e.
	 * 
	 * @param tag
	 * @param msg
	 * @param t
	 *            the throwable
	 */
	public static void e(String tag, String msg, Throwable t) {
		if (tag != null && !"".equals(tag)) {
			Log.e(tag, msg, t);
		} else {
			e(msg, t);
		}
	}

	/**
	 * This method TIMESTAMP.
	 * 
	 * @param message
	 */
	public static void timeStamp(String message) {
		if (TIMESTAMP) {
			Logger.d(TAG,
					"timestamp: " + message + " " + System.currentTimeMillis());
		}
	}

	/**
	 * Builds a log message from the level, transaction, method and parameters.
	 * 
	 * @param loglevel
	 * @param trans
	 * @param methodName
	 * @param methodDescription
	 * @param paras
	 * @return the formatted message
	 */
	public static String formatLogmsg(int loglevel, String trans,
			String methodName, String methodDescription, String[] paras) {
		String strLogLevel = null;
		// An unknown level leaves strLogLevel null, and StringBuilder then appends the text
		// "null".
		switch (loglevel) {
		case ERROR: {
			strLogLevel = "ERROR:";
			break;
		}
		case INFO: {
			strLogLevel = "INFO:";
			break;
		}
		case DEBUG: {
			strLogLevel = "DEBUG:";
			break;
		}
		default: {

			break;
		}

		}
		StringBuilder sb = new StringBuilder();
		// Parts are joined with no separators; for example, INFO with "T1", "call", "start" and
		// {"a","b"} gives "JEGO_FEATUREINFO:T1callstartab".
		sb.append(TAG).append(strLogLevel).append(trans).append(methodName)
				.append(methodDescription);
		// A null paras array adds nothing; a null element inside it is appended as "null".
		if (paras != null) {
			for (String para : paras) {
				sb.append(para);
			}
		}
		return sb.toString();
	}

	/**
	 * This method is to get service logger switch.
	 * 
	 * @return LOG_PRINTABLE
	 */
	public static boolean isLogPrintable() {
		return LOG_PRINTABLE;
	}

	/**
	 * This method is to set service logger switch.
	 * 
	 * @param lOG_PRINTABLE
	 *            the new lOG_PRINTABLE
	 */
	public static void setLogPrintable(boolean lOG_PRINTABLE) {
		// LOG_PRINTABLE is only stored and returned here; no logging method in this class reads
		// it.
		LOG_PRINTABLE = lOG_PRINTABLE;
	}

	/**
	 * Service i log.
	 * 
	 * @param business
	 *            the business
	 * @param className
	 *            the class name
	 * @param funName
	 *            the fun name
	 * @param msg
	 *            the msg
	 */
	public static void i(String business, String className, String funName,
			String msg) {
		// Service logs are gated by the DEBUGGABLE field, which starts true and is not changed by
		// setDEBUGGABLE; they are formatted as "[business][class][fun][msg]".
		if (DEBUGGABLE) {
			StringBuffer sb = new StringBuffer();
			sb.append("[").append(business).append("][").append(className)
					.append("][").append(funName).append("][").append(msg)
					.append("]");
			MtcUtil.logInfoStr(TAG, sb.toString());
		}
	}

	/**
	 * Service d log.
	 * 
	 * @param business
	 *            the business
	 * @param className
	 *            the class name
	 * @param funName
	 *            the fun name
	 * @param msg
	 *            the msg
	 */
	public static void d(String business, String className, String funName,
			String msg) {
		if (DEBUGGABLE) {
			StringBuffer sb = new StringBuffer();
			sb.append("[").append(business).append("][").append(className)
					.append("][").append(funName).append("][").append(msg)
					.append("]");
			MtcUtil.logDbgStr(TAG, sb.toString());
		}
	}

	/**
	 * Service e log.
	 * 
	 * @param business
	 *            the business
	 * @param className
	 *            the class name
	 * @param funName
	 *            the fun name
	 * @param msg
	 *            the msg
	 */
	public static void e(String business, String className, String funName,
			String msg) {
		if (DEBUGGABLE) {
			StringBuffer sb = new StringBuffer();
			sb.append("[").append(business).append("][").append(className)
					.append("][").append(funName).append("][").append(msg)
					.append("]");
			MtcUtil.logErrStr(TAG, sb.toString());
		}
	}

}
