// Stands in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves:
// the formatter that shows values as percentages (see IValueFormatter).
package com.github.mikephil.charting.formatter;

public class PercentFormatter implements IValueFormatter {
}
