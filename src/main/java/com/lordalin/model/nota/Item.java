package com.lordalin.model.nota;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    /**
     * Integer, so an absent key reads as null. A fractional value, or one outside the int range,
     * makes the whole parse fail.
     */
    @SerializedName("cd_idsap")
    @Expose
    private Integer cdIdsap;
    /**
     * Kept as String, so leading zeros and any non-digit characters arrive exactly as sent.
     * Comparing it with numeric values needs an explicit conversion.
     */
    @SerializedName("cd_ani")
    @Expose
    private String cdAni;
    @SerializedName("cd_apellido")
    @Expose
    private String cdApellido;
    @SerializedName("tx_nombre")
    @Expose
    private String txNombre;
    @SerializedName("tx_funcion")
    @Expose
    private String txFuncion;
    @SerializedName("tx_celular")
    @Expose
    private String txCelular;
    /**
     * Raw text with no date parsing. Format checks and time zone handling are left to whoever
     * reads it.
     */
    @SerializedName("ts_recibido")
    @Expose
    private String tsRecibido;
    @SerializedName("tx_nota")
    @Expose
    private String txNota;
    /**
     * Declared last, although its accessors come first. Gson binds by field and annotation, not by
     * accessor order, so reordering either changes nothing.
     */
    @SerializedName("cd_actuacion")
    @Expose
    private String cdActuacion;
   

    /**
     * 
     * @return
     *     The cdActuacion
     */
    public String getCdActuacion() {
        return cdActuacion;
    }

    /**
     * 
     * @param cdActuacion
     *     The cd_actuacion
     */
    public void setCdActuacion(String cdActuacion) {
        this.cdActuacion = cdActuacion;
    }

    /**
     * 
     * @return
     *     The cdIdsap
     */
    public Integer getCdIdsap() {
        return cdIdsap;
    }

    /**
     * 
     * @param cdIdsap
     *     The cd_idsap
     */
    public void setCdIdsap(Integer cdIdsap) {
        this.cdIdsap = cdIdsap;
    }

    /**
     * 
     * @return
     *     The txNota
     */
    public String getTxNota() {
        return txNota;
    }

    /**
     * 
     * @param txNota
     *     The tx_nota
     */
    public void setTxNota(String txNota) {
        this.txNota = txNota;
    }

    /**
     * 
     * @return
     *     The tsRecibido
     */
    public String getTsRecibido() {
        return tsRecibido;
    }

    /**
     * 
     * @param tsRecibido
     *     The ts_recibido
     */
    public void setTsRecibido(String tsRecibido) {
        this.tsRecibido = tsRecibido;
    }

    /**
     * 
     * @return
     *     The cdAni
     */
    public String getCdAni() {
        return cdAni;
    }

    /**
     * 
     * @param cdAni
     *     The cd_ani
     */
    public void setCdAni(String cdAni) {
        this.cdAni = cdAni;
    }

    /**
     * 
     * @return
     *     The cdApellido
     */
    public String getCdApellido() {
        return cdApellido;
    }

    /**
     * 
     * @param cdApellido
     *     The cd_apellido
     */
    public void setCdApellido(String cdApellido) {
        this.cdApellido = cdApellido;
    }

    /**
     * 
     * @return
     *     The txNombre
     */
    public String getTxNombre() {
        return txNombre;
    }

    /**
     * 
     * @param txNombre
     *     The tx_nombre
     */
    public void setTxNombre(String txNombre) {
        this.txNombre = txNombre;
    }

    /**
     * 
     * @return
     *     The txFuncion
     */
    public String getTxFuncion() {
        return txFuncion;
    }

    /**
     * 
     * @param txFuncion
     *     The tx_funcion
     */
    public void setTxFuncion(String txFuncion) {
        this.txFuncion = txFuncion;
    }

    /**
     * 
     * @return
     *     The txCelular
     */
    public String getTxCelular() {
        return txCelular;
    }

    /**
     * 
     * @param txCelular
     *     The tx_celular
     */
    public void setTxCelular(String txCelular) {
        this.txCelular = txCelular;
    }

}
