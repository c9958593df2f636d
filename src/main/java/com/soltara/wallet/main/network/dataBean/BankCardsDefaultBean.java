/*
 * Response carrying one bank card in data: its id, type, name, number, bank name, IFSC code,
 * currency and default flag.
 */
package com.soltara.wallet.main.network.dataBean;

public class BankCardsDefaultBean {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public int id;
        public String card_type;
        public String card_name;
        public String card_number;
        public String bank_name;
        public String ifsc_code;
        public String currency;
        public boolean is_default;
    }
}
