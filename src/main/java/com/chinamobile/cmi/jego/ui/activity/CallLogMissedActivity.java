/*
 * Shows the missed calls returned by ContactManager.getMissedCallLogs in a ListView through a
 * CallLogAdapter. The adapter is bound once to mMissedCallLogs, and refreshDatas refills that same
 * list in place and toggles an empty-state view. Refresh happens on every resume and whenever
 * either call-log URI reports a change.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.widget.CallLogAdapter;

import java.util.ArrayList;
import java.util.List;

public class CallLogMissedActivity extends SkinableActivity
{
    private ListView mList = null;
    private CallLogObserver callContent;
    private LinearLayout noCallLogLayout;
    private CallLogAdapter mAdapter = null;
    /**
     * The adapter keeps this exact list instance, so refreshDatas must clear and refill it rather
     * than assign a new list, or notifyDataSetChanged would show stale rows.
     */
    private ArrayList<CallLogBean> mMissedCallLogs = new ArrayList<CallLogBean>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_missed);
        mList = (ListView)findViewById(R.id.calllog_missedview);
        //监听ContentProvider的变化，刷新界面
        callContent = new CallLogObserver(this, new Handler());
        this.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, callContent);
        this.getContentResolver().registerContentObserver(RCSTables.TCallLog.CONTENT_URI, false, callContent);
        initAdapter();
        // Looked up after initAdapter but before the first refreshDatas, which runs in onResume
        // and needs this view.
        noCallLogLayout = (LinearLayout)findViewById(R.id.missed_calllog_no_data_view);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // 恢复引导
        if (null != RCSApplication.mHomeActivty)
        {
            if (RCSApplication.mHomeActivty.getGuideBarVisibity() != View.VISIBLE)
            {
                RCSApplication.mHomeActivty.setGuideBarVisibity(View.VISIBLE);
            }
        }
        refreshDatas();
    }
    
    private void refreshDatas()
    {
        List<CallLogBean> missedCallLogs = ContactManager.getInstance().getMissedCallLogs();
        // A null or empty result shows the empty view; a null result also leaves the list empty
        // after the clear.
        if (null == missedCallLogs || missedCallLogs.isEmpty())
        {
            noCallLogLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            noCallLogLayout.setVisibility(View.GONE);
        }
        mMissedCallLogs.clear();
        if (null != missedCallLogs)
        {
            mMissedCallLogs.addAll(missedCallLogs);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    private void initAdapter()
    {
        mAdapter = new CallLogAdapter(this, mMissedCallLogs);
        mList.setAdapter(mAdapter);
        // The adapter handles both taps and long presses on rows.
        mList.setOnItemClickListener(mAdapter);
        mList.setOnItemLongClickListener(mAdapter);
    }
    
    @Override
    protected void onDestroy()
    {
        if (callContent != null)
        {
            this.getContentResolver().unregisterContentObserver(callContent);
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back and Menu go to the hosting group activity; all other keys get the default handling.
        return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) ? getParent().onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }
    
    private class CallLogObserver extends ContentObserver
    {
        
        public CallLogObserver(Context context, Handler handler)
        {
            super(handler);
        }
        
        @Override
        public boolean deliverSelfNotifications()
        {
            return super.deliverSelfNotifications();
        }
        
        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            // Reloads the list whenever the system call log or the app call table reports a
            // change.
            refreshDatas();
        }
    }
    
}
