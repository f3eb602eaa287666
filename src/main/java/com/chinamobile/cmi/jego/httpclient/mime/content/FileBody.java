/*
 * Supplies a file's name and bytes to a multipart part, reading the file afresh on each write.
 */
package com.chinamobile.cmi.jego.httpclient.mime.content;

import com.chinamobile.cmi.jego.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A body part holding the bytes of a file, sent as binary octet-stream.
 */
public class FileBody implements ContentBody {
    private final File file;

    public FileBody(final File file) {
        this.file = file;
    }

    public String getFilename() {
        return file.getName();
    }

    public void writeTo(final OutputStream out) throws IOException {
        // A new stream on each call lets the entity be written more than once. The stream is
        // closed even when copying fails.
        InputStream in = new FileInputStream(file);
        try {
            FileUtils.pipe(in, out);
        } finally {
            in.close();
        }
    }

    public String getMimeType() {
        return "application/octet-stream";
    }

    public String getTransferEncoding() {
        return "binary";
    }

    public long getContentLength() {
        // Read at call time, so the file must not change between measuring and writing. A missing
        // file gives 0.
        return file.length();
    }
}
