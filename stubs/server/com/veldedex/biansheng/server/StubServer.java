/*
 * Stands in for the outside servers the app talks to. It answers, with real state, the API behind IApiService,
 * the login endpoint /v1/user/login, the IP-location lookups (sohu /cityjson, sina /iplookup/iplookup.php), the SMS
 * code service (/sms/send; codes are printed in its log), Qiniu form uploads (POST /, served back at /files/<key>),
 * the ad SDK's config (/adsdk/config, also kv/serverinfo), its self-run "nova" ads (/adsdk/nova) and their stat URLs
 * (/adsdk/stat), the content images (/images/<name>), and a placeholder apk (data/placeholder.apk) for the
 * companion apps (/maoyufanyi/<name>.apk) and the nova ads' apps (/files/nova/<name>.apk). Tests and the start
 * command call start(), which opens it on a free port of 127.0.0.1 and sets the system property biansheng.server
 * to its address.
 * Data files (read from the project base dir, user.dir): stubs/server/data/seed.json, nova.json,
 * adsdk-config.properties and images/.
 */
package com.veldedex.biansheng.server;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an in-process HTTP server that holds users, login tokens, SMS codes, posts, comments,
 * messages and upload grants in memory. handle merges the URL query and any urlencoded body into
 * one map, then route dispatches by path while holding the instance's monitor, so state changes
 * one request at a time. start keeps one instance per JVM in the system properties; an instance
 * created in another class loader keeps that object as peer and forwards each public call to it by
 * reflection, matching the method name and argument count. Unknown API paths give the NONE marker
 * and then a 404, and an ApiError becomes a JSON code and message. load clears every map and
 * rebuilds them from the data files, and ids for users, posts, comments and upload keys all come
 * from one shared seq counter.
 */
public final class StubServer {
    /** The setting that points the app at this server. */
    public static final String PROPERTY = "biansheng.server";
    /** Where the one server of the JVM is kept, so that a Robolectric sandbox (another class loader) finds it. */
    private static final String INSTANCE = "biansheng.server.instance";
    private static final Type STRING_MAP = new TypeToken<Map<String, String>>() { }.getType();
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Object NONE = new Object();
    private static StubServer running;

    private final Object peer;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final File data = new File(System.getProperty("user.dir"), "stubs/server/data");
    private String base;
    private Path uploads;

    private long seq;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // login token -> user id
    private final Map<String, String> codes = new HashMap<>();           // phone -> SMS code not used yet
    private final Map<String, String> issued = new HashMap<>();          // phone -> last SMS code issued
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, Grant> grants = new HashMap<>();           // upload token -> what it allows
    private final Map<String, Path> files = new HashMap<>();             // uploaded key -> stored file
    private final List<String> stats = new ArrayList<>();
    private final Map<String, String> config = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Map<String, String>> locations = Collections.synchronizedMap(new LinkedHashMap<>());
    private final AtomicInteger configRequests = new AtomicInteger(), configAnswers = new AtomicInteger(); // never reset
    private List<JsonObject> emoji, wallpapers, avatars, nova;

    private static final class User { String id, account, name, avatar = "", sign = "", phone = ""; int sex = -1; }

    private static final class Post {
        String id, uid, content; long seq, time; List<String> imgs; final Set<String> praisers = new LinkedHashSet<>();
    }

    private static final class Comment { String id, did, uid, content, replyId, replyUid, replyContent; long seq, time; }

    private static final class Msg { String to, from, did, content; boolean praise, seen; long time; }

    private static final class Grant { String uid; boolean avatar; final List<String> keys = new ArrayList<>(); }

    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    private StubServer(Object peer) { this.peer = peer; }

    /** Starts the server once per JVM (later calls return it) and sets the system property biansheng.server. */
    public static StubServer start() {
        synchronized (System.getProperties()) {
            if (running == null) {
                Object other = System.getProperties().get(INSTANCE);
                if (other != null) {
                    running = new StubServer(other);
                } else {
                    StubServer s = new StubServer(null);
                    s.open();
                    System.getProperties().put(INSTANCE, s);
                    System.setProperty(PROPERTY, s.base);
                    running = s;
                }
            }
            return running;
        }
    }

