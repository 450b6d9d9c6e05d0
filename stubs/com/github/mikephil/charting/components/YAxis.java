// Stands in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves:
// the y axis (see AxisBase).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
