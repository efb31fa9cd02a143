// Part of the Google Play services maps stand-in: what a map holds (markers, circles, lines, the open info window).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class ContenidoMapa {

    public final List<Marker> marcadores = new ArrayList<>();
    public final List<Circle> circulos = new ArrayList<>();
    public final List<Polyline> lineas = new ArrayList<>();
    private Marker conInfo;
    private int proximoId;
    private final Runnable alCambiar;

    public ContenidoMapa(Runnable alCambiar) {
        this.alCambiar = alCambiar;
    }

    public Marker agregar(MarkerOptions opciones) {
        Marker marcador = new Marker(this, "m" + proximoId++, opciones);
        marcadores.add(marcador);
        cambio();
        return marcador;
    }

    public Circle agregar(CircleOptions opciones) {
        Circle circulo = new Circle(this, opciones);
        circulos.add(circulo);
        cambio();
        return circulo;
    }

    public Polyline agregar(PolylineOptions opciones) {
        Polyline linea = new Polyline(this, opciones);
        lineas.add(linea);
        cambio();
        return linea;
    }

    public void limpiar() {
        marcadores.clear();
        circulos.clear();
        lineas.clear();
        conInfo = null;
        cambio();
    }

    /** The marker whose info window is open, or null. */
    public Marker getConInfo() {
        return conInfo;
    }

    public void setConInfo(Marker marcador) {
        conInfo = marcador;
        cambio();
    }

    void quitar(Object elemento) {
        marcadores.remove(elemento);
        circulos.remove(elemento);
        lineas.remove(elemento);
        if (conInfo == elemento) {
            conInfo = null;
        }
        cambio();
    }

    void cambio() {
        alCambiar.run();
    }
}
