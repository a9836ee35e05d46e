/*
 * Serves the app's API from in-memory state built from a Seed. The constructor indexes the seeded
 * users, places, follows, rates and comments into maps and sets. route maps a "METHOD path" key to
 * one handler, and each handler reads the ApiServer.Req, changes that state and returns an
 * envelope or throws Fail. Relationships are kept as "a|b" string keys, and actions on places and
 * users are logged as Act entries that feed the activity feeds and the per-user scores. Uploads
 * take two calls: upload keeps the bytes under a temp path, and a later profile, comment or photo
 * call consumes that path.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The endpoints of the app's API replacement and the in-memory state they work on. Every call runs under
 * the server's lock. Answers use the envelope {"meta":{statusCode,message},"data":...}; application errors
 * are a non-200 statusCode inside HTTP 200 (Fail).
 */
class Api {
    static final String GUEST = "cf15ca3d-4125-46a4-b210-9efd7f8c88f7";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    static final String[] WEEKDAYS = {"دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه"};

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ---- seed / state types (field names = data.json keys) ----
    static class Seed {
        JsonObject update;
        List<Cat> categories;
        List<Country> countries;
        List<Feat> features;
        List<User> users;
        List<Place> places;
        List<List<String>> follows;
        List<JsonArray> rates;
        List<Comment> comments;
        List<Msg> messages;
        List<JsonObject> banners;
    }

    static class Cat { int id; String title, color; List<Sub> subCategories; }
    static class Sub { int id; String title; }
    static class Country { int countryId; String countryName; List<Prov> provinces; }
    static class Prov { String provinceName, provinceNamePersian; List<City> cities; }
    static class City { int cityId; String cityName, cityCode; }
    static class Feat { int featureId; String title; boolean allowMultiSelectValues; List<FVal> values; }
    static class FVal { int featureValueId; String title, filter; }
    static class User {
        String userId, userName, email, password, firstName, lastName, gender, cellphoneNumber, phoneNumber, address, provinceRef, cityRef, userBirthDay;
        int countryId, mainPhoto, unReadFollow, unReadSocial;
    }
    static class Place {
        int id, cityId, viewCount, pictures, soldCount;
        String type, title, titleEn, review, reviewEn, lastUpdate, suggestedBy;
        List<Integer> subCategories = new ArrayList<>(), featureValues = new ArrayList<>(), days;
        Integer endsInDays;
        double lat, lng;
        List<JsonObject> menu = new ArrayList<>();
        JsonObject contactInfo = new JsonObject();
        boolean pending;
        transient LocalDateTime endsAt;
    }
    static class Pic { int id; String objectType, objectId, userId, file, createdDate; }
    static class Comment {
        int id, objectId;
        Integer parentId;
        String userId, objectType, bodyText, createdDate, picture;
        List<Comment> replies;
    }
    static class Msg { long id; String userId, subject, bodyText, userDisplayName, sendDate; }
    static class Act { String id, type, title, text, image, icon, color, date, actor, target, kind; }

    final String base;
    final Seed seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, Place> places = new LinkedHashMap<>();
    final Map<Integer, Cat> catOfSub = new HashMap<>();
    final Map<Integer, Sub> subs = new HashMap<>();
    final Map<Integer, Pic> pics = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final List<Act> acts = new ArrayList<>();
    /** "O:id" place, "C:id" comment, "P:id" photo -> user -> +1 like / -1 dislike. */
    final Map<String, Map<String, Integer>> votes = new HashMap<>();
    final Map<String, Integer> rates = new HashMap<>();
    /** "user|id" sets. */
    final Set<String> saved = new HashSet<>(), hangouts = new HashSet<>(), going = new HashSet<>(), reports = new HashSet<>();
    /** "follower|followee" and "blocker|blocked". */
    final Set<String> follows = new HashSet<>(), blocks = new HashSet<>();
    final List<String[]> checkins = new ArrayList<>();
    final List<JsonObject> edits = new ArrayList<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    final Map<String, byte[]> temps = new HashMap<>(), uploads = new HashMap<>();
    int nextId = 1000;

