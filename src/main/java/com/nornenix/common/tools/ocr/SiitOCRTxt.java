/*
 * Turns OCR output, in which each recognized field sits in a 【label:value,...】 segment, into flat
 * JSON for VAT invoices and train tickets, and builds the fixed-shape JSON payloads and EditText
 * or model fills used around that recognition. Both parsers strip U+FFFD characters and cut the
 * text into segments with extractMessageByRegular. Each segment is matched by its label, its value
 * is cleaned with OnlyNum, OnlyNumAz, StringMoneyFilter or StringFilter, and the result goes into
 * one JSONObject, so a later segment overwrites an earlier one for the same key. Type and seat
 * values are held in locals and written only when a 结束识别 segment arrives. Shared static state is
 * bzjym, set during invoice parsing, and Xmlutil.fplx, written by the Show methods that take a
 * verification response.
 */
package com.nornenix.common.tools.ocr;

import android.widget.EditText;

import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.OcrInfoModel;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.RxImageTool;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单据识别-识别OCR中间转json
 * 1. 火车票
 * 2. 增值税发票
 */
public class SiitOCRTxt {

    /**
     * Reset to false at the start of every OcrInvoiceToJson call. Afterwards it is true only if,
     * of the 备注校验码 and 左上方校验码 segments, the last one read was a 备注校验码 segment. Being static, it is
     * shared by all callers and threads, so read it right after the parse it describes.
     */
    public static boolean bzjym = false;
    /**
     * Finds each full-width-bracketed run 【...】 that contains no closing bracket. Segments do not
     * nest, and an opening bracket with no closing one matches nothing. Only
     * extractMessageByRegular uses it; the helper methods below declare a local p that hides this
     * field.
     */
    public static Pattern p = Pattern.compile("(\\【[^\\】]*\\】)");

