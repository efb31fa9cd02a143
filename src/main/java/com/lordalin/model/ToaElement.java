/*
 * Plain data holder for one route activity, with a private field plus getter and setter for each
 * value. It covers the status, route position, customer contact and address, coordinates, line
 * identifiers and notes. The eight static strings list the status values that callers can compare
 * getAstatus against.
 */
package com.lordalin.model;

public class ToaElement {

	/**
	 * setAstatus does not check its argument against these values, so any string or null can be
	 * stored. Comparisons must use equals.
	 */
	public static String ASTATUS_PENDIENTE = "pending";
	public static String ASTATUS_COMPLETO = "complete";
	public static String ASTATUS_SUSPENDIDA = "suspended";
	public static String ASTATUS_NO_AGENDADA = "notscheduled";
	public static String ASTATUS_INICIADO = "started";
	public static String ASTATUS_CANCELADO = "cancelled";
	public static String ASTATUS_BORRADO = "deleted";
	public static String ASTATUS_NO_REALIZADO = "notdone";

	private String astatus;
	/**
	 * This is an int, so it reads 0 until set, while the unset string fields read null.
	 */
	private int position_in_route;
	private String custumer_number;
	private String cname;
	private String cphone;
	private String ccell;
	private String caddress;
	private String ccity;
	private String cstate;
	/**
	 * Coordinates are kept as strings, so any numeric parsing happens in the caller, and an unset
	 * value is null.
	 */
	private String acoord_x;
	private String acoord_y;

	private String codigo_actuacion;
	private String cable;
	private String par_pri;

	private String armario;
	private String par_sec;

	private String observ;
	private String reitero;

	/**
	 * Getters and setters pass values through unchanged, with no trimming or checks.
	 */
	public String getAstatus() {
		return astatus;
	}

	public void setAstatus(String astatus) {
		this.astatus = astatus;
	}

	public int getPosition_in_route() {
		return position_in_route;
	}

	/**
	 * Any int is accepted, including negative values, and nothing here keeps positions unique
	 * across elements.
	 */
	public void setPosition_in_route(int position_in_route) {
		this.position_in_route = position_in_route;
	}

	public String getCustumer_number() {
		return custumer_number;
	}

	public void setCustumer_number(String custumer_number) {
		this.custumer_number = custumer_number;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCphone() {
		return cphone;
	}

	public void setCphone(String cphone) {
		this.cphone = cphone;
	}

	public String getCcell() {
		return ccell;
	}

	public void setCcell(String ccell) {
		this.ccell = ccell;
	}

	public String getCaddress() {
		return caddress;
	}

	public void setCaddress(String caddress) {
		this.caddress = caddress;
	}

	public String getCcity() {
		return ccity;
	}

	public void setCcity(String ccity) {
		this.ccity = ccity;
	}

	public String getCstate() {
		return cstate;
	}

	public void setCstate(String cstate) {
		this.cstate = cstate;
	}

	public String getAcoord_x() {
		return acoord_x;
	}

	public void setAcoord_x(String acoord_x) {
		this.acoord_x = acoord_x;
	}

	public String getAcoord_y() {
		return acoord_y;
	}

	public void setAcoord_y(String acoord_y) {
		this.acoord_y = acoord_y;
	}

	public String getObserv() {
		return observ;
	}

	public void setObserv(String observ) {
		this.observ = observ;
	}

	public String getCodigo_actuacion() {
		return codigo_actuacion;
	}

	public void setCodigo_actuacion(String codigo_actuacion) {
		this.codigo_actuacion = codigo_actuacion;
	}

	public String getCable() {
		return cable;
	}

	public void setCable(String cable) {
		this.cable = cable;
	}

	public String getPar_pri() {
		return par_pri;
	}

	public void setPar_pri(String par_pri) {
		this.par_pri = par_pri;
	}

	public String getArmario() {
		return armario;
	}

	public void setArmario(String armario) {
		this.armario = armario;
	}

	public String getPar_sec() {
		return par_sec;
	}

	public void setPar_sec(String par_sec) {
		this.par_sec = par_sec;
	}

	public String getReitero() {
		return reitero;
	}

	public void setReitero(String reitero) {
		this.reitero = reitero;
	}

}
