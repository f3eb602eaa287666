package com.chinamobile.cmi.jego.httpclient.mime.content;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents a body containing data such as a file or a string, which can be
 * written to an output stream.
 */
public interface ContentBody extends ContentDescriptor {
    String getFilename();
    /**
     * Streams the body bytes to out. I/O failures propagate as IOException.
     */
    void writeTo(final OutputStream out) throws IOException;
}