    /**
     * OCR 结果转增值税发票json
     *
     * @param scanResult
     * @return
     * @throws JSONException
     */
    public static String OcrInvoiceToJson(String scanResult) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Cleared here so a flag from an earlier scan cannot leak into this result.
        bzjym = false;
        List<String> list = extractMessageByRegular(scanResult.replace("\uFFFD", ""));
        // Type code collected from 整体切图, 增值税发票类型 or QR segments. It reaches the JSON only as
        // invoiceType when 结束识别 is met, so a classifying segment after the last such marker is not
        // written, and without the marker invoiceType is absent.
        String fplx = "";
        // The label tests are separate if statements, not else-if, so one segment can match
        // several labels. startsWith keeps 校验码 from matching 备注校验码 or 左上方校验码, and 合计小写金额 from
        // matching 价税合计小写金额, while contains matches a label anywhere in the segment.
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).contains("发票代码")) {
                // The value ends at the first comma, so any text after it is dropped:
                // "发票代码:044001,0.98" keeps only "044001".
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    // Each field reads as "label:value" inside the first comma-separated piece; the
                    // limit -1 keeps an empty value. A segment without a colon makes index 1 throw
                    // ArrayIndexOutOfBoundsException, which this method does not catch.
                    String invoiceCode = Code[0].split(":", -1)[1].trim();
                    // OnlyNum drops every non-digit, so " 0440 01-23" becomes "04400123".
                    jsonObject.put("invoiceCode", OnlyNum(invoiceCode));
                }
            }
            if (list.get(i).contains("发票号码")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String invoiceNum = Code[0].split(":", -1)[1].trim();
                    jsonObject.put("invoiceNum", OnlyNum(invoiceNum));
                }
            }
            if (list.get(i).startsWith("开票日期")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String invoiceDate = Code[0].split(":", -1)[1].trim();
                    invoiceDate = OnlyNum(invoiceDate);
                    //根据年份纠正防止 2 识别成 1021...等
                    if (invoiceDate.length() >= 8 && !invoiceDate.substring(0, 1).equals("2")) {
                        // For example "1021年03月15日" becomes "10210315" after OnlyNum, and
                        // replacing its first digit gives "20210315". Strings shorter than 8
                        // digits are kept as they are.
                        invoiceDate = "2" + invoiceDate.substring(1, invoiceDate.length());
                    }
                    jsonObject.put("invoiceDate", invoiceDate);
                }
            }
            if (list.get(i).startsWith("左上方校验码")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    // Keeps at most the last six ASCII letters and digits: "1234 5678 9012 3456
                    // 7890" filters to 20 characters and stores "567890", while shorter results
                    // are stored whole. The other two check code labels use the same rule, and
                    // whichever check code segment comes last wins.
                    String checkCode = Code[0].split(":", -1)[1];
                    //特殊字符部分过滤掉，只留数字和字母
                    checkCode = OnlyNumAz(checkCode).length() > 6 ? OnlyNumAz(checkCode).substring(OnlyNumAz(checkCode).length() - 6) : OnlyNumAz(checkCode.trim());
                    // A top-left check code clears any flag a 备注校验码 segment set earlier, so the
                    // flag tracks which variant was read last.
                    bzjym = false;
                    jsonObject.put("iCheckCode", checkCode);
                }
            }

            if (list.get(i).startsWith("备注校验码")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String checkCode = Code[0].split(":", -1)[1];
                    //特殊字符部分过滤掉，只留数字和字母
                    checkCode = OnlyNumAz(checkCode).length() > 6 ? OnlyNumAz(checkCode).substring(OnlyNumAz(checkCode).length() - 6) : OnlyNumAz(checkCode.trim());
                    jsonObject.put("iCheckCode", checkCode);
                    // Only this label marks the check code as coming from the remark area; the
                    // plain 校验码 branch leaves the flag as it is.
                    bzjym = true;
                }
            }
            if (list.get(i).startsWith("校验码")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String checkCode = Code[0].split(":", -1)[1];
                    //特殊字符部分过滤掉，只留数字和字母
                    checkCode = OnlyNumAz(checkCode).length() > 6 ? OnlyNumAz(checkCode).substring(OnlyNumAz(checkCode).length() - 6) : OnlyNumAz(checkCode.trim());
                    jsonObject.put("iCheckCode", checkCode);
                }
            }

            if (list.get(i).startsWith("合计金额")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    // Letters that OCR confuses with digits are mapped first (B or b to 8, O or o
                    // to 0), then StringMoneyFilter keeps the digits and the last dot: "1B5.O0"
                    // becomes "185.00".
                    String money = Code[0].split(":", -1)[1].trim().replace("B", "8").replace("O", "0").replace("b", "8").replace("o", "0");
                    money = StringMoneyFilter(money);
                    jsonObject.put("amount", money);
                }
            }
            // Both branches below end by storing the trimmed, letter-mapped text without
            // StringMoneyFilter, replacing the filtered value put just before. fplx is read here,
            // so it reflects only classifying segments seen earlier in the scan. When fplx is "3",
            // the same text also becomes totalAmount, with taxAmount set to "0".
            if (list.get(i).startsWith("合计小写金额")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String totalMoney = Code[0].split(":", -1)[1].trim().replace("B", "8").replace("O", "0").replace("b", "8").replace("o", "0");
                    totalMoney = StringMoneyFilter(totalMoney);
                    jsonObject.put("amount", totalMoney);
                    if (!fplx.equals("3")) {
                        totalMoney = Code[0].split(":", -1)[1].trim()
                                .replace("\uFFFD", "").replace("B", "8").replace("O", "0").replace("b", "8").replace("o", "0");
                        jsonObject.put("amount", totalMoney);

                    } else {
                        totalMoney = Code[0].split(":", -1)[1].trim()
                                .replace("\uFFFD", "").replace("B", "8").replace("O", "0").replace("b", "8").replace("o", "0");
                        jsonObject.put("totalAmount", totalMoney);
                        jsonObject.put("amount", totalMoney);
                        jsonObject.put("taxAmount", "0");
                    }
                }
            }
            if (list.get(i).startsWith("合计税额")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String tax = Code[0].split(":", -1)[1].trim().replace("B", "8").replace("O", "0").replace("b", "8").replace("o", "0");
                    tax = StringMoneyFilter(tax);
                    jsonObject.put("taxAmount", tax);
                }
            }
            // Filtered like the other amounts. A later 合计小写金额 segment read while fplx is "3"
            // overwrites this totalAmount.
            if (list.get(i).startsWith("价税合计小写金额")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String totalAmount = Code[0].split(":", -1)[1].trim().replace("B", "8").replace("O", "0").replace("b", "8").replace("o", "0");
                    totalAmount = StringMoneyFilter(totalAmount);
                    jsonObject.put("totalAmount", totalAmount);
                }
            }
            // Names are only trimmed, so Chinese text and punctuation pass through unchanged.
            if (list.get(i).contains("购货单位名称")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String inName = Code[0].split(":", -1)[1].trim();
                    jsonObject.put("inName", inName);
                }
            }
            if (list.get(i).contains("购货方纳税人识别号")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String inAccount = Code[0].split(":", -1)[1].trim();
                    // Taxpayer ids keep only ASCII letters and digits, so "9144 0300-MA5F" becomes
                    // "91440300MA5F".
                    jsonObject.put("inAccount", OnlyNumAz(inAccount));

                }
            }
            if (list.get(i).contains("销货单位名称")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String outName = Code[0].split(":", -1)[1].trim();
                    jsonObject.put("outName", outName);

                }
            }
            if (list.get(i).contains("销货方纳税人识别号")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String outAccount = Code[0].split(":", -1)[1];
                    jsonObject.put("outAccount", OnlyNumAz(outAccount.trim()));

                }
            }
            // Uses contains, so any segment mentioning 货物名称 sets goods, and the last such segment
            // wins.
            if (list.get(i).contains("货物名称")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String goods = Code[0].split(":", -1)[1].trim();
                    jsonObject.put("goods", goods);
                }
            }
            if (list.get(i).startsWith("整体切图")) {
                try {
                    // The type name is the text between the first "[" and the next "]", so
                    // "整体切图[增值税发票卷票]" gives "11". With no "[" the split has one element, ss[1]
                    // throws, the catch prints it and fplx keeps its value. Exact names are
                    // compared before the 通行费 substring test.
                    String[] ss = list.get(i).split("\\[");
                    if (ss.length > 0) {
                        if ("增值税电子发票".equals(ss[1].split("\\]")[0].trim())) {
                            fplx = "10";
                        } else if ("增值税发票卷票".equals(ss[1].split("\\]")[0].trim())) {
                            fplx = "11";
                        } else if ("增值税发票".equals(ss[1].split("\\]")[0].trim())) {
                            fplx = "01";
                        } else if (ss[1].split("\\]")[0].trim().contains("通行费")) {
                            fplx = "10";
                        } else if ("增值税电子发票156".equals(ss[1].split("\\]")[0].trim())) {
                            fplx = "06";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (list.get(i).startsWith("增值税发票类型")) {
                // This branch has no try, so a segment without a colon throws out of the method.
                // Values other than the two names leave fplx unchanged.
                String[] Code = list.get(i).split(",")[0].split(":", -1);
                if (Code[1].trim().equals("专用发票")) {
                    fplx = "01";
                } else if (Code[1].trim().equals("非专用发票")) {
                    fplx = "04";
                }
            }
            if (list.get(i).contains("QR码")) {
                String[] ss = list.get(i).split(",");
                // The QR payload is comma-separated with the type code at index 1. At least 11
                // fields are required before any index is read, and type codes other than 01, 04
                // and 10 are ignored. Values go in without the date or amount cleaning used above,
                // overwriting whatever earlier segments set.
                if (ss.length > 10) {
                    if (ss[1].equals("01")) {
                        //专票
                        jsonObject.put("invoiceCode", OnlyNum(ss[2]));
                        jsonObject.put("invoiceNum", OnlyNum(ss[3]));
                        // For type 01, index 4 is the amount and index 5 the date; both are stored
                        // as read, while the code and number keep only digits.
                        jsonObject.put("invoiceDate", ss[5]);

                        jsonObject.put("amount", ss[4]);

                        //二维码里面不带校验码
                        jsonObject.put("iCheckCode", "");
                        fplx = ss[1];
                    } else if (ss[1].equals("04") || ss[1].equals("10")) {
                        // A type 10 payload whose index 7 is longer than 30 characters is read
                        // with a shifted layout: amount at 5, date at 6, the long field 7 stored
                        // whole as the check code, and fplx set to "6" instead of the QR type
                        // code.
                        if (ss[1].equals("10") && ss[7].length() > 30) {
                            //数电票
                            jsonObject.put("invoiceCode", OnlyNum(ss[2]));
                            jsonObject.put("invoiceNum", OnlyNum(ss[3]));

                            jsonObject.put("amount", ss[5]);

                            jsonObject.put("invoiceDate", ss[6]);
                            jsonObject.put("iCheckCode", ss[7]);
                            fplx = "6";
                        } else {
                            //普票
                            jsonObject.put("invoiceCode", OnlyNum(ss[2]));
                            jsonObject.put("invoiceNum", OnlyNum(ss[3]));
                            jsonObject.put("amount", ss[4]);
                            jsonObject.put("invoiceDate", ss[5]);
                            // Index 6 is stored as the check code without the six-character cut
                            // applied to OCR check codes.
                            jsonObject.put("iCheckCode", ss[6]);
                            fplx = ss[1];
                        }
                    }


                }
            }
            // Uses contains, so any segment mentioning 结束识别 writes the current fplx, and a later
            // one writes it again with any newer value.
            if (list.get(i).contains("结束识别")) {
                jsonObject.put("invoiceType", fplx);
            }
        }

        // Returns "{}" when the scan has no bracketed segments.
        return jsonObject.toString();
    }

    /**
     * OCR 结果转火车票json
     *
     * @param scanResult
     * @return
     * @throws JSONException
     */
    public static String OcrTrainToJson(String scanResult) throws JSONException {

        List<String> list = extractMessageByRegular(scanResult.replaceAll("\uFFFD", ""));
        JSONObject jsonObject = new JSONObject();
        // Both values persist across segments. trainNum decides how seatName is normalised when
        // 结束识别 arrives, so the 车次 segment must come before that marker for the high-speed mapping
        // to apply.
        String trainNum = "";
        String seatName = "";
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).contains("车次")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String rawTrainNum = Code[0].split(":", -1)[1].trim();
                    // "G 1234次" becomes "G1234"; the seat class mapping later tests for these
                    // letters.
                    trainNum = OnlyNumAz(rawTrainNum);
                    jsonObject.put("trainnum", trainNum);
                }
            }
            if (list.get(i).contains("始发站")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String startStation = Code[0].split(":", -1)[1].trim();
                    int index = startStation.lastIndexOf("站");
                    // Everything from the last 站 on is cut: "深圳北站" gives "深圳北" and "深圳站 2" gives
                    // "深圳". When 站 is absent or is the first character, the text is kept whole.
                    // Then #, i and 蚰 are deleted, two characters are replaced with 圳 and 深, and
                    // StringFilter strips punctuation. The end station below gets the deletions
                    // but not those two replacements.
                    if (index > 0) {
                        startStation = startStation.substring(0, startStation.lastIndexOf("站"));
                        startStation = StringFilter(startStation.replace("#", "").replace("i", "").replace("蚰", "").replace("\u580b", "圳").replace("漯", "深"));
                        jsonObject.put("startstation", startStation);
                    } else {
                        startStation = StringFilter(startStation.replace("#", "").replace("i", "").replace("蚰", "").replace("\u580b", "圳").replace("漯", "深"));
                        jsonObject.put("startstation", startStation);
                    }
                }
            }
            if (list.get(i).contains("目的地")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String endStation = Code[0].split(":", -1)[1].trim();
                    int index = endStation.lastIndexOf("站");
                    if (index > 0) {
                        endStation = endStation.substring(0, endStation.lastIndexOf("站"));
                        endStation = StringFilter(endStation.replace("#", "").replace("i", "").replace("蚰", ""));
                        jsonObject.put("endstation", endStation);
                    } else {
                        endStation = StringFilter(endStation.replace("#", "").replace("i", "").replace("蚰", ""));
                        jsonObject.put("endstation", endStation);
                    }
                }
            }
            if (list.get(i).startsWith("日期")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String trainDate = Code[0].split(":", -1)[1];
                    // The untrimmed value must have at least 11 characters, or traindate is not
                    // set. "2O21年O3月15日" (11 characters) has O mapped to 0, and OnlyNum then gives
                    // "20210315".
                    if (trainDate.length() >= 11) {
                        trainDate = trainDate.trim().replace("B", "8").replace("O", "0").replace("b", "8").replace("o", "0");
                        trainDate = trainDate.replace("-", "");
                        jsonObject.put("traindate", OnlyNum(trainDate));
                    }
                }
            }
            if (list.get(i).startsWith("时间")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String rideTime = Code[0].split(":", -1)[1].trim();
                    // Every dot becomes 时 and 分 is appended: "08.30" gives "08时30分", and an empty
                    // value gives "分".
                    jsonObject.put("ridetime", rideTime.replace(".", "时") + "分");
                }
            }
            if (list.get(i).startsWith("车厢座位号")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    // StringFilter keeps letters, digits and Chinese, so "05车-012A号" becomes
                    // "05车012A号".
                    String seatNum = Code[0].split(":", -1)[1].trim();
                    //车厢号
                    seatNum = StringFilter(seatNum);
                    jsonObject.put("seatnum", seatNum);
                }
            }
            if (list.get(i).startsWith("金额")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    //金额
                    String amount = Code[0].split(":", -1)[1].trim().replace("B", "8").replace("O", "0").replace("b", "8").replace("o", "0");
                    // "￥1B5.5" has B mapped to 8, and the filter removes ￥ to give "185.5".
                    amount = StringMoneyFilter(amount);
                    jsonObject.put("amount", amount);
                }
            }
            if (list.get(i).startsWith("人名")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String userName = Code[0].split(":", -1)[1].trim();
                    // Punctuation is removed from the passenger name; letters, digits and Chinese
                    // stay.
                    userName = StringFilter(userName);
                    jsonObject.put("username", userName);
                }
            }
            if (list.get(i).startsWith("车票级别")) {
                String[] Code = list.get(i).split(",");
                if (Code.length > 0) {
                    String seatLevel = Code[0].split(":", -1)[1].trim();
                    seatName = StringFilter(seatLevel);
                }
            }
            if (list.get(i).startsWith("结束识别")) {

                // Train numbers containing G, D or C use the high-speed classes, tested in order
                // so the first hit wins: "二等座" matches 二 and stays "二等座", and text with both 一 and
                // 特 becomes 一等座. Other trains only have 硬座 and 硬卧 normalised. Any other text, or
                // empty text when no 车次 was read, is stored as filtered.
                if (trainNum.contains("G") || trainNum.contains("D") || trainNum.contains("C")) {
                    if (seatName.contains("一")) {
                        seatName = "一等座";
                    } else if (seatName.contains("二") || seatName.contains("锟") || seatName.contains("=")) {
                        seatName = "二等座";
                    } else if (seatName.contains("特")) {
                        seatName = "特等座";
                    } else if (seatName.contains("商") || seatName.contains("务")) {
                        seatName = "商务座";
                    } else if (seatName.contains("无")) {
                        seatName = "无座";
                    } else if (seatName.contains("动") || seatName.contains("卧")) {
                        seatName = "动卧";
                    }
                } else {
                    if (seatName.contains("硬座")) {
                        seatName = "硬座";
                    } else if (seatName.contains("硬卧")) {
                        seatName = "硬卧";
                    }
                }
                jsonObject.put("seatlevel", seatName);
            }
        }
        return jsonObject.toString();
    }

    /**
     * OCR 结果转空证件json
     *
     * @return
     */
    public static String ObjectToString() {
        // Always returns "{}".
        JSONObject json = new JSONObject();
        return json.toString();
    }

    /**
     * 拍摄完成结果json
     *
     * @param num
     * @param msg
     * @return
     */
    public static String ObjectToResultString(String num, String msg) {
        // Produces {"result":num,"errmsg":msg}. A JSONException is caught, and whatever was put
        // before it is returned.
        JSONObject json = new JSONObject();
        try {
            json.put("result", num);
            json.put("errmsg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * PhotoModel实体转json
     *
     * @return
     */
    public static String upObjectToString(PhotoModel photoModel) {
        JSONObject json = new JSONObject();
        try {
            // The name is the last path component of the image path.
            File file = new File(photoModel.getImgpath());
            json.put("name", file.getName());
            json.put("imagehei", RxImageTool.getImageWidthHeight(photoModel.getImgpath())[0]);
            json.put("imagewid", RxImageTool.getImageWidthHeight(photoModel.getImgpath())[1]);
            json.put("index", photoModel.getUpIndex());
            // A missing key is replaced by a fresh random UUID (with dashes) that is not stored
            // back in the model, so repeated calls for the same photo give different keys.
            json.put("imgkey", photoModel.getImgkey().isEmpty() ? UUID.randomUUID().toString() : photoModel.getImgkey());
            json.put("imagetype", photoModel.getImgtype());
            json.put("costtype", photoModel.getConfigModel().getCosttype());
            json.put("batchnumber", photoModel.getConfigModel().getBatchnumber());
            // Non-empty image info must be a JSON object string. Otherwise the JSONException is
            // caught and the result holds only the keys put before it.
            json.put("info", photoModel.getImageInfo().isEmpty() ? "" : new JSONObject(photoModel.getImageInfo()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 按票据类型生成识别字段json
     *
     * @return
     */
    public static String typetoJson(String type, String ocrjson) {
        // The result is a one-element array holding one descriptor object. If ocrjson does not
        // parse, the catch prints it and "[]" is returned, since nothing has been added yet.
        JSONArray json = new JSONArray();
        JSONObject json1 = new JSONObject();
        JSONArray info = new JSONArray();
        try {
            JSONObject ocrjson1 = new JSONObject(ocrjson);
            // "1" lists the invoice fields, "2" the train fields tagged "30", and "3" four empty
            // fields. Any other value still produces the frame with an empty info array and no
            // invoiceType. OCR keys that are missing become "".
            if (type.equals("1")) {
                info.put(0, keytoJson("发票代码", "invoiceCode", ocrjson1.optString("invoiceCode", ""), true));
                info.put(1, keytoJson("发票号码", "invoiceNum", ocrjson1.optString("invoiceNum", ""), true));
                info.put(2, keytoJson("开票日期", "invoiceDate", ocrjson1.optString("invoiceDate", ""), true));
                // The check code is the only invoice field marked with checkempty false.
                info.put(3, keytoJson("发票校验码", "iCheckCode", ocrjson1.optString("iCheckCode", ""), false));
                info.put(4, keytoJson("合计金额", "amount", ocrjson1.optString("amount", ""), true));
                info.put(5, keytoJson("购方识别号", "inAccount", ocrjson1.optString("inAccount", ""), true));
                info.put(6, keytoJson("销方识别号", "outAccount", ocrjson1.optString("outAccount", ""), true));
                json1.put("invoiceType", "1");
            } else if (type.equals("2")) {
                info.put(0, keytoJson("车次", "trainnum", ocrjson1.optString("trainnum", ""), true));
                info.put(1, keytoJson("始发站", "startstation", ocrjson1.optString("startstation", ""), true));
                info.put(2, keytoJson("目的地", "endstation", ocrjson1.optString("endstation", ""), true));
                info.put(3, keytoJson("乘车日期", "traindate", ocrjson1.optString("traindate", ""), true));
                info.put(4, keytoJson("时间", "ridetime", ocrjson1.optString("ridetime", ""), true));
                info.put(5, keytoJson("席别", "seatlevel", ocrjson1.optString("seatlevel", ""), true));
                info.put(6, keytoJson("车厢座位号", "seatnum", ocrjson1.optString("seatnum", ""), true));
                info.put(7, keytoJson("金额", "amount", ocrjson1.optString("amount", ""), true));
                info.put(8, keytoJson("乘车人", "username", ocrjson1.optString("username", ""), true));
                json1.put("invoiceType", "30");
            } else if (type.equals("3")) {
                // All values start empty; code and number are marked false, date and amount true.
                info.put(0, keytoJson("发票代码", "invoiceCode", "", false));
                info.put(1, keytoJson("发票号码", "invoiceNum", "", false));
                info.put(2, keytoJson("开票日期", "invoiceDate", "", true));
                info.put(3, keytoJson("金额", "amount", "", true));
                json1.put("invoiceType", "3");
            }
            json1.put("info", info);
            // Bounds and rotation are fixed "0" strings.
            json1.put("left", "0");
            json1.put("right", "0");
            json1.put("top", "0");
            json1.put("bottom", "0");
            json1.put("rotateangle", "0");
            json1.put("imagetype", type);
            json.put(0, json1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 生成上传票据json
     *
     * @param type
     * @return
     */
    public static String ocrTypetoJson(String type) {
        JSONObject json = new JSONObject();
        try {
            // "1" gives the invoice template. Any other non-null type gives the train template,
            // tagged "30" whatever type was passed.
            if (type.equals("1")) {

                json.put("invoiceCode", "");
                json.put("invoiceDate", "");
                json.put("iCheckCode", "");
                json.put("amount", "");
                json.put("inAccount", "");
                json.put("outAccount", "");
                json.put("invoiceType", type);
            } else {
                json.put("trainnum", "");
                json.put("startstation", "");
                json.put("endstation", "");
                json.put("traindate", "");
                json.put("seatnum", "");
                json.put("amount", "");
                json.put("seatlevel", "");
                json.put("username", "");
                json.put("invoiceType", "30");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Builds one field descriptor for typetoJson. ocrnull is written as checkempty, and the colour
     * and areapoint are fixed.
     */
    protected static JSONObject keytoJson(String name, String key, String value, boolean ocrnull) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("key", key);
            json.put("checkempty", ocrnull);
            json.put("value", value);
            json.put("fontcolor", "#333333");
            json.put("areapoint", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * AttachmentsModel实体转json
     *
     * @return
     */
    public static String upObjectToString(AttachmentsModel attachmentsModel) {
        JSONObject json = new JSONObject();
        try {
            File file = new File(attachmentsModel.getFileName());
            json.put("name", file.getName());
            json.put("index", attachmentsModel.getUpIndex());
            // Same fallback as the PhotoModel overload, but the generated key has its dashes
            // removed (32 hex characters) and is also not stored back.
            json.put("imgkey", attachmentsModel.getImgkey().isEmpty() ? UUID.randomUUID().toString().replaceAll("-", "") : attachmentsModel.getImgkey());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 展示校验票据json
     */
    public static void ShowAutoCheckjson(String invoicejson, JSONArray commoditys, EditText et_Invoicecode, EditText et_Invoicenumber, EditText et_Year, EditText et_Months, EditText et_Day, EditText et_Checkcode, EditText et_Jamount, EditText et_Taxamount, EditText et_Totalamount, EditText et_Inname, EditText et_Inaccount, EditText et_Outname, EditText et_Outaccount, EditText et_Goodname) {
        try {
            // invKind is written to the static Xmlutil.fplx. Any exception is caught, and fields
            // set before it keep their new values.
            JSONObject ckinvoice = new JSONObject(invoicejson);
            //展示
            Xmlutil.fplx = ckinvoice.optString("invKind");
            et_Jamount.setText(ckinvoice.optString("invAmount"));
            // Falls back to totalInvAmount when invAmount is missing or only whitespace.
            if (et_Jamount.getText().toString().trim().isEmpty()) {
                et_Jamount.setText(ckinvoice.optString("totalInvAmount"));
            }
            et_Taxamount.setText(ckinvoice.optString("totalInvTaxAmount"));
            et_Totalamount.setText(ckinvoice.optString("totalMoneyLower"));
            et_Inname.setText(ckinvoice.optString("buyName"));
            et_Inaccount.setText(ckinvoice.optString("buyTaxNum"));
            et_Outname.setText(ckinvoice.optString("sellName"));
            et_Outaccount.setText(ckinvoice.optString("sellTaxNum"));
            String goodsname = "";
            // Goods names are joined with commas and no trailing comma, so goods A, B and C give
            // "A,B,C", and an empty array clears the field. A null commoditys throws, is caught,
            // and leaves the goods field untouched.
            for (int i = 0; i < commoditys.length(); i++) {
                if (i == commoditys.length() - 1) {
                    goodsname += commoditys.getJSONObject(i).optString("goods");
                } else {
                    goodsname += commoditys.getJSONObject(i).optString("goods") + ",";
                }
            }
            et_Goodname.setText(goodsname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示校验票据json
     */
    public static List<OcrInfoModel> ShowAutoCheckjson(String invoicejson, JSONArray commoditys, List<OcrInfoModel> listocrInfoModel) {
        try {
            // Updates the given model items in place and returns the same list, or returns it
            // unchanged if the JSON does not parse. Every item gets the invoice type. Values are
            // matched by display name, so items with other names keep their values.
            JSONObject ckinvoice = new JSONObject(invoicejson);
            //展示
            Xmlutil.fplx = ckinvoice.optString("invKind");
            for (int i = 0; i < listocrInfoModel.size(); i++) {
                listocrInfoModel.get(i).setInvoicetype(Xmlutil.fplx);
                if (listocrInfoModel.get(i).getName().equals("合计金额")) {
                    // Same fallback as the EditText overload: an empty invAmount falls back to
                    // totalInvAmount.
                    if (!ckinvoice.optString("invAmount").isEmpty()) {
                        listocrInfoModel.get(i).setValue(ckinvoice.optString("invAmount"));
                    } else {
                        listocrInfoModel.get(i).setValue(ckinvoice.optString("totalInvAmount"));
                    }
                }
                if (listocrInfoModel.get(i).getName().equals("合计税额")) {
                    listocrInfoModel.get(i).setValue(ckinvoice.optString("totalInvTaxAmount"));
                }
                if (listocrInfoModel.get(i).getName().equals("价税合计小写金额")) {
                    listocrInfoModel.get(i).setValue(ckinvoice.optString("totalMoneyLower"));
                }
                if (listocrInfoModel.get(i).getName().equals("购方名称")) {
                    listocrInfoModel.get(i).setValue(ckinvoice.optString("buyName"));
                }
                if (listocrInfoModel.get(i).getName().equals("购方识别号")) {
                    listocrInfoModel.get(i).setValue(ckinvoice.optString("buyTaxNum"));
                }
                if (listocrInfoModel.get(i).getName().equals("销方名称")) {
                    listocrInfoModel.get(i).setValue(ckinvoice.optString("sellName"));
                }
                if (listocrInfoModel.get(i).getName().equals("销方识别号")) {
                    listocrInfoModel.get(i).setValue(ckinvoice.optString("sellTaxNum"));
                }
            }
            String goodsname = "";
            for (int i = 0; i < commoditys.length(); i++) {
                if (i == commoditys.length() - 1) {
                    goodsname += commoditys.getJSONObject(i).optString("goods");
                } else {
                    goodsname += commoditys.getJSONObject(i).optString("goods") + ",";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listocrInfoModel;
    }

    /**
     * 展示查查ocr票据json
     */
    public static void ShowCheckjson(String invoicejson, EditText et_Invoicecode, EditText et_Invoicenumber, EditText et_Year, EditText et_Months, EditText et_Day, EditText et_Checkcode, EditText et_Jamount, EditText et_Taxamount, EditText et_Totalamount, EditText et_Inname, EditText et_Inaccount, EditText et_Outname, EditText et_Outaccount, EditText et_Goodname) {
        try {
            // This response uses lowercase keys and keeps goods names under goodsname inside
            // ckinvoiceitem, unlike the ShowAutoCheckjson inputs.
            JSONObject ckinvoice = new JSONObject(invoicejson);
            //展示
            Xmlutil.fplx = ckinvoice.optString("fplx");
            et_Jamount.setText(ckinvoice.optString("jamount"));
            et_Taxamount.setText(ckinvoice.optString("taxamount"));
            et_Totalamount.setText(ckinvoice.optString("totalamount"));
            et_Inname.setText(ckinvoice.optString("inname"));
            et_Inaccount.setText(ckinvoice.optString("inaccount"));
            et_Outname.setText(ckinvoice.optString("outname"));
            et_Outaccount.setText(ckinvoice.optString("outaccount"));
            // optJSONArray returns null when the key is absent. The loop then throws, the
            // exception is caught, and et_Goodname is left unchanged while the other fields are already
            // set.
            JSONArray commoditys = ckinvoice.optJSONArray("ckinvoiceitem");
            String goodsname = "";
            for (int i = 0; i < commoditys.length(); i++) {
                if (i == commoditys.length() - 1) {
                    goodsname += commoditys.getJSONObject(i).optString("goodsname");
                } else {
                    goodsname += commoditys.getJSONObject(i).optString("goodsname") + ",";
                }
            }
            et_Goodname.setText(goodsname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示上传ocr票据json
     */
    public static void ShowUpOcr(JSONObject ckinvoice, EditText et_Invoicecode, EditText et_Invoicenumber, EditText et_Date, EditText et_Checkcode, EditText et_Jamount, EditText et_Taxamount, EditText et_Totalamount, EditText et_Inname, EditText et_Inaccount, EditText et_Outname, EditText et_Outaccount, EditText et_Goodname) {


        // These calls run outside any try, so a null ckinvoice throws before any field is set.
        et_Invoicecode.setText(ckinvoice.optString("invoicecode"));
        et_Invoicenumber.setText(ckinvoice.optString("invoicenum"));
        try {
            String invoicedate = ckinvoice.optString("invoicedate");
            // Expects a dashed date such as "2021-03-15", which becomes "20210315". A shorter
            // string throws, the exception is caught, and et_Date keeps its old text.
            invoicedate = invoicedate.substring(0, 4) + invoicedate.substring(5, 7) + invoicedate.substring(8, 10);
            et_Date.setText(invoicedate);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        String fpjym = ckinvoice.optString("fpjym");
        // Keeps the last six characters without filtering, so "12345678901234567890" shows
        // "567890", and shorter codes are shown whole.
        fpjym = fpjym.length() > 6 ? fpjym.substring(fpjym.length() - 6, fpjym.length()) : fpjym;
        et_Checkcode.setText(fpjym);
        et_Jamount.setText(ckinvoice.optString("jaamount"));

        et_Taxamount.setText(ckinvoice.optString("taxamount"));
        et_Totalamount.setText(ckinvoice.optString("amount"));
        et_Inname.setText(ckinvoice.optString("gfname"));
        et_Inaccount.setText(ckinvoice.optString("gfsbh"));
        et_Outname.setText(ckinvoice.optString("xfname"));
        et_Outaccount.setText(ckinvoice.optString("xfsbh"));
        et_Goodname.setText(ckinvoice.optString("hwmc"));

    }

    public static String TrainOcrJson(String ticketnum, String trainnum, String startstation, String endstation, String ridedate, String seatnum, String amount, String seatuser, String seatlevel) {
        JSONObject info = new JSONObject();
        try {
            info.put("ticketnum", ticketnum);
            info.put("trainnum", trainnum);
            info.put("startstation", startstation);
            info.put("endstation", endstation);
            info.put("ridedate", ridedate);
            info.put("seatnum", seatnum);
            info.put("amount", amount);
            info.put("seatuser", seatuser);
            info.put("seatlevel", seatlevel);
            //图片类型，1：身份证，2：火车票，3:租车发票，6：出租车发票，18一维条形码，20：二维码
            info.put("imgType", "2");
            // Both type keys carry "2", and invoicetype "30" matches the train tag used by
            // typetoJson and ocrTypetoJson.
            info.put("imagetype", "2");
            info.put("invoicetype", "30");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * Same flat shape as TrainOcrJson with taxi fields; all three type keys carry "6".
     */
    public static String TaxiOcrJson(String invoicecode, String invoicenum, String starttime, String endtime, String amount, String taxidate) {
        JSONObject info = new JSONObject();
        try {
            info.put("invoicecode", invoicecode);
            info.put("invoicenum", invoicenum);
            info.put("starttime", starttime);
            info.put("endtime", endtime);
            info.put("amount", amount);
            info.put("taxidate", taxidate);
            //图片类型，1：身份证，2：火车票，3:租车发票，6：出租车发票，18一维条形码，20：二维码
            info.put("imgType", "6");
            info.put("imagetype", "6");
            info.put("invoicetype", "6");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * Same flat shape for four invoice fields; all three type keys carry "56".
     */
    public static String FixedOcrJson(String invoicecode, String invoicenum, String amount, String invoicedate) {
        JSONObject info = new JSONObject();
        try {
            info.put("invoicecode", invoicecode);
            info.put("invoicenum", invoicenum);
            info.put("amount", amount);
            info.put("invoicedate", invoicedate);
            //图片类型，1：身份证，2：火车票，3:租车发票，6：出租车发票，18一维条形码，20：二维码
            info.put("imgType", "56");
            info.put("imagetype", "56");
            info.put("invoicetype", "56");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * 只得到数字
     */
    public static String OnlyNum(String str) {
        String regEx = "[^0-9]";
        // Compiles the pattern on every call and hides the static p. "No.0123" gives "0123".
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * 只得到数字和字母
     */
    public static String OnlyNumAz(String str) {
        // Matches only ASCII, so full-width digits and letters are removed along with Chinese.
        str = str.replaceAll("[^0-9a-zA-Z]", "");
        return str;
    }

    public static List<String> extractMessageByRegular(String msg) {

        List<String> list = new ArrayList<String>();
        // Each match includes its brackets, and the substring drops the first and last character:
        // "x【发票代码:044001】y【结束识别】" gives ["发票代码:044001", "结束识别"]. Text outside brackets is ignored,
        // "【】" yields "", and segments keep scan order.
        Matcher m = p.matcher(msg);
        while (m.find()) {
            list.add(m.group().substring(1, m.group().length() - 1));
        }
        return list;
    }

    public static String StringMoneyFilter(String str) throws PatternSyntaxException {
        // 只允许字母、数字和汉字
        String regEx = "[`~!@#$%^&*()_\\-+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\ufe40*-]";
        // Unlike the pattern in StringFilter, this one keeps the dot.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        str = m.replaceAll("").trim();
        // The step drops any character other than digits and dots, and every dot that has another
        // dot after it: "1.234.56" becomes "1234.56".
        str = str.replaceAll("([^\\d\\.]|\\.(?=[^\\.]*\\.))", "");//只保留数字和最后一个小数点
        // Leading zeros are removed only when MoneyisStrTools.isNumber rejects the string.
        if (!MoneyisStrTools.isNumber(str)) {
            str = str.replaceAll("^[0]+", "");
        }
        // When the string has more than one character, one leading dot is removed, or else one
        // trailing dot: ".5" gives "5" and "128." gives "128", while a lone "." is returned as it
        // is.
        if (str.length() > 1) {
            if (str.substring(0, 1).equals(".")) {
                str = str.substring(1, str.length());
            } else if (str.substring(str.length() - 1, str.length()).equals(".")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    public static String StringFilter(String str) throws PatternSyntaxException {
        // 只允许字母、数字和汉字
        String regEx = "[`~!@#$%^&*()_\\-+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\ufe40*-]";
        // Removes only the listed ASCII and full-width punctuation, including the dot. Letters,
        // digits, Chinese, inner spaces and unlisted symbols stay, and only the ends are trimmed.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        str = m.replaceAll("").trim();
        return str;
    }

    public static boolean isValidDate(String date) {
        // The strict parse (lenient off) rejects impossible dates, so "20210229" fails and
        // "20200229" passes. A successful parse also needs the text to start with "20", so
        // "19990101" returns false.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            dateFormat.setLenient(false);
            dateFormat.parse(date);
            return date.substring(0, 1).equals("2") && date.substring(1, 2).equals("0");
        } catch (ParseException e) {
            return false;
        }
    }

}
