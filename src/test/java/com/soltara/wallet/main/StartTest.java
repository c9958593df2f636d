/*
 * Checks the app's first screens against the server from ServerTestBase. It covers where the
 * splash sends the user for what is stored in preferences, the welcome tooltip, and the login,
 * register and agreement-link flows. Checks made on the device are asserted right after a click,
 * while steps needing a server reply first wait with waitFor. Accounts come from signIn or from
 * the register screen itself.
 */
package com.soltara.wallet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltara.wallet.main.ui.activity.LoginActivity;
import com.soltara.wallet.main.ui.activity.MainActivity;
import com.soltara.wallet.main.ui.activity.RegisterActivity;
import com.soltara.wallet.main.ui.activity.SetPayPinActivity;
import com.soltara.wallet.main.ui.activity.SplashActivity;
import com.soltara.wallet.main.ui.activity.WebActivity;
import com.soltara.wallet.main.ui.activity.WelcomeActivity;
import com.soltara.wallet.main.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ServerTestBase {

    /**
     * Built anew on each call so it reads the preferences as they are now; it finishes itself
     * after starting the next screen.
     */
    private Intent splashOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        return next(splash);
    }

    @Test
    public void splashOpensWelcomeSetPinOrMainFromWhatIsStored() {
        // A splash taken straight to destroy must open nothing. The wait lets at least 2.5 s of
        // real time pass, with the looper moved on 100 ms a round, before checking.
        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        long end = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(next(left));

        assertOpens(WelcomeActivity.class, splashOpens());

        SPUtil prefs = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("token", "stored-token");
        prefs.putBoolean("setpin", false);
        // A stored token with setpin false opens SetPayPin with its tip and loads the token into
        // App.token.
        assertOpens(SetPayPinActivity.class, splashOpens());
        assertEquals(string(R.string.toast_setpay_tip), toast());
        assertEquals("stored-token", App.token);

        prefs.putBoolean("setpin", true);
        assertOpens(MainActivity.class, splashOpens());
    }

    @Test
    public void welcomeIconShowsItsTooltipUntilTappedAgainAndContinueOpensLogin() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        ImageView security = welcome.findViewById(R.id.iv_ave_security);
        TextView tooltip = welcome.findViewById(R.id.tv_aw_tooltip_text);

        // The first tap shows the text and the selected icon, and the second hides it again; icons
        // are compared by resource id.
        click(welcome, R.id.iv_ave_security);
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        assertEquals(string(R.string.info_welcome_security), tooltip.getText().toString());
        assertEquals(R.drawable.ic_welcome1_security_selected, shadowOf(security.getDrawable()).getCreatedFromResId());

        click(welcome, R.id.iv_ave_security);
        assertEquals(View.GONE, tooltip.getVisibility());
        assertEquals(R.drawable.ic_welcome1_security, shadowOf(security.getDrawable()).getCreatedFromResId());

        click(welcome, R.id.tv_aw_continue);
        assertOpens(LoginActivity.class, next(welcome));
    }

    @Test
    public void loginStoresTheTokenAndRefusesWrongInput() {
        signIn("ann@example.com", "secret123");
        // The account exists on the server, but the screen starts signed out; login then writes
        // its own new token over the one signIn stored.
        App.token = null;
        LoginActivity login = start(LoginActivity.class);

        type(login, R.id.et_al_email, "ann@example");
        click(login, R.id.tv_al_login);
        // Asserted straight after the click, with no wait for the server.
        assertEquals(string(R.string.toast_email_invalid), toast());

        type(login, R.id.et_al_email, "ann@example.com");
        type(login, R.id.et_al_psd, "wrong1234");
        click(login, R.id.tv_al_login);
        // The server answers a wrong password with code 400 inside HTTP 200, and the screen shows
        // its message.
        waitFor(() -> toast() != null);
        assertEquals("Incorrect email or password", toast());

        type(login, R.id.et_al_psd, "secret123");
        click(login, R.id.tv_al_login);
        waitFor(login::isFinishing);
        assertOpens(MainActivity.class, next(login));
        SPUtil prefs = SPUtil.getInstance(login);
        assertNotNull(App.token);
        assertEquals(App.token, prefs.getString("token"));
        assertEquals("ann@example.com", prefs.getString("email"));
    }

    @Test
    public void registerChecksEachFieldThenCreatesTheAccount() {
        RegisterActivity register = start(RegisterActivity.class);
        TextView send = register.findViewById(R.id.tv_ar_send);
        type(register, R.id.et_ar_email, "bob@example.com");
        click(register, R.id.tv_ar_send);
        // The button becomes a countdown once the server has sent the code.
        waitFor(() -> send.getText().toString().startsWith("Resend in"));
        assertFalse(send.isEnabled());
        String code = server.lastCode("bob@example.com", "register");

        // Dropping one character leaves five digits, which fails the length check.
        type(register, R.id.et_ar_code, code.substring(1));
        click(register, R.id.tv_ar_sign_up);
        assertEquals(string(R.string.toast_check_code_length), toast());

        type(register, R.id.et_ar_code, code);
        type(register, R.id.aep_ar_psd, "abc12345");
        type(register, R.id.aep_ar_psd_confirm, "abc12346");
        click(register, R.id.tv_ar_sign_up);
        assertEquals(string(R.string.toast_psd_match), toast());

        type(register, R.id.aep_ar_psd_confirm, "abc12345");
        click(register, R.id.tv_ar_sign_up);
        // With every field valid, the unchecked agreement is the last check left.
        assertEquals(string(R.string.toast_agreement_text), toast());

        click(register, R.id.cb_ar_agree);
        click(register, R.id.tv_ar_sign_up);
        waitFor(register::isFinishing);
        assertOpens(SetPayPinActivity.class, next(register));
        SPUtil prefs = SPUtil.getInstance(register);
        assertEquals(App.token, prefs.getString("token"));
        // The default of true makes a missing setpin key fail the check.
        assertFalse(prefs.getBoolean("setpin", true));

        RegisterActivity again = start(RegisterActivity.class);
        type(again, R.id.et_ar_email, "bob@example.com");
        click(again, R.id.tv_ar_send);
        waitFor(() -> toast() != null);
        assertEquals("This email is already registered", toast());
        // The server refuses a second code for a registered email, and no countdown starts.
        assertTrue(again.findViewById(R.id.tv_ar_send).isEnabled());
    }

    @Test
    public void agreementLinkOpensItsPageUnderItsTitle() {
        RegisterActivity register = start(RegisterActivity.class);
        TextView agreement = register.findViewById(R.id.tv_ar_agreement);
        Spanned text = (Spanned) agreement.getText();
        // Calls onClick on the first ClickableSpan in the agreement text directly.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent page = next(register);
        assertOpens(WebActivity.class, page);

        // The captured intent is replayed into a WebActivity so its title and loaded page can be
        // checked.
        WebActivity web = start(WebActivity.class, page);
        assertEquals(string(R.string.info_agreement_text_blue_link1), text(web, R.id.tv_vtb_title));
        String url = shadowOf((WebView) web.findViewById(R.id.wv_aw_webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/terms.html"));
    }
}
