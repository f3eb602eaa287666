/*
 * Bridges image sharing between the MtcImIShare native layer and the app. Outgoing operations such
 * as send, accept, reject and cancel log their arguments and pass straight through to MtcImIShare.
 * Native callbacks arrive as RCSEvents through onEvent and become calls on one
 * ShareImageEventListener proxy. The single instance registers with EventDispatcher only when
 * getInstance first builds it, so no callbacks reach it before that first call. Listeners join and
 * leave through the ListenerProxy that produced the proxy, while the file name lookup and the
 * released-share participant lookup go through ImageShareSdkAdapter instead of MtcImIShare.
 */
package com.chinamobile.cmi.jego.app.image;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcImIShare;

import java.io.File;

public final class ShareImageManager implements RCSEventListener
{
    private static final String TAG = "ShareImageManager";
    
    public static final String PROGRESS = "android.intent.action.cleanstatus";
    
    /**
     * Image content type codes that getImageTypeFromFileName returns and send hands on to
     * MtcImIShare.send; an extension matching none of them yields -1 instead.
     */
    public static final int EN_MTC_IM_ISHARE_CONT_IMG_JPEG = 0;
    
    public static final int EN_MTC_IM_ISHARE_CONT_IMG_GIF = 1;
    
    public static final int EN_MTC_IM_ISHARE_CONT_IMG_BMP = 2;
    
    public static final int EN_MTC_IM_ISHARE_CONT_IMG_PNG = 3;
    
    /**
     * Id of the share most recently passed to accept, which is the only method here that writes
     * it.
     */
    public long mShareId;
    
    /**
     * The proxy is built before registering with EventDispatcher, so mShareImageEventListener is
     * already set if an event is dispatched right after registration.
     */
    private ShareImageManager()
    {
        mListenerProxy = new ListenerProxy<ShareImageEventListener>(ShareImageEventListener.class);
        mShareImageEventListener = mListenerProxy.createProxyListener();
        EventDispatcher.getInstance().registerEventDispatcher(this);
    }
    
    private static ShareImageManager mShareImageManager = null;
    
    private final ListenerProxy<ShareImageEventListener> mListenerProxy;
    
    private ShareImageEventListener mShareImageEventListener;
    
    /**
     * Creates the single instance lazily on the first call, and the constructor's registration
     * with EventDispatcher happens only then.
     */
    public static ShareImageManager getInstance()
    {
        if (mShareImageManager == null)
        {
            mShareImageManager = new ShareImageManager();
        }
        return mShareImageManager;
    }
    
    public boolean hasImageInShareing()
    {
        return false;
    }
    
