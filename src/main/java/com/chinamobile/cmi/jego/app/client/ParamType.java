package com.chinamobile.cmi.jego.app.client;

/**
 * Represent the type of params for jego.
 * 
 */
public enum ParamType
{
    /** Rcs Module */
    RCS_MODULE,
    /** Country Code */
    COUNTRY_CODE
}
