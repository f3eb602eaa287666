/*
 * Keeps one process-wide table of the app's calls, keyed by slot (background, foreground, ringing,
 * conference, third and idle cache), and moves call objects between those slots as calls arrive,
 * are held, swapped, ended or joined into a conference. Callers reach the single instance through
 * getInstance. registerCall fills the first free slot, the unregister methods remove matching
 * entries and reset them, and the getFirstActive getters hide slot entries whose state shows the
 * call is over, so most has and can queries see only live calls. swapFgBgCalls asks CallManager to
 * hold and unhold the two sessions on a background task, polls their states, then swaps the slots
 * on the main thread and reports through SwapFinishListener. Separate flags record the conference
 * caller role, conference connection, a user-started hang up and a mediation flag that is only
 * touched under its own lock.
 */
package com.chinamobile.cmi.jego.app.calls;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.calls.conference.Conference;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Singleton: the private constructor and the eagerly built static instance mean every caller
 * shares one slot map and one set of flags.
 */
public class CallStateManager {

    private static final String LOG_TAG = "CallStateManager";

    /**
     * Holds -1, the same value the rest of this class treats as a call having no session id.
     */
    public static final long CONF_CALLEE_NO_CONFID = -1;

	/**
     * The Index of holding call.
     */
    public static final int BACKGROUND_CALL_TYPE = 0;
    /**
     * The Index of active/talking call.
     */
    public static final int FOREGROUND_CALL_TYPE = 1;
    /**
     * The Index of incoming ringing call.
     */
    public static final int RINGING_CALL_TYPE = 2;
    /**
     * The Index of multi party/confrence call.
     */
    public static final int CONFERENCE_CALL_TYPE = 3;

    /**
     * Slot that registerCall uses when both the foreground and background slots already hold live
     * calls; its getter filters only on session id -1, not on call state.
     */
    public static final int THIRD_CALL_TYPE = 4;
	
    /**
     * Slot for a call that updateTermCall2CacheCall set to IDLE; getCacheCall returns it only
     * while its state is still IDLE.
     */
    public static final int CACHE_IDEL_CALL_TYPE = 5;
	
    /**
     * Set by mediatCall and cleared by mediatCompleted, always while holding the work lock.
     */
    private boolean mConflictionInProgress = false;
    /**
     * Set only through setConfCaller; cleared whenever a conference or cache slot entry is removed
     * by the unregister methods.
     */
    private boolean mIsConfCaller = false;
    private boolean mHasConfConnected = false;

    /**
     * Built when the class is loaded, so getInstance never returns null and never creates a second
     * manager.
     */
    private static CallStateManager mCallStateManager = new CallStateManager();

    /**
     * Created by registerVideoConf and dropped to null by unregisterCall and
     * internalUnregisterCall; isCallInterchange answers false while it is null.
     */
    private CallInterchange mCallInterchange;
    
    public static CallStateManager getInstance() {
        return mCallStateManager;
    }

    /**
     * Session ids appended by addACallNotification; duplicates are kept.
     */
    private Vector<Long> callNotifications = new Vector<Long>();
    private CallScreenOnClickListener mCallBack;

    private CallStateManager() {
    }
    
    /**
     * Scans every slot and stops at the first Call whose session id equals sessionId. Entries with
     * session id -1 are skipped, so passing -1 always returns false. Call state is not checked, so
     * an IDLE call parked in the cache slot still counts as registered.
     */
    public boolean isCallRegisteredbySessionId(long sessionId){
    	boolean res =false;
    	Set<Integer> keys = mCallCollections.keySet();
    	
    	for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
    		Object object = mCallCollections.get(iterator.next());
    		if(!(object instanceof Call)){
    			continue;
    		}
			Call call =(Call)object;
			if (-1 == call.getmSessionId()) {
				continue;
			}
			if(call.getmSessionId() == sessionId){
				res = true;
				break;
			}
		}
		
