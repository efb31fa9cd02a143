// Stand-in for Google Play services maps' GoogleMap: keeps what the app adds and the camera, and calls the app's listeners.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.ContenidoMapa;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final ContenidoMapa contenido = new ContenidoMapa(new Runnable() {
        @Override
        public void run() {
            if (vista != null) {
                vista.actualizar();
            }
        }
    });
    private CameraPosition camara = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private final UiSettings uiSettings = new UiSettings();
    MapaVista vista;

    OnMarkerClickListener alPulsarMarcador;
    OnInfoWindowClickListener alPulsarInfo;
    OnMapClickListener alPulsarMapa;
    OnMapLongClickListener alMantenerMapa;
    OnMarkerDragListener alArrastrar;
    OnPolylineClickListener alPulsarLinea;
    OnCameraMoveListener alMoverCamara;
    InfoWindowAdapter adaptadorInfo;

    public Marker addMarker(MarkerOptions options) {
        return contenido.agregar(options);
    }

    public Circle addCircle(CircleOptions options) {
        return contenido.agregar(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return contenido.agregar(options);
    }

    public void clear() {
        contenido.limpiar();
    }

    public void moveCamera(CameraUpdate update) {
        camara = update.aplicar(camara);
        if (vista != null) {
            vista.invalidate();
        }
        if (alMoverCamara != null) {
            alMoverCamara.onCameraMove();
        }
    }

    /** Moves at once: the stand-in has no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camara;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        alPulsarMarcador = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        alPulsarInfo = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        alPulsarMapa = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        alMantenerMapa = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        alArrastrar = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        alPulsarLinea = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        alMoverCamara = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        adaptadorInfo = adapter;
    }
}
