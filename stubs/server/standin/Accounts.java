/*
 * Keeps members, SMS codes, password resets and WeChat sign-ins in memory, seeded from
 * server.seed, with each endpoint registered through server.on. The two sns/ endpoints answer in
 * place of WeChat's OAuth service. wechatAuthCode gives a code, sns/oauth2/access_token trades it
 * for a token, sns/userinfo reads the profile, and api/wx/login with api/wx/bindtel ties it to a
 * member.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Members and how they get in: SMS codes (the gateway is this server's log), registration, phone
 * and password login, password reset, WeChat sign-in (WeChat's own endpoints answered plainly, as
 * that service can't be had) and binding a phone. Also the agreement and about texts.
 */
public class Accounts {

    private final StandInServer server;
    private final List<JSONObject> members = new CopyOnWriteArrayList<>();
    /**
     * Every change to a member's coin, free_coin or score, oldest first: member_id, kind, amount
     * (signed), remark, create_time.
     */
    public final List<JSONObject> ledger = new CopyOnWriteArrayList<>();
    /** SMS codes by sendType + ":" + phone. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Phones whose reset code has been checked, so a new password may be set. */
    private final Set<String> resetAllowed = ConcurrentHashMap.newKeySet();
    /** WeChat: users by openid, one-time auth codes and access tokens to openids. */
    private final Map<String, JSONObject> wechatUsers = new ConcurrentHashMap<>();
    private final Map<String, String> authCodes = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    /** The WeChat user whose last sign-in found no member: binding a phone makes one for them. */
    private volatile JSONObject unboundWechat;
    private final Random random = new Random();

    Accounts(StandInServer server) {
        this.server = server;
        for (Object member : server.seed.getJSONArray("members")) {
            members.add((JSONObject) member);
        }
        for (Object entry : server.seed.getJSONArray("ledger")) {
            ledger.add((JSONObject) entry);
        }
        server.on("api/sms/send", this::sendSms);
        server.on("api/sms/checksms", this::checkSms);
        server.on("api/member/register", this::register);
        server.on("api/member/login", this::login);
        server.on("api/member/resetpass", this::resetPass);
        server.on("api/member/info", this::info);
        server.on("api/wx/login", this::wxLogin);
        server.on("api/wx/bindtel", this::bindTel);
        server.on("sns/oauth2/access_token", this::accessToken);
        server.on("sns/userinfo", this::userInfo);
        server.on("api/config/about", p -> text(server.seed.getJSONObject("config").getString("about")));
        server.on("api/config/agreement", p -> {
            String title = p.get("title");
            String agreement = server.seed.getJSONObject("agreements").getString(empty(title) ? "竞拍协议" : title);
            return agreement == null ? StandInServer.fail("没有该协议") : text(agreement);
        });
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static JSONObject text(String html) {
        JSONObject data = new JSONObject();
        data.put("content", html);
        return StandInServer.ok(data);
    }

    public JSONObject member(String key, String value) {
        for (JSONObject member : members) {
            if (value != null && value.equals(member.getString(key))) {
                return member;
            }
        }
        return null;
    }

    /**
     * Adds amount (negative: takes it) to the member's coin, free_coin or score, and records why;
     * answers the record, or null for no change.
     */
    JSONObject change(JSONObject member, String kind, int amount, String remark) {
        if (amount == 0) {
            return null;
        }
        member.put(kind, member.getIntValue(kind) + amount);
        JSONObject entry = new JSONObject(true);
        entry.put("member_id", member.getString("member_id"));
        entry.put("kind", kind);
        entry.put("amount", amount);
        entry.put("remark", remark);
        entry.put("create_time", Auctions.time("yyyy-MM-dd HH:mm:ss"));
        ledger.add(entry);
        return entry;
    }

    /** The member's ledger entries of a kind, newest first. */
    List<JSONObject> entries(String memberId, String kind) {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject entry : ledger) {
            if (entry.getString("member_id").equals(memberId) && entry.getString("kind").equals(kind)) {
                entries.add(0, entry);
            }
        }
        return entries;
    }

    /** The SMS code last sent to the phone for that sendType (what the user reads on the phone). */
    public String smsCode(String phone, String sendType) {
        return smsCodes.get(sendType + ":" + phone);
    }

