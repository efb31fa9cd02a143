/*
 * Forwards every write to a wrapped stream and, after each one, passes the running byte total to a
 * WriteListener. flush and close go straight through. StringEntityWithPB installs it around the
 * stream that an entity body is written to.
 */
package com.lordalin.conexion.utils;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamProgress extends OutputStream {

	public interface WriteListener {
		public void registerWrite(long nBytesWritten);
	}
	
	private final OutputStream out;
	private final WriteListener listener;
	private long bytesWritten = 0;
	
	public OutputStreamProgress(OutputStream out, WriteListener listener) {
		this.out = out;
		this.listener = listener;
	}

	@Override
	public void write(int oneByte) throws IOException {
		out.write(oneByte);
		bytesWritten++;
		// The listener gets the cumulative count, not the size of this write: writing 100 bytes
		// and then 50 reports 100 and then 150.
		listener.registerWrite(bytesWritten);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		out.write(buffer);
		bytesWritten += buffer.length;
		listener.registerWrite(bytesWritten);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		// Only count is added, so a write of bytes 10 to 29 of a larger buffer adds 20.
		out.write(buffer, offset, count);
		bytesWritten += count;
		listener.registerWrite(bytesWritten);
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
