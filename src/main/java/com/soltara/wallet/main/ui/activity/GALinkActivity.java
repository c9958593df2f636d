package com.soltara.wallet.main.ui.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.BaseBean;
import com.soltara.wallet.main.network.dataBean.GoogleAuthBean;
import com.soltara.wallet.main.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the Google Authenticator key from the server and binds it with a six-digit code from the
 * authenticator app.
 */
public class GALinkActivity extends BaseActivity {
    private TextView mTvSecret;
    private EditText mEtCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_galink;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.title_ga_link);
        mTvSecret = findViewById(R.id.tv_agl_secret);
        mEtCode = findViewById(R.id.et_agl_code);
        findViewById(R.id.tv_agl_bind).setOnClickListener(view -> bind());
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        HttpUtils.postAsync("/auth/user/google-auth/secret", new HashMap<>(), new HttpUtils.Callback() {
            @Override
            public void onSuccess(String data) {
                hideLoadingDialog();
                GoogleAuthBean bean = GsonUtil.fromJson(data, GoogleAuthBean.class);
                if (bean.code == 0) {
                    mTvSecret.setText(bean.data.secret);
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

    private void bind() {
        String code = mEtCode.getText().toString().trim();
        if (code.length() != 6) {
            showToast(R.string.toast_check_code_length);
            return;
        }
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        HttpUtils.postAsync("/auth/user/google-auth/bind", params, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String data) {
                hideLoadingDialog();
                BaseBean bean = GsonUtil.fromJson(data, BaseBean.class);
                if (bean.code == 0) {
                    showToast(R.string.toast_ga_bound);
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
