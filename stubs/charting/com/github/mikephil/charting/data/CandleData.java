// Stands in for MPAndroidChart's CandleData, which the package registries here don't serve.
package com.github.mikephil.charting.data;

/** The data set a candlestick chart shows. */
public class CandleData {

    private final CandleDataSet dataSet;

    public CandleData(CandleDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public CandleDataSet getDataSet() {
        return dataSet;
    }
}
