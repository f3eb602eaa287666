/*
 * Starts the system camera with an ACTION_IMAGE_CAPTURE intent that points at a file it names
 * itself. It keeps that file's URI in a field and can later turn it back into a filesystem path.
 * takeCapture has to run first, or setImageUri has to be called, before getImageUri and
 * getImagePath return anything but null. getRealPathFromURI first asks the content resolver for
 * the DATA column and, when no row comes back, strips the file scheme from the URI text instead.
 */
package com.chinamobile.cmi.jego.app.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.io.File;

public class CameraAdapter
{
    /**
     * Target of the most recent capture: null until takeCapture gets past building the file, and
     * null again after clear.
     */
    private Uri imageUri=null;// 拍照后返回的imageUri
    /**
     * Used to start the camera for a result, to reach the content resolver and to show the failure
     * toast.
     */
    private Activity context;
    private static final String TAG="CameraAdapter";

    public CameraAdapter(Activity context)
    {
        this.context = context;
    }
    
    public Uri getImageUri()
    {
        LoggerUtil.d("IS", TAG, "getImageUri", "imageUri="+imageUri);
        return imageUri;
    }
    public void setImageUri(Uri imageUri){
    	
    	this.imageUri=imageUri;
    }

    /**
     * After this, getImagePath returns null until the next capture or setImageUri.
     */
    public void clear()
    {
        if (imageUri != null)
        {
            imageUri = null;
        }
    }

    /**
     * The file name is the current time in milliseconds plus ".jpg". It goes in a "Camera"
     * subfolder of the configured storage location. The activity receives the outcome under
     * requestCode, and the caller then reads the path through getImagePath.
     */
    public void takeCapture(int requestCode)
    {
        String fileName = System.currentTimeMillis()+".jpg";
        ContentValues values = new ContentValues();
        values.put(Media.TITLE, fileName);
        values.put(Media.DESCRIPTION, "Image capture by camera");
        values.put(Media.MIME_TYPE, "image/jpeg");

        try {
            File file =
                    new File(ConfigurationManager.getInstance()
                            .getFileStoredLocation() + File.separator + "Camera",
                            fileName);
            // The parent folder is passed to FileUtils.createNoMediaFile only while that folder
            // does not yet exist.
            if (!file.getParentFile().exists()) {
                FileUtils.createNoMediaFile(file.getParentFile());
            }
            imageUri = Uri.fromFile(file);
        } catch (Exception e) {
            Toast.makeText(context, R.string.im_camera_turnon_failed,
                    Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the full image to this file rather than return
        // only a small preview.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra("ShareImageFileName", imageUri);
        LoggerUtil.d("IS", TAG, "takeCapture", "takeCapture"+imageUri.toString());

        context.startActivityForResult(intent, requestCode);
    }

    public String getImagePath() {
        return getRealPathFromURI(imageUri);
    }

    public String getRealPathFromURI(Uri contentUri)
    {
        String strUtfPath = null;
        LoggerUtil.d("IS", TAG, "getRealPathFromURI", "contentUri="+contentUri);
        if (contentUri != null)
        {
            final String[] proj =
            { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.DATA };
            Cursor cursor =
                    context.getContentResolver().query(contentUri, proj, null, null,
                            null);
            if (cursor != null && cursor.moveToFirst())
            {
                int column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                strUtfPath = cursor.getString(column_index);
            }
            else
            {
                String temp = contentUri.toString().replaceFirst("file:///", "/");
                strUtfPath = Uri.decode(temp);
            }
            // The cursor is closed on both branches, including when it had no rows.
            if (cursor != null)
            {
                cursor.close();
            }
            LoggerUtil.d("IS", TAG, "getRealPathFromURI", "ret "+strUtfPath);
        }
        return strUtfPath;
    }
}
