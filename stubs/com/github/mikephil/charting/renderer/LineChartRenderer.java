// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not here).
// com.github.mikephil.charting.renderer.LineChartRenderer: draws a line chart's data. Apps subclass
// it to draw more; the stand-in chart draws nothing, so its own passes are empty and the chart does
// not call them.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer {

    protected LineDataProvider mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    /** Draws what goes over the data (circles in the library). */
    public void drawExtras(Canvas c) {
    }

    /** Draws the highlight of the given values. */
    public void drawHighlighted(Canvas c, Highlight[] indices) {
    }
}
