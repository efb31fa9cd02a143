// Stand-in for GraphView 3's CustomLabelFormatter: turns an axis value into its label.
package com.jjoe64.graphview;

public interface CustomLabelFormatter {
    String formatLabel(double value, boolean isValueX);
}
