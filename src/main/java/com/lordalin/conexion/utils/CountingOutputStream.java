/*
 * Wraps an output stream and, after each write reaches the wrapped stream, adds the byte count to
 * a running total and reports it as a percentage of an expected total to a
 * ProgressEntityWrapper.ProgressListener. ProgressEntityWrapper creates it with the entity's
 * content length as that total.
 */
package com.lordalin.conexion.utils;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {

    private ProgressEntityWrapper.ProgressListener listener;
    private long bytesWritten;
    private long totalBytes;

    /**
     * Constructor for CountingOutputStream.
     */
    public CountingOutputStream(final OutputStream out, final ProgressEntityWrapper.ProgressListener listener, long totalBytes) {
        super(out);
        this.listener = listener;
        this.bytesWritten = 0;
        Log.i("CountingOutputStream"," totalBytes "+totalBytes);
        this.totalBytes = totalBytes;
    }

    /**
     * Overrides the bulk write so a whole buffer goes to the wrapped stream in one call and is
     * counted once. Without it, FilterOutputStream would forward the buffer byte by byte through
     * write(int).
     */
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        Log.i("CountingOutputStream"," write(byte[] b "+len);
        this.bytesWritten += len;
        listener.progress(getProgress());
    }

    public void write(int b) throws IOException {
        out.write(b);
        Log.i("CountingOutputStream"," write(int b "+b);
        this.bytesWritten++;
        listener.progress(getProgress());
    }

	private float getProgress() {
		// Float division, so 512 of 2048 bytes gives 25.0. A totalBytes of zero gives a non-finite
		// value.
		return (float)bytesWritten/ totalBytes *  100;
	
	}
}
