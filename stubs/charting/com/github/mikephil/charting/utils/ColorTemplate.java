// Stands in for MPAndroidChart's ColorTemplate, which the package registries here don't serve.
package com.github.mikephil.charting.utils;

/** Ready-made colour sets (ARGB). */
public final class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {0xFFE91E63, 0xFF9C27B0, 0xFF00BCD4, 0xFFFF9800};

    public static final int[] MATERIAL_COLORS = {0xFF2196F3, 0xFF4CAF50, 0xFFFFC107, 0xFFF44336};

    private ColorTemplate() {
    }
}
