/*
 * Handles two incoming share broadcasts. A location share is shown as a dialog or a notification.
 * An image share is first deduplicated, then either shown as an accept dialog or accepted
 * automatically. The image path depends on whether auto-receive of pictures is enabled and whether
 * there is a CS call with the same peer as the invite. While the image locker is held, in-call
 * image invites are skipped.
 */
package com.chinamobile.cmi.jego.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.image.ImageLocker;
import com.chinamobile.cmi.jego.app.image.ShareImageManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.ui.activity.ImageShareActivity;
import com.chinamobile.cmi.jego.ui.activity.ShareGeographyDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.ShareImageDialogActivity;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NotificationUtil;
import com.chinamobile.cmi.jego.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class CallShareReceiver extends BroadcastReceiver {

	private static final String TAG = "CallShareReceiver";
	/**
	 * Access-ordered map from share id (as a string) to the time that id was last handled.
	 * removeEldestEntry caps it at 10 entries by dropping the least recently used one.
	 */
	private static LinkedHashMap<String , Long> lastMsg = new LinkedHashMap<String, Long>(10, 1.0f, true)
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			return (size() > 10);
		}
	};

	@Override
	public void onReceive(final Context context, Intent oldIntent) {
		if (oldIntent.getAction().equalsIgnoreCase("com.chinamobile.cmi.jego.share.location")) {

			// Location shares are handled only during an active foreground call, and only if the
			// current profile allows new-message notifications.
			Call call = CallStateManager.getInstance().getFirstActiveFgCall();
			if (call == null) {
				return;
			}
			ProfileInfo profileInfo = ClientManager.getInstance().getProfileManager()
					.getCurrentProfile();
			if (!profileInfo.isNewMessageNotify()) {
				return;
			}
			boolean notifyRemianSets = profileInfo.getNotifyRemianSets();

			// With this profile setting on, a dialog opens carrying the share id, the call's
			// session id and the sender number. Otherwise a notification is posted for the
			// sender's conversation, titled with the contact name or, if there is none, the raw
			// number.
			if (notifyRemianSets) {

				Intent intent = new Intent(context,ShareGeographyDialogActivity.class);
				intent.putExtra("dwShareId", oldIntent.getLongExtra("dwShareId", -1));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("sessid", call.getmSessionId());
				intent.putExtra("PHONENUM", oldIntent.getStringExtra("PHONENUM"));
				new ShareGeographyDialogActivity(context, intent).show();

			} else {
				String phoneNum = oldIntent.getStringExtra("PHONENUM");

				MessageConversationInfo conversation = Utils.getConversationByPhone(phoneNum);
				ContactInfo has86info = ContactManager.getInstance()
						.getContactByPhone(phoneNum);
				String senderName;
				if(has86info != null  && !StringUtil.isEmpty(has86info.getName())) {
					senderName = has86info.getName();
				} else {
					senderName = phoneNum;
				}
				NotificationUtil.sendShareNotification(conversation.getId(),senderName,R.string.share_geo_dialog_tips_up);
			}
		}
		if(oldIntent.getAction().equalsIgnoreCase("com.chinamobile.cmi.jego.share.image"))
		{
			long shareId = oldIntent.getExtras().getLong("dwShareId",-1L);
			LoggerUtil.d("IS", TAG, "onReceive()", "KEY_SHAREID:"+shareId+"");
			
			// ignore a repeated broadcast for the same share within one second
			long now = System.currentTimeMillis();
			// A second broadcast for the same id within 1000 ms is dropped and its entry removed,
			// so a third arrival is handled again. For example, an arrival at 0 ms is handled and
			// stored, one at 400 ms is dropped, and one at 700 ms is handled.
			if(lastMsg.containsKey(shareId+"")&&((now-lastMsg.get(shareId+"")) < 1000))
			{
				lastMsg.remove(shareId+"");
			}
			else 
			{
				lastMsg.put(shareId+"", now);
				LoggerUtil.d("IS", TAG, "onReceive()", "not contains shareId:"+shareId+"");
				boolean hasCsCall = ImImageShareManager.getInstance().hasCsCall();
				// Builds the invite message for the share; its file name is then passed through
				// getRealPathOnRevdone to get the path used by the dialog or activity.
				MessageInfo messageInfo = ImImageShareManager.getInstance().newFileInviteMsg(shareId);

				boolean isPeerOnCsCall = ImImageShareManager.getInstance().isSamePeer(messageInfo);

				String filePath = messageInfo.getShareInfo().getFileName();
				filePath = ImImageShareManager.getInstance().getRealPathOnRevdone(filePath);
				if (!ConfigurationManager.getInstance().getEnableConfigNameAutoReceivePic())
				{
					// check whether has cs call
					if (hasCsCall&&isPeerOnCsCall)
					{
						
						if(!ImImageShareManager.getInstance().getImageLocker().isLocked()){
							Intent intent = new Intent(context, ShareImageDialogActivity.class);
							Bundle oldExtras = oldIntent.getExtras();
							// Writes the image source into the broadcast's own extras bundle, then
							// copies that bundle into the dialog intent.
							oldExtras.putInt("image_from",Const.IMAGE_FROM_VOCS);
							intent.putExtras(oldExtras);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							new ShareImageDialogActivity(context, intent,
									filePath).show();
						}
					}// sms
					else
					{

						// Outside a matching CS call, the message is attached, and the dialog gets
						// a freshly built bundle with the sender URI and conversation id instead
						// of the broadcast's extras.
						ImImageShareManager.getInstance().attch(messageInfo);
						Bundle myBundel = new Bundle();
						myBundel.putLong("dwShareId", shareId);
						myBundel.putInt("image_from",Const.IMAGE_FROM_VOPS);
						myBundel.putString("pcUri", messageInfo.getSender().getURI());
						myBundel.putLong("conversation_id", messageInfo.getConversationId());
						Intent intent = new Intent();
						intent.putExtras(myBundel);

						new ShareImageDialogActivity(context, intent,
								filePath).show();
					}
				} else
				{
					//check whether has cs call
					if (hasCsCall&&isPeerOnCsCall)
					{
						//check is locked?
						if(!ImImageShareManager.getInstance().getImageLocker().isLocked()){
							Bundle oldBundle = oldIntent.getExtras();
							// Takes the lock for this share id before accepting, so later in-call
							// invites see isLocked() and are skipped. accept runs even when
							// filePath is null; only the activity launch is skipped then.
							ImImageShareManager.getInstance().lock(new ImageLocker(shareId));
							ShareImageManager.getInstance().accept(shareId,filePath);
							Intent intent = new Intent();
							Bundle bundel = new Bundle();
							bundel.putBoolean("is_sender", false);
							bundel.putLong("dwShareId", shareId);
							bundel.putInt("image_from",Const.IMAGE_FROM_VOCS);
							bundel.putLong("sessId", oldBundle.getLong("sessId", -1));
							bundel.putString("pcUri", oldBundle.getString("pcUri"));
							bundel.putString("file_path", filePath);
							intent.setClass(context, ImageShareActivity.class);
							intent.putExtras(bundel);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if(filePath!=null){
								context.startActivity(intent);	
							}
						}
					}// sms
					else
					{
						// Accepts the invitation automatically only when attch reports success.
						if(ImImageShareManager.getInstance().attch(messageInfo)){
							ImImageShareManager.getInstance().acceptInvatation(shareId);
						}
					}
				}
			}
		}
	}

}
