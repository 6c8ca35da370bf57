// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not here).
// com.github.mikephil.charting.utils.Transformer: turns chart values into pixels of the content
// rectangle, for the value ranges the chart last prepared (the stand-in chart has no zoom or drag).
package com.github.mikephil.charting.utils;

public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private float xChartMin;
    private float deltaX = 1f;
    private float yChartMin;
    private float deltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        // An empty range maps everything onto the start edge instead of dividing by zero.
        this.xChartMin = xChartMin;
        this.deltaX = deltaX == 0f ? 1f : deltaX;
        this.yChartMin = yChartMin;
        this.deltaY = deltaY == 0f ? 1f : deltaY;
    }

    /** The pixel of the value (x, y); y grows upwards in values and downwards in pixels. */
    public MPPointD getPixelForValues(float x, float y) {
        double px = viewPortHandler.contentLeft()
                + (double) (x - xChartMin) / deltaX * viewPortHandler.contentWidth();
        double py = viewPortHandler.contentBottom()
                - (double) (y - yChartMin) / deltaY * viewPortHandler.contentHeight();
        return MPPointD.getInstance(px, py);
    }
}
