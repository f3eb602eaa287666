package com.chinamobile.cmi.jego.httpclient.mime;

/**
 * Types of multipart entities.
 */
public enum HttpMultipartMode {
    /** A strict multipart entity. */
    STRICT,
    /** A type of multipart entity for browser-compatible form submission. */
    BROWSER_COMPATIBLE
}
