package com.soltara.wallet.main.ui.activity;

import android.widget.TextView;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.dataBean.ExchangeOrderBeam;
import com.soltara.wallet.main.utils.StringUtil;

/**
 * Shows one exchange order, passed as the "data" extra.
 */
public class SellDetailsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sell_details;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.title_order_details);
    }

    @Override
    protected void initData() {
        ExchangeOrderBeam.DataDTO order = (ExchangeOrderBeam.DataDTO) getIntent().getSerializableExtra("data");
        show(R.id.tv_asd_order_id, order.orderId);
        show(R.id.tv_asd_status, order.status);
        show(R.id.tv_asd_crypto_amount, StringUtil.formatCurrency(order.cryptoAmount) + " " + order.cryptoCurrency);
        show(R.id.tv_asd_fiat_amount, StringUtil.formatCurrency(order.fiatAmount) + " " + order.fiatCurrency);
        show(R.id.tv_asd_rate, order.exchangeRate);
        show(R.id.tv_asd_fee, order.platformFee);
        show(R.id.tv_asd_reference, order.referenceNo);
        show(R.id.tv_asd_expires, order.expiresAt);
        show(R.id.tv_asd_card, order.cardName + " | " + order.cardNumber);
        show(R.id.tv_asd_bank, order.bankName);
        show(R.id.tv_asd_ifsc, order.IFSC);
    }

    private void show(int viewId, Object value) {
        ((TextView) findViewById(viewId)).setText(value == null ? "" : String.valueOf(value));
    }
}
