/*
 * Loads a set of native libraries when the class is initialized, choosing between two video
 * library pairs by whether the first "Features" line of /proc/cpuinfo mentions neon. It then calls
 * the native construct() and creates a Handler on the initializing thread. Private helpers let the
 * native side use that Handler to queue drive work, to run one delayed timer Runnable, and to turn
 * event ids into messages that handleMessage passes back to the native drive(). The long run of
 * private static cb methods relays events to the static mCallback field of a matching Mtc*Cb
 * class, and the public static natives at the end form the calling API. mHandler,
 * mZpandModDriveMsg and mZpandTimerActive are the state these paths share.
 */
package com.zenrimex.lemon.mtc;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class MtcCli {
	/**
	 * Success code; the Handler helpers below return this same value, 0, when the queue accepts a
	 * Runnable or a message.
	 */
	public static final int ZOK = 0;
    /**
     * Failure code; the Handler helpers return 1, the same value, when Handler.post, postDelayed
     * or sendMessage reports false.
     */
    public static final int ZFAILED = 1;      // /< 失败
    public static final int MTC_REG_STATE_IDLE = 0;         //< SDK 空闲状态，可以开始注册请求
    public static final int MTC_REG_STATE_REGING = 1;       //< SDK 注册中状态
    public static final int MTC_REG_STATE_REGED = 2;        //< SDK 已注册状态
    public static final int MTC_REG_STATE_REREGING = 3;     //< SDK 重注册中状态
    public static final int MTC_REG_STATE_UNREGING = 4;    //< SDK 去注册中状态
    
    public static final int MTC_TEL_VERSION = 1;
    public static final int MTC_VDF_VERSION = 0;
    /**
     * Access network codes are not contiguous (1, 2, then 38), so compare against the constants
     * rather than assuming a range.
     */
    public static final int MTC_CLI_ACCESS_NETWORK_WIFI = 1;
    public static final int MTC_CLI_ACCESS_NETWORK_2G = 2;
    public static final int MTC_CLI_ACCESS_NETWORK_3G = 38;
    /**
     * MTC_NET_TYPE_* and MTC_CLI_ACCESS_NETWORK_* both use 1 for WiFi, but they are separate code
     * sets and a value from one should not be read as the other.
     */
    public static final int MTC_NET_TYPE_MOBILE = 0;
    public static final int MTC_NET_TYPE_WIFI = 1;
    /**
     * Access network kinds are numbered 0 through 8 in declaration order, with 0 for the unknown
     * case.
     */
    public static final int EN_MRF_ACC_NET_UNKNOWN = 0;
    public static final int EN_MRF_ACC_NET_802_11A = 1;
    public static final int EN_MRF_ACC_NET_802_11B = 2;
    public static final int EN_MRF_ACC_NET_802_11G = 3;
    public static final int EN_MRF_ACC_NET_802_11N = 4;
    public static final int EN_MRF_ACC_NET_3GPP_GERAN = 5;
    public static final int EN_MRF_ACC_NET_3GPP_UTRAN_FDD = 6;
    public static final int EN_MRF_ACC_NET_3GPP_UTRAN_TDD = 7;
    public static final int EN_MRF_ACC_NET_WMF_MOBILE_WIMAX = 8;

    static public void temp(){
    	
    }
    
    /**
     * Created in the static block on the thread that first initializes MtcCli. The no-argument
     * Handler constructor binds it to that thread's Looper, so that thread must have one, and
     * every drive, zpandModDriveMsg and zpandTimerActive call made through it runs on that thread.
     */
    private final static Handler mHandler;

    /**
     * Reusable Runnable that calls the native zpandModDriveMsg(); it is final, so each
     * zpandModPostDrv call posts the same instance.
     */
    private final static Runnable mZpandModDriveMsg;
    /**
     * Not final because zpandTimerInit creates it and zpandTimerDestroy clears it; it is null
     * before init and after destroy.
     */
    private static Runnable mZpandTimerActive;

    static {
    	// Decided once from /proc/cpuinfo. It stays false if the read fails or no Features line is
    	// found, and false selects the non-NEON libraries.
    	boolean SupportNEON = false;
    	Process pp = null;
    	try
        {
            // Runs cat as a child process and reads its stdout line by line; pp is declared
            // outside the try so finally can release the process even when reading throws.
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader Result = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(Result);
            // The loop has no exit test of its own. It skips lines until one contains "Features",
            // checks that single line, and breaks; or it breaks at end of stream when readLine
            // returns null. Example: with "processor : 0" followed by "Features : swp half thumb
            // neon", the first line hits continue, and the second sets SupportNEON and breaks.
            // Only the first Features line is ever examined.
            for (String line = input.readLine(); ; line = input.readLine())
            {
                if(line != null)
                {
                    // indexOf returns -1 when the text is absent, so <= -1 means this line has no
                    // Features label; continue jumps to the update expression, which reads the
                    // next line.
                    if (line.indexOf("Features") <= -1)
                        continue;
                    if(line.indexOf("neon") > -1)
                    {
                        SupportNEON = true;
                    }
                }
                // Reached either for a null line or after the first Features line, so the scan
                // ends in both cases.
                break;
            }
        }
        catch (IOException ex)
        {
            // SupportNEON is set only just before a break with no further reads, so when this
            // catch runs it is still false and the non-NEON libraries load.
            ex.printStackTrace();
        }
        finally
        {
            // pp is null when exec itself threw, so there is no process to release.
            if (pp != null)
            {
                // The three child streams are closed and then the process is destroyed. An
                // IOException on one close skips the remaining closes but still reaches destroy().
                try
                {
                    pp.getInputStream().close();
                    pp.getOutputStream().close();
                    pp.getErrorStream().close();
                }
                catch (IOException ignored)
                {
                }
                pp.destroy();
            }
        }

        // These five loads happen in the same order on every device; only the last two loads
        // depend on NEON support. System.loadLibrary throws UnsatisfiedLinkError when a library
        // cannot be found, which fails class initialization.
        System.loadLibrary("svncrypto");
        System.loadLibrary("svnssl");
        System.loadLibrary("svnapi");
        System.loadLibrary("tsm");
        System.loadLibrary("HME-Audio");
        // Without NEON the HME-Video-v6 and mtc_svn_HME_NO_NEON pair loads; with NEON, HME-Video
        // and mtc_svn_HME load. The two pairs are never mixed.
        if(!SupportNEON)
        {
            System.loadLibrary("HME-Video-v6");
            System.loadLibrary("mtc_svn_HME_NO_NEON");
        }
        else
        {
            System.loadLibrary("HME-Video");
            System.loadLibrary("mtc_svn_HME");
        }
        // Native setup runs after all libraries are loaded and before mHandler and
        // mZpandModDriveMsg are assigned.
        construct();
        // Each message's what field is an event id queued by cliCbEvnt; handleMessage hands it to
        // the native drive() on the Looper thread and ignores drive's int result.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                drive(msg.what);
            }
        };
        
        // Built once here; zpandModPostDrv posts this same instance each time.
        mZpandModDriveMsg = new Runnable() {
            public void run() {
                zpandModDriveMsg();
            }
        };
    }

    /**
     * Like the other private static methods here, this has no Java caller in this class. It queues
     * one run of the native zpandModDriveMsg() on mHandler's thread and maps post's boolean to the
     * class codes: true gives 0 (ZOK), and false, as when the Looper is quitting, gives 1
     * (ZFAILED). Several posts made before the Looper gets to them queue several runs.
     */
    private static int zpandModPostDrv() {
        boolean ret;
        ret = mHandler.post(mZpandModDriveMsg);

        return ret ? 0 : 1;
    }

    /**
     * Creates the Runnable that zpandTimerStart posts, so it must run before zpandTimerStart.
     * Calling it again replaces the Runnable, and a post made with the old instance can then no
     * longer be removed by zpandTimerStop, which only removes the current one.
     */
    private static int zpandTimerInit() {

        mZpandTimerActive = new Runnable() {
            public void run() {
                zpandTimerActive();
            }
        };

        return 0;
    }

    /**
     * Drops only the Runnable reference and does not remove a pending post, so a timer still
     * queued will fire unless zpandTimerStop runs first.
     */
    private static int zpandTimerDestroy() {
      
        mZpandTimerActive = null;

        return 0;
    }

    /**
     * Schedules one run of the native zpandTimerActive() after dwTimeLen milliseconds, the unit
     * postDelayed uses; 0 or less runs it as soon as the queue allows. Example: dwTimeLen 500
     * fires about half a second later on mHandler's thread. Starting again without stopping queues
     * a second run, because the same Runnable may be posted more than once. Returns 0 when queued
     * and 1 when postDelayed returns false.
     */
    private static int zpandTimerStart(long dwTimeLen) {
        boolean ret;
        ret = mHandler.postDelayed(mZpandTimerActive, dwTimeLen);

        return ret ? 0 : 1;
    }

    /**
     * removeCallbacks drops every pending post of the current mZpandTimerActive, so all queued
     * timer runs are cancelled at once. It returns 0 even when none was pending.
     */
    private static int zpandTimerStop() {

    	mHandler.removeCallbacks(mZpandTimerActive);

        return 0;
    }

    /**
     * Turns a native event id into a Message whose what is zEvntId and queues it; handleMessage
     * later passes that id to drive(). Example: cliCbEvnt(7) leads to drive(7) on the Looper
     * thread after earlier queued messages are handled. Returns 0 if sendMessage accepted the
     * message, else 1.
     */
    private static int cliCbEvnt(final int zEvntId) {
        boolean ret;
        Message msg = mHandler.obtainMessage(zEvntId);
        ret = mHandler.sendMessage(msg);
        return ret ? 0 : 1;
    }

    /**
     * These client wrappers call MtcCliCb.mCallback with no null check, so that field must be set
     * before any of these events is raised. Each casts the callback's result to int before
     * returning it.
     */
    private static int cliCbNetUnavailable() {
        return (int) MtcCliCb.mCallback.mtcCliCbNetUnavailable();
    }

    private static int cliCbNetChanged() {
        return (int) MtcCliCb.mCallback.mtcCliCbNetChanged();
    }

    private static int cliCbRegOk() {
        return (int) MtcCliCb.mCallback.mtcCliCbRegOk();
    }

    /**
     * dwStatCode passes through unchanged; the wrapper does not interpret it.
     */
    private static int cliCbRegFailed(long dwStatCode) {
        return (int) MtcCliCb.mCallback.mtcCliCbRegFailed(dwStatCode);
    }

    private static int cliCbLoginOk() {
        return (int) MtcCliCb.mCallback.mtcCliCbLoginOk();
    }
    
    private static int cliCbLoginFailed(long dwStatCode) {
        return (int) MtcCliCb.mCallback.mtcCliCbLoginFailed(dwStatCode);
    }

    private static int cliCbLclLogout() {
        return (int) MtcCliCb.mCallback.mtcCliCbLclLogout();
    }

    /**
     * The status code and the expiry value pass straight through in the same order.
     */
    private static int cliCbServLogout(int iStatCode,
                                       final long dwExpires) {
        return (int) MtcCliCb.mCallback.mtcCliCbServLogout(iStatCode,dwExpires);
    }

    /**
     * Unlike its neighbours this wrapper is void, so no result reaches the caller.
     */
    private static void cliCbNetForbidden() {
        MtcCliCb.mCallback.mtcCliCbNetForbidden();
    }

    private static int cliCbRestrainOperation(int iStatCode) {
        return (int) MtcCliCb.mCallback.mtcCliCbRestrainOperation(iStatCode);
    }

    private static int cliCbResumeOperation() {
        return (int) MtcCliCb.mCallback.mtcCliCbResumeOperation();
    }
    
    private static int cliCbStopOperation() {
        return (int) MtcCliCb.mCallback.mtcCliCbStopOperation();
    }
    
    private static int cliCbReStartKeepAliveTimer(){
        return (int) MtcCliCb.mCallback.mtcCliCbReStartKeepAliveTimer();
    }

    /**
     * Call wrappers forward a session id, plus a second value where one is given, to
     * MtcCallCb.mCallback, which must already be set, and return the callback's result cast to
     * int.
     */
    private static int callCbIncoming(long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbIncoming(dwSessId);
    }

    private static int callCbOutgoing(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbOutgoing(dwSessId);
    }

    private static int callCbAlerted(final long dwSessId,
                                    long dwAlertType) {
        // The alert type is forwarded as the second argument without being checked.
        return (int) MtcCallCb.mCallback.mtcCallCbAlerted(dwSessId, dwAlertType);
    }

    private static int callCbPracked(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbPracked(dwSessId);
    }

    private static int callCbTalking(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbTalking(dwSessId);
    }
    
    private static int callCbTermed(final long dwSessId,
                                    long dwReason) {
        // dwReason is forwarded untouched; any meaning is left to the callback.
        return (int) MtcCallCb.mCallback.mtcCallCbTermed(dwSessId, dwReason);
    }
    
    private static int callCbMdfyAcpt(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbMdfyAcpt(dwSessId);
    }
    
    private static int callCbMdfyed(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbMdfyed(dwSessId);
    }
    
    private static int callCbMdfyReq(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbMdfyReq(dwSessId);
    }
    
    private static int callCbHoldOk(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbHoldOk(dwSessId);
    }

    private static int callCbHoldFailed(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbHoldFailed(dwSessId);
    }
    
    private static int callCbUnHoldOk(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbUnHoldOk(dwSessId);
    }
    
    private static int callCbUnHoldFailed(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbUnHoldFailed(dwSessId);
    }

	private static int callCbHeld(final long dwSessId) {
	       return (int) MtcCallCb.mCallback.mtcCallCbHeld(dwSessId);
	}
	
	private static int callCbUnHeld(final long dwSessId) {
	       return (int) MtcCallCb.mCallback.mtcCallCbUnHeld(dwSessId);
	}
	
    /**
     * The audio add and remove results follow the same pattern, one session id each, with separate
     * Ok and Failed callbacks.
     */
    private static int callCbAddAudioOk(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbAddAudioOk(dwSessId);
    }
    
    private static int callCbAddAudioFailed(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbAddAudioFailed(dwSessId);
    }

    private static int callCbRmvAudioOk(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbRmvAudioOk(dwSessId);
    }

    private static int callCbRmvAudioFailed(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbRmvAudioFailed(dwSessId);
    }

    private static int callCbAddAudioReq(final long dwSessId) {
        return (int) MtcCallCb.mCallback.mtcCallCbAddAudioReq(dwSessId);
    }

	/* 增加视频 */
	private static int callCbAddVideoOk(final long dwSessId) {
	       // The video wrappers mirror the audio ones, including a separate request callback for
	       // an incoming add.
	       return (int) MtcCallCb.mCallback.mtcCallCbAddVideoOk(dwSessId);
	}
	
	private static int callCbAddVideoFailed(final long dwSessId) {
	       return (int) MtcCallCb.mCallback.mtcCallCbAddVideoFailed(dwSessId);
	}
	
	private static int callCbRmvVideoOk(final long dwSessId) {
	       return (int) MtcCallCb.mCallback.mtcCallCbRmvVideoOk(dwSessId);
	}
	
	private static int callCbRmvVideoFailed(final long dwSessId) {
	       return (int) MtcCallCb.mCallback.mtcCallCbRmvVideoFailed(dwSessId);
	}
	
	private static int callCbAddVideoReq(final long dwSessId) {
	       return (int) MtcCallCb.mCallback.mtcCallCbAddVideoReq(dwSessId);
	}

	/* BLF呼叫转接同步*/
	private static int callCbRefered(final long dwSessId) {
	       return (int) MtcCallCb.mCallback.mtcCallCbRefered(dwSessId);
	}

	/* 呼叫转接事件回调 */
	private static int callCbTrsfAcpt(final long dwSessId) {
	       return (int) MtcCallCb.mCallback.mtcCallCbTrsfAcpt(dwSessId);
	}

	private static int callCbTrsfTerm(final long dwSessId) {
	       return (int) MtcCallCb.mCallback.mtcCallCbTrsfTerm(dwSessId);
	}

	private static int callCbTrsfFailed(final long dwSessId){
		  return (int) MtcCallCb.mCallback.mtcCallCbTrsfFailed(dwSessId);
	}

	/* 重定向 */
	private static int callCbRedirect(final long dwSessId){
		return (int) MtcCallCb.mCallback.mtcCallCbRedirect(dwSessId);
	}

	/* 第一方呼叫转接 */
	private static int callCbReplace(final long dwSessId){
		return (int) MtcCallCb.mCallback.mtcCallCbReplace(dwSessId);
	}

	/* 呼叫错误回调 */
	private static int callCbError(final long dwSessId,long dwErrCode){
		// The error code travels with the session id so the callback can tell which call failed.
		return  (int) MtcCallCb.mCallback.mtcCallCbError(dwSessId, dwErrCode);
	}
		 
	/* 网络质量 */
	private static int callCbNetQty(final long dwSessId,long dwValue){
		// The callback method here is mtccallCbNetQty, with a lower-case c, unlike most
		// neighbours; mtccallCbRTPEvent below has the same spelling, so keep it when editing
		// either.
		return (int) MtcCallCb.mCallback.mtccallCbNetQty(dwSessId, dwValue);
	}
		    
	/* 定时无通话检测超时通知 */
        private static int CallCbTimeOutNoSignal(final long dwSessId){
            return (int) MtcCallCb.mCallback.mtcCallCbTimeOutNoSignal(dwSessId);
        }
		
	private static int callCbRTPEvent(final long dwSessId,long dwValue){
		return (int) MtcCallCb.mCallback.mtccallCbRTPEvent(dwSessId, dwValue);
	}

	private static int callCbLogAdded(final long dwLogId){
		// This wrapper takes a log id, not a session id, and passes it on as is.
		return (int) MtcCallCb.mCallback.mtcCallCbLogAdded(dwLogId);
	}

	private static int buddyCbAllLoadOk() {
	        // Buddy list wrappers forward to MtcBuddyCb.mCallback without a null check and return
	        // its result cast to int; arguments pass through unchanged and in the same order.
	        return (int) MtcBuddyCb.mCallback.mtcBuddyCbAllLoadOk();
	}
	
	private static int buddyCbAllLoadFailed(long dwStatCode) {
	        return (int) MtcBuddyCb.mCallback.mtcBuddyCbAllLoadFailed(dwStatCode);
	}
	
	private static int buddyCbAllUploadOk() {
	        return (int) MtcBuddyCb.mCallback.mtcBuddyCbAllUploadOk();
	}
	
	private static int buddyCbAllUploadFailed(long dwStatCode) {
	        return (int) MtcBuddyCb.mCallback.mtcBuddyCbAllUploadFailed(dwStatCode);
	}
	
	private static int buddyCbGrpAddOk(long dwId, String pcIdStr){
		// Group add success carries a numeric id and an id string, while the matching failure
		// below carries a URI string and a status code instead.
		return  (int) MtcBuddyCb.mCallback.mtcBuddyCbGrpAddOk(dwId, pcIdStr);
	}
	
	private static int buddyCbGrpAddFailed(String pcUri, long dwStatCode){
		return  (int) MtcBuddyCb.mCallback.mtcBuddyCbGrpAddFailed(pcUri, dwStatCode);
	}
	
	private static int buddyCbGrpRmvOk(String pcIdStr){
		// Removal success carries only the id string, with no numeric id.
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbGrpRmvOk(pcIdStr);
	}
	
	private static int buddyCbGrpRmvFailed(long dwId, String pcIdStr, long dwStatCode){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbGrpRmvFailed(dwId,pcIdStr, dwStatCode);
	}
	
	private static int buddyCbGrpMdfyOk(long dwId, String pcIdStr){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbGrpMdfyOk(dwId,pcIdStr);
	}
	
	private static int buddyCbGrpMdfyFailed(long dwId, String pcIdStr, long dwStatCode){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbGrpMdfyFailed(dwId,pcIdStr,dwStatCode);
	}
	
	private static int buddyCbGrpStaChged(long dwId,String pcIdStr,long dwLstId){
		// The third value, dwLstId, is passed after the id and id string.
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbGrpStaChged(dwId, pcIdStr, dwLstId);
	}
	
	private static int buddyCbBuddyAddOk(long dwId, String pcIdStr){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBuddyAddOk(dwId,pcIdStr);
	}
	
	private static int buddyCbBuddyAddFailed(String pcUri,long dwStatCode){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBuddyAddFailed(pcUri, dwStatCode);
	}
	
	private static int buddyCbBuddyRmvOk(String pcIdStr ){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBuddyRmvOk(pcIdStr);
	}
	
	private static int buddyCbBuddyRmvFailed(long dwId,String pcIdStr,long dwStatCode){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBuddyRmvFailed(dwId ,pcIdStr ,dwStatCode);
	}

	private static int buddyCbBuddyMdfyOk(long dwId, String pcIdStr ){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBuddyMdfyOk(dwId, pcIdStr);
	}

	private static int buddyCbBuddyMdfyFailed(long dwId, String pcIdStr,long dwStatCode){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBuddyMdfyFailed(dwId ,pcIdStr ,dwStatCode);
	}

	private static int buddyCbBuddyIconLoadOk(long dwBuddyId, String pcIdStr,String etag){
		// The etag string is forwarded third, after the buddy id and id string.
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBuddyIconLoadOk(dwBuddyId, pcIdStr, etag);
	}

	private static int buddyCbBuddyIconLoadFailed(long dwBuddyId,String pcIdStr,long dwStatCode){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBuddyIconLoadFailed(dwBuddyId, pcIdStr, dwStatCode);
	}

	private static int buddyCbBuddyStatChged(long dwId,String pcIdStr){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBuddyStatChged(dwId, pcIdStr);
	}
	
	private static int buddyCbBlkAllLoadOk(){
		// The Blk group has the same argument shapes as the buddy group: AddFailed takes a URI,
		// and RmvOk takes only an id string.
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBlkAllLoadOk();
	}

	private static int buddyCbBlkAllLoadFailed(long dwStatCode){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBlkAllLoadFailed(dwStatCode);
	}

	private static int buddyCbBlkBuddyAddOk(long dwId,String pcIdStr) {
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBlkBuddyAddOk(dwId, pcIdStr);
	}
	
	private static int buddyCbBlkBuddyAddFailed(String pcUri,long dwStatCode) {
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBlkBuddyAddFailed(pcUri, dwStatCode);
	}

	private static int buddyCbBlkBuddyRmvOk(String pcIdStr){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBlkBuddyRmvOk(pcIdStr);
	}
	
	private static int buddyCbBlkBuddyRmvFailed(long dwId,String pcIdStr,long dwStatCode){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBlkBuddyRmvFailed(dwId,pcIdStr, dwStatCode);
	}

	private static int buddyCbBlkBuddyMdfyOk(long dwId,String pcIdStr){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBlkBuddyMdfyOk(dwId,pcIdStr);
	}

	private static int buddyCbBlkBuddyMdfyFailed(long dwId,String pcIdStr, long dwStatCode){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbBlkBuddyMdfyFailed(dwId,pcIdStr,dwStatCode);
	}

	private static int buddyCbRvkAllLoadOk() {
		// The Rvk group repeats those shapes as well, including the URI-only add failure.
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbRvkAllLoadOk();
	}
	
	private static int buddyCbRvkAllLoadFailed(long dwStatCode) {
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbRvkAllLoadFailed(dwStatCode);
	}

	private static int buddyCbRvkBuddyAddOk(long dwId, String pcIdStr) {
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbRvkBuddyAddOk(dwId,pcIdStr);
	}

	private static int buddyCbRvkBuddyAddFailed(String pcUri,long dwStatCode) {
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbRvkBuddyAddFailed(pcUri, dwStatCode);
	}

	private static int buddyCbRvkBuddyRmvOk(String pcIdStr) {
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbRvkBuddyRmvOk(pcIdStr);
	}

	private static int buddyCbRvkBuddyRmvFailed(long dwId, String pcIdStr,long dwStatCode){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbRvkBuddyRmvFailed(dwId,pcIdStr, dwStatCode);
	}

	private static int buddyCbRvkBuddyMdfyOk(long dwId, String pcIdStr){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbRvkBuddyMdfyOk(dwId,pcIdStr);
	}

	private static int buddyCbRvkBuddyMdfyFailed(long dwId, String pcIdStr,long dwStatCode){
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbRvkBuddyMdfyFailed(dwId,pcIdStr,dwStatCode);
	}

	private static int buddyCbSearchRetOk(long dwSearchId) {
		// Search results are keyed by dwSearchId, which the callback receives unchanged.
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbSearchRetOk(dwSearchId);
	}
	
	private static int buddyCbSearchRetFailed(long dwSearchId) {
		return (int) MtcBuddyCb.mCallback.mtcBuddyCbSearchRetFailed(dwSearchId);
	}

	private static int confCbIncoming(long dwConfId) {
		// Conference wrappers forward a conference id to MtcConfCb.mCallback, which must be set,
		// and return its result cast to int.
		return (int) MtcConfCb.mCallback.mtcConfCbIncoming(dwConfId);
	}
	
	private static int confCbOutgoing(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbOutgoing(dwConfId);
	}

	private static int confCbAlerted(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbAlerted(dwConfId);
	}

	private static int confCbConned(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbConned(dwConfId);
	}

	private static int confCbDisced(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbDisced(dwConfId);
	}

	private static int confCbIvtAcpt(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbIvtAcpt(dwConfId);
	}

	private static int confCbKickAcpt(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbKickAcpt(dwConfId);
	}

	private static int confCbPtptUpdt(long dwConfId,String pcUri,long dwState){
		// The participant update carries the participant URI and a state value beside the
		// conference id, forwarded in that order.
		return (int) MtcConfCb.mCallback.mtcConfCbPtptUpdt(dwConfId,pcUri,dwState);
	}

	private static int confCbMdfyAcpt(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbMdfyAcpt(dwConfId);
	}

	private static int confCbMdfyed(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbMdfyed(dwConfId);
	}

	private static int confCbHoldOk(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbHoldOk(dwConfId);
	}

	private static int confCbHoldFailed(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbHoldFailed(dwConfId);
	}

	private static int confCbUnHoldOk(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbUnHoldOk(dwConfId);
	}

	private static int confCbUnHoldFailed(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbUnHoldFailed(dwConfId);
	}

	private static int confCbHeld(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbHeld(dwConfId);
	}

	private static int confCbUnHeld(long dwConfId){
		return (int) MtcConfCb.mCallback.mtcConfCbUnHeld(dwConfId);
	}

	private static int confCbError(long dwConfId,long dwErrCode){
		return (int) MtcConfCb.mCallback.mtcConfCbError(dwConfId, dwErrCode);
	}

	private static void imCbPMsgRecvLocalInfo(long dwMsgId) {
		// Messaging wrappers are void: they forward to MtcImCb.mCallback with no null check and
		// return nothing, so no status flows back to the caller.
		MtcImCb.mCallback.mtcImCbPMsgRecvLocalInfo(dwMsgId);
	}
	
	private static void imCbPMsgRecvMsg(long dwMsgId) {
		MtcImCb.mCallback.mtcImCbPMsgRecvMsg(dwMsgId);
	}

	private static void imCbPMsgRecvComposingStat(long dwMsgId,boolean bIsComposing) {
		// The composing flag arrives as a Java boolean and is passed on unchanged with the message
		// id.
		MtcImCb.mCallback.mtcImCbPMsgRecvComposingStat(dwMsgId, bIsComposing);
	}

	private static void imCbPMsgRecvSmsInfo(long dwMsgId) {
		MtcImCb.mCallback.mtcImCbPMsgRecvSmsInfo(dwMsgId);
	}

	private static void imCbPMsgSendOk(long dwMsgId){
		MtcImCb.mCallback.mtcImCbPMsgSendOk(dwMsgId);
	}
	
	private static void imCbPMsgSendFailed(long dwMsgId,long dwStatCode){
		MtcImCb.mCallback.mtcImCbPMsgSendFailed(dwMsgId, dwStatCode);
	}
	
	private static void imCbPMsgDeliverOK(String pcUri, String pdwGlobalMsgId){
		// Delivery reports identify the message by a URI and a global message id string, not by
		// the numeric dwMsgId used in the send results.
		MtcImCb.mCallback.mtcImCbPMsgDeliverOK(pcUri, pdwGlobalMsgId);
	}
	
	private static void imCbPMsgDeliverFailed(String pcUri, String pdwGlobalMsgId){
		MtcImCb.mCallback.mtcImCbPMsgDeliverFailed(pcUri, pdwGlobalMsgId);
	}
	
	private static void imCbLMsgRecvMsg(long dwMsgId){
		MtcImCb.mCallback.mtcImCbLMsgRecvMsg(dwMsgId);
	}

	private static void imCbLMsgSendOk(long dwMsgId){
		MtcImCb.mCallback.mtcImCbLMsgSendOk(dwMsgId);
	}

	private static void imCbLMsgSendFailed(long dwMsgId,long dwStatCode){
		MtcImCb.mCallback.mtcImCbLMsgSendFailed(dwMsgId,dwStatCode);
	}

	private static void imCbSessRecvIvt(long dwSessId){
		MtcImCb.mCallback.mtcImCbSessRecvIvt(dwSessId);
	}

	private static void imCbSessAcpted(long dwSessId){
		MtcImCb.mCallback.mtcImCbSessAcpted(dwSessId);
	}
	
	private static void imCbSessRejected(long dwSessId){
		MtcImCb.mCallback.mtcImCbSessRejected(dwSessId);
	}

	private static void imCbSessCanceled(long dwSessId){
		MtcImCb.mCallback.mtcImCbSessCanceled(dwSessId);
	}

	private static void imCbSessReleased(long dwSessId, long dwStatCode){
		MtcImCb.mCallback.mtcImCbSessReleased(dwSessId, dwStatCode);
	}

	private static void imCbSessRinging(long dwSessId){
		MtcImCb.mCallback.mtcImCbSessRinging(dwSessId);
	}

	private static void imCbSessPartpAddOk(long dwSessId, long dwPartpLstId){
		MtcImCb.mCallback.mtcImCbSessPartpAddOk(dwSessId, dwPartpLstId);
	}
 
	private static void imCbSessPartpAddFailed(long dwSessId, long dwPartpLstId, long dwStatCode){
		MtcImCb.mCallback.mtcImCbSessPartpAddFailed(dwSessId, dwPartpLstId, dwStatCode);
	}

	private static void imCbSessPartpEplOk(long dwSessId, long dwPartpLstId){
		MtcImCb.mCallback.mtcImCbSessPartpEplOk(dwSessId, dwPartpLstId);
	}
	
	private static void imCbSessPartpEplFailed(long dwSessId, long dwPartpLstId, long dwStatCode){
		MtcImCb.mCallback.mtcImCbSessPartpEplFailed(dwSessId, dwPartpLstId, dwStatCode);
	}

	private static void imCbSessPartpUpted(long dwSessId, long dwPartpLstId){
		MtcImCb.mCallback.mtcImCbSessPartpUpted(dwSessId, dwPartpLstId);
	}

	private static void imCbSessMsgRecvMsg(long dwSessId, long dwMsgId){
		MtcImCb.mCallback.mtcImCbSessMsgRecvMsg(dwSessId,dwMsgId);
	}

	private static void imCbSessMsgRecvComposingStat(long dwSessId, boolean bIsComposing){
		MtcImCb.mCallback.mtcImCbSessMsgRecvComposingStat(dwSessId,bIsComposing);
	}

	private static void imCbSessMsgSendOk(long dwSessId, long dwMsgId){
		MtcImCb.mCallback.mtcImCbSessMsgSendOk(dwSessId, dwMsgId);
	}
	
	private static void imCbSessMsgDeliverOk(String pcUri, String pdwGlobalMsgId){
		MtcImCb.mCallback.mtcImCbSessMsgDeliverOk(pcUri, pdwGlobalMsgId);
	}
	
	private static void imCbSessMsgDisplayOk(String pcUri, String pdwGlobalMsgId){
		MtcImCb.mCallback.mtcImCbSessMsgDisplayOk(pcUri, pdwGlobalMsgId);
	}
	
	private static void imCbSessMsgSendFailed(long dwSessId, long dwMsgId, long dwStatCode){
		MtcImCb.mCallback.mtcImCbSessMsgSendFailed(dwSessId, dwMsgId, dwStatCode);
	}

	private static void imCbFileRecvIvt(long dwTrsfId){
		// File transfer wrappers forward a transfer id and, for progress, the current and total
		// sizes. Example: 2048 of 8192 would give a callback computing a fraction 2048 / 8192 =
		// 0.25; the wrapper itself does no arithmetic.
		MtcImCb.mCallback.mtcImCbFileRecvIvt(dwTrsfId);
	}

	private static void imCbFileRecving(long dwTrsfId, long dwRecvSize, long dwTotalSize){
		MtcImCb.mCallback.mtcImCbFileRecving(dwTrsfId, dwRecvSize, dwTotalSize);
	}
	
	private static void imCbFileRecvDone(long dwTrsfId, long dwRecvSize, long dwTotalSize){
		MtcImCb.mCallback.mtcImCbFileRecvDone(dwTrsfId, dwRecvSize, dwTotalSize);
	}

	private static void imCbFileAcpted(long dwTrsfId){
		MtcImCb.mCallback.mtcImCbFileAcpted(dwTrsfId);
	}

	private static void imCbFileRejected(long dwTrsfId){
		MtcImCb.mCallback.mtcImCbFileRejected(dwTrsfId);
	}

	private static void imCbFileCanceled(long dwTrsfId){
		MtcImCb.mCallback.mtcImCbFileCanceled(dwTrsfId);
	}

	private static void imCbFileReleased(long dwTrsfId, long dwStatCode){
		MtcImCb.mCallback.mtcImCbFileReleased(dwTrsfId, dwStatCode);
	}

	private static void imCbFileSending(long dwTrsfId, long dwSentSize, long dwTotalSize){
		MtcImCb.mCallback.mtcImCbFileSending(dwTrsfId, dwSentSize, dwTotalSize);
	}
	
	private static void imCbFileSendLast(long dwTrsfId,long dwSentSize,long dwTotalSize){
		MtcImCb.mCallback.mtcImCbFileSendLast(dwTrsfId, dwSentSize, dwTotalSize);
	}

	private static void imCbFileSendOk(long dwTrsfId, long dwSentSize, long dwTotalSize){
		MtcImCb.mCallback.mtcImCbFileSendOk(dwTrsfId, dwSentSize, dwTotalSize);
	}

	private static void imCbFileSendFailed(long dwTrsfId, long dwStatCode){
		MtcImCb.mCallback.mtcImCbFileSendFailed(dwTrsfId, dwStatCode);
	}

	private static void imCbIShareRecvIvt(long dwShareId){
		// The IShare wrappers mirror the file transfer ones, keyed by dwShareId instead of
		// dwTrsfId.
		MtcImCb.mCallback.mtcImCbIShareRecvIvt(dwShareId);
	}

	private static void imCbIShareRecving(long dwShareId, long dwRecvSize, long dwTotalSize){
		MtcImCb.mCallback.mtcImCbIShareRecving(dwShareId, dwRecvSize, dwTotalSize);
	}

	private static void imCbIShareRecvDone(long dwShareId, long dwRecvSize, long dwTotalSize){
		MtcImCb.mCallback.mtcImCbIShareRecvDone(dwShareId, dwRecvSize, dwTotalSize);
	}

	private static void imCbIShareAcpted(long dwShareId){
		MtcImCb.mCallback.mtcImCbIShareAcpted(dwShareId);
	}
 
	private static void imCbIShareRejected(long dwShareId){
		MtcImCb.mCallback.mtcImCbIShareRejected(dwShareId);
	}

	private static void imCbIShareCanceled(long dwShareId){
		MtcImCb.mCallback.mtcImCbIShareCanceled(dwShareId);
	}

	private static void imCbIShareReleased(long dwShareId, long dwStatCode){
		MtcImCb.mCallback.mtcImCbIShareReleased(dwShareId, dwStatCode);
	}

	private static void imCbIShareSending(long dwShareId, long dwSentSize, long dwTotalSize){
        MtcImCb.mCallback.mtcImCbIShareSending(dwShareId, dwSentSize, dwTotalSize);
    }

    private static void imCbIShareSendLast(long dwShareId, long dwSentSize, long dwTotalSize){
        MtcImCb.mCallback.mtcImCbIShareSendLast(dwShareId, dwSentSize, dwTotalSize);
    }

    private static void imCbIShareSendOk(long dwShareId, long dwSentSize, long dwTotalSize){
        MtcImCb.mCallback.mtcImCbIShareSendOk(dwShareId, dwSentSize, dwTotalSize);
    }

    private static void imCbIShareSendFailed(long dwShareId, long dwStatCode){
        MtcImCb.mCallback.mtcImCbIShareSendFailed(dwShareId, dwStatCode);
    }
	
	private static void imCbDeferRetrieveOk(long dwDeferId){
		// Deferred retrieval reports only the defer id and, on failure, a status code.
		MtcImCb.mCallback.mtcImCbDeferRetrieveOk(dwDeferId);
	}
	
	private static void imCbDeferRetrieveFailed(long dwDeferId, long dwStatCode){
		MtcImCb.mCallback.mtcImCbDeferRetrieveFailed(dwDeferId, dwStatCode);
	}
	

	private static void imCbSetPMsgDeliverOk(String pcUri, String pdwGlobalMsgId){
		// These Set variants take the same URI and global id pair as the delivery reports above.
		MtcImCb.mCallback.mtcImCbSetPMsgDeliverOk(pcUri, pdwGlobalMsgId);
	}
	
	private static void imCbSetSessMsgDisplayOk(String pcUri, String pdwGlobalMsgId){
		MtcImCb.mCallback.mtcImCbSetSessMsgDisplayOk(pcUri, pdwGlobalMsgId);
	}
	
	private static void imCbPttPlayFinished() {
        // Uses MtcImPttCb, not MtcImCb, so that class's mCallback has to be set separately before
        // this event arrives.
        MtcImPttCb.mCallback.mtcImCbPttPlayFinished();
    }

	private static int mwiCbIncoming() {
	        // Unlike the messaging wrappers, this one returns the callback's result, cast to int.
	        return (int) MtcMwiCb.mCallback.mtcMwiCbIncoming();
	}

	private static void presCbPubStatusOk(){
		// Presence wrappers are void and forward to MtcPresCb.mCallback without a null check; each
		// Failed variant adds only a status code.
		MtcPresCb.mCallback.mtcPresCbPubStatusOk();
	}
	
	private static void presCbPubStatusFailed(long dwStatCode){
		MtcPresCb.mCallback.mtcPresCbPubStatusFailed(dwStatCode);
	}
	
	private static void presCbUnPubStatusOk(){
		MtcPresCb.mCallback.mtcPresCbUnPubStatusOk();
	}
	
	private static void presCbUnPubStatusFailed(long dwStatCode){
		MtcPresCb.mCallback.mtcPresCbUnPubStatusFailed(dwStatCode);
	}
	
	private static void presCbSubsBuddyLstOk(){
		MtcPresCb.mCallback.mtcPresCbSubsBuddyLstOk();
	}
	
	private static void presCbSubsBuddyLstFailed(long dwStatCode){
		MtcPresCb.mCallback.mtcPresCbSubsBuddyLstFailed(dwStatCode);
	}
	
	private static void presCbUnSubsBuddyLstOk(){
		MtcPresCb.mCallback.mtcPresCbUnSubsBuddyLstOk();
	}
	
	private static void presCbUnSubsBuddyLstFailed(long dwStatCode){
		MtcPresCb.mCallback.mtcPresCbUnSubsBuddyLstFailed(dwStatCode);
	}
	
	private static void presCbSubsWinfoOk(){
		MtcPresCb.mCallback.mtcPresCbSubsWinfoOk();
	}
	
	private static void presCbSubsWinfoFailed(long dwStatCode){
		MtcPresCb.mCallback.mtcPresCbSubsWinfoFailed(dwStatCode);
	}
	
	private static void presCbUnSubsWinfoOk(){
		MtcPresCb.mCallback.mtcPresCbUnSubsWinfoOk();
	}
	
	private static void presCbUnSubsWinfoFailed(long dwStatCode){
		MtcPresCb.mCallback.mtcPresCbUnSubsWinfoFailed(dwStatCode);
	}
	
	private static void presCbWinfoUpdated(long dwLstId){
		MtcPresCb.mCallback.mtcPresCbWinfoUpdated(dwLstId);
	}
	
	private static void presCbRuleLoadOk(){
		MtcPresCb.mCallback.mtcPresCbRuleLoadOk();
	}
	
	private static void presCbRuleLoadFailed(long dwStatCode){
		MtcPresCb.mCallback.mtcPresCbRuleLoadFailed(dwStatCode);
	}
	
	private static void presCbSrvLoadOk(){
		MtcPresCb.mCallback.mtcPresCbSrvLoadOk();
	}
	
	private static void presCbSrvLoadFailed(long dwStatCode){
		MtcPresCb.mCallback.mtcPresCbSrvLoadFailed(dwStatCode);
	}

	private static void presCbPermLoadOk(){
		MtcPresCb.mCallback.mtcPresCbPermLoadOk();
	}
	
	private static void presCbPermLoadFailed(long dwStatCode){
		MtcPresCb.mCallback.mtcPresCbPermLoadFailed(dwStatCode);
	}
	
	private static void presCbPermUploadOk(){
		MtcPresCb.mCallback.mtcPresCbPermUploadOk();
	}
	
	private static void presCbPermUploadFailed(int iType,long dwStatCode){
		// iType is passed before the status code, in the same order the callback receives them.
		MtcPresCb.mCallback.mtcPresCbPermUploadFailed(iType, dwStatCode);
	}
	
	private static void presCbStatIconLoadOk(String pcEtag){
		// The etag string is forwarded as is; no check is made for null or empty values.
		MtcPresCb.mCallback.mtcPresCbStatIconLoadOk(pcEtag);
	}
	
	private static void presCbStatIconLoadFailed(long dwStatCode){
		MtcPresCb.mCallback.mtcPresCbStatIconLoadFailed(dwStatCode);  
   } 
	private static void presCbStatIconUploadOk(String pcEtag){
      MtcPresCb.mCallback.mtcPresCbStatIconUploadOk(pcEtag);
  }
  
	private static void presCbStatIconUploadFailed(long dwStatCode){
      MtcPresCb.mCallback.mtcPresCbStatIconUploadFailed(dwStatCode); 
  }
    
  private static void capQCbNotify(long dwIndex){
      // Both this wrapper and capQCbNotifyEx further down use the same MtcCapqCb.mCallback object,
      // with the index passed unchanged.
      MtcCapqCb.mCallback.mtcCapQCbNotify(dwIndex);
  }

  // VSHR SDK CALLBACK
  private static int vShrCbIncoming(long dwSessId){
      // Video share wrappers forward a session id, and for the termination, error and RTP events a
      // second value, to MtcVshrCb.mCallback and return its result cast to int.
      return (int) MtcVshrCb.mCallback.mtcVShrCbIncoming(dwSessId);
  }

  private static int vShrCbOutgoing(long dwSessId){
      return (int) MtcVshrCb.mCallback.mtcVShrCbOutgoing(dwSessId);
  }

  private static int vShrCbAlerted(long dwSessId){
      return (int) MtcVshrCb.mCallback.mtcVShrCbAlerted(dwSessId);
  }

  private static int vShrCbTalking(long dwSessId){
      return (int) MtcVshrCb.mCallback.mtcVShrCbTalking(dwSessId);
  }

  private static int vShrCbTermed(long dwSessId, long dwReason){
      return (int) MtcVshrCb.mCallback.mtcVShrCbTermed(dwSessId, dwReason);
  }

  private static int vShrCbError(long dwSessId, long dwReason){
      return (int) MtcVshrCb.mCallback.mtcVShrCbError(dwSessId, dwReason);
  }

  private static int vShrCbRTPEvent(long dwSessId, long dwReason){
      return (int) MtcVshrCb.mCallback.mtcVShrCbRTPEvent(dwSessId, dwReason);
  }

	private static void dmCbPostUpgrade(String newVersionStr,String urlStr, String urlMd5,String url2Str,String url2Md5,int iforceUpgradeFlag){
		// All six upgrade values pass through in the same order; the wrapper does not validate the
		// URLs, the MD5 strings or the flag.
		MtcDmCb.mCallback.dmCbPostUpgrade(newVersionStr,urlStr, urlMd5,url2Str,url2Md5,iforceUpgradeFlag);
	}
	
	private static void dmCbPostStart(int iStatus) {
		MtcDmCb.mCallback.dmCbPostStart(iStatus);
	}

	private static void dmCbParmChanged(String parmNameStr,String parmValueStr) {
		// The parameter name and value strings are forwarded as a pair, name first.
		MtcDmCb.mCallback.dmCbParmChanged(parmNameStr, parmValueStr);
	}

	private static void dmCbPostDmLog(String url) {
		MtcDmCb.mCallback.dmCbPostDmLog(url);
	}

    private static void svnCbNotify(int iEventType, int iErrCode) {
        // Event type and error code are forwarded as ints, unchanged.
        MtcSvnCb.mCallback.mtcSvnCbNotify(iEventType, iErrCode);
    }

    private static void nabCbSyncOK(String strLastAnchor, long dwSessId) {
        // The sync wrappers check MtcNabCb.mCallback for null and drop the event silently when it
        // is unset, unlike the other families. This one receives the anchor first but calls SyncOK
        // with the session id first.
        if(MtcNabCb.mCallback != null) {
            MtcNabCb.mCallback.SyncOK(dwSessId, strLastAnchor);
        }
    }

    private static void nabCbSyncFail(long dwSessId,int iErrorType,int iErrorCode) {
        if(MtcNabCb.mCallback != null) {
            MtcNabCb.mCallback.SyncFail(dwSessId,  iErrorType, iErrorCode);
        }
    }

    private static void nabCbSyncNextData(long dwSessId,int iType) {
        if(MtcNabCb.mCallback != null) {
            MtcNabCb.mCallback.SyncNextData(dwSessId, iType);
        }
    }

    private static void nabCbSyncUpdateData(long dwSessId) {
        if(MtcNabCb.mCallback != null) {
            MtcNabCb.mCallback.SyncUpdateData(dwSessId);
        }
    }

    private static void utilCbLogFileClosed(String parmLogNameStr) {
        // The closed log file's name is forwarded to MtcUtilCb.mCallback, which must already be
        // set.
        MtcUtilCb.mCallback.logFileClosed(parmLogNameStr);
    }

    private static void rpgCbPostProvisionResult(int opType, int status, String showMsg) {
        // The operation type, status and message string are forwarded in the order received.
        MtcRpgCb.mCallback.rpgCbPostProvisionResult(opType, status, showMsg);
    }

    private static void capQCbNotifyEx(long dwIndex) {
        MtcCapqCb.mCallback.mtcCapQCbNotifyEx(dwIndex);
    }

    private static int pushCbPush(long dwPushId,long dwStatCode){
    	// Push results return the callback's value cast to int, like the call wrappers.
    	return (int) MtcPushCb.mCallback.mtcPushCbPush(dwPushId, dwStatCode);
    }

    private static int pushCbUnPush(long dwPushId,long dwStatCode){
    	return (int) MtcPushCb.mCallback.mtcPushCbUnPush(dwPushId, dwStatCode);
    }

    /**
     * Called once, from the static block, after every library has loaded.
     */
    private native static void construct();

    /**
     * Receives each event id queued by cliCbEvnt, on mHandler's thread.
     */
    private native static int drive(int what);

    /**
     * Runs through mZpandModDriveMsg once for each successful zpandModPostDrv.
     */
    private native static void zpandModDriveMsg();

    /**
     * Runs when a zpandTimerStart delay expires, unless zpandTimerStop removed the post first.
     */
    private native static void zpandTimerActive();

    /**
     * Public entry points with no Java body. Calling any of them first triggers class
     * initialization, so the libraries have loaded and construct() has run before native code is
     * entered.
     */
    public native static int init(String ConfigFileFullName);

    public native static int reload();

    public native static int open(String RootPath);

    public native static int login();

    public native static int logout();

    public native static int relogin();

    public native static int setLogFile(String aLogFileName);

    public native static int setBackground(boolean bIsBackground);

    public native static int setScreenLock(boolean bIsScreenLock);

    public native static int start();

    /**
     * Unlike the int-returning calls, stop, close and destroy report no status.
     */
    public native static void stop();

    public native static void close();

    public native static void destroy();

    public native static int getRegState();

    public native static int setNickNameP(String psNickName);

    public native static int detLclIp();

    public native static int detLclIp2();
    
    public native static int enableRelogin(boolean bIsEnableRelogin);
    
    public native static String getCliLocalIP();
    
    /**
     * Takes the access type, then the SSID, local IP and gateway IP strings, in that order.
     */
    public native static int notifyNetConnect(int aType, String ssid,
                                    String aLclIP, String aGwIP);
    public native static int notifyNetDisconnect();

    public native static int setAccNeType(int aAccNetType);
    
    public native static void keepAlive();
    
    public native static void setGsmaVer(int gsmaVer);
    
    /**
     * The result is a signed 16-bit short, so it lies between -32768 and 32767.
     */
    public native static short getTpt();  
    
    public native static int setSSID(String SSID);
}
