package com.nornenix.common.tools.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcrAnswersTest {

    @Test
    public void invoiceOcrAmountsFollowTheMoneyRuleThatTheFormChecks() throws Exception {
        String scan = "【发票代码:044001900111,】【发票号码:12345678,】【合计金额:1B0.O0,】"
                + "【合计税额:0012.5,】【价税合计小写金额:¥0.50,】【整体切图[增值税发票],】【结束识别,】";
        JSONObject json = new JSONObject(SiitOCRTxt.OcrInvoiceToJson(scan));
        assertEquals("044001900111", json.getString("invoiceCode"));
        assertEquals("12345678", json.getString("invoiceNum"));
        assertEquals("180.00", json.getString("amount"));
        assertEquals("12.5", json.getString("taxAmount"));
        assertEquals("0.50", json.getString("totalAmount"));
        assertEquals("01", json.getString("invoiceType"));

        // SiitActivityInvoice refuses to save an amount that isNumber rejects
        assertTrue(MoneyisStrTools.isNumber("180.00"));
        assertTrue(MoneyisStrTools.isNumber("0"));
        assertFalse(MoneyisStrTools.isNumber("012.50"));
        assertFalse(MoneyisStrTools.isNumber("1.005"));
        assertFalse(MoneyisStrTools.isNumber("12."));
        assertFalse(MoneyisStrTools.isNumber("1,80"));
        assertFalse(MoneyisStrTools.isNumber(""));
    }

    @Test
    public void checkServiceRequestCarriesAnMd5TicketOfItsTime() throws Exception {
        String xml = Xmlutil.getyzmxml("044001900111", "12345678", "123456");
        Matcher time = Pattern.compile("<time>(\\d{14})</time>").matcher(xml);
        Matcher ticket = Pattern.compile("<ticket>([0-9a-f]{32})</ticket>").matcher(xml);
        assertTrue(time.find());
        assertTrue(ticket.find());
        byte[] md5 = MessageDigest.getInstance("MD5").digest((time.group(1) + "<TICKET_SALT>").getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), ticket.group(1));
    }

    @Test
    public void checkServiceAnswerIsReadIntoTheFields() throws Exception {
        Xmlutil.parseXMLWithPull("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><result>1</result>"
                + "<errormsg></errormsg><yzmsj>r42</yzmsj><ymmj>k9</ymmj>"
                + "<imagecontent>data:image/png;base64,iVBORw0K</imagecontent><imagetype>01</imagetype>"
                + "<fplx>04</fplx><invoiceresult>0</invoiceresult><success>true</success></root>");
        assertEquals("1", Xmlutil.result);
        assertEquals("r42", Xmlutil.yzmsj);
        assertEquals("k9", Xmlutil.ymmj);
        assertEquals("iVBORw0K", Xmlutil.imagecontent);
        assertEquals("04", Xmlutil.fplx);
        assertEquals("true", Xmlutil.autoinfo);
    }
}
