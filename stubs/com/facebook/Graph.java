// Stands in for the Facebook Graph API server (graph.facebook.com), which can't be reached here: it keeps what the
// signed-in user posts (likes, comments, feed posts/check-ins/links, photos, RSVPs) and answers Graph paths from that.
package com.facebook;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Graph {

    /** One write the app made: who, which path, which method, which parameters, and the id answered (null if none). */
    public static class Post {
        public final String userId;
        public final String path;
        public final HttpMethod method;
        public final Map<String, Object> params;
        public final String id;

        Post(String userId, String path, HttpMethod method, Map<String, Object> params, String id) {
            this.userId = userId;
            this.path = path;
            this.method = method;
            this.params = params;
            this.id = id;
        }
    }

    private static final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    private static final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
    private static final Map<String, Set<String>> attending = new HashMap<String, Set<String>>();
    private static final Map<String, JsonArray> comments = new HashMap<String, JsonArray>();
    private static final List<Post> posts = new ArrayList<Post>();
    private static long nextId = 1000;

    /** Everything the app wrote to the Graph, oldest first. */
    public static List<Post> posts() {
        return Collections.unmodifiableList(posts);
    }

    /** For tests: forgets all users, writes and the session. */
    public static void reset() {
        users.clear();
        likes.clear();
        attending.clear();
        comments.clear();
        posts.clear();
        nextId = 1000;
        Session.clear();
    }

    static void addUser(String id, String name, String email, String gender, String location, String employer) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("gender", gender);
        if (location != null) {
            JsonObject page = new JsonObject();
            page.addProperty("name", location);
            user.add("location", page);
        }
        if (employer != null) {
            JsonObject page = new JsonObject();
            page.addProperty("name", employer);
            JsonObject work = new JsonObject();
            work.add("employer", page);
            JsonArray works = new JsonArray();
            works.add(work);
            user.add("work", works);
        }
        users.put(id, user);
    }

    static Response answer(Request request) {
        String path = request.getGraphPath().replaceAll("^/+|/+$", "");
        String[] parts = path.split("/");
        HttpMethod method = request.getHttpMethod();
        Bundle params = request.getParameters();
        String me = request.getSession() == null ? null : request.getSession().getUserId();
        String node = parts[0];
        String edge = parts.length > 1 ? parts[1] : "";
        boolean publicRead = method == HttpMethod.GET && (edge.equals("likes") || edge.equals("comments"));

        if (me == null && !publicRead) {
            return error(request, 400, 2500, "OAuthException", "An active access token must be used to query information about the current user.");
        }
        if (node.equals("me")) {
            node = me;
        }

        // A user read returns every stored field and ignores any fields parameter, whereas Graph
        // returns the fields asked for, as far as the token's permissions allow.
        if (edge.isEmpty() && method == HttpMethod.GET && users.containsKey(node)) {
            return ok(request, users.get(node));
        }
        if (edge.equals("likes") || edge.equals("attending")) {
            Set<String> set = set(edge.equals("likes") ? likes : attending, node);
            if (method == HttpMethod.GET) {
                JsonObject list = new JsonObject();
                JsonArray data = new JsonArray();
                for (String userId : set) {
                    JsonObject user = new JsonObject();
                    user.addProperty("id", userId);
                    user.addProperty("name", users.get(userId).get("name").getAsString());
                    if (edge.equals("attending")) {
                        user.addProperty("rsvp_status", "attending");
                    }
                    data.add(user);
                }
                // The answer holds only data, with no paging object such as Graph usually adds to
                // its list answers.
                list.add("data", data);
                return ok(request, list);
            }
            if (method == HttpMethod.POST) {
                set.add(me);
            } else {
                set.remove(me);
            }
            record(me, path, method, params, null);
            JsonObject success = new JsonObject();
            success.addProperty("success", true);
            return ok(request, success);
        }
        if (edge.equals("comments")) {
            JsonArray list = comments.get(node);
            if (list == null) {
                list = new JsonArray();
                comments.put(node, list);
            }
            if (method == HttpMethod.GET) {
                JsonObject answer = new JsonObject();
                answer.add("data", list);
                return ok(request, answer);
            }
            if (method == HttpMethod.POST && params.getString("message", "").trim().length() > 0) {
                JsonObject from = new JsonObject();
                from.addProperty("id", me);
                from.addProperty("name", users.get(me).get("name").getAsString());
                JsonObject comment = new JsonObject();
                comment.addProperty("id", node + "_" + nextId++);
                comment.add("from", from);
                comment.addProperty("message", params.getString("message"));
                // The time is written in this JVM's default time zone with its own offset, whereas
                // Graph gives created_time in UTC with +0000.
                comment.addProperty("created_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
                comment.addProperty("like_count", 0);
                comment.addProperty("user_likes", false);
                list.add(comment);
                record(me, path, method, params, comment.get("id").getAsString());
                return ok(request, id("id", comment.get("id").getAsString()));
            }
            return error(request, 400, 100, "OAuthException", "(#100) The message parameter is required");
        }
        if (node.equals(me) && method == HttpMethod.POST && edge.equals("feed")) {
            if (!params.containsKey("message") && !params.containsKey("link") && !params.containsKey("place")) {
                return error(request, 400, 100, "OAuthException", "(#100) Missing message or attachment");
            }
            String id = me + "_" + nextId++;
            record(me, path, method, params, id);
            return ok(request, id("id", id));
        }
        if (node.equals(me) && method == HttpMethod.POST && edge.equals("photos")) {
            if (!params.containsKey("picture") && !params.containsKey("url")) {
                return error(request, 400, 324, "OAuthException", "(#324) Requires upload file");
            }
            String id = String.valueOf(nextId++);
            record(me, path, method, params, id);
            JsonObject answer = id("id", id);
            answer.addProperty("post_id", me + "_" + id);
            return ok(request, answer);
        }
        return error(request, 400, 100, "GraphMethodException", "Unsupported " + method.name().toLowerCase(Locale.US) + " request.");
    }

    private static Set<String> set(Map<String, Set<String>> map, String node) {
        Set<String> set = map.get(node);
        if (set == null) {
            set = new LinkedHashSet<String>();
            map.put(node, set);
        }
        return set;
    }

    private static void record(String userId, String path, HttpMethod method, Bundle params, String id) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        for (String key : params.keySet()) {
            copy.put(key, params.get(key));
        }
        posts.add(new Post(userId, path, method, copy, id));
    }

    private static JsonObject id(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static Response ok(Request request, JsonObject body) {
        return new Response(request, body.toString(), null);
    }

    private static Response error(Request request, int status, int code, String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new Response(request, body.toString(), new FacebookRequestError(status, code, type, message));
    }
}
