/*
 * Answers each request from the in-memory Data: the constructor maps every path to a handler, and
 * answer() dispatches on the path, with /place/ and /news/ pages as HTML strings. Helpers such as
 * caller, existingUser and requirePlace throw Refusal, and answer() turns it into a
 * {"result":"failed"} envelope. Handlers change the shared lists directly, so the three tables
 * (routes, uploads, Twitter tokens) and the data are reached only through the synchronized
 * methods. A Twitter sign-in works only after rememberTwitterToken has stored its access token.
 */
package stubs.server;

import stubs.server.Data.Category;
import stubs.server.Data.Comment;
import stubs.server.Data.Favourite;
import stubs.server.Data.Friendship;
import stubs.server.Data.Magazine;
import stubs.server.Data.MagazineItem;
import stubs.server.Data.Menu;
import stubs.server.Data.News;
import stubs.server.Data.Photo;
import stubs.server.Data.Place;
import stubs.server.Data.Province;
import stubs.server.Data.Rating;
import stubs.server.Data.Station;
import stubs.server.Data.Sub;
import stubs.server.Data.SubSub;
import stubs.server.Data.Timeline;
import stubs.server.Data.User;
import stubs.server.StandInServer.Geo;
import stubs.server.StandInServer.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The app's API (hosts api.tourguide.example, api.tripguide.example, api.service.example and
 * api.sample-portal.example): every path of id.welmevio.ulinapi.apis, answered from {@link Data}
 * with the JSON field names the DAOs read. Writes change the data in memory.
 */
final class Api {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final ZoneId ZONE = ZoneId.of("Asia/Makassar");

    private final Data data;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> twitterTokens = new HashMap<>();

