// Stand-in for Google Play services maps' Circle: a circle of a radius in metres that a map holds and draws.
package com.google.android.gms.maps.model;

public final class Circle {

    private final ContenidoMapa mapa;
    private final LatLng center;
    private double radius;
    private final int strokeColor;
    private float strokeWidth = 10f;

    Circle(ContenidoMapa mapa, CircleOptions opciones) {
        this.mapa = mapa;
        this.center = opciones.center;
        this.radius = opciones.radius;
        this.strokeColor = opciones.strokeColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        mapa.cambio();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        mapa.cambio();
    }

    public void remove() {
        mapa.quitar(this);
    }
}
