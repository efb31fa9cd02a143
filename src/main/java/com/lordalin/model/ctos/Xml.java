/*
 * Holds the "@version" and "@encoding" keys of the "?xml" object. Names starting with @ cannot be
 * Java fields, so @SerializedName maps them to Version and Encoding.
 */
package com.lordalin.model.ctos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Xml {

	@SerializedName("@version")
	@Expose
	private String Version;
	@SerializedName("@encoding")
	@Expose
	private String Encoding;

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getEncoding() {
		return Encoding;
	}

	public void setEncoding(String encoding) {
		Encoding = encoding;
	}

}
