package com.soltara.wallet.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.dataBean.BankCardsListBean;
import com.soltara.wallet.main.ui.activity.CreateCardInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's cards as "name | number"; a tap reports the card's position and closes, a long
 * press closes and opens the card for editing.
 */
public class WithdrawalMethodDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public WithdrawalMethodDialog(Context context, BankCardsListBean cards, OnItemClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_withdrawal_method);
        List<String> labels = new ArrayList<>();
        for (BankCardsListBean.BankCard card : cards.data.bank_cards) {
            labels.add(card.card_name + " | " + card.card_number);
        }
        ListView listView = findViewById(R.id.lv_dwm_list);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            listener.onItemClick(position);
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            dismiss();
            context.startActivity(new Intent(context, CreateCardInfoActivity.class)
                    .putExtra("type", 2).putExtra("cardInfo", cards.data.bank_cards.get(position)));
            return true;
        });
    }
}
