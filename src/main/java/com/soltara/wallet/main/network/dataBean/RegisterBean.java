package com.soltara.wallet.main.network.dataBean;

public class RegisterBean {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String token;
    }
}
