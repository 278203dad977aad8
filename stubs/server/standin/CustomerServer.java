// Stand-in for the customer's image server, the URL the caller passes in (for example
// http://127.0.0.1:18080/SiitApp): it stores the photos and PDFs uploaded by SiitUpload and
// SiitPastUpload and lists, returns and deletes them from what it stored. Each account's settings
// (OCR and check type, file groups) come from "server" and "accounts" in stubs/server/data.json.
package standin;

import static standin.StandInServer.list;
import static standin.StandInServer.map;
import static standin.StandInServer.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class CustomerServer {
    private CustomerServer() {
    }

    /** Handles the customer server's paths; false for a path it does not know. */
    static boolean handle(StandInServer.Req r, String tail) throws Exception {
        switch (tail) {
            case "/server/uploadImage.do":
                upload(r);
                return true;
            case "/server/deleteImage.do":
                deleteImage(r);
                return true;
            case "/server/getInfo.do":
                info(r);
                return true;
            case "/server/getImage.do":
                List<Object> images = new ArrayList<>();
                for (Map<String, Object> f : stored()) {
                    if (f.get("batchnumber").equals(r.header("batchnumber"))) {
                        images.add(map("imgkey", f.get("imgkey"), "pointimage", url(r, f), "smallurl", url(r, f),
                                "imagetype", f.get("imagetype"), "info", f.get("info")));
                    }
                }
                r.json(map("result", "1", "errmsg", "", "images", images));
                return true;
            case "/server/downImage.do":
                Map<String, Object> f = find(r.param("imgkey"));
                r.send(f == null ? 404 : 200, f == null || "1".equals(f.get("filetype")) ? "image/jpeg" : "application/pdf",
                        f == null ? new byte[0] : (byte[]) f.get("file"));
                return true;
            case "/app/commitInfo.do":
            case "/info/commitInfo.do":
                boolean any = stored().stream().anyMatch(s -> s.get("barcode").equals(r.header("barcode")));
                r.json(any ? map("result", "1", "errmsg", "提交成功") : map("result", "2", "errmsg", "单号下没有影像"));
                return true;
            case "/info/deleteInfo.do":
                deleteInfo(r);
                return true;
            case "/app/getImgs.do":
                images(r);
                return true;
            case "/appserver/allService":
                allService(r);
                return true;
            case "/app/img-upload.do":
                pastUpload(r);
                return true;
            default:
                return false;
        }
    }

    private static List<Map<String, Object>> stored() {
        return list("stored");
    }

    private static Map<String, Object> find(String imgkey) {
        return stored().stream().filter(f -> f.get("imgkey").equals(imgkey)).findFirst().orElse(null);
    }

    private static void save(Map<String, Object> f) {
        stored().removeIf(s -> s.get("imgkey").equals(f.get("imgkey")));
        stored().add(f);
    }

    /** The server's URL as the client named it: http://HOST/SiitApp for .../SiitApp/app/... */
    private static String base(StandInServer.Req r) {
        int app = r.path.indexOf("/app");
        return r.base() + r.path.substring(0, app < 0 ? 0 : app);
    }

    private static String url(StandInServer.Req r, Map<String, Object> f) {
        return base(r) + "/app/server/downImage.do?imgkey=" + f.get("imgkey");
    }

    /** The account's settings: "server" with the account's own entry in "accounts" over it. */
    private static Map<String, Object> settings(String account) {
        Map<String, Object> s = new LinkedHashMap<>(StandInServer.<Map<String, Object>>data("server"));
        Map<String, Map<String, Object>> accounts = StandInServer.data("accounts");
        s.putAll(accounts.getOrDefault(account, Map.of()));
        return s;
    }

    /** SiitUpload.uploadFile: the file and its "data" JSON, the rest in headers (filetype 1 photo, 2 PDF). */
    @SuppressWarnings("unchecked")
    private static void upload(StandInServer.Req r) throws Exception {
        byte[] file = r.files.get("file");
        Map<String, Object> data = StandInServer.GSON.fromJson(r.param("data"), Map.class);
        if (file == null || data == null) {
            r.json(map("result", "2", "errmsg", "没有上传文件"));
            return;
        }
        String md5 = StandInServer.md5(file);
        save(map("imgkey", data.get("imgkey"), "barcode", r.header("barcode"), "typecode", r.header("typecode"),
                "useraccount", r.header("useraccount"), "filetype", r.header("filetype"),
                "batchnumber", data.getOrDefault("batchnumber", ""), "name", data.getOrDefault("name", ""),
                "index", data.getOrDefault("index", 0L), "imagetype", data.getOrDefault("imagetype", "0"),
                "info", data.getOrDefault("info", ""), "md5", md5, "file", file));
        r.json(map("result", "1", "errmsg", "", "imgkey", data.get("imgkey"), "md5", md5));
    }

    /** By imgkey; without one, every file of the batch (SiitUpload.deleteFile). */
    private static void deleteImage(StandInServer.Req r) throws Exception {
        String imgkey = r.header("imgkey");
        String batch = r.header("batchnumber");
        boolean gone = !imgkey.isEmpty() ? stored().removeIf(f -> f.get("imgkey").equals(imgkey))
                : !batch.isEmpty() && stored().removeIf(f -> f.get("batchnumber").equals(batch));
        r.json(gone ? map("result", "1", "errmsg", "") : map("result", "2", "errmsg", "影像不存在"));
    }

    /** The account's settings and the barcode's files, grouped by type code. */
    private static void info(StandInServer.Req r) throws Exception {
        String barcode = r.header("barcode");
        Map<String, Object> s = settings(r.header("useraccount"));
        Map<String, String> groups = new LinkedHashMap<>();
        for (Object t : (List<?>) s.get("types")) {
            Map<?, ?> type = (Map<?, ?>) t;
            groups.put((String) type.get("typecode"), (String) type.get("filetype"));
        }
        for (Map<String, Object> f : stored()) {
            if (f.get("barcode").equals(barcode)) {
                groups.putIfAbsent((String) f.get("typecode"), "");
            }
        }
        List<Object> files = new ArrayList<>();
        for (Map.Entry<String, String> g : groups.entrySet()) {
            List<Object> images = new ArrayList<>();
            List<Object> attachments = new ArrayList<>();
            for (Map<String, Object> f : stored()) {
                if (!f.get("barcode").equals(barcode) || !f.get("typecode").equals(g.getKey())) {
                    continue;
                }
                if ("2".equals(f.get("filetype"))) {
                    attachments.add(map("imgkey", f.get("imgkey"), "name", f.get("name"), "index", f.get("index"),
                            "downUrl", url(r, f)));
                } else {
                    images.add(map("imgkey", f.get("imgkey"), "pointimage", url(r, f), "smallimage", url(r, f),
                            "imagetype", f.get("imagetype"), "md5", f.get("md5"), "index", f.get("index"),
                            "info", f.get("info") instanceof Map ? f.get("info") : Map.of()));
                }
            }
            files.add(map("typecode", g.getKey(), "filetype", g.getValue(), "images", images, "attachments", attachments));
        }
        r.json(map("result", "1", "errmsg", "", "ocrType", s.get("ocrType"), "checktype", s.get("checktype"),
                "checkurl", base(r), "ocrshowtype", s.get("ocrshowtype"), "isCalss", s.get("isCalss"), "files", files));
    }

    /** By imgkey; without one, the barcode's files, of one type code when it is given. */
    private static void deleteInfo(StandInServer.Req r) throws Exception {
        String imgkey = r.header("imgkey");
        String barcode = r.header("barcode");
        String typecode = r.header("typecode");
        boolean gone = !imgkey.isEmpty() ? stored().removeIf(f -> f.get("imgkey").equals(imgkey))
                : !barcode.isEmpty() && stored().removeIf(f -> f.get("barcode").equals(barcode)
                && (typecode.isEmpty() || f.get("typecode").equals(typecode)));
        r.json(gone ? map("result", "1", "errmsg", "") : map("result", "2", "errmsg", "影像不存在"));
    }

    /** PhotoSDkApi.getConfigInfo: the barcode's images with their invoice info, and a login ticket. */
    private static void images(StandInServer.Req r) throws Exception {
        String barcode = r.header("barcode");
        String typecode = r.header("typecode");
        Map<String, Object> s = settings("");
        String ticket = UUID.randomUUID().toString();
        table("logins").put(ticket, barcode);
        List<Object> images = new ArrayList<>();
        for (Map<String, Object> f : stored()) {
            if (f.get("barcode").equals(barcode) && (typecode.isEmpty() || f.get("typecode").equals(typecode))) {
                images.add(map("imgkey", f.get("imgkey"), "index", f.get("index"), "imgType", f.get("imagetype"),
                        "smallimage", url(r, f), "pointimage", url(r, f),
                        "info", f.get("invoiceinfo") instanceof List ? f.get("invoiceinfo") : List.of()));
            }
        }
        r.json(map("result", "1", "errmsg", "", "checkurl", base(r), "checktype", s.get("checktype"),
                "loginname", s.get("loginname"), "loginkey", ticket, "openocr", s.get("openocr"),
                "barcode", barcode, "images", images));
    }

    /** optype 4: an upload ticket for a login ticket that getImgs.do handed out. */
    private static void allService(StandInServer.Req r) throws Exception {
        if (!"4".equals(r.header("optype")) || !table("logins").containsKey(r.header("loginticket"))) {
            r.json(map("result", "2", "errmsg", "登录票据无效"));
            return;
        }
        String ticket = UUID.randomUUID().toString();
        table("uploads").put(ticket, r.header("bindbarcode"));
        r.json(map("result", "1", "errmsg", "", "uploadticket", ticket));
    }

    /** SiitPastUpload.uploadFile: one use of an upload ticket; without a file only the info changes. */
    private static void pastUpload(StandInServer.Req r) throws Exception {
        if (table("uploads").remove(r.header("uploadticket")) == null) {
            r.json(map("result", "2", "errmsg", "上传票据无效"));
            return;
        }
        String imgkey = r.header("imgkey").isEmpty() ? UUID.randomUUID().toString() : r.header("imgkey");
        Map<String, Object> old = find(imgkey);
        byte[] file = r.files.containsKey("file") ? r.files.get("file") : old == null ? null : (byte[]) old.get("file");
        if (file == null) {
            r.json(map("result", "2", "errmsg", "没有上传文件"));
            return;
        }
        List<?> info = StandInServer.GSON.fromJson(r.param("invoiceinfo"), List.class);
        Object type = info != null && !info.isEmpty() && info.get(0) instanceof Map ? ((Map<?, ?>) info.get(0)).get("imagetype") : null;
        save(map("imgkey", imgkey, "barcode", r.header("bindbarcode"), "typecode", r.header("typecode"),
                "useraccount", "", "filetype", "1", "batchnumber", "", "name", imgkey + ".jpg",
                "index", r.header("imageindex").matches("\\d+") ? Long.parseLong(r.header("imageindex")) : 0L,
                "imagetype", type == null ? "0" : type, "info", "", "invoiceinfo", info == null ? List.of() : info,
                "ocrinvoiceinfo", r.param("ocrinvoiceinfo"), "md5", StandInServer.md5(file), "file", file));
        r.json(map("result", "1", "errmsg", "", "imgkey", imgkey));
    }
}
