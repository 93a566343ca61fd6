package id.welmevio.ulinapi.daos;

import java.io.Serializable;
import java.util.List;

/**
 * Timeline or newsfeed item. message names the kind of entry ("Checkin" for a check-in); photo is
 * the user's picture and cover_path the place's image, both image objects rather than URL strings.
 */
public class TimeLineDao implements Serializable {

    private String message;
    private CoverPathDao photo;
    private CoverPathDao cover_path;
    private String title;
    private String address;
    /**
     * A string, like the counts of ObjectDao.
     */
    private String count_favourite;
    /**
     * Comments come inline with the item; null if the response leaves them out.
     */
    private List<CommentDao> data_comment;

    public String getMessage() {
        return message;
    }

    public CoverPathDao getPhoto() {
        return photo;
    }

    public CoverPathDao getCover_path() {
        return cover_path;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getCount_favourite() {
        return count_favourite;
    }

    public List<CommentDao> getData_comment() {
        return data_comment;
    }
}
