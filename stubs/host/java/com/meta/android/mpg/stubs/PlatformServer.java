/*
 * Stand-in for the platform's server, not the real service. A small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) that the example and the tests start in-process. start() hands its address to
 * the one base-URL setting (the system property BASE_URL_PROPERTY) that the SDK's URL builders read.
 * Its answers are computed from the requests and from the state it keeps in memory; each endpoint
 * answers in the shape its caller parses: mostly the envelope {code, message, data}, success = 200.
 */
package com.meta.android.mpg.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meta.android.mpg.mix.url.Environment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformServer {

    /** The setting that points every base URL of the SDK at this server. */
    public static final String BASE_URL_PROPERTY = Environment.SERVER_URL_PROPERTY;

    /** Answers one path. Returns the whole response object (see {@link #ok(Object)}), or a file's bytes. */
    public interface Endpoint {
        Object handle(Request request);
    }

    /** One request as the endpoints see it. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, List<String>> headers;
        public final Map<String, String> params = new HashMap<>();
        public Map<String, Object> json = new HashMap<>();
        public String body;

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** A value from the query, the form, the JSON body or the headers, in that order. */
        public String value(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            Object v = json.get(name);
            return v != null ? String.valueOf(v) : header(name);
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Every request answered, in order, for the tests to read. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    /** The games the platform knows, by app key: each holds the init configuration it is served. */
    public final Map<String, Map<String, Object>> games = new ConcurrentHashMap<>();

    /** The maintenance notice ({title, content}) while the server is under maintenance; null: it is up. */
    public volatile Map<String, String> maintenance;
    /** The delay (ms) the server names for the SDK's next maintenance check; 0: the SDK's default. */
    public volatile long nextCheckMillis;
    /** The platform's accounts, by uuid: sessionId, userName, userIcon, and locked ("true") for a banned one; metaNumber, the
     *  account number, is handed out in sequence the first time the account is answered. */
    public final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** 001's pay orders, by order no ("o"): uuid, cpOrderId, payAmount, due (after the voucher), payType, voucherId, paid. */
    public final Map<String, Map<String, Object>> payOrders = new ConcurrentHashMap<>();
    /** 001's vouchers on offer, by propId: name, validity, value, cut, total, price, priceType; locked (true) for a locked one. */
    public final Map<String, Map<String, Object>> voucherOffers = new ConcurrentHashMap<>();
    /** The vouchers each player holds, by uuid: voucher id (propNo) to propId. */
    public final Map<String, Map<String, String>> claimedVouchers = new ConcurrentHashMap<>();
    /** 001's gift packs on offer, by propId: name, validity, propDesc, price, priceType. */
    public final Map<String, Map<String, Object>> packOffers = new ConcurrentHashMap<>();
    /** The packs each player holds, by uuid: propId to the pack's code. */
    public final Map<String, Map<String, String>> claimedPacks = new ConcurrentHashMap<>();
    /** 001's activities (activityImage, activityName, jumpType, jumpParam), in order. */
    public final List<Map<String, Object>> campaigns = new CopyOnWriteArrayList<>();
    /** The HTTP status (502, 503 or 429) an overloaded gateway answers every request with; 0: requests get through. */
    public volatile int overloaded;
    /** The messages to each player, by uuid, newest first: playerMsgId, title, content, linkUrl, deliveryTime, read (0/1). */
    public final Map<String, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
    /** The games the platform recommends, in order: id, gameId, name, packageName, score, iconUrl, imageUrl. */
    public final List<Map<String, Object>> recommendedGames = new CopyOnWriteArrayList<>();
    /** The feedback players have sent, in order, as submitted. */
    public final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();
    /** Paths the server drops without an answer, as if it could not be reached: the SDK's request to them fails. */
    public final java.util.Set<String> unreachable = ConcurrentHashMap.newKeySet();
    /** The platform's real-name switch for games played outside the platform app: on, a player must be verified to log in. */
    public volatile boolean realNameLock;
    /** The real names filed with the platform, by uuid: realName and cardNo. */
    public final Map<String, Map<String, String>> realNames = new ConcurrentHashMap<>();
    /** The pay channels the platform offers (1 Alipay, 2 WeChat H5, 16 mock, 32 le coin). */
    public final List<Integer> payChannels = new CopyOnWriteArrayList<>();
    /** Each player's coupons, by uuid: the coupon fields 003's Coupon reads. */
    public final Map<String, List<Map<String, Object>>> coupons = new ConcurrentHashMap<>();
    /** Each player's le-coin balance, by uuid. */
    public final Map<String, Long> leCoins = new ConcurrentHashMap<>();
    /** What each player has paid in games, by uuid, in cents: the SVIP rank the member query answers. */
    public final Map<String, Integer> paidTotals = new ConcurrentHashMap<>();
    /** The orders, by order code: the created order's fields, and "paid" (true once paid). */
    public final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    /** True: only players whose account has a verified real name ("realName" = "true") may order; others get 22300. */
    public volatile boolean payNeedsRealName;
    /** 003's welfare groups, in order: groupText and activityList (activityId, name, actType link/cdkey/coupon, activityStatus,
     *  awardList, jumpUrl, ...); "verify" true on an activity makes its receiving wait for a solved captcha. */
    public final List<Map<String, Object>> welfareGroups = new CopyOnWriteArrayList<>();
    /** The welfare each player has received, by uuid: activityId to the goods handed out (a CD key's code). */
    public final Map<String, Map<String, String>> receivedWelfare = new ConcurrentHashMap<>();
    /** True: the captchas handed out are the rotate kind, a picture turned by a random angle that the player turns back. */
    public volatile boolean rotateCaptcha;
    /** The captchas handed out, by token: its words in the order they must be tapped, or for the rotate kind the one angle
     *  that sets its picture upright; the token is spent on its check. */
    public final Map<String, List<String>> captchas = new ConcurrentHashMap<>();
    /** The verify tokens of solved captchas, each good for one receiving. */
    public final java.util.Set<String> solvedCaptchas = ConcurrentHashMap.newKeySet();

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // The init configuration (003 InitConfig) of the game named by the request's app key.
        on("combine/sdk/v1/verification", r -> {
            Map<String, Object> game = games.get(String.valueOf(r.value("appKey")));
            return game == null ? fail(403, "unknown app key") : ok(game);
        });
        // The agreement pages the configuration names, by code.
        on("protocol/v1/query/batch", r -> {
            List<Map<String, Object>> pages = new java.util.ArrayList<>();
            Object codes = r.json.get("codeList");
            if (codes instanceof List) {
                for (Object code : (List<?>) codes) {
                    Map<String, Object> page = new LinkedHashMap<>();
                    page.put("code", ((Number) code).intValue());
                    page.put("title", "page " + ((Number) code).intValue());
                    page.put("url", baseUrl() + "pages/" + ((Number) code).intValue());
                    pages.add(page);
                }
            }
            return ok(pages);
        });
        // 001's app key check at init, and its SDK version report.
        on("apiserv/api/intermodal/sdkVerification", r -> games.containsKey(String.valueOf(r.value("appKey")))
                ? legacy(200, "success", null) : legacy(403, "unknown app key", null));
        on("apiserv/intermodal/v3/statisticsSdkVersion", r -> legacy(200, "success", null));
        // 001's maintenance checks: when to check next (ms), and the notice while the server is under maintenance.
        on("apiserv/intermodal/v4/getNextCheckServerTime", r -> legacy(200, "success", nextCheckMillis));
        on("apiserv/intermodal/v4/checkServerStatus", r -> legacy(200, "success", maintenance));
        // 001's upgrade check: an update is due when the game's latest version code is above the request's.
        on("apiserv/api/intermodal/checkVersion", r -> {
            Map<String, Object> game = games.get(String.valueOf(r.value("appKey")));
            Object latest = game == null ? null : game.get("latestVersionCode");
            boolean due = latest != null && ((Number) latest).intValue() > Integer.parseInt(String.valueOf(r.value("versionCode")));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("needUpdate", due);
            data.put("url", due ? game.get("downloadUrl") : null);
            return game == null ? legacy(403, "unknown app key", null) : legacy(200, "success", data);
        });
        // 001's silent login: the saved uuid and sessionId name a known account; answers its name and avatar.
        on("logic/user/userInfo", r -> {
            Map<String, String> account = accounts.get(String.valueOf(r.value("uuid")));
            boolean known = account != null && account.get("sessionId").equals(r.value("sessionId"));
            Map<String, Object> answer = legacy(known ? 200 : 401, known ? "success" : "session expired", null);
            answer.put("returnType", known ? "SUCCESS" : "FAIL");
            if (known) {
                answer.put("uuid", r.value("uuid"));
                answer.put("sessionId", account.get("sessionId"));
                answer.put("userName", account.get("userName"));
                answer.put("userIcon", account.get("userIcon"));
            }
            return answer;
        });
        // 001's SMS code request (form: phone): keeps a new code for the phone.
        on("logic/user/requestPhoneSmsCode", r -> {
            String phone = r.value("phone");
            if (phone == null) {
                return legacy(400, "no phone", null);
            }
            smsCodes.put(phone, String.format("%06d", new java.util.Random().nextInt(1000000)));
            return legacy(200, "success", null);
        });
        // 001's phone login (form: phone, code, onlyId, ...): the code sent to the phone logs in its account, made on first login.
        on("logic/user/loginByPhone", r -> {
            String phone = r.value("phone");
            if (phone == null || !String.valueOf(r.value("code")).equals(smsCodes.get(phone))) {
                Map<String, Object> answer = legacy(401, "wrong code", null);
                answer.put("returnType", "FAIL");
                return answer;
            }
            smsCodes.remove(phone);
            String uuid = null;
            for (Map.Entry<String, Map<String, String>> e : accounts.entrySet()) {
                if (phone.equals(e.getValue().get("phone"))) {
                    uuid = e.getKey();
                }
            }
            if (uuid == null) {
                uuid = "p-" + phone;
                Map<String, String> account = new LinkedHashMap<>();
                account.put("phone", phone);
                account.put("userName", "user " + phone.substring(phone.length() - 4));
                account.put("userIcon", baseUrl() + "icons/" + uuid);
                accounts.put(uuid, account);
            }
            Map<String, String> account = accounts.get(uuid);
            account.put("sessionId", java.util.UUID.randomUUID().toString());
            Map<String, Object> answer = legacy(200, "success", null);
            answer.put("returnType", "SUCCESS");
            answer.put("uuid", uuid);
            answer.put("sessionId", account.get("sessionId"));
            answer.put("userName", account.get("userName"));
            answer.put("userIcon", account.get("userIcon"));
            return answer;
        });
        // 001's login authorisation (JSON): a locked account answers 3009, otherwise success with no maintenance.
        on("apiserv/intermodal/v4/loginAuthorize", r -> {
            Map<String, String> account = accounts.get(String.valueOf(r.value("uuid")));
            return account != null && "true".equals(account.get("locked"))
                    ? legacy(3009, "account locked", null) : legacy(200, "success", maintenance);
        });
        // 001's real-name switch after login (JSON): no results, so no real-name check is needed.
        on("apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency", r -> {
            // With the real-name switch on, one hit result for the key asked about that requires the check.
            if (!realNameLock) {
                return legacy(200, "success", null);
            }
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("need_real_name", "1");
            params.put("white_list", "");
            params.put("configId", "1");
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("key", r.value("keys"));
            result.put("isHit", 1);
            result.put("params", params);
            return legacy(200, "success", java.util.Collections.singletonMap("results", java.util.Collections.singletonList(result)));
        });
        // 001's visitor check (form: uuid, sessionId): data true for an account marked visitor ("true").
        on("apiserv/front/user/userApi/v2/isVisitor", r -> {
            Map<String, String> account = accounts.get(String.valueOf(r.value("uuid")));
            return account == null || !account.get("sessionId").equals(r.value("sessionId"))
                    ? legacy(401, "session expired", null) : legacy(200, "success", "true".equals(account.get("visitor")));
        });
        // 001's real-name state (form: uuid, packageName): verify_status 1 once a real name is filed for the uuid.
        on("apiserv/realnameauth/front/v1/detail", r -> legacy(200, "success", authInfo(r.value("uuid"))));
        // 001's real-name submit (form: uuid, packageName, realName, cardNo): files the name and answers the state.
        on("apiserv/realnameauth/front/v1/saveAuth", r -> {
            if (r.value("uuid") == null || r.value("realName") == null || r.value("cardNo") == null) {
                return legacy(400, "missing field", null);
            }
            Map<String, String> filed = new LinkedHashMap<>();
            filed.put("realName", r.value("realName"));
            filed.put("cardNo", r.value("cardNo"));
            realNames.put(r.value("uuid"), filed);
            return legacy(200, "success", authInfo(r.value("uuid")));
        });
        // The event push (mix/event HttpEventReporter, EventCacheManager): {"log":{..}} or {"log":[..]}; answers the count taken.
        on("in_purchase/intermodal", r -> r.json.get("log") instanceof List ? ok(((List<?>) r.json.get("log")).size())
                : r.json.get("log") instanceof Map ? ok(1) : fail(400, "no log"));
        // 001's order sign (form): a voucher the player holds comes off the amount; answers the order's o, type, amount, v, cpOrderId.
        on("apiserv/order/v1/compat/generate/sign", r -> {
            if (!sessionValid(r.value("cpUid"), r.value("cpSid"))) {
                return legacy(401, "session expired", null);
            }
            int amount = Integer.parseInt(r.value("payAmount"));
            String voucherId = r.value("voucherId");
            int deduction = 0;
            if (voucherId != null && !voucherId.isEmpty()) {
                String propId = claimedVouchers.getOrDefault(r.value("cpUid"), new HashMap<>()).get(voucherId);
                Map<String, Object> voucher = propId == null ? null : voucherOffers.get(propId);
                if (voucher == null || ((Number) voucher.get("total")).intValue() > amount) {
                    return legacy(400, "voucher not usable", null);
                }
                int value = ((Number) voucher.get("value")).intValue();
                deduction = value > 0 ? value : ((Number) voucher.get("cut")).intValue();
            }
            String o = "o-" + (payOrders.size() + 1);
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("uuid", r.value("cpUid"));
            order.put("cpOrderId", r.value("cpOrderId"));
            order.put("payAmount", amount);
            order.put("due", Math.max(amount - deduction, 0));
            order.put("payType", r.value("payType"));
            order.put("voucherId", voucherId);
            order.put("paid", false);
            payOrders.put(o, order);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("o", o);
            data.put("type", r.value("payType"));
            data.put("amount", String.valueOf(order.get("due")));
            data.put("v", voucherId == null ? "" : voucherId);
            data.put("cpOrderId", r.value("cpOrderId"));
            return legacy(200, "success", data);
        });
        // 001's take order (form: the signed map): nothing due answers 1 (paid); else the channel's request: payType 1 WeChat, 2 Alipay.
        on("apiserv/api/intermodal/takeOrderV2", r -> {
            Map<String, Object> order = payOrders.get(String.valueOf(r.value("o")));
            if (order == null) {
                return legacy(404, "no such order", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderId", r.value("o"));
            if (((Number) order.get("due")).intValue() == 0) {
                order.put("paid", true);
                return legacy(1, "paid", data);
            }
            if ("1".equals(order.get("payType"))) {
                data.put("appid", "wx-stand-in");
                data.put("partnerid", "partner-stand-in");
                data.put("prepayid", "prepay-" + r.value("o"));
                data.put("package", "Sign=WXPay");
                data.put("noncestr", r.value("o"));
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.put("sign", "sign-" + r.value("o"));
            } else {
                data.put("orderInfo", "out_trade_no=" + r.value("o") + "&total_amount=" + order.get("due"));
            }
            return legacy(200, "success", data);
        });
        // 001's order query (GET orderId): 1 paid, 2 not paid.
        on("apiserv/api/intermodal/queryOrderV2", r -> {
            Map<String, Object> order = payOrders.get(String.valueOf(r.value("orderId")));
            return order == null ? legacy(404, "no such order", null) : legacy(200, "success", Boolean.TRUE.equals(order.get("paid")) ? 1 : 2);
        });
        // 001's voucher lists of a player (form: uuid, appKey, gamePackage): held (1), to claim (2), locked (3).
        on("apiserv/api/intermodal/gift/listVoucher", r -> {
            Map<String, String> held = claimedVouchers.getOrDefault(String.valueOf(r.value("uuid")), new HashMap<>());
            Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
            data.put("received", new java.util.ArrayList<>());
            data.put("available", new java.util.ArrayList<>());
            data.put("locked", new java.util.ArrayList<>());
            for (Map.Entry<String, String> e : held.entrySet()) {
                Map<String, Object> voucher = new LinkedHashMap<>(voucherOffers.get(e.getValue()));
                voucher.put("id", e.getKey());
                voucher.put("obtainStatus", 1);
                data.get("received").add(voucher);
            }
            for (Map.Entry<String, Map<String, Object>> e : voucherOffers.entrySet()) {
                boolean locked = Boolean.TRUE.equals(e.getValue().get("locked"));
                if (locked || !held.containsValue(e.getKey())) {
                    Map<String, Object> voucher = new LinkedHashMap<>(e.getValue());
                    voucher.put("propId", e.getKey());
                    voucher.put("obtainStatus", locked ? 3 : 2);
                    data.get(locked ? "locked" : "available").add(voucher);
                }
            }
            return legacy(200, "success", data);
        });
        // 001's voucher claim or exchange (form: uuid, sessionId, propId): answers the new voucher's id as propNo.
        on("apiserv/api/intermodal/gift/bindVoucher", r -> {
            String uuid = String.valueOf(r.value("uuid"));
            Map<String, Object> voucher = voucherOffers.get(String.valueOf(r.value("propId")));
            Map<String, String> held = claimedVouchers.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
            if (!sessionValid(uuid, r.value("sessionId"))) {
                return legacy(401, "session expired", null);
            }
            if (voucher == null || Boolean.TRUE.equals(voucher.get("locked")) || held.containsValue(r.value("propId"))) {
                return legacy(400, "voucher not claimable", null);
            }
            String propNo = "v-" + uuid + "-" + r.value("propId");
            held.put(propNo, r.value("propId"));
            return legacy(200, "success", java.util.Collections.singletonMap("propNo", propNo));
        });
        // 001's gift pack lists of a player (form: uuid, appKey, gamePackage): held (1, with its code), to claim (2).
        on("apiserv/api/intermodal/gift/listGiftBag", r -> {
            Map<String, String> held = claimedPacks.getOrDefault(String.valueOf(r.value("uuid")), new HashMap<>());
            Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
            data.put("received", new java.util.ArrayList<>());
            data.put("available", new java.util.ArrayList<>());
            for (Map.Entry<String, Map<String, Object>> e : packOffers.entrySet()) {
                Map<String, Object> pack = new LinkedHashMap<>(e.getValue());
                pack.put("propId", e.getKey());
                pack.put("obtainStatus", held.containsKey(e.getKey()) ? 1 : 2);
                pack.put("code", held.get(e.getKey()));
                data.get(held.containsKey(e.getKey()) ? "received" : "available").add(pack);
            }
            return legacy(200, "success", data);
        });
        // 001's gift pack claim or exchange (form: uuid, sessionId, propId): answers the pack's code as propOringinal.
        on("apiserv/api/intermodal/gift/bindGiftBag", r -> {
            String uuid = String.valueOf(r.value("uuid"));
            Map<String, String> held = claimedPacks.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
            if (!sessionValid(uuid, r.value("sessionId"))) {
                return legacy(401, "session expired", null);
            }
            if (!packOffers.containsKey(String.valueOf(r.value("propId"))) || held.containsKey(r.value("propId"))) {
                return legacy(400, "pack not claimable", null);
            }
            held.put(r.value("propId"), "code-" + r.value("propId") + "-" + uuid);
            return legacy(200, "success", java.util.Collections.singletonMap("propOringinal", held.get(r.value("propId"))));
        });
        // 001's welfare counts (form: uuid, appKey, gamePackage): packs, vouchers and activities on offer.
        on("apiserv/api/intermodal/gift/getGiftNumByGame", r -> {
            Map<String, Integer> data = new LinkedHashMap<>();
            data.put("giftNum", packOffers.size());
            data.put("voucherNum", voucherOffers.size());
            data.put("activityNum", campaigns.size());
            return legacy(200, "success", data);
        });
        // 001's activity list (form: uuid, appKey, gamePackage).
        on("apiserv/api/intermodal/activity/getActivityByAppKeyAndGid", r -> legacy(200, "success", campaigns));
        // 003's device upload after login (DeviceReporter): JSON with the device's onlyid; answers the uuid it was filed under.
        // 003's message center page (form: pageNum, pageSize; header uuid): that page of the player's messages, end on the last.
        on("combine/msg/v1/pull", r -> {
            List<Map<String, Object>> all = messages.getOrDefault(String.valueOf(r.value("uuid")), new java.util.ArrayList<>());
            int size = Integer.parseInt(r.value("pageSize"));
            int from = Math.min(all.size(), (Integer.parseInt(r.value("pageNum")) - 1) * size);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("end", from + size >= all.size());
            page.put("total", all.size());
            page.put("dataList", new java.util.ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
            return ok(page);
        });
        // 003's read sync (JSON: playerMsgIds; header uuid): marks those messages of the player read; answers true.
        on("combine/msg/v1/sync", r -> {
            Object ids = r.json.get("playerMsgIds");
            if (!(ids instanceof List)) {
                return fail(400, "no playerMsgIds");
            }
            for (Map<String, Object> m : messages.getOrDefault(String.valueOf(r.value("uuid")), new java.util.ArrayList<>())) {
                if (((List<?>) ids).contains(String.valueOf(m.get("playerMsgId")))) {
                    m.put("read", 1);
                }
            }
            return ok(true);
        });
        // 003's message refresh request (encrypted text body, no answer read): acknowledged.
        on("combine/msg/v1/refresh", r -> ok(true));
        // 003's more games (form: offset = id of the last game received or -1, pageSize): the games after it, end on the last.
        on("combine/game_rec/v1/game/list", r -> {
            int offset = Integer.parseInt(r.value("offset"));
            int size = Integer.parseInt(r.value("pageSize"));
            int from = 0;
            for (int i = 0; i < recommendedGames.size(); i++) {
                if (((Number) recommendedGames.get(i).get("id")).intValue() == offset) {
                    from = i + 1;
                }
            }
            int to = Math.min(recommendedGames.size(), from + size);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("end", to >= recommendedGames.size());
            page.put("total", recommendedGames.size());
            page.put("dataList", new java.util.ArrayList<>(recommendedGames.subList(from, to)));
            return ok(page);
        });
        // 003's welfare list (JSON: gameId, channel; header uuid): the groups, each activity as this player stands with it.
        on("activity/v1/game/welfare/list", r -> {
            Map<String, String> held = receivedWelfare.getOrDefault(String.valueOf(r.value("uuid")), new HashMap<>());
            List<Map<String, Object>> groups = new java.util.ArrayList<>();
            for (Map<String, Object> group : welfareGroups) {
                List<Map<String, Object>> list = new java.util.ArrayList<>();
                for (Object o : (List<?>) group.get("activityList")) {
                    Map<String, Object> act = new LinkedHashMap<>((Map<String, Object>) o);
                    if (held.containsKey(act.get("activityId"))) {
                        act.put("activityStatus", 2);
                        act.put("userAttend", true);
                        act.put("goodsValue", held.get(act.get("activityId")));
                    }
                    list.add(act);
                }
                Map<String, Object> g = new LinkedHashMap<>(group);
                g.put("activityList", list);
                groups.add(g);
            }
            return ok(groups);
        });
        // 003's check before receiving (JSON: activityId): true when the activity asks for a captcha first.
        on("activity/v1/game/verify/judge", r -> {
            Map<String, Object> act = welfareActivity(r.value("activityId"));
            return act == null ? fail(400, "no such activity") : ok(Boolean.TRUE.equals(act.get("verify")));
        });
        // 003's receiving (JSON: gameId, activityId, verifyToken; header uuid): once per player, a solved captcha's token
        // where the activity asks for one; a CD key takes one of those left and answers its code as goodsValue.
        on("activity/v1/common/join", r -> {
            Map<String, Object> act = welfareActivity(r.value("activityId"));
            Map<String, String> held = receivedWelfare.computeIfAbsent(String.valueOf(r.value("uuid")), k -> new ConcurrentHashMap<>());
            if (act == null || held.containsKey(r.value("activityId"))) {
                return fail(400, "not receivable");
            }
            if (Boolean.TRUE.equals(act.get("verify")) && !solvedCaptchas.remove(String.valueOf(r.value("verifyToken")))) {
                return fail(400, "verify first");
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            List<Map<String, Object>> awards = (List<Map<String, Object>>) act.get("awardList");
            if ("cdkey".equals(act.get("actType"))) {
                Map<String, Object> award = awards.get(0);
                int left = ((Number) award.get("leftLimit")).intValue();
                if (left <= 0) {
                    return fail(400, "none left");
                }
                award.put("leftLimit", left - 1);
                answer.put("goodsValue", "CDK-" + r.value("activityId") + "-" + r.value("uuid"));
            } else if (awards != null && !awards.isEmpty()) {
                answer.put("effEndTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
            }
            held.put(r.value("activityId"), String.valueOf(answer.getOrDefault("goodsValue", "")));
            return ok(answer);
        });
        // 003's captcha (query bizCode): the rotate kind when rotateCaptcha is set (its picture, token and type revolve), else
        // a word captcha, its words to tap in order, its picture (Base64 PNG, 300 x 150; word i stands at x i*100 .. i*100+100),
        // its token and the AES key of the answer.
        on("activity/template/verify/v1/create", r -> {
            String token = "t" + (captchas.size() + 1) + "-" + System.nanoTime();
            Map<String, Object> challenge = new LinkedHashMap<>();
            Map<String, Object> data = new LinkedHashMap<>();
            if (rotateCaptcha) {
                int turned = 1 + new java.util.Random().nextInt(359);
                captchas.put(token, java.util.Collections.singletonList(String.valueOf(360 - turned)));
                challenge.put("imageUrl", captchaPicture());
                data.put("type", "revolve");
                data.put("token", token);
                data.put("challenge", challenge);
                return ok(data);
            }
            List<String> words = java.util.Arrays.asList("春", "夏", "秋");
            captchas.put(token, words);
            challenge.put("wordList", words);
            data.put("imageUrl", captchaPicture());
            data.put("type", "word");
            data.put("token", token);
            data.put("key", CAPTCHA_KEY);
            data.put("challenge", challenge);
            return ok(data);
        });
        // 003's captcha check (JSON: points, AES of the tapped points under the key, or revolve.theta; token): the taps must
        // hit the words in order (word i at x in [i*100, i*100+100)); answers the verify token receiving takes, else 400. Spends the token.
        on("activity/template/verify/v1/verify", r -> {
            List<String> words = captchas.remove(String.valueOf(r.value("token")));
            if (words != null && words.size() == 1 && r.json.get("revolve") instanceof Map) {
                // The rotate kind: the turn the player gave must set the picture upright, within 10 degrees.
                double off = Math.abs(Double.parseDouble(String.valueOf(((Map<?, ?>) r.json.get("revolve")).get("theta")))
                        - Double.parseDouble(words.get(0))) % 360;
                if (Math.min(off, 360 - off) > 10) {
                    return fail(400, "verify failed");
                }
            } else {
                List<?> points = words == null ? null : captchaPoints(r.value("points"));
                if (points == null || points.size() != words.size()) {
                    return fail(400, "verify failed");
                }
                for (int i = 0; i < points.size(); i++) {
                    double x = ((Number) ((Map<?, ?>) points.get(i)).get("x")).doubleValue();
                    if (x < i * 100 || x >= i * 100 + 100) {
                        return fail(400, "verify failed");
                    }
                }
            }
            String verifyToken = "v-" + r.value("token");
            solvedCaptchas.add(verifyToken);
            return ok(verifyToken);
        });
        // 003's feedback form (JSON: problemType, problemDes, contact, gameId, ...): kept; answers true, 400 without a description or contact.
        on("combine/feedback/v1/game/submit", r -> {
            if (r.value("problemDes") == null || r.value("contact") == null) {
                return fail(400, "description and contact are required");
            }
            feedback.add(r.json);
            return ok(true);
        });
        on("user/v1/device/upload", r -> r.value("onlyid") == null ? fail(400, "no onlyid") : ok(r.value("uuid")));
        // 003's real-name submit (form: uuid, realName, cardNo; 003 sends its cpId header, 001's requests go to 001's answer
        // above): an 18-character number with a real birth date verifies the known account and keeps its age; else refused.
        Endpoint saveAuth001 = endpoints.get("apiserv/realnameauth/front/v1/saveAuth");
        on("apiserv/realnameauth/front/v1/saveAuth", r -> {
            if (r.header("cpId") == null) {
                return saveAuth001.handle(r);
            }
            Map<String, String> account = accounts.get(String.valueOf(r.value("uuid")));
            String cardNo = String.valueOf(r.value("cardNo"));
            int age = -1;
            if (cardNo.matches("\\d{17}[0-9X]")) {
                try {
                    java.time.LocalDate birth = java.time.LocalDate.parse(cardNo.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
                    age = birth.isAfter(java.time.LocalDate.now()) ? -1 : java.time.Period.between(birth, java.time.LocalDate.now()).getYears();
                } catch (java.time.format.DateTimeParseException e) {
                    age = -1;
                }
            }
            String name = r.value("realName");
            boolean valid = account != null && age >= 0 && name != null && name.length() >= 2;
            if (valid) {
                account.put("realName", "true");
                account.put("age", String.valueOf(age));
                account.put("cardNo", r.value("cardNo"));
                account.put("name", name);
            }
            return valid ? ok(null) : fail(account == null ? 401 : 400, account == null ? "unknown account" : "invalid name or ID number");
        });
        // 003's real-name query (form: uuid; cpId header as above): the account's verification and age; status 0 before any.
        Endpoint detail001 = endpoints.get("apiserv/realnameauth/front/v1/detail");
        on("apiserv/realnameauth/front/v1/detail", r -> {
            Map<String, String> account = accounts.get(String.valueOf(r.value("uuid")));
            if (r.header("cpId") == null) {
                return detail001.handle(r);
            } else if (account == null) {
                return fail(401, "unknown account");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("uuid", r.value("uuid"));
            info.put("verifyStatus", "true".equals(account.get("realName")) ? 1 : 0);
            info.put("age", account.get("age") == null ? 0 : Integer.parseInt(account.get("age")));
            info.put("realName", account.get("name"));
            info.put("cardNo", account.get("cardNo"));
            return ok(info);
        });
        // The real-name switch above, asked by 003's RealNameChecker too (cpId header): the same answer, in 003's envelope.
        Endpoint control001 = endpoints.get("apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency");
        on("apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency", r -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> answer = (Map<String, Object>) control001.handle(r);
            if (r.header("cpId") != null) {
                answer.put("code", answer.get("returnCode"));
                answer.put("message", answer.get("returnMsg"));
            }
            return answer;
        });
        // 003's re-confirmation before recharge (form: realName, cardNo; uuid header): data true when they match the
        // real name the player filed; otherwise data false with the reason.
        on("order/v1/realname/check", r -> {
            Map<String, String> account = accounts.get(String.valueOf(r.header("uuid")));
            boolean match = account != null && "true".equals(account.get("realName"))
                    && String.valueOf(r.value("realName")).equals(account.get("name")) && String.valueOf(r.value("cardNo")).equals(account.get("cardNo"));
            Map<String, Object> answer = match ? ok(true) : fail(12002, "the name and ID number do not match the account");
            answer.put("data", match);
            return answer;
        });
        // 003's real-name and play-time state after login (uuid header): no_realname before verification, adult_playing
        // from 18, otherwise child_playing with the minutes left (playTimeLeft, ms), or child_limit once none are left.
        on("combine/player/v1/playtime/sync", r -> {
            Map<String, String> account = accounts.get(String.valueOf(r.value("uuid")));
            if (account == null) {
                return fail(401, "unknown account");
            }
            Map<String, Object> notice = new LinkedHashMap<>();
            long left = account.get("playTimeLeft") == null ? 0 : Long.parseLong(account.get("playTimeLeft"));
            int age = account.get("age") == null ? 0 : Integer.parseInt(account.get("age"));
            String type = !"true".equals(account.get("realName")) ? "no_realname"
                    : age >= 18 ? "adult_playing" : left > 0 ? "child_playing" : "child_limit";
            notice.put("type", type);
            notice.put("message", type.startsWith("child") ? "minutes left today: " + left / 60000 : "");
            notice.put("popup", account.get("limitText"));
            notice.put("surplusGameTime", type.equals("child_playing") ? left : 0);
            return ok(notice);
        });
        // 003's pay channels (PayManager.pay): the channels the platform offers.
        on("payment/v1/channel/list", r -> ok(payChannels));
        // 003's coupons of the player (the uuid header).
        on("coupon/v1/my/coupon/by/gid/query", r -> {
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("list", coupons.getOrDefault(String.valueOf(r.header("uuid")), new java.util.ArrayList<>()));
            return ok(list);
        });
        // 003's order creation (JSON): a new unpaid order of the player for the amount the request names.
        on("order/v1/create", r -> payNeedsRealName && !"true".equals(accounts.getOrDefault(String.valueOf(r.header("uuid")), new HashMap<>()).get("realName"))
                ? fail(22300, "verify your real name to pay") : createOrder(r, ((Number) r.json.get("payAmount")).intValue()));
        // A web page of the SDK's pages (menu, agreements, messages, pay) titled by its title parameter; it calls the bridge "MetaX".
        on("pages/web", r -> "<html><head><title>" + r.value("title") + "</title></head><body>"
                + "<script>MetaX.exec(JSON.stringify({method: 'getAppChannel'}));</script></body></html>");
        // The open SDK's authorization page (AuthManager.buildAuthUrl): a known app key gets a link to the redirect URL with code 200 and a new access token; others get code 403.
        on("proxy/authorization", r -> {
            boolean known = games.containsKey(String.valueOf(r.value("appKey")));
            String redirect = URLDecoder.decode(String.valueOf(r.value("redirectUrl")), StandardCharsets.UTF_8);
            String token = "web-token-" + r.value("appKey") + "-" + r.value("packageName");
            String link = redirect + (known ? "?code=200&message=ok&accessToken=" + token : "?code=403&message=unknown+app+key");
            return "<html><body><a id=\"agree\" href=\"" + link + "\">agree</a></body></html>";
        });
        // 003's member order from a web page (JSON, PayManager.createMemberOrder): a new unpaid order for the price the request names.
        on("order/v1/self/create", r -> createOrder(r, ((Number) r.json.get("payAmount")).intValue()));
        // 003's platform-app order (postText: cpOrderId, payAmount, payType, voucherId): a new unpaid order; answers the fill map.
        on("order/v1/compat/generate/sign", r -> {
            Map<String, Object> order = createOrder(r, Integer.parseInt(String.valueOf(r.json.get("payAmount"))));
            Map<String, Object> data = (Map<String, Object>) order.get("data");
            Map<String, String> fill = new LinkedHashMap<>();
            fill.put("o", String.valueOf(data.get("orderCode")));
            fill.put("type", String.valueOf(r.json.get("payType")));
            fill.put("amount", String.valueOf(data.get("payAmount")));
            fill.put("v", r.json.get("voucherId") == null ? "" : String.valueOf(r.json.get("voucherId")));
            fill.put("cpOrderId", String.valueOf(r.json.get("cpOrderId")));
            return ok(fill);
        });
        // 003's prepay (JSON orderCode, payChannel): the channel's pay parameters; le coins (32) are taken from the balance.
        on("order/v1/pay/prepay", r -> {
            Map<String, Object> order = orders.get(String.valueOf(r.json.get("orderCode")));
            if (order == null) {
                return fail(404, "no such order");
            }
            int channel = ((Number) r.json.get("payChannel")).intValue();
            Map<String, Object> pay = new LinkedHashMap<>();
            pay.put("orderCode", order.get("orderCode"));
            pay.put("channel", channel);
            pay.put("payAmount", order.get("payAmount"));
            if (channel == 1) {
                pay.put("aliPayInfo", java.util.Collections.singletonMap("aliPayParam", "out_trade_no=" + order.get("orderCode")));
            } else if (channel == 2) {
                Map<String, Object> wx = new LinkedHashMap<>();
                wx.put("payUrl", baseUrl() + "h5pay/" + order.get("orderCode"));
                wx.put("refer", baseUrl());
                pay.put("wxPayInfo", wx);
            } else if (channel == 32) {
                String uuid = String.valueOf(order.get("uuid"));
                long balance = leCoins.getOrDefault(uuid, 0L);
                long price = ((Number) order.get("payAmount")).longValue();
                if (balance < price) {
                    return fail(1002, "le coin balance not enough");
                }
                leCoins.put(uuid, balance - price);
                order.put("paid", true);
            }
            return ok(pay);
        });
        // 003's pay status (form orderCode): whether the order is paid.
        on("order/v1/pay/query", r -> {
            Map<String, Object> order = orders.get(String.valueOf(r.value("orderCode")));
            return order == null ? fail(404, "no such order") : ok(Boolean.TRUE.equals(order.get("paid")));
        });
        // 003's order state (PayPoller): paid, and shipped once paid.
        on("order/v1/query/state", r -> {
            Map<String, Object> order = orders.get(String.valueOf(r.value("orderCode")));
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("paid", order != null && Boolean.TRUE.equals(order.get("paid")));
            state.put("shipped", state.get("paid"));
            return order == null ? fail(404, "no such order") : ok(state);
        });
        // 003's le-coin price of a product (JSON totalPrice): one coin per price unit.
        on("order/v1/lecoin/calc", r -> ok(java.util.Collections.singletonMap("price", ((Number) r.json.get("totalPrice")).longValue())));
        // 003's le-coin balance of the player (the uuid header).
        on("lecoin/v1/lecoin/user/balance", r -> {
            long balance = leCoins.getOrDefault(String.valueOf(r.header("uuid")), 0L);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("leCoins", balance);
            data.put("leCoinAccount", balance);
            data.put("giftAccount", 0);
            return ok(data);
        });
        // 003's SVIP query (gameCode; header uuid): the player's paid total; SVIP with an exclusive code once it reaches the game's svip threshold.
        on("member/v1/svip/user/query", r -> {
            String uuid = String.valueOf(r.header("uuid"));
            int total = paidTotals.getOrDefault(uuid, 0);
            Object svip = null;
            for (Map<String, Object> game : games.values()) {
                svip = String.valueOf(game.get("gameId")).equals(r.value("gameCode")) ? game.get("svip") : svip;
            }
            boolean member = svip instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) svip).get("enable"))
                    && total >= ((Number) ((Map<?, ?>) svip).get("threshold")).intValue();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("svip", member);
            data.put("total", total);
            data.put("exclusiveCode", member ? "VIP-" + r.value("gameCode") + "-" + uuid : null);
            return ok(data);
        });
        // 003's session check (header uuid + sessionId, or Authorization = the account's combineToken): the account, 3009 if locked, else 401.
        on("combine/auth/v2/account/check", r -> {
            Map<String, String> account = accounts.get(String.valueOf(r.header("uuid")));
            boolean known = account != null && (String.valueOf(account.get("sessionId")).equals(r.header("sessionId"))
                    || String.valueOf(account.get("combineToken")).equals(r.header("Authorization")));
            if (known && "true".equals(account.get("newUserLimit"))) {
                // The game takes no new players now: 50001.
                return fail(50001, "new players are paused");
            }
            return !known ? fail(401, "session expired") : "true".equals(account.get("locked"))
                    ? fail(3009, "account locked") : ok(withDeviceRule(metaAccount(r.header("uuid"), false), account));
        });
        // 003's SMS code requests (login, bind, forgotten password): keeps a new code for the phone.
        for (String path : new String[]{"combine/auth/v2/sms/phone/login", "combine/auth/v2/sms/phone/bind", "combine/auth/v2/sms/pwd/forget/encrypt"}) {
            on(path, r -> {
                String phone = r.value("phoneNumber") != null ? r.value("phoneNumber") : r.value("phoneNumberEncrypt");
                if (phone == null || phone.isEmpty()) {
                    return fail(400, "no phone");
                }
                smsCodes.put(phone, String.format("%06d", new java.util.Random().nextInt(1000000)));
                return ok(true);
            });
        }
        // 003's phone + SMS code login: the account of the phone (made on first login) with a new session; a wrong code is refused.
        on("combine/auth/v2/phone/login", r -> {
            String phone = r.value("phone");
            if (phone == null || !String.valueOf(r.value("phoneCode")).equals(smsCodes.get(phone))) {
                return fail(1013, "wrong code");
            }
            smsCodes.remove(phone);
            String uuid = null;
            for (Map.Entry<String, Map<String, String>> e : accounts.entrySet()) {
                if (phone.equals(e.getValue().get("phone"))) {
                    uuid = e.getKey();
                }
            }
            boolean isNew = uuid == null;
            if (isNew) {
                uuid = "p-" + phone;
                Map<String, String> account = new LinkedHashMap<>();
                account.put("phone", phone);
                account.put("userName", "user " + phone.substring(phone.length() - 4));
                accounts.put(uuid, account);
            }
            if ("true".equals(accounts.get(uuid).get("locked"))) {
                return fail(3009, "account locked");
            }
            accounts.get(uuid).put("sessionId", java.util.UUID.randomUUID().toString());
            accounts.get(uuid).put("combineToken", java.util.UUID.randomUUID().toString());
            return ok(metaAccount(uuid, isNew));
        });
        // 003's phone binding (phone + code; the account by the uuid header, its session or its game token in Authorization): binds the phone to the logged-in account.
        on("combine/auth/v2/phone/bind/info", r -> {
            Map<String, String> account = accounts.get(String.valueOf(r.header("uuid")));
            String phone = r.value("phone");
            if (account == null || !String.valueOf(account.get("sessionId")).equals(r.header("sessionId"))
                    && !String.valueOf(account.get("combineToken")).equals(r.header("Authorization"))) {
                return fail(401, "session expired");
            }
            if (phone == null || !String.valueOf(r.value("phoneCode")).equals(smsCodes.get(phone))) {
                return fail(1013, "wrong code");
            }
            smsCodes.remove(phone);
            account.put("phone", phone);
            return ok(metaAccount(r.header("uuid"), false));
        });
        // 003's "is this account bound to a phone" (account name): bindPhone, masked and full number.
        on("combine/auth/v2/account/phone/check/encrypt", r -> {
            Map<String, Object> info = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, String>> e : accounts.entrySet()) {
                String phone = e.getValue().get("phone");
                if (phone != null && (String.valueOf(r.value("account")).equals(e.getValue().get("account")) || phone.equals(r.value("account")))) {
                    info.put("bindPhone", true);
                    info.put("phoneNumber", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
                    info.put("phoneNumberEncrypt", phone);
                }
            }
            return info.isEmpty() ? fail(1014, "account not bound to a phone") : ok(info);
        });
        // 003's forgotten-password code check (phoneEncrypt + phoneCode): the account and a sign code for the reset.
        on("combine/auth/v2/pwd/forget/phone/check/encrypt", r -> {
            String phone = r.value("phoneEncrypt");
            if (phone == null || !String.valueOf(r.value("phoneCode")).equals(smsCodes.get(phone))) {
                return fail(1013, "wrong code");
            }
            smsCodes.remove(phone);
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, String>> e : accounts.entrySet()) {
                if (phone.equals(e.getValue().get("phone"))) {
                    result.put("account", e.getValue().get("account") != null ? e.getValue().get("account") : e.getKey());
                    result.put("signCode", java.util.UUID.randomUUID().toString());
                    e.getValue().put("signCode", String.valueOf(result.get("signCode")));
                }
            }
            return result.isEmpty() ? fail(1014, "no account with this phone") : ok(result);
        });
        // 003's new password (account, passwordEncrypt, signCode of the code check): kept encrypted; the sign code is spent and the session ends.
        on("combine/auth/v2/account/pwd/set", r -> {
            for (Map.Entry<String, Map<String, String>> e : accounts.entrySet()) {
                Map<String, String> account = e.getValue();
                if ((e.getKey().equals(r.value("account")) || String.valueOf(r.value("account")).equals(account.get("account")))
                        && account.get("signCode") != null && account.get("signCode").equals(r.value("signCode"))) {
                    account.remove("signCode");
                    account.put("passwordEncrypt", String.valueOf(r.value("passwordEncrypt")));
                    account.remove("sessionId");
                    return ok(metaAccount(e.getKey(), false));
                }
            }
            return fail(1015, "sign code expired");
        });
        // 003's quick login through the platform app (authToken: the token HostApp hands the game for a known app key and the
        // platform's user): that account, its session and game token kept or made, 3009 if locked; another token is refused.
        on("combine/auth/v2/account/sso/check", r -> {
            for (String appKey : games.keySet()) {
                for (Map.Entry<String, Map<String, String>> e : accounts.entrySet()) {
                    if (HostApp.accessToken(appKey, e.getKey()).equals(r.value("authToken"))) {
                        if ("true".equals(e.getValue().get("locked"))) {
                            return fail(3009, "account locked");
                        }
                        e.getValue().computeIfAbsent("sessionId", k -> java.util.UUID.randomUUID().toString());
                        e.getValue().computeIfAbsent("combineToken", k -> java.util.UUID.randomUUID().toString());
                        return ok(metaAccount(e.getKey(), false));
                    }
                }
            }
            return fail(401, "invalid auth token");
        });
        // 003's new account name for registration (nonce): a fresh number and its token.
        on("combine/auth/v2/account/generate", r -> {
            Map<String, Object> number = new LinkedHashMap<>();
            number.put("userNumber", String.valueOf(10000000 + accounts.size() + requests.size()));
            number.put("userNumberToken", java.util.UUID.randomUUID().toString());
            return ok(number);
        });
    }

    /** The answer with rule.multiAccount = 1 when the device has logged in too many accounts of the game (account "multiAccount"). */
    private static Map<String, Object> withDeviceRule(Map<String, Object> answer, Map<String, String> account) {
        if ("true".equals(account.get("multiAccount"))) {
            Map<String, Object> rule = new LinkedHashMap<>();
            rule.put("multiAccount", 1);
            answer.put("rule", rule);
        }
        return answer;
    }

    /** The last account number handed out. */
    private final java.util.concurrent.atomic.AtomicLong metaNumbers = new java.util.concurrent.atomic.AtomicLong(80000000);

    /** 003's MetaAccount of a known account: uuid, myInfo (the AccountInfo the SDK keeps), combineToken, gameNewUser. */
    private Map<String, Object> metaAccount(String uuid, boolean isNew) {
        Map<String, String> account = accounts.get(uuid);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uuid", uuid);
        info.put("nickname", account.get("userName"));
        info.put("metaNumber", account.computeIfAbsent("metaNumber", k -> String.valueOf(metaNumbers.incrementAndGet())));
        info.put("avatar", account.get("userIcon"));
        info.put("sessionId", account.get("sessionId"));
        info.put("account", account.get("account"));
        info.put("phoneNumber", account.get("phone"));
        info.put("bindPhone", account.get("phone") != null);
        info.put("bindIdCard", "true".equals(account.get("realName")));
        info.put("age", account.get("age") == null ? 0 : Integer.parseInt(account.get("age")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("uuid", uuid);
        answer.put("myInfo", info);
        answer.put("gameNewUser", isNew);
        answer.put("combineToken", account.get("combineToken"));
        return answer;
    }

    /** A new unpaid order of the player named by the uuid header, for the given amount; answers {orderCode, payAmount, ...}. */
    private Map<String, Object> createOrder(Request r, int payAmount) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderCode", "o" + (orders.size() + 1) + "-" + System.nanoTime());
        order.put("uuid", r.header("uuid"));
        order.put("cpOrderId", r.json.get("cpOrderId"));
        order.put("productCode", r.json.get("productCode"));
        order.put("productName", r.json.get("productName"));
        order.put("couponCode", r.json.get("couponCode"));
        order.put("payAmount", payAmount);
        order.put("paid", false);
        orders.put(String.valueOf(order.get("orderCode")), order);
        return ok(new LinkedHashMap<>(order));
    }

    /** 001's real-name state of a uuid: verified (1) with its card number once a real name is filed, else 0. */
    private Map<String, Object> authInfo(String uuid) {
        Map<String, String> filed = uuid == null ? null : realNames.get(uuid);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uuid", uuid);
        info.put("verifyStatus", filed != null ? 1 : 0);
        info.put("realName", filed != null ? filed.get("realName") : null);
        info.put("cardNo", filed != null ? filed.get("cardNo") : null);
        return info;
    }

    /** The envelope of 001's endpoints: returnCode (200 = success), returnMsg, data. */
    public static Map<String, Object> legacy(int code, String message, Object data) {
        return envelope("returnCode", "returnMsg", code, message, data);
    }

    /** The uuid names a known account whose session is the one given. */
    private boolean sessionValid(String uuid, String session) {
        Map<String, String> account = uuid == null ? null : accounts.get(uuid);
        return account != null && account.get("sessionId") != null && account.get("sessionId").equals(session);
    }

    /** Makes a game known to the platform, with the init configuration it is served; returns it. */
    public Map<String, Object> addGame(String appKey, String gameId, String gameName) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("status", true);
        config.put("gameId", gameId);
        config.put("gameName", gameName);
        games.put(appKey, config);
        return config;
    }

    /** Makes an account known to the platform, with its session and name; returns it, for the other fields. */
    public Map<String, String> addAccount(String uuid, String sessionId, String userName) {
        Map<String, String> account = new LinkedHashMap<>();
        account.put("sessionId", sessionId);
        account.put("userName", userName);
        accounts.put(uuid, account);
        return account;
    }

    private static PlatformServer running;

    /**
     * Starts the server on a free port of 127.0.0.1, or returns the one already running in this
     * process, and points the base-URL setting at it. One server serves the whole process, since
     * the SDK keeps the environment it has chosen.
     */
    public static synchronized PlatformServer start() {
        try {
            if (running == null) {
                running = new PlatformServer();
                running.server.start();
            }
            System.setProperty(BASE_URL_PROPERTY, running.baseUrl());
            return running;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The AES key the word captchas hand out for their answers. */
    private static final String CAPTCHA_KEY = "0123456789abcdef";

    /** The welfare activity of that id in any group; null if none. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> welfareActivity(String activityId) {
        for (Map<String, Object> group : welfareGroups) {
            for (Object o : (List<?>) group.get("activityList")) {
                if (String.valueOf(((Map<String, Object>) o).get("activityId")).equals(activityId)) {
                    return (Map<String, Object>) o;
                }
            }
        }
        return null;
    }

    /** A captcha's picture: a blank 300 x 150 PNG, Base64. */
    private static String captchaPicture() {
        try {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 150, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            return java.util.Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tapped points of a word captcha's answer (AES/ECB under the key, Base64): a JSON list of {x, y}; null if unreadable. */
    private static List<?> captchaPoints(String encrypted) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(CAPTCHA_KEY.getBytes("UTF-8"), "AES"));
            byte[] plain = cipher.doFinal(java.util.Base64.getMimeDecoder().decode(encrypted));
            return GSON.fromJson(new String(plain, "UTF-8"), List.class);
        } catch (Exception | Error e) {
            return null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
        System.clearProperty(BASE_URL_PROPERTY);
    }

    /** Adds or replaces the endpoint of a path (no leading slash, as the SDK writes its paths). */
    public PlatformServer on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        return this;
    }

    public static Map<String, Object> ok(Object data) {
        return envelope("code", "message", 200, "success", data);
    }

    public static Map<String, Object> fail(int code, String message) {
        return envelope("code", "message", code, message, null);
    }

    private static Map<String, Object> envelope(String codeKey, String messageKey, int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(codeKey, code);
        m.put(messageKey, message);
        m.put("data", data);
        return m;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        request.headers = exchange.getRequestHeaders();
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = request.header("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) {
            parseQuery(request.body, request.params);
        } else if (request.body.trim().startsWith("{")) {
            request.json = GSON.fromJson(request.body, new TypeToken<Map<String, Object>>() { }.getType());
        } else if (!request.body.isEmpty() && request.header("onlyId") != null) {
            // 003's postText body: AES/ECB (PKCS#7 = PKCS#5 for AES) of the JSON, keyed by every other char of the onlyId header.
            try {
                StringBuilder key = new StringBuilder();
                for (int i = 0; i < request.header("onlyId").length() && key.length() < 16; i += 2) {
                    key.append(request.header("onlyId").charAt(i));
                }
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"));
                String json = new String(cipher.doFinal(java.util.Base64.getMimeDecoder().decode(request.body)), StandardCharsets.UTF_8);
                request.json = GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
            } catch (Exception e) {
                request.json = new HashMap<>();
            }
        }
        requests.add(request);
        if (unreachable.contains(request.path)) {
            exchange.close();
            return;
        }

        Endpoint endpoint = endpoints.get(request.path);
        int status = 200;
        Object answer;
        if (overloaded != 0) {
            // The overloaded gateway turns the request away with its status.
            status = overloaded;
            answer = fail(overloaded, "overloaded");
        } else if (endpoint == null) {
            status = 404;
            answer = fail(404, "no such endpoint: " + request.path);
        } else {
            answer = endpoint.handle(request);
        }
        if (answer instanceof byte[]) {
            // A file's bytes (the update APK): whole (200), or the range "bytes=a-b" asked for (206).
            byte[] file = (byte[]) answer;
            String range = request.header("Range");
            int from = 0;
            int to = file.length - 1;
            if (range != null && range.startsWith("bytes=")) {
                String[] ends = range.substring(6).split("-", -1);
                from = Integer.parseInt(ends[0]);
                to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file, from, to - from + 1);
            } catch (IOException e) {
                // The client took what it needed and closed.
            }
            return;
        }
        byte[] out = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
