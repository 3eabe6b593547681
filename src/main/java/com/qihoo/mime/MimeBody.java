/*
 * Describes a MIME part: its type, transfer encoding, description, length and file name, and how
 * to write its bytes.
 */
package com.qihoo.mime;

import java.io.OutputStream;

public interface MimeBody {

    String getMimeType();

    void writeTo(OutputStream out);

    String getTransferEncoding();

    String getDescription();

    long getContentLength();

    String getFilename();
}
