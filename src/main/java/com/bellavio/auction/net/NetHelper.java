package com.bellavio.auction.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bellavio.auction.net.api.Api;
import com.bellavio.auction.net.interceptor.HttpHeadInterceptor;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.SysConstant;
import com.bellavio.auction.widget.LoadDialog;

import org.json.JSONObject;

import java.net.ConnectException;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Builds the server calls. Each call is returned unqueued; the caller enqueues it and reads the
 * {"code","msg","data"} body itself. Callbacks arrive on the main thread.
 */
public class NetHelper {

    private static Api api;
    private static String apiBaseUrl;

    public static Call<ResponseBody> rawGet(String url, Map<String, ?> params) {
        return api().getRawData(resolve(url), toStrings(params));
    }

    public static Call<ResponseBody> rawPost(String url, Map<String, ?> params) {
        return api().postRawData(resolve(url), toStrings(params));
    }

    /** What a screen does with a code-1 answer. */
    public interface Success {
        void on(JSONObject answer) throws Exception;
    }

    /**
     * Posts params behind the loading dialog, for the newer screens: a code-1 answer goes to
     * success, any other code shows the server's msg, and no answer or a broken one failText.
     * Returns the call, for a screen that cancels it when it closes.
     */
    public static Call<ResponseBody> post(Context context, String url, Map<String, ?> params, String failText, Success success) {
        LoadDialog.show(context);
        Call<ResponseBody> call = rawPost(url, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LoadDialog.dismiss(context);
                try {
                    ResponseBody body = response.body() == null ? response.errorBody() : response.body();
                    JSONObject jsonObject = new JSONObject(body.string());
                    if (jsonObject.optInt("code") == 1) {
                        success.on(jsonObject);
                    } else {
                        CustomToast.showToast(context, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.showToast(context, failText);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadDialog.dismiss(context);
                CustomToast.showToast(context, t instanceof ConnectException ? "网络连接失败" : failText);
            }
        });
        return call;
    }

    private static synchronized Api api() {
        if (api == null || !SysConstant.base_url.equals(apiBaseUrl)) {
            apiBaseUrl = SysConstant.base_url;
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new HttpHeadInterceptor())
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(apiBaseUrl)
                    .client(client)
                    // Retrofit picks the main thread by itself only on Dalvik/ART.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    /** WeChat's sign-in calls go to the server that SysConstant.wx_api_url names. */
    private static String resolve(String url) {
        if (url.startsWith(SysConstant.WX_API_HOST)) {
            return SysConstant.wx_api_url + url.substring(SysConstant.WX_API_HOST.length());
        }
        return url;
    }

    /** Retrofit refuses null values, so a parameter without a value is left out. */
    private static Map<String, String> toStrings(Map<String, ?> params) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                map.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return map;
    }
}
