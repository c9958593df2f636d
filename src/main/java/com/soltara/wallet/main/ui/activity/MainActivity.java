package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.BalancesBean;
import com.soltara.wallet.main.network.dataBean.CheckVersionBean;
import com.soltara.wallet.main.utils.FileUtil;
import com.soltara.wallet.main.utils.GsonUtil;
import com.soltara.wallet.main.utils.StringUtil;

/**
 * Home screen: the USDT balance, sell and buy, and links to the account details, profile and
 * about screens. It also checks for a newer app version, which AboutUsActivity reads.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static CheckVersionBean mCheckVersionBean = new CheckVersionBean();

    private TextView mTvBalance;
    private double mBalance;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mTvBalance = findViewById(R.id.tv_am_balance);
        findViewById(R.id.tv_am_sell).setOnClickListener(this);
        findViewById(R.id.tv_am_buy).setOnClickListener(this);
        findViewById(R.id.ll_am_details).setOnClickListener(this);
        findViewById(R.id.ll_am_profile).setOnClickListener(this);
        findViewById(R.id.ll_am_about).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        HttpUtils.getAsync("/public/check/v" + FileUtil.getVersionCode(this), null, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String json) {
                mCheckVersionBean = GsonUtil.fromJson(json, CheckVersionBean.class);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        loadBalance();
    }

    private void loadBalance() {
        HttpUtils.getAsync("/auth/user/balance", null, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String json) {
                BalancesBean bean = GsonUtil.fromJson(json, BalancesBean.class);
                if (bean.code == 0 && bean.data != null) {
                    mBalance = bean.data.balance;
                    mTvBalance.setText(StringUtil.formatCurrency(mBalance));
                } else {
                    showToast(bean.message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast(R.string.toast_network_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_am_sell || id == R.id.tv_am_buy) {
            startActivity(new Intent(this, SellAndBuyActivity.class)
                    .putExtra("type", id == R.id.tv_am_sell ? "sell" : "buy")
                    .putExtra("balance", mBalance));
        } else if (id == R.id.ll_am_details) {
            startActivity(new Intent(this, AccountDetailsActivity.class));
        } else if (id == R.id.ll_am_profile) {
            startActivity(new Intent(this, UserSettingActivity.class));
        } else if (id == R.id.ll_am_about) {
            startActivity(new Intent(this, AboutUsActivity.class));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadBalance();
    }
}
