/*
 * Middle level of the magazine tree: one item with id, title and cover, plus its pages in
 * item_data.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;
import java.util.List;

public class MagazineItemDao implements Serializable {

    /**
     * Column Name
     */

    private String id;
    private String title;
    private CoverPathDao cover;
    private List<MagazinePageDao> item_data;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public CoverPathDao getCover() {
        return cover;
    }

    public List<MagazinePageDao> getItem_data() {
        return item_data;
    }

    /**
     * Non-static inner class, so every page keeps a hidden reference to its enclosing
     * MagazineItemDao and cannot be created without one; Java serialization writes that enclosing
     * item along with the page.
     */
    public class MagazinePageDao implements Serializable {
        /**
         * Column Name
         */
        private String id;
        private String title;
        private CoverPathDao cover;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public CoverPathDao getCover() {
            return cover;
        }
    }
}
