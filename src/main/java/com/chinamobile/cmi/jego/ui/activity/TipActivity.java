/*
 * Runs the swipeable guide pages with one dot per page. The dot for the current page is disabled
 * to mark it. When the user taps the button or swipes past the last page, the screen may open
 * RegisterActivity and then closes. It opens RegisterActivity only when started with the logo or
 * logout action. enterRegisterActivity saves the app version, which SkinableActivity.onLogout
 * compares against to decide whether to show this guide again.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.ui.view.TipLayout;
import com.chinamobile.cmi.jego.util.AndroidUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * 导航页面
 *      
 */
public class TipActivity extends SkinableActivity implements TipLayout.OnViewChangeListener {

    private static final String TAG = "TipActivity";

    public static String ACTION_FROM_LOGOUT = "start_from_logout";

    /**
     * Compared with the incoming intent action; only this value or ACTION_FROM_LOGOUT leads on to
     * RegisterActivity.
     */
    private String action = "start_from_logo";
    private String fromaction = "";
    private TipLayout mScrollLayout;
    private ImageView[] imgs;
    private Button button;
    private LinearLayout pointLLayout;
    private int count;
    private int currentItem;
    private Button cancleButton;
    /**
     * Set by ifStartLogin so that swiping past the last page opens RegisterActivity only once.
     */
    private boolean hasStartLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip);
        initView();
        if (UIUtity.isFirstRun(this)) {
            UIUtity.clearFristRun(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void initView() {

        mScrollLayout = (TipLayout) findViewById(R.id.ScrollLayout);
        pointLLayout = (LinearLayout) findViewById(R.id.llayout);
        button = (Button)findViewById(R.id.start_experience);
        
        // A missing extra counts as 1. A value of 0 hides the button and moves the dots down by a
        // top margin of 20 with wrap-content size.
        int flag = getIntent().getIntExtra("FROM_ACTIVITY", 1);
        if(flag == 0){
        	button.setVisibility(View.GONE);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        	int height = 20;
    		params.topMargin = height;
    		pointLLayout.setLayoutParams(params);
        }

        SharedPreferences sp = getSharedPreferences("upload_config_flag", MODE_PRIVATE);
        String tipVersion = sp.getString("tip_version", "");
        int oldVersion = sp.getInt("version_tip", 0);
        // Once a version or a tip version has been saved, the button shows the login text.
        if(oldVersion > 0 || !"".equals(tipVersion)){
        	button.setText(R.string.txt_login);
        }
        
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The button opens RegisterActivity only for the two accepted actions, but it
                // always closes this screen.
                if (action.equals(fromaction) || ACTION_FROM_LOGOUT.equals(fromaction)) {
                    enterRegisterActivity();
                }
                finish();
            }
        });
        fromaction = getIntent().getAction();

        // One dot per page, so the dot container must have at least this many ImageView children.
        count = mScrollLayout.getChildCount();
        imgs = new ImageView[count];
        for (int i = 0; i < count; i++) {
            final int currentScreen = i;
            imgs[i] = (ImageView) pointLLayout.getChildAt(i);
            imgs[i].setEnabled(true);
            imgs[i].setTag(i);
            imgs[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mScrollLayout.snapToScreen(currentScreen);
                }
            });
        }
        currentItem = 0;
        // The disabled dot marks the current page; page 0 starts selected.
        imgs[currentItem].setEnabled(false);
        mScrollLayout.SetOnViewChangeListener(this);

    }

    public void OnViewChange(int position) {
        setcurrentPoint(position);
    }

    private void setcurrentPoint(int position) {
        // Index count is one past the last page. Any other index makes the dots visible.
        if (position != count) {
            pointLLayout.setVisibility(View.VISIBLE);
        }
        // Out-of-range or unchanged positions stop here. With three pages, moving from 0 to 2
        // enables dot 0 and disables dot 2.
        if (position < 0 || position > count - 1 || currentItem == position) {
            return;
        }
        imgs[currentItem].setEnabled(true);
        imgs[position].setEnabled(false);
        currentItem = position;
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public boolean ifStartLogin(int ScreenIndex) {
        boolean result = false;
        // Reaching index count means the user swiped past the last page; it returns true and
        // closes the screen.
        if (ScreenIndex == count) {
            result = true;
            // 标志位防止两次执行
            if ((action.equals(fromaction) || ACTION_FROM_LOGOUT.equals(fromaction)) && !hasStartLogin) {
                hasStartLogin = true;
                enterRegisterActivity();
            }
            finish();
        }

        return result;
    }
    
    private void enterRegisterActivity(){
    	SharedPreferences sp = getSharedPreferences("upload_config_flag", MODE_PRIVATE);
    	int appVersion = AndroidUtil.getAppVersion(this);
    	SharedPreferences.Editor preferencesEdit = sp.edit();
    	// Saves the current app version under version_tip. SkinableActivity.onLogout compares
    	// against it, and initView uses it for the button label.
    	preferencesEdit.putInt("version_tip", appVersion);
    	preferencesEdit.commit();
    	
    	LoggerUtil.d("REG", "TipActivity", "enterRegisterActivity", "save VERSION_TIP , appVersion:"+appVersion);
    	
    	Intent mainIntent = new Intent(this, RegisterActivity.class);
        startActivity(mainIntent);
    }
}
