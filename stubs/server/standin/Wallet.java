package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The wallet: top-up packages and pay methods, points exchange options, bid vouchers, CD keys, and
 * the member's logs (coins, free coins, points, commission), read off Accounts.ledger.
 */
public class Wallet {

    /** What an inviter earns, in free coins, of the coins an invitee buys. */
    private static final int COMMISSION_PERCENT = 10;

    private final StandInServer server;
    /** CD keys redeemed, so each counts once. */
    private final Set<String> usedKeys = ConcurrentHashMap.newKeySet();

    Wallet(StandInServer server) {
        this.server = server;
        server.on("api/securities/paycenter", this::payCenter);
        server.on("api/securities/scorecenter", this::scoreCenter);
        server.on("api/securities/securitieslist", p -> StandInServer.ok(Auctions.page(list("vouchers"), p)));
        server.on("api/securities/cdkchange", this::cdkChange);
        server.on("api/freecoin/coinlog", p -> log(p, "coin"));
        server.on("api/freecoin/freecoinlog", p -> log(p, "free_coin"));
        server.on("api/score/detail", this::scoreDetail);
        server.on("api/team/freecoindetail", this::commission);
    }

    List<JSONObject> list(String name) {
        return server.seed.getJSONArray(name).toJavaList(JSONObject.class);
    }

    /** The item of the seed list with that id, or null. */
    JSONObject item(String name, String id) {
        for (JSONObject item : list(name)) {
            if (item.getString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private JSONObject payCenter(Map<String, String> p) {
        JSONObject member = server.accounts.member("member_id", p.get("member_id"));
        if (member == null) {
            return StandInServer.fail("请重新登录");
        }
        JSONObject data = new JSONObject(true);
        data.put("coin", member.getIntValue("coin"));
        data.put("free_coin", member.getIntValue("free_coin"));
        data.put("money", list("packages"));
        data.put("pay_info", list("pay_methods"));
        return StandInServer.ok(data);
    }

    private JSONObject scoreCenter(Map<String, String> p) {
        JSONObject member = server.accounts.member("member_id", p.get("member_id"));
        if (member == null) {
            return StandInServer.fail("请重新登录");
        }
        JSONObject data = new JSONObject(true);
        data.put("score", member.getIntValue("score"));
        data.put("money", list("exchanges"));
        return StandInServer.ok(data);
    }

    private synchronized JSONObject cdkChange(Map<String, String> p) {
        JSONObject member = server.accounts.member("member_id", p.get("member_id"));
        if (member == null) {
            return StandInServer.fail("请重新登录");
        }
        for (JSONObject key : list("cdkeys")) {
            if (key.getString("key").equals(p.get("cdkname"))) {
                if (!usedKeys.add(key.getString("key"))) {
                    return StandInServer.fail("兑换码已被使用");
                }
                server.accounts.change(member, "coin", key.getIntValue("coin"), "兑换码兑换");
                return StandInServer.ok(null).fluentPut("msg", "兑换成功，获得" + key.getIntValue("coin") + "竞币");
            }
        }
        return StandInServer.fail("兑换码不存在");
    }

    /** Coins bought by a member: theirs, and the inviter's commission in free coins. */
    void bought(JSONObject member, int coins, String remark) {
        server.accounts.change(member, "coin", coins, remark);
        JSONObject inviter = server.accounts.member("member_id", member.getString("inviter"));
        int commission = coins * COMMISSION_PERCENT / 100;
        if (inviter != null && commission > 0) {
            server.accounts.change(inviter, "free_coin", commission, "佣金：" + member.getString("name") + "充值")
                    .put("from", member.getString("member_id"));
        }
    }

    private static JSONObject row(JSONObject entry) {
        JSONObject row = new JSONObject(true);
        int amount = entry.getIntValue("amount");
        row.put("amount", (amount > 0 ? "+" : "") + amount);
        row.put("remark", entry.getString("remark"));
        row.put("create_time", entry.getString("create_time"));
        return row;
    }

    private JSONObject log(Map<String, String> p, String kind) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject entry : server.accounts.entries(String.valueOf(p.get("member_id")), kind)) {
            rows.add(row(entry));
        }
        return StandInServer.ok(Auctions.page(rows, p));
    }

    /** Points in (no type) or out ("out"), newest first. */
    private JSONObject scoreDetail(Map<String, String> p) {
        boolean out = "out".equals(p.get("type"));
        JSONArray rows = new JSONArray();
        for (JSONObject entry : server.accounts.entries(String.valueOf(p.get("member_id")), "score")) {
            if (entry.getIntValue("amount") < 0 == out) {
                rows.add(row(entry));
            }
        }
        return StandInServer.ok(rows);
    }

    /** 佣金明细: the free coins earned from invitees, with who they came from. */
    private JSONObject commission(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject entry : server.accounts.entries(String.valueOf(p.get("member_id")), "free_coin")) {
            if (entry.containsKey("from")) {
                JSONObject row = row(entry);
                row.put("name", server.accounts.member("member_id", entry.getString("from")).getString("name"));
                rows.add(row);
            }
        }
        return StandInServer.ok(rows);
    }
}
