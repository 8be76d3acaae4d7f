/*
 * Holds one category tile of the VOD main page, with Hebrew and English names, rating, year,
 * description and picture. Both names are HTML-decoded when set. getName prefers the English name
 * only outside Hebrew, as SetgetSubchannels does.
 */
package israel14.mobile.models;

import android.content.Context;
import android.text.Html;

import israel14.mobile.tools.SettingManager;

public class SetgetVodMainPageCategory {
    String cat_id = "";
    String name = "";
    String stars = "";
    String year = "";
    String description = "";
    String showpic = "";
    /**
     * Starts as null until setEName is called. Until then getName always returns name.
     */
    private String ename;
    public String getCat_id() {
        return cat_id;
    }
    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }
    /**
     * The language setting is read again on each call, so the result follows a language change
     * without resetting this object.
     */
    public String getName(Context activity) {
        SettingManager settingManager = new SettingManager(activity);
        if (!settingManager.isHeb() && ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0)
            return ename;
        return name;
    }
    public void setName(String name) {
        this.name = Html.fromHtml(name).toString();
    }
    public void setStars(String stars) {
        this.stars = stars;
    }
    public void setYear(String year) {
        this.year = year;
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

    public void setEName(String ename) {
        this.ename = Html.fromHtml(ename).toString();
    }
}
