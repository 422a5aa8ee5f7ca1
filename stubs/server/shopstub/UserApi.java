/*
 * Routes member-center paths on the server, and most of them run inside withMember. withMember
 * answers not-logged-in when the request has no user. Otherwise it takes that user's record from
 * the store's "user" state, or creates it from seed "members" or a zero-points default, and runs
 * the action while synchronized on that record. Binding a card checks that the seed card exists
 * and that its ID number matches, ignoring case. It then claims the card with putIfAbsent in a
 * shared cardOwners map, so a different user gets CARD_BOUND. Paged routes clamp the start index
 * to the list size, and orders come newest first by gmtCreate. ID-card reading answers only when
 * the body holds a JPEG start marker and the member has an idcardNo.
 */
package shopstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Member-center endpoints: member profile and card binding, points exchange list, invite activity with its coupons
 * and invitees, ID card photo reading, VIP purchase result, KA id, order list and red-packet hints. Data is seed
 * user.json; each user's member record (seed "members", else a plain new member) is kept per user and changed by binds.
 */
public final class UserApi {
    static final int CARD_NOT_EXIST = 10301;
    static final int ID_CARD_MISMATCH = 10302;
    static final int CARD_BOUND = 10303;
    static final int NOT_FOUND = 10404;
    private static final long DAY = 24L * 3600 * 1000;

    private UserApi() {
    }

    /** What an endpoint does for the logged-in user: an entry, a Reply, or null for an empty success. */
    private interface MemberAction {
        Object run(String user, JSONObject member) throws Exception;
    }

