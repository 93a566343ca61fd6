/*
 * Read-only category record of id, name and cover string; with no setters or constructor
 * arguments, every getter returns null on a new instance.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;

public class CategoryDao implements Serializable {

    private String category_id;
    private String name;
    private String cover;

    public String getCover() {
        return cover;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }
}
