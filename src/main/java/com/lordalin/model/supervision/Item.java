/*
 * Gson model pairing an Integer cd_idsap with a tx_tecnico string; either stays null when its key
 * is absent.
 */
package com.lordalin.model.supervision;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    @SerializedName("cd_idsap")
    @Expose
    private Integer cdIdsap;
    @SerializedName("tx_tecnico")
    @Expose
    private String txTecnico;

    public Integer getCdIdsap() {
        return cdIdsap;
    }

    public void setCdIdsap(Integer cdIdsap) {
        this.cdIdsap = cdIdsap;
    }

    public String getTxTecnico() {
        return txTecnico;
    }

    public void setTxTecnico(String txTecnico) {
        this.txTecnico = txTecnico;
    }

}
