// Stands in for MPAndroidChart's CandleDataSet, which the package registries here don't serve.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** Candles and their colours; setColor sets them all. The label and value text size aren't drawn. */
public class CandleDataSet {

    private final List<CandleEntry> entries;
    private int shadowColor = Color.BLACK;
    private int increasingColor = Color.BLACK;
    private int decreasingColor = Color.BLACK;
    private int neutralColor = Color.BLACK;
    private float shadowWidth = 1f;
    private float valueTextSize = 13f;

    public CandleDataSet(List<CandleEntry> entries, String label) {
        this.entries = entries;
    }

    public List<CandleEntry> getEntries() {
        return entries;
    }

    /**
     * Here this overwrites colours set before it; in MPAndroidChart, specifically set colours win
     * in any order.
     */
    public void setColor(int color) {
        shadowColor = increasingColor = decreasingColor = neutralColor = color;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /** Width in dp of the high-to-low line. */
    public void setShadowWidth(float width) {
        shadowWidth = width;
    }

    public float getShadowWidth() {
        return shadowWidth;
    }

    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    public int getIncreasingColor() {
        return increasingColor;
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public int getDecreasingColor() {
        return decreasingColor;
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
    }

    public int getNeutralColor() {
        return neutralColor;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
