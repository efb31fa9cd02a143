/*
 * Groups a network element, a work type, task and photo arrays, a message, a title, an appointment
 * number and two lock flags into one Gson-exposed object. It can be created empty and filled
 * through setters, or filled completely through the nine-argument constructor.
 * agrega_elementos_lock has a getter but no setter, so apart from Gson deserialization only the
 * full constructor sets it. Field names use underscores, and with Gson's default naming they
 * appear unchanged as JSON keys.
 */
package com.lordalin.model.reporte;

import com.google.gson.annotations.Expose;

public class Sigest {

    @Expose
    private ElementoRed elemento_red;

    @Expose
    private String tipo_trabajo;

    @Expose
    private boolean tareas_lock;

    @Expose
    private Tareas[] tareas;

    @Expose
    private Fotos[] fotos;

    @Expose
    private String mensaje;

    @Expose
    private String titulo;

    @Expose
    private String appt_number;

    @Expose
    private boolean agrega_elementos_lock;

    /**
     * Leaves every reference field null and both flags false, so callers must set what they need
     * before serializing.
     */
    public Sigest() {
        super();
    }

    /**
     * The arrays are stored as given, not copied, so the caller and this object share them.
     */
    public Sigest(ElementoRed elemento_red, String tipo_trabajo, boolean tareas_lock, Tareas[] tareas, Fotos[] fotos, String mensaje, String titulo, String appt_number, boolean agrega_elementos_lock) {
        this.elemento_red = elemento_red;
        this.tipo_trabajo = tipo_trabajo;
        this.tareas_lock = tareas_lock;
        this.tareas = tareas;
        this.fotos = fotos;
        this.mensaje = mensaje;
        this.titulo = titulo;
        this.appt_number = appt_number;
        this.agrega_elementos_lock = agrega_elementos_lock;
    }

    public ElementoRed getElemento_red() {
        return elemento_red;
    }

    public void setElemento_red(ElementoRed elemento_red) {
        this.elemento_red = elemento_red;
    }

    public String getTipo_trabajo() {
        return tipo_trabajo;
    }

    public void setTipo_trabajo(String tipo_trabajo) {
        this.tipo_trabajo = tipo_trabajo;
    }

    public boolean isTareas_lock() {
        return tareas_lock;
    }

    public void setTareas_lock(boolean tareas_lock) {
        this.tareas_lock = tareas_lock;
    }

    public Tareas[] getTareas() {
        return tareas;
    }

    public void setTareas(Tareas[] tareas) {
        this.tareas = tareas;
    }

    public Fotos[] getFotos() {
        return fotos;
    }

    public void setFotos(Fotos[] fotos) {
        this.fotos = fotos;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getAppt_number() {
        return appt_number;
    }

    public void setAppt_number(String appt_number) {
        this.appt_number = appt_number;
    }

    public boolean isAgrega_elementos_lock() {
        return agrega_elementos_lock;
    }
}
