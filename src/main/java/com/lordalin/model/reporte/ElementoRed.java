/*
 * Holds one network element's identifier, coordinates, two descriptive strings and a lock flag as
 * a plain mutable value object. Every field is marked @Expose, so a Gson instance built with
 * excludeFieldsWithoutExposeAnnotation still reads and writes all six, under their field names
 * such as "rb_fsc" with Gson's default naming.
 */
package com.lordalin.model.reporte;

import com.google.gson.annotations.Expose;

public class ElementoRed {

    @Expose
    private String ipid;
    @Expose
    private double latitud;
    @Expose
    private double longitud;
    @Expose
    private String rb_fsc;
    @Expose
    private String label;
    @Expose
    private boolean lock;

    /**
     * Takes every field at once; there is no no-argument constructor, so callers must supply all
     * six values.
     */
    public ElementoRed(String ipid, double latitud, double longitud, String rb_fsc, String label, boolean lock) {
        this.ipid = ipid;
        this.latitud = latitud;
        this.longitud = longitud;
        this.rb_fsc = rb_fsc;
        this.label = label;
        this.lock = lock;
    }

    public String getIpid() {
        return ipid;
    }

    public void setIpid(String ipid) {
        this.ipid = ipid;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public String getRb_fsc() {
        return rb_fsc;
    }

    public void setRb_fsc(String rb_fsc) {
        this.rb_fsc = rb_fsc;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    /**
     * Strings are wrapped in single quotes and a null prints as 'null'; e.g. values "A1", 10.5,
     * 20.25, "X", "L", true give ElementoRed{ipid='A1', latitud=10.5, longitud=20.25, rb_fsc='X',
     * label='L', lock=true}.
     */
    @Override
    public String toString() {
        return "ElementoRed{" +
                "ipid='" + ipid + '\'' +
                ", latitud=" + latitud +
                ", longitud=" + longitud +
                ", rb_fsc='" + rb_fsc + '\'' +
                ", label='" + label + '\'' +
                ", lock=" + lock +
                '}';
    }
}
