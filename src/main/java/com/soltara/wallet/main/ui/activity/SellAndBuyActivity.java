/*
 * Trades USDT against INR in either direction. On start it loads the user's bank cards, selecting
 * the default card, and fetches the USDT→INR rate with its percentage and fixed fees. Each edit of
 * the pay amount recomputes the receive amount from that rate. Continue validates the amount and
 * the card, asks for the pay PIN and posts an exchange order; success leads to SellDetailsActivity
 * with the order data. initData runs again on onRestart and after a new card is created, so the
 * cards and rate are refreshed whenever the screen returns.
 */
package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.BankCardsListBean;
import com.soltara.wallet.main.network.dataBean.ExchangeOrderBeam;
import com.soltara.wallet.main.network.dataBean.OtcExchangeRateBean;
import com.soltara.wallet.main.ui.dialog.InputPINDialog;
import com.soltara.wallet.main.ui.dialog.WithdrawalMethodDialog;
import com.soltara.wallet.main.utils.GsonUtil;
import com.soltara.wallet.main.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Exchange screen for sell and buy. A sell pays the entered USDT for INR; in "buy" mode the
 * entered amount is INR, paid for USDT.
 */
public class SellAndBuyActivity extends BaseActivity implements View.OnClickListener {

    private TextView mNumber;
    private BankCardsListBean mBankCardsListBean;
    /**
     * 0 means no card is known. The card row then opens card creation instead of the picker, and
     * continueOrder refuses to place an order.
     */
    private int mCardId;
    private ExchangeOrderBeam mExchangeOrderBeam;
    private EditText mEtYouPay;
    /**
     * Request code for CreateCardInfoActivity, matched again in onActivityResult.
     */
    private final int CREATE_CARD_ACTIVITY_RESULT = 100;
    /**
     * Null until the rate request returns; while it is null the receive calculation throws and the
     * catch blanks the field.
     */
    private OtcExchangeRateBean mOtcExchangeRateBean;
    /**
     * USDT balance from the "balance" extra, 0.0 if absent; it is displayed and caps sell amounts.
     */
    private double mBalance;
    /**
     * Any value other than "buy" or "sell", null included, sets no title, and every other branch
     * treats it as a sell.
     */
    private String mType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sell;
    }

    @Override
    protected void initView() {
        mType = getIntent().getStringExtra("type");
        mBalance = getIntent().getDoubleExtra("balance", 0.0);
        TextView tvYouPayBalance = findViewById(R.id.tv_as_you_pay_balance);
        // Concatenation uses Java's double text form, so 12.5 shows as "12.5" and 10 000 000 as
        // "1.0E7".
        tvYouPayBalance.setText(mBalance + "");

        ImageView ivYouPay = findViewById(R.id.iv_as_you_pay);
        ImageView ivYouReceive = findViewById(R.id.iv_as_you_receive);
        TextView tvYouPay = findViewById(R.id.tv_as_you_pay);
        TextView tvYouReceive = findViewById(R.id.tv_as_you_receive);
        // Buy swaps the icons and labels so that pay is INR and receive is USDT; sell keeps the
        // layout's own defaults.
        if ("buy".equals(mType)) {
            setTitleBar(R.string.btn_buy, R.drawable.ic_record);
            ivYouPay.setImageResource(R.drawable.ic_inr);
            ivYouReceive.setImageResource(R.drawable.ic_usdt);
            tvYouPay.setText(R.string.inr);
            tvYouReceive.setText(R.string.usdt);
        } else if ("sell".equals(mType)) {
            setTitleBar(R.string.btn_sell, R.drawable.ic_record);
        }
        findViewById(R.id.ll_as_card).setOnClickListener(this);
        findViewById(R.id.tv_asell_continue).setOnClickListener(this);
        mNumber = findViewById(R.id.et_as_card_number);

        TextView etYouReceive = findViewById(R.id.et_as_you_receive);

        mEtYouPay = findViewById(R.id.et_as_you_pay);
        mEtYouPay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String youPay = s.toString();
                try {
                    // Received amount = (pay × (1 − perce_fee) − fixed_fee) × rate. Example: pay
                    // 100, perce_fee 0.01, fixed_fee 1, rate 85 gives (99 − 1) × 85 = 8330. A buy
                    // receives pay ÷ rate × (1 − perce_fee) − fixed_fee USDT. Any exception, such
                    // as unparsable input or a rate that has not loaded yet, blanks the field.
                    etYouReceive.setText(StringUtil.formatCurrency("buy".equals(mType) ? Double.parseDouble(youPay) / mOtcExchangeRateBean.data.rate * (1 - mOtcExchangeRateBean.data.perce_fee) - mOtcExchangeRateBean.data.fixed_fee : (Double.parseDouble(youPay) * (1 -mOtcExchangeRateBean.data.perce_fee) - mOtcExchangeRateBean.data.fixed_fee) * mOtcExchangeRateBean.data.rate));
                } catch (Exception e) {
                    etYouReceive.setText("");
                }
            }
        });
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        // The card and rate requests start together and finish independently; only the card
        // request controls the loading dialog.
        HttpUtils.getAsync("/auth/bank-cards", null, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String data) {
                hideLoadingDialog();
                mBankCardsListBean = GsonUtil.fromJson(data, BankCardsListBean.class);
                // A non-zero code, null data or an empty list all fall to the else branch.
                if (mBankCardsListBean.code == 0 && mBankCardsListBean.data != null && !mBankCardsListBean.data.bank_cards.isEmpty()) {
                    // Stop at the default card; otherwise the last card stays selected
                    for (BankCardsListBean.BankCard item : mBankCardsListBean.data.bank_cards) {
                        mNumber.setText(item.card_name + " | " + item.card_number);
                        mCardId = item.id;
                        if (item.is_default) break;
                    }
                }else {
                    // This also overwrites an id set by onActivityResult if the refreshed request
                    // fails this test.
                    mCardId = 0;
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast(R.string.toast_network_error);
                hideLoadingDialog();
            }
        });

        Map<String, Object> params = new HashMap<>();
        params.put("from_currency", "USDT");
        params.put("provider_code", "PROV123");
        params.put("to_currency", "INR");
        // The same USDT→INR pair is requested in both modes; buy divides by this rate instead of
        // fetching the reverse pair.
        HttpUtils.postAsync("/public/exchange-rate", params, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String data) {
                mOtcExchangeRateBean = GsonUtil.fromJson(data, OtcExchangeRateBean.class);
                // The bean is stored before its code is checked, so a non-zero reply still
                // replaces any earlier rate.
                if (mOtcExchangeRateBean.code != 0) {
                    showToast(R.string.toast_network_error);
                }

            }

            @Override
            public void onFailure(Exception e) {
                showToast(R.string.toast_network_error);
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_as_card) {
            if (mCardId == 0) {
                Intent intent = new Intent(this, CreateCardInfoActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, CREATE_CARD_ACTIVITY_RESULT);
            } else {
                // The picker's position indexes the same loaded list, so the selected card's label
                // and id are updated together.
                WithdrawalMethodDialog dialog = new WithdrawalMethodDialog(this, mBankCardsListBean, position -> {
                    BankCardsListBean.BankCard item = mBankCardsListBean.data.bank_cards.get(position);
                    mNumber.setText(item.card_name + " | " + item.card_number);
                    mCardId = item.id;
                });
                dialog.show();
            }
        } else if (id == R.id.tv_asell_continue){
            continueOrder();
        }
    }

    private void continueOrder() {
        String input = mEtYouPay.getText().toString();
        if (input.isEmpty()) {
            showToast(R.string.toast_check_input);
            return;
        }

        double value;
        try {
            // Text such as "abc" or "." fails here, while "1e3" parses as 1000.
            value = Double.parseDouble(input);
        } catch (NumberFormatException e) {
            showToast(R.string.toast_check_input);
            return;
        }
        // A buy pays INR, so only a sell is held to the USDT balance.
        if (!"buy".equals(mType) && value > mBalance) {
            showToast(R.string.toast_not_usdt);
            return;
        }

        // Every card condition must hold; in particular an mCardId of 0 blocks the order even when
        // cards are loaded.
        if (mBankCardsListBean == null || mBankCardsListBean.data == null || mBankCardsListBean.data.bank_cards.isEmpty() || mCardId == 0) {
            showToast(R.string.toast_select_card);
            return;
        }

        // The order is posted only from the PIN callback, once the user has entered the PIN, which
        // is sent as pay_password.
        InputPINDialog dialog = new InputPINDialog(this, R.string.info_verify_pin, pin -> {
            showLoadingDialog(R.string.dialog_loading_transferring);
            Map<String, Object> params = new HashMap<>();
            // The card id is sent as a string while the amount is sent as a number.
            params.put("bank_card_id", mCardId + "");
            // Buy sends the INR amount as fiat_amount and sell sends the USDT amount as
            // crypto_amount; exchange_type is "sell" for any type that is not "buy".
            params.put("buy".equals(mType) ? "fiat_amount" : "crypto_amount", value);
            params.put("crypto_currency", "USDT");
            params.put("exchange_type", "buy".equals(mType) ? "buy" : "sell");
            params.put("fiat_currency", "INR");
            params.put("pay_password", pin);
            params.put("provider_code", "PROV123");
            HttpUtils.postAsync("/auth/otc/exchange-order", params, new HttpUtils.Callback() {
                @Override
                public void onSuccess(String data) {
                    // The parsed reply is kept in a field because dialogSuccess reads its data
                    // afterwards.
                    mExchangeOrderBeam = GsonUtil.fromJson(data, ExchangeOrderBeam.class);
                    if (mExchangeOrderBeam.code == 0) {
                        showDialogSuccess();
                    }else {
                        showToast(mExchangeOrderBeam.message);
                        showDialogError();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    hideLoadingDialog();
                    showToast(R.string.toast_network_error);
                }
            });
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from card creation counts. The new card's number and id are
        // shown at once, and initData reloads the cards and the rate.
        if (requestCode == CREATE_CARD_ACTIVITY_RESULT && resultCode == RESULT_OK) {
            String number = data.getStringExtra("number");
            mCardId = data.getIntExtra("id", 0);
            mNumber.setText(number);
            initData();
        }
    }

    @Override
    protected void dialogSuccess() {
        super.dialogSuccess();
        // Passes the data from the last exchange-order reply to the details screen, then closes
        // this one.
        startActivity(new Intent(this, SellDetailsActivity.class).putExtra("data", mExchangeOrderBeam.data));
        finish();
    }

    @Override
    protected void clickMenu() {
        super.clickMenu();
        // The title-bar menu action opens AccountActivity and leaves this screen on the stack.
        startActivity(new Intent(this, AccountActivity.class));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the cards and the rate whenever the activity restarts after being stopped, for
        // example when returning from another screen.
        initData();
    }
}
