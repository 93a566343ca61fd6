/*
 * Province record of code, name and image path, four bounds (west, east, north and south) and a
 * single latitude and longitude point, all kept as strings with getters only.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;

public class ProvinceDao implements Serializable {

    /**
     * Column Name
     **/

    private String cd_province;
    private String nm_province;
    private String path_image;
    /**
     * The bounds are stored independently; nothing here enforces any ordering such as south below
     * north, and each value needs parsing before use as a number.
     */
    private String west;
    private String east;
    private String north;
    private String south;

    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCd_province() {
        return cd_province;
    }

    public String getNm_province() {
        return nm_province;
    }

    public String getPath_image() {
        return path_image;
    }

    public String getWest() {
        return west;
    }

    public String getEast() {
        return east;
    }

    public String getNorth() {
        return north;
    }

    public String getSouth() {
        return south;
    }
}