    /** http://127.0.0.1:port */
    public String baseUrl() { return peer != null ? (String) call("baseUrl") : base; }

    /** The last SMS code issued for this phone (null if none). */
    public synchronized String lastSmsCode(String phone) {
        return peer != null ? (String) call("lastSmsCode", phone) : issued.get(phone);
    }

    /** Logs in the phone's user (made on first login) as /v1/user/login does and returns a fresh token. */
    public synchronized String tokenFor(String phone) {
        return peer != null ? (String) call("tokenFor", phone) : token(telUser(phone));
    }

    /** The reports kept: type, did, content. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, String>> reports() {
        return peer != null ? (List<Map<String, String>>) call("reports") : new ArrayList<>(reports);
    }

    /** The query strings of the nova stat URLs hit so far, in order (e.g. "ev=view&id=n1&position=splash"). */
    @SuppressWarnings("unchecked")
    public synchronized List<String> statHits() {
        return peer != null ? (List<String>) call("statHits") : new ArrayList<>(stats);
    }

    /** The ad SDK's config (live: a change shows in the next /adsdk/config answer). */
    @SuppressWarnings("unchecked")
    public Map<String, String> config() { return peer != null ? (Map<String, String>) call("config") : config; }

    /** How many /adsdk/config requests have come in since the server started. */
    public int configRequests() { return peer != null ? (Integer) call("configRequests") : configRequests.get(); }

    /** How many /adsdk/config requests have been answered in full since the server started. */
    public int configAnswers() { return peer != null ? (Integer) call("configAnswers") : configAnswers.get(); }

    /** The IP-location table: caller's address -> cid, cname, province, city (live). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, String>> locations() {
        return peer != null ? (Map<String, Map<String, String>>) call("locations") : locations;
    }

    /** Forgets all state and loads the data files again. */
    public synchronized void reset() {
        if (peer != null) call("reset"); else load();
    }

    @Override
    public String toString() { return baseUrl(); }

