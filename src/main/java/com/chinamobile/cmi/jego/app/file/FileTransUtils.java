/*
 * Static helpers behind the app's file, image and voice-clip transfers. They map names to MIME
 * types, format sizes and progress, and open files or images in other activities. The prepareSend
 * methods run a fixed sequence: refuse a file still being received, pass images through
 * tryCompressImage, compare the resulting length with the configured warn and max sizes, then send
 * directly or through a dialog. Other helpers mark interrupted transfers as failed in the share
 * store and build small JPEG icons. Limits, quality option, screen size and storage folder are
 * read from ConfigurationManager on every call, so nothing is cached here.
 */
package com.chinamobile.cmi.jego.app.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.pushtotalk.PushToTalkManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.ui.activity.ConfirmImageActivity;
import com.chinamobile.cmi.jego.ui.activity.DisplayImageActivity;
import com.chinamobile.cmi.jego.util.BitmapTools;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Has no instance state; every member is static and reads shared settings from the
 * ConfigurationManager and transfer-manager singletons.
 */
public class FileTransUtils {

	private static final String TAG = "FileTransUtils";
	
	/**
	 * JPEG quality used by supportIcon, whose loop encodes exactly once at this value.
	 */
	private static final int SUPPORT_QUALITY = 30;

	/**
	 * Binary size units for formatFileSize; GIGABYTE is 1024^3 = 1073741824, which still fits in
	 * an int.
	 */
	private static final int KILOBYTE = 1024;

	private static final int MEGABYTE = KILOBYTE * KILOBYTE;

	private static final int GIGABYTE = KILOBYTE * MEGABYTE;

	/**
	 * Starting JPEG quality in tryCompressImage; the loop always runs one pass at this value
	 * before checking the size.
	 */
	private static final int COMPRESS_QUALITY = 95;

	/**
	 * Suffix added to the base name of icons written by supportIcon.
	 */
	private static final String pcIcon = "_SupportIcon";

	/**
	 * Maps a name to a MIME type by its extension, compared case-insensitively, so "Photo.JPG"
	 * gives "image/jpeg"; unknown extensions give "application/octet-stream".
	 */
	public static String getFileTypeFromFileName(String pcFileName) {
		String type;
		// With no dot, lastIndexOf gives -1, so the whole name is compared as the extension.
		String side = pcFileName.substring(pcFileName.lastIndexOf(".") + 1);

		if (("txt").equalsIgnoreCase(side))
			type = "text/plain";
		else if (("html").equalsIgnoreCase(side))
			type = "text/html";
		else if (("jpeg").equalsIgnoreCase(side)
				|| ("jpg").equalsIgnoreCase(side))
			type = "image/jpeg";
		else if (("gif").equalsIgnoreCase(side))
			type = "image/gif";
		else if (("bmp").equalsIgnoreCase(side))
			type = "image/bmp";
		else if (("png").equalsIgnoreCase(side))
			type = "image/png";
		else
			type = "application/octet-stream";
		return type;
	}

	/**
	 * Chooses the unit by a strict "more than one unit" test, since Math.ceil(x) > 1 holds only
	 * for x > 1: 1024 bytes gives "1024.00" with the byte suffix, while 1025 gives "1.00" with the
	 * KB suffix.
	 */
	public static String formatFileSize(Context context, long fileSize) {

		final DecimalFormat decimalFormat = new DecimalFormat("0.00");
		float resultFileSize;
		String fileSizeString;

		// Sizes above one gigabyte are still divided by MEGABYTE, so they come out in MB.
		if (Math.ceil(fileSize / (float) GIGABYTE) > 1) {
			resultFileSize = fileSize / (float) MEGABYTE;
			fileSizeString = decimalFormat.format(resultFileSize)
					+ context.getString(R.string.file_size_mb);
		} else {
			if (Math.ceil(fileSize / (float) MEGABYTE) > 1) {
				resultFileSize = fileSize / (float) MEGABYTE;
				fileSizeString = decimalFormat.format(resultFileSize)
						+ context.getString(R.string.file_size_mb);
			} else {
				if (Math.ceil(fileSize / (float) KILOBYTE) > 1) {
					resultFileSize = fileSize / (float) KILOBYTE;
					fileSizeString = decimalFormat.format(resultFileSize)
							+ context.getString(R.string.file_size_kb);
				} else {
					resultFileSize = fileSize;
					fileSizeString = decimalFormat.format(resultFileSize)
							+ context.getString(R.string.file_size_b);
				}
			}
		}
		return fileSizeString;
	}

