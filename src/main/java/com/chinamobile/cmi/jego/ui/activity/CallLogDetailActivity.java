/*
 * Shows the call history for one phone number, filtered to missed calls or to all other calls
 * depending on how it was opened, with a header for the matching contact or stranger. onResume
 * reads the number from the intent, loads the log list and rebuilds the header and action icons
 * through RefreshData. Capability lookups for that number's phones go out through AbilityManager,
 * and the results come back in onstartSearchFinish. A call-log content observer, a broadcast
 * receiver and the client status callbacks keep the list and icons current, and each must be
 * released in onDestroy.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityNotifyListener;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.ParamType;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.view.FunctionIconInfo;
import com.chinamobile.cmi.jego.ui.widget.CallLogDetailAdapter;
import com.chinamobile.cmi.jego.util.DateUtil;
import com.chinamobile.cmi.jego.util.Logger;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallLogDetailActivity extends SkinableActivity implements View.OnClickListener, AbilityNotifyListener, 
        ClientManager.StatusCallBack
{
    private static final String TAG = "CallLogDetailActivity";

    private ImageView mHead;
    
    private TextView mName;

    private TextView mNumber;

    private TextView mTitle;

    private FunctionIconInfo mFunctionIcon;
    
    private ListView mListView;
    
    private CallLogDetailAdapter mAdapter;

    private AbilityManager mAbilityManager;
    
    /**
     * Number whose history is shown; set from the "key_calllog" extra in onResume and used by
     * every lookup below.
     */
    private String mCurrNumber;

    /**
     * Phone bound to the function icons; rebuilt by RefreshData and replaced when a capability
     * result matches the current number.
     */
    private Phone mCurrPhone;

    private String mCurrContactName;

    private ContactInfo mCurrContact;

    private int mCallCount;

    private long mDate;

    /**
     * True when onNewIntent was asked to count a repeated call for the same entry; cleared if the
     * stored date is not today.
     */
    private boolean mFlag = false;

    private static final boolean VALUE_FROM_CALLSCREEN = false;

    private boolean mIsMissedCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.v("CallLogDetailActivityonCreate access!");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_detail);
        initialViews();
        // Observer callbacks are posted through this Handler, so RefreshData and adapter updates
        // run on the main thread.
        callContent = new CallLogObserver(this, new Handler());
        // Both the system call log and the app's own call table are watched; a change in either
        // reloads the header and the list.
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, callContent);
        getContentResolver().registerContentObserver(RCSTables.TCallLog.CONTENT_URI, false, callContent);
        initReceiver();
        mAbilityManager = AbilityManager.getInstance(getApplicationContext());
        // Registering here pairs with clearing the callback in onDestroy, so the client manager
        // does not keep calling into a destroyed activity.
        ClientManager.getInstance().setStatusCallBack(this);
        getDetailItems();
    }
    
    private void initialViews()
    {
        mTitle = (TextView)findViewById(R.id.calllog_detail_title);
        // Missed-call mode changes the title here and, through mIsMissedCall, which query
        // getDetailItems runs.
        if (getIntent().getBooleanExtra("key_missedCall_flag", false))
        {
            mTitle.setText(R.string.missed_call_record);
            mIsMissedCall = true;
        }
        mHead = (ImageView)findViewById(R.id.calllog_detail_head);
        mName = (TextView)findViewById(R.id.calllog_detail_name);
        findViewById(R.id.tv_recent_calls).setOnClickListener(this);
        findViewById(R.id.add_to_contact).setOnClickListener(this);
        findViewById(R.id.show_more).setOnClickListener(this);
        mNumber = (TextView)findViewById(R.id.calllog_detail_number);
        mFunctionIcon = (FunctionIconInfo)findViewById(R.id.three_function_icon);
        mListView = (ListView)findViewById(R.id.calllog_detail_listview);
        // The adapter starts with no rows; the list is filled by onResume or addCallLogItems.
        mAdapter = new CallLogDetailAdapter(this, null);
        mListView.setAdapter(mAdapter);
    }
    
    private ArrayList<CallLogBean> calllogs = new ArrayList<CallLogBean>();
    /**
     * Once true, later list reloads show every entry instead of the first ONE_SCREEN_NUMBER.
     */
    private boolean showAllClicked = false;
    /**
     * Replaces calllogs with a fresh query for mCurrNumber; it does not touch the adapter, so
     * callers must push the list themselves.
     */
    private void getDetailItems()
    {
        if (mIsMissedCall)
        {
            calllogs = ContactManager.getInstance().getMissedCallLogsByNumber(mCurrNumber);
        }
        else
        {
            calllogs = ContactManager.getInstance().getNotMissedCallLogs(mCurrNumber);
        }
    }

    /**
     * Pushes calllogs into the adapter, capped at one screen until "show more" is pressed. For
     * example, 8 entries with showAllClicked false show rows 0 to 4 and reveal the show-more bar;
     * after the click all 8 are shown.
     */
    private void addCallLogItems()
    {
        if(showAllClicked)
        {
            mAdapter.setDatas(calllogs);
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            if(calllogs.size() > ONE_SCREEN_NUMBER)
            {
                 // Show only the first entries and offer a "show more" button
                 mAdapter.setDatas(calllogs.subList(0, ONE_SCREEN_NUMBER));
                 mAdapter.notifyDataSetChanged();
                 findViewById(R.id.show_more_bg).setVisibility(View.VISIBLE);
            }
            else
            {
                mAdapter.setDatas(calllogs);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    private static final int ONE_SCREEN_NUMBER = 5;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Carries the result of the previous launch so the extras can be reused when this intent
        // brings none.
        mFlag = intent.getBooleanExtra("key_calllog_detail_flag", false);
        Bundle extras = intent.getExtras();
        String nowDate = DateUtil.getTodayTime(System.currentTimeMillis());
        String HistroyDate = DateUtil.getTodayTime(mDate);
        // An intent with no extras, or one marked as a repeat, takes over the old intent's extras,
        // so the number and date that onResume reads stay the same.
        if (extras == null || mFlag)
        {
            intent.replaceExtras(getIntent().getExtras());
        }
        setIntent(intent);
        // getTodayTime formats both timestamps the same way, so unequal strings mean the stored
        // call was not made today and is not counted as a repeat.
        if (!HistroyDate.equals(nowDate))
        {
            mFlag = false;
        }
        if (mFlag)
        {
            // Increments the stored count and writes it back into the new intent; for example, a
            // stored count of 3 becomes 4 for the next screen that reads it.
            mCallCount = (Integer)intent.getSerializableExtra("key_calllog_count");
            mCallCount++;
            intent.putExtra("key_calllog_count", mCallCount);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Capability listener is attached only while visible; onStop removes it.
        mAbilityManager.addNotifyListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mAbilityManager.removeNotifyListner(this);
    }
    
    @Override
    protected void onResume()
    {
        LoggerUtil.d("CALL", TAG, "onResume()", "[onResume access!]");
        super.onResume();
        
        Intent fromIntent = getIntent();
        if (fromIntent != null)
        {
            // Values are read on every resume because onNewIntent may have swapped the intent.
            mCurrNumber = fromIntent.getStringExtra("key_calllog");
            mDate = fromIntent.getLongExtra("key_calllog_date", 0);
            mCurrContactName = fromIntent.getStringExtra("key_calllog_cur_contact_name");
        }
        getDetailItems();
        // Here the full list goes to the adapter with no one-screen cap; the cap applies only in
        // addCallLogItems.
        mAdapter.setDatas(calllogs);
        mAdapter.notifyDataSetChanged();
        RefreshData();
    }
    
    /**
     * Rebuilds the header and picks mCurrPhone: the saved contact's phone matching the number,
     * else a stored stranger phone, else a new stranger Phone; then starts capability searches for
     * those numbers.
     */
    private void RefreshData()
    {
        mCurrPhone = null;
        mCurrContact = ContactManager.getInstance().getOlderVersionContactInfoByNumber(mCurrNumber);
        if (mCurrContact == null)
        {
            // An empty ContactInfo stands in for "no contact" so the later getId checks need no
            // null handling.
            mCurrContact = new ContactInfo();
        }
        Drawable headDrawable = UIUtity.getHeadeImage(mCurrContact,false);
        String name = mCurrNumber;
        // An id of -1 or 0 is treated as "not a saved contact": the number becomes the name and
        // the add-to-contact button is offered.
        if(mCurrContact.getId() == -1 || mCurrContact.getId() == 0)
        {
            mNumber.setVisibility(View.INVISIBLE);
            findViewById(R.id.add_to_contact).setVisibility(View.VISIBLE);   
            headDrawable = getResources().getDrawable(R.drawable.d_contact_detail_head);
        }
        else
        {
            mNumber.setVisibility(View.VISIBLE);
            name = mCurrContact.getName();
            mCurrContactName = name ;
            findViewById(R.id.add_to_contact).setVisibility(View.GONE);
            mNumber.setText(mCurrNumber);
        }
        
        if(name.equalsIgnoreCase("Anonymous@Anonymous.invalid"))
        {
            mName.setText(getString(R.string.call_anonymous));
        }
        else
        {
            mName.setText(name);
        }
        
        mHead.setImageDrawable(headDrawable);
        
        // Blacked contacts skip the phone-list scan, so their mCurrPhone comes from the stranger
        // fallback below.
        if(mCurrContact != null && mCurrContact.getId() != -1
                && !mCurrContact.isBlacked())
        {
            List<Phone> phones = ContactManager.getInstance().getPhoneListByContactId(mCurrContact.getId());
            List<String> phonelist = new ArrayList<String>();
            String standardNum = ValidateUtil.getNumberStandard(mCurrNumber);
            if(phones != null && phones.size() > 0)
            {
                for(Phone phone : phones)
                {
                    phonelist.add(phone.getNumber());
                    // A phone matches on its raw number or on its RCS number against the
                    // standardized form; if several match, the last one in the list wins.
                    if(phone.getNumber().equals(mCurrNumber) ||
                            phone.getRCSNumber().equals(standardNum))
                    {
                        mCurrPhone = phone;
                    }
                }
                // All of the contact's numbers are searched, not only the one shown.
                updateRCSEAbility(phonelist);
            }
        }
        
        // Reached when no contact phone matched, including for strangers and blacked contacts.
        if(mCurrPhone == null)
        {
            mCurrPhone = ContactManager.getInstance().getPhoneByNumIncStranger(mCurrNumber);
            if(mCurrPhone == null)
            {
                mCurrPhone = new Phone();
                mCurrPhone.setNumber(mCurrNumber);
                mCurrPhone.setStranger(true);
            }
            List<String> phonelist = new ArrayList<String>();
            phonelist.add(mCurrNumber);
            updateRCSEAbility(phonelist);
        }
        mFunctionIcon.setPhone(mCurrPhone);
        mFunctionIcon.setContactName(mCurrContactName);
        mFunctionIcon.updateIconStatus();
        
    }
    
    private BroadcastReceiver loadBudFinishReceiver;
    
    private void initReceiver()
    {
        loadBudFinishReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Only icon-change broadcasts touch the head image; the blacklist broadcast falls
                // through to the icon refresh below.
                if(intent.getAction().equals("com.chinamobile.cmi.jego.icon_change"))
                {
                    if (mCurrContact != null)
                    {
                        String buddyUri = (String)intent.getSerializableExtra("BuddyIconChange");
                        String buddyNumber = URIHelper.parseUriPhoneNumber(buddyUri);
                        List<Phone> phones =
                            ContactManager.getInstance().getPhoneListByContactId(mCurrContact.getId());
                        
                        for (Phone phone : phones)
                        {
                            String tempNum = phone.getRCSNumber();
                            Log.d("CallLogDetailActivity", "onstartSearchFinish tempNum :" + tempNum);
                            // The head is redrawn only when the changed buddy is one of this
                            // contact's numbers; the contact is reloaded first so the new icon is
                            // picked up.
                            if(buddyNumber.equals(tempNum))
                            {
                                updateDateAfterSearchFinish();
                                mHead.setImageDrawable(UIUtity.getHeadeImage(mCurrContact, false));  
                                break;
                            }
                        }
                    }
                }
                // Every received broadcast triggers an icon refresh through the handler, covering
                // blacklist changes.
                mHandler.sendEmptyMessage(0);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.chinamobile.cmi.jego.add_black_finish");
        filter.addAction("com.chinamobile.cmi.jego.icon_change");
        if (loadBudFinishReceiver != null)
        {
            // Requiring the internal permission limits delivery to senders that hold it.
            registerReceiver(loadBudFinishReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }
    
    /**
     * Reloads mCurrContact by id, keeping the old object if the lookup returns null.
     */
    private void updateDateAfterSearchFinish()
    {
        ContactInfo contact = ContactManager.getInstance().getContactInfoById(mCurrContact.getId(), this);
        if (contact != null)
        {
            mCurrContact = contact;
        }
    }
    
    /**
     * Message 0 reapplies the current phone and name to the function icons; it is posted from
     * broadcasts and from capability results.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            LoggerUtil.d("CALL", TAG, "handleMessage()", "[handleMessage access!]");
            if(msg.what==0)
            {
                LoggerUtil.i("CALL", TAG, "handleMessage()", 
                        "[mCurrContact.isBlacked():" + mCurrContact.isBlacked() + "]");
                                
                mFunctionIcon.setPhone(mCurrPhone);
                mFunctionIcon.setContactName(mCurrContactName);
                mFunctionIcon.updateIconStatus();
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        Logger.v("CallLogDetailActivityonClick access!");
        switch (v.getId())
        {
        case R.id.tv_recent_calls:
            finish();
            break;
        case R.id.add_to_contact:
            UIUtity.addContactDialog(this, mCurrNumber);
            break;
            
        case R.id.show_more:
            // The flag must be set before addCallLogItems so it shows the full list; later
            // observer reloads also keep the full list.
            showAllClicked = true;
            addCallLogItems();
            findViewById(R.id.show_more_bg).setVisibility(View.GONE);  
            break;
        default:
            break;
        }
    }

    private CallLogObserver callContent;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ClientManager.getInstance().setStatusCallBack(null);
        if (callContent != null)
        {
            // A single unregister removes this observer from both URIs it was registered on.
            getContentResolver().unregisterContentObserver(callContent);
        }
        if (loadBudFinishReceiver != null)
        {
            unregisterReceiver(loadBudFinishReceiver);
            loadBudFinishReceiver = null;
        }
    }
    
    /**
     * Decides which numbers need a capability search based on the RCS framework type: 0 searches
     * nothing, 1 searches all given numbers, 2 depends on whether the presence module is
     * available.
     */
    private void updateRCSEAbility(List<String> phonelist)
    {
        LoggerUtil.d("CALL", TAG, "updateRCSEAbility()", "");
        // Reassigned on each call; AbilityManager.getInstance is asked again rather than relying
        // on the instance set in onCreate.
        mAbilityManager = AbilityManager.getInstance(getApplicationContext());
        
        int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
        switch(rcsFrameworkType)
        {
        case 0:
            LoggerUtil.i("CALL", TAG, "updateRCSEAbility()", "[isRCSFramwork]");
            break;
        case 1:
            LoggerUtil.i("CALL", TAG, "updateRCSEAbility()", "[isRCSEFramwork]");
            doSearchAblility(phonelist);
            break;
        case 2:
            // With presence available, numbers already known as RCS friends are skipped; the
            // others are searched, and any with a nonzero stored ability are also added as
            // buddies.
            if(AbilityManager.isHaveRcsModuleService(Const.RCS_PRESENCE_MODULE))
            {
                List<String> templist = new ArrayList<String>();
                for (String phoneNum : phonelist)
                {
                    if (BuddyManager.getInstance().isRCSFriendNumber(phoneNum))
                    {
                        LoggerUtil.i("CALL", TAG, "updateRCSEAbility()",
                                "[phoneNum is friend!]");
                    }
                    else
                    {
                        long tempAbility = ContactManager.getInstance().getRCSAbilityByPhoneNumber(
                                phoneNum);
                        if (0 != tempAbility)
                        {
                            LoggerUtil
                                    .i("CALL", TAG, "updateRCSEAbility()",
                                            "[If has RCSE ability and not a RCS friend do a sub!]");
                            BuddyManager.getInstance().addBuddy(0, phoneNum, phoneNum, true);
                        }
                        templist.add(phoneNum);
                    }
                }

                if (templist != null && templist.size() > 0)
                {
                    doSearchAblility(templist);
                }
            }
            else
            {
                doSearchAblility(phonelist);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Keeps only the numbers the ability manager reports as needing a search, and sends one batch
     * request; nothing is sent if all are filtered out.
     */
    private void doSearchAblility(List<String> phonelist)
    {
        LoggerUtil.i("CALL", TAG, "doSearchAblility()", "[search]");
        List<String> templist = new ArrayList<String>();
        for (String phoneNum : phonelist)
        {
            if (mAbilityManager.isNeedSearchCap(phoneNum))
            {
                templist.add(phoneNum);
            }
        }
        if (templist.size() > 0)
        {
            mAbilityManager.search(templist.toArray(new String[templist.size()]),
                    ConfigurationManager.getInstance().isCapDiscoveryMessageType());
        }
    }
    
    @Override
    public void onstartSearchFinish(Map<String, Long> phoneCapMap)
    {
    	if(mCurrContact != null)
    	{
            if(mCurrContact.getId() > 0)
            {
            	List<Phone> phones = ContactManager.getInstance().getPhoneListByContactId(mCurrContact.getId());
            	String standardNum = ValidateUtil.getNumberStandard(mCurrNumber);
            	for (Phone phone : phones)
            	{
            		String tempNum = phone.getRCSNumber();
            		if(phoneCapMap.keySet().contains(tempNum))
            		{
            			phone.setRcsCapability(phoneCapMap.get(tempNum));
            			if(phone.getNumber().equals(mCurrNumber) || 
            					phone.getRCSNumber().equals(standardNum))
            			{
            				mCurrPhone = phone;
            			}
            			// A refresh is posted for each matching phone, so several matches cause
            			// several icon updates.
            			mHandler.sendEmptyMessage(0);
            		}
            	}
            }
            else
            {
            	String standardNum = ValidateUtil.getNumberStandard(mCurrNumber);
            	if(phoneCapMap.keySet().contains(standardNum))
            	{
            		Phone phone = ContactManager.getInstance().getPhoneByNumIncStranger(standardNum);
            		if(phone != null)
            		{
            			phone.setRcsCapability(phoneCapMap.get(standardNum));
            			if(phone.getNumber().equals(mCurrNumber) || 
            					phone.getRCSNumber().equals(standardNum))
            			{
            				mCurrPhone = phone;
            			}
            			mHandler.sendEmptyMessage(0);
            		}
            	}
            }
    	}
    }

    @Override
    public void statusOffline()
    {
        // Icons are recomputed from the current client state whenever connectivity changes.
        mFunctionIcon.updateIconStatus();
    }

    @Override
    public void statusRestore()
    {
        mFunctionIcon.updateIconStatus();
    }

    @Override
    public void statusParamChanged(ParamType param)
    {
        switch (param)
        {
        // Only RCS module parameter changes affect the icons; other parameters are ignored.
        case RCS_MODULE:
            mFunctionIcon.updateIconStatus();
            break;
        default:
            break;
        }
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
            RefreshData();
            getDetailItems();
            addCallLogItems();
        }
    }
    
}
