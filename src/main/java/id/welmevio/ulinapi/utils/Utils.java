package id.welmevio.ulinapi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import id.welmevio.ulinapi.daos.ProvinceDao;
import id.welmevio.ulinapi.daos.UserDao;

/**
 * Session state kept in the app's SharedPreferences: the logged-in user and the chosen province
 * (both stored as JSON), the API token, free keyed values and the help-seen flag.
 */
public class Utils {

    private static final String PREF_NAME = "ulinapi";
    private static final String KEY_USER = "logged_user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_HELP_OPENED = "help_opened";

    private static SharedPreferences getPref(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveToPref(Context ctx, String key, String value) {
        getPref(ctx).edit().putString(key, value).commit();
    }

    /**
     * Replaces the stored user with the given one; a null user clears it.
     */
    public static void updateLogedUser(Context ctx, UserDao user) {
        if (user == null) {
            getPref(ctx).edit().remove(KEY_USER).commit();
        } else {
            saveToPref(ctx, KEY_USER, new Gson().toJson(user));
        }
    }

    /**
     * The stored user, or null when nobody is logged in.
     */
    public static UserDao getLoggedUser(Context ctx) {
        String json = getPref(ctx).getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserDao.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Logged in means a stored user that has an id.
     */
    public static boolean isLoggedIn(Context ctx) {
        UserDao user = getLoggedUser(ctx);
        return user != null && user.getUser_id() != null;
    }

    /**
     * The logged-in user's id, or an empty string when nobody is logged in, so it can go straight
     * into a request.
     */
    public static String getUserId(Context ctx) {
        UserDao user = getLoggedUser(ctx);
        if (user == null || user.getUser_id() == null) {
            return "";
        }
        return user.getUser_id();
    }

    /**
     * The logged-in user's first name; null when nobody is logged in or the name is empty.
     */
    public static String getFirstName(Context ctx) {
        UserDao user = getLoggedUser(ctx);
        if (user == null || user.getFirst_name() == null || user.getFirst_name().trim().length() == 0) {
            return null;
        }
        return user.getFirst_name();
    }

    public static void saveToken(Context ctx, String token) {
        saveToPref(ctx, KEY_TOKEN, token);
    }

    /**
     * The saved token, or an empty string when none was saved.
     */
    public static String getToken(Context ctx) {
        return getPref(ctx).getString(KEY_TOKEN, "");
    }

    /**
     * Saves the chosen province (region).
     */
    public static void updateCity(Context ctx, ProvinceDao province) {
        saveToPref(ctx, KEY_PROVINCE, new Gson().toJson(province));
    }

    /**
     * The chosen province, or null before a region has been chosen.
     */
    public static ProvinceDao getProvince(Context ctx) {
        String json = getPref(ctx).getString(KEY_PROVINCE, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ProvinceDao.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isHelpOpened(Context ctx) {
        return getPref(ctx).getBoolean(KEY_HELP_OPENED, false);
    }

    public static void saveHelpOpened(Context ctx) {
        getPref(ctx).edit().putBoolean(KEY_HELP_OPENED, true).commit();
    }

    /**
     * Forgets the logged-in user and the token; the chosen province, the help flag and the other
     * saved values stay.
     */
    public static void logout(Context ctx) {
        getPref(ctx).edit().remove(KEY_USER).remove(KEY_TOKEN).commit();
    }
}
