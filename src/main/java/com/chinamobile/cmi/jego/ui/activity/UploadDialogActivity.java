/*
 * Shows a title-less two-button dialog that either posts a pending log upload or reports that the
 * upload was declined. OK reads the "needUploadLog" string from the launching intent and passes it
 * to DMManager.onDMPostDMLog; Cancel reports Const.UPLOAD_LOG_CANCELED through
 * MtcDm.uploadLogResult. Either button then closes the activity.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.dm.DMManager;
import com.zenrimex.lemon.mtc.MtcDm;

public class UploadDialogActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "UploadDialogActivity";

	private Button mOkButton;
	private Button mCancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, otherwise Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_log);

		mOkButton = (Button)findViewById(R.id.log_upload_ok);
		mCancelButton = (Button)findViewById(R.id.log_upload_cancel);

		mOkButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.log_upload_ok:
				String needUploadLog = getIntent().getStringExtra("needUploadLog");
				DMManager.getInstance().onDMPostDMLog(needUploadLog);
				finish();
				break;
			case R.id.log_upload_cancel:
				MtcDm.uploadLogResult(Const.UPLOAD_LOG_CANCELED);
				finish();
				break;
		}
	}

}
