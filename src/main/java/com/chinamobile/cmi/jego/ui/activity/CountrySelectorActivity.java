/*
 * Lets the user pick a country and returns the choice to the caller through setResult and finish.
 * The list comes from the login_country string array wrapped in CountryAdapter. An A–Z side bar
 * jumps the list to a touched letter and shows it in a floating guide, while a scroll listener
 * keeps a header showing the index character of the top visible row. A tapped non-separator row is
 * mapped back to an entry of login_country_add_countryAbbre, which is split into name, dialing
 * code and an optional abbreviation.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.ui.view.CountryAzBar;
import com.chinamobile.cmi.jego.ui.widget.CountryAdapter;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

public class CountrySelectorActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, CountryAzBar.OnCharTouchListener {

	private static final String TAG = "CountrySelectorActivity";

	private LayoutInflater mInflater;

	private CountryAdapter mAdapter;

	private ListView mAzListView;

	private TextView mAzTitle;

	private CountryAzBar mAzBar;

	private String[] mCountries;

	private Button mCancelButton;

	private TextView guideView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtil.d("GEN", TAG, "onCreate",
				"onCreate access");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.country_selector);
		initData();
		initView();
	}

	private void initData() {
		mCountries = getResources().getStringArray(R.array.login_country);
		// 复制国家名称数组
		String[] countryTemp = new String[mCountries.length];
		for (int i = 0; i < mCountries.length; i++) {
			countryTemp[i] = mCountries[i];
		}
		mCountries = countryTemp;

		mAdapter = new CountryAdapter(this, mCountries);
	}

	private void initView() {
		mInflater = getLayoutInflater();

		mAzBar = (CountryAzBar) findViewById(R.id.country_list_az_bar);
		mAzBar.findViewById(R.id.az_search).setVisibility(View.GONE);
		// The bar takes a thirteenth of the screen width using integer division, e.g. 720 px / 13
		// = 55 px, pinned to the right edge.
		int width = UIUtity.getDeviceWidth(this) / 13;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				width, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.RIGHT;
		mAzBar.setLayoutParams(layoutParams);
		mAzBar.setOnCharTouchListener(this);

		mAzTitle = (TextView) findViewById(R.id.country_list_az_tv);

		guideView = (TextView) findViewById(R.id.guide);

		mAzListView = (ListView) findViewById(R.id.country_list_az_lv);
		mAzListView.setAdapter(mAdapter);
		mAzListView.setOnItemClickListener(this);
		mAzListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Skips header updates when the adapter has no item at the first visible position.
				if (null != mAdapter.getItem(firstVisibleItem)) {
					char nameValue = mAdapter.getItem(firstVisibleItem).nameValue;
					// In traditional Chinese, the header shows the numeric char code of nameValue
					// rather than the character itself.
					if (UIUtity.isTraditionalChinese()) {
						int bihua = nameValue;
						mAzTitle.setText(String.valueOf(bihua));
					} else {
						mAzTitle.setText(String.valueOf(nameValue));
					}
				}
			}
		});

		mCancelButton = (Button) findViewById(R.id.setting_caller_display_cancel);
		mCancelButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_caller_display_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCharTouch(String value) {
		LoggerUtil.d("GRP", TAG, "onCharTouch",
				"String value:" + value);
		// Lifting the finger hides the guide, "top" scrolls to the first row, and any other value
		// is shown in the guide and used as a jump target.
		if (mAzBar.ACTION_UP.equals(value)) {
			guideView.setVisibility(View.GONE);
		} else if (value.equals("top")) {
			mAzListView.setSelectionFromTop(0, 0);
		} else {
			guideView.setVisibility(View.VISIBLE);
			guideView.setText(value);

			int postion = mAdapter.positionTo(value);
			// positionTo returns -1 when no row matches, and the list stays where it is; otherwise
			// the row after the returned position is selected.
			if (postion != -1) {
				mAzListView.setSelectionFromTop(postion + 1, -1);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Separator rows are ignored, so tapping one neither returns a result nor closes the
		// screen.
		if (mAdapter.getItem(position).isSeparator == false) {
			Intent data = new Intent();

			// getIndex turns the list position into an index of the resource array, which must
			// line up with login_country_add_countryAbbre.
			int indexOfArrays = mAdapter.getIndex(position);
			CharSequence[] cs = getResources().getTextArray(
					R.array.login_country_add_countryAbbre);
			
			
			String countryItem = cs[indexOfArrays].toString();
			int indexOfPoint = countryItem.indexOf(".");
			
			// Entries have the form name+code.abbrev. For "Name+12.AB", "+" is at 4 and "." at 7,
			// giving code "+12", name "Name" and abbreviation "AB"; the code keeps its plus sign.
			if(indexOfPoint != -1)
			{			
			int index = countryItem.indexOf("+");
			String countryCodeStr = countryItem.substring(index, indexOfPoint);
			String countryName = countryItem.substring(0, index);
			String countryAbbre = countryItem.substring(indexOfPoint + 1);
			data.putExtra("loginlogic_country_code", countryCodeStr);
			data.putExtra("loginlogic_country_name", countryName);
			data.putExtra("loginlogic_country_abbre", countryAbbre);
			
			}
			else
			{
				// Without a dot, everything from "+" onward is the code and no abbreviation extra
				// is set.
				int index = countryItem.indexOf("+");
				String countryCodeStr = countryItem.substring(index);
				String countryName = countryItem.substring(0, index);			
				
				data.putExtra("loginlogic_country_code", countryCodeStr);
				data.putExtra("loginlogic_country_name", countryName);
			}
			
			

			// The caller reads the loginlogic_country_* extras from this RESULT_OK intent.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
