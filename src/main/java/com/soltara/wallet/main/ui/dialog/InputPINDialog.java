package com.soltara.wallet.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.soltara.wallet.main.R;

/**
 * Asks for the six-digit pay PIN and hands it on as soon as the sixth digit is typed.
 */
public class InputPINDialog extends Dialog {

    public interface OnInputListener {
        void onInput(String pin);
    }

    public InputPINDialog(Context context, int titleResId, OnInputListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_pin);
        ((TextView) findViewById(R.id.tv_dip_title)).setText(titleResId);
        EditText etPin = findViewById(R.id.et_dip_pin);
        etPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 6) {
                    dismiss();
                    listener.onInput(s.toString());
                }
            }
        });
    }
}
