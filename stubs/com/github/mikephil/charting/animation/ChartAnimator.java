// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not here).
// com.github.mikephil.charting.animation.ChartAnimator: the chart's animation state, handed to its
// renderer. The stand-in chart does not animate, so there is nothing in it.
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    public ChartAnimator() {
    }
}
