package com.bellavio.auction.ui;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bellavio.auction.bean.IntegralBean;
import com.bellavio.auction.ui.mine.IntegralListAdapter;

import org.json.JSONArray;

/**
 * Points in or out: the log rows, each answer replacing the last.
 */
public class IntegralInfoAdapter extends IntegralListAdapter {

    public IntegralInfoAdapter(Context context) {
        super(context);
    }

    public void setData(JSONArray array) {
        clear();
        setData(JSON.parseArray(array.toString(), IntegralBean.class));
    }
}