    /*
     * 事件处理
     * (non-Javadoc)
     * @see com.chinamobile.cmi.jego.app.event.RCSEventListener#onEvent(com.chinamobile.cmi.jego.app.event.RCSEvent)
     */
    @Override
    public void onEvent(RCSEvent event)
    {
        // Each case reads its arguments by position from getParameters(), with the share id at
        // index 0 in every case; each element is cast to Long and unboxed, so an element of
        // another type throws ClassCastException.
        LoggerUtil.d("IS", TAG, "onEvent", "eventCode=" + event.getEventCode());
        switch (event.getEventCode())
        {
        
            case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_RECV_IVT:
            {
                long dwShareId = (Long)event.getParameters()[0];
                mShareImageEventListener.onFileRecvInvite(dwShareId);
                break;
            }
            
            case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_RELEASED:
            {
                long dwShareId = (Long)event.getParameters()[0];
                long dwStatCode = (Long)event.getParameters()[1];
                // Listeners are told first; only after that is the participant of the same share
                // looked up through ImageShareSdkAdapter and its URI broadcast by
                // UIUtity.sendBroadCastToOptionQuery.
                mShareImageEventListener.onImageReleased(dwShareId, dwStatCode);
                // Index 0 is read again here, so this is the same share id as dwShareId.
                ParticipantInfo participantInfo =
                    ImageShareSdkAdapter.getInstance().getParticipantInfo((Long)event.getParameters()[0]);
                LoggerUtil.d("IS", TAG, "onEvent", "MTC_IM_CB_ISHARE_RELEASED");
                UIUtity.sendBroadCastToOptionQuery(participantInfo.getURI());
                break;
            }
            case EventCodeConstants.MtcImCb.MTC_IM_CB_SHARE_RECVING:
            {
                // Progress values at index 1 and index 2 are passed to the listener unchanged,
                // with no check that the first does not exceed the second.
                long dwShareId = (Long)event.getParameters()[0];
                long dwRecvSize = (Long)event.getParameters()[1];
                long dwTotalSize = (Long)event.getParameters()[2];
                mShareImageEventListener.onImageRecving(dwShareId, dwRecvSize, dwTotalSize);
                break;
            }
            case EventCodeConstants.MtcImCb.MTC_IM_CB_SHARE_RECVDONE:
            {
                // Completion uses the same three-value layout as the receiving event and differs
                // only in the listener method it reaches.
                long dwShareId = (Long)event.getParameters()[0];
                long dwRecvSize = (Long)event.getParameters()[1];
                long dwTotalSize = (Long)event.getParameters()[2];
                mShareImageEventListener.onImageRecvDone(dwShareId, dwRecvSize, dwTotalSize);
                break;
            }
            // Answer, cancel and sending events of a share: the share id, then its sizes or
            // status code.
            case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_ACPTED:
            {
                mShareImageEventListener.onImageAcpted((Long)event.getParameters()[0]);
                break;
            }
            case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_REJECTED:
            {
                mShareImageEventListener.onImageRejected((Long)event.getParameters()[0]);
                break;
            }
            case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_CANCELED:
            {
                mShareImageEventListener.onImageRecvCancel((Long)event.getParameters()[0]);
                break;
            }
            // SENDING and SENDLAST share one path, so listeners get onImageSending for both and
            // cannot tell them apart.
            case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SENDING:
            case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SENDLAST:
            {
                mShareImageEventListener.onImageSending((Long)event.getParameters()[0],
                    (Long)event.getParameters()[1], (Long)event.getParameters()[2]);
                break;
            }
            case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SEND_OK:
            {
                mShareImageEventListener.onImageSendOK((Long)event.getParameters()[0],
                    (Long)event.getParameters()[1], (Long)event.getParameters()[2]);
                break;
            }
            // The failure event passes only two values, the share id and one more, unlike the
            // three of SEND_OK.
            case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SEND_FAILED:
            {
                mShareImageEventListener.onImageSendFailed((Long)event.getParameters()[0],
                    (Long)event.getParameters()[1]);
                break;
            }
            // Codes that accept lets through but that have no case here are ignored.
            default:
            {
                break;
            }
        }
    }
    
    /**
     * Accepts codes 5001 to 5999, bounds excluded, which covers 5101 and all handled codes.
     */
    @Override
    public boolean accept(int enventId)
    {
        // SENDLAST is matched explicitly, so it is accepted whether or not it falls inside the MIN
        // to MAX range, and onEvent's SENDLAST case receives it either way.
        return (enventId == EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SENDLAST) || (enventId > EventCodeConstants.MtcImCb.MTC_IM_CB_MIN && enventId < EventCodeConstants.MtcImCb.MTC_IM_CB_MAX);
    }
    
    /**
     * Registers with the ListenerProxy that created mShareImageEventListener, which is the object
     * onEvent calls.
     */
    public void addEventListener(ShareImageEventListener l)
    {
        mListenerProxy.add(l);
    }
    
    public void removeEventListener(ShareImageEventListener l)
    {
        mListenerProxy.remove(l);
    }
    
