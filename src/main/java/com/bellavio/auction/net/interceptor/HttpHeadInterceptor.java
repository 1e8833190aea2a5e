/*
 * OkHttp interceptor that copies each outgoing request, adds fixed agent and version headers to
 * the copy, and passes it down the chain.
 */
package com.bellavio.auction.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Http头部信息处理拦截器
 */
public class HttpHeadInterceptor implements Interceptor {

    public HttpHeadInterceptor() {

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request;
        String ver = "1";
        String agent = "ANDROID";
        // addHeader appends rather than replaces, so a request already carrying either name would
        // send both values.
        request = chain.request().newBuilder()
                .addHeader("agent", agent)
                .addHeader("version", ver)
                .build();
        return chain.proceed(request);
    }
}
