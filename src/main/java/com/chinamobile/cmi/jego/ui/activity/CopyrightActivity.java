package com.chinamobile.cmi.jego.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;

import java.util.Date;

public class CopyrightActivity extends SkinableActivity {

	private TextView mTvEditor;

	private TextView mTvTime;

	private TextView mTvCopyRight;

	private TextView mTvLeagal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyright);
		initView();
		setData();
	}

	private void setData() {
		long now = System.currentTimeMillis();

		// %tR gives 24-hour HH:MM and %tD gives MM/DD/YY; the two are appended with no space
		// between them.
		String s = String.format("%tR", now);

		Date d = new Date(now);
		s += String.format("%tD", d);

		mTvEditor
				.setText("V0.1.6.3-02230011");
		mTvTime.setText(s);
	}

	private void initView() {
		mTvEditor = (TextView) findViewById(R.id.tv_editor);
		mTvTime = (TextView) findViewById(R.id.tv_time);
	}

}
