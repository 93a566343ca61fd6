package stubs.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stand-in server's data: read once from data.json (class path resource /stubs/server/data.json,
 * or the file beside this source), then changed in memory by the requests. Field names are the
 * JSON names of data.json.
 */
final class Data {
    List<User> users = new ArrayList<>();
    List<TwitterAccount> twitter_accounts = new ArrayList<>();
    List<Friendship> friendships = new ArrayList<>();
    List<Province> provinces = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Menu> menus = new ArrayList<>();
    List<Place> objects = new ArrayList<>();
    List<Rating> ratings = new ArrayList<>();
    List<Favourite> favourites = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Photo> photos = new ArrayList<>();
    List<Timeline> timeline = new ArrayList<>();
    List<News> news = new ArrayList<>();
    List<Magazine> magazines = new ArrayList<>();
    List<Tour> tours = new ArrayList<>();
    List<ScheduleEntry> schedule = new ArrayList<>();
    List<Station> weather_stations = new ArrayList<>();
    List<String> countries = new ArrayList<>();
    List<Ad> ads = new ArrayList<>();
    List<Report> reports = new ArrayList<>();
    List<Share> shares = new ArrayList<>();

    static final class User {
        String user_id, user_name, password, email, first_name, last_name, phone, birthday, gender, city, country;
        String photo, cover, facebook_token, twitter_id;
        boolean active;
        transient Set<String> tokens = new HashSet<>();

        /** "First Last", or the user name when no name was given. */
        String displayName() {
            String n = ((first_name == null ? "" : first_name) + " " + (last_name == null ? "" : last_name)).trim();
            return n.isEmpty() ? user_name : n;
        }
    }

    static final class TwitterAccount { String account, twitter_id, name; }

    static final class Friendship { String friendship_id, user, to_user, status; }

    static final class Province { String cd_province, nm_province, latitude, longitude, west, east, north, south; }

    static final class Category { String category_id, name; }

    static final class Menu {
        String mainmenu_id, category_id, title, description;
        List<Sub> sub = new ArrayList<>();
    }

    static final class Sub {
        String submenu_id, title;
        List<SubSub> subsub = new ArrayList<>();
    }

    static final class SubSub { String subsubmenu_id, title; }

    static final class Place {
        String object_id, province_id, category_id, mainmenu_id, submenu_id, subsubmenu_id;
        String title, address, phone, latitude, longitude, opening, email, website;
        String content_en, content_id, review_en, review_id, cover, user_id;
        int count_hit, share_facebook, share_twitter, sponsored;
    }

    static final class Rating { String user_id, object_id; int point; }

    static final class Favourite { String user_id, object_id; }

    static final class Comment { String comment_id, type, type_id, user_id, message, timelog; }

    static final class Photo {
        String gallery_id, object_id, user_id, kind, description, image, time;
        int likes;
    }

    static final class Timeline { String id, user_id, object_id, type, message_status, create_time; }

    static final class News { String news_id, title, description, content, time_entry; }

    static final class Magazine {
        String id, title, create_date;
        List<MagazineItem> items = new ArrayList<>();
    }

    static final class MagazineItem {
        String id, title;
        List<MagazineItem> pages = new ArrayList<>();
    }

    static final class Tour {
        String tours_id, title, address, latitude, longitude, phone, content_en, content_id, review_en, review_id, tag, quota;
    }

    static final class ScheduleEntry { String object_id, time; }

    static final class Station {
        String id, name, sky, description;
        double latitude, longitude, temp;
        int humidity, pressure;
    }

    static final class Ad { String ads_id, category_id, url; }

    static final class Report { String user_id, object_id, type, description, time; }

    static final class Share { String user_id, object_id, email, time; }

    /** Loads the seed data from the class path, or from the source tree when run from there. */
    static Data load(Gson gson) {
        try (InputStream in = openSeed()) {
            Data d = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
            for (User u : d.users) {
                u.tokens = new HashSet<>();
            }
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in server's data.json", e);
        }
    }

    private static InputStream openSeed() throws IOException {
        InputStream in = Data.class.getResourceAsStream("/stubs/server/data.json");
        if (in != null) {
            return in;
        }
        for (Path p : new Path[]{Path.of("stubs/server/stubs/server/data.json"), Path.of("data.json")}) {
            if (Files.isRegularFile(p)) {
                return Files.newInputStream(p);
            }
        }
        throw new IOException("data.json not found");
    }
}
