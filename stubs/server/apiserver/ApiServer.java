// Stand-in for the company's API server (which cannot be had): a small working server on 127.0.0.1
// holding the users, sites and versions of stubs/server/data.tsv; it checks passwords, hands out
// tokens and keeps changes in memory. Run: java stubs/server/apiserver/ApiServer.java [port]
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    public final Map<String, String[]> versions = new ConcurrentHashMap<>();
    public final Map<String, String[]> sites = new ConcurrentHashMap<>();
    public final Map<String, String[]> users = new ConcurrentHashMap<>();
    public final Map<String, String[]> bills = new ConcurrentHashMap<>();
    public final Map<String, String[]> appKeys = new ConcurrentHashMap<>();
    public final Map<String, List<byte[]>> uploads = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ApiServer(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("version")) versions.put(f[1], f);
            if (f[0].equals("site")) sites.put(f[1], f);
            if (f[0].equals("user")) users.put(f[1], f);
            if (f[0].equals("bill")) bills.put(f[1], f);
            if (f[0].equals("appKey")) appKeys.put(f[1], f);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/server/data.tsv");
        System.out.println("API server on http://127.0.0.1:" + s.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Object reply;
        try {
            reply = route(exchange.getRequestURI().getPath(), p, base);
        } catch (IllegalArgumentException e) {
            reply = map("success", false, "code", 400, "msg", e.getMessage());
        }
        byte[] body = json(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String path, Map<String, String> p, String base) {
        switch (path) {
            case "/app/version": {
                String[] v = versions.get(p.getOrDefault("appName", ""));
                if (v == null) throw new IllegalArgumentException("未知应用");
                return ok(map("lastVersion", Integer.parseInt(v[2]), "minVersion", Integer.parseInt(v[3]),
                        "updateUrl", base + "app/download/" + v[1], "updateContext", v[4]));
            }
            case "/user/check": {
                String[] u = checkPassword(p);
                return ok(map("code", u[3].isEmpty() ? 108 : 200, "sites", sitesOf(u), "bigCorpUrl", base + "corp/"));
            }
            case "/user/login": {
                String[] u = checkPassword(p);
                String token = UUID.randomUUID().toString();
                tokens.put(token, u[1]);
                return ok(map("appToken", token, "sites", sitesOf(u), "user", map("account", u[1], "mobile", u[3]),
                        "misBusiCenterUrl", base + "web/home", "misDomainApp", base + "web"));
            }
            case "/user/bindPhone": {
                String[] u = userOf(p.get("unionId"));
                if (p.getOrDefault("mobile", "").isEmpty()) throw new IllegalArgumentException("请输入手机号");
                u[3] = p.get("mobile");
                return ok(map("isActive", 1));
            }
            case "/user/setPassword":
                return setPassword(userOf(p.get("unionId")), p.get("password"));
            case "/user/resetPassword": {
                String[] u = users.get(p.getOrDefault("userName", ""));
                if (u == null || u[3].isEmpty() || !u[3].equals(p.get("mobile"))) throw new IllegalArgumentException("账号与手机号不符");
                return setPassword(u, p.get("password"));
            }
            case "/home/info":
                return ok(map("bill_pack_index_url", base + "web/billPack/" + loggedIn(p)[1]));
            case "/message/count":
                return ok(map("count", loggedIn(p)[6]));
            case "/bill/images": {
                List<Object> urls = new ArrayList<>();
                for (String image : billOf(p)[3].split(",")) urls.add(base + "files/" + image);
                return ok(urls);
            }
            case "/bill/prepareResult": {
                String[] b = billOf(p);
                return ok(map("billId", b[1], "result", b[4]));
            }
            case "/expense/uploadImages": {
                loggedIn(p);
                if (!appKeys.containsKey(p.getOrDefault("appKey", ""))) throw new IllegalArgumentException("未知应用");
                List<byte[]> images = new ArrayList<>();
                for (String data : p.get("imageData").split(",")) images.add(Base64.getDecoder().decode(data));
                uploads.put(p.get("reimbursementId"), images);
                return ok(map("count", images.size()));
            }
            default:
                return null;
        }
    }

    private String[] loggedIn(Map<String, String> p) {
        String account = tokens.get(p.getOrDefault("token", ""));
        if (account == null) throw new IllegalArgumentException("请先登录");
        return users.get(account);
    }

    private String[] billOf(Map<String, String> p) {
        String[] b = bills.get(p.getOrDefault("billId", ""));
        if (b == null || !b[2].equals(loggedIn(p)[1])) throw new IllegalArgumentException("单据不存在");
        return b;
    }

    private String[] userOf(String unionId) {
        for (String[] u : users.values()) if (u[4].equals(unionId)) return u;
        throw new IllegalArgumentException("用户不存在");
    }

    private Object setPassword(String[] u, String password) {
        if (password == null || password.isEmpty()) throw new IllegalArgumentException("请输入新密码");
        u[2] = password;
        return ok(map());
    }

    private String[] checkPassword(Map<String, String> p) {
        String[] u = users.get(p.getOrDefault("userName", ""));
        if (u == null || !u[2].equals(p.get("password"))) throw new IllegalArgumentException("用户名或密码错误");
        return u;
    }

    private List<Object> sitesOf(String[] u) {
        String[] s = sites.get(u[5]);
        return Arrays.asList((Object) map("id", s[1], "name", s[2], "unionId", u[4]));
    }

    private static Map<String, Object> ok(Object info) {
        return map("success", true, "code", 200, "msg", "success", "info", info);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            List<String> parts = new ArrayList<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) parts.add(json(e.getKey()) + ":" + json(e.getValue()));
            return "{" + String.join(",", parts) + "}";
        }
        if (o instanceof List) {
            List<String> parts = new ArrayList<>();
            for (Object e : (List<?>) o) parts.add(json(e));
            return "[" + String.join(",", parts) + "]";
        }
        return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