	/**
	 * Integer percent of totalSize already transferred, e.g. 512 of 2048 gives 25; a total of zero
	 * or less yields 0 rather than dividing by zero.
	 */
	public static long getFileProgress(long trsfSize, long totalSize) {
		long progress = 0;

		if (totalSize > 0) {
			progress = trsfSize * 100 / totalSize;
		}

		return progress;
	}

	/**
	 * The context is not used; 42 becomes "42%".
	 */
	public static String formatFileProgress(Context context, long progress) {
		return progress + "%";
	}

	/**
	 * Opens DisplayImageActivity with the path, message id and conversation id as extras; null
	 * context or path does nothing, and a missing activity shows a toast instead of throwing.
	 */
	public static void displayImage(Context context, String path, long id, long conversationId) {
		if (context == null || path == null) {
			return;
		}

		Intent displayImageIntent = new Intent();
		displayImageIntent.setClass(context, DisplayImageActivity.class);
		displayImageIntent.putExtra("filePath", path);
		
		displayImageIntent.putExtra("msgId", id);
        displayImageIntent.putExtra("conversationId", conversationId);
		try {
			context.startActivity(displayImageIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(
					context,
					context.getString(R.string.can_not_open_file), Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * Like displayImage but starts ConfirmImageActivity for a result, so the caller's
	 * onActivityResult receives request code 18.
	 */
	public static void confirmImage(Activity context, String path) 
	{
		if (context == null || path == null) {
			return;
		}

		Intent displayImageIntent = new Intent();
		displayImageIntent.setClass(context, ConfirmImageActivity.class);
		displayImageIntent.putExtra("filePath", path);
		try {
			context.startActivityForResult(displayImageIntent, 18);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(
					context,
					context.getString(R.string.can_not_open_file), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the system for a viewer of the file, typed by its extension; a path with no dot, or
	 * whose only dot is at index 0, returns without doing anything.
	 */
	public static void openFile(Context context, String path) {
		if (context == null || path == null) {
			return;
		}

		Intent openISIntent = new Intent(Intent.ACTION_VIEW);
		openISIntent.addCategory(Intent.CATEGORY_DEFAULT);
		openISIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		String extension = null;
		if (path.lastIndexOf(".") > 0)
			extension = path.substring(path.lastIndexOf(".") + 1);

		if (extension == null)
			return;
		extension = extension.toLowerCase();

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		// MimeTypeMap returns null for an extension it does not know, and the intent is then sent
		// with a null type.
		String type = mime.getMimeTypeFromExtension(extension.toLowerCase());
		Uri uri = Uri.fromFile(new File(path));
		openISIntent.setDataAndType(uri, type);
		try {
			
			// If no installed app handles the URI and type, ActivityNotFoundException is caught
			// and a toast shown.
			context.startActivity(openISIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(
					context,
					context.getString(R.string.can_not_open_file), Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * Marks transfers that were left in an interrupted state as failed.
	 */
	public static void resetMessageInfoStatus () {
		List<ShareInfo> listShareInfos = null;
		try {
			// Loads every share record in one of the ten in-progress states; if the query throws,
			// the list stays null and the method returns.
			listShareInfos = MessageLogManager.getInstance().getShareDAO()
					.getShareInfosByStatus(new int[]{TransferStatus.FILE_SEND_WAIT, TransferStatus.FILE_SENDING, TransferStatus.FILE_RECEIVE_INVITE, TransferStatus.FILE_ACCEPT_RECEIVE_INVITE, TransferStatus.FILE_RECEIVING, TransferStatus.IMAGE_SENDER_WAIT, TransferStatus.IMAGE_SENDER_SENDING, TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE, TransferStatus.IMAGE_RECVICER_ACCEPT_INVITE, TransferStatus.IMAGE_RECVICER_RECEIVING});
		} catch (RCSException e) {
			e.printStackTrace();
		}

		if (listShareInfos == null) {
			return;
		}

		// Each record moves to the failed state of its direction and kind: file send, file
		// receive, image send or image receive. Each write goes through modifyShareMsgInDB, which
		// catches its own exceptions, so one failed update does not stop the rest.
		Iterator<ShareInfo> iter = listShareInfos.iterator();
		while (iter.hasNext()) {
			ShareInfo shareinfo = iter.next();
			int status = shareinfo.getTransferStatus();
			switch (status) {
			case TransferStatus.FILE_SEND_WAIT:
			case TransferStatus.FILE_SENDING:
				shareinfo.setTransferStatus(TransferStatus.FILE_SEND_FAILED);
				modifyShareMsgInDB(shareinfo);
				break;
			case TransferStatus.FILE_RECEIVE_INVITE:
			case TransferStatus.FILE_ACCEPT_RECEIVE_INVITE:
			case TransferStatus.FILE_RECEIVING:
				shareinfo.setTransferStatus(TransferStatus.FILE_RECEIVE_FAILED);
				modifyShareMsgInDB(shareinfo);
				break;
			case TransferStatus.IMAGE_SENDER_WAIT:
			case TransferStatus.IMAGE_SENDER_SENDING:
				shareinfo.setTransferStatus(TransferStatus.IMAGE_SENDER_SEND_FAILED);
				modifyShareMsgInDB(shareinfo);
				break;
			case TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE:
			case TransferStatus.IMAGE_RECVICER_ACCEPT_INVITE:
			case TransferStatus.IMAGE_RECVICER_RECEIVING:
				shareinfo.setTransferStatus(TransferStatus.IMAGE_RECVICER_RECEIVE_FAILED);
				modifyShareMsgInDB(shareinfo);
				break;
			default:
					break;
			}
		}
	}

	/**
	 * modify transfer status.
	 */
	public static void modifyShareMsgInDB(ShareInfo shareInfo) {
		// Persists the whole ShareInfo through the share DAO; any exception is printed and
		// swallowed, so callers cannot tell whether the write succeeded.
		try {
			MessageLogManager.getInstance().getShareDAO().modify(shareInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the size dialog for the phone-number flow; dialogMsgId selects the buttons, and any
	 * other id yields a dialog with no buttons.
	 */
	private static Dialog createDialogAlertFileTooLarge (final Activity parentActivity,
			final ContactInfo contactInfo, int dialogMsgId, final String phoneNumber, final String filePath) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.file_transfer);
		builder.setMessage(dialogMsgId);
		
		if (dialogMsgId == R.string.file_transfer_need_large_flow) {
			// Cancel sits in the positive slot with no listener, so it only dismisses. OK sits in
			// the negative slot and does the send, followed by opening the message screen, as in
			// the direct path of prepareSendFile.
			builder.setPositiveButton(R.string.comm_cancel, null);
			builder.setNegativeButton(R.string.comm_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							FileTransMsgManager.getInstance().sendFile(
									parentActivity, phoneNumber, filePath);
							UIUtity.startMessageActvityWithFile(contactInfo, phoneNumber, filePath, parentActivity);
						}
					});
		} else if (dialogMsgId == R.string.file_cannot_be_transfer) {
        	// A file over the max size gets only an OK button that dismisses without sending.
        	builder.setNegativeButton(R.string.comm_ok, null);
        }
		
		return builder.create();
	}
	
	/**
	 * Sends a file to a contact by phone number. Any null argument or an empty path returns
	 * silently.
	 */
	public static void prepareSendFile (Activity parentActivity, 
			ContactInfo contactInfo, String phoneNumber, String filePath) {
		
		if (parentActivity == null || contactInfo == null || phoneNumber == null 
				|| filePath == null || filePath.length() == 0) {
			return;
		}
		
		// A file still being written by an incoming file or image transfer is refused with a toast
		// before any compression or size check.
		if (FileTransMsgManager.getInstance().checkFileIsReceiving(filePath)
				|| ImImageShareManager.getInstance().checkFileIsReceiving(filePath))
		{
			Toast.makeText(parentActivity, 
					filePath + " " + parentActivity.getString(R.string.file_is_receiving_not_complete)
					, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (FileTransUtils.isImageFile(filePath))
		{
			// Images are replaced by their compressed or copied version, so the size checks below
			// measure the file that will actually be sent.
			filePath = tryCompressImage(filePath);
		}
		
		//check file size
		File file = new File(filePath);
		// A limit of zero disables that check. With warn at 1 MB and max at 10 MB, a 5 MB file
		// gets the warning dialog and a 12 MB file is refused. A file exactly at the max passes to
		// the warn check, because max uses > while warn uses >=.
		long ftWarnSize = ConfigurationManager.getInstance().getFtWarnSize();
		long ftMaxSize = ConfigurationManager.getInstance().getFtMaxSize();
		long fileLen = file.length();
		
		LoggerUtil.d("FT", TAG, "prepareSendFile", "file.Length=" + fileLen);
		
		//Need to check file size
		if (fileLen > ftMaxSize && ftMaxSize != 0) 
		{
			Dialog dialog = createDialogAlertFileTooLarge(parentActivity, contactInfo, R.string.file_cannot_be_transfer, phoneNumber, filePath);
			dialog.show();
		} 
		else if (fileLen >= ftWarnSize && ftWarnSize != 0) //need show warn dialog
		{
			// The warning dialog sends only if the user taps OK.
			Dialog dialog = createDialogAlertFileTooLarge(parentActivity, contactInfo, R.string.file_transfer_need_large_flow, phoneNumber, filePath);
			dialog.show();
		} 
		else //Does not need warning, direct send
		{
			FileTransMsgManager.getInstance().sendFile(
					parentActivity, phoneNumber, filePath);
			UIUtity.startMessageActvityWithFile(contactInfo, phoneNumber, filePath, parentActivity);
		}
	}
	
	/**
	 * Same checks as the phone-number overload, but it sends to an existing conversation and does
	 * not open the message screen afterwards.
	 */
	public static void prepareSendFile (Activity parentActivity, 
			MessageConversationInfo contactInfo, String filePath) {
		
		if (parentActivity == null || contactInfo == null 
				|| filePath == null || filePath.length() == 0) {
			return;
		}
		
		if (FileTransMsgManager.getInstance().checkFileIsReceiving(filePath)
				|| ImImageShareManager.getInstance().checkFileIsReceiving(filePath))
		{
			Toast.makeText(parentActivity, 
					filePath + " " + parentActivity.getString(R.string.file_is_receiving_not_complete)
					, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (FileTransUtils.isImageFile(filePath))
		{
			filePath = tryCompressImage(filePath);
		}
		
		//check file size
		File file = new File(filePath);
		long ftWarnSize = ConfigurationManager.getInstance().getFtWarnSize();
		long ftMaxSize = ConfigurationManager.getInstance().getFtMaxSize();
		long fileLen = file.length();
		
		LoggerUtil.d("FT", TAG, "prepareSendFile", "file.Length=" + fileLen);
		
		//Need to check file size
		if (fileLen > ftMaxSize && ftMaxSize != 0) 
		{
			// Argument order here selects the conversation overload of
			// createDialogAlertFileTooLarge.
			Dialog dialog = createDialogAlertFileTooLarge(parentActivity, R.string.file_cannot_be_transfer, contactInfo, filePath);
			dialog.show();
		} 
		else if (fileLen >= ftWarnSize && ftWarnSize != 0) //need show warn dialog
		{
			Dialog dialog = createDialogAlertFileTooLarge(parentActivity, R.string.file_transfer_need_large_flow, contactInfo, filePath);
			dialog.show();
		} 
		else //Does not need warning, direct send
		{
			FileTransMsgManager.getInstance().sendFile(
					parentActivity, contactInfo, filePath);
		}
	}
	
	/**
	 * Conversation variant of the size dialog; OK in the warning case sends to the conversation,
	 * and the button layout matches the other overload.
	 */
	private static Dialog createDialogAlertFileTooLarge (final Activity parentActivity,
			int dialogMsgId, final MessageConversationInfo contactInfo,
			final String filePath) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.file_transfer);
        builder.setMessage(dialogMsgId);
        if (dialogMsgId == R.string.file_transfer_need_large_flow) {
        	builder.setPositiveButton(R.string.comm_cancel, null);
        	builder.setNegativeButton(R.string.comm_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	FileTransMsgManager.getInstance().sendFile(
                        			parentActivity, contactInfo, filePath);
                        }
                    });
        } else if (dialogMsgId == R.string.file_cannot_be_transfer) {
        	builder.setNegativeButton(R.string.comm_ok, null);
        }
        
        return builder.create();
	}
	
	/**
	 * Context.getDir creates the private "push_to_talk" directory when it is missing; the returned
	 * File is only a path, and no file is created.
	 */
	public static File getSecretFile(Context context, String fileName) 
	{
		File directory = context.getDir("push_to_talk",Context.MODE_PRIVATE);
		return new File(directory.getAbsolutePath()+File.separator+fileName);
        
    }
	
	/**
	 * Sends a voice clip unless the file is still being received by the file manager or
	 * push-to-talk manager, in which case it only logs an error. Null conversation or an empty
	 * path returns after logging.
	 */
	public static void prepareSendPushToTalk (
			MessageConversationInfo contactInfo, String filePath, long duration) {
		LoggerUtil.d("PTT", TAG, "prepareSendPushToTalk", "conversationInfo="+contactInfo+",fileName="+filePath+",fileDuration="+duration);
        if(filePath!=null){
        	LoggerUtil.d("PTT", TAG, "prepareSendPushToTalk", "fileName.length()="+filePath.length());
        }
		if (contactInfo == null || filePath == null || filePath.length() == 0) {
			return;
		}
		
		if (FileTransUtils.checkFileIsReceiving(filePath))
		{
			LoggerUtil.e("PTT", TAG, "prepareSendPushToTalk", filePath + " The file cannot be sent because it has not been received completely.");
		}
		else
		{
			//send ptt here
			PushToTalkManager.getInstance().send(contactInfo, filePath, duration);
		}
	}
	
	/**
	 * Sends without the still-receiving check made by the other overload; parentActivity is only
	 * checked for null.
	 */
	public static void prepareSendPushToTalk (Activity parentActivity, 
			MessageConversationInfo contactInfo, String filePath, long duration, boolean isFoward) {
		LoggerUtil.d("PTT", TAG, "prepareSendPushToTalk", "conversationInfo="+contactInfo+",fileName="+filePath+",fileDuration="+duration);
        if(filePath!=null){
        	LoggerUtil.d("PTT", TAG, "prepareSendPushToTalk", "fileName.length()="+filePath.length());
        }
		if (parentActivity == null || contactInfo == null 
				|| filePath == null || filePath.length() == 0) {
			return;
		}
		
		//send ptt here
		PushToTalkManager.getInstance().send(contactInfo, filePath, duration);
	}
	
	/**
	 * True if either the file manager or the push-to-talk manager reports the path as still being
	 * received.
	 */
	private static boolean checkFileIsReceiving (String filePath)
	{
		if (FileManager.getInstance().checkFileIsReceiving(filePath) 
				|| PushToTalkManager.getInstance().checkFileIsReceiving(filePath))
		{
			return true;
		}
		return false;
	}
	
    /**
     * Reflects the configured share-file switch.
     */
    public static boolean isShareAble()
    {
    	return ConfigurationManager.getInstance().getEnableConfigShareFile();
    }
    
	/**
	 * Scales and recompresses an image into the thumbnail folder when needed,
	 * otherwise copies it there; returns the path of the file to send.
	 */
	public static String tryCompressImage(String url) {
		
		// If no later step changes it, the original url is the result.
		String savePath = url;
		int quality = ConfigurationManager
				.getInstance().getConfigQualityOption();
		// With no SD card or quality option 1, the image is only copied into the Thumbnail folder,
		// never scaled.
		if (!FileUtils.isHasSDCard() || quality == 1) {
			LoggerUtil.e("IS", TAG, "tryCompressImage",
					"tryCompressImage, not compress,quality:" + quality
							+ ".has no sdcard or quality=1");
			savePath = copyPictureToJegoFile(url);
		} else {
			File f = new File(url);
			long fileSize = f.length();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds, decodeFile fills only outWidth and outHeight and allocates
			// no pixels, so the size can be read cheaply.
			options.inJustDecodeBounds = true; // get the dimensions of the
												// bitmap
			BitmapFactory.decodeFile(url, options);

			float outWidth = options.outWidth;
			float outHeight = options.outHeight;

			float config_screen_width = ConfigurationManager
					.getInstance().getConfigScreenWidth();
			float config_screen_heigth = ConfigurationManager
					.getInstance().getConfigScreenHeight();

			LoggerUtil.d("IS", TAG, "tryCompressImage",
					"tryCompressImage, image size:" + outWidth + "*"
							+ outHeight);

			// The type (0 to 4) decides which side is pinned to a fixed target; 0 means copy
			// unchanged.
			int compressType = getCompressType(outHeight, outWidth, fileSize,
					config_screen_heigth, config_screen_width);

			LoggerUtil.d("IS", TAG, "tryCompressImage",
					"compressType:" + compressType);

			if (compressType == 0) {
				savePath = copyPictureToJegoFile(url);
			} else {

				Bitmap compressedBitmap = null;
				float scaleToWidth = 0;
				float scaleToHeight = 0;
				try {
					// Each type fixes one side and derives the other from the aspect ratio. A 400
					// x 4000 image (width x height) is type 1: height 2000, width 2000 * 400 /
					// 4000 = 200. On a 720 x 1280 screen, a 3000 x 4000 image is type 4: width
					// 720, height 4000 * 720 / 3000 = 960.
					switch (compressType) {
					case 1:
						scaleToHeight = 2000.0F;
						scaleToWidth = scaleToHeight * outWidth / outHeight;
						break;
					case 2:
						scaleToWidth = 250.0F;
						scaleToHeight = scaleToWidth * outHeight / outWidth;
						break;
					case 3:
						scaleToHeight = config_screen_heigth;
						scaleToWidth = scaleToHeight * outWidth / outHeight;
						break;
					case 4:
						scaleToWidth = config_screen_width;
						scaleToHeight = scaleToWidth * outHeight / outWidth;
						break;
					default:
						break;
					}
					// get not full compressed bitmap
					compressedBitmap = BitmapTools.getThumbnail(url, (int) scaleToWidth,
							(int) scaleToHeight);
					// If the thumbnail cannot be decoded, the original is copied instead.
					if (compressedBitmap == null) {
						return copyPictureToJegoFile(url);
					}
					
					// The first decode may not land exactly on the target size; extractThumbnail
					// then produces a bitmap of exactly scaleToWidth x scaleToHeight.
					LoggerUtil.d("IS", TAG, "tryCompressImage", "1111 compressedBitmap width:" +compressedBitmap.getWidth()+"  height:"+compressedBitmap.getHeight());
					// get final compress bitmap
					compressedBitmap = ThumbnailUtils.extractThumbnail(
							compressedBitmap, (int) scaleToWidth,
							(int) scaleToHeight, 1);
					LoggerUtil.d("IS", TAG, "tryCompressImage", "2222 compressedBitmap width:" +compressedBitmap.getWidth()+"  height:"+compressedBitmap.getHeight());
				} catch (Error e) {
					// Catching Error covers failures such as running out of memory while decoding;
					// the fallback is a plain copy.
					e.printStackTrace();
					return copyPictureToJegoFile(url);
				}
				// The base name runs from the last separator, which it keeps, to the last dot.
				String origFileName = url.substring(
						url.lastIndexOf(File.separator), url.lastIndexOf("."));
				// The output always gets a .jpg name in the Thumbnail folder, whatever the source
				// format.
				savePath = ConfigurationManager.getInstance()
						.getFileStoredLocation() + File.separator + "Thumbnail" + File.separator + origFileName + ".jpg";
				File dstFile = new File(savePath);
				// createNoMediaFile is called on the parent folder when it does not exist yet,
				// before the stream opens a file in it.
				if (!dstFile.getParentFile().exists())
					FileUtils.createNoMediaFile(dstFile.getParentFile());
				OutputStream os = null;
				int mQuality = COMPRESS_QUALITY;
				// The first pass always runs at quality 95. Each later pass rewrites the same file
				// 5 lower while the output exceeds 256000 bytes, so the tries are 95, 90, ... 25,
				// at most 15 passes, and the last file written is the result.
				while (fileSize > 256000L || mQuality == COMPRESS_QUALITY) {
					try {
						os = new FileOutputStream(dstFile);
						compressedBitmap.compress(Bitmap.CompressFormat.JPEG, mQuality,
								os);
						os.flush();
						fileSize = dstFile.length();
						LoggerUtil.d("IS", TAG, "tryCompressImage",
								"fileSize:" + fileSize + " mQuality:"
										+ mQuality);
						// Lowering the quality only after a successful write keeps the value used
						// for the file now on disk one step above mQuality.
						mQuality -= 5;
					} catch (Exception e) {
						e.printStackTrace();
						return copyPictureToJegoFile(url);
					} finally {
						if (os != null){
							try {
								os.close();
							} catch (IOException e) {
								e.printStackTrace();
								return copyPictureToJegoFile(url);
							}
						}
						// Checked after each pass: once mQuality reaches 20 (after the 25 pass),
						// the loop stops even if the file is still too large.
						if (mQuality <= 20)
							break;
					}
				}
				LoggerUtil.d("IS", TAG, "tryCompressImage",
						"tryCompressImage, ret compressed image:" + savePath);
				// Re-encoding drops EXIF, so the orientation tag is copied to keep the image
				// displayed the right way up.
				copyMeta(url, savePath);
			}
		}
		return savePath;
	}

    /**
     * True only for JPEG, BMP and PNG names; GIF and others are not treated as images for
     * compression.
     */
    public static boolean isImageFile(String url){
    	String fileType = getFileTypeFromFileName(url);
    	// getFileTypeFromFileName returns these same string literals, which is what the reference
    	// comparison matches.
    	if (fileType == "image/jpeg"
    		|| fileType == "image/bmp"
    		|| fileType == "image/png") return true;
    	return false;
    }

	/**
	 * Copies only the EXIF orientation tag from orgin to newPath; an IOException on either file is
	 * printed and the copy is skipped.
	 */
	private static void copyMeta(String orgin, String newPath) {
		int orientation;
		try {
			ExifInterface oexif = new ExifInterface(orgin);
			orientation = oexif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			ExifInterface nexif = new ExifInterface(newPath);
			nexif.setAttribute(ExifInterface.TAG_ORIENTATION,
					Integer.toString(orientation));
			nexif.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 (leave as is) or 1 to 4, the side tryCompressImage pins. Type 0 holds when the
	 * image fits the screen in both dimensions, or when its height is at most 2000 and the file at
	 * most 256000 bytes.
	 */
	private static int getCompressType(float bmp_height, float bmp_width,
			long fileSize, float config_screen_heigth, float config_screen_width) {
		int type = 0;
		
		LoggerUtil.d("IS", TAG, "getCompressType",
				"image bmpHeight:" + bmp_height + " bmpWidth" + bmp_width
				+ " fileSize:" + fileSize
				+ " screenHeight" +  config_screen_heigth
				+ " screenWidth:" + config_screen_width);
		
		if (((bmp_height <= config_screen_heigth) && (bmp_width <= config_screen_width))
				||(bmp_height <= 2000.0F && fileSize <= 256000L)) { // height <= 2000 && file <= 250k
			type = 0;// no compress
		} else {
			// For images taller than 2000 the checks run in order: type 1 if scaling the height to
			// 2000 leaves the width at 250 or less; type 2 if scaling the width to 250 leaves the
			// height at least screen height; type 3 if scaling to screen height fits the screen
			// width; type 4 if scaling to screen width fits the screen height. If none holds, the
			// type stays 0.
			if (bmp_height > 2000.0F) { // height  > 2000, width limit to 250
				if (bmp_width * 2000.0F / bmp_height <= 250.0F) //after scale width <= 250, full compress
					type =  1;// height first
				else{
					if (bmp_height * 250.0F / bmp_width >= config_screen_heigth) {  //after width scale height will > screen height
						type = 2; // width first
					} else if (bmp_width * config_screen_heigth / bmp_height <= config_screen_width) {
						type = 3; // height first
					} else if (bmp_height * config_screen_width / bmp_width <= config_screen_heigth) {
						type = 4; // width first
					}
				}
			} else if (bmp_height <= 2000.0F && bmp_height > config_screen_heigth) {// requirement height<=2000
				// Between screen height and 2000 tall, an image 250 or less wide is kept as is;
				// otherwise the same 2, 3, 4 sequence as above applies.
				if (bmp_width <= 250.0F){// no compress
					type = 0;
				}else if(bmp_height * 250.0F / bmp_width >= config_screen_heigth){
					type = 2; // width first
				}else if (bmp_width * config_screen_heigth / bmp_height <= config_screen_width) {
					type = 3;
				} else if (bmp_height * config_screen_width / bmp_width <= config_screen_heigth) {// compress height
					type = 4;
				}
			} else if (bmp_height <= config_screen_heigth) {
				// Reached when the height fits the screen but the width does not. The width is
				// tested against the configured screen height; if that fails, type 4 applies when
				// scaling to screen width keeps the height within the screen height.
				if (bmp_width <= config_screen_heigth) {// no compress
					type = 0;
				} else if (bmp_height * config_screen_width / bmp_width <= config_screen_heigth) {// compress height
					type = 4;
				} else { // pixel image cannot compress
					type = 0;
				}
			}
		}
		return type;
	}

	/**
	 * Copies the file into the Thumbnail folder under its own name and returns the new path. The
	 * copy is skipped when the path already contains that folder, and if the copy fails the
	 * original path is returned.
	 */
	private static String copyPictureToJegoFile(String path) {
		LoggerUtil.d("IS", TAG, "copyPictureToJegoFile", "");
		File fromFile = new File(path);
		String fileName = fromFile.getName();
		String saveFolder = ConfigurationManager
				.getInstance().getFileStoredLocation()
				+ File.separator + "Thumbnail" +File.separator;
		String desPath = saveFolder + fileName;

		if (!path.contains(saveFolder)) {
			File toFile = new File(desPath);
			if (!toFile.getParentFile().exists())
				FileUtils.createNoMediaFile(toFile.getParentFile());
			if (FileUtils.copyFile(fromFile, toFile, true))// copy
															// original
															// file
				path = desPath;
		}
		return path;
	}
	
	/**
	 * Writes a JPEG icon next to the source, e.g. "/a/b/pic.png" becomes
	 * "/a/b/pic_SupportIcon.jpg". It returns null if the bitmap cannot be built, and on a write
	 * failure returns the copyPictureToJegoFile path instead.
	 */
	public static String supportIcon (long fileId, String path, int width, int hight) 
	{
		Bitmap compressedBitmap = null;
		
		// All sizing is done by adjustImageByPcIcon; fileId, width and hight are not used.
		compressedBitmap = BitmapTools.adjustImageByPcIcon(path,true);
		if(compressedBitmap==null)
		{
			return null;
		}
		
		String folderPath = path.substring(0, path.lastIndexOf(File.separator));
		String origFileName = path.substring(
				path.lastIndexOf(File.separator), path.lastIndexOf("."));
		String savePath = folderPath + origFileName + pcIcon +".jpg";
		File dstFile = new File(savePath);
		if (!dstFile.getParentFile().exists())
		{
			FileUtils.createNoMediaFile(dstFile.getParentFile());
		}
		
		OutputStream os = null;
		int mQuality = SUPPORT_QUALITY;
		
		// mQuality starts at 30 and drops to 25 after the first write, so the loop body runs
		// exactly once at quality 30.
		while (mQuality == SUPPORT_QUALITY) 
		{
			try 
			{
				os = new FileOutputStream(dstFile);
				compressedBitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, os);
				os.flush();
				long fileSize = dstFile.length();
				LoggerUtil.d("IS", TAG, "supportIcon", "fileSize:" + fileSize + " mQuality:" + mQuality);
				mQuality -= 5;
			} catch (Exception e) {
				e.printStackTrace();
				return copyPictureToJegoFile(path);
			} finally {
				if (os != null)
				{
					try 
					{
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
						return copyPictureToJegoFile(path);
					}
				}
				
				if (mQuality <= 20)
				{
					break;
				}
			}
		}
		
		LoggerUtil.d("IS", TAG, "supportIcon",
				"supportIcon, ret compressed image:" + savePath);
		// As in tryCompressImage, the source's EXIF orientation is carried over to the re-encoded
		// icon.
		copyMeta(path, savePath);
		
		return savePath;
	}
}
