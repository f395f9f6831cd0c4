// Stand-in for the app's API server: the endpoints ApiService declares, answering BaseModel JSON
// (ret 1000 = success) from the in-memory StubState.
package stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import stub.api.StubState.Diamond;
import stub.api.StubState.Exchange;
import stub.api.StubState.Forecast;
import stub.api.StubState.Product;
import stub.api.StubState.Round;
import stub.api.StubState.Sms;
import stub.api.StubState.User;

final class StubApi {

    /** A refusal answered as HTTP 200 with ret != 1000 and msg. */
    static final class Fail extends RuntimeException {
        final long ret;

        Fail(long ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    static final class Part { String fileName; byte[] data; }

    static final class Req {
        final Map<String, String> q;
        final Map<String, Part> parts;
        final User user;

        Req(Map<String, String> q, Map<String, Part> parts, User user) {
            this.q = q;
            this.parts = parts;
            this.user = user;
        }

        String p(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }

        long num(String k) {
            try {
                return Long.parseLong(p(k));
            } catch (NumberFormatException e) {
                throw new Fail(1001, "参数错误：" + k);
            }
        }
    }

    interface Handler { Object handle(Req r) throws IOException; }

    static final class Route {
        final String verb;
        final boolean open;
        final Handler h;

        Route(String verb, boolean open, Handler h) {
            this.verb = verb;
            this.open = open;
            this.h = h;
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long SMS_VALID_MS = 10 * 60_000;
    final Map<String, Route> routes = new HashMap<>();
    private final StubState s;
    private final Random random = new Random();

    StubApi(StubState s) {
        this.s = s;
        on("GET", "notice/getTopList", r -> s.conf.get("notices"));
        on("PUT", "mineAccount/receiveDiamonds", this::receiveDiamonds);
        on("GET", "forecast/page", r -> page(r, forecastList()));
        on("GET", "forecast/forecastDetail", r -> m("minimumBetAmount", str("minimumBetAmount"), "balance", n(r.user.balance)));
        on("GET", "redPacket/redPacketDetail", this::redPacketDetail);
        on("POST", "redpacketRecord/receiveRedPacket", this::receiveRedPacket);
        on("POST", "forecastRecord/participate", this::participate);
        open("GET", "verify/generatePicCode", this::generatePicCode);
        open("POST", "sms/sendLoginVerifyCode", this::sendLoginCode);
        on("POST", "upload/uploadFile", this::upload);
        on("POST", "sms/sendPwdVerifyCode", r -> m("id", sendSms(r.user.phone).id, "newUser", false, "inviteNotice", ""));
        on("GET", "verify/verifyForPayPwd", r -> {
            checkSms(r.user.phone, r);
            if (!r.user.payPassword.isEmpty()) checkIdentity(r.user, r);
            return null;
        });
        on("POST", "user/updatePayPwd", this::updatePayPwd);
        on("POST", "user/verifyRealName", this::verifyRealName);
        open("POST", "user/login", this::login);
        on("PUT", "user/logout", r -> {
            r.user.token = "";
            return null;
        });
        on("GET", "user/info", this::userInfo);
        on("PUT", "user/updateUser", this::updateUser);
        // Asked on the login screen before any token exists, so it is open like login.
        open("GET", "appVersion/getVersion", r -> s.version);
        on("GET", "application/list", r -> s.conf.get("apps"));
        on("GET", "signIn/dashboard", this::dashboard);
        on("PUT", "signIn/signInRemedy", this::remedy);
        on("GET", "signIn/getGiftForToday", this::giftForToday);
        on("PUT", "signIn/takeGift", this::takeGift);
        on("POST", "suggestion/submit", this::suggestion);
        on("GET", "product/page", r -> {
            List<Object> list = new ArrayList<>();
            for (Product p : s.products) list.add(product(p, null));
            return page(r, list);
        });
        on("GET", "product/detail", r -> product(findProduct(r.num("id")), r.user));
        on("GET", "exchangeRecord/address", r -> m("name", r.user.addrName, "mobile", r.user.addrMobile,
                "address", r.user.addrAddress, "currentMobile", r.user.phone));
        on("POST", "exchangeRecord/exchange", this::exchange);
        on("GET", "exchangeRecord/page", r -> {
            List<Object> list = new ArrayList<>();
            for (Exchange e : r.user.exchanges) list.add(0, exchangeMap(e, false));
            return page(r, list);
        });
        on("GET", "exchangeRecord/description", r -> str("exchangeDescription"));
        on("GET", "exchangeRecord/exchangeDetail", r -> m("upperLimit", exchangesToday(r.user) >= conf("dailyExchangeLimit").getAsInt()));
        on("GET", "exchangeRecord/detail", r -> {
            for (Exchange e : r.user.exchanges) if (e.id == r.num("id")) return exchangeMap(e, true);
            throw new Fail(4004, "兑换记录不存在");
        });
        on("GET", "mineAccount/getPersonalAccountInfo", this::accountInfo);
        on("GET", "mineAccount/getMineInfo", this::mineInfo);
    }

    private void on(String verb, String path, Handler h) { routes.put(path, new Route(verb, false, h)); }

    private void open(String verb, String path, Handler h) { routes.put(path, new Route(verb, true, h)); }

    // ---- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private JsonElement conf(String key) { return s.conf.get(key); }

    private String str(String key) { return s.conf.get(key).getAsString(); }

    static String n(BigDecimal b) { return b.stripTrailingZeros().toPlainString(); }

    private static BigDecimal amount(String v) {
        try {
            return new BigDecimal(v);
        } catch (NumberFormatException e) {
            throw new Fail(1001, "金额格式错误");
        }
    }

    private String time(long millis) { return TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault())); }

    private static Map<String, Object> page(Req r, List<Object> all) {
        int page = (int) Math.max(1, r.q.containsKey("currentPage") ? r.num("currentPage") : 1);
        int size = (int) Math.max(1, r.q.containsKey("pageSize") ? r.num("pageSize") : 10);
        int from = Math.min(all.size(), (page - 1) * size);
        return m("currentPage", page, "records", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))),
                "totalCount", all.size());
    }

    private static void debit(User u, BigDecimal cost) {
        if (u.balance.compareTo(cost) < 0) throw new Fail(4001, "VOB余额不足");
        u.balance = u.balance.subtract(cost);
    }

    private static void checkPayPassword(User u, String pwd) {
        if (u.payPassword.isEmpty()) throw new Fail(3000, "请先设置支付密码");
        if (!u.payPassword.equals(pwd)) throw new Fail(3001, "支付密码错误");
    }

    private Sms sendSms(String phone) {
        Sms m = new Sms();
        m.id = ++s.seq;
        m.phone = phone;
        m.code = String.format("%06d", random.nextInt(1_000_000));
        m.time = s.now();
        s.sms.put(m.id, m);
        s.outbox.add(m);
        if (s.log) System.out.println("SMS to " + phone + ": " + m.code);
        return m;
    }

    private Sms checkSms(String phone, Req r) {
        Sms m = s.sms.get(r.num("smsId"));
        if (m == null || !m.phone.equals(phone) || !m.code.equals(r.p("verifyCode")) || s.now() - m.time > SMS_VALID_MS) {
            throw new Fail(2001, "短信验证码错误或已过期");
        }
        return m;
    }

    private static void checkIdentity(User u, Req r) {
        if (u.realName.isEmpty() || !u.realName.equals(r.p("name")) || !u.realIdCard.equalsIgnoreCase(r.p("idCard"))) {
            throw new Fail(3002, "身份信息与实名认证信息不一致");
        }
    }

    // ---- login, codes, profile

    private Object generatePicCode(Req r) {
        if (r.p("phone").isEmpty()) throw new Fail(1001, "请输入手机号");
        String code = String.format("%04d", random.nextInt(10_000));
        s.picCodes.put(r.p("phone"), code);
        if (s.log) System.out.println("Picture code for " + r.p("phone") + ": " + code);
        return m("inputPosition", 1 + random.nextInt(3));
    }

    /** The picture code image: position 1 shows the first two digits, position 2 the last two. */
    byte[] picImage(Map<String, String> q) throws IOException {
        String code = s.picCodes.get(q.get("phone"));
        if (code == null) return null;
        return png("2".equals(q.get("position")) ? code.substring(2) : code.substring(0, 2));
    }

    private Object sendLoginCode(Req r) {
        String phone = r.p("phone");
        String pic = s.picCodes.remove(phone);
        if (pic == null || !pic.equals(r.p("picVerifyCode"))) throw new Fail(2034, "图形验证码错误");
        boolean newUser = s.user(phone) == null;
        return m("id", sendSms(phone).id, "newUser", newUser, "inviteNotice", newUser ? str("inviteNotice") : "");
    }

    private Object login(Req r) {
        String phone = r.p("phone");
        Sms sms = checkSms(phone, r);
        s.sms.remove(sms.id);
        User u = s.user(phone);
        if (u == null) u = s.register(phone, r.p("inviteCode"));
        u.token = s.newToken();
        return m("token", u.token, "type", u.type, "userNum", u.userNum);
    }

    private Object updatePayPwd(Req r) {
        User u = r.user;
        checkSms(u.phone, r);
        if (!u.payPassword.isEmpty()) checkIdentity(u, r);
        if (r.p("payPassword").isEmpty()) throw new Fail(1001, "请输入支付密码");
        u.payPassword = r.p("payPassword");
        return null;
    }

    private Object verifyRealName(Req r) {
        if (!r.user.realName.isEmpty()) throw new Fail(3003, "您已完成实名认证");
        if (r.p("name").isEmpty()) throw new Fail(1001, "请输入真实姓名");
        if (!r.p("idCard").matches("\\d{15}|\\d{17}[\\dXx]")) throw new Fail(3004, "身份证号码格式错误");
        r.user.realName = r.p("name");
        r.user.realIdCard = r.p("idCard");
        return null;
    }

    private Object userInfo(Req r) {
        User u = r.user;
        return m("creationType", u.creationType, "phone", u.phone, "hasSetPayPwd", !u.payPassword.isEmpty(),
                "nickname", u.nickname, "headimg", u.headImg, "realName", u.realName,
                "realIdCard", u.realIdCard.isEmpty() ? "" : u.realIdCard.substring(0, 3) + "***********" + u.realIdCard.substring(14),
                "fileUrlPrefix", s.baseUrl, "sequenceNumber", 1);
    }

    private Object updateUser(Req r) {
        if (r.p("headimg").isEmpty() && r.p("nickname").isEmpty()) throw new Fail(1001, "没有需要修改的内容");
        if (!r.p("headimg").isEmpty()) r.user.headImg = r.p("headimg");
        if (!r.p("nickname").isEmpty()) r.user.nickname = r.p("nickname");
        return null;
    }

    private Object upload(Req r) {
        Part f = r.parts.get("file");
        if (f == null || f.data.length == 0) throw new Fail(1001, "请选择要上传的文件");
        String name = f.fileName == null ? "" : f.fileName;
        String url = "files/" + (++s.seq) + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "");
        s.files.put(url, f.data);
        return m("fileUrl", url, "fileUrlPrefix", s.baseUrl);
    }

    private Object suggestion(Req r) {
        if (r.p("suggestion").trim().isEmpty()) throw new Fail(1001, "请输入您的意见");
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("phone", r.user.phone);
        entry.put("suggestion", r.p("suggestion"));
        entry.put("pics", r.p("pics"));
        entry.put("time", time(s.now()));
        s.suggestions.add(entry);
        return null;
    }

    // ---- account, diamonds, ranking

    private Object accountInfo(Req r) {
        User u = r.user;
        boolean first = u.firstOpen;
        u.firstOpen = false;
        return m("power", n(u.power), "currencyNum", n(u.balance), "diamondTotal", n(u.balance),
                "diamondList", new ArrayList<>(u.diamonds), "isFirstOpen", first);
    }

    private Object receiveDiamonds(Req r) {
        for (Diamond d : r.user.diamonds) {
            if (d.id.equals(r.p("recordId"))) {
                r.user.diamonds.remove(d);
                r.user.balance = r.user.balance.add(amount(d.diamond));
                s.collected = s.collected.add(amount(d.diamond));
                s.collectors.add(r.user.phone);
                return null;
            }
        }
        throw new Fail(4004, "钻石不存在或已领取");
    }

    private Object mineInfo(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : conf("ranking").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            list.add(m("nickName", o.get("nickName").getAsString(), "memberNum", o.get("memberNum").getAsString(),
                    "totalPower", o.get("totalPower").getAsString()));
        }
        for (User u : s.users.values()) list.add(m("nickName", u.nickname, "memberNum", u.userNum, "totalPower", n(u.power)));
        list.sort((a, b) -> new BigDecimal((String) b.get("totalPower")).compareTo(new BigDecimal((String) a.get("totalPower"))));
        JsonObject st = conf("stats").getAsJsonObject();
        return m("powerList", list.subList(0, Math.min(10, list.size())),
                "dayRichDiamond", n(st.get("dayRichDiamond").getAsBigDecimal().add(s.collected)),
                "creatorsPeople", String.valueOf(st.get("creatorsPeople").getAsInt() + s.users.size()),
                "totalRichPeople", String.valueOf(st.get("totalRichPeople").getAsInt() + s.collectors.size()),
                "totalRichDiamond", n(st.get("totalRichDiamond").getAsBigDecimal().add(s.collected)),
                "redPacketEnabled", conf("redPacket").getAsJsonObject().get("enabled").getAsBoolean(),
                "notice", st.get("notice").getAsString());
    }

    // ---- sign-in

    private String dayState(User u, LocalDate d, LocalDate today) {
        String st = u.signIns.get(d.toString());
        return st != null ? st : d.isBefore(today) ? "PASS_NOT" : "NULL";
    }

    /** Longest run of signed days in the month so far. */
    private int longestRun(User u, LocalDate today) {
        int best = 0, run = 0;
        for (int day = 1; day <= today.getDayOfMonth(); day++) {
            run = u.signIns.containsKey(today.withDayOfMonth(day).toString()) ? run + 1 : 0;
            best = Math.max(best, run);
        }
        return best;
    }

    /** The run of signed days ending today (or yesterday, if today is not signed yet). */
    private int currentRun(User u, LocalDate today) {
        LocalDate d = u.signIns.containsKey(today.toString()) ? today : today.minusDays(1);
        int run = 0;
        while (d.getMonth() == today.getMonth() && u.signIns.containsKey(d.toString())) {
            run++;
            d = d.minusDays(1);
        }
        return run;
    }

    private List<Map<String, Object>> gifts(User u, LocalDate today) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : conf("signIn").getAsJsonObject().getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            String type = g.get("type").getAsString();
            boolean full = "FULL".equals(type);
            int days = full ? today.lengthOfMonth() : g.get("days").getAsInt();
            String state = u.giftsTaken.contains(today.toString().substring(0, 7) + " " + type) ? "TAKED"
                    : longestRun(u, today) >= days ? "ALLOW" : "NOT_ALLOW";
            list.add(m("type", type, "power", g.get("power").getAsLong(), "dailyPower", g.get("power").getAsString(),
                    "token", g.get("token").getAsLong(), "state", state, "days", days));
        }
        return list;
    }

    /** Signs the day in and returns a gift it has just made takeable, if any. */
    private Map<String, Object> signDay(User u, LocalDate day, String how) {
        LocalDate today = s.today();
        List<Map<String, Object>> before = gifts(u, today);
        u.signIns.put(day.toString(), how);
        u.power = u.power.add(conf("signIn").getAsJsonObject().get("dailyPower").getAsBigDecimal());
        List<Map<String, Object>> after = gifts(u, today);
        for (int i = 0; i < after.size(); i++) {
            if ("ALLOW".equals(after.get(i).get("state")) && !"ALLOW".equals(before.get(i).get("state"))) return after.get(i);
        }
        return null;
    }

    private Object dashboard(Req r) {
        User u = r.user;
        LocalDate today = s.today();
        JsonObject c = conf("signIn").getAsJsonObject();
        List<Object> records = new ArrayList<>();
        int signed = 0;
        for (int day = 1; day <= today.lengthOfMonth(); day++) {
            String st = dayState(u, today.withDayOfMonth(day), today);
            if (st.equals("NORMAL") || st.equals("REMEDY")) signed++;
            records.add(m("day", day, "state", st));
        }
        List<Map<String, Object>> gifts = gifts(u, today);
        long distance = 0;
        for (Map<String, Object> g : gifts) {
            if (!"TAKED".equals(g.get("state"))) {
                distance = Math.max(0, (Integer) g.get("days") - currentRun(u, today));
                break;
            }
        }
        return m("dailyPower", c.get("dailyPower").getAsLong(), "dailyRecords", records,
                "firstDayWeek", today.withDayOfMonth(1).getDayOfWeek().getValue() % 7,
                "remedyToken", c.get("remedyCost").getAsLong(), "signInDays", signed,
                "month", today.getMonthValue(), "year", today.getYear(), "currentDay", today.getDayOfMonth(),
                "giftDistanceDays", distance, "rule", c.get("rule").getAsString(), "gifts", gifts);
    }

    private Object giftForToday(Req r) {
        LocalDate today = s.today();
        String power = conf("signIn").getAsJsonObject().get("dailyPower").getAsString();
        if (r.user.signIns.containsKey(today.toString())) {
            return m("type", "DAILY", "power", 0, "dailyPower", "", "token", 0, "state", "TAKED", "days", 0);
        }
        Map<String, Object> gift = signDay(r.user, today, "NORMAL");
        return gift != null ? gift : m("type", "DAILY", "power", Long.parseLong(power), "dailyPower", power,
                "token", 0, "state", "TAKED", "days", 0);
    }

    private Object remedy(Req r) {
        LocalDate today = s.today();
        long day = r.num("day");
        if (day < 1 || day >= today.getDayOfMonth() || r.user.signIns.containsKey(today.withDayOfMonth((int) day).toString())) {
            throw new Fail(4006, "该日期无需补签");
        }
        debit(r.user, conf("signIn").getAsJsonObject().get("remedyCost").getAsBigDecimal());
        return signDay(r.user, today.withDayOfMonth((int) day), "REMEDY");
    }

    private Object takeGift(Req r) {
        LocalDate today = s.today();
        for (Map<String, Object> g : gifts(r.user, today)) {
            if (!g.get("type").equals(r.p("type"))) continue;
            if ("TAKED".equals(g.get("state"))) throw new Fail(4007, "礼包已领取");
            if (!"ALLOW".equals(g.get("state"))) throw new Fail(4007, "未达到领取条件");
            r.user.giftsTaken.add(today.toString().substring(0, 7) + " " + g.get("type"));
            r.user.power = r.user.power.add(BigDecimal.valueOf((Long) g.get("power")));
            r.user.balance = r.user.balance.add(BigDecimal.valueOf((Long) g.get("token")));
            return null;
        }
        throw new Fail(1001, "礼包不存在");
    }

    // ---- forecasts

    private List<Object> forecastList() {
        List<Object> list = new ArrayList<>();
        for (Forecast f : s.forecasts) {
            Map<String, Object> map = m("id", f.id, "startTime", f.startTime, "title", f.title, "endTime", time(f.endAt),
                    "state", f.state, "resultItemNum", f.resultItemNum, "userCount", String.valueOf(f.bettors.size()),
                    "imgPath", f.imgPath, "timestamp", open(f) ? String.valueOf(f.endAt - s.now()) : "");
            BigDecimal total = f.tokens[0].add(f.tokens[1]).add(f.tokens[2]);
            for (int i = 0; i < 3; i++) {
                boolean has = i < f.titles.length;
                BigDecimal p = !has ? BigDecimal.ZERO : total.signum() == 0
                        ? BigDecimal.valueOf(100).divide(BigDecimal.valueOf(f.titles.length), 2, RoundingMode.HALF_UP)
                        : f.tokens[i].multiply(BigDecimal.valueOf(100)).divide(total, 2, RoundingMode.HALF_UP);
                map.put("item" + (i + 1) + "Title", has ? f.titles[i] : "");
                map.put("item" + (i + 1) + "Odds", has ? f.odds[i] : "0");
                map.put("item" + (i + 1) + "Probability", n(p));
                map.put("item" + (i + 1) + "Token", n(f.tokens[i]));
            }
            list.add(map);
        }
        return list;
    }

    private boolean open(Forecast f) { return "BETTING".equals(f.state) && f.endAt > s.now(); }

    private Object participate(Req r) {
        Forecast f = null;
        for (Forecast x : s.forecasts) if (x.id == r.num("forecastId")) f = x;
        if (f == null) throw new Fail(4004, "竞猜不存在");
        if (!open(f)) throw new Fail(4005, "竞猜已结束");
        int item = "ITEM1".equals(r.p("item")) ? 0 : "ITEM2".equals(r.p("item")) ? 1 : "ITEM3".equals(r.p("item")) ? 2 : -1;
        if (item < 0 || item >= f.titles.length) throw new Fail(1001, "竞猜选项错误");
        BigDecimal amount = amount(r.p("amount"));
        BigDecimal min = new BigDecimal(str("minimumBetAmount"));
        if (amount.compareTo(min) < 0) throw new Fail(4005, "最低押注" + n(min) + "VOB");
        checkPayPassword(r.user, r.p("payPassword"));
        debit(r.user, amount);
        f.tokens[item] = f.tokens[item].add(amount);
        f.bettors.add(r.user.phone);
        return null;
    }

    // ---- red packets: rounds open at the data's time points each day, for windowMinutes or until all are taken

    private Object redPacketDetail(Req r) {
        JsonObject c = conf("redPacket").getAsJsonObject();
        long now = s.now();
        Round last = lastRound(c);
        Map<String, Object> map = m("timestamp", 0L, "time", 0L, "marketValue", "", "redPacketAmount", "",
                "quantity", c.get("quantity").getAsInt(), "state", "WAITING", "timePoints", c.get("timePoints"));
        if (last != null && last.winners.containsKey(r.user.phone)) {
            map.put("redPacketAmount", last.winners.get(r.user.phone));
            map.put("marketValue", c.get("marketValue").getAsString());
            map.put("state", "HOLD");
        } else if (last != null && now < last.start + window(c)) {
            map.put("state", last.left > 0 ? "ONGOING" : "ENDED");
            if (last.left == 0) map.put("time", last.emptiedAt - last.start);
        } else {
            map.put("timestamp", nextStart(c) - now);
        }
        return map;
    }

    private Object receiveRedPacket(Req r) {
        JsonObject c = conf("redPacket").getAsJsonObject();
        long now = s.now();
        Round last = lastRound(c);
        if (last == null || now >= last.start + window(c)) {
            // Shortly before a round the app's clock may be ahead: 4009 makes it ask again.
            if (nextStart(c) - now < 5000) throw new Fail(4009, "红包尚未开始");
            throw new Fail(4012, "本轮红包已结束");
        }
        if (last.winners.containsKey(r.user.phone)) throw new Fail(4010, "您已抢过本轮红包");
        if (last.left == 0) throw new Fail(4011, "红包已被抢光");
        String amount = c.get("amount").getAsString();
        if (--last.left == 0) last.emptiedAt = now;
        last.winners.put(r.user.phone, amount);
        r.user.balance = r.user.balance.add(new BigDecimal(amount));
        return m("quantity", c.get("quantity").getAsInt(), "time", now - last.start,
                "marketValue", c.get("marketValue").getAsString(), "redPacketAmount", amount);
    }

    private static long window(JsonObject c) { return c.get("windowMinutes").getAsLong() * 60_000; }

    private long startOf(LocalDate day, JsonElement point) {
        return LocalDateTime.of(day, LocalTime.parse(point.getAsString())).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Today's latest round that has started, or null. */
    private Round lastRound(JsonObject c) {
        LocalDate today = s.today();
        Round last = null;
        for (JsonElement p : c.getAsJsonArray("timePoints")) {
            long start = startOf(today, p);
            if (start > s.now()) break;
            last = s.rounds.get(today + " " + p.getAsString());
            if (last == null) {
                last = new Round();
                last.start = start;
                last.left = c.get("quantity").getAsInt();
                s.rounds.put(today + " " + p.getAsString(), last);
            }
        }
        return last;
    }

    private long nextStart(JsonObject c) {
        JsonArray points = c.getAsJsonArray("timePoints");
        for (JsonElement p : points) if (startOf(s.today(), p) > s.now()) return startOf(s.today(), p);
        return startOf(s.today().plusDays(1), points.get(0));
    }

    // ---- products and exchanges

    private Product findProduct(long id) {
        for (Product p : s.products) if (p.id == id) return p;
        throw new Fail(4004, "商品不存在");
    }

    private String status(Product p) {
        return p.startAt > s.now() ? "COMING_SOON" : p.inventory <= 0 ? "SOLD_OUT" : "IN_PROGRESS";
    }

    /** List entry, or with the user the detail (description, inventory, price, balance). */
    private Map<String, Object> product(Product p, User u) {
        Map<String, Object> map = m("id", p.id, "imgPath", p.imgPath, "name", p.name,
                "timestamp", Math.max(0, p.startAt - s.now()), "quantity", p.quantity, "status", status(p), "type", p.type);
        if (u != null) {
            map.putAll(m("description", p.description, "inventory", p.inventory, "price", p.price, "balance", n(u.balance)));
        }
        return map;
    }

    private long exchangesToday(User u) {
        LocalDate today = s.today();
        return u.exchanges.stream().filter(e -> time(e.time).startsWith(today.toString())).count();
    }

    private Object exchange(Req r) {
        User u = r.user;
        Product p = findProduct(r.num("productId"));
        if (status(p).equals("COMING_SOON")) throw new Fail(4003, "兑换尚未开始");
        if (status(p).equals("SOLD_OUT")) throw new Fail(4003, "商品已兑完");
        if (exchangesToday(u) >= conf("dailyExchangeLimit").getAsInt()) throw new Fail(4002, "您今天的兑换次数已用完，请明天再来");
        if (r.p("name").isEmpty() || r.p("mobile").isEmpty() || (!"VIRTUAL_GOODS".equals(p.type) && r.p("address").isEmpty())) {
            throw new Fail(1001, "请填写完整的收货信息");
        }
        checkPayPassword(u, r.p("payPassword"));
        debit(u, new BigDecimal(p.quantity));
        p.inventory--;
        if (!r.p("address").isEmpty()) { // a virtual product's exchange carries none: the saved address stays
            u.addrName = r.p("name");
            u.addrMobile = r.p("mobile");
            u.addrAddress = r.p("address");
        }
        Exchange e = new Exchange();
        e.id = ++s.seq;
        e.time = s.now();
        e.product = p;
        e.quantity = p.quantity;
        e.name = r.p("name");
        e.mobile = r.p("mobile");
        e.address = r.p("address");
        u.exchanges.add(e);
        return null;
    }

    private Map<String, Object> exchangeMap(Exchange e, boolean detail) {
        Map<String, Object> map = m("id", e.id, "productImgPath", e.product.imgPath, "productName", e.product.name,
                "quantity", e.quantity, "expressNum", e.expressNum, "status", e.status, "gmtCreate", time(e.time));
        if (detail) map.putAll(m("gmtSend", e.gmtSend, "name", e.name, "mobile", e.mobile, "address", e.address));
        return map;
    }

    // ---- images: digits drawn from a 5x7 dot font (no fonts needed in headless mode)

    private static final String[] DIGITS = {"0E11131519110E", "040C040404040E", "0E11010204081F", "1F02040201110E",
            "02060A121F0202", "1F101E0101110E", "0608101E11110E", "1F010204080808", "0E11110E11110E", "0E11110F01020C"};

    static byte[] png(String text) throws IOException {
        int dot = 4, w = (text.length() * 6 + 3) * dot, h = 11 * dot;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF0FA));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x2B2D5C));
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            String rows = DIGITS[digit];
            for (int row = 0; row < 7; row++) {
                int bits = Integer.parseInt(rows.substring(row * 2, row * 2 + 2), 16);
                for (int col = 0; col < 5; col++) {
                    if ((bits >> (4 - col) & 1) == 1) g.fillRect((2 + i * 6 + col) * dot, (2 + row) * dot, dot, dot);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
