/*
 * A MIME body backed by a file on disk. Its name defaults to the file's own name, and its content
 * is streamed from the file each time writeTo is called, while the length is read from the file at
 * each call.
 */
package com.qihoo.mime;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBody extends AbstractMimeBody{

    private final File file;
    private final String fileName;
    private final String description;

    public FileBody(final File file, final String filename, 
            final String mimeType, final String charset) {
        super(mimeType);
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        this.file = file;
        if (filename != null) { 
            this.fileName = filename;
        } else {
            // When no filename is given, the last component of the file's path is used, so
            // "/tmp/a.png" gives "a.png".
            this.fileName = file.getName();
        }
        // getDescription returns this charset argument, or null when the two-argument constructor
        // is used.
        this.description = charset;
    }

    public FileBody(final File file, 
                final String mimeType, final String charset) {
        this(file, null, mimeType, charset);
    }

    public FileBody(final File file, final String mimeType) {
        this(file, mimeType,null);
    }

    @Override
    public void writeTo(final OutputStream out) {
        // Copies the file in 4096-byte chunks and flushes the output. The input is closed in the
        // finally block even when a write fails, and the output stream is left open for the
        // caller.
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream in;
        try {
        	in = new FileInputStream(this.file);
			try {
				byte[] tmp = new byte[4096];
				int l;
				while ((l = in.read(tmp)) != -1) {
					out.write(tmp, 0, l);
				}
				out.flush();
			} finally {
				in.close();
			}
		} catch (Throwable e) {
			// Any failure, including a checked IOException from opening or reading the file,
			// propagates unchanged without being declared.
			rethrow(e);
		}
    }

    @Override
    public String getTransferEncoding() {
        return  "binary"; 
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public long getContentLength() {
        // The length is read from the file on each call, and File.length returns 0 for a file that
        // does not exist.
        return this.file.length();
    }

    @Override
    public String getFilename() {
        return this.fileName;
    }
    
    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    	throw (T) t;
    }
}
