// Stand-in for GraphView 3's GraphView: a view that draws a title, a labelled grid and its series.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class GraphView extends View {

    public static class GraphViewData {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    private final String title;
    private final GraphViewStyle style = new GraphViewStyle();
    private final List<GraphViewSeries> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean viewPortSet;
    private double viewPortStart;
    private double viewPortSize;
    private boolean manualYAxis;
    private double manualMaxY;
    private double manualMinY;
    private CustomLabelFormatter labelFormatter;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title;
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    public void removeAllSeries() {
        series.clear();
        invalidate();
    }

    public void setViewPort(double start, double size) {
        viewPortSet = true;
        viewPortStart = start;
        viewPortSize = size;
        invalidate();
    }

    public void setManualYAxisBounds(double max, double min) {
        manualYAxis = true;
        manualMaxY = max;
        manualMinY = min;
        invalidate();
    }

    public void setCustomLabelFormatter(CustomLabelFormatter formatter) {
        labelFormatter = formatter;
        invalidate();
    }

    /** Accepted; the stand-in graph never scrolls. */
    public void setScrollable(boolean scrollable) {
    }

    /** Draws one series; x and y are the points in view pixels. */
    protected abstract void drawSeries(Canvas canvas, float[] x, float[] y, Paint paint, GraphViewSeries.GraphViewSeriesStyle seriesStyle);

    private String label(double value, boolean isValueX) {
        if (labelFormatter != null) {
            String texto = labelFormatter.formatLabel(value, isValueX);
            if (texto != null) {
                return texto;
            }
        }
        return String.format(Locale.US, "%.2f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (viewPortSet) {
            minX = viewPortStart;
            maxX = viewPortStart + viewPortSize;
        }
        if (manualYAxis) {
            minY = manualMinY;
            maxY = manualMaxY;
        }
        if (minX >= maxX) {
            maxX = minX + 1;
        }
        if (minY >= maxY) {
            maxY = minY + 1;
        }

        float text = style.textSize;
        float left = style.verticalLabelsWidth;
        float top = title != null && !title.isEmpty() ? text * 1.6f : text / 2;
        float right = getWidth() - text / 2;
        float bottom = getHeight() - text * 1.6f;
        float width = right - left;
        float height = bottom - top;
        if (width <= 0 || height <= 0) {
            return;
        }

        paint.setTextSize(text);
        paint.setStrokeWidth(1);
        if (top > text) {
            paint.setColor(style.horizontalLabelsColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, left + width / 2, text * 1.2f, paint);
        }
        int numY = Math.max(2, style.numVerticalLabels);
        for (int i = 0; i < numY; i++) {
            float y = bottom - height * i / (numY - 1);
            paint.setColor(style.gridColor);
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(style.verticalLabelsColor);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(minY + (maxY - minY) * i / (numY - 1), false), left - 4, y + text / 3, paint);
        }
        int numX = Math.max(2, style.numHorizontalLabels);
        for (int i = 0; i < numX; i++) {
            float x = left + width * i / (numX - 1);
            paint.setColor(style.gridColor);
            canvas.drawLine(x, top, x, bottom, paint);
            paint.setColor(style.horizontalLabelsColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label(minX + (maxX - minX) * i / (numX - 1), true), x, bottom + text * 1.2f, paint);
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (GraphViewSeries s : series) {
            float[] xs = new float[s.values.length];
            float[] ys = new float[s.values.length];
            for (int i = 0; i < s.values.length; i++) {
                xs[i] = (float) (left + (s.values[i].valueX - minX) / (maxX - minX) * width);
                ys[i] = (float) (bottom - (s.values[i].valueY - minY) / (maxY - minY) * height);
            }
            drawSeries(canvas, xs, ys, paint, s.style);
        }
        canvas.restore();
    }
}
