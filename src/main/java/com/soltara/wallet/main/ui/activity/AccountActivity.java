/*
 * Transaction history screen. It fetches the user's exchange orders once and flattens them into
 * one list in which a month header comes before each run of orders from the same month. That mixed
 * list goes to TransactionAdapter, and tapping an order opens SellDetailsActivity with the order
 * as a Serializable extra. A bad reply, an empty list, a parse error or a network failure each
 * show the empty view instead of the list.
 */
package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.ExchangeOrderBeam;
import com.soltara.wallet.main.network.dataBean.ExchangeOrderListBean;
import com.soltara.wallet.main.ui.adapter.TransactionAdapter;
import com.soltara.wallet.main.utils.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.threeten.bp.Instant;

public class AccountActivity extends BaseActivity implements TransactionAdapter.OnItemClickListener {


    private RecyclerView mRecyclerView;
    private View mEmptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.title_account_activity);
        mRecyclerView = findViewById(R.id.rv_aa_account);
        mEmptyView = findViewById(R.id.ll_ved_root);
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        HashMap<String, String> map = new HashMap<>();
        // A single request of up to 2000 orders from offset 0; no later pages are ever fetched.
        map.put("limit", "2000");
        map.put("offset", "0");
        HttpUtils.getAsync("/auth/otc/exchange-order", map, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String json) {
                hideLoadingDialog();
                ExchangeOrderListBean exchangeOrderListBean = GsonUtil.fromJson(json, ExchangeOrderListBean.class);
                // A non-zero code, missing data, or a null or empty order list all count as
                // nothing to show.
                if (exchangeOrderListBean.code != 0 || exchangeOrderListBean.data == null || exchangeOrderListBean.data.orders == null || exchangeOrderListBean.data.orders.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    return;
                }

                // Any exception while building rows, such as a null or non-ISO expiresAt, discards
                // the whole list and shows the empty view.
                try {
                    List<Object> items = new ArrayList<>();
                    // Holds the month of the last header added. Starting blank makes sure the
                    // first order gets a header, because a formatted month is never blank.
                    String currentDate = "";
                    for (ExchangeOrderBeam.DataDTO item : exchangeOrderListBean.data.orders) {
                        // Rows are grouped and timed by expiresAt. Instant.parse accepts only an
                        // ISO-8601 UTC instant string.
                        long timeInMillis = Instant.parse(item.expiresAt).toEpochMilli();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timeInMillis);
                        // Setting the Calendar zone after the millis keeps the same instant. The
                        // formatters carry their own Asia/Kolkata zone, and that zone decides the
                        // displayed text.
                        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                        SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
                        yearMonthFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                        SimpleDateFormat timeFormat = new SimpleDateFormat("M-d H:mm");
                        timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                        String yearMonth = yearMonthFormat.format(calendar.getTime());

                        // A header is added only when the month differs from the previous order's
                        // month, so grouping depends on the server's order. Months A, A, B give
                        // header, order, order, header, order, while A, B, A would repeat the A
                        // header.
                        if(!currentDate.equals(yearMonth)){
                            items.add(new DateItem(yearMonth));
                            currentDate = yearMonth;
                        }
                        // Stores the display time on the order itself for the adapter. Month, day
                        // and hour are unpadded and minutes have two digits, so nine minutes past
                        // eight shows as 8:09.
                        item.itemTime = timeFormat.format(calendar.getTime());
                        items.add(item);
                    }
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(AccountActivity.this));
                    // The list mixes DateItem headers with DataDTO orders, which is why the
                    // adapter receives a List<Object>.
                    TransactionAdapter adapter = new TransactionAdapter(items);
                    adapter.setOnItemClickListener(AccountActivity.this);
                    mRecyclerView.setAdapter(adapter);
                } catch (Exception e) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Exception e) {
                hideLoadingDialog();
                showToast(R.string.toast_network_error);
                mEmptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onTransactionItemClick(ExchangeOrderBeam.DataDTO transaction) {
        // Because DataDTO is Serializable, the whole order travels as the data extra, including
        // the computed itemTime.
        startActivity(new Intent(this, SellDetailsActivity.class).putExtra("data", transaction));
    }





    /**
     * Maps each kind of transaction to a display label plus icon and background drawables.
     */
    public enum TransactionType {
        SEND("Send", R.drawable.ic_send, R.drawable.bg_send_blue),
        RECEIVE("Receive", R.drawable.ic_receive, R.drawable.bg_receive_blue),
        SWAP("Swap", R.drawable.ic_swap, R.drawable.bg_swap_green),
        BUY("Buy", R.drawable.ic_buy, R.drawable.bg_buy_yellow),
        SELL("Sell", R.drawable.ic_sell, R.drawable.bg_sell_red),
        TO_VAULT("To Vault", R.drawable.ic_to_vault, R.drawable.bg_tovault_purple);

        private String displayName;
        private int iconResId;
        private int bgResId;

        TransactionType(String displayName, int iconResId, int bgResId) {
            this.displayName = displayName;
            this.iconResId = iconResId;
            this.bgResId = bgResId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getIconResId() {
            return iconResId;
        }

        public int getBgResId() {
            return bgResId;
        }
    }




    /**
     * Header row for the list, holding a four-digit year and a two-digit month joined by a hyphen,
     * as produced by the yyyy-MM formatter.
     */
    public static class DateItem {
        private String date;

        public DateItem(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }
    }


}
