// Stands in for MPAndroidChart's CandleStickChart, which the package registries here don't serve.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;

import java.util.List;

/** Draws a candle per entry, left to right in list order, scaled to the lowest and highest value. */
public class CandleStickChart extends View {

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CandleData data;

    public CandleStickChart(Context context) {
        super(context);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(CandleData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Here no data draws nothing, whereas MPAndroidChart draws its no-data text.
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            return;
        }
        CandleDataSet set = data.getDataSet();
        List<CandleEntry> entries = set.getEntries();
        // All four values count: an entry's low may lie above its high.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (CandleEntry e : entries) {
            min = Math.min(min, Math.min(Math.min(e.getHigh(), e.getLow()), Math.min(e.getOpen(), e.getClose())));
            max = Math.max(max, Math.max(Math.max(e.getHigh(), e.getLow()), Math.max(e.getOpen(), e.getClose())));
        }
        float scale = getHeight() / (max > min ? max - min : 1f);
        float slot = getWidth() / (float) entries.size();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < entries.size(); i++) {
            CandleEntry e = entries.get(i);
            // Candles sit in equal slots by list index; MPAndroidChart places them by each entry's
            // x value.
            float x = (i + 0.5f) * slot;
            paint.setStrokeWidth(set.getShadowWidth() * density);
            paint.setColor(set.getShadowColor());
            canvas.drawLine(x, (max - e.getHigh()) * scale, x, (max - e.getLow()) * scale, paint);
            if (e.getClose() > e.getOpen()) {
                paint.setColor(set.getIncreasingColor());
            } else if (e.getClose() < e.getOpen()) {
                paint.setColor(set.getDecreasingColor());
            } else {
                paint.setColor(set.getNeutralColor());
            }
            float top = (max - Math.max(e.getOpen(), e.getClose())) * scale;
            float bottom = Math.max((max - Math.min(e.getOpen(), e.getClose())) * scale, top + density);
            canvas.drawRect(x - slot * 0.35f, top, x + slot * 0.35f, bottom, paint);
        }
    }
}
