/*
 * Splash screen that prepares the app and then routes to the next screen. onCreate sets the
 * preferred video size and starts a background thread that reports CPU count, maximum CPU
 * frequency and screen size to MtcCallDb. It also stores the screen size in ConfigurationManager,
 * registers a receiver that can close the splash and sets up a shortcut; unless auto-run is
 * enabled, it starts CallService and RCSService. After a one-second delay it goes to the home
 * screen, or straight to dialing a passed number, when the user is already set up, and otherwise
 * to the tip or registration screen.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.service.CallService;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.util.AndroidUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcCallDb;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class LogoActivity extends SkinableActivity {
    private static final String TAG = "LogoActivity";
    /**
     * Receiver that finishes the splash; it is non-null only between registerReceiver and
     * unRegisterReceiver.
     */
    private FinishSelfReceiver mFinishSelfReceiver;
    /**
     * Set as the action of the TipActivity intent in isStartTipActivity.
     */
    private static final String action = "start_from_logo";
    /**
     * Action of an intent from another application that asks to call its "number" extra; only in
     * that case is the number handed to HomeGroupActivity.editNumberBeforeCall.
     */
    private static final String ACTION_FROM = "com.chinamobile.cmi.jego.CALL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerUtil.d("REG", TAG, "onCreate", "...>onCreate");
        setContentView(R.layout.logo);

        // Set Video Preset Size
        MtcCallDb.SetVideoPreferSize(2);
        LoggerUtil.d("REG", TAG, "onCreate()",
                "[SetVideoPreferSize,"
                        + " VIDEO_PREFER_SIZE:2]");

        setSystemInfo();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ConfigurationManager.getInstance().setConfigScreenHeight(dm.heightPixels);
        ConfigurationManager.getInstance().setConfigScreenWidth(dm.widthPixels);
        registerReceiver();
        UIUtity.setupShortcut(this);

        boolean autoRun = ConfigurationManager.getInstance().getEnableConfigNameAutoRun();
        if (!autoRun) {
            startService(new Intent(this, CallService.class));
            RCSService.start(this);
            LoggerUtil.d("REG", TAG, "onCreate", "start service");
        }

        // There are three routes, each taken after 1000 ms. The home group flag and the
        // follow-login flag both lead to the home screen or the call path; otherwise the version
        // check picks the tip or registration screen.
        if (ConfigurationManager.getInstance().isEnterHomeGroupAct()) {
            LoggerUtil.d("REG", TAG, "onCreate", "path 1");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent from = getIntent();
                    String number = from.getStringExtra("number");
                    // A call request needs both the CALL action and a non-null number; anything
                    // else just opens HomeGroupActivity. The splash finishes either way.
                    if (ACTION_FROM.equals(from.getAction()) && number != null) {
                        LoggerUtil.d("----Jego start from other application -----");
                        HomeGroupActivity.editNumberBeforeCall(number, LogoActivity.this);
                    } else {
                        Intent mainIntent = new Intent(LogoActivity.this, HomeGroupActivity.class);
                        startActivity(mainIntent);
                    }
                    finish();
                }
            }, 1000);
        } else {
            boolean followLoginFlag = ConfigurationManager.getInstance().isFollowLogin();
            if (followLoginFlag) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        LoggerUtil.d("REG", TAG, "onCreate", "path 2");
                        Intent from = getIntent();
                        String number = from.getStringExtra("number");
                        if (ACTION_FROM.equals(from.getAction()) && number != null) {
                            LoggerUtil.d("----Jego start from other application -----");
                            HomeGroupActivity.editNumberBeforeCall(number, LogoActivity.this);
                        } else {
                            Intent mainIntent = new Intent(LogoActivity.this, HomeGroupActivity.class);
                            startActivity(mainIntent);
                        }
                        finish();
                    }
                }, 1000);
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        LoggerUtil.d("REG", TAG, "onCreate", " not go to HomeActivityGroup");
                        // When the version has changed, isStartTipActivity starts TipActivity and
                        // finishes by itself, so RegisterActivity is opened only when it returns
                        // true.
                        if (isStartTipActivity()) {
                            LoggerUtil.d("REG", TAG, "onCreate", " go to RegisterActivity");
                            Intent mainIntent = new Intent(LogoActivity.this, RegisterActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onStart() {
        // The skin manager is registered on the root layout before super.onStart runs.
        registerSkinManager((ViewGroup) findViewById(R.id.ll_logo));
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and back are consumed, so the user cannot leave the splash before it routes.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Compares the version saved under "version_tip" in the "upload_config_flag" preferences with
     * the installed app version. Any difference, such as the default 0 on a first run against a
     * current version of 5, opens TipActivity and returns false. Nothing here writes the saved
     * version.
     */
    private boolean isStartTipActivity() {
        SharedPreferences config = getSharedPreferences("upload_config_flag", Context.MODE_PRIVATE);
        int oldVersion = config.getInt("version_tip", 0);
        int currentVersion = AndroidUtil.getAppVersion(this);
        LoggerUtil.d("REG", TAG, "isStartTipActivity",
                "oldVersion:" + oldVersion + " currentVersion:" + currentVersion);
        boolean lowerVersion = false;
        if (oldVersion != currentVersion) {
            lowerVersion = true;
        }

        if (lowerVersion) {
            Intent mainIntent = new Intent(this, TipActivity.class);
            mainIntent.setAction(action);
            startActivity(mainIntent);
            finish();
        }
        return !lowerVersion;
    }

    /**
     * Registers only once. The broadcast must come from a sender holding
     * Const.PERMISSION_INTERNAL_BROADCAST, and receiving
     * "com.chinamobile.cmi.jego.finish.logoactivity" closes the splash.
     */
    private void registerReceiver() {
        if (mFinishSelfReceiver == null) {
            mFinishSelfReceiver = new FinishSelfReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.chinamobile.cmi.jego.finish.logoactivity");
            registerReceiver(mFinishSelfReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
        LoggerUtil.d("REG", TAG, "registerReceiver", "==registerReceiver==registerReceiver=");
    }

    /**
     * Unregisters and clears the field, so a second call does nothing.
     */
    private void unRegisterReceiver() {
        if (mFinishSelfReceiver != null) {
            unregisterReceiver(mFinishSelfReceiver);
            mFinishSelfReceiver = null;
        }
    }

    /** finish self if receive the broadcast of finishing logo acitvity */
    private class FinishSelfReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * The screen size is captured on the main thread. The thread then reads two sysfs files with
     * cat and passes their values, along with the screen size, to MtcCallDb.setSystemInfo.
     */
    private void setSystemInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenW = dm.widthPixels;
        final int screenH = dm.heightPixels;

        new Thread() {
            @Override
            public void run() {
                // Calculation CpuCore And MaxCpuFreq
                LoggerUtil.d("REG", TAG, "SetSystemInfo.Thread.run()",
                        "[before timemills:" + System.currentTimeMillis() + "]");
                // The defaults of 1 core and 800000 kHz (800 MHz) remain when a file cannot be
                // read or parsed.
                int mCpuCore = 1;
                int mDefault_CPU_FREQ = 800 * 1000;
                Process pp = null;
                try {
                    pp = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/kernel_max");
                    InputStreamReader result = new InputStreamReader(pp.getInputStream());
                    LineNumberReader input = new LineNumberReader(result);
                    String content = input.readLine();
                    // kernel_max holds the highest CPU index, so one is added: "3" gives 4 cores.
                    mCpuCore = Integer.valueOf(content) + 1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // destroy also closes the process's streams, and with them the reader.
                    if (pp != null) {
                        pp.destroy();
                    }
                }

                pp = null;
                try {
                    pp = Runtime.getRuntime()
                            .exec("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
                    InputStreamReader result = new InputStreamReader(pp.getInputStream());
                    LineNumberReader input = new LineNumberReader(result);
                    String content = input.readLine();
                    // cpuinfo_max_freq is given in kHz, the same unit as the default.
                    mDefault_CPU_FREQ = Integer.valueOf(content);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (pp != null) {
                        pp.destroy();
                    }
                }

                MtcCallDb.setSystemInfo(mCpuCore, mDefault_CPU_FREQ, screenW, screenH);
                LoggerUtil.d("REG", TAG, "SetSystemInfo.Thread.run()",
                        "[after timemills:" + System.currentTimeMillis() + "]");
            }
        }.start();
    }
}
