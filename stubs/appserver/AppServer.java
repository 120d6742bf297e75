/*
 * Stand-in for the app server, which can't be had here: a small in-memory replacement
 * speaking the app's JSON protocol on 127.0.0.1 only, for tests and local runs.
 * Every API call is POST <base><path> with a JSON body and answers HTTP 200 with
 * {"isSuccess": bool, "msg": text, "data": object|null}; the user's token comes in the
 * "token" header. SMS codes are printed to stdout instead of being sent.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {
    /** Wrong input: answered as isSuccess false with this message. */
    static class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Bad(String msg) {
            super(msg);
        }
    }

    private static final class User {
        String id, phone, nick, memberId, password;
        JSONObject bazi;
    }

    private static final long CODE_TTL_MS = 5 * 60 * 1000L;
    private static final Object NOT_FOUND = new Object();
    private static final String[] IMAGE_FIELDS = {"imageIndex", "logoIndex", "lableIndex"};

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    // state, guarded by this
    private final Map<String, String> codes = new HashMap<>();      // phone -> pending code
    private final Map<String, Long> codeExpiry = new HashMap<>();   // phone -> expiry millis
    private final Map<String, String> lastCodes = new HashMap<>();  // phone -> last code sent
    private final Map<String, User> users = new HashMap<>();        // phone -> user
    private final Map<String, User> tokens = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private int nextUser = 10001;
    // newest release offered: code, name, memo, forced, apk
    private volatile Object[] release;

    public AppServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    public void setRelease(int versionCode, String versionName, String memo, boolean forced, File apk) {
        release = new Object[] {versionCode, versionName, memo, forced, apk};
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public static void main(String[] args) throws Exception {
        AppServer s = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        String code = System.getProperty("release.code");
        if (code != null) {
            String apk = System.getProperty("release.apk");
            s.setRelease(Integer.parseInt(code), System.getProperty("release.name", code),
                    System.getProperty("release.memo", ""), Boolean.getBoolean("release.forced"),
                    apk == null ? null : new File(apk));
        }
        s.start();
        System.out.println(s.getBaseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.equals("download/update.apk")) {
                Object[] r = release;
                File apk = r == null ? null : (File) r[4];
                // Downloads answer 404 until setRelease names an apk file that exists.
                if (apk == null || !apk.isFile()) send(ex, 404, "text/plain", "Not Found".getBytes());
                else send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
                return;
            }
            if (path.matches("images/[\\w-]+\\.png")) {
                InputStream in = AppServer.class.getResourceAsStream(path);
                if (in == null) send(ex, 404, "text/plain", "Not Found".getBytes());
                else send(ex, 200, "image/png", readAll(in));
                return;
            }
            Object res = call(path, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8),
                    ex.getRequestHeaders().getFirst("token"));
            if (res == NOT_FOUND) send(ex, 404, "text/plain", "Not Found".getBytes());
            else send(ex, 200, "application/json;charset=utf-8", JSON.toJSONBytes(res, SerializerFeature.WriteMapNullValue));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Internal Error".getBytes());
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    static byte[] resource(String name) {
        try {
            return readAll(AppServer.class.getResourceAsStream(name));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing resource appserver/" + name, e);
        }
    }

    private Object call(String path, String text, String token) {
        JSONObject b;
        try {
            Object o = text.trim().isEmpty() ? new JSONObject() : JSON.parse(text);
            if (!(o instanceof JSONObject)) return result(false, "请求数据格式错误", null);
            b = (JSONObject) o;
        } catch (RuntimeException e) {
            return result(false, "请求数据格式错误", null);
        }
        try {
            Object data;
            // All API handlers run under this lock, so the maps and counters are changed by one
            // request at a time.
            synchronized (this) {
                data = api(path, b, token);
            }
            return data == NOT_FOUND ? data : result(true, "成功", data);
        } catch (Bad e) {
            return result(false, e.getMessage(), null);
        } catch (RuntimeException e) { // a field of the wrong type
            System.err.println(path + ": " + e);
            return result(false, "参数格式错误", null);
        }
    }

    private static JSONObject result(boolean ok, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("isSuccess", ok);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    // ---- API ----

    private Object api(String path, JSONObject b, String token) {
        switch (path) {
            case "app/checkUpdate": {
                Integer current = b.getInteger("versionCode");
                if (current == null) throw new Bad("缺少版本号");
                Object[] r = release;
                JSONObject d = new JSONObject(true);
                // A release is offered only when its version code is above the one sent. Otherwise
                // both update flags are 0.
                if (r != null && (Integer) r[0] > current) {
                    d.put("codeApp", String.valueOf(r[0]));
                    d.put("verApp", String.valueOf(r[0]));
                    d.put("verName", r[1]);
                    d.put("nameApp", "OrangeFun");
                    d.put("memoApp", r[2]);
                    d.put("iosFlagUpdate", "1");
                    d.put("flagUpdate", (Boolean) r[3] ? "1" : "0");
                    d.put("urlApp", getBaseUrl() + "download/update.apk");
                } else {
                    d.put("iosFlagUpdate", "0");
                    d.put("flagUpdate", "0");
                }
                return d;
            }
            case "almanac/query":
                return Almanac.query(b.getString("solarDate"));
            case "luck/daily":
                return Readings.daily(need(b, "month", "请输入出生月份"), need(b, "day", "请输入出生日期"), LocalDate.now());
            case "product/home": {
                JSONObject home = JSON.parseObject(new String(resource("products.json"), StandardCharsets.UTF_8), Feature.OrderedField);
                for (Object o : home.getJSONArray("productList")) {
                    JSONObject p = (JSONObject) o;
                    for (String f : IMAGE_FIELDS) {
                        String v = p.getString(f);
                        if (v != null && !v.isEmpty() && !v.startsWith("http")) p.put(f, getBaseUrl() + v);
                    }
                }
                return home;
            }
            case "sms/send": {
                String phone = phone(b);
                // Each send replaces the pending code and restarts its five-minute expiry.
                // lastCodes keeps the code even after use, and it is what lastSmsCode returns.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                codeExpiry.put(phone, System.currentTimeMillis() + CODE_TTL_MS);
                lastCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return null;
            }
            case "user/verifyLogin": {
                String phone = phone(b);
                checkCode(phone, need(b, "verifyCode", "请输入验证码"));
                codes.remove(phone);
                User u = users.get(phone);
                return login(u != null ? u : newUser(phone));
            }
            case "user/passwordLogin": {
                User u = users.get(phone(b));
                String pw = need(b, "password", "请输入密码");
                if (u == null) throw new Bad("该手机号未注册");
                if (u.password == null) throw new Bad("该账号未设置密码，请使用验证码登录");
                if (!u.password.equals(pw)) throw new Bad("密码错误");
                return login(u);
            }
            case "user/register": {
                String phone = phone(b);
                checkCode(phone, need(b, "verifyCode", "请输入验证码"));
                User u = users.get(phone);
                if (u != null && u.password != null) throw new Bad("该手机号已注册");
                String pw = password(b, "password");
                codes.remove(phone);
                if (u == null) u = newUser(phone);
                u.password = pw;
                return login(u);
            }
            case "user/resetPassword": {
                String phone = phone(b);
                checkCode(phone, need(b, "verifyCode", "请输入验证码"));
                User u = users.get(phone);
                if (u == null) throw new Bad("该手机号未注册");
                u.password = password(b, "password");
                codes.remove(phone);
                return null;
            }
            case "user/modifyPassword": {
                User u = user(token);
                String old = need(b, "oldPassword", "请输入原密码");
                if (!old.equals(u.password)) throw new Bad("原密码错误");
                u.password = password(b, "newPassword");
                return null;
            }
            case "user/bindBazi": {
                User u = user(token);
                JSONObject bazi = new JSONObject(true);
                bazi.put("name", need(b, "name", "请输入姓名"));
                bazi.put("sex", need(b, "sex", "请选择性别"));
                bazi.put("birthTime", need(b, "birthTime", "请选择出生时间"));
                u.bazi = bazi;
                return null;
            }
            case "divination/explain":
                return Readings.explain(b.getInteger("type"), b.getJSONArray("lines"));
            case "feedback/send":
                feedbacks.add(need(b, "content", "请输入反馈内容"));
                return null;
            default:
                return NOT_FOUND;
        }
    }

    private static String need(JSONObject b, String key, String msg) {
        String v = b.getString(key);
        if (v == null || v.trim().isEmpty()) throw new Bad(msg);
        return v.trim();
    }

    private static String phone(JSONObject b) {
        String p = need(b, "userLogin", "请输入手机号");
        if (!p.matches("1\\d{10}")) throw new Bad("手机号格式不正确");
        return p;
    }

    private static String password(JSONObject b, String key) {
        String p = need(b, key, "请输入新密码");
        if (p.length() < 8) throw new Bad("密码长度不能少于8位");
        return p;
    }

    private void checkCode(String phone, String code) {
        String sent = codes.get(phone);
        // lastCodes tells a code that was already used or expired apart from one that was never
        // requested.
        if (sent == null) throw new Bad(lastCodes.containsKey(phone) ? "验证码已失效，请重新获取" : "请先获取验证码");
        if (System.currentTimeMillis() > codeExpiry.get(phone)) {
            codes.remove(phone);
            throw new Bad("验证码已过期");
        }
        if (!sent.equals(code)) throw new Bad("验证码错误");
    }

    private User user(String token) {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Bad("请先登录");
        return u;
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.phone = phone;
        u.nick = "橙友" + phone.substring(7);
        // The first user gets id 10001 and member id M910001.
        u.memberId = "M" + (900000 + Integer.parseInt(u.id));
        users.put(phone, u);
        return u;
    }

    /** UserInfo with a new token (earlier tokens stay valid). */
    private JSONObject login(User u) {
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte x : t) token.append(String.format("%02x", x));
        tokens.put(token.toString(), u);
        JSONObject d = new JSONObject(true);
        d.put("oidUserNo", u.id);
        d.put("token", token.toString());
        d.put("userLogin", u.phone);
        d.put("nickName", u.nick);
        d.put("memberId", u.memberId);
        d.put("headImage", getBaseUrl() + "images/avatar.png");
        return d;
    }
}
