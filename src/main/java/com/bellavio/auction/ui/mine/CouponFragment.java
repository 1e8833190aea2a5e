/*
 * Fragment that lists coupons with CouponAdapter. It is built through newInstance so its type
 * argument survives recreation. onCreate reads the type back from the arguments. initViews sets up
 * the list with wide dividers and opens UseCouponActivity when a row's use button is tapped.
 */
package com.bellavio.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.zhy.autolayout.utils.AutoUtils;

public class CouponFragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    private CouponAdapter adapter;
    /**
     * Coupon category from the arguments; it stays 0 when no arguments are present.
     */
    private int type;

    public static CouponFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    public void initViews(View view) {
        adapter = new CouponAdapter(mContext);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));

        // Ten scaled units of bg_color between cards, and also above the first and below the last
        // card, so the cards are spaced from both edges.
        recycler.addItemDecoration(new RecyclerViewItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.bg_color))
                .thickness(AutoUtils.getPercentHeightSize(10))
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create());

        recycler.setAdapter(adapter);

        // Inside the lambda, type is the adapter's click type, not the field. Only 2, the use
        // button, is handled.
        adapter.setOnCouponsClickListener((type, position) -> {
            if (2 == type) {//立即使用
                Intent intent = new Intent(mContext, UseCouponActivity.class);
                startActivity(intent);
            }
        });

    }


}
