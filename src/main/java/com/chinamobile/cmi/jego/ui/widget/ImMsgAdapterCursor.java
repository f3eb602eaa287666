/*
 * Binds the rows of a chat conversation from a database cursor into list item views, choosing one
 * of eleven layouts per row from the row's TYPE column and whether SENDER_NAME is null. getView
 * positions the shared cursor, asks getItemViewType for the layout, loads a MessageInfo through a
 * small cache, then hands the row to a binder for text, location, voice, file, picture-share or
 * notice rows; these binders step back one cursor row to decide on date headers and SMS/IM labels.
 * Delete-mode selection is kept as a list of message ids, voice playback is tracked in a map of
 * animating rows plus a single auto-play id, and decoded thumbnails and map images live in
 * size-bounded caches. Listeners set by the hosting activity receive taps, long presses and the
 * accept, reject and cancel actions of transfers.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ImageManager;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.file.ControlFileListener;
import com.chinamobile.cmi.jego.app.file.FileTransUtils;
import com.chinamobile.cmi.jego.app.image.ControlImageListener;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.pushtotalk.PushToTalkEventListener;
import com.chinamobile.cmi.jego.app.pushtotalk.PushToTalkManager;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.ui.activity.FileViewerActivity;
import com.chinamobile.cmi.jego.ui.activity.MessageActivity;
import com.chinamobile.cmi.jego.ui.view.RCSImageView;
import com.chinamobile.cmi.jego.ui.view.RippleImageView;
import com.chinamobile.cmi.jego.util.BitmapTools;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.closure.Processor;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天界面，Adapter适配器
 */
