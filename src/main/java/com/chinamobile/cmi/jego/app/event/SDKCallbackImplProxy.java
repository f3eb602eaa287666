/*
 * Builds a dynamic proxy for an SDK callback interface, so every SDK callback lands in one handler
 * that wraps it in an RCSEvent and hands it to EventDispatcher. Only interface methods carrying
 * CallbackMethodAnnotation are dispatched, and the annotation's eventCode picks the event. For a
 * set of message and session codes, the handler first queries MtcIm, MtcImLMsg or MtcImSess with
 * the id in args[0] and replaces the argument array with a richer one. Listeners then read those
 * events by position. Every other code passes the SDK arguments through unchanged.
 */
package com.chinamobile.cmi.jego.app.event;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;
import com.chinamobile.cmi.jego.app.message.MessageAdapter;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcIm;
import com.zenrimex.lemon.mtc.MtcImLMsg;
import com.zenrimex.lemon.mtc.MtcImSess;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 *sdk回调接口动态代理,由动态代理统一捕捉sdk回调事件,分发事件
 *
 */
class SDKCallbackImplProxy {

	private final static String TAG = SDKCallbackImplProxy.class.getSimpleName();

	/**
	 * 根据回调接口创建动态代理对象
	 * @param callbackClass sdk回调接口类
	 * @return 动态代理对象
	 */
	static <T>  T createCallbackImpl(Class<T> callbackClass){
		// The cast is unchecked. The proxy implements only callbackClass and uses that interface's
		// class loader, and each call on it, whatever the method, runs invoke below.
		return (T)Proxy.newProxyInstance(callbackClass.getClassLoader(), 
				new Class[] {callbackClass},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Methods without the annotation are swallowed: nothing is dispatched and
						// 0 is returned.
						if(method.isAnnotationPresent(CallbackMethodAnnotation.class)) {
							CallbackMethodAnnotation annotation = method.getAnnotation(CallbackMethodAnnotation.class);
							//收消息的处理
							if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_RECV_MSG) {
								// Every message branch assumes the callback's first argument is
								// the boxed message id; any other type throws ClassCastException
								// here.
								Long msgId = (Long)args[0];
								//获取消息是否是融合短信的处理，如果是融合的，则需要特殊处理
								boolean hasRcsSms = MessageAdapter.getInstance().getHasRcsSms(msgId);
								//获取消息是否系统推送消息类型
								boolean isSystemIm = MessageAdapter.getInstance().getIfSystemIm(msgId);
								//获取消息内容
								String messageContent = MtcIm.pMsgGetContent(msgId);
								//获取消息时间
								long[] second=new long[1];
								MtcIm.pMsgGetSecondOfDateTime(msgId, second);
								/* get partp info */
								String[] partp = new String[2];
								MtcIm.pMsgGetPartp(msgId, partp);
								//获取全局消息id
								String[] pstrInfo=new String[1]; 
								MtcIm.pMsgGetGlobalMsgId(msgId, pstrInfo);
								System.out.print(pstrInfo[0]);
								//转换为事件触发的参数
								args = new Object[]{args[0],messageContent,partp,second,hasRcsSms,pstrInfo[0],isSystemIm};
							}
							else if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_SEND_OK) {
								Long msgId = (Long)args[0];
								//获取消息是否是融合短信类型的处理，如果是融合的，则需要特殊处理
								boolean hasRcsSms = MessageAdapter.getInstance().getHasRcsSms(msgId);
								long localId = MtcIm.pMsgGetCookie(msgId);
								//转换为事件触发的参数
								args = new Object[]{args[0],hasRcsSms,localId};
							}
							else if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_SEND_FAILED) {
								Long msgId = (Long)args[0];
								//获取消息是否是融合短信类型的处理，如果是融合的，则需要特殊处理
								boolean hasRcsSms = MessageAdapter.getInstance().getHasRcsSms(msgId);
								long localId = MtcIm.pMsgGetCookie(msgId);
								// Unlike SEND_OK, the failure event keeps the callback's second
								// argument at index 1 and appends the flag and cookie after it.
								args = new Object[] { args[0],args[1], hasRcsSms, localId };
							}
							else if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_LMSG_SEND_OK) {
								Long msgId = (Long)args[0];
								//获取消息是否是融合短信类型的处理，如果是融合的，则需要特殊处理
								boolean hasRcsSms = MessageAdapter.getInstance().getHasRcsSms(msgId);
								// This branch reads the cookie through MtcImLMsg instead of
								// MtcIm.pMsgGetCookie but produces the same three-element layout
								// as the PMSG send-OK case.
								long localId = MtcImLMsg.getCookie(msgId);
								//转换为事件触发的参数
								args = new Object[]{args[0],hasRcsSms,localId};
							}
							else if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_LMSG_SEND_FAILED) {
								Long msgId = (Long)args[0];
								//获取消息是否是融合短信类型的处理，如果是融合的，则需要特殊处理
								boolean hasRcsSms = MessageAdapter.getInstance().getHasRcsSms(msgId);
								long localId = MtcImLMsg.getCookie(msgId);
								args = new Object[] { args[0],args[1], hasRcsSms, localId };
							}
							else if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_RECVLOCAL_INFO) {
								Long msgId = (Long)args[0];
								//获取消息内容
								String messageContent = MtcIm.pMsgGetContent(msgId);
								//获取消息时间
								short[] dateTime = new short[6];
								// The time here is a six-slot short array, not the seconds array
								// of the receive branch, so consumers of the two codes read
								// different formats.
								MtcIm.pMsgGetDateTime(msgId, dateTime);
								/* get partp info */
								String[] partps = new String[2];
								MtcIm.pMsgGetPartp(msgId, partps);
								//转换为事件触发的参数
								args = new Object[]{args[0],messageContent,partps,dateTime};
							}
							//im sess msgsent 接口回调的转换
							else if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_SEND_OK) {
								// 获取全局消息id
								String[] pstrInfo = new String[1];
								// Session message events carry two Long ids, and both are needed
								// to look up the global id, which is appended at index 2.
								MtcImSess.msgGetGlobalMsgId((Long)args[0],(Long)args[1], pstrInfo);
								// 转换为事件触发的参数
								args = new Object[] { args[0], args[1], pstrInfo[0] };
							}
							//im sess msgsendReport 接口回调的转换
							else if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_SEND_FAILED) {
								// 获取全局消息id
								String[] pstrInfo = new String[1];
								MtcImSess.msgGetGlobalMsgId((Long)args[0],(Long)args[1], pstrInfo);
								// 转换为事件触发的参数
								args = new Object[] { args[0], args[1], args[2], pstrInfo[0] };
							}
							else if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_PAGE_MSG_RECV_COMPOSING) {
								//获取uri
								long msgId = (Long)args[0];
								String[] partp = new String[2];

								// A non-zero return only logs and the event still goes out. Index
								// 2 then holds whatever partp[1] was left as, which is null if the
								// call did not fill it.
								if(MtcIm.pMsgGetPartp(msgId, partp) != 0)
								{
									LoggerUtil.e("IM", TAG,"invoke", "MtcIm.pMsgGetPartp get fail");
								}
								//转换为事件触发的参数
								args = new Object[] { args[0], args[1],partp[1]};
							}
							//发送的邀请id回调
							else if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_RINGING) {
								Long sessId = (Long)args[0];
								long[] newMsgId = new long[1];
								// The invite message id must be fetched first, because the global
								// id lookup below takes it together with the session id.
								MtcImSess.getIvtMsg(sessId, newMsgId);
								//获取全局消息id
								String[] strId = new String[1];
								MtcImSess.msgGetGlobalMsgId(sessId, newMsgId[0], strId);
								//转换为事件触发的参数
								args = new Object[]{args[0],newMsgId[0],strId[0]};
							}
							else if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_CANCELED || annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_REJECTED || annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_RELEASED) {
								//获取消息的状态码
								long statusCode=MtcImSess.getStatusCode((Long)args[0]);
								//转换为事件触发的参数
								args = new Object[]{args[0],statusCode};
							}
							else if (annotation.eventCode() == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_RECV_SMS_INFO) {
								Long msgId = (Long) args[0];
								String[] pstrHwSmsInfo = new String[4];
								LoggerUtil.d("CALL", TAG, "invoke", "dwMsgId="+msgId);
								int infoRet = MtcIm.pMsgGetHwSmsInfo(msgId, pstrHwSmsInfo);
								LoggerUtil.d("CALL", TAG, "invoke", "MtcIm.pMsgGetHwSmsInfo(dwMsgId="+msgId+")="+infoRet);
								// Seconds are scaled to milliseconds, e.g. 1700 s becomes 1700000.
								// A zero or negative second count yields date <= 0.
								long date = MtcIm.pMsgGetHwMissedCallSmsDateSecond(msgId)*1000L;
								LoggerUtil.d("CALL", TAG, "invoke", "MtcIm.pMsgGetHwMissedCallSmsDateSecond(dwMsgId="+msgId+")="+date);
								short[] dateTime = new short[6];
								int dateRet = MtcIm.pMsgGetHwSmsDate(msgId, dateTime);
								LoggerUtil.d("CALL", TAG, "invoke", "MtcIm.pMsgGetHwSmsDate(dwMsgId="+msgId+")="+dateRet);
								// 短信信息获取失败, 或日期获取失败且无有效时间时不分发
								if (infoRet == -1 || dateRet != 0 && date <= 0) {
									// Because && binds tighter than ||, the event is dropped when
									// infoRet is -1, or when the date call returned non-zero and
									// date <= 0. For example, dateRet 1 with date 5000 is still
									// dispatched.
									return 0;
								}
								args = new Object[] { args[0], pstrHwSmsInfo, dateTime, date };
							}
							// Logged after conversion, so the log shows the rebuilt arguments that
							// listeners receive.
							LoggerUtil.d("GEN", TAG, "invoke", "annotation.eventCode() is: " + annotation.eventCode() + "args:" + (args == null ? "null" : Arrays.toString(args)));
							//构造事件对象并分发事件
							RCSEvent event = new RCSEvent(annotation.eventCode(),args);
							EventDispatcher.getInstance().dispatchEvent(event);
						}
						// The boxed Integer 0 is accepted as the result of int-returning and void
						// callback methods.
						return 0;
					}
				});
	}
}
