/*
 * Carries one result record as a mutable bean whose fields all carry Gson's @Expose, so a Gson
 * built with excludeFieldsWithoutExposeAnnotation reads and writes every one of them, under the
 * field names unless a naming policy changes that. Data comes in through the setters or through
 * Gson's reflective field access, which bypasses the setters, and goes out through the getters.
 * Scalar fields sit beside one nested object per measurement, each held by reference with no
 * copying. No field is checked against another; the only derived value is getLargoCable, which
 * turns a missing cable length into NaN.
 */
package com.lordalin.common.pdla;

import com.google.gson.annotations.Expose;

/**
 * No constructor is declared, so Java supplies a public no-argument one and every field starts
 * null until it is set.
 */
public class IPDLA {
	/**
	 * The String fields from ani to mensajeResultado are stored verbatim; no setter trims, parses
	 * or rejects empty or null text.
	 */
	@Expose
	private String ani;
	@Expose
	private String aislacion;
	@Expose
	private String aparatos;
	@Expose
	private String coddespacho;
	@Expose
	private String codigoResultado;
	@Expose
	private String condicionLinea;
	@Expose
	private String diagnostico;
	@Expose
	private String diagnosticoAccionUsuario;
	@Expose
	private String diagnosticoColor;
	/**
	 * Typed as Object, so Gson cannot bind it to a class; on deserialization it fills this with
	 * generic JSON values such as maps, lists, strings, Booleans or Doubles.
	 */
	@Expose
	private Object equipo;
	/**
	 * Kept as raw text; nothing here parses it or checks a date format, so any string is accepted.
	 */
	@Expose
	private String fecha;
	/**
	 * Nullable flag kept apart from fecha; setting fecha does not change it, so the two can
	 * disagree unless callers set both.
	 */
	@Expose
	private Boolean fechaSpecified;
	/**
	 * Boxed so an absent value can stay null after deserialization; getLargoCable maps that null
	 * to NaN, while setLargoCable takes only a primitive.
	 */
	@Expose
	private Double largoCable;
	@Expose
	private Boolean largoCableSpecified;
	@Expose
	private String mensajeResultado;
	/**
	 * Each measurement field refers to a separate small object, such as ParasitasAT, that holds a
	 * unit string, a Double value and a flag; any of them stays null when the input omits it.
	 */
	@Expose
	private AislacionAB aislacionAB;
	@Expose
	private AislacionAC aislacionAC;
	@Expose
	private AislacionAT aislacionAT;
	@Expose
	private AislacionBA aislacionBA;
	@Expose
	private AislacionBC aislacionBC;
	@Expose
	private AislacionBT aislacionBT;
	@Expose
	private CapacitanciaAT capacitanciaAT;
	@Expose
	private CapacitanciaBT capacitanciaBT;
	@Expose
	private CapacitanciaCable capacitanciaCable;
	@Expose
	private CapacitanciaMutua capacitanciaMutua;
	@Expose
	private CircLineaAT circLineaAT;
	@Expose
	private CircLineaBT circLineaBT;
	@Expose
	private ConductanciaAB conductanciaAB;
	@Expose
	private ConductanciaAT conductanciaAT;
	@Expose
	private ConductanciaBA conductanciaBA;
	@Expose
	private ConductanciaBT conductanciaBT;
	@Expose
	private CorrienteAB corrienteAB;
	@Expose
	private CorrienteAC corrienteAC;
	@Expose
	private CorrienteAT corrienteAT;
	@Expose
	private CorrienteBA corrienteBA;
	@Expose
	private CorrienteBC corrienteBC;
	@Expose
	private CorrienteBT corrienteBT;
	@Expose
	private ParasitasAT parasitasAT;
	@Expose
	private ParasitasBT parasitasBT;
	@Expose
	private Referencia referencia;
	@Expose
	private SusceptanciaAB susceptanciaAB;
	@Expose
	private SusceptanciaAT susceptanciaAT;
	@Expose
	private SusceptanciaBA susceptanciaBA;
	@Expose
	private SusceptanciaBT susceptanciaBT;
	@Expose
	private VoltajeCAAT voltajeCAAT;
	@Expose
	private VoltajeCABT voltajeCABT;
	@Expose
	private VoltajeCCAB voltajeCCAB;
	@Expose
	private VoltajeCCAT voltajeCCAT;
	@Expose
	private VoltajeCCBA voltajeCCBA;
	@Expose
	private VoltajeCCBT voltajeCCBT;

