/*
 * Three IM modes; only the last is documented, as sending via MSX.
 */
package com.chinamobile.cmi.jego.bean.message;

public enum ImTypeEnum {
    PAGE_IM_VIA_RCS,
    SESSION,
    // 通过MSX发送即时消息
    PAGE_IM_VIA_MSX
}
