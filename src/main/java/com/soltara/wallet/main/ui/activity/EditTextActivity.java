/*
 * Edits one line of text for a caller. The "type" extra 0, the default, sets up the screen for an
 * account name and 1 for an email address; any other value leaves the layout's own title, hint and
 * button text. Saving non-empty text returns it with RESULT_OK inside the result Intent's action
 * rather than an extra. The clear icon empties the field, and onResume focuses it and opens the
 * keyboard after a delay.
 */
package com.soltara.wallet.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.soltara.wallet.main.R;

public class EditTextActivity extends BaseActivity {
    private EditText mNameET;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_name;
    }

    @Override
    protected void initView() {
        int type = getIntent().getIntExtra("type", 0);
        mNameET = findViewById(R.id.aen_et_name);
        TextView tvSave = findViewById(R.id.aen_tv_save);
        if (type == 0) {
            setTitleBar(R.string.info_account_name);
            mNameET.setHint(R.string.info_name);
            tvSave.setText(R.string.info_save);
        } else if (type == 1) {
            setTitleBar(R.string.info_email_address);
            mNameET.setHint(R.string.info_email);
            tvSave.setText(R.string.info_change_email);
        }
        findViewById(R.id.aen_iv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNameET.setText("");
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = mNameET.getText().toString();
                // The text is not trimmed, so input made only of spaces is still returned.
                if (!name.isEmpty()) {
                    Intent intent = new Intent();
                    // The caller reads the entered text from getAction() on the result Intent.
                    intent.setAction(name);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(R.string.toast_check_input);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus and keyboard are requested 1010 ms after resuming; if the input service is
        // missing, only focus is set.
        mNameET.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNameET.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mNameET, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 1010);
    }
}
