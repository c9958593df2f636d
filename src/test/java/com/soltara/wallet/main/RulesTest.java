/*
 * Checks StringUtil's input rules and currency format, and checks how an HttpUtils callback is
 * answered before and after sign-in. The rule checks are called directly with the application
 * context. Each failing check shows its own toast, so the last toast is read after the failing
 * calls.
 */
package com.soltara.wallet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.utils.StringUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class RulesTest extends ServerTestBase {

    @Test
    public void emailAndPasswordRulesRefuseWithTheirToasts() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(StringUtil.isValidEmail("ann@example.com", context));
        assertFalse(StringUtil.isValidEmail("", context));
        assertFalse(StringUtil.isValidEmail("ann@", context));
        // Only the last toast is compared. An empty address and one that ends at the at sign both
        // fail with the same message.
        assertEquals(string(R.string.toast_email_invalid), toast());

        // Both ends of the allowed length pass. The failing cases below have no digit, no letter,
        // 7 characters and 21 characters, in that order.
        assertTrue(StringUtil.isValidPassword("abcd1234", context));
        assertTrue(StringUtil.isValidPassword("a1234567890123456789", context));
        assertFalse(StringUtil.isValidPassword("abcdefgh", context));
        assertFalse(StringUtil.isValidPassword("12345678", context));
        assertFalse(StringUtil.isValidPassword("abc1234", context));
        assertFalse(StringUtil.isValidPassword("a12345678901234567890", context));
        assertEquals(string(R.string.toast_psd_rule), toast());
    }

    @Test
    public void formatCurrencyGroupsThousandsWithTwoDecimals() {
        // 1234567.5 becomes 1,234,567.50 and zero becomes 0.00, always with two decimals.
        assertEquals("1,234,567.50", StringUtil.formatCurrency(1234567.5));
        assertEquals("0.00", StringUtil.formatCurrency(0));
    }

    @Test
    public void httpSendsTheBearerTokenAndTurnsA401IntoAFailure() {
        List<String> answers = new ArrayList<>();
        HttpUtils.Callback callback = new HttpUtils.Callback() {
            @Override
            public void onSuccess(String data) {
                answers.add(data);
            }

            @Override
            public void onFailure(Exception e) {
                answers.add("failure");
            }
        };
        // Before signIn, the balance request must end in onFailure. The list counts the answers so
        // the wait can tell when the callback has fired.
        HttpUtils.getAsync("/auth/user/balance", null, callback);
        waitFor(() -> answers.size() == 1);
        assertEquals("failure", answers.get(0));

        signIn("http@example.com", "secret123");
        HttpUtils.getAsync("/auth/user/balance", null, callback);
        waitFor(() -> answers.size() == 2);
        assertTrue(answers.get(1), answers.get(1).contains("\"balance\""));
    }
}
