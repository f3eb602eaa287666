/*
 * A row of six action icons (the views with ids contact_call, phone_iv_rico_ip, phone_iv_rico_v,
 * contact_sms, contact_im and contact_files), inflated from a layout and wired to one click
 * handler. A click is routed by the class of the hosting Context. The contact list gets
 * contactInfo, the friends screen gets friendInfo, and four detail screens get phoneNumber, with
 * contactInfo added for messages. Each constructor fills a different part of that state, so a host
 * must use the constructor whose fields its branches read. updateAbilityIcon(mode) sets which
 * icons are visible, mostly through setIconDisplay, from module availability in AbilityManager and
 * the isFriend flag. Network checks through ConnectManager stop some actions before they are
 * dispatched.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.ui.activity.CallLogDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactListActvity;
import com.chinamobile.cmi.jego.ui.activity.MayKnowContactDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.RCSFriendsActivity;
import com.chinamobile.cmi.jego.ui.activity.StrangerDetailEditActivity;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * The hosting Context must be an Activity, because initial casts getContext() to Activity and a
 * ClassCastException is thrown for any other Context.
 */
public class AbilityIconInfo extends LinearLayout implements View.OnClickListener {

	/**
	 * Selects which stored data updateAbilityIcon reads: contactInfo, friendInfo, or phone and
	 * phoneNumber.
	 */
	public enum ContactMode {
		CONTACTLIST, FRIENDLIST, CONTACTDETAIL
	}

	public interface AbilityIconCallBack {
		public void onIconClicked(String number);
	}

	private View smsView;
	private View imView;
	private View fileView;
	private View csCallView;
	private View ipCallView;
	private View vCallView;
	/**
	 * Read only by setIconDisplay, where the IM and file icons stay hidden unless it is true,
	 * whatever modules are present.
	 */
	private boolean isFriend = false;

	private ViewGroup view;
	private ContactInfo contactInfo;
	private Activity mActivity;
	private Context mContext;

	/**
	 * Used by the detail-screen branches of onClick and by CONTACTDETAIL mode; only the
	 * five-argument constructor sets it.
	 */
	private String phoneNumber;
	private Phone phone;
	/**
	 * Read by FRIENDLIST mode and by the friends-screen branches of onClick; only the Phone
	 * constructor sets it.
	 */
	private Phone friendInfo;

