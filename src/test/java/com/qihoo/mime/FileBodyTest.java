/*
 * Writes a 10000-byte file through FileBody and checks that writeTo copies every byte and that the
 * length, file name, MIME type and "binary" encoding come back as given.
 */
package com.qihoo.mime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBodyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheWholeFileWithItsLengthAndName() throws Exception {
        File file = tmp.newFile("avatar.png");
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps values past 127, so bytes cycle through all 256 values and a dropped
            // or reordered chunk would change the output.
            data[i] = (byte) i;
        }
        Files.write(file.toPath(), data);

        MimeBody body = new FileBody(file, "head.png", "image/png", "utf-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);

        assertArrayEquals(data, out.toByteArray());
        assertEquals(10000, body.getContentLength());
        assertEquals("head.png", body.getFilename());
        assertEquals("image/png", body.getMimeType());
        assertEquals("binary", body.getTransferEncoding());
        // The two-argument constructor falls back to the file's own name.
        assertEquals("avatar.png", new FileBody(file, "image/png").getFilename());
    }
}
