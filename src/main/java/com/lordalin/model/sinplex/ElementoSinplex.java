/*
 * Turns one network element, given either as a JSON object or as explicit values, into a flat set
 * of fields with getters. The two JSON constructors run the same extraction: each field is read
 * from alternative keys in a fixed order, each read goes through checkNull, and c_primarios and
 * c_secundarios become Cable arrays via jsonToCable. They differ only in where the coordinates
 * come from and in the tieneRecorrido flag. The third constructor stores the given values and
 * parses nothing.
 */
package com.lordalin.model.sinplex;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElementoSinplex {
   /**
    * In the JSON constructors tipo and cd_central fall back to -1 when the key is missing or is
    * not a number. The explicit-value constructor leaves cd_central at 0.
    */
   private int tipo;
   private int cd_central;
   private String ipid = "";
   private String central = "";
   private String mz = "";
   private String domicilio = "";
   private String numero = "";
   private String cable = "";
   private String desde = "";
   private String hasta = "";
   private String tipoExtra = "";
   private String codCalle = "";
   /**
    * These are also the fallbacks used when latitud or longitud is missing, so a position equal to
    * 90.0, 180.0 may mean that no coordinates were given.
    */
   private double latitud = 90.0d;
   private double longitud = 180.0d;
   private String observaciones = "";
   /**
    * These stay null unless the JSON has c_primarios or c_secundarios, and their getters then
    * return null rather than an empty array.
    */
   private Cable[] primarios;
   private Cable[] secundarios;
   private String raw = "";
   /**
    * Set to true only by the constructor that takes explicit coordinates.
    */
   private boolean tieneRecorrido = false;

   /**
    * Reads the coordinates from the JSON itself. A missing key makes optString return an empty
    * string, and that is what lets each isEmpty check fall through to the next key.
    */
   public ElementoSinplex(JSONObject json) {
      tieneRecorrido = false;
      this.raw = json.toString();
      this.tipo = json.optInt("tipo_de_elemento", -1);
      this.cd_central = json.optInt("cd_central", -1);
      this.ipid = checkNull(json.optString("ipid"));
      this.central = checkNull(json.optString("central"));
      // A value that was the text null has already become the non-empty Sin dato, so it stops this
      // fallback just as a real value would.
      this.mz = checkNull(json.optString("mz"));
      if (this.mz.isEmpty()) {
         this.mz = checkNull(json.optString("manzana"));
      }

      this.domicilio = checkNull(json.optString("domicilio"));
      // numero tries numero, then caja, then armario. For example, {"caja":"12"} gives 12, while
      // {"numero":"null","caja":"12"} gives Sin dato.
      this.numero = checkNull(json.optString("numero"));
      if (this.numero.isEmpty()) {
         this.numero = checkNull(json.optString("caja"));
      }

      if (this.numero.isEmpty()) {
         this.numero = checkNull(json.optString("armario"));
      }

      // Keys are tried in order: numbero_cable, numero_cableFO, numero_cable, then cable. The
      // first non-empty value wins.
      this.cable = checkNull(json.optString("numbero_cable"));
      if (this.cable.isEmpty()) {
         this.cable = checkNull(json.optString("numero_cableFO"));
      }

      if (this.cable.isEmpty()) {
         this.cable = checkNull(json.optString("numero_cable"));
      }

      if (this.cable.isEmpty()) {
         this.cable = checkNull(json.optString("cable"));
      }

      this.desde = checkNull(json.optString("par_desde"));
      if (this.desde.isEmpty()) {
         this.desde = checkNull(json.optString("fo_desde"));
      }

      if (this.desde.isEmpty()) {
         this.desde = checkNull(json.optString("desde"));
      }

      this.hasta = checkNull(json.optString("par_hasta"));
      if (this.hasta.isEmpty()) {
         this.hasta = checkNull(json.optString("fo_hasta"));
      }

      if (this.hasta.isEmpty()) {
         this.hasta = checkNull(json.optString("hasta"));
      }

      this.tipoExtra = checkNull(json.optString("tipo"));
      this.codCalle = checkNull(json.optString("cod_calle"));
      this.latitud = json.optDouble("latitud", 90.0d);
      this.longitud = json.optDouble("longitud", 180.0d);

      // A JSONException, such as a c_primarios entry that is not an object, is printed and
      // swallowed, and construction goes on. Because c_primarios is read first, a failure there
      // also skips c_secundarios and the numero fill-in.
      try {
         if (json.has("c_primarios")) {
            this.primarios = jsonToCable(json.getJSONArray("c_primarios"), "cable", "desde", "hasta");
         }

         if (json.has("c_secundarios")) {
            this.secundarios = jsonToCable(json.getJSONArray("c_secundarios"), "cable", "desde", "hasta");
         }

         // Without a number, list the primary cables instead
         if (this.numero.isEmpty() && this.primarios != null) {
            Cable[] cables;
            // Appends one "#cable " per primary cable, in order. For example, cables A and B give
            // "#A #B " with a trailing space, and an empty c_primarios leaves numero empty.
            int length = (cables = this.primarios).length;

            for(int i = 0; i < length; ++i) {
               Cable cable = cables[i];
               this.numero += "#" + cable.getCable() + " ";
            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      if (json.has("recorrido")) {
         ;
      }

   }
   /**
    * Runs the same extraction as the first constructor, but the coordinates come from the
    * arguments and any latitud or longitud in the JSON is ignored.
    */
   public ElementoSinplex(JSONObject json, double latitud, double longitud) {
      tieneRecorrido = true;
      this.raw = json.toString();
      this.tipo = json.optInt("tipo_de_elemento", -1);
      this.cd_central = json.optInt("cd_central", -1);
      this.ipid = checkNull(json.optString("ipid"));
      this.central = checkNull(json.optString("central"));
      this.mz = checkNull(json.optString("mz"));
      if (this.mz.isEmpty()) {
         this.mz = checkNull(json.optString("manzana"));
      }

      this.domicilio = checkNull(json.optString("domicilio"));
      this.numero = checkNull(json.optString("numero"));
      if (this.numero.isEmpty()) {
         this.numero = checkNull(json.optString("caja"));
      }

      if (this.numero.isEmpty()) {
         this.numero = checkNull(json.optString("armario"));
      }

      this.cable = checkNull(json.optString("numbero_cable"));
      if (this.cable.isEmpty()) {
         this.cable = checkNull(json.optString("numero_cableFO"));
      }

      if (this.cable.isEmpty()) {
         this.cable = checkNull(json.optString("numero_cable"));
      }

      if (this.cable.isEmpty()) {
         this.cable = checkNull(json.optString("cable"));
      }

      this.desde = checkNull(json.optString("par_desde"));
      if (this.desde.isEmpty()) {
         this.desde = checkNull(json.optString("fo_desde"));
      }

      if (this.desde.isEmpty()) {
         this.desde = checkNull(json.optString("desde"));
      }

      this.hasta = checkNull(json.optString("par_hasta"));
      if (this.hasta.isEmpty()) {
         this.hasta = checkNull(json.optString("fo_hasta"));
      }

      if (this.hasta.isEmpty()) {
         this.hasta = checkNull(json.optString("hasta"));
      }

      this.tipoExtra = checkNull(json.optString("tipo"));
      this.codCalle = checkNull(json.optString("cod_calle"));
      this.latitud = latitud;
      this.longitud = longitud;

      try {
         if (json.has("c_primarios")) {
            this.primarios = jsonToCable(json.getJSONArray("c_primarios"), "cable", "desde", "hasta");
         }

         if (json.has("c_secundarios")) {
            this.secundarios = jsonToCable(json.getJSONArray("c_secundarios"), "cable", "desde", "hasta");
         }

         // Without a number, list the primary cables instead
         if (this.numero.isEmpty() && this.primarios != null) {
            Cable[] cables;
            int length = (cables = this.primarios).length;

            for(int i = 0; i < length; ++i) {
               Cable cable = cables[i];
               this.numero += "#" + cable.getCable() + " ";
            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      if (json.has("recorrido")) {
         ;
      }

   }
   /**
    * raw, ipid, mz, numero and codCalle keep their empty initial text here, and primarios and
    * secundarios stay null. The arguments bypass checkNull, so a null argument is stored as null.
    */
   public ElementoSinplex(int tipo, String central, String tipoExtra, String cable, String desde, String hasta, String domicilio, String observaciones, double latitud, double longitud) {
      this.tipo = tipo;
      this.central = central;
      this.cable = cable;
      this.desde = desde;
      this.hasta = hasta;
      this.domicilio = domicilio;
      this.observaciones = observaciones;
      this.latitud = latitud;
      this.longitud = longitud;
      this.tipoExtra = tipoExtra;
   }

   /**
    * Builds one Cable per element, keeping the array's order and length. getJSONObject throws for
    * an element that is not an object, and the caller's catch handles that.
    */
   private Cable[] jsonToCable(JSONArray array, String keyCable, String keyDesde, String keyHasta) throws JSONException {

      int length = array.length();
      Cable[] cables = new Cable[length];
      for (int i = 0; i < length; i++) {

         JSONObject o = array.getJSONObject(i);
         // These values skip checkNull, so a missing key becomes an empty string.
         String cable = o.optString(keyCable);
         String desde = o.optString(keyDesde);
         String hasta = o.optString(keyHasta);
         cables[i] = new Cable(cable, desde, hasta);
      }
      return cables;
   }

   private String checkNull(String item) {
      // Only the exact text null is replaced; every other value, including the empty string,
      // passes through unchanged.
      return item.contentEquals("null") ? "Sin dato" : item;
   }

   public int getTipo() {
      return this.tipo;
   }

   public int getCd_central() {
      return this.cd_central;
   }

   public String getIpid() {
      return this.ipid;
   }

   public void setIpid(String ipid) {
      this.ipid = ipid;
   }

   public String getCentral() {
      return this.central;
   }

   public String getDomicilio() {
      return this.domicilio;
   }

   public String getNumero() {
      return this.numero;
   }

   public String getCable() {
      return this.cable;
   }

   public String getDesde() {
      return this.desde;
   }

   public String getHasta() {
      return this.hasta;
   }

   public Cable[] getPrimarios() {
      return this.primarios;
   }

   public Cable[] getSecundarios() {
      return this.secundarios;
   }

   public String getMz() {
      return this.mz;
   }

   public String getTipoExtra() {
      return this.tipoExtra;
   }

   public double getLatitud() {
      return this.latitud;
   }

   public void setLatitud(double latitud) {
      this.latitud = latitud;
   }

   public double getLongitud() {
      return this.longitud;
   }

   public void setLongitud(double longitud) {
      this.longitud = longitud;
   }

   public String getRaw() {
      return this.raw;
   }

   public void setRaw(String raw) {
      this.raw = raw;
   }

   public String getCodCalle() {
      return this.codCalle;
   }

   public void setCodCalle(String codCalle) {
      this.codCalle = codCalle;
   }

   @Override
   public String toString() {
      // Leaves out codCalle, observaciones, raw and tieneRecorrido. Arrays.toString prints null
      // for an absent cable array.
      return "ElementoSinplex{tipo=" + this.tipo + ", cd_central=" + this.cd_central + ", ipid='" + this.ipid + '\'' + ", central='" + this.central + '\'' + ", mz='" + this.mz + '\'' + ", domicilio='" + this.domicilio + '\'' + ", numero='" + this.numero + '\'' + ", cable='" + this.cable + '\'' + ", desde='" + this.desde + '\'' + ", hasta='" + this.hasta + '\'' + ", tipoExtra='" + this.tipoExtra + '\'' + ", latitud=" + this.latitud + ", longitud=" + this.longitud + ", primarios=" + Arrays.toString(this.primarios) + ", secundarios=" + Arrays.toString(this.secundarios) + '}';
   }

   public boolean isTieneRecorrido() {
      return this.tieneRecorrido;
   }

   public String getObservaciones() {
      return this.observaciones;
   }

   public void setObservaciones(String observaciones) {
      this.observaciones = observaciones;
   }
}