    /*
     * 相应分享业务的操作
     * send 业务发起  
     */
    public long send(long dwCookie, String pcUri, String pcFileName)
    {
        LoggerUtil.d("IS", TAG, "send", "dwCookie=" + dwCookie + ",pcUri=" + pcUri + ",pcFileName=" + pcFileName);
        // The type comes only from the file extension, so a name without a recognized image
        // extension reaches MtcImIShare.send with type -1; the returned long is MtcImIShare's
        // result unchanged.
        int pcFileType = getImageTypeFromFileName(pcFileName);
        return MtcImIShare.send(dwCookie, pcUri, pcFileName, pcFileType);
    }
    
    /*
     * accept 用来同意别人发来的业务请求 
     */
    public int accept(long dwShareId, String pcFileName)
    {
        LoggerUtil.d("IS", TAG, "accept", "dwShareId=" + dwShareId + ",pcFileName=" + pcFileName);
        // The id is recorded before MtcImIShare.accept runs, so mShareId changes even when that
        // call reports failure.
        mShareId = dwShareId;
        return MtcImIShare.accept(dwShareId, pcFileName);
    }
    
    /*
     * 拒绝别人发起的传输
     */
    public int reject(long dwTrsfId)
    {
        LoggerUtil.d("IS", TAG, "reject", "dwTrsfId=" + dwTrsfId);
        return MtcImIShare.reject(dwTrsfId);
    }
    
    /*
     * 撤销自己已发出的请求
     */
    public int cancel(long dwTrsfId)
    {
        LoggerUtil.d("IS", TAG, "cancel", "dwTrsfId=" + dwTrsfId);
        return MtcImIShare.cancel(dwTrsfId);
    }
    
    public int release(long dwTrsfId)
    {
        LoggerUtil.d("IS", TAG, "release", "dwTrsfId=" + dwTrsfId);
        return MtcImIShare.release(dwTrsfId);
    }
    
    /*
     * 根据传输id获会话的标识
     */
    public long getCookie(long dwTrsfId)
    {
        LoggerUtil.d("IS", TAG, "getCookie", "dwTrsfId=" + dwTrsfId);
        return MtcImIShare.getCookie(dwTrsfId);
    }
    
    public int setCookie(long dwTrsfId, long dwCookie)
    {
        LoggerUtil.d("IS", TAG, "setCookie", "dwTrsfId=" + dwTrsfId + ",dwCookie=" + dwCookie);
        return MtcImIShare.setCookie(dwTrsfId, dwCookie);
    }
    
    /*
     * 获取文件名
     */
    public String getName(long dwShareId)
    {
        LoggerUtil.d("IS", TAG, "getName", "dwShareId=" + dwShareId);
        // Unlike the neighbouring getters, this goes through ImageShareSdkAdapter rather than
        // MtcImIShare.
        return ImageShareSdkAdapter.getInstance().getName(dwShareId);
    }
    
    /*
     * 获取图片的路径
     */
    public String getStorePath(long dwShareId)
    {
        // Joins the configured storage location, a ReceivedImages folder and getName's result, for
        // example base + "/ReceivedImages/" + "a.png" where File.separator is "/"; nothing here
        // creates the folder or checks the file.
        return ConfigurationManager.getInstance().getFileStoredLocation() + File.separator + "ReceivedImages"
            + File.separator + getName(dwShareId);
    }
    
    /*
     * 获取文件大小
     */
    public int getSize(long dwTrsfId)
    {
        LoggerUtil.d("IS", TAG, "getSize", "dwTrsfId=" + dwTrsfId);
        return MtcImIShare.getSize(dwTrsfId);
    }
    
    /*
     * 获取当前已经发送的文件的大小
     */
    public int getSentSize(long dwTrsfId)
    {
        LoggerUtil.d("IS", TAG, "getSentSize", "dwTrsfId=" + dwTrsfId);
        return MtcImIShare.getSentSize(dwTrsfId);
    }
    
