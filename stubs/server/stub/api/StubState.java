// Stand-in for the app's API server: the state it keeps in memory (users, codes, tokens, balances,
// sign-ins, forecasts, red packets, products, exchanges, suggestions, uploads), seeded from data.json.
package stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/** Everything is public so tests can read and set it; requests are served under a lock on this object. */
public final class StubState {

    public static final class User {
        public String phone, token = "", nickname = "", headImg = "", realName = "", realIdCard = "",
                payPassword = "", inviteCode = "", userNum = "", type = "MEMBER", creationType = "NOT";
        public BigDecimal balance, power;
        public boolean firstOpen = true;
        public List<Diamond> diamonds = new ArrayList<>();
        /** Signed days by ISO date (yyyy-MM-dd): NORMAL or REMEDY. */
        public Map<String, String> signIns = new TreeMap<>();
        /** Taken sign-in gifts as "yyyy-MM TYPE". */
        public Set<String> giftsTaken = new HashSet<>();
        public String addrName = "", addrMobile = "", addrAddress = "";
        public List<Exchange> exchanges = new ArrayList<>();
    }

    public static final class Diamond { public String id, diamond, typeEnum; }

    public static final class Product {
        public long id, inventory, startInSeconds, startAt;
        public String name, imgPath, quantity, price, description, type;
    }

    public static final class Exchange {
        public long id, time;
        public Product product;
        public String quantity, name, mobile, address, status = "PENDING", expressNum = "", gmtSend = "";
    }

    public static final class Forecast {
        public long id, endInHours, endAt;
        public String title, imgPath = "", startTime, state = "BETTING", resultItemNum = "";
        public String[] titles, odds;
        public BigDecimal[] tokens = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        public Set<String> bettors = new HashSet<>();
    }

    public static final class Sms { public long id, time; public String phone, code; }

    /** One red packet round: opened at start, left packets remain, winners by phone with amount. */
    public static final class Round {
        public long start, emptiedAt;
        public int left;
        public Map<String, String> winners = new HashMap<>();
    }

    public static final class Version {
        public String appVersion, downloadUrl, updateDesc;
        public long appVersionCode;
        public boolean isForce;
    }

    public final String baseUrl;
    /** The rest of data.json (notices, apps, ranking, signIn, redPacket, exchange, ...). */
    public final JsonObject conf;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Product> products;
    public final List<Forecast> forecasts;
    public final Version version;
    public final Map<String, String> picCodes = new HashMap<>();
    public final Map<Long, Sms> sms = new HashMap<>();
    public final List<Sms> outbox = new ArrayList<>();
    public final Map<String, Round> rounds = new HashMap<>();
    public final List<Map<String, String>> suggestions = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Diamonds collected by everyone, and by whom (for the ranking figures). */
    public BigDecimal collected = BigDecimal.ZERO;
    public final Set<String> collectors = new HashSet<>();
    /** When set, the server's clock stands at this time (sign-in days, red packet rounds, countdowns). */
    public LocalDateTime fixedNow;
    /** Prints SMS and picture codes to stdout (set by main). */
    public boolean log;
    long seq = 100;

    StubState(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        Gson gson = new Gson();
        conf = JsonParser.parseString(readData().replace("{base}", baseUrl)).getAsJsonObject();
        long t0 = System.currentTimeMillis();
        products = gson.fromJson(conf.remove("products"), new TypeToken<List<Product>>() { }.getType());
        for (Product p : products) p.startAt = t0 + p.startInSeconds * 1000;
        forecasts = gson.fromJson(conf.remove("forecasts"), new TypeToken<List<Forecast>>() { }.getType());
        for (Forecast f : forecasts) f.endAt = t0 + f.endInHours * 3600_000;
        version = gson.fromJson(conf.remove("version"), Version.class);
        for (JsonElement e : conf.remove("users").getAsJsonArray()) {
            User u = gson.fromJson(e, User.class);
            users.put(u.phone, fill(u));
        }
    }

    private static String readData() throws IOException {
        Path p = Paths.get("stubs/server/stub/api/data.json");
        if (Files.exists(p)) return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        try (InputStream in = StubState.class.getResourceAsStream("data.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public long now() {
        return fixedNow == null ? System.currentTimeMillis() : fixedNow.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public LocalDateTime nowTime() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), ZoneId.systemDefault());
    }

    public LocalDate today() { return nowTime().toLocalDate(); }

    public User user(String phone) { return users.get(phone); }

    public User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    public BigDecimal balance(String phone) { return users.get(phone).balance; }

    public String lastSmsCode(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i).phone.equals(phone)) return outbox.get(i).code;
        return null;
    }

    User register(String phone, String inviteCode) {
        User u = new User();
        u.phone = phone;
        u.inviteCode = inviteCode;
        users.put(phone, fill(u));
        return u;
    }

    /** Gives a new or seeded user the starting account from data.json where it has none. */
    private User fill(User u) {
        JsonObject d = conf.getAsJsonObject("newUser");
        if (u.userNum.isEmpty()) u.userNum = String.valueOf(10000000 + users.size() + 1);
        if (u.nickname.isEmpty()) u.nickname = "用户" + u.phone.substring(Math.max(0, u.phone.length() - 4));
        if (u.balance == null) u.balance = d.get("balance").getAsBigDecimal();
        if (u.power == null) u.power = d.get("power").getAsBigDecimal();
        if (u.diamonds.isEmpty()) {
            for (JsonElement e : d.getAsJsonArray("diamonds")) {
                Diamond m = new Gson().fromJson(e, Diamond.class);
                m.id = "D" + (++seq);
                u.diamonds.add(m);
            }
        }
        return u;
    }

    String newToken() { return UUID.randomUUID().toString().replace("-", ""); }
}
