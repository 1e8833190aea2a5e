/*
 * Category browsing screen with a left list of auction categories and a right, paged list of goods
 * in the chosen category. initViews sets up both lists and the refresh widget, then calls
 * allAuction, whose reply feeds setLeftData; that adds an "全部" entry with cid -1 and starts the
 * first goodsList. Picking a category, pulling to refresh and loading more all change the shared
 * cid and page fields before calling goodsList, and only the reply to the call held in goodsCall
 * is applied. Every request is recorded in callList so onDestroy can cancel whatever is still
 * running.
 */
package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.ClassLeftBean;
import com.bellavio.auction.bean.ClassRightBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.DeviceUtils;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.widget.LoadMoreFooterView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ClassFragment extends BaseFragment {

    @BindView(R.id.empty_view)
    View emptyView; //左侧列表为空时显示
    @BindView(R.id.progress_view)
    View progressView; //切换分类时显示的加载视图

    @BindView(R.id.status_tv)
    TextView statusTv;
    @BindView(R.id.left_recycle)
    RecyclerView leftRecycle;
    @BindView(R.id.right_recycle)
    RecyclerView rightRecycle;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.right_empty)
    LinearLayout rightEmpty; //右侧列表为空时显示


    /**
     * Categories from the last successful category reply; setLeftData inserts the all entry into
     * this same list.
     */
    private List<ClassLeftBean> leftList;
    private List<ClassRightBean> rightList;
    private ClassRightAdapter rightAdapter;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Page sent with the next goods request; refresh and a category tap reset it to 1.
     */
    private int page = 1;

    /**
     * Selected category; -1 means all and is left out of the request.
     */
    private int cid = -1;

    /**
     * Every request this fragment starts, for cancelling in onDestroy; it is never trimmed, so it
     * grows by one entry per request.
     */
    private List<Call> callList;

    /** The latest goods request; replies to earlier ones are dropped. */
    private Call goodsCall;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_class;
    }

    @Override
    public void initViews(View root) {

        callList = new ArrayList<>(2);

        // The spacer above the lists takes the status bar height from KitKat on, and zero height
        // before it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusTv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
            params.height = statusBarHeight;
        } else {
            params.height = 0;
        }

        // One divider instance is shared by both lists.
        DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.recycler_divider));

        leftRecycle.addItemDecoration(divider);
        leftRecycle.setLayoutManager(new LinearLayoutManager(mContext));

        rightRecycle.addItemDecoration(divider);
        rightRecycle.setLayoutManager(new LinearLayoutManager(mContext));
        rightAdapter = new ClassRightAdapter(mContext);
        // Tapping a goods row opens its detail screen, or the login screen when no user is signed
        // in.
        rightAdapter.setOnItemClickListener(position -> {
            String auctionId = rightAdapter.getBean(position).getAuction_id();
            startActivityByClass(DetailActivity.class, auctionId);
        });
        rightRecycle.setAdapter(rightAdapter);

        setRefreshLayout();

        allAuction();
    }

    /**
     * Refresh restarts the current category at page 1 and turns load-more back on; load-more asks
     * for the next page. Both go through goodsList, so either one supersedes any goods request
     * still pending.
     */
    private void setRefreshLayout() {
        MaterialHeader m = new MaterialHeader(mContext);
        m.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(m);
        loadMoreFooterView = new LoadMoreFooterView(mContext);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            page = 1;
            refreshLayout.setNoMoreData(false);
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            goodsList();

        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            page++;
            goodsList();
        });
    }

    /**
     * Called after every category reply, success or not. A null or empty list shows the empty
     * view, whose tap retries allAuction; otherwise the first goods request starts and the
     * categories are shown with the all entry at position 0.
     */
    private void setLeftData() {
        try {
            if (null == leftList || 0 == leftList.size()) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            // This request goes out before the all entry is added and uses the current cid, which
            // is -1 on first load.
            goodsList();
            emptyView.setVisibility(View.GONE);
            ClassLeftBean left = new ClassLeftBean();
            left.setCid(-1);
            left.setName("全部");
            // The adapter is given leftList itself, so its positions match the indices the click
            // handler reads from leftList.
            leftList.add(0, left);
            ClassLeftAdapter adapter = new ClassLeftAdapter(mContext, leftList);
            adapter.setOnItemClickListener(position -> {
                // A category tap clears the rows, shows the progress view and loads page 1 of that
                // category; a pending reply for the old category is then dropped because goodsCall
                // has moved on.
                cid = leftList.get(position).getCid();
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                rightAdapter.clear();
                progressView.setVisibility(View.VISIBLE);
                goodsList();
            });
            leftRecycle.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the progress view 1050 ms later and switches between the empty view and the refresh
     * layout by the adapter's row count, e.g. an empty page 1 leaves 0 rows, so rightEmpty is
     * shown and the refresh layout hidden.
     */
    private void setRightData() {
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                }
            }, 1050);

            if (null == rightAdapter || 0 == rightAdapter.getItemCount()) {
                rightEmpty.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                rightEmpty.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Fetches every category with no parameters; code 1 replaces leftList with the parsed list,
     * while any other outcome keeps the previous one.
     */
    private void allAuction() {
        HashMap<String, String> map = new HashMap<>();

        Call<ResponseBody> call = NetHelper.rawGet("api/auctionList/allAuctionCategory", map);
        callList.add(call);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (null != body) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (1 == jsonObject.optInt("code")) {
                            leftList = JSON.parseArray(jsonObject.optString("data"), ClassLeftBean.class);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after any reply, including a parse failure, so the empty view matches what
                // leftList holds.
                setLeftData();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(mContext);
                setLeftData();
            }
        });
    }

    /**
     * Requests one page of goods for the current cid and page and records the call as goodsCall,
     * so each later call supersedes it.
     */
    private void goodsList() {
        HashMap map = new HashMap<>();
        if (-1 != cid) {
            map.put("cid", cid);
        }
        map.put("page", page);

        Call<ResponseBody> call = NetHelper.rawGet("api/auctionList/goodsList", map);
        callList.add(call);
        goodsCall = call;
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // E.g. page 2 of an old category arriving after a category tap is ignored here,
                // since goodsCall now holds the new page 1 request.
                if (call != goodsCall) {
                    return;
                }
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (null != body) {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (1 == code) {
                            rightList = JSON.parseArray(jsonObject.optString("data"), ClassRightBean.class);
                            if (null != rightList && rightList.size() > 0) {
                                rightAdapter.setData(rightList, page);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                // An empty page ends paging until the next refresh or category
                                // change; an empty page 1 also empties the list.
                                if (page == 1) {
                                    rightAdapter.clear();
                                }
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            // A code other than 1 ends paging but keeps the rows already shown.
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both run after every reply to the current call, parse failures included, so the
                // spinners stop.
                setRightData();
                stopRefresh();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (call != goodsCall) {
                    return;
                }
                // The failed page is asked for again by the next load-more.
                if (page > 1) {
                    page--;
                }
                // A failure on page 1 keeps the counter at 1, and rows already shown stay.
                setRightData();
                stopRefresh();
            }
        });
    }

    @OnClick({R.id.empty_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_view:
                // Tapping the empty view retries the category request.
                allAuction();
                break;
        }
    }


    /**
     * Bound to the looper of the thread that creates the fragment; it handles no messages and only
     * carries the delayed hide posted by setRightData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Opens the given screen with id as the "id" extra for a signed-in user; otherwise calls
     * startLogin.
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

    /**
     * Ends the refresh and load-more animations after 200 ms each; does nothing when refreshLayout
     * is null.
     */
    public void stopRefresh() {
        if (null != refreshLayout) {
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
        }
    }

    /**
     * Reads data.auction.auction_id from the given JSON and hands that id with the whole object to
     * the goods adapter. A missing data or auction object makes optJSONObject return null, and the
     * resulting NullPointerException is swallowed, so nothing is stored.
     */
    public void putMap(JSONObject obj) {
        if (rightAdapter != null) {
            try {
                String id = obj.optJSONObject("data").optJSONObject("auction").optString("auction_id");
                rightAdapter.putMap(id, obj);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancels every recorded request, then stops the adapter's thread before the base class
     * teardown.
     */
    @Override
    public void onDestroy() {
        for (Call call : callList) {
            if (null != call) {
                call.cancel();
            }
        }
        rightAdapter.stopThread();
        super.onDestroy();
    }
}
