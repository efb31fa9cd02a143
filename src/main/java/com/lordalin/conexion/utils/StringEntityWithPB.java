/*
 * A StringEntity whose writeTo sends the body through an OutputStreamProgress. A WriteListener set
 * with setListener hears the running byte count while the string is written.
 */
package com.lordalin.conexion.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class StringEntityWithPB extends StringEntity {
	
	private OutputStreamProgress.WriteListener listener;
	private OutputStreamProgress osp;
	
	/**
	 * Constructor for StringEntityWithPB.
	 */
	public StringEntityWithPB(String s) throws UnsupportedEncodingException {
		super(s);
	}

	/**
	 * Call this before writeTo, because OutputStreamProgress calls the listener on every write.
	 */
	public void setListener(OutputStreamProgress.WriteListener listener) {
		this.listener = listener;
	}

	public void writeTo(OutputStream outstream) throws IOException {
		// A fresh wrapper on each writeTo restarts the count at zero.
		osp = new OutputStreamProgress(outstream, listener);
		super.writeTo(osp); 
	}
}
