/*
 * Opens outside apps with links taken from string resources: an email composer through a mailto:
 * URI built from the configured address, and two messaging links opened with ACTION_VIEW. Each
 * method starts the activity directly from the given context.
 */
package com.soltara.wallet.main.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soltara.wallet.main.R;

public class ShareUtil {

    public static void openEmail(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.share_email_address))));
    }

    public static void openTelegram(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.share_telegram_url))));
    }

    public static void openWhatsApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.share_whatsapp_url))));
    }
}
