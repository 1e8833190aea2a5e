/*
 * Keeps orders, addresses, WeChat prepay ids and uploaded pictures in memory, filled from the
 * server's seed data and /region.json when built, and registers one handler per order, address,
 * payment and upload path. The payment handlers accept only orders whose process is 0. paid()
 * moves an order to 1 and, for coin orders, credits the coins. It is reached only through
 * scorePay, or through wechatPay with a prepay id that wxpay handed out earlier.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Orders (won auctions and difference purchases), the member's auctions by state, addresses,
 * payments and uploaded pictures. Alipay can't be had: its order string is made here, and the
 * app's stand-in of its SDK never pays. WeChat Pay's side is played by wechatPay(prepayid), what
 * WeChat's server would tell this one once the user has paid in the WeChat app.
 */
public class Orders {

    private static final String[] PROCESS = {"待付款", "未发货", "已发货"};

    private final StandInServer server;
    public final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    private final List<JSONObject> addresses = new CopyOnWriteArrayList<>();
    /** WeChat prepay ids to the order they pay. */
    private final Map<String, JSONObject> prepays = new ConcurrentHashMap<>();
    /** Uploaded pictures by path. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Orders cancelled so far: new order ids follow every order ever made. */
    private int cancelled;
    /** Region codes to names, from the app's own region list. */
    private final Map<String, String> regions = new ConcurrentHashMap<>();

