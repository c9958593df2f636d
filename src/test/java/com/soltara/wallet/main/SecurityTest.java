/*
 * Walks through the payment pin, login password and time-based one-time-code screens, each test
 * signing in with its own account. The test takes the intent each screen starts with next() and
 * starts that screen itself. Server-side effects are checked through the API, the stored
 * preferences or the codes the server recorded.
 */
package com.soltara.wallet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.soltara.wallet.main.ui.activity.EditPayPsdVerifyActivity;
import com.soltara.wallet.main.ui.activity.EditPsdActivity;
import com.soltara.wallet.main.ui.activity.EnableGAActivity;
import com.soltara.wallet.main.ui.activity.GALinkActivity;
import com.soltara.wallet.main.ui.activity.LoginSettingActivity;
import com.soltara.wallet.main.ui.activity.MainActivity;
import com.soltara.wallet.main.ui.activity.ResetPsdActivity;
import com.soltara.wallet.main.ui.activity.SetPayPinActivity;
import com.soltara.wallet.main.ui.activity.VerifyEmailActivity;
import com.soltara.wallet.main.utils.SPUtil;
import com.soltara.wallet.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SecurityTest extends ServerTestBase {

    /**
     * Every save attempt here shows a toast, whether it succeeds or fails, so waiting for one fits
     * both outcomes. The caller then checks whether the screen finished.
     */
    private SetPayPinActivity setPin(Intent intent, String pin, String confirm) {
        SetPayPinActivity screen = start(SetPayPinActivity.class, intent);
        type(screen, R.id.et_aspp_pin, pin);
        type(screen, R.id.et_aspp_confirm, confirm);
        click(screen, R.id.tv_aspp_save);
        waitFor(() -> toast() != null);
        return screen;
    }

    private static Intent pinScreen() {
        return new Intent(RuntimeEnvironment.getApplication(), SetPayPinActivity.class);
    }

    @Test
    public void payPinIsSetChangedWithTheOldOneAndResetByEmail() {
        signIn("pin@example.com", "secret123");
        // A confirm value that differs in the last digit is refused with the match toast.
        setPin(pinScreen(), "123456", "123457");
        assertEquals(string(R.string.toast_psd_match), toast());

        SetPayPinActivity first = setPin(pinScreen(), "123456", "123456");
        assertTrue(first.isFinishing());
        // Setting a first pin stores the setpin flag and returns home with exactly CLEAR_TOP and
        // SINGLE_TOP set.
        assertTrue(SPUtil.getInstance(first).getBoolean("setpin", false));
        Intent home = next(first);
        assertOpens(MainActivity.class, home);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());

        EditPayPsdVerifyActivity verify = start(EditPayPsdVerifyActivity.class);
        int[] boxes = {R.id.et_vip_password1, R.id.et_vip_password2, R.id.et_vip_password3,
                R.id.et_vip_password4, R.id.et_vip_password5, R.id.et_vip_password6};
        // One digit goes into each box, 1 through 6, and the screen joins them into the pin
        // 123456, passed on as old_password.
        for (int i = 0; i < 6; i++) {
            type(verify, boxes[i], String.valueOf(i + 1));
        }
        Intent change = next(verify);
        assertEquals("123456", change.getStringExtra("old_password"));

        // An intent with the wrong old_password keeps the screen open. The intent from the verify
        // screen carries the right one and succeeds.
        SetPayPinActivity wrongOld = setPin(pinScreen().putExtra("old_password", "000000"), "654321", "654321");
        assertFalse(wrongOld.isFinishing());
        assertTrue(setPin(change, "654321", "654321").isFinishing());

        VerifyEmailActivity email = start(VerifyEmailActivity.class);
        assertEquals("pin@example.com", text(email, R.id.et_ave_email));
        click(email, R.id.tv_ave_send);
        // The server records each code it sends, by email and purpose, so the test reads the code
        // back from there.
        waitFor(() -> server.lastCode("pin@example.com", "forgotpaymentpassword") != null);
        type(email, R.id.et_ave_code, server.lastCode("pin@example.com", "forgotpaymentpassword"));
        click(email, R.id.tv_ave_continue);
        waitFor(email::isFinishing);
        // Once the code is accepted, the verify screen opens the pin screen, and the new pin saves
        // there.
        assertTrue(setPin(next(email), "111111", "111111").isFinishing());

        // With the stored email cleared, an address that has no account is typed. The server's
        // message is shown as the toast, and the send button is enabled again.
        SPUtil.getInstance(email).putString("email", "");
        VerifyEmailActivity unknown = start(VerifyEmailActivity.class);
        type(unknown, R.id.et_ave_email, "nobody@example.com");
        click(unknown, R.id.tv_ave_send);
        waitFor(() -> toast() != null);
        assertEquals("No account uses this email", toast());
        assertTrue(unknown.findViewById(R.id.tv_ave_send).isEnabled());
    }

    @Test
    public void loginPasswordIsChangedOnlyWithTheRightOldOne() {
        signIn("pw@example.com", "first1234");
        EditPsdActivity edit = start(EditPsdActivity.class);
        type(edit, R.id.et_aep_old_psd, "wrong1234");
        type(edit, R.id.et_aep_new_psd, "second123");
        type(edit, R.id.et_aep_confirm, "second123");
        click(edit, R.id.tv_aep_save);
        waitFor(() -> toast() != null);
        // A wrong old password is refused with its toast, and the screen stays open.
        assertEquals(string(R.string.toast_oldpsd_incorrect), toast());

        // Only the old-password field is retyped; the new and confirm values from the first
        // attempt are kept.
        type(edit, R.id.et_aep_old_psd, "first1234");
        click(edit, R.id.tv_aep_save);
        waitFor(edit::isFinishing);
        // The server now accepts a login with the new password, answering code 0.
        assertEquals(0, call("POST", "/public/login", null, "{\"email\":\"pw@example.com\",\"password\":\"second123\"}").get("code").getAsInt());

        LoginSettingActivity loginSetting = start(LoginSettingActivity.class);
        click(loginSetting, R.id.ll_als_reset);
        Intent resetIntent = next(loginSetting);
        assertOpens(ResetPsdActivity.class, resetIntent);
        ResetPsdActivity reset = start(ResetPsdActivity.class, resetIntent);
        type(reset, R.id.et_arp_old_psd, "second123");
        type(reset, R.id.et_arp_psd, "third1234");
        type(reset, R.id.et_aep_psd_confirm, "third1234");
        click(reset, R.id.tv_arp_confirm);
        waitFor(reset::isFinishing);
        assertOpens(SetPayPinActivity.class, next(reset));
        // The default passed here is true, so reading false shows the reset stored setpin as
        // false.
        assertFalse(SPUtil.getInstance(reset).getBoolean("setpin", true));
    }

    @Test
    public void googleAuthenticatorBindsWithTheCurrentCodeOnly() {
        signIn("ga@example.com", "secret123");
        EnableGAActivity enable = start(EnableGAActivity.class);
        click(enable, R.id.tv_aeg_skip);
        // Skip goes on to the pin screen, and continue goes to the linking screen.
        assertOpens(SetPayPinActivity.class, next(enable));
        click(enable, R.id.tv_aeg_continue);
        assertOpens(GALinkActivity.class, next(enable));

        GALinkActivity link = start(GALinkActivity.class);
        // The secret comes from the server, so the code can be computed only after the secret is
        // shown.
        waitFor(() -> !text(link, R.id.tv_agl_secret).isEmpty());
        String code = StubServer.totp(text(link, R.id.tv_agl_secret), System.currentTimeMillis());
        // Adding 500000 and taking the result modulo 1000000 always changes the code and keeps six
        // digits. For example, 123456 becomes 623456 and 700000 becomes 200000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 500000) % 1000000);
        type(link, R.id.et_agl_code, wrong);
        click(link, R.id.tv_agl_bind);
        waitFor(() -> toast() != null);
        // Any refusal toast is accepted, as long as it is not the bound message and the screen
        // stays open.
        assertNotEquals(string(R.string.toast_ga_bound), toast());
        assertFalse(link.isFinishing());

        type(link, R.id.et_agl_code, code);
        click(link, R.id.tv_agl_bind);
        waitFor(link::isFinishing);
        assertEquals(string(R.string.toast_ga_bound), toast());
    }
}
