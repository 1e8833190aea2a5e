/*
 * Shows a paged list of ShaiDanBean entries for one auction id, fetched by POST from
 * "api/Sunburn/getAuctionSunburn" and shown in a RecyclerView inside a NestedScrollView. initViews
 * loads page 1 and loads the next page each time the scroll reaches the bottom, unless
 * loadComplete is set or a load is already running. Each reply hands its page to the adapter and
 * may set loadComplete and show the end label. showToastView then shows an empty-state view when
 * the adapter holds no items, and its button resets paging and loads again. The latest request is
 * kept in call and cancelled when the view is destroyed.
 */
package com.bellavio.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.ShaiDanBean;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.mine.ShaiDanedAdapter;
import com.bellavio.auction.widget.LoadDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 拍品晒单
 */
public class DetailShaiDanedFragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.nestedScroll)
    NestedScrollView nestedScroll;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tvTheEnd)
    TextView tvTheEnd;
    @BindView(R.id.toast_view)
    View toastView;

    private ShaiDanedAdapter adapter;
    /**
     * One-based page number, raised by one just before each scroll-triggered load and put back to
     * 1 by the retry button.
     */
    private int page = 1;
    /**
     * Holds only the most recently parsed page, not every loaded item.
     */
    private List<ShaiDanBean> list;
    /**
     * Once true, scrolling to the bottom starts no more loads; only the retry button sets it back
     * to false.
     */
    private boolean loadComplete;
    private String id;
    /**
     * Only the latest request is kept, because each load overwrites it, so only that one is
     * cancelled in onDestroyView.
     */
    private Call call;

    /**
     * Puts the auction id into the arguments under "id", which onCreate reads back; without
     * arguments id stays null.
     */
    public static DetailShaiDanedFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        DetailShaiDanedFragment fragment = new DetailShaiDanedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString("id");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pasttran;
    }

    @Override
    public void initViews(View rootView) {
        adapter = new ShaiDanedAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Divider lines use the bg_color resource and a thickness from AutoUtils scaled from 10,
        // and are also drawn before the first item and after the last.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext).color(getResources().getColor(R.color.bg_color)).thickness(AutoUtils.getPercentHeightSize(10)).firstLineVisible(true).lastLineVisible(true).create());
        // With nested scrolling off, the outer NestedScrollView does all the scrolling, so its
        // scroll position is what the bottom check below measures.
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 判断 NestedScrollView 滑到底部
                if (!loadComplete&&scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // The visible progress bar marks a load in progress, so repeated scroll events
                    // at the bottom don't raise page twice before the reply hides it.
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        page++;
                        tvTheEnd.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        sunBurn();
                    }
                }
            }
        });
        sunBurn();
    }

    private void sunBurn() {
        // Raw map holding a String id and an Integer page.
        HashMap options = new HashMap<>();
        options.put("auction_id", id);
        options.put("page", page);
        call = NetHelper.rawPost("api/Sunburn/getAuctionSunburn", options);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Dismisses the LoadDialog shown by the retry button; scroll loads reach this
                    // line too.
                    LoadDialog.dismiss(mContext);
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        // Falls back to the error body so a JSON reply sent with a non-2xx status
                        // is still parsed.
                        responseBody = response.errorBody();
                    }
                    if (responseBody != null) {
                        String s = responseBody.string();
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // Only code 1 counts as success; any other code ends paging.
                        if (code == 1) {
                            list = JSON.parseArray(jsonObject.optString("data"), ShaiDanBean.class);
                            if (list == null || list.size() == 0) {
                                loadComplete = true;
                                tvTheEnd.setVisibility(View.VISIBLE);
                            } else {
                                // 不满一页说明没有更多数据
                                if (list.size() < 5) {
                                    loadComplete = true;
                                    tvTheEnd.setVisibility(View.VISIBLE);
                                }
                                adapter.setData(list);
                            }
                        } else {
                            loadComplete = true;
                            tvTheEnd.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loadComplete = true;
                        tvTheEnd.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Parse errors and other exceptions also end paging; tvTheEnd is checked for
                    // null before use here.
                    loadComplete = true;
                    if (tvTheEnd != null) {
                        tvTheEnd.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
                // Runs after every path above, including the catch, so the progress bar and empty
                // state are updated on each reply.
                progressBar.setVisibility(View.GONE);
                showToastView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    LoadDialog.dismiss(mContext);
                    // A network failure ends paging just like an empty page; any exception while
                    // updating views is caught and ignored.
                    loadComplete = true;
                    tvTheEnd.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    showToastView();
                    if (t instanceof ConnectException) {
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Empty state: with no items in the adapter, the end label and progress bar are hidden and
     * toastView is shown, otherwise toastView is hidden; exceptions are ignored.
     */
    private void showToastView() {
        try {
            int count = adapter.getItemCount();
            if (count == 0) {
                tvTheEnd.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                toastView.setVisibility(View.VISIBLE);
            } else {
                toastView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @OnClick(R.id.btnToast)
    public void onClick(View view) {
        // The dialog is dismissed by either callback of the request that sunBurn starts.
        LoadDialog.show(mContext);
        page = 1;
        loadComplete = false;
        sunBurn();
    }

    @Override
    public void onDestroyView() {
        // Cancels only the most recent request before the view goes away.
        if (call != null) call.cancel();
        super.onDestroyView();
    }
}
