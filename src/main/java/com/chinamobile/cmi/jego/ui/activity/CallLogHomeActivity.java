/*
 * Hosts two child screens inside one frame through the group's LocalActivityManager: id "0" runs
 * CallLogActivity and id "1" runs CallLogMissedActivity. The current id is the shared tab state,
 * and it decides tab backgrounds, whether the clear button shows, which logs the confirm dialog
 * deletes and which analytics events are sent. Content observers on the system call log and the
 * app call table re-run ContactManager's query, and ContactManager reports the missed-call badge
 * count back through setMissedCall. A network bar is refreshed in onResume and by internal
 * broadcasts, and tapping it restarts login. Unread missed calls are cleared when the missed tab
 * is opened, when the screen is unlocked while this screen is in front, or when it stops with a
 * launcher on top.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.calls.ClearMissedCallsService;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.List;

/**
 * Implements RefreshMissedCall so ContactManager can push the missed-call count; the callback is
 * registered in onCreate and unregistered in onDestroy.
 */
public class CallLogHomeActivity extends ActivityGroup implements View.OnClickListener, ContactManager.RefreshMissedCall
{
    
    private static final String TAG = "CallLogHomeActivity";
    /**
     * Created in registerNetReceiver and kept so that onDestroy can unregister the same instance.
     */
    private NetStateChangeReceiver mNetStateChangeReceiver;
    
    private ViewGroup mFrame;
    private TextView calllogAll, calllogMissed;
    private LinearLayout.LayoutParams contentViewLayoutParams;
    /**
     * Owns the embedded child activities; its getCurrentId, "0" or "1", is the tab state read by
     * onResume, the clear button, the delete dialog and the analytics calls.
     */
    private LocalActivityManager activityManager;
    private LinearLayout mNetStateLinearLayout;
    private TextView mNetStateTextView, mMissedCallTextView;
    private ImageView mNetStateImageView;
    /**
     * One observer instance serves both call-log URIs, so a single unregister call in onDestroy
     * removes both registrations.
     */
    private CallLogObserver callContent;//对 呼叫记录数据库进行观察
    private Button mClearButton;
    // 是否是前台activity
    private boolean mIsForegroundActivity = false;
    
    /**
     * 监听手机解屏幕用的广播接收器
     */
    private BroadcastReceiver mUnLockScreenReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LoggerUtil.d("GRP", TAG, "onCreate", "onCreate");
        setContentView(R.layout.call_log_container);
        registerNetReceiver();
        initialViews();
        
