package com.soltara.wallet.main.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.soltara.wallet.main.R;

import java.util.Locale;

public class StringUtil {

    /**
     * Shows its own toast when the address is empty or malformed.
     */
    public static boolean isValidEmail(String email, Context context) {
        // Empty or null input is refused before the pattern runs. Either way the user sees the
        // same toast.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(context, R.string.toast_email_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 8 to 20 characters with at least one letter and one digit; otherwise toasts the rule.
     */
    public static boolean isValidPassword(String password, Context context) {
        // matches() needs the whole string to fit: one lookahead per required class, then 8 to 20
        // characters of anything but a line break.
        if (password == null || !password.matches("(?=.*[A-Za-z])(?=.*\\d).{8,20}")) {
            Toast.makeText(context, R.string.toast_psd_rule, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static String formatCurrency(double value) {
        // Locale.US fixes the comma grouping and dot decimal on any device. For example, 1234567.5
        // gives "1,234,567.50".
        return String.format(Locale.US, "%,.2f", value);
    }
}
