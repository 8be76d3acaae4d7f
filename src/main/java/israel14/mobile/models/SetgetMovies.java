/*
 * Holds one movie for the VOD screens. Its string fields start as "" and most setters store them
 * unchanged. The Hebrew name and the English ename are both decoded from HTML when set, and
 * getMovies_name chooses between them by the language setting at call time. A seen flag and a seen
 * position ride along with the object.
 */
package israel14.mobile.models;

import android.content.Context;
import android.text.Html;

import israel14.mobile.tools.SettingManager;

public class SetgetMovies {
    String movies_id = "";
    String movies_name = "";
    String movies_year = "";
    String movies_genre = "";
    String movies_description = "";
    String created = "";
    String views = "";
    String movies_length = "";
    String movies_stars = "";
    String movies_pic = "";
    /**
     * isinfav, isactive and isselected are stored as strings, so they are compared as text.
     */
    String movies_isinfav = "";
    String cateid = "";
    String isactive = "";
    String isselected = "";
    /**
     * Stays null until setEname runs; until then getMovies_name returns movies_name.
     */
    private String ename;
    public String getMovies_id() {
        return movies_id;
    }
    public void setMovies_id(String movies_id) {
        this.movies_id = movies_id;
    }
    /**
     * Uses the same rule as SetgetEpisodes.localName, written out here. Example: with the Hebrew
     * setting off and ename "Up", this returns "Up"; with the Hebrew setting on, it returns
     * movies_name whatever ename holds.
     */
    public String getMovies_name(Context activity) {
        SettingManager settingManager = new SettingManager(activity);
        if (!settingManager.isHeb() && ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0)
            return ename;
        return movies_name;
    }
    public void setMovies_name(String movies_name) {
        // Decoded when stored, so an entity such as "&quot;" comes back as a plain quote mark.
        this.movies_name = Html.fromHtml(movies_name).toString();
    }
    public void setEname(String ename) {
        this.ename = Html.fromHtml(ename).toString();
    }
    public String getMovies_year() {
        return movies_year;
    }
    public void setMovies_year(String movies_year) {
        this.movies_year = movies_year;
    }
    public String getMovies_genre() {
        return movies_genre;
    }
    public void setMovies_genre(String movies_genre) {
        this.movies_genre = movies_genre;
    }
    public String getMovies_description() {
        return movies_description;
    }
    public void setMovies_description(String movies_description) {
        this.movies_description = movies_description;
    }
    public String getCreated() {
        return created;
    }
    public void setCreated(String created) {
        this.created = created;
    }
    public String getViews() {
        return views;
    }
    public void setViews(String views) {
        this.views = views;
    }
    public String getMovies_length() {
        return movies_length;
    }
    public void setMovies_length(String movies_length) {
        this.movies_length = movies_length;
    }
    public String getMovies_stars() {
        return movies_stars;
    }
    public void setMovies_stars(String movies_stars) {
        this.movies_stars = movies_stars;
    }
    public String getMovies_pic() {
        return movies_pic;
    }
    public void setMovies_pic(String movies_pic) {
        this.movies_pic = movies_pic;
    }
    public String getMovies_isinfav() {
        return movies_isinfav;
    }
    public void setMovies_isinfav(String movies_isinfav) {
        this.movies_isinfav = movies_isinfav;
    }
    public String getCateid() {
        return cateid;
    }
    public void setCateid(String cateid) {
        this.cateid = cateid;
    }
    public String getIsactive() {
        return isactive;
    }
    public void setIsactive(String isactive) {
        this.isactive = isactive;
    }
    public String getIsselected() {
        return isselected;
    }
    public void setIsselected(String isselected) {
        this.isselected = isselected;
    }

    /**
     * These start unseen at position 0; seenPos has a setter here but no getter, unlike in
     * SetgetLoadScheduleRecord.
     */
    private boolean isAlreadySeen=false;
    private int seenPos=0;

    public void isAlreadySeen(boolean alreadySeen) {
        isAlreadySeen = alreadySeen;
    }

    public boolean isAlreadySeen() {
        return isAlreadySeen;
    }

    public void seenPos(int pos) {
        seenPos = pos;
    }
}
