/*
 * Builds the call-screen button panel: it inflates a layout of call controls, each made of a
 * container, an icon and a label, and routes taps on them to a CallScreenOnClickListener.
 * Subclasses pass their layout id to initialPanel, which must run before any update method because
 * every update dereferences the view fields it fills in. updateCallMode, updateFunctionState and
 * the merge and swap setters then toggle visibility and enabled state, and each call only touches
 * the views it names. Speaker and mute looks follow AudioManager and CallStateManager state, and
 * the default skin is the only one whose drawables change. The speaker logic also remembers the
 * speakerphone state across headset plug and unplug events.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallScreenOnClickListener;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.ui.activity.CallActivity;
import com.chinamobile.cmi.jego.ui.activity.CameraShareActivity;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;

public abstract class CallControlPanel extends LinearLayout implements
		View.OnClickListener {

	private static final String TAG = "CallControlPanel";

	private ViewGroup mContainerContracts;
	private ViewGroup mContainerDialer;
	private ViewGroup mContainerHold;
	private ViewGroup mContainerMergeCall;
	/**
	 * Public, unlike most of the view fields, so the mute, speaker and hold views can be reached
	 * from outside the class.
	 */
	public ViewGroup mContainerMute;
	public ViewGroup mContainerSpeaker;
	private ViewGroup mContainerAdd;
	private ViewGroup mContainerSwapCall;
	private ViewGroup mContainerSplitCall;

	private ImageView mImageContracts;
	private ImageView mImageDialer;
	private ImageView mImageHold;
	private ImageView mImageMergeCall;
	public ImageView mImageMute;
	public ImageView mImageSpeaker;
	private ImageView mImageAdd;
	private ImageView mImageSwapCall;
	private ImageView mImageSplitCall;

    private TextView mTextContracts;
	private TextView mTextDialer;
	public TextView mTextHold;
	private TextView mTextMergeCall;
	public TextView mTextMute;
	public TextView mTextSpeaker;
	private TextView mTextAdd;
	private TextView mTextSwapCall;
	private TextView mTextSplitCall;

	/**
	 * Root inflated by initialView; it is added as this panel's child and is the only place the
	 * item views are looked up.
	 */
	private ViewGroup view;

	private CallScreenOnClickListener mCallBack;

	private Activity mActivity;

	private CallActivity.CallScreenMode mCallMode;

	/**
	 * Speakerphone state saved while a headset is plugged in, restored on unplug and then reset to
	 * false by the two-argument updateSpeakerState.
	 */
	private boolean mSpeakerOn;



	/**
	 * Neither constructor inflates anything, so the panel stays empty until a subclass calls
	 * initialPanel.
	 */
	public CallControlPanel(Context context) {
		super(context);
	}

	public CallControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The cast makes this panel require an Activity context: any other Context throws
	 * ClassCastException here. mActivity is only used to open the contact list.
	 */
	void initialPanel(Context context, int resourceId) {


        initialView(context, resourceId);
		mActivity = (Activity) getContext();
	}

    /**
     * Set Call screen Call Leg event listener.
     *
     * @param callback Interface for a CallScreenOnClickListener
     *
     */
	public void setCallBack(CallScreenOnClickListener callback) {

		// onClick replaces this field with CallStateManager's listener on every tap, so the value
		// set here is overwritten at the next click.
		mCallBack = callback;

	}

	private void initialView(Context context, int layoutId) {
        // Inflated with a null parent, so the root's own layout attributes are dropped; the params
        // built below decide its size instead.
        view = (ViewGroup) LayoutInflater.from(context)
				.inflate(layoutId, null);

		// -1 is the value of MATCH_PARENT, so the inflated root fills the panel in both
		// directions.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);

		mContainerContracts = (ViewGroup) view
				.findViewById(R.id.call_contracts);
		mContainerMute = (ViewGroup) view.findViewById(R.id.call_mute);
		mContainerSpeaker = (ViewGroup) view.findViewById(R.id.call_speaker);
		mContainerAdd = (ViewGroup) view.findViewById(R.id.call_addcall);
		mContainerHold = (ViewGroup) view.findViewById(R.id.call_hold);
		mContainerDialer = (ViewGroup) view.findViewById(R.id.call_dialer);
		mContainerMergeCall = (ViewGroup) view.findViewById(R.id.call_merge);
		mContainerSplitCall = (ViewGroup) view.findViewById(R.id.call_split);
		mContainerSwapCall = (ViewGroup) view.findViewById(R.id.call_swap);

		// Click handling is attached to the containers; onClick tells items apart by the container
		// ids.
		mContainerContracts.setOnClickListener(this);
		mContainerMute.setOnClickListener(this);
		mContainerSpeaker.setOnClickListener(this);
		mContainerAdd.setOnClickListener(this);
		mContainerHold.setOnClickListener(this);
		mContainerDialer.setOnClickListener(this);
		mContainerMergeCall.setOnClickListener(this);
		mContainerSwapCall.setOnClickListener(this);

		mImageContracts = (ImageView) view
				.findViewById(R.id.call_contracts_image);
		mImageMute = (ImageView) view.findViewById(R.id.call_mute_image);
		mImageSpeaker = (ImageView) view.findViewById(R.id.call_speaker_image);
		mImageAdd = (ImageView) view.findViewById(R.id.call_addcall_image);
		mImageHold = (ImageView) view.findViewById(R.id.call_hold_image);
		mImageDialer = (ImageView) view.findViewById(R.id.call_dialer_image);
		mImageMergeCall = (ImageView) view.findViewById(R.id.call_merge_image);
		mImageSplitCall = (ImageView) view.findViewById(R.id.call_split_image);
		mImageSwapCall = (ImageView) view.findViewById(R.id.call_swap_image);

		mTextContracts = (TextView) view.findViewById(R.id.call_text_contracts);
		mTextMute = (TextView) view.findViewById(R.id.call_text_mute);
		mTextSpeaker = (TextView) view.findViewById(R.id.call_text_speaker);
		mTextAdd = (TextView) view.findViewById(R.id.call_text_add_call);
		mTextHold = (TextView) view.findViewById(R.id.call_text_hold_call);
		mTextDialer = (TextView) view.findViewById(R.id.call_text_dialer);
		mTextMergeCall = (TextView) view
				.findViewById(R.id.call_text_merge_call);
		mTextSplitCall = (TextView) view
				.findViewById(R.id.call_text_split_call);
		mTextSwapCall = (TextView) view.findViewById(R.id.call_text_swap_call);

		addView(view, params);
	}

	/**
     * init the whole function item settings [Enabled or not] according requirement.
     *
     * @param canUse true to enable the usable function items, false to disable
     *               all but the dialer and speaker
     *
     */
	public void updateFunctionState(boolean canUse) {
		// Container, icon and label are toggled together so their state-list drawables and colors
		// stay in step. With canUse true, add, hold and split still end up disabled; with canUse
		// false, only dialer and speaker stay enabled. Either branch overwrites what
		// onCallModeChanged set, so the order of the two calls decides the result.
		if (canUse) {
			mContainerContracts.setEnabled(true);
			mContainerMute.setEnabled(true);
			mContainerSpeaker.setEnabled(true);
			mContainerAdd.setEnabled(false);
			mContainerHold.setEnabled(false);
			mContainerDialer.setEnabled(true);
			mContainerMergeCall.setEnabled(true);
			mContainerSplitCall.setEnabled(false);
			mContainerSwapCall.setEnabled(true);

			mImageContracts.setEnabled(true);
			mImageMute.setEnabled(true);
			mImageSpeaker.setEnabled(true);
			mImageAdd.setEnabled(false);
			mImageHold.setEnabled(false);
			mImageDialer.setEnabled(true);
			mImageMergeCall.setEnabled(true);
			mImageSplitCall.setEnabled(false);
			mImageSwapCall.setEnabled(true);

			mTextContracts.setEnabled(true);
			mTextMute.setEnabled(true);
			mTextSpeaker.setEnabled(true);
			mTextAdd.setEnabled(false);
			mTextHold.setEnabled(false);
			mTextDialer.setEnabled(true);
			mTextMergeCall.setEnabled(true);
			mTextSplitCall.setEnabled(false);
			mTextSwapCall.setEnabled(true);
		} else {
			mContainerDialer.setEnabled(true);
			mImageDialer.setEnabled(true);
			mTextDialer.setEnabled(true);
			mContainerContracts.setEnabled(false);
			mContainerMute.setEnabled(false);
			mContainerSpeaker.setEnabled(true);
			mContainerAdd.setEnabled(false);
			mContainerHold.setEnabled(false);
			mContainerMergeCall.setEnabled(false);
			mContainerSplitCall.setEnabled(false);
			mContainerSwapCall.setEnabled(false);

			mImageContracts.setEnabled(false);
			mImageMute.setEnabled(false);
			mImageSpeaker.setEnabled(true);
			mImageAdd.setEnabled(false);
			mImageHold.setEnabled(false);
			mImageMergeCall.setEnabled(false);
			mImageSplitCall.setEnabled(false);
			mImageSwapCall.setEnabled(false);

			mTextContracts.setEnabled(false);
			mTextMute.setEnabled(false);
			mTextSpeaker.setEnabled(true);
			mTextAdd.setEnabled(false);
			mTextHold.setEnabled(false);
			mTextMergeCall.setEnabled(false);
			mTextSplitCall.setEnabled(false);
			mTextSwapCall.setEnabled(false);
		}
	}

	/**
     * Update conference merge button state according to condition.
     *
     * @param isTrue true to enable the merge button false otherwise
     *
     */
	public void updateMergeContainerState(boolean isTrue) {
		// All three views of the merge item move together, so the enabled and disabled looks never
		// mix.
		mContainerMergeCall.setEnabled(isTrue);
		mImageMergeCall.setEnabled(isTrue);
		mTextMergeCall.setEnabled(isTrue);

	}

	/**
	 * Same three-view toggle for the swap item; MANAGE_MULTICALL mode leaves swap disabled until
	 * this is called with true.
	 */
	public void updateSwapContainerState(boolean isTrue) {
		mContainerSwapCall.setEnabled(isTrue);
		mImageSwapCall.setEnabled(isTrue);
		mTextSwapCall.setEnabled(isTrue);

	}

	/**
	 * Empty here; a subclass may override it.
	 */
	public void enableFunctions() {
	}

	/**
     * Reset the enable/disable state of all function items according to the
     * different scenarios.
     *
     * @param screenMode the type of call
     *
     */
	public void updateCallMode(CallActivity.CallScreenMode screenMode) {
		// The field is stored before the switch in onCallModeChanged reads it. A null mode makes
		// that switch throw NullPointerException.
		mCallMode = screenMode;

		onCallModeChanged();
	}

	private void onCallModeChanged() {
		// Each case sets visibility first and then enabled flags. Views a case does not name keep
		// whatever state earlier calls gave them.
		switch (mCallMode) {
		case VOICE:
			mContainerMergeCall.setVisibility(View.GONE);
			mContainerSwapCall.setVisibility(View.GONE);
			mContainerSplitCall.setVisibility(View.GONE);
			mContainerAdd.setVisibility(View.VISIBLE);
			mContainerHold.setVisibility(View.VISIBLE);
			// Only the add and hold containers are disabled; their icons and labels keep their
			// previous enabled state.
			mContainerAdd.setEnabled(false);
			mContainerHold.setEnabled(false);
			// Refreshes the speaker look from the current system speakerphone state.
			updateSpeakerState(CallActivity.CallScreenMode.VOICE);
			break;
		case VOICE_INCONFERENCE:
			mContainerMergeCall.setVisibility(View.GONE);
			mContainerSwapCall.setVisibility(View.GONE);
			mContainerSplitCall.setVisibility(View.GONE);
			mContainerAdd.setVisibility(View.VISIBLE);
			mContainerHold.setVisibility(View.VISIBLE);
			// Mute is disabled on the container only, and isMuteEnable reads the container, so
			// updateMuteState skips its work in this mode. Hold is enabled on all three views.
			mContainerMute.setEnabled(false);
			mContainerAdd.setEnabled(false);
			mImageAdd.setEnabled(false);
			mTextAdd.setEnabled(false);
			mContainerHold.setEnabled(true);
			mImageHold.setEnabled(true);
			mTextHold.setEnabled(true);

			break;
		case VIDEO:
			mContainerMergeCall.setVisibility(View.GONE);
			mContainerSwapCall.setVisibility(View.GONE);
			mContainerAdd.setVisibility(View.VISIBLE);
			mContainerHold.setVisibility(View.VISIBLE);
			mContainerContracts.setEnabled(false);
			mContainerAdd.setEnabled(false);
			mContainerHold.setEnabled(false);
			mContainerDialer.setEnabled(true);
			mImageContracts.setEnabled(false);
			mImageAdd.setEnabled(false);
			mImageHold.setEnabled(false);
			mImageDialer.setEnabled(true);
			mContainerMute.setEnabled(true);
			mImageMute.setEnabled(true);
			// updateSpeakerState only acts on VOICE, so for VIDEO it just reads and logs the
			// speakerphone state and leaves the look unchanged.
			updateSpeakerState(CallActivity.CallScreenMode.VIDEO);
			break;
		// Merge and swap become visible but disabled; updateMergeContainerState and
		// updateSwapContainerState are what enable them later.
		case MANAGE_MULTICALL:
			mContainerAdd.setVisibility(View.GONE);
			mContainerHold.setVisibility(View.GONE);
			mContainerMergeCall.setVisibility(View.VISIBLE);
			mContainerSwapCall.setVisibility(View.VISIBLE);
			mContainerSplitCall.setVisibility(View.GONE);

			mImageMute.setEnabled(false);
			mContainerMergeCall.setEnabled(false);
			mImageMergeCall.setEnabled(false);
			mTextMergeCall.setEnabled(false);
			mContainerSwapCall.setEnabled(false);
			mTextMute.setEnabled(false);
			mImageSwapCall.setEnabled(false);
			mTextSwapCall.setEnabled(false);
			break;
		// Shows split and hold while hiding add, merge and swap. Mute is disabled on its
		// container, icon and label.
		case MANAGE_CONFERENCE:
			mContainerSwapCall.setVisibility(View.GONE);
			mContainerMergeCall.setVisibility(View.GONE);
			mContainerSplitCall.setVisibility(View.VISIBLE);
			mContainerAdd.setVisibility(View.GONE);
			mContainerHold.setVisibility(View.VISIBLE);
			mContainerMute.setEnabled(false);
			mImageMute.setEnabled(false);
			mContainerSwapCall.setEnabled(false);
			mImageSwapCall.setEnabled(false);
			mTextSwapCall.setEnabled(false);
			mContainerMergeCall.setEnabled(false);
			mImageMergeCall.setEnabled(false);
			mTextMergeCall.setEnabled(false);
			mTextMute.setEnabled(false);
			break;
        default:
           break;
		}
	}

	@Override
	public void onClick(View clickedView) {

		LoggerUtil.d("CALL", TAG, "onClick()",
				"[CallControlPanel item clicked id is:" + clickedView.getId() + "]");

		// The listener comes from CallStateManager at tap time, so a listener registered there
		// later still receives clicks.
		mCallBack = CallStateManager.getInstance().getCallBack();

		// Each listener case checks for null first, so a tap with no listener is logged and then
		// dropped.
		switch (clickedView.getId()) {

		case R.id.call_mute:
			if (mCallBack != null) {
				mCallBack.onMuteClicked();
			}
			break;

		case R.id.call_dialer:
			if (mCallBack != null) {
				mCallBack.onCallDailerClicked();
			}
			break;

		case R.id.call_speaker:
			if (mCallBack != null) {
				mCallBack.onSpeakerClicked();
			}
			break;

		case R.id.call_merge:
			if (mCallBack != null) {
				mCallBack.onMergeCallClicked();
			}
			break;
		case R.id.call_addcall:
			if (mCallBack != null) {
				mCallBack.onAddCallClicked();
			}
			break;
		case R.id.call_swap:
			if (mCallBack != null) {
				mCallBack.onSwapCallClicked();
			}
			break;
		case R.id.call_hold:
			if (mCallBack != null) {
				mCallBack.onHoldClicked();
			}
			break;

		case R.id.call_contracts:
			// The static flags on Const are set before the contact list starts, so they are
			// already in place when it opens.
			Const.isFromPanel = true;
			Const.isFromPanelAdd = false;
			HomeGroupActivity.startContactList(mActivity);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	private String searchNumber(String remoteNumber) {
		String result = "";
		Phone phone = ContactManager.getInstance().getPhoneByPhoneNumber(
				remoteNumber);

		if (null != phone) {
			result = phone.getRCSNumber();
		} else {
			result = null;
		}
		if (result == null || "".equals(result.trim())) {
			result = ValidateUtil.getNumberStandard(remoteNumber);
		}
		return result;
	}

	@SuppressWarnings("unused")
	private void cameraShare() {

		// Needs an SD card. Without one, a long toast is shown and no activity starts.
		if (FileUtils.isHasSDCard()) {
			String number = URIHelper.genertateAUri(searchNumber(CallStateManager
					.getInstance().getFgCallNumber()));

			LoggerUtil.d("CALL", "CallControlPanel", "cameraShare()",
					"[chooseVideo: :"
							+ CallStateManager.getInstance().getFgCallNumber()
							+ "]");

			Intent intent = new Intent(getContext(), CameraShareActivity.class);
			intent.putExtra("contact_uri", number);
			intent.putExtra("is_sender", true);
			intent.putExtra("camera_from", 2);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		} else {
			RCSToast.makeText(getContext(),
					getContext().getString(R.string.no_sdcard),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
     * Update Hold button state. change to hold or unhold button
     *
     * @param isTrue true to change to unhold button, false change to hold
     *
     */
	public void upHoldState(boolean isTrue) {

		// Ignored while the hold label is disabled, so neither the tag nor the text changes.
		// Otherwise the Boolean tag keeps the last state set here.
		if (mTextHold.isEnabled()) {
			mTextHold.setTag(Boolean.valueOf(isTrue));
			if (isTrue) {
				mTextHold.setText(R.string.calling_unhold_call);
				LoggerUtil.d("CALL", "CallControlPanel", "upHoldState()",
						"[Hold ok]");

			} else {
				mTextHold.setText(R.string.calling_hold_call);
				LoggerUtil.d("CALL", "CallControlPanel", "upHoldState()",
						"[UnHold ok]");
			}
		}
	}

	/**
     * Update Speaker button state, mode can be video or audio
     *
     * @param mode can be VOICE or VIDEO
     *
     */
	public void updateSpeakerState(CallActivity.CallScreenMode mode) {
		// The AudioManager comes from the application context, so the reading reflects the
		// device-wide speakerphone setting.
		AudioManager mAudioManager = (AudioManager) getContext()
				.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		boolean isSpeakerOn = mAudioManager.isSpeakerphoneOn();

		LoggerUtil.d("CALL", "CallControlPanel", "updateSpeakerState()",
				"[isSpeakerphoneOn:" + isSpeakerOn + "]");

		switch (mode) {
		case VOICE:
			// For an incoming foreground call with no talk yet on its session, the method returns
			// early and keeps the current speaker look. With no active foreground call, the look
			// is updated straight away.
			if (CallStateManager.getInstance().hasActiveFgCall()) {
				Call call = CallStateManager.getInstance()
						.getFirstActiveFgCall();
				if (CallManager.getInstance()
						.hasTalk(call.getmSessionId()) == false) {
					if (call.isCallIncoming()) {
						return;
					}
				}
			}

			// The button look mirrors the system speakerphone flag. This overload never changes
			// the audio route itself.
			if (isSpeakerOn) {
				setSpeakThemeOn();
			} else {
				setSpeakThemeOff();
			}
			break;
		default:
			break;
		}
	}

    /**
     *  Update Speaker button state, mode can be video or audio
     *
     * @param mode can be VOICE or VIDEO
     * @param headPlugState the earphone state, plugged or not
     */
	public void updateSpeakerState(CallActivity.CallScreenMode mode,
			boolean headPlugState) {

		// Unlike the one-argument overload, this one also applies the state to the system through
		// CallUtil, not just the button look.
		boolean flag = retriveSpeakerStateFlag(headPlugState);

        // Without an active foreground call nothing changes, including mSpeakerOn.
        if (CallStateManager.getInstance().hasActiveFgCall()) {
            switch (mode) {
                case VOICE:
                    if (flag) {
                        setSpeakThemeOn();
                        CallUtil.setSpeakerphoneState(getContext()
                                .getApplicationContext(), true);
                    } else {
                        setSpeakThemeOff();
                        CallUtil.setSpeakerphoneState(getContext()
                                .getApplicationContext(), false);
                        LoggerUtil.d("CALL", "CallControlPanel",
                                "updateSpeakerState()", "[speaker off]");
                    }
                    break;
            default:
                break;
            }

            // After an unplug has restored the saved state, the memory is reset so a later unplug
            // does not restore a stale value.
            if (headPlugState == false) {
                mSpeakerOn = false;
            }
        }
	}

    //retrieve the last speaker state if headset is plugged in or out
    private boolean retriveSpeakerStateFlag(boolean headPlugState) {
		// Headset plugged in: the current system state is saved in mSpeakerOn and false is
		// returned, since the final check turns true into false. Headset out: the saved mSpeakerOn
		// is returned whatever the system state is. Example: speaker on, then plug in gives
		// mSpeakerOn = true and a return of false, so the speaker goes off. Unplug then returns
		// true, so the speaker goes back on.
		boolean flag = false;
		AudioManager mAudioManager = (AudioManager) getContext()
				.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		flag = mAudioManager.isSpeakerphoneOn();

		if (headPlugState) {
			mSpeakerOn = flag;
		} else {
			if (flag) {
				flag = mSpeakerOn;
			} else if (!flag) {
				flag = mSpeakerOn;
			}
		}

		LoggerUtil.d("CALL", "CallControlPanel", "retriveSpeakerStateFlag()",
				"[isSpeakerphoneOn:" + flag + "]");

		if (flag && headPlugState) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Only the default skin gets the on-state drawables and text colors; other skins only log.
	 */
	private void setSpeakThemeOn() {

		if (SkinManager.getInstance().isDefaultTheme()) {
			mContainerSpeaker
					.setBackgroundResource(R.drawable.call_speaker_item_bg_unfocus_selector);
			mImageSpeaker
					.setBackgroundResource(R.drawable.call_speaker_item_btn_unfocus_selector);
			mTextSpeaker
					.setTextColor(getResources()
							.getColorStateList(
									R.color.call_panel_txt_unfocus_color_selector));
		}

		LoggerUtil.d("CALL", "CallControlPanel", "setSpeakThemeOn()",
				"[speaker on]");
	}

	/**
	 * Restores the normal drawables and label color on the default skin; other skins are left as
	 * they are.
	 */
	private void setSpeakThemeOff() {
		if (SkinManager.getInstance().isDefaultTheme()) {
			mContainerSpeaker
					.setBackgroundResource(R.drawable.d_def_call_speaker_item_bg_selector);
			mImageSpeaker
					.setBackgroundResource(R.drawable.d_def_call_speaker_item_btn_selector);
			mTextSpeaker.setTextColor(getResources().getColorStateList(
					R.color.call_panel_txt_color_selector));
		}

		LoggerUtil.d("CALL", "CallControlPanel", "setSpeakThemeOn()",
				"[speaker off]");
	}

	/**
	 * Forces speakerphone on, then logs the value read back from AudioManager.
	 */
	private void updateSpeakofVideoMode(AudioManager mAudioManager) {

		mAudioManager.setSpeakerphoneOn(true);
		boolean flag = mAudioManager.isSpeakerphoneOn();

		if (flag) {
			LoggerUtil.d("CALL", "CallControlPanel", "updateSpeakofVideoMode()",
					"[speaker on]");
		} else {
			LoggerUtil.d("CALL", "CallControlPanel", "updateSpeakofVideoMode()",
					"[speaker off]");
		}
	}

	// Switches the mute button look between muted and unmuted on the default theme
	public void updateMuteState() {

		LoggerUtil.d("CALL", "CallControlPanel", "updateMuteState()",
				"[isMuteEnable " + isMuteEnable() + "currentSessIsMuted "
						+ CallStateManager.getInstance().currentSessIsMuted()
						+ "]");

		// Nothing changes while the mute container is disabled, so the look set last stays in
		// place.
		if (this.isMuteEnable()) {
			if (CallStateManager.getInstance().currentSessIsMuted()) {
				if (SkinManager.getInstance().isDefaultTheme()) {
					mContainerMute
							.setBackgroundResource(R.drawable.call_mute_item_bg_unfocus_selector);
					mImageMute
							.setBackgroundResource(R.drawable.call_mute_item_btn_unfocus_selector);
					mTextMute
							.setTextColor(getResources()
									.getColorStateList(
											R.color.call_panel_txt_unfocus_color_selector));
				}
			} else {
				if (SkinManager.getInstance().isDefaultTheme()) {
					mContainerMute
							.setBackgroundResource(R.drawable.d_def_call_mute_item_bg_selector);
					mImageMute
							.setBackgroundResource(R.drawable.d_def_call_mute_item_btn_selector);

					mTextMute.setTextColor(getResources().getColorStateList(
							R.color.call_panel_txt_color_selector));
				}
			}
		}
	}

	/**
	 * Checks only the container. Modes that disable the mute icon or label but not the container
	 * still count as enabled here.
	 */
	public boolean isMuteEnable() {
		return mContainerMute.isEnabled();
	}

	/**
	 * Eight panel items; there is no constant for split.
	 */
	public enum SupportedFunction {
		CONTRACTS, MUTE, SPEAKER, ADDCALL, HOLD, DIALER, MERGECALL, SWAPCALL
	}
}
