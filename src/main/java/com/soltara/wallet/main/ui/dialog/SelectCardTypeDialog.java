package com.soltara.wallet.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.soltara.wallet.main.R;

/**
 * Offers the two card types and reports the chosen one as its string resource id.
 */
public class SelectCardTypeDialog extends Dialog {

    public interface DialogListener {
        void onSelect(int type);
    }

    public SelectCardTypeDialog(Context context, DialogListener listener) {
        this(context, R.string.info_bank_account, R.string.info_bank_account, R.string.info_upi, R.string.info_upi, listener);
    }

    /**
     * Two choices from the shared layout, each shown with its text and reported as its type.
     */
    SelectCardTypeDialog(Context context, int firstText, int firstType, int secondText, int secondType, DialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_type);
        bind(R.id.tv_dst_first, firstText, firstType, listener);
        bind(R.id.tv_dst_second, secondText, secondType, listener);
    }

    private void bind(int viewId, int textResId, int type, DialogListener listener) {
        TextView choice = findViewById(viewId);
        choice.setText(textResId);
        choice.setOnClickListener(v -> {
            dismiss();
            listener.onSelect(type);
        });
    }
}
