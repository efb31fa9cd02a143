/*
 * Gson model for one inventory entry bound to mixed-case JSON keys, from camelCase ids to
 * upper-case XI_ and I_ names. The JSON key comes only from each @SerializedName, so Java field
 * and getter names can change freely, while editing an annotation string changes the key that is
 * read. Numeric fields are Integer and the rest are Strings taken as sent. A key missing from the
 * JSON leaves its field null.
 */
package com.lordalin.model.toacore;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Item {

    @SerializedName("inventoryId")
    @Expose
    private Integer inventoryId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("inventoryType")
    @Expose
    private String inventoryType;
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    /**
     * resourceId is a String, while resourceInternalId is an Integer. A non-numeric internal id
     * makes Gson fail, but any resourceId text is accepted.
     */
    @SerializedName("resourceId")
    @Expose
    private String resourceId;
    @SerializedName("resourceInternalId")
    @Expose
    private Integer resourceInternalId;
    /**
     * Each upper-case key maps to a field of the same letters with its underscores removed, for
     * example XI_SAP_CODE_DESCRIPTION to xISAPCODEDESCRIPTION.
     */
    @SerializedName("XI_SAP_CODE")
    @Expose
    private String xISAPCODE;
    @SerializedName("XI_SAP_CODE_DESCRIPTION")
    @Expose
    private String xISAPCODEDESCRIPTION;
    @SerializedName("XI_BULK_SAP")
    @Expose
    private String xIBULKSAP;
    @SerializedName("XI_SAP_DISTRIBUTION_CENTER")
    @Expose
    private String xISAPDISTRIBUTIONCENTER;
    /**
     * The install date stays an unparsed string, so any comparison must parse it first.
     */
    @SerializedName("I_INSTALL_DATE")
    @Expose
    private String iINSTALLDATE;
    @SerializedName("I_INSTALLER_ID")
    @Expose
    private String iINSTALLERID;
    @SerializedName("I_COMPANY_NAME")
    @Expose
    private String iCOMPANYNAME;
    @SerializedName("XI_SAP_CODIGO_UNICO")
    @Expose
    private String xISAPCODIGOUNICO;
    /**
     * This is the only numeric field among the XI_ keys; a non-numeric value here makes Gson fail.
     */
    @SerializedName("XI_SAP_DOCUMENT_YEAR")
    @Expose
    private Integer xISAPDOCUMENTYEAR;
    /**
     * Starts as null, not an empty list, so getLinks returns null when the JSON has no links key.
     * Check it before iterating.
     */
    @SerializedName("links")
    @Expose
    private List<Link> links = null;

    public Integer getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(Integer inventoryId) {
        this.inventoryId = inventoryId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInventoryType() {
        return inventoryType;
    }

    public void setInventoryType(String inventoryType) {
        this.inventoryType = inventoryType;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public Integer getResourceInternalId() {
        return resourceInternalId;
    }

    public void setResourceInternalId(Integer resourceInternalId) {
        this.resourceInternalId = resourceInternalId;
    }

    public String getXISAPCODE() {
        return xISAPCODE;
    }

    public void setXISAPCODE(String xISAPCODE) {
        this.xISAPCODE = xISAPCODE;
    }

    public String getXISAPCODEDESCRIPTION() {
        return xISAPCODEDESCRIPTION;
    }

    public void setXISAPCODEDESCRIPTION(String xISAPCODEDESCRIPTION) {
        this.xISAPCODEDESCRIPTION = xISAPCODEDESCRIPTION;
    }

    public String getXIBULKSAP() {
        return xIBULKSAP;
    }

    public void setXIBULKSAP(String xIBULKSAP) {
        this.xIBULKSAP = xIBULKSAP;
    }

    public String getXISAPDISTRIBUTIONCENTER() {
        return xISAPDISTRIBUTIONCENTER;
    }

    public void setXISAPDISTRIBUTIONCENTER(String xISAPDISTRIBUTIONCENTER) {
        this.xISAPDISTRIBUTIONCENTER = xISAPDISTRIBUTIONCENTER;
    }

    public String getIINSTALLDATE() {
        return iINSTALLDATE;
    }

    public void setIINSTALLDATE(String iINSTALLDATE) {
        this.iINSTALLDATE = iINSTALLDATE;
    }

    public String getIINSTALLERID() {
        return iINSTALLERID;
    }

    public void setIINSTALLERID(String iINSTALLERID) {
        this.iINSTALLERID = iINSTALLERID;
    }

    public String getICOMPANYNAME() {
        return iCOMPANYNAME;
    }

    public void setICOMPANYNAME(String iCOMPANYNAME) {
        this.iCOMPANYNAME = iCOMPANYNAME;
    }

    public String getXISAPCODIGOUNICO() {
        return xISAPCODIGOUNICO;
    }

    public void setXISAPCODIGOUNICO(String xISAPCODIGOUNICO) {
        this.xISAPCODIGOUNICO = xISAPCODIGOUNICO;
    }

    public Integer getXISAPDOCUMENTYEAR() {
        return xISAPDOCUMENTYEAR;
    }

    public void setXISAPDOCUMENTYEAR(Integer xISAPDOCUMENTYEAR) {
        this.xISAPDOCUMENTYEAR = xISAPDOCUMENTYEAR;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

}
