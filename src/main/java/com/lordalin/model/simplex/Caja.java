/*
 * Holds one Caja record for Gson mapping. It has five @Expose string fields, two of them renamed
 * to snake_case JSON keys, with plain getters and setters and no validation.
 */
package com.lordalin.model.simplex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Caja {
   /**
    * Mapped from distancia_caja and stored as text exactly as received.
    */
   @Expose
   @SerializedName("distancia_caja")
   private String distanciaCaja;
   @Expose
   private String geoposicion;
   @Expose
   private String ipid;
   /**
    * Mapped from numero_caja; because it is a string, leading zeros and non-digit values survive
    * unchanged.
    */
   @Expose
   @SerializedName("numero_caja")
   private String numeroCaja;
   @Expose
   private String manzana;

   public String getManzana() {
      return manzana;
   }

   public void setManzana(String manzana) {
      this.manzana = manzana;
   }

   public String getNumeroCaja() {
      return numeroCaja;
   }

   public void setNumeroCaja(String numeroCaja) {
      this.numeroCaja = numeroCaja;
   }

   public String getIpid() {
      return ipid;
   }

   public void setIpid(String ipid) {
      this.ipid = ipid;
   }

   public String getGeoposicion() {
      return geoposicion;
   }

   public void setGeoposicion(String geoposicion) {
      this.geoposicion = geoposicion;
   }

   public String getDistanciaCaja() {
      return distanciaCaja;
   }

   public void setDistanciaCaja(String distanciaCaja) {
      this.distanciaCaja = distanciaCaja;
   }
}
