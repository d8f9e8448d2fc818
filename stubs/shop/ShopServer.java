/*
 * Stand-in for the paper shop's server, which can't be had here (it is not part of this project).
 * One server on the JDK's com.sun.net.httpserver answers for both of the app's hosts
 * (www.shop.example and www.paper-shop.example); all state is kept in memory. The app reaches it
 * through the JVM's proxy settings: http.proxyHost=127.0.0.1, http.proxyPort=PORT.
 * The SMS gateway is stood in for too: a code is "sent" by printing "SMS to MOBILE: CODE".
 *
 * Run alone: java stubs/shop/ShopServer.java PORT
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class ShopServer {

    private final HttpServer server;
    private final PrintStream out;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, String> names = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private int smsSent;

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public ShopServer(int port, PrintStream out) throws IOException {
        this.out = out;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json_sms", exchange -> answer(exchange, this::sms));
        server.createContext("/json_code", exchange -> answer(exchange, this::code));
        server.createContext("/json_name", exchange -> answer(exchange, this::name));
        server.createContext("/json_post", exchange -> answer(exchange, this::order));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A POST goes to the path's form; other methods answer 405 (paths with no form get HttpServer's 404). */
    private void answer(HttpExchange exchange, Function<Map<String, String>, String> form) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
            } else {
                String result;
                synchronized (this) {
                    result = form.apply(read(exchange.getRequestBody()));
                }
                byte[] body = result.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> read(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static boolean missing(Map<String, String> form, String... fields) {
        for (String field : fields) {
            if (form.getOrDefault(field, "").trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** A known name, "insert_name" for a verified mobile with no name, else a new code by SMS. */
    private String sms(Map<String, String> form) {
        if (missing(form, "mobile")) {
            return "error";
        }
        String mobile = form.get("mobile");
        if (names.containsKey(mobile)) {
            return names.get(mobile);
        }
        if (verified.contains(mobile)) {
            return "insert_name";
        }
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(mobile, code);
        out.println("SMS to " + mobile + ": " + code);
        return String.valueOf(++smsSent);
    }

    private String code(Map<String, String> form) {
        String mobile = form.get("mobile");
        if (missing(form, "mobile", "code") || !form.get("code").equals(codes.get(mobile))) {
            return "error";
        }
        codes.remove(mobile);
        verified.add(mobile);
        return "success";
    }

    private String name(Map<String, String> form) {
        if (missing(form, "mobile", "name") || !verified.contains(form.get("mobile"))) {
            return "error";
        }
        names.put(form.get("mobile"), form.get("name"));
        return "success";
    }

    private String order(Map<String, String> form) {
        if (missing(form, "f1", "f2", "f3", "f4", "id")) {
            return "error";
        }
        orders.add(form);
        out.println("Order " + orders.size() + ": product " + form.get("id") + ", count " + form.get("f3")
                + ", " + form.get("f1") + ", " + form.get("f2") + ", " + form.get("f4")
                + ", " + form.getOrDefault("f5", ""));
        return "success";
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer(Integer.parseInt(args[0]), System.out);
        System.out.println("Shop server stand-in on 127.0.0.1:" + server.port());
    }
}