    Api(Seed s, String base) {
        this.seed = s;
        this.base = base;
        for (Cat c : s.categories) for (Sub sub : c.subCategories) { catOfSub.put(sub.id, c); subs.put(sub.id, sub); }
        for (User u : s.users) users.put(u.userId, u);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Place p : s.places) {
            places.put(p.id, p);
            if (p.endsInDays != null) p.endsAt = now.plusDays(p.endsInDays);
            String author = s.users.get(p.id % 3).userId;
            for (int i = 0; i < p.pictures; i++) addPic(p.type, String.valueOf(p.id), author, p.type.toLowerCase(Locale.ROOT) + ".png", p.lastUpdate);
        }
        for (List<String> f : s.follows) follows.add(f.get(0) + "|" + f.get(1));
        for (JsonArray r : s.rates) rates.put(r.get(0).getAsString() + "|" + r.get(1).getAsInt(), r.get(2).getAsInt());
        for (Comment c : s.comments) {
            List<Comment> replies = c.replies;
            seedComment(c, null);
            if (replies != null) for (Comment rep : replies) seedComment(rep, c);
        }
        messages.addAll(s.messages);
    }

    private void seedComment(Comment c, Comment parent) {
        if (parent != null) { c.parentId = parent.id; c.objectType = parent.objectType; c.objectId = parent.objectId; }
        c.replies = null;
        comments.put(c.id, c);
        Place p = places.get(c.objectId);
        if (p != null) act(c.userId, p, "comment", "%s برای %s نظر نوشت", parent == null ? null : parent.userId, c.createdDate);
    }

    private Pic addPic(String type, String objectId, String userId, String file, String date) {
        Pic p = new Pic();
        p.id = ++nextId;
        p.objectType = type;
        p.objectId = objectId;
        p.userId = userId;
        p.file = file;
        p.createdDate = date;
        pics.put(p.id, p);
        return p;
    }

    // ---- JSON helpers ----
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : ApiServer.G.toJsonTree(kv[i + 1]));
        return j;
    }

    static JsonArray arr(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static JsonObject envelope(int code, String msg, Object data) {
        return o("meta", o("statusCode", code, "message", msg), "data", data);
    }

    static JsonObject ok(Object data) {
        return envelope(200, "", data);
    }

    /** The member named k, whatever its case. */
    static JsonElement get(JsonObject j, String k) {
        if (j == null) return null;
        for (Map.Entry<String, JsonElement> e : j.entrySet())
            if (e.getKey().equalsIgnoreCase(k) && !e.getValue().isJsonNull()) return e.getValue();
        return null;
    }

    static String str(JsonObject j, String k) {
        JsonElement e = get(j, k);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject j, String k) {
        try {
            return (int) Double.parseDouble(str(j, k));
        } catch (Exception e) {
            return 0;
        }
    }

    static double dbl(JsonObject j, String k, double def) {
        try {
            return Double.parseDouble(str(j, k));
        } catch (Exception e) {
            return def;
        }
    }

    static <T> List<T> page(List<T> l, int limit, int offset) {
        int from = Math.min(Math.max(offset, 0), l.size());
        return l.subList(from, limit > 0 ? Math.min(l.size(), from + limit) : l.size());
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- auth ----
    String login(String name, String pass) {
        for (User u : users.values())
            if (u.password != null && u.password.equals(pass) && (name.equalsIgnoreCase(u.userName) || name.equalsIgnoreCase(u.email))) return u.userId;
        return null;
    }

    private User me(ApiServer.Req r) {
        if (r.guest()) throw new Fail(401, "User Is Not Login");
        return users.get(r.uid);
    }

    /** The author recorded for actions a guest may take (comments, photos, going to an event). */
    private String actor(ApiServer.Req r) {
        return r.guest() ? GUEST : r.uid;
    }

    // ---- routing ----
    JsonObject route(String key, ApiServer.Req r) {
        switch (key) {
            case "GET /api/v2/update": return update(r);
            case "POST /api/v2/signup": return signup(r);
            case "GET /api/v2/recoverypassword": return recover(r);
            case "POST /api/v2/changepassword": return changePassword(r);
            case "GET /api/v2/profile": return profile(r);
            case "POST /api/v2/profile": return setProfile(r);
            case "GET /api/v2/userrating": return userRating(r);
            case "GET /api/v2/city/provinces": return ok(provinces(seed.countries.get(0)));
            case "GET /api/v2/city": return city(r);
            case "GET /api/v2/cityautocomplete": return cityComplete(r);
            case "GET /api/v2/keywordautocomplete": return keywordComplete(r);
            case "GET /api/v2/category": return categories();
            case "GET /api/v2/home": return home();
            case "POST /api/v2/search": return search(r.json());
            case "GET /api/v2/advertisement": return banners(r);
            case "GET /api/v2/feature": return features();
            case "GET /api/v2/site": return detail(r, "Site");
            case "GET /api/v2/event": return detail(r, "Event");
            case "GET /api/v2/deal": return detail(r, "Deal");
            case "GET /api/v2/sitemenuitem": return menu(r);
            case "POST /api/v2/likedislike": return vote(r);
            case "DELETE /api/v2/likedislike": return unvote(r);
            case "POST /api/v2/rate": return rate(r);
            case "POST /api/v2/savesite": return toggleSet(r, saved, true, "SiteID", "به علاقه‌مندی‌ها افزوده شد", null);
            case "DELETE /api/v2/savesite": return toggleSet(r, saved, false, "SiteID", "از علاقه‌مندی‌ها حذف شد", null);
            case "GET /api/v2/savesite": return siteList(me(r).userId, saved, r.i("Limit", 8), r.i("Offset", 0));
            case "POST /api/v2/hangout": return toggleSet(r, hangouts, true, "SiteID", "پاتوق شما شد", "%s %s را پاتوق خود کرد");
            case "DELETE /api/v2/hangout": return toggleSet(r, hangouts, false, "SiteID", "از پاتوق‌ها حذف شد", null);
            case "GET /api/v2/hangout": return siteList(r.s("UserId"), hangouts, r.i("limit", 8), r.i("offset", 0));
            case "POST /api/v2/checkin": return checkin(r);
            case "POST /api/v2/goingtoevent": return toggleSet(r, going, true, "eventID", "حضور شما ثبت شد", "%s به رویداد %s می‌رود");
            case "DELETE /api/v2/goingtoevent": return toggleSet(r, going, false, "eventID", "حضور شما لغو شد", null);
            case "POST /api/v2/reportabuse": return report(r);
            case "GET /api/v2/comment": return getComments(r);
            case "POST /api/v2/comment": return postComment(r);
            case "POST /api/v2/uploadtemppicture": return upload(r);
            case "POST /api/v2/photo": return submitPhoto(r);
            case "GET /api/v2/photo": return getPhotos(r);
            case "POST /api/v2/profilephoto": return setProfilePhoto(r);
            case "DELETE /api/v2/profilephoto": return deleteProfilePhoto(r);
            case "POST /api/v2/follow": return follow(r);
            case "GET /api/v2/follow/get": return followList(r);
            case "POST /api/v2/blockfollow": return block(r, true);
            case "DELETE /api/v2/blockfollow": return block(r, false);
            case "GET /api/v2/socialactivity": return social(r);
            case "POST /api/v2/flushunreadnotification": return flush(r);
            case "POST /api/v2/site": return suggest(r);
            case "GET /api/v2/message": return getMessages(r);
            case "DELETE /api/v2/message": return deleteMessage(r);
            case "POST /api/v3/gcm": return gcm(r);
            default: return null;
        }
    }

    // ---- account ----
    JsonObject update(ApiServer.Req r) {
        JsonObject u = seed.update.deepCopy();
        u.addProperty("platform", r.s("PlatForm"));
        return ok(u);
    }

    JsonObject signup(ApiServer.Req r) {
        JsonObject b = r.json();
        String name = str(b, "UserName"), mail = str(b, "Email"), pass = str(b, "Password");
        if (empty(name) || empty(mail) || empty(pass)) throw new Fail(400, "Invalid Parameter");
        for (User u : users.values()) {
            if (name.equalsIgnoreCase(u.userName)) throw new Fail(400, "DuplicateUserName");
            if (mail.equalsIgnoreCase(u.email)) throw new Fail(400, "DuplicateEmail");
        }
        User u = new User();
        u.userId = UUID.randomUUID().toString();
        u.userName = name.trim();
        u.email = mail.trim();
        u.password = pass;
        u.firstName = str(b, "FirstName") == null ? "" : str(b, "FirstName");
        u.lastName = str(b, "LastName") == null ? "" : str(b, "LastName");
        users.put(u.userId, u);
        return ok(null);
    }

    JsonObject recover(ApiServer.Req r) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(r.s("Email"))) return envelope(200, "", null);
        throw new Fail(404, "Email Not Found");
    }

    JsonObject changePassword(ApiServer.Req r) {
        User u = me(r);
        if (u.password == null || !u.password.equals(r.s("oldPassword"))) throw new Fail(501, "Invalid OldPassword");
        if (empty(r.s("newPassword"))) throw new Fail(400, "Invalid Parameter");
        u.password = r.s("newPassword");
        return ok(null);
    }

    String name(User u) {
        String n = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        return n.isEmpty() ? u.userName : n;
    }

    JsonObject picEntity(Pic p) {
        String url = p == null ? base + "/images/avatar.png" : base + "/images/" + p.file;
        return o("id", p == null ? 0 : p.id, "smallImageUrl", url, "mediumImageUrl", url, "largeImageUrl", url);
    }

    /** A user without a photo has empty URLs: the client then shows its own default avatar and offers to add one. */
    JsonObject profilePicture(User u) {
        Pic p = pics.get(u.mainPhoto);
        return p == null ? o("id", 0, "smallImageUrl", "", "mediumImageUrl", "", "largeImageUrl", "") : picEntity(p);
    }

    City city(String cityRef) {
        for (Country c : seed.countries) for (Prov p : c.provinces) for (City ci : p.cities) if (String.valueOf(ci.cityId).equals(cityRef)) return ci;
        return null;
    }

    JsonObject userModel(User u, String caller) {
        boolean own = u.userId.equals(caller);
        Country country = seed.countries.stream().filter(c -> c.countryId == u.countryId).findFirst().orElse(null);
        return o("userId", u.userId, "userName", u.userName, "firstName", u.firstName, "lastName", u.lastName, "gender", u.gender,
                "cellphoneNumber", u.cellphoneNumber, "phoneNumber", u.phoneNumber, "address", u.address,
                "mainProfilePicture", profilePicture(u), "countryId", u.countryId, "countryName", country == null ? null : country.countryName,
                "provinceRef", u.provinceRef, "cityRef", u.cityRef, "userBirthDay", u.userBirthDay,
                "followerCount", followers(u.userId).size(), "followeeCount", followees(u.userId).size(),
                "photoCount", pics.values().stream().filter(p -> p.userId.equals(u.userId) && !p.objectType.equals("Profile")).count(),
                "commentCount", comments.values().stream().filter(c -> c.userId.equals(u.userId)).count(),
                "hangoutCount", hangouts.stream().filter(h -> h.startsWith(u.userId + "|")).count(),
                "thisUserFollowCurentUser", follows.contains(u.userId + "|" + caller), "curentUserFollowThis", follows.contains(caller + "|" + u.userId),
                "unReadFollowNotification", own ? u.unReadFollow : 0, "unReadSocialActivityNotification", own ? u.unReadSocial : 0);
    }

    User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new Fail(404, "User not found");
        return u;
    }

    JsonObject profile(ApiServer.Req r) {
        return ok(userModel(user(empty(r.s("id")) ? r.uid : r.s("id")), r.uid));
    }

    /** Partial update: null fields and the zero primitives leave the stored value alone. */
    JsonObject setProfile(ApiServer.Req r) {
        User u = me(r);
        JsonObject b = r.json();
        String name = str(b, "userName");
        if (!empty(name) && !name.equalsIgnoreCase(u.userName))
            for (User o : users.values()) if (name.equalsIgnoreCase(o.userName)) throw new Fail(400, "DuplicateUserName");
        if (!empty(name)) u.userName = name;
        if (str(b, "firstName") != null) u.firstName = str(b, "firstName");
        if (str(b, "lastName") != null) u.lastName = str(b, "lastName");
        if (str(b, "gender") != null) u.gender = str(b, "gender");
        if (str(b, "cellphoneNumber") != null) u.cellphoneNumber = str(b, "cellphoneNumber");
        if (str(b, "phoneNumber") != null) u.phoneNumber = str(b, "phoneNumber");
        if (str(b, "address") != null) u.address = str(b, "address");
        if (str(b, "provinceRef") != null) u.provinceRef = str(b, "provinceRef");
        if (str(b, "cityRef") != null) u.cityRef = str(b, "cityRef");
        if (str(b, "userBirthDay") != null) u.userBirthDay = str(b, "userBirthDay").replace('-', '/');
        if (num(b, "countryId") != 0) u.countryId = num(b, "countryId");
        String temp = str(b, "uploadedPicturePath");
        if (!empty(temp)) {
            byte[] bytes = temps.remove(temp);
            if (bytes == null) throw new Fail(400, "NoFileUploaded");
            Pic p = addPic("Profile", u.userId, u.userId, null, now());
            p.file = "uploads/p" + p.id + ".jpg";
            uploads.put("p" + p.id + ".jpg", bytes);
            u.mainPhoto = p.id;
        }
        return envelope(200, "اطلاعات ذخیره شد", null);
    }

    JsonObject userRating(ApiServer.Req r) {
        User u = user(r.s("UserId"));
        String month = now().substring(0, 7);
        List<Act> mine = acts.stream().filter(a -> a.actor.equals(u.userId)).collect(Collectors.toList());
        return ok(o("ratingThisMonth", score(mine.stream().filter(a -> a.date.startsWith(month)).collect(Collectors.toList())), "overallRating", score(mine)));
    }

    /** Points per kind of action: like 1, photo 5, comment 3, suggested place 10, edit 5, rate 1. */
    JsonObject score(List<Act> l) {
        String[][] kinds = {{"likeCount", "like", "1"}, {"photoCount", "photo", "5"}, {"commentCount", "comment", "3"}, {"siteSuggestCount", "suggest", "10"},
                {"editSuggestCount", "edit", "5"}, {"rateCount", "rate", "1"}, {"acceptedInvitationCount", "invitation", "10"}};
        JsonObject s = new JsonObject();
        int total = 0;
        for (String[] k : kinds) {
            long n = l.stream().filter(a -> a.kind.equals(k[1])).count();
            total += n * Integer.parseInt(k[2]);
            s.add(k[0], o("score", String.valueOf(n * Integer.parseInt(k[2])), "color", n == 0 ? "red" : n < 5 ? "orange" : "green"));
        }
        s.add("total", o("score", String.valueOf(total), "color", total < 20 ? "red" : total < 100 ? "orange" : "green"));
        return s;
    }

    // ---- geography ----
    JsonArray provinces(Country c) {
        return arr(c.provinces.stream().map(p -> o("provinceName", p.provinceName, "provinceNamePersian", p.provinceNamePersian)).collect(Collectors.toList()));
    }

    Prov province(String name) {
        for (Country c : seed.countries) for (Prov p : c.provinces) if (p.provinceName.equalsIgnoreCase(name) || p.provinceNamePersian.equals(name)) return p;
        return null;
    }

    Country countryOf(City ci) {
        for (Country c : seed.countries) for (Prov p : c.provinces) if (p.cities.contains(ci)) return c;
        return null;
    }

    Prov provinceOf(City ci) {
        for (Country c : seed.countries) for (Prov p : c.provinces) if (p.cities.contains(ci)) return p;
        return null;
    }

    JsonObject city(ApiServer.Req r) {
        if (r.s("countryId") != null) {
            for (Country c : seed.countries) if (c.countryId == r.i("countryId", -1)) return ok(provinces(c));
            return ok(new JsonArray());
        }
        String prov = r.s("provinceId") != null ? r.s("provinceId") : r.s("id");
        if (prov == null)
            return ok(arr(seed.countries.stream().map(c -> o("countryId", c.countryId, "countryName", c.countryName)).collect(Collectors.toList())));
        Prov p = province(prov);
        if (p == null) throw new Fail(404, "City not found");
        return ok(arr(p.cities.stream().map(c -> o("cityId", c.cityId, "cityName", c.cityName, "cityCode", c.cityCode)).collect(Collectors.toList())));
    }

    JsonObject cityComplete(ApiServer.Req r) {
        String pre = r.s("PrefixKeyWord") == null ? "" : r.s("PrefixKeyWord").trim();
        List<JsonElement> l = new ArrayList<>();
        for (Country c : seed.countries) for (Prov p : c.provinces) for (City ci : p.cities)
            if (ci.cityName.startsWith(pre) && l.size() < 10) l.add(ApiServer.G.toJsonTree(ci.cityName));
        return ok(arr(l));
    }

    JsonObject keywordComplete(ApiServer.Req r) {
        String pre = r.s("PrefixKeyWord") == null ? "" : r.s("PrefixKeyWord").trim().toLowerCase(Locale.ROOT);
        return ok(arr(places.values().stream().filter(p -> !p.pending && (p.title.toLowerCase(Locale.ROOT).contains(pre)
                || (p.titleEn != null && p.titleEn.toLowerCase(Locale.ROOT).contains(pre)))).limit(10).map(p -> ApiServer.G.toJsonTree(p.title)).collect(Collectors.toList())));
    }

    // ---- catalogue ----
    JsonObject icon(String name) {
        return o("prefixUrl", base + "/images/icons/", "postfixUrl", "/" + name + "_", "extension", ".png");
    }

    JsonObject categories() {
        return ok(arr(seed.categories.stream().map(c -> o("id", c.id, "title", c.title, "subCategories",
                arr(c.subCategories.stream().map(s -> o("id", s.id, "title", s.title, "iconUrl", icon("sub" + s.id),
                        "siteMarkerIconUrl", base + "/images/marker/" + s.id + ".png", "eventMarkerIconUrl", base + "/images/marker/" + s.id + ".png")).collect(Collectors.toList()))))
                .collect(Collectors.toList())));
    }

    JsonObject features() {
        return ok(arr(seed.features.stream().map(f -> o("featureId", f.featureId, "title", f.title, "allowMultiSelectValues", f.allowMultiSelectValues,
                "values", arr(f.values.stream().map(v -> o("featureValueId", v.featureValueId, "title", v.title)).collect(Collectors.toList()))))
                .collect(Collectors.toList())));
    }

    JsonObject banners(ApiServer.Req r) {
        return ok(arr(page(seed.banners, r.i("Count", 50), 0).stream()
                .map(b -> o("id", b.get("id"), "imageUrl", base + "/images/" + b.get("image").getAsString(), "navigateUrl", base + "/"))
                .collect(Collectors.toList())));
    }

    Cat cat(Place p) {
        return catOfSub.get(p.subCategories.get(0));
    }

    long votes(String key, int v) {
        return votes.getOrDefault(key, Collections.emptyMap()).values().stream().filter(x -> x == v).count();
    }

    boolean voted(String key, String uid, int v) {
        return uid != null && Integer.valueOf(v).equals(votes.getOrDefault(key, Collections.emptyMap()).get(uid));
    }

    String rate(Place p) {
        List<Integer> l = rates.entrySet().stream().filter(e -> e.getKey().endsWith("|" + p.id)).map(Map.Entry::getValue).collect(Collectors.toList());
        return String.format(Locale.US, "%.1f", l.stream().mapToInt(i -> i).average().orElse(0));
    }

    long setCount(Set<String> set, Object id) {
        return set.stream().filter(k -> k.endsWith("|" + id)).count();
    }

    List<Pic> picsOf(Place p) {
        List<Pic> l = pics.values().stream().filter(x -> x.objectType.equals(p.type) && x.objectId.equals(String.valueOf(p.id))).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    long commentCount(Place p) {
        return comments.values().stream().filter(c -> c.objectType.equals(p.type) && c.objectId == p.id).count();
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distance(Place p, double lat, double lng) {
        return lat == 0 && lng == 0 ? "" : String.format(Locale.US, "%.1f", km(lat, lng, p.lat, p.lng));
    }

    String mainPictureUrl(Place p) {
        List<Pic> l = picsOf(p);
        return l.isEmpty() ? base + "/images/" + p.type.toLowerCase(Locale.ROOT) + ".png" : base + "/images/" + l.get(l.size() - 1).file;
    }

    JsonObject mainPictureEntity(Place p) {
        List<Pic> l = picsOf(p);
        return l.isEmpty() ? picEntity(null) : picEntity(l.get(l.size() - 1));
    }

    JsonObject geo(Place p) {
        return o("latitude", p.lat, "longitude", p.lng);
    }

    JsonObject searchItem(Place p, double lat, double lng) {
        return o("id", p.id, "type", p.type, "title", p.title, "markerIconPath", base + "/images/marker/" + p.subCategories.get(0) + ".png",
                "hangoutCount", String.valueOf(setCount(hangouts, p.id)), "goingToEventCount", String.valueOf(setCount(going, p.id)),
                "checkinCount", String.valueOf(checkins.stream().filter(c -> c[1].equals(String.valueOf(p.id))).count()),
                "review", p.review, "rate", rate(p), "address", str(p.contactInfo, "address"), "distance", distance(p, lat, lng),
                "lastUpdate", p.lastUpdate, "likeCount", String.valueOf(votes("O:" + p.id, 1)), "viewCount", String.valueOf(p.viewCount),
                "categoryIcon", icon("sub" + p.subCategories.get(0)), "mainPicture", mainPictureEntity(p), "geoLocation", geo(p),
                "categoryTitle", subs.get(p.subCategories.get(0)).title, "colorCode", cat(p).color);
    }

    JsonObject listEntity(Place p) {
        JsonObject j = o("id", p.id, "title", p.title, "address", str(p.contactInfo, "address"), "categoryTitle", subs.get(p.subCategories.get(0)).title,
                "categoryIcon", icon("sub" + p.subCategories.get(0)), "Distance", "", "lastUpdate", p.lastUpdate, "mainPicture", mainPictureEntity(p),
                "markerIconPath", base + "/images/marker/" + p.subCategories.get(0) + ".png", "rate", rate(p), "review", p.review,
                "viewCount", String.valueOf(p.viewCount), "likeCount", String.valueOf(votes("O:" + p.id, 1)), "colorCode", cat(p).color, "geoLocation", geo(p));
        j.addProperty(p.type.equals("Site") ? "HangoutCount" : p.type.equals("Event") ? "GoingToEventCount" : "SoldCount",
                p.type.equals("Site") ? setCount(hangouts, p.id) : p.type.equals("Event") ? setCount(going, p.id) : p.soldCount);
        return j;
    }

    JsonObject searchRequest(int type, int category, String keyWord) {
        return o("needItemType", type, "keyWord", keyWord, "near", "", "categoryIds", category == 0 ? new int[0] : new int[]{category},
                "subCategoryIds", new int[0], "sortType", 0, "limit", 8, "offset", 0);
    }

    JsonObject home() {
        List<JsonObject> rows = new ArrayList<>();
        Cat events = seed.categories.get(seed.categories.size() - 1);
        for (Cat c : seed.categories) {
            boolean ev = c == events;
            List<JsonObject> tiles = places.values().stream().filter(p -> !p.pending && cat(p) == c && p.type.equals(ev ? "Event" : "Site"))
                    .limit(6).map(this::listEntity).collect(Collectors.toList());
            if (!tiles.isEmpty())
                rows.add(o("title", c.title, "backgroundImageUrl", base + "/images/home.png", "sites", ev ? new JsonArray() : arr(tiles),
                        "events", ev ? arr(tiles) : new JsonArray(), "showMoreSearchRequest", searchRequest(ev ? 2 : 1, c.id, "")));
        }
        List<JsonObject> sliders = places.values().stream().filter(p -> !p.pending && p.type.equals("Site"))
                .sorted(Comparator.comparingInt((Place p) -> -p.viewCount)).limit(3)
                .map(p -> o("imageUrl", base + "/images/banner.png", "title", p.title, "showMoreSearchRequest", searchRequest(1, 0, p.title)))
                .collect(Collectors.toList());
        return ok(o("rows", arr(rows), "sliders", arr(sliders)));
    }

    // ---- search ----
    static Set<Integer> ints(JsonElement e) {
        Set<Integer> s = new HashSet<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) s.add(x.getAsInt());
        s.remove(0);
        return s;
    }

    boolean hasFilter(Place p, String filter) {
        for (Feat f : seed.features) for (FVal v : f.values) if (filter.equals(v.filter) && p.featureValues.contains(v.featureValueId)) return true;
        return false;
    }

    JsonObject search(JsonObject q) {
        int type = num(q, "needItemType");
        String kind = type == 1 ? "Site" : type == 2 ? "Event" : type == 3 ? "Deal" : null;
        String kw = empty(str(q, "keyWord")) ? null : str(q, "keyWord").trim().toLowerCase(Locale.ROOT);
        String near = empty(str(q, "near")) ? null : str(q, "near").trim();
        String provName = str(q, "provinceName");
        int country = num(q, "countryId"), cityId = num(q, "cityId");
        Set<Integer> cats = ints(get(q, "categoryIds")), subIds = ints(get(q, "subCategoryIds"));
        if (type == 3) {
            cats.addAll(subIds);
            cats.remove(15);
            subIds.clear();
        }
        JsonObject bounds = get(q, "mapBounds") == null ? null : get(q, "mapBounds").getAsJsonObject();
        JsonObject ne = bounds == null || get(bounds, "NorthEastPoint") == null ? null : get(bounds, "NorthEastPoint").getAsJsonObject();
        JsonObject sw = bounds == null || get(bounds, "SouthWestPoint") == null ? null : get(bounds, "SouthWestPoint").getAsJsonObject();
        JsonObject ff = get(q, "featureFilter") == null ? new JsonObject() : get(q, "featureFilter").getAsJsonObject();
        JsonObject loc = get(q, "userLocation") == null ? new JsonObject() : get(q, "userLocation").getAsJsonObject();
        double lat = dbl(loc, "latitude", 0), lng = dbl(loc, "longitude", 0);
        List<String> prices = new ArrayList<>(), flags = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : ff.entrySet())
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().equals("true")) (e.getKey().startsWith("priceLevel") ? prices : flags).add(e.getKey());
        List<Place> hits = new ArrayList<>();
        for (Place p : places.values()) {
            City ci = city(String.valueOf(p.cityId));
            if (p.pending || (kind != null && !p.type.equals(kind))) continue;
            if (kw != null && !(p.title + " " + p.titleEn + " " + p.review + " " + p.reviewEn).toLowerCase(Locale.ROOT).contains(kw)) continue;
            if (near != null && (ci == null || !ci.cityName.equals(near))) continue;
            if (country != 0 && (ci == null || countryOf(ci).countryId != country)) continue;
            if (!empty(provName) && (ci == null || provinceOf(ci) != province(provName))) continue;
            if (cityId != 0 && p.cityId != cityId) continue;
            if (!cats.isEmpty() && !cats.contains(cat(p).id)) continue;
            if (!subIds.isEmpty() && Collections.disjoint(subIds, p.subCategories)) continue;
            if (ne != null && sw != null && (p.lat > dbl(ne, "latitude", 90) || p.lat < dbl(sw, "latitude", -90)
                    || p.lng > dbl(ne, "longitude", 180) || p.lng < dbl(sw, "longitude", -180))) continue;
            if (!prices.isEmpty() && prices.stream().noneMatch(f -> hasFilter(p, f))) continue;
            if (!flags.stream().allMatch(f -> hasFilter(p, f))) continue;
            hits.add(p);
        }
        int sort = num(q, "sortType");
        Comparator<Place> c = sort == 1 ? Comparator.comparingLong(p -> -votes("O:" + p.id, 1)) : sort == 2 ? Comparator.comparingInt(p -> -p.viewCount)
                : sort == 3 ? Comparator.comparingLong(p -> -commentCount(p)) : sort == 4 ? Comparator.comparingDouble(p -> -Double.parseDouble(rate(p)))
                : sort == 5 ? Comparator.comparingDouble(p -> km(lat, lng, p.lat, p.lng)) : Comparator.comparingInt(p -> p.id);
        hits.sort(c);
        return ok(o("itemsCount", hits.size(), "searchItems",
                arr(page(hits, num(q, "limit"), num(q, "offset")).stream().map(p -> searchItem(p, lat, lng)).collect(Collectors.toList()))));
    }

    // ---- details ----
    Place place(String id, String type) {
        Place p;
        try {
            p = places.get((int) Double.parseDouble(id));
        } catch (Exception e) {
            p = null;
        }
        if (p == null || (type != null && !p.type.equals(type))) throw new Fail(404, "Site".equals(type) ? "Site not found" : "Not Found");
        return p;
    }

    JsonObject pictureModel(Pic p, String caller) {
        User u = users.get(p.userId);
        Place pl = p.objectType.matches("Site|Event|Deal") ? places.get(Integer.parseInt(p.objectId)) : null;
        return o("id", p.id, "objectId", p.objectId, "objectType", p.objectType,
                "user", o("userId", u.userId, "firstName", u.firstName, "lastName", u.lastName, "mainProfilePicture", profilePicture(u)),
                "picture", picEntity(p), "userLikesThis", voted("P:" + p.id, caller, 1), "likeCount", votes("P:" + p.id, 1), "viewCount", 0,
                "title", pl == null ? name(u) : pl.title, "createdDate", p.createdDate, "shareUrl", base + "/images/" + p.file);
    }

    JsonObject contact(Place p) {
        JsonObject c = p.contactInfo.deepCopy();
        City ci = city(String.valueOf(p.cityId));
        if (ci != null) {
            Country co = countryOf(ci);
            c.addProperty("cityName", ci.cityName);
            c.addProperty("cityCode", ci.cityCode);
            c.addProperty("cityRef", ci.cityId);
            c.addProperty("countryId", String.valueOf(co.countryId));
            c.addProperty("countryName", co.countryName);
            c.addProperty("provinceRef", provinceOf(ci).provinceName);
        }
        if (!c.has("phoneNumbers")) c.add("phoneNumbers", new JsonArray());
        if (!c.has("countryName")) c.addProperty("countryName", "");
        return c;
    }

    JsonObject featuresOf(Place p) {
        List<JsonObject> l = new ArrayList<>();
        for (Feat f : seed.features) {
            List<FVal> vs = f.values.stream().filter(v -> p.featureValues.contains(v.featureValueId)).collect(Collectors.toList());
            if (!vs.isEmpty())
                l.add(o("featureId", f.featureId, "featureValueId", vs.get(0).featureValueId, "title", f.title,
                        "values", vs.stream().map(v -> v.title).collect(Collectors.toList()), "iconUrl", base + "/images/icons/gray/feature" + f.featureId + "_64.png"));
        }
        return o("features", arr(l));
    }

    static int[] jalali(int gy, int gm, int gd) {
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return new int[]{jy, jm, jd};
    }

    JsonArray eventDates(Place p) {
        List<JsonObject> l = new ArrayList<>();
        if (p.days != null) for (int d : p.days) {
            LocalDate day = LocalDate.now().plusDays(d);
            int[] j = jalali(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
            l.add(o("status", d < 0 ? "past" : d == 0 ? "curent" : "future", "dayOfWeek", WEEKDAYS[day.getDayOfWeek().getValue() - 1],
                    "day", String.valueOf(j[2]), "monthName", MONTHS[j[1] - 1]));
        }
        return arr(l);
    }

    boolean checkedInToday(String uid, Place p) {
        String today = now().substring(0, 10);
        return checkins.stream().anyMatch(c -> c[0].equals(uid) && c[1].equals(String.valueOf(p.id)) && c[2].startsWith(today));
    }

    JsonObject detail(ApiServer.Req r, String type) {
        Place p = place(r.s("id"), type);
        p.viewCount++;
        double lat = r.d("UserLat"), lng = r.d("UserLng");
        String uid = r.uid, key = "O:" + p.id;
        List<Pic> l = picsOf(p);
        JsonObject j = o("id", p.id, "title", p.title, "titleEn", p.titleEn, "review", p.review, "reviewEn", p.reviewEn, "rate", rate(p),
                "categoryTitle", subs.get(p.subCategories.get(0)).title, "categoryIcon", icon("sub" + p.subCategories.get(0)), "colorCode", cat(p).color,
                "markerIconPath", base + "/images/marker/" + p.subCategories.get(0) + ".png", "distance", distance(p, lat, lng), "lastUpdate", p.lastUpdate,
                "likeCount", votes(key, 1), "disLikeCount", votes(key, -1), "commentCount", commentCount(p), "viewCount", p.viewCount, "pictureCount", l.size(),
                "userLikesThis", voted(key, uid, 1), "userDisLikesThis", voted(key, uid, -1), "geoLocation", geo(p), "contactInfo", contact(p),
                "mainPicture", l.isEmpty() ? null : pictureModel(l.get(l.size() - 1), uid), "mainPictures", arr(page(l, 10, 0).stream().map(x -> pictureModel(x, uid)).collect(Collectors.toList())),
                "features", featuresOf(p), "address", str(p.contactInfo, "address"));
        if (type.equals("Site")) {
            j.addProperty("hangoutCount", setCount(hangouts, p.id));
            j.add("subCategories", ApiServer.G.toJsonTree(p.subCategories));
            j.addProperty("userSavedThis", saved.contains(uid + "|" + p.id));
            j.addProperty("userHangoutedThis", hangouts.contains(uid + "|" + p.id));
            j.addProperty("checkinPermission", !r.guest() && (lat != 0 || lng != 0) && km(lat, lng, p.lat, p.lng) <= 1 && !checkedInToday(uid, p));
        } else {
            j.addProperty("goingToEventCount", setCount(going, p.id));
            j.addProperty("userGoingToThis", going.contains((r.guest() ? GUEST : uid) + "|" + p.id));
            j.add("eventDates", eventDates(p));
            j.addProperty("remainingTimeSecond", p.endsAt == null ? 0 : Math.max(0, java.time.Duration.between(LocalDateTime.now(), p.endsAt).getSeconds()));
        }
        return ok(j);
    }

    JsonObject menu(ApiServer.Req r) {
        Place p = places.get(r.i("id", -1));
        return ok(p == null ? new JsonArray() : arr(p.menu));
    }

    // ---- social actions ----
    void act(String actor, Place p, String kind, String text, String target, String date) {
        User u = users.get(actor);
        if (u == null) return;
        Act a = new Act();
        a.actor = actor;
        a.kind = kind;
        a.target = target;
        a.date = date == null ? now() : date;
        if (p != null) {
            a.id = String.valueOf(p.id);
            a.type = p.type;
            a.title = p.title;
            a.image = mainPictureUrl(p);
            a.icon = base + "/images/icons/white/sub" + p.subCategories.get(0) + "_64.png";
            a.color = cat(p).color;
            a.text = String.format(text, name(u), p.title);
        } else {
            User t = users.get(target);
            a.id = target;
            a.type = "User";
            a.title = name(t);
            a.image = profilePicture(t).get("mediumImageUrl").getAsString();
            a.icon = a.image;
            a.color = "#607D8B";
            a.text = String.format(text, name(u), name(t));
        }
        acts.add(a);
        if (target != null && !target.equals(actor) && users.containsKey(target)) users.get(target).unReadSocial++;
    }

    /** Type: like|dislike + Site|Event|Deal (object), + [T]Comment (comment id), + [T]Photo (picture id). */
    JsonObject vote(ApiServer.Req r) {
        User u = me(r);
        JsonObject b = r.json();
        String t = str(b, "Type") == null ? "" : str(b, "Type");
        long id = (long) Double.parseDouble(str(b, "id") == null ? "0" : str(b, "id"));
        boolean like = t.startsWith("like");
        if (!like && !t.startsWith("dislike")) throw new Fail(400, "Invalid Parameter");
        String key = key(t, id), target = null;
        Place p = null;
        if (key.startsWith("O:")) p = place(String.valueOf(id), t.substring(like ? 4 : 7));
        else if (key.startsWith("C:")) {
            Comment c = comments.get((int) id);
            if (c == null) throw new Fail(404, "Not Found");
            p = places.get(c.objectId);
            target = c.userId;
        } else {
            Pic pic = pics.get((int) id);
            if (pic == null) throw new Fail(404, "Not Found");
            target = pic.userId;
            p = pic.objectType.matches("Site|Event|Deal") ? places.get(Integer.parseInt(pic.objectId)) : null;
        }
        Map<String, Integer> m = votes.computeIfAbsent(key, k -> new HashMap<>());
        if (Integer.valueOf(like ? 1 : -1).equals(m.get(u.userId))) throw new Fail(400, like ? "User have liked this before" : "User have disliked this before");
        m.put(u.userId, like ? 1 : -1);
        if (like && (p != null || target != null)) act(u.userId, p, "like", "%s %s را پسندید", target, null);
        return ok(null);
    }

    static String key(String type, long id) {
        return (type.endsWith("Comment") ? "C:" : type.endsWith("Photo") ? "P:" : "O:") + id;
    }

    /**
     * Clears the caller's vote. For places and comments only a vote of the named kind is cleared, so that a
     * switch (DELETE old and POST new sent together) ends with the new vote in any order; photos only have
     * likes, so any prefix clears the like there.
     */
    JsonObject unvote(ApiServer.Req r) {
        User u = me(r);
        String t = r.s("type") == null ? "" : r.s("type");
        String key = key(t, (long) r.d("id"));
        boolean like = t.startsWith("like");
        Map<String, Integer> m = votes.getOrDefault(key, new HashMap<>());
        Integer v = m.get(u.userId);
        if (v == null || (!key.startsWith("P:") && v != (like ? 1 : -1)))
            throw new Fail(400, like ? "The user have'nt liked This" : "The user have'nt disliked This");
        m.remove(u.userId);
        return envelope(200, "حذف شد", null);
    }

    JsonObject rate(ApiServer.Req r) {
        User u = me(r);
        JsonObject b = r.json();
        int n = num(b, "rateNumber");
        String type = str(b, "objectType");
        if (type == null || !type.matches("Site|Event|Deal")) throw new Fail(400, "Invalid ObjectType");
        if (n < 1 || n > 10) throw new Fail(400, "rateNumber should be between 1 to 10");
        Place p = place(str(b, "objectId"), type);
        rates.put(u.userId + "|" + p.id, n);
        act(u.userId, p, "rate", "%s به %s امتیاز داد", null, null);
        return envelope(200, "امتیاز شما ثبت شد", o("rate", rate(p)));
    }

    /** Save-site, hangout and going-to-event: a per-user set of place ids (param = the query or form name). */
    JsonObject toggleSet(ApiServer.Req r, Set<String> set, boolean add, String param, String msg, String text) {
        String uid = set == going ? actor(r) : me(r).userId;
        Place p = place(r.s(param), set == going ? "Event" : "Site");
        if (add) {
            if (set.add(uid + "|" + p.id) && text != null) act(uid, p, set == hangouts ? "hangout" : "going", text, null, null);
        } else if (!set.remove(uid + "|" + p.id)) throw new Fail(404, "Not Found");
        return envelope(200, msg, null);
    }

    JsonObject siteList(String uid, Set<String> set, int limit, int offset) {
        List<JsonObject> l = new ArrayList<>();
        for (String k : set)
            if (k.startsWith(uid + "|")) {
                Place p = places.get(Integer.parseInt(k.substring(k.indexOf('|') + 1)));
                List<Pic> ps = picsOf(p);
                l.add(o("id", p.id, "title", p.title, "likeCount", votes("O:" + p.id, 1), "commentCount", commentCount(p),
                        "mainPicture", ps.isEmpty() ? o("picture", picEntity(null)) : pictureModel(ps.get(ps.size() - 1), uid)));
            }
        l.sort(Comparator.comparingInt(j -> j.get("id").getAsInt()));
        return ok(o("sites", arr(page(l, limit, offset))));
    }

    JsonObject checkin(ApiServer.Req r) {
        User u = me(r);
        Place p = place(r.s("SiteID"), "Site");
        if (checkedInToday(u.userId, p)) throw new Fail(400, "Can not checkin right now");
        checkins.add(new String[]{u.userId, String.valueOf(p.id), now()});
        act(u.userId, p, "checkin", "%s در %s حضور یافت", null, null);
        return envelope(200, "حضور شما ثبت شد", null);
    }

    JsonObject report(ApiServer.Req r) {
        User u = me(r);
        JsonObject b = r.json();
        String type = str(b, "Type"), element = str(b, "ElementType");
        if (type == null) throw new Fail(400, "Invalid Parameter");
        if (element != null && !element.matches("SitePHOTO|EventPHOTO|SiteCOMMENT|EventCOMMENT|SITE|EVENT|DEAL")) throw new Fail(400, " Invalid ElementType Parameter");
        if (!reports.add(u.userId + "|" + element + "|" + str(b, "id") + "|" + type)) throw new Fail(400, "You have reported this type of abuse");
        return envelope(200, "گزارش شما ثبت شد", null);
    }

    // ---- comments and photos ----
    JsonObject commentModel(Comment c, String caller, boolean withReplies) {
        User u = users.get(c.userId);
        JsonObject pp = profilePicture(u);
        Place p = places.get(c.objectId);
        String key = "C:" + c.id;
        return o("id", c.id, "userID", c.userId, "userDisplayName", name(u), "bodyText", c.bodyText, "createdDate", c.createdDate,
                "likeCount", votes(key, 1), "disLikeCount", votes(key, -1), "userLikesThis", voted(key, caller, 1), "userDisLikesThis", voted(key, caller, -1),
                "displaySmallImageUrl", c.picture == null ? null : base + "/images/uploads/" + c.picture,
                "displayLargeImageUrl", c.picture == null ? null : base + "/images/uploads/" + c.picture,
                "smallProfileImageUrl", pp.get("smallImageUrl"), "largeProfileImageUrl", pp.get("largeImageUrl"),
                "title", p == null ? null : p.title, "objectId", String.valueOf(c.objectId), "objectType", c.objectType,
                "colorCode", p == null ? null : cat(p).color, "categoryIcon", p == null ? null : icon("sub" + p.subCategories.get(0)),
                "replayComments", withReplies ? arr(comments.values().stream().filter(x -> Integer.valueOf(c.id).equals(x.parentId))
                        .map(x -> commentModel(x, caller, false)).collect(Collectors.toList())) : new JsonArray());
    }

    JsonObject getComments(ApiServer.Req r) {
        String type = r.s("ObjectType"), sort = r.s("SortType"), id = r.s("ObjectId");
        if (type == null || !type.matches("Site|Event|Deal|User")) throw new Fail(400, "Invalid ObjectType");
        Comparator<Comment> newest = Comparator.comparing((Comment c) -> c.createdDate).reversed();
        Comparator<Comment> order = "like".equalsIgnoreCase(sort) ? Comparator.comparingLong((Comment c) -> -votes("C:" + c.id, 1)).thenComparing(newest)
                : "insert".equalsIgnoreCase(sort) ? newest : null;
        if (order == null) throw new Fail(400, "Invalid SortType");
        List<Comment> l = comments.values().stream().filter(c -> type.equals("User") ? c.userId.equals(id)
                : c.parentId == null && c.objectType.equals(type) && String.valueOf(c.objectId).equals(id)).sorted(order).collect(Collectors.toList());
        return ok(o("items", arr(page(l, r.i("limit", 5), r.i("offset", 0)).stream()
                .map(c -> commentModel(c, r.uid, !type.equals("User"))).collect(Collectors.toList()))));
    }

    JsonObject postComment(ApiServer.Req r) {
        JsonObject b = r.json();
        String type = str(b, "Type"), text = str(b, "BodyText"), temp = str(b, "UploadedPicturePath");
        if (type == null || !type.matches("Site|Event|Deal|Ancestor")) throw new Fail(400, "Invalid ObjectType");
        if (empty(text)) throw new Fail(400, "Invalid Parameter");
        Comment c = new Comment();
        Comment parent = null;
        if (type.equals("Ancestor")) {
            if (r.guest()) throw new Fail(401, "User Is Not Login");
            parent = comments.get(num(b, "ObjectID"));
            if (parent == null) throw new Fail(404, "Not Found");
            c.parentId = parent.id;
            c.objectType = parent.objectType;
            c.objectId = parent.objectId;
        } else {
            c.objectType = type;
            c.objectId = place(str(b, "ObjectID"), type).id;
        }
        if (!empty(temp)) {
            byte[] bytes = temps.remove(temp);
            if (bytes == null) throw new Fail(400, "NoFileUploaded");
            c.picture = "c" + (nextId + 1) + ".jpg";
            uploads.put(c.picture, bytes);
        }
        c.id = ++nextId;
        c.userId = actor(r);
        c.bodyText = text;
        c.createdDate = now();
        comments.put(c.id, c);
        act(c.userId, places.get(c.objectId), "comment", "%s برای %s نظر نوشت", parent == null ? null : parent.userId, null);
        return envelope(200, "نظر شما ثبت شد", null);
    }

    JsonObject upload(ApiServer.Req r) {
        byte[] file = multipartPart(r.body, r.ctype, "file1");
        if (file == null) throw new Fail(400, "NoFileUploaded");
        if (file.length == 0 || file.length > 10 << 20) throw new Fail(400, "InCorrectSize");
        String path = "temp/" + UUID.randomUUID() + ".jpg";
        temps.put(path, file);
        return ok(o("tempUploadPath", path));
    }

    /** The content of the multipart part with the given name, or null. */
    static byte[] multipartPart(byte[] body, String ctype, String name) {
        int bi = ctype.indexOf("boundary=");
        if (bi < 0) return null;
        byte[] sep = ("--" + ctype.substring(bi + 9).split(";")[0].replace("\"", "").trim()).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        byte[] crlf2 = {13, 10, 13, 10};
        for (int i = indexOf(body, sep, 0); i >= 0; ) {
            int he = indexOf(body, crlf2, i + sep.length), next = he < 0 ? -1 : indexOf(body, sep, he + 4);
            if (next < 0) return null;
            String head = new String(body, i + sep.length, he - i - sep.length, java.nio.charset.StandardCharsets.UTF_8);
            if (head.contains("name=\"" + name + "\"")) return Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
            i = next;
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    JsonObject submitPhoto(ApiServer.Req r) {
        JsonObject b = r.json();
        String type = str(b, "ObjectType");
        if (type == null || !type.matches("Site|Event|Deal")) throw new Fail(400, "Invalid ObjectType");
        Place p = place(str(b, "ID"), type);
        byte[] bytes = temps.remove(str(b, "UploadedPicturePath"));
        if (bytes == null) throw new Fail(400, "NoFileUploaded");
        Pic pic = addPic(type, String.valueOf(p.id), actor(r), null, now());
        pic.file = "uploads/p" + pic.id + ".jpg";
        uploads.put("p" + pic.id + ".jpg", bytes);
        act(pic.userId, p, "photo", "%s عکسی از %s فرستاد", null, null);
        return envelope(200, "عکس شما ثبت شد", null);
    }

    JsonObject getPhotos(ApiServer.Req r) {
        String type = r.s("type") == null ? "" : r.s("type"), id = r.s("id");
        List<Pic> l = pics.values().stream().filter(p -> type.equalsIgnoreCase("profile") ? p.objectType.equals("Profile") && p.objectId.equals(id)
                : type.equalsIgnoreCase("User") ? p.userId.equals(id) && !p.objectType.equals("Profile")
                : p.objectType.equalsIgnoreCase(type) && p.objectId.equals(id)).collect(Collectors.toList());
        Collections.reverse(l);
        return ok(arr(page(l, r.i("limit", 15), r.i("offset", 0)).stream().map(p -> pictureModel(p, r.uid)).collect(Collectors.toList())));
    }

    Pic ownProfilePic(User u, int id) {
        Pic p = pics.get(id);
        if (p == null || !p.objectType.equals("Profile")) throw new Fail(404, "Profile picture not found");
        if (!p.userId.equals(u.userId)) throw new Fail(403, "User Is Not Profile Owner");
        return p;
    }

    JsonObject setProfilePhoto(ApiServer.Req r) {
        User u = me(r);
        u.mainPhoto = ownProfilePic(u, r.i("photoId", -1)).id;
        return envelope(200, "عکس پروفایل تغییر کرد", null);
    }

    JsonObject deleteProfilePhoto(ApiServer.Req r) {
        User u = me(r);
        Pic p = ownProfilePic(u, r.i("photoId", -1));
        pics.remove(p.id);
        uploads.remove(p.file.substring(p.file.indexOf('/') + 1));
        if (u.mainPhoto == p.id) u.mainPhoto = 0;
        return envelope(200, "عکس حذف شد", null);
    }

    // ---- follow and feed ----
    List<String> followers(String uid) {
        return follows.stream().filter(f -> f.endsWith("|" + uid)).map(f -> f.substring(0, f.indexOf('|'))).sorted().collect(Collectors.toList());
    }

    List<String> followees(String uid) {
        return follows.stream().filter(f -> f.startsWith(uid + "|")).map(f -> f.substring(f.indexOf('|') + 1)).sorted().collect(Collectors.toList());
    }

    JsonObject follow(ApiServer.Req r) {
        User u = me(r);
        User t = user(str(r.json(), "FolloweeUserId"));
        if (t == u) throw new Fail(400, "Invalid Parameter");
        String k = u.userId + "|" + t.userId;
        if (follows.remove(k)) return envelope(200, "دنبال کردن " + name(t) + " لغو شد", null);
        if (blocks.contains(t.userId + "|" + u.userId)) throw new Fail(403, "Unauthorized");
        follows.add(k);
        blocks.remove(k);
        t.unReadFollow++;
        act(u.userId, null, "follow", "%s %s را دنبال کرد", t.userId, null);
        return envelope(200, name(t) + " را دنبال می‌کنید", null);
    }

    JsonObject followList(ApiServer.Req r) {
        String type = r.s("Type") == null ? "" : r.s("Type").toLowerCase(Locale.ROOT), uid = user(r.s("UserId")).userId, me = r.uid;
        List<String> ids = type.equals("follower") ? followers(uid) : type.equals("followee") ? followees(uid) : type.equals("block")
                ? blocks.stream().filter(b -> b.startsWith(uid + "|")).map(b -> b.substring(b.indexOf('|') + 1)).sorted().collect(Collectors.toList()) : null;
        if (ids == null) throw new Fail(400, "Invalid Parameter");
        return ok(arr(page(ids, r.i("Limit", 12), r.i("Offset", 0)).stream().map(users::get).map(u -> {
            City ci = city(u.cityRef);
            return o("userId", u.userId, "firstName", u.firstName, "lastName", u.lastName, "cityName", ci == null ? null : ci.cityName, "cityRef", u.cityRef,
                    "address", u.address, "cellphoneNumber", u.cellphoneNumber, "phoneNumber", u.phoneNumber, "gender", u.gender, "userBirthDay", u.userBirthDay,
                    "followerCount", followers(u.userId).size(), "followeeCount", followees(u.userId).size(),
                    "curentUserFollowThis", follows.contains(me + "|" + u.userId), "thisUserFollowCurrentUser", follows.contains(u.userId + "|" + me),
                    "mainProfilePicture", profilePicture(u));
        }).collect(Collectors.toList())));
    }

    JsonObject block(ApiServer.Req r, boolean add) {
        User u = me(r);
        User t = user(r.s("UserId"));
        String k = u.userId + "|" + t.userId;
        if (!add) {
            if (!blocks.remove(k)) throw new Fail(404, "User not found");
            return envelope(200, name(t) + " از فهرست مسدودها خارج شد", null);
        }
        blocks.add(k);
        follows.remove(k);
        follows.remove(t.userId + "|" + u.userId);
        return envelope(200, name(t) + " مسدود شد", null);
    }

    /** Own actions; or the feed of the accounts the user follows; or (notification) others' actions concerning the user. */
    JsonObject social(ApiServer.Req r) {
        String uid = user(r.s("userId")).userId;
        boolean own = r.b("isOwnActivity"), notif = r.b("IsNotification");
        List<String> followed = followees(uid);
        List<Act> l = acts.stream().filter(a -> own ? a.actor.equals(uid) : notif ? uid.equals(a.target) && !a.actor.equals(uid) : followed.contains(a.actor))
                .sorted(Comparator.comparing((Act a) -> a.date).reversed()).collect(Collectors.toList());
        return ok(o("activities", arr(page(l, r.i("limit", 10), r.i("offset", 0)).stream().map(a -> o("id", a.id, "type", a.type, "title", a.title,
                "displayText", a.text, "image", a.image, "icon", a.icon, "colorCode", a.color, "date", a.date)).collect(Collectors.toList()))));
    }

    JsonObject flush(ApiServer.Req r) {
        User u = me(r);
        u.unReadFollow = 0;
        u.unReadSocial = 0;
        return ok(null);
    }

    // ---- suggest a place ----
    JsonObject suggest(ApiServer.Req r) {
        if (r.guest()) throw new Fail(401, "User Is Not Login");
        User u = users.get(r.uid);
        JsonObject b = r.json();
        if (empty(str(b, "title"))) throw new Fail(400, "Invalid Title Parameter");
        List<JsonObject> menu = new ArrayList<>();
        if (get(b, "MenuItems") != null) for (JsonElement m : get(b, "MenuItems").getAsJsonArray()) menu.add(o("title", str(m.getAsJsonObject(), "title"), "cost", str(m.getAsJsonObject(), "cost")));
        if (num(b, "ID") != 0) {
            Place p = place(str(b, "ID"), "Site");
            edits.add(b);
            if (!menu.isEmpty()) p.menu = menu;
            act(u.userId, p, "edit", "%s ویرایش %s را پیشنهاد داد", null, null);
            return envelope(200, "پیشنهاد شما ثبت شد", p.id);
        }
        Place p = new Place();
        p.id = places.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1;
        p.type = "Site";
        p.pending = true;
        p.suggestedBy = u.userId;
        p.title = str(b, "title");
        p.titleEn = str(b, "TitleEn");
        p.review = str(b, "Review");
        p.reviewEn = str(b, "ReviewEn");
        p.lat = get(b, "Latitude") == null ? 0 : get(b, "Latitude").getAsDouble();
        p.lng = get(b, "Longitude") == null ? 0 : get(b, "Longitude").getAsDouble();
        int main = num(b, "MainSubcategory");
        Set<Integer> sub = ints(get(b, "SubCategories"));
        if (subs.containsKey(main)) p.subCategories.add(main);
        sub.stream().filter(s -> subs.containsKey(s) && s != main).forEach(p.subCategories::add);
        if (p.subCategories.isEmpty()) p.subCategories.add(seed.categories.get(0).subCategories.get(0).id);
        p.featureValues.addAll(ints(get(b, "FeatureValues")));
        p.menu = menu;
        JsonElement ci = get(b, "contactinfo");
        p.contactInfo = ci != null && ci.isJsonObject() ? ci.getAsJsonObject() : new JsonObject();
        p.cityId = num(p.contactInfo, "cityRef");
        p.lastUpdate = now();
        places.put(p.id, p);
        act(u.userId, p, "suggest", "%s مکان %s را پیشنهاد داد", null, null);
        return envelope(200, "پیشنهاد شما ثبت شد", p.id);
    }

    // ---- messages and devices ----
    JsonObject getMessages(ApiServer.Req r) {
        long last = (long) r.d("LastId");
        List<JsonObject> l = messages.stream().filter(m -> m.userId.equals(r.uid) && m.id > last).sorted(Comparator.comparingLong((Msg m) -> -m.id))
                .map(m -> o("id", m.id, "subject", m.subject, "bodyText", m.bodyText, "userDisplayName", m.userDisplayName, "userId", m.userId, "sendDate", m.sendDate))
                .collect(Collectors.toList());
        return ok(arr(page(l, r.i("Limit", 20), r.i("Offset", 0))));
    }

    JsonObject deleteMessage(ApiServer.Req r) {
        User u = me(r);
        if (!messages.removeIf(m -> m.userId.equals(u.userId) && m.id == (long) r.d("id"))) throw new Fail(404, "Not Found");
        return ok(null);
    }

    JsonObject gcm(ApiServer.Req r) {
        JsonObject b = r.json();
        if (empty(str(b, "deviceId"))) throw new Fail(400, "Invalid Parameter");
        devices.put(str(b, "deviceId"), b);
        return ok(null);
    }

    // ---- directions (the map fragments' route) ----
    /** A route of a few points on the straight line, as Directions JSON with encoded polylines. */
    static JsonObject directions(String origin, String destination) {
        double[] a, b;
        try {
            a = Arrays.stream(origin.split(",")).mapToDouble(Double::parseDouble).toArray();
            b = Arrays.stream(destination.split(",")).mapToDouble(Double::parseDouble).toArray();
        } catch (Exception e) {
            return o("status", "INVALID_REQUEST", "routes", new JsonArray());
        }
        List<double[]> pts = new ArrayList<>();
        for (int i = 0; i <= 4; i++) pts.add(new double[]{a[0] + (b[0] - a[0]) * i / 4, a[1] + (b[1] - a[1]) * i / 4});
        List<JsonObject> steps = new ArrayList<>();
        // Two steps of three points each (indices 0–2 and 2–4, sharing the middle point), all
        // marked DRIVING with one fixed instruction text, whereas the real service returns a step
        // per manoeuvre.
        for (int i = 0; i < 4; i += 2) steps.add(leg(pts.subList(i, i + 3), "travel_mode", "DRIVING", "html_instructions", "ادامه دهید"));
        JsonObject leg = leg(pts, "steps", arr(steps), "start_address", origin, "end_address", destination);
        // geocoded_waypoints is empty and summary is blank here, whereas the real service returns
        // one geocoded entry per waypoint and names the route.
        return o("status", "OK", "geocoded_waypoints", new JsonArray(), "routes", arr(Collections.singletonList(o("summary", "", "legs", arr(Collections.singletonList(leg)),
                "overview_polyline", o("points", polyline(pts)), "bounds", o("northeast", latLng(Math.max(a[0], b[0]), Math.max(a[1], b[1])),
                        "southwest", latLng(Math.min(a[0], b[0]), Math.min(a[1], b[1]))), "warnings", new JsonArray(), "waypoint_order", new JsonArray()))));
    }

    static JsonObject latLng(double lat, double lng) {
        return o("lat", lat, "lng", lng);
    }

    /**
     * The distance is the great-circle length between the first and last point, not a road length,
     * and the duration assumes a fixed 500 m per minute: 2000 m gives the text "5 mins" and a
     * value of 240 seconds.
     */
    static JsonObject leg(List<double[]> pts, Object... extra) {
        double[] s = pts.get(0), e = pts.get(pts.size() - 1);
        int m = (int) Math.round(km(s[0], s[1], e[0], e[1]) * 1000);
        JsonObject j = o("distance", o("text", String.format(Locale.US, "%.1f km", m / 1000.0), "value", m),
                "duration", o("text", (m / 500 + 1) + " mins", "value", m * 60 / 500), "start_location", latLng(s[0], s[1]),
                "end_location", latLng(e[0], e[1]), "polyline", o("points", polyline(pts)));
        for (int i = 0; i < extra.length; i += 2) j.add((String) extra[i], extra[i + 1] instanceof JsonElement ? (JsonElement) extra[i + 1] : ApiServer.G.toJsonTree(extra[i + 1]));
        return j;
    }

    /** The encoded polyline format of the Directions API (1e-5 degrees, zig-zag, 5-bit chunks + 63). */
    static String polyline(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long plat = 0, plng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - plat, lng - plng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            plat = lat;
            plng = lng;
        }
        return sb.toString();
    }
}
