/*
 * Checks that SiitOCRTxt.OcrInvoiceToJson turns a scan made of bracketed label:value fields into
 * invoice JSON. It mends misread amounts, maps the image-type tag to a type code and leaves empty
 * labels empty.
 */
package com.nornenix.common.tools.ocr;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcrAnswersTest {

    @Test
    public void invoiceOcrAnswerIsReadWithItsAmountsMended() throws Exception {
        // B and O read in place of digits are mended, so 1B0.O0 becomes 180.00. The leading zeros
        // of 0012.5 and the ¥ of ¥0.50 are dropped.
        String scan = "【发票代码:044001900111,】【发票号码:12345678,】【合计金额:1B0.O0,】"
                + "【合计税额:0012.5,】【价税合计小写金额:¥0.50,】【整体切图[增值税发票],】【结束识别,】";
        JSONObject json = new JSONObject(SiitOCRTxt.OcrInvoiceToJson(scan));
        assertEquals("044001900111", json.getString("invoiceCode"));
        assertEquals("12345678", json.getString("invoiceNum"));
        assertEquals("180.00", json.getString("amount"));
        assertEquals("12.5", json.getString("taxAmount"));
        assertEquals("0.50", json.getString("totalAmount"));
        assertEquals("01", json.getString("invoiceType"));

        // A label whose value is empty reads as empty.
        json = new JSONObject(SiitOCRTxt.OcrInvoiceToJson("【发票代码:,】【发票号码:12345678,】【结束识别,】"));
        assertEquals("", json.getString("invoiceCode"));
        assertEquals("12345678", json.getString("invoiceNum"));
    }
}
