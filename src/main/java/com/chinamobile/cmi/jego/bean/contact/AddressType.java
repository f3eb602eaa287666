/*
 * Address kinds, stored by ordinal in TYPE: Home 0, Office 1, Other 2.
 */
package com.chinamobile.cmi.jego.bean.contact;

import java.io.Serializable;

public enum AddressType implements Serializable {
    Home, Office, Other
}
