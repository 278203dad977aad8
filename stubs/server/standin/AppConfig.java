// Stand-in for the vendor's SiitAppConfig service (office-portal.example and
// config.office-portal.example: app and web-package updates, the phone check) and its customer
// directory on appconfig.example (customer code to server path). Customers come from the
// "customers" table in stubs/server/data.json; packages and APKs are the files a test put.
package standin;

import static standin.StandInServer.data;
import static standin.StandInServer.map;
import static standin.StandInServer.table;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

final class AppConfig {
    private AppConfig() {
    }

    private static Map<String, Object> customer(String code) {
        Map<String, Map<String, Object>> customers = data("customers");
        return customers.get(code);
    }

    /** The newest apk/PACKAGE-VERSIONCODE.apk above the version code the app sent. */
    static void checkAppUpdate(StandInServer.Req r) throws Exception {
        String prefix = "apk/" + r.param("packagename") + "-";
        String newest = null;
        long best = r.param("appverisonnum").matches("\\d+") ? Long.parseLong(r.param("appverisonnum")) : 0;
        for (String path : table("files").keySet()) {
            String version = path.startsWith(prefix) && path.endsWith(".apk")
                    ? path.substring(prefix.length(), path.length() - 4) : "";
            if (version.matches("\\d+") && Long.parseLong(version) > best) {
                best = Long.parseLong(version);
                newest = path;
            }
        }
        r.json(newest == null ? map("status", "0", "errorMessage", "已是最新版本")
                : map("status", "1", "errorMessage", "", "downurl", r.base() + "/SiitAppConfig/yun/update/downFile.do?path=" + newest));
    }

    /** Hands out the check URL of a known customer's web package. */
    static void queryUpdatePath(StandInServer.Req r) throws Exception {
        r.json(customer(r.param("customer")) == null ? map("status", "0", "errorMessage", "客户编码不存在")
                : map("status", "1", "errorMessage", "",
                "data", map("checkurl", r.base() + "/SiitAppConfig/yun/update/queryNewUpdate.do")));
    }

    /** The customer's web package, web/CUSTOMER.zip, with its MD5 so the app skips one it has. */
    static void queryNewUpdate(StandInServer.Req r) throws Exception {
        String path = "web/" + r.param("customer") + ".zip";
        byte[] zip = (byte[]) table("files").get(path);
        r.json(zip == null ? map("status", "0", "errorMessage", "不需要更新")
                : map("status", "1", "errorMessage", "", "data", map("startpageurl", "", "webdownurl", path,
                "updateremark", "", "updatemd5", StandInServer.md5(zip))));
    }

    static void findAppInfoByCode(StandInServer.Req r) throws Exception {
        Map<String, Object> c = customer(r.param("customercode"));
        // The ticket is the MD5 of time, customer code and the key PhotoSDkApi.getUrl uses.
        String ticket = StandInServer.md5((r.param("time") + r.param("customercode") + "YOUR_TICKET_KEY").getBytes(StandardCharsets.UTF_8));
        r.json(!ticket.equals(r.param("ticket")) ? map("result", "2", "errmsg", "票据错误")
                : c == null ? map("result", "2", "errmsg", "客户编码不存在")
                : map("result", "1", "errmsg", "", "serverpath", c.get("serverpath")));
    }

    /**
     * Binds the phone to the account up to the customer's phonelimit; a further phone gets
     * result "0" and the count of phones bound, and the app then logs out. AES both ways, hex.
     */
    static void checkPhone(StandInServer.Req r) throws Exception {
        byte[] plain = StandInServer.aes(Cipher.DECRYPT_MODE, HexFormat.of().parseHex(r.param("params")));
        Map<?, ?> q = StandInServer.GSON.fromJson(new String(plain, StandardCharsets.UTF_8), Map.class);
        Map<String, Object> c = customer(String.valueOf(q.get("customercode")));
        Map<String, Object> answer;
        if (c == null) {
            answer = map("result", "2", "errmsg", "客户编码不存在", "totalcount", "0");
        } else {
            @SuppressWarnings("unchecked")
            List<String> phones = (List<String>) table("phones").computeIfAbsent(
                    q.get("customercode") + "/" + q.get("useraccount"), k -> new ArrayList<String>());
            synchronized (phones) {
                String phone = String.valueOf(q.get("siituserphoneid"));
                boolean ok = phones.contains(phone) || phones.size() < ((Number) c.get("phonelimit")).intValue();
                if (ok && !phones.contains(phone)) {
                    phones.add(phone);
                }
                answer = map("result", ok ? "1" : "0", "errmsg", ok ? "" : "账号已在其他设备绑定",
                        "totalcount", String.valueOf(phones.size()));
            }
        }
        byte[] out = StandInServer.aes(Cipher.ENCRYPT_MODE, StandInServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        r.send(200, "text/plain;charset=utf-8", HexFormat.of().formatHex(out).getBytes(StandardCharsets.UTF_8));
    }
}
