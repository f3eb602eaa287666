/*
 * Keeps the app's upgrade state in one instance that is created when the class loads: a copy of
 * the latest upgrade parameters, an MD5 check of the downloaded package, and cleanup of the
 * download record. checkUpgrade starts a check only when the network is available, broadcasting a
 * progress-dialog intent before asking DMManager to run the upgrade. upgradeResult later hands a
 * result code back to DMManager. The package sits under a fixed name in the external storage root,
 * and clearDownloadPreferences removes that file together with the "key_download" preferences.
 */
package com.chinamobile.cmi.jego.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.dm.DMManager;
import com.chinamobile.cmi.jego.bean.UpgradeInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpgradeManager {
    public static final String TAG = "UpgradeManager";
    public static final String OLD_VERSION = "old_version";
    public static final String KEY_VERSION = "key_version"; // 文件版本
    public static final String KEY_DOWNLOAD = "key_download";  
    public static final String KEY_APKSIZE = "key_apksize";
    public static final String KEY_DOWNSIZE = "key_downsize";
    public static final String KEY_DOWNMD5 = "key_downmd5";
    public static final String KEY_INSTALL = "key_install";
    public static final String KEY_DOWNLOAD_FAIL_TYPE = "download_fail_type";
    public static final String UPGRADE_CLEARTIP_ACTION = "com.chinamobile.cmi.jego.upgrade.cleartip";
    
    public static final String UPGRADE = "key_UPGRADE";
    public static final int DOWNLOAD_SUCCESS = 0; // 下載完毕
    public static final int DOWNLOAD_FAIL = 1; // 下載異常/失敗
    public static final int DOWNLOAD_LOADING = 2; // 正在下載
    public static final int DOWNLOAD_TIMEOUT = 3; // 下载超时
    public static final int DOWNLOAD_USER_STOP = 4; // 用户取消下载
    public static final int EXTERNAL_STORAGE_STATE_ERROR = 5; // 存储卡状态异常
    public static final int EXTERNAL_STORAGE_LOW_MEMORY = 6; // 存储卡空间不足
    
    public static final int UPGRADE_ID = 111;
    public static final int UPGRADE_SUCCESS = 900;
    public static final int UPGRADE_FAIL = 952;
    public static final int UPGRADE_USERCANCEL = 902;
    public static final int UPGRADE_NETERROR = 903; // 下载中,网络中断
    public static final int UPGRADE_MD5ERROR = 905;
    public static final String upgradeURL2 = "UPGRADE_SERVERIP_TEST2";

    public static boolean toastFlag = true;

    /**
     * false: 升级未完成
     */
    public static boolean upgradeDone = true;

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static UpgradeManager instance = new UpgradeManager();
    
    /**
     * 升级参数的bean类
     */
    private UpgradeInfo upgradeBean = null;

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        return instance;
    }

    /**
     * 保存升级信息
     */
    public void saveUpgradeBean(UpgradeInfo bean) {
        // Copies the six fields one by one instead of keeping the caller's object, so later
        // changes to bean do not reach the stored info; any other UpgradeInfo fields keep the
        // defaults of a new instance.
        upgradeBean = null;
        upgradeBean = new UpgradeInfo();
        upgradeBean.setNewVersion(bean.getNewVersion());
        upgradeBean.setUrlStr(bean.getUrlStr());
        upgradeBean.setUrlMd5(bean.getUrlMd5());
        upgradeBean.setUrl2Str(bean.getUrl2Str());
        upgradeBean.setUrl2Md5(bean.getUrl2Md5());
        upgradeBean.setForceUpgradeFlag(bean.getForceUpgradeFlag());

    }

    /**
     * 清除升级信息
     */
    public void clearUpgradeBean() {
        upgradeBean = null;
    }

    /**
     * 获取升级信息
     */
    public UpgradeInfo getUpgradeBean() {
        // Null until saveUpgradeBean runs, and again after clearUpgradeBean.
        return upgradeBean;
    }

    /**
     * 验证MD5
     */
    public boolean checkMD5(String filePath, String md5) {

        // Reads the file through MD5 in 2048-byte chunks, then writes the 16-byte digest as 32
        // lowercase hex characters; a missing file, a read error or a missing algorithm returns
        // false instead of throwing.
        try {

            MessageDigest md = null;
            md = MessageDigest.getInstance("MD5");
            InputStream inStream = new FileInputStream(filePath);
            byte[] buf = new byte[2048];
            int len = 0;
            while ((len = inStream.read(buf)) != -1) {
                md.update(buf, 0, len);
            }

            byte[] result = md.digest();
            final char[] mHexChar = { '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
            StringBuilder sb = new StringBuilder(32);
            for (byte b : result) {
                // Masking with 0xFF turns the signed byte into 0 to 255 before the nibbles are
                // split, so byte -1 becomes 255 and is written as "ff" rather than a sign-extended
                // value.
                int bi = b & 0xFF;
                sb.append(mHexChar[(bi >>> 4) & 0xF]).append(
                        mHexChar[bi & 0xF]);
            }
            inStream.close();
            Log.d(TAG, "=========== checkMD5,sb.toString():" + sb.toString());
            Log.d(TAG, "=========== checkMD5,md5Str:" + md5);
            // Compared ignoring case, so an expected hash in uppercase still matches the lowercase
            // hex built above.
            return (sb.toString().compareToIgnoreCase(md5) == 0);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Runs params as one command and returns its whole stderr, then a newline, then its whole
     * stdout as a single string in the platform default charset; if starting or reading fails, the
     * result stays "".
     */
    public String exec(String[] params) {
        String exec = "";
        ProcessBuilder processBuilder = new ProcessBuilder(params);
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        try {
            int read = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            errIs = process.getErrorStream();
            // Stderr is read to the end before stdout is touched, so error text always comes first
            // in the result, separated by the newline written next.
            while ((read = errIs.read()) != -1) {
                baos.write(read);
            }
            baos.write('\n');
            inIs = process.getInputStream();
            while ((read = inIs.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            exec = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (errIs != null) {
                    errIs.close();
                }
                if (inIs != null) {
                    inIs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Destroyed in finally, so the child process is ended whether reading succeeded or
            // not.
            if (process != null) {
                process.destroy();
            }
        }
        return exec;
    }

    /**
     * 清除下載記錄
     */
    public synchronized void clearDownloadPreferences(Context context) {
        // Removes the package file first, then clears every entry of the "key_download"
        // preferences with a synchronous commit; synchronized, so two callers on this instance
        // cannot interleave the two steps.
        delFile(getFullFileName());
        SharedPreferences sp = context.getSharedPreferences(KEY_DOWNLOAD,
                Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * 获得完整的文件路径名
     */
    public static String getFullFileName() {
        // The path depends only on the storage root, so every download and every clear point at
        // the same file.
        File dirPath = Environment.getExternalStorageDirectory();
        File file = new File(dirPath, "rcs-android.apk");
        return file.getAbsolutePath();
    }

    /**
     * 删除文件
     */
    private boolean delFile(String fileName) {
        // Starts as true, so a file that does not exist counts as deleted; only an existing file
        // that cannot be deleted gives false.
        boolean deleteState = true;
        File file = new File(fileName);
        if (file.exists()) {
            deleteState = file.delete();
        }
        return deleteState;
    }

    /**
     * 查檢更新, 無網絡時提示
     */
    public void checkUpgrade(Context context) {
        // With a network, the broadcast goes out before DMManager is asked, so the progress dialog
        // is requested first; without one, only the airplane_mode toast is shown and no check
        // starts.
        if (AbilityManager.isNetwortAvailable()) {
            context.sendBroadcast(new Intent(
                    "com.chinamobile.cmi.jego.show_progress_dialog"));
            // 通知DM檢查更新
            DMManager.getInstance().doDMUpgrade();
        } else {
            Toast.makeText(context, R.string.airplane_mode, Toast.LENGTH_SHORT)
                    .show();
        }
    }
    /**
     * 退出rcs
     */
    public void exit(){
        LoginLogic.getInstance().exitRCSProgram();
    }
    
    /**
     * 通知DM升级结果
     */
    public void upgradeResult(int resultCode){
        // The code is passed to DMManager unchanged.
        Log.d(TAG, "UpgradeManager...>notifyDMUpgradeResult()");
        DMManager.getInstance().notifyDMUpgradeResult(resultCode);
    }

}
