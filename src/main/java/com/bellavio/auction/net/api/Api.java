/*
 * Retrofit service whose five methods each take the full request URL per call through @Url and
 * send a string map, either as query parameters for GET or as form fields for POST and PUT. The
 * raw variants hand back the unparsed body; the other two ask Retrofit to convert the reply into a
 * BaseInfo with a String payload.
 */
package com.bellavio.auction.net.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface Api {

    @GET
    Call<ResponseBody> getRawData(@Url String url, @QueryMap Map<String, String> maps);

    @GET
    Call<BaseInfo<String>> getBaseData(@Url String url, @QueryMap Map<String, String> maps);

    @FormUrlEncoded
    @POST
    Call<BaseInfo<String>> postBaseData(@Url String url, @FieldMap Map<String, String> maps);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postRawData(@Url String url, @FieldMap Map<String, String> maps);

    @FormUrlEncoded
    @PUT
    Call<ResponseBody> putRawData(@Url String url, @FieldMap Map<String, String> maps);


}
