/*
 * Tracks image-share transfers in both directions, from the moment an invite is sent or received
 * until the transfer completes, fails, is cancelled or is released. Stack callbacks arrive through
 * onEvent and are posted to mHandler, which routes them by event code to the onImage* handlers.
 * Each handler finds the MessageInfo in the shared in-memory list by its current transfer ID,
 * skips it if its status is already final, then updates the ShareInfo status and progress,
 * persists it through the DAOs and pushes a UI update. UI actions such as sendImage,
 * acceptInvatation, rejectInvatation, downloadImage, retry and the delete and cancel methods work
 * on the same list and call ImageShareSdkAdapter and FileTransResumeManager. An incoming invite
 * may first yield only an icon; the full image is fetched later by downloadImage under a new
 * transfer ID, and the invite's ID is kept as the back ID.
 */
package com.chinamobile.cmi.jego.app.image;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.BaseManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.ParamType;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.app.file.FileTransMsgManager;
import com.chinamobile.cmi.jego.app.file.FileTransResumeManager;
import com.chinamobile.cmi.jego.app.file.FileTransUtils;
import com.chinamobile.cmi.jego.app.message.ImWifiManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.app.message.SessionManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.message.FileTransRecord;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.dao.ShareDAO;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NotificationUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcImIShare;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A single object plays three roles: event listener for image-share callbacks,
 * ControlImageListener for per-message UI actions, and ClientManager status callback. All three
 * roles read and change mListIMshareImageInfo.
 */
