package com.lordalin.common.pdla;

import com.google.gson.annotations.Expose;

/**
 * Unit text plus value read by Gson. valor1Specified is stored apart and never derived from valor1
 * here.
 */
public class CircLineaAT {
	@Expose
	private String unidad;
	@Expose
	private Double valor1;
	@Expose
	private Boolean valor1Specified;

	public String getUnidad() {
		return unidad;
	}

	public void setUnidad(String unidad) {
		this.unidad = unidad;
	}

	public Double getValor1() {
		return valor1;
	}

	public void setValor1(Double valor1) {
		this.valor1 = valor1;
	}

	public Boolean getValor1Specified() {
		return valor1Specified;
	}

	public void setValor1Specified(Boolean valor1Specified) {
		this.valor1Specified = valor1Specified;
	}
}
