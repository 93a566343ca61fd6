/*
 * One notification with message, name and title strings, an object_id and a CoverPathDao photo,
 * all exposed through getters only.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;

public class NotificationDao implements Serializable {

    private String message;
    private String name;
    private String object_id;
    private String title;
    private CoverPathDao photo;

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getTitle() {
        return title;
    }

    public CoverPathDao getPhoto() {
        return photo;
    }
}
