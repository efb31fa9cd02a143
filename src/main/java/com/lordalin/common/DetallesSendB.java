/*
 * Extracts fields from a labelled text message by cutting substrings at fixed offsets from labels
 * such as BARR:, LAT: and LONG:. The constructor records the first position of each label once.
 * Each accessor derives its start and end from those positions, returning null when its starting
 * label or colon is missing.
 */
package com.lordalin.common;

public class DetallesSendB {
    private String text = null;
    int barrioIndex;
    int casaIndex;
    int mazgIndex;
    int accsIndex;
    int monoIndex;
    int edifIndex;
    int latIndex;
    int longIndex;
    int blankIndex;
    int endIndex;

    public DetallesSendB(String mensaje) {
        text = mensaje;
        barrioIndex = this.text.indexOf("BARR:");
        casaIndex = this.text.indexOf("CASA:");
        mazgIndex = this.text.indexOf("MAZG:");
        accsIndex = this.text.indexOf("ACCS:");
        monoIndex = this.text.indexOf("MONO:");
        edifIndex = this.text.indexOf("EDIF:");
        latIndex = this.text.indexOf("LAT:");
        longIndex = this.text.indexOf("LONG:");
        blankIndex = this.text.indexOf("");
        endIndex = this.text.indexOf("&!");
    }

    public String numTipo() {
        int inicio = text.indexOf(":",barrioIndex + 6) + 1;
        int fin = text.indexOf(" ", inicio + 1);
        return (inicio > 0) ? text.substring(inicio, fin) : null;
    }

    public String barrio() {
        int inicio = barrioIndex + 6;
        int fin = text.indexOf(":", inicio) - 4;
        // Takes the text from 6 characters past BARR: to 4 characters before the next colon. In
        // "BARR: Centro CASA:x" that is indices 6 to 13, giving "Centro " with its trailing space.
        return (barrioIndex >= 0) ? text.substring(inicio, fin) : null;
    }

    public String latitud() {
        int inicio = latIndex + 4;
        int fin = text.indexOf("\n", inicio);
        // A label found at index 0 also returns null, because the check is greater than zero; the
        // value runs up to the next newline.
        return (latIndex > 0) ? text.substring(inicio, fin) : null;
    }

    public String longitud() {
        int inicio = longIndex + 5;
        int fin = text.indexOf("\n", inicio);
        return (longIndex > 0) ? text.substring(inicio, fin) : null;
    }

    public String tipo() {

        int indiceTipo = text.indexOf(":",barrioIndex + 6);
        return indiceTipo > 0 ? text.substring(indiceTipo - 5, indiceTipo) : null;
    }

    public static void main(String[] args) {
    }
}
