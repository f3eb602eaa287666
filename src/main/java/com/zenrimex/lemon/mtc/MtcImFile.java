/*
 * Declares native calls for file transfer in a session. trsf or trsfU starts a transfer and
 * returns a long that the other calls take as file. An incoming file is answered with accept,
 * reject or transferReject, and cancel and release act on the same value. Getters read name, type,
 * sizes, participants and times; those returning int write their value into an array the caller
 * allocates. The MIME type strings name the content kinds.
 */
package com.zenrimex.lemon.mtc;

public class MtcImFile {

	/**
	 * These are standard MIME type strings, and getType returns a String, so compare them with
	 * equals rather than ==.
	 */
	public static final String MTC_IM_FILE_CONT_IMG_GIF = "image/gif"; // gif
	// image
	public static final String MTC_IM_FILE_CONT_IMG_PNG = "image/png"; // png
	// image
	public static final String MTC_IM_FILE_CONT_IMG_JPEG = "image/jpeg"; // jpeg
	// image
	public static final String MTC_IM_FILE_CONT_IMG_BMP = "image/bmp"; // bmp
	// image
	public static final String MTC_IM_FILE_CONT_TXT_PLAIN = "text/plain"; // plain
	// text
	public static final String MTC_IM_FILE_CONT_TXT_HTML = "text/html"; // html
	// txt
	public static final String MTC_IM_FILE_CONT_APP_OSTRM = "application/octet-stream"; // octet
	// stream

	public static native long trsf(long sess, String dscpt, String fileName, String fileCont);

	/**
	 * Takes a participant list value where trsf has a file content string.
	 */
	public static native long trsfU(long sess, long partpLstId, String dscpt, String fileName);

	public static native int accept(long file, String dir);

	public static native int reject(long file);

	public static native int transferReject(long file);

	public static native int cancel(long file);

	public static native int release(long file);

	public static native int getDateTime(long file, short[] dateTime);

	public static native int getGlobalMsgDateTime(long file, String[] globalMsgDateTime);

	public static native int getGlobalMsgId(long file, String[] globalMsgId);

	public static native int getIfNeedDisplay(long file, boolean[] need);

	public static native String getName(long file);

	public static native String getType(long file);

	public static native long getCookie(long file);

	public static native int setCookie(long file, long cookie);

	/**
	 * getSize, getSentSize and getRecvSize return int, while the progress callbacks in MtcImCb
	 * report long sizes, so these results are limited to the int range.
	 */
	public static native int getSize(long file);

	public static native int getSentSize(long file);

	public static native int getRecvSize(long file);

	public static native String getTrsfID(long file);

	/**
	 * sizes is a long array the caller supplies, and tranferId is a string of the kind getTrsfID
	 * returns.
	 */
	public static native int resumeTrsf(long file, String dscpt, String fileName, String fileCont, long[] sizes,
	    String tranferId);

	public static native int getPartp(long file, String[] partp);

	public static native long getPartpLstId(long file);

	public static native int getOrigPartp(long file, String[] partp);

	public static native int getOrigIdPartp(long file, String[] partp);

	public static native int getPartpType(long file);

	/**
	 * Writes into a long array, where getDateTime fills a short array of fields.
	 */
	public static native int getSecondOfDateTime(long file, long[] second);
}
