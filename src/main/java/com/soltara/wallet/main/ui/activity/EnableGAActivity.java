/*
 * Choice screen with an empty title. Continue opens GALinkActivity and Skip opens
 * SetPayPinActivity. Neither handler calls finish, so this screen stays on the back stack under
 * the one it opens.
 */
package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.view.View;

import com.soltara.wallet.main.R;

public class EnableGAActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enable_gaactivity;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.empty);
        findViewById(R.id.tv_aeg_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EnableGAActivity.this, GALinkActivity.class));
            }
        });
        findViewById(R.id.tv_aeg_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping goes straight to setting the payment PIN.
                startActivity(new Intent(EnableGAActivity.this, SetPayPinActivity.class));
            }
        });
    }

    @Override
    protected void initData() {

    }
}
