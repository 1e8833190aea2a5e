/* Stand-in for the KF5 chat SDK (not served by any registry). */
package com.kf5.sdk.system.internet;

public interface HttpRequestCallBack {
    void onSuccess(String result);

    void onFailure(String result);
}
