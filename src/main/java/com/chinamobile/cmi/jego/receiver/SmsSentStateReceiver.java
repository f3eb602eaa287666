/*
 * Tracks the sending of one SMS message split into parts. getBroadcast creates one one-shot
 * PendingIntent per part, each carrying the message id, the part's index and body, and the part
 * count. onReceive collects the sent results those intents deliver. MSG_MAP keeps a pair of counts
 * for each message id, successes then failures; the message is saved as state 2 once all parts
 * succeed, or as state 3 once successes and failures add up to the part count. Results are ignored
 * while not logged in, and a message that MessageManager cannot find has its counts dropped.
 */
package com.chinamobile.cmi.jego.receiver;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 短消息接受者，判断短消息发送状态
 * 
 */
public class SmsSentStateReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsSentStateReceiver";

    private static final int RESULT_ERROR_LIMIT_EXCEEDED = 5;

    public static final String SENT_SMS_ACTION = "com.chinamobile.cmi.jego.sms_sent_state";

    private static final String MSG_ID = "messageInfoId";
    private static final String CHILD_MSG_INDEX = "child_message_index";
    private static final String CHILD_MSG_BODY = "child_message_body";
    private static final String CHILD_MSG_COUNT = "child_message_count";

    /**
     * Static so the counts survive across receiver instances; an entry is removed when its message
     * finishes or is not found, so a later result for that id starts a new pair at zero.
     */
    private static final Map<Long, Integer[]> MSG_MAP = new HashMap<Long, Integer[]>();

    /**
     * Incremented on each use, so every PendingIntent created in this process gets its own request
     * code.
     */
    private static int mRequestCode = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SENT_SMS_ACTION.equals(intent.getAction())) {
            if (!ConfigurationManager.isHasLogined())
                return;

            // Missing extras fall back to Long.MIN_VALUE and Integer.MIN_VALUE; with a count of
            // Integer.MIN_VALUE, counts that start at zero and go up never match it.
            long msgDbid = intent.getLongExtra(MSG_ID, Long.MIN_VALUE);
            int mgsCount = intent.getIntExtra(CHILD_MSG_COUNT, Integer.MIN_VALUE);

            LoggerUtil.d("IM", TAG, "onReceive", "onReceive mgsCount: " + mgsCount + " msgDbid : "
                    + (int) msgDbid);

            if (MSG_MAP.get(msgDbid) == null) {
                MSG_MAP.put(msgDbid, new Integer[] { 0, 0 });
            }

            MessageInfo msg = MessageManager.getInstance().getMsgInfoById(msgDbid);
            // 找不到对应的消息则不处理
            if (msg == null || msg.getId() == 0) {
                MSG_MAP.remove(msgDbid);
                return;
            }

            int code = getResultCode();
            switch (code) {
                case Activity.RESULT_OK:
                    // 消息发送成功，更改消息数据库中的状态字段
                    int successCount = MSG_MAP.get(msgDbid)[0];
                    // A new array replaces the old pair instead of being changed in place. For
                    // example, with 3 parts and counts {1, 0}, this result gives {2, 0}; the third
                    // success gives {3, 0}, which equals the count, so the message is saved as
                    // state 2.
                    MSG_MAP.put(msgDbid, new Integer[] { ++successCount, MSG_MAP.get(msgDbid)[1] });

                    if (MSG_MAP.get(msgDbid)[0] == mgsCount) {
                        MSG_MAP.remove(msgDbid);
                        msg.setState(2);
                        Utils.updateMsgInfo(msg);
                    }
                    break;
                default:
                    int failCount = MSG_MAP.get(msgDbid)[1];
                    MSG_MAP.put(msgDbid, new Integer[] { MSG_MAP.get(msgDbid)[0], ++failCount });
                    
                    // Once every part has reported and at least one failed, the sum reaches the
                    // count. For example, with 3 parts, results ok, fail, ok give {2, 1}, which
                    // sums to 3, so state 3 is saved.
                    if (MSG_MAP.get(msgDbid)[1] + MSG_MAP.get(msgDbid)[0] == mgsCount) {
                        MSG_MAP.remove(msgDbid);
                        // The state before the update decides the notice: any state but 14 sends a
                        // send-fail intent with the message id, while 14 shows a failure toast
                        // with the message content.
                        int state = msg.getstate();
                        msg.setState(3);
                        Utils.updateMsgInfo(msg);
                        
                        Context appContext = ConfigurationManager.getInstance().getContext();
                        if (state != 14) {
                            LoggerUtil.d("IM", TAG,
                                    "onReceive", "state!=RESENT");
                            Utils.sendMessageSendFailIntent(appContext, msg.getId());
                        } else {
                            Utils.sendFailAndToast(appContext, msg.getContent(), R.string.im_send_fail);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 短信分条，返回短信发送结果广播
     * 
     * @return 每条分段短信对应的发送结果广播
     */
    public static ArrayList<PendingIntent> getBroadcast(Context context, int requestCode, long messageId, ArrayList<String> messages) {

        LoggerUtil.d("IM", TAG, "onReceive", "requestCode=" + requestCode + ",messageId=" + messageId
                + ",messages=" + messages);

        ArrayList<PendingIntent> broadcasts = new ArrayList<PendingIntent>();
        // An empty list of parts returns an empty list of intents.
        for (int index = 0; index < messages.size(); index++) {
            Intent intent = new Intent(SmsSentStateReceiver.SENT_SMS_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(MSG_ID, messageId);
            LoggerUtil.d("IM", TAG, "onReceive", "put will send msgDbId : " + messageId);
            intent.putExtra(CHILD_MSG_INDEX, index);
            LoggerUtil.d("IM", TAG, "onReceive", "put will send message index : " + index);
            intent.putExtra(CHILD_MSG_BODY, messages.get(index));
            LoggerUtil.d("IM", TAG, "onReceive", "put will send message : " + messages.get(index));
            intent.putExtra(CHILD_MSG_COUNT, messages.size());
            LoggerUtil.d("IM", TAG, "onReceive",
                    "put will send message total count : " + messages.size());

            // 每条分段使用不同的请求码，避免PendingIntent被复用
            int pendingCode = getRequestCode();

            LoggerUtil.d("IM", TAG, "onReceive",
                    "getBroadcast pendingCode:" + pendingCode + " messageId:" + messageId);

            // FLAG_ONE_SHOT lets each part's PendingIntent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingCode, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            broadcasts.add(pendingIntent);
        }
        return broadcasts;
    }


    /**
     * Returns the current value and then increments it, so the first code is 0.
     */
    private static int getRequestCode() {
        return mRequestCode++;
    }
}
