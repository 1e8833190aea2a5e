package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Mine and Find tabs' services: the coin display names, profile edit, real-name verification,
 * the team, feedback, help topics, the invitation link, assets, and the orders waiting for a shai
 * dan.
 */
public class Mine {

    private static final String[] KINDS = {"coin", "free_coin", "score"};
    private static final String[] KIND_NAMES = {"竞币", "赠币", ""};

    private final StandInServer server;
    /** Feedback received: member_id, phone, text, create_time. */
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();

    Mine(StandInServer server) {
        this.server = server;
        server.on("api/config/text", p -> StandInServer.ok(server.seed.getJSONObject("names")));
        server.on("api/member/editinfo", this::editInfo);
        server.on("api/realname/index", this::realName);
        server.on("api/team/teamlist", this::team);
        server.on("api/member/feedback_add", this::feedback);
        server.on("api/help/index", p -> StandInServer.ok(helpTopics()));
        server.on("api/help/helplist", this::helpTopic);
        server.on("api/code/generateqrcode", this::invitation);
        server.on("api/freecoin/asset", this::asset);
        server.on("api/sunburn/sunburnlist", this::waiting);
    }

    private JSONObject member(Map<String, String> p) {
        JSONObject member = server.accounts.member("member_id", p.get("member_id"));
        return member != null && member.getString("token").equals(p.get("token")) ? member : null;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private JSONObject editInfo(Map<String, String> p) {
        JSONObject member = member(p);
        if (member == null) {
            return StandInServer.fail("请重新登录");
        }
        if (empty(p.get("name"))) {
            return StandInServer.fail("请输入昵称");
        }
        member.put("name", p.get("name").trim());
        if (!empty(p.get("thumb"))) {
            member.put("thumb", p.get("thumb"));
        }
        return server.accounts.info(p).fluentPut("msg", "保存成功");
    }

    /** Verification goes under review (is_real 2). */
    private JSONObject realName(Map<String, String> p) {
        JSONObject member = member(p);
        if (member == null) {
            return StandInServer.fail("请重新登录");
        }
        if (empty(p.get("real_name")) || !String.valueOf(p.get("id_card")).matches("\\d{17}[\\dXx]")) {
            return StandInServer.fail("请填写正确的姓名和身份证号");
        }
        if (empty(p.get("card_img1")) || empty(p.get("card_img2"))) {
            return StandInServer.fail("请上传身份证照片");
        }
        member.put("real_name", p.get("real_name"));
        member.put("id_card", p.get("id_card"));
        member.put("is_real", 2);
        return StandInServer.ok(null).fluentPut("msg", "实名认证已提交");
    }

    /** The members the member invited: name, when they joined, and the commission they brought. */
    private JSONObject team(Map<String, String> p) {
        String me = String.valueOf(p.get("member_id"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject invitee : server.accounts.members()) {
            if (me.equals(invitee.getString("inviter"))) {
                int earned = 0;
                for (JSONObject entry : server.accounts.entries(me, "free_coin")) {
                    earned += invitee.getString("member_id").equals(entry.getString("from")) ? entry.getIntValue("amount") : 0;
                }
                JSONObject row = new JSONObject(true);
                row.put("remark", invitee.getString("name"));
                row.put("create_time", invitee.getString("create_time"));
                row.put("amount", "+" + earned);
                rows.add(row);
            }
        }
        return rows.isEmpty() ? StandInServer.fail("还没有邀请好友") : StandInServer.ok(rows);
    }

    private JSONObject feedback(Map<String, String> p) {
        if (server.accounts.member("member_id", p.get("member_id")) == null) {
            return StandInServer.fail("请重新登录");
        }
        if (empty(p.get("text"))) {
            return StandInServer.fail("请填写反馈内容");
        }
        JSONObject entry = new JSONObject(true);
        entry.putAll(p);
        entry.put("create_time", Auctions.time("yyyy-MM-dd HH:mm"));
        feedback.add(entry);
        return StandInServer.ok(null).fluentPut("msg", "感谢您的反馈");
    }

    private JSONArray helpTopics() {
        JSONArray topics = new JSONArray();
        for (Object help : server.seed.getJSONArray("help")) {
            JSONObject topic = new JSONObject(true);
            topic.put("id", ((JSONObject) help).getString("id"));
            topic.put("title", ((JSONObject) help).getString("title"));
            topics.add(topic);
        }
        return topics;
    }

    private JSONObject helpTopic(Map<String, String> p) {
        for (Object help : server.seed.getJSONArray("help")) {
            if (((JSONObject) help).getString("id").equals(p.get("help_id"))) {
                return StandInServer.ok(new JSONObject().fluentPut("content", ((JSONObject) help).getString("content")));
            }
        }
        return StandInServer.fail("没有该帮助");
    }

    /** The member's invitation: the registration link carrying their code, and the code. */
    private JSONObject invitation(Map<String, String> p) {
        JSONObject member = server.accounts.member("member_id", p.get("uid"));
        if (member == null) {
            return StandInServer.fail("请重新登录");
        }
        JSONObject data = new JSONObject();
        data.put("url", server.root() + "page/register?tjm=" + member.getString("tjm"));
        data.put("tjm", member.getString("tjm"));
        return StandInServer.ok(data);
    }

    /** 资产管理: the balances, and every change to them, newest first. */
    private JSONObject asset(Map<String, String> p) {
        JSONObject member = server.accounts.member("member_id", p.get("member_id"));
        if (member == null) {
            return StandInServer.fail("请重新登录");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject entry : server.accounts.ledger) {
            if (entry.getString("member_id").equals(member.getString("member_id"))) {
                JSONObject row = new JSONObject(true);
                int amount = entry.getIntValue("amount");
                for (int i = 0; i < KINDS.length; i++) {
                    if (KINDS[i].equals(entry.getString("kind"))) {
                        row.put("type", KIND_NAMES[i]);
                    }
                }
                row.put("amount", (amount > 0 ? "+" : "") + amount);
                row.put("create_time", entry.getString("create_time"));
                rows.add(0, row);
            }
        }
        JSONObject answer = StandInServer.ok(Auctions.page(rows, p));
        answer.put("coin_num", member.getIntValue("coin"));
        answer.put("free_coin_num", member.getIntValue("free_coin"));
        answer.put("score_num", member.getIntValue("score"));
        return answer;
    }

    /** Shipped orders of the member's not yet shown in a shai dan; an empty page fails, ending the list. */
    private JSONObject waiting(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : server.orders.orders) {
            if (order.getString("member_id").equals(p.get("member_id")) && order.containsKey("auction_id")
                    && order.getIntValue("process") == 2 && order.getIntValue("is_sunburn") == 0) {
                JSONObject row = (JSONObject) order.clone();
                row.put("thumb", server.root() + order.getString("thumb"));
                rows.add(0, row);
            }
        }
        List<JSONObject> page = Auctions.page(rows, p);
        return page.isEmpty() ? StandInServer.fail("暂无待晒单") : StandInServer.ok(page);
    }
}
