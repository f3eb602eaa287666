/*
 * Wraps the static MtcImIShare calls used for image sharing behind one lazily created instance,
 * adding logging and turning results into app types. Most wrappers return MtcImIShare's int result
 * unchanged and only log when it equals 1. saveIconFile and downloadImage instead turn the result
 * into a boolean, where 0 means success. Sends and resumes take the image type from the file
 * name's extension. The static setImageGlobalArributes copies the global message id and time onto
 * a MessageInfo, but skips received messages that are not to be displayed.
 */
package com.chinamobile.cmi.jego.app.image;

import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcImIShare;

import java.util.Date;

public class ImageShareSdkAdapter{
    private static final String TAG="ImageShareSdkAdapter";

    public static final String EN_MTC_IM_ISHARE_CONT_ICONFILE = "iconfile";

    //图片类型
	public static final int   EN_MTC_IM_ISHARE_CONT_IMG_JPEG  = 0;/* Joint Photographic Experts Group */
	/**
	 * These type codes are what getImageTypeFromFileName returns and what the send and resume
	 * calls pass on.
	 */
	public static final int   EN_MTC_IM_ISHARE_CONT_IMG_GIF  = 1;/* Graphics Interchange Format */
	public static final int   EN_MTC_IM_ISHARE_CONT_IMG_BMP  = 2;
	public static final int   EN_MTC_IM_ISHARE_CONT_IMG_PNG   = 3;

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ImageShareSdkAdapter mSelfAdapter = null;

	private ImageShareSdkAdapter() {

	}

	public static ImageShareSdkAdapter getInstance() {
		if (mSelfAdapter == null) {
			mSelfAdapter = new ImageShareSdkAdapter();
		}
		return mSelfAdapter;
	}
	
	/**
	 * getPartp fills the name into slot 0 and the URI into slot 1; the number is then parsed from
	 * the URI. This never returns null: any result other than 0 yields an empty ParticipantInfo,
	 * and only a result of 1 is logged.
	 */
	public ParticipantInfo  getParticipantInfo(long dwTrsfId){
        LoggerUtil.d("IS", TAG, "getParticipantInfo", "dwTrsfId="+dwTrsfId);
		String[] sA = new String[2];
		int ret = MtcImIShare.getPartp(dwTrsfId, sA);
		ParticipantInfo participantInfo = new ParticipantInfo();
		
		if(ret == 0){
			participantInfo.setFriendlyName(sA[0]);
			participantInfo.setURI(sA[1]);
			participantInfo.setNumber(URIHelper.parseNumberFromUri(sA[1]));
		}else if(ret == 1){
            LoggerUtil.e("IS", TAG, "getParticipantInfo", "getParticipantInfo fail ret =  MtcCli.ZFAILED");
		}
		
		LoggerUtil.d("IS", TAG, "getParticipantInfo", "ret participantInfo="+participantInfo);
		return participantInfo;
	}
	
	/**
	 * 传图需要
	 * 
	 * @param dwTrsfId
	 * @return
	 */
	int getSize(long dwTrsfId) {
		// The raw result is returned, so callers get 1 back on the logged failure path.
		int ret = MtcImIShare.getSize(dwTrsfId);
		LoggerUtil.d("IS", "MtcImIShare", "getSize", "(dwTrsfId="+dwTrsfId+")="+ret);
		
		if(ret == 1)
		{
            LoggerUtil.d("IS", TAG, "getSize", "GetSize fail ret =  MtcCli.ZFAILED");
		}
		return ret;
	}
	
	/**
     * 传图需要
     * 
     * @param dwShareId
     * @return
     */
    String getName(long dwShareId) {

        return MtcImIShare.getName(dwShareId);
    }
	
	/**
	 * 获取图片类型
	 * 
	 * @param dwTrsfId
	 * @return
	 */
	int getImageType(long dwTrsfId){
		int ret =  MtcImIShare.getType(dwTrsfId);
		if(ret == 1)
        {
            LoggerUtil.d("IS", TAG, "getImageType", "getImageType fail ret =  MtcCli.ZFAILED");
        }
		return ret;
	}
	
    /**
     * The seconds are multiplied by 1000 for Date, so 12 s becomes 12000 ms. On failure the Date
     * keeps the time at which it was created here.
     */
    Date getImageRecvDate(long dwTrsfId) {
        long[] lASec = new long[1];
        int ret = MtcImIShare.getSecondOfDateTime(dwTrsfId, lASec);
        Date date = new Date();
        if (ret == 0) {
            date.setTime(lASec[0] * 1000);
        } else if (ret == 1) {
            LoggerUtil.d("IS", TAG, "getImageRecvDate", "getDateTime fail ret =  MtcCli.ZFAILED");
        }
        return date;
    }
	
