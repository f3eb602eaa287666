package com.chinamobile.cmi.jego.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.chinamobile.cmi.jego.RCSApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers: the SD card and the app's folders on it, copying, deleting (folders with all
 * they hold), temporary names of incoming transfers, and the zips of the log upload.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /** The app's folder on the SD card, as ConfigurationManager's default storage location. */
    private static final String SD_APP_DIR = "JEGO";

    private static final FileUtils sInstance = new FileUtils();

    public static FileUtils getInstance() {
        return sInstance;
    }

    /** External storage root, ending with a separator. */
    public String getSDCardRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /** The zip that LogUploadService builds from the SD log folder and uploads. */
    public String getLogZipPath() {
        return getSDCardRoot() + SD_APP_DIR + File.separator + "log.zip";
    }

    /** Free bytes on external storage. */
    public long getavailableBlocksSDCard() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public boolean isFileExits(String dir, String name) {
        return new File(dir, name).exists();
    }

    public void deleteFile(String name, String dir) {
        deleteFile(new File(dir, name).getPath());
    }

    /**
     * Writes the stream to dir/name and closes it. Returns null when there is no stream.
     */
    public File writeInputStreamToSDCard(String dir, String name, InputStream input)
            throws IOException {
        if (input == null) {
            return null;
        }
        File file = getNewFile(new File(dir), name);
        copy(input, file);
        return file;
    }

    public void saveBitmapToSDCard(String dir, String name, Bitmap bitmap) throws IOException {
        OutputStream out = new FileOutputStream(getNewFile(new File(dir), name));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** External storage is mounted and writable. */
    public static boolean isHasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSDCardEnoughMemory(long bytes) {
        return getInstance().getavailableBlocksSDCard() >= bytes;
    }

    /** The app's log folder on the SD card, created when missing. */
    public static String getSDAppLogDir() {
        File dir = new File(getInstance().getSDCardRoot() + SD_APP_DIR, "log");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void deleteFile(String path) {
        delAllFile(path, true);
    }

    /** Same as deleteFile(path). */
    public static void delAllFile(String path) {
        delAllFile(path, true);
    }

    /** Deletes all that the folder holds, and the folder itself when deleteItself is set. */
    public static void delAllFile(String path, boolean deleteItself) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delAllFile(child.getPath(), true);
            }
        }
        if (deleteItself) {
            file.delete();
        }
    }

    /** Creates the folder with an empty ".nomedia" file, so the media scanner skips it. */
    public static void createNoMediaFile(File dir) {
        try {
            getNewFile(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
            LoggerUtil.e("GEN", TAG, "createNoMediaFile", e.getMessage());
        }
    }

    /** Copies the file unless the target exists and overwrite is not set. */
    public static boolean copyFile(File from, File to, boolean overwrite) {
        if (to.exists() && !overwrite) {
            return false;
        }
        return doCopyFile(from.getPath(), to.getPath());
    }

    /** Copies src to dst, creating dst's folders. */
    public static boolean doCopyFile(String src, String dst) {
        try {
            File target = new File(dst).getAbsoluteFile();
            copy(new FileInputStream(src), getNewFile(target.getParentFile(), target.getName()));
            return true;
        } catch (IOException e) {
            LoggerUtil.e("GEN", TAG, "doCopyFile", e.getMessage());
            return false;
        }
    }

    /** Copies the asset (a folder with all it holds, or a file) to destPath. */
    public static void copyAssets(Context context, String assetPath, String destPath) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetPath);
            if (names == null || names.length == 0) {
                File target = new File(destPath).getAbsoluteFile();
                copy(assets.open(assetPath), getNewFile(target.getParentFile(), target.getName()));
            } else {
                for (String name : names) {
                    copyAssets(context, assetPath + "/" + name, destPath + File.separator + name);
                }
            }
        } catch (IOException e) {
            LoggerUtil.e("GEN", TAG, "copyAssets", assetPath + ": " + e.getMessage());
        }
    }

    /** True when the local file and the asset have the same MD5; false when either can't be read. */
    public static boolean digestMD5(String localFile, String assetPath) {
        try {
            return Arrays.equals(md5(new FileInputStream(localFile)),
                    md5(RCSApplication.getInstance().getAssets().open(assetPath)));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Returns path when nothing is there yet, otherwise the first free "name(n).ext" beside it.
     */
    public static String existThenRenameFile(String path, String trsfId) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        for (int i = 1; file.exists(); i++) {
            file = new File(file.getParentFile(), base + "(" + i + ")" + ext);
        }
        return file.getPath();
    }

    /**
     * The name an incoming transfer is written under until it completes. It is made from the
     * transfer id, so a resumed transfer finds its partial file again.
     */
    public static String fileToTempName(String path, String trsfId) {
        return path + "." + trsfId + ".tmp";
    }

    /** Moves the completed temporary file to its final path. */
    public static void fileToUnTemp(File tmp, String finalPath) {
        if (!tmp.renameTo(new File(finalPath))) {
            LoggerUtil.e("GEN", TAG, "fileToUnTemp", "rename failed: " + tmp + " -> " + finalPath);
        }
    }

    /** Creates the folder and returns the file name in it. */
    public static File getNewFile(File dir, String name) {
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Size in bytes of the file, or of all files in the folder. */
    public static long getFileSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    /** The folder's entries, oldest first. */
    public static File[] fileSort(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return files;
    }

    /** Zips the files into getLogZipPath(). */
    public static void LogZipFiles(List<String> files) {
        LogZipFiles(files, getInstance().getLogZipPath());
    }

    /** Zips the files, each under its own name, into zipPath; paths that are no file are skipped. */
    public static void LogZipFiles(List<String> files, String zipPath) {
        try {
            File zip = new File(zipPath).getAbsoluteFile();
            ZipOutputStream out = new ZipOutputStream(
                    new FileOutputStream(getNewFile(zip.getParentFile(), zip.getName())));
            try {
                for (String path : files) {
                    File file = new File(path);
                    if (file.isFile()) {
                        out.putNextEntry(new ZipEntry(file.getName()));
                        InputStream in = new FileInputStream(file);
                        try {
                            pipe(in, out);
                        } finally {
                            in.close();
                        }
                        out.closeEntry();
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LoggerUtil.e("GEN", TAG, "LogZipFiles", e.getMessage());
        }
    }

    /** Writes the stream to the file and closes the stream. */
    private static void copy(InputStream in, File to) throws IOException {
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                pipe(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Copies the rest of in to out; neither is closed. */
    public static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /** MD5 of the stream, which is closed. */
    private static byte[] md5(InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
