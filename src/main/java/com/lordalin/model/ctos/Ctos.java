/*
 * Root object of the CTO JSON. @SerializedName maps the "?xml" key, which is not a valid Java
 * name, to the Xml field, and maps "elementos" to the list wrapper.
 */
package com.lordalin.model.ctos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ctos {

	@SerializedName("?xml")
	@Expose
	private Xml Xml;

	@SerializedName("elementos")
	@Expose
	private Elementos elementos;

	public Xml getXml() {
		return Xml;
	}

	public void setXml(Xml xml) {
		Xml = xml;
	}

	public Elementos getElementos() {
		return elementos;
	}

	public void setElementos(Elementos elementos) {
		this.elementos = elementos;
	}

}
