// Stand-in for Google Play services maps' BitmapDescriptor: a marker icon, a drawable resource or a coloured pin.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class BitmapDescriptor {

    final int recurso;
    final float tono;

    BitmapDescriptor(int recurso, float tono) {
        this.recurso = recurso;
        this.tono = tono;
    }

    /** The icon to draw: the resource, or a round pin in the given hue. */
    public Drawable crearDrawable(Context context) {
        if (recurso != 0) {
            return context.getResources().getDrawable(recurso, context.getTheme());
        }
        GradientDrawable pin = new GradientDrawable();
        pin.setShape(GradientDrawable.OVAL);
        pin.setColor(Color.HSVToColor(new float[]{tono, 1f, 1f}));
        pin.setStroke(2, Color.BLACK);
        int lado = (int) (24 * context.getResources().getDisplayMetrics().density);
        pin.setSize(lado, lado);
        return pin;
    }
}