    private Object call(String name, Object... args) {
        try {
            for (Method m : peer.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(peer, args);
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void open() {
        try {
            uploads = Files.createTempDirectory("biansheng-uploads");
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(http::start); // its dispatcher thread inherits daemon: the JVM may end
            starter.setDaemon(true);
            starter.start();
            starter.join();
            base = "http://127.0.0.1:" + http.getAddress().getPort();
            load();
            log("listening at " + base + ", data from " + data);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server not started", e);
        }
    }

    private synchronized void load() {
        seq = 0;
        users.clear(); tokens.clear(); codes.clear(); issued.clear(); posts.clear(); comments.clear(); msgs.clear();
        reports.clear(); grants.clear(); files.clear(); stats.clear(); config.clear(); locations.clear();
        try (Reader seedFile = reader("seed.json"); Reader novaFile = reader("nova.json");
             Reader props = reader("adsdk-config.properties")) {
            JsonObject seed = JsonParser.parseReader(seedFile).getAsJsonObject();
            emoji = objects(seed.getAsJsonArray("emoji"));
            wallpapers = objects(seed.getAsJsonArray("wallpapers"));
            avatars = objects(seed.getAsJsonArray("avatars"));
            nova = objects(JsonParser.parseReader(novaFile).getAsJsonArray());
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("locations").entrySet()) {
                locations.put(e.getKey(), gson.fromJson(e.getValue(), STRING_MAP));
            }
            List<User> seedUsers = new ArrayList<>();
            for (JsonObject o : objects(seed.getAsJsonArray("users"))) {
                User u = telUser(o.get("phone").getAsString());
                u.name = o.get("name").getAsString();
                u.avatar = o.get("avatar").getAsString();
                u.sign = o.get("sign").getAsString();
                u.sex = o.get("sex").getAsInt();
                seedUsers.add(u);
            }
            for (JsonObject o : objects(seed.getAsJsonArray("posts"))) {
                List<String> imgs = new ArrayList<>();
                for (JsonElement i : o.getAsJsonArray("imgs")) imgs.add(i.getAsString());
                Post p = newPost(seedUsers.get(o.get("by").getAsInt()).id, o.get("content").getAsString(), imgs);
                for (JsonElement i : o.getAsJsonArray("praisedBy")) p.praisers.add(seedUsers.get(i.getAsInt()).id);
                for (JsonObject c : objects(o.getAsJsonArray("comments"))) {
                    newComment(p.id, seedUsers.get(c.get("by").getAsInt()).id, c.get("content").getAsString(), null);
                }
            }
            Properties p = new Properties();
            p.load(props);
            for (String k : new TreeSet<>(p.stringPropertyNames())) config.put(k, p.getProperty(k));
        } catch (IOException e) {
            throw new UncheckedIOException("stub server data files not readable in " + data, e);
        }
    }

    private Reader reader(String name) throws IOException {
        return new InputStreamReader(new FileInputStream(new File(data, name)), StandardCharsets.UTF_8);
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        boolean adConfig = "/adsdk/config".equals(ex.getRequestURI().getPath());
        if (adConfig) configRequests.incrementAndGet();
        Reply r;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> q = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), q);
            if (ctype.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), q);
            synchronized (this) {
                r = route(ex, ex.getRequestURI().getPath(), q, body, ctype);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (r.status == 404) log("404 " + ex.getRequestMethod() + " " + ex.getRequestURI());
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong()));
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        } finally {
            if (adConfig) configAnswers.incrementAndGet();
        }
    }

    private Reply route(HttpExchange ex, String path, Map<String, String> q, byte[] body, String ctype)
            throws IOException {
        Map<String, String> place = locations.get(ex.getRemoteAddress().getAddress().getHostAddress());
        switch (path) {
            case "/v1/user/login":
                return json(200, login(q));
            case "/sms/send":
                return json(200, sms(q));
            case "/cityjson":
                return new Reply(200, "text/html; charset=utf-8", ("var returnCitySN = " + gson.toJson(map(
                        "cip", ex.getRemoteAddress().getAddress().getHostAddress(),
                        "cid", place == null ? "00" : place.get("cid"),
                        "cname", place == null ? "未知" : place.get("cname"))) + ";").getBytes(StandardCharsets.UTF_8));
            case "/iplookup/iplookup.php":
                return json(200, place == null ? map("ret", -1)
                        : map("ret", 1, "country", "中国", "province", place.get("province"), "city", place.get("city")));
            case "/adsdk/config":
                return json(200, new LinkedHashMap<>(config));
            case "/adsdk/nova":
                return json(200, nova(q.get("position")));
            case "/adsdk/stat":
                stats.add(ex.getRequestURI().getRawQuery());
                return json(200, map("code", 0));
            case "/kv/serverinfo":
                return json(200, map("code", 0, "res", map("download_by_app_store", config.get("download_by_app_store"))));
            case "/":
                if ("POST".equals(ex.getRequestMethod())) return upload(body, ctype);
                return notFound();
            default:
                break;
        }
        if (path.startsWith("/images/")) {
            String name = path.substring("/images/".length());
            File f = new File(data, "images/" + name);
            return name.matches("[\\w.-]+") && f.isFile() ? file(Files.readAllBytes(f.toPath())) : notFound();
        }
        if (path.matches("/(maoyufanyi|files/nova)/[\\w.-]+\\.apk")) {
            return file(Files.readAllBytes(new File(data, "placeholder.apk").toPath()));
        }
        if (path.startsWith("/files/")) {
            Path f = files.get(path.substring("/files/".length()));
            return f == null ? notFound() : file(Files.readAllBytes(f));
        }
        try {
            Object res = api(path, q);
            return res == NONE ? notFound() : json(200, map("code", 0, "msg", "ok", "res", res));
        } catch (ApiError e) {
            return json(200, map("code", e.code, "msg", e.getMessage()));
        }
    }

    // ---------------------------------------------------------------- the API behind IApiService

    private Object api(String p, Map<String, String> q) {
        if (p.startsWith("/wallpaper/")) {
            return map("vertical", page(wallpapers, p.substring("/wallpaper/".length()), q,
                    "new".equals(q.get("order")) ? "atime" : null));
        }
        switch (p) {
            case "/user/info":
                return userJson(me(q), true);
            case "/user/byid": {
                User u = users.get(q.get("uid"));
                if (u == null) throw new ApiError(-10, "用户不存在");
                return userJson(u, false);
            }
            case "/user/modify": {
                User u = me(q);
                String nick = q.getOrDefault("nick", "").trim();
                if (nick.isEmpty()) throw new ApiError(1, "昵称不能为空");
                u.name = nick;
                u.sign = q.getOrDefault("sign", u.sign);
                u.sex = num(q.get("sex"), u.sex);
                return "ok";
            }
            case "/user/msg/num":
                return map("count", unseen(me(q)));
            case "/emoji/list":
                return map("data", page(emoji, q.get("keyword"), q, null));
            case "/avatar/list":
                return map("avatar", page(avatars, q.get("key"), q, null));
            case "/avatar/hot":
                return map("avatar", page(avatars, null, q, "new".equals(q.get("order")) ? "time" : "hot"));
            case "/dynamic/recommend": {
                List<Post> all = new ArrayList<>(posts.values());
                all.sort(Comparator.comparingInt((Post x) -> -(x.praisers.size() + commentsOf(x.id).size()))
                        .thenComparingLong(x -> -x.seq));
                return map("list", social(slice(all, q), viewer(q)), "count", all.size());
            }
            case "/dynamic/new":
                return social(slice(newest(null), q), viewer(q));
            case "/dynamic/user":
                if (!users.containsKey(q.get("uid"))) throw new ApiError(-10, "用户不存在");
                return social(slice(newest(q.getOrDefault("uid", "")), q), viewer(q));
            case "/dynamic/detail":
                return socialInfo(post(q.get("did")), viewer(q));
            case "/dynamic/post": {
                User u = me(q);
                String content = q.getOrDefault("content", "");
                if (content.trim().isEmpty()) throw new ApiError(1, "内容不能为空");
                List<String> imgs = new ArrayList<>();
                for (String k : q.getOrDefault("imgs", "").split(",")) if (!k.trim().isEmpty()) imgs.add("/files/" + k.trim());
                return newPost(u.id, content, imgs).id;
            }
            case "/dynamic/praise": {
                User u = me(q);
                Post post = post(q.get("did"));
                if ("1".equals(q.get("type"))) {
                    if (post.praisers.add(u.id)) notify(post.uid, u, true, post.id, "赞了你的动态");
                } else {
                    post.praisers.remove(u.id);
                }
                return map("like", post.praisers.size(), "isPraised", post.praisers.contains(u.id));
            }
            case "/dynamic/delete": {
                User u = me(q);
                Post post = post(q.get("did"));
                if (!post.uid.equals(u.id)) throw new ApiError(1, "只能删除自己的动态");
                posts.remove(post.id);
                comments.values().removeIf(c -> c.did.equals(post.id));
                return map();
            }
            case "/dynamic/report": {
                Post post = post(q.get("did"));
                Map<String, String> r = new LinkedHashMap<>();
                r.put("type", q.getOrDefault("type", ""));
                r.put("did", post.id);
                r.put("content", q.getOrDefault("content", ""));
                reports.add(r);
                log("report kept: " + r);
                return map();
            }
            case "/comment/post": {
                User u = me(q);
                Post post = post(q.get("did"));
                String content = q.getOrDefault("content", "");
                if (content.trim().isEmpty()) throw new ApiError(1, "内容不能为空");
                Comment parent = null;
                if (!q.getOrDefault("replyid", "").isEmpty()) {
                    parent = comments.get(q.get("replyid"));
                    if (parent == null || !parent.did.equals(post.id)) throw new ApiError(-10, "评论不存在");
                }
                Comment c = newComment(post.id, u.id, content, parent);
                notify(post.uid, u, false, post.id, content);
                return map("commentId", c.id);
            }
            case "/comment/list": {
                List<Comment> all = commentsOf(post(q.get("did")).id);
                Collections.reverse(all);
                List<Object> out = new ArrayList<>();
                for (Comment c : slice(all, q)) out.add(commentJson(c));
                return out;
            }
            case "/comment/delete": {
                User u = me(q);
                Comment c = comments.get(q.get("coid"));
                if (c == null) throw new ApiError(-10, "评论不存在");
                Post post = posts.get(c.did);
                if (!c.uid.equals(u.id) && (post == null || !post.uid.equals(u.id))) {
                    throw new ApiError(1, "只能删除自己的评论");
                }
                comments.remove(c.id);
                return map();
            }
            case "/msg/list": {
                User u = me(q);
                List<Object> out = new ArrayList<>();
                for (int i = msgs.size() - 1; i >= 0; i--) if (msgs.get(i).to.equals(u.id)) out.add(msgJson(msgs.get(i)));
                return map("list", out, "count", unseen(u));
            }
            case "/msg/clean": {
                User u = me(q);
                if ("read".equals(q.get("type"))) {
                    msgs.removeIf(m -> m.to.equals(u.id));
                } else if ("alert".equals(q.get("type"))) {
                    for (Msg m : msgs) if (m.to.equals(u.id)) m.seen = true;
                } else {
                    throw new ApiError(1, "未知的类型");
                }
                return map();
            }
            case "/upload/files/token": {
                User u = me(q);
                int n = num(q.get("count"), 0);
                if (n < 1 || n > 9) throw new ApiError(1, "图片数量应为1到9张");
                return grant(u, n, "dynamic", false);
            }
            case "/upload/avatar/token":
                return grant(me(q), 1, "avatar", true);
            default:
                return NONE;
        }
    }

    private User viewer(Map<String, String> q) {
        String uid = tokens.get(q.get("token"));
        return uid == null ? null : users.get(uid);
    }

    private User me(Map<String, String> q) {
        User u = viewer(q);
        if (u == null) throw new ApiError(-1, "登录已失效，请重新登录");
        return u;
    }

    private Post post(String did) {
        Post p = did == null ? null : posts.get(did);
        if (p == null) throw new ApiError(-10, "该条内容不存在");
        return p;
    }

    private Post newPost(String uid, String content, List<String> imgs) {
        Post p = new Post();
        p.seq = ++seq;
        p.id = "d" + p.seq;
        p.uid = uid;
        p.content = content;
        p.imgs = imgs;
        p.time = System.currentTimeMillis();
        posts.put(p.id, p);
        return p;
    }

    private Comment newComment(String did, String uid, String content, Comment parent) {
        Comment c = new Comment();
        c.seq = ++seq;
        c.id = "c" + c.seq;
        c.did = did;
        c.uid = uid;
        c.content = content;
        c.time = System.currentTimeMillis();
        if (parent != null) {
            c.replyId = parent.id;
            c.replyUid = parent.uid;
            c.replyContent = parent.content;
        }
        comments.put(c.id, c);
        return c;
    }

    private List<Comment> commentsOf(String did) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments.values()) if (c.did.equals(did)) out.add(c);
        return out;
    }

    /** Posts newest first, all or one user's. */
    private List<Post> newest(String uid) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) if (uid == null || p.uid.equals(uid)) out.add(p);
        out.sort(Comparator.comparingLong((Post p) -> -p.seq));
        return out;
    }

    private void notify(String to, User from, boolean praise, String did, String content) {
        if (to.equals(from.id)) return;
        Msg m = new Msg();
        m.to = to;
        m.from = from.id;
        m.praise = praise;
        m.did = did;
        m.content = content;
        m.time = System.currentTimeMillis();
        msgs.add(m);
    }

    private int unseen(User u) {
        int n = 0;
        for (Msg m : msgs) if (m.to.equals(u.id) && !m.seen) n++;
        return n;
    }

    private Map<String, Object> grant(User u, int n, String kind, boolean avatar) {
        Grant g = new Grant();
        g.uid = u.id;
        g.avatar = avatar;
        for (int i = 0; i < n; i++) g.keys.add(kind + "_" + u.id + "_" + (++seq) + ".jpg");
        // Qiniu's form: access key, signature, url-safe base64 of a put policy with scope and deadline
        String policy = gson.toJson(map("scope", "biansheng", "deadline", Instant.now().getEpochSecond() + 3600,
                "nonce", ++seq));
        // Qiniu signs the encoded put policy with HMAC-SHA1 under a secret key, but this stub's
        // signature is an unkeyed SHA-1 of the policy JSON, and the token is used only as a key
        // into grants.
        String token = "stub-ak:" + b64(sha1(policy.getBytes(StandardCharsets.UTF_8))) + ":"
                + b64(policy.getBytes(StandardCharsets.UTF_8));
        grants.put(token, g);
        return map("file_keys", g.keys, "token", token);
    }

    // ---------------------------------------------------------------- JSON of the app's data classes

    private String url(String ref) { return ref != null && ref.startsWith("/") ? base + ref : ref; }

    private Map<String, Object> userJson(User u, boolean self) {
        return map("userId", u.id, "userAvatar", url(u.avatar), "userSign", u.sign, "userName", u.name,
                "userWallPic", "", "userPhoneNum", self ? u.phone : "", "userSex", u.sex, "userBirth", "");
    }

    private List<Object> social(List<Post> list, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Post p : list) out.add(socialInfo(p, viewer));
        return out;
    }

    private Map<String, Object> socialInfo(Post p, User viewer) {
        List<String> imgs = new ArrayList<>();
        for (String i : p.imgs) imgs.add(url(i));
        int style = p.imgs.isEmpty() ? 0 : p.imgs.size() == 1 ? 2 : 1;
        return map("userInfo", userJson(users.get(p.uid), false),
                "dynamicInfo", map("dynamicId", p.id, "dynamicStyle", style, "content", p.content,
                        "timeMillis", p.time, "imageUrls", imgs,
                        "isPraised", viewer != null && p.praisers.contains(viewer.id)),
                "commentList", map("count", commentsOf(p.id).size()),
                "praiseList", map("count", p.praisers.size()));
    }

    private Map<String, Object> commentJson(Comment c) {
        User a = users.get(c.uid);
        Map<String, Object> parent = c.replyId == null ? null : map("userId", c.replyUid,
                "userName", users.get(c.replyUid).name, "commentId", c.replyId, "commentContent", c.replyContent);
        return map("commentId", c.id, "parentInfo", parent, "commentContent", c.content, "userName", a.name,
                "userId", a.id, "userAvatar", url(a.avatar), "timeMillis", c.time);
    }

    private Map<String, Object> msgJson(Msg m) {
        User from = users.get(m.from);
        return map("isPraise", m.praise, "userAvatar", url(from.avatar), "userName", from.name,
                "timeMillis", m.time, "content", m.content, "dynamicId", m.did);
    }

    /** Seed items whose tags hold any of the comma-separated keywords (all when none), sorted, paged. */
    private List<JsonObject> page(List<JsonObject> items, String keyword, Map<String, String> q, String newestBy) {
        Set<String> keys = new LinkedHashSet<>();
        for (String k : (keyword == null ? "" : keyword).split(",")) if (!k.trim().isEmpty()) keys.add(k.trim());
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : items) {
            boolean hit = keys.isEmpty();
            for (JsonElement t : o.getAsJsonArray("tags")) hit |= keys.contains(t.getAsString());
            if (hit) hits.add(o);
        }
        if (newestBy != null) hits.sort(Comparator.comparingLong((JsonObject o) -> -o.get(newestBy).getAsLong()));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : slice(hits, q)) out.add(item(o));
        return out;
    }

    /** A data-file item as the app reads it: without the server's own fields, "/" paths made full URLs. */
    private JsonObject item(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (Arrays.asList("tags", "hot", "time").contains(e.getKey())) continue;
            JsonElement v = e.getValue();
            r.add(e.getKey(), v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()
                    ? new JsonPrimitive(url(v.getAsString())) : v);
        }
        return r;
    }

    private List<JsonObject> nova(String position) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : nova) {
            if (position == null || position.isEmpty() || o.get("positions").getAsString().contains(position)) out.add(item(o));
        }
        out.sort(Comparator.comparingInt((JsonObject o) -> o.get("appRank").getAsInt()));
        return out;
    }

    private static <T> List<T> slice(List<T> all, Map<String, String> q) {
        int skip = Math.max(0, num(q.get("skip"), 0));
        int limit = Math.max(0, num(q.get("limit"), 20));
        int from = Math.min(skip, all.size());
        return new ArrayList<>(all.subList(from, (int) Math.min((long) from + limit, all.size())));
    }

    // ---------------------------------------------------------------- login, SMS, upload

    private Map<String, Object> sms(Map<String, String> q) {
        String phone = q.getOrDefault("phone", "").trim();
        if (!phone.matches("\\d{5,15}")) return map("code", 1, "msg", "手机号码格式错误");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        issued.put(phone, code);
        log("SMS code for +" + q.getOrDefault("zone", "86") + " " + phone + ": " + code);
        return map("code", 0);
    }

    private Map<String, Object> login(Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        User u;
        if ("tel".equals(type)) {
            String phone = q.getOrDefault("tel", "").trim();
            String code = q.get("code");
            if (code == null || !code.equals(codes.get(phone))) return map("code", 1, "msg", "验证码错误");
            codes.remove(phone);
            u = telUser(phone);
        } else if ("qq".equals(type) || "wx".equals(type)) {
            String openid = q.getOrDefault("openid", "");
            if (openid.isEmpty()) return map("code", 1, "msg", "缺少openid");
            u = byAccount(type + ":" + openid);
            if (u == null) {
                u = newUser(type + ":" + openid, q.getOrDefault("nick", "").isEmpty() ? "用户" + openid : q.get("nick"));
                u.avatar = q.getOrDefault("avatar", "");
                u.sex = num(q.get("sex"), -1);
            }
        } else {
            return map("code", 1, "msg", "不支持的登录方式");
        }
        return map("code", 0, "token", token(u), "nick", u.name);
    }

    private User telUser(String phone) {
        User u = byAccount("tel:" + phone);
        if (u == null) {
            u = newUser("tel:" + phone, "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            u.phone = phone;
        }
        return u;
    }

    private User byAccount(String account) {
        for (User u : users.values()) if (u.account.equals(account)) return u;
        return null;
    }

    private User newUser(String account, String name) {
        User u = new User();
        u.id = "u" + (++seq);
        u.account = account;
        u.name = name;
        users.put(u.id, u);
        return u;
    }

    private String token(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    /** Qiniu form upload: multipart with token, key and file; the key must be one the token was issued for. */
    private Reply upload(byte[] body, String ctype) throws IOException {
        Map<String, byte[]> parts = multipart(body, ctype);
        // Qiniu checks the token's signature and rejects it once its deadline has passed, but this
        // stub only looks the token up in grants, so a token stays valid until reset.
        Grant g = parts.containsKey("token") ? grants.get(new String(parts.get("token"), StandardCharsets.UTF_8)) : null;
        if (g == null) return json(401, map("error", "bad token"));
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "";
        byte[] file = parts.get("file");
        if (!g.keys.contains(key)) return json(403, map("error", "key doesn't match with scope"));
        if (file == null) return json(400, map("error", "file is empty"));
        Path f = uploads.resolve(key.replaceAll("[^\\w.-]", "_"));
        Files.write(f, file);
        files.put(key, f);
        if (g.avatar) users.get(g.uid).avatar = "/files/" + key;
        log("upload stored: " + key + " (" + file.length + " bytes)");
        // Qiniu returns its etag as the hash, which for small files puts a prefix byte before the
        // SHA-1, but this stub returns the bare url-safe base64 of the file's SHA-1.
        return json(200, map("key", key, "hash", b64(sha1(file))));
    }

    private static Map<String, byte[]> multipart(byte[] body, String ctype) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = ctype.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] delim = ("--" + ctype.substring(b + 9).split(";")[0].replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
            if (next < 0) break;
            Matcher m = PART_NAME.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int i = from; i <= a.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (a[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- small helpers

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply file(byte[] bytes) throws IOException {
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        return new Reply(200, type == null ? "application/octet-stream" : type, bytes);
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void form(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static byte[] sha1(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) { return Base64.getUrlEncoder().encodeToString(bytes); }

    private static void log(String s) { System.out.println("[stub-server] " + s); }
}
