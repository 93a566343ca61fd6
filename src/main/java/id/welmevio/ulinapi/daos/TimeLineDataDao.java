/*
 * One timeline entry linking a person, by first and last name, to an object by id and title, with
 * a message status and a create_time string. It has getters only, and the time stays a string, so
 * ordering entries by time needs parsing.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;

public class TimeLineDataDao implements Serializable {

    private String id;
    private String object_id;
    private String first_name;
    private String last_name;
    private String object_title;
    private String message_status;
    private String create_time;

    public String getId() {
        return id;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getObject_title() {
        return object_title;
    }

    public String getMessage_status() {
        return message_status;
    }

    public String getCreate_time() {
        return create_time;
    }
}
