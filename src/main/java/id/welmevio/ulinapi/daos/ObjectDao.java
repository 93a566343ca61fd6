/*
 * Location record: coordinates, distance, address and phone; its position in the category and
 * three-level menu tree by id and name; paired content and review text; counters; share links; a
 * CoverPathDao cover; and a list of embedded CommentDao. Every field has a plain getter and
 * setter, so callers can assemble or patch an instance piece by piece. Most values, counts and
 * coordinates included, are strings and must be parsed before any arithmetic.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;
import java.util.List;

public class ObjectDao implements Serializable {

    /**
     * Per-user values are kept apart from the object's own columns, and user_favourite is also
     * returned by getUser_favorite.
     */
    private String user_favourite;
    private String user_rating;
    private String distance;
    private String total_review;
    /**
     * Column Name
     */

    private String object_id;
    /**
     * Category, main menu, submenu and subsubmenu each come as an id plus a display name,
     * mirroring the levels of MenuDao; nothing here checks that a name matches its id.
     */
    private String category_id;
    private String category_name;
    private String mainmenu_id;
    private String mainmenu_name;
    private String submenu_id;
    private String submenu_name;
    private String subsubmenu_id;
    private String subsubmenu_name;
    /**
     * Coordinates are strings, so a caller needing numbers must parse them; Double.parseDouble
     * throws on a null value or a blank one.
     */
    private String latitude;
    private String longitude;
    private String title;
    private String address;
    private String phone;
    /**
     * Content and review each come in an _id and an _en variant, and the getters return each as
     * stored, with no fallback from one to the other.
     */
    private String content_id;
    private String content_en;
    private String review_id;
    private String review_en;
    /**
     * count_favourite and count_rating are strings while count_hit is an int, so an absent hit
     * count reads as 0 but an absent favourite count reads as null.
     */
    private String count_favourite;
    private int count_hit;
    private String count_rating;
    /**
     * An int rather than a boolean, so it holds whatever number it is given, and callers do the
     * comparison themselves.
     */
    private int sponsored;
    private String share_twitter;
    private String share_facebook;
    private String url_link;
    private CoverPathDao cover_path;
    /**
     * Embedded comments; the list reference is stored and returned as is, so a change made through
     * one holder shows through the other.
     */
    private List<CommentDao> data_comment;
    private String total_comment;
    private String total_photos;
    private String email;
    private String website;
    private String opening;

    public String getOpening() {
        return opening;
    }

    public String getCount_rating() {
        return count_rating;
    }

    public String getUrl_link() {
        return url_link;
    }

    public String getTotal_photos() {
        return total_photos;
    }

    public String getUser_favourite() {
        return user_favourite;
    }

    public String getUser_rating() {
        return user_rating;
    }

    /**
     * Second spelling of the favourite getter; it reads the same user_favourite field as
     * getUser_favourite, so the two always agree.
     */
    public String getUser_favorite() {
        return user_favourite;
    }

    public String getDistance() {
        return distance;
    }

    public CoverPathDao getCover_path() {
        return cover_path;
    }

    public List<CommentDao> getData_comment() {
        return data_comment;
    }

    public String getTotal_comment() {
        return total_comment;
    }

    public String getTotal_review() {
        return total_review;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getMainmenu_id() {
        return mainmenu_id;
    }

    public String getMainmenu_name() {
        return mainmenu_name;
    }

    public String getSubmenu_id() {
        return submenu_id;
    }

    public String getSubmenu_name() {
        return submenu_name;
    }

    public String getSubsubmenu_id() {
        return subsubmenu_id;
    }

    public String getSubsubmenu_name() {
        return subsubmenu_name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getContent_id() {
        return content_id;
    }

    public String getContent_en() {
        return content_en;
    }

    public String getReview_id() {
        return review_id;
    }

    public String getReview_en() {
        return review_en;
    }

    public String getCount_favourite() {
        return count_favourite;
    }

    public int getCount_hit() {
        return count_hit;
    }

    public int getSponsored() {
        return sponsored;
    }

    public String getShare_facebook() {
        return share_facebook;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getShare_twitter() {
        return share_twitter;
    }

    /**
     * Setters from here on each assign one field with no validation or conversion; passing null
     * clears the value that the matching getter returns.
     */
    public void setTotal_comment(String total_comment) {
        this.total_comment = total_comment;
    }

    public void setTotal_photos(String total_photos) {
        this.total_photos = total_photos;
    }

    public void setTotal_review(String total_review) {
        this.total_review = total_review;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setMainmenu_id(String mainmenu_id) {
        this.mainmenu_id = mainmenu_id;
    }

    public void setMainmenu_name(String mainmenu_name) {
        this.mainmenu_name = mainmenu_name;
    }

    public void setSubmenu_id(String submenu_id) {
        this.submenu_id = submenu_id;
    }

    public void setSubmenu_name(String submenu_name) {
        this.submenu_name = submenu_name;
    }

    public void setSubsubmenu_id(String subsubmenu_id) {
        this.subsubmenu_id = subsubmenu_id;
    }

    public void setSubsubmenu_name(String subsubmenu_name) {
        this.subsubmenu_name = subsubmenu_name;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setOpening(String opening) {
        this.opening = opening;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setCover_path(CoverPathDao cover_path) {
        this.cover_path = cover_path;
    }

    public void setContent_en(String content_en) {
        this.content_en = content_en;
    }

    public void setReview_id(String review_id) {
        this.review_id = review_id;
    }

    public void setReview_en(String review_en) {
        this.review_en = review_en;
    }

    public void setUser_favourite(String user_favourite) {
        this.user_favourite = user_favourite;
    }

    public void setUser_rating(String user_rating) {
        this.user_rating = user_rating;
    }

    public void setUrl_link(String url_link) {
        this.url_link = url_link;
    }

    public void setCount_favourite(String count_favourite) {
        this.count_favourite = count_favourite;
    }

    /**
     * Plain int setter: count_hit has no null state, so the lowest it can be reset to is a number
     * such as 0.
     */
    public void setCount_hit(int count_hit) {
        this.count_hit = count_hit;
    }

    public void setCount_rating(String count_rating) {
        this.count_rating = count_rating;
    }

    /**
     * Stored exactly as given, with no check that the value is 0 or 1.
     */
    public void setSponsored(int sponsored) {
        this.sponsored = sponsored;
    }

    public void setShare_facebook(String share_facebook) {
        this.share_facebook = share_facebook;
    }

    public void setShare_twitter(String share_twitter) {
        this.share_twitter = share_twitter;
    }

    /**
     * Stores the caller's list itself, so later edits to that list show through getData_comment.
     */
    public void setData_comment(List<CommentDao> data_comment) {
        this.data_comment = data_comment;
    }
}
