/*
 * Message center with four tabs. Tabs ll1, ll2 and ll4 set type and call sunBurn, which requests
 * one page of that tab's messages. Pull-to-refresh and load-more on the SmartRefreshLayout change
 * page and call sunBurn again. Tab ll3 instead signs the member in to the KF5 chat service through
 * loginIM, createIM and saveIMData, then opens its chat screen. page, type and call are shared by
 * all requests, and each reply is checked against call so only the newest one updates the list.
 * toastView appears whenever the list is empty, and tapping it repeats the current request behind
 * a loading dialog.
 */
package com.bellavio.auction.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.NewsBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.mine.NewsAdapter;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.widget.LoadMoreFooterView;
import com.kf5.sdk.im.ui.KF5ChatActivity;
import com.kf5.sdk.system.init.UserInfoAPI;
import com.kf5.sdk.system.internet.HttpRequestCallBack;
import com.kf5.sdk.system.utils.SPUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NewsListActivity extends IBaseActivity {

    @BindView(R.id.ll1)
    LinearLayout ll1;
    @BindView(R.id.ll2)
    LinearLayout ll2;
    @BindView(R.id.ll3)
    LinearLayout ll3;
    @BindView(R.id.ll4)
    LinearLayout ll4;

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.toast_view)
    View toastView;

    /**
     * One-based page sent with every request: load-more raises it, refresh and setState reset it
     * to 1, and a failed request lowers it again.
     */
    private int page = 1;
    private Call call;
    private NewsAdapter adapter;
    /**
     * Chooses the endpoint and is passed to the adapter with each page; it is only ever 1, 2 or 4,
     * and starts at 1 to match ll1, which initData selects.
     */
    private int type = 1;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Items of the last parsed page; it is only read within the same reply.
     */
    private List<NewsBean> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_newlist);
    }

    @Override
    public void initData() {
        setTitle("消息中心");
        setState(ll1);
        adapter = new NewsAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Dividers are drawn above the first item and below the last one too, with a thickness
        // scaled by AutoUtils from a value of 10.
        RecyclerViewItemDecoration divider = new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create();
        recycler.addItemDecoration(divider);
        recycler.setAdapter(adapter);

        loadMoreFooterView = new LoadMoreFooterView(mContext);
        MaterialHeader materialHeader = new MaterialHeader(mContext);
        materialHeader.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));
        refreshLayout.setRefreshHeader(materialHeader);
        refreshLayout.setRefreshFooter(loadMoreFooterView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page 1 makes the reply clear the adapter, and setNoMoreData(false)
                // lets load-more run again after a tab had reached its end.
                page = 1;
                refreshLayout.setNoMoreData(false);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                sunBurn();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request goes out, so sunBurn sends the next page;
                // onFailure undoes the step.
                page++;
                sunBurn();
            }
        });
        sunBurn();
    }

    private void sunBurn() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("member_id", User.getMemberId());
        params.put("page", page);
        // Both params, member id and page, go to each endpoint; mess_system is fetched with GET,
        // the other two with POST.
        if (type == 1) {
            call = NetHelper.rawPost("api/member/sale_info", params);
        } else if (type == 2) {
            call = NetHelper.rawPost("api/member/sale_news", params);
        } else if (type == 4) {
            call = NetHelper.rawGet("api/member/mess_system", params);
        }

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply to an earlier tab's or page's request is dropped.
                if (call != NewsListActivity.this.call) {
                    return;
                }
                try {
                    // The dialog is dismissed, and both refresh and load-more are finished,
                    // whichever of them started the request; the finish calls wait 200 ms.
                    LoadDialog.dismiss(mContext);
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                    ResponseBody result = response.body();
                    // On a non-success status the body is null, so the error body is parsed
                    // instead and its code decides.
                    if (result == null) result = response.errorBody();
                    if (null != result) {
                        String string = result.string();
                        JSONObject jsonObject = new JSONObject(string);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            list = JSON.parseArray(jsonObject.optString("data"), NewsBean.class);
                            // Page 1 clears the adapter first, so a refresh replaces the list,
                            // an empty one too. Later pages are added without clearing.
                            if (page == 1) {
                                adapter.clear();
                            }
                            // Example: load-more asks for page 3, which returns an empty data
                            // array. The items of pages 1 and 2 stay, load-more is switched off
                            // and the footer shows its end state until a refresh or a tab switch
                            // turns paging back on.
                            if (list != null && list.size() > 0) {
                                adapter.setData(list, type);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                            } else {
                                refreshLayout.setNoMoreData(true);
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            // Any code other than 1 ends paging the same way and hands the adapter
                            // to setNoData, whatever page was asked for.
                            adapter.setNoData();
                            refreshLayout.setNoMoreData(true);
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        // With no body at all the footer stays in its loading state, so load-more
                        // stays usable.
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                }
                showToastView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Same check as in onResponse: a failure of a request that has since been replaced
                // changes nothing.
                if (call != NewsListActivity.this.call) {
                    return;
                }
                try {
                    LoadDialog.dismiss(mContext);
                    // The footer is set back to loading, so load-more stays available after a
                    // failed request, which then asks for the failed page again.
                    if (page > 1) {
                        // Page 1 is never lowered, so a failed refresh or tab switch retries page
                        // 1.
                        page--;
                    }
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    showToastView();
                    // Only a refused connection shows a toast; other failures just update the
                    // footer and the empty view.
                    if (throwable instanceof ConnectException) {
                        CustomToast.showToast(mContext, "网络连接失败");
                    }
                }catch (Exception ex){

                }
            }
        });
    }

    /**
     * Called after replies and failures alike, so the refresh and load-more animations also stop
     * when a request fails. The empty view shows when the adapter holds no items. Adapter and view
     * are checked for null, and any exception is dropped.
     */
    private void showToastView() {
        try {
            refreshLayout.finishRefresh(200);
            refreshLayout.finishLoadMore(200);
            if (toastView != null && adapter != null) {
                int itemCount = adapter.getItemCount();
                if (itemCount == 0)
                    toastView.setVisibility(View.VISIBLE);
                else toastView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }


    /**
     * For a list tab, setState must run before sunBurn so the request asks for page 1 and the
     * reply clears the old tab's items; type is set before sunBurn because it picks the endpoint.
     */
    @OnClick({R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4, R.id.toast_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll1: {
                setState(ll1);
                type = 1;
                sunBurn();
                break;
            }
            case R.id.ll2: {
                setState(ll2);
                type = 2;
                sunBurn();
                break;
            }
            // ll3 changes neither the selection nor type, so the list below keeps showing the
            // previous tab.
            case R.id.ll3: {
                loginIM();
                break;
            }
            case R.id.ll4: {
                setState(ll4);
                type = 4;
                sunBurn();
                break;
            }
            case R.id.toast_view: {
                // The dialog is dismissed by whichever callback handles this request's reply.
                LoadDialog.show(mContext);
                sunBurn();
                break;
            }
        }
    }

    /**
     * Keeps exactly one tab selected. A tab starts at its first page.
     */
    void setState(LinearLayout ll) {
        page = 1;
        // Load-more is turned back on in case the previous tab had reached its end.
        refreshLayout.setNoMoreData(false);
        ll1.setSelected(false);
        ll2.setSelected(false);
        ll3.setSelected(false);
        ll4.setSelected(false);
        ll.setSelected(true);
    }


    void loginIM() {
        Map<String, String> map = new ArrayMap<>();
        // The chat account is keyed by an email address made from the member id and a fixed
        // domain, and createIM reuses the same map.
        map.put("email", User.getMemberId() + "@qq.com");
        UserInfoAPI.getInstance().loginUser(map, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.i("kf5测试", "登录成功");
                try {
                    JSONObject jo = new JSONObject(result);
                    int error = jo.optInt("error");
//10050代表无此用户
                    if (error == 10050) {
                        createIM(map);
                    } else if (error == 0) {
                        saveIMData(jo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                Log.i("kf5测试", "登录失败" + error);
            }
        });
    }

    void createIM(Map<String, String> map) {
        UserInfoAPI.getInstance().createUser(map, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.i("kf5测试", "登录成功");
                try {
                    JSONObject jo = new JSONObject(result);
                    int error = jo.optInt("error");
                    // Only error 0 goes on to saveIMData; other errors and onFailure end with a
                    // log line only.
                    if (error == 0) {
                        saveIMData(jo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i("kf5测试", "登录失败" + error);
            }
        });
    }


    /**
     * Reads data.user from a login or create reply, saves its userToken and id through SPUtils,
     * and only then opens KF5ChatActivity. If data or user is missing or is not a JSON object, the
     * cast or a call on null throws, the exception is dropped and no chat screen opens.
     */
    void saveIMData(JSONObject result) {
        try {
            JSONObject data = (JSONObject) result.opt("data");
            JSONObject user = (JSONObject) data.opt("user");
            SPUtils.getInstance(mContext).saveUserToken(user.optString("userToken"));
            SPUtils.getInstance(mContext).saveUserId( user.optInt("id"));

            //跳转到KF5默认聊天页面
            startActivity(new Intent(mContext, KF5ChatActivity.class));
        } catch (Exception e) {
        }
    }
}
