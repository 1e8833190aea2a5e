/*
 * Lists the bid log for one auction period in pages. A pull to refresh resets to page 1 and a pull
 * up asks for the next page; both call priceLog, which posts auction_id, period and page. The
 * answer's data rows are added to bids, which the inline adapter reads directly. An empty page
 * marks the end, and done ends both spinners and shows the empty view while bids is empty.
 */
package com.bellavio.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.CircleImageView;
import com.bellavio.auction.widget.LoadMoreFooterView;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 出价记录: every bid of one period ("auction_id", "period"), newest first, a page at a time.
 */
public class OfferListActivity extends IBaseActivity {

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.toast_view)
    View toastView;

    /**
     * The rows shown, shared by the inline adapter and the response handler; each entry is one raw
     * JSON bid from the server.
     */
    private final List<JSONObject> bids = new ArrayList<>();
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * The page to ask for next; refresh sets it back to 1 and each load-more raises it by one
     * before the request.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_list);
    }

    @Override
    public void initData() {
        setTitle("出价记录");
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(new RecyclerView.Adapter<BidHolder>() {
            @Override
            public BidHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BidHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_previon, parent, false));
            }

            @Override
            public void onBindViewHolder(BidHolder holder, int position) {
                JSONObject bid = bids.get(position);
                Glide.with(mContext).load(Utils.getImgUrl(bid.optString("thumb"))).error(R.drawable.normal_header).into(holder.imgV);
                holder.nameTv.setText(bid.optString("name"));
                holder.cityTv.setText(bid.optString("city"));
                holder.timeTv.setText(bid.optString("click_time"));
                holder.priceTv.setText(bid.optString("price"));
            }

            @Override
            public int getItemCount() {
                return bids.size();
            }
        });
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener(layout -> {
            page = 1;
            // Refresh lifts the end mark that an earlier empty page set, so load-more works again.
            refreshLayout.setNoMoreData(false);
            priceLog();
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // The page is raised before the request, so a failed load leaves it raised and the
            // next pull asks for the page after it.
            page++;
            priceLog();
        });
        priceLog();
    }

    private void priceLog() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("auction_id", getIntent().getStringExtra("auction_id"));
        map.put("period", getIntent().getStringExtra("period"));
        map.put("page", page);
        NetHelper.rawPost("api/auction/pricelog", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-success reply carries its JSON in the error body, so both kinds are
                    // parsed the same way.
                    ResponseBody body = response.body() == null ? response.errorBody() : response.body();
                    JSONObject jsonObject = new JSONObject(body.string());
                    JSONArray array = jsonObject.optJSONArray("data");
                    // The old rows are cleared only when the page 1 answer arrives, so the list
                    // stays filled while a refresh is loading.
                    if (page == 1) {
                        bids.clear();
                    }
                    // A missing data array adds nothing rather than throwing.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        bids.add(array.optJSONObject(i));
                    }
                    // Only an empty or missing page marks the end; a short but non-empty page
                    // still allows another load-more.
                    if (array == null || array.length() == 0) {
                        refreshLayout.setNoMoreData(true);
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    }
                    recycler.getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the spinners stop even when parsing fails.
                done();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                done();
            }
        });
    }

    private void done() {
        // Both finish calls are made whichever pull started the request, with a 200 millisecond
        // delay before each spinner closes.
        refreshLayout.finishRefresh(200);
        refreshLayout.finishLoadMore(200);
        // The empty view appears only when no rows are held at all.
        toastView.setVisibility(bids.isEmpty() ? View.VISIBLE : View.GONE);
    }

    static class BidHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_v)
        CircleImageView imgV;
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.city_tv)
        TextView cityTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.price_tv)
        TextView priceTv;

        BidHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
