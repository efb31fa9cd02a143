// Stand-in for Google Play services maps' Marker: a point a map holds and draws.
package com.google.android.gms.maps.model;

public final class Marker {

    private final ContenidoMapa mapa;
    private final String id;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private boolean draggable;
    private final boolean visible;
    private float zIndex;

    Marker(ContenidoMapa mapa, String id, MarkerOptions opciones) {
        this.mapa = mapa;
        this.id = id;
        this.position = opciones.position;
        this.icon = opciones.icon != null ? opciones.icon : BitmapDescriptorFactory.defaultMarker(0f);
        this.title = opciones.title;
        this.draggable = opciones.draggable;
        this.visible = opciones.visible;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapa.cambio();
    }

    public String getTitle() {
        return title;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        mapa.cambio();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void showInfoWindow() {
        mapa.setConInfo(this);
    }

    public void remove() {
        mapa.quitar(this);
    }
}
