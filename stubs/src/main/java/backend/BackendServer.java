/*
 * Stand-in for the app's own backend (the server behind net/api/Api.java), which is not part of this
 * tree. A small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver and Gson) that answers
 * every endpoint the app calls in the ResponseWrapper shape {code, msg, data} (code 200 is success),
 * computed from the request and an in-memory store seeded from backend/seed.json beside this file.
 * It serves its own placeholder files (img/..., apk/..., one clip for every video/...) and article pages (p/...), and the paths of the
 * operator's ad and promotion hosts (ads/getmsg.ashx, promotion/invite), so that a run setting can
 * route those hosts here. The text messages it "sends" (login codes) are printed and kept in lastSms.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer implements HttpHandler {
    private static final int OK = 200, REFUSED = 400, NO_USER = 401, NOT_FOUND = 404;
    private static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");

    /** A refused request: its code and message go back in the wrapper. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // Store records; their field names are the ones of seed.json.
    static class Media {
        int id;
        String name, description, avatar;
    }

    static class Post {
        int id, category_id, media_id, age, views;
        long timeline;
        String title, keywords, content, video_duration;
        @SerializedName("abstract")
        String abstractX;
        boolean has_video;
        List<String> images = new ArrayList<>();
    }

    static class User {
        int id, tomato, total_tomato, invite_user_id, city_id, sex;
        long signDay = -1;
        String phone, nickname, avatar, share_id, wx_open_id, birthday, description, city_name, create_time;
        boolean first_withdraw = true;
        Set<String> done = new HashSet<>();
    }

    static class Comment {
        int id, post_id, from_uid, comment_id, reply_id, likes, age;
        long timeline;
        String content;
        Set<Integer> likers = new HashSet<>();
    }

    static class Link {
        int id, user_id, ref, tomato;
        long timeline;
        String remark;

        Link(int id, int userId, int ref, int tomato, String remark) {
            this.id = id;
            this.user_id = userId;
            this.ref = ref;
            this.tomato = tomato;
            this.remark = remark;
            this.timeline = now();
        }
    }

    static class Banner {
        int id;
        String title, image, url;
    }

    static class Update {
        int id, version_code;
        boolean must_update;
        String version_name, description, apk_url, create_time;
    }

    static class Seed {
        Map<String, Integer> rewards;
        Map<String, String> pages;
        Update update;
        Banner redbag, promotion;
        List<Banner> ads;
        List<Media> media;
        List<User> users;
        List<Post> posts;
        List<Comment> comments;
    }

    /** One request: its path (relative to the api root or the host root) and its parameters. */
    static class Req {
        String path, scheme, host, ip, msg = "成功";
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();

        int i(String key, int def) {
            try {
                return Integer.parseInt(p.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        /** A stored relative path as a full URL of this server, as the client reached it. */
        String url(String rel) {
            return rel == null || rel.isEmpty() || rel.startsWith("http") ? rel : scheme + "://" + host + "/" + rel;
        }
    }

    private final Gson mGson = new Gson();
    private final Random mRandom = new Random();
    private final Seed mSeed;
    private final Map<Integer, Media> mMedia = new LinkedHashMap<>();
    private final Map<Integer, Post> mPosts = new LinkedHashMap<>();
    private final Map<Integer, User> mUsers = new LinkedHashMap<>();
    private final Map<Integer, Comment> mComments = new LinkedHashMap<>();
    private final List<Link> mFavorites = new ArrayList<>(), mFollows = new ArrayList<>(), mIncomes = new ArrayList<>();
    private final List<Map<String, Object>> mWithdrawals = new ArrayList<>(), mFeedback = new ArrayList<>();
    private final Map<String, String> mCodes = new HashMap<>(), mSms = new HashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private int mRecommendNext;
    private int mNextId = 10000, mAdTurn;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    private BackendServer() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        try {
            mSeed = mGson.fromJson(new InputStreamReader(in, UTF8), Seed.class);
        } finally {
            in.close();
        }
        long start = now();
        for (Media m : mSeed.media) mMedia.put(m.id, m);
        for (User u : mSeed.users) mUsers.put(u.id, u);
        for (Post p : mSeed.posts) {
            p.timeline = start - p.age * 60L;
            p.views = 100 + p.id % 97 * 13;
            mPosts.put(p.id, p);
        }
        for (Comment c : mSeed.comments) {
            c.timeline = start - c.age * 60L;
            mComments.put(c.id, c);
        }
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        backend.mServer.createContext("/", backend);
        backend.mExecutor = Executors.newCachedThreadPool();
        backend.mServer.setExecutor(backend.mExecutor);
        backend.mServer.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The last text message sent to this phone (the stand-in's SMS gateway), or null. */
    public synchronized String lastSms(String phone) {
        return mSms.get(phone);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Req r = read(exchange);
            if (r.path.startsWith("img/") || r.path.startsWith("apk/") || r.path.startsWith("video/")) {
                byte[] file = file(r.path.startsWith("video/") ? "video.mp4" : r.path);
                send(exchange, file == null ? NOT_FOUND : OK, r.path.startsWith("video/") ? "video/mp4" : r.path.endsWith(".png") ? "image/png"
                        : r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg",
                        file == null ? new byte[0] : file);
                return;
            }
            if (r.path.startsWith("p/")) {
                String page = page(r);
                send(exchange, page == null ? NOT_FOUND : OK, "text/html; charset=utf-8",
                        (page == null ? "not found" : page).getBytes(UTF8));
                return;
            }
            Map<String, Object> wrapper = new LinkedHashMap<>();
            try {
                Object data;
                synchronized (this) {
                    data = answer(r, user(r));
                }
                wrapper.put("code", OK);
                wrapper.put("msg", r.msg);
                wrapper.put("data", data);
            } catch (Fail fail) {
                wrapper.put("code", fail.code);
                wrapper.put("msg", fail.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                wrapper.put("code", 500);
                wrapper.put("msg", "服务器错误");
            }
            send(exchange, OK, "application/json; charset=utf-8", mGson.toJson(wrapper).getBytes(UTF8));
        } finally {
            exchange.close();
        }
    }

    /** The table of endpoints: each answer is the wrapper's data, or a Fail. */
    private Object answer(Req r, User u) throws Fail {
        switch (r.path) {
            // posts
            case "v2/recommend":
                return recommend(r);
            case "videos":
                return timeFeed(posts(-1, true), r);
            case "post/category":
                return timeFeed(posts(r.i("category_id", 0), null), r);
            case "media/posts": {
                List<Object> out = new ArrayList<>();
                for (Post p : page(newestFirst(postsOf(r.i("mid", 0))), r, 15)) out.add(post(p, r));
                return out;
            }
            case "search":
                return search(r);
            case "post/click":
                post(r).views++;
                return null;
            case "post/state": {
                Post p = post(r);
                return state(u != null && find(mFavorites, u, p.id) != null, u != null && find(mFollows, u, p.media_id) != null);
            }
            case "media/state":
                return state(false, u != null && find(mFollows, u, r.i("mid", 0)) != null);
            // account
            case "v2/send_code":
                return sendCode(r);
            case "user/login": {
                checkCode(r.s("phone"), r.s("code"));
                User found = byPhone(r.s("phone"));
                r.msg = "登录成功";
                return user(found != null ? found : register(r.s("phone"), null, r.s("invite_code")), r);
            }
            case "wx/login": {
                String openId = openId(r);
                User found = null;
                for (User each : mUsers.values()) if (openId.equals(each.wx_open_id)) found = each;
                r.msg = "登录成功";
                return user(found != null ? found : register(null, openId, r.s("invite_code")), r);
            }
            case "wx/bind": {
                need(u);
                String openId = openId(r);
                for (User each : mUsers.values())
                    if (openId.equals(each.wx_open_id) && each != u) throw new Fail(REFUSED, "该微信已绑定其他账号");
                u.wx_open_id = openId;
                r.msg = "绑定成功";
                return user(u, r);
            }
            case "user/bind_phone": {
                need(u);
                checkCode(r.s("phone"), r.s("code"));
                User other = byPhone(r.s("phone"));
                if (other != null && other != u) throw new Fail(REFUSED, "该手机号已绑定其他账号");
                u.phone = r.s("phone");
                r.msg = "绑定成功";
                return user(u, r);
            }
            case "user/update":
                need(u).sex = r.i("sex", u.sex);
                u.city_id = r.i("city_id", u.city_id);
                if (r.p.containsKey("birthday")) u.birthday = r.s("birthday");
                if (r.p.containsKey("description")) u.description = r.s("description");
                r.msg = "修改成功";
                return user(u, r);
            case "user/update_nickname":
                if (r.s("nickname").trim().isEmpty()) throw new Fail(REFUSED, "昵称不能为空");
                need(u).nickname = r.s("nickname").trim();
                r.msg = "修改成功";
                return user(u, r);
            case "user/update_avatar": {
                byte[] avatar = r.files.get("avatar");
                if (need(u) != null && (avatar == null || avatar.length == 0)) throw new Fail(REFUSED, "请选择头像图片");
                u.avatar = "img/upload/" + u.id + "-" + (++mNextId) + ".jpg";
                mUploads.put(u.avatar, avatar);
                return map("avatar", r.url(u.avatar));
            }
            case "user/sign_in":
                if (need(u).signDay == today()) throw new Fail(REFUSED, "今天已经签到过了");
                u.signDay = today();
                r.msg = "签到成功，获得" + reward(u, "sign_in", "每日签到") + "番茄";
                return null;
            // comments
            case "v2/post/comments": {
                List<Comment> all = comments(post(r).id, 0);
                return map("count", all.size(), "comments", comments(page(all, r, 10), u, r));
            }
            case "v2/post/replies": {
                List<Comment> all = comments(post(r).id, r.i("cid", 0));
                return map("count", all.size(), "comments", comments(page(all, r, 20), u, r));
            }
            case "v2/post/comment":
            case "v2/post/reply":
                return postComment(r, need(u));
            case "user/thumbs_up": {
                Comment c = mComments.get(r.i("cid", 0));
                if (c == null || c.post_id != post(r).id) throw new Fail(NOT_FOUND, "评论不存在");
                if (!c.likers.add(need(u).id)) throw new Fail(REFUSED, "您已经点过赞了");
                r.msg = "点赞成功";
                return null;
            }
            // collections and follows
            case "user/collect":
                return link(mFavorites, need(u), post(r).id, true, "已收藏", r);
            case "user/collect/cancel":
                return link(mFavorites, need(u), post(r).id, false, "已取消收藏", r);
            case "user/favorites": {
                List<Object> out = new ArrayList<>();
                for (Link f : page(mine(mFavorites, need(u)), r, 15))
                    out.add(map("id", f.id, "user_id", f.user_id, "post_id", f.ref,
                            "post", post(mPosts.get(f.ref), r), "collect_time", time(f.timeline)));
                return out;
            }
            case "user/follow":
                return link(mFollows, need(u), media(r).id, true, "关注成功", r);
            case "user/follow/cancel":
                return link(mFollows, need(u), media(r).id, false, "已取消关注", r);
            case "user/follows": {
                List<Object> out = new ArrayList<>();
                for (Link f : page(mine(mFollows, need(u)), r, 30)) {
                    Media m = mMedia.get(f.ref);
                    out.add(map("id", f.id, "user_id", f.user_id, "media_id", m.id, "create_time", time(f.timeline),
                            "media", map("id", m.id, "name", m.name, "description", m.description, "avatar", r.url(m.avatar))));
                }
                return out;
            }
            // rewards
            case "user/get_tomato":
                return map("tomato", need(u).tomato);
            case "task/info":
                return taskInfo(need(u));
            case "task/open_income_detail":
                if (need(u).done.add("open_income_detail")) r.msg = "获得" + reward(u, "open_income_detail", "查看收益明细") + "番茄";
                return null;
            case "user/income_details": {
                List<Object> out = new ArrayList<>();
                for (Link i : page(mine(mIncomes, need(u)), r, 30))
                    out.add(map("id", i.id, "user_id", i.user_id, "tomato", i.tomato, "remark", i.remark, "timeline", i.timeline));
                return map("tomato", u.tomato, "data", out);
            }
            case "user/invite_income": {
                List<User> invited = new ArrayList<>();
                need(u);
                for (User each : mUsers.values()) if (each.invite_user_id == u.id) invited.add(each);
                List<Object> out = new ArrayList<>();
                for (User each : page(invited, r, 30))
                    out.add(map("id", each.id, "user_id", u.id, "be_invited_user_id", each.id, "be_invited_user_nickname", each.nickname,
                            "be_invited_user_avatar", r.url(each.avatar), "tomato", mSeed.rewards.get("invite")));
                return out;
            }
            case "v2/user/add_view":
                return once(need(u), "view", post(r).id, "阅读奖励", r);
            case "v2/user/add_share":
                return once(need(u), "share", post(r).id, "分享奖励", r);
            case "user/ad_click":
                r.msg = "获得" + reward(need(u), "ad_click", "点击广告") + "番茄";
                return null;
            case "redbag": // the new-user red bag is offered to guests
                return u != null ? map() : banner(mSeed.redbag, r);
            case "wx/withdraw":
                return withdraw(r, need(u));
            case "user/get_order_withdraw": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> w : mWithdrawals)
                    if (w.get("user_id").equals(need(u).id) && (r.s("status").isEmpty() || r.s("status").equals(String.valueOf(w.get("status")))))
                        list.add(0, w);
                return page(list, r, 10);
            }
            case "user/get_order_withdraw_info": {
                int total = 0, checked = 0;
                for (Map<String, Object> w : mWithdrawals)
                    if (w.get("user_id").equals(need(u).id)) {
                        total += (Integer) w.get("tomato");
                        if (w.get("status").equals(1)) checked += (Integer) w.get("tomato");
                    }
                return map("total", total, "checkTotal", checked);
            }
            // others
            case "feedback":
                if (r.s("content").trim().isEmpty()) throw new Fail(REFUSED, "请输入反馈内容");
                mFeedback.add(map("uid", u != null ? u.id : r.i("uid", 0), "phone", r.s("phone"), "content", r.s("content"),
                        "platform", r.s("platform"), "version_name", r.s("version_name"), "model", r.s("model"), "time", time(now())));
                r.msg = "感谢您的反馈";
                return null;
            case "android/update": {
                Update up = mSeed.update;
                if (up.version_code <= r.i("version_code", 0)) {
                    r.msg = "已是最新版本";
                    return null;
                }
                return map("id", up.id, "version_code", up.version_code, "version_name", up.version_name, "description", up.description,
                        "must_update", up.must_update, "apk_url", r.url(up.apk_url), "create_time", up.create_time);
            }
            // the operator's ad and promotion hosts
            case "ads/getmsg.ashx": {
                List<Object> out = new ArrayList<>();
                for (int k = 0; k < Math.min(r.i("limit", 1), mSeed.ads.size()); k++)
                    out.add(banner(mSeed.ads.get(mAdTurn++ % mSeed.ads.size()), r));
                return out;
            }
            case "promotion/invite": {
                int friends = 0;
                for (User each : mUsers.values()) if (u != null && each.invite_user_id == u.id) friends++;
                Map<String, Object> out = banner(mSeed.promotion, r);
                out.put("friends", friends);
                return out;
            }
            default:
                throw new Fail(NOT_FOUND, "没有这个接口: " + r.path);
        }
    }

    // ---- posts

    /**
     * Recommendations go round all posts, newest first: the batch after the given timeline; without
     * one, the batch after the last one handed out.
     */
    private List<Object> recommend(Req r) {
        List<Post> ring = newestFirst(mPosts.values());
        int start = 0;
        long timeline = r.i("timeline", 0);
        while (timeline > 0 && start < ring.size() && ring.get(start).timeline >= timeline) start++;
        if (timeline == 0) start = mRecommendNext;
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < Math.min(r.i("size", 10), ring.size()); k++) out.add(post(ring.get((start + k) % ring.size()), r));
        mRecommendNext = (start + out.size()) % Math.max(1, ring.size());
        return out;
    }

    /**
     * Paging by time: up=1 gives the posts older than minTime; else the posts newer than maxTime
     * (all on the first call), or, when there are none, the newest again (shuffled when random=1).
     */
    private Map<String, Object> timeFeed(List<Post> pool, Req r) {
        long max = r.i("maxTime", 0), min = r.i("minTime", 0);
        int size = r.i("size", 12);
        List<Post> sorted = newestFirst(pool), out = new ArrayList<>();
        if (r.i("up", 0) == 1 && min > 0) {
            for (Post p : sorted) if (p.timeline < min) out.add(p);
        } else {
            for (Post p : sorted) if (p.timeline > max) out.add(p);
            if (out.isEmpty()) {
                out.addAll(sorted);
                if (r.i("random", 0) == 1) Collections.shuffle(out, mRandom);
            }
        }
        out = out.subList(0, Math.min(size, out.size()));
        List<Object> posts = new ArrayList<>();
        for (Post p : out) {
            max = Math.max(max, p.timeline);
            min = min == 0 ? p.timeline : Math.min(min, p.timeline);
            posts.add(post(p, r));
        }
        return map("maxTime", max, "minTime", min, "posts", posts);
    }

    private Object search(Req r) throws Fail {
        String keyword = r.s("keyword").trim();
        if (keyword.isEmpty()) throw new Fail(REFUSED, "请输入搜索内容");
        List<Post> found = new ArrayList<>();
        for (Post p : newestFirst(mPosts.values()))
            if ((p.title + " " + p.keywords + " " + p.abstractX).contains(keyword)) found.add(p);
        List<Object> out = new ArrayList<>();
        for (Post p : page(found, r, 10)) out.add(post(p, r));
        return map("posts", out);
    }

    /** Posts of a category (or all for -1), of one kind when video is not null. */
    private List<Post> posts(int category, Boolean video) {
        List<Post> out = new ArrayList<>();
        for (Post p : mPosts.values())
            if ((category == -1 || p.category_id == category) && (video == null || p.has_video == video)) out.add(p);
        return out;
    }

    private List<Post> postsOf(int mediaId) {
        List<Post> out = new ArrayList<>();
        for (Post p : mPosts.values()) if (p.media_id == mediaId) out.add(p);
        return out;
    }

    private Post post(Req r) throws Fail {
        Post p = mPosts.get(r.i("pid", 0));
        if (p == null) throw new Fail(NOT_FOUND, "文章不存在");
        return p;
    }

    private Media media(Req r) throws Fail {
        Media m = mMedia.get(r.i("mid", 0));
        if (m == null) throw new Fail(NOT_FOUND, "作者不存在");
        return m;
    }

    /** A post as PostsBean reads it. Video covers are full URLs; article pictures are relative to the image root. */
    private Map<String, Object> post(Post p, Req r) {
        Media m = mMedia.get(p.media_id);
        List<String> images = new ArrayList<>();
        for (String image : p.images) images.add(p.has_video ? r.url(image) : image);
        return map("id", p.id, "title", p.title, "abstract", p.abstractX, "keywords", p.keywords,
                "content", p.content != null ? p.content : p.abstractX, "category_id", p.category_id,
                "media_id", m.id, "media_name", m.name, "media_avatar", r.url(m.avatar), "media_desc", m.description,
                "has_video", p.has_video, "video_path", p.has_video ? r.url("video/" + p.id + ".mp4") : "",
                "video_duration", p.video_duration, "images", images, "views", p.views,
                "comment_count", comments(p.id, 0).size(), "timeline", p.timeline, "create_time", time(p.timeline),
                "url", r.url("p/index.html?pid=" + p.id));
    }

    private static Map<String, Object> state(boolean collected, boolean followed) {
        return map("isCollected", collected, "isFollowed", followed);
    }

    // ---- comments

    /** Top-level comments of a post (root 0), or the replies under one comment; newest first. */
    private List<Comment> comments(int postId, int root) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : mComments.values()) if (c.post_id == postId && c.comment_id == root) out.add(0, c);
        return out;
    }

    private List<Object> comments(List<Comment> list, User me, Req r) {
        List<Object> out = new ArrayList<>();
        for (Comment c : list) out.add(comment(c, me, r));
        return out;
    }

    private Map<String, Object> comment(Comment c, User me, Req r) {
        User from = mUsers.get(c.from_uid);
        Comment to = c.comment_id == 0 ? null : mComments.get(c.reply_id);
        User toUser = to == null ? null : mUsers.get(to.from_uid);
        return map("id", c.id, "post_id", c.post_id, "from_uid", c.from_uid, "from_user_nickname", from.nickname,
                "from_user_avatar", r.url(from.avatar), "content", c.content, "create_time", time(c.timeline),
                "likes", c.likes + c.likers.size(), "thumbs_up", me != null && c.likers.contains(me.id),
                "reply_count", comments(c.post_id, c.id).size(), "comment_id", c.comment_id, "reply_id", c.reply_id,
                "reply_type", to != null && to.comment_id != 0 ? 1 : 0, "to_uid", toUser == null ? 0 : toUser.id,
                "to_user_nickname", toUser == null ? "" : toUser.nickname, "to_user_avatar", toUser == null ? "" : r.url(toUser.avatar));
    }

    /** A comment on a post, or a reply to a comment or to a reply (then kept under that reply's comment). */
    private Object postComment(Req r, User u) throws Fail {
        Post p = post(r);
        if (r.s("content").trim().isEmpty()) throw new Fail(REFUSED, "请输入内容");
        Comment c = new Comment();
        if (r.path.equals("v2/post/reply")) {
            Comment to = mComments.get(r.i("reply_id", r.i("comment_id", 0)));
            if (to == null || to.post_id != p.id) throw new Fail(NOT_FOUND, "评论不存在");
            c.reply_id = to.id;
            c.comment_id = to.comment_id != 0 ? to.comment_id : to.id;
        }
        c.id = ++mNextId;
        c.post_id = p.id;
        c.from_uid = u.id;
        c.content = r.s("content");
        c.timeline = now();
        mComments.put(c.id, c);
        r.msg = "评论成功";
        return comment(c, u, r);
    }

    // ---- account

    private Object sendCode(Req r) throws Fail {
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(REFUSED, "请输入正确的手机号码");
        String code = String.format(Locale.ROOT, "%04d", mRandom.nextInt(10000));
        mCodes.put(phone, code);
        mSms.put(phone, "【番茄看点】您的验证码是" + code + "，请勿告诉他人。");
        System.out.println("[backend] SMS to " + phone + ": " + mSms.get(phone));
        r.msg = "验证码已发送";
        return null;
    }

    private void checkCode(String phone, String code) throws Fail {
        if (code.isEmpty() || !code.equals(mCodes.get(phone))) throw new Fail(REFUSED, "验证码错误");
        mCodes.remove(phone);
    }

    private String openId(Req r) throws Fail {
        if (r.s("code").isEmpty()) throw new Fail(REFUSED, "微信授权失败");
        return "wx-" + r.s("code");
    }

    private User byPhone(String phone) {
        for (User u : mUsers.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    /** A new account: a session id that is also its invitation code, the new-user reward, and the inviter's reward. */
    private User register(String phone, String openId, String inviteCode) {
        User u = new User();
        u.id = ++mNextId;
        u.phone = phone;
        u.wx_open_id = openId;
        u.share_id = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ROOT);
        u.nickname = phone != null ? "番茄用户" + phone.substring(7) : "微信用户" + u.id;
        u.avatar = "img/avatar.png";
        u.create_time = time(now());
        mUsers.put(u.id, u);
        reward(u, "register", "新用户红包");
        for (User inviter : mUsers.values())
            if (inviter != u && inviter.share_id.equalsIgnoreCase(inviteCode)) {
                u.invite_user_id = inviter.id;
                reward(inviter, "invite", "邀请好友 " + u.nickname);
            }
        return u;
    }

    private User user(Req r) {
        User u = mUsers.get(r.i("uid", 0));
        return u != null && u.share_id.equals(r.s("sid")) ? u : null;
    }

    private static User need(User u) throws Fail {
        if (u == null) throw new Fail(NO_USER, "请先登录");
        return u;
    }

    /** A user as UserInfoDetail reads it. */
    private Map<String, Object> user(User u, Req r) {
        return map("id", u.id, "nickname", u.nickname, "avatar", r.url(u.avatar), "phone", u.phone, "share_id", u.share_id,
                "tomato", u.tomato, "total_tomato", u.total_tomato, "follow_count", mine(mFollows, u).size(),
                "favorite_count", mine(mFavorites, u).size(), "invite_user_id", u.invite_user_id, "sex", u.sex,
                "birthday", u.birthday, "city_id", u.city_id, "city_name", u.city_name, "description", u.description,
                "create_time", u.create_time, "wx_open_id", u.wx_open_id, "first_withdraw", u.first_withdraw,
                "phone_is_bind", u.phone != null, "wx_is_bind", u.wx_open_id != null, "ali_is_bind", false);
    }

    // ---- collections, follows, rewards

    private static Link find(List<Link> links, User u, int ref) {
        for (Link l : links) if (l.user_id == u.id && l.ref == ref) return l;
        return null;
    }

    private static List<Link> mine(List<Link> links, User u) {
        List<Link> out = new ArrayList<>();
        for (Link l : links) if (l.user_id == u.id) out.add(0, l);
        return out;
    }

    private Object link(List<Link> links, User u, int ref, boolean on, String msg, Req r) {
        Link l = find(links, u, ref);
        if (on && l == null) links.add(new Link(++mNextId, u.id, ref, 0, null));
        if (!on && l != null) links.remove(l);
        r.msg = msg;
        return null;
    }

    private int reward(User u, String kind, String remark) {
        int tomato = mSeed.rewards.get(kind);
        u.tomato += tomato;
        u.total_tomato += tomato;
        mIncomes.add(new Link(++mNextId, u.id, 0, tomato, remark));
        return tomato;
    }

    /** A reward given once per post (reading, sharing). */
    private Object once(User u, String kind, int pid, String remark, Req r) throws Fail {
        if (!u.done.add(kind + ":" + pid)) throw new Fail(REFUSED, "该奖励已领取");
        r.msg = remark + " +" + reward(u, kind, remark) + "番茄";
        return null;
    }

    private Object taskInfo(User u) {
        int views = 0, shares = 0, liked = 0;
        for (String d : u.done) {
            if (d.startsWith("view:")) views++;
            if (d.startsWith("share:")) shares++;
        }
        for (Comment c : mComments.values()) if (c.from_uid == u.id) liked += c.likers.size();
        return map("check_in", u.signDay == today() ? 1 : 0, "view_count", views, "share_count", shares,
                "be_thumbs_up_count", liked, "tomato", u.tomato);
    }

    /** A withdrawal of amount yuan costs amount × 1000 tomatoes and waits for review (status 0). */
    private Object withdraw(Req r, User u) throws Fail {
        int amount = r.i("amount", 0);
        if (amount <= 0) throw new Fail(REFUSED, "请选择提现金额");
        if (r.s("re_user_name").trim().isEmpty()) throw new Fail(REFUSED, "请输入真实姓名");
        if (u.phone == null) throw new Fail(REFUSED, "请先绑定手机号");
        if (u.wx_open_id == null) throw new Fail(REFUSED, "请先绑定微信");
        if (amount < 10 && !u.first_withdraw) throw new Fail(REFUSED, "1元提现仅限首次");
        if (u.tomato < amount * 1000) throw new Fail(REFUSED, "番茄不足");
        u.tomato -= amount * 1000;
        u.first_withdraw = false;
        mIncomes.add(new Link(++mNextId, u.id, 0, -amount * 1000, "提现" + amount + "元"));
        mWithdrawals.add(map("id", mNextId, "user_id", u.id, "tomato", amount * 1000, "re_user_name", r.s("re_user_name"),
                "openid", u.wx_open_id, "status", 0, "user_status", 0, "remark", "审核中", "create_time", time(now()),
                "check_time", "", "check_admin_id", 0, "spbill_create_ip", r.ip));
        r.msg = "提现申请已提交，请等待审核";
        return user(u, r);
    }

    private Map<String, Object> banner(Banner b, Req r) {
        return map("id", b.id, "title", b.title, "image", b.image, "url", r.url(b.url));
    }

    // ---- files and pages

    /** A shipped placeholder (images, the release package) or an uploaded avatar. */
    private byte[] file(String path) throws IOException {
        synchronized (this) {
            if (mUploads.containsKey(path)) return mUploads.get(path);
        }
        InputStream in = path.contains("..") ? null : BackendServer.class.getResourceAsStream("/backend/" + path);
        return in == null ? null : readAll(in);
    }

    private synchronized String page(Req r) {
        String title = mSeed.pages.get(r.path), body = "";
        Post p = mPosts.get(r.i("pid", 0));
        if (r.path.equals("p/index.html") && p != null) {
            title = p.title;
            body = "<p>" + mMedia.get(p.media_id).name + " · " + time(p.timeline) + "</p><p>"
                    + (p.content != null ? p.content : p.abstractX) + "</p>";
        }
        return title == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    // ---- helpers

    private static Req read(HttpExchange exchange) throws IOException {
        Req r = new Req();
        String path = exchange.getRequestURI().getPath();
        r.path = (path.startsWith("/api/") ? path.substring(5) : path).replaceAll("^/+", "");
        r.scheme = exchange instanceof HttpsExchange ? "https" : "http";
        r.host = exchange.getRequestHeaders().getFirst("Host");
        r.ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        form(exchange.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String text = new String(body, LATIN1), boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split), value = part.substring(split + 4, part.length() - 2);
                String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) r.files.put(name, value.getBytes(LATIN1));
                else if (!r.p.containsKey(name)) r.p.put(name, new String(value.getBytes(LATIN1), UTF8));
            }
        } else {
            form(new String(body, UTF8), r.p);
        }
        return r;
    }

    private static void form(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!into.containsKey(key)) into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static <T> List<T> page(List<T> all, Req r, int defaultSize) {
        int size = Math.max(1, r.i("size", defaultSize)), from = (Math.max(1, r.i("page", 1)) - 1) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    private static List<Post> newestFirst(Collection<Post> posts) {
        List<Post> out = new ArrayList<>(posts);
        Collections.sort(out, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return a.timeline != b.timeline ? Long.compare(b.timeline, a.timeline) : b.id - a.id;
            }
        });
        return out;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long today() {
        return (now() + 8 * 3600) / 86400;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
