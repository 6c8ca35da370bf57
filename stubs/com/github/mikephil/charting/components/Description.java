// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not here).
// com.github.mikephil.charting.components.Description: the chart's description text (not drawn by
// the stand-in).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    public Description() {
    }
}
