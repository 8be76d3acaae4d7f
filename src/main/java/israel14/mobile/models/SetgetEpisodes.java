/*
 * Holds one episode and, for the VOD screens, its season and show. Most fields are plain strings
 * that start as "" and are stored unchanged. The three display names (episode, season and show)
 * each have a Hebrew and an English form, decoded from HTML when set and chosen by localName from
 * the language setting when read. A seen flag and a seen position ride along with the object.
 */
package israel14.mobile.models;

import android.content.Context;
import android.text.Html;

import israel14.mobile.tools.SettingManager;

import java.io.Serializable;

/**
 * Serializable, because it travels in a Bundle under "episode".
 */
public class SetgetEpisodes implements Serializable {
    /**
     * VodWhatsNewTvShowVideoPlayFragment stores a season id here, since there this object stands
     * for the whole season.
     */
    String episode_id = "";
    String episode_name = "";
    String episode_year = "";
    String episode_genre = "";
    String episode_approve = "";
    String episodeno = "";
    String episode_description = "";
    String episode_vodlist = "";
    String episode_length = "";
    String episode_views = "";
    String episode_stars = "";
    String episodes_pic = "";
    String episode_isinfav = "";
    String isactive = "";
    String isplaying = "";
    String cateid = "";
    String season_id = "";
    String season_name = "";
    String season_description = "";
    String tvshow_id = "";
    String tvshow_name = "";
    /**
     * These three English names stay null until their setters run, and localName treats null as
     * absent.
     */
    private String ename;
    private String seasonEname;
    private String tvshowEname;
    public String getEpisode_id() {
        return episode_id;
    }
    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }
    /**
     * The season and show getters apply the same rule through localName to their own name pairs.
     */
    public String getEpisode_name(Context activity) {
        return localName(activity, ename, episode_name);
    }
    public void setEpisode_name(String episode_name) {
        // Decoded once when stored, so the getters return plain text.
        this.episode_name = Html.fromHtml(episode_name).toString();
    }
    public void setEname(String ename) {
        this.ename = Html.fromHtml(ename).toString();
    }
    public void setEpisode_year(String episode_year) {
        this.episode_year = episode_year;
    }
    public void setEpisode_genre(String episode_genre) {
        this.episode_genre = episode_genre;
    }
    public void setEpisode_approve(String episode_approve) {
        this.episode_approve = episode_approve;
    }
    public void setEpisodeno(String episodeno) {
        this.episodeno = episodeno;
    }
    public void setEpisode_description(String episode_description) {
        this.episode_description = episode_description;
    }
    public void setEpisode_vodlist(String episode_vodlist) {
        this.episode_vodlist = episode_vodlist;
    }
    public void setEpisode_length(String episode_length) {
        this.episode_length = episode_length;
    }
    public void setEpisode_views(String episode_views) {
        this.episode_views = episode_views;
    }
    public void setEpisode_stars(String episode_stars) {
        this.episode_stars = episode_stars;
    }
    public String getEpisodes_pic() {
        return episodes_pic;
    }
    public void setEpisodes_pic(String episodes_pic) {
        this.episodes_pic = episodes_pic;
    }
    public String getEpisode_isinfav() {
        return episode_isinfav;
    }
    public void setEpisode_isinfav(String episode_isinfav) {
        this.episode_isinfav = episode_isinfav;
    }
    public String getIsactive() {
        return isactive;
    }
    public void setIsactive(String isactive) {
        this.isactive = isactive;
    }
    public void setIsplaying(String isplaying) {
        this.isplaying = isplaying;
    }
    /**
     * The season id.
     */
    public String getCateid() {
        return cateid;
    }
    public void setCateid(String cateid) {
        this.cateid = cateid;
    }
    public void setSeason_id(String season_id) {
        this.season_id = season_id;
    }
    public String getSeason_name(Context activity) {
        return localName(activity, seasonEname, season_name);
    }
    public void setSeason_name(String season_name) {
        this.season_name = Html.fromHtml(season_name).toString();
    }
    public void setSeasonEname(String seasonEname) {
        this.seasonEname = Html.fromHtml(seasonEname).toString();
    }
    public void setSeason_description(String season_description) {
        this.season_description = season_description;
    }
    public void setTvshow_id(String tvshow_id) {
        this.tvshow_id = tvshow_id;
    }
    public String getTvshow_name(Context activity) {
        return localName(activity, tvshowEname, tvshow_name);
    }
    public void setTvshow_name(String tvshow_name) {
        this.tvshow_name = Html.fromHtml(tvshow_name).toString();
    }
    public void setTvshowEname(String tvshowEname) {
        this.tvshowEname = Html.fromHtml(tvshowEname).toString();
    }

    /**
     * The name rule of the other models: ename only when the Hebrew setting is off and ename is
     * not null, empty or "null"; otherwise name.
     */
    private static String localName(Context activity, String ename, String name) {
        // A new SettingManager is made on each call, so the language is read when the name is
        // asked for, not when it was set. Example: with the Hebrew setting off, ename "Pilot"
        // gives "Pilot", while ename "null" gives the Hebrew name.
        SettingManager settingManager = new SettingManager(activity);
        if (!settingManager.isHeb() && ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0)
            return ename;
        return name;
    }

    /**
     * Neither field is transient, so a seen state set before the object goes into a Bundle travels
     * with it.
     */
    private boolean isAlreadySeen=false;
    private int seenPos=0;

    /**
     * The setter shares the name isAlreadySeen with the getter; the two differ only by this
     * boolean parameter.
     */
    public void isAlreadySeen(boolean alreadySeen) {
        isAlreadySeen = alreadySeen;
    }

    public boolean isAlreadySeen() {
        return isAlreadySeen;
    }

    /**
     * seenPos stays 0 until this is called.
     */
    public void seenPos(int pos) {
        seenPos = pos;
    }
}
