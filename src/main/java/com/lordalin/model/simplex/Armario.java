/*
 * Holds one Armario record for Gson. It has four string fields, each marked @Expose so Gson keeps
 * them when it is set to skip unexposed fields, and plain getters and setters.
 */
package com.lordalin.model.simplex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Armario {
   /**
    * Mapped to the JSON key armario_distancia and kept as text, so no number parsing or unit is
    * applied.
    */
   @Expose
   @SerializedName("armario_distancia")
   private String armarioDistancia;
   @Expose
   private String ipid;
   @Expose
   private String geoposicion;
   @Expose
   private String nombre;

   public String getIpid() {
      return ipid;
   }

   public void setIpid(String ipid) {
      this.ipid = ipid;
   }

   public String getNombre() {
      return nombre;
   }

   public void setNombre(String nombre) {
      this.nombre = nombre;
   }

   public String getGeoposicion() {
      return geoposicion;
   }

   public void setGeoposicion(String geoposicion) {
      this.geoposicion = geoposicion;
   }

   public String getArmarioDistancia() {
      return armarioDistancia;
   }

   public void setArmarioDistancia(String armarioDistancia) {
      this.armarioDistancia = armarioDistancia;
   }
}
