package com.lordalin.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Mira sobre la vista previa de la camara, con el azimut, la inclinacion y la rotacion del equipo.
 */
public class CrosshairOverlay extends View {

    private final Paint linea = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint texto = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String azimuth = "";
    private String pitch = "";
    private String roll = "";

    public CrosshairOverlay(Context context) {
        this(context, null);
    }

    public CrosshairOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linea.setColor(Color.GREEN);
        linea.setStyle(Paint.Style.STROKE);
        linea.setStrokeWidth(2 * density);
        texto.setColor(Color.GREEN);
        texto.setTextSize(16 * density);
        texto.setTextAlign(Paint.Align.CENTER);
    }

    public void setAzimuth(String azimuth) {
        this.azimuth = azimuth;
        invalidate();
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
        invalidate();
    }

    public void setRoll(String roll) {
        this.roll = roll;
        invalidate();
    }

    /**
     * Propiedad "scale" del animador de rotacion: escala la mira por igual en ambos ejes.
     */
    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radio = Math.min(cx, cy) / 4f;
        float alto = texto.getTextSize();

        canvas.drawCircle(cx, cy, radio, linea);
        canvas.drawLine(cx - 2 * radio, cy, cx + 2 * radio, cy, linea);
        canvas.drawLine(cx, cy - 2 * radio, cx, cy + 2 * radio, linea);

        canvas.drawText("Azimut " + azimuth, cx, cy - 2 * radio - alto, texto);
        canvas.drawText("Inclinación " + pitch, cx, cy + 2 * radio + 1.5f * alto, texto);
        canvas.drawText("Rotación " + roll, cx, cy + 2 * radio + 3f * alto, texto);
    }
}