    /*
     * 获取当前已经收到的文件的大小
     */
    public int getRecvSize(long dwTrsfId)
    {
        LoggerUtil.d("IS", TAG, "getRecvSize", "dwTrsfId=" + dwTrsfId);
        return MtcImIShare.getRecvSize(dwTrsfId);
    }
    
    /*
     * 获取图片类型
     */
    public int getImageType(long dwTrsfId)
    {
        LoggerUtil.d("IS", TAG, "getImageType", "dwTrsfId=" + dwTrsfId);
        return MtcImIShare.getType(dwTrsfId);
    }
    
    /*
     * 获取用户类型
     */
    public long getParticipantType(long dwTrsfId)
    {
        LoggerUtil.d("IS", TAG, "getParticipantType", "dwTrsfId=" + dwTrsfId);
        return MtcImIShare.getPartpType(dwTrsfId);
    }
    
    /*
     * 获取参与者的信息,他的名称,地址
     */
    public ParticipantInfo getParticipantInfo(long dwTrsfId)
    {
        // getPartp fills this two-slot array: slot 0 becomes the friendly name, and slot 1 becomes
        // the URI from which the number is parsed.
        String[] partpArray = new String[2];
        int ret = MtcImIShare.getPartp(dwTrsfId, partpArray);
        ParticipantInfo participantInfo = new ParticipantInfo();
        // On any result other than 0 the ParticipantInfo is returned unfilled rather than null,
        // and only result 1 is logged.
        if (ret == 0)
        {
            participantInfo.setFriendlyName(partpArray[0]);
            participantInfo.setURI(partpArray[1]);
            participantInfo.setNumber(URIHelper.parseNumberFromUri(partpArray[1]));
        }
        else if (ret == 1)
        {
            LoggerUtil.d("IS", TAG, "getParticipantInfo", "getParticipantInfo fail ret =  MtcCli.ZFALIED");
        }
        return participantInfo;
    }
    
    public long getPartLstId(long dwTrsfId)
    {
        LoggerUtil.d("IS", TAG, "getPartLstId", "dwTrsfId=" + dwTrsfId);
        return MtcImIShare.getPartpLstId(dwTrsfId);
    }
    
    /*
     * 获取发起者
     */
    public int getOrigPartp(long dwTrsfId, String[] pcName)
    {
        LoggerUtil.d("IS", TAG, "getOrigPartp", "dwTrsfId=" + dwTrsfId);
        return MtcImIShare.getOrigPartp(dwTrsfId, pcName);
    }
    
    public int getImageTypeFromFileName(String pcFileName)
    {
        LoggerUtil.d("IS", TAG, "getImageTypeFromFileName", "pcFileName=" + pcFileName);
        // Takes the text after the last dot, so "photo.JPG" gives "JPG", which matches jpg
        // ignoring case and returns 0; with no dot lastIndexOf is -1 and the whole name is
        // compared, and a null name throws NullPointerException here.
        int iIndex = pcFileName.lastIndexOf(".");
        String suffixName = pcFileName.substring(iIndex + 1);
        if ("bmp".equalsIgnoreCase(suffixName))
        {
            return EN_MTC_IM_ISHARE_CONT_IMG_BMP;
        }
        else if ("gif".equalsIgnoreCase(suffixName))
        {
            return EN_MTC_IM_ISHARE_CONT_IMG_GIF;
        }
        else if ("jpeg".equalsIgnoreCase(suffixName) || "jpg".equalsIgnoreCase(suffixName))
        {
            return EN_MTC_IM_ISHARE_CONT_IMG_JPEG;
        }
        
        else if ("png".equalsIgnoreCase(suffixName))
        {
            return EN_MTC_IM_ISHARE_CONT_IMG_PNG;
        }
        else
        {
            // Marks an unrecognized extension, including a name ending in a dot, whose suffix is
            // then empty.
            return -1;
        }
    }
    
    
}
