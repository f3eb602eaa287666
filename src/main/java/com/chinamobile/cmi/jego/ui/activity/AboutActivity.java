package com.chinamobile.cmi.jego.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.ui.view.LinkableTextView;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.Locale;

/**
 * 关于页面
 */
public class AboutActivity extends SkinableActivity implements View.OnClickListener {
	
	private Button cancleButton;
	private TextView tv1;
	private TextView internalVersion;
	private LinkableTextView serviceText;
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyright);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		registerSkinManager((ViewGroup) findViewById(R.id.lin_root_copyright));
	}

	private void initView() {
		cancleButton = (Button) findViewById(R.id.account_manager_cancel);
		cancleButton.setOnClickListener(this);
		tv1 = (TextView) findViewById(R.id.tv_editor);

		internalVersion = (TextView) findViewById(R.id.internal_version);
		// This value is fixed text in code, while the line below reads its version text from
		// configuration.
		internalVersion.setText("V100R003C00LHK160B025");
		tv1.setText(ConfigurationManager.getInstance().getAboutVersion());

		serviceText = (LinkableTextView) findViewById(R.id.register_service_copy);
			// The first argument is empty, so the link text is just the terms title, and a tap
			// starts TermServiceActivity from this activity.
			serviceText.setLinkableText("", getString(R.string.term_service_title), 
					R.color.register_service_color, R.color.register_service_color,
					new LinkableTextView.LinkableClickListener(){
						@Override
						public void onClick() {
							Intent intent = new Intent();
							intent.setClass(AboutActivity.this, TermServiceActivity.class);
							AboutActivity.this.startActivity(intent);
						}
			});
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//如果处于非中文环境则隐藏第三段版权信息
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
			findViewById(R.id.copyright_3).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.copyright_3).setVisibility(View.GONE);
		}
	}
	/** (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_manager_cancel:
			UIUtity.hideSoftInputMethod(this);
			finish();
			break;

		default:
			break;
		}
	}
}
