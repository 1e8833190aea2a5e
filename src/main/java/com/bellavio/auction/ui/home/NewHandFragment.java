/*
 * Loads the auction list for one type with a POST to api/auctionList/indexList, shows it in a
 * two-column grid, and asks for it again on a timer. initViews builds the adapter and makes the
 * first request. Each reply goes through showEmpty, which posts run, and run only calls
 * getIndexList again, so request and delay alternate until onDestroy breaks the chain. The empty
 * view shows while the adapter has no items. Tapping an item opens DetailActivity for its
 * auction_id, or starts login when no user is logged in.
 */
package com.bellavio.auction.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.DetailActivity;
import com.bellavio.auction.utils.DeviceUtils;
import com.bellavio.auction.widget.SpaceItemDecoration;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHandFragment extends BaseFragment {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.empty_v)
    View empty_v;
    private HomeTabAdapter adapter;
    /**
     * Read from the arguments in onCreate and sent as the type parameter of every request; it
     * stays null when the fragment was built without arguments.
     */
    private String type;
    /**
     * Holds only the latest request, which onDestroy cancels.
     */
    private Call call;

    /**
     * The type goes into the arguments bundle rather than a field, so onCreate can read it back,
     * also when the system recreates the fragment.
     */
    public static NewHandFragment newInstance(String type) {
            Bundle args = new Bundle();
            args.putString("type", type);
            NewHandFragment fragment = new NewHandFragment();
            fragment.setArguments(args);
            return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buy;
    }

    @Override
    public void initViews(View view) {
        adapter = new HomeTabAdapter(mContext);
        adapter.setOnItemClickListener(position -> {
            // optString gives an empty id when the item has no auction_id, and that empty id is
            // still passed on.
            startActivityByClass(DetailActivity.class, adapter.getObj(position).optString("auction_id"));
        });

        recycler.addItemDecoration(new SpaceItemDecoration(DeviceUtils.dip2px(mContext, 1)));
        recycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        getIndexList();
    }

    private void startActivityByClass(Class activity, String id) {
        if (User.isLogin()) {
            Intent intent = new Intent(mContext, activity);
            intent.putExtra("id", id);
            startActivity(intent);
        } else
            startLogin();
    }

    private void getIndexList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        call = NetHelper.rawPost("api/auctionList/indexList", params);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody result = response.body();
                    // On a non-success status the body is null, so the error body is parsed
                    // instead and its code decides as well.
                    if (result == null) result = response.errorBody();
                    if (null != result) {
                        String string = result.string();
                        JSONObject jsonObject = new JSONObject(string);
                        int code = jsonObject.optInt("code");
                        // Any other code, an unreadable body or a parse error leaves the adapter's
                        // previous items in place.
                        if (code == 1) {
                            JSONArray datas = jsonObject.optJSONArray("data");
                            adapter.setData(datas);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showEmpty();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A call cancelled in onDestroy schedules no further poll.
                if (call.isCanceled()) {
                    return;
                }
                showEmpty();
                if (throwable instanceof ConnectException) {
                }
            }
        });
    }

    private Handler handler = new Handler();
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            getIndexList();
        }
    };

    private void showEmpty() {
        try {
            // Every response or failure, but a cancel, queues another getIndexList a second later.
            // This makes the list poll once per second.
            handler.postDelayed(run, 1000);
            // postDelayed runs before the adapter is read, so the next poll is queued even if the
            // rest of this block throws.
            int itemCount = adapter.getItemCount();
            if (empty_v != null) {
                if (itemCount == 0)
                    empty_v.setVisibility(View.VISIBLE);
                else empty_v.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both steps are needed: cancelling keeps the request in flight from queueing another
        // poll, and removeCallbacks drops a poll that is already waiting.
        if (call!=null)
            call.cancel();
        handler.removeCallbacks(run);
    }

    /**
     * The tap asks at once, without waiting for the queued poll.
     */
    @OnClick(R.id.empty_v)
    public void onClick(View view) {
        getIndexList();
    }

}
