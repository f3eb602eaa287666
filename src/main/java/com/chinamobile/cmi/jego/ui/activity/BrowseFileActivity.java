/*
 * Lets the user pick a file from a three-item dialog, through the app's FileViewerActivity or
 * through the system content picker for images or videos, and hands the result back to its caller.
 * onCreate shows the dialog. A tap sets hasJump and launches a picker, while Back, or dismissal
 * with no choice, finishes the activity. onActivityResult finishes on a non-OK result or null
 * data, and for image or video picks it resolves the returned Uri to a file path stored in the
 * "fileName" extra before returning RESULT_OK.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.Logger;

/**
 * @see 本Activity对于文件浏览的方式，进行处理
 *      <ul>
 *      <li>通过文件浏览器进行</li>
 *      <li>通过Gellery进行浏览选择图片</li>
 *      <li>通过Gellery进行浏览选择视频</li>
 *      </ul>
 */
public class BrowseFileActivity extends BaseActivity {

    private static final String TAG = "BrowseFileActivity";
    /**
     * The only ID handled by onCreateDialog; any other ID makes it return null.
     */
    private static final int DIALOG_LIST = 0; // 最初对话框的状态Id

    /**
     * These values match positions in browse_file_dialog_items, because the click handler switches
     * on the tapped index; reordering the array changes which picker opens.
     */
    private static final int BROWSE_FILES_FROM_FILEBROWSER = 0;
    private static final int BROWSE_IMAGE_FROM_GALLERY = 1;
    private static final int BROWSE_VIDEO_FROM_GALLERY = 2;

    /**
     * Only the image and video codes get path resolution; the file-browser result is passed back
     * unchanged.
     */
    private static final int REQUEST_CODE_FILES_PICKED = 0;
    private static final int REQUEST_CODE_IMAGE_PICKED = 1;
    private static final int REQUEST_CODE_VIDEO_PICKED = 2;

    /**
     * Set before a picker is launched, so the dismissal that follows the tap does not finish the
     * activity; false means the dialog closed with no choice.
     */
    private boolean hasJump = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v(TAG + "onCreate access!");
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);/* 设置窗口无标题 */
        setContentView(R.layout.browse_file);
        hasJump = false;
        showDialog(DIALOG_LIST);
    }

    /* 创建选择浏览方式的对话框 */
    @Override
    protected Dialog onCreateDialog(int id) {
        Logger.v(TAG + "onCreateDialog access!");
        AlertDialog alert;
        switch (id) {
        case DIALOG_LIST:
            // 通过系统提供的 builder 显示普通对话列表
            alert = new AlertDialog.Builder(this).setTitle(getString(R.string.browse_file))/* 设置标题 */
                    // 设置对话框
                    .setItems(R.array.browse_file_dialog_items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 设置对话框点击项目所做的判断和跳转
                            switch (which) {
                            case BROWSE_FILES_FROM_FILEBROWSER: // 浏览文件
                                hasJump = true;
                                browseFile(BROWSE_FILES_FROM_FILEBROWSER);
                                break;
                            case BROWSE_IMAGE_FROM_GALLERY: // 浏览图片
                                hasJump = true;
                                browseFile(BROWSE_IMAGE_FROM_GALLERY);
                                break;
                            case BROWSE_VIDEO_FROM_GALLERY: // 浏览视频
                                hasJump = true;
                                browseFile(BROWSE_VIDEO_FROM_GALLERY);
                                break;
                            default:
                                break;
                            }
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                            // Back finishes the activity on key-up. Returning false lets the
                            // dialog still handle the key.
                            if (KeyEvent.ACTION_UP == arg2.getAction() && KeyEvent.KEYCODE_BACK == arg2.getKeyCode()) {
                                finish();
                            }
                            return false;
                        }
                    }).create();
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Tapping an item also dismisses the list. hasJump, already set in onClick,
                    // keeps this listener from finishing the activity before the picker's result
                    // arrives.
                    if (!hasJump) {
                        finish();
                    }
                }
            });
            break;
        default:
            alert = null;
            break;
        }
        return alert;
    }

    /* 文件浏览方式的类型选择 */
    private void browseFile(int browseWhere) {
        Logger.v(TAG + "browseFile access!");
        switch (browseWhere) {
        case BROWSE_FILES_FROM_FILEBROWSER: // 文件浏览器
            if (FileUtils.isHasSDCard()) {
                Intent intent = new Intent();
                intent.setClass(BrowseFileActivity.this, FileViewerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_FILES_PICKED);
            } else {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                Toast.makeText(getApplicationContext(), getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
                finish();
            }
            break;
        case BROWSE_IMAGE_FROM_GALLERY: /* 选择图库中图片 */
            // ACTION_GET_CONTENT with a MIME wildcard lets any installed picker for that type
            // answer; the chosen item comes back as data.getData().
            Intent pic = new Intent(Intent.ACTION_GET_CONTENT, null);
            pic.setType("image/*"); // 类型图片
            startActivityForResult(pic, REQUEST_CODE_IMAGE_PICKED);
            break;
        case BROWSE_VIDEO_FROM_GALLERY: /* 选择视频 */
            Intent video = new Intent(Intent.ACTION_GET_CONTENT, null);
            video.setType("video/*");
            startActivityForResult(video, REQUEST_CODE_VIDEO_PICKED);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v(TAG + "onActivityResult access!");
        /* 是否可以读取文件 */
        if (resultCode != RESULT_OK) {
            finish();
            return;
        } else if (null == data) {
            Log.d(TAG, "onActivityResult null == data");
            finish();
            return;
        }

        // 判断是否为其中之一的请求
        switch (requestCode) {
        case REQUEST_CODE_IMAGE_PICKED:
        case REQUEST_CODE_VIDEO_PICKED:
            Uri uri = data.getData();
            // Queries the returned content Uri for its "_data" path column. If that column is
            // absent, the activity reports RESULT_OK with a null Intent.
            Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
            String filePath = null;
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    int indexPath = cursor.getColumnIndex("_data");
                    if (-1 == indexPath) {
                        cursor.close();
                        setResult(RESULT_OK, null);
                        finish();
                        return;
                    }
                    filePath = cursor.getString(indexPath);
                    // Each row overwrites the extra, so with several rows the last row's path
                    // wins.
                    data.putExtra("fileName", filePath);
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                if (null != cursor) {
                    cursor.close();
                }
                String temp = uri.toString().replaceFirst("file:///", "/");
                filePath = Uri.decode(temp);
                data.putExtra("fileName", filePath);

            }
            break;
        default:
            break;
        }
        // Returns the picker's own Intent, which keeps its Uri and gains any "fileName" extra
        // added above.
        setResult(RESULT_OK, data);
        finish();
    }
}
