/*
 * Shows a video share screen with control buttons and a picker for video files on external
 * storage. On create it takes the VideoShareManager singleton, registers as its listener and lists
 * the .mp4 and .avi names and subdirectories in a folder under the storage root. The scan button
 * opens that list as a dialog, and a choice copies the file's full path into the path field. When
 * the manager reports the talking event, the cancel button is swapped for stop and video is sent
 * with fixed parameters. A termination event shows a confirm dialog that closes the screen.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.media.VideoEventListener;
import com.chinamobile.cmi.jego.app.media.VideoShareManager;

import java.io.File;
import java.io.FilenameFilter;

public class VideoShareActivity extends Activity implements View.OnClickListener,
        VideoEventListener {

    protected static final String TAG = "RCS";
    protected static final int DIALOG_LOAD_FILE = 1000;
    protected static final String FTYPE_1 = ".mp4";
    protected static final String FTYPE_2 = ".avi";

    protected Button start = null;
    protected Button stop = null;
    protected Button cancle = null;
    protected long sessionId = 0;

    protected String pcUri = "";
    protected Button back = null;
    protected SurfaceView videoView = null;

    protected VideoShareManager mControl = null;
    protected Button scan = null;
    protected Button share = null;

    protected String[] fileList = null;
    protected File[] filsListFiles = null;
    protected String chosenFile = null;
    /**
     * This is the folder that loadFileList creates and scans.
     */
    protected File mPath = new File(Environment.getExternalStorageDirectory()
            + "//vedio//");
    protected EditText filePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps any existing manager; otherwise the singleton is used.
        if (mControl == null) {
            mControl = VideoShareManager.getInstance();
        }
        setContentView(R.layout.share_video);
        // Removed again in onDestroy.
        mControl.addListener(this);

        pcUri = getIntent().getStringExtra("pcUri");

        Log.d(TAG, "this calling uri is:" + pcUri);
        videoView = ((SurfaceView) this.findViewById(R.id.video_frame));

        cancle = (Button) this.findViewById(R.id.cancle);
        back = (Button) this.findViewById(R.id.back);
        stop = (Button) this.findViewById(R.id.stop);
        scan = (Button) this.findViewById(R.id.scan);
        share = (Button) this.findViewById(R.id.share);

        share.setOnClickListener(this);
        scan.setOnClickListener(this);
        back.setOnClickListener(this);
        cancle.setOnClickListener(this);
        stop.setOnClickListener(this);

        filePath = (EditText) this.findViewById(R.id.filePath);

        // Runs once on create, so files added later do not appear until the activity is recreated.
        loadFileList();
    }

    @Override
    protected void onDestroy() {

        mControl.removeListner(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View button) {

        // Back, cancel and stop only close the screen, and scan opens the file picker. Share and
        // any other id do nothing.
        switch (button.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.cancle:
            finish();
            break;
        case R.id.stop:
            finish();
            break;
        case R.id.scan:
            showDialog(DIALOG_LOAD_FILE);
            break;
        default:
            break;
        }

    }

    @Override
    public void onTalkingFinish(long sessionId) {

        // Hides cancel and shows stop once the session is live.
        cancle.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);
        // Passes the fixed values 0, 0, 0, 300 and 200, each parsed from a string into a short.
        mControl.sendVideo(sessionId, Short.parseShort("0"),
                Short.parseShort("0"), Short.parseShort("0"),
                Short.parseShort("300"), Short.parseShort("200"));
    }

    public void inTermetedFinish(long sessionId, long reason) {

        // Builds a dialog whose only button closes the activity, so the screen stays open until
        // the user confirms.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton("confirm",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        finish();
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void onVshrCbError(long dwSessId, long dwCause) {
    }

    @Override
    public void onVshrCbRtpEvent(long dwSessId, long dwEvent) {
    }

    private void loadFileList() {
        // The result of mkdirs is ignored, and only a SecurityException is caught and logged. The
        // exists check that follows decides whether to scan.
        try {
            mPath.mkdirs();
        } catch (SecurityException e) {
            Log.e(TAG, "unable to write on the sd card " + e.toString());
        }
        if (mPath.exists()) {
            FilenameFilter filter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {

                    File sel = new File(dir, filename);
                    // Matching uses contains, so both "clip.mp4" and "clip.mp4.bak" are accepted.
                    // Subdirectories are always included.
                    return (filename.contains(FTYPE_1)
                            || filename.contains(FTYPE_2) || sel.isDirectory());
                }
            };

            // Both arrays come from the same filter, and the picker reads the same index from
            // each, so their entries must stay in matching order.
            filsListFiles = mPath.listFiles(filter);

            fileList = mPath.list(filter);
        } else {
            // With no folder the picker opens with no items, and filsListFiles stays unset.
            fileList = new String[0];
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        case DIALOG_LOAD_FILE:
            builder.setTitle("Choose your file");

            // Guards against opening the picker before loadFileList has run, and returns a dialog
            // that has only a title.
            if (fileList == null) {
                Log.e(TAG, "Showing file picker before loading the file list");
                dialog = builder.create();
                return dialog;
            }
            builder.setItems(fileList, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Keeps the chosen name and shows the full path of the same entry in the path
                    // field.
                    chosenFile = fileList[which];
                    filePath.setText(filsListFiles[which].getPath());
                }
            });
            break;
        }
        // show() builds the dialog and displays it at once.
        dialog = builder.show();
        return dialog;
    }
}
