/*
 * Bare response shape with only a status code and a message, and no data field.
 */
package com.soltara.wallet.main.network.dataBean;

public class BaseBean {
    public int code;
    public String message;
}
