/*
 * Shows the wheel's prize list and the cost of a draw from api/turntable/index. A tap on draw
 * posts to api/turntable/draw and opens a WinningDialog with the returned prize name. Both
 * requests go through post, which adds the member id and token and passes on only the data object.
 */
package com.bellavio.auction.ui.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.widget.WinningDialog;

import java.util.HashMap;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * 大转盘: the prizes and what a draw costs; the server draws, and WinningDialog shows the result.
 */
public class TurntableActivity extends IBaseActivity {

    @BindView(R.id.prizes_tv)
    TextView prizesTv;
    @BindView(R.id.cost_tv)
    TextView costTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turntable);
    }

    @Override
    public void initData() {
        setTitle("大转盘");
        post("api/turntable/index", data -> {
            // JSONArray.join puts quotes around string elements, so they are stripped to leave one
            // plain prize name per line.
            prizesTv.setText(data.optJSONArray("prizes").join("\n").replace("\"", ""));
            // optInt gives 0 when score is absent.
            costTv.setText("每次抽奖消耗" + data.optInt("score") + "积分");
        });
    }

    /** Posts the member's id and token; on success hands data on. */
    private void post(String path, NetHelper.Success success) {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        NetHelper.post(mContext, path, map, "抽奖失败", answer -> success.on(answer.optJSONObject("data")));
    }

    @OnClick(R.id.draw_tv)
    public void onClick(View view) {
        post("api/turntable/draw", data -> new WinningDialog(this, data.optString("name")).show());
    }
}
