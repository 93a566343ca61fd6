/*
 * Groups a list of ObjectDao records under a title and icon path; getObjects returns the held list
 * itself, which is null until the field is filled.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;
import java.util.List;

public class RecomendedCategoryDao implements Serializable {

    /**
     * Column Name
     */

    private String title;
    private String icon_path;
    private List<ObjectDao> objects;

    public String getTitle() {
        return title;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public List<ObjectDao> getObjects() {
        return objects;
    }
}
