// Stand-in for the servers the app calls, none of which can be had: the vendor's SiitAppConfig
// (office-portal.example, config.office-portal.example), its customer directory
// (appconfig.example), the OCR service (ocr-service.example:9999 and the fixed-IP OCR upload),
// WeChat's invoice API (api.weixin.qq.com, TLS), and the customer's own server whose URL the
// caller passes in (with the tax office's invoice check under it); and, as a plain stand-in for a
// device, the cabinet that ADD_CABINET checks (127.0.0.1:18081). One process, all on loopback:
// ports 80, 443, 9999, 18080 and 18081. Requests are told apart by path; state is kept in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** The customer server's port; tests pass http://127.0.0.1:18080/SiitApp as its URL. */
    public static final int PORT = 18080;
    public static final String CUSTOMER_URL = "http://127.0.0.1:" + PORT + "/SiitApp";
    /** The cabinet's port: a device on the user's network, which answers any request with 200. */
    public static final int CABINET_PORT = 18081;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /** The key the app's phone check encrypts with (WebActivity.checkPhone). */
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

    /**
     * Kept in the system properties so that it is one per JVM even when Robolectric loads this
     * class again in another sandbox: only JDK types go in it.
     */
    @SuppressWarnings("unchecked")
    static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("standin.state", k -> new ConcurrentHashMap<String, Object>());

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static synchronized void start() throws Exception {
        if (STATE.putIfAbsent("started", Boolean.TRUE) != null) {
            return;
        }
        List<HttpServer> up = new ArrayList<>();
        try {
            STATE.put("data", GSON.fromJson(Files.readString(Paths.get("stubs/server/data.json")), Map.class));
            for (int port : new int[]{80, 9999, PORT}) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                up.add(server);
                server.createContext("/", StandInServer::handle);
                server.start();
            }
            HttpServer cabinet = HttpServer.create(new InetSocketAddress("127.0.0.1", CABINET_PORT), 0);
            up.add(cabinet);
            cabinet.createContext("/", ex -> {
                ex.sendResponseHeaders(200, -1);
                ex.close();
            });
            cabinet.start();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/server/standin.p12")) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", StandInServer::handle);
            https.start();
        } catch (Exception e) {
            // A port taken (by another process) frees the ones bound, so that a later start can try again.
            up.forEach(server -> server.stop(0));
            STATE.remove("started");
            throw e;
        }
    }

    /** Serves a file, such as web/CUSTOMER.zip (a web package) or apk/PACKAGE-VERSIONCODE.apk. */
    public static void put(String path, byte[] content) {
        table("files").put(path, content);
    }

    /** The code of the last captcha the invoice check handed out, as a user reads it off the image. */
    public static String captcha() {
        return (String) STATE.get("captcha");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on 127.0.0.1 ports 80, 443, 9999 and " + PORT
                + "; customer server URL " + CUSTOMER_URL + "; cabinet 127.0.0.1:" + CABINET_PORT);
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            Req r = new Req(ex);
            try {
                route(r);
            } catch (Exception e) {
                r.send(500, "text/plain;charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void route(Req r) throws Exception {
        String p = r.path;
        String tail = p.substring(Math.max(0, p.lastIndexOf('/', p.lastIndexOf('/') - 1)));
        switch (tail) {
            case "/update/checkAppUpdate.do":
                AppConfig.checkAppUpdate(r);
                break;
            case "/update/queryUpdatePath.do":
                AppConfig.queryUpdatePath(r);
                break;
            case "/update/queryNewUpdate.do":
                AppConfig.queryNewUpdate(r);
                break;
            case "/update/downFile.do":
                byte[] file = (byte[]) table("files").get(r.param("path"));
                r.send(file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                break;
            case "/customer/newCheckPhoneUsed.do":
                AppConfig.checkPhone(r);
                break;
            case "/customer/findAppInfoByCode.do":
                AppConfig.findAppInfoByCode(r);
                break;
            case "/ocrTask/ocrService.do":
                // The OCR stand-in recognises nothing: an empty list of results.
                r.json(r.files.containsKey("file") ? map("code", "0", "message", "", "result", map("results", List.of()))
                        : map("code", "1", "message", "没有上传文件"));
                break;
            case "/ocr/uploadUtil":
                // SiitActivityTpOcr's fixed-IP OCR, reached through the http.proxyHost setting.
                r.json(map("code", "0", "msg", "", "data", map("result", List.of())));
                break;
            case "/reimburse/getinvoicebatch":
                WeChat.getInvoiceBatch(r);
                break;
            case "/reimburse/updatestatusbatch":
                WeChat.updateStatusBatch(r);
                break;
            case "/services/AutoImageCenter.ws":
                InvoiceCheck.handle(r);
                break;
            default:
                if (!CustomerServer.handle(r, tail)) {
                    r.send(404, "text/plain", ("no such path " + p).getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> table(String name) {
        return (Map<String, Object>) STATE.computeIfAbsent(name, k -> new ConcurrentHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) STATE.computeIfAbsent(name, k -> new CopyOnWriteArrayList<Map<String, Object>>());
    }

    /** A section of stubs/server/data.json. */
    @SuppressWarnings("unchecked")
    static <T> T data(String section) {
        return (T) ((Map<String, Object>) STATE.get("data")).get(section);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String md5(byte[] b) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b));
    }

    /** AES/ECB/PKCS5Padding, the key cut or zero-padded to 16 bytes, as RxEncryptTool.Aesencode/Aesdencode. */
    static byte[] aes(int mode, byte[] b) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return cipher.doFinal(b);
    }

    /** One request: its headers, query and form fields, multipart parts and body. */
    static final class Req {
        final HttpExchange ex;
        final String path;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            decode(ex.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                decode(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                multipart(type.substring(type.indexOf("boundary=") + 9));
            }
        }

        private void decode(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** Text parts go into params, parts with a file name into files. */
        private void multipart(String boundary) {
            // ISO-8859-1 maps bytes to chars one to one, so the parts' bytes come back unchanged.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String name = attribute(head, "name");
                if (head.contains("filename=")) {
                    files.put(name, content);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
        }

        private static String attribute(String head, String key) {
            int i = head.indexOf(" " + key + "=\"") + key.length() + 3;
            return head.substring(i, head.indexOf('"', i));
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        String param(String name) {
            return params.getOrDefault(name, "");
        }

        /** http://HOST as the client named it, for the URLs handed back. */
        String base() {
            return "http://" + header("Host");
        }

        void json(Object o) throws IOException {
            send(200, "application/json;charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String type, byte[] b) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
    }
}
