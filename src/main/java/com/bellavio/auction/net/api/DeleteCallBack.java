/*
 * Callback pair: success receives a JSON string, failure receives the thrown error.
 */
package com.bellavio.auction.net.api;

public interface DeleteCallBack {

    void onSucceed(String json);

    void onError(Throwable ex);

}
