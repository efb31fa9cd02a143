/*
 * Holds one Empalme record for Gson: six @Expose string fields with plain getters and setters and
 * no logic.
 */
package com.lordalin.model.simplex;

import com.google.gson.annotations.Expose;

public class Empalme {
   @Expose
   private String central;
   @Expose
   private String direccion;
   @Expose
   private String ipid;
   @Expose
   private String cable;
   @Expose
   private String geoposicion;
   @Expose
   private String empalme_distancia;

   public String getIpid() {
      return ipid;
   }

   public void setIpid(String ipid) {
      this.ipid = ipid;
   }

   public String getCentral() {
      return central;
   }

   public void setCentral(String central) {
      this.central = central;
   }

   public String getDireccion() {
      return direccion;
   }

   public void setDireccion(String direccion) {
      this.direccion = direccion;
   }

   public String getGeoposicion() {
      return geoposicion;
   }

   public void setGeoposicion(String geoposicion) {
      this.geoposicion = geoposicion;
   }

   /**
    * The accessor names keep the underscore so that they match the field name.
    */
   public String getEmpalme_distancia() {
      return empalme_distancia;
   }

   public void setEmpalme_distancia(String empalme_distancia) {
      this.empalme_distancia = empalme_distancia;
   }

   public String getCable() {
      return cable;
   }

   public void setCable(String cable) {
      this.cable = cable;
   }
}
