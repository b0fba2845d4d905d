/*
 * Stand-in for the servers the app talks to (none of them can be had here), all on loopback:
 * the app API over HTTPS on 127.0.0.1:13322 (AppApi), the SDK's game server, the image hosts, the
 * version check and the update APK on 127.0.0.1:80, the web pages on 127.0.0.1:3001 (GameServer),
 * and the global and game TCP servers on 127.0.0.1:13400 and 13401 (TcpServers). It keeps its own
 * small state (users, accounts and wallets, machines, prizes, addresses, orders) and answers from
 * it. Payment stays unpaid: nothing here marks an order paid.
 *
 * Run: see README. Options: --update (the login answer asks for the update APK),
 * --latest-version N (the version check serves N). Console: "status <machine> idle|maintain",
 * "say <text>" (an announcement), "notice <text>" (a notification every app is sent to read).
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StandInServer {
    public static final int GLOBAL_TCP_PORT = 13400;
    public static final int GAME_TCP_PORT = 13401;
    public static final int START_BALANCE = 100;

    public static class User {
        public final String uuid = UUID.randomUUID().toString();
        public final String createtime = now();
        public String identifier;
        public String mobile;
        public boolean visitor = true;
        public Account account;
        /** Mobile number and code of the last verification sent. */
        public String pendingMobile, pendingCode;
    }

    public static class Account {
        public long id;
        public String name, avatar, gender, token;
        public volatile int balance = START_BALANCE;
        public User user;
        public final List<Prize> prizes = new ArrayList<>();
        public final List<Record> records = new ArrayList<>();
        public final List<JsonObject> addresses = new ArrayList<>();
        public final Set<String> invites = new HashSet<>();
        public int noticesSeen;
    }

    public static class Machine {
        public long id;
        public String name, sku;
        public int fee, refund, roomId;
        public volatile String status = "idle";
        public volatile boolean maintain;
        public volatile Account player;
        /** Where the prize lies: the claw must stand there when it grabs. */
        public int prizeX = 1, prizeY = 1;
        public final List<Account> members = new ArrayList<>();
        public final List<Record> records = new ArrayList<>();
    }

    /** A prize won, until it is refunded or shipped. */
    public static class Prize {
        public int id;
        public Machine machine;
        public String createdAt = now();
        public volatile String state = "shippable";
    }

    public static class Record {
        public long id;
        public Account player;
        public Machine machine;
        public String createdAt = now();
        public volatile boolean won;
    }

    public static class Order {
        public String id, method, item, amount;
        public User user;
        public JsonObject product;
        public volatile String state = "waiting";
        public boolean credited;
    }

    final boolean update;
    /** Tests set this to make the update APK's download fail. */
    public volatile boolean apkMissing;
    public volatile String latestVersion;
    public volatile int versionRequests;
    final Random random = new Random();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> devices = new LinkedHashMap<>();
    public final Map<String, Account> tokens = new LinkedHashMap<>();
    public final List<Machine> machines = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Integer> inviteCodes = new LinkedHashMap<>();
    public final List<String> answers = new ArrayList<>();
    public final List<String> notices = new ArrayList<>();
    public final JsonArray recharges = new JsonArray();
    long nextId = 1000;

    private AppApi appApi;
    private GameServer gameServer;
    public TcpServers tcp;

    public StandInServer(boolean update, String latestVersion) {
        this.update = update;
        this.latestVersion = latestVersion;
        String[][] toys = { { "皮卡丘", "10" }, { "小熊", "20" }, { "兔子", "15" }, { "企鹅", "10" } };
        for (int i = 0; i < toys.length; i++) {
            Machine m = new Machine();
            m.id = i + 1;
            m.name = toys[i][0];
            m.fee = Integer.parseInt(toys[i][1]);
            m.refund = m.fee * 2;
            m.sku = "TOY-" + m.id;
            m.roomId = 2000 + i + 1;
            m.maintain = i == 3;
            machines.add(m);
        }
        recharges.add(Json.obj("item", "coin_60", "description", "60币", "price", 6, "fen", 600, "coins", 60));
        recharges.add(Json.obj("item", "coin_300", "description", "300币", "price", 30, "fen", 3000, "coins", 300));
        inviteCodes.put("MIVARIO", 50);
    }

    public synchronized long nextId() {
        return ++nextId;
    }

    public void start() throws Exception {
        appApi = new AppApi(this);
        gameServer = new GameServer(this);
        tcp = new TcpServers(this);
        log("stand-in servers up: API https://127.0.0.1:13322, game/images http://127.0.0.1:80, web http://127.0.0.1:3001, TCP 13400/13401");
    }

    public void stop() {
        appApi.stop();
        gameServer.stop();
        tcp.stop();
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static void log(String text) {
        System.out.println("[stand-in] " + text);
    }

    public synchronized Machine machine(long id) {
        for (Machine m : machines) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    // ---- JSON shapes the app reads ----

    JsonObject account(Account a) {
        return Json.obj("Id", a.id, "Username", a.name, "AvatarUrl", a.avatar, "Gender", a.gender, "AdminUser", false,
                "IlvbStreamAccount", "user_" + a.id);
    }

    JsonObject room(Machine m) {
        String display = m.maintain ? "维护中" : "idle".equals(m.status) ? "空闲中" : "游戏中";
        return Json.obj("Id", m.id, "DisplayName", m.name, "GameFee", m.fee, "CoverUrl", "http://files.prizegame.example/goodie/" + m.id + ".png",
                "Status", m.maintain ? "standby" : m.status, "DisplayStatus", display, "MachineStatus", m.maintain ? "maintain" : "normal",
                "OnlineMembersCount", m.members.size(),
                "IlvbStream", m.roomId == 0 ? null : Json.obj("RoomId", m.roomId, "MasterUserId", "cam_" + m.roomId + "_1", "Slave01UserId", "cam_" + m.roomId + "_2"));
    }

    JsonObject goodie(Machine m) {
        JsonArray images = new JsonArray();
        images.add("http://files.prizegame.example/goodie/" + m.id + ".png");
        images.add("http://files.prizegame.example/goodie/" + m.id + "b.png");
        return Json.obj("Sku", m.sku, "DisplayName", m.name, "Images", images, "RefundCoin", m.refund, "Description", m.name + "娃娃");
    }

    JsonObject record(Record r) {
        return Json.obj("Id", r.id, "Player", account(r.player), "CreatedAt", r.createdAt, "Status", r.won ? "clawed" : "failed",
                "DisplayStatus", r.won ? "抓中" : "未抓中", "Goodie", goodie(r.machine));
    }

    JsonObject prize(Prize p) {
        return Json.obj("Id", p.id, "CreatedAt", p.createdAt, "Quantity", 1, "DisplayStatus", "待发货",
                "RefundCoin", p.machine.refund, "Goodie", goodie(p.machine));
    }

    // ---- changes the TCP clients hear of ----

    public void setStatus(Machine m, String status, Account player) {
        synchronized (this) {
            m.status = status;
            m.player = "idle".equals(status) ? null : player;
        }
        JsonObject event = Json.obj("Type", "RoomStatusUpdated", "Room", room(m));
        if (player != null) {
            event.add("Player", account(player));
        }
        tcp.broadcast(event, null);
    }

    public void say(String text, Machine m, Account a) {
        JsonObject event = Json.obj("Type", "RoomBroadcastText", "Text", text, "Icon", "");
        if (m != null) event.add("Room", room(m));
        if (a != null) event.add("User", account(a));
        tcp.broadcast(event, null);
    }

    public static void main(String[] args) throws Exception {
        boolean update = false;
        String latest = "10010";
        for (int i = 0; i < args.length; i++) {
            if ("--update".equals(args[i])) update = true;
            if ("--latest-version".equals(args[i])) latest = args[++i];
        }
        StandInServer server = new StandInServer(update, latest);
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = console.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 3);
            if (words.length == 3 && "status".equals(words[0]) && server.machine(Long.parseLong(words[1])) != null) {
                Machine m = server.machine(Long.parseLong(words[1]));
                m.maintain = "maintain".equals(words[2]);
                server.setStatus(m, "idle", null);
            } else if (words.length >= 2 && "say".equals(words[0])) {
                server.say(line.trim().substring(4), null, null);
            } else if (words.length >= 2 && "notice".equals(words[0])) {
                synchronized (server) {
                    server.notices.add(line.trim().substring(7));
                }
            } else if (!line.trim().isEmpty()) {
                log("commands: status <machine> idle|maintain, say <text>, notice <text>");
            }
        }
    }

    /** Small JSON helpers. */
    public static class Json {
        public static JsonObject obj(Object... pairs) {
            JsonObject o = new JsonObject();
            for (int i = 0; i < pairs.length; i += 2) {
                Object v = pairs[i + 1];
                if (v instanceof JsonElement) o.add((String) pairs[i], (JsonElement) v);
                else if (v instanceof Number) o.addProperty((String) pairs[i], (Number) v);
                else if (v instanceof Boolean) o.addProperty((String) pairs[i], (Boolean) v);
                else if (v != null) o.addProperty((String) pairs[i], v.toString());
            }
            return o;
        }
    }
}
