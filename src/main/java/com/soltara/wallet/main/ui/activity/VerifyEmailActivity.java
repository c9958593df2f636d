/*
 * Verifies the user's email with a one-time code before the payment PIN can be reset. The Send
 * button checks the address and posts it to the send endpoint with code type
 * "forgotpaymentpassword". On success it starts a 60-second countdown that keeps Send disabled.
 * Continue posts the email and code to the verify endpoint. On server code 0 or 200 it passes both
 * to SetPayPinActivity and closes this screen. A stored email is filled in and locked, and the
 * timer is cancelled in onDestroy.
 */
package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.BaseBean;
import com.soltara.wallet.main.utils.GsonUtil;
import com.soltara.wallet.main.utils.SPUtil;
import com.soltara.wallet.main.utils.StringUtil;

import java.util.HashMap;

public class VerifyEmailActivity extends BaseActivity {

    private EditText mEtEmail;
    private EditText mEtCode;
    private TextView mTvSend;

    /**
     * Set true when the resend countdown starts and false in onFinish.
     */
    private boolean isCountingDown = false;

    private CountDownTimer countDownTimer;

    /**
     * 60,000 ms in total with a tick every 1,000 ms gives about sixty label updates per countdown.
     */
    private final long TOTAL_TIME = 60 * 1000; // 60秒
    private final long INTERVAL = 1000; // 每秒更新一次

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_email;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.menu_forgot_pay_pin);
        mEtEmail = findViewById(R.id.et_ave_email);
        // When an email is stored under the key "email", the field is filled and locked, so codes
        // can only go to that address.
        String email = SPUtil.getInstance(this).getString("email");
        if (!TextUtils.isEmpty(email)) {
            mEtEmail.setText(email);
            mEtEmail.setEnabled(false);
        }
        mEtCode = findViewById(R.id.et_ave_code);
        mTvSend = findViewById(R.id.tv_ave_send);
        mTvSend.setOnClickListener(view -> {
            String emailStr = mEtEmail.getText().toString().trim();
            // Only an address that passes isValidEmail triggers a send; otherwise no request is
            // made.
            if (StringUtil.isValidEmail(emailStr, VerifyEmailActivity.this)) {
                sendVerificationCode(emailStr);
            }
        });
        findViewById(R.id.tv_ave_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEtEmail.getText().toString().trim();
                String code = mEtCode.getText().toString().trim();
                // Both values are trimmed first, so whitespace-only input counts as empty and no
                // request is made.
                if (email.isEmpty() || code.isEmpty()) {
                    showToast(R.string.toast_check_input);
                    return;
                }
                showLoadingDialog();

                HashMap<String, Object> map = new HashMap<>();
                map.put("email", email);
                map.put("code", code);
                // This code_type matches the one used in sendVerificationCode, so the check
                // targets the same code purpose.
                map.put("code_type", "forgotpaymentpassword");
                HttpUtils.postAsync("/public/verification-code/verify", map, new HttpUtils.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        hideLoadingDialog();
                        BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                        // Both 0 and 200 count as success; any other code shows the server's
                        // message and keeps the user here.
                        if (bean.code == 0 || bean.code == 200) {
                            // The verified email and code go on to the PIN screen, and finish
                            // removes this screen from the back stack.
                            startActivity(
                                    new Intent(VerifyEmailActivity.this, SetPayPinActivity.class)
                                            .putExtra("email", email)
                                            .putExtra("code", code)
                            );
                            finish();
                        }  else {
                            showToast(bean.message);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        hideLoadingDialog();
                        // On network failure the inputs stay as entered, so Continue can be tapped
                        // again.
                        showToast(R.string.toast_network_error);
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {}

    private void sendVerificationCode(String email) {
        showLoadingDialog();
        // Disabled before the request so repeated taps cannot send twice; every failure path
        // re-enables it, and on success it stays disabled through the countdown.
        mTvSend.setEnabled(false);

        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("code_type", "forgotpaymentpassword");
        // The language is always sent as "en".
        map.put("language", "en");
        HttpUtils.postAsync("/public/verification-code/send", map, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String response) {
                hideLoadingDialog();
                BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                if (bean.code == 0 || bean.code == 200) {
                    showToast(R.string.toast_verification_sent);
                    // 启动倒计时
                    startCountdown();
                } else {
                    showToast(bean.message);
                    mTvSend.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Exception e) {
                hideLoadingDialog();
                showToast(R.string.toast_network_error);
                mTvSend.setEnabled(true);
            }
        });
    }

    private void startCountdown() {
        mTvSend.setEnabled(false);
        isCountingDown = true;
        // 使用 CountDownTimer 定时更新UI
        countDownTimer = new CountDownTimer(TOTAL_TIME, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time; for example, 59,400 ms left shows
                // "Resend in 59s".
                long secondsLeft = millisUntilFinished / 1000;
                mTvSend.setText("Resend in " + secondsLeft + "s");
            }

            @Override
            public void onFinish() {
                // Ends the countdown by restoring the original label and colour and enabling
                // resend.
                isCountingDown = false;
                mTvSend.setEnabled(true);
                mTvSend.setText(R.string.info_send_code);
                mTvSend.setTextColor(ContextCompat.getColor(VerifyEmailActivity.this, R.color.text_blue));
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating mTvSend after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
