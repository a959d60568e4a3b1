/*
 * Stand-in for the app's OTP backend, which can't be had here. It listens on
 * localhost only and implements the methods the app calls (RegisterOTP, Confirm,
 * ChangeStatus, CheckStatus, Detail, GetConfigForClient). It also stands in for
 * the SMS gateway: confirmation codes are printed to stdout instead of texted.
 * Run: java -Dotp.port=8080 stubs/otpserver/OtpServer.java
 */
package otpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;

public class OtpServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final String hotline = System.getProperty("otp.hotline", "19001234");
    private final String key = System.getProperty("otp.key", "TRIPLE_DES_KEY_PLACEHOLDER");
    private final long period = Long.parseLong(System.getProperty("otp.period", "30"));
    private final Map<String, String> phones = new ConcurrentHashMap<String, String>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> secrets = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> statuses = new ConcurrentHashMap<String, String>();

    private OtpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
    }

    public static OtpServer start(int port) throws IOException {
        OtpServer s = new OtpServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    public String lastCode(String username) {
        return codes.get(username);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("otp.port", "8080"));
        OtpServer s = start(port);
        System.out.println("OTP backend stand-in listening on http://localhost:" + s.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (method.equals("ping")) {
                send(ex, "text/plain; charset=UTF-8", "pong");
                return;
            }
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
            p.putAll(parse(body.hasNext() ? body.next() : ""));
            send(ex, "application/json; charset=UTF-8", dispatch(method, p));
        } catch (Exception e) {
            send(ex, "application/json; charset=UTF-8", reply(1, "Lỗi máy chủ: " + e, "\"\""));
        } finally {
            ex.close();
        }
    }

    private String dispatch(String method, Map<String, String> p) throws Exception {
        String user = param(p, "username");
        if (method.equals("GetConfigForClient")) {
            return reply(0, "Thành công", quote(hotline));
        } else if (method.equals("RegisterOTP")) {
            String phone = param(p, "phone");
            if (user.isEmpty() || phone.isEmpty()) {
                return reply(1, "Thiếu tên tài khoản hoặc số điện thoại", "\"\"");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            phones.put(user, phone);
            codes.put(user, code);
            System.out.println("SMS to " + phone + ": confirmation code for " + user + " is " + code);
            return reply(0, "Mã xác nhận đã được gửi tới " + phone, "\"\"");
        } else if (method.equals("Confirm")) {
            String expected = codes.get(user);
            if (expected == null) {
                return reply(1, "Tài khoản chưa đăng ký", "\"\"");
            }
            if (!expected.equals(param(p, "code"))) {
                return reply(1, "Mã xác nhận không đúng", "\"\"");
            }
            synchronized (this) {
                if (!secrets.containsKey(user)) {
                    byte[] secret = new byte[20];
                    RANDOM.nextBytes(secret);
                    secrets.put(user, secret);
                    statuses.put(user, "0");
                }
            }
            return reply(0, "Xác nhận thành công", "\"\"");
        }
        boolean known = secrets.containsKey(user);
        if (method.equals("ChangeStatus")) {
            String status = param(p, "status");
            if (!status.equals("0") && !status.equals("1")) {
                return reply(1, "Trạng thái không hợp lệ", "\"\"");
            }
            if (!known) {
                return reply(1, "Tài khoản không tồn tại", "\"\"");
            }
            statuses.put(user, status);
            return reply(0, status.equals("1") ? "Đã bật OTP" : "Đã tắt OTP", "\"\"");
        } else if (method.equals("CheckStatus")) {
            if (!known) {
                return reply(1, "Tài khoản không tồn tại", "\"\"");
            }
            return reply(0, "Thành công", "{\"status\":" + quote(statuses.get(user)) + "}");
        } else if (method.equals("Detail")) {
            if (!known) {
                return reply(1, "Tài khoản không tồn tại", "\"\"");
            }
            if (!"1".equals(statuses.get(user))) {
                return reply(1, "Tài khoản chưa bật OTP", "\"\"");
            }
            long now = System.currentTimeMillis() / 1000L;
            String json = "{\"OTP\":\"" + totp(secrets.get(user), now / period) + "\",\"timeleft\":"
                    + (period - now % period) + "}";
            return reply(0, "Thành công", quote(encrypt(json)));
        }
        return reply(1, "Phương thức không được hỗ trợ: " + method, "\"\"");
    }

    static String totp(byte[] secret, long counter) throws Exception {
        byte[] msg = java.nio.ByteBuffer.allocate(8).putLong(counter).array();
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        byte[] h = mac.doFinal(msg);
        int off = h[h.length - 1] & 0x0f;
        int bin = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16) | ((h[off + 2] & 0xff) << 8) | (h[off + 3] & 0xff);
        return String.format("%06d", bin % 1000000);
    }

    private String encrypt(String plain) throws Exception {
        SecretKeyFactory f = SecretKeyFactory.getInstance("DESede");
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, f.generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes("UTF-8")));
    }

    private static String reply(int error, String message, String data) {
        return "{\"error\": " + error + ", \"message\": " + quote(message) + ", \"data\": " + data + "}";
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\').append(ch);
            } else if (ch < 0x20) {
                b.append(String.format("\\u%04x", (int) ch));
            } else {
                b.append(ch);
            }
        }
        return b.append('"').toString();
    }

    private static String param(Map<String, String> p, String name) {
        return p.get(name) == null ? "" : p.get(name).trim();
    }

    private static Map<String, String> parse(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