    static void register(ShopServer s) {
        Store store = s.store();
        JSONObject seed = store.seed("user");
        s.route("/kamember/api/user/myprofile.do", req -> withMember(store, req, (user, member) -> {
            JSONObject entry = new JSONObject(member);
            entry.put("bindEntityCard", member.containsKey("cardNo"));
            return entry;
        }));
        s.route("/kamember/api/ka/lianhua_bind_card.do", req -> withMember(store, req, (user, member) -> {
            String cardNo = req.param("cardNo");
            JSONObject card = seed.getJSONObject("cards").getJSONObject(cardNo == null ? "" : cardNo);
            if (card == null) {
                return Reply.fail(CARD_NOT_EXIST, "会员卡不存在");
            }
            if (!card.getString("idcardNo").equalsIgnoreCase(req.param("idcardNo"))) {
                return Reply.fail(ID_CARD_MISMATCH, "身份证号与会员卡不匹配");
            }
            Object owner = map(store, "cardOwners").putIfAbsent(cardNo, user);
            if (owner != null && !owner.equals(user)) {
                return Reply.fail(CARD_BOUND, "该会员卡已被绑定");
            }
            member.put("cardNo", cardNo);
            member.put("cardType", card.getIntValue("cardType"));
            return null;
        }));
        s.route("/lianhua/kamember/points/couponAndItemList", req -> withMember(store, req, (user, member) -> {
            JSONArray list = new JSONArray();
            for (Object each : seed.getJSONArray("scoreExchange")) {
                JSONObject info = new JSONObject((JSONObject) each);
                if (Arrays.asList(info.getString("shopIds").split(",")).contains(req.param("shopId"))) {
                    boolean enough = member.getLongValue("points") >= info.getLongValue("points");
                    boolean goods = "shop".equals(info.getString("type"));
                    info.put("status", enough ? (goods ? "20" : "1") : "0");
                    info.put("statusText", enough ? "立即兑换" : "积分不足");
                    list.add(info);
                }
            }
            return list;
        }));
        s.route("/content/delivery", req -> {
            JSONArray banners = new JSONArray();
            if ("myActBanner".equals(req.param("resourceCode"))) {
                for (Object each : seed.getJSONArray("activities")) {
                    JSONObject banner = new JSONObject();
                    banner.put("activityId", ((JSONObject) each).getString("activityId"));
                    banner.put("imageUrl", ((JSONObject) each).getString("imageUrl"));
                    banners.add(banner);
                }
            }
            return banners;
        });
        s.route("/market/invite/discountCouponList.json", req -> {
            for (Object each : seed.getJSONArray("activities")) {
                if (((JSONObject) each).getString("activityId").equals(req.param("activityId"))) {
                    return each;
                }
            }
            return Reply.fail(NOT_FOUND, "活动不存在");
        });
        s.route("/market/api/hongbao/list_sets.json", req -> {
            List<String> ids = Arrays.asList(String.valueOf(req.param("pId")).split(","));
            JSONArray list = new JSONArray();
            for (Object each : seed.getJSONArray("couponSets")) {
                if (ids.contains(((JSONObject) each).getString("id"))) {
                    list.add(each);
                }
            }
            JSONObject entry = new JSONObject();
            entry.put("list", list);
            return entry;
        });
        s.route("/market/invite/inviteeList.json", req -> withMember(store, req, (user, member) -> {
            JSONArray mobiles = seed.getJSONObject("invitees").getJSONArray(user);
            List<Object> all = mobiles == null ? new ArrayList<>() : mobiles;
            int size = Integer.parseInt(req.param("size"));
            int from = Math.min(all.size(), (Integer.parseInt(req.param("curPage")) - 1) * size);
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) {
                String mobile = (String) all.get(i);
                JSONObject invitee = new JSONObject();
                invitee.put("phoneNumber", mobile.substring(0, 3) + "****" + mobile.substring(7));
                invitee.put("registerTime", 1717200000000L + i * DAY);
                page.add(invitee);
            }
            JSONObject entry = new JSONObject();
            entry.put("inviteeList", page);
            entry.put("allRow", all.size());
            entry.put("allPageNumber", (all.size() + size - 1) / size);
            return entry;
        }));
        s.route("/kamember/api/ka/getIdCardInfoByPic", req -> withMember(store, req, (user, member) -> {
            if (!hasJpeg(req.bodyBytes()) || member.getString("idcardNo") == null) {
                return Reply.fail(NOT_FOUND, "未识别到身份证");
            }
            JSONObject entry = new JSONObject();
            entry.put("name", member.getString("name"));
            entry.put("idcardNo", member.getString("idcardNo"));
            return entry;
        }));
        s.route("/kamember/api/user/getOpenCardOrUpLevelResult", req -> withMember(store, req, (user, member) -> {
            JSONObject entry = new JSONObject();
            boolean opened = member.getString("vipValidTo") != null;
            entry.put("buyResultCode", opened ? 5 : 0);
            entry.put("buyResultMsg", opened ? "开通成功" : "未开通");
            entry.put("sendOffLineCouponCount", opened ? member.getIntValue("totalCouponsNum") : 0);
            entry.put("validtateTime", member.getString("vipValidTo"));
            return entry;
        }));
        s.route("/member/ka/getKaIdByOrgId.do", req -> {
            String kaId = seed.getJSONObject("kaIds").getString(String.valueOf(req.param("orgId")));
            return kaId == null ? Reply.fail(NOT_FOUND, "机构不存在") : kaId;
        });
        s.route("/trade/buyer/order/queryOrderList", req -> withMember(store, req, (user, member) -> {
            JSONArray orders = seed.getJSONObject("orders").getJSONArray(user);
            List<String> statuses = new ArrayList<>();
            for (Object status : req.json().getJSONArray("statusList")) {
                statuses.add(String.valueOf(status));
            }
            List<JSONObject> matched = new ArrayList<>();
            for (Object each : orders == null ? new JSONArray() : orders) {
                if (statuses.contains(((JSONObject) each).getString("status"))) {
                    matched.add((JSONObject) each);
                }
            }
            matched.sort((a, b) -> Long.compare(b.getLongValue("gmtCreate"), a.getLongValue("gmtCreate")));
            int size = req.json().getIntValue("pageSize");
            int from = Math.min(matched.size(), (req.json().getIntValue("pageNum") - 1) * size);
            return matched.subList(from, Math.min(matched.size(), from + size));
        }));
        s.route("/market/api/luck_game/check_luck_game.json", req -> withMember(store, req, (user, member) -> {
            JSONObject status = new JSONObject();
            status.put("tomorrowexpire", seed.getJSONObject("expiringRedPackets").getIntValue(user));
            JSONObject entry = new JSONObject();
            entry.put("hongbaostatus", status);
            return entry;
        }));
    }

    private static Object withMember(Store store, Req req, MemberAction action) throws Exception {
        String user = req.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        JSONObject member = (JSONObject) map(store, "members").computeIfAbsent(user, key -> {
            JSONObject seeded = store.seed("user").getJSONObject("members").getJSONObject(key);
            return seeded != null ? new JSONObject(new LinkedHashMap<>(seeded))
                    : JSONObject.parseObject("{\"points\":0,\"totalCouponsNum\":0,\"coinNum\":0,\"cardLeavel\":1,\"showPoints\":true}");
        });
        synchronized (member) {
            return action.run(user, member);
        }
    }

    private static boolean hasJpeg(byte[] body) {
        for (int i = 0; i + 2 < body.length; i++) {
            if (body[i] == (byte) 0xFF && body[i + 1] == (byte) 0xD8 && body[i + 2] == (byte) 0xFF) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Store store, String name) {
        return (Map<String, Object>) store.state("user").computeIfAbsent(name, key -> new ConcurrentHashMap<String, Object>());
    }
}
