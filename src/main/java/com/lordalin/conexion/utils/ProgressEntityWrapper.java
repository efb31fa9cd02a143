/*
 * Decorates an Apache HttpClient entity so that, when its body is written, the bytes pass through
 * a CountingOutputStream. That stream reports percentage progress against the entity's own content
 * length. HttpEntityWrapper delegates everything else to the wrapped entity.
 */
package com.lordalin.conexion.utils;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressEntityWrapper extends HttpEntityWrapper {

    private ProgressListener listener;

    /**
     * Interface ProgressListener.
     *
     */
    public interface ProgressListener {

        /**
         * Receives a percentage: bytes written so far divided by the content length, times 100.
         */
        void progress(float progress);
    }
    
    /**
     * Constructor for ProgressEntityWrapper.
     */
    public ProgressEntityWrapper(final HttpEntity wrapped, final ProgressListener listener) {
        super(wrapped);
        this.listener = listener;
    }

    public void writeTo(final OutputStream out) throws IOException {
            // A new counter is made on each call, so writing the entity again restarts progress at
            // zero.
            super.writeTo(new CountingOutputStream(out, this.listener, this.getContentLength()));
        
    }
    
}
