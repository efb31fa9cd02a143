/*
 * Gson model for one work record bound to snake_case JSON keys: two Integer ids, state and detail
 * strings, start and end timestamps, line codes, and free-text fields. Only cd_id_ot and cd_idsap
 * are numeric, so only they can make Gson fail on a non-numeric value. Every other field takes the
 * text exactly as sent. A missing key leaves its field null, and nothing here checks that any
 * field is present.
 */
package com.lordalin.model.tarjeta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    /**
     * Integer, so an absent cd_id_ot gives null; callers that unbox it need a null check first.
     */
    @SerializedName("cd_id_ot")
    @Expose
    private Integer cdIdOt;

    @SerializedName("cd_ani")
    @Expose
    private String cdAni;

    @SerializedName("cd_tecnico_gaudi")
    @Expose
    private String cdTecnicoGaudi;

    @SerializedName("tx_estado_nivel_2")
    @Expose
    private String txEstadoNivel2;

    @SerializedName("tx_estado_detalle")
    @Expose
    private String txEstadoDetalle;

    @SerializedName("tx_codigo_actuacion")
    @Expose
    private String txCodigoActuacion;

    /**
     * The start and end times stay raw strings, with no parsing or format check. Any ordering or
     * duration math has to parse them first, and a malformed value only shows up then.
     */
    @SerializedName("ts_inicio_actuacion")
    @Expose
    private String tsInicioActuacion;

    @SerializedName("ts_fin_actuacion")
    @Expose
    private String tsFinActuacion;

    @SerializedName("tx_tipo_actuacion")
    @Expose
    private String txTipoActuacion;

    /**
     * The interurbano, urbano and linea codes are Strings, so digits keep the exact text sent,
     * including any leading zeros, which an Integer would drop.
     */
    @SerializedName("cd_interurbano")
    @Expose
    private String cdInterurbano;

    @SerializedName("cd_urbano")
    @Expose
    private String cdUrbano;

    @SerializedName("cd_linea")
    @Expose
    private String cdLinea;

    @SerializedName("tx_franqueo")
    @Expose
    private String txFranqueo;

    @SerializedName("tx_observaciones")
    @Expose
    private String txObservaciones;

    /**
     * This uses the same key and Integer type as the supervision and historial models, so the same
     * JSON value reads the same way in all three.
     */
    @SerializedName("cd_idsap")
    @Expose
    private Integer cdIdsap;



    public Integer getCdIdOt() {
        return cdIdOt;
    }

    public void setCdIdOt(Integer cdIdOt) {
        this.cdIdOt = cdIdOt;
    }

    public String getCdAni() {
        return cdAni;
    }

    public void setCdAni(String cdAni) {
        this.cdAni = cdAni;
    }

    public String getCdTecnicoGaudi() {
        return cdTecnicoGaudi;
    }

    public void setCdTecnicoGaudi(String cdTecnicoGaudi) {
        this.cdTecnicoGaudi = cdTecnicoGaudi;
    }

    public String getTxEstadoNivel2() {
        return txEstadoNivel2;
    }

    public void setTxEstadoNivel2(String txEstadoNivel2) {
        this.txEstadoNivel2 = txEstadoNivel2;
    }

    public String getTxEstadoDetalle() {
        return txEstadoDetalle;
    }

    public void setTxEstadoDetalle(String txEstadoDetalle) {
        this.txEstadoDetalle = txEstadoDetalle;
    }

    public String getTxCodigoActuacion() {
        return txCodigoActuacion;
    }

    public void setTxCodigoActuacion(String txCodigoActuacion) {
        this.txCodigoActuacion = txCodigoActuacion;
    }

    public String getTsInicioActuacion() {
        return tsInicioActuacion;
    }

    public void setTsInicioActuacion(String tsInicioActuacion) {
        this.tsInicioActuacion = tsInicioActuacion;
    }

    public String getTsFinActuacion() {
        return tsFinActuacion;
    }

    public void setTsFinActuacion(String tsFinActuacion) {
        this.tsFinActuacion = tsFinActuacion;
    }

    public String getTxTipoActuacion() {
        return txTipoActuacion;
    }

    public void setTxTipoActuacion(String txTipoActuacion) {
        this.txTipoActuacion = txTipoActuacion;
    }

    public String getCdInterurbano() {
        return cdInterurbano;
    }

    public void setCdInterurbano(String cdInterurbano) {
        this.cdInterurbano = cdInterurbano;
    }

    public String getCdUrbano() {
        return cdUrbano;
    }

    public void setCdUrbano(String cdUrbano) {
        this.cdUrbano = cdUrbano;
    }

    public String getCdLinea() {
        return cdLinea;
    }

    public void setCdLinea(String cdLinea) {
        this.cdLinea = cdLinea;
    }

    public String getTxFranqueo() {
        return txFranqueo;
    }

    public void setTxFranqueo(String txFranqueo) {
        this.txFranqueo = txFranqueo;
    }

    public Integer getCdIdsap() {
        return cdIdsap;
    }

    public void setCdIdsap(Integer cdIdsap) {
        this.cdIdsap = cdIdsap;
    }

    public String getTxObservaciones() {
        return txObservaciones;
    }

    public void setTxObservaciones(String txObservaciones) {
        this.txObservaciones = txObservaciones;
    }

}
