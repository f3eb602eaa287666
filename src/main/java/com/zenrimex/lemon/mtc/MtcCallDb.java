/*
 * Declares static native setters and getters for call settings: audio QoS, call forwarding, DTMF,
 * privacy, codec lists, RTP ports, devices and RTCP, plus the int constants that pick DTMF and
 * privacy modes. No state lives on the Java side, and each call goes straight into native code.
 */
package com.zenrimex.lemon.mtc;

public class MtcCallDb {
	/**
	 * DTMF modes run 0 to 4 as ints, but setDtmfType takes a short and getDtmfType returns one, so
	 * these constants need a cast, as in setDtmfType((short) EN_MTC_DB_DTMF_AUTO).
	 */
	public static final int EN_MTC_DB_DTMF_INBAND = 0;
	public static final int EN_MTC_DB_DTMF_OUTBAND = 1;
	public static final int EN_MTC_DB_DTMF_INFO = 2;
	public static final int EN_MTC_DB_DTMF_INFO_HW = 3;
	public static final int EN_MTC_DB_DTMF_AUTO = 4;	

	/**
	 * Privacy types start at 1, not 0, and run to 5. getPrivacyOpt and setPrivacyOpt take them as
	 * a short, so each constant must be cast, and each type carries its own boolean.
	 */
	public static final int MTC_PRIVACY_NONE = 1;
	public static final int MTC_PRIVACY_ID = 2;
	public static final int MTC_PRIVACY_HEADER = 3;
	public static final int MTC_PRIVACY_SESSION = 4;
	public static final int MTC_PRIVACY_CRITICAL = 5;
	
	public static native int setAudioQos(boolean bind, long up, boolean bindDown, long down);
	public static native int getAudioQos(long[] up);
	public static native int setCallFwdInfo(boolean enable, String uncondUri, boolean enableBusy, String busyUri, boolean enableNoAnswer, String noanswerUri);
	public static native int getCallFwdInfo(boolean[] enable, String[] unCondUri);
	// ars
	public static native int setArsEnable(boolean enable);
	public static native boolean getArsEnable();
	public static native long getVoWifiState();
	
	public static native int setDtmfType(short enDtmfType);
	public static native short getDtmfType(); 

	public static native int setDtmfWatch(boolean bWatch);
	public static native boolean getDtmfWatch();
	
	// system Info
	public static native int setSystemInfo(int year, int month, int day, int hour);
	public static native boolean getPrivacyOpt(short enPrivacyType);
	public static native int setPrivacyOpt(short enPrivacyType, boolean enable);
	public static native int setDtmfPayload(short payload);
	
	public static native short getDtmfPayload();
	
	
	/* change the resolution */
	public static native int SetVideoPreferSize(int size);
	
	public static native int setH264Profile(int profile);
	
	
	public static native int resetVideoCodec();
	public static native int setSuptVideoCodec(String name,boolean set);
	/**
	 * Codec order is set by name at a short priority and read back by priority, while the
	 * used-codec counts come back as long, so a loop that walks the count must narrow its index to
	 * short.
	 */
	public static native int setVideoCodecByPriority(String name,short priority);
	public static native String getVideoCodecByPriority(short priority);
	
    public static native long getUsedVideoCodecCnt();
	public static native int resetAudioCodec();
	public static native int setSuptAudioCodec(String name,boolean set);
	public static native int setAudioCodecByPriority(String name, short priority); 
	public static native String getAudioCodecByPriority(short priority);
	public static native long getUsedAudioCodecCnt();

	public static native int setAutoAcptCall(boolean autoAccept);
	public static native boolean getAutoAcptCall();
	
	public static native int setDoNotDisturb(boolean disturb);
	public static native boolean getDoNotDisturb();
	
	/**
	 * The RTP range is set with four ints (min, max, step size and soc), while getRtpPort takes a
	 * single int array and itself returns an int.
	 */
	public static native int setRtpPort(int min,int max,int stepSize,int soc);
	public static native int getRtpPort(int [] ret);
	
	public static native int setAudioDevice(String strIn,String strOut);
	public static native int getAudioDevice(String [] ret);
	public static native int setVideoDevice(String strName);
	public static native String getVideoDevice();
	public static native int setVideoCodecSet(int round);
	public static native int getVideoCodecSet();
	
	//--------------------------set RTCP on
	public static native int setRtcpEnable(boolean enable);
	public static native boolean getRtcpEnable();
	
	public static native int setVoCSState(long state);
	
}
