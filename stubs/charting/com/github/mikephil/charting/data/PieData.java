// Stands in for MPAndroidChart's PieData, which the package registries here don't serve.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** The data set a pie chart shows, with the formatter for its values. */
public class PieData {

    private final PieDataSet dataSet;
    private ValueFormatter valueFormatter = new ValueFormatter() { };

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
