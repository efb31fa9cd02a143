/*
 * Plain data holder with eleven string fields, each with a getter and setter and no other logic.
 * Every field carries @Expose but no @SerializedName. A Gson built with
 * excludeFieldsWithoutExposeAnnotation therefore includes all of them and uses the field names as
 * written, such as dslamFabricante, as JSON keys.
 */
package com.lordalin.model;

import com.google.gson.annotations.Expose;

/**
 * Clase que sirve como pojo para almacenar los datos de red.
 */
public class DatosRed {
	/**
	 * No field has an initializer, so a key missing from the JSON leaves its field null.
	 */
	@Expose
	private String ani;
	@Expose
	private String blockAdsl;
	@Expose
	private String blockPots;
	@Expose
	private String dslamFabricante;
	@Expose
	private String dslamModelo;
	@Expose
	private String dslamNombre;
	@Expose
	private String estadoPuerto;
	@Expose
	private String port;
	@Expose
	private String posAdsl;
	@Expose
	private String posPots;
	@Expose
	private String tipoAcceso;
	
	
	public String getAni() {
		return ani;
	}
	/**
	 * Setters store the argument as given and accept null or empty strings without checks.
	 */
	public void setAni(String ani) {
		this.ani = ani;
	}
	public String getBlockAdsl() {
		return blockAdsl;
	}
	public void setBlockAdsl(String blockAdsl) {
		this.blockAdsl = blockAdsl;
	}
	public String getBlockPots() {
		return blockPots;
	}
	public void setBlockPots(String blockPots) {
		this.blockPots = blockPots;
	}
	public String getDslamFabricante() {
		return dslamFabricante;
	}
	public void setDslamFabricante(String dslamFabricante) {
		this.dslamFabricante = dslamFabricante;
	}
	public String getDslamModelo() {
		return dslamModelo;
	}
	public void setDslamModelo(String dslamModelo) {
		this.dslamModelo = dslamModelo;
	}
	public String getDslamNombre() {
		return dslamNombre;
	}
	public void setDslamNombre(String dslamNombre) {
		this.dslamNombre = dslamNombre;
	}
	public String getEstadoPuerto() {
		return estadoPuerto;
	}
	public void setEstadoPuerto(String estadoPuerto) {
		this.estadoPuerto = estadoPuerto;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getPosAdsl() {
		return posAdsl;
	}
	public void setPosAdsl(String posAdsl) {
		this.posAdsl = posAdsl;
	}
	public String getPosPots() {
		return posPots;
	}
	public void setPosPots(String posPots) {
		this.posPots = posPots;
	}
	public String getTipoAcceso() {
		return tipoAcceso;
	}
	public void setTipoAcceso(String tipoAcceso) {
		this.tipoAcceso = tipoAcceso;
	}
	
}
