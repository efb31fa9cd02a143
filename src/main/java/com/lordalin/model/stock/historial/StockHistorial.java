/*
 * Gson model for one stock adjustment record, with each field bound to a snake_case JSON key by
 * @SerializedName. The JSON key comes from the annotation, so Java fields can be renamed without
 * changing what is read. Numeric fields are Integer, so an absent key leaves null instead of 0.
 */
package com.lordalin.model.stock.historial;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockHistorial {

    @SerializedName("id_ajuste")
    @Expose
    private Integer idAjuste;

    /**
     * Gson fails on a non-numeric or out-of-int-range value here, while the String fields accept
     * any text as sent.
     */
    @SerializedName("cd_idsap")
    @Expose
    private Integer cdIdsap;

    @SerializedName("cd_material_sap")
    @Expose
    private String cdMaterialSap;

    @SerializedName("tx_motivo")
    @Expose
    private String txMotivo;

    @SerializedName("tx_lote")
    @Expose
    private String txLote;

    @SerializedName("nu_cantidad")
    @Expose
    private Integer nuCantidad;

    /**
     * Like cd_idsap, this is an Integer, so a value beyond the int range cannot be read into it.
     */
    @SerializedName("cd_registro_sap")
    @Expose
    private Integer cdRegistroSap;


    public Integer getIdAjuste() {
        return idAjuste;
    }

    public void setIdAjuste(Integer idAjuste) {
        this.idAjuste = idAjuste;
    }


    public Integer getCdIdsap() {
        return cdIdsap;
    }

    public void setCdIdsap(Integer cdIdsap) {
        this.cdIdsap = cdIdsap;
    }

    public String getCdMaterialSap() {
        return cdMaterialSap;
    }

    public void setCdMaterialSap(String cdMaterialSap) {
        this.cdMaterialSap = cdMaterialSap;
    }

    public String getTxMotivo() {
        return txMotivo;
    }

    public void setTxMotivo(String txMotivo) {
        this.txMotivo = txMotivo;
    }

    public String getTxLote() {
        return txLote;
    }

    public void setTxLote(String txLote) {
        this.txLote = txLote;
    }

    public Integer getNuCantidad() {
        return nuCantidad;
    }

    public void setNuCantidad(Integer nuCantidad) {
        this.nuCantidad = nuCantidad;
    }

    public Integer getCdRegistroSap() {
        return cdRegistroSap;
    }

    public void setCdRegistroSap(Integer cdRegistroSap) {
        this.cdRegistroSap = cdRegistroSap;
    }

}
