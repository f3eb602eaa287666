/*
 * Declares native calls for sharing images in a session, following the same shape as MtcImFile.
 * send or sendX starts a share and returns a long, and an incoming share is answered with accept,
 * reject or transferReject. Cancel, release and the resume calls act on that same value. The image
 * kind is an int code from the constants here rather than a MIME string. Getters returning int
 * write their value into an array the caller allocates.
 */
package com.zenrimex.lemon.mtc;

public class MtcImIShare {

	/**
	 * The order differs from MtcImFile's list: JPEG is 0 and PNG is 3. Pass these codes as the
	 * type argument of send, sendX and the resume calls.
	 */
	public static final int EN_MTC_IM_ISHARE_CONT_IMG_JPEG = 0; // jpeg image
	public static final int EN_MTC_IM_ISHARE_CONT_IMG_GIF = 1; // gif image
	public static final int EN_MTC_IM_ISHARE_CONT_IMG_BMP = 2; // bmp image
	public static final int EN_MTC_IM_ISHARE_CONT_IMG_PNG = 3; // png image

	public static native long send(long sess, String dscpt, String content, int type);

	/**
	 * Same as send with an extra loc string; resumeSendX takes the same extra argument.
	 */
	public static native long sendX(long sess, String dscpt, String content, int type, String loc);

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

	/**
	 * Returns an int code, while MtcImFile.getType returns a String.
	 */
	public static native int getType(long file);

	public static native long getCookie(long file);

	public static native int setCookie(long file, long cookie);

	public static native int getSize(long file);

	public static native int getSentSize(long file);

	public static native int getRecvSize(long file);

	public static native String getTrsfID(long file);

	/**
	 * sizes is a long array the caller supplies, and tranferId is a string of the kind getTrsfID
	 * returns.
	 */
	public static native int resumeSend(long file, String dscpt, String content, int type, long[] sizes, String tranferId);

	public static native int resumeSendX(long file, String dscpt, String content, int type, long[] sizes, String tranferId,String loc);

	public static native int getPartp(long file, String[] partp);

	public static native long getPartpLstId(long file);

	public static native int getOrigPartp(long file, String[] partp);

	public static native int getOrigIdPartp(long file, String[] partp);

	public static native int getPartpType(long file);

	public static native int getSecondOfDateTime(long file, long[] second);

	public static native int saveIconFile(long share, String path);

	/**
	 * size is a long, and count is a long array the caller supplies so that native code can write
	 * into it.
	 */
	public static native int downloadImage(long share, String url, String host, long size, int type, long[] count,String header);
}
