package com.chinamobile.cmi.jego.app.image;

/**
 * Share events keyed by share id, delivered to listeners registered with ShareImageManager. Sizes
 * are the bytes done and the total for that share.
 */
public interface ShareImageEventListener
{
    /**
     * 接受传图邀请回调的函数
     * 
     * @param dwShareId
     */
    public void onImageAcpted(long dwShareId);
    
    
    /**
     * 拒绝传图
     * 
     * @param dwShareId
     */
    public void onImageRejected(long dwShareId);
    
    public void onFileRecvInvite(long dwShareId);
    
    /**
     * 发送传图
     * 
     * @param dwShareId
     * @param dwSentSize
     * @param dwTotalSize
     */
    public void onImageSending(long dwShareId, long dwSentSize, long dwTotalSize);
    /**
     * Ends a send either way. dwStatCode carries the SDK status on failure.
     */
    public void onImageSendOK(long dwShareId, long dwSentSize, long dwTotalSize);
    public void onImageSendFailed(long dwShareId, long dwStatCode);
    
    
    /**
     * 接受传图
     * 
     * @param dwShareId
     * @param dwRecvSize
     * @param dwTotalSize
     */
    public void onImageRecvDone(long dwShareId, long dwRecvSize, long dwTotalSize);
    public void onImageRecving(long dwShareId, long dwRecvSize, long dwTotalSize);

    /**
     * 取消传图
     * 
     * @param dwShareId
     */
    public void onImageRecvCancel(Long dwShareId);

    /**
     * 释放传图
     * 
     * @param dwShareId
     */
    public void onImageReleased(long dwShareId, long dwStatCode);
}
