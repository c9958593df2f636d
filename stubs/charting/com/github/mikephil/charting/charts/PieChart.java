// Stands in for MPAndroidChart's PieChart, which the package registries here don't serve.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/** Draws the entries as slices, clockwise from the top, each labelled with its value and label. */
public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private boolean drawHole = true;
    private int entryLabelColor = Color.WHITE;
    private boolean rotationEnabled;
    private boolean highlightPerTapEnabled;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
        invalidate();
    }

    /**
     * This stub handles no touches, so the flag does nothing; MPAndroidChart lets the user spin
     * the pie when it is set.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null data set draws nothing here; MPAndroidChart shows its no-data text.
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        if (total <= 0f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        // Taken as degrees here; MPAndroidChart takes slice space in dp.
        float gap = entries.size() > 1 ? set.getSliceSpace() : 0f;
        float textSize = set.getValueTextSize() * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float start = -90f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = entry.getValue() / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, start + gap / 2f,
                    Math.max(sweep - gap, 0f), true, paint);
            double middle = Math.toRadians(start + sweep / 2f);
            float x = cx + (float) Math.cos(middle) * r * 0.7f;
            float y = cy + (float) Math.sin(middle) * r * 0.7f;
            paint.setColor(set.getValueTextColor());
            canvas.drawText(data.getValueFormatter().getFormattedValue(entry.getValue()), x, y, paint);
            paint.setColor(entryLabelColor);
            canvas.drawText(String.valueOf(entry.getLabel()), x, y + textSize * 1.2f, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            // The hole is 40% of the radius here; MPAndroidChart's default is 50%.
            canvas.drawCircle(cx, cy, r * 0.4f, paint);
        }
    }
}
