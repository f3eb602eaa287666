/*
 * Reapplies device-management settings whenever DM parameters change or DM starts successfully.
 * Each configured value is pushed into the keep-alive, message adapter, message manager and
 * configuration components. Each setting is read and validated on its own. A missing, blank or
 * non-numeric value leaves its target untouched, except for the SMS mode type, which is always
 * set.
 */
package com.chinamobile.cmi.jego.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.KeepAliveManager;
import com.chinamobile.cmi.jego.app.message.MessageAdapter;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcDm;

public class DM4MessageBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "DM4MessageBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LoggerUtil.d("GEN", TAG, "onReceive", "action=" + action);

		if ("com.chinamobile.cmi.jego.dm_param_changed".equals(action)
				|| "com.chinamobile.cmi.jego.dm_start_success".equals(action)) {

			// keepalive
			String keepaliveStr = intent.getStringExtra("keepalive");
			// The keepalive extra only triggers this check; its value is not used, and the enable
			// flag is read from the DM parameter instead. "1" starts keep-alive if the user is
			// logged in, "0" stops it, and any other value changes nothing.
			if(keepaliveStr!=null){
				String[] keepalive = new String[1];
				MtcDm.getParm("./3GPP_IMS/RCS/Keep_Alive_Enabled", keepalive);
				if ("1".equals(keepalive[0])) {
					
					if(ConfigurationManager.isHasLogined()){
						KeepAliveManager.getInstance().startKeepAlive();
					}
				} else if ("0".equals(keepalive[0])) {
					KeepAliveManager.getInstance().stopKeepAlive();
				}
			}
			
			
			
			// Sms_Modetype
			int dwIpSmGwScheme=-1;
			// The scheme starts at -1 and keeps that value unless the trimmed setting is 0 to 3.
			// For example, " 2 " sets 2 on both MessageAdapter and MessageManager, while "7" or a
			// blank leaves MessageAdapter alone and sends -1 to MessageManager.
			String sms_modetype = ConfigurationManager.getInstance()
					.getSms_Modetype();
			if (!TextUtils.isEmpty(sms_modetype)
					&& !TextUtils.isEmpty(sms_modetype.trim())
					&& TextUtils.isDigitsOnly(sms_modetype.trim())) {
				
				int dwIpSmGwSchemeTemp = Integer.valueOf(sms_modetype.trim()) ;
				//参数校验
				if (dwIpSmGwSchemeTemp == 0 || dwIpSmGwSchemeTemp ==1 || dwIpSmGwSchemeTemp ==2 || dwIpSmGwSchemeTemp ==3){
					dwIpSmGwScheme = dwIpSmGwSchemeTemp;
					MessageAdapter.getInstance().setIpSmGwScheme(dwIpSmGwScheme);
					LoggerUtil.d("GEN", TAG, "onReceive", "dwIpSmGwScheme=" + dwIpSmGwScheme);
				}
			} 
			MessageManager.getInstance().setIpSmsModeType(dwIpSmGwScheme);
			
			
			
			// Sms_Deliverynotification
			String smsDeliveryNotification = ConfigurationManager.getInstance()
					.getSms_Deliverynotification();
			if (!TextUtils.isEmpty(smsDeliveryNotification)
					&& !TextUtils.isEmpty(smsDeliveryNotification.trim())) {
				smsDeliveryNotification=smsDeliveryNotification.trim();
				// Only "no", in any letter case, turns delivery notification off; any other
				// non-blank value turns it on.
				if(smsDeliveryNotification.equalsIgnoreCase("no")){
					MessageManager.getInstance().setSmsDeliverynotification(false);
				}else{
					MessageManager.getInstance().setSmsDeliverynotification(true);
				}
				LoggerUtil.d("GEN", TAG, "onReceive", "smsDeliveryNotification=" + smsDeliveryNotification);
			}
			
			
			
			
			// Sms_Reveivetimer
			String sms_reveivetimer = ConfigurationManager.getInstance()
					.getSms_Reveivetimer();
			// The value is trimmed before the digit check, so " 30 " is applied as 30; anything
			// containing a non-digit is ignored.
			if (!TextUtils.isEmpty(sms_reveivetimer)
					&& !TextUtils.isEmpty(sms_reveivetimer.trim())
					&& TextUtils.isDigitsOnly(sms_reveivetimer.trim())) {
				int smsReveivetimer = Integer.valueOf(sms_reveivetimer.trim()) ;
				MessageManager.getInstance().setSmsReveivetimer(smsReveivetimer);
			}
			
			
			// cs_or_ps
			String cs_or_ps = ConfigurationManager.getInstance()
					.getIms_Smspreferredoverip();
			if (!TextUtils.isEmpty(cs_or_ps)
					&& !TextUtils.isEmpty(cs_or_ps.trim())
					&& TextUtils.isDigitsOnly(cs_or_ps.trim())) {
				int csorps = Integer.parseInt(cs_or_ps.trim());
				MessageManager.getInstance().setCsorps(csorps);
				LoggerUtil.d("GEN", TAG, "onReceive", "csorps=" + csorps);
			}
			
			//IM_ENABLEFILETRFOR2G
			String im_enablefiletrfor2g = ConfigurationManager.getInstance()
					.getIm_Enablefiletrfor2G();
			LoggerUtil.d("GEN", TAG, "onReceive", "DM parm change set lclcap IM_ENABLEFILETRFOR2G:" + im_enablefiletrfor2g);
			if (!TextUtils.isEmpty(im_enablefiletrfor2g)
					&& !TextUtils.isEmpty(im_enablefiletrfor2g.trim())) {
				// Sets the static flag to true for "yes" in any letter case and to false for any
				// other non-blank value; a blank value keeps the previous setting.
				if (im_enablefiletrfor2g.trim().equalsIgnoreCase("yes")) {
					ConfigurationManager.IM_ENABLEFILETRFOR2G = true;
				} else {
					ConfigurationManager.IM_ENABLEFILETRFOR2G = false;
				}
			}
			
			
			
		}
	}

}
