package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.widget.EditText;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.PaymentpasswordBean;
import com.soltara.wallet.main.utils.GsonUtil;
import com.soltara.wallet.main.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the six-digit pay PIN. A change sends the "old_password" extra with it; a reset after email
 * verification sends the "email" and "code" extras.
 */
public class SetPayPinActivity extends BaseActivity {
    private EditText mEtPin;
    private EditText mEtConfirm;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_pay_pin;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.title_set_pay_pin);
        mEtPin = findViewById(R.id.et_aspp_pin);
        mEtConfirm = findViewById(R.id.et_aspp_confirm);
        findViewById(R.id.tv_aspp_save).setOnClickListener(view -> save());
    }

    @Override
    protected void initData() {

    }

    private void save() {
        String pin = mEtPin.getText().toString();
        if (!pin.matches("\\d{6}")) {
            showToast(R.string.toast_pin_rule);
            mEtPin.requestFocus();
            return;
        }
        if (!pin.equals(mEtConfirm.getText().toString())) {
            showToast(R.string.toast_psd_match);
            mEtConfirm.requestFocus();
            return;
        }
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("pay_password", pin);
        Intent intent = getIntent();
        if (intent.hasExtra("old_password")) {
            params.put("old_password", intent.getStringExtra("old_password"));
        }
        if (intent.hasExtra("email")) {
            params.put("email", intent.getStringExtra("email"));
            params.put("code", intent.getStringExtra("code"));
        }
        HttpUtils.postAsync("/auth/user/payment-password", params, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String data) {
                hideLoadingDialog();
                PaymentpasswordBean bean = GsonUtil.fromJson(data, PaymentpasswordBean.class);
                if (bean.code == 0) {
                    SPUtil.getInstance(SetPayPinActivity.this).putBoolean("setpin", true);
                    showToast(R.string.toast_pin_saved);
                    startActivity(new Intent(SetPayPinActivity.this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    finish();
                } else {
                    showToast(bean.message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                hideLoadingDialog();
                showToast(R.string.toast_network_error);
            }
        });
    }
}
