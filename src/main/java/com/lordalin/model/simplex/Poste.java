package com.lordalin.model.simplex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model where every field is a string as received.
 */
public class Poste {
   @Expose
   private String ipid;
   @Expose
   private String direccion;
   /**
    * Filled from the JSON key poste_distancia, like the distances of the other elements.
    */
   @Expose
   @SerializedName("poste_distancia")
   private String distancia;
   /**
    * "lat,lng", filled from the JSON key geoposicion.
    */
   @Expose
   @SerializedName("geoposicion")
   private String coordenada;

   public String getIpid() {
      return ipid;
   }

   public String getDireccion() {
      return direccion;
   }

   public String getDistancia() {
      return distancia;
   }

   public String getCoordenada() {
      return coordenada;
   }
}
