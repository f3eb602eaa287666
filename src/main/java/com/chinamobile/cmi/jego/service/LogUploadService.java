/*
 * Uploads diagnostic logs to the URL given in the start intent, retries on failure and reports the
 * outcome. onStart stores the URL and calls startLogUpload, which runs an UpLoadLogTask and arms a
 * five-minute Timer that cancels the task if it is still uploading. The task reads the upload
 * reason from the "upload_flag" preferences; for reason 0 it builds a zip of log files on the
 * first attempt, then posts. The task's result reaches mHandler as a success or failure message.
 * Failures restart the upload until count reaches 2; after that the failure is reported to MtcDm
 * and broadcast, and the service stops, as it does after success.
 */
package com.chinamobile.cmi.jego.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.app.LogUploadManager;
import com.chinamobile.cmi.jego.util.DeviceInfoUtil;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.FileViewer;
import com.chinamobile.cmi.jego.util.HttpDownloader;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcDm;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 日志上传service
 *
 */
public class LogUploadService extends DefaultService implements DialogInterface.OnClickListener {
    private final static String TAG = "LogUploadService";
    public static String mZipPath = null;
    private String mActionUrl;
    private static final int ID_LOGUPLOAD_SUCCESS = 0;
    private static final int ID_LOGUPLOAD_FAILED = 1;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes per attempt.
     */
    private static final int CANCEL_TIME = 5 * 60 * 1000;
    private UpLoadLogTask mAutoUpLoadLogTask;
    private Timer mTimer;
    /**
     * Retries done so far. The first failure gives count 0 then 1, the second gives 2, and the
     * third sees count 2 and reports failure: three attempts in all.
     */
    private int count = 0;
    /**
     * 处理日志上传结果消息.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ID_LOGUPLOAD_SUCCESS:
                    LoggerUtil.d("REG", TAG, "handleMessage", "ID_LOGUPLOAD_SUCCESS");
                    MtcDm.uploadLogResult(Const.UPLOAD_SUCCESS);
                    Intent intent = new Intent("com.chinamobile.cmi.jego.upload.result");
                    intent.putExtra(Const.UPLOAD_RESULT, Const.UPLOAD_SUCCESS);
                    sendBroadcast(intent);
                    stopSelf();
                    break;
                case ID_LOGUPLOAD_FAILED:
                    LoggerUtil.d("REG", TAG, "handleMessage", "ID_LOGUPLOAD_FAILED");
                    // A failure message from cancelUploadFile counts as a failed attempt too, so a
                    // timeout can also trigger a retry.
                    if (count < 2) {
                        // 失败重传
                        count++;
                        LoggerUtil.d("REG", TAG, "handleMessage",
                                "last time upload failed, will upload again.");
                        startLogUpload();
                    } else {
                        // 上报上传失败
                        LoggerUtil.d("REG", TAG, "handleMessage",
                                "failed 3 times,will remind upload failed");
                        MtcDm.uploadLogResult(Const.UPLOAD_FAILED);
                        Intent resultIntent = new Intent("com.chinamobile.cmi.jego.upload.result");
                        resultIntent.putExtra(Const.UPLOAD_RESULT, Const.UPLOAD_FAILED);
                        sendBroadcast(resultIntent);
                        stopSelf();
                    }
                    break;
            }
        }
    };

    /**
     * 日志上传异步类
     *
     */
    private class UpLoadLogTask extends AsyncTask<Void, Void, String> {
        private boolean isUploading = false;

