package com.bellavio.auction.ui.home;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bellavio.auction.bean.ClassRightBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The grid of NewHomeTabAdapter fed with raw JSON rows, each reloaded list replacing the last.
 */
public class HomeTabAdapter extends NewHomeTabAdapter {

    private JSONArray array;

    public HomeTabAdapter(Context context) {
        super(context);
    }

    public void setData(JSONArray array) {
        this.array = array;
        setData(JSON.parseArray(array.toString(), ClassRightBean.class), 1);
    }

    public JSONObject getObj(int position) {
        return array.optJSONObject(position);
    }
}
