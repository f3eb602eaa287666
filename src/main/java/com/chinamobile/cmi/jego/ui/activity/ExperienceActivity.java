/*
 * Shows a screen that moves on to HomeGroupActivity five seconds after it is created, or sooner if
 * the login button is tapped. onCreate posts a delayed runnable on the activity's handler. A tap
 * asks the handler to cancel that runnable and then calls stepToNextView directly. The
 * mAlreadyExecuted flag lets only the first caller schedule keep-alive, set the home-group flag,
 * start the next activity and finish.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.KeepAliveManager;
import com.chinamobile.cmi.jego.util.LoggerUtil;

public class ExperienceActivity extends SkinableActivity implements View.OnClickListener{
	private static final String TAG = "ExperienceActivity";
	private static final long NEXT_VIEW_DELAY_TIME = 5000;
	
    private Button mButton;
	/**
	 * Set by the first stepToNextView call, so a runnable that fires after a tap cannot start
	 * HomeGroupActivity a second time.
	 */
	private boolean mAlreadyExecuted = false;
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
    private void initView() {
        mButton = (Button) findViewById(R.id.login_button);   
        mButton.setOnClickListener(this);     
    }

	public void onClick(View v) {
		switch (v.getId()) {			
		    case R.id.login_button:
		    	// The message only queues the removal, so the runnable may still be pending when
		    	// stepToNextView runs below; the mAlreadyExecuted guard covers that gap.
		    	mNextStepHandler.sendEmptyMessage(0);
		    	stepToNextView();
				break;
		    default:
				break;
		}
	}
	
	@Override
	protected void onForcedLogout() {
		super.onForcedLogout();
		// Cancels the pending timed transition so a forced logout does not go on to
		// HomeGroupActivity.
		mNextStepHandler.removeCallbacks(mNextStepRunnable);	
		mNextStepRunnable = null;
	}
		
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.register_login_now);	
		 initView();
		 mNextStepHandler.postDelayed(mNextStepRunnable, NEXT_VIEW_DELAY_TIME);
	 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	private Handler mNextStepHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoggerUtil.d("CALL", TAG, "mNextStepHandler.handleMessage()", "[remove mNextStepRunnable]");
			
			mNextStepHandler.removeCallbacks(mNextStepRunnable);		
		}
	};
	
	private Runnable mNextStepRunnable = new Runnable() {
		public void run() {
			LoggerUtil.d("CALL", TAG, "mNextStepRunnable.run()", "");
			stepToNextView();
		}
	};
	

	/**
	 * Returning true for back and menu consumes them, so the screen can only be left through
	 * stepToNextView.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void stepToNextView()
	{
		LoggerUtil.d("REG", TAG, "stepToNextView()", "[mAlreadyExecuted:" + mAlreadyExecuted + "]");
		if (!mAlreadyExecuted) {
			mAlreadyExecuted = true;
			KeepAliveManager.getInstance().scheduleKeepAlive();
	        ConfigurationManager.getInstance().setEnterHomeGroupAct(true);
	    	Intent intent = new Intent();
			intent.setClass(ExperienceActivity.this, HomeGroupActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
}
