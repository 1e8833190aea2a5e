package com.bellavio.auction.wxapi;

/**
 * Holds the app id, used to create the WeChat API, and the secret sent in the token request.
 */
public class WeiXApp {
    public  static String APP_ID ="YOUR_WECHAT_APP_ID";
    public  static String APP_SECRET ="YOUR_WECHAT_APP_SECRET";
}
