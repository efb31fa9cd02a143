/*
 * Holds one stock line as Gson reads it: material code and text, a tx_tipo_toa string, an Integer
 * count and a timestamp kept as a string. Stock.fromJson fills the same fields through the setters
 * instead. When Gson writes an Item back to JSON, the timestamp goes out under "ts_consulta", the
 * annotation's main name.
 */
package com.lordalin.model.stock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    @SerializedName("cd_material")
    @Expose
    private String cdMaterial;
    @SerializedName("tx_material")
    @Expose
    private String txMaterial;
    @SerializedName("tx_tipo_toa")
    @Expose
    private String txTipoToa;
    /**
     * This is an Integer rather than an int, so it stays null when the JSON has no nu_cantidad
     * key; check for null before unboxing.
     */
    @SerializedName("nu_cantidad")
    @Expose
    private Integer nuCantidad;
    /**
     * Gson reads this from "ts_actualizacion", the key Stock.fromJson reads, and still accepts
     * "ts_consulta".
     */
    @SerializedName(value = "ts_consulta", alternate = {"ts_actualizacion"})
    @Expose
    private String tsActualizacion;


    public String getCdMaterial() {
        return cdMaterial;
    }

    public void setCdMaterial(String cdMaterial) {
        this.cdMaterial = cdMaterial;
    }

    public String getTxMaterial() {
        return txMaterial;
    }

    public void setTxMaterial(String txMaterial) {
        this.txMaterial = txMaterial;
    }

    public String getTxTipoToa() {
        return txTipoToa;
    }

    public void setTxTipoToa(String txTipoToa) {
        this.txTipoToa = txTipoToa;
    }

    public Integer getNuCantidad() {
        return nuCantidad;
    }

    public void setNuCantidad(Integer nuCantidad) {
        this.nuCantidad = nuCantidad;
    }

    public String getTsActualizacion() {
        return tsActualizacion;
    }

    public void setTsActualizacion(String tsActualizacion) {
        this.tsActualizacion = tsActualizacion;
    }

}
