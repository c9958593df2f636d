package com.soltara.wallet.main;

import android.app.Application;

public class App extends Application {
    /**
     * The signed-in user's bearer token, read from storage by the splash and set again on login
     * or registration.
     */
    public static String token;
}
