/*
 * Drives automatic adding of contacts as buddies, in rounds that walk the contact list one phone
 * at a time. A round starts from login, contact sync, resume or a period change, through an
 * AsyncTask that picks the timer setup and then a period timer. Each autoAddBuddy step either adds
 * a number directly or sends a capability query and waits for handlerNextData. Each step schedules
 * the next one on mTimer, and the round ends when no phone is left. Pause and resume keep numbers
 * that were edited in the meantime, so they can be queried later.
 */
package com.chinamobile.cmi.jego.app.buddy.auto;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.service.BuddyService;
import com.chinamobile.cmi.jego.util.DateUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcBuddys;
import com.zenrimex.lemon.mtc.MtcCapq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AutoAddBuddyManager {
	private static final String TAG = "AutoAddBuddyManager";
    /**
     * Lazily created single instance, returned by getInstance.
     */
    private static AutoAddBuddyManager manager;
    public enum AutoAddBuddyFrom{
        FROM_LOGIN,FROM_SYNC_CONTACT ,FROM_UPDATE_CIRCLE,FROM_UPDATE_MODE, FROM_RESUME_OPERATION
    }
    /**
     * Capability queries sent by the autoAddBuddy loop, keyed by URI with the RCS number as value;
     * a hit here in handlerNextData moves the loop on.
     */
    public Map<String, String> queryNumberUris = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Capability queries for numbers from contact edits or resume, keyed by URI; a hit here adds
     * with source 2 but does not move the loop.
     */
    public Map<String, String> modifyUris = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Gap in milliseconds between loop steps after a direct add.
     */
    private static final  long TIMER_DELAY = 3000;
    private Timer mTimer, mStayTimer, mPeriodTimer;
    /**
     * Wait of two minutes for a capability answer before the loop skips that number.
     */
    private static final int TIMER_DURATION = 120 * 1000;
    /**
     * URI of the most recent loop query, so the timeout task can drop its entry from
     * queryNumberUris.
     */
    private String lastUri = null;
    //非法暂停的时候，此变量置为TRUE UI自动加关注请求的时候，不发送请求
    private boolean isOnPauseOperate = false;
    //被暂停时重新添加好友的号码记录,resume 时用来判定
    private List<String> unHandlerPhoneList = new ArrayList<String>();
    //订阅关注列表是否返回
    private boolean bSubsBuddyLstOK;

    public boolean isbSubsBuddyLstOK() {
		return bSubsBuddyLstOK;
	}
    public void setbSubsBuddyLstOK(boolean bSubsBuddyLstOK) {
		this.bSubsBuddyLstOK = bSubsBuddyLstOK;
	}
    private AutoAddBuddyManager() {
    }

    public static AutoAddBuddyManager getInstance() {
        if (manager == null) {
            manager = new AutoAddBuddyManager();
        }
        return manager;
    }

    /**
     * Resets every flag and map, then cancels the task and all three timers, then recycles the
     * buddy task manager and BuddyManager. Afterwards nothing is scheduled, and a new round needs
     * startAutoAddBuddy.
     */
    public void recyle() {
    	LoggerUtil.d("BDY", TAG, "recyle", "recyle");
        queryNumberUris.clear();
		modifyUris.clear();
		unHandlerPhoneList.clear();
		isOnPauseOperate = false;
		setbSubsBuddyLstOK(false);
        cancelAutoAddBuddyTask();
        cancelTimer();
        cancelPeriodTimer();
        cancelStayTimer();
        BuddyService.TaskManager.getInstance().recyle();
        BuddyService.TaskManager.setTaskManagerNull();
        BuddyManager.getInstance().recyle();
    }

    /**
     * Runs on the AsyncTask background thread and chooses how timers start for each trigger. When
     * the configured period is 0, the period timer is one-shot or, for update triggers, cancelled.
     * In that case only the FROM_LOGIN first run, FROM_SYNC_CONTACT and FROM_UPDATE_MODE are left
     * to start rounds.
     */
    private void autoAddBuddyTaskDoing(AutoAddBuddyFrom autoAddBuddyFrom) {
    	switch (autoAddBuddyFrom) {
        case FROM_LOGIN:{
            // Waits a time that grows with the buddy count before deciding, see
            // getStayTimerDuration.
            mStayTimer = new Timer();
            mStayTimer.schedule(new TimerTask() {
                public void run() {
                    // On the first run, starts a round at once. Later runs continue the period
                    // from the saved check time and pick up a round that was in progress.
                    if(UIUtity.isFirstAutoAddBuddy()){
                		LoggerUtil.d("BDY", TAG, "autoAddBuddyTaskDoing", "autoAddBuddyTaskDoing isFirstLogin");
                    	ConfigurationManager.getInstance().setFirstAutoAddBuddy(false);
                    	startPeriodTimer(0);
                    }else{
                		LoggerUtil.d("BDY", TAG, "autoAddBuddyTaskDoing", " autoAddBuddyTaskDoing not isFirstLogin");
                        if(getDiscoveryDuddyCircle() != 0){
                        	startPeriodTimer(getPeriodDelayTime());
                        }
                        if(isDuringAddBuddy()){
                        	// Stale query entries from before are dropped before the loop picks up
                        	// again.
                        	queryNumberUris.clear();
                    		LoggerUtil.d("BDY", TAG, "autoAddBuddyTaskDoing", "autoAddBuddyTaskDoing isDuringAddBuddy is true");
                            autoAddBuddy();
                        }
                    }
                }
            }, getStayTimerDuration());
            }break;
        case FROM_SYNC_CONTACT: {
                // A contact sync asks for an immediate round; the timer task itself skips it if
                // one is already running.
                startPeriodTimer(0);
            }break;
        case FROM_UPDATE_CIRCLE:{
        	// A period of 0 stops periodic rounds; otherwise the timer is rebuilt with the new
        	// period and the time left.
        	if(getDiscoveryDuddyCircle() != 0) {
        		startPeriodTimer(getPeriodDelayTime());
        	} else {
        		cancelPeriodTimer();
        	}
            }break;
        
        case FROM_UPDATE_MODE:{
        	if(getDiscoveryDuddyCircle() != 0) {
        		startPeriodTimer(getPeriodDelayTime());
                if(isDuringAddBuddy()) {		//如果已经在自动添加，且定时，则继续查询号码列表
                	queryNumberUris.clear();
            		LoggerUtil.d("BDY", TAG, "autoAddBuddyTaskDoing", "autoAddBuddyTaskDoing isDuringAddBuddy is true");
                	autoAddBuddy();
                }
        	} else {
        		cancelPeriodTimer();
        	}
        	} break;

        case FROM_RESUME_OPERATION:{
        	if(getDiscoveryDuddyCircle() != 0){
        		startPeriodTimer(getPeriodDelayTime());
        	}
        	if(isDuringAddBuddy()) {
            	queryNumberUris.clear();
        		LoggerUtil.d("BDY", TAG, "autoAddBuddyTaskDoing", "autoAddBuddyTaskDoing isDuringAddBuddy is true");
            	autoAddBuddy();
        	}

        }break;
        default:
			break;
        }
    }

    /**
     * Replaces any existing period timer. Every tick starts a round only when none is running: it
     * clears old queries, records the start time and marks discovery as running, then calls
     * autoAddBuddy. With a period of 0 the task runs once after delay; otherwise it repeats every
     * period, measured from the end of the last run.
     */
    private void startPeriodTimer(long delay) {
		LoggerUtil.d("BDY", TAG, "startPeriodTimer", "startPeriodTimer delay:" +delay);
    	cancelPeriodTimer();
    	mPeriodTimer = new Timer();
    	if(getDiscoveryDuddyCircle() == 0){
    		mPeriodTimer.schedule(new TimerTask() {
            public void run() {
                LoggerUtil.d("BDY", TAG, "startPeriodTimer", "startPeriodTimer isDuringAddBuddy:" +isDuringAddBuddy());
                if(!isDuringAddBuddy()){
                	queryNumberUris.clear(); //开始自动添加前清空查询号码列表
                    saveCheckTime();
                    ConfigurationManager.getInstance().setConfigBuddyDiscoveryDuring(true);
                    autoAddBuddy();
                }}
        }, delay);
    	}else{
    		mPeriodTimer.schedule(new TimerTask() {
                public void run() {
                    LoggerUtil.d("BDY", TAG, "startPeriodTimer", "startPeriodTimer isDuringAddBuddy:" +isDuringAddBuddy());
                    if(!isDuringAddBuddy()){
                    	queryNumberUris.clear();//开始自动添加前清空查询号码列表
                        saveCheckTime();
                        ConfigurationManager.getInstance().setConfigBuddyDiscoveryDuring(true);
                        autoAddBuddy();
                    }}
            }, delay, getDiscoveryDuddyCircle());
    	}

	}

    /**
     * Cancels any pending task and starts a new one for the trigger. FROM_SYNC_CONTACT is ignored
     * while a round runs. FROM_UPDATE_MODE has no case here, so passing it starts nothing.
     */
    public void startAutoAddBuddy(AutoAddBuddyFrom autoAddBuddyFrom) {
    	LoggerUtil.d("BDY", TAG, "startAutoAddBuddy","");
    	switch (autoAddBuddyFrom) {
        case FROM_LOGIN:{
            cancelAutoAddBuddyTask();
            mAutoAddBuddyTask = new AutoAddBuddyTask(AutoAddBuddyFrom.FROM_LOGIN);
            mAutoAddBuddyTask.execute();}
        	break;

        case FROM_SYNC_CONTACT:{
        	if(!isDuringAddBuddy()) {
	            cancelAutoAddBuddyTask();
	            mAutoAddBuddyTask = new AutoAddBuddyTask(AutoAddBuddyFrom.FROM_SYNC_CONTACT);
	            mAutoAddBuddyTask.execute();
        	}}
        	break;
        case FROM_UPDATE_CIRCLE:{
            cancelAutoAddBuddyTask();
            mAutoAddBuddyTask = new AutoAddBuddyTask(AutoAddBuddyFrom.FROM_UPDATE_CIRCLE);
        	mAutoAddBuddyTask.execute();}
        break;
        case FROM_RESUME_OPERATION:{
        	cancelAutoAddBuddyTask();
        	mAutoAddBuddyTask = new AutoAddBuddyTask(AutoAddBuddyFrom.FROM_RESUME_OPERATION);
        	mAutoAddBuddyTask.execute();
        }break;
        default:
			break;
        }

    }

    /**
     * Moves the added-flag reset and the timer setup off the calling thread.
     */
    private class AutoAddBuddyTask extends AsyncTask<Void, Integer, Long> {
        AutoAddBuddyFrom autoAddBuddyFrom;

        AutoAddBuddyTask(AutoAddBuddyFrom autoAddBuddyFrom) {
            super();
            this.autoAddBuddyFrom = autoAddBuddyFrom;
    		LoggerUtil.d("BDY", TAG, "AutoAddBuddyTask", "AutoAddBuddyTask autoAddBuddyFrom:" +autoAddBuddyFrom);
        }

        @Override
        protected Long doInBackground(Void... arg0) {
    		LoggerUtil.d("BDY", TAG, "doInBackground", "doInBackground autoAddBuddyFrom:" +autoAddBuddyFrom);
            // The flags are cleared only when no round is running, so an interrupted round keeps
            // its progress.
            if (!isDuringAddBuddy()) {
                ContactManager.getInstance().clearAddedPhoneFlagToDB();
            }
            autoAddBuddyTaskDoing(autoAddBuddyFrom);
            return 0L;
        }
    }

    private AutoAddBuddyTask mAutoAddBuddyTask;

    /**
     * cancel(false) does not interrupt doInBackground once it has started; that run still
     * completes.
     */
    public void cancelAutoAddBuddyTask() {
        if (mAutoAddBuddyTask != null) {
            mAutoAddBuddyTask.cancel(false);
        }
        mAutoAddBuddyTask = null;
    }

    /**
     * One step of the round. cancelTimer first, so at most one next step is pending. The next step
     * comes after 1 s if the number is already in the buddy or block lists. It comes after
     * TIMER_DELAY once a direct add has been tried, or after TIMER_DURATION while a capability
     * query is waiting. handlerNextData can call this earlier, which cancels that pending timeout.
     */
    public synchronized void autoAddBuddy() {
    	// While paused or when operation is disabled, no timer is rescheduled, so the loop stops
    	// until something calls it again.
    	if(isOnPauseOperate || !UIUtity.enabledOperation()) {
    		return;
    	}
        cancelTimer();
        mTimer = new Timer();
        Phone phone = ContactManager.getInstance().getFirstNotHasAddedPhoneFlag();
        if (phone != null) {
        	BuddyManager buddyManager = BuddyManager.getInstance();
        	String rcsNumber = phone.getRCSNumber();
        	String uri = URIHelper.genertateAUri(rcsNumber);
            LoggerUtil.d("BDY", TAG, "autoAddBuddy", "phone:" +phone);
            if (!buddyManager.findBuddyInRcs(rcsNumber) && !buddyManager.findBuddyInBlk(rcsNumber)) {
                boolean bInRvk = buddyManager.findBuddyInRvk(rcsNumber);
                boolean mIsMessageType = ConfigurationManager.getInstance().isCapDiscoveryMessageType();
                // A capability query is used only in message discovery mode, for ordinary users
                // not yet known as RCS users. Other numbers take the direct-add path.
                if(mIsMessageType && phone.isOrdinaryUser() && !phone.isRcsUser()){
                	queryNumberUris.put(uri, rcsNumber);
                    lastUri = uri;
                    capQuery(uri);
                    mTimer.schedule(new TimerTask() {
                        public void run() {
                            // Calling cancelTimer from inside this task is allowed by Timer; the
                            // current run completes.
                            if(!"".equals(lastUri)){
                            	queryNumberUris.remove(lastUri);
                            }
                            autoAddBuddy();
                        }
                        //两分钟没有返回回调，则跳过该号码继续下一个
                    }, TIMER_DURATION);
                }else{
                	// Numbers in the revoked list are never re-added, and nothing is added before
                	// the subscribed buddy list has returned or when auto discovery is off.
                	if(!bInRvk && isbSubsBuddyLstOK() && isAutoDisoveryBuddy()) {
                		buddyManager.addBuddy(rcsNumber, 0);
                	}
                	mTimer.schedule(new TimerTask() {
                        public void run() {
                            autoAddBuddy();
                        }
                    }, TIMER_DELAY);
                }
            } else {
                LoggerUtil.d("BDY", TAG, "autoAddBuddy", "autoAddBuddy in rcs ,rvk ,blk......");
                mTimer.schedule(new TimerTask() {
                    public void run() {
                        autoAddBuddy();
                    }
                }, 1000);
            }
        } else {
            LoggerUtil.d("BDY", TAG, "autoAddBuddy", "autoAddBuddy ending.....");
            // No phone left ends the round. It clears the added flags in the background, drops
            // pending loop queries and clears the running flag, so the next period tick can start
            // a fresh round.
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ContactManager.getInstance().clearAddedPhoneFlagToDB();
                    return null;
                }
            };
            asyncTask.execute();
            queryNumberUris.clear();
            cancelTimer();
            ConfigurationManager.getInstance().setConfigBuddyDiscoveryDuring(false);
        }
    }

    //能力查询返回后，处理该号码并继续下一个
    public synchronized void handlerNextData(long statusCode, String rcsNumber, String uri) {
    	// A paused manager ignores answers; stopAddBuddyOperate has already cleared
    	// queryNumberUris, and modifyUris entries stay for later answers.
    	LoggerUtil.d("BDY", TAG, TAG, "handlerNextData isOnPauseOperate:" + isOnPauseOperate+" rcsNumber:" + rcsNumber+"  uri:"+uri);
    	if (isOnPauseOperate) {
			return;
		}
		// The number counts as handled now, so resume will not query it again.
		if (unHandlerPhoneList.contains(rcsNumber)) {
			unHandlerPhoneList.remove(rcsNumber);// 在列表中则删除
		}
        if (queryNumberUris != null && queryNumberUris.containsKey(uri)) {
        	LoggerUtil.d("BDY", TAG, TAG, "handlerNextData autoAddBuddy");
            queryNumberUris.remove(uri);
            // Only the status equal to AbilityManager.codeMustBe leads to an add. Any other status
            // just drops the entry and, for loop queries, moves on.
            if (statusCode == AbilityManager.codeMustBe) {
                boolean bInRvk = BuddyManager.getInstance().findBuddyInRvk(uri);
                if (!bInRvk && isbSubsBuddyLstOK() && isAutoDisoveryBuddy()) {
                	BuddyManager.getInstance().addBuddy(rcsNumber, 0);
                }
            }
            // The loop goes on to the next phone here and does not wait for the two-minute
            // timeout.
            autoAddBuddy();
        } else if (modifyUris != null && modifyUris.containsKey(uri)){
        	modifyUris.remove(uri);
        	  if (statusCode == AbilityManager.codeMustBe) {
                  boolean bInRvk = BuddyManager.getInstance().findBuddyInRvk(uri);
                  if (!bInRvk && isbSubsBuddyLstOK() && isAutoDisoveryBuddy()) {
                  	BuddyManager.getInstance().addBuddy(rcsNumber, 2);
                  }
              }
        }
    }

    //=======================================================TimerTask===========================================================
    private synchronized void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void cancelStayTimer() {
        if (mStayTimer != null) {
            mStayTimer.cancel();
            mStayTimer = null;
        }
    }

    private void cancelPeriodTimer() {
        if(mPeriodTimer != null) {
            mPeriodTimer.cancel();
            mPeriodTimer = null;
        }
    }

    //=========================================================配置项===========================================
    //1.是否正处于添加粉丝状态
    private boolean isDuringAddBuddy() {
        return ConfigurationManager.getInstance().getConfigBuddyDiscoveryDuring();
    }

    /**
     * Delay grows by one second for each ten buddies, plus one second. For example, 25 buddies
     * gives 25 / 10 = 2 in integer division, then 3, then 3000 ms; 0 buddies gives 1000 ms.
     */
    private long getStayTimerDuration() {
        final int SCALAR = 10;
        int size = MtcBuddys.getBuddySize();
        size = size / SCALAR;
        size = size + 1;
        long duration = size * 1000;
        LoggerUtil.d("BDY", TAG, "getStayTimerDuration", "getStayTimerDuration duration:" +duration);
        return duration;
    }

    // 判断粉丝发现模式是否为1
    public boolean isFigurationDiscoveryMode() {
    	LoggerUtil.d("BDY", TAG, "isFigurationDiscoveryMode", "isFigurationDiscoveryMode");
    	String discoveryMode ;
    	if (ConfigurationManager.getInstance().getDmMode() == 0) {
    		discoveryMode  = "1";
		} else {
			discoveryMode = ConfigurationManager.getInstance().getBuddyManagementDiscoveryMode();
			//如果管控模式下的粉丝发现模式项值为空，则取通用配置的
	        if(discoveryMode == null || "".equals(discoveryMode)){
	        	discoveryMode = ConfigurationManager.getInstance().getConfigBuddyDiscoveryModule();
	        }
		}
        int mode = Integer.parseInt(discoveryMode);
        return mode == 1;
    }

    /**
     * Mode 0 disables auto adding. Mode 1 depends on the buddy option, which disables it when 0.
     * Mode 2 and any other number enable it. For example, DM mode 0 forces "1", so the result
     * follows only getConfigBuddyOption.
     */
    public boolean isAutoDisoveryBuddy() {
    	boolean ret =true;
    	String discoveryMode ;
    	if (ConfigurationManager.getInstance().getDmMode() == 0) {
    		discoveryMode  = "1";
		} else {
			discoveryMode = ConfigurationManager.getInstance().getBuddyManagementDiscoveryMode();
			//如果管控模式下的粉丝发现模式项值为空，则取通用配置的
	        if(discoveryMode == null || "".equals(discoveryMode)){
	        	discoveryMode = ConfigurationManager.getInstance().getConfigBuddyDiscoveryModule();
	        }
		}
        int mode = Integer.parseInt(discoveryMode);
        switch (mode) {
        case 0:
        	ret = false;
        	break;
        case 1:
        	if (ConfigurationManager.getInstance().getConfigBuddyOption() == 0) {
        		ret = false;
			}
			break;
        case 2:
        	ret =true;
        	break;

        default:
        	ret = true;
        	break;
        }
		LoggerUtil.d("BDY", TAG, "isAutoDisoveryBuddy", "ret:"+ret);
    	return ret;
    }

    // 默认发现周期是1week。
    private static final long DEFAULT_BUDDY_DISCOVERY_PERIOD = DateUtil.DAY_TO_MILLISECONDS * 7;

    // 获取发现周期。返回的是发现周期的毫秒数。
    public long getDiscoveryDuddyCircle() {
        long circle = DEFAULT_BUDDY_DISCOVERY_PERIOD;
        String discoveryPeriodStr = ConfigurationManager.getInstance().getConfigBuddyCircle();
        LoggerUtil.i("PRES", TAG, "getDiscoveryDuddyCircle", "discoveryPeriodStr:" + discoveryPeriodStr);
        if (!TextUtils.isEmpty(discoveryPeriodStr)) {
        	if (discoveryPeriodStr.matches("^[0-9]+")) {
				try {
					circle = Long.parseLong(discoveryPeriodStr)*1000;
				} catch (NumberFormatException e) {
					// 数值溢出时保持默认周期
				}
			}
        }
        return circle;
    }

    /**
     * Time left until the next periodic round, never negative. For example, with the last check 2
     * days ago and a 7-day period, nextTime - currentTime is 5 days. A check 9 days ago, or no
     * saved check (0), gives 0, so the round starts at once.
     */
    public long getPeriodDelayTime() {
    	long ret = 0l;
        long currentTime = System.currentTimeMillis();
        long checkTime = ConfigurationManager.getInstance().getConfigBuddyCheckTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
        LoggerUtil.d("GRP", "AutoAddBuddyManager", "circleAbilityQuery", "Enter circleAbilityQuery. checkTime time is : " + dateFormat.format(new Date(checkTime)) + " currentTime time is : "
                + dateFormat.format(new Date(currentTime)));
        if (0 != checkTime) {
        	long nextTime = checkTime + getDiscoveryDuddyCircle();
        	if((nextTime - currentTime) > 0) {
        		ret = nextTime-currentTime;
        	}

        }
        return ret;
    }
    //保存本次周期性检测粉丝发现时间
    private void saveCheckTime() {
        LoggerUtil.d("BDY", TAG, "saveCheckTime", "saveCheckTime");
        long currentTime = System.currentTimeMillis();
        ConfigurationManager.getInstance().setConfigBuddyCheckTime(currentTime);
        ConfigurationManager.getInstance().setConfigBuddyNextCheckTime(currentTime + getDiscoveryDuddyCircle());
    }

