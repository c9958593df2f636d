/*
 * Runs the sign-up screen, where the user enters an email, requests a code sent to it, types the
 * six-digit code and a password twice, ticks the agreement box and submits. The send-code button
 * posts the email to the verification endpoint. On success it stays locked for a 60-second
 * countdown; on error it is re-enabled at once. Sign-up checks the fields in a fixed order and
 * stops at the first failure, then posts the registration. A zero result code stores the returned
 * token in preferences and in App.token, clears the "setpin" flag and moves on to pay-PIN setup.
 */
package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soltara.wallet.main.App;
import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.BaseBean;
import com.soltara.wallet.main.network.dataBean.RegisterBean;
import com.soltara.wallet.main.utils.GsonUtil;
import com.soltara.wallet.main.utils.SPUtil;
import com.soltara.wallet.main.utils.StringUtil;
import com.soltara.wallet.main.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
    private ImageView mCheckBox;
    private EditText etEmail;
    private EditText etCode;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private TextView tvSendCode;

    /**
     * Kept in a field so onDestroy can cancel it; it stays null until a code has been sent
     * successfully.
     */
    private CountDownTimer countDownTimer;
    private boolean isCountingDown = false;
    /**
     * Countdown length and tick step, both in milliseconds: 60 000 ms at 1 000 ms per tick makes
     * the label count down about once a second for a minute.
     */
    private final long TOTAL_TIME = 60 * 1000; // 60秒
    private final long INTERVAL = 1000;         // 每秒回调一次

    /**
     * The checkbox is a plain ImageView with no checked state of its own, so this flag is the only
     * record of agreement and validateAndSubmit refuses to submit while it is false.
     */
    private boolean isChecked = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }


    @Override
    protected void initView() {
        setTitleBar(R.string.empty);

        TextView tvUserAgreement = findViewById(R.id.tv_ar_agreement);
        etEmail = findViewById(R.id.et_ar_email);
        etCode = findViewById(R.id.et_ar_code);
        etPassword = findViewById(R.id.aep_ar_psd);
        etConfirmPassword = findViewById(R.id.aep_ar_psd_confirm);
        tvSendCode = findViewById(R.id.tv_ar_send);
        mCheckBox = findViewById(R.id.cb_ar_agree);

        // Turns the two link phrases inside the agreement sentence into tappable spans before the
        // listeners are wired.
        setupAgreementText(tvUserAgreement);

        findViewById(R.id.tv_ar_sign_up).setOnClickListener((view) -> validateAndSubmit());

        tvSendCode.setOnClickListener(view -> {
            String email = etEmail.getText().toString().trim();
            // On an invalid email no request is made; any message comes from StringUtil, since
            // this listener shows none itself.
            if (!StringUtil.isValidEmail(email, this)) return;
            sendVerificationCode(email);
        });

        findViewById(R.id.tv_ar_login).setOnClickListener(view -> {
            // Finishing after starting the login screen keeps this screen off the back stack.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });

        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and swaps the image to match, so what is drawn always
                // agrees with isChecked.
                isChecked = !isChecked;
                if (isChecked) {
                    mCheckBox.setImageResource(R.drawable.ic_checkbox_checked);
                } else {
                    mCheckBox.setImageResource(R.drawable.ic_checkbox1);
                }
            }
        });

        // Each eye icon toggles masking for its own password field; the tapped ImageView is passed
        // along with the field.
        findViewById(R.id.iv_ar_psd_ciphertext).setOnClickListener(view -> ViewUtil.setPasswordVisibility(etPassword, (ImageView) view));
        findViewById(R.id.iv_ar_psd_confirm_ciphertext).setOnClickListener(view -> ViewUtil.setPasswordVisibility(etConfirmPassword, (ImageView) view));
    }

    @Override
    protected void initData() {

    }

    /**
     * Span bounds come from indexOf plus length. For example, if link1 starts at index 10 and is 8
     * characters long, its span covers 10 up to 18, exclusive at both edges so text typed next to
     * it is not absorbed.
     */
    private void setupAgreementText(TextView tvAgreement) {
        String fullText = getString(R.string.info_agreement_text);
        SpannableString spannableString = new SpannableString(fullText);
        String link1 = getString(R.string.info_agreement_text_blue_link1);
        String link2 = getString(R.string.info_agreement_text_blue_link2);

        int idx1 = fullText.indexOf(link1);
        int end1 = idx1 + link1.length();
        int idx2 = fullText.indexOf(link2);
        int end2 = idx2 + link2.length();

        // Links are added only when both phrases are found; if either indexOf returns -1 the
        // sentence is shown without links, because a negative start would make setSpan throw.
        if (idx1 >= 0 && idx2 >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebPage("https://www.wallet-site.example/terms.html", R.string.info_agreement_text_blue_link1);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The default link paint is kept, then its colour is replaced with the app
                    // blue and the underline is turned off.
                    ds.setColor(ContextCompat.getColor(RegisterActivity.this, R.color.text_blue));
                    ds.setUnderlineText(false);
                }
            }, idx1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebPage("https://www.wallet-site.example/privacy.html", R.string.info_agreement_text_blue_link2);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(RegisterActivity.this, R.color.text_blue));
                    ds.setUnderlineText(false);
                }
            }, idx2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvAgreement.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpan onClick methods; without it
        // the links would not respond.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT); // 点击时无背景高亮
        // White applies only to the plain text, because each span repaints its own range in blue
        // in updateDrawState.
        tvAgreement.setTextColor(Color.WHITE);
    }

    /**
     * The title is passed as a string resource id in an int extra, not as resolved text.
     */
    private void openWebPage(String url, int titleResId) {
        startActivity(new Intent(this, WebActivity.class)
                .putExtra("url", url)
                .putExtra("title", titleResId)
        );
    }

    /**
     * Passwords are not trimmed, unlike the email and code, so a trailing space is part of the
     * password and must also appear in the confirmation.
     */
    private void validateAndSubmit() {
        String email = etEmail.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String psd = etPassword.getText().toString();
        String psdConfirm = etConfirmPassword.getText().toString();

        if (!StringUtil.isValidEmail(email, this)) {
            etEmail.requestFocus();
            return;
        }

        // Only the length is checked here: "12345" is rejected, while any six characters, even
        // letters, pass on to the server.
        if (code.length() != 6) {
            showToast(R.string.toast_check_code_length);
            etCode.requestFocus();
            return;
        }

        if (!StringUtil.isValidPassword(psd, this)) {
            etPassword.requestFocus();
            return;
        }

        if (!psd.equals(psdConfirm)) {
            showToast(R.string.toast_psd_match);
            etConfirmPassword.requestFocus();
            return;
        }

        // This is the one check that moves focus nowhere, because the checkbox is not an input
        // field.
        if (!isChecked) {
            showToast(R.string.toast_agreement_text);
            return;
        }

        submitRegistration(email, code, psd);
    }

    private void submitRegistration(String email, String code, String psd) {
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("verification_code", code);
        params.put("password", psd);
        params.put("user_type", "regular");
        // The email doubles as the username, so the user never picks one separately.
        params.put("username", email);

        HttpUtils.postAsync("/public/register-with-verification", params, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String data) {
                hideLoadingDialog();
                RegisterBean registerBean = GsonUtil.fromJson(data, RegisterBean.class);
                // Any non-zero code shows the server's message and leaves the form filled for
                // another try.
                if (registerBean.code == 0) {
                    // The token is written to persistent preferences and also to the in-memory
                    // App.token, so both copies hold the same value.
                    SPUtil.getInstance(RegisterActivity.this).putString("token", registerBean.data.token);
                    App.token = registerBean.data.token;
                    // "setpin" is reset to false before SetPayPinActivity opens, and this screen
                    // is finished so Back does not return to sign-up.
                    SPUtil.getInstance(RegisterActivity.this).putBoolean("setpin", false);
                    startActivity(new Intent(RegisterActivity.this, SetPayPinActivity.class));
                    finish();
                }else {
                    showToast(registerBean.message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast(R.string.toast_network_error);
                hideLoadingDialog();
            }
        });
    }

    private void sendVerificationCode(String email) {
        showLoadingDialog();
        // Disabling before the request stops repeated taps from firing duplicate sends while one
        // is pending; only the failure paths re-enable it, and success hands over to the
        // countdown.
        tvSendCode.setEnabled(false);

        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("code_type", "register");
        params.put("language", "en");

        HttpUtils.postAsync("/public/verification-code/send", params, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String data) {
                hideLoadingDialog();
                BaseBean bean = GsonUtil.fromJson(data, BaseBean.class);
                if (bean.code == 0) {
                    showToast(R.string.toast_verification_sent);
                    startCountdown();
                } else {
                    showToast(bean.message);
                    tvSendCode.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Exception e) {
                hideLoadingDialog();
                showToast(R.string.toast_network_error);
                tvSendCode.setEnabled(true);
            }
        });
    }

    /**
     * The button is disabled again for the countdown. onFinish restores the localized label, the
     * blue colour and the enabled state.
     */
    private void startCountdown() {
        tvSendCode.setEnabled(false);
        isCountingDown = true;

        countDownTimer = new CountDownTimer(TOTAL_TIME, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59 400 ms remaining shows as "Resend in
                // 59s".
                long seconds = millisUntilFinished / 1000;
                tvSendCode.setText("Resend in " + seconds + "s");
            }

            @Override
            public void onFinish() {
                isCountingDown = false;
                tvSendCode.setEnabled(true);
                tvSendCode.setText(R.string.info_send_code);
                tvSendCode.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.text_blue));
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching this activity's views after it is
        // destroyed; the null check covers a screen where no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
