/*
 * Web address kinds; Web stores and reads them by their ordinal.
 */
package com.chinamobile.cmi.jego.bean.contact;

import java.io.Serializable;

/**
 * Web Type
 * 
 */
public enum WebType implements Serializable {

    Home, Company, Private, FTP, Blog, Other
}
