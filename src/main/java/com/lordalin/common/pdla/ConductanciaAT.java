package com.lordalin.common.pdla;

import com.google.gson.annotations.Expose;

/**
 * Unit and value pair. valor1 stays null when absent, and valor1Specified is set separately, never
 * computed from it.
 */
public class ConductanciaAT {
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
