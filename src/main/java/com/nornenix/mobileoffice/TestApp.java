/*
 * Runs a standalone console check: main splits sample relative paths on "/" and prints the leading
 * segment, segment count and remainder for each path that passes its guard, then calls getjson,
 * which parses a fixed response string and prints fields of each data entry. hex2Byte converts a
 * hex string to bytes independently of both.
 */
package com.nornenix.mobileoffice;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestApp {

    public static void main(String[] args) {
        // String.split drops trailing empty strings, so "static/" gives ["static"] with length 1
        // and the guard below fails; "index.html" also gives length 1.
        String[] split= "static/".split("/");
        String[] split2= "index.html".split("/");
        String[] split3= "static/config.js".split("/");

        if(!split[0].isEmpty() && split.length>=2){
            System.out.println(split.length+"=no1-------------------"+split[0]);
        }

        if(!split2[0].isEmpty() && split2.length>=2){
            System.out.println(split2.length+"=no2-------------------"+split2[0]);
        }

        // "static/config.js" splits into two segments, but the extra contains("static") test
        // rejects it, so nothing prints.
        if(!split3[0].isEmpty() && split3.length>=2 && !split3[0].contains("static")){
            System.out.println(split3.length+"=no2-------------------"+split3[0]);
        }


        String[] d1= "dist/".split("/");
        String[] d2= "dist/index.html".split("/");
        String[] d3= "dist/static/".split("/");



        System.out.println("d1-------------------"+d1[0]+"   ");

        if(!d2[0].isEmpty() && d2.length>=2){
            // replaceFirst treats its first argument as a regex; here "dist/" matches literally
            // and leaves "index.html", and for d3 the same step leaves "static/".
            System.out.println("d2-------------------"+d2[0]+"   "+d2[1]+"   "+"dist/index.html".replaceFirst(d2[0]+"/",""));
        }

        if(!d3[0].isEmpty() && d3.length>=2){
            System.out.println("d3-------------------"+d3[0]+"   "+d3[1]+"   "+"dist/static/".replaceFirst(d3[0]+"/",""));
        }


        String[] w1= "static/".split("/");
        String[] w2= "static/index.html".split("/");
        String[] w3= "static/static/".split("/");



        if(!w1[0].isEmpty() && w1.length>=2){
            System.out.println(w1.length+"=w1-------------------"+w1[0]+"   ");
        }

        if(!w2[0].isEmpty() && w2.length>=2 && !w2[0].contains("static")){
            System.out.println(w2.length+"=w2-------------------"+w2[0]+"   "+w2[1]+"   "+"static/index.html".replaceFirst(w2[0]+"/",""));
        }

        // w3 is ["static","static"], but this guard tests w2[0], which is "static", so the block
        // does not print.
        if(!w3[0].isEmpty() && w3.length>=2 && !w2[0].contains("static")){
            System.out.println(w3.length+"=w3-------------------"+w3[0]+"   "+w3[1]+"   "+"static/static/".replaceFirst(w3[0]+"/",""));
        }


        System.out.println("-------------------");

        getjson();
    }


    /**
     * 16进制转byte[]
     *
     * @param str 16进制字符串
     * @return byte[]
     */
    private static byte[] hex2Byte(String str) {
        if (str == null) {
            return null;
        }
        str = str.trim();
        int len = str.length();
        // Returns null for empty or odd-length input, and the catch below returns null if any pair
        // fails to parse; for example "0aFF" yields {0x0A, (byte)0xFF = -1}.
        if (len == 0 || len % 2 == 1) {
            return null;
        }
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                //两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
                b[(i / 2)] = ((byte) (0xFF &
                        Integer.decode("0x" + str.substring(i, i + 2)).intValue()));
            }
            return b;
        } catch (Exception e) {
        }
        return null;
    }

    public static void getjson(){

        String elements="{\"data\":[{\"BOOKCODE\":\"JPZ4100202105002\",\"RFID\":\"C00000002862\",\"SHELFCODE\":\"KF-4100-1S-1Q-1L-ZM-1J-1C\"}],\"result\":\"0\"}";
        try {
            JSONObject json = new JSONObject(elements);

            if(json.getString("result").equals("1")){
                String errmsg = json.getString("errMsg");
            }else{
                JSONArray  jsona = new JSONArray(json.getString("data"));
                for (int k = 0; k < jsona.length(); k++) {
                    JSONObject obj = jsona.getJSONObject(k);
                    // result is "0" here, so this branch runs; optString returns "" for the absent
                    // "status" key, so each printed line ends in two spaces.
                    String  http="http"+obj.optString("BOOKCODE")+
                            "  "+ obj.optString("RFID")+
                            "  "+ obj.optString("status");
                    System.out.println(http);
                }
            }

        } catch (Exception e){
            System.out.println("12-------------------"+e.toString());
        }
    }
}
