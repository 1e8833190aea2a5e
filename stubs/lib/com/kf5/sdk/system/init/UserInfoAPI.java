/* Stand-in for the KF5 chat SDK (not served by any registry): its customer-service accounts kept in
 * memory, since the chat service can't be had. */
package com.kf5.sdk.system.init;

import android.os.Handler;
import android.os.Looper;

import com.kf5.sdk.system.internet.HttpRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Chat accounts by email. loginUser answers error 10050 for an email it has not seen; createUser
 * makes the account; both then answer error 0 with data.user.userToken and id. Answers arrive on
 * the main thread.
 */
public class UserInfoAPI {

    public static final int NO_SUCH_USER = 10050;
    private static final UserInfoAPI INSTANCE = new UserInfoAPI();
    private final Map<String, JSONObject> users = new HashMap<>();

    public static UserInfoAPI getInstance() {
        return INSTANCE;
    }

    public void loginUser(Map<String, String> params, HttpRequestCallBack callBack) {
        JSONObject user = users.get(params.get("email"));
        answer(callBack, user == null ? NO_SUCH_USER : 0, user);
    }

    public void createUser(Map<String, String> params, HttpRequestCallBack callBack) {
        String email = params.get("email");
        JSONObject user = users.get(email);
        try {
            if (user == null) {
                user = new JSONObject().put("id", users.size() + 1).put("email", email)
                        .put("userToken", UUID.randomUUID().toString());
                users.put(email, user);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(callBack, 0, user);
    }

    private void answer(HttpRequestCallBack callBack, int error, JSONObject user) {
        String result;
        try {
            JSONObject answer = new JSONObject().put("error", error);
            if (user != null) {
                answer.put("data", new JSONObject().put("user", user));
            }
            result = answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callBack.onSuccess(result));
    }
}
