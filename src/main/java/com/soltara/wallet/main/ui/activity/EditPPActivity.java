/*
 * Shows the layout activity_edit_ppactivity and does no view setup or data loading of its own.
 */
package com.soltara.wallet.main.ui.activity;

import com.soltara.wallet.main.R;

public class EditPPActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_ppactivity;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
