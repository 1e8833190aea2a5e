/*
 * Shows the member's points and sign-in rewards, and signs the member in for the day. initData
 * loads member info and fills the three texts. A tap on the sign button posts the sign-in, shows
 * the server's message and calls initData again, so the texts show the new totals.
 */
package com.bellavio.auction.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.utils.CustomToast;

import org.json.JSONObject;

import java.util.HashMap;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * 签到: once a day the member signs in for points; the screen shows the points and today's and
 * all sign-in rewards.
 */
public class SignInActivity extends IBaseActivity {

    @BindView(R.id.score_tv)
    TextView scoreTv;
    @BindView(R.id.reward_tv)
    TextView rewardTv;
    @BindView(R.id.sign_tv)
    TextView signTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
    }

    @Override
    public void initData() {
        setTitle("签到");
        post("api/member/info", answer -> {
            JSONObject data = answer.optJSONObject("data");
            // The points are also stored on User, so other screens read the fresh figure.
            User.setScore(data.optInt("score"));
            scoreTv.setText("我的积分：" + data.optInt("score"));
            rewardTv.setText("今日签到：" + data.optString("today_reward") + "积分\n累计签到奖励：" + data.optString("history_reward") + "积分");
            // A today_reward of "0" means the member has not signed today; any other value, such
            // as "5", shows 今日已签到.
            signTv.setText("0".equals(data.optString("today_reward")) ? "签到" : "今日已签到");
        });
    }

    /** Posts the member's id and token. */
    private void post(String path, NetHelper.Success success) {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        // Both requests share the 签到失败 failure message.
        NetHelper.post(mContext, path, map, "签到失败", success);
    }

    @OnClick(R.id.sign_tv)
    public void onClick(View view) {
        post("api/sign/signIn", answer -> {
            CustomToast.showToast(mContext, answer.optString("msg"));
            initData();
        });
    }
}
