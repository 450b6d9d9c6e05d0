// Stands in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves:
// a highlighted value; nothing is ever highlighted, as nothing is drawn.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private Highlight() {
    }
}
