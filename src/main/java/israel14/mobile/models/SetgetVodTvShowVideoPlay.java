/*
 * Holds one episode row of the TV show player, as strings that default to empty, plus view state
 * the caller sets directly: the public page and fav fields, a seen flag and a seen position. Only
 * the name is HTML-decoded when set; the other setters store their values unchanged.
 */
package israel14.mobile.models;

import android.content.Context;
import android.text.Html;

/**
 * One episode row of the TV show player. tvshow_id holds the episode id.
 */
public class SetgetVodTvShowVideoPlay {
    String tvshow_id = "";
    String name = "";
    String year = "";
    String genre = "";
    String vodlist = "";
    String description = "";
    String created = "";
    String updated = "";
    String views = "";
    String length = "";
    String stars = "";
    String showpic = "";
    String isplaying = "";
    /**
     * The list page this episode came from.
     */
    public String page = "";
    /**
     * A public field defaulting to false, written and read directly with no accessor.
     */
    public boolean fav;
    public String getTvshow_id() {
        return tvshow_id;
    }
    public void setTvshow_id(String tvshow_id) {
        this.tvshow_id = tvshow_id;
    }
    /**
     * The episode list has no English name, so this is name in both languages.
     */
    public String getName(Context activity) {
        return name;
    }
    public void setName(String name) {
        // Entities and markup in the name are decoded to plain text, so "A &amp; B" becomes "A &
        // B".
        this.name = Html.fromHtml(name).toString();
    }
    public void setYear(String year) {
        this.year = year;
    }
    public String getGenre() {
        return genre;
    }
    public void setGenre(String genre) {
        this.genre = genre;
    }
    public void setVodlist(String vodlist) {
        this.vodlist = vodlist;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getCreated() {
        return created;
    }
    public void setCreated(String created) {
        this.created = created;
    }
    public void setUpdated(String updated) {
        this.updated = updated;
    }
    public void setViews(String views) {
        this.views = views;
    }
    public String getLength() {
        return length;
    }
    public void setLength(String length) {
        this.length = length;
    }
    public String getStars() {
        return stars;
    }
    public void setStars(String stars) {
        this.stars = stars;
    }
    public String getShowpic() {
        return showpic;
    }
    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }
    public String getIsplaying() {
        return isplaying;
    }
    public void setIsplaying(String isplaying) {
        this.isplaying = isplaying;
    }

    /**
     * The seen flag starts false and the seen position starts at 0 until a caller sets them.
     */
    private boolean isAlreadySeen=false;
    private int seenPos=0;

    /**
     * The name is overloaded: called with a boolean it stores the flag, and called with no
     * argument it returns the flag.
     */
    public void isAlreadySeen(boolean alreadySeen) {
        isAlreadySeen = alreadySeen;
    }

    public boolean isAlreadySeen() {
        return isAlreadySeen;
    }

    /**
     * Stores the position with no range check, so a negative value is kept as given.
     */
    public void seenPos(int pos) {
        seenPos = pos;
    }

    public int getSeenPos() {
        return seenPos;
    }
}
