/*
 * First step of changing the payment PIN. Six single-digit fields collect the current PIN, and
 * focus moves forward as each digit is typed and back as digits are deleted. When the last field
 * gets a digit and the six joined values make six characters, the PIN goes to SetPayPinActivity as
 * "old_password" and this screen closes. onResume focuses the first field and opens the keyboard
 * after a delay. Nothing is checked against a server here.
 */
package com.soltara.wallet.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.soltara.wallet.main.R;

public class EditPayPsdVerifyActivity extends BaseActivity {
    /**
     * Digit fields in on-screen order; each listener uses its array index to find its neighbours.
     */
    private EditText[] mPasswordFields;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_pay_psd_verify;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.menu_change_pay_pin);

        EditText textDigit1 = findViewById(R.id.et_vip_password1);
        EditText textDigit2 = findViewById(R.id.et_vip_password2);
        EditText textDigit3 = findViewById(R.id.et_vip_password3);
        EditText textDigit4 = findViewById(R.id.et_vip_password4);
        EditText textDigit5 = findViewById(R.id.et_vip_password5);
        EditText textDigit6 = findViewById(R.id.et_vip_password6);

        mPasswordFields = new EditText[]{textDigit1,
                textDigit2, textDigit3,
                textDigit4, textDigit5, textDigit6};

        for (int i = 0; i < mPasswordFields.length; i++) {
            // A final copy of the index, so each listener keeps its own position.
            final int finalI = i;
            mPasswordFields[finalI].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A digit typed into any field but the last moves focus on; for example, a
                    // digit entered at index 2 focuses index 3.
                    if (s.length() == 1 && finalI < (mPasswordFields.length - 1)) {
                        mPasswordFields[finalI + 1].requestFocus();
                    } else if (s.length() == 1 && finalI == (mPasswordFields.length - 1)) {
                       // The joined value has fewer than six characters if an earlier field is
                       // empty; in that case nothing happens and the user stays on the screen.
                       String psd = getPassword();
                        if (psd.length() == 6) {
                            Intent intent = new Intent(EditPayPsdVerifyActivity.this, SetPayPinActivity.class);
                            intent.putExtra("old_password",psd);
                            startActivity(intent);
                            finish();
                        }
                    } else if (s.length() == 0 && finalI > 0) {
                        // Emptying a field other than the first sends focus back one place.
                        mPasswordFields[finalI - 1].requestFocus();
                    }
                }
            });

            mPasswordFields[finalI].setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Delete pressed on a field that is already empty clears the previous field
                    // and consumes the key. On field 0, or on a field that still holds a digit, it
                    // returns false so normal deletion runs.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (((EditText) v).getText().length() == 0 && finalI > 0) {
                            mPasswordFields[finalI - 1].setText("");
                            // Clearing the previous field fires its own watcher, which focuses the
                            // field before it. This call then moves focus back, so Delete on an
                            // empty index 3 clears index 2 and ends with focus on index 2.
                            mPasswordFields[finalI - 1].requestFocus();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Joins the trimmed text of all six fields in order; empty fields add nothing.
     */
    private String getPassword() {
        StringBuilder password = new StringBuilder();
        for (EditText textDigit : mPasswordFields) {
            password.append(textDigit.getText().toString().trim());
        }
        return password.toString();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on the first field after 1010 ms; if the input service is missing, only the focus
        // is set.
        mPasswordFields[0].postDelayed(new Runnable() {
            @Override
            public void run() {
                mPasswordFields[0].requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mPasswordFields[0], InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 1010);
    }
}
