/*
 * Reacts to log-file-closed events from EventDispatcher by asking RCSService to upload the named
 * file. Separately, it moves log files from the app's log directory to the SD card as zip
 * archives. Events arrive only between registerEventDispatcher and unregisterEventDispatcher, and
 * accept limits them to the single code handled here. When a copy to the SD card fails, the log
 * directory is trimmed until it is no larger than 512 KB.
 */
package com.chinamobile.cmi.jego.app;

import android.content.Context;
import android.content.Intent;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.FileViewer;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志上传管理类：上传日志文件到文件服务器
 */
public class LogUploadManager implements RCSEventListener {

    private static final String TAG = "LogUploadManager";

    private static LogUploadManager mLogUploadManager = new LogUploadManager();

    private LogUploadManager() {
    }

    /**
     * 获取实例
     */
    public static LogUploadManager getInstance() {
        return mLogUploadManager;
    }

    public void onEvent(RCSEvent event) {
        LoggerUtil.d("GEN", TAG, "onEvent", "receive event");
        // The event must carry the file name as a String in its first parameter; an empty
        // parameter array or another type fails here, before the service is started.
        String fileName = (String) event.getParameters()[0];

        Context mContext = RCSApplication.getInstance();
        Intent mServiceIntent = new Intent(mContext, RCSService.class);
        // The service receives this request as operation 9, with the file name in the file_name
        // extra.
        mServiceIntent.putExtra("operation", 9);
        mServiceIntent.putExtra("file_name", fileName);
        mContext.startService(mServiceIntent);// 启动服务，上传日志
    }

    public boolean accept(int eventCode) {
        if (eventCode == EventCodeConstants.MtcCliCb.MTC_CLI_CB_LOG_FILE_CLOSED) {// 收到上传日志事件
            return true;
        } else {
            return false;
        }
    }

    public void registerEventDispatcher() {
        EventDispatcher.getInstance().registerEventDispatcher(this);
    }

    public void unregisterEventDispatcher() {
        EventDispatcher.getInstance().unregisterEventDispatcher(this);
    }
    
    public void getAllLog() {
        LoggerUtil.d("GEN", TAG, "getAllLog", "getAllLog");
        String fileDirectory = RCSApplication.fileDirectory;
        List<String> filePaths = FileViewer.getListFiles(fileDirectory, "", true);
        // The SD card is checked before every file, so the loop stops at the first check that
        // finds no card, and the remaining files stay in place.
        for (int i = 0; i < filePaths.size() && FileUtils.isHasSDCard(); i++) {
            String fileNameDir = filePaths.get(i);
            zipAndCopyFile(fileNameDir);
        }
    }

    public void zipAndCopyFile(String filePath) {
        LoggerUtil.d("GEN", TAG, "zipAndCopyFile", "filePath is: " + filePath);
        String fileDirectory = RCSApplication.fileDirectory;
        File copyFile = new File(filePath);

        if (copyFile.exists()) {
            String fileNameStr = copyFile.getName();// 获取文件名
            if (!"".equals(fileNameStr)) {// 文件名不为空
                // Only the text before the first dot is kept: "sip.log.1" becomes "sip", giving
                // the archive "<fileDirectory>/sip.zip". Files that share that prefix map to the
                // same zip and SD paths.
                int index = fileNameStr.indexOf(".");// 获取"."的位置
                String fileName = "";
                if (-1 == index) {// 无点
                    fileName = fileNameStr;
                } else {
                    fileName = fileNameStr.substring(0, index);// 获取后缀名前的文件名
                }

                String srcDir = filePath;// 源文件路径
                String zipDir = fileDirectory + File.separator + fileName + ".zip";// 压缩文件路径
                List<String> srcFileNames = new ArrayList<String>();// 要进行压缩的文件名称
                srcFileNames.add(srcDir);
                FileUtils.LogZipFiles(srcFileNames, zipDir);// 压缩文件

                String sdDir = FileUtils.getSDAppLogDir() + File.separator + fileName + ".zip";// SD卡路径
                boolean result = FileUtils.doCopyFile(zipDir, sdDir);// 把压缩包文件拷贝到SD卡上
                LoggerUtil.d("GEN", TAG, "onStartCommand", "result is :" + result);
                // On success both the archive and the original are deleted. On failure only the
                // archive is removed, and the original stays, subject to the size limit below.
                if (result) {// 拷贝SD卡成功，则删除压缩文件和源文件
                    FileUtils.deleteFile(zipDir);// 删除压缩文件
                    FileUtils.deleteFile(srcDir);// 删除原文件
                } else {// 拷贝不成功，将压缩文件删除
                    FileUtils.deleteFile(zipDir);
                    /* 拷贝SD卡不成功的日志，不再保存，判断文件总大小是否超过规定，
                     * 超过的话，删除文件夹中最旧的日志文件，直到文件夹总大小小于等于规定大小 */
                    File file = new File(fileDirectory);
                    if (file.exists()) {
                        long size = FileUtils.getFileSize(file);// 用来计算日志总大小
                        // The limit is 524288 bytes. Each pass deletes the first file
                        // FileUtils.fileSort returns and measures again, so the loop runs until
                        // the directory total is at or below that size.
                        while (size > 512 * 1024) {// 规定大小，目前定为512kb
                            File[] files = FileUtils.fileSort(fileDirectory);// 对文件夹中的文件进行排序
                            FileUtils.deleteFile(files[0].getAbsolutePath());// 删除排序后的第一个文件
                            size = FileUtils.getFileSize(file);// 重新计算文件夹的总大小
                        }
                    }
                }
            }
        }
    }
}
