/*
 * Pairs a serial and an IMEI as public strings, and toString prints both in brackets.
 */
package com.lordalin.model;

public class SmsObj {

	public String serial;
	public String imei;

	public SmsObj(String serial, String imei) {
		this.serial = serial;
		this.imei = imei;
	}

	@Override
	public String toString() {
		return "SmsObj [serial=" + serial + ", imei=" + imei + "]";
	}

}