	public String getAni() {
		return ani;
	}

	public void setAni(String ani) {
		this.ani = ani;
	}

	public String getAislacion() {
		return aislacion;
	}

	public void setAislacion(String aislacion) {
		this.aislacion = aislacion;
	}

	public String getAparatos() {
		return aparatos;
	}

	public void setAparatos(String aparatos) {
		this.aparatos = aparatos;
	}

	public String getCoddespacho() {
		return coddespacho;
	}

	public void setCoddespacho(String coddespacho) {
		this.coddespacho = coddespacho;
	}

	public String getCodigoResultado() {
		return codigoResultado;
	}

	public void setCodigoResultado(String codigoResultado) {
		this.codigoResultado = codigoResultado;
	}

	public String getCondicionLinea() {
		return condicionLinea;
	}

	public void setCondicionLinea(String condicionLinea) {
		this.condicionLinea = condicionLinea;
	}

	public String getDiagnostico() {
		return diagnostico;
	}

	public void setDiagnostico(String diagnostico) {
		this.diagnostico = diagnostico;
	}

	public String getDiagnosticoAccionUsuario() {
		return diagnosticoAccionUsuario;
	}

	public void setDiagnosticoAccionUsuario(String diagnosticoAccionUsuario) {
		this.diagnosticoAccionUsuario = diagnosticoAccionUsuario;
	}

	public String getDiagnosticoColor() {
		return diagnosticoColor;
	}

	public void setDiagnosticoColor(String diagnosticoColor) {
		this.diagnosticoColor = diagnosticoColor;
	}

	/**
	 * Returns whatever runtime object was stored, so callers must check its type before casting.
	 */
	public Object getEquipo() {
		return equipo;
	}

