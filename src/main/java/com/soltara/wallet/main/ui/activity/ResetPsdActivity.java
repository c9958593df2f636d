/*
 * Changes the signed-in user's password. It reads the old password and a new one typed twice,
 * checks the new one against StringUtil's password rules and the confirmation, then posts both
 * passwords to the change-password endpoint. A result code of 0 or 200 counts as success: it
 * resets the "setpin" preference, opens SetPayPinActivity and closes this screen. Any other code
 * shows the server message.
 */
package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.BaseBean;
import com.soltara.wallet.main.utils.GsonUtil;
import com.soltara.wallet.main.utils.SPUtil;
import com.soltara.wallet.main.utils.StringUtil;
import com.soltara.wallet.main.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

public class ResetPsdActivity extends BaseActivity {
    private EditText mEtPsd;
    private EditText mEtPsdConfirm;
    /**
     * The old password is sent as typed, after trimming, with no local check of its own.
     */
    private EditText mEtOldPsd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_psd;
    }

    @Override
    protected void initView() {

        mEtPsd = findViewById(R.id.et_arp_psd);
        mEtPsdConfirm = findViewById(R.id.et_aep_psd_confirm);
        mEtOldPsd = findViewById(R.id.et_arp_old_psd);

        findViewById(R.id.tv_arp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields are trimmed here, so the values compared and sent carry no
                // leading or trailing spaces.
                String psd = mEtPsd.getText().toString().trim();
                String psdConfirm = mEtPsdConfirm.getText().toString().trim();
                String oldPsd = mEtOldPsd.getText().toString().trim();

                if (!StringUtil.isValidPassword(psd, ResetPsdActivity.this)) {
                    mEtPsd.requestFocus();
                    return;
                }

                if (!psd.equals(psdConfirm)) {
                    showToast(R.string.toast_psd_match);
                    mEtPsdConfirm.requestFocus();
                    return;
                }

                // The loading dialog shown here is hidden in both callbacks, before any toast or
                // navigation.
                showLoadingDialog();
                Map<String, Object> params = new HashMap<>();
                params.put("old_password", oldPsd);
                params.put("new_password", psd);
                HttpUtils.postAsync("/auth/user/change-password", params, new HttpUtils.Callback() {
                    @Override
                    public void onSuccess(String data) {
                        hideLoadingDialog();
                        BaseBean bean = GsonUtil.fromJson(data, BaseBean.class);
                        // Both 0 and 200 are accepted, so a reply with code 200 still proceeds
                        // whatever its message says.
                        if (bean.code == 0 || bean.code == 200) {
                            SPUtil.getInstance(ResetPsdActivity.this).putBoolean("setpin", false);
                            // The PIN screen is started before this activity finishes, and the
                            // success toast is raised in between.
                            startActivity(new Intent(ResetPsdActivity.this, SetPayPinActivity.class));
                            showToast(R.string.toast_change_success);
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
        });

        // Only the new and confirmation fields get visibility toggles; the old-password field has
        // none.
        findViewById(R.id.iv_arp_psd_ciphertext).setOnClickListener(view -> ViewUtil.setPasswordVisibility(mEtPsd, (ImageView) view));
        findViewById(R.id.iv_arp_psd_confirm_ciphertext).setOnClickListener(view -> ViewUtil.setPasswordVisibility(mEtPsdConfirm, (ImageView) view));
    }

    @Override
    protected void initData() {

    }
}