	/**
	 * 传图
	 * 
	 * @param dwCookie
	 * @param pcUri
	 * @param pcFileName
	 * @return
	 */
	long Send(long dwCookie, String pcUri, String pcFileName){
		// An unknown extension gives a type of -1, which is still passed to send.
		int pcFileType = getImageTypeFromFileName(pcFileName);
		long id = MtcImIShare.send(dwCookie, pcUri, pcFileName, pcFileType);
		LoggerUtil.d("IS", "MtcImIShare", "send", "(dwCookie="+dwCookie+",pcUri="+pcUri+",pcFileName="+pcFileName+",pcFileType="+pcFileType+")="+id);
		return id;
	}

	
	/**
	 * 传图
	 * @param dwCookie
	 * @param pcUri
	 * @param pcFileName
	 * @param pcIconName
	 * @return
	 */
	long SendX(long dwCookie, String pcUri, String pcFileName, String pcIconName){
		int pcFileType = getImageTypeFromFileName(pcFileName);
		long id = MtcImIShare.sendX(dwCookie, pcUri, pcFileName, pcFileType, pcIconName);
        LoggerUtil.d("IS", "MtcImIShare", "SendX", "(dwCookie="+dwCookie+",pcUri="+pcUri+",pcFileName="+pcFileName+",pcIconName="+pcIconName+",pcFileType="+pcFileType+")="+id);
		return id;
	}
	
	/**
     * 保存image名称
     * 
     * @param dwShareId
     * @param pcIconName
     * @return
     */
    boolean saveIconFile(long dwShareId, String pcIconName){
        int id = MtcImIShare.saveIconFile(dwShareId, pcIconName);
        LoggerUtil.d("IS", "MtcImIShare", "saveIconFile", "(dwShareId="+dwShareId+",pcIconName="+pcIconName+"id="+id);
        // True only when MtcImIShare reports 0.
        return id == 0;
    }
	
	/**
     * 下载image
     * 
     * @param dwCookie
     * @param pcUri
     * @param pcFileName
     * @param dwFileSize
     * @param iFileType
     * @param pdwShareId
     * @param pcGlobalTransId
     * @return
     */
    public boolean downloadImage(long dwCookie, String pcUri,
            String pcFileName, long dwFileSize, int iFileType,
            long[] pdwShareId, String pcGlobalTransId) {
        // pdwShareId needs at least one slot, because the log line reads its first element after
        // the call. Only a result of 0 counts as success.
        int id = MtcImIShare.downloadImage(dwCookie, pcUri, pcFileName,
                dwFileSize, iFileType, pdwShareId, pcGlobalTransId);
        LoggerUtil.d("IS", "MtcImIShare", "downloadImage", "(pcUri="+pcUri+",pcFileName="+pcFileName+",dwFileSize="+dwFileSize
        		+",iFileType="+iFileType+",pdwShareId="+pdwShareId[0]+",pcGlobalTransId="+pcGlobalTransId+",id="+id);
        return id == 0;
    }
	
	/**
	 * 拒绝
	 * 
	 * @param dwTrsfId
	 */
	public int reject(long dwTrsfId) {
		int ret = MtcImIShare.reject(dwTrsfId);

		if(ret == 1)
		{
            LoggerUtil.d("IS", TAG, "reject", "reject fail ret =  MtcCli.ZFAILED");
		}
		return ret;
	}
	
	/**
	 * 接受
	 * 
	 * @param dwShareId
	 * @param pcFileName
	 */
	int accept(long dwShareId, String pcFileName){
		int ret = MtcImIShare.accept(dwShareId, pcFileName);
		
		if(ret == 1)
		{
            LoggerUtil.d("IS", TAG, "accept", "accept fail ret =  MtcCli.ZFAILED");
		}
		return ret;
	}
	
	/**
	 * 取消
	 * 
	 * @param dwTrsfId
	 */
	int cancel(long dwTrsfId){
		int ret = MtcImIShare.cancel(dwTrsfId);

		if(ret == 1)
        {
            LoggerUtil.d("IS", TAG, "cancel", "cancel fail ret =  MtcCli.ZFAILED");
        }
		return ret;
	}
	
	/**
	 * 拒绝传输
	 * 
	 * @param dwTrsfId
	 */
	int transferReject(long dwTrsfId){
		int ret = MtcImIShare.transferReject(dwTrsfId);

		if(ret == 1)
        {
            LoggerUtil.d("IS", TAG, "transferReject", "transferReject fail ret =  MtcCli.ZFAILED");
        }
		return ret;
	}

