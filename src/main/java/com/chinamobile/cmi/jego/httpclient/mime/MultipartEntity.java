/*
 * Builds a multipart/form-data request body from named parts, kept in two parallel lists in the
 * order they were added. writeTo emits each part's head, its bytes and a CRLF, then the closing
 * boundary. getContentLength computes the same byte count without writing anything, and getContent
 * buffers one full write in memory.
 */
package com.chinamobile.cmi.jego.httpclient.mime;

import com.chinamobile.cmi.jego.httpclient.mime.content.ContentBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data entity: each part is written after a boundary line
 * with its Content-Disposition (form name and file name), Content-Type and
 * Content-Transfer-Encoding headers, followed by its bytes.
 */
public class MultipartEntity extends AbstractHttpEntity {
    private static final String CRLF = "\r\n";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Random for each entity: 32 hex characters once the dashes are removed. The same value goes
     * into the Content-Type header and into every boundary line.
     */
    private final String boundary = UUID.randomUUID().toString().replace("-", "");

    private final List<String> names = new ArrayList<String>();

    private final List<ContentBody> bodies = new ArrayList<ContentBody>();

    public MultipartEntity() {
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    /**
     * Adds a form part with the given name.
     */
    public void addPart(final String name, final ContentBody body) {
        names.add(name);
        bodies.add(body);
    }

    /** The boundary line and headers that open part i. */
    private byte[] partHead(int i) {
        ContentBody body = bodies.get(i);
        StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF);
        head.append("Content-Disposition: form-data; name=\"").append(names.get(i))
                .append("\"; filename=\"").append(body.getFilename()).append('"').append(CRLF);
        head.append("Content-Type: ").append(body.getMimeType()).append(CRLF);
        head.append("Content-Transfer-Encoding: ").append(body.getTransferEncoding()).append(CRLF);
        // Encoded as UTF-8 bytes, so getContentLength counts bytes rather than characters when a
        // name or file name is not ASCII.
        return head.append(CRLF).toString().getBytes(UTF_8);
    }

    private byte[] closing() {
        return ("--" + boundary + "--" + CRLF).getBytes(UTF_8);
    }

    public boolean isRepeatable() {
        return true;
    }

    public boolean isStreaming() {
        return false;
    }

    public long getContentLength() {
        // Must match exactly what writeTo emits. That is each part's head, its body length and a
        // 2-byte CRLF, plus the closing line of 38 bytes: two dashes, 32 boundary characters, two
        // dashes and CRLF. This holds only while every body writes as many bytes as its
        // getContentLength reports.
        long length = closing().length;
        for (int i = 0; i < bodies.size(); i++) {
            length += partHead(i).length + bodies.get(i).getContentLength() + CRLF.length();
        }
        return length;
    }

    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    public void writeTo(final OutputStream out) throws IOException {
        for (int i = 0; i < bodies.size(); i++) {
            out.write(partHead(i));
            bodies.get(i).writeTo(out);
            out.write(CRLF.getBytes(UTF_8));
        }
        out.write(closing());
        out.flush();
    }
}
