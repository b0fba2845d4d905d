/*
 * Stand-in for the app API (HTTPS on 127.0.0.1:13322): the envelope
 * {"AppCode", "Result", "Error"}, answered from StandInServer's state for the account whose token
 * comes in the Authorization header. The server key is stubs/server/server.p12, which also holds
 * the app's client certificate: the client must show it.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import standin.StandInServer.Account;
import standin.StandInServer.Json;
import standin.StandInServer.Machine;
import standin.StandInServer.Prize;
import standin.StandInServer.Record;

class AppApi {
    private static final Pattern MACHINE = Pattern.compile("/2/Game/Machine/(\\d+)(/Play)?");
    private static final Pattern PROFILE = Pattern.compile("/2/Account/Profile/(\\d+)");

    private final StandInServer s;
    private final HttpsServer server;

    /** An answer with a non-zero AppCode. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String error) {
            super(error);
            this.code = code;
        }
    }

    /** A successful answer that also asks the app to open a URL at once. */
    private static class Action extends Exception {
        final JsonObject result;
        final String url;

        Action(JsonObject result, String url) {
            this.result = result;
            this.url = url;
        }
    }

    AppApi(StandInServer s) throws Exception {
        this.s = s;
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/server/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 13322), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setNeedClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) {
        JsonObject reply;
        try {
            String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            String token = ex.getRequestHeaders().getFirst("Authorization");
            JsonObject body = body(ex.getRequestBody());
            StandInServer.log("API " + call + " " + body);
            JsonObject result;
            synchronized (s) {
                Account a = token == null ? null : s.tokens.get(token);
                if (a == null && !call.equals("GET /2/App/Settings")) {
                    throw new Refusal(401, "请重新登录");
                }
                result = answer(call, a, body);
            }
            reply = Json.obj("AppCode", 0, "Result", result);
        } catch (Action action) {
            JsonArray buttons = new JsonArray();
            buttons.add(Json.obj("ButtonTitle", "查看", "ButtonType", "default", "ButtonActionUrl", action.url));
            reply = Json.obj("AppCode", 0, "Result", action.result, "ClientAction", Json.obj("ActionType", "immediate", "ButtonItems", buttons));
        } catch (Refusal r) {
            reply = Json.obj("AppCode", r.code, "Error", r.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Json.obj("AppCode", 500, "Error", "服务器错误");
        }
        try {
            byte[] bytes = reply.toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        } catch (Exception e) {
            StandInServer.log("API reply failed: " + e);
        }
    }

    private static JsonObject body(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String text = bytes.toString("UTF-8").trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private JsonObject answer(String call, Account a, JsonObject body) throws Refusal, Action {
        String path = call.substring(call.indexOf(' ') + 1);
        Matcher machine = MACHINE.matcher(path);
        Matcher profile = PROFILE.matcher(path);
        switch (call) {
            case "GET /2/App/Settings":
                return Json.obj("AppSettings", Json.obj("WsLiveDisabled", true, "QiniuBaseUrlstring", "http://files.prizegame.example/",
                        "WelcomeMessage", "【系统】欢迎来到抓娃娃大作战"));
            case "GET /2/Account/Wallet":
                return wallet(a);
            case "GET /2/App/Notification/Unread":
                // new notices are shown once: the answer opens the notification page
                if (a.noticesSeen < s.notices.size()) {
                    int unread = s.notices.size() - a.noticesSeen;
                    a.noticesSeen = s.notices.size();
                    throw new Action(Json.obj("UnreadCount", unread, "UnreadId", s.notices.size(), "HasUnread", true),
                            "cn-http://web.prizegame.example:3001/notification/list/index.html");
                }
                return Json.obj("UnreadCount", 0, "UnreadId", -1, "HasUnread", false);
            case "GET /2/Game/Machine": {
                JsonArray list = new JsonArray();
                for (Machine m : s.machines) {
                    list.add(s.room(m));
                }
                return Json.obj("Machines", list);
            }
            // The Appid and Signature are fixed-form strings, not a signed ticket. The app's login
            // still succeeds because the login stub accepts any non-empty id and signature.
            case "POST /2/App/Sync":
                return Json.obj("Account", s.account(a), "UserWallet", Json.obj("Balance", a.balance),
                        "IlvbStream", Json.obj("Appid", "1400000000", "Identifier", "user_" + a.id, "Signature", "sig_" + a.token),
                        "Platform", Json.obj("Token", a.token, "Tcp", "127.0.0.1:" + StandInServer.GLOBAL_TCP_PORT));
            case "GET /2/Account/Profile/Me":
                return profile(a);
            case "GET /2/Shipping/GoodieItem/Shippable": {
                JsonArray items = new JsonArray();
                for (Prize p : a.prizes) {
                    if ("shippable".equals(p.state)) items.add(s.prize(p));
                }
                return Json.obj("GoodieOrderItems", items);
            }
            case "GET /2/Shipping/AddressBook": {
                JsonArray list = new JsonArray();
                a.addresses.forEach(list::add);
                return Json.obj("Addresses", list);
            }
            case "POST /2/Shipping/AddressBook": {
                for (String field : new String[] { "ReceiverName", "ReceiverMobile", "ReceiverAddress" }) {
                    if (!body.has(field) || body.get(field).getAsString().trim().isEmpty()) {
                        throw new Refusal(1, "请填写完整的收货信息");
                    }
                }
                JsonObject address = Json.obj("Id", s.nextId(), "ReceiverName", body.get("ReceiverName").getAsString(),
                        "ReceiverMobile", body.get("ReceiverMobile").getAsString(), "ReceiverAddress", body.get("ReceiverAddress").getAsString());
                a.addresses.add(address);
                return Json.obj("Address", address);
            }
            case "POST /2/Shipping/GoodieOrder/QueryFee":
                return Json.obj("ShippingFee", fee(a, body));
            case "POST /2/Shipping/GoodieOrder/Checkout": {
                JsonObject fee = fee(a, body);
                if (a.balance < fee.get("Fee").getAsInt()) {
                    throw new Refusal(2, "余额不足，请先充值");
                }
                a.balance -= fee.get("Fee").getAsInt();
                for (Prize p : prizes(a, body)) {
                    p.state = "shipped";
                }
                return wallet(a);
            }
            case "POST /2/Shipping/GoodieOrder/Refund":
                for (Prize p : prizes(a, body)) {
                    p.state = "refunded";
                    a.balance += p.machine.refund;
                }
                return wallet(a);
            case "POST /2/Op/InviteCode/Apply": {
                String code = body.has("Code") ? body.get("Code").getAsString().trim().toUpperCase() : "";
                if (!s.inviteCodes.containsKey(code)) {
                    throw new Refusal(1, "邀请码无效");
                }
                if (!a.invites.isEmpty()) {
                    throw new Refusal(2, "您已经使用过邀请码了");
                }
                a.invites.add(code);
                a.balance += s.inviteCodes.get(code);
                return wallet(a);
            }
        }
        if (call.startsWith("GET ") && profile.matches()) {
            for (Account other : s.tokens.values()) {
                if (other.id == Long.parseLong(profile.group(1))) {
                    return profile(other);
                }
            }
            throw new Refusal(404, "用户不存在");
        }
        if (machine.matches()) {
            Machine m = s.machine(Long.parseLong(machine.group(1)));
            if (m == null) {
                throw new Refusal(404, "机器不存在");
            }
            if (call.startsWith("GET ") && machine.group(2) == null) {
                JsonArray winners = new JsonArray();
                m.records.stream().limit(10).forEach(r -> winners.add(s.record(r)));
                JsonObject room = s.room(m);
                // the viewer who asks is in the room, whether or not their JoinRoom is in yet
                List<Account> viewers = new ArrayList<>(m.members);
                if (!viewers.contains(a)) viewers.add(a);
                JsonArray members = new JsonArray();
                viewers.forEach(member -> members.add(s.account(member)));
                room.add("OnlineMembers", members);
                room.addProperty("OnlineMembersCount", viewers.size());
                if (m.player != null) {
                    room.add("CurrentPlayer", s.account(m.player));
                }
                return Json.obj("Machine", room, "Goodie", s.goodie(m), "RecentRecords", winners);
            }
            if (call.startsWith("POST ") && machine.group(2) != null) {
                if (m.maintain || !"idle".equals(m.status)) {
                    throw new Refusal(3, "机器正在使用中，请稍后再试");
                }
                if (a.balance < m.fee) {
                    throw new Refusal(2, "余额不足，请先充值");
                }
                a.balance -= m.fee;
                Record record = new Record();
                record.id = s.nextId();
                record.player = a;
                record.machine = m;
                String game = s.tcp.newGame(a, m, record);
                s.setStatus(m, "playing", a);
                return Json.obj("Game", Json.obj("Token", game, "Tcp", "127.0.0.1:" + StandInServer.GAME_TCP_PORT),
                        "GameRecord", Json.obj("Id", record.id));
            }
        }
        throw new Refusal(404, "未知接口 " + call);
    }

    private JsonObject wallet(Account a) {
        return Json.obj("AccountWallet", Json.obj("Balance", a.balance));
    }

    private JsonObject profile(Account a) {
        JsonArray records = new JsonArray();
        int won = 0;
        for (Record r : a.records) {
            if (records.size() < 20) records.add(s.record(r));
            if (r.won) won++;
        }
        return Json.obj("Account", s.account(a), "Records", Json.obj("RecentRecords", records, "TotalClawed", won));
    }

    /** The account's shippable prizes named in GoodieOrderItemIds. */
    private List<Prize> prizes(Account a, JsonObject body) throws Refusal {
        List<Prize> list = new ArrayList<>();
        JsonArray ids = body.has("GoodieOrderItemIds") ? body.getAsJsonArray("GoodieOrderItemIds") : new JsonArray();
        for (JsonElement id : ids) {
            Prize found = null;
            for (Prize p : a.prizes) {
                if (p.id == id.getAsInt() && "shippable".equals(p.state)) found = p;
            }
            if (found == null) {
                throw new Refusal(1, "娃娃不可操作: " + id);
            }
            list.add(found);
        }
        if (list.isEmpty()) {
            throw new Refusal(1, "请选择娃娃");
        }
        return list;
    }

    /** 10 coins a parcel; three prizes or more ship free. */
    private JsonObject fee(Account a, JsonObject body) throws Refusal {
        long addressId = body.has("AddressId") ? body.get("AddressId").getAsLong() : 0;
        if (a.addresses.stream().noneMatch(ad -> ad.get("Id").getAsLong() == addressId)) {
            throw new Refusal(1, "请填写收货地址");
        }
        int fee = prizes(a, body).size() >= 3 ? 0 : 10;
        return Json.obj("Text", "邮费：" + fee, "Fee", fee);
    }
}