	/**
	 * 释放
	 * 
	 * @param dwTrsfId
	 */
	int release(long dwTrsfId){
		int ret = MtcImIShare.release(dwTrsfId);
		
		if(ret == 1)
		{
            LoggerUtil.d("IS", TAG, "release", "release fail ret =  MtcCli.ZFAILED");
		}
		return ret;
	}
	
	/**
	 * 根据文件名来获取图片类型，简单判断，不许精确。
	 * 
	 * @param pcFileName
	 * 
	 * @return the image type
	 */
	private int getImageTypeFromFileName(String pcFileName) {
		// Takes the text after the last dot, ignoring case: "photo.JPG" gives 0 and "a.tar.png"
		// gives 3. With no dot, lastIndexOf is -1 and the whole name is tested, so "image" gives
		// -1. A null name throws a NullPointerException.
		String suffix = pcFileName.substring(1 + pcFileName.lastIndexOf("."));
		if ("bmp".equalsIgnoreCase(suffix))
			return EN_MTC_IM_ISHARE_CONT_IMG_BMP;
		else if ("gif".equalsIgnoreCase(suffix))
			return EN_MTC_IM_ISHARE_CONT_IMG_GIF;
		else if ("jpeg".equalsIgnoreCase(suffix)
				|| "jpg".equalsIgnoreCase(suffix))
			return EN_MTC_IM_ISHARE_CONT_IMG_JPEG;
		else if ("png".equalsIgnoreCase(suffix))
			return EN_MTC_IM_ISHARE_CONT_IMG_PNG;
		else
			return -1;
	}
	
	public String getTrsfID(long dwTrsfId){
        LoggerUtil.d("IS", TAG, "getTrsfID", "dwTrsfId="+dwTrsfId);
		return MtcImIShare.getTrsfID(dwTrsfId);
	}
	
	public int resumeTrsf(long dwCookie, String pcUri, String pcFileName, long[] pdwTrsfId, String pcSdpTrsfId){
		// pdwTrsfId is an out array filled by resumeSend; the image type comes from the same
		// extension rule as Send.
		return MtcImIShare.resumeSend(dwCookie, pcUri, pcFileName, getImageTypeFromFileName(pcFileName), pdwTrsfId, pcSdpTrsfId);
	}
	
	public int resumeTrsfX(long dwCookie, String pcUri, String pcFileName, long[] pdwTrsfId, String pcSdpTrsfId, String pcIconName){
		return MtcImIShare.resumeSendX(dwCookie, pcUri, pcFileName, getImageTypeFromFileName(pcFileName), pdwTrsfId, pcSdpTrsfId, pcIconName);
	}
	
	/**
     * 获取NeedDisplay及GlobalMessageId
     * 
     * @param messageId
     * @param messageInfo
     * @param isRecieving
     */
    public static void setImageGlobalArributes(long messageId,MessageInfo messageInfo,boolean isRecieving) {
        
        //GlobalMessageID begin
        boolean[] pNeedDisp = new boolean[1];
        // pNeedDisp[0] is filled by the call and stays false if nothing writes it.
        int result = MtcImIShare.getIfNeedDisplay(messageId, pNeedDisp);
        LoggerUtil.d("IM", "MtcImIShare", "getIfNeedDisplay", "(dwMsgId=" + messageId + ")=" + result);
        LoggerUtil.d("IM", "MtcImIShare", "getIfNeedDisplay", "ret pNeedDisp=" + pNeedDisp[0]);
        // For a received message, the method returns without touching messageInfo when the query
        // fails or display is not needed. Sent messages always continue.
        if(isRecieving)
        {
            if(result!=0 || !pNeedDisp[0])            
            {
                return;
            }            
        }
        
        String[] sGlobalMsgId = new String[1];
        String[] sMsgDateTime = new String[1];
        // Neither result is checked, so messageInfo receives whatever the arrays hold, including
        // null for a slot the call did not fill.
        result = MtcImIShare.getGlobalMsgId(messageId, sGlobalMsgId);
        LoggerUtil.d("IM", "MtcImIShare", "getGlobalMsgId", "(dwMsgId="+messageId+")="+result);
        LoggerUtil.d("IM", "MtcImIShare", "getGlobalMsgId", "ret sGlobalMsgId=" + sGlobalMsgId[0]);
        result = MtcImIShare.getGlobalMsgDateTime(messageId, sMsgDateTime);
        LoggerUtil.d("IM", "MtcImIShare", "getGlobalMsgDateTime", "(dwMsgId="+messageId+")="+result);
        LoggerUtil.d("IM", "MtcImIShare", "getGlobalMsgDateTime", "ret sMsgDateTime=" + sMsgDateTime[0]);
        
        messageInfo.setGlobalMessageId(sGlobalMsgId[0]);
        messageInfo.setGlobalMessageDateTime(sMsgDateTime[0]);
        //GlobalMessageID end
    }
}
