/*
 * Lets the user give a contact an avatar from the camera or the gallery, scales it to an icon_size
 * square and writes it as a PNG into the current profile's icon resource directory before
 * finishing. Clicks start one of two picker activities, and every result comes back through
 * onActivityResult. A gallery result is scaled and saved at once. A camera result is first sent to
 * a crop activity, whose bitmap returns under a third request code. The camera file path lives in
 * a field and is kept in the instance state, so the path survives if the activity is recreated
 * while the camera runs.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.client.profile.ResourceType;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.util.HanziToPinyin;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选择头像
 */
public class ChooseHeadActivity extends SkinableActivity implements
		View.OnClickListener {
	
	/**
	 * Request code for the crop started by doCropPhoto, kept apart from the gallery code 1 and the
	 * camera code 2.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3;
	
	private static final String CONTACT_INFO = "contact_info";
	private static final String CONTACT_HEAD_FILE = "contact_head_file";
	private static final String TAG = "ChooseHeadActivity";
	private ViewGroup selectCamera;
	private ViewGroup selectGallery;
	private Button mBtnCancel;
	private ContactInfo mInfo;
	private String mCurrentPhotoFileName;	//对应拍摄得到的头像
	private boolean mNewContact;
	/**
	 * Side in pixels of the square avatar; it is used both as the crop output size and as the
	 * scale target.
	 */
	private int icon_size = 0;
	
	private static final String TEMP_PHOTO_FILE = ".jpg";
	private static final int REQ_CODE_PICK_IMAGE_MEDIA = 1;
	private static final int REQ_CODE_PICK_IMAGE_CAMERA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_head);
		if (savedInstanceState != null) {
			// Restores the pending camera file, so the camera result branch can still find the
			// photo after recreation.
			mCurrentPhotoFileName = (String) savedInstanceState.getSerializable(CONTACT_HEAD_FILE);
			mInfo = (ContactInfo) savedInstanceState
					.getSerializable(CONTACT_INFO);
			LoggerUtil.d("GRP", TAG, "onCreate", " mInfo"+mInfo);
		}
		initViews();
		// Runs after the restore above, so the binder's contact replaces any restored mInfo.
		mInfo = (ContactInfo) IntentDataBinder.getInstance().getContactData();
		if (getIntent().getSerializableExtra("is_new_contact") != null) {
			mNewContact = (Boolean) getIntent().getSerializableExtra("is_new_contact");
		}
		// Set after the views are wired, but it is read only when a click starts a picker, so the
		// launchers see 200.
		icon_size = 200;
	}
	

	/**
	 * 初始化控件
	 */
	private void initViews() {
		selectCamera = (ViewGroup) findViewById(R.id.select_camera);
		selectGallery = (ViewGroup) findViewById(R.id.select_gallery);
		mBtnCancel = (Button) findViewById(R.id.cancel);
		selectCamera.setOnClickListener(this);
		selectGallery.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.select_gallery:
			selectPhotoFromGallery();
			break;
		case R.id.select_camera:
			selectPhotoFromCamera();
			break;
		default:
			break;
		}
	}

	/**
	 * Select photo from camera
	 */
	private void selectPhotoFromCamera() {
		try {
			Date currentTime = new Date(System.currentTimeMillis());
			// The quoted IMG is literal, so names look like IMG_ followed by the date and the time
			// to the second; two shots in the same second get the same name.
			SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
			// The field and the File below use the same timestamp, so the path the camera writes
			// to is the path read back in onActivityResult.
			mCurrentPhotoFileName = Environment.getExternalStorageDirectory() +  "/" +dateFormat.format(currentTime) + TEMP_PHOTO_FILE;
			File mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory() +  "/" +dateFormat.format(currentTime) + TEMP_PHOTO_FILE);
			
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
			// The "output" extra asks the camera app to write the full image to this file instead
			// of returning it in the intent.
			intent.putExtra("output",
	                Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, REQ_CODE_PICK_IMAGE_CAMERA);
		} catch (ActivityNotFoundException e) {
			// startActivityForResult throws this when no installed app handles the capture action.
			Toast.makeText(this, R.string.camera_no_found, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Select photo from gallery
	 */
	private void selectPhotoFromGallery() {
		// When no photo URI is available, nothing is launched and the click has no effect.
		Uri uri = UIUtity.getPhotoUri();
		if (uri != null) {
			Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT, uri);
			intent2.setType("image/*");// 相片类型
			// These crop extras ask for a 1:1 square of icon_size pixels, with the bitmap returned
			// in the "data" extra; a picker that ignores them sends back only a URI.
			intent2.putExtra("crop", "true");
			intent2.putExtra("aspectX", 1);
			intent2.putExtra("aspectY", 1);
			intent2.putExtra("outputX", icon_size);
			intent2.putExtra("outputY", icon_size);
			intent2.putExtra("return-data", true);
			startActivityForResult(intent2, REQ_CODE_PICK_IMAGE_MEDIA);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(CONTACT_INFO, mInfo);
		outState.putSerializable(CONTACT_HEAD_FILE, mCurrentPhotoFileName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		LoggerUtil.d("GRP", TAG, "onActivityResult", " onActivityResult() Access");
		// A cancelled or failed pick saves nothing, and the chooser stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQ_CODE_PICK_IMAGE_MEDIA:
			if (imageReturnedIntent != null) {
				// The picker returned a bitmap, so it is scaled and saved, and the return skips
				// the URI decoding below.
				Bitmap photo = (Bitmap) imageReturnedIntent.getParcelableExtra("data");
				if (photo != null) {
					try {
						Bitmap img = imageScale(photo, icon_size, icon_size);
						saveMyBitmap(mInfo, img);
					} catch (RCSException e) {
						e.printStackTrace();
					}
					return;
				}
				// Fallback when no bitmap came back: the image is decoded from its URI in two
				// passes over two separate streams.
				Uri imageuri = imageReturnedIntent.getData();
				ContentResolver cr = getContentResolver();
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass reads only the dimensions into options, without allocating
					// pixels.
					options.inJustDecodeBounds = true;
					InputStream boundsIn = cr.openInputStream(imageuri);
					try {
						BitmapFactory.decodeStream(boundsIn,
								new Rect(-1, -1, -1, -1), options);
					} finally {
						boundsIn.close();
					}
					options.inJustDecodeBounds = false;
					// Example: a 1000-pixel-high image gives a sample size of 10, so the decoded
					// bitmap is far smaller. Heights under 100 give 0, which is raised to 1 (full
					// size).
					int sampe = (int) (options.outHeight / (float) 100);
					if (sampe <= 0) {
						sampe = 1;
					}
					options.inSampleSize = sampe;
					InputStream imageIn = cr.openInputStream(imageuri);
					Bitmap selectedImage;
					try {
						selectedImage = BitmapFactory.decodeStream(
								imageIn,
								new Rect(-1, -1, -1, -1), options);
					} finally {
						imageIn.close();
					}
					// A null decode means the content was not a readable image, so the user is
					// asked to pick again.
					if (selectedImage == null) {
						Toast.makeText(getApplicationContext(),
								R.string.select_picture, Toast.LENGTH_SHORT)
								.show();
					} else {
						Bitmap img = imageScale(selectedImage, icon_size, icon_size);
						saveMyBitmap(mInfo, img);
					}
				} catch (Exception e) {
					// Catches stream errors, such as a missing URI, along with anything thrown
					// while saving; these are only logged.
					LoggerUtil.e("GRP", TAG, "onActivityResult", e.getMessage());
				}
			}
			break;

		case REQ_CODE_PICK_IMAGE_CAMERA:
			// The camera has written mCurrentPhotoFileName; its cropped result returns as
			// PHOTO_PICKED_WITH_DATA.
			doCropPhoto(new File(mCurrentPhotoFileName));
			
				LoggerUtil.d("GRP", TAG, "REQ_CODE_PICK_IMAGE_CAMERA", " doCropPhoto");
			break;
		case PHOTO_PICKED_WITH_DATA:
	          try {
	            // The crop intent sets return-data, so the cropped bitmap arrives in the "data"
	            // extra. Any failure here is logged and nothing is saved.
	            Bitmap selectedImage = imageReturnedIntent.getParcelableExtra("data");
	            Bitmap photo = imageScale(selectedImage, icon_size, icon_size);
				saveMyBitmap(mInfo, photo);
				LoggerUtil.d("GRP", TAG, "REQ_CODE_PICK_IMAGE_CAMERA", " selectedImage"+selectedImage);
	          } catch (Exception e) {
	          	LoggerUtil.e("GRP", TAG, "onActivityResult", e.getMessage());
	          }
	          break;

		default:
			break;
		}
	}

	/**
	 * [doCropPhoto 截取图片]
	 * 
	 */
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Failures such as no app handling the crop action are logged, and the activity stays
			// open.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "onActivityResult", e.getMessage());
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", icon_size);
		intent.putExtra("outputY", icon_size);
		intent.putExtra("return-data", true);
		return intent;
	}
	
	//图片缩放, 适应程序调用本地图库情况
	public static Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) {
		LoggerUtil.d("GRP", TAG, "imageScale", " imageScale() Access");
		int src_w = bitmap.getWidth();
		int src_h = bitmap.getHeight();
		// Each axis is scaled on its own, so the output is exactly dst_w by dst_h. A 400x300
		// source at 200x200 gets scales of 0.5 and about 0.667, which stretches a non-square
		// image.
		float scale_w = ((float) dst_w) / src_w;
		float scale_h = ((float) dst_h) / src_h;
		Matrix matrix = new Matrix();
		matrix.postScale(scale_w, scale_h);
		// Passing true applies filtering while scaling.
		Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix,
				true);
		return dstbmp;
	}

	public void saveMyBitmap(ContactInfo contact, Bitmap bitmap) throws RCSException {
		LoggerUtil.d("GRP", TAG, "saveMyBitmap", " saveMyBitmap() Access");
		String contactName = contact.getName();
		/* 1. 对个人联系人，如果name为空的话，通过firstname和lastname组合来命名图片 */
		String name;
		// The file name is taken from the name, or else built from first and last name. When all
		// three are empty the base is ".jpg", so the file becomes ".jpg.png".
		if (TextUtils.isEmpty(contact.getName())
				&& TextUtils.isEmpty(contact.getFirstName())
				&& TextUtils.isEmpty(contact.getLastName())) {
			name = ".jpg";
		} else {
			if (TextUtils.isEmpty(contactName)) {
				// Han-character last names go first with no space. Otherwise the order is first
				// name, a space, then last name; for example, first A and last B gives "A B".
				if(HanziToPinyin.containsHanzi(contact.getLastName())){
					contactName = contact.getLastName() + contact.getFirstName();
				}else{
					contactName = contact.getFirstName() + " " + contact.getLastName();
				}				
			}
			// The millisecond suffix gives each save a new file name, so the old-icon check below
			// normally finds a different path.
			name = contactName + System.currentTimeMillis();
		}
		// With a null bitmap nothing is written, and the activity does not finish.
		if (bitmap != null) {
			/* 2. 保存图片文件到当前账户的头像资源目录 */
			ProfileInfo fileInfo = ClientManager.getInstance().getProfileManager().getCurrentProfile();
			File f = null;
			FileOutputStream fOut;
			try {
				// Slashes are removed so the name cannot form sub-directories inside the icon
				// directory.
				f = fileInfo.retrieveResource(ResourceType.Icon, name.replace("/", "")+ ".png");
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				LoggerUtil.e("GRP", TAG, "saveMyBitmap", e.getMessage());
				return;
			} catch (Exception e) {
				LoggerUtil.e("GRP", TAG, "saveMyBitmap", e.getMessage());
				return;
			}

			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				LoggerUtil.e("GRP", TAG, "saveMyBitmap", e.getMessage());
			}
			try {
				fOut.close();
			} catch (IOException e) {
				LoggerUtil.e("GRP", TAG, "saveMyBitmap", e.getMessage());
			}

			// The previous icon file is deleted only when a path was set and differs from the new
			// file. The old and new paths are both read from mInfo, not from the contact
			// parameter.
			if (!TextUtils.isEmpty(mInfo.getIconPath())
					&& !mInfo.getIconPath().equals(f.getAbsolutePath())) {
				File oldIconFile = new File((mInfo.getIconPath()));
				boolean deleteResult = oldIconFile.delete();
				LoggerUtil.d("GRP", TAG, "saveMyBitmap", "Delete old icon:" + deleteResult);
			}
			mInfo.setIconPath(f != null ? f.getAbsolutePath() : null);
			// Finishing returns to the caller once mInfo points at the new icon.
			finish();		
		}
	}
}
