/*
 * OkHttp interceptor that forwards each request down the chain unchanged and returns the response
 * as it comes.
 */
package com.bellavio.auction.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 不做任何处理的拦截器
 */
public class NoneInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