    /** A refusal: answered as {"result":"failed","message":...}. */
    private static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message, null, false, false);
        }
    }

    Api(Data data) {
        this.data = data;
        // users and accounts
        routes.put("/user/login.if", this::login);
        routes.put("/user/login-3rdparty.if", this::loginThirdParty);
        routes.put("/user/register.if", this::register);
        routes.put("/user/info.if", r -> userView(existingUser(r.param("user_id")), "Profile of user " + r.param("user_id"), null));
        routes.put("/user/forgot-password.if", r -> mailTo(r, "A link to reset your password was sent to %s"));
        routes.put("/user/change-email.if", r -> mailTo(r, "A link to change your email address was sent to %s"));
        routes.put("/user/email-activation.if", this::emailActivation);
        routes.put("/user/change-password.if", this::changePassword);
        routes.put("/user/change-info.if", this::changeInfo);
        routes.put("/user/change-photo.if", this::changePhoto);
        // friends
        routes.put("/user/friend-list.if", this::friendList);
        routes.put("/user/search-people.if", this::searchPeople);
        routes.put("/user/add-friend.if", this::addFriend);
        routes.put("/user/delete-friend.if", this::deleteFriend);
        routes.put("/user/accept-friendrequest.if", r -> setFriendship(r, "pending", "accepted"));
        routes.put("/user/block-friend.if", r -> setFriendship(r, null, "blocked"));
        // timeline
        routes.put("/user/timeline-list.if", this::timelineList);
        routes.put("/user/user-newsfeed.if", this::newsfeed);
        routes.put("/user/add-timeline.if", this::addTimeline);
        // places
        routes.put("/content/province.if", r -> list(map(data.provinces, this::provinceView)));
        routes.put("/content/categories.if", this::categories);
        routes.put("/content/mainmenu.if", this::mainMenu);
        routes.put("/content/objects.if", r -> places(r, false));
        routes.put("/content/search-objects.if", r -> places(r, true));
        routes.put("/content/near-objects.if", this::nearPlaces);
        routes.put("/content/random-objects.if", this::randomPlaces);
        routes.put("/content/favourites.if", this::favouriteList);
        routes.put("/content/recommended-page.if", this::recommended);
        routes.put("/content/schedule.if", this::schedule);
        routes.put("/content/input-poi.if", this::inputPoi);
        routes.put("/user/favourites.if", this::favourite);
        routes.put("/user/rate.if", this::rate);
        routes.put("/user/counter.if", this::counter);
        routes.put("/user/share-poi.if", this::sharePoi);
        routes.put("/user/share-report.if", this::report);
        // photos
        routes.put("/content/galleries-object.if", r -> photos(r, false));
        routes.put("/user/coverbyuser-list.if", r -> photos(r, true));
        routes.put("/user/add-coverbyuser.if", this::addCover);
        // comments
        routes.put("/content/comments.if", this::commentList);
        routes.put("/user/comments.if", r -> addComment(r, r.param("type"), r.param("type_id"), r.param("message"), "user_id"));
        routes.put("/user/add-magazine-comment.if", r -> addComment(r, "magazine", r.param("magazine_id"), r.param("content"), "user"));
        // other content
        routes.put("/content/news.if", this::news);
        routes.put("/content/search-news.if", this::searchNews);
        routes.put("/content/magazine.if", r -> list(map(magazinesNewestFirst().subList(0, Math.min(1, data.magazines.size())), this::magazineView)));
        routes.put("/content/magazine-full.if", r -> list(map(magazinesNewestFirst(), this::magazineView)));
        routes.put("/content/tour.if", r -> list(map(data.tours, this::tourView)));
        routes.put("/content/weather.if", this::weather);
        routes.put("/content/country.if", r -> list(data.countries));
        routes.put("/content/ads.if", this::ads);
    }

    /** The answer for a request: a JSON tree, an HTML page (a String), or null for an unknown path. */
    synchronized Object answer(Req r) {
        try {
            if (r.path.startsWith("/place/")) {
                return placePage(place(r.path.substring(7)));
            }
            if (r.path.startsWith("/news/")) {
                return newsPage(r.path.substring(6));
            }
            Function<Req, Object> route = routes.get(r.path);
            return route == null ? null : route.apply(r);
        } catch (Refusal e) {
            return fail(e.getMessage());
        }
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    // ------------------------------------------------------------------ envelopes and helpers

    private static Map<String, Object> ok(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "success");
        m.put("message", message);
        return m;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "failed");
        m.put("message", message);
        return m;
    }

    private static Map<String, Object> list(List<?> items) {
        Map<String, Object> m = ok(items.isEmpty() ? "No data" : items.size() + " item(s)");
        m.put("num_data", String.valueOf(items.size()));
        m.put("data", items);
        return m;
    }

    /** The page'th slice of limit items (page counts from 1). */
    private static <T> List<T> page(List<T> all, Req r, int defaultLimit) {
        int limit = r.intParam("limit", defaultLimit);
        int page = r.intParam("page", 1);
        if (limit <= 0) {
            limit = defaultLimit;
        }
        if (page < 1) {
            page = 1;
        }
        long from = (long) (page - 1) * limit;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + limit)));
    }

    private static <T, R> List<R> map(List<T> items, Function<T, R> f) {
        return items.stream().map(f).collect(Collectors.toList());
    }

    private static <T> T first(List<T> items, Predicate<T> p) {
        for (T t : items) {
            if (p.test(t)) {
                return t;
            }
        }
        return null;
    }

    private static String nextId(List<String> ids) {
        long max = 0;
        for (String id : ids) {
            try {
                max = Math.max(max, Long.parseLong(id));
            } catch (NumberFormatException ignored) {
                // not a number: does not count
            }
        }
        return String.valueOf(max + 1);
    }

    private static String now() {
        return LocalDateTime.now(ZONE).format(TIME);
    }

    private static boolean contains(String text, String word) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(word);
    }

    private static Double number(String s) {
        try {
            double d = Double.parseDouble(s);
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** {original, thumbs, resize} image URLs of a stored or generated image, with an optional caption. */
    private static Map<String, Object> cover(String name, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (message != null) {
            m.put("message", message);
        }
        m.put("original", StandInServer.imageUrl(name, null));
        m.put("thumbs", StandInServer.imageUrl(name, "thumbs"));
        m.put("resize", StandInServer.imageUrl(name, "resize"));
        return m;
    }

    private String storeUpload(byte[] bytes) {
        String name = "upload-" + (uploads.size() + 1);
        uploads.put(name, bytes);
        return name;
    }

    private static byte[] requireFile(Req r, String field) {
        byte[] bytes = r.files.get(field);
        if (bytes == null || bytes.length == 0) {
            throw new Refusal("No image was uploaded (field " + field + ")");
        }
        return bytes;
    }

    // ------------------------------------------------------------------ users

    private User user(String id) {
        return id == null ? null : first(data.users, u -> u.user_id.equals(id));
    }

    private User existingUser(String id) {
        User u = user(id);
        if (u == null) {
            throw new Refusal(id == null ? "No user given" : "No user with id " + id);
        }
        return u;
    }

    /** The user named by the idKey parameter; a token, when one is sent, must be one issued to that user. */
    private User caller(Req r, String idKey) {
        User u = user(r.param(idKey));
        if (u == null) {
            throw new Refusal("Please log in first");
        }
        String token = r.param("token");
        if (token != null && !u.tokens.contains(token)) {
            throw new Refusal("Your session has expired, please log in again");
        }
        return u;
    }

    /** A user by user name or email address, ignoring case. */
    private User byLogin(String login) {
        return login == null ? null : first(data.users,
                u -> u.user_name.equalsIgnoreCase(login) || (u.email != null && u.email.equalsIgnoreCase(login)));
    }

    private static String photoName(User u) {
        return u.photo != null ? u.photo : "user-" + u.user_name;
    }

    private List<User> friendsOf(User u) {
        List<User> out = new ArrayList<>();
        for (Friendship f : data.friendships) {
            if ("accepted".equals(f.status) && (f.user.equals(u.user_id) || f.to_user.equals(u.user_id))) {
                User other = user(f.user.equals(u.user_id) ? f.to_user : f.user);
                if (other != null) {
                    out.add(other);
                }
            }
        }
        return out;
    }

    /** The UserDao shape; the token only goes to whoever just signed in. */
    private Map<String, Object> userView(User u, String message, String token) {
        Map<String, Object> m = ok(message);
        m.put("token", token);
        m.put("user_id", u.user_id);
        m.put("user_name", u.user_name);
        m.put("first_name", u.first_name);
        m.put("last_name", u.last_name);
        m.put("email", u.email);
        m.put("phone", u.phone);
        m.put("birthday", u.birthday);
        m.put("gender", u.gender);
        m.put("city", u.city);
        m.put("country", u.country);
        m.put("photo_path", StandInServer.imageUrl(photoName(u), null));
        m.put("cover_path", StandInServer.imageUrl(u.cover != null ? u.cover : "usercover-" + u.user_name, null));
        m.put("total_friend", String.valueOf(friendsOf(u).size()));
        m.put("total_timeline_friend", String.valueOf(feedOf(u).size()));
        m.put("active", u.active ? "1" : "0");
        return m;
    }

    private Map<String, Object> signIn(User u, String message) {
        String token = UUID.randomUUID().toString().replace("-", "");
        u.tokens.add(token);
        return userView(u, message, token);
    }

    private Object login(Req r) {
        User u = byLogin(r.param("user_name"));
        String password = r.params.get("password");
        if (u == null || password == null || !password.equals(u.password)) {
            return fail("Wrong user name or password");
        }
        return signIn(u, "Welcome, " + u.displayName());
    }

    private Object loginThirdParty(Req r) {
        String provider = r.param("3rdparty_provider");
        String token = r.param("3rdparty_token");
        if (token == null) {
            return fail("No " + provider + " token was sent");
        }
        if ("facebook".equals(provider)) {
            User u = first(data.users, x -> token.equals(x.facebook_token));
            return u != null ? signIn(u, "Welcome, " + u.displayName())
                    : fail("This Facebook account is not linked to an account yet. Register now?");
        }
        if ("twitter".equals(provider)) {
            String twitterId = twitterTokens.get(token);
            if (twitterId == null) {
                return fail("This Twitter sign-in could not be verified. Register now?");
            }
            User u = first(data.users, x -> twitterId.equals(x.twitter_id));
            Data.TwitterAccount acc = first(data.twitter_accounts, a -> a.twitter_id.equals(twitterId));
            return u != null ? signIn(u, "Welcome, " + u.displayName())
                    : fail("Twitter account @" + (acc == null ? twitterId : acc.account)
                    + " is not linked to an account yet. Register now?");
        }
        return fail("Unknown sign-in provider " + provider);
    }

    private Object register(Req r) {
        String name = r.param("user_name"), email = r.param("email"), password = r.params.get("password");
        if (name == null || email == null || password == null || password.isEmpty()) {
            return fail("User name, email and password are required");
        }
        if (!name.matches("[A-Za-z0-9._]{3,30}")) {
            return fail("A user name has 3 to 30 letters, digits, dots or underscores");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Invalid email address " + email);
        }
        if (password.length() < 6) {
            return fail("A password has at least 6 characters");
        }
        if (byLogin(name) != null) {
            return fail("The user name " + name + " is already taken");
        }
        if (byLogin(email) != null) {
            return fail("The email address " + email + " is already registered");
        }
        User u = new User();
        u.user_id = nextId(map(data.users, x -> x.user_id));
        u.user_name = name;
        u.email = email;
        u.password = password;
        data.users.add(u);
        return signIn(u, "Welcome, " + name + ". An activation link was sent to " + email);
    }

    private Object mailTo(Req r, String message) {
        User u = byLogin(r.param("user_login"));
        if (u == null) {
            return fail("No account with the user name or email " + r.param("user_login"));
        }
        return ok(String.format(message, u.email));
    }

    private Object emailActivation(Req r) {
        User u = byLogin(r.param("user_login"));
        if (u == null) {
            return fail("No account with the user name or email " + r.param("user_login"));
        }
        return u.active ? fail("The account " + u.user_name + " is already activated")
                : ok("An activation link was sent to " + u.email);
    }

    private Object changePassword(Req r) {
        User u = caller(r, "user_id");
        String current = r.params.get("current_password"), next = r.params.get("new_password");
        if (current == null || !current.equals(u.password)) {
            return fail("The current password is wrong");
        }
        if (next == null || next.length() < 6) {
            return fail("A password has at least 6 characters");
        }
        u.password = next;
        return ok("Your password was changed");
    }

    private Object changeInfo(Req r) {
        User u = caller(r, "user_id");
        String birthday = null;
        if (r.param("birth_year") != null) {
            try {
                birthday = LocalDate.of(r.intParam("birth_year", -1), r.intParam("birth_month", -1),
                        r.intParam("birth_date", -1)).toString();
            } catch (RuntimeException e) {
                return fail("Invalid birth date");
            }
        }
        u.first_name = r.param("first_name");
        u.last_name = r.params.get("last_name"); // as sent: the app sends " " to clear it
        u.birthday = birthday != null ? birthday : u.birthday;
        u.gender = r.param("gender") != null ? r.param("gender") : u.gender;
        u.phone = r.param("phone") != null ? r.param("phone") : u.phone;
        u.city = r.param("city") != null ? r.param("city") : u.city;
        u.country = r.param("country") != null ? r.param("country") : u.country;
        return ok("Your profile was updated");
    }

    private Object changePhoto(Req r) {
        User u = caller(r, "user_id");
        if (r.files.containsKey("cover")) {
            u.cover = storeUpload(requireFile(r, "cover"));
            return ok("Your cover was updated");
        }
        u.photo = storeUpload(requireFile(r, "file_upload"));
        return ok("Your photo was updated");
    }

    // ------------------------------------------------------------------ friends

    private Friendship friendship(String a, String b) {
        return first(data.friendships, f -> (f.user.equals(a) && f.to_user.equals(b)) || (f.user.equals(b) && f.to_user.equals(a)));
    }

    private Map<String, Object> friendView(User other, Friendship f, String status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("friend_id", other.user_id);
        m.put("friendship_id", f == null ? null : f.friendship_id);
        m.put("status_friendship", status);
        m.put("name", other.displayName());
        m.put("photo_path", cover(photoName(other), null));
        return m;
    }

    /** Accepted friends; the rows carry no status, which the app reads as "remove". */
    private Object friendList(Req r) {
        User u = existingUser(r.param("user_id"));
        List<Object> rows = map(friendsOf(u), o -> friendView(o, friendship(u.user_id, o.user_id), null));
        return list(page(rows, r, 10));
    }

    /** Other users whose name or email holds the query; status "true" for friends, else "false". */
    private Object searchPeople(Req r) {
        User u = existingUser(r.param("user_id"));
        String q = r.param("query") == null ? "" : r.param("query").toLowerCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        for (User o : data.users) {
            Friendship f = friendship(u.user_id, o.user_id);
            if (o == u || (f != null && "blocked".equals(f.status))) {
                continue;
            }
            if (contains(o.user_name, q) || contains(o.displayName(), q) || contains(o.email, q)) {
                rows.add(friendView(o, f, f != null && "accepted".equals(f.status) ? "true" : "false"));
            }
        }
        return list(page(rows, r, 20));
    }

    private Object addFriend(Req r) {
        User u = caller(r, "user");
        User o = existingUser(r.param("to_user"));
        if (o == u) {
            return fail("You cannot add yourself");
        }
        Friendship f = friendship(u.user_id, o.user_id);
        if (f == null) {
            f = new Friendship();
            f.friendship_id = nextId(map(data.friendships, x -> x.friendship_id));
            f.user = u.user_id;
            f.to_user = o.user_id;
            f.status = "pending";
            data.friendships.add(f);
            return ok("A friend request was sent to " + o.displayName());
        }
        switch (f.status) {
            case "accepted":
                return fail("You and " + o.displayName() + " are already friends");
            case "blocked":
                return fail("You cannot add " + o.displayName());
            default:
                if (f.user.equals(u.user_id)) {
                    return fail("A friend request to " + o.displayName() + " is already waiting");
                }
                f.status = "accepted";
                return ok("You and " + o.displayName() + " are now friends");
        }
    }

    private Object deleteFriend(Req r) {
        User u = caller(r, "user");
        User o = existingUser(r.param("to_user"));
        Friendship f = friendship(u.user_id, o.user_id);
        if (f == null || "blocked".equals(f.status)) {
            return fail("You and " + o.displayName() + " are not friends");
        }
        data.friendships.remove(f);
        return ok(("accepted".equals(f.status) ? "You and " + o.displayName() + " are no longer friends"
                : "The friend request with " + o.displayName() + " was withdrawn"));
    }

    /** Moves a friendship (in state from, or any state when from is null) to state to. */
    private Object setFriendship(Req r, String from, String to) {
        String id = r.param("friendship_id");
        Friendship f = id == null ? null : first(data.friendships, x -> x.friendship_id.equals(id));
        if (f == null) {
            return fail("No friendship with id " + id);
        }
        if (to.equals(f.status) || (from != null && !from.equals(f.status))) {
            return fail("The friendship " + id + " is " + f.status);
        }
        f.status = to;
        String names = existingUser(f.user).displayName() + " and " + existingUser(f.to_user).displayName();
        return ok("accepted".equals(to) ? names + " are now friends" : "The friendship of " + names + " is blocked");
    }

    // ------------------------------------------------------------------ timeline

    /** The one item shape read as TimeLineDao and as NotificationDao. */
    private Map<String, Object> timelineView(Timeline t) {
        User u = user(t.user_id);
        Place p = place(t.object_id);
        boolean checkin = "5".equals(t.type);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("type", t.type);
        m.put("message", checkin ? "Checkin" : (t.message_status == null ? "Shared a moment" : t.message_status));
        m.put("message_status", t.message_status);
        m.put("create_time", t.create_time);
        m.put("user_id", t.user_id);
        m.put("name", u == null ? null : u.displayName());
        m.put("first_name", u == null ? null : u.first_name);
        m.put("last_name", u == null ? null : u.last_name);
        m.put("photo", u == null ? null : cover(photoName(u), null));
        m.put("object_id", t.object_id);
        m.put("title", p == null ? null : p.title);
        m.put("object_title", p == null ? null : p.title);
        m.put("address", p == null ? null : p.address);
        m.put("cover_path", p == null ? null : cover(placeCover(p), null));
        m.put("count_favourite", p == null ? "0" : String.valueOf(favouriteCount(p)));
        m.put("data_comment", p == null ? new ArrayList<>() : latestReviews(p, 3));
        return m;
    }

    private List<Timeline> timelineNewestFirst(Predicate<Timeline> p) {
        List<Timeline> out = data.timeline.stream().filter(p).collect(Collectors.toList());
        out.sort(Comparator.comparing((Timeline t) -> t.create_time).thenComparingLong(t -> Long.parseLong(t.id)).reversed());
        return out;
    }

    /** What the user's friends did. */
    private List<Timeline> feedOf(User u) {
        List<String> ids = map(friendsOf(u), f -> f.user_id);
        return timelineNewestFirst(t -> ids.contains(t.user_id));
    }

    private Object timelineList(Req r) {
        String id = r.param("user_id");
        if (id != null) {
            existingUser(id);
        }
        return list(map(page(timelineNewestFirst(t -> id == null || t.user_id.equals(id)), r, 50), this::timelineView));
    }

    private Object newsfeed(Req r) {
        return list(map(page(feedOf(existingUser(r.param("user_id"))), r, 50), this::timelineView));
    }

    private Object addTimeline(Req r) {
        User u = caller(r, "user_id");
        Place p = requirePlace(r.param("object_id"));
        String type = r.param("type");
        if (!"4".equals(type) && !"5".equals(type)) {
            return fail("Unknown timeline type " + type);
        }
        Timeline t = new Timeline();
        t.id = nextId(map(data.timeline, x -> x.id));
        t.user_id = u.user_id;
        t.object_id = p.object_id;
        t.type = type;
        t.message_status = r.param("message_status");
        t.create_time = now();
        data.timeline.add(t);
        return ok("5".equals(type) ? "You checked in at " + p.title : "Your moment at " + p.title + " was shared");
    }

    // ------------------------------------------------------------------ places

    private Place place(String id) {
        return id == null ? null : first(data.objects, p -> p.object_id.equals(id));
    }

    private Place requirePlace(String id) {
        Place p = place(id);
        if (p == null) {
            throw new Refusal(id == null ? "No place given" : "No place with id " + id);
        }
        return p;
    }

    private static String placeCover(Place p) {
        return p.cover != null ? p.cover : "place-" + p.object_id;
    }

    private int favouriteCount(Place p) {
        return (int) data.favourites.stream().filter(f -> f.object_id.equals(p.object_id)).count();
    }

    private List<Comment> commentsOf(String type, String typeId) {
        List<Comment> out = data.comments.stream()
                .filter(c -> c.type.equals(type) && c.type_id.equals(typeId)).collect(Collectors.toList());
        out.sort(Comparator.comparing((Comment c) -> c.timelog).reversed());
        return out;
    }

    private List<Object> latestReviews(Place p, int max) {
        List<Comment> all = commentsOf("review", p.object_id);
        return map(all.subList(0, Math.min(max, all.size())), this::commentView);
    }

    private String categoryName(String id) {
        Category c = id == null ? null : first(data.categories, x -> x.category_id.equals(id));
        return c == null ? null : c.name;
    }

    private Menu menu(String id) {
        return id == null ? null : first(data.menus, m -> m.mainmenu_id.equals(id));
    }

    private Sub sub(String id) {
        for (Menu m : data.menus) {
            Sub s = first(m.sub, x -> x.submenu_id.equals(id));
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    private SubSub subSub(String id) {
        for (Menu m : data.menus) {
            for (Sub s : m.sub) {
                SubSub ss = first(s.subsub, x -> x.subsubmenu_id.equals(id));
                if (ss != null) {
                    return ss;
                }
            }
        }
        return null;
    }

    /** The ObjectDao shape, seen by userId (favourite and own rating) from point from (may be null). */
    private Map<String, Object> placeView(Place p, String userId, double[] from) {
        Rating own = userId == null ? null : first(data.ratings, x -> x.user_id.equals(userId) && x.object_id.equals(p.object_id));
        boolean fav = userId != null && first(data.favourites, f -> f.user_id.equals(userId) && f.object_id.equals(p.object_id)) != null;
        Double lat = number(p.latitude), lng = number(p.longitude);
        int reviews = commentsOf("review", p.object_id).size();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("object_id", p.object_id);
        m.put("category_id", p.category_id);
        m.put("category_name", categoryName(p.category_id));
        m.put("mainmenu_id", p.mainmenu_id);
        m.put("mainmenu_name", menu(p.mainmenu_id) == null ? null : menu(p.mainmenu_id).title);
        m.put("submenu_id", p.submenu_id);
        m.put("submenu_name", sub(p.submenu_id) == null ? null : sub(p.submenu_id).title);
        m.put("subsubmenu_id", p.subsubmenu_id);
        m.put("subsubmenu_name", subSub(p.subsubmenu_id) == null ? null : subSub(p.subsubmenu_id).title);
        m.put("province_id", p.province_id);
        m.put("latitude", p.latitude);
        m.put("longitude", p.longitude);
        m.put("distance", from == null || lat == null || lng == null ? null : Geo.distanceText(Geo.metres(from[0], from[1], lat, lng)));
        m.put("title", p.title);
        m.put("address", p.address == null ? "" : p.address);
        m.put("phone", p.phone == null ? "" : p.phone);
        m.put("email", p.email);
        m.put("website", p.website);
        m.put("opening", p.opening);
        m.put("content_id", p.content_id == null ? "" : p.content_id);
        m.put("content_en", p.content_en == null ? "" : p.content_en);
        m.put("review_id", p.review_id);
        m.put("review_en", p.review_en);
        m.put("user_favourite", String.valueOf(fav));
        m.put("user_rating", own == null ? "0" : String.valueOf(own.point));
        m.put("count_favourite", String.valueOf(favouriteCount(p)));
        m.put("count_rating", String.format(Locale.US, "%.1f", averageRating(p)));
        m.put("count_hit", p.count_hit);
        m.put("share_facebook", String.valueOf(p.share_facebook));
        m.put("share_twitter", String.valueOf(p.share_twitter));
        m.put("sponsored", p.sponsored);
        m.put("url_link", "http://" + StandInServer.IMAGE_HOST + "/place/" + p.object_id);
        m.put("cover_path", cover(placeCover(p), p.title));
        m.put("total_review", String.valueOf(reviews));
        m.put("total_comment", String.valueOf(reviews));
        m.put("total_photos", String.valueOf(data.photos.stream().filter(x -> x.object_id.equals(p.object_id)).count()));
        m.put("data_comment", latestReviews(p, 3));
        return m;
    }

    private static double[] point(Req r) {
        Double lat = number(r.param("latitude")), lng = number(r.param("longitude"));
        return lat == null || lng == null ? null : new double[]{lat, lng};
    }

    private static double distance(Place p, double[] from) {
        Double lat = number(p.latitude), lng = number(p.longitude);
        return lat == null || lng == null ? Double.MAX_VALUE : Geo.metres(from[0], from[1], lat, lng);
    }

    /** Places matching the province, category and menu parameters that are sent. */
    private List<Place> filtered(Req r) {
        return data.objects.stream()
                .filter(p -> matches(r, "province_id", p.province_id) && matches(r, "category_id", p.category_id)
                        && matches(r, "mainmenu_id", p.mainmenu_id) && matches(r, "submenu_id", p.submenu_id)
                        && matches(r, "subsubmenu_id", p.subsubmenu_id))
                .collect(Collectors.toList());
    }

    private static boolean matches(Req r, String param, String value) {
        return r.param(param) == null || r.param(param).equals(value);
    }

    private double averageRating(Place p) {
        return data.ratings.stream().filter(x -> x.object_id.equals(p.object_id)).mapToInt(x -> x.point).average().orElse(0);
    }

    private Object placeList(List<Place> places, Req r, int defaultLimit, double[] from) {
        String userId = r.param("user_id");
        return list(map(page(places, r, defaultLimit), p -> placeView(p, userId, from)));
    }

    /** objects.if (by id, or by province, category and menus) and search-objects.if (plus keyword). */
    private Object places(Req r, boolean search) {
        double[] from = point(r);
        String id = r.param("object_id");
        if (id != null && !search) {
            return placeList(List.of(requirePlace(id)), r, 1, from);
        }
        List<Place> found = filtered(r);
        String keyword = r.param("keyword");
        if (search && keyword != null) {
            for (String word : keyword.toLowerCase(Locale.ROOT).split("\\s+")) {
                found.removeIf(p -> !(contains(p.title, word) || contains(p.address, word) || contains(p.content_en, word)
                        || contains(p.content_id, word) || contains(categoryName(p.category_id), word)
                        || (menu(p.mainmenu_id) != null && contains(menu(p.mainmenu_id).title, word))
                        || (sub(p.submenu_id) != null && contains(sub(p.submenu_id).title, word))
                        || (subSub(p.subsubmenu_id) != null && contains(subSub(p.subsubmenu_id).title, word))));
            }
        }
        Comparator<Place> order = Comparator.comparingInt((Place p) -> -p.sponsored);
        order = from != null ? order.thenComparingDouble(p -> distance(p, from)) : order.thenComparing(p -> p.title);
        found.sort(order);
        return placeList(found, r, 10, from);
    }

    private Object nearPlaces(Req r) {
        double[] from = point(r);
        if (from == null) {
            return fail("Your position is unknown");
        }
        List<Place> found = filtered(r);
        found.sort(Comparator.comparingDouble(p -> distance(p, from)));
        return placeList(found, r, 50, from);
    }

    /** A shuffle that stays the same for one province and user, so its pages do not overlap. */
    private Object randomPlaces(Req r) {
        List<Place> found = filtered(r);
        found.sort(Comparator.comparing(p -> p.object_id));
        Collections.shuffle(found, new Random(Objects.hash(r.param("province_id"), r.param("user_id"))));
        return placeList(found, r, 10, point(r));
    }

    private Object favouriteList(Req r) {
        User u = user(r.param("user_id"));
        if (u == null) {
            return fail("Please log in to see your favourites");
        }
        String province = r.param("province_id");
        List<Place> found = new ArrayList<>();
        for (int i = data.favourites.size() - 1; i >= 0; i--) {
            Favourite f = data.favourites.get(i);
            Place p = place(f.object_id);
            if (f.user_id.equals(u.user_id) && p != null && (province == null || province.equals(p.province_id))) {
                found.add(p);
            }
        }
        return placeList(found, r, 100, point(r));
    }

    private Object favourite(Req r) {
        User u = caller(r, "user_id");
        Place p = requirePlace(r.param("object_id"));
        Favourite f = first(data.favourites, x -> x.user_id.equals(u.user_id) && x.object_id.equals(p.object_id));
        if ("add".equals(r.param("action"))) {
            if (f != null) {
                return fail(p.title + " is already in your favourites");
            }
            f = new Favourite();
            f.user_id = u.user_id;
            f.object_id = p.object_id;
            data.favourites.add(f);
            return ok(p.title + " was added to your favourites");
        }
        if ("delete".equals(r.param("action"))) {
            if (f == null) {
                return fail(p.title + " is not in your favourites");
            }
            data.favourites.remove(f);
            return ok(p.title + " was removed from your favourites");
        }
        return fail("Unknown action " + r.param("action"));
    }

    private Object rate(Req r) {
        User u = caller(r, "user_id");
        Place p = requirePlace(r.param("object_id"));
        int point = r.intParam("point", 0);
        if (point < 1 || point > 5) {
            return fail("A rating is 1 to 5 stars");
        }
        Rating own = first(data.ratings, x -> x.user_id.equals(u.user_id) && x.object_id.equals(p.object_id));
        if (own == null) {
            own = new Rating();
            own.user_id = u.user_id;
            own.object_id = p.object_id;
            data.ratings.add(own);
        }
        own.point = point;
        return ok(String.format(Locale.US, "You rated %s %d star(s); its rating is now %.1f", p.title, point, averageRating(p)));
    }

    private Object counter(Req r) {
        Place p = requirePlace(r.param("object_id"));
        String type = r.param("type");
        if ("hit".equals(type)) {
            return ok(p.title + " was seen " + (++p.count_hit) + " times");
        }
        if ("facebook".equals(type)) {
            return ok(p.title + " was shared on Facebook " + (++p.share_facebook) + " times");
        }
        if ("twitter".equals(type)) {
            return ok(p.title + " was shared on Twitter " + (++p.share_twitter) + " times");
        }
        return fail("Unknown counter " + type);
    }

    private Object sharePoi(Req r) {
        User u = caller(r, "user_id");
        Place p = requirePlace(r.param("object_id"));
        String email = r.param("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Invalid email address " + (email == null ? "" : email));
        }
        Data.Share s = new Data.Share();
        s.user_id = u.user_id;
        s.object_id = p.object_id;
        s.email = email;
        s.time = now();
        data.shares.add(s);
        return ok(p.title + " was sent to " + email);
    }

    private Object report(Req r) {
        User u = caller(r, "user_id");
        Place p = requirePlace(r.param("object_id"));
        String what = Map.of("1", "location", "2", "address", "3", "phone number").get(String.valueOf(r.param("type")));
        if (what == null) {
            return fail("Unknown report type " + r.param("type"));
        }
        Data.Report rep = new Data.Report();
        rep.user_id = u.user_id;
        rep.object_id = p.object_id;
        rep.type = r.param("type");
        rep.description = r.param("description");
        rep.time = now();
        data.reports.add(rep);
        return ok("Thank you, your report on the " + what + " of " + p.title + " was received");
    }

    private Object inputPoi(Req r) {
        User u = caller(r, "user_id");
        String title = r.param("title");
        Province prov = first(data.provinces, x -> x.cd_province.equals(r.param("province_id")));
        Double lat = number(r.param("latitude")), lng = number(r.param("longitude"));
        if (title == null) {
            return fail("A place needs a name");
        }
        if (prov == null) {
            return fail("Unknown region " + r.param("province_id"));
        }
        if (categoryName(r.param("category_id")) == null) {
            return fail("Unknown category " + r.param("category_id"));
        }
        if (lat == null || lng == null) {
            return fail("The position of the place is unknown");
        }
        Place p = new Place();
        p.object_id = nextId(map(data.objects, x -> x.object_id));
        p.province_id = prov.cd_province;
        p.category_id = r.param("category_id");
        p.user_id = u.user_id;
        p.title = title;
        p.address = r.param("address");
        p.phone = r.param("phone");
        p.latitude = String.valueOf(lat);
        p.longitude = String.valueOf(lng);
        p.review_id = r.param("review_id");
        p.review_en = r.param("review_en");
        p.content_id = r.param("content_id");
        p.content_en = r.param("content_en");
        String open = r.param("time_open"), closed = r.param("time_closed");
        p.opening = open == null && closed == null ? null : (open == null ? "" : open) + " - " + (closed == null ? "" : closed);
        if (r.files.get("cover") != null && r.files.get("cover").length > 0) {
            p.cover = storeUpload(r.files.get("cover"));
        }
        data.objects.add(p);
        return ok(title + " was added to " + prov.nm_province);
    }

    private Object schedule(Req r) {
        List<Data.ScheduleEntry> entries = new ArrayList<>(data.schedule);
        entries.removeIf(e -> place(e.object_id) == null);
        entries.sort(Comparator.comparing(e -> e.time));
        String userId = r.param("user_id");
        return list(map(page(entries, r, 10), e -> {
            Map<String, Object> m = placeView(place(e.object_id), userId, null);
            m.put("opening", e.time);
            return m;
        }));
    }

    /** Every category's best rated places, or the user's favourites by category. */
    private Object recommended(Req r) {
        String userId = r.param("user_id");
        User u = userId == null ? null : existingUser(userId);
        List<Object> groups = new ArrayList<>();
        for (Category c : data.categories) {
            List<Place> ps = data.objects.stream().filter(p -> c.category_id.equals(p.category_id))
                    .filter(p -> u == null || first(data.favourites, f -> f.user_id.equals(u.user_id) && f.object_id.equals(p.object_id)) != null)
                    .sorted(Comparator.comparingDouble((Place p) -> -averageRating(p)).thenComparingInt(p -> -p.count_hit))
                    .limit(5).collect(Collectors.toList());
            if (!ps.isEmpty()) {
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("title", c.name);
                g.put("icon_path", StandInServer.imageUrl("category-" + c.category_id, "thumbs"));
                g.put("objects", map(ps, p -> placeView(p, userId, null)));
                groups.add(g);
            }
        }
        Map<String, Object> m = ok(groups.isEmpty() ? "No data" : groups.size() + " categories");
        m.put("num_category", String.valueOf(groups.size()));
        m.put("list_category", groups);
        return m;
    }

    private Object placePage(Place p) {
        if (p == null) {
            throw new Refusal("No such place");
        }
        return "<html><head><title>" + p.title + "</title></head><body><h1>" + p.title + "</h1><p>" + p.address
                + "</p><p>" + p.content_en + "</p><img src=\"" + StandInServer.imageUrl(placeCover(p), null) + "\"></body></html>";
    }

    // ------------------------------------------------------------------ provinces, categories, menus

    private Map<String, Object> provinceView(Province p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cd_province", p.cd_province);
        m.put("nm_province", p.nm_province);
        m.put("path_image", StandInServer.imageUrl("province-" + p.cd_province, null));
        m.put("latitude", p.latitude);
        m.put("longitude", p.longitude);
        m.put("west", p.west);
        m.put("east", p.east);
        m.put("north", p.north);
        m.put("south", p.south);
        return m;
    }

    private Object categories(Req r) {
        String id = r.param("category_id");
        List<Category> cs = data.categories.stream().filter(c -> id == null || c.category_id.equals(id)).collect(Collectors.toList());
        if (cs.isEmpty()) {
            return fail("No category with id " + id);
        }
        return list(map(cs, c -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("category_id", c.category_id);
            m.put("name", c.name);
            m.put("cover", StandInServer.imageUrl("category-" + c.category_id, "thumbs"));
            return m;
        }));
    }

    private Object mainMenu(Req r) {
        String id = r.param("category_id");
        if (categoryName(id) == null) {
            return fail("No category with id " + id);
        }
        List<Object> main = new ArrayList<>();
        for (Menu mm : data.menus) {
            if (!mm.category_id.equals(id)) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("mainmenu_id", mm.mainmenu_id);
            m.put("title", mm.title);
            m.put("description", mm.description);
            m.put("cover_path", StandInServer.imageUrl("menu-" + mm.mainmenu_id, "resize"));
            m.put("num_sub", mm.sub.size());
            m.put("sub", map(mm.sub, s -> {
                Map<String, Object> sm = new LinkedHashMap<>();
                sm.put("submenu_id", s.submenu_id);
                sm.put("title", s.title);
                sm.put("num_subsub", s.subsub.size());
                sm.put("subsub", map(s.subsub, ss -> Map.of("subsubmenu_id", ss.subsubmenu_id, "title", ss.title)));
                return sm;
            }));
            main.add(m);
        }
        Map<String, Object> m = ok(main.size() + " menu(s)");
        m.put("num_data", String.valueOf(main.size()));
        m.put("main", main);
        return m;
    }

    // ------------------------------------------------------------------ photos

    private Map<String, Object> photoView(Photo ph) {
        User u = user(ph.user_id);
        Map<String, Object> img = cover(ph.image != null ? ph.image : "photo-" + ph.gallery_id, ph.description == null ? "" : ph.description);
        List<Comment> cs = commentsOf("gallery", ph.gallery_id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gallery_id", ph.gallery_id);
        m.put("id", ph.gallery_id);
        m.put("object_id", ph.object_id);
        m.put("username", u == null ? null : u.user_name);
        m.put("first_name", u == null ? null : u.first_name != null ? u.first_name : u.user_name);
        m.put("last_name", u == null || u.last_name == null ? "" : u.last_name);
        m.put("count_like", String.valueOf(ph.likes));
        m.put("count_comment", String.valueOf(cs.size()));
        m.put("photo_path", img);
        m.put("cover", img);
        m.put("data_comment", map(cs, this::commentView));
        return m;
    }

    /** galleries-object: every photo of the place; coverbyuser-list: the ones users sent. */
    private Object photos(Req r, boolean byUsers) {
        Place p = requirePlace(r.param("object_id"));
        List<Photo> ps = data.photos.stream()
                .filter(x -> x.object_id.equals(p.object_id) && (!byUsers || "cover".equals(x.kind)))
                .sorted(Comparator.comparing((Photo x) -> x.time).reversed()).collect(Collectors.toList());
        return list(map(page(ps, r, 10), this::photoView));
    }

    private Object addCover(Req r) {
        User u = caller(r, "user_id");
        Place p = requirePlace(r.param("object_id"));
        Photo ph = new Photo();
        ph.gallery_id = nextId(map(data.photos, x -> x.gallery_id));
        ph.object_id = p.object_id;
        ph.user_id = u.user_id;
        ph.kind = "cover";
        ph.image = storeUpload(requireFile(r, "cover"));
        ph.description = "Photo of " + p.title + " by " + u.displayName();
        ph.time = now();
        data.photos.add(ph);
        return ok("Your photo of " + p.title + " was added");
    }

    // ------------------------------------------------------------------ comments

    private Map<String, Object> commentView(Comment c) {
        User u = user(c.user_id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comment_id", c.comment_id);
        m.put("user_id", c.user_id);
        m.put("name", u == null ? "?" : u.displayName());
        m.put("photo_path", u == null ? null : cover(photoName(u), null));
        m.put("message", c.message);
        m.put("bahasa", c.message);
        m.put("timelog", c.timelog);
        return m;
    }

    private static String commentType(String type) {
        if (!List.of("review", "gallery", "news", "magazine").contains(String.valueOf(type))) {
            throw new Refusal("Unknown comment type " + type);
        }
        return type;
    }

    /** Whether a comment target of this type exists: a place, photo, news item or magazine (issue, article or page). */
    private boolean targetExists(String type, String id) {
        switch (commentType(type)) {
            case "review":
                return place(id) != null;
            case "gallery":
                return first(data.photos, x -> x.gallery_id.equals(id)) != null;
            case "news":
                return first(data.news, x -> x.news_id.equals(id)) != null;
            case "magazine":
                for (Magazine mg : data.magazines) {
                    if (mg.id.equals(id)) {
                        return true;
                    }
                    for (MagazineItem it : mg.items) {
                        if (it.id.equals(id) || first(it.pages, pg -> pg.id.equals(id)) != null) {
                            return true;
                        }
                    }
                }
                return false;
            default:
                return false;
        }
    }

    private Object commentList(Req r) {
        return list(map(commentsOf(commentType(r.param("type")), String.valueOf(r.param("type_id"))), this::commentView));
    }

    private Object addComment(Req r, String type, String typeId, String message, String userKey) {
        User u = caller(r, userKey);
        if (typeId == null || !targetExists(type, typeId)) {
            return fail("Nothing to comment on: " + type + " " + typeId);
        }
        if (message == null || message.trim().isEmpty()) {
            return fail("The comment is empty");
        }
        Comment c = new Comment();
        c.comment_id = nextId(map(data.comments, x -> x.comment_id));
        c.type = type;
        c.type_id = typeId;
        c.user_id = u.user_id;
        c.message = message.trim();
        c.timelog = now();
        data.comments.add(c);
        return ok("Your comment was posted");
    }

    // ------------------------------------------------------------------ news, magazines, tours

    private Map<String, Object> newsView(News n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("news_id", n.news_id);
        m.put("title", n.title);
        m.put("description", n.description);
        m.put("content", n.content);
        m.put("time_entry", n.time_entry);
        m.put("cover_path", cover("news-" + n.news_id, n.title));
        m.put("url_link", "http://" + StandInServer.IMAGE_HOST + "/news/" + n.news_id);
        m.put("total_comment", String.valueOf(commentsOf("news", n.news_id).size()));
        return m;
    }

    private List<News> newsNewestFirst() {
        List<News> all = new ArrayList<>(data.news);
        all.sort(Comparator.comparing((News n) -> n.time_entry).reversed());
        return all;
    }

    private Object news(Req r) {
        String id = r.param("news_id");
        if (id != null) {
            News n = first(data.news, x -> x.news_id.equals(id));
            return n == null ? fail("No news with id " + id) : list(List.of(newsView(n)));
        }
        return list(map(page(newsNewestFirst(), r, 10), this::newsView));
    }

    private Object searchNews(Req r) {
        String keyword = r.param("keyword");
        List<News> found = newsNewestFirst();
        if (keyword != null) {
            for (String word : keyword.toLowerCase(Locale.ROOT).split("\\s+")) {
                found.removeIf(n -> !(contains(n.title, word) || contains(n.description, word) || contains(n.content, word)));
            }
        }
        return list(map(page(found, r, 20), this::newsView));
    }

    private Object newsPage(String id) {
        News n = first(data.news, x -> x.news_id.equals(id));
        if (n == null) {
            throw new Refusal("No news with id " + id);
        }
        return "<html><head><title>" + n.title + "</title></head><body><h1>" + n.title + "</h1>" + n.content + "</body></html>";
    }

    private List<Magazine> magazinesNewestFirst() {
        List<Magazine> all = new ArrayList<>(data.magazines);
        all.sort(Comparator.comparing((Magazine m) -> m.create_date).reversed());
        return all;
    }

    private Map<String, Object> magazineView(Magazine mg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", mg.id);
        m.put("title", mg.title);
        m.put("create_date", mg.create_date);
        m.put("cover", cover("magazine-" + mg.id, mg.title));
        m.put("magazine_data", map(mg.items, it -> {
            Map<String, Object> im = new LinkedHashMap<>();
            im.put("id", it.id);
            im.put("title", it.title);
            im.put("cover", cover("magazine-" + it.id, it.title));
            im.put("item_data", map(it.pages, pg -> Map.of("id", pg.id, "title", pg.title, "cover", cover("magazine-" + pg.id, pg.title))));
            return im;
        }));
        return m;
    }

    private Map<String, Object> tourView(Data.Tour t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tours_id", t.tours_id);
        m.put("title", t.title);
        m.put("address", t.address);
        m.put("latitude", t.latitude);
        m.put("longitude", t.longitude);
        m.put("phone", t.phone);
        m.put("content_id", t.content_id);
        m.put("content_en", t.content_en);
        m.put("review_id", t.review_id);
        m.put("review_en", t.review_en);
        m.put("photo", cover("tour-" + t.tours_id, t.title));
        m.put("tag", t.tag);
        m.put("quota", t.quota);
        return m;
    }

    // ------------------------------------------------------------------ weather, ads

    /** The station of the data nearest to the point, in the shape of a weather service's "find" answer. */
    private Object weather(Req r) {
        double[] at = point(r);
        Map<String, Object> m = new LinkedHashMap<>();
        if (at == null || Math.abs(at[0]) > 90 || Math.abs(at[1]) > 180 || data.weather_stations.isEmpty()) {
            m.put("cod", "400");
            m.put("message", "bad request");
            return m;
        }
        Station s = Collections.min(data.weather_stations,
                Comparator.comparingDouble(x -> Geo.metres(at[0], at[1], x.latitude, x.longitude)));
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("id", s.id);
        w.put("name", s.name);
        w.put("coord", Map.of("lat", s.latitude, "lon", s.longitude));
        w.put("main", Map.of("temp", s.temp, "humidity", s.humidity, "pressure", s.pressure));
        w.put("weather", List.of(Map.of("main", s.sky, "description", s.description)));
        w.put("distance", Geo.distanceText(Geo.metres(at[0], at[1], s.latitude, s.longitude)));
        m.put("cod", "200");
        m.put("message", "accurate");
        m.put("count", "1");
        m.put("list", List.of(w));
        return m;
    }

    /** Banner image URLs, all or of one category. */
    private Object ads(Req r) {
        String category = r.param("category_id");
        if (category != null && categoryName(category) == null) {
            return fail("No category with id " + category);
        }
        return list(data.ads.stream().filter(a -> category == null || category.equals(a.category_id))
                .map(a -> StandInServer.imageUrl("banner-" + a.ads_id, null)).collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------ Twitter accounts (for the OAuth stand-in)

    synchronized List<Data.TwitterAccount> twitterAccounts() {
        return new ArrayList<>(data.twitter_accounts);
    }

    /** The named demo account, or by default the first one linked to a user. */
    synchronized Data.TwitterAccount twitterAccount(String name) {
        Data.TwitterAccount a = name == null ? null : first(data.twitter_accounts, x -> x.account.equalsIgnoreCase(name));
        if (a == null) {
            a = first(data.twitter_accounts, x -> first(data.users, u -> x.twitter_id.equals(u.twitter_id)) != null);
        }
        return a != null ? a : data.twitter_accounts.get(0);
    }

    synchronized void rememberTwitterToken(String accessToken, String twitterId) {
        twitterTokens.put(accessToken, twitterId);
    }
}
