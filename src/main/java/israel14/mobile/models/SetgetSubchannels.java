/*
 * Holds one channel entry: its ids, Hebrew and English names, logo, flag strings and the text of
 * the programme now on air. The names and the running programme name pass through Html.fromHtml
 * when set, so entities and tags become plain text. getName chooses the language anew on each
 * call, from a fresh SettingManager.
 */
package israel14.mobile.models;

import android.content.Context;
import android.text.Html;

import israel14.mobile.tools.SettingManager;

/**
 * One channel.
 */
public class SetgetSubchannels {
    String sub_channelsid = "";
    String chid = "";
    String name = "";
    String gname = "";
    String odid = "";
    String image = "";
    String isradio = "";
    String isinfav = "";
    String isactive = "";
    String running_epg_name = "";
    String epg_time = "";
    String epg_length = "";
    String epg_name = "";
    String time = "";
    String duration = "";
    /**
     * Unlike the other fields, this one starts as null and stays null until setEname is called.
     * getName checks for that before using it.
     */
    private String ename;
    public String getSub_channelsid() {
        return sub_channelsid;
    }
    public void setSub_channelsid(String sub_channelsid) {
        this.sub_channelsid = sub_channelsid;
    }
    public String getChid() {
        return chid;
    }
    public void setChid(String chid) {
        this.chid = chid;
    }
    /**
     * Returns ename only when the setting is not Hebrew and ename is non-null, non-empty and not
     * the literal text "null". In every other case it falls back to name. For example, with the
     * setting not Hebrew and ename "null", the Hebrew name is returned.
     */
    public String getName(Context activity) {
        SettingManager settingManager = new SettingManager(activity);
        if (!settingManager.isHeb() && ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0)
            return ename;
        return name;
    }
    public void setName(String name) {
        // Html.fromHtml decodes entities and drops markup, so "A &amp; B" is stored as "A & B".
        this.name = Html.fromHtml(name).toString();
    }
    public void setEname(String ename) {
        this.ename = Html.fromHtml(ename).toString();
    }
    public void setGname(String gname) {
        this.gname = gname;
    }
    public void setOdid(String odid) {
        this.odid = odid;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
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
    public String getIsactive() {
        return isactive;
    }
    public void setIsactive(String isactive) {
        this.isactive = isactive;
    }
    /**
     * The programme on air has no English name, so this is the same text in both languages.
     */
    public String getRunning_epg_name(Context activity) {
        return running_epg_name;
    }
    public void setRunning_epg_name(String running_epg_name) {
        // The running programme name is decoded the same way. epg_name, set below, is stored raw.
        this.running_epg_name = Html.fromHtml(running_epg_name).toString();
    }
    public String getEpg_time() {
        return epg_time;
    }
    public void setEpg_time(String epg_time) {
        this.epg_time = epg_time;
    }
    public String getEpg_length() {
        return epg_length;
    }
    public void setEpg_length(String epg_length) {
        this.epg_length = epg_length;
    }
    public String getEpg_name() {
        return epg_name;
    }
    public void setEpg_name(String epg_name) {
        this.epg_name = epg_name;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getDuration() {
        return duration;
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }
}
