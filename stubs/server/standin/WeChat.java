// Stand-in for WeChat's invoice reimbursement API on api.weixin.qq.com (getinvoicebatch,
// updatestatusbatch): answers for the card ids sent from the "cards" table in
// stubs/server/data.json, with the reimbursement status that updatestatusbatch last set.
package standin;

import static standin.StandInServer.map;
import static standin.StandInServer.table;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Status set by updatestatusbatch is held in memory per card id alone, for all callers.
 * getinvoicebatch falls back to INVOICE_REIMBURSE_INIT and silently leaves out unknown card ids.
 */
final class WeChat {
    private WeChat() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(StandInServer.Req r) {
        Map<String, Object> body = StandInServer.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), Map.class);
        return body == null ? Map.of() : body;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> body, String key) {
        Object list = body.get(key);
        return list instanceof List ? (List<Map<String, Object>>) list : List.of();
    }

    /**
     * Any non-empty access_token passes here, unlike WeChat, which rejects a token it did not
     * issue. Only an absent or empty one gets 41001.
     */
    private static boolean noToken(StandInServer.Req r) throws Exception {
        if (!r.param("access_token").isEmpty()) {
            return false;
        }
        r.json(map("errcode", 41001, "errmsg", "access_token missing"));
        return true;
    }

    static void getInvoiceBatch(StandInServer.Req r) throws Exception {
        if (noToken(r)) {
            return;
        }
        Map<String, Map<String, Object>> cards = StandInServer.data("cards");
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> item : items(body(r), "item_list")) {
            Map<String, Object> card = cards.get(String.valueOf(item.get("card_id")));
            if (card != null) {
                Map<String, Object> copy = map("card_id", item.get("card_id"));
                copy.putAll(card);
                @SuppressWarnings("unchecked")
                Map<String, Object> user = new LinkedHashMap<>((Map<String, Object>) card.get("user_info"));
                user.put("reimburse_status", table("reimburse").getOrDefault(item.get("card_id"), "INVOICE_REIMBURSE_INIT"));
                copy.put("user_info", user);
                found.add(copy);
            }
        }
        r.json(map("errcode", 0, "errmsg", "ok", "item_list", found));
    }

    static void updateStatusBatch(StandInServer.Req r) throws Exception {
        if (noToken(r)) {
            return;
        }
        Map<String, Object> body = body(r);
        Map<String, Map<String, Object>> cards = StandInServer.data("cards");
        for (Map<String, Object> item : items(body, "invoice_list")) {
            if (cards.containsKey(String.valueOf(item.get("card_id")))) {
                table("reimburse").put(String.valueOf(item.get("card_id")), String.valueOf(body.get("reimburse_status")));
            }
        }
        r.json(map("errcode", 0, "errmsg", "ok"));
    }
}
