/*
 * Stand-in for the app's sign-in and billing backend: it keeps the registered users (in memory, for
 * the life of the server), answers logins and password changes against them, lists the VIP products
 * and the sales activity from data/account/, takes feedback forms and their pictures, counts
 * AI-drawing uses, and shows an order page that is never paid. No endpoint ever makes a user VIP.
 * The SMS-code service is a stand-in too: it sends no code and says so.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {
    /** username -> user record (id, username, password hash, nickName, loginType, isVip). */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Uploaded pictures (feedback screenshots) by id. */
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    /** userId -> AI-drawing uses left. */
    private final Map<String, Integer> remainCounts = new LinkedHashMap<>();
    /** The feedback forms received (api/saveContact). */
    final List<Map<String, String>> feedback = new ArrayList<>();
    private int nextId = 1;

    private AccountApi() {
    }

    static void register(StandInServer server) {
        AccountApi api = new AccountApi();
        server.on("api/doRegister", (p, b) -> api.register(p));
        server.on("api/dologin", (p, b) -> api.login(p));
        server.on("api/updatePsw", (p, b) -> api.updatePassword(p));
        server.on("api/updateVip", (p, b) -> api.updateVip(p));
        server.on("api/queryVipPriceByKey", (p, b) -> answer(200, "ok", JsonParser.parseString(AppApi.read("account/vip_prices.json"))));
        server.on("api/vip/queryActivityConfig", (p, b) -> {
            JsonObject o = JsonParser.parseString(AppApi.read("account/activity.json")).getAsJsonObject();
            o.addProperty("code", 200);
            o.addProperty("msg", "ok");
            return StandInServer.Response.json(o.toString());
        });
        server.on("api/saveContact", (p, b) -> api.saveContact(p));
        server.on("featureUse/getUserCount", (p, b) -> api.useCount(p, 0));
        server.on("featureUse/useCount", (p, b) -> api.useCount(p, -1));
        server.on("featureUse/useCountBack", (p, b) -> api.useCount(p, 1));
        server.on("sms/sendcode.action", (p, b) -> StandInServer.Response.json(
                "{\"code\":503,\"msg\":\"短信服务不可用，未发送验证码\",\"desc\":\"\",\"obj\":\"\"}"));
        server.on("m/orderApi/view", (p, b) -> orderPage(p));
        server.on("upload/image", (p, b) -> new StandInServer.Response(200, "text/plain; charset=utf-8", api.storeImage(server, p.get("name"), b).getBytes(StandardCharsets.UTF_8)));
        server.on("upload/files", (p, b) -> api.image(p.get("id")));
    }

    private static StandInServer.Response answer(int code, String msg, JsonElement obj) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (obj != null) {
            o.add("obj", obj);
        }
        return StandInServer.Response.json(o.toString());
    }

    /** The user as the app sees it: no password. */
    private static JsonObject visible(JsonObject user) {
        JsonObject o = user.deepCopy();
        o.remove("password");
        return o;
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    private synchronized StandInServer.Response register(Map<String, String> p) {
        String username = p.get("username");
        if (blank(username) || blank(p.get("pwd"))) {
            return answer(0, "账号或密码不能为空", null);
        }
        if (users.containsKey(username)) {
            return answer(1, "账号已存在", null);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(nextId++));
        user.addProperty("username", username);
        user.addProperty("password", p.get("pwd"));
        user.addProperty("nickName", blank(p.get("nickName")) ? username : p.get("nickName"));
        user.addProperty("loginType", blank(p.get("loginType")) ? "1" : p.get("loginType"));
        user.addProperty("isVip", 0);
        users.put(username, user);
        return answer(200, "注册成功", visible(user));
    }

    private synchronized StandInServer.Response login(Map<String, String> p) {
        JsonObject user = users.get(p.get("username"));
        if (user == null) {
            return answer(0, "账号不存在", null);
        }
        if (!user.get("password").getAsString().equals(p.get("pwd"))) {
            return answer(0, "密码错误", null);
        }
        return answer(200, "登录成功", visible(user));
    }

    private synchronized StandInServer.Response updatePassword(Map<String, String> p) {
        JsonObject user = users.get(p.get("username"));
        if (user == null) {
            return answer(0, "账号不存在", null);
        }
        if (!user.get("password").getAsString().equals(p.get("oldPsw"))) {
            return answer(0, "当前密码错误", null);
        }
        if (blank(p.get("newPsw"))) {
            return answer(0, "新密码不能为空", null);
        }
        user.addProperty("password", p.get("newPsw"));
        return answer(200, "密码修改成功", visible(user));
    }

    /** An order's VIP is granted only once the billing service reports it paid, which this one never does. */
    private synchronized StandInServer.Response updateVip(Map<String, String> p) {
        JsonObject user = users.get(p.get("username"));
        if (user == null || !user.get("password").getAsString().equals(p.get("psw"))) {
            return answer(0, "账号或密码错误", null);
        }
        return answer(0, "订单未支付", null);
    }

    private synchronized StandInServer.Response saveContact(Map<String, String> p) {
        if (blank(p.get("content")) || blank(p.get("contact"))) {
            return answer(0, "反馈内容和联系方式不能为空", null);
        }
        feedback.add(new LinkedHashMap<>(p));
        return answer(200, "提交成功", null);
    }

    /** change 0 reads the uses left, -1 spends one (refused at none), +1 gives one back. */
    private synchronized StandInServer.Response useCount(Map<String, String> p, int change) throws java.io.IOException {
        String userId = p.get("userId");
        if (blank(userId)) {
            return answer(0, "未登录", null);
        }
        int free = JsonParser.parseString(AppApi.read("account/feature_use.json")).getAsJsonObject().get("freeCount").getAsInt();
        int remain = remainCounts.getOrDefault(userId, free);
        if (change < 0 && remain <= 0) {
            return StandInServer.Response.json("{\"code\":0,\"msg\":\"次数已用完\"}");
        }
        remain += change;
        remainCounts.put(userId, remain);
        JsonObject count = new JsonObject();
        count.addProperty("freeCount", free);
        count.addProperty("remainCount", remain);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "ok");
        o.add("object", count);
        return StandInServer.Response.json(o.toString());
    }

    private synchronized String storeImage(StandInServer server, String name, byte[] body) {
        String id = images.size() + 1 + "_" + (blank(name) ? "image" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        images.put(id, body);
        return server.url() + "upload/files?id=" + id;
    }

    private synchronized StandInServer.Response image(String id) {
        byte[] data = id == null ? null : images.get(id);
        if (data == null) {
            return new StandInServer.Response(404, "text/plain", new byte[0]);
        }
        return new StandInServer.Response(200, "application/octet-stream", data);
    }

    /** The H5 order page: shows the order and that it is unpaid, since no payment service is here. */
    private static StandInServer.Response orderPage(Map<String, String> p) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>确认订单</title></head><body>"
                + "<h3>" + escape(p.get("name")) + "</h3><p>金额：" + escape(p.get("amount")) + " 元</p>"
                + "<p>订单号：" + escape(p.get("code")) + "</p><p>状态：未支付（此处没有支付服务）</p></body></html>";
        return new StandInServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
