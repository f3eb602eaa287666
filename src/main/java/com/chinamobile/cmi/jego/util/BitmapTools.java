package com.chinamobile.cmi.jego.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes pictures at a reduced size. Each method returns null when the picture can't be decoded.
 */
public class BitmapTools {

    /** Longest side of the picture thumbnails in the message list. */
    private static final int THUMBNAIL_SIZE = 200;

    /** Longest side of the icon that goes along with a picture sent to a PC client. */
    private static final int PC_ICON_SIZE = 120;

    /**
     * The picture decoded at about w x h: halved as often as it stays at least that large.
     */
    public static Bitmap getThumbnail(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Thumbnail for the message list. */
    public static Bitmap adjustImage(String path) {
        return getThumbnail(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
    }

    /** The picture at about screen size. */
    public static Bitmap getBitmap(String path) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return getThumbnail(path, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Icon of the picture for a PC client; with fitIcon set it is also scaled down to fit
     * PC_ICON_SIZE exactly.
     */
    public static Bitmap adjustImageByPcIcon(String path, boolean fitIcon) {
        Bitmap bitmap = getThumbnail(path, PC_ICON_SIZE, PC_ICON_SIZE);
        if (bitmap == null || !fitIcon) {
            return bitmap;
        }
        float scale = Math.min(1f, (float) PC_ICON_SIZE
                / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The drawable resource decoded at about screen size. */
    public static Bitmap scaleBitmap(int resId, Context context) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, metrics.widthPixels, metrics.heightPixels);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int sampleSize(BitmapFactory.Options bounds, int w, int h) {
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= Math.max(w, 1)
                && bounds.outHeight / (sample * 2) >= Math.max(h, 1)) {
            sample *= 2;
        }
        return sample;
    }
}
