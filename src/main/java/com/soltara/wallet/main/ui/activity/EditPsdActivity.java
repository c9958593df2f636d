/*
 * Changes the login password. The form has old, new and confirm fields, and eye icons switch the
 * visibility of the new and confirm fields through ViewUtil. resetPsd checks the input locally,
 * then POSTs old_password and new_password to /auth/user/change-password. Code 0 closes the screen
 * with a success toast, 403 reports a wrong old password, and any other code shows the server
 * message.
 */
package com.soltara.wallet.main.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.ChangePasswordBean;
import com.soltara.wallet.main.utils.GsonUtil;
import com.soltara.wallet.main.utils.StringUtil;
import com.soltara.wallet.main.utils.ViewUtil;

import java.util.HashMap;

public class EditPsdActivity extends BaseActivity {
    private EditText mEtOldPsd;
    private EditText mEtNewPsd;
    private EditText mEtConfirmPsd;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_psd;
    }

    @Override
    protected void initView() {
        mEtOldPsd = findViewById(R.id.et_aep_old_psd);
        mEtNewPsd = findViewById(R.id.et_aep_new_psd);
        mEtConfirmPsd = findViewById(R.id.et_aep_confirm);
        setTitleBar(R.string.title_change_password);
        findViewById(R.id.tv_aep_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPsd();
            }
        });
        findViewById(R.id.iv_aep_psd_ciphertext).setOnClickListener(view->{
            ViewUtil.setPasswordVisibility(mEtNewPsd, (ImageView) view);
        });
        findViewById(R.id.iv_aep_psd_confirm_ciphertext).setOnClickListener(view->{
            ViewUtil.setPasswordVisibility(mEtConfirmPsd, (ImageView) view);
        });
    }

    private void resetPsd() {
        String old = mEtOldPsd.getText().toString();
        String psd = mEtNewPsd.getText().toString();
        String cfPsd = mEtConfirmPsd.getText().toString();
        // The new password is checked first. On failure focus moves to it, and this method shows
        // no toast of its own.
        if (!StringUtil.isValidPassword(psd, this)) {
            mEtNewPsd.requestFocus();
            return;
        }
        if (old.isEmpty()) {
            showToast(R.string.toast_check_oldpsd);
            return;
        }
        // The comparison is exact with no trimming, so a trailing space makes the two entries
        // differ.
        if (!psd.equals(cfPsd)) {
            showToast(R.string.toast_psd_match);
            mEtConfirmPsd.requestFocus();
            return;
        }
        showLoadingDialog();
        HashMap<String, Object> map = new HashMap<>();
        map.put("old_password", old);
        map.put("new_password", psd);
        HttpUtils.postAsync("/auth/user/change-password", map, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String result) {
                hideLoadingDialog();
                ChangePasswordBean bean = GsonUtil.fromJson(result, ChangePasswordBean.class);
                if (bean.code == 0) {
                    showToast(R.string.toast_change_success);
                    finish();
                } else if (bean.code == 403) {
                    showToast(R.string.toast_oldpsd_incorrect);
                } else {
                    showToast(bean.message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On a network failure the loading dialog is hidden so the user can try again.
                showToast(R.string.toast_network_error);
                hideLoadingDialog();
            }
        });
    }

    @Override
    protected void initData() {

    }
}
