/*
 * answer splits each POST body on & and = and URL-decodes it into a map, passes that to init or
 * realName, and sends back their JSON with status 200. init reports a switch as 1 only when its
 * trimmed setting is exactly "1" and as 0 otherwise. realName checks the name, the ID format, the
 * birth date through TimeUtil and then the check digit, in that order.
 */
package sdkserver;

import com.dranodex.clsdk.utils.TimeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

/**
 * Stand-in for the SDK's own server, which is not to be had here: a small HTTP server on
 * 127.0.0.1 answering the SDK's two form POSTs, /api/index/init with the switches in its settings
 * and /api/index/real_name with a real check of the name and the ID number (GB 11643).
 * Start: java -cp target/classes sdkserver.SdkServer PORT [SETTINGS_FILE]
 */
public class SdkServer {
    static final String[] SWITCHES = {"real_name", "anti_addiction", "holiday", "real_name_use_api"};

    private final HttpServer server;
    private final Properties settings;

    public SdkServer(int port, Properties settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/index/init", exchange -> answer(exchange, this::init));
        server.createContext("/api/index/real_name", exchange -> answer(exchange, SdkServer::realName));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "stubs/sdkserver/server.properties")) {
            settings.load(in);
        }
        new SdkServer(Integer.parseInt(args[0]), settings);
        System.out.println("SDK server stand-in on http://127.0.0.1:" + args[0] + " with " + settings);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String init(Map<String, String> form) {
        if (isEmpty(form.get("package_name"))) {
            return json(1, "缺少package_name", null);
        }
        StringBuilder data = new StringBuilder();
        for (String key : SWITCHES) {
            data.append(data.length() == 0 ? "{" : ",").append('"').append(key).append("\":")
                    .append("1".equals(settings.getProperty(key, "0").trim()) ? 1 : 0);
        }
        return json(0, "ok", data.append('}').toString());
    }

    private static String realName(Map<String, String> form) {
        if (isEmpty(form.get("name"))) {
            return json(1, "姓名不能为空", null);
        }
        String idCard = form.get("id_card");
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return json(1, "身份证号应为17位数字加1位校验码", null);
        }
        if (TimeUtil.getAgeFromIdCard(idCard) < 0) {
            return json(1, "身份证号出生日期无效", null);
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
            return json(1, "身份证号校验码错误", null);
        }
        return json(0, "ok", null);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String json(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private static void answer(HttpExchange exchange, Function<Map<String, String>, String> handler) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] reply = handler.apply(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