        @Override
        protected String doInBackground(Void... arg0) {
            LoggerUtil.d("REG", TAG, "doInBackground", "...>doInBackground");
            String resultStr = "";
            SharedPreferences logPreferences = getSharedPreferences(
                    "upload_flag", Context.MODE_PRIVATE);
            // Reason -1 (nothing stored) runs neither branch and returns "", which onPostExecute
            // treats as a failure.
            int reason = logPreferences.getInt("upload_reason", -1);
            LoggerUtil.d("REG", TAG, "doInBackground", "UPLOAD_REASON is: " + reason);
            if (reason == 1) {
                resultStr = LogUploadService.this.uploadFile(mActionUrl);
            } else if (reason == 0) {
                // Only the first attempt (count 0) rebuilds the zip: it gathers logs, deletes the
                // old zip, writes device info, lists the log directory, adds two data files if
                // they exist, and zips them. Retries post the existing zip.
                if (count == 0) {
                    LogUploadManager.getInstance().getAllLog();
                    File zipFile = new File(FileUtils.getInstance().getLogZipPath());
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }

                    DeviceInfoUtil.createDeviceInfo(getApplicationContext());
                    List<String> files = FileViewer.getListFiles(
                            FileUtils.getSDAppLogDir(), "", true);
                    File ProvisionsFile = new File(
                            "data/data/com.chinamobile.cmi.jego/app_profiles/provisions.xml");
                    if (ProvisionsFile.exists()) {
                        files.add("data/data/com.chinamobile.cmi.jego/app_profiles/provisions.xml");
                    }
                    File conFile = new File("data/data/com.chinamobile.cmi.jego/conf/param.plist");
                    if (conFile.exists()) {
                        files.add("data/data/com.chinamobile.cmi.jego/conf/param.plist");
                    }
                    FileUtils.LogZipFiles(files);
                }
                // 第一次发送或者失败重传都执行此方法
                resultStr = LogUploadService.this.uploadFile(mActionUrl);
            }
            return resultStr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoggerUtil.d("REG", TAG, "onPreExecute", "...>onPreExecute");
            isUploading = true;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LoggerUtil.d("REG", TAG, "onPostExecute", "...>onPostExecute()");
            // Stopping the timer here keeps it from cancelling a task that has already finished.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
            isUploading = false;
            // The device-info file is removed after each attempt; retries do not need it because
            // it is already in the zip.
            File file = new File(DeviceInfoUtil.fileDir);
            if (file.exists()) {
                file.delete();
            }
            Intent intent = new Intent("com.chinamobile.cmi.jego.upload.result");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Success only when the result equals that exact status line; any other text, "" or
            // null counts as failure.
            if ("HTTP/1.1 200 OK".equals(result)) {
                Message msg = new Message();
                msg.what = LogUploadService.ID_LOGUPLOAD_SUCCESS;
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = LogUploadService.ID_LOGUPLOAD_FAILED;
                mHandler.sendMessage(msg);
            }
        }
    }

    protected String uploadFile(final String actionUrl) {
        return HttpDownloader.doHttpClientPost(actionUrl);
    }

    /**
     * Runs on the Timer thread when the time limit expires. A cancelled AsyncTask does not call
     * onPostExecute, so the failure message sent here is the only outcome of that attempt.
     */
    public void cancelUploadFile() {
        LoggerUtil.d("REG", TAG, "cancelUploadFile", "...>cancelUploadFile");
        if (mAutoUpLoadLogTask != null && mAutoUpLoadLogTask.isUploading) {
            LoggerUtil.d("REG", TAG, "cancelUploadFile", "mAutoUpLoadLogTask cancel");
            mAutoUpLoadLogTask.cancel(true);
            mAutoUpLoadLogTask.isUploading = false;
            mAutoUpLoadLogTask = null;

        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        Message msg = new Message();
        msg.what = LogUploadService.ID_LOGUPLOAD_FAILED;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        LoggerUtil.d("REG", TAG, "onCreate", "onCreate");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LoggerUtil.d("REG", TAG, "onStart", "onStart");
        // 启动日志上传线程
        if (intent != null && (mAutoUpLoadLogTask == null || !mAutoUpLoadLogTask.isUploading)) {
            mActionUrl = intent.getStringExtra("extraDmUploadLogUrl");
            LoggerUtil.d("GEN", TAG, "onStart", "start log upload first time.");
            startLogUpload();
        }
    }

    /**
     * Called for the first attempt and for each retry; the previous timer has already been
     * cancelled by onPostExecute or cancelUploadFile.
     */
    private void startLogUpload() {
        LoggerUtil.d("GEN", TAG, "startLogUpload", "start log upload");
        this.mAutoUpLoadLogTask = new UpLoadLogTask();
        mAutoUpLoadLogTask.execute();
        // 开启定时器，根据固定的时间取消 mAutoUpLoadLogTask
        LoggerUtil.d("GEN", TAG, "onStart", "timer start time");
        mTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, not the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mAutoUpLoadLogTask != null && mAutoUpLoadLogTask.isUploading) {
                    LoggerUtil.d("GEN", TAG, "onStart", "timer end time");
                    LogUploadService.this.cancelUploadFile();
                }
            }
        }, CANCEL_TIME);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default onStartCommand calls onStart, which starts the upload.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The superclass unregisters the finish receiver; a task or timer still running is not
        // cancelled here.
        super.onDestroy();
    }
}
