/*
 * Holds one friend entry: friend and friendship ids, a friendship status, a name and a
 * CoverPathDao photo. Unlike most records here, it has a setter for every field, so callers can
 * build or update an entry in place.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;

public class FriendDao implements Serializable {

    private String friend_id;
    private String friendship_id;
    private String status_friendship;
    private String name;
    private CoverPathDao photo_path;

    public String getStatus_friendship() {
        return status_friendship;
    }

    public String getFriendship_id() {
        return friendship_id;
    }

    public String getFriend_id() {
        return friend_id;
    }

    public String getName() {
        return name;
    }

    public CoverPathDao getPhoto_path() {
        return photo_path;
    }

    /**
     * Setters assign without checks; a null argument is stored and later returned unchanged by the
     * matching getter.
     */
    public void setStatus_friendship(String status_friendship) {
        this.status_friendship = status_friendship;
    }

    public void setFriendship_id(String friendship_id) {
        this.friendship_id = friendship_id;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto_path(CoverPathDao photo_path) {
        this.photo_path = photo_path;
    }
}
