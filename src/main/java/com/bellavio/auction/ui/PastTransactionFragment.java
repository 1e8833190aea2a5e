/*
 * Lists the sold periods of one auction, whose id comes from the fragment arguments, in pages.
 * pastList posts auction_id and page and hands the parsed rows to the adapter; the outer scroll
 * view asks for the next page when scrolled to its very bottom. loadComplete and the progress
 * bar's visibility stop further requests, and showEnd sets the spinner, the end label and the
 * empty view from them. The empty view's button starts again from page 1.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.PrevionAuction;
import com.bellavio.auction.net.NetHelper;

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
 * 往期成交: the auction's sold periods, a page at a time as the outer scroll reaches the end. A row
 * opens that period's detail.
 */
public class PastTransactionFragment extends BaseFragment {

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

    private PrevionAuctionAdapter adapter;
    private String id;
    /**
     * The page to ask for next; the scroll listener raises it before each further request.
     */
    private int page = 1;
    /**
     * Set when a reply is short, not code 1, unreadable or failed; while it is true the scroll
     * listener asks for nothing more.
     */
    private boolean loadComplete;
    private Call<ResponseBody> call;

    /**
     * Passes the auction id through the arguments Bundle, so it is read back in onCreate.
     */
    public static PastTransactionFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        PastTransactionFragment fragment = new PastTransactionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("id");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pasttran;
    }

    @Override
    public void initViews(View root) {
        adapter = new PrevionAuctionAdapter(mContext);
        // The period is read from the adapter at tap time, so it matches the row as it is now
        // bound.
        adapter.setOnItemClickListener(position -> startActivity(new Intent(mContext, DetailActivity.class)
                .putExtra("id", id)
                .putExtra("period", adapter.getBean(position).getPeriod())
                .putExtra("pastTransaction", true)));
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // With its own scrolling off the list scrolls as part of the NestedScrollView, which is
        // why paging listens to the outer view.
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        nestedScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
            // A visible progress bar means a request is running, so this blocks a second one; the
            // bottom test needs exact equality, e.g. content 3000 tall in a 1200 view fires only
            // at y 1800.
            if (!loadComplete && progressBar.getVisibility() != View.VISIBLE
                    && y == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                page++;
                pastList();
            }
        });
        pastList();
    }

    private void pastList() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("auction_id", id);
        map.put("page", page);
        call = NetHelper.rawPost("api/auctionList/pastList", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body() == null ? response.errorBody() : response.body();
                    JSONObject jsonObject = new JSONObject(body.string());
                    List<PrevionAuction> list = JSON.parseArray(jsonObject.optString("data"), PrevionAuction.class);
                    // A short page is the last one.
                    loadComplete = jsonObject.optInt("code") != 1 || list == null || list.size() < 10;
                    if (list != null) {
                        adapter.setData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable reply ends paging so scrolling does not keep asking for it.
                    loadComplete = true;
                }
                showEnd();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadComplete = true;
                showEnd();
            }
        });
    }

    private void showEnd() {
        // The bound views can be gone when a reply comes back after the view is torn down, so
        // nothing is touched then.
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // The end label shows only under rows; with no rows the empty view shows instead.
        tvTheEnd.setVisibility(loadComplete && adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        toastView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.btnToast)
    public void onClick(View view) {
        // A retry clears the end mark and asks for page 1 again.
        page = 1;
        loadComplete = false;
        pastList();
    }

    @Override
    public void onDestroyView() {
        if (call != null) {
            // Cancels the last request when the view goes away.
            call.cancel();
        }
        super.onDestroyView();
    }
}
