/*
 * Turns SDK callbacks into RCSEvent delivery for registered listeners. The single instance is
 * created when the class loads. Its constructor installs a callback proxy on each listed SDK
 * callback class. Listeners are kept in a synchronized list. dispatchEvent hands an event to every
 * listener whose accept returns true for its code.
 */
package com.chinamobile.cmi.jego.app.event;

import android.util.Log;

import com.chinamobile.cmi.jego.util.Logger;
import com.zenrimex.lemon.mtc.MtcBuddyCb;
import com.zenrimex.lemon.mtc.MtcCallCb;
import com.zenrimex.lemon.mtc.MtcCapqCb;
import com.zenrimex.lemon.mtc.MtcCliCb;
import com.zenrimex.lemon.mtc.MtcConfCb;
import com.zenrimex.lemon.mtc.MtcDmCb;
import com.zenrimex.lemon.mtc.MtcImCb;
import com.zenrimex.lemon.mtc.MtcImPttCb;
import com.zenrimex.lemon.mtc.MtcMwiCb;
import com.zenrimex.lemon.mtc.MtcPresCb;
import com.zenrimex.lemon.mtc.MtcRpgCb;
import com.zenrimex.lemon.mtc.MtcUtilCb;
import com.zenrimex.lemon.mtc.MtcVshrCb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventDispatcher {

	private static final String TAG = "EventDispatcher";

	/**
	 * Each class here must declare a nested interface named Callback and a public static
	 * setCallback method taking that interface; registerCallbacks finds both by reflection.
	 */
	private static final Class<?>[] callbackClasses = new Class<?>[] {
			MtcBuddyCb.class, MtcCallCb.class, MtcCliCb.class,
			MtcConfCb.class, MtcImCb.class, MtcMwiCb.class,
			MtcPresCb.class, MtcCapqCb.class,
			MtcVshrCb.class, MtcImPttCb.class, MtcDmCb.class,
			MtcVshrCb.class, MtcRpgCb.class, MtcUtilCb.class};

	private static EventDispatcher sInstance = new EventDispatcher();

	private final List<RCSEventListener> mListeners =
		    Collections.synchronizedList(new ArrayList<RCSEventListener>());

	private EventDispatcher() {
		// If a reflection step throws, the loop stops, so the classes after the failing one get no
		// callback; the exception is only logged, and the instance is still created.
		try {
			registerCallbacks();
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	public static EventDispatcher getInstance() {
		return sInstance;
	}

	// Installs an SDK callback proxy on each callback class via its nested Callback interface.
	private void registerCallbacks() throws ClassNotFoundException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SecurityException,
			NoSuchMethodException {
		for (Class<?> callbackClass : callbackClasses) {
			Class<?> callbackInterfaceClass = Class.forName(callbackClass
					.getName() + "$Callback");
			Object instance = SDKCallbackImplProxy
					.createCallbackImpl(callbackInterfaceClass);
			Method setterMethod = callbackClass.getMethod("setCallback",
					new Class<?>[] { callbackInterfaceClass });
			// The receiver is null because setCallback is called as a static method.
			setterMethod.invoke(null, instance);
		}
	}

	public boolean registerEventDispatcher(RCSEventListener l) {
		// Registering a listener twice does not add it again but still returns true, so a listener
		// receives each event at most once.
		return mListeners.contains(l) ? true : mListeners.add(l);
	}

	public boolean unregisterEventDispatcher(RCSEventListener l) {
		return mListeners.remove(l);
	}

	public boolean dispatchEvent(RCSEvent event) {
		Log.d(TAG,"event.getEventCode() is :" +event.getEventCode());
		// The loop runs over a snapshot array, so a listener may register or unregister during
		// dispatch without breaking the iteration.
		for (Object listener : mListeners.toArray()) {
			if (((RCSEventListener) listener).accept(event.getEventCode())) {
				((RCSEventListener) listener).onEvent(event);
			}
		}
		// Returns true whether or not any listener accepted the event.
		return true;
	}
}
