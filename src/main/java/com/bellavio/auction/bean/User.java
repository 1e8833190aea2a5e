/*
 * Each member field maps to one key of SharedPreferencesUtils. The login flag is its own key, so
 * setUser does not set it and the caller must also call setLogin(true). coin, free_coin, sex,
 * is_real, history_reward, today_reward and score_exchange_name can only be written through this
 * class, because it has no getters for them.
 */
package com.bellavio.auction.bean;

import com.bellavio.auction.utils.SharedPreferencesUtils;

import org.json.JSONObject;

/**
 * The signed-in member. Kept in SharedPreferencesUtils, so a session survives a restart; the getters
 * give "" (or 0) when nobody is signed in.
 */
public class User {

    public static boolean isLogin() {
        // Returns false when the key was never written, for example on a fresh install.
        return SharedPreferencesUtils.getParam("login", false);
    }

    public static void setLogin(boolean login) {
        SharedPreferencesUtils.setParam("login", login);
    }

    /** Stores the member of a login answer's data object. */
    public static void setUser(JSONObject data) {
        // optString gives "" for a missing key, so a data object without member_id or token stores
        // "" and does not throw.
        SharedPreferencesUtils.setParam("member_id", data.optString("member_id"));
        SharedPreferencesUtils.setParam("token", data.optString("token"));
        SharedPreferencesUtils.setParam("name", data.optString("name"));
        SharedPreferencesUtils.setParam("thumb", data.optString("thumb"));
    }

    /** Forgets the member and everything stored with it. */
    public static void clear() {
        // Any login flag is left out of this description because the clear call wipes everything
        // the helper holds.
        SharedPreferencesUtils.clear();
    }

    public static String getMemberId() {
        return SharedPreferencesUtils.getParam("member_id", "");
    }

    public static String getToken() {
        return SharedPreferencesUtils.getParam("token", "");
    }

    public static String getName() {
        return SharedPreferencesUtils.getParam("name", "");
    }

    public static String getThumb() {
        return SharedPreferencesUtils.getParam("thumb", "");
    }

    /**
     * The default is 0, so a member whose score was never stored reads as 0.
     */
    public static int getScore() {
        return SharedPreferencesUtils.getParam("score", 0);
    }

    public static void setScore(int score) {
        SharedPreferencesUtils.setParam("score", score);
    }

    /**
     * coin is stored here, but this class has no getter for it.
     */
    public static void setCoin(int coin) {
        SharedPreferencesUtils.setParam("coin", coin);
    }

    /**
     * free_coin is stored here, but this class has no getter for it either.
     */
    public static void setFreeCoin(int freeCoin) {
        SharedPreferencesUtils.setParam("free_coin", freeCoin);
    }

    public static void setSex(String sex) {
        SharedPreferencesUtils.setParam("sex", sex);
    }

    /**
     * is_real is stored as an int, unlike sex, which is a String.
     */
    public static void setIs_real(int isReal) {
        SharedPreferencesUtils.setParam("is_real", isReal);
    }

    public static void setHistory_reward(String historyReward) {
        SharedPreferencesUtils.setParam("history_reward", historyReward);
    }

    public static void setToday_reward(String todayReward) {
        SharedPreferencesUtils.setParam("today_reward", todayReward);
    }

    /**
     * This name is empty until setVirtual_name runs.
     */
    public static String getVirtual_name() {
        return SharedPreferencesUtils.getParam("virtual_name", "");
    }

    public static void setVirtual_name(String virtualName) {
        SharedPreferencesUtils.setParam("virtual_name", virtualName);
    }

    public static String getVirtual_coin_name() {
        return SharedPreferencesUtils.getParam("virtual_coin_name", "");
    }

    public static void setVirtual_coin_name(String virtualCoinName) {
        SharedPreferencesUtils.setParam("virtual_coin_name", virtualCoinName);
    }

    public static void setScore_exchange_name(String scoreExchangeName) {
        SharedPreferencesUtils.setParam("score_exchange_name", scoreExchangeName);
    }
}
