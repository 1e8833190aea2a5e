/*
 * Retrofit multipart service that posts files to a per-call URL, either as two lists of parts or
 * as two single parts. Each upload call puts every part it is given into one multipart body.
 */
package com.bellavio.auction.net.api;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface UploadFile {

    /**
     * 多文件上传
     */
    @Multipart
    @POST
    Call<ResponseBody> upload(@Url String url, @Part List<MultipartBody.Part> files, @Part List<MultipartBody.Part> apkFiles);

    /**
     * 单文件上传
     */
    @Multipart
    @POST
    Call<ResponseBody> upload(@Url String url, @Part MultipartBody.Part file, @Part MultipartBody.Part apkFile);

}
