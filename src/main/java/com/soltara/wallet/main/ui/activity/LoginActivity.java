package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.soltara.wallet.main.App;
import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.RegisterBean;
import com.soltara.wallet.main.utils.GsonUtil;
import com.soltara.wallet.main.utils.SPUtil;
import com.soltara.wallet.main.utils.StringUtil;
import com.soltara.wallet.main.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Email and password login; stores the token and email, then opens the home screen.
 */
public class LoginActivity extends BaseActivity {
    private EditText mEtEmail;
    private EditText mEtPsd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        mEtEmail = findViewById(R.id.et_al_email);
        mEtPsd = findViewById(R.id.et_al_psd);
        findViewById(R.id.iv_al_psd_ciphertext).setOnClickListener(view -> ViewUtil.setPasswordVisibility(mEtPsd, (ImageView) view));
        findViewById(R.id.tv_al_login).setOnClickListener(view -> login());
        findViewById(R.id.tv_al_register).setOnClickListener(view -> {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        });
    }

    @Override
    protected void initData() {

    }

    private void login() {
        String email = mEtEmail.getText().toString().trim();
        String psd = mEtPsd.getText().toString();
        if (!StringUtil.isValidEmail(email, this)) {
            mEtEmail.requestFocus();
            return;
        }
        if (psd.isEmpty()) {
            showToast(R.string.toast_check_input);
            mEtPsd.requestFocus();
            return;
        }
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", psd);
        HttpUtils.postAsync("/public/login", params, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String data) {
                hideLoadingDialog();
                RegisterBean bean = GsonUtil.fromJson(data, RegisterBean.class);
                if (bean.code == 0) {
                    SPUtil.getInstance(LoginActivity.this).putString("token", bean.data.token);
                    SPUtil.getInstance(LoginActivity.this).putString("email", email);
                    App.token = bean.data.token;
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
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
