/*
 * Holds one TV season's details as strings that start empty, except the English name, which starts
 * null. setName and setEName convert HTML to plain text as values arrive. getName then picks
 * between the two names using a SettingManager built from the given Context.
 */
package israel14.mobile.models;

import android.content.Context;
import android.text.Html;

import israel14.mobile.tools.SettingManager;

public class SetgetTvShowSeason {
    String season_id = "";
    String views = "";
    String stars = "";
    String name = "";
    String description = "";
    String showpic = "";
    private String ename;
    public String getSeason_id() {
        return season_id;
    }
    public void setSeason_id(String season_id) {
        this.season_id = season_id;
    }
    public String getViews() {
        return views;
    }
    public void setViews(String views) {
        this.views = views;
    }
    public String getStars() {
        return stars;
    }
    public void setStars(String stars) {
        this.stars = stars;
    }
    /**
     * Returns ename only when isHeb is false and ename is non-null, non-empty and not the literal
     * text "null". For example, ename "Season 2" with isHeb false gives "Season 2", while ename
     * "null" falls back to name.
     */
    public String getName(Context activity) {
        SettingManager settingManager = new SettingManager(activity);
        if (!settingManager.isHeb() && ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0)
            return ename;
        return name;
    }

    /**
     * Stores plain text, so markup is dropped and an entity such as "&amp;" becomes "&".
     */
    public void setName(String name) {
        this.name = Html.fromHtml(name).toString();
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getShowpic() {
        return showpic;
    }
    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    /**
     * Like setName, stores decoded plain text, so getName can return ename without further
     * cleanup.
     */
    public void setEName(String ename) {
        this.ename = Html.fromHtml(ename).toString();
    }
}
