// Stands in for MPAndroidChart's CandleEntry, which the package registries here don't serve.
package com.github.mikephil.charting.data;

/** One candle. x is not kept: candles are placed by their index in the list. */
public class CandleEntry {

    private final float high;
    private final float low;
    private final float open;
    private final float close;

    public CandleEntry(float x, float high, float low, float open, float close) {
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public float getOpen() {
        return open;
    }

    public float getClose() {
        return close;
    }
}
