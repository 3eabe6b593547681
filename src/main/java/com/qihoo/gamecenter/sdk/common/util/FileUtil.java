/*
 * Reads or writes a whole file as text in a given charset, and deletes files.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class FileUtil {

    public static String readText(File file, String charset) throws IOException {
        // Reads the entire file into memory; an unknown charset name throws
        // UnsupportedEncodingException.
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    public static void writeText(File file, String text, String charset) throws IOException {
        File parent = file.getParentFile();
        // Creates missing parent directories first; if they cannot be made, opening the stream
        // throws FileNotFoundException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Truncates any existing file before writing.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(charset));
        }
    }

    public static boolean delete(File file) {
        return file.delete();
    }
}
