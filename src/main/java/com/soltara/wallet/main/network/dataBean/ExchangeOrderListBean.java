/*
 * Page of exchange orders: a total plus a list whose entries are ExchangeOrderBeam.DataDTO, so
 * list items and single orders map the same fields.
 */
package com.soltara.wallet.main.network.dataBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExchangeOrderListBean {

    @SerializedName("code")
    public Integer code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public DataDTO data;

    public static class DataDTO {
        @SerializedName("total")
        public Integer total;
        @SerializedName("orders")
        public List<ExchangeOrderBeam.DataDTO> orders;

    }
}
