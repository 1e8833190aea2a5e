package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The home tab's services: the member's messages (built from the auctions they took part in, the
 * deals of everyone, and the seeded system messages), the daily sign-in, the lucky wheel, the
 * points-shop goods and this server's web pages.
 */
public class Home {

    private final StandInServer server;
    private final Random random = new Random();

    Home(StandInServer server) {
        this.server = server;
        server.on("api/member/sale_info", this::saleInfo);
        server.on("api/member/sale_news", this::saleNews);
        server.on("api/member/mess_system", p -> messages(server.seed.getJSONArray("system_messages").toJavaList(JSONObject.class), p));
        server.on("api/sign/signin", this::signIn);
        server.on("api/turntable/index", this::turntable);
        server.on("api/turntable/draw", this::draw);
        server.on("api/score/goodslist", p -> StandInServer.ok(goods()));
    }

    private JSONObject member(Map<String, String> p) {
        JSONObject member = server.accounts.member("member_id", p.get("member_id"));
        return member != null && member.getString("token").equals(p.get("token")) ? member : null;
    }

    private static JSONObject message(String title, String content, String time) {
        JSONObject message = new JSONObject(true);
        message.put("title", title);
        message.put("content", content);
        message.put("time", time);
        return message;
    }

    /** A page of messages, or the list screen's failure code when there are none at all. */
    private static JSONObject messages(List<JSONObject> all, Map<String, String> p) {
        return all.isEmpty() ? StandInServer.fail("暂无消息") : StandInServer.ok(Auctions.page(all, p));
    }

    /** 竞拍消息: how each closed period the member bid in ended for them, newest first. */
    private JSONObject saleInfo(Map<String, String> p) {
        String me = String.valueOf(p.get("member_id"));
        List<JSONObject> all = new ArrayList<>();
        synchronized (server.auctions) {
            for (Map.Entry<String, List<Auctions.Period>> entry : server.auctions.closed.entrySet()) {
                String what = server.auctions.auctions.get(entry.getKey()).getString("title");
                for (Auctions.Period period : entry.getValue()) {
                    String title = what + "第" + period.period + "期";
                    if (period.sold && me.equals(period.leader())) {
                        all.add(message("拍中通知", "恭喜您以￥" + period.price + "拍中" + title + "，请尽快付款。", period.endTime));
                    } else if (period.spent.containsKey(me)) {
                        all.add(message(period.sold ? "未拍中通知" : "流拍通知", title + (period.sold
                                ? "已由" + period.bids.get(0).getString("name") + "拍中，您可差价购买。"
                                : "未达到保底价，竞币已退还并赠送积分。"), period.endTime));
                    }
                }
            }
        }
        all.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        return messages(all, p);
    }

    /** 活动公告: every deal, newest first. */
    private JSONObject saleNews(Map<String, String> p) {
        List<JSONObject> all = new ArrayList<>();
        synchronized (server.auctions) {
            for (Map.Entry<String, List<Auctions.Period>> entry : server.auctions.closed.entrySet()) {
                String what = server.auctions.auctions.get(entry.getKey()).getString("title");
                for (Auctions.Period period : entry.getValue()) {
                    if (period.sold) {
                        all.add(message("成交公告", "恭喜" + period.bids.get(0).getString("name") + "以￥" + period.price
                                + "拍中" + what + "第" + period.period + "期", period.endTime));
                    }
                }
            }
        }
        all.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        return messages(all, p);
    }

    /** Today's sign-in points of the member, 0 before signing in. */
    int todayReward(String memberId) {
        String today = Auctions.time("yyyy-MM-dd");
        for (JSONObject entry : server.accounts.entries(memberId, "score")) {
            if (entry.getString("remark").equals("每日签到") && entry.getString("create_time").startsWith(today)) {
                return entry.getIntValue("amount");
            }
        }
        return 0;
    }

    /** All the sign-in points the member has had. */
    int historyReward(String memberId) {
        int sum = 0;
        for (JSONObject entry : server.accounts.entries(memberId, "score")) {
            sum += entry.getString("remark").equals("每日签到") ? entry.getIntValue("amount") : 0;
        }
        return sum;
    }

    /** Once a day: the sign-in points. */
    private synchronized JSONObject signIn(Map<String, String> p) {
        JSONObject member = member(p);
        if (member == null) {
            return StandInServer.fail("请重新登录");
        }
        if (todayReward(member.getString("member_id")) > 0) {
            return StandInServer.fail("今天已经签到过了");
        }
        int score = server.seed.getJSONObject("config").getIntValue("sign_score");
        server.accounts.change(member, "score", score, "每日签到");
        JSONObject data = new JSONObject();
        data.put("score", member.getIntValue("score"));
        return StandInServer.ok(data).fluentPut("msg", "签到成功，获得" + score + "积分");
    }

    private JSONObject turntable(Map<String, String> p) {
        JSONArray names = new JSONArray();
        for (Object prize : server.seed.getJSONArray("prizes")) {
            names.add(((JSONObject) prize).getString("name"));
        }
        JSONObject data = new JSONObject();
        data.put("prizes", names);
        data.put("score", server.seed.getJSONObject("config").getIntValue("draw_score"));
        return StandInServer.ok(data);
    }

    /** A draw costs its points; a prize, picked by weight, becomes a paid order to ship, priced at those points. */
    private synchronized JSONObject draw(Map<String, String> p) {
        JSONObject member = member(p);
        if (member == null) {
            return StandInServer.fail("请重新登录");
        }
        int cost = server.seed.getJSONObject("config").getIntValue("draw_score");
        if (member.getIntValue("score") < cost) {
            return StandInServer.fail("积分不足");
        }
        server.accounts.change(member, "score", -cost, "大转盘抽奖");
        List<JSONObject> prizes = server.seed.getJSONArray("prizes").toJavaList(JSONObject.class);
        int ticket = random.nextInt(prizes.stream().mapToInt(prize -> prize.getIntValue("weight")).sum());
        JSONObject won = prizes.get(0);
        for (JSONObject prize : prizes) {
            won = prize;
            ticket -= prize.getIntValue("weight");
            if (ticket < 0) {
                break;
            }
        }
        if (won.containsKey("thumb")) {
            server.orders.create(member.getString("member_id"), "prize_order", won.getString("name"), won.getString("thumb"), 1)
                    .put("score", cost);
        }
        return StandInServer.ok(new JSONObject().fluentPut("name", won.getString("name")));
    }

    List<JSONObject> goods() {
        return server.seed.getJSONArray("goods").toJavaList(JSONObject.class);
    }
}
