/*
 * Adds or edits a bank-card payout entry, with the mode taken from the intent extra "type": 1
 * means add, and any other value means edit a BankCard passed as the serializable "cardInfo". Add
 * mode POSTs the form to /auth/bank-cards. Edit mode PUTs it to that path plus the card id, and
 * its menu icon leads through a confirm dialog to a DELETE on the same path. Each request shows
 * the loading dialog first, and both callbacks hide it. Replies are parsed with GsonUtil, and code
 * 0 counts as success.
 */
package com.soltara.wallet.main.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.BankCardsListBean;
import com.soltara.wallet.main.network.dataBean.BaseBean;
import com.soltara.wallet.main.network.dataBean.NewBankCardBean;
import com.soltara.wallet.main.ui.dialog.DuaButtonDialog;
import com.soltara.wallet.main.ui.dialog.SelectCardTypeDialog;
import com.soltara.wallet.main.utils.GsonUtil;

import java.util.HashMap;

public class CreateCardInfoActivity extends BaseActivity {
    private TextView mTVPayMethod;
    private EditText mNumber;
    private EditText mEtAccountName;
    private EditText mEtBankName;
    private EditText mEtIfsc;
    /**
     * 1 for add mode, anything else for edit mode; it decides both the screen setup and which
     * request the button sends.
     */
    private int mType;
    /**
     * Set only in edit mode, from the intent; its id builds the URL for the edit and delete
     * requests.
     */
    private BankCardsListBean.BankCard mCardInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_card_info;
    }

    @Override
    protected void initView() {
        // A missing extra falls back to 1, so the screen opens in add mode.
        mType = getIntent().getIntExtra("type", 1);
        TextView tvContinue = findViewById(R.id.tv_acci_continue);
        mTVPayMethod = findViewById(R.id.tv_apci_method);
        mNumber = findViewById(R.id.et_acci_number);
        mEtAccountName = findViewById(R.id.et_acci_account_name);
        mEtBankName = findViewById(R.id.et_acci_back_name);
        mEtIfsc = findViewById(R.id.et_acci_ifsc);
        if (mType == 1) {
            setTitleBar(R.string.info_add_payinfo);
        } else {
            // Only edit mode puts the delete icon in the title bar, and clickMenu below handles
            // it.
            setTitleBar(R.string.info_edit_payinfo, R.drawable.ic_delete);
            tvContinue.setText(R.string.info_save);
            mCardInfo = (BankCardsListBean.BankCard) getIntent().getSerializableExtra("cardInfo");
            // The fields are prefilled only when a card was passed; without one they stay blank.
            if (mCardInfo != null) {
                mNumber.setText(mCardInfo.card_number);
                mEtAccountName.setText(mCardInfo.card_name);
                mEtBankName.setText(mCardInfo.bank_name);
                mEtIfsc.setText(mCardInfo.ifsc_code);
                mTVPayMethod.setText(mCardInfo.card_type);
            }
        }
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mType == 1) {
                    createCardInfo();
                } else {
                    editCardInfo();
                }
            }
        });
        mTVPayMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectCardTypeDialog dialog = new SelectCardTypeDialog(CreateCardInfoActivity.this,
                        new SelectCardTypeDialog.DialogListener() {
                            @Override
                            public void onSelect(int type) {
                                // The dialog's int goes to setText(int), so it is used as a string
                                // resource id; the label text that results is later sent as
                                // card_type.
                                mTVPayMethod.setText(type);
                            }
                        });
                dialog.show();
            }
        });
    }

    private void editCardInfo() {
        String account = mEtAccountName.getText().toString();
        String number = mNumber.getText().toString();
        String ifsc = mEtIfsc.getText().toString();
        // Only account name, number and IFSC are required; the bank name may be empty.
        if (account.isEmpty() || number.isEmpty() || ifsc.isEmpty()) {
            showToast(R.string.toast_check_input);
            return;
        }
        showLoadingDialog();
        HashMap<String, Object> params = new HashMap<>();
        // Values are read from the fields again. card_type comes from the label text, currency is
        // fixed to INR and is_default is always true.
        params.put("bank_name", mEtBankName.getText().toString());
        params.put("card_name", mEtAccountName.getText().toString());
        params.put("card_number", mNumber.getText().toString());
        params.put("card_type", mTVPayMethod.getText().toString());
        params.put("currency", "INR");
        params.put("ifsc_code", mEtIfsc.getText().toString());
        params.put("is_default", true);
        String url = "/auth/bank-cards";
        // The card id is appended to the path, so id 42 gives a PUT to "/auth/bank-cards/42".
        HttpUtils.putAsync(url + "/" + mCardInfo.id, params, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String result) {
                hideLoadingDialog();
                NewBankCardBean data = GsonUtil.fromJson(result, NewBankCardBean.class);
                if (data.code == 0) {
                    if (mType == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("id", data.data.id);
                        intent.putExtra("number", data.data.card_name + " | " + data.data.card_number);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        finish();
                    }
                } else if (data.code == 400) {
                    showToast(data.message);
                } else {
                    showToast(data.message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On a transport failure the user sees the generic network message, and the
                // loading dialog is hidden so the form can be sent again.
                showToast(R.string.toast_network_error);
                hideLoadingDialog();
            }
        });
    }

    private void createCardInfo() {
        String account = mEtAccountName.getText().toString();
        String number = mNumber.getText().toString();
        String ifsc = mEtIfsc.getText().toString();
        // Same required fields as in editing: account name, number and IFSC.
        if (account.isEmpty() || number.isEmpty() || ifsc.isEmpty()) {
            showToast(R.string.toast_check_input);
            return;
        }
        showLoadingDialog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("bank_name", mEtBankName.getText().toString());
        params.put("card_name", mEtAccountName.getText().toString());
        params.put("card_number", mNumber.getText().toString());
        params.put("card_type", mTVPayMethod.getText().toString());
        params.put("currency", "INR");
        params.put("ifsc_code", mEtIfsc.getText().toString());
        params.put("is_default", true);
        String url = "/auth/bank-cards";
        // Creates a new card with a POST to the bare collection path.
        HttpUtils.postAsync(url, params, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String result) {
                hideLoadingDialog();
                NewBankCardBean data = GsonUtil.fromJson(result, NewBankCardBean.class);
                if (data.code == 0) {
                    // On success the caller gets RESULT_OK with the new "id" and a "number" label;
                    // for example, card_name "Main" and card_number "1234" give "Main | 1234".
                    if (mType == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("id", data.data.id);
                        intent.putExtra("number", data.data.card_name + " | " + data.data.card_number);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if (data.code == 400) {
                    showToast(data.message);
                } else {
                    // Codes other than 0 and 400 show the generic request-error text instead of
                    // the server message.
                    showToast(R.string.toast_request_error);
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast(R.string.toast_network_error);
                hideLoadingDialog();
            }
        });
    }


    @Override
    protected void clickMenu() {
        super.clickMenu();
        // The left button deletes and the right one cancels; both dismiss the dialog first.
        new DuaButtonDialog(this, R.string.dialog_delete_card_title,
                R.string.dialog_delete_card_message, R.string.dialog_delete_button,
                R.string.cancel, new DuaButtonDialog.DialogCallBack() {
            @Override
            public void left(Dialog dialog) {
                dialog.dismiss();
                deleteCard();
            }

            @Override
            public void right(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();

    }

    private void deleteCard() {
        showLoadingDialog();
        String url = "/auth/bank-cards";
        // Sends a DELETE with no parameters; on code 0 the screen closes, otherwise the server
        // message is shown.
        HttpUtils.deleteAsync(url + "/" + mCardInfo.id, null, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String result) {
                hideLoadingDialog();
                BaseBean data = GsonUtil.fromJson(result, BaseBean.class);
                if (data.code == 0) {
                    finish();
                } else {
                    showToast(data.message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast(R.string.toast_network_error);
                hideLoadingDialog();
            }
        });
    }

    @Override
    protected void initData() {

    }
}