public class ImMsgAdapterCursor extends CursorAdapter implements
        CompoundButton.OnCheckedChangeListener, android.view.View.OnClickListener,
        PushToTalkEventListener {

    /**
     * Inflates every row layout in getView; created once from the constructor's context.
     */
    private final LayoutInflater mInflater;

    /**
     * The constructor's context cast to Activity; onCheckedChanged casts it further to
     * MessageActivity, so a checkbox change requires the adapter to live in that activity.
     */
    private final Activity mContext;

    private static final String TAG = ImMsgAdapterCursor.class.getName();

    /**
     * 被选中的复选框的信息id列表
     */
    private ArrayList<Long> checkedMsgIdList = new ArrayList<Long>();

    /**
     * Row _id to MessageInfo cache, built in the constructor as an access-ordered map capped at
     * CACHE_SIZE (30); cleared on every notifyDataSetChanged and changeCursor so changed rows are
     * read again from the cursor.
     */
    private LinkedHashMap<Long, MessageInfo> mMessageItemCache = null;

    /**
     * Map image cache keyed by the coordinate-and-language name built in showMapLayout, holding at
     * most ten images in least-recently-used order.
     */
    private LinkedHashMap<String, BitmapDrawable> mMessageMapCache = null;

    /**
     * Names of map images whose download is in flight; downloadMap skips a second request for a
     * name until the first callback removes it.
     */
    private Set<String> downingMap = new HashSet<String>();

    /**
     * Runs the map downloads and reports back through a Processor callback with the bitmap, or
     * null on failure.
     */
    private ImageManager imageManager = new ImageManager();

    /**
     * Id of the received voice message that an auto-play run is on, or -1 for none;
     * onPttPlayFinish uses it to find the next unread voice message, and pttOnPlayView uses it to
     * restart the animation of that row after a rebind.
     */
    private long playingPttId = -1;

    /**
     * Only compared with OnetoN, in getMapView, to decide whether received locations show the
     * sender's name; null behaves like any other session type.
     */
    private MessageSessionType sessionType;

    /**
     * Participant found by the latest getCurrentMsgData lookup; each lookup overwrites it.
     */
    private ParticipantInfo sender;

    /**
     * Identify the msg type.
     */
    private class ListItemType {
        /**
         * Layout kinds returned by getItemViewType; the values must stay within 0 to
         * getViewTypeCount() - 1 (0..10), because the list uses them to decide which recycled
         * views it may hand back as convertView.
         */
        final static int MESSAGE_SENDER = 0;//聊天消息发送者

        final static int MESSAGE_RECEIVER = 1;//聊天消息接收者

        final static int MAP_SENDER = 2;//地图位置信息发送者

        final static int MAP_RECEIVER = 3;//地图位置信息接收者

        final static int PTT_SENDER = 4;//语音消息发送

        final static int PTT_RECEIVER = 5;//语音消息接收

        final static int FT_SENDER = 6;//文件消息发送

        final static int FT_RECEIVER = 7;//文件消息接收

        final static int IS_SENDER = 8;//图片分享发送

        final static int IS_RECEIVER = 9;//图片分享接收

        /**
         * Notice rows (TYPE 9) have a single layout with no sent or received variant.
         */
        final static int NOTICE = 10;
    }

    private class BaseViewHolder {
        /**
         * Delete-mode checkbox shared by the file and image holders, so showCheckBox can serve
         * both.
         */
        CheckBox checkBox;
    }

    /*
     * Normal message view holder
     */
    private class NormalMsgViewHolder {
        /**
         * Bubble container whose background is switched between the SMS and IM selectors on every
         * bind, since both message kinds share one view type.
         */
        LinearLayout tvMsgContentView;

        TextView tvMsgContent;

        TextView tvFail;

        /**
         * In sent rows this and tvFail are looked up from the same id (tv_im_msg_send_fail), so
         * they are one view; received and notice rows leave both null.
         */
        TextView tvMsgSendState;

        /**
         * Holds the SMS marker in both sent and received text layouts.
         */
        TextView ivSmsIcon;

        ProgressBar pbProgerBar;

        ImageView receiptFailedImage;

        /**
         * Shown only while setIpSmsState gets receipt status 6.
         */
        ProgressBar ipSmsBar;

        CheckBox delChk;

        TextView tvSpace;

        /**
         * The message text view itself, which receives the tap and long-press listeners.
         */
        public View bounder;

        /**
         * Filled only for notice rows, which set just this field and tvMsgContent.
         */
        TextView tvNoticeTime;

    }

    /**
     * 地图位置信息的viewHolder
     */
    private class DauticaViewHolder {

        /**
         * Map image whose size is set once per inflated view by onCreateForSender or
         * onCreateForReceiver.
         */
        ImageView imMap;

        FrameLayout mapDateFL;

        TextView mapDateSendTv;

        LinearLayout mapStateFL;

        TextView mapTvMsgSendState;

        CheckBox mapDelChk;

        /**
         * Layout holding the map image, shown when the coordinates are anything other than (0, 0).
         */
        LinearLayout mNauticaLayout;

        /**
         * Layout shown instead of the map when the coordinates are (0, 0) or could not be parsed.
         */
        LinearLayout mNauticaFailLayout;

        TextView mapSmsIcon;

        TextView mapSendFail;

        ProgressBar mapProgessBar;

        /**
         * Sender's name over the map layout, used only for received locations in OnetoN sessions.
         */
        TextView imNauticaName;

        /**
         * Sender's name over the no-map layout, under the same condition as imNauticaName.
         */
        TextView imNauticaNameFail;

        public View bounder;

        /**
         * Sizes the map image to two thirds of the display width by four ninths of it, a 3:2 box;
         * with mWidth 720 that is 480 x 320 pixels. The params type needs imMap's parent to be a
         * RelativeLayout.
         */
        public void onCreateForSender() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    mWidth * 2 / 3,
                    mWidth * 4 / 9);
            imMap.setLayoutParams(params);
        }

        /**
         * Applies the same 3:2 box as onCreateForSender to the received layout's map image.
         */
        public void onCreateForReceiver() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    mWidth * 2 / 3,
                    mWidth * 4 / 9);
            imMap.setLayoutParams(params);
        }
    }

    /**
     * Display width in pixels, read once in the constructor and used by the map holders for
     * sizing.
     */
    private int mWidth;

    private class PushToTalkViewHolder {
        /**
         * 分享文件状态信息
         */
        public TextView statusInfo;

        public ProgressBar pbProgerBar;

        /**
         * True while this row's play animation runs; updatePlayView reads it to choose between
         * stop and start, and onDelete and onPttPlayFinish read it to find rows to stop.
         */
        public boolean isPalying;

        public TextView tvContent;

        /**
         * Animated play icon; calling stop before start restarts the animation from the beginning.
         */
        public RippleImageView ivPlay;

        public CheckBox delBox;

        public View bounder;

        /**
         * Unread marker, found only in the received voice layout; the sent holder leaves it null.
         */
        public ImageView ivUnread;

        /**
         * Turns the status text red with the failed string; the sender binder sets the normal
         * color before every status switch so a recycled view does not stay red.
         */
        public void onSendFailed() {
            statusInfo.setTextColor(mContext.getResources().getColor(R.color.im_msg_fail_state_color));
            statusInfo.setText(R.string.im_imageshare_failed);
        }
    }

    /**
     * Extends BaseViewHolder so showCheckBox can bind its checkbox.
     */
    private class FileTransferViewHolder extends BaseViewHolder {

        /**
         * 分享文件状态信息
         */
        public TextView statusInfo;

        TextView progressValue;

        ProgressBar pbProgerBar;

        Button btnAccept;

        Button btnCancel;

        /**
         * Picture thumbnail that replaces the icon, name and size for finished picture transfers.
         */
        private ImageView picView;

        ImageView fileIcon;

        TextView fileName;

        TextView fileSize;

        public View bounder;

        /**
         * Sets the failed text but, unlike the image holder, keeps the current text color.
         */
        public void onSendFailed() {
            statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_failed));
        }

        /**
         * For files this only hides the status text; no failure image is shown.
         */
        public void showDefaultImage() {
            statusInfo.setVisibility(View.GONE);
        }
    }

    private class ImageTransferViewHolder extends BaseViewHolder {
        RCSImageView image;

        /**
         * 分享文件状态信息
         */
        public TextView statusInfo;

        TextView progressValue;

        ProgressBar pbProgerBar;

        Button btnAccept;

        Button btnCancel;

        ImageView fileIcon;

        TextView fileName;

        TextView fileSize;

        /**
         * Overlay shown only while a sent picture is waiting or being sent.
         */
        RCSImageView sending;

        /**
         * Container around the progress bar in the received layout, resized by the accept-mode
         * methods; these params require its parent to be a LinearLayout.
         */
        View progressBarCn;

        public View bounder;

        public void onSendFailed() {
            statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_failed));
            statusInfo.setTextColor(mContext.getResources().getColor(R.color.im_msg_fail_state_color));
        }

        /**
         * No margins for manual accept, where file name, size and buttons sit next to the progress
         * bar.
         */
        public void onManualAcceptMode() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            progressBarCn.setLayoutParams(params);
        }

        /**
         * 20-pixel margins on every side, used when pictures are accepted automatically and the
         * progress is shown alone.
         */
        public void onAutoAcceptMode() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 20, 20, 20);
            progressBarCn.setLayoutParams(params);
        }

        /**
         * Shows the failure drawable in place of the picture; same result as onImageDamage.
         */
        public void showDefaultImage() {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.image_failed);
        }

        public void onImageDamage() {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.image_failed);
        }
    }

    /**
     * public onItem interface
     */
    public interface OnItemClickListener {
        /**
         * Callback shape shared by the click and long-press listeners below; each receives the
         * MessageInfo of the row that was touched.
         */
        public void onClick(MessageInfo messageInfo);
    }

    private ControlFileListener mControlFileListener;

    private ControlImageListener mControlImageListener;

    /**
     * Requires a non-null Display and a context that is an Activity, since both are used here.
     * Passing false to super turns off auto-requery, so new rows appear only through a replaced or
     * refreshed cursor.
     */
    public ImMsgAdapterCursor(Context context, Cursor c, Display display) {
        super(context, c, false);
        mWidth = display.getWidth();
        mContext = (Activity) context;
        mInflater = LayoutInflater.from(context);
        // The third argument true makes the map access-ordered, so get and put move an entry to
        // the end, and removeEldestEntry drops the least recently used entry once size exceeds
        // CACHE_SIZE; the 31st distinct id evicts the oldest.
        mMessageItemCache = new LinkedHashMap<Long, MessageInfo>(10, 1.0F, true) {

            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > CACHE_SIZE;
            }

        };
        // Same least-recently-used scheme, limited to ten map images.
        mMessageMapCache = new LinkedHashMap<String, BitmapDrawable>(10, 1.0F, true) {

            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > 10;
            }
        };
    }

    /**
     * Arraylist which stored the row number which is checked
     */
    public ArrayList<Long> getCheckedMsgIdList() {
        LoggerUtil.d("IM", TAG, "getCheckedMsgIdList", null);
        // Returns the live list, not a copy; changes made through it show at the next bind.
        return checkedMsgIdList;
    }

    /**
     * Set arraylist which stored the row number which is checked
     */
    public void setCheckedMsgIdList(ArrayList<Long> checkedMsgIdList) {
        LoggerUtil.d("IM", TAG, "setCheckedMsgIdList", null);
        // Replaces the list by reference; rows are not rebound until the next
        // notifyDataSetChanged.
        this.checkedMsgIdList = checkedMsgIdList;
    }

    /**
     * No-op defaults let the binders call every listener without null checks until the activity
     * installs real ones; this one receives long presses on text and location rows.
     */
    private OnItemClickListener itemLongClickListener = new OnItemClickListener() {
        @Override
        public void onClick(MessageInfo item) {
        }
    };

    /**
     * View get or set
     */
    public void setItemLongClickListener(OnItemClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Receives taps on location rows.
     */
    private OnItemClickListener onMapClickListener = new OnItemClickListener() {
        @Override
        public void onClick(MessageInfo item) {
        }
    };

    public void setOnMapClickListener(OnItemClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    /**
     * Receives long presses on voice, file and picture-share rows.
     */
    private OnItemClickListener onShareLongClickListener = new OnItemClickListener() {
        @Override
        public void onClick(MessageInfo item) {
        }
    };

    public void setOnShareLongClickListener(OnItemClickListener onShareLongClickListener) {
        this.onShareLongClickListener = onShareLongClickListener;
    }

    /**
     * Receives taps on file rows.
     */
    private OnItemClickListener fileListener = new OnItemClickListener() {
        @Override
        public void onClick(MessageInfo item) {
        }
    };

    public void setFileListener(OnItemClickListener fileListener) {
        this.fileListener = fileListener;
    }

    /**
     * Receives taps on picture-share rows.
     */
    private OnItemClickListener imageListener = new OnItemClickListener() {
        @Override
        public void onClick(MessageInfo item) {
        }
    };

    public void setImageListener(OnItemClickListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Check whether Del clause is shown.
     * 
     * @return true Yes,false No
     */
    public boolean ismIsInDelView() {
        return mIsInDelView;
    }

    /**
     * Delete mode shows the row checkboxes and, for sent locations, blanks the status text.
     */
    private boolean mIsInDelView = false;

    /**
     * Set message change for delete page.
     * 
     * @param isInDelView true Yes,false No
     */
    public void setmIsInDelView(boolean isInDelView) {
        LoggerUtil.d("IM", TAG, "setmIsInDelView", null);
        // Entering or leaving delete mode starts from an empty selection and rebinds every visible
        // row so the checkboxes appear or disappear.
        this.mIsInDelView = isInDelView;
        checkedMsgIdList.clear();
        notifyDataSetChanged();
    }

    public void setSessionType(MessageSessionType sessionType) {
        LoggerUtil.d("IM", TAG, "setSessionType", null);
        // Does not rebind; rows bound from now on use the new type.
        this.sessionType = sessionType;
    }

    /**
     * set the interface.
     */
    public void setControlFileListener(ControlFileListener listener) {
        LoggerUtil.d("IM", TAG, "setControlFileListener", null);
        // The cancel, accept and reject buttons check this field at click time, so a later
        // removeControlFileListener turns those taps into no-ops.
        mControlFileListener = listener;
    }

    public void setControlImageListener(ControlImageListener listener) {
        LoggerUtil.d("IM", TAG, "setControlImageListener", null);
        // Read at click time by the picture-share buttons, which skip the call while it is null.
        mControlImageListener = listener;
    }

    /**
     * Remove interface
     */
    public void removeControlFileListener() {
        LoggerUtil.d("IM", TAG, "removeControlFileListener", null);
        mControlFileListener = null;
    }

    public void removeControlImageListener() {
        LoggerUtil.d("IM", TAG, "removeControlImageListener", null);
        mControlImageListener = null;
    }

    /**
     * Bind the push-to-talk view of a received message.
     */
    private View getPushToTalkReceiverView(int position, View convertView, final MessageInfo messageInfo) {
        // Rows without share info are returned without binding, so the recycled view keeps what it
        // showed before.
        if (messageInfo.getShareInfo() == null) {
            LoggerUtil.d("IM", TAG, "getPushToTalkReceiverView", "getShareInfo() == null");
        } else {
            PushToTalkViewHolder holder = (PushToTalkViewHolder) convertView.getTag();
            // A fresh listener is attached on every bind because the recycled view may now show a
            // different message.
            holder.bounder.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ImMsgAdapterCursor.this.onShareLongClickListener.onClick(messageInfo);
                    return true;
                }
            });
            long msgDbId = messageInfo.getId();
            // The tag is set before setChecked: a recycled checkbox still has this adapter as
            // listener, so any callback reads the new id, and because the checked state mirrors
            // list membership the callback leaves the list as it is.
            holder.delBox.setTag(msgDbId);
            if (checkedMsgIdList.contains(msgDbId)) {
                holder.delBox.setChecked(true);
            } else {
                holder.delBox.setChecked(false);
            }

            // Receipt state 0 marks a received voice message as not yet played; onClick uses the
            // same test to start an auto-play run.
            if (messageInfo.getReceiptMsgState() == 0) {
                holder.ivUnread.setVisibility(View.VISIBLE);
            } else {
                holder.ivUnread.setVisibility(View.GONE);
            }

            holder.delBox.setOnCheckedChangeListener(this);
            LoggerUtil.d("IM", TAG, "getPushToTalkReceiverView",
                    "file duration:" + messageInfo.getShareInfo().getFileDuration());
            // Duration followed by two apostrophes, so a duration of 5 shows as 5''.
            holder.tvContent.setText(messageInfo.getShareInfo().getFileDuration() + "''");
            Object[] args = {
                holder, messageInfo
            };
            // onClick reads this two-element array back to get the holder and the message to play.
            holder.bounder.setTag(args);
            holder.bounder.setOnClickListener(this);

            if (mIsInDelView) {
                holder.delBox.setVisibility(View.VISIBLE);
            } else {
                holder.delBox.setVisibility(View.GONE);
            }

            // Must run while the shared cursor still sits on this row, since both divider checks
            // step to the previous row.
            showMsgType(position, convertView, messageInfo.getType());
            showDate(position, convertView, messageInfo);

            // Brings the play animation in line with the current playback state after rebinding a
            // possibly recycled view.
            pttOnPlayView(messageInfo, holder, false);
        }

        return convertView;
    }

    /**
     * Voice rows whose animation was started, keyed by message id as a decimal string; each entry
     * holds the holder bound at the time, and pttOnPlayView replaces it on every bind of that
     * message.
     */
    private Map<String, PushToTalkBean> ptts = new HashMap<String, PushToTalkBean>();

    /**
     * Pairs a holder with the message it showed when its animation started, so stop calls can
     * reach both.
     */
    private class PushToTalkBean {

        private PushToTalkViewHolder holder;

        private MessageInfo messageInfo;

        public PushToTalkBean(PushToTalkViewHolder holder, MessageInfo messageInfo) {
            this.holder = holder;
            this.messageInfo = messageInfo;
        }

    }

    /**
     * 播放或更新文件的播放界面
     * 
     * @param msgInfo
     * @param holder
     * @param isSend
     */
    private void pttOnPlayView(MessageInfo msgInfo, PushToTalkViewHolder holder, boolean isSend) {
        // A row animates if its id is already in ptts or is the auto-play id; the entry is then
        // rewritten with this holder because a rebind may have moved the message to another
        // recycled view. Example: onPttPlayFinish starts message 42, sets playingPttId to 42 and
        // rebinds; binding that row matches, starts the animation and registers it. Otherwise stop
        // clears an animation left by a message that used this view before.
        if (ptts.containsKey(msgInfo.getId() + "") || playingPttId == msgInfo.getId()) {
            holder.ivPlay.stop();
            holder.ivPlay.start();
            holder.isPalying = true;
            ptts.put(msgInfo.getId() + "", new PushToTalkBean(holder, msgInfo));
        } else {
            holder.ivPlay.stop();
            holder.isPalying = false;
        }
    }

    /**
     * 关闭全部的语音播放
     * 
     * @param needAbandonAudioFocus 是否放弃音频焦点
     */
    public void stopAllPtt(boolean needAbandonAudioFocus) {
        // Stops each registered message through PushToTalkManager, passing the focus flag on, then
        // empties the map. With false, playingPttId survives; updatePlayView relies on this, since
        // onClick sets the id just before calling it.
        LoggerUtil.d("IM", TAG, "stopAllPtt", null);
        Set<String> keys = ptts.keySet();
        PushToTalkViewHolder holder;
        MessageInfo msgInfo;
        for (String key : keys) {
            PushToTalkBean bean = ptts.get(key);

            holder = bean.holder;
            msgInfo = bean.messageInfo;
            holder.ivPlay.stop();
            holder.isPalying = false;
            PushToTalkManager.getInstance().stopPlay(mContext, msgInfo, needAbandonAudioFocus);
        }
        // The map is emptied after the loop instead of per entry so its key set is not changed
        // while being iterated.
        ptts.clear();
        if (needAbandonAudioFocus) {
            playingPttId = -1;
        }
    }

    /**
     * 删除操作时，如果删除的消息正在播放，停止它并从队列中删除
     */
    public void onDelete(MessageInfo messageInfo) {
        // Only an entry that is both animating and holds the deleted message's id is stopped; its
        // key is removed after the loop so the map is not changed while its key set is iterated.
        Set<String> keys = ptts.keySet();
        PushToTalkViewHolder holder;
        MessageInfo msgInfo;
        String deleteOne = null;
        for (String key : keys) {
            PushToTalkBean bean = ptts.get(key);
            holder = bean.holder;
            if (!holder.isPalying) {
                continue;
            }
            msgInfo = bean.messageInfo;
            if (msgInfo.getId() != messageInfo.getId()) {
                continue;
            }
            holder.ivPlay.stop();
            holder.isPalying = false;
            // true gives up audio focus, since nothing else is started here.
            PushToTalkManager.getInstance().stopPlay(mContext, msgInfo, true);
            deleteOne = key;
            // Ends the auto-play run when the deleted message is its current item, so
            // onPttPlayFinish will not continue from it.
            if (playingPttId == msgInfo.getId()) {
                playingPttId = -1;
            }
            break;
        }
        if (deleteOne != null) {
            ptts.remove(deleteOne);
        }
    }

    /**
     * 播放或关闭文件播放
     * 
     * @param holder
     * @param msgInfo
     * @param isSend
     */
    private void updatePlayView(PushToTalkViewHolder holder, MessageInfo msgInfo, boolean isSend) {
        // Checks run in order: storage present, no call in progress, then the play toggle; the
        // first two only show a toast at the bottom center, raised by 120 pixels.
        if (!FileUtils.isHasSDCard()) {
            Toast toast = RCSToast.makeText(mContext, R.string.noSDcard, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
            toast.show();
        } else {
            if (ImImageShareManager.getInstance().isOnCalling()) {
                Toast toast = RCSToast.makeText(mContext,
                        mContext.getResources().getString(R.string.im_ptt_oncalling), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                toast.show();
            } else {
                // Toggle off: stops this message, gives up audio focus, ends any auto-play run and
                // drops its entry.
                if (holder.isPalying) {
                    holder.ivPlay.stop();
                    holder.isPalying = false;
                    playingPttId = -1;
                    PushToTalkManager.getInstance().stopPlay(mContext, msgInfo, true);
                    ptts.remove(msgInfo.getId() + "");
                } else {
                    // Toggle on: stops any other playing message without giving up audio focus or
                    // clearing playingPttId, then starts this one and registers its holder so
                    // rebinds and the finish callback can stop its animation.
                    stopAllPtt(false);
                    holder.ivPlay.stop();
                    holder.ivPlay.start();
                    holder.isPalying = true;
                    PushToTalkManager.getInstance().startPlay(mContext, msgInfo);
                    ptts.put(msgInfo.getId() + "", new PushToTalkBean(holder, msgInfo));
                }
            }
        }
    }

    /**
     * Bind the push-to-talk view of a sent message.
     */
    private View getPushToTalkSenderView(int position, View convertView, final MessageInfo messageInfo) {

        // Rows without share info are returned without binding, as in the received variant.
        if (messageInfo.getShareInfo() == null) {
            LoggerUtil.d("IM", TAG, "getPushToTalkSenderView", "getShareInfo() == null");
        } else {
            PushToTalkViewHolder holder = (PushToTalkViewHolder) convertView.getTag();
            long msgDbId = messageInfo.getId();
            // Tag before setChecked, for the same reason as in getPushToTalkReceiverView.
            holder.delBox.setTag(msgDbId);
            if (checkedMsgIdList.contains(msgDbId)) {
                holder.delBox.setChecked(true);
            } else {
                holder.delBox.setChecked(false);
            }
            holder.delBox.setOnCheckedChangeListener(this);

            // Hidden first so a spinner left by a recycled row only reappears for the waiting and
            // sending states below.
            holder.pbProgerBar.setVisibility(View.GONE);

            ShareInfo shareInfo = messageInfo.getShareInfo();

            if (shareInfo != null) {
                holder.bounder.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        ImMsgAdapterCursor.this.onShareLongClickListener.onClick(messageInfo);
                        return true;
                    }
                });
                holder.tvContent.setText(shareInfo.getFileDuration() + "''");
                Object[] args = {
                    holder, messageInfo
                };
                holder.bounder.setTag(args);
                holder.bounder.setOnClickListener(this);

                if (mIsInDelView) {
                    holder.delBox.setVisibility(View.VISIBLE);
                } else {
                    holder.delBox.setVisibility(View.GONE);
                }
                showMsgType(position, convertView, messageInfo.getType());
                showDate(position, convertView, messageInfo);

                // Transfer status drives the status text; read and received flags only matter once
                // sending is complete.
                int transferStatus = shareInfo.getTransferStatus();
                boolean hasRead = messageInfo.isHasRead();
                boolean hasReceived = messageInfo.isHasReceived();
                LoggerUtil.d("IM", TAG, "getPushToTalkSenderView", "transferStatus=" + transferStatus
                        + " hasRead=" + hasRead + " hasReceived=" + hasReceived);
                // Normal color first, because onSendFailed may have turned this recycled view red.
                holder.statusInfo.setTextColor(mContext.getResources().getColor(R.color.im_msg_ok_state_color));
                // Waiting and sending show only the spinner; complete shows read, else received,
                // else nothing; any other status is shown as failed.
                switch (transferStatus) {
                case TransferStatus.FILE_SEND_WAIT:
                case TransferStatus.FILE_SENDING:
                    holder.statusInfo.setText("");
                    holder.pbProgerBar.setVisibility(View.VISIBLE);
                    break;
                case TransferStatus.FILE_SEND_COMPLETE:
                    if (hasRead) {
                        holder.statusInfo.setText(mContext.getResources().getString(R.string.have_read));
                    } else {
                        if (hasReceived) {
                            holder.statusInfo.setText(mContext.getResources().getString(R.string.have_send));
                        } else {
                            holder.statusInfo.setText("");
                        }

                    }
                    break;
                default:
                    holder.onSendFailed();
                    break;
                }
                // Syncs the animation after rebinding, as for received voice rows.
                pttOnPlayView(messageInfo, holder, true);
            }
        }

        return convertView;
    }

    /**
     * the function of showing receipt failed message
     */

    private void setIpSmsState(int receiptStatus, NormalMsgViewHolder holder) {
        // Receipt status 6 shows the progress bar, 10 the failure image, and any other value hides
        // both.
        if (receiptStatus == 6) {
            holder.ipSmsBar.setVisibility(View.VISIBLE);
            holder.receiptFailedImage.setVisibility(View.GONE);
        } else if (receiptStatus == 10) {
            holder.receiptFailedImage.setVisibility(View.VISIBLE);
            holder.ipSmsBar.setVisibility(View.GONE);
        } else {
            holder.ipSmsBar.setVisibility(View.GONE);
            holder.receiptFailedImage.setVisibility(View.GONE);
        }
    }

    private void setView(NormalMsgViewHolder holder, long msgDbId) {
        // Hides the SMS marker on every bind; getMsgView may show it again afterwards.
        holder.ivSmsIcon.setVisibility(View.GONE);

        // In delete mode the spacer gives way to the checkbox, and the tag is set before
        // setChecked so a callback from a recycled checkbox acts on this row's id without changing
        // the list.
        if (mIsInDelView) {
            holder.tvSpace.setVisibility(View.GONE);
            holder.delChk.setVisibility(View.VISIBLE);
            holder.delChk.setTag(msgDbId);
            if (checkedMsgIdList.contains(msgDbId)) {
                holder.delChk.setChecked(true);
            } else {
                holder.delChk.setChecked(false);
            }
            holder.delChk.setOnCheckedChangeListener(this);
        } else {
            holder.tvSpace.setVisibility(View.VISIBLE);
            holder.delChk.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the SMS or IM label above the row when needShowMsgTypeDivisionLine asks for one, and
     * hides it otherwise.
     */
    private void showMsgType(int position, View convertView, MessageType msgType) {
        LinearLayout msgTypeFL = (LinearLayout) convertView.findViewById(R.id.fl_msg_type);
        TextView msgTypeTv = (TextView) msgTypeFL.findViewById(R.id.tv_msg_type);
        boolean needShowMsgType = needShowMsgTypeDivisionLine(msgType);
        if (needShowMsgType) {
            msgTypeFL.setVisibility(View.VISIBLE);
            if (msgType == MessageType.SMS) {
                msgTypeTv.setText(R.string.sms);
            } else {
                msgTypeTv.setText(R.string.im);
            }
        } else {
            msgTypeFL.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the shared cursor field, so the cursor must already sit on this row. The first row
     * gets a label only when it is SMS; later rows get one when their type differs from the
     * previous row's and either of the two is SMS. Example rows IM, IM, SMS, IM: the third row is
     * labelled SMS and the fourth IM.
     */
    private boolean needShowMsgTypeDivisionLine(MessageType newType) {
        boolean isNeedShowMsgType = false;
        // Check whether it is the first row.
        if (cursor.isFirst()) {
            // If it is the first one, to judge its Message type.
            if (newType == MessageType.SMS) {
                isNeedShowMsgType = true;
            }
        } else {
            // If it is not the first one, to compare its MessageType with the
            // previous one.
            if (cursor.moveToPrevious()) {
                // The previous row's TYPE column, converted by MessageType.int2enum for
                // comparison.
                int lastMsgTypeInt = cursor.getInt(cursor.getColumnIndex("TYPE"));
                MessageType lastType = MessageType.int2enum(lastMsgTypeInt);
                if (!lastType.equals(newType)) {

                    if (lastType == MessageType.SMS || newType == MessageType.SMS) {
                        isNeedShowMsgType = true;
                    }
                }
                // Steps back to this row so later reads in the same bind still see it.
                cursor.moveToNext();
            }
        }

        return isNeedShowMsgType;
    }

    /**
     * Shows a formatted date header when needShowTimeDivisionLine asks for one and hides it
     * otherwise.
     */
    private void showDate(int position, View convertView, MessageInfo messageInfo) {
        FrameLayout dateFL = (FrameLayout) convertView.findViewById(R.id.fl_date);
        TextView dateSendTv = (TextView) dateFL.findViewById(R.id.tv_date);
        boolean needShowTimes = needShowTimeDivisionLine(messageInfo);
        if (needShowTimes) {
            dateFL.setVisibility(View.VISIBLE);
            CharSequence date = UIUtity.getMsgFormatDate(messageInfo.getDateTime(), mContext);
            dateSendTv.setText(date);
        } else {
            dateFL.setVisibility(View.GONE);
        }
    }

    /**
     * The first row always gets a header; later rows pass the previous row's DATE_TIME, read as
     * epoch milliseconds, and this message's time to UIUtity.needMsgTimestamp. Same cursor
     * precondition as the type label.
     */
    private boolean needShowTimeDivisionLine(MessageInfo messageInfo) {
        boolean isNeedShowTimes = false;

        // Check whether it is the first row.
        if (cursor.isFirst()) {
            isNeedShowTimes = true;
        } else {
            if (cursor.moveToPrevious()) {
                long lastTimeTamp = cursor.getLong(cursor.getColumnIndex("DATE_TIME"));
                Date lastDate = new Date(lastTimeTamp);
                Date newDate = messageInfo.getDateTime();
                boolean needShowTimes = UIUtity.needMsgTimestamp(lastDate, newDate);
                if (needShowTimes) {
                    isNeedShowTimes = true;
                }
                // Returns the cursor to this row, as in the type-label check.
                cursor.moveToNext();
            }
        }
        return isNeedShowTimes;
    }

    /**
     * handle file transfer
     */
    private View getFileTransferView(int position, View convertView, final MessageInfo messageInfo, boolean isSend) {

        LoggerUtil.d("IM", TAG, "getFileTransferView",
                "Begin ThreadID=" + Thread.currentThread().getId());

        // The share info carries file name, size, path, status, progress and the transfer id used
        // by the buttons.
        final ShareInfo shareInfo = messageInfo.getShareInfo();

        if (shareInfo == null) {
            LoggerUtil.d("IM", TAG, "getFileTransferView", "shareInfo is null");
        } else {
            FileTransferViewHolder holder = (FileTransferViewHolder) convertView.getTag();
            // IsSend is sender,or receiver

            if (isSend) {
                // Each bind first hides the widgets that the status switch may have shown for the
                // previous message in this view; the sent branch skips btnAccept because the sent
                // holder never looks that button up.
                holder.picView.setVisibility(View.GONE);
                holder.pbProgerBar.setVisibility(View.GONE);
                holder.progressValue.setVisibility(View.GONE);
                holder.btnCancel.setVisibility(View.GONE);
                holder.statusInfo.setVisibility(View.VISIBLE);
                holder.fileIcon.setVisibility(View.VISIBLE);
                holder.fileName.setVisibility(View.VISIBLE);
                holder.fileSize.setVisibility(View.VISIBLE);
            } else {
                holder.picView.setVisibility(View.GONE);
                holder.pbProgerBar.setVisibility(View.GONE);
                holder.progressValue.setVisibility(View.GONE);
                holder.btnCancel.setVisibility(View.GONE);
                holder.btnAccept.setVisibility(View.GONE);
                holder.statusInfo.setVisibility(View.VISIBLE);
                holder.fileIcon.setVisibility(View.VISIBLE);
                holder.fileName.setVisibility(View.VISIBLE);
                holder.fileSize.setVisibility(View.VISIBLE);
            }
            // Taps go to fileListener and long presses to onShareLongClickListener, both with this
            // row's message.
            holder.bounder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImMsgAdapterCursor.this.fileListener.onClick(messageInfo);
                }
            });

            holder.bounder.setLongClickable(true);
            holder.bounder.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ImMsgAdapterCursor.this.onShareLongClickListener.onClick(messageInfo);
                    return true;
                }
            });

            // The file type from the name picks the icon and later decides whether a thumbnail is
            // tried.
            FileViewerActivity.FileType filetype = FileViewerActivity.getFileType(shareInfo.getFileName());
            FileViewerActivity.setIconByFileType(filetype, holder.fileIcon);
            // Name shortened by getFileName and size formatted by getFileSize.
            holder.fileName.setText(getFileName(shareInfo.getFileName()));
            holder.fileSize.setText(getFileSize(shareInfo.getFileSize()));
            showMsgType(position, convertView, messageInfo.getType());
            showDate(position, convertView, messageInfo);
            // Date and label checks need the cursor on this row, as getView leaves it.
            showCheckBox(holder, convertView, messageInfo);

            int transferStatus = shareInfo.getTransferStatus();
            // The status code only matters for FILE_PEER_CANCEL_RECEIVING below.
            long transferStatusCode = shareInfo.getTransferStatusCode();
            boolean hasRead = messageInfo.isHasRead();

            LoggerUtil.d("IM", TAG, "getFileTransferView",
                    "transferStatus=" + transferStatus + " transferStatusCode=" + transferStatusCode + " hasRead="
                            + hasRead);

            // Each status sets the status text or, for active transfers, shows the progress bar,
            // progress text and an action button whose click passes the transfer id to
            // mControlFileListener.
            switch (transferStatus) {
            case TransferStatus.FILE_SEND_WAIT:
                holder.pbProgerBar.setVisibility(View.VISIBLE);
                holder.progressValue.setVisibility(View.VISIBLE);
                // Progress text comes from FileTransUtils.formatFileProgress.
                String progressValue = FileTransUtils.formatFileProgress(mContext, shareInfo.getTransferProgress());
                holder.progressValue.setText(progressValue);
                holder.btnCancel.setVisibility(View.VISIBLE);
                holder.statusInfo.setText("");
                holder.btnCancel.setVisibility(View.VISIBLE);
                holder.btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mControlFileListener != null) {
                            mControlFileListener.cancelSendWait(shareInfo.getFileTransferID());
                        }
                    }
                });
                break;
            case TransferStatus.FILE_CANCEL_SEND:
                holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_cancel));
                break;
            case TransferStatus.FILE_PEER_CANCEL_SEND:
                holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_cancel));
                break;
            case TransferStatus.FILE_SENDING:// 组件上传中
                holder.pbProgerBar.setVisibility(View.VISIBLE);
                holder.progressValue.setVisibility(View.VISIBLE);
                String processValue = FileTransUtils.formatFileProgress(mContext, shareInfo.getTransferProgress());
                holder.progressValue.setText(processValue);
                holder.btnCancel.setVisibility(View.VISIBLE);
                holder.statusInfo.setText("");
                holder.btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mControlFileListener != null) {
                            mControlFileListener.cancelSending(shareInfo.getFileTransferID());
                        }
                    }
                });
                break;
            case TransferStatus.FILE_CANCEL_SENDING:
                holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_cancel));
                break;
            case TransferStatus.FILE_PEER_CANCEL_SENDING:
                holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_cancel));
                break;
            case TransferStatus.FILE_SEND_COMPLETE:// 对方已读文件
                if (hasRead) {
                    holder.statusInfo.setText(mContext.getResources().getString(R.string.have_read));
                } else {
                    holder.statusInfo.setText(mContext.getResources().getString(R.string.have_send_ok));
                }
                break;
            case TransferStatus.FILE_SEND_FAILED:
                holder.onSendFailed();
                break;
            case TransferStatus.FILE_RECEIVE_INVITE:// 收到文件通知
                // An invitation replaces the status text with accept and reject buttons; accepting
                // hides the accept button at once, before any status change arrives.
                holder.statusInfo.setVisibility(View.GONE);
                holder.btnAccept.setVisibility(View.VISIBLE);
                holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mControlFileListener != null) {
                            mControlFileListener.acceptInvatation(shareInfo.getFileTransferID());
                        }
                        v.setVisibility(View.GONE);
                    }
                });
                holder.btnCancel.setVisibility(View.VISIBLE);
                // The same button serves as cancel while receiving, so its label is set per state.
                holder.btnCancel.setText(mContext.getResources().getString(R.string.reject));
                holder.btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mControlFileListener != null) {
                            mControlFileListener.rejectInvatation(shareInfo.getFileTransferID());
                        }
                    }
                });
                break;
            case TransferStatus.FILE_CANCEL_RECEIVE_INVITE:
                holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_cancel));
                break;
            case TransferStatus.FILE_PEER_CANCEL_RECEIVE_INVITE:
                holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_reject));
                break;
            case TransferStatus.FILE_RECEIVING:
                holder.statusInfo.setVisibility(View.GONE);
                holder.pbProgerBar.setVisibility(View.VISIBLE);
                holder.progressValue.setVisibility(View.VISIBLE);
                holder.progressValue.setText(FileTransUtils.formatFileProgress(mContext,
                        shareInfo.getTransferProgress()));
                holder.btnCancel.setVisibility(View.VISIBLE);
                holder.btnCancel.setText(mContext.getResources().getString(R.string.cancel));
                holder.btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mControlFileListener != null) {
                            mControlFileListener.cancelReceiving(shareInfo.getFileTransferID());
                        }
                    }
                });
                break;
            case TransferStatus.FILE_CANCEL_RECEIVING:
                holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_cancel));
                break;
            case TransferStatus.FILE_PEER_CANCEL_RECEIVING:
                // Status code 20 is shown as a cancel; any other code as a failure.
                if (transferStatusCode == 20) {
                    holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_cancel));
                } else {
                    holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_failed));
                }
                break;
            case TransferStatus.FILE_RECEIVE_COMPLETE:
                holder.statusInfo.setVisibility(View.GONE);
                break;
            case TransferStatus.FILE_RECEIVE_FAILED:
                holder.showDefaultImage();

                break;
            default:
                // Unknown statuses show failure text on sent rows and hide the status text on
                // received rows.
                if (isSend) {
                    holder.onSendFailed();
                } else {
                    holder.showDefaultImage();
                }
                break;
            }

            /* Show a thumbnail for pictures in these states. */
            if (filetype == FileViewerActivity.FileType.pic) {
                // Picture files try a thumbnail only in these finished or stopped states; when
                // decoding fails the icon, name and size stay visible.
                if (transferStatus == TransferStatus.FILE_RECEIVE_COMPLETE
                        || transferStatus == TransferStatus.FILE_SEND_COMPLETE
                        || transferStatus == TransferStatus.FILE_CANCEL_SEND
                        || transferStatus == TransferStatus.FILE_SEND_FAILED
                        || transferStatus == TransferStatus.FILE_CANCEL_SENDING
                        || transferStatus == TransferStatus.FILE_PEER_CANCEL_RECEIVE_INVITE) {

                    // createBitMap caches by share id, so rebinding the same row does not decode
                    // the file again.
                    Bitmap bitmap = createBitMap(shareInfo.getId(), shareInfo.getFilePath(), 130, 130);
                    if (bitmap != null) {

                        holder.fileName.setVisibility(View.GONE);
                        holder.fileSize.setVisibility(View.GONE);
                        holder.fileIcon.setVisibility(View.GONE);

                        holder.picView.setVisibility(View.VISIBLE);
                        holder.picView.setImageBitmap(bitmap);
                        holder.picView.setBackgroundDrawable(null);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Is need to show checkbox
     */
    private void showCheckBox(BaseViewHolder holder, View convertView, MessageInfo messageInfo) {
        // Same order as the other checkbox binds: tag, then checked state from the list, then the
        // listener.
        if (mIsInDelView) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setTag(messageInfo.getId());
            holder.checkBox.setChecked(checkedMsgIdList.contains(messageInfo.getId()));
            holder.checkBox.setOnCheckedChangeListener(this);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * handle image transfer
     */
    private View getImageTransferView(int position, View convertView, final MessageInfo messageInfo, boolean isSend) {
        LoggerUtil.d("IM", TAG, "getImageTransferView", null);

        // Picture shares use the same share info as files, but the buttons pass the whole
        // MessageInfo to mControlImageListener.
        final ShareInfo shareInfo = messageInfo.getShareInfo();

        if (shareInfo == null) {
            LoggerUtil.d("IM", TAG, "getImageTransferView", "shareInfo is null");
        } else {

            ImageTransferViewHolder holder = (ImageTransferViewHolder) convertView.getTag();

            // Taps go to imageListener with this row's message.
            holder.bounder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImMsgAdapterCursor.this.imageListener.onClick(messageInfo);
                }
            });

            // IsSend is sender,or receiver
            if (isSend) {
                // Sent pictures always show their thumbnail; a failed decode shows the failure
                // image and flags the message as damaged, and the flag stays on the cached
                // MessageInfo until the item cache is cleared.
                holder.image.setVisibility(View.VISIBLE);
                holder.pbProgerBar.setVisibility(View.GONE);
                holder.progressValue.setVisibility(View.GONE);
                holder.sending.setVisibility(View.GONE);
                // Set the thumbnail
                Bitmap bitmap = createBitMap(shareInfo.getId(), shareInfo.getFilePath(), 130, 130);
                if (bitmap == null) {
                    holder.onImageDamage();
                    messageInfo.setHasDamaged(true);
                } else {
                    holder.image.setImageBitmap(bitmap);
                }
            } else {
                // Received rows start with everything hidden and manual-mode margins; the status
                // switch then shows what the current state needs.
                holder.pbProgerBar.setVisibility(View.GONE);
                holder.progressValue.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
                holder.btnCancel.setVisibility(View.GONE);
                holder.btnAccept.setVisibility(View.GONE);
                holder.fileIcon.setVisibility(View.GONE);
                holder.fileName.setVisibility(View.GONE);
                holder.fileSize.setVisibility(View.GONE);
                holder.statusInfo.setVisibility(View.GONE);
                holder.onManualAcceptMode();
            }

            holder.bounder.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ImMsgAdapterCursor.this.onShareLongClickListener.onClick(messageInfo);
                    return true;
                }
            });

            // Read on every bind, so a changed setting applies at the next rebind.
            boolean isAutoAccpet = ConfigurationManager.getInstance().getEnableConfigNameAutoReceivePic();

            showMsgType(position, convertView, messageInfo.getType());
            showDate(position, convertView, messageInfo);
            showCheckBox(holder, convertView, messageInfo);

            int transferStatus = shareInfo.getTransferStatus();
            boolean hasRead = messageInfo.isHasRead();
            boolean hasReceived = messageInfo.isHasReceived();

            LoggerUtil.d("IM", TAG, "getImageTransferView", "transferStatus=" + transferStatus
                    + " hasRead=" + hasRead + " hasReceived=" + hasReceived + " shareInfoId=" + shareInfo.getId()
                    + " fileTransferID=" + shareInfo.getFileTransferID());

            // Normal color first, since onSendFailed may have turned this recycled view red.
            holder.statusInfo.setTextColor(mContext.getResources().getColor(R.color.im_msg_ok_state_color));

            // Sender states (IMAGE_SENDER_*) and receiver states (IMAGE_RECVICER_*) share one
            // switch; several sender states still branch on isSend and fall back to
            // setDefaultImageOrIconfile for received rows.
            switch (transferStatus) {
            // Waiting shows the picture with the sending overlay and progress, but no status text.
            case TransferStatus.IMAGE_SENDER_WAIT:
                holder.image.setVisibility(View.VISIBLE);
                holder.statusInfo.setText("");
                holder.pbProgerBar.setVisibility(View.VISIBLE);
                holder.progressValue.setVisibility(View.VISIBLE);
                holder.sending.setVisibility(View.VISIBLE);
                String progressValue = FileTransUtils.formatFileProgress(mContext, shareInfo.getTransferProgress());
                holder.progressValue.setText(progressValue);
                break;
            case TransferStatus.IMAGE_SENDER_CANCEL_SEND:
                holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_cancel));
                break;
            case TransferStatus.IMAGE_SENDER_SENDING:
                holder.pbProgerBar.setVisibility(View.VISIBLE);
                holder.progressValue.setVisibility(View.VISIBLE);
                holder.sending.setVisibility(View.VISIBLE);
                holder.statusInfo.setText("");
                String processValue = FileTransUtils.formatFileProgress(mContext, shareInfo.getTransferProgress());
                holder.progressValue.setText(processValue);
                break;
            case TransferStatus.IMAGE_SENDER_CANCEL_SHARING:
                holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_cancel));
                break;
            case TransferStatus.IMAGE_SENDER_SEND_COMPLETE:
                if (hasRead) {
                    holder.statusInfo.setText(mContext.getResources().getString(R.string.have_read));
                } else {
                    if (hasReceived) {
                        holder.statusInfo.setText(mContext.getResources().getString(R.string.have_send));
                    } else {
                        holder.statusInfo.setText("");
                    }
                }
                break;
            case TransferStatus.IMAGE_SENDER_GET_RECVICER_CANCEL_SHARING:
                if (isSend) {
                    holder.onSendFailed();
                } else {
                    setDefaultImageOrIconfile(convertView, shareInfo, R.string.im_imageshare_cancel);
                }
                break;
            case TransferStatus.IMAGE_SENDER_SEND_FAILED:
                holder.onSendFailed();
                break;
            // No change for this state; the widgets keep what the code above set.
            case TransferStatus.IMAGE_SENDER_GET_RECVICER_ACCEPT_INVITE:
                break;
            case TransferStatus.IMAGE_SENDER_GET_RECVICER_CANCEL_INVITE:
                if (isSend) {
                    holder.onSendFailed();
                } else {
                    setDefaultImageOrIconfile(convertView, shareInfo, R.string.im_imageshare_cancel);
                }
                break;
            case TransferStatus.IMAGE_SENDER_GET_RECVICER_TIMEOUT:
                if (isSend) {
                    holder.onSendFailed();
                } else {
                    setDefaultImageOrIconfile(convertView, shareInfo, R.string.im_imageshare_failedRecv);
                }
                break;
            case TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE:

                // An invitation shows the file name and size with accept and reject buttons for
                // the user to choose.
                holder.fileIcon.setVisibility(View.VISIBLE);
                holder.fileName.setVisibility(View.VISIBLE);
                holder.fileSize.setVisibility(View.VISIBLE);
                holder.fileName.setText(getFileName(shareInfo.getFileName()));
                holder.fileSize.setText(getFileSize(shareInfo.getFileSize()));

                // 组件收到文件邀请：FT邀请和IS邀请
                holder.btnAccept.setVisibility(View.VISIBLE);
                holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mControlImageListener != null) {
                            mControlImageListener.acceptInvatation(messageInfo);
                        }
                    }
                });

                holder.btnCancel.setVisibility(View.VISIBLE);
                holder.btnCancel.setText(mContext.getResources().getString(R.string.reject));

                holder.btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mControlImageListener != null) {
                            mControlImageListener.rejectInvatation(messageInfo);
                        }
                    }
                });
                break;
            case TransferStatus.IMAGE_RECVICER_CANCEL_INVITE:
                holder.statusInfo.setVisibility(View.VISIBLE);
                holder.statusInfo.setText(mContext.getResources().getString(R.string.im_imageshare_cancel));
                holder.showDefaultImage();
                break;
            case TransferStatus.IMAGE_RECVICER_RECEIVING:

                // Without auto-accept the row shows file info and a cancel button next to the
                // progress; with it, only the progress is shown inside wider margins.
                if (!isAutoAccpet) {
                    holder.fileIcon.setVisibility(View.VISIBLE);
                    holder.fileName.setVisibility(View.VISIBLE);
                    holder.fileSize.setVisibility(View.VISIBLE);
                    holder.fileName.setText(getFileName(shareInfo.getFileName()));
                    holder.fileSize.setText(getFileSize(shareInfo.getFileSize()));

                    holder.btnCancel.setVisibility(View.VISIBLE);
                    holder.btnCancel.setText(mContext.getResources().getString(R.string.cancel));
                    holder.btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mControlImageListener != null) {
                                mControlImageListener.cancelReceiving(messageInfo);
                            }
                        }
                    });
                } else {
                    holder.onAutoAcceptMode();
                }

                holder.pbProgerBar.setVisibility(View.VISIBLE);
                holder.progressValue.setVisibility(View.VISIBLE);
                String processValue2 = FileTransUtils.formatFileProgress(mContext, shareInfo.getTransferProgress());
                holder.progressValue.setText(processValue2);
                break;
            case TransferStatus.IMAGE_RECVICER_CANCEL_RECEIVING:
                setDefaultImageOrIconfile(convertView, shareInfo, R.string.im_imageshare_cancel);
                break;
            case TransferStatus.IMAGE_RECVICER_GET_SENDER_CANCEL_SHARING:
                setDefaultImageOrIconfile(convertView, shareInfo, R.string.im_imageshare_cancel);
                break;
            case TransferStatus.IMAGE_RECVICER_RECEIVE_COMPLETE:
                // A completed receipt shows the picture itself, or the failure image when it
                // cannot be decoded.
                Bitmap bitmap = createBitMap(shareInfo.getId(), shareInfo.getFilePath(), 130, 130);
                if (bitmap == null) {
                    holder.onImageDamage();
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.image.setImageBitmap(bitmap);
                }
                break;
            case TransferStatus.IMAGE_RECVICER_RECEIVE_FAILED:
                setDefaultImageOrIconfile(convertView, shareInfo, R.string.im_imageshare_failedRecv);
                break;
            case TransferStatus.IMAGE_RECVICER_GET_SENDER_TIMEOUT:
                setDefaultImageOrIconfile(convertView, shareInfo, R.string.im_imageshare_cancel);
                break;
            default:
                // Unknown statuses show the failed text on sent rows and the received-failed text
                // with the default image on received rows.
                if (isSend) {
                    holder.onSendFailed();
                } else {
                    setDefaultImageOrIconfile(convertView, shareInfo, R.string.im_imageshare_failedRecv);
                }
                break;
            }
        }
        return convertView;
    }

    /**
     * Show default image or icon file. An 'iconfile' share shows its picture,
     * anything else shows the status text and the default image.
     * 
     * @param convertView
     * @param shareInfo
     * @param resid
     */
    private void setDefaultImageOrIconfile(View convertView, ShareInfo shareInfo, int resid) {
        // Requires the view's tag to be an ImageTransferViewHolder. Only an "iconfile" share shows
        // its picture; any other or empty file type shows the status text, skipped when resid is
        // -1, together with the failure image.
        ImageTransferViewHolder holder = (ImageTransferViewHolder) convertView.getTag();
        if (!TextUtils.isEmpty(shareInfo.getFileType())) {
            if ("iconfile".equals(shareInfo.getFileType())) {
                // icon file
                Bitmap bitmap = createBitMap(shareInfo.getId(), shareInfo.getFilePath(), 130, 130);
                if (bitmap == null) {
                    holder.onImageDamage();
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.image.setImageBitmap(bitmap);
                }
            } else {
                holder.statusInfo.setVisibility(View.VISIBLE);
                if (resid != -1) {
                    holder.statusInfo.setText(mContext.getResources().getString(resid));
                }
                holder.showDefaultImage();
            }
        } else {
            holder.statusInfo.setVisibility(View.VISIBLE);
            if (resid != -1) {
                holder.statusInfo.setText(mContext.getResources().getString(resid));
            }
            holder.showDefaultImage();
        }
    }

    /**
     * Get fileSize,to format the value of it
     */
    private CharSequence getFileSize(long fileSize) {
        String s;
        // Sizes above 1 MiB are shown in megabytes, above 1 KiB in kilobytes, both with two
        // decimals rounded half up; anything up to 1024 bytes shows as 1 kilobyte. Example:
        // 1,572,864 bytes gives 1.5, shown as (1.50 plus the megabyte unit); exactly 1,048,576
        // bytes is not above MEGABYTE, so it shows 1024.00 kilobytes.
        if (fileSize > MEGABYTE) {
            double fs = fileSize / 1024.0 / 1024;
            s = "(" + (new BigDecimal(fs)).setScale(2, BigDecimal.ROUND_HALF_UP) + mContext.getString(R.string.file_size_mb) + ")";
        } else if (fileSize > KILOBYTE) {
            double fs = fileSize / 1024.0;
            s = "(" + (new BigDecimal(fs)).setScale(2, BigDecimal.ROUND_HALF_UP) + mContext.getString(R.string.file_size_kb) + ")";
        } else {
            s = "(1" + mContext.getString(R.string.file_size_kb) + ")";
        }
        return s;
    }

    /**
     * Shorten the file name for display
     */
    private CharSequence getFileName(String fileName) {
        // Keeps at most six characters of the part before the last dot, adds a tilde and keeps the
        // extension. Examples: "holiday_photo.jpeg" becomes "holida~.jpeg", "document" without a
        // dot becomes "docume~", and "notes.txt" is returned unchanged. Expects a non-null name.
        int pointPosition = fileName.lastIndexOf(".");
        if (-1 == pointPosition) {
            if (fileName.length() > 6) {
                fileName = fileName.substring(0, 6) + "~";
                return fileName;
            }
        } else {
            final String name = fileName.substring(0, pointPosition);
            final String postfix = fileName.substring(pointPosition + 1);
            if (name.length() > 6) {
                fileName = name.substring(0, 6) + "~." + postfix;
                return fileName;
            }
        }
        return fileName;
    }

    /**
     * LinkedHashMap for the Bitmap of File shared bitMap cache
     */
    private LinkedHashMap<Long, Bitmap> imageShareBitMap = new LinkedHashMap<Long, Bitmap>(10, 1.0F, true) {

        private static final long serialVersionUID = 1L;

        // Thumbnail cache keyed by share id in access order; putting a 31st thumbnail drops the
        // least recently used one.
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > CACHE_SIZE;
        }

    };

    /**
     * Limit for both the message cache and the thumbnail cache; being static, it is set before the
     * instance maps that read it are created.
     */
    private static final int CACHE_SIZE = 30;

    /**
     * createBitMap for the chatcontent picture
     */
    private Bitmap createBitMap(long shareId, String filePath, int width, int height) {
        // Returns the cached bitmap for the share id when present; otherwise reads the EXIF
        // orientation, decodes through BitmapTools.adjustImage, rotates the result upright and
        // caches it. A failed decode returns null and is not cached, so the next bind tries again.
        Bitmap thumbnail = null;
        if (imageShareBitMap.containsKey(shareId)) {
            thumbnail = imageShareBitMap.get(shareId);
        } else {

            int degree = 0;

            // Read the exif orientation of the picture.
            try {
                // An unreadable file or EXIF block (IOException) leaves degree at 0, so the
                // picture is shown without rotation.
                ExifInterface exifInterface = new ExifInterface(filePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                LoggerUtil.d("IM", TAG, "createBitMap", "orientation=" + orientation);
                // Only the three plain rotations are handled; mirrored and other orientation
                // values count as 0 degrees.
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            Bitmap bitmap = null;
            bitmap = BitmapTools.adjustImage(filePath);
            if (bitmap == null) {
                thumbnail = null;
            } else {
                if (degree != 0) {
                    // For rotate the picture.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);

                    // Rotating by 90 or 270 degrees swaps the sides, so a 400 x 300 bitmap becomes
                    // 300 x 400.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }

                thumbnail = bitmap;
                imageShareBitMap.put(shareId, thumbnail);
            }
        }

        return thumbnail;
    }

    /**
     * Bind the view of a location message.
     */
    private View getMapView(int position, View convertView, final MessageInfo messageInfo, boolean isSend) {
        String messageContent = messageInfo.getContent();

        LoggerUtil.d("IM", TAG, "getMapView", "messageinfo=" + messageInfo + " isSend=" + isSend);

        // Null or empty content returns the view without binding it.
        if (messageContent == null || "".equals(messageContent)) {
            return convertView;
        }

        MessageType msgType = messageInfo.getType();

        boolean isReceived = messageInfo.isHasReceived();
        boolean isReaded = messageInfo.isHasRead();
        boolean isSendSuccess = true;
        // Here only state 3 clears isSendSuccess, which decides whether setSmsIconView shows the
        // failure view.
        int currentState = messageInfo.getstate();
        if (currentState == 3) {
            // 发送失败
            isSendSuccess = false;
        }
        long msgId = messageInfo.getId();
        DauticaViewHolder dauticaViewHolder = (DauticaViewHolder) convertView.getTag();
        // Cleared first so the map of the previous message in this recycled view does not show
        // while the new one loads.
        dauticaViewHolder.imMap.setImageBitmap(null); // 清空上一次地图残留的图片

        showMsgType(position, convertView, messageInfo.getType());
        showDate(position, convertView, messageInfo);

        // Long presses go to itemLongClickListener and taps to onMapClickListener.
        dauticaViewHolder.bounder.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ImMsgAdapterCursor.this.itemLongClickListener.onClick(messageInfo);
                return true;
            }
        });

        dauticaViewHolder.bounder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImMsgAdapterCursor.this.onMapClickListener.onClick(messageInfo);
            }
        });

        LoggerUtil.d("IM", TAG, "getMapView", "isReceived=" + isReceived + " isReaded:" + isReaded);

        // Removing the fixed map-link prefix leaves text such as "39.9,116.4", parsed into
        // nautica[0] = 39.9 and nautica[1] = 116.4. Any parse error, or fewer than two parts,
        // falls back to (0, 0), which later selects the no-map layout.
        String nauticaStr = messageContent.replace("http://maps.google.com/?q=", "");
        LoggerUtil.d("IM", TAG, "getMapView", "location nauticaStr:" + nauticaStr);
        double[] nautica = new double[2];
        try {
            String[] str = nauticaStr.split(",");
            nautica[0] = Double.parseDouble(str[0]);
            nautica[1] = Double.parseDouble(str[1]);
        } catch (Exception e2) {
            e2.printStackTrace();
            nautica[0] = 0;
            nautica[1] = 0;
        }

        if (isSend) {
            // Hidden first; setSmsIconView decides whether the marker shows.
            dauticaViewHolder.mapSmsIcon.setVisibility(View.GONE);
            setSmsIconView(dauticaViewHolder.mapSmsIcon, dauticaViewHolder.mapSendFail, isSendSuccess, messageInfo);

            // Made visible after setSmsIconView so the status text always shows for sent
            // locations, whatever that call chose.
            dauticaViewHolder.mapSendFail.setVisibility(View.VISIBLE);
            // State to text: 2 sent-ok, 4 have_send, 5 have_read, 3, 8 and 11 failed; 0 and any
            // other state blank.
            switch (messageInfo.getstate()) {
            case 0:
                dauticaViewHolder.mapSendFail.setText("");
                break;
            case 2:
                dauticaViewHolder.mapSendFail.setText(R.string.have_send_ok);
                break;
            case 3:
                dauticaViewHolder.mapSendFail.setText(R.string.im_imageshare_failed);
                break;
            case 4:
                dauticaViewHolder.mapSendFail.setText(R.string.have_send);
                break;
            case 5:
                dauticaViewHolder.mapSendFail.setText(R.string.have_read);
                break;
            case 8:
                dauticaViewHolder.mapSendFail.setText(R.string.im_imageshare_failed);
                break;
            case 11:
                dauticaViewHolder.mapSendFail.setText(R.string.im_imageshare_failed);
                break;
            default:
                dauticaViewHolder.mapSendFail.setText("");
                break;
            }
            // Tagged even outside delete mode; inside it the status text is blanked so the
            // checkbox stands alone.
            dauticaViewHolder.mapDelChk.setTag(msgId);
            if (mIsInDelView) {
                dauticaViewHolder.mapDelChk.setVisibility(View.VISIBLE);
                dauticaViewHolder.mapDelChk.setTag(msgId);
                dauticaViewHolder.mapSendFail.setText("");
                if (checkedMsgIdList.contains(msgId)) {
                    dauticaViewHolder.mapDelChk.setChecked(true);
                } else {
                    dauticaViewHolder.mapDelChk.setChecked(false);
                }
                dauticaViewHolder.mapDelChk.setOnCheckedChangeListener(this);
            } else {
                dauticaViewHolder.mapDelChk.setVisibility(View.GONE);
            }
        } else {
            if (mIsInDelView) {
                dauticaViewHolder.mapDelChk.setVisibility(View.VISIBLE);
                dauticaViewHolder.mapDelChk.setTag(msgId);
                if (checkedMsgIdList.contains(msgId)) {
                    dauticaViewHolder.mapDelChk.setChecked(true);
                } else {
                    dauticaViewHolder.mapDelChk.setChecked(false);
                }
                dauticaViewHolder.mapDelChk.setOnCheckedChangeListener(this);
            } else {
                dauticaViewHolder.mapDelChk.setVisibility(View.GONE);
            }

            // The SMS marker shows only for SMS under a non-default skin; INVISIBLE still keeps
            // its space in the layout.
            if (msgType.equals(MessageType.SMS) && !SkinManager.getInstance().isDefaultTheme()) {
                dauticaViewHolder.mapSmsIcon.setVisibility(View.VISIBLE);
            } else {
                dauticaViewHolder.mapSmsIcon.setVisibility(View.INVISIBLE);
            }

            // In OnetoN sessions the sender's name goes into whichever of the two layouts will be
            // visible, using the same (0, 0) test as below.
            if (sessionType != null && MessageSessionType.OnetoN == sessionType) {
                if (nautica[0] != 0.0 || nautica[1] != 0.0) {
                    dauticaViewHolder.imNauticaName.setVisibility(View.VISIBLE);
                    dauticaViewHolder.imNauticaName.setText(messageInfo.getSenderName());
                    dauticaViewHolder.imNauticaNameFail.setVisibility(View.GONE);
                } else {
                    dauticaViewHolder.imNauticaName.setVisibility(View.GONE);
                    dauticaViewHolder.imNauticaNameFail.setVisibility(View.VISIBLE);
                    dauticaViewHolder.imNauticaNameFail.setText(messageInfo.getSenderName());
                }
            } else {
                dauticaViewHolder.imNauticaName.setVisibility(View.GONE);
                dauticaViewHolder.imNauticaNameFail.setVisibility(View.GONE);
            }
        }

        // Exactly (0, 0), which includes a parse failure, shows the no-map layout; any other pair
        // goes through showMapLayout.
        if (nautica != null && nautica[0] == 0.0 && nautica[1] == 0.0) {
            showNoMapLayout(dauticaViewHolder.mNauticaLayout, dauticaViewHolder.mNauticaFailLayout);
        } else {
            showMapLayout(dauticaViewHolder, nautica);
        }

        return convertView;
    }

    /**
     * Show the map pic
     */
    private void showMapLayout(DauticaViewHolder dauticaViewHolder, final double[] nautica) {
        // Builds the cache and file name from both coordinates at three decimals plus a language
        // suffix: 39.90421 and 116.40739 with device country CN give "39.904,116.407_zh_CN", any
        // other country the "_en" suffix. The image is looked up in the memory cache, then in
        // storage, and only then downloaded.
        String drawName = String.format("%.3f", nautica[0]) + "," + String.format("%.3f", nautica[1]);
        String mSysCountry = "";
        if (mContext != null) {
            mSysCountry = mContext.getResources().getConfiguration().locale.getCountry();
        }
        if (mSysCountry != null && mSysCountry.equals("CN")) {
            drawName = drawName + "_zh_CN";
        } else {
            drawName = drawName + "_en";
        }
        LoggerUtil.d("IM", TAG, "showMapLayout", "drawName:" + drawName);
        BitmapDrawable drawMap = getMapFromCache(drawName);
        if (drawMap != null) {
            showMapDrawFound(dauticaViewHolder, nautica, drawMap);
        } else {
            drawMap = getMapFromSdCard(drawName);
            if (drawMap != null) {
                showMapDrawFound(dauticaViewHolder, nautica, drawMap);
            } else {
                downloadMap(dauticaViewHolder, nautica, drawName);
            }
        }
    }

    /**
     * Show the found map pic
     */
    private void showMapDrawFound(DauticaViewHolder dauticaViewHolder, final double[] nautica, BitmapDrawable drawMap) {
        // Swaps the no-map layout for the map and hides the download spinner.
        dauticaViewHolder.mNauticaFailLayout.setVisibility(View.GONE);
        dauticaViewHolder.mNauticaLayout.setVisibility(View.VISIBLE);
        dauticaViewHolder.mapProgessBar.setVisibility(View.GONE);
        dauticaViewHolder.imMap.setImageBitmap(drawMap.getBitmap());
    }

    private BitmapDrawable getMapFromCache(final String drawName) {
        LoggerUtil.d("IM", TAG, "getMapFromCache", "drawName:" + drawName);
        BitmapDrawable findDraw = null;
        // A get on the access-ordered map also marks the entry as recently used.
        if (mMessageMapCache.containsKey(drawName)) {
            findDraw = mMessageMapCache.get(drawName);
        }
        return findDraw;
    }

    /**
     * Read the map pic the sd card. same map pic is only stored once.
     */
    private BitmapDrawable getMapFromSdCard(final String drawName) {
        // Reads the image from the location folder under the configured storage path; a decoded
        // image is put into the memory cache so later binds skip the file. Returns null without
        // storage or when the file is missing or cannot be decoded.
        BitmapDrawable findDraw = null;
        LoggerUtil.d("IM", TAG, "getMapFromSdCard", "drawName:" + drawName);
        if (FileUtils.isHasSDCard()) {
            String sdCardPath = ConfigurationManager.getInstance().getFileStoredLocation();
            Bitmap findBitmap = BitmapFactory.decodeFile(sdCardPath + "/location/" + drawName);
            if (findBitmap != null) {
                LoggerUtil.d("IM", TAG, "getMapFromSdCard", "thumbnail != null");
                findDraw = new BitmapDrawable(findBitmap);
            }
            if (findDraw != null) {
                mMessageMapCache.put(drawName, findDraw);
            }
        }
        return findDraw;
    }

    /**
     * download the map pic
     */
    private void downloadMap(final DauticaViewHolder dauticaViewHolder, final double[] nautica,
            final String drawName) {
        String mSysCountry = "";
        if (mContext != null) {
            mSysCountry = mContext.getResources().getConfiguration().locale.getCountry();
        }
        LoggerUtil.d("IM", TAG, "downloadMap", "mSysCountry:" + mSysCountry);
        // The static map request puts nautica[1] before nautica[0] in both the center and the
        // marker, asks for zoom 12 and a 260 x 260 roadmap with a red marker, and picks the
        // language from the device country as showMapLayout does.
        String imageUrl = "http://maps.google.com/maps/api/staticmap?center=" + nautica[1] + "," + nautica[0]
                + "&zoom=12&size=260x260&maptype=roadmap&markers=color:red|label:@|" + nautica[1] + "," + nautica[0]
                + "&sensor=true";
        if (mSysCountry != null && mSysCountry.equals("CN")) {
            imageUrl = imageUrl + "&language=zh_CN";
        } else {
            imageUrl = imageUrl + "&language=en";
        }
        // Placeholder background and spinner are shown on every call, even when a download for
        // this name is already running.
        dauticaViewHolder.imMap.setVisibility(View.VISIBLE);
        dauticaViewHolder.imMap.setBackgroundResource(R.drawable.im_map_location_bg1);
        dauticaViewHolder.mapProgessBar.setVisibility(View.VISIBLE);
        // Here call ImageManager execute download.
        if (!downingMap.contains(drawName)) {
            // At most one download per image name is in flight; binds in between only show the
            // placeholder.
            downingMap.add(drawName);
            imageManager.downloadFromUrl(imageUrl, new Processor<Bitmap, Void>() {
                // After download, call back this function
                @Override
                public Void process(Bitmap bitmap) {
                    // A null bitmap removes the name so the next bind of that row starts a new
                    // download.
                    if (bitmap == null) {
                        LoggerUtil.d("IM", TAG, "downloadMap", " process bitmap == null");
                        downingMap.remove(drawName);
                    } else {
                        LoggerUtil.d("IM", TAG, "downloadMap", "bitmap size =" + bitmap.getRowBytes());
                        // Saving to storage is best effort: errors are only logged, and the image
                        // is still cached and shown.
                        try {
                            if (FileUtils.isHasSDCard()) {
                                String sdCardPath = ConfigurationManager.getInstance().getFileStoredLocation();
                                String drawPath = sdCardPath + "/location/";
                                FileUtils.getInstance().saveBitmapToSDCard(drawPath, drawName, bitmap);
                            }
                        } catch (Exception e) {
                            LoggerUtil.d("IM", TAG, "downloadMap",
                                    "saveBitmapToSDCard Exception: " + e);
                        }
                        BitmapDrawable draw = new BitmapDrawable(bitmap);
                        mMessageMapCache.put(drawName, draw);
                        dauticaViewHolder.imMap.setVisibility(View.VISIBLE);
                        downingMap.remove(drawName);
                        // Shows the image on the holder captured when the request started, which
                        // may by now be showing another row.
                        showMapDrawFound(dauticaViewHolder, nautica, draw);
                        if (mContext instanceof MessageActivity) {
                            MessageActivity activity = (MessageActivity) mContext;
                        }
                        // Rebinds all visible rows so each takes its own image from the cache, and
                        // the holder above gets its current row's content back.
                        notifyDataSetChanged();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * CheckBox element this msg.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The tag is the message id set during bind; the contains check keeps an id from being
        // added twice, and remove(Object) drops it when unchecked.
        Long msgId = (Long) buttonView.getTag();
        LoggerUtil.d("IM", TAG, "onCheckedChanged", "[msgId:" + msgId + ",isChecked:" + isChecked
                + ",checkedMsgIdList Contians msgID:" + checkedMsgIdList.contains(msgId) + ",buttonView is enable:"
                + buttonView.isEnabled() + "]");
        MessageActivity mContext = (MessageActivity) this.mContext;
        if (isChecked) {
            if (!checkedMsgIdList.contains(msgId)) {

                checkedMsgIdList.add(msgId);
            }
        } else {

            checkedMsgIdList.remove(msgId);
        }

        if (checkedMsgIdList.isEmpty()) {

        }

    }

    /**
     * clearAllCheckedItems
     */
    public void clearAllCheckedItems() {

        // Empties the selection and rebinds so every checkbox shows unchecked.
        checkedMsgIdList.clear();
        notifyDataSetChanged();
    }

    /**
     * A successful message shows the SMS marker only for SMS under a non-default skin; a failed
     * one hides the marker and shows sendFail. In text rows sendFail is the same view as
     * tvMsgSendState, which getMsgView makes visible again right after.
     */
    private void setSmsIconView(TextView sms, TextView sendFail, boolean isSendSuccess, MessageInfo messageInfo) {
        if (isSendSuccess) {
            if (messageInfo.getType() == MessageType.SMS && !SkinManager.getInstance().isDefaultTheme()) {
                sms.setVisibility(View.VISIBLE);
                sendFail.setVisibility(View.GONE);
            } else {
                sms.setVisibility(View.GONE);
                sendFail.setVisibility(View.GONE);
            }
        } else {
            sms.setVisibility(View.GONE);
            sendFail.setVisibility(View.VISIBLE);
        }
    }

    private void showNoMapLayout(LinearLayout map, LinearLayout noMap) {
        // Hides the map layout and shows the no-map one.
        map.setVisibility(View.GONE);
        noMap.setVisibility(View.VISIBLE);
    }

    /**
     * To format file size
     */
    private static final int KILOBYTE = 1024;
    /**
     * 1,048,576 bytes.
     */
    private static final int MEGABYTE = 1024 * KILOBYTE;
    /**
     * 1,073,741,824 bytes, which still fits in an int.
     */
    private static final int GIGABYTE = MEGABYTE * KILOBYTE;

    /**
     * Picks the largest unit whose value, rounded up, is above 1, formatted with the "#.00"
     * pattern; above a gigabyte the value is still given in megabytes. Example: 5,242,880 bytes is
     * about 0.005 GB (rounds up to 1, not above 1), then 5.0 MB (rounds up to 5), giving "5.00"
     * and the megabyte unit; 3 GB gives "3072.00" megabytes.
     */
    public static String formatFileSize(Context context, long fileSize) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String sizeString;
        float size = (float) fileSize / (float) GIGABYTE;
        if (Math.ceil(size) > 1) {
            sizeString = decimalFormat.format(size * KILOBYTE) + context.getString(R.string.file_size_mb);
        } else {
            size = (float) fileSize / (float) MEGABYTE;
            if (Math.ceil(size) > 1) {
                sizeString = decimalFormat.format(size) + context.getString(R.string.file_size_mb);
            } else {
                size = (float) fileSize / (float) KILOBYTE;
                if (Math.ceil(size) > 1) {
                    sizeString = decimalFormat.format(size) + context.getString(R.string.file_size_kb);
                } else {
                    sizeString = decimalFormat.format(size) + context.getString(R.string.file_size_b);
                }
            }
        }
        return sizeString;
    }

    /**
     * Clear all cached bitmaps.
     */
    public void clearBitMapCache() {
        // Drops every cached thumbnail; the next bind of each picture decodes its file again.
        imageShareBitMap.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        // The field is assigned only after the superclass constructor has run, so it can be null
        // if this is called from there.
        if (mMessageItemCache != null) {
            mMessageItemCache.clear();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Shared cursor position used by getItemViewType, getItem, getView and the divider checks;
     * each binder assumes it sits on the row being bound.
     */
    private Cursor cursor = null;

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public MessageInfo getItem(int position) {
        MessageInfo messageInfo;
        // Positions the cursor, then returns the cached MessageInfo for the row's _id or builds
        // and caches a new one; throws when the position is out of range.
        cursor = getCursor();
        if (!getCursor().moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        if (mMessageItemCache.containsKey(id)) {
            messageInfo = mMessageItemCache.get(id);
        } else {
            messageInfo = getCurrentMsgData(cursor);
            mMessageItemCache.put(id, messageInfo);
        }
        return messageInfo;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions the cursor before anything else; getItemViewType and getItem position it again
        // on the same row, and the binders rely on that position for the divider checks.
        cursor = getCursor();

        if (cursor == null) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        if (!getCursor().moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        int viewItemType = getItemViewType(position);
        MessageInfo messageInfo = getItem(position);
        // A null convertView means: inflate the layout for the view type, look its widgets up into
        // a new holder stored as the tag, then bind. Otherwise the list hands back a view of the
        // same type, so the tag is cast to that type's holder.
        if (convertView == null) {
            switch (viewItemType) {
            case ListItemType.MESSAGE_SENDER:
                convertView = mInflater.inflate(R.layout.im_msg_send, null, false);
                NormalMsgViewHolder normalMsgViewHolder = new NormalMsgViewHolder();
                normalMsgViewHolder.tvMsgContentView = (LinearLayout) convertView
                        .findViewById(R.id.im_msg_send_content);
                // SMS and IM text share this view type, so the bubble background is chosen per
                // message.
                if (messageInfo.getType() == MessageType.SMS) {
                    normalMsgViewHolder.tvMsgContentView
                            .setBackgroundResource(R.drawable.d_im_ipsms_send_selector);
                } else {
                    normalMsgViewHolder.tvMsgContentView.setBackgroundResource(R.drawable.d_im_msg_send_selector);
                }
                normalMsgViewHolder.tvMsgContent = (TextView) convertView.findViewById(R.id.im_msg_send_text);
                normalMsgViewHolder.tvMsgSendState = (TextView) convertView.findViewById(R.id.tv_im_msg_send_fail);
                normalMsgViewHolder.pbProgerBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                normalMsgViewHolder.tvFail = (TextView) convertView.findViewById(R.id.tv_im_msg_send_fail);
                normalMsgViewHolder.ivSmsIcon = (TextView) convertView.findViewById(R.id.im_msg_send_use_sms);
                normalMsgViewHolder.receiptFailedImage = (ImageView) convertView
                        .findViewById(R.id.def_icon_im_ipsms_receipt_failed);
                normalMsgViewHolder.ipSmsBar = (ProgressBar) convertView.findViewById(R.id.im_msg_send_ip_sms_sending);
                normalMsgViewHolder.delChk = (CheckBox) convertView.findViewById(R.id.im_msg_del_all_chk);
                normalMsgViewHolder.tvSpace = (TextView) convertView.findViewById(R.id.im_msg_send_space);
                normalMsgViewHolder.bounder = convertView.findViewById(R.id.im_msg_send_text);
                convertView.setTag(normalMsgViewHolder);
                getMsgView(true, messageInfo, convertView, position);
                break;
            case ListItemType.MESSAGE_RECEIVER:
                convertView = mInflater.inflate(R.layout.im_msg_receive, null, false);
                NormalMsgViewHolder receivedMsgHolder = new NormalMsgViewHolder();
                receivedMsgHolder.tvMsgContentView = (LinearLayout) convertView
                        .findViewById(R.id.im_msg_receive_content);
                if (messageInfo.getType() == MessageType.SMS) {
                    receivedMsgHolder.tvMsgContentView
                            .setBackgroundResource(R.drawable.d_im_ipsms_rece_selector);
                } else {
                    receivedMsgHolder.tvMsgContentView.setBackgroundResource(R.drawable.d_im_msg_rece_selector);
                }
                receivedMsgHolder.tvMsgContent = (TextView) convertView.findViewById(R.id.im_msg_receive_text);
                receivedMsgHolder.ivSmsIcon = (TextView) convertView.findViewById(R.id.im_msg_sms_receive);
                receivedMsgHolder.delChk = (CheckBox) convertView.findViewById(R.id.im_msg_del_all_chk);
                receivedMsgHolder.tvSpace = (TextView) convertView.findViewById(R.id.im_msg_receive_space);
                receivedMsgHolder.bounder = convertView.findViewById(R.id.im_msg_receive_text);
                convertView.setTag(receivedMsgHolder);
                getMsgView(false, messageInfo, convertView, position);
                break;
            case ListItemType.MAP_SENDER:
                convertView = mInflater.inflate(R.layout.im_nautica_sender, null, false);
                DauticaViewHolder dauticaViewHolder = new DauticaViewHolder();
                dauticaViewHolder.imMap = (ImageView) convertView.findViewById(R.id.iv_nautica_map_sender);
                dauticaViewHolder.mapDateFL = (FrameLayout) convertView.findViewById(R.id.fl_date);
                dauticaViewHolder.mapDateSendTv = (TextView) dauticaViewHolder.mapDateFL.findViewById(R.id.tv_date);
                dauticaViewHolder.mapTvMsgSendState = (TextView) convertView.findViewById(R.id.tv_im_msg_send_fail);
                dauticaViewHolder.mapDelChk = (CheckBox) convertView.findViewById(R.id.im_nautica_del_send_chk);
                dauticaViewHolder.mNauticaLayout = (LinearLayout) convertView.findViewById(R.id.nautica_send_bg);
                dauticaViewHolder.mapSmsIcon = (TextView) convertView.findViewById(R.id.im_nautica_send_use_sms);
                dauticaViewHolder.mapSendFail = (TextView) convertView.findViewById(R.id.tv_im_nautica_send_fail);
                dauticaViewHolder.mNauticaFailLayout = (LinearLayout) convertView
                        .findViewById(R.id.nautica_send_fail_bg);
                dauticaViewHolder.mapProgessBar = (ProgressBar) convertView
                        .findViewById(R.id.iv_nautica_map_sender_progressBar);
                dauticaViewHolder.bounder = convertView.findViewById(R.id.nautica_send_bg);
                dauticaViewHolder.onCreateForSender();
                convertView.setTag(dauticaViewHolder);
                getMapView(position, convertView, messageInfo, true);
                break;
            case ListItemType.MAP_RECEIVER:
                convertView = mInflater.inflate(R.layout.im_nautica_receive, null, false);
                DauticaViewHolder receivedMapHolder = new DauticaViewHolder();
                receivedMapHolder.imMap = (ImageView) convertView.findViewById(R.id.iv_nautica_map_receive);
                receivedMapHolder.mapDateFL = (FrameLayout) convertView.findViewById(R.id.fl_date);
                receivedMapHolder.mapDateSendTv = (TextView) receivedMapHolder.mapDateFL.findViewById(R.id.tv_date);
                receivedMapHolder.mapTvMsgSendState = (TextView) convertView.findViewById(R.id.tv_im_msg_send_fail);
                receivedMapHolder.mapDelChk = (CheckBox) convertView.findViewById(R.id.im_nautica_del_receive_chk);
                receivedMapHolder.mNauticaLayout = (LinearLayout) convertView.findViewById(R.id.nautica_rece_bg);
                receivedMapHolder.mapSmsIcon = (TextView) convertView.findViewById(R.id.im_nautica_sms_receive);
                receivedMapHolder.mNauticaFailLayout = (LinearLayout) convertView
                        .findViewById(R.id.nautica_rece_fail_bg);
                receivedMapHolder.imNauticaName = (TextView) convertView.findViewById(R.id.im_nautica_display_name);
                receivedMapHolder.imNauticaNameFail = (TextView) convertView
                        .findViewById(R.id.im_nautica_display_name_fail);
                receivedMapHolder.mapProgessBar = (ProgressBar) convertView
                        .findViewById(R.id.iv_nautica_map_receive_progressBar);
                receivedMapHolder.bounder = convertView.findViewById(R.id.conter);
                receivedMapHolder.onCreateForReceiver();
                convertView.setTag(receivedMapHolder);
                getMapView(position, convertView, messageInfo, false);
                break;
            case ListItemType.PTT_SENDER:
                convertView = mInflater.inflate(R.layout.im_talk_send, null, false);
                PushToTalkViewHolder pushToTalkViewHolder = new PushToTalkViewHolder();
                pushToTalkViewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_im_talk_send);
                pushToTalkViewHolder.ivPlay = (RippleImageView) convertView.findViewById(R.id.iv_im_talk_play);
                pushToTalkViewHolder.delBox = (CheckBox) convertView.findViewById(R.id.im_msg_del_all_chk);
                pushToTalkViewHolder.statusInfo = (TextView) convertView.findViewById(R.id.statusInfo);
                pushToTalkViewHolder.pbProgerBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                pushToTalkViewHolder.bounder = convertView.findViewById(R.id.ll_im_talk_send);

                convertView.setTag(pushToTalkViewHolder);
                getPushToTalkSenderView(position, convertView, messageInfo);
                break;
            case ListItemType.PTT_RECEIVER:
                convertView = mInflater.inflate(R.layout.im_talk_receive, null, false);
                PushToTalkViewHolder receivedPttHolder = new PushToTalkViewHolder();
                receivedPttHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_im_talk_recv);
                receivedPttHolder.ivPlay = (RippleImageView) convertView.findViewById(R.id.iv_im_talk_play);
                receivedPttHolder.delBox = (CheckBox) convertView.findViewById(R.id.im_msg_del_all_chk);
                receivedPttHolder.bounder = convertView.findViewById(R.id.ll_im_talk_recv);
                receivedPttHolder.ivUnread = (ImageView) convertView.findViewById(R.id.iv_ptt_unread);
                convertView.setTag(receivedPttHolder);
                getPushToTalkReceiverView(position, convertView, messageInfo);
                break;
            case ListItemType.FT_SENDER:
                // The sent file layout has no accept button, so this holder's btnAccept stays
                // null.
                FileTransferViewHolder holder = new FileTransferViewHolder();
                convertView = mInflater.inflate(R.layout.im_file_send, null, false);
                holder.picView = (ImageView) convertView.findViewById(R.id.picView);
                holder.pbProgerBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                holder.progressValue = (TextView) convertView.findViewById(R.id.progressValue);
                holder.btnCancel = (Button) convertView.findViewById(R.id.btn_file_cancel);

                holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
                holder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
                holder.fileIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.statusInfo = (TextView) convertView.findViewById(R.id.statusInfo);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.im_msg_del_all_chk);
                holder.bounder = convertView.findViewById(R.id.bounder);
                convertView.setTag(holder);
                getFileTransferView(position, convertView, messageInfo, true);
                break;
            case ListItemType.FT_RECEIVER:
                FileTransferViewHolder receivedFileHolder = new FileTransferViewHolder();
                convertView = mInflater.inflate(R.layout.im_file_receive, null, false);
                receivedFileHolder.picView = (ImageView) convertView.findViewById(R.id.picView);
                receivedFileHolder.pbProgerBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                receivedFileHolder.progressValue = (TextView) convertView.findViewById(R.id.progressValue);
                receivedFileHolder.btnAccept = (Button) convertView.findViewById(R.id.btn_file_accept);
                receivedFileHolder.btnCancel = (Button) convertView.findViewById(R.id.btn_file_cancel);
                receivedFileHolder.fileName = (TextView) convertView.findViewById(R.id.fileName);
                receivedFileHolder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
                receivedFileHolder.fileIcon = (ImageView) convertView.findViewById(R.id.icon);
                receivedFileHolder.statusInfo = (TextView) convertView.findViewById(R.id.statusInfo);
                receivedFileHolder.checkBox = (CheckBox) convertView.findViewById(R.id.im_msg_del_all_chk);
                receivedFileHolder.bounder = convertView.findViewById(R.id.conter);
                convertView.setTag(receivedFileHolder);
                getFileTransferView(position, convertView, messageInfo, false);
                break;
            case ListItemType.IS_SENDER:
                convertView = mInflater.inflate(R.layout.im_image_sender, null, false);
                ImageTransferViewHolder imageTransferViewHolder = new ImageTransferViewHolder();
                imageTransferViewHolder.image = (RCSImageView) convertView.findViewById(R.id.imageView);
                imageTransferViewHolder.pbProgerBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                imageTransferViewHolder.progressValue = (TextView) convertView.findViewById(R.id.progressValue);
                imageTransferViewHolder.statusInfo = (TextView) convertView.findViewById(R.id.statusInfo);
                imageTransferViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.im_msg_del_all_chk);
                imageTransferViewHolder.bounder = convertView.findViewById(R.id.conter);
                imageTransferViewHolder.sending = (RCSImageView) convertView.findViewById(R.id.sending);
                convertView.setTag(imageTransferViewHolder);
                getImageTransferView(position, convertView, messageInfo, true);
                break;
            case ListItemType.IS_RECEIVER:
                /* Image Share for receiver */
                convertView = mInflater.inflate(R.layout.im_image_revicer, null, false);
                ImageTransferViewHolder receivedImageHolder = new ImageTransferViewHolder();
                receivedImageHolder.image = (RCSImageView) convertView.findViewById(R.id.imageView);
                receivedImageHolder.pbProgerBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                receivedImageHolder.progressValue = (TextView) convertView.findViewById(R.id.progressValue);
                receivedImageHolder.btnAccept = (Button) convertView.findViewById(R.id.btn_file_accept);
                receivedImageHolder.btnCancel = (Button) convertView.findViewById(R.id.btn_file_cancel);
                receivedImageHolder.fileName = (TextView) convertView.findViewById(R.id.fileName);
                receivedImageHolder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
                receivedImageHolder.fileIcon = (ImageView) convertView.findViewById(R.id.icon);
                receivedImageHolder.progressBarCn = convertView.findViewById(R.id.progressBarCn);
                receivedImageHolder.statusInfo = (TextView) convertView.findViewById(R.id.statusInfo);
                receivedImageHolder.checkBox = (CheckBox) convertView.findViewById(R.id.im_msg_del_all_chk);
                receivedImageHolder.bounder = convertView.findViewById(R.id.conter);

                convertView.setTag(receivedImageHolder);

                getImageTransferView(position, convertView, messageInfo, false);
                break;
            case ListItemType.NOTICE:
                convertView = mInflater.inflate(R.layout.im_notice, null, false);
                // Notice rows reuse NormalMsgViewHolder but fill only the time and content fields.
                NormalMsgViewHolder noticeHolder = new NormalMsgViewHolder();
                noticeHolder.tvNoticeTime = (TextView) convertView.findViewById(R.id.im_notice_time);
                noticeHolder.tvMsgContent = (TextView) convertView.findViewById(R.id.im_notice_content);
                convertView.setTag(noticeHolder);
                getNoticeView(messageInfo, convertView, position);
                break;
            }
        } else {
            // Reused views only rebind; text rows also refresh their bubble background because SMS
            // and IM messages share the view type.
            switch (viewItemType) {
            case ListItemType.MESSAGE_SENDER:
                NormalMsgViewHolder normalMsgViewHolder = (NormalMsgViewHolder) convertView.getTag();
                if (messageInfo.getType() == MessageType.SMS) {
                    normalMsgViewHolder.tvMsgContentView.setBackgroundResource(R.drawable.d_im_ipsms_send_selector);
                } else {
                    normalMsgViewHolder.tvMsgContentView.setBackgroundResource(R.drawable.d_im_msg_send_selector);
                }
                getMsgView(true, messageInfo, convertView, position);
                break;
            case ListItemType.MESSAGE_RECEIVER:
                NormalMsgViewHolder receivedMsgHolder = (NormalMsgViewHolder) convertView.getTag();
                if (messageInfo.getType() == MessageType.SMS) {
                    receivedMsgHolder.tvMsgContentView.setBackgroundResource(R.drawable.d_im_ipsms_rece_selector);
                } else {
                    receivedMsgHolder.tvMsgContentView.setBackgroundResource(R.drawable.d_im_msg_rece_selector);
                }
                getMsgView(false, messageInfo, convertView, position);
                break;
            case ListItemType.MAP_SENDER:
                getMapView(position, convertView, messageInfo, true);
                break;
            case ListItemType.MAP_RECEIVER:
                getMapView(position, convertView, messageInfo, false);
                break;
            case ListItemType.PTT_SENDER:
                getPushToTalkSenderView(position, convertView, messageInfo);
                break;
            case ListItemType.PTT_RECEIVER:
                getPushToTalkReceiverView(position, convertView, messageInfo);
                break;
            case ListItemType.FT_SENDER:
                getFileTransferView(position, convertView, messageInfo, true);
                break;
            case ListItemType.FT_RECEIVER:
                getFileTransferView(position, convertView, messageInfo, false);
                break;
            case ListItemType.IS_SENDER:
                getImageTransferView(position, convertView, messageInfo, true);
                break;
            case ListItemType.IS_RECEIVER:
                /* Image Share for receiver */
                getImageTransferView(position, convertView, messageInfo, false);
                break;
            case ListItemType.NOTICE:
                getNoticeView(messageInfo, convertView, position);
                break;
            // Every value getItemViewType returns has a case above.
            default:
                break;
            }
        }
        return convertView;
    }

    /**
     * get CurrentMsgData
     * 
     * @param c
     */
    private MessageInfo getCurrentMsgData(Cursor c) {
        MessageInfo messageInfo;
        // Returns null for a null cursor; otherwise reads the current row, and for a sender id
        // other than 0 or -1 attaches the participant fetched from MessageLogManager.
        if (null == c) {
            messageInfo = null;
        } else {
            messageInfo = new MessageInfo(c, true);
            if (0L != messageInfo.getSenderId() && -1L != messageInfo.getSenderId()) {
                sender = MessageLogManager.getInstance().getParticipationById(messageInfo.getSenderId());
                messageInfo.setSender(sender);
            }
        }
        return messageInfo;
    }

    private View getNoticeView(final MessageInfo messageInfo, View convertView, int position) {
        String msgContent = messageInfo.getContent();
        NormalMsgViewHolder holder = (NormalMsgViewHolder) convertView.getTag();

        // Time shown as 24-hour HH:mm in the default locale beside the notice text.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(messageInfo.getDateTime());
        if (holder != null) {

            showDate(position, convertView, messageInfo);

            holder.tvNoticeTime.setText(time);
            holder.tvMsgContent.setText(msgContent);
        }
        return convertView;
    }

    /**
     * getMsgView
     * 
     * @param isSend
     * @param messageInfo
     * @param convertView
     * @return
     */
    private View getMsgView(boolean isSend, final MessageInfo messageInfo, View convertView, int position) {
        boolean isSendSuccess = true;
        String msgContent = messageInfo.getContent();
        NormalMsgViewHolder holder = (NormalMsgViewHolder) convertView.getTag();
        // Long presses go to itemLongClickListener with this row's message.
        holder.bounder.setLongClickable(true);
        holder.bounder.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ImMsgAdapterCursor.this.itemLongClickListener.onClick(messageInfo);
                return true;
            }
        });
        // Taps go to onClick, which for text views only closes the activity's popup because their
        // id matches neither voice layout.
        holder.bounder.setOnClickListener(this);

        if (isSend) {
            // States 3, 8 and 11 count as failed sends for the SMS marker and the red status text
            // below.
            int state = messageInfo.getstate();
            if (state == 3 || state == 8 || state == 11) {
                // 发送失败
                isSendSuccess = false;
            }

            showMsgType(position, convertView, messageInfo.getType());
            showDate(position, convertView, messageInfo);
            setView(holder, messageInfo.getId());

            // Hidden before the possible early return so a spinner from a recycled row does not
            // remain.
            holder.pbProgerBar.setVisibility(View.GONE);

            if (msgContent == null) {
                return convertView;
            }

            // Turns anchor tags into clickable spans, or auto-links plain text when there are
            // none.
            parseHtml(msgContent, holder.tvMsgContent);

            // Must run before the state switch: tvFail and tvMsgSendState are the same view, and
            // the switch sets its final visibility.
            setSmsIconView(holder.ivSmsIcon, holder.tvFail, isSendSuccess, messageInfo);

            if (holder.tvMsgSendState != null) {
                int stateColor = R.color.im_msg_ok_state_color;
                holder.tvMsgSendState.setTextColor(mContext.getResources().getColor(stateColor));
                holder.tvMsgSendState.setVisibility(View.VISIBLE);
                // States 0, 1 and 14 show the spinner without text; 2 blank; 3, 8 and 11 red
                // failure text; 4 have_send; 5 have_read; any other state hides the text but keeps
                // its space.
                switch (state) {
                case 0:
                case 1:
                case 14:
                    holder.tvMsgSendState.setText("");
                    holder.pbProgerBar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.tvMsgSendState.setText("");
                    break;
                case 3:
                case 8:
                case 11:
                    stateColor = R.color.im_msg_fail_state_color;
                    holder.tvMsgSendState.setTextColor(mContext.getResources().getColor(stateColor));
                    holder.tvMsgSendState.setText(R.string.im_imageshare_failed);
                    break;
                case 4:
                    holder.tvMsgSendState.setText(R.string.have_send);
                    break;
                case 5:
                    holder.tvMsgSendState.setText(R.string.have_read);
                    break;
                default:
                    holder.tvMsgSendState.setVisibility(View.INVISIBLE);
                    break;
                }
            }

            if (messageInfo.getType() == MessageType.SMS) {
                // Receipt state only applies to SMS; see setIpSmsState for the values handled.
                int receiptstatus = messageInfo.getReceiptstate();
                setIpSmsState(receiptstatus, holder);
            }

        } else {
            showMsgType(position, convertView, messageInfo.getType());
            showDate(position, convertView, messageInfo);
            setView(holder, messageInfo.getId());
            if (msgContent == null) {
                return convertView;
            }
            parseHtml(msgContent, holder.tvMsgContent);

            // Received SMS rows show the SMS marker; setView hid it at the start of this bind.
            if (messageInfo.getType() == MessageType.SMS) {
                holder.tvMsgContentView.setBackgroundResource(R.drawable.d_im_ipsms_rece_selector);
                holder.ivSmsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tvMsgContentView.setBackgroundResource(R.drawable.d_im_msg_rece_selector);
            }
        }
        return convertView;
    }

    /**
     * getView never calls newView or bindView, so both are empty implementations of the
     * CursorAdapter methods.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    /**
     * @see android.widget.CursorAdapter#bindView(android.view.View,
     * android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Cleared before the swap so no MessageInfo read from the old cursor is returned for a row
        // of the new one.
        if (mMessageItemCache != null) {
            mMessageItemCache.clear();
        }
        super.changeCursor(cursor);
    }

    @Override
    public void onClick(View v) {
        // Any tap first closes the activity's popup; only the two voice layouts are handled
        // further.
        if (mContext instanceof MessageActivity) {
            ((MessageActivity) mContext).closePopupWin();
        }
        if (v.getId() == R.id.ll_im_talk_send || v.getId() == R.id.ll_im_talk_recv) {
            boolean isSend = true;
            if (v.getId() == R.id.ll_im_talk_recv) {
                isSend = false;
            }

            // The array stored as the tag in the voice binders: holder first, then message.
            Object[] args = (Object[]) v.getTag();
            PushToTalkViewHolder holder = (PushToTalkViewHolder) args[0];
            MessageInfo messageInfo = (MessageInfo) args[1];

            // 点击未读的接收语音时记录其id，播放完成后自动播放下一条未读语音；其他情况不自动播放
            if (isSend || (!isSend && messageInfo.getReceiptMsgState() != 0)) {
                // A sent voice message, or a received one already played, plays alone; tapping an
                // unread received one records its id so onPttPlayFinish continues with the next
                // unread one. The id is set before updatePlayView, whose stopAllPtt(false) keeps
                // it.
                playingPttId = -1;
            } else {
                playingPttId = messageInfo.getId();
            }

            updatePlayView(holder, messageInfo, isSend);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Unknown TYPE values fall back to MESSAGE_SENDER (0), with an error logged.
        int listItemType = 0;
        cursor = getCursor();
        if (cursor == null) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!getCursor().moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position" + position);
        }
        // TYPE to layout: 0 to 3 text, 4 file, 5 picture share, 6 voice, 7 and 8 location, 9
        // notice; a null SENDER_NAME picks the sent variant and any non-null value, even empty,
        // the received one.
        int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
        String senderName = cursor.getString(cursor.getColumnIndex("SENDER_NAME"));

        switch (type) {
        case 0:
        case 1:
        case 2:
        case 3:
            // if sender name is null, this is sender.
            if (null == senderName) {
                listItemType = ListItemType.MESSAGE_SENDER;
            } else {
                // if sender name is not null, this is receiver.
                listItemType = ListItemType.MESSAGE_RECEIVER;
            }
            break;
        case 4:
            // sender.
            if (null == senderName) {
                listItemType = ListItemType.FT_SENDER;
            } else {
                // receiver.
                listItemType = ListItemType.FT_RECEIVER;
            }
            break;
        case 5:
            // sender.
            if (null == senderName) {
                listItemType = ListItemType.IS_SENDER;
            } else {
                // receiver.
                listItemType = ListItemType.IS_RECEIVER;
            }
            break;
        case 6:
            // sender.
            if (null == senderName) {
                listItemType = ListItemType.PTT_SENDER;
            } else {
                // receiver.
                listItemType = ListItemType.PTT_RECEIVER;
            }
            break;
        case 7:
        case 8:
            // sender.
            if (null == senderName) {
                listItemType = ListItemType.MAP_SENDER;
            } else {
                // receiver.
                listItemType = ListItemType.MAP_RECEIVER;
            }
            break;
        case 9:
            listItemType = ListItemType.NOTICE;
            break;
        default:
            LoggerUtil.e("IM", TAG, "getItemViewType", "unknow ItemViewType type=" + type);
            break;
        }
        return listItemType;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of ListItemType values, 0 through 10.
        return 11;
    }

    @Override
    public void onPttPlayFinish() {
        LoggerUtil.e("IM", TAG, "onPttPlayFinish", null);
        // Stops every running animation and empties the map before deciding whether to continue an
        // auto-play run.
        Set<String> keys = ptts.keySet();
        PushToTalkViewHolder holder;
        for (String key : keys) {
            PushToTalkBean bean = ptts.get(key);

            holder = bean.holder;
            if (holder.isPalying) {
                holder.ivPlay.stop();
                holder.isPalying = false;
            }
        }

        ptts.clear();

        // Without an auto-play run nothing more happens; otherwise the next unread received voice
        // message starts, its id becomes playingPttId, and notifyDataSetChanged lets pttOnPlayView
        // start its animation on rebind. Example: after message 42 finishes, the first row in
        // cursor order with an id above 42 that qualifies is played; when none is left the run
        // ends with -1.
        if (playingPttId == -1) {
            return;
        } else {
            MessageInfo msgInfo = getNextUnreadPttMsg(playingPttId);
            if (msgInfo == null) {
                playingPttId = -1;
                return;
            } else {
                PushToTalkManager.getInstance().startPlay(mContext, msgInfo);
                playingPttId = msgInfo.getId();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Scans from the first row for one with _id above prevId, TYPE text equal to the PUSH_TO_TALK
     * ordinal, RECEIPTMSGSTATE 0 and a non-empty SENDER_NAME, and returns its MessageInfo through
     * the item cache, or null. The starting position is restored afterwards because other methods
     * rely on it.
     */
    private MessageInfo getNextUnreadPttMsg(long prevId) {
        MessageInfo messageInfo = null;
        Cursor c = getCursor();
        if (null != c) {
            int pos = c.getPosition();
            String pttType;
            if (c.moveToFirst()) {
                pttType = String.valueOf(MessageType.PUSH_TO_TALK.ordinal());
                while (!c.isAfterLast()) {
                    long id = c.getLong(c.getColumnIndex("_id"));
                    if (id > prevId) {
                        String type = c.getString(c.getColumnIndex("TYPE"));
                        if (pttType.equals(type)
                                && c.getInt(c.getColumnIndex("RECEIPTMSGSTATE")) == 0) {
                            String senderName = c.getString(c.getColumnIndex("SENDER_NAME"));
                            if (!StringUtil.isEmpty(senderName)) {
                                if (mMessageItemCache.containsKey(id)) {
                                    messageInfo = mMessageItemCache.get(id);
                                } else {
                                    messageInfo = getCurrentMsgData(c);
                                    mMessageItemCache.put(id, messageInfo);
                                }
                                break;
                            }
                        }
                    }
                    c.moveToNext();
                }
            }
            c.moveToPosition(pos);
        }
        return messageInfo;
    }

    /**
     * Matches an anchor tag case-insensitively; group 1 is the href value and group 2 the link
     * text, which is non-greedy so each match ends at the first closing tag.
     */
    String regStr = "<a\\s.*?href=\"([^\"]+)\"[^>]*>(.*?)</a>";

    Pattern ptn = Pattern.compile(regStr, Pattern.CASE_INSENSITIVE);

    /**
     * Turn <a href> tags in the message into clickable links.
     */
    private void parseHtml(String msgContent, TextView tvMsgContent) {
        // Replaces each anchor tag with its text and puts a URLSpan over that text. Example: go <a
        // href="u">doc</a>! becomes "go doc!" with a link to u over characters 3 to 6. The matcher
        // is reset after each edit because the text changed length; it starts over, and text
        // already replaced no longer matches.
        SpannableStringBuilder ss = new SpannableStringBuilder(msgContent);
        Matcher m = ptn.matcher(ss);
        boolean haslink = false;
        while (m.find()) {
            haslink = true;
            int start = m.start();
            int end = m.end();
            String linkUrl = m.group(1);
            String replaced = m.group(2);
            ss.replace(start, end, replaced);
            int length = replaced.length();
            ss.setSpan(new URLSpan(linkUrl), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            m.reset(ss);
        }
        if (haslink) {
            // With links found, auto-linking is turned off so the spans set here are kept, and
            // LinkMovementMethod makes them clickable; otherwise Linkify.ALL finds links in the
            // plain text.
            tvMsgContent.setAutoLinkMask(0);
            tvMsgContent.setText(ss, TextView.BufferType.SPANNABLE);
            tvMsgContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvMsgContent.setAutoLinkMask(Linkify.ALL);
            tvMsgContent.setText(ss);
        }
    }
}
