/*
 * Top of a three-level magazine tree: a magazine has a cover, a title and a list of
 * MagazineItemDao, and each item holds MagazinePageDao pages. The getter returns the held list
 * reference, which is null on a new instance.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;
import java.util.List;

public class MagazineDao implements Serializable {

    private String id;
    private CoverPathDao cover;
    private String title;
    private String create_date;
    private List<MagazineItemDao> magazine_data;

    public String getId() {
        return id;
    }

    public CoverPathDao getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getCreate_date() {
        return create_date;
    }

    public List<MagazineItemDao> getMagazine_data() {
        return magazine_data;
    }
}