public class ImImageShareManager extends BaseManager implements
        RCSEventListener, ControlImageListener, ClientManager.StatusCallBack {
    private static final String TAG = "ImImageShareManager";

    private static ImImageShareManager mSelf = null;

    /**
     * Transfers currently followed in memory. Every lookup compares ShareInfo.getFileTransferID()
     * with the ID an SDK callback carries, so any code that changes an entry's ID (downloadImage,
     * retry) also changes which callbacks find it. Lookups and removals act on the first matching
     * entry only. Entries are dropped on the rejected, released, cancelled, receive-done and
     * delete paths.
     */
    private List<MessageInfo> mListIMshareImageInfo;

    /**
     * Set only through setCallState. isOnCalling also asks CallManager, while getCallState and
     * hasCsCall return this flag alone.
     */
    private boolean mIsCalling = false;
    /**
     * Number of the call peer, matched by substring in isSamePeer. Starts empty, which makes both
     * isSamePeer overloads return false.
     */
    private String mPhoneNum = "";

    /**
     * Has the same value as the literal 20L that onImageReleased compares its status code against.
     */
    public static final int CANCELCODE = 20;

    /**
     * mHandler is built during instance initialisation with the no-argument Handler constructor,
     * so it binds to the Looper of whichever thread first calls getInstance. Every onImage*
     * handler then runs on that thread, and that thread must have a Looper.
     */
    private ImImageShareManager() {
        EventDispatcher.getInstance().registerEventDispatcher(this);

        // The list field has no initialiser, so this test is always true here and the list is
        // always created at construction.
        if (mListIMshareImageInfo == null)
            mListIMshareImageInfo = new ArrayList<MessageInfo>();

        // Registers this object with ClientManager, which then calls statusOffline, statusRestore
        // and statusParamChanged below.
        ClientManager.getInstance().setStatusCallBack(this);
    }

    public static synchronized ImImageShareManager getInstance() {
        if (mSelf == null) {
            mSelf = new ImImageShareManager();
        }
        return mSelf;
    }

    /**
     * Forgets every tracked transfer without telling the SDK or touching stored rows. Callbacks
     * for those IDs then find nothing and are ignored.
     */
    public void clearListIMshareImageInfo() {

        if (mListIMshareImageInfo != null) {
            mListIMshareImageInfo.clear();
        }
    }

    /**
     * Clears the isloadimage flag on each tracked share. Without this, downloadImage would keep
     * returning early as though a download were still running after the connection dropped. Null
     * entries and entries without a ShareInfo are skipped. Called from statusOffline.
     */
    public void resetListIMshareImageInfo() {

        LoggerUtil.d("REG", TAG, "NetworkStateReceiver", "!isNetworkAvailable,failed icon downloading");
        if (mListIMshareImageInfo != null) {

            MessageInfo messageInfo = null;
            for (int i = 0; i < mListIMshareImageInfo.size(); i++) {
                messageInfo = mListIMshareImageInfo.get(i);

                if (messageInfo != null) {
                    ShareInfo shareInfo = messageInfo.getShareInfo();
                    LoggerUtil.d("REG", TAG, "resetListIMshareImageInfo", "shareInfo:," + i + shareInfo);

                    if (shareInfo != null) {
                        shareInfo.setIsloadimage(false);
                    }
                }
            }
        }
    }

    /**
     * Moves each tracked transfer that is still open to its cancelled counterpart. It tells the
     * SDK with cancel for a waiting send, release for an active send or receive, and reject for a
     * pending invite, then saves the share row. Entries in any other state are left alone, and
     * every entry stays in the list. releaseAllInDB uses the same status mapping but works on
     * stored rows without calling the SDK.
     */
    public void rejectAllMessage(){

        for (MessageInfo messageInfo : mListIMshareImageInfo) {
            ShareInfo shareInfo = messageInfo.getShareInfo();

            int status = shareInfo.getTransferStatus();
            switch (status) {

                case TransferStatus.IMAGE_SENDER_WAIT:

                    ImageShareSdkAdapter.getInstance().cancel(shareInfo.getFileTransferID());
                    shareInfo.setTransferStatus(TransferStatus.IMAGE_SENDER_CANCEL_SEND);
                    modifyImageMsgInDB(shareInfo);

                    break;
                case TransferStatus.IMAGE_SENDER_SENDING:
                    shareInfo.setTransferStatus(TransferStatus.IMAGE_SENDER_CANCEL_SHARING);
                    ImageShareSdkAdapter.getInstance().release(shareInfo.getFileTransferID());
                    modifyImageMsgInDB(shareInfo);

                    break;
                case TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE:
                    shareInfo.setTransferStatus(TransferStatus.IMAGE_RECVICER_CANCEL_INVITE);
                    ImageShareSdkAdapter.getInstance().reject(shareInfo.getFileTransferID());
                    modifyImageMsgInDB(shareInfo);

                    break;
                case TransferStatus.IMAGE_RECVICER_ACCEPT_INVITE:
                case TransferStatus.IMAGE_RECVICER_RECEIVING:
                    shareInfo.setTransferStatus(TransferStatus.IMAGE_RECVICER_CANCEL_RECEIVING);
                    ImageShareSdkAdapter.getInstance().release(shareInfo.getFileTransferID());
                    modifyImageMsgInDB(shareInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Deletes a message and stops its transfer. The SDK action and new status for each state match
     * rejectAllMessage. In addition, the message row and share row are removed, the resume record
     * is cleared, and the entry leaves the list. An accepted or receiving download also has its
     * partial file deleted before the SDK release. In final states, only the storage, resume and
     * list cleanup runs. A null message or a null ShareInfo makes this a no-op.
     */
    public void deleteMessage(MessageInfo messageInfo) {
        if (messageInfo != null) {
            ShareInfo shareInfo = messageInfo.getShareInfo();
            if (shareInfo != null) {
                int status = shareInfo.getTransferStatus();
                switch (status) {

                    case TransferStatus.IMAGE_SENDER_WAIT:

                        ImageShareSdkAdapter.getInstance().cancel(shareInfo.getFileTransferID());
                        shareInfo.setTransferStatus(TransferStatus.IMAGE_SENDER_CANCEL_SEND);
                        deleteImageMsgInDB(messageInfo);
                        deleteImageMsgInDB(shareInfo);
                        FileTransResumeManager.getInstance().clear(shareInfo.getId());

                        if (mListIMshareImageInfo.contains(messageInfo)) {
                            mListIMshareImageInfo.remove(messageInfo);
                        }

                        break;
                    case TransferStatus.IMAGE_SENDER_SENDING:
                        shareInfo.setTransferStatus(TransferStatus.IMAGE_SENDER_CANCEL_SHARING);
                        ImageShareSdkAdapter.getInstance().release(shareInfo.getFileTransferID());
                        deleteImageMsgInDB(messageInfo);
                        deleteImageMsgInDB(shareInfo);
                        FileTransResumeManager.getInstance().clear(shareInfo.getId());

                        if (mListIMshareImageInfo.contains(messageInfo)) {
                            mListIMshareImageInfo.remove(messageInfo);
                        }

                        break;
                    case TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE:
                        shareInfo.setTransferStatus(TransferStatus.IMAGE_RECVICER_CANCEL_INVITE);
                        ImageShareSdkAdapter.getInstance().reject(shareInfo.getFileTransferID());
                        deleteImageMsgInDB(messageInfo);
                        deleteImageMsgInDB(shareInfo);
                        FileTransResumeManager.getInstance().clear(shareInfo.getId());

                        if (mListIMshareImageInfo.contains(messageInfo)) {
                            mListIMshareImageInfo.remove(messageInfo);
                        }

                        break;
                    case TransferStatus.IMAGE_RECVICER_ACCEPT_INVITE:
                    case TransferStatus.IMAGE_RECVICER_RECEIVING:
                        shareInfo.setTransferStatus(TransferStatus.IMAGE_RECVICER_CANCEL_RECEIVING);
                        FileUtils.deleteFile(shareInfo.getFilePath());// delete downloaded file
                        ImageShareSdkAdapter.getInstance().release(shareInfo.getFileTransferID());
                        deleteImageMsgInDB(messageInfo);
                        deleteImageMsgInDB(shareInfo);
                        FileTransResumeManager.getInstance().clear(shareInfo.getId());

                        if (mListIMshareImageInfo.contains(messageInfo)) {
                            mListIMshareImageInfo.remove(messageInfo);
                        }

                        break;
                    default:
                        deleteImageMsgInDB(messageInfo);
                        deleteImageMsgInDB(shareInfo);
                        FileTransResumeManager.getInstance().clear(shareInfo.getId());

                        if (mListIMshareImageInfo.contains(messageInfo)) {
                            mListIMshareImageInfo.remove(messageInfo);
                        }

                        break;
                }
            }
        }
    }

    /**
     * Like deleteMessage, but a waiting or sending outgoing share is stopped with transferReject.
     * Every other status, incoming ones included, gets the storage, resume and list cleanup only,
     * with no SDK call.
     */
    public void cancelSendingMessage(MessageInfo messageInfo) {
        if (messageInfo != null) {
            ShareInfo shareInfo = messageInfo.getShareInfo();
            if (shareInfo != null) {
                int status = shareInfo.getTransferStatus();
                switch (status) {

                    case TransferStatus.IMAGE_SENDER_WAIT:

                        ImageShareSdkAdapter.getInstance().transferReject(
                                shareInfo.getFileTransferID());
                        shareInfo.setTransferStatus(TransferStatus.IMAGE_SENDER_CANCEL_SEND);
                        deleteImageMsgInDB(messageInfo);
                        deleteImageMsgInDB(shareInfo);
                        FileTransResumeManager.getInstance().clear(shareInfo.getId());

                        if (mListIMshareImageInfo.contains(messageInfo)) {
                            mListIMshareImageInfo.remove(messageInfo);
                        }

                        break;
                    case TransferStatus.IMAGE_SENDER_SENDING:
                        shareInfo.setTransferStatus(TransferStatus.IMAGE_SENDER_CANCEL_SHARING);
                        ImageShareSdkAdapter.getInstance().transferReject(
                                shareInfo.getFileTransferID());
                        deleteImageMsgInDB(messageInfo);
                        deleteImageMsgInDB(shareInfo);
                        FileTransResumeManager.getInstance().clear(shareInfo.getId());

                        if (mListIMshareImageInfo.contains(messageInfo)) {
                            mListIMshareImageInfo.remove(messageInfo);
                        }

                        break;
                    default:
                        deleteImageMsgInDB(messageInfo);
                        deleteImageMsgInDB(shareInfo);
                        FileTransResumeManager.getInstance().clear(shareInfo.getId());

                        if (mListIMshareImageInfo.contains(messageInfo)) {
                            mListIMshareImageInfo.remove(messageInfo);
                        }

                        break;
                }
            }
        }
    }

    /**
     * An empty phoneNum keeps the previous number, so the call flag can be updated on its own. A
     * null phoneNum passes the test, because "".equalsIgnoreCase(null) is false, and is stored.
     * After that, both isSamePeer overloads return false until a number is set again.
     */
    public synchronized void setCallState(boolean isCalling, String phoneNum) {
        mIsCalling = isCalling;

        if (!"".equalsIgnoreCase(phoneNum)) {
            mPhoneNum = phoneNum;
        }
    }

    /**
     * Matches when the stored call number occurs anywhere in the sender URI. For example,
     * mPhoneNum "5551234" matches "sip:+15551234@host". Because the sender URI is used, this is
     * meant for incoming messages. A null number or null message returns false.
     */
    public boolean isSamePeer(MessageInfo msgInfo) {
        boolean same = false;

        if (mPhoneNum == null || msgInfo == null) {
            return same;
        }

        String peer = msgInfo.getSender().getURI();

        if (!"".equalsIgnoreCase(mPhoneNum) && peer.contains(mPhoneNum)) {
            same = true;
        }

        return same;
    }

    /**
     * The same substring test applied to a raw URI, for callers that have no MessageInfo. A null
     * URI returns false.
     */
    public boolean isSamePeer(String peerUri) {
        boolean same = false;

        if (mPhoneNum == null || peerUri == null) {
            return same;
        }

        if (!"".equalsIgnoreCase(mPhoneNum) && peerUri.contains(mPhoneNum)) {
            same = true;
        }

        return same;
    }

    /**
     * True if either the flag from setCallState is set or CallManager reports a call, so a call
     * never passed to setCallState still counts. onNotifyMessage uses this to choose a status-bar
     * notification over the dialog alert.
     */
    public boolean isOnCalling() {
        boolean hasCall = CallManager.getInstance().hasCall();
        LoggerUtil.d("GEN", TAG, "isOnCalling", "mIsCalling=" + mIsCalling + ",hasCall=" + hasCall);
        return mIsCalling || hasCall;
    }

    /**
     * A synchronized read of the same flag that hasCsCall reads without locking.
     */
    public synchronized boolean getCallState() {
        return mIsCalling;
    }

    /**
     * Acts only on messages whose sender name is null. newFileSendMsg never sets a sender name,
     * while newFileInviteMsg always sets one, falling back to "unknown", so this test picks out
     * shares this device sent. A non-final share moves to SENDING, is saved, and the UI is told.
     */
    void onImageAcpted(long dwShareId) {
        LoggerUtil.d("IS", TAG, "onImageAcpted", "dwShareId=" + dwShareId);

        MessageInfo messageInfo = getIMshareImageInfoFormList(dwShareId);
        if (messageInfo != null && messageInfo.getSenderName() == null) {
            ShareInfo shareInfo = messageInfo.getShareInfo();
            int oldstatus = shareInfo.getTransferStatus();
            if (isNoFinalStatus(oldstatus)) {
                int newstatus = TransferStatus.IMAGE_SENDER_SENDING;
                shareInfo.setTransferStatus(newstatus);
                modifyImageMsgInDB(shareInfo);

                long conversationInfoId = messageInfo.getConversationId();
                sendNotify(conversationInfoId, messageInfo);
            }

        }
    }

    /**
     * The entry is taken out of the list before the status check, so a rejection drops tracking
     * even when the share is already final. If a non-zero back ID is held, it replaces the current
     * ID before the row is saved, so the stored row keeps the original invite's ID rather than one
     * set by downloadImage.
     */
    void onImageRejected(long dwShareId) {
        LoggerUtil.d("IS", TAG, "onImageRejected", "dwShareId=" + dwShareId);

        MessageInfo messageInfo = getIMshareImageInfoFormList(dwShareId);
        removeIMshareImageInfoFromList(dwShareId);

        if (messageInfo != null) {
            ShareInfo shareInfo = messageInfo.getShareInfo();
            int oldstatus = shareInfo.getTransferStatus();
            if (isNoFinalStatus(oldstatus)) {
                int newstatus = TransferStatus.IMAGE_SENDER_GET_RECVICER_CANCEL_INVITE;
                shareInfo.setTransferStatus(newstatus);

                if (0 != shareInfo.getFileTransferIDBack()) {
                    shareInfo.setFileTransferID(shareInfo.getFileTransferIDBack());
                }

                modifyImageMsgInDB(shareInfo);

                long conversationInfoId = messageInfo.getConversationId();
                sendNotify(conversationInfoId, messageInfo);
            }
        }
    }

    /**
     * Handles both SENDING and SENDLAST events. A waiting share is promoted to SENDING; other
     * non-final states keep their status but still get progress updates. Progress is an integer
     * percentage: 512 of 2048 bytes gives 100*512/2048 = 25. It is written to the DB only when it
     * grows, so repeated or out-of-order ticks never move it back or cause extra writes. No UI
     * update is sent from here.
     */
    private void onImageSending(long dwShareId, long dwSentSize, long dwTotalSize) {
        LoggerUtil.d("IS", TAG, "onImageSending", "dwShareId=" + dwShareId + ",dwSentSize=" + dwSentSize + ",dwTotalSize=" + dwTotalSize);

        MessageInfo messageInfo = getIMshareImageInfoFormList(dwShareId);
        if (messageInfo != null) {
            ShareInfo shareInfo = messageInfo.getShareInfo();
            int oldstatus = shareInfo.getTransferStatus();

            if (isNoFinalStatus(oldstatus)) {
                if (oldstatus == TransferStatus.IMAGE_SENDER_SENDING
                        || oldstatus == TransferStatus.IMAGE_SENDER_WAIT) {
                    int newstatus = TransferStatus.IMAGE_SENDER_SENDING;
                    shareInfo.setTransferStatus(newstatus);
                }

                long lastRecvSize = shareInfo.getTransferProgress();
                long newProgress = 100 * dwSentSize / dwTotalSize;

                if (lastRecvSize < newProgress) {
                    shareInfo.setTransferProgress(newProgress);

                    modifyImageMsgInDB(shareInfo);
                }
            }
        }
    }

    /**
     * Unlike the other send callbacks, there is no final-status check, so any tracked message
     * found is marked complete. The message row gets state 2 and is saved before the share row.
     * The resume record is cleared because the transfer no longer needs resuming.
     */
    private void onImageSendOK(long dwShareId, long dwSentSize, long dwTotalSize) {
        LoggerUtil.d("IS", TAG, "onImageSendOK", "dwShareId=" + dwShareId + ",dwSentSize=" + dwSentSize + ",dwTotalSize=" + dwTotalSize);

        MessageInfo messageInfo = getIMshareImageInfoFormList(dwShareId);
        if (messageInfo != null) {
            messageInfo.setState(2);

            modifyMessageInDB(messageInfo);

            ShareInfo shareInfo = messageInfo.getShareInfo();
            int newstatus = TransferStatus.IMAGE_SENDER_SEND_COMPLETE;
            shareInfo.setTransferStatus(newstatus);

            modifyImageMsgInDB(shareInfo);

            long conversationInfoId = messageInfo.getConversationId();
            sendNotify(conversationInfoId, messageInfo);

            FileTransResumeManager.getInstance().clear(shareInfo.getId());
        }
    }

    /**
     * The status code is only logged. A non-final share is marked failed and saved. The resume
     * record and the list entry are both kept, which lets retry find the record and resume instead
     * of starting over.
     */
    private void onImageSendFailed(long dwShareId, long dwStatCode) {
        LoggerUtil.d("IS", TAG, "onImageSendFailed", "dwShareId=" + dwShareId + ",dwStatCode=" + dwStatCode);

        MessageInfo messageInfo = getIMshareImageInfoFormList(dwShareId);
        if (messageInfo != null) {
            ShareInfo shareInfo = messageInfo.getShareInfo();
            int oldstatus = shareInfo.getTransferStatus();

            if (isNoFinalStatus(oldstatus)) {
                int newstatus = TransferStatus.IMAGE_SENDER_SEND_FAILED;
                shareInfo.setTransferStatus(newstatus);

                modifyImageMsgInDB(shareInfo);

                long conversationInfoId = messageInfo.getConversationId();
                sendNotify(conversationInfoId, messageInfo);

            }
        }
    }

    /**
     * Handles a new incoming invite. It builds the message from SDK data, then rejects a duplicate
     * outright or otherwise starts tracking it. A low-space or blacklisted invite is stored as
     * already rejected. Next it copies global message attributes, records resume state and takes a
     * Wi-Fi lock. If an icon can be saved and the invite was not rejected, the message is finished
     * at once as an icon-only receive. Otherwise it is either accepted automatically or stored to
     * wait for the user, depending on configuration.
     */
    private void onImageRecvInvite(long dwShareId) {
        LoggerUtil.d("IS", TAG, "onImageRecvInvite", "dwShareId=" + dwShareId);
        int newstatus;

        MessageInfo messageInfo = newFileInviteMsg(dwShareId);
        // invite without a peer URI or a file name
        if (messageInfo == null) {
            return;
        }
        // A duplicate is rejected at the SDK and nothing is stored or tracked for it.
        if (isDuplicateInvite(messageInfo.getShareInfo())) {
            ImageShareSdkAdapter.getInstance().reject(dwShareId);

        } else {
            boolean isImNotSupportIcon = ConfigurationManager.getInstance().isImNotSupportIcon();

            // Any earlier stale invite that matches this one is released or deleted before the new
            // entry joins the list, so the two never overlap.
            releaseInvalidInvite(messageInfo.getShareInfo());
            if (mListIMshareImageInfo != null) {
                mListIMshareImageInfo.add(messageInfo);
            }

            // The sender is saved as a stranger contact only when a number can be parsed from the
            // URI. The blacklist check below only needs the number to be non-null.
            String number = URIHelper
                    .parseUriPhoneNumber(messageInfo.getSender().getURI());
            if (!TextUtils.isEmpty(number)) {
                ContactManager.getInstance().saveOrUpdateStrangerByNum(number, true);
            }

            long imageSize = messageInfo.getShareInfo().getFileSize();
            long availableBlocksSDCard = FileUtils.getInstance().getavailableBlocksSDCard();
            boolean isReject = false;
            if (imageSize > availableBlocksSDCard) {
                isReject = true;
                Toast.makeText(ConfigurationManager.getInstance().getContext(), R.string.sdcard_low_memory, Toast.LENGTH_LONG).show();
            }

            boolean hasBlacklisted = false;
            if (number != null) {
                hasBlacklisted = UIUtity.checkPhoneIsBlack(number);
            }

            // A rejected invite is marked read and received with status
            // IMAGE_RECVICER_CANCEL_INVITE, and it stays in the list. The icon branch below is
            // then skipped, so the else branch decides what happens next. With auto-receive on,
            // acceptInvatation does nothing because the status is no longer RECEIVE_INVITE. With
            // auto-receive off, the rejected invite is written to the DB.
            if (hasBlacklisted || isReject) {
                ShareInfo shareInfo = messageInfo.getShareInfo();
                newstatus = TransferStatus.IMAGE_RECVICER_CANCEL_INVITE;
                shareInfo.setTransferStatus(newstatus);
                messageInfo.setHasRead(true);
                messageInfo.setHasReceived(true);

                ImageShareSdkAdapter.getInstance().reject(shareInfo.getFileTransferID());
            }

            // MtcImIShare returns values through one-element arrays. The global message ID and
            // date-time are read and copied only when the display flag comes back true.
            boolean pNeedDisp[] = new boolean[1];
            String[] sGlobalMsgId = new String[1];
            String[] sMsgDateTime = new String[1];
            MtcImIShare.getIfNeedDisplay(dwShareId, pNeedDisp);
            LoggerUtil.d("IM", "MtcImIShare", "getIfNeedDisplay", "dwShareId=" + dwShareId + ",pNeedDisp[0]=" + pNeedDisp[0]);
            if (pNeedDisp[0]) {
                MtcImIShare.getGlobalMsgId(dwShareId, sGlobalMsgId);
                MtcImIShare.getGlobalMsgDateTime(dwShareId, sMsgDateTime);
                messageInfo.setGlobalMessageId(sGlobalMsgId[0]);
                messageInfo.setGlobalMessageDateTime(sMsgDateTime[0]);
                messageInfo.setPneeddisp(pNeedDisp[0]);
            }

            // The resume record starts at the progress newFileInviteMsg read from any earlier
            // record with the same transfer ID string, so a re-sent invite can continue where it
            // stopped.
            String trsfIdStr = messageInfo.getShareInfo().getFileTransferIDStr();
            FileTransResumeManager.getInstance().recordOnRevInvite(messageInfo.getShareInfo().getId(),
                    trsfIdStr, messageInfo.getShareInfo().getTransferProgress());

            // The Wi-Fi lock taken for each new invite is released in onImageRecvDone,
            // onImageRecvCancel and onImageReleased, or at once for an icon-only invite.
            ImWifiManager.getInstance().acquireWifiLock();
            boolean isHasIcon = false;
            if (!isImNotSupportIcon) {
                // The icon is written to the temp file path that newFileInviteMsg chose. A false
                // return means no icon was available, and the invite follows the full-transfer
                // path.
                isHasIcon = ImageShareSdkAdapter.getInstance().saveIconFile(dwShareId, messageInfo.getShareInfo().getFilePath());
            }

            // Icon-only receive: the invite stops being tracked and the Wi-Fi lock is released,
            // because no transfer follows. The message is stored as already complete. The fileType
            // "iconfile" marks it so that onImageRecvDone and downloadImageNotify recognise the
            // later full-image download started by downloadImage. The conversation's first
            // participant becomes the sender.
            if (!isImNotSupportIcon && isHasIcon && !(hasBlacklisted || isReject)) {
                if (mListIMshareImageInfo.contains(messageInfo)) {
                    mListIMshareImageInfo.remove(messageInfo);
                }
                ImWifiManager.getInstance().releaseWifiLock();
                messageInfo.getShareInfo().setFileType("iconfile");
                newstatus = TransferStatus.IMAGE_RECVICER_RECEIVE_COMPLETE;
                messageInfo.getShareInfo().setTransferStatus(newstatus);

                MessageConversationInfo conversationInfo =
                        Utils.getOrCreateConversation(messageInfo.getSender().getURI(),
                                messageInfo.getSender().getFriendlyName(),
                                MessageSessionType.OnetoOne);

                messageInfo.setConversationId(conversationInfo.getId());
                messageInfo.setSenderId(conversationInfo.getParticipants().get(0).getId());
                messageInfo.setSender(conversationInfo.getParticipants().get(0));

                // The message counts as read only when the app is in the foreground on this exact
                // conversation. In that case, display reports are sent for this message and for
                // earlier failed ones in the conversation.
                if (RCSApplication.isInRCS()
                        && RCSApplication.conversantionKey == messageInfo.getConversationId()) {
                    messageInfo.setHasRead(true);
                    Utils.sendFailedMsgDisplay(messageInfo.getConversationId());
                    Utils.sendMsgDisplay(messageInfo);
                } else {
                    messageInfo.setHasRead(false);
                }
                addImageMsgIntoDB(messageInfo);

                onNotifyMessage(messageInfo, true);

                long conversationInfoId = messageInfo.getConversationId();
                sendNotify(conversationInfoId, messageInfo);
                sendNewMessage(conversationInfoId, messageInfo);

            } else {
                // Full-transfer path. With auto-receive on, the invite is accepted immediately and
                // no row is added here. With it off, the invite is stored and waits for
                // acceptInvatation or rejectInvatation from the UI.
                ConfigurationManager configer = ConfigurationManager.getInstance();

                if (configer.getEnableConfigNameAutoReceivePic()) {
                    acceptInvatation(messageInfo);
                } else {
                    addImageMsgIntoDB(messageInfo);
                }
            }
        }
    }

    /**
     * Does nothing when startBlink is false. Otherwise the guide bar blinks and the device rings
     * or vibrates every time. A dialog or status-bar notification is added only when the app is
     * not in the foreground and new-message notification is enabled in the current profile. The
     * dialog is used when the reminder setting is on and no call is active; otherwise a
     * notification is shown with the unread count.
     */
    private void onNotifyMessage(MessageInfo messageInfo, boolean startBlink) {
        if (startBlink) {
            // notify
            ProfileInfo profileInfo = ClientManager.getInstance().getProfileManager()
                    .getCurrentProfile();

            if (!RCSApplication.isInRCS() && profileInfo.isNewMessageNotify()) {
                boolean notifyRemianSets = profileInfo.getNotifyRemianSets();
                boolean isOnCalling = ImImageShareManager.getInstance().isOnCalling();
                if (notifyRemianSets && !isOnCalling) {
                    // Any exception from the dialog alert is printed and swallowed, so blinking
                    // and vibration below still run.
                    try {
                        NotificationUtil.imDialogAlert(messageInfo, messageInfo.getSenderName(),
                                ConfigurationManager.getInstance().getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String content = ConfigurationManager.getInstance().getContext().getString(R.string.share_image_dialog_tips_up);
                    NotificationUtil.showNotification(ConfigurationManager.getInstance().getContext(),
                            Utils.getUnreadMsgCount(), messageInfo.getSenderName(), content,
                            messageInfo.getType());
                }
            }
            // guide bar animation
            GuideBarWidget.startBlink();
            // device shakes
            Utils.receiveMsgRingVibrator();
        }
    }

    /**
     * The DAO is expected to return a non-null ShareInfo whose id is above zero when a matching
     * stored share exists. The matching rules are up to the DAO.
     */
    private boolean isDuplicateInvite(ShareInfo newShareInfo) {
        ShareInfo shareInfo = MessageLogManager.getInstance().getShareDAO()
                .getDuplicateShareInfo(newShareInfo);
        boolean duplicate = false;
        if (shareInfo.getId() > 0) {
            LoggerUtil.d("IS", TAG, "isDuplicateInvite", "shareInfo=" + shareInfo);
            duplicate = true;
        }

        return duplicate;
    }

    /**
     * When the DAO reports a stale share matching the new invite, the outcome depends on whether
     * it is tracked. If it is not tracked, it is marked as timed out, saved and released at the
     * SDK. If it is tracked, deleteMessage stops it and removes its rows and list entry, and then
     * MessageManager deletes the message by id.
     */
    private void releaseInvalidInvite(ShareInfo newShareInfo) {
        ShareInfo shareInfo = MessageLogManager.getInstance().getShareDAO()
                .getInvalidShareInfo(newShareInfo);
        if (shareInfo.getId() > 0) {
            LoggerUtil.d("IS", TAG, "releaseInvalidInvite", "shareInfo=" + shareInfo);

            MessageInfo msgInfo = getIMshareImageInfoFormList(shareInfo.getFileTransferID());

            if (null == msgInfo) {
                shareInfo.setTransferStatus(TransferStatus.IMAGE_RECVICER_GET_SENDER_TIMEOUT);
                modifyImageMsgInDB(shareInfo);

                ImageShareSdkAdapter.getInstance().release(shareInfo.getFileTransferID());

                LoggerUtil.d("IS", TAG, "releaseInvalidInvite", "after release shareInfo="
                        + shareInfo);

            } else {
                deleteMessage(msgInfo);
                MessageManager.getInstance().delMsgById(msgInfo.getId());
            }
        }
    }

    /**
     * Starts tracking an invite message built elsewhere, following the same duplicate and
     * stale-invite checks as onImageRecvInvite. The message is written to the DB only when
     * auto-receive is off. Resume progress is recorded, and the UI gets a new-message event.
     * Returns true only when the message was added to the list; a duplicate is rejected and
     * returns false.
     */
    public boolean attch(MessageInfo messageInfo) {
        boolean attached = false;
        if (mListIMshareImageInfo != null) {
            if (isDuplicateInvite(messageInfo.getShareInfo())) {
                ImageShareSdkAdapter.getInstance()
                        .reject(messageInfo.getShareInfo().getFileTransferID());

            } else {
                releaseInvalidInvite(messageInfo.getShareInfo());

                mListIMshareImageInfo.add(messageInfo);
                if (!ConfigurationManager.getInstance().getEnableConfigNameAutoReceivePic()) {
                    addImageMsgIntoDB(messageInfo);
                }

                ShareInfo shareInfo = messageInfo.getShareInfo();
                recordProgress(shareInfo, shareInfo.getFileTransferID());
                // show in UI
                long conversationInfoId = messageInfo.getConversationId();
                sendNewMessage(conversationInfoId, messageInfo);

                attached = true;
            }
        }
        return attached;
    }

    /**
     * Finishes a download. The status check keeps a second done event from running twice. The
     * Wi-Fi lock taken at invite or download time is released, the temp file is moved to its final
     * name, and the status becomes complete. The entry leaves the list, the message is attached to
     * the sender's one-to-one conversation and saved, and the resume record is cleared.
     */
    private void onImageRecvDone(long dwShareId, long dwRecvSize, long dwTotalSize) {
        LoggerUtil.d("IS", TAG, "onImageRecvDone", "dwShareId=" + dwShareId +
                ",dwRecvSize=" + dwRecvSize + ",dwTotalSize=" + dwTotalSize);

        MessageInfo messageInfo = getIMshareImageInfoFormList(dwShareId);
        if (messageInfo != null) {
            ShareInfo shareInfo = messageInfo.getShareInfo();
            int newstatus;
            boolean isIconfile = false;

            if (isNoFinalStatus(shareInfo.getTransferStatus())) {
                // An "iconfile" share is the full-image download that downloadImage started for an
                // invite first shown as an icon. The marker is cleared at once so the stored row
                // no longer carries it.
                if (!TextUtils.isEmpty(shareInfo.getFileType()) && "iconfile".equals(shareInfo.getFileType())) {
                    isIconfile = true;
                }
                shareInfo.setFileType(null);
                ImWifiManager.getInstance().releaseWifiLock();

                String filePath = shareInfo.getFilePath();
                // This rebuilds the same path downloadImage gave the SDK. For
                // "/sd/ReceivedImages/a.b.jpg", Path is "/sd/ReceivedImages", name is "/a.b" (it
                // includes the separator and stops at the last dot), and the file read is
                // "/sd/ReceivedImages/a.b_SupportIcon1.jpg".
                if (isIconfile) {
                    String Path = filePath.substring(0, filePath.lastIndexOf(File.separator));
                    String name = filePath.substring(filePath.lastIndexOf(File.separator), filePath.lastIndexOf("."));
                    filePath = Path + name + "_SupportIcon1.jpg";
                }

                File file = new File(filePath);
                // For a file name "pic.jpg", the final path is "<stored
                // location>/ReceivedImages/pic.jpg". The received file is renamed to it, and the
                // share's path is updated to match.
                String fileName = getRealPathOnRevdone(shareInfo.getFileName());

                FileUtils.fileToUnTemp(file, fileName);
                messageInfo.getShareInfo().setFilePath(fileName);

                newstatus = TransferStatus.IMAGE_RECVICER_RECEIVE_COMPLETE;
                shareInfo.setTransferStatus(newstatus);

                removeIMshareImageInfoFromList(dwShareId);

                MessageConversationInfo conversationInfo =
                        Utils.getOrCreateConversation(messageInfo.getSender().getURI(),
                                messageInfo.getSender().getFriendlyName(),
                                MessageSessionType.OnetoOne);

                messageInfo.setConversationId(conversationInfo.getId());
                messageInfo.setSenderId(conversationInfo.getParticipants().get(0).getId());
                messageInfo.setSender(conversationInfo.getParticipants().get(0));

                // Read state is set only for ordinary downloads. An icon message got its read
                // state when the invite was handled.
                if(!isIconfile){
                    if (RCSApplication.isInRCS()
                            && RCSApplication.conversantionKey == messageInfo.getConversationId()) {
                        messageInfo.setHasRead(true);
                        Utils.sendFailedMsgDisplay(messageInfo.getConversationId());

                        Utils.sendMsgDisplay(messageInfo);
                    } else {
                        messageInfo.setHasRead(false);
                    }
                }
                Utils.saveOrUpdate(messageInfo);
                LoggerUtil.d("IS", TAG, "onImageRecvDone", "messageInfo=" + messageInfo);

                long conversationInfoId = messageInfo.getConversationId();
                sendNotify(conversationInfoId, messageInfo);

                FileTransResumeManager.getInstance().clear(shareInfo.getId());

                // Only ordinary downloads raise an alert, since an icon message was announced when
                // its invite arrived.
                onNotifyMessage(messageInfo, !isIconfile);
                sendNewMessage(conversationInfoId, messageInfo);

            }
        }
    }

    /**
     * Promotes an invited or accepted download to RECEIVING, then raises progress as an integer
     * percentage, updating it only when it grows: 300 of 1200 bytes gives 25. The new progress
     * stays in memory; no DB write happens here. For icon-first downloads, downloadImageNotify
     * pushes each tick to the UI.
     */
    private void onImageRecving(long dwShareId, long dwRecvSize, long dwTotalSize) {
        LoggerUtil.d("IS", TAG, "onImageRecving", "dwShareId=" + dwShareId +
                ",dwRecvSize=" + dwRecvSize + ",dwTotalSize=" + dwTotalSize);

        MessageInfo messageInfo = getIMshareImageInfoFormList(dwShareId);

        if (messageInfo != null) {

            ShareInfo shareInfo = messageInfo.getShareInfo();
            int oldstatus = shareInfo.getTransferStatus();
            if (isNoFinalStatus(oldstatus)) {
                if (oldstatus == TransferStatus.IMAGE_RECVICER_ACCEPT_INVITE ||
                        oldstatus == TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE) {
                    int newstatus = TransferStatus.IMAGE_RECVICER_RECEIVING;
                    shareInfo.setTransferStatus(newstatus);
                }

                long lastRecvSize = shareInfo.getTransferProgress();
                long newProgress = 100 * dwRecvSize / dwTotalSize;

                if (lastRecvSize < newProgress) {
                    long nowProgress = newProgress;
                    shareInfo.setTransferProgress(nowProgress);
                }
                downloadImageNotify(messageInfo);
            }
        }
    }

    /**
     * Stores the share's progress in the resume record. When the share has no transfer ID string,
     * the string is fetched from the SDK by the numeric ID.
     */
    private void recordProgress(ShareInfo shareInfo, long dwShareId) {
        String trsfID = shareInfo.getFileTransferIDStr();
        if (TextUtils.isEmpty(trsfID)) {
            trsfID = ImageShareSdkAdapter.getInstance().getTrsfID(dwShareId);
        }
        FileTransResumeManager.getInstance().record(shareInfo.getId(),
                trsfID, shareInfo.getTransferProgress());
    }

    /**
     * The Wi-Fi lock is released only for a tracked entry, but the removal at the end runs even
     * when nothing was found.
     */
    private void onImageRecvCancel(Long dwShareId) {

        LoggerUtil.d("IS", TAG, "onImageRecvCancel", "dwShareId=" + dwShareId);

        MessageInfo messageInfo = getIMshareImageInfoFormList(dwShareId);
        if (messageInfo != null) {

            ImWifiManager.getInstance().releaseWifiLock();

            ShareInfo shareInfo = messageInfo.getShareInfo();
            if (isNoFinalStatus(shareInfo.getTransferStatus())) {
                int newstatus = TransferStatus.IMAGE_RECVICER_GET_SENDER_CANCEL_SHARING;
                shareInfo.setTransferStatus(newstatus);
                modifyImageMsgInDB(shareInfo);

                long conversationInfoId = messageInfo.getConversationId();
                sendNotify(conversationInfoId, messageInfo);
            }
        }
        removeIMshareImageInfoFromList(dwShareId);
    }

    /**
     * The entry is removed before the status check, so tracking always ends. A tracked share that
     * is not final gets a cancelled or timed-out status, chosen by direction and status code. Its
     * back ID is restored, the row is saved and progress is recorded for a later resume. The
     * option-query broadcast for the peer goes out for any tracked share, even one already final.
     */
    private void onImageReleased(long dwTrsfId, long dwStatCode) {
        LoggerUtil.d("IS", TAG, "onImageReleased", "dwTrsfId=" + dwTrsfId + ",dwStatCode=" + dwStatCode);

        MessageInfo messageInfo = getIMshareImageInfoFormList(dwTrsfId);
        removeIMshareImageInfoFromList(dwTrsfId);

        if (messageInfo != null) {
            ImWifiManager.getInstance().releaseWifiLock();

            ShareInfo shareInfo = messageInfo.getShareInfo();

            int oldState = shareInfo.getTransferStatus();
            LoggerUtil.d("IS", TAG, "onImageReleased", "oldState=" + oldState);

            if (isNoFinalStatus(oldState)) {
                int newstatus;

                // incoming transfers use the 71..100 status range
                if (oldState >= TransferStatus.IMAGE_RECVICER_MIN
                        && oldState <= TransferStatus.IMAGE_RECVICER_MAX) {

                    // 20L is the same value as CANCELCODE. Any other status code is treated as a
                    // timeout.
                    if (20L == dwStatCode) {
                        newstatus = TransferStatus.IMAGE_RECVICER_GET_SENDER_CANCEL_SHARING;
                    } else {
                        newstatus = TransferStatus.IMAGE_RECVICER_GET_SENDER_TIMEOUT;
                    }
                } else {
                    if (20L == dwStatCode) {
                        newstatus = TransferStatus.IMAGE_SENDER_GET_RECVICER_CANCEL_SHARING;
                    } else {
                        newstatus = TransferStatus.IMAGE_SENDER_GET_RECVICER_TIMEOUT;
                    }
                }

                shareInfo.setTransferStatus(newstatus);

                // Restores the ID that downloadImage saved, so the saved row and resume record
                // refer to the original invite rather than the download session.
                if (0 != shareInfo.getFileTransferIDBack()) {
                    shareInfo.setFileTransferID(shareInfo.getFileTransferIDBack());
                }

                modifyImageMsgInDB(shareInfo);
                // Progress is recorded after the restore, so the resume record reflects the final
                // state.
                recordProgress(shareInfo, dwTrsfId);

                long conversationInfoId = messageInfo.getConversationId();
                sendNotify(conversationInfoId, messageInfo);
            }
            UIUtity.sendBroadCastToOptionQuery(shareInfo.getPeerUri());
        }
    }

    /**
     * Sends one image to every participant of the conversation, creating one message and one SDK
     * transfer per participant. Returns null when the file exceeds the size limit, but an empty
     * list when every participant is skipped for an identical send already running, so callers
     * must handle both.
     */
    public List<MessageInfo> sendImage(MessageConversationInfo conversationInfo, String pcFileName, boolean needCompress) {
        AnalysisManager.getInstance().sendAnalysisEvent("message", "btn_message_sendphoto");
        if (needCompress) {
            pcFileName = FileTransUtils.tryCompressImage(pcFileName);
        }
        List<ParticipantInfo> listParticipantInfos = conversationInfo.getParticipants();
        int participantCount = listParticipantInfos.size();
        List<MessageInfo> listMessageInfo = new ArrayList<MessageInfo>();

        if (!isAllowSendImage(pcFileName)) {
            Toast.makeText(ConfigurationManager.getInstance().getContext(), ConfigurationManager.getInstance().getContext().getString(R.string.image_cannot_be_transfer, ""), Toast.LENGTH_SHORT).show();
            listMessageInfo = null;

        } else {
            for (int i = 0; i < participantCount; i++) {
                ParticipantInfo participantInfo = listParticipantInfos.get(i);
                String uriString = participantInfo.getURI();
                LoggerUtil.d("IS", TAG, "sendImage", "uriString=" + uriString);

                boolean isInTransing = isInTransing(conversationInfo, uriString, pcFileName);
                if (isInTransing) {
                    alertForInTraning(pcFileName);
                    continue;
                }

                LoggerUtil.d("IS", TAG, "sendImage", uriString + "-->" + pcFileName);

                // The message is built with ID 0; the real ID is set once the SDK returns it
                // below.
                long dwTrsfId = 0;
                MessageInfo messageInfo = newFileSendMsg(dwTrsfId, pcFileName, conversationInfo, uriString);

                boolean isImNotSupportIcon = ConfigurationManager.getInstance().isImNotSupportIcon();
                if (isImNotSupportIcon) {
                    dwTrsfId = ImageShareSdkAdapter.getInstance().Send(0, uriString, pcFileName);
                } else {
                    // When icons are supported, a 75 by 75 icon is made from the file and sent
                    // along with it through SendX.
                    String pcIconName = FileTransUtils.supportIcon(messageInfo.getShareInfo().getId(),
                            messageInfo.getShareInfo().getFilePath(), 75,
                            75);
                    dwTrsfId = ImageShareSdkAdapter.getInstance().SendX(0, uriString, pcFileName, pcIconName);
                }

                messageInfo.getShareInfo().setFileTransferID(dwTrsfId);

                ImageShareSdkAdapter.setImageGlobalArributes(dwTrsfId, messageInfo, false);

                listMessageInfo.add(messageInfo);
                mListIMshareImageInfo.add(messageInfo);

                addImageMsgIntoDB(messageInfo);

                // The resume record is created right away with the SDK's transfer ID string, so
                // retry can resume this send even if it fails at the start.
                FileTransResumeManager.getInstance().record(messageInfo.getShareInfo().getId(),
                        ImageShareSdkAdapter.getInstance().getTrsfID(dwTrsfId));
                // show in UI
                sendNewMessageToActivity(messageInfo);

                LoggerUtil.d("IS", TAG, "sendImage", "sendImage dwTrsfId = " + dwTrsfId);
            }
        }

        return listMessageInfo;
    }

    /**
     * A send counts as running when FileTransMsgManager finds a message for this conversation, URI
     * and file path with one of the listed status codes.
     */
    private boolean isInTransing(MessageConversationInfo conversationInfo, String uriString, String pcFileName) {
        MessageInfo msg = FileTransMsgManager.getInstance().query(conversationInfo, uriString, pcFileName,
                "51,53");
        return msg != null;
    }

    private void alertForInTraning(String pcFileName) {
        Context context = RCSApplication.getInstance();
        new File(pcFileName).getName();
        Toast.makeText(context, context.getString(R.string.file_cannot_be_insending), Toast.LENGTH_SHORT).show();
    }

    /**
     * A limit of 0 means no limit. For example, with a limit of 1048576, a 2000000-byte file is
     * refused. A path that does not exist has length 0 and is allowed.
     */
    public boolean isAllowSendImage(String pcFileName) {
        File file = new File(pcFileName);
        long fileSize = file.length();
        long maxImageSize = ConfigurationManager.getInstance().getSharePictureMaxSize();
        return fileSize <= maxImageSize || maxImageSize == 0;
    }

    /**
     * Acts only on a tracked message. It marks the message as declined, saves it, rejects it at
     * the SDK and tells the UI, but leaves the entry in the list.
     */
    public void rejectImage(MessageInfo messageInfo) {

        boolean has = mListIMshareImageInfo.contains(messageInfo);
        if (has) {
            ShareInfo shareInfo = messageInfo.getShareInfo();

            LoggerUtil.d("IS", TAG, "rejectImage", "rejectImage dwTrsfId = " + shareInfo.getFileTransferID());
            int newstatus = TransferStatus.IMAGE_RECVICER_CANCEL_INVITE;
            shareInfo.setTransferStatus(newstatus);
            modifyImageMsgInDB(shareInfo);

            ImageShareSdkAdapter.getInstance().reject(shareInfo.getFileTransferID());

            long conversationInfoId = messageInfo.getConversationId();
            sendNotify(conversationInfoId, messageInfo);
        }
    }

    /**
     * Builds an outgoing message against a new, empty conversation object, so its conversation ID
     * is whatever a fresh MessageConversationInfo holds. Nothing is tracked, sent or stored here.
     */
    public MessageInfo newFileSendMsgOnCall(long transferId, String filePath, String mPcUri){
        MessageConversationInfo conversation = new MessageConversationInfo();
        return getInstance().newFileSendMsg(transferId,filePath,conversation, mPcUri);
    }

    /**
     * Creates an outgoing message with status IMAGE_SENDER_WAIT and progress 0, using the current
     * time for both the message and the share. The sender name is never set, which is how
     * onImageAcpted recognises outgoing shares.
     */
    private MessageInfo newFileSendMsg(long transferId, String filePath, MessageConversationInfo conversationInfo, String userUri) {

        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setConversationId(conversationInfo.getId());

        messageInfo.setType(MessageType.ImageShare);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setFileTransferID(transferId);

        Date date = new Date();
        messageInfo.setDateTime(date);
        shareInfo.setTransDate(date.getTime());

        shareInfo.setFilePath(filePath);

        // For "/sd/DCIM/a.jpg", the file name becomes "a.jpg". A path with no separator gives the
        // whole string, because lastIndexOf returns -1.
        shareInfo.setFileName(filePath.substring(filePath.lastIndexOf(File.separator) + 1));
        shareInfo.setFileSize(new File(filePath).length());
        shareInfo.setTransferStatus(TransferStatus.IMAGE_SENDER_WAIT);
        shareInfo.setTransferProgress(0);

        String pNumber = URIHelper.parseUriPhoneNumber(userUri);
        String peerName = getPeerNameByPhone(pNumber, null);
        shareInfo.setPeerName(peerName);
        shareInfo.setPeerUri(userUri);

        messageInfo.setShareInfo(shareInfo);

        return messageInfo;
    }

    /**
     * Picks the display name in this order: contact name; the number itself if the contact's name
     * is blank; friendName when no contact matches; and finally the number. For example, a number
     * with no contact and a null friendName returns the number. A null or empty number returns
     * null.
     */
    private String getPeerNameByPhone(String phNumber, String friendName){
        String displayName = null;

        if(phNumber == null || phNumber.length() == 0){
            return displayName;
        }
        ContactInfo contactInfo = ContactManager.getInstance().getContactByPhone(phNumber);
        if (contactInfo != null) {
            displayName = contactInfo.getName();
            if (displayName == null || "".equals(displayName.trim())) {
                displayName = phNumber;
            }
        }
        if (displayName == null) {
            displayName = friendName;
        }
        if (displayName == null) {
            displayName = phNumber;
        }
        return displayName;
    }


    /**
     * Linear scan that returns the first entry whose current transfer ID matches. The entry is
     * cleared after each miss, so a failed search returns null rather than the last entry checked.
     */
    public MessageInfo getIMshareImageInfoFormList(long dwShareId) {
        MessageInfo messageInfo = null;
        int i;
        for (i = 0; i < mListIMshareImageInfo.size(); i++) {
            messageInfo = mListIMshareImageInfo.get(i);
            ShareInfo shareInfo = messageInfo.getShareInfo();
            if (shareInfo.getFileTransferID() == dwShareId)
                break;

            messageInfo = null;
        }

        return messageInfo;
    }

    /**
     * After the loop, i equals the list size only when nothing matched, so at most the first match
     * is removed.
     */
    public void removeIMshareImageInfoFromList(long dwShareId) {
        LoggerUtil.d("IS", TAG, "removeIMshareImageInfoFromList", "dwShareId=" + dwShareId);

        MessageInfo messageInfo = null;
        int i;
        for (i = 0; i < mListIMshareImageInfo.size(); i++) {
            messageInfo = mListIMshareImageInfo.get(i);
            ShareInfo shareInfo = messageInfo.getShareInfo();
            if (shareInfo.getFileTransferID() == dwShareId)
                break;
        }

        if (i < mListIMshareImageInfo.size()) {
            LoggerUtil.d("IS", TAG, "removeIMshareImageInfoFromList", "i=" + i);

            mListIMshareImageInfo.remove(i);
        }
    }

    /**
     * Events may come from other threads. Posting them to mHandler means all list changes made by
     * callbacks happen on the handler's thread.
     */
    @Override
    public void onEvent(RCSEvent event) {
        mHandler.obtainMessage(event.getEventCode(), event.getParameters()).sendToTarget();

    }

    /**
     * Each event's parameters arrive as an Object[] of Long. Index 0 is the share ID. Progress
     * events also carry the byte count at index 1 and the total at index 2, and failure and
     * release events carry a status code at index 1.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_ACPTED:
                    onImageAcpted((Long) ((Object[]) msg.obj)[0]);
                    break;
                case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_REJECTED:
                    onImageRejected((Long) ((Object[]) msg.obj)[0]);
                    break;
                case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SENDING:
                case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SENDLAST:
                    onImageSending((Long) ((Object[]) msg.obj)[0],
                            (Long) ((Object[]) msg.obj)[1]
                            , (Long) ((Object[]) msg.obj)[2]);
                    break;
                case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SEND_OK:
                    onImageSendOK((Long) ((Object[]) msg.obj)[0],
                            (Long) ((Object[]) msg.obj)[1]
                            , (Long) ((Object[]) msg.obj)[2]);
                    break;
                case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SEND_FAILED:
                    onImageSendFailed((Long) ((Object[]) msg.obj)[0], (Long) ((Object[]) msg.obj)[1]);
                    break;
                case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_RECV_IVT:
                    onImageRecvInvite((Long) ((Object[]) msg.obj)[0]);
                    break;
                case EventCodeConstants.MtcImCb.MTC_IM_CB_SHARE_RECVING:
                    onImageRecving((Long) ((Object[]) msg.obj)[0],
                            (Long) ((Object[]) msg.obj)[1]
                            , (Long) ((Object[]) msg.obj)[2]);
                    break;
                case EventCodeConstants.MtcImCb.MTC_IM_CB_SHARE_RECVDONE:
                    onImageRecvDone((Long) ((Object[]) msg.obj)[0],
                            (Long) ((Object[]) msg.obj)[1]
                            , (Long) ((Object[]) msg.obj)[2]);
                    break;
                case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_CANCELED:
                    onImageRecvCancel((Long) ((Object[]) msg.obj)[0]);
                    break;
                case EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_RELEASED:
                    onImageReleased((Long) ((Object[]) msg.obj)[0], (Long) ((Object[]) msg.obj)[1]);
                    break;
            }

        }

    };

    /**
     * Accepts exactly the eleven event codes that mHandler handles, so the dispatcher only sends
     * events that have a handler.
     */
    @Override
    public boolean accept(int eventCode) {

        if (EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_ACPTED == eventCode
                || EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_REJECTED == eventCode
                || EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SENDING == eventCode
                || EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SENDLAST == eventCode
                || EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SEND_OK == eventCode
                || EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_SEND_FAILED == eventCode
                || EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_RECV_IVT == eventCode
                || EventCodeConstants.MtcImCb.MTC_IM_CB_SHARE_RECVING == eventCode
                || EventCodeConstants.MtcImCb.MTC_IM_CB_SHARE_RECVDONE == eventCode
                || EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_CANCELED == eventCode
                || EventCodeConstants.MtcImCb.MTC_IM_CB_ISHARE_RELEASED == eventCode) {

            return true;
        }

        return false;
    }

    /**
     * Returns null when the SDK has no peer URI, or when no usable file name remains. Otherwise it
     * builds an invite with status IMAGE_RECVICER_RECEIVE_INVITE. The sender name falls back to
     * "unknown", while the share's peer name may stay null.
     */
    public MessageInfo newFileInviteMsg(long transferId) {
        MessageInfo messageInfo;

        ParticipantInfo participant =
                ImageShareSdkAdapter.getInstance().getParticipantInfo(transferId);

        if (participant.getURI() == null || participant.getURI().equals("")) {

            messageInfo = null;
        } else {
            messageInfo = new MessageInfo();
            messageInfo.setSender(participant);

            messageInfo.setType(MessageType.ImageShare);

            messageInfo.setHasReceived(true);
            messageInfo.updateForReceived();

            ShareInfo shareInfo = new ShareInfo();

            String peerName = UIUtity.getParticipantDisplayName(participant);

            messageInfo.setSenderName(peerName == null ? "unknown" : peerName);
            shareInfo.setPeerName(peerName);
            shareInfo.setPeerUri(participant.getURI());
            shareInfo.setFileTransferID(transferId);

            Date date = ImageShareSdkAdapter.getInstance().getImageRecvDate(transferId);
            messageInfo.setDateTime(date);
            shareInfo.setTransDate(date.getTime());

            String fileName = ImageShareSdkAdapter.getInstance().getName(transferId);
            // Only the last path segment of the sender-supplied name is used, so the file always
            // lands directly in the ReceivedImages folder.
            if (fileName != null) {
                fileName = toLocalFileName(fileName);
            }

            if (fileName == null) {

                messageInfo = null;
            } else {
                String sdCardPath = ConfigurationManager.getInstance().getFileStoredLocation();
                String trsfIdStr = ImageShareSdkAdapter.getInstance().getTrsfID(transferId);
                shareInfo.setFileTransferIDStr(trsfIdStr);
                // Both calls use the same base path and transfer ID string. The renamed final name
                // becomes the share's file name, and onImageRecvDone later moves the temp file to
                // it. The temp name is where the SDK writes while receiving.
                String fileNewName = FileUtils.existThenRenameFile
                        (sdCardPath + File.separator + fileDictory + File.separator + fileName, trsfIdStr);
                String filePath = FileUtils.fileToTempName
                        (sdCardPath + File.separator + fileDictory + File.separator + fileName, trsfIdStr);

                shareInfo.setFilePath(filePath);
                LoggerUtil.d("IS", TAG, "newFileInviteMsg", "filePath=" + filePath);

                shareInfo.setFileName(fileNewName.substring(fileNewName.lastIndexOf(File.separator) + 1));
                LoggerUtil.d("IS", TAG, "newFileInviteMsg", "setFileName=" + shareInfo.getFileName());

                shareInfo.setFileSize(ImageShareSdkAdapter.getInstance().getSize(transferId));

                // Progress starts from any resume record saved under the same transfer ID string,
                // or 0 when there is none.
                long progress = getRevFileSize(trsfIdStr);
                shareInfo.setTransferStatus(TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE);
                shareInfo.setTransferProgress(progress);

                messageInfo.setShareInfo(shareInfo);

            }
        }
        return messageInfo;
    }

    /**
     * Backslashes are turned into slashes before taking the last segment. For example,
     * "dir\sub\pic.jpg" becomes "pic.jpg". An empty result, ".", or ".." returns null, and the
     * invite is then dropped.
     */
    private static String toLocalFileName(String fileName) {
        String name = new File(fileName.replace('\\', '/')).getName();
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    /**
     * Subfolder under the configured storage location that holds received images, both during
     * transfer and when finished.
     */
    public static final String fileDictory ="ReceivedImages";
    public String getRealPathOnRevdone(String fileName) {
        String sdCardPath = ConfigurationManager.getInstance().getFileStoredLocation();
        return sdCardPath + File.separator + fileDictory + File.separator + fileName;
    }

    /**
     * Returns 0 when no resume record exists for this transfer ID string.
     */
    private long getRevFileSize(String dwTrsfId) {
        FileTransRecord record = FileTransResumeManager.getInstance()
                .getTransByTransId(dwTrsfId, false);
        return record == null ? 0 : record.getProgress();
    }

    /**
     * While MessageActivity is on screen, the UI is told only about messages in the conversation
     * it is showing. On any other screen, it is told every time.
     */
    private void sendNotify(Long ConversationInfoid, MessageInfo messageInfo) {
        if (UIUtity.getCurrentActivityName().contains("MessageActivity")) {
            if (RCSApplication.conversantionKey == ConversationInfoid.longValue()) {
                sendNotifyToActivity(messageInfo);
            }
        } else {
            sendNotifyToActivity(messageInfo);
        }

    }

    /**
     * The conversation ID is not used; every call forwards to the activity.
     */
    private void sendNewMessage(Long ConversationInfoid, MessageInfo messageInfo) {
        sendNewMessageToActivity(messageInfo);

    }

    /**
     * Each DB helper prints and swallows every exception, so callers continue with in-memory state
     * already updated even when the write fails.
     */
    private static void modifyImageMsgInDB(ShareInfo shareInfo) {
        try {
            MessageLogManager.getInstance().getShareDAO().modify(shareInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteImageMsgInDB(MessageInfo messageInfo) {
        try {
            MessageLogManager.getInstance().getMessageDAO().remove(messageInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteImageMsgInDB(ShareInfo shareInfo) {
        try {
            MessageLogManager.getInstance().getShareDAO().remove(shareInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addImageMsgIntoDB(MessageInfo messageInfo) {
        try {
            MessageLogManager.getInstance().addMessageInfo(messageInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void modifyMessageInDB(MessageInfo messageInfo) {
        try {
            MessageLogManager.getInstance().getMessageDAO().modify(messageInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on a share still in RECEIVE_INVITE; calls in any other state do nothing. When an
     * SD card is present, the target's parent folders are created if the file is missing, and the
     * SDK is told to receive into the temp path. Without a card, the invite is rejected and a
     * toast is shown if a context is available.
     */
    @Override
    public void acceptInvatation(MessageInfo messageInfo) {
        ShareInfo shareInfo = messageInfo.getShareInfo();
        if (shareInfo.getTransferStatus() == TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE) {
            if (FileUtils.isHasSDCard()) {
                String filePath = shareInfo.getFilePath();

                File file = new File(filePath);
                File parentFile = file.getParentFile();
                if (!file.exists()) {
                    parentFile.mkdirs();
                }

                ImageShareSdkAdapter.getInstance().accept(shareInfo.getFileTransferID(), filePath);
                LoggerUtil.d("IS", TAG, "acceptInvatation", "accept dwTrsfId = " + shareInfo.getFileTransferID());
                shareInfo.setTransferStatus(TransferStatus.IMAGE_RECVICER_RECEIVING);

            } else {
                if (ConfigurationManager.getInstance().getContext() != null) {
                    Toast.makeText(ConfigurationManager.getInstance().getContext(), R.string.noSDcard, Toast.LENGTH_LONG).show();

                }
                shareInfo.setTransferStatus(TransferStatus.IMAGE_RECVICER_CANCEL_INVITE);
                ImageShareSdkAdapter.getInstance().reject(shareInfo.getFileTransferID());
                LoggerUtil.d("IS", TAG, "acceptInvatation", "in accept but reject dwTrsfId = " + shareInfo.getFileTransferID());
            }
        }
    }

    /**
     * Records resume progress first, so the transfer can continue later even after a reject. It
     * rejects only a tracked share still in RECEIVE_INVITE; for any other state it just logs.
     */
    @Override
    public void rejectInvatation(MessageInfo messageInfo) {

        boolean has = mListIMshareImageInfo.contains(messageInfo);
        if (has) {
            ShareInfo shareInfo = messageInfo.getShareInfo();
            recordProgress(shareInfo, shareInfo.getFileTransferID());

            if (shareInfo.getTransferStatus() == TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE) {
                ImageShareSdkAdapter.getInstance().reject(shareInfo.getFileTransferID());
                LoggerUtil.d("IS", TAG, "rejectInvatation", "rejectInvatation dwTrsfId = " + shareInfo.getFileTransferID());

                int newstatus = TransferStatus.IMAGE_RECVICER_CANCEL_INVITE;
                shareInfo.setTransferStatus(newstatus);

                modifyImageMsgInDB(shareInfo);

                long conversationInfoId = messageInfo.getConversationId();
                sendNotify(conversationInfoId, messageInfo);
            } else {
                LoggerUtil.d("IS", TAG, "rejectInvatation", "rejectInvatation re-in dwTrsfId= " + shareInfo.getFileTransferID());
            }
        }
    }

    @Override
    public void cancelSendWait(MessageInfo messageInfo) {

    }

    @Override
    public void cancelSending(MessageInfo messageInfo) {

    }

    @Override
    public void cancelReceiving(MessageInfo messageInfo) {

    }

    // transfer states that are still waiting or in progress
    private boolean isNoFinalStatus(int status) {
        // Covers exactly six states. Every other status counts as final, which makes the callbacks
        // ignore late events that arrive after a share has completed, failed or been cancelled.
        if (status == TransferStatus.IMAGE_RECVICER_ACCEPT_INVITE
                ||
                status == TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE
                ||
                status == TransferStatus.IMAGE_RECVICER_RECEIVING
                ||
                status == TransferStatus.IMAGE_SENDER_GET_RECVICER_ACCEPT_INVITE
                ||
                status == TransferStatus.IMAGE_SENDER_SENDING
                ||
                status == TransferStatus.IMAGE_SENDER_WAIT)
            return true;

        return false;
    }

    @Override
    public void readMessage(MessageInfo messageInfo) {

    }

    /**
     * Matches paths without regard to case, and only entries in RECEIVING count. A null path
     * returns false.
     */
    public boolean checkFileIsReceiving(String filePath) {
        if (filePath == null) {
            return false;
        }

        MessageInfo messageInfo = null;
        ShareInfo shareInfo = null;

        int size = mListIMshareImageInfo.size();
        for (int i = 0; i < size; ++i) {
            messageInfo = mListIMshareImageInfo.get(i);
            if (messageInfo != null) {
                shareInfo = messageInfo.getShareInfo();
                if (shareInfo != null) {
                    if (shareInfo.getFilePath().equalsIgnoreCase(filePath)
                            && TransferStatus.IMAGE_RECVICER_RECEIVING == shareInfo.getTransferStatus()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true only when an SD card is present and the reported size fits in the available
     * space. Otherwise the share is rejected through ShareImageManager and a toast explains why.
     */
    public boolean checkSdCard(long dwShareId, Context context) {
        boolean ok = false;
        if (!FileUtils.isHasSDCard()) {
            ShareImageManager.getInstance().reject(dwShareId);
            Toast.makeText(context, R.string.noSDcard, Toast.LENGTH_LONG).show();
        } else {
            long availableBlocksSDCard = FileUtils.getInstance().getavailableBlocksSDCard();
            if (ImageShareSdkAdapter.getInstance().getSize(dwShareId) > availableBlocksSDCard) {
                ShareImageManager.getInstance().reject(dwShareId);
                Toast.makeText(context, R.string.sdcard_low_memory, Toast.LENGTH_LONG).show();

            } else {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Moves every stored share still in one of the five open states to its cancelled counterpart.
     * The SDK and the in-memory list are not touched. If the query throws, the error is printed
     * and nothing changes.
     */
    public void releaseAllInDB() {
        LoggerUtil.d("IS", TAG, "releaseAllInDB", "releaseAllInDB");

        ShareDAO shareDao = MessageLogManager.getInstance().getShareDAO();
        List<ShareInfo> shares = null;
        try {
            shares = shareDao.getShareInfosByStatus(new int[] {
                    TransferStatus.IMAGE_SENDER_WAIT,
                    TransferStatus.IMAGE_SENDER_SENDING,
                    TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE,
                    TransferStatus.IMAGE_RECVICER_ACCEPT_INVITE,
                    TransferStatus.IMAGE_RECVICER_RECEIVING
            });
        } catch (RCSException e) {
            e.printStackTrace();
        }

        if (shares == null) {
            LoggerUtil.d("IS", TAG, "releaseAllInDB", "null == shares");
        } else {
            for (ShareInfo shareInfo : shares) {
                int status = shareInfo.getTransferStatus();
                LoggerUtil.d("IS", TAG, "releaseAllInDB", "oldstatus:" + status);

                switch (status) {

                    case TransferStatus.IMAGE_SENDER_WAIT:
                        status = TransferStatus.IMAGE_SENDER_CANCEL_SEND;
                        break;
                    case TransferStatus.IMAGE_SENDER_SENDING:
                        status = TransferStatus.IMAGE_SENDER_CANCEL_SHARING;
                        break;
                    case TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE:
                        status = TransferStatus.IMAGE_RECVICER_CANCEL_INVITE;
                        break;
                    case TransferStatus.IMAGE_RECVICER_ACCEPT_INVITE:
                    case TransferStatus.IMAGE_RECVICER_RECEIVING:
                        status = TransferStatus.IMAGE_RECVICER_CANCEL_RECEIVING;
                        break;
                }

                LoggerUtil.d("IS", TAG, "releaseAllInDB", "newstatus:" + status);
                shareInfo.setTransferStatus(status);
                shareDao.modify(shareInfo);
            }
        }
    }

    /**
     * Puts the message back into tracking exactly once, since any entry with the same ID is
     * removed first, and resets its status to IMAGE_SENDER_WAIT. The old status is read before the
     * reset because it chooses the branch below. The new transfer ID and status are saved at the
     * end.
     */
    public boolean retry(MessageInfo msgInfo) {
        boolean result = true;
        LoggerUtil.d("IS", TAG, "retry", "retry");
        ShareInfo shareInfo = msgInfo.getShareInfo();
        removeIMshareImageInfoFromList(shareInfo.getFileTransferID());
        mListIMshareImageInfo.add(msgInfo);

        FileTransRecord record = FileTransResumeManager.getInstance().getTransId(shareInfo.getId());
        int transferStatus = shareInfo.getTransferStatus();
        shareInfo.setTransferStatus(TransferStatus.IMAGE_SENDER_WAIT);

        // A fresh send is used when no resume record exists, or when the recipient declined the
        // earlier invite. Otherwise the existing transfer is resumed.
        if (record == null || transferStatus == TransferStatus.IMAGE_SENDER_GET_RECVICER_CANCEL_INVITE) {
            long trans = ImageShareSdkAdapter.getInstance().Send(0, shareInfo.getPeerUri(), shareInfo.getFilePath());
            shareInfo.setFileTransferID(trans);
            LoggerUtil.d("IS", TAG, "retry", "pcSdpTrsfId:" + trans);
            FileTransResumeManager.getInstance().record(shareInfo.getId(),
                    ImageShareSdkAdapter.getInstance().getTrsfID(trans));
            // False only when no resume record existed. A fresh send after a declined invite with
            // a record present still returns true.
            result = record != null;
        } else {
            // The SDK writes the new transfer ID into this one-element array. The resume record
            // keeps its original transfer ID string.
            long pcSdpTrsfId [] = new long[1];
            retryIshare(shareInfo, record, pcSdpTrsfId);
            shareInfo.setFileTransferID(pcSdpTrsfId[0]);
            LoggerUtil.d("IS", TAG, "retry", "pcSdpTrsfId:" + pcSdpTrsfId[0]);
            ImageShareSdkAdapter.setImageGlobalArributes(pcSdpTrsfId[0], msgInfo, false);

            FileTransResumeManager.getInstance().record(shareInfo.getId(), record.getDwtrsfid());
        }
        modifyImageMsgInDB(shareInfo);
        return result;
    }

    public boolean hasCsCall() {
        return mIsCalling;
    }

    public void lock(ImageLocker imageLocker) {
        this.imageLocker = imageLocker;
    }

    public ImageLocker getImageLocker() {
        return imageLocker;
    }

    /**
     * Replaced wholesale by lock(), and returned by getImageLocker.
     */
    private ImageLocker imageLocker = new ImageLocker();

    /**
     * An untracked share ID is rejected straight through ShareImageManager. A tracked one goes
     * through rejectImage, which also updates its row and the UI.
     */
    public void rejectInvatation(long shareId) {
        MessageInfo msgInfo = getIMshareImageInfoFormList(shareId);
        if (msgInfo == null) {
            ShareImageManager.getInstance().reject(shareId);
        } else {
            rejectImage(msgInfo);
        }
    }

    /**
     * Returns false when the ID is not tracked. It returns true whenever a tracked message is
     * handed on, even if acceptInvatation does nothing because the share has left RECEIVE_INVITE.
     */
    public boolean acceptInvatation(long shareId) {
        MessageInfo msgInfo = getIMshareImageInfoFormList(shareId);
        boolean accepted;
        if (msgInfo != null) {
            acceptInvatation(msgInfo);
            accepted = true;
        } else {
            accepted = false;
        }
        return accepted;
    }

    /**
     * Files a share under the conversation for the peer's number, posts a notice into that
     * conversation, and stores the message with the given status.
     */
    public void recordShare(MessageInfo msgInfo, int status) {
        String peerUri = msgInfo.getShareInfo().getPeerUri();
        String phoneNumber = URIHelper.parseNumberFromUri(peerUri);
        MessageConversationInfo conversation = Utils.getConversationByPhone(phoneNumber);
        msgInfo.setConversationId(conversation.getId());
        Context context = ConfigurationManager.getInstance().getContext();
        SessionManager.getInstance().sendNotice(
                context.getResources().getString(R.string.im_imageshare_incscall)
                , msgInfo.getConversationId());

        ShareInfo shareInfo = msgInfo.getShareInfo();
        shareInfo.setTransferStatus(status);
        addImageMsgIntoDB(msgInfo);
    }

    /**
     * Starts the full-image download for an icon-first message. A tracked message takes the
     * ShareInfo of the entry matching its ID as either current or back ID. It returns true at once
     * if that download is already marked running. On success, the share gets the new session ID
     * while the earlier ID is kept as the back ID. An untracked message is then added to the list
     * under a Wi-Fi lock.
     */
    public boolean downloadImage(MessageInfo msgInfo) {
        boolean flag = false;
        if (mListIMshareImageInfo == null) {
            LoggerUtil.d("IS", TAG, "downloadImage", "mListIMshareImageInfo == null:");
            return flag;
        } else if (mListIMshareImageInfo.contains(msgInfo)) {
            MessageInfo info = getMsgInfoFormListByFileTransferIDBack(msgInfo.getShareInfo().getFileTransferID());
            if (info == null || info.getShareInfo() == null) {
                LoggerUtil.d("IS", TAG, "downloadImage", "mListIMshareImageInfo == null:");
                return false;
            }
            msgInfo.setShareInfo(info.getShareInfo());
            if (info.getShareInfo().isIsloadimage()) {
                LoggerUtil.d("IS", TAG, "downloadImage", "isIsloadimage:" + info.getShareInfo().toString());
                return true;
            }
            info.getShareInfo().setIsloadimage(true);
        }
        ShareInfo shareInfo = msgInfo.getShareInfo();
        shareInfo.setTransferStatus(TransferStatus.IMAGE_RECVICER_RECEIVING);

        long[] pdwShareId = new long[1];
        String filePath = shareInfo.getFilePath();
        // For "/sd/ReceivedImages/a.jpg", the target is "/sd/ReceivedImages/a_SupportIcon1.jpg",
        // which is the path onImageRecvDone renames from.
        String Path = filePath.substring(0, filePath.lastIndexOf(File.separator));
        String name = filePath.substring(filePath.lastIndexOf(File.separator), filePath.lastIndexOf("."));
        String newPath = Path + name + "_SupportIcon1.jpg";
        flag = ImageShareSdkAdapter.getInstance().downloadImage(0, shareInfo.getPeerUri(),
                newPath, shareInfo.getFileSize(),
                shareInfo.getType(), pdwShareId, shareInfo.getFileTransferIDStr());

        if (flag) {
            boolean tracked = mListIMshareImageInfo.contains(msgInfo);
            FileTransRecord record = FileTransResumeManager.getInstance().getTransId(shareInfo.getId());
            if (record != null) {
                // Progress starts from the saved resume record so the UI continues from the last
                // known percentage.
                shareInfo.setTransferProgress(record.getProgress());
            }
            // The back ID is set on the first download only, so repeated downloads keep pointing
            // at the original invite ID.
            if (!tracked || 0 == shareInfo.getFileTransferIDBack()) {
                shareInfo.setFileTransferIDBack(shareInfo.getFileTransferID());
            }
            // The new session ID replaces the current ID, so the receive callbacks for this
            // download find the entry.
            shareInfo.setFileTransferID(pdwShareId[0]);
            shareInfo.setIsloadimage(true);
            if (!tracked) {
                ImWifiManager.getInstance().acquireWifiLock();
                mListIMshareImageInfo.add(msgInfo);
            }
        } else {
            // On failure, nothing is added to tracking and the ID is unchanged, but the loading
            // flag set above stays on a tracked entry until resetListIMshareImageInfo clears it.
            shareInfo.setTransferStatus(TransferStatus.IMAGE_RECVICER_RECEIVE_FAILED);
        }
        return flag;
    }

    /**
     * Like getIMshareImageInfoFormList, but it also matches the back ID. This lets a message still
     * holding its original invite ID find the entry after downloadImage has changed that entry's
     * current ID.
     */
    public MessageInfo getMsgInfoFormListByFileTransferIDBack(long dwShareId) {
        MessageInfo messageInfo = null;
        int i;
        for (i = 0; i < mListIMshareImageInfo.size(); i++) {
            messageInfo = mListIMshareImageInfo.get(i);
            ShareInfo shareInfo = messageInfo.getShareInfo();
            if (shareInfo.getFileTransferIDBack() == dwShareId || shareInfo.getFileTransferID() == dwShareId)
                break;

            messageInfo = null;
        }

        return messageInfo;
    }

    /**
     * Pushes progress to the UI only for icon-first downloads, and only when icons are supported.
     * Returns whether a notification was sent.
     */
    private boolean downloadImageNotify(MessageInfo messageInfo) {
        boolean flag = false;
        if (messageInfo != null) {
            if (!ConfigurationManager.getInstance().isImNotSupportIcon()) {
                ShareInfo shareInfo = messageInfo.getShareInfo();
                if (!TextUtils.isEmpty(shareInfo.getFileType()) && "iconfile".equals(shareInfo.getFileType())) {
                    sendNotifyToActivity(messageInfo);
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Without icon support, the transfer is resumed without an icon. With icon support, the icon
     * is sent too, but only if a file exists next to the image. For example, "/sd/DCIM/a.jpg" uses
     * "/sd/DCIM/a_SupportIcon.jpg".
     */
    private void retryIshare(ShareInfo shareInfo, FileTransRecord record, long pcSdpTrsfId[]) {
        if (ConfigurationManager.getInstance().isImNotSupportIcon()) {
            ImageShareSdkAdapter.getInstance().resumeTrsf(0, shareInfo.getPeerUri(),
                    shareInfo.getFilePath(), pcSdpTrsfId, record.getDwtrsfid());
        } else {
            String filePath = shareInfo.getFilePath();
            String Path = filePath.substring(0, filePath.lastIndexOf(File.separator));
            String name = filePath.substring(filePath.lastIndexOf(File.separator), filePath.lastIndexOf("."));
            String newPath = Path + name + "_SupportIcon.jpg";
            File destFile = new File(newPath);
            if (destFile.exists()) {
                ImageShareSdkAdapter.getInstance().resumeTrsfX(0, shareInfo.getPeerUri(),
                        shareInfo.getFilePath(), pcSdpTrsfId, record.getDwtrsfid(), newPath);
            } else {
                ImageShareSdkAdapter.getInstance().resumeTrsf(0, shareInfo.getPeerUri(),
                        shareInfo.getFilePath(), pcSdpTrsfId, record.getDwtrsfid());
            }
        }
    }

    @Override
    public void statusOffline() {
        // Going offline clears the loading flags, so downloads can be started again after
        // reconnecting.
        resetListIMshareImageInfo();
    }
    @Override
    public void statusRestore() {
    }
    @Override
    public void statusParamChanged(ParamType param) {}
}