    	return res;	
    }

    /**
     * Checks if two call is belong to the same call.
     * 
     * @param call1 The first call want to check.
     * @param call2 The second call want to check.
     * @return true if two call is same call.
     */
    public static boolean isSameCall(Call call1, Call call2) {
        if (null == call1 || null == call2) {
            return false;
        }
        // Compares session ids only, so two different objects carrying the same id, including two
        // calls that both carry -1, count as the same call.
        if (call1.getmSessionId() == call2.getmSessionId()) {
            return true;
        }

        return false;
    }
    
	/**
	 * Null or empty number gives false; otherwise the call's number must equal the given string
	 * exactly.
	 */
	public static boolean isSameCallbyNum(Call call, String number) {
		if (null == call || null == number || "".equals(number)) {
			return false;
		}

		return call.getmCallNumber().equals(number);
	} 
	
	/**
	 * A conference is matched by its conference id, a plain call by its session id, and -1 on
	 * either side never matches. Example: a conference with conference id 7 and session id 3
	 * matches sessId 7 but not 3.
	 */
	public static boolean isSameCallbySessId(Call call1, long sessId) {
		boolean res = true;

		// The conference test must come first: a Conference can be stored wherever a Call is
		// expected, so it would also pass the plain call branch and be compared by the wrong id.
		if (call1 != null && -1 != sessId && call1 instanceof Conference) {
			Conference conf = (Conference) call1;
			if (conf.getmConfId() != sessId) {
				res = false;
			}
		} else if (call1 != null && -1 != sessId && -1 != call1.getmSessionId()) {
			if (call1.getmSessionId() != sessId) {
				res = false;
			}
		} else {
			res = false;
		}

		return res;
	}
	
	/**
     * Get the call info object by session id.
     * 
     * @param sessId The session id of the call/conference.
     * @return The corresponding call/conference object, if not found,
     *         return null.
     */
	public Call getCallbySessId(long sessId) {
		// Returns the first match found while iterating the slot map; conferences are matched by
		// conference id, other calls by session id. Call state is not checked, so an entry that is
		// already over can still be returned.
		Call call = null;
		LoggerUtil.d("CALL", LOG_TAG, "getCallbySessId()", "[sessId:" + sessId + "]");
		
		Set<Integer> keys = mCallCollections.keySet();
    	for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
    		Object object = mCallCollections.get(iterator.next());
    		
			// Conference is tested before Call because every Conference is also a Call; swapping
			// the order would compare conferences by session id.
			if(object instanceof Conference){
        		Conference conference = (Conference)object;
        		if (-1 == conference.getmConfId()) {
    				continue;
    			}
        		
				if (CallStateManager.isSameCallbySessId(conference, sessId)) {
					call = conference;
					break;
				}
			}else if(object instanceof Call){
				Call temCall = (Call)object;
				if (-1 == temCall.getmSessionId()) {
					continue;
				}
				if(CallStateManager.isSameCallbySessId(temCall, sessId)){
					call = temCall;
					break;
				}
			}
		}
		
		return call;
	}
	
	/**
     * To collect a incoming call when app is active or background.
     * 
     * @param call The incoming phone/conference call to be collect.
     * @return true if the incoming call can be collect success .
     */
	public boolean registerCall(Call call) {
        // Order matters: the cache slot is emptied first, then the foreground call may be moved to
        // background, and only then is the new call placed in the first free slot among
        // foreground, background and third. Example: foreground ACTIVE and background empty, so
        // canAnswerThirdCall is false and the foreground call moves to background and the new call
        // takes foreground. With foreground ACTIVE and background HOLDING the pair stays put and
        // the new call goes to the third slot if that is free, otherwise false is returned.
        boolean callCollected = false;

        LoggerUtil.d("CALL", LOG_TAG, "registerCall()", "[registerCall   before,registerPhone:" + call.getmSessionId()
                + "mCallCollections:" + mCallCollections.toString() + ",call:" + call + "]");
        
        clearUnTalkingCall();
        // The no-argument overload removes and resets any Call in the cache slot, whatever its
        // state.
        unregisterCacheCall();//if has cache call,should clear
        Call firstActiveFgCall = null;
        Call.State state = Call.State.IDLE;	
        boolean updated = false;
        
        // move the foreground call to background unless a third call can be answered or the
        // background slot already holds an active call
        if (getFirstActiveFgCall() != null  && !canAnswerThirdCall() && !hasActiveBgCall()) {
            // The state is read before the move so that the log line shows what the call was doing
            // when it was pushed back.
            firstActiveFgCall = getFirstActiveFgCall();
            state = firstActiveFgCall.getState();
            updated = updateFgCall2BgCall();
            LoggerUtil.d("CALL", LOG_TAG, "registerCall()", "[has getFirstActiveFgCall,updateFgCall2BgCall updated:"
                    + updated + ",fgState:" + state + "]");
        }

        // Free here means no live entry: a foreground entry with session id -1 or an IDLE,
        // DISCONNECTING or DISCONNECTED state is simply overwritten.
        if (!hasActiveFgCall()) {
            mCallCollections.put(FOREGROUND_CALL_TYPE, call);
            callCollected = true;	            
            LoggerUtil.d("CALL", LOG_TAG, "registerCall()", "[registerCall  no  Active FgCall,registerCall   after:"
                    + mCallCollections.toString() + "\nmCallCollections" + toString() + "]");
		} else if (!hasActiveBgCall()) {
			mCallCollections.put(BACKGROUND_CALL_TYPE, call);
			callCollected = true;
			LoggerUtil.d("CALL", LOG_TAG, "registerCall()", "[registerCall  no  Active BgCall!,registerPhone   after:"
					+ mCallCollections.toString() + "\nmCallCollections" + toString() + "]");
		} else if(!hasThirdActiveCall()){
			mCallCollections.put(THIRD_CALL_TYPE, call);
			callCollected = true;
			if (RCSApplication.DEBUG) {
				LoggerUtil.d("CALL", LOG_TAG, "registerCall()", "registerCall  no  Third Call!");
				LoggerUtil.d("CALL", LOG_TAG, "registerCall()", "registerPhone   after= " + mCallCollections.toString()
						+" mCallCollections " + toString());
			}
		}else {

            // there is no place for the incoming call, ignore it.
            callCollected = false;
            LoggerUtil.d("CALL", LOG_TAG, "registerCall()", "[registerCall   fail:" + toString() + "]");
        }
        return callCollected;
    }
	
	/**
	 * True when the third slot holds a Call whose session id is not -1; the call's state is
	 * ignored.
	 */
	public boolean hasThirdActiveCall() {
		return (getThirdActiveCall() != null);
	}
	
	private void clearUnTalkingCall() {
		Set<Integer> keys = mCallCollections.keySet();
    	for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
    		int index = iterator.next();
    		Object object = mCallCollections.get(index);
			if(object instanceof Call){
				Call call = (Call)object;
				if(call != null){
					boolean talk = CallManager.getInstance().hasTalk(call.getmSessionId());
					LoggerUtil.d("CALL", LOG_TAG, "clearUnTalkingCall()", "[hasTalk:" + talk + 
             			   ",dwSessId:"+ call.getmSessionId() + "]");
				}
			}
		}
  	} 
	
	/** 
     * Swap foreground and background call type, used in call swapFgAndBg.
     * 
     * @return true if swap success.
     */
    public boolean swapFgCallAndBgCall() {
        // Changes only the slot map and calls no CallManager method; swapFgBgCalls calls it after
        // the hold and unhold have been tried. Example: foreground ACTIVE session 5 and background
        // HOLDING session 9 end with 9 in foreground and 5 in background.
        boolean mIsSwapSuccess = true;
        Call fgCall = null;
        Call bgCall = null;
        // Both entries are removed before the check. When either one is missing or IDLE, the
        // method returns false and both removed entries are put back in their slots.
        Object objectFg = mCallCollections.remove(Integer.valueOf(FOREGROUND_CALL_TYPE));
        Object objectBg = mCallCollections.remove(Integer.valueOf(BACKGROUND_CALL_TYPE));
        if (objectFg instanceof Call) {
            fgCall = (Call) objectFg;
        }
        if (objectBg instanceof Call) {
            bgCall = (Call) objectBg;
        }

        // Only IDLE blocks the swap here, so DISCONNECTING or DISCONNECTED calls are still
        // swapped, unlike the checks in the getFirstActive getters.
        if (null != fgCall && fgCall.getState() != Call.State.IDLE && null != bgCall && bgCall.getState() != Call.State.IDLE) {
            mCallCollections.put(BACKGROUND_CALL_TYPE, fgCall);
            mCallCollections.put(FOREGROUND_CALL_TYPE, bgCall);
        } else {
            mIsSwapSuccess = false;
            if (objectFg != null) {
                mCallCollections.put(FOREGROUND_CALL_TYPE, (BaseCall) objectFg);
            }
            if (objectBg != null) {
                mCallCollections.put(BACKGROUND_CALL_TYPE, (BaseCall) objectBg);
            }
        }
        return mIsSwapSuccess;
    }
	
	/**
     * To remove a call from the FOREGROUND.BACKGROUND,RINGING_CALL  CALL_COLLECTION.
     * @param call The call which is to be removed.
     */
    public void unregisterCall(Call call) {
        // containsValue matches by equals across all slots; the call is then handed to every slot
        // helper, each of which removes and resets its own slot only when that slot's live
        // occupant has the same session id.
        if(call != null && mCallCollections.containsValue(call)){
        	LoggerUtil.d("CALL", LOG_TAG, "unregisterCall()", "[callNumber:" + call.getmCallNumber()
        			+ ",dwSessId:" + call.getmSessionId() + ",call:" + call + ",unregisterCall before:" + toString()
        			+ "]");

        	// Every helper runs even after an earlier one has removed the call, so any other slot
        	// holding a call with the same session id is cleared as well.
        	unregisterFgCall(call);
			unregisterBgCall(call);
			unregisterRingingCall(call);
			unregisterThirdCall(call);
			unregisterConfCall(call);
			unregisterCacheCall(call);
			// A successful unregister always drops the interchange state.
			if (mCallInterchange != null) {
				mCallInterchange = null;
			}        	
			
			LoggerUtil.d("CALL", LOG_TAG, "unregisterCall()", "[unregisterCall   after:" + mCallCollections.toString() + " " + toString() + "]");        	
        }
    }

	public void unregisterCallById(long sessionId) {
		// The call is found with getCallbySessId, so a conference is found by its conference id;
		// unlike unregisterCall, this path leaves mCallInterchange in place.
		Call call = getCallbySessId(sessionId);

		if (call != null && mCallCollections.containsValue(call)) {

			LoggerUtil.d("CALL", LOG_TAG, "unregisterCallById()", "[callNumber:" + call.getmCallNumber()
					+ ",dwSessId:" + call.getmSessionId() + ",call:" + call + ",unregisterCall before:" + toString()
					+ "]");

			unregisterFgCall(call);
			unregisterBgCall(call);
			unregisterRingingCall(call);
			unregisterThirdCall(call);
			unregisterConfCall(call);
			unregisterCacheCall(call);

			LoggerUtil.d("CALL", LOG_TAG, "unregisterCallById()", "[after:" + mCallCollections.toString() + " "
					+ toString() + "]");
		}
	}
        
    /**
     * Works through getFirstActiveFgCall, so a foreground entry that is already IDLE,
     * disconnecting, disconnected or has session id -1 is left in its slot.
     */
    private void unregisterFgCall(Call call) {
		Call fgCall = getFirstActiveFgCall();
		if (mCallCollections.containsKey(FOREGROUND_CALL_TYPE) && fgCall != null) {
			if (isSameCall(fgCall, call)) {
				mCallCollections.remove(Integer.valueOf(FOREGROUND_CALL_TYPE));
				call.resetCall();
			}
		}
    }
	
    private void unregisterBgCall(Call call) {
		Call bgCall = getFirstActiveBgCall();
		if (mCallCollections.containsKey(BACKGROUND_CALL_TYPE) && bgCall != null) {
			if (isSameCall(bgCall, call)) {
				mCallCollections.remove(Integer.valueOf(BACKGROUND_CALL_TYPE));
				call.resetCall();
			}
		}
	}
    
    private void unregisterRingingCall(Call call) {
		Call ringCall = getFirstActiveRingingCall();
		if (mCallCollections.containsKey(RINGING_CALL_TYPE) && ringCall != null) {
			if (isSameCall(ringCall, call)) {
				mCallCollections.remove(Integer.valueOf(RINGING_CALL_TYPE));
				call.resetCall();
			}
		}    	
    }
    
    private void unregisterThirdCall(Call call) {
		Call thirdCall = getThirdActiveCall();
		if (mCallCollections.containsKey(THIRD_CALL_TYPE) && thirdCall != null) {
			if (isSameCall(thirdCall, call)) {
				mCallCollections.remove(Integer.valueOf(THIRD_CALL_TYPE));
				call.resetCall();
			}
		}
    }
   	
    /**
     * The conference is compared with isSameCall, so by session id, and its removal also clears
     * the conference caller flag.
     */
    private void unregisterConfCall(Call call) {
		Call conf = getFirstActiveConference();
		if (mCallCollections.containsKey(CONFERENCE_CALL_TYPE) && conf != null) {
			if (isSameCall(conf, call)) {
				mCallCollections.remove(Integer.valueOf(CONFERENCE_CALL_TYPE));
				mIsConfCaller = false;
				call.resetCall();
			}
		}
    }
    
    /**
     * getCacheCall only yields an IDLE entry, so a cache entry in any other state stays; removal
     * also clears the conference caller flag.
     */
    private void unregisterCacheCall(Call call) {
		Call cacheCall = getCacheCall();
		if (mCallCollections.containsKey(CACHE_IDEL_CALL_TYPE) && cacheCall != null) {
			if (isSameCall(cacheCall, call)) {
				mCallCollections.remove(Integer.valueOf(CACHE_IDEL_CALL_TYPE));
				mIsConfCaller = false;
				call.resetCall();
			}
		}
    }    
    
    /**
     * To remove all collected calls.
     */
    public void unregisterAllCall() {
        // Each slot is emptied and reset only when its getter reports a live call, so entries the
        // getters filter out stay in the map. The conference caller flag and the interchange state
        // are not touched here.
        LoggerUtil.d("CALL", LOG_TAG, "unregisterAllCall()", "[unregisterAllCall before:" + toString() + "]");
        
		Call fgCall = getFirstActiveFgCall();
		if (mCallCollections.containsKey(FOREGROUND_CALL_TYPE) && fgCall != null) {
			mCallCollections.remove(Integer.valueOf(FOREGROUND_CALL_TYPE));
			fgCall.resetCall();
		}

		Call bgCall = getFirstActiveBgCall();
		if (mCallCollections.containsKey(BACKGROUND_CALL_TYPE) && bgCall != null) {
			mCallCollections.remove(Integer.valueOf(BACKGROUND_CALL_TYPE));
			bgCall.resetCall();
		}

		Call ringCall = getFirstActiveRingingCall();
		if (mCallCollections.containsKey(RINGING_CALL_TYPE) && ringCall != null) {
			mCallCollections.remove(Integer.valueOf(RINGING_CALL_TYPE));
			ringCall.resetCall();
		}
		
		Call thirdCall = getThirdActiveCall();
		if (mCallCollections.containsKey(THIRD_CALL_TYPE) && thirdCall != null) {
			mCallCollections.remove(Integer.valueOf(THIRD_CALL_TYPE));
			thirdCall.resetCall();
		}
		
		Call conf = getFirstActiveConference();
		if (mCallCollections.containsKey(CONFERENCE_CALL_TYPE) && conf != null) {
			mCallCollections.remove(Integer.valueOf(CONFERENCE_CALL_TYPE));
			conf.resetCall();
		}	
		
		Call cacheCall = getCacheCall();
		if (mCallCollections.containsKey(CACHE_IDEL_CALL_TYPE) && cacheCall != null) {
			mCallCollections.remove(Integer.valueOf(CACHE_IDEL_CALL_TYPE));
			cacheCall.resetCall();
		}			

        LoggerUtil.d("CALL", LOG_TAG, "unregisterAllCall()", "[unregisterAllCall after:" + toString() + "]");
    }

    /**
     * Move the FOREGROUND_CALL_TYPE to the BACKGROUND_CALL_TYPE.
     * 
     * @return true if update success.
     */
    private boolean updateFgCall2BgCall() {

        // Overwrites whatever the background slot held, without resetting it. Example: foreground
        // ACTIVE session 5 and background session 9: afterwards background holds 5, foreground is
        // empty and 9 is no longer in the map. An IDLE or missing foreground call returns false
        // and changes nothing.
        boolean isUpdateSuccess = true;
        Call fgCall = null;
        Object objectFg = mCallCollections.get(FOREGROUND_CALL_TYPE);
        if (objectFg instanceof Call) {
            fgCall = (Call) objectFg;
        }

        if (null != fgCall && fgCall.getState() != Call.State.IDLE) {
            mCallCollections.remove(Integer.valueOf(FOREGROUND_CALL_TYPE));
            mCallCollections.put(BACKGROUND_CALL_TYPE, fgCall);
        } else {
            isUpdateSuccess = false;
        }

        return isUpdateSuccess;
    }

    /**
     * Move the THIRD_CALL_TYPE to the FOREGROUND_CALL_TYPE.
     * 
     * @return true if update success.
     */
    public boolean updateThirdCall2FgCall(boolean endingFgCall) {
    	
        // With endingFgCall false the current foreground call is first pushed to background, and
        // that step's result is ignored; with true it is simply replaced. The return value depends
        // only on the third slot, so a false result can still follow a moved foreground call.
        boolean isUpdateSuccess = true;
        
        if(!endingFgCall){
        	updateFgCall2BgCall();
        }
        
        Call thirdCall = null;
        Object objectThird = mCallCollections.get(THIRD_CALL_TYPE);
        if (objectThird instanceof Call) {
            thirdCall = (Call) objectThird;
        }       
        
        if (null != thirdCall) {
            mCallCollections.remove(Integer.valueOf(FOREGROUND_CALL_TYPE));
            mCallCollections.put(FOREGROUND_CALL_TYPE, thirdCall);
            mCallCollections.remove(Integer.valueOf(THIRD_CALL_TYPE));
        } else {
            isUpdateSuccess = false;
        }

        return isUpdateSuccess;
    } 
    
    /**
     * Move the BACKGROUND_CALL_TYPE to the FOREGROUND_CALL_TYPE.
     * 
     * @return true if update success.
     */
    public boolean updateBgCall2FgCall() {
        // Overwrites the foreground slot with the background call when that call is not IDLE; an
        // empty, non-Call or IDLE background returns false and leaves both slots as they were.
        boolean isUpdateSuccess = false;
        
        LoggerUtil.d("CALL", LOG_TAG, "updateBgCall2FgCall()", "[updateBgCall2FgCall before:" + toString() + "]");

        Call fgCall = null;
        Object objectBg = mCallCollections.get(BACKGROUND_CALL_TYPE);
        if (null != objectBg) {
            if (objectBg instanceof Call) {
                fgCall = (Call) objectBg;
            }

            if (null != fgCall && fgCall.getState() != Call.State.IDLE) {
                mCallCollections.remove(Integer.valueOf(BACKGROUND_CALL_TYPE));
                mCallCollections.put(FOREGROUND_CALL_TYPE, fgCall);
                isUpdateSuccess = true;

                if (RCSApplication.DEBUG) {
                	LoggerUtil.d("CALL", LOG_TAG, "updateBgCall2FgCall()", "[updateBgCall2FgCall after:" + toString() + "]");
				}
            }

        }

        return isUpdateSuccess;
    }

    /**
     * To check if can make a conference call.
     * 
     * @return true if can make a conference call.
     */
    public boolean canConference() {
        // Result is true only when both the foreground and background slots report a live call.
        Call foreground = null;
        Call background = null;
        if (hasActiveFgCall()) {
            foreground = getFirstActiveBgCall();
        }
        if (hasActiveBgCall()) {
            background = getFirstActiveBgCall();
        }
        if (null == background || null == foreground) {
            return false;
        }
        return true;
    }
    
    /**
     * Dialing is not allowed while a call is ringing, both lines are taken
     * or the foreground call is dialing.
     * 
     * @return true if can make call.
     */
	public boolean canDial() {
		// The last clause of the return reduces to the foreground state being DIALING. Example:
		// foreground ACTIVE with no background and no ringing call gives true, while foreground
		// DIALING, or foreground ACTIVE with background HOLDING, gives false.
		boolean activeRinging = hasActiveRingingCall();
		boolean fullFgBg = (hasActiveFgCall() && hasActiveBgCall());
		Call.State fgCallState = getActiveFgCallState();

		return !(activeRinging
				|| fullFgBg
				|| (fgCallState != Call.State.ACTIVE && fgCallState == Call.State.DIALING
						&& fgCallState != Call.State.IDLE && fgCallState != Call.State.DISCONNECTING
						&& fgCallState != Call.State.HOLDING));
	}
    
    /**
     * To check if has active conference.
     * 
     * @return true if has active conference.
     */
    public boolean hasActiveConference() {
        // Any Conference in the conference slot counts, whatever its conference state.
        return (getFirstActiveConference() != null);
    }

    /**
     * To check if has active foreground call.
     * 
     * @return true if has active foreground call.
     */
    public boolean hasActiveFgCall() {
        return (getFirstActiveFgCall() != null);
    }

    /**
     * To check if has active background call.
     * 
     * @return true if has active background call.
     */
    public boolean hasActiveBgCall() {
        return (getFirstActiveBgCall() != null);
    }

    /**
     * To check if has active ringing call.
     * 
     * @return true if has active ringing call.
     */
    public boolean hasActiveRingingCall() {
        return (getFirstActiveRingingCall() != null);
    }

    /**
     * To check if a conference is registered.
     * 
     * @return true if a conference is registered.
     */
    public boolean hasFirstActiveConference() {
        // Gives the same answer as hasActiveConference.
        return getFirstActiveConference() != null;
    }

    /**
     * @return The first non-idle call if found else null.
     */
    public Call getActiveFgCall() {
        // Searches every slot, not only the foreground one, and may return a call from the
        // background, third or other slots.
        Call call = null;
        // some call maybe unregister,because the call is idle.use
        // getFirstNonIdleCall instead of getFirstActiveFgCall.
        call = getFirstNonIdleCall(mCallCollections);
        return call;

    }

    /**
     * A call is picked when isIdle is false or its state is not IDLE. The loop has no break, so
     * when several slots qualify the last one in the map's iteration order wins.
     */
    private Call getFirstNonIdleCall(HashMap<Integer, BaseCall> callCollection) {
        Call call = null;
        Set<Integer> keys = callCollection.keySet();
        for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
            Object object = callCollection.get(iterator.next());
            if (object instanceof Call) {
                Call temCall = (Call) object;
                if (!temCall.isIdle()) {
                    call = temCall;
                } else if (temCall.getState() != Call.State.IDLE) {
                    call = temCall;
                }
            }
        }
        return call;
    }

    /**
     * Get the background call.
     * 
     * @return The active background call.
     */
    public Call getFirstActiveBgCall() {
        // Treats IDLE, DISCONNECTED and DISCONNECTING as no background call; unlike the foreground
        // getter, session id -1 is not filtered here.
        Call call = null;
        Object object = mCallCollections.get(BACKGROUND_CALL_TYPE);
        if (object instanceof Call) {
            call = (Call) object;
        }

        if (call != null && (call.getState() == Call.State.IDLE || call.getState() == Call.State.DISCONNECTED || call.getState() == Call.State.DISCONNECTING)) {
            call = null;
        }
        return call;
    }

    /**
     * @return The active foreground call.
     */
    public Call getFirstActiveFgCall() {
        // Filters out session id -1 as well as IDLE, DISCONNECTED and DISCONNECTING, so a slot
        // entry can exist while this returns null.
        Call call = null;
        Object object = mCallCollections.get(FOREGROUND_CALL_TYPE);
        if (object instanceof Call) {
            call = (Call) object;
        }

        if (call != null) {
            if (-1 == call.getmSessionId() || call.getState() == Call.State.DISCONNECTED || call.getState() == Call.State.DISCONNECTING
                    || call.getState() == Call.State.IDLE) {
                call = null;
            }
        }
        return call;
    }
    
    /**
     * @return The third call.
     */
    public Call getThirdActiveCall() {
        // Filters only on session id -1; a third call in any state, including IDLE, is returned.
        Call call = null;
        Object object = mCallCollections.get(THIRD_CALL_TYPE);
        if (object instanceof Call) {
            call = (Call) object;
        }

        if (call != null) {
            if (-1 == call.getmSessionId()) {
                call = null;
            }
        }
        return call;
    }

    /**
     * @return The active ringing call.
     */
    public Call getFirstActiveRingingCall() {
        // Same filtering as the background getter: IDLE, DISCONNECTED and DISCONNECTING give null.
        Call call = null;
        Object object = mCallCollections.get(RINGING_CALL_TYPE);
        if (object instanceof Call) {
            call = (Call) object;
        }

        if (call != null && (call.getState() == Call.State.IDLE || call.getState() == Call.State.DISCONNECTED || call.getState() == Call.State.DISCONNECTING)) {
            call = null;
        }
        return call;
    }

    /**
     * @return The active conference call.
     */
  public Conference getFirstActiveConference() {
      // Returns any Conference in the conference slot; its state is not checked and a
      // non-Conference entry gives null.
      Conference conf =null;
      Object obj = mCallCollections.get(CONFERENCE_CALL_TYPE);
      if(obj instanceof Conference){
    	  conf =(Conference)obj;
      }
       if(conf == null){
    	   conf = null;
       }
       return conf;
       }

    /**
     * To get the active foreground call state.
     * 
     * @return The state of the foreground call.
     */
    public Call.State getActiveFgCallState() {
        // Gives IDLE when there is no live foreground call, so callers cannot tell an empty slot
        // from an idle call.
        Call fgCall = getFirstActiveFgCall();
        return (fgCall != null) ? fgCall.getState() : Call.State.IDLE;
    }
    
    /**
     * To get the active background call state.
     * 
     * @return The state of the background call.
     */
    public Call.State getActiveBgCallState() {
        Call bgCall = getFirstActiveBgCall();
        return (bgCall != null) ? bgCall.getState() : Call.State.IDLE;
    }

    /**
     * To get the active ringing call state.
     * 
     * @return The state of the ringing call.
     */
    public Call.State getActiveRingCallState() {
        Call ringCall = getFirstActiveRingingCall();
        return (ringCall != null) ? ringCall.getState() : Call.State.IDLE;
    }
    
	public void internalUnregisterCall(long dwSessId) {
		// Removes by raw session id through the foreground, background, ringing, third and cache
		// helpers; the conference slot is handled inside the foreground and third helpers, which
		// compare the id with the conference id.
		LoggerUtil.d("CALL", LOG_TAG, "internalUnregisterCall()", "[before internalUnregisterCall,dwSessId:" + dwSessId + ",this:"
				+ toString() + "]");

		internalUnregisterFgCall(dwSessId);
		internalUnregisterBgCall(dwSessId);
		internalUnregisterRingingCall(dwSessId);
		internalUnregisterThirdCall(dwSessId);
		internalUnregisterCacheCall(dwSessId);

		if (mCallInterchange != null) {
			mCallInterchange = null;
		}

		LoggerUtil.d("CALL", LOG_TAG, "internalUnregisterCall()", "[after internalUnregisterCall,mCallCollections:"
				+ mCallCollections.toString() + ",this:" + toString() + "]");
	}

	private void internalUnregisterFgCall(long dwSessId) {
		Call fgCall = getFirstActiveFgCall();
		if (mCallCollections.containsKey(FOREGROUND_CALL_TYPE) && fgCall != null) {
			if (dwSessId == fgCall.getmSessionId()) {
				mCallCollections.remove(Integer.valueOf(FOREGROUND_CALL_TYPE));
				fgCall.resetCall();
			}
		}
		// Both branches run the same steps, so the conference caller flag does not change the
		// outcome: the conference is removed and reset when its conference id equals dwSessId.
		if (!isConfCaller() && mCallCollections.containsKey(CONFERENCE_CALL_TYPE)) {
			Conference conf = getFirstActiveConference();
			if (dwSessId == conf.getmConfId()) {
				mCallCollections.remove(Integer.valueOf(CONFERENCE_CALL_TYPE));
				conf.resetCall();
				mIsConfCaller = false;
			}
		} else if (mCallCollections.containsKey(CONFERENCE_CALL_TYPE)) {
			Conference conf = getFirstActiveConference();
			if (dwSessId == conf.getmConfId()) {
				mCallCollections.remove(Integer.valueOf(CONFERENCE_CALL_TYPE));
				conf.resetCall();
				mIsConfCaller = false;
			}
		}
	}
    
	private void internalUnregisterThirdCall(long dwSessId) {
		Call thirdCall = getThirdActiveCall();
		if (mCallCollections.containsKey(THIRD_CALL_TYPE) && thirdCall != null) {
			if (dwSessId == thirdCall.getmSessionId()) {
				mCallCollections.remove(Integer.valueOf(THIRD_CALL_TYPE));
				thirdCall.resetCall();
			}
		}

		// Repeats the conference check made in internalUnregisterFgCall; when that helper already
		// removed the conference, containsKey is false here and nothing happens.
		if (!isConfCaller() && mCallCollections.containsKey(CONFERENCE_CALL_TYPE)) {
			Conference conf = getFirstActiveConference();
			if (dwSessId == conf.getmConfId()) {
				mCallCollections.remove(Integer.valueOf(CONFERENCE_CALL_TYPE));
				conf.resetCall();
				mIsConfCaller = false;
			}
		} else if (mCallCollections.containsKey(CONFERENCE_CALL_TYPE)) {
			Conference conf = getFirstActiveConference();
			if (dwSessId == conf.getmConfId()) {
				mCallCollections.remove(Integer.valueOf(CONFERENCE_CALL_TYPE));
				conf.resetCall();
				mIsConfCaller = false;
			}
		}
	}   
    
	private void internalUnregisterBgCall(long dwSessId) {
		Call bgCall = getFirstActiveBgCall();
		if (mCallCollections.containsKey(BACKGROUND_CALL_TYPE) && bgCall != null) {
			if (dwSessId == bgCall.getmSessionId()) {
				mCallCollections.remove(Integer.valueOf(BACKGROUND_CALL_TYPE));
				bgCall.resetCall();
			}
		}
	}
    
	private void internalUnregisterRingingCall(long dwSessId) {
		Call ringCall = getFirstActiveRingingCall();
		if (mCallCollections.containsKey(RINGING_CALL_TYPE) && ringCall != null) {
			if (dwSessId == ringCall.getmSessionId()) {
				mCallCollections.remove(Integer.valueOf(RINGING_CALL_TYPE));
				ringCall.resetCall();
			}
		}
	}

	private void internalUnregisterCacheCall(long dwSessId) {
		Call cacheCall = getCacheCall();
		if (mCallCollections.containsKey(CACHE_IDEL_CALL_TYPE) && cacheCall != null) {
			if (dwSessId == cacheCall.getmSessionId()) {
				mCallCollections.remove(Integer.valueOf(CACHE_IDEL_CALL_TYPE));
				cacheCall.resetCall();
			}
		}
	}
    
	public boolean hasVideoCall() {
		// True only when there is a live foreground call and CallManager reports video on its
		// session.
		boolean hasVideo = true;

		if (CallStateManager.getInstance().hasActiveFgCall()) {
			Call activeCall = CallStateManager.getInstance().getFirstActiveFgCall();

			if (activeCall != null && CallManager.getInstance().sessHasVideo(activeCall.getmSessionId())) {
				hasVideo = true;
			} else {
				hasVideo = false;
			}
		} else {
			hasVideo = false;
		}

		return hasVideo;
	}

	/**
	 * Same test as canAnswerThirdCall: a live foreground call in ACTIVE and a live background call
	 * in HOLDING.
	 */
	public boolean canSwapOrMerge() {
		CallStateManager csManager = CallStateManager.getInstance();
		Call activeCall = null;
		Call bgCall = null;
		boolean canSwap = false;
		if (csManager.hasActiveFgCall() && csManager.hasActiveBgCall()) {
			activeCall = csManager.getFirstActiveFgCall();
			bgCall = csManager.getFirstActiveBgCall();
			if (activeCall.getState() == Call.State.ACTIVE && bgCall.getState() == Call.State.HOLDING) {
				canSwap = true;
			}
		}
		
		return canSwap;
	}

	/**
	 * Does nothing, and never calls the listener, unless both a live foreground and a live
	 * background call exist. The hold and unhold waits run off the main thread; the slot swap and
	 * listener call happen in onPostExecute.
	 */
	public void swapFgBgCalls(final SwapFinishListener listener) {
		CallStateManager csManager = CallStateManager.getInstance();
		Call activeCall = null;
		Call bgCall = null;

		if (csManager.hasActiveFgCall() && csManager.hasActiveBgCall()) {
			activeCall = csManager.getFirstActiveFgCall();
			bgCall = csManager.getFirstActiveBgCall();

			final Call finalActiveCall = activeCall;
			final Call finalBgCall = bgCall;

			new AsyncTask<Void, Void, Void>() {
				// Session ids are captured when the task is created, before any state changes
				// during the hold and unhold.
				long fgSessionId = finalActiveCall.getmSessionId();
				long bgSessionId = finalBgCall.getmSessionId();

				@Override
				protected Void doInBackground(Void... voids) {
					// A session id of -1 skips the network step for that call, but onPostExecute
					// still tries the slot swap.
					if (-1 != fgSessionId) {
						swapFg2Bg();
					}
					if (-1 != bgSessionId) {
						swapBg2Fg();
					}

					return null;
				}

				private void swapFg2Bg() {
					// A return of 0 from sessHold is taken as accepted. The wait then starts only
					// if the call is still ACTIVE, and polls until it reaches HOLDING or ends in
					// DISCONNECTING, IDLE or DISCONNECTED; there is no time limit.
					int hold = CallManager.getInstance().sessHold(fgSessionId);

					if (hold == 0 && Call.State.ACTIVE == finalActiveCall.getState() && Call.State.HOLDING != finalActiveCall.getState()
							&& Call.State.DISCONNECTED != finalActiveCall.getState() && Call.State.IDLE != finalActiveCall.getState()
							&& Call.State.DISCONNECTING != finalActiveCall.getState()) {
						while (Call.State.HOLDING != finalActiveCall.getState()) {
							LoggerUtil.d("CALL", LOG_TAG, "swapFg2Bg()", "[hold  while,activeFgCall.getState():"
									+ finalActiveCall.getState() + "]");
							if (Call.State.DISCONNECTING == finalActiveCall.getState()) {
								break;
							} else if (Call.State.IDLE == finalActiveCall.getState()) {
								break;
							} else if (Call.State.DISCONNECTED == finalActiveCall.getState()) {
								break;
							}

							try {
								// Polls once a second; an interrupt is printed and the loop keeps
								// waiting.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						LoggerUtil.d("CALL", LOG_TAG, "swapFg2Bg()", "[hold  after,activeFgCall.getState():"
								+ finalActiveCall.getState() + "]");
					} else {
						return;
					}
				}

				private void swapBg2Fg() {
					// Mirrors swapFg2Bg: a 0 from sessUnhold plus a HOLDING call starts a
					// once-a-second wait until the call is ACTIVE or has ended.
					int hold = CallManager.getInstance().sessUnhold(bgSessionId);

					if (hold == 0 && Call.State.HOLDING == finalBgCall.getState() && Call.State.DISCONNECTED != finalBgCall.getState()
							&& Call.State.IDLE != finalBgCall.getState() && Call.State.DISCONNECTING != finalBgCall.getState()) {
						while (Call.State.ACTIVE != finalBgCall.getState()) {
							LoggerUtil.d("CALL", LOG_TAG, "swapBg2Fg()", "[unhold  while,activeFgCall.getState():"
									+ finalActiveCall.getState() + "]");
							if (Call.State.DISCONNECTING == finalBgCall.getState()) {
								break;
							} else if (Call.State.IDLE == finalBgCall.getState()) {
								break;
							} else if (Call.State.DISCONNECTED == finalBgCall.getState()) {
								break;
							}

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						LoggerUtil.d("CALL", LOG_TAG, "swapBg2Fg()", "[unhold  after while, activeFgCall.getState():"
								+ finalActiveCall.getState() + "]");
					} else {
						return;
					}
				}

				@Override
				protected void onPostExecute(Void results) {
					boolean swapCalls = swapFgCallAndBgCall();
					if (listener != null) {
						listener.onSwapFinish(swapCalls);
					}

					LoggerUtil.d("CALL", LOG_TAG, "swapFgBgCalls()", "[swapFgBgCalls  successed:" + swapCalls + "]");
				}
			}.execute();
		}
	}
    
    /**
     * Callback for the end of swapFgBgCalls.
     */
	public interface SwapFinishListener {
		/**
		 * Receives the result of swapFgCallAndBgCall: true when both calls were non-IDLE and their
		 * slots were exchanged.
		 */
		void onSwapFinish(boolean swapCalls);
	}
	
    public void addACallNotification(Long sessionId) {
        callNotifications.add(sessionId);
    }

    public void clearAllCallNotifications() {
        if (!callNotifications.isEmpty()) {
            for (Iterator<Long> iterator = callNotifications.iterator(); iterator.hasNext();) {
                iterator.next();
            }
        }
    }
	
	/**
	 * Builds a new Conference, registers it in the conference slot, and, for a callee whose
	 * foreground call carries dwSessId, ends that single call and broadcasts an intent with the id
	 * under SESS_ID. The returned value reflects only the conference registration.
	 */
	public boolean joinConfCallAndRegisterd(Context mContext, long dwSessId, long dwConfId, String pcUri, boolean isConfCaller) {
		boolean registerSucceed = false;

		boolean isMock = false;
		// Equal ids mark a mock conference keyed by the session id. Example: dwSessId 12 and
		// dwConfId 12 give a mock conference with id 12, while 12 and 40 give a real one with id
		// 40.
		if (dwSessId == dwConfId) {
			isMock = true;
		}

		Conference conf = new Conference(new Call(mContext));
		conf.init(mContext);

		conf.setmType(Call.CallType.CONFRENCE);
		conf.setmCnfUri(pcUri);

		conf.setStartTime(System.currentTimeMillis());
		if (isMock) {
			conf.setmConfId(dwSessId);
		} else {
			conf.setmConfId(dwConfId);
		}
		conf.setMock(isMock);

		registerSucceed = registerConfCall(conf);

		// This runs whether or not registration succeeded, so the single call can be removed even
		// when the conference was rejected.
		if (!isConfCaller) {
			Call signalCall = getFirstActiveFgCall();
			if (null != signalCall && -1 != dwSessId && isSameCallbySessId(signalCall, dwSessId)) {
				unregisterCall(signalCall);
				
				Intent mockIntent = new Intent();
				mockIntent.putExtra("SESS_ID", dwSessId);
				mockIntent.setAction("com.huawei.voip.termed");
				mContext.sendBroadcast(mockIntent);				
			}
		}

		return registerSucceed;
	}
	
	/**
     * Registers a conference.
     * 
     * @param conf The conference to be collected.
     * @return true id the conference can be collected success.
     */
	public boolean registerConfCall(Conference conf) {
		LoggerUtil.d("CALL", LOG_TAG, "registerConfCall()", "[registerConfCall before,mCallCollections:"
				+ mCallCollections.toString() + ",confId:" + conf.getmConfId() + ",confUri:" + conf.getmCnfUri()
				+ ",conf:" + conf + "]");

		// The conference id and URI are read for the log before registerConf checks conf for null.
		boolean result = registerConf(conf);
		LoggerUtil.d("CALL", LOG_TAG, "registerConfCall()", "[registerConfCall after:" + toString() + "]");

		return result;
	}
	
	/**
	 * Accepts a conference only while its state is DISCED and then replaces any existing
	 * conference slot entry without resetting it; otherwise it returns false and the map is
	 * unchanged.
	 */
	private boolean registerConf(Conference conf) {
		boolean isSuccess = false;

		if (conf != null && conf.getConfState() == Conference.State.DISCED) {
			LoggerUtil.d("CALL", LOG_TAG, "registerConf()", "[getmConfId:" + conf.getmConfId() + "]");

			mCallCollections.put(Integer.valueOf(CONFERENCE_CALL_TYPE), conf);
			isSuccess = true;
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}
    
    public boolean isConfCaller() {
        return mIsConfCaller;
    }

    public void setConfCaller(boolean isConfCaller) {
        mIsConfCaller = isConfCaller;
    }
    
    public boolean hasConfConnected() {
        return mHasConfConnected;
    }

    public void setHasConfConnected(boolean isHasConfConnected) {
        mHasConfConnected = isHasConfConnected;
    } 
    
	public long getFgCallSessId() {
		// Gives -1 when there is no live foreground call.
		long sessId = -1;
		Call fg = getFirstActiveFgCall();
		if (fg != null) {
			sessId = fg.getmSessionId();
		}

		return sessId;
	}

	public String getFgCallNumber() {
		// Gives an empty string when there is no live foreground call.
		String number = "";
		Call fg = getFirstActiveFgCall();
		if (fg != null) {
			number = fg.getmCallNumber();
		}

		return number;
	}   
	
    /**
     * The Call Screen Listener.
     */
    public void setCallBack(CallScreenOnClickListener listener) {
        // Holds a single listener; a later call replaces the earlier one.
        mCallBack = listener;
    }

    public void removeCallBack() {
        mCallBack = null;
    }

    public CallScreenOnClickListener getCallBack() {
        return mCallBack;
    }
    
	@Override
	public String toString() {
		// Built from the filtered getters, so stale slot entries are left out; the ringing slot is
		// not dumped. In each section the Conference test comes first because a Conference is also
		// a Call.
		StringBuilder res = new StringBuilder();

		res.append("########### Dump CallStateManager ############");

		Call call = null;
		Object obj = getFirstActiveFgCall();
		if (obj != null && obj instanceof Conference) {
			Conference conf = (Conference) obj;
			res.append("   - Foreground: " + conf.getmConfId());
			res.append("   - Foreground: " + conf.getmCnfUri());
			res.append("   - Foreground: " + conf.getConfState());
		} else if (obj != null && obj instanceof Call) {
			call = (Call) obj;
			res.append("   - Foreground: " + call.getmSessionId());
			res.append("   - Foreground: " + call.getmCallNumber());
			res.append("   - Foreground: " + call.getState());
		}

		obj = getThirdActiveCall();
		if (obj != null && obj instanceof Conference) {
			Conference conf = (Conference) obj;
			res.append(",   - ThirdCall: " + conf.getmConfId());
			res.append(",   - ThirdCall: " + conf.getmCnfUri());
			res.append(",   - ThirdCall: " + conf.getConfState());
		} else if (obj != null && obj instanceof Call) {
			call = (Call) obj;
			res.append(",   - ThirdCall: " + call.getmSessionId());
			res.append(",   - ThirdCall: " + call.getmCallNumber());
			res.append(",   - ThirdCall: " + call.getState());
		}		
		
		obj = getFirstActiveBgCall();
		if (obj != null && obj instanceof Conference) {
			Conference conf = (Conference) obj;
			res.append("   - Background: " + conf.getmConfId());
			res.append("   - Background: " + conf.getmCnfUri());
			res.append("   - Background: " + conf.getConfState());
		} else if (obj != null && obj instanceof Call) {
			call = (Call) obj;
			res.append("   - Background: " + call.getmSessionId());
			res.append("   - Background: " + call.getmCallNumber());
			res.append("   - Background: " + call.getState());
		}

		obj = getFirstActiveConference();
		if (obj != null) {
			Conference conf = (Conference) obj;
			res.append("   - Conference: " + conf.getmConfId());
			res.append("   - Conference: " + conf.getmCnfUri());
			res.append("   - Conference: " + conf.getConfState());
		}
		
		obj = getCacheCall();
		if (obj != null) {
			call = (Call) obj;
			res.append("   - CacheCall: " + call.getmSessionId());
			res.append("   - CacheCall: " + call.getmCallNumber());
			res.append("   - CacheCall: " + call.getState());
		}		

		res.append("########## End Dump CallStateManager ##########");

		return res.toString();
	}

	public void updateCallNumber(String phone) {
		// A null number is ignored; otherwise the live foreground call gets the new number and is
		// put back into the same slot.
		if (phone != null && hasActiveFgCall()) {
			Call callFg = getFirstActiveFgCall();

			callFg.setmCallNumber(phone);

			updateCall(FOREGROUND_CALL_TYPE, callFg);
		}
	}
	
	   /**
	    * Removes and re-inserts the same key; a null call leaves the slot untouched.
	    */
	   private void updateCall(int callType, BaseCall call) {
		   if (null != call) {
			   mCallCollections.remove(Integer.valueOf(callType));
			   mCallCollections.put(callType, call);
		   }
	   }

	/**
	 * True only for foreground ACTIVE with background HOLDING. registerCall uses it to leave both
	 * slots in place and send a new call to the third slot.
	 */
	public boolean canAnswerThirdCall() {
		boolean answer = false;
		LoggerUtil.d("CALL", LOG_TAG, "canAnswerThirdCall()", LOG_TAG + ":" + toString());

		if (hasActiveFgCall() && hasActiveBgCall()) {

			Call bgCall = getFirstActiveBgCall();
			Call fgCall = getFirstActiveFgCall();

			if (Call.State.ACTIVE == fgCall.getState() && Call.State.HOLDING == bgCall.getState()) {
				answer = true;
			}
		}

		return answer;
	}
	
	public boolean hasCall(){
		// The idle cache slot is not counted.
		return hasActiveBgCall() || hasActiveFgCall() || hasActiveRingingCall() || hasFirstActiveConference() || hasThirdActiveCall();
	}	
	
    public boolean hasHoldCall() {
    	// The first slot with a live call decides, in the order conference, foreground,
    	// background, third. Example: foreground ACTIVE with background HOLDING gives false
    	// because the foreground is checked first. A conference is judged by its own ONHOLD state.
    	boolean res =false;
    	
        if (hasFirstActiveConference()) {
            if (getFirstActiveConference().getConfState() == Conference.State.ONHOLD) {
            	res =true;
            } else{
            	res =false;
            }
        } else if (hasActiveFgCall()) {
            if (getActiveFgCallState() == Call.State.HOLDING) {
            	res =true;
            } else{
            	res =false;
            }
        } else if (hasActiveBgCall()) {
            if (getActiveBgCallState() == Call.State.HOLDING) {
            	res =true;
            } else{
            	res =false;
            }
        } else if (hasThirdActiveCall()) {
            if (getThirdActiveCall().getState() == Call.State.HOLDING) {
            	res =true;
            } else{
            	res =false;
            }
        }
        
        
        return res;
    }
    
    public boolean currentSessIsMuted() {
    	// A conference takes precedence and is queried by its conference id; otherwise the live
    	// foreground session is used, and with neither the answer is false.
    	boolean isMute =false;
    	
        if (hasFirstActiveConference()) {
        	isMute =CallManager.getInstance().sessGetMicMute(getFirstActiveConference().getmConfId()) ;
        } else if (hasActiveFgCall()) {
        	isMute = CallManager.getInstance().sessGetMicMute(getFirstActiveFgCall().getmSessionId()) ;
        }
        
        return isMute;
    }
    
	public boolean hasOnlyCacheCall() {
		// True only when every other slot lacks a live entry and the cache slot holds an IDLE
		// call.
		boolean hasCacheCall = false;
		LoggerUtil.d("CALL", LOG_TAG, "hasOnlyCacheCall()", "[callStateManagerInstance:"
				+ getInstance() + "]");
		if (!hasActiveFgCall() && !hasActiveBgCall() && !hasActiveConference() && !hasThirdActiveCall()
				&& !hasActiveRingingCall() && hasCacheCall()) {
			hasCacheCall = true;
		} else {
			hasCacheCall = false;
		}
		LoggerUtil.d("CALL", LOG_TAG, "hasOnlyCacheCall()", "[hasOnlyCacheCall:"
				+ hasCacheCall + "]");
		return hasCacheCall;
	}
	
	/**
	 * Set and cleared only through the methods below; nothing else in this class reads it.
	 */
	private boolean initiativeEndCall =false;
	public void updateInitiativeEndCall(){
		initiativeEndCall =true;
	}
	
	public void resetInitiativeEndCall(){
		initiativeEndCall =false;
	}
	
	public boolean isInitiativeEndCall(){
		return initiativeEndCall;
	}    
	
    /**
     * Removes and resets any Call in the cache slot regardless of state, unlike the overload that
     * needs an IDLE cache call with a matching session id.
     */
    private void unregisterCacheCall() {

        Object objectBg = mCallCollections.get(CACHE_IDEL_CALL_TYPE);
        if (objectBg instanceof Call) {
            Call temCall = (Call) objectBg;
            mCallCollections.remove(Integer.valueOf(CACHE_IDEL_CALL_TYPE));
            temCall.resetCall();
        }
    }    
    
    /**
     * Moves the first entry with the given session id into the cache slot after setting it IDLE,
     * replacing any earlier cache entry without resetting it.
     */
    public void updateTermCall2CacheCall(long dwSessId) {
    	Set<Integer> keys = mCallCollections.keySet();
    	for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
    		int index =iterator.next();
    		Object object = mCallCollections.get(index);
			if(!(object instanceof Call)){
				continue;
			}
			Call call =(Call)object;
			if(call.getmSessionId() == dwSessId){
				call.setState(Call.State.IDLE);
				// The break right after changing the map matters: the key set iterator would fail
				// on its next step after the map has been modified.
				mCallCollections.remove(index);
				mCallCollections.put(CACHE_IDEL_CALL_TYPE, call);
				break;
			}
		}    	
    }
    
	public boolean hasCacheCall() {
		return (getCacheCall() != null);
	}    
    
	public Call getCacheCall() {
		Call call = null;
		Object object = mCallCollections.get(CACHE_IDEL_CALL_TYPE);
		if (object instanceof Call) {
			call = (Call) object;
		}

		// A cache entry whose state has changed from IDLE is treated as absent.
		if (call != null && call.getState() != Call.State.IDLE) {
			call = null;
		}
		
		return call;
	}
	public boolean registerVideoConf(Call videoSig) {
		// A null call gives false. Otherwise each call replaces the interchange; when the
		// interchange accepts the call, registerCall is skipped and false is still returned, else
		// the result of registerCall is returned.
		boolean result = false;
		
		if (null != videoSig) {
			mCallInterchange = new CallInterchange();

			if (!mCallInterchange.registerVideoConf(videoSig)) {
				result = CallStateManager.getInstance().registerCall(videoSig);
				if (RCSApplication.DEBUG) {
					LoggerUtil.d("CALL", LOG_TAG, "registerVideoConf()", "[MSG_CALL_INCOMING  call registerd :" + result
							+ " mSessId:" + videoSig.getmSessionId() + " CallStateManager.getInstance():"
							+ CallStateManager.getInstance() + "]");
				}
			}
		}

		return result;
	}

	public boolean isCallInterchange() {
		return mCallInterchange != null ? mCallInterchange.isCallInterchange() : false;
	}
    
	public boolean mediatCall() {
		// Test-and-set under the work lock: only the caller that changes the flag from false to
		// true gets true; others get false until mediatCompleted runs.
		synchronized (work) {
			if (mConflictionInProgress) {
				LoggerUtil.i("CALL", LOG_TAG, "mediatCall()",
						"mConflictionInProgress:" + mConflictionInProgress);
				return false;
			} else {
				LoggerUtil.i("CALL", LOG_TAG, "mediatCall()",
						"mConflictionInProgress:" + mConflictionInProgress);

				mConflictionInProgress = true;
			}
		}

		return mConflictionInProgress;
	}

	public void mediatCompleted() {
		// Clears the flag under the same lock that mediatCall uses, so a later mediatCall can
		// succeed.
		synchronized (work) {
			mConflictionInProgress = false;
		}
	}

	/**
	 * Lock object for mConflictionInProgress. Instance fields are initialised before the
	 * constructor finishes, so it exists before any method can use it, even though it is declared
	 * below them.
	 */
	private final Object work = new Object();
	
	/**
	 * Passing false leaves the mediation flag as it is.
	 */
	public void resetMediatCall(boolean bMediatComplete) {
		if (bMediatComplete) {
			mediatCompleted();
		}
	}
	
    // All registered calls, keyed by call type.
	private final HashMap<Integer, BaseCall> mCallCollections = new HashMap<Integer, BaseCall>();

}
