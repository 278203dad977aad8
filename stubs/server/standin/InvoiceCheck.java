// Stand-in for the tax office's invoice check behind the customer server,
// services/AutoImageCenter.ws (SOAP, one "param" holding the request XML that Xmlutil builds):
// CheckInvoiceImage hands out a captcha, CheckInvoice checks with it, autoCheckInvoice checks
// without one. It answers from the "invoices" table in stubs/server/data.json.
package standin;

import static standin.StandInServer.map;
import static standin.StandInServer.table;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Dispatches on servername only after the ticket checks out, then writes the answer map as a root
 * element of escaped fields inside the return element of a SOAP Response named after the call.
 * Captchas are held per check key in a shared table until CheckInvoice removes them.
 */
final class InvoiceCheck {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Seven-segment masks of the digits 0 to 9, bit 0 the top segment, then clockwise, bit 6 the middle. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private InvoiceCheck() {
    }

    static void handle(StandInServer.Req r) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element call = firstElement(factory.newDocumentBuilder().parse(new ByteArrayInputStream(r.body))
                .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0));
        Document params = factory.newDocumentBuilder().parse(new ByteArrayInputStream(
                call.getElementsByTagNameNS("*", "param").item(0).getTextContent().trim().getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> answer;
        // Each request carries the MD5 of its time and the salt Xmlutil uses.
        String ticket = StandInServer.md5((text(params, "time") + "<TICKET_SALT>").getBytes(StandardCharsets.UTF_8));
        switch (ticket.equals(text(params, "ticket")) ? text(params, "servername") : "") {
            case "CheckInvoiceImage":
                answer = captcha(params);
                break;
            case "CheckInvoice":
                answer = check(params);
                break;
            case "autoCheckInvoice":
                answer = autoCheck(params);
                break;
            default:
                answer = map("result", "1", "errormsg", "票据错误或未知服务");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        for (Map.Entry<String, Object> e : answer.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(escape(String.valueOf(e.getValue())))
                    .append("</").append(e.getKey()).append('>');
        }
        xml.append("</root>");
        String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
        String soap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><ns:" + call.getLocalName() + "Response xmlns:ns=\"" + ns + "\"><ns:return>" + escape(xml.toString())
                + "</ns:return></ns:" + call.getLocalName() + "Response></soap:Body></soap:Envelope>";
        r.send(200, "text/xml;charset=utf-8", soap.getBytes(StandardCharsets.UTF_8));
    }

    /** A four-digit captcha drawn as a PNG, kept under the check key the app sent. */
    private static Map<String, Object> captcha(Document p) throws Exception {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        String yzmsj = Long.toHexString(RANDOM.nextLong());
        String ymmj = Long.toHexString(RANDOM.nextLong());
        table("captchas").put(text(p, "checkkey"), new String[]{code, yzmsj, ymmj});
        // Each captcha also overwrites the code kept here, which StandInServer.captcha() hands to
        // tests. A real captcha service never discloses its answer, so callers that rely on this
        // only work against this stub.
        StandInServer.STATE.put("captcha", code);
        Map<String, Object> invoice = find(p);
        return map("result", "0", "errormsg", "", "yzmsj", yzmsj, "ymmj", ymmj, "imagetype", "png",
                "fplx", invoice == null ? "" : invoice.get("kind"),
                "imagecontent", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(code)));
    }

    /** The captcha's code, random and key must match; the invoice's details come back as JSON. */
    private static Map<String, Object> check(Document p) {
        String[] captcha = (String[]) table("captchas").remove(text(p, "checkkey"));
        if (captcha == null || !captcha[0].equals(text(p, "imagecode")) || !captcha[1].equals(text(p, "yzmsj"))
                || !captcha[2].equals(text(p, "ymmj"))) {
            return map("result", "1", "errormsg", "验证码错误");
        }
        Map<String, Object> inv = find(p);
        // Kind 01 is checked by its amount, the others by their check code; this request sends
        // either in totalamount.
        if (inv == null || !sameDate(inv, p) || !matches(inv, text(p, "totalamount"), text(p, "totalamount"))) {
            return map("result", "1", "errormsg", "查无此票");
        }
        List<Object> items = new ArrayList<>();
        for (Object goods : (List<?>) inv.get("goods")) {
            items.add(map("goodsname", goods));
        }
        return map("result", "0", "errormsg", "", "fplx", inv.get("kind"), "invoiceresult", StandInServer.GSON.toJson(map(
                "fplx", inv.get("kind"), "jamount", inv.get("amount"), "taxamount", inv.get("tax"),
                "totalamount", inv.get("total"), "inname", inv.get("buyer"), "inaccount", inv.get("buyertaxno"),
                "outname", inv.get("seller"), "outaccount", inv.get("sellertaxno"), "ckinvoiceitem", items)));
    }

    private static Map<String, Object> autoCheck(Document p) {
        Map<String, Object> inv = find(p);
        if (inv == null || !sameDate(inv, p) || !matches(inv, text(p, "totalamount"), text(p, "fpjym"))) {
            return map("result", "1", "errormsg", "查无此票", "success", "");
        }
        List<Object> detail = new ArrayList<>();
        for (Object goods : (List<?>) inv.get("goods")) {
            detail.add(map("goods", goods));
        }
        Map<String, Object> info = map("invKind", inv.get("kind"), "invAmount", inv.get("amount"),
                "totalInvTaxAmount", inv.get("tax"), "totalMoneyLower", inv.get("total"),
                "buyName", inv.get("buyer"), "buyTaxNum", inv.get("buyertaxno"),
                "sellName", inv.get("seller"), "sellTaxNum", inv.get("sellertaxno"));
        return map("result", "0", "errormsg", "", "success",
                StandInServer.GSON.toJson(List.of(map("object", map("info", info, "detail", detail)))));
    }

    private static Map<String, Object> find(Document p) {
        List<Map<String, Object>> invoices = StandInServer.data("invoices");
        for (Map<String, Object> inv : invoices) {
            if (inv.get("code").equals(text(p, "invoicecode")) && inv.get("number").equals(text(p, "invoicenumber"))) {
                return inv;
            }
        }
        return null;
    }

    private static boolean sameDate(Map<String, Object> inv, Document p) {
        return inv.get("date").equals(text(p, "invoicedate").replaceAll("[^0-9]", ""));
    }

    /** The tax office compares the last six digits of a check code. */
    private static boolean matches(Map<String, Object> inv, String amount, String checkcode) {
        if ("01".equals(inv.get("kind"))) {
            return amount.matches("-?\\d+(\\.\\d+)?") && new BigDecimal((String) inv.get("amount")).compareTo(new BigDecimal(amount)) == 0;
        }
        String own = (String) inv.get("checkcode");
        return checkcode.length() >= 6 && own.endsWith(checkcode.substring(checkcode.length() - 6));
    }

    private static byte[] png(String code) throws Exception {
        BufferedImage img = new BufferedImage(20 + 30 * code.length(), 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x1F3A93));
        for (int i = 0; i < code.length(); i++) {
            int mask = SEGMENTS[code.charAt(i) - '0'];
            int x = 10 + 30 * i;
            int[][] bars = {{x, 10, 20, 4}, {x + 16, 10, 4, 20}, {x + 16, 30, 4, 20}, {x, 46, 20, 4},
                    {x, 30, 4, 20}, {x, 10, 4, 20}, {x, 28, 20, 4}};
            for (int s = 0; s < 7; s++) {
                if ((mask >> s & 1) != 0) {
                    g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String text(Document d, String tag) {
        Node n = d.getElementsByTagName(tag).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    private static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (!(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