        //初始化默认视图
        contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        activityManager = getLocalActivityManager();
        // The frame holds only the decor view of the child being shown, so it is emptied before a
        // child is added.
        mFrame.removeAllViews();
        Intent intent = new Intent();
        intent.setClass(CallLogHomeActivity.this, CallLogActivity.class);
        intent.putExtra("key_view", "contact_list");
        // Starting under id "0" makes the default view CallLogActivity, and the decor view of the
        // child's window is what gets placed in the frame.
        View view = activityManager.startActivity("0", intent).getDecorView();
        mFrame.addView(view, contentViewLayoutParams);
        //监听数据的变化刷新界面
        callContent = new CallLogObserver(this, new Handler());
        // notifyForDescendants is false, so only changes reported on these exact URIs reach the
        // observer.
        this.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, callContent);
        this.getContentResolver().registerContentObserver(RCSTables.TCallLog.CONTENT_URI, false, callContent);
        // The callback is registered before the first query is started.
        ContactManager.getInstance().registerMissedCall_CallBack(this);
        ContactManager.getInstance().startQuery();
        // Registered last; onDestroy null-checks this receiver before unregistering it.
        registerUnLockScreenSReceiver();
    }
    
    @Override
    public void setMissedCall(int count)
    {
        this.setMissedCallNumber(count);
    }
    
    private void setMissedCallNumber(int missedNumebr)
    {
        // Badge rule: a count of 0 hides the badge, a count above Const.MAX_MISSED_NUMBER shows
        // "...", and any other count is shown as its number.
        if (missedNumebr == 0)
        {
            mMissedCallTextView.setVisibility(View.GONE);
        }
        else
        {
            mMissedCallTextView.setVisibility(View.VISIBLE);
            if (missedNumebr > Const.MAX_MISSED_NUMBER)
            {
                mMissedCallTextView.setText("...");
            }
            else
            {
                mMissedCallTextView.setText(String.valueOf(missedNumebr));
            }
        }
    }
    
    private void setClearButtonVisibility()
    {
        String currentId = activityManager.getCurrentId();
        // The flag is true only while the missed tab "1" is current, so the count matches the list
        // on screen. INVISIBLE, unlike GONE, keeps the button's space in the layout.
        int calllogNumer = ContactManager.getInstance().getCallLogCount("1".equals(currentId));
        if (calllogNumer == 0)
        {
            mClearButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            mClearButton.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        mIsForegroundActivity = true;
        // Re-applies the tab backgrounds for whichever child is current, because the group may
        // come back with either tab active.
        String currentId = activityManager.getCurrentId();
        if ("0".equals(currentId))
        {
            calllogAll.setBackgroundResource(R.drawable.all_cn_an);
            calllogMissed.setBackgroundResource(R.drawable.all_right_cn);
        }
        else if ("1".equals(currentId))
        {
            calllogAll.setBackgroundResource(R.drawable.all_cn);
            calllogMissed.setBackgroundResource(R.drawable.all_cn_right_an);
        }
        //如果删除后，隐藏
        setClearButtonVisibility();
        
        // 恢复引导
        if (null != RCSApplication.mHomeActivty)
        {
            if (RCSApplication.mHomeActivty.getGuideBarVisibity() != View.VISIBLE)
            {
                RCSApplication.mHomeActivty.setGuideBarVisibity(View.VISIBLE);
            }
        }
        
        // When the network is unavailable, the fail reason picks the bar text. -1 hides the bar, 0
        // shows the network-unavailable text, 3 shows connecting, and 4 or 6 show disconnected.
        // Any other code leaves the bar as it was. NetStateChangeReceiver uses the same mapping.
        if (ConnectManager.getInstance().isNetAvailable())
        {
            mNetStateLinearLayout.setVisibility(View.GONE);
            
        }
        else
        {
            int failReason = ConnectManager.getInstance().getFailReason();
            switch (failReason)
            {
                case -1:
                    mNetStateLinearLayout.setVisibility(View.GONE);
                    break;
                case 0:
                    mNetStateTextView.setText(getString(R.string.network_unavailable));
                    mNetStateLinearLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mNetStateTextView.setText(getString(R.string.server_connecting));
                    mNetStateLinearLayout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                case 6:
                    mNetStateTextView.setText(getString(R.string.server_disconnected));
                    mNetStateLinearLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        mIsForegroundActivity = false;
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Runs only when unread missed calls exist. The top task's top activity is checked, and if
        // its class name contains "launcher" in any case, all missed calls are cleared as the user
        // leaves for the home screen.
        if (!ContactManager.getInstance().isUnreadMissedCallEmpty())
        {
            // "activity" is the value of Context.ACTIVITY_SERVICE, and getRunningTasks(1) returns
            // at most the single top task.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager)getSystemService("activity")).getRunningTasks(1);
            if (null != runningTaskInfos && !runningTaskInfos.isEmpty())
            {
                String runingAct = runningTaskInfos.get(0).topActivity.getClassName();
                LoggerUtil.d("GRP", TAG, "onPause()", "[runingAct:" + runingAct + "]");
                if (runingAct.toLowerCase().contains("launcher"))
                {
                    ClearMissedCallsService.clearAllMissedCall();
                }
            }
            else
            {
                LoggerUtil.d("GRP", TAG, "onPause()", "[runningTaskInfos is null]");
            }
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Undoes each registration made in onCreate before calling super. The unlock receiver
        // field is nulled so that it cannot be unregistered twice.
        ContactManager.getInstance().unregisterMissedCall_CallBack(this);
        unRegNetReceiver();
        if (callContent != null)
        {
            this.getContentResolver().unregisterContentObserver(callContent);
        }
        if (null != mUnLockScreenReceiver)
        {
            this.unregisterReceiver(mUnLockScreenReceiver);
            mUnLockScreenReceiver = null;
        }
        super.onDestroy();
    }
    
    private void initialViews()
    {
        mFrame = (ViewGroup)findViewById(R.id.calllog_frame);
        
        calllogAll = (TextView)findViewById(R.id.calllog_all_layout);
        // The "all" tab starts in the highlighted text color to match the default child "0".
        calllogAll.setTextColor(getResources().getColor(R.color.contact_title_text_color_foucs));
        calllogMissed = (TextView)findViewById(R.id.calllog_missed_layout);
        
        mNetStateLinearLayout = (LinearLayout)findViewById(R.id.calllog_netState);
        mNetStateTextView = (TextView)findViewById(R.id.calllog_netStateTextView);
        mMissedCallTextView = (TextView)findViewById(R.id.tv_missed_call_number);
        mClearButton = (Button)findViewById(R.id.btn_clear);
        
        // The confirm dialog is shown first, then an analytics event is sent for whichever tab is
        // current; no event is sent if no child is current.
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                deleteCalllogDialog();
                //统计
                String currentId = activityManager.getCurrentId();
                if ("0".equals(currentId))
                {
                    AnalysisManager.getInstance().sendAnalysisEvent("callrecordall", "btn_callrecordall_clear");
                }
                else if ("1".equals(currentId))
                {
                    AnalysisManager.getInstance().sendAnalysisEvent("callrecordmissed", "btn_callrecordmissed_clear");
                }
            }
        });
        
        mNetStateLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Reasons 4 and 5 restart follow login in relogin mode. Reason 6 does a normal
                // login with country code plus phone number when isHasLoginedAccount is empty, for
                // example "852" and "12345678" give the account "85212345678"; otherwise it uses
                // follow login.
                int restrainReason = ConnectManager.getInstance().getFailReason();
                if (restrainReason == 4 || restrainReason == 5)
                {
                    ConfigurationManager.setReloginMode(true);
                    LoginLogic.getInstance().startFollowLogin();
                }
                if (restrainReason == 6)
                {
                    String lastAccount = LoginLogic.getInstance().isHasLoginedAccount();
                    String account = "";
                    
                    if (TextUtils.isEmpty(lastAccount))
                    {
                        ConfigurationManager.setReloginMode(true);
                        String userContrycode = LoginLogic.getInstance().getCountryCode();
                        String userName = LoginLogic.getInstance().getPhoneNumber();
                        account = userContrycode + userName;
                        String password = LoginLogic.getInstance().getPassword();
                        LoginLogic.getInstance().startNormalLogin(CallLogHomeActivity.this, account, password, userContrycode);
                    }
                    else
                    {
                        LoginLogic.getInstance().startFollowLogin();
                    }
                }
                
                // For every reason, including ones with no login action, the stored reason is
                // reset to -1 and a net-state broadcast with 0 is sent.
                ConnectManager.getInstance().setFailReason(-1);
                ClientManager.getInstance().sendNetStateBroad(0);
            }
        });
        
        calllogAll.setOnClickListener(this);
        calllogMissed.setOnClickListener(this);
        
    }
    
    @Override
    public void onClick(View v)
    {
        try
        {
            // The child being replaced is told its window has focus before the frame is emptied.
            if (this.getCurrentActivity() != null)
            {
                this.getCurrentActivity().onWindowFocusChanged(true);
            }
            mFrame.removeAllViews();
            Intent intent = new Intent();
            View view = null;
            // Both tabs are made clickable again and then the chosen one is disabled, so tapping
            // the active tab does nothing until the other tab is picked.
            calllogAll.setClickable(true);
            calllogMissed.setClickable(true);
            switch (v.getId())
            {
                case R.id.calllog_all_layout:
                    calllogAll.setClickable(false);
                    //我要修改字体颜色和背景颜色
                    calllogAll.setBackgroundResource(R.drawable.all_cn_an);
                    calllogMissed.setBackgroundResource(R.drawable.all_right_cn);
                    calllogAll.setTextColor(getResources().getColor(R.color.contact_title_text_color_foucs));
                    calllogMissed.setTextColor(getResources().getColor(R.color.contact_title_text_color));
                    intent.setClass(CallLogHomeActivity.this, CallLogActivity.class);
                    intent.putExtra("key_view", "contact_list");
                    view = activityManager.startActivity("0", intent).getDecorView();
                    break;
                
                case R.id.calllog_missed_layout:
                    calllogMissed.setClickable(false);
                    //我要修改字体颜色和背景颜色
                    calllogMissed.setBackgroundResource(R.drawable.all_cn_right_an);
                    calllogAll.setBackgroundResource(R.drawable.all_cn);
                    calllogAll.setTextColor(getResources().getColor(R.color.contact_title_text_color));
                    calllogMissed.setTextColor(getResources().getColor(R.color.contact_title_text_color_foucs));
                    intent.setClass(CallLogHomeActivity.this, CallLogMissedActivity.class);
                    
                    // The missed child gets id "1" and no extras. Opening it clears the unread
                    // missed calls when there are any.
                    view = activityManager.startActivity("1", intent).getDecorView();
                    if (!ContactManager.getInstance().isUnreadMissedCallEmpty())
                    {
                        ClearMissedCallsService.clearAllMissedCall();
                    }
                    break;
            }
            
            // view stays null if the click came from neither tab, and the frame is then left
            // empty.
            if (view != null)
            {
                mFrame.addView(view, contentViewLayoutParams);
            }
            
            // Recomputed after the switch because the log count depends on which tab is current.
            setClearButtonVisibility();
        }
        catch (Exception e)
        {
            // Any exception is logged and swallowed, so the tab styling may already be partly
            // changed.
            LoggerUtil.e("GRP", TAG, "onChildClicked()", "exception catched:" + e.getMessage());
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        LoggerUtil.d("GRP", TAG, "onKeyDown", "int keyCode:" + keyCode);
        // Back and Menu go to the parent activity hosting this group; all other keys get the
        // default handling.
        return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) ? getParent().onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }
    
    private void registerNetReceiver()
    {
        mNetStateChangeReceiver = new NetStateChangeReceiver();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.chinamobile.cmi.jego.server_busy");
        filter.addAction("com.chinamobile.cmi.jego.no_available_network");
        filter.addAction("com.chinamobile.cmi.jego.network_resume");
        // Passing Const.PERMISSION_INTERNAL_BROADCAST means only senders that hold that permission
        // are delivered here.
        super.registerReceiver(mNetStateChangeReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
    }
    
    public void unRegNetReceiver()
    {
        if (mNetStateChangeReceiver != null)
        {
            super.unregisterReceiver(mNetStateChangeReceiver);
        }
    }
    
    /**
     * 广播接受者，接受连接服务器的广播
     * 
     */
    private class NetStateChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Of the three actions in the filter, only network_resume and no_available_network
            // change the bar here.
            String action = intent.getAction();
            if ("com.chinamobile.cmi.jego.network_resume".equals(action))
            {
                mNetStateLinearLayout.setVisibility(View.GONE);
            }
            else if ("com.chinamobile.cmi.jego.no_available_network".equals(action))
            {
                // The reason comes from the "network_restrain_reason" extra; when it is absent the
                // default -1 hides the bar.
                int failReason = intent.getIntExtra("network_restrain_reason", -1);
                switch (failReason)
                {
                    case -1:
                        mNetStateLinearLayout.setVisibility(View.GONE);
                        break;
                    case 0:
                        mNetStateLinearLayout.setVisibility(View.VISIBLE);
                        mNetStateTextView.setText(getResources().getText(R.string.network_unavailable));
                        break;
                    case 3:
                        mNetStateLinearLayout.setVisibility(View.VISIBLE);
                        mNetStateTextView.setText(getResources().getText(R.string.server_connecting));
                        break;
                    case 4:
                    case 6:
                        mNetStateLinearLayout.setVisibility(View.VISIBLE);
                        mNetStateTextView.setText(getResources().getText(R.string.server_disconnected));
                        break;
                }
            }
        }
    }
    
    public void deleteCalllogDialog()
    {
        RCSAlertDialog.Builder builder = new RCSAlertDialog.Builder(this);
        builder.setPositiveButtonBg(R.drawable.d_dialog_button_positive);
        builder.setNegativeButtonBg(R.drawable.d_dialog_button_negative);
        // The negative button, labelled with im_OK, does the deletion, and the positive button,
        // labelled with no, cancels. What is deleted depends on the current tab: "0" deletes all
        // call logs and "1" deletes missed call logs.
        builder.setMessage(R.string.clear_call_log_confirm).setNegativeButton(R.string.im_OK, new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String currentId = activityManager.getCurrentId();
                if ("0".equals(currentId))
                {
                    AnalysisManager.getInstance().sendAnalysisEvent("callrecordall", "btn_callrecordall_clearconfirm");
                    ContactManager.getInstance().deleteCallLogs();
                }
                else if ("1".equals(currentId))
                {
                    AnalysisManager.getInstance().sendAnalysisEvent("callrecordmissed", "btn_callrecordmissed_clearconfirm");
                    ContactManager.getInstance().deleteMissCallLogs();
                }
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.no, new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String currentId = activityManager.getCurrentId();
                if ("0".equals(currentId))
                {
                    AnalysisManager.getInstance().sendAnalysisEvent("callrecordall", "btn_callrecordall_clearcancel");
                }
                else if ("1".equals(currentId))
                {
                    AnalysisManager.getInstance().sendAnalysisEvent("callrecordmissed", "btn_callrecordmissed_clearcancel");
                }
                dialog.dismiss();
            }
        }).create().show();
    }
    
    /**
     * 注册接收手机解屏幕广播的接收器
     */
    private void registerUnLockScreenSReceiver()
    {
        mUnLockScreenReceiver = new UnLockScreenReceiver();
        IntentFilter filter = new IntentFilter();
        // ACTION_USER_PRESENT is sent when the user unlocks the device.
        filter.addAction(Intent.ACTION_USER_PRESENT);
        super.registerReceiver(mUnLockScreenReceiver, filter);
    }
    
    /**
     * 
     * 接收手机解屏幕广播的接收器
     */
    private class UnLockScreenReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Clears missed calls on unlock only if this screen is in front and unread missed
            // calls exist.
            if (mIsForegroundActivity && !ContactManager.getInstance().isUnreadMissedCallEmpty())
            {
                ClearMissedCallsService.clearAllMissedCall();
            }
        }
    }
    
    /**
     * The Handler passed in is created in onCreate on the main thread, so onChange runs there and
     * may touch the clear button. Each change re-runs the ContactManager query and then updates
     * the button.
     */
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
            ContactManager.getInstance().startQuery();
            setClearButtonVisibility();
        }
    }
    
}
