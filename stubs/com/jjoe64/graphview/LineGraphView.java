// Stand-in for GraphView 3's LineGraphView: draws each series as a line through its points.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] x, float[] y, Paint paint, GraphViewSeries.GraphViewSeriesStyle seriesStyle) {
        paint.setColor(seriesStyle.color);
        paint.setStrokeWidth(seriesStyle.thickness);
        for (int i = 1; i < x.length; i++) {
            canvas.drawLine(x[i - 1], y[i - 1], x[i], y[i], paint);
        }
    }
}
