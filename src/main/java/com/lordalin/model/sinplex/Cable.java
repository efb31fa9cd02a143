/*
 * Holds a cable identifier with its desde and hasta text, set once in the constructor and exposed
 * through getters only.
 */
package com.lordalin.model.sinplex;

public class Cable {
   private String cable;
   private String desde;
   private String hasta;

   public Cable(String cable, String desde, String hasta) {
      this.cable = cable;
      this.desde = desde;
      this.hasta = hasta;
   }

   public String getCable() {
      return cable;
   }

   public String getDesde() {
      return desde;
   }

   public String getHasta() {
      return hasta;
   }
}
