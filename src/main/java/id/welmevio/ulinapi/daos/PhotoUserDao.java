/*
 * Describes one photo entry: gallery and photo ids, a username with first and last name, like and
 * comment counts as strings, two CoverPathDao images (photo_path and cover) and its comments. Only
 * id, the two counts and data_comment have setters; everything else is read-only.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;
import java.util.List;

public class PhotoUserDao implements Serializable {

    private String gallery_id;
    private String id;
    private String username;
    private String first_name;
    private String count_like;
    private String count_comment;
    private String last_name;
    private CoverPathDao photo_path;
    private CoverPathDao cover;
    private List<CommentDao> data_comment;

    public void setId(String id) {
        this.id = id;
    }

    public String getCount_like() {
        return count_like;
    }

    /**
     * Counts are strings, so a caller that increments a like count must parse the text, add to it
     * and write it back; for example, "4" becomes "5".
     */
    public void setCount_like(String count_like) {
        this.count_like = count_like;
    }

    public String getCount_comment() {
        return count_comment;
    }

    public void setCount_comment(String count_comment) {
        this.count_comment = count_comment;
    }

    public List<CommentDao> getData_comment() {
        return data_comment;
    }

    /**
     * Keeps the passed list reference rather than a copy, so later edits to that list are visible
     * through getData_comment.
     */
    public void setData_comment(List<CommentDao> data_comment) {
        this.data_comment = data_comment;
    }

    public CoverPathDao getPhoto_path() {
        return photo_path;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public CoverPathDao getCover() {
        return cover;
    }

    public String getGallery_id() {
        return gallery_id;
    }
}
