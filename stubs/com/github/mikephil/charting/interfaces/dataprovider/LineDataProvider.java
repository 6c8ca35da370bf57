// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not here).
// com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider: the line chart as its
// renderer and fill formatters see it.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.Transformer;

public interface LineDataProvider {

    LineData getLineData();

    Transformer getTransformer(YAxis.AxisDependency axis);
}
