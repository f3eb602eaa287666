/*
 * Shows a swipeable full-screen gallery of every image-share message in one conversation, opening
 * at the message id passed in the launch extras. onCreate queries the joined message and share
 * table and builds a list of ShareInfo entries that backs the pager adapter, and currentPosition
 * follows the visible page. Pages whose file type is "iconfile" are downloaded on demand through
 * ImImageShareManager, which reports back through onNotify. A connectivity receiver clears the
 * per-entry loaded flags when the network drops, so those pages can request again. The save button
 * copies the current page's file into the camera folder on a background task.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.BaseListener;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.view.DisplayImageView;
import com.chinamobile.cmi.jego.ui.widget.DisplayImagesPagerAdpater;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.BitmapTools;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DisplayImageActivity extends SkinableActivity implements View.OnClickListener, BaseListener,
		ViewPager.OnPageChangeListener {

	private static final String TAG = "DisplayImageActivity";
	private ViewPager mViewPager;
	private DisplayImagesPagerAdpater mDisplayImagesPagerAdpater;
	private LinearLayout mTitle;
	private Button mBack;
	private Button mSave;
	private TextView mTitleText;
	/**
	 * Last orientation seen, so onConfigurationChanged re-measures page images only on a real
	 * rotation.
	 */
	private int mCurrentOrientation;
	/**
	 * Index into displayImagesInfoList of the page on screen; insertImage and onNotify read it,
	 * and onPageSelected updates it.
	 */
	private int currentPosition;
	private NetworkStateReceiver mNetworkStateReceiver;
	/**
	 * Matched by NetworkStateReceiver; registerNetworkStateReceiver registers the same action
	 * string.
	 */
	private static final String CHANGE_NETWORK = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Used only to test whether the opening image can be decoded.
	 */
	String filePath = null;
	private long conversationId;
	private long currentId;

	/**
	 * Kept so saveImageToDCIM can ignore taps while a save is still running.
	 */
	AsyncTask<Void, Void, Boolean> saveImageTask = null;// 存图片到本地的线程

	List<MessageInfo> MessageInfoList = new ArrayList<MessageInfo>();
	/**
	 * One entry per image-share row in query order, so a list index equals a pager position.
	 */
	List<ShareInfo> displayImagesInfoList = new ArrayList<ShareInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_display_image);
		// Reads three extras: filePath of the opening image, msgId of its message and the
		// conversationId whose images are listed.
		Bundle bundle = getIntent().getExtras();
		filePath = bundle.getString("filePath");
		currentId = bundle.getLong("msgId");
		conversationId = bundle.getLong("conversationId");
		LoggerUtil.d("IS", TAG, "onCreate", "filePath:" + filePath);

		mTitle = (LinearLayout) findViewById(R.id.im_display_image_title);
		mBack = (Button) findViewById(R.id.im_display_image_back);
		mBack.setOnClickListener(this);
		mSave = (Button) findViewById(R.id.im_display_image_save);
		mSave.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.im_display_image_title_text);
		mViewPager = (ViewPager) findViewById(R.id.im_display_image_view_pager);

		Cursor cursor = null;
		try {
			String[] columns = { "_id",
					"FILE_PATH",
					"FILE_TYPE", "FILE_SIZE" };
			// The selection keeps only image-share rows of this conversation; with a null sort
			// order, row order is whatever the provider returns.
			cursor = RCSApplication.getInstance().getContentResolver()
					.query(RCSTables.TMessageJoinTShareInfo.CONTENT_URI,
							columns,
							"TYPE = " + MessageType.ImageShare.ordinal()
							+ " AND FK_CONVERSATION"
							+ " = " + conversationId, null, null);
			// i counts rows so that the row matching currentId becomes the starting page; if no
			// row matches, currentPosition stays 0.
			int i = 0;
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor
						.getColumnIndex("_id"));
				if (id == currentId) {
					currentPosition = i;
				}

				ShareInfo mShareInfo = new ShareInfo();
				mShareInfo.setMessageInfoId(cursor.getLong(cursor
						.getColumnIndex("_id")));
				mShareInfo.setFilePath(cursor.getString(cursor
						.getColumnIndex("FILE_PATH")));
				mShareInfo.setFileType(cursor.getString(cursor
						.getColumnIndex("FILE_TYPE")));
				mShareInfo.setFileSize(cursor.getLong(cursor
						.getColumnIndex("FILE_SIZE")));
				displayImagesInfoList.add(mShareInfo);
				i++;
			}
		} catch (Exception e) {
			LoggerUtil.e("IM", TAG, "getAllImageMsgs", e.toString());
			e.printStackTrace();
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}

		mDisplayImagesPagerAdpater = new DisplayImagesPagerAdpater(this,
				displayImagesInfoList);
		mViewPager.setAdapter(mDisplayImagesPagerAdpater);

		// If the opening file cannot be decoded, the adapter marks the start page as damaged and
		// Save is hidden for it.
		Bitmap bmp = BitmapTools.getBitmap(filePath);
		if (bmp == null) {
			mDisplayImagesPagerAdpater.addDamagedImage(currentPosition);
			mSave.setVisibility(View.INVISIBLE);
		}
		// 如果不需要显示高清头像则存图按钮需要隐藏
		if (isIconfile(currentPosition)) {
			mSave.setVisibility(View.INVISIBLE);
		}
		mViewPager.setOnPageChangeListener(this);
		// The title is set directly because onPageSelected may not run for the starting page; if
		// it does run, the isloadimage flag keeps downloadImage from requesting twice.
		mViewPager.setCurrentItem(currentPosition);
		mTitleText.setText(mDisplayImagesPagerAdpater
				.getPageTitle(currentPosition));
		mCurrentOrientation = getResources().getConfiguration().orientation;
		// Makes this activity the notify target for download updates; onDestroy clears it.
		ImImageShareManager.getInstance().setOnNotify(this);
		downloadImage();// 下载当前页图片
		registerNetworkStateReceiver();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.im_display_image_back:
			finish();
			break;
		case R.id.im_display_image_save:
			AnalysisManager.getInstance().sendAnalysisEvent("message",
					"btn_message_savephoto");
			// 存放到本地
			saveImageToDCIM();
			break;
		default:
			break;
		}
	}

	private void saveImageToDCIM() {
		// A tap while a save is running does nothing; a finished or unstarted task is replaced
		// with a new one.
		if (saveImageTask == null
				|| saveImageTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (FileUtils.isHasSDCard()) {
				saveImageTask = new SaveImageTask();
				saveImageTask.execute();
			} else {
				Toast toast = RCSToast.makeText(this, R.string.noSDcard,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);
				toast.show();
			}
		}
	}

	/**
	 * @description 存图方法
	 */
	private boolean insertImage() {
		// Runs on the worker thread and reads currentPosition at that moment. Example: source
		// ".../abc.jpg" gives "<external storage>/dcim/Camera/Jegoabc.jpg", because "Jego" is
		// prefixed to the name without a separator.
		boolean result = false;
		File source = new File(displayImagesInfoList.get(currentPosition)
				.getFilePath());
		String filename = source.getName();
		String targetFile = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "dcim"
				+ File.separator
				+ "Camera"
				+ File.separator
				+ "Jego" + filename;
		LoggerUtil.d("IS", TAG, "insertImage", "fileName:" + filename
				+ " toFilePath:" + targetFile);
		File target = new File(targetFile);
		// The media scan is sent only after a successful copy, so a failed copy leaves nothing to
		// index.
		result = FileUtils.copyFile(source, target, true);
		if (result) {
			// 通知媒体库扫描新文件
			Utils.sendScanFileBroadcast(targetFile);
		}
		return result;
	}

	/**
	 * isShown is also false when an ancestor view is hidden, and in that case the bar is set
	 * visible.
	 */
	public void showOrHideTitle() {
		if (mTitle.isShown()) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		LoggerUtil.d("IS", TAG, "onPageSelected", "position:" + position
				+ " currentPosition:" + currentPosition);
		mTitleText.setText(mDisplayImagesPagerAdpater.getPageTitle(position));
		// Save visibility on each page depends only on the adapter's damaged set.
		if (mDisplayImagesPagerAdpater.isDamagedImage(position)) {
			mSave.setVisibility(View.INVISIBLE);
		} else {
			mSave.setVisibility(View.VISIBLE);
		}
		// Each attached page's DisplayImageView is reinitialised, so pages kept alive beside the
		// new one are reset as well.
		int count = mViewPager.getChildCount();
		for (int i = 0; i < count; i++) {
			if (mViewPager.getChildAt(i) != null) {
				DisplayImageView v = (DisplayImageView) mViewPager.getChildAt(
						i).findViewById(R.id.display_image_view);
				if (v != null) {
					v.initBitmapView();
				}
			}
		}
		// Updated after the views are reset; downloadImage itself reads the pager's current item.
		currentPosition = position;
		downloadImage();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LoggerUtil.d("IS", TAG, "onConfigurationChanged", "newConfig:"
				+ newConfig + " mCurrentOrientation:" + mCurrentOrientation);
		// Configuration changes that keep the orientation, such as a locale or keyboard change,
		// skip the re-measure.
		if (newConfig.orientation != mCurrentOrientation) {
			mCurrentOrientation = newConfig.orientation;
			int count = mViewPager.getChildCount();
			for (int i = 0; i < count; i++) {
				if (mViewPager.getChildAt(i) != null) {
					DisplayImageView v = (DisplayImageView) mViewPager
							.getChildAt(i).findViewById(R.id.display_image_view);
					if (v != null) {
						v.getBitmapWidthAndHeight();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches from download notifications and the network receiver before the activity is
		// torn down, so no callback reaches a destroyed activity.
		ImImageShareManager.getInstance().cleanOnNotify();
		unregisterNetworkStateReceiver();
		super.onDestroy();
	}

	class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return insertImage();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The success toast shows the target directory, not the full file name.
			if (result) {
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ "dcim"
						+ File.separator
						+ "Camera"
						+ File.separator;
				Toast toast = RCSToast.makeText(DisplayImageActivity.this,
						getString(R.string.succeeded_in_saving, path),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);

				toast.show();
			} else {
				Toast toast = RCSToast.makeText(DisplayImageActivity.this,
						R.string.failed_in_saving, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);

				toast.show();
			}
		}
	}

	@Override
	public void onParticipantChange(long conversationId, String participants,
			String displayName) {

	}

	@Override
	public void onNewMessage(Object NewMessage) {

	}

	@Override
	public void onSendFailed(Object message) {

	}

	@Override
	public void onPlayFinished(boolean audioFlag) {

	}

	@Override
	public void updateProgress(Object message) {

	}

	@Override
	public void onNotify(Object parameter) {
		// Updates that are null or not a MessageInfo are ignored.
		if ((parameter == null) || (!(parameter instanceof MessageInfo))) {
			return;
		}
		final MessageInfo msgInfo = (MessageInfo) parameter;
		final ShareInfo mShareInfo = ((MessageInfo) parameter).getShareInfo();
		int count = displayImagesInfoList.size();
		// Finds the first entry with the same message id and copies progress, path, type and
		// status into it; if no id matches, nothing changes and the adapter is not refreshed.
		for (int i = 0; i < count; i++) {
			if (displayImagesInfoList.get(i).getMessageInfoId().longValue() == msgInfo
					.getId()) {
				displayImagesInfoList
						.get(i)
						.setTransferProgress(
								mShareInfo.getTransferProgress());
				displayImagesInfoList.get(i).setFilePath(
						mShareInfo.getFilePath());
				displayImagesInfoList.get(i).setFileType(
						mShareInfo.getFileType());
				displayImagesInfoList
						.get(i)
						.setTransferStatus(
								mShareInfo.getTransferStatus());
				// Visibility changes only when the update is for the page on screen and the new
				// file type is null; a non-null type such as "iconfile" leaves Save as it was.
				if (displayImagesInfoList.get(currentPosition)
						.getMessageInfoId().longValue() == msgInfo.getId()) {
					// 下载成功时候需要显示按钮
					if (mShareInfo.getFileType() == null) {
						mSave.setVisibility(View.VISIBLE);
					}
				}
				mDisplayImagesPagerAdpater.notifyDataSetChanged();
				break;
			}
		}
	}

	private void downloadImage() {
		// Uses the pager's current item, so it works both from onCreate and after onPageSelected.
		int position = mViewPager.getCurrentItem();
		if (isIconfile(position)) {// 如果是iconfile的高清头像，关注下载状态
			boolean result = displayImagesInfoList.get(position)
					.isIsloadimage();
			LoggerUtil.d("IS", TAG, "downloadImage", "downloadImageFlag:"
					+ result);
			// The flag is set before the request so later selections of the same page do not
			// request again; only NetworkStateReceiver clears it.
			if (!result) {
				displayImagesInfoList.get(position).setIsloadimage(true);
				// The message is loaded by id and gets the wrapper ShareInfo before the download
				// is started with it.
				MessageInfo msg = MessageManager.getInstance().getMsgInfoById(
						displayImagesInfoList.get(position).getMessageInfoId());
				if (msg != null) {
					ShareInfo shareInfo = MessageLogManager
							.getInstance()
							.getWrapperShareInfo(
									displayImagesInfoList.get(position)
											.getMessageInfoId().longValue());
					if (shareInfo != null) {
						msg.setShareInfo(shareInfo);
						result = ImImageShareManager.getInstance()
								.downloadImage(msg);
						if (result) {
							displayImagesInfoList.get(position)
									.setTransferStatus(TransferStatus.IMAGE_RECVICER_RECEIVING);
							displayImagesInfoList.get(position)
									.setTransferProgress(
											msg.getShareInfo()
													.getTransferProgress());
						}
					} else {
						LoggerUtil.d("IS", TAG, "downloadImage",
								"shareInfo==null");
						result = false;
					}
				} else {
					LoggerUtil.d("IS", TAG, "downloadImage", "msg==null");
					result = false;
				}
				// A missing message, a missing share info or a refused download all mark the entry
				// RECEIVE_FAILED; the flag stays set, so no retry happens until the receiver
				// clears it.
				if (!result) {
					displayImagesInfoList.get(position).setTransferStatus(TransferStatus.IMAGE_RECVICER_RECEIVE_FAILED);
				}
				mDisplayImagesPagerAdpater.notifyDataSetChanged();
			}
		}
	}

	private boolean isIconfile(int index) {
		// The bounds check comes first, so an index past the end, such as 0 on an empty list,
		// returns false instead of throwing.
		boolean icfile = index < displayImagesInfoList.size() && (!TextUtils
				.isEmpty(displayImagesInfoList.get(index).getFileType())) // getFileType()返回值如果为iconfile即为头像文件
				&& ("iconfile".equals(displayImagesInfoList.get(index)
						.getFileType()));

		return icfile;
	}

	class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on a connectivity change that leaves no network; it clears every entry's
			// loaded flag so the next page selection requests again, and it leaves transfer status
			// unchanged.
			if ((intent.getAction().equals(CHANGE_NETWORK) && !AbilityManager
					.isNetworkAvailable())) {
				LoggerUtil.d("REG", TAG, "NetworkStateReceiver",
						"!isNetworkAvailable,failed icon downloading");
				for (int i = 0; i < displayImagesInfoList.size(); i++) {
					ShareInfo shareInfo = displayImagesInfoList.get(i);
					LoggerUtil.d("REG", TAG, "resetListIMshareImageInfo",
							"shareInfo:," + i + shareInfo);
					if (shareInfo != null) {
						shareInfo.setIsloadimage(false);
					}
				}
				mDisplayImagesPagerAdpater.notifyDataSetChanged();
			}
		}
	}

	private void registerNetworkStateReceiver() {
		// The null check prevents double registration; unregistering nulls the field, so the
		// receiver is unregistered at most once.
		if (mNetworkStateReceiver == null) {
			mNetworkStateReceiver = new NetworkStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(mNetworkStateReceiver, filter);
		}
	}

	private void unregisterNetworkStateReceiver() {
		if (mNetworkStateReceiver != null) {
			unregisterReceiver(mNetworkStateReceiver);
			mNetworkStateReceiver = null;
		}
	}

}
