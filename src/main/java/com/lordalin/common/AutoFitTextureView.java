package com.lordalin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

/**
 * A {@link TextureView} que puede ser ajustado a una relación de aspecto específica.
 */
public class AutoFitTextureView extends TextureView {

    /**
     * A zero in either ratio field turns aspect fitting off, and the view takes the full size it
     * is offered.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFitTextureView(final Context context) {
        this(context, null);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Establece la relación de aspecto a esta vista. La tamaño de la vista será medido basado en la relacion dad.
     *
     * @param width  Relación de los anchos
     * @param height Relación de los alturas
     */
    public void setAspectRatio(final int width, final int height) {
        // Zero is accepted and disables the ratio. Only negative values are rejected.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        Log.i("AutoFitTextureView", "Width: " + width + " Height: " + height);
        ratioWidth = width;
        ratioHeight = height;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // super must run first; its result is then replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthLocal = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightLocal = View.MeasureSpec.getSize(heightMeasureSpec);
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(widthLocal, heightLocal);
        } else {
            // Integer math. Example: with 1080x1920 of space and a 4:3 ratio, 1920*4/3=2560
            // exceeds 1080. The view is then 1080 wide and 1080*3/4=810 high. Otherwise the height
            // is kept and the width shrinks.
            if (widthLocal < heightLocal * ratioWidth / ratioHeight) {
                setMeasuredDimension(widthLocal, widthLocal * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(heightLocal * ratioWidth / ratioHeight, heightLocal);
            }
        }
    }

}
