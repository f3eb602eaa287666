/*
 * Decides from the peer's media offer whether a session is a call interchange and, if it is,
 * registers that call as a video conference. isCallInterchangeFromSDK stores its answer in
 * misCallInterchange. registerVideoConf reads that field right after calling it, and
 * isCallInterchange returns it later, so the field reflects the session checked most recently.
 */
package com.chinamobile.cmi.jego.app.calls;

import com.chinamobile.cmi.jego.util.LoggerUtil;

public class CallInterchange implements ICallInterchange {

	private static final String TAG = "CallInterchange";

	boolean misCallInterchange;

	CallManager callManager = CallManager.getInstance();

	@Override
	public void isCallInterchangeFromSDK(long dwSessId) {
		LoggerUtil.d("CALL", TAG, "isCallInterchangeFromSDK()", "[sessPeerOfferVideo:" + callManager.sessPeerOfferVideo(dwSessId)
		        + ",sessPeerOfferAudio:" + callManager.sessPeerOfferAudio(dwSessId) + ",dwSessId:" + dwSessId + "]");

		boolean bVideo = CallManager.getInstance().sessPeerOfferVideo(dwSessId);
		boolean bAudio = CallManager.getInstance().sessPeerOfferAudio(dwSessId);
		// Cleared first so that a true value from an earlier session never survives a check on a
		// session that offers media.
		misCallInterchange = false;
		if (!bVideo && !bAudio) {
			boolean bIsCCBSCall = CallManager.getInstance().sessIsCCBSCall(dwSessId);
			if (bIsCCBSCall) {
				misCallInterchange = false;
			} else {
				misCallInterchange = true;
			}
		}
	}

	@Override
	public boolean registerVideoConf(Call videoConf) {
		boolean registerCall = false;
		// Recomputes the flag for this call's session; only on true is the type changed to
		// VIDEOCONF and the call registered with CallStateManager, and otherwise false is
		// returned.
		isCallInterchangeFromSDK(videoConf.getmSessionId());
		if (misCallInterchange) {
			videoConf.setmType(Call.CallType.VIDEOCONF);
			registerCall = CallStateManager.getInstance().registerCall(videoConf);
		}

		LoggerUtil.d("CALL", TAG, "registerVideoConf()", "[registerCall:" + registerCall + "]");

		// This object registers itself with CallManager on every call, whether or not the call
		// itself was registered.
		callManager.registerCallInterchange(this);
		return registerCall;
	}

	@Override
	public boolean registerVoiceConf() {
		return false;
	}

	@Override
	public void videoConf() {

	}

	@Override
	public void audioConf() {

	}

	@Override
	public void onCallCbMdfyed(long dwSessId) {

	}

	@Override
	public boolean unregisterVideoConf(Call videoConf) {
		return false;
	}

	@Override
	public boolean unregisterVoiceConf() {
		return false;
	}

	@Override
	public boolean isCallInterchange() {
		return misCallInterchange;
	}

}
