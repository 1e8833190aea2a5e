/*
 * Shows a two-column grid of auction items for the type given in the fragment arguments, fetched
 * page by page from "api/auctionList/indexList". The grid sits inside a NestedScrollView with its
 * own nested scrolling turned off, so the scroll listener drives paging. Reaching the bottom
 * raises page, shows the progress bar, and two seconds later sends message 2 to the handler, which
 * calls getIndexList. A short, empty or failed page sets loadComplete, which stops further paging
 * until refresh or the empty-view tap clears it. putMap passes per-auction JSON updates to the
 * adapter.
 */
package com.bellavio.auction.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.ClassRightBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.DetailActivity;
import com.bellavio.auction.utils.DeviceUtils;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.widget.SpaceItemDecoration;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BuyingFragment extends BaseFragment {
    /**
     * Read from the arguments and sent as the "type" request field; stays null if no arguments
     * were set.
     */
    private String type;

    @BindView(R.id.recycler)
    RecyclerView recycler;
    private NewHomeTabAdapter adapter;
    private Call call;
    private int page = 1;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.nestedScroll)
    NestedScrollView nestedScroll;
    @BindView(R.id.tvTheEnd)
    TextView tvTheEnd;
    @BindView(R.id.empty_v)
    View empty_v;
    /**
     * Set once the last page has arrived; while true, the scroll listener ignores reaching the
     * bottom.
     */
    private boolean loadComplete;
    // Message 1 shows the end hint, message 2 loads the list
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int w = msg.what;
            if (1 == w) {
                // A delayed message can arrive after the views are unbound, hence the null check.
                if (tvTheEnd != null) {
                    tvTheEnd.setVisibility(View.VISIBLE);
                }
            } else if (2 == w) {
                getIndexList();
            }
        }
    };

    /**
     * Keeping type in the arguments lets it be restored when the system re-creates the fragment.
     */
    public static BuyingFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        BuyingFragment fragment = new BuyingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buy;
    }

    @Override
    public void initViews(View root) {
        adapter = new NewHomeTabAdapter(mContext);
        adapter.setOnItemClickListener(position -> {

            // Opens the detail screen for the tapped item's auction id, or the login screen when
            // no user is logged in.
            startActivityByClass(DetailActivity.class, adapter.getBean(position).getAuction_id());
        });
        // One dp of spacing, converted to pixels for this device.
        recycler.addItemDecoration(new SpaceItemDecoration(DeviceUtils.dip2px(mContext, 1)));
        recycler.setLayoutManager(new GridLayoutManager(mContext, 2));

        // With nested scrolling off, the outer NestedScrollView does the scrolling, so its
        // listener sees when the end is reached.
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        getIndexList();
        nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!loadComplete) {
                    // Scrolled to the bottom: load the next page
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // The visible progress bar acts as the in-flight guard, so repeated bottom
                        // hits, for example scrollY 1200 with a 3000-pixel child and an 1800-pixel
                        // viewport, raise page only once until the reply hides the bar.
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            page += 1;
                            tvTheEnd.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            if (!isLoading) {
                                isLoading = true;
                                // Waits two seconds before loading, so the progress bar shows
                                // first.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(2);
                                    }
                                }, 2000);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Set while a scroll-started page load waits or runs, and cleared in both callbacks; refresh
     * only resets paging while it is false.
     */
    private boolean isLoading;

    /**
     * Resets to page 1, reopens paging and loads at once through message 2 rather than the
     * two-second delay used by scrolling.
     */
    public void refresh() {
        if (isLoading) {
            isLoading = true;
        } else {
            page = 1;
            loadComplete = false;
            tvTheEnd.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Login-gated launch that passes the id as the "id" extra.
     */
    private void startActivityByClass(Class activity, String id) {
        if (User.isLogin()) {
            Intent intent = new Intent(mContext, activity);
            intent.putExtra("id", id);
            startActivity(intent);
        } else {
            startLogin();
        }
    }


    private void getIndexList() {

        // The request body carries the tab type and the page number.
        HashMap map = new HashMap<>();
        String uri = "api/auctionList/indexList";
        map.put("type", type);
        map.put("page", page);
        call = NetHelper.rawPost(uri, map);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hiding the progress bar here lets the scroll listener page again.
                    isLoading = false;
                    LoadDialog.dismiss(mContext);
                    progressBar.setVisibility(View.INVISIBLE);
                    ResponseBody body = response.body();
                    if (body == null) {
                        // Falls back to the error body so a server error reply is still parsed for
                        // its code.
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only code 1 counts as success; any other code ends paging and shows the
                        // end text.
                        if (code == 1) {
                            List<ClassRightBean> rightList = JSON.parseArray(jsonObject.optString("data"), ClassRightBean.class);
                            if (rightList == null || rightList.size() == 0) {
                                loadComplete = true;
                                tvTheEnd.setVisibility(View.VISIBLE);
                            } else {
                                adapter.setData(rightList, page);
                                // Fewer than 6 items is taken as the last page: with 4 items,
                                // loadComplete is set and the end text appears 500 ms later
                                // through message 1, while a full page of 6 keeps paging open.
                                if (rightList.size() < 6) {
                                    loadComplete = true;
                                    handler.sendEmptyMessageDelayed(1, 500);
                                }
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
                    // A parse error also ends paging; the view may already be unbound, hence the
                    // null check.
                    loadComplete = true;
                    if (tvTheEnd != null) {
                        tvTheEnd.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
                // Runs after every outcome above so the empty view always matches the adapter
                // count.
                showEmpty();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    LoadDialog.dismiss(mContext);
                    // A cancelled call, as made in onDestroy, skips the UI updates entirely.
                    if (!call.isCanceled()) {
                        isLoading = false;
                        loadComplete = true;
                        tvTheEnd.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        showEmpty();
                        if (throwable instanceof ConnectException) {
                        }

                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * With no items, hides the end text and progress bar and shows the empty view; exceptions are
     * swallowed.
     */
    private void showEmpty() {
        try {
            int count = adapter.getItemCount();
            if (empty_v != null) {
                if (count == 0) {
                    tvTheEnd.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    empty_v.setVisibility(View.VISIBLE);
                } else {
                    empty_v.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes data.auction.auction_id and hands the id and the whole object to the adapter; a
     * missing level throws and is ignored, and nothing happens before initViews creates the
     * adapter.
     */
    public void putMap(JSONObject obj) {
        if (adapter != null) {
            try {
                String id = obj.optJSONObject("data").optJSONObject("auction").optString("auction_id");
                adapter.putMap(id, obj);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the adapter's thread and cancels any in-flight call before the base teardown.
        if (adapter != null) {
            adapter.stopThread();
        }
        if (call != null) {
            call.cancel();
        }
        // A page load still waiting for its two seconds, and the end hint, are dropped too.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.empty_v)
    public void onClick(View view) {
        LoadDialog.show(mContext);
        // The retry reopens paging but keeps the current page number.
        loadComplete = false;
        getIndexList();
    }
}
