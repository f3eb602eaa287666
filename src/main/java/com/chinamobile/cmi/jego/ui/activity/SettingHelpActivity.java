/*
 * Shows a help screen with three tappable controls. The cancel button hides the soft keyboard and
 * finishes the activity. The FAQ and terms rows each read a URL from the ConfigurationManager
 * singleton, append the suffix from UIUtity.dealUrlLanguage(), and open SettingUrlActivity with
 * it. When the configured URL is empty, a toast is shown instead and nothing is launched.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

public class SettingHelpActivity extends SkinableActivity implements
		View.OnClickListener {

	private Button cancleButton;
	private LinearLayout settingHelpFaq;
	private LinearLayout settingHelpDeal;
	private String faqUrlString = "";
	private String dealUrlString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_help);
		// Must run before the listener calls below, because the three view fields stay null until
		// findViewById fills them.
		initView();
		cancleButton.setOnClickListener(this);
		settingHelpFaq.setOnClickListener(this);
		settingHelpDeal.setOnClickListener(this);
	}

	private void initView() {
		cancleButton = (Button) this.findViewById(R.id.account_manager_cancel);
		settingHelpFaq = (LinearLayout) this
				.findViewById(R.id.setting_help_faq);
		settingHelpDeal = (LinearLayout) this
				.findViewById(R.id.setting_help_deal);

	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.account_manager_cancel:
			UIUtity.hideSoftInputMethod(this);
			finish();
			break;
		case R.id.setting_help_faq:
			
			// Read again on every tap, so a value configured after this screen opened is still
			// picked up.
			faqUrlString = ConfigurationManager.getInstance().getOtherFaq();
			if (StringUtil.isEmpty(faqUrlString)) {
				Toast toast = RCSToast.makeText(this,
						R.string.server_unavailable, Toast.LENGTH_SHORT);
				// The toast is centred horizontally at the bottom, with its y offset of 120
				// raising it above the edge.
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
				toast.show();
				// Returning here skips startActivity, so nothing opens while the URL is empty.
				return;
			}
			// The suffix is appended as is, with no separator added here.
			faqUrlString = faqUrlString + UIUtity.dealUrlLanguage();
			intent.setClass(this, SettingUrlActivity.class);
			// The extra holds the string resource id as an int, not the resolved text.
			intent.putExtra("FROM_ACTIVITY", R.string.setting_help_faq);
			intent.putExtra("URL_DATA_STRING", faqUrlString);
			startActivity(intent);

			break;
		case R.id.setting_help_deal:
			// Same steps as the FAQ branch, but with the terms URL and the setting_help_term id.
			dealUrlString = ConfigurationManager.getInstance().getOtherTemrsOfService();
			if (StringUtil.isEmpty(dealUrlString)) {
				Toast toast = RCSToast.makeText(this,
						R.string.server_unavailable, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
				toast.show();
				return;
			}
			dealUrlString =  dealUrlString + UIUtity.dealUrlLanguage();
			intent.setClass(this, SettingUrlActivity.class);
			intent.putExtra("FROM_ACTIVITY", R.string.setting_help_term);
			intent.putExtra("URL_DATA_STRING", dealUrlString);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
