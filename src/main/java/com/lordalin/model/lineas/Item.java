/*
 * Holds one record that Gson reads from and writes to JSON. Each private field is bound to a
 * snake_case key through @SerializedName, and the getters and setters only read and replace those
 * fields, with no checks or conversion. Gson fills the fields directly by reflection, so the
 * setters are not on the parse path. The nota package has a class with the same simple name, so
 * imports must name the right one.
 */
package com.lordalin.model.lineas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Has only the implicit no-argument constructor, which Gson can use to create an instance before
 * filling its fields. Every field starts as null, and any key missing from the JSON leaves its
 * field null.
 */
public class Item {

    @SerializedName("tx_linea")
    @Expose
    private String txLinea;
    /**
     * The five cd_ fields are boxed Integer, so a JSON null or a missing key gives null rather
     * than 0. Gson accepts 3 or 3.0 and stores 3, but a fractional value such as 3.5 makes
     * deserialization throw JsonSyntaxException.
     */
    @SerializedName("cd_central")
    @Expose
    private Integer cdCentral;
    @SerializedName("cd_manzana")
    @Expose
    private Integer cdManzana;
    @SerializedName("cd_caja")
    @Expose
    private Integer cdCaja;
    @SerializedName("cd_cable")
    @Expose
    private Integer cdCable;
    @SerializedName("cd_par_primario")
    @Expose
    private Integer cdParPrimario;
    @SerializedName("cd_armario")
    @Expose
    private Integer cdArmario;
    @SerializedName("cd_par_secundario")
    @Expose
    private Integer cdParSecundario;
    @SerializedName("tx_titular")
    @Expose
    private String txTitular;
    @SerializedName("tx_domicilio")
    @Expose
    private String txDomicilio;
    @SerializedName("tx_localidad")
    @Expose
    private String txLocalidad;
    /**
     * Declared as Object, so Gson picks the Java type from the JSON value. A string stays a
     * String, any number becomes a Double, an object becomes a map, an array becomes a list, and
     * JSON null leaves the field null.
     */
    @SerializedName("fc_cambio")
    @Expose
    private Object fcCambio;

    /**
     * 
     * @return
     *     The txLinea
     */
    public String getTxLinea() {
        return txLinea;
    }

    /**
     * 
     * @param txLinea
     *     The tx_linea
     */
    public void setTxLinea(String txLinea) {
        this.txLinea = txLinea;
    }

    /**
     * 
     * @return
     *     The cdCentral
     */
    public Integer getCdCentral() {
        return cdCentral;
    }

    /**
     * 
     * @param cdCentral
     *     The cd_central
     */
    public void setCdCentral(Integer cdCentral) {
        this.cdCentral = cdCentral;
    }

    /**
     * 
     * @return
     *     The cdManzana
     */
    public Integer getCdManzana() {
        return cdManzana;
    }

    /**
     * 
     * @param cdManzana
     *     The cd_manzana
     */
    public void setCdManzana(Integer cdManzana) {
        this.cdManzana = cdManzana;
    }

    /**
     * 
     * @return
     *     The cdCaja
     */
    public Integer getCdCaja() {
        return cdCaja;
    }

    /**
     * 
     * @param cdCaja
     *     The cd_caja
     */
    public void setCdCaja(Integer cdCaja) {
        this.cdCaja = cdCaja;
    }

    /**
     * 
     * @return
     *     The cdCable
     */
    public Integer getCdCable() {
        return cdCable;
    }

    /**
     * 
     * @param cdCable
     *     The cd_cable
     */
    public void setCdCable(Integer cdCable) {
        this.cdCable = cdCable;
    }

    /**
     * 
     * @return
     *     The cdParPrimario
     */
    public Integer getCdParPrimario() {
        return cdParPrimario;
    }

    /**
     * 
     * @param cdParPrimario
     *     The cd_par_primario
     */
    public void setCdParPrimario(Integer cdParPrimario) {
        this.cdParPrimario = cdParPrimario;
    }

    /**
     * 
     * @return
     *     The cdArmario
     */
    public Integer getCdArmario() {
        return cdArmario;
    }

    /**
     * 
     * @param cdArmario
     *     The cd_armario
     */
    public void setCdArmario(Integer cdArmario) {
        this.cdArmario = cdArmario;
    }

    /**
     * 
     * @return
     *     The cdParSecundario
     */
    public Integer getCdParSecundario() {
        return cdParSecundario;
    }

    /**
     * 
     * @param cdParSecundario
     *     The cd_par_secundario
     */
    public void setCdParSecundario(Integer cdParSecundario) {
        this.cdParSecundario = cdParSecundario;
    }

    /**
     * 
     * @return
     *     The txTitular
     */
    public String getTxTitular() {
        return txTitular;
    }

    /**
     * 
     * @param txTitular
     *     The tx_titular
     */
    public void setTxTitular(String txTitular) {
        this.txTitular = txTitular;
    }

    /**
     * 
     * @return
     *     The txDomicilio
     */
    public String getTxDomicilio() {
        return txDomicilio;
    }

    /**
     * 
     * @param txDomicilio
     *     The tx_domicilio
     */
    public void setTxDomicilio(String txDomicilio) {
        this.txDomicilio = txDomicilio;
    }

    /**
     * 
     * @return
     *     The txLocalidad
     */
    public String getTxLocalidad() {
        return txLocalidad;
    }

    /**
     * 
     * @param txLocalidad
     *     The tx_localidad
     */
    public void setTxLocalidad(String txLocalidad) {
        this.txLocalidad = txLocalidad;
    }

    /**
     * 
     * @return
     *     The fcCambio
     */
    public Object getFcCambio() {
        // Callers must test the runtime type of the result before casting, because it follows
        // whatever JSON shape arrived.
        return fcCambio;
    }

    /**
     * 
     * @param fcCambio
     *     The fc_cambio
     */
    public void setFcCambio(Object fcCambio) {
        this.fcCambio = fcCambio;
    }

}
