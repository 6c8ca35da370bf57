// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not here).
// com.github.mikephil.charting.interfaces.datasets.ILineDataSet: what the chart and its renderer
// read of a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    boolean isHighlightEnabled();

    /** The entry whose x is closest to xValue; of several, the one whose y is closest to closestToY. */
    Entry getEntryForXValue(float xValue, float closestToY);

    YAxis.AxisDependency getAxisDependency();

    int getEntryCount();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
