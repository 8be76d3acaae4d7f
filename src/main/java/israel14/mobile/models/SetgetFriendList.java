/*
 * Holds one invitation row. Every field is a String that starts as "", and the setters store
 * values as given, with no decoding or checks. Five fields have getters: friend name, recipient
 * email, unique key, creation time and status.
 */
package israel14.mobile.models;

/**
 * One invitation sent to a friend.
 */
public class SetgetFriendList {
    /**
     * With "" as the default, an unset field reads as empty, not null, unless a setter was given
     * null.
     */
    String friend_id = "";
    String fromid = "";
    String friend_name = "";
    String emailto = "";
    String em = "";
    String uniquekey = "";
    String created = "";
    String updated = "";
    String status = "";
    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }
    public void setFromid(String fromid) {
        this.fromid = fromid;
    }
    public String getFriend_name() {
        return friend_name;
    }
    public void setFriend_name(String friend_name) {
        this.friend_name = friend_name;
    }
    public String getEmailto() {
        return emailto;
    }
    public void setEmailto(String emailto) {
        this.emailto = emailto;
    }
    public void setEm(String em) {
        this.em = em;
    }
    public String getUniquekey() {
        return uniquekey;
    }
    public void setUniquekey(String uniquekey) {
        this.uniquekey = uniquekey;
    }
    /**
     * Unix seconds.
     */
    public String getCreated() {
        return created;
    }
    public void setCreated(String created) {
        this.created = created;
    }
    public void setUpdated(String updated) {
        this.updated = updated;
    }
    /**
     * "0", "1" or "2".
     */
    public String getStatus() {
        return status;
    }
    /**
     * Status is kept as text, so callers compare strings such as "1", not numbers.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
