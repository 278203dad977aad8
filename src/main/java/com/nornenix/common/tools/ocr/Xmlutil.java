/*
 * Builds XML request bodies for invoice-check services and parses their XML replies into static
 * fields. Each builder formats the current time and hashes it with a fixed salt into a ticket. It
 * wraps the parameters in a params, safety, serverbody and services structure with a fixed
 * clientcode and servicecode. getyzmxml, autocheckxml and getcheckxml differ in servername and
 * service elements, and testauto repeats autocheckxml's body inside a SOAP envelope.
 * parseXMLWithPull copies matching element texts into the public static fields. The parser never
 * resets them, so a reply lacking an element leaves the value from an earlier parse.
 */
package com.nornenix.common.tools.ocr;

import android.text.TextUtils;

import com.nornenix.common.tools.RxEncryptTool;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Xmlutil {

    /**
     * parseXMLWithPull fills each field below from the element of the same name, with three
     * exceptions. imagecontent gets the part between the first and second comma. autoinfo gets the
     * success element. UUID is never set by it. Each field starts as an empty string.
     */
    public static String result = "";
    public static String UUID = "";//获取验证码图片ID号
    public static String errormsg = "";//错误信息
    public static String yzmsj = "";//验证码随机数
    public static String ymmj = "";//验证码密钥
    public static String imagecontent = "";//验证码图片
    public static String imageData = "";//pdf
    public static String isjym = "";//是否需要验证码
    //新版
    public static String fplx = "";//发票类型
    public static String imagetype = "";//验证码图片类型
    public static String invoiceresult = "";//查验状态值
    public static String autoinfo = "";//是否可用

    /**
     * @Detail 获取验证码ocr
     */
    public static String getyzmxml(String fpdm, String fphm, String checkkey) {
        // The time is formatted once and reused for both the time element and the ticket, so the
        // two always agree.
        String serverTime;
        // SimpleDateFormat uses the default time zone; the pattern gives 14 digits, from year down
        // to second.
        SimpleDateFormat df4 = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
        serverTime = df4.format(new Date());//当前时间
        // The salt goes after the time string, and encryptMD5ToString below replaces md5 with the
        // hash, so the plain concatenation is never sent.
        String md5 = serverTime + "<TICKET_SALT>";
        StringBuffer xml = new StringBuffer();
        md5 = RxEncryptTool.encryptMD5ToString(md5);
        // Parameters are inserted with XML markup characters such as < or & escaped.
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<params>").append("<safety>")
                .append("<clientcode>" + "AppSiit" + "</clientcode>")
                .append("<servicecode>" + "ImageCenter" + "</servicecode>")
                .append("<time>" + serverTime + "</time>")
                .append("<ticket>" + md5 + "</ticket>").append("</safety>")
                .append("<serverbody>")// <!-- 业务参数 -->
                .append("<servername>"+"CheckInvoiceImage"+"</servername>")
                .append("<servertype></servertype>") // <!-- 服务类型 --> <!-- 2:通用接口 -->
                .append("<services>").append("<service>")
                .append("<serviceid>" + "1" + "</serviceid>")
                .append("<checktype>" + "4" + "</checktype>") // <!-- 业务类型 --> <!-- 4:验证发票信息 -->
                .append("<checkkey>" + TextUtils.htmlEncode(checkkey) + "</checkkey>") // <!-- 校验码 -->
                .append("<invoicecode>" + TextUtils.htmlEncode(fpdm) + "</invoicecode>") // <!-- 发票代码 -->
                .append("<invoicenumber>" + TextUtils.htmlEncode(fphm) + "</invoicenumber>") // <!-- 发票号码 -->
                .append("</service>").append("</services>").append("</serverbody>").append("</params>");

        // Returns a single line with no whitespace between elements. The request carries checkkey,
        // fpdm as invoicecode and fphm as invoicenumber, but no amount or date.
        return xml.toString();
    }

    /**
     * 自动校验验证码成不成功
     */
    public static String autocheckxml(String fpdm, String fphm, String xje, String fpjym, String fprq, String fplx, String wltz) {
        // Same time-and-ticket header as getyzmxml; only the servername and the service elements
        // differ.
        String serverTime;
        SimpleDateFormat df4 = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
        serverTime = df4.format(new Date());//当前时间
        String md5 = serverTime + "<TICKET_SALT>";
        StringBuffer xml = new StringBuffer();
        md5 = RxEncryptTool.encryptMD5ToString(md5);
        // Element order differs from parameter order: fpjym first, then fphm, xje, fprq, fpdm,
        // fplx and wltz as taxno. The fplx parameter shadows the static field of the same name, so
        // invoicetype carries the argument, not the last parsed value.
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<params>").append("<safety>")
                .append("<clientcode>" + "AppSiit" + "</clientcode>")
                .append("<servicecode>" + "ImageCenter" + "</servicecode>")
                .append("<time>" + serverTime + "</time>")
                .append("<ticket>" + md5 + "</ticket>")
                .append("</safety>")
                .append("<serverbody>")// <!-- 业务参数 -->
                .append("<servername>" + "autoCheckInvoice" + "</servername>")
                .append("<servertype></servertype>") // <!-- 服务类型 --> <!-- 2:通用接口 -->
                .append("<services>").append("<service>")
                .append("<serviceid>" + "1" + "</serviceid>")
                .append("<checktype>" + "4" + "</checktype>") // <!-- 业务类型 --> <!-- 4:验证发票信息 -->
                .append("<fpjym>" + TextUtils.htmlEncode(fpjym) + "</fpjym>") //<!-- 发票校验码 -->
                .append("<invoicenumber>" + TextUtils.htmlEncode(fphm) + "</invoicenumber>") // <!-- 发票号码 -->
                .append("<totalamount>" + TextUtils.htmlEncode(xje) + "</totalamount>") // <!-- 不含税金额 -->
                .append("<invoicedate>" + TextUtils.htmlEncode(fprq) + "</invoicedate>") // <!-- 开票日期 -->
                .append("<invoicecode>" + TextUtils.htmlEncode(fpdm) + "</invoicecode>") // <!-- 发票代码 -->
                .append("<invoicetype>" + TextUtils.htmlEncode(fplx) + "</invoicetype>") // <!-- 发票类型 -->
                .append("<taxno>" + TextUtils.htmlEncode(wltz) + "</taxno>") // <!-- 销方名称或纳税人识别号 -->
                .append("</service>").append("</services>").append("</serverbody>")
                .append("</params>");

        return xml.toString();
    }

    /**
     * @Detail 验证输入的验证码是否正确
     */
    public static String getcheckxml(String fpdm, String checkkey, String fphm, String payfee, String code, String times, String yzmsj, String ymmj) {
        // Same time-and-ticket header as getyzmxml.
        String serverTime;
        SimpleDateFormat df4 = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
        serverTime = df4.format(new Date());//当前时间
        String md5 = serverTime + "<TICKET_SALT>";
        StringBuffer xml = new StringBuffer();
        md5 = RxEncryptTool.encryptMD5ToString(md5);
        // yzmsj and ymmj here are the parameters, shadowing the static fields. A caller sending
        // the values from the last parse must pass Xmlutil.yzmsj and Xmlutil.ymmj itself.
        // invoiceid is always sent empty, and times goes into invoicedate.
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<params>").append("<safety>")
                .append("<clientcode>" + "AppSiit" + "</clientcode>")
                .append("<servicecode>" + "ImageCenter" + "</servicecode>")
                .append("<time>" + serverTime + "</time>")
                .append("<ticket>" + md5 + "</ticket>")
                .append("</safety>")
                .append("<serverbody>")// <!-- 业务参数 -->
                .append("<servername>" + "CheckInvoice" + "</servername>")
                .append("<servertype></servertype>") // <!-- 服务类型 --> <!-- 2:通用接口 -->
                .append("<services>").append("<service>")
                .append("<serviceid>" + "1" + "</serviceid>")
                .append("<checktype>" + "4" + "</checktype>") // <!-- 业务类型 --> <!-- 4:验证发票信息 -->
                .append("<checkkey>" + TextUtils.htmlEncode(checkkey) + "</checkkey>") // <!-- 校验码 -->
                .append("<invoicenumber>" + TextUtils.htmlEncode(fphm) + "</invoicenumber>") // <!-- 发票号码 -->
                .append("<totalamount>" + TextUtils.htmlEncode(payfee) + "</totalamount>") // <!-- 不含税金额 -->
                .append("<imagecode>" + TextUtils.htmlEncode(code) + "</imagecode>") // <!-- 验证码 -->
                .append("<yzmsj>" + TextUtils.htmlEncode(yzmsj) + "</yzmsj>") // <!-- 随机数 -->
                .append("<ymmj>" + TextUtils.htmlEncode(ymmj) + "</ymmj>") //<!-- 密钥 -->
                .append("<invoiceid>").append("</invoiceid>")
                .append("<invoicedate>" + TextUtils.htmlEncode(times) + "</invoicedate>") // <!-- 开票日期 -->
                .append("<invoicecode>" + TextUtils.htmlEncode(fpdm) + "</invoicecode>") // <!-- 发票代码 -->
                .append("</service>").append("</services>").append("</serverbody>")
                .append("</params>");

        return xml.toString();
    }

    /**
     * @Detail 解析ocr xml
     */

    public static void parseXMLWithPull(String xmlData) throws Exception {
        // A fresh factory and parser are made on each call; the only state kept between calls is
        // the static fields.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlData));
        // Starts at START_DOCUMENT, and the next() at the bottom of the loop advances until
        // END_DOCUMENT.
        int eventType = xmlPullParser.getEventType();
        String name = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is read before the switch; for text and document events it returns null,
            // which none of the equals checks match.
            name = xmlPullParser.getName();
            switch (eventType) {
                // Tags are matched by name alone, at any depth, so if a name appears twice the
                // later text wins. The checks are separate ifs, but at most one can match a given
                // tag.
                case XmlPullParser.START_TAG:
                    if ("result".equals(name)) {
                        // nextText reads the element's text and leaves the parser on its END_TAG,
                        // so the next() below moves past it. An element with child elements makes
                        // nextText throw an XmlPullParserException out of this method.
                        result = xmlPullParser.nextText();
                    }
                    if ("imageData".equals(name)) {
                        imageData = xmlPullParser.nextText();//pdf内容
                    }
                    if ("errormsg".equals(name)) {
                        errormsg = xmlPullParser.nextText();//失败错误信息
                    }
                    if ("ymmj".equals(name)) {
                        ymmj = xmlPullParser.nextText();//验证码密钥
                    }
                    if ("yzmsj".equals(name)) {
                        yzmsj = xmlPullParser.nextText();//验证码随机数
                    }
                    if ("imagecontent".equals(name)) {
                        // Keeps only the second comma-separated piece: "a,b" gives "b", and
                        // "a,b,c" also gives "b". Text with no comma throws
                        // ArrayIndexOutOfBoundsException, which ends the parse; fields set earlier
                        // keep their new values, and later ones are not read.
                        imagecontent = xmlPullParser.nextText().split(",")[1];//验证码图片内容
                    }
                    if ("imagetype".equals(name)) {
                        imagetype = xmlPullParser.nextText();//验证码图片类型
                    }
                    if ("isjym".equals(name)) {
                        isjym = xmlPullParser.nextText();//是否需要验证码
                    }
                    if ("fplx".equals(name)) {
                        fplx = xmlPullParser.nextText();//发票类型
                    }
                    if ("invoiceresult".equals(name)) {
                        invoiceresult = xmlPullParser.nextText();//发票状态
                    }
                    // The success element is stored in autoinfo; no field is named success.
                    if ("success".equals(name)) {
                        autoinfo = xmlPullParser.nextText();//验证码是否正确
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if ("root".equals(name)) {

                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
    }


    /**
     * Builds the same autoCheckInvoice request as autocheckxml, wrapped in a SOAP envelope. The
     * inner params sit in a CDATA section, so the envelope parser does not read them as markup.
     * Values are escaped as in autocheckxml, so none can end that section early.
     */
    public static String testauto(String invoiceCode, String invoiceNumber, String totalAmount, String fpjym, String invoiceDate, String invoiceType, String taxNo) {
        // The header is built the same way as in autocheckxml, with the time formatted once and
        // the ticket hashed from it.
        String serverTime;
        SimpleDateFormat df4 = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
        serverTime = df4.format(new Date());//当前时间
        String md5 = serverTime + "<TICKET_SALT>";
        md5 = RxEncryptTool.encryptMD5ToString(md5);
        StringBuffer xml = new StringBuffer();

        // Lines here are separated by newlines, unlike the single-line builders. The inner params
        // block has no XML declaration of its own and starts straight after the CDATA opener.
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        // Declares the xsi, xsd, soapenv and imag prefixes; soapenc is declared later, on the
        // param element itself.
        xml.append("<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:imag=\"http://imageCenter.web.com\">\n");
        xml.append("<soapenv:Header></soapenv:Header>\n");
        xml.append("<soapenv:Body>\n");
        xml.append("<imag:ImageInterfaceService soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
        xml.append("<param xsi:type=\"soapenc:string\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
        xml.append("<![CDATA[\n");
        xml.append("<params>\n")
                .append("<safety>\n")
                .append("<clientcode>" + "AppSiit" + "</clientcode>\n")
                .append("<servicecode>" + "ImageCenter" + "</servicecode>\n")
                .append("<time>" + serverTime + "</time>\n")
                .append("<ticket>" + md5 + "</ticket>\n")
                .append("</safety>\n")
                .append("<serverbody>\n")// <!-- 业务参数 -->
                .append("<servername>"+"autoCheckInvoice"+"</servername>\n")
                .append("<servertype></servertype>\n") // <!-- 服务类型 --> <!-- 2:通用接口 -->
                .append("<services>\n")
                .append("<service>\n")
                .append("<serviceid>" + "1" + "</serviceid>\n")
                .append("<checktype>" + "4" + "</checktype>\n") // <!-- 业务类型 --> <!-- 4:验证发票信息 -->
                .append("<fpjym>" + TextUtils.htmlEncode(fpjym) + "</fpjym>\n") //<!-- 发票校验码 -->
                .append("<invoicenumber>" + TextUtils.htmlEncode(invoiceNumber) + "</invoicenumber>\n") // <!-- 发票号码 -->
                .append("<totalamount>" + TextUtils.htmlEncode(totalAmount) + "</totalamount>\n") // <!-- 不含税金额 -->
                .append("<invoicedate>" + TextUtils.htmlEncode(invoiceDate) + "</invoicedate>\n") // <!-- 开票日期 -->
                .append("<invoicecode>" + TextUtils.htmlEncode(invoiceCode) + "</invoicecode>\n") // <!-- 发票代码 -->
                .append("<invoicetype>" + TextUtils.htmlEncode(invoiceType) + "</invoicetype>\n") // <!-- 发票类型 -->
                .append("<taxno>" + TextUtils.htmlEncode(taxNo) + "</taxno>\n") // <!-- 销方名称或纳税人识别号 -->
                .append("</service>\n")
                .append("</services>\n")
                .append("</serverbody>\n")
                .append("</params>")
                .append("]]>\n</param>\n</imag:ImageInterfaceService>\n</soapenv:Body>\n</soapenv:Envelope>");

        // The parameter order matches autocheckxml's, so the same arguments yield the same service
        // elements, only inside the envelope.
        return xml.toString();
    }


}
