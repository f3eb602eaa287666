package com.chinamobile.cmi.jego.bean.contact;

import java.io.Serializable;

/**
 * @description: 电邮地址类型（住宅、工作、其他、移动邮件）
 */
public enum MailType implements Serializable {
    /**
     * 住宅
     */
    TYPE_HOME,
    /**
     * 工作
     */
    TYPE_WORK,
    /**
     * 其他
     */
    TYPE_OTHER,
    /**
     * 移动邮件
     */
    TYPE_MOBILE
}
