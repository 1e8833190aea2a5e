/*
 * Lists the logged-in member's team. initData attaches an IntegralListAdapter to the recycler,
 * shows the loading view and posts the member id to the team-list endpoint. The reply's data array
 * is parsed into IntegralBean rows and handed to the adapter.
 */
package com.bellavio.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.IntegralBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;

import java.util.HashMap;

import butterknife.BindView;

/**
 * 我的团队: the members this one invited, when they joined and the commission they brought.
 */
public class MineTeamActivity extends IBaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.toast_view)
    View toastView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
    }

    @Override
    public void initData() {
        setTitle("我的团队");
        IntegralListAdapter adapter = new IntegralListAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(adapter);
        // Shown before the request and hidden only in the success callback, so it stays up until a
        // list has arrived.
        toastView.setVisibility(View.VISIBLE);
        HashMap<String, String> map = new HashMap<>();
        // The team is looked up by member id alone; no token is sent with this request.
        map.put("member_id", User.getMemberId());
        NetHelper.post(mContext, "api/team/teamList", map, "获取团队失败", answer -> {
            adapter.setData(JSON.parseArray(answer.optString("data"), IntegralBean.class));
            toastView.setVisibility(View.GONE);
        });
    }
}
