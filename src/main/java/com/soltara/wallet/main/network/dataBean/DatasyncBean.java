/*
 * Reply that uses a boolean success flag instead of a numeric code, with a USDT-to-USD price and a
 * sync timestamp string.
 */
package com.soltara.wallet.main.network.dataBean;

public class DatasyncBean {

    public boolean success;
    public String message;
    public DataBean data;

    public static class DataBean {
        public double usdt_usd_price;
        public String synced_at;
    }
}
