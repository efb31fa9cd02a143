// Part of the Google Play services maps stand-in: the plain view a map fragment shows. It draws what the map
// holds on a Mercator projection (no tiles) and turns taps, long presses and drags into the map's listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MapaVista extends View {

    private final GoogleMap mapa;
    private final GestureDetector gestos;
    private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<BitmapDescriptor, Drawable> iconos = new HashMap<>();
    private final float densidad;
    private Marker arrastrado;
    private Marker infoDe;
    private View info;
    private final Rect rectInfo = new Rect();

    MapaVista(Context context, GoogleMap mapa) {
        super(context);
        this.mapa = mapa;
        this.densidad = context.getResources().getDisplayMetrics().density;
        mapa.vista = this;
        gestos = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                pulsar(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mantener(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                CameraPosition c = MapaVista.this.mapa.getCameraPosition();
                LatLng destino = aLatLng(getWidth() / 2f + dx, getHeight() / 2f + dy);
                MapaVista.this.mapa.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(destino, c.zoom, c.tilt, c.bearing)));
                return true;
            }
        });
        setBackgroundColor(Color.rgb(232, 228, 216));
        actualizar();
    }

    /** Called when what the map holds changes: rebuilds the info window when another marker shows it. */
    void actualizar() {
        Marker conInfo = mapa.contenido.getConInfo();
        if (conInfo != infoDe) {
            infoDe = conInfo;
            info = conInfo == null ? null : crearInfo(conInfo);
        }
        invalidate();
    }

    private View crearInfo(Marker marcador) {
        View vistaInfo = null;
        if (mapa.adaptadorInfo != null) {
            vistaInfo = mapa.adaptadorInfo.getInfoWindow(marcador);
            if (vistaInfo == null) {
                View contenido = mapa.adaptadorInfo.getInfoContents(marcador);
                if (contenido != null) {
                    FrameLayout marco = new FrameLayout(getContext());
                    marco.setBackgroundColor(Color.WHITE);
                    marco.addView(contenido);
                    vistaInfo = marco;
                }
            }
        }
        if (vistaInfo == null) {
            TextView texto = new TextView(getContext());
            texto.setText(marcador.getTitle());
            texto.setTextColor(Color.BLACK);
            texto.setBackgroundColor(Color.WHITE);
            vistaInfo = texto;
        }
        int pad = (int) (8 * densidad);
        vistaInfo.setPadding(pad, pad, pad, pad);
        vistaInfo.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        vistaInfo.layout(0, 0, vistaInfo.getMeasuredWidth(), vistaInfo.getMeasuredHeight());
        return vistaInfo;
    }

    // Web Mercator: world coordinates in pixels at the camera's zoom.
    private double tamanoMundo() {
        return 256 * densidad * Math.pow(2, mapa.getCameraPosition().zoom);
    }

    private double[] mundo(LatLng p) {
        double s = tamanoMundo();
        double seno = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * s,
                (0.5 - Math.log((1 + seno) / (1 - seno)) / (4 * Math.PI)) * s};
    }

    PointF aPantalla(LatLng p) {
        double[] centro = mundo(mapa.getCameraPosition().target);
        double[] punto = mundo(p);
        return new PointF((float) (getWidth() / 2.0 + punto[0] - centro[0]),
                (float) (getHeight() / 2.0 + punto[1] - centro[1]));
    }

    LatLng aLatLng(float x, float y) {
        double s = tamanoMundo();
        double[] centro = mundo(mapa.getCameraPosition().target);
        double mx = centro[0] + x - getWidth() / 2.0;
        double my = centro[1] + y - getHeight() / 2.0;
        double n = Math.PI - 2 * Math.PI * my / s;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), mx / s * 360 - 180);
    }

    private Drawable icono(Marker marcador) {
        Drawable d = iconos.get(marcador.getIcon());
        if (d == null) {
            d = marcador.getIcon().crearDrawable(getContext());
            iconos.put(marcador.getIcon(), d);
        }
        return d;
    }

    private Rect rectMarcador(Marker marcador) {
        Drawable d = icono(marcador);
        int ancho = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) (24 * densidad);
        int alto = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) (24 * densidad);
        PointF p = aPantalla(marcador.getPosition());
        return new Rect((int) p.x - ancho / 2, (int) p.y - alto, (int) p.x + ancho / 2, (int) p.y);
    }

    private List<Marker> marcadoresVisibles() {
        List<Marker> lista = new ArrayList<>();
        for (Marker m : mapa.contenido.marcadores) {
            if (m.isVisible() && m.getPosition() != null) {
                lista.add(m);
            }
        }
        Collections.sort(lista, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return lista;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double metrosPorPixel = 40075016.686 * Math.cos(Math.toRadians(mapa.getCameraPosition().target.latitude)) / tamanoMundo();
        pincel.setStyle(Paint.Style.STROKE);
        for (Polyline linea : mapa.contenido.lineas) {
            if (!linea.isVisible() || linea.getPoints().isEmpty()) {
                continue;
            }
            Path camino = new Path();
            for (int i = 0; i < linea.getPoints().size(); i++) {
                PointF p = aPantalla(linea.getPoints().get(i));
                if (i == 0) {
                    camino.moveTo(p.x, p.y);
                } else {
                    camino.lineTo(p.x, p.y);
                }
            }
            pincel.setColor(linea.getColor());
            pincel.setStrokeWidth(linea.getWidth());
            canvas.drawPath(camino, pincel);
        }
        for (Circle circulo : mapa.contenido.circulos) {
            PointF p = aPantalla(circulo.getCenter());
            pincel.setColor(circulo.getStrokeColor());
            pincel.setStrokeWidth(circulo.getStrokeWidth());
            canvas.drawCircle(p.x, p.y, (float) (circulo.getRadius() / metrosPorPixel), pincel);
        }
        for (Marker marcador : marcadoresVisibles()) {
            Drawable d = icono(marcador);
            d.setBounds(rectMarcador(marcador));
            d.draw(canvas);
        }
        if (info != null && infoDe.getPosition() != null) {
            Rect r = rectMarcador(infoDe);
            int izquierda = r.centerX() - info.getWidth() / 2;
            rectInfo.set(izquierda, r.top - info.getHeight(), izquierda + info.getWidth(), r.top);
            canvas.save();
            canvas.translate(rectInfo.left, rectInfo.top);
            info.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (arrastrado != null) {
            int accion = event.getActionMasked();
            if (accion == MotionEvent.ACTION_MOVE) {
                arrastrado.setPosition(aLatLng(event.getX(), event.getY()));
                if (mapa.alArrastrar != null) {
                    mapa.alArrastrar.onMarkerDrag(arrastrado);
                }
            } else if (accion == MotionEvent.ACTION_UP || accion == MotionEvent.ACTION_CANCEL) {
                Marker soltado = arrastrado;
                arrastrado = null;
                if (mapa.alArrastrar != null) {
                    mapa.alArrastrar.onMarkerDragEnd(soltado);
                }
            }
            return true;
        }
        return gestos.onTouchEvent(event);
    }

    private Marker marcadorEn(float x, float y) {
        List<Marker> lista = marcadoresVisibles();
        for (int i = lista.size() - 1; i >= 0; i--) {
            if (rectMarcador(lista.get(i)).contains((int) x, (int) y)) {
                return lista.get(i);
            }
        }
        return null;
    }

    private Polyline lineaEn(float x, float y) {
        for (Polyline linea : mapa.contenido.lineas) {
            if (!linea.isClickable() || !linea.isVisible()) {
                continue;
            }
            float tolerancia = Math.max(linea.getWidth(), 12 * densidad);
            for (int i = 1; i < linea.getPoints().size(); i++) {
                PointF a = aPantalla(linea.getPoints().get(i - 1));
                PointF b = aPantalla(linea.getPoints().get(i));
                float dx = b.x - a.x;
                float dy = b.y - a.y;
                float largo = dx * dx + dy * dy;
                float t = largo == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / largo));
                if (Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy)) <= tolerancia) {
                    return linea;
                }
            }
        }
        return null;
    }

    private void pulsar(float x, float y) {
        if (info != null && rectInfo.contains((int) x, (int) y)) {
            if (mapa.alPulsarInfo != null) {
                mapa.alPulsarInfo.onInfoWindowClick(infoDe);
            }
            return;
        }
        Marker marcador = marcadorEn(x, y);
        if (marcador != null) {
            boolean atendido = mapa.alPulsarMarcador != null && mapa.alPulsarMarcador.onMarkerClick(marcador);
            if (!atendido) {
                mapa.animateCamera(CameraUpdateFactory.newLatLng(marcador.getPosition()));
                marcador.showInfoWindow();
            }
            return;
        }
        Polyline linea = lineaEn(x, y);
        if (linea != null) {
            if (mapa.alPulsarLinea != null) {
                mapa.alPulsarLinea.onPolylineClick(linea);
            }
            return;
        }
        mapa.contenido.setConInfo(null);
        if (mapa.alPulsarMapa != null) {
            mapa.alPulsarMapa.onMapClick(aLatLng(x, y));
        }
    }

    private void mantener(float x, float y) {
        Marker marcador = marcadorEn(x, y);
        if (marcador != null && marcador.isDraggable()) {
            arrastrado = marcador;
            if (mapa.alArrastrar != null) {
                mapa.alArrastrar.onMarkerDragStart(marcador);
            }
        } else if (mapa.alMantenerMapa != null) {
            mapa.alMantenerMapa.onMapLongClick(aLatLng(x, y));
        }
    }
}
