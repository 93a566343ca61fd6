package id.welmevio.ulinapi.daos;

import java.io.Serializable;

/**
 * User record as login, register and user info return it: the result and message of the call sit
 * beside the user's own fields. photo_path and cover_path are plain image URLs here, not
 * CoverPathDao objects.
 */
public class UserDao implements Serializable {

    private String result;
    private String message;
    /**
     * Only login and register send a token; the user info call leaves it null.
     */
    private String token;
    private String user_id;
    private String first_name;
    private String last_name;
    private String email;
    private String phone;
    /**
     * Kept as the raw string, expected as yyyy-MM-dd.
     */
    private String birthday;
    private String gender;
    private String photo_path;
    private String cover_path;
    private String total_friend;
    private String total_timeline_friend;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getPhoto_path() {
        return photo_path;
    }

    public String getCover_path() {
        return cover_path;
    }

    public String getTotal_friend() {
        return total_friend;
    }

    public String getTotal_timeline_friend() {
        return total_timeline_friend;
    }
}
