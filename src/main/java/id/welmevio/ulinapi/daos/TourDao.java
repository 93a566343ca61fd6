/*
 * Tour record with title, address, phone, coordinates, a CoverPathDao photo, a tag and a quota;
 * every value is read-only, and every value except photo is kept as a string.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;

public class TourDao implements Serializable {

    private String tours_id;
    private String title;
    private String address;
    private String latitude;
    private String longitude;
    private String phone;
    /**
     * Content and review each appear as an _id and an _en string, matching ObjectDao's layout, and
     * the getters return each variant as stored without falling back to the other.
     */
    private String content_id;
    private String content_en;
    private String review_id;
    private String review_en;
    private CoverPathDao photo;
    private String tag;
    private String quota;

    public String getTours_id() {
        return tours_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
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

    public CoverPathDao getPhoto() {
        return photo;
    }

    public String getTag() {
        return tag;
    }

    public String getQuota() {
        return quota;
    }
}
