/*
 * Groups an address, central identifiers, a distance and four lists of Caja, Armario, Poste and
 * Empalme records for Gson, using @Expose and @SerializedName. The getters hand back the stored
 * lists themselves, so a caller that adds to a returned list changes this object.
 */
package com.lordalin.model.simplex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ElementosRed {
   @Expose
   @SerializedName("cd_central")
   private String cdCentral;
   @Expose
   private String direccion;
   /**
    * Each list starts empty rather than null. An object built with new can therefore be iterated
    * before anything is set.
    */
   @Expose
   private List<Caja> caja = new ArrayList<>();
   @Expose
   private String central;
   @Expose
   private List<Armario> armario = new ArrayList<>();
   @Expose
   private List<Poste> poste = new ArrayList<>();
   @Expose
   private List<Empalme> empalme = new ArrayList<>();
   /**
    * Mapped from distancia_a_central and kept as text.
    */
   @Expose
   @SerializedName("distancia_a_central")
   private String distanciaACentral;

   public String getDireccion() {
      return direccion;
   }

   public void setDireccion(String direccion) {
      this.direccion = direccion;
   }

   public String getCdCentral() {
      return cdCentral;
   }

   public void setCdCentral(String cdCentral) {
      this.cdCentral = cdCentral;
   }

   public String getCentral() {
      return central;
   }

   public void setCentral(String central) {
      this.central = central;
   }

   public String getDistanciaACentral() {
      return distanciaACentral;
   }

   public void setDistanciaACentral(String distanciaACentral) {
      this.distanciaACentral = distanciaACentral;
   }

   public List<Caja> getCaja() {
      return caja;
   }

   /**
    * Stores the caller's list as it is, with no copy and no null check; passing null replaces the
    * empty default, and the other list setters behave the same way.
    */
   public void setCaja(List<Caja> cajaList) {
      this.caja = cajaList;
   }

   public List<Armario> getArmario() {
      return armario;
   }

   public void setArmario(List<Armario> armarioList) {
      this.armario = armarioList;
   }

   public List<Poste> getPoste() {
      return poste;
   }

   public void setPoste(List<Poste> postes) {
      this.poste = postes;
   }

   public List<Empalme> getEmpalme() {
      return empalme;
   }

   public void setEmpalme(List<Empalme> empalmeList) {
      this.empalme = empalmeList;
   }
}
