/*
 * Models a three-level menu: MenuDao holds SubMenuDao entries, and each of those holds
 * SubSubMenuDao entries, with an id and title at every level. The counts num_sub and num_subsub
 * sit next to the lists they describe.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;
import java.util.List;

public class MenuDao implements Serializable {

    /**
     * Column Names
     */

    private String mainmenu_id;
    private String title;
    private String cover_path;
    private String description;
    /**
     * Stored separately from sub, and nothing here ties it to sub.size(); as an int it defaults to
     * 0, while sub defaults to null.
     */
    private int num_sub;
    private List<SubMenuDao> sub;

    public String getMainmenu_id() {
        return mainmenu_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover_path() {
        return cover_path;
    }

    public String getDescription() {
        return description;
    }

    public int getNum_sub() {
        return num_sub;
    }

    public List<SubMenuDao> getSub() {
        return sub;
    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing MenuDao, and Java
     * serialization writes that menu along with it.
     */
    public class SubMenuDao implements Serializable {

        /**
         * Column Names
         */

        private String submenu_id;
        private String title;
        private int num_subsub;
        private List<SubSubMenuDao> subsub;

        public String getSubmenu_id() {
            return submenu_id;
        }

        public String getTitle() {
            return title;
        }

        public int getNum_subsub() {
            return num_subsub;
        }

        public List<SubSubMenuDao> getSubsub() {
            return subsub;
        }

        /**
         * Nested one level deeper, so an instance needs an enclosing SubMenuDao, which in turn
         * needs a MenuDao.
         */
        public class SubSubMenuDao implements Serializable {
            /**
             * Column Names
             */

            private String subsubmenu_id;
            private String title;

            public String getSubsubmenu_id() {
                return subsubmenu_id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
