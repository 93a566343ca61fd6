/*
 * Describes one comment: the posting user's id and name, a photo as a nested CoverPathDao, the
 * message text and timelog, plus bahasa and result strings. Every member is a getter, so values
 * arrive only when something fills the private fields directly.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;

public class CommentDao implements Serializable {

    private String comment_id;
    private String user_id;
    private String name;
    private CoverPathDao photo_path;
    private String message;
    private String timelog;
    private String bahasa;
    private String result;

    public String getBahasa() {
        return bahasa;
    }

    public String getName() {
        return name;
    }

    public String getResult() {
        return result;
    }

    public String getComment_id() {
        return comment_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public CoverPathDao getPhoto_path() {
        return photo_path;
    }

    public String getMessage() {
        return message;
    }

    public String getTimelog() {
        return timelog;
    }
}