    /** WeChat's part: the user (made on first use) agrees to sign in, and WeChat hands the app a code. */
    public String wechatAuthCode(String openid, String nickname) {
        wechatUsers.computeIfAbsent(openid, id -> {
            JSONObject user = new JSONObject();
            user.put("openid", id);
            user.put("unionid", "u" + id);
            user.put("nickname", nickname);
            user.put("sex", 1);
            user.put("headimgurl", "");
            return user;
        });
        String code = UUID.randomUUID().toString();
        authCodes.put(code, openid);
        return code;
    }

    private JSONObject sendSms(Map<String, String> p) {
        String phone = p.get("phone");
        String sendType = p.get("sendType");
        if (empty(phone) || !phone.matches("1\\d{10}")) {
            return StandInServer.fail("请输入正确的手机号");
        }
        boolean member = member("phone", phone) != null;
        if ("register".equals(sendType) && member) {
            return StandInServer.fail("该手机号已注册");
        }
        if ("reset_password".equals(sendType) && !member) {
            return StandInServer.fail("该手机号未注册");
        }
        if (!"register".equals(sendType) && !"reset_password".equals(sendType) && !"primary".equals(sendType)) {
            return StandInServer.fail("发送类型错误");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(sendType + ":" + phone, code);
        System.out.println("[sms] " + phone + " " + sendType + " code " + code);
        return StandInServer.ok(null).fluentPut("msg", "验证码已发送");
    }

    /** True, and the code used up, when it is the one sent to the phone for sendType. */
    private boolean useCode(String phone, String sendType, String code) {
        return code != null && smsCodes.remove(sendType + ":" + phone, code);
    }

    private JSONObject checkSms(Map<String, String> p) {
        if (!useCode(p.get("phone"), "reset_password", p.get("code"))) {
            return StandInServer.fail("验证码错误");
        }
        resetAllowed.add(p.get("phone"));
        return StandInServer.ok(null);
    }

    private JSONObject register(Map<String, String> p) {
        String phone = p.get("phone");
        String inviter = p.get("uid");
        if (member("phone", phone) != null) {
            return StandInServer.fail("该手机号已注册");
        }
        if (empty(p.get("password"))) {
            return StandInServer.fail("请输入密码");
        }
        if (!empty(inviter) && member("tjm", inviter) == null) {
            return StandInServer.fail("邀请码不存在");
        }
        if (!useCode(phone, "register", p.get("code"))) {
            return StandInServer.fail("验证码错误");
        }
        JSONObject invitedBy = member("tjm", inviter);
        JSONObject member = newMember(phone, "用户" + phone.substring(phone.length() - 4), "");
        member.put("password", p.get("password"));
        member.put("is_bind", 1);
        member.put("inviter", invitedBy == null ? null : invitedBy.getString("member_id"));
        return StandInServer.ok(null).fluentPut("msg", "注册成功");
    }

    private JSONObject newMember(String phone, String name, String thumb) {
        JSONObject member = new JSONObject();
        String id = String.valueOf(members.size() + 1);
        member.put("member_id", id);
        member.put("phone", phone);
        member.put("name", name);
        member.put("thumb", thumb);
        member.put("token", UUID.randomUUID().toString());
        member.put("tjm", String.valueOf(100000 + Integer.parseInt(id)));
        member.put("sex", "0");
        member.put("coin", 0);
        member.put("free_coin", 0);
        member.put("score", 0);
        member.put("is_real", 0);
        member.put("is_bind", 0);
        member.put("create_time", Auctions.time("yyyy-MM-dd HH:mm"));
        members.add(member);
        return member;
    }

    /** What the app keeps of the signed-in member. */
    private static JSONObject session(JSONObject member) {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"member_id", "token", "name", "thumb", "phone", "sex", "coin", "free_coin",
                "score", "is_real", "is_bind"}) {
            data.put(key, member.get(key));
        }
        return data;
    }

    private JSONObject login(Map<String, String> p) {
        JSONObject member = member("phone", p.get("phone"));
        if (member == null || !Objects.equals(p.get("password"), member.getString("password"))) {
            return StandInServer.fail("手机号或密码错误");
        }
        return StandInServer.ok(session(member)).fluentPut("msg", "登录成功");
    }

    private JSONObject resetPass(Map<String, String> p) {
        String phone = p.get("phone");
        JSONObject member = member("phone", phone);
        if (member == null || !resetAllowed.remove(phone)) {
            return StandInServer.fail("请先验证手机号");
        }
        if (empty(p.get("password"))) {
            return StandInServer.fail("请输入新密码");
        }
        member.put("password", p.get("password"));
        return StandInServer.ok(null).fluentPut("msg", "密码已修改");
    }

    List<JSONObject> members() {
        return members;
    }

    JSONObject info(Map<String, String> p) {
        JSONObject member = member("member_id", p.get("member_id"));
        if (member == null || !member.getString("token").equals(p.get("token"))) {
            return StandInServer.fail("请重新登录");
        }
        JSONObject data = session(member);
        data.put("history_reward", String.valueOf(server.home.historyReward(member.getString("member_id"))));
        data.put("today_reward", String.valueOf(server.home.todayReward(member.getString("member_id"))));
        return StandInServer.ok(data);
    }

    private JSONObject wxLogin(Map<String, String> p) {
        JSONObject member = member("openid", p.get("openid"));
        if (member != null) {
            return StandInServer.ok(session(member));
        }
        JSONObject wechat = new JSONObject();
        wechat.putAll(p);
        unboundWechat = wechat;
        return StandInServer.fail("请绑定手机号").fluentPut("code", 2);
    }

    private JSONObject bindTel(Map<String, String> p) {
        String phone = p.get("phone");
        if (!useCode(phone, "primary", p.get("code"))) {
            return StandInServer.fail("验证码错误");
        }
        JSONObject owner = member("phone", phone);
        JSONObject member;
        if (!empty(p.get("member_id"))) {
            member = member("member_id", p.get("member_id"));
            if (member == null) {
                return StandInServer.fail("请重新登录");
            }
            if (owner != null && owner != member) {
                return StandInServer.fail("该手机号已绑定其他账号");
            }
        } else {
            JSONObject wechat = unboundWechat;
            if (wechat == null) {
                return StandInServer.fail("请先微信授权");
            }
            member = owner != null ? owner : newMember(phone, wechat.getString("nickname"), wechat.getString("headimgurl"));
            member.put("openid", wechat.getString("openid"));
            unboundWechat = null;
        }
        member.put("phone", phone);
        if (!empty(p.get("password"))) {
            member.put("password", p.get("password"));
        }
        member.put("is_bind", 1);
        return StandInServer.ok(session(member)).fluentPut("msg", "绑定成功");
    }

    /**
     * Unlike WeChat's endpoint, this ignores appid, secret and grant_type and checks only the
     * code. The code works once, as on WeChat, but never expires, where WeChat's codes lapse after
     * five minutes. The answer also lacks WeChat's refresh_token and scope.
     */
    private JSONObject accessToken(Map<String, String> p) {
        String openid = p.get("code") == null ? null : authCodes.remove(p.get("code"));
        JSONObject answer = new JSONObject();
        if (openid == null) {
            answer.put("errcode", 40029);
            answer.put("errmsg", "invalid code");
            return answer;
        }
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, openid);
        answer.put("access_token", token);
        // Tokens stay in accessTokens for good: expires_in is reported but never enforced, whereas
        // WeChat rejects a token after its 7200 seconds.
        answer.put("expires_in", 7200);
        answer.put("openid", openid);
        answer.put("unionid", wechatUsers.get(openid).getString("unionid"));
        return answer;
    }

    private JSONObject userInfo(Map<String, String> p) {
        String openid = p.get("access_token") == null ? null : accessTokens.get(p.get("access_token"));
        if (openid == null || !openid.equals(p.get("openid"))) {
            JSONObject answer = new JSONObject();
            answer.put("errcode", 40001);
            answer.put("errmsg", "invalid access_token");
            return answer;
        }
        // The profile holds only openid, unionid, nickname, sex and an empty headimgurl, fixed at
        // first sign-in with sex 1. WeChat's answer also carries province, city, country and
        // privilege, and the lang parameter is ignored here.
        return (JSONObject) wechatUsers.get(openid).clone();
    }
}
