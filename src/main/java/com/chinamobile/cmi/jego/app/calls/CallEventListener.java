/*
 * Callback contract for call-engine events, each naming its session by id so that a listener such
 * as Call can ignore other sessions. The commented methods report call progress, hold changes and
 * video changes, while the int-returning ones hand a result back to the engine.
 */
package com.chinamobile.cmi.jego.app.calls;

public interface CallEventListener {
	
	/**呼叫收到，正在振铃，呼入*/
	void onCallIncoming(long dwSessId);
	/**呼叫去电成功*/
	void onCallOutgoing(long dwSessId);
	/**呼叫对端振铃*/
	void onCallAlerted(long dwSessId);
	/**通话接通，通话建立*/
	void onCallTalking(long dwSessId);
	/**通话结束，通话断开*/
	void onCallTermed(long dwSessId, long dwStatCode);

	/**通话保持成功*/
	void onCallHoldOk(long dwSessId);
	/**通话保持失败*/
	void onCallHoldFailed(long dwSessId);
	/**通话恢复成功*/
	void onCallUnHoldOk(long dwSessId);
	/**通话恢复失败*/
	void onCallUnHoldFailed(long dwSessId);
	/**对端通话保持*/
	void onCallHeld(long dwSessId);
	/**对端通话恢复*/
	void onCallUnHeld(long dwSessId);
	
	/**
	 * Call implements this and the other int callbacks by returning 0.
	 */
	int onCallRedirect(long dwSessId);
	/**错误*/
	int onCallError(long dwSessId,long dwStatCode);
	/**视频请求*/
	void onCallAddVideoReq(long dwSessId);
	/**视频建立成功*/
	void onCallAddVideoOk(long dwSessId);
	/**视频建立失败*/
	void onCallAddVideoFailed(long dwSessId);
	/**视频终止成功*/
	void onCallRmvVideoOk(long dwSessId);
	/**视频终止失败*/
	void onCallRmvVideoFailed(long dwSessId);
	/**
	 * These callbacks have no description here; Call returns 0 from each without changing any
	 * state.
	 */
	int mtccallCbNetQty(long dwSessId,long dwStatCode);
	int onCallCbMdfyed(long dwSessId);
	int onCallCbRtpEvent(long dwSessId,long dwEvent);
	int onCallCbTimeoutNoSignal(long dwSessId);
	int mtcCallCbAddVideoReq(long dwSessId);

}
