// Stands in for MPAndroidChart's PieDataSet, which the package registries here don't serve.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** Pie slices and how they look. The label is not drawn. */
public class PieDataSet {

    private final List<PieEntry> entries;
    private int[] colors = {Color.GRAY};
    private float valueTextSize = 13f;
    private int valueTextColor = Color.BLACK;
    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    /** Colours are used in turn, starting again after the last. */
    public void setColors(int... colors) {
        if (colors.length > 0) {
            this.colors = colors.clone();
        }
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /** Size in dp of the value and entry label text. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /** Gap between neighbouring slices, in degrees. */
    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
