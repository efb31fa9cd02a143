// Stand-in for Google Play services maps' Polyline: a line through points that a map holds and draws.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final ContenidoMapa mapa;
    private final List<LatLng> puntos;
    private final float width;
    private final int color;
    private boolean clickable;
    private boolean visible = true;
    private float zIndex;

    Polyline(ContenidoMapa mapa, PolylineOptions opciones) {
        this.mapa = mapa;
        this.puntos = new ArrayList<>(opciones.puntos);
        this.width = opciones.width;
        this.color = opciones.color;
    }

    public List<LatLng> getPoints() {
        return puntos;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        mapa.cambio();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        mapa.cambio();
    }

    public void remove() {
        mapa.quitar(this);
    }
}
