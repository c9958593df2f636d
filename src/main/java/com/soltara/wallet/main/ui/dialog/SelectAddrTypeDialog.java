package com.soltara.wallet.main.ui.dialog;

import android.content.Context;

import com.soltara.wallet.main.R;

/**
 * Offers the two address types and reports 0 (lightning) or 1 (vault).
 */
public class SelectAddrTypeDialog extends SelectCardTypeDialog {

    public interface DialogListener extends SelectCardTypeDialog.DialogListener {
    }

    public SelectAddrTypeDialog(Context context, DialogListener listener) {
        super(context, R.string.info_lightning_account_friend, 0, R.string.info_vault_account_friend, 1, listener);
    }
}
