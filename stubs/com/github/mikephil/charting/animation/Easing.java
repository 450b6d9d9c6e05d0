// Stands in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry serves:
// the easing curves of the chart animations, which are not run.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
