// Stand-in for the game platform's server: the APPApi endpoints, answered from seed.json and in-memory state. Not the real server.
package com.garralio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

/** One method per endpoint, named as in r=APPApi/NAME, each taking the request and answering a JSON object. */
class Api {

    static class User {
        String id, username = "", password = "", nickname = "", mobile = "", headimg = "", sex = "0", openid = "", province = "", city = "";
        int gold;
    }

    static class Msg {
        int id;
        String from, to, text;
        long time;
        boolean read, delFrom, delTo;
    }

    static class Gift {
        JsonObject seed;
        int total;
        Deque<String> left = new ArrayDeque<>();
        Map<String, String> given = new HashMap<>();
    }

    final JsonObject seed;
    final String base, chatUrl;
    final long t0 = now();
    final Random random = new Random();
    /**
     * Accounts, sessions and records live only in these maps, and each new Api starts again from
     * seed.json; unlike a real server, nothing is ever written to storage.
     */
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, JsonObject> games = new LinkedHashMap<>();
    final Map<String, Gift> gifts = new LinkedHashMap<>();
    final Map<String, JsonObject> activities = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>(), sms = new HashMap<>();
    final Map<String, LinkedList<String>> played = new HashMap<>();
    final Map<String, LinkedHashSet<String>> invited = new HashMap<>();
    final Map<String, LinkedHashMap<String, Integer>> plays = new HashMap<>(); // gameid → userid → times played, in order of first play
    final Map<String, Set<String>> friends = new HashMap<>();
    final List<String[]> duangs = new ArrayList<>(), feedbacks = new ArrayList<>();
    final Map<String, List<LocalDate>> signIns = new HashMap<>();
    final Map<String, TreeSet<LocalDate>> logins = new HashMap<>();
    final Set<String> claimed = new HashSet<>();
    final Map<String, Integer> downloads = new HashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    int nextUser;