    Orders(StandInServer server) {
        this.server = server;
        for (Object o : server.seed.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            for (Object a : server.seed.getJSONArray("auctions")) {
                if (((JSONObject) a).getString("auction_id").equals(order.getString("auction_id"))) {
                    order.put("title", ((JSONObject) a).getString("title"));
                    order.put("thumb", ((JSONObject) a).getJSONArray("thumbs").getString(0));
                }
            }
            orders.add(order);
        }
        for (Object a : server.seed.getJSONArray("addresses")) {
            addresses.add((JSONObject) a);
        }
        try (InputStream in = Orders.class.getResourceAsStream("/region.json")) {
            regions(JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.on("api/order/orderlist", this::orderList);
        server.on("api/auction/myauctions", this::myAuctions);
        server.on("api/order/diffbuy", this::diffBuy);
        server.on("api/order/createorder", this::createOrder);
        server.on("api/order/cancelorder", this::cancelOrder);
        server.on("api/order/orderdetails", this::orderDetails);
        server.on("api/order/courier", this::courier);
        server.on("api/address/getdefault", this::getDefault);
        server.on("api/address/getaddresslist", this::addressList);
        server.on("api/address/editdefault", this::editDefault);
        server.on("api/address/deladdress", this::delAddress);
        server.on("api/address/getfind", this::getFind);
        server.on("api/address/addaddress", this::addAddress);
        server.on("api/address/orderaddress", this::orderAddress);
        server.on("pay/alipay/orderstr", this::alipay);
        server.on("pay/wxpay/orderstr", this::wxpay);
        server.on("pay/scorepay", this::scorePay);
        server.on("api/order/payorder", this::payOrder);
        server.on("api/upload/index", this::upload);
        server.on("api/sunburn/addsunburn", this::addSunburn);
    }

    private void regions(JSONArray list) {
        for (Object item : list) {
            JSONObject region = (JSONObject) item;
            regions.put(region.getString("code"), region.getString("name"));
            for (String children : new String[]{"cities", "districts"}) {
                if (region.containsKey(children)) {
                    regions(region.getJSONArray(children));
                }
            }
        }
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    /** The member whose id and token the request carries, or null. */
    private JSONObject signedIn(Map<String, String> p) {
        JSONObject member = server.accounts.member("member_id", p.get("member_id"));
        return member != null && member.getString("token").equals(p.get("token")) ? member : null;
    }

    private JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject item : list) {
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** A new order of the member's: what it is, its picture and its state (process). */
    synchronized JSONObject create(String memberId, String type, String title, String thumb, int process) {
        JSONObject order = new JSONObject(true);
        order.put("order_id", String.valueOf(orders.size() + cancelled + 1));
        order.put("member_id", memberId);
        order.put("type", type);
        order.put("title", title);
        order.put("thumb", thumb);
        order.put("num", 1);
        order.put("process", process);
        order.put("is_sunburn", 0);
        order.put("create_time", Auctions.time("yyyy-MM-dd HH:mm"));
        orders.add(order);
        return order;
    }

    /** The winner's unpaid order for a period just sold. */
    void won(String memberId, String auctionId, int period, String price, String time) {
        JSONObject auction = server.auctions.auctions.get(auctionId);
        JSONObject order = create(memberId, "auction_order", auction.getString("title"), thumb(auction), 0);
        order.put("auction_id", auctionId);
        order.put("period", period);
        order.put("pay_amount", price);
        order.put("create_time", time);
    }

    private JSONObject auction(JSONObject order) {
        return server.auctions.auctions.get(order.getString("auction_id"));
    }

    private String thumb(JSONObject auction) {
        return auction.getJSONArray("thumbs").getString(0);
    }

    /** What is saved off the market price, in percent. */
    private static String discount(JSONObject auction, String price) {
        BigDecimal market = auction.getBigDecimal("cost_price");
        return market.subtract(new BigDecimal(price)).multiply(BigDecimal.valueOf(100))
                .divide(market, 0, RoundingMode.HALF_UP).toString();
    }

    private JSONObject orderRow(JSONObject order) {
        JSONObject row = (JSONObject) order.clone();
        row.put("thumb", server.root() + order.getString("thumb"));
        return row;
    }

    /** The member's orders, newest first; process "" lists all, else 0 unpaid, 1 paid, 2 shipped. */
    private JSONObject orderList(Map<String, String> p) {
        JSONObject member = signedIn(p);
        if (member == null) {
            return StandInServer.fail("请重新登录");
        }
        String process = p.get("process");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : orders) {
            if (order.getString("member_id").equals(member.getString("member_id"))
                    && (empty(process) || process.equals(order.getString("process")))) {
                rows.add(0, orderRow(order));
            }
        }
        return StandInServer.ok(rows);
    }

    /**
     * My auctions: buying (periods running with my bids), buyed (paid orders), nopay (unpaid
     * orders) and nobuyed (closed periods I bid in and did not win).
     */
    private JSONObject myAuctions(Map<String, String> p) {
        JSONObject member = signedIn(p);
        if (member == null) {
            return StandInServer.fail("请重新登录");
        }
        String me = member.getString("member_id");
        String type = p.get("type");
        List<JSONObject> rows = new ArrayList<>();
        synchronized (server.auctions) {
            if ("buying".equals(type)) {
                for (Map.Entry<String, Auctions.Period> entry : server.auctions.current.entrySet()) {
                    Auctions.Period period = entry.getValue();
                    if (!period.ended && period.spent.containsKey(me)) {
                        JSONObject auction = server.auctions.auctions.get(entry.getKey());
                        JSONObject row = server.auctions.row(auction, period);
                        row.putAll(competeRow("buying", auction, period.period, period.price.toString(), period.spent.get(me)));
                        rows.add(row);
                    }
                }
            } else if ("nobuyed".equals(type)) {
                for (Map.Entry<String, List<Auctions.Period>> entry : server.auctions.closed.entrySet()) {
                    JSONObject auction = server.auctions.auctions.get(entry.getKey());
                    for (Auctions.Period period : entry.getValue()) {
                        if (period.spent.containsKey(me) && !(period.sold && me.equals(period.leader()))) {
                            JSONObject row = competeRow("nobuyed", auction, period.period, period.price.toString(), period.spent.get(me));
                            row.put("nobyed_flag", period.sold ? 1 : 0);
                            row.put("deal_name", period.sold ? period.bids.get(0).getString("name") : "");
                            row.put("return_free_coin", String.valueOf(period.sold ? returned(auction, period.spent.get(me)) : 0));
                            row.put("time", period.endTime);
                            rows.add(row);
                        }
                    }
                }
            } else {
                for (JSONObject order : orders) {
                    boolean paid = order.getIntValue("process") > 0;
                    if (order.getString("member_id").equals(me) && order.containsKey("auction_id") && paid == "buyed".equals(type)) {
                        JSONObject auction = auction(order);
                        Auctions.Period period = server.auctions.period(order.getString("auction_id"), order.getString("period"));
                        JSONObject row = competeRow(paid ? "buyed" : "nopay", auction, order.getIntValue("period"),
                                order.getString("pay_amount"), period == null ? null : period.spent.get(me));
                        row.put("order_id", order.getString("order_id"));
                        row.put("process", order.getIntValue("process"));
                        row.put("is_sunburn", order.getIntValue("is_sunburn"));
                        row.put("discount", discount(auction, order.getString("pay_amount")));
                        row.put("time", order.getString("create_time"));
                        rows.add(0, row);
                    }
                }
            }
        }
        return StandInServer.ok(Auctions.page(rows, p));
    }

    private JSONObject competeRow(String type, JSONObject auction, int period, String price, int[] spent) {
        JSONObject row = new JSONObject(true);
        row.put("type", type);
        row.put("auction_id", auction.getString("auction_id"));
        row.put("period", String.valueOf(period));
        row.put("title", auction.getString("title"));
        row.put("thumb", server.root() + thumb(auction));
        row.put("price", price);
        row.put("click_num", String.valueOf(spent == null ? 0 : spent[2]));
        return row;
    }

    /** The free coins a losing bidder of a sold period gets back: the return rate of their coins. */
    static int returned(JSONObject auction, int[] spent) {
        BigDecimal rate = new BigDecimal(auction.getString("returns_rate").replace("%", "")).movePointLeft(2);
        return rate.multiply(BigDecimal.valueOf(spent[0] + spent[1])).setScale(0, RoundingMode.DOWN).intValue();
    }

    /**
     * 差价购买: the item at the market price less the coins the member spent on the period they
     * lost (one coin is a yuan; free coins don't count).
     */
    private JSONObject diffOffer(String memberId, String auctionId, String period) {
        JSONObject auction = server.auctions.auctions.get(auctionId);
        Auctions.Period p = auction == null ? null : server.auctions.period(auctionId, period);
        if (p == null || !p.ended || !p.sold || !p.spent.containsKey(memberId) || memberId.equals(p.leader())) {
            return null;
        }
        int[] spent = p.spent.get(memberId);
        BigDecimal market = auction.getBigDecimal("cost_price");
        JSONObject offer = new JSONObject(true);
        offer.put("title", auction.getString("title"));
        offer.put("thumb", thumb(auction));
        offer.put("market_price", market.toString());
        offer.put("total_amount", market.toString());
        offer.put("consume_coin", String.valueOf(spent[0]));
        offer.put("consume_free_coin", String.valueOf(spent[1]));
        offer.put("pay_count", market.subtract(BigDecimal.valueOf(spent[0])).max(BigDecimal.ZERO).setScale(2).toString());
        offer.put("num", "1");
        return offer;
    }

    private JSONObject diffBuy(Map<String, String> p) {
        JSONObject offer = diffOffer(p.get("member_id"), p.get("auction_id"), p.get("period"));
        return offer == null ? StandInServer.fail("该期不能差价购买") : StandInServer.ok(offer);
    }

    private JSONObject createOrder(Map<String, String> p) {
        if (server.accounts.member("member_id", p.get("member_id")) == null) {
            return StandInServer.fail("请重新登录");
        }
        if ("score_order".equals(p.get("order_type"))) {
            for (JSONObject goods : server.home.goods()) {
                if (goods.getString("id").equals(p.get("id"))) {
                    JSONObject order = create(p.get("member_id"), "score_order", goods.getString("title"), goods.getString("thumb"), 0);
                    order.put("score", goods.getIntValue("score"));
                    return StandInServer.ok(new JSONObject().fluentPut("order_id", order.getString("order_id")));
                }
            }
            return StandInServer.fail("商品不存在");
        }
        if ("securities_order".equals(p.get("order_type")) || "exchange_order".equals(p.get("order_type"))) {
            return coinOrder(p);
        }
        if (!"auction_order".equals(p.get("order_type"))) {
            return StandInServer.fail("订单类型错误");
        }
        JSONObject offer = diffOffer(p.get("member_id"), p.get("id"), p.get("period"));
        if (offer == null) {
            return StandInServer.fail("该期不能差价购买");
        }
        won(p.get("member_id"), p.get("id"), Integer.parseInt(p.get("period")), offer.getString("pay_count"),
                Auctions.time("yyyy-MM-dd HH:mm"));
        return StandInServer.ok(new JSONObject().fluentPut("order_id", orders.get(orders.size() - 1).getString("order_id")));
    }

    /**
     * Coins: a top-up package or bid vouchers (securities_order, paid in money), or a points
     * exchange (exchange_order, paid in points). Paying credits the coins.
     */
    private JSONObject coinOrder(Map<String, String> p) {
        boolean exchange = "exchange_order".equals(p.get("order_type"));
        JSONObject item = exchange ? server.wallet.item("exchanges", p.get("id")) : server.wallet.item("packages", p.get("id"));
        if (item == null && !exchange) {
            item = server.wallet.item("vouchers", p.get("id"));
        }
        int num;
        try {
            num = Integer.parseInt(p.get("num"));
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (item == null || num < 1) {
            return StandInServer.fail("商品不存在");
        }
        int coin = item.containsKey("get_coin") ? item.getIntValue("get_coin") : item.getIntValue("coin");
        String title = item.containsKey("title") ? item.getString("title") : coin + "竞币";
        JSONObject order = create(p.get("member_id"), p.get("order_type"), title, "static/coin.png", 0);
        order.put("num", num);
        order.put("coin", coin);
        if (exchange) {
            order.put("score", item.getIntValue("score") * num);
        } else {
            order.put("price", item.getString("price"));
            order.put("pay_amount", item.getBigDecimal("price").multiply(BigDecimal.valueOf(num)).toString());
        }
        return StandInServer.ok(new JSONObject().fluentPut("order_id", order.getString("order_id")));
    }

    /** 支付订单 of coins: what the order buys and costs. */
    private JSONObject payOrder(Map<String, String> p) {
        JSONObject order = unpaid(p);
        if (order == null || !order.containsKey("coin")) {
            return StandInServer.fail("订单不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("title", order.getString("title"));
        data.put("price", order.getString("price"));
        data.put("num", order.getIntValue("num"));
        data.put("coin", order.getIntValue("coin"));
        data.put("total_amount", order.getString("pay_amount"));
        return StandInServer.ok(data);
    }

    /** A paid order: goods wait for shipping, coins are credited at once. */
    private void paid(JSONObject order) {
        order.put("process", 1);
        if (order.containsKey("coin")) {
            JSONObject member = server.accounts.member("member_id", order.getString("member_id"));
            int coins = order.getIntValue("coin") * order.getIntValue("num");
            if (order.containsKey("score")) {
                server.accounts.change(member, "coin", coins, "积分兑换竞币");
            } else {
                server.wallet.bought(member, coins, "购买" + order.getString("title"));
            }
        }
    }

    private JSONObject cancelOrder(Map<String, String> p) {
        JSONObject order = find(orders, "order_id", p.get("order_id"));
        if (order == null || order.getIntValue("process") != 0) {
            return StandInServer.fail("订单不能取消");
        }
        orders.remove(order);
        cancelled++;
        return StandInServer.ok(null);
    }

    private String regionText(JSONObject address) {
        // As the app writes a region: the names apart, the street right after.
        return regions.getOrDefault(address.getString("province"), "") + " " + regions.getOrDefault(address.getString("city"), "")
                + " " + regions.getOrDefault(address.getString("county"), "") + address.getString("address");
    }

    /** An address as the lists and the paying screens show it: the full text in "address". */
    private JSONObject addressRow(JSONObject address) {
        JSONObject row = (JSONObject) address.clone();
        row.put("address", regionText(address));
        return row;
    }

    private JSONObject orderDetails(Map<String, String> p) {
        JSONObject order = find(orders, "order_id", p.get("order_id"));
        if (order == null) {
            return StandInServer.fail("订单不存在");
        }
        JSONObject data = orderRow(order);
        data.put("order_sn", "BV" + order.getString("create_time").replaceAll("\\D", "") + order.getString("order_id"));
        JSONObject address = find(addresses, "address_id", order.getString("address_id"));
        // An order not yet sent anywhere starts at the member's default address.
        if (address == null) {
            address = find(addressesOf(order.getString("member_id")), "default", "1");
        }
        if (address != null) {
            data.put("address_id", address.getString("address_id"));
            data.put("name", address.getString("name"));
            data.put("phone", address.getString("phone"));
            data.put("address_details", regionText(address));
        }
        return StandInServer.ok(data);
    }

    private JSONObject courier(Map<String, String> p) {
        JSONObject order = find(orders, "order_id", p.get("order_id"));
        if (order == null) {
            return StandInServer.fail("订单不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("process", PROCESS[order.getIntValue("process")]);
        data.put("courier_name", order.getString("courier_name"));
        data.put("courier_number", order.getString("courier_number"));
        data.put("img_url", server.root());
        data.put("thumb", order.getString("thumb"));
        JSONObject address = find(addresses, "address_id", order.getString("address_id"));
        if (address != null) {
            data.put("add_id", address.getString("address_id"));
            data.put("add_name", address.getString("name"));
            data.put("add_phone", address.getString("phone"));
            data.put("add_information", regionText(address));
        }
        return StandInServer.ok(data);
    }

    private List<JSONObject> addressesOf(String memberId) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject address : addresses) {
            if (address.getString("member_id").equals(memberId)) {
                mine.add(address);
            }
        }
        return mine;
    }

    private JSONObject getDefault(Map<String, String> p) {
        for (JSONObject address : addressesOf(p.get("member_id"))) {
            if (address.getIntValue("default") == 1) {
                return StandInServer.ok(addressRow(address));
            }
        }
        return StandInServer.fail("没有默认地址");
    }

    private JSONObject addressList(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject address : addressesOf(p.get("member_id"))) {
            rows.add(addressRow(address));
        }
        return StandInServer.ok(rows);
    }

    private synchronized JSONObject editDefault(Map<String, String> p) {
        JSONObject chosen = find(addressesOf(p.get("member_id")), "address_id", p.get("address_id"));
        if (chosen == null) {
            return StandInServer.fail("地址不存在");
        }
        for (JSONObject address : addressesOf(p.get("member_id"))) {
            address.put("default", address == chosen ? 1 : 0);
        }
        return StandInServer.ok(null);
    }

    private JSONObject delAddress(Map<String, String> p) {
        JSONObject address = find(addresses, "address_id", p.get("address_id"));
        if (address == null) {
            return StandInServer.fail("地址不存在");
        }
        addresses.remove(address);
        return StandInServer.ok(null).fluentPut("msg", "删除成功");
    }

    private JSONObject getFind(Map<String, String> p) {
        JSONObject address = find(addresses, "address_id", p.get("address_id"));
        return address == null ? StandInServer.fail("地址不存在") : StandInServer.ok(address);
    }

    private synchronized JSONObject addAddress(Map<String, String> p) {
        String memberId = p.get("member_id");
        if (server.accounts.member("member_id", memberId) == null) {
            return StandInServer.fail("请重新登录");
        }
        if (empty(p.get("name")) || empty(p.get("phone")) || empty(p.get("address"))
                || !regions.containsKey(String.valueOf(p.get("county")))) {
            return StandInServer.fail("请填写完整的收货地址");
        }
        JSONObject address = empty(p.get("address_id")) ? null : find(addressesOf(memberId), "address_id", p.get("address_id"));
        if (address == null) {
            address = new JSONObject(true);
            address.put("address_id", UUID.randomUUID().toString().substring(0, 8));
            address.put("member_id", memberId);
            addresses.add(address);
        }
        for (String key : new String[]{"name", "phone", "province", "city", "county", "address"}) {
            address.put(key, p.get(key));
        }
        boolean isDefault = "1".equals(p.get("default")) || addressesOf(memberId).size() == 1;
        for (JSONObject other : addressesOf(memberId)) {
            if (isDefault) {
                other.put("default", other == address ? 1 : 0);
            }
        }
        address.putIfAbsent("default", 0);
        return StandInServer.ok(address.getString("address_id"));
    }

    /** Sends the order to the address; not once it has shipped. */
    private JSONObject orderAddress(Map<String, String> p) {
        JSONObject order = find(orders, "order_id", p.get("order_id"));
        JSONObject address = find(addresses, "address_id", p.get("address_id"));
        if (order == null || address == null || !address.getString("member_id").equals(order.getString("member_id"))
                || order.getIntValue("process") >= 2) {
            return StandInServer.fail("不能修改收货地址");
        }
        order.put("address_id", address.getString("address_id"));
        return StandInServer.ok(null);
    }

    private JSONObject unpaid(Map<String, String> p) {
        JSONObject order = find(orders, "order_id", p.get("order_id"));
        return order != null && order.getIntValue("process") == 0 ? order : null;
    }

    private JSONObject alipay(Map<String, String> p) {
        JSONObject order = unpaid(p);
        if (order == null) {
            return StandInServer.fail("订单不能支付");
        }
        // Alipay's app order string also carries fields such as app_id, method and biz_content,
        // URL-encoded and signed with RSA. This one has only the trade number, amount and subject,
        // unencoded and unsigned.
        String orderStr = "out_trade_no=" + order.getString("order_id") + "&total_amount=" + order.getString("pay_amount")
                + "&subject=" + order.getString("title");
        return StandInServer.ok(new JSONObject().fluentPut("order_str", orderStr));
    }

    private JSONObject wxpay(Map<String, String> p) {
        JSONObject order = unpaid(p);
        if (order == null) {
            return StandInServer.fail("订单不能支付");
        }
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        prepays.put(prepayId, order);
        JSONObject req = new JSONObject(true);
        req.put("appid", server.seed.getJSONObject("config").getString("wx_app_id"));
        // The same fixed partnerid goes out for every order. WeChat Pay expects here the merchant
        // id that the paying account was issued.
        req.put("partnerid", "1900000109");
        req.put("prepayid", prepayId);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        req.put("timestamp", String.valueOf(Auctions.now()));
        // The sign here is an uppercase MD5 of the request's JSON text, with no key. WeChat Pay
        // instead signs the parameters sorted by name, as key=value pairs joined with & and
        // followed by &key= and the merchant's API key.
        req.put("sign", md5(req.toJSONString()));
        return StandInServer.ok(req);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pays an order in points: its own price in points. */
    private synchronized JSONObject scorePay(Map<String, String> p) {
        JSONObject member = signedIn(p);
        JSONObject order = unpaid(p);
        if (member == null || order == null || !order.containsKey("score")
                || !order.getString("member_id").equals(member.getString("member_id"))) {
            return StandInServer.fail("订单不能支付");
        }
        if (member.getIntValue("score") < order.getIntValue("score")) {
            return StandInServer.fail("积分不足");
        }
        server.accounts.change(member, "score", -order.getIntValue("score"), "积分兑换：" + order.getString("title"));
        paid(order);
        return StandInServer.ok(null).fluentPut("msg", "兑换成功");
    }

    /** WeChat's word that the prepay was paid: the order is paid. False for an unknown prepay. */
    public boolean wechatPay(String prepayId) {
        JSONObject order = prepays.remove(prepayId);
        if (order == null || order.getIntValue("process") != 0) {
            return false;
        }
        paid(order);
        return true;
    }

    /** A picture as base64; answers its URL. */
    private JSONObject upload(Map<String, String> p) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(String.valueOf(p.get("img")));
        } catch (IllegalArgumentException e) {
            return StandInServer.fail("图片格式错误");
        }
        if (bytes.length == 0) {
            return StandInServer.fail("请选择图片");
        }
        String path = "upload/" + UUID.randomUUID() + ".jpg";
        uploads.put(path, bytes);
        return StandInServer.ok(new JSONObject().fluentPut("img_url", server.root() + path));
    }

    /** A shai dan of a shipped order of the member's, once. */
    private JSONObject addSunburn(Map<String, String> p) {
        JSONObject member = signedIn(p);
        JSONObject order = find(orders, "order_id", p.get("order_id"));
        if (member == null || order == null || !order.getString("member_id").equals(member.getString("member_id"))) {
            return StandInServer.fail("请重新登录");
        }
        if (order.getIntValue("process") != 2 || order.getIntValue("is_sunburn") == 1 || empty(p.get("content"))) {
            return StandInServer.fail("该订单不能晒单");
        }
        JSONArray imgs = new JSONArray();
        for (String img : String.valueOf(p.get("imgs")).split(",")) {
            if (img.startsWith(server.root())) {
                imgs.add(img.substring(server.root().length()));
            }
        }
        JSONObject post = new JSONObject(true);
        post.put("id", String.valueOf(server.auctions.sunburns.size() + 1));
        post.put("auction_id", order.getString("auction_id"));
        post.put("period", order.getIntValue("period"));
        post.put("member_id", member.getString("member_id"));
        post.put("content", p.get("content"));
        post.put("imgs", imgs);
        post.put("create_time", Auctions.time("yyyy-MM-dd HH:mm"));
        server.auctions.sunburns.add(post);
        order.put("is_sunburn", 1);
        return StandInServer.ok(null).fluentPut("msg", "晒单成功");
    }
}
