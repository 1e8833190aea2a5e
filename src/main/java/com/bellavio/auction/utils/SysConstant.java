package com.bellavio.auction.utils;

/**
 * Server settings. base_url is the server root and ends with "/": request paths and relative image
 * paths are resolved against it.
 */
public class SysConstant {

    public static String base_url = "http://localhost:8080/";

    /** The host WeChat's sign-in calls are written against. */
    public static final String WX_API_HOST = "https://api.weixin.qq.com/";

    /** Where requests written against WX_API_HOST go. */
    public static String wx_api_url = WX_API_HOST;
}
