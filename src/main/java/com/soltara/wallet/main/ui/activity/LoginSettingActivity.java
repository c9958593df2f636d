package com.soltara.wallet.main.ui.activity;

import android.content.Intent;

import com.soltara.wallet.main.R;

/**
 * Login settings: change or reset the password, or set up Google Authenticator.
 */
public class LoginSettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_setting;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.title_login_setting);
        findViewById(R.id.ll_als_password).setOnClickListener(view -> startActivity(new Intent(this, EditPsdActivity.class)));
        findViewById(R.id.ll_als_reset).setOnClickListener(view -> startActivity(new Intent(this, ResetPsdActivity.class)));
        findViewById(R.id.ll_als_ga).setOnClickListener(view -> startActivity(new Intent(this, EnableGAActivity.class)));
    }

    @Override
    protected void initData() {

    }
}
