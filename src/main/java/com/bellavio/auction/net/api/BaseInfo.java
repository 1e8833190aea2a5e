/*
 * Generic reply envelope holding a message, a status code and a typed payload. The accessor names
 * differ from the fields behind them: getStatus reads code and getData reads result.
 */
package com.bellavio.auction.net.api;

public class BaseInfo<T> {

    private String msg;
    private String code;
    private T result;

    public String getMessage() {
        return msg;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    public String getStatus() {
        return code;
    }

    public void setStatus(String status) {
        this.code = status;
    }

    public T getData() {
        return result;
    }

    public void setData(T data) {
        this.result = data;
    }
}
