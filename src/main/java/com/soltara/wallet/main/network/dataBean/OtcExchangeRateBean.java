/*
 * Quote for converting from_currency to to_currency. It holds the rate, a provider code, a
 * valid_until limit, the min and max amount range, and the perce_fee and fixed_fee values.
 */
package com.soltara.wallet.main.network.dataBean;

public class OtcExchangeRateBean {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String from_currency;
        public String to_currency;
        public double rate;
        public String provider_code;
        public String valid_until;
        public double min_amount;
        public double max_amount;
        public double perce_fee;
        public double fixed_fee;
    }
}
