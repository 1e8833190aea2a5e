package com.bellavio.auction.net;

import android.os.Handler;
import android.os.Looper;

import com.bellavio.auction.net.api.Api;
import com.bellavio.auction.net.interceptor.HttpHeadInterceptor;
import com.bellavio.auction.utils.SysConstant;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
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
