/*
 * Lets the user browse folders from the external storage root and pick a file, whose absolute path
 * is returned under the "fileName" extra with RESULT_OK before the activity finishes.
 * changListViewContent records the current folder and builds the entries with
 * getChildFileForParentDir: a ". ." back entry (except at the root), then directories first, then
 * files, each group sorted by name ignoring case. A new FileListAdapter is set for each folder.
 * The media tab hides files that getFileType classes as other, though directories always stay.
 * When the launching intent sets "file_muti_choose", files show checkboxes whose state is kept in
 * mSendFileList and restored when a folder is listed again.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.ui.widget.SkinableAdapter;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * @description File explore activity, have list view to show the file or folder
 */
public class FileViewerActivity extends SkinableActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "FileViewerActivity";
	/**
	 * Name of the back entry; getView relies on it to pick the back icon.
	 */
	private final static String folderback = ". .";
	private TextView mPathView;
	private Button mAllFileButton;
	private ListView mListView;
	/**
	 * Browsing starts here; only this exact path lists no back entry.
	 */
	private String mRootPath = Environment.getExternalStorageDirectory()
			.getPath();
	/**
	 * Set by changListViewContent before listing, so the back entry uses the folder being shown.
	 */
	private String mCurrentParentPath = null;
	private boolean mUseMultipleChoice;
	private List<SelectedFileInfo> mSendFileList = new ArrayList<SelectedFileInfo>();
	private Button mMediaFileBottom;
	/**
	 * True while the media tab is active; files of type other are then left out of the listing.
	 */
	boolean mbFilter = false;
	// file extensions of each media type
	private static final String[] mPicFilter = { ".gif", ".jpg", ".png" };
	private static final String[] mVideoFilterType = { ".3gp", ".wmv", ".mp4",
			".avi" };
	private static final String[] mMusicFilterType = { ".mp3", ".wma" };

	public enum FileType {
		video, pic, music, other
	}

	/**
	 * Maps a file type to its list icon; other and the default branch share the generic file icon.
	 */
	public static void setIconByFileType(FileType filetype,
			ImageView ivFileIcon) {
		switch (filetype) {
		case pic:
			ivFileIcon.setImageResource(R.drawable.filesmanage_pic_file);
			break;
		case video:
			ivFileIcon.setImageResource(R.drawable.filesmanage_video_file);
			break;
		case music:
			ivFileIcon.setImageResource(R.drawable.filesmanage_music_file);
			break;
		case other:
			ivFileIcon.setImageResource(R.drawable.file_browser_ic_file);
			break;
		default:
			ivFileIcon.setImageResource(R.drawable.file_browser_ic_file);
			break;
		}
	}

	/**
	 * Classes a name by case-sensitive suffix match, testing pictures, then video, then music, and
	 * each loop stops once a type is found. For example "clip.mp4" gives video, while "photo.JPG"
	 * gives other because ".jpg" does not match uppercase.
	 */
	public static FileType getFileType(String mFileName) {
		FileType retType = FileType.other;
		for (int i = 0; (i < mPicFilter.length) && (retType == FileType.other); i++) {
			if (mFileName.endsWith(mPicFilter[i])) {
				retType = FileType.pic;
				break;
			}
		}
		for (int i = 0; (i < mVideoFilterType.length)
				&& (retType == FileType.other); i++) {
			if (mFileName.endsWith(mVideoFilterType[i])) {
				retType = FileType.video;
				break;
			}
		}
		for (int i = 0; (i < mMusicFilterType.length)
				&& (retType == FileType.other); i++) {
			if (mFileName.endsWith(mMusicFilterType[i])) {
				retType = FileType.music;
				break;
			}
		}
		return retType;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		LoggerUtil.d("GEN", TAG, "onCreate", null);
		super.onCreate(icicle);
		setContentView(R.layout.file_viewer);

		mPathView = (TextView) findViewById(R.id.path);
		mListView = (ListView) findViewById(R.id.list_file);
		mListView.setOnItemClickListener(this);

		Intent oIntent = getIntent();
		if (oIntent != null) {
			// Multiple choice defaults to off when the extra is missing.
			mUseMultipleChoice = oIntent.getBooleanExtra("file_muti_choose",
					false);
		}

		mMediaFileBottom = (Button) findViewById(R.id.media_file);
		mMediaFileBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both tabs re-list the folder named in the path view, so switching filters keeps
				// the current location.
				mbFilter = true;
				mMediaFileBottom.setBackgroundResource(R.drawable.filesmanage_tab_on);
				mAllFileButton.setBackgroundResource(R.drawable.filesmanage_tab_normal);
				changListViewContent(mPathView.getText().toString());
			}

		});
		mAllFileButton = (Button) findViewById(R.id.all_file);
		mAllFileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mbFilter = false;
				mMediaFileBottom.setBackgroundResource(R.drawable.filesmanage_tab_normal);
				mAllFileButton.setBackgroundResource(R.drawable.filesmanage_tab_on);
				changListViewContent(mPathView.getText().toString());
			}
		});
		changListViewContent(mRootPath);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Fills childFileList, clearing it first, with entries for parentFilePath. The method returns
	 * early and adds nothing if either argument is null.
	 */
	private void getChildFileForParentDir(String parentFilePath,
			List<SelectedFileInfo> childFileList) {
		LoggerUtil.d("GEN", TAG, "getChildFileForParentDir",
				"parentFilePath=" + parentFilePath + ",childFileList="
						+ childFileList);
		if (parentFilePath == null || childFileList == null)
			return;

		if (childFileList != null)
			childFileList.clear();

		SelectedFileInfo itemInfo = null;
		File file = null;
		File f = new File(parentFilePath);

		// 非根目录 需要返回一层
		if (!parentFilePath.equals(mRootPath)) {
			// The back entry points at the parent of the current folder; for /sdcard/DCIM its path
			// is /sdcard, so tapping it moves up one level.
			file = new File(mCurrentParentPath);
			itemInfo = new SelectedFileInfo();
			itemInfo.mFileName = folderback;
			itemInfo.mParentPath = parentFilePath;
			itemInfo.mFilePath = file.getParent();
			itemInfo.mIsSelected = false;
			childFileList.add(itemInfo);
		}

		File[] files = f.listFiles();
		// listFiles gives null when the folder cannot be read; the dialog is shown and the list
		// keeps only the back entry, if one was added.
		if (files == null) // 针对没有权限打开的文件夹，给出提示
		{
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon36)
			.setTitle(getString(R.string.folder_no_opened_permissions))
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {

						}
					}).show();
			return;
		}

		Arrays.sort(files, comparator);
		for (int i = 0; i < files.length; i++) {
			file = files[i];
			itemInfo = new SelectedFileInfo();
			itemInfo.mFileName = file.getName();
			itemInfo.mFilePath = file.getAbsolutePath();
			itemInfo.mParentPath = parentFilePath;
			itemInfo.mIsSelected = false;
			itemInfo.type = FileType.other;

			// 文件夹直接添加
			if (file.isDirectory()) {
				childFileList.add(itemInfo);
				continue;
			}
			
			itemInfo.type = getFileType(itemInfo.mFileName);
			if (itemInfo.type != FileType.other) {
				childFileList.add(itemInfo);
			} else {
				if (!mbFilter) {
					childFileList.add(itemInfo);
				}
			}

			// 多选的情况下,标记已选中的文件
			if (mUseMultipleChoice) {
				for (SelectedFileInfo selFile : mSendFileList) {
					if (selFile.mParentPath.equals(parentFilePath)) {
						for (SelectedFileInfo item : childFileList) {
							if (item.mFileName.equals(selFile.mFileName)) {
								item.mIsSelected = true;
								break;
							}
						}
					}

				}
			}
		}
	}

	/**
	 * A null path is ignored and the current listing is left unchanged.
	 */
	private void changListViewContent(String parentFilePath) {
		if (parentFilePath != null) {
			mCurrentParentPath = parentFilePath;
			mPathView.setText(parentFilePath);
			List<SelectedFileInfo> childFileList = new ArrayList<SelectedFileInfo>();
			getChildFileForParentDir(parentFilePath, childFileList);
			FileListAdapter fileListAdapter = new FileListAdapter(this,
					childFileList);
			mListView.setAdapter(fileListAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		SelectedFileInfo selFile = (SelectedFileInfo) arg0.getAdapter().getItem(
				arg2);
		if (selFile != null) {
			File file = new File(selFile.mFilePath);
			if (file.isDirectory()) {
				changListViewContent(selFile.mFilePath);
			} else {
				// A tapped file ends the activity at once with its path as the result, in
				// multiple-choice mode as well.
				getSelectedFilePath(file);
				finish();
			}
		}

	}



	private void getSelectedFilePath(File file) {
		Intent intent = new Intent();
		intent.putExtra("fileName", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
	}

	/**
	 * Orders directories before files and, within each group, by name ignoring case, so "b" comes
	 * before "C".
	 */
	private static Comparator<File> comparator = new Comparator<File>() {
		public int compare(File f1, File f2) {
			int ret = -1;

			if ((null == f1) || (null == f2))
				return (f1 != null) ? 1 : -1;

			if ((f1.isDirectory()) && (f2.isDirectory())) { // 同为目录
				ret = f1.getName().compareToIgnoreCase(f2.getName());
			} else if (f1.isDirectory() && !f2.isDirectory()) // 目录 vs. 文件
				ret = -1;
			else if (f2.isDirectory() && !f1.isDirectory()) // 文件 vs. 目录
				ret = 1;
			else
				ret = f1.getName().compareToIgnoreCase(f2.getName());

			return ret;
		}
	};

	/**
	 * One list row: display name, absolute path, the folder it was listed from, its checkbox state
	 * and its media type.
	 */
	private static class SelectedFileInfo {
		public String mFileName;
		public String mFilePath;
		public String mParentPath;
		public boolean mIsSelected;
		public FileType type;
	}

	private class FileListAdapter extends SkinableAdapter {
		private List<SelectedFileInfo> mListItems = null;
		private LayoutInflater mInflater;
		private Bitmap mFolderIcon;
		private Bitmap mFolderBackIcon;

		public FileListAdapter(Context context, List<SelectedFileInfo> listItems) {
			mInflater = LayoutInflater.from(context);
			mListItems = listItems;
			// Both icons are decoded again for each new adapter, that is, each time a folder is
			// listed.
			mFolderIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.file_browser_ic_folder);
			mFolderBackIcon = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.file_browser_folder_back);
		}

		public int getCount() {
			return mListItems.size();
		}

		public Object getItem(int position) {
			return mListItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView mTvFileName;
			ImageView mIvFileIcon;
			CheckBox mCbFileSelected;
		}

		/**
		 * Rows are recycled through the ViewHolder kept in the view's tag, so every field of the
		 * holder is reset for the current entry.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.file_viewer_list_item, null);
				holder = new ViewHolder();
				holder.mTvFileName = (TextView) convertView
						.findViewById(R.id.text);
				holder.mIvFileIcon = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.mCbFileSelected = (CheckBox) convertView
						.findViewById(R.id.multiple_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SelectedFileInfo selectedFileInfo = mListItems.get(position);
			holder.mTvFileName.setText(selectedFileInfo.mFileName);
			File file = new File(selectedFileInfo.mFilePath);
			if (file.isDirectory()) {
				if (selectedFileInfo.mFileName.equals(folderback)) {

					holder.mIvFileIcon.setImageBitmap(mFolderBackIcon);
				} else {
					holder.mIvFileIcon.setImageBitmap(mFolderIcon);
				}
				holder.mCbFileSelected.setVisibility(View.INVISIBLE);
			} else {
				setIconByFileType(selectedFileInfo.type, holder.mIvFileIcon);

				if (mUseMultipleChoice == false)
					holder.mCbFileSelected.setVisibility(View.INVISIBLE);
				else
					holder.mCbFileSelected.setVisibility(View.VISIBLE);
			}
			// The recycled checkbox may still hold a listener bound to another entry; clearing it
			// first stops setChecked from changing mSendFileList for the wrong item.
			holder.mCbFileSelected.setOnCheckedChangeListener(null);
			if (selectedFileInfo.mIsSelected) {
				holder.mCbFileSelected.setChecked(true);
			} else {
				holder.mCbFileSelected.setChecked(false);
			}
			holder.mCbFileSelected
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							selectedFileInfo.mIsSelected = arg1;
							// Unchecking removes the first stored selection with the same parent
							// path and name, and checking adds this entry object.
							if (!selectedFileInfo.mIsSelected) {
								for (SelectedFileInfo selFile : mSendFileList) {
									if (selFile.mParentPath
											.equals(selectedFileInfo.mParentPath)
											&& selFile.mFileName
													.equals(selectedFileInfo.mFileName)) {
										mSendFileList.remove(selFile);
										break;
									}
								}
							} else {
								mSendFileList.add(selectedFileInfo);
							}
						}
					});
			return convertView;
		}
	}
}
