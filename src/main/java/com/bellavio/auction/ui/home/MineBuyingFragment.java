/*
 * Shows the member's auctions of one type in a two-column grid and keeps an empty view in step
 * with it. The type comes from the arguments set by newInstance and read in onCreate. initViews
 * builds the grid and calls refresh, which, for a logged-in member, posts the type with the token
 * and member id and fills the adapter from the answer. Tapping a card opens DetailActivity for its
 * auction id; tapping the empty view retries or leads to login. onDestroy stops the adapter's
 * thread and cancels the last request.
 */
package com.bellavio.auction.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.ClassRightBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.DetailActivity;
import com.bellavio.auction.utils.DeviceUtils;
import com.bellavio.auction.widget.SpaceItemDecoration;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的竞买: the auctions the member is bidding in now (my auctions of the given type). Logged out,
 * the empty view leads to login.
 */
public class MineBuyingFragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.empty_v)
    View emptyV;

    private NewHomeTabAdapter adapter;
    private String type;
    /**
     * The last request made by refresh, kept so onDestroy can cancel it.
     */
    private Call<ResponseBody> call;

    /**
     * Use this rather than the constructor: the type travels in the arguments bundle, which
     * onCreate reads.
     */
    public static MineBuyingFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        MineBuyingFragment fragment = new MineBuyingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buy;
    }

    @Override
    public void initViews(View root) {
        adapter = new NewHomeTabAdapter(mContext);
        adapter.setOnItemClickListener(position -> startActivity(new Intent(mContext, DetailActivity.class)
                .putExtra("id", adapter.getBean(position).getAuction_id())));
        recycler.addItemDecoration(new SpaceItemDecoration(DeviceUtils.dip2px(mContext, 1)));
        recycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        refresh();
    }

    public void refresh() {
        // When logged out, the grid is emptied and the empty view shown without any request, so no
        // earlier member's rows remain on screen.
        if (!User.isLogin()) {
            adapter.clear();
            emptyV.setVisibility(View.VISIBLE);
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("token", User.getToken());
        map.put("member_id", User.getMemberId());
        // Only the first page is asked for; the grid holds just what that page returns.
        map.put("page", 1);
        call = NetHelper.rawPost("api/auction/myauctions", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx answer has a null body, so its error body is parsed instead, and
                    // its code then decides what happens.
                    ResponseBody body = response.body() == null ? response.errorBody() : response.body();
                    JSONObject jsonObject = new JSONObject(body.string());
                    List<ClassRightBean> list = JSON.parseArray(jsonObject.optString("data"), ClassRightBean.class);
                    // Rows change only when code is 1 and data parsed to a list; otherwise the
                    // grid keeps what it had before.
                    if (jsonObject.optInt("code") == 1 && list != null) {
                        adapter.setData(list, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try, so the empty view is updated even when reading or
                // parsing threw.
                if (emptyV != null) {
                    emptyV.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a failed request the rows are left unchanged, and the empty view follows
                // whatever rows remain.
                if (emptyV != null) {
                    emptyV.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @OnClick(R.id.empty_v)
    public void onClick(View view) {
        // With a login the empty view works as a retry; without one it opens login.
        if (User.isLogin()) {
            refresh();
        } else {
            startLogin();
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.stopThread();
        }
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
