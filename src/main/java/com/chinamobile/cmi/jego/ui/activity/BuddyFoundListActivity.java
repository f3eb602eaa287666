package com.chinamobile.cmi.jego.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.BaseListener;
import com.chinamobile.cmi.jego.app.file.FileTransMsgManager;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.ui.widget.BuddyFoundListAdapter;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.List;

/**
 * 陌生人聊天消息列表页
 */
public class BuddyFoundListActivity extends SkinableActivity implements View.OnClickListener, BaseListener {
    private static final String TAG = "BuddyFoundListActivity";
    private ListView mListView;

    private BuddyFoundListAdapter maAdapter;

    private Button back;
    private TextView tvMsgUnreadCount;
    private int mUnreadMsgCount;
    private boolean isGettingUnreadMsg = false;

    private long conversationId;

    private void findViews() {
        back = (Button) this.findViewById(R.id.buddy_found_back);
        back.setOnClickListener(this);

        tvMsgUnreadCount = (TextView) findViewById(R.id.buddy_found_unread_count);
        setMsgUnreadCountTextView();

        mListView = (ListView) this.findViewById(R.id.buddy_found_list_view);
    }

    private void initData() {
        conversationId = getIntent().getLongExtra("conversation_id", 0);
        List<MessageInfo> buddyFoundInfos = MessageLogManager.getInstance()
                .getMessageInfosByConversationIdAndType(conversationId);

        maAdapter = new BuddyFoundListAdapter(BuddyFoundListActivity.this, buddyFoundInfos);
        mListView.setAdapter(maAdapter);
        mListView.setOnItemLongClickListener(maAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buddy_found_list);
        findViews();
    }

    @Override
    protected void onResume() {
        LoggerUtil.d("GEN", TAG, "onResume", null);
        super.onResume();

        initData();
        if (!isGettingUnreadMsg) {
            new UnReadMsgFetchTask().execute();
        }

        // 增加监听
        MessageManager.getInstance().setOnNotify(this);
        ImImageShareManager.getInstance().setOnNotify(this);
        FileTransMsgManager.getInstance().setOnNotify(this);

        // 刷新数据完成后跳到最下面
        mListView.setSelection(maAdapter.getCount());
    }

	@Override
    protected void onPause() {
        LoggerUtil.d("GEN", TAG, "onPause", null);

        // 取消注册监听
        MessageManager.getInstance().cleanOnNotify();
        ImImageShareManager.getInstance().cleanOnNotify();
        FileTransMsgManager.getInstance().cleanOnNotify();

        super.onPause();
    }

    /**
     * 点击返回键清空未读消息
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MessageLogManager.getInstance().setAllMsgReadedByConversationId(conversationId);
        MessageLogManager.getInstance().checkMessageAndDelConversation(conversationId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.buddy_found_back:
            MessageLogManager.getInstance().setAllMsgReadedByConversationId(conversationId);
            MessageLogManager.getInstance().checkMessageAndDelConversation(conversationId);
            finish();
            break;
        default:
            break;

        }
    }
    
    /**
     * 设置未读消息个数
     */
    public void setMsgUnreadCountTextView() {
        LoggerUtil.d("IM", TAG, "setMsgUnreadCountTextView", " mUnreadMsgCount:" + mUnreadMsgCount);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUnreadMsgCount > 0) {
                    tvMsgUnreadCount.setVisibility(View.VISIBLE);
                    if (mUnreadMsgCount < 100) {
                        tvMsgUnreadCount.setText(String.valueOf(mUnreadMsgCount));

                    } else {
                        tvMsgUnreadCount.setText("...");
                    }
                } else {
                    tvMsgUnreadCount.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * 增加未读消息个数
     */
    public void addOneUnreadMsgAddShowCount() {

        mUnreadMsgCount++;
        setMsgUnreadCountTextView();
    }

    public class UnReadMsgFetchTask extends AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... unuse) {
            isGettingUnreadMsg = true;
            mUnreadMsgCount = MessageLogManager.getInstance().getUnReadableMsgCountExclude(conversationId);
            return 0l;
        }

        @Override
        protected void onPostExecute(Long result) {
            isGettingUnreadMsg = false;
            setMsgUnreadCountTextView();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onNewMessage(Object newMessage) {
        MessageInfo messageInfo = (MessageInfo) newMessage;
        LoggerUtil.d("IM", TAG, "onNewMessage", "messageInfo=" + messageInfo);
        if (messageInfo == null) {
            return;
        }

        // 未读字数累加 当前会话不增加未读消息的个数
        if (conversationId != messageInfo.getConversationId()) {
            addOneUnreadMsgAddShowCount();
        }
    }

    @Override
    public void onNotify(Object parameter) {}

    @Override
    public void onSendFailed(Object message) {

    }

    @Override
    public void onPlayFinished(boolean playResult) {

    }

    @Override
    public void updateProgress(Object message) {

    }

    @Override
    public void onParticipantChange(long conversationId, String addString, String quitString) {

    }

}
