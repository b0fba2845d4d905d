/*
 * Stand-in for the SDK's game server (form POSTs, JSON or plain-text answers), the image hosts,
 * the version check and the update APK on 127.0.0.1:80, told apart by the Host header, and for the
 * web pages on 127.0.0.1:3001. Images are plain generated squares.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer.Account;
import standin.StandInServer.Json;
import standin.StandInServer.Machine;
import standin.StandInServer.Order;
import standin.StandInServer.User;

class GameServer {
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%1$s</title></head>"
            + "<body style=\"background:#1B2A49;color:#fff;font-size:24px\"><h1>%1$s</h1><div id=\"content\">%2$s</div><script>"
            + "function ready(f){if(window.WebViewJavascriptBridge)f();else document.addEventListener('WebViewJavascriptBridgeReady',f);}"
            + "ready(function(){WebViewJavascriptBridge.callHandler('setTitle','%1$s');%3$s});</script></body></html>";

    private final StandInServer s;
    private final HttpServer games;
    private final HttpServer web;

    GameServer(StandInServer s) throws Exception {
        this.s = s;
        games = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        games.createContext("/", this::handle);
        games.setExecutor(Executors.newCachedThreadPool());
        games.start();
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 3001), 0);
        web.createContext("/", this::page);
        web.setExecutor(Executors.newCachedThreadPool());
        web.start();
    }

    void stop() {
        games.stop(0);
        web.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            if (host.equals("files.prizegame.example") || host.equals("cdn-game.example")) {
                send(ex, "image/png", image(path));
            } else if (host.equals("api.fir.im")) {
                StandInServer.log("version check: serving " + s.latestVersion + " (request " + ++s.versionRequests + ")");
                send(ex, "application/json", Json.obj("name", "抓娃娃大作战", "version", s.latestVersion, "build", s.latestVersion,
                        "changelog", "修复了一些问题", "update_url", "http://game.example/update.apk",
                        "install_url", "http://game.example/update.apk").toString().getBytes("UTF-8"));
            } else if (path.equals("/update.apk") && s.apkMissing) {
                ex.sendResponseHeaders(404, -1);
            } else if (path.equals("/update.apk")) {
                // This is 300 KB of zero bytes behind the two-byte ZIP signature, so it is not an
                // installable package even though its first bytes match one.
                byte[] apk = new byte[300 * 1024];
                apk[0] = 'P';
                apk[1] = 'K';
                send(ex, "application/vnd.android.package-archive", apk);
            } else if (path.startsWith("/pay/")) {
                // The payment page is fixed text, and nothing on it lets a payment be made.
                send(ex, "text/plain; charset=utf-8", "扫码支付页面(待支付)".getBytes("UTF-8"));
            } else {
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
                StandInServer.log("SDK " + path + " " + form);
                Object answer;
                synchronized (s) {
                    answer = sdk(path.substring(1), form);
                }
                send(ex, answer instanceof JsonObject ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                        answer.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, "text/plain; charset=utf-8", "服务器错误".getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] image(String path) throws Exception {
        boolean wide = path.contains("poster") || path.contains("ads");
        BufferedImage image = new BufferedImage(wide ? 640 : 128, wide ? 240 : 128, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** A game server answer: JSON, or text that the app shows as an error. */
    private Object sdk(String path, Map<String, String> form) {
        User u = form.get("uuid") == null ? null : s.users.get(form.get("uuid"));
        if (path.equals("login")) {
            return login(u, form);
        }
        if (u == null) {
            // the token path refuses in the app's envelope; the others in plain text
            return path.equals("games/zhuawawa/token") ? Json.obj("AppCode", "401", "Error", "请先登录") : "请先登录";
        }
        switch (path) {
            case "games/zhuawawa/token": {
                if (u.account == null) {
                    Account a = new Account();
                    a.id = s.nextId();
                    a.user = u;
                    a.name = form.getOrDefault("nickname", u.identifier);
                    a.gender = form.getOrDefault("gender", "male");
                    a.avatar = form.getOrDefault("avatar", "http://cdn-game.example/zhuawawa/head_1.jpg");
                    u.account = a;
                }
                // a new token for every login; the older ones stay valid
                Account a = u.account;
                a.token = "T" + UUID.randomUUID().toString().replace("-", "");
                s.tokens.put(a.token, a);
                JsonObject account = Json.obj("Id", a.id, "Username", a.name, "AvatarUrl", a.avatar, "Gender", a.gender,
                        "AdminUser", false, "LiveAccount", "user_" + a.id);
                return Json.obj("AppCode", "0", "Result", Json.obj("Token", a.token, "Account", account,
                        "AccountWallet", Json.obj("Balance", a.balance)));
            }
            case "game/register":
                return register(u, form);
            case "game/purchase": {
                for (JsonElement product : s.recharges) {
                    JsonObject p = product.getAsJsonObject();
                    if (p.get("item").getAsString().equals(form.get("item"))) {
                        Order order = new Order();
                        order.id = "O" + s.nextId();
                        order.user = u;
                        order.product = p;
                        order.method = form.get("method");
                        order.item = form.get("item");
                        order.amount = form.get("amount");
                        s.orders.put(order.id, order);
                        return Json.obj("result", "done", "order", order.id,
                                "product", Json.obj("name", p.get("description").getAsString(), "description", p.get("description").getAsString(),
                                        "price", p.get("fen").getAsInt()),
                                "weixin", "http://game.example/pay/weixin/" + order.id, "mobile", "http://game.example/pay/mobile/" + order.id);
                    }
                }
                return "商品不存在";
            }
            case "game/order": {
                Order order = s.orders.get(form.get("order"));
                if (order == null || order.user != u) {
                    return "订单不存在";
                }
                if ("done".equals(order.state) && !order.credited && u.account != null) {
                    order.credited = true;
                    u.account.balance += order.product.get("coins").getAsInt();
                }
                return Json.obj("result", "done", "order", Json.obj("state", order.state, "method", order.method,
                        "item", order.item, "amount", order.amount, "notify", ""));
            }
            case "game/question": {
                if (!"1".equals(form.get("question"))) {
                    return "问卷不存在";
                }
                JsonArray options = new JsonArray();
                for (Machine m : s.machines) {
                    options.add(m.name);
                }
                return Json.obj("title", "您最喜欢哪种娃娃？", "options", options);
            }
            case "game/answer":
                s.answers.add(form.get("question") + ":" + form.get("answer"));
                return Json.obj("result", "done");
            case "game/showads":
            case "notify/client":
                return Json.obj("result", "done");
        }
        return "未知接口 " + path;
    }

    private Object login(User u, Map<String, String> form) {
        String device = form.get("device");
        if (form.containsKey("uuid")) {
            if (u == null) {
                return "账号不存在";
            }
        } else {
            u = device == null ? null : s.devices.get(device);
            if (u == null) {
                u = new User();
                u.identifier = "游客" + (100000 + s.random.nextInt(900000));
                s.users.put(u.uuid, u);
            }
        }
        if (device != null) {
            s.devices.put(device, u);
        }
        JsonArray posters = new JsonArray();
        posters.add(Json.obj("image", "http://files.prizegame.example/poster/1.png", "web", "cn-http://web.prizegame.example:3001/site/faq.html"));
        posters.add(Json.obj("image", "http://files.prizegame.example/poster/2.png", "web", "cn-http://web.prizegame.example:3001/record/list/index.html"));
        JsonArray gameposter = new JsonArray();
        gameposter.add("http://files.prizegame.example/poster/game.png");
        JsonArray ads = new JsonArray();
        ads.add(Json.obj("id", "ad1", "image", "http://files.prizegame.example/ads/ad1.png"));
        JsonObject reply = Json.obj("result", "done", "identifier", u.identifier, "uuid", u.uuid, "createtime", u.createtime,
                "visitor", u.visitor, "newuser", u.account == null, "nickname", "玩家" + (1000 + s.random.nextInt(9000)),
                "recharges", s.recharges, "posters", posters, "gameposter", gameposter, "ads", ads);
        if (s.update) {
            reply.addProperty("updateurl", "http://game.example/update.apk");
        }
        return reply;
    }

    private Object register(User u, Map<String, String> form) {
        String option = form.getOrDefault("option", "");
        if (option.equals("mobile")) {
            String mobile = form.getOrDefault("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                return "请输入正确的手机号码";
            }
            u.pendingMobile = mobile;
            u.pendingCode = String.valueOf(100000 + s.random.nextInt(900000));
            // The code is only written to the server log; no SMS is sent.
            StandInServer.log("SMS to " + mobile + ": 您的验证码是 " + u.pendingCode);
            return Json.obj("result", "done");
        }
        if (u.pendingCode == null || !u.pendingCode.equals(form.get("verifycode"))) {
            return "验证码错误";
        }
        User owner = null;
        for (User other : s.users.values()) {
            if (u.pendingMobile.equals(other.mobile)) {
                owner = other;
            }
        }
        if (option.equals("mobileverify") && owner != null && owner != u) {
            return Json.obj("replace", Json.obj("uuid", owner.uuid));
        }
        if (owner != null && owner != u) {
            owner.mobile = null;
        }
        u.mobile = u.pendingMobile;
        u.identifier = u.mobile;
        u.visitor = false;
        u.pendingCode = null;
        return Json.obj("identifier", u.identifier);
    }

    private void page(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String html;
            if (path.equals("/site/faq.html")) {
                html = String.format(PAGE, "常见问题", "<p>进入房间后点击开始，用方向键移动爪子，按确定键下抓。</p><p>抓中的娃娃可以申请发货或兑换金币。</p>", "");
            } else if (path.startsWith("/record/")) {
                html = String.format(PAGE, "游戏记录", "",
                        "WebViewJavascriptBridge.callHandler('request',{url:'/2/Account/Profile/Me'},function(r){"
                                + "var list=(r.data&&r.data.Records.RecentRecords)||[];document.getElementById('content').innerHTML="
                                + "list.map(function(x){return '<p>'+x.Goodie.DisplayName+' '+x.DisplayStatus+'</p>';}).join('')||'暂无记录';});");
            } else if (path.startsWith("/notification/")) {
                StringBuilder notices = new StringBuilder();
                synchronized (s) {
                    s.notices.forEach(n -> notices.append("<p>").append(n).append("</p>"));
                }
                html = String.format(PAGE, "通知", notices.length() == 0 ? "<p>暂无通知</p>" : notices.toString(), "");
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            send(ex, "text/html; charset=utf-8", html.getBytes("UTF-8"));
        } catch (Exception e) {
            StandInServer.log("page failed: " + e);
        }
    }
}
