/*
 * Holds one banner advertisement record of ids, link URL and banner image path; nothing in the
 * class assigns these fields, so a new instance returns null from every getter.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;

public class BannerAdsDao implements Serializable {

    private String ads_id;
    private String category_id;
    private String url;
    private String banner_path;

    public String getAds_id() {
        return ads_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getUrl() {
        return url;
    }

    public String getBanner_path() {
        return banner_path;
    }
}
