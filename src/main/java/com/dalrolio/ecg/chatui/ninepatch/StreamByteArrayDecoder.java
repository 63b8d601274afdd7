/*
 * Reads a whole file or input stream into one byte array, copying through a buffer borrowed from
 * Glide's ByteArrayPool. The buffer goes back to the pool and the source stream is closed on every
 * path, so callers hand over ownership of the stream.
 */
package com.dalrolio.ecg.chatui.ninepatch;

import android.util.Log;

import com.bumptech.glide.util.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamByteArrayDecoder {
    private static final String TAG = "StreamByteArrayDecoder";

    public byte[] decode(File data) throws Exception {
        return decode(new FileInputStream(data));
    }

    public byte[] decode(InputStream source) throws Exception {
        byte[] buffer = ByteArrayPool.get().getBytes();
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int len;
            while ((len = source.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            // The IOException is logged, then rethrown unchanged, so callers still see the
            // failure.
            Log.d(TAG, "Failed to decode data from the InputStream", e);
            throw e;
        } finally {
            ByteArrayPool.get().releaseBytes(buffer);
            if (source != null) {
                source.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
    }
}
