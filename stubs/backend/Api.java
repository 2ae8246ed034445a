// Stands in for the app's REST backend: the /api3/ endpoints under AppData.API and the in-memory state behind them.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Path after /api3/: "area/name" then /key/value pairs in any order and key case (version/platform included).
 * Reads answer 200 + JSON; writes are kept in memory until {@link #reset()}.
 */
class Api {

    static final String JSON = "application/json; charset=UTF-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static String source;

    static class Reply {
        final int code;
        final String contentType;
        final String body;

        Reply(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private JsonObject data;
    private final Set<String> devices = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> socialProfiles = new LinkedHashMap<>(); // device -> profile
    private final Map<String, String> deviceMembers = new HashMap<>();           // device -> member email
    private final Map<String, Set<String>> likes = new HashMap<>();              // "type/id" -> devices
    private final Set<String> redeemed = new HashSet<>();                        // coupon numbers
    private int nextId = 1000;

    Api() {
        reset();
    }

    synchronized JsonObject data() {
        return data;
    }

    synchronized Map<String, String> deviceTokens() {
        return new HashMap<>(tokens);
    }

    synchronized void reset() {
        data = JsonParser.parseString(load()).getAsJsonObject();
        devices.clear();
        tokens.clear();
        socialProfiles.clear();
        deviceMembers.clear();
        likes.clear();
        redeemed.clear();
        nextId = 1000;
    }

    synchronized Reply handle(String rawPath, byte[] body) {
        String[] seg = rawPath.split("/", -1);
        if (seg.length < 2) {
            return notFound(rawPath);
        }
        String endpoint = (decode(seg[0], false) + "/" + decode(seg[1], false)).toLowerCase(Locale.ROOT);
        Map<String, String> p = new HashMap<>();
        for (int i = 2; i + 1 < seg.length; i += 2) {
            p.put(decode(seg[i], false).toLowerCase(Locale.ROOT), decode(seg[i + 1], false));
        }
        String text = text(body);
        Map<String, String> form = text.startsWith("favorites=") ? new HashMap<String, String>() : parseForm(text);
        String device = p.containsKey("deviceid") ? p.get("deviceid") : p.get("uniqueid");
        boolean knownDevice = device != null && devices.contains(device);
        if (device != null) {
            devices.add(device);
        }
        String type = p.get("type") == null ? "" : p.get("type").toLowerCase(Locale.ROOT);
        String typeId = p.get("typeid");
        switch (endpoint) {
            case "device/init":
                return ok(data.get("init"));
            case "device/preview": {
                JsonElement user = data.getAsJsonObject("previews").get(String.valueOf(p.get("hash")));
                return user == null ? new Reply(404, JSON, error(404, "unknown preview hash")) : ok(user);
            }
            case "device/register":
                tokens.put(device, p.get("token"));
                return ok(status(true, 0, "device token stored"));
            case "device/login":
                return socialLogin(device, p);
            case "device/member_login":
                return memberLogin(device, form);
            case "device/member_register":
                return memberRegister(device, knownDevice, form);
            case "device/profile_update":
                return profileUpdate(device, form);
            case "device/profile_delete":
                return profileDelete(device);
            case "content/homescreens":
                return homescreens();
            case "content/albums":
                return ok(wrap("albums", arr("albums")));
            case "content/photos": {
                JsonElement photos = data.getAsJsonObject("photos").get(String.valueOf(p.get("albumid")));
                return ok(wrap("photos", photos == null ? new JsonArray() : photos));
            }
            case "content/videos": {
                JsonObject videos = wrap("videos", arr("videos"));
                videos.add("videocategories", arr("videocategories"));
                return ok(videos);
            }
            case "content/news":
                return ok(wrap("news", arr("news")));
            case "content/links": {
                JsonElement links = data.getAsJsonObject("links").get(String.valueOf(p.get("cat")));
                return ok(wrap("links", links == null ? new JsonArray() : links));
            }
            case "content/shows":
                return ok(wrap("shows", arr("shows")));
            case "content/location": {
                JsonObject location = find("location", p.get("locationid"));
                if (location == null) {
                    location = new JsonObject();
                    location.addProperty("response", "error");
                }
                return ok(wrap("locations", list(location)));
            }
            case "content/tracks":
                return ok(wrap("tracks", arr("tracks")));
            case "content/fanwall":
                return ok(wrap("comments", arr("fanwall")));
            case "content/menus":
                return menus();
            case "content/locations":
                return ok(wrap("locations", arr("locations")));
            case "content/courses":
                return ok(wrap("courses", arr("courses")));
            case "content/franchisees":
                return ok(wrap("locations", arr("franchisees")));
            case "content/collections":
                return ok(wrap("entries", arr("collections")));
            case "content/coupons":
                return coupons();
            case "content/trainingplans":
                return trainingPlans(p.get("memberid"));
            case "content/exercises":
                return ok(wrap("exercise_categories", arr("exercise_categories")));
            case "content/object": {
                JsonObject object = find(type, p.get("id"));
                return object == null ? new Reply(404, JSON, error(404, "unknown object " + type + "/" + p.get("id")))
                        : ok(wrap("object", object));
            }
            case "social/topusers":
                return topUsers();
            case "social/community":
                return community(p);
            case "social/likes":
                return ok(like(type + "/" + typeId, device));
            case "social/like":
                likes.computeIfAbsent(type + "/" + typeId, k -> new HashSet<String>()).add(device);
                return ok(like(type + "/" + typeId, device));
            case "social/comments":
                return ok(wrap("comments", comments(type, typeId)));
            case "social/comment":
                return postComment(device, type, typeId, form.get("body"));
            case "social/favorites":
                return favorites(text);
            case "social/couponredeem":
                return redeem(p.get("couponid"), p.get("couponnumber"));
            case "copyright/webview":
                return new Reply(200, "text/html; charset=UTF-8",
                        data.get("copyright").getAsString().replace("{lang}", String.valueOf(p.get("lang"))));
            default:
                return notFound(endpoint);
        }
    }

    // ---- members and profiles

    private Reply socialLogin(String device, Map<String, String> p) {
        JsonObject profile = socialProfiles.containsKey(device) ? socialProfiles.get(device) : new JsonObject();
        profile.addProperty("profile_id", device);
        profile.addProperty("social", "facebook");
        profile.addProperty("social_id", str(p.get("socialid")));
        profile.addProperty("screen_name", str(p.get("name")));
        profile.addProperty("email", str(p.get("email")));
        profile.addProperty("gender", str(p.get("gender")));
        profile.addProperty("location", str(p.get("location")));
        profile.addProperty("employer", str(p.get("employer")));
        profile.addProperty("profile_image", "http://" + Backend.PLACEHOLDER_HOST + "/img/avatar.png");
        if (!profile.has("points")) {
            profile.addProperty("points", "0");
        }
        socialProfiles.put(device, profile);
        return ok(status(true, 0, "social profile stored"));
    }

    private Reply memberLogin(String device, Map<String, String> form) {
        JsonObject entry = registered(form.get("email"));
        if (entry == null || !entry.get("password").getAsString().equals(form.get("password"))) {
            return ok(status(false, 1, "wrong email or password"));
        }
        deviceMembers.put(device, entry.getAsJsonObject("member").get("email").getAsString());
        return ok(memberReply(entry.getAsJsonObject("member"), "logged in"));
    }

    private Reply memberRegister(String device, boolean knownDevice, Map<String, String> form) {
        JsonObject config = data.getAsJsonObject("members");
        if (!knownDevice) {
            return ok(status(false, 2, "unknown device"));
        }
        if (!config.get("master_password").getAsString().equals(form.get("master_password"))) {
            return ok(status(false, 3, "wrong master password"));
        }
        if (!config.getAsJsonArray("member_numbers").contains(new JsonPrimitive(str(form.get("member_number"))))) {
            return ok(status(false, 4, "wrong member id"));
        }
        JsonObject member = new JsonObject();
        for (String key : new String[]{"email", "first_name", "last_name", "member_number", "salutation", "birth_date",
                "street", "zip", "city", "phone", "employer"}) {
            member.addProperty(key, str(form.get(key)));
        }
        member.addProperty("location", str(form.get("city")));
        member.addProperty("gender", "");
        member.addProperty("displayName", (str(form.get("first_name")) + " " + str(form.get("last_name"))).trim());
        JsonObject entry = registered(form.get("email"));
        if (entry == null) {
            entry = new JsonObject();
            config.getAsJsonArray("registered").add(entry);
        }
        entry.addProperty("password", str(form.get("password")));
        entry.add("member", member);
        deviceMembers.put(device, member.get("email").getAsString());
        return ok(memberReply(member, "registered"));
    }

    private Reply profileUpdate(String device, Map<String, String> form) {
        JsonObject member = memberOf(device);
        JsonObject social = socialProfiles.get(device);
        if (member == null && social == null) {
            return ok(status(false, 1, "no profile for this device"));
        }
        JsonObject profile = profileOf(device);
        for (String key : new String[]{"gender", "location", "employer"}) {
            if (form.containsKey(key)) {
                profile.addProperty(key, str(form.get(key)));
                if (member != null) {
                    member.addProperty(key, str(form.get(key)));
                }
                if (social != null) {
                    social.addProperty(key, str(form.get(key)));
                }
            }
        }
        if (!str(form.get("screen_name")).isEmpty()) {
            profile.addProperty("screen_name", form.get("screen_name"));
            if (member != null) {
                member.addProperty("displayName", form.get("screen_name"));
            }
            if (social != null) {
                social.addProperty("screen_name", form.get("screen_name"));
            }
        }
        JsonObject reply = status(true, 0, "profile updated");
        reply.add("data", profile);
        return ok(reply);
    }

    private Reply profileDelete(String device) {
        if (memberOf(device) == null && !socialProfiles.containsKey(device)) {
            return ok(status(false, 1, "no profile for this device"));
        }
        JsonObject profile = profileOf(device);
        socialProfiles.remove(device);
        String email = deviceMembers.remove(device);
        JsonArray registered = data.getAsJsonObject("members").getAsJsonArray("registered");
        for (int i = registered.size() - 1; i >= 0 && email != null; i--) {
            if (email.equalsIgnoreCase(registered.get(i).getAsJsonObject().getAsJsonObject("member").get("email").getAsString())) {
                registered.remove(i);
            }
        }
        deviceMembers.values().removeIf(e -> e.equalsIgnoreCase(String.valueOf(email)));
        JsonObject reply = status(true, 0, "profile deleted");
        reply.add("data", profile);
        return ok(reply);
    }

    /** ProfileUpdate-shaped view of the device's member and/or social profile. */
    private JsonObject profileOf(String device) {
        JsonObject member = memberOf(device);
        JsonObject social = socialProfiles.get(device);
        JsonObject source = social != null ? social : member != null ? member : new JsonObject();
        JsonObject profile = new JsonObject();
        profile.addProperty("screen_name", social != null ? str(social, "screen_name") : member != null ? str(member, "displayName") : "");
        profile.addProperty("gender", str(source, "gender"));
        profile.addProperty("location", str(source, "location"));
        profile.addProperty("employer", str(source, "employer"));
        profile.addProperty("profile_id", String.valueOf(device));
        profile.addProperty("social", social != null ? "facebook" : "member");
        profile.addProperty("social_id", social != null ? str(social, "social_id") : "");
        profile.addProperty("profile_image", social != null ? str(social, "profile_image") : "");
        profile.addProperty("email", member != null ? str(member, "email") : social != null ? str(social, "email") : "");
        return profile;
    }

    private JsonObject memberOf(String device) {
        JsonObject entry = deviceMembers.containsKey(device) ? registered(deviceMembers.get(device)) : null;
        return entry == null ? null : entry.getAsJsonObject("member");
    }

    private JsonObject registered(String email) {
        for (JsonElement e : data.getAsJsonObject("members").getAsJsonArray("registered")) {
            if (e.getAsJsonObject().getAsJsonObject("member").get("email").getAsString().equalsIgnoreCase(str(email))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject memberReply(JsonObject member, String message) {
        JsonObject copy = member.deepCopy();
        copy.addProperty("loggedIn", 1);
        JsonObject reply = status(true, 0, message);
        reply.add("data", copy);
        return reply;
    }

    // ---- content

    private Reply homescreens() {
        JsonArray screens = new JsonArray();
        for (JsonElement e : arr("homescreens")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("type", in.get("type"));
            out.add("url", in.get("url"));
            out.add("data", find(in.get("type").getAsString(), in.get("id").getAsString()));
            screens.add(out);
        }
        return ok(wrap("homescreens", screens));
    }

    private Reply menus() {
        JsonObject menus = data.getAsJsonObject("menus").deepCopy();
        for (JsonElement e : menus.getAsJsonArray("submenus")) {
            e.getAsJsonObject().addProperty("likes", String.valueOf(likeCount("menu/" + e.getAsJsonObject().get("submenu_id").getAsString())));
        }
        return ok(menus);
    }

    private Reply coupons() {
        JsonArray coupons = arr("coupons").deepCopy();
        for (JsonElement e : coupons) {
            if (redeemed.contains(e.getAsJsonObject().get("coupon_number").getAsString())) {
                e.getAsJsonObject().addProperty("redeemed", "1");
            }
        }
        return ok(wrap("coupons", coupons));
    }

    private Reply redeem(String couponId, String couponNumber) {
        for (JsonElement e : arr("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (coupon.get("coupon_id").getAsString().equals(couponId) && coupon.get("coupon_number").getAsString().equals(couponNumber)) {
                if (!redeemed.add(couponNumber)) {
                    return new Reply(409, JSON, GSON.toJson(status(false, 1, "coupon already redeemed")));
                }
                return ok(status(true, 0, "coupon redeemed"));
            }
        }
        return new Reply(404, JSON, GSON.toJson(status(false, 2, "unknown coupon")));
    }

    private Reply trainingPlans(String memberId) {
        JsonArray trainings = new JsonArray();
        for (JsonElement e : arr("trainings")) {
            String planType = e.getAsJsonObject().get("type").getAsString();
            if ("universal".equals(planType) || ("member".equals(planType) && str(e.getAsJsonObject(), "member_number").equals(memberId))) {
                trainings.add(e);
            }
        }
        JsonArray exercises = new JsonArray();
        for (JsonElement category : arr("exercise_categories")) {
            exercises.addAll(category.getAsJsonObject().getAsJsonArray("exercises"));
        }
        JsonObject plans = wrap("trainings", trainings);
        plans.add("exercises", exercises);
        return ok(plans);
    }

    /** Item of a content list by social/favorite type (news, show, track, link, video, image, location, menu, coursedetail). */
    private JsonObject find(String type, String id) {
        List<JsonElement> items = new ArrayList<>();
        String key;
        switch (type.toLowerCase(Locale.ROOT)) {
            case "news": key = "news_id"; items.addAll(list(arr("news"))); break;
            case "show": key = "show_id"; items.addAll(list(arr("shows"))); break;
            case "track": key = "track_id"; items.addAll(list(arr("tracks"))); break;
            case "video": key = "vid"; items.addAll(list(arr("videos"))); break;
            case "link":
                key = "link_id";
                for (Map.Entry<String, JsonElement> cat : data.getAsJsonObject("links").entrySet()) {
                    items.addAll(list(cat.getValue().getAsJsonArray()));
                }
                break;
            case "image":
                key = "photo_id";
                for (Map.Entry<String, JsonElement> album : data.getAsJsonObject("photos").entrySet()) {
                    items.addAll(list(album.getValue().getAsJsonArray()));
                }
                break;
            case "location": key = "location_id"; items.addAll(list(arr("locations"))); items.addAll(list(arr("franchisees"))); break;
            case "menu": key = "submenu_id"; items.addAll(list(data.getAsJsonObject("menus").getAsJsonArray("submenus"))); break;
            case "coursedetail":
                key = "coursedetail_id";
                for (JsonElement course : arr("courses")) {
                    items.addAll(list(course.getAsJsonObject().getAsJsonArray("entries")));
                }
                break;
            default:
                return null;
        }
        for (JsonElement item : items) {
            if (str(item.getAsJsonObject(), key).equals(id)) {
                JsonObject copy = item.getAsJsonObject().deepCopy();
                if ("submenu_id".equals(key)) {
                    copy.addProperty("likes", String.valueOf(likeCount("menu/" + id)));
                }
                return copy;
            }
        }
        return null;
    }

    // ---- social

    private List<JsonObject> allProfiles() {
        List<JsonObject> profiles = new ArrayList<>();
        for (JsonElement e : arr("profiles")) {
            profiles.add(e.getAsJsonObject());
        }
        for (JsonObject social : socialProfiles.values()) {
            JsonObject profile = new JsonObject();
            for (String key : new String[]{"screen_name", "social_id", "profile_image", "location", "employer", "points"}) {
                profile.addProperty(key, str(social, key));
            }
            profiles.add(profile);
        }
        return profiles;
    }

    private Reply topUsers() {
        List<JsonObject> profiles = allProfiles();
        profiles.sort((a, b) -> Integer.compare(points(b), points(a)));
        return ok(wrap("profiles", GSON.toJsonTree(profiles)));
    }

    private Reply community(Map<String, String> p) {
        String filter = str(p.get("filter")).toLowerCase(Locale.ROOT);
        int start = p.containsKey("start") ? Integer.parseInt(p.get("start")) : 0;
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : Integer.MAX_VALUE;
        JsonArray page = new JsonArray();
        int index = 0;
        for (JsonObject profile : allProfiles()) {
            if (str(profile, "screen_name").toLowerCase(Locale.ROOT).contains(filter)) {
                if (index >= start && page.size() < limit) {
                    page.add(profile);
                }
                index++;
            }
        }
        return ok(wrap("profiles", page));
    }

    private JsonObject like(String key, String device) {
        JsonObject like = new JsonObject();
        like.addProperty("likes", String.valueOf(likeCount(key)));
        like.addProperty("liked", likes.containsKey(key) && likes.get(key).contains(device));
        return like;
    }

    private int likeCount(String key) {
        JsonElement base = data.getAsJsonObject("likes").get(key);
        return (base == null ? 0 : base.getAsInt()) + (likes.containsKey(key) ? likes.get(key).size() : 0);
    }

    private JsonArray comments(String type, String typeId) {
        if ("fanwall".equals(type)) {
            return arr("fanwall");
        }
        JsonObject all = data.getAsJsonObject("comments");
        if (!all.has(type + "/" + typeId)) {
            all.add(type + "/" + typeId, new JsonArray());
        }
        return all.getAsJsonArray(type + "/" + typeId);
    }

    private Reply postComment(String device, String type, String typeId, String body) {
        JsonArray list = comments(type, typeId);
        if (!str(body).isEmpty()) {
            JsonObject social = socialProfiles.get(device);
            JsonObject member = memberOf(device);
            JsonObject comment = new JsonObject();
            comment.addProperty("comment_id", String.valueOf(nextId++));
            comment.addProperty("screen_name", social != null ? str(social, "screen_name") : member != null ? str(member, "displayName") : "Guest");
            comment.addProperty("social_id", social != null ? str(social, "social_id") : "");
            comment.addProperty("body", body);
            comment.addProperty("profile_image", "http://" + Backend.PLACEHOLDER_HOST + "/img/avatar.png");
            comment.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            if ("fanwall".equals(type)) {
                JsonArray newest = new JsonArray();
                newest.add(comment);
                newest.addAll(list);
                data.add("fanwall", newest);
                list = newest;
            } else {
                list.add(comment);
            }
        }
        JsonObject reply = status(true, 0, "comment stored");
        reply.add("comments", list);
        return ok(reply);
    }

    private Reply favorites(String body) {
        String json = body.startsWith("favorites=") ? body.substring("favorites=".length()) : "[]";
        if (json.startsWith("%")) {
            json = decode(json, true);
        }
        JsonArray result = new JsonArray();
        JsonElement requested = json.trim().isEmpty() ? new JsonArray() : JsonParser.parseString(json);
        for (JsonElement e : requested.getAsJsonArray()) {
            String type = str(e.getAsJsonObject(), "type");
            String id = str(e.getAsJsonObject(), "id");
            JsonObject item = find(type, id);
            if (item != null) {
                JsonObject favorite = new JsonObject();
                favorite.addProperty("type", type);
                favorite.addProperty("id", id);
                favorite.add("result", item);
                result.add(favorite);
            }
        }
        return ok(wrap("favorites", result));
    }

    // ---- helpers

    private JsonArray arr(String key) {
        return data.getAsJsonArray(key);
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonArray list(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement item : items) {
            a.add(item);
        }
        return a;
    }

    private static List<JsonElement> list(JsonArray array) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement e : array) {
            items.add(e);
        }
        return items;
    }

    private static int points(JsonObject profile) {
        try {
            return Integer.parseInt(str(profile, "points"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonObject status(boolean ok, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok ? "OK" : "ERROR");
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static String error(int code, String message) {
        return GSON.toJson(status(false, code, message));
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, JSON, GSON.toJson(body));
    }

    private static Reply notFound(String what) {
        return new Reply(404, JSON, error(404, "unknown endpoint " + what));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
            }
        }
        return form;
    }

    /** Percent-decodes; the bytes are read as UTF-8, or as ISO-8859-1 (HttpClient's form default) when not valid UTF-8. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                bytes.write(' ');
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
                i += Character.charCount(cp) - 1;
            }
        }
        return text(bytes.toByteArray());
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static String text(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /** content.json: classpath resource backend/content.json, else -Dbackend.content, ./stubs/backend/content.json or stubs/ above the classes dir. */
    private static synchronized String load() {
        if (source != null) {
            return source;
        }
        try (InputStream in = Api.class.getClassLoader().getResourceAsStream("backend/content.json")) {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return source = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            List<File> candidates = new ArrayList<>();
            if (System.getProperty("backend.content") != null) {
                candidates.add(new File(System.getProperty("backend.content")));
            }
            candidates.add(new File("stubs/backend/content.json"));
            try {
                File dir = new File(Api.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                for (; dir != null; dir = dir.getParentFile()) {
                    candidates.add(new File(dir, "stubs/backend/content.json"));
                }
            } catch (Exception ignored) {
                // no code source: rely on the other candidates
            }
            for (File file : candidates) {
                if (file.isFile()) {
                    return source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("backend/content.json not found (classpath or stubs/backend/content.json)");
    }
}
