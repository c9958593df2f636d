/*
 * Response listing bank cards, where data holds a total count and the card list. Each BankCard
 * also carries the owner's user id, a verification flag and a status.
 */
package com.soltara.wallet.main.network.dataBean;

import java.io.Serializable;
import java.util.List;

public class BankCardsListBean {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public int total;

        public List<BankCard> bank_cards;
    }

    /**
     * Serializable, so a card can be stored in an Intent extra or a Bundle.
     */
    public static class BankCard implements Serializable {
        public int id;
        public long user_id;
        public String card_type;
        public String card_name;
        public String card_number;
        public String bank_name;
        public String ifsc_code;
        public String currency;
        public boolean is_default;
        public boolean is_verified;
        public String status;
    }
}
