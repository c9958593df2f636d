/*
 * Account details screen that draws a pie chart and a candlestick chart from fixed values written
 * in the code, not from server data. The title bar shows a record icon, and tapping it opens
 * AccountActivity through the clickMenu hook. initData builds the pie first and then the candles;
 * each chart is configured, given its data and redrawn on its own.
 */
package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.graphics.Color;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.soltara.wallet.main.R;

import java.util.ArrayList;

public class AccountDetailsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_details;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.info_account_details, R.drawable.ic_record);
    }

    /**
     * Overrides the BaseActivity hook that the title bar's menu icon calls.
     */
    @Override
    protected void clickMenu() {
        startActivity(new Intent(this, AccountActivity.class));
    }

    @Override
    protected void initData() {
        initPieChart();
        initCandleStickChart();
    }

    private void initCandleStickChart() {
        CandleStickChart candleStickChart = findViewById(R.id.pc_aad_candle_chart);
        ArrayList<CandleEntry> dataSet = new ArrayList<>();
        // Ten passes each add three entries at the same x index i, giving 30 entries across x
        // values 0 to 9, three per x.
        for (int i = 0; i < 10; i++) {
            float high = 210;
            float low = 200;
            float open = 215;
            float close = 205;
            // CandleEntry takes x, shadow high, shadow low, open and close. Here open 215 is above
            // close 205, so this candle uses the decreasing colour.
            dataSet.add(new CandleEntry(i, high, low, open, close));

            high = 225;
            low = 290;
            open = 220;
            close = 295;
            // Close 295 above open 220 makes this an increasing candle.
            dataSet.add(new CandleEntry(i, high, low, open, close));

            high = 235;
            low = 215;
            open = 230;
            close = 220;
            // Open 230 over close 220 is decreasing again. Only an open equal to its close would
            // use the neutral colour.
            dataSet.add(new CandleEntry(i, high, low, open, close));
        }
        CandleDataSet candleDataSet = new CandleDataSet(dataSet, "BTC/USDT");
        //设置艳色色组
        candleDataSet.setColor(ColorTemplate.COLORFUL_COLORS[0]);
        //设置蜡烛影线颜色，默认与蜡烛颜色相同
        candleDataSet.setShadowColor(Color.DKGRAY);
        //设置蜡烛影线宽度
        candleDataSet.setShadowWidth(1f);
        //设置下跌蜡烛颜色
        candleDataSet.setDecreasingColor(Color.RED);
        //设置上涨蜡烛颜色
        candleDataSet.setIncreasingColor(Color.GREEN);
        //设置持平蜡烛颜色
        candleDataSet.setNeutralColor(Color.GRAY);
        // 蜡烛顶部数值字体大小
        candleDataSet.setValueTextSize(12f);
        // With the legend and description hidden, the BTC/USDT dataset label never appears as a
        // legend entry.
        candleStickChart.getLegend().setEnabled(false);
        candleStickChart.getDescription().setEnabled(false);
        CandleData candleData = new CandleData(candleDataSet);
        candleStickChart.setData(candleData);
        candleStickChart.invalidate();
    }

    private void initPieChart() {
        PieChart pieChart = findViewById(R.id.pc_aad_pie_chart);
        ArrayList<PieEntry> dataSet = new ArrayList<>();
        dataSet.add(new PieEntry(500.35f, "BSV"));
        dataSet.add(new PieEntry(1200, "USDT"));
        // The dataset label only feeds the legend, which is turned off below, so it is never
        // shown.
        PieDataSet pieDataSet = new PieDataSet(dataSet, "数据分类");
        pieDataSet.setColors(ColorTemplate.MATERIAL_COLORS);
        pieDataSet.setValueTextSize(12f);
        pieDataSet.setValueTextColor(Color.WHITE);
        pieDataSet.setSliceSpace(8f);
        PieData pieData = new PieData(pieDataSet);
        // Each slice value is shown with a dollar sign and two decimals: 500.35 shows as $ 500.35,
        // and 1200 shows as $ 1200.00. String.format uses the default locale, so the decimal
        // separator follows the device.
        pieData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // 将 float 值格式化为字符串，保留两位小数
                return String.format("$ %.2f", value);
            }
        });
        pieChart.setData(pieData);
        pieChart.invalidate();
        pieChart.setDrawHoleEnabled(false); // 空心
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setRotationEnabled(true); //可旋转
        pieChart.setHighlightPerTapEnabled(true); // 点击突出
        pieChart.getLegend().setEnabled(false);
        pieChart.getDescription().setEnabled(false);
    }
}
