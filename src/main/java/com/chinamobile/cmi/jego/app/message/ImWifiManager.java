/*
 * Keeps Wi-Fi awake while IM traffic needs it, using one Wi-Fi lock shared by all callers and
 * counted in lockCount. On two device models it also holds a partial CPU wake lock with its own
 * count. Each acquireWifiLock should be matched by a releaseWifiLock. The locks are taken on the
 * first acquire and let go only on the release that takes the count from one to zero.
 */
package com.chinamobile.cmi.jego.app.message;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.util.LoggerUtil;

public class ImWifiManager {
    public static final String TAG = "ImWifiManager";

    private static ImWifiManager sInstance;

    private WifiManager mWifiManager = null;
    
    private WifiManager.WifiLock mWifiLock = null;

    private PowerManager.WakeLock mCpuLock = null;

    private int cpuLockCount = 0;
    
    private int lockCount = 0;
    
    /**
     * True only for the models GT-I9100 and GT-I9300; only then is mCpuLock created and used.
     */
    private boolean is9100 = false;

    private ImWifiManager() {
        mWifiManager = (WifiManager) RCSApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = mWifiManager.createWifiLock("ImWifi"); 
        
        is9100 = Build.MODEL.equalsIgnoreCase("GT-I9100") || Build.MODEL.equalsIgnoreCase("GT-I9300"); 
        
        if(is9100){
        	PowerManager manager=(PowerManager)RCSApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        	// 指定提供的锁的类型和tag
        	mCpuLock=manager.newWakeLock(
            		PowerManager.PARTIAL_WAKE_LOCK, TAG);           
        }
    }

    public static synchronized ImWifiManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImWifiManager();
        }
        return sInstance;
    }

    public void acquireWifiLock() {
    	LoggerUtil.d("IM", TAG, "acquireWifiLock", "begin to acquireWifiLock, lockCount:" + lockCount);
    			
		// Acquiring only when the lock is not held keeps the system lock's own count at one, so
		// lockCount alone tracks how many callers hold it.
		if (!mWifiLock.isHeld()) {
			mWifiLock.acquire();
		}
        // Resets a negative count to zero before incrementing.
        if (lockCount < 0) {
            lockCount = 0;
        }

        lockCount++; 
        
        if(is9100 && mCpuLock != null){
        	if (!mCpuLock.isHeld()) {
        		mCpuLock.acquire();
			}
        	if (cpuLockCount < 0) {
        		cpuLockCount = 0;
			}
        	
        	cpuLockCount++; 
        }        
    }

    public void releaseWifiLock() {
    	LoggerUtil.d("IM", TAG, "releaseWifiLock", "begin to releaseWifiLock, lockCount:" + lockCount);
		// Releases only for the last holder: after two acquires, the first release takes the count
		// from 2 to 1 and keeps the lock, and the second releases it and leaves 0.
		if (mWifiLock.isHeld() && lockCount == 1) {
			mWifiLock.release();
		} 
		
        // A release with no matching acquire leaves the count at 0 instead of going negative.
        if (lockCount > 0) {
        	lockCount--;
        } 
        
        if(is9100 && mCpuLock != null){
        	if (mCpuLock.isHeld() && cpuLockCount == 1) {
        		mCpuLock.release();
			} 
        	
        	if (cpuLockCount > 0) {
        		cpuLockCount--;
			}
        }
    }
}
