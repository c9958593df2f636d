/*
 * Drives the sell and buy screens, bank-card management and the order history against the local
 * test server, each test signed in to an account that starts with a balance of 1000. Setup such as
 * the payment password, cards and orders goes straight through call(), so only the screen under
 * test is driven through its views. Screens are started one after another with the intent the
 * previous screen produced, so each step checks the extras it hands on.
 */
package com.soltara.wallet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.BankCardsListBean;
import com.soltara.wallet.main.network.dataBean.ExchangeOrderBeam;
import com.soltara.wallet.main.ui.activity.AccountActivity;
import com.soltara.wallet.main.ui.activity.AccountDetailsActivity;
import com.soltara.wallet.main.ui.activity.CreateCardInfoActivity;
import com.soltara.wallet.main.ui.activity.MainActivity;
import com.soltara.wallet.main.ui.activity.SellAndBuyActivity;
import com.soltara.wallet.main.ui.activity.SellDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ExchangeTest extends ServerTestBase {
    private String token;

    {
        // The tests read this value back as "1,000.00" on the home screen, as 1000 passed to the
        // exchange screen, and as 900 left after selling 100.
        settings.startingBalance = 1000;
    }

    @Before
    public void signInWithBalance() {
        // Runs before each test, and the token it keeps is the one the helpers below send with
        // their API calls.
        token = signIn("sam@example.com", "secret123");
    }

    private void addCard(String name, String number, boolean isDefault) {
        // The JSON is built by string concatenation, so the name and number must not contain
        // quotes. isDefault decides which card the exchange screen preselects, as the sell test
        // shows with three cards.
        call("POST", "/auth/bank-cards", token, "{\"card_name\":\"" + name + "\",\"card_number\":\"" + number
                + "\",\"ifsc_code\":\"IFSC0001\",\"bank_name\":\"Bank\",\"is_default\":" + isDefault + "}");
    }

    private BankCardsListBean cards() {
        return new Gson().fromJson(call("GET", "/auth/bank-cards", token, null), BankCardsListBean.class);
    }

    /**
     * The screen reads its mode from "type", either "sell" or "buy", and the available amount from
     * "balance". These are the same extras the home screen is shown to send.
     */
    private static Intent exchange(String type, double balance) {
        return new Intent(RuntimeEnvironment.getApplication(), SellAndBuyActivity.class)
                .putExtra("type", type).putExtra("balance", balance);
    }

    private static void waitForLoading() {
        // Assumes a dialog has already been shown, and waits until the most recent one, the
        // loading dialog, is closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mainShowsTheBalanceAndOpensSellAndBuy() {
        MainActivity main = start(MainActivity.class);
        // The test waits rather than asserting at once because the balance arrives asynchronously.
        // 1000 is shown with a grouping comma and two decimals.
        waitFor(() -> text(main, R.id.tv_am_balance).equals("1,000.00"));
        click(main, R.id.tv_am_sell);
        Intent sell = next(main);
        assertOpens(SellAndBuyActivity.class, sell);
        assertEquals("sell", sell.getStringExtra("type"));
        assertEquals(1000, sell.getDoubleExtra("balance", 0), 0);
        click(main, R.id.tv_am_buy);
        assertEquals("buy", next(main).getStringExtra("type"));
    }

    @Test
    public void sellSubmitsTheOrderWithTheDefaultCardAndShowsIt() {
        call("POST", "/auth/user/payment-password", token, "{\"pay_password\":\"123456\"}");
        addCard("Ann", "1111", false);
        addCard("Ann", "2222", true);
        addCard("Ann", "3333", false);
        SellAndBuyActivity sell = start(SellAndBuyActivity.class, exchange("sell", 1000));
        // Of the three cards only the middle one is the default, and the field shows it as name, a
        // bar, then the number.
        waitFor(() -> text(sell, R.id.et_as_card_number).equals("Ann | 2222"));
        // The amount is retyped on each poll, so the conversion is retried until 100 shows as
        // 8,330.00.
        waitFor(() -> {
            type(sell, R.id.et_as_you_pay, "100");
            return text(sell, R.id.et_as_you_receive).equals("8,330.00");
        });

        // Pointing the shared base URL at an unknown path makes the order request fail. The
        // network-error toast must then show and the pin dialog must close. The URL is restored
        // before the retry, and setting the pin right after continuing is all it takes to submit.
        HttpUtils.BASE_URL = server.url() + "/missing";
        click(sell, R.id.tv_asell_continue);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dip_pin)).setText("123456");
        waitFor(() -> toast() != null);
        assertEquals(string(R.string.toast_network_error), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        HttpUtils.BASE_URL = server.url();

        click(sell, R.id.tv_asell_continue);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_dip_pin)).setText("123456");
        // Entering the six-digit pin closes the dialog at once, without any confirm button being
        // clicked.
        assertFalse(pin.isShowing());
        // Success finishes the exchange screen and starts the details screen for the new order.
        waitFor(sell::isFinishing);
        Intent details = next(sell);
        assertOpens(SellDetailsActivity.class, details);

        SellDetailsActivity shown = start(SellDetailsActivity.class, details);
        assertEquals("8,330.00 INR", text(shown, R.id.tv_asd_fiat_amount));
        assertEquals("Ann | 2222", text(shown, R.id.tv_asd_card));
        assertEquals("pending", text(shown, R.id.tv_asd_status));
        // Selling 100 out of 1000 leaves 900, read from the server's balance endpoint rather than
        // from the screen.
        assertEquals(900, call("GET", "/auth/user/balance", token, null).getAsJsonObject("data").get("balance").getAsDouble(), 1e-9);
    }

    @Test
    public void buyOrdersUsdtForTheInrAmountAndLeavesTheBalance() {
        call("POST", "/auth/user/payment-password", token, "{\"pay_password\":\"123456\"}");
        addCard("Ann", "2222", true);
        SellAndBuyActivity buy = start(SellAndBuyActivity.class, exchange("buy", 1000));
        waitFor(() -> text(buy, R.id.et_as_card_number).equals("Ann | 2222"));
        waitFor(() -> {
            type(buy, R.id.et_as_you_pay, "8500");
            // Paying 8500 INR must show as 98.00 USDT to receive.
            return text(buy, R.id.et_as_you_receive).equals("98.00");
        });
        click(buy, R.id.tv_asell_continue);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dip_pin)).setText("123456");
        waitFor(buy::isFinishing);

        SellDetailsActivity shown = start(SellDetailsActivity.class, next(buy));
        assertEquals("98.00 USDT", text(shown, R.id.tv_asd_crypto_amount));
        assertEquals("8,500.00 INR", text(shown, R.id.tv_asd_fiat_amount));
        // Unlike a sell, the buy order leaves the server balance at 1000.
        assertEquals(1000, call("GET", "/auth/user/balance", token, null).getAsJsonObject("data").get("balance").getAsDouble(), 1e-9);
    }

    @Test
    public void sellRefusesAnEmptyOrTooLargeAmountAndAMissingCard() {
        SellAndBuyActivity sell = start(SellAndBuyActivity.class, exchange("sell", 1000));
        // No card exists here, so the only thing to wait for before the checks is the end of the
        // loading dialog.
        waitForLoading();
        click(sell, R.id.tv_asell_continue);
        assertEquals(string(R.string.toast_check_input), toast());
        // A lone dot is refused the same way as an empty field, with the check-input toast.
        type(sell, R.id.et_as_you_pay, ".");
        click(sell, R.id.tv_asell_continue);
        assertEquals(string(R.string.toast_check_input), toast());
        // 1000.5 is more than the balance of 1000 passed in the intent, so the not_usdt toast
        // shows instead.
        type(sell, R.id.et_as_you_pay, "1000.5");
        click(sell, R.id.tv_asell_continue);
        assertEquals(string(R.string.toast_not_usdt), toast());
        type(sell, R.id.et_as_you_pay, "100");
        click(sell, R.id.tv_asell_continue);
        assertEquals(string(R.string.toast_select_card), toast());

        // With no card saved, tapping the card row opens the add-card screen with type 1. The
        // long-press edit path further down passes type 2.
        click(sell, R.id.ll_as_card);
        Intent create = next(sell);
        assertOpens(CreateCardInfoActivity.class, create);
        assertEquals(1, create.getIntExtra("type", 0));
    }

    @Test
    public void cardsAreAddedEditedAndDeletedAfterConfirming() {
        CreateCardInfoActivity add = start(CreateCardInfoActivity.class);
        click(add, R.id.tv_acci_continue);
        assertEquals(string(R.string.toast_check_input), toast());
        // The method chooser's second option is UPI, and the server then stores the card with
        // card_type UPI.
        click(add, R.id.tv_apci_method);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dst_second).performClick();
        assertEquals(string(R.string.info_upi), text(add, R.id.tv_apci_method));
        type(add, R.id.et_acci_number, "1111");
        type(add, R.id.et_acci_account_name, "Ann");
        type(add, R.id.et_acci_back_name, "Bank");
        type(add, R.id.et_acci_ifsc, "IFSC0001");
        click(add, R.id.tv_acci_continue);
        // Saving finishes the screen with RESULT_OK and hands back the new card's id and its "name
        // | number" label. Both are checked against the server's card list.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        BankCardsListBean.BankCard card = cards().data.bank_cards.get(0);
        assertEquals(card.id, shadowOf(add).getResultIntent().getIntExtra("id", 0));
        assertEquals("Ann | 1111", shadowOf(add).getResultIntent().getStringExtra("number"));
        assertEquals("UPI", card.card_type);

        SellAndBuyActivity sell = start(SellAndBuyActivity.class, exchange("sell", 1000));
        waitFor(() -> text(sell, R.id.et_as_card_number).equals("Ann | 1111"));
        click(sell, R.id.ll_as_card);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.lv_dwm_list);
        // A ListView creates its row views only once it has been measured and laid out. Without
        // these two calls, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // A long press on a card row closes the chooser and opens the edit screen with type 2.
        list.getChildAt(0).performLongClick();
        assertFalse(chooser.isShowing());
        Intent editIntent = next(sell);
        assertOpens(CreateCardInfoActivity.class, editIntent);
        assertEquals(2, editIntent.getIntExtra("type", 0));
        CreateCardInfoActivity edit = start(CreateCardInfoActivity.class, editIntent);
        type(edit, R.id.et_acci_account_name, "Ann Lee");
        click(edit, R.id.tv_acci_continue);
        waitFor(edit::isFinishing);
        assertEquals("Ann Lee", cards().data.bank_cards.get(0).card_name);

        // Reusing the edit intent opens the same card again. Here the toolbar menu asks for
        // confirmation before deleting.
        CreateCardInfoActivity delete = start(CreateCardInfoActivity.class, editIntent);
        click(delete, R.id.iv_vtb_menu);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // While the confirm dialog is open the card still exists; it is removed only after the
        // left button is clicked.
        assertEquals(1, cards().data.total);
        confirm.findViewById(R.id.tv_ddb_left).performClick();
        waitFor(delete::isFinishing);
        assertEquals(0, cards().data.total);
    }

    @Test
    public void ordersAreListedUnderTheirMonthAndOpenTheirDetails() {
        AccountActivity none = start(AccountActivity.class);
        // With no orders yet, the empty-state view is shown.
        waitFor(() -> none.findViewById(R.id.ll_ved_root).getVisibility() == View.VISIBLE);

        call("POST", "/auth/user/payment-password", token, "{\"pay_password\":\"123456\"}");
        addCard("Ann", "1111", true);
        // The order is placed through the API, with the card id sent as a string and 50 USDT. A
        // code of 0 means the server accepted it.
        JsonObject order = call("POST", "/auth/otc/exchange-order", token, "{\"bank_card_id\":\""
                + cards().data.bank_cards.get(0).id + "\",\"crypto_amount\":50,\"pay_password\":\"123456\"}");
        assertEquals(0, order.get("code").getAsInt());

        AccountActivity account = start(AccountActivity.class);
        RecyclerView list = account.findViewById(R.id.rv_aa_account);
        waitFor(() -> list.getAdapter() != null);
        // As with the ListView above, the RecyclerView has no child views to read or click until
        // it has been measured and laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // There are two rows, a month header followed by the one order, so the order is child 1.
        assertEquals(2, list.getAdapter().getItemCount());
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        month.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // The header is expected as year-month in the Asia/Kolkata zone, taken from the current
        // clock plus 15 minutes.
        assertEquals(month.format(new Date(System.currentTimeMillis() + 15 * 60_000)),
                text(account, R.id.tv_itd_date));
        list.getChildAt(1).performClick();
        Intent details = next(account);
        assertOpens(SellDetailsActivity.class, details);
        // The clicked row passes its order as a Serializable "data" extra, and its orderId must
        // match the order_id the server returned.
        ExchangeOrderBeam.DataDTO shown = (ExchangeOrderBeam.DataDTO) details.getSerializableExtra("data");
        assertEquals(order.getAsJsonObject("data").get("order_id").getAsString(), shown.orderId);

        AccountDetailsActivity charts = start(AccountDetailsActivity.class);
        // This only checks that both charts are present in the layout; their data is not checked.
        assertNotNull((PieChart) charts.findViewById(R.id.pc_aad_pie_chart));
        assertNotNull((CandleStickChart) charts.findViewById(R.id.pc_aad_candle_chart));
        // The toolbar menu on the charts screen leads back to the order list.
        click(charts, R.id.iv_vtb_menu);
        assertOpens(AccountActivity.class, next(charts));
    }
}