    Api(JsonObject seed, String base, String chatUrl) {
        this.seed = seed;
        this.base = base;
        this.chatUrl = chatUrl;
        nextUser = seed.get("firstUserId").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            User u = new User();
            u.id = s(j, "id");
            u.nickname = s(j, "nickname");
            u.headimg = s(j, "headimg");
            u.sex = s(j, "sex");
            u.province = s(j, "province");
            u.city = s(j, "city");
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("games")) games.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("activities")) activities.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            Gift g = new Gift();
            g.seed = e.getAsJsonObject();
            for (JsonElement c : g.seed.getAsJsonArray("codes")) g.left.add(c.getAsString());
            g.total = g.left.size();
            gifts.put(s(g.seed, "id"), g);
        }
    }

    /** Calls the endpoint method of that name; an unknown name is an illegal request. */
    JsonObject call(String name, Req r) {
        try {
            return (JsonObject) Api.class.getDeclaredMethod(name, Req.class).invoke(this, r);
        } catch (NoSuchMethodException e) {
            return err("10001", "非法请求");
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- accounts ----

    JsonObject host(Req r) {
        return ok("url", base, "chat_url", chatUrl);
    }

    JsonObject login(Req r) {
        String name = r.s("username");
        if (name.isEmpty()) return err("40001", "用户名必须");
        if (r.s("password").isEmpty()) return err("40002", "密码必填");
        User u = byMobile(name);
        if (u == null) return err("40003", "该用户不存在");
        if (!u.password.equalsIgnoreCase(r.s("password"))) return err("40004", "密码错误");
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.id);
        r.setCookie = "SID=" + sid + "; Path=/";
        return ok("username", u.username, "userid", u.id, "isBind", bound(u));
    }

    JsonObject userInfo(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        return ok("id", u.id, "nickname", u.nickname, "username", u.username, "gold", u.gold, "headimg", abs(u.headimg),
                "sex", u.sex, "openid", u.openid, "isBind", bound(u), "mobile", u.mobile);
    }

    JsonObject autoRegister(Req r) {
        JsonObject info;
        try {
            info = JsonParser.parseString(r.s("userinfo")).getAsJsonObject();
        } catch (RuntimeException e) {
            return err("40008", "参数错误");
        }
        String openid = s(info, "openid");
        if (openid.isEmpty()) return err("40009", "openid必须");
        User u = null;
        for (User x : users.values()) if (openid.equals(x.openid)) u = x;
        boolean isNew = u == null;
        if (isNew) {
            u = newUser();
            u.username = "u" + u.id;
            u.password = md5(UUID.randomUUID().toString());
            u.openid = openid;
            u.nickname = s(info, "nickname");
            u.headimg = s(info, "headimgurl");
            u.sex = s(info, "sex").matches("[12]") ? s(info, "sex") : "0";
            u.province = s(info, "province");
            u.city = s(info, "city");
        }
        return ok("userid", u.id, "username", u.username, "password", u.password, "isBind", bound(u), "gold", u.gold,
                "openid", u.openid, "is_new", isNew ? "1" : "0");
    }

    JsonObject sendMessage(Req r) {
        String phone = r.s("modile");
        JsonObject bad = badMobile(phone, null);
        if (bad != null) return bad;
        // Unlike a real verification-code endpoint, no SMS goes out here: the zero-padded
        // six-digit code stays only in sms until phoneRegIster matches it and removes it.
        sms.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    JsonObject phoneRegIster(Req r) {
        String phone = r.s("modile");
        JsonObject bad = badMobile(phone, null);
        if (bad != null) return bad;
        if (r.s("verifiability").isEmpty() || !r.s("verifiability").equals(sms.get(phone))) return err("40008", "验证码错误");
        if (r.s("password").isEmpty()) return err("40002", "密码必填");
        sms.remove(phone);
        User u = newUser();
        u.username = phone;
        u.mobile = phone;
        u.nickname = phone;
        u.password = md5(r.s("password"));
        return ok("userid", u.id);
    }

    JsonObject bindMobile(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        JsonObject bad = badMobile(r.s("mobile"), u);
        if (bad != null) return bad;
        u.mobile = r.s("mobile");
        return ok("mobile", u.mobile);
    }

    JsonObject updateNickname(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        String n = r.s("nickname");
        if (n.isEmpty()) return err("40012", "昵称必须");
        for (User x : users.values()) if (x != u && n.equals(x.nickname)) return err("40013", "昵称已存在，请您重新输入");
        u.nickname = n;
        return ok();
    }

    JsonObject logout(Req r) {
        sessions.remove(r.sid);
        return ok();
    }

    JsonObject downloadApkCount(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        downloads.merge(r.s("version"), 1, Integer::sum);
        return ok();
    }

    JsonObject addInvitation(Req r) {
        User inviter = users.get(r.s("userid")), invitee = users.get(r.s("invitee"));
        if (inviter == null || invitee == null) return err("40003", "该用户不存在");
        if (inviter == invitee) return err("40008", "不能邀请自己");
        for (Set<String> s : invited.values()) if (s.contains(invitee.id)) return err("40008", "该用户已被邀请");
        invited.computeIfAbsent(inviter.id, k -> new LinkedHashSet<>()).add(invitee.id);
        return ok();
    }

    JsonObject addLoginRecord(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        long t = r.s("time").matches("\\d+") ? Long.parseLong(r.s("time")) : now();
        logins.computeIfAbsent(u.id, k -> new TreeSet<>()).add(day(t));
        return ok();
    }

    // ---- games ----

    JsonObject gameList(Req r) {
        List<JsonObject> l = games(g -> true);
        l.sort(Comparator.comparing((JsonObject g) -> Integer.parseInt(s(g, "hot"))).reversed());
        return page(r, "gamesList", l);
    }

    JsonObject ConditiongameList(Req r) {
        String net = r.s("is_netgame");
        return page(r, "gamesList", games(g -> net.isEmpty() || net.equals("16".equals(s(g, "category")) ? "1" : "0")));
    }

    JsonObject gameListForGamesCenter(Req r) {
        if (r.s("category").isEmpty()) return err("40017", "游戏分类id必须");
        return page(r, "gamesList", games(g -> r.s("category").equals(s(g, "category"))));
    }

    JsonObject gameSearch(Req r) {
        String k = r.s("keywords").toLowerCase();
        if (k.isEmpty()) return err("40018", "请输入关键字");
        List<JsonObject> l = games(g -> s(g, "name").toLowerCase().contains(k));
        if (l.isEmpty()) return err("40010", "没有更多了");
        return ok("gamesList", array(l));
    }

    JsonObject getGameInfo(Req r) {
        JsonObject bad = badGame(r.s("gameid"));
        if (bad != null) return bad;
        JsonObject j = ok();
        game(games.get(r.s("gameid"))).entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        return j;
    }

    JsonObject playedGameList(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        List<JsonObject> l = new ArrayList<>();
        for (String id : played.getOrDefault(u.id, new LinkedList<>())) l.add(game(games.get(id)));
        return page(r, "gamesList", l);
    }

    JsonObject playedGame(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        if (!games.containsKey(r.s("gameid"))) return err("40021", "游戏id不存在");
        LinkedList<String> l = played.computeIfAbsent(u.id, k -> new LinkedList<>());
        l.remove(r.s("gameid"));
        l.addFirst(r.s("gameid"));
        plays.computeIfAbsent(r.s("gameid"), k -> new LinkedHashMap<>()).merge(u.id, 1, Integer::sum);
        return ok();
    }

    /** Ranks follow how often each player played the game (ties: who played first); friend_current keeps the user's friends among them. */
    JsonObject gamenotice(Req r) {
        if (!games.containsKey(r.s("gameid"))) return err("40021", "游戏id不存在");
        JsonArray all = new JsonArray(), mine = new JsonArray();
        Set<String> f = friends.getOrDefault(r.s("userid"), Set.of());
        int rank = 0;
        Map<String, Integer> n = plays.getOrDefault(r.s("gameid"), new LinkedHashMap<>());
        List<String> ids = new ArrayList<>(n.keySet());
        ids.sort(Comparator.comparingInt(id -> -n.get(id)));
        for (String id : ids) {
            JsonObject p = o("userid", id, "nickname", users.get(id).nickname, "rank", ++rank);
            all.add(p);
            if (f.contains(id)) mine.add(p);
        }
        return ok("friend_current", mine.isEmpty() ? "" : mine, "game_data", all.isEmpty() ? "false" : all);
    }

    JsonObject bannerList(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject(), g = games.get(s(b, "game"));
            a.add(o("id", s(b, "id"), "bannerurl", abs(s(b, "image")), "url_info", g == null ? "" : playUrl(g), "horizontal", g == null ? "0" : s(g, "horizontal")));
        }
        return ok("bannerList", a);
    }

    // ---- gifts ----

    JsonObject newgiftList(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (Gift g : gifts.values()) l.add(giftItem(g, r.s("userid")));
        return page(r, "gamesList", l);
    }

    /** Opening a gift's page hands the user one of its codes while the gift runs and codes remain. */
    JsonObject newgameGiftList(Req r) {
        Gift g = gifts.get(r.s("giftid"));
        if (g == null) return err("40025", "礼包id必须");
        String code = users.containsKey(r.s("userid")) ? take(g, r.s("userid")) : "";
        JsonObject gm = games.get(s(g.seed, "game")), j = ok();
        giftItem(g, r.s("userid")).entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        put(j, "gify_no", code, "gift_desc", s(g.seed, "goods"), "goods_desc", s(g.seed, "desc"), "sheng_libao", g.left.size(), "game_data", link(gm));
        JsonArray rec = new JsonArray(), cor = new JsonArray();
        for (Gift x : gifts.values()) {
            if (s(x.seed, "game").equals(s(g.seed, "game"))) {
                if (x != g) cor.add(giftItem(x, r.s("userid")));
            } else if (rec.size() < 4) {
                rec.add(o("id", s(x.seed, "id"), "logo", abs(s(games.get(s(x.seed, "game")), "logo")), "name", s(x.seed, "name"), "is_get", x.given.containsKey(r.s("userid")) ? "1" : "0"));
            }
        }
        if (cor.isEmpty()) cor.add(o("current_time", "0"));
        put(j, "recommend", rec, "correlation", cor);
        return j;
    }

    JsonObject giftList(Req r) {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Gift g : gifts.values()) count.merge(s(g.seed, "game"), 1, Integer::sum);
        List<JsonObject> l = new ArrayList<>();
        count.forEach((id, n) -> l.add(o("id", id, "name", s(games.get(id), "name"), "small_logo", abs(s(games.get(id), "small_logo")), "count", n)));
        JsonObject j = page(r, "gamesList", l);
        j.addProperty("giftDesc", "共" + l.size() + "款游戏有礼包");
        return j;
    }

    JsonObject gameGiftList(Req r) {
        JsonObject bad = badGame(r.s("gameid"));
        if (bad != null) return bad;
        JsonObject gm = games.get(r.s("gameid"));
        JsonArray a = new JsonArray();
        for (Gift g : gifts.values()) {
            if (!s(g.seed, "game").equals(s(gm, "id"))) continue;
            a.add(o("id", s(g.seed, "id"), "game_server", s(g.seed, "server"), "goods_cates_name", s(g.seed, "name"), "goods_desc", s(g.seed, "desc"),
                    "is_receive", g.given.containsKey(r.s("userid")) ? "1" : "0"));
        }
        return ok("giftList", a, "giftDesc", s(gm, "name") + "共" + a.size() + "个礼包",
                "gamesInfo", link(gm));
    }

    JsonObject giftReceive(Req r) {
        Gift g = gifts.get(r.s("giftid"));
        if (g == null) return err("40025", "礼包id必须");
        if (!users.containsKey(r.s("userid"))) return noUser(r.s("userid"));
        String code = take(g, r.s("userid"));
        if (code.isEmpty()) return err("40024", "礼包卡号已经领取完毕！");
        return ok("receiveCode", code);
    }

    // ---- activities, bulletins, sign-in, invitations ----

    JsonObject activityList(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : activities.values()) {
            long start = at(a, "start"), end = at(a, "end");
            String status = now() < start ? "1" : now() <= end ? "2" : "3";
            JsonObject g = games.get(s(a, "game"));
            l.add(o("id", s(a, "id"), "name", s(a, "name"), "descs", s(a, "descs"), "status", status, "pic", abs("img/activity" + s(a, "id") + ".png"),
                    "statusImg", abs("img/activity_status" + status + ".png"), "link", playUrl(g), "horizontal", s(g, "horizontal"),
                    "start_time", start, "end_time", end));
        }
        return page(r, "activityList", l);
    }

    JsonObject awardedList(Req r) {
        if (r.s("activity_id").isEmpty()) return err("40031", "活动id必填");
        JsonObject a = activities.get(r.s("activity_id"));
        if (a == null) return err("40032", "活动id不存在");
        JsonArray l = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("winners")) {
            User u = users.get(s(e.getAsJsonObject(), "userid"));
            l.add(o("userid", u.id, "headimg", abs(u.headimg), "nickname", u.nickname, "number", l.size() + 1, "awarded", s(e.getAsJsonObject(), "awarded")));
        }
        return ok("desc", s(a, "desc"), "activityAwardedList", l);
    }

    JsonObject getAllAnnouncement(Req r) {
        JsonArray l = new JsonArray();
        boolean valid = false;
        for (JsonElement e : seed.getAsJsonArray("bulletins")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            put(b, "image", abs(s(b, "image")), "jump_address", abs(s(b, "jump_address")), "appnotice", abs(s(b, "appnotice")));
            valid |= "0".equals(s(b, "is_valid"));
            l.add(b);
        }
        return ok("message", valid ? "1" : "0", "errmsg", l);
    }

    /** The n-th sign-in of the month fills cell n; every boxEvery-th cell is a treasure box. */
    JsonObject signInList(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        LocalDate today = day(now());
        int count = signedThisMonth(u.id);
        JsonArray l = new JsonArray();
        for (int d = 1; d <= today.lengthOfMonth(); d++) {
            boolean box = d % seed.getAsJsonObject("signIn").get("boxEvery").getAsInt() == 0;
            l.add(o("desc", "第" + d + "天", "gold", cellGold(d), "is_box", box ? "1" : "0", "status", d <= count ? "1" : "0"));
        }
        boolean signed = signIns.getOrDefault(u.id, List.of()).contains(today);
        return ok("month_desc", today.getMonthValue() + "月签到", "count", count, "status", signed ? "1" : "0", "list", l);
    }

    JsonObject signIn(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        List<LocalDate> l = signIns.computeIfAbsent(u.id, k -> new ArrayList<>());
        if (l.contains(day(now()))) return err("10001", "今天已经签到过了");
        int gold = cellGold(signedThisMonth(u.id) + 1);
        l.add(day(now()));
        u.gold += gold;
        return ok("gold", gold);
    }

    JsonObject invitation_list(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        JsonArray list = new JsonArray();
        int gold = 0;
        for (String id : invited.getOrDefault(u.id, new LinkedHashSet<>())) {
            JsonArray jobs = new JsonArray();
            int step = -1, k = 0;
            for (JsonElement e : seed.getAsJsonArray("jobs")) {
                JsonObject job = e.getAsJsonObject().deepCopy();
                boolean done = jobDone(id, job), open = claimed.contains(u.id + "|" + id + "|" + s(job, "id"));
                if (done) step = k;
                if (open) gold += Integer.parseInt(s(job, "reward_gold"));
                put(job, "is_open", open ? "1" : "0", "status", done && !open ? "1" : "0");
                jobs.add(job);
                k++;
            }
            list.add(o("step", step, "userData", o("userid", id, "headimg", abs(users.get(id).headimg)), "job", jobs));
        }
        return ok("desc", String.format(s(seed, "invitationDesc"), list.size(), gold), "jobList", list);
    }

    JsonObject drawJobReward(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        JsonObject job = null;
        for (JsonElement e : seed.getAsJsonArray("jobs")) if (s(e.getAsJsonObject(), "id").equals(r.s("job"))) job = e.getAsJsonObject();
        if (job == null || !invited.getOrDefault(u.id, new LinkedHashSet<>()).contains(r.s("invitee"))) return err("40008", "参数错误");
        if (!jobDone(r.s("invitee"), job)) return err("10001", "任务还未完成");
        if (!claimed.add(u.id + "|" + r.s("invitee") + "|" + r.s("job"))) return err("10001", "奖励已经领取过了");
        u.gold += Integer.parseInt(s(job, "reward_gold"));
        return ok();
    }

    /** The New-Year red envelope: whether it is on, now, its start and end (seconds) and its page. */
    JsonObject GetNewyearInfo(Req r) {
        JsonObject n = seed.getAsJsonObject("newyear");
        return ok("newyear_switch", s(n, "switch"), "timeinfo", o("nowtime", now(), "starttime", at(n, "start"), "endtime", at(n, "end")),
                "newyear_url", abs(s(n, "url")));
    }

    // ---- friends, profile, feedback ----

    JsonObject myFriendList(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        List<JsonObject> l = new ArrayList<>();
        for (String id : friendsOf(u.id)) l.add(brief(users.get(id)));
        return page(r, "friendList", l);
    }

    JsonObject userSpecifics(Req r) {
        User f = users.get(r.s("friendid")), v = users.get(r.s("userid"));
        if (f == null) return err("40003", "该用户不存在");
        int[] medals = new int[4];
        for (JsonObject a : activities.values()) {
            JsonArray w = a.getAsJsonArray("winners");
            for (int i = 0; i < w.size() && i < 3; i++) if (f.id.equals(s(w.get(i).getAsJsonObject(), "userid"))) medals[i + 1]++;
        }
        JsonArray expert = new JsonArray();
        for (String id : played.getOrDefault(f.id, new LinkedList<>())) {
            JsonObject g = games.get(id);
            if (expert.size() < 3) expert.add(o("name", s(g, "name"), "image", abs(s(g, "logo")), "url", playUrl(g), "horizontal", s(g, "horizontal")));
        }
        int received = 0;
        for (String[] d : duangs) if (d[1].equals(f.id)) received++;
        return ok("headimg", abs(f.headimg), "duang_num", received, "flower_num", 0, "province", f.province, "city", f.city,
                "nickname", f.nickname, "sex", f.sex, "medal_num", o("golden", medals[1], "silver", medals[2], "copper", medals[3]),
                "is_friend", v != null && friendsOf(v.id).contains(f.id) ? "1" : "0", "remain_duang", v == null ? 0 : remainDuang(v.id),
                "expert", expert.isEmpty() ? new JsonPrimitive("false") : expert);
    }

    JsonObject addFriend(Req r) {
        User u = users.get(r.s("userid")), f = users.get(r.s("friendid"));
        if (u == null) return noUser(r.s("userid"));
        if (f == null) return err("40003", "该用户不存在");
        if (u == f) return err("10001", "不能添加自己为好友");
        if (!friends.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(f.id)) return err("10001", "你们已经是好友了");
        friends.computeIfAbsent(f.id, k -> new LinkedHashSet<>()).add(u.id);
        return ok();
    }

    /** A user may duang each player once a day, up to duangPerDay times a day; msg is what is left today. */
    JsonObject duang(Req r) {
        User u = users.get(r.s("userid")), f = users.get(r.s("friendid"));
        if (u == null) return noUser(r.s("userid"));
        if (f == null) return err("40003", "该用户不存在");
        String today = day(now()).toString();
        for (String[] d : duangs) if (d[0].equals(u.id) && d[1].equals(f.id) && d[2].equals(today)) return ok("msg", "is_duang");
        if (remainDuang(u.id) <= 0) return err("10001", "今天的Duang次数已经用完了");
        duangs.add(new String[] {u.id, f.id, today});
        return ok("msg", remainDuang(u.id));
    }

    JsonObject feedback(Req r) {
        if (r.s("desc").isEmpty()) return err("40008", "参数错误");
        if (r.s("contact").length() > 64) return err("40022", "联系方式最长为64个字符");
        feedbacks.add(new String[] {r.s("userid"), r.s("desc"), r.s("contact")});
        return ok();
    }

    // ---- chat over HTTP ----

    JsonObject talkFriendList(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        JsonArray a = new JsonArray();
        for (String id : friendsOf(u.id)) {
            JsonObject b = brief(users.get(id));
            b.addProperty("username", users.get(id).username);
            a.add(b);
        }
        return ok("msg", "共有" + a.size() + "位好友", "friendList", a);
    }

    /** One row per conversation, the official account first, then the latest first; count is the unread number. */
    JsonObject talkMessageList(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        Map<String, Msg> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (Msg m : visible(u.id)) {
            String peer = m.from.equals(u.id) ? m.to : m.from;
            last.remove(peer);
            last.put(peer, m);
            if (m.to.equals(u.id) && !m.read) unread.merge(peer, 1, Integer::sum);
        }
        List<String> peers = new ArrayList<>(last.keySet());
        peers.sort(Comparator.comparing((String p) -> !p.equals(s(seed, "official"))).thenComparing(p -> -last.get(p).id));
        JsonArray a = new JsonArray();
        for (String p : peers) {
            Msg m = last.get(p);
            a.add(o("from_id", m.from, "to_userid", m.to, "headimg", abs(users.get(p).headimg), "nickname", users.get(p).nickname, "time", time(m.time),
                    "msg", m.text, "count", unread.getOrDefault(p, 0)));
        }
        return ok("messageList", a);
    }

    JsonObject deleteTalkMessage(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        for (Msg m : conversation(u.id, r.s("friendid"))) hide(m, u.id);
        return ok();
    }

    /** The conversation with friendid, oldest first; reading it marks the friend's messages read. */
    JsonObject talk(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        JsonArray a = new JsonArray();
        for (Msg m : conversation(u.id, r.s("friendid"))) {
            a.add(chatItem(m));
            if (m.to.equals(u.id)) m.read = true;
        }
        return ok("messageList", a);
    }

    JsonObject searchFriend(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        JsonArray a = new JsonArray();
        String n = r.s("nickname");
        for (User x : users.values()) if (!n.isEmpty() && x != u && x.nickname.contains(n)) a.add(brief(x));
        return ok("friendList", a);
    }

    JsonObject delMsg(Req r) {
        Object m = ownMsg(r.s("userid"), r.s("msgid"));
        if (m instanceof JsonObject) return (JsonObject) m;
        hide((Msg) m, r.s("userid"));
        return ok();
    }

    JsonObject modMsg(Req r) {
        Object m = ownMsg(r.s("userid"), r.s("msgid"));
        if (m instanceof JsonObject) return (JsonObject) m;
        if (((Msg) m).to.equals(r.s("userid"))) ((Msg) m).read = "1".equals(r.s("status"));
        return ok();
    }

    JsonObject myMessageList(Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) return noUser(r.s("userid"));
        JsonArray a = new JsonArray();
        for (Msg m : visible(u.id)) if (m.to.equals(u.id) && (r.s("from_id").isEmpty() || m.from.equals(r.s("from_id")))) a.add(chatItem(m));
        return ok("messageList", a);
    }

    /** A chat frame from the socket of user from: stores it and answers the frame pushed to both sides, or null. */
    JsonObject chat(String from, JsonObject in) {
        String text = s(in, "msg"), to = s(in, "touserid");
        if (!users.containsKey(from) || !users.containsKey(to) || text.isEmpty()) return null;
        Msg m = store(from, to, text);
        return ok("to_userid", m.to, "msg", m.text);
    }

    // ---- pages (not JSON) ----

    /** The share link's page, a game's page (play/CODE, naming the player of the SID cookie), the New-Year page and a bulletin's page. */
    String page(String path, Req r) {
        if (path.equals("/index.php")) {
            User u = users.get(r.s("userid"));
            return html("下载游戏中心", (u == null ? "" : u.nickname + " 邀请你一起玩。") + "下载游戏中心，海量小游戏免安装即点即玩。");
        }
        for (JsonObject g : games.values()) {
            if (path.equals("/play/" + s(g, "code"))) {
                User u = users.get(sessions.get(r.sid));
                return html(s(g, "name"), "玩家：" + (u == null ? "游客" : u.nickname));
            }
        }
        JsonObject n = seed.getAsJsonObject("newyear");
        if (path.equals("/" + s(n, "url"))) return html(s(n, "name"), s(n, "desc"));
        for (JsonElement e : seed.getAsJsonArray("bulletins")) {
            JsonObject b = e.getAsJsonObject();
            if (path.equals("/" + s(b, "appnotice"))) return html(s(b, "game_name"), s(b, "game_name"));
        }
        return null;
    }

    // ---- helpers ----

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    static JsonObject o(Object... kv) {
        return put(new JsonObject(), kv);
    }

    /** Adds key/value pairs; every scalar goes in as a JSON string, since the app casts many of them to String. */
    static JsonObject put(JsonObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new JsonPrimitive(String.valueOf(kv[i + 1])));
        }
        return j;
    }

    static JsonObject ok(Object... kv) {
        return put(o("errcode", "0"), kv);
    }

    static JsonObject err(String code, String msg) {
        return o("errcode", code, "errmsg", msg, "msg", msg);
    }

    static JsonObject noUser(String id) {
        return id.isEmpty() ? err("40011", "用户id必须") : err("40003", "该用户不存在");
    }

    static String s(JsonObject j, String k) {
        return j == null || !j.has(k) || j.get(k).isJsonNull() ? "" : j.get(k).getAsString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static LocalDate day(long t) {
        return Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static String time(long t) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(t * 1000));
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    /** Serves the page asked for by page and pageSize; past the last page the answer is 40010 "no more". */
    static JsonObject page(Req r, String key, List<JsonObject> l) {
        int size = Math.max(1, r.i("pageSize", 10)), page = Math.max(1, r.i("page", 1));
        int count = Math.max(1, (l.size() + size - 1) / size);
        if (page > count) return err("40010", "没有更多了");
        return ok("page", page, "pageSize", size, "countPage", count, key, array(l.subList((page - 1) * size, Math.min(l.size(), page * size))));
    }

    String abs(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    String playUrl(JsonObject g) {
        return base + "play/" + s(g, "code");
    }

    long at(JsonObject j, String k) {
        return t0 + j.get(k).getAsLong() * 86400;
    }

    /** A game record as the lists send it; hot is the seed's count plus the players seen here. */
    JsonObject game(JsonObject g) {
        int hot = g.get("hot").getAsInt() + plays.getOrDefault(s(g, "id"), new LinkedHashMap<>()).size();
        return o("id", s(g, "id"), "name", s(g, "name"), "logo", abs(s(g, "logo")), "small_logo", abs(s(g, "small_logo")),
                "hot", hot, "url", playUrl(g), "horizontal", s(g, "horizontal"), "code", s(g, "code"));
    }

    /** What the app needs to open a game. */
    JsonObject link(JsonObject g) {
        return o("code", s(g, "code"), "name", s(g, "name"), "url", playUrl(g), "horizontal", s(g, "horizontal"));
    }

    /** The error answer for a missing or unknown game id, else null. */
    JsonObject badGame(String id) {
        if (id.isEmpty()) return err("40019", "游戏id必须");
        return games.containsKey(id) ? null : err("40021", "游戏id不存在");
    }

    List<JsonObject> games(Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : games.values()) if (p.test(g)) l.add(game(g));
        return l;
    }

    JsonObject giftItem(Gift g, String userid) {
        JsonObject gm = games.get(s(g.seed, "game"));
        return o("id", s(g.seed, "id"), "name", s(gm, "name") + s(g.seed, "name"), "logo", abs(s(gm, "logo")),
                "start_time", at(g.seed, "start"), "game_server", s(g.seed, "server"), "current_time", now(),
                "libaono", g.left.size() * 100 / g.total, "is_get", g.given.containsKey(userid) ? "1" : "0");
    }

    /** The user's code of this gift: the one handed out before, else the next one while the gift runs; "" when none. */
    String take(Gift g, String userid) {
        if (!g.given.containsKey(userid) && now() >= at(g.seed, "start") && now() <= at(g.seed, "end") && !g.left.isEmpty()) g.given.put(userid, g.left.poll());
        return g.given.getOrDefault(userid, "");
    }

    User newUser() {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        users.put(u.id, u);
        store(s(seed, "official"), u.id, s(seed, "welcome"));
        return u;
    }

    /** The user whose username or mobile this is. */
    User byMobile(String name) {
        for (User x : users.values()) if (name.equals(x.username) || name.equals(x.mobile)) return x;
        return null;
    }

    JsonObject badMobile(String phone, User self) {
        if (phone.isEmpty()) return err("40014", "手机号码必须");
        if (!phone.matches("1\\d{10}")) return err("40016", "手机号码格式不正确");
        User o = byMobile(phone);
        return o != null && o != self ? err("40015", "手机号码已存在，请您重新输入") : null;
    }

    static String bound(User u) {
        return u.mobile.isEmpty() ? "0" : "1";
    }

    JsonObject brief(User u) {
        return o("id", u.id, "nickname", u.nickname, "headimg", abs(u.headimg), "sex", u.sex);
    }

    Set<String> friendsOf(String id) {
        return friends.getOrDefault(id, Set.of());
    }

    int remainDuang(String id) {
        int n = seed.get("duangPerDay").getAsInt();
        for (String[] d : duangs) if (d[0].equals(id) && d[2].equals(day(now()).toString())) n--;
        return n;
    }

    int signedThisMonth(String id) {
        int n = 0;
        for (LocalDate d : signIns.getOrDefault(id, List.of())) if (d.withDayOfMonth(1).equals(day(now()).withDayOfMonth(1))) n++;
        return n;
    }

    int cellGold(int cell) {
        JsonObject s = seed.getAsJsonObject("signIn");
        return s.get(cell % s.get("boxEvery").getAsInt() == 0 ? "boxGold" : "gold").getAsInt();
    }

    /** invite is done on invitation; login when the invitee's longest run of consecutive login days reaches login_day; pay never here. */
    boolean jobDone(String invitee, JsonObject job) {
        if ("invite".equals(s(job, "flag"))) return true;
        if (!"login".equals(s(job, "flag"))) return false;
        int run = 0, best = 0;
        LocalDate prev = null;
        for (LocalDate d : logins.getOrDefault(invitee, new TreeSet<>())) {
            run = prev != null && prev.plusDays(1).equals(d) ? run + 1 : 1;
            best = Math.max(best, run);
            prev = d;
        }
        return best >= Integer.parseInt(s(job, "login_day"));
    }

    Msg store(String from, String to, String text) {
        Msg m = new Msg();
        m.id = msgs.size() + 1;
        m.from = from;
        m.to = to;
        m.text = text;
        m.time = now();
        msgs.add(m);
        return m;
    }

    List<Msg> visible(String id) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : msgs) if ((m.from.equals(id) && !m.delFrom) || (m.to.equals(id) && !m.delTo)) l.add(m);
        return l;
    }

    /** The messages between id and peer that id still sees. */
    List<Msg> conversation(String id, String peer) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : visible(id)) if (m.from.equals(peer) || m.to.equals(peer)) l.add(m);
        return l;
    }

    static void hide(Msg m, String id) {
        if (m.from.equals(id)) m.delFrom = true;
        if (m.to.equals(id)) m.delTo = true;
    }

    /** The message msgid of userid, or the error answer. */
    Object ownMsg(String userid, String msgid) {
        if (msgid.isEmpty()) return err("40027", "消息id必须");
        int id = msgid.matches("\\d{1,9}") ? Integer.parseInt(msgid) : 0;
        if (id < 1 || id > msgs.size()) return err("40034", "消息id不存在");
        return visible(userid).contains(msgs.get(id - 1)) ? msgs.get(id - 1) : err("40033", "您无权操作此消息");
    }

    JsonObject chatItem(Msg m) {
        return o("from_id", m.from, "msg", m.text, "addtime", m.time, "fromUserInfo", brief(users.get(m.from)));
    }
}
