package id.welmevio.ulinapi.daos;

import java.io.Serializable;

/**
 * News entry; description is the short text, content the full HTML body, and cover_path an image
 * object with its variants.
 */
public class NewsDao implements Serializable {

    private String news_id;
    private String title;
    private String description;
    private String content;
    /**
     * time_entry is kept as the raw string; no date parsing is done here.
     */
    private String time_entry;
    private CoverPathDao cover_path;
    private String url_link;

    public String getNews_id() {
        return news_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getTime_entry() {
        return time_entry;
    }

    public CoverPathDao getCover_path() {
        return cover_path;
    }

    public String getUrl_link() {
        return url_link;
    }
}
