/*
 * Lists the account's service packages and opens a detail screen for the one tapped. Loading is
 * asynchronous: initData shows a progress dialog, registers packageListReceiver and only then asks
 * MtcRpg to query packages. The reply arrives as a "QUERY_ALL_PACKAGES" broadcast carrying a
 * status code. On success getAllPackagesData walks the result with MtcRpg's iterator into
 * mPackageInfos, which backs the adapter. Any failure path shows a toast and finishes the
 * activity. onDestroy dismisses the dialog and unregisters the receiver.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.bean.AccountPackageInfo;
import com.chinamobile.cmi.jego.ui.widget.PackageAdapter;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcRpg;

import java.util.ArrayList;

public class SettingPackageListActivity extends SkinableActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SettingPackageListActivity";
	private Button cancleButton;
	private ListView packageListView;
	private PackageAdapter mAdapter;
	private BroadcastReceiver packageListReceiver;
	private RCSProgressDialog mDialog = null;
	/**
	 * Filled only by getAllPackagesData and shared with mAdapter, which reads this same list.
	 */
	private ArrayList<AccountPackageInfo> mPackageInfos = new ArrayList<AccountPackageInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_package_list);
		cancleButton = (Button) findViewById(R.id.account_manager_cancel);
		cancleButton.setOnClickListener(this);
		packageListView = (ListView) findViewById(R.id.package_listview);
		packageListView.setOnItemClickListener(this);
		initData();
	}

	private void initData() {
		showProgressDialog();
		// The receiver is registered before the query starts, so a reply broadcast cannot arrive
		// while nothing is listening.
		initReceiver();
		// 1 = ZFAILED
		if (MtcRpg.queryPackages() == 1) {
			LoggerUtil.d("REG", TAG, "initData()", "MtcRpg.queryPackages return ZFAILED");
			// A synchronous failure means no broadcast will come, so the dialog is closed here
			// rather than in the receiver.
			mDialog.dismiss();
			showFailedToast();
		}
	}

	private void showFailedToast() {
		Toast toast = RCSToast.makeText(getApplicationContext(), R.string.common_unknown_error, Toast.LENGTH_LONG);
		// Places the toast at the bottom centre, 120 pixels above the edge; the same placement is
		// used for the error-code toast in the receiver.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 120);
		toast.show();
		this.finish();
	}

	private void initReceiver() {
		packageListReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 0 = ZOK, 1 = ZFAILED, anything else is an error code
				int statuCode = intent.getIntExtra("PACKAGE_ERROR_CODE", 1);
				mDialog.dismiss();
				if (statuCode == 1) {
					showFailedToast();
				} else if (statuCode == 0) {
					getAllPackagesData();
					// The adapter is created even for an empty list but attached only when there
					// is at least one package, so an empty result leaves the list blank.
					mAdapter = new PackageAdapter(SettingPackageListActivity.this, mPackageInfos);
					if (mPackageInfos != null && mPackageInfos.size() > 0) {
						packageListView.setAdapter(mAdapter);
					}
				} else {
					// Codes other than 0 and 1 are mapped to a message resource by
					// UIUtity.setErrorNotice before the activity closes.
					int notice = UIUtity.setErrorNotice(statuCode);
					Toast toast = RCSToast.makeText(getApplicationContext(), notice, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 120);
					toast.show();
					SettingPackageListActivity.this.finish();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("QUERY_ALL_PACKAGES");
		if (packageListReceiver != null) {
			// Passing Const.PERMISSION_INTERNAL_BROADCAST limits delivery to senders that hold
			// that permission.
			registerReceiver(packageListReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
		}
	}

	private void getAllPackagesData() {
		// Both arrays are out-parameters filled by MtcRpg; only index 0 of each is read.
		int[] packageId=new int[2];
		String packageItem[]=new String[2];
		int isHavePackage;
		// Iterate packages until getNextPackage stops returning 0 (OK)
		do{
			// Each return of 0 yields one package id in packageId[0]. The first non-zero return
			// ends the loop, so three successful calls followed by a failure add three entries.
			isHavePackage=MtcRpg.getNextPackage(packageId);
			if(isHavePackage==0){
				AccountPackageInfo packageInfo = new AccountPackageInfo();
				// The item index selects which attribute is copied into packageItem[0], and each
				// result goes to the setter just below it. A null result leaves that
				// AccountPackageInfo field at its default.
				MtcRpg.getPackageItem(packageId[0], 1, packageItem);
				if (packageItem[0] != null){
					packageInfo.setPackageCode(packageItem[0]);
				}
				
				MtcRpg.getPackageItem(packageId[0], 2, packageItem);
				if (packageItem[0] != null){
					packageInfo.setPackageName(packageItem[0]);
				}
				MtcRpg.getPackageItem(packageId[0], 3, packageItem);
				if (packageItem[0] != null){
					packageInfo.setPackageDesc(packageItem[0]);
				}
				
				MtcRpg.getPackageItem(packageId[0], 10, packageItem);
				if( packageItem[0]!= null){
					packageInfo.setPackageValidityPeriod(packageItem[0]);
				}
				MtcRpg.getPackageItem(packageId[0], 11, packageItem);
				if( packageItem[0] != null){
					packageInfo.setPackageValidityUnit(packageItem[0]);
				}
				mPackageInfos.add(packageInfo);
			}
		}while(isHavePackage==0);
	}

	private void unRegisterReceiver() {
		if (packageListReceiver != null) {
			unregisterReceiver(packageListReceiver);
		}
	}

	private void showProgressDialog() {
		mDialog = new RCSProgressDialog(SettingPackageListActivity.this);
		mDialog.setMessage(this.getString(R.string.setting_getdata_msg));
		mDialog.setIndeterminate(true);
		// The key listener handles two keys. Search is swallowed. Back also cancels the pending
		// MtcRpg operation and closes the screen. Returning false for back still lets the default
		// cancel handling run.
		mDialog.setCancelable(true);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					mDialog.dismiss();
					MtcRpg.stopOperation(10);
					SettingPackageListActivity.this.finish();
				}
				return false;
			}
		});
		mDialog.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog that is still showing from outliving its destroyed
		// activity's window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		this.unRegisterReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_manager_cancel: {
			UIUtity.hideSoftInputMethod(this);
			this.finish();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions come from mAdapter, which is set in the success branch of the receiver before
		// the list can show any rows.
		AccountPackageInfo packageItem = mAdapter.getItem(position);
		if (packageItem != null) {
			Intent intent = new Intent();
			intent.setClass(this, SettingAccountPackageActivity.class);
			Bundle bundle= new Bundle();
			bundle.putSerializable("ACCOUNT_PACKAGEINFO", packageItem);
			intent.putExtra("ACCOUNT_BUNDLE_PACKAGEINFO", bundle);
			// FROM_ACTIVITY carries a string resource id, not text.
			intent.putExtra("FROM_ACTIVITY",R.string.setting_package_introduce);
			startActivity(intent);
		}
	}

}
