package com.soltara.wallet.main.ui.activity;

import android.content.Intent;

import com.soltara.wallet.main.R;

/**
 * Payment settings: change the pay PIN, or reset it through email verification.
 */
public class PaymentSetActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_set;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.title_payment_setting);
        findViewById(R.id.ll_aps_change_pin).setOnClickListener(view -> startActivity(new Intent(this, EditPayPsdVerifyActivity.class)));
        findViewById(R.id.ll_aps_forgot_pin).setOnClickListener(view -> startActivity(new Intent(this, VerifyEmailActivity.class)));
    }

    @Override
    protected void initData() {

    }
}
