/*
 * Reacts to upgrade broadcasts. On every receipt it first broadcasts a request to dismiss the
 * progress dialog. It then either shows a one-shot "no upgrade needed" toast or handles an upgrade
 * notice. Upgrade info that arrives before the contact screen has been entered is held in a static
 * field. Once the entered broadcast arrives, or manual mode is set, the held info is saved through
 * UpgradeManager and, if the top task's base activity is one of the app's activities, passed to
 * UpgradeDialogActivity. State is shared through this class's two static fields and static flags
 * on UpgradeManager, UpgradeActivity and UpgradeDialogActivity.
 */
package com.chinamobile.cmi.jego.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.UpgradeManager;
import com.chinamobile.cmi.jego.bean.UpgradeInfo;
import com.chinamobile.cmi.jego.ui.activity.UpgradeActivity;
import com.chinamobile.cmi.jego.ui.activity.UpgradeDialogActivity;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.List;

/**
 * 版本更新广播接收器.
 *
 */

public class UpgradeBroadcastReceiver extends BroadcastReceiver {

    private final static String TAG = "UpgradeBroadcastReceiver";

    // true once the contact activity has been entered or when set through setManualUpgrade;
    // while true, upgrade info is shown directly instead of being held
    private static boolean mIsManualUpgrade = false;
    // when received broadcast ,if in contact activity ,hold it
    // , or just hold it in broadcast receiver
    private static UpgradeInfo mUpgradeInfo = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        // The dismiss request goes out before the action is checked, so it is sent for the
        // no-need-upgrade action as well.
        LoggerUtil.d("REG", TAG, "onReceive", "send broadcast: ACTION_DISSMISS_PROGRESS_DIALOG");
        Intent flag = new Intent("com.chinamobile.cmi.jego.dismiss_progress_dialog");
        context.sendBroadcast(flag);
        String action = intent.getAction();
        if (action.equals("com.chinamobile.cmi.jego.dm_no_need_upgrade")) {
            LoggerUtil.d("REG", TAG, "onReceive", "action: ACTION_DM_NO_NEED_UPGRADE");
            // toastFlag is cleared before showing, so the toast appears once until something sets
            // the flag again.
            if (UpgradeManager.toastFlag) {
                UpgradeManager.toastFlag = false;
                LoggerUtil.d("REG", TAG, "onReceive", "toast no_need_upgrade");
                Toast toast = RCSToast.makeText(context, R.string.no_need_upgrade, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 120);
                toast.show();
            }
        } else {
            // Example: with manual mode off, an upgrade broadcast skips this block and the
            // trailing else stores its info. A later contact.entered broadcast turns manual mode
            // on and shows that held info. The trailing block then drops it.
            if (mIsManualUpgrade || action.equals("com.chinamobile.cmi.jego.contact.entered")) {
                // The first entered broadcast only switches manual mode on; it uses whatever info
                // was held from earlier broadcasts, not this intent's extra.
                if (!mIsManualUpgrade) {
                    LoggerUtil.d("REG", TAG, "onReceive", "isManualUpgrade is false,set true..");
                    mIsManualUpgrade = true;
                } else {
                    LoggerUtil.d("REG", TAG, "onReceive", "action: NEED_UPGRADE set bean");
                    // An already held bean is kept in preference to the one carried by this
                    // intent.
                    if (mUpgradeInfo == null) {
                        mUpgradeInfo = (UpgradeInfo) intent.getSerializableExtra("extraDmUpgradeInfo");
                    }
                    if (mUpgradeInfo == null) {
                        LoggerUtil.d("REG", TAG, "onReceive", "bean is null  ERROR!!!");
                    }

                }

                if (mUpgradeInfo != null) {
                    UpgradeManager.toastFlag = false;
                    LoggerUtil.d("REG", TAG, "onReceive", "send broadcast: ACTION_DISSMISS_PROGRESS_DIALOG");
                    Intent dismissProgressDialog = new Intent("com.chinamobile.cmi.jego.dismiss_progress_dialog");
                    context.sendBroadcast(dismissProgressDialog);

                    // Returning here skips the trailing reset, so the held info survives until a
                    // later broadcast.
                    if (UpgradeActivity.isDownloading || UpgradeDialogActivity.isShow) {
                        if (UpgradeActivity.isDownloading) {
                            LoggerUtil.d("REG", TAG, "onReceive", "UpgradeActivity.isUpgrading   return!!!");
                        }
                        if (UpgradeDialogActivity.isShow) {
                            LoggerUtil.d("REG", TAG, "onReceive", "UpgradeDialogActivity.isShow  return!!!");
                        }
                        return;
                    }
                    ActivityManager activityManager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    // Only the top task is inspected; an empty list gives a null name, and both
                    // name checks below then fail.
                    List<ActivityManager.RunningTaskInfo> runingTasks = activityManager.getRunningTasks(1);
                    String baseActName = runingTasks.isEmpty() ? null : runingTasks.get(0).baseActivity.getClassName();
                    if (baseActName != null && baseActName.startsWith("com.android.packageinstaller")) {
                        LoggerUtil.d("REG", TAG, "onReceive", "com.android.packageinstaller...  return!!!");
                        return;
                    }
                    LoggerUtil.d("REG", TAG, "onReceive", "bean.getUrlMd5():" + mUpgradeInfo.getUrlMd5());
                    // The bean is saved before the activity check, so it stays saved in
                    // UpgradeManager even when no dialog is started here.
                    UpgradeManager.getInstance().saveUpgradeBean(mUpgradeInfo);
                    // The dialog is started only when an app activity is the task's base; starting
                    // it clears the saved bean and the held copy.
                    if (baseActName != null && baseActName.startsWith("com.chinamobile.cmi.jego.ui.activity.")) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(context, UpgradeDialogActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("extraDmUpgradeInfo", mUpgradeInfo);
                        mIntent.putExtras(mBundle);
                        context.startActivity(mIntent);
                        LoggerUtil.d("REG", TAG, "onReceive", "start UpgradeDialogActivity ,and clear bean.");
                        UpgradeManager.getInstance().clearUpgradeBean();
                        mUpgradeInfo = null;
                    }
                }
            }

            // When event received , in contact set bean to null
            if (mIsManualUpgrade) {
                LoggerUtil.d("REG", TAG, "onReceive", "isManualUpgrade is true, set bean = null");
                mUpgradeInfo = null;
            } else {
                LoggerUtil.d("REG", TAG, "onReceive", "isManualUpgrade is false, set bean");
                mUpgradeInfo = (UpgradeInfo) intent.getSerializableExtra("extraDmUpgradeInfo");
                if (mUpgradeInfo != null) {
                    LoggerUtil.d("REG", TAG, "onReceive", "isManualUpgrade is false, version: " + mUpgradeInfo.getNewVersion());
                }
            }
        }
    }

    /**
     * Passing false makes later upgrade broadcasts be held again until the next contact.entered
     * broadcast.
     */
    public static void setManualUpgrade(boolean isManualUpgrade) {
        LoggerUtil.d("REG", TAG, "setManualUpgrade", "setManualUpgrade false");
        mIsManualUpgrade = isManualUpgrade;
    }
}
