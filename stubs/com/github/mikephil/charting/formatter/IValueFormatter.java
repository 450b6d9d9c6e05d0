// Stands in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves:
// the formatter of a data set's value labels, kept by the data set; nothing draws the labels.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {
}