	public void setEquipo(Object equipo) {
		this.equipo = equipo;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	/**
	 * Returns the boxed flag, so assigning a null result to a boolean throws NullPointerException.
	 */
	public Boolean getFechaSpecified() {
		return fechaSpecified;
	}

	public void setFechaSpecified(Boolean fechaSpecified) {
		this.fechaSpecified = fechaSpecified;
	}

	/**
	 * Unboxes the stored length and returns NaN when it is null: with 12.5 stored it returns 12.5,
	 * and with nothing stored it returns NaN. NaN never equals itself, so callers must test with
	 * Double.isNaN rather than ==.
	 */
	public double getLargoCable() {
		return largoCable != null ? largoCable : Double.NaN;
	}

	/**
	 * Autoboxes the primitive, so this setter can never put the field back to null. Passing NaN
	 * stores NaN, which the getter then reports the same way as a missing value.
	 * largoCableSpecified is left unchanged.
	 */
	public void setLargoCable(double largoCable) {
		this.largoCable = largoCable;
	}

	/**
	 * Not tied to largoCable: it can be true while the length reads as NaN, or null while a length
	 * is stored.
	 */
	public Boolean getLargoCableSpecified() {
		return largoCableSpecified;
	}

	public void setLargoCableSpecified(Boolean largoCableSpecified) {
		this.largoCableSpecified = largoCableSpecified;
	}

	public String getMensajeResultado() {
		return mensajeResultado;
	}

	public void setMensajeResultado(String mensajeResultado) {
		this.mensajeResultado = mensajeResultado;
	}
	
	/**
	 * Like every measurement getter below, this returns the stored instance itself, so changes
	 * made through the result show up in this object and in its serialized form.
	 */
	public AislacionAB getAislacionAB() {
		return aislacionAB;
	}

	/**
	 * Like the other measurement setters, this accepts null and keeps the caller's reference, so
	 * later changes to the passed object are visible here.
	 */
	public void setAislacionAB(AislacionAB aislacionAB) {
		this.aislacionAB = aislacionAB;
	}

	public AislacionAC getAislacionAC() {
		return aislacionAC;
	}

	public void setAislacionAC(AislacionAC aislacionAC) {
		this.aislacionAC = aislacionAC;
	}

	public AislacionAT getAislacionAT() {
		return aislacionAT;
	}

	public void setAislacionAT(AislacionAT aislacionAT) {
		this.aislacionAT = aislacionAT;
	}

	public AislacionBA getAislacionBA() {
		return aislacionBA;
	}

	public void setAislacionBA(AislacionBA aislacionBA) {
		this.aislacionBA = aislacionBA;
	}

	public AislacionBC getAislacionBC() {
		return aislacionBC;
	}

	public void setAislacionBC(AislacionBC aislacionBC) {
		this.aislacionBC = aislacionBC;
	}

	public AislacionBT getAislacionBT() {
		return aislacionBT;
	}

	public void setAislacionBT(AislacionBT aislacionBT) {
		this.aislacionBT = aislacionBT;
	}

	public CapacitanciaAT getCapacitanciaAT() {
		return capacitanciaAT;
	}

	public void setCapacitanciaAT(CapacitanciaAT capacitanciaAT) {
		this.capacitanciaAT = capacitanciaAT;
	}

	public CapacitanciaBT getCapacitanciaBT() {
		return capacitanciaBT;
	}

	public void setCapacitanciaBT(CapacitanciaBT capacitanciaBT) {
		this.capacitanciaBT = capacitanciaBT;
	}

	public CapacitanciaCable getCapacitanciaCable() {
		return capacitanciaCable;
	}

	public void setCapacitanciaCable(CapacitanciaCable capacitanciaCable) {
		this.capacitanciaCable = capacitanciaCable;
	}

	public CapacitanciaMutua getCapacitanciaMutua() {
		return capacitanciaMutua;
	}

	public void setCapacitanciaMutua(CapacitanciaMutua capacitanciaMutua) {
		this.capacitanciaMutua = capacitanciaMutua;
	}

	public CircLineaAT getCircLineaAT() {
		return circLineaAT;
	}

	public void setCircLineaAT(CircLineaAT circLineaAT) {
		this.circLineaAT = circLineaAT;
	}

	public CircLineaBT getCircLineaBT() {
		return circLineaBT;
	}

	public void setCircLineaBT(CircLineaBT circLineaBT) {
		this.circLineaBT = circLineaBT;
	}

	public ConductanciaAB getConductanciaAB() {
		return conductanciaAB;
	}

	public void setConductanciaAB(ConductanciaAB conductanciaAB) {
		this.conductanciaAB = conductanciaAB;
	}

	public ConductanciaAT getConductanciaAT() {
		return conductanciaAT;
	}

	public void setConductanciaAT(ConductanciaAT conductanciaAT) {
		this.conductanciaAT = conductanciaAT;
	}

	public ConductanciaBA getConductanciaBA() {
		return conductanciaBA;
	}

	public void setConductanciaBA(ConductanciaBA conductanciaBA) {
		this.conductanciaBA = conductanciaBA;
	}

	public ConductanciaBT getConductanciaBT() {
		return conductanciaBT;
	}

	public void setConductanciaBT(ConductanciaBT conductanciaBT) {
		this.conductanciaBT = conductanciaBT;
	}

	public CorrienteAB getCorrienteAB() {
		return corrienteAB;
	}

	public void setCorrienteAB(CorrienteAB corrienteAB) {
		this.corrienteAB = corrienteAB;
	}

	public CorrienteAC getCorrienteAC() {
		return corrienteAC;
	}

	public void setCorrienteAC(CorrienteAC corrienteAC) {
		this.corrienteAC = corrienteAC;
	}

	public CorrienteAT getCorrienteAT() {
		return corrienteAT;
	}

	public void setCorrienteAT(CorrienteAT corrienteAT) {
		this.corrienteAT = corrienteAT;
	}

	public CorrienteBA getCorrienteBA() {
		return corrienteBA;
	}

	public void setCorrienteBA(CorrienteBA corrienteBA) {
		this.corrienteBA = corrienteBA;
	}

	public CorrienteBC getCorrienteBC() {
		return corrienteBC;
	}

	public void setCorrienteBC(CorrienteBC corrienteBC) {
		this.corrienteBC = corrienteBC;
	}

	public CorrienteBT getCorrienteBT() {
		return corrienteBT;
	}

	public void setCorrienteBT(CorrienteBT corrienteBT) {
		this.corrienteBT = corrienteBT;
	}

	public ParasitasAT getParasitasAT() {
		return parasitasAT;
	}

	public void setParasitasAT(ParasitasAT parasitasAT) {
		this.parasitasAT = parasitasAT;
	}

	public ParasitasBT getParasitasBT() {
		return parasitasBT;
	}

	public void setParasitasBT(ParasitasBT parasitasBT) {
		this.parasitasBT = parasitasBT;
	}

	/**
	 * Same shape as the measurement objects shown here: a unit string, a Double value and a flag.
	 */
	public Referencia getReferencia() {
		return referencia;
	}

	public void setReferencia(Referencia referencia) {
		this.referencia = referencia;
	}

	public SusceptanciaAB getSusceptanciaAB() {
		return susceptanciaAB;
	}

	public void setSusceptanciaAB(SusceptanciaAB susceptanciaAB) {
		this.susceptanciaAB = susceptanciaAB;
	}

	public SusceptanciaAT getSusceptanciaAT() {
		return susceptanciaAT;
	}

	public void setSusceptanciaAT(SusceptanciaAT susceptanciaAT) {
		this.susceptanciaAT = susceptanciaAT;
	}

	public SusceptanciaBA getSusceptanciaBA() {
		return susceptanciaBA;
	}

	public void setSusceptanciaBA(SusceptanciaBA susceptanciaBA) {
		this.susceptanciaBA = susceptanciaBA;
	}

	public SusceptanciaBT getSusceptanciaBT() {
		return susceptanciaBT;
	}

	public void setSusceptanciaBT(SusceptanciaBT susceptanciaBT) {
		this.susceptanciaBT = susceptanciaBT;
	}

	public VoltajeCAAT getVoltajeCAAT() {
		return voltajeCAAT;
	}

	public void setVoltajeCAAT(VoltajeCAAT voltajeCAAT) {
		this.voltajeCAAT = voltajeCAAT;
	}

	public VoltajeCABT getVoltajeCABT() {
		return voltajeCABT;
	}

	public void setVoltajeCABT(VoltajeCABT voltajeCABT) {
		this.voltajeCABT = voltajeCABT;
	}

	public VoltajeCCAB getVoltajeCCAB() {
		return voltajeCCAB;
	}

	public void setVoltajeCCAB(VoltajeCCAB voltajeCCAB) {
		this.voltajeCCAB = voltajeCCAB;
	}

	public VoltajeCCAT getVoltajeCCAT() {
		return voltajeCCAT;
	}

	public void setVoltajeCCAT(VoltajeCCAT voltajeCCAT) {
		this.voltajeCCAT = voltajeCCAT;
	}

	public VoltajeCCBA getVoltajeCCBA() {
		return voltajeCCBA;
	}

	public void setVoltajeCCBA(VoltajeCCBA voltajeCCBA) {
		this.voltajeCCBA = voltajeCCBA;
	}

	public VoltajeCCBT getVoltajeCCBT() {
		return voltajeCCBT;
	}

	/**
	 * As with the setters above, nothing validates the passed object, and its own Specified flag
	 * is left as it is.
	 */
	public void setVoltajeCCBT(VoltajeCCBT voltajeCCBT) {
		this.voltajeCCBT = voltajeCCBT;
	}
		
}
