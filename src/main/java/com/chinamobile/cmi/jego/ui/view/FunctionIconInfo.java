/*
 * Shows a row of five contact-action buttons and turns taps on them into calls, messages and
 * analytics events. The buttons are inflated at construction with this view as their one click
 * listener; callers then supply the Phone, display name and optional ContactDetailInfo through
 * setters and call updateIconStatus to restyle the buttons from the phone's getIsRcseFriend flag
 * and the SMS setting. onClick switches on the button id, marks the detail info as user-selected
 * for the four call buttons, and runs that button's gates in order: the first failing gate shows a
 * toast and stops, otherwise the request goes to CallUtil or UIUtity and an analytics event is
 * sent.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

public class FunctionIconInfo extends LinearLayout implements View.OnClickListener {
    /**
     * Root inflated from R.layout.function_icon; all five buttons are looked up inside it rather
     * than in this layout directly.
     */
    private ViewGroup view;

    private Button btnFreeCall;

    // 和信电话
    private Button btnPayCall;

    // 和信短信
    private Button btnSendSMS;

    // 普通电话
    private Button btnRegularCall;

    private Button btnVideoCall;

    /**
     * Set by setPhone and read without a null check by updateIconStatus and by every click branch
     * except send_im, so it must be set before either runs.
     */
    private Phone mPhone;

    /**
     * Stays null until setContactName is called; passed unchanged to CallUtil.voIPOfCmi by the
     * free_call, video_call and pay_call branches.
     */
    private String mContactName;

    private static final String TAG = "FunctionIconInfo";

    /**
     * Optional; when it is null, setUserHadSelectValue does nothing.
     */
    private ContactDetailInfo detailInfo;

    /**
     * Both constructors inflate and wire the buttons immediately, so the buttons exist before any
     * setter or updateIconStatus runs.
     */
    public FunctionIconInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialView(context);
    }

    public FunctionIconInfo(Context context) {
        super(context);
        initialView(context);
    }

    public void setPhone(Phone phone) {
        this.mPhone = phone;
    }

    public void setContactName(String displayName) {
        mContactName = displayName;
    }

    public void setContactDetailInfo(ContactDetailInfo info){
        this.detailInfo  = info;
    }

    private void initialView(Context context) {
        // Inflating with a null root drops the layout root's own layout_ attributes, which is why
        // explicit MATCH_PARENT params are given to addView.
        view = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.function_icon, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        addView(view, lp);

        btnFreeCall = (Button) view.findViewById(R.id.free_call);
        btnPayCall = (Button) view.findViewById(R.id.pay_call);
        btnSendSMS = (Button) view.findViewById(R.id.send_im);
        btnRegularCall = (Button) view.findViewById(R.id.regular_call);
        btnVideoCall = (Button) view.findViewById(R.id.video_call);

        // One listener, this view, serves all five buttons; onClick tells them apart by view id.
        btnFreeCall.setOnClickListener(this);
        btnPayCall.setOnClickListener(this);
        btnSendSMS.setOnClickListener(this);
        btnRegularCall.setOnClickListener(this);
        btnVideoCall.setOnClickListener(this);
    }

    /**
     * When the friend flag is false, free call and video call get the enable selector and fixed
     * enable color and the SMS button follows isSupportSMS; when it is true, all three get the
     * bottom selector and color state list. Both branches show pay_call and hide regular_call, so
     * regular_call is gone after every run.
     */
    public void updateIconStatus() {
        if (!mPhone.getIsRcseFriend()) {

            btnFreeCall
                    .setBackgroundResource(R.drawable.function_button_enable_selector);
            btnVideoCall
                    .setBackgroundResource(R.drawable.function_button_enable_selector);

            btnFreeCall
                    .setTextColor(getResources().getColor(
                            R.color.function_icon_enable));
            btnVideoCall
                    .setTextColor(getResources().getColor(
                            R.color.function_icon_enable));

            // 系统短信是否开通
            if (ConfigurationManager.getInstance().isSupportSMS()) {
                btnSendSMS
                        .setBackgroundResource(R.drawable.function_bottom_button_selector);
                btnSendSMS
                        .setTextColor(getResources()
                                .getColorStateList(
                                        R.color.function_button_bottom_color_selector));

            } else {
                btnSendSMS
                        .setBackgroundResource(R.drawable.function_button_enable_selector);

                btnSendSMS
                        .setTextColor(getResources().getColor(
                                R.color.function_icon_enable));
            }

            btnPayCall.setVisibility(View.VISIBLE);
            btnRegularCall.setVisibility(View.GONE);

        } else {

            btnFreeCall
                    .setBackgroundResource(R.drawable.function_bottom_button_selector);
            btnVideoCall
                    .setBackgroundResource(R.drawable.function_bottom_button_selector);
            btnSendSMS
                    .setBackgroundResource(R.drawable.function_bottom_button_selector);

            btnFreeCall
                    .setTextColor(getResources()
                            .getColorStateList(
                                    R.color.function_button_bottom_color_selector));
            btnVideoCall
                    .setTextColor(getResources()
                            .getColorStateList(
                                    R.color.function_button_bottom_color_selector));
            btnSendSMS
                    .setTextColor(getResources()
                            .getColorStateList(
                                    R.color.function_button_bottom_color_selector));

            btnPayCall.setVisibility(View.VISIBLE);
            btnRegularCall.setVisibility(View.GONE);
        }

    }

    /**
     * Called first in each of the four call branches, before any gate can return, so a blocked
     * attempt still marks the detail info.
     */
    private void setUserHadSelectValue() {
        if (detailInfo != null) {
            detailInfo.setUserHadSelect(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Every blocking check shows an RCSToast at the bottom center raised by 120 pixels; the
        // same toast setup repeats in each branch.
        switch (view.getId()) {
        case R.id.free_call:
            // The order is: friend check, then wifi-only on mobile data, then network and login,
            // then roaming or isHaveRcsModuleService(Const.RCS_IN_DOMAIN_CALL).
            setUserHadSelectValue();
            if (!mPhone.getIsRcseFriend()) {
                Toast toast = RCSToast.makeText(getContext(),
                        R.string.jego_call_enable_info, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                toast.show();
                return;
            } else if (mPhone.getIsRcseFriend()) {
                // wifi only
                NetworkInfo info = AbilityManager.getActiveNetworkInfo();
                // Only mobile data with wifi-only enabled blocks here; a null or unavailable
                // NetworkInfo passes and is left to the isNetAvailable check that follows.
                if (info != null && info.isAvailable() && (info.getType() == ConnectivityManager.TYPE_MOBILE) && ConfigurationManager.getInstance().getEnableConfigWifiOnly()) {
                    Toast toast = RCSToast.makeText(getContext(),
                            R.string.wifi_only_type, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                    toast.show();
                    return;
                }
                if (!ConnectManager.getInstance().isNetAvailable() || !ConfigurationManager.isHasLogined()) {
                    Toast toast = RCSToast.makeText(getContext(),
                            R.string.server_unavailable, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                    toast.show();
                    return;
                }
                boolean isRoaming = ConfigurationManager.getInstance().checkRoaming(RCSApplication.getInstance());
                boolean hasInDomainCall = AbilityManager.isHaveRcsModuleService(Const.RCS_IN_DOMAIN_CALL);

                LoggerUtil.d("GEN", TAG, "onClick", "isRoaming:" + isRoaming + " hasInDomainCall:" + hasInDomainCall);

                // The call goes ahead when either flag is true; for example isRoaming false and
                // hasInDomainCall true still reaches voIPOfCmi.
                if (!isRoaming && !hasInDomainCall) {
                    Toast toast = RCSToast.makeText(getContext(),
                            R.string.dm_voip_limit, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                    toast.show();
                    return;
                }
            }
            // This call and the pay_call and video_call ones differ only in the boolean flags;
            // here all three are false.
            CallUtil.voIPOfCmi(mPhone.getRCSNumber(), getContext(), null, false, false, false, mContactName);
            // The analytics event is sent only after the call is handed to CallUtil, so blocked
            // attempts send nothing.
            AnalysisManager.getInstance().sendAnalysisEvent("contactdetails", "btn_contactdetails_jegocall");

            break;

        case R.id.video_call:
            // 视频电话
            setUserHadSelectValue();
            if (!mPhone.getIsRcseFriend()) {
                Toast toast = RCSToast.makeText(getContext(),
                        R.string.jego_call_enable_info, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                toast.show();
            } else if (mPhone.getIsRcseFriend()) {
            	// The isPhysicalOK check comes before the network checks, so its restriction toast
            	// wins even when wifi-only would also block.
            	if(!CallUtil.isPhysicalOK()){
            		CallUtil.videoRestrictTost(getContext());
            		return;
            	}
            	
                // wifi only
                NetworkInfo info = AbilityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable() && (info.getType() == ConnectivityManager.TYPE_MOBILE) && ConfigurationManager.getInstance().getEnableConfigWifiOnly()) {
                    Toast toast = RCSToast.makeText(getContext(),
                            R.string.wifi_only_type, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                    toast.show();
                    return;
                }
                
                // This branch uses if/else instead of return; the roaming and ability checks run
                // only when network and login are both fine.
                if (!ConnectManager.getInstance().isNetAvailable() || !ConfigurationManager.isHasLogined()) {
                    Toast toast = RCSToast.makeText(getContext(),
                            R.string.server_unavailable, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                    toast.show();
                } else {
                    boolean isRoaming = ConfigurationManager.getInstance()
                            .checkRoaming(RCSApplication.getInstance());
                    boolean hasVideoCall = AbilityManager.isHaveRcsModuleService(Const.RCS_VIDEO_OVER_IP_MODULE);

                    LoggerUtil.d("GEN", TAG, "onClick", "isRoaming:" + isRoaming + " hasVideoCall:" + hasVideoCall);

                    // Needs roaming or the video-over-IP ability, and then a non-2G network; a 2G
                    // network gets the same restriction toast as a failed isPhysicalOK check.
                    if (isRoaming || hasVideoCall) {
                        // 普通视频电话
                        if (CallUtil.isNot2G()) {
                            // The sixth argument is true here, which sets this call apart from the
                            // free_call one.
                            CallUtil.voIPOfCmi(mPhone.getRCSNumber(),getContext(),null,false,false,true,mContactName);
                            AnalysisManager.getInstance().sendAnalysisEvent("contactdetails", "btn_contactdetails_videocall");
                        } else {//2G网络视频限制
                            CallUtil.videoRestrictTost(getContext());
                        }
                    } else {
                        Toast toast = RCSToast.makeText(getContext(),
                                R.string.dm_voip_limit, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                        toast.show();
                    }
                }
            }else{
                CallUtil.voIPOfCmi(mPhone.getRCSNumber(),getContext(),null,false,false,true,mContactName);
                AnalysisManager.getInstance().sendAnalysisEvent("contactdetails", "btn_contactdetails_videocall");
            }

            break;

        case R.id.regular_call:
            setUserHadSelectValue();
            // 普通电话
            CallUtil.voCSCall(mPhone.getNumber(), getContext());
            AnalysisManager.getInstance().sendAnalysisEvent("contactdetails", "btn_contactdetails_regularcall");
            break;

        // There is no friend check and no wifi-only check here. It needs only network and login,
        // then roaming or isHaveRcsModuleService(Const.RCS_CROSS_DOMAIN_CALL).
        case R.id.pay_call:
            setUserHadSelectValue();
            // 和信电话
            if (!ConnectManager.getInstance().isNetAvailable() || !ConfigurationManager.isHasLogined()) {
                Toast toast = RCSToast.makeText(getContext(),
                        R.string.server_unavailable, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                toast.show();
                return;
            }
            boolean isRoaming = ConfigurationManager.getInstance()
                    .checkRoaming(RCSApplication.getInstance());
            // Checks the cross-domain ability, where free_call checks the in-domain one.
            boolean hasCrossDomainCall = AbilityManager.isHaveRcsModuleService(Const.RCS_CROSS_DOMAIN_CALL);
            if (isRoaming || hasCrossDomainCall) {
                // The fifth argument is true here, which sets this call apart from the free_call
                // one.
                CallUtil.voIPOfCmi(mPhone.getRCSNumber(), getContext(), null,false, true, false, mContactName);
                AnalysisManager.getInstance().sendAnalysisEvent("contactdetails", "btn_contactdetails_paidcall");
            } else {
                Toast toast = RCSToast.makeText(getContext(),
                        R.string.dm_voip_limit, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                toast.show();
            }

            break;

        case R.id.send_im:
            // Blocked when mPhone is null or when the contact is not a friend and SMS is off; for
            // example a non-friend with isSupportSMS true passes on to the network checks.
            boolean isIPSMSOptionsOpen = ConfigurationManager.getInstance().isSupportSMS();

            if (mPhone == null
                    || (!mPhone.getIsRcseFriend() && !isIPSMSOptionsOpen)) {
                Toast toast = RCSToast.makeText(getContext(),
                        R.string.send_sms_enable_info, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                toast.show();
            } else {
                NetworkInfo info = AbilityManager.getActiveNetworkInfo();
                if (info != null
                        && info.isAvailable()
                        && (info.getType() == ConnectivityManager.TYPE_MOBILE)
                        && ConfigurationManager.getInstance()
                                .getEnableConfigWifiOnly()) {
                    Toast toast = RCSToast.makeText(getContext(),
                            R.string.wifi_only_type, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                    toast.show();
                    return;
                }
                if (!ConnectManager.getInstance().isNetAvailable() || !ConfigurationManager.isHasLogined()) {
                    Toast toast = RCSToast.makeText(getContext(),
                            R.string.server_unavailable, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                    toast.show();
                } else {
                    // Opens the message screen for the contact id and plain number under
                    // Const.OPERATOR_TYPE_IM; the analytics event follows only on this path.
                    UIUtity.startMessageActvity(mPhone != null ? mPhone
                            .getContactId() : 0L, Const.OPERATOR_TYPE_IM,
                            mPhone.getNumber(), getContext());
                    AnalysisManager.getInstance().sendAnalysisEvent("contactdetails", "btn_contactdetails_message");
                }
            }
            break;

        default:
            break;
        }
    }

}
