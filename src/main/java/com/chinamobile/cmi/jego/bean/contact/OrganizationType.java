package com.chinamobile.cmi.jego.bean.contact;

import java.io.Serializable;

/**
 * @description: 组织类型（工作组织、其他）
 */
public enum OrganizationType implements Serializable {
    /***
     * 工作组织
     */
    TYPE_WORK,
    /***
     * 其他
     */
    TYPE_OTHER
}
