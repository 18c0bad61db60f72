/*
 * Wraps a response body so that every byte the caller reads is counted. On release it writes one
 * line under the "CreativeInfoManager" tag with the URL, the connection's content type and that
 * count. setConnection has to come before release, since release reads the content type from the
 * connection and then drops it.
 */
package com.safedk.android.internal;

import com.safedk.android.utils.Logger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Passes a response body through unchanged and counts the bytes that the caller reads.
 */
public class StreamInterceptor extends FilterInputStream {

    private final String url;
    private long bytesRead;
    private HttpURLConnection connection;

    public StreamInterceptor(String url, InputStream in) {
        super(in);
        this.url = url;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // A result of -1 marks the end of the stream and is not counted.
        if (b >= 0) {
            bytesRead++;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = super.read(buffer, offset, length);
        // The result n is -1 at the end of the stream and 0 for a zero-length request, and neither
        // adds to the count; five single-byte reads or one read of 5 both give 5.
        if (n > 0) {
            bytesRead += n;
        }
        return n;
    }

    /** Follows the connection that this stream came from. */
    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    /** Releases the connection, reporting what was read. */
    public void release() {
        Logger.d("CreativeInfoManager", "response released: " + url + ", content type " + connection.getContentType() + ", " + bytesRead + " bytes read");
        connection = null;
    }
}
