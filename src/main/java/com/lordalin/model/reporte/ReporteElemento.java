/*
 * Mutable report record for a single element: an id, its own coordinates, a map of string keys to
 * integer counts, three photo path slots, and the related ElementoRed with two type strings. All
 * fields carry @Expose, so Gson with excludeFieldsWithoutExposeAnnotation serializes every one.
 * The object is built with the implicit no-argument constructor and filled through setters.
 */
package com.lordalin.model.reporte;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class ReporteElemento {

    /**
     * The primitive id and coordinates default to 0 until set, while the map, strings and nested
     * ElementoRed default to null.
     */
    @Expose
    private long id;

    /**
     * These coordinates are stored apart from the latitud and longitud inside elementoRed; nothing
     * here keeps the two pairs in sync.
     */
    @Expose
    private double latitudElemento;

    @Expose
    private double longitudElemento;

    /**
     * The map is kept by reference as passed to setTareas, so later changes the caller makes to it
     * show up here.
     */
    @Expose
    private Map<String, Integer> tareas;

    @Expose
    private String pathFoto1;

    @Expose
    private String pathFoto2;

    @Expose
    private String pathFoto3;

    @Expose
    private ElementoRed elementoRed;

    @Expose
    private String tipoElementoRed;

    @Expose
    private String tipoTrabajo;

    public String getTipoTrabajo() {
        return tipoTrabajo;
    }

    public void setTipoTrabajo(String tipoTrabajo) {
        this.tipoTrabajo = tipoTrabajo;
    }

    public String getTipoElementoRed() {
        return tipoElementoRed;
    }

    public void setTipoElementoRed(String tipoElementoRed) {
        this.tipoElementoRed = tipoElementoRed;
    }

    public ElementoRed getElementoRed() {
        return elementoRed;
    }

    public void setElementoRed(ElementoRed elementoRed) {
        this.elementoRed = elementoRed;
    }

    public Map<String, Integer> getTareas() {
        return tareas;
    }

    public void setTareas(Map<String, Integer> tareas) {
        this.tareas = tareas;
    }

    public String getPathFoto1() {
        return pathFoto1;
    }

    public void setPathFoto1(String pathFoto1) {
        this.pathFoto1 = pathFoto1;
    }

    public String getPathFoto2() {
        return pathFoto2;
    }

    public void setPathFoto2(String pathFoto2) {
        this.pathFoto2 = pathFoto2;
    }

    public String getPathFoto3() {
        return pathFoto3;
    }

    public void setPathFoto3(String pathFoto3) {
        this.pathFoto3 = pathFoto3;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getLatitudElemento() {
        return latitudElemento;
    }

    public void setLatitudElemento(double latitudElemento) {
        this.latitudElemento = latitudElemento;
    }

    public double getLongitudElemento() {
        return longitudElemento;
    }

    public void setLongitudElemento(double longitudElemento) {
        this.longitudElemento = longitudElemento;
    }
}
