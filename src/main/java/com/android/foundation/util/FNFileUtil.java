/*
 * Moves bytes between assets, files and streams. assetFileToObject parses a bundled JSON file with
 * gson, and compressAndRead streams a file through gzip, using writeToStream as the copy loop.
 */
package com.android.foundation.util;

import android.util.Base64;

import com.android.foundation.FNApplicationHelper;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * File and stream helpers.
 */
public final class FNFileUtil {

    private FNFileUtil() {
    }

    /**
     * Reads a JSON file from the app's assets into an object of the given type. A missing or
     * unreadable file gives null.
     */
    public static <T> T assetFileToObject(String fileName, Type type) {
        try (InputStream is = FNApplicationHelper.application().getAssets().open(fileName);
             Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            // Only IOException is caught here; JSON that gson cannot read into the type leaves as
            // gson's runtime exception.
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the file at filePath and gzips its bytes. With base64Encode the result is the gzip
     * data as a Base64 string (for a JSON body), otherwise the gzip bytes themselves.
     */
    public static Object compressAndRead(String filePath, boolean base64Encode) throws IOException {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(filePath);
             GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
            // closeStreams is false because the try-with-resources closes both streams.
            writeToStream(in, gzip, false);
        }
        // The bytes are read only after the try block: closing the GZIPOutputStream writes the
        // gzip trailer, so bytes taken inside the block would lack it.
        byte[] bytes = compressed.toByteArray();
        // NO_WRAP keeps the Base64 text on one line, with no inserted newlines.
        return base64Encode ? Base64.encodeToString(bytes, Base64.NO_WRAP) : bytes;
    }

    /**
     * Copies everything from in to out, then flushes out. With closeStreams both streams are
     * closed afterwards, also when the copy fails.
     */
    public static void writeToStream(InputStream in, OutputStream out, boolean closeStreams) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Writes only the count actually read, in chunks of up to 8192 bytes.
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            if (closeStreams) {
                // The nested try makes sure out is closed even when closing in throws.
                try {
                    in.close();
                } finally {
                    out.close();
                }
            }
        }
    }
}
