// Stands in for MPAndroidChart's PieEntry, which the package registries here don't serve.
package com.github.mikephil.charting.data;

/** One pie slice: a value and its label. */
public class PieEntry {

    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
