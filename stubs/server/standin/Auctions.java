package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The auctions: categories, lists, details, bid records, follows, shai dan posts and past deals,
 * and the bidding itself on the push channel. Each auction runs one period at a time; a
 * bid raises the price and restarts the countdown, and a timer closes the period when its
 * countdown runs out: the last bidder wins at or above the safe price, else it passes in.
 */
public class Auctions {

    private static final int PAGE = 10;

    /** The running (or last) period of an auction. */
    static class Period {
        int period;
        long active;
        long expire;
        BigDecimal price;
        boolean ended;
        boolean sold;
        String endTime;
        /** Bids, newest first: member_id, name, thumb, city, click_time, price. */
        final List<JSONObject> bids = new ArrayList<>();
        /** Per member: coin, free_coin and click_num spent in this period. */
        final Map<String, int[]> spent = new LinkedHashMap<>();
        /** Per member: bids still to place when outbid. */
        final Map<String, Integer> reserve = new LinkedHashMap<>();

        String leader() {
            return bids.isEmpty() ? null : bids.get(0).getString("member_id");
        }
    }

    private final StandInServer server;
    final Map<String, JSONObject> auctions = new LinkedHashMap<>();
    final Map<String, Period> current = new ConcurrentHashMap<>();
    /** Closed periods by auction, newest first. */
    final Map<String, List<Period>> closed = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    final List<JSONObject> sunburns = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "auction-timer");
        thread.setDaemon(true);
        return thread;
    });

    Auctions(StandInServer server) {
        this.server = server;
        long now = now();
        for (Object item : server.seed.getJSONArray("auctions")) {
            JSONObject auction = (JSONObject) item;
            String id = auction.getString("auction_id");
            auctions.put(id, auction);
            List<Period> history = new CopyOnWriteArrayList<>();
            for (Object h : auction.getJSONArray("history")) {
                JSONObject deal = (JSONObject) h;
                Period p = new Period();
                p.period = deal.getIntValue("period");
                p.price = deal.getBigDecimal("price");
                p.ended = p.sold = true;
                p.endTime = deal.getString("end");
                p.bids.add(bidRow(member(deal.getString("member_id")), p.price, p.endTime));
                JSONObject losers = deal.getJSONObject("losers");
                for (String loser : losers == null ? Set.<String>of() : losers.keySet()) {
                    int coins = losers.getIntValue(loser);
                    p.spent.put(loser, new int[]{coins, 0, coins / auction.getIntValue("brokerage")});
                }
                history.add(0, p);
            }
            closed.put(id, history);
            Period first = new Period();
            first.period = history.size() + 1;
            first.active = now + auction.getLongValue("start");
            first.expire = first.active + auction.getLongValue("first_countdown");
            first.price = auction.getBigDecimal("start_price");
            current.put(id, first);
        }
        for (Object s : server.seed.getJSONArray("sunburns")) {
            sunburns.add((JSONObject) s);
        }
        server.on("api/auctionlist/allauctioncategory", p -> StandInServer.ok(server.seed.getJSONArray("categories")));
        server.on("api/auctionlist/goodslist", this::goodsList);
        server.on("api/auctionlist/indexlist", this::indexList);
        server.on("api/auctionlist/goodsdetails", this::goodsDetails);
        server.on("api/auctionlist/pastlist", this::pastList);
        server.on("api/auctionlist/instructions", this::instructions);
        server.on("api/auction/pricelog", this::priceLog);
        server.on("api/member/collect_add", this::collectAdd);
        server.on("api/member/collect_list", this::collectList);
        server.on("api/member/collect_del", this::collectDel);
        server.on("api/sunburn/getauctionsunburn", this::sunburnList);
        timer.scheduleWithFixedDelay(this::closeDue, 200, 200, TimeUnit.MILLISECONDS);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    JSONObject member(String id) {
        return server.accounts.member("member_id", id);
    }

    private static int page(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(p.get("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int from = (page(p) - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static JSONObject bidRow(JSONObject member, BigDecimal price, String time) {
        JSONObject bid = new JSONObject(true);
        for (String key : new String[]{"member_id", "name", "thumb", "city"}) {
            bid.put(key, member.getString(key));
        }
        bid.put("click_time", time);
        bid.put("price", "￥" + price);
        return bid;
    }

    /** What a list row and a push carry of an auction's period. */
    JSONObject row(JSONObject auction, Period p) {
        JSONObject row = new JSONObject(true);
        for (String key : new String[]{"auction_id", "title", "cost_price", "per_countdown"}) {
            row.put(key, auction.get(key));
        }
        row.put("thumb", server.root() + auction.getJSONArray("thumbs").getString(0));
        row.put("period", String.valueOf(p.period));
        row.put("current_price", p.price.toString());
        row.put("active_time", p.active);
        row.put("expire", p.expire);
        row.put("now_time", now());
        return row;
    }

    private synchronized List<JSONObject> rows(boolean newbieOnly, String cid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject auction : auctions.values()) {
            if ((!newbieOnly || auction.getBooleanValue("newbie"))
                    && (cid == null || cid.equals(auction.getString("cid")))) {
                rows.add(row(auction, current.get(auction.getString("auction_id"))));
            }
        }
        return rows;
    }

    private JSONObject goodsList(Map<String, String> p) {
        return StandInServer.ok(page(rows(false, p.get("cid")), p));
    }

    /** 正在竞买: the periods open for bids now; 新手专区: the newbie auctions. */
    private JSONObject indexList(Map<String, String> p) {
        List<JSONObject> rows = rows("新手专区".equals(p.get("type")), null);
        if (!"新手专区".equals(p.get("type"))) {
            rows.removeIf(row -> row.getLongValue("active_time") > now() || row.getLongValue("expire") <= now());
        }
        return StandInServer.ok(page(rows, p));
    }

    Period period(String auctionId, String period) {
        Period p = current.get(auctionId);
        if (period == null || period.isEmpty() || p == null || period.equals(String.valueOf(p.period))) {
            return p;
        }
        for (Period old : closed.get(auctionId)) {
            if (period.equals(String.valueOf(old.period))) {
                return old;
            }
        }
        return null;
    }

    private synchronized JSONObject goodsDetails(Map<String, String> p) {
        JSONObject auction = auctions.get(p.get("auction_id"));
        Period period = auction == null ? null : period(p.get("auction_id"), p.get("period"));
        if (period == null) {
            return StandInServer.fail("拍品不存在");
        }
        JSONObject data = row(auction, period);
        for (String key : new String[]{"content", "start_price", "per_price", "brokerage",
                "first_countdown", "returns_rate", "safe_price"}) {
            data.put(key, auction.get(key));
        }
        data.put("statement", "拍品图片仅供参考，以实物为准");
        data.put("rules", server.seed.getString("rules"));
        JSONArray thumbs = new JSONArray();
        for (Object thumb : auction.getJSONArray("thumbs")) {
            thumbs.add(server.root() + thumb);
        }
        data.put("thumbs", thumbs);
        String memberId = p.get("member_id");
        data.put("is_coll", follows.getOrDefault(memberId, Set.of()).contains(auction.getString("auction_id")) ? "1" : "0");
        int[] spent = period.spent.get(memberId);
        data.put("num", spent == null ? 0 : spent[2]);
        return StandInServer.ok(data);
    }

    private synchronized JSONObject priceLog(Map<String, String> p) {
        Period period = period(p.get("auction_id"), p.get("period"));
        return period == null ? StandInServer.fail("拍品不存在") : StandInServer.ok(page(period.bids, p));
    }

    /** 往期成交: the auction's sold periods, newest first. */
    private synchronized JSONObject pastList(Map<String, String> p) {
        JSONObject auction = auctions.get(p.get("auction_id"));
        if (auction == null) {
            return StandInServer.fail("拍品不存在");
        }
        List<JSONObject> deals = new ArrayList<>();
        for (Period old : closed.get(p.get("auction_id"))) {
            if (old.sold) {
                JSONObject winner = old.bids.get(0);
                BigDecimal market = auction.getBigDecimal("cost_price");
                JSONObject deal = new JSONObject(true);
                deal.put("period", String.valueOf(old.period));
                deal.put("name", winner.getString("name"));
                deal.put("member_thumb", winner.getString("thumb"));
                deal.put("city", winner.getString("city"));
                deal.put("create_time", old.endTime);
                deal.put("market_price", market.toString());
                deal.put("total_amount", old.price.toString());
                deal.put("discount", market.subtract(old.price).multiply(BigDecimal.valueOf(100))
                        .divide(market, 0, RoundingMode.HALF_UP).toString());
                deals.add(deal);
            }
        }
        return StandInServer.ok(page(deals, p));
    }

    /** How bidding on this auction goes, from its own figures. */
    private JSONObject instructions(Map<String, String> p) {
        JSONObject a = auctions.get(p.get("auction_id"));
        if (a == null) {
            return StandInServer.fail("拍品不存在");
        }
        String text = "<p>起拍价￥" + a.getString("start_price") + "，每次出价消耗" + a.getString("brokerage")
                + "竞币，价格上涨￥" + a.getString("per_price") + "，倒计时重新计为" + a.getString("per_countdown")
                + "秒。</p><p>倒计时结束时最后出价者拍中；成交价低于保底价￥" + a.getString("safe_price")
                + "则流拍，竞币全部退还并按竞币数赠送积分。</p><p>未拍中者按返币率" + a.getString("returns_rate")
                + "获得赠币返还。</p>";
        JSONObject data = new JSONObject();
        data.put("content", text);
        return StandInServer.ok(data);
    }

    private synchronized JSONObject collectAdd(Map<String, String> p) {
        if (member(p.get("member_id")) == null || !auctions.containsKey(p.get("auction_id"))) {
            return StandInServer.fail("请重新登录");
        }
        boolean added = follows.computeIfAbsent(p.get("member_id"), k -> new LinkedHashSet<>()).add(p.get("auction_id"));
        return added ? StandInServer.ok(null).fluentPut("msg", "关注成功") : StandInServer.fail("已关注");
    }

    private synchronized JSONObject collectList(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (String id : follows.getOrDefault(p.get("member_id"), Set.of())) {
            rows.add(row(auctions.get(id), current.get(id)));
        }
        // The list screen empties itself on a failure code, not on an empty list.
        return rows.isEmpty() ? StandInServer.fail("暂无关注") : StandInServer.ok(rows);
    }

    private synchronized JSONObject collectDel(Map<String, String> p) {
        Set<String> followed = follows.getOrDefault(p.get("member_id"), new LinkedHashSet<>());
        boolean removed = false;
        for (String id : String.valueOf(p.get("auction_id")).split(",")) {
            removed |= followed.remove(id);
        }
        return removed ? StandInServer.ok(null).fluentPut("msg", "删除成功") : StandInServer.fail("请选择商品");
    }

    /** Shai dan posts, newest first: one auction's or one member's, or everyone's. */
    private JSONObject sunburnList(Map<String, String> p) {
        String auctionId = p.get("auction_id");
        String memberId = p.get("member_id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject post : sunburns) {
            if ((auctionId == null || auctionId.isEmpty() || auctionId.equals(post.getString("auction_id")))
                    && (memberId == null || memberId.equals(post.getString("member_id")))) {
                JSONObject row = (JSONObject) post.clone();
                JSONObject member = member(post.getString("member_id"));
                row.put("name", member.getString("name"));
                row.put("thumb", member.getString("thumb"));
                row.put("title", auctions.get(post.getString("auction_id")).getString("title"));
                JSONArray imgs = new JSONArray();
                for (Object img : post.getJSONArray("imgs")) {
                    imgs.add(server.root() + img);
                }
                row.put("imgs", imgs);
                rows.add(0, row);
            }
        }
        return StandInServer.ok(page(rows, p));
    }

    /** A frame from the push channel; replies meant for the sender alone go through reply. */
    synchronized void receive(String text, Consumer<String> reply) {
        JSONObject frame;
        try {
            frame = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return;
        }
        if (frame == null || !"jingpai".equals(frame.getString("type"))) {
            return;
        }
        JSONObject member = member(frame.getString("member_id"));
        String id = frame.getString("auction_id");
        Period p = current.get(id);
        if (member == null || !member.getString("token").equals(frame.getString("token"))) {
            reply.accept(StandInServer.fail("请重新登录").toJSONString());
        } else if (p == null || p.ended || now() < p.active || now() >= p.expire) {
            reply.accept(StandInServer.fail("不在竞拍时间内").toJSONString());
        } else if (member.getString("member_id").equals(p.leader())) {
            reply.accept(StandInServer.fail("您已是最高出价者").toJSONString());
        } else {
            int num;
            try {
                num = Math.max(1, Integer.parseInt(frame.getString("num")));
            } catch (NumberFormatException e) {
                num = 1;
            }
            String outbid = p.leader();
            if (!place(auctions.get(id), p, member, num - 1)) {
                JSONObject refusal = StandInServer.fail("竞币不足").fluentPut("code", -8);
                refusal.put("data", new JSONObject().fluentPut("auction", new JSONObject().fluentPut("auction_id", id)));
                reply.accept(refusal.toJSONString());
                return;
            }
            // The member just outbid places a reserve bid of theirs, and so on back and forth.
            while (outbid != null && p.reserve.getOrDefault(outbid, 0) > 0) {
                String next = p.leader();
                if (!place(auctions.get(id), p, member(outbid), p.reserve.get(outbid) - 1)) {
                    p.reserve.put(outbid, 0);
                }
                outbid = next;
            }
        }
    }

    /** Takes one bid's coins (coins first, then free coins) and places it; false without enough. */
    private boolean place(JSONObject auction, Period p, JSONObject member, int reserve) {
        int cost = auction.getIntValue("brokerage");
        int coin = member.getIntValue("coin");
        int free = member.getIntValue("free_coin");
        if (coin + free < cost) {
            return false;
        }
        int fromCoin = Math.min(coin, cost);
        String remark = "出价：" + auction.getString("title") + "第" + p.period + "期";
        server.accounts.change(member, "coin", -fromCoin, remark);
        server.accounts.change(member, "free_coin", fromCoin - cost, remark);
        String memberId = member.getString("member_id");
        int[] spent = p.spent.computeIfAbsent(memberId, k -> new int[3]);
        spent[0] += fromCoin;
        spent[1] += cost - fromCoin;
        spent[2]++;
        p.price = p.price.add(auction.getBigDecimal("per_price"));
        p.expire = now() + auction.getLongValue("per_countdown");
        p.reserve.put(memberId, reserve);
        JSONObject bid = bidRow(member, p.price, time("HH:mm:ss"));
        p.bids.add(0, bid);
        JSONObject push = new JSONObject(true);
        push.put("code", 1);
        push.put("num", reserve);
        push.put("data", new JSONObject().fluentPut("auction", row(auction, p))
                .fluentPut("member", ((JSONObject) bid.clone()).fluentPut("click_num", spent[2])));
        server.broadcast(push.toJSONString());
        return true;
    }

    private synchronized void closeDue() {
        for (Map.Entry<String, Period> entry : current.entrySet()) {
            Period p = entry.getValue();
            if (!p.ended && now() >= p.expire) {
                close(auctions.get(entry.getKey()), p);
            }
        }
    }

    /**
     * Ends a period. Sold: the winner gets an unpaid order and the other bidders get the return
     * rate of their coins back as free coins (push 3, or 2 when no period follows). Passed in: every
     * bidder gets the coins back and as many points (push 5, or 4).
     */
    private void close(JSONObject auction, Period p) {
        String id = auction.getString("auction_id");
        boolean next = p.period < auction.getIntValue("periods");
        p.ended = true;
        p.endTime = time("yyyy-MM-dd HH:mm");
        p.sold = p.leader() != null && p.price.compareTo(auction.getBigDecimal("safe_price")) >= 0;
        String what = auction.getString("title") + "第" + p.period + "期";
        for (Map.Entry<String, int[]> entry : p.spent.entrySet()) {
            JSONObject member = member(entry.getKey());
            int[] spent = entry.getValue();
            if (!p.sold) {
                server.accounts.change(member, "coin", spent[0], "流拍退还：" + what);
                server.accounts.change(member, "free_coin", spent[1], "流拍退还：" + what);
                server.accounts.change(member, "score", spent[0] + spent[1], "流拍赠送积分：" + what);
            } else if (!entry.getKey().equals(p.leader())) {
                server.accounts.change(member, "free_coin", Orders.returned(auction, spent), "未拍中返还：" + what);
            }
        }
        JSONObject push = new JSONObject(true);
        JSONObject data = new JSONObject().fluentPut("auction", row(auction, p));
        if (p.sold) {
            JSONObject winner = p.bids.get(0);
            server.orders.won(winner.getString("member_id"), id, p.period, p.price.toString(), p.endTime);
            data.put("member", winner);
            push.put("code", next ? 3 : 2);
            push.put("msg", "恭喜" + winner.getString("name") + "拍中" + auction.getString("title"));
        } else {
            push.put("code", next ? 5 : 4);
            push.put("msg", auction.getString("title") + "第" + p.period + "期流拍");
        }
        push.put("data", data);
        closed.get(id).add(0, p);
        if (next) {
            Period following = new Period();
            following.period = p.period + 1;
            following.active = now() + auction.getLongValue("gap");
            following.expire = following.active + auction.getLongValue("first_countdown");
            following.price = auction.getBigDecimal("start_price");
            current.put(id, following);
        }
        server.broadcast(push.toJSONString());
    }

    /** Runs the auction's countdown out now, as if its time had passed, and closes the period. */
    public synchronized void runOut(String auctionId) {
        Period p = current.get(auctionId);
        p.expire = now();
        closeDue();
    }

    /** Sets every auction's countdown after a bid, in seconds. Tests lengthen it, so only runOut closes a period. */
    public synchronized void bidCountdown(long seconds) {
        for (JSONObject auction : auctions.values()) {
            auction.put("per_countdown", seconds);
        }
    }

    /** The price of the auction's running period, and who leads it. */
    public synchronized String[] state(String auctionId) {
        Period p = current.get(auctionId);
        return new String[]{p.price.toString(), p.leader(), String.valueOf(p.period)};
    }
}
