/*
 * Lists presence states whose integer codes 0 to 4 follow declaration order, with valueOf(int)
 * decoding a stored code.
 */
package com.chinamobile.cmi.jego.bean.buddy;

import java.io.Serializable;

public enum Status implements Serializable {
	/**
	 * 在线
	 */
	Online,

	/**
	 * 忙线
	 */
	Busy,

	/**
	 * 离开
	 */
	Away,

	/**
	 * 通话中
	 */
	CALLING,

	/**
	 * 离线
	 */
	Offline;

	/**
	 * 根据整型参数返回状态
	 * 
	 * @param code
	 *            整型状态参数
	 * @return 对应的状态 Online表示其他未定义值
	 */
	public static Status valueOf(int code) {
		// Online is both the result for code 0 and the fallback for any code outside 0 to 4, such
		// as -1 or 7.
		Status status = Online;
		switch (code) {
		case 0: {
			status = Online;
			break;
		}
		case 1: {
			status = Busy;
			break;
		}
		case 2: {
			status = Away;
			break;
		}
		case 3: {
			status = CALLING;
			break;
		}
		case 4: {
			status = Offline;
			break;
		}
		default: {
			break;
		}
		}
		return status;
	}
}
