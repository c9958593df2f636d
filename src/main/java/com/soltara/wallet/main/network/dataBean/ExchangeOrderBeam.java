/*
 * Describes one OTC exchange order. Each JSON key is bound by @SerializedName, so Java names can
 * differ from the snake_case keys; for example, ifsc_code fills IFSC. ExchangeOrderListBean reuses
 * DataDTO for its order list, and AccountActivity both groups orders by expiresAt and passes a
 * single order on to a detail screen.
 */
package com.soltara.wallet.main.network.dataBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExchangeOrderBeam {

    /**
     * Boxed Integer and Double fields stay null when a key is absent from the JSON, whereas
     * primitives would default to zero.
     */
    @SerializedName("code")
    public Integer code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public DataDTO data;

    /**
     * Serializable so that AccountActivity can pass an order to SellDetailsActivity as an Intent
     * extra.
     */
    public static class DataDTO implements Serializable {
        @SerializedName("order_id")
        public String orderId;
        @SerializedName("provider")
        public String provider;
        @SerializedName("crypto_amount")
        public Double cryptoAmount;
        @SerializedName("crypto_currency")
        public String cryptoCurrency;
        @SerializedName("fiat_amount")
        public Double fiatAmount;
        @SerializedName("fiat_currency")
        public String fiatCurrency;
        @SerializedName("exchange_type")
        public String exchangeType;
        @SerializedName("status")
        public String status;
        @SerializedName("exchange_rate")
        public Double exchangeRate;
        @SerializedName("platform_fee")
        public Double platformFee;
        @SerializedName("reference_no")
        public String referenceNo;
        @SerializedName("expires_at")
        public String expiresAt;
        @SerializedName("card_name")
        public String cardName;
        @SerializedName("card_number")
        public String cardNumber;
        @SerializedName("card_type")
        public String cardType;
        @SerializedName("bank_name")
        public String bankName;
        @SerializedName("card_holder")
        public String cardHolder;
        @SerializedName("ifsc_code")
        public String IFSC;


        public String itemTime;


    }
}
