package com.chinamobile.cmi.jego.httpclient.mime.content;

/**
 * Describes the content of a body part: its MIME type, transfer encoding and
 * length.
 */
public interface ContentDescriptor {
    /** The MIME type of the content, e.g. "application/octet-stream". */
    String getMimeType();
    /** The Content-Transfer-Encoding of the content, e.g. "binary". */
    String getTransferEncoding();
    /** The length of the content in bytes. */
    long getContentLength();
}