	/**
	 * Layout-inflated constructor: contactInfo, friendInfo, phone and phoneNumber all stay null,
	 * so the list-screen branches of onClick do nothing because of their null checks.
	 */
	public AbilityIconInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initial(context);
	}

	public AbilityIconInfo(Context context, ContactInfo info,
			String curPhoneNumber, boolean isFriend, Phone phone) {
		super(context);

		contactInfo = info;
		mContext = context;
		phoneNumber = curPhoneNumber;
		this.isFriend = isFriend;
		this.phone = phone;
		initial(context);
	}

	/**
	 * initial runs before the fields are assigned. That order works because initialView only
	 * inflates the layout and attaches listeners, and reads none of these fields.
	 */
	public AbilityIconInfo(Context context, ContactInfo contactInfo,
			boolean isFriend) {
		super(context);
		initial(context);
		this.contactInfo = contactInfo;
		mContext = context;
		this.isFriend = isFriend;
	}

	public AbilityIconInfo(Context context, Phone friendInfo, boolean isFriend) {
		super(context);
		initial(context);
		this.friendInfo = friendInfo;
		mContext = context;
		this.isFriend = isFriend;
	}

	private void initial(Context context) {
		initialView(context);
		mActivity = (Activity) getContext();

	}

	private void initialView(Context context) {
		// Inflated with a null parent, so the layout's root params are not applied; the root is
		// then added as this layout's only child, and all six lookups below rely on those ids
		// being in that layout.
		view = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.def_ability_item, null);
		addView(view);

		csCallView = view.findViewById(R.id.contact_call);
		ipCallView = view.findViewById(R.id.phone_iv_rico_ip);
		vCallView = view.findViewById(R.id.phone_iv_rico_v);
		smsView = view.findViewById(R.id.contact_sms);
		imView = view.findViewById(R.id.contact_im);
		fileView = view.findViewById(R.id.contact_files);

		csCallView.setOnClickListener(this);
		ipCallView.setOnClickListener(this);
		vCallView.setOnClickListener(this);
		smsView.setOnClickListener(this);
		imView.setOnClickListener(this);
		fileView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_call:
			if (mContext instanceof ContactListActvity) {
				if (contactInfo != null) {
					// List-screen calls use the four-argument overload, whose last argument is 1,
					// 2 or 3 for the three call icons and 0 for the others. Friends-screen calls
					// use the three-argument overload.
					UIUtity.excuteOperatorWithType(contactInfo,
							13, mActivity,
							1);
				}
			}
			if (mContext instanceof RCSFriendsActivity) {
				if (friendInfo != null) {
					UIUtity.excuteOperatorWithType(friendInfo,
							13, mActivity);
				}
			}
			if (mContext instanceof ContactDetailActivity
					|| mContext instanceof CallLogDetailActivity
					|| mContext instanceof StrangerDetailEditActivity
					|| mContext instanceof MayKnowContactDetailActivity) {
				CallUtil.voCSCall(phoneNumber, mContext);
			}
			
			break;
		case R.id.phone_iv_rico_ip:
			// IP and video calls both stop with a toast when there is no network or the network is
			// 2G, before any host branch runs.
			if (!ConnectManager.getInstance().isNetAvailable()) {
				ConnectManager.getInstance().showNetworkToast();
				return;
			} else if (AbilityManager.getInstance(mContext).isNetwork2G()) {
				Toast.makeText(mContext, R.string.net_work_2g_voip,
						Toast.LENGTH_LONG).show();
				return;
			}
			if (mContext instanceof ContactListActvity) {
				if (contactInfo != null) {
					UIUtity.excuteOperatorWithType(contactInfo,
							13, mActivity,
							2);
				}
			}
			if (mContext instanceof RCSFriendsActivity) {
				if (friendInfo != null) {
					UIUtity.excuteOperatorWithType(friendInfo,
							17, mActivity);
				}
			}
			if (mContext instanceof ContactDetailActivity
					|| mContext instanceof CallLogDetailActivity
					|| mContext instanceof StrangerDetailEditActivity
					|| mContext instanceof MayKnowContactDetailActivity) {
				CallUtil.callByTypeWithoutUnify(phoneNumber, mContext,
						2);
			}
		
			break;
		case R.id.phone_iv_rico_v:
			if (!ConnectManager.getInstance().isNetAvailable()) {
				ConnectManager.getInstance().showNetworkToast();
				return;
			} else if (AbilityManager.getInstance(mContext).isNetwork2G()) {
				Toast.makeText(mContext, R.string.net_work_2g_video,
						Toast.LENGTH_LONG).show();
				return;
			}
			if (mContext instanceof ContactListActvity) {
				if (contactInfo != null) {
					UIUtity.excuteOperatorWithType(contactInfo,
							13, mActivity,
							3);
				}
			}
			if (mContext instanceof RCSFriendsActivity) {
				if (friendInfo != null) {
					UIUtity.excuteOperatorWithType(friendInfo,
							18, mActivity);
				}
			}

			if (mContext instanceof ContactDetailActivity
					|| mContext instanceof CallLogDetailActivity
					|| mContext instanceof StrangerDetailEditActivity
					|| mContext instanceof MayKnowContactDetailActivity) {
				CallUtil.callByTypeWithoutUnify(phoneNumber, mContext,
						3);
			}
			
			break;
		case R.id.contact_sms:
			// SMS is blocked only when both conditions hold: no network and no CS module. A device
			// with the CS module goes on to dispatch even while offline.
			if (!ConnectManager.getInstance().isNetAvailable()
					&& !AbilityManager.isHasCSModule(mContext)) {
				ConnectManager.getInstance().showNetworkToast();
				return;
			}
			if (mContext instanceof ContactListActvity) {
				if (contactInfo != null) {
					UIUtity.excuteOperatorWithType(contactInfo,
							Const.OPERATOR_TYPE_MSG, mActivity, 0);
				}
			}
			if (mContext instanceof RCSFriendsActivity) {
				if (friendInfo != null) {
					UIUtity.excuteOperatorWithType(friendInfo,
							Const.OPERATOR_TYPE_MSG, mActivity);
				}
			}

			if (mContext instanceof ContactDetailActivity
					|| mContext instanceof CallLogDetailActivity
					|| mContext instanceof StrangerDetailEditActivity
					|| mContext instanceof MayKnowContactDetailActivity) {
				// Detail screens pass the current number, the contact and the SMS ordinal of
				// MessageType; the IM case below uses the same call with the IM ordinal.
				UIUtity.excuteOperatorWithType(phoneNumber, contactInfo,
						MessageType.SMS.ordinal(), mActivity);
			}
			break;
		case R.id.contact_im:
			// Unlike the other non-circuit actions, IM has no network check here.
			if (mContext instanceof ContactListActvity) {
				if (contactInfo != null) {
					UIUtity.excuteOperatorWithType(contactInfo,
							Const.OPERATOR_TYPE_IM, mActivity, 0);
				}
			}
			if (mContext instanceof RCSFriendsActivity) {
				if (friendInfo != null) {
					UIUtity.excuteOperatorWithType(friendInfo,
							Const.OPERATOR_TYPE_IM, mActivity);
				}
			}

			if (mContext instanceof ContactDetailActivity
					|| mContext instanceof CallLogDetailActivity
					|| mContext instanceof StrangerDetailEditActivity
					|| mContext instanceof MayKnowContactDetailActivity) {
				UIUtity.excuteOperatorWithType(phoneNumber, contactInfo,
						MessageType.IM.ordinal(), mActivity);
			}
			break;
		case R.id.contact_files:
			// This network check applies to every host; only the detail screens add the 2G check
			// below.
			if (!ConnectManager.getInstance().isNetAvailable()) {
				ConnectManager.getInstance().showNetworkToast();
				return;
			}
			if (mContext instanceof ContactListActvity) {
				if (contactInfo != null) {
					UIUtity.excuteOperatorWithType(contactInfo,
							Const.OPERATOR_TYPE_FILE_TRANSFER, mActivity, 0);
				}
			}
			if (mContext instanceof RCSFriendsActivity) {
				if (friendInfo != null) {
					UIUtity.excuteOperatorWithType(friendInfo,
							Const.OPERATOR_TYPE_FILE_TRANSFER, mActivity);
				}
			}

			if (mContext instanceof ContactDetailActivity
					|| mContext instanceof CallLogDetailActivity
					|| mContext instanceof StrangerDetailEditActivity
					|| mContext instanceof MayKnowContactDetailActivity) {
				// Kept when no TelephonyManager is returned. With this default the refusal below
				// never fires on network type, since CDMA is not below UMTS and is neither 1xRTT
				// nor iDEN. GPRS or EDGE, which are below UMTS, would count.
				int netType = TelephonyManager.NETWORK_TYPE_CDMA;// do not know
																	// net type
				TelephonyManager teleManager;
				teleManager = (TelephonyManager) getContext().getSystemService(
						Context.TELEPHONY_SERVICE);
				if (teleManager != null) {
					netType = teleManager.getNetworkType();
				}
				// A missing WifiManager counts as Wi-Fi disabled. Only WIFI_STATE_DISABLED counts,
				// so enabling, disabling or unknown states never block.
				int wifiStatus = WifiManager.WIFI_STATE_DISABLED;
				WifiManager localWifiManager = (WifiManager) getContext()
						.getSystemService(Context.WIFI_SERVICE);
				if (localWifiManager != null) {
					wifiStatus = localWifiManager.getWifiState();
				}
				// All three must hold to refuse: the config flag is off, the network type is below
				// UMTS or is 1xRTT or iDEN, and Wi-Fi is disabled.
				if (!ConfigurationManager.IM_ENABLEFILETRFOR2G
						&& (netType < TelephonyManager.NETWORK_TYPE_UMTS
								|| netType == TelephonyManager.NETWORK_TYPE_1xRTT
								|| netType == TelephonyManager.NETWORK_TYPE_IDEN)
						&& wifiStatus == WifiManager.WIFI_STATE_DISABLED) {
					Toast.makeText(mContext,
							mContext.getString(R.string.net_work_2g_ft),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The host screen is given the chosen number before the transfer is dispatched;
				// the other detail hosts receive only the dispatch call.
				if (mContext instanceof ContactDetailActivity) {
					((ContactDetailActivity) mContext)
							.setCurPhoneNumber(phoneNumber);
				} else if (mContext instanceof StrangerDetailEditActivity) {
					((StrangerDetailEditActivity) mContext)
							.setCurPhoneNumber(phoneNumber);
				}
				UIUtity.excuteOperatorWithType(phoneNumber, contactInfo,
						Const.OPERATOR_TYPE_FILE_TRANSFER, mActivity);
			}

			break;
		}
	}

	/**
	 * CONTACTDETAIL prefers phone's capability and falls back to a lookup by phoneNumber. If both
	 * are null, visibility is left as it was. Both detail paths end in setIconDisplay through
	 * showIconButtonByAbility.
	 */
	public void updateAbilityIcon(ContactMode mode) {
		long tempAbility;
		switch (mode) {
		case CONTACTLIST:
			showAbilityByContact(contactInfo, mActivity);
			break;
		case FRIENDLIST:
			// friendInfo must be set here, because showAbilityByNumber dereferences its argument
			// straight away and throws a NullPointerException on null.
			showAbilityByNumber(friendInfo, mActivity);
			break;
		case CONTACTDETAIL:
			if (phone != null) {
				tempAbility = phone.getRcsCapability();
				showIconButtonByAbility(tempAbility, phoneNumber);
			} else {
				if (phoneNumber != null) {
					tempAbility = UIUtity.getAbilityByPhoneNumber(phoneNumber);
					showIconButtonByAbility(tempAbility, phoneNumber);
				}
			}
			break;
		}

	}
	

	/**
	 * A number equal to the configured Rico number gets the service-only layout. Any other number
	 * gets setIconDisplay, then the framework-type override in showListItemButtonByAbility. A null
	 * number skips the Rico comparison.
	 */
	public void showAbilityByNumber(Phone abilityNumber, Context context) {
		String number = abilityNumber.getRCSNumber();
		if (number != null && number.equals(ConfigurationManager.getInstance().getRicoNumber())) {
			showRicoServiceButtonByAbility();
		} else {
			long tempAbility = UIUtity.getAbilityByPhoneNumber(number);
			setIconDisplay(view);
			showListItemButtonByAbility(view, tempAbility, number);
		}
	}

	/**
	 * Changes visibility only when the framework type is 3, leaving only the IP and video icons.
	 * Otherwise the state from setIconDisplay stands.
	 */
	private void showListItemButtonByAbility(View convertView, long ability,
			String phoneNumber) {
		if (AbilityManager.getRcsFrameworkType() == 3) {
			csCallView.setVisibility(View.GONE);
			ipCallView.setVisibility(View.VISIBLE);
			vCallView.setVisibility(View.VISIBLE);
			fileView.setVisibility(View.GONE);
			imView.setVisibility(View.GONE);
			smsView.setVisibility(View.GONE);
		}
	}

	private void showRicoServiceButtonByAbility() {
		// Everything except IM is hidden, and IM shows only when the IM module is present.
		// Framework type 3 then overrides this, leaving only IP and video visible.
		if (AbilityManager.isHaveRcsModuleService(Const.RCS_IM_MODULE)) {
			imView.setVisibility(View.VISIBLE);
		}
		else {
			imView.setVisibility(View.GONE);
		}
		fileView.setVisibility(View.GONE);
		csCallView.setVisibility(View.GONE);
		smsView.setVisibility(View.GONE);
		ipCallView.setVisibility(View.GONE);
		vCallView.setVisibility(View.GONE);
		
		if (AbilityManager.getRcsFrameworkType() == 3) {
			csCallView.setVisibility(View.GONE);
			ipCallView.setVisibility(View.VISIBLE);
			vCallView.setVisibility(View.VISIBLE);
			fileView.setVisibility(View.GONE);
			imView.setVisibility(View.GONE);
			smsView.setVisibility(View.GONE);
		}
	}

	private void showAbilityByContact(ContactInfo contact, Context context) {
		setIconDisplay(view);
	}

	/**
	 * Each icon is set on its own, from its module check. VOPS alone turns on both the IP and the
	 * video icons; IM and file also require isFriend. For example, with VOPS and IM modules but
	 * isFriend false, only the IP and video icons show.
	 */
	public void setIconDisplay(View view) {
		if (AbilityManager.isHaveRcsModuleService(Const.RCS_VOCS_MODULE)) {
			csCallView.setVisibility(View.VISIBLE);
		} else {
			csCallView.setVisibility(View.GONE);
		}

		if (AbilityManager.isHaveRcsModuleService(Const.RCS_VOIP_MODULE)
				|| AbilityManager.isHaveRcsModuleService(Const.RCS_VOPS_MODULE)) {
			ipCallView.setVisibility(View.VISIBLE);
		} else {
			ipCallView.setVisibility(View.GONE);
		}

		if (AbilityManager.isHaveRcsModuleService(Const.RCS_VIDEO_OVER_IP_MODULE)
				|| AbilityManager
						.isHaveRcsModuleService(Const.RCS_VOPS_MODULE)) {
			vCallView.setVisibility(View.VISIBLE);
		} else {
			vCallView.setVisibility(View.GONE);
		}

		if (AbilityManager.isHaveRcsModuleService(Const.RCS_SMS_MODULE)) {
			smsView.setVisibility(View.VISIBLE);
		} else {
			smsView.setVisibility(View.GONE);
		}

		if (AbilityManager.isHaveRcsModuleService(Const.RCS_IM_MODULE)
				&& isFriend) {
			imView.setVisibility(View.VISIBLE);
		} else {
			imView.setVisibility(View.GONE);
		}

		if (AbilityManager.isHaveRcsModuleService(Const.RCS_FT_MODULE)
				&& isFriend) {
			fileView.setVisibility(View.VISIBLE);
		} else {
			fileView.setVisibility(View.GONE);
		}
	}

	private void showIconButtonByAbility(long ability, String phoneNumber) {
		setIconDisplay(view);
	}
}
