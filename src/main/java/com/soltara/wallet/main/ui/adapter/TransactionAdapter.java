package com.soltara.wallet.main.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.dataBean.ExchangeOrderBeam;
import com.soltara.wallet.main.ui.activity.AccountActivity;

import java.util.List;

/**
 * Orders grouped under month rows: the list holds AccountActivity.DateItem and
 * ExchangeOrderBeam.DataDTO items in display order.
 */
public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DATE = 0;
    private static final int TYPE_ORDER = 1;

    private final List<Object> mItems;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onTransactionItemClick(ExchangeOrderBeam.DataDTO transaction);
    }

    public TransactionAdapter(List<Object> items) {
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof AccountActivity.DateItem ? TYPE_DATE : TYPE_ORDER;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_DATE ? R.layout.item_transaction_date : R.layout.item_transaction;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object item = mItems.get(position);
        if (item instanceof AccountActivity.DateItem) {
            ((TextView) view.findViewById(R.id.tv_itd_date)).setText(((AccountActivity.DateItem) item).getDate());
            return;
        }
        ExchangeOrderBeam.DataDTO order = (ExchangeOrderBeam.DataDTO) item;
        AccountActivity.TransactionType type = typeOf(order.exchangeType);
        ImageView icon = view.findViewById(R.id.iv_it_icon);
        icon.setImageResource(type.getIconResId());
        icon.setBackgroundResource(type.getBgResId());
        ((TextView) view.findViewById(R.id.tv_it_type)).setText(type.getDisplayName());
        ((TextView) view.findViewById(R.id.tv_it_amount)).setText(order.cryptoAmount + " " + order.cryptoCurrency);
        ((TextView) view.findViewById(R.id.tv_it_time)).setText(order.itemTime);
        ((TextView) view.findViewById(R.id.tv_it_status)).setText(order.status);
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTransactionItemClick(order);
            }
        });
    }

    private static AccountActivity.TransactionType typeOf(String exchangeType) {
        for (AccountActivity.TransactionType type : AccountActivity.TransactionType.values()) {
            if (type.name().equalsIgnoreCase(exchangeType)) {
                return type;
            }
        }
        return AccountActivity.TransactionType.SWAP;
    }
}