//检测周期更新时，更新下次检测时间,不一定立即会触发粉丝发现
    public void updateCheckTime() {
    	LoggerUtil.d("BDY", TAG, "updateCheckTime", "updateCheckTime");
    	long checkTime = ConfigurationManager.getInstance().getConfigBuddyCheckTime();
    	if(checkTime != 0) {
    		ConfigurationManager.getInstance().setConfigBuddyNextCheckTime(checkTime + getDiscoveryDuddyCircle());
            startAutoAddBuddy(AutoAddBuddyFrom.FROM_UPDATE_CIRCLE);
    	}
    }

    /**
     * Sends the query and returns without waiting; handlerNextData handles the answer, matched by
     * URI.
     */
    private void capQuery(String uri) {
        long[] lAQueryId = { 0 };
        LoggerUtil.d("BDY", "AutoAddBuddyManager", "capQuery", "capQuery   uri:" + uri );
        String pcMsg = ConfigurationManager.getInstance().getCapDiscoveryMsg();
        MtcCapq.mtcCapQQueryEx(uri,0L ,pcMsg , lAQueryId);
    }

    //在修改通讯录列表中通讯录号码判断关注、粉丝列表之外
    public void autoAddBuddyAfterModify(List<String> newPhoneList) {
        LoggerUtil.d("BDY", TAG, "autoAddBuddyAfterModify", " newPhoneList:" +newPhoneList);
        if(UIUtity.enabledOperation()){
            BuddyManager buddyManager = BuddyManager.getInstance();
            for (int i = 0; i < newPhoneList.size(); i++) {
                //标准化
                String phoneNumer = ValidateUtil.getNumberStandard(newPhoneList.get(i));
                Phone phone = ContactManager.getInstance().getRCSUserByRcsNumber(phoneNumer);
                if(phone != null && phone.isRcsFriend()){
                	 continue;
                }
                if(phone != null && phone.isRcsUser()){
                	if (!isOnPauseOperate && !buddyManager.findBuddyInRcs(phoneNumer)
							&& !buddyManager.findBuddyInBlk(phoneNumer)
							&& !buddyManager.findBuddyInRvk(phoneNumer)) {
						LoggerUtil.d("BDY", TAG, "autoAddBuddyAfterModify", "is rcs user");
						if(isbSubsBuddyLstOK() && isAutoDisoveryBuddy()){
                    		buddyManager.addBuddy(phoneNumer, 2);
                		}
					}
                	continue;
                }
				// The number stays in this list while its capability query is open;
				// handlerNextData or the direct-add branch removes it.
				unHandlerPhoneList.add(phoneNumer);
				if (isOnPauseOperate
						|| buddyManager.findBuddyInRcs(phoneNumer)
						|| buddyManager.findBuddyInBlk(phoneNumer)
						) {
					continue;
				} else {
					LoggerUtil
							.d("BDY",
									TAG,
									"autoAddBuddyAfterModify",
									"autoAddBuddy not in rcs ,rvk ,blk......");
				}

            	 boolean mIsMessageType = ConfigurationManager.getInstance().isCapDiscoveryMessageType();
                 if(mIsMessageType){
                     String uri = URIHelper.genertateAUri(phoneNumer);
                     modifyUris.put(uri, phoneNumer);
                     capQuery(uri);
	                 // During a running round, marks the contact as added, since its query is
	                 // already sent here.
	                 if(isDuringAddBuddy()) {
	                	 ContactManager.getInstance().setPhoneAdded(phone);
	                }
                 } else{
                	unHandlerPhoneList.remove(phoneNumer);
                 	boolean bInRvk = buddyManager.findBuddyInRvk(phoneNumer);
                 	if(!bInRvk && isbSubsBuddyLstOK() && isAutoDisoveryBuddy()) {
                 		buddyManager.addBuddy(phoneNumer, 2);
                 	}
                 }
            }
        }
    }

	public void initAddBuddyOperate() {
		LoggerUtil.d("BDY", TAG, "initAddBuddyOperate", "in");
		isOnPauseOperate = false;
	}

	/**
	 * Only pauses: the flag stops autoAddBuddy and handlerNextData. mTimer is left alone, and its
	 * next step returns early because of the flag.
	 */
	public void stopAddBuddyOperate() {
		LoggerUtil.d("BDY", TAG, "stopAddBuddyOperate", "in");
		isOnPauseOperate = true;
		queryNumberUris.clear();
		cancelAutoAddBuddyTask();
		cancelPeriodTimer();
		cancelStayTimer();
	}
	//每次恢复都要尝试去 向CAP去查询未关注的号码，以便不遗漏
	public void resumeAddBuddyOperate() {
		LoggerUtil.d("BDY", TAG, "resumeAddBuddyOperate", "isOnPauseOperate:"+isOnPauseOperate);
		if(isOnPauseOperate && UIUtity.enabledOperation()){
			isOnPauseOperate = false;
			LoggerUtil.d("BDY", TAG, "resumeAddBuddyOperate", "unHandlerPhoneList.size:"+unHandlerPhoneList.size());
			if(unHandlerPhoneList.size() > 0){
				List<String> list = new ArrayList<String>();
				list.addAll(unHandlerPhoneList);
				unHandlerPhoneList.clear();
				BuddyManager buddyManager = BuddyManager.getInstance();
				for (int i = 0; i < list.size(); i++) {
                    String phoneNumer = list.get(i);
                   if (!buddyManager.findBuddyInRcs(phoneNumer) && !buddyManager.findBuddyInBlk(phoneNumer)) {
                	    boolean mIsMessageType = ConfigurationManager.getInstance().isCapDiscoveryMessageType();
                        if(mIsMessageType){
                            String uri = URIHelper.genertateAUri(phoneNumer);
                            modifyUris.put(uri, phoneNumer);
                            capQuery(uri);
                        } else{
                           	boolean bInRvk = buddyManager.findBuddyInRvk(phoneNumer);
                        	if(!bInRvk && isbSubsBuddyLstOK() && isAutoDisoveryBuddy()) {
                        		buddyManager.addBuddy(phoneNumer, 2);
                        	}
                        }
                      }
                }

			}
			startAutoAddBuddy(AutoAddBuddyFrom.FROM_RESUME_OPERATION);
		}
	}

}
