/*
 * Creates ClientContext objects holding given credentials, and runs their load step, logging
 * rather than throwing when the context is null.
 */
package com.chinamobile.cmi.jego.app.context;

import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.util.LoggerUtil;

/**
 * 上下文管理
 * 
 * 
 */
public class ContextManager {

	/**
	 * 创建终端用户Context
	 * 
	 * @return ClientContext
	 * @throws RCSException
	 */
	public static ClientContext createClientContext(String userName, String password) throws RCSException {
		LoggerUtil.d("REG", "ContextManager", "createClientContext", "String account:" + userName + ",String password:"
				+ "******");

		ClientContext ctx = new ClientContext(userName, password);
		return ctx;
	}

	/**
	 * load() is package-private, so callers outside this package reach it through here.
	 */
	public static void loadParam(ClientContext clientcontext) {
		if (clientcontext != null) {
			clientcontext.load();
		}

		else {

			LoggerUtil.e("REG", "ContextManager", "loadParam", "context is null");
		}

	}

}
