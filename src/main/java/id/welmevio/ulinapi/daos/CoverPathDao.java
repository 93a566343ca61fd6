/*
 * Bundles the image locations original, thumbs and resize with result and message strings;
 * comment, friend, object, tour and other records embed it for their pictures.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;

public class CoverPathDao implements Serializable {

    private String result;
    private String message;
    private String original;
    private String thumbs;
    private String resize;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getOriginal() {
        return original;
    }

    public String getThumbs() {
        return thumbs;
    }

    public String getResize() {
        return resize;
    }
}
