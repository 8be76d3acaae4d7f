/*
 * Holds one VOD subcategory entry as string fields plus a seen flag and a position, and is
 * Serializable so the whole object can be stored or passed as one. Names are converted from HTML
 * to plain text when set. getName chooses between name and ename according to SettingManager.isHeb
 * for the given Context. The seen state is set separately through its own setters and defaults to
 * false and 0.
 */
package israel14.mobile.models;

import android.content.Context;
import android.text.Html;

import israel14.mobile.tools.SettingManager;

import java.io.Serializable;

public class SetgetVodSubcategory implements Serializable {
    String subcat_id = "";
    String name = "";
    String year = "";
    String views = "";
    String description = "";
    String gotoact = "";
    String showpic = "";
    String isepisode = "";
    String genre = "";
    String stars = "";
    /**
     * These flags are kept as text rather than booleans, so callers must compare string values.
     */
    String isinfav="";
    String isradio="";
    String cateid="";
    private String ename;
    public String getCateid() {
        return cateid;
    }
    public void setCateid(String cateid) {
        this.cateid = cateid;
    }
    public String getIsradio() {
        return isradio;
    }
    public void setIsradio(String isradio) {
        this.isradio = isradio;
    }
    public String getIsinfav() {
        return isinfav;
    }
    public void setIsinfav(String isinfav) {
        this.isinfav = isinfav;
    }
    public String getStars() {
        return stars;
    }
    public void setStars(String stars) {
        this.stars = stars;
    }
    public String getSubcat_id() {
        return subcat_id;
    }
    public void setSubcat_id(String subcat_id) {
        this.subcat_id = subcat_id;
    }
    /**
     * Builds a new SettingManager on each call and returns ename only when isHeb is false and
     * ename is non-null, non-empty and not the literal "null". Otherwise it returns name, which
     * defaults to "".
     */
    public String getName(Context activity) {
        SettingManager settingManager = new SettingManager(activity);
        if (!settingManager.isHeb() && ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0)
            return ename;
        return name;
    }

    /**
     * Markup is stripped and entities decoded; for example, "Tom &amp; Jerry" is stored as "Tom &
     * Jerry".
     */
    public void setName(String name) {
        this.name = Html.fromHtml(name).toString();
    }
    public String getYear() {
        return year;
    }
    public void setYear(String year) {
        this.year = year;
    }
    public String getViews() {
        return views;
    }
    public void setViews(String views) {
        this.views = views;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getGotoact() {
        return gotoact;
    }
    public void setGotoact(String gotoact) {
        this.gotoact = gotoact;
    }
    public String getShowpic() {
        return showpic;
    }
    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }
    public String getIsepisode() {
        return isepisode;
    }
    public void setIsepisode(String isepisode) {
        this.isepisode = isepisode;
    }
    public String getGenre() {
        return genre;
    }
    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setEName(String ename) {
        this.ename = Html.fromHtml(ename).toString();
    }

    /**
     * Seen state is separate from the text fields; it stays false and 0 until the two setters
     * below run.
     */
    private boolean isAlreadySeen=false;
    private int seenPos=0;

    /**
     * Acts as a setter despite its is-prefix; Java tells it apart from the getter by its boolean
     * parameter.
     */
    public void isAlreadySeen(boolean alreadySeen) {
        isAlreadySeen = alreadySeen;
    }

    public boolean isAlreadySeen() {
        return isAlreadySeen;
    }

    /**
     * Stores the position as given, with no range check, for getSeenPos to return.
     */
    public void seenPos(int pos) {
        seenPos = pos;
    }

    public int getSeenPos() {
        return seenPos;
    }
}
