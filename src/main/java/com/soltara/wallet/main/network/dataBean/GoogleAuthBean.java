package com.soltara.wallet.main.network.dataBean;

public class GoogleAuthBean {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String secret;
    }
}
